/*
 * Runs one SPARQL SELECT against a Jena Dataset that wraps the NoSQL-backed dataset graph, then
 * prints the query, its solution count and the elapsed time. The query is read from the file named
 * by the fileName system property. setUp opens the connection, builds the graph, wraps it and
 * fetches the default hint string. That hint is prepended to the query text before parsing, and
 * tearDown closes the dataset before the connection.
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

public class OracleTestQueryNoSql extends TestCase {
    /**
     * Prepended verbatim to the query text, so the hint followed by the query must parse as a
     * single SPARQL query.
     */
    String hint = "";
    
    OracleNoSqlConnection m_conn;
    DatasetGraphNoSql m_datasetGraph;
    private String m_szFileName;
    
    private Dataset ds;

    @Before
    public void  setUp() 
    {       
        this.m_conn = TestUtilsNoSql.getOracleNoSqlConnection();       
        this.m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);        
        // Null when the property is unset; the value is passed on to getSPARQLInstruction
        // unchanged.
        this.m_szFileName = System.getProperty("fileName");                
        ds = DatasetImpl.wrap(m_datasetGraph);
        hint = TestUtilsNoSql.getSPARQLHints();
    }

    @After
    public void tearDown() throws Exception
    {
        ds.close();
        this.m_conn.close();
    }

    public void testExecuteQuery()
    {
        long start_time = 0;
        try {            
            String q = TestUtilsNoSql.getSPARQLInstruction(m_szFileName);
            // A null or empty query text makes the test do nothing and pass.
            if (q != null && q.length()>0) 
            {
                System.out.println(q);
                
                // Timing starts before parsing, so the printed time covers parsing, execution and
                // full iteration of the results.
                start_time = System.currentTimeMillis();

                Query query 
                        = QueryFactory.create(hint + q);    
                
                QueryExecution qe = QueryExecutionFactory.create(query, ds); 

                long count = 0;
                try {
                ResultSet results = qe.execSelect(); 

                while (results.hasNext()) 
                {   
                    QuerySolution solution = results.nextSolution();
                    // Only non-null solutions are counted.
                    if (solution != null)
                        ++count;            
                }
            
                System.out.println("Run : " + count + " results");
                System.out.println("Run : " + (System.currentTimeMillis() - start_time) + "ms.");        
                } finally {
                qe.close();
                }
            }          	
        } catch (JenaException je) { 
            // String.valueOf turns a null message into the text null, so a message-less exception
            // fails the prefix test and is rethrown instead of causing a NullPointerException.
            // Only timeouts are reported here; any other Jena error fails the test.
            if (!String.valueOf(je.getMessage()).startsWith("Timeout exceeded"))
                throw je;
            System.out.println("Timeout exceeded");           
            System.out.println("Run : " + (System.currentTimeMillis() - start_time) + "ms.");
        }
    }
}
