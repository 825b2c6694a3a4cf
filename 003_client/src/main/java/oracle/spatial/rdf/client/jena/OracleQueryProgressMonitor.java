package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Keeps the statements of running queries by query id (qid) and closes them when their results
 * are done.
 */
public class OracleQueryProgressMonitor {
	static SimpleLog log = SimpleLog.getLog(OracleQueryProgressMonitor.class);
	private static final OracleQueryProgressMonitor ms_instance = new OracleQueryProgressMonitor();

	private final Map<String, Statement> m_statements = new HashMap<String, Statement>();

	private OracleQueryProgressMonitor() {
	}

	public static OracleQueryProgressMonitor getInstance() {
		return ms_instance;
	}

	synchronized void register(String qid, Statement stmt) {
		m_statements.put(qid, stmt);
	}

	/**
	 * Forgets the statement of qid and closes rs and its statement (either may be null).
	 */
	public void deregisterAndCloseStatement(String qid, ResultSet rs) {
		Statement stmt = null;
		try {
			if (rs != null)
				stmt = rs.getStatement();
		} catch (SQLException e) {
			log.debug("deregisterAndCloseStatement: ", e);
		}
		synchronized (this) {
			// Another query may have been registered under the same qid since; only this
			// query's own statement is forgotten.
			Statement registered = m_statements.get(qid);
			if (registered != null && (stmt == null || registered == stmt)) {
				m_statements.remove(qid);
				stmt = registered;
			}
		}
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			log.debug("deregisterAndCloseStatement: ", e);
		}
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			log.debug("deregisterAndCloseStatement: ", e);
		}
	}
}
