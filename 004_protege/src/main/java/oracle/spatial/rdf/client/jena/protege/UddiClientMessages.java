/*
 * Holds a shorter set of message strings for the Protege client as a list-based resource bundle,
 * looked up by key through the standard ResourceBundle API. It carries the same 17 keys that open
 * OracleProtegeClientMessages, with some texts worded differently, and none of that bundle's
 * connection-form, timeout or inference keys.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.util.ListResourceBundle;

/**
 * A lookup of a key this bundle lacks, such as MSG_BUTTON_CONNECT, ends in
 * MissingResourceException unless a parent bundle supplies it.
 */
public class UddiClientMessages extends ListResourceBundle {
    
    /**
     * Hands the base class the static array itself, which it converts into its key map on first
     * lookup.
     */
    public Object[][] getContents() {
        return content;
    }

    /**
     * Each row pairs a String key with its display text; the two MSG_WARN_NOT_SAVED_ texts use \n
     * so the dialog shows three lines.
     */
    static final Object[][] content = {
        {"MSG_ORA_DB_CHOOSE_LOAD_ONT","Choose Ontology in Oracle Database to Load"},
        {"MSG_ORA_NOSQL_CHOOSE_LOAD_ONT","Choose Ontology in Oracle NoSQL Database to Load"},
        {"MSG_ORA_DB_CHOOSE_SAVE","Choose how to save Ontology into Oracle Database"},
        {"MSG_ORA_NOSQL_CHOOSE_SAVE","Choose how to save Ontology into Oracle NoSql Database"},
        {"MSG_ORA_DB_MODEL_NAME","Oracle Database Model: "},
        {"MSG_ORA_NOSQL_MODEL_NAME","Oracle NoSQL Database Model: "},
        {"MSG_WARN_OVERWRITE","Do you wish to overwrite the existing Ontology?"},
        {"MSG_ORA_DB_SUCC_SAVE","Ontology Saved to Oracle Database"},
        {"MSG_ORA_NOSQL_SUCC_SAVE","Ontology Saved to Oracle NoSQL Database"},
        {"MSG_SAVE_OPT_REPLACE_ONT","Replace Existing Ontology"},
        {"MSG_SAVE_OPT_NEW_ONT","Create New Ontology"},
        {"MSG_ORA_DB_CHOOSE_ONT_REPLACE","Choose Ontology to replace in Oracle Database"},
        {"MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE","Choose Ontology to replace in Oracle NoSQL Database"},
        {"MSG_SAVE_NEW_NAME","New Ontology Name to Save"},
        {"MSG_WARN_NOT_SAVED_ONTLOAD","Changes to the ontology had not been save,\nif you load another ontology changes will be lost.\nDo you wish to continue?"},
        {"MSG_WARN_NOT_SAVED_DBSWITCH","Changes to this ontology have not been save,\nif you switch to another database changes will be lost.\nDo you wish to continue?"},
        {"MSG_ERR_NOT_LOADED","An error occurred and the model was not loaded."}
    };
}
