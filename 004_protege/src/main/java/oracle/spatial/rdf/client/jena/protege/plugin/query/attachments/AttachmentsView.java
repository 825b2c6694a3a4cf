/*
 * Builds a modal Swing dialog in which the user ticks models and rulebases in two checkbox tables
 * and sees the ticked rows mirrored in two read-only lists below them. displayAttachmentSelection
 * must run before any other member is used, because it creates every component the getters and
 * listener methods touch. For each source table, a property-change listener keeps the matching
 * selected list in step by adding or removing (name, network) rows. Callers show the dialog, wire
 * the buttons and filter fields through the package-private add methods, and read the result with
 * getSelectedModels, getSelectedRules and getSelectedNetwork.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.attachments;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CheckBoxRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;

import org.protege.editor.owl.model.OWLWorkspace;

public class AttachmentsView {

	/**
	 * Shared logger. Every call passes the calling method's name as a tag before the message.
	 */
	private AgnesDebugUtils					m_logger		= AgnesDebugUtils.getInstance();
	private OWLWorkspace					m_workspace;
	private JDialog							m_DialogGUI;
	/**
	 * The first two tables hold the caller's rows with a checkbox in column 4. The selected tables
	 * hold only the ticked rows as (name, network) pairs.
	 */
	private JTable							m_tableModels,
											m_tableRules,
											tableSelectedModels,
											tableSelectedRules;
	private JScrollPane						m_scrollModels,
											m_scrollRules;
	private JButton							m_buttonOK,
											m_buttonCancel,
											m_buttonFilterModel,
											m_buttonFilterRulebase;
	/**
	 * The filter fields and buttons only collect input; any filtering happens in listeners that
	 * callers attach through the add methods.
	 */
	private JTextField						m_textFilterModel,
											m_textFilterRulebase;

	/**
	 * Only stores the workspace; no Swing component exists until displayAttachmentSelection is
	 * called.
	 */
	public AttachmentsView(OWLWorkspace workspace) {
		this.m_workspace = workspace;
	}

	/** <P><b>Description:</b> This method creates the Attachment Selection GUI.
	 *
     */
	public void displayAttachmentSelection( Object[][] objModels,
												Object[][] objRules,
												Component parent) {
		String szMethod 		= "displayAttachmentSelection()";
		
		m_logger.log(szMethod, "Started");
		
		m_logger.log(szMethod, "Starting Attachment Selection User Interface");
        
        String szTitleName 			= "Attachment Selection";
        m_logger.log(szMethod, "Window Title: " + szTitleName);
        

        // The parent is cast to Window, so a non-window component throws ClassCastException.
        // Application-modal blocks the other windows once the caller makes the dialog visible.
        m_DialogGUI 				= new JDialog( (Window)parent, szTitleName, Dialog.ModalityType.APPLICATION_MODAL);
        
        //Set Window to be Centered
        m_DialogGUI.setLocationRelativeTo(parent);
        
        //Nullify resources for the Frame upon closing the window
        m_DialogGUI.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
        
        //Sizes for window
        m_DialogGUI.setSize(new Dimension(800, 500));
        // Window enforces the 800x500 minimum, so the later pack() cannot shrink the dialog to the
        // 600-wide preferred size.
        m_DialogGUI.setMinimumSize(new Dimension(800, 500));
        m_DialogGUI.setPreferredSize(new Dimension(600, 500));
        m_DialogGUI.setMaximumSize(new Dimension(800, 500));
        
        //User cannot resize window
        m_DialogGUI.setResizable(false);
        
        m_logger.log(szMethod, "Size: 800, 500");
        
        
        /***************************************************************
         *****		START OF TOP PANEL CREATION						****
         ***************************************************************/
        
        //Initialize filter box
        Box boxTop				= Box.createHorizontalBox();
        m_logger.log(szMethod, "Top Panel Created");
        
        m_textFilterModel		= new JTextField();
        m_textFilterRulebase	= new JTextField();
        m_logger.log(szMethod, 	"Created Filter Inputs");
        
        m_buttonFilterModel	= new JButton("Filter");
        m_buttonFilterRulebase	= new JButton("Filter");
        m_logger.log(szMethod, "Created Filter Buttons");
        
        // The order of adds places the model filter on the left and the rulebase filter on the
        // right, matching the tables below.
        boxTop.add(m_textFilterModel);
        boxTop.add(m_buttonFilterModel);
        
        boxTop.add(m_textFilterRulebase);
        boxTop.add(m_buttonFilterRulebase);

        m_logger.log(szMethod,	"Filters Added to Top Panel");
        
        /***************************************************************
         *****		START OF CENTER PANEL CREATION					****
         ***************************************************************/
        JPanel panelCenter		= new JPanel();
        // One row with two cells splits the width evenly: models on the left, rulebases on the
        // right, in the order added later.
        panelCenter.setLayout(new GridLayout(1,2));
        m_logger.log(szMethod, "Panel Center Created");
        
        m_scrollModels				= new JScrollPane();
        m_scrollRules			= new JScrollPane();
        m_logger.log(szMethod, "Created Scroll Panes");
        
        //Table Headers
        Object[] columnModels = {"Model ID", "Model Name", "Owner", "Network", "Select"};
        // Both headers have five columns. Column 3 is the network and column 4 holds the check
        // state that the change listener reads. Rows shorter than five get null padding from
        // DefaultTableModel, which makes the listener's toString call fail.
        Object[] columnVirtual = {"Rulebase", "Owner", "Status", "Network", "Select"};

        m_logger.log(szMethod, "Models & Rules Headers Added");
        
        m_tableModels = new JTable(new DefaultTableModel(objModels, columnModels)) {
			@Override
        	public boolean isCellEditable(int row, int col)
            {
				// Only the Select column (index 4) is editable; columns 0 to 3 are display-only.
				if(col<4) return false ;
                return true;
            }
        };
        m_tableModels.setShowGrid(true);
        m_tableModels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableModels.setDefaultRenderer(Object.class, new TableRender());
        m_tableModels.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        m_scrollModels.setViewportView(m_tableModels);
        
        // DefaultTableModel reports Object as every column's class, so the Boolean defaults would
        // never be picked by type. Setting the editor and renderer on column 4 directly is what
        // makes it show and edit as a checkbox.
        TableColumn columnTableModel	= m_tableModels.getColumnModel().getColumn(4);
        columnTableModel.setCellEditor(m_tableModels.getDefaultEditor(Boolean.class));
        columnTableModel.setCellRenderer(m_tableModels.getDefaultRenderer(Boolean.class));
        
        m_logger.log(szMethod,	"Table Models Created");
        
        m_tableRules = new JTable(new DefaultTableModel(objRules, columnVirtual)) {
			@Override
        	public boolean isCellEditable(int row, int col)
            {
				// Same rule as the models table: only column 4 can be toggled.
				if(col<4) return false ;
                return true;
            }
        };
        m_tableRules.setShowGrid(true);
        m_tableRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableRules.setDefaultRenderer(Object.class, new TableRender());
        m_tableRules.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        m_scrollRules.setViewportView(m_tableRules);
        
        TableColumn columnTableRule	= m_tableRules.getColumnModel().getColumn(4);
        columnTableRule.setCellEditor(m_tableRules.getDefaultEditor(Boolean.class));
        columnTableRule.setCellRenderer(m_tableRules.getDefaultRenderer(Boolean.class));
        
        m_logger.log(szMethod,	"Table Rules Created");
        
        // Only the first four columns get widths; the Select column keeps its default width.
        changeTableColumnSize(new int[] { 75 , 150 , 100 , 75 } , m_tableModels);
        changeTableColumnSize(new int[] { 125 , 125 , 75 , 75 } , m_tableRules);
        
        panelCenter.add(m_scrollModels);
        panelCenter.add(m_scrollRules);
        m_logger.log(szMethod, "Tables Added to Center Panels");
        
        
        /***************************************************************
         *****		START OF BOTTOM PANEL CREATION					****
         ***************************************************************/
        JPanel panelBottom		= new JPanel();
        JPanel panelSelected	= new JPanel();
        panelSelected.setLayout(new GridLayout(1,2));
        
        Box boxBottom			= Box.createHorizontalBox();
        panelBottom.setLayout(new BoxLayout(panelBottom,
	    									BoxLayout.PAGE_AXIS));
        m_logger.log(szMethod, "Bottom Panel Created");
        
        m_buttonOK				= new JButton("Select");
        m_buttonCancel			= new JButton("Cancel");
        m_logger.log(szMethod, "Commit Buttons Created");
        
        // Starts empty with key and network columns; rows arrive only through the change listener,
        // and no cell is editable.
        tableSelectedModels 		= new JTable(new DefaultTableModel(new Object [][] {}, 
																		 new Object [] { "Selected Models", "Network" })
        														 ) {
			@Override
		    public boolean isCellEditable(int row, int col)
		    {
				return false ;
		    }
		};
        tableSelectedModels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableSelectedModels.setDefaultRenderer(Object.class, new TableRender());
        
        JScrollPane scrollModels = new JScrollPane();
        scrollModels.setPreferredSize(new Dimension(400, 100));
        scrollModels.setMaximumSize(new Dimension(400, 100));
        scrollModels.setViewportView(tableSelectedModels);
        
        // For models, the key copied into the list is column 1, the model name.
        addTableChangeListener(m_tableModels, 
        					   tableSelectedModels, 
        					   "Selected Models", 
        					   1);
        
        m_logger.log(szMethod,	"List Selected Models Created");
        
        tableSelectedRules = new JTable(new DefaultTableModel(new Object [][] {}, 
															    							new Object [] { "Selected Rulebases", "Network" })
																							) {
				@Override
		    	public boolean isCellEditable(int row, int col)
		    	{
					return false ;
		    	}
		};
        tableSelectedRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableSelectedRules.setDefaultRenderer(Object.class, new TableRender());
        
        JScrollPane scrollRules = new JScrollPane();
        scrollRules.setPreferredSize(new Dimension(400, 100));
        scrollRules.setMaximumSize(new Dimension(400, 100));
        scrollRules.setViewportView(tableSelectedRules);
        
        // For rulebases, the key is column 0, the rulebase name.
        addTableChangeListener(m_tableRules, 
        					   tableSelectedRules, 
        					   "Selected Rulebases", 
        					   0);
        
        m_logger.log(szMethod,	"List Selected Rules Created");
        
        panelSelected.add(scrollModels);
        panelSelected.add(scrollRules);
        
	    // The glue absorbs the spare width, pushing Select and Cancel to the right edge.
	    boxBottom.add(Box.createHorizontalGlue()); 
	    boxBottom.add(m_buttonOK);
	    boxBottom.add(m_buttonCancel);
	    
        panelBottom.add(panelSelected);
        panelBottom.add(boxBottom);
        
        m_logger.log(szMethod, "Lists Added to Panel Bottom");
        
        /***************************************************************
         *****		FINALIZE THE DIALOG								****
         ***************************************************************/
        
        //Set the layout manager
        m_DialogGUI.setLayout(new BorderLayout(1,3));

        //Set components on this layout.
        m_DialogGUI.getContentPane().add(boxTop, 			BorderLayout.NORTH);
        // The filters go north, the two source tables take the stretchable center, and the
        // selected lists with the buttons go south.
        m_DialogGUI.getContentPane().add(panelCenter, 		BorderLayout.CENTER);
        m_DialogGUI.getContentPane().add(panelBottom, 		BorderLayout.SOUTH);
        
        //Automatically created the needed space for all the GUI components
        m_DialogGUI.pack();
        
        // The dialog is built but not shown; the caller gets it from getDialogSelectAttachments
        // and makes it visible.
        m_logger.log(szMethod, "JFrame packed");
        
        m_logger.log(szMethod, "Finished");
        
	}
	
	/** <P><b>Description:</b> Get's the JDialog
	 *
     */
	public JDialog getDialogSelectAttachments() {
		// Returns null until displayAttachmentSelection has run.
		return m_DialogGUI;
	}
	
	/** <P><b>Description:</b> Get's the network name.
	 *
     */
	public String getSelectedNetwork() {
		// The network comes only from the first selected model row's network column; the selected
		// rulebases are not consulted. Null means no model is ticked.
		if(tableSelectedModels.getRowCount()==0) return null;
		else return tableSelectedModels.getValueAt(0, 1).toString();
	}
	
	/** <P><b>Description:</b> Get's the models.
	 *
     */
	public String[] getSelectedModels() {
		// Sized to the current row count. Each entry is the list's column 0 text, in list order,
		// so a list holding (M1, N1) and (M2, N1) gives {"M1", "M2"}. An empty list gives an empty
		// array, not null.
		String[] arrColumnData = new String[tableSelectedModels.getRowCount()];
		
		for(int iCount=0;iCount<tableSelectedModels.getRowCount();iCount++) {
			arrColumnData[iCount] = tableSelectedModels.getValueAt(iCount, 0).toString();
		}
		
		return arrColumnData.clone();
	}
	
	/** <P><b>Description:</b> Get's the rules.
	 *
     */
	public String[] getSelectedRules() {
		// Same as getSelectedModels, reading rulebase names from the selected rulebases list.
		String[] arrColumnData = new String[tableSelectedRules.getRowCount()];
		
		for(int iCount=0;iCount<tableSelectedRules.getRowCount();iCount++) {
			arrColumnData[iCount] = tableSelectedRules.getValueAt(iCount, 0).toString();
		}
		return arrColumnData.clone();
	}
	
	/** <P><b>Description:</b> Get's the rules table.
	 *
     */
	public JTable getTableRules() {
		return m_tableRules;
	}
	
	/** <P><b>Description:</b> Get's the selected rules table.
	 *
     */
	public JTable getTableSelectedRules() {
		return tableSelectedRules;
	}
	
	/** <P><b>Description:</b> Get's the models table.
	 *
     */
	public JTable getTableModels() {
		return m_tableModels;
	}
	/** <P><b>Description:</b> Get's the selected models table.
	 *
     */
	public JTable getTableSelectedModels() {
		return tableSelectedModels;
	}

	/** <P><b>Description:</b> Get's the filter model textbox.
	 *
     */
	public JTextField getTextModel() {
		return m_textFilterModel;
	}

	/** <P><b>Description:</b> Get's the filter rulebase textbox.
	 *
     */
	public JTextField getTextRules() {
		return m_textFilterRulebase;
	}

	/** <P><b>Description:</b> Adds button listener for OK button.
	 *
     */
	void addButtonOKListener(ActionListener listen) {
		// Each call adds another listener, so registering twice runs the handler twice per click.
		m_buttonOK.addActionListener(listen);
	}

	/** <P><b>Description:</b> Adds button listener for cancel button.
	 *
     */
	void addButtonCancelListener(ActionListener listen) {
		m_buttonCancel.addActionListener(listen);
	}

	/** <P><b>Description:</b> Adds button listener for filter models button.
	 *
     */
	void addButtonFilterModelListener(ActionListener listen) {
		m_buttonFilterModel.addActionListener(listen);
	}

	/** <P><b>Description:</b> Adds button listener for filter rulebases button.
	 *
     */
	void addButtonFilterRulesListener(ActionListener listen) {
		m_buttonFilterRulebase.addActionListener(listen);
	}

	/** <P><b>Description:</b> Adds textbox listener for filtering models rules.
	 *
     */
	void addTextAreaFilterModel(KeyListener listen) {
		// A key listener fires on each keystroke in the model filter field, unlike the filter
		// button, which fires only on click.
		m_textFilterModel.addKeyListener(listen);
	}

	/** <P><b>Description:</b> Adds textbox listener for filter rulebase rules.
	 *
     */
	void addTextAreaFilterRulebase(KeyListener listen) {
		m_textFilterRulebase.addKeyListener(listen);
	}

	/** <P><b>Description:</b> This method changes the size of table columns.
   	 *
	 * @param iSizes	The preferred widths of the leading columns.
	 * @param jTable	The table whose columns are resized.
	 */
	private void changeTableColumnSize(int[] iSizes, JTable jTable) {
		// The widths apply to columns 0 to iSizes.length-1 in order.
		String szMethod = "changeTableColumnSize()";
		try {
			m_logger.log(szMethod, "Started");
			
			// If iSizes has more entries than the table has columns, getColumn throws. The catch
			// logs it, and the columns already set keep their widths.
			for(int iCount=0;iCount<iSizes.length;iCount++) {
				jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
			}
			m_logger.log(szMethod, "Finished");
		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
		}
	}
	
	/** <P><b>Description:</b> Adds a listener for when a row is checked or unchecked.
	 * 
	 * @param tableModels	The table whose rows are checked or unchecked.
	 * @param tableList		The table listing the checked rows.
	 * @param szListName	The name of the list.
	 * @param iColumnName	The column the key is located.
	 */
	private void addTableChangeListener(	final JTable tableModels, 
											final JTable tableList,
											final String szListName,
											final int iColumnName) {
		// A JTable fires property changes for several properties, including the cell editor being
		// installed and removed around each checkbox click. The handler therefore ignores which
		// property changed and rescans every row to rebuild consistency.
		tableModels.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public final void propertyChange(PropertyChangeEvent pce) {
				// Example: ticking model row (M1, N1) adds (M1, N1) to the list once; unticking it
				// later removes that entry on the next event.
				for(int iCount=0;iCount<tableModels.getRowCount();iCount++) {
					// Comparing the text against "true" accepts either Boolean.TRUE or the string
					// "true"; any other value counts as unticked.
					if(!tableModels.getValueAt(iCount, 4).toString().equals("true"))
						for(int iTableElement = 0;iTableElement<tableList.getRowCount();iTableElement++) {
							// A match needs both the key and the network, so the same name in two
							// networks gives two separate list entries.
							if(	tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0)) &&
								tableModels.getValueAt(iCount, 3).equals(tableList.getValueAt(iTableElement, 1))) {
								((DefaultTableModel) tableList.getModel()).removeRow(iTableElement);
								// Stops after the first removal; removeRow shifts later indices,
								// and duplicates are not expected because additions are checked
								// first.
								break;
							}
						}
					else {
						// Scans the whole list before adding, so repeated events for an
						// already-listed row add nothing.
						boolean bFound = false;
						for(int iTableElement = 0;iTableElement<tableList.getRowCount();iTableElement++) {
							if(	tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0)) &&
								tableModels.getValueAt(iCount, 3).equals(tableList.getValueAt(iTableElement, 1))) bFound = true;
						}
						// The new list row copies the key column and the network (column 3) from
						// the source row, matching the two list columns.
						if(!bFound) ((DefaultTableModel) tableList.getModel()).addRow(	new Object[] {
																							tableModels.getValueAt(iCount, iColumnName),
																							tableModels.getValueAt(iCount, 3)
																						 }
						);
					}
				}
			}
		});
	}
}
