package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Quad;

/**
 * Implements a Jena graph, the graph can be a default graph or a named graph
 *
 */
public class OracleNamedGraphNoSql extends OracleGraphNoSql {

    static SimpleLog m_log = SimpleLog.getLog(OracleNamedGraphNoSql.class);
    static boolean ms_bDebug = ms_log.isDebugEnabled();

    private Node m_graphNode = null;

    /**
    * Construct from a graph name
    * @param graphName Graph Name
    * @param connection NOSQL connection
    */
    public OracleNamedGraphNoSql(String graphName, OracleNoSqlConnection connection ) {
        super(connection);

        // A null name stands for the default graph. Unlike the Node constructors, a given name is
        // not passed through isDefaultGraph.
        if (graphName == null)
            graphName = Quad.defaultGraphIRI.toString();
        m_graphNode = Node.createURI(graphName);

        if (ms_bDebug)
            ms_log.debug("constructor: executed");
    }


    /**
    * Construct graph from a node
    * @param uri
    * @param connection
    */
    public OracleNamedGraphNoSql(Node uri, OracleNoSqlConnection connection ) {
        super(connection);

        // Every default-graph form is stored as Quad.defaultGraphIRI, so getGraphName and
        // getGraphNode report a single value for it.
        if (DatasetGraphNoSql.isDefaultGraph(uri))
            uri = Quad.defaultGraphIRI;

        m_graphNode = uri;
        if (ms_bDebug)
            ms_log.debug("constructor: executed");
    }

    /**
    * Construct graph from a node
    * @param uri
    * @param connection
    */
    public OracleNamedGraphNoSql(Node uri, OracleNoSqlConnection connection,
                                 Attachment attachment) {
        super(connection, attachment);

        if (DatasetGraphNoSql.isDefaultGraph(uri))
            uri = Quad.defaultGraphIRI;

        m_graphNode = uri;
        if (ms_bDebug)
            ms_log.debug("constructor: executed");
    }

    /**
    * Construct graph from node to follow adding triples would result in
    * deleting a previously store graph
    * @param uri
    * @param connection
    * @param eraseGraph Boolean if true erases graph
    */
    public OracleNamedGraphNoSql(Node uri, OracleNoSqlConnection connection, boolean eraseGraph) {
        super(connection);

        if (DatasetGraphNoSql.isDefaultGraph(uri))
            uri = Quad.defaultGraphIRI;

        m_graphNode = uri;

        // Clearing runs during construction, before any triple can be added. Existing data of this
        // graph is dropped as soon as the object exists.
        if (eraseGraph) {
            if (ms_bDebug)
                ms_log.debug("constructor: erase graph option is turned on");
            clearRepository(); // no condition, on construct, drop old data
        }
        if (ms_bDebug)
            ms_log.debug("constructor(erase): executed, erase set to ", eraseGraph);
    }

    /**
    * Construct from a graph model
    * @param uri    graph node
    * @param connection Oracle NoSQL connection
    * @param batchSize batch size of insert
    */
    public OracleNamedGraphNoSql(Node uri, OracleNoSqlConnection connection, int batchSize) {
        super(connection, batchSize);

        if (DatasetGraphNoSql.isDefaultGraph(uri))
            uri = Quad.defaultGraphIRI;

        m_graphNode = uri;
        if (ms_bDebug)
            ms_log.debug("constructor(batchsize): executed with batch size ", batchSize);
    }

    /**
     * Construct from a graph model
     * @param uri    graph node
     * @param connection Oracle NoSQL connection
     * @param batchSize batch size of insert
     * @param poolSize size of the connection pool
     */
    public OracleNamedGraphNoSql(Node uri, OracleNoSqlConnection connection, int batchSize, int poolSize) {

        super(connection, batchSize, poolSize);

        if (DatasetGraphNoSql.isDefaultGraph(uri))
            uri = Quad.defaultGraphIRI;

        m_graphNode = uri;

        if (ms_bDebug)
            ms_log.debug("constructor(poolsize): executed pool size ", poolSize);
    }

    public String getGraphName() {

        String sGraphName;
        // A null or default node yields the default graph IRI string, so this never returns null.
        if (m_graphNode != null && !DatasetGraphNoSql.isDefaultGraph(m_graphNode)) {
            if (ms_bDebug)
                ms_log.debug("getGraphName: graph is a named graph");
            sGraphName = m_graphNode.toString();
        }
        else {
            if (ms_bDebug)
                ms_log.debug("getGraphName: graph is a default graph");
            sGraphName = Quad.defaultGraphIRI.toString();
        }
        return sGraphName;
    }


    public Node getGraphNode() {

        Node uriNode;
        // Follows the same rule as getGraphName, so the returned node is never null.
        if (m_graphNode != null && !DatasetGraphNoSql.isDefaultGraph(m_graphNode)) {
            if (ms_bDebug)
                ms_log.debug("getGraphNode: graph is a named graph");
            uriNode = m_graphNode;
        }
        else {
            if (ms_bDebug)
                ms_log.debug("getGraphNode: graph is a default graph");
            uriNode = Quad.defaultGraphIRI;
        }
        return uriNode;
    }


}
