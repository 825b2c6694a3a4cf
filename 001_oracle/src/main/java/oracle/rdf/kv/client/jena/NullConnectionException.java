package oracle.rdf.kv.client.jena;

/**
 * This class creates a null connection exception for Jena.
 */

public class NullConnectionException extends OracleNoSqlException
{
  /**
   * Carries only a message; no state beyond the superclass.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * @param i_s is the error message.
   */
  public NullConnectionException(String i_s)
  {
    super(i_s);
  }
}
