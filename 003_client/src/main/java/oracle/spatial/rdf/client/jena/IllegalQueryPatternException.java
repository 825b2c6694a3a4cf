package oracle.spatial.rdf.client.jena;

/**
 * A triple pattern that can never match, such as one with a literal subject.
 */
public class IllegalQueryPatternException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalQueryPatternException(String msg) {
		super(msg);
	}
}
