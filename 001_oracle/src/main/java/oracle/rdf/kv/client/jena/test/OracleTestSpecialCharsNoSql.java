/*
 * Checks that triples whose URIs and literals hold non-ASCII characters can be stored in a named
 * graph and read back. Before each test a connection is opened, and after it the connection is
 * closed. The test clears the dataset, splits the facts string into single triples, adds each to
 * the graph, then asserts that the graph contains them all.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.test.NodeCreateUtils;

import java.util.StringTokenizer;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestSpecialCharsNoSql extends TestCase 
{
      OracleNoSqlConnection m_conn;
      OracleGraphNoSql m_graph;
      
      /**
       * Facts are separated by semicolons, so no literal here may contain a semicolon, or it would
       * be split into two broken triples.
       */
      String facts = 
                "urn:a urn:b '" + "\u00f1o\u00f1o" + "'@es;" +         // Spanish
                "urn:c urn:d " + "urn:" + "\u4f60\u597d" + ";" +       // Chinese
                "urn:" + "\u3053\u3093\u306b\u3061\u308f" + " urn:e urn:f;" + // Japanese
                "urn:g urn:" + "\u0437\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439\u0442\u0435" + " urn:h;" + // Russian
                "urn:i urn:j '" + "hei\u00dfe" + "';" +  // German
                "urn:k urn:l urn:\u00e7ava;" +  // Special character
                "urn:k urn:l 'Saint-Mart\u00edn-d'H\u00e8res';" + // Special Characters
                "urn:k urn:l 'K\u00f6la-Asp\u00e5s'"; // Special Character
      
      @Before
      public void setUp() 
      {
            m_conn = TestUtilsNoSql.getOracleNoSqlConnection(); 
      }

      @After
      public void tearDown() 
      {
            m_conn.close();
      }
    
      @Test
      public void testSpecialChars() {
            // Starts from an empty dataset, so the graph holds only the triples added below.
            TestUtilsNoSql.clearDataset(m_conn);
            
            OracleGraphNoSql sql = new OracleNamedGraphNoSql(
                        NodeCreateUtils.create("urn:g2"),m_conn,
                        1,1);
            
            StringTokenizer tok = new StringTokenizer(facts, ";");
            while (tok.hasMoreTokens())
                  sql.add(TestUtilsNoSql.triple(tok.nextToken()));
            
            // The same facts string is passed, so the check covers exactly the triples added
            // above.
            TestUtilsNoSql.assertContainsAll(sql, facts);
      }
}
