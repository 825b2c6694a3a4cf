package oracle.rdf.kv.client.jena;

/**
 * Class that expresses a null pool exception.
 */

public class NullPoolException extends OracleNoSqlException
{
  /**
   * Carries only a message; no state beyond the superclass.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * @param i_s is the error message.
   */
  public NullPoolException(String i_s)
  {
    super(i_s);
  }
}
