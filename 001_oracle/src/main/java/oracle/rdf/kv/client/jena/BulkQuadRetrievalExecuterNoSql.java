package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;

import java.util.ArrayList;
import java.util.List;

import oracle.kv.Key;
import oracle.kv.KeyValueVersion;

/**
 * Executes a bulk of retrieving action to return back strings
 */
class BulkQuadRetrievalExecuterNoSql implements Runnable {
    /**
     * A raw list: it holds Triple objects in triple mode and Quad objects when m_bAsQuads is true.
     */
    private List m_resultBucket;
    private long m_lRecordsProcessed;
    private OracleNoSqlPool m_noSqlPool;
    private boolean m_bAsId;
    static SimpleLog ms_log =
            SimpleLog.getLog(BulkQuadRetrievalExecuterNoSql.class);

    /**
     * Switch for logging
     */
    static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * List of key and value version objects
     */
    private List<KeyValueVersion> m_initialBucket;

    /**
     * Switch to print inference keys only
     */
    private boolean m_bInfOnly = false;

    /**
     * Switch to print matched keys only
     */
    private boolean m_bAssertedOnly = false;

    /**
     * Switch to print all triples (inferred & asserted)
     */
    private boolean m_bAllTriples = false;

    /**
     * Switch to return quads instead of triples
     */
    private boolean m_bAsQuads = false;

    /**
     * Rule base ids to be matched
     */
    private Attachment m_attachment;


    /**
     * Switch to print named graph triples only
     */
    private boolean m_bNamedGraphOnly = false;

    /**
     * Constructor
     *
     * @param bucket    list of triples from OracleNoSql
     * @param asId      true if ids match rdf strings, false otherwise
     * @param infOnlyb  true to print inferred triples only, false otherwise
     * @param assertedb true to print asserted triples only, false otherwise
     * @param allb      true to print all triples (assertions and inferred), false otherwise
     */
    BulkQuadRetrievalExecuterNoSql(OracleNoSqlPool noSqlPool, List<KeyValueVersion> bucket,
                                   boolean asId, boolean infOnlyb, boolean assertedb, boolean allb, Attachment ruleBaseMatch) {
        // Triple mode: the inferred-only, asserted-only and all-triples switches are all passed to
        // keyAsTriple.
        if (ms_bDebug) {
            ms_log.debug("constructor: started with asID ", asId);
        }
        m_initialBucket = bucket;
        m_noSqlPool = noSqlPool;
        m_bAsId = asId;
        m_bAllTriples = allb;
        // Set explicitly so this constructor always produces triples.
        m_bAsQuads = false;
        setInfOnly(infOnlyb);
        setAssertedOnly(assertedb);
        m_attachment = ruleBaseMatch;
        m_noSqlPool = noSqlPool;
        ms_log.debug("constructor: done");

    }

    /**
     * Constructor as quad
     *
     * @param noSqlPool NoSql connection pool
     * @param bucket    list of triples from OracleNoSql
     * @param asId      true if ids match rdf strings, false otherwise
     */
    BulkQuadRetrievalExecuterNoSql(OracleNoSqlPool noSqlPool, List<KeyValueVersion> bucket,
                                   boolean asId, Attachment ruleBaseMatch, boolean bAsQuads, boolean bNamedGraphOnly) {
        // Quad mode: the inferred-only and asserted-only switches stay false unless the setters
        // are called before run. m_bAllTriples is not passed to keyAsQuad.
        if (ms_bDebug) {
            ms_log.debug("constructor: started with asID ", asId);
        }
        m_initialBucket = bucket;
        m_noSqlPool = noSqlPool;
        m_bAsId = asId;
        m_bAsQuads = bAsQuads;
        m_bNamedGraphOnly = bNamedGraphOnly;
        m_attachment = ruleBaseMatch;
        m_noSqlPool = noSqlPool;

        if (ms_bDebug) {
            ms_log.debug("constructor: done");
        }

    }

    /**
     * Get bucket containing result data
     *
     * @return list of triples
     */
    List getBucket() {
        /* return bucket */
        return m_resultBucket;
    }

    /**
     * Runnable interface to allow multi-threading
     */
    public void run() {
        /* get a connection */
        OracleNoSqlConnection conn = null;
        // A null pool or a null connection throws before any key is read. Any connection obtained
        // is closed in the finally block.
        try {
            if (m_noSqlPool == null) {
                throw new NullPoolException("Oracle NoSQL Pool cannot be null");
            } else {

                if (ms_bDebug) {
                    ms_log.debug("run: get a connection resource from pool");
                }
                /* Get a resource from pool */
                conn = m_noSqlPool.getResource();
            }

            /* verify connection */
            if (conn == null) {
                throw new NullConnectionException("Oracle NoSQL Connection cannot be null");
            }

            /* Set output bucket */
            m_resultBucket = new ArrayList();
            // m_resultBucket is created before the null-bucket check, so a null input gives an
            // empty list, not null.
            m_lRecordsProcessed = 0;
            /* check bucket */
            if (m_initialBucket != null) {

                if (ms_bDebug) {
                    ms_log.debug("run: started, bucket size is ", m_initialBucket.size());
                }

                int i = 0;
                /* loop through bucket elements */
                for (i = 0; i < m_initialBucket.size(); i++) {
                    if (ms_bDebug) {
                        ms_log.debug("run: processing key ", i);
                    }

                    // Only the key is used; the value and version in each KeyValueVersion are
                    // ignored. The cast below assumes every key is an oracle.kv.Key.
                    Object k = m_initialBucket.get(i).getKey();
                    m_lRecordsProcessed++;
                    /* Convert a key as triple */
                    if (m_bAsQuads != true) {
                        // Keys are converted one at a time on the same connection. Results keep
                        // input order, less any null results, which are dropped.
                        Triple t = OracleUtilsNoSql.keyAsTriple((Key) k, conn, m_attachment,
                                m_bAsId, m_bAssertedOnly, m_bInfOnly, m_bAllTriples);

                        /* If not null add to bucket to return */
                        if (t != null) {
                            if (ms_bDebug) {
                                ms_log.debug("run: retrieve bucket as triples");
                            }
                            m_resultBucket.add(t);
                        }
                    } else {
                        // Quad mode passes the named-graph-only switch where triple mode passes
                        // the all-triples switch.
                        Quad q = OracleUtilsNoSql.keyAsQuad((Key) k, conn, m_attachment,
                                m_bAsId, m_bAssertedOnly, m_bInfOnly, m_bNamedGraphOnly);

                        /* If not null add to bucket to return */
                        if (q != null) {
                            if (ms_bDebug) {
                                ms_log.debug("run: retrieve bucket as quads");
                            }
                            m_resultBucket.add(q);
                        }
                    }
                }
                if (ms_bDebug) {
                    ms_log.debug("run: records processed: ", m_lRecordsProcessed);
                }
            } else {
                if (ms_bDebug) {
                    ms_log.debug("run: bucket is empty");
                }
            }
            if (ms_bDebug) {
                ms_log.debug("run: done");
            }
        } finally {/* Release resource to pool */
            if (conn != null) {
                if (ms_bDebug) {
                    ms_log.debug("run: release connection");
                }
                conn.close();
            }
        }
    }


    /**
     * Set asserted only switch
     *
     * @param bAssertedOnly true to print asserted only, false otherwise
     */
    void setAssertedOnly(boolean bAssertedOnly) {
        // Affects only a run started after this call.
        if (ms_bDebug) {
            ms_log.debug("setAssertedOnly: executed with boolean ", bAssertedOnly);
        }
        m_bAssertedOnly = bAssertedOnly;
    }

    /**
     * Set inferred only switch
     *
     * @param bInfOnly true to print inferred only, false otherwise
     */
    void setInfOnly(boolean bInfOnly) {
        if (ms_bDebug) {
            ms_log.debug("setInfOnly: executed with boolean ", bInfOnly);
        }
        m_bInfOnly = bInfOnly;
    }
}
