/*
 * Checks OracleGraphNoSql directly against a live connection: durability settings, model access,
 * statistics analysis, find, size and removeAll on a named graph. Most tests clear the whole store
 * through TestUtilsNoSql.clearDataset and then load a file with DatasetGraphNoSql.load on m_conn,
 * so graph objects opened on that same connection see the new triples. Each test closes its graph,
 * and tearDown closes the connection.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Node;

import java.io.FileNotFoundException;

import junit.framework.TestCase;

import oracle.kv.Durability;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestGraph3NoSql extends TestCase {

	OracleNoSqlConnection m_conn;

	@Before
	public void setUp() throws Exception {
		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
	}

	@After
	public void tearDown() throws Exception {
		m_conn.close();
	}

	@Test
	public void testDurability(){

		// setDurability followed by getDurability must return the same Durability constant.
		OracleGraphNoSql graph =  new OracleGraphNoSql(m_conn);
		graph.setDurability(Durability.COMMIT_SYNC);
		assertEquals(graph.getDurability(), Durability.COMMIT_SYNC);
		graph.close();
	}

	@Test
	public void testModel(){
		OracleGraphNoSql graph =  new OracleGraphNoSql(m_conn);
		// Two successive getModel calls are expected to give equal results.
		assertEquals(graph.getModel(), graph.getModel());
		graph.close();
	}

	@Test
	public void testAnalyze() throws FileNotFoundException{

		OracleGraphNoSql graph =  new OracleGraphNoSql(m_conn);

		TestUtilsNoSql.clearDataset(m_conn);

		// Load files into the model NDG
		DatasetGraphNoSql.load("testing/dataset/family.rdf", Lang.RDFXML, m_conn,
				"http://example.com");

		// Analyze the no sql store
		try {
			// With data loaded, analyze called with 1.5 is expected to throw OracleNoSqlException,
			// because returning normally reaches assertFalse(true) and fails the test.
			graph.analyze(1.5);
			assertFalse(true);
		}catch(OracleNoSqlException ex){
			assertTrue(true);
		}

		graph.close();

	}



	@Test
	public void testAnalyzeException() throws FileNotFoundException{

		OracleGraphNoSql graph =  new OracleGraphNoSql(m_conn);

		// The load below is resolved against TestUtilsNoSql.getDirectoryBase(), whereas
		// testAnalyze uses the bare relative path.
		TestUtilsNoSql.clearDataset(m_conn);

		// Load files into the model NDG
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+"testing/dataset/family.rdf", Lang.RDFXML, m_conn,
				"http://example.com");


		// Analyze the no sql store
		assertEquals(graph.analyze(), 3L);
		graph.close();

	}

	@Test
	public void testFind() throws FileNotFoundException{

		TestUtilsNoSql.clearDataset(m_conn);
		// the URI of the graph
		Node graphNode = Node.createURI("http://example.org/bob/foaf.rdf");

		// The graph object is created before the load, and the count of 3 asserted afterwards
		// depends on example.nt placing three triples in this named graph.
		OracleGraphNoSql graph =  new OracleNamedGraphNoSql(graphNode,m_conn);

		// clean the graph
		graph.removeAll();

		// Find triples into the graph
		assertEquals(graph.find(Node.ANY, Node.ANY, Node.ANY).toList().size(), 0);

		// Load files into the model NDG
		DatasetGraphNoSql.load("testing/dataset/example.nt", Lang.NQUADS, m_conn,"http://example.org/");

		// Find triples into the graph
		assertEquals(graph.find(Node.ANY, Node.ANY, Node.ANY).toList().size(), 3);

		graph.close();

	}

	@Test
	public void testGraphSize() throws FileNotFoundException{

		TestUtilsNoSql.clearDataset(m_conn);

		// the URI of the graph
		Node graphNode = Node.createURI("http://example.org/bob/foaf.rdf");

		OracleGraphNoSql graph =  new OracleNamedGraphNoSql(graphNode,m_conn);
		// The size of 0 here depends on clearDataset having emptied the store just before.
		assertEquals(graph.size(), 0);
		// Load files into the model NDG
		DatasetGraphNoSql.load("testing/dataset/example.nt", Lang.NQUADS, m_conn,"http://example.org/");
		assertEquals(graph.size(), 3);

		graph.close();
	}

	@Test
	public void testRemoveAll() throws FileNotFoundException{

		TestUtilsNoSql.clearDataset(m_conn);

		// the URI of the graph
		Node graphNode = Node.createURI("http://example.org/bob/foaf.rdf");

		OracleGraphNoSql graph =  new OracleNamedGraphNoSql(graphNode,m_conn);

		// removeAll on an already cleared store leaves size 0, and the later load must bring it to
		// exactly 3.
		graph.removeAll();
		assertEquals(graph.size(), 0);
		// Load files into the model NDG
		DatasetGraphNoSql.load("testing/dataset/example.nt", Lang.NQUADS, m_conn,"http://example.org/");
		assertEquals(graph.size(), 3);

		graph.close();
	}
}
