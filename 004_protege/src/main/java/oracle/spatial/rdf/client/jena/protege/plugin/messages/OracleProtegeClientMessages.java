/*
 * Supplies the English texts for the plugin's message keys as a ListResourceBundle, which
 * ResourceBundle.getBundle loads by class name on behalf of OracleProtegeClientMessage.
 * getContents hands over the static key/text table, and the base class builds a key lookup from
 * it, so the rows may appear in any order.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.messages;

import java.util.ListResourceBundle;

/**
 * As the base-name class, it serves any locale for which no more specific bundle is found.
 */
public class OracleProtegeClientMessages extends ListResourceBundle {
  
	/**
	 * ResourceBundle.getBundle creates the bundle through this public no-argument constructor, so
	 * it must stay public and take no parameters.
	 */
	public OracleProtegeClientMessages() { }
	  
	  /**
	   * Returns the shared static array itself, not a copy. The base class reads it when building
	   * its lookup table, which then holds every key and text for later getString calls.
	   */
	  @Override
	  public Object[][] getContents() {
	    return content;
	  }

	  /**
	   * Each row is a String key at index 0 and its text at index 1. ListResourceBundle throws
	   * NullPointerException for a null key or text, and a repeated key keeps only its later text.
	   * None of the texts has {0}-style placeholders, so any parameters passed would not appear.
	   * The two texts with 'Save As' contain apostrophes, which MessageFormat treats as quote
	   * marks. With no parameters, getMessage returns them unchanged, but with parameters the
	   * apostrophes would be dropped. The backslash-n escapes in the literals are real newline
	   * characters.
	   */
	  static final Object[][] content = {
	    // ORACLE BASE Menu Tab
	    { "MSG_ORA_DATASOURCE",        "DataSource: "},    // Spatial RDF (Oracle) DataSource Status Bar
	 
	    // Oracle Import Ontology Tab MSGS keys
	    { "MSG_ORA_IMPORT_FAIL",       "An error prevented the Ontology from being Imported"},
        { "MSG_ORA_IMPORT_SUCCESS",    "Ontology Imported Successfully"},
	    { "MSG_ORA_IMPORT_NOSELFLOOP", "Importing an Ontology to itself is not allowed"},
	    { "MSG_ORA_IMPORT_TITLE",      "Choose Import"},
        { "MSG_ORA_IMPORT_CHOOSE",     "Choose Model to Import"},
        { "MSG_ORA_IMPORT_NODBONT",    "No Database ontology selected, use 'Save As' instead."},

	    // Oracle BASE Menu Tab and ProtegeOWLImportDBTab MSGS keys
	    { "MSG_ORA_NODBONT",           "No Database ontology selected, use 'Save As' instead."},
	    { "MSG_ORA_DB_SAVEERROR",      "An error prevented the Ontology from being saved"},
        { "MSG_ORA_DB_NOMODELS",       "There are no Ontologies in the database"},
        { "MSG_ORA_DB_LOAD_OK",        "Successfully loaded the Ontology"},
        { "MSG_ORA_DB_OK",        "Successfully connected to the Database"},
        { "MSG_ORA_DB_CHOOSE_LOAD_ONT","Choose Ontology in Oracle Database to Load"},
        { "MSG_ORA_NOSQL_CHOOSE_LOAD_ONT","Choose Ontology in Oracle NoSQL Database to Load"},
        { "MSG_ORA_DB_CHOOSE_SAVE",    "Choose how to save Ontology into Oracle Database"},
        { "MSG_ORA_NOSQL_CHOOSE_SAVE",    "Choose how to save Ontology into Oracle NoSql Database"},
        { "MSG_ORA_DB_MODEL_NAME",     "Oracle Database Ontology: "},
        { "MSG_ORA_NOSQL_MODEL_NAME",     "Oracle NoSQL Database Ontology: "},
        { "MSG_WARN_OVERWRITE",        "Ontology exists. Are you sure you want to overwrite?"},
        { "MSG_ORA_DB_SUCC_SAVE",      "Ontology Saved to Oracle Database"},
        { "MSG_ORA_NOSQL_SUCC_SAVE",      "Ontology Saved to Oracle NoSQL Database"},
        { "MSG_SAVE_OPT_REPLACE_ONT",  "Replace Existing Ontology"},
        { "MSG_SAVE_OPT_NEW_ONT",      "Create New Ontology"},
        { "MSG_ORA_DB_CHOOSE_ONT_REPLACE","Choose Ontology to replace in Oracle Database"},
        { "MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE","Choose Ontology to replace in Oracle NoSQL Database"},
        { "MSG_SAVE_NEW_NAME",         "New Ontology Name to Save As"},
        { "MSG_WARN_NOT_SAVED_ONTLOAD","Changes to the ontology have not been saved,\nif you load another ontology changes will be lost.\nDo you want to continue?"},
        { "MSG_WARN_NOT_SAVED_DBSWITCH","Changes to this ontology have not been saved,\nif you switch to another database changes will be lost.\nDo you want to continue?"},
        { "MSG_ERR_NOT_LOADED",        "An error occurred and the Ontology was not loaded."},
        { "MSG_WARN_TIME_OUT",         "Select timeout in seconds for inferencing.\nZero means no timeout set."},
        { "MSG_SAVE_INF_NEW_NAME",     "New Ontology Name to Save Inference As"},
        { "MSG_SAVE_INF_SUCC",         "Inference saved to database successfully."},
        
	    // Oracle Connection Tab MSGS keys
        { "MSG_ORA_DB",                   "Oracle Database"},
        { "MSG_ORA_NOSQL",                "Oracle NoSQL Database"},
        { "MSG_ORA_NOSQL_LABEL_HOST",     "Database Host:"},
        { "MSG_ORA_NOSQL_LABEL_STORE",    "Store Name:"},
        { "MSG_ORA_NOSQL_LABEL_PORT",     "Port:"},
        { "MSG_ORA_DB_LABEL_HOST",            "Database Host:"},
	    { "MSG_ORA_DB_LABEL_SID",             "SID:" },
	    { "MSG_ORA_DB_LABEL_PORT",            "Port:" },
	    { "MSG_ORA_DB_LABEL_USER",            "User Name:"},
	    { "MSG_ORA_DB_LABEL_PASWD",           "Password:" },
	    { "MSG_BUTTON_CONNECT",               "Connect" },
	    { "MSG_BORDER_CONNECT",               "Connect to Oracle" },
	    
	    // Ontology Models Database Tab MSGS keys
	    { "MSG_WARN_DB_DELETE_ONT",    "Do you wish to delete the selected Ontology?"},
	    { "MSG_WARN_DB_TRUNCATE_ONT",  "Do you wish to truncate the selected Ontology?"},
	    { "MSG_WARN_BORDER_DB_DELETE_ONT",  "Confirm Delete"},
	    { "MSG_ERROR_DROP_VIRTUAL",    "Virtual Model should be removed using Remove Virtual Model option"},
	    { "MSG_WARN_DROP_VIRTUAL",     "Do you wish to delete the selected Virtual Model"},
        { "MSG_QBC_UPDATEOK","Update query executed."},
	    { "MSG_SUCCESS","Success"},
	    { "MSG_ERROR","Error"},
	    { "MSG_WARN","Warning"},
	    { "MSG_QBC_WARN_ORATEXT","Oracle Full-Text Search is not supported in Oracle NoSQL Database"},
	    { "MSG_QBC_WARN_GEOSPARQL","GeoSPARQL is not supported in Oracle NoSQL Database"},
	    { "MSG_WRONG_FORMAT","File is not a valid SPARQL query."},
	    { "MSG_FULL_ONT_SAVE",        "Ontology will be saved including all imported ones into a single model."}
	  };
}
