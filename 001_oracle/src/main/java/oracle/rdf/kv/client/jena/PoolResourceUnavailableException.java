package oracle.rdf.kv.client.jena;

/**
 * Exception which is thrown when a request for a connection from the Oracle
 * NoSQL pool fails.
 * 
 * 
 */
public class PoolResourceUnavailableException extends OracleNoSqlException {

	/**
	 * Fixed serial version for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	public PoolResourceUnavailableException(String msg) {
		// The message is passed to OracleNoSqlException.
		super(msg);
	}
}
