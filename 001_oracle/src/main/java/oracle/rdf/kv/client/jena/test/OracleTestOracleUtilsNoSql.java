/*
 * Exercises the graph-maintenance helpers of OracleUtilsNoSql against a live store, using a
 * connection from TestUtilsNoSql. setUp opens the connection and a dataset graph, and tearDown
 * closes the wrapping Dataset and then the connection, so each test gets fresh handles. Most tests
 * clear the repository and load two fixture files, which gives a default graph of 28 triples and
 * two named graphs of 7 and 3. They then call one drop, copy, rename, replace or swap helper and
 * compare sizes and containsGraph results before and after. Across these tests a null graph name
 * addresses the default graph, and the inferred-graph tests count SPARQL rows per rulebase id
 * instead.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;

import java.io.FileNotFoundException;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.InferredGraphNoSql;
import oracle.rdf.kv.client.jena.InferredNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;
import oracle.rdf.kv.client.jena.OracleUtilsNoSql;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * OracleUtilsNoSql test.
 */
public class OracleTestOracleUtilsNoSql extends TestCase {

	/**
	 * Connection opened in setUp and closed last in tearDown; every graph, model, loader and
	 * helper call in the tests goes through it.
	 */
	OracleNoSqlConnection m_conn;
	/**
	 * Dataset graph bound to m_conn; tests use it to clear the repository, get graph handles and
	 * check which graphs exist.
	 */
	DatasetGraphNoSql m_datasetGraph;
	/**
	 * Jena Dataset view wrapping m_datasetGraph; tearDown closes it before the connection it
	 * depends on.
	 */
	Dataset ds;

	/**
	 * Builds handles in dependency order: the dataset graph needs the connection, and the Dataset
	 * wraps the dataset graph. Because the class extends TestCase, this runs before every test
	 * method.
	 */
	@Before
	@Override
	public void setUp() throws Exception {
		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
		m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
		ds = DatasetImpl.wrap(m_datasetGraph);
		return;
	}

	/**
	 * Closes in the reverse order of setUp, so the Dataset is released while its connection is
	 * still open.
	 */
	@After
	@Override
	public void tearDown() throws Exception {
		ds.close();
		m_conn.close();
		return;
	}

	/**
	 * Checks that the model factories see the loaded data: the default model and the models named
	 * by g1 and g2 report the same 28, 7 and 3 triples that the graph-level tests assert.
	 */
	@Test
	public void testCreateModels() throws FileNotFoundException {
		// Loads add to whatever is stored, so clearing first keeps the counts below independent of
		// data left by earlier tests or runs.
		m_datasetGraph.clearRepository();

		// The two names of the named graphs that the fixture files fill; later tests refer to them
		// as g1 and g2.
		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		// testRenameGraph3 loads only this file and finds the default graph empty, so this file
		// supplies the 7 triples of g1 and the 3 of g2.
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		// RDF/XML carries no graph names, so its triples land in the default graph; they are the
		// 28 asserted below.
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleModelNoSql m0 = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
		// Named models are selected by the string form of the node, the same form the
		// OracleUtilsNoSql helpers take.
		OracleModelNoSql m1 = OracleModelNoSql.createOracleModelNoSql(g1.toString(), m_conn);
		OracleModelNoSql m2 = OracleModelNoSql.createOracleModelNoSql(g2.toString(), m_conn);

		assertEquals(28, m0.size());
		assertEquals(7, m1.size());
		assertEquals(3, m2.size());
		return;
	}

	public void testNullConnection() {
		try {
			OracleModelNoSql.createOracleDefaultModelNoSql(null);
			// Reached only if no exception was thrown, so it fails the test; the catch branch is
			// the expected path.
			assertFalse(true);
		} catch (OracleNoSqlException e) {
			assertTrue(true);
		}
		return;
	}

	/**
	 * Checks that dropping the default graph empties it while leaving both named graphs intact.
	 */
	@Test
	public void testDropDefaultGraph() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		// Handles are taken before the drop and read again after it; the assertions expect size()
		// to reflect the store at call time, not a count fixed when the handle was made.
		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// dropDefaultGraph
		OracleUtilsNoSql.dropDefaultGraph(m_conn);

		// dropDefaultGraph takes the default from 28 to 0, while g1 and g2 keep 7 and 3.
		assertEquals(0, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		// The default graph is still reported as contained even when empty, unlike a dropped named
		// graph in testDropNamedGraph.
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		// Each handle taken in the test is closed here; the Dataset and connection are closed
		// later by tearDown.
		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks that dropInferredDefaultGraph removes only one rulebase id's inferred triples for the
	 * default graph, leaving the base triples and the other rulebase's inferred data.
	 */
	@Test
	public void testDropInferredDefaultGraph() {

		Node baseGraphNode = Quad.defaultGraphIRI;
		// Model over the default graph node; its graph is cast to OracleGraphNoSql so the test can
		// add triples to it and call flush.
		Model baseModel = OracleModelNoSql.createOracleModelNoSql(baseGraphNode, m_conn);
		OracleGraphNoSql baseGraph = (OracleGraphNoSql) baseModel.getGraph();
		// Empties the base graph so the counts start from exactly the three triples added next;
		// this test makes no clearRepository call.
		baseModel.removeAll();

		baseGraph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"),
				Node.createURI("u:Mary")));
		baseGraph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"),
				Node.createURI("u:Jack")));
		baseGraph.add(Triple.create(Node.createURI("u:Amy"), Node.createURI("u:parentOf"),
				Node.createURI("u:Jack")));
		// The queries below count these three triples, so the adds are flushed before any inferred
		// data is written or queried.
		baseGraph.flush();

		// inferred data for the base graph

		// rulebase id = 1
		final InferredGraphNoSql inf1 = new InferredNamedGraphNoSql(baseGraphNode, m_conn, 1);
		// Inferred triple stored under rulebase id 1 for the same base graph; it is not in the
		// base graph itself, so it shows up only in queries that ask for rulebase 1.
		inf1.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"),
				Node.createURI("u:Mary")));
		// inf1 is closed before any query runs against the base model.
		inf1.close();

		// rulebase id = 2
		final InferredGraphNoSql inf2 = new InferredNamedGraphNoSql(baseGraphNode, m_conn, 2);
		// The same triple under rulebase id 2, so after rulebase 1 is dropped this copy must still
		// appear in rulebase 2 queries.
		inf2.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"),
				Node.createURI("u:Mary")));
		inf2.close();

		// create query strings ..
		String inf1PrefixTxt = " PREFIX ORACLE_SEM_FS_NS: "
				+ "<http://oracle.com/semtech#include_rulebase_id=1>";
		// The prefix line selects which rulebase's inferred triples the query includes; the
		// all-variable pattern matches every triple, so the row count equals the triple count.
		String querytxt = " select ?x ?y ?z WHERE {?x ?y ?z} ";
		String q = inf1PrefixTxt + querytxt;

		// query including inferred data with rulebaseID = 1
		long c = 0;
		Query queryX1_1 = QueryFactory.create(q);
		QueryExecution qexec1 = QueryExecutionFactory.create(queryX1_1, baseModel);
		try {
			// verify all triples are there ..
			ResultSet results1 = qexec1.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// The 3 base triples plus the 1 inferred triple of rulebase 1 give 4 rows.
			assertEquals(4, c);
		} finally {
			// Closing in finally releases the execution even when the assertion fails.
			qexec1.close();
		}
		// drop rulebaseID 1 data:
		OracleUtilsNoSql.dropInferredDefaultGraph(m_conn, 1);
		// verify rulebaseID 1 is dropped
		c = 0;
		// The parsed query is reused unchanged; only the stored data differs from the first run.
		QueryExecution qexec2 = QueryExecutionFactory.create(queryX1_1, baseModel);
		try {
			// only the base triples remain ..
			ResultSet results1 = qexec2.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// With rulebase 1 dropped the count falls back to the 3 base triples, so the base
			// graph was not touched by the drop.
			assertEquals(3, c);
		} finally {
			qexec2.close();
		}

		// verify rulebaseID 2 is there ..
		String inf2PrefixTxt = " PREFIX ORACLE_SEM_FS_NS: "
				+ "<http://oracle.com/semtech#include_rulebase_id=2>";
		String querytxt2 = " select ?x ?y ?z WHERE {?x ?y ?z} ";
		String q2 = inf2PrefixTxt + querytxt2;
		c = 0;
		// Same pattern with the rulebase 2 prefix, run after the rulebase 1 drop.
		Query query2_1 = QueryFactory.create(q2);
		QueryExecution qexec3 = QueryExecutionFactory.create(query2_1, baseModel);
		try {
			// verify inferred triples for rulebaseID 2 are there ..
			ResultSet results1 = qexec3.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// Rulebase 2's inferred triple survived the drop: 3 base plus 1 inferred gives 4.
			assertEquals(4, c);
		} finally {
			qexec3.close();
		}

		// Closes the model over the base graph; the inferred graphs were already closed after
		// writing.
		baseModel.close();
		return;
	}

	/**
	 * Checks that dropNamedGraph removes one named graph entirely while the default graph and the
	 * other named graph keep their data.
	 */
	@Test
	public void testDropNamedGraph() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// dropNamedGraph(g1)
		OracleUtilsNoSql.dropNamedGraph(m_conn, g1.toString());

		// dropNamedGraph(g1) changes only g1, from 7 to 0; the default stays at 28 and g2 at 3.
		assertEquals(28, defaultGraph.size());
		assertEquals(0, graph1.size());
		assertEquals(3, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		// A dropped named graph is no longer reported by containsGraph, whereas the emptied
		// default graph in testDropDefaultGraph still is.
		assertFalse(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Same setup as testDropNamedGraph, but passes null as the graph name to show that null
	 * addresses the default graph.
	 */
	@Test
	public void testDropNamedGraph2() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		// A named-graph handle built with a null name reads the default graph, as the 28 below
		// shows; the cast picks the String constructor.
		OracleGraphNoSql defaultGraph = new OracleNamedGraphNoSql((String) null, m_conn);
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// dropNamedGraph(null)
		OracleUtilsNoSql.dropNamedGraph(m_conn, null);

		// dropNamedGraph with null acts like dropDefaultGraph: the default goes from 28 to 0, the
		// named graphs keep 7 and 3, and the default graph is still contained.
		assertEquals(0, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Same flow as testDropInferredDefaultGraph, but the base graph is the named graph urn:g1 and
	 * rulebase 1 data is dropped by that graph's name.
	 */
	@Test
	public void testDropInferredNamedGraph() {

		Node baseGraphNode = NodeCreateUtils.create("urn:g1");
		Model baseModel = OracleModelNoSql.createOracleModelNoSql(baseGraphNode, m_conn);
		OracleGraphNoSql baseGraph = (OracleGraphNoSql) baseModel.getGraph();
		// Only this base graph is emptied, not the repository, so other graphs in the store are
		// left as they are.
		baseModel.removeAll();

		baseGraph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"),
				Node.createURI("u:Mary")));
		baseGraph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"),
				Node.createURI("u:Jack")));
		baseGraph.add(Triple.create(Node.createURI("u:Amy"), Node.createURI("u:parentOf"),
				Node.createURI("u:Jack")));
		baseGraph.flush();

		// inferred data for the base graph

		// rulebase id = 1
		final InferredGraphNoSql inf1 = new InferredNamedGraphNoSql(baseGraphNode, m_conn, 1);
		inf1.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"),
				Node.createURI("u:Mary")));
		inf1.close();

		// rulebase id = 2
		final InferredGraphNoSql inf2 = new InferredNamedGraphNoSql(baseGraphNode, m_conn, 2);
		inf2.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"),
				Node.createURI("u:Mary")));
		inf2.close();

		// create query strings ..
		String inf1PrefixTxt = " PREFIX ORACLE_SEM_FS_NS: "
				+ "<http://oracle.com/semtech#include_rulebase_id=1>";
		String querytxt = " select ?x ?y ?z WHERE {?x ?y ?z} ";
		String q = inf1PrefixTxt + querytxt;

		// query including inferred data with rulebaseID = 1
		long c = 0;
		Query queryX1_1 = QueryFactory.create(q);
		QueryExecution qexec1 = QueryExecutionFactory.create(queryX1_1, baseModel);
		try {
			// verify all triples are there ..
			ResultSet results1 = qexec1.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// 3 base triples plus the 1 inferred triple of rulebase 1 give 4 rows.
			assertEquals(4, c);
		} finally {
			qexec1.close();
		}
		// drop rulebaseID 1 data:
		OracleUtilsNoSql.dropInferredNamedGraph(m_conn, baseGraphNode.toString(), 1);
		// verify rulebaseID 1 is dropped
		c = 0;
		// dropInferredNamedGraph was given the node's string form and rulebase 1, so the same
		// query must now see only the three base triples.
		QueryExecution qexec2 = QueryExecutionFactory.create(queryX1_1, baseModel);
		try {
			// only the base triples remain ..
			ResultSet results1 = qexec2.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// 3 rows shows the base triples of urn:g1 were kept and only the rulebase 1 triple was
			// removed.
			assertEquals(3, c);
		} finally {
			qexec2.close();
		}

		// verify rulebaseID 2 is there ..
		String inf2PrefixTxt = " PREFIX ORACLE_SEM_FS_NS: "
				+ "<http://oracle.com/semtech#include_rulebase_id=2>";
		String querytxt2 = " select ?x ?y ?z WHERE {?x ?y ?z} ";
		String q2 = inf2PrefixTxt + querytxt2;
		c = 0;
		Query query2_1 = QueryFactory.create(q2);
		QueryExecution qexec3 = QueryExecutionFactory.create(query2_1, baseModel);
		try {
			// verify inferred triples for rulebaseID 2 are there ..
			ResultSet results1 = qexec3.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// Rulebase 2 data for urn:g1 is kept: still 3 plus 1 gives 4 rows.
			assertEquals(4, c);
		} finally {
			qexec3.close();
		}

		baseModel.close();
		return;
	}

	/**
	 * Mixes the two ways of naming the default graph: the base model uses Quad.defaultGraphIRI,
	 * while the rulebase 1 inferred graph and the drop use a null name.
	 */
	@Test
	public void testDropInferredNamedGraph2() {

		Node baseGraphNode = Quad.defaultGraphIRI;
		Model baseModel = OracleModelNoSql.createOracleModelNoSql(baseGraphNode, m_conn);
		OracleGraphNoSql baseGraph = (OracleGraphNoSql) baseModel.getGraph();
		baseModel.removeAll();

		baseGraph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"),
				Node.createURI("u:Mary")));
		baseGraph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"),
				Node.createURI("u:Jack")));
		baseGraph.add(Triple.create(Node.createURI("u:Amy"), Node.createURI("u:parentOf"),
				Node.createURI("u:Jack")));
		baseGraph.flush();

		// inferred data for the base graph

		// rulebase id = 1
		final InferredGraphNoSql inf1 = new InferredNamedGraphNoSql((String) null, m_conn, 1);
		// The inferred graph was built with a null name. The 4-row count below shows its triple
		// joins the rulebase 1 results of the default-graph base model, so null and
		// Quad.defaultGraphIRI reach the same graph here.
		inf1.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"),
				Node.createURI("u:Mary")));
		inf1.close();

		// rulebase id = 2
		final InferredGraphNoSql inf2 = new InferredNamedGraphNoSql(baseGraphNode, m_conn, 2);
		// Rulebase 2 uses the node form, so both rulebase ids hold the same triple for the default
		// graph.
		inf2.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"),
				Node.createURI("u:Mary")));
		inf2.close();

		// create query strings ..
		String inf1PrefixTxt = " PREFIX ORACLE_SEM_FS_NS: "
				+ "<http://oracle.com/semtech#include_rulebase_id=1>";
		String querytxt = " select ?x ?y ?z WHERE {?x ?y ?z} ";
		String q = inf1PrefixTxt + querytxt;

		// query including inferred data with rulebaseID = 1
		long c = 0;
		Query queryX1_1 = QueryFactory.create(q);
		QueryExecution qexec1 = QueryExecutionFactory.create(queryX1_1, baseModel);
		try {
			// verify all triples are there ..
			ResultSet results1 = qexec1.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// 3 base triples plus the rulebase 1 triple written through the null-named graph give
			// 4 rows.
			assertEquals(4, c);
		} finally {
			qexec1.close();
		}
		// drop rulebaseID 1 data:
		OracleUtilsNoSql.dropInferredNamedGraph(m_conn, null, 1);
		// verify rulebaseID 1 is dropped
		c = 0;
		QueryExecution qexec2 = QueryExecutionFactory.create(queryX1_1, baseModel);
		try {
			// only the base triples remain ..
			ResultSet results1 = qexec2.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// Dropping rulebase 1 by null name removes the triple written through the null-named
			// graph, leaving 3 rows.
			assertEquals(3, c);
		} finally {
			qexec2.close();
		}

		// verify rulebaseID 2 is there ..
		String inf2PrefixTxt = " PREFIX ORACLE_SEM_FS_NS: "
				+ "<http://oracle.com/semtech#include_rulebase_id=2>";
		String querytxt2 = " select ?x ?y ?z WHERE {?x ?y ?z} ";
		String q2 = inf2PrefixTxt + querytxt2;
		c = 0;
		Query query2_1 = QueryFactory.create(q2);
		QueryExecution qexec3 = QueryExecutionFactory.create(query2_1, baseModel);
		try {
			// verify inferred triples for rulebaseID 2 are there ..
			ResultSet results1 = qexec3.execSelect();
			while (results1.hasNext()) {
				results1.next();
				c++;
			}
			// Rulebase 2's triple, written through the node form, is not affected by the
			// null-named drop.
			assertEquals(4, c);
		} finally {
			qexec3.close();
		}

		baseModel.close();
		return;
	}

	/**
	 * Checks that dropDataset removes the triples of every graph at once.
	 */
	@Test
	public void testDropDataset() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// dropDataset()
		OracleUtilsNoSql.dropDataset(m_conn);

		// After dropDataset all three counts are 0. g1 and g2 are no longer contained, while the
		// default graph still is.
		assertEquals(0, defaultGraph.size());
		assertEquals(0, graph1.size());
		assertEquals(0, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertFalse(m_datasetGraph.containsGraph(g1));
		assertFalse(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks copyGraph into a target graph that does not exist before the call.
	 */
	@Test
	public void testCopyGraph() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		// urn:family is not in either fixture, so it serves as a graph that is absent until a
		// helper creates it.
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		// Getting a handle for a missing graph does not create it: its size is 0 and containsGraph
		// stays false until the copy.
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// copyGraph
		OracleUtilsNoSql.copyGraph(m_conn, g1.toString(), g3.toString());

		// copyGraph(g1, g3) leaves the source at 7 and gives g3 the same 7, which also makes g3
		// appear in containsGraph.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(7, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertTrue(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks copyGraph with a null source, which reads from the default graph.
	 */
	@Test
	public void testCopyGraph2() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// copyGraph
		OracleUtilsNoSql.copyGraph(m_conn, null, g1.toString());

		assertEquals(28, defaultGraph.size());
		// Copying the default into g1 adds to g1's existing contents rather than overwriting them:
		// 7 + 28 = 35.
		assertEquals(28 + 7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertFalse(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks copyGraph with a null target, which writes into the default graph.
	 */
	@Test
	public void testCopyGraph3() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// copyGraph
		OracleUtilsNoSql.copyGraph(m_conn, g1.toString(), null);

		// Copying g1 into the default adds g1's 7 to its 28 for 35, and g1 keeps its 7.
		assertEquals(28 + 7, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertFalse(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks copyGraph with null for both source and target, so the default graph is copied onto
	 * itself.
	 */
	@Test
	public void testCopyGraph4() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// copyGraph
		OracleUtilsNoSql.copyGraph(m_conn, null, null);

		// Copying the default graph onto itself changes nothing: every count and containsGraph
		// result matches the state before the call.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertFalse(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks renameGraph moving a named graph's contents to a name not yet in use.
	 */
	@Test
	public void testRenameGraph() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// renameGraph
		OracleUtilsNoSql.renameGraph(m_conn, g1.toString(), g3.toString());

		// renameGraph(g1, g3) gives g3 g1's 7 triples and leaves g1 empty and no longer contained;
		// unlike copyGraph, the source is emptied.
		assertEquals(28, defaultGraph.size());
		assertEquals(0, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(7, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertFalse(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertTrue(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks renameGraph with a null source, which moves the default graph's contents.
	 */
	@Test
	public void testRenameGraph2() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// renameGraph
		OracleUtilsNoSql.renameGraph(m_conn, null, g3.toString());

		// Renaming the default graph moves its 28 triples to g3; the default is left empty but is
		// still reported as contained.
		assertEquals(0, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(28, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertTrue(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Loads only example.nt so the default graph starts empty; testRenameGraph5 shows the same
	 * rename fails when the default holds data.
	 */
	@Test
	public void testRenameGraph3() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");

		// Without family.rdf the default graph holds 0 triples, while g1 and g2 still hold 7 and 3
		// from example.nt.
		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(0, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// renameGraph
		OracleUtilsNoSql.renameGraph(m_conn, g1.toString(), null);

		// Renaming g1 into the empty default graph moves its 7 triples there and removes g1 from
		// containsGraph.
		assertEquals(7, defaultGraph.size());
		assertEquals(0, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertFalse(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertFalse(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks renameGraph with null for both names, so the default graph is renamed to itself.
	 */
	@Test
	public void testRenameGraph4() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// renameGraph
		OracleUtilsNoSql.renameGraph(m_conn, null, null);

		// Renaming the default graph to itself leaves every count and containsGraph result as it
		// was.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertFalse(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks that renaming a named graph into a default graph that already holds data is refused.
	 */
	@Test
	public void testRenameGraph5() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");
		Node g3 = NodeCreateUtils.create("urn:family");

		DatasetGraphNoSql.load(
				TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt", Lang.NQUADS,
				m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);
		OracleGraphNoSql graph3 = m_datasetGraph.getGraph(g3);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertFalse(m_datasetGraph.containsGraph(g3));

		// renameGraph
		try {
			// This is the call that succeeds in testRenameGraph3, but here the default already
			// holds 28 triples, so OracleNoSqlException is expected.
			OracleUtilsNoSql.renameGraph(m_conn, g1.toString(), null);
			// Reached only if no exception was thrown, so it fails the test.
			assertFalse(true);
		} catch (OracleNoSqlException e) {
			assertTrue(true);
		}
		// The refused rename must leave every graph as it was, with no partial move of g1's
		// triples.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertEquals(0, graph3.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));
		assertFalse(m_datasetGraph.containsGraph(g3));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		graph3.close();
		return;
	}

	/**
	 * Checks replaceGraph overwriting one named graph with another's contents.
	 */
	@Test
	public void testReplaceGraph() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// replaceGraph
		OracleUtilsNoSql.replaceGraph(m_conn, g1.toString(), g2.toString());

		// replaceGraph(g1, g2) leaves g2 with 7 rather than 3 + 7 = 10, so g2's old contents are
		// discarded; g1 keeps its 7, unlike after renameGraph.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(7, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks replaceGraph with a null source, which takes the default graph's contents.
	 */
	@Test
	public void testReplaceGraph2() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// replaceGraph
		OracleUtilsNoSql.replaceGraph(m_conn, null, g2.toString());

		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		// The default graph's 28 triples replace g2's 3, and the default itself still holds 28.
		assertEquals(28, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks replaceGraph with a null target, which overwrites the default graph.
	 */
	@Test
	public void testReplaceGraph3() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// replaceGraph
		OracleUtilsNoSql.replaceGraph(m_conn, g1.toString(), null);

		// Replacing the default with g1 leaves it with 7 triples instead of 28, while g1 stays at
		// 7.
		assertEquals(7, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks replaceGraph with null for both names, so the default graph replaces itself.
	 */
	@Test
	public void testReplaceGraph4() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// replaceGraph
		OracleUtilsNoSql.replaceGraph(m_conn, null, null);

		// Replacing the default graph with itself changes no count and no containsGraph result.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks swapGraphs exchanging the contents of two named graphs.
	 */
	@Test
	public void testSwapGraphs() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// swapGraphs
		OracleUtilsNoSql.swapGraphs(m_conn, g1.toString(), g2.toString());

		// swapGraphs(g1, g2) makes the counts trade places, g1 3 and g2 7; both stay contained and
		// the default is untouched.
		assertEquals(28, defaultGraph.size());
		assertEquals(3, graph1.size());
		assertEquals(7, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks swapGraphs with a null first name, which swaps the default graph with g2.
	 */
	@Test
	public void testSwapGraphs2() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// swapGraphs
		OracleUtilsNoSql.swapGraphs(m_conn, null, g2.toString());

		// The default graph and g2 trade contents: the default goes to 3 and g2 to 28, while g1 is
		// untouched.
		assertEquals(3, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(28, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks swapGraphs with a null second name, which swaps g1 with the default graph.
	 */
	@Test
	public void testSwapGraphs3() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, "");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// swapGraphs
		OracleUtilsNoSql.swapGraphs(m_conn, g1.toString(), null);

		// The default graph takes g1's 7 triples and g1 takes the default's 28, while g2 stays at
		// 3.
		assertEquals(7, defaultGraph.size());
		assertEquals(28, graph1.size());
		assertEquals(3, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}

	/**
	 * Checks swapGraphs with null for both names, so the default graph is swapped with itself.
	 */
	@Test
	public void testSwapGraphs4() throws FileNotFoundException {
		m_datasetGraph.clearRepository();

		Node g1 = NodeCreateUtils.create("http://example.org/alice/foaf.rdf");
		Node g2 = NodeCreateUtils.create("http://example.org/bob/foaf.rdf");

		// Here the base argument is a single space instead of an empty string; the counts asserted
		// after loading are still 28, 7 and 3.
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/example.nt",
				Lang.NQUADS, m_conn, " ");
		DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf",
				Lang.RDFXML, m_conn, "");

		OracleGraphNoSql defaultGraph = m_datasetGraph.getDefaultGraph();
		OracleGraphNoSql graph1 = m_datasetGraph.getGraph(g1);
		OracleGraphNoSql graph2 = m_datasetGraph.getGraph(g2);

		// assertion
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());

		// swapGraphs
		OracleUtilsNoSql.swapGraphs(m_conn, null, null);

		// Swapping the default graph with itself leaves all counts and containsGraph results
		// unchanged.
		assertEquals(28, defaultGraph.size());
		assertEquals(7, graph1.size());
		assertEquals(3, graph2.size());
		assertTrue(m_datasetGraph.containsGraph(Quad.defaultGraphIRI));
		assertTrue(m_datasetGraph.containsGraph(g1));
		assertTrue(m_datasetGraph.containsGraph(g2));

		defaultGraph.close();
		graph1.close();
		graph2.close();
		return;
	}
}
