/*
 * Drives a Swing window listing semantic and virtual models, with dialogs to create, drop, empty,
 * rename, swap, inspect and bulk load them. The constructor pairs a ModelsModel for data with a
 * ModelsView for display, wires view events to anonymous listeners, fills the table and shows the
 * window. Database work runs in SwingWorkers: doInBackground publishes once so process() shows a
 * busy cursor on the event thread, and done() restores it and reports the result. Row actions read
 * the selected row by column position, and when is19cDBorAfter() holds, names are sent as network
 * + '#' + name. Chooser methods fill loader fields that the commit methods later read.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingWorker;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.ValueComparator;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.BulkLoaderModel;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.BulkLoaderView;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Implements OracleProtegeClientMessageConstants, so that interface's constant names are usable
 * here unqualified.
 */
public class ModelsController implements OracleProtegeClientMessageConstants
{

  // Class attributes

  // Debug utility
  private AgnesDebugUtils m_logger         = AgnesDebugUtils.getInstance();

  // MyTableRender
  private MyTableCellRender myRender       = new MyTableCellRender (true);

  // Animated Loader
  private AnimationManager m_loader = new AnimationManager ("black_loader.gif");

  // Models view and model
  private ModelsModel m_model;
  /**
   * Main window; its table is rebuilt by refreshTable, updateModels and showAllModels, each of
   * which installs a new table model and a new sorter.
   */
  private ModelsView m_view;

  // Bulk Loader view and model
  private BulkLoaderModel m_modelLoader;
  /**
   * Loader window; the commit methods read their inputs from it when they run, not when the window
   * opens.
   */
  private BulkLoaderView m_viewLoader;

  // Protege OWLWorkspace
  private OWLWorkspace m_workspace;
  
  // Connection Manager
  private ConnectionManager m_connManager;
  
  // Bulk Loader properties
  private String m_szLocation;
  /**
   * Files from selectFiles, read by commitBulkLoadFiles; null until a selection is approved. This
   * and the fields below keep their values when Load RDF opens a new loader window, unlike
   * m_szLocation.
   */
  private File [] m_files;
  /**
   * Directory from selectDirectory; commitBulkLoad lists its entries through getFiles when its
   * worker starts.
   */
  private File m_file;
  /**
   * Directory from selectTemporalDirectory, passed with m_SplitFile to splitBulkLoad.
   */
  private File m_TempDir;
  /**
   * One-element array wrapping the file picked by selectFile, for commitBulkSplitLoad.
   */
  private File[] m_SplitFile;
  /**
   * File from selectFile_PSL, read by commitLoad_PSL.
   */
  private File m_file_PSL;

  /**
   * Builds the data model before the view, attaches the listeners before the first refresh so the
   * paging controls are already wired, places the window slightly above the screen middle, fills
   * the models table and only then makes the window visible.
   */
  public ModelsController (OWLWorkspace workspace, ConnectionManager connManager)
  {
    super();
    m_workspace             = workspace;
    m_connManager           = connManager;
    m_model                 = new ModelsModel(connManager);
    m_view                  = new ModelsView(workspace);
    addListeners();
    Dimension dim           = Toolkit.getDefaultToolkit().getScreenSize();
    int WWith               = m_view.getSize().width;
    int WHeigth             = m_view.getSize().height;
    int x                   = (dim.width-WWith)/2;
    // The window sits one sixth of the free space above center: a screen 1080 high and a window
    // 480 high give (600/2) - (600/6) = 300 - 100 = 200.
    int y                   = ((dim.height-WHeigth)/2) - ((dim.height-WHeigth)/6);
    m_view.setLocation(x,y);
    // First fill uses highlighting off; the true is forwarded to startModelsTable.
    refreshTable(true, false);
    m_view.setVisible(true);
  } 

  /**
   * Registers one handler per view control and popup menu item. Handlers that touch the database
   * wrap the call in a SwingWorker, while selection checks, confirmations and input dialogs run
   * directly on the event thread first, so canceled or invalid requests return before a worker
   * starts.
   */
  private void addListeners()
  {
    // Name used in the log lines written by the pagination and swap handlers.
    String szMethod = "addListeners()";
    
    // Capture Key Event on the Filter Text Area in Models View
    m_view.addFilterTextAreaListener(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent ke) {
      }

      @Override
      public void keyPressed(KeyEvent ke) 
      {
        // Only Enter applies the filter; other keys just edit the text, and keyTyped and
        // keyReleased are empty because the interface requires them.
        int iKey = ke.getKeyCode();
        if (iKey == KeyEvent.VK_ENTER)
        {
          try {
            // A filter only sees rows already in the table, so paging controls are disabled and
            // showAllModels loads the getAllModels() rows into one table before the filter is set.
            m_view.getButtonNext().setEnabled(false);
            m_view.getButtonPrevious().setEnabled(false);
            m_view.getComboBox().setEnabled(false);
            showAllModels(m_view.getTable());
            // The cast holds because addTableSorter, run inside showAllModels, has just installed
            // a TableRowSorter on the new model.
            TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTable().getRowSorter();
            // The text is upper-cased and used as a regular expression matched with find() against
            // every column, so 'NET' keeps rows where any cell contains 'NET' but not 'net'; an
            // invalid pattern such as '(' throws and is only logged.
            String szFilter = m_view.getFilterText().getText().toUpperCase();
            // Highlight is cleared before the new filter, as the sorter listener also does on a
            // sort change.
            if(myRender.getHighlight())
              myRender.noHighlight();
            // Empty text removes the filter and shows every loaded row.
            if (szFilter.length() == 0) {
              sorter.setRowFilter(null);
            } else {
              sorter.setRowFilter(RowFilter.regexFilter(szFilter));
            }
          } catch (Exception ex) {
            m_logger.error("addListeners()", ex);
          } 
        }
      }

      @Override
      public void keyReleased(KeyEvent ke) {
      }
    });
    
    // Capture Event on the Filter Button in Models View
    m_view.addButtonFilterListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        // Same steps as pressing Enter in the filter field, started from the Filter button.
        try {
          m_view.getButtonNext().setEnabled(false);
          m_view.getButtonPrevious().setEnabled(false);
          m_view.getComboBox().setEnabled(false);
          showAllModels(m_view.getTable());
          TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTable().getRowSorter();
          String szFilter = m_view.getFilterText().getText().toUpperCase();
          if(myRender.getHighlight())
            myRender.noHighlight();
          if (szFilter.length() == 0) {
            sorter.setRowFilter(null);
          } else {
            sorter.setRowFilter(RowFilter.regexFilter(szFilter));
          }
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
    
    // Capture Event on the Copy Button in Popup Menu
    m_view.addMenuItemCopyListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // validateSelection shows its own message when no row is selected, so the handler just
          // returns.
          if(!validateSelection("copy"))
            return;
          // getSelectedRow and getValueAt both use view indices, so the copied row is the one the
          // user sees, after any sort or filter.
          int iRow = m_view.getTable().getSelectedRow();
          // View column count, six for the models table, sizes the copied array so every column of
          // the row is included.
          int iRowSize = m_view.getTable().getColumnCount();
          Object [] objRowElements = new Object [iRowSize];
          for(int iCount = 0; iCount < iRowSize; iCount++)
          {
            objRowElements[iCount] = m_view.getTable().getValueAt(iRow, iCount);
          }
          m_model.copyToClipboard(objRowElements);
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
   
    // Capture Event on the Copy All Button in Popup Menu
    m_view.addMenuItemCopyAllListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Without a table or with no rows nothing is handed to copyAllToClipboard.
          if(m_view.getTable() == null)
            return;
          if(m_view.getTable().getRowCount() < 1)
            return;
          // Row count is taken from the view, so only rows passing the current filter are copied,
          // in their displayed order.
          int iRow = m_view.getTable().getRowCount();
          int iColumn = m_view.getTable().getColumnCount();
          Object [][] objRowElements = new Object [iRow][iColumn];
          for(int iCountRow = 0; iCountRow < iRow; iCountRow++)
          {
            for (int iCountColumn = 0; iCountColumn < iColumn; iCountColumn++)
            {
              objRowElements[iCountRow][iCountColumn] = m_view.getTable().getValueAt(iCountRow, iCountColumn);
          }
          }
          m_model.copyAllToClipboard(objRowElements);
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
   
    // Capture Event on the Update Button in Popup Menu
    m_view.addMenuItemUpdateListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        // The worker only schedules the refresh: publish(10) makes process() run on the event
        // thread, where the cursor changes and refreshTable reloads the table, while the
        // background thread sleeps a second; the value 10 is never read.
        SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
        {
          @Override
          protected Boolean doInBackground() throws Exception 
          {
            publish(10);
            // The sleep gives process() time to run on the event thread before done() resets the
            // cursor.
            waitFor(1000);
            return true;
          }
          
          protected void process(java.util.List<Integer> chunks) 
          {
            setBusyCursor(m_view, "Refreshing Models");
            refreshTable(true, false);
          };
          
          protected void done()
          {
            setNormalCursor(m_view);
          };
          
        }; 
        worker.execute();
      }

    });
   
    // Capture Event on the Properties Button in Popup Menu
    m_view.addButtonPropertiesListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
            if(!validateSelection("show properties"))
              return;
            int iRow = m_view.getTable().getSelectedRow();
            // Column 4 holds 'Yes' for virtual models, which take the virtual-model properties
            // path below.
            String szVM = m_view.getTable().getValueAt(iRow, 4).toString();
            if (szVM.equals("Yes")) {
                    // Background part only sleeps 100 ms so the busy cursor appears; done()
                    // restores the cursor and then loads the properties on the event thread.
                    SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                  	  {
                          @Override
                          protected Boolean doInBackground() throws Exception 
                          {
                            publish(10);
                            waitFor(100);
                            return true;
                          }

                          protected void process(java.util.List<Integer> chunks) 
                          {
                            setBusyCursor(m_view, "Loading Virtual Model");
                          };

                          protected void done()
                          {
                            setNormalCursor(m_view);
                            try {
                              // showPropertiesVM runs here on the event thread and throws when the
                              // data cannot be loaded, so the dialog is shown only on success.
                              showPropertiesVM();
                              m_view.getPropertiesDialog().setVisible(true);
                            } catch (Exception ex) {
                              m_logger.error("addListeners()", ex);
                              showMessage(m_view,"Error", "An error prevented the Properties from loading");
                            }
                          };
                          
                        }; 
                          worker.execute();
                } else {
                    
                    // Plain model path: same sequence, with showProperties reporting failure
                    // through its return value instead of an exception.
                    SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                  	  {
                          @Override
                          protected Boolean doInBackground() throws Exception 
                          {
                            publish(10);
                            waitFor(100);
                                return true;
                          }

                          protected void process(java.util.List<Integer> chunks) 
                          {
                            setBusyCursor(m_view, "Loading Model");
                          };

                          protected void done()
                          {
                            setNormalCursor(m_view);
                            try {
                                    // showProperties runs here on the event thread. On false or an
                                    // exception the dialog is disposed instead of shown.
                                    boolean bLoadedData = showProperties();
                                    if(bLoadedData)
                                      m_view.getPropertiesDialog().setVisible(true);
                                    else
                                    {
                                    m_view.getPropertiesDialog().dispose();
                                    showMessage(m_view,"Error", "An error prevented the Properties from loading");
                                  }
                                  } catch (Exception ex) {
                                  m_logger.error("addListeners()", ex);
                                    m_view.getPropertiesDialog().dispose();
                                  }
                          };
                          
                        }; 
                          worker.execute();
                }
          
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
   
    // Capture Event on the Next Page Button in Models View
    m_view.addButtonNextListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Pages count from 1 and the combo index is page - 1. With 3 pages at page 2, Next loads
          // page 3, disables Next, enables Previous and selects index 2.
          int iNext = m_model.getCurrentPageModel() + 1;
          m_model.changeModelPage(iNext);
          // updateModels rebuilds the table from m_model.getModels() after the page change,
          // leaving the paging controls to this handler.
          updateModels(m_view.getTable());
          if(m_model.getModelsPages() == m_model.getCurrentPageModel())
            m_view.getButtonNext().setEnabled(false);
          else
            m_view.getButtonNext().setEnabled(true);
          m_view.getButtonPrevious().setEnabled(true);
          // setSelectedIndex also fires the combo's action listener, which loads the same page
          // again and recomputes both buttons.
          m_view.getComboBox().setSelectedIndex(iNext - 1);
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
    
    // Capture Event on the Previous Page Button in Models View
    m_view.addButtonPreviousListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // From page 2, Previous loads page 1 and disables itself; Next is enabled because a
          // later page exists.
          int iNext = m_model.getCurrentPageModel() - 1;
          m_model.changeModelPage(iNext);
          updateModels(m_view.getTable());
          if(m_model.getCurrentPageModel() == 1)
            m_view.getButtonPrevious().setEnabled(false);
          else
            m_view.getButtonPrevious().setEnabled(true);
          m_view.getButtonNext().setEnabled(true); 
          m_view.getComboBox().setSelectedIndex(iNext - 1);
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
    
    // Capture Event on the Models Pages Combo Box in Models View
    m_view.addComboPageNumberListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Selected index 0 maps to page 1. Both buttons are derived here, so this handler also
          // settles the final button state after Next or Previous change the selection.
          int iNext = m_view.getComboBox().getSelectedIndex() + 1;
          m_model.changeModelPage(iNext);
          updateModels(m_view.getTable());
          if(m_model.getCurrentPageModel() == 1)
            m_view.getButtonPrevious().setEnabled(false);
          else
            m_view.getButtonPrevious().setEnabled(true);
          if(m_model.getModelsPages() == m_model.getCurrentPageModel())
            m_view.getButtonNext().setEnabled(false);
          else
            m_view.getButtonNext().setEnabled(true);
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
    
    // Capture Event of Show All Button in Models Views
    m_view.addButtonShowAllListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // All rows sit in one table now, so paging controls are disabled; refreshTable enables
          // the combo again and Next where pages remain.
          m_view.getButtonNext().setEnabled(false);
          m_view.getButtonPrevious().setEnabled(false);
          m_view.getComboBox().setEnabled(false);
          showAllModels(m_view.getTable());
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
    
    // Capture Event of Pagination Menu Item in Popup Menu
    m_view.addMenuItemPagination(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Page sizes offered; the dialog preselects 5 and returns null on cancel, which skips
          // the change.
          Object[] possibilities = {"5", "10", "15", "20", "25", "50", "75", "100"};
          String szOption = (String) JOptionPane.showInputDialog(
                              m_view,
                              "Choose results per page:\n",
                              "Pagination",
                              JOptionPane.PLAIN_MESSAGE,
                              null,
                              possibilities,
                              "5");
          if((szOption != null) && (szOption.length() > 0))
          {
            m_logger.log(szMethod, "Pagination changed to " + szOption);
            // The new size takes effect on the refresh that follows, which also rebuilds the page
            // list in the combo.
            m_model.setModelsPagination(Integer.parseInt(szOption));
           refreshTable(true, false);
          }
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }

    });
    
    // Capture Event of Drop Virtual Model Menu Item in Popup Menu
    m_view.addDropVMListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          if(!validateSelection("remove virtual model"))
            return;
          int iRow = m_view.getTable().getSelectedRow();
          String szType = m_view.getTable().getValueAt(iRow, 4).toString();
          // Only virtual rows ('Yes' in column 4) can be removed here; plain models go through
          // Drop Model.
          if(!szType.equals("Yes"))
          {
            String szMessage = "Model does not support remove virtual model.";
            szMessage = szMessage + "\nTo delete a Model choose the drop model option.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          String szModel = m_view.getTable().getValueAt(iRow, 1).toString();
          // Network is read from column 5 and made final so the worker can capture it.
          final String networkName = m_view.getTable().getValueAt(iRow, 5).toString();
          int iOption = JOptionPane.showConfirmDialog(m_view,
                          new OracleProtegeClientMessage("MSG_WARN_DROP_VIRTUAL").getMessage(),
                          new OracleProtegeClientMessage("MSG_WARN_BORDER_DB_DELETE_ONT").getMessage(),
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.QUESTION_MESSAGE);
          if (iOption == JOptionPane.YES_OPTION)
          {
                  // Final copy lets the anonymous worker capture the model name.
                  final String szModel_FI = szModel;
                  SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                  {
                    @Override
                    protected Boolean doInBackground() throws Exception 
                    {
                      publish(10);
                      waitFor(1000);
                      boolean bDeleted = false;
                            // When is19cDBorAfter() is false the bare name is sent; otherwise it
                            // is qualified, so network 'NET1' and model 'M1' give 'NET1#M1'.
                            if (!m_connManager.is19cDBorAfter()) {
                                bDeleted = m_model.removeVModel(szModel_FI);
                            } else {
                                bDeleted = m_model.removeVModel(networkName + "#" + szModel_FI);
                            }
                            return bDeleted;
                    }

                    protected void process(java.util.List<Integer> chunks) 
                    {
                      setBusyCursor(m_view, "Deleting Virtual Model");
                    };

                    protected void done()
                    {
                      setNormalCursor(m_view);
                      boolean bDeleted = false;
                      try {
                        // Any exception from the background work surfaces in get() and is dropped,
                        // leaving bDeleted false so the error message is shown.
                        bDeleted = get();
                      } catch (Exception e) {
                      }
                      if (bDeleted) {
                        JOptionPane.showMessageDialog(m_view, "Virtual Model " + szModel_FI + " deleted successfully");
                      } else {
                        JOptionPane.showMessageDialog(m_view, "An error prevented the virtual model from being deleted");
                      }
                      // Table is reloaded after either outcome, with false forwarded to
                      // startModelsTable and highlighting off.
                      refreshTable(false, false);
                    };
                  }; 
                  worker.execute();
          }
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }
    });
    
    // Capture Event of Create Basic Model Button in Popup Menu
    m_view.addListenerCreateModel(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        try {
          // The dialog is built with getLocalNetworks() for its network combo; its Cancel,
          // Advanced and Create listeners are attached after displayCreateBasicModelDialog
          // returns.
          m_view.displayCreateBasicModelDialog(m_model.getLocalNetworks());
          // Listeners for the Basic Model Creation Dialog Box
          // Listener for the Cancel Button
          m_view.addButtonCancelBMListener(new ActionListener() 
          {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
              m_view.getDialogBasicModelCreation().dispose();
            }
          });
          // Listener for the Advanced Model Creation Button
          m_view.addButtonAdvancedBMListener(new ActionListener() 
          {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
              // The basic dialog is hidden while the advanced dialog is shown, and disposed once
              // showCreateModel returns.
              m_view.getDialogBasicModelCreation().setVisible(false);
              showCreateModel();
              m_view.getDialogBasicModelCreation().dispose();
            }
          });
          // Listener for the Create Model Button
          m_view.addButtonCreateBMListener(new ActionListener() 
          {
            @Override
            public void actionPerformed(ActionEvent ae) 
            {
              final String szModel = m_view.getTextBasicModelCreation().getText();
              final String networkName = m_view.getNetworkNameCombo().getSelectedItem().toString();
              // Checks run in order: missing, empty, blank or '#', leading digit, then name taken.
              // '#' is refused because the code joins names to their network with it.
              if(szModel == null)
              {
                JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "No name input for the new model.");
                return;
              }
              if(szModel.isEmpty())
              {
                JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "No name input for the new model.");
                return;
              }
              if((szModel.contains(" ")) || (szModel.contains("#")))
              {
                JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "Invalid Name for the new model. Should not contain blank or '#' characters.");
                return;
              }
              // isNumber tests only the first character, so 'M1' passes and '1M' is refused.
              if(isNumber(szModel.charAt(0)))
              {
                JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "Invalid Name for the new model.");
                return;
              }
              String model = szModel;
              if (m_connManager.is19cDBorAfter()) {
                    model = networkName + "#" + szModel;
              }
              // isModelAvailable runs on the event thread with the possibly qualified name; false
              // means the name is taken.
              boolean bAvailable = m_model.isModelAvailable(model);
              if(!bAvailable)
              {
                JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "Model name already exist.");
                return;
              }
              
                      // Worker creates the model; the busy cursor and loader go on the dialog
                      // rather than on the main window.
                      SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                      {
                        @Override
                        protected Boolean doInBackground() throws Exception 
                        {
                          publish(10);
                          waitFor(1000);
                          boolean bOK = false;
                                if (!m_connManager.is19cDBorAfter()) {
                                    bOK = m_model.createModel(szModel);
                                } else {
                                    bOK = m_model.createModel(networkName + "#" + szModel);
                                }
                                return bOK;
                        }

                        protected void process(java.util.List<Integer> chunks) 
                        {
                          setBusyCursor(m_view.getDialogBasicModelCreation(), "Creating Model");
                        };

                        protected void done()
                        {
                          setNormalCursor(m_view.getDialogBasicModelCreation());
                          boolean bOK = false;
                          try {
                            bOK = get();
                          } catch (Exception e) {
                          }
                          if (bOK) {
                            // On success the dialog closes and the table reloads with highlighting
                            // on.
                            JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "Model " + szModel + " created successfully");
                            m_view.getDialogBasicModelCreation().dispose();
                            refreshTable(true, true);
                          } else {
                            JOptionPane.showMessageDialog(m_view.getDialogBasicModelCreation(), "An error prevented the model from being created\nError:\n" + m_model.getError());
                          }
                          // Runs after either branch and rebuilds the renderer with highlighting
                          // off.
                          refreshTable(true, false);
                        };
                      };
                      worker.execute();

            }
          });
          // This dialog is centered exactly, without the upward offset used for the other windows.
          Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
          int WWith = m_view.getDialogBasicModelCreation().getSize().width;
          int WHeigth = m_view.getDialogBasicModelCreation().getSize().height;
          int x = (dim.width - WWith) / 2;
          int y = ((dim.height - WHeigth) / 2);
          m_view.getDialogBasicModelCreation().setLocation(x, y);
          m_view.getDialogBasicModelCreation().setVisible(true);
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }
    });
    
    // Capture Event of Create Virtual Model Button in Popup Menu
    m_view.addCreateVMListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        showCreateVM();
      }
    });
    
    // Capture Event of Dialog Truncate Button in Popup Menu
    m_view.addMenuDialogTruncate(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          if(!validateSelection("empty model"))
            return;
          int iRow = m_view.getTable().getSelectedRow();
          String szType = m_view.getTable().getValueAt(iRow, 4).toString();
          // Virtual rows are refused because emptying works on a plain model's table.
          if(szType.equals("Yes"))
          {
            String szMessage = "Virtual Model does not support empty model option.";
             JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          // The table name from column 3 is what emptyModel receives; the model name only appears
          // in the result message.
          final String szTable = m_view.getTable().getValueAt(iRow, 3).toString();
          final String szModel = m_view.getTable().getValueAt(iRow, 1).toString();
          int iOption = JOptionPane.showConfirmDialog(m_view,
                          new OracleProtegeClientMessage("MSG_WARN_DB_TRUNCATE_ONT").getMessage(),
                          new OracleProtegeClientMessage("MSG_WARN_BORDER_DB_DELETE_ONT").getMessage(),
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.QUESTION_MESSAGE);
          if (iOption == JOptionPane.YES_OPTION)
          {
                  SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                  {
                    @Override
                    protected Boolean doInBackground() throws Exception 
                    {
                      publish(10);
                      waitFor(1000);
                      // The table name goes unqualified on every database version, and the models
                      // table is not refreshed afterwards.
                      boolean bDeleted = m_model.emptyModel(szTable);
                      return bDeleted;
                    }

                    protected void process(java.util.List<Integer> chunks) 
                    {
                      setBusyCursor(m_view, "Deleting Model Data");
                    };

                    protected void done()
                    {
                      setNormalCursor(m_view);
                      boolean bDeleted = false;
                      try {
                        bDeleted = get();
                      } catch (Exception e) {
                      }
                      if (bDeleted) {
                        JOptionPane.showMessageDialog(m_view, "Model " + szModel + " data deleted successfully");
                      } else {
                        JOptionPane.showMessageDialog(m_view, "An error prevented the data from being deleted\nError:\n" + m_model.getError());
                      }
                    };
                  }; 
                  worker.execute();
          }
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }
    });
    
    // Capture Event of Drop Model Menu Item in Popup Menu
    m_view.addMenuDialogDrop(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          if(!validateSelection("drop model"))
            return;
          int iRow = m_view.getTable().getSelectedRow();
          String szType = m_view.getTable().getValueAt(iRow, 4).toString();
          // Virtual rows are refused with a pointer to Remove Virtual Model.
          if(szType.equals("Yes"))
          {
            String szMessage = "Virtual Model does not support drop model.";
             szMessage = szMessage + "\nTo drop a Virtual Model choose the Remove Virtual Model option.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          String szModel = m_view.getTable().getValueAt(iRow, 1).toString();
          // Network from column 5 is needed only when is19cDBorAfter() is true, to build
          // 'network#model'.
          final String networkName = m_view.getTable().getValueAt(iRow, 5).toString();
          int iOption = JOptionPane.showConfirmDialog(m_view,
                          new OracleProtegeClientMessage("MSG_WARN_DB_DELETE_ONT").getMessage(),
                          new OracleProtegeClientMessage("MSG_WARN_BORDER_DB_DELETE_ONT").getMessage(),
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.QUESTION_MESSAGE);
          if (iOption == JOptionPane.YES_OPTION)
          {
                  final String szModel_FI = szModel;
                  SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                  {
                    @Override
                    protected Boolean doInBackground() throws Exception 
                    {
                      publish(10);
                      waitFor(1000);
                      boolean bDeleted = false;
                            // Same naming rule as the other actions: bare name on older databases,
                            // 'NET1#M1' style otherwise.
                            if (!m_connManager.is19cDBorAfter()) {
                                bDeleted = m_model.deleteModel(szModel_FI);
                            } else {
                                bDeleted = m_model.deleteModel(networkName + "#" + szModel_FI);
                            }
                            return bDeleted;
                    }

                    protected void process(java.util.List<Integer> chunks) 
                    {
                      setBusyCursor(m_view, "Deleting Model");
                    };

                    protected void done()
                    {
                      setNormalCursor(m_view);
                      boolean bDeleted = false;
                      try {
                        bDeleted = get();
                      } catch (Exception e) {
                      }
                      if (bDeleted) {
                        JOptionPane.showMessageDialog(m_view, "Model " + szModel_FI + " deleted successfully");
                      } else {
                        JOptionPane.showMessageDialog(m_view, "An error prevented the model from being deleted\nError:\n" + m_model.getError());
                      }
                      // Table is reloaded after either outcome so the list matches the database.
                      refreshTable(true, false);
                    };
                  }; 
                  worker.execute();
          }
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }
    });
    
   // Capture Event of Rename Model Menu Item in Popup Menu
    m_view.addRenameModelListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          if(!validateSelection("rename model"))
            return;
          int iRow = m_view.getTable().getSelectedRow();
          String szType = m_view.getTable().getValueAt(iRow, 4).toString();
          if(szType.equals("Yes"))
          {
            // Virtual rows are refused; only plain models can be renamed here.
            String szMessage = "Virtual Model does not support rename option.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          final String szModel = m_view.getTable().getValueAt(iRow, 1).toString();
          m_view.getTable().getValueAt(iRow, 3).toString();
          final String networkName = m_view.getTable().getValueAt(iRow, 5).toString();
          // The input dialog returns null on cancel; the same name rules as model creation follow,
          // with more specific messages.
          final String szNewModel = JOptionPane.showInputDialog(m_view, "Enter new name for Ontology");
          if(szNewModel == null)
          {
            String szMessage = "No input name to rename model.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          if(szNewModel.isEmpty())
          {
            String szMessage = "No input name to rename model.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          if((szNewModel.contains(" ")) || (szNewModel.contains("#")))
          {
            String szMessage = "Invalid input name to rename model.";
            szMessage = szMessage + "\nInput name can not have blank space or '#' character.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          if(isNumber(szNewModel.charAt(0)))
          {
            String szMessage = "Invalid input name to rename model.";
            szMessage = szMessage + "\nInput name can not start with numbers.";
            JOptionPane.showMessageDialog(m_view, szMessage);
            return;
          }
          // The confirmation names both the old and new names before anything runs.
          int iOption = JOptionPane.showConfirmDialog(m_view,
                          "Do you wish to rename the model " + szModel + " to " + szNewModel,
                          new OracleProtegeClientMessage("MSG_WARN_BORDER_DB_DELETE_ONT").getMessage(),
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.QUESTION_MESSAGE);
          if (iOption == JOptionPane.YES_OPTION)
          {
                  SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                  {
                    @Override
                    protected Boolean doInBackground() throws Exception 
                    {
                      publish(10);
                      waitFor(1000);
                      boolean bOK = false;
                            // The old name is qualified with the network on newer databases, while
                            // the new name is passed exactly as typed.
                            if (!m_connManager.is19cDBorAfter()) {
                                bOK = m_model.renameModel(szModel, szNewModel);
                            } else {
                                bOK = m_model.renameModel(networkName + "#" + szModel, szNewModel);
                            }
                            return bOK;
                    }

                    protected void process(java.util.List<Integer> chunks) 
                    {
                      setBusyCursor(m_view, "Renaming Model");
                    };

                    protected void done()
                    {
                      setNormalCursor(m_view);
                      boolean bOK = false;
                      try {
                        bOK = get();
                      } catch (Exception e) {
                      }
                      if (bOK) {
                        JOptionPane.showMessageDialog(m_view, "Model " + szModel + " renamed successfully");
                      } else {
                        JOptionPane.showMessageDialog(m_view, "An error prevented the model from being renamed\nError:\n" + m_model.getError());
                      }
                      // Refresh runs after either outcome so the table shows the current names.
                      refreshTable(true, false);
                    };
                  }; 
                  worker.execute();
          }
        } catch (Exception ex) {
          m_logger.error("addListeners()", ex);
        }
      }
    });
    
    // Capture Event of Swap Model Menu Item in Popup Menu
    m_view.addMenuItemSwapModelsListener(new ActionListener() 
    {
        @Override
        public void actionPerformed(ActionEvent ae) 
        {
          try {
            if (!validateSelection("swap model")) {
              return;
            }
            int iRow = m_view.getTable().getSelectedRow();
            final String szModel = m_view.getTable().getValueAt(iRow, 1).toString();
            String szType = m_view.getTable().getValueAt(iRow, 4).toString();
            final String networkName = m_view.getTable().getValueAt(iRow, 5).toString();
            if (szType.equals("Yes")) {
              String szMessage = "Virtual Model does not support swap option.";
              JOptionPane.showMessageDialog(m_view, szMessage);
              return;
            }
            // selectSemModel asks the user for a second model, given the connection, the row's
            // network and its name; null means the user canceled.
            final String szModelTwo = m_model.selectSemModel(m_view, "Select model to swap with.", m_connManager.getOracleDBC(), networkName, szModel);
            if (szModelTwo == null) {
              m_logger.log(szMethod, "Model selection cancelled by user.");
              return;
            }
            // Equality is checked on the bare names before any network prefix is added.
            if (szModel.equals(szModelTwo)) {
              String szMessage = "Model cannot be swapped with itself.";
              JOptionPane.showMessageDialog(m_view, szMessage);
              return;
            }
            SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
            {
              @Override
              protected Boolean doInBackground() throws Exception 
              {
                publish(10);
                waitFor(1000);
                boolean bOK = false;
                // Only the first name is network-qualified; the second is passed as selectSemModel
                // returned it.
                if (!m_connManager.is19cDBorAfter()) {
                    bOK = m_model.swapModels(szModel, szModelTwo);
                } else {
                    bOK = m_model.swapModels(networkName + "#" + szModel, szModelTwo);
                }
                return bOK;
              }

              protected void process(java.util.List<Integer> chunks) {
                setBusyCursor(m_view, "Swaping Models");
              };

              protected void done() {
                setNormalCursor(m_view);
                boolean bOK = false;
                try {
                  bOK = get();
                } catch (Exception e) {
                }
                if (bOK) {
                  JOptionPane.showMessageDialog(m_view, "Model " + szModel + " swaped successfully");
                } else {
                  JOptionPane.showMessageDialog(m_view, "An error prevented the model from being swaped\nError:\n" + m_model.getError());
                }
                refreshTable(true, false);
              };
            };
            worker.execute();
          } catch (Exception ex) {
            // Failures in this handler are logged as warnings rather than errors.
            m_logger.warn("addListeners()", ex);
          }
        }
      });
     
    // Capture Event of Load RDF Menu Item in Popup Menu
    m_view.addMenuItemLoadRDFListener(new ActionListener() 
    {
        @Override
        public void actionPerformed(ActionEvent ae) 
        {
          try {
            if (!validateSelection("load rdf data")) {
              return;
            }
            int iRow = m_view.getTable().getSelectedRow();
            String szType = m_view.getTable().getValueAt(iRow, 4).toString();
            // Virtual rows are refused because data is loaded into a plain model.
            if (szType.equals("Yes")) {
              String szMessage = "Virtual Model does not support loading of RDF data.";
              szMessage = szMessage + "\nPlease select a Model in order to load RDF data.";
              JOptionPane.showMessageDialog(m_view, szMessage);
              return;
            }
            String szModel = m_view.getTable().getValueAt(iRow, 1).toString();
            if(szModel == null)
              return;
            String modelName = szModel;
            String networkName = m_view.getTable().getValueAt(iRow, 5).toString();
            // The loader window receives the qualified name on newer databases, for example
            // 'NET1#M1'.
            if (m_connManager.is19cDBorAfter()) {
                modelName = networkName + "#" + szModel;
            }
            // Tablespace names of the connected user fill the loader's tablespace choices.
            List tablespaces = JdbcUtils.getUserTablespaceNames(m_connManager.getConnectionDBC());
            // Each open builds a fresh loader view and model and clears m_szLocation, so directory
            // choosers start at their default folder.
            m_viewLoader = new BulkLoaderView(modelName, m_view, tablespaces);
            m_modelLoader = new BulkLoaderModel();
            m_szLocation = null;
            // Listeners are attached after m_viewLoader is replaced, because they are registered
            // on that new instance.
            addListenersRDFLoad();
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            int WWith = m_viewLoader.getRootFrame().getSize().width;
            int WHeigth = m_viewLoader.getRootFrame().getSize().height;
            int x = (dim.width - WWith) / 2;
            // Same placement as the main window: one sixth of the free height above center.
            int y = (dim.height - WHeigth) / 2 - (dim.height - WHeigth) / 6;
            m_viewLoader.getRootFrame().setLocation(x, y);
            m_viewLoader.getRootFrame().setVisible(true);
          } catch (Exception ex) {
            m_logger.error("addListeners()", ex);
          }
        }
      });
     
  }  
  
  /**
   * Validate if a char is a number or not.
   * @param cValue Character to be validated.
   * @return True if is number, False otherwise.
   */
  private boolean isNumber(char cValue)
  {
    // Compares against the ten ASCII digits only, so other Unicode digits that Character.isDigit
    // accepts return false here.
    char [] arrValues = {'0','1','2','3','4','5','6','7','8','9'};
    for(int iCount = 0; iCount < arrValues.length; iCount++)
    {
      if(cValue == arrValues[iCount])
        return true;
    }
    return false;
  }
  
  /**
   * Validates the selection of a Row
   * @return {@link Boolean} Row selected
   */
  private boolean validateSelection(String szError)
  {
    // Returns true when a row is selected; otherwise shows 'No element selected to <szError>.' and
    // returns false. getSelectedRow() is -1 without a selection, exceptions also yield false, and
    // the finally block logs completion in every case.
    String szMethod = "validateSelection()";
    m_logger.log(szMethod, "Started");
    try {
      int iRow = m_view.getTable().getSelectedRow();
      m_view.getTable().getColumnCount();
      if(iRow >= 0)
      return true;
    String szMessage = "No element selected to " + szError + ".";
    szMessage = szMessage + "\nPlease select a model from the table.";
    JOptionPane.showMessageDialog(m_view, szMessage);
    return false;
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      return false;
    } finally {
      m_logger.log(szMethod, "Finished");
    }
  }
  
  /**
   * Update the Models Table
   * @param table {@link JTable} to be filled.
   */
  private void updateModels(JTable table)
  {
    // Rebuilds the main table from the page m_model currently holds. Unlike refreshTable it
    // neither calls startModelsTable nor touches the paging controls, so the paging handlers set
    // those themselves.
    String szMethod = "updateModels()";
    try {
      DefaultTableModel tableModel = createTableModel(new String [] {"ID","Model","Owner","Table","Virtual Model","Network"});
      Object [][] objResult = m_model.getModels();
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        Object [] objData = objResult[iCount].clone();
        // Only indexes 0 to 5 of each result row are used, matching the six columns.
        tableModel.insertRow(tableModel.getRowCount(), new Object [] {objData[0], objData[1], objData[2], objData[3],objData[4],objData[5] });
      }
      table.setDefaultRenderer(Object.class, new TableRender());
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The model is set before addTableSorter, so the new sorter wraps it; a sorter built on the
      // old model would map the wrong rows.
      table.setModel(tableModel);
      addTableSorter(table);
      // Five widths for six columns, so the Network column keeps its default width.
      changeTableColumnSize(new int [] {50, 120, 50, 120,80}, table);

    } catch(Exception ex) {
      m_logger.error(szMethod, ex);
    }
  }
  
  /**
   * Display all Models in Models Panel
   * @param table Table to be filled
   */
  private void showAllModels(JTable table)
  {
    // Same rebuild as updateModels but from getAllModels(), so one table holds the rows without
    // paging; column 1 is titled 'Name' here instead of 'Model'.
    String szMethod = "showAllModels()";
    try
    {
      DefaultTableModel tableModel = createTableModel(new String [] {"ID","Name","Owner","Table","Virtual Model","Network"});
      Object [][] objResult = m_model.getAllModels();
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        Object [] objData = objResult[iCount].clone();
        tableModel.insertRow(tableModel.getRowCount(), new Object [] {objData[0], objData[1], objData[2], objData[3],objData[4],objData[5] });
      }
      table.setDefaultRenderer(Object.class, new TableRender());
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setModel(tableModel);
      addTableSorter(table);
      changeTableColumnSize(new int [] {50, 120, 50, 120, 80}, table);

    } catch(Exception ex) {
      m_logger.error(szMethod, ex);
    }
  }
  
  /**
   * Display Create Model Dialog
   */
  private void showCreateModel()
  {
    // Builds the advanced create dialog, attaches its OK and Cancel listeners, places it a sixth
    // above center and shows it.
    String szMethod = "showCreateModel()";
    try {
      m_logger.log(szMethod, "displayCreateModelDialog");
      m_view.displayCreateModelDialog();
      addListenersCreateModel();
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      int WWith = m_view.getDialogModel().getSize().width;
      int WHeigth = m_view.getDialogModel().getSize().height;
      int x = (dim.width-WWith)/2;
      int y = ((dim.height-WHeigth)/2) - ((dim.height-WHeigth)/6);
      m_view.getDialogModel().setLocation(x,y);
      m_view.getDialogModel().setVisible(true);      
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    }
    
  }
  
  /**
   * Add Listeners for Create Model Dialog Clicks
   */
  private void addListenersCreateModel()
  {
    // OK validates model and table names on the event thread, checks that the possibly qualified
    // name is free, then creates the model with the chosen table and compression flag in a worker.
    String szMethod = "addListenersCreateModel()";
    m_view.addButtonModelOKListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        final String szNewModel = m_view.getModelText().getText();
        final String szNewTable = m_view.getTableText().getText();
        // The compress box state decides the flag passed to createModelCustom.
        final boolean bCompress = m_view.getBoxCompress().getState();
        final String networkName = m_view.getNetworkNameCombo().getSelectedItem().toString();
        if(szNewModel == null)
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "No name input for the new model.");
          return;
        }
        if(szNewModel.isEmpty())
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "No name input for the new model.");
          return;
        }
        if(szNewTable == null)
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "No table input for the new model.");
          return;
        }
        if(szNewTable.isEmpty())
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "No table input for the new model.");
          return;
        }
        if((szNewModel.contains(" ")) || (szNewModel.contains("#")))
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "Invalid name for the new model. Should not use blank or '#' characters.");
          return;
        }
        if(isNumber(szNewModel.charAt(0)))
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "Invalid name for the new model.");
          return;
        }

        // Table names may contain '#', unlike model names; only blanks and a leading digit are
        // refused.
        if(szNewTable.contains(" "))
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "Invalid table name for the new model.");
          return;
        }
        if(isNumber(szNewTable.charAt(0)))
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "Invalid table name for the new model.");
          return;
        }
        // Qualified as 'network#model' only when is19cDBorAfter() is true, matching the name later
        // sent to createModelCustom.
        String model = szNewModel;
        if (m_connManager.is19cDBorAfter()) {
              model = networkName + "#" + szNewModel;
        }
        boolean bAvailable = m_model.isModelAvailable(model);
        if(!bAvailable)
        {
          JOptionPane.showMessageDialog(m_view.getDialogModel(), "Model name already exist.");
          return;
        }
        
        SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
        {
          @Override
          protected Boolean doInBackground() throws Exception 
          {
            publish(10);
            waitFor(1000);
            boolean bOK = false;
            if (!m_connManager.is19cDBorAfter()) {
                bOK = m_model.createModelCustom(szNewModel, szNewTable,
                        bCompress);
            } else {
                bOK = m_model.createModelCustom(networkName + "#" + szNewModel, szNewTable, bCompress);
            }
            return bOK;
          }

          protected void process(java.util.List<Integer> chunks) 
          {
            setBusyCursor(m_view.getDialogModel(), "Creating Model");
          };

          protected void done()
          {
            setNormalCursor(m_view.getDialogModel());
            boolean bOK = false;
            try {
              bOK = get();
            } catch (Exception e) {
            }
            if (bOK) {
              JOptionPane.showMessageDialog(m_view.getDialogModel(), "Model " + szNewModel + " created successfully");
              m_view.getDialogModel().dispose();
              // Success closes the dialog and reloads the table with highlighting on; on failure
              // the dialog stays open for correction.
              refreshTable(true, true);
            } else {
              JOptionPane.showMessageDialog(m_view.getDialogModel(), "An error prevented the model from being created\nError:\n" + m_model.getError());
            }
          };
        };
        worker.execute();
      }
    });
    m_view.addButtonModelCancelListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
          m_view.getDialogModel().dispose();
      }
    });
  }
  
  /**
   * Display the Create VM Dialog
   */
  private void showCreateVM()
  {
    // Builds the virtual model dialog from getRealModels() and getRulebases(), gives both tables
    // sorters so the filter fields work, and locks column order because the OK handler reads cells
    // by view position; then attaches listeners and shows it.
    String szMethod = "showCreateVM()";
    try {
      m_logger.log(szMethod, "addCreateVMListener");
      m_view.displayCreateVMDialog(m_model.getRealModels(), m_model.getRulebases());
      m_view.getTableRulesVM().getColumnModel().setColumnMargin(5);
      m_view.getTableModelsVM().getColumnModel().setColumnMargin(5);
      // Models table gets the same ID-comparator sorter as the main table; the rules table gets a
      // plain one.
      addTableSorter(m_view.getTableModelsVM());
      addRulesTableSorter(m_view.getTableRulesVM());
      m_view.getTableModelsVM().getTableHeader().setReorderingAllowed(false);
      m_view.getTableRulesVM().getTableHeader().setReorderingAllowed(false);
      addListenersCreateVM();
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      int WWith = m_view.getDialogCreateVM().getSize().width;
      int WHeigth = m_view.getDialogCreateVM().getSize().height;
      int x = (dim.width-WWith)/2;
      int y = ((dim.height-WHeigth)/2) - ((dim.height-WHeigth)/6);
      m_view.getDialogCreateVM().setLocation(x,y);
      m_view.getDialogCreateVM().setVisible(true);
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    }
  }
  
  /**
   * Add Listeners for Virtual Model Dialog Clicks
   */
  private void addListenersCreateVM()
  {
    String szMethod = "addListenersCreateVM()";
    
    // Add Listener for Cancel Button
    m_view.addButtonCancelListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        m_view.getDialogCreateVM().dispose();
      }
    });
    
    // Add Listener for OK Button
    m_view.addButtonOKListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
        try {
          // netName is taken from the first checked model's network (column 3), and each later
          // checked model and rulebase must match it ignoring case, so 'NET1' and 'net1' count as
          // one network.
          String netName = null;
          ArrayList arrTemp = new ArrayList();
          int iSize = m_view.getTableModelsVM().getRowCount();
          for (int iCountRow = 0; iCountRow < iSize; iCountRow++) {
            String szModel = m_view.getTableModelsVM().getValueAt(iCountRow, 1).toString();
            // Column 4 is the check column; its toString() is 'true' when checked.
            String szSelected = m_view.getTableModelsVM().getValueAt(iCountRow, 4).toString();
            if (szSelected.equals("true")) {
              if (arrTemp.size() == 0) {
                netName = m_view.getTableModelsVM().getValueAt(iCountRow, 3).toString();
              } else if (!netName.equalsIgnoreCase(m_view.getTableModelsVM().getValueAt(iCountRow, 3).toString())) {
                JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "You cannot mix models from different networks to create a virtual model.");
                return;
              }
              arrTemp.add(szModel);
            }
          }
          // At least one model must be checked; rulebases are optional.
          if (arrTemp.size() < 1) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "You need at least one Model to create a virtual model.");
            return;
          }
          arrTemp.clear();
          int iRule = m_view.getTableRulesVM().getRowCount();
          arrTemp.clear();
          for (int iCountRow = 0; iCountRow < iRule; iCountRow++) {
            String szSelected = m_view.getTableRulesVM().getValueAt(iCountRow, 4).toString();
            if (szSelected.equals("true")) {
              // Rulebase rows carry their network in column 3 as well.
              if (!netName.equalsIgnoreCase(m_view.getTableRulesVM().getValueAt(iCountRow, 3).toString())) {
                JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "You cannot mix models/rulebases from different networks to create a virtual model.");
                return;
              }
              arrTemp.add(m_view.getTableRulesVM().getValueAt(iCountRow, 0).toString());
            }
          }
          final String szNewModel = JOptionPane.showInputDialog(m_view.getDialogCreateVM(), "Enter new name for Virtual Model");
          if (szNewModel == null) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "No name input for the new virtual model.");
            return;
          }
          if (szNewModel.isEmpty()) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "No name input for the new virtual model.");
            return;
          }
          if ((szNewModel.contains(" ")) || (szNewModel.contains("#"))) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "Invalid Name for the new virtual model. Should not have blank or '#' characters.");
            return;
          }
          if (isNumber(szNewModel.charAt(0))) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "Invalid Name for the new virtual model.");
            return;
          }
          // Availability is checked with the network-qualified name on every database version.
          boolean bAvailable = m_model.isVModelAvailable(netName + "#" + szNewModel);
          if (!bAvailable) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "Virtual Model name already exist.\nVirtual Model was not created.");
            return;
          }
          final String networkName = netName;
          arrTemp.clear();
          // Filters on both tables are cleared before the final pass, because view row counts and
          // getValueAt reach only visible rows; after this, checked rows hidden by a filter are
          // collected too.
          TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsVM().getRowSorter();
          sorter.setRowFilter(null);
          sorter = (TableRowSorter<TableModel>) m_view.getTableRulesVM().getRowSorter();
          sorter.setRowFilter(null);
          iSize = m_view.getTableModelsVM().getRowCount();
          iRule = m_view.getTableRulesVM().getRowCount();
          for (int iCountRow = 0; iCountRow < iSize; iCountRow++) {
            String szSelected = m_view.getTableModelsVM().getValueAt(iCountRow, 4).toString();
            if (szSelected.equals("true")) {
              arrTemp.add(m_view.getTableModelsVM().getValueAt(iCountRow, 1).toString());
            }
          }
          // Model names come from column 1, rulebase names from column 0.
          final Object[] objModels = arrTemp.toArray();
          arrTemp.clear();
          for (int iCountRow = 0; iCountRow < iRule; iCountRow++) {
            String szSelected = m_view.getTableRulesVM().getValueAt(iCountRow, 4).toString();
            if (szSelected.equals("true")) {
              arrTemp.add(m_view.getTableRulesVM().getValueAt(iCountRow, 0).toString());
            }
          }
          final Object[] objRules = arrTemp.toArray();
          if (objModels.length < 1) {
            JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "You need at least one Model to create a virtual Model");
            return;
          }
          SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() {
            @Override
            protected Boolean doInBackground() throws Exception {
              publish(10);
              waitFor(1000);
              boolean bCreated = false;
              if (!m_connManager.is19cDBorAfter()) {
                bCreated = m_model.createVModel(szNewModel, objModels, objRules);
              } else {
                bCreated = m_model.createVModel(networkName + "#" + szNewModel, objModels, objRules);
              }
              return bCreated;
            }

            protected void process(java.util.List<Integer> chunks) {
              setBusyCursor(m_view.getDialogCreateVM(), "Creating Virtual Model");
            };

            protected void done() {
              setNormalCursor(m_view.getDialogCreateVM());
              boolean bCreated = false;
              try {
                bCreated = get();
              } catch (Exception e) {
              }
              if (bCreated) {
                JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "Virtual Model " + szNewModel + " created successfully");
                m_view.getDialogCreateVM().dispose();
                // Reload with false forwarded to startModelsTable and highlighting on.
                refreshTable(false, true);
              } else {
                JOptionPane.showMessageDialog(m_view.getDialogCreateVM(), "An error prevented the virtual model from being created\nError:\n" + m_model.getError());
              }
            };
          };
          worker.execute();
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }
    });
    // Add Listener for Filter Model Button
    m_view.addButtonFilterModelListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        try {
          // Same upper-case regular expression filter as the main table, applied to the dialog's
          // models table.
          TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsVM().getRowSorter();
          String szFilter = m_view.getTextModel().getText().toUpperCase();
          if (szFilter.length() == 0) {
            sorter.setRowFilter(null);
          } else {
            sorter.setRowFilter(RowFilter.regexFilter(szFilter));
          }
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }
    });
    // Add Listener for Filter Rules Button
    m_view.addButtonFilterRulesListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        try {
          // Same filter on the rulebase table, using the rules text field.
          TableRowSorter<TableModel> sorterRules = (TableRowSorter<TableModel>) m_view.getTableRulesVM().getRowSorter();
          String szFilter = m_view.getTextRules().getText().toUpperCase();
          if (szFilter.length() == 0) {
            sorterRules.setRowFilter(null);
          } else {
            sorterRules.setRowFilter(RowFilter.regexFilter(szFilter));
          }
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }
    });
    // Add Listener for Filter Model Text Area
    m_view.addTextAreaFilterModel(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent ke) {
      }

      @Override
      public void keyPressed(KeyEvent ke) 
      {
        int iKey = ke.getKeyCode();
        if (iKey == KeyEvent.VK_ENTER)
        {
          try {
            // Enter in the models filter field does what the Filter Model button does.
            TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsVM().getRowSorter();
            String szFilter = m_view.getTextModel().getText().toUpperCase();
            if (szFilter.length() == 0) {
              sorter.setRowFilter(null);
            } else {
              sorter.setRowFilter(RowFilter.regexFilter(szFilter));
            }
          } catch (Exception ex) {
            m_logger.error(szMethod, ex);
          } 
        }
      }

      @Override
      public void keyReleased(KeyEvent ke) {
      }
    });
   
    // Add Listener for Filter Rulebase TextArea
    m_view.addTextAreaFilterRulebase(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent ke) {
      }

      @Override
      public void keyPressed(KeyEvent ke) 
      {
        int iKey = ke.getKeyCode();
        if (iKey == KeyEvent.VK_ENTER)
        {
          try {
            // Enter in the rulebase filter field does what the Filter Rules button does.
            TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableRulesVM().getRowSorter();
            String szFilter = m_view.getTextRules().getText().toUpperCase();
            if (szFilter.length() == 0) {
              sorter.setRowFilter(null);
            } else {
              sorter.setRowFilter(RowFilter.regexFilter(szFilter));
            }
          } catch (Exception ex) {
            m_logger.error(szMethod, ex);
          } 
        }
      }

      @Override
      public void keyReleased(KeyEvent ke) {
      }
    });
  }
  
  /**
   * Show Model Properties
   * @return True if the properties were loaded, False otherwise
   */
  private boolean showProperties()
  {
    // Loads the selected plain model's predicates into a read-only table and hands it, with the
    // model info and per-predicate counts, to displayPropertiesDialog. It then fills the row
    // numbers, gives the image the URIs in table order, sets paging controls and attaches the
    // dialog listeners. Returns false when any step throws; showing the dialog is left to the
    // caller.
    String szMethod = "showProperties()";
    boolean bOK = true;
    try {
      m_logger.log(szMethod, "Started");
      JTable tableModels = m_view.getTable();
      // Overriding isCellEditable makes every cell of the properties table read-only.
      JTable tableProperties = new JTable() {

        @Override
        public boolean isCellEditable(int row, int col)
        {
          return false;
        }
      };
      int iRow = tableModels.getSelectedRow();
      String szOwner = tableModels.getValueAt(iRow, 2).toString();
      String szModel = tableModels.getValueAt(iRow, 1).toString();
      String szTable = tableModels.getValueAt(iRow, 3).toString();
      String szNetworkName = tableModels.getValueAt(iRow, 5).toString();
      m_logger.log(szMethod, "Row selected: " + szOwner + " " + szModel + " " + szTable + " " + szNetworkName);
      String model = szModel;
      if (m_connManager.is19cDBorAfter()) {
          model = szNetworkName + "#" + szModel;
      }
      // startPredicatesTable is called before getModelInfo and getPredicates read their results.
      m_model.startPredicatesTable(szTable, model, szOwner);
      Object[] objInfo = m_model.getModelInfo();
      // Summary row: owner, name, then the first three values of getModelInfo(); the virtual path
      // uses four.
      Object [] objProperties = new Object [] {szOwner, szModel, objInfo[0], objInfo[1], objInfo[2]}; 
      m_logger.log(szMethod, "Model info: " + objInfo);
      DefaultTableModel tableModel = createTableModel(new String [] {"Predicate URI", "Matches"});
      Object [][] objResult = m_model.getPredicates();
      Object [] objPredicates = new Object [objResult.length];
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        // Each predicate row is URI then count; the counts go into objPredicates, the data drawn
        // by the image.
        Object [] objData = objResult[iCount].clone();
        objPredicates[iCount] = objData[1];
        tableModel.insertRow(tableModel.getRowCount(), new Object [] {objData[0], objData[1] });
      }
      tableProperties.setDefaultRenderer(Object.class, new TableRender());
      tableProperties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tableProperties.setModel(tableModel);
      // The dialog sorter compares column 1, the counts, with ValueComparator.
      addDialogTableSorter(tableProperties);
      changeTableColumnSize(new int [] {350, 15}, tableProperties);
      tableProperties.getColumnModel().setColumnMargin(5);
      tableProperties.getTableHeader().setReorderingAllowed(false);
      m_view.displayPropertiesDialog(objProperties, tableProperties, objPredicates);
      // The number column lists 1 to n for this page's rows, for example 1, 2, 3 for three
      // predicates.
      if(m_view.getPropertiesTableNumbers() != null)
      {
        DefaultTableModel tableModelNumbers = createTableModel(new String [] {"#"});
        for(int iCount = 0; iCount < objResult.length; iCount++)
        {
          tableModelNumbers.insertRow(tableModelNumbers.getRowCount(), new Object [] {iCount+1});
        }
        m_view.getPropertiesTableNumbers().setModel(tableModelNumbers);
      }
      
      // URIs are read back from the dialog's table in view order so they line up with the image
      // data.
      Object [] objURI = new Object [objResult.length];
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        objURI[iCount] = m_view.getPropertiesTable().getValueAt(iCount, 0);
      }
      m_view.getImage().addUriList(objURI);
      // Next is enabled only when the current page is not the last; Previous starts disabled.
      if(m_model.getPredicatesPages() == m_model.getCurrentPagePredicate())
        m_view.getPropertiesButtonNext().setEnabled(false);
      else
        m_view.getPropertiesButtonNext().setEnabled(true);
      m_view.getPropertiesButtonPrevious().setEnabled(false);
      // Combo gets one entry per predicate page, '1' to 'n'.
      String [] szElements = new String [m_model.getPredicatesPages()];
      for(int iCount = 0; iCount < m_model.getPredicatesPages(); iCount++)
      {
        szElements[iCount] = (iCount + 1) + "";
      }
      m_view.getPropertiesCombo().setModel(new JComboBox<String>(szElements).getModel());
      addListenersProperties();
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
           int WWith = m_view.getPropertiesDialog().getSize().width;
           int WHeigth = m_view.getPropertiesDialog().getSize().height;
           int x = (dim.width-WWith)/2;
           int y = ((dim.height-WHeigth)/2) - ((dim.height-WHeigth)/6);
           m_view.getPropertiesDialog().setLocation(x,y);
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      bOK = false;
          // Returning inside catch still runs the finally log.
          return bOK;
    } finally {
      m_logger.log(szMethod, "Finished");
    }
    return bOK;
  }
  
  /**
   * Show Virtual Model Properties
   */
  private void showPropertiesVM()
  {
    // Virtual model variant: no table name, startVMPredicatesTable instead of
    // startPredicatesTable, member models and rulebases added as one-column lists, and failures
    // rethrown as IllegalStateException so the caller's catch shows the error.
    String szMethod = "showPropertiesVM()";
    try {
      m_logger.log(szMethod, "Started showPropertiesVM()");
      JTable tableModels = m_view.getTable();
      JTable tableProperties = new JTable() {

        @Override
        public boolean isCellEditable(int row, int col)
        {
          return false;
        }
      };
      int iRow = tableModels.getSelectedRow();
      String szOwner = tableModels.getValueAt(iRow, 2).toString();
      String szModel = tableModels.getValueAt(iRow, 1).toString();
      String szNetworkName = tableModels.getValueAt(iRow, 5).toString();
      m_logger.log(szMethod, "Row selected: " + szOwner + " " + szModel + " " + szNetworkName);
      String model = szModel;
      if (m_connManager.is19cDBorAfter()) {
          model = szNetworkName + "#" + szModel;
      }
      m_model.startVMPredicatesTable(model, szOwner);
      Object[] objInfo = m_model.getModelInfo();
      // Four info values here, against three for a plain model.
      Object[] objProperties = new Object[] {szOwner, szModel, objInfo[0], objInfo[1], objInfo[2], objInfo[3] };
      m_logger.log(szMethod, "Model info: " + objInfo);
      DefaultTableModel tableModel = createTableModel(new String[] {"Predicate URI", "Matches"});
      Object[][] objResult = m_model.getPredicates();
      Object[] objPredicates = new Object[objResult.length];
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        Object[] objData = objResult[iCount].clone();
        objPredicates[iCount] = objData[1];
        tableModel.insertRow(tableModel.getRowCount(), new Object[] {objData[0], objData[1]});
      }
      tableProperties.setDefaultRenderer(Object.class, new TableRender());
      tableProperties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tableProperties.setModel(tableModel);
      addDialogTableSorter(tableProperties);
      changeTableColumnSize(new int[] {350, 15}, tableProperties);
      tableProperties.getColumnModel().setColumnMargin(5);
      tableProperties.getTableHeader().setReorderingAllowed(false);
      // Member models and rulebases come from m_model after startVMPredicatesTable has run.
      Object [][] objModels = m_model.getModelsInVM();
      Object [] objColumnModels = new Object [] {"Models"};
      Object [][] objRules = m_model.getRules();
      Object [] objColumnRules = new Object [] {"Rulebase"};
      m_view.displayPropertiesVMDialog(objProperties, tableProperties, objPredicates, objModels, objColumnModels, objRules, objColumnRules);
      if(m_view.getPropertiesTableNumbers() != null)
      {
        DefaultTableModel tableModelNumbers = createTableModel(new String [] {"#"});
        for(int iCount = 0; iCount < objResult.length; iCount++)
        {
          tableModelNumbers.insertRow(tableModelNumbers.getRowCount(), new Object [] {iCount+1});
        }
        m_view.getPropertiesTableNumbers().setModel(tableModelNumbers);
      }
      
      Object [] objURI = new Object [objResult.length];
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        objURI[iCount] = m_view.getPropertiesTable().getValueAt(iCount, 0);
      }
      m_view.getImage().addUriList(objURI);
      if(m_model.getPredicatesPages() == m_model.getCurrentPagePredicate())
        m_view.getPropertiesButtonNext().setEnabled(false);
      else
        m_view.getPropertiesButtonNext().setEnabled(true);
      m_view.getPropertiesButtonPrevious().setEnabled(false);
      String [] szElements = new String [m_model.getPredicatesPages()];
      for(int iCount = 0; iCount < m_model.getPredicatesPages(); iCount++)
      {
        szElements[iCount] = (iCount + 1) + "";
      }
      m_view.getPropertiesCombo().setModel(new JComboBox<String>(szElements).getModel());
      addListenersProperties();
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
           int WWith = m_view.getPropertiesDialog().getSize().width;
           int WHeigth = m_view.getPropertiesDialog().getSize().height;
           int x = (dim.width-WWith)/2;
           int y = ((dim.height-WHeigth)/2) - ((dim.height-WHeigth)/6);
           m_view.getPropertiesDialog().setLocation(x,y);
           m_logger.log(szMethod, "Finished showPropertiesVM()");
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      throw new IllegalStateException(ex);
    }
  }
  
  /**
   * Method to add Listeners to the Properties Screen
   */
  private void addListenersProperties()
  {
    // Attaches the properties dialog handlers for copy, image export, hover text and predicate
    // paging. Each page change installs a new sorter through updatePredicates, so the sorter
    // listener is added again after it.
    String szMethod = "addListenersProperties()";
    // Capture Properties Table Menu Item Copy Event
    m_view.addPropertiesMenuCopyListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Copies the selected row in view order; with no selection getSelectedRow() is -1 and
          // getValueAt throws, which is only logged.
          int iRow = m_view.getPropertiesTable().getSelectedRow();
          int iRowSize = m_view.getPropertiesTable().getColumnCount();
          Object [] objRowElements = new Object [iRowSize];
          for(int iCount = 0; iCount < iRowSize; iCount++)
          {
            objRowElements[iCount] = m_view.getPropertiesTable().getValueAt(iRow, iCount);
          }
          m_model.copyToClipboard(objRowElements);
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }

    });
    
    // Capture Properties Table Menu Item Copy All Event
    m_view.addPropertiesMenuCopyAllListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Copies every visible row of the properties table, in displayed order.
          int iRow = m_view.getPropertiesTable().getRowCount();
          int iColumn = m_view.getPropertiesTable().getColumnCount();
          Object [][] objRowElements = new Object [iRow][iColumn];
          for(int iCountRow = 0; iCountRow < iRow; iCountRow++)
          {
            for (int iCountColumn = 0; iCountColumn < iColumn; iCountColumn++)
            {
              objRowElements[iCountRow][iCountColumn] = m_view.getPropertiesTable().getValueAt(iCountRow, iCountColumn);
          }
          }
          m_model.copyAllToClipboard(objRowElements);
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }

    });
    
    // Capture Properties Table Menu Export Image Event
    m_view.addPropertiesMenuExportImageListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        m_model.exportImage(m_view.getImage().getImage(), m_view.getDialogProperties());
      }

    });
    
    // Capture Properties Table Image Mouse Move Event
    m_view.addPropertiesImageListener(new MouseMotionListener() {

      @Override
      public void mouseDragged(MouseEvent me) {
      }

      @Override
      public void mouseMoved(MouseEvent me) 
      {
        // Each mouse move hands the pointer coordinates to the image's displayText.
        m_view.getImage().displayText(me.getX(), me.getY());
      }

    });
    // The listener goes on the sorter installed by showProperties; page changes replace that
    // sorter, so each paging handler below adds it again.
    addDialogRowSorterListener();
    
    // Capture Properties Table Next Page Button Event
    m_view.addPropertiesButtonNextListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // With 4 predicate pages at page 3, Next loads page 4, disables Next and selects combo
          // index 3.
          int iNext = m_model.getCurrentPagePredicate() + 1;
          m_model.changePredicatesPage(iNext);
          updatePredicates(m_view.getPropertiesTable(),m_view.getPropertiesTableNumbers());
          if(m_model.getPredicatesPages() == m_model.getCurrentPagePredicate())
            m_view.getPropertiesButtonNext().setEnabled(false);
          else
            m_view.getPropertiesButtonNext().setEnabled(true);
          m_view.getPropertiesButtonPrevious().setEnabled(true);
          // Selecting the combo index fires the combo handler, which reloads the same page and
          // sets both buttons.
          m_view.getPropertiesCombo().setSelectedIndex(iNext - 1);
          addDialogRowSorterListener();
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }

    });
    
    // Capture Properties Table Previous Page Button Event
    m_view.addPropertiesButtonPreviousListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // From page 2, Previous loads page 1 and disables itself.
          int iNext = m_model.getCurrentPagePredicate() - 1;
          m_model.changePredicatesPage(iNext);
          updatePredicates(m_view.getPropertiesTable(),m_view.getPropertiesTableNumbers());
          if(m_model.getCurrentPagePredicate() == 1)
            m_view.getPropertiesButtonPrevious().setEnabled(false);
          else
            m_view.getPropertiesButtonPrevious().setEnabled(true);
          m_view.getPropertiesButtonNext().setEnabled(true); 
          m_view.getPropertiesCombo().setSelectedIndex(iNext - 1);
          addDialogRowSorterListener();
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }
    });
    
    // Capture Properties Table Page Number Combo Box Event
    m_view.addPropertiesComboListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent evt) 
      {
        try {
          // Combo index 0 maps to predicate page 1; both buttons are recomputed from the new page.
          int iNext = m_view.getPropertiesCombo().getSelectedIndex() + 1;
          m_model.changePredicatesPage(iNext);
          updatePredicates(m_view.getPropertiesTable(),m_view.getPropertiesTableNumbers());
          if(m_model.getPredicatesPages() == m_model.getCurrentPagePredicate())
            m_view.getPropertiesButtonNext().setEnabled(false);
          else
            m_view.getPropertiesButtonNext().setEnabled(true);
          if(m_model.getCurrentPagePredicate() == 1)
            m_view.getPropertiesButtonPrevious().setEnabled(false);
          else
            m_view.getPropertiesButtonPrevious().setEnabled(true);
          addDialogRowSorterListener();
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }

    });
    
    
  }  
  
  /**
   * Update Properties JTable
   * @param tableProperties {@link JTable} to be updated
   */  
  private void updatePredicates(JTable tableProperties, JTable tablePropertiesNumbers)
  {
    // Rebuilds the predicates page: counts column titled 'Elements', number column 1 to n,
    // renderer, sorter, widths, and then the image's counts and URIs.
    String szMethod = "updatePredicates()";
    try {
    DefaultTableModel tableModel = createTableModel(new String [] {"Predicate URI", "Elements"});
    Object [][] objResult = m_model.getPredicates();
    Object [] objPredicates = new Object [objResult.length];
    for(int iCount = 0; iCount < objResult.length; iCount++)
    {
      Object [] objData = objResult[iCount].clone();
      objPredicates[iCount] = objData[1];
      tableModel.insertRow(tableModel.getRowCount(), new Object [] {objData[0], objData[1] });
    }
    if(tablePropertiesNumbers != null)
    {
      DefaultTableModel tableModelNumbers = createTableModel(new String [] {"#"});
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        tableModelNumbers.insertRow(tableModelNumbers.getRowCount(), new Object [] {iCount+1});
      }
      tablePropertiesNumbers.setModel(tableModelNumbers);
    }
    tableProperties.setDefaultRenderer(Object.class, new TableRender());
    tableProperties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    tableProperties.setModel(tableModel);
    addDialogTableSorter(tableProperties);
    changeTableColumnSize(new int [] {350, 15},tableProperties);
    // Image counts come from model order; the URI list is read from the table after the new sorter
    // is set.
    m_view.getImage().updateData(objPredicates);
    Object [] objURI = new Object [objResult.length];
    for(int iCount = 0; iCount < objResult.length; iCount++)
    {
      objURI[iCount] = m_view.getPropertiesTable().getValueAt(iCount, 0);
    }
    m_view.getImage().addUriList(objURI);
    } catch(Exception ex) {
      m_logger.error(szMethod, ex);
    }
  }
  
  /**
   * Add Row Sorter Listener to Properties Table, change the image
   */
  private void addDialogRowSorterListener()
  {
    // On each sort or filter change, reads counts (column 1) and URIs (column 0) from the table in
    // view order and pushes them to the image, so the drawing follows the table's row order.
    String szMethod = "addDialogRowSorterListener()";
    m_view.getPropertiesTable().getRowSorter().addRowSorterListener(new RowSorterListener() {

      @Override
      public void sorterChanged(RowSorterEvent rse)
      {
        try {
          int iCount = m_view.getPropertiesTable().getRowCount();
          Object [] objData = new Object [iCount];
          for(int iRow = 0; iRow < iCount; iRow++)
          {
            objData[iRow] = m_view.getPropertiesTable().getValueAt(iRow, 1);
          }
          m_view.getImage().updateData(objData);
          Object [] objURI = new Object [iCount];
          for(int iRow = 0; iRow < iCount; iRow++)
          {
            objURI[iRow] = m_view.getPropertiesTable().getValueAt(iRow, 0);
          }
          m_view.getImage().addUriList(objURI);
        } catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
      }

    });
  }
  
  /**
   * Listener for RDF Bulk Load View
   */
  private void addListenersRDFLoad()
  {
    // Registers the loader window buttons: select buttons store a file or directory in a field,
    // load buttons start a worker that reads those fields. Modes are a directory, chosen files, a
    // split file with a temporary directory, and a parallel segment load of one file.
    String szMethod = "addListenersRDFLoad()";
    // Listener for the Load Directory Button
    m_viewLoader.addButtonLoadListenerDir(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        commitBulkLoad();
      }

    });
    // Listener for the Load File Button
    m_viewLoader.addButtonLoadListenerFiles(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        commitBulkLoadFiles();
      }

    });
    
    // Listener for Load Splits Button
    m_viewLoader.addButtonLoadSplit(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        commitBulkSplitLoad();
      }

    });
    
    // Listener for the Load Directory Select Files Button
    m_viewLoader.addButtonSelectListenerDir(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        selectDirectory();
      }

    });
    // Listener for the Load Files Select Files Button
    m_viewLoader.addButtonSelectListenerFiles(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        selectFiles();
      }
    });
    
    // Listener for the Load Split File
    m_viewLoader.addButtonSplitListenerFile(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        selectFile();
      }

    });
    
    // Listener for the Load Split Temp Dir
    m_viewLoader.addButtonSplitListenerTempDir(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        selectTemporalDirectory();
      }

    });
    
    // Listener for Select File in Parallel Segment Load
    m_viewLoader.addButtonSelectListener_PSL(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        selectFile_PSL();
      }

    });
    
    // Listener for Load RDF in Parallel Segment Load
    m_viewLoader.addButtonLoadListener_PSL(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent ae) 
      {
        commitLoad_PSL();
      }

    });
  }
  
  /**
   * Method that run the Bulk Load of a Directory
   */
  private void commitBulkLoad()
  {
    // Does nothing when not connected. Reads language, thread count and flags on the event thread,
    // then lists m_file and calls bulkLoadFiles in the background; done() shows the returned log
    // in a scrollable box and closes the loader when isValidationOK() is true.
    String szMethod = "commitBulkLoad()";
    try {
      if(m_connManager.isConnected())
      {
        // getItemAt(getSelectedIndex()) gives the chosen language entry.
        final String szLang = m_viewLoader.getLang_Dir().getItemAt(m_viewLoader.getLang_Dir().getSelectedIndex()).toString();
        final String szThreads = m_viewLoader.getThreads_Dir().getValue().toString();
        // Spinner value parsed as the thread count; it is effectively final, so the worker can
        // read it.
        int iThreads = Integer.parseInt(szThreads);
        m_modelLoader.setFlags(m_viewLoader.getFlags_Dir());
        SwingWorker<String, Integer> worker = new SwingWorker<String, Integer>() {
                @Override
                protected String doInBackground() throws Exception 
                {
                  publish(10);
                  waitFor(100);
                  // Listing happens when the worker runs, so files added after the directory was
                  // chosen are included; a null m_file yields a null array.
                  File [] files = getFiles(m_file);
                  String szLog = m_modelLoader.bulkLoadFiles(m_connManager.getOracleDBC(), 
                                        m_viewLoader.getModel_Dir().getText(), 
                                        szLang, 
                                        (String) m_viewLoader.getTBS_Dir().getSelectedItem(), 
                                        files, 
                                        iThreads);
                    return szLog;
                }
                protected void process(java.util.List<Integer> chunks) 
                {
                  setBusyCursor(m_viewLoader.getRootFrame(),"Loading RDF Data");
                };
                protected void done()
                {
                  setNormalCursor(m_viewLoader.getRootFrame());
                  String szLog = "";
                  try 
                  {
                    // If the background call threw, szLog stays empty and the box shows no text.
                    szLog = get();
                  } catch (Exception ex) {
                    m_logger.error(szMethod, ex);
                  }
                  showMessage(m_viewLoader.getRootFrame(), "Bulk Loader Log", szLog);
                  // The window stays open when validation failed so the inputs can be changed and
                  // the load retried.
                  if(m_modelLoader.isValidationOK())
                    m_viewLoader.getRootFrame().dispose();
                }; 
            };
        worker.execute();
      }
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    }
  }
  
  /**
   * Method that run the Bulk Load of a File
   */
  private void commitBulkLoadFiles()
  {
    // Same flow as commitBulkLoad, using the file tab's inputs and m_files as selected instead of
    // listing a directory.
    String szMethod = "commitBulkLoadFiles()";
    try {
      if(m_connManager.isConnected())
      {
        final String szLang = m_viewLoader.getLang_File().getItemAt(m_viewLoader.getLang_File().getSelectedIndex()).toString();
        final String szThreads = m_viewLoader.getThreads_File().getValue().toString();
        int iThreads = Integer.parseInt(szThreads);
        m_modelLoader.setFlags(m_viewLoader.getFlags_Files());
        SwingWorker<String, Integer> worker = new SwingWorker<String, Integer>() {
                @Override
                protected String doInBackground() throws Exception 
                {
                  publish(10);
                  waitFor(100);
                  String szLog = m_modelLoader.bulkLoadFiles(m_connManager.getOracleDBC(), 
                                        m_viewLoader.getModel_Files().getText(), 
                                        szLang, 
                                        (String) m_viewLoader.getTBS_Files().getSelectedItem(), 
                                        m_files, 
                                        iThreads);
                    return szLog;
                }
                protected void process(java.util.List<Integer> chunks) 
                {
                  setBusyCursor(m_viewLoader.getRootFrame(),"Loading RDF Data");
                };
                protected void done()
                {
                  setNormalCursor(m_viewLoader.getRootFrame());
                  String szLog = "";
                  try 
                  {
                    szLog = get();
                  } catch (Exception ex) {
                    m_logger.error(szMethod, ex);
                  }
                  showMessage(m_viewLoader.getRootFrame(), "Bulk Loader Log", szLog);
                  if(m_modelLoader.isValidationOK())
                    m_viewLoader.getRootFrame().dispose();
                }; 
            };
        worker.execute();
      }
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      // The cursor is reset here too, in case the failure came after a busy cursor was set.
      setNormalCursor(m_viewLoader.getRootFrame());
    }
  }
  
  /**
   * Method that run the Bulk Load of a File with Split
   */
  private void commitBulkSplitLoad()
  {
    // Same flow for the split tab: split and thread counts come from spinners, and splitBulkLoad
    // receives m_SplitFile and m_TempDir.
    String szMethod = "commitBulkSplitLoad()";
    try {
      if(m_connManager.isConnected())
      {
        final String szSplits = m_viewLoader.getSplits_SL().getValue().toString();
        int iSplits = Integer.parseInt(szSplits);
        final String szThreads = m_viewLoader.getThreads_SL().getValue().toString();
        int iThreads = Integer.parseInt(szThreads);
        m_modelLoader.setFlags(m_viewLoader.getFlags_SL());
        SwingWorker<String, Integer> worker = new SwingWorker<String, Integer>() {
                @Override
                protected String doInBackground() throws Exception 
                {
                  publish(10);
                  waitFor(100);
                  String szLog = m_modelLoader.splitBulkLoad(m_connManager.getOracleDBC(), 
                                        m_viewLoader.getModel_SL().getText(), 
                                        (String) m_viewLoader.getTBS_SL().getSelectedItem(), 
                                        iSplits, iThreads, m_SplitFile, m_TempDir);
                    return szLog;
                }
                protected void process(java.util.List<Integer> chunks) 
                {
                  setBusyCursor(m_viewLoader.getRootFrame(),"Loading RDF Data");
                };
                protected void done()
                {
                  setNormalCursor(m_viewLoader.getRootFrame());
                  String szLog = "";
                  try 
                  {
                    szLog = get();
                  } catch (Exception ex) {
                    m_logger.error(szMethod, ex);
                  }
                  showMessage(m_viewLoader.getRootFrame(), "Bulk Loader Log", szLog);
                  if(m_modelLoader.isValidationOK())
                    m_viewLoader.getRootFrame().dispose();
                }; 
            };
        worker.execute();
      }
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      setNormalCursor(m_viewLoader.getRootFrame());
    }
  }
  
  /**
   * Method that run the Bulk Load of a File with Parallel Segment Load
   */
  private void commitLoad_PSL()
  {
    // Parallel segment load: language and split count come from the PSL tab and the single file
    // m_file_PSL goes to splitLoadFile; no thread count is used.
    String szMethod = "commitLoad_PSL()";
    try {
      if(m_connManager.isConnected())
      {
        final String szLang = m_viewLoader.getLang_PSL().getItemAt(m_viewLoader.getLang_PSL().getSelectedIndex()).toString();
        final String szSplits = m_viewLoader.getSplits_PSL().getValue().toString();
        int iSplits = Integer.parseInt(szSplits);
        m_modelLoader.setFlags(m_viewLoader.getFlags_PSL());
        SwingWorker<String, Integer> worker = new SwingWorker<String, Integer>() {
                @Override
                protected String doInBackground() throws Exception 
                {
                  publish(10);
                  waitFor(100);
                  String szLog = m_modelLoader.splitLoadFile(m_connManager.getOracleDBC(), 
                                        m_viewLoader.getModel_PSL().getText(), 
                                        (String) m_viewLoader.getTBS_PSL().getSelectedItem(), 
                                        iSplits, szLang, m_file_PSL);
                    return szLog;
                }
                protected void process(java.util.List<Integer> chunks) 
                {
                  setBusyCursor(m_viewLoader.getRootFrame(),"Loading RDF Data");
                };
                protected void done()
                {
                  setNormalCursor(m_viewLoader.getRootFrame());
                  String szLog = "";
                  try 
                  {
                    szLog = get();
                  } catch (Exception ex) {
                    m_logger.error(szMethod, ex);
                  }
                  showMessage(m_viewLoader.getRootFrame(), "Bulk Loader Log", szLog);
                  if(m_modelLoader.isValidationOK())
                    m_viewLoader.getRootFrame().dispose();
                }; 
            };
        worker.execute();
      }
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      setNormalCursor(m_viewLoader.getRootFrame());
    }
  }
  
  /**
   * Method to select the directory
   */
  private void selectDirectory()
  {
    // Opens a directory-only chooser, starting at m_szLocation when set; on approval stores the
    // directory in m_file and its path in m_szLocation and shows only its name. Cancel leaves
    // earlier values in place.
    String szMethod = "selectDirectory()";
    try
    {
      m_logger.log(szMethod, "File chooser start");
      JFileChooser fileChooser;
      if (m_szLocation == null) {
        fileChooser = new JFileChooser();
      } else {
        try {
          // If the chooser cannot be built at that path it falls back to the default start folder.
          fileChooser = new JFileChooser(new File(m_szLocation));
        } catch (Exception ex) {
          fileChooser = new JFileChooser();
        }
      }
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      int iChooserResult = fileChooser.showDialog(m_viewLoader.getRootFrame(), "Choose Ontologies Directory");
      m_logger.log(szMethod, "Location: " + m_szLocation);
      m_logger.log(szMethod, "Checking that a file is selected");
      if (iChooserResult != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
        m_logger.log(szMethod, "No File Selected");
        return;
      }
      String szSelectedPath = fileChooser.getSelectedFile().getAbsolutePath();
      m_file = fileChooser.getSelectedFile();
      m_szLocation = szSelectedPath;
      m_logger.log(szMethod, "Directory: " + szSelectedPath);
      m_viewLoader.getLocation_Dir().setText(m_file.getName());
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    } 
  }
  
  /**
   * Method to select the temporal directory
   */
  private void selectTemporalDirectory()
  {
    // Same as selectDirectory, but the pick goes to m_TempDir and its name to the split tab's temp
    // field.
    String szMethod = "selectDirectory()";
    try
    {
      m_logger.log(szMethod, "File chooser start");
      JFileChooser fileChooser;
      if (m_szLocation == null) {
        fileChooser = new JFileChooser();
      } else {
        try {
          fileChooser = new JFileChooser(new File(m_szLocation));
        } catch (Exception ex) {
          fileChooser = new JFileChooser();
        }
      }
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      int iChooserResult = fileChooser.showDialog(m_viewLoader.getRootFrame(), "Choose Ontologies Directory");
      m_logger.log(szMethod, "Location: " + m_szLocation);
      m_logger.log(szMethod, "Checking that a file is selected");
      if (iChooserResult != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
        m_logger.log(szMethod, "No File Selected");
        return;
      }
      String szSelectedPath = fileChooser.getSelectedFile().getAbsolutePath();
      m_TempDir = fileChooser.getSelectedFile();
      m_szLocation = szSelectedPath;
      m_logger.log(szMethod, "Directory: " + szSelectedPath);
      m_viewLoader.getTempDir_SL().setText(m_TempDir.getName());
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    } 
  }
  
  /**
   * Method to select a file
   */
  private void selectFile()
  {
    // Single-file chooser for the split tab; it always starts at the default folder, though it
    // updates m_szLocation.
    String szMethod = "selectFile()";
    try
    {
      m_logger.log(szMethod, "File chooser start");
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      fileChooser.setMultiSelectionEnabled(false);
      int iChooserResult = fileChooser.showDialog(m_viewLoader.getRootFrame(), "Choose Files");
      m_logger.log(szMethod, "Location: " + m_szLocation);
      m_logger.log(szMethod, "Checking that a file is selected");
      if (iChooserResult != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
        m_logger.log(szMethod, "No File Selected");
        return;
      }
      String szSelectedPath = fileChooser.getSelectedFile().getAbsolutePath();
      // The pick is wrapped in a new one-element array, replacing any earlier one.
      m_SplitFile = new File[1];
      m_SplitFile[0] = fileChooser.getSelectedFile();
      m_szLocation = szSelectedPath;
      m_logger.log(szMethod, "File: " + szSelectedPath);
      m_viewLoader.getLocation_SL().setText(fileChooser.getSelectedFile().getName());
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    } 
  }
  
  /**
   * Method to select a file with Parallel Segment Load
   */
  private void selectFile_PSL()
  {
    // Single-file chooser for the parallel segment tab; the pick goes to m_file_PSL and its name
    // to the PSL location field.
    String szMethod = "selectFile_PSL()";
    try
    {
      m_logger.log("selectFile_PSL()", "File chooser start");
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      fileChooser.setMultiSelectionEnabled(false);
      int iChooserResult = fileChooser.showDialog(m_viewLoader.getRootFrame(), "Choose Files");
      m_logger.log("selectFile_PSL()", "Location: " + m_szLocation);
      m_logger.log("selectFile_PSL()", "Checking that a file is selected");
      if (iChooserResult != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
        m_logger.log("selectFile_PSL()", "No File Selected");
        return;
      }
      String szSelectedPath = fileChooser.getSelectedFile().getAbsolutePath();
      m_file_PSL = fileChooser.getSelectedFile();
      m_szLocation = szSelectedPath;
      m_logger.log("selectFile_PSL()", "File: " + szSelectedPath);
      m_viewLoader.getLocation_PSL().setText(fileChooser.getSelectedFile().getName());
    } catch (Exception ex) {
      m_logger.error("selectFile_PSL()", ex);
    } finally {
      m_logger.log("selectFile_PSL()", "Finished");
    }
  }
  
  /**
   * Method to select Files
   */
  private void selectFiles()
  {
    // Multi-select chooser; getSelectedFile() only confirms an approved pick, then
    // getSelectedFiles() is stored.
    String szMethod = "selectFiles()";
    try
    {
      m_logger.log(szMethod, "File chooser start");
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      fileChooser.setMultiSelectionEnabled(true);
      int iChooserResult = fileChooser.showDialog(m_viewLoader.getRootFrame(), "Choose Files");
      m_logger.log(szMethod, "Location: " + m_szLocation);
      m_logger.log(szMethod, "Checking that a file is selected");
      if (iChooserResult != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
        m_logger.log(szMethod, "No File Selected");
        return;
      }
      String szSelectedPath = fileChooser.getSelectedFile().getAbsolutePath();
      m_files = fileChooser.getSelectedFiles();
      // Label shows each name quoted with a trailing space, for example two files give 'a.nt'
      // 'b.nt' followed by a blank.
      String szName = "";
      for(int iCount = 0; iCount < m_files.length; iCount++)
      {
        try {
          String szFileName =  "'" + m_files[iCount].getName() + "' ";
          szName = szName + szFileName;
        } catch(Exception ex) {
        }
      }
      // m_szLocation becomes the path of getSelectedFile(), one of the picked files.
      m_szLocation = szSelectedPath;
      m_logger.log(szMethod, "Directory: " + szSelectedPath);
      m_viewLoader.getLocation_Files().setText(szName);
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    } 
  }
  
  /**
   * Get File List from Directory
   * @return File[]
   */
  private File[] getFiles(File file)
  {
    // listFiles() returns null when the path is not a directory or cannot be read; a null argument
    // throws, is logged and also yields null.
    String szMethod = "getFiles()";
    File [] files = null;
    m_logger.log(szMethod, "Started");
    try {
      files = file.listFiles();
    } catch(Exception ex) {
      m_logger.error(m_szLocation, ex);
      files = null;
    }
    m_logger.log(szMethod, "Finished");
    return files;
  }
  
  /**
   * Show a Message Dialog with a read-only scrollable JTextArea on it
   */
  private void showMessage(Component parent, String szWindowDialog, String szMessage)
  {
    String szMethod = "showMessage()";
    // 5 rows by 35 columns inside a scroll pane, so long logs scroll instead of growing the
    // dialog; caret at 0 keeps the view on the first line.
    JTextArea textArea = new JTextArea(5, 35);
    textArea.setText(szMessage);
    textArea.setEditable(false);
    textArea.setCaretPosition(0);
    JScrollPane scrollPane = new JScrollPane(textArea);
    JOptionPane.showMessageDialog(parent, scrollPane, szWindowDialog, JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * Method to wait some time
   * @param iMillis Milliseconds to wait
   */
  private void waitFor(int iMillis)
  {
    String szMethod = "waitFor()";
    try
    {
      // Sleeps the calling thread; an interrupt ends the wait early and is only logged.
      Thread.sleep(iMillis);
    } catch(Exception ex) {
      m_logger.log("waitFor()", "No Wait allowed");
    }
  }
  
  /**
   * Set Busy Cursor in Component
   * @param component {@link Component}
   */
  private void setBusyCursor(Component component, String szTextLoader)
  {
    String szMethod = "setBusyCursor()";
    try {
      m_logger.log("setBusyCursor()", "Cursor set to Busy");
      // Sets the wait cursor on the component and shows the shared loader with the given text over
      // it; failures are logged, not thrown.
      component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      m_loader.displayLoader(szTextLoader, component);
    } catch (Exception ex) {
      m_logger.error("setBusyCursor()", ex);
    }
  }
  
  /**
   * Set Normal Cursor in Component
   * @param component {@link Component}
   */
  private void setNormalCursor(Component component)
  {
    String szMethod = "setNormalCursor()";
    try {
      m_logger.log("setNormalCursor()", "Cursor set to normal");
      // Restores the default cursor and disposes the loader's current display; a missing display
      // throws inside the try and is only logged.
      component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      m_loader.getDisplayLoader().dispose();
    } catch (Exception ex) {
      m_logger.error("setNormalCursor()", ex);
    }
  }
  
  /**
   * Refresh Table
   */
  private void refreshTable(boolean bDesc, boolean bHighLight)
  {
    // Reloads the main table from the start: startModelsTable(bDesc) prepares data, rows from
    // getModels() fill a new six-column model, a renderer built with bHighLight becomes myRender,
    // and paging is reset with Previous off and the combo on. The window is disabled during the
    // rebuild and enabled again even after an exception.
    String szMethod = "refreshTable()";
    try {
      m_logger.log("refreshTable()", "Started refreshTable()");
      m_view.setEnabled(false);
      final JTable jTable = m_view.getTable();
      m_model.startModelsTable(bDesc);
      DefaultTableModel tableModel = createTableModel(new String [] {"ID", "Model", "Owner", "Table","Virtual Model", "Network"});
      Object [][] objResult = m_model.getModels();
      for(int iCount = 0; iCount < objResult.length; iCount++)
      {
        Object [] objData = objResult[iCount].clone();
        tableModel.insertRow(tableModel.getRowCount(), new Object [] {objData[0], objData[1], objData[2], objData[3],objData[4],objData[5] });
      }
      MyTableCellRender render = new MyTableCellRender(bHighLight);
        jTable.setModel(tableModel);
      jTable.setDefaultRenderer(Object.class, render);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jTable.getTableHeader().setReorderingAllowed(false);
      // myRender is replaced before addTableSorter so the new ValueComparator and sorter listener
      // use this renderer.
      myRender = render;
      addTableSorter(jTable);
      changeTableColumnSize(new int [] {50, 120, 50, 120,80}, jTable);
      jTable.getColumnModel().setColumnMargin(5);
      // With 1 page, page count equals the current page and Next is disabled.
      if(m_model.getModelsPages() == m_model.getCurrentPageModel())
            m_view.getButtonNext().setEnabled(false);
        else
          m_view.getButtonNext().setEnabled(true);
        m_view.getButtonPrevious().setEnabled(false);
        m_view.getComboBox().setEnabled(true);
      // Combo gets one entry per page, so 4 pages give '1', '2', '3', '4'.
      String [] szElements = new String [m_model.getModelsPages()];
      for(int iCount = 0; iCount < m_model.getModelsPages(); iCount++)
      {
          szElements[iCount] = (iCount + 1) + "";
      }
      m_view.getComboBox().setModel(new JComboBox<String>(szElements).getModel());
      m_view.setEnabled(true);
        m_logger.log("refreshTable()", "Finished refreshTable()");
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
      m_view.setEnabled(true);
    }
  }
  
  /**
   * Method to return a Simple Table Model with columns
   * @param objColumnNames Array of Column Names
   * @return {@link DefaultTableModel}
   */
  private DefaultTableModel createTableModel(String [] objColumnNames)
  {
    // Empty DefaultTableModel with the given column titles; on failure a model with no columns is
    // returned instead of throwing.
    String szMethod = "createTableModel()";
    try {
      m_logger.log("createTableModel()", "Started createTableModel(String[] objColumnNames)");
      DefaultTableModel tableModel = new DefaultTableModel();
      tableModel.setColumnIdentifiers(objColumnNames);
      m_logger.log("createTableModel()", "Finished createTableModel(String[] objColumnNames)");
      return tableModel;
    } catch (Exception ex) {
      m_logger.error("createTableModel()", ex);
      return new DefaultTableModel();
    }
  }
  
  /**
   * Method to add Sorter to Table
   * @param jTable JTable
   */
  private void addTableSorter(JTable jTable)
  {
    // Installs a new sorter over the table's current model: column 0 is compared with
    // ValueComparator, built from the table and myRender, and any sort or filter change clears the
    // renderer's highlight. It must run after setModel, since the sorter keeps the model it was
    // built on.
    String szMethod = "addTableSorter()";
    try
    {
      m_logger.log("addTableSorter()", "Started addTableSorter(JTable jTable)");
      TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
      sorter.addRowSorterListener(new RowSorterListener() {

        @Override
        public void sorterChanged(RowSorterEvent rse) 
        {
          if(myRender.getHighlight())
            myRender.noHighlight();
        }
      });
      ValueComparator value = new ValueComparator(jTable,myRender);
      sorter.setComparator(0, value);
      jTable.setRowSorter(sorter);
      m_logger.log("addTableSorter()", "Added Sorter to Table");
      m_logger.log("addTableSorter()", "Finished addTableSorter(JTable jTable)");
    } catch (Exception ex) {
      m_logger.error("addTableSorter()", ex);
    }
  } 
  
  /**
   * Method to add Sorter to Dialog Table
   * @param jTable JTable
   */
  private void addDialogTableSorter(JTable jTable)
  {
    // Like addTableSorter, but compares column 1 and adds no listener, leaving that to
    // addDialogRowSorterListener.
    String szMethod = "addDialogTableSorter()";
    try
    {
      m_logger.log("addDialogTableSorter()", "Started addTableSorter(JTable jTable)");
      TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
      ValueComparator value = new ValueComparator(jTable,myRender);
      sorter.setComparator(1, value);
      jTable.setRowSorter(sorter);
      m_logger.log("addDialogTableSorter()", "Added Sorter to Table");
      m_logger.log("addDialogTableSorter()", "Finished addTableSorter(JTable jTable)");
    } catch (Exception ex) {
      m_logger.error("addDialogTableSorter()", ex);
    }
  } 
  
  /**
   * Method to add Sorter to Rulebase Table
   * @param jTable JTable
   */
  private void addRulesTableSorter(JTable jTable)
  {
    // Default sorter only, which the rulebase filter fields need for their regular expression
    // filter.
    String szMethod = "addRulesTableSorter()";
    try
    {
      m_logger.log(szMethod, "Started");
      TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
      jTable.setRowSorter(sorter);
      m_logger.log(szMethod, "Added Sorter to Table");
    } catch (Exception ex) {
      m_logger.error(szMethod, ex);
    }  
    m_logger.log(szMethod, "Finished");
  }
  
  /**
   * Method to change the columns size of a table
   * @param iSizes {@link Integer} []
   * @param jTable {@link JTable}  
   */
  private void changeTableColumnSize(int [] iSizes, JTable jTable)
  {
    // Sets preferred widths for the first iSizes.length columns; later columns keep their width.
    // An index beyond the columns throws, is logged, and widths already set stay in place.
    String szMethod = "changeTableColumnSize()";
    try
    {
      m_logger.log(szMethod, "Started");
      for(int iCount = 0; iCount < iSizes.length; iCount++)
      {
        jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
      }
    } catch(Exception ex) {
      m_logger.error(szMethod, ex);
    } 
    m_logger.log(szMethod, "Finished");
  }
}
