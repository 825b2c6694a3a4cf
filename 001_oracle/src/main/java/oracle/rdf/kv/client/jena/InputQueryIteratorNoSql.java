/*
 * Wraps a Jena query iterator and hands out its bindings after converting each one to ID form
 * through OracleUtilsNoSql.getBindingAsIds, buffering them in a prefetch list. The constructor
 * reads degree of parallelism, batch size and timeout from the execution context, records the
 * projected variables from the first binding, and fills the first batch. Each later batch is
 * pulled when hasNextBinding finds the prefetch list empty. A batch is converted either
 * sequentially or by worker threads that each take one slice of the batch. moveToNextBinding then
 * removes bindings from the head of the list until it is exhausted, and closeIterator releases
 * everything exactly once.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.iterator.UniqueExtendedIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/*
 * Query iterator built from an input query iterator
 *
 */
class InputQueryIteratorNoSql 
  extends QueryIteratorNoSql
{
  /**
   * Original query iterator.
   */
  private QueryIterator m_queryIterator;
  
  /**
   * Prefetched bindings.
   */
  private List<Binding> m_prefetch = new ArrayList<Binding>();
  
  /**
   * Maximum number of bindings pulled from the wrapped iterator per batch; a positive batch size
   * from the context replaces it, and a degree of parallelism of one forces it to 1.
   */
  private int m_bulkSize = 10000;

  /**
   * Input query iterator
   * 
   * @param queryIterator Original query iterator
   * @param execCxt Execution context
   */
  public InputQueryIteratorNoSql(QueryIterator queryIterator, ExecutionContext execCxt)
  {
    // Instance field initializers, including m_iDOP = 8 at the bottom of the class, have run by
    // the time the next line executes, so setContextParameters sees the defaults before overriding
    // them.
    super(execCxt);
    
    setContextParameters();
    
    // The check comes after setContextParameters, so a context DOP of 1 sets batches to one
    // binding even when the context also supplied a batch size.
    if (m_iDOP == 1)
    {
      m_bulkSize = 1;
    }
    
    m_queryIterator = queryIterator;
    
    // An absent or empty source closes the iterator at once, leaving m_qiVars unset and the
    // prefetch list null.
    if (queryIterator == null || !queryIterator.hasNext())
    {
      closeIterator();
    }
    else
    {
      if (ms_bDebug)
      {
        ms_log.debug("constructor: get first element to identify projected vars");
      }
      
      // The first binding is consumed only to learn its variables, so it must be put back in the
      // prefetch list or it would be lost; UniqueExtendedIterator drops duplicate variables before
      // they are stored as an array.
      Binding firstBinding = m_queryIterator.next();
      Iterator<Var> vars = firstBinding.vars();
      m_qiVars = (new UniqueExtendedIterator<Var>(vars)).toList().toArray();
      
      if (ms_bDebug)
      {
        ms_log.debug("constructor: add first element to prefetch list");
      }
      m_prefetch.add(firstBinding);
      // The raw first binding is already in the list, so this batch holds up to m_bulkSize + 1
      // bindings, all converted together.
      fetchBindings();
    }
    
    if (ms_bDebug)
    {
      ms_log.debug("constructor: done");      
    }
  }
  
  /**
   * @see com.hp.hpl.jena.sparql.engine.QueryIterator#close()
   */
  @Override
  protected void closeIterator()
  {
    // m_bClosed makes closing idempotent, so the wrapped iterator is closed only once even though
    // hasNextBinding and the constructor can both call this.
    if (m_bClosed)
    {
      if (ms_bDebug)
      {
        ms_log.debug("closeIterator: done, loop join query iterator already closed");      
      }
      return;
    }
    
    if (m_queryIterator != null)
    {
      if (ms_bDebug)
      {
        ms_log.debug("closeIterator: closing contained iterator");      
      }
      m_queryIterator.close();
    }
    

    if (m_prefetch != null)
    {
      if (ms_bDebug)
      {
        ms_log.debug("closeIterator: closing prefetch list");      
      }
      // Setting the list to null is what the null checks in hasNextBinding, fetchBindings and
      // moveToNextBinding guard against.
      m_prefetch = null;
    }

    if (ms_bDebug)
    {
      ms_log.debug(getStatistics());      
    }

    m_bClosed = true;
    
    if (ms_bDebug)
    {
      ms_log.debug("closeIterator: done");      
    }
  }
  
  @Override
  public String getStatistics()
  {
    StringBuilder sb = new StringBuilder("[statistics] ");
    sb.append("input query iterator ");
    sb.append(",  size = ");
    // m_lCount counts only bindings actually removed in moveToNextBinding, not those prefetched.
    sb.append(m_lCount);
    return sb.toString();
  }

  /**
   * @see com.hp.hpl.jena.sparql.engine.QueryIterator#hasNext()
   */
  @Override
  protected boolean hasNextBinding()
  {    
    if (m_bClosed)
    {
      if (ms_bDebug)
      {
        ms_log.debug("hasNextBinding: query iterator already closed");
      }
      return false;
    }
    
    try
    {    
      ms_log.debug("hasNextBinding: verify time out");
      // verifyTimeout signals an expired deadline with a JenaException, which the catch below logs
      // and rethrows unchanged.
      verifyTimeout();
      if (m_prefetch != null && m_prefetch.size() > 0)
      {
        if (ms_bDebug)
        {
          ms_log.debug("hasNextBinding: there are prefetched elements,", " return true");
        }
        
        return true;
      }
      else if (m_queryIterator != null && m_queryIterator.hasNext())
      {
        if (ms_bDebug)
        {
          ms_log.debug("hasNextBinding: there are no prefetched elements, ", "generate more");
        }
        
        // Reached only when the buffer is drained but the source still has rows; the result of the
        // refill decides the answer.
        return fetchBindings();
      }
      else
      {
        if (ms_bDebug)
        {
          ms_log.debug("hasNextBinding: no more bindings, close iterator");
        }
        // Closing here on exhaustion is what releases the wrapped iterator when a caller simply
        // reads to the end.
        closeIterator();
        return false;
      }
    }
    catch (JenaException ex)
    {
      //- timeout reached, propagate
      if (ms_bDebug)
      {
        ms_log.debug("hasNextBinding: timeout reached");
      }
      throw ex;
    }
  }

  /**
   * Fill in internal prefetch list with more results
   * @return true if the prefetch list holds bindings afterwards
   */
  private boolean fetchBindings()
  {                    
     int idxNewBindings = 0;         
     
     // Appends to whatever is already buffered, so the first call also converts the constructor's
     // binding; nextRDFResourceBinding skips null rows and may append an empty binding if only
     // nulls remain.
     while (idxNewBindings < m_bulkSize && m_queryIterator.hasNext())
     {
       m_prefetch.add(nextRDFResourceBinding());
       idxNewBindings++;
       if (ms_bDebug)
       {
         ms_log.debug("fetchBindings: add to prefetch binding ", idxNewBindings);        
       }                       
     }
     
     if (m_prefetch == null || m_prefetch.size() <= 0)
     {
       if (ms_bDebug)
       {
         ms_log.debug("fetchBindings: no more bindings found, return false");      
       }      
       return false;
     }           
     
     // Sequential path: each buffered binding is converted in the calling thread, with the timeout
     // checked before every one, and null entries are dropped.
     if (m_iDOP <= 1)
     {
       //- DOP = 1, fetch bindings one by one and then return
       Vector<Binding> bindings = new Vector<Binding>();              
               
       for (int idxPrefetch = 0; idxPrefetch < m_prefetch.size(); idxPrefetch++)
       {       
         verifyTimeout();
         
         if (ms_bDebug)
         {
           ms_log.debug("run: processing binding ", idxPrefetch);        
         }                
         
         if (m_prefetch == null)
         {
           break;
         }
         Binding rdfBinding = m_prefetch.get(idxPrefetch);
         if (rdfBinding != null)
         {
           bindings.add(OracleUtilsNoSql.getBindingAsIds(
               rdfBinding, 
               m_graph.getOracleNoSqlConnection(),
               m_graph.getGraphNode()));
         }        
       }
       
       // The converted list replaces the raw one, so the buffer only ever holds ID-form bindings
       // once this returns.
       m_prefetch = bindings;
       
       if (m_prefetch == null || m_prefetch.size() <= 0)
       {
         return false;
       }
       else
       {
         return true;
       }
     }
     
     if (ms_bDebug)
     {
       ms_log.debug("fetchBindings: create array of bulk binding threads");      
     }
     
     // With fewer bindings than threads some buckets would be empty, so small batches are also
     // converted sequentially in the same way as above.
     if (m_prefetch.size() < m_iDOP)
     {     
       Vector<Binding> bindings = new Vector<Binding>();              
               
       for (int idxPrefetch = 0; idxPrefetch < m_prefetch.size(); idxPrefetch++)
       {       
         verifyTimeout();
         
         if (ms_bDebug)
         {
           ms_log.debug("run: processing binding ", idxPrefetch);        
         }                
         
         Binding rdfBinding = m_prefetch.get(idxPrefetch);
         if (rdfBinding != null)
         {
           bindings.add(OracleUtilsNoSql.getBindingAsIds(
               rdfBinding, 
               m_graph.getOracleNoSqlConnection(),
               m_graph.getGraphNode()));
         }        
       }
       
       m_prefetch = bindings;
       
       if (m_prefetch == null || m_prefetch.size() <= 0)
       {
         return false;
       }
       else
       {
         return true;
       }
     }
     
     List<OracleThreadNoSql> threads = new ArrayList<OracleThreadNoSql>();
     // Integer division; for example 10001 bindings with DOP 8 give buckets of 1250, so threads 0
     // to 6 take 1250 each and the last thread takes positions 8750 to 10001, i.e. 1251.
     int iBucketSize = m_prefetch.size() / m_iDOP;
     if (ms_bDebug)
     {
       ms_log.debug("fetchBindings: bucket size is ", iBucketSize);
     }
     
     OracleNoSqlPool oraclePool = m_graph.getOracleNoSqlPool();    
     // Each thread needs its own pooled connection, so the pool limit is raised to the DOP, or a
     // pool size is set when no pool exists yet, and the pool is re-read afterwards.
     if (m_graph.getPoolSize()  < m_iDOP)
     {
       if (ms_bDebug)
       {
         ms_log.debug("fetchBindings: dop is greater than pool size, increase it");        
       }
       
       if (oraclePool != null)
       {
         m_graph.getOracleNoSqlPool().setMaxSize(m_iDOP);
       }
       else
       {
         m_graph.setPoolSize(m_iDOP);
       }
       oraclePool = m_graph.getOracleNoSqlPool();
     }
       
     if (ms_bDebug)
     {
      ms_log.debug("fetchBindings: create bulk binding retrieval threads"); 
     }
     for (int thr = 0; thr < m_iDOP; thr++)
     {
       int startPos = iBucketSize * thr;
       int endPos = iBucketSize * (thr + 1);
       if (thr == m_iDOP - 1)
       {
         endPos = m_prefetch.size();
       }
       
       if (ms_bDebug)
       {
         ms_log.debug("fetchBindings: creating thread ", thr);
         ms_log.debug("fetchBindings: storing from " + startPos, " to " + endPos);        
       }
       
       // Each executor receives a subList view of m_prefetch rather than a copy, so the list must
       // not be structurally changed until every thread has finished.
       BulkBindingRetrievalExecuterNoSql medExec = new BulkBindingRetrievalExecuterNoSql(
           oraclePool, m_prefetch.subList(startPos, endPos),
           true, m_execCtxt);
       if (ms_bDebug)
       {
         ms_log.debug("fetchBindings: thread started");
       }
       OracleThreadNoSql medThr = new OracleThreadNoSql(medExec);
       medThr.setName("add_thread_" + String.valueOf(thr));
       medThr.start();
       threads.add(medThr);     
     }   
     
     long lCurrTime = 0;
     if (OracleUtilsNoSql.inTrace())
     {
       lCurrTime = System.currentTimeMillis();
     }
     
     // Busy-waits by counting live threads until none remain; no join or sleep is used, so the
     // calling thread spins for the whole conversion.
     int iAlive = 0;
     do
     {
       iAlive = 0;
       
       for (OracleThreadNoSql thr: threads)
       {
         if (thr.isAlive())
         {
           iAlive++;
         }
       }
       
       if (OracleUtilsNoSql.inTrace())
       {
         // Logs only when the elapsed milliseconds happen to be an exact multiple of 1000, so the
         // message appears irregularly.
         if (((System.currentTimeMillis() - lCurrTime) % 1000) == 0) 
         {
           if (ms_bDebug)
           {
             ms_log.debug("flushAddBatch: Add threads still running");
           }
         }      
       }
       
     } while (iAlive > 0);
       
     if (ms_bDebug)
     {
       ms_log.debug("fetchBindings: set prefetch list from results");
     }
     // A fresh list replaces the one the threads read from, and buckets are appended in thread
     // order, so slices come back in the order they were cut.
     m_prefetch = new ArrayList<Binding>();
     for (int thr = 0; thr < threads.size(); thr++)
     {
       if (ms_bDebug)
       {
         ms_log.debug("fetchBindings: adding binding to prefetch list");
       }
       
       BulkBindingRetrievalExecuterNoSql medExec = 
           (BulkBindingRetrievalExecuterNoSql) threads.get(thr).getTarget();
       m_prefetch.addAll(medExec.getBucket());
     }
     if (ms_bDebug)
     {
      ms_log.debug("fetchBindings: done"); 
     }

     if (m_prefetch == null || m_prefetch.size() <= 0)
     {
       return false;
     }
     else
     {
       return true;
     }
  }
  
  /**
   * @see com.hp.hpl.jena.sparql.engine.QueryIterator#moveToNextBinding()
   */
  @Override
  protected Binding moveToNextBinding()
  {
    try
    {
      Binding returnBindingID = null;
      
      if (m_bClosed)
      {
        if (ms_bDebug)
        {
          ms_log.debug("moveToNextBinding: no more bindings left, return null");            
         }
        // After closing, callers receive an empty binding rather than null or an exception.
        return BindingFactory.create();
      }   
      
      if ((m_prefetch == null || m_prefetch.size() <= 0))
      {
        if (ms_bDebug)
        {
          ms_log.debug("moveToNextBinding: no more bindings left, return null");            
        }
        // An empty buffer also yields an empty binding and does not advance m_lCount.
        returnBindingID = BindingFactory.create();
      }
      else
      {            
        m_lCount++;
        if (ms_bDebug)
        {
          ms_log.debug("moveToNextBinding: more bindings left, ", " return next as ID");            
        }
        // Removing from index 0 hands bindings out in the order they were buffered.
        returnBindingID = m_prefetch.remove(0);
      }
        
      // The timeout is checked after the binding has been taken, so an expired deadline discards
      // it by throwing.
      verifyTimeout();
      return returnBindingID;
    }
    catch (JenaException ex)
    {
      if (ms_bDebug)
      {
        ms_log.debug("hasNextBinding: timeout reached");
      }
      throw ex;
    }
  }    
  
  private Binding nextRDFResourceBinding()
  {
    // Loops past null bindings so the caller never buffers a null; an exhausted source returns an
    // empty binding instead.
    while (m_queryIterator.hasNext())
    {
      if (ms_bDebug)
      {
        ms_log.debug("nextRDFResourceBinding: iterator has more elements", " get next binding");
      }
      
      Binding rdfBinding = m_queryIterator.next();
      
      if (rdfBinding != null)
      {
        if (ms_bDebug)
        {
          ms_log.debug("nextRDFResourceBinding: binding is not null, return it");
        }
        
        return rdfBinding;
      }
      
      if (ms_bDebug)
      {
        ms_log.debug("nextRDFResourceBinding: binding is null, try next one");
      }
    }
    
    
    if (ms_bDebug)
    {
      ms_log.debug("nextHashBinding: no more results, return an empty binding");
    }

    return BindingFactory.create();
  }
  
  /**
   * Only changes the thread count; it does not adjust m_bulkSize, which the constructor does only
   * for a DOP of 1.
   */
  protected void setDOP(int iDOP)
  {
    m_iDOP = iDOP;
  }
  
  @Override
  protected void setContextParameters()
  {
    // Without an execution context the defaults stay in place and m_graph remains unset.
    if (m_execCtxt == null)
    {
      if (ms_bDebug)
      {
        ms_log.debug("setContextParameters: no ExecutionContext defined, ", "do nothing ");
      }
      return;
    }
    else
    {
      // Casts the active graph, so this iterator requires an OracleGraphNoSql; the graph node is
      // read only when a graph is present.
      m_graph = (OracleGraphNoSql) m_execCtxt.getActiveGraph();
      if (m_graph!= null)
      {
        m_graphNode = m_graph.getGraphNode();
      }
      if (ms_bDebug)
      {
        ms_log.debug("setContextParameters: get context variables");
      }
      
      Context context = m_execCtxt.getContext();
      long timeOut = QueryContextParamsNoSql.getTimeOut(context);
      long startTime = QueryContextParamsNoSql.getStartTime(context);
      boolean gracefulTimeout = QueryContextParamsNoSql.getGracefulTimeOut(context);
      int dop = QueryContextParamsNoSql.getDOP(context);
      int batchSize = QueryContextParamsNoSql.getBatchSize(context);

      if (ms_bDebug)
      {
        ms_log.debug("setContextParameters: dop is ", dop);
        ms_log.debug("setContextParameters: timeout is ", timeOut);
        ms_log.debug("setContextParameters: start time is ", startTime);
        ms_log.debug("setiContextParameters: best effort policy is ", gracefulTimeout);
      }

      // Zero or negative values from the context keep the existing defaults for DOP and batch
      // size.
      if (dop > 0)
      {
        setDOP(dop);
      }

      if (batchSize > 0)
      {
        m_bulkSize = batchSize;
      }
      
      if (timeOut > 0)
      {
        if (ms_bDebug)
        {
          ms_log.debug("setContextParameters: set timeout policies");
        }
        
        setQueryStartTime(startTime);
        // The timeout is multiplied by 1000 before being added to the start time; a timeout of 30
        // with start time S gives deadline S + 30000. None of the timeout settings are applied
        // when the timeout is not positive.
        setQueryDeadline(startTime + (timeOut * 1000));
        setGracefulTimeout(gracefulTimeout);                    
      }
    }
  }
  
  /**
   * Logger.
   */
  public static SimpleLog ms_log = SimpleLog.getLog(InputQueryIteratorNoSql.class);
  
  /**
   * Read once when the class loads, so changing the log level later does not turn these debug
   * messages on or off.
   */
  private static boolean ms_bDebug = ms_log.isDebugEnabled();    

  /**
   * Degree of parallelism.
   */
  private int m_iDOP = 8;
}
