package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.update.UpdateAction;

import java.io.FileNotFoundException;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 
 *A class to test SPARQL Updates
 *The test will get the instruction file and execute them
 *The result of the execution will be compared against the expected result 
 */
public class OracleTestSPARQLUpdateNoSql extends TestCase {
	
     /**
      * Per-test state, rebuilt by setUp before every test method and released by tearDown after
      * it.
      */
     OracleNoSqlConnection m_conn;
     DatasetGraphNoSql m_datasetGraph;
     Dataset ds;

    @Before
    public void setUp() throws Exception {
        // Each test opens its own connection, so nothing from one test's session carries into the
        // next one.
        m_conn = TestUtilsNoSql.getOracleNoSqlConnection();
        m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
        // ds wraps m_datasetGraph, so an update run through ds changes the same store that the
        // assertions then read through m_datasetGraph.
        ds = DatasetImpl.wrap(m_datasetGraph);
    }

    @After
    public void tearDown() throws Exception {
    	// Runs after every test, including failed ones, so the connection opened in setUp is
    	// always closed.
    	m_conn.close();
    	ds.close();
    }
    
    /**
     * Insert data into the Default graph
     * Validation:  Default Graph size is 3
     */
    @Test
    public void testUpdate_311_1() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.1-1/"); 
    	assertEquals(3,m_datasetGraph.getDefaultGraph().size());
     }
    
    
    /**
     * Insert Two Triples to the graph.
     * Validation:  check the number of graphs and number of triples too
     */
    @Test
    public void testUpdate_311_2() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.1-2/"); 
    	// m_datasetGraph.size() counts named graphs only. Here it is 1 (bookStore, holding 2
    	// triples) while the default graph holds 0.
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(2,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/bookStore")).size());
     }
    
    
    /**
     * Delete Data of a Triple from a Container (DataSet)
     * Validation:  check the size of the DataSet
     */
    @Test
    public void testUpdate_312_3() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.2-3/"); 
    	// The default graph is not counted by size(): the store reports 0 graphs here although the
    	// default graph still holds 1 triple.
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(1,m_datasetGraph.getDefaultGraph().size());
     }
    
    /**
     * Delete Data of a Triple from a Graph
     * Validation:  check the size of the Graph
     */
    @Test
    public void testUpdate_312_4() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.2-4/"); 
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(1,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/bookStore")).size());
     }
    

    /**
     * Insert Data. Add 6 Triples to the graph.
     * Validation:  check the number of graphs and number of triples too
     */
    @Test
    public void testUpdate_313_5() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3-5/"); 
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(6,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/addresses")).size());
     }
    
    /**
     * Delete Data from the Default graph.
     * Validation:  Default graph size is 5
     */
    @Test
    public void testUpdate_3131_6() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.1-6/"); 
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(5,m_datasetGraph.getDefaultGraph().size());
     }
    
    
    /**
     * Delete Data from a Graph.
     * Validation:  Check the number of graphs and number of triples
     */
    @Test
    public void testUpdate_3131_7() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.1-7/"); 
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(3,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/addresses")).size());
     }
    
    /**
     * Delete and insert Data across Multiple Graphs
     * Validation:  Check the number of graphs and number of triples in them
     */
    @Test
    public void testUpdate_3132_8() throws FileNotFoundException {
    	// Uses the two-file helper, so initial2.trig and final2.trig must exist in this directory
    	// next to initial.trig and final.trig.
    	testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.2-8/"); 
    	assertEquals(m_datasetGraph.size(),2);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(7,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/bookStore")).size());
        assertEquals(3,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/bookStore2")).size());
     }
    
    
    /**
     * Delete and insert Data across Multiple Graphs
     * Validation:  Check the number of graphs and number of triples in them
     */
    @Test
    public void testUpdate_3132_9() throws FileNotFoundException {
    	testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.2-9/"); 
    	assertEquals(m_datasetGraph.size(),2);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(5,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/people")).size());
        assertEquals(3,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/addresses")).size());
     }
    
    
    /**
     * Delete Data from Multiple Graphs
     * Validation:  Check the number of graphs and number of triples in them
     */
    @Test
    public void testUpdate_3132_10() throws FileNotFoundException {
    	testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.2-10/"); 
    	assertEquals(m_datasetGraph.size(),2);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(1,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/bookStore")).size());
        assertEquals(4,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example/bookStore2")).size());
     }
    
    
    /**
     * Delete Data in the Default graph
     * Validation:  Check the number of triples now and it should be 3
     */
    @Test
    public void testUpdate_3133_11() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.3-11/"); 
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(3,m_datasetGraph.getDefaultGraph().size());
     }
    
    /**
     * Delete Data in two Graphs
     * Validation:  Check the number of graphs and number of triples in them
     */
    @Test
    public void testUpdate_3133_12() throws FileNotFoundException {
    	testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.3.3-12/"); 
    	assertEquals(m_datasetGraph.size(),2);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(2,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.com/names")).size());
        assertEquals(1,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.com/addresses")).size());
     }
    
    /**
     * Load data To DEFAULT
     * Validation:  The number of default triples
     */
    @Test
    public void testUpdate_314_1() {
    	 // No initial file is loaded here. The store starts empty, so every triple counted below
    	 // was added by running the instruction.
    	 m_datasetGraph.clearRepository();
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.4-1/instruction.update"), ds);
      // Storage is compared with talks.rdf as RDF/XML rather than with a final.trig, so this
      // directory has no TriG fixtures.
      assertTrue(TestUtilsNoSql.validateStorage(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.4-1/talks.rdf", 
        		Lang.RDFXML.getName(),m_datasetGraph, m_conn));
      assertEquals(m_datasetGraph.size(),0);
      // 0 named graphs and 3325 default triples: everything went into the default graph.
      assertEquals(3325,m_datasetGraph.getDefaultGraph().size());
     }
    
    /**
     * Load data To the graph urn:g1
     * Validation:  The number of triples in this graph
     */
    @Test
    public void testUpdate_314_2() {
    	m_datasetGraph.clearRepository();
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.4-2/instruction.update"), ds);
        assertTrue(TestUtilsNoSql.validateStorage(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.4-2/talks.rdf", 
        		Lang.RDFXML.getName(),m_datasetGraph, m_conn));
        assertEquals(m_datasetGraph.size(),1);
        // Same data as 3.1.4-1 but in urn:g1. That gives 1 named graph holding all 3325 triples
        // and nothing in the default graph.
        assertEquals(3325,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("urn:g1")).size());
     }
    
    /*
     * Copy data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_315_1() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        // Shared fixture for the copy and move tests: example.nt loaded as N-Quads, then
        // family.rdf as RDF/XML. No final file is validated, so the graph and triple counts are
        // the only check.
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",
        		Lang.NQUADS,m_conn," ");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",Lang.RDFXML,
        		m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.5-1/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),2);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(3,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(7,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    
    /*
     * Copy data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_315_2() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",
        		Lang.NQUADS,m_conn," ");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",
        		Lang.RDFXML,m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.5-2/instruction.update"), ds);
    	// After this copy the default graph holds 28 triples, the bob graph is empty, and alice
    	// keeps 7, so size() is 1.
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(28,m_datasetGraph.getDefaultGraph().size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(7,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    /*
     * Copy data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_315_3() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",
        		Lang.NQUADS,m_conn," ");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",
        		Lang.RDFXML,m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.5-3/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(28,m_datasetGraph.getDefaultGraph().size());
        // Asks for a graph that may no longer exist. This relies on getGraph returning an empty
        // graph of size 0 for an absent name; a null would throw here.
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    /*
     * Copy data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_315_4() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",
        		Lang.NQUADS,m_conn,"");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",
        		Lang.RDFXML,m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.5-4/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    /*
     * Run an update on an empty repository
     * Validation:  The number of graphs and number of triples in urn:g1
     * 
    */
    @Test
    public void testUpdate_321() {
    	m_datasetGraph.clearRepository();
    	// Reuses the 3.1.5-4 instruction on a cleared store, so the update must finish without
    	// error when nothing it names exists.
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.1.5-4/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),0);
        // urn:g1 was never created, so this also checks that reading an unknown graph gives size
        // 0.
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("urn:g1")).size());
     }
    
    
    /*
     * Move data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_322_1() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",Lang.NQUADS,
        		m_conn," ");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",Lang.RDFXML,
        		m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.2-1/instruction.update"), ds);
    	// The move tests use the same fixture and expect the same counts as the matching 3.1.5
    	// copy tests.
    	assertEquals(m_datasetGraph.size(),2);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(3,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(7,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    /*
     * Move data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_322_2() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",
        		Lang.NQUADS,m_conn," ");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",Lang.RDFXML,
        		m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.2-2/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(28,m_datasetGraph.getDefaultGraph().size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(7,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    
    /*
     * Move data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_322_3() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",
        		Lang.NQUADS,m_conn," ");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",Lang.RDFXML,
        		m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.2-3/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(28,m_datasetGraph.getDefaultGraph().size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    

    /*
     * Move data between graphs
     * Validation:  The number of graphs and number of total triples in them
    */
    @Test
    public void testUpdate_322_4() throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/example.nt",Lang.NQUADS,
        		m_conn,"");
        DatasetGraphNoSql.load(TestUtilsNoSql.getDirectoryBase()+ "testing/dataset/family.rdf",Lang.RDFXML,m_conn,"");
    	UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(
        		TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.2-4/instruction.update"), ds);
    	assertEquals(m_datasetGraph.size(),0);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/bob/foaf.rdf")).size());
        assertEquals(0,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/alice/foaf.rdf")).size());
     }
    
    /*
     * Create Named Graph
     * Validation:  Number of graphs and number of triples in the default and named graph
    */
   @Test
   public void testUpdate_323_13() throws FileNotFoundException {
	   testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.3-13/"); 
	   // Expected value comes first here, unlike most neighbouring asserts; both orders compare
	   // the same two numbers.
	   assertEquals(1,m_datasetGraph.size());
	   assertEquals(3,m_datasetGraph.getDefaultGraph().size());
	   assertEquals(3,m_datasetGraph.getGraph(
	        		NodeCreateUtils.create("http://example.org/named")).size());
	    }
   
   
   /*
    * Create Named Graph which already exists
    * Validation:  Number of graphs and number of Triples in the graph (the default graph is empty)
   */
    @Test
    public void testUpdate_324_14() throws FileNotFoundException {
    	// Creating a graph that already exists must leave its 3 triples in place and leave the
    	// default graph empty.
    	testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.4-14/"); 
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(0,m_datasetGraph.getDefaultGraph().size());
        assertEquals(3,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/named")).size());
     }
    
    
    /*
     * Drop Named Graph
     * Validation:  Number of graphs and number of triples in other graphs
    */
    @Test
    public void testUpdate_325_15() throws FileNotFoundException {
    	testUpdateMultipleGraph(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/3.2.5-15/"); 
    	assertEquals(m_datasetGraph.size(),1);
        assertEquals(3,m_datasetGraph.getDefaultGraph().size());
        assertEquals(4,m_datasetGraph.getGraph(
        		NodeCreateUtils.create("http://example.org/named")).size());
     }
    
    
    /*
     * Clear Graph
     * Validation:  Number of triples in a graph
    */
    @Test
    public void testUpdate_424() throws FileNotFoundException {
    	testUpdate(TestUtilsNoSql.getDirectoryBase()+ "testing/sparql-update/4.2.4/"); 
    	assertEquals(1,m_datasetGraph.getDefaultGraph().size());
     }
    
    
    /**
     * Runs one single-file case: clears the store, loads initial.trig, executes
     * instruction.update, then compares with final.trig. baseDir must end with "/" because the
     * file names are appended directly. Because it takes a parameter, the JUnit 3 runner does not
     * pick it up as a test of its own.
     */
    public void testUpdate(String baseDir) throws FileNotFoundException {
    	// Clearing first keeps triples left by earlier tests out of the counts that callers assert
    	// afterwards.
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(baseDir+ "initial.trig",Lang.TRIG,m_conn,"");
        UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(baseDir+"instruction.update"), ds);
        assertTrue(TestUtilsNoSql.validateStorage(baseDir+"final.trig",Lang.TRIG.getName(),
        		m_datasetGraph,m_conn));
     }
    
    /**
     * Two-file version of testUpdate. Both initial files are loaded into the same store before the
     * update runs.
     */
    public void testUpdateMultipleGraph(String baseDir) throws FileNotFoundException {
    	m_datasetGraph.clearRepository();
        DatasetGraphNoSql.load(baseDir+ "initial.trig",Lang.TRIG,m_conn,"");
        // Loaded after initial.trig into the same repository, so the update sees the union of both
        // files.
        DatasetGraphNoSql.load(baseDir+ "initial2.trig",Lang.TRIG,m_conn,"");
        UpdateAction.parseExecute(TestUtilsNoSql.getSPARQLInstruction(baseDir+"instruction.update"), ds);
        assertTrue(TestUtilsNoSql.validateStorage(baseDir+"final.trig",Lang.TRIG.getName(),
        		m_datasetGraph,m_conn));
        // Both expected files are checked against the one store the update changed, so the final
        // state must satisfy each of them.
        assertTrue(TestUtilsNoSql.validateStorage(baseDir+"final2.trig",Lang.TRIG.getName(),
        		m_datasetGraph,m_conn));
     }
  }
