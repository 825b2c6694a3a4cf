/*
 * Tests the bulk update handler of a NoSQL-backed Jena graph by adding, deleting and removing
 * triples in bulk, then checking the graph's size and which triples it contains. setUp opens a
 * connection before each test and tearDown closes it after, so each test method builds its own
 * graph on a fresh connection and closes that graph before returning. Most tests load ten triples
 * that differ only in subject. Add and delete are each tried with a list, an array, an iterator
 * and a whole graph. The error tests pass a raw list holding a String instead of a Triple and
 * expect a JenaException.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.BulkUpdateHandler;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.graph.GraphFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestBulkUpdateHandlerNoSql extends TestCase {

  /**
   * Connection for the current test only: setUp replaces it and tearDown closes it, so each graph
   * built on it is used only inside the test that created it.
   */
  OracleNoSqlConnection m_conn;
  public static SimpleLog ms_log =
    SimpleLog.getLog(OracleTestBulkUpdateHandlerNoSql.class);


  @Before
  public void setUp()
    throws Exception {
    // Runs before every test, so no connection is carried from one test method to the next.
    m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
  }


  @After
  public void tearDown()
    throws Exception {
    // Runs after every test, including failed ones, so the connection is released even when an
    // assertion throws.
    m_conn.close();
  }


  @Test
  public void testAddListTriple() {
    // Each test builds its own graph on the per-test connection and closes it at the end.
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    // Ten triples with distinct subjects urn:a1 to urn:a10 and the same predicate and object, so
    // no two are equal and the graph should end up with exactly ten.
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    // The whole list goes to the handler in one call rather than one add per triple.
    g.getBulkUpdateHandler().add(list);

    // Expects exactly ten, which holds only if the graph held no triples when the test started.
    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testAddListTripleError() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    // The raw List type lets a String in where the handler expects Triple objects, so the bad
    // element is only found at run time.
    List list =
      new ArrayList();
    list.add
      ("urn:a1 urn:b urn:c");
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    try {
      bh.add(list);
      // Reached only if add accepted the String, which fails the test. An exception of any type
      // other than JenaException is not caught here and reports the test as an error.
      assertTrue(false);
    }
    catch (JenaException e) {
      assertTrue(true);
    }
    g.close();
  }


  @Test
  public void testAddArrayTriple() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
    (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
    (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    // Array form of bulk add. toArray is given an array of exactly list.size() elements, so it
    // fills that array rather than allocating a new one.
    g.getBulkUpdateHandler().add
      (list.toArray(new Triple[list.size()]));

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testAddIteratorTriple() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    // Iterator form of bulk add. The handler has to walk the iterator to its end to store all ten
    // triples.
    g.getBulkUpdateHandler().add(list.iterator());

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testAddGraph() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    // An ordinary in-memory graph serves as the source for a graph-to-graph bulk add.
    Graph g1 = GraphFactory.createDefaultGraph();
    g1.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    g.getBulkUpdateHandler().add
      (g1);

    assertEquals(g.size(), 10);
    // Three ANY wildcards match every triple in g1, so the loop checks that all ten were copied
    // into g.
    Iterator it =
      g1.find(Node.ANY, Node.ANY, Node.ANY);
    while (it.hasNext()) {
      Triple t = (Triple) it.next();
      assertTrue(g.contains(t));
    }
    g.close();
  }


  @Test
  public void testDeleteIteratorTriple() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    // The same handler instance is used for both the add and the delete below.
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    bh.add(list.iterator());

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }

    // A new iterator is taken because the one passed to add has already been walked to its end and
    // would yield nothing.
    bh.delete(list.iterator());

    // After deleting all ten triples that were added, nothing should remain, so the size must be
    // zero.
    assertEquals(g.size(), 0);
    for (int i = 0; i < list.size(); i++) {
      assertFalse(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testDeleteArrayTriple() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    bh.add(list.iterator());

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }

    // Array form of bulk delete, built the same way as the array used for adding.
    bh.delete
      (list.toArray(new Triple[list.size()]));

    assertEquals(g.size(), 0);
    for (int i = 0; i < list.size(); i++) {
      assertFalse(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testDeleteListTriple() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    bh.add
      (list);

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }

    // List form of bulk delete, using the same list that was added.
    bh.delete
      (list);

    assertEquals(g.size(), 0);
    for (int i = 0; i < list.size(); i++) {
      assertFalse(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testDeleteListTripleError() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List list =
      new ArrayList();
    list.add
      ("urn:a1 urn:b urn:c");
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    try {
      // Delete is expected to reject the String element in the same way add does in the add error
      // test.
      bh.delete(list);
      assertTrue(false);
    }
    catch (JenaException e) {
      assertTrue(true);
    }
    g.close();
  }


  @Test
  public void testDeleteIteratorTripleError() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List list =
      new ArrayList();
    list.add
      ("urn:a1 urn:b urn:c");
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    try {
      // Iterator form of the delete error case; the String is found only while the handler walks
      // the iterator.
      bh.delete(list.iterator());
      assertTrue(false);
    }
    catch (JenaException e) {
      assertTrue(true);
    }
    g.close();
  }


  @Test
  public void testDeleteGraph() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    Graph g1 = GraphFactory.createDefaultGraph();
    g1.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    g1.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    // Fills g from g1 so that the graph form of delete has something to remove.
    bh.add
      (g1);

    assertEquals(g.size(), 10);
    Iterator it =
      g1.find(Node.ANY, Node.ANY, Node.ANY);
    while (it.hasNext()) {
      Triple t = (Triple) it.next();
      assertTrue(g.contains(t));
    }

    // Deletes from g the triples found in g1. Since g1 holds exactly the ten triples that were
    // added, g should be left empty.
    bh.delete
      (g1);

    assertEquals(g.size(), 0);
    // g1 was created in this test, so it is closed here along with g.
    g1.close();
    g.close();
  }


  @Test
  public void testRemove() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    bh.add(list.iterator());

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }

    // Pattern removal with wildcard subject and object. Every one of the ten triples has predicate
    // urn:b, so all match: for example urn:a7 urn:b urn:c matches and is removed, and the size
    // drops from 10 to 0. A triple with any other predicate would stay.
    bh.remove
      (Node.ANY, NodeCreateUtils.create("urn:b"), Node.ANY);

    assertEquals(g.size(), 0);
    for (int i = 0; i < list.size(); i++) {
      assertFalse(g.contains(list.get(i)));
    }
    g.close();
  }


  @Test
  public void testRemoveAll() {
    OracleGraphNoSql g = new OracleGraphNoSql(m_conn, true);
    List<Triple> list = new ArrayList<Triple>();
    list.add
      (TestUtilsNoSql.triple("urn:a1 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a2 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a3 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a4 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a5 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a6 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a7 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a8 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a9 urn:b urn:c"));
    list.add
      (TestUtilsNoSql.triple("urn:a10 urn:b urn:c"));
    BulkUpdateHandler bh = g.getBulkUpdateHandler();
    bh.add(list.iterator());

    assertEquals(g.size(), 10);
    for (int i = 0; i < list.size(); i++) {
      assertTrue(g.contains(list.get(i)));
    }

    // Takes no pattern and is expected to clear every triple from the graph, which the size and
    // contains checks below confirm.
    bh.removeAll();

    assertEquals(g.size(), 0);
    for (int i = 0; i < list.size(); i++) {
      assertFalse(g.contains(list.get(i)));
    }
    g.close();
  }

}
