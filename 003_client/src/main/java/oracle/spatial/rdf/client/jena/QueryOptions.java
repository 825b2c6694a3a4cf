package oracle.spatial.rdf.client.jena;

/**
 * Options passed to SEM_MATCH for queries over an attachment.
 */
public class QueryOptions {
	/**
	 * Query the entailment only while it is valid, and allow duplicates across the attached
	 * models.
	 */
	public static final QueryOptions ALLOW_QUERY_VALID_AND_DUP = new QueryOptions("ALLOW_DUP=T");

	private final String m_options;

	private QueryOptions(String options) {
		m_options = options;
	}

	/** The SEM_MATCH option text */
	public String toString() {
		return m_options;
	}
}
