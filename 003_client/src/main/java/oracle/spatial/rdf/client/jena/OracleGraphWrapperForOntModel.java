package oracle.spatial.rdf.client.jena;

/**
 * The base graph of an OntModel built by OracleOntModelFactory: a wrapper over the
 * GraphOracleSem, so that the OntModel keeps its own graph object while the data stays in the
 * database.
 */
public class OracleGraphWrapperForOntModel extends GraphOracleSemWrapper {

	private OracleGraphWrapperForOntModel(GraphOracleSem base) {
		super(base);
	}

	public static OracleGraphWrapperForOntModel getInstance(GraphOracleSem base) {
		return new OracleGraphWrapperForOntModel(base);
	}
}
