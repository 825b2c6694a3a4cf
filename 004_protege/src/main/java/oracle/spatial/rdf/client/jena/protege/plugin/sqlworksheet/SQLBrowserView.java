package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.ChangeActions;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.JTextWrapPane;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.LineNumber;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.ScrollBarListener;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Short Description:	 
 * 	This is the main visualized User Interface of the application.
 */
public class SQLBrowserView {
	// Logger
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	// OWL main Keeper workspace
	private OWLWorkspace m_workspace;

	private ChangeActions m_ChangeActions;

	private SQLAnalysisUtils m_queryResult;
	private QuerySeparator m_querySeparator;

	// State Variables
	private String m_szCommand = "";
	private boolean m_bCommand = false;
	private boolean m_bFocusResults = false;
	private boolean m_bFocusQuery = false;
	private boolean m_bUpdate = false;
	private boolean m_bCaretUpdate = true;

	// Controls of the User Interface
	private JTextPane m_textQuery = null;
	private JScrollPane m_scrollQuery = null;
	private JButton m_buttonQuery = null;
	private JTextArea lineNumber;
	private JTextArea m_results;
	private JMenuItem m_menuItemShowAll;
	private JMenuItem m_menuItemPrevious;
	private JMenuItem m_menuItemNext;
	private JMenuItem m_menuItemCopy;
	private JMenuItem m_menuItemPaste;
	private JMenuItem m_menuItemUndo;
	private JMenuItem m_menuItemRedo;
	private JMenuItem m_menuItemExecute;
	private JMenuItem m_menuItemFile;
	private JMenuItem m_menuItemSample;
	private JMenuItem m_menuItemPreviousQuery;
	private JMenuItem m_menuItemNextQuery;
	private JMenuItem m_menuItemCommit;
	private JMenuItem m_menuItemRollBack;
	private JLabel m_labelTime;
	private JLabel m_labelStatus;
	private JDialog m_mainFrame;

	private JTable m_tableResults = null;
	private JTable m_tableNumbers = null;
	private JScrollPane m_scrollTableResults = null;
	private JButton m_buttonNextPage = null;
	private JButton m_buttonPreviousPage = null;
	private JButton m_buttonShowAll = null;
	private JComboBox m_comboPageNumber = null;
	private JPanel panelCenter;

	/**
	 * Constructor of the class: Creates all the main components of the User
	 * Interface and shows the GUI with the results.
	 * 
	 * @param workspace
	 *            The OWL workspace the dialog is placed relative to.
	 */
	public SQLBrowserView(OWLWorkspace workspace) {
		m_workspace = workspace;
		m_queryResult = new SQLAnalysisUtils();
		m_querySeparator = new QuerySeparator();
		showMainGUI();
	}

	/**
	 * This method returns whether the query is a command.
	 * 
	 * @return boolean If it is a command.
	 */
	public boolean isCommand() {
		return m_bCommand;
	}

	/**
	 * This method returns the current command.
	 * 
	 * @return String The current command.
	 */
	public String getCurrentCommand() {
		String szMethod = "getCurrentCommand";
		String szQuery = null;
		m_bCommand = false;

		String szInput = getQuery();
		try {
			m_logger.log("getCurrentCommand", "Started");
			szQuery = m_textQuery.getSelectedText();
			// Check if the User has selected some part of the query.
			if (m_textQuery.getSelectedText() != null) {
				int iLength = szQuery.length();
				if (szQuery.charAt(iLength - 1) == ';') {
					szQuery = szQuery.substring(0, iLength - 1);
				} else if (szQuery.charAt(iLength - 1) == '/'
						&& szQuery.charAt(iLength - 2) != '*') {
					szQuery = szQuery.substring(0, iLength - 1);
				}
				m_logger.log("getCurrentCommand",
						"Selected text for execution: "
								+ m_textQuery.getSelectedText());
			} // The User has not selected anything, the application will get
				// the current command
			else {
				// With no selection, the whole text is split and the command around the caret is
				// taken. A second separator then analyzes that command alone, so m_bUpdate
				// reflects only it. On an exception the value reached so far is returned, which
				// can be null.
				m_querySeparator.analyzeQuery(szInput);
				szQuery = m_querySeparator.getCommand(m_textQuery
						.getCaretPosition());
				QuerySeparator qs = new QuerySeparator();
				qs.analyzeQuery(szQuery);
				m_bUpdate = qs.isUpdate();
			}
		} catch (Exception ex) {
			m_logger.warn("getCurrentCommand", ex);
		} finally {
			m_logger.log("getCurrentCommand", "Finished");
		}
		return szQuery;
	}

	/**
	 * This method refreshes the layout of the UI. This is done for refreshing
	 * the line numbering column.
	 */
	public void revalidate() {
		try {
			m_tableNumbers.revalidate();
			panelCenter.revalidate();
		} catch (Exception ex) {
			m_logger.warn("revalidate()", ex);
		}
	}

	/**
	 * This method adjusts the width of the columns of the table.
	 */
	public boolean adjustColumnWidth(int[] arrColumnSize) {
		String szMethod = "adjustColumnWidth()";
		boolean bResized = false;
		int iSize = 0;
		int iLast = 0;

		try {
			// Adjust the column's width, minimum width is 160.
			for (int iCount = 0; iCount < arrColumnSize.length; iCount++) {
				// Each column gets its requested width, but never less than 160. iSize sums the
				// widths applied and iLast holds the last one.
				if (arrColumnSize[iCount] < 160) {
					m_tableResults.getColumnModel().getColumn(iCount)
							.setPreferredWidth(160);
					iSize += 160;
					iLast = 160;
				} else {
					m_tableResults.getColumnModel().getColumn(iCount)
							.setPreferredWidth(arrColumnSize[iCount]);
					iSize += arrColumnSize[iCount];
					iLast = arrColumnSize[iCount];
				}
			}

			// Fill the table's width in case or there is empty place
			if (m_scrollTableResults.getWidth() > iSize) {
				// Room left in the results scroll pane goes to the last column. For sizes {100,
				// 200} the widths are 160 and 200 and iSize is 360. A 560-wide scroll pane then
				// widens the last column to 200 + 200 = 400.
				int iNew = m_scrollTableResults.getWidth() - iSize;
				m_tableResults.getColumnModel()
						.getColumn(arrColumnSize.length - 1)
						.setPreferredWidth(iLast + iNew);
			}

			bResized = true;
		} catch (Exception ex) {
			m_logger.warn("adjustColumnWidth()", ex);
		}

		// Returns false whenever a step throws, for example with an empty array or more sizes than
		// the table has columns.
		return bResized;
	}

	/**
	 * This method writes out a message directly in the GUI.
	 * 
	 * @param szInfo
	 *            The String to be shown.
	 */
	public void setInfoLabel(String szInfo) {
		m_labelStatus.setText(szInfo);
	}

	/**
	 * This method sets the text of the label which shows the time needed to
	 * execute the query's string, this label is found in the bottom part of
	 * the UI.
	 */
	public void setTime(String szTime) {
		m_labelTime.setText(szTime);
	}

	/**
	 * This method returns whether the current query will make an update on the
	 * database.
	 * 
	 * @return Boolean, true if the current query is an update query.
	 */
	public boolean isUpdateQuery() {
		return m_bUpdate;
	}

	/**
	 * This method returns the objet which make the Color Coding of the query's
	 * string.
	 * 
	 * @return ColorCoding.
	 */
	public SQLAnalysisUtils getColorCoding() {
		return m_queryResult;
	}

	/**
	 * This method returns the focus status of the query textArea.
	 * 
	 * @return Boolean, true if the query's textArea got the focus.
	 */
	public boolean getQueryFocusStatus() {
		return m_bFocusQuery;
	}

	/**
	 * This method returns the focus status of the results textArea.
	 * 
	 * @return Boolean, true if the results textArea got the focus.
	 */
	public boolean getResultFocusStatus() {
		return m_bFocusResults;
	}

	/**
	 * This method returns the current selected text of the query textArea.
	 * 
	 * @return String The text selected.
	 */
	public String getSelectedQuery() {
		String szMethod = "getSelectedQuery()";
		String szResult = null;

		try {
			szResult = m_textQuery.getSelectedText();
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
			szResult = null;
		}

		return szResult;
	}

	/**
	 * This method returns the current selected text of the results textArea.
	 * 
	 * @return String The text selected.
	 */
	public String getSelectedResult() {
		String szMethod = "getSelectedResult()";
		String szResult = null;

		try {
			szResult = m_results.getSelectedText();
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
			szResult = null;
		}

		return szResult;
	}

	/**
	 * This method returns the content of results the text area.
	 * 
	 * @return The String to be returned.
	 */
	public String getResultText() {
		return m_results.getText();
	}

	/**
	 * This method sets the content of the results text area.
	 * 
	 * @param szText
	 *            The String to be set as the content.
	 */
	public void setResultText(String szText) {
		// Null text or a missing text area leaves the content unchanged.
		if (szText != null && m_results != null) {
			m_results.setText(szText);
		}
	}

	/**
	 * Returns the main GUI.
	 * 
	 * @return JDialog object of the main GUI.
	 */
	public JDialog getDialog() {
		return m_mainFrame;
	}

	/**
	 * This methods returns the textArea which has the results as String.
	 * 
	 * @return TextArea with the String results
	 */
	public JTextArea getTextArea() {
		return m_results;
	}

	/**
	 * This method returns the pane where the query String is written to.
	 * 
	 * @return TextPane where the User writes is queries.
	 */
	public JTextPane getQueryFormatPane() {
		return m_textQuery;
	}

	/**
	 * Method for retrieving the text written in the query pane.
	 * 
	 * @return The text of the query pane.
	 */
	public String getQuery() {
		return m_textQuery.getText();
	}

	/**
	 * Method for updating the string typed on the textPane with different text
	 * colors. The text that will appear in the query box.
	 * 
	 * @param szQuery
	 *            The String to be put on the textBox.
	 */
	public void updateText(String szQuery) {
		String szMethod = "updateText()";
		m_logger.log(szMethod, "Started");

		try {
			StyledDocument doc = m_textQuery.getStyledDocument();
			// Line ends are normalised to LF, as in the key handler, before the text is recorded
			// for undo.
			String text = szQuery.replaceAll("\r\n", "\n");
			m_ChangeActions.addChange(text);
			// The pane is emptied and the formatter inserts the styled text into the same
			// document. m_bUpdate takes the formatter's result.
			m_textQuery.setText("");
			m_bUpdate = m_queryResult.getTextFormat(doc, text, false, false, 0,
					text.length());
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Method called to insert a text string in the textPane, it may add the
	 * string to the caret's position, or replace the selected text.
	 * 
	 * @param szData
	 *            The String to be added.
	 */
	public void insertText(String szData) {
		String szMethod = "insertText()";
		m_logger.log(szMethod, "Started");

		try {
			StyledDocument doc = m_textQuery.getStyledDocument();
			String szSelected = m_textQuery.getSelectedText();
			// With a selection the data replaces it, otherwise it goes in at the caret. Either way
			// the whole text is then reformatted. Unlike updateText, nothing is recorded for undo
			// here.
			if (szSelected != null) {
				m_textQuery.replaceSelection(szData);
			} else {
				int iPos = m_textQuery.getCaretPosition();
				m_textQuery.getDocument().insertString(iPos, szData, null);
			}
			// Reformat the whole text
			String szText = m_textQuery.getText();
			m_textQuery.setText("");
			m_bUpdate = m_queryResult.getTextFormat(doc, szText, false, false,
					0, szText.length());
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}

	/**
	 * Method for retrieving the main JTable of the results.
	 * 
	 * @return JTable The table which contains the results.
	 */
	public JTable getTable() {
		return m_tableResults;
	}

	/**
	 * Method for retrieving the JComboBox of the pages.
	 * 
	 * @return JComboBox The Combo of the result's pages.
	 */
	public JComboBox getCombo() {
		return m_comboPageNumber;
	}

	/**
	 * Method for updating information in the JTable.
	 * 
	 * @param arrNames
	 *            An array with the column names.
	 * @param arrValues
	 *            An array with the values of the cell.
	 */
	public void updateTable(Object[] arrNames, Object[][] arrValues) {
		String szMethod = "updateTable()";

		try {
			// Create the table model for the results table
			DefaultTableModel tableModel = createTableModel(arrNames);

			// If any row throws, the method stops before setModel and the table keeps its previous
			// model.
			for (int iCount = 0; iCount < arrValues.length; iCount++) {
				// Each row is copied before it goes into the model, so later writes to the
				// caller's row arrays do not show in the table. The copy is shallow.
				Object[] objData = arrValues[iCount].clone();
				tableModel.insertRow(tableModel.getRowCount(), objData.clone());
			}

			MyTableCellRender render = new MyTableCellRender(false);
			// Every update swaps in a new renderer and switches to multiple-interval selection,
			// replacing the TableRender and single selection set in showMainGUI.
			m_tableResults.setModel(tableModel);
			m_tableResults.setDefaultRenderer(Object.class, render);
			m_tableResults.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			m_tableResults.getTableHeader().setReorderingAllowed(true);

			// If any, creates the line number column.
			if (m_tableNumbers != null) {
				// Create the table model and add line number values
				DefaultTableModel tableModelNumbers = createTableModel(new String[] { "#" });
				// The number column gets one row per result row, numbered from 1, so both tables
				// have the same length.
				for (int iCount = 0; iCount < arrValues.length; iCount++) {
					tableModelNumbers.insertRow(tableModelNumbers.getRowCount(),
							new Object[] { iCount + 1 });
				}

				m_tableNumbers.setModel(tableModelNumbers);
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	/**
	 * Enables the use of the list of queries which have been executed.
	 */
	public void enableLastQuery() {
		m_menuItemPreviousQuery.setEnabled(true);
	}

	/**
	 * Disables the use of the list of queries which have been executed.
	 */
	public void disableLastQuery() {
		m_menuItemPreviousQuery.setEnabled(false);
	}

	/**
	 * Enables the use of the list of queries which have been executed.
	 */
	public void enableNextQuery() {
		m_menuItemNextQuery.setEnabled(true);
	}

	/**
	 * Disables the use of the list of queries which have been executed.
	 */
	public void disableNextQuery() {
		m_menuItemNextQuery.setEnabled(false);
	}

	/**
	 * Assign the actionListener to the Execute buttons.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerExecute(ActionListener listener) {
		m_buttonQuery.addActionListener(listener);
		m_menuItemExecute.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the Copy menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerCopy(ActionListener listener) {
		m_menuItemCopy.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the Paste menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerPaste(ActionListener listener) {
		m_menuItemPaste.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the Sample Query menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerExampleQuery(ActionListener listener) {
		m_menuItemSample.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the File Query menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerFileQuery(ActionListener listener) {
		m_menuItemFile.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the Previous menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerLastQuery(ActionListener listener) {
		m_menuItemPreviousQuery.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the Next Query menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerNextQuery(ActionListener listener) {
		m_menuItemNextQuery.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the ShowAll menu item and button.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerShowAll(ActionListener listener) {
		m_menuItemShowAll.addActionListener(listener);
		m_buttonShowAll.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the next button and menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerNext(ActionListener listener) {
		m_menuItemNext.addActionListener(listener);
		m_buttonNextPage.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the previous button and menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerPrevious(ActionListener listener) {
		m_menuItemPrevious.addActionListener(listener);
		m_buttonPreviousPage.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the results combo.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerCombo(ActionListener listener) {
		m_comboPageNumber.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the commit menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerCommit(ActionListener listener) {
		m_menuItemCommit.addActionListener(listener);
	}

	/**
	 * Assign the actionListener to the Roll Back menu item.
	 * 
	 * @param listener
	 *            ActionListener for the controls.
	 */
	public void setListenerRollback(ActionListener listener) {
		m_menuItemRollBack.addActionListener(listener);
	}

	/**
	 * Enables the Commit controls.
	 */
	public void enableCommit() {
		m_menuItemCommit.setEnabled(true);
	}

	/**
	 * Disables the Commit controls.
	 */
	public void disableCommit() {
		m_menuItemCommit.setEnabled(false);
	}

	/**
	 * Enables the Roll Back controls.
	 */
	public void enableRollBack() {
		m_menuItemRollBack.setEnabled(true);
	}

	/**
	 * Disables the Roll Back controls.
	 */
	public void disableRollBack() {
		m_menuItemRollBack.setEnabled(false);
	}

	/**
	 * Enables the Next button.
	 */
	public void enableNext() {
		m_buttonNextPage.setEnabled(true);
		m_menuItemNext.setEnabled(true);
	}

	/**
	 * Disables the Next button.
	 */
	public void disableNext() {
		m_buttonNextPage.setEnabled(false);
		m_menuItemNext.setEnabled(false);
	}

	/**
	 * Enables the Previous button.
	 */
	public void enablePrevious() {
		m_buttonPreviousPage.setEnabled(true);
		m_menuItemPrevious.setEnabled(true);
	}

	/**
	 * Disables the Previous button.
	 */
	public void disablePrevious() {
		m_buttonPreviousPage.setEnabled(false);
		m_menuItemPrevious.setEnabled(false);
	}

	/**
	 * Enables the Show All button.
	 */
	public void enableShowAll() {
		m_buttonShowAll.setEnabled(true);
		m_menuItemShowAll.setEnabled(true);
	}

	/**
	 * Disables the Show All button.
	 */
	public void disableShowAll() {
		m_buttonShowAll.setEnabled(false);
		m_menuItemShowAll.setEnabled(false);
	}

	/**
	 * Enables the Combo of results pages.
	 */
	public void enablePageCombo() {
		m_comboPageNumber.setEnabled(true);
	}

	/**
	 * Disables the Combo of results pages.
	 */
	public void disablePageCombo() {
		m_comboPageNumber.setEnabled(false);
	}

	/**
	 * Method which add several new types of text to the TextPane of the query,
	 * the styles are used for coloring different parts of the text with
	 * colors/styles predefined.
	 * 
	 * @param doc
	 *            TextPane's Document of the query.
	 */
	private void addStylesToDocument(StyledDocument doc) {
		String szMethod = "addStylesToDocument()";
		m_logger.log(szMethod, "Started");
		// Initialize some styles.
		Style def = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);

		// "regular" is added before the font, colour and size are set on def. This still takes
		// effect because styles look up unset attributes through their parent, and def is the
		// default style of the shared default StyleContext.
		Style regular = doc.addStyle("regular", def);
		StyleConstants.setFontFamily(def, "Monospaced");
		StyleConstants.setForeground(def, Color.black);
		StyleConstants.setFontSize(def, 12);

		// Every other style is a child of "regular", so it inherits the monospaced, 12-point,
		// black base and overrides only what it sets. Styles are registered under these names in
		// this document, so renaming one changes what a lookup by that name finds.
		Style s = doc.addStyle("italic", regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, Color.red);

		s = doc.addStyle("bold", regular);
		StyleConstants.setBold(s, true);

		s = doc.addStyle("small", regular);
		StyleConstants.setFontSize(s, 12);

		s = doc.addStyle("large", regular);
		StyleConstants.setFontSize(s, 16);

		s = doc.addStyle("blue", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, new Color(10, 35, 160));

		s = doc.addStyle("darkgray", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.darkGray);

		s = doc.addStyle("comment", regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, new Color(0, 128, 0));

		// Main colors
		s = doc.addStyle("red", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, new Color(135, 0, 0));

		s = doc.addStyle("gray", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, Color.gray);

		s = doc.addStyle("eggplant", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, new Color(153, 153, 153));

		s = doc.addStyle("iron", regular);
		StyleConstants.setBold(s, true);
		StyleConstants.setForeground(s, new Color(76, 76, 76));

		s = doc.addStyle("moss", regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, new Color(0, 110, 64));

		s = doc.addStyle("variable", regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, new Color(109, 135, 100));

		s = doc.addStyle("lagoon", regular);
		StyleConstants.setUnderline(s, true);
		StyleConstants.setForeground(s, new Color(20, 20, 90));

		s = doc.addStyle("prefix", regular);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, new Color(102, 102, 255));

		m_logger.log(szMethod, "SQl Text Styles Created");
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * This method highlights the current command in the Query TextArea.
	 */
	private void highlightArea() {
		String szMethod = "highlightArea()";

		try {
			// Moving the caret below fires caretUpdate again. Clearing this flag keeps that
			// listener from re-entering this method, and the finally block always sets it back.
			m_bCaretUpdate = false;
			int iStartSelect = m_textQuery.getSelectionStart();
			int iEndSelect = m_textQuery.getSelectionEnd();
			int iCarret = m_textQuery.getCaretPosition();
			int iStartHighlight = 0;
			int iEndHighlight = 0;

			String szText = m_textQuery.getDocument().getText(0, m_textQuery
					.getDocument().getLength());
			
			// The highlighted span is the caret's line. It starts after the last newline before
			// the caret and ends at the next newline or at the end of the text. For "ab\ncd\nef"
			// with the caret at 4, the span is 3 to 5, which covers "cd".
			if (szText.substring(iCarret).contains("\n")){
				iEndHighlight = iCarret + szText.substring(iCarret).indexOf('\n');
			}
			else{
				iEndHighlight = szText.length();
			}

			// Highlight Section
			if (szText.substring(0, iCarret).contains("\n")) {
				iStartHighlight = szText.substring(0, iCarret).lastIndexOf(
						'\n') + 1;
			}
			
			DefaultHighlighter.DefaultHighlightPainter highlightFocusPainter = new DefaultHighlighter.DefaultHighlightPainter(
					new Color(220, 220, 220));
				
			// Clearing every highlight also clears the one that paints the selection, so an
			// existing selection is set again below.
			try {
				m_textQuery.getHighlighter().removeAllHighlights();
			} catch (Exception e) {}
			
			if (iEndSelect != iStartSelect) {
				
				// Highlight Sections with code
				if (iCarret < iEndSelect){
					// When the caret sits at the start of the selection, the anchor is put at the
					// end and the caret is moved back. The selection is the same and the caret
					// keeps its place.
					m_textQuery.setCaretPosition(iEndSelect);
					m_textQuery.moveCaretPosition(iCarret);

				} else{
					// Here the caret is at the end, so the selection is set again as it was.
					m_textQuery.setSelectionStart(iStartSelect);
					m_textQuery.setSelectionEnd(iEndSelect);
				}
			}
			else{
				// Highlight Section with command
				if (iStartHighlight < iEndHighlight){
					// An empty line gives equal bounds and gets no highlight.
					m_textQuery.getHighlighter().addHighlight(iStartHighlight,
							iEndHighlight, highlightFocusPainter);
				}
			}
		} catch (Exception ex) {
			m_logger.warn("highlightArea()", ex);
		} finally {
			m_bCaretUpdate = true;
		}
	}

	/**
	 * Adds different action listener to the queryPane. Specifically used for
	 * analyze the text on the panel and cut/replace the text in order to color
	 * different parts of the query using the Style object tool.
	 * 
	 * @param textPane
	 *            The TextPane which is used for writing queries.
	 */
	private void addTextActionListener(JTextPane textPane) {
		// Document of the query pane, used for the formatting.
		final StyledDocument doc = textPane.getStyledDocument();
		String szMethod = "addTextActionListener()";

		// Every caret move repaints the current-line highlight, except while highlightArea itself
		// is moving the caret.
		textPane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if (m_bCaretUpdate) {
					highlightArea();
				}
			}
		});

		// Adds several KeyListeners to the text area for different actions.
		textPane.addKeyListener(new KeyListener() {
			// These flags carry what keyPressed saw over to keyReleased, which acts on them. Every
			// key press resets all four.
			boolean bControlKey = false;
			boolean bUndoAction = false;
			boolean bRedoAction = false;
			boolean bExecute = false;

			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				bControlKey = false;
				bUndoAction = false;
				bRedoAction = false;
				bExecute = false;

				// Paste and cut can change several lines at once, so they ask for a full reformat
				// rather than a single-line one.
				if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
					bControlKey = true;
				} else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_X) {
					bControlKey = true;
				} else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z) {
					bUndoAction = true;
				} else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y) {
					bRedoAction = true;
				} else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Ctrl+Enter and Ctrl+Accept do nothing more here than force a full reformat.
					bExecute = true;
				} else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ACCEPT) {
					bExecute = true;
				}
			}

			public void keyReleased(KeyEvent e) {
				try {
					// Undo and redo put the text back without adding it to m_ChangeActions, so
					// stepping through history records no new entries. After a step the method
					// returns. If the step throws, the key release falls through to the normal
					// handling below.
					if (bUndoAction) {
						try {
							String szPrevious = m_ChangeActions.undoAction();
							if (szPrevious != null) {
								StyledDocument doc = m_textQuery
										.getStyledDocument();
								int iCarret = m_textQuery.getCaretPosition();
								m_textQuery.setText("");
								m_bUpdate = m_queryResult.getTextFormat(doc,
										szPrevious, false, false, 0, szPrevious
												.length());

								if (iCarret >= 0) {
									m_textQuery.setCaretPosition(iCarret);
									m_logger
											.log(
													"UNDO#",
													"Position of cursor set to: "
															+ iCarret);
								}
							}
							return;
						} catch (Exception ex) {
							m_logger.warn("UNDO#", ex);
						}
					} else if (bRedoAction) {
						try {
							String szPrevious = m_ChangeActions.redoAction();
							if (szPrevious != null) {
								StyledDocument doc = m_textQuery
										.getStyledDocument();
								int iCarret = m_textQuery.getCaretPosition();
								m_textQuery.setText("");
								m_bUpdate = m_queryResult.getTextFormat(doc,
										szPrevious, false, false, 0, szPrevious
												.length());

								if (iCarret >= 0) {
									m_textQuery.setCaretPosition(iCarret);
									m_logger
											.log(
													"REDO#",
													"Position of cursor set to: "
															+ iCarret);
								}
							}
							return;
						} catch (Exception ex) {
							m_logger.warn("REDO#", ex);
						}
					}

					// Move around the document.
					if (e.getKeyCode() == KeyEvent.VK_LEFT
							|| e.getKeyCode() == KeyEvent.VK_UP
							|| e.getKeyCode() == KeyEvent.VK_DOWN
							|| e.getKeyCode() == KeyEvent.VK_RIGHT
							|| e.getKeyCode() == KeyEvent.VK_SHIFT
							|| e.getKeyCode() == KeyEvent.VK_ALT) {
						// Arrow, Shift and Alt keys leave the text unchanged, so they record no
						// undo entry and trigger no reformat.
						return;
					}

					if (bExecute || bControlKey) {
						// Full reformat: CRLF becomes LF, the text is recorded for undo, the pane
						// is emptied and the formatter writes the styled text back into the same
						// document. The caret offset is read first because emptying the pane moves
						// it.
						int iCarret = textPane.getCaretPosition();
						String text = textPane.getText().replaceAll("\r\n",
								"\n");

						m_ChangeActions.addChange(text);
						textPane.setText("");
						m_bUpdate = m_queryResult.getTextFormat(doc, text,
								false, false, 0, text.length());

						if (iCarret >= 0) {
							textPane.setCaretPosition(iCarret);
						}
					} else {
						// Any other key records the whole text for undo, then reformats only the
						// caret's line.
						String text = textPane.getDocument().getText(0,
								textPane.getDocument().getLength());
						m_ChangeActions.addChange(text);

						// Reformat only the line where the caret is
						int iCarret = textPane.getCaretPosition();
						int iStart = textPane.getSelectionStart();
						int iEnd = textPane.getSelectionEnd();
						// lastIndexOf gives -1 on the first line, so iStartLine is 0 there and
						// never negative. An iEndLine of -1, meaning no newline after the caret,
						// becomes the text length. For "select *\nfrom t" with the caret at 11,
						// the line runs from 9 to 15.
						int iStartLine = text.substring(0, iCarret)
								.lastIndexOf('\n') + 1;
						int iEndLine = text.substring(iCarret).indexOf('\n');
						if (iEndLine >= 0) {
							iEndLine += iCarret;
						}

						// Checks for values below 0.
						if (iStartLine < 0) {
							iStartLine = 0;
						}
						if (iEndLine < 0) {
							iEndLine = text.length();
						}
						if (iEndLine > text.length()) {
							iEndLine = text.length();
						}

						// When the caret's line is the whole text, the pane is emptied first, as
						// in the full reformat path.
						if (iStartLine == 0 && iEndLine == text.length()) {
							textPane.setText("");
						}

						// Only the span iStartLine to iEndLine is passed for formatting. The two
						// flags are what m_queryResult reports for iStartLine.
						m_bUpdate = m_queryResult.getTextFormat(doc, text,
								m_queryResult.isTextSection(iStartLine),
								m_queryResult.isAnnotationSection(iStartLine),
								iStartLine, iEndLine);

						if (iCarret >= 0) {
							textPane.setCaretPosition(iCarret);
						}

						// The selection read before formatting is put back, with its start never
						// after its end.
						if (iStart >= 0 && iEnd >= 0) {
							if (iStart <= iEnd) {
								textPane.setSelectionStart(iStart);
								textPane.setSelectionEnd(iEnd);
							} else {
								textPane.setSelectionStart(iEnd);
								textPane.setSelectionEnd(iStart);
							}
						}
					}
				} catch (Exception ex) {
					m_logger.warn("addTextActionListener()", ex);
				}
			}
		});
	}

	/**
	 * Add a Row Header to the Scroll bar for capturing the number of lines in
	 * the text pane. A Text Panel and a Scroll bar must be created first.
	 * 
	 * @param textArea
	 *            Query pane of the browser
	 * @param scrollPane
	 *            Scroll bar of the query text panel.
	 */
	private void addLineNumberListener(JTextPane textArea, JScrollPane scrollPane) {
		String szMethod = "addLineNumberListener()";

		try {
			m_logger.log("addLineNumberListener()", "Started");
			// The LineNumber view becomes the scroll pane's row header. showMainGUI calls this
			// after setViewportView, so the text pane is already this scroll pane's view.
			LineNumber line = new LineNumber(textArea);
			m_logger.log("addLineNumberListener()", "Line number Listener Created");
			scrollPane.getViewport().add(textArea);
			scrollPane.setRowHeaderView(line);
			m_logger.log("addLineNumberListener()", "RowHeaderView added to TextPane");
		} catch (Exception ex) {
			m_logger.warn("addLineNumberListener()", ex);
		} finally {
			m_logger.log("addLineNumberListener()", "Finished");
		}
	}

	/**
	 * This method add the actionListeners for the Undo and Redo menu items.
	 */
	private void addUndoRedoActions() {
		String szMethod = "addUndoRedoActions()";
		try {
			// Created during construction. updateText, insertText, the key handler and both menu
			// items all use it.
			m_ChangeActions = new ChangeActions();

			m_menuItemUndo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Same steps as the Ctrl+Z handler: the text from m_ChangeActions is
						// written back without being recorded again, and the caret returns to its
						// old offset. If that offset lies past the end of the restored text,
						// setCaretPosition throws and only a warning is logged.
						String szPrevious = m_ChangeActions.undoAction();
						if (szPrevious != null) {
							StyledDocument doc = m_textQuery
									.getStyledDocument();
							int iCarret = m_textQuery.getCaretPosition();
							m_textQuery.setText("");
							m_bUpdate = m_queryResult.getTextFormat(doc,
									szPrevious, false, false, 0, szPrevious
											.length());

							if (iCarret >= 0) {
								m_textQuery.setCaretPosition(iCarret);
								m_logger.log("UNDO#",
										"Position of cursor set to: "
												+ iCarret);
							}
						}
					} catch (Exception ex) {
						m_logger.warn("UNDO#", ex);
					}
				}
			});

			m_menuItemRedo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Mirrors the undo item above, stepping forward through m_ChangeActions.
						String szPrevious = m_ChangeActions.redoAction();
						if (szPrevious != null) {
							StyledDocument doc = m_textQuery
									.getStyledDocument();
							int iCarret = m_textQuery.getCaretPosition();
							m_textQuery.setText("");
							m_bUpdate = m_queryResult.getTextFormat(doc,
									szPrevious, false, false, 0, szPrevious
											.length());

							if (iCarret >= 0) {
								m_textQuery.setCaretPosition(iCarret);
								m_logger.log("REDO#",
										"Position of cursor set to: "
												+ iCarret);
							}
						}
					} catch (Exception ex) {
						m_logger.warn("REDO#", ex);
					}
				}
			});
			
			m_logger.log(szMethod, "Undo Redo Actions Added");
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
	}

	/**
	 * This method checks for Focus Listeners applied to the UI controls.
	 */
	private void addFocusListeners() {
		String szMethod = "addFocusListeners()";
		m_logger.log(szMethod, "Started");

		try {
			// The two focus flags are kept mutually exclusive by focusGained alone. focusLost does
			// nothing, so a flag stays set after focus moves to some other control.
			m_tableResults.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					m_bFocusResults = true;
					m_bFocusQuery = false;
				}

				public void focusLost(FocusEvent e) {
				}
			});

			// When the JTextPane used for the queries get the Focus
			m_textQuery.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					m_bFocusResults = false;
					m_bFocusQuery = true;
				}

				public void focusLost(FocusEvent e) {
				}
			});
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * This method add listeners to the table: MouseMotion listener for the tooltip  
	 * and a MouseListener which does nothing.
	 */
	private void addTableListener() {
		String szMethod = "addTableListener()";

		m_tableResults.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				try {
					int iColumn = m_tableResults.columnAtPoint(e.getPoint());
					int iRow = m_tableResults.rowAtPoint(e.getPoint());

					if (iColumn >= 0 && iRow >= 0) {
						try {
							// A null cell throws on toString and gets an empty tooltip. A point
							// outside every cell sets null, which turns the tooltip off.
							m_tableResults.setToolTipText(m_tableResults
									.getValueAt(iRow, iColumn).toString());
						} catch (Exception ex) {
							m_logger.log("addTableListener()", "Null value for tooltip");
							m_tableResults.setToolTipText("");
						}
					} else {
						m_tableResults.setToolTipText(null);
					}
				} catch (Exception ex) {
					m_logger.warn("addTableListener()", ex);
				}
			}
		});		
		
		m_tableResults.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent me) { }
			public void mousePressed(MouseEvent me) {}
			public void mouseReleased(MouseEvent me) { }
			public void mouseEntered(MouseEvent me) {}
			public void mouseExited(MouseEvent me) { }
		});
	}

	/**
	 * Method called for creating the Table Model which contains information
	 * about the columns properties of the results. We set here the Column
	 * command names, and some properties.
	 * 
	 * @param objColumnNames
	 *            The names of the columns for the main result table.
	 * @return DefaultTableModel The Table model used on the JTable its table
	 *         model.
	 */
	private DefaultTableModel createTableModel(Object[] objColumnNames) {
		String szMethod = "createTableModel()";

		try {
			DefaultTableModel tableModel = new DefaultTableModel();
			// Set Column Headers for the command table
			tableModel.setColumnIdentifiers(objColumnNames);

			return tableModel;
		} catch (Exception ex) {
			// On failure an empty model with no columns is returned, so callers never get null.
			m_logger.error("createTableModel()", ex);
			return new DefaultTableModel();
		}
	}

	/**
	 * This method creates the main visualizable User Interface of the application
	 * with all the main components the class has.
	 */
	private void showMainGUI() {
		String szMethod = "showMainGUI()";
		m_logger.log(szMethod, "Started");
		m_logger.log(szMethod, "Starting SQL Browser User Interface");

		// Main JFrame
		Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
		String szTitleName = "SQL Query";
		m_logger.log(szMethod, "Window Title: " + szTitleName);

		// Create JFrame with windows name
		m_mainFrame = new JDialog();
		m_mainFrame.setTitle(szTitleName);
		// Application-modal: while shown, the dialog blocks input to the application's other
		// windows.
		m_mainFrame.setModalityType(modalityType);
		m_logger.log(szMethod, "JDialog Created");
		m_mainFrame.setLocationRelativeTo(m_workspace);
		m_mainFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

		// Creates the Menu Bar
		JMenuBar menuBar = new JMenuBar();
		JMenu menuEdit = new JMenu("Edit");
		JMenu menuQuery = new JMenu("Query");
		JMenu menuExecute = new JMenu("Navigation");

		m_menuItemCopy = new JMenuItem("Copy");
		m_menuItemPaste = new JMenuItem("Paste");
		m_menuItemUndo = new JMenuItem("Undo");
		m_menuItemRedo = new JMenuItem("Redo");
		m_menuItemExecute = new JMenuItem("Execute");
		m_menuItemFile = new JMenuItem("Open File");
		m_menuItemSample = new JMenuItem("Example Query");
		m_menuItemPreviousQuery = new JMenuItem("Previous Query");
		m_menuItemNextQuery = new JMenuItem("Next Query");
		m_menuItemShowAll = new JMenuItem("Show All");
		m_menuItemPrevious = new JMenuItem("Previous");
		m_menuItemNext = new JMenuItem("Next");
		m_menuItemCommit = new JMenuItem("Commit");
		m_menuItemRollBack = new JMenuItem("Rollback");

		menuEdit.add(m_menuItemUndo);
		menuEdit.add(m_menuItemRedo);
		menuEdit.addSeparator();
		menuEdit.add(m_menuItemCopy);
		menuEdit.add(m_menuItemPaste);

		menuEdit.setMnemonic(KeyEvent.VK_E);
		m_menuItemCopy.setMnemonic(KeyEvent.VK_C);
		m_menuItemPaste.setMnemonic(KeyEvent.VK_P);

		menuQuery.add(m_menuItemExecute);
		menuQuery.add(m_menuItemFile);
		menuQuery.add(m_menuItemSample);
		menuQuery.addSeparator();
		menuQuery.add(m_menuItemPreviousQuery);
		menuQuery.add(m_menuItemNextQuery);

		menuQuery.setMnemonic(KeyEvent.VK_Q);
		m_menuItemExecute.setMnemonic(KeyEvent.VK_E);

		menuExecute.add(m_menuItemNext);
		menuExecute.add(m_menuItemPrevious);
		menuExecute.add(m_menuItemShowAll);
		menuExecute.addSeparator();
		menuExecute.add(m_menuItemCommit);
		menuExecute.add(m_menuItemRollBack);

		menuBar.add(menuEdit);
		menuBar.add(menuQuery);
		menuBar.add(menuExecute);

		m_mainFrame.setJMenuBar(menuBar);
		m_logger.log(szMethod, "Created Menu Bar");

		// Creates The Query box
		Box boxTop = Box.createVerticalBox();

		m_textQuery = new JTextWrapPane(new javax.swing.JTextPane().getStyledDocument());
		m_textQuery.setDoubleBuffered(true);
		m_scrollQuery = new JScrollPane();
		m_buttonQuery = new JButton("Execute");

		m_buttonQuery.setMinimumSize(new Dimension(82, 24));
		m_buttonQuery.setPreferredSize(new Dimension(82, 24));
		m_buttonQuery.setMaximumSize(new Dimension(82, 24));
		m_buttonQuery.setAlignmentX((float) 0.5);

		// Add formatting styles to the queryPane.
		StyledDocument doc = m_textQuery.getStyledDocument();
		addStylesToDocument(doc);
		// Adds several KeyListeners to the text area for different actions.
		this.addTextActionListener(m_textQuery);
		//Turn off default word wrap
		((JTextWrapPane) m_textQuery).setLineWrap(false);  
	
		m_scrollQuery.getViewport().setBackground(Color.WHITE);
		m_scrollQuery.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		m_scrollQuery.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		m_scrollQuery.setViewportView(m_textQuery);
		m_scrollQuery.setPreferredSize(new Dimension(500, 80));
		m_textQuery.setPreferredSize(new Dimension(1000, 600));

		// Adds the action listener for the line Number of the row height scrollPanel
		this.addLineNumberListener(m_textQuery, m_scrollQuery);

		boxTop.add(m_scrollQuery);
		boxTop.add(Box.createRigidArea(new Dimension(5, 5)));
		boxTop.add(m_buttonQuery);
		boxTop.add(Box.createRigidArea(new Dimension(5, 5)));

		boxTop.setMinimumSize(new Dimension(500, 112));
		boxTop.setPreferredSize(new Dimension(500, 112));

		m_logger.log(szMethod, "Created query input");

		// Creates the Table with the results
		panelCenter = new JPanel();

		// Creates the Table with the results
		m_tableResults = new JTable() {
			// Result cells are read-only.
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		
		m_scrollTableResults = new JScrollPane();

		// Create the line number table
		m_tableNumbers = new JTable() {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};

		JScrollPane scrollNumbers = new JScrollPane();

		m_tableResults.setShowGrid(true);
		// AUTO_RESIZE_OFF keeps the preferred widths set by adjustColumnWidth instead of fitting
		// the columns into the viewport, which lets the horizontal scroll bar come into use.
		m_tableResults.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The selection mode is set as SINGLE_SELECTION. The user will
		// have the ability of selecting cells.
		m_tableResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_tableResults.setDefaultRenderer(Object.class, new TableRender());
		// Add the results table to the panel
		m_scrollTableResults.setViewportView(m_tableResults);
		m_scrollTableResults.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		m_scrollTableResults.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// Create the column for the line numbers.
		m_tableNumbers.setShowGrid(true);
		// Disabled so the number column takes no selection.
		m_tableNumbers.setEnabled(false);
		m_tableNumbers.setDefaultRenderer(Object.class, new TableRender());
		// Add the line numbers to the scroll pane of the numbers.
		scrollNumbers.setViewportView(m_tableNumbers);
		scrollNumbers.setPreferredSize(new Dimension(35, 420));
		scrollNumbers.setMaximumSize(new Dimension(35, 1000));
		// Both scroll panes always show a horizontal bar, which keeps their viewports the same
		// height so number rows line up with result rows. The numbers pane has no vertical bar of
		// its own and follows the results pane through ScrollBarListener.
		scrollNumbers.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollNumbers.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		AdjustmentListener listener = new ScrollBarListener(scrollNumbers,
				m_scrollTableResults);
		m_scrollTableResults.getVerticalScrollBar().addAdjustmentListener(
				listener);

		// Add the table with the line numbers
		panelCenter.add(scrollNumbers);
		// The table of results which has a scrollBar
		panelCenter.add(m_scrollTableResults);

		panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.LINE_AXIS));

		m_logger.log(szMethod, "Created Results Table");

		// Splits the panel between the commands and results
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, boxTop, panelCenter);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(4);
		splitPane.setDividerLocation(250);

		m_logger.log(szMethod, "Created Split Pane");

		// The bottom part of the panel: commit, execution time and number of
		// page.
		Box boxBottom = Box.createHorizontalBox();
		m_labelTime = new JLabel();
		m_labelStatus = new JLabel();
		m_labelTime.setForeground(Color.BLACK);
		// Buttons for bottom, next page, previous page and show all
		m_buttonNextPage = new JButton(" > ");
		m_buttonPreviousPage = new JButton(" < ");
		m_buttonShowAll = new JButton("Show All");
		// Return a blank Number for the combo of pages
		m_comboPageNumber = new JComboBox(new Object[] { 0 });
		// The combo starts with the single page 0 until a caller fills it.
		m_comboPageNumber.setMaximumSize(new Dimension(45, 25));

		boxBottom.add(m_labelTime);
		boxBottom.add(m_labelStatus);
		boxBottom.add(Box.createHorizontalGlue());

		boxBottom.add(m_buttonShowAll);
		boxBottom.add(m_buttonPreviousPage);
		boxBottom.add(m_comboPageNumber);
		boxBottom.add(m_buttonNextPage);

		m_logger.log(szMethod, "Created bottom controls");

		// The UI size properties
		m_mainFrame.setSize(new Dimension(600, 720));
		m_mainFrame.setPreferredSize(new Dimension(600, 720));
		m_mainFrame.setMinimumSize(new Dimension(500, 320));
		m_logger.log(szMethod, "Size: 600, 720");

		// Add some listeners to the UI
		this.addFocusListeners();
		// Creates m_ChangeActions, which the text handlers and updateText use; it must stay inside
		// construction.
		this.addUndoRedoActions();
		this.addTableListener();
		
		// Add the components into the JFrame and show the UI
		m_mainFrame.setLayout(new BorderLayout(1, 2));
		m_mainFrame.setResizable(true);
		m_mainFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
		m_mainFrame.getContentPane().add(boxBottom, BorderLayout.SOUTH);
		// pack sizes the dialog from its 600x720 preferred size. The dialog is not made visible
		// here; callers reach it through getDialog.
		m_mainFrame.pack();

		m_logger.log(szMethod, "UI packed");
		m_logger.log(szMethod, "Finished");
	}
}
