/*
 * Keeps one process-wide registry of PluginOracle bundles, one per editor, keyed by the hash code
 * of the editor kit's model manager, and routes each menu action to the bundle for the given
 * editor ID. createPluginBundle adds a bundle only when its ID is absent, and stopPluginBundle
 * disposes the bundle and removes it. Every action method looks the bundle up through
 * getPluginByID and only logs when none is found. A pending ConnectionManager, bound to the last
 * OWLModelManager seen by createPluginBundle, goes to the next bundle that is created. When the
 * import flag is set, it goes instead to the bundle named in getRemoteConnManager(int). The
 * constructor runs once, during class initialisation, and reads system properties to warn about
 * the runtime, enable the NoSQL backend and set dialog decoration.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;

import org.protege.editor.core.editorkit.EditorKit;
import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.OWLWorkspace;

public class PluginFactory {

    /**
     * Every method logs Started and Finished through this shared logger, and most report caught
     * exceptions through error or warn instead of rethrowing them.
     */
    private AgnesDebugUtils                 m_logger                                      = AgnesDebugUtils
                                                                                                  .getInstance();

    /**
     * Registry of live bundles. startOraclePlugin adds a bundle only after checkPluginsID finds
     * its ID absent, so the list holds at most one bundle per ID, and every lookup scans it in
     * order.
     */
    private ArrayList<PluginOracle>         m_arrOraclePlugin                             = new ArrayList<PluginOracle>();

    /**
     * Created eagerly during class initialisation, so the constructor's property checks, and any
     * OpenJDK warning dialog, run on first access to the class before getInstance returns.
     */
    private static PluginFactory            ms_factory                                    = new PluginFactory();

    /**
     * One import connections manager, passed by reference to every PluginOracle built in
     * startOraclePlugin and returned by getRemoteImportConnManager.
     */
    private ImportedConnectionsManager      m_connImpManager                              = null;

    /*
     * Connection manager kept between plugin instances. When set, the next plugin that gets created takes it over
     * (together with the current OWLModelManager) and the variable is reset to null.
     */

    private ConnectionManager               m_tempConnManager                             = null;

    /**
     * Last model manager passed to createPluginBundle, assigned after that bundle has started.
     * Every ConnectionManager this factory constructs is bound to it, and it stays null until the
     * first successful createPluginBundle.
     */
    private OWLModelManager                 m_tempOWLManager                              = null;

    /**
     * Set by setImportTestFlag. The next getRemoteConnManager(int) call consumes it, hands the
     * pending manager to that plugin and resets it to false.
     */
    private boolean                         m_bTempRemoteImport                           = false;

    /**
     * Stored and returned exactly as given; nothing else in this class reads it.
     */
    private String                          m_szTempOntImport;

    private boolean                         m_bOpenJDKWarn                                = false;

    /**
     * Read once from a system property in the constructor and passed to each new PluginOracle, so
     * later changes to the property are not seen.
     */
    private boolean                         m_bEnableNoSQL                                = false;

    /**
     * Constructor Class is created as a Singleton - only one Instance is allowed during runtime
     */

    private PluginFactory() {

        m_arrOraclePlugin.clear();

        // Must exist before any bundle is created, because startOraclePlugin hands this same
        // instance to every PluginOracle.
        m_connImpManager = new ImportedConnectionsManager();

        // The three environment checks run once, in this order, and each catches its own
        // exceptions, so a failing check is logged and construction goes on.
        testJDK();

        detectNoSQL();

        detectOSLookAndFeel();

    }

    /**
     * Method returns the instance of this factory - only one of possible
     * 
     * @return PluginFactory
     */

    public static PluginFactory getInstance() {

        return PluginFactory.ms_factory;

    }

    /**
     * Returns the bundle of a specific plugin by its identification
     * 
     * @see PluginOracle
     * @param iID
     *            int value
     * @return PluginOracle
     */

    public PluginOracle getPlugin( int iID ) {

        // Returns null when no bundle has this ID; the action methods below rely on that to skip
        // the forwarded call.
        return getPluginByID( iID );

    }

    /**
     * Returns the instance created in the constructor, which is never reassigned, so the result is
     * never null.
     */
    public ImportedConnectionsManager getRemoteImportConnManager() {

        return m_connImpManager;

    }

    public void setImportTestFlag( boolean bFlag ) {

        m_bTempRemoteImport = bFlag;

    }

    public void setImportTestDirectImport( String szOnt ) {

        m_szTempOntImport = szOnt;

    }

    public String getImportTestDirectImport() {

        return m_szTempOntImport;

    }

    /**
     * Lazily creates the pending manager bound to m_tempOWLManager and returns the same instance
     * until startOraclePlugin or getRemoteConnManager(int) takes it over and clears the field. If
     * called before any createPluginBundle, it is built with a null model manager, and only
     * startOraclePlugin later rebinds it.
     */
    public ConnectionManager getRemoteConnManager() {

        if ( m_tempConnManager == null ) {
            m_tempConnManager = new ConnectionManager( m_tempOWLManager );
        }

        return m_tempConnManager;

    }

    /**
     * Chooses among three cases. With the import flag set, the pending manager is created if
     * needed, attached to the plugin, and both pending fields are cleared. Otherwise the plugin's
     * own manager is returned. If the plugin is missing or has no manager, a new one bound to
     * m_tempOWLManager is returned without being attached, so each such call builds another one.
     */
    public ConnectionManager getRemoteConnManager( int iPluginID ) {

        PluginOracle plugin = getPluginByID( iPluginID );
        ConnectionManager manager = ( plugin != null ) ? plugin.getConnectionManager() : null;

        if ( m_bTempRemoteImport ) {

            if ( m_tempConnManager == null ) {
                m_tempConnManager = new ConnectionManager( m_tempOWLManager );
            }

            manager = m_tempConnManager;

            try {
                // Looks the plugin up again. For an unknown ID the call on null throws and is
                // logged, and the pending manager is still returned and cleared, though no bundle
                // holds it.
                getPluginByID( iPluginID ).setConnectionManager( manager );
            } catch ( Exception ex ) {
                m_logger.error( "getRemoteConnManager", ex );
            }

            // Clearing both fields makes the handover one-shot: without a new setImportTestFlag,
            // the next call falls back to the plugin's own manager.
            m_tempConnManager = null;
            m_bTempRemoteImport = false;

        } else if ( manager == null ) {

            manager = new ConnectionManager( m_tempOWLManager );

        }

        return manager;

    }

    /* ********************************************************************** */

    /**
     * Creates a new plugin on demand
     * 
     * @see PluginOracle
     * @param editorKit
     *            EditorKit instance
     */

    public void createPluginBundle( OWLModelManager owlModelManager, EditorKit editorKit, OWLWorkspace workspace ) {

        final String szMethod = "createPluginBundle()";
        m_logger.log( szMethod, "Started" );

        try {

            m_logger.log( szMethod, "EditorKit ID: " + editorKit.getModelManager().hashCode() );

            // The ID is the hash code of the editor kit's model manager, not of the
            // owlModelManager argument; the action methods must be called with this same value. If
            // editorKit is null, the exception is logged and m_tempOWLManager keeps its old value.
            startOraclePlugin( editorKit.getModelManager().hashCode(), owlModelManager, workspace );

            // Assigned only after the start, so a manager handed over during the start is rebound
            // by startOraclePlugin itself, while managers built afterwards use this model manager.
            m_tempOWLManager = owlModelManager;

        } catch ( Exception ex ) {
            m_logger.error( szMethod, ex );
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * An ID with no bundle is only logged; a matching bundle gets its own disposePlugin call
     * before it leaves the registry.
     */
    public void stopPluginBundle( int iID ) {

        final String szMethod = "stopPluginBundle()";
        m_logger.log( szMethod, "Started" );

        stopOraclePlugin( iID );

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Starts a query builder interface Driver method forwarding to the bundle of the given editor
     */

    public void queryBrowser( int iEditorID ) {

        final String szMethod = "queryBrowser()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            // The catalog is reloaded before the dialog opens so the dialog sees its current
            // state. Neither call is wrapped in a try, so exceptions from either reach the caller.
            plugin.reloadCatalog();
            plugin.queryBrowser();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Same lookup, reload and open sequence as queryBrowser, for the SQL browser; an unknown ID
     * only logs.
     */
    public void querySQLBrowser( int iEditorID ) {

        final String szMethod = "querySQLBrowser()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            plugin.reloadCatalog();
            plugin.querySQLBrowser();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Starts the statistics dialog Driver method forwarding to the bundle of the given editor
     */

    public void statsManager( int iEditorID ) {

        final String szMethod = "statsManager()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            plugin.reloadCatalog();
            plugin.statsManager();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Same lookup, reload and open sequence as queryBrowser, for the remote manager dialog.
     */
    public void remoteManager( int iEditorID ) {

        final String szMethod = "remoteManager()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            plugin.reloadCatalog();
            plugin.remoteManager();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Same lookup, reload and open sequence as queryBrowser, for the migration wizard.
     */
    public void migrateWizard( int iEditorID ) {

        final String szMethod = "migrateWizard()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            plugin.reloadCatalog();
            plugin.migrateWizard();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Starts a dialog for connecting to an Oracle instance Driver method forwarding to the bundle of the given editor
     */

    public void connectToDatabase( int iEditorID ) {

        final String szMethod = "connectToDatabase()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            // Unlike most actions, the catalog is not reloaded before the database is switched.
            plugin.switchDatabase();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Loads an ontology Driver method forwarding to the bundle of the given editor
     */

    public void loadOntology( int iEditorID ) {

        final String szMethod = "loadOntology()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            plugin.reloadCatalog();
            plugin.loadOntology();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Forwards without reloading the catalog; an unknown ID only logs.
     */
    public void changeLabel( int iEditorID ) {

        final String szMethod = "changeLabel()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            plugin.changeLabel();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Save the current ontology Driver method forwarding to the bundle of the given editor
     */

    public void saveOntology( int iEditorID ) throws Exception {

        final String szMethod = "saveOntology()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            // Exceptions from the save reach the caller, as declared. With an unknown ID nothing
            // is saved and nothing is thrown.
            plugin.saveOntology();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Save the full current ontology Driver method forwarding to the bundle of the given editor
     */

    public void saveFullOntology( int iEditorID ) throws Exception {

        final String szMethod = "saveFullOntology()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            // Same contract as saveOntology: failures propagate, and an unknown ID is a silent
            // no-op.
            plugin.saveFullOntology();
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Save the current ontology under another name Driver method forwarding to the bundle of the given editor
     */

    public void saveAsOntology( int iEditorID ) throws Exception {

        final String szMethod = "saveAsOntology()";

        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            // Same contract as saveOntology: failures propagate, and an unknown ID is a silent
            // no-op.
            plugin.saveAsOntology();
        }

        m_logger.log( szMethod, "Finished" );
    }

    /**
     * Ontology import; this method is disabled and only logs
     */

    public void importOntology( int iEditorID ) {

        final String szMethod = "importOntology()";
        m_logger.log( szMethod, "Started" );

        m_logger.log( szMethod, "Method has been disabled" );

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Saves the inference Driver method forwarding to the bundle of the given editor
     */

    public void saveInference( int iEditorID ) {

        final String szMethod = "saveInference()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            try {
                // Unlike the save methods, failures here are logged and swallowed, so the caller
                // cannot tell that the inference was not saved.
                plugin.saveInference();
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Same logged-and-swallowed handling as saveInference, around entailment management, with no
     * catalog reload first.
     */
    public void entailmentManager( int iEditorID ) {

        final String szMethod = "entailmentManager()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            try {
                plugin.manageEntailments();
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Same logged-and-swallowed handling as saveInference, around model management, with no
     * catalog reload first.
     */
    public void modelsManager( int iEditorID ) {

        final String szMethod = "modelsManager()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            try {
                plugin.manageModels();
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

    }

    /* ********************************************************************** */

    private void startOraclePlugin( int iID, OWLModelManager owlModelManager, OWLWorkspace workspace ) {

        final String szMethod = "startOraclePlugin()";
        m_logger.log( szMethod, "Started" );

        boolean bStarted = false;

        // If the ID already has a bundle, nothing is created, and any pending connection manager
        // stays pending for the next new bundle.
        bStarted = checkPluginsID( iID );

        if ( !bStarted ) {

            PluginOracle plugin = new PluginOracle( iID, owlModelManager, workspace, m_connImpManager, m_bEnableNoSQL );
            m_arrOraclePlugin.add( plugin );

            m_logger.log( szMethod, "Created plugin with ID: " + iID );

            // Takes over the manager prepared by getRemoteConnManager() and rebinds it to this
            // bundle's model manager, because it may have been built against an older or null one.
            // Clearing the field keeps a second bundle from taking the same instance.
            if ( m_tempConnManager != null ) {
                plugin.setConnectionManager( m_tempConnManager );
                plugin.getConnectionManager().setOWLModelManager( owlModelManager );
                m_tempConnManager = null;
            }

            try {
                // A failed catalog load is only logged; the bundle stays registered and usable for
                // later actions.
                plugin.reloadCatalog();
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }

        }

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Non-Driver method stops an own PluginOracle instance if it exists
     * 
     * @param iID
     *            int value
     */

    private void stopOraclePlugin( int iID ) {

        final String szMethod = "stopOraclePlugin()";
        m_logger.log( szMethod, "Started" );

        if ( checkPluginsID( iID ) ) {
            disposePlugin( iID );
        } else {
            m_logger.log( szMethod, "Plugin was already disposed" );
        } // end if

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * Non-Driver method checks whether the plugin bundle already exists
     * 
     * @param iID
     *            int value
     * @return boolean value
     */

    private boolean checkPluginsID( int iID ) {

        final String szMethod = "checkPluginsID()";
        m_logger.log( szMethod, "Started" );

        boolean bStarted = false;

        // Scans the whole list without stopping at the first match. An exception from one entry is
        // logged, and the scan goes on with the next entry.
        for ( int iCount = 0; iCount < m_arrOraclePlugin.size(); iCount++ ) {
            try {
                if ( m_arrOraclePlugin.get( iCount ).getPluginID() == iID ) {
                    bStarted = true;
                    m_logger.log( szMethod, "Plugin with ID: " + iID + " already exist" );
                }
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

        return bStarted;

    }

    /**
     * Non-Driver method disposes of an own PluginOracle instance
     */

    private void disposePlugin( int iID ) {

        final String szMethod = "disposePlugin()";
        m_logger.log( szMethod, "Started" );

        for ( int iCount = 0; iCount < m_arrOraclePlugin.size(); iCount++ ) {
            try {
                // The bundle is disposed before it is removed, so if disposePlugin throws, the
                // removal is skipped, the error is logged, and the bundle stays in the list.
                if ( m_arrOraclePlugin.get( iCount ).getPluginID() == iID ) {
                    m_arrOraclePlugin.get( iCount ).disposePlugin();
                    m_arrOraclePlugin.remove( iCount );
                    m_logger.log( szMethod, "Plugin with ID: " + iID + " disposed" );
                }
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

    }

    private PluginOracle getPluginByID( int iID ) {

        final String szMethod = "getPluginByID()";
        m_logger.log( szMethod, "Started" );

        // Returns the first match. For example, with bundles 7 and 9 registered, ID 9 returns the
        // second entry, while ID 5 falls through every entry and yields null.
        for ( int iCount = 0; iCount < m_arrOraclePlugin.size(); iCount++ ) {
            try {
                if ( m_arrOraclePlugin.get( iCount ).getPluginID() == iID ) {
                    m_logger.log( szMethod, "Plugin with ID: " + iID + " found" );
                    m_logger.log( szMethod, "Finished" );
                    return m_arrOraclePlugin.get( iCount );
                }
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

        return null;

    }

    private void testJDK() {

        final String szMethod = "testJDK()";
        final String szJDK;

        m_logger.log( szMethod, "Started" );

        try {
            szJDK = System.getProperty( "java.runtime.name" );
            m_logger.log( szMethod, "Java Runtime: " + szJDK );

            // The name is lower-cased before matching, so "OpenJDK Runtime Environment" shows the
            // warning. The dialog is modal and blocks construction until it is dismissed, and
            // nothing here records the result. An unset property gives null, which throws and is
            // logged as a warning below.
            if ( szJDK.toLowerCase().contains( "openjdk" ) || szJDK.toLowerCase().contains( "icedtea" ) ) {
                JOptionPane
                           .showMessageDialog(
                                               null,
                                               "OpenJDK Runtime is not supported for functions that work with Oracle.\nPlease choose Java Runtime from Oracle to start Protege.",
                                               "Warning",
                                               JOptionPane.ERROR_MESSAGE );
            }

        } catch ( Exception ex ) {

            m_logger.warn( szMethod, ex );

        }

        m_logger.log( szMethod, "Finished" );

    }

    private void detectNoSQL() {

        final String szMethod = "detectNoSQL()";
        final String szNoSql;

        boolean bEnableNoSql = false;

        try {
            m_logger.log( "detectNoSQL()", "Started" );

            szNoSql = System.getProperty( "oracle.spatial.rdf.client.jena.nosqlbackend" );
            m_logger.log( "detectNoSQL()", "NoSQL flag: " + szNoSql );
            if ( szNoSql != null ) {
                // Only the value "true", in any letter case, enables the backend. "TRUE" enables
                // it, while "yes", "1" or an unset property leave the flag false.
                if ( "true".equalsIgnoreCase( szNoSql ) ) {
                    m_logger.log( "detectNoSQL()", "Enabling NoSQL Support" );
                    bEnableNoSql = true;
                }
            }

            if ( bEnableNoSql ) {
                m_bEnableNoSQL = true;
            }

        } catch ( Exception ex ) {

            m_logger.warn( "detectNoSQL()", ex );

        } finally {
            m_logger.log( "detectNoSQL()", "Finished" );
        }
    }

    private void detectOSLookAndFeel() {

        final String szMethod = "detectOSLookAndFeel()";
        String szOS = null;

        m_logger.log( szMethod, "Started" );

        try {

            szOS = System.getProperty( "os.name" );
            m_logger.log( szMethod, "OS Name: " + szOS );

            // Branch order matters, because each test is a substring match on the lower-cased
            // name. "Linux" reaches the Unix branch through "nux", and "SunOS" matches none of the
            // earlier tests and falls to the Solaris branch. A null os.name throws inside
            // isWindows and is logged by the outer catch.
            if ( isWindows( szOS ) ) {

                // Windows and Mac only log; every other branch turns on decoration.
                m_logger.log( szMethod, "OS is Windows, preparing system config" );

            } else if ( isMac( szOS ) ) {

                m_logger.log( szMethod, "OS is Mac, preparing system config" );

            } else if ( isUnix( szOS ) ) {

                m_logger.log( szMethod, "OS is Unix, preparing system config" );

                try {
                    // A static hint for JDialogs created after this call, process-wide, not only
                    // for this plugin's dialogs.
                    JDialog.setDefaultLookAndFeelDecorated( true );
                    m_logger.log( szMethod, "Setting UI Windows to Metal Crayon" );
                } catch ( Exception ex ) {
                    m_logger.warn( szMethod, ex );
                } // end try

            } else if ( isSolaris( szOS ) ) {

                m_logger.log( szMethod, "OS is Solaris, preparing system config" );

                try {
                    JDialog.setDefaultLookAndFeelDecorated( true );
                    m_logger.log( szMethod, "Setting UI Windows to Metal Crayon" );
                } catch ( Exception ex ) {
                    m_logger.warn( szMethod, ex );
                } // end try

            } else {

                m_logger.log( szMethod, "OS???, preparing default system config" );

                try {
                    JDialog.setDefaultLookAndFeelDecorated( true );
                    m_logger.log( szMethod, "Setting UI Windows to Metal Crayon" );
                } catch ( Exception ex ) {
                    m_logger.warn( szMethod, ex );
                } // end try

            } // end else if

        } catch ( Exception ex ) {

            m_logger.warn( szMethod, ex );

        } // end catch

        m_logger.log( szMethod, "Finished" );

    }

    /**
     * The caller must pass a non-null name; "Windows 10" lower-cases to "windows 10", which
     * contains "win".
     */
    private boolean isWindows( String szOS ) {

        return szOS.toLowerCase().contains( "win" );

    }

    private boolean isMac( String szOS ) {

        return szOS.toLowerCase().contains( "mac" );

    }

    /**
     * Any name containing "nix", "nux" or "aix" counts as Unix, so AIX is grouped here together
     * with Linux.
     */
    private boolean isUnix( String szOS ) {

        return ( szOS.toLowerCase().contains( "nix" ) || szOS.toLowerCase().contains( "nux" ) || szOS.toLowerCase()
                  .contains( "aix" ) );

    }

    private boolean isSolaris( String szOS ) {

        // Only reached for names that failed all the earlier tests, because detectOSLookAndFeel
        // checks this one last.
        return szOS.toLowerCase().contains( "sunos" );

    }

    /**
     * Same logged-and-swallowed handling as modelsManager, for semantic networks, with no catalog
     * reload first.
     */
    public void semNetworksManager( int iEditorID ) {

        final String szMethod = "semNetworksManager()";
        m_logger.log( szMethod, "Started" );

        PluginOracle plugin = getPlugin( iEditorID );

        if ( plugin != null ) {
            try {
                plugin.manageSemNetworks();
            } catch ( Exception ex ) {
                m_logger.error( szMethod, ex );
            }
        }

        m_logger.log( szMethod, "Finished" );

    }
}
