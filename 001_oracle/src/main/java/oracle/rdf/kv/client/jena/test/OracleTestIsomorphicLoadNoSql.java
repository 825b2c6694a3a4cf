/*
 * Times a bulk load of an RDF file into the store and then checks that the stored data matches the
 * file. setUp reads the file path and language name from the fileName and language system
 * properties and opens the connection. The test clears the dataset, loads the file through
 * DatasetGraphNoSql.load, then validates the store through a new dataset graph, and prints the
 * elapsed milliseconds for each step.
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

public class OracleTestIsomorphicLoadNoSql extends TestCase {
  OracleNoSqlConnection m_conn;
  private String        m_szFileName;
  private String        m_szLang;

  @Before
  public void setUp() {
    m_szFileName = System.getProperty("fileName");
    m_szLang = System.getProperty("language");
    m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
  }

  @After
  public void tearDown() {
    m_conn.close();
  }

  @Test
  public void testIsomorphicLoad() throws FileNotFoundException {
    // Clearing first means validation compares the file only with what this load wrote.
    TestUtilsNoSql.clearDataset(m_conn);
    long startTime = System.currentTimeMillis();
    DatasetGraphNoSql.load(m_szFileName, Lang.get(m_szLang), m_conn, "", 10000, 4);
    long endTime = System.currentTimeMillis();
    System.out.println("load runtime: " + (endTime - startTime) + " ms");
    DatasetGraphNoSql dsg = TestUtilsNoSql.getDatasetGraph(m_conn);

    startTime = System.currentTimeMillis();
    // Validation opens a new dataset graph on the same connection and passes the language name to
    // TestUtilsNoSql.validateStorage along with the file path.
    assertTrue(TestUtilsNoSql.validateStorage(m_szFileName, Lang.get(m_szLang).getName(),
            dsg, m_conn));
    endTime = System.currentTimeMillis();
    System.out.println("validate graph runtime: " + (endTime - startTime) + " ms");

    dsg.close();
  }
}
