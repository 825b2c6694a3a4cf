package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.graph.GraphFactory;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.Attachment;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.InferredGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openjena.riot.Lang;

/**
 * Illustrates NoSQL graph usage with an Oracle NoSQL database
 */
public class OracleTestModelNoSql extends TestCase
    {
    // Oracle NoSQL database connection
    OracleNoSqlConnection m_conn;

    /**
     * Sets up the database connection before each test run
     */
    @Before
    public void setUp() throws Exception
        {
        // Each test gets its own connection, and tearDown closes it, so only data stored in the
        // database carries over between tests.
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        }

    /**
     * Closes resources after each test run
     */
    @After
    public void tearDown() throws Exception
        {
        // JUnit runs this even when a test fails, so the connection opened in setUp is always
        // released.
        m_conn.close();
        }

    /**
     * Test creating an instance of a model, adding/deleting triples
     * and querying the model.
     */
    @Test
    public void testCreateInstance()
        {
            // Declare a list of the bindings expected in the SPARQL
            // query result set.
        List<Binding> resList = new ArrayList<Binding>();
        // The casts below rely on BindingFactory.create() returning a mutable BindingMap. Each map
        // holds one expected row of the query result.
        resList.add(BindingFactory.create());
        ((BindingMap)resList.get(0)).add(Var.alloc("x"), Node.createURI("u:John"));
        ((BindingMap)resList.get(0)).add(Var.alloc("y"), Node.createURI("u:Mary"));
        resList.add(BindingFactory.create());
        ((BindingMap)resList.get(1)).add(Var.alloc("x"), Node.createURI("u:Mary"));
        ((BindingMap)resList.get(1)).add(Var.alloc("y"), Node.createURI("u:Jack"));

               
        // The model is bound to the default graph, so removeAll and the adds below touch only that
        // graph.
        OracleModelNoSql me = OracleModelNoSql.createInstance(Quad.defaultGraphIRI, m_conn);

        // Clear out the main model
        me.removeAll();

                // Add two triples into main model
        me.getGraph().add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"), Node.createURI("u:Mary")));
        // After removeAll these two triples are the whole model, which is why the query below must
        // return exactly two rows.
        me.getGraph().add(Triple.create(Node.createURI("u:Mary"), Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
  
        // Run a sample SPARQL query to make sure there are two triples in 
                // the current model
        String szQueryStr = " select ?x ?y WHERE {?x <u:parentOf> ?y}";
        Query query = QueryFactory.create(szQueryStr);
        
        QueryExecution qe = QueryExecutionFactory.create(query,me);

        try 
                    { 
          // The pattern matches only u:parentOf triples, so each row binds ?x to a parent and ?y
          // to its child.
          ResultSet rs = qe.execSelect();
          long count = 0;
          while (rs.hasNext())
                            {
                                // contains uses Binding equality, so a row passes only if it binds
                                // the same variables to the same nodes as one expected entry.
                                Binding currentBind1 = rs.nextBinding();
                                // Make sure all of returned binded variables are all of 
                                // the ones we pre-populated earlier. Check them with each other
            assertTrue(resList.contains(currentBind1)); 
            count++;
                            }
                        // There should be two bindings returned
                        assertEquals(2, count);
                    }
            finally 
                    { 
                        // Closed in finally so that a failed assertion does not leave the
                        // execution open.
                        qe.close();         
                    }  
                    
                    // Remove the first triple here. The model is affected.
                        me.getGraph().delete(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"), Node.createURI("u:Mary")));
            
                        // Declare a list of the bindings expected in the SPARQL
                        // query result set.
            List<Binding> resList1 = new ArrayList<Binding>();
            // The pattern below binds all three positions, so the expected row also carries the
            // predicate in ?y.
            resList1.add(BindingFactory.create());
            ((BindingMap)resList1.get(0)).add(Var.alloc("x"), Node.createURI("u:Mary"));
            ((BindingMap)resList1.get(0)).add(Var.alloc("y"), Node.createURI("u:parentOf"));
            ((BindingMap)resList1.get(0)).add(Var.alloc("z"), Node.createURI("u:Jack"));
                    
            // Only the u:Mary triple is left after the delete, so this unrestricted pattern must
            // return exactly one row.
            szQueryStr = "select ?x ?y ?z WHERE {?x ?y ?z}";
                    query = QueryFactory.create(szQueryStr);
                    qe = QueryExecutionFactory.create(query,me);
                try 
                    { 
              ResultSet rs = qe.execSelect();
              long count = 0;
              while (rs.hasNext())
                                {
            // The sole triple should contain the correct variables names.
                                Binding currentBind2 = rs.nextBinding();
                            assertTrue(resList1.contains(currentBind2)); 
                            count++;    
                                }
                            assertEquals(1, count);
                        }
                finally 
                        { 
                            qe.close();         
                        } 
                        
                // Both query executions are already closed by this point.
                me.close();  
        }
        
    /** 
     * Test retrieval of the model name 
     */
    @Test
    public void testModelName() throws FileNotFoundException
        {
        // Starting from an empty dataset keeps the loaded file as the only data.
        TestUtilsNoSql.clearDataset(m_conn);
        // The file is parsed as N-Quads, so each line may name its own graph. The last argument is
        // the base URI.
        DatasetGraphNoSql.load("testing/dataset/example.nt",Lang.NQUADS,m_conn,"http://example.org/");
        Node mName = Node.createURI("http://example.org/bob/foaf.rdf");
        OracleModelNoSql me = OracleModelNoSql.createInstance(mName, m_conn);

        // The model name is expected to equal the string form of the graph node used to create the
        // model.
        assertEquals(me.getModelName(), mName.toString());
        me.close();
        }
    

    /**
     * Test verification of the model size in the database after loading RDF data into the database
     */
    @Test
    public void testModelSize() throws FileNotFoundException
        {
        // Clearing first is what makes the expected size of 3 hold. Leftover quads in that graph
        // would raise it.
        TestUtilsNoSql.clearDataset(m_conn);
        DatasetGraphNoSql.load("testing/dataset/example.nt",Lang.NQUADS,m_conn,"http://example.org/");
        OracleModelNoSql me = OracleModelNoSql.createInstance(Node.createURI("http://example.org/bob/foaf.rdf"),m_conn);

        // Asserts the size of the model is 3 as the example.nt is loaded into an empty repository
        assertEquals(me.size(), 3);
        me.close();
        }

    /**
     * Test model with an attached inferred graph. The model is
     * created with Attachment(1) and queried for asserted and
     * inferred triples.
     */
    @Test
    public void testModelAttachment()
        {
        List<Binding> resList = new ArrayList<Binding>();
        resList.add(BindingFactory.create());
        ((BindingMap)resList.get(0)).add(Var.alloc("x"), Node.createURI("u:John"));
        ((BindingMap)resList.get(0)).add(Var.alloc("y"), Node.createURI("u:parentOf"));
        ((BindingMap)resList.get(0)).add(Var.alloc("z"), Node.createURI("u:Mary"));        
        resList.add(BindingFactory.create());
        ((BindingMap)resList.get(1)).add(Var.alloc("x"), Node.createURI("u:John"));
        ((BindingMap)resList.get(1)).add(Var.alloc("y"), Node.createURI("u:parentOf"));
        ((BindingMap)resList.get(1)).add(Var.alloc("z"), Node.createURI("u:Jack"));        
        resList.add(BindingFactory.create());
        ((BindingMap)resList.get(2)).add(Var.alloc("x"), Node.createURI("u:Amy"));
        ((BindingMap)resList.get(2)).add(Var.alloc("y"), Node.createURI("u:parentOf"));
        ((BindingMap)resList.get(2)).add(Var.alloc("z"), Node.createURI("u:Jack"));        
        resList.add(BindingFactory.create());
        ((BindingMap)resList.get(3)).add(Var.alloc("x"), Node.createURI("u:Jack"));
        ((BindingMap)resList.get(3)).add(Var.alloc("y"), Node.createURI("u:siblingOf"));
        ((BindingMap)resList.get(3)).add(Var.alloc("z"), Node.createURI("u:Mary"));        
        
        // The cast on the next line relies on this model being backed by an OracleGraphNoSql.
        Model me =  OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
                OracleGraphNoSql graph = (OracleGraphNoSql)me.getGraph();
                // Clear out the main model
                me.removeAll();
        
                // Add data into repository
        graph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"), Node.createURI("u:Mary")));
        // These are three asserted triples. With the one inferred triple, the query below must see
        // four rows.
        graph.add(Triple.create(Node.createURI("u:John"), Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
        graph.add(Triple.create(Node.createURI("u:Amy"), Node.createURI("u:parentOf"), Node.createURI("u:Jack")));
                    
                // Create an inferredGraph and insert the 
                // (u:Jack, u:siblingOf, u:Mary) triple as the inferred triple.
                InferredGraphNoSql ig = new InferredGraphNoSql(m_conn, 1);
                // The 1 passed here matches the Attachment(1) used when the model is reopened,
                // which is how the query reaches this triple.
                ig.add(Triple.create(Node.createURI("u:Jack"), Node.createURI("u:siblingOf"), Node.createURI("u:Mary")));
        ig.close();

        // Prefix declaration prepended to the query
        String szBufferData =" PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#>";

        // The model is reopened so that it can be created with the attachment. The variable then
        // refers to the new model.
        me.close();
        
        me = OracleModelNoSql.createInstance(Quad.defaultGraphIRI, m_conn,new Attachment(1));
            // This query should return all of the asserted and inferred data.  
                    // SPARQL query executes against the model with the attachment
        String szQueryStr = szBufferData + " select ?x ?y ?z WHERE {?x ?y ?z} ";
        // The PREFIX declaration is not used by the pattern, so the query still matches every
        // triple visible through the model.
        Query query = QueryFactory.create(szQueryStr);
        
        QueryExecution qe = QueryExecutionFactory.create(query,me);

                try 
                    { 
          ResultSet rs = qe.execSelect();
          long count = 0;
          while (rs.hasNext())
                            {
                                Binding currentBind = rs.nextBinding();
                                // For every returned binding, it should be a triple nested in the 
                                // resList.
            assertTrue(resList.contains(currentBind)); 
            count++;
                            }
                        //Make sure there are four triples returned. 
            assertEquals(4, count);
                    }
            finally 
                    { 
                        qe.close();         
                        me.close();
                    }                  
        }
      
    /**
     * Tests creating an OracleModelNoSql with a null database connection
     */
    @Test
    public void testModelNullConnection()
            {
            boolean bExcCaught = false;
            try 
                {
                // Only OracleNoSqlException counts as a pass. Any other exception propagates and
                // fails the test.
                OracleModelNoSql.createInstance(Quad.defaultGraphIRI,null);
                }
            catch (OracleNoSqlException oe)
                {
                bExcCaught = true; 
                }       
            
            // This fails if createInstance returned normally with a null connection.
            assertTrue(bExcCaught);
            }
    
    /**
     * Test whether data can be store successfully when the number of 
     * process and buffer are specified using the static "store" method.
     */
    @Test
    public void testModelStore()
        {
        TestUtilsNoSql.clearDataset(m_conn);

          Graph baseGraph = GraphFactory.createDefaultGraph();
        // The string holds three statements separated by semicolons, which is why the size check
        // below expects 3.
        Graph g = TestUtilsNoSql.graphAdd(baseGraph, "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter");
        // Per the test description, 4 and 10000 set the number of processes and the buffer.
        OracleModelNoSql.store(Quad.defaultGraphIRI, new ModelCom(g), m_conn, 4 , 10000);

        // The source graph is closed only after store returns. The stored data is then read back
        // through a fresh model instance.
        g.close();

                OracleModelNoSql me = OracleModelNoSql.createInstance(Quad.defaultGraphIRI, m_conn);
                String turtle = 
                        "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter";

                assertEquals(3, me.size());
                // This checks content as well as count, reusing the same statement string that
                // built the source graph.
                TestUtilsNoSql.assertContainsAll(me.getGraph(), turtle);

        me.close();
        }

    /**
     * Tests loading un-specified parameters when input Model being loaded 
     * is NULL
     */
    @Test
    public void testModelStoreException1()
        {
        TestUtilsNoSql.clearDataset(m_conn);

          Graph baseGraph = GraphFactory.createDefaultGraph();
          Graph g = TestUtilsNoSql.graphAdd(baseGraph, "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter");
          // The populated graph g is built, but a null model is passed. The test expects store to
          // return without throwing and to write nothing.
          OracleModelNoSql.store(Quad.defaultGraphIRI, null, m_conn, 4 , 10000);

        g.close();

                OracleModelNoSql me = OracleModelNoSql.createInstance(Quad.defaultGraphIRI, m_conn);

                // The size is zero because clearDataset emptied the store and the null model added
                // nothing.
                assertEquals(0, me.size());
                me.close();
            }

    /** 
     * Tests loading un-specified parameters when input
     * connection is null 
     */
    @Test
        public void testModelStoreException2()
            {
            TestUtilsNoSql.clearDataset(m_conn);

              Graph baseGraph = GraphFactory.createDefaultGraph();
              Graph g = TestUtilsNoSql.graphAdd(baseGraph, "urn:john urn:fatherOf urn:mary; urn:john urn:fatherOf urn:alice; urn:john urn:fatherOf urn:peter");

            boolean throwOracleNoSqlException = false;

            try 
                    {
                    // A null connection is expected to raise OracleNoSqlException.
                    OracleModelNoSql.store(Quad.defaultGraphIRI, new ModelCom(g), null, 4 , 10000);
                    g.close();
                    }
                catch (OracleNoSqlException e)
                    {
                    throwOracleNoSqlException = true;
                    g.close();
                    }  
            // Any other outcome, including a normal return, fails here.
            assertTrue(throwOracleNoSqlException);
            }

}
