/*
 * Wraps a JDBC result set as a Jena iterator and turns each row into a list of nodes, using a
 * guide list that says how many columns each result variable takes. hasNext moves the cursor once
 * and records that in bNextInovked; next reads the current row, then calls moveCursor to step
 * ahead, so the result set and statement close as soon as the rows run out. Both methods check a
 * deadline built from setQueryStartTime and setQueryDeadline, and Oracle error 1013 marks a
 * timeout. A timeout either becomes a JenaException or, when graceful timeout is on, quietly ends
 * iteration. Single-column value ids resolve through MidtierCache, and a cache miss falls back to
 * a stored procedure call.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.util.iterator.NiceIterator;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import oracle.spatial.rdf.client.cache.MidtierCache;
import oracle.rdf.kv.client.jena.SimpleLog;
import oracle.sql.CLOB;

/**
 * Utility class for adapting Oracle result sets to JENA
 * iterators.
 */
public class OracleSemIterator extends NiceIterator {

	static SimpleLog log = SimpleLog.getLog(OracleSemIterator.class);

	/** Guide entries: the columns one result variable takes (see getNodesFromResultSet) */
	public static final String CONST_FIVE_COL= "5".intern();
	public static final String CONST_TWO_COL = "2".intern();
	public static final String CONST_ONE_COL = "1".intern();

	/**
	 * Set from checkGracefulTimeout; once true with graceful timeout on, hasNextInternal returns
	 * false without touching the cursor.
	 */
	boolean m_bTimedOut = false;

	/**
	 * Null once the rows are exhausted or the result set is closed; every read path treats null as
	 * "no more rows".
	 */
	ResultSet rs = null;
	int numberOfColumns = 0;
	OracleTranslator translator = null;
	/**
	 * Taken from the result set's statement in the constructor and used only by runPaddingQuery.
	 */
	Connection m_conn = null;
	// Used by padding query
	boolean m_bHitTimeoutAlready = false;
	
	void setHitTimeoutAlready(boolean bVal) {
		m_bHitTimeoutAlready = bVal;
	}
	boolean m_cacheUsed = false;

	void setTranslator(OracleTranslator ot) {
		translator = ot;
	}
	
	/**
	 * Check graceful timeout if needed. Returns true if the query
	 * deadline has passed.
	 */
	  boolean checkGracefulTimeout() {
		  // With graceful timeout off this reports false, and callers use
		  // checkQueryExecutionTimeOut, which throws instead.
		  if(!m_gracefulTimeout) {
			  return false;
		  }
		  
			long lStart = getQueryStartTime();
			long lTimeOut=getQueryDeadline();
			
			// A zero start or deadline means no deadline was configured.
			if(lStart == 0 || lTimeOut == 0) {
				return false;
			}			  
			
			
			if(log.isDebugEnabled()){
				log.debug("checkGracefulTimeout: time and deadline:",  
						  System.currentTimeMillis()+ " " +lTimeOut);  
				}
			// Allows 10 ms of slack: with a deadline of 1000, a clock of 1010 gives false and 1011
			// gives true.
			if(System.currentTimeMillis() > lTimeOut + 10L) {
				return true;				
				}
			
			return false;		  
	  }
	
	Binding bindingInitial = null;
	void setInitialBinding(Binding b) {bindingInitial=b;}
	Binding getInitialBinding(){return bindingInitial;}
	
	/**
	 * A nonzero id means the statement is registered with OracleQueryProgressMonitor, so closing
	 * must deregister it there.
	 */
	long lQID = 0L;
	void setQID(long lID) {lQID = lID;}
	long getQID(){return lQID;}

	private int queryFetchSize = 1000;
	/**
	 * The size reaches JDBC only if a result set is already open at call time; otherwise the value
	 * is just stored.
	 */
	void setQueryFetchSize(int n) throws SQLException {
		queryFetchSize=n;
		if(rs != null) {
			rs.setFetchSize(queryFetchSize);
			if(log.isDebugEnabled()){
			log.debug("setQueryFetchSize: size " + n);  
			}
		}
	}
	
	int getQueryFetchSize(){return queryFetchSize;}
	
	OracleTranslator getTranslator() {
		return translator;
	}

	/**
	 * One entry per result variable, each one of the CONST_*_COL strings; its size sets the length
	 * of every node array.
	 */
	List guide = null;

	void setGuide(List l) {
		guide = l;
		if (log.isDebugEnabled()) {
			log.debug("setGuide: size of list " + l.size());
		}
	}


	List<String> getGuide() {
		return guide;
	}


	/**
	 * A null result set gives an iterator with no items; a SQLException here is only logged, which
	 * leaves numberOfColumns at 0 and m_conn null.
	 */
	public OracleSemIterator(ResultSet rs) {
		log.debug("OracleSemIterator: constructor");
		this.rs = rs;
		try {
			if (rs != null) {
				numberOfColumns = rs.getMetaData().getColumnCount();
				if (log.isDebugEnabled()) {
					log.debug("OracleSemIterator: numberOfColumns "
							+ numberOfColumns);
				}
				m_conn = rs.getStatement().getConnection();
			}
		} catch (SQLException sqle) {
			if (log.isFatalEnabled()) {
				log.fatal("OracleSemIterator: constructor ", sqle);
			}
		}

		bNextInovked = false;
		bNextExhausted = false;
	}

	public Object removeNext() {
		throw new UnsupportedOperationException(
				"OracleSemIterator::removeNext");
	}


	/**
	 * Held so that safeCloseAndDeregisterIfNeeded can close it when the result set is released.
	 */
	Timer m_timer = null;
	
	/**
	 * Moves the result set cursor forward, enforcing the query deadline.
	 */
	boolean nextWithTimeout() throws SQLException {
		log.debug("nextWithTimeout: start");
        try {

        	long lStart = getQueryStartTime();
        	long lTimeOut=getQueryDeadline();
        	
			// Checking before the fetch means an expired deadline throws 1013 without moving the
			// cursor.
			checkQueryExecutionTimeOut();
        	
			
			int timeRemainingInSecond = 0;
			// The returned timer replaces m_timer, so that a later close can find it.
			m_timer = FetchingTimeout.startTimerIfNeeded(m_timer, 
														rs, 
														lStart, 
														lTimeOut, 
														this);
			
			return FetchingTimeout.nextWithTimeout(rs, lStart, lTimeOut, this);
			
        }
        catch (SQLException sqle) {
        	// Any fetch failure releases the result set before the rethrow; errors while closing
        	// are ignored so the original exception reaches the caller.
        	try {safeCloseAndDeregisterIfNeeded(rs);rs=null;}catch(Exception e0){}
			//Oracle error message: User requested cancel of current operation
        	if(sqle.getErrorCode() == 1013) {
        		m_bHitTimeoutAlready=true;
        		log.debug("nextWithTimeout: Query timeout exception(1013)");
        		
        		}        
        		throw sqle;
        	}

	}

	
	/**
	 * Accepts null and swallows every Throwable from close.
	 */
	static void quietlyCloseResultSet(ResultSet rs) {
		if(rs == null) {
			return;
		}		
		try {
			rs.close();
		}catch(Throwable t) {}
	}
	
	static void quietlyCloseResultSetAndStmt(ResultSet rs) {
		if(rs == null) {
			return;
		}
		Statement stmt = null;

		try {
			// The statement is read before the result set is closed, and the finally block closes
			// it even when rs.close fails.
			stmt = rs.getStatement();
			rs.close();
			log.debug("quietlyCloseResultSetAndStmt: close result set");
			}catch(Throwable t) {}
		finally {
			try {
				if(stmt != null) {
					stmt.close();
					log.debug("quietlyCloseResultSetAndStmt: done closing statement in final block");	
				}
			}catch(Throwable t) {}
		}
	}	
	

	static void quietlyCloseStmt(Statement stmt) {
		if(stmt== null) {
			return;
		}
		try {
		stmt.close();
		}catch(Throwable t) {}
	}
		

		
	/**
	 * Makes the padding query run at most once for this iterator.
	 */
	boolean m_bPaddingQueryExecuted = false;
	
	void safeCloseAndDeregisterIfNeeded(ResultSet rs) {
		log.debug("safeCloseAndDeregisterIfNeeded: start");
		// The timer is closed and the padding query runs before the null check, so both happen
		// even when the result set is already gone.
		FetchingTimeout.closeTimer(m_timer);
		m_timer = null;
		runPaddingQuery();
		
		if(rs==null){
			return;
		}
		if(getQID() != 0) {
			log.debug("safeCloseAndDeregisterIfNeeded: deregisterAndCloseStatement");
			
			// The monitor, keyed by the query id as a string, is given the result set to close.
			OracleQueryProgressMonitor.getInstance().
					deregisterAndCloseStatement(Long.toString(getQID()),rs);
		}
		else {
			log.debug("safeCloseAndDeregisterIfNeeded: no need to deregister. Just close rs and statement");
			quietlyCloseResultSetAndStmt(rs);
		}

	}
	
	/**
	 * Safe to call again: rs becomes null, the timer is null, and the padding flag skips a second
	 * padding query.
	 */
	public void close() {
		log.debug("close: start");

		try {
			safeCloseAndDeregisterIfNeeded(rs);
			rs = null;
		} catch ( Throwable t) {
			if(log.isDebugEnabled()) {
				log.debug("close: " , t);
			}

		}
	}
	public void remove() {
		throw new UnsupportedOperationException("OracleSemIterator::remove");
	}

	/**
	 * This boolean is to support hasNext called many times without iterating.
	 */
	boolean bNextInovked = false;
	/**
	 * Set by moveCursor when stepping past a consumed row finds no further row.
	 */
	boolean bNextExhausted = false;
    public void setOrderByVars(Set<String> vars){
    	m_orderByVars = vars;
    }
    private Set<String> m_orderByVars;
	/**
	 * Start time and deadline are epoch milliseconds, compared with System.currentTimeMillis; 0
	 * disables both checks.
	 */
	long m_lQueryStartTime;
	boolean m_gracefulTimeout;
	long m_lQueryTimeOut;

	/**
	 * Set graceful timeout
	 */
	public void setGracefulTimeout(boolean newVal) {
		if(log.isDebugEnabled()){
			log.debug("setGracefulTimeout ", Boolean.toString(newVal));
			}
		m_gracefulTimeout = newVal;
	}
	
	boolean m_bNoMoreItems = false;
	/**
	 * Once no more items are reported, later calls return false directly.
	 */
	public boolean hasNext() {
		//Simple shortcut ( save cost)
		if(m_bNoMoreItems) {
			return false;
		}
		
		boolean  bNext=hasNextInternal();
		if(bNext == false) {
			m_bNoMoreItems = true;
		}
		return bNext;
	}	

	boolean hasNextInternal() {
		if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
			log.debug("hasNextInternal: start");  	
			}	
		try {
			

			// Once a graceful timeout has been seen, iteration ends even if rows remain.
			if(m_bTimedOut && m_gracefulTimeout) {
				log.debug("hasNextInternal: graceful timeout kicks in ");
				return false;
			}
			// In graceful mode the check only records the timeout, which takes effect on the next
			// call; otherwise an expired deadline throws 1013 into the catch below.
			if(m_gracefulTimeout) {
				m_bTimedOut = checkGracefulTimeout();
			} else {
				checkQueryExecutionTimeOut();		
			}
			if (rs == null) {
				log.debug("hasNextInternal: rs is null");
				return false;
			} else if (!bNextInovked) {
				if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
				log.debug("hasNextInternal: move cursor");  	
				}

				// Only the first call moves the cursor; after that, next and moveCursor own the
				// cursor and the answer comes from bNextExhausted.
				boolean bNext = nextWithTimeout();
				if(!bNext) {
					log.debug("hasNextInternal: close statement");
					safeCloseAndDeregisterIfNeeded(rs);
					rs = null;
				};
				bNextInovked = true;
				return bNext;
			} else {
				if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
				log.debug("hasNextInternal: not move cursor");  	
				}
				return (!bNextExhausted);
			}	
		} catch (Exception sqle) {
			// Every exception releases the result set; 1013 counts as a timeout and gives false in
			// graceful mode, and everything else becomes a JenaException.
			safeCloseAndDeregisterIfNeeded(rs);
			rs = null;

			if((sqle instanceof SQLException)&&
				1013 == ((SQLException)sqle).getErrorCode()) {
				m_bHitTimeoutAlready = true;

				if(m_gracefulTimeout) {
					//With graceful timeout, catch the timeout exception and return false.
					log.debug("hasNextInternal: hit 1013 in gracefulTimeout. return false for hasNext");
					return false;					
				}
				else {
					throw new JenaException((SQLException)sqle);
				}
			}			
			//Not TO for sure.
			log.debug("hasNextInternal: exception ", sqle);
			throw new JenaException(sqle);
		}

	}

	Object processNodes(Node[] nodes) {
		if (log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()) {
			log.debug("processNodes: start");
		}
		// Arrays.asList returns a fixed-size list backed by the node array.
		List<Node> domain = java.util.Arrays.asList(nodes);
		if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()) {
			log.debug(domain);
		}
		return domain;
	}
	
	/**
	 * Running this query at the connection will 
	 * prevent the next query from automatically hit by 1013
	 * by Oracle JDBC. It is light weight to execute but good enough
	 * to allow next query start fresh without OJDBC timer TO before
	 * Oracle JDBC return exception 1013.
	 */
	void runPaddingQuery() {
    	long lStart = getQueryStartTime();
    	long lTimeOut=getQueryDeadline();		
		
		// Without a configured deadline no JDBC timeout can be pending, so there is nothing to
		// absorb.
		if(lStart == 0 || lTimeOut == 0) {
			return;
		}	
		
		if(m_bPaddingQueryExecuted) {
			log.debug("runPaddingQuery: skipped");
			return;
		}	
		// The flag is set before execution, so a failing padding query is not retried.
		m_bPaddingQueryExecuted = true;
		
        if(m_conn != null){
        	try {
		        PreparedStatement pstmt = null;
		        ResultSet prs = null;
			        	try {
			        		log.debug("runPaddingQuery: padding query start");
			        		pstmt = m_conn.prepareStatement("select 1 from dual " +
			        										"where rownum <= 1");
				            prs = pstmt.executeQuery();	        			         
				            log.debug("runPaddingQuery: done");
			        	}
			        	catch(SQLException sqle) {
			        		// A 1013 absorbed here is recorded as a timeout rather than reported.
			        		if(sqle.getErrorCode() == 1013) {
			        			m_bHitTimeoutAlready = true;
			        			log.debug("runPaddingQuery: padding query takes the hit of 1013. Good! ");
			        		}
			        		else {
					            log.debug("runPaddingQuery: padding query error "
					            		, sqle);	        			        			
			        		}
			        	}
			        	finally {
			            	// The nested finally closes the statement even if closing its result
			            	// set throws; the outer catch swallows anything left.
			            	try {
			            		if(prs != null)
			            			prs.close();
			            	}
			            	finally {
			            		if(pstmt != null)
			            			pstmt.close();
			            	}
			            }
			        }
	        	catch(Throwable t) {
	        		//swallow this
	        	}              	 
	        	log.debug("runPaddingQuery: padding query done");	        	
        	}                
        }

	public Object next() {
		if (log.isDebugEnabled() && Parameters.getInstance().isVerboseDebugOn()) {
			log.debug("next: start");
		}
		Object obj = null;
		try {

			if(m_gracefulTimeout) {
				m_bTimedOut = checkGracefulTimeout();
			} else {
				checkQueryExecutionTimeOut();		
			}
			// bNextInovked with a live result set means the cursor already sits on an unread row;
			// otherwise hasNext positions it first.
			if ((bNextInovked && rs != null) || hasNext()) {
				obj= processNodes(getNodesFromResultSet());
				// Stepping ahead right after reading lets the iterator close the statement as soon
				// as the last row is consumed.
				moveCursor();				
			} else {
				throw new JenaException(
						"No element in this iterator to be consumed");
			}
		} catch (SQLException sqle) {
			// A 1013 under graceful timeout is swallowed and next returns null; any other SQL
			// error, or a 1013 without graceful timeout, becomes a JenaException.
			try {safeCloseAndDeregisterIfNeeded(rs);rs=null;}catch(Exception e0){}
			//Oracle error message: User requested cancel of current operation
        	if(sqle.getErrorCode() == 1013) {
        		m_bHitTimeoutAlready=true;
        		log.debug("next: Query timeout exception(1013)");
        		if(!m_gracefulTimeout) {
        			throw new JenaException(sqle);
        		}
       		
        	}
        	else {
            log.debug("next: exception ",sqle);
        	
        	throw new JenaException(sqle);
        	};
		}
		
		return obj;
	}

	/**
	 * Builds the same 1013 exception as checkQueryExecutionTimeOut, so the same catch blocks
	 * handle both.
	 */
	void throwTimeoutSQLException() throws SQLException {
		m_bHitTimeoutAlready = true;
		log.debug("throwTimeoutSQLException: starts");
		throw new SQLException("User requested cancel of current operation"," ",1013);
	}
	void checkQueryExecutionTimeOut() throws SQLException {
		long lStart = getQueryStartTime();
        long lTimeOut=getQueryDeadline();
        
        if(lStart == 0 || lTimeOut == 0) {
        	return;
        }
        
        
        long lCurrent = System.currentTimeMillis();
        // Only logged; e.g. a deadline of 5000 at a clock of 5020 logs -20, and 5020 > 5010
        // throws.
        long lRemain = lTimeOut - lCurrent;
        
        if (log.isDebugEnabled()){
        	log.debug("checkQueryExecutionTimeOut: called, time out in (ms, negative means due already) = " ,Long.toString(lRemain));  
        }
        
        if(lCurrent > lTimeOut + 10L) {
            log.debug("checkQueryExecutionTimeOut: time out due. send out 1013 exception");  

            m_bHitTimeoutAlready = true;
            throw new SQLException("User requested cancel of current operation"," ",1013);		        
        	

        }
	}
	
	
	
	void moveCursor() throws SQLException {
		log.debug("moveCursor: start");
		try {
			// The cursor result is stored inverted, so bNextExhausted true means the row just read
			// was the last.
			bNextExhausted = !nextWithTimeout();				
		}
		catch(SQLException sqle) {
			safeCloseAndDeregisterIfNeeded(rs);
			rs=null;
			throw sqle;
		}
		try {
			// Either condition means no row remains, so the statement is released now rather than
			// on close.
			if(rs != null && (rs.isAfterLast() || bNextExhausted)) {
				safeCloseAndDeregisterIfNeeded(rs);
				rs = null;
			}
		}catch(Throwable t) {
			if(log.isFatalEnabled()){
				log.fatal("moveCursor: close  " , t);
			 }
			throw new JenaException(t);  
		}
		 log.debug("moveCursor: end");  
	}
	
	Node[] getNodesFromResultSet() throws SQLException {
		if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
		log.debug("getNodesFromResultSet: start");  
		}
		// The loop advances j inside the branches: with guide ["5","1"] and 6 columns, j=1 is read
		// as firstValue, columns 2 to 5 are consumed by ++j, and j=6 is a value id resolved
		// through the cache.
		Node[] nodes = new Node[getGuide().size()];
		int nc = 0;

		
		if (log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
			log.debug("getNodesFromResultSet: size of nodes:" + nodes.length);
			log.debug("getNodesFromResultSet: number of columns:"
					+ numberOfColumns);
		}

		for (int j = 1; j <= numberOfColumns; ++j) {
			String firstValue = rs.getString(j) ;			
			Object guideType = null;
			try {
				// More columns than guide entries: a triple iterator, or an empty guide on the
				// first column, gets three null nodes; otherwise the exception propagates.
				guideType = getGuide().get(nc);
			}
			catch(IndexOutOfBoundsException ioob) {
				if (log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
					log.debug("getNodesFromResultSet: IndexOutOfBoundsException on getGuide:" + nc);
				}
				if(this instanceof OracleTripleIterator) {
					return new Node[3];
				}
				else if(nc==0) {
					return new Node[3];
				}
				else {
					throw ioob;
				}
				
			}
			
			String ltype = null;
			String lang = null;
			Clob longValue = null;
			String value = null;
			Node node = null;

			// An unrecognised guide entry consumes just its first column and leaves nc unchanged,
			// so the next entry is matched against the following column.
			if (guideType.equals(CONST_FIVE_COL)) {
				// value type, literal type, language, long value, value
				ltype = rs.getString(++j);
				lang = rs.getString(++j);
				longValue = rs.getClob(++j);
				value = rs.getString(++j);
				node = createNodeFromQueryResult(firstValue, ltype, lang, longValue, value);
				nodes[nc++] = node;
			} else if (guideType.equals(CONST_TWO_COL)) {
				// value type, value
				value = rs.getString(++j);
				// In the two-column form the literal type, language and long value stay null.
				node = createNodeFromQueryResult(firstValue, ltype, lang, longValue, value);					
				nodes[nc++] = node;
			} else if (guideType.equals(CONST_ONE_COL)) {
				// value id, resolved through the cache
				node = createNodeFromCache(firstValue);				
				nodes[nc++] = node;
			}

		}
		return nodes;
	}


	
	
	
	Node createNodeFromValueInfo(String vtype,  String ltype,
			String lang, Clob longValue,String  vid)
    throws SQLException {
		return createNodeFromValueInfo(vtype, ltype, lang,  longValue, vid, getTranslator());
	}
	
	
/**
 * Value types "UR" and "BN" give URI and blank nodes, and any type containing "PL" or "TL" gives a
 * literal; any other type, including null, gives null.
 */
static Node createNodeFromValueInfo(String vtype,  String ltype,
				String lang, Clob longValue,String  vid, OracleTranslator translator)
	    throws SQLException {

	        if ("UR".equals(vtype)) {
	            return OracleUtils.createUriNode(vid,translator);
	        } else if ("BN".equals(vtype)) {
	            return OracleUtils.createBNode(vid,translator);
	        } else if (vtype != null && (vtype.indexOf("PL") >= 0 || vtype.indexOf("TL") >= 0)) {
				if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
					log.debug("next: LIT, lang =  " , lang);
				}	
				
	            try {
				return (OracleUtils.createLiteralNode(vid, ltype, 
													 lang, longValue, 
													 translator));
	            }finally {
	            	//Handle large lit text 
	            	if(longValue != null && longValue instanceof CLOB) {
	            		CLOB clob = (CLOB)longValue;
	            		if(clob.isOpen()) {
	            			clob.close();
	            		}
	            	}
	            }				
	        } else {
	        	if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
					if(vtype  != null) {
						log.debug("createNodeFromValueInfo: vtype ",vtype);
					}
					else {
						log.debug("createNodeFromValueInfo: vtype is null");						
					}
	        	}
	            return null;
	        }
	}	
	
	
	
	/**
	 * Same mapping as createNodeFromValueInfo, but with the codes "URI", "BLN" and "LIT" found in
	 * five- and two-column results.
	 */
	Node createNodeFromQueryResult(String vtype,  String ltype,
			String lang, Clob longValue,String  vid)
    throws SQLException {

        if ("URI".equals(vtype)) {
            return OracleUtils.createUriNode(vid,getTranslator());
        } else if ("BLN".equals(vtype)) {
            return OracleUtils.createBNode(vid,getTranslator());
        } else if ("LIT".equals(vtype)) {
			if(log.isDebugEnabled()&& Parameters.getInstance().isSuperVerboseOn()){
				log.debug("next: LIT, lang =  " , lang);
			}	
			
            try {
			return (OracleUtils.createLiteralNode(vid, ltype, 
												 lang, longValue, 
												 getTranslator()));
            }finally {
            	//Handle large lit text 
            	if(longValue != null && longValue instanceof CLOB) {
            		CLOB clob = (CLOB)longValue;
            		if(clob.isOpen()) {
            			clob.close();
            		}
            	}
            }
        } else {
            return null;
        }
	}	

	//Resolves a value id to a node through the midtier cache,
	//querying the database on a cache miss.
	private Node createNodeFromCache(String vid) throws SQLException {

		if(vid == null){
		    return null;
		}
		
		
		MidtierCache cache = MidtierCache.getInstance();
		String rdfTerm = cache.get(vid);
		Node node = null;
		
		if(rdfTerm == null) {
			log.debug("createNodeFromCache: not in cache");
			
			ValueInfo
				vi01=getValueInfo(vid);
			String rdfTermC= vi01.getRdfTerm();
			String vtype = vi01.getValueType();
			// Values of these six types are looked up in the database every time; all other types
			// store their rdf term under the id.
			if(!vtype.equals("PLL")&&
					!vtype.equals("CPLL")&&
					!vtype.equals("CPLL@")&&!vtype.equals("TLL@")
						&&!vtype.equals("PLL@")&&
							!vtype.equals("TLL")) {
			cache.put(vid,rdfTermC);
			log.debug("createNodeFromCache: inserted in cache:",rdfTermC);
			}
			else {
				//Skip these lit text types for cache inclusion
				log.debug("createNodeFromCache: is Clob, skipping cache insertion:");
			}
			node = createNodeFromValueInfo(vtype, 
					vi01.getLiteralType(), 
					vi01.getLang(), 
					vi01.getLongValue(), 
					vi01.getValue());
			
		}
		else {
			log.debug("createNodeFromCache: in cache:",rdfTerm);
			// A term such as <x> becomes a URI without its angle brackets, and a term starting
			// with an underscore becomes a blank node from the whole term.
			if(rdfTerm.startsWith("<")) {
				return OracleUtils.createUriNode(rdfTerm.substring(1,rdfTerm.length()-1), getTranslator());  
			}
			else if(rdfTerm.startsWith("_")) {
				return OracleUtils.createBNode(rdfTerm, getTranslator());
			}
			
			else if(rdfTerm.startsWith("\"")) {
				// "abc" becomes the literal abc; "abc"@en has its last @ at 5, giving value
				// substring(1,4) = abc and language en.
				if(rdfTerm.endsWith("\"")) {
					return OracleUtils.createLiteralNode(rdfTerm.substring(1,rdfTerm.length()-1), null, null,null,getTranslator());
				}
				else if(rdfTerm.indexOf("@") > 0){
					return OracleUtils.createLiteralNode(rdfTerm.substring(1,rdfTerm.lastIndexOf("@")-1),null,rdfTerm.substring(rdfTerm.lastIndexOf("@")+1), null, getTranslator());												
				}
				else if(rdfTerm.indexOf("^^") > 0){
					// The text between the opening quote and the last ^^ becomes the value; the
					// text after ^^ without its last character becomes the literal type. A term
					// matching no branch falls through and gives null.
					return OracleUtils.createLiteralNode(rdfTerm.substring(1,rdfTerm.lastIndexOf("^^")),rdfTerm.substring(rdfTerm.lastIndexOf("^^")+2,rdfTerm.length()-1),null, null, getTranslator());												
				}
			}
		}

		return node;
}
	/**
	 * Holds the out parameters of one vid-to-name procedure call.
	 */
	public class ValueInfo {
		private Clob m_longValue=null;
		private String m_ltype = null;
		private String m_lang = null;
		private String m_type = null;
		private String m_value = null;
		private String m_rdfTerm = null;
		ValueInfo(String value,
				String type, 
				String lang, 
				String ltype, 
				Clob longValue,
		String rdfTerm) { 
			m_value = value;
			m_type = type;

			m_lang = lang;
			m_ltype = ltype;
			m_longValue = longValue;
			m_rdfTerm = rdfTerm;
		}
		String getRdfTerm() {return m_rdfTerm;}
		String getLang() {return m_lang;}
		Clob getLongValue() {return m_longValue;}
		String getValueType() {return m_type;}
		String getLiteralType() {return m_ltype;}
		String getValue() {return m_value;}
	}
	
	/**
	 * Uses the translator's connection, not m_conn, and always closes the callable statement, even
	 * if execute or a getter throws.
	 */
	private ValueInfo getValueInfo(String vid) throws SQLException {
		
		CallableStatement cstmt = null;
		try {
			cstmt = 
				getTranslator().oracle_2.getConnection().
				prepareCall("{call oracle_orardf_vid2name_type(" +
						":vid, " +
						":vname, " +
						":vtype," +						
						":ltype, " +
						":lang_type, " +
						":long_value, " +
						":rdf_term)}");
			cstmt.setString("vid", vid);		
			cstmt.registerOutParameter("vname",Types.VARCHAR);
			cstmt.registerOutParameter("vtype",Types.VARCHAR);
			cstmt.registerOutParameter("ltype", Types.VARCHAR);
			cstmt.registerOutParameter("lang_type", Types.VARCHAR);
			cstmt.registerOutParameter("long_value", Types.CLOB);
			cstmt.registerOutParameter("rdf_term", Types.VARCHAR);

			cstmt.execute();
			// The vname output becomes the value, and lang_type becomes the language.
			return new ValueInfo(
					cstmt.getString("vname"),
					cstmt.getString("vtype"),
					cstmt.getString("lang_type"),
					cstmt.getString("ltype"),
					cstmt.getClob("long_value"),
					cstmt.getString("rdf_term"));
		}finally{
			quietlyCloseStmt(cstmt);
		}
	}
	
	
	/**
	 * Both drain the remaining rows through this iterator's hasNext and next.
	 */
	public Set toSet() {return NiceIterator.asSet(this);}
	public List toList() {return NiceIterator.asList(this);}

	public void setUseCached(boolean bVal) {
		m_cacheUsed = bVal;
	}
	
	long getQueryStartTime() {
		return m_lQueryStartTime;
	}
	
	void setQueryStartTime(long lStart) {
		m_lQueryStartTime = lStart;
		if(log.isDebugEnabled()){
			log.debug("setQueryStartTime:" , Long.valueOf(lStart));  
			}	
	}
	long getQueryDeadline() {
		return m_lQueryTimeOut;
		}
	void setQueryDeadline(long lTime) {
		m_lQueryTimeOut=lTime;
		if(log.isDebugEnabled()){
			log.debug("setQueryDeadline:" , Long.valueOf(lTime));  
			}			
	}
	

	volatile boolean m_bInNextCall = false;




//end of OracleSemIterator
}
