/*
 * Supplies the English text for the Protege client's Oracle Database and Oracle NoSQL dialogs as a
 * list-based resource bundle. Callers look up a message by key through the standard ResourceBundle
 * API, and the base class fills its lookup table from the array that getContents returns. The
 * array pairs each key with its display string, and several strings carry \n breaks so that
 * multi-line warnings render as separate lines in a dialog.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.util.ListResourceBundle;

/**
 * ListResourceBundle turns the pairs into its lookup map on first use, so adding a message only
 * needs a new {key, text} row here. A null key or null text in any row makes that first lookup
 * fail with a NullPointerException.
 */
public class OracleProtegeClientMessages extends ListResourceBundle {
    
    /**
     * Returns the shared static array itself rather than a copy, so every instance of this bundle
     * hands the base class the same 32 pairs.
     */
    public Object[][] getContents() {
        return content;
    }

    /**
     * Each row is {String key, String text}. The keys follow a MSG_ORA_DB_ / MSG_ORA_NOSQL_ split
     * for the two back ends, and the shared ones carry no back-end prefix. MSG_WARN_TIME_OUT asks
     * for a timeout in seconds where 0 means none.
     */
    static final Object[][] content = {
        {"MSG_ORA_DB_CHOOSE_LOAD_ONT","Choose Ontology in Oracle Database to Load"},
        {"MSG_ORA_NOSQL_CHOOSE_LOAD_ONT","Choose Ontology in Oracle NoSQL Database to Load"},
        {"MSG_ORA_DB_CHOOSE_SAVE","Choose how to save Ontology into Oracle Database"},
        {"MSG_ORA_NOSQL_CHOOSE_SAVE","Choose how to save Ontology into Oracle NoSql Database"},
        {"MSG_ORA_DB_MODEL_NAME","Oracle Database Ontology: "},
        {"MSG_ORA_NOSQL_MODEL_NAME","Oracle NoSQL Database Ontology: "},
        {"MSG_WARN_OVERWRITE","Ontology exists. Are you sure you want to overwrite?"},
        {"MSG_ORA_DB_SUCC_SAVE","Ontology Saved to Oracle Database"},
        {"MSG_ORA_NOSQL_SUCC_SAVE","Ontology Saved to Oracle NoSQL Database"},
        {"MSG_SAVE_OPT_REPLACE_ONT","Replace Existing Ontology"},
        {"MSG_SAVE_OPT_NEW_ONT","Create New Ontology"},
        {"MSG_ORA_DB_CHOOSE_ONT_REPLACE","Choose Ontology to replace in Oracle Database"},
        {"MSG_ORA_NOSQL_CHOOSE_ONT_REPLACE","Choose Ontology to replace in Oracle NoSQL Database"},
        {"MSG_SAVE_NEW_NAME","New Ontology Name to Save As"},
        {"MSG_WARN_NOT_SAVED_ONTLOAD","Changes to the ontology have not been saved,\nif you load another ontology changes will be lost.\nDo you want to continue?"},
        {"MSG_WARN_NOT_SAVED_DBSWITCH","Changes to this ontology have not been saved,\nif you switch to another database changes will be lost.\nDo you want to continue?"},
        {"MSG_ERR_NOT_LOADED","An error occurred and the Ontology was not loaded."},
        {"MSG_WARN_TIME_OUT","Select timeout in seconds for inferencing.\nZero means no timeout set."},
        {"MSG_SAVE_INF_NEW_NAME","New Ontology Name to Save Inference As"},
        {"MSG_SAVE_INF_SUCC","Inference saved to database successfully."},
        {"MSG_ORA_DB","Oracle Database"},
        {"MSG_ORA_NOSQL","Oracle NoSQL Database"},
        {"MSG_ORA_NOSQL_LABEL_HOST","Database Host:"},
        {"MSG_ORA_NOSQL_LABEL_STORE","Store Name:"},
        {"MSG_ORA_NOSQL_LABEL_PORT","Port:"},
        {"MSG_ORA_DB_LABEL_HOST","Database Host:"},
        {"MSG_ORA_DB_LABEL_SID","SID:"},
        {"MSG_ORA_DB_LABEL_PORT","Port:"},
        {"MSG_ORA_DB_LABEL_USER","User Name:"},
        {"MSG_ORA_DB_LABEL_PASWD","Password:"},
        {"MSG_BUTTON_CONNECT","Connect"},
        {"MSG_BORDER_CONNECT","Connect to Oracle"}
    };
}
