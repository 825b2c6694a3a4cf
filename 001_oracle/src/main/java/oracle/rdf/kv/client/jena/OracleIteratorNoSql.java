package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.iterator.NiceIterator;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.kv.KeyValueVersion;

/**
 * Implements a Jena iterator, the iterator is fed by results from the NOSQL store.
 *
 */
abstract class OracleIteratorNoSql extends NiceIterator {

    /**
     * Raw store entries feed this iterator. Subclasses turn them into items in computeNextItem,
     * which sets m_lastItem.
     */
    protected Iterator<KeyValueVersion> m_resultIterator = null;
    protected OracleNoSqlConnection m_noSqlConn = null;
    protected Object m_lastItem = null;
    protected boolean m_bUsed = false;

    protected Binding m_initialBinding= null;

    protected Object m_container = null;

    protected Attachment m_attachment;

    private static SimpleLog ms_log = SimpleLog.getLog(OracleIteratorNoSql.class);
    protected static boolean ms_bDebug = ms_log.isDebugEnabled();

    // timeout and inference settings taken from the query context
    protected boolean m_bGracefulTimeout = false;
    protected long m_lQueryStartTime = 0;
    /**
     * Despite its name, this holds an absolute deadline in epoch milliseconds, not a duration. A
     * value of 0 means no timeout is set.
     */
    protected long m_lQueryTimeOut = 0;
    protected boolean m_bAllItems = false;
    protected boolean m_bInfOnly = false;
    protected boolean m_bAssertedOnly = false;

    protected boolean m_bClosed = false;
    protected boolean m_bAsId = false;
    protected int m_lCount = 0;

    /**
     * Constructor
     */
    public OracleIteratorNoSql( Iterator<KeyValueVersion> iteratorRetrieved, OracleNoSqlConnection connection ) {

        // Only the counter, the timer values and the inference flags are reset here. m_bAllItems,
        // m_bGracefulTimeout and the initial binding keep their field defaults until their setters
        // run.
        m_resultIterator = iteratorRetrieved;
        m_noSqlConn = connection;
        m_lCount = 0;
        m_lQueryStartTime = 0;
        m_lQueryTimeOut = 0;

        m_bInfOnly = false;
        m_bAssertedOnly = false;

        m_bClosed = false;
        if (ms_bDebug)
            ms_log.debug("constructor(default): done");
    }

    /**
     * Close any resources for the iterator.
     */
    public abstract void close();

    /**
     * Get the next item, set m_lastItem and returns true or false according to
     * result.
     */
    protected abstract boolean computeNextItem();

    /**
     * Get Jena binding
     * 
     * @return the initial binding
     */
    public Binding getInitialBinding() {
        return m_initialBinding;
    }

    /**
     * Returns the absolute deadline stored by setQueryDeadline, or 0 when no timeout was
     * configured.
     */
    long getQueryDeadline() {
        return m_lQueryTimeOut;
    }

    long getQueryStartTime() {
        return m_lQueryStartTime;
    }

    /**
     * @see com.hp.hpl.jena.util.iterator.NiceIterator#hasNext()
     */
    public abstract boolean hasNext();

    /**
     * @see java.util.Iterator#next()
     */
    public abstract Object next();

    /**
     * @see java.util.Iterator#remove()
     */
    public abstract void remove();

    void setAllItems( boolean bAllItems ) {
        if (ms_bDebug)
            ms_log.debug("setAllItems: executed with boolean ", bAllItems);
        m_bAllItems = bAllItems;
    }

    /**
     * Applies only to RDFS specific model. If set to true only asserted
     * triples are returned.
     * 
     * @param bEmpty boolean
     */
    protected void setAssertedOnly( boolean bEmpty ) {
        if (ms_bDebug)
            ms_log.debug("setAssertedOnly: executed with boolean ", bEmpty);
        m_bAssertedOnly = bEmpty;
    }

    /**
     * Set context parameters to the iterator.
     * 
     * @param context
     *            ExecutionContext
     */
    protected void setContextParameters( ExecutionContext context ) {

        // With no context, every timeout and inference setting keeps its current value.
        if (context == null) {
            if (ms_bDebug)
                ms_log.debug("setContextParameters: no ExecutionContext defined, ", "do nothing ");
            return;
        } else {
            if (ms_bDebug)
                ms_log.debug("setContextParameters: get context variables");
        }

        Context contextParams = context.getContext();

        long lTimeOut = QueryContextParamsNoSql.getTimeOut(contextParams);
        long lStartTime = QueryContextParamsNoSql.getStartTime(contextParams);
        boolean bPolicyBestEffort = QueryContextParamsNoSql.getGracefulTimeOut(contextParams);
        boolean bInf = QueryContextParamsNoSql.getInfOnly(contextParams);
        boolean bAsserted = QueryContextParamsNoSql.getAssertedOnly(contextParams);
        Attachment tmp_inf = QueryContextParamsNoSql.getIncludeInference(contextParams);
        // A missing attachment leaves any earlier one in place rather than clearing it.
        if (tmp_inf != null) {
            this.m_attachment = tmp_inf;
        }

        if (ms_bDebug) {
            ms_log.debug("setContextParameters: timeout is ", lTimeOut);
            ms_log.debug("setContextParameters: start time is ", lStartTime);
            ms_log.debug("setContextParameters: best effort policy is ", bPolicyBestEffort);
        }

        // check if this is a RDFS iterator
        setInfOnly(bInf);
        // Both inference flags are always overwritten from the context, even when no timeout is
        // applied below.
        setAssertedOnly(bAsserted);

        // The timeout is in seconds and the start time in milliseconds. For example, start 1000
        // and timeout 5 give a deadline of 6000. A timeout of 0 or less leaves start time and
        // deadline at 0, which turns verifyTimeout into a no-op.
        if (lTimeOut > 0) {
            if (ms_bDebug)
                ms_log.debug("setContextParameters: set timeout policies");

            setQueryStartTime(lStartTime);
            setQueryDeadline(lStartTime + (lTimeOut * 1000));
            setGracefulTimeout(bPolicyBestEffort);
        }
    }

    /**
     * Used to define whether to throw an exception after the timeout has been
     * reached or to simply return the pre computed set.
     * @param bGracefulTimeout boolean
     */
    protected void setGracefulTimeout( boolean bGracefulTimeout ) {
        if (ms_bDebug)
            ms_log.debug("setGracefulTimeout: executed with boolean ", bGracefulTimeout);
        m_bGracefulTimeout = bGracefulTimeout;
    }

    /**
     * Applies only to RDFS specific graph. If set to true, iterate over RDFS
     * inference
     * @param bInfOnly boolean
     */
    protected void setInfOnly( boolean bInfOnly ) {
        if (ms_bDebug)
            ms_log.debug("setInfOnly: executed with boolean ", bInfOnly);
        m_bInfOnly = bInfOnly;
    }

    public void setInitialBinding( Binding initialBinding ) {
        if (ms_bDebug)
            ms_log.debug("setInitialBinding: executed");
        m_initialBinding = initialBinding;

    }

    /**
     * Set query deadline in milliseconds.
     * @param queryDeadline
     */
    protected void setQueryDeadline( long queryDeadline ) {
        if (ms_bDebug)
            ms_log.debug("setQueryDeadline: executed with deadline ", queryDeadline);
        m_lQueryTimeOut = queryDeadline;
    }

    /**
     * Set query start time
     * @param startTime
     */
    protected void setQueryStartTime( long startTime ) {
        if (ms_bDebug)
            ms_log.debug("setQueryStartTime: executed with start time ", startTime);
        m_lQueryStartTime = startTime;
    }

    /**
     * @see com.hp.hpl.jena.util.iterator.NiceIterator#toList()
     */
    public abstract List toList();

    /**
     * @see com.hp.hpl.jena.util.iterator.NiceIterator#toSet()
     */
    public abstract Set toSet();

    /**
     * Used to verify the query timer.
     */
    protected void verifyTimeout( ) {
    	
        // query is timed out, throw or close the iterator
        if ((getQueryStartTime() != 0) && (getQueryDeadline() != 0)) {

            
            // The check runs only when both start time and deadline are non-zero, and it allows 10
            // ms of slack. With a deadline of 6000 it fires only once the clock reads 6011 or
            // later.
            if ( System.currentTimeMillis() > (getQueryDeadline() + 10) ) {
                if (ms_bDebug)
                    ms_log.debug("verifyTimeout:Timeout exceeded, user requested to end ", "data retrieval");

                // Without the best effort policy the query aborts with a JenaException. With it,
                // the iterator is closed and no exception is raised, so the caller keeps the items
                // already produced.
                if (!m_bGracefulTimeout)
                    throw new JenaException("Timeout exceeded, user requested to end data retrieval");
                else {
                    // close iterator
                    if (ms_bDebug)
                        ms_log.debug("verifyTimeout: Graceful time out exceeded, ", "close iterators");
                    this.close();
                }

            }
        }
    }

}
