package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.util.iterator.ExtendedIterator;

/**
 * This class represents an inference-enabled graph being persisted in an 
 * Oracle NoSQL database instance. 
 * <p>
 * This type of graph is associated with a rule base whose identifier is 
 * used to select the inferred triples stored in this graph. 
 * </p>
 */
public class InferredGraphNoSql extends OracleGraphNoSql {

	
	/** Log for statistics and debug messages **/
	static SimpleLog m_log = SimpleLog.getLog(InferredGraphNoSql.class); 
	
	/**
	 * Constructs the inferred graph with default pool and batch sizes.
	 * <p>
	 * To create the graph, users must provide a valid OracleNoSqlConnection 
	 * object with an identifier. A default pool and batch size will be 
	 * associated with the graph. 
	 * </p> 
	 * @param connection Connection to the NoSQL instance
	 * @param iRuleBaseId Identifier of the rule base used to create the 
	 * inferred triples stored in this graph
	 * @throws OracleNoSqlException When provided rulebase id is not a 
	 * positive integer
	 */
	public InferredGraphNoSql(OracleNoSqlConnection connection, int iRuleBaseId) {
		// Java requires the superclass constructor first, so the base graph is built even when the
		// rule base id is then rejected.
		super(connection); 
		// Verify rule base Id
		if (iRuleBaseId <= 0)
			throw new OracleNoSqlException("Rule " + 
					"base ID must be a positive integer"); 
		m_iRuleBaseId = iRuleBaseId; 
		if (ms_bDebug == true)
			ms_log.debug("constructor: executed with rule base id ", 
					iRuleBaseId); 

	}
	
	/**
	 * Constructs the inferred graph with default pool and batch sizes, and 
	 * removes or keeps triples according to the value of parameter 
	 * <code>bClear</code>. 
	 * <p>
	 * If argument <code>bClear</code> has value <code>true</code>, the 
	 * triples of the rule base will be removed before this instance is 
	 * returned. 
	 * </p> 
	 * @param connection Connection to the NoSQL instance
	 * @param iRuleBaseId Identifier of the rule base used to 
	 * create the inferred triples stored in this graph
	 * @param bClear Boolean indicating if inferred graphs should be cleared or 
	 * not. 
	 */
	public InferredGraphNoSql(OracleNoSqlConnection connection, int iRuleBaseId,
			boolean bClear) {
		super(connection); 
		// Unlike the two-argument constructor, this one stores the id without a positivity check.
		m_iRuleBaseId = iRuleBaseId;
		// Clearing happens during construction, before the caller gets the instance. It removes
		// the triples of the given rule base.
		if (bClear == true)
			// Remove all triples from the graph
			removeAll(m_iRuleBaseId); 
		if (ms_bDebug == true)
			ms_log.debug("constructor(erase): executed"); 
	}

	/**
	 * Constructs the inferred graph with the default pool and the given 
	 * batch size. 
	 * @param connection Connection to the NoSQL instance
	 * @param iBatchSize Size of the batch executing store/delete operations
	 * @param iRuleBaseId Identifier of the rule base used to create the 
	 * inferred triples stored in this graph
	 */
	public InferredGraphNoSql(OracleNoSqlConnection connection, int iBatchSize, 
			  int iRuleBaseId) {
		// Argument order is batch size, then rule base id. Swapping the two ints still compiles.
		super(connection, iBatchSize); 
		m_iRuleBaseId = iRuleBaseId; 
		if (ms_bDebug == true)
			ms_log.debug("constructor(batchsize): executed with batch size ", 
					iBatchSize); 

	}

	/**
	 * Constructs the inferred graph specifying batch and pool sizes.
	 * @param connection Connection to the NoSQL instance
	 * @param iBatchSize Size of the batch executing store/delete operations
	 * @param iPoolSize Pool size used when loading data. 
	 * @param iRuleBaseId Identifier of the rule base used to create the 
	 * inferred triples stored in this graph
	 */
	public InferredGraphNoSql(OracleNoSqlConnection connection, int iBatchSize, 
			int iPoolSize, int iRuleBaseId) {
		super(connection, iBatchSize, iPoolSize); 
		m_iRuleBaseId = iRuleBaseId; 
		if (ms_bDebug == true)
			ms_log.debug("constructor(poolSize): executed with pool size ",
					iPoolSize); 
	}
	
    /**
     * Removes all triples stored in the NoSQL database for the rule base 
     * associated with this graph.
     */
    @Override
    public void clearRepository() {
    	// Execute remove all operation using this graph's rule base
    	if (ms_bDebug == true)
			ms_log.debug("clearRepository: started with graph ", 
					getGraphName()); 
        // Only the triples of this graph's rule base are removed.
        removeAll(m_iRuleBaseId);
    }
    
    /** 
     * Method counting the number of triples being stored in the NoSQL 
     * database. This operation is time consuming. 
     * @return Number of triples being stored in the database for a particular 
     * graph instance. 
     */
    @Override
	protected int graphBaseSize() {
    	ExtendedIterator eiInferred = null; 
    	if (ms_bDebug == true)
			ms_log.debug("graphBaseSize: execute find operation to get all" + 
					" triples"); 
    	// Null subject, predicate and object act as wildcards.
    	eiInferred = findInferred(null, null, null, false); 
    	if (eiInferred != null) {
    		if (ms_bDebug == true)
    			ms_log.debug("graphBaseSize: done"); 
    		// toList materialises every inferred triple just to count them, so cost and memory
    		// grow with the graph size.
    		return eiInferred.toList().size(); 
    	}
    	if (ms_bDebug == true)
    		ms_log.debug("graphBaseSize: no triples retrieved, return 0"); 
		// A null iterator from findInferred is reported as an empty graph.
		return 0;
	}
    
 }
