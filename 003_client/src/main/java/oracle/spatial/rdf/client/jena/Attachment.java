/*
 * Holds the model names, rulebase names, inference maintenance mode and query options of an
 * attachment. Instances are built only through createInstance and read through package-private
 * getters; both arrays are copied on the way in.
 */
package oracle.spatial.rdf.client.jena;

/**
 * Extra models and rulebases whose triples (and entailed triples) are added to the queries over
 * a graph.
 */
public class Attachment {
	/**
	 * Never null: a null argument becomes an empty array.
	 */
	private final String[] m_models;
	private final String[] m_rulebases;
	private final QueryOptions m_options;
	private final InferenceMaintenanceMode m_mode;

	private Attachment(String[] models, String[] rulebases, InferenceMaintenanceMode mode,
			QueryOptions options) {
		// Cloning keeps later changes to the caller's array out of this instance.
		m_models = models == null ? new String[0] : models.clone();
		m_rulebases = rulebases == null ? new String[0] : rulebases.clone();
		// Options and mode are stored as given and may be null.
		m_options = options;
		m_mode = mode;
	}

	public static Attachment createInstance(String[] models, String[] rulebases,
			InferenceMaintenanceMode mode, QueryOptions options) {
		return new Attachment(models, rulebases, mode, options);
	}

	/**
	 * Returns the stored array itself, not another copy.
	 */
	String[] getModels() {
		return m_models;
	}

	String[] getRulebases() {
		return m_rulebases;
	}

	QueryOptions getQueryOptions() {
		return m_options;
	}

	InferenceMaintenanceMode getInferenceMaintenanceMode() {
		return m_mode;
	}
}
