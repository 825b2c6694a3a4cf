/*
 * Runs SPARQL example scenarios as JUnit tests against the NoSQL-backed Jena classes: graphs,
 * named graphs, inferred graphs, models and a dataset graph. Each test follows the same steps. It
 * empties the store or model, fills it through Graph.add, a SPARQL INSERT DATA or the static
 * DatasetGraphNoSql.load, runs a query through QueryExecutionFactory, and then checks the answer.
 * The check is either that every returned binding is in a hand-built expected list with the right
 * row count, or that an output file written to the working directory is isomorphic to a reference
 * file under TestUtilsNoSql.getDirectoryBase(). setUp and tearDown open and release one connection
 * per test. Tests reuse the default graph and the named graph urn:g1, so each one clears its data
 * before inserting.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.Attachment;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.InferredGraphNoSql;
import oracle.rdf.kv.client.jena.InferredNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
* Class for testing NoSql examples.
*/

public class OracleTestExamplesNoSql extends TestCase {

	/**
	 * Connection created in setUp for every test and closed in tearDown. Every graph, model,
	 * inferred graph and static load call in the tests is built on this one connection.
	 */
	OracleNoSqlConnection m_conn;
	/**
	 * Dataset graph obtained from TestUtilsNoSql for m_conn. Tests that load quads call its
	 * clearRepository first, so the queried data comes only from their own load.
	 */
	DatasetGraphNoSql m_datasetGraph;
	/**
	 * SPARQL view of m_datasetGraph. Tests whose queries use GRAPH or FROM NAMED run against it,
	 * so named graphs created by DatasetGraphNoSql.load can be selected by IRI.
	 */
	Dataset ds;
	
	@Before
	public void setUp() throws Exception {
		// The connection must exist before the dataset graph, because getDatasetGraph takes it;
		// the wrapper is then built on that dataset graph.
		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
		ds = DatasetImpl.wrap(m_datasetGraph);
	}

	@After
	public void tearDown() throws Exception {
		m_conn.close();
        ds.close();
	}
	
	/**
	 * Exercise the OracleGraphNoSql.add(), delete() methods
	 */
	@Test
	public void testExample1(){
		// build the result 
		List<BindingMap> expected = new ArrayList<BindingMap>();
		// Expected rows for the first query, one per parentOf triple added below: ?x is bound to
		// the parent and ?y to the child.
		expected.add(BindingFactory.create());
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:Mary"));
		expected.add(BindingFactory.create());
		expected.get(1).add(Var.alloc("x"), NodeFactory.createURI("u:Mary"));
		expected.get(1).add(Var.alloc("y"), NodeFactory.createURI("u:Jack"));
		
		OracleGraphNoSql g = new OracleGraphNoSql(m_conn);
		// The counts asserted below (2, then 1 after the delete) hold only if the store contains
		// nothing but the triples this test adds, which is why clearRepository runs before any
		// add.
		g.clearRepository();
		
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:Mary"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		String q = " select ?x ?y WHERE {?x <u:parentOf> ?y}";
		
		// The model wraps the same graph g. Triples added through g are visible to queries on the
		// model, and so is the later delete through g, without rebuilding the model.
		Model model = new OracleModelNoSql(g);
		Query query = QueryFactory.create(q);
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				// Each returned row must equal one of the expected bindings. The count check after
				// the loop then catches missing rows, so together the two checks tie the result to
				// the expected list.
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(2, count);
		} finally {
			qexec.close();
		}
		
		// Deleting John parentOf Mary leaves only Mary parentOf Jack in the graph. The
		// unrestricted pattern that follows must therefore return exactly one row.
		g.delete(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		
		// build the result 
		expected = new ArrayList<BindingMap>();
		expected.add(BindingFactory.create());
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:Mary"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(0).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		// The pattern ?x ?y ?z matches every triple in the model. This is why the single expected
		// row also binds the predicate, u:parentOf, to ?y.
		query = QueryFactory.create("select ?x ?y ?z WHERE {?x ?y ?z}");
		qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
		}finally {
		    qexec.close();
		}
		
		// close the model
		model.close();
	}
	
	
	/**
	 * Same scenario as testExample1, but through an OracleNamedGraphNoSql for urn:g1. The
	 * expectations are identical, so adds, deletes and queries on the named graph must behave
	 * exactly as they do on the default graph.
	 */
	@Test
	public void testExample1b(){
		// build the expected result 
		List<BindingMap> expected = new ArrayList<BindingMap>();
		expected.add(BindingFactory.create());
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:Mary"));
		expected.add(BindingFactory.create());
		expected.get(1).add(Var.alloc("x"), NodeFactory.createURI("u:Mary"));
		expected.get(1).add(Var.alloc("y"), NodeFactory.createURI("u:Jack"));
		
		OracleGraphNoSql g = new OracleNamedGraphNoSql("urn:g1", m_conn);
		g.clearRepository();
		
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:Mary"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		String q = " select ?x ?y WHERE {?x <u:parentOf> ?y}";
		
		Model model = new OracleModelNoSql(g);
		Query query = QueryFactory.create(q);
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(2, count);
		} finally {
			qexec.close();
		}
		
		g.delete(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		
		// build the result 
		expected = new ArrayList<BindingMap>();
		expected.add(BindingFactory.create());
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:Mary"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(0).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		query = QueryFactory.create("select ?x ?y ?z WHERE {?x ?y ?z}");
		qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
		}finally {
		    qexec.close();
		}
		
		// close the model
		model.close();
	}
	
	/**
	 * Checks that a triple written to an inferred graph for rulebase 1 is returned together with
	 * the asserted triples when the query names that rulebase in its prefix option.
	 */
	@Test
	public void testExample1c() {
		// build the result 
		List<BindingMap> expected = new ArrayList<BindingMap>();
		expected.add(BindingFactory.create());
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(0).add(Var.alloc("z"), NodeFactory.createURI("u:Mary"));
		expected.add(BindingFactory.create());
		expected.get(1).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(1).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(1).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		expected.add(BindingFactory.create());
		expected.get(2).add(Var.alloc("x"), NodeFactory.createURI("u:Amy"));
		expected.get(2).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(2).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		expected.add(BindingFactory.create());
		expected.get(3).add(Var.alloc("x"), NodeFactory.createURI("u:Jack"));
		expected.get(3).add(Var.alloc("y"), NodeFactory.createURI("u:siblingOf"));
		expected.get(3).add(Var.alloc("z"), NodeFactory.createURI("u:Mary"));
		
		// The default model is emptied with removeAll, and the three asserted parentOf triples are
		// then added through its graph. The cast relies on getGraph returning an OracleGraphNoSql.
		Model model = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
		OracleGraphNoSql g = (OracleGraphNoSql)model.getGraph();
		model.removeAll();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		// The siblingOf triple goes into an InferredGraphNoSql for rulebase 1, not into g. It can
		// reach the result only through the include_rulebase_id option in the query. The inferred
		// graph is closed before the query runs.
		InferredGraphNoSql ig = new InferredGraphNoSql(m_conn, 1);
		ig.add(Triple.create(NodeFactory.createURI("u:Jack"), NodeFactory.createURI("u:siblingOf"), 
                NodeFactory.createURI("u:Mary")));
		// close the inferred graph
		ig.close();

		StringBuilder qStr = new StringBuilder();
		qStr.append(" PREFIX ");
		qStr.append("ORACLE_SEM_FS_NS: ");
		// The option rides in the IRI of an unused prefix; the id 1 matches the rulebase id given
		// to InferredGraphNoSql above. Changing either number alone would leave the siblingOf row
		// out.
		qStr.append("<http://oracle.com/semtech#include_rulebase_id=1>");
		qStr.append(" select ?x ?y ?z WHERE {?x ?y ?z} ");
		Query query = QueryFactory.create(qStr.toString());
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			// 4 rows = 3 asserted parentOf triples + 1 siblingOf triple from rulebase 1, each
			// matched by the catch-all pattern.
			assertEquals(4, count);
		}finally {
		    qexec.close();
		}
		
	}
	
	/**
	 * Named-graph variant of testExample1c. The model and the inferred graph both use urn:g1 and
	 * rulebase 1, and the same four rows are expected: three asserted, one inferred.
	 */
	@Test
	public void testExample1d() {
		
		// build the expected result 
	    List<BindingMap> expected = new ArrayList<BindingMap>();
		expected.add(BindingFactory.create());
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(0).add(Var.alloc("z"), NodeFactory.createURI("u:Mary"));
		
		expected.add(BindingFactory.create());
		expected.get(1).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(1).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(1).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		
		expected.add(BindingFactory.create());
		expected.get(2).add(Var.alloc("x"), NodeFactory.createURI("u:Amy"));
		expected.get(2).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(2).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		
		expected.add(BindingFactory.create());
		expected.get(3).add(Var.alloc("x"), NodeFactory.createURI("u:Jack"));
		expected.get(3).add(Var.alloc("y"), NodeFactory.createURI("u:siblingOf"));
		expected.get(3).add(Var.alloc("z"), NodeFactory.createURI("u:Mary"));
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1",m_conn);
		OracleGraphNoSql g = (OracleGraphNoSql)model.getGraph();
		model.removeAll();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		// The InferredNamedGraphNoSql is held in an InferredGraphNoSql variable, so only the base
		// type's add and close are used here. Its graph name must match the model's urn:g1 for the
		// inferred triple to be found.
		InferredGraphNoSql ig = new InferredNamedGraphNoSql("urn:g1", m_conn, 1);
		ig.add(Triple.create(NodeFactory.createURI("u:Jack"), NodeFactory.createURI("u:siblingOf"), 
                NodeFactory.createURI("u:Mary")));
		// close the inferred graph
		ig.close();

		StringBuilder qStr = new StringBuilder();
		qStr.append(" PREFIX ");
		qStr.append("ORACLE_SEM_FS_NS: ");
		qStr.append("<http://oracle.com/semtech#include_rulebase_id=1>");
		qStr.append(" select ?x ?y ?z WHERE {?x ?y ?z} ");
		Query query = QueryFactory.create(qStr.toString());
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			// expected should have 4 tuples 
			assertEquals(4, count);
		}finally {
		    qexec.close();
		}
	}
	
	/**
	 * Loads a quad file into an emptied store and checks that querying all named graphs yields
	 * data isomorphic to a reference N-Quads file.
	 */
	@Test
	public void testExample2() throws FileNotFoundException {
		
	    // Clearing first keeps data from earlier tests out of the result, which has to match the
	    // reference file as a whole graph.
	    m_datasetGraph.clearRepository();
		// load is static and takes m_conn rather than m_datasetGraph. The test relies on the
		// loaded quads becoming visible through m_datasetGraph, which shares that connection. The
		// last argument is the base IRI.
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
		                       Lang.NQUADS, m_conn, "http://example.org/");
	    // This local ds shadows the field of the same name; both wrap the same m_datasetGraph.
	    Dataset ds = DatasetImpl.wrap(m_datasetGraph);
	    
	    // GRAPH ?g matches only triples inside named graphs, so anything loaded into the default
	    // graph is not part of this result.
	    Query query = QueryFactory.create("select * where { graph ?g { ?s ?p ?o }  }");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		try{
			ResultSet results = qexec.execSelect();
			// The model written out is the result set's resource model. It is written as N-Triples
			// and compared with example.nq, which is read as N-Quads.
			Model result = results.getResourceModel();
			// The output file resultEx2.nt is created in the working directory and read back by
			// isIsomorphicWith, so the stream is closed before the comparison to flush it.
			OutputStream out = new FileOutputStream("resultEx2.nt");
			result.write(out, "N-TRIPLES");
			out.close();
			// compare result with testing/dataset/example.nq
			assertTrue(TestUtilsNoSql
					.isIsomorphicWith(TestUtilsNoSql.getDirectoryBase()
							+ "testing/dataset/example.nq", Lang.NQUADS,
							"resultEx2.nt", Lang.NTRIPLES));
		} catch (IOException e) {
			qexec.close();
			// IOExceptions from writing or closing the file are wrapped in a RuntimeException, so
			// the method only has to declare FileNotFoundException.
			throw new RuntimeException(e);
		} finally {
		    qexec.close();
		}
	}
	
	@Test
	public void testExample2b() throws FileNotFoundException {
		
	    m_datasetGraph.clearRepository();
		// Same load as testExample2, with two extra integer arguments, 10 and 4. The result is
		// compared with the same reference file, so these arguments must not change which quads
		// end up stored.
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
		                       Lang.NQUADS, m_conn, "http://example.org/", 10, 4);
	    
	    Query query = QueryFactory.create("select * where { graph ?g { ?s ?p ?o }  }");
		// Unlike testExample2, this query uses the field ds built in setUp over the same dataset
		// graph.
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		try{
			ResultSet results = qexec.execSelect();
			Model result = results.getResourceModel();
			OutputStream out = new FileOutputStream("resultEx2b.nt");
			result.write(out, "N-TRIPLES");
			out.close();
			// compare result with testing/dataset/example.nq
			assertTrue(TestUtilsNoSql
					.isIsomorphicWith(TestUtilsNoSql.getDirectoryBase()
							+ "testing/dataset/example.nq", Lang.NQUADS,
							"resultEx2b.nt", Lang.NTRIPLES));
		} catch (RuntimeException e) {
			// RuntimeExceptions are rethrown unchanged. Only checked exceptions reach the next
			// handler, where they are wrapped. JUnit assertion failures are Errors and pass
			// through both handlers.
			throw e;
		} catch (Exception e) {
			qexec.close();
			throw new RuntimeException(e);
		} finally {
		    qexec.close();
		}
	}
	
	/**
	 * Writes a named-graph model with three asserted triples as N-Triples and compares the file
	 * with example3/output.nt.
	 */
	@Test
	public void testExample3() {
		
		// createOracleModelNoSql returns an OracleModelNoSql, so getGraph below yields an
		// OracleGraphNoSql without a cast.
		OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		OracleGraphNoSql g = model.getGraph();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
	
		try {
			String directory = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example3/";
			OutputStream out = new FileOutputStream("result.nt");
			// Jena accepts "N-TRIPLE" as a name for N-Triples output. The file result.nt is then
			// parsed as Lang.NTRIPLES by the comparison helper.
			model.write(out, "N-TRIPLE");
			out.close();
			assertTrue(TestUtilsNoSql
					.isIsomorphicWith("result.nt", Lang.NTRIPLES, directory + "output.nt",
							Lang.NTRIPLES));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
		    e.printStackTrace();
		    throw new RuntimeException(e);
		}
		
		model.close();
	}
	
	/**
	 * Serializes a SELECT result as RDF/XML and compares it with example4/output.rdf, instead of
	 * checking bindings one by one.
	 */
	@Test
	public void testExample4() {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("person1"), NodeFactory.createURI("http://example.com/John"));
		expected.get(0).add(Var.alloc("person2"), NodeFactory.createURI("http://example.com/Mary"));
	
		Model model = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
		model.removeAll();
		// The triple is added through model.getGraph(), the graph behind the default model, so the
		// query on model sees it.
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://example.com/John"), 
				NodeFactory.createURI("http://example.com/loves"), 
				NodeFactory.createURI("http://example.com/Mary")));
		
		Query query = QueryFactory.create(" select ?person1 ?person2  where  { ?person1 <http://example.com/loves> ?person2 }");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			String directory = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example4/";
			ResultSet results = qexec.execSelect() ;
			OutputStream out = new FileOutputStream("result.rdf");
			// outputAsRDF turns the bindings into an RDF graph written as RDF/XML. This is why the
			// reference file is also RDF/XML and both are read as Lang.RDFXML for the comparison.
			ResultSetFormatter.outputAsRDF(out, "RDF/XML", results);
			out.close();
			assertTrue(TestUtilsNoSql
					.isIsomorphicWith("result.rdf", Lang.RDFXML, directory
							+ "output.rdf", Lang.RDFXML));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			qexec.close();
			throw new RuntimeException(e);
		} finally {
		    qexec.close();
		}
		
		model.close();
	}
	
	/**
	 * Same check as testExample4, on urn:g1 with a fatherOf triple. It writes the same result.rdf
	 * file, which is overwritten by every test that uses that name.
	 */
	@Test
	public void testExample4b() {
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		model.getGraph().add(Triple.create(NodeFactory.createURI("http://example.com/John"), 
				NodeFactory.createURI("http://example.com/fatherOf"), 
				NodeFactory.createURI("http://example.com/Mary")));
		
		Query query = QueryFactory.create(" select ?father ?kid  where  { ?father <http://example.com/fatherOf> ?kid }");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			String directory = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example4b/";
			ResultSet results = qexec.execSelect() ;
			OutputStream out = new FileOutputStream("result.rdf");
			ResultSetFormatter.outputAsRDF(out, "RDF/XML", results);
			out.close();
			assertTrue(TestUtilsNoSql
					.isIsomorphicWith("result.rdf", Lang.RDFXML, directory
							+ "output.rdf", Lang.RDFXML));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			qexec.close();
			throw new RuntimeException(e);
		} finally {
		    qexec.close();
		}
		
		model.close();
	}
	

	@Test
	public void testExample5() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		// The quoted text followed by xsd:string denotes a literal typed xsd:string. Result
		// bindings must equal these nodes exactly, so the names must come back as xsd:string
		// literals.
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
		                       Lang.NQUADS, m_conn, "http://example.com");
		
	    // ?person1 must know ?person2, and both need a foaf:name. Only the pair whose names are
	    // Alice and Bob satisfies all three patterns in that graph, giving the single expected
	    // row.
	    Query query = QueryFactory.create(
			" PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#join_method=nl>" + //JOIN_NESTED_LOOPS
			" PREFIX foaf: <http://xmlns.com/foaf/0.1/>" +
			" SELECT ?name1 ?name2 " +
			" WHERE {" +
			"    graph <http://example.org/alice/foaf.rdf> {" +
			"      ?person1 foaf:knows ?person2 ." +
			"      ?person1 foaf:name ?name1 ." +
			"      ?person2 foaf:name ?name2 ." +
			"    }" +
			"  } " );
		// The query runs against ds rather than a model, so that its GRAPH clause can select the
		// named graph.
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
		}finally {
		    qexec.close();
		}
	}
	
	
	/**
	 * Identical to testExample5 except for join_method=hash. The same single row must come back,
	 * so the join method must not change the answer.
	 */
	@Test
	public void testExample5_hash() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
		                       Lang.NQUADS, m_conn, "http://example.com");
	    
	    Query query = QueryFactory.create(
			" PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#join_method=hash>" + //JOIN_HASH
			" PREFIX foaf: <http://xmlns.com/foaf/0.1/>" +
			" SELECT ?name1 ?name2 " +
			" WHERE {" +
			"    graph <http://example.org/alice/foaf.rdf> {" +
			"      ?person1 foaf:knows ?person2 ." +
			"      ?person1 foaf:name ?name1 ." +
			"      ?person2 foaf:name ?name2 ." +
			"    }" +
			"  } " );
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
		}finally {
		    qexec.close();
		}
	}
	
    /**
     * Identical to testExample5 except that the prefix option is "ordered". It expects the same
     * single Alice–Bob row.
     */
    @Test
	public void testExample5b() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
		                       Lang.NQUADS, m_conn, "http://example.com");
		
	    Query query = QueryFactory.create(
			" PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#ordered>" + 
			" PREFIX foaf: <http://xmlns.com/foaf/0.1/>" +
			" SELECT ?name1 ?name2 " +
			" WHERE {" +
			"    graph <http://example.org/alice/foaf.rdf> {" +
			"      ?person1 foaf:knows ?person2 ." +
			"      ?person1 foaf:name ?name1 ." +
			"      ?person2 foaf:name ?name2 ." +
			"    }" +
			"  } " );
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
		}finally {
		    qexec.close();
		}
	}
	
	
	/**
	 * Runs the testExample5 join with the option timeout=1. The test passes either with the one
	 * expected row or when execution throws a JenaException.
	 */
	@Test
	public void testExample5c() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
		                       Lang.NQUADS, m_conn, "http://example.com");
		
	    Query query = QueryFactory.create(
			" PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=1>" +
			" PREFIX foaf: <http://xmlns.com/foaf/0.1/>" +
			" SELECT ?name1 ?name2 " +
			" WHERE {" +
			"    graph <http://example.org/alice/foaf.rdf> {" +
			"      ?person1 foaf:knows ?person2 ." +
			"      ?person1 foaf:name ?name1 ." +
			"      ?person2 foaf:name ?name2 ." +
			"    }" +
			"  } " );
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
		} catch (JenaException e) {
		    // JenaException extends RuntimeException, so this handler must stay before the
		    // RuntimeException one; Java rejects a subclass handler placed after its superclass.
		    // Returning here counts the exception as a pass.
		    assertTrue(true);
		    return;
		} catch (RuntimeException e) {
			throw e;
		} finally {
		    qexec.close();
		}
	}
	
	/**
	 * The two patterns share no variable, so the answer is their cross product. The graph has two
	 * foaf:name values, Alice and Bob, so there are 2 × 2 = 4 rows, including each name paired
	 * with itself.
	 */
	@Test
	public void testExample5_CP() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(1).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(1).add(Var.alloc("name2"), NodeCreateUtils.create("'Alice'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(2).add(Var.alloc("name1"), NodeCreateUtils.create("'Bob'xsd:string"));
		expected.get(2).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(3).add(Var.alloc("name1"), NodeCreateUtils.create("'Bob'xsd:string"));
		expected.get(3).add(Var.alloc("name2"), NodeCreateUtils.create("'Alice'xsd:string"));

		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		// No ORACLE_SEM prefix is given, so this is the plain cross product that the plan variants
		// below are compared against.
		Query query = QueryFactory
				.create(" PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 " + " WHERE {"
						+ "    graph <http://example.org/alice/foaf.rdf> {"
						+ "      ?person1 foaf:name ?name1 ."
						+ "      ?person2 foaf:name ?name2 ." + "    }"
						+ "  } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals(4, count);
		} catch (JenaException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Same cross product as testExample5_CP, with an explicit plan passed through an
	 * ORACLE_SEM_HT_NS prefix. All four pairings are still expected.
	 */
	@Test
	public void testExample5_CPPlan() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(1).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(1).add(Var.alloc("name2"), NodeCreateUtils.create("'Alice'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(2).add(Var.alloc("name1"), NodeCreateUtils.create("'Bob'xsd:string"));
		expected.get(2).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(3).add(Var.alloc("name1"), NodeCreateUtils.create("'Bob'xsd:string"));
		expected.get(3).add(Var.alloc("name2"), NodeCreateUtils.create("'Alice'xsd:string"));

		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan = "";
		try {
			// The plan is URL-encoded because it is spliced into a prefix IRI between < and >,
			// where spaces and parentheses would break the IRI. "((qp1 qp2 NLJ))" becomes
			// "%28%28qp1+qp2+NLJ%29%29".
			plan = java.net.URLEncoder.encode("((qp1 qp2 NLJ))", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime supports UTF-8, so this handler is not reached in practice. If it
			// were, plan would stay empty and the prefix IRI would end in "plan=".
			e.printStackTrace();
		}

		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="
						+ plan
						+ ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } "
						+ " } " );
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals(4, count);
		} catch (JenaException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Same as testExample5_CPPlan but with HJ in the plan instead of NLJ. The four cross-product
	 * rows must still be returned.
	 */
	@Test
	public void testExample5_CPPlan2() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(1).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(1).add(Var.alloc("name2"), NodeCreateUtils.create("'Alice'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(2).add(Var.alloc("name1"), NodeCreateUtils.create("'Bob'xsd:string"));
		expected.get(2).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		expected.add(BindingFactory.create() );
		expected.get(3).add(Var.alloc("name1"), NodeCreateUtils.create("'Bob'xsd:string"));
		expected.get(3).add(Var.alloc("name2"), NodeCreateUtils.create("'Alice'xsd:string"));

		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan = "";
		try {
			// "((qp1 qp2 HJ))" encodes to "%28%28qp1+qp2+HJ%29%29" before being placed in the
			// prefix IRI.
			plan = java.net.URLEncoder.encode("((qp1 qp2 HJ))", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="
						+ plan
						+ ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } "
						+ " } " );
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals(4, count);
		} catch (JenaException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}

	/**
	 * Extends the testExample5 join with a fourth pattern for ?person2's foaf:homepage and uses
	 * the option dop=4. One row with Alice, Bob and Bob's homepage is expected.
	 */
	@Test
	public void testExample5d() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		// Without quotes, NodeCreateUtils.create produces a URI node. ?homepage2 must therefore
		// come back as an IRI, not a literal.
		expected.get(0).add(Var.alloc("homepage2"), NodeCreateUtils.create("http://example.org/bob/"));
		
		m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", 
                               Lang.NQUADS, m_conn, "http://example.com");
		
        Query query = QueryFactory.create(
			" PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#dop=4>" +
			" PREFIX foaf: <http://xmlns.com/foaf/0.1/>" +
			" SELECT ?name1 ?name2 ?homepage2 " +
			" WHERE {" +
			"    graph <http://example.org/alice/foaf.rdf> {" +
			"      ?person1 foaf:knows ?person2 ." +
			"      ?person1 foaf:name ?name1 ." +
			"      ?person2 foaf:name ?name2 ." +
			"      ?person2 foaf:homepage ?homepage2 ." +
			"    }" +
			"  } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(1, count);
			return;
		} catch (JenaException e){
			throw e;
		} catch (RuntimeException e){
			throw e;
		} finally {
		    qexec.close();
		}
	}
	
	/**
	 * Checks the inf_only option: with rulebase 4 included, only the siblingOf triple from the
	 * inferred graph is expected, not the three asserted parentOf triples.
	 */
	@Test
	public void testExample5e(){
		List<BindingMap> expected = new ArrayList<BindingMap>();
		// siblings
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:Jack"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:siblingOf"));
		expected.get(0).add(Var.alloc("z"), NodeFactory.createURI("u:Mary"));
		
		Model model = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
		OracleGraphNoSql g = (OracleGraphNoSql)model.getGraph();
		model.removeAll();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		// Rulebase 4 here, whereas testExample1c and 1d use 1. The id in the query prefix below
		// must match it.
		InferredGraphNoSql ig = new InferredGraphNoSql(m_conn, 4);
		ig.add(Triple.create(NodeFactory.createURI("u:Jack"), NodeFactory.createURI("u:siblingOf"), 
                NodeFactory.createURI("u:Mary")));
		// close the inferred graph
		ig.close();

		StringBuilder qStr = new StringBuilder();
		qStr.append(" PREFIX ");
		qStr.append("ORACLE_SEM_FS_NS: ");
		// Two options share one prefix IRI, separated by a comma: the rulebase id and inf_only.
		qStr.append("<http://oracle.com/semtech#include_rulebase_id=4,inf_only>");
		qStr.append(" select ?x ?y ?z WHERE {?x ?y ?z} ");
		Query query = QueryFactory.create(qStr.toString());
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			// 1 = the single triple in rulebase 4. The count would be 4 if the asserted triples
			// were included as in testExample1c.
			assertEquals(1, count);
		} catch (JenaException e){
		} catch (RuntimeException e){
			throw e;
		} finally {
		    qexec.close();
		}
		
		model.close();
	}
	
	/**
	 * Checks that a graph opened with an Attachment listing two rulebases returns inferred triples
	 * from both of them.
	 */
	@Test
    public void testExample5MultipleAttachment()
    {
        List<BindingMap> expected = new ArrayList<BindingMap>();
        // siblings
        expected.add( BindingFactory.create() );
        expected.get( 0 ).add( Var.alloc( "x" ), NodeFactory.createURI( "u:Jack" ) );
        expected.get( 0 ).add( Var.alloc( "y" ), NodeFactory.createURI( "u:siblingOf" ) );
        expected.get( 0 ).add( Var.alloc( "z" ), NodeFactory.createURI( "u:Mary" ) );

        Model model = OracleModelNoSql.createOracleDefaultModelNoSql( m_conn );
        OracleGraphNoSql g = (OracleGraphNoSql) model.getGraph();
        model.removeAll();
        g.add( Triple.create( NodeFactory.createURI( "u:John" ), NodeFactory.createURI( "u:parentOf" ), NodeFactory.createURI( "u:Mary" ) ) );
        g.add( Triple.create( NodeFactory.createURI( "u:John" ), NodeFactory.createURI( "u:parentOf" ), NodeFactory.createURI( "u:Jack" ) ) );
        g.add( Triple.create( NodeFactory.createURI( "u:Amy" ), NodeFactory.createURI( "u:parentOf" ), NodeFactory.createURI( "u:Jack" ) ) );

        // Rulebase 4 gets Jack siblingOf Mary, and rulebase 3 (below) gets Jack siblingOf
        // Marietta. Because the objects differ, a siblingOf lookup can only count 2 if both
        // rulebases are attached.
        InferredGraphNoSql ig = new InferredGraphNoSql( m_conn, 4 );
        ig.add( Triple.create( NodeFactory.createURI( "u:Jack" ), NodeFactory.createURI( "u:siblingOf" ), NodeFactory.createURI( "u:Mary" ) ) );
        // close the inferred graph
        ig.close();
        // The variable is reused for a second inferred graph on rulebase 3; the first was already
        // closed.
        ig = new InferredGraphNoSql( m_conn, 3 );
        ig.add( Triple.create( NodeFactory.createURI( "u:Jack" ), NodeFactory.createURI( "u:siblingOf" ), NodeFactory.createURI( "u:Marietta" ) ) );
        // close the inferred graph
        ig.close();

        // close the model
        model.close();

        // The list holds both rulebase ids, 4 and 3, and is wrapped in an Attachment for a graph
        // on m_conn with no graph name.
        List<Integer> lst = new ArrayList<Integer>();
        lst.add( 4 );
        lst.add( 3 );
        OracleGraphNoSql gr = new OracleGraphNoSql( m_conn, new Attachment( lst ) );
        // Node.ANY for subject and object matches every siblingOf triple. None of the asserted
        // triples uses siblingOf, so each match comes from an attached rulebase.
        Iterator<Triple> it = gr.find( Node.ANY, NodeFactory.createURI( "u:siblingOf" ), Node.ANY );
        long count = 0;
        while( it.hasNext() ){
            it.next();
            count++;
        }
        // one siblingOf triple from each attached rulebase
        assertEquals(2L, count);
        gr.close();
    }

	
	/**
	 * Checks the asserted_only option: rulebase 4 is included, yet only the three asserted
	 * parentOf triples are expected and the inferred siblingOf triple must not appear.
	 */
	@Test
	public void testExample5f(){
		List<BindingMap> expected = new ArrayList<BindingMap>();
		// parents links
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(0).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(0).add(Var.alloc("z"), NodeFactory.createURI("u:Mary"));
		
		expected.add(BindingFactory.create() ); 
		expected.get(1).add(Var.alloc("x"), NodeFactory.createURI("u:John"));
		expected.get(1).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(1).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		
		expected.add(BindingFactory.create() );
		expected.get(2).add(Var.alloc("x"), NodeFactory.createURI("u:Amy"));
		expected.get(2).add(Var.alloc("y"), NodeFactory.createURI("u:parentOf"));
		expected.get(2).add(Var.alloc("z"), NodeFactory.createURI("u:Jack"));
		
		Model model = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
		OracleGraphNoSql g = (OracleGraphNoSql)model.getGraph();
		model.removeAll();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		// also add inferred statements
		InferredGraphNoSql ig = new InferredGraphNoSql(m_conn, 4);
		ig.add(Triple.create(NodeFactory.createURI("u:Jack"), NodeFactory.createURI("u:siblingOf"), 
                NodeFactory.createURI("u:Mary")));
		// close the inferred graph
		ig.close();

		StringBuilder qStr = new StringBuilder();
		qStr.append(" PREFIX ");
		qStr.append("ORACLE_SEM_FS_NS: ");
		// Same rulebase id as testExample5e, but with asserted_only in place of inf_only, which
		// reverses which part of the data is expected.
		qStr.append("<http://oracle.com/semtech#include_rulebase_id=4,asserted_only>");
		qStr.append(" select ?x ?y ?z WHERE {?x ?y ?z} ");
		Query query = QueryFactory.create(qStr.toString());
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		
		try{
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			// 3 = the three parentOf triples added through g; the rulebase 4 triple is excluded.
			assertEquals(3, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}

		model.close();
	}
	
	/**
	 * Runs the three-pattern Alice–Bob join with a plan string that nests a join of qp2 and qp3
	 * inside an outer join with qp1, both marked NLJ.
	 */
	@Test
	public void testExample5gPlan() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan ="";
		try {
			// Encoded, this plan reads "%28%28qp2+qp3+NLJ%29+qp1+NLJ%29".
			plan = java.net.URLEncoder.encode("((qp2 qp3 NLJ) qp1 NLJ)", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="+ plan + ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:knows ?person2 . "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } " + " } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			// If execution throws a JenaException, the empty handler below catches it and the test
			// ends without this count check. Other runtime exceptions are rethrown.
			assertEquals( 1, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Same join and plan shape as testExample5gPlan, with HJ at both levels. The same single row
	 * is expected.
	 */
	@Test
	public void testExample5gPlan2() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan ="";
		try {
			plan = java.net.URLEncoder.encode("((qp2 qp3 HJ) qp1 HJ)", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="+ plan + ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:knows ?person2 . "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } " + " } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals( 1, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Same plan shape with NLJ for the inner qp2/qp3 join and HJ for the outer join with qp1.
	 */
	@Test
	public void testExample5gPlan3() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan ="";
		try {
			plan = java.net.URLEncoder.encode("((qp2 qp3 NLJ) qp1 HJ)", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="+ plan + ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:knows ?person2 . "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } " + " } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals( 1, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Same plan shape with HJ for the inner qp2/qp3 join and NLJ for the outer join with qp1.
	 */
	@Test
	public void testExample5gPlan4() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan ="";
		try {
			plan = java.net.URLEncoder.encode("((qp2 qp3 HJ) qp1 NLJ)", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="+ plan + ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:knows ?person2 . "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } " + " } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals( 1, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Uses the Alice–Bob join with a plan string whose parentheses do not balance: two open, three
	 * close. The test passes with either the one expected row or a JenaException, which is caught
	 * below.
	 */
	@Test
	public void testExample5g_incompleteplan() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan ="";
		try {
			plan = java.net.URLEncoder.encode("((qp2 qp3 NLJ) ))", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="+ plan + ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:knows ?person2 . "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } " + " } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals( 1, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}
	
	/**
	 * Uses a plan string that names qp5 and again has three closing parentheses for two opening
	 * ones. As in the previous test, a JenaException is caught and otherwise one Alice–Bob row is
	 * expected.
	 */
	@Test
	public void testExample5g_wrongplan() throws FileNotFoundException {
		
		List<BindingMap> expected = new ArrayList<BindingMap>();
		
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
		expected.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "http://example.com");
		
		String plan ="";
		try {
			plan = java.net.URLEncoder.encode("((qp2 qp3 NLJ) qp5 HJ))", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Query query = QueryFactory
				.create(" PREFIX ORACLE_SEM_HT_NS: <http://oracle.com/semtech#plan="+ plan + ">"
						+ " PREFIX foaf: <http://xmlns.com/foaf/0.1/>"
						+ " SELECT ?name1 ?name2 "
						+ " WHERE { "
						+ "   graph <http://example.org/alice/foaf.rdf> { "
						+ "     ?person1 foaf:knows ?person2 . "
						+ "     ?person1 foaf:name ?name1 . "
						+ "     ?person2 foaf:name ?name2 . "
						+ "   } " + " } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);

		try {
			ResultSet results = qexec.execSelect();
			long count = 0;
			while (results.hasNext()) {
				assertTrue(expected.contains(results.nextBinding()));
				count++;
			}
			assertEquals( 1, count);
		} catch (JenaException e) {
		} catch (RuntimeException e) {
			throw e;
		} finally {
			qexec.close();
		}
	}

	/**
	 * ASK is true only if the exact triple exists. It is added to urn:g1 just before, after
	 * removeAll, so the assertion checks that a single add is visible to ASK.
	 */
	@Test
	public void testExample6() {
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		model.getGraph().add(Triple.create(NodeFactory.createURI("u:John"), 
				NodeFactory.createURI("u:parentOf"), 
		        NodeFactory.createURI("u:Mary")));
		
		Query query = QueryFactory.create(" ASK { <u:John> <u:parentOf> <u:Mary> } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		assertTrue(qexec.execAsk());
		qexec.close();
		model.close();
	}
	
	@Test
	public void testExample6b() {
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		model.getGraph().add(Triple.create(NodeFactory.createURI("u:John"), 
				NodeFactory.createURI("u:parentOf"), 
		        NodeFactory.createURI("u:Mary")));
		
		// A SELECT with no variables. The test only checks that execSelect completes without
		// throwing; no rows are read.
		Query query = QueryFactory.create(" select * { <u:John> <u:parentOf> <u:Mary> } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		qexec.execSelect();
		qexec.close();
		model.close();
	}
	
	@Test
	public void testExample7() {
		
		OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		OracleGraphNoSql g = model.getGraph();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		// DESCRIBE ?x binds ?x to John and Amy, the parents of Jack. The described model holds
		// every triple with those subjects: Amy parentOf Jack, John parentOf Jack, and John
		// parentOf Mary, even though the last does not mention Jack.
		Query query = QueryFactory.create("DESCRIBE ?x WHERE {?x <u:parentOf> <u:Jack>}");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		Model result = qexec.execDescribe();
		Model expected = ModelFactory.createDefaultModel();
		expected.getGraph().add(TestUtilsNoSql.triple("u:Amy u:parentOf u:Jack"));
		expected.getGraph().add(TestUtilsNoSql.triple("u:John u:parentOf u:Mary"));
		expected.getGraph().add(TestUtilsNoSql.triple("u:John u:parentOf u:Jack"));
		// Comparing models by isomorphism ignores triple order, so the result only has to contain
		// the same three triples as expected.
		assertTrue(expected.isIsomorphicWith(result));
		qexec.close();
		result.close();
		model.close();
	}
	
	@Test
	public void testExample8() {
		
		OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		OracleGraphNoSql g = model.getGraph();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Amy"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		
		// Only completion is checked. The constructed model, which would hold one u:loves triple
		// per parentOf triple, is closed without being read.
		Query query = QueryFactory.create("CONSTRUCT { ?s <u:loves> ?o } WHERE {?s <u:parentOf> ?o }");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		Model result = qexec.execConstruct();
		qexec.close();
		result.close();
		model.close();
	}
	
	@Test
	public void testExample9() {
		
		// build the expected result 
		List<BindingMap> expected = new ArrayList<BindingMap>();
		// The expected rows follow from OPTIONAL. John→Mary has Mary→Jill, so ?gkid is Jill.
		// John→Jack and Mary→Jill have no grandchild, so their rows leave ?gkid unbound; their
		// bindings therefore hold only ?s and ?o.
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("s"), NodeCreateUtils.create("u:John"));
		expected.get(0).add(Var.alloc("o"), NodeCreateUtils.create("u:Mary"));
		expected.get(0).add(Var.alloc("gkid"), NodeCreateUtils.create("u:Jill"));
		
		expected.add(BindingFactory.create() );
		expected.get(1).add(Var.alloc("s"), NodeCreateUtils.create("u:John"));
		expected.get(1).add(Var.alloc("o"), NodeCreateUtils.create("u:Jack"));

        expected.add(BindingFactory.create() );
        expected.get(2).add(Var.alloc("s"), NodeCreateUtils.create("u:Mary"));
        expected.get(2).add(Var.alloc("o"), NodeCreateUtils.create("u:Jill"));

        OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		OracleGraphNoSql g = model.getGraph();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Mary"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jill")));
		
		Query query = QueryFactory.create(" SELECT ?s ?o ?gkid  WHERE {     ?s <u:parentOf> ?o  .     OPTIONAL {?o <u:parentOf> ?gkid }  } ");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			// 3 = one row per parentOf triple, since the OPTIONAL part never removes a row, only
			// adds ?gkid where it matches.
			assertEquals(3, count);
		} catch (JenaException e){
			throw e;
		} catch (RuntimeException e){
			throw e;
		} finally {
		    qexec.close();
		}
		
		model.close();
	}
	
	
	@Test
	public void testExample10() {
		
		// build the expected result 
		List<BindingMap> expected = new ArrayList<BindingMap>();
		// Same three candidate rows as testExample9, listed in a different order. LIMIT 1 OFFSET 2
		// keeps only the third row, and with no ORDER BY any of them may land there, so the check
		// below accepts whichever one comes back.
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("s"), NodeCreateUtils.create("u:John"));
		expected.get(0).add(Var.alloc("o"), NodeCreateUtils.create("u:Mary"));
		expected.get(0).add(Var.alloc("gkid"), NodeCreateUtils.create("u:Jill"));
		
		expected.add(BindingFactory.create() );
		expected.get(1).add(Var.alloc("s"), NodeCreateUtils.create("u:Mary"));
		expected.get(1).add(Var.alloc("o"), NodeCreateUtils.create("u:Jill"));
		
        expected.add(BindingFactory.create() );
        expected.get(2).add(Var.alloc("s"), NodeCreateUtils.create("u:John"));
        expected.get(2).add(Var.alloc("o"), NodeCreateUtils.create("u:Jack"));

        OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		OracleGraphNoSql g = model.getGraph();
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Mary")));
		g.add(Triple.create(NodeFactory.createURI("u:John"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jack")));
		g.add(Triple.create(NodeFactory.createURI("u:Mary"), NodeFactory.createURI("u:parentOf"), 
                NodeFactory.createURI("u:Jill")));
		
		Query query = QueryFactory.create(" SELECT ?s ?o ?gkid  WHERE {     ?s <u:parentOf> ?o  .  OPTIONAL {?o <u:parentOf> ?gkid }}  LIMIT 1 OFFSET 2");
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			// LIMIT 1 makes exactly one row the only passing count, whatever order the store
			// produces.
			assertEquals(1, count);
		} catch (JenaException e){
		} catch (RuntimeException e){
			throw e;
		} finally {
		    qexec.close();
		}
		
		model.close();
	}
	
	@Test
	public void testExample11() {
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		
		// UpdateAction.parseExecute applies the INSERT DATA directly to the model. The semicolons
		// give each of Object1 and Object2 both a xsd:float u:temp and a u:name.
		UpdateAction
				.parseExecute(
						" PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>  INSERT DATA "
								+ " { "
								+ "     <u:Object1> <u:temp> \'18.1\'^^xsd:float ; "
								+ "     <u:name> \'Foo... \' . "
								+ "     <u:Object2> <u:temp> \'32.0\'^^xsd:float ; "
								+ "     <u:name> \'Bar... \' . "
								+ " } ", model);
		
		
		// Worked values for the computed column: Object1 gives (18.1 − 32.0) × 5 / 9 = −13.9 × 5 /
		// 9 ≈ −7.72, and Object2 gives (32.0 − 32.0) × 5 / 9 = 0. They end up in result11.rdf and
		// must match example11/output.rdf.
		Query query = QueryFactory
				.create(" PREFIX fn: <http://www.w3.org/2005/xpath-functions#> "
						+ " SELECT ?subject ?temp ((?temp - 32.0)*5/9 as ?celsius_temp) "
						+ " WHERE { ?subject <u:temp> ?temp } ", Syntax.syntaxARQ);
		// The query is parsed with Syntax.syntaxARQ, which accepts "(expression as ?var)" items in
		// the SELECT list.
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		try{
			String directory = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example11/";
			ResultSet results = qexec.execSelect() ;
			OutputStream out = new FileOutputStream("result11.rdf");
			ResultSetFormatter.outputAsRDF(out, "RDF/XML", results);
			out.close();
			assertTrue(TestUtilsNoSql
					.isIsomorphicWith("result11.rdf", Lang.RDFXML, directory
							+ "output.rdf", Lang.RDFXML));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			qexec.close();
			throw new RuntimeException(e);
		} finally {
		    qexec.close();
		}
		
		model.close();
	}
	
	
	@Test
	public void testExample12() {
		
		// The default graph receives the publisher triples, whose subjects are the IRIs of the two
		// named graphs. Each named graph receives a foaf:name and a foaf:mbox for one person.
		m_datasetGraph.clearRepository();
		m_datasetGraph.add(new Quad(Quad.defaultGraphIRI, 
				NodeFactory.createURI("http://example.org/bob"),
                NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"), 
                NodeFactory.createLiteral("Bob Hacker")));
		m_datasetGraph.add(new Quad(Quad.defaultGraphIRI, 
				NodeFactory.createURI("http://example.org/alice"), 
				NodeFactory.createURI("http://purl.org/dc/elements/1.1/publisher"), 
				NodeFactory.createLiteral("alice Hacker")));

		m_datasetGraph.add(new Quad(NodeFactory.createURI("http://example.org/bob"),
                NodeFactory.createURI("urn:bob"),
                NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), 
                NodeFactory.createLiteral("Bob")));
		
		m_datasetGraph.add(new Quad(NodeFactory.createURI("http://example.org/bob"),
                NodeFactory.createURI("urn:bob"),
                NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"), 
                NodeFactory.createURI("mailto:bob@example")));
		
		m_datasetGraph.add(new Quad(NodeFactory.createURI("http://example.org/alice"),
                NodeFactory.createURI("urn:alice"),
                NodeFactory.createURI("http://xmlns.com/foaf/0.1/name"), 
                NodeFactory.createLiteral("Alice")));
		
		m_datasetGraph.add(new Quad(NodeFactory.createURI("http://example.org/alice"), 
				NodeFactory.createURI("urn:alice"),
				NodeFactory.createURI("http://xmlns.com/foaf/0.1/mbox"), 
				NodeFactory.createURI("mailto:alice@example")));
		
	    // ?graph is bound from a dc:publisher triple in the default graph. GRAPH ?graph then
	    // searches the named graph with that same IRI for an mbox, so each row pairs a publisher
	    // with the mbox found inside the graph it published.
	    Query query = QueryFactory.create(
				" PREFIX foaf: <http://xmlns.com/foaf/0.1/> " +
				" PREFIX dc: <http://purl.org/dc/elements/1.1/> " +
				" SELECT ?who ?graph ?mbox " +
				" FROM NAMED <http://example.org/alice> " +
				" FROM NAMED <http://example.org/bob> " +
				" WHERE " +
				" { " +
				" ?graph dc:publisher ?who . " +
				" GRAPH ?graph { ?x foaf:mbox ?mbox } " +
				" } " );
		// The query runs on ds because only the dataset exposes the named graphs added through
		// m_datasetGraph.
		QueryExecution qexec = QueryExecutionFactory.create(query, ds);
		try {
			String directory = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example12/";
			ResultSet results = qexec.execSelect();
			OutputStream out = new FileOutputStream("result.rdf");
			ResultSetFormatter.outputAsRDF(out, "RDF/XML", results);
			out.close();
			assertTrue(TestUtilsNoSql.isIsomorphicWith("result.rdf",
					Lang.RDFXML, directory + "output.rdf", Lang.RDFXML));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			qexec.close();
			throw new RuntimeException(e);
		} finally {
			qexec.close();
		}
	}
	
	@Test
	public void testExample13() {
		
		// build the result 
		List<BindingMap> expected = new ArrayList<BindingMap>();
		expected.add(BindingFactory.create() );
		expected.get(0).add(Var.alloc("subject"), NodeCreateUtils.create("http://example/book4"));
		expected.get(0).add(Var.alloc("object1"), NodeCreateUtils.create("\'SEMANTIC WEB ROCKS\'xsd:string"));
		// The expected lengths come from the stored titles: "Semantic Web Rocks" has 18 characters
		// and "A new book" has 10. fn:upper-case only changes letters, so the lengths are counted
		// on the original strings.
		expected.get(0).add(Var.alloc("strlen"), NodeCreateUtils.create("18"));
		
		expected.add(BindingFactory.create() );
		expected.get(1).add(Var.alloc("subject"), NodeCreateUtils.create("http://example/book3"));
		expected.get(1).add(Var.alloc("object1"), NodeCreateUtils.create("\'A NEW BOOK\'xsd:string"));
		expected.get(1).add(Var.alloc("strlen"), NodeCreateUtils.create("10"));
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		
		// Two books are inserted, each with a dc:title and a dc:creator. Only the titles are
		// matched by the query, so two rows are expected.
		UpdateAction.parseExecute(" PREFIX dc: <http://purl.org/dc/elements/1.1/> " +
					" INSERT DATA " + 
					" { <http://example/book3> dc:title \'A new book\' ;" +
					"                           dc:creator \'A.N.Other\' . " +
					"   <http://example/book4> dc:title \'Semantic Web Rocks\' ;" +
					"                           dc:creator \'TB\' . " +
					" } ", model);
		
		Query query = QueryFactory.create(
			"PREFIX dc: <http://purl.org/dc/elements/1.1/> " +
			"PREFIX fn: <http://www.w3.org/2005/xpath-functions#> " +
			" SELECT ?subject (fn:upper-case(?object) as ?object1) " +
            "        (fn:string-length(?object) as ?strlen) " +
            " WHERE { ?subject dc:title ?object } ", Syntax.syntaxARQ);
		QueryExecution qexec = QueryExecutionFactory.create(query, model);
		
		try{
			ResultSet results = qexec.execSelect() ;
			long count = 0;
			while ( results.hasNext() ){
				assertTrue(expected.contains(results.nextBinding()));
			    count++;
			}
			assertEquals(2, count);
		} catch (JenaException e){
			throw e;
		} catch (RuntimeException e){
			throw e;
		} finally {
		    qexec.close();
		}
		model.close();
	}
	
	
	@Test
	public void testExample14() {
		
		Model model = OracleModelNoSql.createOracleModelNoSql("urn:g1", m_conn);
		model.removeAll();
		
		UpdateAction.parseExecute(
						"PREFIX dc: <http://purl.org/dc/elements/1.1/> " + 
						"INSERT DATA " +
					     "{ <http://example/book3> dc:title \'A new book\' ; " + 
					     "                          dc:creator \'A.N.Other\' . " + 
					     " } ", model);
		
		// GraphUtil.findAll iterates over every triple in the graph. After removeAll and the
		// INSERT DATA, that is the title and creator triples of book3: 2 in all.
		ExtendedIterator<Triple> it = GraphUtil.findAll((OracleGraphNoSql)model.getGraph());
		// the insert should have produced 2 triples
		long count = 0 ;
		while(it.hasNext()){
			it.next();
			count++;
		}
		assertEquals(2, count);
		// The iterator is closed once counting is done, before the model.
		it.close();
		model.close();
	}
	
	@Test
	public void testExample16() throws FileNotFoundException{
		
		OracleGraphNoSql gr = new OracleGraphNoSql(m_conn);
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf", 
		                       Lang.RDFXML, m_conn, "http://example.com");
		// After emptying the store and loading family.rdf, analyze is called on an unnamed
		// OracleGraphNoSql with the argument 0.005 and must return 5.
		assertEquals(gr.analyze( 0.005 ), 5 );
		gr.close();
	}
	
	@Test
	public void testExample16b() throws FileNotFoundException{
		
		m_datasetGraph.clearRepository();
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf", 
		                       Lang.RDFXML, m_conn, "http://example.com");
		// Same load and the same analyze argument as testExample16, but called on the dataset
		// graph, which must also return 5.
		assertEquals(m_datasetGraph.analyze( 0.005 ), 5 );
	}
}
