/*
 * Holds the message keys used by the plugin's tabs, grouped by tab. Each value equals its field
 * name and is the key looked up in OracleProtegeClientMessages when passed to an
 * OracleProtegeClientMessage. As interface members, the fields are implicitly public, static and
 * final. A key with no entry in that bundle makes getMessage return "Unable to load error message
 * with key: " followed by the key, so each new constant needs a matching bundle row.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.messages;

public interface OracleProtegeClientMessageConstants {

  // Oracle Import Ontology Tab
  static final String MSG_ORA_IMPORT_FAIL			= "MSG_ORA_IMPORT_FAIL";
  static final String MSG_ORA_IMPORT_SUCCESS		= "MSG_ORA_IMPORT_SUCCESS";
  /**
   * Its bundle text rejects importing an ontology into itself.
   */
  static final String MSG_ORA_IMPORT_NOSELFLOOP		= "MSG_ORA_IMPORT_NOSELFLOOP";
  static final String MSG_ORA_IMPORT_TITLE			= "MSG_ORA_IMPORT_TITLE";
  static final String MSG_ORA_IMPORT_CHOOSE			= "MSG_ORA_IMPORT_CHOOSE";
  /**
   * MSG_ORA_IMPORT_NODBONT and MSG_ORA_NODBONT below map to the same text, which points the user
   * to 'Save As'.
   */
  static final String MSG_ORA_IMPORT_NODBONT		= "MSG_ORA_IMPORT_NODBONT";

  // Oracle BASE Menu Tab and ProtegeOWLImportDBTab
  static final String MSG_ORA_NODBONT               = "MSG_ORA_NODBONT";
  static final String MSG_ORA_DB_SAVEERROR			= "MSG_ORA_DB_SAVEERROR";
  static final String MSG_ORA_DB_NOMODELS           = "MSG_ORA_DB_NOMODELS";
  static final String MSG_ORA_DB_LOAD_OK            = "MSG_ORA_DB_LOAD_OK";
  static final String MSG_ORA_DB_OK			      	= "MSG_ORA_DB_OK";
  static final String MSG_ORA_DB_CHOOSE_LOAD_ONT    = "MSG_ORA_DB_CHOOSE_LOAD_ONT";
  /**
   * Each NOSQL key in this group pairs with the DB key next to it; the two texts differ only in
   * naming Oracle NoSQL Database.
   */
  static final String MSG_ORA_NOSQL_CHOOSE_LOAD_ONT    = "MSG_ORA_NOSQL_CHOOSE_LOAD_ONT";
  static final String MSG_ORA_DB_CHOOSE_SAVE        = "MSG_ORA_DB_CHOOSE_SAVE";
  static final String MSG_ORA_NOSQL_CHOOSE_SAVE        = "MSG_ORA_NOSQL_CHOOSE_SAVE";
  static final String MSG_ORA_DB_MODEL_NAME         = "MSG_ORA_DB_MODEL_NAME";
  static final String MSG_ORA_NOSQL_MODEL_NAME         = "MSG_ORA_NOSQL_MODEL_NAME";
  /**
   * The overwrite text is phrased as a question asking for confirmation.
   */
  static final String MSG_WARN_OVERWRITE            = "MSG_WARN_OVERWRITE";
  static final String MSG_ORA_DB_SUCC_SAVE          = "MSG_ORA_DB_SUCC_SAVE";
  static final String MSG_ORA_NOSQL_SUCC_SAVE          = "MSG_ORA_NOSQL_SUCC_SAVE";
  static final String MSG_SAVE_OPT_REPLACE_ONT      = "MSG_SAVE_OPT_REPLACE_ONT";
  static final String MSG_SAVE_OPT_NEW_ONT          = "MSG_SAVE_OPT_NEW_ONT";
  static final String MSG_ORA_DB_CHOOSE_ONT_REPLACE = "MSG_ORA_DB_CHOOSE_ONT_REPLACE";
  static final String MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE = "MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE";
  static final String MSG_SAVE_NEW_NAME             = "MSG_SAVE_NEW_NAME";
  /**
   * These two warnings carry embedded newline characters, so each text spans three lines.
   */
  static final String MSG_WARN_NOT_SAVED_ONTLOAD	= "MSG_WARN_NOT_SAVED_ONTLOAD";
  static final String MSG_WARN_NOT_SAVED_DBSWITCH	= "MSG_WARN_NOT_SAVED_DBSWITCH";
  static final String MSG_ERR_NOT_LOADED	        = "MSG_ERR_NOT_LOADED";
  /**
   * Its text asks for an inference timeout in seconds and states that zero sets no timeout.
   */
  static final String MSG_WARN_TIME_OUT 			= "MSG_WARN_TIME_OUT";
  static final String MSG_SAVE_INF_NEW_NAME         = "MSG_SAVE_INF_NEW_NAME";
  static final String MSG_SAVE_INF_SUCC				= "MSG_SAVE_INF_SUCC";

  // Oracle Connection Tab
  static final String MSG_ORA_DB						= "MSG_ORA_DB";
  /**
   * Keys for the connection form, split into NoSQL fields (host, store, port) and database fields
   * (host, SID, port, user, password).
   */
  static final String MSG_ORA_NOSQL					= "MSG_ORA_NOSQL";
  static final String MSG_ORA_NOSQL_LABEL_HOST		= "MSG_ORA_NOSQL_LABEL_HOST";
  static final String MSG_ORA_NOSQL_TEXT_HOST		= "MSG_ORA_NOSQL_TEXT_HOST";
  static final String MSG_ORA_NOSQL_LABEL_STORE		= "MSG_ORA_NOSQL_LABEL_STORE";
  static final String MSG_ORA_NOSQL_TEXTL_STORE		= "MSG_ORA_NOSQL_TEXTL_STORE";
  static final String MSG_ORA_NOSQL_LABEL_PORT		= "MSG_ORA_NOSQL_LABEL_PORT";
  static final String MSG_ORA_NOSQL_TEXT_PORT		= "MSG_ORA_NOSQL_TEXT_PORT";
  static final String MSG_ORA_DB_LABEL_HOST			= "MSG_ORA_DB_LABEL_HOST";
  static final String MSG_ORA_DB_TEXT_HOST			= "MSG_ORA_DB_TEXT_HOST";
  static final String MSG_ORA_DB_LABEL_SID     		= "MSG_ORA_DB_LABEL_SID";
  static final String MSG_ORA_DB_TEXT_SID			= "MSG_ORA_DB_TEXT_SID";
  static final String MSG_ORA_DB_LABEL_PORT			= "MSG_ORA_DB_LABEL_PORT";
  static final String MSG_ORA_DB_TEXT_PORT			= "MSG_ORA_DB_TEXT_PORT";
  static final String MSG_ORA_DB_LABEL_USER			= "MSG_ORA_DB_LABEL_USER";  
  static final String MSG_ORA_DB_TEXT_USER			= "MSG_ORA_DB_TEXT_USER";
  static final String MSG_ORA_DB_LABEL_PASWD		= "MSG_ORA_DB_LABEL_PASWD";  
  static final String MSG_ORA_DB_TEXT_PASWD			= "MSG_ORA_DB_TEXT_PASWD"; 
  /**
   * MSG_BUTTON_CONNECT reads "Connect" and MSG_BORDER_CONNECT reads "Connect to Oracle".
   */
  static final String MSG_BUTTON_CONNECT			= "MSG_BUTTON_CONNECT";
  static final String MSG_BORDER_CONNECT			= "MSG_BORDER_CONNECT";

  // Ontology Models Database Tab
  static final String MSG_WARN_DB_DELETE_ONT     	    = "MSG_WARN_DB_DELETE_ONT";
  /**
   * The delete and truncate keys are questions about the selected ontology.
   * MSG_WARN_BORDER_DB_DELETE_ONT holds the short title "Confirm Delete".
   */
  static final String MSG_WARN_DB_TRUNCATE_ONT   	    = "MSG_WARN_DB_TRUNCATE_ONT";
  static final String MSG_WARN_BORDER_DB_DELETE_ONT   	= "MSG_WARN_BORDER_DB_DELETE_ONT";
  /**
   * The error text directs virtual models to their own removal option, while the warning asks the
   * user to confirm deleting one.
   */
  static final String MSG_ERROR_DROP_VIRTUAL            = "MSG_ERROR_DROP_VIRTUAL";
  static final String MSG_WARN_DROP_VIRTUAL             = "MSG_WARN_DROP_VIRTUAL";

  /**
   * Its text ends in a colon and a space, so it reads as a prefix for a value that follows.
   */
  static final String MSG_ORA_DATASOURCE				= "MSG_ORA_DATASOURCE";
  
  static final String MSG_QBC_UPDATEOK                  ="MSG_QBC_UPDATEOK";
  static final String MSG_SUCCESS                       ="MSG_SUCCESS";
  static final String MSG_ERROR                         ="MSG_ERROR";
  /**
   * MSG_SUCCESS, MSG_ERROR and MSG_WARN map to the single words Success, Error and Warning.
   */
  static final String MSG_WARN                          ="MSG_WARN";
  /**
   * Both warnings name a feature that Oracle NoSQL Database does not support: full-text search and
   * GeoSPARQL.
   */
  static final String MSG_QBC_WARN_ORATEXT              ="MSG_QBC_WARN_ORATEXT";
  static final String MSG_QBC_WARN_GEOSPARQL            ="MSG_QBC_WARN_GEOSPARQL";
  static final String MSG_WRONG_FORMAT                  ="MSG_WRONG_FORMAT";
  static final String MSG_FULL_ONT_SAVE		         	= "MSG_FULL_ONT_SAVE";
}
