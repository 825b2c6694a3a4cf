package oracle.rdf.kv.client.jena;

import oracle.kv.Key;

/**
 * @hidden
 * Executes a bulk of printing/deleting actions
 */
class BulkKVRecordExecuterNoSql implements Runnable {
    private static SimpleLog ms_log = SimpleLog.
            getLog(BulkKVRecordExecuterNoSql.class);

    /**
     * Switch for logging
     */
    private static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * Number of records processed
     */
    private long m_lRecordsProcessed = 0;

    /**
     * Permutation code used as key prefix
     */
    private String m_szPermutationCode = null;

    /**
     * Oracle NoSQL connection pool
     */
    private OracleNoSqlPool m_noSqlPool = null;


    /**
     * Activity type: 1 print, otherwise delete/truncate
     */
    private int m_iActivityType = 0;

    /**
     * Derived once from the permutation code in the constructor and passed to the remove call.
     */
    private int m_iMajorKeyColumns;

    /**
     * Constructor
     *
     * @param szPermutationCode index name as key prefix
     * @param iActivityType     activity type, 1 print, otherwise delete/truncate
     *
     */
    public BulkKVRecordExecuterNoSql(OracleNoSqlPool noSqlPool, String szPermutationCode, int iActivityType) {
        m_noSqlPool = noSqlPool;
        m_szPermutationCode = szPermutationCode;
        m_lRecordsProcessed = 0;
        m_iActivityType = iActivityType;

        m_iMajorKeyColumns = OracleUtilsNoSql.getMajorKeyColumns(szPermutationCode);

        if (ms_bDebug) {
            ms_log.debug("constructor: done, operation is ", iActivityType);
        }
    }

    /**
     * Get number of records processed
     *
     * @return records processed
     */
    long getRecordsProcessed() {
        // Stays 0 until run has finished, and holds the count returned by the print or remove
        // call.
        return m_lRecordsProcessed;
    }

    /**
     * Runnable interface to allow multi-threading
     */
    public void run() {
        // The connection is taken from the pool and closed in the finally block, whether or not
        // the operation throws.
        OracleNoSqlConnection conn = null;
        try {

            if (ms_bDebug) {
                ms_log.debug("run: get an oracle NoSQL connection from pool");
            }

            if (m_noSqlPool == null) {
                throw new NullPoolException("Oracle NoSQL Pool cannot be null");
            } else {
                /* Get a resource from pool */
                conn = m_noSqlPool.getResource();
            }

            /* verify connection */
            if (conn == null) {
                throw new NullConnectionException("Oracle NoSQL Connection cannot be null");
            }

            // The key is built from the permutation code alone, with no other key parts, so the
            // operation covers every record under that code.
            Key key = OracleUtilsNoSql.getKeyFromString(null, m_szPermutationCode, false);

            // execute operation: 1 prints, anything else deletes
            if (m_iActivityType == 1) {
                if (ms_bDebug) {
                    ms_log.debug("run: executed with print operation over permutation ", m_szPermutationCode);
                }
                // Activity type 1 only prints. Every other value, including the default 0, falls
                // through to removing all matching records.
                m_lRecordsProcessed = conn.printAllKeyRecords(key, null,
                        OracleUtilsNoSql.getMajorKeyColumns(m_szPermutationCode));
            } else {
                if (ms_bDebug) {
                    ms_log.debug("run: executed with delete operation over permutation ", m_szPermutationCode);
                }

                // The count stored is whatever the remove call returns.
                m_lRecordsProcessed = conn.removeAllKeyRecords(key, m_iMajorKeyColumns);
            }
            if (ms_bDebug) {
                ms_log.debug("run: done, records processed: ", m_lRecordsProcessed);
            }
        } finally {
            if (conn != null) {
                if (ms_bDebug) {
                    ms_log.debug("run: release connection");
                }
                conn.close();
            }
        }
    }

}
