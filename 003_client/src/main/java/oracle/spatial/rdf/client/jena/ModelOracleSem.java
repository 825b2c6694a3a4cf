package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

import org.apache.jena.rdf.model.impl.ModelCom;

/**
 * A Jena model over a GraphOracleSem. Model.commit() and Model.abort() commit and roll back the
 * graph's changes; close() commits them.
 */
public class ModelOracleSem extends ModelCom {

	public ModelOracleSem(GraphOracleSem graph) {
		super(graph);
	}

	/**
	 * Opens the model, creating it (with application table MODEL_TPL) when it does not exist.
	 */
	public static ModelOracleSem createOracleSemModel(Oracle oracle, String modelName) throws SQLException {
		return new ModelOracleSem(new GraphOracleSem(oracle, modelName));
	}

	/**
	 * As createOracleSemModel(oracle, modelName), for a model of a semantic network.
	 */
	public static ModelOracleSem createOracleSemModel(Oracle oracle, String modelName, String networkOwner,
			String networkName) throws SQLException {
		return new ModelOracleSem(new GraphOracleSem(oracle, modelName, networkOwner, networkName));
	}

	public GraphOracleSem getGraph() {
		return (GraphOracleSem) super.getGraph();
	}
}
