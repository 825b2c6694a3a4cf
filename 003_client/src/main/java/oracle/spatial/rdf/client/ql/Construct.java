package oracle.spatial.rdf.client.ql;

/**
 * A basic OWL QL expression: a named concept, a named role, the inverse of a named role, or an
 * existential concept (some R), see ExistentialConcept. Constructs are values: equal kind and
 * name make equal constructs, so they serve as map keys.
 */
public class Construct {
	static final int NAMED_CONCEPT = 0, ROLE = 1, INV_ROLE = 2, EXISTENTIAL = 3;

	private final int m_type;
	private final String m_value;

	Construct(int type, String value) {
		m_type = type;
		m_value = value;
	}

	public static Construct createNamed(String name) {
		return new Construct(NAMED_CONCEPT, name);
	}

	public static Construct createRole(String name) {
		return new Construct(ROLE, name);
	}

	/** The inverse of the named role name */
	public static Construct createInvRoleFromNamed(String name) {
		return new Construct(INV_ROLE, name);
	}

	/**
	 * The inverse of a role; the inverse of an inverse role is the named role itself.
	 */
	public static Construct createInvRole(Construct role) {
		if (role.isInvRole())
			return createRole(role.getValue());
		if (role.isRole())
			return createInvRoleFromNamed(role.getValue());
		throw new IllegalArgumentException("createInvRole: not a role: " + role);
	}

	/** some role (the concept of everything with a role successor) */
	public static ExistentialConcept createExistential(Construct role) {
		return new ExistentialConcept(role);
	}

	public boolean isNamedConcept() {
		return m_type == NAMED_CONCEPT;
	}

	public boolean isRole() {
		return m_type == ROLE;
	}

	public boolean isInvRole() {
		return m_type == INV_ROLE;
	}

	public boolean isExistentialConcept() {
		return m_type == EXISTENTIAL;
	}

	/** The name of the concept or role (of the named role, for an inverse or existential) */
	public String getValue() {
		return m_value;
	}

	@Override
	public int hashCode() {
		return 31 * m_type + (m_value == null ? 0 : m_value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		Construct other = (Construct) obj;
		return m_type == other.m_type && (m_value == null ? other.m_value == null : m_value.equals(other.m_value));
	}

	@Override
	public String toString() {
		return m_type == INV_ROLE ? m_value + "^-" : m_value;
	}
}
