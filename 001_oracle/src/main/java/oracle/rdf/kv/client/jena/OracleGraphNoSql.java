package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.BulkUpdateHandler;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphAdd;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.TripleMatch;
import com.hp.hpl.jena.graph.impl.GraphBase;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.AddDeniedException;
import com.hp.hpl.jena.shared.DeleteDeniedException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.main.QC;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.kv.Consistency;
import oracle.kv.Durability;
import oracle.kv.Key;
import oracle.kv.StoreIteratorConfig;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;

/**
 * This class is a Graph implementation for interacting with Oracle NoSQL database. It uses DatasetGraphNoSQL in order to
 * perform RDF data persistence into Oracle NoSQL database.  <p/>
 * An instance of OracleGraphNoSql can be created:  <p/>
 * <ul>
 * <li> using an OracleNoSqlConnection instance: in this case the static constructor of {@code DatasetGraphNoSQL} is used
 * to initialize the dataset </li>
 * <li> using an OracleNoSqlConnection instance and an Attachment. </li>
 * </ul>
 *
 */
public class OracleGraphNoSql extends GraphBase
    implements Graph, GraphAdd {

    /**
     * NoSQL Connection to be used to access Oracle NoSQL database
     */
    protected OracleNoSqlConnection m_noSqlConn;

    /**
     * Number of records that are loaded in the current session - this is used to track a statistics
     */
    long m_lTriplesLoaded = 0;

    /**
     * Number of Sampled records that are loaded in the current session - this is used to track a statistics. Sampled
     * records profides feedback to RDF query optimizer to generate the best query execution plan.
     */
    long m_lSampTriplesLoaded = 0;

    /**
     * Number of records that are written in current session.
     */
    long m_lRecordsLoaded = 0;

    /**
     * Number of sampled records that are loaded into Oracle NoSQL database in current session.
     */
    long m_lSampRecLoaded = 0;

    /**
     * Number of sampled records deleted from Oracle NoSQL database in current session.
     */
    long m_lDelRecordSamp = 0;

    /**
     * Lastly loaded Jena resource id
     */
    static long ms_lRdfResLoaded = 0;

    /**
     * Built on the first getBulkUpdateHandler call and reused after that.
     */
    private BulkUpdateHandlerNoSql bulkUpdateHandler;

    /**
     * Hook for Jena Model
     */
    protected Model m_model;


    /**
     * SimpleLog is used to track statistics and details if debug is turned on.
     */
    static SimpleLog ms_log = SimpleLog.getLog(OracleGraphNoSql.class);

    /**
     * flag that is set to true if logging level for class is DEBUG.
     */
    static boolean ms_bDebug = ms_log.isDebugEnabled();

    /**
     * flag that is set to true if trace property specified.
     */
    static boolean ms_bInTrace = OracleUtilsNoSql.inTrace();

    /**
     * Attachment object that is responsible for initializing and cleaning up the graph instances
     * Attachment class details:
     * @see oracle.rdf.kv.client.jena.Attachment
     */
    protected Attachment m_attachment;
    /**
     * True only after setDatasetGraphNoSql; close then leaves the dataset open.
     */
    private boolean m_bBelongsToDataset = false;
    private static boolean ms_bInitialized;
    private DatasetGraphNoSql m_datasetGraph;
    /**
     * Also the batch size a dataset is created with, since creation reads getBatchSize.
     */
    private int m_iBatchSize = 10000; // iterator's default batch size
    /**
     * Stays 0 until setPoolSize is called; the constructors pass only values from 1 to MAX_DOP-1.
     */
    private int m_iPoolSize = 0;
    private boolean m_bClosed = false;
    protected int m_iRuleBaseId = 0;
    private OraclePrefixMappingNoSql m_prefixMapping = null;
    /**
     * Running total across removeSampling calls, never reset in this class.
     */
    private int m_lSampTriplesDeleted;

    static {
        // all static initialization is done in init()
        init();
    }

    /**
     * Constructor that creates a graph instance attached to an existing dataset. This is useful when creating the graph
     * using an attachment object.
     *
     * @param noSqlConn a fully qualified NoSQL connection that will be used to connect to Oracle NoSQL database.
     *
     * @param attachment an attachment that contains information about the current dataset connection..
     */
    public OracleGraphNoSql(OracleNoSqlConnection noSqlConn, Attachment attachment) {
        // Unlike the other constructors, this one sets no durability, consistency or DOP, creates
        // no prefix mapping, and does not go through setOracleNoSqlConnection, so a null
        // connection raises nothing here. The dataset is created on first use.
        this.m_noSqlConn = noSqlConn;
        this.m_attachment = attachment;
        // ms_bDebug and ms_bInTrace are read once when the class loads. Changing the log level
        // later does not turn these debug lines on or off.
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("constructor: done");
        }
    }

    /**
     * Constructor that creates graph and clears it if required.
     *
     * @param noSqlConn a fully qualified NoSQL connection that will be used to connect to Oracle NoSQL database.
     *
     * @param clear If true, the contents of the graph will be deleted. Otherwise, nothing will be done.
     *
     * @throws NullConnectionException if the specified connection is null
     */
    public OracleGraphNoSql(OracleNoSqlConnection noSqlConn, boolean clear) {
        // Clearing runs after the full connection-only setup, so the dataset and prefix mapping it
        // uses already exist.
        this(noSqlConn);
        if (clear) {
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("constructor: erase graph option is turned on");
            }
            clearRepository();
        }
    }

    /**
     * An out-of-range batch size is ignored and 10000 stays.
     */
    public OracleGraphNoSql(OracleNoSqlConnection noSqlConn, int iBatchSize) {
        this(noSqlConn);
        this.setBatchSize(iBatchSize);
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("constructor graph: executed with batch size of ", iBatchSize);
        }

    }

    /**
     * this(noSqlConn, iBatchSize) has already created the dataset with pool size 0. A pool size
     * from 1 to MAX_DOP-1 is pushed to it afterwards; any other value leaves it at 0.
     */
    public OracleGraphNoSql(OracleNoSqlConnection noSqlConn, int iBatchSize, int iPoolSize) {
        this(noSqlConn, iBatchSize);
        if (iPoolSize > 0 && iPoolSize < DatasetGraphNoSql.MAX_DOP)
            this.setPoolSize(iPoolSize);
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("constructor graph: executed with batch size of " + iBatchSize, " and pool size of " + iPoolSize);
        }
    }

    /**
     * Order matters here. The connection is set first because setDurability is the first call to
     * reach getDatasetGraphNoSql, and that creates the dataset from this graph with the batch size
     * and pool size held at that moment, 10000 and 0. The later setBatchSize(10000) only updates
     * this graph's field. A null connection throws NullConnectionException before any dataset
     * exists.
     */
    public OracleGraphNoSql(OracleNoSqlConnection noSqlConn) {
        this.setOracleNoSqlConnection(noSqlConn);
        this.setDurability(Durability.COMMIT_NO_SYNC);
        this.setConsistency(Consistency.NONE_REQUIRED);
        this.setBatchSize(10000);
        this.setDOP(8);
        m_prefixMapping = new OraclePrefixMappingNoSql(getOracleNoSqlConnection(), getGraphNode());
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("constructor: done");
        }
    }

    /**
     * The static block that calls this sits after ms_log, ms_bDebug and ms_bInTrace, so they are
     * already set when it runs; moved above them, init would see both flags still false. The flag
     * is set before registering, so a second call returns at once even if the first registration
     * threw.
     */
    private static synchronized void init() {
        if (ms_bInitialized)
            return;

        ms_bInitialized = true;

        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("init: executed");
        }

        // The factory goes into ARQ's global context, so it is the default for executions using
        // that context, not only for queries over this graph.
        QC.setFactory(ARQ.getContext(), OpExecutorNoSql.oracleOpExecFactoryNoSql);
        QueryEngineNoSql.register();
    }

    /**
     * Analyzes the this graph in order to produce adequate corresponding entry for this graph into sampling table in
     * order to initially populate the sampling table. It uses sampling rate of the current dataset graph it is attached
     * to.
     *
     * @return total sampled triples count derived from analysis
     */
    public long analyze() {
        // Uses a batch size of 1000 instead of the dataset's. Analyze stores it on this graph, so
        // later finds also use 1000 until setBatchSize is called again.
        return analyze(this.getSamplingRate(), 1000, this.getDatasetGraphNoSql().getDOP());
    }

    /**
     * Analyzes the this graph in order to produce adequate corresponding entry for this graph into sampling table in order
     * to initially populate the sampling table. This analyzer samples the data based on provided sampling percentage.
     *
     * @param dSampPercentage sampling rate. This value should be in 0-1 range.
     *
     * @return total sampled triples count derived from analysis
     */
    public long analyze(double dSampPercentage) {
        if (ms_bDebug && ms_bInTrace)
            ms_log.debug("analyze: started with sampling percentage ", dSampPercentage);

        // The dataset's batch size and DOP are written back through setBatchSize and setDOP inside
        // analyze.
        return this.analyze(dSampPercentage, this.getDatasetGraphNoSql().getBatchSize(), this.getDatasetGraphNoSql().getDOP());
    }

    /**
     * Analyzes the this graph in order to produce adequate corresponding entry for this graph into sampling table in order
     * to initially populate the sampling table. This analyzer samples the data based on provided sampling percentage.
     *
     * @param dSampPercentage sampling rate. This value should be in 0-1 range.
     *
     * @param iBatchSize batch size for insert operations
     *
     * @param iDOP degree of parallelism for bulk operations
     *
     * @return total sampled triples count derived from analysis
     *
     * @throws OracleNoSqlException in case specified sampling rate is not in valid range
     */
    public long analyze(double dSampPercentage, int iBatchSize, int iDOP) {
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("analyze: started with graph ", this.getGraphName());
        }
        // Both bounds are accepted. A rate of 0 skips the scan but still flushes, and 1 samples
        // every triple.
        if ((dSampPercentage > 1) || (dSampPercentage < 0)) {
            throw new OracleNoSqlException("Sampling rate cannot be greater than 1");
        }

        // Pending adds are flushed before the scan so triples added in this session are sampled
        // too.
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("analyze: add/delete bulks are not empty, flush them");
            }

            // flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }

        long startTime = 0;
        if (ms_bInTrace) {
            // initialize start time of analyze
            startTime = System.currentTimeMillis();
        }

        // These settings stay on the graph and dataset after analyze returns; they are not
        // restored.
        this.setBatchSize(iBatchSize);
        this.setDOP(iDOP);

        long lCount = 0;
        // Reset on each call, so the returned count covers this run only, not earlier analyze or
        // load calls.
        this.m_lSampTriplesLoaded = 0;

        if (ms_bDebug && ms_bInTrace)
            ms_log.debug("analyze: graph sample percentage is ", dSampPercentage);

        if (dSampPercentage > 0) {
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("analyze: execute find operation");
            }
            /*
             * lUpperBound triples out of every 1000 retrieved triples are added to the sampling
             */
            long lUpperBound = Math.round(dSampPercentage * 1000);

            /*
             * Retrieve all triples and sample them based on dSampPercentage specified.
             */
            ExtendedIterator<Triple> actualDataIterator = this.find(Node.ANY, Node.ANY, Node.ANY);

            while (actualDataIterator.hasNext()) {
                Triple triple = actualDataIterator.next();

                if (triple != null) {
                    // put a sentinel
                    if (lCount % 5000 == 0) {
                        ms_log.debug("store: quads loaded ", lCount);
                    } // end if

                    /*
                     * Delete operation is performed to remove the triple from the sampling in case it is already
                     * loaded.
                     */
                    this.getDatasetGraphNoSql().deleteSampling(this.getGraphNode(), triple.getSubject(), triple.getPredicate(), triple.getObject(), this.m_iRuleBaseId,
                        this.getDurability());

                    // Triples are sampled by position in blocks of 1000. With a rate of 0.05,
                    // lUpperBound is 50, so triples 0 to 49, 1000 to 1049 and so on are sampled. A
                    // rate of 0.0004 rounds to 0 and samples nothing. Every scanned triple has its
                    // sampling entry deleted just above, sampled or not, so a rerun at a lower
                    // rate drops entries left by an earlier run.
                    if (lCount % 1000 < lUpperBound) {
                        if (ms_bDebug && ms_bInTrace)
                            ms_log.debug("analyze: adding triple as sampling ", triple);

                        this.m_lSampTriplesLoaded++;

                        this.getDatasetGraphNoSql().addSampling(this.getGraphNode(), triple.getSubject(), triple.getPredicate(), triple.getObject(), this.m_iRuleBaseId,
                            this.getDurability());

                        if (this.m_lSampTriplesLoaded % 5000 == 0) {
                            ms_log.info("analyze: samp quads loaded ", this.m_lSampTriplesLoaded);
                        } // end if
                    } // end if

                    // Only non-null triples advance lCount, so a null does not shift the sampling
                    // window.
                    lCount++;
                } // end if - triple != null
            } // end while
        } // end if - dSampPercentage > 0

        // Pushes the remaining sampling deletes and adds. Runs even when the rate is 0.
        this.getDatasetGraphNoSql().flushDataset();

        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("analyze:done in " + (System.currentTimeMillis() - startTime) + " ms, " + " " + this.m_lSampRecLoaded
                + " sampling records generated");

        // Counts triples chosen for sampling, not records written.
        return this.m_lSampTriplesLoaded;
    }

    /**
     * Removes all content from an existing graph
     */
    public void clearRepository() {
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("clearRepository: started with graph ", this.getGraphName());
        }
        // Triples go first, then sampling entries, then prefixes. removeAll also deletes the
        // graph-name record for a non-default graph.
        this.removeAll(); // RDF triples
        this.removeSampling(); // sampling triples
        // getPrefixMapping may build the instance only to empty it.
        this.getPrefixMapping().removeAll(); // prefixes

        // clear prefix mappings instance - otherwise it might be an older instance
        this.m_prefixMapping = null;
    }

    /**
     * Closes the current graph essentially ensuring all resources used by the graph are released properly.
     */
    @Override
    public void close() {
        // A second close only logs a warning. m_bClosed is never reset in this class, so a closed
        // graph stays closed.
        if (this.m_bClosed) {
            ms_log.warn("close: graph already closed");
            return;
        }

        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("close: started with graph ", this.getGraphName());
        }
        // The field is tested rather than the getter, because the getter would create a dataset
        // just to close it. The dataset is closed only when this graph made it; one set through
        // setDatasetGraphNoSql stays open for its owner.
        if ((this.m_bBelongsToDataset == false) && (this.m_datasetGraph != null))
            this.getDatasetGraphNoSql().close();
        // super.close runs before the flag is set, so if it throws, a later close tries again.
        super.close();
        this.m_bClosed = true;
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("close: done");
        }
    }

    /**
     * Flushes all dataset operations related to this graph including add and delete operations performed so far without
     * committing the existing connection.
     */
    public void flush() {
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("flush: started with graph ", this.getGraphName());
        }
        // On a graph with no dataset yet, getDatasetGraphNoSql creates one before this test, so
        // there is nothing pending to flush.
        if (this.getDatasetGraphNoSql() != null) {
            this.getDatasetGraphNoSql().flushDataset();
        }
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("flush: done");
        }
    }

    /**
     * Deletes the Jena named graph related with current graph instance.
     */
    private void deleteGraphName() {
        // getGraphNode in this class returns Quad.defaultGraphIRI. The named-graph branch runs
        // only when isDefaultGraph rejects the node getGraphNode yields.
        if (!DatasetGraphNoSql.isDefaultGraph(this.getGraphNode())) {
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("deleteGraphName: graph is not default graph, delete name");
            }

            // The graph-name record is stored under the major key "G" followed by the graph node's
            // id.
            List<String> majorpath = new ArrayList<String>();
            majorpath.add("G");
            majorpath.add(RdfResourceNoSql.getIdFromNode(this.getGraphNode(), null));
            m_noSqlConn.removeRecords(Key.createKey(majorpath));
        } else {
            if (ms_bDebug && ms_bInTrace)
                ms_log.debug("deleteGraphName: graph is default graph, do nothing");
        }
    }

    /**
     * Returns current attachment of the graph. Attachment contains information about the connections and strings used to
     * retrieve data from Oracle NoSQL database
     */
    Attachment getAttachment() {
        return this.m_attachment;
    }

    /**
     * Returns batch size that is used for retrieving data from the current graph instance
     */
    public int getBatchSize() {
        return this.m_iBatchSize;
    }

    public BulkUpdateHandler getBulkUpdateHandler() {
        // Created on first request and reused for later calls.
        if (bulkUpdateHandler == null) {
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("queryHandler: not defined, create an instance");
            }

            bulkUpdateHandler = new BulkUpdateHandlerNoSql(this);
        }

        return bulkUpdateHandler;
    }


    /**
     * Consistency, durability, DOP, iterator config and sampling rate live on the dataset, not the
     * graph. Each of these getters and setters creates the dataset on first use.
     */
    public Consistency getConsistency() {
        return getDatasetGraphNoSql().getConsistency();
    }


    protected DatasetGraphNoSql getDatasetGraphNoSql() {
        if (this.m_datasetGraph == null) {
            // create one locally
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("getDatasetGraphNoSql: not defined, create new instance");
            }

            // The dataset takes the batch size and pool size current at creation. setBatchSize
            // later changes only this graph's value, while setPoolSize also pushes to the dataset.
            m_datasetGraph = DatasetGraphNoSql.createFrom(this, this.getBatchSize(),
                this.getPoolSize());
        }

        return m_datasetGraph;
    }

    /**
     * Degree of parallelism used during parallel queries
     */
    public int getDOP() {
        return this.getDatasetGraphNoSql().getDOP();
    }

    public StoreIteratorConfig getStoreIteratorConfig(){
        return this.getDatasetGraphNoSql().getStoreIteratorConfig();
    }

    public Durability getDurability() {
        return this.getDatasetGraphNoSql().getDurability();
    }

    /**
     * Returns the name of Jena graph related with current graph
     */
    public String getGraphName() {
        // Always the default graph IRI here. deleteGraphName, every find key and every add and
        // delete use getGraphNode; toString and logs use this name.
        return Quad.defaultGraphIRI.toString();
    }

    public Node getGraphNode() {
        return Quad.defaultGraphIRI;
    }

    /**
     * Returns Jena model instance related with the current graph
     */
    public OracleModelNoSql getModel() {

        // Pending bulk operations are flushed even when an existing model is returned.
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            if (ms_bDebug && ms_bInTrace)
                ms_log.debug("getModel: flush graph before creating model");

            // flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }

        // m_model is only read here. The model built below is not stored in it, so each call
        // without a hook yields a new OracleModelNoSql over this graph.
        if (this.m_model != null) {
            return (OracleModelNoSql) this.m_model;
        }

        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getOracleModelNoSql: model is not defined, create instance");
        }

        OracleModelNoSql oracleModelNoSql = new OracleModelNoSql(this);

        return oracleModelNoSql;
    }

    /**
     * Returns Oracle NoSQL connection instance that is used to retrieve data from the current graph instance in Oracle
     * NoSQL database
     */
    public OracleNoSqlConnection getOracleNoSqlConnection() {
        return this.m_noSqlConn;
    }

    protected OracleNoSqlPool getOracleNoSqlPool() {
        return this.getDatasetGraphNoSql().getOracleNoSqlPool();
    }

    /**
     * Returns prefix mapping related with the current graph instance
     */
    @Override
    public OraclePrefixMappingNoSql getPrefixMapping() {
        // The lazily built mapping is seeded with PrefixMapping.Standard, while the one made by
        // the connection-only constructor is not. After clearRepository the next call rebuilds
        // with those defaults.
        if (this.m_prefixMapping == null) {
            if (ms_bDebug && ms_bInTrace) {
                ms_log.debug("getPrefixMapping: not defined, create new instance");
            }
            this.m_prefixMapping = new OraclePrefixMappingNoSql(this.getOracleNoSqlConnection(), this
                .getGraphNode());
            this.m_prefixMapping.withDefaultMappings(PrefixMapping.Standard);
        }

        return this.m_prefixMapping;
    }

    /**
     * Returns sampling rate of current graph
     */
    public double getSamplingRate() {
        return this.getDatasetGraphNoSql().getSamplingRate();
    }


    protected int getPoolSize() {
        return this.m_iPoolSize;
    }


    /**
     * Finds all the triples that matches a given tripleMatch. Specific set of triples will be retrieved based on the
     * subject, predicate and object of triple match. Returned results will be packed into <i>ExtendedIterator</i> object
     * for usage. Note that this method uses multi threaded execution.
     *
     * @param tripleMatch triple match that will be used to find the triples
     *
     * @return object that will iterate over the result set
     */
    @Override
    protected ExtendedIterator<Triple> graphBaseFind(TripleMatch tripleMatch) {
        // Uses the multi-threaded path. The result is null, not empty, when the store gives no
        // iterator.
        ExtendedIterator<Triple> triples = performFindMultiThread(tripleMatch.getMatchSubject(), tripleMatch
            .getMatchPredicate(), tripleMatch.getMatchObject(), false);
        return triples;
    }


    /**
     * find all asserted facts and retrieve them into a triple iterator
     *
     * @return count of triples in this graph
     */
    @Override
    protected int graphBaseSize() {
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("graphBaseSize: execute find operation to get all triples");
        }

        // get all asserted triples in the graph
        ExtendedIterator<Triple> allTriplesIter = findAsserted(null, null, null, false);

        // Every asserted triple is pulled into a list just to count it, so memory grows with graph
        // size, and the count is an int.
        if (allTriplesIter != null) {
            // return the size of list that is converted from iterator
            return allTriplesIter.toList().size();
        }
        return 0;
    }

    public boolean isClosed() {
        return this.m_bClosed;
    }

    /**
     * Returns if the current graph instance is empty or not
     *
     * @return true if graph is empty, false otherwise. Note that all unflushed add or delete records are flushed in
     * order to ensure returned information is up-to-date
     */
    @Override
    public boolean isEmpty() {
        // Buffered adds and deletes are flushed first so the answer reflects them.
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            // flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }

        // Key on index F with s, p and o open and rule base -1. Finding a single record under it
        // means the graph is not empty.
        Key key = new QuadRecordNoSql(Node.ANY, Node.ANY, Node.ANY, this.getGraphNode(), -1,
            false).getQuadRecordKey("F", false);

        // do a find operation on major key - if it fails, graph is empty
        return !(m_noSqlConn.findOneElementFrom(key, this.getConsistency(), OracleUtilsNoSql
            .getMajorKeyColumns("F"), this.getStoreIteratorConfig()));
    }

    /**
     * Based on the Graph API specification, performAdd must add given triple into repository, and the asserted triple
     * iterator must return the added triples. It does not automatically produce a new model of inconsistent status,
     * which means entailment related operations must be managed manually in Graph level.
     *
     * @param triple Triple that will be added into the repository. Note that valid triples can only be persisted.
     *
     * @throws com.hp.hpl.jena.shared.AddDeniedException if specified triple is not of expected type
     */
    @Override
    public void performAdd(Triple triple) throws AddDeniedException {
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("performAdd: start with triple " + triple , "over graph "
                + this.getGraphNode());
        }

        // The triple goes to the dataset's buffers with this graph's rule base id and durability.
        // It may not reach the store until a flush, which every find causes.
        this.getDatasetGraphNoSql().add(this.getGraphNode(), triple.getSubject(), triple.getPredicate(), triple.getObject(),this.m_iRuleBaseId,this.getDurability());
        // Counts calls, so a triple added twice counts twice. load resets it before parsing.
        m_lTriplesLoaded++;

        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("performAdd: done");
        }
    }

    /**
     * Based on the Graph API specification, performDelete must remove triple from the repository, and the asserted
     * triple iterator must return the remaining triples. It does not automatically produce a new model of inconsistent
     * status, which means entailment related operations must be managed manually in Graph level.
     *
     * @param triple Triple that will be removed from the repository.
     *
     * @throws com.hp.hpl.jena.shared.DeleteDeniedException when arguments to delete operation are not expected format
     */
    @Override
    public void performDelete(Triple triple) throws DeleteDeniedException {
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("performDelete: start with triple " + triple , " over graph "
                + this.getGraphNode());
        }

        // Buffered like adds, and not counted.
        this.getDatasetGraphNoSql().delete(this.getGraphNode(), triple.getSubject(), triple.getPredicate(), triple.getObject(), this.m_iRuleBaseId,this.getDurability());

        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("performDelete: done");
        }
    }


    /**
     * Performs an internal find operation in order to find all Triple matches.
     *
     * @param tripleMatch triple match to be used for checking
     *
     * @param haveInvalidatedCache hashed flag passed on to the quad record and the triple iterator.
     *
     * @param context execution context from which the iterator will take transaction specific
     * information.
     *
     * @return A triple iterator that will iterate over all triple matches of tripleMatch.
     */
    protected ExtendedIterator<Triple> performFind(Triple tripleMatch, boolean haveInvalidatedCache, ExecutionContext context) {
        return this.performFind(tripleMatch.getSubject(), tripleMatch.getPredicate(), tripleMatch.getObject(),
            haveInvalidatedCache, context);
    }

    protected ExtendedIterator<Triple> performFind(Node s, Node p, Node o, boolean haveInvalidatedCache, ExecutionContext context) {
        // Debug output is skipped whenever haveInvalidatedCache is true, whatever the log level.
        if (ms_bInTrace && ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Nodes: ", this.print(s, "S") + " " + this.print(p, "P")
                + " " + this.print(o, "O") + " " + this.getGraphName() + " hashed " + haveInvalidatedCache);
        }
        // Pending bulk adds and deletes are flushed first so the store scan sees them. Every find
        // variant here does the same, so a find can cause writes.
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: flush batches before executing find");

            // flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }

        // Wildcards are normalized before the key is built. From here on a null node marks an open
        // position for the index choice below.
        Node graphNode = RdfResourceNoSql.removeWildcards(this.getGraphNode());
        Node subject = RdfResourceNoSql.removeWildcards(s);
        Node object = RdfResourceNoSql.removeWildcards(o);
        Node predicate = RdfResourceNoSql.removeWildcards(p);
        if (ms_bInTrace && ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Normalized nodes: ", this.print(subject, "S") + " " + this.print(predicate, "P")
                + " " + this.print(object, "O") + " " + graphNode + " hashed " + haveInvalidatedCache);
        }

        /*
         * Generate QuadRecord here using the normalized nodes
         */
        QuadRecordNoSql qr = QuadRecordNoSql.createInstance(subject, predicate, object, graphNode, -1,
            haveInvalidatedCache);

        String strIndexName = null;

        // Index choice by bound positions, where a null node after removeWildcards means open. s,
        // p and o bound gives A. s and p bound gives F with a graph node, B without. p and o bound
        // gives E with a graph node, A without. Only p bound gives F or B in the same way. s bound
        // with p open gives D if o is non-null, else C. Only o bound gives E, and nothing bound
        // gives F. The same table is repeated in performFindMultiThread, findAll, findAsserted and
        // findInferred, and all five must stay identical.
        if (predicate != null && !predicate.isVariable()) {
            if (subject != null && !subject.isVariable()) {
                if (object != null && !object.isVariable()) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (s, p, o): s, p, o are constants over graph " + graphNode + "- subj " + subject + " pred " + predicate + " obj " + object);
                    } // end if

                    strIndexName = "A";
                } // SPO*
                else {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over named graph " + graphNode + "- subj " + subject + " pred " + predicate);
                        } // end if

                        strIndexName = "F";
                    } else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over default graph - subj " + subject + " pred " + predicate);
                        } // end if

                        strIndexName = "B";
                    } // end else
                } // end else - SP*
            } // SP
            else if (object != null && !object.isVariable()) {
                if (graphNode != null) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over named graph " + graphNode + " pred " + predicate + " obj " + object);
                    } // end if

                    strIndexName = "E";
                } // ?PO*
                else {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over default graph pred " + predicate + " obj " + object);
                    } // end if

                    strIndexName = "A";
                } // end else ?PO
            } // ?Po

            else // ?P** query
            {
                if (graphNode != null) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, ?o): p is constant over named graph " + graphNode + " pred " + predicate);
                    } // end if

                    strIndexName = "F";
                } // ?P?*
                else {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, ?o): p is constant over default graph pred " + predicate);
                    } // end if

                    strIndexName = "B";
                } // end else ?P?

            } // end else - ?P
        } // end if - p is not wildcard
        else if (subject != null && !subject.isVariable()) {
            // S query -- *?O?
            if (object != null) {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, o): s, o are constants over graph " + graphNode + " subj " + subject + " obj " + object);
                } // end if

                // Once the predicate is open, the object is tested only for null, not isVariable,
                // so any non-null object node counts as bound here and in the only-object branch
                // below.
                strIndexName = "D";
            } // end if - object is not wildcard
            else {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, ?o): s is constant over graph " + graphNode + " subj " + subject);
                } // end if

                strIndexName = "C";
            } // end else - only subject provided
        } // s is not wildcard
        else if (object != null) {
            // ??O -- > only object
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, o): o is constant over graph " + graphNode + " obj " + object);
            } // end if

            strIndexName = "E";
        } // end if - o is not wildcard
        else {
            // only graph
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, ?o): graph only case " + graphNode);
            } // end if

            strIndexName = "F";
        } // end else - only graph is provided

        // find the key
        Key key = qr.getQuadRecordKey(strIndexName, false);
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("performFind: key is ", key);

        // The index name also picks the major key columns, so key and column list must come from
        // the same strIndexName.
        Iterator iterator = m_noSqlConn.find(key, this.getConsistency(), OracleUtilsNoSql
            .getMajorKeyColumns(strIndexName), this.getBatchSize(), this.getStoreIteratorConfig());
        // With no store iterator the result is null, not an empty iterator. Callers such as
        // removeAll and graphBaseSize test for null before iterating.
        if (iterator != null) {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: results retrieved, generate iterator");

            // Only this single-threaded path hands the execution context to the iterator; the
            // multi-threaded variants take none.
            return TripleIteratorNoSql.createInstance(iterator, m_noSqlConn, haveInvalidatedCache, this,
                context);
        } // end if
        else {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: no results retrieved, return null");
            return null;
        } // end else
    }

    /**
     * Same flush, normalization and index choice as performFind(Node, ...), but results come
     * through MultiThreadTripleIteratorNoSql. Returns null when the store gives no iterator.
     */
    protected ExtendedIterator<Triple> performFindMultiThread(Node s, Node p, Node o, boolean haveInvalidatedCache) {
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Nodes: ",
                this.print(s, "S") + " " + this.print(p, "P") + " " + this.print(o, "O") + " " + this.getGraphName()
                    + " hashed " + haveInvalidatedCache);
        }
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            //flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }
        Node graphNode = RdfResourceNoSql.removeWildcards(this.getGraphNode());
        Node subject = RdfResourceNoSql.removeWildcards(s);
        Node object = RdfResourceNoSql.removeWildcards(o);
        Node predicate = RdfResourceNoSql.removeWildcards(p);
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Normalized nodes: ",
                this.print(subject, "S") + " " + this.print(predicate, "P") + " " + this.print(object, "O") + " "
                    + graphNode + " hashed " + haveInvalidatedCache);
        }

        /*
         * Generate QuadRecord here using the normalized nodes
         */
        QuadRecordNoSql qr = QuadRecordNoSql.createInstance(subject, predicate, object, graphNode, -1,
            haveInvalidatedCache);

        String strIndexName;

        // Keep this index table identical to the one in performFind.
        if (predicate != null && !predicate.isVariable()) {
            if (subject != null && !subject.isVariable()) {
                if (object != null && !object.isVariable()) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (s, p, o): s, p, o are constants over graph " + graphNode + "- subj " + subject
                            + " pred " + predicate + " obj " + object);
                    }
                    strIndexName = "A";
                } // SPO*
                else {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over named graph " + graphNode + "- subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over default graph - subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else
                } // end else - SP*
            } // SP
            else if (object != null && !object.isVariable()) {
                if (graphNode != null) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over named graph " + graphNode + " pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "E";
                } // ?PO*
                else {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over default graph pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "A";
                } // end else ?PO
            } // ?Po
            else // ?P** query
                {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over named graph " + graphNode + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } // ?P?*
                    else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over default graph pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else ?P?
                } // end else - ?P
        } // end if - p is not wildcard
        else if (subject != null && !subject.isVariable()) {
            //S query -- *?O?
            if (object != null) {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, o): s, o are constants over graph " + graphNode + " subj " + subject + " obj " + object);
                } // end if
                strIndexName = "D";
            } // end if - object is not wildcard
            else {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, ?o): s is constant over graph " + graphNode + " subj " + subject);
                } // end if
                strIndexName = "C";
            } // end else - only subject provided
        } // s is not wildcard
        else if (object != null) {
            //??O -- > only object
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, o): o is constant over graph " + graphNode + " obj " + object);
            } // end if
            strIndexName = "E";
        } // end if - o is not wildcard
        else {
            //only graph
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, ?o): graph only case " + graphNode);
            } // end if
            strIndexName = "F";
        } // end else - only graph is provided

        // find the key
        Key key = qr.getQuadRecordKey(strIndexName, false);
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("performFind: key is ", key);

        Iterator iterator = m_noSqlConn.find(key, this.getConsistency(),
            OracleUtilsNoSql.getMajorKeyColumns(strIndexName), this.getBatchSize(), this.getStoreIteratorConfig());
        if (iterator != null) {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: results retrieved, generate iterator");

            return MultiThreadTripleIteratorNoSql.createInstance(iterator, m_noSqlConn, haveInvalidatedCache, this);
        } // end if
        else {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: no results retrieved, return null");
            return null;
        } // end else
    }


    /**
     * Finds the matching triples using an iterator that returns all items.
     */
    protected ExtendedIterator<Triple> findAll(Node s, Node p, Node o, boolean haveInvalidatedCache) {
        // Same lookup as performFindMultiThread, with the iterator set to return all items.
        // Returns null when the store gives no iterator.
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Nodes: ",
                this.print(s, "S") + " " + this.print(p, "P") + " " + this.print(o, "O") + " " + this.getGraphName()
                    + " hashed " + haveInvalidatedCache);
        }
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            //flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }
        Node graphNode = RdfResourceNoSql.removeWildcards(this.getGraphNode());
        Node subject = RdfResourceNoSql.removeWildcards(s);
        Node object = RdfResourceNoSql.removeWildcards(o);
        Node predicate = RdfResourceNoSql.removeWildcards(p);
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Normalized nodes: ",
                this.print(subject, "S") + " " + this.print(predicate, "P") + " " + this.print(object, "O") + " "
                    + graphNode + " hashed " + haveInvalidatedCache);
        }

        /*
         * Generate QuadRecord here using the normalized nodes
         */
        QuadRecordNoSql qr = QuadRecordNoSql.createInstance(subject, predicate, object, graphNode, -1,
            haveInvalidatedCache);

        String strIndexName;

        if (predicate != null && !predicate.isVariable()) {
            if (subject != null && !subject.isVariable()) {
                if (object != null && !object.isVariable()) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (s, p, o): s, p, o are constants over graph " + graphNode + "- subj " + subject
                            + " pred " + predicate + " obj " + object);
                    }
                    strIndexName = "A";
                } // SPO*
                else {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over named graph " + graphNode + "- subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over default graph - subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else
                } // end else - SP*
            } // SP
            else if (object != null && !object.isVariable()) {
                if (graphNode != null) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over named graph " + graphNode + " pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "E";
                } // ?PO*
                else {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over default graph pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "A";
                } // end else ?PO
            } // ?Po
            else // ?P** query
                {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over named graph " + graphNode + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } // ?P?*
                    else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over default graph pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else ?P?
                } // end else - ?P
        } // end if - p is not wildcard
        else if (subject != null && !subject.isVariable()) {
            //S query -- *?O?
            if (object != null) {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, o): s, o are constants over graph " + graphNode + " subj " + subject + " obj " + object);
                } // end if
                strIndexName = "D";
            } // end if - object is not wildcard
            else {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, ?o): s is constant over graph " + graphNode + " subj " + subject);
                } // end if
                strIndexName = "C";
            } // end else - only subject provided
        } // s is not wildcard
        else if (object != null) {
            //??O -- > only object
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, o): o is constant over graph " + graphNode + " obj " + object);
            } // end if
            strIndexName = "E";
        } // end if - o is not wildcard
        else {
            //only graph
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, ?o): graph only case " + graphNode);
            } // end if
            strIndexName = "F";
        } // end else - only graph is provided

        // find the key
        Key key = qr.getQuadRecordKey(strIndexName, false);
        ms_log.debug("performFind: key is ", key);

        Iterator iterator = m_noSqlConn.find(key, this.getConsistency(),
            OracleUtilsNoSql.getMajorKeyColumns(strIndexName), this.getBatchSize(), this.getStoreIteratorConfig());
        if (iterator != null) {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: results retrieved, generate iterator");

            MultiThreadTripleIteratorNoSql m =  MultiThreadTripleIteratorNoSql.createInstance(iterator, m_noSqlConn, haveInvalidatedCache, this);
            // This flag is the only thing separating findAll from findAsserted and findInferred;
            // key and index choice are the same in all three.
            m.setAllItems(true);
            return (m) ;
        } // end if
        else {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: no results retrieved, return null");
            return null;
        } // end else
    }

    /**
     * Same lookup, with the iterator limited to asserted triples. graphBaseSize counts through
     * this.
     */
    private ExtendedIterator<Triple> findAsserted(Node s, Node p, Node o, boolean haveInvalidatedCache) {
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Nodes: ",
                this.print(s, "S") + " " + this.print(p, "P") + " " + this.print(o, "O") + " " + this.getGraphName()
                    + " hashed " + haveInvalidatedCache);
        }
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            //flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }
        Node graphNode = RdfResourceNoSql.removeWildcards(this.getGraphNode());
        Node subject = RdfResourceNoSql.removeWildcards(s);
        Node object = RdfResourceNoSql.removeWildcards(o);
        Node predicate = RdfResourceNoSql.removeWildcards(p);
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Normalized nodes: ",
                this.print(subject, "S") + " " + this.print(predicate, "P") + " " + this.print(object, "O") + " "
                    + graphNode + " hashed " + haveInvalidatedCache);
        }

        /*
         * Generate QuadRecord here using the normalized nodes
         */
        QuadRecordNoSql qr = QuadRecordNoSql.createInstance(subject, predicate, object, graphNode, -1,
            haveInvalidatedCache);

        String strIndexName;

        if (predicate != null && !predicate.isVariable()) {
            if (subject != null && !subject.isVariable()) {
                if (object != null && !object.isVariable()) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (s, p, o): s, p, o are constants over graph " + graphNode + "- subj " + subject
                            + " pred " + predicate + " obj " + object);
                    }
                    strIndexName = "A";
                } // SPO*
                else {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over named graph " + graphNode + "- subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over default graph - subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else
                } // end else - SP*
            } // SP
            else if (object != null && !object.isVariable()) {
                if (graphNode != null) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over named graph " + graphNode + " pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "E";
                } // ?PO*
                else {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over default graph pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "A";
                } // end else ?PO
            } // ?Po
            else // ?P** query
                {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over named graph " + graphNode + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } // ?P?*
                    else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over default graph pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else ?P?
                } // end else - ?P
        } // end if - p is not wildcard
        else if (subject != null && !subject.isVariable()) {
            //S query -- *?O?
            if (object != null) {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, o): s, o are constants over graph " + graphNode + " subj " + subject + " obj " + object);
                } // end if
                strIndexName = "D";
            } // end if - object is not wildcard
            else {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, ?o): s is constant over graph " + graphNode + " subj " + subject);
                } // end if
                strIndexName = "C";
            } // end else - only subject provided
        } // s is not wildcard
        else if (object != null) {
            //??O -- > only object
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, o): o is constant over graph " + graphNode + " obj " + object);
            } // end if
            strIndexName = "E";
        } // end if - o is not wildcard
        else {
            //only graph
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, ?o): graph only case " + graphNode);
            } // end if
            strIndexName = "F";
        } // end else - only graph is provided

        // find the key
        Key key = qr.getQuadRecordKey(strIndexName, false);
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("performFind: key is ", key);

        Iterator iterator = m_noSqlConn.find(key, this.getConsistency(),
            OracleUtilsNoSql.getMajorKeyColumns(strIndexName), this.getBatchSize(), this.getStoreIteratorConfig());
        if (iterator != null) {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: results retrieved, generate iterator");

            MultiThreadTripleIteratorNoSql m =  MultiThreadTripleIteratorNoSql.createInstance(iterator, m_noSqlConn, haveInvalidatedCache, this);
            m.setAssertedOnly(true);
            return (m) ;
        } // end if
        else {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: no results retrieved, return null");
            return null;
        } // end else
    }

    /**
     * Same lookup, with the iterator limited to inferred triples.
     */
    protected ExtendedIterator<Triple> findInferred(Node s, Node p, Node o, boolean haveInvalidatedCache) {
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Nodes: ",
                this.print(s, "S") + " " + this.print(p, "P") + " " + this.print(o, "O") + " " + this.getGraphName()
                    + " hashed " + haveInvalidatedCache);
        }
        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            //flush add operations performed so far to make bulk structures empty
            this.getDatasetGraphNoSql().flushDataset();
        }
        Node graphNode = RdfResourceNoSql.removeWildcards(this.getGraphNode());
        Node subject = RdfResourceNoSql.removeWildcards(s);
        Node object = RdfResourceNoSql.removeWildcards(o);
        Node predicate = RdfResourceNoSql.removeWildcards(p);
        if (ms_bDebug && !haveInvalidatedCache) {
            ms_log.debug("performFind:starts - Normalized nodes: ",
                this.print(subject, "S") + " " + this.print(predicate, "P") + " " + this.print(object, "O") + " "
                    + graphNode + " hashed " + haveInvalidatedCache);
        }

        /*
         * Generate QuadRecord here using the normalized nodes
         */
        QuadRecordNoSql qr = QuadRecordNoSql.createInstance(subject, predicate, object, graphNode, -1,
            haveInvalidatedCache);

        String strIndexName;

        if (predicate != null && !predicate.isVariable()) {
            if (subject != null && !subject.isVariable()) {
                if (object != null && !object.isVariable()) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (s, p, o): s, p, o are constants over graph " + graphNode + "- subj " + subject
                            + " pred " + predicate + " obj " + object);
                    }
                    strIndexName = "A";
                } // SPO*
                else {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over named graph " + graphNode + "- subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (s, p, ?o): s, p are constants over default graph - subj " + subject + " pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else
                } // end else - SP*
            } // SP
            else if (object != null && !object.isVariable()) {
                if (graphNode != null) {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over named graph " + graphNode + " pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "E";
                } // ?PO*
                else {
                    if (ms_bDebug && !haveInvalidatedCache) {
                        ms_log.debug("performFind (?s, p, o): p, o are constants over default graph pred " + predicate + " obj " + object);
                    } // end if
                    strIndexName = "A";
                } // end else ?PO
            } // ?Po
            else // ?P** query
                {
                    if (graphNode != null) {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over named graph " + graphNode + " pred " + predicate);
                        } // end if
                        strIndexName = "F";
                    } // ?P?*
                    else {
                        if (ms_bDebug && !haveInvalidatedCache) {
                            ms_log.debug("performFind (?s, p, ?o): p is constant over default graph pred " + predicate);
                        } // end if
                        strIndexName = "B";
                    } // end else ?P?
                } // end else - ?P
        } // end if - p is not wildcard
        else if (subject != null && !subject.isVariable()) {
            //S query -- *?O?
            if (object != null) {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, o): s, o are constants over graph " + graphNode + " subj " + subject + " obj " + object);
                } // end if
                strIndexName = "D";
            } // end if - object is not wildcard
            else {
                if (ms_bDebug && !haveInvalidatedCache) {
                    ms_log.debug("performFind (s, ?p, ?o): s is constant over graph " + graphNode + " subj " + subject);
                } // end if
                strIndexName = "C";
            } // end else - only subject provided
        } // s is not wildcard
        else if (object != null) {
            //??O -- > only object
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, o): o is constant over graph " + graphNode + " obj " + object);
            } // end if
            strIndexName = "E";
        } // end if - o is not wildcard
        else {
            //only graph
            if (ms_bDebug && !haveInvalidatedCache) {
                ms_log.debug("performFind (?s, ?p, ?o): graph only case " + graphNode);
            } // end if
            strIndexName = "F";
        } // end else - only graph is provided

        // find the key
        Key key = qr.getQuadRecordKey(strIndexName, false);
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("performFind: key is ", key);

        Iterator iterator = m_noSqlConn.find(key, this.getConsistency(),
            OracleUtilsNoSql.getMajorKeyColumns(strIndexName), this.getBatchSize(), this.getStoreIteratorConfig());
        if (iterator != null) {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: results retrieved, generate iterator");

            MultiThreadTripleIteratorNoSql m =  MultiThreadTripleIteratorNoSql.createInstance(iterator, m_noSqlConn, haveInvalidatedCache, this);
            m.setInfOnly(true);
            return (m) ;
        } // end if
        else {
            if (ms_bInTrace && ms_bDebug)
                ms_log.debug("performFind: no results retrieved, return null");
            return null;
        } // end else
    }

    /*
     * Map Jena nodes to their UTF-8 string form, or "?" followed by the tag for wildcards
     */
    private String print(Node n, String tag) {
        // A null node and Node.ANY both print as "?" plus the tag, e.g. "?S".
        if (n == null || n.equals(Node.ANY)) {
            return "?" + tag;
        } else {
            String s;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch only satisfies
                // the checked exception.
                s = OracleUtilsNoSql.getBytesAsUTF8String(n.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                s = n.toString();
            }

            return s;
        } // else
    }
    /**
     * Removes all records from the repository that is defined by the current graph. It deletes all the triples from
     * the graph one by one.
     */
    public void removeAll() {
        // Rule base -1 is passed to every delete.
        this.removeAll(-1);
    }

    /**
     * i is used only as the rule base id of each delete.
     */
    public void removeAll(int i) {
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("removeAll: started");
        long startTime = 0;
        if (ms_bInTrace) {
            startTime = System.currentTimeMillis();
        }

        long lCount = 0;
        /*
         * Retrieve all node and remove them one by one
         */
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("removeAll: execute find operation to retrieve all triples");
        // Uses findAll rather than find, so the scan is not limited to asserted or inferred
        // triples.
        ExtendedIterator<Triple> actualDataIterator = this.findAll(null, null, null, false);
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("removeAll: iterate over retrieved triples and delete them");
        if (actualDataIterator != null) {
            while (actualDataIterator.hasNext()) {
                Triple triple = actualDataIterator.next();

                if (triple != null) {
                    // Deletes are queued in the dataset's bulk, not applied one by one against the
                    // store.
                    this.getDatasetGraphNoSql().delete(this.getGraphNode(), triple.getSubject(), triple
                        .getPredicate(), triple.getObject(), i, this.getDurability());
                    lCount++;

                    // put a sentinel
                    if ((ms_bDebug) && (lCount % 1000 == 0)) {
                        ms_log.debug("removeAll: triples removed ", lCount);
                    } // end if
                } // end if - triple != null
            } // end while
        }

        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("removeAll: bulks are not empty, execute flush operation");
            }
            // flush all delete operations from the batch
            this.getDatasetGraphNoSql().flushDataset();
        } // end bulks are not empty

        // The graph-name record is removed only after the queued triple deletes are flushed.
        if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("removeAll: delete graph name from NoSQL Database");
        }

        // delete graph name from Oracle NoSQL database in case it is not default graph
        this.deleteGraphName();

        if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("removeAll: done in " + (System.currentTimeMillis() - startTime) + " ms " + " - " + lCount + " records from " + this.getGraphName());
        }
    }

    /**
     * Removes the sampling entry for every triple find returns, with rule base -1, and returns the
     * count for this call. m_lSampTriplesDeleted keeps growing across calls, and the progress log
     * prints that total.
     */
    protected long removeSampling() {
        if (ms_bInTrace && ms_bDebug)
            ms_log.debug("removeSampling: started");
        long startTime = 0;
        if (ms_bInTrace) {
            startTime = System.currentTimeMillis();
        }

        long lCount = 0;
        /*
         * Retrieve all node and remove them one by one
         */
        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("removeSampling: execute find operation to retrieve all", " triples");
        }
        ExtendedIterator<Triple> actualDataIterator = this.find(null, null, null);
        if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("removeAll: iterate over retrieved triples and delete sampling");
        }

        // With a null iterator the loop never runs and 0 is returned.
        while ((actualDataIterator != null) && actualDataIterator.hasNext()) {
            Triple triple = actualDataIterator.next();

            if (triple != null) {
                this.getDatasetGraphNoSql().deleteSampling(this.getGraphNode(), triple.getSubject(), triple
                    .getPredicate(), triple.getObject(), -1, this.getDurability());
                ++this.m_lSampTriplesDeleted;
                lCount++;

                // put a sentinel
                if ((ms_bDebug) && (lCount % 1000 == 0)) {
                    ms_log.debug("removeSampling: sampling quads removed ", this.m_lSampTriplesDeleted);
                } // end if
            } // end if
        } // end while

        if (this.getDatasetGraphNoSql().isDatasetBulkEmpty() == false) {
            if (ms_bInTrace && ms_bDebug) {
                ms_log.debug("removeSampling: bulks are not empty, execute flush operation");
            }
            // flush all delete operations from the batch
            this.getDatasetGraphNoSql().flushDataset();
        } // end bulks are not empty

        if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("removeSampling: done in " + (System.currentTimeMillis() - startTime) + " ms " + " - " + lCount + " records from " + this.getGraphName());
        }

        return lCount;
    }

    /**
     * Sets the current attachment for the graph instance to the specified one
     */
    void setAttachment(Attachment attachment) {
        this.m_attachment = attachment;
    }

    /**
     * Values outside 1 to MAX_BATCH-1 are ignored without error and the previous size stays. Only
     * this graph's field changes; a dataset already created keeps the size it was made with.
     */
    public void setBatchSize(int iBatchSize) {
        if (iBatchSize > 0 && iBatchSize < DatasetGraphNoSql.MAX_BATCH)
            this.m_iBatchSize = iBatchSize;
    }

    /**
     * Sets the consistency of the underlying dataset
     */
    public void setConsistency(Consistency consistency) {
        this.getDatasetGraphNoSql().setConsistency(consistency);
    }

    /**
     * Marks the dataset as owned elsewhere so close leaves it open.
     */
    protected void setDatasetGraphNoSql(DatasetGraphNoSql dataset) {
        this.m_datasetGraph = dataset;
        this.m_bBelongsToDataset = true;
    }

    /**
     * Sets the degree of parallelism that should be used during parallel queries
     */
    public void setDOP(int dop) {
        this.getDatasetGraphNoSql().setDOP(dop);
    }

    public void setDurability(Durability durability) {
        this.getDatasetGraphNoSql().setDurability(durability);
    }

    /**
     * Sets current connection of the graph instance to the specified one
     */
    protected void setOracleNoSqlConnection(OracleNoSqlConnection conn) {
        // The null check guards every constructor that goes through here. The connection field is
        // otherwise assigned only in the attachment constructor.
        if (conn == null) {
            throw new NullConnectionException("Oracle NoSQL Connection cannot be null");
        }
        this.m_noSqlConn = conn;
    }


    protected void setOracleNoSqlPool(OracleNoSqlPool pool) {
        this.getDatasetGraphNoSql().setOracleNoSqlPool(pool);
    }

    /**
     * No range check here; the constructor applies the 1 to MAX_DOP-1 bound before calling.
     */
    protected void setPoolSize(int iPoolSize) {
        this.m_iPoolSize = iPoolSize;
        this.getDatasetGraphNoSql().setPoolSize(this.m_iPoolSize);
    }

    /**
     * Sets sampling rate of parent dataSet
     */
    protected void setSamplingRate(double dSamplingRate) {
        this.getDatasetGraphNoSql().setSamplingRate(dSamplingRate);
    }

    @Override
    public String toString() {
        return getGraphName();
    }

    /**
     * chunkSizem is the batch size. The base URI is empty and DOP is 8.
     */
    public void load(InputStream in, Lang lang, int chunkSizem) throws FileNotFoundException {
      this.load(in, lang, "", chunkSizem, 8);
    }

    /**
     * This method opens the file stream itself and closes it once load returns.
     */
    public void load(String fileName, Lang lang, int batchSize) throws FileNotFoundException, IOException {
        InputStream in = new FileInputStream(new File(fileName));
        try {
            this.load(in, lang, "", batchSize, 8);
        } finally {
            in.close();
        }
    }

    /**
     * Defaults are a batch size of 10000 and DOP of 8.
     */
    public void load(String fileName, Lang lang, String baseUri) throws FileNotFoundException, IOException {
        InputStream in = new FileInputStream(new File(fileName));
        try {
            this.load(in, lang, baseUri, 10000, 8);
        } finally {
            in.close();
        }
    }

    public void load(InputStream in, Lang lang, String baseUri) throws FileNotFoundException {
        this.load(in, lang, baseUri, 10000, 8);
    }

    /**
     * The batch size and DOP set here stay on the graph and dataset after loading.
     */
    public void load(InputStream in, Lang lang, String baseUri, int batchSize, int dop) {
        if (ms_bDebug && ms_bInTrace)
            ms_log.debug("load(inputstream): started ");

        // A null stream is rejected, with an error logged, before any setting changes.
        if (in == null) {
            if (ms_log.isErrorEnabled())
                ms_log.error("load(inputStream): inputstream cannot be null");
            throw new OracleNoSqlException("InputStream cannot be null");
        }
        long startTime = 0;
        if (ms_bInTrace) {
            startTime = System.currentTimeMillis();
        }
        this.setBatchSize(batchSize);
        this.setDOP(dop);

        if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("load: create triples sink of data file ");
        }
        StreamRDFTriplesNoSql graphSink = new StreamRDFTriplesNoSql(this);

        // Reset just before parsing so the reported count covers this load. m_lSampTriplesLoaded
        // is not reset and still holds the last analyze count.
        this.m_lTriplesLoaded = 0;
        // Parses the whole stream into the sink with no extra context; the stream is left open for
        // the caller.
        RDFDataMgr.parse(graphSink, in, baseUri, lang, null);

        // Counts are logged only when trace is on and info logging is enabled.
        if (ms_bInTrace && ms_log.isInfoEnabled()) {
            ms_log.info("load: triples inserted ", this.m_lTriplesLoaded);
            ms_log.info("load: samp triples inserted ", this.m_lSampTriplesLoaded);
            if (ms_bInTrace)
                ms_log.debug("load: time  ", System.currentTimeMillis() - startTime);
        }
    }
}
