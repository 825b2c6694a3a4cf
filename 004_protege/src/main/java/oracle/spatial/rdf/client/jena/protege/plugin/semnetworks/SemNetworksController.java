/*
 * Builds and drives a Swing window that lists semantic networks as Network and Owner rows taken
 * from SemNetworksModel, and connects the menu items, buttons, filter field and page combo box of
 * SemNetworksView to model calls. Control runs from a user event in an anonymous listener to the
 * model (paging, loading all networks, create, delete, clipboard copy) and back through
 * setTableData, which installs a fresh table model, renderer and row sorter on every call. Paging
 * state (current page, page count) lives in the model, and startTableControls and the previous,
 * next and combo listeners set button states from it. Create and delete run the database call on a
 * SwingWorker thread, while process and done show and then remove a busy cursor and loader
 * animation on the event thread. The constructor must build the model and view before displayMain,
 * which adds listeners, centres the window, loads the table and shows it, in that order.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.semnetworks;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.ui.SemNetworkDialog;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Holds one model, one view and one loader animation for its lifetime; every listener added here
 * reaches them through this instance's fields.
 */
public class SemNetworksController {

    /**
     * Shared logger instance; methods log "Started" and "Finished" under their own labels.
     */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Source of the network rows, the paging state and the last error text shown after a failed
     * create or delete.
     */
    private SemNetworksModel m_model;
    /**
     * Window whose table gets a new model, renderer and sorter from setTableData on each refresh.
     */
    private SemNetworksView m_view;
    private OWLWorkspace m_workspace;
    /**
     * Passed to the model and also queried for its JDBC connection to check the database version
     * before the create and delete dialogs open.
     */
    private ConnectionManager m_connManager;
    /**
     * Loader animation: setBusyCursor displays it over a component and setNormalCursor disposes
     * whatever getDisplayLoader returns.
     */
    private AnimationManager m_animations;

    /**
     * This class will generate the UI and display the main window for the
     * application. It uses MVC pattern to show certain views and as well to
     * create those views.
     *
     * @param workspace A TopComponent within protégé
     * @param connManager Database connection
     */
    public SemNetworksController(OWLWorkspace workspace, ConnectionManager connManager) {
        // Any exception from building the model, view or animation, or from displayMain, is only
        // logged; the constructor still returns, and fields not yet assigned stay null.
        String szMethod = "SemNetworksController()";
        try {
            // Store the current workspace
            m_connManager = connManager;
            // The workspace is handed to the view on the next lines.
            m_workspace = workspace;

            //Instantiate the main model for the semantic networks
            m_model = new SemNetworksModel(m_connManager);
            // The model is created first because displayMain loads the table from it right away.
            m_view = new SemNetworksView(m_workspace);

            // Create the Loader Animations
            m_animations = new AnimationManager("black_loader.gif");

            // Displays the main table for Network transactions
            displayMain();

        } catch (Exception ex) {
            // A failure here leaves the window possibly unbuilt or not shown, with no message to
            // the user.
            m_logger.error(szMethod, ex);
        }
    }

    /**
     * Trigger an update for the table.
     *
     */
    public void updateTable() {
        // Used after a create or delete succeeds: it reloads the networks and resets the page
        // controls to the first page.
        updateTableMain();
    }

    /**
     * Listeners are added before the window is shown so no early user action goes unhandled; then
     * the window is centred, filled and made visible.
     */
    private void displayMain() {
        String szMethod = "displayMain()";
        m_logger.log(szMethod, "Started");

        // Set main listeners
        addListenersMain();

        // Center the view on the screen
        java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

        // The view already has its size here, so centring uses it; for a 1920x1080 screen and an
        // 800x600 window, x = (1920 - 800) / 2 = 560 and y = (1080 - 600) / 2 = 240.
        int WWith = m_view.getSize().width;
        int WHeigth = m_view.getSize().height;
        int x = (dim.width - WWith) / 2;
        int y = (dim.height - WHeigth) / 2;

        // A window larger than the screen gives negative coordinates and is placed partly off
        // screen.
        m_view.setLocation(x, y);

        // Refresh the main table
        updateTableMain();

        // Show the view
        m_view.setVisible(true);

        // Reached only when no step above threw; an exception propagates to the constructor's
        // catch.
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Registers every listener of the main window once, at display time; each handler catches and
     * logs its own exceptions so one failing action does not break the others.
     */
    private void addListenersMain() {
        String szMethod = "addListenersMain()";
        m_logger.log("addListenersMain()", "Started");

        // Refresh the table
        m_view.addMenuUpdateMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The background thread only publishes and sleeps; the reload itself runs in
                // process on the event dispatch thread, so all table changes stay on that thread.
                SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {

                    @Override
                    protected Boolean doInBackground() throws Exception {
                        // The published value is ignored; publishing only causes process to run on
                        // the event thread.
                        publish(10);
                        // Sleeping keeps doInBackground from returning at once, so process (busy
                        // cursor, loader, reload) normally runs before done restores the cursor.
                        waitFor(1000);

                        return true;
                    }

                    @Override
                    protected void process(List<Integer> chunks) {
                        // The cursor and loader are shown before the reload so the user sees
                        // activity while updateTableMain queries the model.
                        setBusyCursor(m_view, "Refreshing Entailments");
                        updateTableMain();
                    }

                    @Override
                    protected void done() {
                        // done runs on the event thread after doInBackground finishes, even if it
                        // threw, so the busy cursor and loader are removed in either case.
                        setNormalCursor(m_view);
                    }
                };

                // send the worker to work
                worker.execute();
            }
        });
        m_logger.log("addListenersMain()", "Added addMenuUpdateMainListener");

        // Change pagination
        m_view.addMenuPaginationMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    // All choices are numeric strings, so the parseInt below cannot fail for a
                    // picked value.
                    Object[] possibilities = {"5", "10", "15", "20", "25", "50", "75", "100"};
                    // Returns the chosen String, or null when the dialog is cancelled or closed;
                    // the null case skips the update.
                    String szOption = (String) JOptionPane.showInputDialog(
                            m_view,
                            "Choose results per page:\n",
                            "Pagination",
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            possibilities,
                            "5");

                    //If a string was returned
                    if ((szOption != null) && (szOption.length() > 0)) {
                        // Set new pagination
                        m_logger.log("addListenersMain()", "Pagination changed to " + szOption);
                        // The new page size goes to the model; updateTableMain then reloads and
                        // rebuilds the page combo from the model's new page count.
                        m_model.setNetworkPagination(Integer.parseInt(szOption));
                        // Update the table
                        updateTableMain();
                    }
                } catch (Exception ex) {
                    // A failure is only logged, leaving the old page size or table in place.
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addMenuPaginationMainListener");

        // copy: copy the information in the selected row.
        m_view.addMenuCopyMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // validateSelection shows its own message when no row is selected, so this handler
                // just returns.
                try {
                    // Validate selection
                    if (!validateSelection("copy")) {
                        return;
                    }

                    //get Selected Row data
                    int iRow = m_view.getTableMain().getSelectedRow();
                    // getSelectedRow and getValueAt both use view indexes, so with sorting or a
                    // filter active the copied values are those of the row as displayed.
                    int iRowSize = m_view.getTableMain().getColumnCount();
                    Object[] objRowElements = new Object[iRowSize];

                    // Copies every column of the selected row into one array in column order.
                    for (int iCount = 0; iCount < iRowSize; iCount++) {
                        objRowElements[iCount] = m_view.getTableMain().getValueAt(iRow, iCount);
                    }

                    // Copy element to the clip board
                    m_model.copyToClipboard(objRowElements);

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addMenuCopyMainListener");

        // copy All: copy All the information in the Main Table.
        m_view.addMenuCopyAllMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The null and empty checks make the action do nothing rather than copy an empty
                // array.
                try {
                    //get Selected Row data
                    if (m_view.getTableMain() == null) {
                        return;
                    }

                    if (m_view.getTableMain().getRowCount() < 1) {
                        return;
                    }

                    // getRowCount counts rows in the view, so only rows passing the current filter
                    // are copied, in their sorted order.
                    int iRow = m_view.getTableMain().getRowCount();
                    int iColumn = m_view.getTableMain().getColumnCount();
                    // Example: 3 visible rows and 2 columns give a 3x2 array whose row i holds the
                    // Network and Owner of view row i.
                    Object[][] objRowElements = new Object[iRow][iColumn];

                    for (int iCountRow = 0; iCountRow < iRow; iCountRow++) {
                        for (int iCountColumn = 0; iCountColumn < iColumn; iCountColumn++) {
                            objRowElements[iCountRow][iCountColumn] = m_view.getTableMain().getValueAt(iCountRow, iCountColumn);
                        }
                    }

                    // Copy element to the clip
                    m_model.copyAllToClipboard(objRowElements);

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addMenuCopyAllMainListener");

        // Filter by
        m_view.addButtonFilterMainListener(new ActionListener() {
            // Filtering disables paging and loads all networks, so the filter applies across every
            // page, not just the one shown.
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Turn off pagination
                    m_view.getButtonNextMain().setEnabled(false);
                    m_view.getButtonPreviousMain().setEnabled(false);
                    m_view.getComboBoxMain().setEnabled(false);

                    // Clean the view
                    JTable jTable = m_view.getTableMain();

                    // Get all information
                    setTableData(jTable, m_model.getAllNetworks());

                    // setTableData installs a new TableRowSorter each time, so the sorter must be
                    // fetched after that call and the cast holds.
                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableMain().getRowSorter();
                    // The text is upper-cased and used as a regular expression;
                    // RowFilter.regexFilter finds matches anywhere in any column,
                    // case-sensitively, so typing "net" becomes "NET" and matches "MY_NETWORK" but
                    // not "my_network".
                    String szFilter = m_view.getFilterTextMain().getText().toUpperCase();

                    // Empty text removes the filter and shows all networks; an invalid pattern
                    // such as "(" throws, is caught and logged, and leaves every network listed
                    // with paging off.
                    if (szFilter.length() == 0) {
                        sorter.setRowFilter(null);
                    } else {
                        sorter.setRowFilter(RowFilter.regexFilter(szFilter));
                    }

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addButtonFilterMainListener");

        // Check on text field
        m_view.addFilterTextMainListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent ke) {
            }

            @Override
            public void keyPressed(KeyEvent ke) {

                // Filter elements
                int iKey = ke.getKeyCode();
                // Only the key code is checked, so Enter with any modifier also filters.
                if (iKey == KeyEvent.VK_ENTER) {
                    try {
                        // Turn off pagination
                        m_view.getButtonNextMain().setEnabled(false);
                        m_view.getButtonPreviousMain().setEnabled(false);
                        m_view.getComboBoxMain().setEnabled(false);

                        // Clean the view
                        JTable jTable = m_view.getTableMain();

                        // Get all information
                        setTableData(jTable, m_model.getAllNetworks());

                        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableMain().getRowSorter();
                        String szFilter = m_view.getFilterTextMain().getText().toUpperCase();

                        if (szFilter.length() == 0) {
                            sorter.setRowFilter(null);
                        } else {
                            sorter.setRowFilter(RowFilter.regexFilter(szFilter));
                        }

                    } catch (Exception ex) {
                        m_logger.error("addListenersMain()", ex);
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent ke) {
            }
        });
        m_logger.log("addListenersMain()", "Added addFilterTextMainListener");

        // Listener for create a Sem Network
        m_view.addMenuCreateNetworkMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                showCreateNetwork();
            }
        });
        m_logger.log("addListenersMain()", "Added addMenuCreateNetworkMainListener");

        // Listener for delete menu
        m_view.addMenuDeleteNetworkMainListener(new ActionListener() {
            // Delete flow: check the selection, open a dialog locked to the selected network,
            // validate the admin inputs, then delete on a background thread.
            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Validate selection
                    if (!validateSelection("delete network")) {
                        return;
                    }

                    // check DB version
                    boolean isDB_19_3_OrAfter = JdbcUtils.isDB_19_3_OrAfter(m_connManager.getConnectionDBC());

                    // The name comes from column 0 (Network) of the selected view row, which with
                    // sorting is still the row the user sees.
                    int iRow = m_view.getTableMain().getSelectedRow();
                    String networkName = m_view.getTableMain().getValueAt(iRow, 0).toString();

                    // open dialog for input
                    SemNetworkDialog netDialog = new SemNetworkDialog("delete", isDB_19_3_OrAfter);
                    netDialog.setNetworkName(networkName);
                    // The name is locked so the delete always targets the selected row.
                    netDialog.setNetworkNameEditable(false);
                    netDialog.setLocationRelativeTo(m_view);
                    // Keeps the dialog above the main window while it is open.
                    netDialog.setAlwaysOnTop(true);
                    // Closing the window disposes it without deleting anything, the same as
                    // Cancel.
                    netDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    // Cancel only disposes the dialog; no model call is made.
                    netDialog.addActionListenerToCancelButton(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            netDialog.dispose();
                            m_logger.log("addListenersMain()", "Canceled by User");
                        }
                    });
                    // OK checks the network name, admin user and admin password in that order; any
                    // null or empty value shows a warning and leaves the dialog open for
                    // correction.
                    netDialog.addActionListenerToOKButton(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            // get name value
                            final String networkName = netDialog.getNetworkName();
                            if (networkName == null || networkName.isEmpty()) {
                                JOptionPane.showMessageDialog(netDialog, "Invalid network name value.", "Warning", JOptionPane.WARNING_MESSAGE);
                                return;
                            }

                            // get DB admin user name
                            final String adminUser = netDialog.getDBadminUser();
                            if (adminUser == null || adminUser.isEmpty()) {
                                JOptionPane.showMessageDialog(netDialog, "Invalid admin user name value.", "Warning", JOptionPane.WARNING_MESSAGE);
                                return;
                            }

                            // get DB admin password
                            String sTmpPwd = netDialog.getDBadminPassword();
                            if (sTmpPwd == null || sTmpPwd.isEmpty()) {
                                JOptionPane.showMessageDialog(netDialog, "Invalid admin password value.", "Warning", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // Copied into a final local so the worker below can capture it.
                            final String adminPwd = sTmpPwd;

                            // The delete runs off the event thread so the window stays responsive
                            // while the database works.
                            SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {
                                @Override
                                protected Boolean doInBackground() throws Exception {
                                    publish(10);
                                    // The pause lets process show the busy cursor and loader
                                    // before the database call starts.
                                    waitFor(1000);
                                    // An exception thrown by deleteNetwork is kept by the worker
                                    // and surfaces from get() in done.
                                    boolean bOK = m_model.deleteNetwork(networkName, adminUser, adminPwd);
                                    return bOK;
                                }

                                @Override
                                protected void process(List<Integer> chunks) {
                                    // The busy cursor and loader are shown over the dialog, not
                                    // the main window.
                                    setBusyCursor(netDialog, "Deleting Semantic Network");
                                }

                                @Override
                                protected void done() {

                                    // The cursor and loader are restored first so the result
                                    // message appears on a normal cursor.
                                    setNormalCursor(netDialog);
                                    // Starts as false so an exception from get(), whether from
                                    // deleteNetwork or an interrupt, is reported as a failed
                                    // delete.
                                    boolean bOK = false;

                                    try {
                                        bOK = get();
                                    } catch (Exception ex) {
                                        m_logger.error("addListenersMain()", ex);
                                    }

                                    // Let user know if deleted
                                    if (bOK) {
                                        // On success the table reloads through updateTable and
                                        // returns to the first page.
                                        JOptionPane.showMessageDialog(
                                                netDialog,
                                                "Semantic network '" + networkName + "' is deleted.",
                                                "Information",
                                                JOptionPane.INFORMATION_MESSAGE);
                                        // Refresh the table
                                        updateTable();

                                    } else {
                                        // The model's last error text explains the failure; the
                                        // dialog is disposed after either message.
                                        JOptionPane.showMessageDialog(
                                                netDialog,
                                                "Unable to delete semantic network: " + m_model.getError(),
                                                "Error",
                                                JOptionPane.ERROR_MESSAGE
                                        );
                                    }

                                    // destroy dialog
                                    netDialog.dispose();
                                }
                            };

                            // send the worker to work
                            worker.execute();
                        }
                    });

                    // show dialog
                    netDialog.setVisible(true);

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addMenuDeleteNetworkMainListener");

        // Listener for Previous button
        m_view.addButtonPreviousMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Page numbers are 1-based in the model, so page 1 is the first.
                    int iNext = m_model.getCurrentNetworkPage() - 1;
                    m_model.changeNetworkPage(iNext);

                    // Set new table information
                    JTable jTable = m_view.getTableMain();
                    setTableData(jTable, m_model.getNetworks());

                    // Previous stays enabled only while a page before the current one exists.
                    if (m_model.getCurrentNetworkPage() == 1) {
                        m_view.getButtonPreviousMain().setEnabled(false);
                    } else {
                        m_view.getButtonPreviousMain().setEnabled(true);
                    }

                    // After moving back there is always a later page, so Next is enabled.
                    m_view.getButtonNextMain().setEnabled(true);
                    // The combo index is the page number minus one; changing the selection fires
                    // the combo's action listener, which loads the same page and recomputes both
                    // buttons.
                    m_view.getComboBoxMain().setSelectedIndex(iNext - 1);

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addButtonPreviousMainListener");

        // Listener for Next button
        m_view.addButtonNextMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    int iNext = m_model.getCurrentNetworkPage() + 1;
                    m_model.changeNetworkPage(iNext);

                    // Set new table information
                    JTable jTable = m_view.getTableMain();
                    setTableData(jTable, m_model.getNetworks());

                    // Next is disabled once the current page is the last one.
                    if (m_model.getNetworkPages() == m_model.getCurrentNetworkPage()) {
                        m_view.getButtonNextMain().setEnabled(false);
                    } else {
                        m_view.getButtonNextMain().setEnabled(true);
                    }

                    // After moving forward there is always an earlier page, so Previous is
                    // enabled.
                    m_view.getButtonPreviousMain().setEnabled(true);
                    m_view.getComboBoxMain().setSelectedIndex(iNext - 1);

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addButtonNextMainListener");

        // Listener for Page
        m_view.addComboMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The combo entries are built in startTableControls as "1".."N", so index plus
                    // one is the page number.
                    int iNext = m_view.getComboBoxMain().getSelectedIndex() + 1;
                    m_model.changeNetworkPage(iNext);

                    // Set new table information
                    JTable jTable = m_view.getTableMain();
                    setTableData(jTable, m_model.getNetworks());

                    // Set Button Status
                    if (m_model.getCurrentNetworkPage() == 1) {
                        m_view.getButtonPreviousMain().setEnabled(false);
                    } else {
                        m_view.getButtonPreviousMain().setEnabled(true);
                    }

                    // Next is enabled unless the last page is shown; with a single page both
                    // buttons end up disabled.
                    if (m_model.getNetworkPages() == m_model.getCurrentNetworkPage()) {
                        m_view.getButtonNextMain().setEnabled(false);
                    } else {
                        m_view.getButtonNextMain().setEnabled(true);
                    }

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addComboMainListener");

        // Listener for Show button
        m_view.addButtonShowAllMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Turn off pagination
                    m_view.getButtonNextMain().setEnabled(false);
                    m_view.getButtonPreviousMain().setEnabled(false);
                    m_view.getComboBoxMain().setEnabled(false);

                    // Clean the view
                    JTable jTable = m_view.getTableMain();

                    // Get all information
                    setTableData(jTable, m_model.getAllNetworks());

                } catch (Exception ex) {
                    m_logger.error("addListenersMain()", ex);
                }
            }
        });
        m_logger.log("addListenersMain()", "Added addButtonShowAllMainListener");

        m_logger.log("addListenersMain()", "Finished");
    }

    /**
     * Adds another listener to the same Filter button that filters the main table by the view's
     * model text field; it runs each time showCreateNetwork opens a dialog, adding one listener
     * per call.
     */
    private void addListenersCreateNetwork() {
        String szMethod = "addListenersCreateEnt()";
        m_logger.log("addListenersCreateEnt()", "Started");

        // Filter by Model
        m_view.addButtonFilterMainListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Filter the main table by the model text
                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableMain().getRowSorter();
                    // Same rule as the main filter: upper-cased text used as a regex matched in
                    // any column, and empty text clears the filter.
                    String szFilter = m_view.getTextModel().getText().toUpperCase();

                    if (szFilter.length() == 0) {
                        sorter.setRowFilter(null);
                    } else {
                        sorter.setRowFilter(RowFilter.regexFilter(szFilter));
                    }

                } catch (Exception ex) {
                    m_logger.error("addListenersCreateEnt()", ex);
                }
            }
        });
        m_logger.log("addListenersCreateEnt()", "Added addButtonFilterModelListener");

    }

    /**
     * Compares the character with the ten ASCII digits one by one: '7' matches at index 7 and
     * returns true, while any other character, including non-ASCII digits that Character.isDigit
     * would accept, returns false.
     */
    private boolean isNumber(char cValue) {
        char[] arrValues = new char[10];
        arrValues[0] = '0';
        arrValues[1] = '1';
        arrValues[2] = '2';
        arrValues[3] = '3';
        arrValues[4] = '4';
        arrValues[5] = '5';
        arrValues[6] = '6';
        arrValues[7] = '7';
        arrValues[8] = '8';
        arrValues[9] = '9';

        // Stops at the first match; a non-digit is compared with all ten entries before false is
        // returned.
        for (int iCount = 0; iCount < arrValues.length; iCount++) {
            if (cValue == arrValues[iCount]) {
                return true;
            }
        }

        return false;
    }

    /**
     * szError is the action phrase in the message: "copy" gives "No element selected to copy."
     * followed by a prompt to select a network.
     */
    private boolean validateSelection(String szError) {
        String szMethod = "validateSelection()";

        m_logger.log(szMethod, "Started");

        try {
            // Validate that a row is selected
            int iRow = m_view.getTableMain().getSelectedRow();
            int iRowSize = m_view.getTableMain().getColumnCount();

            // Any selected row passes, whether or not a filter is active.
            if (iRow >= 0) {
                return true;
            }

            String szMessage = "No element selected to " + szError + ".";
            szMessage += "\nPlease select a network from the table.";

            // The message is modal over the main window; the caller returns after it is dismissed.
            JOptionPane.showMessageDialog(m_view, szMessage);

            return false;

        } catch (Exception ex) {
            // An exception, such as a missing table, is logged and the method falls through to
            // false without any message.
            m_logger.error(szMethod, ex);
        } finally {
            // Runs on every path, including the early returns above.
            m_logger.log(szMethod, "Finished");
        }

        return false;

    }

    /**
     * Sleeps the calling thread; every call in this class is inside a worker's doInBackground, so
     * the event thread is never blocked by it.
     */
    private void waitFor(int iMillis) {
        String szMethod = "waitFor()";
        m_logger.log(szMethod, "Started");
        try {
            // If the thread is interrupted, the exception is logged and the method returns early.
            Thread.sleep(iMillis);
        } catch (Exception ex) {
            m_logger.log(szMethod, "No Wait allowed");
        }
    }

    /**
     * Uses two separate try blocks so a failure to set the cursor does not stop the loader
     * animation from showing.
     */
    private void setBusyCursor(Component component, String szTextLoader) {
        String szMethod = "setBusyCursor()";
        m_logger.log(szMethod, "Started");

        try {
            m_logger.log(szMethod, "Cursor set to Busy");
            // The wait cursor applies to the given component, the main window or a dialog.
            component.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        // show animation
        try {
            m_logger.log(szMethod, "Show Animation");
            // The loader shown here is the one setNormalCursor later disposes through
            // getDisplayLoader.
            m_animations.displayLoader(szTextLoader, component);
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Mirrors setBusyCursor: restores the cursor and disposes the loader, each in its own try
     * block so one failure does not skip the other.
     */
    private void setNormalCursor(Component component) {
        String szMethod = "setNormalCursor()";
        m_logger.log(szMethod, "Started");

        // set normal cursor
        try {
            m_logger.log(szMethod, "Cursor set to normal");
            // Restores the default cursor on the same component that setBusyCursor changed.
            component.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        // Remove the animation
        try {
            m_logger.log(szMethod, "Removing Animation");
            // Any exception from getting or disposing the loader is only logged; the cursor above
            // is already restored.
            m_animations.getDisplayLoader().dispose();
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Checks that every character code lies in 48..57, the ASCII digits: "12a" fails at 'a' (97)
     * and returns false; an empty string skips the loop and returns true; null throws inside the
     * try and returns false.
     */
    private boolean isNumber(String szValue) {
        String szMethod = "isNumber()";

        m_logger.log(szMethod, "Started");

        try {
            for (int iCount = 0; iCount < szValue.length(); iCount++) {
                char cData = szValue.charAt(iCount);

                // The char widens to its numeric code, so the range test below works on code
                // points.
                int iASCII = cData;

                // Returns at the first non-digit, logging its code.
                if (iASCII < 48 || iASCII > 57) {
                    m_logger.log(szMethod, "ASCII: " + iASCII + "is not a number");
                    return false;
                }
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            m_logger.log(szMethod, "Finished");
            // Any exception, such as a null argument, counts as not a number.
            return false;
        }

        m_logger.log(szMethod, "Finished");
        return true;
    }

    /**
     * Reloads the networks, shows the model's current page and resets the paging controls.
     */
    private void updateTableMain() {
        String szMethod = "updateTableMain()";
        m_logger.log(szMethod, "Started");
        // Reload the networks from the model
        m_model.updateNetworks(true);

        // getNetworks supplies the rows of the current page, the same call the paging listeners
        // use after changing the page.
        JTable table = m_view.getTableMain();
        setTableData(table, m_model.getNetworks());

        // Configure the next and previous buttons for the proper handling
        startTableControls();

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Sets the paging controls for the first page after a reload: with 3 pages, Next is enabled
     * and the combo holds "1", "2", "3"; with 1 page, Next is disabled.
     */
    private void startTableControls() {
        String szMethod = "startTableControls()";
        m_logger.log(szMethod, "Started");

        try {
            // Configure Buttons
            if (m_model.getNetworkPages() == m_model.getCurrentNetworkPage()) {
                m_view.getButtonNextMain().setEnabled(false);
            } else {
                m_view.getButtonNextMain().setEnabled(true);
            }

            // Current page is always 1
            m_view.getButtonPreviousMain().setEnabled(false);
            // Re-enables the combo that the filter and show-all actions disable.
            m_view.getComboBoxMain().setEnabled(true);

            // Add pages to combo box
            String[] szElements = new String[m_model.getNetworkPages()];
            for (int iCount = 0; iCount < m_model.getNetworkPages(); iCount++) {
                szElements[iCount] = (iCount + 1) + "";
            }

            // The model is taken from a temporary JComboBox built from the labels, whose model
            // selects the first entry when there is one.
            m_view.getComboBoxMain().setModel(new JComboBox<>(szElements).getModel());

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");

    }

    /**
     * Rebuilds the table from objResult, one row per entry, using the first two elements of each
     * entry as Network and Owner.
     */
    private void setTableData(JTable jTable, Object[][] objResult) {
        String szMethod = "setTableData()";
        m_logger.log(szMethod, "Started");

        try {
            // Initial column Names in the table
            String[] objColumnNames = new String[2];
            objColumnNames[0] = "Network";
            objColumnNames[1] = "Owner";

            // Create the Internal model table
            DefaultTableModel tableModel = createTableModel(objColumnNames);

            // Add the information to the table
            for (int iCount = 0; iCount < objResult.length; iCount++) {
                // Each row is cloned and then its first two values are appended at the end of the
                // model, keeping the order of objResult.
                Object[] objData = objResult[iCount].clone();

                tableModel.insertRow(
                        tableModel.getRowCount(),
                        new Object[]{
                            objData[0],
                            objData[1]}
                );

            }

            // A new renderer instance is created on each call.
            MyTableCellRender myRender = new MyTableCellRender(false);

            // Set the model to the Table
            jTable.setModel(tableModel);
            // The default Object renderer covers both columns, since DefaultTableModel reports
            // Object as every column's class.
            jTable.setDefaultRenderer(Object.class, myRender);
            // Single selection means getSelectedRow identifies exactly one network for copy and
            // delete.
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Column order is fixed, so column 0 always holds the network name that delete reads.
            jTable.getTableHeader().setReorderingAllowed(false);

            m_logger.log(szMethod, "New Table Render: Single Selection, No Editing");

            // Add setting for the table
            addTableSorter(jTable);

            // Only one width is given, so only column 0 (Network) gets a preferred width of 320;
            // Owner keeps its default.
            int[] iColumn = new int[]{
                320
            };
            // A null or short objResult would already have thrown before setModel, leaving the
            // previous table in place.
            changeTableColumnSize(iColumn, jTable);
            m_logger.log(szMethod, "Column size: " + iColumn);

            // Set Border between columns
            int iMargin = 5;
            // Adds 5 pixels of spacing between columns.
            jTable.getColumnModel().setColumnMargin(iMargin);
            m_logger.log(szMethod, "Column Margin set to: " + iMargin);

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Returns a model with the given column names; if that fails, an empty model with no columns
     * is returned instead.
     */
    private DefaultTableModel createTableModel(String[] objColumnNames) {
        String szMethod = "createTableModel()";
        m_logger.log(szMethod, "Started");

        try {
            m_logger.log(szMethod, "Started createTableModel(String[] objColumnNames)");
            // A new model per call, so rows from the previous table never carry over.
            DefaultTableModel tableModel = new DefaultTableModel();

            // Add Columns
            tableModel.setColumnIdentifiers(objColumnNames);
            m_logger.log(szMethod, "Finished createTableModel(String[] objColumnNames)");
            return tableModel;

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");

        }

        // Reached only when an exception was caught above.
        return new DefaultTableModel();
    }

    /**
     * Binds a new sorter to the table's current model, so it must run after setModel; the filter
     * listeners rely on this sorter when they cast getRowSorter.
     */
    private void addTableSorter(JTable jTable) {
        String szMethod = "addTableSorter()";
        m_logger.log(szMethod, "Started");

        try {
            TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
            // Setting the sorter replaces any previous one and its filter, and lets users sort by
            // clicking the column headers.
            jTable.setRowSorter(sorter);
            m_logger.log(szMethod, "Added Sorter to Table");
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Sets the preferred width of column i to iSizes[i]; more sizes than columns throws on the
     * first missing column, which is logged, and earlier widths stay applied.
     */
    private void changeTableColumnSize(int[] iSizes, JTable jTable) {
        String szMethod = "addTableSorter()";
        m_logger.log(szMethod, "Started");

        try {
            for (int iCount = 0; iCount < iSizes.length; iCount++) {
                // Preferred width is a hint the table can adjust when it lays out its columns.
                jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Reads column 0 (Network) and column 1 (Owner) of the selected view row.
     */
    private void showNetworkProperties() {
        final String szMethod = "showNetworkProperties()";
        m_logger.log(szMethod, "Started");

        int iRow = m_view.getTableMain().getSelectedRow();
        String networkName = m_view.getTableMain().getValueAt(iRow, 0).toString();
        String networkOwner = m_view.getTableMain().getValueAt(iRow, 1).toString();

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Show a dialog to create a new semantic network.
     */
    private void showCreateNetwork() {
        // Create flow: adds the model-text filter listener, checks the database version, resets
        // the sorter, then opens a dialog that lists the user's tablespaces.
        final String szMethod = "showCreateNetwork()";
        m_logger.log(szMethod, "Started");

        try {
            // Listen for filtering of the main table
            addListenersCreateNetwork();

            // check DB version
            boolean isDB_19_3_OrAfter = JdbcUtils.isDB_19_3_OrAfter(m_connManager.getConnectionDBC());

            // Add a sorter to the table
            addTableSorter(m_view.getTableMain());

            // create dialog
            SemNetworkDialog netDialog = new SemNetworkDialog("create", isDB_19_3_OrAfter);
            // The tablespace names are loaded from the model before the dialog is shown so it can
            // offer them as choices.
            java.util.List tablespaceNames = m_model.getUserTablespaceNames();
            netDialog.setTablespaceNames(tablespaceNames);
            // The dialog is centred over the main window.
            netDialog.setLocationRelativeTo(m_view);
            netDialog.setAlwaysOnTop(true);
            netDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            netDialog.addActionListenerToCancelButton(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    netDialog.dispose();
                    m_logger.log(szMethod, "Canceled by User");
                }
            });
            // OK checks only the network name and the tablespace; the admin user and password are
            // passed on as the dialog returns them.
            netDialog.addActionListenerToOKButton(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    // get name value
                    final String networkName = netDialog.getNetworkName();
                    // A null or empty name shows a warning and keeps the dialog open.
                    if (networkName == null || networkName.isEmpty()) {
                        JOptionPane.showMessageDialog(netDialog, "Invalid network name value.", "Warning", JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                    // get DB admin user name
                    final String adminUser = netDialog.getDBadminUser();
                    // get DB admin password
                    final String adminPwd = netDialog.getDBadminPassword();

                    // get tablespace name
                    final String tablespaceName = netDialog.getTablespaceName();
                    // A null or empty tablespace shows a warning and keeps the dialog open.
                    if (tablespaceName == null || tablespaceName.isEmpty()) {
                        JOptionPane.showMessageDialog(netDialog, "Invalid tablespace name value.", "Warning", JOptionPane.WARNING_MESSAGE);
                        return;
                    }

                    // The create runs off the event thread; process shows the loader and done
                    // reports the result.
                    SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {
                        @Override
                        protected Boolean doInBackground() throws Exception {
                            publish(10);
                            waitFor(1000);
                            // An exception thrown by createNetwork surfaces from get() in done.
                            boolean bOK = m_model.createNetwork(networkName, adminUser, adminPwd, tablespaceName);
                            return bOK;
                        }

                        @Override
                        protected void process(List<Integer> chunks) {
                            // The busy cursor and loader are shown over the dialog while the
                            // network is created.
                            setBusyCursor(netDialog, "Creating Semantic Network");
                        }

                        @Override
                        protected void done() {

                            setNormalCursor(netDialog);
                            // Starts as false so an exception from get() is reported as a failed
                            // create.
                            boolean bOK = false;

                            try {
                                bOK = get();
                            } catch (Exception ex) {
                                m_logger.error(szMethod, ex);
                            }

                            // Let user know if created
                            if (bOK) {
                                // On success the table reloads through updateTable, which resets
                                // the page controls.
                                JOptionPane.showMessageDialog(
                                        netDialog,
                                        "Semantic network '" + networkName + "' has been created.",
                                        "Information",
                                        JOptionPane.INFORMATION_MESSAGE);
                                // Refresh the table
                                updateTable();

                            } else {
                                // The model's last error text explains the failure; the dialog is
                                // disposed after either message.
                                JOptionPane.showMessageDialog(
                                        netDialog,
                                        "Unable to create semantic network: " + m_model.getError(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE
                                );
                            }

                            // destroy dialog
                            netDialog.dispose();
                        }
                    };

                    // send the worker to work
                    worker.execute();
                }
            });

            // show dialog
            netDialog.setVisible(true);

        } catch (Exception ex) {
            // A failure before the dialog shows, such as in the version check or tablespace
            // lookup, is only logged and no dialog appears.
            m_logger.error(szMethod, ex);
        }

        // Logged once setVisible returns, while the dialog may still be open.
        m_logger.log(szMethod, "Finished");
    }

}
