/*
 * Collects the JUnit 3 test classes for the NoSQL-backed Jena graph, model, dataset, SPARQL,
 * iterator and connection code into one named suite, which a runner loads through the static
 * suite() factory. Each entry is added in order, and the tests run in that order.
 */
package oracle.rdf.kv.client.jena.test;

import junit.framework.TestSuite;

import oracle.rdf.kv.client.jena.OracleTestMultiThreadTripleIteratorNoSql;
import oracle.rdf.kv.client.jena.OracleTestNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleTestQuadIteratorNoSql;
import oracle.rdf.kv.client.jena.OracleTestTripleIteratorNoSql;

public class OracleTestSuiteNoSql extends TestSuite
{
    public static TestSuite suite() 
    {
        // The suite name is only a label that runners show in their reports.
        TestSuite ts = new TestSuite("Test RDF Graph for Oracle NoSQL Database");
        // addTest with a class's own suite() uses whatever tests that class chooses to expose,
        // while addTestSuite builds a suite by reflection from every public test method of the
        // class.
        ts.addTest( OracleTestGraphNoSql.suite() );
        ts.addTestSuite( OracleTestGraph3NoSql.class );
        
        ts.addTest( OracleTestGraph2NoSql.suite() );
        ts.addTestSuite( OracleTestModelNoSql.class );
        ts.addTestSuite( OracleTestDatasetGraphNoSql.class );
        ts.addTestSuite( OracleTestInferencingNoSql.class );
        ts.addTestSuite( OracleTestPrefixMappingNoSql.class );
        ts.addTestSuite( OracleTestBulkUpdateHandlerNoSql.class );
        ts.addTestSuite( OracleTestBlankNodesNoSql.class );
        ts.addTestSuite( OracleTestDatatypesNoSql.class );
        ts.addTestSuite( OracleTestSpecialCharsNoSql.class );
        ts.addTestSuite( OracleTestSPARQLUpdateNoSql.class );
        ts.addTestSuite( OracleTestSPARQLQueryNoSql.class );
        ts.addTestSuite( OracleTestExamplesNoSql.class );
        ts.addTestSuite( OracleTestOracleUtilsNoSql.class );
        ts.addTestSuite( OracleTestConsistencyNoSql.class );
        ts.addTestSuite( OracleTestExceptionsNoSql.class );
        ts.addTestSuite( OracleTestSpecialCharsNoSql.class );
        ts.addTestSuite( OracleTestQuadIteratorNoSql.class );
        ts.addTestSuite( OracleTestTripleIteratorNoSql.class );
        ts.addTestSuite( OracleTestMultiThreadTripleIteratorNoSql.class );
        ts.addTestSuite( OracleTestNoSqlConnection.class );
               
        ts.addTestSuite( OracleTestPoolNoSql.class );
        ts.addTestSuite( OracleTestQueryTimeout2NoSql.class );
        ts.addTestSuite( OracleTestJosekiNoSql.class );
        // The caller owns the returned suite, and nothing here runs a test.
        return ts;
    }
}
