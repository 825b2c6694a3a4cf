/*
 * Coordinates one plugin instance inside an OWL editor workspace: it saves the active ontology to
 * database RDF models, loads it back, and opens the database tool windows. The constructor builds
 * a ConnectionManager, then a ModelSaver, then a ListenersManager that receives both, and restores
 * proxy settings from a stored CSV. Most public actions first check for an open connection and
 * otherwise ask for one through makeConnection, which also records it with the
 * imported-connections manager. Save flows pick between a new model and a replaced model, and then
 * end in successSequence or failSequence, which set the window title, the clean state and the
 * listener bookkeeping that later saves rely on.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.InferenceSaver;
import oracle.spatial.rdf.client.jena.protege.plugin.ListenersManager;
import oracle.spatial.rdf.client.jena.protege.plugin.ModelSaver;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.entailment.EntailmentController;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsController;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.TransferOntologyController;
import oracle.spatial.rdf.client.jena.protege.plugin.query.QueryBrowserContoller;
import oracle.spatial.rdf.client.jena.protege.plugin.remote.RemoteController;
import oracle.spatial.rdf.client.jena.protege.plugin.semnetworks.SemNetworksController;
import oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet.SQLBrowserController;
import oracle.spatial.rdf.client.jena.protege.plugin.statistics.ControllerStats;
import oracle.spatial.rdf.client.jena.protege.plugin.ui.ModelDefinitionDialog;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.apache.jena.graph.GraphUtil;
import org.apache.jena.rdf.model.Model;
import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.OWLWorkspace;
import org.protege.editor.owl.model.inference.OWLReasonerManager;
import org.protege.editor.owl.model.inference.ReasonerStatus;
import org.semanticweb.owlapi.model.OWLOntology;

public class PluginOracle implements OracleProtegeClientMessageConstants {

	/**
	 * Shared logger singleton; every method brackets its work with "Started" and "Finished"
	 * entries under its own method label.
	 */
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	private AnimationManager m_loader;
	/**
	 * Identifier handed in by the creator and returned unchanged by getPluginID; nothing in this
	 * class changes it after construction.
	 */
	private int m_iID;
	private final OWLModelManager m_owlModelManager;
	private final OWLWorkspace m_workspace;
	/**
	 * Receives the data source, flags, value sets and password each time makeConnection or
	 * switchDatabase opens a connection.
	 */
	private final ImportedConnectionsManager m_importManager;
	/**
	 * Dereferenced without null checks by nearly every method, so it must be set before any action
	 * runs; setConnectionManager can replace it later.
	 */
	private ConnectionManager m_connManager;
	/**
	 * Holds the name and load state of the database model currently bound to the workspace; it is
	 * shared with the listener manager and the SPARQL query browser.
	 */
	private ModelSaver m_modelSaver;
	/**
	 * Keeps the catalog file and the ids of the active ontology and the ontology loaded from the
	 * database, which saveOntology consults through isOracleOntology.
	 */
	private ListenersManager m_listeners;
	/**
	 * These controller fields are overwritten on each call of their action method, so each one
	 * holds only the newest window controller.
	 */
	private EntailmentController m_entailment;
	private SemNetworksController m_semnetworks;//semantic network controller
	private ModelsController m_models;
	private ControllerStats m_stats;
	private RemoteController m_remote;
	private QueryBrowserContoller m_query;
	private SQLBrowserController m_querySQL;
	/**
	 * Query texts carried from one opening of a browser to the next, so each browser starts from
	 * the text it held last time; null before the first opening.
	 */
	private String m_szPreviousQuery;
	private String m_szPreviousSQLQuery;
	/**
	 * Short name of the label picked in selectLabelPolicy, read by changeLabel right after; it
	 * keeps its old value when no option matches.
	 */
	private String m_szTempLabelPolicy;
	/**
	 * Copied into the ConnectionManager by startConnectionManager, so it must be assigned before
	 * that call.
	 */
	private boolean m_bEnableNoSql;

	public PluginOracle(int iID, OWLModelManager owlModelManager,
			OWLWorkspace workspace, ImportedConnectionsManager importManager,
			boolean bEnableNoSql) {

		m_loader = new AnimationManager("black_loader.gif");
		m_iID = iID;

		m_owlModelManager = owlModelManager;
		m_workspace = workspace;
		m_importManager = importManager;
		m_szPreviousQuery = null;
		m_bEnableNoSql = bEnableNoSql;

		// These three calls must stay in this order and after the field assignments above: the
		// listener manager is constructed with m_modelSaver and m_connManager, which are still
		// null until the first two calls run.
		startConnectionManager();
		startModelSaver();
		startListenerManager();

		// Restore proxy settings
		try {
			CSVLoader loader = new CSVLoader("proxysettings");
			Object[][] arrResults = loader.getValues();

			// The stored settings must be exactly one row of three values (use-proxy flag, host,
			// port); any other shape leaves the system proxy untouched. For example, a row "true",
			// a host name, "8080" enables the proxy on that host and port.
			if (arrResults != null && arrResults.length == 1 && arrResults[0].length == 3) {
				// Boolean.valueOf is true only for "true" in any letter case, so any other stored
				// text turns the proxy off.
				boolean useProxy = Boolean.valueOf(arrResults[0][0].toString());
				String host = arrResults[0][1].toString();
				String port = arrResults[0][2].toString();

				Utils.updateSystemProxySettings(useProxy, host, port);
				m_logger.log("PluginOracle()", "Proxy settings refreshed.");
			}
		} catch (Exception ex) {
			// Only logged, the user is not alerted
			m_logger.log("PluginOracle()", "Unable to refresh proxy settings: " + ex.getMessage());
		}
	}

	/**
	 * Stops the listeners before the connection is closed, so they cannot react to events from a
	 * connection that is already gone; it assumes the constructor completed.
	 */
	public void disposePlugin() {
		final String szMethod = "disposePlugin()";
		m_logger.log(szMethod, "Started");
		m_listeners.killListenerManager();
		m_connManager.disconnect();
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Re-registers and reloads the folder that holds the listeners' catalog file. The add step and
	 * the reload step sit in separate try blocks, so a failure to add (logged as an existing
	 * location) still lets the reload run. With no catalog file nothing happens, and no exception
	 * leaves the method.
	 */
	public void reloadCatalog() {
		final String szMethod = "reloadCatalog()";
		m_logger.log(szMethod, "Started");
		try {
			if (getCatalog() != null) {
				m_logger.log(szMethod, "Reloading Catalog for Remote ModelManager");
				m_logger.log(szMethod, "Loading Catalog from Location: " + getCatalog().getParent());
				// First add the file to the model manager if it doesn't exists
				// already
				try {
					// The folder is added only when the model manager, its catalog manager and the
					// catalog's parent folder all exist; otherwise the add is skipped and only
					// logged.
					if (m_owlModelManager != null && m_owlModelManager.getOntologyCatalogManager() != null
							&& getCatalog().getParentFile() != null) {
						m_logger.log(szMethod, "Adding catalog location to OWLModelManager");
						m_owlModelManager.getOntologyCatalogManager().addFolder(getCatalog().getParentFile());
					} else {
						m_logger.log(szMethod, "OWLModelManager is null, current workspace is being reloaded!!!");
					}
				} catch (Exception ex) {
					m_logger.log(szMethod, "Location already exist in OWLModelManager");
				}
				// Reload the manager then
				try {
					m_logger.log(szMethod, "Reloading Catalog");
					// Any exception from the reload, including one from a missing manager, is
					// treated as a reload already done and is only logged.
					m_owlModelManager.getOntologyCatalogManager().reloadFolder(getCatalog().getParentFile());
				} catch (Exception ex) {
					m_logger.log(szMethod, "Catalog already reloaded by Protege");
					m_logger.log(szMethod, "Catalog loaded by Protege location: " + getCatalog().getParentFile());
				}
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Reads the listeners' value anew on each call, so reloadCatalog sees whatever file the
	 * listeners hold at that moment.
	 */
	public File getCatalog() {
		return m_listeners.getCatalogFile();
	}

	public int getPluginID() {
		return m_iID;
	}

	public ConnectionManager getConnectionManager() {
		return m_connManager;
	}
	
	/**
	 * Replaces the manager used by all later actions; the listener manager was built in the
	 * constructor with the instance that existed then.
	 */
	public void setConnectionManager(ConnectionManager manager) {
		m_connManager = manager;
	}

	public OWLModelManager getOWLModelManager() {
		return m_owlModelManager;
	}

	public OWLWorkspace getOWLWorkspace() {
		return m_workspace;
	}

	/**
	 * Routes a plain save. With a model loaded it commits the pending changes into that model.
	 * Without one it picks a new model when the database holds none, and otherwise hands over to
	 * saveAsOntology, which checks the connection again and asks replace or new.
	 */
	public void saveOntology() throws Exception {
		final String szMethod = "saveOntology()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		// A model is bound but the active ontology is not the one loaded from it, so committing
		// would write a different ontology into that model; the user is warned instead.
		if (!m_listeners.isOracleOntology() && m_modelSaver.isSemModelLoaded()) {
			String szInfo = new OracleProtegeClientMessage("MSG_ORA_NODBONT")
					.getMessage();
			JOptionPane.showMessageDialog(getOWLWorkspace(), szInfo, "Warning",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (!m_modelSaver.isSemModelLoaded()) {
			if (isEmpty()) {
				saveNewOntology(false);
			} else {
				saveAsOntology();
			}
		} else {
			// Commits with the current backend flag and then runs successSequence, which marks the
			// workspace clean and records the active ontology with the listeners.
			m_modelSaver.commitSemModel(m_connManager.isNoSQL());
			successSequence();
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Asks where to save the whole active ontology; an empty database leaves no model to replace,
	 * so the new-model dialog opens at once.
	 */
	public void saveAsOntology() throws Exception {

		final String szMethod = "saveAsOntology()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}
		if (isEmpty()) {
			saveNewOntology(false);
		} else {
			createSaveAsOntology(false);
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Same routing as saveAsOntology but passes true as the full-save flag down to
	 * replaceSemModel; the notice is shown first and cannot cancel the save.
	 */
	public void saveFullOntology() throws Exception {
		final String szMethod = "saveFullOntology()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		String szInfo = new OracleProtegeClientMessage("MSG_FULL_ONT_SAVE")
				.getMessage();
		JOptionPane.showMessageDialog(getOWLWorkspace(), szInfo,
				new OracleProtegeClientMessage("MSG_WARN").getMessage(),
				JOptionPane.INFORMATION_MESSAGE);

		if (isEmpty()) {
			saveNewOntology(true);
		} else {
			createSaveAsOntology(true);
		}

		m_logger.log(szMethod, "Finished");

	}

	/**
	 * Changes the session's security label. It needs label security enabled on a non-NoSQL
	 * connection, resolves pending edits through pendingLabelChanges, lets the user pick a label
	 * and applies it through changePolicy. Any exception is logged as a warning and no dialog
	 * reports it.
	 */
	public void changeLabel() {
		final String szMethod = "changeLabel()";
		m_logger.log(szMethod, "Started");
		try {			
			if (!checkCurrentConnection()) {
				if (!makeConnection()) {
					return;
				}
			}

			// Check the connection is Oracle DB
			if (!m_connManager.isNoSQL()) {
				// Check if Oracle Label Security is enabled
				if (!m_connManager.getLabelSecurity().isLabelSecurityEnabled()) {
					JOptionPane.showMessageDialog(getOWLWorkspace(), "Oracle Label Security is not enabled");
					return;
				}

				// Check if there are pending transactions in the loaded model
				if (pendingLabelChanges()) {
					return;
				}

				// Proceed to select a new label
				if (selectLabelPolicy()) {
					// On success restartValues runs before showTitleName, which reads
					// getUserPrivilege for the title, and the user is then offered a reload of the
					// model.
					if (m_connManager.getLabelSecurity().changePolicy(m_connManager.getLabelSecurity().getUserLabel(), m_szTempLabelPolicy)) {
						JOptionPane.showMessageDialog(getOWLWorkspace(), "Successfully changed label to " + m_szTempLabelPolicy);
						m_connManager.getLabelSecurity().restartValues();
						showTitleName();
						reloadSecurityLabel();
					} else {
						JOptionPane.showMessageDialog(getOWLWorkspace(), "An error prevented the label from being changed.", "Error", JOptionPane.ERROR_MESSAGE);
					}						
				} else {
					JOptionPane.showMessageDialog(getOWLWorkspace(), "No security labels available for the current user.", "No Labels", JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(getOWLWorkspace(),"Oracle Label Security is only supported in Oracle Database");
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Replaces the workspace ontology with one chosen from the database. Pending changes are
	 * either discarded by notSavedWarning or the load is abandoned; an empty database stops with a
	 * message, and NoSQL connections are only logged.
	 */
	public void loadOntology() {
		final String szMethod = "loadOntology()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		String szWarning = new OracleProtegeClientMessage(
				"MSG_WARN_NOT_SAVED_ONTLOAD").getMessage();
		if (!notSavedWarning(szWarning)) {
			m_logger.log(szMethod, "Finished");
			return;
		}

		// isEmpty also returns true for NoSQL connections, so those stop here with the no-models
		// message before reaching the branch below.
		if (isEmpty()) {
			JOptionPane.showMessageDialog(getOWLWorkspace(),
					new OracleProtegeClientMessage("MSG_ORA_DB_NOMODELS")
							.getMessage());
			return;
		}
		
		m_modelSaver.getSemModelName();
		
		if (!m_connManager.isNoSQL()) {	

			getOWLWorkspace().updateUI();
			boolean bLoaded = m_modelSaver.selectAndLoadSemModelFromDB(
					m_connManager.getOracleDBC(), getOWLModelManager());
			getOWLWorkspace().updateUI();
			
			// Cancelling returns before the reasoner and the clean state are touched, so the
			// workspace keeps its previous state.
			if (m_modelSaver.didUserCanceledLoad()) {
				m_logger.log(szMethod, "User Canceled Loading");
				return;
			}
			// Runs whenever the user did not cancel, even if the load failed: any initialized
			// reasoner is dropped and the workspace is marked clean.
			silentKillReasoner();
			m_connManager.setClean(getOWLModelManager());
			if (bLoaded) {
	
				String szActiveOnt = getOWLModelManager().getActiveOntology()
						.getOntologyID().toString();
				// Avoid listeners reaction to changes
				m_listeners.setActiveOntology(szActiveOnt);
				m_listeners.setOracleOntology(szActiveOnt);
				showTitleName();
	
				JOptionPane.showMessageDialog(getOWLWorkspace(),
						new OracleProtegeClientMessage("MSG_ORA_DB_LOAD_OK")
								.getMessage());
			} else {
				JOptionPane.showMessageDialog(getOWLWorkspace(),
						new OracleProtegeClientMessage("MSG_ERR_NOT_LOADED")
								.getMessage());
			}
			m_logger.log(szMethod, "Finished");
		} else {
			m_logger.log(szMethod, "NoSQL is being reemoved");
		}
	}

	/**
	 * Reconnects to another database. With no open connection it just connects and reports
	 * success. Otherwise unsaved changes are rolled back or the switch is abandoned, then the
	 * connection is changed with the current NoSQL flag.
	 */
	public void switchDatabase() {
		final String szMethod = "switchDatabase()";
		m_logger.log(szMethod, "Started");
		if (!checkCurrentConnection()) {
			if (makeConnection()) {
				JOptionPane.showMessageDialog(getOWLWorkspace(),
						new OracleProtegeClientMessage("MSG_ORA_DB_OK")
								.getMessage());
			}
			m_logger.log(szMethod, "Finished");

			return;
		}

		String szWarning = new OracleProtegeClientMessage(
				"MSG_WARN_NOT_SAVED_DBSWITCH").getMessage();
		if (!notSavedWarning(szWarning)) {
			m_logger.log(szMethod, "Finished");
			return;
		}

		boolean bIsNoSql = m_connManager.isNoSQL();
		if (m_connManager.changeConnection(bIsNoSql)) {

			// After a successful change the model bound to the old connection is closed, the new
			// connection is recorded, the title falls back to the plain ontology id and any
			// reasoner is dropped.
			m_modelSaver.closeSemModel(bIsNoSql);
			m_importManager.addConnection(m_connManager.getDataSource(),
					m_connManager.isNoSQL(), m_connManager.getValuesOracle(),
					m_connManager.getPassword(), m_connManager.getValuesNoSQL());

			getOWLWorkspace().setTitle(
					getOWLModelManager().getActiveOntology().getOntologyID()
							.toString());
			silentKillReasoner();
			JOptionPane.showMessageDialog(getOWLWorkspace(),
					new OracleProtegeClientMessage("MSG_ORA_DB_OK")
							.getMessage());
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Saves the reasoner's inferred axioms into a database model chosen in a dialog. The method
	 * returns as soon as the dialog is shown; all checks, prompts and writes happen in the OK
	 * listener, whose finally block disposes the dialog on every exit path.
	 */
	public void saveInference() throws SQLException, Exception {
		final String szMethod = "saveInference()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}
		
		/* get current loaded model network name to select
		 * by default in the dialog
		 * model will be saved as NETWORK_NAME#INFERENCE_MODEL_NAME.
		 */
		String networkToSelect = null;
		// The part before the first "#" preselects the network; for example "NET1#PEOPLE" selects
		// NET1, while a name without "#" or no name selects nothing.
		String currentModelFullName = m_modelSaver.getSemModelName();
		if (currentModelFullName != null) {
			int idx = currentModelFullName.indexOf("#");
			if (idx > -1) {
				networkToSelect = currentModelFullName.substring(0, idx);
			}
		}
		
		List<String> localNetworks = null;
		try {
			localNetworks = OracleUtils.getLocalNetworks(m_connManager.getOracleDBC());
		} catch (Exception ex) {
			m_logger.log(szMethod, "Unable to get local network names. " + ex.getMessage());
			localNetworks = new ArrayList<String>();		
		}
		
		// Unlike saveNewOntology, an exception from this check is not caught here and propagates
		// out of saveInference.
		if (JdbcUtils.isMDSYSnetworkAvailable(m_connManager.getOracleDBC().getConnection())) {
			localNetworks.add("MDSYS");
			
		}
		
		final ModelDefinitionDialog modelDlg =
				new ModelDefinitionDialog(localNetworks, networkToSelect);
		
		modelDlg.SetModelLabel("Enter model name for inference:");
		modelDlg.addActionListenerToCancelButton(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				modelDlg.dispose();
				m_logger.log(szMethod, "Canceled by User");
			}
		});

		modelDlg.addActionListenerToOKButton(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {					
					m_logger.log(szMethod, "Asking user a name for Ontology to save");

					String networkName = modelDlg.getNetworkName();
					String szModelName = modelDlg.getModelName();
					
					// An empty name shows a message and returns, and the finally block below still
					// disposes the dialog, so the user must start again.
					if (szModelName == null || szModelName.length() < 1) {
						JOptionPane.showMessageDialog(getOWLWorkspace(),"Invalid model name. Cannot be empty."); 
						m_logger.log(szMethod, "Invalid model name. Cannot be empty.");
						return;								
					}		
					
					if (networkName == null || networkName.length() < 1) {
						JOptionPane.showMessageDialog(getOWLWorkspace(),"Invalid network name. Cannot be empty."); 
						m_logger.log(szMethod, "Invalid network name. Cannot be empty.");
						return;								
					}
					
					// On 19c and later the stored model name carries its network; for example
					// network NET1 and model INF become "NET1#INF".
					if (m_connManager.is19cDBorAfter()) {
						// model name contains the name of network 
						// since we have 19c or after database, we
						// get the network name from dialog box.
						szModelName = networkName + "#" + szModelName ;
					}
						
					// Starts as true so that NoSQL connections, which skip the database check,
					// also skip the overwrite prompt below.
					boolean bModelEmpty = true;
					if (!m_connManager.isNoSQL())
						bModelEmpty = m_modelSaver.isSemModelEmpty(szModelName, m_connManager.getOracleDBC());
					else
						m_logger.log(szMethod, "NoSQL is deprecated and not supported.");
					
					if (!bModelEmpty && !m_connManager.isNoSQL()) {
						JOptionPane myPane = new JOptionPane(
								new OracleProtegeClientMessage(
										"MSG_WARN_OVERWRITE").getMessage());
						m_logger.log(szMethod,
								"Ontology is not empty, warning user");

						// The dialog is created on the model dialog so it is
						// displayed over it.
						Object[] options = new String[] { "Yes", "No" };
						myPane.setOptions(options);
						JDialog dialog = myPane.createDialog(modelDlg, "Warning");
						dialog.setVisible(true);
						Object userChoice = myPane.getValue();

						// Closing the warning without a choice yields null, which counts as "No"
						// and cancels the save.
						if (userChoice == null || !userChoice.equals(options[0])) {
							m_logger.log(szMethod,
									"Inference Overwrite Canceled by User");
							modelDlg.dispose();
							return;
						}
					}
					
					// A cancelled input returns null and aborts; text that is not an integer, such
					// as "ten", lands in the catch, shows "Invalid timeout." and aborts too. The
					// parsed value is handed to InferenceSaver as its time limit.
					int iTime = 0;
					try {
						String szTime = JOptionPane
								.showInputDialog(modelDlg,
										new OracleProtegeClientMessage(
												"MSG_WARN_TIME_OUT")
												.getMessage());

						if (szTime == null) {
							m_logger.log(szMethod,
									"Inference Save Canceled by User");
							return;
						}

						iTime = Integer.parseInt(szTime);
						m_logger.log(szMethod, "Time equals: " + iTime);
					} catch (Exception ex) {
						iTime = 0;
						m_logger.log(szMethod, "No Time");
						JOptionPane.showMessageDialog(modelDlg,
								"Invalid timeout.");
						return;
					}

					OWLOntology ontology = getOWLModelManager().getActiveOntology();					
					Model jenaModel = new InferenceSaver().saveInference(ontology, getOWLWorkspace(),iTime);
					// A null model means the inference produced nothing to store, and the target
					// model is left untouched.
					if (jenaModel == null) {
						JOptionPane.showMessageDialog(modelDlg,"No inferred elements found.");
						return;
					}
					
					// replace the contents of the target model
					if (!m_connManager.isNoSQL()) {
						ModelOracleSem modelOracle = RdfUtils.createOracleSemModel( m_connManager.getOracleDBC(), szModelName );
						// The target is emptied first, so after the write it holds only this
						// inference result, whichever path follows.
						modelOracle.getGraph().clearRepository();
						long lSize = jenaModel.size();
						// Up to 20000 triples are added through the model and committed; a larger
						// set goes through the bulk handler. For example, 15000 triples take the
						// first path and 25000 the second.
						if (lSize <= 20000)
						{
							m_logger.log(szMethod,"saveModel: incremental style, jenaModel size is " + lSize);
							modelOracle.add(jenaModel);	
							modelOracle.getGraph().commitTransaction();
						}
						else
						{
							m_logger.log(szMethod,"saveModel: bulk style " + lSize);
							try {
								// A failure to drop the index is only logged, and the bulk load
								// goes ahead anyway.
								modelOracle.getGraph().dropApplicationTableIndex ();
							}
							catch (Throwable t) {
								m_logger.log(szMethod,"saveModel: encounter throwable during index dropping");
							}
							try {
								modelOracle.getGraph().getBulkUpdateHandler().addInBulk(GraphUtil.findAll(jenaModel.getGraph()), null);
							}
							catch (Exception ex) {
								// A bulk-load failure is logged and passed on after the index
								// rebuild, so the error is reported instead of the message below.
								m_logger.error(szMethod, ex);
								throw ex;
							}
							finally {
								try {
									// Sits in finally, so the index is rebuilt whether or not the
									// bulk add failed; failures here are only logged.
									modelOracle.getGraph().rebuildApplicationTableIndex (8);
								}
								catch (Throwable t) {
									m_logger.log(szMethod,"saveModel: encounter throwable during index dropping");
								}
							}
						}
						modelOracle.close();
						JOptionPane.showMessageDialog(modelDlg,
								new OracleProtegeClientMessage("MSG_SAVE_INF_SUCC")
										.getMessage());
					}
					else
						JOptionPane.showMessageDialog(modelDlg,"NoSQL has been deprecated and is not supported.");
					
					
				} catch (Exception ex) {
					// Catches every failure of the OK handler, including a rethrown bulk-load
					// error, and reports one generic save error over the dialog.
					m_logger.warn(szMethod, ex);
					JOptionPane.showMessageDialog(modelDlg,
							new OracleProtegeClientMessage("MSG_ORA_DB_SAVEERROR")
									.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					m_logger.log(szMethod, "Finished");
					modelDlg.dispose();
				}
			}
		});

		modelDlg.setLocationRelativeTo(getOWLWorkspace());
		modelDlg.setVisible(true);
	}

	/**
	 * Needs a non-NoSQL connection. Each call builds a fresh EntailmentController over the
	 * workspace and connection; construction errors are only logged.
	 */
	public void manageEntailments() {
		final String szMethod = "manageEntailments()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		if (m_connManager.isNoSQL()) {
			JOptionPane.showMessageDialog(m_workspace,
					"Entailment Manager needs an Oracle database connection",
					"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			if (m_entailment != null) {
				m_entailment = null;
			}

			m_entailment = new EntailmentController(m_workspace, m_connManager);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Same pattern as manageEntailments: connection, non-NoSQL check, then a fresh
	 * ModelsController replaces the previous one.
	 */
	public void manageModels() {
		final String szMethod = "manageModels()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		if (m_connManager.isNoSQL()) {
			JOptionPane.showMessageDialog(m_workspace,
					"Models Manager needs an Oracle database connection",
					"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			if (m_models != null) {
				m_models = null;
			}
			m_models = new ModelsController(m_workspace, m_connManager);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Unlike the other tool windows, this one is opened on NoSQL connections too. It receives the
	 * model saver and the last query text, and getQuery is read right after construction and kept
	 * for the next opening.
	 */
	public void queryBrowser() {
		final String szMethod = "queryBrowser()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		try {
			if (m_query != null) {
				m_query = null;
			}

			m_logger.log(szMethod, "Previous Query: \n" + m_szPreviousQuery);
			m_query = new QueryBrowserContoller(m_workspace, m_connManager, m_modelSaver, m_szPreviousQuery);
			m_szPreviousQuery = m_query.getQuery();
			m_logger.log(szMethod, "Saving Current Query: \n" + m_szPreviousQuery);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Needs a non-NoSQL connection; the SQL text is carried between openings the same way as in
	 * queryBrowser.
	 */
	public void querySQLBrowser() {
		final String szMethod = "querySQLBrowser()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}
		
		if (m_connManager.isNoSQL()) {
			JOptionPane.showMessageDialog(m_workspace,
					"SQL Browser needs an Oracle database connection",
					"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			if (m_querySQL != null) {
				m_querySQL = null;
			}

			m_logger.log(szMethod, "Previous Query: \n" + m_szPreviousSQLQuery);
			m_querySQL = new SQLBrowserController(m_workspace, m_connManager, m_szPreviousSQLQuery);
			m_szPreviousSQLQuery = m_querySQL.getQuery();
			m_logger.log(szMethod, "Saving Current Query: \n" + m_szPreviousSQLQuery);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Needs a non-NoSQL connection; each call replaces the stats controller with a new one.
	 */
	public void statsManager() {
		final String szMethod = "statsManager()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		if (m_connManager.isNoSQL()) {
			JOptionPane.showMessageDialog(m_workspace,
					"Stats Manager needs an Oracle database connection",
					"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
			
		try {
			if (m_stats != null) {
				m_stats = null;
			}
			m_stats = new ControllerStats(m_workspace, m_connManager);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * No backend check here, so remote management opens on either connection type once a
	 * connection exists.
	 */
	public void remoteManager() {
		final String szMethod = "remoteManager()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		try {
			if (m_remote != null) {
				m_remote = null;
			}
			m_remote = new RemoteController(m_workspace, m_connManager);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * A connection is required before the wizard starts, but the controller itself is given only
	 * the workspace and is not kept in a field.
	 */
	public void migrateWizard() {
		final String szMethod = "migrateWizard()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		try {
			new TransferOntologyController(m_workspace);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}
	
	/**
	 * Private semantic networks need a non-NoSQL connection on a 19c or later database; either
	 * missing condition stops with a warning.
	 */
	public void manageSemNetworks() {
		final String szMethod = "manageSemNetworks()";
		m_logger.log(szMethod, "Started");

		if (!checkCurrentConnection()) {
			if (!makeConnection()) {
				return;
			}
		}

		if (m_connManager.isNoSQL()) {
			JOptionPane.showMessageDialog(m_workspace,
					"Semantic Network Manager needs an Oracle database connection",
					"Error", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		if (!m_connManager.is19cDBorAfter()) {
			JOptionPane.showMessageDialog(m_workspace, "Private semantic networks are just supported from database 19c.",
											"Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			if (m_semnetworks != null) {
				m_semnetworks = null;
			}

			m_semnetworks = new SemNetworksController(m_workspace, m_connManager);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * True exactly when the connection manager reports an open connection; callers then fall back
	 * to makeConnection.
	 */
	private boolean checkCurrentConnection() {
		if (!m_connManager.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * Asks the connection manager to establish a connection of the current backend type and, on
	 * success, registers it with the imported-connections manager so it is kept for later use.
	 */
	private boolean makeConnection() {
		if (m_connManager.checkConnection(m_connManager.isNoSQL())) {
			m_importManager.addConnection(m_connManager.getDataSource(),
					m_connManager.isNoSQL(), m_connManager.getValuesOracle(),
					m_connManager.getPassword(), m_connManager.getValuesNoSQL());
			return true;
		}
		return false;
	}

	private void silentKillReasoner() {
		final String szMethod = "silentKillReasoner()";
		m_logger.log(szMethod, "Started");
		try {
			OWLReasonerManager reasonerManager = getOWLWorkspace()
					.getOWLModelManager().getOWLReasonerManager();
			// Only an initialized reasoner is killed; any exception is swallowed so load and
			// switch flows continue without a reasoner.
			if (reasonerManager.getReasonerStatus() == ReasonerStatus.INITIALIZED) {
				m_logger.log(szMethod, "Removing Reasoner");
				reasonerManager.killCurrentReasoner();
			}

		} catch (Exception e) {
			// Ignored
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Returns true when the caller may proceed: either nothing is pending, or the user chose "Yes"
	 * and the pending changes were rolled back for the current backend. Declining or closing the
	 * dialog returns false and keeps the changes.
	 */
	private boolean notSavedWarning(String szMessage) {
		final String szMethod = "notSavedWarning()";
		m_logger.log(szMethod, "Started");
		if (m_connManager.isDirty()) {
			JOptionPane myPane = new JOptionPane(szMessage);
			m_logger.log(szMethod, "Ontology has pending changes, warning User");

			// The dialog is created on the workspace so it is displayed
			// over the ontology manager window.
			Object[] options = new String[] { "Yes", "No" };
			myPane.setOptions(options);
			JDialog dialog = myPane.createDialog(getOWLWorkspace(), "Warning");
			dialog.setVisible(true);
			Object userChoice = myPane.getValue();

			if (userChoice != null && userChoice.equals(options[0])) {
				if (!m_connManager.isNoSQL()) {
					m_modelSaver.rollbackSemModel();
				} else {
					m_modelSaver.rollbackNoSql();
				}
			} else {
				m_logger.log(szMethod, "Finished");
				return false;
			}
		}
		m_logger.log(szMethod, "Finished");
		return true;
	}

	/**
	 * Three title forms: model name alone, model name plus the user's privilege when label
	 * security is on, and a NoSQL prefix with the model name.
	 */
	private void showTitleName() {
		if (!m_connManager.isNoSQL()) {
			if (m_connManager.getLabelSecurity().isLabelSecurityEnabled()) {
				getOWLWorkspace().setTitle(
						new OracleProtegeClientMessage("MSG_ORA_DB_MODEL_NAME")
								.getMessage()
								+ m_modelSaver.getSemModelName()
								+ " - Security Label: "
								+ m_connManager.getLabelSecurity().getUserPrivilege());
			} else {
				getOWLWorkspace().setTitle(
						new OracleProtegeClientMessage("MSG_ORA_DB_MODEL_NAME")
								.getMessage()
								+ m_modelSaver.getSemModelName());
			}
		} else {
			getOWLWorkspace().setTitle(
					new OracleProtegeClientMessage("MSG_ORA_NOSQL_MODEL_NAME")
							.getMessage() + m_modelSaver.getSemModelName());
		}
	}

	/**
	 * True when the database reports no models or the connection is NoSQL. An exception leaves the
	 * result false, so callers take the path that assumes existing models.
	 */
	private boolean isEmpty() {
		final String szMethod = "isEmpty()";
		m_logger.log(szMethod, "Started");

		boolean bEmpty = false;
		try {
			if (!m_connManager.isNoSQL()) {
				if (m_modelSaver.isOracleEmpty(m_connManager.getOracleDBC())) {
					bEmpty = true;
				}
			} else {
				bEmpty = true;
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}

		m_logger.log(szMethod, "Finished");
		return bEmpty;
	}

	/**
	 * Lets the user choose between replacing an existing model and creating a new one; closing the
	 * dialog returns neither YES_OPTION nor NO_OPTION, and nothing is saved.
	 */
	private void createSaveAsOntology(boolean bFullSave) throws Exception {
		final String szMethod = "createSaveAsOntology()";
		m_logger.log(szMethod, "Started");
		m_logger.log(szMethod, "Asking user how to Save As");

		Object[] objOptions = { new OracleProtegeClientMessage(
				"MSG_SAVE_OPT_REPLACE_ONT").getMessage(),
				new OracleProtegeClientMessage("MSG_SAVE_OPT_NEW_ONT")
						.getMessage() };
		int saveOption;
		if (!m_connManager.isNoSQL()) {
			saveOption = JOptionPane.showOptionDialog(getOWLWorkspace(),
					new OracleProtegeClientMessage("MSG_ORA_DB_CHOOSE_SAVE")
							.getMessage(), "Save As...",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, objOptions,
					objOptions[0]);
		} else {
			saveOption = JOptionPane.showOptionDialog(getOWLWorkspace(),
					new OracleProtegeClientMessage("MSG_ORA_NOSQL_CHOOSE_SAVE")
							.getMessage(), "Save As...",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, objOptions,
					objOptions[0]);
		}

		if (saveOption == JOptionPane.YES_OPTION) {
			saveReplaceOntology(bFullSave);
		} else if (saveOption == JOptionPane.NO_OPTION) {
			saveNewOntology(bFullSave);
		} else {
			m_logger.log(szMethod, "User Cancelled Saving");
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Saves the active ontology into a newly named model. The OK handler checks the names, adds
	 * the network prefix when needed, rolls back pending changes, sets up the target model (a
	 * secured one when label security is on) and writes the ontology with replaceSemModel; the
	 * dialog is disposed in every case.
	 */
	private void saveNewOntology(boolean bFullSave) {
		final String szMethod = "saveNewOntology()";
		m_logger.log(szMethod, "Started");
		
		/* get current loaded model network name to select
		 * by default in the dialog
		 * model will be saved as NETWORK_NAME#MODEL_NAME.
		 */
		String networkToSelect = null;
		String currentModelFullName = m_modelSaver.getSemModelName();
		if (currentModelFullName != null) {
			int idx = currentModelFullName.indexOf("#");
			if (idx > -1) {
				networkToSelect = currentModelFullName.substring(0, idx);
			}
		}
		List<String> localNetworks = null;
		try {
			localNetworks = OracleUtils.getLocalNetworks(m_connManager.getOracleDBC());
		} catch (Exception ex) {
			m_logger.log(szMethod, "Unable to get local network names. " + ex.getMessage());
			localNetworks = new ArrayList<String>();
		}
		// Unlike saveInference, a failure of the network check is ignored here and the list stays
		// without that entry.
		try {
			if (JdbcUtils.isMDSYSnetworkAvailable(m_connManager.getOracleDBC().getConnection())) {
				localNetworks.add("MDSYS");
			}
		} catch (Exception e) {
		}
		
		final ModelDefinitionDialog modelDlg =
			new ModelDefinitionDialog(localNetworks, networkToSelect);
				
		modelDlg.addActionListenerToCancelButton(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				modelDlg.dispose();
				m_logger.log(szMethod, "Canceled by User");
			}
		});

		modelDlg.addActionListenerToOKButton(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					m_logger.log(szMethod,"Asking user a name for Ontology to save");
					String networkName = modelDlg.getNetworkName();
					String szModelName = modelDlg.getModelName();
					
					if (szModelName == null || szModelName.length() < 1) {
						JOptionPane.showMessageDialog(getOWLWorkspace(),"Invalid model name. Cannot be empty.");
						m_logger.log(szMethod, "Invalid model name. Cannot be empty.");
						return;
					}
					if (networkName == null || networkName.length() < 1) {
						JOptionPane.showMessageDialog(getOWLWorkspace(),"Invalid network name. Cannot be empty.");
						m_logger.log(szMethod, "Invalid network name. Cannot be empty.");
						return;
					}
					
					if (m_connManager.is19cDBorAfter()) {
						// model name contains the name of network 
						// since we have 19c or after database, we
						// get the network name from dialog box.
						szModelName = networkName + "#" + szModelName ;
					}
					
					// Pending changes are rolled back before the target model is set up; the full
					// active ontology is written to it afterwards by replaceSemModel.
					if (!m_connManager.isNoSQL()) {
						m_modelSaver.rollbackSemModel();
					} else {
						m_modelSaver.rollbackNoSql();
					}

					// Create the new Model
					if (m_connManager.getLabelSecurity().isLabelSecurityEnabled()) {
						// createSecuredModel writes its error text into this builder when it
						// fails, and that text is shown to the user below.
						StringBuilder br = new StringBuilder();
						if(m_connManager.getLabelSecurity().createSecuredModel(m_connManager.getOracleDBC(), szModelName, br)) {							
							m_modelSaver.setSemModel(szModelName);
							if(!m_connManager.isNoSQL()) {
								m_modelSaver.createSemModel(m_connManager.getOracleDBC());
								m_logger.log(szMethod, "Setting Secured Model to: " + szModelName);
							} else {
								throw new Exception("NoSQL is being removed.");
							}
						} else {
							getOWLWorkspace().setTitle(
									getOWLModelManager().getActiveOntology().getOntologyID().toString());
							String szError = br.toString();
							// Strips the leading exception class name from the message; for
							// example "java.sql.SQLException: name in use" becomes " name in use".
							if(szError.startsWith("java.sql.SQLException:")) {
								szError = szError.substring("java.sql.SQLException:".length());
							} else if (szError.startsWith("java.sql.SQLSyntaxErrorException:")) {
								szError = szError.substring("java.sql.SQLSyntaxErrorException:".length());
							}
							String szInfo = "An error prevented the model from being saved:\n" + szError;
							JOptionPane.showMessageDialog(getOWLWorkspace(), szInfo, "Error", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					} else {
						// Model without any label security
						if (m_connManager.isNoSQL()) {							
							m_logger.log(szMethod, "NoSQL is deprecated and not supported anymore.");
							failSequence();
							return;
						} else {
							m_logger.log(szMethod, "Setting Oracle Model to: " + szModelName);
							// A false result means the model could not be bound, so the shared
							// failure path runs and nothing is written.
							if(!m_modelSaver.setSemModel(m_connManager.getOracleDBC(), szModelName)) {
								failSequence();
								return;
							}
						}
					}

					boolean bSuccess = true;
					OWLOntology m_Ontology = getOWLModelManager().getActiveOntology();
					
					if (!m_connManager.isNoSQL()) {
						m_logger.log(szMethod, "Replacing Oracle Model");
						bSuccess = m_modelSaver.replaceSemModel(m_Ontology,bFullSave);
					} else {
						m_logger.log(szMethod, "NoSQL is deprecated and not supported anymore.");
						bSuccess = false;
					}

					if (bSuccess) {
						successSequence();
					} else {
						failSequence();
					}

				} catch (Exception ex) {
					m_logger.warn(szMethod, ex);
					failSequence();
				} finally {
					m_logger.log(szMethod, "Finished");
					modelDlg.dispose();
				}
			}
		});

		modelDlg.setLocationRelativeTo(getOWLWorkspace());
		modelDlg.setVisible(true);
	}

	/**
	 * Overwrites an existing model chosen by the user. The previous model name is kept so it can
	 * be restored if the selection yields no name or the user declines the overwrite prompt; on
	 * NoSQL connections it throws before any dialog.
	 */
	private void saveReplaceOntology(boolean bFullSave) throws Exception {
		final String szMethod = "saveAsOntology()";
		m_logger.log(szMethod, "Started");

		boolean bSelected = false;
		String szOldModel = m_modelSaver.getSemModelName();

		if (!m_connManager.isNoSQL()) {
			bSelected = m_modelSaver.selectSemModel(
					new OracleProtegeClientMessage(
							"MSG_ORA_DB_CHOOSE_ONT_REPLACE").getMessage(),
					m_connManager.getOracleDBC());

			// A selection that leaves the name null counts as no selection, and the earlier name
			// is put back so the saver stays bound to it.
			if (m_modelSaver.getSemModelName() == null) {
				bSelected = false;
				m_modelSaver.setSemModel(szOldModel);
			}

			if (bSelected) {
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}
				boolean bModelEmpty = m_modelSaver.isSemModelEmpty(
						m_modelSaver.getSemModelName(),
						m_connManager.getOracleDBC());
				if (!bModelEmpty) {
					JOptionPane myPane = new JOptionPane(new OracleProtegeClientMessage(
							"MSG_WARN_OVERWRITE").getMessage());
					m_logger.log(szMethod, "Ontology is not empty, warning user");
					Object[] options = new String[] { "Yes", "No" };
					myPane.setOptions(options);
					JDialog dialog = myPane.createDialog(getOWLWorkspace(), "Warning");
					dialog.setVisible(true);
					Object userChoice = myPane.getValue();

					if (userChoice == null || !userChoice.equals(options[0])) {
						m_modelSaver.setSemModel(szOldModel);
						m_logger.log(szMethod, "Canceled by User");
						return;
					}
				}

				// Pending changes are discarded before the selected model is created, and the
				// whole active ontology is then written into it with the full-save flag.
				if (!m_connManager.isNoSQL()) {
					m_modelSaver.rollbackSemModel();
				} else {
					m_modelSaver.rollbackNoSql();
				}
				
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}
				m_modelSaver.createSemModel(m_connManager.getOracleDBC());
				
				boolean bSuccess = true;
				OWLOntology m_Ontology = getOWLModelManager().getActiveOntology();
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}
				bSuccess = m_modelSaver.replaceSemModel(m_Ontology,bFullSave);
				if (bSuccess) {
					successSequence();
				} else {
					failSequence();
				}
				m_logger.log(szMethod, "Finished");
			}
		} else {
			throw new Exception("NoSQL is being removed.");			
		}

	}

	/**
	 * Run after every successful save: the title shows the model name, the workspace is marked
	 * clean and the active ontology id is recorded as both active and database-backed, which
	 * saveOntology later checks.
	 */
	private void successSequence() {
		showTitleName();
		m_connManager.setClean(getOWLModelManager());

		String szActiveOnt = getOWLModelManager().getActiveOntology()
				.getOntologyID().toString();

		// Avoid listeners reaction to changes
		m_listeners.setActiveOntology(szActiveOnt);
		m_listeners.setOracleOntology(szActiveOnt);

		String szInfo;
		if (!m_connManager.isNoSQL()) {
			szInfo = new OracleProtegeClientMessage("MSG_ORA_DB_SUCC_SAVE")
					.getMessage();
		} else {
			szInfo = new OracleProtegeClientMessage("MSG_ORA_NOSQL_SUCC_SAVE")
					.getMessage();
		}
		JOptionPane.showMessageDialog(getOWLWorkspace(), szInfo, "Success",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Resets the title to the plain ontology id and shows a generic save error; the dirty state
	 * and listener ids are left unchanged.
	 */
	private void failSequence() {
		getOWLWorkspace().setTitle(
				getOWLModelManager().getActiveOntology().getOntologyID()
						.toString());

		String szInfo = new OracleProtegeClientMessage("MSG_ORA_DB_SAVEERROR")
				.getMessage();
		JOptionPane.showMessageDialog(getOWLWorkspace(), szInfo, "Error",
				JOptionPane.INFORMATION_MESSAGE);
	}

	// Start The Connection Manager
	private void startConnectionManager() {
		final String szMethod = "startConnectionManager()";
		m_logger.log(szMethod, "Started");
		// The manager is built on the OWL model manager and then given the NoSQL flag from the
		// constructor.
		m_connManager = new ConnectionManager(m_owlModelManager);
		m_connManager.setNoSqlConnection(m_bEnableNoSql);
		m_logger.log(szMethod, "Finished");
	}

	// Start the model saver
	private void startModelSaver() {
		final String szMethod = "startModelSaver()";
		m_logger.log(szMethod, "Started");
		// Created after the connection manager and before the listener manager, which receives it.
		m_modelSaver = new ModelSaver();
		m_logger.log(szMethod, "Finished");
	}

	// Start the listener Manager
	private void startListenerManager() {
		final String szMethod = "startListenerManager()";
		m_logger.log(szMethod, "Started");
		// Must run last of the three start methods, since it takes the saver and connection
		// manager by reference.
		m_listeners = new ListenersManager(m_modelSaver, m_connManager,
				m_owlModelManager, m_workspace);
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Shows the display names of the user's available labels and maps the chosen one back to its
	 * short name, kept in m_szTempLabelPolicy. Each row holds the short name at index 0 and the
	 * display name at index 1. Cancelling the choice or any exception returns false.
	 */
	private boolean selectLabelPolicy() {
		final String szMethod = "selectLabelPolicy()";

		m_logger.log(szMethod, "Started");

		try {
			String[][] arrValues = m_connManager.getLabelSecurity().getAvailablePrivilege();
			String[] arrNames = new String[arrValues.length];

			for (int iCount = 0; iCount < arrValues.length; iCount++) {
				arrNames[iCount] = arrValues[iCount][1];
				m_logger.log(szMethod, "Security value detected"
						+ arrNames[iCount].toString());
			}

			if (arrValues == null) {
				m_logger.log(szMethod, "No Available Privileges detected");
				return false;
			}
			if (arrValues.length < 1) {
				m_logger.log(szMethod, "Zero size privilege detected");
				return false;
			}

			String szPolicyLevel = (String) JOptionPane.showInputDialog(null,
					"Choose new Security Level for the session", "Labels",
					JOptionPane.PLAIN_MESSAGE, null, arrNames,
					arrNames[0]);

			if (szPolicyLevel == null) {
				return false;
			}

			// When several rows share the chosen display name, the last match wins; for example
			// rows ("A","Low") and ("B","Low") with "Low" chosen leave "B".
			for (int iCount = 0; iCount < arrValues.length; iCount++) {
				if (arrValues[iCount][1].equals(szPolicyLevel)) {
					m_szTempLabelPolicy = arrValues[iCount][0];
				}
			}
			m_logger.log(szMethod, "Label short name: " + m_szTempLabelPolicy);

			return true;

		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}

		return false;
	}

	/**
	 * Returns true when the label change must stop. It starts as true, so an exception also stops
	 * the change. No loaded model or a clean model returns false; with pending edits, Yes commits
	 * them first, No drops nothing and continues, and Cancel or closing the dialog stops.
	 */
	private boolean pendingLabelChanges() {
		final String szMethod = "pendingLabelChanges()";
		boolean bResult = true;
		try {
			m_logger.log(szMethod, "Started");

			if (!m_modelSaver.isSemModelLoaded()) {
				bResult = false;
				m_logger.log(szMethod, "No Oracle Model Loaded");
			} else {
				if (m_connManager.isDirty()) {
					bResult = true;
					m_logger.log(szMethod,
							"Dirty Model Detected!!!");
					m_logger.log(szMethod,
							"Asking to save changes before changing label");
					int dialogResult = JOptionPane
							.showConfirmDialog(
									m_workspace,
									"Do you wish to save changes before changing security label?\n"
											+ "Uncommitted changes will not be saved with the previous security label.",
									"Warning", JOptionPane.YES_NO_CANCEL_OPTION);
					if (dialogResult == JOptionPane.YES_OPTION) {
						// Commits under the label still in force, then runs successSequence to
						// mark the workspace clean before the label is changed.
						m_modelSaver.commitSemModel(m_connManager.isNoSQL());
						successSequence();
						bResult = false;
						m_logger.log(szMethod, "Changes commited");
					} else if (dialogResult == JOptionPane.NO_OPTION) {
						// No saving - continue
						bResult = false;
						m_logger.log(szMethod, "User choose not to save changes");
					} else {
						bResult = true;
						m_logger.log(szMethod, "User choose to cancel");
					}
				} else {
					bResult = false;
					m_logger.log(szMethod, "No pending changes");
				}
			}

		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}

		return bResult;
	}

	/**
	 * Offers to reload the loaded model after a label change; with pending edits the user is told
	 * they will be committed first. Declining leaves the workspace as it is, and exceptions are
	 * only logged as warnings.
	 */
	private void reloadSecurityLabel() {
		final String szMethod = "reloadSecurityLabel()";
		m_logger.log(szMethod, "Started");

		try {
			m_logger.log(szMethod, "Started");

			if (!m_modelSaver.isSemModelLoaded()) {
				m_logger.log(szMethod, "No Oracle Model Loaded");
			} else {
				if (m_connManager.isDirty()) {
					m_logger.log(szMethod, "Asking to reload model");
					int dialogResult = JOptionPane.showConfirmDialog(m_workspace,
									"Do you wish reload the current Ontology?\n"
											+ "Uncommitted changes will be saved before reloading.",
									"Warning", JOptionPane.YES_NO_OPTION);
					if (dialogResult == JOptionPane.YES_OPTION) {
						m_modelSaver.commitSemModel(m_connManager.isNoSQL());
						m_logger.log(szMethod, "Changes commited");

						silentReloadOntology();
						m_logger.log(szMethod, "Model reloaded!!!");
					} 
				} else {
					m_logger.log(szMethod, "Asking to reload model");
					int dialogResult = JOptionPane.showConfirmDialog(m_workspace,
									"Do you wish reload the current Ontology?\n",
									"Warning", JOptionPane.YES_NO_OPTION);
					if (dialogResult == JOptionPane.YES_OPTION) {
						silentReloadOntology();
						m_logger.log(szMethod, "Model reloaded!!!");
					}
				}
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Reloads the currently bound model by its stored name without a selection dialog, then
	 * performs the same reasoner, clean-state, listener and title steps as loadOntology. NoSQL
	 * connections throw at once and are only logged.
	 */
	private void silentReloadOntology() {
		final String szMethod = "silentReloadOntology()";
		boolean bResult = true;
		try {
			m_logger.log(szMethod, "Started");
			if (m_connManager.isNoSQL()) {
				throw new Exception("NoSQL is being removed.");
			}

			boolean bLoaded = m_modelSaver.loadSemModelFromDB(
					m_connManager.getOracleDBC(), getOWLModelManager(),
					m_modelSaver.getSemModelName());
			
			if (m_modelSaver.didUserCanceledLoad()) {
				m_logger.log(szMethod, "User Canceled Loading");
				return;
			}
			
			// As in loadOntology, this cleanup runs whether or not the load succeeded, as long as
			// the user did not cancel.
			silentKillReasoner();
			m_connManager.setClean(getOWLModelManager());
			if (bLoaded) {

				String szActiveOnt = getOWLModelManager().getActiveOntology()
						.getOntologyID().toString();
				// Avoid listeners reaction to changes
				m_listeners.setActiveOntology(szActiveOnt);
				m_listeners.setOracleOntology(szActiveOnt);
				showTitleName();

				JOptionPane.showMessageDialog(getOWLWorkspace(),
						new OracleProtegeClientMessage("MSG_ORA_DB_LOAD_OK")
								.getMessage());
			} else {
				JOptionPane.showMessageDialog(getOWLWorkspace(),
						new OracleProtegeClientMessage("MSG_ERR_NOT_LOADED")
								.getMessage());
			}

		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}

	}
}
