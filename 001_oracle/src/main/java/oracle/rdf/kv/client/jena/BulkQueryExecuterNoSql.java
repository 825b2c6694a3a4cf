package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;

/**
 * Executes a bulk of querying actions
 */
class BulkQueryExecuterNoSql implements Runnable {
    private static SimpleLog ms_log = SimpleLog.
            getLog(BulkQueryExecuterNoSql.class);

    /**
     * Switch for logging
     */
    private static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * Input triple pattern
     */
    private Triple m_triplePttn = null;

    /**
     * Query pattern
     */
    private TriplePatternNoSql m_triplePttnNoSql = null;

    /**
     * Graph name
     */
    private Node m_graph = null;

    /**
     * Oracle NoSQL connection pool
     */
    private OracleNoSqlPool m_noSqlPool = null;

    /**
     * When true, run computes a sampling size for the pattern; otherwise the size passed on is 0.
     */
    private boolean m_bUseSize = false;

    /**
     * Constructor
     *
     * @param triplePttn  input triple pattern
     * @param g           graph name
     * @param noSqlPool   NoSql connection pool
     * @param bUseSize    true to compute the sampling size
     */
    BulkQueryExecuterNoSql(Triple triplePttn, Node g, OracleNoSqlPool noSqlPool, boolean bUseSize) {
        if (ms_bDebug) {
            ms_log.debug("constructor: started with triple pattern ", triplePttn);
        }
        m_triplePttn = triplePttn;
        m_noSqlPool = noSqlPool;
        m_graph = g;
        m_bUseSize = bUseSize;

        if (ms_bDebug) {
            ms_log.debug("constructor: done");
        }
    }

    /**
     * Return memorized query pattern
     *
     * @return query pattern
     */
    TriplePatternNoSql getQueryPattern() {
        // Null until run has finished without an exception.
        return m_triplePttnNoSql;
    }

    /**
     * Runnable interface to allow multi-threading
     */
    public void run() {
        /* check debug */
        if (ms_bDebug) {
            ms_log.debug("run: started with triple ", m_triplePttn);
        }

        /* initialize Oracle connection */
        OracleNoSqlConnection conn = null;

        try {
            if (ms_bDebug) {
                ms_log.debug("run: get metrics");
            }

            if (m_noSqlPool == null) {
                // A null pool or a null connection throws before the pattern is rewritten. The
                // exception reaches whoever runs this Runnable.
                throw new NullPoolException("Oracle NoSQL Pool cannot be null");
            } else {
                /* Get a resource from pool */
                conn = m_noSqlPool.getResource();
            }

            /* verify connection */
            if (conn == null) {
                throw new NullConnectionException("Oracle NoSQL Connection cannot be null");
            }

            // The rewritten pattern, which includes the graph, is used for sampling and stored in
            // the result. Variables are taken from the original pattern.
            Triple triplePttnRes = OracleUtilsNoSql.rewrite(m_triplePttn, m_graph);

            long index = 0;

            if (m_bUseSize) {
                if (ms_bDebug) {
                    ms_log.debug("run: get a connection resource from pool to get size");
                }

                index = OracleUtilsNoSql.getSamplingSize(triplePttnRes, conn);

                ms_log.debug("run: free connection resource from pool");
                m_noSqlPool.freeResource(conn);
                conn = null;
            }

            if (ms_bDebug) {
                ms_log.debug("run: get variables");
            }

            /* get variables from triple pattern */
            Var[] varList = OracleUtilsNoSql.getVariablesFromTriple(m_triplePttn);

            /* create triple pattern object */
            if (ms_bDebug) {
                ms_log.debug("run: create TriplePatternNoSql object");
            }
            // Built from the rewritten pattern, the sampling size, the variables and the original
            // pattern, so both forms of the pattern are kept together.
            m_triplePttnNoSql = TriplePatternNoSql.createInstance(
                    triplePttnRes, index, varList, m_triplePttn);

            if (ms_bDebug) {
                ms_log.debug("run: done");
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
