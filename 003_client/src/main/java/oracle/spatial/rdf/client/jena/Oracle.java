package oracle.spatial.rdf.client.jena;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * One database connection used by the adapter. Auto-commit is turned off: changes become visible
 * to other sessions on commit (GraphOracleSem.commitTransaction).
 */
public class Oracle {
	static SimpleLog log = SimpleLog.getLog(Oracle.class);

	private OracleConnection m_conn = null;
	// Kept only when this object opened the connection itself; cloneConnection needs them.
	private String m_szUrl = null;
	private String m_szUser = null;
	private String m_szPassword = null;

	/**
	 * Uses a connection opened by the caller.
	 */
	public Oracle(OracleConnection conn) {
		m_conn = conn;
		try {
			if (conn != null)
				conn.setAutoCommit(false);
		} catch (SQLException e) {
			log.warn("Oracle: cannot turn off auto-commit", e);
		}
	}

	/**
	 * Opens a connection, e.g. new Oracle("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger").
	 */
	public Oracle(String szJdbcURL, String szUser, String szPassword) throws SQLException {
		m_szUrl = szJdbcURL;
		m_szUser = szUser;
		m_szPassword = szPassword;
		m_conn = openConnection();
		m_conn.setAutoCommit(false);
	}

	private OracleConnection openConnection() throws SQLException {
		OracleDataSource ds = new OracleDataSource();
		ds.setURL(m_szUrl);
		java.sql.Connection conn = ds.getConnection(m_szUser, m_szPassword);
		if (conn == null)
			throw new SQLException("Get a NULL connection for " + m_szUrl);
		return (OracleConnection) conn;
	}

	public OracleConnection getConnection() {
		return m_conn;
	}

	/**
	 * Opens another connection with the same URL, user and password (for parallel work). Only an
	 * Oracle built from URL, user and password knows them.
	 */
	public OracleConnection cloneConnection() throws SQLException {
		if (m_szUrl == null)
			throw new SQLException(
					"cloneConnection: this Oracle was given a connection; its credentials are unknown");
		return openConnection();
	}

	/**
	 * Closes the connection; pending changes not committed are rolled back.
	 */
	public void dispose() throws SQLException {
		if (m_conn != null && !m_conn.isClosed()) {
			try {
				m_conn.rollback();
			} finally {
				m_conn.close();
			}
		}
		m_conn = null;
	}

	/**
	 * Runs a query. The caller closes the result set's statement
	 * (rs.getStatement().close()).
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("executeQuery: " + sql);
		Statement stmt = m_conn.createStatement();
		try {
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			stmt.close();
			throw e;
		}
	}

	/**
	 * Runs a query with a timeout in seconds (0: none), a degree of parallelism (see
	 * OracleSharedBase.setDOP) and values for its bind markers. A nonzero qid registers the
	 * statement with OracleQueryProgressMonitor, which then closes it.
	 */
	public ResultSet executeQuery(String sql, int timeoutSec, int dop, long qid, String... params)
			throws SQLException {
		String szSql = addParallelHint(sql, dop);
		if (log.isDebugEnabled())
			log.debug("executeQuery: timeout " + timeoutSec + ", dop " + dop + ", qid " + qid + ": " + szSql);
		PreparedStatement stmt = m_conn.prepareStatement(szSql);
		try {
			if (timeoutSec > 0)
				stmt.setQueryTimeout(timeoutSec);
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			if (qid != 0)
				OracleQueryProgressMonitor.getInstance().register(Long.toString(qid), stmt);
			return stmt.executeQuery();
		} catch (SQLException e) {
			if (qid != 0)
				OracleQueryProgressMonitor.getInstance().deregisterAndCloseStatement(Long.toString(qid), null);
			stmt.close();
			throw e;
		}
	}

	/**
	 * dop 0: no hint; 1: serial; 2: the table's own degree; more: that degree.
	 */
	static String addParallelHint(String sql, int dop) {
		if (dop < 2)
			return sql;
		String szHint = dop == 2 ? " /*+ PARALLEL */ " : " /*+ PARALLEL(" + dop + ") */ ";
		String szTrim = sql.trim();
		if (szTrim.regionMatches(true, 0, "SELECT", 0, 6))
			return "SELECT" + szHint + szTrim.substring(6);
		return sql;
	}

	public int executeUpdate(String sql) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("executeUpdate: " + sql);
		Statement stmt = m_conn.createStatement();
		try {
			return stmt.executeUpdate(sql);
		} finally {
			stmt.close();
		}
	}

	/**
	 * Runs a statement or PL/SQL block with the given values for its bind markers.
	 */
	public void executeSQL(String sql, String... params) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("executeSQL: " + sql);
		PreparedStatement stmt = m_conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			stmt.execute();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Runs a PL/SQL block or DDL through a callable statement.
	 */
	public void executeCall(String sql) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("executeCall: " + sql);
		CallableStatement stmt = m_conn.prepareCall(sql);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
}
