/*
 * Runs one batch of sampling quads against the NoSQL store, either storing each quad or deleting
 * it, and counts the records the store helpers report. The constructor fixes the pool, the quad
 * list and the mode. run borrows one connection from the pool, works through the list in order and
 * gives the connection back in its finally block. getRecordsProcessed reads the total once run has
 * returned.
 */
package oracle.rdf.kv.client.jena;

import java.util.List;

class BulkSampQuadUpdateExecuterNoSql implements Runnable
{
  private List<OracleQuadNoSql> m_bucket = null;
  /**
   * Sum of the counts returned by the store or delete helper for each element in the most recent
   * run.
   */
  private long m_lRecordsProcessed  = 0L;
  private static SimpleLog ms_log = SimpleLog.getLog(BulkSampQuadUpdateExecuterNoSql.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();
  /**
   * Mode fixed at construction and checked again for every element inside run.
   */
  private int m_iActivityType = 0;
  private OracleNoSqlPool m_noSqlPool;

  BulkSampQuadUpdateExecuterNoSql(OracleNoSqlPool noSqlPool,
      List<OracleQuadNoSql> bucket, int nMode)
  {
    m_bucket = bucket;
    m_noSqlPool = noSqlPool;
    m_iActivityType = nMode;
    if (ms_bDebug)
      ms_log.debug("constructor: done, operation is ", nMode);
  }
  
  /**
   * While run is still in progress this returns a partial count.
   */
  long getRecordsProcessed()
  {
    return m_lRecordsProcessed;
  }

  public void run()
  {
    // Reset so that an instance run more than once reports only the count of its latest run.
    m_lRecordsProcessed = 0;
    OracleNoSqlConnection con = null;

    // A null list ends the run before any connection is borrowed, so the count stays zero.
    if(m_bucket == null)
    {
        ms_log.debug("run: bucket is empty");
        return;
    }

    if (ms_bDebug)
      ms_log.debug("run: get an oracle NoSQL connection from pool");
    
    try
    {
      // These exceptions propagate out of run; con is still null at that point, so the finally
      // block has nothing to release.
      if (m_noSqlPool == null)
      {
        throw new NullPoolException("Oracle NoSQL Pool cannot be null");
      }

      con = m_noSqlPool.getResource();

      if (con == null)
      {
        throw new NullConnectionException("Oracle NoSQL Connection cannot be null");
      }
      
      if (ms_bDebug)
        ms_log.debug("run: data bucket size is ", m_bucket.size());
      
      for (int i = 0; i < m_bucket.size(); ++i)
      {
        // activity type 1 inserts, any other value deletes
        if (m_iActivityType == 1)
        {
          if (ms_bDebug) 
            ms_log.debug("run: inserting bucket element ", i);
          // In insert mode null entries are skipped and add nothing to the count.
          if (m_bucket.get(i) != null)
          {
            m_lRecordsProcessed += OracleUpdateUtilsNoSql.storeSamplingInNoSql(
                m_bucket.get(i), con);
          }
        }
        else
        { 
          if (ms_bDebug)
            ms_log.debug("run: deleting bucket element ", i);
          m_lRecordsProcessed += OracleUpdateUtilsNoSql.deleteSamplingFromNoSql(
              m_bucket.get(i), con);
        }
      }

      if (ms_bDebug)
        ms_log.debug("run: done, records processed: ", m_lRecordsProcessed);
    }
    finally 
    {
      // Closing the connection gives it back whether the loop finishes or a helper throws.
      if (con != null) 
      {
        if (ms_bDebug)
          ms_log.debug("run: release connection");
        con.close();
      }
    }
  }
}
