package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;

/**
 * OracleModelNoSql is a Jena Model implementation built upon Oracle NOSQL
 * key/value store.
 * Compared to a Jena memory model this implementation provides scalability
 * (build for a large number of RDF triples) and persistence (once saved triples are kept in store)
 * with the loss of the speed of access as the triple are retrieved from remote store instead 
 * of local memory.
 */
public class OracleModelNoSql extends ModelCom {

    OracleGraphNoSql graph;

    static SimpleLog ms_log = SimpleLog
        .getLog(OracleModelNoSql.class);

    static boolean ms_bDebug = ms_log.isDebugEnabled();
  
    /**
     * Create a new Jena Model from a previously build Jena Graph.
     */
    public OracleModelNoSql(OracleGraphNoSql graph) {
        // The graph passed here is what getGraph returns, so the cast in getGraph holds for every
        // instance.
        super(graph);
        if (ms_bDebug)
            ms_log.debug("constructor: done");
    }

    /**
     * Create default Jena Model without graph specified.
     */
    public static OracleModelNoSql createOracleDefaultModelNoSql(
            OracleNoSqlConnection connection)
    {
        if (ms_bDebug)
            ms_log.debug("createOracleDefaultModelNoSql: executed ");

        // Passes no attachment to the two-argument overload.
        return createOracleDefaultModelNoSql(connection, null);
    }

    /**
     * Create default Jena Model without graph specified.
     */
    public static OracleModelNoSql createOracleDefaultModelNoSql(
            OracleNoSqlConnection connection, Attachment attachment)
    {
        if (ms_bDebug)
            ms_log.debug("createOracleDefaultModelNoSql: executed ");

        // Unlike createInstance, this path does not reject a null connection before building the
        // graph.
        OracleGraphNoSql graph = new OracleGraphNoSql(connection, attachment);
        return new OracleModelNoSql(graph);

    }

    /**
     * Create an Oracle Model implementation by name
     *
     * @param name   the name of the graph
     * @param connection  Oracle NoSQL connection instance
     * @return An ModelCom which stores the graph
     */
    public static OracleModelNoSql createOracleModelNoSql(
            String name,
            OracleNoSqlConnection connection
    ) {
        if (ms_bDebug)
            ms_log.debug("createOracleModelNoSql: executed with model name ", name);

        // The name becomes a URI node. No attachment is passed along.
        return createOracleModelNoSql(NodeFactory.createURI(name), connection);
    }

    /**
     * Create an Oracle Model implementation by name
     *
     * @param uri    the name of the graph
     * @param connection  Oracle NoSQL connection instance
     * @return An ModelCom which stores the graph
     */
    public static OracleModelNoSql createOracleModelNoSql(
            Node uri,
            OracleNoSqlConnection connection, Attachment attachment
    ) {
        if (ms_bDebug)
            ms_log.debug("createOracleModelNoSql: executed ", uri);

        return createInstance(uri, connection, attachment);
    }

    /**
     * Create an Oracle Model implementation by name
     *
     * @param uri    the name of the graph
     * @param connection  Oracle NoSQL connection instance
     * @return An ModelCom which stores the graph
     */
    public static OracleModelNoSql createOracleModelNoSql(
            Node uri,
            OracleNoSqlConnection connection
    ) {
        if (ms_bDebug)
            ms_log.debug("createOracleModelNoSql: executed ", uri);

        return createOracleModelNoSql(uri,
                connection, null);
    }

    /**
     * Creates an OracleModelNoSql from a named graph
     * @param uriNode
     * @return the new model
     */
    public static OracleModelNoSql createInstance(
                                Node uriNode,
                                OracleNoSqlConnection connection
                                )
    {
        return createInstance (uriNode, connection, null);
    }


    /**
     * Creates an OracleModelNoSql from a named graph
     * @param uriNode
     * @return the new model
     */
    public static OracleModelNoSql createInstance(
                                Node uriNode,
                                OracleNoSqlConnection connection,
                                Attachment attachment
                                )
    {
        if (ms_bDebug)
            ms_log.debug("createOracleModelNoSql: executed ", uriNode);

        // Checked before the graph is built, so no graph is created without a connection.
        if (connection == null) {
            throw new NullConnectionException("Oracle NoSQL Connection"
                                             + " cannot be set to null");
        }
        // This always builds a named graph. A default-graph node is mapped to the default graph
        // IRI by the OracleNamedGraphNoSql constructor.
        OracleGraphNoSql graph =
                new OracleNamedGraphNoSql(uriNode, connection, attachment);
        return new OracleModelNoSql(graph);
    }

    @Override
    public OracleGraphNoSql getGraph()
    {
        // The cast holds because every constructor of this class takes an OracleGraphNoSql.
        return (OracleGraphNoSql)super.getGraph();
    }


    /**
     * Returns the model URI
     */
    public String getModelName ()
    {
        return getGraph().getGraphName();
    }

    /**
     * Returns the model size
     */
    @Override
    public long size()
    {
        // Delegates to the graph, so the count comes from the store rather than from memory.
        return getGraph().size();
    }

    /**
     * Save a new model in the NOSQL Store with the given degree of
     * parallelism and batch size
     *
     * @param uriNode    Node instance from model to insert
     * @param model        Model instance from model to insert
     * @param connection    connection
     * @param dop    degree of parallelism
     * @param batchSize    batch size of insert
     */
    public static void store(Node uriNode,
                             Model model,
                             OracleNoSqlConnection connection,
                             int dop,
                             int batchSize)
    {

        if (ms_bDebug) {  
            ms_log.debug("store: starts with model " + model);
            ms_log.debug("store: get graph");
        }

        // The connection is checked first and a null one throws. A null model only logs an error
        // and returns without creating a graph.
        if (connection == null) {
            throw new NullConnectionException("Oracle NoSQL Connection"
                                              + " cannot be set to null");
        }

        if (model == null) {
            ms_log.error("store:error, no model defined");
            return;
        }

        // Uses the batch-size constructor, so no attachment is applied. The degree of parallelism
        // is set before the first add, so it is in place for every insert.
        OracleGraphNoSql graph = new OracleNamedGraphNoSql(uriNode, connection, batchSize);
        graph.setDOP(dop);

        long lStartTime = 0;

        if (OracleUtilsNoSql.inTrace()) 
                lStartTime = System.currentTimeMillis();

        Triple tripleToStore;
        if (ms_bDebug) 
            ms_log.debug("store: get triples from model");
        
        
        StmtIterator stmtIterator = model.listStatements();
        ms_log.debug("store: iterate over triples retrieved from model");
        
        // Statements are handed to the graph one at a time. Batching by batchSize is left to the
        // graph.
        while (stmtIterator.hasNext()) {
            tripleToStore = stmtIterator.nextStatement().asTriple();
            if (ms_bDebug) 
                ms_log.debug("store: storing triple ", tripleToStore);
            graph.add( tripleToStore );
        }

        // The graph is closed only after every statement of the model has been passed to it.
        graph.close();

        // Elapsed time is logged only when both tracing and debug logging are on. Otherwise
        // lStartTime stays 0 and is never read.
        if (OracleUtilsNoSql.inTrace()) 
            if (ms_bDebug)
                ms_log.debug("store: done in " + (System.currentTimeMillis()-lStartTime) + " ms");

    }  


    public void load( java.io.InputStream in, org.apache.jena.riot.Lang lang, int batchSize ) throws java.io.FileNotFoundException {
        // Uses an empty base URI and a degree of parallelism of 8.
        load(in, lang, "", batchSize, 8);
    }


    public void load( String sFileName, org.apache.jena.riot.Lang lang, int batchSize ) throws java.io.FileNotFoundException, java.io.IOException {

        // The file stream is opened here and closed once the load returns or fails.
        java.io.FileInputStream in = new java.io.FileInputStream(new java.io.File(sFileName));
        try {
            load(in, lang, "", batchSize, 8);
        } finally {
            in.close();
        }
    }

    public void load( String sFileName, org.apache.jena.riot.Lang lang, String baseURI ) throws java.io.FileNotFoundException, java.io.IOException {

        java.io.FileInputStream in = new java.io.FileInputStream(new java.io.File(sFileName));
        // Applies the defaults of a batch size of 10000 and a degree of parallelism of 8.
        try {
            load(in, lang, baseURI, 10000, 8);
        } finally {
            in.close();
        }
    }

    public void load( java.io.InputStream in, org.apache.jena.riot.Lang lang, String baseURI ) throws java.io.FileNotFoundException {
        load(in, lang, baseURI, 10000, 8);
    }

    public void load( java.io.InputStream in, org.apache.jena.riot.Lang lang, String baseURI, int batchSize, int degreeOfParallelism ) {
        getGraph().load(in, lang, baseURI, batchSize, degreeOfParallelism);
    }


}
