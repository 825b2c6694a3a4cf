package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * What a graph knows about its model in the database: name, network, application table and id,
 * and the models, rulebases and options its queries name in SEM_MATCH.
 */
public class OracleModelBase {
	static SimpleLog log = SimpleLog.getLog(OracleModelBase.class);

	private final Oracle m_oracle;
	private final String m_szModelName; // upper case; null for a graph over a virtual model only
	private final String m_szNetworkOwner;
	private final String m_szNetworkName;
	private final Attachment m_attachment;
	private final String m_szVMName;
	private String m_szRulebase;
	private boolean m_bQueryInfOnly = false;
	private String m_szTableName = null;
	private int m_iModelID = 0;

	OracleModelBase(Oracle oracle, String modelName, String networkOwner, String networkName,
			Attachment attachment, String vmName, String rulebase) {
		m_oracle = oracle;
		m_szModelName = modelName == null ? null : modelName.toUpperCase();
		m_szNetworkOwner = networkOwner;
		m_szNetworkName = networkName;
		m_attachment = attachment;
		m_szVMName = vmName == null ? null : vmName.toUpperCase();
		m_szRulebase = rulebase;
	}

	/** Application table the adapter creates for a new model */
	static String defaultTableName(String modelName) {
		return modelName.toUpperCase() + "_TPL";
	}

	/** Table of the namespace prefixes of a model, next to its application table */
	static String prefixTableName(String tableName) {
		return tableName + "_NS";
	}

	/**
	 * Reads the model's id and application table from the network's RDF_MODEL$. A missing model
	 * is created when bCreate is set (application table MODEL_TPL); otherwise it is an error.
	 */
	void retrieveModelId(boolean bCreate) throws SQLException {
		if (m_szModelName == null)
			return;
		if (lookup())
			return;
		if (!bCreate)
			throw new SQLException("Model " + m_szModelName + " does not exist", "42000", 20000);
		String szTable = defaultTableName(m_szModelName);
		try {
			m_oracle.executeUpdate("CREATE TABLE " + szTable + " (triple SDO_RDF_TRIPLE_S)");
		} catch (SQLException e) {
			// A table left from earlier is reused.
			if (e.getErrorCode() != 955)
				throw e;
		}
		OracleUtils.callSemApis(m_oracle, "SEM_APIS.CREATE_SEM_MODEL(?, ?, 'triple'", m_szNetworkOwner,
				m_szNetworkName, m_szModelName, szTable);
		if (!lookup())
			throw new SQLException("Model " + m_szModelName + " could not be created");
	}

	private boolean lookup() throws SQLException {
		ResultSet rs = m_oracle.executeQuery("SELECT MODEL_ID, TABLE_NAME FROM "
				+ OracleUtils.networkPrefix(m_szNetworkName) + "RDF_MODEL$ WHERE MODEL_NAME = ?", 0, 0, 0, m_szModelName);
		try {
			boolean bFound = rs.next();
			if (bFound) {
				m_iModelID = rs.getInt(1);
				m_szTableName = rs.getString(2);
			}
			return bFound;
		} finally {
			rs.getStatement().close();
		}
	}

	String getModelName() {
		return m_szModelName;
	}

	String getNetworkOwner() {
		return m_szNetworkOwner;
	}

	String getNetworkName() {
		return m_szNetworkName;
	}

	int getModelID() {
		return m_iModelID;
	}

	String getTableName() {
		return m_szTableName;
	}

	Attachment getAttachment() {
		return m_attachment;
	}

	String getVMName() {
		return m_szVMName;
	}

	String getRulebase() {
		return m_szRulebase;
	}

	void setRulebase(String rulebase) {
		m_szRulebase = rulebase;
	}

	void setQueryInfOnly(boolean b) {
		m_bQueryInfOnly = b;
	}

	boolean getQueryInfOnly() {
		return m_bQueryInfOnly;
	}

	static String quote(String name) {
		return "'" + name.replace("'", "''") + "'";
	}

	/**
	 * The models a query reads, as SEM_MODELS arguments: the virtual model if there is one, else
	 * the model, then the attached models. Example: 'M', 'A1'.
	 */
	public String getModelNameListForQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append(quote(m_szVMName != null ? m_szVMName : m_szModelName));
		if (m_attachment != null)
			for (String m : m_attachment.getModels())
				sb.append(", ").append(quote(m.toUpperCase()));
		return sb.toString();
	}

	/**
	 * The rulebases argument of SEM_MATCH: SEM_RULEBASES('R', ...) with the graph's rulebase and
	 * the attached ones, or null.
	 */
	public String getRulebaseNameListForQuery() {
		StringBuilder sb = new StringBuilder();
		if (m_szRulebase != null)
			sb.append(quote(m_szRulebase));
		if (m_attachment != null)
			for (String r : m_attachment.getRulebases())
				sb.append(sb.length() > 0 ? ", " : "").append(quote(r));
		if (sb.length() == 0)
			return "null";
		return "SEM_RULEBASES(" + sb + ")";
	}

	/**
	 * The SEM_MATCH arguments after aliases and filter, each with its leading comma: index status
	 * (null), options, and for a named network graphs (null), named graphs (null), network owner
	 * and network name. Null when there is nothing to pass.
	 */
	public String getOptionsForQuery(String extraHint) {
		StringBuilder sbOpt = new StringBuilder();
		if (extraHint != null)
			sbOpt.append(extraHint.trim());
		if (m_bQueryInfOnly && sbOpt.indexOf("INF_ONLY") < 0)
			sbOpt.append(" INF_ONLY=T");
		if (m_attachment != null && m_attachment.getQueryOptions() != null
				&& sbOpt.indexOf(m_attachment.getQueryOptions().toString()) < 0)
			sbOpt.append(" ").append(m_attachment.getQueryOptions().toString());
		String szOpt = sbOpt.toString().trim();
		boolean bNetwork = m_szNetworkOwner != null || m_szNetworkName != null;
		if (szOpt.length() == 0 && !bNetwork)
			return null;
		StringBuilder sb = new StringBuilder(", null, ");
		sb.append(szOpt.length() == 0 ? "null" : quote(szOpt));
		if (bNetwork)
			sb.append(", null, null, ").append(m_szNetworkOwner == null ? "null" : quote(m_szNetworkOwner))
					.append(", ").append(m_szNetworkName == null ? "null" : quote(m_szNetworkName));
		return sb.toString();
	}

	/**
	 * TABLE(SEM_MATCH('pattern', SEM_MODELS(...), rulebases, null, null[, ...])) for the given
	 * SPARQL query or graph pattern.
	 */
	String semMatch(String pattern, String extraHint) {
		StringBuilder sb = new StringBuilder("TABLE(SEM_MATCH(");
		sb.append(quote(pattern)).append(", SEM_MODELS(").append(getModelNameListForQuery()).append("), ")
				.append(getRulebaseNameListForQuery()).append(", null, null");
		String szOpt = getOptionsForQuery(extraHint);
		if (szOpt != null)
			sb.append(szOpt);
		return sb.append("))").toString();
	}
}
