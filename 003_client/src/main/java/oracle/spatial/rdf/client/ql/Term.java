/*
 * Represents a query term, either a constant or one of three variable kinds, as an immutable type
 * code plus value. Equality treats existential and projection variables with the same value as
 * equal, and treats all unbound variables as equal to each other. Ordering sorts by type code,
 * then by value.
 */
package oracle.spatial.rdf.client.ql;

import java.util.UUID;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.rdf.kv.client.jena.SimpleLog;

public class Term implements Comparable<Object> {
	
	public int getType() {
		return m_type;
	}

	private final int m_type;
	private final String m_value;
	
	/**
	 * Type codes; compareTo orders terms by these numbers first.
	 */
	static final int EXISTENTIAL_VAR = 0, UNBOUND_VAR=1, PROJ_VAR=2, CONST=3;
	
	static SimpleLog m_log = SimpleLog.getLog (Term.class);
	
	/**
	 * Create a new projection variable
	 */
	static Term createVar(String value) {
		Term term = Term.getInstance(PROJ_VAR, value);	
		return term;
	}	
	
	public String getValue() {
		return m_value;
	}

	@Override
	public int hashCode() {
		// Unbound variables all hash to 32 (31·1 + 1), which matches equals ignoring their values.
		// Other terms hash by value alone, so existential and projection variables that are equal
		// also share a hash; a null value gives 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + m_type;
		if (m_type == UNBOUND_VAR) {
			return result; // no need for m_value for unbound variables
		}
		// the type is left out because existential and projection variables may be equal
		return (m_value == null) ? 0 : m_value.hashCode();
	}

	@Override
	public boolean equals (Object obj) {			
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (! (obj instanceof Term)) {
				return false;
			}
			Term other = (Term) obj;
			// Differing types are only accepted for the existential/projection pair.
			if (other.m_type != m_type && 
				( ! (m_type == EXISTENTIAL_VAR && other.m_type == PROJ_VAR)) &&
				( ! (m_type == PROJ_VAR && other.m_type == EXISTENTIAL_VAR))) {
				return false;
			}
			if (m_type == UNBOUND_VAR) {
				return true; // values are not compared for unbound variables
			}
			if (m_value == null) {
				if (other.m_value != null) {
					return false;
				}
			} else if (!m_value.equals(other.m_value)) {
				return false;
			}
			return true;
	}

	@Override
	public String toString() {
		java.lang.StringBuilder builder = new java.lang.StringBuilder();		
		builder.append("Term [")
		  .append(m_value);
		if (m_type == EXISTENTIAL_VAR ) {
			builder.append (", EXIST_VAR");
		} else if (m_type == CONST) {
			builder.append(", CONST");
		} else if (m_type == UNBOUND_VAR){
			builder.append(", UNBOUND");
		} else if (m_type == PROJ_VAR){
			builder.append(", VAR");
		}
		builder.append("]");			
		return builder.toString();
	}

	boolean isVariable () {
		// Unbound variables count as variables here too.
		return m_type != Term.CONST;			
	}
	
	public boolean isBoundVar () {
		return m_type == Term.PROJ_VAR  || m_type == Term.EXISTENTIAL_VAR;			
	}

	public boolean isConstant() {
		return m_type == Term.CONST;
	}

	/**
	 * Returns the constant for the RDF type predicate, chosen between two values by the Parameters
	 * useQLVID flag.
	 */
	public static Term getRdfTypeInstance () {
		String value = null;
		if (Parameters.getInstance().useQLVID()) {
			value = "rdfvid:834132227519661324";
		} else {
			value = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
		}
		return new Term (Term.CONST, value);
	}

	private Term (int type, String value) {
		this.m_type = type;
		m_value = value;
	}

	// Factory methods
	public static Term getInstance(int type, String value) {	
		Term term = new Term(type, value);
		return term;	
	}

	/**
	 * Constants count as bound as well as projection and existential variables.
	 */
	public boolean isBound () {
		return (m_type != Term.UNBOUND_VAR);
	}
	
	boolean isExistentialVar() {
		return (m_type == EXISTENTIAL_VAR);
	}

	static Term generateUnboundVar() {		
		// The "U" prefix plus a random UUID gives each generated variable a distinct value, though
		// equals ignores values for unbound variables.
		return Term.getInstance(UNBOUND_VAR, "U" + UUID.randomUUID().toString());
	}
	
	@Override
	public int compareTo(Object anotherTerm) {
		Term other = (Term)anotherTerm;
		// When the type codes tie, the values are compared, so an existential and a projection
		// variable with the same value sort by their codes 0 and 2 despite being equal.
		int result = new Integer(this.m_type).compareTo(new Integer(other.m_type));
		if (result == 0) {
			result = this.m_value.compareTo(other.m_value);
		}
		return result;
	}
	public static Term createProjVar (String _var_name) {
		return new Term (Term.PROJ_VAR, _var_name);
		
	}
	public static Term createConst (String _value) {
		return new Term (Term.CONST, _value);
	}
}
