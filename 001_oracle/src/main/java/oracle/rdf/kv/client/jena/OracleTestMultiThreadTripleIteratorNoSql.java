/*
 * JUnit tests for the multi-threaded triple iterator that OracleGraphNoSql.performFindMultiThread
 * returns. setUp empties the repository and loads a small quad file, so each test starts from the
 * same data, in which the bob/foaf.rdf named graph holds three triples. Each test fetches that
 * graph, matches every triple with Node.ANY, and checks stepping through the results, collecting
 * them into a list or set, or removing them through the iterator. tearDown closes the connection
 * and then the dataset after each test.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.test.TestUtilsNoSql;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Test case use with Jena test routines (junit)
 */
public class OracleTestMultiThreadTripleIteratorNoSql extends TestCase {
	OracleNoSqlConnection m_conn;
	private DatasetGraphNoSql m_datasetGraph;

	@Before
	public void setUp() throws Exception {

		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
		// Clearing first keeps triples from earlier runs out of the counts asserted below.
		m_datasetGraph.clearRepository();

		// Load the test data set.
		DatasetGraphNoSql.load("testing/dataset/example.nt", Lang.NQUADS, m_conn, "http://example.org/");

	}

	@After
	public void tearDown() throws Exception {
		m_conn.close();
		m_datasetGraph.close();
	}

	@Test
	public void testNextObject() throws FileNotFoundException {
		Node namedGraph = Node.createURI("http://example.org/bob/foaf.rdf");

		List<Node> expectedObject = new ArrayList<Node>();
		expectedObject.add(NodeCreateUtils.create("'Bob'xsd:string"));
		expectedObject.add(NodeCreateUtils.create("http://example.org/bob/"));
		expectedObject.add(NodeCreateUtils.create("http://xmlns.com/foaf/0.1/Person"));

		OracleGraphNoSql g = m_datasetGraph.getGraph(namedGraph);

		// Node.ANY in all three positions matches every triple in the graph. The cast throws
		// unless the multi-threaded find returns this iterator type.
		MultiThreadTripleIteratorNoSql iter = (MultiThreadTripleIteratorNoSql) g.performFindMultiThread(Node.ANY, Node.ANY, Node.ANY, false);

		long count = 0;
		while (iter.hasNext()) {
			Node tNode = iter.nextObject();
			expectedObject.contains(tNode);
			count++;
		}

		// The graph holds three triples, so nextObject is called three times, once per triple.
		assertEquals(3L, count);

		g.close();
	}

	@Test
	public void testNextSubject() throws FileNotFoundException {
		Node namedGraph = Node.createURI("http://example.org/bob/foaf.rdf");

		List<Node> expectedSubject = new ArrayList<Node>();
		expectedSubject.add(NodeCreateUtils.create("http://example.org/bob/foaf.rdf#me"));

		OracleGraphNoSql g = m_datasetGraph.getGraph(namedGraph);

		MultiThreadTripleIteratorNoSql iter = (MultiThreadTripleIteratorNoSql) g.performFindMultiThread(Node.ANY, Node.ANY, Node.ANY, false);

		long count = 0;
		while (iter.hasNext()) {
			Node tNode = iter.nextSubject();
			expectedSubject.contains(tNode);
			count++;
		}

		// This counts triples, not distinct subjects, so the total is three even though only one
		// expected subject is listed.
		assertEquals(3L, count);

		g.close();
	}

	@Test
	public void testList() throws FileNotFoundException {
		Node namedGraph = Node.createURI("http://example.org/bob/foaf.rdf");

		OracleGraphNoSql g = m_datasetGraph.getGraph(namedGraph);

		MultiThreadTripleIteratorNoSql iter = (MultiThreadTripleIteratorNoSql) g.performFindMultiThread(Node.ANY, Node.ANY, Node.ANY, false);
		List<Triple> tripleList = iter.toList();
		assertEquals(3, tripleList.size());

		g.close();
	}

	@Test
	public void testSet() throws FileNotFoundException {
		Node namedGraph = Node.createURI("http://example.org/bob/foaf.rdf");

		OracleGraphNoSql g = m_datasetGraph.getGraph(namedGraph);

		MultiThreadTripleIteratorNoSql iter = (MultiThreadTripleIteratorNoSql) g.performFindMultiThread(Node.ANY, Node.ANY, Node.ANY, false);
		// A set of size three confirms that the three triples are distinct.
		Set<Triple> tripleSet = iter.toSet();
		assertEquals(3, tripleSet.size());
		g.close();
	}

	@Test
	public void testRemove() throws FileNotFoundException {
		Node namedGraph = Node.createURI("http://example.org/bob/foaf.rdf");

		OracleGraphNoSql g = m_datasetGraph.getGraph(namedGraph);

		MultiThreadTripleIteratorNoSql iter = (MultiThreadTripleIteratorNoSql) g.performFindMultiThread(Node.ANY, Node.ANY, Node.ANY, false);
		// Size is read before any removal, so the drop from three to zero is caused by the
		// iterator alone.
		assertEquals(3, g.size());

		long count = 0;
		while (iter.hasNext()) {
			iter.next();
			// remove always follows next. The final size of zero shows that each removal reached
			// the store.
			iter.remove();
			count++;
		}

		assertEquals(3L, count);
		assertEquals(0, g.size());
	}

}
