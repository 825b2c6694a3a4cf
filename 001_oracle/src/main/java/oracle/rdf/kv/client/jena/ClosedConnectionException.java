/*
 * An OracleNoSqlException subtype for closed-connection failures that carries only a message.
 */
package oracle.rdf.kv.client.jena;

public class ClosedConnectionException extends OracleNoSqlException
{
  private static final long serialVersionUID = 1L;

  public ClosedConnectionException(String message)
  {
    super(message);
  }
}
