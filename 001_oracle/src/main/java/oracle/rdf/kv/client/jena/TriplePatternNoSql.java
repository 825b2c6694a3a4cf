package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Var;

/**
 * Class to handle query patterns in Oracle NoSQL Database 
 */
class TriplePatternNoSql 
{	
	/* logging */
	static SimpleLog ms_log = SimpleLog.getLog(TriplePatternNoSql.class);
	/**
	 * Read once when the class loads, so later changes to the log level do not affect the guarded
	 * debug calls.
	 */
	static boolean ms_bDebug = ms_log.isDebugEnabled();
	
	/** triple */
	private Triple m_triplePattern = null;
	
	/* triple pattern as it comes from Jena */
	private Triple m_triplePatternAsRDF = null;
	
	/** vars */
	private Var[] m_variableAr = null;
	
	/** number of vars */
	private long m_lNumberVars = 0;
	
	/** triple pattern weight */
	private long m_lSize = 0;
	
	/** constructor */
	TriplePatternNoSql( Triple t, long nCount, Var[] vars, Triple original ){
		// countVariables must run after setVariables because it counts the array that setVariables
		// stores.
		if ( ms_bDebug) ms_log.debug("constructor: started with triple ", original);
		setQueryPatternAsId( t );
		m_triplePatternAsRDF = original;
		setSize( nCount );
		setVariables(vars);
		countVariables();
		ms_log.debug("constructor: done");
	}
	
	/** count number of variables in pattern */
	void countVariables() {
		ms_log.debug("countVariables: started");
		
		long lCountVars = 0;
		
		// A null variable array counts as zero variables.
		if ( m_variableAr == null )
		{	
			setNumberVars( lCountVars );
			return;
		}
		
		for ( int i=0; i < m_variableAr.length; i ++)
		{	
			// Null slots are not counted, so {?s, null, ?o} gives 2.
			if ( m_variableAr[i] == null ) continue;
			
			lCountVars = lCountVars + 1;	
		}
		
		if ( ms_bDebug) ms_log.debug("countVariables: done with triple ", 
				getQueryPatternAsRDF() + ", vars found: " + m_lNumberVars);
		
		setNumberVars( lCountVars );
	}
	
	/** create class instance */
	public static TriplePatternNoSql createInstance( Triple triplePttn, long nCount, Var[] vars, Triple originalTP ){
		if ( ms_bDebug) ms_log.debug("createInstance: started with triple ", originalTP);
		return new TriplePatternNoSql( triplePttn, nCount, vars, originalTP);
	}
	
	/** return the number of variables */
	public long getNumberVars() 
	{	
		long lReturn = 0;

		if ( ms_bDebug) ms_log.debug("getNumberVars: executed with triple ", getQueryPatternAsRDF());
		
		lReturn = m_lNumberVars; 
		return lReturn;
	}
	
	public String getMetrics() {

		if ( ms_bDebug) ms_log.debug("getMetrics: executed with triple ", getQueryPatternAsRDF());
		
		// Expects the Jena pattern to be set; toString is the variant that accepts a null pattern.
		String strReturn = this.m_triplePatternAsRDF.toString() + "(size: " + getSize() + " # variables: " + getNumberVars() + ")"; 
		return strReturn;
	}
	
	/** return the query pattern as expected by Oracle NoSQL API */
	public Triple getQueryPatternAsId() 
	{	
		if ( ms_bDebug) ms_log.debug("getQueryPatternAsId: executed with triple ", getQueryPatternAsRDF());
		return m_triplePattern;
	}
	
	/** return the query pattern as it comes from Jena */
	public Triple getQueryPatternAsRDF() 
	{	
		ms_log.debug("getQueryPatternAsRDF: executed");
		return m_triplePatternAsRDF;
	}
	
	
	/** return the triple pattern weight */
	public long getSize() 
	{	
		if ( ms_bDebug) ms_log.debug("getSize: executed with triple ", getQueryPatternAsRDF());
		return m_lSize;
	}
	
	/** return an ordered array of the variables */
	public Var[] getVariables() 
	{	
		if ( ms_bDebug) ms_log.debug("getVariables: executed with triple ", getQueryPatternAsRDF());
		// Returns the stored array itself, so changes made by the caller are seen here.
		return m_variableAr;
	}
	
	/** set number of variables */
	public void setNumberVars ( long lNumber ) {
		if ( ms_bDebug) ms_log.debug("setNumberVars: executed with triple ", 
				getQueryPatternAsRDF() + " value: " + lNumber);
		
		m_lNumberVars = lNumber;
	}
	
	/** set query pattern for Oracle NoSQL API */
	public void setQueryPatternAsId( Triple t ) 
	{	
		if ( ms_bDebug) ms_log.debug("setQueryPatternAsId: executed with triple ", getQueryPatternAsRDF());
		m_triplePattern = t;
	}
	
	/** set query pattern weight */
	public void setSize( long l ) 
	{	
		if ( ms_bDebug) ms_log.debug("setSize: executed with triple " + getQueryPatternAsRDF(), " value: " + l);
		m_lSize = l;
	}
	
	/** set ordered array of variables found on pattern */
	public void setVariables( Var[] var ) 
	{	
		if ( ms_bDebug) ms_log.debug("setVariables: executed with triple ", getQueryPatternAsRDF());
		// The variable count is not recomputed here; call countVariables afterwards to keep
		// getNumberVars in step.
		m_variableAr = var;
	}
	
	/** string representation of triple */
	@Override
	public String toString() 
	{	
		if ( m_triplePatternAsRDF != null )
			return m_triplePatternAsRDF.toString();
		
		ms_log.debug("toString: executed, triple is null");
		// A missing Jena pattern prints as an empty string.
		return "";
	}
	
}
