/*
 * Runs the fourteen LUBM SPARQL queries against a local Dataset wrapped around the NoSQL dataset
 * graph, checking each result count and printing timings. setUp builds the connection, dataset
 * graph, dataset and a hint string that is prefixed to every query; testLubmQueries calls
 * executeQueryFile once per query over three passes, the first reported as cold and the other two
 * summed as warm. Setting the bestEffort system property, to any value, relaxes the count check
 * from equality to an upper bound.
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

/**
 * To test the SPARQL query supported by RDF-Graph of NoSQL Database. It
 * is checking the SPARQL queries from LUBM.
 */
public class OracleTestLUBMNoSql extends TestCase {

    /**
     * The query number is appended with .sparql, so qnum 0 reads queries/lubm/query1.sparql.
     */
    String filepath = "queries/lubm/query";

    String hint = "";

    // expected result count for each LUBM query
    long[] m_results = { 4, 130, 6, 34, 719, 519842, 67, 7790,
            13639, 4, 224, 0, 228, 393730 };

    OracleNoSqlConnection m_conn;
    DatasetGraphNoSql m_datasetGraph;
    private Dataset ds;

    private boolean m_bBestEffort = false;

    @Before
    public void setUp(){
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
        ds = DatasetImpl.wrap(m_datasetGraph);
        hint = TestUtilsNoSql.getSPARQLHints();
        if(System.getProperty("bestEffort") != null){
            m_bBestEffort = true;
        }
    }

    @After
    public void tearDown(){
        ds.close();
        m_conn.close();
    }

    @Test
    public void testLubmQueries() 
    {
        long totalColdTime = 0, totalWarmTime = 0;

        // Three passes over all fourteen queries; run 0 feeds the cold total, and runs 1 and 2
        // both add to the warm total, which therefore spans two passes. Returned -1 or negative
        // timeout values are added as they are.
        for (int run = 0; run < 3; run++)
        {
            for (int i = 0; i < 14; i++) {
                long execTime = executeQueryFile(i);
                if (run == 0) {
                    System.out.println("Cold run (LUBM Q" + (i + 1) + "): " + execTime
                            + "ms." );
                    totalColdTime += execTime;
                }
                if (run == 1) {
                    System.out.println("Warm run 1 (LUBM Q" + (i + 1) + "): " + execTime
                            + "ms." );
                    totalWarmTime += execTime;
                }
                if (run == 2) {
                    System.out.println("Warm run 2 (LUBM Q" + (i + 1) + "): " + execTime
                            + "ms." );
                    totalWarmTime += execTime;
                }
            }
        }

        System.out.println("total cold run time:" + totalColdTime + "ms." );
        System.out.println("total warm run time:" + totalWarmTime + "ms." );
    }

    /**
     * Runs LUBM query number qnum + 1 and returns its elapsed time in ms,
     * -1 if the query file is empty, or the negated elapsed time on timeout.
     */
    public long executeQueryFile(int qnum)
    {
        long diff = 0;
        long startTime = 0;
        try {
            String queryString = TestUtilsNoSql.getSPARQLInstruction(filepath + (qnum+1)
                    + ".sparql");
            if (queryString != null && queryString.length() > 0) {

                // The clock starts before parsing, so the time covers parsing, execution,
                // iterating every solution and closing.
                startTime = System.currentTimeMillis();
                Query query = QueryFactory.create(hint + queryString);
                QueryExecution qe = QueryExecutionFactory.create(query, ds);
                long counter = 0;

                try {
                ResultSet results = qe.execSelect();
                while (results.hasNext()) {
                    QuerySolution oneSol = results.nextSolution();
                    if (oneSol != null)
                    {
                        counter++;
                    }
                }
                System.out.println("Response (LUBM Q" + (qnum+1) + "): " + counter);
                if(!m_bBestEffort){
                    // Strict mode needs the exact LUBM count, for example 719 rows for query 5
                    // (index 4); best-effort mode accepts any count up to that, since partial
                    // answers are allowed.
                    assertEquals(m_results[qnum], counter);
                }else if(m_bBestEffort){
                    assertTrue(m_results[qnum] >= counter);
                }
                } finally {
                    // Closing in finally releases the execution even after a timeout or a failed
                    // assertion.
                    qe.close();
                }

                long endTime = System.currentTimeMillis();
                diff = endTime - startTime;
            }
            else
            {
                // -1 marks a null or empty query string; no query is run or checked.
                diff = -1;
            }
        } catch (JenaException je) {
            // String.valueOf turns a null message into the text null, so an exception without a
            // message is rethrown rather than counted as a timeout; only timeouts are swallowed.
            if (!String.valueOf(je.getMessage()).startsWith("Timeout exceeded")) {
                throw je;
            }
            System.out.println("Timeout exceeded");
            long endTime = System.currentTimeMillis();
            // A timed-out query returns its elapsed time negated, so 1500 ms becomes -1500 and
            // callers can tell it apart from a completed run.
            diff = (endTime - startTime) * -1;
            return diff;
        }
        return diff;
    }
}
