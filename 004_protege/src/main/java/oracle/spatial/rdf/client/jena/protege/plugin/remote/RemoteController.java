/*
 * Drives a Swing window that lists remote ontology entries in a three-column table (name, axiom
 * count, shortened URL). It lets the user page, filter, copy, import, add, remove and reset those
 * entries, and edit proxy settings. The constructor applies the saved proxy settings, builds the
 * model and view, wires the listeners, then centers and shows the window. The table is filled from
 * the model only through refreshTable (current list), changePage (one page) or showAll (every
 * available element), and each of them builds a fresh table model, renderer, sorter and column
 * widths. Longer actions run in a SwingWorker that shows a busy cursor and loader, runs the table
 * update on the event thread and keeps the loader up for half a second.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.NyxConfigManager;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.remote.bulk.BulkRemoteController;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Implements the message-constants interface so its constants can be used unqualified; holds the
 * model, the view and the dialog widgets that its listeners share.
 */
public class RemoteController implements OracleProtegeClientMessageConstants {

	//Constants
	private final String INFO = "Choose results per page:\n";
	/**
	 * Column header strings. refreshTable, changePage and showAll all build their tables with
	 * NAME, AXIOM and URL in that order, matching the widths 180, 80 and 380.
	 */
	private final String NAME = "Name";
	private final String DL = "DL";
	private final String AXIOM = "Axioms";
	private final String URL = "URL";
	/**
	 * Text shown by the loader while a worker rebuilds the table.
	 */
	private final String UPDATE = "Updating";
	private final String WARN = "Warning";
	/**
	 * RESET and DELETE are the questions asked by the yes/no confirmations for restoring the list
	 * and removing a row.
	 */
	private final String RESET = "Do you wish to restore the Models list to default values?";
	private final String DELETE = "Do you wish to delete the selected Model?";
	/**
	 * WP1 and WPT2 are joined into the single warning shown before the bulk selection dialog.
	 */
	private final String WP1 = "Select the Ontologys you wish to import.\n";
	private final String WPT2 = "Make sure you have the proper license before downloading.";

	//For pop up
	private JButton buttonOK;
	/**
	 * Add-URL dialog widgets. displayAddUrl replaces them with new instances on each call, and
	 * addUrlValue attaches its listeners to whichever instances are current.
	 */
	private JButton buttonCancel;
	private JTextField textName;
	private JTextField textUrl;

	//for proxy
	private JCheckBox checkboxProxy;
	/**
	 * Proxy dialog widgets. displayProxySettings recreates them each time, and the OK listener in
	 * defineProxySettings reads them.
	 */
	private JTextField textProxyHost;
	private JTextField textProxyPort;
	private JButton buttonProxyOK;
	private JButton buttonProxyCancel;

	//Private members
	private RemoteModel m_model;
	/**
	 * The model supplies rows, page counts and URLs; the view supplies the window, the table and
	 * the controls. Both are created in the constructor and never replaced.
	 */
	private RemoteView m_view;
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private OWLWorkspace m_workspace;
	private ConnectionManager m_connManager;
	NyxConfigManager m_nyx;
	/**
	 * Recreated every time the table model is rebuilt and installed as the default renderer for
	 * Object cells.
	 */
	MyTableCellRender m_render;
	/**
	 * Loader animation shown by setBusyCursor and disposed by setNormalCursor; a single instance
	 * serves every worker.
	 */
	private AnimationManager m_loader = new AnimationManager("black_loader.gif");

	/**
	 * Default constructor
	 * @param workspace OWLWorkspace
	 * @param connManager ConnectionManager
	 */
	public RemoteController(OWLWorkspace workspace, ConnectionManager connManager) {
		//Getting info
		m_workspace = workspace;
		m_connManager = connManager;
		//Getting NyxConfManager
		m_nyx = new NyxConfigManager();
		//Getting proxy settings and setting them
		CSVLoader loader = new CSVLoader("proxysettings");
		Object[][] arrResults = loader.getValues();
		// Proxy settings are applied only when the file holds exactly one row of three values: use
		// flag, host and port. A missing or differently shaped file leaves the JVM proxy settings
		// untouched. They are applied before the model and view are created.
		if (arrResults != null && arrResults.length == 1 && arrResults[0].length == 3) {			
			// Boolean parsing yields true only for the text "true" in any letter case; any other
			// text, such as "yes", means no proxy.
			boolean useProxy = new Boolean(arrResults[0][0].toString());
			String host = arrResults[0][1].toString();
			String port = arrResults[0][2].toString();
			Utils.updateSystemProxySettings(useProxy, host, port);
		}
		//Defining model and view
		m_model = new RemoteModel(workspace, connManager);
		m_view = new RemoteView(workspace,connManager);
		//Adding listeners
		addListeners();
		//Alling window
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers horizontally and raises the window above vertical center by a sixth of the free
		// height. For a 1920x1080 screen and a 640x480 window, x = 640 and y = 300 - 100 = 200.
		int WWith      = m_view.getMainGUI().getSize().width;
		int WHeigth    = m_view.getMainGUI().getSize().height;
		int x         = (dim.width-WWith) / 2;
		int y         = (dim.height-WHeigth) / 2 - ((dim.height-WHeigth)/6);
		m_view.getMainGUI().setLocation(x, y);
		//Updating table
		refreshTable();
		//Displaying Window
		m_view.getMainGUI().setVisible(true);
	}

	/**
	 * Method that adds the needed listeners to the view components
	 */
	private void addListeners() {
		// Every anonymous listener below captures this tag, so their errors are logged under
		// addListeners().
		final String szMethod = "addListeners()";
		m_logger.log(szMethod, "Started");

		m_view.addListenerUpdate(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Worker pattern repeated below. publish triggers process on the event thread,
				// which sets the busy cursor and shows the loader. doInBackground then blocks in
				// invokeAndWait until the table rebuild finishes on the event thread, and the 500
				// ms sleep keeps the loader visible. done restores the cursor and disposes the
				// loader even when doInBackground threw.
				SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
					protected Boolean doInBackground() throws Exception {
						//For the cursor and the loader
						this.publish(10);
						//Updating, on the event thread, which alone may change Swing components
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								refreshTable();
							}
						});
						//Waiting
						waitFor(500);
						return true;
					}

					// process may receive several published values at once; the value 10 itself is
					// never read.
					protected void process(List<Integer> chunks) { 
						setBusyCursor(m_view.getMainGUI(),UPDATE);
					}

					protected void done() { 
						setNormalCursor(m_view.getMainGUI());
					} };
					worker.execute();
			}
		});
		m_logger.log(szMethod, "Added Update Listeners");

		m_view.addListenerPagination(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					//Creating intfirmation dialog
					Object[] possibilities = {"5", "10", "15", "20", "25","50","75","100"};
					// Returns null when the dialog is cancelled, otherwise one of the listed
					// strings, so the parseInt below cannot fail on a chosen value.
					String szOption = (String)JOptionPane.showInputDialog(m_view.getMainGUI(), INFO, "Pagination", JOptionPane.PLAIN_MESSAGE, null, possibilities, "5");
					//Selecting value to pagination
					if ( (szOption != null) && (szOption.length() > 0) ) {
						m_logger.log(szMethod, "Pagination changed to " + szOption);
						// The page size is stored in the model before the worker starts, so the
						// refresh runs after the change.
						m_model.setPagination(Integer.parseInt(szOption));
						SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
							protected Boolean doInBackground() throws Exception {
								//For the cursor and the loader
								this.publish(10);
								//Updating, on the event thread, which alone may change Swing components
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										refreshTable();
									}
								});
								//Waiting
								waitFor(500);
								return true;
							}

							protected void process(List<Integer> chunks) { 
								setBusyCursor(m_view.getMainGUI(),UPDATE);
							}

							protected void done() { 
								setNormalCursor(m_view.getMainGUI());
							} };
							worker.execute();
					}
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
			}
		});
		m_logger.log(szMethod, "Added Pagination Listeners");
		
		m_view.addListenerProxySettings(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					defineProxySettings();
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
			}
		});
		m_logger.log(szMethod, "Added Proxy Settings Listeners");

		m_view.addListenerCopy(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					// getSelectedRow and getValueAt both use view indices, so the copied values
					// match the row as displayed after sorting. With no selection the index is -1,
					// getValueAt throws and the exception is only logged.
					int iRow = m_view.getTable().getSelectedRow();
					int iRowSize = m_view.getTable().getColumnCount();
					Object[] objRowElements = new Object[iRowSize];
					for (int iCount = 0; iCount < iRowSize; iCount++) {
						objRowElements[iCount] = m_view.getTable().getValueAt(iRow, iCount);
					}
					m_model.copyToClipboard(objRowElements);
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
			}
		});
		m_logger.log(szMethod, "Added Copy Listeners");

		m_view.addListenerCopyAll(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					if (m_view.getTable() == null) {
						return;
					}
					if (m_view.getTable().getRowCount() < 1) {
						return;
					}
					// The row count of the table is the number of rows passing the current filter,
					// so exactly the visible rows are copied, in displayed order, one array per
					// row.
					int iRow = m_view.getTable().getRowCount();
					int iColumn = m_view.getTable().getColumnCount();
					Object[][] objRowElements = new Object[iRow][iColumn];
					for (int iCountRow = 0; iCountRow < iRow; iCountRow++) {
						for (int iCountColumn = 0; iCountColumn < iColumn; iCountColumn++) {
							objRowElements[iCountRow][iCountColumn] = m_view.getTable().getValueAt(iCountRow, iCountColumn);
						}
					}
					m_model.copyAllToClipboard(objRowElements);
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
			}
		});
		m_logger.log(szMethod, "Added Copy All Listeners");

		m_view.addListenerURL(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					// Only the first two columns (name and axiom count) are passed to getURL,
					// while the import action passes the whole row. The resolved URL is copied as
					// a one-element row.
					int iRow = m_view.getTable().getSelectedRow();
					m_view.getTable().getColumnCount();
					Object[] objRowElements = new Object[1];
					Object[] objValues = new Object[2];
					objValues[0] = m_view.getTable().getValueAt(iRow, 0);
					objValues[1] = m_view.getTable().getValueAt(iRow, 1);
					objRowElements[0] = m_model.getURL(objValues);
					m_model.copyToClipboard(objRowElements);
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
			}
		});

		m_logger.log(szMethod, "Added Copy Listeners");

		// Show All fetches every available element through the database connection, so it runs
		// under the same busy-cursor worker as a refresh.
		m_view.getShowAll().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
					protected Boolean doInBackground() throws Exception {
						//For the cursor and the loader
						this.publish(10);
						//Updating, on the event thread, which alone may change Swing components
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								showAll();
							}
						});
						//Waiting
						waitFor(500);
						return true;
					}
					protected void process(List<Integer> chunks) { 
						setBusyCursor(m_view.getMainGUI(),UPDATE);
					}

					protected void done() { 
						setNormalCursor(m_view.getMainGUI());
					} };
					worker.execute();
			}
		});
		m_logger.log(szMethod, "Added Show All Listeners");

		// The Filter button and the Enter key in the filter field both run filterResults.
		m_view.getFilter().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterResults();
			}
		});

		m_view.getFilterText().addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) { }

			public void keyPressed(KeyEvent e) {
				// Only Enter is handled, in keyPressed; keyTyped and keyReleased are left empty.
				if (e.getKeyCode()==KeyEvent.VK_ENTER) {
					filterResults();
				}
			}

			public void keyReleased(KeyEvent k) { }
		});
		m_logger.log(szMethod, "Added Filter Listeners");

		m_view.getNext().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The page is written to the model and read back, so changePage receives whatever
				// the model stored. changePage ignores any page above the page count.
				m_model.setPage(m_model.getCurrentPage() + 1);
				changePage(m_model.getCurrentPage());
			}
		});
		m_logger.log(szMethod, "Added Next Listeners");

		m_view.getPrevious().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_model.setPage(m_model.getCurrentPage()-1);
				changePage(m_model.getCurrentPage());
			}
		});
		m_logger.log(szMethod, "Added Previous Listeners");

		m_view.getCombo().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Combo indices start at 0 and pages at 1, so index 2 selects page 3.
				int iNext = m_view.getCombo().getSelectedIndex()+1;
				m_model.setPage(iNext);
				changePage(m_model.getCurrentPage());
			}
		});
		m_logger.log(szMethod, "Added Combo Listeners");

		m_view.addListenerImport(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					int iRow = m_view.getTable().getSelectedRow();
					// Import needs a selected row; without one a warning is shown and nothing
					// loads.
					if(iRow < 0){
						showMessage(m_view.getMainGUI(),WARN,"Select an ontology row in table.");
						return;
					}

					int iRowSize = m_view.getTable().getColumnCount();
					Object[] objRowElements = new Object[iRowSize];
					for (int iCount = 0; iCount < iRowSize; iCount++) {
						objRowElements[iCount] = m_view.getTable().getValueAt(iRow, iCount);
					}
					// getURL resolves the full URL from the row values, and loading is attempted
					// only when it returns a non-null URL.
					String szURL = m_model.getURL(objRowElements);
					if (szURL != null) {
						m_model.loadURL(m_view.getMainGUI(), szURL);
					}
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}		
			}
		});
		m_logger.log(szMethod, "Added Import Listeners");

		m_view.addListenerChoose(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Loads an ontology from a URL chosen outside the table; the model handles the
				// whole interaction with the user.
				m_model.loadRemoteURL(m_view.getMainGUI());	
			}
		});
		m_logger.log(szMethod, "Added Import Remote Listeners");

		m_view.addListenerBulk(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showMessage uses a modal message dialog, so the license warning blocks until it
				// is dismissed, and only then does the bulk selection dialog open.
				showMessage(m_view.getMainGUI(),WARN,WP1+WPT2);

				//Showing available attachments to select
				BulkRemoteController remote = new BulkRemoteController(m_connManager);
				remote.showSelectAttachments(m_view.getMainGUI());
			}
		});
		m_logger.log(szMethod, "Added Bulk Loader Listeners");

		m_view.addListenerRemoveUrl(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					// Row values are read on the event thread before the confirmation, so the
					// worker removes the row that was selected when the action fired.
					int iRow = m_view.getTable().getSelectedRow();
					int iRowSize = m_view.getTable().getColumnCount();
					Object[] objRowElements = new Object[iRowSize];
					for (int iCount = 0; iCount < iRowSize; iCount++) {
						objRowElements[iCount] = m_view.getTable().getValueAt(iRow, iCount);
					}
					int iOption = JOptionPane.showConfirmDialog(m_view.getMainGUI(), DELETE, WARN, JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (iOption == JOptionPane.YES_OPTION) {
						// removeElement runs on the worker thread, off the event thread, before
						// the table is rebuilt.
						SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
							protected Boolean doInBackground() throws Exception {
								//For the cursor and the loader
								this.publish(10);
								//Setting element
								m_model.removeElement(objRowElements);
								//Updating, on the event thread, which alone may change Swing components
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										refreshTable();
									}
								});
								//Waiting
								waitFor(500);
								return true;
							}

							protected void process(List<Integer> chunks) { 
								setBusyCursor(m_view.getMainGUI(),UPDATE);
							}

							protected void done() { 
								setNormalCursor(m_view.getMainGUI());
							} };
							worker.execute();
					}
				}catch (Exception ex) {
					// Failures here are logged as warnings rather than errors.
					m_logger.warn(szMethod, ex);
				}
			}
		});
		m_logger.log(szMethod, "Added Remove URL Listeners");

		m_view.addListenerClearUrl(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try{
					int iOption = JOptionPane.showConfirmDialog(m_view.getMainGUI(), RESET, WARN, JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if (iOption == JOptionPane.YES_OPTION) {
						// The table is refreshed only when the model reports that the reset
						// succeeded.
						if (m_model.resetList() == true) {
							SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
								protected Boolean doInBackground() throws Exception {
									//For the cursor and the loader
									this.publish(10);
									//Updating, on the event thread, which alone may change Swing components
									SwingUtilities.invokeAndWait(new Runnable() {
										public void run() {
											refreshTable();
										}
									});
									//Waiting
									waitFor(500);
									return true;
								}
								protected void process(List<Integer> chunks) { 
									setBusyCursor(m_view.getMainGUI(),UPDATE);
								}

								protected void done() { 
									setNormalCursor(m_view.getMainGUI());
								} };
								worker.execute();
						}
					}
				}catch (Exception ex) {
					m_logger.error(szMethod, ex);
				}
			}
		});
		m_logger.log(szMethod, "Added Restore URL Listeners");

		m_view.addListenerAddUrl(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addUrlValue();
			}
		});
		m_logger.log(szMethod, "Added Add URL Listeners");

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Method that updates table data
	 */
	private void refreshTable() {
		final String szMethod = "refreshTable()";
		try{
			m_logger.log(szMethod, "Started");
			// The window is disabled during the rebuild and re-enabled at the end or in the catch
			// block, so a failure does not leave it locked.
			m_view.getMainGUI().setEnabled(false);
			Object[] objData;
			JTable jTable = m_view.getTable();
			m_view.getShowAll().setEnabled(true);
			DefaultTableModel tableModel = createTableModel(new String[] {NAME,AXIOM,URL});
			// Each result row holds at least four values. Index 2 is not shown, and index 3 is the
			// URL, shortened by getShortName. insertRow at the current row count appends, keeping
			// the model's order.
			Object[][] objResult = m_model.updateValues();
			for (int iCount = 0; iCount < objResult.length; iCount++) {
				objData = objResult[iCount].clone();
				tableModel.insertRow(tableModel.getRowCount(), new Object[] {objData[0],objData[1],getShortName(objData[3].toString())});
			}
			m_render = new MyTableCellRender(false);
			// The sorter is created after setModel because each sorter is bound to one model, and
			// any filter set on an earlier sorter is dropped here. Column widths are set after
			// setModel because, by default, the table recreates its columns from the new model.
			jTable.setModel(tableModel);
			jTable.setDefaultRenderer(Object.class, m_render);
			jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			addTableSorter(jTable);
			changeTableColumnSize(new int[]{180,80,380},jTable);
			jTable.getColumnModel().setColumnMargin(5);
			// Next is disabled on the last page. Previous is always disabled after a refresh,
			// whatever the current page.
			if (m_model.getPages() == m_model.getCurrentPage()) {
				m_view.getNext().setEnabled(false);
			} else {
				m_view.getNext().setEnabled(true);
			}
			m_view.getPrevious().setEnabled(false);
			m_view.getCombo().setEnabled(true);
			// Combo entries run from "1" to the page count, so three pages give "1", "2" and "3".
			// Zero pages give an empty combo.
			String[] szElements = new String[m_model.getPages()];
			for (int iCount = 0; iCount < m_model.getPages(); iCount++) {
				szElements[iCount] = iCount+1 + "";
			}
			m_view.getCombo().setModel(new JComboBox<String>(szElements).getModel());
			m_view.getMainGUI().setEnabled(true);
			m_logger.log(szMethod, "Finished");
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			m_view.getMainGUI().setEnabled(true);
			return;
		}
	}

	/**
	 * Methode that chages the page given
	 * @param iPage int with the page to change
	 */
	private void changePage(int iPage) {
		final String szMethod = "changePage()";
		try{
			m_logger.log(szMethod, "Started");
			// A page above the page count returns before anything changes, leaving the table and
			// controls as they were.
			if (iPage > m_model.getPages()) {
				return;
			}
			m_view.getMainGUI().setEnabled(false);
			Object[] objData;
			JTable jTable = m_view.getTable();
			m_view.getShowAll().setEnabled(true);
			DefaultTableModel tableModel = createTableModel(new String[] {NAME,AXIOM,URL});
			// getSubset supplies only the rows of the requested page; the rest of the rebuild
			// mirrors refreshTable.
			Object[][] objResult = m_model.getSubset(iPage);
			for (int iCount = 0; iCount < objResult.length; iCount++) {
				objData = objResult[iCount].clone();
				tableModel.insertRow(tableModel.getRowCount(), new Object[] {objData[0],objData[1],getShortName(objData[3].toString())});
			}
			m_render = new MyTableCellRender(false);
			jTable.setModel(tableModel);
			jTable.setDefaultRenderer(Object.class, m_render);
			jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			addTableSorter(jTable);
			changeTableColumnSize(new int[]{180,80,380},jTable);
			jTable.getColumnModel().setColumnMargin(5);
			if (m_model.getPages() == m_model.getCurrentPage()) {
				m_view.getNext().setEnabled(false);
			} else {
				m_view.getNext().setEnabled(true);
			}
			// Unlike refreshTable, Previous follows the page here: disabled on page 1, enabled on
			// any other page.
			if (m_model.getCurrentPage() == 1) {
				m_view.getPrevious().setEnabled(false);
			} else {
				m_view.getPrevious().setEnabled(true);
			}
			m_view.getCombo().setEnabled(true);
			String[] szElements = new String[m_model.getPages()];
			for (int iCount = 0; iCount < m_model.getPages(); iCount++) {
				szElements[iCount] = iCount+1 + "";
			}
			m_view.getCombo().setModel(new JComboBox<String>(szElements).getModel());
			// Selects the combo entry for the current page, so page 4 selects index 3.
			m_view.getCombo().setSelectedIndex(m_model.getCurrentPage()-1);
			m_view.getMainGUI().setEnabled(true);
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			m_view.getMainGUI().setEnabled(true);
			return;
		}finally{
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Method that waits iMillis milliseconds
	 * @param iMillis int with the time to wait
	 */
	private void waitFor(int iMillis) {
		final String szMethod = "waitFor()";
		try {
			// An interruption ends the wait early and is only logged, so the worker still returns
			// true.
			Thread.sleep(iMillis);
		} catch (Exception ex) {
			m_logger.log(szMethod, "No Wait allowed");
		}
	}

	/**
	 * Methhod that sets the mouse cursor to busy type
	 * @param component Component to display the loader
	 * @param szTextLoader String with the text for the loader
	 */
	private void setBusyCursor(Component component, String szTextLoader) {
		final String szMethod = "setBusyCursor()";
		try {
			m_logger.log(szMethod,"Cursor set to Busy");
			// Called from process on the event thread; the loader shows szTextLoader over the
			// component.
			component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			m_loader.displayLoader(szTextLoader,component);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
	}

	/**
	 *Method that sets the mouse cursor to normal type
	 * @param component Component that has the loader
	 */
	private void setNormalCursor(Component component) {
		final String szMethod = "addTableSorter()";
		try {
			m_logger.log(szMethod,"Cursor set to normal");
			component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Disposes the loader window shown by the matching setBusyCursor; it runs from done,
			// after the background work has finished.
			m_loader.getDisplayLoader().dispose();
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
	}

	/**
	 * Method that creates a new Default table model to host table values
	 * @param objColumnNames Object[] with the columns names of the table model
	 * @return DefaultTableModel representing the table model created
	 */
	private DefaultTableModel createTableModel(String[] objColumnNames) {
		final String szMethod = "createTableModel()";
		try {
			m_logger.log(szMethod, "Started");
			// The model starts with the given columns and no rows. On failure an empty model with
			// no columns is returned instead.
			DefaultTableModel tableModel = new DefaultTableModel();
			tableModel.setColumnIdentifiers(objColumnNames);
			return tableModel;
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
			return new DefaultTableModel();
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Method that adds a sorter to a table
	 * @param jTable JTable to add the sorter
	 */
	private void addTableSorter(JTable jTable) {
		final String szMethod = "addTableSorter()";
		try {
			m_logger.log(szMethod, "Started");
			// A new sorter bound to the table's current model enables sorting by header click; it
			// has to be created again after each setModel.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
			jTable.setRowSorter(sorter);
			m_logger.log(szMethod,"Added Sorter to Table");
			m_logger.log(szMethod, "Finished");
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
	}

	/**
	 * Method that changes the table column sizes to the ones specified in iSizes
	 * @param iSizes int[] with the sizes of each table column
	 * @param jTable JTable to change sizes
	 */
	private void changeTableColumnSize(int[] iSizes, JTable jTable) {
		String szMethod = "changeTableColumnSize()";
		try {
			m_logger.log(szMethod, "Started");
			// One width per column index. If iSizes is longer than the column count, getColumn
			// throws, the remaining widths are skipped and the error is logged.
			for (int iCount = 0; iCount < iSizes.length; iCount++) {
				jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
			return;
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Method that sets the filter to apply
	 */
	private void filterResults() {
		final String szMethod = "filterResults()";
		try {
			//Disabling controls
			m_view.getNext().setEnabled(false);
			// The paging controls are disabled because filtering works on the full list from
			// showAll, not on a single page.
			m_view.getPrevious().setEnabled(false);
			m_view.getCombo().setEnabled(false);
			// showAll installs a new model and sorter, so the filter has to be set afterwards, on
			// that new sorter.
			showAll();
			TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)m_view.getTable().getRowSorter();
			String szFilter = m_view.getFilterText().getText();
			if (szFilter.length() == 0) {
				// An empty filter clears the row filter and returns to the page that was current,
				// leaving the full list.
				sorter.setRowFilter(null);
				changePage(m_model.getCurrentPage()); 
			} else {
				// regexFilter with no column indices keeps a row when any of its columns contains
				// a match, so "wine" keeps rows whose name or URL contains it. An invalid pattern
				// throws; the exception is only logged, and the paging controls stay disabled.
				sorter.setRowFilter(RowFilter.regexFilter(szFilter));
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	/**
	 * Method that prints all elements available to choose in a table
	 */
	private void showAll() {
		final String szMethod = "showAll()";
		try {
			m_logger.log(szMethod, "Started");
			Object[] objData;
			m_view.getMainGUI().setEnabled(false);
			JTable jTable = m_view.getTable();
			// Show All disables its own button while the full list is shown; refreshTable and
			// changePage enable it again.
			m_view.getShowAll().setEnabled(false);
			DefaultTableModel tableModel = createTableModel(new String[] {NAME,AXIOM,URL});
			Object[][] objResult = m_model.getAvailableElements(m_connManager.getConnectionDBC());
			for (int iCount = 0; iCount < objResult.length; iCount++) {
				objData = objResult[iCount].clone();
				tableModel.insertRow(tableModel.getRowCount(), new Object[] {objData[0],objData[1],getShortName(objData[3].toString())});
			}
			m_render = new MyTableCellRender(false);
			jTable.setModel(tableModel);
			jTable.setDefaultRenderer(Object.class, m_render);
			jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			addTableSorter(jTable);
			changeTableColumnSize(new int[]{180,80,380},jTable);
			jTable.getColumnModel().setColumnMargin(5);
			// All paging controls are disabled and the combo is emptied, since the full list has
			// no pages.
			m_view.getNext().setEnabled(false);
			m_view.getPrevious().setEnabled(false);
			m_view.getCombo().setEnabled(false);
			String[] szElements = new String[0];
			m_view.getCombo().setModel(new JComboBox<String>(szElements).getModel());
			m_view.getMainGUI().setEnabled(true);
			m_logger.log(szMethod, "Finished");
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
			m_view.getMainGUI().setEnabled(true);
		}
	}

	/**
	 * Method that returns the name of the repository element
	 * @param szURL String with the URL of the element
	 * @return String with the ontology name
	 */
	private String getShortName(String szURL) {
		String szMethod = "getShortName()";
		// Only URLs that begin with this fixed prefix are shortened; any other URL is shown
		// unchanged.
		String szStart = "http://rpc295.cs.man.ac.uk:8080/repository/download?ontology=";
		String szEnd = "&format=RDF/XML";
		String szName;
		try{
			// Strips the prefix, then the suffix if present. Prefix + "pizza" + szEnd gives
			// "pizza", and prefix + "pizza" alone also gives "pizza". A null URL throws, the
			// exception is logged and null is returned.
			if(szURL.startsWith(szStart)){
				szName = szURL.substring(szStart.length());
				if(szName.endsWith(szEnd)){
					szName = szName.substring(0,(szName.length() - szEnd.length()));
				}
			}else{
				szName = szURL;
			}
		}catch (Exception ex) {
			m_logger.warn(szMethod, ex);
			szName = szURL;
		}
		return szName;
	}

	/**
	 * Method that displays the user interface to add a URL to the list
	 */
	private void addUrlValue() {
		final String szMethod = "addUrlValue()";
		try {
			m_logger.log(szMethod, "Started");
			// displayAddUrl creates fresh buttons and fields, so these listeners attach only to
			// this dialog's buttons and never pile up across calls.
			final JDialog newFrame = displayAddUrl(m_view.getMainGUI());
			buttonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newFrame.dispose();
				}
			});
			buttonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both fields must be longer than two characters, so "ab" is rejected and
					// "abc" accepted. The entry is saved before the dialog closes and the table is
					// rebuilt.
					if (textName.getText().length() > 2 && textUrl.getText().length() > 2) {
						m_model.addElement(textName.getText(),textUrl.getText());
						newFrame.dispose();
						refreshTable();
					} else {
						JOptionPane.showMessageDialog(newFrame, "Invalid values");
					}
				}
			});
			// Same centering as the main window; this location replaces the one set by
			// setLocationRelativeTo in displayAddUrl.
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int WWith      = newFrame.getSize().width;
			int WHeigth    = newFrame.getSize().height;
			int x         = (dim.width-WWith) / 2;
			int y         = (dim.height-WHeigth) / 2 - ((dim.height-WHeigth)/6);
			newFrame.setLocation(x, y);
			// The dialog is application-modal, so setVisible blocks until OK or Cancel disposes
			// it.
			newFrame.setVisible(true);
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Method that displays a message in a pop up
	 * @param parent Component to add the dialog
	 * @param szWindowDialog String with the header for the window
	 * @param szMessage String with the message to show
	 */
	private void showMessage(Component parent,String szWindowDialog,String szMessage) {
		String szMethod = "showMessage()";
		//Creating scrollable message area
		JTextArea textArea = new JTextArea(5, 35);
		// The text area is 5 rows by 35 columns and read-only, and caret position 0 keeps a long
		// message scrolled to the top.
		textArea.setText(szMessage);
		textArea.setEditable(false);
		textArea.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(textArea);
		JOptionPane.showMessageDialog(parent,scrollPane,szWindowDialog,JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Method that creates the user interface to add a URL to the list
	 * @param parent Component to add the dialog
	 * @return JDialog with the add URL dialog
	 */
	public JDialog displayAddUrl(Component parent) {
		final String szMethod = "displayAddUrl()";
		m_logger.log(szMethod, "Started");
		m_logger.log(szMethod, "Starting Add Url User Interface");

		final String szTitleName = "Add Url to List";
		m_logger.log(szMethod, "Window Title: " + szTitleName);
		// parent must be a Window, otherwise the cast throws ClassCastException.
		JDialog dialogGUI = new JDialog((Window)parent, szTitleName, Dialog.ModalityType.APPLICATION_MODAL);
		dialogGUI.setLocationRelativeTo(parent);
		dialogGUI.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
		// The size stays at 400x100, because the explicit preferred size makes pack keep it and
		// resizing is disabled.
		dialogGUI.setSize(new Dimension(400, 100));
		dialogGUI.setMinimumSize(new Dimension(400, 100));
		dialogGUI.setPreferredSize(new Dimension(400, 100));
		dialogGUI.setMaximumSize(new Dimension(600, 200));
		dialogGUI.setResizable(false);
		m_logger.log(szMethod, "Size: 400, 100");

		Box boxTop = Box.createHorizontalBox();
		m_logger.log(szMethod, "Top Panel Created");
		JLabel labelName = new JLabel("Name: ");
		// The fields and buttons are kept in instance fields rather than locals because
		// addUrlValue attaches listeners to them after this method returns.
		textName = new JTextField();
		m_logger.log(szMethod, "Created Name Inputs");
		boxTop.add(labelName);
		boxTop.add(textName);
		m_logger.log(szMethod, "Elements Added to Top Panel");

		Box boxMiddle = Box.createHorizontalBox();
		m_logger.log(szMethod, "Middle Panel Created");
		JLabel labelUrl = new JLabel("Url: ");
		textUrl = new JTextField();
		m_logger.log(szMethod, "Created Url Inputs");
		boxMiddle.add(labelUrl);
		boxMiddle.add(textUrl);
		m_logger.log(szMethod, "Elements Added to Middle Panel");

		Box boxBottom = Box.createHorizontalBox();
		m_logger.log(szMethod, "Bottom Panel Created");
		buttonOK = new JButton("OK");
		buttonCancel = new JButton("Cancel");
		m_logger.log(szMethod, "Created Buttons");
		boxBottom.add(Box.createHorizontalGlue());
		boxBottom.add(buttonOK);
		boxBottom.add(buttonCancel);
		m_logger.log(szMethod, "Elements Added to Bottom Panel");

		dialogGUI.setLayout(new BorderLayout(1, 3));
		dialogGUI.getContentPane().add(boxTop,BorderLayout.NORTH);
		dialogGUI.getContentPane().add(boxMiddle,BorderLayout.CENTER);
		dialogGUI.getContentPane().add(boxBottom,BorderLayout.SOUTH);
		dialogGUI.pack();
		m_logger.log(szMethod, "JFrame packed");
		m_logger.log(szMethod, "Finished");
		return dialogGUI;
	}

	/**
	 * Method that displays the proxy settings of the system
	 * @param parent Component that hosts the proxy settings dialog
	 * @return JDialog with the proxy settings
	 */
	private JDialog displayProxySettings(Component parent) {
		final String szMethod = "displayProxySettings()";
		m_logger.log(szMethod, "Started");
		m_logger.log(szMethod, "Starting proxy settings User Interface");

		final String szTitleName = "Proxy Settings";
		m_logger.log(szMethod, "Proxy settings title: " + szTitleName);
		// Built the same way as displayAddUrl: modal and not resizable, with pack keeping the
		// preferred size of 400x130.
		JDialog dialogGUI = new JDialog((Window)parent, szTitleName, Dialog.ModalityType.APPLICATION_MODAL);
		dialogGUI.setLocationRelativeTo(parent);
		dialogGUI.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
		dialogGUI.setSize(new Dimension(400, 130));
		dialogGUI.setMinimumSize(new Dimension(400, 100));
		dialogGUI.setPreferredSize(new Dimension(400, 130));
		dialogGUI.setMaximumSize(new Dimension(600, 150));
		dialogGUI.setResizable(false);
		m_logger.log(szMethod, "Size: 400, 120");

		Box boxProxyUse = Box.createHorizontalBox();
		m_logger.log(szMethod, "Checkbox Panel Created");
		checkboxProxy = new JCheckBox();
		checkboxProxy.setText("Use proxy");
		boxProxyUse.add(checkboxProxy);
		m_logger.log(szMethod, "Checkbox Added to checkbox Panel");
		
		JPanel panelData  = new JPanel();
		panelData.setLayout(new BoxLayout(panelData, BoxLayout.Y_AXIS));

		JPanel panelProxyHost  = new JPanel();
		panelProxyHost.setLayout(new BoxLayout(panelProxyHost, BoxLayout.X_AXIS));
		JLabel labelHost = new JLabel("Host: ");
		textProxyHost = new JTextField();
		panelProxyHost.add(Box.createHorizontalGlue());
		panelProxyHost.add(labelHost);
		panelProxyHost.add(Box.createRigidArea(new Dimension(5, 5)));
		panelProxyHost.add(textProxyHost);
		panelProxyHost.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelProxyHost);
		m_logger.log(szMethod, "Proxy Host Panel Created");

		JPanel panelProxyPort  = new JPanel();
		panelProxyPort.setLayout(new BoxLayout(panelProxyPort, BoxLayout.X_AXIS));
		JLabel labelPort = new JLabel("Port: ");
		textProxyPort = new JTextField();
		m_logger.log(szMethod, "Created Proxy Port Input");
		panelProxyPort.add(Box.createHorizontalGlue());
		panelProxyPort.add(labelPort);
		panelProxyPort.add(Box.createRigidArea(new Dimension(5, 5)));
		panelProxyPort.add(textProxyPort);
		panelProxyPort.add(Box.createRigidArea(new Dimension(5, 5)));
		panelData.add(panelProxyPort);

		Box boxBottom = Box.createHorizontalBox();
		m_logger.log(szMethod, "Bottom Panel Created");
		buttonProxyOK = new JButton("OK");
		buttonProxyCancel = new JButton("Cancel");
		m_logger.log(szMethod, "Created Buttons");
		boxBottom.add(Box.createHorizontalGlue());
		boxBottom.add(buttonProxyOK);
		boxBottom.add(buttonProxyCancel);
		m_logger.log(szMethod, "Elements Added to Bottom Panel");

		//Getting proxy settings and displaying them
		CSVLoader loader = new CSVLoader("proxysettings");
		// Fills the dialog from the saved settings and reapplies them to the JVM each time the
		// dialog opens. With no valid file the checkbox stays unchecked and both fields stay
		// empty.
		Object[][] arrResults = loader.getValues();
		if (arrResults != null && arrResults.length == 1 && arrResults[0].length == 3) {			
			boolean useProxy = new Boolean(arrResults[0][0].toString());
			String host = arrResults[0][1].toString();
			String port = arrResults[0][2].toString();
			checkboxProxy.setSelected(useProxy);
			textProxyHost.setText(host);
			textProxyPort.setText(port);
			Utils.updateSystemProxySettings(useProxy, host, port);
		}

		dialogGUI.setLayout(new BorderLayout(1, 3));
		dialogGUI.getContentPane().add(boxProxyUse,BorderLayout.NORTH);
		dialogGUI.getContentPane().add(panelData,BorderLayout.CENTER);
		dialogGUI.getContentPane().add(boxBottom,BorderLayout.SOUTH);
		dialogGUI.pack();
		m_logger.log(szMethod, "JFrame packed");
		m_logger.log(szMethod, "Finished");
		return dialogGUI;
	}

	/**
	 * Method that sets the proxy settings to use the ones recently modified
	 */
	private void defineProxySettings() {
		final String szMethod = "defineProxySettings()";
		try {
			m_logger.log("defineProxySettings()", "Started");
			// The buttons exist only once displayProxySettings has returned, so their listeners
			// are attached here, before the dialog is shown.
			final JDialog newFrame = displayProxySettings(m_view.getMainGUI());
			buttonProxyCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newFrame.dispose();
				}
			});
			buttonProxyOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean useProxy = checkboxProxy.isSelected();
					String host = textProxyHost.getText();
					String port = textProxyPort.getText();
					// Host and port are checked only when the proxy is enabled; when it is
					// disabled, whatever was typed is applied and saved unchanged.
					if(useProxy) {
						if (host.trim().isEmpty()) {
							JOptionPane.showMessageDialog(newFrame, "Invalid host value. Must not be empty.");
							return;
						} 
						try {
							// Any text that Integer.valueOf parses passes, such as "8080"; "80a"
							// or an empty field shows a message and the dialog stays open.
							Integer.valueOf(port);
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(newFrame, "Invalid port value. Must be numeric.");
							return;
						}
					}
					// The JVM settings are changed first, then the stored settings, and the dialog
					// closes only after both calls return.
					Utils.updateSystemProxySettings(useProxy, host, port);
					m_logger.log("defineProxySettings()", "System proxy settings updated.");
					Utils.updateProxySettingsConfigFile(useProxy,host,port);
					newFrame.dispose();
				}
			});
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int WWith      = newFrame.getSize().width;
			int WHeigth    = newFrame.getSize().height;
			int x         = (dim.width-WWith) / 2;
			int y         = (dim.height-WHeigth) / 2 - ((dim.height-WHeigth)/6);
			newFrame.setLocation(x, y);
			// Modal, so this call blocks until OK succeeds or Cancel disposes the dialog.
			newFrame.setVisible(true);
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log("defineProxySettings()", "Finished");
		}
	}
}
