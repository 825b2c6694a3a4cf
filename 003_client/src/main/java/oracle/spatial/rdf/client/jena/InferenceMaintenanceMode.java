package oracle.spatial.rdf.client.jena;

/**
 * How the entailment of an attached model is kept up to date when its data changes.
 */
public class InferenceMaintenanceMode {
	/** The entailment is left as it is; it is rebuilt only on request */
	public static final InferenceMaintenanceMode NO_UPDATE = new InferenceMaintenanceMode("NO_UPDATE");

	private final String m_name;

	private InferenceMaintenanceMode(String name) {
		m_name = name;
	}

	public String toString() {
		return m_name;
	}
}
