package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Quad;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.kv.KeyValueVersion;

/**
 * <p/>
 * This class implements an iterator of quads returned from the NoSQL Database.
 */
class QuadIteratorNoSql extends OracleIteratorNoSql {

    /**
     * Iterator over quads decoded from NoSQL key/value pairs in batches. Keys are read from the
     * source iterator, decoded on worker threads and buffered in m_prefetch. m_lastItem holds the
     * quad that hasNext() has staged and next() hands out, and m_bUsed records whether it has been
     * handed out.
     */
    static SimpleLog ms_log = SimpleLog.getLog(QuadIteratorNoSql.class);

    /**
     * Read once when the class loads, so a later change to the log level does not switch these
     * debug calls on or off.
     */
    static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * FLAG TO INDICATE WHETHER THE VALUES SHOULD BE RETURNED AS IDS OR NOT
     */
    private boolean m_bAsId = false;

    /**
     * DATABASE CONNECTION TO THE NOSQL DATABASE
     */
    private OracleNoSqlConnection m_noSqlConn = null;

    /**
     * LAST QUAD RETRIEVED FROM THE LIST
     */
    protected Quad m_lastItem = null;

    /**
     * FLAG TO INDICATE WHETHER THE ITERATOR IS CLOSED OR NOT
     */
    private boolean m_bClosed = false;

    /**
     * COUNTER OF RETRIEVED QUADS SO FAR
     */
    private int m_lCount = 0;

    /**
     * ATTACHMENT
     */
    private Attachment m_attachment;

    /**
     * DEGREE OF PARALLELISM
     */
    private int m_iDOP = 8;

    /**
     * LIST OF VALUES FETCHED FROM NOSQL
     */
    private List<Quad> m_prefetch = new ArrayList<Quad>();

    /**
     * NUMBER OF KVPAIRS RETRIEVED AT ONE TIME
     */
    private int m_bulkSize = 10000;

    /**
     * DATASETGRAPH CONTAINER
     */
    protected DatasetGraphNoSql m_container;

    /**
     * NOSQL POOL OBJECT
     */
    private OracleNoSqlPool m_noSqlPool;

    /**
     * FLAG INDICATING WHETHER THIS ITERATOR IS OVER A NAMED GRAPH OR NOT
     */
    private boolean m_bNamedGraphOnly = false;

    /**
     * CONSTRUCTOR
     *
     * @param iterator
     * @param connection
     */
    public QuadIteratorNoSql(Iterator<KeyValueVersion> iterator,
                             OracleNoSqlConnection connection) {

        // No container is set on this path. So close() does not flush, remove() throws, DOP stays
        // at 8 and the pool is resolved on the first fetch.
        super(iterator, connection);
        this.m_noSqlConn = connection;
        if (ms_bDebug) {
            ms_log.debug("constructor(default): done");
        }
    }

    /**
     * CONSTRUCTOR (WITH RETRIEVE AS ID OPTION)
     *
     * @param iterator
     * @param connection
     * @param asId
     */
    public QuadIteratorNoSql(Iterator<KeyValueVersion> iterator,
                             OracleNoSqlConnection connection,
                             boolean asId) {

        this(iterator, connection);
        this.m_bAsId = asId;
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("constructor(asId): done with flag ", asId);
        }
    }

    /**
     * CONSTRUCTOR (DATASETGRAPH VERSION)
     *
     * @param it
     * @param conn
     * @param bAsId
     * @param dsGraph
     * @param bNamedGraphOnly
     */
    QuadIteratorNoSql(Iterator<KeyValueVersion> it, OracleNoSqlConnection conn,
                      boolean bAsId, DatasetGraphNoSql dsGraph,
                      boolean bNamedGraphOnly) {
        // Settings are copied from the container only when it is non-null. Otherwise the field
        // defaults stay and the pool is found or created on the first fetch.
        this(it, conn, bAsId);
        this.m_container = dsGraph;
        if (m_container != null) {
            this.m_attachment = this.m_container.getAttachment();
            this.m_iDOP = this.m_container.getDOP();
            m_noSqlPool = this.m_container.getOracleNoSqlPool();
        }
        m_bNamedGraphOnly = bNamedGraphOnly;

        if (ms_bDebug) {
            ms_log.debug("constructor(datasetgraph): done");
        }
    }

    /**
     * Idempotent: a second call returns at once. After close, hasNext() returns false and next()
     * returns null.
     */
    public void close() {
        if (m_bClosed) {
            if (ms_bDebug) {
                ms_log.debug("close: quad iterator already closed, do nothing");
            }
            return;
        }
        if (m_resultIterator != null) {
            if (ms_bDebug) {
                ms_log.debug("close: close K/V iterator");
            }
            // Only the reference is dropped; nothing is called on the key/value iterator here.
            m_resultIterator = null;
        }
        if (m_container != null) {
            if (ms_bDebug) {
                ms_log.debug("close: flush datasetGraph before closing iterator");
            }
            // The flush runs before m_bClosed is set, and a repeated close returns early, so it
            // runs at most once.
            m_container.flushDataset();
        }
        if (m_prefetch != null) {
            if (ms_bDebug) {
                ms_log.debug("closeIterator: closing prefetch list");
            }
            m_prefetch = null;
        }
        m_bClosed = true;
        if (ms_bDebug) {
            ms_log.debug("close: done, quads retrieved ", m_lCount);
        }
    }

    @Override
    protected boolean computeNextItem() {
        return fetchQuads();
    }

    /**
     * Reads up to m_bulkSize keys, decodes them on worker threads, concatenates the results in
     * thread order and stages the first quad. Returns false when no keys remain, and also when the
     * keys read yield no quads.
     */
    private boolean fetchQuads() {

        if (ms_bDebug) {
            ms_log.debug("fetchQuads: started ", m_iDOP);
        }

        int iCount = 0;
        List<KeyValueVersion> prefetchKeysList =
                new ArrayList<KeyValueVersion>();

        // Retrieve up to 10K triples at a time from the NoSQL iterator, if more
        // then break

        while (iCount < m_bulkSize && m_resultIterator.hasNext()) {

            prefetchKeysList.add(m_resultIterator.next());
            iCount++;
            if (ms_bDebug) {
                ms_log.debug("fetchQuads: add to prefetch key ", iCount);
            }
        }

        // If more than 0 keys were retrieved create bulk binding threads to
        // generate a list of binding objects

        if (prefetchKeysList != null && prefetchKeysList.size() > 0) {

            if (ms_bDebug) {
                ms_log.debug("fetchQuads: create array of bulk binding " +
                        "threads");
            }
            // Create arrays of bulk binding retrieval threads
            List<OracleThreadNoSql> oracleBulkQuadRetrievalThreads =
                    new ArrayList<OracleThreadNoSql>();

            // If NoSQL Pool is null, then check if the container is not null
            // and if so, grab the value
            if (m_noSqlPool == null) {
                // Pool lookup order is the field already set, then the container's pool, then a
                // new pool sized by the degree of parallelism. Once set, the pool is reused for
                // every later batch.
                if (m_container != null && m_container.getOracleNoSqlPool() != null) {
                    m_noSqlPool = m_container.getOracleNoSqlPool();
                }
                // otherwise create a new pool
                else {
                    m_noSqlPool = OracleNoSqlPool.createInstance(
                            m_noSqlConn.getStoreName(),
                            m_noSqlConn.getHostName(),
                            m_noSqlConn.getHostPort(),
                            m_iDOP,
                            true,
                            true);
                }
            }

            // If the size of the list is smaller than the degree of parallelism
            // then use a single connection.

            if (prefetchKeysList.size() < m_iDOP) {

                // With fewer keys than DOP, integer division gives an empty bucket to every thread
                // but the last. For example, 5 keys with DOP 8 gives bucket size 0, so one thread
                // takes the whole list instead.
                if (ms_bDebug) {
                    ms_log.debug("fetchQuads: size is smaller than DOP, use a " +
                            "single thread");
                }
                BulkQuadRetrievalExecuterNoSql bulkBindingRetrieval =
                        new BulkQuadRetrievalExecuterNoSql(
                                m_noSqlPool,
                                prefetchKeysList,
                                m_bAsId,
                                m_attachment,
                                true,
                                m_bNamedGraphOnly);

                if (ms_bDebug) {
                    ms_log.debug("fetchBindings: thread started");
                }
                OracleThreadNoSql oracleBulkBindingRetrievalThread =
                        new OracleThreadNoSql(bulkBindingRetrieval);
                oracleBulkBindingRetrievalThread.setName
                        ("fetch_quad_iterator_thread_0");

                oracleBulkBindingRetrievalThread.start();
                oracleBulkQuadRetrievalThreads.add(oracleBulkBindingRetrievalThread);
            } else {

                // Create an array of bulk binding retrieval threads. The bucket
                // size is the ratio of the size of the list and the degree of
                // parallelism. Each thread is assigned an iteration of this
                // size

                int iBucketSize = prefetchKeysList.size() / m_iDOP;

                if (ms_bDebug) {
                    ms_log.debug("fetchQuads: bucket size is ", iBucketSize);
                    ms_log.debug("fetchQuads: create bulk binding retrieval threads");
                }
                // Thread i takes keys [i*bucket, (i+1)*bucket). Example: 10 keys with DOP 3 gives
                // bucket 3 and ranges [0,3), [3,6), [6,10). 10000 keys with DOP 8 gives 1250 each.
                for (int iThread = 0; iThread < m_iDOP; iThread++) {

                    int iBucketFrom = iBucketSize * iThread;
                    int iBucketTo = iBucketSize * (iThread + 1);

                    // if this is the last thread, then the last element of the
                    // bucket is the last element of the list
                    if (iThread == (m_iDOP - 1)) {
                        // The last thread also takes the remainder of the division, at most DOP -
                        // 1 extra keys, so no key is skipped.
                        iBucketTo = prefetchKeysList.size();
                    }

                    if (ms_bDebug) {
                        ms_log.debug("fetchQuads: creating thread ", iThread);
                        ms_log.debug("fetchQuads: storing from " + iBucketFrom,
                                " to " + iBucketTo);
                    }

                    // subList returns views backed by prefetchKeysList. The list is not changed
                    // afterwards in this method, so the views stay valid while the threads read
                    // them.
                    BulkQuadRetrievalExecuterNoSql bulkBindingRetrieval =
                            new BulkQuadRetrievalExecuterNoSql(
                                    m_noSqlPool,
                                    prefetchKeysList.subList(iBucketFrom,
                                            iBucketTo),
                                    m_bAsId,
                                    m_attachment,
                                    true,
                                    m_bNamedGraphOnly);

                    if (ms_bDebug) {
                        ms_log.debug("fetchBindings: thread started");
                    }
                    OracleThreadNoSql oracleBulkBindingRetrievalThread =
                            new OracleThreadNoSql(bulkBindingRetrieval);
                    oracleBulkBindingRetrievalThread.setName
                            ("fetch_quad_iterator_thread_" + iThread);
                    oracleBulkBindingRetrievalThread.start();
                    oracleBulkQuadRetrievalThreads.add(oracleBulkBindingRetrievalThread);
                }
            }

            // Wait until the threads complete before going ahead

            long lMillis = 0;
            if (OracleUtilsNoSql.inTrace()) {
                lMillis = System.currentTimeMillis();
            }
            // The loop exits only once no started thread reports isAlive(), so results are read
            // only after every worker has finished.
            int iIter = 0;
            while (true) {
                int iTotalThreadsRunning = 0;
                for (OracleThreadNoSql oracleThread : oracleBulkQuadRetrievalThreads) {
                    if (oracleThread.isAlive()) {
                        iTotalThreadsRunning++;
                    }
                }
                // Logs only when the elapsed milliseconds are an exact multiple of 1000, so the
                // message is sampled, not guaranteed once per second.
                if (OracleUtilsNoSql.inTrace() && ms_bDebug
                        && (System.currentTimeMillis() - lMillis) % 1000 == 0) {
                    ms_log.debug("fetchQuads: fetch threads still running");
                }
                if (iTotalThreadsRunning<=0) {
                    break;
                }
            }

            // After all threads are complete get the list of KVPairs of each
            // bulk thread and form a big list of bindings

            if (ms_bDebug) {
                ms_log.debug("fetchQuads: set prefetch list from results");
            }
            // Threads are read in creation order, so quads follow the order of their key buckets.
            m_prefetch = new ArrayList<Quad>();
            for (int i = 0; i < oracleBulkQuadRetrievalThreads.size(); i++) {

                if (ms_bDebug) {
                    ms_log.debug("fetchQuads: adding quad to prefetch list");
                }

                // Every thread in the list was built around a BulkQuadRetrievalExecuterNoSql
                // above, so this cast holds.
                List<Quad> quads =
                        ((BulkQuadRetrievalExecuterNoSql)oracleBulkQuadRetrievalThreads
                                .get(i).getTarget()).getBucket();

                if (quads != null && quads.size() > 0) {
                    m_prefetch.addAll(quads);
                }
            }

            if (ms_bDebug) {
                ms_log.debug("fetchQuads: done");
            }
            // Return the fist element of the list of result bindings

            if (m_prefetch != null && m_prefetch.size() > 0) {
                // The first quad is staged as unused, so hasNext() keeps returning true until
                // next() hands it out.
                m_lastItem = m_prefetch.remove(0);
                m_bUsed = false;
                return true;
            }
            return false;

        } else {
            if (ms_bDebug) {
                ms_log.debug("fetchQuads: no more keys found, return false");
            }
            return false;
        }
    }

    /**
     * Checks in order: a staged quad not yet handed out, then the prefetch buffer, then a refill
     * from the source. Calling it repeatedly without next() does not skip quads. It closes the
     * iterator only when the source iterator is null.
     */
    public boolean hasNext() {

        if (m_bClosed) {
            if (ms_bDebug) {
                ms_log.debug("hasNext: iterator already closed");
            }
            return false;
        }

        if (m_lastItem != null && !m_bUsed) {
            if (ms_bDebug) {
                ms_log.debug("hasNext: last triple is not null and not used, ",
                        "return true");
            }
            return true;
        }

        if (m_prefetch != null && m_prefetch.size() > 0) {
            if (ms_bDebug) {
                ms_log.debug("hasNext: there are prefetched elements,",
                        " return true");
            }
            // prefetch has elements, retrieve 1 element from the list, return true
            m_lastItem = m_prefetch.remove(0);
            m_bUsed = false;
            return true;
        } else if (m_resultIterator != null) {
            if (ms_bDebug) {
                ms_log.debug("hasNext: there are no prefetched elements, ",
                        "generate more");
            }
            // Prefetch is empty, refill it, skipping batches that yield no quads
            while (m_resultIterator != null && m_resultIterator.hasNext()) {
                if (computeNextItem()) {
                    return true;
                }
            }
            return false;
        }

        if (ms_bDebug) {
            ms_log.debug("hasNext: no more bindings, close iterator");
        }

        close();
        return false;
    }

    /**
     * Returns null rather than throwing when closed or exhausted. nextSubject, nextObject and the
     * collection helpers depend on that.
     */
    public Quad next() {
        try {
            // If iterator is closed, then return null
            if (m_bClosed) {
                if (ms_bDebug) {
                    ms_log.debug("next: done, quad iterator already closed");
                }
                return null;
            }
            // Check to see if there are more bindings in the iterator, if not return
            // null
            if (!hasNext()) {
                return null;
            }

            // Increase the count of bindings returned
            m_lCount++;

            // Flag that this binding has been used
            m_bUsed = true;

            // Check if the timeout parameter was set and if yes whether it was
            // exceeded or not
            verifyTimeout();

            // Return last retrieved binding
            if (ms_bDebug) {
                ms_log.debug("next: done, return next quad");
            }
            // m_bUsed was set before verifyTimeout(), so if that throws, the staged quad already
            // counts as consumed and is not returned again.
            return m_lastItem;

        } catch (JenaException graphEx) {

            if (ms_bDebug) {
                ms_log.debug("hasNextBinding: timeout reached");
            }

            // Any JenaException from hasNext() or verifyTimeout() reaches this block and is
            // rethrown unchanged; only the log message speaks of a timeout.
            throw graphEx;
        }
    }

    /**
     * Consumes a whole quad to return its subject, and returns null when no quad is left.
     * nextObject works the same way.
     */
    public Node nextSubject() {
        if (ms_bDebug) {
            ms_log.debug("nextSubject: started, get next quad");
        }
        Quad quadNext = next();
        if (quadNext != null) {
            if (ms_bDebug) {
                ms_log.debug("nextSubject: subject is ", quadNext.getSubject());
            }
            return quadNext.getSubject();
        }
        if (ms_bDebug) {
            ms_log.debug("nextSubject: no quad found");
        }
        return null;
    }

    public Node nextObject() {
        if (ms_bDebug) {
            ms_log.debug("nextObject: started, get next quad");
        }
        Quad quadNext = next();
        if (quadNext != null) {
            if (ms_bDebug) {
                ms_log.debug("nextObject: object is ", quadNext.getObject());
            }
            return quadNext.getObject();
        }
        if (ms_bDebug) {
            ms_log.debug("nextObject: no quad found");
        }
        return null;
    }

    /**
     * Deletes m_lastItem through the container. After hasNext() without next(), that is the staged
     * quad not yet returned. m_lastItem is not cleared, so a second call deletes the same quad
     * again. Throws JenaException when no container was given.
     */
    public void remove() {
        if (m_lastItem != null) {
            if (ms_bDebug) {
                ms_log.debug("remove: last quad retrieved is ", m_lastItem);
            }
            if (m_container == null) {
                throw new JenaException("Datasetgraph object cannot be null");
            } else {
                m_container.delete(m_lastItem);
            }
        } else if (ms_bDebug) {
            ms_log.debug("remove: no more elements left to remove");
        }
    }

    /**
     * Drains from the current position. Quads already returned by next() are left out, and a
     * staged one not yet returned is included.
     */
    public List<Quad> toList() {
        if (ms_bDebug) {
            ms_log.debug("toList: started");
        }
        List<Quad> list = new ArrayList<Quad>();
        while (hasNext()) {
            if (ms_bDebug) {
                ms_log.debug("toList: add quad to list");
            }
            list.add(next());
        }
        if (ms_bDebug) {
            ms_log.debug("toList: done");
        }
        return list;
    }

    /**
     * Duplicate quads, as judged by Quad.equals, collapse into one entry.
     */
    public Set<Quad> toSet() {
        if (ms_bDebug) {
            ms_log.debug("toSet: started");
        }
        Set<Quad> set = new HashSet<Quad>();
        while (hasNext()) {
            if (ms_bDebug) {
                ms_log.debug("toSet: add quad to set");
            }
            set.add(next());
        }
        if (ms_bDebug) {
            ms_log.debug("toSet: done");
        }
        return set;
    }
}
