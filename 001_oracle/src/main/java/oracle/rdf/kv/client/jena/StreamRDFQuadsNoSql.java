package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;

import org.apache.jena.atlas.lib.Tuple;
import org.apache.jena.riot.system.StreamRDF;

/**
 * Implementation of StreamRDF interface, implementing method finish, triple, base,
 * prefix, quad, start and tuple. Defines a dataset sink
 */
class StreamRDFQuadsNoSql implements StreamRDF {

  /**
   * Static, so console or slf4j mode and the cached debug flag are fixed once, when the class
   * loads.
   */
  private static SimpleLog ms_log = SimpleLog.getLog(StreamRDFQuadsNoSql.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();

  private DatasetGraphNoSql m_dataset = null;
  private boolean m_bClosed = false;
  private int m_lQuadsLoaded;
  private long m_lStartTime;

  /* Constructor */
  StreamRDFQuadsNoSql(DatasetGraphNoSql dsgns) {
    this.m_dataset = dsgns;
    m_lStartTime = System.currentTimeMillis();
    m_lQuadsLoaded = 0;

    if (ms_bDebug) {
      ms_log.debug("constructor: done");
    }
  }

  @Override
  public void finish() {
    ms_log.debug("finish: executed");

    // A repeated finish is skipped only while tracing is on. Otherwise the dataset is closed
    // again.
    if (m_bClosed && OracleUtilsNoSql.inTrace()) {
      ms_log.debug("finish: sink already closed");
      return;
    }

    m_dataset.close(); // closes dataset sink
    m_bClosed = true;

    ms_log.debug("finish: done");
  }

  /**
   * Base and prefix declarations are ignored, so IRIs arrive already resolved or not at all.
   */
  @Override
  public void base(String s) {
    // not implemented yet
  }

  @Override
  public void prefix(String prefix, String uri) {
    // not implemented yet
  }

  /**
   * Adds a quad to the dataset
   * 
   * @param quad
   *          quad to add
   */
  @Override
  public void quad(Quad quad) {
    if (ms_bDebug && OracleUtilsNoSql.inTrace()) {
      ms_log.debug("send: executed with quad ", quad);
    }

    m_dataset.add(quad);

    m_lQuadsLoaded++;
    // Logs progress every 100000 quads, for example at 200000, with the milliseconds since this
    // sink was built.
    if (ms_log.isInfoEnabled() && m_lQuadsLoaded % 100000 == 0) {
      if (ms_log.isInfoEnabled())
        ms_log.info("add(Quad): " + m_lQuadsLoaded + " quads loaded in (ms) " + (System.currentTimeMillis() - m_lStartTime));
    }
  }

  @Override
  public void start() {
    // not implemented yet
  }

  /**
   * Adds a triple to the dataset in the default graph
   * given by Quad.defaultGraphIRI
   * 
   * @param triple
   *          triple to add
   */
  @Override
  public void triple(Triple triple) {
    // Triples from the stream all land in the default graph.
    this.quad(Quad.create(Quad.defaultGraphIRI, triple));
  }

  @Override
  public void tuple(Tuple<Node> tuple) {
    // not implemented yet
  }
}
