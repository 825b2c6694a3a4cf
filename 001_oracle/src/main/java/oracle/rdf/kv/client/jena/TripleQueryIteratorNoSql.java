/*
 * Turns the triples delivered by a TripleIteratorNoSql into SPARQL bindings, one per usable
 * triple. hasNextBinding pulls triples through computeNextBinding, which converts each one with
 * generateBindingFromTriple and parks the result in m_lastBinding. moveToNextBinding then hands
 * that binding out, marks it used and counts it. The m_bUsed flag links the two calls:
 * hasNextBinding can be repeated without consuming triples, and each moveToNextBinding should
 * follow a true hasNextBinding. Once the triple iterator runs dry, m_bClosed makes every later
 * call return at once.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

/** 
 *  QueryIterator for Triples
 *  
 */
class TripleQueryIteratorNoSql extends QueryIteratorNoSql
{
	private static SimpleLog ms_log = SimpleLog.getLog(TripleQueryIteratorNoSql.class);
	private static boolean ms_bDebug = ms_log.isDebugEnabled();
	
	/** Triple Iterator */
	private TripleIteratorNoSql m_tripleIterator = null;
	
	/** last computed binding */	
	private Binding m_lastBinding = null;
	
	/** initial binding */	
	private Binding m_initialBinding = null;
	
	/** whether the last computed binding was already returned */
	private boolean m_bUsed = true;
	
	/** triple pattern */
	private Triple m_triplePttn = null;
	
	/**
	 * When vars is null, the variable array is derived from the pattern. With no triple iterator,
	 * or with neither vars nor a pattern, the query iterator starts closed and yields nothing.
	 */
	public TripleQueryIteratorNoSql(Triple tPattern, TripleIteratorNoSql tripleIter, Object[] vars,
			ExecutionContext context)
	{
		super(context);
		
		if ( tripleIter == null )
		{	
			ms_log.debug("constructor: iterator is null, close query iterator");
			closeIterator();
			return;
		}
		
		if ( vars == null )
		{	
			if ( tPattern == null )
			{	
				ms_log.debug("constructor: iterator is null, close query iterator");
				closeIterator();
				return;
			}
			
			vars = OracleUtilsNoSql.getVariablesFromTriple( tPattern );
		}
		
		ms_log.debug("constructor: initialize triple query iterator structures");
		// Each generated binding is built on this one, so variables already fixed upstream carry
		// into every result.
		m_initialBinding = tripleIter.getInitialBinding();
		m_tripleIterator = tripleIter;
		m_triplePttn = tPattern;
		
		setVariables( vars );
		
		ms_log.debug("constructor: done");
	}
	
	/** compute next binding from triple iterator */
	private boolean computeNextBinding()
	{
		/* check for already closed */
		if ( m_bClosed )
		{
			ms_log.debug("computeNextBinding: triple query iterator already closed");
			return false;
		}
		
		Binding bindingNext = null;
		
		Triple triple = null;
		
		/** generate next binding from triple iterator */
		while(m_tripleIterator.hasNext())
		{
			if ( OracleUtilsNoSql.inTrace() && ms_log.isDebugEnabled() )
				ms_log.debug("computeNextBinding: get next triple from triple iterator");
			
			triple = m_tripleIterator.next();
			
			/** generate binding from triple returned by iterator */
			if ( OracleUtilsNoSql.inTrace() && ms_log.isDebugEnabled() )
				ms_log.debug("computeNextBinding: get binding from triple");
			
			bindingNext = generateBindingFromTriple(triple);
			
			if (bindingNext != null)
			{	
				if ( OracleUtilsNoSql.inTrace() && ms_log.isDebugEnabled() )
					ms_log.debug("computeNextBinding: next binding found, return true");
				
				m_lastBinding = bindingNext;
				return true;
			}
		}
		
		if ( OracleUtilsNoSql.inTrace() && ms_log.isDebugEnabled() )
			ms_log.debug("computeNextBinding: no binding found, close and return false");

		// Exhaustion closes the triple iterator at once, so later calls stop at the m_bClosed
		// check.
		closeIterator();
		return false;
	}
	
	/** close iterator */
	@Override
	protected void closeIterator()
	{
		/* check for already closed */
		if ( m_bClosed )
		{
			ms_log.debug("closeIterator: triple query iterator already closed");
			return;
		}
		
		// The triple iterator is null when the constructor closed early. The m_bClosed check above
		// ensures it is closed at most once.
		if ( m_tripleIterator != null )
		{
			ms_log.debug("closeIterator: close triple query iterator");
			m_tripleIterator.close();
		}
		
		m_initialBinding = null;
		m_bClosed = true;
		
		if (ms_bDebug && getStatistics() != null)
			ms_log.debug(getStatistics());
		
		ms_log.debug("closeIterator: done");
	}
	
	
	/** return the triple pattern that was used to generate iterator  */
	Triple getTriplePattern() 
	{	
		return m_triplePttn;
	}
	
	/** statistics for query iterator execution */
	@Override
	public String getStatistics()
	{
        StringBuilder sbReturn = new StringBuilder("[statistics] ");
                        
        sbReturn.append("  size = ");
        // m_lCount rises once per moveToNextBinding call, so after three bindings this returns
        // "[statistics]   size = 3".
        sbReturn.append(m_lCount);
        
        return sbReturn.toString();
	}
	
	/** generate binding from triple  */
	private Binding generateBindingFromTriple( Triple triple )
	{		
		if ( triple == null )
		{	
			ms_log.debug("generateBindingFromTriple: triple is null, return null");
			return null;
		}
		
		if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
			ms_log.debug("generateBindingFromTriple: get triple values");
		
	    // Subject, predicate and object sit at indexes 0, 1 and 2. Entry i of m_qiVars is bound to
	    // whatever Domain returns for index i.
	    Node nodeNext[] = new Node[3];
		
		nodeNext[0] = triple.getSubject();
		nodeNext[1] = triple.getPredicate();
		nodeNext[2] = triple.getObject();
		
		Domain domainNext = new Domain( nodeNext );	

		if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
			ms_log.debug("generateBindingFromTriple: initial binding defined");
		
		BindingMap BM = null;
		
		// With an initial binding, the new map is created on top of it. Without one, it starts
		// empty.
		if ( m_initialBinding == null )
		{	
			if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
				ms_log.debug("generateBindingFromTriple: no initial binding");
			
			BM = BindingFactory.create();
		}
		else 
		{	
			if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
				ms_log.debug("generateBindingFromTriple: set initial binding");
			
			BM  = BindingFactory.create( this.m_initialBinding );
		}
		
		if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
			ms_log.debug("generateBindingFromTriple: map projected variables to ",
					"triple values");
		
		// Example: m_qiVars [?s, null, ?o] and triple (a, p, b) give ?s=a and ?o=b. The null entry
		// leaves the predicate out.
		for ( int i = 0; i < m_qiVars.length; i ++ )
		{
			Var var = (Var)m_qiVars[ i ];
			
			Node nd = domainNext.get(i);
			
			if ( var != null )
			{				
					// A variable that is already bound keeps its existing value, and the triple's
					// node is not compared with it. This covers a variable from the initial
					// binding, or the second ?x in (?x p ?x). Null nodes are skipped too.
					if ( nd == null || BM.contains( var ))
					{	
						ms_log.debug("generateBindingFromTriple: map variable to null");							
							continue;
					}
					
					/** add projected variable */
				    if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
				    	ms_log.debug("generateBindingFromTriple: map variable " + var, 
				    			"to triple value");
					
					BM.add( var, nd );
			}	
		}
		
		return BM;
	}
	
	/** has next binding - try to generate next binding */
	@Override
	protected boolean hasNextBinding()
	{
		/** check for already closed */
		if ( m_bClosed )
		{
			ms_log.debug("hasNextBinding: triple query iterator already closed");
			return false;
		}
		
		// A binding computed earlier but not yet taken by moveToNextBinding is reported again
		// without reading another triple.
		if ( m_lastBinding != null && ! m_bUsed)
		{
			if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
				ms_log.debug("hasNextBinding: binding found");
			
			return true;
		}
		
		if ( m_tripleIterator != null ) // If OUR iterator is there
		{	
			/** generate binding from triple iterator */
			if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
				ms_log.debug("hasNextBinding: binding used, generate next binding");

			// Cleared first so that the newly stored m_lastBinding counts as pending until
			// moveToNextBinding takes it.
			m_bUsed = false;
			return computeNextBinding();
		}
		
		/** close iterator */
		if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
			ms_log.debug("hasNextBinding: no bindings left, closing iterator");
		
		closeIterator();
		return false; // Make sure we don't try again
	}
	
	/** return next */
	@Override
	protected Binding moveToNextBinding()
	{
		try{
		
			/** check for already closed */
			if ( m_bClosed )
			{
				ms_log.debug("moveToNextBinding: no more bindings left, return null");
				// After closing, an empty binding is returned, not null.
				return BindingFactory.create();
			}
			
			/** count moves */
			m_bUsed = true;
			// Marking the binding used makes the next hasNextBinding read a new triple. The count
			// feeds getStatistics.
			m_lCount ++; 
			
			
			Binding b = null;
			
			/** check for time out */
			if ( OracleUtilsNoSql.inTrace() && ms_bDebug)
				ms_log.debug("moveToNextBinding: verify time out");
			// Runs before the binding is returned, so a JenaException here stops delivery. The
			// catch below logs it and rethrows it unchanged.
			verifyTimeout();
			
			if ( OracleUtilsNoSql.inTrace() && ms_bDebug) 
				ms_log.debug("moveToNextBinding: binding found, return next binding");
			b = m_lastBinding;
			
			return b;
			
		} catch (JenaException e)
		{
			ms_log.error("moveToNextBinding: timeout reached");
			throw e;
		}
	}
}
