package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;

import java.util.Iterator;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 
 * Test case for adding / deleting blank nodes to / from the NoSQL dataset.
 * 
 *
 */
public class OracleTestBlankNodesNoSql extends TestCase {
 
  /**
   * These are created anew in setUp for each test and closed in tearDown.
   */
  OracleNoSqlConnection m_conn;
  DatasetGraphNoSql m_datasetGraph;
  Dataset ds;
  
  public static SimpleLog ms_log = 
    SimpleLog.getLog(OracleTestBlankNodesNoSql.class);
  
  public OracleTestBlankNodesNoSql() { }

  @Before
  public void setUp() throws Exception {

    m_conn = TestUtilsNoSql.getOracleNoSqlConnection();

    m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
    ds = DatasetImpl.wrap(m_datasetGraph);
  }

  @After
  public void tearDown() throws Exception {
    // Closes the dataset first, then the connection it was built from.
    ds.close();
    m_conn.close();
  }
  
  

  /**
   * Test multiple blank nodes like "_:a" 
   * can appear multiple times, and will be mapped to the same blank node.
   * Also test the duplicate blank node e.g. "_:b" can appear again as a
   * different blank node but it cannot be mapped to an existing blank node.
   */
  @Test
  public void testBNodes1() {
    // Starts from an empty store so that counts are not affected by quads left by other tests.
    m_datasetGraph.clearRepository();

    // Add one quad with blank subject "_:a" and one with a URI subject
    Node g1 = NodeCreateUtils.create("urn:g1");

    m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:b urn:d"));
    m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:s urn:b urn:d"));

    Graph graph = m_datasetGraph.getGraph(g1);

    Iterator<Triple> listResults = graph.find(
        Node.ANY, NodeCreateUtils.create("urn:b"), NodeCreateUtils.create("urn:d"));
    long result = 0;
    while (listResults.hasNext()) {
      listResults.next();
      result++;
    }

    // both triples match the pattern with any subject
    assertEquals(2, result);

    // Query the stored blank node "_:a" written as "<_:a>"
    String queryStrBNode1 = 
        "select * where { graph <urn:g1> { <_:a> <urn:b> <urn:d> } }";
    // "<_:a>" is IRI syntax in SPARQL. The count of 1 relies on the store resolving it to the
    // stored label "_:a" and not to the URI subject.
    Query query = QueryFactory.create(queryStrBNode1);

    // Execute the query and obtain results
    QueryExecution qe = QueryExecutionFactory.create(query, ds);
    try {
      ResultSet results = qe.execSelect();
      result = 0;
      while (results.hasNext()) {
        results.nextBinding();
        result++;
      }

      // only the triple with blank node a matches
      assertEquals(1, result);
    } finally {
      qe.close();
    }

    // "<_:b>" must not be mapped to the existing blank node
    String queryStrBNode2 = 
        "select * where { graph <urn:g1> { <_:b> <urn:b> <urn:d> } }";
    // "_:b" is never added in this test, so the IRI form must not bind to the existing "_:a" node.
    query = QueryFactory.create(queryStrBNode2);

    // Execute the query and obtain results
    qe = QueryExecutionFactory.create(query, ds);
    try {
      ResultSet results = qe.execSelect();
      result = 0;
      while (results.hasNext()) {
        results.nextBinding();
        result++;
      }

      // no triple is added in, who has NODE b
      assertEquals(0, result);
    } finally {
      qe.close();
    }

    // A blank node "_:a" in the query pattern matches any subject
    String queryStrBNode3 = 
        "select * where { graph <urn:g1> { _:a <urn:b> <urn:d> } }";
    // Unlike the "<_:a>" form, a bare label in a pattern acts as a variable, so the label chosen
    // has no effect on the match.
    query = QueryFactory.create(queryStrBNode3);

    // Execute the query and obtain results
    qe = QueryExecutionFactory.create(query, ds);
    try {
      ResultSet results = qe.execSelect();
      result = 0;
      while (results.hasNext()) {
        results.nextBinding();
        result++;
      }

      // both triples match
      assertEquals(2, result);
    } finally {
      qe.close();
    }

    // A blank node "_:b" in the query pattern matches any subject
    String queryStrBNode4 = 
        "select * where { graph <urn:g1> { _:b <urn:b> <urn:d> } }";
    query = QueryFactory.create(queryStrBNode4);

    // Execute the query and obtain results
    qe = QueryExecutionFactory.create(query, ds);
    try {
      ResultSet results = qe.execSelect();
      result = 0;
      while (results.hasNext()) {
        results.nextBinding();
        result++;
      }

      // both triples match
      assertEquals(2, result);
    } finally {
      qe.close();
    }
  }

  /**
   * This tests multiple blank nodes being added and removed.
   */  
  @Test
  public void testBNodes2() {
    // Clears leftovers so that only the five quads below are in the store.
    m_datasetGraph.clearRepository();

    m_datasetGraph.add(
        Quad.defaultGraphIRI, 
        NodeCreateUtils.create("urn:a"),
        NodeCreateUtils.create("urn:b"),
        NodeCreateUtils.create("urn:c"));
    m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));
    // Both urn:g2 quads share the predicate but use different blank labels. They must be stored as
    // distinct nodes, or the delete below would remove both.
    m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
    m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b \"testing\"@en"));
    m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:b urn:b _:d"));

    // Delete one of the blank node quads; the other one must remain
    m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));

    TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g1 urn:a urn:b urn:c");
    // Passes only if "_:a" and "_:c" in the delete resolve to the same stored nodes that the add
    // created.
    TestUtilsNoSql.assertNotContains(m_datasetGraph, "urn:g2 _:a urn:b _:c");
    TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g2 _:b urn:b _:d");

    // The language-tagged literal in another graph must be left untouched by the blank node
    // delete.
    TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g3 urn:a urn:b \"testing\"@en");
  }
}
