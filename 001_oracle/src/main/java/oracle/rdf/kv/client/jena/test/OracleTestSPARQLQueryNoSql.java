/*
 * Runs SPARQL SELECT, CONSTRUCT and ASK queries against an RDF store reached through an Oracle
 * NoSQL connection and checks each answer against an expected result kept in a fixture folder.
 * Each test method passes a folder path to one of three helpers. The helper empties the
 * repository, loads numbered TriG files, optionally makes one named graph the default graph, runs
 * query.sparql through Jena and compares the outcome. The connection, the dataset graph and the
 * Jena Dataset wrapping it are rebuilt in setUp before each test and closed in tearDown.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.core.DatasetImpl;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Extends the JUnit 3 TestCase while also carrying JUnit 4 annotations; under a TestCase run,
 * setUp and tearDown are found by name, and only public no-argument methods starting with test are
 * run, so the three helpers that take arguments run only when a test method calls them.
 */
public class OracleTestSPARQLQueryNoSql extends TestCase {

	/**
	 * Connection opened in setUp; tearDown closes it before closing the dataset.
	 */
	OracleNoSqlConnection m_conn;
	/**
	 * Store-backed dataset graph built on m_conn; the helpers clear it and read named graphs from
	 * it.
	 */
	DatasetGraphNoSql m_datasetGraph;
	/**
	 * Jena view over m_datasetGraph that every query executes against; a helper may replace its
	 * default model, which lasts only for the current test because setUp builds a new one.
	 */
	Dataset ds;

	@Before
	public void setUp() {
		// Order matters: the dataset graph needs the connection, and ds wraps that graph, so each
		// object depends on the one created before it.
		this.m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		this.m_datasetGraph = TestUtilsNoSql.getDatasetGraph(this.m_conn);
		this.ds = DatasetImpl.wrap(this.m_datasetGraph);
	}

	@After
	public void tearDown() {
		// The connection is closed first, then the dataset that wraps the graph built on it.
		this.m_conn.close();
		this.ds.close();
	}

	// 2.1

	@Test
	public void testQuery_21() throws FileNotFoundException {
		// The fixture path is the shared base directory plus a folder; the trailing slash is
		// needed because the helpers append file names such as initial1.trig directly.
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.1/", 1, null);

	}

	// 2.2

	@Test
	public void testQuery_22() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.2/", 1, null);

	}

	// 2.3 - 1

	@Test
	public void testQuery_23_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.3-1/", 1, null);

	}

	// 2.3 - 2

	@Test
	public void testQuery_23_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.3-2/", 1, null);

	}

	// 2.3.2

	@Test
	public void testQuery_232() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.3.2/", 1, null);

	}

	// 2.3.3

	@Test
	public void testQuery_233() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.3.3/", 1, null);

	}

	// 2.4

	@Test
	public void testQuery_24() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.4/", 1, null);

	}

	// 2.5 - 1

	@Test
	public void testQuery_25_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.5-1/", 1, null);

	}

	// 2.5 - 2

	@Test
	public void testQuery_25_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.5-2/", 1, null);

	}

	// 2.6

	@Test
	public void testQuery_26() throws FileNotFoundException {
		// Uses the CONSTRUCT helper, so this folder must hold output.trig rather than output.rdf.
		testQueryConstruct(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/2.6/", 1, null);

	}

	// 3.1 - 1

	@Test
	public void testQuery_31_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/3.1-1/", 1, null);

	}

	// 3.1 - 2

	@Test
	public void testQuery_31_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/3.1-2/", 1, null);

	}

	// 3.2

	@Test
	public void testQuery_32() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/3.2/", 1, null);

	}

	// 6.1

	@Test
	public void testQuery_61() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/6.1/", 1, null);

	}

	// 6.2

	@Test
	public void testQuery_62() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/6.2/", 1, null);

	}

	// 6.3

	@Test
	public void testQuery_63() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/6.3/", 1, null);

	}

	// 7 - 1

	@Test
	public void testQuery_71() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/7-1/", 1, null);

	}

	// 7 - 2

	@Test
	public void testQuery_72() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/7-2/", 1, null);

	}

	// 7 - 3

	@Test
	public void testQuery_73() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/7-3/", 1, null);

	}

	// 8.1.1

	@Test
	public void testQuery_811() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.1.1/", 1, null);

	}

	// 8.1.2

	@Test
	public void testQuery_812() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.1.2/", 1, null);

	}

	// 8.2

	@Test
	public void testQuery_82() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.2/", 1, null);

	}

	// 8.3.1 - 1

	@Test
	public void testQuery_831_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.3.1-1/", 1, null);

	}

	// 8.3.1 - 2

	@Test
	public void testQuery_831_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.3.1-2/", 1, null);

	}

	// 8.3.2 - 1

	@Test
	public void testQuery_832_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.3.2-1/", 1, null);

	}

	// 8.3.2 - 2

	@Test
	public void testQuery_832_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.3.2-2/", 1, null);

	}

	// 8.3.3 - 1

	@Test
	public void testQuery_833_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.3.3-1/", 1, null);

	}

	// 8.3.3 - 2

	@Test
	public void testQuery_833_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/8.3.3-2/", 1, null);

	}

	// 9.3 - 1

	@Test
	public void testQuery_93_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/9.3-1/", 1, null);

	}

	// 9.3 - 2

	@Test
	public void testQuery_93_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/9.3-2/", 1, null);

	}

	// 9.3 - 3

	@Test
	public void testQuery_93_3() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/9.3-3/", 1, null);

	}

	// 10.1 - 1

	@Test
	public void testQuery_101_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/10.1-1/", 1, null);

	}

	// 10.1 - 2

	@Test
	public void testQuery_101_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/10.1-2/", 1, null);

	}

	// 10.2.2 - 1

	@Test
	public void testQuery_1022_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/10.2.2-1/", 1, null);

	}

	// 10.2.2 - 2

	@Test
	public void testQuery_1022_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/10.2.2-2/", 1, null);

	}

	// 10.2.2 - 3

	@Test
	public void testQuery_1022_3() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/10.2.2-3/", 1, null);

	}

	// 11.1

	@Test
	public void testQuery_111() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/11.1/", 1, null);

	}

	// 11.5

	@Test
	public void testQuery_115() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/11.5/", 1, null);

	}

	// 12

	@Test
	public void testQuery_12() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/12/", 1, null);

	}

	// 12 - 1

	@Test
	public void testQuery_12_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/12-1/", 1, null);

	}

	// 13.2.1

	@Test
	public void testQuery_1321() throws FileNotFoundException {
		// Passing a graph URI makes that named graph the default graph of ds, so triple patterns
		// outside GRAPH clauses match only its triples.
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/13.2.1/", 1,
				"http://example.org/foaf/aliceFoaf");

	}

	// 13.2.3

	@Test
	public void testQuery_1323() throws FileNotFoundException {
		// Loads initial1.trig through initial3.trig and then uses the given named graph as the
		// default graph.
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/13.2.3/", 3, "http://example.org/dft.ttl");

	}

	// 13.3.1

	@Test
	public void testQuery_1331() throws FileNotFoundException {
		// Two fixture files, initial1.trig and initial2.trig, are loaded with no default-graph
		// override.
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/13.3.1/", 2, null);

	}

	// 13.3.2

	@Test
	public void testQuery_1332() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/13.3.2/", 2, null);

	}

	// 13.3.3

	@Test
	public void testQuery_1333() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/13.3.3/", 2, null);

	}

	// 13.3.4

	@Test
	public void testQuery_1334() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/13.3.4/", 3, null);

	}

	// 15.2

	@Test
	public void testQuery_152() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/15.2/", 1, null);

	}

	// 15.3

	@Test
	public void testQuery_153() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/15.3/", 1, null);

	}

	// 15.3.1

	@Test
	public void testQuery_1531() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/15.3.1/", 1, null);

	}

	// 15.3.2

	@Test
	public void testQuery_1532() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/15.3.2/", 1, null);

	}

	// 16.1.1

	@Test
	public void testQuery_1611() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.1.1/", 1, null);

	}

	// 16.1.2 - 1

	@Test
	public void testQuery_1612_1() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.1.2-1/", 1, null);

	}

	// 16.1.2 - 2

	@Test
	public void testQuery_1612_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.1.2-2/", 1, null);

	}

	// 16.2

	@Test
	public void testUpdate_162() throws FileNotFoundException {
		// Despite the name, this runs a CONSTRUCT query and compares graphs.
		testQueryConstruct(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.2/", 1, null);

	}

	// 16.2.1

	@Test
	public void testQuery_1621() throws FileNotFoundException {
		testQueryConstruct(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.2.1/", 1, null);

	}

	// 16.2.3

	@Test
	public void testQuery_1623() throws FileNotFoundException {
		testQueryConstruct(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.2.3/", 1, null);

	}

	// 16.3

	@Test
	public void testQuery_163() throws FileNotFoundException {
		// ASK helper; the query over this fixture must answer true.
		testQueryAsk(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.3/", 1, null, true);

	}

	// 16.3-2

	@Test
	public void testQuery_1632() throws FileNotFoundException {
		// Same ASK check expecting false, so a query that answered true regardless of the data
		// would fail here.
		testQueryAsk(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/16.3-2/", 1, null, false);

	}

	// 17.4.1.1

	@Test
	public void testQuery_17411() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.1.1/", 1, null);

	}

	// 17.4.1.1-2

	@Test
	public void testQuery_17411_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.1.1-2/", 1, null);

	}

	// 17.4.1.7

	@Test
	public void testQuery_17417() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.1.7/", 1, null);

	}

	// 17.4.1.7-2

	@Test
	public void testQuery_17417_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.1.7-2/", 1, null);

	}

	// 17.4.1.8

	@Test
	public void testQuery_17418() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.1.8/", 1, null);

	}

	// 17.4.1.8-2

	@Test
	public void testQuery_17418_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.1.8-2/", 1, null);

	}

	// 17.4.2.1

	@Test
	public void testQuery_17421() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.2.1/", 1, null);

	}

	// 17.4.2.2

	@Test
	public void testQuery_17422() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.2.2/", 1, null);

	}

	// 17.4.2.3

	@Test
	public void testQuery_17423() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.2.3/", 1, null);

	}

	// 17.4.2.5

	@Test
	public void testQuery_17425() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.2.5/", 1, null);

	}

	// 17.4.2.6

	@Test
	public void testQuery_17426() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.2.6/", 1, null);

	}

	// 17.4.2.7

	@Test
	public void testQuery_17427() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.2.7/", 1, null);

	}

	// 17.4.3.13

	@Test
	public void testQuery_174313() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.3.13/", 1, null);

	}

	// 17.4.3.13-2

	@Test
	public void testQuery_174313_2() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.3.13-2/", 1, null);

	}

	// 17.4.3.14

	@Test
	public void testQuery_174314() throws FileNotFoundException {
		testQuery(TestUtilsNoSql.getDirectoryBase()
				+ "testing/sparql-query/17.4.3.14/", 1, null);

	}

	/**
	 * Checks a SELECT query: the repository is emptied, initial1.trig to initialN.trig are loaded,
	 * directory/query.sparql runs on ds, and the solutions are compared with directory/output.rdf.
	 * It declares FileNotFoundException, but inside the try any exception becomes a failed test.
	 */
	public void testQuery(String directory, int numberInitials,
			String uriGraph) throws FileNotFoundException {

		// Clearing first means the results reflect only this fixture and not triples loaded by an
		// earlier test.
		this.m_datasetGraph.clearRepository();

		// Numbering starts at 1 and includes numberInitials: with 3 the loop loads initial1.trig,
		// initial2.trig and initial3.trig; with 0 or less nothing is loaded and the query runs on
		// an empty store. The loop body is the single load statement below the blank line.
		for (int i = 1; i <= numberInitials; i++)

			DatasetGraphNoSql.load(directory + "initial" + i + ".trig",
					Lang.TRIG, m_conn, "");

		// Null keeps the dataset's own default graph; a URI swaps in that named graph's model as
		// the default model.
		if (uriGraph != null) {
			Node graphNode = NodeCreateUtils.create(uriGraph);
			ds.setDefaultModel(m_datasetGraph.getGraph(graphNode).getModel());
		}

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(QueryFactory
				.create(TestUtilsNoSql.getSPARQLInstruction(directory + "query.sparql")),
				ds);

		try {
			// execSelect throws if query.sparql is not a SELECT query, which lands in the catch
			// and fails the test.
			ResultSet results = qe.execSelect();

			// Results are written to result.rdf in the working directory, and every SELECT test
			// overwrites the same file.
			FileOutputStream resultStream = new FileOutputStream("result.rdf");
			// Writing the result set as RDF/XML turns the solutions into a graph, so they can be
			// compared with the expected file by graph isomorphism, which matches blank nodes by
			// structure rather than by label.
			ResultSetFormatter.outputAsRDF(resultStream,
					"RDF/XML", results);
			// The stream is closed before the comparison so the whole file is on disk when it is
			// read back.
			resultStream.close();
			assertTrue(TestUtilsNoSql.isIsomorphicWith("result.rdf", Lang.RDFXML, directory
					+ "output.rdf", Lang.RDFXML));

		} catch (Exception e) {
			// A false isomorphism check throws AssertionFailedError, an Error, which passes this
			// catch untouched; only exceptions such as parse, query or IO errors reach here, and
			// qe is closed here and again in finally.
			qe.close();
			e.printStackTrace();
			// assertFalse(true) always fails, so any caught exception marks the test failed after
			// its stack trace is printed.
			assertFalse(true);
		} finally {
			// Runs on every path, so the execution is released even when an assertion fails.
			qe.close();
		}

	}

	/**
	 * Same load-and-query steps as testQuery, but runs a CONSTRUCT query and compares the built
	 * model with directory/output.trig loaded as one graph; the load calls here pass a single
	 * space as the last argument where the other helpers pass an empty string.
	 */
	public void testQueryConstruct(String directory, int numberInitials,
			String uriGraph) throws FileNotFoundException {

		this.m_datasetGraph.clearRepository();

		for (int i = 1; i <= numberInitials; i++)

			DatasetGraphNoSql.load(directory + "initial" + i + ".trig",
					Lang.TRIG, m_conn, " ");

		if (uriGraph != null) {
			Node graphNode = NodeCreateUtils.create(uriGraph);
			ds.setDefaultModel(m_datasetGraph.getGraph(graphNode).getModel());
		}

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(QueryFactory
				.create(TestUtilsNoSql.getSPARQLInstruction(directory + "query.sparql")),
				ds);

		try {

			// execConstruct returns a model holding the constructed triples, which is compared
			// directly without writing a file.
			Model results = qe.execConstruct();

			// Debug output: the folder path goes to standard error and the constructed model to
			// standard output as RDF/XML, which allows a comparison by eye when the assertion
			// fails.
			System.err.println("aqui" + directory);
			results.write(System.out);
			// ModelCom wraps the expected graph as a Model so both sides can be compared by
			// isomorphism, ignoring blank node labels.
			assertTrue(results.isIsomorphicWith(new ModelCom(RDFDataMgr
					.loadGraph(directory + "output.trig", Lang.TRIG))));

		} catch (Exception e) {
			qe.close();
			e.printStackTrace();
			assertFalse(true);

		} finally {
			qe.close();
		}

	}

	/**
	 * ASK variant: after the same loading steps it checks only the boolean answer against
	 * expectedResult, so the folder needs no output file.
	 */
	public void testQueryAsk(String directory, int numberInitials,
			String uriGraph, boolean expectedResult)
			throws FileNotFoundException {

		this.m_datasetGraph.clearRepository();

		for (int i = 1; i <= numberInitials; i++)

			DatasetGraphNoSql.load(directory + "initial" + i + ".trig",
					Lang.TRIG, m_conn, "");

		if (uriGraph != null) {
			Node graphNode = NodeCreateUtils.create(uriGraph);
			ds.setDefaultModel(m_datasetGraph.getGraph(graphNode).getModel());
		}

		// Execute the query and obtain results
		QueryExecution qe = QueryExecutionFactory.create(QueryFactory
				.create(TestUtilsNoSql.getSPARQLInstruction(directory + "query.sparql")),
				ds);

		try {

			boolean result = qe.execAsk();
			// A failed assertEquals throws an Error that skips the catch below; the catch handles
			// only exceptions from parsing or running the query.
			assertEquals(expectedResult, result);

		} catch (Exception e) {
			qe.close();
			e.printStackTrace();
			assertFalse(true);

		} finally {
			qe.close();
		}

	}
}
