package oracle.spatial.rdf.client.ql;

/**
 * some R: the concept of everything that has an R successor (R a role or an inverse role).
 */
public class ExistentialConcept extends Construct {
	private final Construct m_role;

	ExistentialConcept(Construct role) {
		super(EXISTENTIAL, role.getValue());
		m_role = role;
	}

	public Construct getRole() {
		return m_role;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + m_role.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && m_role.equals(((ExistentialConcept) obj).m_role);
	}

	@Override
	public String toString() {
		return "some " + m_role;
	}
}
