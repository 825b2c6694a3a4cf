/*
 * An OracleNoSqlException subtype for connection-creation failures that carries only a message.
 */
package oracle.rdf.kv.client.jena;

public class ConnectionCreationException extends OracleNoSqlException
{
  private static final long serialVersionUID = 1L;

  public ConnectionCreationException(String message)
  {
    super(message);
  }
}
