/*
 * JUnit tests for the quad iterator returned by DatasetGraphNoSql.find. setUp clears the
 * repository and loads a quad file in which the bob/foaf.rdf graph holds three quads and the
 * alice/foaf.rdf graph holds seven, ten in all. The tests walk one graph or the whole dataset and
 * check the counts produced by nextObject, nextSubject, toList, toSet and remove.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.sparql.core.Quad;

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
public class OracleTestQuadIteratorNoSql extends TestCase {
	OracleNoSqlConnection m_conn;
	private DatasetGraphNoSql m_datasetGraph;

	@Before
	public void setUp() throws Exception {

		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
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

		// A concrete graph node, with Node.ANY in the other positions, limits the match to that
		// graph's three quads.
		QuadIteratorNoSql iter = (QuadIteratorNoSql) m_datasetGraph.find(namedGraph, Node.ANY, Node.ANY, Node.ANY);

		long count = 0;
		while (iter.hasNext()) {
			Node tNode = iter.nextObject();
			expectedObject.contains(tNode);
			count++;
		}

		assertEquals(3L, count);
	}

	@Test
	public void testNextSubject() throws FileNotFoundException {
		Node namedGraph = NodeFactory.createURI("http://example.org/bob/foaf.rdf");

		List<Node> expectedSubject = new ArrayList<Node>();
		expectedSubject.add(NodeCreateUtils.create("http://example.org/bob/foaf.rdf#me"));

		QuadIteratorNoSql iter = (QuadIteratorNoSql) m_datasetGraph.find(namedGraph, Node.ANY, Node.ANY, Node.ANY);

		long count = 0;
		while (iter.hasNext()) {
			Node tNode = iter.nextSubject();
			expectedSubject.contains(tNode);
			count++;
		}

		assertEquals(3L, count);
	}

	@Test
	public void testList() throws FileNotFoundException {
		// Node.ANY for the graph as well spans both named graphs, giving 3 + 7 = 10 quads.
		QuadIteratorNoSql iter = (QuadIteratorNoSql) m_datasetGraph.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
		List<Quad> quadList = iter.toList();
		assertEquals(10, quadList.size());
	}

	@Test
	public void testSet() throws FileNotFoundException {
		QuadIteratorNoSql iter = (QuadIteratorNoSql) m_datasetGraph.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
		// A set of size ten shows that no two quads are equal, matching the list size.
		Set<Quad> quadSet = iter.toSet();
		assertEquals(10, quadSet.size());
	}

	@Test
	public void testRemove() throws FileNotFoundException {
		Node namedGraph = Node.createURI("http://example.org/bob/foaf.rdf");
		Node namedGraph2 = Node.createURI("http://example.org/alice/foaf.rdf");
		// Sizes are checked first, so the zeros at the end come from the removals and not from a
		// store that was already empty.
		assertEquals(3, m_datasetGraph.getGraph(namedGraph).size());
		assertEquals(7, m_datasetGraph.getGraph(namedGraph2).size());

		QuadIteratorNoSql iter = (QuadIteratorNoSql) m_datasetGraph.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);

		long count = 0;
		while (iter.hasNext()) {
			iter.next();
			iter.remove();
			count++;
		}

		// Ten removals, one per quad. Both graphs end empty, so remove reaches quads in every
		// graph the iterator spans.
		assertEquals(10L, count);
		assertEquals(0, m_datasetGraph.getGraph(namedGraph).size());
		assertEquals(0, m_datasetGraph.getGraph(namedGraph2).size());
	}

}
