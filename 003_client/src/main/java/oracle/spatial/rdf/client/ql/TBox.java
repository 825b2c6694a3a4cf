package oracle.spatial.rdf.client.ql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oracle.rdf.kv.client.jena.SimpleLog;

public class TBox {
	static SimpleLog m_log = SimpleLog.getLog (TBox.class);

	@SuppressWarnings("unchecked")
	List<Construct> getDirectSubConstructs(Construct construct) {
		List<Construct> results = new ArrayList<Construct> ();
		
		// Add the constructs' inverse's inverse
		if (construct.isRole() || construct.isInvRole()) {
			Object[] invOfInvRoles = getInvOfInvRoles (construct).toArray();
			for (Object role : invOfInvRoles) 
				results.add ( (Construct) role);
		}
		
		// Add exists R based on any sub props 
		if (construct.isNamedConcept() || construct.isExistentialConcept()) {
			if (construct.isExistentialConcept()) {
				ExistentialConcept concept = (ExistentialConcept) construct;
			
				// getSubRoles includes the role itself, so for ∃R this adds ∃R along with ∃S for
				// each recorded subrole S of R.
				Object[] subRoles = getSubRoles (concept.getRole()).toArray();
			
				for (Object role : subRoles)
					results.add (Construct.createExistential ((Construct) role));
			}
	
			// Add any sub concepts
			Object[] subConcepts2 = getSubConcepts (construct).toArray();
		
			for (Object role : subConcepts2)
				results.add ((Construct) role);
		}
		
		// Add any sub roles
		if (construct.isRole() || construct.isInvRole()) {
			Object[] subRoles  = getSubRoles (construct).toArray();
		
			for (Object role : subRoles)
				results.add ((Construct) role);
		}

		return results;
	}

	/**
	 * Wraps each recorded inverse of the construct, plus its own createInvRole, in createInvRole
	 * again.
	 */
	private List<Construct> getInvOfInvRoles(Construct construct) {
		List<Construct> results = new ArrayList<Construct> ();
		
		Set<Construct> connect = getInvRoles (construct);
		
		if (connect != null) {
			Object[] invRoles = connect.toArray ();
		
			for (Object ojb : invRoles) {
				Construct invRole = (Construct) ojb;
				results.add (Construct.createInvRole (invRole));
			}
		}

		return results;
	}
	
	/**
	 * Records subConcept under supConcept as a direct subconcept; duplicates collapse in the set.
	 */
	public void insertInSubConceptMap (Construct subConcept, Construct supConcept) {
		Set<Construct> subConcepts = m_subConceptMap.get (supConcept);
		
		if (subConcepts == null) 
			subConcepts = new HashSet<Construct> ();
		
		subConcepts.add (subConcept);
		
		m_subConceptMap.put (supConcept, subConcepts);
	}
	
	/**
	 * Keys by invRole, then stores the mirrored pair. For example insertInRoleInverseMap(P, Q)
	 * gives Q → {P} and inv(Q) → {inv(P)}.
	 */
	public void insertInRoleInverseMap (Construct role, Construct invRole) {
		Set<Construct> connect = m_invRoleMap.get (invRole);
		
		if (connect == null) 
			connect = new HashSet<Construct>();
		
		connect.add (role);
		
		m_invRoleMap.put (invRole, connect);
		
		Construct role0 = Construct.createInvRole (role);		
		Construct invRole0 = Construct.createInvRole (invRole);
		
		connect = m_invRoleMap.get (invRole0);
		
		if (connect == null)
			connect = new HashSet<Construct>();
		
		connect.add (role0);
		
		m_invRoleMap.put (invRole0, connect);
	}
	
	// Materialise subproperties including inverses closures
	void materializeInvSubDirectSubProps ()  {
		m_log.debug ("materializeInvSubDirectSubProps: start");

		Map<Construct, Set<Construct>> temp = new HashMap<Construct, Set<Construct>> ();
		
		// Add direct subproperties and their inverses
		for (Construct role : getSubRoleMap ().keySet ()) {
			Set<Construct> connect = materializeHelper (role);
			
			temp.put (role, connect);
		}
		
		m_subRoleMap = temp;
		
		// Add inverse of subproperties and their inverses
		for (Construct invRole : getInvRoleMap ().keySet ()) {
			Set<Construct> connect = materializeHelper (invRole);
			
			getSubRoleMap().put (invRole, connect);
		}
		
		m_log.debug ("materializeInvSubDirectSubProps: done");
	}

	/**
	 * Both lookups are reflexive, so the result holds role itself and createInvRole of
	 * createInvRole(role).
	 */
	private Set<Construct> materializeHelper (Construct role) {
		Set<Construct> connect = new HashSet<Construct> ();
		
		for (Construct role2 : getSubRoles (role)) {
			connect.add (role2);

			for (Construct invRole : getInvRoles (role2)) 
				connect.add (Construct.createInvRole (invRole));
		}
		
		return connect;		
	}
	
	// Insert both the role and its inverse role
	public void insertInSubRoleMap (Construct subRole, Construct supRole) {
		Set<Construct> subRoles = m_subRoleMap.get (supRole);
		
		if (subRoles == null)
			 subRoles = new HashSet<Construct> ();
		
		subRoles.add (subRole);
		
		m_subRoleMap.put (supRole, subRoles);
		
		Construct subRole0 = Construct.createInvRole (subRole);
		Construct supRole0 = Construct.createInvRole (supRole);
		
		subRoles = m_subRoleMap.get (supRole0);
		
		if (subRoles == null)
			 subRoles = new HashSet<Construct> ();

		subRoles.add (subRole0);
		
		m_subRoleMap.put (supRole0, subRoles);
	}
	
	/**
	 * Encodes subConcept ⊑ ∃prop.supConcept as three axioms: subConcept ⊑ ∃aux, aux ⊑ prop, and
	 * ∃aux⁻ ⊑ supConcept.
	 */
	public void addQSVF (Construct subConcept, String prop, String supConcept) {
		String auxRole = getAuxRole (prop, supConcept);
		
		Construct concept = Construct.createExistential(Construct.createRole (auxRole));
		
		insertInSubConceptMap (subConcept, concept);
		
		Construct subPropertyQL = Construct.createRole(auxRole);
		Construct superPropertyQL = Construct.createRole (prop);
		
		insertInSubRoleMap(subPropertyQL, superPropertyQL);
		
		concept = Construct.createExistential(Construct.createInvRoleFromNamed(auxRole));
		
		Construct supConceptQL = Construct.createNamed(supConcept);
		
		insertInSubConceptMap (concept, supConceptQL);
	}
	
	private String getAuxRole(String role, String supConcept) {
		String result = null;
		
		Map<String, String> mapConcepts = m_mapAuxRoles.get (role);
		
		if (mapConcepts != null) {
			result = mapConcepts.get (supConcept);
			
			if (result != null)
				return "<http://" + result + ">";
		}
		
		result = UUID.randomUUID().toString();
		
		if (mapConcepts == null)
			mapConcepts = new HashMap<String, String> ();
		
		mapConcepts.put (supConcept, result);
		
		m_mapAuxRoles.put (role, mapConcepts);
		
		result = "<http://" + result + ">";
		
		m_setAuxRoles.add(result);
		
		return result;
	}

	/**
	 * Maps property → (superconcept → raw UUID); the wrapped form is rebuilt on each read.
	 */
	Map<String, Map<String, String>> m_mapAuxRoles = new HashMap<String, Map<String, String>>();
	/**
	 * Wrapped auxiliary role names, one per generated UUID.
	 */
	Set<String> m_setAuxRoles = new HashSet<String> ();
	/**
	 * Superconcept → direct subconcepts.
	 */
	Map<Construct, Set<Construct>> m_subConceptMap = new HashMap<Construct, Set<Construct>> ();
	/**
	 * Superrole → subroles, kept paired with the matching inverse entries.
	 */
	Map<Construct, Set<Construct>> m_subRoleMap = new HashMap<Construct, Set<Construct>> ();
	/**
	 * Role → roles recorded as its inverse, keyed as in insertInRoleInverseMap.
	 */
	Map<Construct, Set<Construct>> m_invRoleMap = new HashMap<Construct, Set<Construct>> ();

	public Map<Construct, Set<Construct>> getSubConceptMap () {
		return m_subConceptMap;
	}

	public Map<Construct, Set<Construct>> getSubRoleMap() {
		return m_subRoleMap;
	}
	
	public Map<Construct, Set<Construct>> getInvRoleMap() {
		return m_invRoleMap;
	}
	
	Set<String> getSetAuxRoles() {
		return m_setAuxRoles;
	}
	
	/**
	 * Never returns null, and the result always contains createInvRole(role) even when nothing was
	 * recorded.
	 */
	public Set<Construct> getInvRoles(Construct role) {
		Set<Construct> result = m_invRoleMap.get (role);
		
		if (result == null)
			result = new HashSet<Construct> ();
		
		result.add (Construct.createInvRole (role));
		
		return result;
	}

	public Set<Construct> getSubRoles(Construct role) {
		Set<Construct> result = m_subRoleMap.get (role);
		
		if (result == null)
			 result = new HashSet<Construct> ();
		
		result.add (role);
		
		return result;
	}

	Set<Construct> getSubConcepts(Construct supConcept) {
		Set<Construct> result = m_subConceptMap.get (supConcept);
		
		if (result == null)
			result = new HashSet<Construct> ();
		
		result.add (supConcept);
		
		return result;
	}
	
	/**
	 * Scans every property's map for the construct's value and collects each matching auxiliary
	 * role in wrapped form.
	 */
	Set<String> getAuxRoles (Construct supConcept) {
		Set<String> result = new HashSet<String> ();
		Collection<Map<String, String>> connect = m_mapAuxRoles.values ();
		
		for (Map<String, String> mapConcepts : connect) {
			if (mapConcepts != null) {
				String role = mapConcepts.get (supConcept.getValue ());
				
				if (role != null)
					result.add ("<http://" + role + ">");
			}
		}
			
		return result;
	}

	List<Construct> getSupClasses() {
		List<Construct> result = new ArrayList<Construct> ();
		
		for (Construct construct : m_subConceptMap.keySet())
			result.add(construct);
		
		return result;
	}
	
	/**
	 * A construct that is a key in both maps appears twice.
	 */
	List<Construct> getSuperAndInverseProperties () {
		List<Construct> result = new ArrayList<Construct> ();
		
		for (Construct construct : m_subRoleMap.keySet())
			result.add(construct);
		
		for (Construct construct : m_invRoleMap.keySet()) 
			result.add (construct);
		
		return result;
	}
}
