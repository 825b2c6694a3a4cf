package oracle.spatial.rdf.client.jena;

import org.apache.jena.query.QueryCancelledException;

import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Time limits of queries that run in the database.
 */
public class OracleOpExecutor {
	static SimpleLog log = SimpleLog.getLog(OracleOpExecutor.class);

	/**
	 * Seconds left of a query that started at lStart (ms) with iTimeOut seconds (0: no limit,
	 * then 0 is returned). When none are left the query is cancelled
	 * (QueryCancelledException), unless the timeout is graceful: then 0 is returned and the query
	 * ends with the results it has.
	 */
	public static int adjustTimeout(boolean bGraceful, long lStart, int iTimeOut) {
		if (iTimeOut <= 0)
			return 0;
		long lLeft = lStart + iTimeOut * 1000L - System.currentTimeMillis();
		if (lLeft <= 0) {
			log.debug("adjustTimeout: time is up, graceful = " + bGraceful);
			if (!bGraceful)
				throw new QueryCancelledException();
			return 0;
		}
		return (int) Math.max(1, (lLeft + 999) / 1000);
	}
}
