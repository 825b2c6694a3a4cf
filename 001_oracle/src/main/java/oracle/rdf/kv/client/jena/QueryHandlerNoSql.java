/*
 * Binds Jena's default SimpleQueryHandler to a graph, adding only a debug log at construction.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.query.SimpleQueryHandler;

class QueryHandlerNoSql extends SimpleQueryHandler
{
  /**
   * One logger shared by all instances.
   */
  static SimpleLog ms_log = SimpleLog.getLog(QueryHandlerNoSql.class);

  //** constructor
  public QueryHandlerNoSql(Graph g)
  {
    super(g);

    ms_log.debug("constructor: executed");
  }
}
