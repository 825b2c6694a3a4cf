/*
 * Loads an SP2B data file into a cleared store before each test and checks the stored quads
 * against the file. It then runs the first four SP2B queries with a hint carrying parallelism,
 * timeout and best-effort options. getSPARQLHints builds that hint and records the best-effort
 * choice in a static flag. executeQueryFile reads the flag to choose between an exact count check
 * and an upper bound against m_results10k. A query that throws a JenaException is reported as
 * timed out with a negative elapsed time.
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

import java.io.FileNotFoundException;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestQueryTimeout2NoSql extends TestCase {
              
    /**
     * Query files are named as this path plus an entry of queries plus .sparql, so index 2 reads
     * the file ending in query3a.sparql.
     */
    String filepath = "/scratch/testuser/queries/sp2b/query";
    String hint = "";
  
    /**
     * Selects the data file loaded in setUp and whether counts are checked; only 10k has expected
     * counts here.
     */
    String size = "10k";
     
    String queries[] = {"1", "2", "3a", "3b", "3c", "4", "5a", "5b", "6", 
                "7", "8", "9", "10", "11" };
    
    /**
     * Expected solution counts, aligned by index with queries; for example index 5, query 4,
     * expects 23226.
     */
    long[] m_results10k = {1, 147, 846, 9, 0, 23226, 155, 155, 229, 0, 184, 4, 166, 10 };
    
    //
    // Oracle NS PREFIX carrying the query options, placed in front of each query.
    // Options go between the # and > fixtures. ie: 'dop=4,timeout=1,' 
    //
    static final String  prefix = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#";
    
    OracleNoSqlConnection m_conn;
    DatasetGraphNoSql m_datasetGraph;
    private Dataset ds;
    
    /**
     * Static and set each time a hint is built, so the count check follows the best-effort option
     * of the most recently built hint.
     */
    private static boolean m_bBestEffort = false; 
    
    @Before
    public void  setUp() throws FileNotFoundException 
    {       
        this.m_conn = TestUtilsNoSql.getOracleNoSqlConnection();        
        this.m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);       
                
        // Clearing first keeps quads from an earlier run out of the exact counts checked later.
        m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() 
    		       + "sp2b/sp2b" + size +".n3", Lang.TURTLE, m_conn, "",10000,4);
        
        // check that the stored quads match the loaded file
        assertTrue(TestUtilsNoSql.validateStorage(TestUtilsNoSql.getDirectoryBase() 
        		   + "sp2b/sp2b" + size + ".n3",Lang.TURTLE.getName(), 
        		   m_datasetGraph,this.m_conn)); 
        
        ds = DatasetImpl.wrap(m_datasetGraph);
        // Each test method replaces this default hint before any query runs.
        hint = TestUtilsNoSql.getSPARQLHints();        
    }    
    
    /**
     * Builds the hint as the prefix, then the options each followed by a comma, then the closing
     * bracket. DOP and timeout are included only in the range 1 to 16. For example (4,5,false)
     * gives dop=4,timeout=5, and (20,0,true) gives only best_effort_query=t.
     */
    public static String getSPARQLHints(int DOP, long timeout, 
    		boolean best_effort_query)
    {    
        String oracle_opts = "";
        if (DOP > 0 && DOP <= 16)
            oracle_opts = oracle_opts + "dop=" + DOP + ",";
        
        if (timeout > 0 && timeout <= 16)
            oracle_opts = oracle_opts + "timeout=" + timeout + ",";
        
        // Assigned unconditionally, so a false call clears a true left by an earlier call; the
        // flag is static and outlives the test instance.
        m_bBestEffort = best_effort_query;
        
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
    public void testSP2BQueriesTimeOut() {
        long cold_time = 0;
        hint = getSPARQLHints(4,5,false); 

        // Indexes 0 to 3 run queries 1, 2, 3a and 3b; a negative printed time means the query
        // threw.
        for (int i = 0 ; i < 4 ; i++) {
            cold_time = executeQueryFile(i);    
            System.out.println("Cold run (LUBM Q" + (i+1) + "): " + cold_time + "ms.");
        }             
    }

    @Test
    public void testSP2BQueriesBestEffort() {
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
            String q = TestUtilsNoSql.getSPARQLInstruction(filepath + queries[index] + ".sparql");
            if (q != null && q.length()>0) 
            {   
                start_time = System.currentTimeMillis();
        
                Query query 
                        = QueryFactory.create( hint + q);    
                
                QueryExecution qe = QueryExecutionFactory.create(query, ds); 
                try {

                long count = 0;
                ResultSet results = qe.execSelect(); 
                // The null check on results ends the loop at once instead of calling hasNext on
                // null.
                while (results != null && results.hasNext()) 
                {   
                    QuerySolution solution = results.nextSolution();
                    if (solution != null)
                        ++count;            
                }
            
                System.out.println("Run (SP2B Q" + queries[index] + "): " + count + "res.");
                
                // A best-effort query may return fewer solutions, so only an upper bound is
                // asserted then; sizes other than 10k skip the check.
                if (!m_bBestEffort)
                {
                    if ("10k".equals(size))  
                    	assertEquals(m_results10k[index], count);
                }
                else if (m_bBestEffort)
                {
                    if ("10k".equals(size))
                        assertTrue(m_results10k[index] >= count); 
                }             
              
                // Returned from inside the try, and the finally still closes the execution.
                return (System.currentTimeMillis() - start_time);
                } finally {
                    qe.close();
                }
            }          	
        } catch (JenaException je) {
            // Every JenaException, not only timeouts, is reported this way. The negative elapsed
            // time lets the loop in the caller continue.
            System.out.println("Timeout exceeded"); 
            return -1 * (System.currentTimeMillis() - start_time);
        }
		// Reached only when the query text is null or empty.
		return -1; 
    }
}
