/*
 * Drives a SPARQL query dialog inside an ontology editor workspace. The constructor builds a
 * QueryBrowserModel and a QueryBrowserView, disables every navigation control, wires the
 * listeners, centres the dialog and shows it with either a supplied query or a built-in example.
 * Executing a query, by button or by Ctrl+Enter, goes through _action. That method checks the
 * connection, refuses updates against an endpoint, warns about features a NoSQL connection lacks,
 * and dispatches by query kind to one of five methods. Each of those methods, like the batch
 * fetches getNext and getPrevious, runs the model call in a SwingWorker: doInBackground clears old
 * error highlights, publishes a tick so process sets a busy cursor, calls the model and sets the
 * view's controls, and done restores the cursor and shows the elapsed time and a result label.
 * Paging, copy, paste and query history run on the event thread against state held by the model,
 * and file loading feeds a file's text into the same dispatch.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.ModelSaver;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.FileReaderLogic;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryAttachmentInfo;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.query.attachments.AttachmentController;
import oracle.spatial.rdf.client.jena.protege.plugin.query.gateway.GatewayController;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Sits between QueryBrowserModel and QueryBrowserView and owns every listener of the dialog. It
 * implements the message constants interface, so any constants that interface declares can be used
 * here without qualification.
 */
public class QueryBrowserContoller implements
        OracleProtegeClientMessageConstants {

    /**
     * Logger singleton from getInstance. Every method passes its own name or label as the first
     * argument, so each log line can be traced back to the method that wrote it.
     */
    private AgnesDebugUtils m_logger;

    /**
     * Used only to switch the dialog cursor between busy and normal. The five query workers also
     * pass themselves and the model when setting the busy cursor, while the two batch fetches pass
     * only a message.
     */
    private QueryLoader m_QueryLoader;
    /**
     * Handed to the model, the view and the attachment controller; apart from that, this class
     * does not read it.
     */
    private OWLWorkspace m_workspace;
    /**
     * Decides between NoSQL and database behaviour, supplies the database connection for the model
     * chooser, and is asked to reconnect whenever checkConnection fails.
     */
    private ConnectionManager m_connManager;
    /**
     * Read once in the constructor: if it reports a loaded model, that model's name becomes the
     * selected model.
     */
    private ModelSaver m_modelSaver;
    /**
     * Dialog wrapper that owns every widget; all enable and disable calls and all table updates go
     * through it.
     */
    private QueryBrowserView m_view;
    /**
     * Holds the selected model, the query history pointer and the results object (pages, error
     * text, column names). Every fetch fills that object and every paging method reads it.
     */
    private QueryBrowserModel m_model;
    /**
     * Set to true after each successful select, describe or construct query and after each batch
     * fetch; the update and ask paths leave it unchanged.
     */
    private boolean m_bExecuted;
    /**
     * True only after showAll has put every row into the table, and reset to false by each fetch.
     * Copy and Copy All pass it to the view so the view reads the table as all rows rather than as
     * one page.
     */
    private boolean m_bAllResults;
    /**
     * Attachment selection (network, models, rules) sent with every select, describe, construct
     * and ask call. It starts empty and is replaced only when the attachment dialog is not
     * cancelled.
     */
    private QueryAttachmentInfo m_Attachment;
    /**
     * Query text given to the constructor; null or empty means the example query is shown instead.
     */
    private String m_szQuery;

    /**
     * Holds the worker created by the latest call to _execute, _update, _describe, _construct or
     * _ask, each of which replaces it. The batch fetches keep their workers in local variables
     * instead.
     */
    private SwingWorker<Boolean, Integer> m_workerExecute;

    /**
     * When true, checkConnection passes without asking the connection manager, queries carry
     * m_szGateway as their target, and updates are refused. It is set only from the endpoint
     * dialog.
     */
    private boolean m_bGatewayConnection = false;
    /**
     * Endpoint chosen in the endpoint dialog and null until then. It is shown in the title
     * whenever m_bGatewayConnection is true.
     */
    private String m_szGateway;
    
    /**
     * Start of the current timing, set by _action, getNext and getPrevious; each done() subtracts
     * it from the current time. The five query methods read it but never set it.
     */
    private long m_lStartTime = 0;

    /**
     * The setup order matters. The model is created before the view because the view is built on
     * the model's results object. Controls are disabled before the listeners are wired. The title
     * and query text are set before the saved model is applied, and the dialog is made visible
     * last.
     */
    public QueryBrowserContoller(OWLWorkspace workspace,
            ConnectionManager connManager, ModelSaver model,
            String szQuery) {
        m_logger = AgnesDebugUtils.getInstance();
        m_bExecuted = false;
        m_bAllResults = false;

        m_workspace = workspace;
        m_connManager = connManager;
        m_modelSaver = model;
        m_szQuery = szQuery;

        // Created first because the view constructor takes the model's results object, so the view
        // and model share one results instance.
        m_model = new QueryBrowserModel(connManager, workspace);
        m_view = new QueryBrowserView(workspace,
                m_model.getQueryResults(), m_connManager);
        m_QueryLoader = new QueryLoader(m_connManager);

        // Attachment info stays empty until the user picks attachments. The eight disable calls
        // that follow leave no paging, batch or history control usable before a query has run.
        m_Attachment = new QueryAttachmentInfo();
        // Initial State - No Model Selected
        m_view.disableNext();
        m_view.disablePrevious();
        m_view.disablePageCombo();
        m_view.disableShowAll();
        m_view.disablePreviousLimit();
        m_view.disableNextLimit();
        m_view.disableLastQuery();
        m_view.disableNextQuery();

        // Listeners are attached before the dialog is shown, so every control works as soon as it
        // appears.
        addListeners();

        // Only logs whether a model is already selected; it changes no state.
        checkModel();

        // Centres the dialog horizontally and raises it above the vertical centre by a sixth of
        // the free height. Example: a 1920x1080 screen and an 800x600 dialog give x = 560 and y =
        // 480/2 - 480/6 = 240 - 80 = 160.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int WWith = m_view.getDialog().getSize().width;
        int WHeigth = m_view.getDialog().getSize().height;
        int x = (dim.width - WWith) / 2;
        int y = (dim.height - WHeigth) / 2
                - ((dim.height - WHeigth)) / 6;
        m_view.getDialog().setLocation(x, y);

        // The title is set only when the model already reports a selected model at construction
        // time. The model name taken from the model saver further down is not shown until a later
        // title update.
        if (m_model.getSelectedModel() != null) {
            if (!m_connManager.isNoSQL()) {
                m_view.getDialog().setTitle(
                        "SPARQL Query - "
                                + "Oracle Database Model: "
                                + m_model.getSelectedModel());
            } else {
                m_view.getDialog().setTitle(
                        "SPARQL Query - "
                                + "Oracle NoSQL Database Model: "
                                + m_model.getSelectedModel());
            }
        }
        // Enables sorting of the results table by column; a failure is only logged.
        addTableOrderLogic();

        // Assign the query
        if (m_szQuery == null) {
            // Null and empty query text both fall back to the example. Any other text, even
            // whitespace only, is shown as given.
            example();
        } else if (m_szQuery.length() > 0) {
            m_view.updateText(m_szQuery);
        } else {
            example();
        }

        // Applied after the title, so the saved model becomes the query target without changing
        // the title. If the saver throws, the exception is logged and the earlier selection is
        // kept.
        try {
            // Check for selected model
            if (m_modelSaver.isSemModelLoaded()) {
                m_model.setSelectedModel(m_modelSaver.getSemModelName());
                m_logger.log("QueryBrowserController",
                        "Current Model set To: "
                                + m_model.getSelectedModel());
            }
        } catch (Exception ex) {
            m_logger.warn("QueryBrowserController", ex);
        }

        // Shown only once all of the state above is in place.
        m_view.getDialog().setVisible(true);
    }

    /**
     * Reads the live editor text from the view, so the result reflects user edits rather than the
     * text passed to the constructor.
     */
    public String getQuery() {
        return m_view.getQuery();
    }

    /**
     * Steps the history back one entry through the model and shows it. Last is disabled once the
     * pointer reaches index 0, and Next is always re-enabled.
     */
    private void lastQuery() {
        m_view.updateText(m_model.getPreviousQuery());
        if (m_model.getCurrentPointer() == 0) {
            m_view.disableLastQuery();
        }
        m_view.enableNextQuery();
    }

    /**
     * Mirror of lastQuery. Next is disabled when the pointer lands on the last index; for example,
     * with three saved queries, pointer 2 equals size 3 minus 1 and turns Next off. Last is always
     * re-enabled.
     */
    private void nextQuery() {
        m_view.updateText(m_model.getNextQuery());
        if (m_model.getCurrentPointer() == m_model.getBackupQuerySize() - 1) {
            m_view.disableNextQuery();
        }
        m_view.enableLastQuery();
    }

    private void checkModel() {

        String szMethod = new String("checkModel");
        m_logger.log(szMethod, "Started");
        if (m_model.getSelectedModel() == null) {
            m_logger.log(szMethod, "No current model selected!!!");
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * An endpoint connection needs no database session, so it always counts as connected;
     * otherwise the connection manager decides.
     */
    private boolean checkConnection() {
        if (m_bGatewayConnection) return true;
        return m_connManager.isConnected();
    }

    /**
     * Attaches one listener per dialog control. Each listener either delegates to a method of this
     * class or opens a sub-dialog; the log lines mark progress through the registration.
     */
    private void addListeners() {

        String szMethod = new String("addListeners");
        m_logger.log("addListeners", "Started");

        // Model chooser button: reconnects if needed and lets the user pick the model the queries
        // run against.
        m_view.setListenerSelect(new ActionListener() {
            // Same reconnect pattern as _action. When not connected, the selected model is cleared
            // and the manager is asked to reconnect for the current store type. The handler
            // returns only if that fails; otherwise it goes on with the cleared model.
            @Override
            public void actionPerformed(ActionEvent e) {

                // Check Connection
                if (!checkConnection()) {
                    // Assign empty value
                    m_model.setSelectedModel(null);
                    // Check Connection
                    if (m_connManager.checkConnection(m_connManager
                            .isNoSQL())) {
                        // Allow to continue with registered model
                    } else {
                        // No connection - exit sem model selector
                        return;
                    }
                }

                // Only database connections open the model chooser. On a NoSQL connection the
                // handler ends without further changes.
                String currentModel;
                if (m_connManager.isNoSQL()) {
                    int x = 1;
                } else {
                    // Kept so that a cancelled or empty choice restores the previous model; after
                    // a reconnect above, this value is null.
                    currentModel = m_model.getSelectedModel();
                    boolean bSelected = m_model.selectSemModel(m_view
                            .getDialog(), "Select Model to Query",
                            m_connManager.getOracleDBC());
                    // The title changes only when the chooser reports a selection and the model
                    // now holds a non-null name.
                    if (bSelected && (m_model.getSelectedModel() != null)) {
                        m_view.getDialog().setTitle(
                                "SPARQL Query - Oracle Database Model: "
                                        + m_model.getSelectedModel());
                    } else {
                        // Puts back the model held before the chooser opened, so a cancel leaves
                        // the query target as it was.
                        m_model.setSelectedModel(currentModel);
                    }
                }
            }
        });
        m_logger.log("addListeners",
                "Select Sem Model Listener Created");

        // Bind Control + Enter with Execute
        m_view.getQueryFormatPane().addKeyListener(new KeyListener() {

            // Unused
            @Override
            public void keyTyped(KeyEvent e) {
            }

            // Unused
            @Override
            public void keyReleased(KeyEvent e) {
            }

            // Ctrl+Enter in the query editor runs the same _action as the Execute button; a plain
            // Enter is left to the editor.
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.isControlDown()
                        && e.getKeyCode() == KeyEvent.VK_ENTER) {
                    _action();
                }
            }
        });

        // The Execute button and the key binding share _action, so both follow the same connection
        // checks and dispatch.
        m_view.setListenerExecute(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _action();
            }
        });
        m_logger.log("addListeners",
                "Execute Sem Model Listener Created");

        // Attachments button: on a database connection, opens a dialog for choosing the network,
        // models and rules sent with later queries.
        m_view.setListenerAttachments(new ActionListener() {
            // Reconnects as in the model chooser listener; a failed reconnect ends the handler
            // before any dialog opens.
            @Override
            public void actionPerformed(ActionEvent e) {

                // Check Connection
                if (!checkConnection()) {
                    // Assign empty value
                    m_model.setSelectedModel(null);
                    // Check Connection
                    if (m_connManager.checkConnection(m_connManager
                            .isNoSQL())) {
                        // Allow to continue with registered model
                    } else {
                        // No connection - exit sem model selector
                        return;
                    }
                }

                // On NoSQL only a log line is written; the attachment dialog opens only for
                // database connections.
                if (m_connManager.isNoSQL()) {
                    m_logger.log("addListeners",
                            "Display attachments for NoSQL");
                    
                } else {
                    m_logger.log("addListeners",
                            "Display attachments for Oracle");
                    // Proceed with displaying of attachments from Oracle
                    AttachmentController attachment = new AttachmentController(
                            m_workspace, m_connManager, m_Attachment);
                    // The dialog is given the current network, models and rules from the
                    // attachment held so far.
                    attachment.showSelectAttachments(m_view.getDialog(),
                            m_Attachment.getNetworkName(), m_Attachment
                                    .getModels(), m_Attachment
                                    .getRules());
                    // On cancel the old attachment object is kept. Otherwise it is replaced by the
                    // controller's result, which every later query then uses.
                    if (!attachment.isCanceled()) {
                        // Something was selected
                        m_logger.log("addListeners",
                                "Getting Selection for Attachments");
                        m_Attachment = attachment.getAttachment();
                    }

                }
            }
        });
        m_logger.log("addListeners",
                "Attachments Listener Created");

        // Endpoint button: lets the user switch between a SPARQL endpoint and the database
        // connection and set proxy options for it.
        m_view.setListenerGateway(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_logger.log("addListeners",
                        "Display Endpoints for for Oracle");
                // The controller receives the current endpoint status and endpoint string, so
                // reopening the dialog starts from the last choice.
                GatewayController gateway = new GatewayController(
                		m_bGatewayConnection, m_szGateway);
                gateway.showEndpointSelection(m_view.getDialog());
                if (!gateway.isCanceled()) {
                    // Something was selected
                    m_logger.log("addListeners",
                            "Getting Selection for Gateways");
                    // Status and endpoint are applied before the proxy check, so an invalid proxy
                    // does not undo an endpoint switch.
                    m_bGatewayConnection = gateway.getStatus();
                    m_szGateway = gateway.getSelection();
                    m_logger.log("addListeners", "Values set to: "
                            + m_bGatewayConnection + " - " + m_szGateway);
                    
    				// Proxy values come from the same dialog; they are checked only when the proxy
    				// is switched on.
    				boolean useProxy = gateway.isUseProxy();
    				String proxyHost = gateway.getProxyHost();
    				String proxyPort = gateway.getProxyPort();				
    				
    				// Validate proxy settings
    				boolean validProxy = true;
    				// Example: host "  " trims to empty, and port "80a" makes Integer.valueOf
    				// throw NumberFormatException. Either case leaves validProxy false and logs
    				// which value was rejected.
    				if (useProxy) {
    					if (proxyHost.trim().isEmpty()) {
    						validProxy = false;
    						m_logger.log("addListeners", "Invalid proxy host value. Must not be empty.");
    					}
    					
    					try {
    						Integer.valueOf(proxyPort);
    					} catch (Exception ex) {
    						validProxy = false;
    						m_logger.log("addListeners", "Invalid proxy port value. Must be numeric.");
    					}
    				}
    				
    				// Only a valid configuration is written, first through Utils to the system
    				// settings and then to the config file. With the proxy switched off,
    				// validProxy stays true, so the off state is written as well.
    				if (validProxy) {
    					Utils.updateSystemProxySettings(useProxy, proxyHost, proxyPort);
    					m_logger.log("addListeners", "Updated system proxy settings: Use proxy: [" + useProxy + "] host: [" + proxyHost + "] Port: [" + proxyPort + "]");
    					Utils.updateProxySettingsConfigFile(useProxy, proxyHost, proxyPort);
    				}
                    
                    
                    // The title names the endpoint when one is active; otherwise it names the
                    // selected model with the database label.
                    if (m_bGatewayConnection) {
                        m_view.getDialog().setTitle(
                            "SPARQL Query - "
                                + "Endpoint url: "
                                + m_szGateway);
                    } else {
                        m_view.getDialog().setTitle(
                            "SPARQL Query - "
                                + "Oracle Database Model: "
                                + m_model.getSelectedModel());
                    }
               
                }
            }
        });
        m_logger.log("addListeners",
        "Endpoint Listener Created");
        
        
        // Next and Previous move through pages already held by the results object; no query is
        // sent.
        m_view.setListenerNext(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        m_logger.log("addListeners",
                "Next Sem Model Listener Created");

        m_view.setListenerPrevious(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                previous();
            }
        });
        m_logger.log("addListeners",
                "Previous Sem Model Listener Created");

        // Show All puts every fetched row into one table instead of a single page.
        m_view.setListenerAll(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showAll();
            }
        });
        m_logger.log("addListeners",
                "Show All Sem Model Listener Created");

        // The batch buttons re-run the current editor text to fetch the next or previous batch
        // from the store.
        m_view.setListenerNextLimitButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getNext();
            }
        });
        m_logger.log("addListeners",
                "Get Next Results Listener Created");

        m_view.setListenerPreviousLimitButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getPrevious();
            }
        });
        m_logger.log("addListeners",
                "Get Previous Results Listener Created");

        // The page combo jumps straight to the chosen page of the held results.
        m_view.setListenerPage(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changePage();
            }
        });
        m_logger.log("addListeners",
                "Page Sem Model Listener Created");

        // Copy, Copy All and Paste go through the model's clipboard helpers.
        m_view.setListenerCopy(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });
        m_logger.log("addListeners", "Copy Listener Created");

        m_view.setListenerCopyAll(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyAll();
            }
        });
        m_logger.log("addListeners", "Copy All Listener Created");

        m_view.setListenerPaste(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                paste();
            }
        });
        m_logger.log("addListeners", "Paste Listener Created");

        // Example replaces the editor text without running it.
        m_view.setListenerExampleQuery(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                example();
            }
        });
        m_logger.log("addListeners", "Example Query Listener Created");

        // The two history buttons walk the model's saved queries back and forth.
        m_view.setListenerLastQuery(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                lastQuery();
            }
        });
        m_logger.log("addListeners", "Previous Query Listener Created");

        m_view.setListenerNextQuery(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                nextQuery();
            }
        });
        m_logger.log("addListeners", "Previous Query Listener Created");

        // Loads query text from a file and runs it immediately.
        m_view.setListenerFileQuery(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                file();
            }

        });
        m_logger.log("addListeners",
                "Execute from File Listener Created");

        m_logger.log("addListeners", "Finished");
    }

    /**
     * Fetches another batch for the current editor text on a worker. getNext passes the flags
     * true, false, getPrevious passes false, true, and a fresh query passes false, false. The
     * worker is local, so m_workerExecute never refers to it.
     */
    private void getNext() {

        String szMethod = "getNext()";
        // Timing starts before the worker is created, so the time shown includes the 250 ms pause
        // in doInBackground.
        m_lStartTime = System.currentTimeMillis();

        SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {

            // Does the Fetch
            @Override
            protected Boolean doInBackground() throws Exception {
                // Clears any error highlight left in the editor by an earlier failure before the
                // new run.
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                // The value 10 is never read. Publishing only makes process run on the event
                // thread to set the busy cursor.
                publish(10);

                // Pauses 250 ms before the fetch. An interrupt ends the pause early and is only
                // logged by waitFor.
                waitFor(250);

                try {
                    // When the model returns false, nothing in the view changes and the worker
                    // still returns true; done then decides from the error text alone.
                    if (m_model.executeSelectQuery(
                            m_view.getDialog(),
                            m_view.getQuery(), m_Attachment, true, false, m_bGatewayConnection, m_szGateway)) {
                        // Both page arrows start off. Show All, the page combo and the next batch
                        // start on, and the checks below narrow the batch buttons.
                        m_view.disablePrevious();
                        m_view.disableNext();
                        m_view.enableShowAll();
                        m_view.enablePageCombo();
                        m_view.enableNextLimit();
                        m_view.disablePrevious();
                        
                        // Example: a batch split into three pages turns Next on, while a single
                        // page leaves it off.
                        if (m_model.getQueryResults().getPages() > 1) {
                            m_view.enableNext();
                        }
                        // The next batch stays enabled only while the results report more values
                        // beyond this batch.
                        if (!m_model.getQueryResults()
                                .queryHasMoreValues())
                            m_view.disableNextLimit();

                        // The previous batch is offered whenever the results are not on their
                        // first batch.
                        if (!m_model.getQueryResults()
                                .isQueryOnStartBatch())
                            m_view.enablePreviousLimit();

                        m_view.updateTable(m_model.getQueryResults()
                                .getColumnNames(), m_model
                                .getQueryResults().getPageResults());

                        // Rebuilds the page combo so its entries match the new page count.
                        updatePageControl();
                        m_bExecuted = true;// Can only be false if
                        // exception was raised
                        m_bAllResults = false;
                        m_view.adjustColumnWidth();
                        // The title names the selected model, with a NoSQL or database label
                        // depending on the connection.
                        if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn("getNext()", ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            // Runs on the event thread; it ignores the published numbers and only sets the busy
            // cursor with a message.
            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Getting Next Results");
            }

            // Runs on the event thread after doInBackground returns or throws. It relies on
            // getError returning a non-null string, where empty means success.
            @Override
            protected void done() {
                m_QueryLoader.setNormalCursor(m_view.getDialog());
                m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                        + " ms");
                String szError = m_model.getQueryResults()
                        .getError();
                // On error the label shows the failure, the editor marks the error location from
                // the error text and the results' extra lines, the table and paging controls are
                // cleared, and the full text appears in a scrollable dialog.
                if (!szError.isEmpty()) {
                    m_view
                            .setInfoLabel("<html>"
                                    + " - Error: <font color='red'>"
                                    + "Fetch Failed" + "</font></html>");
                    m_view
                            .getQueryAnalysis()
                            .addErrorLocation(
                                    m_view.getQuery(),
                                    szError,
                                    m_model.getQueryResults()
                                            .getExtraLines(),
                                    m_view.getQueryFormatPane());
                    // Clean table
                    cleanResultsTable();
                    // Display Error
                    showMessage(m_view.getDialog(), "Error",
                            szError);
                } else {
                    // Success only updates the label; the table and controls were already set in
                    // doInBackground.
                    m_view
                            .setInfoLabel("<html>"
                                    + " - Fetch Next: <font color='blue'>"
                                    + "Executed" + "</font></html>");
                }// End If Error
            }// End Done()
        }; // End Anonymous Class
        worker.execute();
    }

    /**
     * Same flow as getNext, with the flags reversed and with its own messages and log label.
     */
    private void getPrevious() {

        String szMethod = "getPrevious()";
        // As in getNext, the time shown includes the 250 ms pause before the fetch.
        m_lStartTime = System.currentTimeMillis();

        SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {

            // Does the Fetch
            @Override
            protected Boolean doInBackground() throws Exception {
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                publish(10);

                waitFor(250);

                try {
                    if (m_model.executeSelectQuery(
                            m_view.getDialog(),
                            m_view.getQuery(), m_Attachment, false, true, m_bGatewayConnection, m_szGateway)) {
                        m_view.disablePrevious();
                        m_view.disableNext();
                        m_view.enableShowAll();
                        m_view.enablePageCombo();
                        m_view.enableNextLimit();
                        // The previous batch is switched off here and switched back on below only
                        // when the results are not on their first batch, so it stays off while the
                        // start batch is showing.
                        m_view.disablePreviousLimit();

                        if (m_model.getQueryResults().getPages() > 1) {
                            m_view.enableNext();
                        }
                        if (!m_model.getQueryResults()
                                .queryHasMoreValues())
                            m_view.disableNextLimit();

                        if (!m_model.getQueryResults()
                                .isQueryOnStartBatch())
                            m_view.enablePreviousLimit();

                        m_view.updateTable(m_model.getQueryResults()
                                .getColumnNames(), m_model
                                .getQueryResults().getPageResults());

                        updatePageControl();
                        m_bExecuted = true;// Can only be false if
                        // exception was raised
                        m_bAllResults = false;
                        m_view.adjustColumnWidth();
                        if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn("getPrevious()", ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Getting Previous Results");
            }

            @Override
            protected void done() {
                m_QueryLoader.setNormalCursor(m_view.getDialog());
                m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                        + " ms");
                String szError = m_model.getQueryResults()
                        .getError();
                if (!szError.isEmpty()) {
                    m_view
                            .setInfoLabel("<html>"
                                    + " - Error: <font color='red'>"
                                    + "Fetch Failed" + "</font></html>");
                    m_view
                            .getQueryAnalysis()
                            .addErrorLocation(
                                    m_view.getQuery(),
                                    szError,
                                    m_model.getQueryResults()
                                            .getExtraLines(),
                                    m_view.getQueryFormatPane());
                    // Clean table
                    cleanResultsTable();
                    // Display Error
                    showMessage(m_view.getDialog(), "Error",
                            szError);
                } else {
                    m_view
                            .setInfoLabel("<html>"
                                    + " - Fetch Previous: <font color='blue'>"
                                    + "Executed" + "</font></html>");
                }// End If Error
            }// End Done()
        }; // End Anonymous Class
        worker.execute();
    }

    /**
     * The editor takes precedence: if it has focus, its selected text is copied; otherwise, if the
     * table has focus, its selection is turned into text by the view. With neither focused,
     * nothing is copied. A null selection copies nothing, and any exception is logged as an error.
     */
    private void copy() {

        String szMethod = new String("copy()");
        m_logger.log(szMethod, "Started");
        try {
            if (m_view.getQueryFocusStatus()) {
                // Has focus
                m_logger.log(szMethod, "Query has Focus");
                String szSelected = m_view.getSelectedQuery();
                if (szSelected != null) {
                    m_model.copyToClipboard(szSelected);
                }
            } else if (m_view.getTableFocusStatus()) {
                // Has Focus
                m_logger.log(szMethod, "Results has Focus");
                // m_bAllResults tells the view whether the table rows are the full result set from
                // showAll or a single page.
                String szSelected = m_view.getSelectedTable(
                        m_model.getQueryResults(), m_bAllResults);
                if (szSelected != null) {
                    m_model.copyToClipboard(szSelected);
                }
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Copies the table's values regardless of focus or selection, using the same all-rows flag as
     * copy.
     */
    private void copyAll() {

        String szMethod = new String("copyAll()");
        m_logger.log(szMethod, "Started");

        try {
            String szSelected = m_view.getTableValues(
                    m_model.getQueryResults(), m_bAllResults);
            if (szSelected != null) {
                m_model.copyToClipboard(szSelected);
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Inserts clipboard text into the editor through the view; null or empty clipboard content
     * leaves the editor unchanged.
     */
    private void paste() {

        String szMethod = new String("paste()");
        m_logger.log(szMethod, "Started");

        try {
            String szClipboard = m_model.copyFromClipboard();
            if (szClipboard != null && szClipboard.length() > 0)
                m_view.insertText(szClipboard);

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
    }


    /**
     * Replaces the editor text with a fixed SELECT query: common prefix declarations followed by a
     * subclass and class pattern capped at 500 rows. The query is not executed.
     */
    private void example() {

        String szMethod = new String("example()");
        try {
            // Each line ends in a newline so the editor shows one prefix per line, with a blank
            // line before SELECT.
            String szQuery = "PREFIX dc:    <http://purl.org/dc/elements/1.1/>\n"
                    + "PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
                    + "PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#>\n"
                    + "PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#>\n"
                    + "PREFIX owl:   <http://www.w3.org/2002/07/owl#>\n"
                    + "PREFIX fn:    <http://www.w3.org/2005/xpath-functions#>\n"
                    + "PREFIX ouext: <http://oracle.com/semtech/jena-adaptor/ext/user-def-function#>\n"
                    + "PREFIX oext:  <http://oracle.com/semtech/jena-adaptor/ext/function#>\n"
                    + "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=100,qid=123>\n\n"
                    + "SELECT ?SubClass ?Class\n"
                    + "WHERE {\n"
                    + "  ?SubClass rdfs:subClassOf ?Class\n"
                    + "} limit 500";

            m_view.updateText(szQuery);
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
        }
    }

    /**
     * Loads a query from a chosen file and runs it at once. Cancelling the chooser or a failed
     * read ends the method without any message, and any exception is logged as a warning.
     */
    private void file() {
        String szMethod = new String("file()");
        try {
            FileReaderLogic reader = new FileReaderLogic();
            // The text is accepted only if, once lowercased, it contains at least one of select,
            // where, ask, describe, insert, delete, construct or prefix, and also both braces.
            // These are substring tests, not word matches, so "SELECT * WHERE { ?s ?p ?o }"
            // passes.
            if (reader.chooseFile(m_view.getDialog())) {
                // Read the file
                if (reader.readFile()) {
                    // Check the contents
                    if ((reader.getQuery().toLowerCase().contains("select")
                            || reader.getQuery().toLowerCase()
                                    .contains("where")
                            || reader.getQuery().toLowerCase()
                                    .contains("ask")
                            || reader.getQuery().toLowerCase()
                                    .contains("describe")
                            || reader.getQuery().toLowerCase()
                                    .contains("insert")
                            || reader.getQuery().toLowerCase()
                                    .contains("delete")
                            || reader.getQuery().toLowerCase()
                                    .contains("construct") || reader
                            .getQuery().toLowerCase().contains("prefix"))
                            && reader.getQuery().toLowerCase()
                                    .contains("{")
                            && reader.getQuery().toLowerCase()
                                    .contains("}")) {
                        // Passed
                        m_view.updateText(reader.getQuery());

                        // Check Connection
                        if (!checkConnection()) {
                            // Assign empty value
                            m_model.setSelectedModel(null);
                            // Check Connection
                            if (m_connManager.checkConnection(m_connManager
                                    .isNoSQL())) {
                                // Allow to continue with registered model
                            } else {
                                // No connection - exit sem model selector
                                return;
                            }
                        }
                        // By this point the file's text is already in the editor, so it stays
                        // there even if the reconnect above fails and the method returns. The
                        // NoSQL warnings match those in _action but use message resources, and
                        // they never stop execution.
                        if (m_connManager.isNoSQL()) {
                            if (m_model.containsOracleTextSearch(m_view
                                    .getQuery())) {
                                String szTitle = new OracleProtegeClientMessage(
                                        "MSG_WARN").getMessage();
                                String szMessage = new OracleProtegeClientMessage(
                                        "MSG_QBC_WARN_ORATEXT")
                                        .getMessage();
                                JOptionPane.showMessageDialog(m_view
                                        .getDialog(), szMessage, szTitle,
                                        JOptionPane.WARNING_MESSAGE);
                            } else if (m_model.containsGeoSPARQL(m_view
                                    .getQuery())) {
                                String szTitle = new OracleProtegeClientMessage(
                                        "MSG_WARN").getMessage();
                                String szMessage = new OracleProtegeClientMessage(
                                        "MSG_QBC_WARN_GEOSPARQL")
                                        .getMessage();
                                JOptionPane.showMessageDialog(m_view
                                        .getDialog(), szMessage, szTitle,
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }
                        // Dispatch follows the same order as _action. The endpoint check for
                        // updates happens only inside the update branch and returns before _update
                        // runs.
                        if (m_view.isUpdateQuery()) {
                            m_logger.log(szMethod,
                                    "Update query Detected!!!");
                            // Update is not supported for endpoints. Display warning and exit
                            if (m_bGatewayConnection) {
                                JOptionPane.showMessageDialog(m_view.getDialog(), "SPARQL Update is not supported for Endpoints", "Warning",
                                        JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            _update();
                        } else if (m_view.isDescribeQuery()) {
                            m_logger.log(szMethod,
                                    "Describe query Detected!!!");
                            _describe();
                        } else if (m_view.isConstructQuery()) {
                            m_logger.log(szMethod,
                                    "Construct query Detected!!!");
                            _construct();
                        } else if (m_view.isAskQuery()) {
                            m_logger.log(szMethod,
                                    "Ask query Detected!!!");
                            _ask();
                        } else {
                            m_logger.log(szMethod,
                                    "Select query Detected!!!");
                            _execute();
                        }
                    } else {
                        // Text that fails the check is not placed in the editor; a warning from
                        // the message resources is shown instead.
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_WARN").getMessage();
                        String szMessage = new OracleProtegeClientMessage(
                                "MSG_WRONG_FORMAT").getMessage();
                        JOptionPane.showMessageDialog(m_view.getDialog(),
                                szMessage, szTitle,
                                JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    // File could not be read
                }
            } else {
                // File not selected.
            }
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
        }
    }

    /**
     * Pages are zero-based. Example: with 3 pages and page 1 showing, the page becomes 2, the
     * combo selects index 2, Next turns off because 2 + 1 == 3, and Previous turns on. On the last
     * page the condition fails and nothing happens.
     */
    private void next() {

        String szMethod = new String("next()");
        m_logger.log(szMethod, "Started");
        try {

            int iPage = m_model.getQueryResults().getPage();
            int iPages = m_model.getQueryResults().getPages();

            if (iPage + 1 < iPages) {
                m_model.getQueryResults().setPage(++iPage);
                m_view.getComboBox().setSelectedIndex(iPage);

                m_view.updateTable(m_model.getQueryResults()
                        .getColumnNames(), m_model.getQueryResults()
                        .getPageResults());
                if (iPage + 1 == iPages)
                    m_view.disableNext();
                // A forward move always leaves a page behind, so Previous is enabled whenever
                // there is more than one page.
                if (iPages > 1)
                    m_view.enablePrevious();

                // Adjust Column Width
                m_view.adjustColumnWidth();
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Example: with 3 pages and page 1 showing, page 0 is selected, Previous turns off because the
     * index is now 0, and Next turns on since 3 > 1. On page 0 nothing happens.
     */
    private void previous() {
        String szMethod = new String("previous()");
        m_logger.log(szMethod, "Started");
        try {

            int iPage = m_model.getQueryResults().getPage();
            int iPages = m_model.getQueryResults().getPages();

            if (iPage - 1 >= 0) {
                m_model.getQueryResults().setPage(--iPage);
                m_view.getComboBox().setSelectedIndex(iPage);

                m_view.updateTable(m_model.getQueryResults()
                        .getColumnNames(), m_model.getQueryResults()
                        .getPageResults());
                if (iPage == 0)
                    m_view.disablePrevious();
                if (iPages > 1)
                    m_view.enableNext();

                // Adjust Column Width
                m_view.adjustColumnWidth();
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Shows every fetched row (getResults rather than getPageResults) and sets the page to 0. Both
     * arrows and the page combo stay disabled until the next fetch enables them again.
     */
    private void showAll() {

        String szMethod = new String("showAll()");
        m_logger.log(szMethod, "Started");
        try {

            int iPage = m_model.getQueryResults().getPage();
            int iPages = m_model.getQueryResults().getPages();

            m_model.getQueryResults().setPage(0);
            m_view.updateTable(m_model.getQueryResults()
                    .getColumnNames(), m_model.getQueryResults()
                    .getResults());
            m_view.disableNext();
            m_view.disablePrevious();
            m_view.disablePageCombo();

            // Tells copy and copyAll that the table now holds all rows; every fetch sets it back
            // to false.
            m_bAllResults = true;
            // Adjust Column Width
            m_view.adjustColumnWidth();
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Shows the page picked in the combo and sets both arrows from its index. Example: with 4
     * pages, index 3 turns Next off (4 > 4 is false) and Previous on, while index 0 turns Next on
     * and Previous off.
     */
    private void changePage() {

        String szMethod = new String("changePage()");
        m_logger.log(szMethod, "Started");

        try {
            int iPage = m_model.getQueryResults().getPage();
            int iPages = m_model.getQueryResults().getPages();
            int iIndex = m_view.getComboBox().getSelectedIndex();

            m_model.getQueryResults().setPage(iIndex);
            m_view.updateTable(m_model.getQueryResults()
                    .getColumnNames(), m_model.getQueryResults()
                    .getPageResults());
            if (iPages > iIndex + 1)
                m_view.enableNext();
            else
                m_view.disableNext();
            if (iIndex == 0)
                m_view.disablePrevious();
            else
                m_view.enablePrevious();

            // Adjust Column Width
            m_view.adjustColumnWidth();
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    private void addTableOrderLogic() {
        String szMethod = "addTableOrderLogic()";
        try {
            // With automatic row sorting, JTable creates a new row sorter each time the table
            // model is replaced, so sorting survives every updateTable call.
            m_view.getTable().setAutoCreateRowSorter(true);
        } catch (Exception ex) {
            m_logger.warn("addTableOrderLogic()", ex);
        }
    }

    /**
     * Empties the table of all columns and rows and disables the six paging and batch controls. It
     * then rebuilds the page combo from the current page count, because the results object itself
     * is not reset here.
     */
    private void cleanResultsTable() {

        String szMethod = "cleanResultsTable()";
        m_logger.log("cleanResultsTable()", "Started");
        try {
            // Remove elements
            m_view.updateTable(new Object[0], new Object[0][0]);
            m_view.disablePageCombo();
            m_view.disableShowAll();
            m_view.disableNextLimit();
            m_view.disablePreviousLimit();
            m_view.disableNext();
            m_view.disablePrevious();
            updatePageControl();
        } catch (Exception ex) {
            m_logger.warn("cleanResultsTable()", ex);
        } finally {
            m_logger.log("cleanResultsTable()", "Finished");
        }
    }

    /**
     * Fills the page combo with 1-based labels for the zero-based pages. Example: 3 pages give
     * "1", "2", "3", and 0 pages give an empty combo. A temporary JComboBox is built only to
     * obtain a model holding those strings.
     */
    private void updatePageControl() {
        String szMethod = "updatePageControl()";
        try {
            int iPages = m_model.getQueryResults().getPages();
            String[] szElements = new String[iPages];
            for (int iCount = 0; iCount < iPages; iCount++)
                szElements[iCount] = iCount + 1 + "";
            m_view.getComboBox().setModel(
                    (new JComboBox<String>(szElements)).getModel());

        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
        }
    }

    /**
     * Sleeps on the calling thread, which is a worker thread from doInBackground or the event
     * thread from done. An interruption ends the pause early and is only logged.
     */
    private void waitFor(int iMillis) {
        String szMethod = "waitFor()";
        try {
            Thread.sleep(iMillis);
        } catch (Exception ex) {
            m_logger.log("waitFor()", "No Wait allowed");
        }
    }

    /**
     * Wraps the text in a read-only area of 5 rows by 35 columns inside a scroll pane, so long
     * error messages scroll instead of stretching the dialog. Placing the caret at 0 keeps the
     * view at the start of the text.
     */
    private void showMessage(Component parent, String szWindowDialog,
            String szMessage) {

        String szMethod = "showMessage()";
        JTextArea textArea = new JTextArea(5, 35);
        textArea.setText(szMessage);
        textArea.setEditable(false);
        textArea.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(textArea);

        JOptionPane.showMessageDialog(parent, scrollPane, szWindowDialog,
                JOptionPane.INFORMATION_MESSAGE);
    }

    // Determines if is Select or Update Query and decides what method to call
    private void _action() {

        String szMethod = new String("_action()");
        // Timing starts here, before the reconnect and the warnings, and each query method then
        // waits 2000 ms before querying, so the time shown includes both. Example: a query that
        // takes 300 ms shows at least 2300 ms.
        m_lStartTime = System.currentTimeMillis();

        // Check Connection
        if (!checkConnection()) {
            // Assign empty value
            m_model.setSelectedModel(null);
            // Check Connection
            if (m_connManager
                    .checkConnection(m_connManager.isNoSQL())) {
                // Allow to continue with registered model
            } else {
                // No connection - exit sem model selector
                return;
            }
        }

        // With an endpoint active, updates are refused before dispatch and the NoSQL warnings are
        // skipped. Without one, the NoSQL warnings are informational, and execution goes on once
        // the modal message closes.
        if (m_bGatewayConnection) {
            // Update is not supported for endpoints. Display warning and exit
            if (m_view.isUpdateQuery()) {
                JOptionPane.showMessageDialog(m_view.getDialog(), "SPARQL Update is not supported for Endpoints", "Warning",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else {
            // Warn user about not supported functionalities (Oracle Text & GeoSPARQL) when connected to NoSQL Database
            if (m_connManager.isNoSQL()) {
                if (m_model.containsOracleTextSearch(m_view.getQuery())) {
                    JOptionPane.showMessageDialog(m_view.getDialog(), "Oracle Full-Text Search is not supported in Oracle NoSQL Database", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                } else if (m_model.containsGeoSPARQL(m_view.getQuery())) {
                    JOptionPane.showMessageDialog(m_view.getDialog(), "GeoSPARQL is not supported in Oracle NoSQL Database", "Warning",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
        
        // The first matching test wins, checked in the order update, describe, construct, ask.
        // Anything else, including text the view cannot classify, runs as a select through
        // _execute.
        if (m_view.isUpdateQuery()) {
            m_logger.log("_action()", "Update query Detected!!!");
            _update();
        } else if (m_view.isDescribeQuery()) {
            m_logger.log("_action()", "Describe query Detected!!!");
            _describe();
        } else if (m_view.isConstructQuery()) {
            m_logger.log("_action()", "Construct query Detected!!!");
            _construct();
        } else if (m_view.isAskQuery()) {
            m_logger.log("_action()", "Ask query Detected!!!");
            _ask();
        } else {
            m_logger.log("_action()", "Select query Detected!!!");
            _execute();
        }
    }

    // Executing of select queries
    private void _execute() {

        // Runs a fresh select from the first batch (flags false, false) on a new worker stored in
        // m_workerExecute. Unlike the batch fetches, it checks isCancelled between view steps and
        // handles cancellation in done.
        String szMethod = new String("_execute()");

        try {
            m_logger.log("_execute()",
                    "Terminating previous Worker Thread!!!");
            m_workerExecute = null;
        } catch (Exception ex) {
            m_logger.warn("_execute()", ex);
        }

        m_workerExecute = new SwingWorker<Boolean, Integer>() {

            // Does the execute
            @Override
            protected Boolean doInBackground() throws Exception {
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                // The published tick makes process set a busy cursor that also receives this
                // worker and the model.
                publish(10);

                // A fixed 2000 ms pause before the query, compared with 250 ms for the batch
                // fetches.
                waitFor(2000);
                try {
                    if (m_model.executeSelectQuery(
                            m_view.getDialog(),
                            m_view.getQuery(), m_Attachment, false, false, m_bGatewayConnection, m_szGateway)) {
                        // Cancellation is checked between each group of view updates. A worker
                        // cancelled part-way returns early and leaves the cleanup to the cancel
                        // branch in done, which clears the table.
                        if (isCancelled()) {
                            return false;
                        }
                        
                        // Fresh query state: both arrows and the previous batch off; Show All, the
                        // page combo and the next batch on. The checks below narrow this using the
                        // page count and whether more values remain.
                        m_view.disablePrevious();
                        m_view.disableNext();
                        m_view.enableShowAll();
                        m_view.enablePageCombo();
                        m_view.disablePreviousLimit();
                        m_view.enableNextLimit();
    
                        if (isCancelled()) {
                            return false;
                        }
                        if (m_model.getQueryResults().getPages() > 1) {
                            m_view.enableNext();
                        }
                        
                        if (isCancelled()) {
                            return false;
                        }
                        if (!m_model.getQueryResults()
                                .queryHasMoreValues())
                            m_view.disableNextLimit();
    
                        if (isCancelled()) {
                            return false;
                        }
                        m_view.updateTable(m_model.getQueryResults()
                                .getColumnNames(), m_model
                                .getQueryResults().getPageResults());
                        if (isCancelled()) {
                            return false;
                        }
                        // A result with no columns counts as empty and switches every paging and
                        // batch control off again, overriding the enables above.
                        if (m_model.getQueryResults().getColumnNames().length == 0) {
                            // No results
                            m_view.disablePageCombo();
                            m_view.disableShowAll();
                            m_view.disableNextLimit();
                            m_view.disablePreviousLimit();
                            m_view.disableNext();
                            m_view.disablePrevious();
                        }
                        if (isCancelled()) {
                            return false;
                        }
                        updatePageControl();
                        m_bExecuted = true;// Can only be false if
                        // exception was raised
                        m_bAllResults = false;
    
                        if (isCancelled()) {
                            return false;
                        }
                        m_view.adjustColumnWidth();
                        
                        // The title shows where the query ran, checked in this order: the endpoint
                        // string, then the database model, then the NoSQL model.
                        if (m_bGatewayConnection) {
                        			m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "webservice endpoint: "
                                            + m_szGateway);
                        } else if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn(szMethod, ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            // Unlike the batch fetches, the cursor call also receives this worker and the model.
            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Executing Query", this, m_model);
            }

            @Override
            protected void done() {
                // After a cancel, done waits 500 ms on the event thread, clears the table and
                // controls, restores the cursor and shows the elapsed time with a warning label.
                // It then returns before the history update at the end.
                if (isCancelled()) {
                    m_logger
                            .log("_execute()", "Cancel Detected in Thread Worker!!!");
                    waitFor(500);
                    cleanResultsTable();
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    m_view.setInfoLabel("<html>"
                            + " - Warning: <font color='red'>"
                            + "Query Canceled" + "</font></html>");
                    return;
                } else {
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    String szError = m_model.getQueryResults()
                            .getError();
                    // On failure the editor marks the error location, the grid is emptied and the
                    // error text appears under a title taken from the message resources.
                    if (!szError.isEmpty()) {
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Error: <font color='red'>"
                                        + "Query Failed" + "</font></html>");
                        m_view
                                .getQueryAnalysis()
                                .addErrorLocation(
                                        m_view.getQuery(),
                                        szError,
                                        m_model.getQueryResults()
                                                .getExtraLines(),
                                        m_view.getQueryFormatPane());
                        // Clean table
                        cleanResultsTable();
                        // Display Error
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_ERROR").getMessage();
                        showMessage(m_view.getDialog(), szTitle,
                                szError);
                    } else {
                        // Proceeded with success
                        m_view
                                .setInfoLabel("<html>"
                                        + " - SPARQL Query: <font color='blue'>"
                                        + "Executed" + "</font></html>");
                    }// End If Error
                }// Cancel Operation not detected

                // History controls are updated only on the non-cancelled path. Last is enabled
                // once more than one query is saved, the model's previous-batch limit is reset,
                // and Next in the history is switched off.
                if (m_model.getBackupQuerySize() > 1)
                    m_view.enableLastQuery();
                m_model.resetPreviousLimit();
                m_view.disableNextQuery();
            }// End Done()
        }; // End Anonymous Class

        try {
            // execute schedules the worker on the SwingWorker executor; an exception raised there
            // is logged.
            m_workerExecute.execute();
        } catch (Exception ex) {
            m_logger.warn("_execute()", ex);
        }
    }

    // Executing of update queries
    private void _update() {

        // Runs an update through executeUpdateQuery, passing only the dialog and the text, so
        // attachments and the endpoint are not sent. Page and batch controls are never enabled,
        // and m_bExecuted and m_bAllResults are not touched.
        String szMethod = new String("_update()");

        try {
            m_logger.log("_update()",
                    "Terminating previous Worker Thread!!!");
            m_workerExecute = null;
        } catch (Exception ex) {
            m_logger.warn("_update()", ex);
        }

        m_workerExecute = new SwingWorker<Boolean, Integer>() {

            // Does the execute
            @Override
            protected Boolean doInBackground() throws Exception {
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                publish(10);

                waitFor(2000);
                try {
                    if (m_model.executeUpdateQuery(
                            m_view.getDialog(),
                            m_view.getQuery())) {
                        if (isCancelled()) {
                            return false;
                        }
                        
                        // The table is refreshed from whatever the results object holds after the
                        // update; if it has no columns, every paging control is switched off.
                        m_view.updateTable(m_model.getQueryResults()
                                .getColumnNames(), m_model
                                .getQueryResults().getPageResults());
                        if (isCancelled()) {
                            return false;
                        }
                        if (m_model.getQueryResults().getColumnNames().length == 0) {
                            // No results
                            m_view.disablePageCombo();
                            m_view.disableShowAll();
                            m_view.disableNextLimit();
                            m_view.disablePreviousLimit();
                            m_view.disableNext();
                            m_view.disablePrevious();
                        }
                        if (isCancelled()) {
                            return false;
                        }
                        updatePageControl();
                        if (isCancelled()) {
                            return false;
                        }
                        // There is no endpoint case here, because _action and file() refuse
                        // updates while an endpoint is active.
                        if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn("_update()", ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Executing Update", this, m_model);
            }

            @Override
            protected void done() {
                // Cancel handling matches _execute, apart from the label text.
                if (isCancelled()) {
                    m_logger
                            .log("_update()", "Cancel Detected in Thread Worker!!!");
                    waitFor(500);
                    cleanResultsTable();
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    m_view.setInfoLabel("<html>"
                            + " - Warning: <font color='red'>"
                            + "Update Canceled" + "</font></html>");
                    return;
                } else {
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    String szError = m_model.getQueryResults()
                            .getError();
                    if (!szError.isEmpty()) {
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Error: <font color='red'>"
                                        + "Update Failed" + "</font></html>");
                        m_view
                                .getQueryAnalysis()
                                .addErrorLocation(
                                        m_view.getQuery(),
                                        szError,
                                        m_model.getQueryResults()
                                                .getExtraLines(),
                                        m_view.getQueryFormatPane());
                        // Clean table
                        cleanResultsTable();
                        // Display Error
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_ERROR").getMessage();
                        showMessage(m_view.getDialog(), szTitle,
                                szError);
                        
                    } else {
                        // Proceeded with success
                        m_view
                                .setInfoLabel("<html>"
                                        + " - SPARQL Update: <font color='blue'>"
                                        + "Executed" + "</font></html>");
                        // Clean table
                        cleanResultsTable();
                        // Display Info
                        String szMessage = new OracleProtegeClientMessage(
                                "MSG_QBC_UPDATEOK").getMessage();
                        // Even on success the table has just been cleared, so nothing from the
                        // update stays in the grid; a success dialog from the message resources
                        // reports the result.
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_SUCCESS").getMessage();
                        JOptionPane.showMessageDialog(m_view.getDialog(),
                                szMessage, szTitle,
                                JOptionPane.INFORMATION_MESSAGE);
                    }// End If Error
                } // Cancel Operation not Detected
                // Same history handling as _execute, again only when the update was not cancelled.
                if (m_model.getBackupQuerySize() > 1)
                    m_view.enableLastQuery();
                m_model.resetPreviousLimit();
                m_view.disableNextQuery();
            }// End Done()
        }; // End Anonymous Class

        try {
            m_workerExecute.execute();
        } catch (Exception ex) {
            m_logger.warn("_update()", ex);
        }
    }

    // Executing of describe queries
    private void _describe() {

        // Same flow as _execute, but it calls executeDescribeQuery and uses describe labels. It
        // passes the attachment, the endpoint and the false, false flags, sets m_bExecuted and
        // resets m_bAllResults.
        String szMethod = new String("_describe()");

        try {
            m_logger.log("_describe()",
                    "Terminating previous Worker Thread!!!");
            m_workerExecute = null;
        } catch (Exception ex) {
            m_logger.warn("_describe()", ex);
        }

        m_workerExecute = new SwingWorker<Boolean, Integer>() {

            // Does the execute
            @Override
            protected Boolean doInBackground() throws Exception {
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                publish(10);

                waitFor(2000);
                try {
                    // A false return leaves the view unchanged, and done then reports success or
                    // failure from the error text only.
                    if (m_model.executeDescribeQuery(
                            m_view.getDialog(),
                            m_view.getQuery(), m_Attachment, false, false, m_bGatewayConnection, m_szGateway)) {
                        if (isCancelled()) {
                            return false;
                        }

                        m_view.disablePrevious();
                        m_view.disableNext();
                        m_view.enableShowAll();
                        m_view.enablePageCombo();
                        m_view.disablePreviousLimit();
                        m_view.enableNextLimit();

                        if (isCancelled()) {
                            return false;
                        }
                        if (m_model.getQueryResults().getPages() > 1) {
                            m_view.enableNext();
                        }

                        if (isCancelled()) {
                            return false;
                        }
                        if (!m_model.getQueryResults()
                                .queryHasMoreValues())
                            m_view.disableNextLimit();

                        if (isCancelled()) {
                            return false;
                        }
                        m_view.updateTable(m_model.getQueryResults()
                                .getColumnNames(), m_model
                                .getQueryResults().getPageResults());
                        if (isCancelled()) {
                            return false;
                        }
                        if (m_model.getQueryResults().getColumnNames().length == 0) {
                            // No results
                            m_view.disablePageCombo();
                            m_view.disableShowAll();
                            m_view.disableNextLimit();
                            m_view.disablePreviousLimit();
                            m_view.disableNext();
                            m_view.disablePrevious();
                        }
                        if (isCancelled()) {
                            return false;
                        }
                        // Unlike _execute, cancellation is also checked right after the page combo
                        // is rebuilt.
                        updatePageControl();
                        if (isCancelled()) {
                            return false;
                        }
                        m_bExecuted = true;// Can only be false if
                        // exception was raised
                        m_bAllResults = false;

                        if (isCancelled()) {
                            return false;
                        }
                        m_view.adjustColumnWidth();
                        if (m_bGatewayConnection) {
                        			m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "webservice endpoint: "
                                            + m_szGateway);
                        } else if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn("_describe()", ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Describing Query", this, m_model);
            }

            @Override
            protected void done() {
                // Cancel handling matches _execute, apart from the label text.
                if (isCancelled()) {
                    m_logger
                            .log("_describe()", "Cancel Detected in Thread Worker!!!");
                    waitFor(500);
                    cleanResultsTable();
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    m_view.setInfoLabel("<html>"
                            + " - Warning: <font color='red'>"
                            + "Describe Canceled" + "</font></html>");
                    return;
                } else {
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    String szError = m_model.getQueryResults()
                            .getError();
                    if (!szError.isEmpty()) {
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Error: <font color='red'>"
                                        + "Describe Failed" + "</font></html>");
                        m_view
                                .getQueryAnalysis()
                                .addErrorLocation(
                                        m_view.getQuery(),
                                        szError,
                                        m_model.getQueryResults()
                                                .getExtraLines(),
                                        m_view.getQueryFormatPane());
                        // Clean table
                        cleanResultsTable();
                        // Display Error
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_ERROR").getMessage();
                        showMessage(m_view.getDialog(), szTitle,
                                szError);
                    } else {
                        // Proceeded with success
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Describe: <font color='blue'>"
                                        + "Executed" + "</font></html>");
                    }// End If Error
                }// Cancel Operation not detected

                // History handling matches _execute.
                if (m_model.getBackupQuerySize() > 1)
                    m_view.enableLastQuery();
                m_model.resetPreviousLimit();
                m_view.disableNextQuery();
            }// End Done()
        }; // End Anonymous Class

        try {
            m_workerExecute.execute();
        } catch (Exception ex) {
            m_logger.warn("_describe()", ex);
        }
    }

    // Executing of construct queries
    private void _construct() {

        // Same flow as _describe, but it calls executeConstructQuery and uses construct labels.
        String szMethod = new String("_construct()");

        try {
            m_logger.log("_construct()",
                    "Terminating previous Worker Thread!!!");
            m_workerExecute = null;
        } catch (Exception ex) {
            m_logger.warn("_construct()", ex);
        }

        m_workerExecute = new SwingWorker<Boolean, Integer>() {

            // Does the execute
            @Override
            protected Boolean doInBackground() throws Exception {
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                publish(10);

                waitFor(2000);
                try {
                    // Passes the attachment, the endpoint and the false, false flags like the
                    // other fresh queries.
                    if (m_model.executeConstructQuery(
                            m_view.getDialog(),
                            m_view.getQuery(), m_Attachment, false, false, m_bGatewayConnection, m_szGateway)) {
                        if (isCancelled()) {
                            return false;
                        }

                        m_view.disablePrevious();
                        m_view.disableNext();
                        m_view.enableShowAll();
                        m_view.enablePageCombo();
                        m_view.disablePreviousLimit();
                        m_view.enableNextLimit();

                        if (isCancelled()) {
                            return false;
                        }
                        if (m_model.getQueryResults().getPages() > 1) {
                            m_view.enableNext();
                        }

                        if (isCancelled()) {
                            return false;
                        }
                        if (!m_model.getQueryResults()
                                .queryHasMoreValues())
                            m_view.disableNextLimit();

                        if (isCancelled()) {
                            return false;
                        }
                        m_view.updateTable(m_model.getQueryResults()
                                .getColumnNames(), m_model
                                .getQueryResults().getPageResults());
                        if (isCancelled()) {
                            return false;
                        }
                        if (m_model.getQueryResults().getColumnNames().length == 0) {
                            // No results
                            m_view.disablePageCombo();
                            m_view.disableShowAll();
                            m_view.disableNextLimit();
                            m_view.disablePreviousLimit();
                            m_view.disableNext();
                            m_view.disablePrevious();
                        }
                        if (isCancelled()) {
                            return false;
                        }
                        updatePageControl();
                        if (isCancelled()) {
                            return false;
                        }
                        m_bExecuted = true;// Can only be false if
                        // exception was raised
                        m_bAllResults = false;

                        if (isCancelled()) {
                            return false;
                        }
                        m_view.adjustColumnWidth();
                        if (m_bGatewayConnection) {
                        			m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "webservice endpoint: "
                                            + m_szGateway);
                        } else if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn("_construct()", ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Describing Query", this, m_model);
            }

            @Override
            protected void done() {
                // Cancel handling matches _execute, apart from the label text.
                if (isCancelled()) {
                    m_logger
                            .log("_construct()", "Cancel Detected in Thread Worker!!!");
                    waitFor(500);
                    cleanResultsTable();
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    m_view.setInfoLabel("<html>"
                            + " - Warning: <font color='red'>"
                            + "Construct Canceled" + "</font></html>");
                    return;
                } else {
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    String szError = m_model.getQueryResults()
                            .getError();
                    if (!szError.isEmpty()) {
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Error: <font color='red'>"
                                        + "Construct Failed" + "</font></html>");
                        m_view
                                .getQueryAnalysis()
                                .addErrorLocation(
                                        m_view.getQuery(),
                                        szError,
                                        m_model.getQueryResults()
                                                .getExtraLines(),
                                        m_view.getQueryFormatPane());
                        // Clean table
                        cleanResultsTable();
                        // Display Error
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_ERROR").getMessage();
                        showMessage(m_view.getDialog(), szTitle,
                                szError);
                    } else {
                        // Proceeded with success
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Construct: <font color='blue'>"
                                        + "Executed" + "</font></html>");
                    }// End If Error
                }// Cancel Operation not detected

                // History handling matches _execute.
                if (m_model.getBackupQuerySize() > 1)
                    m_view.enableLastQuery();
                m_model.resetPreviousLimit();
                m_view.disableNextQuery();
            }// End Done()
        }; // End Anonymous Class

        try {
            m_workerExecute.execute();
        } catch (Exception ex) {
            m_logger.warn("_construct()", ex);
        }
    }

    // Executing of ask queries
    private void _ask() {

        // Runs an ask query through executeAskQuery with the attachment and the endpoint but no
        // batch flags. doInBackground changes only the title, never the table or the paging
        // controls.
        String szMethod = new String("_ask()");

        try {
            m_logger.log("_ask()",
                    "Terminating previous Worker Thread!!!");
            m_workerExecute = null;
        } catch (Exception ex) {
            m_logger.warn("_ask()", ex);
        }

        m_workerExecute = new SwingWorker<Boolean, Integer>() {

            // Does the execute
            @Override
            protected Boolean doInBackground() throws Exception {
                m_view.getQueryAnalysis().removeHighlight(
                        m_view.getQueryFormatPane());

                publish(10);

                waitFor(2000);
                try {
                    // A false return leaves even the title unchanged, and done decides from the
                    // error text.
                    if (m_model.executeAskQuery(
                            m_view.getDialog(),
                            m_view.getQuery(), m_Attachment, m_bGatewayConnection, m_szGateway)) {
                        if (isCancelled()) {
                            return false;
                        }

                        if (m_bGatewayConnection) {
                        			m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "webservice endpoint: "
                                            + m_szGateway);
                        } else if (!m_connManager.isNoSQL()) {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle Database Model: "
                                            + m_model
                                                    .getSelectedModel());

                        } else {
                            m_view.getDialog().setTitle(
                                    "SPARQL Query - "
                                            + "Oracle NoSQL Database Model: "
                                            + m_model
                                                    .getSelectedModel());
                        }
                    }
                    return true;
                } catch (Exception ex) {
                    m_logger.warn("_ask()", ex);
                    m_model.getQueryResults().setError(
                            ex.toString());
                    return false;
                }
            }

            @Override
            protected void process(List<Integer> chunks) {
                m_QueryLoader.setBusyCursor(m_view.getDialog(),
                        "Executing Ask", this, m_model);
            }

            @Override
            protected void done() {
                if (isCancelled()) {
                    m_logger.log("_ask()",
                            "Cancel Detected in Thread Worker!!!");
                    waitFor(500);
                    cleanResultsTable();
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    m_view.setInfoLabel("<html>"
                            + " - Warning: <font color='red'>"
                            + "Ask Canceled" + "</font></html>");
                    return;
                } else {
                    m_QueryLoader.setNormalCursor(m_view.getDialog());
                    m_view.setTime(" " + (System.currentTimeMillis() - m_lStartTime)
                            + " ms");
                    String szError = m_model.getQueryResults()
                            .getError();
                    if (!szError.isEmpty()) {
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Error: <font color='red'>"
                                        + "Ask Failed" + "</font></html>");
                        m_view
                                .getQueryAnalysis()
                                .addErrorLocation(
                                        m_view.getQuery(),
                                        szError,
                                        m_model.getQueryResults()
                                                .getExtraLines(),
                                        m_view.getQueryFormatPane());
                        // Clean table
                        cleanResultsTable();
                        // Display Error
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_ERROR").getMessage();
                        showMessage(m_view.getDialog(), szTitle,
                                szError);
                    } else {
                        // On success the table and controls are cleared, and the answer from
                        // getAskResult appears in an information dialog instead of in the grid.
                        m_view
                                .setInfoLabel("<html>"
                                        + " - Ask: <font color='blue'>"
                                        + "Executed" + "</font></html>");
                        // Display Info
                        cleanResultsTable();
                        String szTitle = new OracleProtegeClientMessage(
                                "MSG_SUCCESS").getMessage();
                        JOptionPane.showMessageDialog(m_view.getDialog(),
                                m_model.getQueryResults()
                                        .getAskResult(), szTitle,
                                JOptionPane.INFORMATION_MESSAGE);
                    }// End If Error
                } // Cancel Operation not Detected
                // History handling matches _execute, again only on the non-cancelled path.
                if (m_model.getBackupQuerySize() > 1)
                    m_view.enableLastQuery();
                m_model.resetPreviousLimit();
                m_view.disableNextQuery();
            }// End Done()
        }; // End Anonymous Class

        try {
            m_workerExecute.execute();
        } catch (Exception ex) {
            m_logger.warn("_ask()", ex);
        }
    }

}
