package oracle.rdf.kv.client.jena;

import java.util.Vector;

/**
 * Pool of Oracle NoSQL connections.
 * The pool manages the storage and reuse of the connections, allowing
 * a maximum size of the pool to be specified when the pool is created. 
 * Callers take a connection with getResource and give it back with
 * freeResource; when all connections are busy a caller may wait for one
 * to be freed.
 */ 
public class OracleNoSqlPool {

  /**
   * The debug flag is read once when the class loads, so a later change of log level does not turn
   * these debug calls on or off.
   */
  static SimpleLog             ms_log = SimpleLog
                                            .getLog(OracleNoSqlPool.class);
  static boolean               ms_bDebug = ms_log.isDebugEnabled();
  private String               m_szHostName = "localhost";
  private String               m_szStoreName = "mystore";
  private String               m_szHostPort = "5000";
  /**
   * Must stay above zero; the constructor rejects zero or negative sizes.
   */
  private int                  m_iPoolSize = 1;   // max size of the pool

  /**
   * Used as a stack: getResource takes the last element, so the most recently freed connection is
   * reused first.
   */
  private Vector<OracleNoSqlConnection> m_freeNoSqlConns =
      null;             // Unused connections
  // connections currently handed out to callers
  private Vector<OracleNoSqlConnection> m_busyNoSqlConns = null;

  private boolean              m_bWaitIfBusy = true;
  private boolean              m_bClosed = false;
  /**
   * Set by freeResource and setMaxSize and cleared by a waiting getResource just before it waits;
   * only such a call after that point ends the wait.
   */
  private boolean              m_bFreedResource = false;
  /**
   * Numbers connection ids and is never reset after construction, so ids stay unique within a pool
   * even after closed connections are dropped.
   */
  private int                  m_count = 0;


/**
 * Constructor takes the store settings and pool size.
 * @param storeName - store name
 * @param hostName - host name
 * @param hostPort - host port
 * @param size - max pool size
 * @param waitIfBusy - whether a call should block on busy
 */
OracleNoSqlPool(String storeName, String hostName, 
    String hostPort, int size, boolean waitIfBusy) {
  // Defaults to lazy initialization, so no connection is opened until the first getResource.
  this(storeName, hostName, hostPort, size, waitIfBusy, true);
}


/**
 * Constructor takes the store settings and pool size.
 * @param storeName - store name
 * @param hostName - host name
 * @param hostPort - host port
 * @param size - max pool size
 * @param waitIfBusy - whether a call should block on busy
 * @param lazyinit - if false, all connections are created up front
 */
OracleNoSqlPool(String storeName, String hostName, 
    String hostPort, int size, boolean waitIfBusy, 
    boolean lazyinit) {

  m_szHostName = hostName;
  m_szStoreName = storeName;
  m_szHostPort = hostPort;
  m_iPoolSize = size;
  m_count = 0;

  // Validate
  if (m_iPoolSize <= 0) {
    if (ms_bDebug) {
      ms_log.debug("constructor: size cannot be 0 or negative");
    }
    // Thrown before the vectors are allocated, so no half-built pool is returned.
    throw new PoolCreationException("Pool cannot have a " +
        "negative or zero size");
  }
  ms_log.debug("constructor: initialize connections");
  m_freeNoSqlConns = new Vector<OracleNoSqlConnection>();
  m_busyNoSqlConns = new Vector<OracleNoSqlConnection>();
  m_bWaitIfBusy = waitIfBusy;
  
  // Create the list of free pooled connections
  if(lazyinit == false) {
    if (ms_bDebug) {
      ms_log.debug("constructor: pool not using lazy initialization",
          "create connections");
    }
    // Eager mode opens all connections here; a failed creation propagates out of the constructor.
    try {
      for (int i = 0; i < m_iPoolSize; i++) {
        ms_log.debug("constructor: create connection ", i);
        m_freeNoSqlConns.add(createNoSqlConnection());
      }
    } catch (RuntimeException e) {
      closeNoSqlConnections(m_freeNoSqlConns);
      throw e;
    }
  }
  if (ms_bDebug) {
    ms_log.debug("constructor(lazyInit): done with lazy init set to ",
        lazyinit);
  }
}


/**
 * Close & Destroy the pool resources
 */
public void close() {

  // If pool was closed already, return
  if(m_bClosed == true) {
    if (ms_bDebug) {
      ms_log.debug("close: executed, pool already closed");
    }
    return; 
  }
  if (ms_bDebug) {
    ms_log.debug("close: executed, close pool connections");
  }
  
  // close all connections of the pool
  closeOracleNoSqlPoolConns();
  // Set only after both lists are closed, so a second close returns early.
  m_bClosed = true;
}


/**
 * Close method with complete connection work.
 */
private synchronized void closeOracleNoSqlPoolConns() {

  if (ms_bDebug) {
    ms_log.debug("closeOracleNoSqlPoolConns: close free connections");
  }
  
  // close connections of the free pool
  this.closeNoSqlConnections(m_freeNoSqlConns);

  if (ms_bDebug) {
    ms_log.debug("closeOracleNoSqlPoolConns: close busy connections");
  }

  // close connections of the busy pool
  this.closeNoSqlConnections(m_busyNoSqlConns);
}

/**
 * Helper close method.
 *
 * @param pool - the vector of connections passed as input.
 */
private synchronized void closeNoSqlConnections(
    Vector<OracleNoSqlConnection> pool) {
  OracleNoSqlConnection c;
  if (ms_bDebug) {
    ms_log.debug("closeNoSqlConnections: "
        + "started with vector of size ", pool.size());
  }
  // One failing connection is logged and skipped so the rest still get closed. Closed connections
  // stay in both vectors, so size() still counts them.
  for (int i = 0; i < pool.size(); i++) {
    if (ms_bDebug) {
      ms_log.debug("closeNoSqlConnections: closing connection # ", i);
    }
    try {
      c = pool.get(i);
      if (c == null) {
        throw new NullConnectionException("Oracle NoSQL Connection "
            + "cannot be set to null");
      }
      else {
        if (!c.isClosed()) {
          if (ms_bDebug) {
            ms_log.debug("closeNoSqlConnections: close conn ", c.getConnId());
          }
          c.setOracleNoSqlPool(null);
          c.close(); 
        }
      }
    }
    catch (Exception e) {
      ms_log.error("closeNoSqlConnections: "
          + "error, try next, exception is ", e);
    }
  }
  if (ms_bDebug) {
    ms_log.debug("closeNoSqlConnections: done");
  }
}


/**
 * Helper create method that creates a new pooled connection.
 *
 * @return a Connection instance 
 */
private synchronized OracleNoSqlConnection createNoSqlConnection() {

  OracleNoSqlConnection _dbConn;
  // Create the Oracle NoSQL connection instance
  _dbConn = OracleNoSqlConnection
      .createInstance(m_szStoreName, m_szHostName, m_szHostPort);
  if (_dbConn == null) {
    throw new NullConnectionException("Oracle NoSQL Connection "
        + "cannot be created");
  }
  // Ids run "oracle_pool_conn_0", "oracle_pool_conn_1", and so on; the counter only advances for a
  // connection that was actually created.
  _dbConn.setConnId("oracle_pool_conn_" + String.valueOf(m_count++));
  _dbConn.setOracleNoSqlPool(this);
  if(ms_bDebug) {
    ms_log.debug("createNoSqlConnection: created resource ",
        (_dbConn.getConnId() + "/" + m_iPoolSize));
  }
  return _dbConn;
}


/**
 * Creates a static instance of the connection pool.
 * @param storeName - store name
 * @param hostName - host name
 * @param hostPort - host port 
 * @param size - max pool size
 * @param waitIfBusy - wait or not
 * @return a Connection Pool instance.
 */
public static OracleNoSqlPool
    createInstance(String storeName, String hostName, String hostPort,
        int size, boolean waitIfBusy) {
  
  if (ms_bDebug) {
    ms_log.debug("createInstance: executed");
  }
  // call normal constructor and return an instance
  return (new OracleNoSqlPool(storeName, hostName, hostPort, size, waitIfBusy));
}


/**
 * Creates a static instance of the Oracle NoSQL connection pool.
 * @param storeName - store name
 * @param hostName - host name
 * @param hostPort - host port 
 * @param size - max pool size
 * @param waitIfBusy - wait or not
 * @param lazyInit - lazy init or not
 * @return a Connection Pool instance.
 */
public static OracleNoSqlPool
    createInstance(String storeName, String hostName, String hostPort,
        int size, boolean waitIfBusy, boolean lazyInit) {
  
  if (ms_bDebug) {
    ms_log.debug("createInstance(lazyInit): executed");
  }
  // call normal constructor and return an instance
  return (new OracleNoSqlPool(
      storeName, hostName, hostPort, size, waitIfBusy, lazyInit));
}

/**
 * Free a connection and return to the pool.
 * @param resource - a connection to be freed (returned to the pool)
 */
public synchronized void freeResource(OracleNoSqlConnection resource) {
  // Argument validation
  if (resource == null) {
    throw new NullConnectionException("Oracle NoSQL Connection "
        + "cannot be set to null");
  }
  if (ms_bDebug) {
    ms_log.debug("free: started with resource ", resource.getConnId());
    ms_log.debug("free: remove connection from busy list");
  }
  // Only connections currently handed out by this pool are accepted; freeing the same connection
  // twice throws on the second call.
  if (m_busyNoSqlConns.contains(resource)) {
    m_busyNoSqlConns.remove(resource);
  }
  else {
    ms_log.error("free: connection does not belong to pool");
    throw new OracleNoSqlException(
        "Oracle NoSQL Connection does not belong"
            + "to pool");
  }

  // add to the list of reusable resources
  if (ms_bDebug) {
    ms_log.debug("free: add connection to free list");
  }
  
  // add only if not closed. otherwise it's useless
  if (resource.isClosed() == false) {
    if (m_freeNoSqlConns == null) { 
      m_freeNoSqlConns = new Vector<OracleNoSqlConnection>(); 
    }
    m_freeNoSqlConns.add(resource);
  }
  m_bFreedResource = true;
  // notify any waiting threads for resources to be available
  notifyAll();
  if (ms_bDebug) {
    ms_log.debug("free: done");
  }
}


/**
 * Get a resource from the pool, waiting according to the pool setting.
 * @return - a Oracle NoSQL connection from the pool available
 */
public synchronized OracleNoSqlConnection getResource() {
  return getResource(m_bWaitIfBusy);
}


/**
 * Get a resource from the pool or wait on the pool resources to be available.
 * @param bWait - wait or not if all connections are busy
 * @return - a Oracle NoSQL connection from the pool available
 */
public synchronized OracleNoSqlConnection getResource(boolean bWait) {  

  if (ms_bDebug) {
    ms_log.debug("getResource: started, wait is ", bWait);
  }

  if (m_bClosed) {
    throw new OracleNoSqlException("Oracle NoSQL pool is closed");
  }

  // make sure the busy list exists
  if (m_busyNoSqlConns == null) {
    m_busyNoSqlConns = new Vector<OracleNoSqlConnection>();
  }

  // Check if we have any in the pool ready to be used
  // Take from the top of the stack (last one created)
  if (m_freeNoSqlConns != null && !m_freeNoSqlConns.isEmpty()) {

    // return last element of vector of free conns
    if (ms_bDebug) {
      ms_log.debug("getResource: free connections available, take ",
                   "last one created");
    }
    OracleNoSqlConnection c =
        m_freeNoSqlConns.lastElement();
    if (ms_bDebug) {
      ms_log.debug("getResource: remove connection from free resources");
    }
    // Removing the last element avoids shifting the rest of the vector.
    int i = m_freeNoSqlConns.size() - 1;
    m_freeNoSqlConns.removeElementAt(i);
    if ((ms_bDebug) && (c != null)) {
      ms_log.debug("getResource: lock resource ", c.getConnId());
    }
    m_busyNoSqlConns.add(c);
    return c;
  }

  // free resources list empty, so check whether we can allocate
  // more (to m_iPoolSize). If we can, create a new connection.

  else if (this.size() < m_iPoolSize) {
    if (ms_bDebug) {
      ms_log.debug("getResource: max limit unreached, create new",
                   "connection");
    }
    OracleNoSqlConnection c = createNoSqlConnection();
    m_busyNoSqlConns.add(c);
    return c;
  }

  // Here, max limit reached and no free resources, so there
  // is no available resource. What options do we have?
  else {

    // If the pool is not to be waited, then
    // throw a PoolResourceUnavailableException
    if (bWait == false) {
      if (ms_bDebug) {
        ms_log.debug("getResource: max limit reached and not wait, return null");
      }
      // With waiting off, an exhausted pool throws rather than returning null.
      throw new PoolResourceUnavailableException("Max limit of resources "
          + "reached, there is no available resource");
    }

    // Here, max limit of resources reached, so we wait.
    // Waiting is done with a more complex logic that uses wait/notify
    // paradigm and a boolean variable m_bFreedResource.
    // The thread will wait until woken up.
    try {
      m_bFreedResource = false;
      if (ms_bDebug) {
        ms_log.debug("getResource: max limit reached, wait for resource");
      }
      while (!m_bFreedResource) {
        // The loop keeps a spurious wakeup from ending the wait. setMaxSize also sets the flag
        // and calls notifyAll, so raising the limit releases a waiter to try again.
        this.wait();
      }
    } catch (InterruptedException e) {
      if (ms_bDebug) {
        ms_log.debug("getResource: a connection has been freed up, ",
            "try again");
      }
      Thread.currentThread().interrupt();
      throw new PoolResourceUnavailableException("Interrupted while "
          + "waiting for an available resource");
    }
    // Retries with the caller's bWait. Another thread may take the freed
    // connection first, in which case this call waits again or throws.
    return this.getResource(bWait);
  } 
}


/**
 * Get the count of connections held by the pool (free and busy).
 * 
 * @return the current pool size
 */
synchronized int size() {  
  // Counts every connection still listed, including closed ones not yet removed.
  int iSize = m_freeNoSqlConns.size() +  m_busyNoSqlConns.size();
  if (ms_bDebug) {
    ms_log.debug("size: executed, size is ", iSize);
  }
  return iSize;    
}


/**
 * Get the pool max size.
 * 
 * @return current max size
 */
public synchronized int getMaxSize() {
  if (ms_bDebug) {
    ms_log.debug("getMaxSize: executed, size is ", m_iPoolSize);
  }
  return m_iPoolSize;    
}


/**
 * Set the maximum size of the pool.
 * 
 * @param sz - new size as integer
 */
synchronized void setMaxSize(int sz) {
  if (ms_bDebug) {
    ms_log.debug("setMaxSize: executed, size is ", sz);
  }
  // Unlike the constructor, this does not check the value. Lowering it closes nothing; getResource
  // just stops creating connections until size() falls below the new limit.
  m_iPoolSize = sz;
  m_bFreedResource = true;
  this.notifyAll();
}


} // end public class OracleNoSqlPool
