/*
 * Integration tests for the NoSQL-backed Jena dataset graph, run against a live store reached
 * through TestUtilsNoSql. Before each test, setUp opens a fresh connection and dataset graph and
 * wraps the graph in a Jena Dataset; tearDown closes the wrapper and then the connection. Most
 * tests begin with clearRepository, write quads through add, delete, load or graph views, and
 * check the outcome with TestUtilsNoSql assertions or counts from iterators. The nested runnables
 * each open a separate connection, which lets one test drive concurrent writers against the same
 * store.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.graph.GraphFactory;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import oracle.kv.Consistency;
import oracle.kv.Durability;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of JenaKV kvstore implementation
 */
public class OracleTestDatasetGraphNoSql extends TestCase {

    /**
     * Connection opened fresh in setUp and closed last in tearDown; graph views built in the tests
     * share it.
     */
    OracleNoSqlConnection   m_conn;
    /**
     * Dataset graph under test, built on m_conn, so it must not outlive that connection.
     */
    DatasetGraphNoSql        m_datasetGraph;
    /**
     * Jena Dataset view wrapping m_datasetGraph; it is used only so tearDown can close the graph
     * through it.
     */
    Dataset                  ds;

    /**
     * Because the class extends TestCase, the JUnit 3 runner also calls setUp before every test
     * method, so each test gets its own connection and dataset graph.
     */
    @Before
    public void setUp() throws Exception {
        // The connection must exist before the dataset graph, because getDatasetGraph takes it as
        // an argument.
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
        // Wrapping lets tearDown close the dataset graph through the standard Dataset API.
        ds = DatasetImpl.wrap(m_datasetGraph);
    }

    @After
    public void tearDown() throws Exception {
        // The dataset wrapper is closed before the connection it depends on.
        ds.close();
        m_conn.close();
    }

    @Test
    public void testConsistency( ) {
        // ABSOLUTE is one of the store's Consistency constants; the test expects the getter to
        // return it unchanged.
        m_datasetGraph.setConsistency(Consistency.ABSOLUTE);
        assertEquals(m_datasetGraph.getConsistency(), Consistency.ABSOLUTE);
        // Resets consistency to null afterwards; the test expects the setter to accept null.
        m_datasetGraph.setConsistency(null);
    }

    @Test
    public void testAddQuad() {
        m_datasetGraph.clearRepository();
        // Batch size 2 with parallelism 2 makes later writes cross batch boundaries, so pending
        // batches must be settled before the contains checks.
        m_datasetGraph.setBatchSize(2);
        m_datasetGraph.setDOP(2);
        // The test expects a null quad to be ignored, since any exception here would fail it.
        m_datasetGraph.add((Quad) null);
        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));

        // The same quad is added twice, and the later contains check still passes, so a duplicate
        // add must not raise an error.
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));

        // Intermix adds and deletes so we can sanity-check batching is settling out ok
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b 'testing'@en"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:b urn:b _:d"));

        // This delete must find the earlier _:a/_:c quad, so the assertions depend on the same
        // blank-node labels mapping to the same nodes across quad() calls.
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c")); // Right across the batch boundary
        // Deletes a quad that was never added; the test expects this to be a silent no-op.
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 _:d urn:b _:c"));

        TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g1 urn:a urn:b urn:c");
        // Expected absent because the delete comes after the add, even though the two may fall in
        // different batches.
        TestUtilsNoSql.assertNotContains(m_datasetGraph, "urn:g2 _:a urn:b _:c");
        TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g2 _:b urn:b _:d");
        TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g3 urn:a urn:b 'testing'@en");

        m_datasetGraph.setBatchSize(1);   // Cleanup batchsize
        m_datasetGraph.setDOP(1);
    }

    @Test
    public void testAddQuad_2() {
        m_datasetGraph.clearRepository();
        // Batch size 2 with the default parallelism exercises batching without parallel writers.
        m_datasetGraph.setBatchSize(2);
        m_datasetGraph.add((Quad) null);
        m_datasetGraph.add(Quad.defaultGraphIRI,
                NodeCreateUtils.create("urn:a"),
                NodeCreateUtils.create("urn:b"),
                NodeCreateUtils.create("urn:c"));

        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));

        // Intermix adds and deletes so we can sanity-check batching is settling out ok
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
        // Second add of a quad already written above, checking that duplicates do not break
        // batching.
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b 'testing'@en"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:b urn:b _:d"));

        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g1 urn:a urn:b urn:c");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g2 _:a urn:b _:c");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g2 _:b urn:b _:d");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g3 urn:a urn:b 'testing'@en");

        m_datasetGraph.setBatchSize(1);   // Cleanup batchsize
    }

    @Test
    public void testAddDatasetGraph() {
        m_datasetGraph.clearRepository();
        // An in-memory Jena dataset serves as the source, so its final state (after its own
        // delete) is what gets copied.
        DatasetGraph g = DatasetFactory.createMem().asDatasetGraph();

        g.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        g.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));
        g.add(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
        g.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b 'testing'@en"));
        g.add(TestUtilsNoSql.quad("urn:g2 _:b urn:b _:d"));
        // The delete runs on the in-memory source, so the _:a quad must be missing from the store
        // after the bulk add.
        g.delete(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));

        // The test expects a null DatasetGraph to be ignored rather than to throw.
        m_datasetGraph.add((DatasetGraph) null);
        // Copies every quad in g, default and named graphs alike, into the store.
        m_datasetGraph.add(g);

        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g1 urn:a urn:b urn:c");
        TestUtilsNoSql.assertNotContains(m_datasetGraph,"urn:g2 _:a urn:b _:c");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g2 _:b urn:b _:d");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g3 urn:a urn:b 'testing'@en");
    }

    @Test
    public void testAddQuadBnodes() {
        m_datasetGraph.clearRepository();
        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));

        // Deliberately test bnode share various scenarios
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:c urn:b _:d"));
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g2 _:a urn:b _:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b 'testing'@en")); // Not bnodes

        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g1 urn:a urn:b urn:c");
        TestUtilsNoSql.assertNotContains(m_datasetGraph,"urn:g2 _:a urn:b _:c");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g3 urn:a urn:b 'testing'@en");
    }

    @Test
    public void testAddGraph() {
        m_datasetGraph.clearRepository();

        // Graph view built only from the connection; the size check below shows it reads the same
        // graph that addGraph(g) writes to.
        OracleGraphNoSql owndg = new OracleGraphNoSql(m_conn);
        owndg.add(TestUtilsNoSql.triple("urn:john urn:fatherOf urn:jamie"));

        Graph g = GraphFactory.createDefaultGraph();
        // Three triples separated by semicolons, parsed by graphAdd into the in-memory graph.
        TestUtilsNoSql.graphAdd(g, "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter");
        // addGraph with no name is expected to put the triples into the default graph.
        m_datasetGraph.addGraph(g);
        g.close();

        // Quads are written as text by prefixing each triple with the default graph IRI, so
        // assertContainsAll can parse them.
        final String bean1 = Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:mary; " +
                                   Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:alice; " +
                                   Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:peter";

        // 1 triple added through owndg plus 3 copied by addGraph gives 4.
        assertEquals(4, owndg.size());
        owndg.close();
        TestUtilsNoSql.assertContainsAll(m_datasetGraph,bean1);
        TestUtilsNoSql.assertContains(m_datasetGraph,Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:jamie");
    }

    @Test
    public void testAddGraph_2() {
        m_datasetGraph.clearRepository();

        final Node gn = NodeCreateUtils.create("urn:g4");
        // Named-graph view of urn:g4 on the same connection, so it should see what addGraph(gn, g)
        // writes.
        OracleGraphNoSql owndg = new OracleNamedGraphNoSql(gn, m_conn);
        owndg.add(TestUtilsNoSql.triple("urn:john urn:fatherOf urn:jamie"));

        Graph g = GraphFactory.createDefaultGraph();
        TestUtilsNoSql.graphAdd(g, "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter");
        m_datasetGraph.addGraph(gn, g);
        g.close();

        final String bean1 = "urn:g4 urn:john urn:fatherOf urn:mary; " +
                                   "urn:g4 urn:john urn:fatherOf urn:alice; " +
                                   "urn:g4 urn:john urn:fatherOf urn:peter";

        // 1 direct triple plus 3 copied into urn:g4 gives 4.
        assertEquals(4, owndg.size());
        owndg.close();
        TestUtilsNoSql.assertContainsAll(m_datasetGraph,bean1);
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g4 urn:john urn:fatherOf urn:jamie");
    }

    @Test
    public void testAnalyze() throws FileNotFoundException {
        m_datasetGraph.clearRepository();
        String rdffile = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf";
        // Bulk load of the RDF/XML test file through the static loader; the test then adds one
        // more default-graph quad through the instance.
        DatasetGraphNoSql.load(rdffile, Lang.RDFXML, m_conn,"", 10, 4);

        m_datasetGraph.add(Quad.defaultGraphIRI,
                NodeCreateUtils.create("urn:a"),
                NodeCreateUtils.create("urn:b"),
                NodeCreateUtils.create("urn:c"));

        m_datasetGraph.setBatchSize(4);
        // After the load plus one extra quad, with batch size 4, the test expects analyze to
        // return 3.
        assertEquals(m_datasetGraph.analyze(), 3);
    }

    @Test
    public void testAnalyzeEmpty() {
        m_datasetGraph.clearRepository();

        // On an empty repository analyze is expected to return 0.
        assertEquals(m_datasetGraph.analyze(), 0);
    }

    @Test
    public void testAnalyzeException() throws FileNotFoundException {
        try {
            m_datasetGraph.clearRepository();
            String rdffile = TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf";
            DatasetGraphNoSql.load(rdffile, Lang.RDFXML, m_conn,1);
            // The test expects the argument 1.3 to be rejected with OracleNoSqlException.
            m_datasetGraph.analyze(1.3);
            // Reached only if no exception was thrown, which forces the test to fail.
            assertFalse(true);
        } catch (OracleNoSqlException e) {
            // Catching the expected exception is what makes the test pass.
            assertTrue(true);
        }
    }

    @Test
    public void testLoadInputstreamException() {
        try {
            m_datasetGraph.clearRepository();
            InputStream in = null;
            // A null stream must make load throw OracleNoSqlException; any other exception type
            // escapes and fails the test.
            DatasetGraphNoSql.load(in , Lang.RDFXML, m_conn, 1);
            // Fails the test if load returned normally.
            assertFalse(true);
        } catch (OracleNoSqlException e) {
            assertTrue(true);
        }
    }

    @Test
    public void testAnalyze_2() {
        m_datasetGraph.clearRepository();

        FileInputStream fstream;
        try {
            fstream = new FileInputStream(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf");
            DataInputStream in = new DataInputStream(fstream);
            // Stream overload of load with a string argument; testAnalyze_3 repeats this with the
            // overload that takes an int.
            DatasetGraphNoSql.load(in, Lang.RDFXML, m_conn, "");
            // With these arguments, the test expects analyze to return 7 for this file.
            assertEquals(m_datasetGraph.analyze(0.007, 10, 4), 7);
        } catch (FileNotFoundException e) {
            // A missing test file turns into a failure carrying the file error message.
            fail(e.getMessage());
        }

    }

    @Test
    public void testAnalyze_3() {
        m_datasetGraph.clearRepository();

        FileInputStream fstream;
        try {
            fstream = new FileInputStream(TestUtilsNoSql.getDirectoryBase() + "testing/dataset/family.rdf");
            DataInputStream in = new DataInputStream(fstream);
            // Same file and analyze call as testAnalyze_2, through the other stream overload, and
            // the expected result is the same 7.
            DatasetGraphNoSql.load(in, Lang.RDFXML, m_conn, 1);
            assertEquals(m_datasetGraph.analyze(0.007, 10, 4), 7);
        } catch (FileNotFoundException e) {
            fail(e.getMessage());
        }

    }

    @Test
    public void testConnection() {
        // The dataset graph is expected to hand back the very connection it was built with.
        assertEquals(m_conn, m_datasetGraph.getOracleNoSqlConnection());
    }


    @Test
    public void testContains() {
        m_datasetGraph.clearRepository();
        // Uses a language-tagged literal with non-ASCII text to check that literals keep their
        // value when stored and read back.
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));
        // Typed literal with a blank-node subject.
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:b '14'xsd:decimal"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 urn:a urn:b 'testing'@en"));

        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g1 urn:a urn:b '你好'@zh-cmn");
        TestUtilsNoSql.assertContains(m_datasetGraph,"urn:g1 _:a urn:b '14'xsd:decimal");
        // Same triple as the urn:g2 quad, but the test expects no match in urn:g1, so the graph is
        // part of quad identity.
        TestUtilsNoSql.assertNotContains(m_datasetGraph,"urn:g1 urn:a urn:b 'testing'@en");
        // A subject that was never stored.
        TestUtilsNoSql.assertNotContains(m_datasetGraph,"urn:g1 urn:a2 urn:b urn:c");
    }

    @Test
    public void testContainsGraph( ) {
        m_datasetGraph.clearRepository();
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));
        // Only a named-graph quad was added, yet the test expects the default graph IRI to be
        // reported as present.
        assertTrue( m_datasetGraph.containsGraph(Quad.defaultGraphIRI) );
        assertTrue( m_datasetGraph.containsGraph(NodeCreateUtils.create("urn:g1")) );
        // urn:g2 never received a quad, so it must be reported as absent.
        assertFalse( m_datasetGraph.containsGraph(NodeCreateUtils.create("urn:g2")) );
    }

    @Test
    public void testDelete() {
        m_datasetGraph.clearRepository();
        final Node x = NodeCreateUtils.create("urn:g1");
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:b '14'xsd:decimal"));
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));

        TestUtilsNoSql.assertNotContains(m_datasetGraph, "urn:g1 urn:a urn:b '你好'@zh-cmn");
        TestUtilsNoSql.assertContains(m_datasetGraph, "urn:g1 _:a urn:b '14'xsd:decimal");

        // Reads urn:g1 back as a named-graph view: 2 quads added minus 1 deleted leaves size 1.
        OracleGraphNoSql owndg = new OracleNamedGraphNoSql(x, m_conn);
        assertEquals(1, owndg.size());
        owndg.close();
    }

    @Test
    public void testDeleteAny() {
        m_datasetGraph.clearRepository();
        final Node x = NodeCreateUtils.create("urn:g1");
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));
        // Pattern matches graph urn:g1 and predicate urn:b with any subject and object, so it
        // removes the 'a' and the zh-cmn quads.
        m_datasetGraph.deleteAny(x, Node.ANY, NodeCreateUtils.create("urn:b"), Node.ANY );

        TestUtilsNoSql.assertNotContains(m_datasetGraph, "urn:g1 urn:a urn:b '你好'@zh-cmn");
        TestUtilsNoSql.assertNotContains(m_datasetGraph, "urn:g1 urn:a urn:b 'a'");

        OracleGraphNoSql owndg = new OracleNamedGraphNoSql(x, m_conn);
        // Only the _:a urn:c urn:d quad remains in urn:g1.
        assertEquals(1, owndg.size());
        owndg.close();
    }

    @Test
    public void testDOP() {
        m_datasetGraph.setDOP(0);
        // The test expects a parallelism of 0 to be raised to the minimum of 1.
        assertEquals(m_datasetGraph.getDOP(), 1);

        m_datasetGraph.setDOP(Integer.MAX_VALUE);
        // The test expects values above the limit to be clamped to DatasetGraphNoSql.MAX_DOP.
        assertEquals(m_datasetGraph.getDOP(), DatasetGraphNoSql.MAX_DOP);
    }

    @Test
    public void testDurability( ) {
        m_datasetGraph.setDurability(Durability.COMMIT_SYNC);
        assertEquals(m_datasetGraph.getDurability(), Durability.COMMIT_SYNC);
        // Resets durability to null; the test expects null to be accepted.
        m_datasetGraph.setDurability(null);
    }

    @Test
    public void testFind() {
        m_datasetGraph.clearRepository();

        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));

        // (4,4)
        Iterator<Quad> it = m_datasetGraph.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
        long nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // All four quads match the full wildcard, the default graph included.
        assertEquals(4, nr);

        // (1,1)
        it = m_datasetGraph.find(Node.ANY, NodeCreateUtils.create("urn:a"), Node.ANY, Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Subject urn:a: the default-graph quad plus the two urn:g1 quads gives 3.
        assertEquals(3, nr);

        // (2,2)
        it = m_datasetGraph.find(NodeCreateUtils.create("urn:g1"), NodeCreateUtils.create("urn:a1"), Node.ANY, Node.ANY);
        nr = 0;

        // The null check lets the count stay 0 whether find returns null or an empty iterator.
        while( it != null && it.hasNext() ) {
            it.next();
            nr += 1;
        }

        assertEquals(0, nr);

        // (3,4)
        it = m_datasetGraph.find(Quad.defaultGraphIRI, NodeCreateUtils.create("urn:a"), Node.ANY, Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Only the default-graph quad has subject urn:a in the default graph.
        assertEquals(1, nr);

        // (3,3)
        it = m_datasetGraph.find(Quad.defaultGraphIRI, NodeCreateUtils.create("urn:a"), NodeCreateUtils.create("urn:b"), Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        assertEquals(1, nr);

        // (4,3)
        it = m_datasetGraph.find(Node.ANY, Node.ANY, NodeCreateUtils.create("urn:c"), NodeCreateUtils.create("urn:d"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Only the _:a quad has predicate urn:c and object urn:d.
        assertEquals(1, nr);

        // (4,2)
        it = m_datasetGraph.find(NodeCreateUtils.create("urn:g1"), Node.ANY, NodeCreateUtils.create("urn:c"), NodeCreateUtils.create("urn:d"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Adding graph urn:g1 to the same predicate/object pattern still finds the single _:a
        // quad.
        assertEquals(1, nr);

        // (1,4)
        it = m_datasetGraph.find(Node.ANY, Node.ANY, Node.ANY, NodeCreateUtils.create("urn:d"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        assertEquals(1, nr);

        // (1,2)
        it = m_datasetGraph.find(Node.ANY, NodeCreateUtils.create("urn:a"), Node.ANY, NodeCreateUtils.create("urn:c"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Subject urn:a with object urn:c matches only the default-graph quad.
        assertEquals(1, nr);

        // (1,3)
        it = m_datasetGraph.find(Node.ANY, NodeCreateUtils.create("urn:a"), NodeCreateUtils.create("urn:b"), Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Same 3 quads as the subject-only search, because each of them also has predicate urn:b.
        assertEquals(3, nr);

        // (2,4)
        it = m_datasetGraph.find(Node.ANY, Node.ANY, NodeCreateUtils.create("urn:b"), Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Predicate urn:b appears in the default-graph quad and in two urn:g1 quads, giving 3.
        assertEquals(3, nr);
    }

    @Test
    public void testFindNG() {
        // Same four-quad fixture as testFind; findNG searches named graphs only, so the
        // default-graph quad is never returned.
        m_datasetGraph.clearRepository();
        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));

        // t,t,t,t
        Iterator<Quad> it = m_datasetGraph.findNG(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
        long nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // 4 quads minus the default-graph one gives 3.
        assertEquals(3, nr);

        // t,f,t,t
        it = m_datasetGraph.findNG(Node.ANY, Node.ANY, NodeCreateUtils.create("urn:b"), Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }


        // f,t,t,t
        it = m_datasetGraph.findNG(Quad.defaultGraphIRI, Node.ANY, Node.ANY, Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Asking findNG for the default graph itself yields nothing.
        assertEquals(0, nr);
        // t,f,f,t
        it = m_datasetGraph.findNG(Node.ANY, NodeCreateUtils.create("urn:a"), Node.ANY, Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Subject urn:a in named graphs: the 'a' and zh-cmn quads in urn:g1.
        assertEquals(2, nr);

        // t,f,f,f
        it = m_datasetGraph.findNG(Node.ANY, NodeCreateUtils.create("urn:a"), NodeCreateUtils.create("urn:b"), Node.ANY);
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        // Both of those quads also have predicate urn:b, so the count stays 2.
        assertEquals(2, nr);

        // f,t,f,t
        it = m_datasetGraph.findNG(Node.ANY, Node.ANY, NodeCreateUtils.create("urn:c"), NodeCreateUtils.create("urn:d"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        assertEquals(1, nr);

        // t,t,t,f
        it = m_datasetGraph.findNG(Node.ANY, Node.ANY, Node.ANY, NodeCreateUtils.create("urn:d"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        assertEquals(1, nr);

        // t,f,f,f
        it = m_datasetGraph.findNG(Node.ANY, NodeCreateUtils.create("urn:a"), Node.ANY, NodeCreateUtils.create("'你好'@zh-cmn"));
        nr = 0;

        while( it.hasNext() ) {
            it.next();
            nr += 1;
        }

        assertEquals(1, nr);
    }

    @Test
    public void testGetDefaultGraph() {
        m_datasetGraph.clearRepository();
        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));

        // Default graph view: the three urn:g1 quads are not part of it, so size is 1.
        OracleGraphNoSql owndg = m_datasetGraph.getDefaultGraph();
        assertEquals(1, owndg.size());

        assertEquals(owndg.contains(TestUtilsNoSql.triple("urn:a urn:b urn:c")), true);
        // Four tokens passed to triple() are not expected to match anything in the default graph.
        assertEquals(owndg.contains(TestUtilsNoSql.triple("urn:g1 urn:a urn:b 'a'")), false);
    }

    @Test
    public void testGetGraph() {
        m_datasetGraph.clearRepository();

        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));

        final Node gn = NodeCreateUtils.create("urn:g1");
        // Named-graph view of urn:g1 sees its three quads and not the default-graph triple.
        OracleGraphNoSql owndg = m_datasetGraph.getGraph(gn);
        assertEquals(3, owndg.size());

        assertEquals(owndg.contains(TestUtilsNoSql.triple("urn:a urn:b urn:c")), false);
        assertEquals(owndg.contains(TestUtilsNoSql.triple("urn:a urn:b 'a'")), true);
    }

    @Test
    public void testGetGraphCache() {
        m_datasetGraph.clearRepository();

        m_datasetGraph.add(Quad.defaultGraphIRI,
                           NodeCreateUtils.create("urn:a"),
                           NodeCreateUtils.create("urn:b"),
                           NodeCreateUtils.create("urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b '你好'@zh-cmn"));

        final Node gn = NodeCreateUtils.create("urn:g1");
        OracleGraphNoSql owndg = m_datasetGraph.getGraph(gn);
        assertEquals(3, owndg.size());

        assertEquals(owndg.contains(TestUtilsNoSql.triple("urn:a urn:b urn:c")), false);
        assertEquals(owndg.contains(TestUtilsNoSql.triple("urn:a urn:b 'a'")), true);
        // Fetches the graph again and closes that view right away.
        m_datasetGraph.getGraph(gn).close();
        
        // A view fetched after another view was closed must still work, and closing a view must
        // not remove the stored data.
        OracleGraphNoSql owndg1 = m_datasetGraph.getGraph(gn);
        assertFalse(m_datasetGraph.isEmpty());
        owndg1.close();
    }

    @Test
    public void testIsEmpty() {
        m_datasetGraph.clearRepository();
        // clearRepository just ran, so the store is expected to be empty.
        assertEquals(m_datasetGraph.isEmpty(), true);

        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        assertEquals(m_datasetGraph.isEmpty(), false);
    }

    @Test
    public void testLoadException() {
        try {
            m_datasetGraph.clearRepository();
            // The test expects loading from this relative path to fail; any Exception type counts
            // as a pass.
            DatasetGraphNoSql.load("example2.nt", Lang.NQUADS, m_conn, "http://example.org/");
            // Reached only if load returned normally, which forces a failure.
            assertTrue(false);
        } catch (Exception e) {
            assertTrue(true);
        }
    }

    @Test
    public void testListGraphNodes() {
        m_datasetGraph.clearRepository();
        System.out.println("ListGraphNodes");

        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b urn:c"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b unr:e"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g4 urn:a urn:b 'a'"));
        // Removes the only quad in urn:g4, so urn:g4 is expected to drop out of the graph list.
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g4 urn:a urn:b 'a'"));

        Iterator<Node> it = m_datasetGraph.listGraphNodes();
        int nr = 0;

        while (it.hasNext()) {
            it.next();
            nr += 1;
        }
        // urn:g1, urn:g2 and urn:g3 remain, which gives 3 graph nodes.
        assertEquals(3, nr);
    }

    @Test
    public void testListGraphNodesConcurrent() throws Throwable {

        m_datasetGraph.clearRepository();
        // Each runnable opens its own connection and dataset graph, so the writes run over
        // separate connections.
        Runnable qLoader0 = new QuadLoader("urn:g1 urn:a urn:b urn:c");
        Runnable qLoader1 = new QuadLoader("urn:g2 _:a urn:c urn:d");
        Runnable qLoader2 = new QuadLoader("urn:g3 urn:a urn:b urn:e");
        Runnable qLoader3 = new QuadLoader("urn:g4 urn:a urn:b 'a'");
        Runnable qLoader4 = new QuadDelete("urn:g4 urn:a urn:b 'a'");
        // A second delete of the same quad runs alongside the first; the test expects whichever
        // runs later to find nothing and not change the result.
        Runnable qLoader5 = new QuadDelete("urn:g4 urn:a urn:b 'a'");

        // Core size 10 is above the 6 tasks submitted, so each task gets its own thread and the
        // 5-slot queue is not needed.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 15, 15, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(5));

        executor.execute(qLoader0);
        executor.execute(qLoader1);
        executor.execute(qLoader2);
        // The urn:g4 add must finish before the deletes for the same quad are submitted.
        executor.submit(qLoader3).get();
        executor.execute(qLoader4);
        executor.execute(qLoader5);
        // shutdown stops new submissions; tasks already running still finish.
        executor.shutdown();
        // Spins until every task has ended, so the listing below sees all writes.
        while (!executor.isTerminated()) {
        }

        Iterator<Node> it = m_datasetGraph.listGraphNodes();
        int nr = 0;

        while (it.hasNext()) {
            it.next();
            nr += 1;
        }
        // Same expected result as the single-threaded test: urn:g4 is emptied, leaving 3 graphs.
        assertEquals(3, nr);
    }

    @Test
    public void testRemoveGraph() {
        m_datasetGraph.clearRepository();
        final Node x = NodeCreateUtils.create("urn:g4");

        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b '你好'@zh-cmn"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g4 urn:a urn:b 'a'"));

        m_datasetGraph.removeGraph(x);
        // The default graph holds no quads here; the test expects removing it to leave the named
        // graphs untouched.
        m_datasetGraph.removeGraph(Quad.defaultGraphIRI);
        m_datasetGraph.removeGraph(NodeCreateUtils.create("urn:g5"));   // No-op, should silently ignore

        TestUtilsNoSql.assertNotContains(m_datasetGraph, "urn:g4 urn:a urn:b 'a'");
        // 4 quads minus the one in urn:g4 leaves 3.
        assertEquals(3, m_datasetGraph.size());
    }

    @Test
    public void testSanityCheck() {
        m_datasetGraph.clearRepository();
        try {
            // Blank node in predicate position; the block passes whether add accepts it or throws
            // JenaException, and any other exception fails the test.
            m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a _:b urn:c"));
            assertFalse(false);
        } catch (JenaException e) {
            assertTrue(true);
        }

        try {
            // Literal in subject position, handled the same way as the case above.
            m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 \"a\" urn:b urn:c"));
            assertFalse(false);
        } catch (JenaException e) {
            assertTrue(true);
        }

    }

    @Test
    public void testSetDefaultGraph() {
        m_datasetGraph.clearRepository();

        OracleGraphNoSql  owndg = new OracleGraphNoSql(m_conn);
        // Default graph gets one triple before it is replaced; the assertion at the end expects
        // that triple to be gone.
        owndg.add(TestUtilsNoSql.triple("urn:john urn:fatherOf urn:jamie"));

        final String bean = "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter";
        owndg.close();
        Graph g = GraphFactory.createDefaultGraph();
        TestUtilsNoSql.graphAdd(g, bean);

        // setDefaultGraph replaces the default graph's contents with the three triples in g rather
        // than merging them.
        m_datasetGraph.setDefaultGraph(g);
        g.close();

        final String bean1 = Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:mary; " +
                                   Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:alice; " +
                                   Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:peter";

        // Only the 3 new triples remain; the earlier jamie triple was removed.
        assertEquals(3, m_datasetGraph.getDefaultGraph().size());
        TestUtilsNoSql.assertContainsAll(m_datasetGraph,bean1);
        TestUtilsNoSql.assertNotContains(m_datasetGraph, Quad.defaultGraphIRI +  " urn:john urn:fatherOf urn:jamie");
    }

    @Test
    public void testSize() {
        m_datasetGraph.clearRepository();
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g1 urn:a urn:b 'a'"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g2 _:a urn:c urn:d"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g3 urn:a urn:b '你好'@zh-cmn"));
        m_datasetGraph.add(TestUtilsNoSql.quad("urn:g4 urn:a urn:b 'a'"));
        m_datasetGraph.delete(TestUtilsNoSql.quad("urn:g4 urn:a urn:b 'a'"));

        // 4 quads added minus 1 deleted gives 3.
        assertEquals(3, m_datasetGraph.size());
    }

    /**
     * Runnable that adds one quad, given in the text form TestUtilsNoSql.quad parses, over its own
     * connection.
     */
    private static class QuadLoader implements Runnable {
        private String m_quad;

        QuadLoader(String quad) {
            m_quad = quad;
        }

        public void run() {
            // A separate connection per task means no task shares m_conn with the test thread.
            OracleNoSqlConnection c = TestUtilsNoSql.getOracleNoSqlConnection();
            DatasetGraphNoSql datasetgraph = TestUtilsNoSql.getDatasetGraph(c);
            datasetgraph.add(TestUtilsNoSql.quad(m_quad));

            // The dataset graph is closed before the connection it was built on.
            datasetgraph.close();
            c.close();
        }
    }

    /**
     * Runnable that deletes one quad over its own connection; it mirrors QuadLoader apart from the
     * delete call.
     */
    private static class QuadDelete implements Runnable {
        private String m_quad;

        QuadDelete(String quad) {
            m_quad = quad;
        }

        public void run() {
            OracleNoSqlConnection c = TestUtilsNoSql.getOracleNoSqlConnection();
            DatasetGraphNoSql datasetgraph = TestUtilsNoSql.getDatasetGraph(c);
            datasetgraph.delete(TestUtilsNoSql.quad(m_quad));

            // Closes in the same order as QuadLoader: dataset graph first, then connection.
            datasetgraph.close();
            c.close();
        }
    }
}
