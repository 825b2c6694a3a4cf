/*
 * Stores RDF quads for Jena in a key-value store, exposing them as a DatasetGraph. Each add or
 * delete is buffered in one of four lists (adds, deletes, sampling adds, sampling deletes), and
 * every flush writes or removes six index records per quad. It flushes small batches on the
 * calling thread and splits larger ones across a thread pool sized by the degree of parallelism.
 * Reads such as find, containsGraph and graph listing first flush every pending batch so they see
 * buffered writes. A small share of loaded quads is also kept as sampling records, which analyze
 * can rebuild. Graph names and graph objects live in static caches shared by every instance.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.shared.AddDeniedException;
import com.hp.hpl.jena.shared.DeleteDeniedException;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphBase;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import oracle.kv.Consistency;
import oracle.kv.Durability;
import oracle.kv.Key;
import oracle.kv.KeyValueVersion;
import oracle.kv.StoreIteratorConfig;

import org.apache.jena.atlas.lib.cache.CacheSimple;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RiotReader;
import org.openjena.riot.SysRIOT;

public class DatasetGraphNoSql
  extends DatasetGraphBase
  implements DatasetGraph
{
  /**
   * The debug flag is read once when the class loads, so changing the log level later does not
   * turn the guarded debug blocks on or off.
   */
  private static SimpleLog ms_log = SimpleLog.getLog(DatasetGraphNoSql.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();
  
  /**
   * Volatile so a close on one thread is seen by others; close returns early once this is set.
   */
  private volatile boolean m_closed = false;
  /**
   * Number of quads a batch holds before it is flushed; setBatchSize only accepts values from 1 to
   * MAX_BATCH - 1.
   */
  private int m_iBatchSize = 1000;
  
  /**
   * Degree of parallelism: threads used for a large flush and concurrent requests used for store
   * scans.
   */
  private int m_iDOP = 8;
  
  private ExecutionContext m_execCtxt = null;
  private OracleNoSqlConnection m_noSqlConn;
  
  /**
   * The bulk executers receive the literal modes 1 for adds and 2 for deletes, the same values as
   * these constants.
   */
  private final int ADD = 1;
  private final int REMOVE = 2;
  
  /**
   * Every index and sampling record is stored with this one shared value, so records differ only
   * by their keys.
   */
  private byte[] ms_baEmpty = OracleUtilsNoSql.getDefaultValue();
  
  static int count = 0;
  
  /**
   * Counts quads handed to both add and delete; add uses its value modulo 1000 to choose sampling
   * quads.
   */
  private long m_lQuadsLoaded = 0L;
  private long m_lRecordsLoaded = 0L;
  
  private long m_lQuadsDeleted = 0L;
  private long m_lRecordsDeleted = 0L;
  
  private long m_lSampQuadsLoaded = 0L;
  private long m_lSampQuadsDeleted = 0L;
  
  private long m_lSampRecLoaded = 0L;
  private long m_lSampRecDeleted = 0L;
  
  static long ms_lRdfResLoaded = 0L;
  
  /**
   * Created lazily by getOracleNoSqlPool, and only when m_iPoolSize is above zero.
   */
  private OracleNoSqlPool m_noSqlPool;
  private int m_iPoolSize = 0;
  
  /**
   * Static and replaced by each constructor, so creating a new dataset drops graph objects cached
   * by earlier instances; holds up to 10 entries.
   */
  static CacheSimple<Node, OracleGraphNoSql> cacheGraphs = new CacheSimple(10);
  
  /**
   * Static list of named graphs shared by all instances; listGraphNodesFromKV replaces it with a
   * fresh list read from the store.
   */
  private static Vector<Node> m_graphNames = null;
  
  /**
   * Pending batches, created on first use and set to null by close.
   */
  private List<OracleQuadNoSql> m_addBatch = null;
  private List<OracleQuadNoSql> m_addSampBatch = null;
  private List<OracleQuadNoSql> m_delSampBatch = null;
  private List<OracleQuadNoSql> m_delBatch = null;
  /**
   * Set when a quad is buffered and cleared by the matching flush; the isXxxBatchEmpty checks
   * treat a set flag as non-empty even when the list is empty.
   */
  boolean m_bIsDelExecuted = false;
  boolean m_bIsAddExecuted = false;
  boolean m_bIsDelSampExecuted = false;
  boolean m_bIsAddSampExecuted = false;
  /**
   * Share of loaded quads also written as sampling records; 0.003 gives a threshold of round(0.003
   * * 1000) = 3 quads per thousand.
   */
  private double m_lSampRate = 0.003D;
  private Attachment m_attachment;
  /**
   * Both set in the constructor, to COMMIT_NO_SYNC and NONE_REQUIRED.
   */
  private Durability m_durability = null;
  private Consistency m_consistency = null;
  
  public static final int DEFAULT_DOP = 8;
  public static int MAX_DOP;
  public static int MAX_BATCH;
  public static final int DEFAULT_BATCH = 1000;
  public static int MAX_POOLSIZE;
  
  /**
   * Quads that worker threads report as not stored; flushAddBatch moves them back into the add
   * batch and retries.
   */
  private List<OracleQuadNoSql> m_errorStoredQuads = new ArrayList();
  
  /**
   * Reads the three limits from system properties. A missing property makes parseInt(null) throw,
   * so the value becomes -1 and the default is used; for example, an unset MAX_DOP gives 16.
   */
  static
  {
    int maxDOP;
    try
    {
      maxDOP = Integer.parseInt(System.getProperty("oracle.rdf.kv.client.jena.MAX_DOP"));
    }
    catch (Exception e)
    {
      maxDOP = -1;
    }
    // Only values from 1 to Integer.MAX_VALUE - 1 are taken from the property; anything else falls
    // back to the default.
    if ((maxDOP > 0) && (maxDOP < 2147483647)) {
      MAX_DOP = maxDOP;
    } else {
      MAX_DOP = 16;
    }
    int maxBatchSize;
    try
    {
      maxBatchSize = Integer.parseInt(System.getProperty("oracle.rdf.kv.client.jena.MAX_BATCH"));
    }
    catch (Exception e)
    {
      maxBatchSize = -1;
    }
    if ((maxBatchSize > 0) && (maxBatchSize < 2147483647)) {
      MAX_BATCH = maxBatchSize;
    } else {
      MAX_BATCH = 100000;
    }
    int maxPoolSize;
    try
    {
      maxPoolSize = Integer.parseInt(
        System.getProperty("oracle.rdf.kv.client.jena.MAX_POOLSIZE"));
    }
    catch (Exception e)
    {
      maxPoolSize = -1;
    }
    if ((maxPoolSize > 0) && (maxPoolSize < 2147483647)) {
      MAX_POOLSIZE = maxPoolSize;
    } else {
      MAX_POOLSIZE = 10;
    }
  }
  
  /**
   * Private, so instances come from createFrom. setOracleNoSqlConnection throws if the graph's
   * connection is null or closed, so no dataset is built on a closed connection.
   */
  private DatasetGraphNoSql(OracleGraphNoSql graph)
  {
    ms_log.debug("constructor: executed");
    
    // Reassigning the static cache discards graphs cached by any earlier dataset.
    cacheGraphs = new CacheSimple(10);
    
    setDurability(Durability.COMMIT_NO_SYNC);
    setConsistency(Consistency.NONE_REQUIRED);
    
    setOracleNoSqlConnection(graph.getOracleNoSqlConnection());
    ms_log.debug("constructor: done");
  }
  
  /**
   * Feeds every quad of the source dataset through add(Quad), so they are batched exactly like
   * single adds; the count is used only for logging.
   */
  public void add(DatasetGraph datasetGraph)
  {
    if (datasetGraph == null)
    {
      ms_log.debug("add(Datasetgraph): datasetgraph is null, do nothing");
      return;
    }
    ms_log.debug("add(Datasetgraph): started, get all the quads from dataset");
    Iterator<Quad> quadIter = datasetGraph.find();
    int iCount = 0;
    while (quadIter.hasNext())
    {
      Quad quad = quadIter.next();
      if (ms_bDebug) {
        ms_log.debug("add(Datasetgraph): add quad ", quad);
      }
      add(quad);
      iCount++;
    }
    if (ms_bDebug) {
      ms_log.debug("add(Datasetgraph): done, dataset graph # of quads ", 
        Integer.toString(iCount));
    }
  }
  
  /**
   * Uses rule base 0 and the dataset's current durability.
   */
  public void add(Quad quad)
  {
    if (ms_bDebug) {
      ms_log.debug("add(Quad): starts with quad ", quad);
    }
    add(quad, 0, this.m_durability);
  }
  
  /**
   * Rejects literal subjects and literal or blank predicates with a JenaException. Callers run it
   * before buffering, so such a quad never enters a batch.
   */
  static void sanityCheckTriple(Node nodeSubject, Node nodePredicate)
  {
    if (nodeSubject.isLiteral()) {
      throw new JenaException("Subject cannot be literal");
    }
    if ((nodePredicate.isLiteral()) || (nodePredicate.isBlank())) {
      throw new JenaException("Predicate must be URI");
    }
  }
  
  /**
   * A null quad is ignored rather than rejected.
   */
  protected void add(Quad quad, int ruleBaseId, Durability durability)
  {
    if (quad == null)
    {
      ms_log.debug("add(quad): quad is null, do nothing");
      return;
    }
    add(quad.getGraph(), quad.getSubject(), quad.getPredicate(), 
      quad.getObject(), ruleBaseId, durability);
  }
  
  public void add(Node graph, Node subject, Node predicate, Node object)
  {
    add(graph, subject, predicate, object, 0, this.m_durability);
  }
  
  /**
   * Registers a new graph name, validates the triple, and flushes pending deletes so they reach
   * the store before this add. It then buffers the quad, flushes the add batch once it is full and
   * may queue a sampling copy.
   */
  protected void add(Node graph, Node subject, Node predicate, Node object, int ruleBaseId, Durability durability)
  {
    if (ms_bDebug) {
      ms_log.debug("add - Nodes: ", subject + " " + predicate + " " + object + " " + 
        graph);
    }
    // Null and Jena's default-graph nodes are all mapped to Quad.defaultGraphIRI, so default-graph
    // quads share one graph value in their keys.
    if (isDefaultGraph(graph))
    {
      graph = Quad.defaultGraphIRI;
    }
    else
    {
      // The name list is loaded on first use; listGraphNodesFromKV flushes pending batches first,
      // so this can write quads buffered earlier.
      if ((m_graphNames == null) || (m_graphNames.size() <= 0)) {
        listGraphNodesFromKV();
      }
      // A graph not yet known is added to the shared list and its name record is written;
      // storeIfAbsentRecord leaves an existing record as it is.
      if (!m_graphNames.contains(graph))
      {
        addGraphNameToCache(graph);
        storeGraphName(graph);
      }
    }
    sanityCheckTriple(subject, predicate);
    // Flushing deletes before buffering an add keeps the order of a delete followed by an add of
    // the same quad; otherwise the later flush order could undo the add.
    if (!isDelBatchEmpty())
    {
      ms_log.debug("add(Quad): delete batch is full, flush and store");
      flushDelBatch();
    }
    if (m_addBatch == null) {
      m_addBatch = new ArrayList();
    }
    ms_log.debug("add(Quad): adding quad to batch");
    m_addBatch.add(new OracleQuadNoSql(graph, subject, predicate, object, 
      ruleBaseId, durability));
    m_lQuadsLoaded += 1L;
    // Full means size is at least the batch size; with batch size 1000 the thousandth buffered
    // quad triggers the flush.
    if (isAddBatchFull())
    {
      if (ms_bDebug)
      {
        ms_log.debug("add(Quad): batch size is: " + m_addBatch.size() + "/", 
          Integer.valueOf(m_iBatchSize));
        
        ms_log.debug("add(Quad): add batch is full, flush and store");
      }
      flushAddBatch();
    }
    // keep roughly m_lSampRate of every 1000 loaded quads as sampling quads
    if ((m_lSampRate > 0.0D) && 
      (m_lQuadsLoaded % 1000L < Math.round(m_lSampRate * 1000.0D)))
    {
      // The counter has already been incremented, so with threshold 3 the quads numbered 1, 2,
      // 1000, 1001, 1002, 2000 and so on are sampled (count modulo 1000 is 0, 1 or 2). A rate of 0
      // disables sampling.
      ms_log.debug("add(Quad): add sampling quad");
      addSampling(graph, subject, predicate, object, ruleBaseId, durability);
    }
    // Logs progress every 10000 quads, at info level but only when debug is enabled.
    if ((m_lQuadsLoaded % 10000L == 0L) && (ms_bDebug)) {
      ms_log.info("add(Quad): quads loaded ", Long.valueOf(m_lQuadsLoaded));
    }
    // Keeps isAddBatchEmpty reporting pending work until flushAddBatch clears the flag.
    this.m_bIsAddExecuted = true;
  }
  
  protected void addSampling(Quad quad, int ruleBaseId, Durability durability)
  {
    addSampling(quad.getGraph(), quad.getSubject(), quad.getPredicate(), 
      quad.getObject(), ruleBaseId, durability);
  }
  
  /**
   * Buffers a quad for the sampling indexes after flushing any pending sampling deletes, which
   * keeps deletes ahead of re-adds. Unlike add, it neither registers graph names nor validates the
   * triple.
   */
  protected void addSampling(Node graph, Node subject, Node predicate, Node object, int ruleBaseId, Durability durability)
  {
    if (ms_bDebug) {
      ms_log.debug("add - Nodes: ", subject + " " + predicate + " " + object + " " + 
        graph);
    }
    if (!isDelSampBatchEmpty())
    {
      ms_log.debug("addSampling(Quad): delete batch is full, flush and store");
      flushDelSampBatch();
    }
    ms_log.debug("addSampling(Quad): adding quad to batch");
    if (m_addSampBatch == null) {
      m_addSampBatch = new ArrayList();
    }
    m_addSampBatch.add(new OracleQuadNoSql(graph, subject, predicate, object, 
      ruleBaseId, durability));
    // Counts sampling quads buffered, not records written; m_lSampRecLoaded counts records.
    m_lSampQuadsLoaded += 1L;
    if (isAddSampBatchFull())
    {
      if (ms_bDebug)
      {
        ms_log.debug("addSampling(Quad): batch size is: " + m_addSampBatch.size() + "/", 
          Integer.valueOf(m_iBatchSize));
        
        ms_log.debug("addSampling(Quad): add batch is full, flush and store");
      }
      flushAddSampBatch();
    }
    this.m_bIsAddSampExecuted = true;
  }
  
  public void addGraph(Graph graph)
  {
    ms_log.debug("addGraph: starts");
    addGraph(Quad.defaultGraphIRI, graph);
  }
  
  /**
   * Flushes before and after copying, so every triple of the source graph is in the store when
   * this returns. It then copies the source graph's prefix mapping and closes both the helper
   * graph and the caller's graph, so the caller must not use that graph afterwards.
   */
  public void addGraph(Node graphName, Graph graph)
  {
    ms_log.debug("addGraph: starts");
    if (!isDatasetBulkEmpty()) {
      flushDataset();
    }
    // A triple pattern of three ANY nodes matches every triple of the source graph.
    ExtendedIterator<Triple> triples = graph.find(new Triple(Node.ANY, Node.ANY, 
      Node.ANY));
    while (triples.hasNext())
    {
      Triple triple = triples.next();
      System.out.println("addGraph: adding triple " + triple + " over graph " + 
        graphName);
      add(new Quad(graphName, triple));
    }
    if (!isDatasetBulkEmpty()) {
      flushDataset();
    }
    OracleGraphNoSql dsGraph = new OracleNamedGraphNoSql(graphName, 
      getOracleNoSqlConnection());
    
    dsGraph.getPrefixMapping().setNsPrefixes(graph.getPrefixMapping());
    
    dsGraph.close();
    graph.close();
  }
  
  /**
   * Uses the dataset's current sampling rate, batch size and degree of parallelism.
   */
  public long analyze()
  {
    ms_log.debug("analyze: started");
    return analyze(getSamplingRate(), getBatchSize(), getDOP());
  }
  
  /**
   * Resets the batch size to 1000 and keeps the current degree of parallelism.
   */
  public long analyze(double sampRate)
  {
    if (ms_bDebug) {
      ms_log.debug("analyze: started with sampling percentage ", Double.valueOf(sampRate));
    }
    return analyze(sampRate, 1000, this.m_iDOP);
  }
  
  /**
   * Rebuilds sampling records for every stored quad and returns how many quads were added as
   * samples. It returns 0 when the rate is 0 or the store is empty. The batch size and degree of
   * parallelism given here replace the dataset's settings for all later operations.
   */
  public long analyze(double sampRate, int batchSize, int dop)
  {
    if (ms_bDebug) {
      ms_log.debug("analyze: started with sampling percentage ", sampRate + " and sampFactor ");
    }
    if (!isDatasetBulkEmpty())
    {
      ms_log.debug("analyze: add/delete bulks are not empty, flush them");
      flushDataset();
    }
    // Both negative rates and rates above 1 raise OracleNoSqlException; the check runs after the
    // pending batches have been flushed.
    if ((sampRate < 0.0D) || (sampRate > 1.0D)) {
      throw new OracleNoSqlException("Sampling rate cannot be greater than 1");
    }
    long lStartTime = System.currentTimeMillis();
    long lCountTriples = 0L;
    
    this.m_iBatchSize = batchSize;
    this.m_iDOP = dop;
    
    long lSampQuadsLoaded = 0L;
    if (sampRate > 0.0D)
    {
      if (ms_bDebug) {
        ms_log.debug("analyze: execute find operation");
      }
      // Quads sampled per thousand: 0.003 gives 3, 0.01 gives 10, and 1.0 gives 1000, so every
      // quad is sampled.
      long iSampPerBatch = Math.round(sampRate * 1000.0D);
      ms_log.debug("sampling is ", Long.valueOf(iSampPerBatch));
      
      // A pattern of all ANY nodes scans every stored quad.
      Iterator<Quad> quads = find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
      if ((quads == null) || (!quads.hasNext())) {
        return 0L;
      }
      while (quads.hasNext())
      {
        Quad quad = quads.next();
        if (quad != null)
        {
          if (lCountTriples % 5000L == 0L) {
            ms_log.debug("analyze: quads loaded ", Long.valueOf(lCountTriples));
          }
          // drop any previous sampling record before re-sampling
          deleteSampling(quad, 0, this.m_durability);
          // The counter starts at 0, so with threshold 3 the quads numbered 0, 1 and 2 of each
          // thousand are sampled. deleteSampling flushes pending sampling adds and addSampling
          // flushes pending sampling deletes, so each sampled quad forces both batches out and its
          // old record is removed before the new one is written.
          if (lCountTriples % 1000L < iSampPerBatch)
          {
            if (ms_bDebug) {
              ms_log.debug("analyze: adding quad as sampling ", quad);
            }
            addSampling(quad, 0, this.m_durability);
            lSampQuadsLoaded += 1L;
            if ((lSampQuadsLoaded % 500L == 0L) && (ms_bDebug)) {
              ms_log.debug("analyze: samp quads loaded ", 
                Long.valueOf(lSampQuadsLoaded));
            }
          }
          lCountTriples += 1L;
        }
      }
      // Writes any samples still buffered before the count is returned.
      if (!isDatasetBulkEmpty())
      {
        ms_log.debug("analyze: add/delete bulks are not empty, flush them");
        flushDataset();
      }
    }
    if (ms_bDebug) {
      // m_lSampRecLoaded is cumulative for this dataset, so the logged figure includes records
      // from earlier loads.
      ms_log.debug(
        "analyze: done in " + (System.currentTimeMillis() - lStartTime) + " ms, " + " " + 
        this.m_lSampRecLoaded + " sampling records generated");
    }
    return lSampQuadsLoaded;
  }
  
  /**
   * Goes through getGraph, which may return a cached graph object; after closeing it, getGraph
   * drops that cache entry on its next lookup.
   */
  private void clearGraph(Node graph)
  {
    ms_log.debug("clearGraph: started");
    OracleGraphNoSql oracleGraph = getGraph(graph);
    if (oracleGraph != null)
    {
      oracleGraph.clearRepository();
      oracleGraph.close();
    }
    ms_log.debug("clearGraph: done");
  }
  
  /**
   * Removes every record through the connection and then reloads the shared list of graph names
   * from the store.
   */
  public synchronized void clearRepository()
  {
    if (ms_bDebug) {
      ms_log.debug("clearRepository: starts");
    }
    this.m_noSqlConn.removeAllRecords();
    listGraphNodes();
    ms_log.debug("clearRepository: done");
  }
  
  /**
   * Can be called more than once; later calls only log a warning. It flushes pending batches so no
   * buffered quad is lost, closes the pool if one was created and drops the batch lists. The
   * connection itself stays open.
   */
  public void close()
  {
    ms_log.debug("close: started");
    if (this.m_closed)
    {
      ms_log.warn("close: dataset already closed");
      return;
    }
    if (!isDatasetBulkEmpty())
    {
      ms_log.debug("close: flush dataset before closing");
      flushDataset();
    }
    if (this.m_noSqlPool != null)
    {
      ms_log.debug("close: close OracleNoSqlPool");
      this.m_noSqlPool.close();
    }
    this.m_addBatch = null;
    this.m_delBatch = null;
    
    this.m_addSampBatch = null;
    this.m_delSampBatch = null;
    
    this.m_closed = true;
    ms_log.debug("close: done");
  }
  
  /**
   * The default graph always counts as present. For a named graph it asks whether any record
   * exists under the F index key prefix built from the graph's id, so a graph whose quads were all
   * deleted reports false.
   */
  public boolean containsGraph(Node graphName)
  {
    ms_log.debug("containsGraph: executed with graph name", graphName);
    if (!isDatasetBulkEmpty()) {
      flushDataset();
    }
    if (isDefaultGraph(graphName)) {
      return true;
    }
    // The base path for the F index with the graph id appended forms a prefix that matches all F
    // records of that graph.
    List<String> majorPath = OracleUtilsNoSql.getMajorPathBaseKey("F");
    
    majorPath.add(RdfResourceNoSql.getIdFromNode(graphName, null));
    
    Key key = Key.createKey(majorPath);
    
    System.out.println("out for graph " + graphName + " is " + 
      this.m_noSqlConn.findOneElementFrom(key, getConsistency(), OracleUtilsNoSql.getMajorKeyColumns("F"), getStoreIteratorConfig()));
    
    return this.m_noSqlConn.findOneElementFrom(key, getConsistency(), OracleUtilsNoSql.getMajorKeyColumns("F"), getStoreIteratorConfig());
  }
  
  /**
   * Delegates with a batch size of 1 and a pool size of 1.
   */
  public static DatasetGraphNoSql createFrom(OracleGraphNoSql graph)
  {
    return createFrom(graph, 1);
  }
  
  public static DatasetGraphNoSql createFrom(OracleGraphNoSql graph, int batchSize)
  {
    return createFrom(graph, batchSize, 1);
  }
  
  /**
   * Builds the dataset on the graph's connection, copies the graph's attachment and sets the pool
   * size. setPoolSize accepts only 0 < poolSize < MAX_DOP; any other value leaves it at 0 until a
   * threaded flush raises it.
   */
  public static DatasetGraphNoSql createFrom(OracleGraphNoSql graph, int batchSize, int poolSize)
  {
    DatasetGraphNoSql dataset = new DatasetGraphNoSql(graph);
    if ((ms_bDebug) && (dataset != null)) {
      ms_log.debug("createFrom: model name ", graph.getGraphName());
    }
    dataset.setAttachment(graph.getAttachment());
    dataset.setPoolSize(poolSize);
    return dataset;
  }
  
  /**
   * Buffers the removal with rule base 0 and the dataset's durability; nothing reaches the store
   * until a flush.
   */
  public synchronized void delete(Quad quad)
  {
    if (ms_bDebug) {
      ms_log.debug("delete(Quad): starts with quad ", quad);
    }
    delete(quad, 0, this.m_durability);
  }
  
  protected void delete(Quad quad, int ruleBaseId, Durability durability)
  {
    delete(quad.getGraph(), quad.getSubject(), quad.getPredicate(), 
      quad.getObject(), ruleBaseId, durability);
  }
  
  /**
   * Mirrors add for removal. It normalizes the default graph, validates the triple and flushes
   * pending adds so earlier adds reach the store before this delete. It then buffers the quad,
   * queues removal of its sampling records and flushes the delete batch when it is full.
   */
  protected void delete(Node graph, Node subject, Node predicate, Node object, int ruleBaseId, Durability durability)
  {
    if (ms_bDebug) {
      ms_log.debug("delete - Nodes: ", subject + " " + predicate + " " + object + " " + 
        graph);
    }
    if (isDefaultGraph(graph)) {
      graph = Quad.defaultGraphIRI;
    }
    sanityCheckTriple(subject, predicate);
    if (!isAddBatchEmpty())
    {
      ms_log.debug("delete(Quad): add batch is full, flush and store");
      flushAddBatch();
    }
    if (this.m_delBatch == null) {
      this.m_delBatch = new ArrayList();
    }
    ms_log.debug("delete(Quad): add quad into delete batch");
    this.m_delBatch.add(new OracleQuadNoSql(graph, subject, predicate, object, 
      ruleBaseId, durability));
    // The shared counter also advances on deletes, which shifts which later adds fall inside the
    // per-thousand sampling window.
    this.m_lQuadsLoaded += 1L;
    this.m_bIsDelExecuted = true;
    ms_log.debug("delete(Quad): delete sampling quad");
    // A sampling removal is queued for every deleted quad, because this class does not record
    // which quads were sampled.
    deleteSampling(graph, subject, predicate, object, ruleBaseId, durability);
    if (isDelBatchFull())
    {
      if (ms_bDebug)
      {
        ms_log.debug("delete(Quad): batch size is: " + this.m_delBatch.size() + "/", 
          Integer.valueOf(m_iBatchSize));
        
        ms_log.debug("delete(Quad): delete batch is full, flush and store");
      }
      flushDelBatch();
    }
  }
  
  /**
   * Builds the record for the quad and removes its six index keys (F, A, B, D, C, E) one after
   * another, summing the removeRecords results. The counter is reset at the start, so after a
   * sequential flush it holds only the last quad's count.
   */
  private void deleteFromNoSql(OracleQuadNoSql quad)
    throws DeleteDeniedException
  {
    if (ms_bDebug) {
      ms_log.debug("deleteFromNoSql: start with quad ", quad);
    }
    this.m_lRecordsDeleted = 0L;
    
    QuadRecordNoSql record = QuadRecordNoSql.createInstance(quad
      .asTriple(), quad.getGraph(), quad.getRuleBaseId(), false);
    
    ms_log.debug("deleteFromNoSql: delete record N-PSO");
    
    this.m_lRecordsDeleted = 
      (this.m_lRecordsDeleted + this.m_noSqlConn.removeRecords(record
      .getQuadRecordKey("F", false)));
    ms_log.debug("deleteFromNoSql: delete record P-OSG");
    
    this.m_lRecordsDeleted = 
      (this.m_lRecordsDeleted + this.m_noSqlConn.removeRecords(record
      .getQuadRecordKey("A", false)));
    ms_log.debug("deleteFromNoSql: delete record P-SOG");
    
    this.m_lRecordsDeleted = 
      (this.m_lRecordsDeleted + this.m_noSqlConn.removeRecords(record
      .getQuadRecordKey("B", false)));
    ms_log.debug("deleteFromNoSql: delete record S-ONP");
    
    this.m_lRecordsDeleted = 
      (this.m_lRecordsDeleted + this.m_noSqlConn.removeRecords(record
      .getQuadRecordKey("D", false)));
    ms_log.debug("deleteFromNoSql: delete record S-NOP");
    
    this.m_lRecordsDeleted = 
      (this.m_lRecordsDeleted + this.m_noSqlConn.removeRecords(record
      .getQuadRecordKey("C", false)));
    ms_log.debug("deleteFromNoSql: delete record O-GPS");
    
    this.m_lRecordsDeleted = 
      (this.m_lRecordsDeleted + this.m_noSqlConn.removeRecords(record.getQuadRecordKey(
      "E", false)));
    if (ms_bDebug) {
      ms_log.debug("deleteFromNoSql: done, triples removed: ", 
        Long.valueOf(this.m_lRecordsDeleted));
    }
  }
  
  /**
   * Same as deleteFromNoSql but for the six lowercase sampling keys; the running total in
   * m_lSampRecDeleted is reset for each quad.
   */
  private void deleteSamplingFromNoSql(OracleQuadNoSql quad)
    throws DeleteDeniedException
  {
    if (ms_bDebug) {
      ms_log.debug("deleteSamplingFromNoSql: start with quad ", quad);
    }
    this.m_lSampRecDeleted = 0L;
    SampQuadRecordNoSql record = SampQuadRecordNoSql.createInstance(
      quad.asTriple(), quad.getGraph(), 
      quad.getRuleBaseId(), false);
    ms_log.debug("deleteSamplingFromNoSql: delete record N-PSO");
    
    this.m_lSampRecDeleted = 
      (this.m_lSampRecDeleted + this.m_noSqlConn.removeRecords(record.getSampQuadRecordKey(
      "f", false)));
    
    ms_log.debug("deleteSamplingFromNoSql: delete record P-OSG");
    
    this.m_lSampRecDeleted = 
      (this.m_lSampRecDeleted + this.m_noSqlConn.removeRecords(record.getSampQuadRecordKey(
      "a", false)));
    ms_log.debug("deleteSamplingFromNoSql: delete record P-SOG");
    
    this.m_lSampRecDeleted = 
      (this.m_lSampRecDeleted + this.m_noSqlConn.removeRecords(record.getSampQuadRecordKey(
      "b", false)));
    ms_log.debug("deleteSamplingFromNoSql: delete record S-ONP");
    
    this.m_lSampRecDeleted = 
      (this.m_lSampRecDeleted + this.m_noSqlConn.removeRecords(record.getSampQuadRecordKey(
      "d", false)));
    ms_log.debug("deleteSamplingFromNoSql: delete record S-NOP");
    
    this.m_lSampRecDeleted = 
      (this.m_lSampRecDeleted + this.m_noSqlConn.removeRecords(record.getSampQuadRecordKey(
      "c", false)));
    
    ms_log.debug("deleteSamplingFromNoSql: delete record O-GPS");
    
    this.m_lSampRecDeleted = 
      (this.m_lSampRecDeleted + this.m_noSqlConn.removeRecords(record.getSampQuadRecordKey(
      "e", false)));
    if (ms_bDebug) {
      ms_log.debug("deleteSamplingFromNoSql: done, sampling triples removed: ", 
        Long.valueOf(this.m_lSampRecDeleted));
    }
  }
  
  protected void deleteSampling(Quad quad, int ruleBaseId, Durability durability)
  {
    deleteSampling(quad.getGraph(), quad.getSubject(), quad.getPredicate(), 
      quad.getObject(), ruleBaseId, durability);
  }
  
  /**
   * Flushes pending sampling adds so an earlier sampling add is written before this removal. It
   * then buffers the removal and flushes the sampling delete batch once it is full.
   */
  protected void deleteSampling(Node graph, Node subject, Node predicate, Node object, int ruleBaseId, Durability durability)
  {
    if (ms_bDebug) {
      ms_log.debug("deleteSampling - Nodes: ", subject + " " + predicate + " " + object + " " + 
        graph);
    }
    if (!isAddSampBatchEmpty())
    {
      ms_log.debug("deleteSampling(Quad): add batch is full, flush and store");
      flushAddSampBatch();
    }
    ms_log.debug("deleteSampling(Quad): add quad into delete batch");
    if (this.m_delSampBatch == null) {
      this.m_delSampBatch = new ArrayList();
    }
    this.m_delSampBatch.add(new OracleQuadNoSql(graph, subject, predicate, 
      object, ruleBaseId, durability));
    this.m_lSampQuadsDeleted += 1L;
    this.m_bIsDelSampExecuted = true;
    if (isDelSampBatchFull())
    {
      if (ms_bDebug)
      {
        ms_log.debug("deleteSampling(Quad): batch size is: " + this.m_delSampBatch.size(), 
          "/" + this.m_iBatchSize);
        
        ms_log.debug("deleteSampling(Quad): delete batch is full, flush and store");
      }
      flushDelSampBatch();
    }
  }
  
  /**
   * Plain pattern match over all graphs, returning node values rather than ids.
   */
  public Iterator<Quad> find(Node graph, Node subject, Node predicate, Node object)
  {
    return find(graph, subject, predicate, object, false, false);
  }
  
  /**
   * Flushes pending batches so the scan sees buffered writes. It then normalizes the nodes, builds
   * a record with rule base -1, chooses the index key that matches the bound positions, and scans
   * the store with that key's columns and the parallel iterator config.
   */
  private Iterator<Quad> find(Node graph, Node subject, Node predicate, Node object, boolean asId, boolean namedGraphOnly)
  {
    if (ms_bDebug) {
      ms_log.debug("find:starts - Nodes: ", 
        print(graph, "G") + " " + print(subject, "S") + " " + print(predicate, "P") + " " + 
        print(object, "O") + " " + " hashed " + asId);
    }
    if (!isDatasetBulkEmpty()) {
      flushDataset();
    }
    // Subject, predicate and object are normalized against the graph node before the graph node
    // itself is normalized.
    subject = RdfResourceNoSql.normalize(subject, graph);
    predicate = RdfResourceNoSql.normalize(predicate, graph);
    object = RdfResourceNoSql.normalize(object, graph);
    graph = RdfResourceNoSql.normalize(graph, null);
    if (ms_bDebug) {
      ms_log.debug("find:starts - Nodes: ", 
        print(graph, "G") + " " + print(subject, "S") + " " + print(predicate, "P") + " " + 
        print(object, "O") + " " + " hashed " + asId);
    }
    QuadRecordNoSql semRecord = QuadRecordNoSql.createInstance(subject, predicate, object, 
      graph, -1, asId);
    // pick the index key whose prefix best matches the bound positions
    Key finderKey;
    // With a bound predicate: if subject, predicate and object are all bound, key A is used. If
    // subject and predicate are bound, F is used with a graph and B without. If predicate and
    // object are bound, E is used with a graph and A without. With only the predicate bound, F is
    // used with a graph and B without.
    if ((predicate != null) && (!predicate.isVariable())) {
      if ((subject != null) && (!subject.isVariable()))
      {
        if ((object != null) && (!object.isVariable()))
        {
          if (ms_bDebug) {
            ms_log.debug("find (s, p, o): s, p, o are constants over graph " + graph + "- subj " + 
              subject + " pred " + predicate + " obj " + object);
          }
          finderKey = semRecord.getQuadRecordKey("A", false);
        }
        else if (graph != null)
        {
          if (ms_bDebug) {
            ms_log.debug("find (s, p, ?o): s, p are constants over named graph " + graph + 
              "- subj " + subject + " pred " + predicate);
          }
          finderKey = semRecord.getQuadRecordKey("F", false);
        }
        else
        {
          if (ms_bDebug) {
            ms_log.debug(
              "find (s, p, ?o): s, p are constants over default graph - subj " + subject + " pred " + predicate);
          }
          finderKey = semRecord.getQuadRecordKey("B", false);
        }
      }
      else if ((object != null) && (!object.isVariable()))
      {
        if (graph != null)
        {
          if (ms_bDebug) {
            ms_log.debug("find (?s, p, o): p, o are constants over named graph " + graph + " pred " + 
              predicate + " obj " + object);
          }
          finderKey = semRecord.getQuadRecordKey("E", false);
        }
        else
        {
          if (ms_bDebug) {
            ms_log.debug(
              "find (?s, p, o): p, o are constants over default graph pred " + predicate + " obj " + object);
          }
          finderKey = semRecord.getQuadRecordKey("A", false);
        }
      }
      else if (graph != null)
      {
        if (ms_bDebug) {
          ms_log.debug("find (?s, p, ?o): p is constant over named graph " + graph + " pred " + 
            predicate);
        }
        finderKey = semRecord.getQuadRecordKey("F", false);
      }
      else
      {
        if (ms_bDebug) {
          ms_log.debug("find (?s, p, ?o): p is constant over default graph pred " + predicate);
        }
        finderKey = semRecord.getQuadRecordKey("B", false);
      }
    }
    else if ((subject != null) && (!subject.isVariable()))
    {
      // With a bound subject and an unbound predicate, any non-null object selects key D and a
      // null object selects key C. With neither bound, a non-null object selects E and nothing
      // bound selects F.
      if (object != null)
      {
        if (ms_bDebug) {
          ms_log.debug("find (s, ?p, o): s, o are constants over graph " + graph + " subj " + subject + " obj " + object);
        }
        finderKey = semRecord.getQuadRecordKey("D", false);
      }
      else
      {
        if (ms_bDebug) {
          ms_log.debug("find (s, ?p, ?o): s is constant over graph " + graph + " subj " + 
            subject);
        }
        finderKey = semRecord.getQuadRecordKey("C", false);
      }
    }
    else if (object != null)
    {
      if (ms_bDebug) {
        ms_log.debug("find (?s, ?p, o): o is constant over graph " + graph + " obj " + 
          object);
      }
      finderKey = semRecord.getQuadRecordKey("E", false);
    }
    else
    {
      if (ms_bDebug) {
        ms_log.debug("find (?s, ?p, ?o): graph only case " + graph);
      }
      finderKey = semRecord.getQuadRecordKey("F", false);
    }
    semRecord = null;
    ms_log.debug("find: key is ", finderKey);
    // The column list is looked up from the key's second major-path component, so it depends on
    // the layout getQuadRecordKey builds.
    Iterator<KeyValueVersion> resultIter = this.m_noSqlConn.find(finderKey, getConsistency(),
      OracleUtilsNoSql.getMajorKeyColumns(finderKey.getMajorPath().get(1)), getStoreIteratorConfig());
    // The wrapper converts the store's key-value results into quads; asId and namedGraphOnly are
    // passed through to it.
    return new QuadIteratorNoSql(resultIter, this.m_noSqlConn, asId, this, namedGraphOnly);
  }
  
  /**
   * Jena's isWildcard treats null as a wildcard too, so a null graph becomes ANY and searches
   * named graphs. An explicit default-graph node returns an empty iterator, because the default
   * graph is not a named graph.
   */
  public Iterator<Quad> findNG(Node graph, Node subject, Node predicate, Node object)
  {
    ms_log.debug("findNG: start");
    if (DatasetGraphBase.isWildcard(graph))
    {
      ms_log.debug("findNG: graph name is a wildcard, try with any");
      graph = Node.ANY;
    }
    if (isDefaultGraph(graph)) {
      return new LinkedList().iterator();
    }
    return find(graph, subject, predicate, object, false, true);
  }
  
  /**
   * Writes the add batch. With fewer quads than the degree of parallelism, or a DOP of 1, each
   * non-null quad is stored on this thread. Otherwise the batch is split into one bucket per
   * thread and the call waits for all of them to finish. The list is then cleared, quads that
   * failed are retried, and the add flag is reset.
   */
  private void flushAddBatch()
  {
    if (this.m_addBatch == null)
    {
      ms_log.debug("flushAddBatch: batch is null, do nothing");
      return;
    }
    if (ms_bDebug) {
      ms_log.debug("flushAddBatch: started - pool size is ", Integer.valueOf(this.m_addBatch.size()));
    }
    ThreadPoolNoSql addPool = new ThreadPoolNoSql(this.m_iDOP);
    List<BulkQuadUpdateExecuterNoSql> usedThreads = new ArrayList();
    if ((this.m_addBatch.size() < this.m_iDOP) || (this.m_iDOP == 1))
    {
      if (ms_bDebug) {
        ms_log.debug("flushAddBatch: started - batch is less than batch size");
      }
      for (int iIndexBucket = 0; iIndexBucket < this.m_addBatch.size(); iIndexBucket++)
      {
        if (ms_bDebug) {
          ms_log.debug("run: inserting bucket element ", Integer.valueOf(iIndexBucket));
        }
        if (this.m_addBatch.get(iIndexBucket) != null) {
          storeInNoSql(this.m_addBatch.get(iIndexBucket));
        }
      }
    }
    else
    {
      // split the batch into one bucket per thread; the last bucket takes the remainder
      int lBucketSize = this.m_addBatch.size() / this.m_iDOP;
      if (ms_bDebug) {
        ms_log.debug("flushAddBatch: started - bucket size is " + lBucketSize);
      }
      // If the pool size is below the DOP, an existing pool has its maximum raised to the DOP;
      // without a pool, m_iPoolSize is set to the DOP so getOracleNoSqlPool creates one of that
      // size. getOracleNoSqlPool throws PoolCreationException when the connection is null or
      // closed.
      OracleNoSqlPool pool = getOracleNoSqlPool();
      if (this.m_iPoolSize < this.m_iDOP)
      {
        ms_log.debug("fetchBindings: dop is greater than pool size, increase it");
        if (pool != null) {
          getOracleNoSqlPool().setMaxSize(this.m_iDOP);
        } else {
          this.m_iPoolSize = this.m_iDOP;
        }
        pool = getOracleNoSqlPool();
      }
      for (int indexBucket = 0; indexBucket < this.m_iDOP; indexBucket++)
      {
        int init = lBucketSize * indexBucket;
        int end = lBucketSize * (indexBucket + 1);
        if (indexBucket == this.m_iDOP - 1) {
          end = this.m_addBatch.size();
        }
        if (ms_bDebug) {
          ms_log.debug("flushAddBatch: started thread storing from " + init, new StringBuilder().append(
            " to ").append(end).toString());
        }
        // Each worker gets a subList view backed by the batch, which is why the batch is cleared
        // only after every worker has finished; a structural change to the backing list
        // invalidates its views.
        BulkQuadUpdateExecuterNoSql bu = new BulkQuadUpdateExecuterNoSql(pool, 
          this.m_addBatch.subList(init, end), 1);
        
        usedThreads.add(bu);
        addPool.runTask(bu);
      }
      addPool.shutdown();
      
      long lStartTime = System.currentTimeMillis();
      // busy-wait until all worker threads have finished
      while (!addPool.isTerminated()) {
        if (System.currentTimeMillis() - lStartTime % 1000L == 0L) {
          if (ms_bDebug) {
            ms_log.debug("flushAddBatch: Add threads still running");
          }
        }
      }
      // Totals and failed quads are collected only after termination, once each worker's figures
      // are final.
      for (int i = 0; i < usedThreads.size(); i++)
      {
        this.m_lRecordsLoaded += usedThreads.get(i).getRecordsProcessed();
        this.m_errorStoredQuads.addAll(usedThreads.get(i).getErrorQuads());
      }
    }
    ms_log.debug("flushAddBatch: clearing batch");
    this.m_addBatch.clear();
    // retry quads that the worker threads failed to store
    if ((this.m_errorStoredQuads != null) && (this.m_errorStoredQuads.size() > 0))
    {
      // Failed quads go back into the now empty batch and flushAddBatch runs again, repeating
      // while workers report failures. Failures are collected only in the threaded path; the
      // sequential path retries nothing.
      System.out.println("found error quads, try again size " + this.m_errorStoredQuads.size());
      this.m_addBatch.addAll(this.m_errorStoredQuads);
      this.m_errorStoredQuads = new ArrayList();
      flushAddBatch();
    }
    if (ms_bDebug)
    {
      ms_log.debug("flushAddBatch: done, quads processed ", Long.valueOf(this.m_lQuadsLoaded));
      
      ms_log.debug("flushAddBatch: done, samp quads processed ", 
        Long.valueOf(this.m_lSampQuadsLoaded));
    }
    // Resetting the flag lets isAddBatchEmpty report empty now that the list is cleared.
    this.m_bIsAddExecuted = false;
  }
  
  /**
   * Same split as flushAddBatch for the sampling batch, except that failed quads are not retried.
   * Shutdown and the wait run on both paths, and worker record counts are added to
   * m_lSampRecLoaded.
   */
  private void flushAddSampBatch()
  {
    if (this.m_addSampBatch == null)
    {
      ms_log.debug("flushAddSampBatch: batch is null, do nothing");
      return;
    }
    if (ms_bDebug) {
      ms_log.debug("flushAddSampBatch: started - pool size is ", 
        Integer.valueOf(this.m_addSampBatch.size()));
    }
    ThreadPoolNoSql addPool = new ThreadPoolNoSql(this.m_iDOP);
    List<BulkSampQuadUpdateExecuterNoSql> usedThreads = new ArrayList();
    if ((this.m_addSampBatch.size() < this.m_iDOP) || (this.m_iDOP == 1))
    {
      if (ms_bDebug) {
        ms_log.debug("flushAddSampBatch: started, batch is less than batch size");
      }
      for (int iIndexBucket = 0; iIndexBucket < this.m_addSampBatch.size(); 
        iIndexBucket++)
      {
        if (ms_bDebug) {
          ms_log.debug("run: inserting bucket element ", Integer.valueOf(iIndexBucket));
        }
        if (this.m_addSampBatch.get(iIndexBucket) != null) {
          storeSamplingInNoSql(this.m_addSampBatch.get(iIndexBucket));
        }
      }
    }
    else
    {
      int lBucketSize = this.m_addSampBatch.size() / this.m_iDOP;
      if (ms_bDebug) {
        ms_log.debug("flushAddSampBatch: started - bucket size is ", Integer.valueOf(lBucketSize));
      }
      OracleNoSqlPool pool = getOracleNoSqlPool();
      if (this.m_iPoolSize < this.m_iDOP)
      {
        ms_log.debug("fetchBindings: dop is greater than pool size, increase it");
        if (pool != null) {
          getOracleNoSqlPool().setMaxSize(this.m_iDOP);
        } else {
          this.m_iPoolSize = this.m_iDOP;
        }
        pool = getOracleNoSqlPool();
      }
      for (int indexBucket = 0; indexBucket < this.m_iDOP; indexBucket++)
      {
        int init = lBucketSize * indexBucket;
        int end = lBucketSize * (indexBucket + 1);
        if (indexBucket == this.m_iDOP - 1) {
          end = this.m_addSampBatch.size();
        }
        if (ms_bDebug) {
          ms_log.debug("flushAddSampBatch: started thread storing from " + init, 
            new StringBuilder().append(" to ").append(end).toString());
        }
        BulkSampQuadUpdateExecuterNoSql bu = new BulkSampQuadUpdateExecuterNoSql(
          pool, this.m_addSampBatch.subList(init, end), 1);
        
        usedThreads.add(bu);
        addPool.runTask(bu);
      }
    }
    addPool.shutdown();
    
    long lStartTime = System.currentTimeMillis();
    while (!addPool.isTerminated()) {
      if (System.currentTimeMillis() - lStartTime % 1000L == 0L) {
        ms_log.debug("flushAddSampBatch: Add threads still running");
      }
    }
    // On the sequential path the list of workers is empty, and storeSamplingInNoSql has already
    // updated the counter directly.
    for (int i = 0; i < usedThreads.size(); i++) {
      this.m_lSampRecLoaded += usedThreads.get(i).getRecordsProcessed();
    }
    ms_log.debug("flushAddSampBatch: clearing batch");
    this.m_addSampBatch.clear();
    if (ms_bDebug)
    {
      ms_log.debug("flushAddSampBatch: done, samp quads processed ", 
        Long.valueOf(this.m_lSampQuadsLoaded));
      
      ms_log.debug("flushAddSampBatch: done, samp records processed ", 
        Long.valueOf(this.m_lSampRecLoaded));
    }
    this.m_bIsAddSampExecuted = false;
  }
  
  /**
   * Writes all four batches in a fixed order: deletes, sampling deletes, adds, sampling adds.
   * Because add and delete each flush the opposite batch before buffering, pending adds and
   * deletes normally do not coexist, so this order does not reorder the caller's operations.
   */
  void flushDataset()
  {
    ms_log.debug("flushDataset: started");
    if (!isDelBatchEmpty())
    {
      ms_log.debug("flushDataset: delete batch is not empty, flush");
      flushDelBatch();
    }
    if (!isDelSampBatchEmpty())
    {
      ms_log.debug("flushDataset: delete sampling batch is not empty, flush");
      flushDelSampBatch();
    }
    if (!isAddBatchEmpty())
    {
      ms_log.debug("flushDataset: add batch is not empty, flush");
      flushAddBatch();
    }
    if (!isAddSampBatchEmpty())
    {
      ms_log.debug("flushDataset: add sampling batch is not empty, flush");
      flushAddSampBatch();
    }
  }
  
  /**
   * Removes the delete batch with the same sequential or threaded split as flushAddBatch. It runs
   * deleteFromNoSql per quad or workers in mode 2, then clears the list and the delete flag;
   * failed removals are not retried.
   */
  private void flushDelBatch()
  {
    if (this.m_delSampBatch == null)
    {
      ms_log.debug("flushDelSampBatch: batch is null, do nothing");
      return;
    }
    if (ms_bDebug) {
      ms_log.debug("flushDelSampBatch: started - pool size is ", 
        Integer.valueOf(this.m_delSampBatch.size()));
    }
    ThreadPoolNoSql delPool = new ThreadPoolNoSql(this.m_iDOP);
    List<BulkQuadUpdateExecuterNoSql> usedThreads = new ArrayList();
    if ((this.m_delBatch.size() < this.m_iDOP) || (this.m_iDOP == 1))
    {
      if (ms_bDebug) {
        ms_log.debug("flushDelBatch: started - batch is less than DOP ", Integer.valueOf(this.m_delBatch.size()));
      }
      for (int iIndexBucket = 0; iIndexBucket < this.m_delBatch.size(); 
        iIndexBucket++)
      {
        if (ms_bDebug) {
          ms_log.debug("run: deleting bucket element ", Integer.valueOf(iIndexBucket));
        }
        if (this.m_delBatch.get(iIndexBucket) != null) {
          deleteFromNoSql(this.m_delBatch.get(iIndexBucket));
        }
      }
    }
    else
    {
      int lBucketSize = this.m_delBatch.size() / this.m_iDOP;
      if (ms_bDebug) {
        ms_log.debug("flushDelBatch: started - bucket size is ", Integer.valueOf(lBucketSize));
      }
      OracleNoSqlPool pool = getOracleNoSqlPool();
      if (this.m_iPoolSize < this.m_iDOP)
      {
        ms_log.debug("fetchBindings: dop is greater than pool size, increase it");
        if (pool != null) {
          getOracleNoSqlPool().setMaxSize(this.m_iDOP);
        } else {
          this.m_iPoolSize = this.m_iDOP;
        }
        pool = getOracleNoSqlPool();
      }
      for (int indexBucket = 0; indexBucket < this.m_iDOP; indexBucket++)
      {
        int init = lBucketSize * indexBucket;
        int end = lBucketSize * (indexBucket + 1);
        if (indexBucket == this.m_iDOP - 1) {
          end = this.m_delBatch.size();
        }
        if (ms_bDebug) {
          ms_log.debug("flushDelBatch: started thread storing from " + init, 
            new StringBuilder().append(" to ").append(end).toString());
        }
        BulkQuadUpdateExecuterNoSql bu = new BulkQuadUpdateExecuterNoSql(pool, 
          this.m_delBatch.subList(init, end), 2);
        
        usedThreads.add(bu);
        delPool.runTask(bu);
      }
      delPool.shutdown();
      
      long lStartTime = System.currentTimeMillis();
      while (!delPool.isTerminated()) {
        if (System.currentTimeMillis() - lStartTime % 1000L == 0L) {
          if (ms_bDebug) {
            ms_log.debug("flushDelBatch: Delete threads still running");
          }
        }
      }
      for (int i = 0; i < usedThreads.size(); i++) {
        this.m_lRecordsDeleted += usedThreads.get(i).getRecordsProcessed();
      }
    }
    ms_log.debug("flushDelBatch: clearing batch");
    this.m_delBatch.clear();
    this.m_bIsDelExecuted = false;
    ms_log.debug("flushDelBatch: done");
    // The condition tests the shared add/delete counter, while the figures logged are the delete
    // counters.
    if ((this.m_lQuadsLoaded % 10000L == 0L) && (ms_bDebug))
    {
      ms_log.debug("flushDelBatch: done, quads processed ", Long.valueOf(this.m_lQuadsDeleted));
      
      ms_log.debug("flushDelBatch: done, records processed ", Long.valueOf(this.m_lRecordsDeleted));
    }
  }
  
  /**
   * Removes buffered sampling quads, sequentially or through workers in mode 2, then clears the
   * list and the flag; worker counts are added to m_lSampRecDeleted.
   */
  private void flushDelSampBatch()
  {
    if (this.m_delSampBatch == null)
    {
      ms_log.debug("flushDelSampBatch: batch is null, do nothing");
      return;
    }
    if (ms_bDebug) {
      ms_log.debug("flushDelSampBatch: started - pool size is ", 
        Integer.valueOf(this.m_delSampBatch.size()));
    }
    ThreadPoolNoSql delPool = new ThreadPoolNoSql(this.m_iDOP);
    List<BulkSampQuadUpdateExecuterNoSql> usedThreads = new ArrayList();
    if ((this.m_delSampBatch.size() < this.m_iDOP) || (this.m_iDOP == 1))
    {
      if (ms_bDebug) {
        ms_log.debug("flushDelSampBatch: started - batch is less than DOP ", 
          Integer.valueOf(this.m_delSampBatch.size()));
      }
      for (int iIndexBucket = 0; iIndexBucket < this.m_delSampBatch.size(); 
        iIndexBucket++)
      {
        if (ms_bDebug) {
          ms_log.debug("run: inserting bucket element ", Integer.valueOf(iIndexBucket));
        }
        if (this.m_delSampBatch.get(iIndexBucket) != null) {
          deleteSamplingFromNoSql(this.m_delSampBatch.get(iIndexBucket));
        }
      }
    }
    else
    {
      int lBucketSize = this.m_delSampBatch.size() / this.m_iDOP;
      if (ms_bDebug) {
        ms_log.debug("flushDelSampBatch: started - bucket size is ", Integer.valueOf(lBucketSize));
      }
      OracleNoSqlPool pool = getOracleNoSqlPool();
      if (this.m_iPoolSize < this.m_iDOP)
      {
        ms_log.debug("fetchBindings: dop is greater than pool size, increase it");
        if (pool != null) {
          getOracleNoSqlPool().setMaxSize(this.m_iDOP);
        } else {
          this.m_iPoolSize = this.m_iDOP;
        }
        pool = getOracleNoSqlPool();
      }
      for (int indexBucket = 0; indexBucket < this.m_iDOP; indexBucket++)
      {
        int init = lBucketSize * indexBucket;
        int end = lBucketSize * (indexBucket + 1);
        if (indexBucket == this.m_iDOP - 1) {
          end = this.m_delSampBatch.size();
        }
        if (ms_bDebug) {
          ms_log.info("flushDelSampBatch: started thread storing from " + init, 
            new StringBuilder().append(" to ").append(end).toString());
        }
        BulkSampQuadUpdateExecuterNoSql bu = new BulkSampQuadUpdateExecuterNoSql(
          pool, this.m_delSampBatch.subList(init, end), 2);
        
        usedThreads.add(bu);
        delPool.runTask(bu);
      }
    }
    delPool.shutdown();
    long lStartTime = System.currentTimeMillis();
    while (!delPool.isTerminated()) {
      if (System.currentTimeMillis() - lStartTime % 1000L == 0L) {
        if (ms_bDebug) {
          ms_log.debug("flushDelSampBatch: Delete threads still running");
        }
      }
    }
    for (int i = 0; i < usedThreads.size(); i++) {
      this.m_lSampRecDeleted += usedThreads.get(i).getRecordsProcessed();
    }
    ms_log.debug("flushDelSampBatch: clearing batch");
    this.m_delSampBatch.clear();
    this.m_bIsDelSampExecuted = false;
    ms_log.debug("flushDelSampBatch: done");
    if ((this.m_lQuadsLoaded % 10000L == 0L) && (ms_bDebug))
    {
      ms_log.debug("flushDelSampBatch: done, quads processed ", 
        Long.valueOf(this.m_lSampQuadsDeleted));
      
      ms_log.debug("flushDelSampBatch: done, records processed ", Long.valueOf(this.m_lSampRecDeleted));
    }
  }
  
  /**
   * Handed to every graph object that getGraph creates.
   */
  Attachment getAttachment()
  {
    return this.m_attachment;
  }
  
  protected ExecutionContext getExecutionContext()
  {
    ms_log.debug("setExecutionContext: executed");
    return this.m_execCtxt;
  }
  
  public int getBatchSize()
  {
    ms_log.debug("getBatchSize: executed");
    return this.m_iBatchSize;
  }
  
  public Consistency getConsistency()
  {
    ms_log.debug("getConsistency: executed");
    return this.m_consistency;
  }
  
  public OracleGraphNoSql getDefaultGraph()
  {
    ms_log.debug("getDefaultGraph: executed");
    return getGraph(Quad.defaultGraphIRI);
  }
  
  public int getDOP()
  {
    ms_log.debug("getDOP: executed");
    return this.m_iDOP;
  }
  
  /**
   * store scans with an incomplete major path run with the dataset's degree of parallelism; with
   * a DOP of 1 there is no config and the scan is single threaded.
   */
  public StoreIteratorConfig getStoreIteratorConfig()
  {
    if (this.m_iDOP > 1) {
      return new StoreIteratorConfig().setMaxConcurrentRequests(this.m_iDOP);
    }
    return null;
  }
  
  public Durability getDurability()
  {
    ms_log.debug("getDurability: executed");
    return this.m_durability;
  }
  
  /**
   * Returns a cached graph object while it is open; a closed one is removed and rebuilt. The
   * default graph is built as OracleGraphNoSql and named graphs as OracleNamedGraphNoSql. Both are
   * linked back to this dataset, given its attachment and batch size, and put into the static
   * cache, which holds at most 10 entries.
   */
  public OracleGraphNoSql getGraph(Node graph)
  {
    if ((cacheGraphs != null) && 
      (cacheGraphs.containsKey(graph)))
    {
      if (ms_bDebug) {
        ms_log.debug("getGraph: graph in cache ", graph);
      }
      OracleGraphNoSql graphOr = cacheGraphs.get(graph);
      if (ms_bDebug) {
        ms_log.debug("getGraph: graph is ", graphOr);
      }
      if (!graphOr.isClosed()) {
        return graphOr;
      }
      cacheGraphs.remove(graph);
    }
    ms_log.debug("getGraph: graph not in cache, creating from scratch");
    // The name is used only for logging.
    String szGraphName = "";
    if (isDefaultGraph(graph))
    {
      if (ms_bDebug) {
        ms_log.debug("getGraph: default graph");
      }
      OracleGraphNoSql oracleGraph = 
        new OracleGraphNoSql(this.m_noSqlConn, this.m_iBatchSize);
      
      oracleGraph.setAttachment(getAttachment());
      oracleGraph.setDatasetGraphNoSql(this);
      if (cacheGraphs != null) {
        cacheGraphs.put(graph, oracleGraph);
      }
      return oracleGraph;
    }
    if (graph != null) {
      szGraphName = graph.toString();
    }
    if (ms_bDebug) {
      ms_log.debug("getGraph: start with Node ", szGraphName);
    }
    OracleGraphNoSql oracleGraph = 
      new OracleNamedGraphNoSql(graph, this.m_noSqlConn, this.m_iBatchSize);
    
    oracleGraph.setAttachment(this.m_attachment);
    oracleGraph.setDatasetGraphNoSql(this);
    if (cacheGraphs != null) {
      cacheGraphs.put(graph, oracleGraph);
    }
    return oracleGraph;
  }
  
  public OracleNoSqlConnection getOracleNoSqlConnection()
  {
    ms_log.debug("getOracleNoSqlConnection: executed");
    return this.m_noSqlConn;
  }
  
  /**
   * Creates the pool on first use from the connection's store name, host and port, sized by
   * m_iPoolSize. It throws when the connection is null or closed, even if a pool already exists,
   * and returns null when no pool exists and the pool size is 0.
   */
  protected OracleNoSqlPool getOracleNoSqlPool()
  {
    ms_log.debug("getOracleNoSqlPool: executed");
    if ((this.m_noSqlPool == null) && (this.m_noSqlConn != null) && (this.m_iPoolSize > 0))
    {
      ms_log.debug("getOracleNoSqlPool: pool not defined, create instance");
      
      setOracleNoSqlPool(OracleNoSqlPool.createInstance(
        this.m_noSqlConn.getStoreName(), this.m_noSqlConn.getHostName(), 
        this.m_noSqlConn.getHostPort(), this.m_iPoolSize, true));
    }
    else if ((this.m_noSqlConn == null) || (this.m_noSqlConn.isClosed()))
    {
      throw new PoolCreationException(
        "Pool cannot be created, Oracle NoSQL Connection is already closed");
    }
    return this.m_noSqlPool;
  }
  
  protected double getSamplingRate()
  {
    ms_log.debug("getSamplingPercentage: executed");
    return this.m_lSampRate;
  }
  
  /**
   * Not empty when the add flag is set or the list holds quads; a null list with the flag clear
   * counts as empty.
   */
  private boolean isAddBatchEmpty()
  {
    ms_log.debug("isAddBatchEmpty: executed");
    if ((this.m_bIsAddExecuted) || (
      (this.m_addBatch != null) && (this.m_addBatch.size() > 0)))
    {
      ms_log.debug("isAddBatchEmpty: not empty");
      return false;
    }
    ms_log.debug("isAddBatchEmpty: empty");
    return true;
  }
  
  /**
   * A null list counts as full; otherwise full means at least the batch size. With 1000, a size of
   * 999 is not full and 1000 is. Callers check only after adding, so the list is non-null.
   */
  private boolean isAddBatchFull()
  {
    ms_log.debug("isAddBatchFull: executed");
    if ((this.m_addBatch != null) && (this.m_addBatch.size() < getBatchSize()))
    {
      ms_log.debug("isAddBatchFull: not full");
      return false;
    }
    ms_log.debug("isAddBatchFull: full");
    return true;
  }
  
  /**
   * Same rule as isAddBatchEmpty, applied to the sampling add batch and its flag.
   */
  private boolean isAddSampBatchEmpty()
  {
    ms_log.debug("isAddSampBatchEmpty: executed");
    if ((this.m_bIsAddSampExecuted) || (
      (this.m_addSampBatch != null) && (this.m_addSampBatch.size() > 0)))
    {
      ms_log.debug("isAddSampBatchEmpty: not empty");
      return false;
    }
    ms_log.debug("isAddSampBatchEmpty: empty");
    return true;
  }
  
  private boolean isAddSampBatchFull()
  {
    ms_log.debug("isAddSampBatchFull: executed");
    if ((this.m_addSampBatch != null) && (this.m_addSampBatch.size() < getBatchSize()))
    {
      ms_log.debug("isAddSampBatchFull: not full");
      return false;
    }
    ms_log.debug("isAddSampBatchFull: full");
    return true;
  }
  
  /**
   * True only when all four batches are empty by their list and flag rules; reads and close use it
   * to decide whether to flush.
   */
  protected boolean isDatasetBulkEmpty()
  {
    if ((isAddBatchEmpty()) && (isAddSampBatchEmpty()) && (isDelBatchEmpty()) && 
      (isDelSampBatchEmpty()))
    {
      ms_log.debug("isDatasetBulkEmpty: dataset bulk is empty");
      return true;
    }
    ms_log.debug("isDatasetBulkEmpty: dataset bulk is not empty");
    return false;
  }
  
  /**
   * Null counts as the default graph, as does any node Quad.isDefaultGraph accepts, so callers
   * treat both the same.
   */
  protected static boolean isDefaultGraph(Node graph)
  {
    ms_log.debug("isDefaultGraph: executed");
    return (graph == null) || (Quad.isDefaultGraph(graph));
  }
  
  /**
   * Same rule as isAddBatchEmpty for the delete batch; add uses it to decide whether pending
   * deletes must be flushed first.
   */
  private boolean isDelBatchEmpty()
  {
    ms_log.debug("isDelBatchEmpty: executed");
    if ((this.m_bIsDelExecuted) || (
      (this.m_delBatch != null) && (this.m_delBatch.size() > 0)))
    {
      ms_log.debug("isDelBatchEmpty: batch is not empty");
      return false;
    }
    ms_log.debug("isDelBatchEmpty: batch is empty");
    return true;
  }
  
  private boolean isDelBatchFull()
  {
    ms_log.debug("isDelBatchFull: executed");
    if ((this.m_delBatch != null) && (this.m_delBatch.size() < getBatchSize()))
    {
      ms_log.debug("isDelBatchEmpty: batch is not full");
      return false;
    }
    ms_log.debug("isDelBatchEmpty: batch is full");
    return true;
  }
  
  private boolean isDelSampBatchEmpty()
  {
    ms_log.debug("isDelSampBatchEmpty: executed");
    if ((this.m_bIsDelSampExecuted) || (
      (this.m_delSampBatch != null) && (this.m_delSampBatch.size() > 0)))
    {
      ms_log.debug("isDelSampBatchEmpty: batch is not empty");
      return false;
    }
    ms_log.debug("isDelSampBatchEmpty: batch is empty");
    return true;
  }
  
  private boolean isDelSampBatchFull()
  {
    ms_log.debug("isDelSampBatchFull: executed");
    if ((this.m_delSampBatch != null) && 
      (this.m_delSampBatch.size() < getBatchSize()))
    {
      ms_log.debug("isDelSampBatchFull: batch is not full");
      return false;
    }
    ms_log.debug("isDelSampBatchFull: batch is not full");
    return true;
  }
  
  /**
   * Checks the default graph first, then each named graph the store still lists, and returns false
   * at the first one with triples. An open cached graph object is reused; otherwise a temporary
   * named graph object is built, which is neither cached nor closed here.
   */
  public boolean isEmpty()
  {
    if (ms_bDebug)
    {
      ms_log.debug("isEmpty: started");
      
      ms_log.debug("isEmpty: get graph names");
    }
    long size = getDefaultGraph().size();
    if (size > 0L)
    {
      ms_log.debug("isEmpty: default graph contains triples, return false");
      return false;
    }
    Iterator<Node> graphNodes = listGraphNodes();
    
    ms_log.debug("isEmpty: iterate over named graphs to check if they are empty");
    while (graphNodes.hasNext())
    {
      Node graphNode = graphNodes.next();
      OracleGraphNoSql graph = null;
      if ((cacheGraphs != null) && 
        (cacheGraphs.containsKey(graphNode))) {
        graph = cacheGraphs.get(graphNode);
      }
      if ((graph == null) || (graph.isClosed())) {
        graph = new OracleNamedGraphNoSql(graphNode, this.m_noSqlConn);
      }
      size = graph.size();
      if (size > 0L)
      {
        ms_log.debug("isEmpty: named graph contains triples, return false");
        return false;
      }
    }
    ms_log.debug("isEmpty: named graph does not contains triples, return true");
    return true;
  }
  
  /**
   * Reloads the names from the store on every call, flushing pending batches first, and iterates
   * the shared list directly.
   */
  public synchronized Iterator<Node> listGraphNodes()
  {
    ms_log.debug("listGraphNodes: executed");
    
    listGraphNodesFromKV();
    
    return m_graphNames.iterator();
  }
  
  /**
   * Ignores null and default-graph names; it expects the shared list to be loaded already, which
   * add ensures.
   */
  private synchronized void addGraphNameToCache(Node graphName)
  {
    if ((graphName != null) && (!Quad.isDefaultGraph(graphName))) {
      m_graphNames.add(graphName);
    }
  }
  
  private synchronized void removeGraphNameFromCache(Node graphName)
  {
    if ((graphName != null) && (m_graphNames != null) && (!Quad.isDefaultGraph(graphName))) {
      m_graphNames.remove(graphName);
    }
  }
  
  /**
   * Flushes pending batches so new graphs are visible, replaces the shared list with the store's
   * candidate graph names, then removes each name with no F record under its graph id. Null
   * entries are kept.
   */
  private synchronized void listGraphNodesFromKV()
  {
    ms_log.debug("listGraphNodesFromKV: executed");
    if (!isDatasetBulkEmpty()) {
      flushDataset();
    }
    m_graphNames = this.m_noSqlConn.getPossibleGraphNodes();
    // keep only graph names that still have at least one quad stored
    for (int i = 0; i < m_graphNames.size(); i++)
    {
      Node graphName = m_graphNames.get(i);
      if (graphName != null)
      {
        List<String> majorPath = OracleUtilsNoSql.getMajorPathBaseKey("F");
        majorPath.add(RdfResourceNoSql.getIdFromNode(graphName, null));
        
        Key key = Key.createKey(majorPath);
        if (!this.m_noSqlConn.findOneElementFrom(key, getConsistency(), OracleUtilsNoSql.getMajorKeyColumns("F"), getStoreIteratorConfig()))
        {
          removeGraphNameFromCache(graphName);
          
          // Removing shifts later names one place left, so the index steps back to recheck the
          // same slot. For [g1, g2, g3] with g1 empty, i goes to -1 and the loop's increment then
          // examines g2 at index 0.
          i--;
        }
      }
    }
  }
  
  /**
   * Uses an empty base URI and a degree of parallelism of 8.
   */
  public static void load(InputStream input, Lang lang, OracleNoSqlConnection conn, int batchsize)
  {
    load(input, lang, conn, "", batchsize, 8);
  }
  
  public static void load(String fileName, Lang lang, OracleNoSqlConnection conn, int batchsize)
    throws FileNotFoundException
  {
    load(fileName, lang, conn, "", batchsize, 8);
  }
  
  /**
   * Uses a batch size of 10000, which setBatchSize accepts while MAX_BATCH is above it, and a
   * degree of parallelism of 8.
   */
  public static void load(String fileName, Lang lang, OracleNoSqlConnection conn, String baseUri)
    throws FileNotFoundException
  {
    load(fileName, lang, conn, baseUri, 10000, 8);
  }
  
  public static void load(InputStream input, Lang lang, OracleNoSqlConnection conn, String baseUri)
  {
    load(input, lang, conn, baseUri, 10000, 8);
  }
  
  /**
   * Parses the file with RIOT and sends the quads through a StreamRDFQuadsNoSql sink into a new
   * dataset on the connection, with the given batch size, a sampling rate of 0.003 and the DOP
   * clamped by setDOP. The file stream is closed in a finally block, and a failure to close it is
   * only logged.
   */
  public static void load(String fileName, Lang lang, OracleNoSqlConnection conn, String baseUri, int batchsize, int dop)
    throws FileNotFoundException
  {
    if (ms_bDebug) {
      ms_log.debug("load: started with file ", fileName);
    }
    long lStartTime = System.currentTimeMillis();
    
    SysRIOT.wireIntoJena();
    try
    {
      if (ms_bDebug) {
        ms_log.debug("load: create DatasetGraphNoSql object with batch size ", 
          Integer.valueOf(batchsize));
      }
      DatasetGraphNoSql dataset = 
        createFrom(new OracleGraphNoSql(conn));
      dataset.setOracleNoSqlConnection(conn);
      dataset.setBatchSize(batchsize);
      dataset.setSamplingRate(0.003D);
      dataset.setDOP(dop);
      if (ms_bDebug) {
        ms_log.debug("load: create quads sink of data file ");
      }
      StreamRDFQuadsNoSql sink = new StreamRDFQuadsNoSql(dataset);
      
      // The file is opened after the dataset is created; a FileNotFoundException is logged and
      // rethrown to the caller.
      FileInputStream in = new FileInputStream(new File(fileName));
      try
      {
        RiotReader.parse(in, lang, baseUri, sink);
      }
      finally
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          ms_log.debug("load: file stream could not be closed", e);
        }
      }
      
      if (ms_bDebug)
      {
        ms_log.debug("load: quads inserted ", Long.valueOf(dataset.m_lQuadsLoaded));
        
        ms_log.debug("load: samp quads inserted ", Long.valueOf(dataset.m_lSampQuadsLoaded));
        
        ms_log.debug("load: quad records inserted ", Long.valueOf(dataset.m_lSampRecLoaded));
        
        ms_log.debug("load: samp quad records inserted ", Long.valueOf(dataset.m_lSampRecLoaded));
        
        ms_log.debug("load: URI records inserted ", Long.valueOf(ms_lRdfResLoaded));
        
        ms_log.debug("load: time  ", Long.valueOf(System.currentTimeMillis() - lStartTime));
      }
    }
    catch (FileNotFoundException e)
    {
      ms_log.error("load: error, can't open file, error is ", e);
      throw e;
    }
  }
  
  /**
   * Same load for a stream that the caller opened and still owns. A null stream raises
   * OracleNoSqlException, and the sampling rate stays at the dataset's default.
   */
  public static void load(InputStream input, Lang lang, OracleNoSqlConnection conn, String baseUri, int batchsize, int dop)
  {
    if (ms_bDebug) {
      ms_log.debug("load(inputstream): started ");
    }
    if (input == null)
    {
      ms_log.error("load(inputStream: inputstream cannot be null");
      throw new OracleNoSqlException("InputStream cannot be null");
    }
    long lStartTime = System.currentTimeMillis();
    
    SysRIOT.wireIntoJena();
    
    if (ms_bDebug) {
      ms_log.debug("load: create DatasetGraphNoSql object with batch size ", 
        Integer.valueOf(batchsize));
    }
    DatasetGraphNoSql dataset = 
      createFrom(new OracleGraphNoSql(conn));
    dataset.setOracleNoSqlConnection(conn);
    dataset.setBatchSize(batchsize);
    dataset.setDOP(dop);
    if (ms_bDebug) {
      ms_log.debug("load: create quads sink of data file ");
    }
    StreamRDFQuadsNoSql sink = new StreamRDFQuadsNoSql(dataset);
    
    RiotReader.parse(input, lang, baseUri, sink);
    
    if (ms_bDebug)
    {
      ms_log.debug("load: quads inserted ", Long.valueOf(dataset.m_lQuadsLoaded));
      
      ms_log.debug("load: samp quads inserted ", Long.valueOf(dataset.m_lSampQuadsLoaded));
      
      ms_log.debug("load: quad records inserted ", Long.valueOf(dataset.m_lSampRecLoaded));
      
      ms_log.debug("load: samp quad records inserted ", Long.valueOf(dataset.m_lSampRecLoaded));
      
      ms_log.debug("load: URI records inserted ", Long.valueOf(ms_lRdfResLoaded));
      
      ms_log.debug("load: time  ", Long.valueOf(System.currentTimeMillis() - lStartTime));
    }
    // Closing flushes the last partial batch; without it, quads still buffered below the batch
    // size would never be written.
    dataset.close();
  }
  
  /**
   * Used only in debug messages. Null and ANY print as "?" plus the position letter, and other
   * nodes print their text after a UTF-8 round trip, falling back to plain toString if the
   * encoding is unavailable.
   */
  private String print(Node node, String position)
  {
    if ((node == null) || (node.equals(Node.ANY))) {
      return "?" + position;
    }
    try
    {
      return OracleUtilsNoSql.getBytesAsUTF8String(node.toString().getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e) {}
    return node.toString();
  }
  
  /**
   * Flushes pending batches, then deletes the graph's quads, its stored name record, its entry in
   * the shared name list and its cached graph object. The cached object is also dropped right
   * away, not left for getGraph to find closed.
   */
  public void removeGraph(Node graph)
  {
    ms_log.debug("removeGraph: started");
    if (!isDatasetBulkEmpty()) {
      flushDataset();
    }
    long lStartTime = System.currentTimeMillis();
    if (ms_bDebug) {
      ms_log.debug("removeGraph: named graph is ", graph);
    }
    clearGraph(graph);
    
    removeGraphName(graph);
    removeGraphNameFromCache(graph);
    if ((cacheGraphs != null) && (cacheGraphs.containsKey(graph))) {
      cacheGraphs.remove(graph);
    }
    // Tests the info level but writes debug messages, so the figures appear only when both levels
    // are on.
    if (ms_log.isInfoEnabled())
    {
      ms_log.debug("removeGraph: quads removed ", Long.valueOf(this.m_lQuadsDeleted));
      
      ms_log.debug("removeGraph: samp quads removed ", Long.valueOf(this.m_lSampQuadsDeleted));
      
      ms_log.debug("removeGraph: quad records removed ", Long.valueOf(this.m_lSampRecDeleted));
      
      ms_log.debug("removeGraph: samp quad records removed ", Long.valueOf(this.m_lSampRecDeleted));
      
      ms_log.debug("removeGraph: time  ", Long.valueOf(System.currentTimeMillis() - lStartTime));
    }
  }
  
  void setAttachment(Attachment attachment)
  {
    this.m_attachment = attachment;
  }
  
  /**
   * Values outside 1 to MAX_BATCH - 1 are ignored and the previous size stays; with the default
   * MAX_BATCH of 100000, both 0 and 100000 are ignored.
   */
  public void setBatchSize(int batchSize)
  {
    if (ms_bDebug) {
      ms_log.debug("setBatchSize: executed with batch size ", 
        Integer.valueOf(batchSize));
    }
    if ((batchSize > 0) && (batchSize < MAX_BATCH)) {
      this.m_iBatchSize = batchSize;
    }
  }
  
  public void setConsistency(Consistency consistency)
  {
    ms_log.debug("setConsistency: executed");
    this.m_consistency = consistency;
  }
  
  /**
   * Deletes the current default-graph records, then copies g into the default graph; addGraph
   * closes g afterwards.
   */
  public void setDefaultGraph(Graph g)
  {
    ms_log.debug("setDefaultGraph: start");
    
    getDefaultGraph().clearRepository();
    addGraph(Quad.defaultGraphIRI, g);
    ms_log.debug("setDefaultGraph: done");
  }
  
  /**
   * A DOP of 0 becomes 1 and values above MAX_DOP are capped; with the default MAX_DOP of 16,
   * setDOP(20) stores 16.
   */
  public void setDOP(int dop)
  {
    ms_log.debug("setDOP: executed with DOP ", Integer.valueOf(dop));
    if (dop == 0)
    {
      ms_log.debug("setDOP: dop is 0, set as 1");
      dop = 1;
    }
    else if (dop > MAX_DOP)
    {
      ms_log.debug("setDOP: dop is greater than max, set as max");
      dop = MAX_DOP;
    }
    this.m_iDOP = dop;
  }
  
  public void setDurability(Durability durability)
  {
    ms_log.debug("setDurability: executed");
    this.m_durability = durability;
  }
  
  protected void setExecutionContext(ExecutionContext execContext)
  {
    ms_log.debug("setExecutionContext: executed");
    this.m_execCtxt = execContext;
  }
  
  /**
   * A null or closed connection raises OracleNoSqlException and the current connection is kept.
   */
  protected void setOracleNoSqlConnection(OracleNoSqlConnection conn)
  {
    ms_log.debug("setOracleNoSqlConnection: executed");
    if ((conn == null) || (conn.isClosed())) {
      throw new OracleNoSqlException("Oracle NoSQL Connection cannot be null or closed");
    }
    this.m_noSqlConn = conn;
  }
  
  /**
   * A null pool raises NullPoolException.
   */
  protected void setOracleNoSqlPool(OracleNoSqlPool pool)
  {
    ms_log.debug("setOracleNoSqlPool: executed");
    if (pool == null) {
      throw new NullPoolException("Oracle NoSQL Pool cannot be null or closed");
    }
    this.m_noSqlPool = pool;
  }
  
  /**
   * Accepts only 0 < poolSize < MAX_DOP, so the default limit of 16 allows 1 to 15; other values
   * leave the size unchanged.
   */
  protected synchronized void setPoolSize(int poolSize)
  {
    ms_log.debug("setPoolSize: executed");
    if ((poolSize > 0) && (poolSize < MAX_DOP)) {
      this.m_iPoolSize = poolSize;
    }
  }
  
  /**
   * No range check here; add uses the rate in its per-thousand test, and only analyze rejects
   * values outside 0 to 1.
   */
  protected void setSamplingRate(double sampRate)
  {
    if (ms_bDebug) {
      ms_log.debug("setSamplingPercentage: executed with samp size ", 
        Double.valueOf(sampRate));
    }
    this.m_lSampRate = sampRate;
  }
  
  /**
   * Returns the number of named graphs that still have stored quads, after reloading the list; it
   * does not count quads.
   */
  public long size()
  {
    ms_log.debug("size: executed");
    
    ms_log.debug("size: get graph names and iterate over list to count size");
    listGraphNodesFromKV();
    return m_graphNames.size();
  }
  
  /**
   * Builds the record for the quad and calls storeIfAbsentRecord for each of its six index keys.
   * The int results are summed and then compared with 6, one per key: a total of -6 is logged as
   * already inserted, and any other total below 6 is printed as a failed load.
   */
  private void storeInNoSql(OracleQuadNoSql quad)
  {
    int lRecordsProcessed = 0;
    QuadRecordNoSql record = QuadRecordNoSql.createInstance(
      quad.asTriple(), quad.getGraph(), 
      quad.getRuleBaseId(), false, true, this.m_noSqlConn, quad.getDurability());
    
    ms_log.debug("storeInNoSql: insert record N-PSO");
    
    lRecordsProcessed = (int)(lRecordsProcessed + 
      this.m_noSqlConn.storeIfAbsentRecord(record.getQuadRecordKey("F", true), 
      this.ms_baEmpty, quad
      .getDurability()));
    
    ms_log.debug("storeInNoSql: insert record P-OSG");
    
    lRecordsProcessed = (int)(lRecordsProcessed + 
      this.m_noSqlConn.storeIfAbsentRecord(record.getQuadRecordKey("A", true), 
      this.ms_baEmpty, quad
      .getDurability()));
    
    ms_log.debug("storeInNoSql: insert record P-SOG");
    
    lRecordsProcessed = (int)(lRecordsProcessed + 
      this.m_noSqlConn.storeIfAbsentRecord(record.getQuadRecordKey("B", true), 
      this.ms_baEmpty, quad
      .getDurability()));
    
    ms_log.debug("storeInNoSql: insert record S-ONP");
    
    lRecordsProcessed = (int)(lRecordsProcessed + 
      this.m_noSqlConn.storeIfAbsentRecord(record.getQuadRecordKey("D", true), 
      this.ms_baEmpty, quad
      .getDurability()));
    
    ms_log.debug("storeInNoSql: insert record S-NOP");
    
    lRecordsProcessed = (int)(lRecordsProcessed + 
      this.m_noSqlConn.storeIfAbsentRecord(record.getQuadRecordKey("C", true), 
      this.ms_baEmpty, quad
      .getDurability()));
    
    ms_log.debug("storeInNoSql: insert record O-GPS");
    
    lRecordsProcessed = (int)(lRecordsProcessed + 
      this.m_noSqlConn.storeIfAbsentRecord(record.getQuadRecordKey("E", true), 
      this.ms_baEmpty, quad
      .getDurability()));
    
    this.m_lRecordsLoaded += lRecordsProcessed;
    if (lRecordsProcessed == -6)
    {
      ms_log.debug("Quad " + quad + " already inserted");
    }
    else if (lRecordsProcessed < 6)
    {
      System.out.println("Quad " + quad + " could not be loaded");
    }
    if (ms_bDebug) {
      ms_log.debug("storeInNoSql: done, triples inserted: ", 
        Long.valueOf(this.m_lRecordsLoaded));
    }
  }
  
  /**
   * Writes the six lowercase sampling keys for the quad with storeIfAbsentRecord, adding each
   * result straight into m_lSampRecLoaded without a per-quad check.
   */
  private void storeSamplingInNoSql(OracleQuadNoSql quad)
  {
    if (ms_bDebug) {
      ms_log.debug("storeInNoSql: starts with quad ", quad);
    }
    SampQuadRecordNoSql record = SampQuadRecordNoSql.createInstance(
      quad.asTriple(), quad.getGraph(), 
      quad.getRuleBaseId(), false);
    
    ms_log.debug("storeInNoSql: insert sampling record N-PSO");
    
    this.m_lSampRecLoaded += this.m_noSqlConn.storeIfAbsentRecord(record.getSampQuadRecordKey("f", true), 
      this.ms_baEmpty, quad
      .getDurability());
    
    ms_log.debug("storeInNoSql: insert sampling record P-OSN");
    
    this.m_lSampRecLoaded += this.m_noSqlConn.storeIfAbsentRecord(record.getSampQuadRecordKey("a", true), 
      this.ms_baEmpty, quad
      .getDurability());
    
    ms_log.debug("storeInNoSql: insert sampling record P-SON");
    
    this.m_lSampRecLoaded += this.m_noSqlConn.storeIfAbsentRecord(record.getSampQuadRecordKey("b", true), 
      this.ms_baEmpty, quad
      .getDurability());
    
    ms_log.debug("storeInNoSql: insert sampling record S-OGP");
    
    this.m_lSampRecLoaded += this.m_noSqlConn.storeIfAbsentRecord(record.getSampQuadRecordKey("d", true), 
      this.ms_baEmpty, quad
      .getDurability());
    
    ms_log.debug("storeInNoSql: insert sampling record S-NOP");
    
    this.m_lSampRecLoaded += this.m_noSqlConn.storeIfAbsentRecord(record.getSampQuadRecordKey("c", true), 
      this.ms_baEmpty, quad
      .getDurability());
    
    ms_log.debug("storeInNoSql: insert sampling record O-GPS");
    
    this.m_lSampRecLoaded += this.m_noSqlConn.storeIfAbsentRecord(record.getSampQuadRecordKey("e", true), 
      this.ms_baEmpty, quad
      .getDurability());
    if (ms_bDebug) {
      ms_log.debug("storeInNoSql: done, sampling triples inserted: ", 
        Long.valueOf(this.m_lSampRecLoaded));
    }
  }
  
  /**
   * For a named graph, stores the graph's text as UTF-8 bytes under a G key derived from its id,
   * only if that key is absent. An encoding failure raises AddDeniedException; default-graph names
   * are never stored.
   */
  void storeGraphName(Node graph)
  {
    if (ms_bDebug) {
      ms_log.debug("storeGraphName: started with graph name ", graph);
    }
    if (!isDefaultGraph(graph))
    {
      ms_log.debug("storeGraphName: get graph name id");
      String graphHash = RdfResourceNoSql.getIdFromNode(graph, null);
      
      ms_log.debug("storeGraphName: generate graph name key");
      Key key = OracleUtilsNoSql.getKeyFromString(graphHash, "G", true);
      try
      {
        byte[] graphName = OracleUtilsNoSql.getStringAsUTF8Bytes(graph.toString());
        
        ms_log.debug("storeGraphName: store graph name");
        this.m_noSqlConn.storeIfAbsentRecord(key, graphName, this.m_durability);
      }
      catch (UnsupportedEncodingException e)
      {
        ms_log.debug("storeGraphName: graph name cannot be encoded to UTF-8", e);
        throw new AddDeniedException("graph name cannot be encoded to UTF-8");
      }
    }
  }
  
  /**
   * Removes the G record holding a named graph's name; the default graph is skipped. A null
   * connection raises NullConnectionException.
   */
  void removeGraphName(Node graph)
  {
    if (ms_bDebug) {
      ms_log.debug("storeGraphName: started with graph name ", graph);
    }
    if (this.m_noSqlConn == null) {
      throw new NullConnectionException("Oracle NoSQL Connection cannot be set to null");
    }
    if (!isDefaultGraph(graph))
    {
      ms_log.debug("storeGraphName: get graph name id");
      String graphHash = RdfResourceNoSql.getIdFromNode(graph, null);
      
      ms_log.debug("storeGraphName: generate graph name key");
      Key key = OracleUtilsNoSql.getKeyFromString(graphHash, "G", true);
      
      ms_log.debug("storeGraphName: store graph name");
      this.m_noSqlConn.removeRecords(key);
    }
    else if (ms_bDebug)
    {
      ms_log.debug("storeGraphName: graph name is null or default graph, ", " do nothing");
    }
  }
}
