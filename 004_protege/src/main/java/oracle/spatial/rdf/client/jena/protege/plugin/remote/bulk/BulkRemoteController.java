/*
 * Drives a Swing workflow that lets the user pick remote ontologies from a sortable,
 * regex-filterable table and bulk-load them into an Oracle RDF model. showSelectAttachments builds
 * and centers the selection dialog and wires its buttons; the OK button goes to advancedBulkLoad
 * for non-NoSQL connections and to bulkLoad otherwise. advancedBulkLoad opens an options dialog
 * filled with networks and tablespaces, and its Load button checks whether the target model exists
 * and holds triples, asks before replacing it, clears it, then loads in a SwingWorker. bulkLoad
 * reads the network and root frame from m_advanceOptions, which advancedBulkLoad assigns. Each
 * worker publishes once so process sets a busy cursor, and done restores the cursor and reports
 * through showMessage.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote.bulk;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.RowFilter;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.ValueComparator;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.ResultSet;
import org.apache.jena.update.UpdateAction;

public class BulkRemoteController
{
  //Constants
  private final String SUCCESS = "Successfully loaded the selected Ontologies";
  /**
   * Prefix for failure messages; the code always appends a newline and the error detail after it.
   */
  private final String EDW = "Error Loading the Ontologies:";
  private final String ERROR = "Error";
  private final String SAVE = "Choose name to save imported Ontology's";
  private final String WARN = "Warning";
  /**
   * Prompt shown only when the target model name is already taken and the model holds at least one
   * triple.
   */
  private final String REPLACE = "Model alredy exist.\nDo you wish to replace it";  
  private final String EXECUTE = "Executing";
  
  //MVC
  private BulkRemoteView m_view;
  private BulkRemoteModel m_model;
  private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
  private ConnectionManager m_connManager;
  /**
   * Shared with the ValueComparator installed on column 0, so sorting compares values as this
   * renderer presents them.
   */
  private MyTableCellRender m_cellRender = new MyTableCellRender(true);
  private QueryLoader m_QueryLoader;  
  /**
   * Null until advancedBulkLoad runs; that method replaces it with a new options dialog on every
   * call, and both workers read its root frame for cursor changes.
   */
  private AdvancedBulkRemoteView m_advanceOptions = null;
  /**
   * Reported through isCanceled; stays true unless the OK handler runs to completion.
   */
  private boolean m_bCanceled = false;
  
  /**
   * Only builds the view, model and query loader; no dialog appears until showSelectAttachments is
   * called.
   */
  public BulkRemoteController(ConnectionManager connManager)
  {
    m_connManager = connManager;
    m_view = new BulkRemoteView();
    m_model = new BulkRemoteModel();
    m_QueryLoader = new QueryLoader(connManager);
  }//end controller
  
  public void showSelectAttachments(Component parent)
  {
    String szMethod = "showSelectAttachments()";
    m_logger.log(szMethod, "Started");
    try
    {
      // Set to canceled up front, so dismissing the dialog any way other than OK leaves the flag
      // true; only the OK handler resets it.
      m_bCanceled = true;
      m_view.displayBulkSelection(m_model.getAvailableElements(), parent);
      m_view.getTableModels().getColumnModel().setColumnMargin(5);
      // The sorter has to exist before the filter listeners run, because they cast getRowSorter()
      // to TableRowSorter.
      addTableSorter(m_view.getTableModels());
      m_view.getTableModels().getTableHeader().setReorderingAllowed(false);
      m_view.getTableModels().getTableHeader().setReorderingAllowed(false);
      addListenersSelectModels();
      //set location at center
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      int WWith = m_view.getDialogSelectModels().getSize().width;
      int WHeigth = m_view.getDialogSelectModels().getSize().height;
      int x = (dim.width - WWith) / 2;
      // Centers horizontally, then lifts the dialog by a sixth of the spare height: screen 1080
      // and dialog 480 give spare 600, so y = 300 - 100 = 200.
      int y = (dim.height - WHeigth) / 2 - (dim.height - WHeigth) / 6;
      m_view.getDialogSelectModels().setLocation(x, y);     
      // Shown last, after sorter, header settings, listeners and position are in place.
      m_view.getDialogSelectModels().setVisible(true);
    }//end try
    catch (Exception ex)
    {
      m_logger.error(szMethod,ex);
    }//end catch
    finally
    {
      m_logger.log(szMethod, "Finished");
    }//end finally
  }//end showSelectAttachments

  /**
   * True after Cancel, or while no OK press has completed since the dialog was opened.
   */
  public boolean isCanceled()
  {
    return m_bCanceled;
  }//end isCanceled
  
  private void addListenersSelectModels()
  {
    String szMethod = "addListenersSelectAttachments()";    
    // Cancel only marks the session canceled and disposes the dialog; no load starts.
    m_view.addButtonCancelListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        m_bCanceled = true;
        m_view.getDialogSelectModels().dispose();
      }//end actionPerformed
    });//end addButtonCancelListener
        
    // The flag is cleared after either load path returns, whether or not a load was actually
    // started or later fails.
    m_view.addButtonOKListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        if(!m_connManager.isNoSQL())
       	  advancedBulkLoad();   
        else
          bulkLoad();
        m_bCanceled = false;
      }//end actionPerformed
    });//end addButtonOKListener
    
    // Empty text removes the filter; otherwise the text is a regex matched against every column,
    // and a row is kept if any cell contains a match. An invalid pattern throws, is logged, and
    // the previous filter stays.
    m_view.addButtonFilterModelListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        try
        {
          TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)m_view.getTableModels().getRowSorter();
          String szFilter = m_view.getTextModel().getText();
          if(szFilter.length() == 0)
            sorter.setRowFilter(null);
          else
            sorter.setRowFilter(RowFilter.regexFilter(szFilter));
        }//end try
        catch(Exception ex)
        {
          m_logger.error("addListenersSelectAttachments()",ex);
        }//end catch
      }//end actionPerformed
    });//end addButtonFilterModelListener
    
    // Pressing Enter in the text area applies the same filter logic as the filter button.
    m_view.addTextAreaFilterModel(new KeyListener()
    {
      public void keyTyped(KeyEvent ke)
      {
      
      }//end keyTyped
      
      public void keyPressed(KeyEvent ke)
      {
        int iKey = ke.getKeyCode();
        if(iKey == KeyEvent.VK_ENTER)
        {
          try
          {
            TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)m_view.getTableModels().getRowSorter();
            String szFilter = m_view.getTextModel().getText();
            if(szFilter.length() == 0)
              sorter.setRowFilter(null);            
            else
              sorter.setRowFilter(RowFilter.regexFilter(szFilter));   
          }//end try
          catch(Exception ex)
          {
            m_logger.error("addListenersSelectAttachments()",ex);
          }//end catch
        }//end if(keyCode)
      }//end keyPressed
      
      public void keyReleased(KeyEvent ke)
      {
      
      }//end keyReleased
    });//end addTextAreaFilterModel
    
  }//end addListenersSelectModels
  
  /**
   * Only column 0 gets the custom comparator; other columns keep the sorter's default ordering. A
   * failure is logged and the table is left as it was.
   */
  private void addTableSorter(JTable jTable)
  {
    String szMethod = "addTableSorter()";
    try
    {
      m_logger.log(szMethod, "Started");
      TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
      ValueComparator value = new ValueComparator(jTable,m_cellRender);
      sorter.setComparator(0, value);
      jTable.setRowSorter(sorter);
      m_logger.log(szMethod,"Added Sorter to Table");
      m_logger.log(szMethod, "Finished addTableSorter(JTable jTable)");
    }//end try
    catch(Exception ex)
    {
      m_logger.error(szMethod, ex);
    }//edn catch
    m_logger.log(szMethod, "Finished");
  }//end addTableSorter
  
  /**
   * NoSQL path: asks for a target name, checks for an existing non-empty model, then loads the
   * selected URIs in the background.
   */
  private void bulkLoad()
  {
    String szMethod = "bulkLoad()";
    Object[] arrModels = null;
    try
    {
      m_logger.log(szMethod, "Started");
      TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)m_view.getTableModels().getRowSorter();
      // The row filter is removed before the selected URIs are read.
      sorter.setRowFilter(null);
      final String[] szValues = m_view.getSelectedModelsURI();
      // Offers MYIMPORT as the default; the dialog returns null on cancel, and both null and empty
      // input end the method.
      final String szValue = JOptionPane.showInputDialog(m_view.getDialogSelectModels(),SAVE,"MYIMPORT");
      if(szValue == null || szValue.length() < 1)
      {
      	m_logger.log(szMethod,"Canceled by User");
        return;
      }//end if(szValue.length)
            
      // For NoSQL arrModels stays null, and availableName returns true for null, so the
      // existing-model check is skipped.
      if(!m_connManager.isNoSQL())
        arrModels = getSemModels(m_connManager.getOracleDBC());
      if(availableName((String)m_advanceOptions.getNetwork().getSelectedItem(),szValue,arrModels) == false)
		  {
      	if(m_connManager.isNoSQL()) {
      	  throw new Exception("NoSQL is being removed.");
      	}//end if
        else
        {
          if(isSemModelEmpty((String)m_advanceOptions.getNetwork().getSelectedItem(), szValue, m_connManager.getOracleDBC()) == false)
      	  {
            if(JOptionPane.showConfirmDialog(m_view.getDialogSelectModels(),REPLACE,WARN,JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
      	      m_logger.log(szMethod, "Cancelled by user");
      	      return;
            }//endif
          }//end if
        }//end else
      }//end if(availableName)
      // doInBackground publishes one value so process sets the busy cursor on the event thread,
      // pauses 250 ms, then calls the model loader.
      SwingWorker workerExecute = new SwingWorker<Boolean,Integer>()
      {
        @Override
        protected Boolean doInBackground() throws Exception
        {
          boolean bOK;          
          publish(10);
          waitFor(250);
          bOK = m_model.bulkLoadUrlList(szValues,szValue,m_connManager);
          return bOK;
        }//end doInBackground
        
        @Override
        protected void process(List<Integer> chunks)
        {
          m_QueryLoader.setBusyCursor(m_advanceOptions.getRootFrame(),EXECUTE);
        }//end process
        
        @Override
        protected void done()
        {
          // A canceled worker only restores the cursor; no message is shown.
          if(isCancelled())
          {
            m_logger.log("bulkLoad()","Cancel Detected in Thread Worker!!!");
            m_QueryLoader.setNormalCursor(m_advanceOptions.getRootFrame());
            return;
          }//edn if(isCanceled)
          m_QueryLoader.setNormalCursor(m_advanceOptions.getRootFrame());
          boolean bResult;
          try
          {
            // Any exception from get() counts as failure, and the text shown then comes from
            // m_model.getError().
            bResult = get().booleanValue();
          }//end try
          catch(Exception ex)
          {
            bResult = false;
          }//end catch
          // Success closes the selection dialog; on failure it stays open so the user can retry.
          if(bResult == true)
          {
            showMessage(m_advanceOptions.getRootFrame(),"",SUCCESS);
            m_view.getDialogSelectModels().dispose();
          }//end if(bResult)
          else
            showMessage(m_advanceOptions.getRootFrame(),ERROR,EDW+"\n"+m_model.getError());
        }//end done
      };//end Thread
      try
      {
        workerExecute.execute();
      }//end try
      catch(Exception ex)
      {
        m_logger.warn("bulkLoad()", ex);      
      }//end catch
    }//end try
    catch(Exception ex)
    {
    	m_logger.warn("bulkLoad()", ex);
    }//end catch
    finally
    {
      m_logger.log(szMethod, "Finished");
    }//end finally
  }//end bulkLoad
  
  /**
   * Database path: fills an options dialog from the current selection and connection, then loads
   * from its Load button.
   */
  private void advancedBulkLoad()
  {
    String szMethod = "advancedBulkLoad()";
    try
    {
      m_logger.log(szMethod, "Started");
      TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)m_view.getTableModels().getRowSorter();
      sorter.setRowFilter(null);
      final String[] szValues = m_view.getSelectedModelsURI();
      m_advanceOptions = new AdvancedBulkRemoteView();
      // MYMODEL is the default model name, and the selection dialog is the parent.
      m_advanceOptions.showDialog("MYMODEL",m_view.getDialogSelectModels());
      // comma-separated list of the selected ontologies
      String[] ontologies = m_view.getSelectedModels();
      // Joins the selected names with commas, e.g. ["A","B","C"] gives "A,B,C"; null or empty
      // selection leaves the field untouched.
      if(ontologies != null && ontologies.length > 0) {
        StringBuffer ontText = new StringBuffer(ontologies[0]);
        for(int b=1;b<ontologies.length;b++) {
          ontText.append(",");
          ontText.append(ontologies[b]);
        }
        m_advanceOptions.getOntologies().setText(ontText.toString());
      }
      // get list of networks
      java.util.List networks = JdbcUtils.getLocalNetworks(m_connManager.getConnectionDBC());
      m_advanceOptions.setNetworks(networks);
      // MDSYS is added after the local networks only when the connection reports it available.
      if(JdbcUtils.isMDSYSnetworkAvailable(m_connManager.getConnectionDBC())) 
        m_advanceOptions.getNetwork().addItem("MDSYS");
      // get list of tablespaces
      java.util.List tablespaces = JdbcUtils.getUserTablespaceNames(m_connManager.getConnectionDBC());
      m_advanceOptions.setTablespaces(tablespaces);
      
      // The model list is read again on each click, so models created since the dialog opened are
      // seen.
      m_advanceOptions.addButtonLoadListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
                
          // check model name
          String networkName = 
              (String)m_advanceOptions.getNetwork().getSelectedItem();
          Object[] arrModels = getSemModels(m_connManager.getOracleDBC());
          final String szNetworkName = networkName;
          final String szName = m_advanceOptions.getModel().getText();
          boolean bContinue = true;
          // A taken name leads to a replace prompt only if the model holds triples; a free name or
          // an empty model loads straight into it.
          if(availableName(networkName,szName, arrModels) == false) {
            if(isSemModelEmpty((String)m_advanceOptions.getNetwork().getSelectedItem(), szName, m_connManager.getOracleDBC()) == false)
            {
              if(JOptionPane.showConfirmDialog(m_view.getDialogSelectModels(),REPLACE,WARN,JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                m_logger.log(szMethod, "Cancelled by user");
                bContinue = false; // do not continue
              }
              else {
                // override option
                ModelOracleSem clearedModel = null;
                try
  			  			  {
                  ModelOracleSem oracleModel = 
                      RdfUtils.createOracleSemModel(m_connManager
                          .getOracleDBC(), networkName+"#"+szName);
                  clearedModel = oracleModel;
                  // With label security the model is emptied with a SPARQL Update DELETE WHERE
                  // over all triples plus an explicit commit; otherwise the graph's
                  // clearRepository is used.
                  if (m_connManager.getLabelSecurity().isLabelSecurityEnabled()) {
                    // alternative method
                    m_logger.log(szMethod, "Label Security Detected");
                    m_logger.log(szMethod, "Using alternative clearRepository methods!!!");                  
                    try
                    {
                      String szFull = "DELETE WHERE {?s ?p ?o}";
                      UpdateAction.parseExecute(szFull, oracleModel);
                      oracleModel.commit();                
                    }//end try
                    catch(Exception ex)
                    {
                      m_logger.warn(szMethod,ex);
                      // Rethrown so the outer catch reports the failure and blocks the load.
                      throw ex;
                    }//end catch                       
                  }
                  else {
                    m_logger.log(szMethod, "Clear Repository");
                    oracleModel.getGraph().clearRepository();
                  }
			  			  }//end try
			  			  catch(Exception ex)
			  			  {
			  			  	// A failed clear is logged and reported; bContinue is set to false so
			  			  	// no load starts.
			  			  	m_logger.warn(szMethod, ex);
			  			  	showMessage(m_view.getDialogSelectModels(),ERROR,EDW+"\n"+ex.getMessage());
			  			  	bContinue = false;
                }//end catch
                finally
                {
                  // The model opened for clearing is closed whether clearing succeeded or failed.
                  if(clearedModel != null)
                    clearedModel.close();
                }//end finally
              }
            }//end if(isSemModelEmpty)
          }//end if(availableName)

          // Loading starts only when the user did not decline the replace prompt and any needed
          // clear succeeded.
          if(bContinue) { //let's start loading
          //Start a thread
          SwingWorker workerExecute = new SwingWorker<String,Integer>()
          {
            @Override
            protected String doInBackground() throws Exception
            {
              // The String result is shown to the user as is; if the load throws, done shows the
              // error.
              String bOK;          
              publish(10);
              waitFor(250);
              // Passes the chosen language, tablespace, flags, selected URIs and thread count; the
              // spinner value must be an Integer for the cast.
              bOK = m_model.bulkLoadUrls(m_connManager.getOracleDBC(),szNetworkName,szName,
            		  m_advanceOptions.getLang().getSelectedItem().toString(),(String)m_advanceOptions.getTBS().getSelectedItem(),
            		  m_advanceOptions.getFlags(),szValues, (Integer)m_advanceOptions.getThreads().getValue());
              return bOK;
            }//end doInBackground
        
            @Override
            protected void process(List<Integer> chunks)
            {
              m_QueryLoader.setBusyCursor(m_advanceOptions.getRootFrame(),EXECUTE);
            }//end process
        
            @Override
            protected void done()
            {
              if(isCancelled())
              {
                m_logger.log("advancedBulkLoad()","Cancel Detected in Thread Worker!!!");
                m_QueryLoader.setNormalCursor(m_advanceOptions.getRootFrame());
                return;
              }//edn if(isCanceled)
              m_QueryLoader.setNormalCursor(m_advanceOptions.getRootFrame());
              String szResult;
              try
              {
                szResult = get();
              }//end try
              catch(Exception ex)
              {
                // A failed load becomes the error prefix plus the exception message, shown like a
                // normal result.
                szResult = EDW+"\n"+ex.getMessage();
              }//end catch
              // Whatever the outcome, the message is shown and then both the options dialog and
              // the selection dialog are disposed.
              showMessage(m_view.getDialogSelectModels(),"",szResult);
          	  m_advanceOptions.getRootFrame().dispose();
          	  m_view.getDialogSelectModels().dispose();
            }//end done
          };//end Thread
          try
          {
            workerExecute.execute();
          }//end try
          catch(Exception ex)
          {
            m_logger.warn("advancedBulkLoad()", ex);      
          }//end catch
          }//end if continue
        }//end actionPerformed
      });//end addButtonLoadListener
      
      //set location at center
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      int WWith = m_advanceOptions.getRootFrame().getSize().width;
      int WHeigth = m_advanceOptions.getRootFrame().getSize().height;
      int x = (dim.width - WWith) / 2;
      int y = (dim.height - WHeigth) / 2 - (dim.height - WHeigth) / 6;
      m_advanceOptions.getRootFrame().setLocation(x, y);     
      m_advanceOptions.getRootFrame().setVisible(true);  
    }//end try
    catch(Exception ex)
    {
    	m_logger.warn(szMethod, ex);
    }//end catch
    finally
    {
      m_logger.log(szMethod, "Finished");
    }//end finnaly
  }//end advancedBUlkLoad
  
  /**
   * Copies the readable model names into an array; returns null when there are none or the lookup
   * fails, which availableName treats as every name being free.
   */
  private Object[] getSemModels(Oracle oracle)
  {
    String szMethod = "getSemModels()";
    m_logger.log(szMethod, "Started");
    Object[] models = null;
    try
    {
      java.util.List<String> data = OracleUtils.getAllReadableModels(oracle);
      models = new Object[data.size()];
      for(int count=0;count<data.size();count++)
      {
      	models[count] = (Object)data.get(count);
      }//end for
      if(data.size() < 1)
      	models = null;
    }//end try
    catch(Exception ex)
    {
      m_logger.warn(szMethod,ex);
      models = null;
    }//end catch
    finally
    {
      m_logger.log(szMethod, "Finished");
    }//end finally
    return models;
  }//end getSemModels
  
  /**
   * Builds network#model, or the bare model name for a null or MDSYS network, upper-cases it and
   * compares it exactly with each entry. Example: network NET1 and model mine give NET1#MINE.
   * Returns false on a match or on any exception.
   */
  private boolean availableName(String szNetworkName,String szModelName, Object[] arrValues)
  {
    String szMethod = "availableName";
    try
    {
      m_logger.log(szMethod, "Started");
      if(arrValues == null)
      	return true;
      String szValue = szNetworkName+"#"+szModelName;
      if(szNetworkName == null || szNetworkName.equalsIgnoreCase("MDSYS")) 
        szValue = szModelName;
      
      for(int iCount=0;iCount<arrValues.length;iCount++)
      {
        if(szValue.toUpperCase().equals(arrValues[iCount].toString()))
          return false;
      }//end for(int iCount
      return true;
    }//end try
    catch(Exception ex)
    {
      m_logger.warn(szMethod, ex);
      return false;
    }//end catch
    finally
    {
      m_logger.log(szMethod, "Finished");
    }//end finally
  }//end availableName
  
  /**
   * Uses the same naming rule as availableName and runs a LIMIT 1 select over all triples; true
   * only if no row comes back.
   */
  private boolean isSemModelEmpty(String szNetwork, String szModel, Oracle oracle)
  {
    String szMethod = "isSemModelEmpty()";
    m_logger.log(szMethod, "Started");
    ModelOracleSem modelOracle = null;
    QueryExecution myExecution = null;
    String modelName = szNetwork+"#"+szModel;
    if(szNetwork == null || szNetwork.equalsIgnoreCase("MDSYS")) 
      modelName = szModel;
    try
    {
      modelOracle = RdfUtils.createOracleSemModel(oracle, modelName);
      Query myQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");
      myExecution = QueryExecutionFactory.create(myQuery, modelOracle);
      ResultSet myResults = myExecution.execSelect();
      if(myResults.hasNext() == false)
        return true;
      return false;
    }//end try
    catch(Exception ex)
    {
      // Any failure counts as not empty, so callers go on to the replace prompt.
      return false;
    }//end catch
    finally
    {
      // The query execution is closed before the model it runs against.
      if(myExecution != null)
        myExecution.close();
      if(modelOracle != null)
        modelOracle.close();
      m_logger.log(szMethod, "Finished");
    }//end finally
  }//end isSemModelEmpty
  
  /**
   * Sleeps the calling thread; an interrupt ends the wait early and is only logged.
   */
  private void waitFor(int iMillis)
  {
    String szMethod = "waitFor()";
    try
    {
      Thread.sleep(iMillis);
    }//end try
    catch(Exception ex)
    {
      m_logger.log("waitFor()", "No Wait allowed");
    }//end catch
  }//end waitFor
  
  /**
   * Wraps the message in a read-only 5-row, 35-column text area inside a scroll pane so long error
   * texts scroll; the caret at 0 keeps the view at the start.
   */
  private void showMessage(Component parent, String szWindowDialog, String szMessage) {
    String szMethod = "showMessage()";
    JTextArea textArea = new JTextArea(5,35);
    textArea.setText(szMessage);
    textArea.setEditable(false);
    textArea.setCaretPosition(0);
    JScrollPane scrollPane = new JScrollPane(textArea);
    JOptionPane.showMessageDialog(parent, scrollPane,szWindowDialog,JOptionPane.INFORMATION_MESSAGE);
  }
}//end BulkRemoteController
