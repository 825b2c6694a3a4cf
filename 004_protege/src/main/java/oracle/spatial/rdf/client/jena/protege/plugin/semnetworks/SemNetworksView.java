package oracle.spatial.rdf.client.jena.protege.plugin.semnetworks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;

import org.protege.editor.owl.model.OWLWorkspace;

/***
 * 
 * View for querying and registering models
 *
 * {Note] all dialogs in the view have Modality Application
 */

@SuppressWarnings("serial")
public class SemNetworksView extends JDialog{
	
	//To show debugging and log messages
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	//Workspace the dialog is positioned relative to
	private OWLWorkspace m_workspace;

	//-----------------------------------------------------------------
	//Control components in main dialog
	//-----------------------------------------------------------------

	//Used to select table pagination
	private JComboBox m_comboMain;

	//Buttons to traverse through pagination
	private JButton m_buttonNextMain;
	private JButton m_buttonPreviousMain;

	//Buttont to view model properties (like stats)
	private JButton m_buttonPropertiesMain;
	
	//Button to show all models in only one page
	private JButton m_buttonShowAllMain;
	
	//Button to filter table
	private JButton m_buttonFilterMain;
	
	//Manu items
	private JMenuItem m_menuUpdateMain;
	private JMenuItem m_menuPaginationMain;
	private JMenuItem m_menuCopyMain;
	private JMenuItem m_menuCopyAllMain;
	private JMenuItem m_menuNewEntMain;
	private JMenuItem m_menuDeleteEntMain;
		
	//Text used for filtering table
	private JTextField m_textFilterMain;
	
	//Table containing all models that meet the query
	private JTable m_tableDataMain;
	
	//Scroll panel to handle table size
	private JScrollPane m_scrollTableDataMain;
	
	//-----------------------------------------------------------------
	//Control components in dialogs to insert model data
	//-----------------------------------------------------------------
	private JDialog m_dialogNetwork;
	private JButton m_buttonCreateNetwork;
	private JButton m_buttonCancelNetwork;
	private JTextField m_textNetworkName;
	
	/**
	 * Constructor
	 */
	public SemNetworksView(OWLWorkspace workspace){
		String szMethod = "SemNetworksView()";
		this.m_workspace = workspace;
		// Exceptions from building the GUI are logged, not thrown, so the caller always gets a
		// dialog, possibly with some controls still null.
		try{
			//Call main dialog GUI initialization
			MainGUI();
		}
		catch(Exception ex){
			m_logger.error(szMethod,ex);
		}
	}
	
	/**
	 * Creates GUI components for main dialog window
	 */
	private void MainGUI(){
		String szMethod = "MainGUI()";
		m_logger.log(szMethod,"Started");
		
		String szTitle = "Semantic Networks Browser";
		setTitle(szTitle);
		m_logger.log(szMethod, szTitle);
		
		//Parameters for this dialog
		getModalityType();
		// Application modality blocks input to every other window of the application while this
		// dialog is shown, not only the workspace.
		setModalityType(ModalityType.APPLICATION_MODAL);
		
		//Point on Workspace screen to activate this dialog
		setLocationRelativeTo(m_workspace);
		
		// Closing releases the native window, but the fields keep their components.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
		
		//Components used on this window
	    Box topContent    = Box.createHorizontalBox();	//Row on top with controls for filter
	    JPanel middleContent = new JPanel();			//Row at the middle containing list of models
	    Box bottomContent = Box.createHorizontalBox();	//Row on the bottom with navigation buttons
	    
	    //Initialize controls (combobox + buttons)
	    m_comboMain = new JComboBox(new Object[] { 0 });
	    m_buttonNextMain = new JButton(">");
	    m_buttonPreviousMain = new JButton("<");
	    m_buttonPropertiesMain = new JButton("Properties");
	    m_buttonShowAllMain = new JButton("Show All");
	    m_buttonFilterMain = new JButton("Filter");
	    m_textFilterMain = new JTextField();
	    
	    //Create menu bar
	    JMenuBar menuBar = new JMenuBar();
	    
	    JMenu menuOption = new JMenu("Options");
	    JMenu menuEdit = new JMenu("Edit");
	    JMenu menuActions = new JMenu("Actions");
	    
	    m_menuUpdateMain = new JMenuItem("Refresh");
	    m_menuPaginationMain = new JMenuItem("Pagination");
	    m_menuCopyMain = new JMenuItem("Copy");
	    m_menuCopyAllMain = new JMenuItem("Copy All");
	    m_menuNewEntMain = new JMenuItem("Create Network");
	    m_menuDeleteEntMain = new JMenuItem("Drop Network");
	    
	    //Set Mnemonics
	    menuOption.setMnemonic(KeyEvent.VK_O);
	    m_menuUpdateMain.setMnemonic(KeyEvent.VK_R);
	    m_menuPaginationMain.setMnemonic(KeyEvent.VK_P);
	    
	    menuEdit.setMnemonic(KeyEvent.VK_E);
	    m_menuCopyMain.setMnemonic(KeyEvent.VK_C);
	    m_menuCopyAllMain.setMnemonic(KeyEvent.VK_A);
	    
	    // Item mnemonics act only inside their open menu, so reusing C and R here does not clash
	    // with the Edit and Options items.
	    menuActions.setMnemonic(KeyEvent.VK_A);
	    m_menuNewEntMain.setMnemonic(KeyEvent.VK_C);
	    m_menuDeleteEntMain.setMnemonic(KeyEvent.VK_R);
	    
	    m_logger.log(szMethod, "Created Mnemonics");
	    
	    
	    //Assemble the menu bar
	    menuOption.add(m_menuUpdateMain);
	    menuOption.add(m_menuPaginationMain);
	    menuBar.add(menuOption);
	    
	    menuEdit.add(m_menuCopyMain);
	    menuEdit.add(m_menuCopyAllMain);
	    menuBar.add(menuEdit);
	    
	    menuActions.add(m_menuNewEntMain);
	    menuActions.add(m_menuDeleteEntMain);
	    menuBar.add(menuActions);
	    
	    setJMenuBar(menuBar);
	    m_logger.log(szMethod, "Created Menu");
	    
	    //Wrap them in the top panel
	    topContent.add(m_textFilterMain);
	    topContent.add(m_buttonFilterMain);
	    m_logger.log(szMethod, "Created top controls");
	    
	    //Panel
	    m_scrollTableDataMain = new JScrollPane();
	    // Cells are never editable, so a double-click selects a row instead of starting an edit.
	    m_tableDataMain = new JTable()  {
				public boolean isCellEditable(int row, int col)  {
					return false;
				}
			};
			
		//Attributes for the list of models table
		m_tableDataMain.setShowGrid(true);
		// Only one row can be selected at a time, so the selection is always a single row index.
		m_tableDataMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		//method to set different colors for cells on table
	    m_tableDataMain.setDefaultRenderer(Object.class, new TableRender());
	    
	    //Assemble components on scroll panel
	    m_scrollTableDataMain.setViewportView(m_tableDataMain);
	    
	    //Wrap up in set viewport (layout)
	    middleContent.add(m_scrollTableDataMain);
	    // A 1x1 grid stretches the scroll pane to fill the panel, where the default FlowLayout
	    // would keep it at preferred size. Setting the layout after add still lays out the
	    // existing child.
	    middleContent.setLayout(new GridLayout(1, 1));
	    m_logger.log(szMethod, "Created Table");
	    
	    //Add space to align control buttons on right
	    bottomContent.add(Box.createHorizontalGlue());
	    
	    //Repack buttons
	    bottomContent.add(m_buttonShowAllMain);
	    bottomContent.add(m_buttonPreviousMain);
	    
	    // BoxLayout grows children up to their maximum size, so this cap keeps the combo from
	    // stretching across the row.
	    m_comboMain.setMaximumSize( new Dimension(45,25));
	    bottomContent.add(m_comboMain);

	    bottomContent.add(m_buttonNextMain);
	    m_logger.log(szMethod, "Created bottom controls");
	   
	    //Set size for dialog	    
		setSize(new Dimension(500, 320));
		// The window is not sized below this minimum, so pack() further down cannot shrink the
		// dialog below 500x320.
		setMinimumSize(new Dimension(500, 320));
		m_logger.log(szMethod,"Size: 500, 320");
	    
	    //Apply layout
		setLayout(new BorderLayout(1, 3));
	    
	    setResizable(true);
	    //Wrap up stuff
	    getContentPane().add(topContent, "North");
	    getContentPane().add(middleContent, "Center");
	    getContentPane().add(bottomContent, "South");

	    //Send info to layout
	    pack(); // necessary for component heights
	    m_logger.log(szMethod, "UI packed");

	    m_logger.log(szMethod, "Finished");
	}
	
	//-----------------------------------------------------------------
	//TOP DIALOG
	//-----------------------------------------------------------------
	
	/**
	 * Return the reference to this dialog's filter box
	 * @return the JTextField
	 */
	JTextField getFilterTextMain(){
		// Accessors are package-private, so only classes in this package can reach the controls.
		return this.m_textFilterMain;
	}
	
	/**
	 * Return the reference to this dialog's pagination combobox
	 * @return the JComboBox
	 */
	JComboBox getComboBoxMain(){
		return this.m_comboMain;
	}

	/**
	 * Return the reference to this dialog's table
	 * @return the JTable
	 */
	JTable getTableMain(){
		return this.m_tableDataMain;
	}
	
	/**
	 * Gets the filter text box holding the model name
	 * @return the JTextField
	 */
	public JTextField getTextModel(){
		// Returns the same field as getFilterTextMain.
		return m_textFilterMain;
	}
	
	/**
	 * Return the reference to this dialog's next button
	 * @return the JButton
	 */
	JButton getButtonNextMain(){
		return this.m_buttonNextMain;
	}
	
	/**
	 * Return the reference to this dialog's previous button
	 * @return the JButton
	 */
	JButton getButtonPreviousMain(){
		return this.m_buttonPreviousMain;
	}
	
	/**
	 * Sets the method to be executed when the user clicks 
	 * on the button to show the next page
	 */
	void addButtonNextMainListener (ActionListener listen){
		// Each call adds another listener and keeps the earlier ones, so registering twice runs
		// the handler twice.
		this.m_buttonNextMain.addActionListener(listen);
	}
	
	/**
	 * Sets the method to be executed when the user clicks 
	 * on the button to show the previous page
	 */
	void addButtonPreviousMainListener (ActionListener listen){
		this.m_buttonPreviousMain.addActionListener(listen);
	}
	
	/**
	 * Sets the method to be executed when the user clicks 
	 * on the button to show all models
	 */
	void addButtonShowAllMainListener (ActionListener listen){
		this.m_buttonShowAllMain.addActionListener(listen);
	}

	/**
	 * Sets the method to be executed when the user clicks 
	 * on the button to filter models
	 * @param listen
	 */
	void addButtonFilterMainListener (ActionListener listen){
		this.m_buttonFilterMain.addActionListener(listen);
	}
	
	/**
	 * Sets the method to be executed when the user selects a different pagination value
	 * @param listen
	 */
	void addComboMainListener (ActionListener listen){
		// The combo also fires when its selection is set in code, so this listener runs for
		// programmatic changes too.
		this.m_comboMain.addActionListener(listen);
	}

	/**
	 * Sets the method to be executed when the user presses any key inside the filter text box
	 * @param listen
	 */
	void addFilterTextMainListener (KeyListener listen){
		// keyPressed runs before the typed character reaches the document. Read the text in
		// keyReleased to see the new value.
		this.m_textFilterMain.addKeyListener(listen);
	}

	/**
	 * Sets the method to be executed when the user clicks on the option
	 * for pagination on main dialog menu
	 * @param listen
	 */
	void addMenuPaginationMainListener (ActionListener listen){
		this.m_menuPaginationMain.addActionListener(listen);
	}

	/**
	 * Sets the method to be executed when the user clicks on the option
	 * to update the list of graphs on main dialog menu
	 * @param listen
	 */
	void addMenuUpdateMainListener (ActionListener listen){
		this.m_menuUpdateMain.addActionListener(listen);
	}

	/**
	 * Sets the method to be executed when the user clicks on the option
	 * to copy the selected row on main dialog menu
	 * @param listen
	 */
	void addMenuCopyMainListener (ActionListener listen){
		this.m_menuCopyMain.addActionListener(listen);
	}

	/**
	 * Sets the method to be executed when the user clicks on the option
	 * to copy all rows on main dialog menu
	 * @param listen
	 */
	void addMenuCopyAllMainListener (ActionListener listen){
		this.m_menuCopyAllMain.addActionListener(listen);
	}
	
	/**
	 * Sets the method to be executed when the user clicks on the option
	 * to create a new network
	 * @param listen
	 */
	void addMenuCreateNetworkMainListener (ActionListener listen){
		this.m_menuNewEntMain.addActionListener(listen);
	}

	/**
	 * Sets the method to be executed when the user clicks on the option
	 * to drop a network
	 * @param listen
	 */
	void addMenuDeleteNetworkMainListener (ActionListener listen){
		this.m_menuDeleteEntMain.addActionListener(listen);
	}

	//-----------------------------------------------------------------
	//DIALOG for CREATE NETWORK
	//-----------------------------------------------------------------

	public void displayCreateNetwork(){
		// Builds the dialog but does not show it. The caller shows it through
		// getDialogCreateNetwork.
		String szMethod = "displayCreateNetwork()";
		m_logger.log(szMethod, "Started");
		
		//Create popup window
		m_dialogNetwork = new JDialog((Frame)null,ModalityType.APPLICATION_MODAL);
		m_dialogNetwork.setResizable(false);
		// Three rows are filled in add order: label, name field, then the button row.
		m_dialogNetwork.setLayout(new GridLayout(3,1));
		// pack() further down sizes the dialog from this preferred size.
		m_dialogNetwork.setPreferredSize(new Dimension(350,110));
		m_dialogNetwork.setTitle("Create Network");
		
		m_buttonCreateNetwork = new JButton("Create");
		m_buttonCancelNetwork = new JButton("Cancel");
		// The name field starts filled with MYNET.
		m_textNetworkName = new JTextField("MYNET");
		
		
		//Row with empty space and buttons. Using part of the dialog's width
 		Box boxBottom = Box.createHorizontalBox();
		JLabel label = new JLabel("Enter new name to create Network");
	   	boxBottom.add(Box.createHorizontalGlue());
	    boxBottom.add(m_buttonCreateNetwork);
	    boxBottom.add(m_buttonCancelNetwork);
	    m_logger.log(szMethod, "Created Buttons");
	    
	    //Add components to dialog
	    m_dialogNetwork.add(label);
	    m_dialogNetwork.add(m_textNetworkName);
	    m_dialogNetwork.add(boxBottom);
		
	    m_dialogNetwork.pack();
	    m_logger.log(szMethod, "Finished");
	}
	
	
	/**
	 * Null until displayCreateNetwork has run.
	 */
	JDialog getDialogCreateNetwork(){
		return m_dialogNetwork;
	}
	
	JTextField getTextNetworkCreation(){
		return m_textNetworkName;
	}
	
	/**
	 * Call only after displayCreateNetwork. Before that the button is null and this throws
	 * NullPointerException.
	 */
	void addButtonOKNetworkListener(ActionListener listener){
		this.m_buttonCreateNetwork.addActionListener(listener);
	}
	
	void addButtonCancelNetworkListener(ActionListener listener){
		this.m_buttonCancelNetwork.addActionListener(listener);
	}
	
	//-----------------------------------------------------------------
	//Generic Methods
	//-----------------------------------------------------------------
	/**
	 * Query Item Firing Table Update
	 * @param tableChange
	 * @param tableSelected
	 * @param szName
	 */	
	private void addTableChangeListener(final JTable tableChange, final JTable tableSelected
			,final String szName, final int iColumn)
	{
		final JTable tableModels = tableChange;
		final JTable tableList = tableSelected;
		final int iColumnName = iColumn;
		
		tableModels.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent pce) {
			}
		});
	}
	
	/**
	 * Change the width of a table's columns
	 * @param iSizes: an array with the new column sizes
	 * @param jTable: the table to be modified
	 */
	private void changeTableColumnSize(final int[] iSizes, JTable jTable){

		String szMethod = "changeTableColumnSize()";
		
		try{
			m_logger.log(szMethod, "Started");
			
			//Sets the width of each column passed
			for(int iCount = 0; iCount < iSizes.length; iCount++){
				// Sizes map to columns by index. Extra sizes make getColumn throw, which is logged
				// after the earlier widths are already set. Fewer sizes leave the remaining
				// columns unchanged.
				jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
			}
			
			m_logger.log(szMethod,"Finished");
	
		}
		catch(Exception ex){
			m_logger.error(szMethod, ex);
		}	
	}
}
