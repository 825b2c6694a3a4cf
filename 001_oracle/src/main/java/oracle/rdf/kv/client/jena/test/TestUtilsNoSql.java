/*
 * Static helpers for the store-backed tests. They parse text into Jena triples and quads, assert
 * whether a graph or dataset holds them, open a connection and build a SPARQL hint prefix from JVM
 * system properties, and check stored data against an expected file. Validation runs
 * validateStorage, then writeDataset, then writeGraph, which dump the default graph and each named
 * graph to numbered files. isIsomorphicWith then reloads each dump with RDFDataMgr and compares it
 * with the expected file. System properties are read again on every call, so a test may change
 * them between calls.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.test.NodeCreateUtils;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.StringTokenizer;

import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;

public class TestUtilsNoSql extends TestCase 
{    
    /**
     * Shared logger that writeDataset and writeGraph use for debug tracing and write errors.
     */
    static SimpleLog ms_log = SimpleLog.getLog( TestUtilsNoSql.class );
    /**
     * Opening of a PREFIX declaration whose IRI is left unclosed, so getSPARQLHints can append
     * comma-separated hints and then close it with "> ".
     */
    static final String prefix = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#";
    
    /**
     * The text goes through quad(String), so it must hold four whitespace-separated node tokens
     * with the graph name first.
     */
    public static void assertContains( DatasetGraphNoSql ds, String quad ) 
    {        
        assertTrue( "dataset must contain " + quad, ds.contains( quad( quad) ) );
    }

    public static void assertContains( OracleGraphNoSql gr, String t ) 
    {
        assertTrue( "graph must contain " + t, gr.contains( triple( t ) ) );
    }

    /**
     * StringTokenizer skips empty pieces, so "a;;b" checks two quads, and an empty string asserts
     * nothing and passes.
     */
    public static void assertContainsAll( DatasetGraphNoSql ds, String quads ) 
    {
        StringTokenizer st = new StringTokenizer( quads, ";" );        
        while ( st.hasMoreTokens() )
            assertContains( ds, st.nextToken() );
    }
    
    /**
     * Same splitting as the dataset version, but each piece must be a whitespace-separated
     * subject, predicate and object.
     */
    public static void assertContainsAll( OracleGraphNoSql gr, String triples ) {
        StringTokenizer st = new StringTokenizer( triples, ";" );
        while ( st.hasMoreTokens() )
            assertContains( gr, st.nextToken() );
    }

    public static void assertNotContains( DatasetGraphNoSql ds, String quad ) 
    {        
        assertFalse( "dataset must not contain " + quad,
            ds.contains( quad( quad ) ) );
    }

    public static void assertNotContains(OracleGraphNoSql gr, String t) 
    {
        assertFalse( "graph must not contain " + t, gr.contains( triple( t ) ) );
    }

    /**
     * The graph exists only to create the dataset and is closed right away; the dataset then
     * clears the repository and is closed last.
     */
    public static void clearDataset(OracleNoSqlConnection conn) 
    {
        OracleGraphNoSql graph = new OracleGraphNoSql(conn);
        DatasetGraphNoSql ds = DatasetGraphNoSql.createFrom(graph);
        graph.close();
        ds.clearRepository();
        ds.close();
    }

    /**
     * removeAll empties the default model, so each test starts with no statements.
     */
    public static Model createModel(OracleNoSqlConnection conn, String modelName) 
    {
        Model model = OracleModelNoSql.createOracleDefaultModelNoSql(conn);
        model.removeAll();
        return model;
    }

    public static DatasetGraphNoSql getDatasetGraph(OracleNoSqlConnection conn) 
    {
        OracleGraphNoSql graph = new OracleGraphNoSql(conn, 4);
        DatasetGraphNoSql datasetGraph = DatasetGraphNoSql.createFrom(graph);
        graph.close();
        return datasetGraph;
    }

    public static OracleGraphNoSql getGraph(Node graphName, OracleNoSqlConnection conn) 
    {
        return new OracleNamedGraphNoSql(graphName, conn, true);
    }

    /**
     * The store name, host and port come from the storeName, hostName and hostPort properties, and
     * a property that is not set is passed on as null.
     */
    public static OracleNoSqlConnection getOracleNoSqlConnection() 
    {
        return OracleNoSqlConnection.createInstance( System.getProperty("storeName"),
                                                     System.getProperty("hostName"),
                                                     System.getProperty("hostPort") );
    }
    
    /*
     * returns the SPARQL prefix carrying the hints passed as system properties
     */
    public static String getSPARQLHints() 
    {                
        // Each hint piece ends with a comma, or gets one after its value, so the pieces can be
        // appended in any combination.
        final String hintDop = "dop=";
        final String hintTimeout = "timeout=";
        final String hintBestEffort = "best_effort_query=t,";
        final String hintJoinMethodHash = "join_method=hash,";
        final String hintJoinMethodNl = "join_method=nl,";
        
        StringBuffer sb = new StringBuffer(prefix);        
        String propertyValue = null;
        int intValue = 0;
        long longValue = 0;
        
        // degree of parallelism, from 1 to 16
        propertyValue = System.getProperty("dop");
        if ( propertyValue != null ) {
            // A value that is not a number throws NumberFormatException out of this method, while
            // a number outside 1 to 16 (such as dop=20) is silently left out.
            intValue = Integer.parseInt( propertyValue );
            if ( intValue > 0 && intValue <= 16 )
                sb.append(hintDop).append(intValue).append(",");
        }
        // query timeout, from 1 to 16
        propertyValue = System.getProperty("timeout");        
        if ( propertyValue != null ) {
            // Same parsing and range check as dop, done as a long.
            longValue = Long.parseLong( propertyValue );
            if ( longValue > 0 && longValue <= 16 ) 
                sb.append(hintTimeout).append(longValue).append(",");
        }
        // best effort query
        if ( System.getProperty("bestEffort") != null )
            sb.append(hintBestEffort);
        // hash join algorithm
        if ( System.getProperty("hash") != null )
            sb.append(hintJoinMethodHash);
        // NL join algorithm
        if ( System.getProperty("nlj") != null )
            sb.append(hintJoinMethodNl);
        
        // The closing "> " ends the IRI. For example, with dop=4 and hash set, the result is the
        // prefix followed by "dop=4,join_method=hash,> ", and with no properties set it is the
        // prefix followed by "> ".
        sb.append("> ");
        
        return sb.toString();
    }
    
    /**
     * Reads the whole file as UTF-8 and joins its lines with single spaces, so a multi-line query
     * becomes one line. A missing file or read error gives an empty string instead of an
     * exception.
     */
    public static String getSPARQLInstruction(String path_and_file_name) 
    {
        String result = "";
        try 
        {
            FileInputStream fstream = new FileInputStream(path_and_file_name);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader( new InputStreamReader(in, "UTF-8") );
            String prefix = "";
            String strLine;

            StringBuffer sb = new StringBuffer();
            while ( (strLine = br.readLine()) != null) 
            {
                sb.append(strLine).append(" ");
            }        
            result = prefix + sb.toString();

            in.close();
            br.close();            

        } 
        catch (FileNotFoundException e) {
            result = "";
        }
        catch (IOException e) {
            result = "";
        }
        
        return result;
    }
    
    /**
     * Adds each ';'-separated triple to the graph and returns that same graph, so a call can
     * create and fill a graph in one expression.
     */
    public static Graph graphAdd(Graph gr, String triples) 
    {
        StringTokenizer st = new StringTokenizer( triples, ";" );
        while ( st.hasMoreTokens() )
            gr.add( triple( st.nextToken() ) );
        return gr;
    }

    /**
     * Only l1 picks the path. RDF/XML compares the two files as whole graphs; otherwise file1 is
     * loaded as a dataset and file2 as one graph, which is compared first with the default graph
     * and then with each named graph. For example, a dataset whose default graph is empty and
     * whose named graph g holds file2's triples fails the default check and returns true at g.
     */
    public static boolean isIsomorphicWith(String file1, Lang l1, String file2, Lang l2)
    {
       // RDF/XML has no named graphs, treat it as ModelCom
       if ( l1 == Lang.RDFXML ) 
       {
        Model m1 = new ModelCom( RDFDataMgr.loadGraph(file1, l1) );
        Model m2 = new ModelCom( RDFDataMgr.loadGraph(file2, l2) );
        return m1.isIsomorphicWith(m2);
       }
       
       // model with NG is a Dataset Graph
       DatasetGraph dg = RDFDataMgr.loadDatasetGraph(file1, l1);
       
       // treat it as DatasetGraph and check default graph and all available named graphs
       Model mDg = new ModelCom(dg.getDefaultGraph());
       // The second file is always loaded as a single graph, whatever format l2 names.
       Model mDt = new ModelCom(RDFDataMgr.loadGraph(file2, l2));

       // check default graph
       boolean bIs = mDg.isIsomorphicWith(mDt);        
       if (bIs)
       {
           return bIs;
       }
       
       // check named graphs
       Iterator<Node> iter = dg.listGraphNodes();    
       while (iter.hasNext())
       {
           Node ng = iter.next();
           
           Model m_ng = new ModelCom( dg.getGraph( ng ) );
            
           // named graph compared to content of the second file
           bIs = m_ng.isIsomorphicWith(mDt);              
           if (bIs)
              return bIs;           
       }
       
       // Reached only when the default graph and every named graph failed, so this is false.
       return bIs;      
    }
    
    public static String getDirectoryBase() 
    {
        // An unset dataDir yields the string "null/", because Java string concatenation turns null
        // into "null".
        return System.getProperty("dataDir") + "/";
    }

    public static Quad quad(String quad) 
    {
        // The default delimiters are whitespace, so no token may contain a space. With fewer than
        // four tokens, nextToken throws NoSuchElementException, and any tokens after the fourth
        // are ignored.
        StringTokenizer st = new StringTokenizer(quad);
        Node g = NodeCreateUtils.create( st.nextToken() );
        Node s = NodeCreateUtils.create( st.nextToken() );
        Node p = NodeCreateUtils.create( st.nextToken() );
        Node o = NodeCreateUtils.create( st.nextToken() );
        return new Quad(g, s, p, o);
    }

    public static Quad quad(String g, String s, String p, String o)
    {
        return new Quad( NodeCreateUtils.create(g),
            NodeCreateUtils.create(s),
            NodeCreateUtils.create(p),
            NodeCreateUtils.create(o) );
    }

    /**
     * NodeCreateUtils.createTriple parses the space-separated subject, predicate and object.
     */
    public static Triple triple(String spo) {
        return NodeCreateUtils.createTriple(spo);
    }

    public static Triple triple(String s, String p, String o) {
        return new Triple( NodeCreateUtils.create(s),
            NodeCreateUtils.create(p),
            NodeCreateUtils.create(o) );
    }
    
    /**
     * Validate result against quad storage
     * 
     * @param expectedResult filename containing expected result
     * @param lang language of expected result
     * @param resultDatasetGraph resulted DataSetGraph from test or extracted from database
     * @param conn connection to the store
     * @return true if isomorphic and false otherwise
     */
    public static boolean validateStorage(String expectedResult, String lang, DatasetGraphNoSql resultDatasetGraph, OracleNoSqlConnection conn) 
    {
        // Dump files are written relative to the working directory, as tests/batch_graph_N.nt.
        String fileBase = "tests/batch";
        
        // NT
        TestUtilsNoSql.writeDataset(conn, resultDatasetGraph, fileBase, "N-TRIPLES");
        // One file for the default graph plus one per named graph; with two named graphs, i runs
        // from 0 to 2 over _graph_0, _graph_1 and _graph_2. This matches writeDataset's numbering
        // as long as size() counts the named graphs that listGraphNodes returns.
        long numberOfGraphToBeVerified = 1 + resultDatasetGraph.size();
        for (int i = 0; i < numberOfGraphToBeVerified ; i++)
        {            
            // The expected file is passed first, so its language picks the comparison path, and
            // the first dump that matches it ends the search with true.
            boolean isIsomorphicWith = isIsomorphicWith(expectedResult, Lang.get(lang), fileBase + "_graph_" + i + ".nt", Lang.NTRIPLES);
            if ( isIsomorphicWith ) {
                return true;
            }
        }
        return false;
    }
    
    public static void writeDataset(OracleNoSqlConnection conn, 
            DatasetGraphNoSql datasetGraph, 
            final String fileName, 
            String lang) 
    {
        ms_log.debug("writeDataset: started");
        
        Iterator<Node> iter = datasetGraph.listGraphNodes();
        
        // write default graph
        ms_log.debug("writeDataset: write default graph");
        // The default graph always goes to _graph_0. The suffix is fixed as ".nt" whatever lang
        // says, so validateStorage writes with "N-TRIPLES" in order to read the dumps back as
        // N-Triples.
        writeGraph(conn, datasetGraph.getDefaultGraph(), fileName + "_graph_0.nt", lang );
        int numberOfGraphLoaded = 0;
        
        ms_log.debug("writeDataset: iterate over named graphs loaded");
        while ( iter.hasNext() ) {
            Node ng = iter.next();
            if ( ms_log.isDebugEnabled() )
                ms_log.debug("writeDataset: write graph ", ng);
            
            OracleGraphNoSql og = datasetGraph.getGraph(ng);
            // The pre-increment numbers named graphs from 1, in listing order, after the default
            // graph's 0.
            String fName = fileName + "_graph_" + (++numberOfGraphLoaded) + ".nt";
            writeGraph(conn, og, fName, lang );
        }
        ms_log.debug("writeDataset: done");
    }
    
    public static void writeGraph(OracleNoSqlConnection conn, 
            OracleGraphNoSql graph, 
            final String file,
            String lang)
    {
        long startTime = System.currentTimeMillis();
        
        if ( ms_log.isDebugEnabled() )
            ms_log.debug("writeGraph: started, save to file", file);
        
        // wrap the graph into a model
        Model mmodel = new OracleModelNoSql(graph);
        
        try {
            OutputStream out = new  FileOutputStream(file);
            
            // A null base URI means relative IRIs are not resolved against a base when writing.
            mmodel.write(out, lang, null);          
            out.close();
            
            if ( ms_log.isDebugEnabled() ) {
                ms_log.debug("writeGraph: written graph ", graph.getGraphName());
                ms_log.debug("writeGraph: done in ", (System.currentTimeMillis() - startTime) + " ms");
            }
        }
        catch (Exception ex) {
            ms_log.error("writeGraph: cannot write graph into file", ex);
            ex.printStackTrace();
        }
    }
}
