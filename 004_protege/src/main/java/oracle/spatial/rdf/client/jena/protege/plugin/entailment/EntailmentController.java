/*
 * Lists entailments from the model layer in a Swing window, lets the user page and filter that
 * list, and walks them through creating or deleting one. The constructor builds the model, the
 * view and the loader animation, then displayMain wires the main listeners and loads the first
 * page. The create dialogs get their listeners only when opened, in the chain
 * showCreateEntailment, addListenersCreateEnt, addListenerBasicEnt and optionally
 * addListenersCreateAdvEnt. Slow calls run in SwingWorker threads: process shows a busy cursor and
 * loader, and done restores them and refreshes the table on the event thread. When is19cDBorAfter
 * is true, entailment names passed to the model are prefixed with the network name and '#'.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.entailment;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Every handler shares m_view's tables and m_model's paging state. Each table rebuild goes through
 * setTableData, which installs a new table model and a new row sorter, so a sorter fetched before
 * that call no longer belongs to the table.
 */
public class EntailmentController 
{
    /**
     * One shared logger instance; every method logs "Started"/"Finished" under its own name and
     * sends caught exceptions to error.
     */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    
    /**
     * Holds the entailment list and the paging state (page size, current page, page count) that
     * the page buttons and combo read back after each change.
     */
    private EntailmentModel m_model;
    /**
     * Owns the main window and every dialog and table this controller reads from and writes to.
     */
    private EntailmentView m_view;
    private OWLWorkspace m_workspace;
    /**
     * Used for the is19cDBorAfter check that decides entailment naming, and handed to the model at
     * construction.
     */
    private ConnectionManager m_connManager;
    /**
     * Holds the loader window that setBusyCursor shows and setNormalCursor disposes.
     */
    private AnimationManager m_animations;

    /**
     * Any exception during construction is logged and swallowed, so fields assigned before the
     * failure stay set and later ones remain null.
     */
    public EntailmentController( OWLWorkspace workspace , ConnectionManager connManager )
    {
        String szMethod = "EntailmentController()";
        try{
            m_connManager = connManager;
            m_workspace = workspace;
            m_model = new EntailmentModel( m_connManager );    
            m_view = new EntailmentView( m_workspace );
            // The loader is built from the image resource name given here; it is only shown later,
            // by setBusyCursor.
            m_animations = new AnimationManager( "black_loader.gif" );
            
            // Construction ends with the main window visible and populated, because displayMain
            // loads the table and calls setVisible.
            displayMain();
        } catch ( Exception ex ) {
            m_logger.error( szMethod , ex );
        }
    }
    
    /**
     * Public entry point that reloads the entailment list from the model and resets the paging
     * controls, the same work done after refresh, create and delete.
     */
    public void updateTable()
    {
        updateTableMain();
    }
    ////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// Main Panel ///////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    
    private void displayMain()
    {
        String szMethod = "displayMain()";
        m_logger.log( szMethod , "Started" );
        // Listeners are attached before the first load, so the controls are already wired when
        // updateTableMain fills the table and the page combo.
        addListenersMain();
        
        // Position the componente
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int WWith = m_view.getSize().width;      // get subJFrame width
        int WHeigth = m_view.getSize().height;   // get subJFrame height
        int x = (dim.width - WWith)/2;
        int y = (dim.height - WHeigth)/2;
        m_view.setLocation(x, y);
        
        updateTableMain();
        m_view.setVisible( true );
        
        m_logger.log( szMethod , "Finished" );
    }
    
    private void addListenersMain()
    {
        String szMethod = "addListenersMain()";
        m_logger.log( "addListenersMain()" , "Started" );
        
        //#######################################################
        //################### MENU BAR LISTENERS ################
        //#######################################################
        m_view.addMenuUpdateMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent evt) {
               
               // The background thread only publishes a token and sleeps for one second; the
               // published value is never read. Publishing makes process run on the event thread,
               // and process performs the actual reload there while the busy cursor and loader are
               // shown.
               SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
               {
                   @Override
                   protected Boolean doInBackground() throws Exception 
                   {
                       publish( 10 );
                       waitFor( 1000 );
                       return true;
                   }

                   @Override
                   protected void process(List<Integer> chunks) 
                   {
                       setBusyCursor( m_view , "Refreshing Entailments" );
                       // Reloads through the model on the event thread, then rebuilds the table
                       // and the page combo.
                       updateTableMain();
                   }

                   @Override
                   protected void done() 
                   {
                       // Runs on the event thread once doInBackground has returned, disposing the
                       // loader and restoring the default cursor.
                       setNormalCursor( m_view );
                   }
               };  
               worker.execute();
           }
        });
        m_logger.log( "addListenersMain()" , "Added addMenuUpdateMainListener" );
        
        m_view.addMenuPaginationMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent evt) {
               try{
                    // The choices are all digit strings, so parseInt below cannot fail on them.
                    // The dialog always preselects "5", whatever the current page size is.
                    Object[] possibilities = {"5", "10", "15", "20","25", "50", "75", "100"};
                    String szOption = (String)JOptionPane.showInputDialog(
                                        m_view,
                                        "Choose results per page:\n" ,
                                        "Pagination",
                                        JOptionPane.PLAIN_MESSAGE,
                                        null,
                                        possibilities,
                                        "5");

                    // Cancel or closing the dialog returns null, which leaves the page size
                    // unchanged.
                    if (( szOption != null ) && ( szOption.length() > 0 )) {
                        m_logger.log( "addListenersMain()" , "Pagination changed to " + szOption );
                        // The new page size takes effect through updateTableMain, which reloads
                        // the list and rebuilds the page combo for the new page count.
                        m_model.setEntailmentPagination( Integer.parseInt( szOption ) );
                        updateTableMain();
                    }   
               }catch( Exception ex )
               {
                   m_logger.error( "addListenersMain()" , ex );
               }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addMenuPaginationMainListener" );
        
        m_view.addMenuCopyMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent evt) {
               try{
                    if ( !validateSelection( "copy" ) )
                        return;
                    
                    // getSelectedRow and JTable.getValueAt both use view indices, so the copied
                    // row is the one the user sees, even when the table is sorted or filtered.
                    int iRow = m_view.getTableMain().getSelectedRow();
                    // After setTableData the table has three columns (Entailment, Owner, Network),
                    // so each copied row has three values.
                    int iRowSize = m_view.getTableMain().getColumnCount();
                    
                    Object[] objRowElements = new Object[ iRowSize ];
                    for ( int iCount = 0 ; iCount < iRowSize ; iCount++ )
                    {
                        objRowElements[ iCount ] = m_view.getTableMain().getValueAt( iRow , iCount );
                    }
                    m_model.copyToClipboard( objRowElements );
               }catch( Exception ex )
               {
                   m_logger.error( "addListenersMain()" , ex );
               }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addMenuCopyMainListener" );
        
        m_view.addMenuCopyAllMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent evt) {
               try{
                    if ( m_view.getTableMain() == null )
                        return;
                    
                    // An empty table is skipped, so copyAllToClipboard is never called with zero
                    // rows.
                    if ( m_view.getTableMain().getRowCount() < 1 )
                        return;
                    
                    // JTable.getRowCount counts view rows, so only the rows left visible by the
                    // current filter are copied, in their displayed order.
                    int iRow = m_view.getTableMain().getRowCount();
                    int iColumn = m_view.getTableMain().getColumnCount();
                    
                    Object[][] objRowElements = new Object[ iRow ][ iColumn ];
                    for ( int iCountRow = 0 ; iCountRow < iRow ; iCountRow++ )
                    {
                        for ( int iCountColumn = 0 ; iCountColumn < iColumn ; iCountColumn++ )
                        {
                            objRowElements[ iCountRow ][ iCountColumn ] =  m_view.getTableMain().getValueAt( iCountRow , iCountColumn );
                        }
                    }
                    m_model.copyAllToClipboard( objRowElements );
               }catch( Exception ex )
               {
                   m_logger.error( "addListenersMain()" , ex );
               }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addMenuCopyAllMainListener" );
        
        //#######################################################
        //##################### TOP BAR LISTENERS ###############
        //#######################################################
        m_view.addButtonFilterMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent evt) {
                try{
                    // Filtering works on the whole list rather than one page, so the paging
                    // controls are disabled until updateTableMain enables them again.
                    m_view.getButtonNextMain().setEnabled( false );
                    m_view.getButtonPreviousMain().setEnabled( false );
                    m_view.getComboBoxMain().setEnabled( false );

                    JTable table = m_view.getTableMain();
                    // The table is rebuilt with every entailment first; this installs a fresh
                    // sorter, which is why the sorter is fetched only after this call.
                    setTableData( table , m_model.getAllEntailments() );

                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableMain().getRowSorter();
                    // The text is upper-cased and used as a regular expression matched anywhere in
                    // any column, case-sensitively. Typing "abc" therefore matches cells
                    // containing "ABC" but not "abc". An invalid pattern throws and is logged by
                    // the catch below, leaving the table unfiltered.
                    String szFilter = m_view.getFilterTextMain().getText().toUpperCase();
                    if ( szFilter.length() == 0 )
                        sorter.setRowFilter(null);
                    else
                        sorter.setRowFilter( RowFilter.regexFilter( szFilter ) );
                }catch ( Exception ex )
                {
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addButtonFilterMainListener" );
        
        // Pressing Enter in the filter field does the same work as the filter button; other keys
        // are ignored.
        m_view.addFilterTextMainListener( new KeyListener(){
            public void keyTyped(KeyEvent ke) {}

            public void keyPressed(KeyEvent ke)
            {
                int iKey = ke.getKeyCode();
                if ( iKey == KeyEvent.VK_ENTER ) 
                {
                    try{
                        m_view.getButtonNextMain().setEnabled( false );
                        m_view.getButtonPreviousMain().setEnabled( false );
                        m_view.getComboBoxMain().setEnabled( false );
                        
                        JTable table = m_view.getTableMain();
                        setTableData( table , m_model.getAllEntailments() );

                        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableMain().getRowSorter();
                        String szFilter = m_view.getFilterTextMain().getText().toUpperCase();
                        if ( szFilter.length() == 0 )
                            sorter.setRowFilter(null);
                        else
                            sorter.setRowFilter( RowFilter.regexFilter( szFilter ) );
                    }catch( Exception ex )
                    {
                        m_logger.error( "addListenersMain()" , ex );
                    }
                }
            }

            public void keyReleased(KeyEvent ke) {}
        });
        m_logger.log( "addListenersMain()" , "Added addFilterTextMainListener" );
        
        m_view.addMenuCreateEntMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                   // Opens the create dialog; its listeners are attached inside
                   // showCreateEntailment, not here.
                   showCreateEntailment();
           }
        });
        m_logger.log( "addListenersMain()" , "Added addMenuCreateEntMainListener" );
        
        m_view.addMenuDeleteEntMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent evt) {
                try{
                    if ( !validateSelection( "delete entailment" ) )
                        return;
                    
                    // The row is read through view indices: column 0 is the entailment name and
                    // column 2 its network.
                    int iRow = m_view.getTableMain().getSelectedRow();
                    String szEntailment = m_view.getTableMain().getValueAt( iRow , 0 ).toString();
                    String szNetwork = m_view.getTableMain().getValueAt( iRow , 2 ).toString();
                    int iOption = JOptionPane.showConfirmDialog(
                                        m_view,
                                        "Do you wish to delete '" + szEntailment + "' entailment of network '" + szNetwork + "'?",
                                        "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                    // OK_OPTION has the same value as YES_OPTION, so only the Yes button proceeds;
                    // No or closing the dialog does nothing.
                    if ( iOption == JOptionPane.OK_OPTION )
                    {
                       SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                       {
                           @Override
                           protected Boolean doInBackground() throws Exception 
                           {
                                publish( 10 );
                                try{
                                    Thread.sleep( 1000 );
                                }catch( Exception ex )
                                {
                                    m_logger.log( "addListenersMain()" , "No Wait allowed" );
                                }
                                boolean bDeleted = false;
                                // From 19c on, the model expects the qualified name, so network
                                // "N1" and entailment "E1" are passed as "N1#E1"; older databases
                                // get "E1" alone.
                                if ( m_connManager.is19cDBorAfter() )
                                    bDeleted = m_model.deleteEntailment( szNetwork + "#" + szEntailment );
                                else
                                    bDeleted = m_model.deleteEntailment( szEntailment );
                                return bDeleted;
                           }

                           @Override
                           protected void process(List<Integer> chunks) 
                           {
                               setBusyCursor( m_view , "Deleting Entailment" );
                           }

                           @Override
                           protected void done() 
                           {
                               // If get() throws, for example because doInBackground failed,
                               // bDeleted stays false and the model's last error is shown.
                               boolean bDeleted = false;
                               try{
                                   bDeleted = get();
                               }catch( Exception ex ) {
                                   m_logger.error( "addListenersMain()" , ex );
                               }    
                               setNormalCursor( m_view );

                               if ( bDeleted )
                               {
                                   JOptionPane.showMessageDialog( m_view, "Entailment '" + szEntailment + "' deleted successfully" );
                               }
                               else
                               {
                                    String szError = "An error prevented the Entailment from being deleted\n";
                                    szError += "Error: \n" + m_model.getSemApisError();
                                    JOptionPane.showMessageDialog( m_view, szError );
                               }
                               // The table is reloaded whether or not the delete succeeded, so the
                               // list always reflects the model afterwards.
                               updateTableMain();
                           }
                       };  
                       worker.execute();
                    } // endif
                }catch ( Exception ex )
                {
                    // The cursor is reset here as well, in case the failure came after a busy
                    // cursor had already been set.
                    setNormalCursor( m_view );
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addMenuDeleteEntMainListener" );
        //#######################################################
        //################## BOTTOM BAR LISTENERS ###############
        //#######################################################
        m_view.addButtonPreviousMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Previous is disabled on page 1, so iNext normally stays at 1 or more.
                    int iNext = m_model.getCurrentEntailmentPage() - 1;
                    m_model.changeEntailmentPage( iNext );
                    JTable table = m_view.getTableMain();
                    setTableData( table , m_model.getEntailments() );
                    
                    // Previous is re-enabled on any page after the first; Next is always enabled
                    // after stepping back because a later page now exists.
                    if ( m_model.getCurrentEntailmentPage() == 1 )
                        m_view.getButtonPreviousMain().setEnabled( false );
                    else
                        m_view.getButtonPreviousMain().setEnabled( true );
                    m_view.getButtonNextMain().setEnabled( true );
                    // Combo indices are zero-based and pages one-based: page 3 selects index 2.
                    // setSelectedIndex fires the combo's action listeners, so the combo handler
                    // below also runs and loads the same page again.
                    m_view.getComboBoxMain().setSelectedIndex( iNext-1 );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addButtonPreviousMainListener" );
        
        m_view.addButtonNextMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    int iNext = m_model.getCurrentEntailmentPage() + 1;
                    m_model.changeEntailmentPage( iNext );
                    JTable table = m_view.getTableMain();
                    setTableData( table , m_model.getEntailments() );
                    
                    // Reaching the last page disables Next; Previous is always enabled after
                    // stepping forward.
                    if ( m_model.getEntailmentPages() == m_model.getCurrentEntailmentPage() )
                        m_view.getButtonNextMain().setEnabled( false );
                    else
                        m_view.getButtonNextMain().setEnabled( true );
                    m_view.getButtonPreviousMain().setEnabled( true );
                    // As with Previous, this selection fires the combo handler, which reloads the
                    // same page and sets both buttons from it.
                    m_view.getComboBoxMain().setSelectedIndex( iNext-1 );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addButtonNextMainListener" );
        
        m_view.addComboMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Index 0 maps to page 1. The combo is disabled while filtering or showing
                    // all, so this runs only in paging mode.
                    int iNext = m_view.getComboBoxMain().getSelectedIndex() + 1;
                    m_model.changeEntailmentPage( iNext );
                    JTable table = m_view.getTableMain();
                    setTableData( table , m_model.getEntailments() );
                    
                    // Both buttons are recomputed from the resulting page, since a jump can land
                    // anywhere, from the first page to the last.
                    if ( m_model.getCurrentEntailmentPage() == 1 )
                        m_view.getButtonPreviousMain().setEnabled( false );
                    else
                        m_view.getButtonPreviousMain().setEnabled( true );
                    
                    if ( m_model.getEntailmentPages() == m_model.getCurrentEntailmentPage() )
                        m_view.getButtonNextMain().setEnabled( false );
                    else
                        m_view.getButtonNextMain().setEnabled( true );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addComboMainListener" );
        
        m_view.addButtonShowAllMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Showing everything turns paging off until a later updateTableMain re-enables
                    // the controls. The rebuild also installs a new sorter, so any active filter
                    // is dropped.
                    m_view.getButtonNextMain().setEnabled( false );
                    m_view.getButtonPreviousMain().setEnabled( false );
                    m_view.getComboBoxMain().setEnabled( false );

                    JTable table = m_view.getTableMain();
                    setTableData( table , m_model.getAllEntailments() );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addButtonShowAllMainListener" );
        
        m_view.addButtonPropertiesMainListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // The selection is checked before the worker starts, so
                    // showEntailmentProperties later finds a selected row.
                    if ( !validateSelection( "show properties" ) )
                        return;
                    
                    SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                    {
                        @Override
                        protected Boolean doInBackground() throws Exception 
                        {
                             // As in refresh, the published token only triggers process, which
                             // puts up the busy cursor before the properties lookup runs in done.
                             publish( 10 );
                             try{
                                 Thread.sleep( 1000 );
                             }catch( Exception ex )
                             {
                                 m_logger.log( "addListenersMain()" , "No Wait allowed" );
                             }
                             // showEntailmentProperties runs in done, on the event thread. The
                             // normal cursor is restored inside showEntailmentInfo, or in done
                             // when the lookup fails.
                             return true;
                        }

                        @Override
                        protected void process(List<Integer> chunks) 
                        {
                            setBusyCursor( m_view , "Loading Properties" );
                        }

                        @Override
                        protected void done() 
                        {
                            try{
                                showEntailmentProperties();
                            }catch( Exception ex ) {
                                setNormalCursor( m_view );
                                m_logger.error( "addListenersMain()" , ex );
                            }
                        }
                    };  
                    worker.execute();  
                }catch( Exception ex )
                {
                    setNormalCursor( m_view );
                    m_logger.error( "addListenersMain()" , ex );
                }
           }
        });
        m_logger.log( "addListenersMain()" , "Added addButtonPropertiesMainListener" );
        m_logger.log( "addListenersMain()" , "Finished" );
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Create Entailment //////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    
    private void addListenersCreateEnt()
    {
        // Runs from showCreateEntailment after the create dialog has been built, so the listeners
        // attach to that dialog's current buttons, fields and tables.
        String szMethod = "addListenersCreateEnt()";
        m_logger.log( "addListenersCreateEnt()" , "Started" );
        
        //#######################################################
        //################## BUTTONS LISTENER ###################
        //#######################################################
        m_view.addButtonCancelListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
               // Closes only the create dialog; the main window and its table are left as they
               // were.
               m_view.getDialogCreateNewEnt().dispose();
           }
        });
        m_logger.log( "addListenersCreateEnt()" , "Added addButtonCancelListener" );
        
        m_view.addButtonOKListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // The network of the first selected model becomes the reference; every later
                    // selected model and rulebase must name the same network, compared
                    // case-insensitively, so "NET_A" and "net_a" count as one.
                    String networkName = null;
                    ArrayList arrTemp = new ArrayList();
                    // Both filters are cleared first so this loop and the rulebase loop check
                    // every selected row, the same rows that creation later uses.
                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsNewEnt().getRowSorter();
                    sorter.setRowFilter(null);
                    sorter = (TableRowSorter<TableModel>) m_view.getTableRulesNewEnt().getRowSorter();
                    sorter.setRowFilter(null);
                    // In the models table, column 1 is the model name, column 3 its network and
                    // column 4 the selection flag. The flag is compared through toString, so
                    // Boolean.TRUE reads as "true".
                    int iSize = m_view.getTableModelsNewEnt().getRowCount();
                    for ( int iCountRow = 0 ; iCountRow < iSize ; iCountRow++ ) 
                    {
                        String szModel = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 1 ).toString();
                        String szSelected = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 4 ).toString();
                        if ( szSelected.equals( "true" ) )
                        {
                            if ( arrTemp.size() == 0 ) {
                                networkName = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 3 ).toString();
                            }else { // CHECK IF THE NETWORK IS THE SAME
                                if ( !networkName.equalsIgnoreCase( m_view.getTableModelsNewEnt().getValueAt( iCountRow , 3 ).toString() ) )
                                {
                                    JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "You cannot mix models from different networks to create an Entailment" );
                                    // Returning here leaves the create dialog open with its
                                    // selections intact, so the user can correct them.
                                    return;
                                }
                            }
                            
                            arrTemp.add( szModel );
                        }
                    }
                    
                    Object[] objModels = arrTemp.toArray();
                    if ( objModels.length < 1 ){
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "You need at least one Model to create an Entailment" );
                        return;
                    }
                    arrTemp.clear();
                    
                    // In the rulebases table, column 0 is the rulebase name, column 3 its network
                    // and column 4 the selection flag.
                    int iRule = m_view.getTableRulesNewEnt().getRowCount();
                    arrTemp.clear();
                    for ( int iCountRow = 0 ; iCountRow < iRule ; iCountRow++ ) 
                    {
                        String szSelected = m_view.getTableRulesNewEnt().getValueAt( iCountRow , 4 ).toString();
                        if ( szSelected.equals( "true" ) )
                        {
                            // networkName cannot be null here, because the check above returns
                            // unless at least one model was selected.
                            if ( !networkName.equalsIgnoreCase( m_view.getTableRulesNewEnt().getValueAt( iCountRow , 3 ).toString() ) )
                            {
                                JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "You cannot mix models/rulebases from different networks to create an Entailment." );
                                return;
                            }
                            
                            arrTemp.add( m_view.getTableRulesNewEnt().getValueAt( iCountRow , 0 ).toString() );
                        }
                    }
                    
                    Object[] objRules = arrTemp.toArray();
                    if ( objRules.length < 1 ){
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "You need at least one rulebase to create an Entailment" );
                        return;
                    }
                    
                    // The lists built above are used only for validation; the basic dialog reads
                    // the selections again from the same tables when Create is pressed.
                    m_view.displayCreateBasicEntailment();
                    addListenerBasicEnt();
                    
                    // Centred the same way as the main window: half of the leftover screen width
                    // and height on each side.
                    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                    int WWith = m_view.getDialogBasicEntCreation().getSize().width;      // get subJFrame width
                    int WHeigth = m_view.getDialogBasicEntCreation().getSize().height;   // get subJFrame height
                    int x = (dim.width - WWith)/2;
                    int y = (dim.height - WHeigth)/2;
                    m_view.getDialogBasicEntCreation().setLocation(x, y);
                    m_view.getDialogBasicEntCreation().setVisible( true );
                    
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersCreateEnt()" , ex );
                }
           }
        });
        m_logger.log( "addListenersCreateEnt()" , "Added addButtonOKListener" );
        
        //#######################################################
        //################## FILTER LISTENER ####################
        //#######################################################
        m_view.addButtonFilterModelListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Filters the models table by the upper-cased model filter text, used as a
                    // case-sensitive regular expression; an empty field removes the filter.
                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsNewEnt().getRowSorter();
                    String szFilter = m_view.getTextModel().getText().toUpperCase();
                    if ( szFilter.length() == 0 )
                        sorter.setRowFilter(null);
                    else
                        sorter.setRowFilter( RowFilter.regexFilter( szFilter ) );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersCreateEnt()" , ex );
                }
           }
        });
        m_logger.log( "addListenersCreateEnt()" , "Added addButtonFilterModelListener" );
        
        m_view.addButtonFilterRulesListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Same filtering for the rulebases table, driven by its own text field and
                    // sorter.
                    TableRowSorter<TableModel> sorterRules = (TableRowSorter<TableModel>) m_view.getTableRulesNewEnt().getRowSorter();
                    String szFilter = m_view.getTextRules().getText().toUpperCase();
                    if ( szFilter.length() == 0 )
                        sorterRules.setRowFilter(null);
                    else
                        sorterRules.setRowFilter( RowFilter.regexFilter( szFilter ) );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersCreateEnt()" , ex );
                }
           }
        });
        m_logger.log( "addListenersCreateEnt()" , "Added addButtonFilterRulesListener" );
        
        // Enter in the model filter field repeats the model filter button's work.
        m_view.addTextAreaFilterModel( new KeyListener(){
            
            public void keyTyped(KeyEvent ke) {}

            public void keyPressed(KeyEvent ke)
            {
                int iKey = ke.getKeyCode();
                if ( iKey == KeyEvent.VK_ENTER ) 
                {
                    try{
                        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsNewEnt().getRowSorter();
                        String szFilter = m_view.getTextModel().getText().toUpperCase();
                        if ( szFilter.length() == 0 )
                            sorter.setRowFilter(null);
                        else
                            sorter.setRowFilter( RowFilter.regexFilter( szFilter ) );
                    }catch( Exception ex )
                    {
                        m_logger.error( "addListenersCreateEnt()" , ex );
                    }
                }
            }
            
            public void keyReleased(KeyEvent ke) {}
        });
        m_logger.log( "addListenersCreateEnt()" , "Added addTextAreaFilterModel" );
        
        // Enter in the rulebase filter field repeats the rulebase filter button's work.
        m_view.addTextAreaFilterRulebase( new KeyListener(){
            
            public void keyTyped(KeyEvent ke) {}

            public void keyPressed(KeyEvent ke)
            {
                int iKey = ke.getKeyCode();
                if ( iKey == KeyEvent.VK_ENTER )
                {
                    try{
                        TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableRulesNewEnt().getRowSorter();
                        String szFilter = m_view.getTextRules().getText().toUpperCase();
                        if ( szFilter.length() == 0 )
                            sorter.setRowFilter(null);
                        else
                            sorter.setRowFilter( RowFilter.regexFilter( szFilter ) );
                    }catch( Exception ex )
                    {
                        m_logger.error( "addListenersCreateEnt()" , ex );
                    }
                }
            }

            public void keyReleased(KeyEvent ke) {}
        });
        m_logger.log( "addListenersCreateEnt()" , "Added addTextAreaFilterRulebase" );
        m_logger.log( "addListenersCreateEnt()" , "Finished" );
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// Create Basic Entailment //////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    
    private void addListenerBasicEnt()
    {
        // Runs each time the create dialog's OK passes validation, wiring the basic dialog that
        // displayCreateBasicEntailment has just built.
        String szMethod = "addListenerBasicEnt()";
        m_logger.log( "addListenerBasicEnt()" , "Started" );
        
        m_view.addButtonCreateBasicEntListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Name checks run in order: null, empty, then space or '#', then a leading
                    // digit. '#' is excluded because the code itself uses it to join network and
                    // entailment names.
                    String szNewEnt = m_view.getTextBasicEntCreation().getText();
                    if ( szNewEnt == null )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "No name input for the new entailment." );
                        return;
                    }
                    
                    if ( szNewEnt.isEmpty() )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "No name input for the new entailment." );
                        return;
                    }

                    if ( szNewEnt.contains(" ") || szNewEnt.contains("#") )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "Invalid name for the new entailment. Cannot have characters ' ' or '#'." );
                        return;
                    }  
                    
                    // Only the first character is tested: "1abc" is rejected while "abc1" is
                    // accepted.
                    if ( isNumber( szNewEnt.charAt(0) ) )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "Invalid name for the new entailment." );
                        return;
                    }  
                    
                    ArrayList arrTemp = new ArrayList();
                    // Filters are cleared so the row loops below see every row; a selected row
                    // hidden by a filter would otherwise be left out of the lists.
                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsNewEnt().getRowSorter();
                    sorter.setRowFilter(null);
                    sorter = (TableRowSorter<TableModel>) m_view.getTableRulesNewEnt().getRowSorter();
                    sorter.setRowFilter(null);
                    
                    int iSize = m_view.getTableModelsNewEnt().getRowCount();
                    int iRule = m_view.getTableRulesNewEnt().getRowCount();
                    String netName = null;
                    // netName ends up as the network of the last selected model; the create
                    // dialog's OK handler has already required all selections to share one
                    // network.
                    for ( int iCountRow = 0 ; iCountRow < iSize ; iCountRow++ ) {
                        String szSelected = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 4 ).toString();
                        if ( szSelected.equals( "true" ) )
                        {
                            arrTemp.add( m_view.getTableModelsNewEnt().getValueAt( iCountRow , 1 ).toString() );
                            netName = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 3 ).toString();
                        }
                    }
                    
                    Object[] objModels = arrTemp.toArray();
                    if ( objModels.length < 1 ){
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "At least one model must be selected.\nEntailment was not created." );
                        return;
                    }
                    // Copied into a final local so the anonymous worker can capture it.
                    final String networkName = netName;
                    
                    arrTemp.clear();
                    for ( int iCountRow = 0 ; iCountRow < iRule ; iCountRow++ )
                    {
                        String szSelected = m_view.getTableRulesNewEnt().getValueAt( iCountRow , 4 ).toString();
                        if ( szSelected.equals( "true" ) )
                            arrTemp.add( m_view.getTableRulesNewEnt().getValueAt( iCountRow , 0 ).toString() );
                    }
                    final Object[] objRules = arrTemp.toArray();
                    if ( objRules.length < 1 ){
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "At least one rulebase must be selected.\nEntailment was not created." );
                        return;
                    }
                    
                    // The availability check uses the same qualified form that creation uses, for
                    // example "N1#E2" from 19c on and "E2" before that.
                    String entName = szNewEnt;
                    if ( m_connManager.is19cDBorAfter() )
                        entName = networkName + "#" + szNewEnt;
                    
                    boolean bAvailable = m_model.isEntailmentAvailable( entName );
                    // isEntailmentAvailable returning false means the name is already taken; the
                    // dialogs stay open so the user can choose another name.
                    if ( !bAvailable )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "Entailment name already exist.\nEntailment was not created." );
                        return;
                    } 
                    SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                    {
                        @Override
                        protected Boolean doInBackground() throws Exception 
                        {
                             publish( 10 );
                             try{
                                 Thread.sleep( 1000 );
                             }catch( Exception ex )
                             {
                                 m_logger.log( "addListenerBasicEnt()" , "No Wait allowed" );
                             }
                             boolean bCreated = false;
                             // The name is qualified with the network from 19c on, matching the
                             // availability check above.
                             if ( !m_connManager.is19cDBorAfter() )
                                bCreated = m_model.createEntailment( szNewEnt , objModels , objRules );
                            else
                                bCreated = m_model.createEntailment( networkName + "#" + szNewEnt , objModels , objRules );

                            return bCreated;
                        }

                        @Override
                        protected void process(List<Integer> chunks) 
                        {
                            // The busy cursor and loader go on the basic dialog, which is the
                            // window the user is looking at.
                            setBusyCursor( m_view.getDialogBasicEntCreation() , "Creating Entailment" );
                        }

                        @Override
                        protected void done() 
                        {
                            boolean bCreated = false;
                            try{
                                bCreated = get();
                            }catch( Exception ex ) {
                                m_logger.error( "addListenerBasicEnt()" , ex );
                            }    
                            setNormalCursor( m_view.getDialogBasicEntCreation() );

                            // On success both create dialogs are closed and the main table is
                            // reloaded; on failure they stay open, showing the model's last error,
                            // so the user can retry.
                            if ( bCreated )
                            {
                                JOptionPane.showMessageDialog( m_view.getDialogBasicEntCreation(), "Entailment " + szNewEnt + " created successfully" );
                                m_view.getDialogCreateNewEnt().dispose();
                                m_view.getDialogBasicEntCreation().dispose();
                                updateTableMain();
                            }
                            else
                            {
                                 String szError = "An error prevented the Entailment from being created\n";
                                 szError += "Error: \n" + m_model.getSemApisError();
                                 JOptionPane.showMessageDialog( m_view.getDialogCreateNewEnt(), szError );
                            }
                        }
                    };  
                    worker.execute();
                }catch( Exception ex )
                {
                    // Resets the basic dialog's cursor in case the failure came after it had been
                    // set to busy.
                    setNormalCursor( m_view.getDialogBasicEntCreation() );
                    m_logger.error( "addListenerBasicEnt()" , ex );
                }
           }
        });
        m_logger.log( "addListenerBasicEnt()" , "Added addButtonCreateBasicEntListener" );
        
        m_view.addButtonCancelBasicEntListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
               // Closes only the basic dialog; the create dialog with its selections stays open.
               m_view.getDialogBasicEntCreation().dispose();
           }
        });
        m_logger.log( "addListenerBasicEnt()" , "Added addButtonCancelBasicEntListener" );
        
        m_view.addButtonAdvancedBasicEntListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Builds the advanced dialog and wires it before positioning it, and disposes
                    // the basic dialog so only one naming dialog is open.
                    m_view.displayCreateAdvEnt();
                    addListenersCreateAdvEnt();
                    
                    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                    int WWith = m_view.getDialogAdvEnt().getSize().width;      // get subJFrame width
                    int WHeigth = m_view.getDialogAdvEnt().getSize().height;   // get subJFrame height
                    int x = (dim.width - WWith)/2;
                    int y = (dim.height - WHeigth)/2;
                    m_view.getDialogAdvEnt().setLocation(x, y);
                    m_view.getDialogBasicEntCreation().dispose();
                    
                    // Runs before the dialog is shown, so its inference controls already reflect
                    // the selected rulebases when it appears.
                    setInfComponentsEnable();
                    
                    m_view.getDialogAdvEnt().setVisible( true );
                }catch( Exception ex )
                {
                    m_logger.error( "addListenerBasicEnt()" , ex );
                }
           }
        });
        m_logger.log( "addListenerBasicEnt()" , "Added addButtonAdvancedBasicEntListener" );
        m_logger.log( "addListenerBasicEnt()" , "Finished" );
    }
    
    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// CREATE ADVANCED ENTAILMENT /////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    private void addListenersCreateAdvEnt()
    {
        // Wires the advanced dialog's OK and Cancel buttons; reached only through the basic
        // dialog's Advanced button.
        String szMethod = "addListenersCreateAdvEnt()";
        m_logger.log( "addListenersCreateAdvEnt()" , "Started" );
        
        m_view.addButtonOKAdvEntListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
                try{
                    // Applies the same name checks, in the same order, as the basic dialog.
                    String szNewEntailment = m_view.getTextAdvEnt().getText();
                    if ( szNewEntailment == null )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "No name input for the new entailment." );
                        return;
                    }
                    
                    if ( szNewEntailment.isEmpty() )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "No name input for the new entailment." );
                        return;
                    }

                    if ( szNewEntailment.contains(" ") || szNewEntailment.contains("#") )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "Invalid name for the new entailment. Should not use blank or '#' characters." );
                        return;
                    }  
                    
                    if ( isNumber( szNewEntailment.charAt(0) ) )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "Invalid name for the new entailment." );
                        return;
                    }  
                    
                    ArrayList arrTemp = new ArrayList();
                    TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTableModelsNewEnt().getRowSorter();
                    sorter.setRowFilter(null);
                    sorter = (TableRowSorter<TableModel>) m_view.getTableRulesNewEnt().getRowSorter();
                    sorter.setRowFilter(null);
                    
                    int iSize = m_view.getTableModelsNewEnt().getRowCount();
                    int iRule = m_view.getTableRulesNewEnt().getRowCount();
                    String netName = null;
                    // Here netName is the network of the first selected model, which matches the
                    // others because the earlier OK handler enforced a single network.
                    for ( int iCountRow = 0 ; iCountRow < iSize ; iCountRow++ ) {
                        String szSelected = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 4 ).toString();
                        if ( szSelected.equals( "true" ) )
                        {
                            if ( arrTemp.size() == 0 )
                                netName = m_view.getTableModelsNewEnt().getValueAt( iCountRow , 3 ).toString();
                            
                            arrTemp.add( m_view.getTableModelsNewEnt().getValueAt( iCountRow , 1 ).toString() );
                        }
                    }
                    
                    Object[] objModels = arrTemp.toArray();
                    
                    arrTemp.clear();
                    for ( int iCountRow = 0 ; iCountRow < iRule ; iCountRow++ )
                    {
                        String szSelected = m_view.getTableRulesNewEnt().getValueAt( iCountRow , 4 ).toString();
                        if ( szSelected.equals( "true" ) )
                            arrTemp.add( m_view.getTableRulesNewEnt().getValueAt( iCountRow , 0 ).toString() );
                    }
                    
                    // Only the model list is checked for emptiness at this point; the rulebase
                    // list goes to creation as it is.
                    final Object[] objRules = arrTemp.toArray();
                    
                    if ( objModels.length < 1 ){
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "You need at least one Model to create an Entailment" );
                        return;
                    }
                    
                    String entName = szNewEntailment;
                    if ( m_connManager.is19cDBorAfter() )
                        entName = netName + "#" + szNewEntailment;
                    
                    // As in the basic path, false means the name is already taken.
                    boolean bAvailable = m_model.isEntailmentAvailable( entName );
                    if ( !bAvailable )
                    {
                        JOptionPane.showMessageDialog(  m_view.getDialogCreateNewEnt(), "Entailment name already exist.\nEntailment was not created." );
                        return;
                    } 
                    
                    final String networkName = netName;
                    
                    SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>() 
                    {
                        @Override
                        protected Boolean doInBackground() throws Exception 
                        {
                             publish( 10 );
                             waitFor( 1000 );
                             // The remaining settings (hash partitions, degree of parallelism,
                             // destination model, components and options) are read from the
                             // advanced dialog inside CreateAdvanceEntailment, on this background
                             // thread.
                             boolean bCreated = CreateAdvanceEntailment( objModels , objRules , networkName );
                            return bCreated;
                        }

                        @Override
                        protected void process(List<Integer> chunks) 
                        {
                            setBusyCursor( m_view.getDialogAdvEnt() , "Creating Entailment" );
                        }

                        @Override
                        protected void done() 
                        {
                            boolean bCreated = false;
                            try{
                                bCreated = get();
                            }catch( Exception ex ) {
                                m_logger.error( "addListenersCreateAdvEnt()" , ex );
                            }    
                            setNormalCursor( m_view.getDialogAdvEnt() );
                            // The name is read again from the text field for the success message,
                            // since the handler's local is not visible here.
                            String szNewEntailment = m_view.getTextAdvEnt().getText();

                            if ( bCreated )
                            {
                                JOptionPane.showMessageDialog( m_view.getDialogCreateNewEnt(), "Entailment " + szNewEntailment + " created successfully" );
                                m_view.getDialogCreateNewEnt().dispose();
                                m_view.getDialogAdvEnt().dispose();
                                updateTableMain();
                            }
                            else
                            {
                                 String szError = "An error prevented the Entailment from being created\n";
                                 szError += "Error: \n" + m_model.getSemApisError();
                                 JOptionPane.showMessageDialog( m_view.getDialogCreateNewEnt(), szError );
                            }
                        }
                    };  
                    worker.execute();
                }catch( Exception ex )
                {
                    m_logger.error( "addListenersCreateAdvEnt()" , ex );
                }
           }
        });
        m_logger.log( "addListenersCreateAdvEnt()" , "Added addButtonCreateBasicEntListener" );
        
        m_view.addButtonCancelAdvEntListener( new ActionListener(){
           public void actionPerformed(ActionEvent ae) {
               // Closes only the advanced dialog; the create dialog stays open.
               m_view.getDialogAdvEnt().dispose();
           }
        });
        m_logger.log( "addListenersCreateAdvEnt()" , "Added addButtonCancelAdvEntListener" );
        m_logger.log( "addListenersCreateAdvEnt()" , "Finished" );
    }
    
    /**
     * Returns true only for the ASCII digits '0' to '9'; used to reject names that start with a
     * digit.
     */
    private boolean isNumber( char cValue )
    {
        char[] arrValues = { '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9'};
        for ( int iCount = 0 ; iCount < arrValues.length ; iCount++ )
        {
            if ( cValue == arrValues[ iCount ] )
                return true;
        }
        return false;
    }

    // MISC CODE   ///////////////////////////////////////////////////////////////////////////
    private boolean validateSelection( String szError ) 
    {
        // Returns true when a main-table row is selected. Otherwise it shows a message built from
        // the action word, for example "No element selected to copy.", and returns false;
        // exceptions also yield false.
        String szMethod = "validateSelection()";
        m_logger.log( szMethod , "Started" );
        try{
            int iRow = m_view.getTableMain().getSelectedRow();
            int iColumn = m_view.getTableMain().getColumnCount();
            
            if ( iRow >= 0 )
                return true;
            
            String szMessage = "No element selected to " + szError + ".";
            szMessage += "\nPlease select an entailment from the table.";
            JOptionPane.showMessageDialog( m_view , szMessage );
            return false;
        }catch( Exception ex ) {
            m_logger.error( szMethod , ex );
            return false;
        }finally{
            m_logger.log( szMethod , "Finished" );
        }
    } 
    ///////////////////////////////////////////////////////////////////////////////////////////
        
    private void waitFor( int iMillis )
    {
        // Sleeps on the calling thread; an interruption is logged and the method returns early.
        String szMethod = "waitFor()";
        m_logger.log( szMethod , "Started" );
        try{
            Thread.sleep( iMillis );
        }catch( Exception ex )
        {
            m_logger.log( szMethod , "No Wait allowed" );
        }
    }
    
    /**
     * The cursor change and the loader sit in separate try blocks, so a failure in one still lets
     * the other run.
     */
    private void setBusyCursor( Component component , String szTextLoader )
    {
        String szMethod = "setBusyCursor()";
        m_logger.log( szMethod , "Started" );
        try{
            m_logger.log( szMethod , "Cursor set to Busy" );
            component.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
        }
            
        try{
            m_logger.log( szMethod , "Show Animation" );
            m_animations.displayLoader( szTextLoader , component );
        }catch( Exception ex ) {
            m_logger.error( szMethod , ex );
        }
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Disposes whatever loader getDisplayLoader returns; if none was shown the exception is logged
     * and the cursor stays reset.
     */
    private void setNormalCursor( Component component )
    {
        String szMethod = "setNormalCursor()";
        m_logger.log( szMethod , "Started" );
        try{
            m_logger.log( szMethod , "Cursor set to normal" );
            component.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
        }      
        try{
            m_logger.log( szMethod , "Removing Animation" );
            m_animations.getDisplayLoader().dispose();
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
        }
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Returns true when every character is a digit, so "12" passes while "-1" and "1.5" fail. An
     * empty string passes because the loop never runs, which is why callers test isEmpty first; a
     * null input ends in the catch and returns false.
     */
    private boolean isNumber( String szValue )
    {
        String szMethod = "isNumber()";
        m_logger.log( szMethod , "Started" );
        
        try{
            int iASCII = 0;
            for ( int iCount = 0 ; iCount < szValue.length() ; iCount++ )
            {
                char cData = szValue.charAt( iCount );
                iASCII = (int)cData;

                // VALIDATE CHAR IS A NUMBER
                if ( ( iASCII < 48 ) // 0
                || ( iASCII > 57 ) )    // 9
                {
                    m_logger.log( szMethod , "ASCII: " + iASCII + "is not a number" );
                    return false;
                }
            }
        }catch( Exception ex ) {
            m_logger.error( szMethod , ex );
            m_logger.log( szMethod , "Finished" );
            return false;
        }
        m_logger.log( szMethod , "Finished" );
        return true;
    }
    
    //################################### DB CALLS CODE #################################
    private void updateTableMain()
    {
        String szMethod = "updateTableMain()";
        m_logger.log( szMethod , "Started" );
        // Reloads the list through the model first, so the table and the page controls below are
        // built from fresh data.
        m_model.updateEntailments( true );
        JTable table = m_view.getTableMain();
        setTableData( table , m_model.getEntailments() );
        // Resets the buttons and the page combo after every reload, which also re-enables them
        // after filter or show-all turned them off.
        startTableControls();
        m_logger.log( szMethod , "Finished" );
    }
    
    private void startTableControls()
    {
        String szMethod = "startTableControls()";
        m_logger.log( szMethod , "Started" );
        
        try{
            // With 3 pages and current page 1, Next is enabled; with 1 page, Next is disabled.
            // Previous is always disabled here.
            if ( m_model.getEntailmentPages() == m_model.getCurrentEntailmentPage() ) {
                m_view.getButtonNextMain().setEnabled( false );
            }
            else {
                m_view.getButtonNextMain().setEnabled( true );
            }
            m_view.getButtonPreviousMain().setEnabled( false );
            m_view.getComboBoxMain().setEnabled( true );

            // Builds one entry per page, "1" to "N": 3 pages give {"1","2","3"}. A throwaway
            // JComboBox is created only to obtain a combo model holding those strings.
            String[] szElements = new String[ m_model.getEntailmentPages() ];
            for ( int iCount = 0 ; iCount < m_model.getEntailmentPages() ; iCount++ )
            {
                szElements[ iCount ] = (iCount+1) + "";
            }

            m_view.getComboBoxMain().setModel( new JComboBox( szElements ).getModel() );
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
        }
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Builds a new three-column model from the first three values of each row. A row with fewer
     * values throws before setModel is reached, so the table keeps its previous model and the
     * exception is logged.
     */
    private void setTableData( JTable jTable , Object[][] objResult )
    {
        String szMethod = "setTableData()";
        m_logger.log( szMethod , "Started" );
       try{
           DefaultTableModel tableModel = createTableModel( new String[]{ "Entailment" , "Owner" , "Network" } );
            
           for ( int iCount = 0 ; iCount < objResult.length ; iCount++ )
           {
               // The clone is shallow: it copies the row array, not the values it holds.
               Object[] objData = objResult[ iCount ].clone(); 
               tableModel.insertRow( tableModel.getRowCount() , new Object[]{ objData[ 0 ], objData[ 1 ], objData[ 2 ] } );
           }
           
           MyTableCellRender myRender = new MyTableCellRender( false );
           jTable.setModel( tableModel );
           jTable.setDefaultRenderer(Object.class, myRender);
           // Single selection is what lets copy, delete and properties read one row with
           // getSelectedRow.
           jTable.setSelectionMode( DefaultListSelectionModel.SINGLE_SELECTION ); // ONLY SELECT ONE ROW
           jTable.getTableHeader().setReorderingAllowed( false );                 // AVOID REORDERING OF COLUMNS
           m_logger.log( szMethod , "New Table Render: Single Selection, No Editing" );
           
           // A new sorter is bound to the new model on every rebuild, so any filter set earlier is
           // gone until a filter handler sets one again.
           addTableSorter( jTable );
           
           // Only the first column, the entailment name, gets a preferred width; the others keep
           // their default widths.
           int[] iColumn = { 320 };
           changeTableColumnSize( iColumn , jTable );
           m_logger.log( szMethod , "Column size: " + iColumn );
           
           int iMargin = 5;
           jTable.getColumnModel().setColumnMargin( iMargin );
           m_logger.log( szMethod , "Column Margin set to: " + iMargin );
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
        }     
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Returns a model with the given column names, or an empty model with no columns if building
     * it fails.
     */
    private DefaultTableModel createTableModel( String[] objColumnNames )
    {
        String szMethod = "createTableModel()";
        m_logger.log( szMethod , "Started" );
        try{
            m_logger.log( szMethod , "Started createTableModel(String[] objColumnNames)" );
            DefaultTableModel tableModel = new DefaultTableModel();

            tableModel.setColumnIdentifiers( objColumnNames );    
            m_logger.log( szMethod , "Finished createTableModel(String[] objColumnNames)" );
            return tableModel;
        } catch ( Exception ex ) {
            m_logger.error( szMethod , ex );
            return new DefaultTableModel();
        } finally {
            m_logger.log( szMethod , "Finished" );
        }
    }
    
    /**
     * The sorter is bound to whatever model the table holds now, so it must be added after
     * setModel; added earlier, it would sort the replaced model.
     */
    private void addTableSorter( JTable jTable )
    {
        String szMethod = "addTableSorter()";
        m_logger.log( szMethod , "Started" );
        
        try{
	        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>( jTable.getModel() );
                jTable.setRowSorter( sorter );
                m_logger.log( szMethod , "Added Sorter to Table" );
        }catch ( Exception ex ) {
            m_logger.error( szMethod , ex );
        }
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Size i applies to column i; if there are more sizes than columns, the widths set so far stay
     * and the exception is logged.
     */
    private void changeTableColumnSize( int[] iSizes , JTable jTable )
    {
        String szMethod = "addTableSorter()";
        m_logger.log( szMethod , "Started" );
        try{
            for ( int iCount = 0 ; iCount < iSizes.length ; iCount++ )
                jTable.getColumnModel().getColumn( iCount ).setPreferredWidth( iSizes[ iCount ] );
        }catch ( Exception ex ) {
            m_logger.error( szMethod , ex );
        }
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Has no catch of its own: a missing selection or a failed lookup throws to the caller, whose
     * done handler restores the cursor and logs the error.
     */
    private void showEntailmentProperties()
    {
        String szMethod = "showEntailmentProperties()";
        m_logger.log( szMethod , "Started" );
        // The row is read through view indices: column 0 is the entailment name, column 1 the
        // owner and column 2 the network.
        int iRow = m_view.getTableMain().getSelectedRow();
        String szEnt = m_view.getTableMain().getValueAt( iRow , 0 ).toString();
        String szOwner = m_view.getTableMain().getValueAt( iRow , 1 ).toString();
        String networkName = m_view.getTableMain().getValueAt( iRow , 2 ).toString();
        String entName = szEnt;
        if ( m_connManager.is19cDBorAfter() )
            entName = networkName + "#" + szEnt;
        
        // Elements 2 and 3 of the content info are read as the index view name and the status; the
        // models and rulebases come from separate lookups using the same qualified name.
        Object[] objEnt = m_model.getEntContentInfo( entName );
        String szIndexViewName = objEnt[ 2 ].toString();
        String szStatus = objEnt[ 3 ].toString();
        Object[][] objModels = m_model.getEntModelsInfo( entName );
        Object[][] objRules = m_model.getEntRulesInfo( entName );
        showEntailmentInfo( objModels , objRules , szOwner , szEnt , szIndexViewName , szStatus );
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Order matters: the dialog must exist before its tables are configured, and the sorters must
     * be installed before the filter listeners run, because those handlers fetch the table's row
     * sorter and call setRowFilter on it.
     */
    private void showCreateEntailment()
    {
        String szMethod = "showCreateEntailment()";
        m_logger.log( szMethod , "Started" );
        try{
            // The dialog is built from the model's real models and rulebases, which fill the two
            // selection tables.
            m_view.displayCreateNewEntDialog( m_model.getRealModels() , m_model.getRulebases() );
            m_view.getTableRulesNewEnt().getColumnModel().setColumnMargin( 5 );
            m_view.getTableModelsNewEnt().getColumnModel().setColumnMargin( 5 );
            
            addTableSorter( m_view.getTableModelsNewEnt() );
            addTableSorter( m_view.getTableRulesNewEnt() );
            
            m_view.getTableModelsNewEnt().getTableHeader().setReorderingAllowed( false );
            m_view.getTableRulesNewEnt().getTableHeader().setReorderingAllowed( false );
            
            addListenersCreateEnt();
            
            // Position the component
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            int WWith = m_view.getDialogCreateNewEnt().getSize().width;      // get subJFrame width
            int WHeigth = m_view.getDialogCreateNewEnt().getSize().height;   // get subJFrame height
            int x = (dim.width - WWith)/2;
            int y = (dim.height - WHeigth)/2;
            m_view.getDialogCreateNewEnt().setLocation(x, y);
            
            m_view.getDialogCreateNewEnt().setVisible( true );
         }catch( Exception ex )
         {
             m_logger.error( szMethod , ex );
         }
         m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Builds the info dialog, centres it, then restores the main window's cursor and disposes the
     * loader before making the dialog visible.
     */
    private void showEntailmentInfo( Object[][] objModels , Object[][] objRules , String szOwner , String szEntName , 
                                    String szIndexViewName , String szStatus )
    {
        String szMethod = "showEntailmentInfo()";
        m_logger.log( szMethod , "Started" );
        try{
            m_view.displayEntailmentInfo( objModels , objRules , szOwner , szEntName , szIndexViewName , szStatus );
            
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            int WWith = m_view.getDisplayEntInfo().getSize().width;      // get subJFrame width
            int WHeigth = m_view.getDisplayEntInfo().getSize().height;   // get subJFrame height
            int x = (dim.width - WWith)/2;
            int y = (dim.height - WHeigth)/2;
            m_view.getDisplayEntInfo().setLocation(x, y);
            
            setNormalCursor( m_view );
            m_view.getDisplayEntInfo().setVisible( true );
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
        }
        m_logger.log( szMethod , "Finished" );
    }
    
    /**
     * Called from the advanced worker's background thread. It reads the dialog's settings,
     * qualifies the name from 19c on, and returns false if anything throws.
     */
    private boolean CreateAdvanceEntailment( Object[] objModels , Object[] objRules , String networkName )
    {
        String szMethod = "CreateAdvanceEntailment()";
        m_logger.log( szMethod , "Started" );
        try{
            String szHash = m_view.getTextAdvEntHash().getText();
            // Hash partitions default to 2: an empty field or "x" gives 2, "8" gives 8, and a
            // digit string too large for an int passes isNumber but fails parseInt, so it stays 2.
            int iHash = 2;
            if ( !szHash.isEmpty() && isNumber( szHash ) )
            {
                m_logger.log( szMethod , "HASH_PART set to user input of: " + szHash );
                try{
                    iHash = Integer.parseInt( szHash );
                }catch( NumberFormatException ex ) {
                    m_logger.log( szMethod , "HASH_PART set to default value of: 2" );
                }
            } 
            else
                m_logger.log( szMethod , "HASH_PART set to default value of: 2" );
            
            String szDOP = m_view.getTextAdvEntDOP().getText();
            // Degree of parallelism follows the same rule: blank or non-digit input, or a value
            // that overflows int, leaves the default of 2.
            int iDOP = 2;
            if ( !szDOP.isEmpty() && isNumber( szDOP ) )
            {
                m_logger.log( szMethod , "DOP set to user input of: " + szDOP );
                try{
                    iDOP = Integer.parseInt( szDOP );
                }catch( NumberFormatException ex ) {
                    m_logger.log( szMethod , "DOP set to default value of: 2" );
                }
            } 
            else
                m_logger.log( szMethod , "DOP set to default value of: 2" );
            
            String szDestModel = m_view.getTextDestModel().getText();
            String szNewEntailment = m_view.getTextAdvEnt().getText();
            if ( m_connManager.is19cDBorAfter() )
                szNewEntailment = networkName + "#" + szNewEntailment;
            
            // The component selection depends on the chosen rulebases, so the rule list is passed
            // in; options and enable flags are read straight from the dialog.
            Object[] objComp = m_view.getAdvEntComp( objRules );
            Object[] objOptions = m_view.getAdvEntOptions();
            
            boolean[] bEnable = m_view.getAdvEntEnable();
            
            boolean bCreated = m_model.createAdvanceEntailment( szNewEntailment , szDestModel , objModels , objRules , objComp , objOptions , bEnable , iDOP , iHash );
            return bCreated;
        }catch( Exception ex )
        {
            m_logger.error( szMethod , ex );
            return false;
        }
        finally{
            m_logger.log( szMethod , "Finished" );
        }
    }
    
    /**
     * Calls setInfComponents once for each selected rulebase name. The rows are read through the
     * JTable, so only rows not hidden by a filter are seen; both filters were cleared by the
     * create dialog's OK handler on the way here.
     */
    private void setInfComponentsEnable()
    {
        String szMethod = "setInfComponentsEnable()";
        m_logger.log( szMethod , "Started" );
        
        ArrayList arrTemp = new ArrayList();
        int iRules = m_view.getTableRulesNewEnt().getRowCount();
        for ( int iCountRow = 0 ; iCountRow < iRules ; iCountRow++ )
        {
            String szSelected = m_view.getTableRulesNewEnt().getValueAt( iCountRow , 4 ).toString();
            if ( szSelected.equals( "true" ) )
                arrTemp.add( m_view.getTableRulesNewEnt().getValueAt( iCountRow , 0 ).toString() );
        }
        Object[] objRules = arrTemp.toArray();
        for ( int iCount = 0 ; iCount < objRules.length ;  iCount++ )
            m_view.setInfComponents( objRules[ iCount ].toString() );
        
        m_logger.log( szMethod , "Finished" );
    }
}
