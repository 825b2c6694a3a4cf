package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.sparql.core.Quad;

import org.apache.jena.atlas.lib.Sink;

/**
 * {@code SinkQuadsNoSql} represents a sink that consumes streamed
 * quads and adds them to a dataset stored in an Oracle NoSQL Database.
 *
 */
class SinkQuadsNoSql
  implements Sink<Quad>
{
  static SimpleLog ms_log = SimpleLog.getLog(SinkQuadsNoSql.class);
  /**
   * Captured once at class load, so a later change to the debug level is not seen by flush and
   * send.
   */
  private static boolean ms_bDebug = ms_log.isDebugEnabled();
  private DatasetGraphNoSql m_dataset = null;
  private boolean m_bClosed = false;
 
  /**
   * Constructor.
   * 
   * @param dataset 
   *        the dataset that store the streamed triples
   *        into the remote NoSQL store
   */
  SinkQuadsNoSql(DatasetGraphNoSql dataset)
  {
    ms_log.debug("constructor: executed");
    
    m_dataset = dataset;
    
    ms_log.debug("constructor: done");
    return;
  }
  
  /**
   * This method closes the specified Dataset and the sink.
   *
   */
  public void close()
  {
    ms_log.debug("close: executed");
    
    // Repeated close calls are ignored, so the dataset is closed at most once.
    if(m_bClosed)
    {
      ms_log.debug("close: sink already closed");
      return;
    }

    m_dataset.close();
    m_bClosed = true;
    
    ms_log.debug("close: done");
    return;
  }
  
  /**
   * This method flushes any remaining items from the sink.
   */
  public void flush()
  {
    // Nothing is buffered here; send passes each quad straight to the dataset.
    if (ms_bDebug)
    {
      ms_log.debug("flush: executed");
  	}
    
    return;
  }

  /**
   * This method sends the specified item to the sink.
   * 
   * @param quad the RDF quad to be written
   *        into the remote NoSQL store
   */
  @Override
  public void send(Quad quad)
  {
	if (ms_bDebug)
	{
      ms_log.debug("send: executed with quad ", quad);
	}
    
    // add quad into dataset
    m_dataset.add(quad);
    
    return;
  }
}
