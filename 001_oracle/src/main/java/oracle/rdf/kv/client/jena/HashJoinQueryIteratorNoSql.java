package oracle.rdf.kv.client.jena;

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

/**
 * Internal class of the Oracle NoSQL Graph for Jena API.
 * <p>
 * This class implements a SPARQL hash join. 
 * This class is used internally. 
 * </p> 
 */
@SuppressWarnings("deprecation")
class HashJoinQueryIteratorNoSql extends QueryIteratorNoSql {
    
    /** Holds all bindings of the smaller iterator. **/
    private HashMap<String, Vector<Binding>> m_hashSmaller = null; 
    
    /**
     * Bigger iterator that streams bindings during the join. Its smaller partner is fully read and
     * closed in initializeJoinStructures.
     */
    private QueryIteratorNoSql m_qiBigger = null; 
    /**
     * This vector has two roles. In a hash join it holds the merged results still to be returned
     * for the current bigger binding. In a Cartesian product it holds every binding of the smaller
     * iterator for the whole run.
     */
    private Vector<Binding> m_vecHashJoin = null; 
    static SimpleLog ms_log = SimpleLog.getLog(HashJoinQueryIteratorNoSql.class);
    /**
     * Counts the non-null bindings read from the bigger iterator, including those that matched
     * nothing.
     */
    private long m_lsizeBigger = 0; 
    /**
     * Counts the smaller bindings stored in the hash map, which excludes those with an empty key.
     */
    private long m_lsizeSmaller = 0; 
    /**
     * Set once in initializeJoinStructures when the iterators share no variable.
     */
    private boolean m_bCartesianProduct = false; 
    /**
     * Cartesian product only: position in m_vecHashJoin of the next smaller binding to pair with
     * m_lastBinding.
     */
    private int m_iIndexCP = 0; 
    
    /** 
     * Common variables of both iterators
     */
    protected Object[] m_commonVars = null; 
    /**
     * Cartesian product only: the bigger binding currently being paired with each smaller binding.
     */
    private Binding m_lastBinding = null; 
    
    /** Constructs a hash join iterator from two other iterators
     * @param smaller The smaller iterator
     * @param bigger The larger iterator 
     * @param qiVars Array of variables
     * @param ecContext This and contained iterators' execution context 
     */
    HashJoinQueryIteratorNoSql(QueryIteratorNoSql smaller, 
            QueryIteratorNoSql bigger, Object[] qiVars, ExecutionContext ecContext) {
        // Set execution context 
        super(ecContext); 
        // Counters start at zero so getStatistics reports only this join.
        m_lsizeSmaller = 0; 
        m_lsizeBigger  = 0; 
        m_lCount = 0; 
        if (ms_bDebug == true)
            ms_log.debug("constructor: nitialize hash structures"); 
        // With either iterator null the join is closed at once, so hasNextBinding returns false
        // and nothing is read.
        if (smaller != null && bigger != null) {
            // Initialize variables and join structures          
            if (qiVars != null)
                // Take provided mapping of variables to Ids
                m_qiVars = qiVars; 
            else 
                // Merge iterators' set of variables
                m_qiVars = mergeVariables(smaller.getVariables(), 
                        bigger.getVariables()); 
            if (ms_bDebug == true)
                ms_log.debug("constructor: initialize join structures"); 
            // This reads the smaller iterator to the end before any result is produced, so its
            // whole content is held in memory.
            initializeJoinStructures(smaller, bigger); 
        } else {
            // At least one of the iterator is null
            if (ms_bDebug == true)
                ms_log.debug("constructor: inner or smaller iterator are null ", 
                                  "closeIterator Hash Join query iterator"); 
            closeIterator();
        }
        if (ms_bDebug == true)
            ms_log.debug("constructor: done"); 
    }
    
    /** Close this binding iterator and the inner iterators
     */ 
    @Override 
    protected void closeIterator() {     
        // Closing is idempotent; later calls only log.
        if (m_bClosed == true) {
            if (ms_bDebug == true)
                ms_log.debug("closeIterator:  hash join query " + 
                          "iterator already closed"); 
            return; 
        }
        // The smaller iterator is not closed here because initializeJoinStructures already closed
        // it.
        if (m_qiBigger != null) {
            if (ms_bDebug == true)
                ms_log.debug("closeIterator: closing bigger iterator"); 
            m_qiBigger.closeIterator();
        }
        if (m_vecHashJoin != null) {
            if (ms_bDebug == true)
                ms_log.debug("closeIterator: closing hash join result " + 
                              "iterator"); 
            m_vecHashJoin = null;             
        }
        if (m_hashSmaller != null) {
            if (ms_bDebug == true)
                ms_log.debug("closeIterator: closing smaller hash set");             
            m_hashSmaller = null; 
        }
        // Statistics are logged before m_bClosed is set.
        if (ms_bDebug == true)
            ms_log.debug(getStatistics()); 
        m_bClosed = true;  
        if (ms_bDebug == true)
            ms_log.debug("closeIterator: done"); 
    }
    
    /** 
     * Method computing multiple bindings from the bigger iterator distributing
     * their values into the result bindings based on the current value of the 
     * smaller iterator  
     * @return True if a set of results have been generated, false otherwise 
     */
    private boolean computeNextHashJoinIterator() {
        Binding bOuter = null; 
        String sStrKey = null; 
        Vector<Binding> vecHashBucket = null; 
        // Bigger bindings whose key has no bucket are skipped, which gives inner-join behaviour.
        // The loop stops at the first binding that yields at least one result.
        while (m_qiBigger.hasNext() == true) {
            // Get the next inner iterator binding
            bOuter = m_qiBigger.next(); 
            if (ms_bDebug == true)
                ms_log.debug("computeNextHashJoinIterator: bigger binding" 
                           + " found"); 
            // Verify if result is not empty
            if (bOuter != null) {
                m_lsizeBigger++; 
                if (ms_bDebug == true)
                    ms_log.debug("computeNextHashJoinIterator: find if bigger iterator ",
                        "binding matches any smaller hash set binding"); 
                    // Get the hash key of current outer binding
                    if (ms_bDebug == true)
                        ms_log.debug("computeNextHashJoinIterator: " + 
                                                "get hash key of bigger",
                               " binding"); 
                // The key is built from the same common variables in the same order as the smaller
                // side's keys, so equal keys mean equal values for those variables.
                sStrKey = getHashKey(bOuter); 
                // Look up the bucket of smaller bindings sharing this key
                vecHashBucket = m_hashSmaller.get(sStrKey); 
                if (vecHashBucket != null && vecHashBucket.size() > 0) {
                    if (ms_bDebug == true)
                        ms_log.debug("computeNextHashJoinIterator: binding" 
                                   + " matches,",
                          " generate new list of results");
                    // A fresh vector replaces the previous one. This method is only called from
                    // hasNextBinding after the previous results have been drained.
                    m_vecHashJoin = new Vector<Binding>(); 
                    for (int i = 0; i < vecHashBucket.size(); i++) {
                        if (ms_bDebug == true)
                            ms_log.debug("computeNextHashJoinIterator:" +
                                    " merge bindings"); 
                        // The smaller binding is passed first, so its values win for any variable
                        // bound on both sides.
                        Binding bMerged = mergeBindings(vecHashBucket.get(i), 
                                                                    bOuter); 
                        if (ms_bDebug == true)
                            ms_log.debug("computeNextHashJoinIterator: add " +
                                "merged binding ", "to list"); 
                        m_vecHashJoin.add(bMerged); 
                    }
                    if (m_vecHashJoin != null && m_vecHashJoin.size() > 0) {
                        if (ms_bDebug == true)
                            ms_log.debug("computeNextHashJoinIterator: set" 
                                       + " results iterator"); 
                        return true; 
                    }        
                } else {
                    if (ms_bDebug == true)
                        ms_log.debug("computeNextHashJoinIterator: binding" 
                                   + " is null ",
                        "or produced no results, try with next inner" 
                                   + " binding");
                }
            }
        }
        // No more results left, close iterator and return false 
        closeIterator();
        return false; 
    }
    
    /** 
     * Method producing the string corresponding to the values of a 
     * binding for each of the common variables of the smaller and bigger 
     * iterator. 
     * @return String representation of all common variables 
     * @param b Binding whose hash key will be computed 
     */
    private String getHashKey(Binding b) {
        // Precondition: m_commonVars is non-null. This only holds in hash-join mode, where it has
        // at least one variable.
        int i = 0; 
        StringBuilder sbKey = new StringBuilder(); 
        ms_log.debug("getHashKey: iterate over binding values to generate key"); 
        for (i = 0; i < m_commonVars.length; i++) {
            if (b != null && b.contains((Var)m_commonVars[i]) == true) {
                if (ms_bDebug == true) 
                    ms_log.debug("getHashKey: append hashed value of variable"); 
                String sVal = b.get((Var)m_commonVars[i]).toString(); 
                sbKey.append(sVal.length()).append(':').append(sVal);                  
            }        }
        if (ms_bDebug == true) 
            ms_log.debug("getHashKey: done ");
        return sbKey.toString(); 
    }

    @Override
    protected String getStatistics() {
        // The "outer" figure is the smaller iterator's stored count and the "inner" figure is the
        // bigger iterator's count.
        StringBuilder sbStats = new StringBuilder("[statistics] "); 
        sbStats.append(getQueryIteratorName()); 
        sbStats.append(",  size = "); 
        sbStats.append(m_lCount); 
        sbStats.append(" outer_iterator size = "); 
        sbStats.append(m_lsizeSmaller); 
        sbStats.append(" inner_iterator size = "); 
        sbStats.append(m_lsizeBigger);
        return sbStats.toString(); 
    }

    /** Returns true if this binding iterator has at least one more element,
     *  false otherwise. 
     *  This method must consider both SPARQL variable bindings of the outer 
     *  and the inner iterator of the join.  
     *  @see com.hp.hpl.jena.util.iterator.ExtendedIterator#hasNext()
     */
    @Override
    protected boolean hasNextBinding() {
        if (m_bClosed == true) {
            if (ms_bDebug == true)
                ms_log.debug("hasNextBinding: hash join iterator already" +
                                                " closed, ",
                     " return false"); 
            return false;
        }
        if (m_bCartesianProduct == true) {
            // In this mode the vector is only null after closeIterator.
            if (m_vecHashJoin == null || m_vecHashJoin.size() == 0) {
                if (ms_bDebug == true)
                    ms_log.debug("hasNextBinding: smaller vector has no" +
                                                                " bindings, ",
                     "return false"); 
                closeIterator();
                return false; 
            }
            // Verify if cartesian product has more elements left
            if (m_lastBinding != null && 
                    m_iIndexCP < m_vecHashJoin.size()) {
                if (ms_bDebug == true)
                    ms_log.debug("hasNextBinding: cartesian product has" +
                                         " more bindings,",
                     " return true"); 
                return true; 
            }
            // Verify if bigger iterator has more bindings
            if (ms_bDebug == true)
                ms_log.debug("hasNextBinding: check if bigger iterator has" +
                                                        " more ",
                    "bindings left"); 
            // Advance to the next non-null bigger binding and restart the pass over the smaller
            // vector. Because m_iIndexCP is reset to 0, a repeated call returns true at the check
            // above without consuming another bigger binding.
            while (m_qiBigger != null && m_qiBigger.hasNext() == true) {
                Binding bCurrent = m_qiBigger.next();  
                if (bCurrent != null) {
                    if (ms_bDebug == true)
                        ms_log.debug("hasNextBinding: bigger iterator has a" +
                                                    " binding, ",
                            " return true"); 
                    m_iIndexCP = 0; 
                    m_lastBinding = bCurrent; 
                    return true; 
                }
            }
            // Cartesian product has no more elements
            if (ms_bDebug == true)
                ms_log.debug("hasNextBinding: cartesian product has no more" +
                                                        " bindings",
                    "left, close iterator and return false"); 
            closeIterator();
            return false;             
        } else {
            // Not a Cartesian product
            // Verify elements of the hash set
            if (m_vecHashJoin != null && m_vecHashJoin.size() > 0) {
                if (ms_bDebug == true)
                    ms_log.debug("hasNextBinding: hash join results iterator"
                    + " has more",
                                    " elements, return true"); 
                return true;
            } 
            // Verify elements of the bigger iterator
            else if (m_qiBigger != null && m_qiBigger.hasNext() == true) {
                if (ms_bDebug == true)
                    ms_log.debug("hasNextBinding: hash join results iterator" +
                                                " has no more",      
                  " elements, compute others"
                      + " using next bigger iterator element"); 
                // Try to generate anothe hash join results iterator
                return computeNextHashJoinIterator(); 
            } else {
                // None of the iterator has more bindings 
                if (ms_bDebug == true)
                    ms_log.debug("hasNextBinding: smaller and bigger" +
                                          " iterators have no",
                    "more elements, close nested loop" +
                          " query iterator"); 
                closeIterator(); 
                return false;                 
            } 
        }   
    }
    
    /** 
     * Method initializing the hash based join structures using the provided
     * smaller and bigger iterators 
     */
    @SuppressWarnings("deprecation")
    private void initializeJoinStructures(QueryIteratorNoSql smaller, 
                            QueryIteratorNoSql bigger) {
        // Initialize join
        if (ms_bDebug == true)
            ms_log.debug("initializeJoinStructures: get common variables "); 
        // The smaller iterator's variables are passed as the outer list and the bigger iterator's
        // as the inner list. The common variables are kept in the bigger iterator's order.
        setCommonVars(smaller.getVariables(), 
                    bigger.getVariables()); 
        // Verify is iterators are sharing at least one variable
        if (m_commonVars != null && m_commonVars.length > 0) {
            if (ms_bDebug == true)
                ms_log.debug("initializeJoinStructures: having common" + 
                              " variables, ",
                " define bigger & smaller iterators"); 
            if (ms_bDebug == true)
                ms_log.debug("initializeJoinStructures: generate hash" + 
                              " set from smaller",
                " iterator");      
            // The whole smaller iterator is consumed into buckets keyed by getHashKey.
            setSmallerHashMap(smaller); 
            // Close the iterator
            smaller.close(); 
        } else {
            if (ms_bDebug == true)
                ms_log.debug("initializeJoinStructures: cartesian product"); 
            // With no shared variable every pair of bindings joins, so the smaller side is kept as
            // a plain list.
            m_bCartesianProduct = true; 
            setSmallerIteratorAsVector(smaller); 
            // Close the iterator
            smaller.close(); 
        }
        if (ms_bDebug == true)
            ms_log.debug("initializeJoinStructures: set bigger iterator");
        // Assigned last. Only the bigger iterator stays open and is read lazily by hasNextBinding.
        m_qiBigger = bigger;
        if (ms_bDebug == true)
            ms_log.debug("initializeJoinStructures: done"); 
    }


    /** 
     * Method producing a new binding containing the variable bindings of both 
     * bindings
     * @return Merged binding resulting from bindings b1 and b2 
     * @param b1 Binding with variable - value relationship 
     * @param b2 Binding with variable - value relationship 
     */
    private Binding mergeBindings(Binding b1, Binding b2) {
        // Merge bindings of all variables
        Binding bindCurrent = null; 
        // A new map is built so neither input binding is modified.
        BindingMap bindingParent = BindingFactory.create(); 
        // If either binding is null the result is null.
        if (b1 != null && b2 != null) {
            // Add all elements from parent binding. 
            if (ms_bDebug == true) 
                ms_log.debug("mergeBindings: adding elements of binding 1"); 
            // All of b1 is copied first. Below, only variables b1 lacks are taken from b2, so b1
            // wins on any shared variable.
            bindingParent.addAll(b1);
            Iterator<Var> itVars = b2.vars(); 
            if (ms_bDebug == true) 
                ms_log.debug("mergeBindings: iterate over elements on " + 
                                        "binding 2", " and insert mappings");             
            while (itVars.hasNext()) {
                Var variable = itVars.next(); 
                // Verify if variable is being used in parent binding
                if (bindingParent.contains(variable) == false) {
                    if (ms_bDebug == true) 
                        ms_log.debug("mergeBindings: variable binding is not " + 
                                         "included,", " insert it");               
                    // Variable is not being used
                    bindingParent.add(variable, b2.get(variable)); 
                } else 
                    ms_log.debug("mergeBindings: variable binding included," +
                                                " try next");
            }
            if (ms_bDebug == true)
                ms_log.debug("mergeBindings: done");
            bindCurrent = bindingParent; 
        } else {
            if (ms_bDebug == true)
                ms_log.debug("mergeBindings: done, bindings are " +
                                "empty or null");
        }
        return bindCurrent; 
    }
    
    /** 
     * Returns the next binding iterator for this iterator. This method 
     * returns an empty binding if no more elements are left.  
     * @see com.hp.hpl.jena.util.iterator.ExtendedIterator#next()
     */
    @Override
    protected Binding moveToNextBinding() {
        // Callers must get true from hasNextBinding first. Otherwise m_lastBinding, m_iIndexCP or
        // the result vector may not be ready.
        Binding nextBinding = null; 
        try {
            // Verify if iterator has been closed
            if (m_bClosed == true) {
                if (ms_bDebug == true)
                    ms_log.debug("moveToNextBinding: no more bindings" + 
                        " left, return null"); 
                // A closed join returns an empty binding instead of null.
                return BindingFactory.create();             
            }
            if (m_bCartesianProduct == true) {
                if (ms_bDebug == true)
                    ms_log.debug("moveToNextBinding: more bindings left" +
                                        " in CP, ",
                     "return next as id");
                m_lCount++; 
                // Return new structure
                nextBinding = mergeBindings(m_lastBinding, 
                                m_vecHashJoin.get(m_iIndexCP)); 
                m_iIndexCP++; 
            } else {
                m_lCount++; 
                if (ms_bDebug == true)
                    ms_log.debug("moveToNextBinding: more bindings left," +
                                                " return next as id");
                // Return binding from iterator result
                nextBinding = m_vecHashJoin.remove(0); 
            }
            // Verify timeout
            verifyTimeout(); 
            return nextBinding; 
        } catch (JenaException je) {
            if (ms_bDebug == true)
                ms_log.debug("moveToNextBinding: timeout reached"); 
            throw je; 
        }
    }
    
    /** 
     * Method storing the variables shared by the outer and inner iterators
     * @param outer Variables of the outer iterator 
     * @param inner Variables of the inner iterator
     */
    private void setCommonVars(Object[] outer, Object[] inner) {
        // Find out common variables looking into the outer iterator
        List<Object> arrlist = Arrays.asList(outer);
        // List of common variables
        List<Object> commonVars = new ArrayList<Object>(); 
        if (inner != null) {
            for (int i = 0; i < inner.length; i++) {
                Var var = (Var) inner[i];
                if (ms_bDebug == true) 
                    ms_log.debug("getCommonVars: evaluating variable ", 
                                                                    var); 
                // Verify if inner variable is contained in the list of outer
                // variables
                if (var != null && arrlist.contains(var) == true){ 
                    if (ms_bDebug == true) 
                        ms_log.debug("getCommonVars: add variable to common" + 
                                                                " variables"); 
                    // Add variable to common variables 
                    commonVars.add(var);
                } else {
                    if (ms_bDebug == true) 
                        ms_log.debug("getCommonVars: variable is not common" + 
                                                    " variable, ",
                      "try next"); 
                }
            }
        } 
        if (commonVars != null && commonVars.size() > 0) {
            if (ms_bDebug == true) 
                ms_log.debug("getCommonVars: iterators sharing" +
                                " variables, set common",
                    "variables");
            // Store common variables
            m_commonVars = commonVars.toArray(); 
        } else {
            if (ms_bDebug == true) 
                ms_log.debug("getCommonVars: iterators not sharing" + 
                                                " variables, ",
                     "set to null");
            // No commong variables
            m_commonVars = null; 
        }
    }

    /** 
     * Method storing the bindings of the smaller iterator into a hash structure
     * @param smaller Smaller iterator
     */
    private void setSmallerHashMap(QueryIteratorNoSql smaller) {
        m_hashSmaller = new HashMap<String, Vector<Binding>>();       
        Binding bCurrent = null; 
        // Iterate over bindings
        if (ms_bDebug == true)
            ms_log.debug("setSmallerHashMap: iterate over bindings"); 
        while (smaller.hasNext() == true) {
            bCurrent = smaller.next();
            String strHashKey = getHashKey(bCurrent); 
            // A binding with an empty key is dropped and not counted. This covers a null binding
            // and one that binds none of the common variables.
            if (strHashKey != null && strHashKey.length() > 0) {
                m_lsizeSmaller++; 
                // Verify if the key is already in the hash map
                if (m_hashSmaller.containsKey(strHashKey) == true) {
                    if (ms_bDebug == true) 
                        ms_log.debug("setSmallerHashMap: key exists, add" + 
                                                            " to bucket"); 
                    // Get current bucket 
                    Vector<Binding> vecBucket = m_hashSmaller.get(strHashKey);
                    // Add current binding to the bucket 
                    vecBucket.add(bCurrent); 
                    // Insert the valued to the key bucket 
                    m_hashSmaller.put(strHashKey, vecBucket);                   
                }
                else {
                    if (ms_bDebug == true) 
                        ms_log.debug("setSmallerHashMap: key does not exists," 
                                                        + " create bucket"); 
                    // Create new bucket
                    Vector<Binding> vecBucket = new Vector<Binding>(); 
                    // Add current binding to the bucket 
                    vecBucket.add(bCurrent); 
                    // Create new key bucket 
                    m_hashSmaller.put(strHashKey, vecBucket); 
                }
            }
        }
        if (ms_bDebug == true)
            ms_log.debug("setSmallerHashMap: done"); 
    }
    
    /** 
     * Method storing the bindings of the smaller iterator into a vector used in
     * the Cartesian product 
     * @param inner Smaller iterator to store as a vector
     */
    private void setSmallerIteratorAsVector(QueryIteratorNoSql inner){
        Binding bCurrent = null; 
        // Iterate over bindings
        if (ms_bDebug == true)
            ms_log.debug("setSmallerIteratorAsVector: iterate over bindings"); 
        m_vecHashJoin = new Vector<Binding>(); 
        while (inner.hasNext() == true) {
            bCurrent = inner.next();
            // Null bindings from the smaller iterator are dropped, so every stored entry can be
            // merged.
            if (bCurrent != null) {
                if (ms_bDebug == true) 
                    ms_log.debug("setSmallerIteratorAsVector: add binding to" 
                                            + " vector"); 
                m_vecHashJoin.add(bCurrent); 
            }
        }
        if (ms_bDebug == true)
            ms_log.debug("setSmallerIteratorAsVector: done"); 
    }
    
}
