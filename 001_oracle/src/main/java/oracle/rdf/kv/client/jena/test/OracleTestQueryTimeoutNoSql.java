/*
 * Runs the first four LUBM queries against whatever the store already holds, under different hint
 * options, and checks each solution count against m_results. Nothing is loaded here, so the
 * expected counts hold only when the matching LUBM data is already stored. getSPARQLHints records
 * the best-effort choice in a static flag. executeQueryFile reads that flag to choose an exact
 * count check or an upper bound. Any JenaException yields a negative elapsed time.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.DatasetImpl;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestQueryTimeoutNoSql extends TestCase {        
    /**
     * Relative path; executeQueryFile appends index+1 and .sparql, so index 0 reads query1.sparql.
     */
    String filepath = "queries/lubm/query";
    String hint = "";
  
    //
    // Oracle NS PREFIX carrying the query options, placed in front of each query.
    // Options go between the # and > fixtures. ie: 'dop=4,timeout=1,' 
    //
    static final String  prefix = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#";
  
    /**
     * Expected counts by index; for example index 3, query 4, expects 34. The tests here use only
     * the first four entries.
     */
    long[] m_results = {4, 130, 6, 34, 719, 519842, 67, 7790, 13639, 4, 224, 0, 228, 393730};
    
    OracleNoSqlConnection m_conn;
    DatasetGraphNoSql m_datasetGraph;
    
    private Dataset ds;
    /**
     * Static and set each time a hint is built, so only a test whose hint is best-effort
     * asserts only an upper bound.
     */
    private static boolean m_bBestEffort = false;
    
    @Before
    public void  setUp() 
    {       
        this.m_conn = TestUtilsNoSql.getOracleNoSqlConnection();      
        this.m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);       
        ds = DatasetImpl.wrap(m_datasetGraph);
        // Each test method replaces this default hint before running queries.
        hint = TestUtilsNoSql.getSPARQLHints();        
    }
    
    /**
     * Builds the prefix, the comma-terminated options and the closing bracket. DOP and timeout are
     * kept only in the range 1 to 16, so (4,0,true) gives dop=4,best_effort_query=t.
     */
    public static String getSPARQLHints(int DOP, long timeout, boolean best_effort_query)
    {    
        String oracle_opts = "";
        // Set before anything else, so a false call clears a best-effort flag left by an earlier
        // test.
        m_bBestEffort = best_effort_query;
        if (DOP > 0 && DOP <= 16)
            oracle_opts = oracle_opts + "dop=" + DOP + ",";
        
        if (timeout > 0 && timeout <= 16)
            oracle_opts = oracle_opts + "timeout=" + timeout + ",";
        
        if (best_effort_query)
        {
            oracle_opts = oracle_opts + "best_effort_query=t";
            m_bBestEffort = true;
        }
        
        return prefix + oracle_opts + "> ";
    }
    
    @After
    public void tearDown()
    {
        ds.close();
        this.m_conn.close();
    }

    @Test
    public void testLubmQueries() 
    {
        long cold_time = 0;
        // no timeout option
        hint = getSPARQLHints(4,0,true); 

        // Indexes 0 to 3 read query files 1 to 4.
        for (int i = 0 ; i < 4 ; i++) {
            cold_time = executeQueryFile(i);    
            System.out.println("Cold run (LUBM Q" + (i+1) + "): " + cold_time + "ms.");
        }             
    }

    @Test
    public void testLubmQueriesTimeOut() {
        long cold_time = 0;
        hint = getSPARQLHints(4,5,false); 

        for (int i = 0 ; i < 4 ; i++) {
            cold_time = executeQueryFile(i);    
            System.out.println("Cold run (LUBM Q" + (i+1) + "): " + cold_time + "ms.");
        }             
    }

    @Test    
    public void testLubmQueriesBestEffort() 
    {
        long cold_time = 0;
        hint = getSPARQLHints(4,5,true); 

        for (int i = 0 ; i < 4 ; i++) {
            cold_time = executeQueryFile(i);    
            System.out.println("Cold run (LUBM Q" + (i+1) + "): " + cold_time + "ms.");
        }             
    }    
    
    public long executeQueryFile(int index) 
    { 
        long start_time = 0;
		try {            
            String q = TestUtilsNoSql.getSPARQLInstruction(filepath + (index+1) +".sparql");
            if (q != null && q.length()>0) 
            {
                start_time = System.currentTimeMillis();

                Query query 
                        = QueryFactory.create(hint + q);    
                
                QueryExecution qe = QueryExecutionFactory.create(query, ds); 

                long count = 0;
                ResultSet results = qe.execSelect(); 
                // Every non-null solution is counted, so the count covers the whole result set.
                while (results.hasNext()) {   
                    QuerySolution solution = results.nextSolution();
                    if (solution != null)
                        ++count;        
                }
            
                // A best-effort run may return fewer solutions, so only count not above the
                // expected value is asserted.
                if (!m_bBestEffort)
                    assertEquals(m_results[index], count);
                else if (m_bBestEffort)
                    assertTrue(m_results[index] >= count);                
                        
                qe.close();                
                
                // The elapsed time runs from before parsing to after the count check.
                return (System.currentTimeMillis() - start_time);
            }          	
        } catch (JenaException je) 
        {
            // Any JenaException is reported as a timeout, and the negative return marks it.
            System.out.println("Timeout exceeded"); 
            return -1 * (System.currentTimeMillis() - start_time);
        }

        // Reached only when the query text is null or empty.
        return -1;
    }
}
