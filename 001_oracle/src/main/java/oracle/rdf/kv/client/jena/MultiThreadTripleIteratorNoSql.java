package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.shared.JenaException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.kv.KeyValueVersion;

/**
 * Iterator to retrieve triples from Oracle NoSql in a multi-threaded way.
 */

class MultiThreadTripleIteratorNoSql extends OracleIteratorNoSql
{
  private static SimpleLog ms_log;
  private static boolean ms_bInTrace = false;
  /**
   * The triple staged by hasNext; next returns it.
   */
  private Triple m_lastItem = null;
  private OracleGraphNoSql m_container = null;
  // pre-fetch list
  private List<Triple> m_prefetch = new ArrayList<Triple>();
  /**
   * Maximum number of keys taken from the result iterator per fetch round.
   */
  private int m_bulkSize = 10000;
  /**
   * Default DOP, replaced by the graph's DOP when a graph is given.
   */
  private int m_iDOP = 8;
  private OracleNoSqlPool m_noSqlPool;
  /**
   * True when the pool was created by this iterator and must be closed by it.
   */
  private boolean m_bOwnPool = false;


  static {
    ms_log = SimpleLog.getLog(MultiThreadTripleIteratorNoSql.class);
    ms_bInTrace = OracleUtilsNoSql.inTrace();
  }


  /**
   * Constructor.
   * @param i_results is the KV result iterator
   * @param i_connector is the NoSql connection object
   */
  public MultiThreadTripleIteratorNoSql(Iterator<KeyValueVersion> i_results,
                                        OracleNoSqlConnection i_connector)
  {
    super(i_results, i_connector);

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("constructor(default): done");
    }
  }


  /**
   * Constructor.
   * @param i_results is the KV result iterator.
   * @param i_connection is the NoSql connection object.
   * @param i_bReturnAsId is the flag denoting whether to return
   * the triples as ids.
   */
  public MultiThreadTripleIteratorNoSql(Iterator<KeyValueVersion> i_results,
                                        OracleNoSqlConnection i_connection,
                                        boolean i_bReturnAsId)
  {
    this(i_results, i_connection);
    m_bAsId = i_bReturnAsId;

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("constructor(asId): done with flag ", i_bReturnAsId);
    }
  }


  /**
   * Constructor.
   * @param i_results is the result KV iterator.
   * @param i_connection is the NoSql connection object.
   * @param i_bReturnAsId is the flag denoting whether to return
   * the triples as ids.
   * @param i_graph is the graph to which all the triples belong.
   */
  MultiThreadTripleIteratorNoSql(Iterator<KeyValueVersion> i_results,
                                       OracleNoSqlConnection i_connection,
                                       boolean i_bReturnAsId, OracleGraphNoSql i_graph)
  {
    this(i_results, i_connection, i_bReturnAsId);
    m_container = i_graph;

    if (null != m_container)
    {
      m_attachment = m_container.getAttachment();

      // retrieve DOP from graph
      m_iDOP = m_container.getDOP();
      m_noSqlPool = m_container.getOracleNoSqlPool();
    }

    if (null != m_container &&
       m_container instanceof InferredGraphNoSql)
    {
      // This runs after the graph's attachment is taken, so an inferred graph ends up with an
      // attachment built from its rule base id.
      m_attachment = new Attachment(m_container.m_iRuleBaseId);
    }

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("constructor(graph): done");
    }
  }


  /**
   * Closes the iterator and flushes the graph, if any.
   */
  @Override
  public void close()
  {
    // close may be called repeatedly; only the first call flushes.
    if (m_bClosed)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("close: triple iterator already closed, do nothing");
      }

      return;
    }

    if (null != m_resultIterator)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("close: close K/V iterator");
      }

      m_resultIterator = null;
    }

    // flush changes
    if (null != m_container)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("close: flush graph before closing iterator");
      }

      // Flushing on close pushes out pending graph changes, including deletes issued by remove.
      m_container.flush();
    }

    // get rid of prefetch list
    if (null != m_prefetch)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("closeIterator: closing prefetch list");
      }
      m_prefetch = null;
    }

    // close the pool only if this iterator created it
    if (m_bOwnPool && null != m_noSqlPool)
    {
      m_noSqlPool.close();
      m_noSqlPool = null;
      m_bOwnPool = false;
    }

    m_bClosed = true;

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("close: done, triples retrieved ", m_lCount);
    }
  }


  /**
   * Compute the next triples from the current list of results.
   * @return true if a next triple is available.
   */
  @Override
  protected boolean computeNextItem()
  {
    return fetchTriples();
  }


  /**
   * @return an instance of the iterator.
   * @param i_results is the result iterator object.
   * @param i_connection is the NoSql  connection.
   * @param i_bReturnAsId is the flag denoting whether to return the
   * result as ids.
   * @param i_graph is the graph containing the quads.
   */
  static MultiThreadTripleIteratorNoSql createInstance(
      Iterator<KeyValueVersion> i_results, OracleNoSqlConnection i_connection,
    boolean i_bReturnAsId, OracleGraphNoSql i_graph)
  {
    return new MultiThreadTripleIteratorNoSql(i_results, i_connection,
                                             i_bReturnAsId, i_graph);
  }


  /**
   * Retrieve the quads corresponding to an array of keys. Keys are passed
   * to an array of threads, which retrieve values from the store,
   * using a Bulk Binding Retrieval approach.
   * @return true if triples were loaded into the prefetch list.
   */
  private boolean fetchTriples()
  {
    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("fetchTriples: started ", m_iDOP);
    }

    int iCountKeys = 0;
    List<KeyValueVersion> keyList = new ArrayList<KeyValueVersion>();

    // Drains at most m_bulkSize keys per round. This needs m_resultIterator to be non-null, which
    // hasNext checks before calling.
    while (iCountKeys < m_bulkSize && m_resultIterator.hasNext())
    {
      keyList.add(m_resultIterator.next());
      iCountKeys++;

      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("fetchTriples: add to prefetch key ", iCountKeys);
      }
    }

    // An empty key list means the results are exhausted. The iterator is not closed, so a later
    // hasNext fetches again and again returns false.
    if (null != keyList && keyList.size() > 0)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("fetchTriples: create array of bulk binding threads");
      }

      List<OracleThreadNoSql> threads = new ArrayList<OracleThreadNoSql>();

      // get connection from pool, if there is not yet one
      if (null == m_noSqlPool)
      {
        // The graph's pool is preferred; otherwise a new pool is built from the connection's
        // store, host and port, sized to m_iDOP.
        if (null != m_container &&
           null != m_container.getOracleNoSqlPool()) {
          m_noSqlPool = m_container.getOracleNoSqlPool();
        }
        else
        {
          // create a pool to connect to NoSql
          m_noSqlPool = OracleNoSqlPool.createInstance(
            m_noSqlConn.getStoreName(), m_noSqlConn.getHostName(),
            m_noSqlConn.getHostPort(), m_iDOP, true, true);
          m_bOwnPool = true;
        }
      }

      // With fewer keys than DOP the bucket size would be 0 (5 keys / 8 = 0), so one thread takes
      // the whole key list instead.
      if (keyList.size() < m_iDOP)
      {
        if (ms_bInTrace && ms_bDebug)
        {
          ms_log.debug("fetchTriples: size is smaller than DOP, " +
                "use a single thread");
        }

        BulkQuadRetrievalExecuterNoSql exec =
          new BulkQuadRetrievalExecuterNoSql(m_noSqlPool, keyList,
          m_bAsId, m_bInfOnly, m_bAssertedOnly, m_bAllItems, m_attachment);

        if (ms_bInTrace && ms_bDebug)
        {
          ms_log.debug("fetchTriples: thread started");
        }

        // execute thread, add to list
        OracleThreadNoSql thread = new OracleThreadNoSql(exec);
        thread.setName("fetch_triple_iterator_thread_" + 0);
        thread.start();
        threads.add(thread);
      }
      else
      {
        // Integer division, so the last thread also takes the remainder. For example, 10003 keys
        // with DOP 8 give a bucket size of 1250: threads 0 to 6 take 1250 keys each (indexes 0 to
        // 8750), and thread 7 takes 8750 to 10003, which is 1253 keys.
        int iBucketSize = keyList.size() / m_iDOP;
        int iStart = 0;
        int iEnd = 0;

        if (ms_bInTrace && ms_bDebug)
        {
          ms_log.debug("fetchTriples: bucket size is ", iBucketSize);
          ms_log.debug("fetchTriples: create bulk binding retrieval threads");
        }

        for (int k = 0; k < m_iDOP; k++)
        {
          // partition the store of bindings such that each thread
          // processes a different range

          iStart = iBucketSize * k;
          iEnd = iBucketSize * (k + 1);

          // if the last thread, use all remaining results
          if (k == m_iDOP - 1)
          {
            iEnd = keyList.size();
          }

          if (ms_bInTrace && ms_bDebug)
          {
            ms_log.debug("fetchTriples: creating thread ", k);
            ms_log.debug("fetchTriples: storing from " +
              iStart, " to " + iEnd);
          }

          // Each thread gets a subList view of keyList, so keyList must not be modified while the
          // threads run.
          BulkQuadRetrievalExecuterNoSql exec =
            new BulkQuadRetrievalExecuterNoSql(
            m_noSqlPool, keyList.subList(iStart, iEnd), m_bAsId,
            m_bInfOnly, m_bAssertedOnly, m_bAllItems, m_attachment);

          if (ms_bInTrace && ms_bDebug)
          {
            ms_log.debug("fetchTriples: thread started");
          }

          // execute thread, add to list
          OracleThreadNoSql thread = new OracleThreadNoSql(exec);
          thread.setName("fetch_triple_iterator_thread_" + k);
          thread.start();
          threads.add(thread);
        }
      }

      long lTimeStart = 0;
      if (ms_bInTrace)
      {
        lTimeStart = System.currentTimeMillis();
      }

      int iThreadAlive = 0;

      // Polls until no retrieval thread is alive; the buckets are read only after all threads have
      // finished.
      do
      {
        iThreadAlive = 0;
        for (OracleThreadNoSql t : threads)
        {
          if (t.isAlive())
          {
            iThreadAlive++;
          }
        }

        if (ms_bInTrace &&
           ((System.currentTimeMillis() - lTimeStart % 1000) == 0) && ms_bDebug)
        {
          ms_log.debug("fetchQuads: fetch threads still running");
        }

      } while (iThreadAlive > 0);

      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("fetchTriples: set prefetch list from results");
      }

      // pre-empt old elements from prefetch list
      m_prefetch = null;
      // Buckets are appended in thread order, which is the order of their key ranges.
      for (int i = 0; i < threads.size(); i++)
      {
        if (ms_bInTrace && ms_bDebug)
        {
          ms_log.debug("fetchBindings: adding binding to prefetch list");
        }

        OracleThreadNoSql thread = threads.get(i);
        BulkQuadRetrievalExecuterNoSql runner =
          (BulkQuadRetrievalExecuterNoSql) thread.getTarget();

        // The bucket is a raw list added into List<Triple>, so its elements must be Triple
        // instances.
        @SuppressWarnings("rawtypes")
        List bucket = runner.getBucket();

        if (null != bucket && bucket.size() > 0)
        {
          // create array instance
          if (null == m_prefetch)
          {
            m_prefetch = new ArrayList<Triple>();
          }

          // add all elements
          m_prefetch.addAll(bucket);
        }
      }

      // The first triple is staged in m_lastItem with m_bUsed false, so hasNext reports it without
      // another fetch.
      if (null != m_prefetch && m_prefetch.size() > 0)
      {
        // extract the first element as last triple
        m_lastItem = m_prefetch.remove(0);
        m_bUsed = false;
        return true;
      }

      return false;
    }

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("fetchTriples: no more keys found, return false");
    }

    return false;
  }


  /**
   * Determines whether a next element exists.
   * @return true if a next element exists.
   */
  @Override
  public boolean hasNext()
  {
    // if the iterator is closed, no further quad exists
    if (m_bClosed)
    {
      // Checks run in order: closed, staged triple not yet returned, prefetched triple, then a new
      // fetch. Repeated hasNext calls without next do not skip, because m_bUsed stays false.
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("hasNext: iterator already closed, return false");
      }

      return false;
    }
    // if a last quad exists and has not been retrieved
    else if (null != m_lastItem && !m_bUsed)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("hasNext: last triple is not null and not used, ",
          "return true");
      }

      return true;
    }
    // if the pre-fetch list is not null and there are elements to retrieve
    else if (null != m_prefetch &&
            !m_prefetch.isEmpty())
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("hasNext: there are prefetched elements,",
          " return true");
      }

      // remove the first element of the list
      m_lastItem = m_prefetch.remove(0);
      m_bUsed = false;
      return true;
    }
    // if the result / forward iterator is not null and there are elements
    // to retrieve
    else if (null != m_resultIterator)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("hasNext: there are no prefetched elements, ",
          "generate more");
      }

      return computeNextItem();
    }
    // otherwise close the quads iterator and return false
    else
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("hasNext: no more bindings, close iterator");
      }

      close();

      return false;
    }
  }


  /**
   * Returns the next Triple object.
   * @return the next Triple.
   */
  @Override
  public Triple next()
  {
    try
    {
      if (m_bClosed)
      {
        if (ms_bInTrace && ms_bDebug)
        {
          ms_log.debug("next: done, triple iterator already closed");
        }

        // Returns null instead of throwing when closed or exhausted; nextSubject and nextObject
        // rely on that null.
        return null;
      }

      if (!hasNext())
      {
        return null;
      }

      m_lCount++;
      // Marks the staged triple as used, so the next hasNext advances.
      m_bUsed = true;

      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("next: done, return next triple");
      }

      return m_lastItem;
    }
    catch (JenaException e)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("hasNextBinding: timeout reached");
      }

      // Rethrown unchanged after logging.
      throw (e);
    }
  }


  /**
   * Returns the subject of the next triple.
   * @return the subject of the next triple.
   */
  public Node nextSubject()
  {
    Triple next = next();

    if (null != next)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("nextSubject: subject is ", next.getSubject());
      }

      return next.getSubject();
    }
    else
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("nextSubject: no triple found");
      }

      return null;
    }
  }


  /**
   * Returns the object of the next triple.
   * @return the object of the next triple.
   */
  public Node nextObject()
  {
    Triple next = next();

    if (null != next)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("nextObject: object is ", next.getObject());
      }

      return next.getObject();
    }
    else
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("nextObject: no triple found");
      }

      return null;
    }
  }


  /**
   * Removes the last triple retrieved.
   */
  @Override
  public void remove()
  {
    // hasNext replaces m_lastItem, so after a hasNext call this deletes the staged triple rather
    // than the one last returned by next. Calling remove twice calls delete twice.
    if (null != m_lastItem)
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("remove: last triple retrieved is ",
          m_lastItem);
      }

      if (null == m_container)
      {
        throw new JenaException("Graph object cannot be null");
      }

      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("remove: graph is ", m_container.getGraphName());
      }

      m_container.delete(m_lastItem);
    }
    else
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("remove: no more elements left to remove");
      }
    }
  }


  /**
   * Returns the list of all triples retrieved.
   * @return a list of all triples retrieved.
   */
  @Override
  public List<Triple> toList()
  {
    List<Triple> list = new ArrayList<Triple>();

    // Drains the remaining triples, leaving the iterator exhausted.
    while (hasNext())
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("toList: add triple to list");
      }

      // add next element
      list.add(next());
    }

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("toList: done");
    }

    return list;
  }


  /**
   * Returns the set of all triples retrieved.
   * @return a set of all triples retrieved.
   */
  @Override
  public Set<Triple> toSet()
  {
    // Duplicate triples collapse according to Triple equality.
    Set<Triple> set = new HashSet<Triple>();

    while (hasNext())
    {
      if (ms_bInTrace && ms_bDebug)
      {
        ms_log.debug("toSet: add triple to set");
      }

      // add next element
      set.add(next());
    }

    if (ms_bInTrace && ms_bDebug)
    {
      ms_log.debug("toSet: done");
    }

    return set;
  }
}
