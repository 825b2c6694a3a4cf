package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.kv.Key;
import oracle.kv.KeyValueVersion;

/**
 * Kinds of Triple iterators: 
 *  - iterator from an OracleGraphNoSql 
 *  - iterator for a given query
 * This is an iterator over Triples using a TriplePattern Can iterate on
 * either BrowseKey or Direct value mode (m_bAsId), partition model or
 * graph model iterators assert and infer flags define the result set
 * of the iterator
 */
class TripleIteratorNoSql extends OracleIteratorNoSql {

  static SimpleLog ms_log = SimpleLog.getLog(TripleIteratorNoSql.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();
  
  protected Triple m_lastItem = null;
  protected OracleGraphNoSql m_container = null;

  
  /* Constructor defined with required parameters by superclass */
  public TripleIteratorNoSql(Iterator<KeyValueVersion> results, OracleNoSqlConnection conn) {
    
	  super(results, conn);
	  // By default only the triples selected by the asserted and inferred flags are returned.
	  m_bAllItems = false;
	  
	  if(ms_bDebug) { ms_log.debug("constructor(default): done"); }
  }

  /* Constructor defined like default but also providing a boolean value to define if item will be returned as ID */
  public TripleIteratorNoSql(Iterator<KeyValueVersion> results, OracleNoSqlConnection conn, boolean bAsId) {
    
	  this(results, conn);
	  m_bAsId = bAsId;
	  
	  if(ms_bDebug) { ms_log.debug("constructor(asId): done with flag ", m_bAsId); }
  }

  /* Constructor defined with default required behavior, but including OracleGraphNoSql object that will be the attacher */
  TripleIteratorNoSql(Iterator<KeyValueVersion> results, OracleNoSqlConnection conn, boolean bAsId,
      OracleGraphNoSql og) {
    
	  this(results, conn, bAsId);
	  m_container = og;
	  
	  if (m_container != null) {
	    m_attachment = m_container.getAttachment();
	  }
	  
	  // For an inferred graph, the attachment built from its rule base id replaces the graph's own
	  // attachment.
	  if (m_container != null && m_container instanceof InferredGraphNoSql) {
	    m_attachment = new Attachment(((InferredGraphNoSql) m_container).m_iRuleBaseId);
	  }
	  
	  if(ms_bDebug) { ms_log.debug("constructor(graph): done"); }
  }

  /* Constructor defined with default required behavior and the parameters of OracleGraphNoSql and ExecutionContext */
  TripleIteratorNoSql(Iterator<KeyValueVersion> results, OracleNoSqlConnection conn, boolean bAsId, OracleGraphNoSql container,
    ExecutionContext execCtxt) {
    
	  this(results, conn, bAsId, container);
	  // A non-null context replaces the graph passed above with the context's active graph.
	  setContextParameters(execCtxt);
	  
	  if(ms_bDebug) { ms_log.debug("constructor(graph, execCtxt): done"); }
  }

  /**
   * Close (and release resources) the iterator, flushing the graph
   */
  @Override
  public void close() {
    
	if(m_bClosed) {
      if(ms_bDebug) { ms_log.debug("close: triple iterator already closed, do nothing"); }
      return;
    }
    // The key/value iterator is only dereferenced. Afterwards hasNext sees a null iterator and
    // returns false.
    if (m_resultIterator != null) {
      if(ms_bDebug) { ms_log.debug("close: close K/V iterator"); }
      m_resultIterator = null;
    }
    if (m_container != null) {
      if(ms_bDebug) { ms_log.debug("close: flush graph before closing iterator"); }
      // Pending graph changes are written before the iterator is marked closed.
      m_container.flush();
    }
    m_bClosed = true;
    
    if(ms_bDebug) { ms_log.debug("close: done, triples retrieved ", m_lCount); }
  }

  @Override
  protected boolean computeNextItem() {
    if(ms_bDebug) { ms_log.debug("computeNextItem: started"); }
    
    Key key = null;
    // Records that keyAsTriple rejects, returning null, are skipped and the scan continues. A null
    // record ends the scan without closing the iterator.
    for (; m_resultIterator.hasNext();) {
      if(ms_bDebug) { ms_log.debug("computeNextItem: get NoSQL record key"); }
      KeyValueVersion valVersion = m_resultIterator.next();
      if (valVersion != null) {
        key = valVersion.getKey();
        if(ms_bDebug) { ms_log.debug("computeNextItem: parse key into triple"); }
        m_lastItem = OracleUtilsNoSql.keyAsTriple(key, m_noSqlConn, m_attachment, m_bAsId, m_bAssertedOnly, m_bInfOnly, m_bAllItems);
        if (m_lastItem != null) {
          if(ms_bDebug) { ms_log.debug("computeNextItem: done, triple found"); }
          return true;
        } 
      } else {
        if(ms_bDebug) { ms_log.debug("computeNextItem: valueVersion retrieved is null, ", "return false"); }
        return false;
      }
    }
    
    if(ms_bDebug) { ms_log.debug("computeNextItem: done, triple not found, close iterator"); }
    // Running out of records closes the iterator, which also flushes the graph.
    close();
    return false;
  }

  /**
   * Wraps constructors, providing a way to deploy the iterator
   */
  static TripleIteratorNoSql createInstance(Iterator<KeyValueVersion> vvi, OracleNoSqlConnection conn, boolean asRid,
      OracleGraphNoSql tb, ExecutionContext execCtxt) {
    
	if(ms_bDebug) { ms_log.debug("createInstance: executed"); }
	
    return new TripleIteratorNoSql(vvi, conn, asRid, tb, execCtxt);
  }

  @Override
  public boolean hasNext() {
    if(ms_bDebug) { ms_log.debug("hasNext: started"); }
    
	if (m_bClosed) { 
      if(ms_bDebug) { ms_log.debug("hasNext: triple iterator already closed"); }
      return false; 
    }
    // An item computed but not yet returned by next is reused, so repeated hasNext calls do not
    // skip records.
    if (m_lastItem != null && !m_bUsed) {
      if(ms_bDebug) { ms_log.debug("hasNext: last triple is not null and not used, ", "return true"); }
      return true;
    }
    if (m_resultIterator != null) {
      if(ms_bDebug) { ms_log.debug("hasNext: last item used, generate next one if exists"); }
      // last element was already used (use next and call computeNextItem)
      m_bUsed = false;
      // m_bUsed was cleared first, so a triple found here stays pending until next consumes it.
      return computeNextItem();
    } else {
      // no more elements at all
      if(ms_bDebug) { ms_log.debug("hasNext: no more triples left, return false"); }
      close();
      return false;
    }
  }

  @Override
  public Triple next() {
    
	try {
      if (m_bClosed) {
        if(ms_bDebug) { ms_log.debug("next: done, triple iterator already closed"); }
        return null;
      }
      // At the end, next returns null rather than throwing NoSuchElementException. hasNext does
      // the actual fetch.
      if (!hasNext()) return null;
      m_lCount++;
      m_bUsed = true;
      if(ms_bDebug) { ms_log.debug("next: verify timeout"); }
      // The timeout is checked after the item is fetched and counted. A JenaException is logged
      // and rethrown to the caller.
      verifyTimeout();
      if(ms_bDebug) { ms_log.debug("next: done, return next triple"); }
      return m_lastItem;
    } catch (JenaException je) {
      ms_log.error("next: timeout reached, throw exception");
      throw je;
    }
  }

  /**
   * Returns null once the iterator is exhausted. nextObject behaves the same way.
   */
  public Node nextSubject() {
    if(ms_bDebug) { ms_log.debug("nextSubject: started, get next triple"); }
    
    Triple t = next();
    if (t != null) {
      if(ms_bDebug) { ms_log.debug("nextSubject: subject is ", t.getSubject()); }
      return t.getSubject();
    } else {
      if(ms_bDebug) { ms_log.debug("nextSubject: no triple found"); }
      return null;
    }
  }

  public Node nextObject() {
    if(ms_bDebug) { ms_log.debug("nextObject: started, get next triple"); }
    
    Triple t = next();
    if (t != null) {
      if(ms_bDebug) { ms_log.debug("nextObject: object is ", t.getObject()); }
      return t.getObject();
    } else {
      if(ms_bDebug) { ms_log.debug("nextObject: no triple found"); }
      return null;
    }
  }

  /**
   * Removes the last element returned by the iterator from the graph
   */
  @Override
  public void remove() {
    if(ms_bDebug) { ms_log.debug("remove: started"); }
    
    // m_lastItem is not cleared, so a second call issues another delete for the same triple.
    if (m_lastItem != null) {
      if(ms_bDebug) { ms_log.debug("remove: last triple retrieved is ", m_lastItem); }
      if (m_container != null) {
    	if(ms_bDebug) { ms_log.debug("remove: graph is ", m_container.getGraphName()); }
        m_container.delete(m_lastItem);
      } else
        throw new JenaException("remove: graph object cannot be null");
    } else {
      if(ms_bDebug) { ms_log.debug("remove: no more elements left to remove"); }
    }
  }

  /**
   * get execution context parameters
   */
  @Override
  protected void setContextParameters(ExecutionContext execCtxt) {
    
	if(ms_bDebug) { ms_log.debug("setContextParameters: started"); }
	
    if (execCtxt == null) {
      if(ms_bDebug) { ms_log.debug("setContextParameters: no ExecutionContext defined, ", "do nothing "); }
      return;
    }
    
    if(ms_bDebug) { ms_log.debug("setContextParameters: get context variables"); }
    // The active graph must be an OracleGraphNoSql or the cast throws. A null active graph clears
    // the container and keeps the earlier attachment.
    m_container = (OracleGraphNoSql) execCtxt.getActiveGraph();
    if (m_container != null) {
      m_attachment = m_container.getAttachment();
    }
    
    super.setContextParameters(execCtxt);
  }

  /**
   * Defines a triple list, used by the iterator
   */
  @Override
  public List<Triple> toList() {
	  
	if(ms_bDebug) { ms_log.debug("toList: started"); }
	
	List<Triple> list = new ArrayList<Triple>();
    // This consumes the iterator. next yields null only when hasNext is false, so the list holds
    // no nulls.
    for (; hasNext();) {
    	if(ms_bDebug) { ms_log.debug("toList: add triple to list"); }
    	list.add(next());
    } 
    
    if(ms_bDebug) { ms_log.debug("toList: done"); }
    
    return list;
  }

  /**
   * Defines a triple set, used by the iterator
   */
  @Override
  public Set<Triple> toSet() {
    if(ms_bDebug) { ms_log.debug("toSet: started"); }
    
    // Duplicate triples collapse into one entry.
    Set<Triple> set = new HashSet<Triple>();
    for (; hasNext();) {
      if(ms_bDebug) { ms_log.debug("toSet: add triple to set"); }
      set.add(next());
    }
    
    if(ms_bDebug) { ms_log.debug("toSet: done"); }
    
    return set;
  }
}
