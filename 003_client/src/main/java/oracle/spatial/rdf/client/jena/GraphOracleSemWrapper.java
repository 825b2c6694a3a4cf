package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.impl.WrappedGraph;

/**
 * A graph that hands every operation to a GraphOracleSem; OracleStageGenerator evaluates its
 * patterns in the database as it does for the GraphOracleSem itself.
 */
public abstract class GraphOracleSemWrapper extends WrappedGraph {

	protected GraphOracleSemWrapper(GraphOracleSem base) {
		super(base);
	}

	/** The graph every operation goes to */
	GraphOracleSem getGraphOracleSem() {
		return (GraphOracleSem) getWrapped();
	}

	/** The GraphOracleSem behind g (g itself or the graph a wrapper hands on to), or null */
	static GraphOracleSem unwrap(Graph g) {
		if (g instanceof GraphOracleSem)
			return (GraphOracleSem) g;
		if (g instanceof GraphOracleSemWrapper)
			return ((GraphOracleSemWrapper) g).getGraphOracleSem();
		return null;
	}
}
