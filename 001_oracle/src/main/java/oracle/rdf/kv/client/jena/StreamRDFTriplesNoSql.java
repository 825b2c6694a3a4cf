package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;

import org.apache.jena.atlas.lib.Tuple;
import org.apache.jena.riot.system.StreamRDF;

/**
 * Implementation of StreamRDF interface, implementing method finish, triple, base,
 * prefix, quad, start and tuple. Defines a graph sink
 */
class StreamRDFTriplesNoSql implements StreamRDF {

  /**
   * Static, so console or slf4j mode and the cached debug flag are fixed once, when the class
   * loads.
   */
  private static SimpleLog ms_log = SimpleLog.getLog(StreamRDFTriplesNoSql.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();

  private OracleGraphNoSql m_graph = null;
  private boolean m_bClosed = false;
  private int m_lTriplesLoaded;
  private long m_lStartTime;

  /* Constructor */
  StreamRDFTriplesNoSql(OracleGraphNoSql ogns) {
    m_graph = ogns;
    m_lStartTime = System.currentTimeMillis();
    m_lTriplesLoaded = 0;

    if (ms_bDebug) {
      ms_log.debug("constructor: done");
    }
  }

  @Override
  public void finish() {
    ms_log.debug("finish: executed");

    // A repeated finish is skipped only while tracing is on. Otherwise the graph is flushed again.
    if (m_bClosed && OracleUtilsNoSql.inTrace()) {
      ms_log.debug("finish: sink already closed");
      return;
    }

    // Only flushes. The graph itself stays open for further use.
    m_graph.flush(); // closes graph sink
    m_bClosed = true;

    ms_log.debug("finish: done");
  }

  @Override
  public void base(String s) {
    // not implemented yet
  }

  @Override
  public void prefix(String prefix, String uri) {
    // not implemented yet
  }

  /**
   * Adds a triple to the graph
   * 
   * @param triple
   *          triple to add
   */
  @Override
  public void triple(Triple triple) {
    if (ms_bDebug && OracleUtilsNoSql.inTrace()) {
      ms_log.debug("send: executed with triple ", triple);
    }

    m_graph.add(triple);

    m_lTriplesLoaded++;
    // Logs progress every 100000 triples, for example at 300000, with the milliseconds since this
    // sink was built.
    if (ms_log.isInfoEnabled() && m_lTriplesLoaded % 100000 == 0) {
      if (ms_log.isInfoEnabled())
        ms_log.info("add(Triple): " + m_lTriplesLoaded + " triples loaded in (ms) " + (System.currentTimeMillis() - m_lStartTime));
    }
  }

  /**
   * Quads are dropped without error, so named-graph data does not reach this graph sink.
   */
  @Override
  public void quad(Quad quad) {
    // not implemented yet
  }

  @Override
  public void start() {
    // not implemented yet
  }

  @Override
  public void tuple(Tuple<Node> tuple) {
    // not implemented yet
  }
}
