package oracle.rdf.kv.client.jena;

/**
 * Subclass implements exceptions thrown by Oracle NOSQL interface.
 *
 */
public class OracleNoSqlException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so methods that throw it need no throws clause.
     */
    public OracleNoSqlException(String string) {
        super(string);
    }

}
