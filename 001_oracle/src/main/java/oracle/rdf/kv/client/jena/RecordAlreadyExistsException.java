package oracle.rdf.kv.client.jena;

/**
 * Exception for used when a record already exists in the store.
 */
class RecordAlreadyExistsException extends OracleNoSqlException
{
  /**
   * Serialization version; this class holds no state beyond what it inherits.
   */
  private static final long serialVersionUID = 1L;

  //----------------------------------------------------------------------------
  /**
   * Thrown exception about existing records in the kvStore 
   * 
   * @param szMessage
   */
  public RecordAlreadyExistsException( String szMessage)
  {
    super(szMessage);
  }

  //----------------------------------------------------------------------------
  
} // end of RecordAlreadyExistsException.java
