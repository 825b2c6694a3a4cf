package oracle.spatial.rdf.client.jena.protege.plugin.query;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.ChangeActions;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.JTextWrapPane;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.LineNumber;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryAnalysisUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryExecutionLogic;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.ScrollBarListener;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * The main class for the Query Browser for SPARQL User Interface.
 * It is has all of the GUI portions integrated in the plug-in
 *
 */
public class QueryBrowserView {
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    private OWLWorkspace m_workspace;
    private QueryAnalysisUtils m_queryResult;
    private QueryExecutionLogic m_queryExecution;
    private ConnectionManager m_connManager;
    private ChangeActions m_ChangeActions;
    private boolean m_bFocusResults = false;
    private boolean m_bFocusQuery = false;
    /**
     * Page opened by a click on a query tooltip. It is set by getTooltipText.
     */
    private String m_szCurrentURI = null;
    /**
     * Earliest time in milliseconds at which the next query tooltip lookup may run.
     */
    private long m_lLastTime = 0;
    /**
     * Cell most recently hovered or pressed in the results table. The popup actions read it.
     */
    private int m_iRowClick, m_iColumnClick;
    private JPopupMenu m_menuPopup;
    private JMenuItem m_menuItemCopy;
    private JMenuItem m_menuItemCopyAll;
    private JMenuItem m_menuItemPaste;
    private JMenuItem m_menuItemUndo;
    private JMenuItem m_menuItemRedo;
    private JMenuItem m_menuItemSelectModel;
    private JMenuItem m_menuItemPagination;
    private JMenuItem m_menuItemExecute;
    private JMenuItem m_menuItemFile;
    private JMenuItem m_menuItemSample;
    private JMenuItem m_menuItemAttachments;
    private JMenuItem m_menuItemPreviousQuery;
    private JMenuItem m_menuItemNextQuery;
    private JMenuItem m_menuItemGateway;
    private JButton m_buttonNextPage = null;
    private JButton m_buttonPreviousPage = null;
    private JButton m_buttonShowAll = null;
    private JButton m_buttonNextLimit = null;
    private JButton m_buttonPreviousLimit = null;
    private JComboBox m_comboPageNumber = null;
    private JTextPane m_textQuery = null;
    private JTextArea m_textAreaQuery = null;
    private JScrollPane m_scrollQuery = null;
    private JButton m_buttonQuery = null;
    private JTextArea lineNumber;
    private JTable m_tableResults = null;
    private JTable m_tableNumbers = null;
    private JScrollPane m_scrollTableResults = null;
    private JPanel panelCenter = null;
    private JLabel m_labelStatus;
    private JLabel m_labelTime;
    /**
     * Query type flags: 0 = DESCRIBE, 1 = CONSTRUCT, 2 = update, 3 = ASK.
     */
    private boolean[] m_arrValues;
    private JDialog m_mainFrame;
    private AWTEventListener m_tooltipListener;



    /**
     * Constructor for Query Browser User Interface
     * @param workspace - OWL workspace the dialog is placed relative to
     * @param queryExecution - query execution logic
     * @param connManager - connection manager
     */
    public QueryBrowserView(OWLWorkspace workspace,
        QueryExecutionLogic queryExecution , ConnectionManager connManager){
      m_workspace = workspace;
      m_queryExecution = queryExecution;
      m_queryResult = new QueryAnalysisUtils();
      m_connManager = connManager;

      // Four flags are sized up front, so the query type getters work before any text has been
      // formatted.
      m_arrValues = new boolean[4];

      // The whole dialog is built here, but it is not shown. The caller makes it visible through
      // getDialog().
      showMainGUI();

    }//public QueryBrowserView(OWLWorkspace workspace, ...)

    //--------------------------------------------------------------------------
    //Fields

    /**
     * Return the dialog
     */
    public JDialog getDialog(){
      return (m_mainFrame);
    }
    /**
     * Set the information text of the main GUI
     * @param szInfo - information string to be set
     */
    public void setInfoLabel(String szInfo){
      m_labelStatus.setText(szInfo);
    }
    /**
     * Set the time in the JLabel
     * @param szTime - time string to be set
     */
    public void setTime(String szTime){
      m_labelTime.setText(szTime);
    }
    /**
     * Get if the query that has been entered is DESCRIBE
     * @return boolean - Describe value of query
     */
    public boolean isDescribeQuery(){
      // The flag reflects the text as last formatted, not any typing since then.
      return (m_arrValues[0]);
    }//public boolean isDescribeQuery()
    /**
     * Get if the query that has been entered is CONSTRUCT
     * @return boolean - Construct value of query
     */
    public boolean isConstructQuery(){
      return (m_arrValues[1]);
    }//public boolean isConstructQuery()
    /**
     * Get if the query that has been entered is Update Query
     * @return boolean - Update value of query
     */
    public boolean isUpdateQuery(){
      return (m_arrValues[2]);
    }//public boolean isUpdateQuery()
    /**
     * Get if the query that has been entered is ASK
     * @return boolean - Ask value of query
     */
    public boolean isAskQuery(){
      return (m_arrValues[3]);
    }//public boolean isAskQuery()
    /**
     * Gets the text field of the query
     * @return {@link JTextPane} - text field of query
     */
    public JTextPane getQueryFormatPane(){
      return (m_textQuery);
    }
    /**
     * Get results from query that has been executed
     * @return {@link QueryAnalysisUtils} - results to parse
     */
    public QueryAnalysisUtils getQueryAnalysis(){
      return(m_queryResult);
    }
    /**
     * Get the plain string for the query
     * @return String - query in plain text
     */
    public String getQuery(){
      // This is the full pane text, with no line-break normalisation.
      return (m_textQuery.getText());
    }//public String getQuery()
    /**
     * Returns the table of results
     * @return {@link JTable} - table of results
     */
    public JTable getTable(){
      return (m_tableResults);
    }//public JTable getTable()
    /**
     * The query has been executed and need variables column names and values
     * updated into the table so that it can be displayed
     * @param arrNames -column names
     * @param arrValues -values inside the row
     */
    public void updateTable(Object arrNames[], Object[][] arrValues){
      String szMethod = "updateTable()";

      try{
        DefaultTableModel tableModel = createTableModel(arrNames);

        Object objData []= null;
        for(int iCount = 0; iCount < arrValues.length; iCount++){
          // Each row array is cloned, so the model holds its own arrays. Later changes to the
          // caller's rows do not reach the table. The cell objects themselves are shared.
          objData = arrValues[iCount].clone();
          tableModel.insertRow(tableModel.getRowCount(), objData.clone());
        }//for iCount columns
        MyTableCellRender render = new MyTableCellRender(false);

        //update table values

        m_tableResults.setModel(tableModel);
        // This renderer and multiple-interval selection replace the TableRender and single
        // selection set up in showMainGUI. From the first result onward, the table uses these.
        m_tableResults.setDefaultRenderer(Object.class, render);

        m_tableResults.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_tableResults.getTableHeader().setReorderingAllowed(true);


        if(m_tableNumbers != null){
          // The row-number table gets a one-column model numbered from 1, one row per result row,
          // so it stays the same height as the results.
          DefaultTableModel tableModelNumbers = createTableModel(new String[]{"#"});

          for(int iCount = 0; iCount < arrValues.length; iCount++){
            tableModelNumbers.insertRow(tableModelNumbers.getRowCount(), new Object[]{(iCount+1)});
          }//for iCount columns
          m_tableNumbers.setModel(tableModelNumbers);
        }//if m_tableNumbers != null

      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
    }//public void updateTable(Object arrNames[], Object[][] arrValues)
    /**
     * Enable Previous Limit Button
     */
    public void enablePreviousLimit(){
      m_buttonPreviousLimit.setEnabled(true);
    }
    /**
     * Disable Previous Limit Button
     */
    public void disablePreviousLimit(){
      m_buttonPreviousLimit.setEnabled(false);
    }
    /**
     * Enable Next Limit Button
     */
    public void enableNextLimit(){
      m_buttonNextLimit.setEnabled(true);
    }
    /**
     * Disable Next Limit Button
     */
    public void disableNextLimit(){
      m_buttonNextLimit.setEnabled(false);
    }
    /**
     * Enable Next Button
     */
    public void enableNext(){
      m_buttonNextPage.setEnabled(true);
    }
    /**
     * Disable Next Button
     */
    public void disableNext(){
      m_buttonNextPage.setEnabled(false);
    }
    /**
     * Enable Previous Button
     */
    public void enablePrevious(){
      m_buttonPreviousPage.setEnabled(true);
    }
    /**
     * Disable Previous Button
     */
    public void disablePrevious(){
      m_buttonPreviousPage.setEnabled(false);
    }
    /**
     * Enable Show All Button
     */
    public void enableShowAll(){
      m_buttonShowAll.setEnabled(true);
    }
    /**
     * Disable Show All Button
     */
    public void disableShowAll(){
      m_buttonShowAll.setEnabled(false);
    }
    /**
     * Enable the combo box used to view pages
     */
    public void enablePageCombo(){
      m_comboPageNumber.setEnabled(true);
    }
    /**
     * Disable the combo box used to view pages
     */
    public void disablePageCombo(){
      m_comboPageNumber.setEnabled(false);
    }
    /**
     * Enable the last query menu item
     */
    public void enableLastQuery(){
      m_menuItemPreviousQuery.setEnabled(true);
    }
    /**
     * Disable the last query menu item
     */
    public void disableLastQuery(){
      m_menuItemPreviousQuery.setEnabled(false);
    }
    /**
     * Enable the next query menu item
     */
    public void enableNextQuery(){
      m_menuItemNextQuery.setEnabled(true);
    }
    /**
     * Disable the next query menu item
     */
    public void disableNextQuery(){
      m_menuItemNextQuery.setEnabled(false);
    }
    /**
     * Returns the combobox with the page numbers
     * @return  {@link JComboBox} - combo box with the page numbers
     */
    public JComboBox getComboBox(){
      return (m_comboPageNumber);
    }
    /**
     * Returns the focus table status (if focus is on the table or not)
     * @return boolean - focus status of table
     */
    public boolean getTableFocusStatus(){
      return (m_bFocusResults);
    }
    /**
     * Returns the focus query status (if focus is on the query or not)
     * @return boolean - focus status of query
     */
    public boolean getQueryFocusStatus(){
      return (m_bFocusQuery);
    }
    /**
     * Adjusts the column width of the table
     * @return boolean - true - executed
     */
    public boolean adjustColumnWidth(){
      String szMethod = "adjustColumnWidth()";
      boolean bResized = false;
      int iSize = 0, iNew, iLast = 0;
      int arrColumnSize[];
      int iColumn, iRow;
      String szValue;

      try{
        arrColumnSize = new int[m_tableResults.getColumnCount()];

        for(iColumn = 0; iColumn < arrColumnSize.length; iColumn++){
          // Width is estimated at 9 pixels per character. For example, a 7-character header gives
          // 63 pixels, and a 40-character value gives 360.
          arrColumnSize[iColumn] = m_tableResults.getModel().
            getColumnName(iColumn).length() * 9;
        }//for iColumn.. width of values returned

        for(iColumn = 0; iColumn < arrColumnSize.length; iColumn++){
            for(iRow = 0; iRow < m_tableResults.getRowCount(); iRow++){
              // Cells are cast to String. A non-String cell throws ClassCastException, which is
              // logged, and the method returns false without resizing.
              szValue = (String) m_tableResults.getModel().getValueAt(iRow, iColumn);

              if(szValue == null){
                szValue = "";
              }//if szValue == null

              if(szValue.length() * 9 > arrColumnSize[iColumn]){
                arrColumnSize[iColumn] = szValue.length() * 9;
              }//if value > column

            }//for 2 iRow examine data values

        }//for 1 iColumn check size of data values

        for(int iCount = 0; iCount < arrColumnSize.length; iCount++){
          // Every column is at least 160 pixels wide. For example, a 63-pixel estimate becomes
          // 160, while 360 is kept as is.
          if(arrColumnSize[iCount] < 160){
            m_tableResults.getColumnModel().getColumn(iCount).setPreferredWidth(160);
            iSize += 160;
            iLast = 160;
          }//if the value for table is < 160 pixels
          else{
            m_tableResults.getColumnModel().getColumn(iCount).setPreferredWidth(arrColumnSize[iCount]);
            iSize += arrColumnSize[iCount];
            iLast = arrColumnSize[iCount];
          }//else the value for table is > 160 pixels
        }//for iCount

        // When the columns are narrower than the results pane, the last column takes up the remaining
        // width of the results pane. For example, a 580-pixel pane with columns of 160 and 200
        // widens the last column to 200 + (580 - 360) = 420.
        if(m_scrollTableResults.getWidth() > iSize){
          iNew = m_scrollTableResults.getWidth();
          iNew = iNew - iSize;
          // With no columns, the last index is -1, getColumn throws, and the method returns false.
          m_tableResults.getColumnModel().getColumn(arrColumnSize.length - 1).setPreferredWidth(iLast + iNew);

        }//m_mainFrame.getWidth() > iSize

        // Revalidation failures are logged on their own, so the resize still counts as done.
        try{
          m_tableNumbers.revalidate();
          panelCenter.revalidate();
        }catch(Exception ex){
          m_logger.warn("revalidate()", ex);
        }//catch

        bResized = true;

      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch


      return (bResized);
    }//public boolean adjustColumnWidth()
    /**
     * Returns the selected text from the query
     * @return String - selected query
     */
    public String getSelectedQuery(){
      String szMethod = "getSelectedQuery()";
      String szResult = null;

      try{
        // Returns null when nothing is selected, or when the lookup fails.
        szResult = m_textQuery.getSelectedText();
      }catch(Exception ex){
        m_logger.warn(szMethod, ex);

        szResult = null;
      }//catch
      return(szResult);
    }//public String getSelectedQuery()
    /**
     * Return query results that have been selected
     * @param query - query to select from
     * @param bShowAll - if true - get all results. if false - get paged results
     * @return String - query results
     */
    public String getSelectedTable(QueryExecutionLogic query, boolean bShowAll){
      String szMethod = "getSelectedQuery()";
      String szResult = null;
      int iRow, iColumn, iStartRow, iStartColumn, iCountRow, iCountColumn;

      try{
        iRow = m_tableResults.getSelectedRowCount();
        iColumn = m_tableResults.getColumnCount();
        // Each selected row is copied in table order. With nothing selected, the list of rows is
        // empty, so the loop runs zero times and the result is "".
        iStartRow = m_tableResults.getSelectedRow();
        int arrSelectedRows[] = m_tableResults.getSelectedRows();
        iStartColumn = 0;

        if(iRow >= 0 && iColumn >= 0){
          szResult = "";

          for(int iIndex = 0; iIndex < arrSelectedRows.length; iIndex++){
            iCountRow = arrSelectedRows[iIndex];
            for(iCountColumn = iStartColumn; iCountColumn < (iColumn + iStartColumn); iCountColumn++){
              // Values come from the query object, not the table cells. Columns are taken by index
              // 0..n-1 regardless of on-screen column order. bShowAll chooses between all results
              // and the current page.
              szResult = szResult + query.getResultAt(iCountRow, iCountColumn, bShowAll);
              // Every value, including the last in a row, is followed by ", ", and each row ends
              // with "\n". For example, a row a, b gives "a, b, \n".
              szResult = szResult + ", ";
            }//for iCount
            szResult = szResult + "\n";
          }//for 1 run through columns
        }//if iRow >= 0 && iColumn >= 0
      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
        szResult = null;
      }//catch
      return (szResult);
    }//public String getSelectedTable(QueryExecutionLogic query, boolean bShowAll)
    /**
     * Return all values from a query. returns as comma seperated list
     * @param query - query object to get results from
     * @param bShowAll - if true - get all results, if false - get paged results
     * @return String - comma seperated rows -values of the results of the query
     */
    public String getTableValues(QueryExecutionLogic query, boolean bShowAll){
      String szMethod = "getTableValues()";
      String szResult = null;
      int iRow, iColumn, iStartRow, iStartColumn, iCountRow, iCountColumn;

      try{
        iRow = m_tableResults.getRowCount();
        iColumn = m_tableResults.getColumnCount();
        iStartRow = 0;
        iStartColumn = 0;

        if(iRow >= 0 && iColumn >= 0){
          szResult = "";

          for(iCountRow = iStartRow; iCountRow < (iRow + iStartRow); iCountRow++){
            for(iCountColumn = iStartColumn; iCountColumn < (iColumn + iStartColumn); iCountColumn++){
              // Same format as getSelectedTable, but over every row. An empty table gives "".
              szResult = szResult + query.getResultAt(iCountRow, iCountColumn, bShowAll);
              szResult = szResult + ", ";
            }//for iCount
            szResult = szResult + "\n";
          }//for 1 run through columns
        }//if iRow >= 0 && iColumn >= 0
      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
        szResult = null;
      }//catch
      return (szResult);
    }//public String getTableValues(QueryExecutionLogic query, boolean bShowAll)
    /**
     * Update the format of the text
     * @param szQuery -text to be formatted
     */
    public void updateText(String szQuery){
      String szMethod =  "updateText()";
      m_logger.log(szMethod, "Started");

      try{
        StyledDocument doc = m_textQuery.getStyledDocument();
        // CRLF becomes LF so that offsets line up with the Swing document, which stores every line
        // break as a single \n.
        String text = szQuery.replaceAll("\r\n", "\n");
        // The new text is recorded as a change before the pane is replaced, so the previous
        // content stays reachable by undo.
        m_ChangeActions.addChange(text);

        // The pane is emptied first, because getTextFormat is handed this same document together
        // with the full text.
        m_textQuery.setText("");
        // getTextFormat returns the query type flags, indexed 0 = DESCRIBE, 1 = CONSTRUCT, 2 =
        // update, 3 = ASK.
        m_arrValues = m_queryResult.getTextFormat(doc, text);

      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
      finally{
        m_logger.log(szMethod, "Finished");
      }//finally
    }//public void updateText(String szQuery)
    /**
     * Insert String at cursor in jTextPane
     * @param szData - string to insert
     */
    public void insertText(String szData){
      String szMethod =  "insertText()";
      m_logger.log(szMethod, "Started");

      try{
        StyledDocument doc = m_textQuery.getStyledDocument();
        String szText;

        String szSelected = m_textQuery.getSelectedText();

        // A selection is replaced by the new text. With no selection, the text goes in at the
        // caret.
        if(szSelected != null){
          m_textQuery.replaceSelection(szData);

        }//if szSelected != null
        else{
          int iPos = m_textQuery.getCaretPosition();

          m_textQuery.getDocument().insertString(iPos, szData, null);
        }//else

        // The full text is read back after the insert and re-styled from scratch. Unlike
        // updateText, nothing is added to the change history here.
        szText = m_textQuery.getText();
        m_textQuery.setText("");
        m_arrValues = m_queryResult.getTextFormat(doc, szText);

      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
      finally{
        m_logger.log(szMethod, "Finished");
      }//finally
    }//public void insertText(String szData)
    /**
     * Set Listener to get previous batch of values
     * @param listen - Listener for Previous Limit Button
     */
    public void setListenerPreviousLimitButton(ActionListener listen){
      // Listeners are added, never replaced, so each call attaches one more.
      m_buttonPreviousLimit.addActionListener(listen);
    }//public void setListenerPreviousLimitButton(ActionListener listen)
    /**
     * Set Listener to get next batch of values
     * @param listen -listener for next limit button
     */
    public void setListenerNextLimitButton(ActionListener listen){
      m_buttonNextLimit.addActionListener(listen);
    }//public void setListenerNextLimitButton(ActionListener listen)
    /**
     * Set Listener to add attachments
     * @param listen -Action listener for attachments
     */
    public void setListenerAttachments(ActionListener listen){
      m_menuItemAttachments.addActionListener(listen);
    }//public void setListenerAttachments(ActionListener listen)
    /**
     * Set Listener to execute query
     * @param listener - Action Listener for Query Execution
     */
    public void setListenerExecute(ActionListener listener){
      // The button and the Execute menu item share one listener.
      m_buttonQuery.addActionListener(listener);
      m_menuItemExecute.addActionListener(listener);
    }//public void setListenerExecute(ActionListener listener)
    /**
     * Set Listener to select
     * @param listener - Listenr for Select Model
     */
    public void setListenerSelect(ActionListener listener){
      m_menuItemSelectModel.addActionListener(listener);
    }//public void setListenerSelect(ActionListener listener)
    /**
     * Set the Listener for Next Button
     * @param listener - Listener for next button
     */
    public void setListenerNext(ActionListener listener){
      m_buttonNextPage.addActionListener(listener);
    }//public void setListenerNext(ActionListener listener)
    /**
     * Set the Listener for the Previous Button
     * @param listener - listener for previous button
     */
    public void setListenerPrevious(ActionListener listener){
      m_buttonPreviousPage.addActionListener(listener);
    }//public void setListenerPrevious(ActionListener listener)
    /**
     * Set the Listener for all button
     * @param listener - listener for Show All Button
     */
    public void setListenerAll(ActionListener listener){
      m_buttonShowAll.addActionListener(listener);
    }//public void setListenerAll(ActionListener listener)
    /**
     * Set the Listener for the Page combo box
     * @param listener - listener for Page Combo
     */
    public void setListenerPage(ActionListener listener){
      m_comboPageNumber.addActionListener(listener);
    }//public void setListenerPage(ActionListener listener)
    /**
     * Set the Listener for the copy menu item
     * @param listener - listener for the copy menu item
     */
    public void setListenerCopy(ActionListener listener){
      m_menuItemCopy.addActionListener(listener);
    }//public void setListenerCopy(ActionListener listener)
    /**
     * Set the listener for the copy all menu item
     * @param listener - listener for the copy all menu item
     */
    public void setListenerCopyAll(ActionListener listener){
      m_menuItemCopyAll.addActionListener(listener);
    }//public void setListenerCopyAll(ActionListener listener)
    /**
     * Set the Listener for the Paste Menu Item
     * @param listener - Listener for paste menu item
     */
    public void setListenerPaste(ActionListener listener){
      m_menuItemPaste.addActionListener(listener);
    }//public void setListenerPaste(ActionListener listener)
    /**
     * Set the Listener for the Last Query menu
     * @param listener - Listener for the last query menu
     */
    public void setListenerLastQuery(ActionListener listener){
      m_menuItemPreviousQuery.addActionListener(listener);
    }//public void setListenerLastQuery(ActionListener listener)
    /**
     * Set the Listener for the Next Query menu
     * @param listener - listener for the next query menu
     */
    public void setListenerNextQuery(ActionListener listener){
      m_menuItemNextQuery.addActionListener(listener);
    }//public void setListenerNextQuery(ActionListener listener)
    /**
     * Set the Listener for an example query
     * @param listener - listener for an example query
     */
    public void setListenerExampleQuery(ActionListener listener){
      m_menuItemSample.addActionListener(listener);
    }//public void setListenerExampleQuery(ActionListener listener)
    /**
     * Set the listener for the execute from file
     * @param listener - listener for the execute from file
     */
    public void setListenerFileQuery(ActionListener listener){
      m_menuItemFile.addActionListener(listener);
    }//public void setListenerFileQuery(ActionListener listener)
    /**
     * Set the listener for the gateway option
     * @param listener - listener for the gateway option
     */
    public void setListenerGateway(ActionListener listener){
      m_menuItemGateway.addActionListener(listener);
    }//public void setListenerGateway(ActionListener listener)

    //--------------------------------------------------------------------------
    //Private Methods

    /**
     * Generates the user interface for the query browser
     */
    private void showMainGUI(){
      String szMethod =  "showMainGUI()";
      m_logger.log(szMethod, "Started");

      m_logger.log(szMethod, "Starting Query Browser User Interface");
      // The dialog is application-modal, so setVisible(true) blocks its caller until the dialog
      // closes.
      Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
      String szTitleName = "SPARQL Query";
      m_logger.log(szMethod, "Window Title: " + szTitleName);

      m_mainFrame = new JDialog();

      m_mainFrame.setTitle(szTitleName);
      m_mainFrame.setModalityType(modalityType);

      m_logger.log(szMethod, "JDialog Created");
      m_mainFrame.setLocationRelativeTo(m_workspace);
      // Closing the dialog disposes it. This view object and its listeners stay referenced by
      // whoever holds them.
      m_mainFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

      //-----------------------------------------------------------------------------
      JMenuBar menuBar = new JMenuBar();
      JMenu menuOption = new JMenu("Options");
      JMenu menuEdit = new JMenu("Edit");
      JMenu menuQuery = new JMenu("Query");

      m_menuItemCopy = new JMenuItem("Copy");
      m_menuItemCopyAll = new JMenuItem("Copy All");
      m_menuItemPaste = new JMenuItem("Paste");
      m_menuItemUndo = new JMenuItem("Undo");
      m_menuItemRedo = new JMenuItem("Redo");

      m_menuItemSelectModel = new JMenuItem("Select Model");
      m_menuItemPagination = new JMenuItem("Pagination");

      m_menuItemExecute = new JMenuItem("Execute");
      m_menuItemFile = new JMenuItem("Execute from File");
      m_menuItemSample = new JMenuItem("Example Query");
      m_menuItemPreviousQuery = new JMenuItem("Previous Query");
      m_menuItemNextQuery = new JMenuItem("Next Query");

      m_menuItemAttachments = new JMenuItem("Add Attachments");
      m_menuItemGateway = new JMenuItem("Query SPARQL Endpoint");

      menuOption.add(m_menuItemSelectModel);
      menuOption.add(m_menuItemAttachments);
      menuOption.add(m_menuItemGateway);
      menuOption.setMnemonic(KeyEvent.VK_O);
      m_menuItemSelectModel.setMnemonic(KeyEvent.VK_S);
      m_menuItemPagination.setMnemonic(KeyEvent.VK_P);
      m_menuItemAttachments.setMnemonic(KeyEvent.VK_T);

      menuEdit.add(m_menuItemUndo);
      menuEdit.add(m_menuItemRedo);
      menuEdit.addSeparator();
      menuEdit.add(m_menuItemCopy);
      menuEdit.add(m_menuItemCopyAll);
      menuEdit.add(m_menuItemPaste);
      menuEdit.setMnemonic(KeyEvent.VK_E);
      m_menuItemCopy.setMnemonic(KeyEvent.VK_C);
      m_menuItemCopyAll.setMnemonic(KeyEvent.VK_A);
      m_menuItemPaste.setMnemonic(KeyEvent.VK_P);

      menuQuery.add(m_menuItemExecute);
      menuQuery.add(m_menuItemFile);
      menuQuery.add(m_menuItemSample);
      menuQuery.add(m_menuItemPreviousQuery);
      menuQuery.add(m_menuItemNextQuery);
      menuQuery.setMnemonic(KeyEvent.VK_Q);
      m_menuItemExecute.setMnemonic(KeyEvent.VK_E);

      menuBar.add(menuOption);
      menuBar.add(menuEdit);
      menuBar.add(menuQuery);

      m_mainFrame.setJMenuBar(menuBar);
      m_logger.log(szMethod, "Created Menu Bar");

      //-----------------------------------------------------------------
      Box boxTop = Box.createVerticalBox();
      // The query pane is a JTextWrapPane, which the later casts depend on. Wrapping is turned
      // off, so long lines scroll horizontally instead.
      m_textQuery = new JTextWrapPane(
        new JTextPane().getStyledDocument());
      m_scrollQuery = new JScrollPane();
      m_buttonQuery = new JButton("Execute");

      m_buttonQuery.setMinimumSize(new Dimension(82, 24));
      m_buttonQuery.setPreferredSize(new Dimension(82, 24));
      m_buttonQuery.setMaximumSize(new Dimension(82, 24));
      m_buttonQuery.setAlignmentX(javax.swing.JButton.CENTER_ALIGNMENT);

      StyledDocument doc = m_textQuery.getStyledDocument();
      // Styles must be added before any formatting uses the document.
      addStylesToDocument(doc);
      addTextActionListener(m_textQuery);

      ((JTextWrapPane)m_textQuery).setLineWrap(false);

      m_scrollQuery.getViewport().setBackground(Color.WHITE);
      m_scrollQuery.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      m_scrollQuery.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      m_scrollQuery.setViewportView(m_textQuery);

      m_scrollQuery.setPreferredSize(new java.awt.Dimension(500, 80));

      // The line-number component becomes the row header of the query scroll pane, so it scrolls
      // vertically with the text.
      addLineNumberListener(m_textQuery, m_scrollQuery);

      boxTop.add(m_scrollQuery);
      boxTop.add(Box.createRigidArea(new Dimension(5, 5)));
      boxTop.add(m_buttonQuery);
      boxTop.add(Box.createRigidArea(new Dimension(5, 5)));
      boxTop.setMinimumSize(new java.awt.Dimension(500, 112));
      boxTop.setPreferredSize(new java.awt.Dimension(500, 112));

      m_logger.log(szMethod, "Created query input");

      //-----------------------------------------------------------------
      panelCenter = new JPanel();
      // Result cells are read-only, so clicks select but never start an editor.
      m_tableResults = new JTable() {
        @Override
        public boolean isCellEditable(int row, int col){
          return false;
        }//isCellEditable(int row, int col)
      };

      m_scrollTableResults = new JScrollPane();

      m_tableNumbers = new JTable() {
        @Override
        public boolean isCellEditable(int row, int col){
          return false;
        }//isCellEditable(int row, int col)
      };
      JScrollPane scrollNumbers = new JScrollPane();

      m_tableResults.setShowGrid(true);
      m_tableResults.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      m_tableResults.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_tableResults.setDefaultRenderer(Object.class, new TableRender());
      m_scrollTableResults.setViewportView(m_tableResults);
      m_scrollTableResults.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      m_scrollTableResults.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

      //row number table
      m_tableNumbers.setShowGrid(true);
      // The row-number table is disabled, so its rows cannot be selected or focused.
      m_tableNumbers.setEnabled(false);
      m_tableNumbers.setDefaultRenderer(Object.class, new TableRender());
      scrollNumbers.setViewportView(m_tableNumbers);
      scrollNumbers.setPreferredSize(new Dimension(35, 420));
      scrollNumbers.setMaximumSize(new Dimension(35, 1000));
      // The numbers pane has no vertical bar of its own. ScrollBarListener drives it from the
      // results pane's vertical bar.
      scrollNumbers.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
      // Both panes always show a horizontal bar, so their viewports are the same height and the
      // numbers stay level with the rows.
      scrollNumbers.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

      AdjustmentListener listener = new ScrollBarListener(scrollNumbers, m_scrollTableResults);
      m_scrollTableResults.getVerticalScrollBar().addAdjustmentListener(listener);

      panelCenter.add(scrollNumbers);
      panelCenter.add(m_scrollTableResults);
      panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.LINE_AXIS));

      m_logger.log(szMethod, "Created Results Table");

      //-------------------------------------------------------------------------------
      m_labelStatus = new JLabel();
      m_labelTime = new JLabel();
      JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, boxTop,
        panelCenter);

      splitPane.setOneTouchExpandable(true);
      splitPane.setDividerSize(4);
      splitPane.setDividerLocation(250);

      m_logger.log(szMethod, "Created Split Pane");

      Box boxBottom = Box.createHorizontalBox();
      m_buttonNextPage = new JButton(" > ");
      m_buttonPreviousPage = new JButton(" < ");
      m_buttonShowAll = new JButton("Show All");
      m_buttonNextLimit = new JButton("Next Batch");
      m_buttonPreviousLimit = new JButton("Previous Batch");
      // The page combo starts with a single entry of 0 until pages are known.
      m_comboPageNumber = new JComboBox(new Object[]{0});
      m_comboPageNumber.setMaximumSize(new java.awt.Dimension(45, 25));

      boxBottom.add(m_labelTime);
      boxBottom.add(m_labelStatus);
      boxBottom.add(Box.createHorizontalGlue());

      boxBottom.add(m_buttonShowAll);
      boxBottom.add(m_buttonPreviousPage);
      boxBottom.add(m_comboPageNumber);
      boxBottom.add(m_buttonNextPage);
      boxBottom.add(m_buttonPreviousLimit);
      boxBottom.add(m_buttonNextLimit);

      m_logger.log(szMethod, "Created bottom controls");

      //-----------------------------------------------------------------

      m_mainFrame.setSize(new java.awt.Dimension(600, 720));
      m_mainFrame.setPreferredSize(new java.awt.Dimension(600, 720));
      m_mainFrame.setMinimumSize(new Dimension(500,320));
      m_logger.log(szMethod, "Size: 600, 720");
      //------------------------------------------------------------------
      addFocusListeners();
      addMouseListeners();
      addAWTEventListener();
      addTableListener();
      addTablePopupMenu();
      addUndoRedoActions();

      //************************************************************************
      m_mainFrame.setLayout(new BorderLayout(1, 3));
      m_mainFrame.setResizable(true);
      m_mainFrame.getContentPane().add(splitPane, BorderLayout.CENTER);
      m_mainFrame.getContentPane().add(boxBottom, BorderLayout.SOUTH);

      m_mainFrame.pack();

      m_logger.log( szMethod, "UI packed");

      m_logger.log(szMethod, "Finished");

    }//private void showMainGUI()
    /**
     * Set the orientation of the text components of the query
     */
    private void setTextOrientation(){
      String szMethod = "setTextOrientation()";

      try{
        m_textQuery.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        m_textQuery.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        m_scrollQuery.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        m_scrollQuery.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        m_logger.log(szMethod, "Query Orientation forced: Left_To_Right");
      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
    }//private void setTextOrientation()
    /**
     * Adds line numbers as the row header of the query scroll pane
     */
    private void addLineNumberListener(JTextPane textArea, JScrollPane scrollPane){
      String szMethod = "addLineNumberListener()";
      try{
        m_logger.log("addLineNumberListener()", "Started");

        LineNumber line = new LineNumber(textArea);

        m_logger.log("addLineNumberListener()", "Line number Listener Created");

        scrollPane.getViewport().add(textArea);
        scrollPane.setRowHeaderView(line);

        m_logger.log("addLineNumberListener()", "RowHeaderView added to TextPane");
      }catch(Exception ex){
        m_logger.warn("addLineNumberListener()", ex);
      }//catch
      finally{
        m_logger.log("addLineNumberListener()", "Finished");
      }//finally
    }//private void addLineNumberListener(JTextPane textArea, JScrollPane scrollPane)
    /**
     * Add undo and redo functionality to the JTextPane which contains the query
     */
    private void addUndoRedoActions(){
      String szMethod = "addUndoRedoActions()";
      try{
        m_ChangeActions = new ChangeActions();

        m_menuItemUndo.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
            try{
              String szPrevious = m_ChangeActions.undoAction();

              if(szPrevious != null){
                StyledDocument doc = m_textQuery.getStyledDocument();
                QueryAnalysisUtils query = new QueryAnalysisUtils();
                int iCarret = m_textQuery.getCaretPosition();

                m_textQuery.setText("");

                // The whole document is rebuilt from the stored text. Query type flags are
                // refreshed from it too, so isDescribeQuery and the other getters match what is
                // shown.
                m_arrValues = query.getTextFormat(doc, szPrevious);

                // The caret offset is taken from before the rebuild. If the restored text is
                // shorter, setCaretPosition throws and the exception is logged.
                if(iCarret >= 0){
                  m_textQuery.setCaretPosition(iCarret);
                  m_logger.log("UNDO#", "Position of cursor set to: " + iCarret);
                }//if iCarret >= 0
              }//if szPrevious != null
            }catch(Exception ex){
              m_logger.warn("UNDO#", ex);
            }//catch
          }//public void actionPerformed(ActionEvent e)
        });

        m_menuItemRedo.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
            try{
              String szPrevious = m_ChangeActions.redoAction();

              if(szPrevious != null){
                StyledDocument doc = m_textQuery.getStyledDocument();
                QueryAnalysisUtils query = new QueryAnalysisUtils();
                int iCarret = m_textQuery.getCaretPosition();

                m_textQuery.setText("");

                m_arrValues = query.getTextFormat(doc, szPrevious);

                if(iCarret >= 0){
                  m_textQuery.setCaretPosition(iCarret);
                  m_logger.log("REDO#", "Position of cursor set to: " + iCarret);
                }//if iCarret >= 0
              }//if szPrevious != null
            }catch(Exception ex){
              m_logger.warn("REDO#", ex);
            }//catch
          }//public void actionPerformed(ActionEvent e)
        });
        m_logger.log(szMethod, "Undo Redo Actions Added");
      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
    }//private void addUndoRedoActions()

    /**
     * Add listener to get the mouse position when mouse is moved
     */
    private void addTableListener(){
      String szMethod = "addTableListener()";

      m_tableResults.addMouseMotionListener(new MouseMotionListener(){
        @Override
        public void mouseDragged(MouseEvent e){

        }//public void mouseDragged(MouseEvent e)
        @Override
        public void mouseMoved(MouseEvent e){
          int iColumn, iRow;
          String szName;

          try{
            iColumn = m_tableResults.columnAtPoint(e.getPoint());
            iRow = m_tableResults.rowAtPoint(e.getPoint());
            szName = m_tableResults.getColumnName(iColumn);

            // The column taken from the table is passed through verifyColumn before use, and the
            // returned index is what gets stored and used for lookups.
            iColumn = m_queryExecution.verifyColumn(szName, iColumn);

            // The last hovered or pressed cell is kept, so the popup copy and "create query"
            // actions act on the cell under the pointer when the menu opened.
            m_iColumnClick = iColumn;
            m_iRowClick = iRow;

            // columnAtPoint and rowAtPoint return -1 outside any cell, and in that case the
            // tooltip is cleared.
            if(iColumn < 0 || iRow < 0){
                m_tableResults.setToolTipText(null);
            }//if iColumn < 0 || iRow < 0

            else{
              // When the table row count equals the full result size, all results are shown, so
              // the full result set is read. Otherwise the paged set is read.
              if(m_tableResults.getRowCount() == m_queryExecution.getResultSize()){
                m_tableResults.setToolTipText(
                  m_queryExecution.validateResults(m_tableResults.getValueAt(iRow,
                    iColumn).toString(),
                  m_queryExecution.getResultAt(iRow, iColumn, true)));
              }//if all results are displayed
              else{
                m_tableResults.setToolTipText(
                  m_queryExecution.validateResults(m_tableResults.getValueAt(iRow,
                    iColumn).toString(),
                  m_queryExecution.getResultAt(iRow, iColumn, false)));
              }//else
            }//else
          }catch(Exception ex){
            m_logger.warn(szMethod, ex);
          }//catch
        }//public void mouseMoved(MouseEvent me)
      });//m_tableResults.addMouseMotionListener

      m_tableResults.addMouseListener(new MouseListener(){
        public void mouseClicked(MouseEvent me){
            try{
              m_iColumnClick = m_tableResults.columnAtPoint(me.getPoint());
              m_iColumnClick = m_queryExecution.verifyColumn(m_tableResults.getColumnName(
                m_iColumnClick), m_iColumnClick);

              m_iRowClick = m_tableResults.rowAtPoint(me.getPoint());
            }catch(Exception ex){
              m_logger.warn(szMethod, ex);
            }//catch
        }//public void mouseClicked(MouseEvent me)
        public void mousePressed(MouseEvent me){
          try{
            m_iColumnClick = m_tableResults.columnAtPoint(me.getPoint());
            m_iColumnClick = m_queryExecution.verifyColumn(m_tableResults.getColumnName(
              m_iColumnClick), m_iColumnClick);

            m_iRowClick = m_tableResults.rowAtPoint(me.getPoint());
          }catch(Exception ex){
            m_logger.warn(szMethod, ex);
          }//catch
        }//public void mousePressed(MouseEvent me)
        public void mouseReleased(MouseEvent me){
        }//public void mouseReleased(MouseEvent me)
        public void mouseEntered(MouseEvent me){
        }//public void mouseEntered(MouseEvent me)
        public void mouseExited(MouseEvent me){
        }//public void mouseExited(MouseEvent me)
      });
    }//private void addTableListener()
    /**
     * Add a popup menu to the table. Enables copy and other queries
     */
    private void addTablePopupMenu(){
      String szMethod = "addTablePopupMenu()";

      m_logger.log(szMethod, "Started");
      try{
        m_menuPopup = new JPopupMenu();

        JMenuItem menuCopy = new JMenuItem("copy");
        menuCopy.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent ae){
            int iColumn = m_iColumnClick;
            int iRow = m_iRowClick;
            StringSelection szSelect;
            String szResult;

            // The copied text is the result value passed through validateResults against the
            // displayed cell text, and it goes to the system clipboard.
            if(m_queryExecution.getResultSize() == m_tableResults.getRowCount()){
              szResult = m_queryExecution.getResultAt(iRow, iColumn, true);
              szResult = m_queryExecution.validateResults(
                m_tableResults.getValueAt(iRow, iColumn).toString(), szResult);

              szSelect = new StringSelection(szResult);
            }//if getResultSize == m_tableResults.getRowCount()

            else{
              szResult = m_queryExecution.getResultAt(iRow, iColumn, false);
              szResult = m_queryExecution.validateResults(
                m_tableResults.getValueAt(iRow, iColumn).toString(), szResult);

              szSelect = new StringSelection(szResult);
            }//else

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(szSelect, null);
          }//public void actionPerformed(ActionEvent ae)
        });

        JMenuItem menuQuery = new JMenuItem("create query");
        menuQuery.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent ae){
            boolean bFull = false;
            String szText;
            String szQuery;
            boolean bIsPredicate = false;
            boolean bIsLiteral = false;

            // As with tooltips, full results are used only when every result row is on screen.
            if(m_tableResults.getRowCount() == m_queryExecution.getResultSize()){
              bFull = true;
            }//if all results are displayed
            szText = m_queryExecution.getResultAt(m_iRowClick, m_iColumnClick, bFull);
            szText = m_queryExecution.validateResults(m_tableResults.getValueAt(
              m_iRowClick, m_iColumnClick).toString(), szText);

            // A value from the first column is flagged as a predicate.
            if(m_iColumnClick == 0){
              bIsPredicate = true;
            }//if == 0

            // A literal value gets a literal-specific query. See createValueQuery.
            if(m_queryExecution.containsLiteral(szText)){
              bIsLiteral = true;
            }//if containsLiteral

            szQuery = createValueQuery(szText, bIsPredicate, bIsLiteral);

            if(szQuery != null){
              StyledDocument doc = m_textQuery.getStyledDocument();
              String text = m_textQuery.getText() + "\n" + szQuery;
              m_textQuery.setText("");
              // Only the generated query is formatted into the emptied pane, so it replaces the
              // current query text.
              m_arrValues = m_queryResult.getTextFormat(doc, szQuery);
            }//if szQuery != null
          }//public void actionPerformed(ActionEvent ae)
        });

        m_menuPopup.add(menuCopy);
        m_menuPopup.addSeparator();
        m_menuPopup.add(menuQuery);

        m_tableResults.setComponentPopupMenu(m_menuPopup);

      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
      m_logger.log(szMethod, "Finished");
    }//private void addTablePopupMenu()
    /**
     * Add an event listener to get JToolTip from the JTextPane
     */
    private void addAWTEventListener(){
      String szMethod = "addAWTEventListener()";
      m_logger.log("addAWTEventListener()", "Started");
      //component, window, action, adjustment, item and text events
      final long lMaskEvent = 1985L;

      try{
        m_tooltipListener = new AWTEventListener() {
          @Override
          public void eventDispatched(AWTEvent event) {
            Object objEventSource;
            // This listener is registered with the default Toolkit, so it sees events from every
            // component in the application. Only COMPONENT_RESIZED events whose source is a
            // JToolTip of the query pane go further, and each such tooltip gets one click listener.
            int iEventID = event.getID();
            objEventSource = event.getSource();

            if(iEventID == ComponentEvent.COMPONENT_RESIZED &&
              objEventSource instanceof JToolTip &&
              ((JToolTip) objEventSource).getComponent() == m_textQuery &&
              ((JToolTip) objEventSource).getClientProperty(QueryBrowserView.class) == null){
              JToolTip tooltip = (JToolTip) objEventSource;
              tooltip.putClientProperty(QueryBrowserView.class, Boolean.TRUE);

              // A click on the tooltip opens m_szCurrentURI, which is the page set by the last
              // successful prefix lookup in getTooltipText. While that field is still null, a
              // click does nothing.
              tooltip.addMouseListener(new MouseListener(){

                @Override
                public void mouseClicked(MouseEvent e){
                  // Desktop browsing is not available on every platform, so it is checked before
                  // use. URI syntax errors and browse failures are only logged.
                  if(Desktop.isDesktopSupported()){
                    try{
                      if(m_szCurrentURI != null){
                        URI uri = new URI(m_szCurrentURI);
                        Desktop.getDesktop().browse(uri);
                      }//if m_szCurrentURI != null
                    } catch(Exception ex){
                      m_logger.warn("addAWTEventListener()", ex);
                    }//catch
                  }//if Desktop.isDesktopSupported()
                }//public void mouseClicked(MouseEvent e)

                @Override
                public void mousePressed(MouseEvent e){

                }//public void mousePressed(MouseEvent e)

                @Override
                public void mouseReleased(MouseEvent e){

                }//public void mouseReleased(MouseEvent e)

                @Override
                public void mouseEntered(MouseEvent e){

                }//public void mouseEntered(MouseEvent e)

                @Override
                public void mouseExited(MouseEvent e){

                }//public void mouseExited(MouseEvent e)

              });//tooltip.addMouseListener(new MouseListener
            }//if ToolTip
          }//public void eventDispatched(AWTEvent event)
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(m_tooltipListener, lMaskEvent);
        m_mainFrame.addWindowListener(new WindowAdapter(){
          @Override
          public void windowOpened(WindowEvent e){
            Toolkit.getDefaultToolkit().addAWTEventListener(m_tooltipListener, lMaskEvent);
          }//public void windowOpened(WindowEvent e)

          @Override
          public void windowClosed(WindowEvent e){
            Toolkit.getDefaultToolkit().removeAWTEventListener(m_tooltipListener);
          }//public void windowClosed(WindowEvent e)
        });
      }catch(Exception ex){
        m_logger.warn("addAWTEventListener()", ex);
      }//catch
      m_logger.log("addAWTEventListener()", "Finished");
    }//private void addAWTEventListener()

    /**
     * Adds MouseMotionListener to get tooltips into the JTextPane
     */
    private void addMouseListeners(){
      String szMethod = "addMouseListeners()";
      m_logger.log(szMethod, "Started");
      try{
        m_textQuery.addMouseMotionListener(new MouseMotionListener() {
            /**
             * Get the current position of the mouse
             * @param e{MouseEvent} - information about the mouse
             */
            public void mouseMoved(MouseEvent e) {
              int iPos;
              JEditorPane editor;
              Point pt;

              try{
                long lTime = System.currentTimeMillis();
                // Tooltip lookups are throttled by m_lLastTime. After a hit, the next lookup waits
                // 1500 ms. After a miss, it can run on the next mouse move in a later millisecond.
                // No lookup runs at all while the connection manager reports NoSQL.
                if((m_lLastTime < lTime) && (!m_connManager.isNoSQL())){
                  editor = (JEditorPane) e.getSource();
                  pt = new Point(e.getX(), e.getY());
                  iPos = editor.viewToModel(pt);

                  String szText = getTooltipText(iPos);

                  // The tooltip is only set when the text differs, null-safely, so unchanged text
                  // does not restart Swing's tooltip display.
                  if(!compareStrings(szText, editor.getToolTipText())){
                    editor.setToolTipText(szText);
                  }//if tooltip text changed

                  // The time is stamped after getTooltipText runs. This overrides the reset to 0
                  // that getTooltipText makes on a hit, so a hit still starts the 1500 ms pause.
                  m_lLastTime = System.currentTimeMillis();
                  if(szText != null){
                    m_lLastTime = m_lLastTime + 1500;
                  } //if text != null
                }//if
              }catch (Exception ex){
                m_logger.warn(null, ex);
              }//catch
            }//mouseMoved(MouseEvent e)

            public void mouseDragged(MouseEvent e){}//public void mouseDragged(MouseEvent e)
          }//MouseMotionListener() {
        );//m_textQuery.addMouseMotionListener
      } catch (Exception e){
        m_logger.warn(szMethod, e);
      } //catch
      m_logger.log(szMethod, "Finished");
    }//private void addMouseListeners()
    /**
     * Adds the focus listeners for the table and the query
     */
    private void addFocusListeners(){
      String szMethod = "addFocusListeners()";
      m_logger.log(szMethod, "Started");
      try{
        m_tableResults.addFocusListener(new FocusListener(){

          public void focusGained(FocusEvent e){
            // The two focus flags are set as a pair, so at most one is true. Losing focus changes
            // neither flag, so they report whichever of the two had focus most recently.
            m_bFocusResults = true;
            m_bFocusQuery = false;
          }//public void focusGained(FocusEvent e)
          public void focusLost(FocusEvent e){

          }//public void focusLost(FocusEvent e)
        });

        m_textQuery.addFocusListener(new FocusListener(){
          public void focusGained(FocusEvent e){
            m_bFocusResults = false;
            m_bFocusQuery = true;
          }//public void focusGained(FocusEvent e)
          public void focusLost(FocusEvent e){

          }//public void focusLost(FocusEvent e)
        });

      }catch(Exception ex){
        m_logger.warn(szMethod, ex);
      }//catch
      m_logger.log(szMethod, "Finished");
    }//private void addFocusListeners()
     /**
     * Method for getting Styles for Query Text Pane
     * @param doc {@link StyledDocument} - lightweight document model for text displayed in Swing components
     */
    private void addStylesToDocument(StyledDocument doc){
      String szMethod = "addStylesToDocument()";
      m_logger.log(szMethod, "Started");
      //default output style
      Style def = StyleContext.getDefaultStyleContext().getStyle(
        StyleContext.DEFAULT_STYLE);
      // "regular" has the default context style as its parent. Attributes set on def below are
      // therefore resolved through "regular" and every style added from it.
      Style regular = doc.addStyle("regular", def);

      StyleConstants.setFontFamily(def, "Monospaced");
      StyleConstants.setForeground(def, Color.black);
      StyleConstants.setFontSize(def, 12);

      //for italic type display
      Style s = doc.addStyle("italic", regular);
      StyleConstants.setItalic(s, true);
      StyleConstants.setForeground(s, Color.red);

      //for bold type display
      s = doc.addStyle("bold", regular);
      StyleConstants.setBold(s, true);

      //small type display
      s = doc.addStyle("small", regular);
      StyleConstants.setFontSize(s, 12);

      //large type display
      s = doc.addStyle("large", regular);
      StyleConstants.setFontSize(s, 16);

      //dark blue tyoe display
      s = doc.addStyle("blue", regular);
      StyleConstants.setBold(s, true);
      StyleConstants.setForeground(s, new Color(10, 35, 160));

      s = doc.addStyle("darkgray", regular);
      StyleConstants.setBold(s, true);
      StyleConstants.setForeground(s, Color.darkGray);
      //comment type display
      s = doc.addStyle("comment", regular);
      StyleConstants.setItalic(s, true);
      StyleConstants.setForeground(s, new Color(0, 128, 0));

      //dark red type display
      s = doc.addStyle("red", regular);
      StyleConstants.setBold(s, true);
      StyleConstants.setForeground(s, new Color(135, 0, 0));

      //gray type display
      s = doc.addStyle("gray", regular);
      StyleConstants.setBold(s, true);
      StyleConstants.setForeground(s, Color.gray);

      s = doc.addStyle("eggplant", regular);
      StyleConstants.setBold(s, true);
      StyleConstants.setForeground(s, new Color(70, 40, 100));

      s = doc.addStyle("iron", regular);
      StyleConstants.setBold(s, true);
      StyleConstants.setForeground(s, new Color(76, 76, 76));

      //italic green type display
      s = doc.addStyle("moss", regular);
      StyleConstants.setItalic(s, true);
      StyleConstants.setForeground(s, new Color(0, 110, 64));

      //italic light-green type display
      s = doc.addStyle("variable", regular);
      StyleConstants.setItalic(s, true);
      StyleConstants.setForeground(s, new Color(109, 135, 100));

      //underlined
      s = doc.addStyle("lagoon", regular);
      StyleConstants.setUnderline(s, true);
      StyleConstants.setForeground(s, new Color(20, 20, 90));

      //italic cattleya type display
      s = doc.addStyle("prefix", regular);
      StyleConstants.setItalic(s, true);
      StyleConstants.setForeground(s, new Color(102, 102, 255));

      m_logger.log(szMethod, "SPARQL Text Styles Created");
      m_logger.log(szMethod, "Finished");
    }//private void addStylesToDocument(StyledDocument doc)
    /**
     * Adds KeyListener to the query JTextPane when user presses a key
     *
     * @param textPane - query JTextPane
     */
    private void addTextActionListener(JTextPane textPane){
      // One analysis object and the pane's document are captured for the listener's lifetime, and
      // every keystroke formats into that document.
      QueryAnalysisUtils query = new QueryAnalysisUtils();
      StyledDocument doc = textPane.getStyledDocument();

      String szMethod = "addTextActionListener()";
      textPane.addKeyListener(new KeyListener(){
        public void keyTyped(KeyEvent e){
        }//public void keyTyped(KeyEvent e)

        public void keyPressed(KeyEvent e){
        }//public void keyPressed(KeyEvent e)

        public void keyReleased(KeyEvent e){
            String text;

            try{
              // Ctrl+Z and Ctrl+Y are handled first. The branches further down then return for
              // them, so an undo or redo is never recorded as a new change.
              if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z){
                try{
                  String szPrevious = m_ChangeActions.undoAction();

                  if(szPrevious != null){
                    StyledDocument textDoc = m_textQuery.getStyledDocument();
                    QueryAnalysisUtils analysis = new QueryAnalysisUtils();
                    int iCarret = m_textQuery.getCaretPosition();

                    m_textQuery.setText("");

                    m_arrValues = analysis.getTextFormat(textDoc, szPrevious);

                    if(iCarret >= 0){
                      m_textQuery.setCaretPosition(iCarret);
                      m_logger.log("UNDO#", "Position of cursor set to: " + iCarret);
                    }//if iCarret >= 0
                  }//if szPrevious != null
                }catch(Exception ex){
                  m_logger.warn("UNDO#", ex);
                }//catch
              }else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y){
                try{
                  String szPrevious = m_ChangeActions.redoAction();

                  if(szPrevious != null){
                    StyledDocument textDoc = m_textQuery.getStyledDocument();
                    QueryAnalysisUtils analysis = new QueryAnalysisUtils();
                    int iCarret = m_textQuery.getCaretPosition();

                    m_textQuery.setText("");

                    m_arrValues = analysis.getTextFormat(textDoc, szPrevious);

                    if(iCarret >= 0){
                      m_textQuery.setCaretPosition(iCarret);
                      m_logger.log("REDO#", "Position of cursor set to: " + iCarret);
                    }//if iCarret >= 0
                  }//if szPrevious != null
                }catch(Exception ex){
                  m_logger.warn("REDO#", ex);
                }//catch
              }

              // Navigation and bare modifier keys return before anything is recorded, so moving
              // the caret neither adds an undo entry nor re-styles the text.
              if(e.getKeyCode() == KeyEvent.VK_RIGHT ||
                e.getKeyCode() == KeyEvent.VK_LEFT ||
                e.getKeyCode() == KeyEvent.VK_UP ||
                e.getKeyCode() == KeyEvent.VK_DOWN ||
                e.getKeyCode() == KeyEvent.VK_CONTROL ||
                e.getKeyCode() == KeyEvent.VK_SHIFT ||
                e.getKeyCode() == KeyEvent.VK_ALT){

                return;

              }
              else if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Z){
                return;
              }
              else if(e.isControlDown() && e.getKeyCode() == KeyEvent.VK_Y){
                return;
              }//else if Redo

              else if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE){
                // Backspace restores only the caret, because the deletion has already collapsed
                // any selection.
                int iCarret = textPane.getCaretPosition();
                text = textPane.getText().replaceAll("\r\n", "\n");
                m_ChangeActions.addChange(text);

                textPane.setText("");

                m_arrValues = query.getTextFormat(doc, text);

                if(iCarret >= 0){
                  textPane.setCaretPosition(iCarret);
                }//if iCarret >= 0
                return;
              }//e.getKeyCode() == KeyEvent.VK_BACK_SPACE

              else{
                // The normalised text is recorded before the pane is cleared, so undo can bring
                // back exactly what was on screen.
                text = textPane.getText().replaceAll("\r\n", "\n");

                m_ChangeActions.addChange(text);

                // Caret and selection must be read before setText(""), because clearing the pane
                // resets both to offset 0.
                int iCarret = textPane.getCaretPosition();
                int iStart = textPane.getSelectionStart();
                int iEnd = textPane.getSelectionEnd();

                textPane.setText("");

                m_arrValues = query.getTextFormat(doc, text);

                // A saved offset beyond the newly formatted text makes setCaretPosition throw. The
                // outer catch then logs it.
                if(iCarret >= 0){
                  textPane.setCaretPosition(iCarret);
                }//if iCarret >= 0

                // The selection bounds are restored in ascending order, since selection start must
                // not pass selection end.
                if(iStart >= 0 && iEnd >= 0){
                  if(iStart <= iEnd){
                    textPane.setSelectionStart(iStart);
                    textPane.setSelectionEnd(iEnd);
                  }//if iStart < iEnd
                  else{
                    textPane.setSelectionStart(iEnd);
                    textPane.setSelectionEnd(iStart);
                  }//else iEnd < iStart
                }//if iStart && iEnd >= 0
              }//else if not a backspace
            }catch(Exception ex){
              m_logger.warn("addTextActionListener()", ex);
            }//catch

        }//public void KeyReleased(KeyEvent e)
      });//textPane.addKeyListener(new KeyListener()
    }//private void addTextActionListener(JTextPane textPane)
    /**
     * Creates a table model for the table. Sets the columns names
     * @param objColumnNames - column names to add to table model
     * @return {@link DefaultTableModel} - new table model for table
     */
    private DefaultTableModel createTableModel(Object objColumnNames[]){
      String szMethod = "createTableModel()";
      try{
        // setColumnIdentifiers fixes the column count from the names given. Rows inserted later
        // should have that many values.
        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(objColumnNames);

        return(tableModel);
      }catch(Exception ex){
        // On failure, an empty model is returned, so callers always get a usable model.
        m_logger.error("createTableModel()", ex);
        return (new DefaultTableModel());
      }//catch
    }//private DefaultTableModel createTableModel(Object objColumnNames[])
    /**
     * Return the correct JToolTip for the mouse position
     * @param iPos mouse position
     * @return String - The JToolTip name
     */
    private String getTooltipText(int iPos){
      String szTooltip = null;
      String szMethod = "getToolTipText()";

      // Prefixes are tried in a fixed order and the first one that yields a tooltip wins. On a
      // hit, the field read by the tooltip click handler is set, and m_lLastTime is zeroed.
      try{
        String szUserInput = m_textQuery.getText();
        // The check against the query text is upper-cased, so a prefix in any case enables the
        // lookup. The lookup itself receives the original text.
        if (szUserInput.toUpperCase().contains("ORACLE_SEM_FS_NS")) {
          szTooltip = m_queryResult.getPrefixTooltipInfo(szUserInput,
                  "ORACLE_SEM_FS_NS", iPos);
          if (szTooltip != null) {
            m_szCurrentURI = "http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#RDFRM252";
            m_lLastTime = 0;
            return (szTooltip);
          } //if szTooltip != null
        }//if ORACLE_SEM_FS_NS
        if (szUserInput.toUpperCase().contains("ORACLE_SEM_AP_NS")) {
          szTooltip = m_queryResult.getPrefixTooltipInfo(szUserInput,
                  "ORACLE_SEM_AP_NS", iPos);
          if (szTooltip != null) {
            m_szCurrentURI = "http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#RDFRM251";
            m_lLastTime = 0;
            return (szTooltip);
          } //if szTooltip != null
        }//if ORACLE_SEM_AP_NS
        // Any of these three names triggers the same lookup, which always passes
        // "ORACLE_SEM_UEAP_NS" as the prefix name.
        if (szUserInput.toUpperCase().contains("ORACLE_SEM_UEAP_NS") ||
                szUserInput.toUpperCase().contains("ORACLE_SEM_UEPJ_NS") ||
                szUserInput.toUpperCase().contains("ORACLE_SEM_UEBV_NS")) {
          szTooltip = m_queryResult.getPrefixTooltipInfo(szUserInput,
                  "ORACLE_SEM_UEAP_NS", iPos);
          if (szTooltip != null) {
            m_szCurrentURI = "http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#RDFRM250";
            m_lLastTime = 0;
            return (szTooltip);
          } //if szTooltip != null
        }//if ORACLE_SEM_UEAP_NS, ORACLE_SEM_UEPJ_NS, ORACLE_SEM_UEBV_NS
        if (szUserInput.toUpperCase().contains("ORACLE_SEM_HT_NS")) {
          szTooltip = m_queryResult.getPrefixTooltipInfo(szUserInput,
                  "ORACLE_SEM_HT_NS", iPos);
          if (szTooltip != null) {
            m_szCurrentURI = "http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#RDFRM249";
            m_lLastTime = 0;
            return (szTooltip);
          } //if szTooltip != null

        }//if ORACLE_SEM_HT_NS

      }//try
      catch (Exception ex){
        m_logger.warn(szMethod, ex);
        szTooltip = null;
      } //catch

      return (szTooltip);
    }//private String getTooltipText(int iPos)
    /**
     * Compares two Strings
     * @param szStringA - Compare with this string
     * @param szStringB - this string against szStringA
     * @return boolean - if strings are equal - true
     */
    private boolean compareStrings(String szStringA, String szStringB){
      // This is a null-safe equality test. Two nulls are equal, and a null never equals a non-null
      // string.
      String szMethod = "compareStrings()";
      if(szStringA == null && szStringB == null){
        return (true);
      }//if szStringA and szStringB are null return true

      else if(szStringA == null && szStringB != null){
        return (false);
      }//if szStringA is null and szStringB != null return false

      else if(szStringA != null  && szStringB == null){
        return (false);
      }//if szStringA != null and szStringB == null return false

      else if(szStringA.equals(szStringB)){
        return (true);
      }//if szStringA is szStringB return true

      return (false);
    }//private boolean compareStrings(String szStringA, String szStringB)
    /**
     * Create query based on value selected from JTable
     * @param szNode - value to query
     * @param bIsPredicate - is the node a predicate
     * @param bisLiteral - is the node a literal
     * @return String - the query string
     */
    private String createValueQuery(String szNode, boolean bIsPredicate, boolean bisLiteral){

      String szMethod = "createValueQuery()";
      String szValue = null;

      try{
        // The value is wrapped in angle brackets as an IRI. The query then matches it as subject,
        // predicate, object or graph name, in the default graph and in named graphs.
        String szNodeText = "<" + szNode + ">";

        szValue =  "SELECT ?graph ?subject ?predicate ?object \n" +
          "WHERE \n" +
          "{\n" +
          "    { " + szNodeText + " ?predicate ?object . } \n" +
          "  UNION \n" +
          "    { GRAPH ?graph \n" +
          "      { " + szNodeText + " ?predicate ?object . }\n" +
          "    } \n" +
          "  UNION \n" +
          "    { ?subject " + szNodeText + " ?object . } \n" +
          "  UNION \n" +
          "    { GRAPH ?graph\n" +
          "      { ?subject " + szNodeText + " ?object . }\n" +
          "    } \n" +
          "  UNION \n" +
          "    { ?subject ?predicate " + szNodeText + " } \n" +
          "  UNION \n" +
          "    { GRAPH ?graph\n" +
          "      { ?subject ?predicate " + szNodeText + " . }\n" +
          "    } \n" +
          "  UNION \n" +
          "    { GRAPH " + szNodeText + "\n" +
          "      { ?subject ?predicate ?object . }\n" +
          "    }\n" +
          "}\n";

          // A value starting with "BN", in any case, is treated as a blank node label. The query
          // then matches any blank node through isBlank.
          if(szNode.toUpperCase().startsWith("BN")){
            szNodeText = "_:" + szNode;
            szValue = "SELECT ?graph ?subject ?predicate ?object \n" +
            "WHERE \n" +
            "{\n" +
            "    { ?blank ?predicate ?object . }\n" +
            "  UNION \n" +
            "    { ?subject ?predicate ?blank . }\n" +
            "  UNION \n" +
            "    { GRAPH ?graph \n" +
            "      { ?blank ?predicate ?object . }\n" +
            "    }\n" +
            "  UNION \n" +
            "    { GRAPH ?graph \n" +
            "      { ?subject ?predicate ?blank . }\n" +
            "    }\n" +
            "  FILTER( isBlank(?blank) )\n" +
            "}";
          }//if blank node

        // A literal overrides both IRI and blank node forms, and only matches it in object
        // position.
        if(bisLiteral){
          szValue = "select ?subject ?predicate \n" +
            "where \n" +
            "{\n" +
            "  ?subject ?predicate " + m_queryExecution.getLiteral(szNode) + " . \n" +
            "}\n";
        }//if bIsLiteral

      }catch(Exception ex){
        // On failure, the last assigned query text is returned, or null if none was built.
        m_logger.warn(szMethod, ex);
      }//catch
      return (szValue);
    }//private String createValueQuery(String szNode, boolean bIsPredicate, boolean bisLiteral)
    /**
     * Returns the line numbering text for a JTextPane
     * @param textArea - JTextPane for getting line number
     * @return String with one line number per line
     */
    private String getLineNumbering(JTextPane textArea){
      Element root = textArea.getDocument().getDefaultRootElement();
      int iCaretPosition = textArea.getDocument().getLength();
      int iLength, iCount;
      String szNumbering;

      // The element index of the last offset is one less than the line count. For example, a
      // 3-line document gives index 2, iLength 4, and "1", "2", "3", each followed by the line
      // separator. An empty document still gives "1".
      iLength = root.getElementIndex( iCaretPosition ) + 2;

      szNumbering = 1 + System.getProperty("line.separator");
      for(iCount = 2; iCount < iLength; iCount++){
        szNumbering = szNumbering + iCount + System.getProperty("line.separator");
      }//for create line numbers
      return(szNumbering);
    }//private String getLineNumbering(JTextPane textArea)

    //--------------------------------------------------------------------------------------
    //Inner Class

    public class UndoAction extends AbstractAction{
      /**
       * Wraps an UndoManager. When there is nothing to undo, it beeps instead of throwing.
       */
      private final UndoManager manager;

      public UndoAction(UndoManager manager){
          this.manager = manager;
      }//UndoAction

      @Override
      public void actionPerformed(ActionEvent evt){
          try{
              manager.undo();
          } catch (CannotUndoException e){
              Toolkit.getDefaultToolkit().beep();
          }//catch
      }//actionPerformed(ActionEvent evt)
    }//UndoAction

    public class RedoAction extends AbstractAction{
      /**
       * Wraps an UndoManager. When there is nothing to redo, it beeps instead of throwing.
       */
      private final UndoManager manager;

      public RedoAction(UndoManager manager){
          this.manager = manager;
      }//RedoAction

      @Override
      public void actionPerformed(ActionEvent evt){
          try{
              manager.redo();
          } catch (CannotRedoException e){
              Toolkit.getDefaultToolkit().beep();
          }//catch
      }//actionPerformed(ActionEvent evt)
    }//RedoAction
}//public class QueryBrowserView
