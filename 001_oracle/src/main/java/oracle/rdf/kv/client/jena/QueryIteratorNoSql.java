package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorBase;
import com.hp.hpl.jena.sparql.serializer.SerializationContext;
import com.hp.hpl.jena.sparql.util.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.atlas.io.IndentedWriter;

/**
 * Abstract implementation of a Jena query iterator.
 * Implements all shared characteristics of query iterators.
 *
 */
abstract class QueryIteratorNoSql extends QueryIteratorBase {

	   private static SimpleLog ms_log = SimpleLog.getLog(QueryIteratorNoSql.class);
	    /**
	     * Sampled once at class load; guarded debug output ignores later log level changes.
	     */
	    protected static boolean ms_bDebug = ms_log.isDebugEnabled();

	    /*
	     * The default values are:
	     * 1) null for execCtxt: there is no associated query ID and other data
	     * 2) false for gracefulTimeout: an exception is thrown upon a timeout.
	     * 3) empty query iterator name
	     */
	    protected boolean m_bClosed = false;
	    protected ExecutionContext m_execCtxt = null;
	    protected OracleGraphNoSql m_graph;
	    protected Node m_graphNode = null;
	    protected Object[] m_qiVars = null;
	    protected long m_lCount = 0;
	    protected String m_szQueryIterName = "";
	    protected boolean m_gracefulTimeout = false;
	    /*
	     * m_lQueryTimeOut contains a value indicating there is no timeout;
	     * m_lQueryStartTime contains a value indicating the start time is unknown
	     */
	    private long m_lQueryStartTime = 0;
	    /**
	     * Despite its name, this holds the absolute deadline in epoch milliseconds (start time
	     * plus timeout), not the timeout length. 0 means no deadline.
	     */
	    private long m_lQueryTimeOut = 0;

	    /**
	     * Constructor
	     * @param execCtxts a valid execution context.
	     */
	    QueryIteratorNoSql(ExecutionContext execCtxts) {
	        // Context parameters are read once here. Changes made to the query context after the
	        // iterator is built do not affect it.
	        m_execCtxt = execCtxts;
	        m_lCount = 0;

	        if (ms_bDebug) {
	            ms_log.debug("constructor: set execution context parameters");
	        }

	        setContextParameters();

	        if (ms_bDebug) {
	            ms_log.debug("constructor: done");
	        }
	    }

	    /**
	     * Closes the query iterator and all associated iterators
	     */
	    protected abstract void closeIterator();

	    /**
	     * Returns query statistics
	     *
	     * @return The query statistics
	     */
	    protected abstract String getStatistics();

	    /**
	     * Returns the query iterator's name
	     * @return the iterator's name
	     */
	    public String getQueryIteratorName()
	    {
	        if (m_szQueryIterName == null)
	        {
	            if (ms_bDebug) {
	                ms_log.debug("getQueryIteratorName: name is null, return empty");
	            }
	            // Keeps toString from returning null.
	            return "";
	    }

	        return m_szQueryIterName;
	    }

	    /**
	     * Returns the query deadline, if specified
	     * @return query deadline, 0 if not specified
	     */
	      long getQueryDeadline()
	    {
	        return m_lQueryTimeOut;
	    }

	    /**
	     * Returns the query start time, if specified
	     * @return query start time, 0 if not specified
	     */
	    private long getQueryStartTime()
	    {
	        return m_lQueryStartTime;
	    }

	    /**
	     * Returns the iterator variables, if previously set
	     * @return Iterator's variables list
	     */
	    public Object[] getVariables()
	    {
	        return m_qiVars;
	    }

	      /**
	      * Combines and returns the set of variables of two queries.
	      * @param vars1 first set of variables
	      * @param vars2 second set of variables
	       * @return combined set of variables
	      */
	      protected Object[] mergeVariables(Object[] vars1, Object[] vars2)
	      {
	          if (ms_bDebug)
	              ms_log.debug("mergeVariables: starts");

	          // Keeps first-seen order and drops nulls and duplicates. Example: [a, b] and [b,
	          // null, c] give [a, b, c]. Two null inputs give an empty array. Elements must be Var
	          // or the cast throws ClassCastException.
	          List<Var> mergedVars = new ArrayList<Var>();

	          if (vars1 != null)
	          {
	              for (int i = 0; i < vars1.length; i++)
	              {
	                  Var var = (Var) vars1[i];

	                  if ((var != null) && (!mergedVars.contains(var)))
	                  {
	                      mergedVars.add(var);
	                  }
	              }
	          }

	          if (vars2 != null)
	          {
	              for (int i = 0; i < vars2.length; i++)
	              {
	                  Var var = (Var) vars2[i];

	                  if ((var != null) && (!mergedVars.contains(var)))
	                  {
	                      mergedVars.add(var);
	                  }
	              }
	          }

	          return mergedVars.toArray();
	      }

	    /**
	     * Verifies whether this QueryIterator has more bindings
	     * @return True if there are more binding to retrieve, false if not
	     */
	    @Override
	    protected abstract boolean hasNextBinding();

	    /**
	     * Moves pointer to the next binding
	     * @return The new binding
	     */
	    @Override
	    protected abstract Binding moveToNextBinding();

	    /**
	     * Output of the iterator is not implemented; always throws.
	     * @param writer The result writer
	     */
	    @Override
	    public void output(IndentedWriter writer, SerializationContext sCxt) {
	        if (ms_bDebug) {
	            ms_log.debug("output: executed");
	        }

	        throw new JenaException("not implemented");
	    }

	    /**
	     * Call if the consumer of binding finishes before the iterator is
	     * exhausted. Not implemented; always throws.
	     */
	    @Override
	    protected void requestCancel() {
	        if (ms_bDebug) {
	            ms_log.debug("requestCancel: executed");
	        }

	        throw new JenaException("not implemented");
	    }

	    /**
	     * Sets the execution context parameters
	     * Valid parameters include:
	     * 1) Timeout value: Specify the execution timeout in seconds
	     * 2) Graceful timeout: a Boolean value used to indicate whether a timeout is
	     * thrown when a query times out.
	     */
	    protected void setContextParameters() {
	        if (ms_bDebug) {
	            ms_log.debug("setContextParameters: executed");
	        }

	        // With no execution context, the graph and timeout fields keep their defaults.
	        if (m_execCtxt == null) {
	            return;
	        }

            // The active graph must be an OracleGraphNoSql or this cast throws ClassCastException.
            m_graph = (OracleGraphNoSql) m_execCtxt.getActiveGraph();
            m_graphNode = m_graph.getGraphNode();

            /*
             * Read the timeout parameters stored in the query context.
             */
            Context context = m_execCtxt.getContext();
	        long lTimeout = QueryContextParamsNoSql.getTimeOut(context);
	        long lStartTime = QueryContextParamsNoSql.getStartTime(context);
	        boolean bGracefulTimeout = QueryContextParamsNoSql.getGracefulTimeOut(context);

	        if (ms_bDebug) {
	            ms_log.debug("setContextParameters: timeout: ", Long.valueOf(lTimeout));
	            ms_log.debug("setContextParameters: query start time is ", Long.valueOf(lStartTime));
	            ms_log.debug("setContextParameters: graceful timeout is ", Boolean.valueOf(bGracefulTimeout));
	        }

	        // A zero or negative timeout leaves the deadline at 0, which verifyTimeout treats as
	        // no timeout.
	        if (lTimeout > 0) {
	            /*
	             * The deadline is computed from the query start time stored in
	             * the context; the timeout is given in seconds.
	             */
	            if (ms_bDebug) {
	                ms_log.debug("setContextParameters: set timeout policies");
	            }

	            setQueryStartTime(lStartTime);
	            // Example: a start of 1,000,000 ms and a timeout of 5 s give a deadline of
	            // 1,005,000 ms. lTimeout is a long, so the multiplication is done in long
	            // arithmetic.
	            setQueryDeadline(lStartTime + lTimeout * 1000);
	            setGracefulTimeout(bGracefulTimeout);
	        }

	    }

	    /**
	     * Sets the queryGracefulTimeout value
	     * @param queryGracefulTimeout a timeout value
	     */
	    public void setGracefulTimeout(boolean queryGracefulTimeout)
	    {
	        if (ms_bDebug) {
	            ms_log.debug("setGracefulTimeout: executed with boolean ",
	            		Boolean.valueOf(queryGracefulTimeout));
	        }

	        this.m_gracefulTimeout = queryGracefulTimeout;
	    }

	    /**
	     * Sets the query timeout deadline
	     * @param lQueryTimeOut query timeout value
	     */
	    void setQueryDeadline(long lQueryTimeOut)
	    {
	        if (ms_bDebug) {
	            ms_log.debug("setQueryDeadline: executed with timeout ", Long.valueOf(lQueryTimeOut));
	        }

	        this.m_lQueryTimeOut = lQueryTimeOut;
	    }

	    /**
	     * Sets the query start time
	     * @param lQueryStartTime query start time value
	     */
	    void setQueryStartTime(long lQueryStartTime)
	    {
	        if (ms_bDebug) {
	            ms_log.debug("setQueryStartTime: executed with start time ",
	                    Long.valueOf(lQueryStartTime));
	        }

	        this.m_lQueryStartTime = lQueryStartTime;
	    }

	    /**
	     * Sets the iterator variables
	     * @param variables variables for this iterator
	     */
	    protected void setVariables(Object[] variables)
	    {
	        if (ms_bDebug) {
	            ms_log.debug("setVariables: executed");
	        }

	        this.m_qiVars = variables;
	    }

	    /**
	     * Sets the iterator name
	     * @param queryIterName a given iterator name
	     */
	    public void setQueryIteratorName(String queryIterName)
	    {
	        this.m_szQueryIterName = queryIterName;
	    }

	    /**
	     * Returns the query iterator's name
	     * @param prefixMapping Mapping URIs to prefixes
	     * @return the iterator's name
	     */
	    @Override
	    public String toString(PrefixMapping prefixMapping)
	    {
	        if (ms_bDebug) {
	            ms_log.debug("toString: executed");
	        }

	        return getQueryIteratorName();
	    }

	    /**
	     * Verify that a query does not exceed the execution timeout.
	     */
	    protected void verifyTimeout() {
	        if (ms_bDebug) {
	            ms_log.debug("verifyTimeout: started");
	        }

	        // A timeout stored without a start time still sets a deadline but is never enforced
	        // here, because the start time stays 0. With a deadline of 1,005,000, the check below
	        // fires once the clock passes 1,005,010.
	        if ((getQueryStartTime() == 0) || (getQueryDeadline() == 0)) {
	            return;
	        }

	        /*
	         * Allow a tolerance of 10 ms past the deadline.
	         */
	        if (System.currentTimeMillis() > getQueryDeadline() + 10) {
	            if (ms_bDebug) {
	                ms_log.debug("verifyTimeout:Timeout exceeded, user requested to end ",
	                        "data retrieval");
	            }

	            if (!m_gracefulTimeout)
	            {
	                // Without graceful timeout, the query fails with an exception.
	                throw new JenaException(
	                    "Timeout exceeded, user requested to end data retrieval");
	            }

	            if (ms_bDebug)
	            {
	                ms_log.debug("verifyTimeout: Graceful time out exceeded, ",
	                    "close iterators");
	            }

	            // With graceful timeout, the iterator is closed instead, so the results end
	            // without an error.
	            closeIterator();
	        }
	    }
	}
