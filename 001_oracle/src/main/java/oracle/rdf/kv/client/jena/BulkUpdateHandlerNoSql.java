/*
 * Implements Jena's BulkUpdateHandler for an OracleGraphNoSql graph. Each bulk add or delete
 * applies its triples one at a time through the graph's performAdd or performDelete, then fires an
 * event on the graph's event manager. Public entry points pass a notify flag down to the protected
 * list variants and to addIterator and deleteIterator. When an outer operation, such as one on a
 * graph or an iterator, sends its own event, the inner step is told not to notify. The graph and
 * its event manager are captured at construction and shared by every call.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.BulkUpdateHandler;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphEventManager;
import com.hp.hpl.jena.graph.GraphEvents;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.IteratorCollection;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.util.Iterator;
import java.util.List;

class BulkUpdateHandlerNoSql implements BulkUpdateHandler
{  
  private static SimpleLog ms_log = SimpleLog.getLog(BulkUpdateHandlerNoSql.class);
  private static boolean ms_bDebug = ms_log.isDebugEnabled();

  private OracleGraphNoSql m_graph;
  private GraphEventManager m_manager;
  
  public BulkUpdateHandlerNoSql(OracleGraphNoSql graph)
  {
    if (ms_bDebug)
      ms_log.debug("constructor: started with graph ", graph);
    
    m_graph = graph;
    // Cached once; every notification from this handler goes through this manager.
    m_manager = graph.getEventManager();
    
    if (ms_bDebug)
      ms_log.debug("constructor: done");
  }

  public void add(List<Triple> triples)
  {
    add(triples, true);
    
    if (ms_bDebug)
      ms_log.debug("add(list): done");
  }
  
  /**
   * Callers that send a different event pass false here, which avoids a second notification. If
   * performAdd throws, the triples added before it stay in the graph and no event is sent.
   */
  protected void add(List<Triple> list, boolean notify)
  {
    ms_log.debug("add(list, notify): started");
    
    try 
    {
      // Each triple gets its own performAdd call, in list order.
      for (int i = 0; i < list.size(); i++) 
      {
        if (ms_bDebug)
          ms_log.debug("add(list,notify): add triple ", i);
        
        m_graph.performAdd(list.get(i));
      }
      
      if (notify)
      {
        if (ms_bDebug)
          ms_log.debug("add(list, notify): notify operation");
        
        m_manager.notifyAddList(m_graph, list);
      }

      if (ms_bDebug)
        ms_log.debug("add(list, notify): done");
    }
    catch (ClassCastException e) 
    {
      // A raw list holding a non-Triple element fails its cast when list.get is used; the failure
      // is rethrown as a JenaException with the original as cause.
      throw new JenaException( "The given list contains object(s) that are not instance of Triple.", e);
    }
  }

  public void add(Triple[] triples)
  {
    for (int i = 0; i < triples.length; i++) 
    {
      if (ms_bDebug)
        ms_log.debug("add(array): add triple ", i);
      m_graph.performAdd(triples[i]);
    }
    
    if (ms_bDebug)
      ms_log.debug("add(array): notify operation");
    // Sent only after every element has been added.
    m_manager.notifyAddArray(m_graph, triples);
    
    if (ms_bDebug)
      ms_log.debug("add(array): done");
  }

  public void add(Iterator<Triple> it)
  {
    addIterator(it, true);

    if (ms_bDebug)
      ms_log.debug("add(iterator): done");
  }

  /** Add the triples provided by the iterator to the graph under consideration.
   * 
   * @param it the iteration of triples
   * @param notify true iff you want notifications
   */
  public void addIterator(Iterator<Triple> it, boolean notify)
  {
    if (ms_bDebug)
      ms_log.debug("add(iterator, notify): started");
    
    // The iterator is drained into a list first, so the same triples can still be handed to
    // notifyAddIterator after the iterator is used up.
    List l = IteratorCollection.iteratorToList(it);
    // Passing false here means the only event sent is the iterator event below, not a list event
    // as well.
    add(l, false);
    
    if (notify)
    {
      if (ms_bDebug)
        ms_log.debug("add(iterator, notify): notify operation");
      
      m_manager.notifyAddIterator(m_graph, l);        
    }
    
    if (ms_bDebug)
      ms_log.debug("add(iterator, notify): done");
  }

  /** Add the triples returned by asking for the Triple.ANY query on the graph under
  consideration.
  */
  public void add(Graph g)
  {
    // The single-argument form always passes false for reifications.
    add(g, false);
    
    if (ms_bDebug)
      ms_log.debug("add(graph): done");
  }

  /** Add the triples returned by asking for the Triple.ANY query on the graph under
 consideration.
  * 
  * @param g Graph to add
  * @param withReifications -- only logged; reifications are not added separately
  * 
  */
  public void add(Graph g, boolean withReifications)
  {
    // Passing false here leaves the graph event below as the only notification. For example,
    // adding a three-triple graph makes three performAdd calls and one notifyAddGraph.
    addIterator( GraphUtil.findAll(g), false );
    // The flag only changes what is logged.
    if (withReifications) 
    	ms_log.debug("add(graph, reifications: add reifications");
    
    if (ms_bDebug)
      ms_log.debug("add(graph, reifications: notify operation");
    m_manager.notifyAddGraph(m_graph, g);
    
    if (ms_bDebug)
      ms_log.debug("add(graph, reifications: done");
  }

  public void delete(Triple[] triples)
  {
    for (int i = 0; i < triples.length; i++)
      m_graph.performDelete(triples[i]);
    
    if (ms_bDebug)
      ms_log.debug("delete(array): notify operation");
    
    // Mirrors add(array): every triple is deleted first, then one array event is sent.
    m_manager.notifyDeleteArray(m_graph, triples);
    
    if (ms_bDebug)
      ms_log.debug("delete(array): done");
  }

  public void delete(List<Triple> triples)
  {
    delete(triples, true);
    
    if (ms_bDebug)
      ms_log.debug("delete(list): done");
  }

  protected void delete(List<Triple> list, boolean notify)
  {
    try 
    {
      for (int i = 0; i < list.size(); i++)
        m_graph.performDelete(list.get(i));
      
      if (notify)
      {
        if (ms_bDebug)
          ms_log.debug("delete(list, notify): notify event");
        m_manager.notifyDeleteList(m_graph, list);
      }

      if (ms_bDebug)
        ms_log.debug("delete(list, notify): done");
    }
    catch (ClassCastException e) 
    {
      throw new JenaException("The given list contains object(s) that are not instance of Triple.", e);
    }
  }

  public void delete(Iterator<Triple> it)
  {
    deleteIterator(it, true);

    if (ms_bDebug)
      ms_log.debug("delete(iterator): done");
  }

  public void remove(Node s, Node p, Node o)
  {
    // Matching triples are deleted as the search yields them; the event that follows carries the
    // pattern, not the triples that were deleted.
    ExtendedIterator<Triple> it = m_graph.find(s, p, o);
    while (it.hasNext())
    {
      m_graph.performDelete(it.next());
    }

    if (ms_bDebug)
      ms_log.debug("remove: notify event");
    m_manager.notifyEvent(m_graph, GraphEvents.remove(s, p, o));

    if (ms_bDebug)
      ms_log.debug("remove: done");
  }

  public void removeAll()
  {
    // The graph clears the whole repository, and then one removeAll event is sent.
    m_graph.clearRepository();

    notifyRemoveAll();

    if (ms_bDebug)
      ms_log.debug("removeAll:done");
  }

  private void notifyRemoveAll()
  {
    m_manager.notifyEvent(m_graph, GraphEvents.removeAll);
    
    if (ms_bDebug)
      ms_log.debug("notifyRemoveAll: done");
  }

  public void delete(Graph g)
  {
    delete(g, false);
    
    if (ms_bDebug)
      ms_log.debug("delete(graph): done");
  }

  /** Delete all the triples of the given graph from the graph under consideration.
   * 
   * @param g Graph whose triples are deleted
   * @param withReifications -- only logged; reifications are not deleted separately
   */

  public void delete(Graph g, boolean withReifications)
  {
    // In this branch the triples of g go through delete(Iterator), which copies them into a list
    // before deleting anything. That path also sends a delete-iterator event in addition to the
    // graph event below.
    if (g.dependsOn(m_graph))
    {
      if (ms_bDebug)
        ms_log.debug("delete(graph, reifications): graph depends on current graph");
      delete(triplesOf(g));
    }
    else
    {
      if (ms_bDebug)
        ms_log.debug("delete(graph, reifications): delete iterator with all triples");
      // Here triples are deleted straight from the iterator, without a copy and without an inner
      // event.
      deleteIterator(GraphUtil.findAll(g), false);
    }
    
    if (withReifications)
    {
      if (ms_bDebug)
        ms_log.debug("delete(graph, reifications): delete with reifications");
    }
    
    if (ms_bDebug)
      ms_log.debug("delete(graph, reifications): notify event");
    
    m_manager.notifyDeleteGraph(m_graph, g);

    if (ms_bDebug)
      ms_log.debug("delete(graph, reifications): done");
  }

  public void deleteIterator(Iterator<Triple> it, boolean notify)
  {
    try
    {  
      // Only the notify path copies the iterator into a list, so that the event can receive the
      // triples that were deleted.
      if (notify) 
      {
        List l = IteratorCollection.iteratorToList(it);
        delete(l, false);
        m_manager.notifyDeleteIterator(m_graph, l);
        
        if (ms_bDebug)
          ms_log.debug("deleteIterator(notify): done");          
      } 
      else 
      {
        while (it.hasNext())
          m_graph.performDelete(it.next());
        
        if (ms_bDebug)
          ms_log.debug("deleteIterator(notify): done");
      }
    }
    catch (JenaException nse)
    {
      // Rethrown unchanged.
      throw nse;
    }
  }
  
  private Iterator<Triple> triplesOf(Graph g)
  {
    if (ms_bDebug)
      ms_log.debug("triplesOf: executed");
    // Triple.ANY matches every triple in g.
    return g.find(Triple.ANY);
  }  
}
