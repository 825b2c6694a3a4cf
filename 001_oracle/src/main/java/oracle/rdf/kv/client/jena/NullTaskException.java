package oracle.rdf.kv.client.jena;

/**
 * This class creates a generic null task exception for Jena.
 */

class NullTaskException extends OracleNoSqlException
{
  /**
   * Carries only a message; no state beyond the superclass.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * @param i_s is the error message.
   */
  public NullTaskException(String i_s)
  {
    super(i_s);
  }
}
