/*
 * Graph query handler whose only change to SimpleQueryHandler is that binding plans are built as
 * OracleSemQueryPlan.
 */
package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.query.BindingQueryPlan;
import com.hp.hpl.jena.graph.query.Query;
import com.hp.hpl.jena.graph.query.SimpleQueryHandler;

public class OracleSemQueryHandler extends SimpleQueryHandler {

	static SimpleLog log = SimpleLog.getLog(OracleSemQueryHandler.class);

    public OracleSemQueryHandler(Graph graph) {

        super(graph);

    }


	/**
	 * Each call builds a new plan from this handler's graph, the query and the requested
	 * variables.
	 */
	public BindingQueryPlan prepareBindings(Query q, Node[] variables) {

		if(log.isDebugEnabled()){
		log.debug("prepareBindings: create new OracleSemQueryPlan");  
		}
		return new OracleSemQueryPlan(graph, q, variables);
    }

}
