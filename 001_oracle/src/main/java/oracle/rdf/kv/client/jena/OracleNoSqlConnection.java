package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import oracle.kv.Consistency;
import oracle.kv.Direction;
import oracle.kv.Durability;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.Key;
import oracle.kv.KeyValueVersion;
import oracle.kv.RequestTimeoutException;
import oracle.kv.StoreIteratorConfig;
import oracle.kv.Value;
import oracle.kv.ValueVersion;
import oracle.kv.Version;

/**
 * 
 * Public class representing an Oracle NoSQL server and available API
 *
 */
public class OracleNoSqlConnection {

	private KVStore m_kvstore;
	private String m_szHostName = "localhost";
	private String m_szStoreName = "mystore"; 
	private String m_szHostPort = "5000";
	/**
	 * Stays null until setConnId is called.
	 */
	private String m_szConnId = null;
	private boolean m_bClosed = false;
	private OracleNoSqlPool m_pool = null;
	/**
	 * ms_bDebug and ms_bIntrace are read once when the class loads, so later changes to the log
	 * level or trace setting do not affect the guarded debug and timing output.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(OracleNoSqlConnection.class);
	static boolean ms_bDebug = ms_log.isDebugEnabled();
	static boolean ms_bIntrace = OracleUtilsNoSql.inTrace();
	
	/**
	 * Per-operation timeout in m_timeoutUnit; 0 means the store's default request timeout.
	 */
	static int REQ_TIMEOUT = 0; 
	static final String NOSQL_REQ_TIMEOUT = "oracle.rdf.kv.client.jena.NOSQL_REQ_TIMEOUT";
	static int REQ_MAX_TRYOUT = 3;
	static final String NOSQL_REQ_MAX_TRYOUT = "oracle.rdf.kv.client.jena.NOSQL_REQ_MAX_TRYOUT";
	/**
	 * Null whenever REQ_TIMEOUT is 0.
	 */
	static TimeUnit m_timeoutUnit;
	
	static{
		// Both system properties are read once, when the class loads. A missing or non-numeric
		// value makes parseInt throw. The exception is dropped, so the -1 sentinel stays and the
		// defaults below apply.
		int nRequestTimeout = -1;
		try{			
			nRequestTimeout = Integer.parseInt(System.getProperty(NOSQL_REQ_TIMEOUT));
		}catch(Exception e){}
		// Only 1 to Integer.MAX_VALUE-1 is accepted, and it is taken as seconds; for example "30"
		// gives a 30 second per-operation timeout. Any other value leaves REQ_TIMEOUT at 0 with a
		// null unit, which the KVStore API treats as "use the store's default request timeout".
		if(nRequestTimeout > 0 && nRequestTimeout < Integer.MAX_VALUE){
			REQ_TIMEOUT = nRequestTimeout;
			m_timeoutUnit = TimeUnit.SECONDS;
		}else{
			REQ_TIMEOUT = 0;
			m_timeoutUnit = null;
		}
		int nReqTryout = -1;
		try{			
			nReqTryout = Integer.parseInt(System.getProperty(NOSQL_REQ_MAX_TRYOUT));
		}catch(Exception e){}
		// The accepted range is 1 to Integer.MAX_VALUE-1, otherwise 3. Retry checks compare a try
		// count starting at 0 using "<", so the value 3 allows one first attempt plus three
		// retries.
		if(nReqTryout > 0 && nReqTryout < Integer.MAX_VALUE){
			REQ_MAX_TRYOUT = nReqTryout;
		}else{
			REQ_MAX_TRYOUT = 3;
		}		
	}
	
	/**
	 * Creates a new OracleNoSqlConnection object
	 * @param szStoreName - Store name related to Oracle NoSQL Server
	 * @param szHostName - Host name of the Oracle NoSQL Server
	 * @param szHostPort - Host port of the Oracle NoSQL Server
	 */
	OracleNoSqlConnection(String szStoreName, String szHostName, String szHostPort){
		
		ms_log.debug("constructor: started");
		m_szStoreName = szStoreName;
		m_szHostName = szHostName;
		m_szHostPort = szHostPort;
		
		// Timing is taken unconditionally here, whereas the other constructor reads the clock only
		// when tracing is on.
		long t1 = System.currentTimeMillis();
		
		try{
			
			ms_log.debug("constructor: create KV store connection");
			
			//create and return KVStore handle
			m_kvstore = KVStoreFactory.getStore(new KVStoreConfig(m_szStoreName, m_szHostName + ":" + m_szHostPort));
			
			if(ms_bDebug){
				ms_log.debug("constructor: done in ", (System.currentTimeMillis()-t1) + " ms");
			}
			
		}catch(IllegalArgumentException e){
			ms_log.error("constructor:error, Illegal arguments. Exception is ", e);
			// IllegalArgumentException passes through unchanged, while FaultException surfaces as
			// ConnectionCreationException; the FaultException details appear only in the error
			// log.
			throw e;
		}catch(FaultException e){
			ms_log.error("constructor: error, Jena adapter cannot connect to the NoSQL Database. Exception is ", e);
			throw new ConnectionCreationException("Oracle NoSQL connection cannot be created");
		}
	}

	/**
	 * Creates a new OracleNoSqlConnection object
	 * @param szStoreName - Store name related to Oracle NoSQL Server
	 * @param szHostName - Host name of the Oracle NoSQL Server
	 * @param szHostPort - Host port of the Oracle NoSQL Server
	 * @param lRequestTimeout - request timeout in milliseconds, used only if positive
	 */
	OracleNoSqlConnection(String szStoreName, String szHostName, String szHostPort, long lRequestTimeout){
		
		ms_log.debug("constructor: started");
		m_szStoreName = szStoreName;
		m_szHostName = szHostName;
		m_szHostPort = szHostPort;
		
		long t1 = 0; 
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
		
		try{
			
			ms_log.debug("constructor: create KV store connection");
			
			//create and return KVStore handle
			KVStoreConfig kvstoreConfig = new KVStoreConfig(m_szStoreName, m_szHostName + ":" + m_szHostPort);
			// This timeout is set store-wide through KVStoreConfig, in milliseconds, and only when
			// positive; 0 or a negative value keeps the client default. It is separate from the
			// per-operation REQ_TIMEOUT read from system properties.
			if(lRequestTimeout > 0 && lRequestTimeout < Long.MAX_VALUE){
				kvstoreConfig.setRequestTimeout(lRequestTimeout, TimeUnit.MILLISECONDS);
			}
			m_kvstore = KVStoreFactory.getStore(kvstoreConfig);
			
			if(ms_bDebug && ms_bIntrace){
				ms_log.debug("constructor: done in ", (System.currentTimeMillis()-t1) + " ms");
			}
			
		}catch(IllegalArgumentException e){
			ms_log.error("constructor:error, Illegal arguments. Exception is ", e);
			throw e;
		}catch(FaultException e){
			ms_log.error("constructor: error, Jena adapter cannot connect to the NoSQL Database. Exception is ", e);
			throw new ConnectionCreationException("Oracle NoSQL connection cannot be created");
		}
	}
	
	/**
	 * Closes this Oracle NoSQL Server Database and frees resources
	 */
	public void close(){
		// check to make sure this connection is not closed already
		if(m_bClosed || m_kvstore == null){
			ms_log.debug("close: connection is already closed");
			return;
		}
	
		// A pooled connection is handed back to its pool and its KVStore handle stays open.
		// m_bClosed is set only when there is no pool, so isClosed and validateConnection keep
		// accepting a pooled connection after close.
		if(m_pool != null){
			ms_log.debug("close: connection belongs to a pool, just free resource");
			m_pool.freeResource(this);
		}else{
			ms_log.debug("close: closing KV store connection");
			m_kvstore.close();
			m_bClosed = true;
		}
		
		ms_log.debug("close: done");	
	}
	
	
	// ---------------------------------------------------------------------------------------
	// ------------------------- other methods ----------------------------------------------
	// ---------------------------------------------------------------------------------------


	/**
	 * Gets number of objects with the given key
	 * @param key: - Key searched for
	 * @param nMajorKeyComponents - number of major key components to be used in the find query (whole major key components should be used)
	 * @return number of records with given key
	 */
	long count(Key key, int nMajorKeyComponents){
		validateConnection();
		try{
			//start retrieving objects with key
			if(ms_bDebug && key != null){
				ms_log.debug("count: started with key ", key.toString());
			}
	
	    	long t1 = 0;
	    	if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
	    	
	    	ms_log.debug("count: execute find operation and iterate over results");
	    	
	    	// Counting walks every matching record on the client with NONE_REQUIRED consistency,
	    	// so the result may lag recent writes and costs a full pass over the key range. A null
	    	// key gives a null iterator, which counts as 0.
	    	Iterator<KeyValueVersion> itRecords = find(key, Consistency.NONE_REQUIRED, nMajorKeyComponents, 0, null);
			long lCount = 0;
			if(itRecords != null){				
				while(itRecords.hasNext()){					
					itRecords.next();
					lCount++;			
				}
				
				if(ms_bIntrace && ms_bDebug){ ms_log.debug("count: done in (ms) ", (System.currentTimeMillis()-t1) + ", size is " + lCount); }
				return lCount;
				
			}else{
				ms_log.debug("count: key not found, return 0");
				return 0;
			}
		}catch(ClosedConnectionException e){
			throw e;
		}catch(RequestTimeoutException e){
			ms_log.error("count: error is ", e);
			return 50000;
		}
		
	}
	
	
	/**
	 * Creates an instance of the Oracle NoSQL Server 
	 * @param szStoreName - Store name related to Oracle NoSQL Server
	 * @param szHostName - Host name of the Oracle NoSQL Server
	 * @param szHostPort - Host port of the Oracle NoSQL Server
	 * @return this NoSQL server database
	 */
	public static OracleNoSqlConnection createInstance(String szStoreName, String szHostName, String szHostPort){
		ms_log.debug("createInstance: executed");
		return new OracleNoSqlConnection(szStoreName, szHostName, szHostPort);
		
	}

	/**
	 * Creates an instance of the Oracle NoSQL Server 
	 * @param szStoreName - Store name related to Oracle NoSQL Server
	 * @param szHostName - Host name of the Oracle NoSQL Server
	 * @param szHostPort - Host port of the Oracle NoSQL Server
	 * @param lRequestTimeoutMs - request timeout in milliseconds
	 * @return this NoSQL server database
	 */
	public static OracleNoSqlConnection createInstance(String szStoreName, String szHostName, String szHostPort, long lRequestTimeoutMs){
		ms_log.debug("createInstance: executed");
		return new OracleNoSqlConnection(szStoreName, szHostName, szHostPort, lRequestTimeoutMs);
		
	}
	
	
	/**
	 * Closes this Oracle NoSQL Server database and frees allocated resources
	 */
	public void dispose(){
		ms_log.debug("dispose: executed");
		close();
	}
	
		
	/**
	 * Finds all records matching given key with given consistency
	 * @param keyStart - Given key
	 * @param consistency - Consistency level required to execute this method, if 'null' no consistency level is required
	 * @return an iterator object pointing onto the records
	 */
	protected Iterator<KeyValueVersion> find(Key keyStart, 
											 Consistency consistency, 
											 int nMajorKeyComponents, 
											 StoreIteratorConfig storeIteratorCfg){
		// Starts the retry counter at 0 and uses the default batch size of 10000.
		return find(keyStart, consistency, nMajorKeyComponents, 0, 10000, storeIteratorCfg);
	}

	
	/**
	 * Finds all records matching given key with given consistency
	 * @param keyStart - Given key
	 * @param consistency - Consistency level required to execute this method, if 'null' no consistency level is required
	 * @return an iterator object pointing onto the records
	 */
	protected Iterator<KeyValueVersion> find(Key keyStart, 
											 Consistency consistency, 
											 int nMajorKeyComponents,
											 int nBatchSize, 
											 StoreIteratorConfig storeIteratorCfg){
		// Batch sizes below 10000 are raised to it, so 500 becomes 10000; larger values are passed
		// on unchanged.
		if(nBatchSize < 10000){ nBatchSize = 10000; }
		return find(keyStart, consistency, nMajorKeyComponents, 0, nBatchSize, storeIteratorCfg);
	}
	
	
	/**
	 * Finds all records matching given key with given consistency
	 * @param keyStart - Given key
	 * @param consistency - Consistency level required to execute this method, if 'null' no consistency level is required
	 * @return an iterator object pointing onto the records
	 */
	private Iterator<KeyValueVersion> find(Key keyStart, 
										   Consistency consistency, 
										   int nMajorKeyComponents,
										   int nTryCount,
										   int nBatchSize, 
										   StoreIteratorConfig storeIteratorCfg){
		
		validateConnection();
		
		try{
			
			if(ms_bDebug){
				ms_log.debug("find: major path size " + (keyStart == null ? (" null key") : Integer.toString(keyStart.getMajorPath().size()))); 
				ms_log.debug("find: minor path size " + (keyStart == null ? (" null key") : Integer.toString(keyStart.getMinorPath().size())));
			}
			
			// multiGetIterator only walks records under one complete major path, so it is used
			// only when the key holds at least the requested major components plus the two extra
			// elements. For example, with nMajorKeyComponents = 2 the major path needs 4 or more
			// elements. Shorter keys fall through to a store scan.
			if(keyStart != null && 
					// two additional key elements representing graphName and NoSQLKey 
					keyStart.getMajorPath().size() >= nMajorKeyComponents+2 ){
				
				if(ms_bDebug){ ms_log.debug("find: major path size is complete, use multiGet"); }
				long t1 = 0;
			    if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
				Iterator<KeyValueVersion> result =  m_kvstore.multiGetIterator(Direction.FORWARD,
		 															   	   	   nBatchSize,
		 															   	   	   keyStart,
		 															   	   	   null,
		 															   	   	   null,
		 															   	   	   consistency,
		 															   	   	   REQ_TIMEOUT,
		 															   	   	   m_timeoutUnit);
				if(ms_bIntrace && ms_bDebug){ ms_log.debug("find: done in (ms) ", (System.currentTimeMillis()-t1)); }
				return result;

			}else if(keyStart != null){
				if(ms_bDebug){ ms_log.debug("find: major path size is incomplete, use storeIterator"); }
				
				long t1 = 0;
			    if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
				Iterator<KeyValueVersion> result = null;
			   
				// A non-null StoreIteratorConfig selects the parallel scan overload; null keeps a
				// single-threaded scan.
				if(storeIteratorCfg != null){
					ms_log.debug("find: use parallel storeIterator");
					// Store iterators only support UNORDERED direction. The batch size is fixed at
					// 10000 on this branch, so nBatchSize has no effect here.
					result = m_kvstore.storeIterator(Direction.UNORDERED,
												 	 10000,
													 keyStart,
													 null,
													 null,
													 consistency,
													 REQ_TIMEOUT, 
													 m_timeoutUnit,
													 storeIteratorCfg);
					
				}else{
					ms_log.debug("find: use single threaded storeIterator");
					result = m_kvstore.storeIterator(Direction.UNORDERED,
							 						 10000,
							 						 keyStart,
							 						 null,
							 						 null,
							 						 consistency,
							 						 REQ_TIMEOUT, 
							 						 m_timeoutUnit);					
				}
				if(ms_bIntrace && ms_bDebug){ ms_log.debug("find: done in (ms) ", (System.currentTimeMillis()-t1)); }
				return result;
				
			}else{
				// A null key yields null rather than an empty iterator, so every caller must check
				// for null before iterating.
				ms_log.error("find: key not found, return null");
				return null;
			}
			
		}catch(ClosedConnectionException e){
			throw e;
		}catch(RequestTimeoutException e){
			// The retry recurses with the same arguments and a try count one higher, and rethrows
			// once the count reaches REQ_MAX_TRYOUT. Only the call that builds the iterator is
			// inside this try; timeouts raised later by hasNext or next reach the caller directly.
			if(nTryCount < REQ_MAX_TRYOUT){
				return find(keyStart, consistency, nMajorKeyComponents, nTryCount + 1, nBatchSize, storeIteratorCfg);
			}else{
				ms_log.error("find: request timeout exceeded, max tryouts reached", e);
				throw e;
			}
		}
	}
	
	
	/**
	 * Check whether at least one key value is available
	 * @return true if the given key has one element found, otherwise false
	 */
	protected boolean findOneElementFrom(Key key, 
										 Consistency consistency, 
										 int nMajorKeyComponents, 
										 StoreIteratorConfig storeIteratorCfg){
		return findOneElementFrom(key, consistency, nMajorKeyComponents, 0, storeIteratorCfg);
	}
	
	private boolean findOneElementFrom(Key key, 
									   Consistency consistency, 
	 								   int nMajorKeyComponents, 
	 								   int nTryCount,
	 								   StoreIteratorConfig storeIteratorCfg){
		validateConnection();
		try{
			//getting columns for given key component
			Iterator<KeyValueVersion> iteratorRecords = find(key, consistency, nMajorKeyComponents, nTryCount, 1, storeIteratorCfg);
			if(iteratorRecords != null && iteratorRecords.hasNext()){
				return true;
			}else{
				return false;
			}
		}catch(ClosedConnectionException e){
			throw e;
		}catch(RequestTimeoutException e){
			// A timeout reaching this point has already used up find's retries, or came from
			// hasNext. This layer retries again with the next count, so together the two layers
			// can make more than REQ_MAX_TRYOUT + 1 attempts.
			if(nTryCount < REQ_MAX_TRYOUT){
				return findOneElementFrom(key, consistency, nMajorKeyComponents, nTryCount + 1, storeIteratorCfg);
			}else{
				ms_log.error("find: request timeout exceeded, max tryouts reached", e);
				throw e;
			}
		}
	}
	

	/**
	 * Retrieves an RDF resource value from the Oracle NoSQL Server based on given id
	 * @param szId id of the RDF resource to be loaded
	 * @return value of the RDF resource or null if key is not found
	 */
	String findRdfResource(String szId){		
		return findRdfResource(szId, 0);
	}
	
	/**
	 * Retries on timeout until nTryCount reaches REQ_MAX_TRYOUT; a caller that passes a higher
	 * starting count gets fewer retries.
	 */
	String findRdfResource(String szId, int nTryCount){		
		
		if(ms_bDebug){ ms_log.debug("findRdfResource: started"); }
		
		validateConnection();
		
		String szValue = null;
		try{
			long t1 = 0;
			if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
			
			//create a key from node data
			Key keyToSearch = OracleUtilsNoSql.getKeyFromString(szId, "N", false);
			if(ms_bDebug && keyToSearch != null){ ms_log.debug("findRdfResource: key", keyToSearch.toString()); }
			
			//search for a value of the key
			ValueVersion valueVersion = m_kvstore.get(keyToSearch);
			if(ms_bIntrace && ms_bDebug){ ms_log.error("findRdfResource: time to get path in (ms) " + (System.currentTimeMillis()-t1)); }
			
			if(valueVersion != null){
				ms_log.debug("findRdfResource: rdf resource is not null");
				final byte[] rdfValueByte = valueVersion.getValue().getValue();
				szValue = OracleUtilsNoSql.getBytesAsUTF8String(rdfValueByte);
			}else{
				ms_log.debug("findRdfResource: rdf resource is null");				
			}

		}catch(ClosedConnectionException e){
			throw e;
		}catch(RequestTimeoutException e){
			if(nTryCount < REQ_MAX_TRYOUT){
				return findRdfResource(szId, nTryCount + 1);
			}else{
				ms_log.error("find: request timeout exceeded, max tryouts reached", e);
				throw e;
			}
		}catch(UnsupportedEncodingException e){
			// An encoding failure is only logged, so the caller gets null just as for a missing
			// record.
			ms_log.error("findRdfResource: encoding not supported");
		}
		
		return szValue;
	}

	/**
	 * Gets Oracle NoSQL database connection string identificator
	 * @return connection string identificator
	 */
	String getConnId(){
		ms_log.debug("getConnId: executed");
		return this.m_szConnId;
	}
	
	/**
	 * Returns all elements from the graph names collection as a Node vector. The result cannot be 'null'. If there is no collection object registered, return an empty vector.
	 * @return all elements from the graph names collection
	 */
	protected Vector<Node> getPossibleGraphNodes(){
		
		if(ms_bDebug){ ms_log.debug("getGraphNodes: executed"); }

		validateConnection();

		Vector<Node> vNodes = new Vector<Node>();
	
		//GRAPH is not distinguished
		String szG = "G";

		if(ms_bDebug){ ms_log.debug("getGraphNodes: execute find to retrieve elements with key", (" 'G' representing a graph node")); }
		
		//get key for graph name records
		Key key = OracleUtilsNoSql.getKeyFromString(null, szG, false);
		Iterator<KeyValueVersion> it = find(key, null, OracleUtilsNoSql.getMajorKeyColumns(szG), 0, null);
		
		//iterate over results and set Node iterator
		ms_log.debug("getGraphNodes: iterate over results and set Node iterator");
		// No matching key means no graph names; the result is then an empty vector, never null.
		if(it == null){
			//there are no graph names, return an empty vector 
			ms_log.debug("getGraphNodes: no graph names found");				
		}else{
			while(it.hasNext()){
				KeyValueVersion kvv = it.next();
				
				// Records without a value are skipped.
				if(kvv.getValue() != null){
					try {
						String szValue = OracleUtilsNoSql.getBytesAsUTF8String(kvv.getValue().getValue());
						
						Node node = null;
						// A null or empty string leaves node null. Vector.contains also matches
						// null, so at most one null entry is added.
						if(szValue != null && szValue.length() > 0){ node = NodeFactory.createURI(szValue); }
						
						// contains scans the vector linearly, so removing duplicates costs O(n²)
						// for n graph names. The vector keeps first-seen order, which follows the
						// unordered scan.
						if(!vNodes.contains(node)){
							if(ms_bDebug){ ms_log.debug("getGraphNames: graph name " + szValue + " found"); }
							vNodes.add(node);
						}
					} catch (UnsupportedEncodingException e) {
						ms_log.debug("storeGraphName: graph name cannot be encoded to UTF-8", e); 
					}					
				}
			}					
		}
		return vNodes;
	}
	
	/**
	 * Gets Host name related to this Oracle NoSQL Server
	 * @return Host name
	 */
	public String getHostName(){
		ms_log.debug("getHostName: executed");
		return m_szHostName;
	}
	
	/**
	 * Gets Host port number related to this Oracle NoSQL Server
	 * @return Host port number
	 */
	public String getHostPort(){
		ms_log.debug("getHostPort: executed");
		return m_szHostPort;
	}
	
	/**
	 * Gets pool that this connection belongs to
	 * @return pool related to this connection
	 */
	protected OracleNoSqlPool getOracleNoSqlPool(){
		ms_log.debug("getOracleNoSqlPool: executed");
		return this.m_pool;
	}
	
	/**
	 * Gets Store Name opened by this Oracle NoSQL Server
	 * @return Store name
	 */
	public String getStoreName(){
		ms_log.debug("getStoreName: executed");
		return m_szStoreName;
	}
	
	/**
	 * Checks if this connection has been closed
	 * @return true if connection has been closed, false - otherwise
	 */
	public boolean isClosed(){
		ms_log.debug("isClosed: executed");
		return m_bClosed;
	}
		
	// -------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------- other methods ---------------------------------------------------------
	// -------------------------------------------------------------------------------------------------------------------
		
	/**
	 * Prints records from Oracle NoSQL Database
	 * @return number of records printed
	 */
	long printAllRecords(){
		
		ms_log.debug("printAllRecords: started");
		validateConnection();
		
		long lRecords = 0;
		long t1 = 0;
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
		
		ms_log.debug("printAllRecords: create pool");
		OracleNoSqlPool jenaBdbPool = null;
		try{
			// One pool serves only the quad and samp steps; the resource, namespace and graph name
			// steps run on this connection. The 6 equals the number of prefixes each bulk step
			// starts a worker for. The finally block closes the pool even if a step throws.
			jenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 6, true);
			
			//print all quad records
			ms_log.debug("printAllRecords: remove all quad records");
			lRecords += printAllQuadRecords(jenaBdbPool);
			
			//print all samp quad records
			ms_log.debug("printAllRecords: remove all samp quad records");
			lRecords += printAllSampRecords(jenaBdbPool);
	
			//print all RDF resource records
			ms_log.debug("printAllRecords: remove all RDF resource records");
			lRecords += printAllRDFResRecords(jenaBdbPool);
			
			//print all name space records
			ms_log.debug("removeAllRecords: remove all namespace records");
			lRecords += printAllNSRecords();
			
			//print all graph names
			ms_log.debug("printAllRecords: remove all graph name records");
			lRecords += printAllGraphNames();
			
			if(ms_bIntrace && ms_bDebug){
				ms_log.debug("printAllRecords: retrieved ", lRecords);
				ms_log.debug("printAllRecords: executed in ", (System.currentTimeMillis()-t1)); 
			}
			return lRecords;
		}finally{
			if(jenaBdbPool != null){
				ms_log.debug("printAllRecords: close pool");
				jenaBdbPool.close();
			}
		}
	}
	
	/**
	 * Prints all RDF resource records for this store
	 */
	long printAllRDFResRecords(){
	
		ms_log.debug("printAllRDFResRecords: started, create pool");
		validateConnection();
			
		OracleNoSqlPool ojenaBdbPool = null;
		try{
			// A one-connection pool. The overload below uses it only for its debug output and then
			// reads through this connection.
			ojenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 1, true);

			ms_log.debug("printAllRDFResRecords: remove records");
			return printAllRDFResRecords(ojenaBdbPool);
		}finally{
			if(ojenaBdbPool != null){
				ms_log.debug("printAllRDFResRecords close pool");
				ojenaBdbPool.close();
			}
		}
	}
	
	/**
	 * Prints all RDF resource records for this store
	 */
	long printAllRDFResRecords(OracleNoSqlPool ojenaBdbPool){

		if(ms_bDebug && ojenaBdbPool != null){ ms_log.debug("printAllRDFResRecords: started with pool size ", ojenaBdbPool.size()); }
			
		validateConnection();
		
		try{
			ms_log.debug("printAllRDFResRecords: start");
						
			//get key for RDF resource records
			if(ms_bDebug){ ms_log.debug("printAllRDFResRecords: execute find to retrieve all records ", "from the NoSQL Database"); }
			Key key = OracleUtilsNoSql.getKeyFromString(null, "N", false);
			
			//number of major path components to be used 
			int nMajorKeyComponents = OracleUtilsNoSql.getMajorKeyColumns("N");			
			
			return printAllKeyRecords(key, null, nMajorKeyComponents);
			
		}catch(Exception e){
			ms_log.error("printAllRDFResRecords: error, exception is " + e);
		}
		return 0;
	}		
	
	/**
	 * Prints all name space records for this store
	 */
	long printAllNSRecords(){
	
		validateConnection();
		
		try{
			ms_log.debug("printAllNSRecords: start");
						
			//get key for name space records
			if(ms_bDebug){ ms_log.debug("printAllNSRecords: execute find to retrieve all records ", "from the NoSQL Database"); }
			Key key = OracleUtilsNoSql.getKeyFromString(null, "NS", false);
			
			//number of major path components to be used 
			int nMajorKeyComponents = OracleUtilsNoSql.getMajorKeyColumns("NS");			
			
			return printAllKeyRecords(key, null, nMajorKeyComponents);
			
		}catch(Exception e){
			ms_log.error("printAllNSRecords: error, exception is " + e);
		}
		return 0;
	}		

	/**
	 * Prints all graph names 
	 */
	long printAllGraphNames(){
	
		validateConnection();
		
		try{
			ms_log.debug("printAllGraphNames: start");
						
			//get key for graph name records
			if(ms_bDebug){ ms_log.debug("printAllGraphNames: execute find to retrieve all records ", "from the NoSQL Database"); }
			Key key = OracleUtilsNoSql.getKeyFromString(null, "G", false);
			
			//number of major path components to be used 
			int nMajorKeyComponents = OracleUtilsNoSql.getMajorKeyColumns("G");			
			
			return printAllKeyRecords(key, null, nMajorKeyComponents);
			
		}catch(Exception e){
			ms_log.error("printAllGraphNames: error, exception is " + e);
		}
		return 0;
	}		

	/**
	 * Prints all quad records from Oracle NoSQL Database
	 * @return number of records printed
	 */
	long printAllQuadRecords(){
		
		ms_log.debug("printAllQuadRecords: started, create pool");
		validateConnection();
		
		OracleNoSqlPool ojenaBdbPool = null;
		try{
			ojenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 6, true);
			
			ms_log.debug("printAllQuadRecords: remove records");
			return printAllQuadRecords(ojenaBdbPool);
		}finally{
			if(ojenaBdbPool != null){
				ms_log.debug("printAllQuadRecords: close pool");
				ojenaBdbPool.close();
			}
		}
	}
	
	/**
	 * Prints all quad records from Oracle NoSQL Database
	 * @return number of records printed
	 */
	long printAllQuadRecords(OracleNoSqlPool ojenaBdbPool){
		
		if(ms_bDebug && ojenaBdbPool != null){ ms_log.debug("printAllQuadRecords: started with pool size ", ojenaBdbPool.size()); }
		
		validateConnection();
		
		long lRecords = 0;
		long t1 = 0;
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
			
		List<OracleThreadNoSql> listTh = new ArrayList<OracleThreadNoSql>();
		
		// One worker thread per record prefix. Upper-case prefixes are used for quads here, and
		// the lower-case ones in printAllSampRecords are used for samp records.
		String[] szaChars = new String[]{"F", "E", "A", "B", "C", "D"};
		BulkKVRecordExecuterNoSql fce;
		for(int i=0; i < szaChars.length; i++){

			if(ms_bDebug){ ms_log.debug("printAllQuadRecords: create thread for records ", szaChars[i]); }
			
			//operation type 1: print records
			int nOperationType = 1;
			fce = new BulkKVRecordExecuterNoSql(ojenaBdbPool, szaChars[i], nOperationType);
			OracleThreadNoSql th = new OracleThreadNoSql(fce);
			th.setName("fetch_print_quad_thread_" + i);					
			th.start();
			listTh.add(th);			
		}

		int nRunningThreads = 0;
		// Polls isAlive without sleeping until every worker has finished. The per-worker counts
		// are read only afterwards, so each total is final.
		do{
			nRunningThreads = 0;
			for(Iterator<OracleThreadNoSql> it = listTh.iterator(); it.hasNext();){
				OracleThreadNoSql th = it.next();
				if(th.isAlive()){ nRunningThreads++; }
			}
			if(ms_bIntrace && System.currentTimeMillis() - t1 % 1000 == 0  && ms_bDebug){
				ms_log.debug("printAllQuadRecords: fetch threads still running");					
			}
		}while(nRunningThreads > 0);
		
		for(int i=0; i < listTh.size(); i++){

			ms_log.debug("printAllQuadRecords: add quads removed to counter");
			final BulkKVRecordExecuterNoSql target = ((BulkKVRecordExecuterNoSql)listTh.get(i).getTarget());
			// The result is the sum of the six per-prefix counters.
			lRecords += target.getRecordsProcessed();
		}
		
		if(ms_bIntrace && ms_bDebug){
			ms_log.debug("printAllQuadRecords: retrieved ", lRecords);
			ms_log.debug("printAllQuadRecords: executed in ", (System.currentTimeMillis()-t1)); 
		}
		return lRecords;
	}
	
	/**
	 * Prints all samp quad records from the database
	 */
	long printAllSampRecords(){
		
		ms_log.debug("printAllSampRecords: started, create pool");
		validateConnection();
		
		OracleNoSqlPool ojenaBdbPool = null;
		try{
			ojenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 6, true);
			
			ms_log.debug("printAllSampRecords: remove records");
			return printAllSampRecords(ojenaBdbPool);
		}finally{
			if(ojenaBdbPool != null){
				ms_log.debug("printAllSampRecords: close pool");
				ojenaBdbPool.close();
			}
		}
	}
	
	/**
	 * Prints all samp quad records from the database
	 * @param ojenaBdbPool - pool of connections used by the worker threads
	 */
	long printAllSampRecords(OracleNoSqlPool ojenaBdbPool){
		
		if(ms_bDebug && ojenaBdbPool != null){ ms_log.debug("printAllSampRecords: started with pool size ", ojenaBdbPool.size()); }
		
		validateConnection();
		
		long lRecords = 0;
		long t1 = 0;
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
			
		List<OracleThreadNoSql> listTh = new ArrayList<OracleThreadNoSql>();
		
		String[] szaChars = new String[]{"f", "e", "a", "b", "c", "d"};
		BulkKVRecordExecuterNoSql fce;
		for(int i=0; i < szaChars.length; i++){

			if(ms_bDebug){ ms_log.debug("printAllSampRecords: create thread for records ", szaChars[i]); }
			
			//operation type 1: print records
			int nOperationType = 1;
			fce = new BulkKVRecordExecuterNoSql(ojenaBdbPool, szaChars[i], nOperationType);
			OracleThreadNoSql th = new OracleThreadNoSql(fce);
			th.setName("fetch_print_samps_thread_" + i);					
			th.start();
			listTh.add(th);			
		}

		int nRunningThreads = 0;
		do{
			nRunningThreads = 0;
			for(Iterator<OracleThreadNoSql> it = listTh.iterator(); it.hasNext();){
				OracleThreadNoSql th = it.next();
				if(th.isAlive()){ nRunningThreads++; }
			}
			if(ms_bIntrace && System.currentTimeMillis() - t1 % 1000 == 0  && ms_bDebug){
				ms_log.debug("printAllSampRecords: fetch threads still running");					
			}
		}while(nRunningThreads > 0);
		
		for(int i=0; i < listTh.size(); i++){

			ms_log.debug("printAllSampRecords: adding binding to prefetch list");
			final BulkKVRecordExecuterNoSql target = ((BulkKVRecordExecuterNoSql)listTh.get(i).getTarget());
			lRecords += target.getRecordsProcessed();
		}
		
		if(ms_bIntrace && ms_bDebug){
			ms_log.debug("printAllSampQuadRecords: retrieved ", lRecords);
			ms_log.debug("printAllSampQuadRecords: executed in ", (System.currentTimeMillis()-t1)); 
		}
		return lRecords;
	}

	/**
	 * Prints key-value version records according to a given major key components number. If a nMajorKeyComponents is bigger than the
	 * length of the path, key components set is used unchanged.
	 * @param key
	 * @param consistency
	 * @param nMajorKeyComponents
	 * @return number of records printed
	 */
	long printAllKeyRecords(Key key, Consistency consistency, int nMajorKeyComponents){
	
		try{
			ms_log.debug("printAllKeyRecords: started");
	
			long t1 = 0;
	    	if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
	    	
			long lRecords = 0;

			//start get a record iterator 
			Iterator<KeyValueVersion> it = find(key, consistency, nMajorKeyComponents, null);
			
			//check for null result
			if(it == null){
				
				ms_log.debug("printAllKeyRecords: the NoSQL Database has no elements");
				return 0;
				
			}else{
				//iterate over results and print them
				if(ms_bDebug){ ms_log.debug("printAllKeyRecords: iterate over records and print", " results"); }					
				while(it.hasNext()){

					KeyValueVersion kvvNext = it.next();
					lRecords++;
					
					final Key keyNext = kvvNext.getKey();
					final Value valueNext = kvvNext.getValue();
					if(ms_bDebug){ ms_log.debug("printAllKeyRecords: printing record "); }
					// Each record goes to standard output as one line, not to the log.
					System.out.println(printRecord(keyNext, valueNext));
					if(ms_bDebug && lRecords % 5000 == 0){ ms_log.debug("printAllKeyRecords: quads counted ", lRecords); }
				}
				if(ms_bIntrace && ms_bDebug){
					ms_log.debug("printAllKeyRecords: retrieved for key", key.toString());
					ms_log.debug("printAllKeyRecords: retrieved ", lRecords);
					ms_log.debug("printAllKeyRecords: executed in ", (System.currentTimeMillis()-t1)); 
				}
				return lRecords;
			}
		}catch(Exception e){
			ms_log.debug("getAllKeyRecords: error, exception is", e);
		}
		return 0;
	}	
	
	/**
	 * Prints a single Oracle NoSQL record
	 * @param key - records key
	 * @param value - records value 
	 * @return string representation of the record
	 */
	String printRecord(Key key, Value value){
		
		ms_log.debug("printRecord: executed");
		
		// If both are null the result is null. With a null key, the value follows "Key: "
		// directly, with no separator.
		if(key == null && value == null){ return null; }
		
		try {
			
			StringBuilder sb = new StringBuilder("Key: ");
			if(key != null){ sb.append(key.toString()).append("\t Value: "); }
			if(value != null){ sb.append(OracleUtilsNoSql.getBytesAsUTF8String(value.getValue())); }
			return sb.toString();
			
		} catch (UnsupportedEncodingException e) {
			// On a decoding failure only the key is printed.
			if(ms_bDebug){ ms_log.debug("Value cannot be encoded to UTF-8 for key ", key); }
			
			StringBuilder sb = new StringBuilder("Key: ");
			if(key != null){ sb.append(key.toString()); }			
			return sb.toString();
		}
	}
	
	/**
	 * Removes all records for this store
	 */
	long removeAllRecords(){
		
		ms_log.debug("removeAllRecords: started");
		validateConnection();
		
		long lRecords = 0;
		long t1 = 0;
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
		
		ms_log.debug("removeAllRecords: create pool"); 
		OracleNoSqlPool ojenaBdbPool = null;
		try{
			// As in printAllRecords, the pool covers only the quad and samp deletions; the other
			// three deletions run on this connection.
			ojenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 6, true);
			
			//remove all quad records
			ms_log.debug("removeAllRecords: remove all quad records");
			lRecords += removeAllQuadRecords(ojenaBdbPool);
			
			//remove all samp quad records
			ms_log.debug("removeAllRecords: remove all samp quad records");
			lRecords += removeAllSampRecords(ojenaBdbPool);

			//remove all RDF resource records
			ms_log.debug("removeAllRecords: remove all RDF resource records");
			lRecords += removeAllRDFResRecords();
			
			//remove all name space records
			ms_log.debug("removeAllRecords: remove all namespace records");
			lRecords += removeAllNSRecords();
			
			//remove all graph names
			ms_log.debug("removeAllRecords: remove all graph name records");
			lRecords += removeAllGraphNames();
			
			if(ms_bIntrace && ms_bDebug){
				ms_log.debug("removeAllRecords: retrieved ", lRecords);
				ms_log.debug("removeAllRecords: executed in ", (System.currentTimeMillis()-t1)); 
			}
			return lRecords;
		}finally{
			if(ojenaBdbPool != null){
				ms_log.debug("removeAllRecords: close pool");
				ojenaBdbPool.close();
			}
		}
	}
	
	/**
	 * Removes all RDF resource records for this store
	 */
	long removeAllRDFResRecords(){
		
		validateConnection();
		
		try{
			ms_log.debug("removeAllRDFResRecords: start");
						
			//get key for RDF resource records
			if(ms_bDebug){ ms_log.debug("removeAllRDFResRecords: execute find to retrieve all records ", "from the NoSQL Database"); }
			Key key = OracleUtilsNoSql.getKeyFromString(null, "N", false);
			
			//number of major path components to be used 
			int nMajorKeyComponents = OracleUtilsNoSql.getMajorKeyColumns("N");			
			
			// The cache is reset after the deletion so that cached resources do not outlive their
			// records. An exception before the reset skips it.
			long lResult = removeAllKeyRecords(key, nMajorKeyComponents);
			
			//reset the RDF resource cache
			RdfResourceNoSql.resetCache();
			
			return lResult;
			
		}catch(Exception e){
			ms_log.error("removeAllRDFResRecords: error, exception is " + e);
			if(e instanceof RuntimeException){ throw (RuntimeException)e; }
		}
		return 0;
	}
	
	/**
	 * Removes all name space records for this store
	 */
	long removeAllNSRecords(){
		
		validateConnection();

		try{
			ms_log.debug("removeAllNSRecords: start");
			
			//get key for name space records
			if(ms_bDebug){ ms_log.debug("removeAllNSRecords: execute find to retrieve all records ", "from the NoSQL Database"); }
			Key key = OracleUtilsNoSql.getKeyFromString(null, "NS", false);
			
			//number of major path components to be used 
			int nMajorKeyComponents = OracleUtilsNoSql.getMajorKeyColumns("NS");			
			
			return removeAllKeyRecords(key, nMajorKeyComponents);
			
		}catch(Exception e){
			ms_log.error("removeAllNSRecords: error, exception is " + e);
			if(e instanceof RuntimeException){ throw (RuntimeException)e; }
		}
		return 0;
	}
	
	/**
	 * Removes all graph names records for this store
	 */
	long removeAllGraphNames(){
		
		validateConnection();
		
		try{
			ms_log.debug("removeAllGraphNames: start");
			
			//get key for graph name records
			if(ms_bDebug){ ms_log.debug("removeAllGraphNames: execute find to retrieve all records ", "from the NoSQL Database"); }
			Key key = OracleUtilsNoSql.getKeyFromString(null, "G", false);
			
			//number of major path components to be used 
			int nMajorKeyComponents = OracleUtilsNoSql.getMajorKeyColumns("G");			
			
			return removeAllKeyRecords(key, nMajorKeyComponents);
			
		}catch(Exception e){
			ms_log.error("removeAllGraphNames: error, exception is " + e);
			if(e instanceof RuntimeException){ throw (RuntimeException)e; }
		}
		return 0;
	}
	
	
	/**
	 * Removes all quad records for this store
	 */
	long removeAllQuadRecords(){
		
		ms_log.debug("removeAllQuadRecords: started, create pool");
		validateConnection();
				
		OracleNoSqlPool ojenaBdbPool = null;
		try{
			ojenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 6, true);
			
			ms_log.debug("removeAllQuadRecords: remove records");
			return removeAllQuadRecords(ojenaBdbPool);
		}finally{
			if(ojenaBdbPool != null){
				ms_log.debug("removeAllQuadRecords: close pool");
				ojenaBdbPool.close();
			}
		}

	}
	
	/**
	 * Removes all quad records for this store
	 * @param ojenaBdbPool - pool of connections used by the worker threads
	 */
	long removeAllQuadRecords(OracleNoSqlPool ojenaBdbPool){
		
		if(ms_bDebug && ojenaBdbPool != null){ ms_log.debug("removeAllQuadRecords: started with pool size ", ojenaBdbPool.size()); }
		
		validateConnection();
		
		long lRecords = 0;
		long t1 = 0;
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
		
		List<OracleThreadNoSql> listTh = new ArrayList<OracleThreadNoSql>();
		
		String[] szaChars = new String[]{"F", "E", "A", "B", "C", "D"};
		BulkKVRecordExecuterNoSql fce;
		for(int i=0; i < szaChars.length; i++){

			if(ms_bDebug){ ms_log.debug("removeAllQuadRecords: create thread for records ", szaChars[i]); }
			
			//operation type 2: remove records
			int nOperationType = 2;
			fce = new BulkKVRecordExecuterNoSql(ojenaBdbPool, szaChars[i], nOperationType);
			OracleThreadNoSql th = new OracleThreadNoSql(fce);
			th.setName("fetch_remove_quad_thread_" + i);					
			th.start();
			listTh.add(th);			
		}

		int nRunningThreads = 0;
		do{
			nRunningThreads = 0;
			for(Iterator<OracleThreadNoSql> it = listTh.iterator(); it.hasNext();){
				OracleThreadNoSql th = it.next();
				if(th.isAlive()){ nRunningThreads++; }
			}
			if(ms_bIntrace && System.currentTimeMillis() - t1 % 1000 == 0  && ms_bDebug){
				ms_log.debug("removeAllQuadRecords: fetch threads still running");					
			}
		}while(nRunningThreads > 0);
		
		for(int i=0; i < listTh.size(); i++){

			ms_log.debug("removeAllQuadRecords: add quads removed to counter");
			final BulkKVRecordExecuterNoSql target = ((BulkKVRecordExecuterNoSql)listTh.get(i).getTarget());
			lRecords += target.getRecordsProcessed();
		}
		
		if(ms_bIntrace && ms_bDebug){
			ms_log.debug("removeAllQuadRecords: retrieved ", lRecords);
			ms_log.debug("removeAllQuadRecords: executed in ", (System.currentTimeMillis()-t1)); 
		}
		return lRecords;
	}
	
	/**
	 * Removes all samp quad records from the database
	 */
	long removeAllSampRecords(){
		
		ms_log.debug("removeAllSampRecords: started, create pool");
		validateConnection();
		
		OracleNoSqlPool ojenaBdbPool = null;
		try{
			ojenaBdbPool = OracleNoSqlPool.createInstance(getStoreName(), getHostName(), getHostPort(), 6, true);
			
			ms_log.debug("removeAllSampRecords: remove records");
			return removeAllSampRecords(ojenaBdbPool);
		}finally{
			if(ojenaBdbPool != null){
				ms_log.debug("removeAllSampRecords: close pool");
				ojenaBdbPool.close();
			}
		}
	}
	
	/**
	 * Removes all samp quad records from the database
	 * @param ojenaBdbPool - pool of connections used by the worker threads
	 */
	long removeAllSampRecords(OracleNoSqlPool ojenaBdbPool){
		
		if(ms_bDebug && ojenaBdbPool != null){ ms_log.debug("removeAllSampRecords: started with pool size ", ojenaBdbPool.size()); }
		
		validateConnection();
		
		long lRecords = 0;
		long t1 = 0;
		if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
		
		List<OracleThreadNoSql> listTh = new ArrayList<OracleThreadNoSql>();
		
		String[] szaChars = new String[]{"f", "e", "a", "b", "c", "d"};
		BulkKVRecordExecuterNoSql fce;
		for(int i=0; i < szaChars.length; i++){

			if(ms_bDebug){ ms_log.debug("removeAllSampRecords: create thread for records ", szaChars[i]); }
			
			//operation type 2: remove records
			int nOperationType = 2;
			fce = new BulkKVRecordExecuterNoSql(ojenaBdbPool, szaChars[i], nOperationType);
			OracleThreadNoSql th = new OracleThreadNoSql(fce);
			th.setName("fetch_remove_samps_thread_" + i);					
			th.start();
			listTh.add(th);			
		}

		int nRunningThreads = 0;
		do{
			nRunningThreads = 0;
			for(Iterator<OracleThreadNoSql> it = listTh.iterator(); it.hasNext();){
				OracleThreadNoSql th = it.next();
				if(th.isAlive()){ nRunningThreads++; }
			}
			if(ms_bIntrace && System.currentTimeMillis() - t1 % 1000 == 0  && ms_bDebug){
				ms_log.debug("removeAllSampRecords: fetch threads still running");					
			}
		}while(nRunningThreads > 0);
		
		for(int i=0; i < listTh.size(); i++){

			ms_log.debug("removeAllSampRecords: adding binding to prefetch list");
			final BulkKVRecordExecuterNoSql target = ((BulkKVRecordExecuterNoSql)listTh.get(i).getTarget());
			lRecords += target.getRecordsProcessed();
		}
		
		if(ms_bIntrace && ms_bDebug){
			ms_log.debug("removeAllSampQuadRecords: retrieved ", lRecords);
			ms_log.debug("removeAllSampQuadRecords: executed in ", (System.currentTimeMillis()-t1)); 
		}
		return lRecords;
	}
	
	
	/**
	 * Removes all key records with given major key length for the whole database
	 */
	long removeAllKeyRecords(Key key, int nMajorKeyComponents){
		
		validateConnection();
		
		try{
			ms_log.debug("removeAllKeyRecords: start");
			
			long lRecords = 0;
			long t1 = 0;
			if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
						
			if(ms_bDebug){ ms_log.debug("removeAllKeyRecords: execute find to retrieve all records ", "from the NoSQL Database"); }
			
			//start get a record iterator 
			Iterator<KeyValueVersion> it = find(key, null, nMajorKeyComponents, 0, null);
			
			if(ms_bDebug){ ms_log.debug("removeAllKeyRecords: execute find to retrieve all records", " from the NoSQL Database"); }
			
			KeyValueVersion kvvNext = null;
			while(it.hasNext()){
				

				kvvNext = it.next();
				if(kvvNext != null){
					
					if(ms_bDebug){ ms_log.debug("removeAllKeyRecords: remove key ", kvvNext.getKey()); }
					
					//delete key with value
					m_kvstore.multiDelete(kvvNext.getKey(), null, null);
					lRecords++;
					
					if(ms_bDebug && lRecords % 1000 == 0){ ms_log.debug("removeAllKeyRecords: Records removed ", lRecords); }
					
				}
			}

			if(ms_bIntrace && ms_bDebug){
				ms_log.debug("removeAllKeyRecords: retrieved for key", key.toString());
				ms_log.debug("removeAllKeyRecords: removed ", lRecords);
				ms_log.debug("removeAllKeyRecords: executed in ", (System.currentTimeMillis()-t1)); 
			}
			return lRecords;
			
		}catch(Exception e){
			ms_log.error("removeAllKeyRecords: error, exception is " + e);
			if(e instanceof RuntimeException){ throw (RuntimeException)e; }
		}
		return 0;
	}
	
		
	
	/**
	 * Removes records with key having the same location (from major and minor path) as the given key
	 * @param key
	 */
	long removeRecords(Key key){

		validateConnection();
		
		try{
			if(ms_bDebug){ ms_log.debug("removeRecords: started with key ", key); }
			
			// Returns the number of records multiDelete removed; any exception from the store
			// yields 0.
			return m_kvstore.multiDelete(key, null, null);
			
		}catch(Exception e){
			ms_log.error("removeRecords: error, exception is ", e);
		}
		return 0;
	}
	
	
	/**
	 * Sets Oracle NoSQL database connection string identificator
	 * @param szConnId- connection string identificator
	 */
	void setConnId(String szConnId){
		if(ms_bDebug){ ms_log.debug("setConnId: executed with id ", szConnId); }
		this.m_szConnId = szConnId;
	}
	
	/**
	 * Sets pool that this connection belongs to
	 * @param nosqlPool pool related to this connection
	 */
	protected void setOracleNoSqlPool(OracleNoSqlPool nosqlPool){
		ms_log.debug("setOracleNoSqlPool: executed");
		this.m_pool = nosqlPool;
	}
	
	/**
	 * Stores a single record into Oracle NoSQL Server database.
	 * @param key of the record to be stored
	 * @param baValue of the record to be stored (it could contain subject, predicate and object rdf values)
	 * @return 1 - if a record has been stored, -1 if it could not be stored, 0 if key or value is null
	 */
	protected long storeIfAbsentRecord(Key key, byte[] baValue, Durability durability){
		return storeIfAbsentRecord(key, baValue, durability, 0);
	}
	
	/**
	 * Stores a single record into Oracle NoSQL Server database.
	 * @param key of the record to be stored
	 * @param baValue of the record to be stored (it could contain subject, predicate and object rdf values)
	 * @return 1 - if a record has been stored, -1 if it could not be stored, 0 if key or value is null
	 */
	protected long storeIfAbsentRecord(Key key, byte[] baValue, Durability durability, int nTryCount){
		
		// A null key or value returns 0 without contacting the store.
		if(key != null && baValue != null){
			
			if(ms_bIntrace && ms_bDebug){ ms_log.debug("storeIfAbsentRecord: started "); }
			
			long t1 = 0;
			if(ms_bIntrace){ t1 = System.currentTimeMillis(); }
			
			//try to store record into Oracle NoSQL Database
    		try{
    			// put writes the value whether or not the key already exists. REQ_TIMEOUT is
    			// passed with its unit, or 0 with a null unit for the store default. A null
    			// returned version is reported as -1.
    			Version version = m_kvstore.put(key, Value.createValue(baValue), null, durability, REQ_TIMEOUT, m_timeoutUnit);
    			if(version != null){
    				ms_log.debug("storeIfAbsentRecord: record was succesfully stored");
    				if(ms_bIntrace && ms_bDebug){ ms_log.debug("storeIfAbstentRecord: stored in database in " + (System.currentTimeMillis()-t1)); }
    				return 1;
    			}else{
    				ms_log.debug("storeIfAbsentRecord: record could not be stored, ", "already stored");
    				return -1;
    			}
    		}catch(ClosedConnectionException e){
				// ClosedConnectionException and RequestTimeoutException are caught before the
				// generic handler so they are not swallowed. Any other exception ends in -1.
				ms_log.debug("storeIfAbsentRecord: Connection is closed: interrupt operation");
				throw e;
			}catch(RequestTimeoutException e){
				// Same retry rule as find: the try count runs from 0 up to REQ_MAX_TRYOUT, then
				// the timeout is rethrown.
				if(nTryCount < REQ_MAX_TRYOUT){
					return storeIfAbsentRecord(key, baValue, durability, nTryCount + 1);
				}else{
					ms_log.error("storeIfAbsentRecord: request timeout exceeded, max tryouts reached", e);
					throw e;
				}
			}catch(Exception e){
				ms_log.error("storeIfAbsentRecord: error, exception is ", e);
			}
			return -1;
		}else{
			ms_log.debug("storeIfAbsentRecord: key or value is null, do nothing");
		}
		return 0;
	}
	
	/**
	 * Throws an exception when the connection is closed and the one has tried to execute some operation on this connection
	 */
	protected void validateConnection(){
		
		// Only the closed flag is checked, so a pooled connection that was handed back to its pool
		// keeps passing.
		if(isClosed()){ throw new ClosedConnectionException("Connection is already closed, cannot execute operation"); }
	}

}
