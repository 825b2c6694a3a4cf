/*
 * Checks that triples written through InferredNamedGraphNoSql are stored and then read back
 * through a graph opened with an Attachment. Before each test, setUp opens a connection and a
 * dataset graph, and tearDown closes both afterwards. Most tests first place asserted triples in
 * graph urn:g1 or the default graph. They then derive new triples with a Jena ontology reasoner or
 * a SPARQL CONSTRUCT, or add them directly, and write those through an InferredNamedGraphNoSql.
 * Finally they open the same name with new Attachment(1) and check the expected triples with
 * TestUtilsNoSql.assertContainsAll.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.rdf.kv.client.jena.Attachment;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.InferredGraphNoSql;
import oracle.rdf.kv.client.jena.InferredNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;
import oracle.rdf.kv.client.jena.SimpleLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestInferencingNoSql extends TestCase {
  OracleNoSqlConnection m_conn;
  DatasetGraphNoSql     m_datasetGraph;

  public static SimpleLog ms_log = SimpleLog
          .getLog(OracleTestInferencingNoSql.class);

  /**
   * Namespace prefixes joined with local names, such as rdf + "type", to build full URIs in
   * expected strings and triples.
   */
  private String rdf    = RDF.getURI();
  private String owl    = OWL.getURI();
  private String rdfs   = RDFS.getURI();
  /**
   * Namespace for the two properties built in testInfOntModel2.
   */
  private String domain = "http://examples.com/inference#";

  @Before
  public void setUp() throws Exception {
    m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
    m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
  }

  @After
  public void tearDown() throws Exception {
    m_conn.close();
    m_datasetGraph.close();
  }

  @Test
  public void testInfOntModel() {
    m_datasetGraph.clearRepository();
    Node n = NodeCreateUtils.create("urn:g1");
    OracleGraphNoSql g = m_datasetGraph.getGraph(n);

    Model m = g.getModel();

    String expected = ""
        + "http://sub/a " + this.owl + "sameAs http://sub/a;"
        + "http://sub/a " + this.rdf + "type " + this.rdfs + "Resource;"
        + "http://sub/a " + this.rdf + "type " + this.owl + "Thing;"
        + "http://sub/a " + this.rdf + "type http://C;"
        + "http://sub/a http://pred/a http://obj/a";

    // Removes asserted triples from the model backed by g, so only the three added below feed the
    // reasoner.
    m.removeAll();

    // m2 first aliases the stored model so the reasoner reads from it; it is reassigned below to
    // an in-memory copy.
    Model m2 = m;
    Node s = Node.createURI("http://sub/a");
    Node p = Node.createURI("http://pred/a");
    Node o = Node.createURI("http://obj/a");
    g.add(Triple.create(s, p, o));
    g.add(Triple.create(p,
            Node.createURI("http://www.w3.org/2000/01/rdf-schema#domain"),
            Node.createURI("http://C")));
    // declare the predicate as an owl:ObjectProperty
    g.add(Triple.create(p, Node.createURI(rdf + "type"),
            Node.createURI("http://www.w3.org/2002/07/owl#ObjectProperty")));
    // Flushes the buffered adds before the reasoner reads through m2, so all three triples are
    // visible to it.
    g.flush();

    OntModel om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_RULE_INF, m2);

    // Copying the ontology model into a plain in-memory model materializes asserted and inferred
    // statements as concrete triples to iterate.
    m2 = ModelFactory.createDefaultModel();
    m2.add(om);
    ExtendedIterator it = GraphUtil.findAll(m2.getGraph());
    // The int argument is the value that testInfException expects to be rejected when negative;
    // here it is 1, matching Attachment(1) used for the read-back.
    OracleGraphNoSql inf = new InferredNamedGraphNoSql(n, m_conn, 1);

    while (it.hasNext()) {
      inf.add((Triple) it.next());
    }

    inf.close();

    // A separate graph opened with Attachment(1) reads back what was written. Only containment is
    // checked, because the reasoner's output has more than these five triples.
    OracleGraphNoSql stored = new OracleNamedGraphNoSql(n, m_conn, new Attachment(1));
    TestUtilsNoSql.assertContainsAll(stored, expected);
    stored.close();
    m.close();
  }

  @Test
  public void testInfOntModelString() {
    // Same flow as testInfOntModel, except the inferred graph is built from the name as a String,
    // and the repository is not cleared first.
    Node n = NodeCreateUtils.create("urn:g1");
    OracleGraphNoSql g = m_datasetGraph.getGraph(n);

    Model m = g.getModel();

    String expected = ""
        + "http://sub/a " + this.owl + "sameAs http://sub/a;"
        + "http://sub/a " + this.rdf + "type " + this.rdfs + "Resource;"
        + "http://sub/a " + this.rdf + "type " + this.owl + "Thing;"
        + "http://sub/a " + this.rdf + "type http://C;"
        + "http://sub/a http://pred/a http://obj/a";

    m.removeAll();

    Model m2 = m;
    Node s = Node.createURI("http://sub/a");
    Node p = Node.createURI("http://pred/a");
    Node o = Node.createURI("http://obj/a");
    g.add(Triple.create(s, p, o));
    g.add(Triple.create(p,
            Node.createURI("http://www.w3.org/2000/01/rdf-schema#domain"),
            Node.createURI("http://C")));
    // declare the predicate as an owl:ObjectProperty
    g.add(Triple.create(p, Node.createURI(rdf + "type"),
            Node.createURI("http://www.w3.org/2002/07/owl#ObjectProperty")));
    g.flush();

    OntModel om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_RULE_INF, m2);

    m2 = ModelFactory.createDefaultModel();
    m2.add(om);
    ExtendedIterator it = GraphUtil.findAll(m2.getGraph());
    OracleGraphNoSql inf = new InferredNamedGraphNoSql(n.toString(), m_conn, 1);

    while (it.hasNext()) {
      inf.add((Triple) it.next());
    }

    inf.close();

    OracleGraphNoSql stored = new OracleNamedGraphNoSql(n, m_conn, new Attachment(1));
    TestUtilsNoSql.assertContainsAll(stored, expected);

    stored.close();
    inf.close();
    m.close();
  }

  @Test
  public void testInfException() {
    Node n = NodeCreateUtils.create("urn:g1");

    try {
      // The constructor must reject the negative int by throwing OracleNoSqlException; reaching
      // fail means it was accepted.
      new InferredNamedGraphNoSql(n.toString(), m_conn, -2);
      fail("A negative rule base id was accepted");
    } catch (OracleNoSqlException e) {
      assertTrue(true);
    }

    try {
      new InferredNamedGraphNoSql(n.toString(), m_conn, -2);
      fail("A negative rule base id was accepted");
    } catch (OracleNoSqlException e) {
      assertTrue(true);
    }
  }

  /**
   * Builds a direct KVStore client from the same system properties as the connection. For example,
   * hostName=localhost and hostPort=5000 give the single helper host localhost:5000, and each
   * request times out after 15000 ms.
   */
  static KVStore getKVConnection() {
    String storename = System.getProperty("storeName");
    String hostname = System.getProperty("hostName");
    String port = System.getProperty("hostPort");

    KVStoreConfig clientConfig = new KVStoreConfig(storename,
            new String[] { hostname + ":" + port });
    clientConfig.setRequestTimeout(15000, TimeUnit.MILLISECONDS);

    KVStore store = KVStoreFactory.getStore(clientConfig);
    return store;
  }

  @Test
  public void testInfOntModel_Erase() {
    Node n = NodeCreateUtils.create("urn:g1");

    Model m;

    {
      OracleGraphNoSql g = m_datasetGraph.getGraph(n);
      m = g.getModel();
    }

    String expected = ""
        + "http://sub/a " + this.owl + "sameAs http://sub/a;"
        + "http://sub/a " + this.rdf + "type " + this.rdfs + "Resource;"
        + "http://sub/a " + this.rdf + "type " + this.owl + "Thing;"
        + "http://sub/a " + this.rdf + "type http://C;"
        + "http://sub/a http://pred/a http://obj/a";

    // Triples are added straight to the inferred graph without a reasoner, after clearRepository
    // empties it.
    InferredGraphNoSql inf = new InferredNamedGraphNoSql(n, m_conn, true, 1);
    inf.clearRepository();
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type " + this.rdfs + "Resource"));
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.owl + "sameAs http://sub/a"));
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type " + this.owl + "Thing"));
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type http://C"));
    inf.add(TestUtilsNoSql.triple("http://sub/a http://pred/a http://obj/a"));
    inf.flush();

    // After the flush, the inferred graph reports exactly the five distinct triples just added.
    assertEquals(5, inf.getModel().size());
    inf.close();

    OracleGraphNoSql stored = new OracleNamedGraphNoSql(n, m_conn, new Attachment(1));
    TestUtilsNoSql.assertContainsAll(stored, expected);

    stored.close();
    inf.close();
    m.close();
  }

  @Test
  public void testInfOntModel_Erase2() {
    Node n = NodeCreateUtils.create("urn:g1");

    Model m;

    {
      OracleGraphNoSql g = m_datasetGraph.getGraph(n);
      m = g.getModel();
    }

    String expected = ""
        + "http://sub/a " + this.owl + "sameAs http://sub/a;"
        + "http://sub/a " + this.rdf + "type " + this.rdfs + "Resource;"
        + "http://sub/a " + this.rdf + "type " + this.owl + "Thing;"
        + "http://sub/a " + this.rdf + "type http://C;"
        + "http://sub/a http://pred/a http://obj/a";

    InferredGraphNoSql inf = new InferredNamedGraphNoSql(n, m_conn, true, 1);
    inf.clearRepository();

    // Right after clearRepository, the inferred graph must be empty.
    assertEquals(0, inf.getModel().size());

    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type " + this.rdfs + "Resource"));
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.owl + "sameAs http://sub/a"));
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type " + this.owl + "Thing"));
    inf.add(TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type http://C"));
    inf.add(TestUtilsNoSql.triple("http://sub/a http://pred/a http://obj/a"));

    // The size is checked with no flush beforehand, so the five adds must already be counted.
    assertEquals(5, inf.getModel().size());

    inf.close();

    // A graph over the same name opened with Attachment(null) must list exactly 3 triples, while
    // the Attachment(1) read-back below must contain all five expected.
    assertEquals(3, GraphUtil.findAll(new OracleNamedGraphNoSql(n, m_conn,
            new Attachment(null))).toList().size());

    OracleGraphNoSql stored = new OracleNamedGraphNoSql(n, m_conn, new Attachment(1));
    TestUtilsNoSql.assertContainsAll(stored, expected);

    stored.close();
    inf.close();
    m.close();
  }

  @Test
  public void testInfOntModel2() {
    // The block clears the repository through a graph fetched from the dataset and keeps nothing
    // from it.
    Node n = NodeCreateUtils.create("urn:g1");
    {
      OracleGraphNoSql g = m_datasetGraph.getGraph(n);
      g.clearRepository();
    }

    // Eighteen triples the micro rule reasoner is expected to produce: the declared
    // characteristics and inverseOf of hasMember; their mirror on other, which follows from the
    // inverse; and reflexive subPropertyOf and equivalentProperty, rdf:Property, ObjectProperty
    // and rdfs:Resource types for both.
    String expected = ""
        + domain + "other " + this.rdf + "type " + this.owl + "FunctionalProperty;"
        + domain + "other " + this.owl + "inverseOf " + domain + "hasMember;"
        + domain + "other " + this.rdf + "type " + this.owl + "InverseFunctionalProperty;"
        + domain + "other " + this.owl + "equivalentProperty " + domain + "other;"
        + domain + "other " + this.rdfs + "subPropertyOf " + domain + "other;"
        + domain + "hasMember " + this.owl + "equivalentProperty " + domain + "hasMember;"
        + domain + "hasMember " + this.rdfs + "subPropertyOf " + domain + "hasMember;"
        + domain + "hasMember " + this.owl + "inverseOf " + domain + "other;"
        + domain + "hasMember " + this.rdf + "type " + this.owl + "TransitiveProperty;"
        + domain + "hasMember " + this.rdf + "type " + this.owl + "SymmetricProperty;"
        + domain + "hasMember " + this.rdf + "type " + this.owl + "InverseFunctionalProperty;"
        + domain + "hasMember " + this.rdf + "type " + this.owl + "FunctionalProperty;"
        + domain + "hasMember " + this.rdf + "type " + this.rdf + "Property;"
        + domain + "other " + this.rdf + "type " + this.rdf + "Property;"
        + domain + "other " + this.rdf + "type " + this.rdfs + "Resource;"
        + domain + "other " + this.rdf + "type " + this.owl + "ObjectProperty;"
        + domain + "hasMember " + this.rdf + "type " + this.owl + "ObjectProperty;"
        + domain + "hasMember " + this.rdf + "type " + this.rdfs + "Resource";

    OntModel om = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM_MICRO_RULE_INF);
    OntProperty p1 = om.createOntProperty(domain + "hasMember");
    OntProperty p2 = om.createOntProperty(domain + "other");
    // Each convertTo call adds an rdf:type triple to hasMember; the is and isIndividual calls only
    // query, and their results are discarded.
    p1.convertToFunctionalProperty();
    p1.isFunctionalProperty();
    p1.convertToInverseFunctionalProperty();
    p1.isIndividual();
    p1.convertToSymmetricProperty();
    p1.isSymmetricProperty();
    p1.convertToTransitiveProperty();
    p1.isTransitiveProperty();
    p1.setInverseOf(p2);
    StmtIterator it = om.listStatements();
    // listStatements on the inference model yields asserted and entailed statements, so all of
    // them are written to the inferred graph.
    OracleGraphNoSql inf = new InferredNamedGraphNoSql(n, m_conn, 1000, 1);

    while (it.hasNext()) {
      inf.add(it.next().asTriple());
    }

    inf.close();

    OracleGraphNoSql stored = new OracleNamedGraphNoSql(n, m_conn, new Attachment(1));
    TestUtilsNoSql.assertContainsAll(stored, expected);

    stored.close();
    inf.close();
    om.close();
  }

  @Test
  public void testInfConstruct() {
    // Uses the default graph, so asserted and inferred data share the name Quad.defaultGraphIRI.
    Node n = Quad.defaultGraphIRI;
    OracleGraphNoSql g = m_datasetGraph.getGraph(n);
    OracleModelNoSql m = g.getModel();

    Model m2 = m;
    m2.removeAll();
    Node s = Node.createURI("http://sub/a");
    Node p = Node.createURI("http://pred/a");
    Node o = Node.createURI("http://obj/a");
    g.add(Triple.create(s, p, o));
    g.add(Triple.create(p,
            Node.createURI("http://www.w3.org/2000/01/rdf-schema#domain"),
            Node.createURI("http://C")));

    g.add(Triple.create(p, NodeCreateUtils.create(this.rdf + "type"),
            Node.createURI("http://www.w3.org/2002/07/owl#ObjectProperty")));
    g.flush();

    String queryString =
        " PREFIX rdf: <" + this.rdf + ">" +
            " PREFIX rdfs: <" + this.rdfs + ">" +
            " CONSTRUCT " +
            "  { ?x rdf:type ?c } " +
            "     WHERE  " +
            "  { ?x ?p ?y . ?p rdfs:domain ?c } ";

    Query query = QueryFactory.create(queryString);
    QueryExecution qe = QueryExecutionFactory.create(query, m2);
    Model inf = qe.execConstruct();
    assertEquals(inf.size(), 1);

    OracleGraphNoSql g2 = new InferredNamedGraphNoSql(n, m_conn, 1000, 1, 1);
    StmtIterator it = inf.listStatements();

    while (it.hasNext()) {
      g2.add(it.next().asTriple());
    }

    // The inferred graph holds only the one constructed triple.
    assertEquals(1, g2.size());
    OracleGraphNoSql stored = new OracleNamedGraphNoSql(n, m_conn, new Attachment(1));
    Triple res = TestUtilsNoSql.triple("http://sub/a " + this.rdf + "type" + " http://C");

    // The asserted graph still has only its three triples and does not contain the inferred one;
    // that triple is visible only through the Attachment(1) graph.
    assertEquals(3, g.size());
    assertFalse(g.contains(res));
    assertTrue(stored.contains(res));

    stored.close();
    m2.close();
    inf.close();
  }
}
