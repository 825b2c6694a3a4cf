/*
 * Drives the statistics window of the Protege plugin. It builds the model and view, wires the
 * window's buttons, combo box and filter field to handlers, and keeps the JTable in step with the
 * model's paged, full or filtered data. Database work (analyze, delete, export, import, table
 * creation) runs in SwingWorker tasks: process() shows a busy cursor and loader, and done()
 * restores the cursor and reports either a success text or the model's error text. The three table
 * rebuild paths (refreshTable, changePage, showAll) each replace the table model, renderer and row
 * sorter and then reset the paging controls. On databases reported as 19c or later, elements are
 * addressed as network#name instead of by name alone.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.statistics;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MyTableCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Provides instance ControllerStats for the View and Model
 */
public class ControllerStats implements OracleProtegeClientMessageConstants{

	//Constants
	private final String INFO = "Choose results per page:\n";
	/**
	 * Header labels for the three table columns. Every rebuild passes them in this order, and
	 * column reordering is disabled, so handlers can read name, type and network at view column
	 * indexes 0, 1 and 2.
	 */
	private final String NAME = "Name";
	private final String TYPE = "Type";
	private final String NETWORK = "Network";
	/**
	 * Loader captions for setBusyCursor. UPDATE is used for table reloads and EXECUTE for database
	 * operations.
	 */
	private final String UPDATE = "Updating";
	private final String EXECUTE = "Executing";
	/**
	 * Success texts shown by the done() methods when the worker's boolean result is true; on false
	 * the model's getError() text is shown instead.
	 */
	private final String ANALYSIS = "Analysis executed";
	private final String DELETE = "Statistics Deleted";
	private final String STATT = "Statistics Table Created";
	private final String EXPORT = "Statistics Exported";
	private final String IMPORTS = "Statistics Imported";
	/**
	 * Confirmation text for the Delete handler. Any answer other than Yes, including closing the
	 * dialog, cancels the delete.
	 */
	private final String CDELETE = "Do you wish to delete the statistics?";
	private final String WARNING = "Warninng";
	private final String CHOOSE = "Select";
	private final String TABLES = "Select Statistics Table";
	private final String NSTATS = "Choose new name for stats table";
	private final String IMPORT = "Select Statistics to Import";
	private final String NO_STATS = "No stat tables found.";
	/**
	 * Shown when an action that needs a row finds getSelectedRow() at -1. The export dialog's OK
	 * handler returns silently instead.
	 */
	private final String NO_TABLE_SELECTED = "Select a statistics table to perform action.";
	    
    //Instances
	private ModelStats m_model;
	/**
	 * The view owns the main window, table, controls and export dialog; the model supplies row
	 * data, paging state, the chosen stats table and the last error text.
	 */
	private ViewStats m_view;
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private OWLWorkspace m_workspace;
	private ConnectionManager m_connManager;
	/**
	 * Recreated on every table rebuild and installed as the default renderer for Object cells.
	 */
	MyTableCellRender m_render;
	
	//UI Elements
	private AnimationManager m_loader = new AnimationManager("black_loader.gif");
	
	/**
	 * Constructor
	 * 
	 * @param workspace
	 * @param connManager
	 */
	public ControllerStats(OWLWorkspace workspace, ConnectionManager connManager){	
		// Order matters here: model and view must exist before addListeners registers handlers on
		// the view's controls, and the table is filled before setVisible, so the window first
		// appears with data.
		m_workspace = workspace;
		m_connManager = connManager;
		m_model = new ModelStats(workspace, connManager);
		m_view = new ViewStats(workspace, connManager);
		addListeners();
		
		//Set location to middle of screen, slightly above center
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int WWith = m_view.getMainGUI().getSize().width;
        int WHeigth = m_view.getMainGUI().getSize().height;
        int x = (dim.width - WWith) / 2;
        int y = (dim.height - WHeigth) / 2;
        // Lifts the window by a third of its centered top margin. Example: on a 1920x1080 screen,
        // a 600x400 window gives x = 660 and centered y = 340; the offset is 340/3 = 113, so the
        // window is placed at (660, 227).
        int yoffset = ((dim.height - WHeigth) / 2)/3;
        y -= yoffset;
		m_view.getMainGUI().setLocation(x, y);		
		refreshTable();
		m_view.getMainGUI().setVisible(true);
	}
	
	/**
	 * Add Listeners to the Buttons in the UI
	 */
	private void addListeners(){
		// Each handler below captures szMethod, so its log entries are tagged with this method's
		// name even when they run long after it returns.
		String szMethod = "addListeners()";
		m_logger.log(szMethod, "Started");
		
		//Update Button
		m_view.addListenerUpdate(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
	        	SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

	        		@Override
	        		protected Boolean doInBackground() throws Exception {
	        			
	        			// The published value is never read. publish only makes process() run on
	        			// the event thread to show the busy cursor and loader, and done() always
	        			// removes them. The table is rebuilt on the event thread, which alone may
	        			// change Swing components.
	        			publish(10);
	        			SwingUtilities.invokeAndWait(new Runnable() {
	        				public void run() {
	        					refreshTable();
	        				}
	        			});
	        			// done() runs only after doInBackground returns, so this pause keeps the
	        			// busy cursor and loader up for at least half a second after the rebuild.
	        			waitFor(500);
	        			
	        			return true;        			
	        		}
	        		
	        		protected void process(List<Integer> chunks) {
	        			setBusyCursor(m_view.getMainGUI(), UPDATE);
	        		}
	        		
					protected void done() {
						setNormalCursor(m_view.getMainGUI());			
					}
	        	};
	        	        	
	        	worker.execute();
	        }
	    });
		m_logger.log(szMethod, "Added Update Listeners");
		
		//Pagination Button
		m_view.addListenerPagination(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	try{
	        		
	        		// JOptionPane returns one of these strings or null on cancel, so parseInt
	        		// below only sees the listed values.
	        		Object[] possibilities = {"5","10","15","20","25","50","75","100"};
	        		String szOption = (String)JOptionPane.showInputDialog(
	                    m_view.getMainGUI(), INFO, "Pagination", JOptionPane.PLAIN_MESSAGE, null, possibilities, "5");
	        		
	        		//Pagination Changed
	        		if(szOption != null && szOption.length() > 0){
	        			m_logger.log(szMethod, "Pagination changed to " + szOption);
		        		// The new page size goes into the model before the worker starts, so the
		        		// reload that follows runs after the change.
		        		m_model.setPagination(Integer.parseInt(szOption));
		        		
		        		SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

			        		@Override
			        		protected Boolean doInBackground() throws Exception {
			        			
			        			publish(10);
			        			SwingUtilities.invokeAndWait(new Runnable() {
			        				public void run() {
			        					refreshTable();
			        				}
			        			});
			        			waitFor(500);
			        			
			        			return true;        			
			        		}
			        		
			        		protected void process(List<Integer> chunks) {
			        			setBusyCursor(m_view.getMainGUI(), UPDATE);
			        		}
			        		
							protected void done() {
								setNormalCursor(m_view.getMainGUI());			
							}
			        	};
			        	        	
			        	worker.execute();
	        		}	
	        	
	        	}catch(Exception ex){
	        		m_logger.error(szMethod, ex);
	        	}	        	
	        }
	    });
		m_logger.log(szMethod, "Added Pagination Listeners");
		
		//Copy Button
		m_view.addListenerCopy(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	try{
		        	// Row and column are view indexes, so the copied row is the one as currently
		        	// sorted and shown. With no selection iRow is -1, and the exception getValueAt
		        	// throws for it is caught below and only logged.
		        	int iRow = m_view.getTable().getSelectedRow();
					int iRowSize = m_view.getTable().getColumnCount();
					Object[] objRowElements = new Object[iRowSize];
					for(int iCount=0; iCount < iRowSize; iCount++)
						objRowElements[iCount] = m_view.getTable().getValueAt(iRow, iCount);
					
					m_model.copyToClipboard(objRowElements);
	        	}catch(Exception ex){
	        		m_logger.error(szMethod, ex);
	        	}
	        }
	    });
		m_logger.log(szMethod, "Added Copy Listeners");	
		
		//Copy All Button
		m_view.addListenerCopyAll(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
		    	try{
		    		// JTable.getRowCount() counts view rows, so with a filter active only visible
		    		// rows are copied, in sort order. Example: 10 loaded rows with 3 passing the
		    		// filter give a 3x3 array.
		    		if(m_view.getTable() == null)
						return;
					else if(m_view.getTable().getRowCount() < 1)
						return;
					
					int iRow = m_view.getTable().getRowCount();
					int iColumn = m_view.getTable().getColumnCount();
					
					Object[][] objRowElements = new Object[iRow][iColumn];
					for(int iCountRow=0; iCountRow < iRow; iCountRow++)
						for(int iCountColumn = 0; iCountColumn < iColumn; iCountColumn++)
							objRowElements[iCountRow][iCountColumn] = m_view.getTable().getValueAt(iCountRow, iCountColumn);
					
					m_model.copyAllToClipboard(objRowElements);
	        	
	        	}catch(Exception ex){
	        		m_logger.error(szMethod, ex);
	        	}
			}
	    });
		m_logger.log(szMethod, "Added Copy All Listeners");
		
		//ShowALL 
		m_view.getShowAll().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
	        	// Same worker pattern as Update, but the event-thread step loads every element
	        	// instead of one page.
	        	SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

	        		@Override
	        		protected Boolean doInBackground() throws Exception {
	        			
	        			publish(10);
	        			SwingUtilities.invokeAndWait(new Runnable() {
	        				public void run() {
	        					showAll();
	        				}
	        			});
	        			waitFor(500);
	        			
	        			return true;        			
	        		}
	        		
	        		protected void process(List<Integer> chunks) {
	        			setBusyCursor(m_view.getMainGUI(), UPDATE);
	        		}
	        		
					protected void done() {
						setNormalCursor(m_view.getMainGUI());			
					}
	        	};
	        	        	
	        	worker.execute();
			}
	    });
		m_logger.log(szMethod, "Added Show All Listeners");
						
		//FILTER
		m_view.getFilter().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	// The button and the Enter key both filter. Typing alone does not, because
	        	// keyTyped and keyReleased do nothing.
	        	filterResults();
	        }
	    });
		
		m_view.getFilterText().addKeyListener(new KeyListener(){
			
			public void keyTyped(KeyEvent e) {}

				
			public void keyPressed(KeyEvent e){
				if (e. getKeyCode() == KeyEvent.VK_ENTER)
		        	filterResults();		      
		    }

			
			public void keyReleased(KeyEvent e){}
		});
		
		m_logger.log(szMethod, "Added Filter Listeners");
					
		//Next button
		m_view.getNext().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	// The model's page is advanced first, and the table is then rebuilt from the
	        	// model's current page. Next is disabled on the last page by the rebuild methods.
	        	m_model.setPage(m_model.getCurrentPage()+1);
	        	changePage(m_model.getCurrentPage());
	        }
	    });
		m_logger.log(szMethod, "Added Next Listeners");
		
		//Previous Button
		m_view.getPrevious().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	// Previous is disabled on page 1 by changePage, which keeps this from stepping
	        	// below the first page through the button.
	        	m_model.setPage(m_model.getCurrentPage()-1);
	        	changePage(m_model.getCurrentPage());
	        }
	    });
		m_logger.log(szMethod, "Added Previous Listeners");	
			
		//Combo		
		m_view.getCombo().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	// Combo indexes are 0-based and pages 1-based. Example: selecting the third entry
	        	// (index 2) loads page 3.
	        	int iNext = m_view.getCombo().getSelectedIndex()+1;
	        	m_model.setPage(iNext);
	        	changePage(m_model.getCurrentPage());
			}	      
	    });
		m_logger.log(szMethod, "Added Combo Listeners");
		
		//Analyze Button
		m_view.addListenerAnalyze(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
				// Name, type and network are captured now, on the event thread, so the worker uses
				// the row selected when the button was pressed.
				int iRow = m_view.getTable().getSelectedRow();
				
				if(iRow < 0){
					JOptionPane.showMessageDialog(m_view.getMainGUI(), NO_TABLE_SELECTED);
					return;
				}
				
				String szName = m_view.getTable().getValueAt(iRow, 0).toString();
				String szType = m_view.getTable().getValueAt(iRow, 1).toString();
				String networkName = m_view.getTable().getValueAt(iRow, 2).toString();
				
				// Initial value 1, minimum 1, maximum 128, step 1, so the spinner model holds a
				// DOP in the range 1 to 128.
				SpinnerNumberModel sModel = new SpinnerNumberModel(1, 1, 128, 1);  
				JSpinner spinner = new JSpinner(sModel);				
				int option = JOptionPane.showOptionDialog(
					m_view.getMainGUI(),
				    spinner,
				    "Degree of Parallelism (DOP)",
				    JOptionPane.OK_CANCEL_OPTION,
				    JOptionPane.QUESTION_MESSAGE, null, null, null);
				
				// Only OK starts the analysis; Cancel or closing the dialog drops it.
				if (option == JOptionPane.OK_OPTION){
					
					int iDOP;
					try {
						iDOP = sModel.getNumber().intValue();
					}catch(Exception ex) {
						JOptionPane.showMessageDialog(m_view.getMainGUI(), "Invalid DOP", "Error", JOptionPane.ERROR_MESSAGE);		
						return;
					}
					
					SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
	
		        		@Override
		        		protected Boolean doInBackground() throws Exception {
		        			
		        			publish(10);
		        			waitFor(250);
		        			boolean bStatus = false;
		        			// Example for 19c or later: network NET1 and name MODEL1 are sent as
		        			// "NET1#MODEL1". Older databases get "MODEL1".
		        			if (!m_connManager.is19cDBorAfter()) {
		        				bStatus = m_model.makeAnalysys(szName, szType, iDOP);
		        			} else {
		        				bStatus = m_model.makeAnalysys((networkName + "#" + szName), szType, iDOP);
		        			}
		        			
		        			return bStatus;
		        		}
		        		
		        		protected void process(List<Integer> chunks) {
		        			setBusyCursor(m_view.getMainGUI(), EXECUTE);
		        		}
		        		
						// Runs on the event thread. The cursor and loader are restored before any
						// message dialog opens. get() returns the boolean from doInBackground; if
						// that threw, get() throws, and the exception is logged as a warning with
						// no dialog shown.
						protected void done() {
							
							setNormalCursor(m_view.getMainGUI());	
							
							try{
								boolean bAnalyzed = get();
								if(bAnalyzed)
									JOptionPane.showMessageDialog(m_view.getMainGUI(), ANALYSIS);
								else
									JOptionPane.showMessageDialog(m_view.getMainGUI(), m_model.getError());
							}catch(Exception ex){
								m_logger.warn(szMethod, ex);
							}
							
						}
		        	};
		        	        	
		        	worker.execute();
	        	
				}
	        }
	    });
		m_logger.log(szMethod, "Added Analyze Listeners");
		
		//Delete Button
		m_view.addListenerDelete(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
				// The confirmation comes before any worker is created, so a refusal leaves the
				// database untouched.
				int iRow = m_view.getTable().getSelectedRow();
				
				if(iRow < 0){
					JOptionPane.showMessageDialog(m_view.getMainGUI(), NO_TABLE_SELECTED);
					return;
				}
				
				String szName = m_view.getTable().getValueAt(iRow, 0).toString();
				String szType = m_view.getTable().getValueAt(iRow, 1).toString();
				String networkName = m_view.getTable().getValueAt(iRow, 2).toString();
				
				//Ask for confirmation
				int iOption = JOptionPane.showConfirmDialog(m_view.getMainGUI(), CDELETE, WARNING, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if(iOption != JOptionPane.YES_OPTION)
					return;
				
				SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

	        		@Override
	        		protected Boolean doInBackground() throws Exception {
	        			
	        			publish(10);
	        			waitFor(250);
	        			
	        			boolean bStatus = false;
	        			
	        			// Uses the same name qualification as Analyze, so delete targets the
	        			// element that analysis would.
	        			if (!m_connManager.is19cDBorAfter()) {
		        			bStatus = m_model.deleteAnalysys(szName, szType);
	        			} else {
	        				bStatus = m_model.deleteAnalysys((networkName + "#" + szName), szType);
	        			}
	        			
	        			return bStatus;
	        		}
	        		
	        		protected void process(List<Integer> chunks) {
	        			setBusyCursor(m_view.getMainGUI(), EXECUTE);
	        		}
	        		
					protected void done() {
						
						setNormalCursor(m_view.getMainGUI());	
						
						try{
							boolean bAnalyzed = get();
							if(bAnalyzed)
								JOptionPane.showMessageDialog(m_view.getMainGUI(), DELETE);
							else
								JOptionPane.showMessageDialog(m_view.getMainGUI(), m_model.getError());
						}catch(Exception ex){
							m_logger.warn(szMethod, ex);
						}
						
					}
	        	};
	        	        	
	        	worker.execute();
	        }
	    });
		m_logger.log(szMethod, "Added Analyze Listeners");
		
		//Button Choose
		m_view.addListenerChoose(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	try{
	        		// Lets the user pick the stats table that later export and import calls use.
	        		selectStatsTable();
	        	}catch(Exception ex){
	        		m_logger.warn(szMethod, ex);
	        	}
	        }
	    });
		m_logger.log(szMethod, "Added Select Table Listeners");
		
		
		//Button Export 
		m_view.addListenerExport(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
	        	int iRow = m_view.getTable().getSelectedRow();
				
				if(iRow < 0){
					JOptionPane.showMessageDialog(m_view.getMainGUI(), NO_TABLE_SELECTED);
					return;
				}
				
				String szName = m_view.getTable().getValueAt(iRow, 0).toString();
				String networkName = m_view.getTable().getValueAt(iRow, 2).toString();
								
				// Export needs a chosen stats table. If none is set the user is asked now, and
				// having no tables or cancelling ends the action.
				if(m_model.getStatsTable() == null)
					if(!selectStatsTable())
						return;
				
				// Opens the export dialog for the qualified element. The export itself runs later
				// from that dialog's OK handler.
				if (!m_connManager.is19cDBorAfter()) {
					showExport(szName);
				} else {
					showExport(networkName + "#" + szName);
				}
	        }
	    });
		
		m_logger.log(szMethod, "Added Export Listeners");
		
		//Button Import
		m_view.addListenerImport(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
	        	int iRow = m_view.getTable().getSelectedRow();
				
				if(iRow < 0){
					JOptionPane.showMessageDialog(m_view.getMainGUI(), NO_TABLE_SELECTED);
					return;
				}
				
				String szName = m_view.getTable().getValueAt(iRow, 0).toString();
				String szType = m_view.getTable().getValueAt(iRow, 1).toString();
				String networkName = m_view.getTable().getValueAt(iRow, 2).toString();
								
				// Same guard as Export: with no stats table chosen and none picked now, nothing is
				// imported.
				if(m_model.getStatsTable() == null)
					if(!selectStatsTable())
						return;
				
				if (!m_connManager.is19cDBorAfter()) {
					importStats(szName, szType);
				} else {
					importStats((networkName + "#" + szName), szType);
				}
	        }
	    });
		
		m_logger.log(szMethod, "Added Export Listeners");
		
		//Button Create Table
		m_view.addListenerCreateTable(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
        		// null means the dialog was cancelled. An empty string is not rejected here and
        		// goes on to the model. The value is final so the worker can capture it.
        		final String szTableName = JOptionPane.showInputDialog(m_view.getMainGUI(), NSTATS);
        		
        		if ( szTableName == null )
        			return;
        		
				SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

	        		@Override
	        		protected Boolean doInBackground() throws Exception {
	        			
	        			publish(10);
	        			waitFor(250);
	        			
	        			boolean bStatus = m_model.createStatsTable(szTableName);
	        			
	        			return bStatus;
	        		}
	        		
	        		protected void process(List<Integer> chunks) {
	        			setBusyCursor(m_view.getMainGUI(), EXECUTE);
	        		}
	        		
					protected void done() {
						
						setNormalCursor(m_view.getMainGUI());	
						
						try{
							boolean bAnalyzed = get();
							if(bAnalyzed)
								JOptionPane.showMessageDialog(m_view.getMainGUI(), STATT);
							else
								JOptionPane.showMessageDialog(m_view.getMainGUI(), m_model.getError());
						}catch(Exception ex){
							m_logger.warn(szMethod, ex);
						}
						
					}
	        	};
	        	        	
	        	worker.execute();
	        	
	        }
	    });
		
		m_logger.log(szMethod, "Added Create Table Listeners");
		m_logger.log(szMethod, "Finished");
	}
		
	public void addListenersExport(){
		
		// Called by showExport after the view has built the export dialog. It attaches OK and
		// Cancel handlers to that dialog's buttons.
		String szMethod = "addListenersExport()";
		m_logger.log(szMethod, "Started");
				
		//Button Export 
		m_view.getExportOK().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	
	        	// The row is read again when OK is pressed, not taken from when the dialog opened.
	        	// With no selection it returns without a message.
	        	int iRow = m_view.getTable().getSelectedRow();
				
				if(iRow < 0){
					return;
				}
				
				String szName = m_view.getTable().getValueAt(iRow, 0).toString();
				String szType = m_view.getTable().getValueAt(iRow, 1).toString();
				String networkName = m_view.getTable().getValueAt(iRow, 2).toString();
						
				SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

	        		@Override
	        		protected Boolean doInBackground() throws Exception {
	        			
	        			publish(10);
	        			waitFor(250);
	        			
	        			boolean bStatus = false;
	        			
	        			// The export name comes from the dialog's text field, and the cascade flag
	        			// from its checkbox state.
	        			if (!m_connManager.is19cDBorAfter()) {
		        			bStatus = m_model.exportStats(szName, szType, m_view.getExportName().getText(), m_view.getCheckboxCascade().getState());
	        			} else {
	        				bStatus = m_model.exportStats((networkName + "#" + szName), szType, m_view.getExportName().getText(), m_view.getCheckboxCascade().getState());
	        			}
	        			
	        			return bStatus;
	        		}
	        		
	        		protected void process(List<Integer> chunks) {
	        			setBusyCursor(m_view.getMainGUI(), EXECUTE);
	        		}
	        		
					protected void done() {
						
						setNormalCursor(m_view.getMainGUI());			
						
						try{
							boolean bAnalyzed = get();
							// The dialog closes only on success. On failure it stays open and the
							// model's error text is shown.
							if(bAnalyzed){
								JOptionPane.showMessageDialog(m_view.getMainGUI(), EXPORT);
								m_view.getExportGUI().dispose();
							}else
								JOptionPane.showMessageDialog(m_view.getMainGUI(), m_model.getError());
						}catch(Exception ex){
							m_logger.warn(szMethod, ex);
						}
						
					}
	        	};
	        	        	
	        	worker.execute();
	        }
	    });
		
		m_logger.log(szMethod, "Added Export Listeners");
		
		
		//Cancel
		m_view.getExportCancel().addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e){
	        	m_view.getExportGUI().dispose();
	        }
	    });
		
		m_logger.log(szMethod, "Added Cancel Listeners");
		m_logger.log(szMethod, "Finished");
				
	} 
		
	
	//#########################################
	//#########################################
	//######### INTERNAL METHODS ##############
	//#########################################
	//#########################################
	
	/**
	 * Updates the table in the UI
	 */
	private void refreshTable(){
		
		// Rebuilds the table from m_model.updateValues() and resets the paging controls. It runs
		// at construction and, through invokeAndWait, from the Update and Pagination workers, so
		// it runs on the event thread.
		String szMethod = "refreshTable()";
		
		try{
						
			m_logger.log(szMethod, "Started");
					
			// The window is disabled during the rebuild. It is re-enabled at the end and also in
			// the catch block, so a failure does not leave it locked.
			m_view.getMainGUI().setEnabled(false);
			Object[][] objResult;
						
			//Create the table
			JTable jTable = m_view.getTable();
			m_view.getShowAll().setEnabled(true);
			
			DefaultTableModel tableModel = createTableModel(new String[] { NAME, TYPE, NETWORK });
			
			//Get data
			objResult = m_model.updateValues();
			
			//Add data
			for(int iCount= 0; iCount < objResult.length; iCount++){
				// Each result row must hold at least three values. Only the first three (name,
				// type, network) go into the table.
				final Object[] objData = objResult[iCount].clone();
				final Object[] rowData = new Object[] {
					objData[0], objData[1], objData[2]
				};
				tableModel.insertRow(tableModel.getRowCount(), rowData);
			}
			
			m_render = new MyTableCellRender(false);

			//Add Table model to jTable
			jTable.setModel(tableModel);
			jTable.setDefaultRenderer(Object.class, m_render);
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			
			// TableRowSorter wraps the model it is given, so a new sorter has to be installed
			// after setModel. Any filter on the old sorter is dropped with it.
			addTableSorter(jTable);
			
			changeTableColumnSize(new int[]{210, 150, 210}, jTable);
			
			jTable.getColumnModel().setColumnMargin(5);
			
			//Enable / Disable buttons
			if(m_model.getPages() == m_model.getCurrentPage())
				m_view.getNext().setEnabled(false);
			else
				m_view.getNext().setEnabled(true);
			
			// Previous is disabled here without checking the current page, unlike changePage.
			m_view.getPrevious().setEnabled(false);
			m_view.getCombo().setEnabled(true);	
			
			// Builds the page list for the combo. iCount+1 is added as numbers before the
			// concatenation, so with 3 pages the entries are "1", "2", "3". With 0 pages the combo
			// is empty.
			String[] szElements = new String[m_model.getPages()];
			for(int iCount=0; iCount < m_model.getPages(); iCount++)
				szElements[iCount] = iCount+1 + "";
			m_view.getCombo().setModel(new JComboBox<String>(szElements).getModel());
			
			m_view.getMainGUI().setEnabled(true);
			
			m_logger.log(szMethod, "Finished");
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			m_view.getMainGUI().setEnabled(true);
		}
	}
	
	/**
	 * Changes the page based on the arrow button clicked
	 * 
	 * @param iPage
	 */
	private void changePage(int iPage){
		
		// Loads page iPage from m_model.getSubset and sets the Next, Previous and combo state from
		// the model's current page.
		String szMethod = "changePage()";
		
		try{
						
			m_logger.log(szMethod, "Started");
						
			// Only the upper bound is checked. Pages count from 1, which matches the Previous rule
			// and the combo index of page - 1 below.
			if(iPage > m_model.getPages())
				return;
			
			m_view.getMainGUI().setEnabled(false);
			Object[][] objResult;
						
			//Create the table
			JTable jTable = m_view.getTable();
			m_view.getShowAll().setEnabled(true);
			
			DefaultTableModel tableModel = createTableModel(new String[] { NAME, TYPE, NETWORK });
			
			//Get data
			objResult = m_model.getSubset(iPage);
			
			//Add data
			for(int iCount= 0; iCount < objResult.length; iCount++){
				final Object[] objData = objResult[iCount].clone();
				final Object[] rowData = new Object[] {
					objData[0], objData[1], objData[2]
				};
				tableModel.insertRow(tableModel.getRowCount(), rowData);
			}
			
			m_render = new MyTableCellRender(false);

			//Add Table model to jTable
			jTable.setModel(tableModel);
			jTable.setDefaultRenderer(Object.class, m_render);
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			
			addTableSorter(jTable);
			
			changeTableColumnSize(new int[]{210, 150, 210}, jTable);
			
			jTable.getColumnModel().setColumnMargin(5);
			
			//Enable / Disable buttons
			if(m_model.getPages() == m_model.getCurrentPage())
				m_view.getNext().setEnabled(false);
			else
				m_view.getNext().setEnabled(true);
			
			// Page 1 is the first page, so Previous is only enabled beyond it.
			if(m_model.getCurrentPage() == 1)
				m_view.getPrevious().setEnabled(false);
			else
				m_view.getPrevious().setEnabled(true);
			
			m_view.getCombo().setEnabled(true);	
			
			String[] szElements = new String[m_model.getPages()];
			for(int iCount=0; iCount < m_model.getPages(); iCount++)
				szElements[iCount] = iCount+1 + "";
			m_view.getCombo().setModel(new JComboBox<String>(szElements).getModel());
			// Keeps the combo showing the page just loaded. Example: page 4 selects index 3.
			m_view.getCombo().setSelectedIndex(m_model.getCurrentPage()-1);		
			
			m_view.getMainGUI().setEnabled(true);
						
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			m_view.getMainGUI().setEnabled(true);
		}finally{
			m_logger.log(szMethod, "Finished");
		}
	}
	
	/**
	 * Simple waiting mechanism added to a thread
	 * 
	 * @param iMillis
	 */
	private void waitFor(int iMillis){
		
		// Pauses the calling worker thread. An interruption or any other exception is logged, the
		// wait ends early and the caller goes on.
		String szMethod = "waitFor()";
		
		try{
			
			Thread.sleep(iMillis);
			
		}catch(Exception ex){
			m_logger.log(szMethod, "No Wait allowed");
		}
	}
	
	/**
	 * Sets the Mouse cursos to be busy
	 * 
	 * @param component
	 */
	private void setBusyCursor(Component component, String szTextLoader){
		
		// Called from the workers' process() on the event thread. It shows the wait cursor plus
		// the loader with the given caption over the component.
		String szMethod = "setBusyCursor()";
		
		try{
			
			m_logger.log(szMethod, "Cursor set to Busy");
			component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			m_loader.displayLoader(szTextLoader, component);
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Sets the Mouse cursos back to normal
	 * 
	 * @param component
	 */
	private void setNormalCursor(Component component){
		
		// Counterpart of setBusyCursor, called from every worker's done(). It restores the default
		// cursor and disposes the loader window that m_loader returns.
		String szMethod = "addTableSorter()";
		
		try{
			
			m_logger.log(szMethod, "Cursor set to normal");
			component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			m_loader.getDisplayLoader().dispose();
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Creates a customize Table model
	 * 
	 * @param objColumnNames
	 * @return DefaultTableModel
	 */
	private DefaultTableModel createTableModel(String[] objColumnNames){
		
		// Returns a model with only column headers set. On failure it returns an empty model with
		// no columns.
		String szMethod = "createTableModel()";
		
		try{
						
			m_logger.log(szMethod, "Started");
			
			DefaultTableModel tableModel = new DefaultTableModel();
			tableModel.setColumnIdentifiers(objColumnNames);	
			return tableModel;
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			return new DefaultTableModel();
		}finally{
			m_logger.log(szMethod, "Finished");
		}
		
	}
	
	/**
	 * Adds the row sorter mechanism to a JTable if available
	 * 
	 * @param jTable
	 */
	private void addTableSorter(JTable jTable){
		
		// The sorter enables header-click sorting and is the object filterResults later sets its
		// row filter on.
		String szMethod = "addTableSorter()";
		
		try{
			m_logger.log(szMethod, "Started");
			
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(jTable.getModel());
			jTable.setRowSorter(sorter);
			
			m_logger.log(szMethod, "Added Sorter to Table");
			m_logger.log(szMethod, "Finished");
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Resizes the columns in a customized way
	 * 
	 * @param iSizes
	 * @param jTable
	 */
	private void changeTableColumnSize(int[] iSizes, JTable jTable){
		
		// Sets preferred widths in column order: column i gets iSizes[i]. If there are more sizes
		// than columns, getColumn throws, the error is logged and the widths already set stay.
		String szMethod = "changeTableColumnSize()";		
		
		try{
			m_logger.log(szMethod, "Started");
	
			for(int iCount=0;iCount<iSizes.length;iCount++){
				jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
			}
			
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}finally{
			m_logger.log(szMethod, "Finished");
		}	
	}
	
	/**
	 * Filters the rows in the table based on the input typed.
	 */
	private void filterResults(){
		
		// Applies the filter text as a regular expression to the whole element list. While a
		// filter is active, the paging controls are disabled.
		String szMethod = "filterResults()";
		
		try{
			m_view.getNext().setEnabled(false);
			m_view.getPrevious().setEnabled(false);
        	m_view.getCombo().setEnabled(false);
									
			// showAll loads every element, so the filter searches the full set and not just the
			// current page. It also installs the fresh sorter fetched below.
			showAll();
						
			@SuppressWarnings("unchecked")
			TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) m_view.getTable().getRowSorter();
		    String szFilter = m_view.getFilterText().getText();
		     
		    // An empty filter clears the row filter and returns to the paged view. changePage
		    // re-enables the paging controls that showAll disabled.
		    if(szFilter.length() == 0){
		        sorter.setRowFilter(null);	 
		        changePage(m_model.getCurrentPage());
		    }else
		        sorter.setRowFilter(RowFilter.regexFilter(szFilter));
						         
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Displays the panel to export the statistics
	 * 
	 * @param szElement - the name of the element to export the stats
	 */
	private void showExport(String szElement){
		
		// Shows the export dialog for the element, qualified as network#name on 19c or later.
		String szMethod = "showExport()";
		
		try{
			m_logger.log(szMethod, "Started");
							
			// The view must build the dialog before addListenersExport attaches handlers to its OK
			// and Cancel buttons.
			m_view.exportStats(szElement);
			addListenersExport();
			
			//Set location to middle of screen, slightly above center
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int WWith = m_view.getExportGUI().getSize().width;
	        int WHeigth = m_view.getExportGUI().getSize().height;
	        int x = (dim.width - WWith) / 2;
	        int y = (dim.height - WHeigth) / 2;
	        // Same placement rule as the main window: centered, then raised by a third of the top
	        // margin.
	        int yoffset = ((dim.height - WHeigth) / 2)/3;
	        y -= yoffset;
			m_view.getExportGUI().setLocation(x, y);		
			
			m_view.getExportGUI().setVisible(true);
						
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}finally{
			m_logger.log(szMethod, "Finished");
		}
	}
	
	/**
	 * Gets data from DB and showns all the statistics. This operation may take sometime thus the use of Workers.
	 */
	private void showAll(){
		
		// Replaces the paged table with every element from getAvailableElements on the plugin's
		// connection. It runs on the event thread, from the Show All worker or from filterResults.
		String szMethod = "showAll()";
		
		try{
			
			m_logger.log(szMethod, "Started");
			
			m_view.getMainGUI().setEnabled(false);
			Object[][] objResult;
						
			//Create the table
			JTable jTable = m_view.getTable();
			// Show All stays disabled while the full list is on screen. refreshTable and
			// changePage enable it again.
			m_view.getShowAll().setEnabled(false);
			
			DefaultTableModel tableModel = createTableModel(new String[] { NAME, TYPE, NETWORK });
			
			//Get data
			objResult = m_model.getAvailableElements(m_connManager.getConnectionDBC());
			
			//Add data
			for(int iCount= 0; iCount < objResult.length; iCount++){
				final Object[] objData = objResult[iCount].clone();
				final Object[] rowData = new Object[] {
					objData[0], objData[1], objData[2]
				};
				tableModel.insertRow(tableModel.getRowCount(), rowData);
			}
			
			m_render = new MyTableCellRender(false);

			//Add Table model to jTable
			jTable.setModel(tableModel);
			jTable.setDefaultRenderer(Object.class, m_render);
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			
			addTableSorter(jTable);
			
			changeTableColumnSize(new int[]{210, 150, 210}, jTable);
			
			jTable.getColumnModel().setColumnMargin(5);
			
			//Enable / Disable buttons
			m_view.getNext().setEnabled(false);
			m_view.getPrevious().setEnabled(false);
			m_view.getCombo().setEnabled(false);	
			
			// Empties the combo, since the full list has no pages.
			String[] szElements = new String[0];
			m_view.getCombo().setModel(new JComboBox<String>(szElements).getModel());
			
			m_view.getMainGUI().setEnabled(true);
			m_logger.log(szMethod, "Finished");
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			m_view.getMainGUI().setEnabled(true);
		}
				
	}
	
	/**
	 * Allows the user to select the statistics table to be used for various purposes.
	 * 
	 * @return boolean operation success or failure
	 */
	private boolean selectStatsTable(){
		
		// Returns true only when a table was listed, chosen and stored in the model. Export and
		// import stop when it returns false.
		String szMethod = "selectStatsTable()";
		
		try{			
			m_logger.log(szMethod, "Started");
			
			Object[] tables = m_model.getTables();
			
			// With no stats tables there is nothing to choose, so the user is told and false is
			// returned.
			if(tables == null || tables.length < 1){
				JOptionPane.showMessageDialog(m_view.getMainGUI(), NO_STATS);
				return false;
			}
				
			String szTable = (String) JOptionPane.showInputDialog(
					m_view.getMainGUI(),
		            TABLES,
		            CHOOSE,
		            JOptionPane.PLAIN_MESSAGE,
		            null,
		            tables,
		            tables[0]);
			
			// null means the user cancelled the dialog.
			if ( szTable == null )
				return false;
			
			m_model.setStatsTable(szTable);
			// The title shows the table in use, since later operations act on it.
			m_view.getMainGUI().setTitle("Statistics - Using Table: " + szTable);
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true once the import worker has been started, not when the import succeeds; the
	 * outcome is shown in done(). The Import handler ignores the return value.
	 */
	private boolean importStats(final String szName, final String szType){
		
		String szMethod = "importStats()";
		
		try{
			m_logger.log(szMethod, "Started");
			
			Object[] tables = m_model.getExportedStats();
			
			if(tables == null || tables.length < 1){
				JOptionPane.showMessageDialog(m_view.getMainGUI(), NO_STATS);
				return false;
			}
				
			final String szStats = (String) JOptionPane.showInputDialog(
					m_view.getMainGUI(),
		            IMPORT,
		            CHOOSE,
		            JOptionPane.PLAIN_MESSAGE,
		            null,
		            tables,
		            tables[0]);
			
			if ( szStats == null )
				return false;
			
			// The stats name is the text before the first space. Example: "STATS_A 12" gives
			// "STATS_A". With no space, indexOf returns -1, substring throws, and the exception is
			// logged and false is returned with no dialog.
			final String szImport = szStats.substring(0, szStats.indexOf(' '));
			m_logger.log(szMethod, "Stats table " + szImport + " selected");
			
			SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){

        		@Override
        		protected Boolean doInBackground() throws Exception {
        			
        			publish(10);
        			waitFor(250);
        			
        			// szName is already qualified by the caller on 19c or later, and szImport
        			// names the exported stats chosen above.
        			boolean bStatus = m_model.importStats(szName, szType, szImport);
        			
        			return bStatus;
        		}
        		
        		protected void process(List<Integer> chunks) {
        			setBusyCursor(m_view.getMainGUI(), EXECUTE);
        		}
        		
				protected void done() {
					
					setNormalCursor(m_view.getMainGUI());	
					
					try{
						boolean bAnalyzed = get();
						if(bAnalyzed)
							JOptionPane.showMessageDialog(m_view.getMainGUI(), IMPORTS);
						else
							JOptionPane.showMessageDialog(m_view.getMainGUI(), m_model.getError());
					}catch(Exception ex){
						m_logger.warn(szMethod, ex);
					}
					
				}
        	};
        	        	
        	worker.execute();
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			return false;
		}
		
		return true;
	}
}
