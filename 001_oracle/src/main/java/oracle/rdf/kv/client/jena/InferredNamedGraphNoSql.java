package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Quad;

/**
 * This class represents an named-graph enabled graph being persisted in an 
 * Oracle NoSQL database instance. 
 * <p>
 * Inferred Named Graphs store an RDF name identifying a particular 
 * graph. A null graph name selects the default graph of RDF Datasets 
 * (<code>Quad.defaultGraphIRI</code>). 
 * This type of graph is associated with a rule base and it can be 
 * named using an URI or string. 
 * </p>
 */
public class InferredNamedGraphNoSql extends InferredGraphNoSql {

	/** Log for statistics and debug messages **/
	static SimpleLog m_log = SimpleLog.getLog(InferredNamedGraphNoSql.class); 

	/**
	 * Graph node holding a resource storing the name of this 
	 * graph as URI
	 */
	private Node m_graphNode = null; 

	/**
	 * Constructs an inferred-named graph from a provided graph name  
	 * with default pool and batch sizes. 
	 * <p>
	 * Graph names share the same format as URIs. If the graph name provided 
	 * is <code>null</code>, then the name of the default graph will be used. 
	 * </p> 
	 * @param strGraphName Name of the graph
	 * @param connection Connection to the NoSQL instance
	 * @param iRuleBaseId Identifier of the rule base used to create the 
	 * inferred triples stored in this graph
	 * @throws OracleNoSqlException When provided rulebase id
	 *  is not a positive integer
	 */
	public InferredNamedGraphNoSql(String strGraphName, OracleNoSqlConnection
			connection, int iRuleBaseId) {
		// The superclass constructor rejects a rule base id that is not positive, before the name
		// is handled.
		super(connection, iRuleBaseId); 
		// A null name is replaced by the default graph IRI here. The Node constructors keep null
		// and leave the getters to map it.
		if (strGraphName == null)
			// Assign the default graph name
			strGraphName = Quad.defaultGraphIRI.toString(); 
		m_graphNode = Node.createURI(strGraphName); 
		if (ms_bDebug == true)
			ms_log.debug("constructor: executed with rule base id ", 
					iRuleBaseId); 

	}
	
	/**
	 * Constructs the inferred named graph with default pool and batch sizes. 
	 * <p>
	 * If the graph node is <code>null</code>, then the name of the default 
	 * graph will be used. 
	 * </p> 
	 * @param gnName Name of the graph
	 * @param connection Connection to the NoSQL instance
	 * @param iRuleBaseId Identifier of the rule base used to create the 
	 * inferred triples stored in this graph 
	 * @throws OracleNoSqlException When provided rulebase id
	 * is not a positive integer
	 */
	public InferredNamedGraphNoSql(Node gnName, OracleNoSqlConnection 
			connection, int iRuleBaseId) {
		super(connection, iRuleBaseId); 
		// A null node is kept as given. getGraphName and getGraphNode then report the default
		// graph.
		m_graphNode = gnName; 
		if (ms_bDebug == true)
			ms_log.debug("constructor: executed"); 		
	}
	
    /**
     * Constructs the inferred named graph, optionally clearing the triples 
     * of the rule base.
     * <p>
     * If the graph node is <code>null</code>, then the name of the default 
     * graph will be used. 
     * </p> 
     * @param strGraphName Name of the graph
     * @param connection Connection to the NoSQL instance
     * @param bErased Boolean indicating if this instance must clear the graph
     * @param iRuleBaseId Identifier of the rule base used to create inferred knowledge
     */
	public InferredNamedGraphNoSql(Node strGraphName, 
			OracleNoSqlConnection connection, boolean bErased, int iRuleBaseId) {
		// This resolves to InferredGraphNoSql(connection, int, boolean), so clearing runs inside
		// the superclass constructor. m_graphNode is only assigned after it returns. Any
		// overridden getter called during the clear sees null and reports the default graph.
		super(connection, iRuleBaseId, bErased); 
		m_graphNode = strGraphName; 
		if (ms_bDebug == true)
			ms_log.debug("constructor(erased): executed"); 
	}
	
    /**
     * Constructs the inferred graph with the default pool and the given 
     * batch size. 
     * <p>
     * If the graph node is <code>null</code>, then the name of the default 
     * graph will be used. 
     * </p> 
     * @param gnName Name of the graph
     * @param connection Connection to the NoSQL instance
     * @param iBatchSize Size of the batch executing store/delete operations 
     * @param iRuleBaseId Identifier of the rule base used to create inferred 
     * knowledge
     */
	public InferredNamedGraphNoSql(Node gnName, OracleNoSqlConnection connection,
			int iBatchSize, int iRuleBaseId) {
		// This resolves to the (connection, batch size, rule base id) superclass constructor,
		// which does not check that the id is positive.
		super(connection, iBatchSize, iRuleBaseId); 
		m_graphNode = gnName; 
		if (ms_bDebug == true)
			ms_log.debug("constructor(batchsize): executed with batch size ", 
					iBatchSize); 
	}

    /**
     * Constructs the inferred named graph while specifying batch and pool 
     * sizes. 
     * <p>  
     * If the graph node is <code>null</code>, then the name of the default 
     * graph will be used. 
     * </p> 
     * @param gnName Name of the graph
     * @param connection Connection to the NoSQL instance
     * @param iBatchSize Size of the batch executing store/delete operations 
     * @param iPoolSize Pool size used when loading data. 
     * @param iRuleBaseId Identifier of the rule base used to create inferred knowledge
     */
	public InferredNamedGraphNoSql(Node gnName, OracleNoSqlConnection connection,
			int iBatchSize, int iPoolSize, int iRuleBaseId) {
		// Passed as connection, batch size, pool size, rule base id; the three ints must keep this
		// order.
		super(connection, iBatchSize, iPoolSize, iRuleBaseId); 
		m_graphNode = gnName; 
		if (ms_bDebug == true)
			ms_log.debug("constructor(poolSize): executed with pool size ",
					iPoolSize); 
	}
	
	/**
	 * Returns the name of this inferred-named graph as string. If the 
	 * inferred-named graph is an RDF default-graph, this method returns
	 * the string form of <code>Quad.defaultGraphIRI</code>.   
	 * @return Name of this named-graph as String. This value is a URI 
	 * identifying this graph
	 */
	@Override
	public String getGraphName(){
		// Both a null node and a default-graph node give the default graph IRI's string form, so
		// callers never get null.
		if (m_graphNode != null && DatasetGraphNoSql.isDefaultGraph(
				m_graphNode) == false) {
			if (ms_bDebug == true)
				ms_log.debug("getGraphName: graph is a named graph"); 
			return m_graphNode.toString();
		} else {
			if (ms_bDebug == true)
				ms_log.debug("getGraphName: graph is a default graph"); 
			return Quad.defaultGraphIRI.toString(); 
		}		
	}

	/**
	 * Returns the name of this inferred-named graph as a graph node. If 
	 * the inferred-named structure is the default-graph of RDF datasets,
	 * this method returns <code>Quad.defaultGraphIRI</code>. 
	 * @return Name of the graph as Node RDF structure
	 */
	@Override
	public Node getGraphNode(){
		// Same mapping as getGraphName, so the returned node is never null.
		if (m_graphNode != null && DatasetGraphNoSql.isDefaultGraph(
				m_graphNode) == false) {
			if (ms_bDebug == true)
				ms_log.debug("getGraphNode: graph is a named graph"); 
			return m_graphNode; 
		} else {
			if (ms_bDebug == true)
				ms_log.debug("getGraphNode: graph is a default graph"); 
			return Quad.defaultGraphIRI; 
		}		
	}

	
}
