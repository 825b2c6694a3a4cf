/*
 * Exercises a remote SPARQL endpoint against data written straight into the NoSQL store: each test
 * loads or clears data through the connection opened in setUp, then sends a query to the URL named
 * by the endpoint system property and checks the rows that come back. The assertions only hold if
 * that endpoint reads the same store that m_conn writes to, so the writes must be complete before
 * each query is sent. Expected rows are built as binding maps, every returned binding must be one
 * of them, and the row count is checked as well. tearDown closes the connection after every test.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.InferredGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Run the Joseki Tests against NoSQL to verify support for SPARQL functionality
 * like GRAPH, OPTIONAL, etc.
 * Note: This test needs to be executed under junit 3.x
 */
public class OracleTestJosekiNoSql extends TestCase {

    /**
     * Opened fresh for each test by setUp and closed by tearDown; every load, clear and model in
     * the tests goes through it.
     */
    OracleNoSqlConnection m_conn;
    static boolean m_bInit = false;
    String m_szSparqlURL;
    String m_szPath = "/scratch/testuser/rdf_graph_nosql/jena_nosql_release_2015_02_23";

    @Override
    @Before
    public void setUp() throws Exception {
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        // The service URL comes only from the endpoint system property, so it must be set with
        // -Dendpoint when the JVM starts.
        m_szSparqlURL = System.getProperty("endpoint");
    }

    @Override
    @After
    public void tearDown() throws Exception{
        m_conn.close();
    }

    /**
     * Checks that the endpoint is up.
     */
    @Test
    public void testJosekiUP() {
        // An empty ASK pattern matches once, so a reachable endpoint answers true whatever data is
        // stored; this checks connectivity only.
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL, "ASK { }");
        assertTrue(qe.execAsk());
        qe.close();
    }

    @Test
    public void testJosekiDefaultGraph()
    {
        TestUtilsNoSql.clearDataset(m_conn);
        // Expected rows for the OPTIONAL query: John's child Mary has a child Jill, so that row
        // binds gkid, while Jack and Jill have no children and their rows leave gkid unbound.
        List<BindingMap> bindings = new ArrayList<BindingMap>();
        bindings.add(BindingFactory.create());
        bindings.get(0).add(Var.alloc("s"), NodeCreateUtils.create("u:John"));
        bindings.get(0).add(Var.alloc("o"), NodeCreateUtils.create("u:Mary"));
        bindings.get(0).add(Var.alloc("gkid"), NodeCreateUtils.create("u:Jill"));

        bindings.add(BindingFactory.create());
        bindings.get(1).add(Var.alloc("s"), NodeCreateUtils.create("u:John"));
        bindings.get(1).add(Var.alloc("o"), NodeCreateUtils.create("u:Jack"));

        bindings.add(BindingFactory.create());
        bindings.get(2).add(Var.alloc("s"), NodeCreateUtils.create("u:Mary"));
        bindings.get(2).add(Var.alloc("o"), NodeCreateUtils.create("u:Jill"));
        
        // The default model is emptied first so leftover triples cannot add rows beyond the three
        // expected.
        OracleModelNoSql model = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
        model.removeAll();
        OracleGraphNoSql graph = model.getGraph();
        graph.add(Triple.create(Node.createURI("u:John"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Mary")));
        graph.add(Triple.create(Node.createURI("u:John"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
        graph.add(Triple.create(Node.createURI("u:Mary"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Jill")));
        // Flushed before the remote query so the three added triples are in the store when the
        // endpoint reads it.
        graph.flush();
        String szQueryString =
                " SELECT ?s ?o ?gkid  WHERE { " +
                        "    ?s <u:parentOf> ?o  . " +
                        "    OPTIONAL {?o <u:parentOf> ?gkid } " +
                        " } ";
        
        System.out.println(m_szSparqlURL);
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL,
                szQueryString);
        try{
            ResultSet rs = qe.execSelect();
            long counter = 0;                
            while (rs.hasNext()) {
                Binding binding = rs.nextBinding();
                // Each returned row must equal one of the three expected bindings, including which
                // variables are left unbound.
                assertTrue(bindings.contains(binding));
                counter++;
            }
            assertEquals(counter, bindings.size());
        }catch(Exception e){
            e.printStackTrace();
            fail();
        }finally{
            qe.close();
            // Closing the model in finally releases it whether the assertions pass or fail.
            model.close();
        }
    }

    @Test
    public void testJosekiQueryNamedGraph() 
    throws FileNotFoundException{
        TestUtilsNoSql.clearDataset(m_conn);
        // Loads the N-Quads file under the test directory base with the given base IRI; the query
        // below then counts quads across named graphs.
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()
                + "testing/dataset/example.nq", Lang.NQUADS, m_conn,
                "http://example.org/");  
        String szQueryString = "select * where { graph ?g { ?s ?p ?o } } ";
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL, szQueryString);
        try {
            ResultSet rs = qe.execSelect();
            long counter = 0;
            while((rs != null) &&rs.hasNext()){
                rs.nextBinding();
                counter++;
            }
            // A GRAPH ?g pattern matches only triples in named graphs, so ten is the number of
            // named-graph quads in this data.
            assertEquals(10, counter);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            qe.close();
        }
        finally{
            qe.close();
        }
    }

    @Test
    public void testJosekiQueryNamedGraph2() 
    throws FileNotFoundException{
        TestUtilsNoSql.clearDataset(m_conn);
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()
                + "testing/dataset/example.nq", Lang.NQUADS, m_conn,
                "http://example.org/");  
        // Same data, but only the alice foaf graph is matched, so the count drops to the seven
        // quads in that graph.
        String szQueryString = "select * where { graph <http://example.org/alice/foaf.rdf>  { ?s ?p ?o } } ";
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL, szQueryString);
        try {
            ResultSet rs = qe.execSelect();
            long counter = 0;
            while((rs != null) &&rs.hasNext()){
                rs.nextBinding();
                counter++;
            }
            assertEquals(7, counter);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            qe.close();
        }
        finally{
            qe.close();
        }
    }

    @Test
    public void testJosekiQueryBestEffort() 
    throws FileNotFoundException{

        TestUtilsNoSql.clearDataset(m_conn);
        DatasetGraphNoSql.load("testing/dataset/example.nt", Lang.NQUADS, m_conn, "");  

        // The only row accepted: Alice and Bob as xsd:string name literals, plus Bob's homepage.
        List<BindingMap> bindings = new ArrayList<BindingMap>();
        bindings.add(BindingFactory.create());
        bindings.get(0).add(Var.alloc("name1"), NodeCreateUtils.create("'Alice'xsd:string"));
        bindings.get(0).add(Var.alloc("name2"), NodeCreateUtils.create("'Bob'xsd:string"));
        bindings.get(0).add(Var.alloc("homepage2"), NodeCreateUtils.create("http://example.org/bob/"));

        // Query options travel in the IRI of an extra PREFIX declaration, timeout=1 and
        // best_effort_query=t, which is why the check below accepts zero or one row rather than
        // exactly one.
        String szSparqlHint = " PREFIX ORACLE_SEM_FS_NS: <"
            + "http://oracle.com/semtech#" + "timeout=1,best_effort_query=t> ";

        String szQueryString = szSparqlHint
            + "PREFIX foaf: <http://xmlns.com/foaf/0.1/> "
            + "SELECT ?name1 ?name2 ?homepage2 "
            + " WHERE { "
            + "   graph <http://example.org/alice/foaf.rdf> { "
            + "     ?person1 foaf:knows ?person2 . "
            + "     ?person1 foaf:name ?name1 . "
            + "     ?person2 foaf:name ?name2 . "
            + "     ?person2 foaf:homepage ?homepage2 . "
            + "   } "
            + " } ";
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL, szQueryString);
        try {
            ResultSet rs = qe.execSelect();
            long counter = 0;                
            while (rs.hasNext()) {
                Binding binding = rs.nextBinding();
                assertTrue(bindings.contains(binding));
                counter++;
            }
            assertTrue(counter <= 1);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Runtime exceptions are rethrown unchanged above; any other exception fails the test
            // with its text.
            fail("Exception found " + e);
        }
        finally{
            qe.close();
        }
    }

    @Test
    public void testJosekiQueryInferred() {
        List<BindingMap> bindings = new ArrayList<BindingMap>();
        bindings.add(BindingFactory.create());
        bindings.get(0).add(Var.alloc("x"), Node.createURI("u:Jack"));
        bindings.get(0).add(Var.alloc("y"), Node.createURI("u:siblingOf"));
        bindings.get(0).add(Var.alloc("z"), Node.createURI("u:Mary"));

        Model model = 
            OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
        OracleGraphNoSql graph = (OracleGraphNoSql) model.getGraph();

        model.removeAll();
        graph.add(Triple.create(Node.createURI("u:John"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Mary")));
        graph.add(Triple.create(Node.createURI("u:John"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
        graph.add(Triple.create(Node.createURI("u:Amy"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
        // Inferred triples are written under rulebase id 4, the same id the query hint names with
        // include_rulebase_id=4, and the graph is closed before the query is sent.
        InferredGraphNoSql inf = new InferredGraphNoSql(m_conn, 4);
        inf.add(Triple.create(Node.createURI("u:Jack"), 
                Node.createURI("u:siblingOf"), Node.createURI("u:Mary")));
        inf.close();

        // inf_only limits matching to inferred triples, so of the three asserted parentOf triples
        // and the one inferred siblingOf triple only Jack siblingOf Mary is expected back, giving
        // a count of one.
        String szSparqlHint = 
            " PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#" +
            "include_rulebase_id=4,inf_only>";
        String szQueryString = 
            szSparqlHint + 
            " select ?x ?y ?z WHERE {?x ?y ?z} ";
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL, szQueryString);
        try{
            ResultSet rs = qe.execSelect();
            
            long counter = 0;                
            while (rs.hasNext()) {
                Binding binding = rs.nextBinding();
                assertTrue(bindings.contains(binding));
                counter++;
            }
            assertEquals(1, counter);
        }catch(Exception e){
            // A failed assertion inside the loop is an Error, not an Exception, so it passes
            // through this catch unchanged; only execution or iteration exceptions reach here.
            e.printStackTrace();
            assertTrue(false);
        }finally{
            qe.close();
        }
        model.close();
    }
    
    @Test
    public void testJosekiQueryAsserted(){
        List<BindingMap> bindings = new ArrayList<BindingMap>();
        bindings.add(BindingFactory.create());
        bindings.get(0).add(Var.alloc("x"), Node.createURI("u:John"));
        bindings.get(0).add(Var.alloc("y"), Node.createURI("u:parentOf"));
        bindings.get(0).add(Var.alloc("z"), Node.createURI("u:Mary"));

        bindings.add(BindingFactory.create());
        bindings.get(1).add(Var.alloc("x"), Node.createURI("u:John"));
        bindings.get(1).add(Var.alloc("y"), Node.createURI("u:parentOf"));
        bindings.get(1).add(Var.alloc("z"), Node.createURI("u:Jack"));

        bindings.add(BindingFactory.create());
        bindings.get(2).add(Var.alloc("x"), Node.createURI("u:Amy"));
        bindings.get(2).add(Var.alloc("y"), Node.createURI("u:parentOf"));
        bindings.get(2).add(Var.alloc("z"), Node.createURI("u:Jack"));

        Model model = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
        OracleGraphNoSql graph = (OracleGraphNoSql) model.getGraph();

        model.removeAll();
        graph.add(Triple.create(Node.createURI("u:John"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Mary")));
        graph.add(Triple.create(Node.createURI("u:John"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
        graph.add(Triple.create(Node.createURI("u:Amy"), 
                Node.createURI("u:parentOf"), Node.createURI("u:Jack")));

        // Here the model is closed before the inferred triple is added and before the query runs.
        model.close();

        InferredGraphNoSql inf = new InferredGraphNoSql(m_conn, 4);
        inf.add(Triple.create(Node.createURI("u:Jack"), 
                Node.createURI("u:siblingOf"), Node.createURI("u:Mary")));
        inf.close();

        // asserted_only with the same rulebase id should leave out Jack siblingOf Mary, so exactly
        // the three parentOf triples built above must come back.
        String szSparqlHint = 
            " PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#" +
            "include_rulebase_id=4,asserted_only>";
        String szQueryString = 
            szSparqlHint + 
            " select ?x ?y ?z WHERE {?x ?y ?z} ";
        QueryExecution qe = QueryExecutionFactory.sparqlService(m_szSparqlURL, szQueryString);

        try{
            ResultSet rs = qe.execSelect();
            long counter = 0;                
            while (rs.hasNext()) {
                Binding binding = rs.nextBinding();
                assertTrue(bindings.contains(binding));
                counter++;
            }
            assertEquals(3, counter);
        }catch(Exception e){
            e.printStackTrace();
            assertTrue(false);
        }finally{
            qe.close();
        }
    }
}
