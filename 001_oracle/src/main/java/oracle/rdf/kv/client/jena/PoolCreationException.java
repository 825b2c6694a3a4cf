package oracle.rdf.kv.client.jena;

/**
 * Exception which is thrown when an Oracle NoSQL pool cannot be created.
 * 
 * 
 */
public class PoolCreationException extends OracleNoSqlException {

	/**
	 * Fixed serial version for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	public PoolCreationException(String msg) {
		// The message is passed to OracleNoSqlException.
		super(msg);
	}
}
