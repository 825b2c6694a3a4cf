/*
 * Keys for localized message texts. Each value equals its own field name, so it can be given as
 * the code of an OracleProtegeClientMessage, which looks it up in its resource bundle. Interface
 * fields are implicitly final, so these keys cannot be reassigned. Several keys come in pairs, an
 * MSG_ORA_DB form and an MSG_ORA_NOSQL form.
 */
package oracle.spatial.rdf.client.jena.protege;

/**
 * Message Constants
 */

public interface OracleProtegeClientMessageConstants
{
	public static String MSG_ORA_DB_CHOOSE_LOAD_ONT = "MSG_ORA_DB_CHOOSE_LOAD_ONT";
	
	/**
	 * NoSQL counterpart of the key above; the two differ only in the MSG_ORA_DB and MSG_ORA_NOSQL
	 * prefix.
	 */
	public static String MSG_ORA_NOSQL_CHOOSE_LOAD_ONT = "MSG_ORA_NOSQL_CHOOSE_LOAD_ONT";		

	/**
	 * Select model to save to
	 */
	public static String MSG_ORA_DB_CHOOSE_SAVE = "MSG_ORA_DB_CHOOSE_SAVE"; 

	public static String MSG_ORA_NOSQL_CHOOSE_SAVE = "MSG_ORA_NOSQL_CHOOSE_SAVE";
	
	/**
	 * Enter name for database model/triple store/table/family name
	 */
	public static String MSG_ORA_DB_MODEL_NAME = "MSG_ORA_DB_MODEL_NAME";

	public static String MSG_ORA_NOSQL_MODEL_NAME = "MSG_ORA_NOSQL_MODEL_NAME";
	
	
	/**
	 * Warning about replacing model/triple store/table/family
	 */
	public static String MSG_WARN_OVERWRITE = "MSG_WARN_OVERWRITE";
	
	/**
	 * Successful save to DB
	 */
	public static String MSG_ORA_DB_SUCC_SAVE = "MSG_ORA_DB_SUCC_SAVE";
	
	public static String MSG_ORA_NOSQL_SUCC_SAVE = "MSG_ORA_NOSQL_SUCC_SAVE";
	
	/**
	 * Menu options for saving
	 */
	public static String MSG_SAVE_OPT_REPLACE_ONT = "MSG_SAVE_OPT_REPLACE_ONT";
	public static String MSG_SAVE_OPT_NEW_ONT = "MSG_SAVE_OPT_NEW_ONT";
		
	/**
	 * Select database model
	 */
	public static String MSG_ORA_DB_CHOOSE_ONT_REPLACE = "MSG_ORA_DB_CHOOSE_ONT_REPLACE";

	public static String MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE = "MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE";	
	
	/**
	 * Type name for e new model
	 */
	public static String MSG_SAVE_NEW_NAME = "MSG_SAVE_NEW_NAME";


	/**
	 * This key and the ones after it until the data object types have a single form, with no DB or
	 * NoSQL variant.
	 */
	public static String MSG_WARN_NOT_SAVED_ONTLOAD = "MSG_WARN_NOT_SAVED_ONTLOAD";
	
	public static String MSG_WARN_NOT_SAVED_DBSWITCH = "MSG_WARN_NOT_SAVED_DBSWITCH";

	public static String MSG_ERR_NOT_LOADED = "MSG_ERR_NOT_LOADED";

	public static String MSG_WARN_TIME_OUT = "MSG_WARN_TIME_OUT";
	

	public static String MSG_SAVE_INF_NEW_NAME = "MSG_SAVE_INF_NEW_NAME";
	
	public static String MSG_SAVE_INF_SUCC = "MSG_SAVE_INF_SUCC";
		

	/**
	 * Data object types
	 */
	public static String MSG_ORA_DB = "MSG_ORA_DB";
	/**
	 * Pairs with MSG_ORA_DB just above; both keys carry the same text as their names.
	 */
	public static String MSG_ORA_NOSQL = "MSG_ORA_NOSQL";
		
	/**
	 * NoSQL parameters
	 */
	public static String MSG_ORA_NOSQL_LABEL_HOST = "MSG_ORA_NOSQL_LABEL_HOST";
	/**
	 * Each connection field has a LABEL key and a TEXT key with the same suffix.
	 */
	public static String MSG_ORA_NOSQL_TEXT_HOST = "MSG_ORA_NOSQL_TEXT_HOST";
	public static String MSG_ORA_NOSQL_LABEL_STORE = "MSG_ORA_NOSQL_LABEL_STORE";
	/**
	 * Spelled TEXTL, unlike the other TEXT keys, so the bundle entry must use that same spelling
	 * to be found.
	 */
	public static String MSG_ORA_NOSQL_TEXTL_STORE = "MSG_ORA_NOSQL_TEXTL_STORE";
	public static String MSG_ORA_NOSQL_LABEL_PORT = "MSG_ORA_NOSQL_LABEL_PORT";
	public static String MSG_ORA_NOSQL_TEXT_PORT = "MSG_ORA_NOSQL_TEXT_PORT";
	
	/**
	 * Oracle connection parameters
	 */
	public static String MSG_ORA_DB_LABEL_HOST	= "MSG_ORA_DB_LABEL_HOST";
	public static String MSG_ORA_DB_TEXT_HOST	= "MSG_ORA_DB_TEXT_HOST";
	public static String MSG_ORA_DB_LABEL_SID	= "MSG_ORA_DB_LABEL_SID";
	public static String MSG_ORA_DB_TEXT_SID	= "MSG_ORA_DB_TEXT_SID";
	public static String MSG_ORA_DB_LABEL_PORT	= "MSG_ORA_DB_LABEL_PORT";
	public static String MSG_ORA_DB_TEXT_PORT	= "MSG_ORA_DB_TEXT_PORT";
	public static String MSG_ORA_DB_LABEL_USER	= "MSG_ORA_DB_LABEL_USER";
	public static String MSG_ORA_DB_TEXT_USER	= "MSG_ORA_DB_TEXT_USER";
	public static String MSG_ORA_DB_LABEL_PASWD	= "MSG_ORA_DB_LABEL_PASWD";
	public static String MSG_ORA_DB_TEXT_PASWD	= "MSG_ORA_DB_TEXT_PASWD";
	/**
	 * Listed with the connection fields but without the MSG_ORA_DB prefix.
	 */
	public static String MSG_BUTTON_CONNECT		= "MSG_BUTTON_CONNECT";
		
	
	/**
	 * Like the button key, it carries no DB or NoSQL prefix.
	 */
	public static String MSG_BORDER_CONNECT = "MSG_BORDER_CONNECT";
	
		
	
}
