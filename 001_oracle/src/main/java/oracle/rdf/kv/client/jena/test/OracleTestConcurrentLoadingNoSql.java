/*
 * Measures how long it takes to load one RDF file into the NoSQL-backed dataset for each pairing
 * of batch size (1 to 10,000) and degree of parallelism (1, 4 or 8), then checks the loaded data.
 * setUp reads the file path and its RDF syntax name from the fileName and language system
 * properties and opens the connection; tearDown closes it. Every test calls loadFile, which clears
 * the dataset, times the load, prints the runtime and checks the stored triples against the source
 * file.
 */
package oracle.rdf.kv.client.jena.test;

import java.io.FileNotFoundException;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestConcurrentLoadingNoSql extends TestCase
{
    /**
     * A new connection is opened before each test and closed after it, so no test reuses another
     * test's connection.
     */
    OracleNoSqlConnection m_conn;
    private String m_szFileName;    
    private String m_szLang;

    @Before
    public void setUp() throws Exception {
    	m_szFileName = System.getProperty("fileName");
    	m_szLang = System.getProperty("language");

    	m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
	}

	@After
	public void tearDown() throws Exception {	  
		m_conn.close();		
	}
	
    // szBatchLabel is the batch size as shown in the runtime output
    private void loadFile( String szFileName, int nBatch, int nDOP, String szBatchLabel ) throws FileNotFoundException {

		// Clearing first means each timed load starts from an empty dataset, and the check
		// afterward does not count triples left by an earlier test.
		TestUtilsNoSql.clearDataset(m_conn);
		// Only the load call falls inside the timed interval, so clearing and checking are left
		// out of the printed runtime.
		long start = System.currentTimeMillis();
		DatasetGraphNoSql.load(szFileName, Lang.get(m_szLang), 
				m_conn, "", nBatch, nDOP);
		long end = System.currentTimeMillis();
		System.out.println("batch("+szBatchLabel+"), dop("+nDOP+") runtime: "+ (end-start)+" ms");
		
	    DatasetGraphNoSql dg = TestUtilsNoSql.getDatasetGraph(m_conn);
		// The dataset graph is closed in finally, so it is released even when the check fails the
		// assertion.
		try {
			boolean passed = TestUtilsNoSql.validateStorage(szFileName, m_szLang, dg, m_conn);
			assertTrue(passed);
		} finally {
			dg.close();
		}

    }
    
	@Test
    public void testBatch1() throws FileNotFoundException {
		// Batch size 1 with a degree of parallelism of 1 gives the baseline: one triple per write
		// from a single loader.
		loadFile(m_szFileName, 1, 1, "1");
    }
	
	@Test
    public void testBatch10Dop1() throws FileNotFoundException {
		loadFile(m_szFileName, 10, 1, "10");
    }
	
	@Test
    public void testBatch10Dop4() throws FileNotFoundException {
		loadFile(m_szFileName, 10, 4, "10");
    }
	
	@Test
    public void testBatch10Dop8() throws FileNotFoundException {
		loadFile(m_szFileName, 10, 8, "10");
    }
	@Test
    public void testBatch100Dop1() throws FileNotFoundException {
		loadFile(m_szFileName, 100, 1, "100");
    }
	@Test
    public void testBatch100Dop4() throws FileNotFoundException {
		loadFile(m_szFileName, 100, 4, "100");
    }
	@Test
    public void testBatch100Dop8() throws FileNotFoundException {
		loadFile(m_szFileName, 100, 8, "100");
    }	
	@Test
    public void testBatch1kDop1() throws FileNotFoundException {
		loadFile(m_szFileName, 1000, 1, "1k");
    }
	@Test
    public void testBatch1kDop4() throws FileNotFoundException {
		loadFile(m_szFileName, 1000, 4, "1k");
    }
	@Test
    public void testBatch1kDop8() throws FileNotFoundException {
		loadFile(m_szFileName, 1000, 8, "1k");
    }
	@Test
    public void testBatch10kDop1() throws FileNotFoundException {
		loadFile(m_szFileName, 10000, 1, "10k");
    }
	@Test
    public void testBatch10kDop4() throws FileNotFoundException {
		loadFile(m_szFileName, 10000, 4, "10k");
	}
	@Test
    public void testBatch10kDop8() throws FileNotFoundException {
		loadFile(m_szFileName, 10000, 8, "10k");
    }
}
