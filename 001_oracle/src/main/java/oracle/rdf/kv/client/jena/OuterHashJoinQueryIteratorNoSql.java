/*
 * Computes a left outer hash join of two query iterators, keyed on the variables they share. The
 * constructor reads the whole right iterator into a map from join key to the right bindings with
 * that key, closes it, and keeps the left iterator for streaming. When hasNextBinding finds the
 * result queue empty, it reads left bindings until one yields output. That output is every
 * matching right binding merged into the left binding, or the left binding alone when none match.
 * moveToNextBinding then takes results from the front of that queue, so it must follow a
 * hasNextBinding call that returned true.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class OuterHashJoinQueryIteratorNoSql extends QueryIteratorNoSql
{

    /**
     * Buckets of right bindings by join key, filled once by setRightHashMap. Equal right bindings
     * stay as separate entries, so each one yields its own joined row.
     */
    private HashMap<String, Vector<Binding>> m_hashRight = null;
    private QueryIteratorNoSql               m_qiLeft = null;
    /**
     * Queue of joined rows built from one left binding at a time. hasNextBinding refills it only
     * when it is empty, and closeIterator sets it to null.
     */
    private Vector<Binding>                  m_vecOuterHJResults = null;
    static SimpleLog                 ms_log = SimpleLog.getLog(
            OuterHashJoinQueryIteratorNoSql.class);
    /**
     * Counts right bindings actually stored in the map; bindings dropped for an empty key are not
     * included.
     */
    private long                             m_lsizeRight = 0;
    /**
     * Counts non-null left bindings read so far; like the right count, it is only reported by
     * getStatistics.
     */
    private long                             m_lsizeLeft = 0;
    /**
     * Variables held by both sides, in the right side's variable order. It is null when the sides
     * share none, which makes every key empty and turns the join into a cross product.
     */
    protected Object[]                       m_commonVars = null;
    /**
     * Read once per instance at construction, so a later change of log level does not affect this
     * iterator's guarded logging.
     */
    private boolean                          ms_bDebug = ms_log.isDebugEnabled();
             
    OuterHashJoinQueryIteratorNoSql(
            QueryIteratorNoSql qiLeft,
            QueryIteratorNoSql qiRight, 
            ExecutionContext execCxt) 
    {
        super(execCxt);
        // The counters are reset before the join structures are built, because the right side is
        // counted while its map is filled.
        m_lsizeLeft  = 0;
        m_lsizeRight = 0;
        m_lCount     = 0;
        
        if(ms_bDebug)
        { 
            ms_log.debug("constructor: initialize hash structures");
        }
        
        // With either side null, the iterator is closed at once, and hasNextBinding then reports
        // no results.
        if(qiLeft!=null && qiRight!=null)
        {
            m_qiVars  = mergeVariables(qiLeft.getVariables(), 
                                       qiRight.getVariables());
            
            if(ms_bDebug)
            { 
                ms_log.debug("constructor: initialize join structures");
            }
            // This consumes the entire right iterator now, before any binding is requested by the
            // caller.
            initializeJoinStructures(qiLeft, qiRight);
            if(ms_bDebug)
            { 
                ms_log.debug("constructor: done");
            }
        }
        else
        {
            if(ms_bDebug)
            { 
                ms_log.debug("constructor: left iterator is null", 
                             "closeIterator Hash Join query iterator");
            }
            closeIterator();
        }
    }
    
    /**
     * Closes the left iterator and drops the result queue and the right map, discarding any queued
     * rows. A second call returns at the first check, so statistics are logged only once.
     */
    @Override
    protected void closeIterator()
    {
        if(m_bClosed)
        {
            if(ms_bDebug)
            {
                ms_log.debug("closeIterator: done, " +
                             "hash join query iterator already closed");
            }
            return;
        }
        
        if(m_qiLeft!=null)
        {
            if(ms_bDebug)
            { 
                ms_log.debug("closeIterator: closing right iterator");
            }
            m_qiLeft.closeIterator();
        }
        
        if(m_vecOuterHJResults!=null)
        {
            if(ms_bDebug)
            { 
                ms_log.debug("closeIterator: closing hash join result iterator");
            }    
            m_vecOuterHJResults = null;
        }
        
        if(m_hashRight!=null)
        {
            if(ms_bDebug)
            { 
                ms_log.debug("closeIterator: closing left hash set");
            }
            m_hashRight = null;
        }
        
        if(ms_bDebug)
        {
            ms_log.debug(getStatistics());
        }
        
        m_bClosed = true;
        
        if(ms_bDebug)
        {
            ms_log.debug("closeIterator: done");
        }
    }
    
    /**
     * Reads left bindings until one produces output, so it either returns true with at least one
     * row queued, or closes the iterator and returns false when the left side runs out. Null left
     * bindings are skipped and not counted. It is reached only with an empty queue, so closing at
     * the end loses nothing. Example: left ?s=a with bucket [{?s=a,?o=1},{?s=a,?o=2}] queues two
     * rows, while left ?s=b with no bucket queues ?s=b alone.
     */
    private boolean computeRightOuterHashJoinResults()
    {
        if(ms_bDebug)
        {
            ms_log.debug("computeRightOuterHashJoinResults: started");
        }
        
        while(m_qiLeft.hasNext())
        {   
            Binding bindingLeft = m_qiLeft.next();
            
            if(bindingLeft!=null)
            {
                ++m_lsizeLeft;
                if(ms_bDebug)
                { 
                    ms_log.debug("computeRightOuterHashJoinResults: find if " +
                                 "left iterator ", "binding matches any " +
                                 "right hash set binding");
                    ms_log.debug("computeRightOuterHashJoinResults: get " +
                                 "hash key of Left", " binding");
                }
                // While the sides share variables, a left binding whose key is empty never
                // matches, because empty keys are then never stored in the right hash map.
                String strHashKeyLeft = getHashKey(bindingLeft);
                List<Binding> liLWSRBindings = m_hashRight.get(strHashKeyLeft);
                if(liLWSRBindings!=null && liLWSRBindings.size()>0)
                {
                    if(ms_bDebug)
                    { 
                        ms_log.debug("computeRightOuterHashJoinResults: " +
                                     "binding matches,", " generate new list " +
                                     "of results");
                    }
                    for(int iIndexBinding=0; iIndexBinding<liLWSRBindings.size(); 
                        ++iIndexBinding)
                    {
                        ms_log.debug("computeRightOuterHashJoinResults: " +
                                     "merge bindings");
                        // Each right binding in the bucket gives one joined row, in bucket order.
                        Binding rbJoinedBinding = mergeBindings(
                                                        bindingLeft, 
                                                        liLWSRBindings.get(iIndexBinding));
                        
                        if(ms_bDebug)
                        { 
                            ms_log.debug("computeRightOuterHashJoinResults: " +
                                         "add merged binding ", "to list");
                        }
                        m_vecOuterHJResults.add(rbJoinedBinding);
                    }
                    
                    if(m_vecOuterHJResults!=null && m_vecOuterHJResults.size()>0)
                    {
                        if(ms_bDebug)
                        { 
                            ms_log.debug("computeRightOuterHashJoinResults: " +
                                         "set results iterator");
                        }
                        return true;
                    } 
                }
                else
                {
                    if(ms_bDebug)
                    { 
                        ms_log.debug("computeRightOuterHashJoinResults: " +
                                     "no matches, ", "add left binding only" );
                    }
                    // No right binding matched, so the outer join keeps the left binding
                    // unextended as a single row.
                    m_vecOuterHJResults.add(bindingLeft);
                    return true;
                }
            }
        }
        
        if(ms_bDebug)
        { 
            ms_log.debug("computeRightOuterHashJoinResults: no more left bindings, ",
                         "close iterator" );
        }
        closeIterator();
        return false;
    }
    
    /**
     * Builds the key from the values of the common variables the binding holds, in m_commonVars
     * order. Each value is written with its variable position, node kind and length, so different
     * splits of the same characters give different keys. A null binding gets the empty key.
     */
    private String getHashKey(Binding kvBinding)
    {       
        StringBuilder strKey = new StringBuilder();
        
        if(ms_bDebug)
        { 
            ms_log.debug("getHashKey: iterate over binding values to generate key");
        }
        for(int iIndexVar=0; m_commonVars!=null && iIndexVar<m_commonVars.length; ++iIndexVar)
        {
            if(kvBinding!=null && kvBinding.contains((Var)m_commonVars[iIndexVar]))
            {
                if(ms_bDebug)
                { 
                    ms_log.debug("getHashKey: append hashed value of variable");
                }
                Node node = kvBinding.get((Var)m_commonVars[iIndexVar]);
                String strValue = node.toString();
                // Example: with common variables [?s, ?o] and a binding holding only ?s, whose
                // node is a literal with string form ab, the key is 0:L2:ab. A binding holding
                // both gets a longer key, so bindings match only when they hold the same common
                // variables with equal values. Nodes that are neither URIs nor literals all get
                // the mark B.
                strKey.append(iIndexVar).append(':')
                      .append(node.isURI() ? 'U' : (node.isLiteral() ? 'L' : 'B'))
                      .append(strValue.length()).append(':').append(strValue);
            }
        }
        
        return strKey.toString();
    }

    /**
     * Reports the bindings delivered so far, together with the left and right counts gathered
     * during the join.
     */
    @Override
    protected String getStatistics()
    {
        StringBuilder statistics = new StringBuilder("[statistics] ");
        statistics.append(getQueryIteratorName());
        statistics.append(",  size = ");
        statistics.append(m_lCount);
        statistics.append(" outer_iterator size = ");
        statistics.append(m_lsizeLeft);
        statistics.append(" inner_iterator size = ");
        statistics.append(m_lsizeRight);        
        
        return statistics.toString();
    }

    /**
     * Answers from the queue first and asks computeRightOuterHashJoinResults for more only when
     * the queue is empty. As a result, the next left binding is read only after all rows of the
     * previous one have been taken.
     */
    @Override
    protected boolean hasNextBinding()
    {
        ms_log.debug("hasNextBinding: started");
        
        if(m_bClosed)
        {
            if(ms_bDebug)
            {
                ms_log.debug("hasNextBinding: hash join iterator already closed, ",
                             " return false");
            }
            return false;
        }
        
        try
        {
            if(ms_bDebug)
            { 
                ms_log.debug("hasNextBinding: verify time out condition if exists");
            }
            // The timeout check runs on every call, even when results are already queued.
            verifyTimeout();
            
            if(m_vecOuterHJResults!=null && m_vecOuterHJResults.size()>0)
            {
                if(ms_bDebug)
                { 
                    ms_log.debug("hasNextBinding: hash join results iterator has more",
                                 " elements, return true");
                }
                return true;
            }
            if(m_qiLeft!=null && m_qiLeft.hasNext())
            {
                if(ms_bDebug)
                { 
                    ms_log.debug("hasNextBinding: hash join results iterator has no more",
                                 " elements, compute others using next left iterator element");
                }
                return computeRightOuterHashJoinResults();
            }
            else
            {
                if(ms_bDebug)
                { 
                    ms_log.debug("hasNextBinding: left and right iterators have no",
                                 "more elements, close left outer hash join query iterator");
                }
                // The left side is exhausted and nothing is queued. Closing here makes later calls
                // return false at the m_bClosed check.
                closeIterator();
                return false;
            }
        }
        catch(JenaException JEException)
        {
            if(ms_bDebug)
            {
                ms_log.debug("hasNext: timeout reached");
            }
            throw new JenaException(JEException);
        }
    }
    
    /**
     * Order matters here. Common variables must be set before setRightHashMap, because getHashKey
     * reads m_commonVars while the map is built. The right iterator is closed once fully read,
     * while the left is only stored and not read yet.
     */
    private void initializeJoinStructures(QueryIteratorNoSql qiLeft, 
                                          QueryIteratorNoSql qiRight)
    {
        if(ms_bDebug)
        { 
            ms_log.debug("initializeJoinStructures: started");
            ms_log.debug("initializeJoinStructures: get common variables ");
        }
        setCommonVars(qiLeft.getVariables(), qiRight.getVariables());
        
        if(ms_bDebug)
        { 
            ms_log.debug("initializeJoinStructures: having common variables, ",
                         " define right & left iterators");
            ms_log.debug("initializeJoinStructures: generate hash set from right",
                         " iterator");
        }
        // The queue is created before any result is computed, so computeRightOuterHashJoinResults
        // can always append to it.
        m_vecOuterHJResults = new Vector<Binding>();
        setRightHashMap(qiRight);
        qiRight.close();
        if(ms_bDebug)
        { 
            ms_log.debug("initializeJoinStructures: set left iterator");
        }
        m_qiLeft  = qiLeft;
        
        if(ms_bDebug)
        { 
            ms_log.debug("initializeJoinStructures: done");
        }
    }
    
    /**
     * Copies all of the left binding, then adds only the right variables not already present, so
     * for a variable both hold, the left value wins. Pairs joined by equal keys already agree on
     * the string forms of the common variables. Returns null if either binding is null.
     */
    private Binding mergeBindings(Binding kvBindingLeft, 
                                  Binding kvBindingRight)
    {
        BindingMap kvBMapR = BindingFactory.create();
        
        if(kvBindingLeft==null || kvBindingRight==null)
        {
            if(ms_bDebug)
            { 
                ms_log.debug("mergeBindings: done, bindings are empty or null");
            }
            return (Binding) null;
        }
        
        if(ms_bDebug)
        { 
            ms_log.debug("mergeBindings: adding elements of binding 1");
        }
        kvBMapR.addAll(kvBindingLeft);
        
        Iterator<Var> iVarR = kvBindingRight.vars();
        
        if(ms_bDebug)
        { 
            ms_log.debug("mergeBindings: iterate over elements on binding 2", " and insert mappings");
        }
        while(iVarR.hasNext())
        {
            Var rbVariableR = iVarR.next();

            if(!kvBMapR.contains(rbVariableR))
            {
                if(ms_bDebug)
                { 
                    ms_log.debug("mergeBindings: variable binding is not included,",
                                 " insert it");
                }
                kvBMapR.add(rbVariableR, kvBindingRight.get(rbVariableR));
            }
            else
            {
               if(ms_bDebug)
               { 
                    ms_log.debug("mergeBindings: variable binding included, try next");
               }
            }
        }
        if(ms_bDebug)
        { 
            ms_log.debug("mergeBindings: done");
        }
        
        return kvBMapR;
    }
    
    /**
     * Takes the front of the queue and counts it toward the delivered size. It relies on a prior
     * hasNextBinding returning true, since removing from an empty Vector throws
     * ArrayIndexOutOfBoundsException. Once closed, it returns null.
     */
    @Override
    protected Binding moveToNextBinding()
    {
        if(m_bClosed)
        {
            if(ms_bDebug)
            { 
                ms_log.debug("moveToNextBinding: no more bindings left, return null");
            }        
            return (Binding) null;
        }
        
        ++m_lCount;
        
        if(ms_bDebug)
        { 
            ms_log.debug("moveToNextBinding: more bindings left, return next as id");
        }
        
        // Removing from the front hands out rows in the order they were joined.
        return m_vecOuterHJResults.remove(0);        
    }

    /**
     * Keeps each right variable that also appears among the left variables, preserving right
     * order. A null right array or no overlap leaves m_commonVars null. Example: left [?s, ?p] and
     * right [?p, ?s, ?o] give [?p, ?s].
     */
    private void setCommonVars(Object[] atmpLeftVars, Object[] atmpRightVars)
    {     
        List<Object> liLeftVars = Arrays.asList(atmpLeftVars);
                
        List<Object> liCommonVars = new ArrayList<Object>();
        
        if(atmpRightVars!=null)
        {
            for (int iIndexVar = 0; iIndexVar < atmpRightVars.length; 
                 ++iIndexVar)
            {
                Var node = (Var) atmpRightVars[iIndexVar];
                if(ms_bDebug)
                { 
                    ms_log.debug("getCommonVars: evaluating variable ", node);
                }
                if (node != null && liLeftVars.contains(node))
                {
                    if(ms_bDebug)
                    { 
                        ms_log.debug("getCommonVars: add variable to common variables");
                    }
                    liCommonVars.add(node);
                }
                else
                {
                    if(ms_bDebug)
                    { 
                        ms_log.debug("getCommonVars: variable is not common variable"
                                     + ", try next");
                    }
                }
            }
        }
        
        if (liCommonVars != null && liCommonVars.size() > 0)
        {
            if(ms_bDebug)
            { 
                ms_log.debug("getCommonVars: iterators sharing variables, set common",
                             "variables");
            }
            m_commonVars = liCommonVars.toArray();
        }
        else 
        {
            if(ms_bDebug)
            { 
                ms_log.debug("getCommonVars: iterators not sharing variables, ",
                             "set to null");
            }
            m_commonVars = null;
        }
    }
    
    /**
     * Reads the right iterator to its end, grouping its bindings by join key, and replaces any
     * earlier map.
     */
    private void setRightHashMap(QueryIteratorNoSql rqiRight)
    {
        m_hashRight = new HashMap<String, Vector<Binding>>();
        
        if(ms_bDebug)
        { 
            ms_log.debug("setLeftHashMap: iterate over bindings");
        }
        while(rqiRight.hasNext())
        {
            Binding kvBinding = rqiRight.next();
            
            String strbIndex = getHashKey(kvBinding);
            
            // Right bindings with an empty key, because they hold none of the common variables,
            // are dropped and not counted in m_lsizeRight. With no common variables every key is
            // empty and all are kept, so each left binding joins every right binding.
            if(strbIndex!=null && (strbIndex.length()>0 || m_commonVars==null))
            {
               ++m_lsizeRight;
               // A repeated key appends to the existing bucket, so bindings within a bucket keep
               // the right iterator's order.
               if(m_hashRight.containsKey(strbIndex))
               {
                  if(ms_bDebug)
                  { 
                      ms_log.debug("setLeftHashMap: key exists, add to bucket");
                  }
                  
                  Vector<Binding> rbHashtLeftVal = m_hashRight.get(strbIndex);
                  rbHashtLeftVal.add(kvBinding);
                  m_hashRight.put(strbIndex, rbHashtLeftVal);
               }
               else
               {
                  if(ms_bDebug)
                  { 
                      ms_log.debug("setLeftHashMap: key does not exists, create bucket");
                  }
                  Vector<Binding> rbHashtLeftVal = new Vector<Binding>();
                  rbHashtLeftVal.add(kvBinding);
                  m_hashRight.put(strbIndex, rbHashtLeftVal);
               }
            }
        }
        if(ms_bDebug)
        { 
            ms_log.debug("setLeftHashMap: done");
        }
    }
}
