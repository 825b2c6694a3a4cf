package oracle.rdf.kv.client.jena;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@code ThreadPoolNoSql} controls how and when tasks might
 * be handled.
 *
 */
class ThreadPoolNoSql
{
  /**
   * Defaults are 10 core threads, at most 15, 10 seconds idle time for extra threads, and 5 queue
   * slots. Once the core threads are busy, tasks queue first. Only a full queue starts extra
   * threads, and with 15 running and 5 queued the next execute is rejected.
   */
  private int m_iPoolSize = 10;
  private int m_iMaxPoolSize = 15;
  private int m_iQueueSize = 5;
  private long m_lTimeOut = 10;
   
  private ThreadPoolExecutor m_threadPool = null;
  final ArrayBlockingQueue<Runnable> m_queue;
  static SimpleLog ms_log = SimpleLog.getLog(ThreadPoolNoSql.class);

  /**
   * Constructor.
   */
  public ThreadPoolNoSql()
  {
	  ms_log.debug("constructor: started");
	  
	  // Only this constructor makes the queue fair, so blocked threads are served in FIFO order.
	  m_queue = new ArrayBlockingQueue<Runnable>(m_iQueueSize, true);
	  m_threadPool = new ThreadPoolExecutor(m_iPoolSize, m_iMaxPoolSize, m_lTimeOut,
	               TimeUnit.SECONDS, m_queue);
	  
	  ms_log.debug("constructor: done");
     return;
  }

  /**
   * Constructor.
   * 
   * @param poolSize
   *       initial thread pool size
   * @param maxPoolSize
   *       maximum thread pool size
   * @param timeOut
   *       keep-alive time of idle threads in seconds
   * @param queueSize
   *       capacity of the task queue
   */
  public ThreadPoolNoSql( final int poolSize,
		                    final int maxPoolSize,
		                    final int timeOut,
		                    final int queueSize)
  {
    ms_log.debug("constructor: started");
	  
    // A queue size below 1, or pool sizes the executor refuses, throw IllegalArgumentException.
    m_iQueueSize = queueSize;
    m_queue = new ArrayBlockingQueue<Runnable>(m_iQueueSize);
    m_threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize,
                                      timeOut, TimeUnit.SECONDS, m_queue);
    
    ms_log.debug("constructor: done with time out ", timeOut);
    return;
  }

  /**
   * Constructor.
   * 
   * @param poolSize
   *       initial thread pool size
   */
  public ThreadPoolNoSql(final int poolSize) 
  {
	  ms_log.debug("constructor: started");
	  
	  m_iPoolSize = poolSize;
	  // The maximum is always five above the core size. A size of 4 allows 9 threads plus 5 queued
	  // tasks.
	  m_iMaxPoolSize= poolSize + 5;
	  
	  m_queue = new ArrayBlockingQueue<Runnable>(m_iQueueSize);
	  m_threadPool = new ThreadPoolExecutor(m_iPoolSize, m_iMaxPoolSize, m_lTimeOut,
           TimeUnit.SECONDS, m_queue);
	  
	  ms_log.debug("constructor: done with pool size ", poolSize);
	  
	  return;
  }

  /**
   * This method verifies if the underlying thread pool
   * has finished or not.
   * 
   * @return boolean
   *      true if finished the thread pool currently
   *      false otherwise
   */
  public boolean isTerminated()
  {
     return m_threadPool.isTerminated();
  }

  /**
   * This method executes the runnable task submitted.
   * 
   * @param task 
   *       a {@code Runnable} task to be completed
   */
  public void runTask(Runnable task)
  {
    // Rejected here so the caller gets NullTaskException rather than the executor's
    // NullPointerException.
    if (task == null) 
    {
      throw new NullTaskException(
                    "Thread pool cannot execute a null task");
    }

    // Logs the number of tasks already waiting, before this one is submitted.
    ms_log.debug("runTask: task #: " + m_queue.size() );
    m_threadPool.execute(task);
    return;
  }

    
  /**
   *  This method shuts down the thread pool. No-arg version.
   */
  public void shutdown()
  {
    ms_log.debug("shutdown: executed");
    
    // running tasks are allowed to finish
    m_threadPool.shutdown();
    return;
  }
  
  /**
   *  This method shuts down the thread pool immediately.
   */
  public void shutdownNow()
  {
    ms_log.debug("shutdownNow: executed");
    // Interrupts running tasks and discards queued ones without returning them.
    m_threadPool.shutdownNow();
    
    return;
  }

  /**
   * This method disposes the resources held by the
   * thread pool instance. 
   *
   */
  public void destroy()
  {
    ms_log.debug("destroy: executed");

    if( m_threadPool != null)
    {
      m_threadPool.shutdownNow();
      // Other methods would fail on the null pool afterwards, so destroy must be called last.
      // Repeated destroy calls do nothing.
      m_threadPool = null;
    }
    
    return;
  }
  
  /**
   * This method retrieves the approximate total number of 
   * tasks that have ever been scheduled for execution by the executor.
   *
   * @return
   *        approximate total number of scheduled tasks
   */
  public long getTaskCount()
  {
    ms_log.debug("getTaskCount: executed");
    
    return m_threadPool.getTaskCount();
  }

  

}
