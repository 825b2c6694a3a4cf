package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.util.Context;

import java.util.List;
import java.util.Vector;

/**
 * @hidden
 * Executes a bulk of retrieving action to return back strings
 */
class BulkBindingRetrievalExecuterNoSql implements Runnable {

    /**
     * @hidden
     * List of binding
     */
    private List<Binding> m_bucket = null;

    /**
     * @hidden
     * List of bound triples to return including variables
     */
    private List<Binding> m_resBucket;

    /**
     * @hidden
     * Number of records processed
     */
    private long m_lRecordsProcessed = 0;

    /**
     * Selects the conversion in run: false converts bindings to RDF resources, true converts them
     * to ids.
     */
    private boolean m_bAsId = false;


    /**
     * Passed as is to both binding conversions in run.
     */
    private Node m_graph = null;


    /**
     * @hidden
     * Oracle NoSQL connection pool
     */
    private OracleNoSqlPool m_noSqlPool = null;

    /**
     * @hidden
     * Start time in millisecond of query evaluation
     */
    private long m_lQueryStartTime = 0;

    /**
     * @hidden
     * Query deadline as timestamp in milliseconds
     */
    private long m_lQueryTimeOut = 0;


    private static SimpleLog ms_log = SimpleLog.
            getLog(BulkBindingRetrievalExecuterNoSql.class);

    /**
     * @hidden
     * Switch for logging
     */
    private static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * @hidden
     * Constructor
     *
     * @param in bucket list of bindings
     * @param bAsId true if ids match rdf strings, false otherwise
     */
    BulkBindingRetrievalExecuterNoSql(OracleNoSqlPool noSqlPool, List<Binding> in, boolean bAsId,
                                     final ExecutionContext context) {

        // Timeout settings are read here, once, from the context. A null context leaves start time
        // and deadline at 0, which disables the timeout check.
        if (ms_bDebug) {
            ms_log.debug("constructor: started with asID ", bAsId);
        }
        m_bucket = in;
        m_noSqlPool = noSqlPool;
        m_bAsId = bAsId;
        setContextParameters(context);
        if (ms_bDebug) {
            ms_log.debug("constructor: done");
        }
    }

    /**
     * @hidden
     * Get bucket containing result data
     *
     * @return list of bindings
     */
    List<Binding> getBucket() {
        // Null until run gets past the null-bucket check. It is also null if run exits early on a
        // null bucket.
        return m_resBucket;
    }

    /**
     * @hidden
     * Runnable interface to allow multithreading
     */
    public void run() {

        // The connection comes from the pool and is closed in the finally block on every exit,
        // including the early return and a timeout exception.
        OracleNoSqlConnection conn = null;

        try {

            if (ms_bDebug) {
                ms_log.debug("run: get an oracle NoSQL connection from pool");
            }

            if (m_noSqlPool == null) {
                throw new NullPoolException("Oracle NoSQL Pool cannot be null");
            } else {
                conn = m_noSqlPool.getResource();
            }

            m_lRecordsProcessed = 0;

            /* verify connection */
            if (conn == null) {
                throw new NullConnectionException("Oracle NoSQL Connection cannot be null");
            }
            /* check size */
            if (m_bucket == null) {
                if (ms_bDebug) {
                    ms_log.debug("run: bucket is empty, do nothing");
                }
                // Returns before m_resBucket is assigned, so getBucket returns null here, not an
                // empty list.
                return;
            }
            if (ms_bDebug) {
                ms_log.debug("run: started, data bucket size is ", m_bucket.size());
            }
            /* Set output bucket */
            m_resBucket = new Vector<Binding>();
            // The deadline is checked before each binding. A timeout throws JenaException partway
            // through, leaving the bindings already converted in m_resBucket.
            int i = 0;
            /* loop through bucket elements */
            for (i = 0; i < m_bucket.size(); i++) {
                // need to check timeout
                verifyTimeout();
                if (ms_bDebug) {
                    ms_log.debug("run: processing binding ", i);
                }
                Binding t = m_bucket.get(i);
                Binding tRes = null;

                // Null input bindings are skipped, so result positions may not line up with input
                // positions.
                if (t != null) {
                    if (m_bAsId != true) {
                        tRes = OracleUtilsNoSql.getBindingAsRDFResources(t, conn, m_graph);
                    } else {
                        tRes = OracleUtilsNoSql.getBindingAsIds(t, conn, m_graph);
                    }
                    m_resBucket.add(tRes);
                    m_lRecordsProcessed++;
                }
            }
            if (ms_bDebug) {
                ms_log.debug("run: done, records processed ", m_lRecordsProcessed);
            }
        } finally {/* release connection */
            // Runs on every path through the try, so the pooled connection is released even when
            // run throws.
            if (conn != null) {
                if (ms_bDebug) {
                    ms_log.debug("run: release connection");
                }
                conn.close();
            }
        }
    }

    /**
     * @hidden
     * Sets Query Parameters to set execution timeout
     *
     * @param context instance of query execution context
     */
    protected void setContextParameters(final ExecutionContext context) {
        if (context != null) {
            if (ms_bDebug) {
                ms_log.debug("setContextParameters: get time out ");

            }

            // track query elapsed time
            final Context ctx = context.getContext();
            // The timeout is in seconds and the start time in milliseconds, as the conversion
            // below shows.
            long timeout = QueryContextParamsNoSql.getTimeOut(ctx);
            long queryStartTime = QueryContextParamsNoSql.getStartTime(ctx);
            // Read only for logging; nothing in this class acts on it.
            boolean bGraceful = QueryContextParamsNoSql.getGracefulTimeOut(ctx);

            if (ms_bDebug) {
                ms_log.debug("setContextParameters: timeout: ", timeout);
                ms_log.debug("setContextParameters: query start time is ", queryStartTime);
                ms_log.debug("setContextParameters: graceful timeout is ", bGraceful);

            }

            // A zero or negative timeout leaves start time and deadline at 0, so retrieval never
            // times out. Example: a start of 1,000,000 ms and a timeout of 30 s give a deadline of
            // 1,030,000 ms.
            if (timeout > 0) {
                if (ms_bDebug) {
                    ms_log.debug("setContextParameters: set timeout policies");
                }
                setQueryStartTime(queryStartTime);
                setQueryDeadline(queryStartTime + (timeout * 1000));
            }
        }

    }

    /**
     * @hidden
     * Set query dead line
     *
     * @param deadline dead line in ms
     */
    void setQueryDeadline(long deadline) {
        if (ms_bDebug) {
            ms_log.debug("setQueryDeadline: executed with timeout ", deadline);
        }
        m_lQueryTimeOut = deadline;
    }

    /**
     * @hidden
     * Set query start time
     *
     * @param startTime start time in ms
     */
    void setQueryStartTime(long startTime) {
        if (ms_bDebug) {
            ms_log.debug("setQueryStartTime: executed with start time ", startTime);
        }
        m_lQueryStartTime = startTime;
    }

    /**
     * @hidden
     * Get dead line
     *
     * @return dead line in ms
     */
    long getQueryDeadline() {
        return m_lQueryTimeOut;
    }

    /**
     * @hidden
     * Return query start time
     *
     * @return start time in ms
     */
    private long getQueryStartTime() {
        return m_lQueryStartTime;
    }


    private void verifyTimeout() {
        // Both values must be nonzero for the check to run. The value named elapsed is the current
        // wall-clock time, not a duration.
        if (getQueryStartTime() != 0
                && getQueryDeadline() != 0) {
            // The check allows 10 ms past the deadline. With a deadline of 1,030,000 ms, the
            // exception is thrown only once the clock reads 1,030,011 ms or later.
            long elapsed = System.currentTimeMillis();
            // throw exception if query has been running
            // beyond its deadline

            if (elapsed > getQueryDeadline() + 10) {
                if (ms_bDebug) {
                    ms_log.debug("verifyTimeout:Timeout exceeded, user requested to end ",
                            "data retrieval");

                }
                throw new JenaException(
                        "Timeout exceeded, user requested to end data retrieval");
            }
        }
    }
}
