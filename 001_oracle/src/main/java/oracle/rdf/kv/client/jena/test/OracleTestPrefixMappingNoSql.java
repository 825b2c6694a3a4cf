/*
 * Connects in setUp, wraps the same dataset graph as a Dataset, and closes both in tearDown. The
 * test writes three quads into the named graph urn:g1, sets four namespace prefixes on that
 * graph's prefix mapping, and checks the map in both directions. It also checks that "rdf" is
 * present without being set here, and that removing "urn" takes it out of a freshly read map.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.core.DatasetImpl;

import java.util.Map;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests prefix mapping with the NoSQL graph.
 */
public class OracleTestPrefixMappingNoSql extends TestCase
    {
    //For model APIs
    OracleNoSqlConnection m_conn;

    //For query APIs
    DatasetGraphNoSql m_datasetGraph;
    /**
     * Dataset view over m_datasetGraph; the test itself only uses m_datasetGraph.
     */
    Dataset ds;

    //Initialize starting settings.
    @Before
    public void setUp() 
        {
        // Connect to the Oracle NoSQL database
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        
        // Initialize DatasetGraphNoSql object
        m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
        // Also initialize Dataset object
        ds = DatasetImpl.wrap(m_datasetGraph);
        }

    //Close resources after each test
    @After
    public void tearDown() throws Exception
        {
        // The dataset wraps a graph built on m_conn, so it is closed before the connection.
        ds.close();
        m_conn.close();
        }

    /**
     * Tests manual prefix mapping
     */
    @Test
    public void testManualPrefixMapping()
        {
        // Clearing first leaves urn:g1 holding only the three quads below, whatever earlier tests
        // stored.
        m_datasetGraph.clearRepository();
          m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:s urn:p book:book123"));
          m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 book:book123 rdf:type :book2"));
          m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 example:ex1 rdf:type :book2"));

          // The graph is fetched by the same URI node the quads were written under.
          OracleGraphNoSql graph = m_datasetGraph.getGraph(NodeCreateUtils.create("urn:g1"));
          PrefixMapping pref = graph.getPrefixMapping();
          pref.setNsPrefix("book", "http://example.org/book2/");
          pref.setNsPrefix("example", "http://example.com/");
          pref.setNsPrefix("urn", "http://urn.com/");
          // The empty prefix covers the bare ":" form, as in ":book2".
          pref.setNsPrefix("", "http://example.org/book/");
          Map<String, String> prefixMap = pref.getNsPrefixMap();
          assertTrue(prefixMap.containsKey("book"));
          assertEquals(prefixMap.get("book"), "http://example.org/book2/");
          // Reverse lookup: the URI set for "book" maps back to "book".
          assertEquals(pref.getNsURIPrefix("http://example.org/book2/"), "book");
          assertTrue(prefixMap.containsKey(""));
          assertEquals(prefixMap.get(""), "http://example.org/book/");
          assertTrue(prefixMap.containsKey("urn"));
          assertEquals(prefixMap.get("urn"), "http://urn.com/");
          assertTrue(prefixMap.containsKey("example"));
          assertEquals(prefixMap.get("example"), "http://example.com/");
          // "rdf" was never set above, so the test expects the mapping to hold it already.
          assertTrue(prefixMap.containsKey("rdf"));
          assertEquals(prefixMap.get("rdf"), "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

          // Test remove prefix
          pref.removeNsPrefix("urn");
          // The map is read again after removal, not from the earlier prefixMap.
          assertFalse(pref.getNsPrefixMap().containsKey("urn"));

          graph.close();
        }
    }
