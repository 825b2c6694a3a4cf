/*
 * JUnit tests for OracleNoSqlConnection: opening and closing connections, adding and deleting a
 * triple, a timed loop that connects again and again, record counts after loading a data file, and
 * taking a connection from a pool. setUp needs the JVM system property "timeout" in seconds and
 * turns it into milliseconds for the loop test. tearDown disposes of the shared connection. The
 * load-based tests clear the store through one connection, load through the shared m_conn, and
 * count or remove records through the other.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;

import java.io.FileNotFoundException;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.test.TestUtilsNoSql;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Test case use with Jena test routines (junit)
 */
public class OracleTestNoSqlConnection extends TestCase {
	OracleNoSqlConnection m_conn;
	private int m_timeout;

	@Before
	public void setUp() {
		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		// Integer.parseInt throws when the property is missing, so the property must be set for
		// any test here to run. For example, -Dtimeout=5 gives 5000 ms.
		m_timeout = Integer.parseInt(System.getProperty("timeout"))*1000;
	}

	@After
	public void tearDown() {
		m_conn.dispose();
	}

	
	@Test
	public void testConnectionTimeout() {
		OracleNoSqlConnection anotherConn = TestUtilsNoSql
				.getOracleNoSqlConnection();
		anotherConn.close();
	}
	
	@Test
	public void testConnection1() {
		OracleNoSqlConnection anotherConn = TestUtilsNoSql
				.getOracleNoSqlConnection();
		OracleNamedGraphNoSql p = new OracleNamedGraphNoSql(Quad.defaultGraphIRI,
				anotherConn, 1, 1);
		// Remove all
		p.clearRepository();

		// Checks Add operation
		Node subject = Node.createURI("http://www.Test.com/s");
		Node predicate = Node.createURI("http://www.Test.com/p");
		Node object = Node.createURI("http://www.Test.com/o");
		Triple triple = new Triple(subject, predicate, object);

		// The graph is emptied just before this, so the contains checks depend only on this add
		// and the delete that follows.
		p.add(triple);

		// Checks if the triple was added
		TestUtilsNoSql.assertTrue(p.contains(triple));

		// Checks removal of a Triple
		p.delete(triple);

		TestUtilsNoSql.assertFalse(p.contains(triple));
		p.close();
		anotherConn.close();
	}
	
	/**
	 * Repeats a connect, add, delete and close cycle until m_timeout milliseconds have passed
	 * since construction, sleeping one second between cycles. With a 5000 ms timeout, about five
	 * cycles run. Each cycle opens and closes its own connection, so connection setup and teardown
	 * are exercised repeatedly.
	 */
	private class ConnectionThread implements Runnable {
		long lStartTime;
		
		ConnectionThread(){
			lStartTime = System.currentTimeMillis();
		}
		
		@Override
		public void run() {
			OracleNamedGraphNoSql p = null;
			while ((System.currentTimeMillis() - lStartTime) < m_timeout) {
				try {
					OracleNoSqlConnection anotherConn = TestUtilsNoSql
							.getOracleNoSqlConnection();
					p = new OracleNamedGraphNoSql(Quad.defaultGraphIRI,
							anotherConn, true);
					Node subject = Node.createURI("http://www.Test.com/s");
					Node predicate = Node.createURI("http://www.Test.com/p");
					Node object = Node.createURI("http://www.Test.com/o");
					Triple triple = new Triple(subject, predicate, object);
					p.add(triple);
					p.delete(triple);
					p.close();
					anotherConn.close();
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// The interrupt flag is restored before leaving the loop, so the caller can
					// still see it.
					Thread.currentThread().interrupt();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure is rethrown unchecked, so the test that called run fails.
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	@Test
	public void testConnection2() {
		ConnectionThread t = new ConnectionThread();
		// run is called directly rather than through a Thread, so the loop executes on the test
		// thread and the test lasts about as long as the timeout.
		t.run();
	}

	@Test
	public void testConnection3() throws FileNotFoundException {
		OracleNoSqlConnection anotherConn = TestUtilsNoSql
				.getOracleNoSqlConnection();
		DatasetGraphNoSql datasetGraph = TestUtilsNoSql.getDatasetGraph(anotherConn);
		datasetGraph.clearRepository();

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.org/", 10, 4);
		
		// The five per-type counts add up to the total checked below: 60 + 12 + 79 + 2 + 5 = 158.
		assertEquals(60, anotherConn.printAllQuadRecords());
		assertEquals(12, anotherConn.printAllSampRecords());
		assertEquals(79, anotherConn.printAllRDFResRecords());
		assertEquals(2, anotherConn.printAllGraphNames());
		assertEquals(5, anotherConn.printAllNSRecords());
		assertEquals(158, anotherConn.printAllRecords());
		datasetGraph.close();
		anotherConn.close();
	}
	
	@Test
	public void testConnection4() throws FileNotFoundException {
		OracleNoSqlConnection anotherConn = TestUtilsNoSql
				.getOracleNoSqlConnection();
		DatasetGraphNoSql datasetGraph = TestUtilsNoSql.getDatasetGraph(anotherConn);
		datasetGraph.clearRepository();

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.org/", 10, 4);
		
		assertEquals(60, anotherConn.removeAllQuadRecords());
		assertEquals(12, anotherConn.removeAllSampRecords());
		assertEquals(79, anotherConn.removeAllRDFResRecords());
		assertEquals(2, anotherConn.removeAllGraphNames());
		assertEquals(5, anotherConn.removeAllNSRecords());
		
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.org/", 10, 4);
		
		// The file is loaded again after the per-type removals, so removeAllRecords has the same
		// 158 records to delete.
		assertEquals(158, anotherConn.removeAllRecords());
		assertEquals(0, datasetGraph.size());
		assertTrue(datasetGraph.isEmpty());
		datasetGraph.close();
		anotherConn.close();
	}
	
	@Test
	public void testPoolWait() {
		OracleNoSqlConnection anotherConn = TestUtilsNoSql
				.getOracleNoSqlConnection();
		
		OracleNoSqlPool oPool = OracleNoSqlPool.createInstance(
				anotherConn.getStoreName(), anotherConn.getHostName(),
				anotherConn.getHostPort(), 2, true);
		OracleNoSqlConnection conn = oPool.getResource();
		// The pooled connection must report the pool that handed it out.
		assertTrue(conn.getOracleNoSqlPool() == oPool);
		conn.close();
		
		oPool.close();
		anotherConn.close();
	}
}
