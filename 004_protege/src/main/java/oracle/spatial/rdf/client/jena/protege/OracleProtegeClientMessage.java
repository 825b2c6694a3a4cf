package oracle.spatial.rdf.client.jena.protege;

/**
 * Localized message of the Protege client.
 */
public class OracleProtegeClientMessage extends LocalizedMessage {

    /**
     * Constructs a <code>OracleProtegeClientMessage</code>.
     *
     * @param code   the message code
     */
    public OracleProtegeClientMessage(String code) {

        // The code is the key looked up in the bundle; without parameters its text is returned
        // unformatted.
        super(code);
    }

    /**
     * Constructs a <code>OracleProtegeClientMessage</code>.
     *
     * @param code   the message code
     * @param param1  the first parameter
     */
    public OracleProtegeClientMessage(String code,
        Object param1) {

        super(code, param1);
    }

    /**
     * Constructs a <code>OracleProtegeClientMessage</code>.
     *
     * @param code   the message code
     * @param param1  the first parameter
     * @param param2  the second parameter
     */
    public OracleProtegeClientMessage(String code,
        Object param1, Object param2) {

        super(code, param1, param2);
    }

    /**
     * Constructs a <code>OracleProtegeClientMessage</code>.
     *
     * @param code   the message code
     * @param param1  the first parameter
     * @param param2  the second parameter
     * @param param3  the third parameter
     */
    public OracleProtegeClientMessage(String code,
        Object param1, Object param2, Object param3) {

        super(code, param1, param2, param3);
    }

    
    /**
     * Constructs a <code>OracleProtegeClientMessage</code>.
     *
     * @param code   the message code
     * @param params  message parameters
     */
    public OracleProtegeClientMessage(String code, Object[] params) {

        // LocalizedMessage copies this array, and a null array throws NullPointerException there.
        super(code, params);
    }

  

    /**
     * Returns resource bundle name. 
     * 
     * @return  resource bundle name
     */
	protected String getResourceBundleName()
	{
		// Base name for ResourceBundle.getBundle, which adds locale suffixes itself. If no bundle
		// with this name is on the classpath, messages read "Unable to load resource bundle with
		// name: " plus this name.
		return "oracle.spatial.rdf.client.jena.protege.OracleProtegeClientMessages";
	}


}
