/*
 * Benchmarks the fourteen SP2B queries by running each three times, once cold and twice warm. It
 * prints per-query and total times and checks solution counts against a table chosen by the size
 * system property. setUp can override size and switch on best-effort checking. When the load
 * property is set, setUp also clears the store and loads the matching data file. executeQueryFile
 * prepends the default hint, counts the solutions and returns the elapsed time, or its negative on
 * a timeout.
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openjena.riot.Lang;

public class OracleTestSP2BNoSql extends TestCase {
    
    String filepath = "/scratch/testuser/queries/sp2b/query";
    String hint = "";
    /**
     * Overridden by the size property and compared against 10k, 50k, 250k, 1m and 5m to pick the
     * expected table. Any other value runs the queries with no count check.
     */
    String size = "10k";
    /**
     * Index i reads the file ending in query plus queries[i] plus .sparql; for example index 7
     * reads query5b.sparql.
     */
    String queries[] = {"1", "2", "3a", "3b", "3c", "4", "5a", "5b", "6", 
                "7", "8", "9", "10", "11"};
    
    /**
     * Each table holds one expected count per entry of queries, in the same order.
     */
    long[] m_results10k = {1, 147, 846, 9, 0, 23226, 155, 155, 229, 0, 
    		184, 4, 166, 10};
    long[] m_results50k = {1, 965, 3647, 25, 0, 104746, 1085, 1085, 
    		1769, 2, 264, 4, 307, 10};
    long[] m_results250k = {1, 6197, 15853, 127, 0, 542801, 6904, 6904, 
    		12093, 62, 332, 4, 452, 10};
    long[] m_results1m = {1, 32770, 52676, 379, 0, 2586733, 35241, 
    		35241, 62795, 292, 400, 4, 572, 10};
    long[] m_results5m = {1, 248738, 192373, 1317, 0, 18362955, 210662, 
    		210662, 417625, 1200, 492, 4, 656, 10};
    
    OracleNoSqlConnection m_conn;
    DatasetGraphNoSql m_datasetGraph;
    private Dataset ds;      
    /**
     * Instance field set from the bestEffort property in setUp; nothing here resets it during a
     * run.
     */
    private boolean m_bBestEffort = false;
    
    @Before
    public void  setUp() throws FileNotFoundException 
    {       
        this.m_conn = TestUtilsNoSql.getOracleNoSqlConnection();        
        this.m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);       

        ds = DatasetImpl.wrap(m_datasetGraph);
        hint = TestUtilsNoSql.getSPARQLHints();      
        
        if (System.getProperty("size") != null)
            size = System.getProperty("size");
        // Only presence matters, so any value, even false, turns on best-effort checking.
        if (System.getProperty("bestEffort") != null)
            m_bBestEffort = true;
        // Without the load property, the queries run against whatever the store already holds.
        if (System.getProperty("load") != null)
        {        
            System.out.println("Clearing dataset and loading data");
            m_datasetGraph.clearRepository();
            // The file name uses size, so size must be settled above this line.
            DatasetGraphNoSql.load("/scratch/testuser/data/sp2b/sp2b" + size + ".n3", 
            			 Lang.TURTLE, m_conn, "", 4, 10000);
        }
    }

    @After
    public void tearDown()
    {
        ds.close();
        this.m_conn.close();
    }

    @Test
    public void testSP2BQueries() {
        // cold_time sums the first pass and warm_time sums both warm passes. Timed-out queries add
        // negative values to these totals.
        long cold_time = 0;
        long warm_time = 0;
        for (int j = 0 ; j < 3 ; j++)
        {
            // Covers all 14 entries of queries, so the tables must keep 14 counts each.
            for (int i = 0 ; i < 14 ; i++) {
                long t = executeQueryFile(i);   
                if (j == 0)
                {
                    System.out.println("Cold run (SP2B Q" + queries[i] + "): " + t + "ms.");
                    cold_time += t;
                }
                if (j == 1)
                {
                    System.out.println("Warm run 1 (SP2B Q" + queries[i] + "): " + t + "ms.");
                    warm_time += t;
                }
                if (j == 2)
                {
                    System.out.println("Warm run 2 (SP2B Q" + queries[i] + "): " + t + "ms.");
                    warm_time += t;
                }

            }
            
        }
        
        System.out.println("total cold run time:" + cold_time  + "ms.");
        System.out.println("total warm run time:" + warm_time  + "ms.");
        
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
                
                // A size matching none of the known tables skips both branches.
                if (!m_bBestEffort)
                {
                    if ("10k".equals(size)) 
                    	assertEquals(m_results10k[index], count);
                    else if ("50k".equals(size)) 
                    	assertEquals(m_results50k[index], count);
                    else if ("250k".equals(size)) 
                    	assertEquals(m_results250k[index], count);
                    else if ("1m".equals(size)) 
                    	assertEquals(m_results1m[index], count);
                    else if ("5m".equals(size)) 
                    	assertEquals(m_results5m[index], count);
                }
                else if (m_bBestEffort)
                {
                    // Best effort may cut results short, so only an upper bound is checked.
                    if ("10k".equals(size))
                        assertTrue(m_results10k[index] >= count); 
                    else if ("50k".equals(size))        
                        assertTrue(m_results50k[index] >= count); 
                    else if ("250k".equals(size))    
                        assertTrue(m_results250k[index] >= count); 
                    else if ("1m".equals(size)) 
                        assertTrue(m_results1m[index] >= count); 
                    else if ("5m".equals(size)) 
                        assertTrue(m_results5m[index] >= count); 
                }              
              
                qe.close();                
                // The elapsed time covers parsing, execution, iteration and the count check.
                return (System.currentTimeMillis() - start_time);
            }          	
        } catch (JenaException je) {
            // Only messages starting with the timeout text are swallowed; other Jena errors fail
            // the test. String.valueOf keeps a null message from causing a NullPointerException.
            if (!String.valueOf(je.getMessage()).startsWith("Timeout exceeded"))
                throw je;
            System.out.println("Timeout exceeded"); 
            return -1 * (System.currentTimeMillis() - start_time);
        }
		// Reached only when the query text is null or empty.
		return -1; 
    }
}
