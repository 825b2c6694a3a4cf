package oracle.rdf.kv.client.jena;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes a bulk of storing/deleting actions
 */
class BulkQuadUpdateExecuterNoSql implements Runnable {

    /**
     * List of quads, input data
     */
    private List<OracleQuadNoSql> m_bucket = null;

    /**
     * List of error quads
     */
    private List<OracleQuadNoSql> m_errorTriples;

    /**
     * Number of records processed
     */
    private long m_lRecordsProcessed = 0;

    /**
     * Oracle NoSQL connection
     */
    private OracleNoSqlConnection m_conn = null;
    private static SimpleLog ms_log = SimpleLog.
            getLog(BulkQuadUpdateExecuterNoSql.class);

    /**
     * Switch for logging
     */
    private static boolean ms_bDebug = ms_log.isDebugEnabled();


    /**
     * Action type: 1 insert, otherwise delete
     */
    private int m_iActivityType = 0;

    /**
     * Oracle NoSQL connection pool
     */
    private OracleNoSqlPool m_noSqlPool = null;


    /**
     * Constructor
     *
     * @param bucket       list of quads
     * @param activityType action type
     */
    BulkQuadUpdateExecuterNoSql(OracleNoSqlConnection conn,
                                List<OracleQuadNoSql> bucket, int activityType) {
        // This executor takes ownership of the given connection; run closes it when the loop ends.
        ms_log.debug("constructor: started");
        m_bucket = bucket;
        m_conn = conn;
        m_iActivityType = activityType;
        m_errorTriples = new ArrayList<OracleQuadNoSql>();

        if (ms_bDebug) {
            ms_log.debug("constructor: done, operation is ", activityType);
        }
    }

    /**
     * Constructor
     *
     * @param bucket       list of quads
     * @param activityType input action
     */
    BulkQuadUpdateExecuterNoSql(OracleNoSqlPool noSqlPool,
                                List<OracleQuadNoSql> bucket, int activityType) {
        ms_log.debug("constructor: started");
        m_bucket = bucket;
        m_noSqlPool = noSqlPool;
        // The connection is taken from the pool at construction time and held until run closes it.
        // A null pool throws NullPointerException here.
        m_conn = m_noSqlPool.getResource();
        m_iActivityType = activityType;
        m_errorTriples = new ArrayList<OracleQuadNoSql>();

        if (ms_bDebug) {
            ms_log.debug("constructor: done, operation is ", activityType);
        }

    }

    /**
     * Get number of processed records
     *
     * @return records processed
     */
    long getRecordsProcessed() {
        // The sum of the counts returned by each store or delete call, reset to 0 at the start of
        // run.
        return m_lRecordsProcessed;
    }

    /**
     * Runnable interface to allow multi-threading
     */
    public void run() {
        m_lRecordsProcessed = 0;


        /* check if data bucket is not empty */
        if (m_bucket == null) {
            ms_log.debug("run: bucket is empty, do nothing");
            if (m_conn != null) {
                m_conn.close();
            }
            return;
        }


        System.currentTimeMillis();
        OracleNoSqlConnection conn = null;


        try {
            conn = m_conn;

            if (ms_bDebug) {
                ms_log.debug("run: data bucket size is ", m_bucket.size());
            }
            // iterate through list of quads in input data bucket
            int i;
            for (i = 0; i < m_bucket.size(); i++) {
                // Activity type 1 inserts and skips null elements. Any other value deletes.
                if (m_iActivityType == 1) {
                    if (ms_bDebug) {
                        ms_log.debug("run: inserting bucket element ", i);
                    }
                    if (m_bucket.get(i) != null) {
                        m_lRecordsProcessed =
                                m_lRecordsProcessed +
                                        OracleUpdateUtilsNoSql.storeInNoSql(m_bucket.get(i), conn);
                    }
                } else { // delete
                    if (ms_bDebug) {
                        ms_log.debug("run: deleting bucket element ", i);
                    }
                    m_lRecordsProcessed =
                            m_lRecordsProcessed + OracleUpdateUtilsNoSql.deleteFromNoSql(m_bucket.get(i), conn);
                }
            }
            if (ms_bDebug) {
                ms_log.debug("run: done, records processed: ", m_lRecordsProcessed);
            }
        } finally {
            /* close it properly */
            if (conn != null) {
                if (ms_bDebug) {
                    ms_log.debug("run: release connection ", conn.getConnId());
                }
                // Closes the connection passed to the constructor or taken from the pool, on every
                // path through the try.
                conn.close();
            }
        }
    }

    /**
     * Returns the list of error quads
     *
     * @return List<OracleQuadNoSql> list of error quads
     */
    public List<OracleQuadNoSql> getErrorQuads() {
        // Created empty in both constructors, so this never returns null.
        return m_errorTriples;
    }
}
