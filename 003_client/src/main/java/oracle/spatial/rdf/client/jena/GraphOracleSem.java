package oracle.spatial.rdf.client.jena;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.rdf.kv.client.jena.SimpleLog;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.TransactionHandler;
import org.apache.jena.graph.Triple;
import org.apache.jena.graph.impl.GraphBase;
import org.apache.jena.graph.impl.TransactionHandlerBase;
import org.apache.jena.query.ARQ;
import org.apache.jena.query.QueryCancelledException;
import org.apache.jena.shared.AddDeniedException;
import org.apache.jena.shared.DeleteDeniedException;
import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.engine.main.StageBuilder;
import org.apache.jena.sparql.engine.main.StageGenerator;
import org.apache.jena.util.iterator.ExtendedIterator;
import org.apache.jena.util.iterator.NullIterator;

/**
 * A Jena graph over a model stored in the database (or over a virtual model, read only). The
 * model's triples are rows (triple SDO_RDF_TRIPLE_S) of its application table; they are read with
 * SEM_MATCH, so that attached models and entailments are seen as well.
 * <p>
 * Adds and deletes are buffered and written in batches; a query writes the buffers first. Changes
 * become permanent with commitTransaction (or close), and rollbackTransaction discards them.
 */
public class GraphOracleSem extends GraphBase implements OracleSharedBase {
	static SimpleLog log = SimpleLog.getLog(GraphOracleSem.class);

	static {
		// Basic graph patterns over graphs of this adapter are evaluated in the database; the
		// generator hands any other graph to the one it wraps.
		StageGenerator current = StageBuilder.getGenerator(ARQ.getContext());
		if (!(current instanceof OracleStageGenerator))
			StageBuilder.setGenerator(ARQ.getContext(), new OracleStageGenerator(current));
	}

	private final Oracle m_oracle;
	private final OracleModelBase m_omb;
	private final OracleTranslator m_translator = new OracleTranslator();
	private final List<Quad> m_addBuffer = new ArrayList<Quad>();
	private final List<Quad> m_deleteBuffer = new ArrayList<Quad>();
	private int m_iBatchSize = 1000;
	private int m_iDOP = 1;
	private int m_iFetchSize = 1000;
	private boolean m_bKeepBlankNodeFidel;
	private boolean m_bReadOnly;
	private boolean m_bUseSessionParams;
	private String m_szInferenceOption;
	private String m_szImplicitBulkLoadFlags;
	private StatusListener m_implicitBulkLoadListener = null;
	private OracleBulkUpdateHandler m_bulkHandler = null;

	public GraphOracleSem(Oracle oracle, String modelName) throws SQLException {
		this(oracle, modelName, null, false, null, null);
	}

	/**
	 * A model of a semantic network: networkOwner "MDSYS" with networkName null is the default
	 * network.
	 */
	public GraphOracleSem(Oracle oracle, String modelName, String networkOwner, String networkName)
			throws SQLException {
		this(oracle, modelName, null, false, networkOwner, networkName);
	}

	/**
	 * Queries also read the attachment's models and rulebases.
	 */
	public GraphOracleSem(Oracle oracle, String modelName, Attachment attachment, boolean bReadOnly)
			throws SQLException {
		this(oracle, modelName, attachment, bReadOnly, null, null);
	}

	public GraphOracleSem(Oracle oracle, String modelName, Attachment attachment, boolean bReadOnly,
			String networkOwner, String networkName) throws SQLException {
		this(oracle, modelName, attachment, null, null, false, false, false, false, null, bReadOnly, null,
				networkOwner, networkName);
	}

	public GraphOracleSem(Oracle oracle, String modelName, Attachment attachment, String rulebase,
			String inferenceOption, boolean bQueryInfOnly, boolean bKeepBlankNodeFidel,
			boolean bUseSessionParams, boolean bPerformInference, String implicitBulkLoadFlags,
			boolean bReadOnly, String vmName) throws SQLException {
		this(oracle, modelName, attachment, rulebase, inferenceOption, bQueryInfOnly, bKeepBlankNodeFidel,
				bUseSessionParams, bPerformInference, implicitBulkLoadFlags, bReadOnly, vmName, null, null);
	}

	/**
	 * @param modelName
	 *            the model (NET#MODEL names a model of network NET); null with a virtual model
	 * @param rulebase
	 *            the rulebase of the model's entailment, read by queries (null: none)
	 * @param bPerformInference
	 *            build the entailment for rulebase now
	 * @param bReadOnly
	 *            adds and deletes are refused, and a missing model is an error instead of being
	 *            created
	 * @param vmName
	 *            a virtual model the graph reads instead of the model (read only)
	 */
	public GraphOracleSem(Oracle oracle, String modelName, Attachment attachment, String rulebase,
			String inferenceOption, boolean bQueryInfOnly, boolean bKeepBlankNodeFidel,
			boolean bUseSessionParams, boolean bPerformInference, String implicitBulkLoadFlags,
			boolean bReadOnly, String vmName, String networkOwner, String networkName)
			throws SQLException {
		m_oracle = oracle;
		m_translator.oracle_2 = oracle;
		if (modelName != null && networkName == null && modelName.indexOf('#') > 0) {
			networkName = modelName.substring(0, modelName.indexOf('#'));
			modelName = modelName.substring(modelName.indexOf('#') + 1);
			if (networkOwner == null)
				networkOwner = oracle.getConnection().getUserName().toUpperCase();
		}
		m_omb = new OracleModelBase(oracle, modelName, networkOwner, networkName, attachment, vmName, rulebase);
		m_omb.setQueryInfOnly(bQueryInfOnly);
		m_szInferenceOption = inferenceOption;
		m_bKeepBlankNodeFidel = bKeepBlankNodeFidel;
		m_bUseSessionParams = bUseSessionParams;
		m_szImplicitBulkLoadFlags = implicitBulkLoadFlags;
		m_bReadOnly = bReadOnly || modelName == null;
		retrieveModelId();
		if (bPerformInference)
			performInference(rulebase, null);
	}

	// ---------------------------------------------------------------- model information

	public Oracle getOracle() {
		return m_oracle;
	}

	public OracleTranslator getTranslator() {
		return m_translator;
	}

	public OracleModelBase getOracleModelBase() {
		return m_omb;
	}

	public void retrieveModelId() throws SQLException {
		m_omb.retrieveModelId(!m_bReadOnly);
	}

	public String getModelName() {
		return m_omb.getModelName();
	}

	/** The model name, NET#MODEL for a model of network NET, or the virtual model's name */
	public String getGraphName() {
		String szName = m_omb.getModelName() != null ? m_omb.getModelName() : m_omb.getVMName();
		return m_omb.getNetworkName() == null ? szName : m_omb.getNetworkName() + "#" + szName;
	}

	public int getModelID() {
		return m_omb.getModelID();
	}

	public String getApplicationTableName() {
		return m_omb.getTableName();
	}

	public String getVMName() {
		return m_omb.getVMName();
	}

	public boolean hasVirtualModel() {
		return m_omb.getVMName() != null;
	}

	public Attachment getAttachment() {
		return m_omb.getAttachment();
	}

	public boolean isReadOnly() {
		return m_bReadOnly;
	}

	public boolean getKeepBlankNodeFidel() {
		return m_bKeepBlankNodeFidel;
	}

	public boolean getQueryInferenceGraphOnly() {
		return m_omb.getQueryInfOnly();
	}

	public void setQueryInferenceGraphOnly(boolean val) {
		m_omb.setQueryInfOnly(val);
	}

	public int getBatchSize() {
		return m_iBatchSize;
	}

	public void setDOP(int dop) {
		m_iDOP = dop;
	}

	public int getDOP() {
		return m_iDOP;
	}

	public void setQueryFetchSize(int fetchSize) {
		m_iFetchSize = fetchSize;
	}

	public int getQueryFetchSize() {
		return m_iFetchSize;
	}

	public boolean getUseSessionParams() {
		return m_bUseSessionParams;
	}

	public void setUseSessionParams(boolean b) {
		m_bUseSessionParams = b;
	}

	public String getImplicitBulkLoadFlags() {
		return m_szImplicitBulkLoadFlags;
	}

	public void setImplicitBulkLoadFlags(String flags) {
		m_szImplicitBulkLoadFlags = flags;
	}

	public StatusListener getImplicitBulkLoadListener() {
		return m_implicitBulkLoadListener;
	}

	public void setImplicitBulkLoadListener(StatusListener listener) {
		m_implicitBulkLoadListener = listener;
	}

	/**
	 * The value column of a query variable; blank nodes come back as their labels, so the column
	 * is read as it is.
	 */
	public String handleBlankNode(String column) {
		return column;
	}

	/**
	 * Prefixes are kept in the table MODEL_TPL_NS beside the application table.
	 */
	protected PrefixMapping createPrefixMapping() {
		if (getApplicationTableName() == null)
			return super.createPrefixMapping();
		OraclePrefixMapping pm = new OraclePrefixMapping(m_oracle,
				OracleModelBase.prefixTableName(getApplicationTableName()));
		pm.createTable();
		return pm;
	}

	public OracleBulkUpdateHandler getBulkUpdateHandler() {
		if (m_bulkHandler == null)
			m_bulkHandler = new OracleBulkUpdateHandler(this);
		return m_bulkHandler;
	}

	// ---------------------------------------------------------------- writing

	public void performAdd(Triple t) {
		addQuad(null, t);
	}

	public void performDelete(Triple t) {
		deleteQuad(null, t);
	}

	/** Buffers t for the default graph (g null) or the named graph g */
	void addQuad(Node g, Triple t) {
		checkOpen();
		if (m_bReadOnly)
			throw new AddDeniedException("GraphOracleSem: read only", t);
		try {
			flushDelete();
			m_addBuffer.add(new Quad(g == null ? Quad.defaultGraphIRI : g, t));
			if (m_addBuffer.size() >= m_iBatchSize)
				flushAdd();
		} catch (SQLException e) {
			throw new JenaException(e);
		}
	}

	void deleteQuad(Node g, Triple t) {
		checkOpen();
		if (m_bReadOnly)
			throw new DeleteDeniedException("GraphOracleSem: read only", t);
		try {
			flushAdd();
			m_deleteBuffer.add(new Quad(g == null ? Quad.defaultGraphIRI : g, t));
			if (m_deleteBuffer.size() >= m_iBatchSize)
				flushDelete();
		} catch (SQLException e) {
			throw new JenaException(e);
		}
	}

	/**
	 * The model value of SDO_RDF_TRIPLE_S: MODEL (NET#MODEL in network NET), with :&lt;g&gt; added
	 * for named graph g
	 */
	String modelTerm(String graphTerm) {
		String szModel = m_omb.getNetworkName() == null ? getModelName() : m_omb.getNetworkName() + "#" + getModelName();
		return graphTerm == null ? szModel : szModel + ":" + graphTerm;
	}

	String encode(Node n) {
		return m_translator.encode(n, 0, false, getModelID());
	}

	String insertSQL() {
		return "INSERT INTO " + getApplicationTableName() + " (triple) VALUES (SDO_RDF_TRIPLE_S(?, ?, ?, ?))";
	}

	public void flushAdd() throws SQLException {
		if (m_addBuffer.isEmpty())
			return;
		PreparedStatement stmt = m_oracle.getConnection().prepareStatement(insertSQL());
		try {
			for (Quad q : m_addBuffer)
				bindQuad(stmt, q);
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
		m_addBuffer.clear();
	}

	public void flushDelete() throws SQLException {
		if (m_deleteBuffer.isEmpty())
			return;
		PreparedStatement stmt = m_oracle.getConnection().prepareStatement("DELETE FROM "
				+ getApplicationTableName() + " t WHERE t.triple.GET_MODEL() = ? AND t.triple.GET_SUBJECT() = ?"
				+ " AND t.triple.GET_PROPERTY() = ? AND TO_CHAR(t.triple.GET_OBJECT()) = ?");
		try {
			for (Quad q : m_deleteBuffer)
				bindQuad(stmt, q);
			stmt.executeBatch();
		} finally {
			stmt.close();
		}
		m_deleteBuffer.clear();
	}

	private void bindQuad(PreparedStatement stmt, Quad q) throws SQLException {
		stmt.setString(1, modelTerm(q.isDefaultGraph() ? null : encode(q.getGraph())));
		stmt.setString(2, encode(q.getSubject()));
		stmt.setString(3, encode(q.getPredicate()));
		stmt.setString(4, encode(q.getObject()));
		stmt.addBatch();
	}

	/**
	 * Empties the model: all its triples and quads go (on commit).
	 */
	public void clearRepository() throws SQLException {
		m_addBuffer.clear();
		m_deleteBuffer.clear();
		m_oracle.executeUpdate("DELETE FROM " + getApplicationTableName());
	}

	public void clear() {
		try {
			clearRepository();
		} catch (SQLException e) {
			throw new JenaException(e);
		}
		getEventManager().notifyEvent(this, org.apache.jena.graph.GraphEvents.removeAll);
	}

	public void commitTransaction() throws SQLException {
		flushAdd();
		flushDelete();
		m_oracle.getConnection().commit();
	}

	public void rollbackTransaction() throws SQLException {
		m_addBuffer.clear();
		m_deleteBuffer.clear();
		m_oracle.getConnection().rollback();
	}

	public TransactionHandler getTransactionHandler() {
		return new TransactionHandlerBase() {
			public boolean transactionsSupported() {
				return true;
			}

			public void begin() {
			}

			public void commit() {
				try {
					commitTransaction();
				} catch (SQLException e) {
					throw new JenaException(e);
				}
			}

			public void abort() {
				try {
					rollbackTransaction();
				} catch (SQLException e) {
					throw new JenaException(e);
				}
			}
		};
	}

	/**
	 * Commits pending changes, then closes the graph (the connection stays open).
	 */
	public void close() {
		if (isClosed())
			return;
		try {
			if (!m_bReadOnly)
				commitTransaction();
		} catch (SQLException e) {
			throw new JenaException(e);
		} finally {
			super.close();
		}
	}

	public void closeWithoutCommit() {
		m_addBuffer.clear();
		m_deleteBuffer.clear();
		super.close();
	}

	/**
	 * Drops the index of the application table (before a large load).
	 */
	public void dropApplicationTableIndex() throws SQLException {
		try {
			m_oracle.executeUpdate("DROP INDEX " + getApplicationTableName() + "_IDX");
		} catch (SQLException e) {
			// 1418: there is no such index
			if (e.getErrorCode() != 1418)
				throw e;
		}
	}

	/**
	 * Creates the index of the application table again, built with the given degree of
	 * parallelism.
	 */
	public void rebuildApplicationTableIndex(int dop) throws SQLException {
		dropApplicationTableIndex();
		m_oracle.executeUpdate("CREATE INDEX " + getApplicationTableName() + "_IDX ON "
				+ getApplicationTableName() + " (triple)" + (dop > 1 ? " PARALLEL " + dop : ""));
	}

	// ---------------------------------------------------------------- reading

	/**
	 * A literal subject, or a predicate that is not a URI, can never match.
	 */
	public static boolean isIllegalQueryPattern(Node s, Node p, Node o) {
		if (s != null && s.isLiteral())
			return true;
		if (p != null && (p.isLiteral() || p.isBlank()))
			return true;
		return false;
	}

	/**
	 * Handles an error of a query: a cancel (1013, timeout) becomes QueryCancelledException, a
	 * model table gone meanwhile (942) an empty result (the method returns); anything else is
	 * thrown as JenaException.
	 */
	public static void processSqlExceptionAfterQueryExecution(GraphOracleSem graph, SQLException sqle) {
		if (sqle.getErrorCode() == 1013)
			throw new QueryCancelledException();
		if (sqle.getErrorCode() == 942) {
			log.warn("processSqlExceptionAfterQueryExecution: model table missing for " + graph.getGraphName(), sqle);
			return;
		}
		throw new JenaException(sqle);
	}

	/** The five columns of variable v as OracleSemIterator reads them (type first, value last) */
	static void appendColumns(StringBuilder sb, String v) {
		sb.append(v).append("$RDFVTYP, ").append(v).append("$RDFLTYP, ").append(v).append("$RDFLANG, ");
		if (Parameters.getInstance().isSkipClob())
			sb.append("NULL AS ").append(v).append("$RDFCLOB, ");
		else
			sb.append(v).append("$RDFCLOB, ");
		sb.append(v);
	}

	/**
	 * Runs SEM_MATCH over pattern, selecting the five columns of each of vars and keeping the rows
	 * where variable vars[i] has the RDF term of nodes[i] (null: any). The rows are read by an
	 * OracleTripleIterator.
	 */
	ResultSet queryRows(String pattern, String[] vars, Node[] nodes) throws SQLException {
		flushAdd();
		flushDelete();
		StringBuilder sb = new StringBuilder("SELECT ");
		for (int i = 0; i < vars.length; i++) {
			if (i > 0)
				sb.append(", ");
			appendColumns(sb, vars[i]);
		}
		sb.append(" FROM ").append(m_omb.semMatch(pattern, null));
		List<String> params = new ArrayList<String>();
		for (int i = 0; i < vars.length; i++)
			if (nodes[i] != null) {
				sb.append(params.isEmpty() ? " WHERE " : " AND ").append(vars[i]).append("$RDFTERM = ?");
				params.add(encode(nodes[i]));
			}
		return m_oracle.executeQuery(sb.toString(), 0, m_iDOP, 0, params.toArray(new String[0]));
	}

	protected ExtendedIterator<Triple> graphBaseFind(Triple m) {
		checkOpen();
		Node s = m.getMatchSubject(), p = m.getMatchPredicate(), o = m.getMatchObject();
		if (isIllegalQueryPattern(s, p, o))
			return NullIterator.instance();
		ResultSet rs = null;
		try {
			rs = queryRows("{ ?s ?p ?o }", new String[] { "S", "P", "O" }, new Node[] { s, p, o });
		} catch (SQLException e) {
			processSqlExceptionAfterQueryExecution(this, e);
		}
		return new OracleTripleIterator(rs, this, 3);
	}

	protected int graphBaseSize() {
		try {
			flushAdd();
			flushDelete();
			return (int) countTriples(null);
		} catch (SQLException e) {
			throw new JenaException(e);
		}
	}

	/** Number of the triples SEM_MATCH finds with the options in hint */
	private long countTriples(String hint) throws SQLException {
		ResultSet rs = m_oracle.executeQuery("SELECT COUNT(*) FROM " + m_omb.semMatch("{ ?s ?p ?o }", hint));
		try {
			rs.next();
			return rs.getLong(1);
		} finally {
			rs.getStatement().close();
		}
	}

	// ---------------------------------------------------------------- inference

	/** Name of the model's entailment: MODEL_INF */
	String getEntailmentName() {
		return getModelName() + "_INF";
	}

	public void setInferenceOption(String option) {
		m_szInferenceOption = option;
	}

	public String getInferenceOption() {
		return m_szInferenceOption;
	}

	public void performInference() throws SQLException {
		performInference(m_omb.getRulebase() != null ? m_omb.getRulebase() : "OWLPRIME");
	}

	public void performInference(String rulebase) throws SQLException {
		performInference(rulebase, null);
	}

	/**
	 * Builds the model's entailment for rulebase (replacing an earlier one); queries then include
	 * the entailed triples. The inference option and extraOptions go to the options argument.
	 */
	public void performInference(String rulebase, String extraOptions) throws SQLException {
		if (rulebase == null)
			rulebase = "OWLPRIME";
		commitTransaction();
		try {
			deleteInference();
		} catch (SQLException e) {
			log.debug("performInference: no entailment to replace ", e);
		}
		String szOptions = ((m_szInferenceOption == null ? "" : m_szInferenceOption) + " "
				+ (extraOptions == null ? "" : extraOptions)).trim();
		OracleUtils.callSemApis(m_oracle, "sem_apis.create_entailment(index_name_in => ?, models_in => sem_models(?),"
				+ " rulebases_in => sem_rulebases(?), options => ?", m_omb.getNetworkOwner(), m_omb.getNetworkName(),
				getEntailmentName(), getModelName(), rulebase.toUpperCase(), szOptions.length() == 0 ? null : szOptions);
		m_omb.setRulebase(rulebase.toUpperCase());
	}

	public void deleteInference() throws SQLException {
		OracleUtils.callSemApis(m_oracle, "sem_apis.drop_entailment(?", m_omb.getNetworkOwner(),
				m_omb.getNetworkName(), getEntailmentName());
		m_omb.setRulebase(null);
	}

	/**
	 * 1 when the model's entailment is valid, 0 when it exists but is not, -1 when there is none.
	 */
	public int getStatusForEntailedGraph() throws SQLException {
		ResultSet rs = m_oracle.executeQuery("SELECT STATUS FROM " + OracleUtils.networkPrefix(m_omb.getNetworkName())
				+ "SEM_RULES_INDEX_INFO WHERE INDEX_NAME = ?", 0, 0, 0, getEntailmentName());
		try {
			if (rs.next())
				return "VALID".equalsIgnoreCase(rs.getString(1)) ? 1 : 0;
			return -1;
		} finally {
			rs.getStatement().close();
		}
	}

	/**
	 * Number of the entailed triples (0 without an entailment).
	 */
	public long getInferredGraphSize() {
		if (m_omb.getRulebase() == null)
			return 0;
		try {
			return countTriples("INF_ONLY=T");
		} catch (SQLException e) {
			throw new JenaException(e);
		}
	}

	/**
	 * Appends SEM_MODELS(...), rulebases as SEM_MATCH takes them. Without useModelName a graph over
	 * a virtual model names the virtual model (as it always does); without queryInferredGraph the
	 * rulebases argument is null.
	 */
	public void addModelsAndEntailment(StringBuilder sb, boolean useModelName, boolean queryInferredGraph) {
		if (useModelName && m_omb.getModelName() != null)
			sb.append("SEM_MODELS(").append(OracleModelBase.quote(m_omb.getModelName())).append(")");
		else
			sb.append("SEM_MODELS(").append(m_omb.getModelNameListForQuery()).append(")");
		sb.append(", ").append(queryInferredGraph ? m_omb.getRulebaseNameListForQuery() : "null");
	}
}
