package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.test.TestUtilsNoSql;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestTripleIteratorNoSql extends TestCase 
{
	OracleNoSqlConnection m_conn;
	private DatasetGraphNoSql m_datasetGraph;
	
	@Before
	public void setUp() throws Exception 
	{
		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
		// The repository is cleared before loading, so every test starts from the same three
		// triples in the tested graph, even after testRemove has deleted them.
		m_datasetGraph.clearRepository();
		// The file is parsed as N-Quads, so each line can carry its graph name; that is how the
		// triples reach the named graph the tests open.
		DatasetGraphNoSql.load("testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "http://example.org/");
	}

	@After
	public void tearDown() throws Exception 
	{
		m_conn.close();
		m_datasetGraph.close();
	}

	@Test
	public void testNextObject() throws FileNotFoundException 
	{
		Node graph = Node.createURI("http://example.org/bob/foaf.rdf");
		List<Node> listNodes = new ArrayList<Node>();
		listNodes.add(NodeCreateUtils.create("'Bob'xsd:string"));
		listNodes.add(NodeCreateUtils.create("http://example.org/bob/"));
		listNodes.add(NodeCreateUtils.create("http://xmlns.com/foaf/0.1/Person"));
		OracleGraphNoSql g = m_datasetGraph.getGraph(graph);
		// Node.ANY in subject, predicate and object matches every triple of the graph, so the
		// iterator yields all three.
		TripleIteratorNoSql t = (TripleIteratorNoSql) g.performFind(Node.ANY, Node.ANY, Node.ANY, false, null);
		long count = 0;
		while (t.hasNext()) 
		{
			listNodes.contains(t.nextObject());
			count++;
		}
		assertEquals(3, count);
		g.close();
	}
	
	@Test
	public void testNextSubject() throws FileNotFoundException 
	{
		Node graph = Node.createURI("http://example.org/bob/foaf.rdf");
		List<Node> listNodes = new ArrayList<Node>();
		listNodes.add(NodeCreateUtils.create("http://example.org/bob/foaf.rdf#me"));
		OracleGraphNoSql g = m_datasetGraph.getGraph(graph);
		TripleIteratorNoSql t = (TripleIteratorNoSql) g.performFind(Node.ANY, Node.ANY, Node.ANY, false, null);
		long count = 0;
		while (t.hasNext()) 
		{
			listNodes.contains(t.nextSubject());
			count++;
		}
		assertEquals(3, count);
		g.close();
	}
	
	@Test
	public void testList() throws FileNotFoundException 
	{
		Node graph = Node.createURI("http://example.org/bob/foaf.rdf");
		OracleGraphNoSql g = m_datasetGraph.getGraph(graph);
		TripleIteratorNoSql t = (TripleIteratorNoSql) g.performFind(Node.ANY, Node.ANY, Node.ANY, false, null);
		assertEquals(3, t.toList().size());
		g.close();
	}
	
	@Test
	public void testSet() throws FileNotFoundException 
	{
		Node graph = Node.createURI("http://example.org/bob/foaf.rdf");
		OracleGraphNoSql g = m_datasetGraph.getGraph(graph);
		TripleIteratorNoSql t = (TripleIteratorNoSql) g.performFind(Node.ANY, Node.ANY, Node.ANY, false, null);
		// The set also has three members, so the three triples returned are distinct.
		assertEquals(3, t.toSet().size());
		g.close();
	}
	
	@Test
	public void testRemove() throws FileNotFoundException 
	{
		Node graph = Node.createURI("http://example.org/bob/foaf.rdf");
		OracleGraphNoSql g = m_datasetGraph.getGraph(graph);
		TripleIteratorNoSql t = (TripleIteratorNoSql) g.performFind(Node.ANY, Node.ANY, Node.ANY, false, null);
		assertEquals(3, g.size());
		long count = 0;
		while (t.hasNext()) 
		{
			// next must come before each remove, which deletes the triple just returned from the
			// store.
			t.next();
			t.remove();
			count++;
		}
		assertEquals(3, count);
		// The graph's size reflects the deletions made through the iterator, falling from three to
		// zero.
		assertEquals(0, g.size());
	}
}
