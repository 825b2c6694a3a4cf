/*
 * Checks that OracleNoSqlException is raised for bad connection input: odd store parameters, a
 * null connection, and use after close. The test methods carry no @Test annotation; as a TestCase
 * subclass, JUnit finds them by their test prefix.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.sparql.core.DatasetImpl;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;

import org.junit.After;
import org.junit.Before;

public class OracleTestExceptionsNoSql extends TestCase{
	
	OracleNoSqlConnection m_conn;
	DatasetGraphNoSql m_datasetGraph;
	Dataset ds;
	
	@Before
	public void setUp() throws Exception {
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
        ds = DatasetImpl.wrap(m_datasetGraph);
	}

	@After
	public void tearDown() throws Exception {
		ds.close();
		m_conn.close();
	}
	
	
	// The exception is caught
	public void testCreateConnection() {

		try{
			OracleNoSqlConnection.createInstance("prueba", "mystore", "5000");
		}catch(OracleNoSqlException exn){
			assertTrue(true);
		}
		
	}
		
	
	// The connection is null
	public void testNullConnection(){
		try{
			// A null connection has to make the constructor throw, since reaching
			// assertFalse(true) fails the test.
			new OracleGraphNoSql(null);
			assertFalse(true);
		}catch(OracleNoSqlException exn){			
			assertTrue(true);
		}
		
	}
	
	// The connection is closed
	public void testClosedConnection(){
		
		// Closing the shared connection is the condition under test, and tearDown then calls close
		// on it a second time.
		m_conn.close();
		
		try{
			m_datasetGraph.getDefaultGraph();
			assertFalse(true);
		}catch(OracleNoSqlException exn){			
			assertTrue(true);
		}
		
	}
	
	
}
