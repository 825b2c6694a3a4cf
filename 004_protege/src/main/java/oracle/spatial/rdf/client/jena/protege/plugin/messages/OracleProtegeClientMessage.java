/*
 * Binds the generic localized-message lookup to this plugin's message bundle. Each constructor
 * hands its key and arguments straight to LocalizedMessage, and getMessage later resolves the key
 * through getResourceBundleName.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.messages;

/**
 * Message class provides a string representation for messages localized by ResourceBundle
 */
public class OracleProtegeClientMessage extends LocalizedMessage {
	
	public OracleProtegeClientMessage(String errorCode) {
		super(errorCode);
	}
	
	public OracleProtegeClientMessage(String errorCode, 
			Object parameter) {
		super(errorCode, parameter);
	}

	public OracleProtegeClientMessage(String errorCode, 
			Object parameter1,
			Object parameter2) {
		super(errorCode, parameter1, parameter2);
	}

	public OracleProtegeClientMessage(String errorCode, 
			Object parameter1,
			Object parameter2,
			Object parameter3) {
		super(errorCode, parameter1, parameter2, parameter3);
	}

	public OracleProtegeClientMessage(
			String errorCode,
			Object[] parameterArray) {
		super(errorCode, parameterArray);
	}

	/**
	 * The name given to ResourceBundle.getBundle is the fully qualified class name of
	 * OracleProtegeClientMessages, so the texts come from that ListResourceBundle class.
	 */
	@Override
	protected String getResourceBundleName() {
		return  "oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessages";
	}
}
