/*
 * Exercises how the NoSQL-backed dataset stores and matches typed RDF literals: numeric, dateTime,
 * string-family, empty and ill-typed values. Each test clears the repository and adds quads built
 * by TestUtilsNoSql.quad into graph urn:g2. It then counts what find returns for a fixed subject
 * and predicate, and runs SPARQL select or ask queries through the Dataset wrapper over the same
 * DatasetGraphNoSql. The asserted counts fix which literals the store treats as one object and
 * which stay distinct. setUp must run first so the connection, dataset graph and wrapper exist,
 * and tearDown closes the wrapper before the connection.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.DatasetImpl;

import java.util.Iterator;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestDatatypesNoSql extends TestCase {
	
	/**
	 * Opened in setUp and closed in tearDown; m_datasetGraph is built from it, so it must stay
	 * open while that graph is in use.
	 */
	OracleNoSqlConnection m_conn;
	DatasetGraphNoSql m_datasetGraph;	
	/**
	 * SPARQL view of m_datasetGraph, so queries built with QueryExecutionFactory see the quads
	 * that the tests add directly to the graph.
	 */
	Dataset ds;
	
	/**
	 * Because the class extends TestCase, JUnit runs this method before each test because of its
	 * setUp name; the annotation is not what triggers it.
	 */
	@Before
	public void setUp() throws Exception {
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
        ds = DatasetImpl.wrap(m_datasetGraph);
	}

	@After
	public void tearDown() throws Exception {
		// The wrapper is closed before the connection it reads through.
		ds.close();
		m_conn.close();
	}
	
	// Numeric datatypes
	@Test
	public void testNumericDatatypes() {
		
        // Clearing first keeps the counts below free of data left in the shared store by earlier
        // tests.
        m_datasetGraph.clearRepository();
		
        // Datatypes
		String xsdInt = "'10'" + XSDDatatype.XSDint.getURI();
		String xsdDecimal = "'10'" + XSDDatatype.XSDdecimal.getURI();
		// '010' is lexically different from the '10' of the other values, yet the find count below
		// expects a single object after all four additions.
		String xsdInteger = "'010'" + XSDDatatype.XSDinteger.getURI(); 

		//This value is tested with input by user
		String xsdInteger2 = "'10'";
		
		
		// Add quads to datasetGraph 
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdInt));
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdInteger));
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdDecimal));
		
		// Add '10' without datatype
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdInteger2));

				
		// Get the graph with named urn:g2
		OracleGraphNoSql result = m_datasetGraph.getGraph(NodeCreateUtils.create ( "urn:g2" ));

		// Find all objects of urn:a urn:b
		Iterator it  = result.find(
				NodeCreateUtils.create ( "urn:a"),NodeCreateUtils.create("urn:b"),Node.ANY  );
		
		// Only the number of matches matters here; each element is read and discarded.
		long count = 0;
		while(it.hasNext()){
			it.next();
			count++;
			
		}
		
		// XSDint and XSDInteger have the same value, so this value is overwrite
		assertEquals(1, count);
		
		
		QueryExecution q = null;
		ResultSet rs;
		long nResults;
		
		// SPARQL query numeric datatype
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> '10'^^<http://www.w3.org/2001/XMLSchema#int> } }"),
				ds
				);

		// A failed assertion raises AssertionFailedError, an Error, so it passes through this
		// catch; only exceptions from building, running or iterating the query land here, close
		// the query and let the test continue.
		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}
		
		
		// The decimal lexical form '10.' is not the stored text '10', yet one match is expected,
		// so the query has to match the decimal by value.
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> '10.'^^<http://www.w3.org/2001/XMLSchema#decimal> } }"),
				ds
				);

		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}
		
		 
	}

	// DateTime datatypes
	@Test
	public void testDateTimeDatatypes() {
        // Clearing first means only the three dates added below can match the filter.
        m_datasetGraph.clearRepository();

		// Datatypes for date time	
		String xsdDateTime1  = "urn:g2 ds-ng-1.ttl dc:date '2005-07-14T03:18:56+0100'"+
				  XSDDatatype.XSDdateTime.getURI();
		
		String xsdDateTime2  = "urn:g2 ds-ng-1.ttl dc:date '2005-09-22T05:53:05+0400'" + 
		        XSDDatatype.XSDdateTime.getURI();

		String xsdDateTime3  = "urn:g2 ds-ng-1.ttl dc:date '2005-09-24T05:53:05+0600'" + 
		        XSDDatatype.XSDdateTime.getURI();

		// Unlike the three stored values, this one carries the ^^<...> datatype syntax because it
		// is spliced straight into a SPARQL filter rather than passed to TestUtilsNoSql.quad.
		String xsdDateTime4  = "'2005-08-21T23:53:05.000Z'"+"^^<" + 
				XSDDatatype.XSDdateTime.getURI()+">";

		// Add quads to datasetGraph 
		m_datasetGraph.add(TestUtilsNoSql.quad(xsdDateTime1));
		m_datasetGraph.add(TestUtilsNoSql.quad(xsdDateTime2));		
		m_datasetGraph.add(TestUtilsNoSql.quad(xsdDateTime3));
		
		
		// Solve dateTime in query SPARQL
		long nResults = 0;
		// Against the cutoff 2005-08-21T23:53:05Z, the July 14 value is earlier, while the
		// September 22 and September 24 values are later even after their offsets are applied,
		// which is why two bindings are expected.
		QueryExecution q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { ?s ?p ?o . filter (?o > "+
				xsdDateTime4+" )" +
				" } }"),
				ds
				);
		ResultSet rs;
		try {
			rs = q.execSelect();
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			// Two triples must be discover 
			assertEquals(2, nResults);

		} catch(Exception e){
			q.close();
		}

			
	}
	
	
	@Test
	public void testStringDatatypes() {
		
        m_datasetGraph.clearRepository();

		// Datatypes for string	
		String xsdString  = "\"testing\"" +XSDDatatype.XSDstring.getURI(); 

		
		String xsdString1 = "'testing'" + XSDDatatype.XSDnormalizedString.getURI(); 		
		String xsdString2 = "'testing'" + XSDDatatype.XSDtoken.getURI();
		String xsdString3 = "'testing'" + XSDDatatype.XSDName.getURI();
		
		// This value is tested with input by user
		String xsdString4 = "'testing'";
		
		// Four typed variants and one untyped form of the same text 'testing' are added, and the
		// find count below expects them to collapse into one stored object.
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdString));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdString1));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdString2));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdString3));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdString4));

		
		// Get the graph with named urn:g2
		OracleGraphNoSql result = m_datasetGraph.getGraph(NodeCreateUtils.create ( "urn:g2" ));

		// Find all objects of urn:a urn:b
		Iterator it  = result.find(
				NodeCreateUtils.create ( "urn:a"),NodeCreateUtils.create("urn:b"),Node.ANY  );
				
		
		long count = 0;
		while(it.hasNext()){
			it.next();
			count++;			
		}
		
		// With only one object stored, each of the three queries below (typed token, typed
		// normalizedString and untyped) expects exactly that one match.
		assertEquals(1, count);
		

		QueryExecution q = null; 
		ResultSet rs;
		long nResults = 0;

	
		// SPARQL query token datatype
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> 'testing'^^<http://www.w3.org/2001/XMLSchema#token> } }"),
				ds
				);

		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			
			assertEquals(1, nResults);		

		} catch(Exception e){
			q.close();
		}
		
		
		// SPARQL query normalizedString datatype
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> 'testing'" +
				"^^<http://www.w3.org/2001/XMLSchema#normalizedString> } }"),
				ds
				);

		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}

		
		// SPARQL query string without datatype
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> 'testing' } }"),  
				ds
				);

		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}
		

	}
	
	@Test
	public void testEmptyString() {
		
        // Clearing first makes the counts below depend only on the three values added here.
        m_datasetGraph.clearRepository();

		// Datatypes for empty string	
		String xsdStringEmpty1 =  "\"\"" + XSDDatatype.XSDtoken.getURI();
		String xsdStringEmpty2 = "\"\"" ;

		// xsdStringEmpty3 holds the non-empty 'testing' typed as xsd:string, and it is the value
		// that remains after the deletes below.
		String xsdStringEmpty3 = "'testing'" +XSDDatatype.XSDstring.getURI(); 

		// Add quads to datasetGraph 
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdStringEmpty3));
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdStringEmpty1));
		m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdStringEmpty2));

		// Get the graph with named urn:g2
		OracleGraphNoSql gng = m_datasetGraph.getGraph(NodeCreateUtils.create ( "urn:g2" ));

		// Find all objects of urn:a urn:b
		Iterator it  = gng.find(
				NodeCreateUtils.create ( "urn:a"),NodeCreateUtils.create("urn:b"),Node.ANY  );
		
		long count = 0;
		while(it.hasNext()){
			it.next();
			count++;			
		}

		// Three additions give two objects: 'testing', plus one entry that the assertion expects
		// the token-typed and the plain empty literal to share.
		assertEquals(2, count);
		
		
		
		// SPARQL query non-empty string
		QueryExecution q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> 'testing' } }"),  
				ds
				);

		ResultSet rs;
		long nResults=0;
		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}
		
		// SPARQL query string empty
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> \"\" } }"),
				ds
				);
		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}
		
		// SPARQL query string empty, typed as xsd:string
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"select * where { graph <urn:g2> { " +
				"<urn:a> <urn:b> \"\"^^xsd:string } }"),
				ds
				);
		// One match is expected here as well, although neither empty literal was added with an
		// explicit xsd:string type.
		try {
			rs = q.execSelect();
			nResults = 0;
	
			while (rs.hasNext()) {
				rs.nextBinding();
				nResults++;
			}
			assertEquals(1, nResults);
			
		} catch(Exception e){
			q.close();
		}
		
		// Remove the empty literals
		m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdStringEmpty1));
		// Deleting both empty forms has to remove their shared entry, leaving only 'testing',
		// hence the count of 1 below.
		m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 urn:a urn:b " + xsdStringEmpty2));
		
	    	
		// find is called again on the same gng object, so it must reflect the deletes made through
		// the dataset graph.
		it  = gng.find(
				NodeCreateUtils.create ( "urn:a"),NodeCreateUtils.create("urn:b"),Node.ANY  );
		
		count = 0;
		while(it.hasNext()){
			it.next();
			count++;			
		}
		
		assertEquals(1, count);
	

	}
	
	// An ill-typed xsd:integer literal is expected to be treated as a plain string
	@Test
	public void testRDF002() {
		
        // Clearing first lets the unfiltered find below count exactly the one triple added here.
        m_datasetGraph.clearRepository();
		 
		// Insert triple 
		String s = "http://example.org/foo";
		String p = "http://example.org/bar";		
		// Adding this value must still succeed, because the find over all patterns below expects
		// exactly one stored triple.
		String o =  "'flargh'"+ XSDDatatype.XSDinteger.getURI();
		
		// Add quad to datasetGraph 
        m_datasetGraph.add( 
                TestUtilsNoSql.quad("urn:g2 "+s+ " " + p+ " " +o ));
        
        Iterator it  = m_datasetGraph.getGraph(NodeCreateUtils.create("urn:g2"))
        		.find(Node.ANY, Node.ANY, Node.ANY);
        
		long count = 0;
		while(it.hasNext()){
			it.next();			
			count++;			
		}		
		assertEquals(1, count); 
		
		QueryExecution q = null; 


		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"ask { graph <urn:g2> { " +
				"?s ?p ?o . filter (datatype(?o) = xsd:integer )" +
				"} }"         ),
                 ds
                 );
		 // It's false 
	     assertFalse( q.execAsk() );
	     // The query is closed before ds is replaced, and tearDown closes whichever wrapper ds
	     // holds when the test ends.
	     q.close();
	     
	     // Reinit the dataset	    
	     ds =  DatasetImpl.wrap(m_datasetGraph);
		 
	     q= QueryExecutionFactory.create(QueryFactory.create(
				"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"ask { graph <urn:g2> { " +
				"?s ?p ?o . filter (datatype(?o) = xsd:string ) " +
				"} }"         ),
				  ds
	                 );
		 
		 // It's true
		assertTrue( q.execAsk() );
		q.close();
		
		
		// The untyped pattern "flargh" is expected to match, consistent with the previous ask
		// finding the stored value typed as xsd:string.
		q= QueryExecutionFactory.create(QueryFactory.create(
			 	"PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#> " +
				"ask { graph <urn:g2> { " +
				"?s ?p \"flargh\" } }"         ),
				  ds
	                 );
		 
		 // It's true
		assertTrue( q.execAsk() );
		q.close();
	     
	     	

	}

}
