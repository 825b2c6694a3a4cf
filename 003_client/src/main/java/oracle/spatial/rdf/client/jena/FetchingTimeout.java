package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Timer;
import java.util.TimerTask;

import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Enforces a query's deadline while its rows are fetched: a timer cancels the statement at the
 * deadline, and a fetch that fails because of it is reported as error 1013 (user requested
 * cancel), which OracleSemIterator handles.
 */
class FetchingTimeout {
	static SimpleLog log = SimpleLog.getLog(FetchingTimeout.class);

	/**
	 * Returns timer if there is one already; otherwise, when a deadline is set (lStart and
	 * lDeadline nonzero, in ms), a new timer that cancels rs's statement at the deadline.
	 */
	static Timer startTimerIfNeeded(Timer timer, ResultSet rs, long lStart, long lDeadline,
			final OracleSemIterator iter) throws SQLException {
		if (timer != null || rs == null || lStart == 0 || lDeadline == 0)
			return timer;
		final Statement stmt = rs.getStatement();
		Timer t = new Timer("OracleSemIterator fetch timeout", true);
		t.schedule(new TimerTask() {
			public void run() {
				iter.setHitTimeoutAlready(true);
				try {
					stmt.cancel();
				} catch (SQLException e) {
					log.debug("startTimerIfNeeded: cancel ", e);
				}
			}
		}, Math.max(0, lDeadline - System.currentTimeMillis()));
		return t;
	}

	/**
	 * Moves rs to its next row; false at the end.
	 */
	static boolean nextWithTimeout(ResultSet rs, long lStart, long lDeadline, OracleSemIterator iter)
			throws SQLException {
		if (rs == null)
			return false;
		try {
			return rs.next();
		} catch (SQLException e) {
			if (iter.m_bHitTimeoutAlready && e.getErrorCode() != 1013)
				throw new SQLException("User requested cancel of current operation", e.getSQLState(), 1013, e);
			throw e;
		}
	}

	static void closeTimer(Timer timer) {
		if (timer != null)
			timer.cancel();
	}
}
