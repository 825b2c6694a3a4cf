/*
 * Exercises the adapter end to end with JUnit, through one shared Oracle connection that is opened
 * before all tests and disposed after them. Tests that store data use their own model name, so
 * their triples don't meet. The helpers uri and triple build nodes under EX, and count walks an
 * iterator to its end. Other sessions, the pool and the ontology factory get their own connections
 * beside the shared one.
 */
package oracle.spatial.rdf.client.jena;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleConnection;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.query.ARQ;
import org.apache.jena.query.QueryCancelledException;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.ResultSetFormatter;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.engine.main.StageBuilder;
import org.apache.jena.update.UpdateAction;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The adapter's jobs on the database stand-in (stubs), one fresh database per run.
 */
public class AdapterTest {
	static final String URL = "jdbc:oracle:thin:@localhost:1521:orcl";
	static final String EX = "http://example.org/";
	static Oracle oracle;

	@BeforeClass
	public static void open() throws Exception {
		// Set before the first connection opens, so each run gets a new empty temporary directory
		// and no data left from an earlier run.
		System.setProperty("oracle.stub.dir", Files.createTempDirectory("adapter").toString());
		oracle = new Oracle(URL, "scott", "tiger");
	}

	@AfterClass
	public static void close() throws SQLException {
		oracle.dispose();
	}

	static Node uri(String s) {
		return NodeFactory.createURI(EX + s);
	}

	static Triple triple(String s, String p, Node o) {
		return Triple.create(uri(s), uri(p), o);
	}

	@Test
	public void connectsFromUrlAndFromConnection() throws Exception {
		ResultSet rs = oracle.executeQuery("SELECT USER FROM dual");
		assertTrue(rs.next());
		// The user name is upper-cased before comparing, so either case passes.
		assertEquals("SCOTT", rs.getString(1).toUpperCase());
		rs.getStatement().close();

		// A DriverManager connection and a clone of the shared one must both work; auto-commit is
		// off, so changes in these tests need an explicit commit.
		Oracle other = new Oracle((OracleConnection) DriverManager.getConnection(URL, "scott", "tiger"));
		Oracle clone = new Oracle(oracle.cloneConnection());
		assertFalse(other.getConnection().getAutoCommit());
		assertEquals("SCOTT", clone.getConnection().getUserName().toUpperCase());
		other.dispose();
		clone.dispose();
	}

	@Test
	public void addsFindsDeletesWithCommitAndRollback() throws Exception {
		ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, "m_crud");
		GraphOracleSem g = model.getGraph();
		Triple t1 = triple("a", "p", NodeFactory.createLiteral("it's", "en"));
		Triple t2 = triple("a", "q", NodeFactory.createBlankNode());
		g.add(t1);
		g.add(t2);
		model.commit();
		g.add(triple("b", "p", uri("c")));
		// Only the third triple is uncommitted, so the rollback drops just that one and another
		// session counts 2.
		g.rollbackTransaction();

		// another session sees what was committed, and nothing else
		Oracle other = new Oracle(oracle.cloneConnection());
		// The model was created as "m_crud"; opening it as "M_CRUD" still finds its two triples,
		// so model names match in either case.
		GraphOracleSem g2 = new GraphOracleSem(other, "M_CRUD");
		assertEquals(2, g2.size());
		assertTrue(g2.contains(t1));
		assertTrue(g2.contains(t2));
		assertEquals(1, g2.find(Node.ANY, uri("q"), Node.ANY).toList().size());
		// After the single match, a second next() must throw JenaException instead of returning
		// null.
		java.util.Iterator<Triple> it = g2.find(Node.ANY, uri("q"), Node.ANY);
		it.next();
		try {
			it.next();
			fail("expected no element");
		} catch (JenaException e) {
			// expected
		}

		// The other session stops seeing t2 only after the commit, leaving 1 triple.
		g.delete(t2);
		model.commit();
		assertFalse(g2.contains(t2));
		assertEquals(1, g2.size());
		other.dispose();
	}

	@Test
	public void sparqlSelectAndUpdate() throws Exception {
		ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, "m_sparql");
		UpdateAction.parseExecute("PREFIX ex: <" + EX + "> INSERT DATA { ex:a ex:knows ex:b . ex:b ex:knows ex:c . "
				+ "ex:c ex:name \"C\" }", model);
		model.commit();
		// Only the path a knows b, b knows c, c name "C" fits, so there is exactly one row: x = a,
		// n = "C".
		String q = "PREFIX ex: <" + EX + "> SELECT ?x ?n WHERE { ?x ex:knows ?y . ?y ex:knows ?z . ?z ex:name ?n }";
		try (QueryExecution qe = QueryExecutionFactory.create(q, model)) {
			List<org.apache.jena.query.QuerySolution> rows = ResultSetFormatter.toList(qe.execSelect());
			assertEquals(1, rows.size());
			assertEquals(EX + "a", rows.get(0).getResource("x").getURI());
			assertEquals("C", rows.get(0).getLiteral("n").getString());
		}
		// Removes only "b knows c"; "a knows b" and "c name C" remain, hence size 2.
		UpdateAction.parseExecute("PREFIX ex: <" + EX + "> DELETE WHERE { ?s ex:knows ex:c }", model);
		model.commit();
		assertEquals(2, model.size());
		assertFalse(model.getGraph().contains(uri("b"), uri("knows"), uri("c")));
	}

	@Test
	public void stageGeneratorEvaluatesPatternsInTheDatabase() throws Exception {
		ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, "m_stage");
		model.getGraph().add(triple("a", "p", uri("b")));
		// By this point OracleStageGenerator is installed as ARQ's global stage generator.
		assertTrue(StageBuilder.getGenerator(ARQ.getContext()) instanceof OracleStageGenerator);
		// Only OracleQueryIterBlockTriplesQH reads the query's timeout option: a start time long
		// past cancels the query there.
		String q = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=1,qid=7> SELECT * { ?s ?p ?o }";
		try (QueryExecution qe = QueryExecutionFactory.create(q, model)) {
			// A start time of 1 makes the elapsed time far larger than the timeout of 1.
			qe.getContext().set(OracleQueryContextParameters.QUERY_START_TIME, 1L);
			ResultSetFormatter.consume(qe.execSelect());
			fail("expected a cancelled query");
		} catch (QueryCancelledException e) {
			// expected
		}
		// other graphs go to the wrapped generator
		Model mem = ModelFactory.createDefaultModel().add(model);
		try (QueryExecution qe = QueryExecutionFactory.create(q, mem)) {
			assertEquals(1, ResultSetFormatter.consume(qe.execSelect()));
		}
	}

	@Test
	public void listsRenamesSwapsAndDropsModels() throws Exception {
		// Closed right away; the model must still be listed afterwards.
		ModelOracleSem.createOracleSemModel(oracle, "m_one").close();
		ModelOracleSem two = ModelOracleSem.createOracleSemModel(oracle, "m_two");
		two.getGraph().add(triple("x", "p", uri("y")));
		two.close();
		// Listed model names come back in upper case.
		assertTrue(OracleUtils.getAllReadableModels(oracle).containsAll(List.of("M_ONE", "M_TWO")));

		OracleUtils.renameModel(oracle, "m_two", "m_three");
		// After the rename m_three holds the triple and m_one is empty; the swap exchanges their
		// contents.
		OracleUtils.swapNames(oracle, "m_one", "m_three");
		List<String> names = OracleUtils.getAllReadableModels(oracle);
		assertTrue(names.contains("M_ONE") && names.contains("M_THREE") && !names.contains("M_TWO"));
		// the triple of m_two now belongs to m_one
		assertEquals(1, new GraphOracleSem(oracle, "m_one").size());

		OracleUtils.dropSemanticModel(oracle, "m_three");
		assertFalse(OracleUtils.getAllReadableModels(oracle).contains("M_THREE"));
	}

	@Test
	public void readOnlyGraphOverMissingModelFails() {
		try {
			// The last argument true asks for a read-only graph; the missing model fails with an
			// SQLException naming it in upper case.
			new GraphOracleSem(oracle, "no_such_model", null, true);
			fail("expected an error");
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("NO_SUCH_MODEL"));
		}
	}

	@Test
	public void bulkLoadsTriplesAndQuads() throws Exception {
		GraphOracleSem g = new GraphOracleSem(oracle, "m_bulk");
		// A typed literal and a blank-node subject; both load, so the size is 2.
		String nt = "<" + EX + "s> <" + EX + "p> \"1\"^^<http://www.w3.org/2001/XMLSchema#integer> .\n"
				+ "_:b <" + EX + "p> <" + EX + "o> .\n";
		g.getBulkUpdateHandler().prepareBulk(new ByteArrayInputStream(nt.getBytes(StandardCharsets.UTF_8)),
				"http://base/", "N-TRIPLE", null, null, null, null);
		g.getBulkUpdateHandler().completeBulk(null, null, true);
		assertEquals(2, g.size());

		// The quads go to named graphs g1 and g2, so g keeps its 2 triples.
		DatasetGraphOracleSem ds = DatasetGraphOracleSem.createFrom(g);
		String nq = "<" + EX + "s> <" + EX + "p> <" + EX + "o> <" + EX + "g1> .\n"
				+ "<" + EX + "s> <" + EX + "p> <" + EX + "o2> <" + EX + "g2> .\n";
		ds.prepareBulk(new ByteArrayInputStream(nq.getBytes(StandardCharsets.UTF_8)), "", "N-QUADS", null, null,
				null, "P4_0_BLH", false);
		// completeBulk takes the same label that prepareBulk was given.
		ds.completeBulk(null, "P4_0_BLH", true);
		assertEquals(1, count(ds.find(uri("g1"), Node.ANY, Node.ANY, Node.ANY)));
		// Any graph with subject s matches both quads, one in g1 and one in g2.
		assertEquals(2, count(ds.findNG(Node.ANY, uri("s"), Node.ANY, Node.ANY)));
		assertEquals(2, g.size());
		ds.close();
	}

	static int count(java.util.Iterator<?> it) {
		int n = 0;
		// Each pass calls next(), so hasNext moves on and the loop ends.
		for (; it.hasNext(); it.next())
			n++;
		return n;
	}

	@Test
	public void poolHandsOutWorkingConnections() throws Exception {
		OraclePool pool = new OraclePool(URL, "scott", "tiger");
		Oracle o1 = pool.getOracle();
		Oracle o2 = pool.getOracle();
		// Each getOracle call hands out its own connection.
		assertNotSame(o1.getConnection(), o2.getConnection());
		// A pooled connection must see the procedure this query looks up in user_procedures.
		ResultSet rs = o2.executeQuery("SELECT COUNT(*) FROM user_procedures WHERE object_name = 'ORACLE_ORARDF_VID2NAME_TYPE'");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		rs.getStatement().close();
		o1.dispose();
		o2.dispose();
		pool.close();
	}

	@Test
	public void prefixesLastInTheirTable() throws Exception {
		ModelOracleSem model = ModelOracleSem.createOracleSemModel(oracle, "m_prefix");
		model.setNsPrefix("ex", EX);
		model.setNsPrefix("gone", "http://gone/");
		model.removeNsPrefix("gone");
		try {
			// A prefix starting with a digit is rejected and never stored.
			model.setNsPrefix("1bad", "http://bad/");
			fail("expected an illegal prefix");
		} catch (org.apache.jena.shared.PrefixMapping.IllegalPrefixException e) {
			// expected
		}
		model.close();
		// Reopening reads the prefixes back from the database: "ex" survives, while the removed
		// and the rejected ones don't.
		ModelOracleSem again = ModelOracleSem.createOracleSemModel(oracle, "m_prefix");
		assertEquals(EX, again.getNsPrefixURI("ex"));
		assertNull(again.getNsPrefixURI("gone"));
		assertNull(again.getNsPrefixURI("1bad"));
	}

	@Test
	public void ontModelOverStoredModel() throws Exception {
		// The factory is given the base name "ONT"; the triples it writes are read back below from
		// model ONT1.
		OracleOntModelFactory f = new OracleOntModelFactory(oracle, "ONT", false);
		OntModel om = f.createOntologyModel();
		om.createClass(EX + "Dog").addSuperClass(om.createClass(EX + "Animal"));
		// The commit writes Dog subClassOf Animal, so a separate graph on ONT1 finds it.
		om.commit();
		GraphOracleSem stored = new GraphOracleSem(oracle, "ONT1");
		assertTrue(stored.contains(uri("Dog"), org.apache.jena.vocabulary.RDFS.subClassOf.asNode(), uri("Animal")));
		try {
			// A rule-inference spec is refused with a JenaException.
			f.createOntologyModel(OntModelSpec.OWL_MEM_RULE_INF);
			fail("only plain in-memory specs");
		} catch (JenaException e) {
			// expected
		}
	}
}
