package oracle.spatial.rdf.client.jena;

import java.sql.SQLException;

/**
 * A connection to the database could not be set up.
 */
public class ConnectionSetupException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionSetupException(String msg) {
		super(msg);
	}

	public ConnectionSetupException(String msg, SQLException cause) {
		super(msg + (cause == null ? "" : cause.getMessage()), cause);
	}
}
