package oracle.spatial.rdf.client.jena.protege.plugin.models;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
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
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CheckBoxRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.ImageGenerator;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * This class is the model browser interface. It lists the available models and
 * builds the dialogs to create models, create virtual models and show properties.
 */
public class ModelsView extends JDialog
{
    /**
     * One instance holds the main browser window plus the fields of every sub-dialog. Each display
     * method builds a fresh dialog and replaces the matching fields. So the add...Listener methods
     * for a dialog must be called after its display method. Called before the first display they
     * hit a null field. Called before a later display they attach to a component that is no longer
     * shown.
     */
    private static final long serialVersionUID = 1L;
    
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    
    private OWLWorkspace m_workspace;
    
    private JTable m_tableData;
    private JScrollPane m_scrollTableData;
    
    private JButton m_buttonFilter;
    private JButton m_buttonNext;
    private JButton m_buttonPrevious;
    private JButton m_buttonProperties;
    private JButton m_buttonShowAll;
    private JTextField m_textFilter;
    
    private JMenuItem m_menuItemUpdate;
    private JMenuItem m_menuItemCopy;
    private JMenuItem m_menuItemCopyAll;
    private JMenuItem m_menuItemPagination;
    private JMenuItem m_menuItemDropModel;
    private JMenuItem m_menuItemDropVModel;
    private JMenuItem m_menuItemShowRules;
    private JMenuItem m_menuItemCreateVM;
    private JMenuItem m_menuItemTruncate;
    private JMenuItem m_menuItemRenameModel;
    private JMenuItem m_menuItemNewModel;
    private JMenuItem m_menuItemLoadRDFData;
    
    private JComboBox m_comboPageNumber;
    
    private JMenuItem m_MenuItemSwapModels;

    private JComboBox m_comboNetworkName;
    
    // Windows to perform automatic model creation
    private JDialog m_dialogBasicModel;
    private JButton m_buttonCreateBasicModel;
    private JButton m_buttonCancelBasicModel;
    private JButton m_buttonAdvancedModel;
    
    private JTextField m_textModelNameBM;
    
    private JDialog m_dialogM;
    
    private JTextField m_textModel;
    private JTextField m_textTable;
    
    private Checkbox m_checkBox;
    
    private JButton m_buttonMCreate;
    private JButton m_buttonMCancel;
    
    // Window to perform virtual model creation
    private JDialog m_dialogVM;
    
    private JTable m_tableVM;
    private JTable m_tableRulesVM;
    private JScrollPane m_scrollTableVM;
    private JScrollPane m_scrollTableRules;
    
    private JButton m_buttonVMOk;
    private JButton m_buttonVMCancel;
    
    private JTextField m_textFilterModel;
    private JTextField m_textFilterRulebase;
    
    private JButton m_buttonFilterModel;
    private JButton m_buttonFilterRulebase;
    
    private JTable tableSelectedModels;
    private JTable tableSelectedRules;
    
    // Windows to create a 'properties' dialog for a model
    private JDialog m_dialogProperties;
    
    private JTable m_tableProperties;
    private JTable m_tablePropertiesNumbers;
    private JScrollPane m_scrollTableProperties;
    
    // Menu for properties dialogs
    private JMenuItem m_menuPropertiesCopy;
    private JMenuItem m_menuPropertiesCopyAll;
    private JMenuItem m_menuPropertiesExport;
    
    // Image related objects
    private ImageGenerator m_imageGenerator;
    private JPanel m_panelPropertiesImage;
    
    // Navigation related objects
    private JButton m_buttonPropertiesPrevious;
    private JButton m_buttonPropertiesNext;
    private JComboBox m_comboPropertiesPageNumber;

    /**
     * Constructor
     * 
     * @param workspace the current active workspace (window) in Protege
     */
    public ModelsView(OWLWorkspace workspace)
    {
        // Builds and packs the main window but does not show it; the caller must make it visible.
        m_workspace = workspace;
        
        showMainGUI();
    }
    
    /**
     * Method that is called when the GUI has to be displayed
     */
    private void showMainGUI()
    {
        String szMethod = "showMainGUI()";
        
        m_logger.log(szMethod, "Started");
        
        m_logger.log(szMethod, "Starting Browser User Interface");
        
        String szTitleName = "Model Browser";
        setTitle(szTitleName);
        m_logger.log(szMethod, "Window Title: " + szTitleName);
        
        getModalityType();
        // While shown, an application-modal dialog blocks input to every other window of the
        // application, including the Protege workspace. setVisible(true) does not return until it
        // is hidden, so listeners must be attached before showing it.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Closing releases the window's native resources instead of only hiding it.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
        
        Box boxTop = Box.createHorizontalBox();
        JPanel panelCenter = new JPanel();
        Box boxBottom = Box.createHorizontalBox();
        
        //Visual elements for menu
        JMenuBar menuBar = new JMenuBar();
        JMenu menuOption = new JMenu();
        JMenu menuEdit = new JMenu();
        JMenu menuActions = new JMenu();
        
        m_textFilter = new JTextField();
        
        m_menuItemUpdate = new JMenuItem();
        m_menuItemPagination = new JMenuItem();
        
        m_menuItemCopy = new JMenuItem();
        m_menuItemCopyAll = new JMenuItem();
        
        m_menuItemDropModel = new JMenuItem();
        m_menuItemTruncate = new JMenuItem();
        m_menuItemDropVModel = new JMenuItem();
        m_menuItemShowRules = new JMenuItem();
        m_menuItemCreateVM = new JMenuItem();
        m_menuItemRenameModel = new JMenuItem();
        m_menuItemNewModel = new JMenuItem();
        m_menuItemLoadRDFData = new JMenuItem();
        
        m_MenuItemSwapModels = new JMenuItem();
        
        m_tableData = new JTable()
        {
            // Read-only: no cell of the main table can start an editor.
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        m_scrollTableData = new JScrollPane();
        
        m_buttonFilter = new JButton("Filter");
        m_buttonNext = new JButton(" > ");
        m_buttonPrevious = new JButton(" < ");
        m_buttonProperties = new JButton("Properties");
        m_buttonShowAll = new JButton("Show All");
        
        // A placeholder: the page combo holds the single item 0 until the caller fills it.
        m_comboPageNumber = new JComboBox(new Object[] { 0 });
        
        m_logger.log(szMethod, "Generated Navigation bar");
        
        // Initialise menu items
        menuOption.setText("Options"); //$NON-NLS-1$
        m_menuItemUpdate.setText("Update"); //$NON-NLS-1$
        m_menuItemPagination.setText("Pagination"); //$NON-NLS-1$
        
        menuOption.add(m_menuItemUpdate);
        menuOption.add(m_menuItemPagination);
        menuBar.add(menuOption);
        
        menuEdit.setText("Edit"); //$NON-NLS-1$
        m_menuItemCopy.setText("Copy"); //$NON-NLS-1$
        m_menuItemCopyAll.setText("Copy All"); //$NON-NLS-1$
        
        menuEdit.add(m_menuItemCopy);
        menuEdit.add(m_menuItemCopyAll);
        menuBar.add(menuEdit);
        
        menuActions.setText("Actions"); //$NON-NLS-1$
        m_menuItemDropModel.setText("Drop Model"); //$NON-NLS-1$
        m_menuItemTruncate.setText("Empty Model"); //$NON-NLS-1$
        m_menuItemRenameModel.setText("Rename Model"); //$NON-NLS-1$
        m_MenuItemSwapModels.setText("Swap Models"); //$NON-NLS-1$
        m_menuItemNewModel.setText("Create Model"); //$NON-NLS-1$
        m_menuItemCreateVM.setText("Create Virtual Model"); //$NON-NLS-1$
        m_menuItemDropVModel.setText("Remove Virtual Model"); //$NON-NLS-1$
        m_menuItemShowRules.setText("Show Rulebases"); //$NON-NLS-1$
        m_menuItemLoadRDFData.setText("Load RDF Data"); //$NON-NLS-1$
        
        menuActions.add(m_menuItemNewModel);
        menuActions.add(m_menuItemDropModel);
        menuActions.add(m_menuItemTruncate);
        menuActions.add(m_menuItemRenameModel);
        menuActions.add(m_MenuItemSwapModels);
        menuActions.add(m_menuItemCreateVM);
        menuActions.add(m_menuItemDropVModel);
        menuActions.add(m_menuItemLoadRDFData);
        menuBar.add(menuActions);
        
        setJMenuBar(menuBar);
        
        m_logger.log(szMethod, "Created Menu");
        
        // Setting Mnemonics
        menuOption.setMnemonic(KeyEvent.VK_O);
        m_menuItemUpdate.setMnemonic(KeyEvent.VK_U);
        m_menuItemPagination.setMnemonic(KeyEvent.VK_P);
        
        menuEdit.setMnemonic(KeyEvent.VK_E);
        m_menuItemCopy.setMnemonic(KeyEvent.VK_C);
        m_menuItemCopyAll.setMnemonic(KeyEvent.VK_A);
        
        // The Actions menu shares A with the Copy All item, and the Edit menu shares E with Empty
        // Model. Item mnemonics only apply inside their open menu, so they do not clash with the
        // top-level ones.
        menuActions.setMnemonic(KeyEvent.VK_A);
        m_menuItemDropModel.setMnemonic(KeyEvent.VK_D);
        m_menuItemTruncate.setMnemonic(KeyEvent.VK_E);
        m_menuItemRenameModel.setMnemonic(KeyEvent.VK_R);
        m_menuItemNewModel.setMnemonic(KeyEvent.VK_M);
        m_menuItemCreateVM.setMnemonic(KeyEvent.VK_V);
        m_menuItemDropVModel.setMnemonic(KeyEvent.VK_I);
        m_menuItemLoadRDFData.setMnemonic(KeyEvent.VK_L);
        
        m_logger.log(szMethod, "Created Mnemonics");
        
        // In a horizontal Box the text field grows to take the spare width, while the button keeps
        // its preferred size.
        boxTop.add(m_textFilter);
        boxTop.add(m_buttonFilter);
        
        m_logger.log(szMethod, "Created top controls");
        
        m_tableData.setShowGrid(true);
        // At most one row can be selected, so getSelectedRow identifies a single model.
        m_tableData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableData.setDefaultRenderer(Object.class, new TableRender());
        
        m_scrollTableData.setViewportView(m_tableData);
        
        panelCenter.add(m_scrollTableData);
        
        // A one-cell grid makes the scroll pane fill the whole center area. Setting the layout
        // after the add works because layout runs later.
        panelCenter.setLayout(new GridLayout(1, 1));
        
        m_logger.log(szMethod, "Created Table");
        
        // The glue pushes the bottom controls to the right edge.
        boxBottom.add(Box.createHorizontalGlue());
        
        boxBottom.add(m_buttonShowAll);
        boxBottom.add(m_buttonProperties);
        boxBottom.add(m_buttonPrevious);
        
        // Caps the combo at 45x25; without this the horizontal Box would stretch it across the
        // free width.
        m_comboPageNumber.setMaximumSize(new Dimension(45, 25));
        boxBottom.add(m_comboPageNumber);
        
        boxBottom.add(m_buttonNext);
        
        m_logger.log(szMethod, "Created bottom controls");
        
        // pack() at the end replaces this size with the preferred size. The 600x320 minimum still
        // holds when the user resizes.
        setSize(new Dimension(600, 320));
        setMinimumSize(new Dimension(600, 320));
        
        m_logger.log(szMethod, "Size: 600, 320");
        
        setLayout(new BorderLayout(1, 3));
        setResizable(true);
        
        getContentPane().add(boxTop, BorderLayout.NORTH);
        getContentPane().add(panelCenter, BorderLayout.CENTER);
        getContentPane().add(boxBottom, BorderLayout.SOUTH);
        
        pack();
        setLocationRelativeTo(m_workspace);
        
        m_logger.log(szMethod, "UI packed");
        m_logger.log(szMethod, "Finished");
    }
    
    /*******************
     * GETTER METHODS *
     *******************/
    
    /**
     * Gets the textArea in the main interface
     * 
     * @return the textArea for the filter button
     */
    public JTextField getFilterText()
    {
        return m_textFilter;
    }
    
    /**
     * Gets the button to display the properties dialog
     * 
     * @return the Properties Button
     */
    public JButton getButtonProperties()
    {
        return m_buttonProperties;
    }
    
    /**
     * Gets the filter button in the main interface
     * 
     * @return the filter button in the main interface
     */
    public JButton getButtonFilter()
    {
        return m_buttonFilter;
    }
    
    /**
     * Gets the button showing the previous elements in the table
     * 
     * @return the JButton used as previous.
     */
    public JButton getButtonPrevious()
    {
        return m_buttonPrevious;
    }
    
    /**
     * Gets the button showing the next elements in the table
     * 
     * @return the JButton used as next.
     */
    public JButton getButtonNext()
    {
        return m_buttonNext;
    }
    
    /**
     * Gets the main ComboBox 
     * 
     * @return the ComboBox with the page numbers.
     */
    public JComboBox getComboBox()
    {
        return m_comboPageNumber;
    }
    
    /**
     * Gets the main table to show the data of the models or dialogs
     * 
     * @return the main table displayed
     */
    public JTable getTable()
    {
        return m_tableData;
    }
    
    /**
     * Adds a listener to the swap models option
     *
     * @param listen the listener for the swap action
     */
    void addMenuItemSwapModelsListener(ActionListener listen)
    {
        m_MenuItemSwapModels.addActionListener(listen);
    }

    /**
     * Adds a listener to the load RDF data option
     *
     * @param listen the listener for the load action
     */
    void addMenuItemLoadRDFListener(ActionListener listen)
    {
        m_menuItemLoadRDFData.addActionListener(listen);
    }

    /**
     * Adds a listener to the drop option
     *
     * @param listen the listener for the drop action
     */
    void addMenuDialogDrop(ActionListener listen)
    {
        m_menuItemDropModel.addActionListener(listen);
    }

    /**
     * Adds a listener to the truncate option
     *
     * @param listen the listener for the truncate action
     */
    void addMenuDialogTruncate(ActionListener listen)
    {
        m_menuItemTruncate.addActionListener(listen);
    }

    /**
     * Adds a listener to the create model option
     *
     * @param listen the listener for the creation action
     */
    void addListenerCreateModel(ActionListener listen)
    {
        m_menuItemNewModel.addActionListener(listen);
    }

    /**
     * Adds a listener to the rename option
     *
     * @param listen the listener for the rename action
     */
    void addRenameModelListener(ActionListener listen)
    {
        m_menuItemRenameModel.addActionListener(listen);
    }

    /**
     * Adds a listener to the create Virtual Model option
     *
     * @param listen the listener for the creation action
     */
    void addCreateVMListener(ActionListener listen)
    {
        m_menuItemCreateVM.addActionListener(listen);
    }

    /**
     * Adds a listener to the drop Virtual Model option
     *
     * @param listen the listener for the drop action
     */
    void addDropVMListener(ActionListener listen)
    {
        m_menuItemDropVModel.addActionListener(listen);
    }
    
    /**
     * Attaches a listener to the filter text area
     * 
     * @param listen the listener for the key pressed
     */
    void addFilterTextAreaListener(KeyListener listen)
    {
        m_textFilter.addKeyListener(listen);
    }

    /**
     * Adds a listener to the Update options
     * 
     * @param listen the listener to apply for the button press on update option
     */
    void addMenuItemUpdateListener(ActionListener listen)
    {
        m_menuItemUpdate.addActionListener(listen);
    }
    
    /**
     * Add listener for copy selected method
     */
    void addMenuItemCopyListener(ActionListener listen)
    {
        m_menuItemCopy.addActionListener(listen);
    }
    
    /**
     * Add listener for copy All method
     */
    void addMenuItemCopyAllListener(ActionListener listen)
    {
        m_menuItemCopyAll.addActionListener(listen);
    }
    
    /**
     * Adds listener to pagination
     * @param listen new combobox listener
     */
    void addComboPageNumberListener(ActionListener listen)
    {
        // A JComboBox also fires its ActionListeners when the selection is changed from code, so
        // refilling the page combo can trigger this listener.
        m_comboPageNumber.addActionListener(listen);
    }

    /**
     * Adds listener to next button
     * @param listen listener for button
     */
    void addButtonNextListener(ActionListener listen)
    {
        m_buttonNext.addActionListener(listen);
    }
    
    /**
     * Adds listener to previous button
     * @param listen listener for button
     */
    void addButtonPreviousListener(ActionListener listen)
    {
        m_buttonPrevious.addActionListener(listen);
    }
    
    /**
     * Adds listener to filter button
     * @param listen listener for button
     */
    void addButtonFilterListener(ActionListener listen)
    {
        m_buttonFilter.addActionListener(listen);
    }
    
    /**
     * Adds listener to show all button
     * @param listen listener for button
     */
    void addButtonShowAllListener(ActionListener listen)
    {
        m_buttonShowAll.addActionListener(listen);
    }
    
    /**
     * Adds listener to properties button
     * @param listen listener for button
     */
    void addButtonPropertiesListener(ActionListener listen)
    {
        m_buttonProperties.addActionListener(listen);
    }
    void addMenuItemPagination(ActionListener listen)
    {
        m_menuItemPagination.addActionListener(listen);
    }
    
    ////////////////////////////
    //  Dialogs manipulations  //
    /////////////////////////////
    
    /**
     * Builds the dialog to create a basic model in one of the given networks
     * @param localNetworks the networks to offer besides MDSYS
     */
    public void displayCreateBasicModelDialog(List<String> localNetworks)
    {
        String szMethod = "displayCreateBasicModelDialog()";
        m_logger.log(szMethod, "Started");

        // Not shown here; the caller makes it visible. No default close operation is set, so
        // closing hides it rather than disposing it.
        m_dialogBasicModel = new JDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
        
        m_dialogBasicModel.setResizable(false);
        m_dialogBasicModel.setLayout(new GridLayout(6, 1));
        m_dialogBasicModel.setPreferredSize(new Dimension(350, 180));
        
        m_buttonCreateBasicModel = new JButton("Create");
        m_buttonCancelBasicModel = new JButton("Cancel");
        m_buttonAdvancedModel = new JButton("Advanced");
        m_textModelNameBM = new JTextField();
        Box boxBottom = Box.createHorizontalBox();
        JLabel label = new JLabel("Model:");
        ArrayList<String> networks = new ArrayList<String>();
        // Local networks are copied in their given order. A null or empty list leaves MDSYS as the
        // only choice.
        if(localNetworks != null && localNetworks.size() > 0)
        {
            for (int i = 0; i < localNetworks.size(); i++)
            {
                networks.add(localNetworks.get(i));
            }
        }
        // MDSYS always comes last. The combo preselects its first item, so the first local network
        // is the default whenever one is given.
        networks.add("MDSYS");
        JLabel networkLabel = new JLabel("Network:");
        m_comboNetworkName = new JComboBox(networks.toArray());
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonCreateBasicModel);
        boxBottom.add(m_buttonCancelBasicModel);
        boxBottom.add(m_buttonAdvancedModel);

        m_logger.log(szMethod, "Created Buttons");
        
        m_dialogBasicModel.setTitle("Create Model");
        m_dialogBasicModel.add(networkLabel);
        m_dialogBasicModel.add(m_comboNetworkName);
        m_dialogBasicModel.add(label);
        m_dialogBasicModel.add(m_textModelNameBM);
        m_dialogBasicModel.add(boxBottom);
        m_dialogBasicModel.pack();
        m_logger.log(szMethod, "Finished displayCreateModelDialog()");
    }
    
    /**
     * Gets the dialog created for creating a basic model in RDF
     * @return the dialog
     */
    JDialog getDialogBasicModelCreation()
    {
        return m_dialogBasicModel;
    }
    
    /**
     * Gets the textArea to hold the name of the model
     * @return the textArea
     */
    JTextField getTextBasicModelCreation()
    {
        return m_textModelNameBM;
    }
    
    /**
     * Returns whichever combo is current: the basic dialog's after displayCreateBasicModelDialog,
     * the copy after displayCreateModelDialog.
     */
    JComboBox getNetworkNameCombo()
    {
        return m_comboNetworkName;
    }
    
    /**
     * Adds action listener to create button
     * @param listener listener for the button
     */
    void addButtonCreateBMListener(ActionListener listener)
    {
        m_buttonCreateBasicModel.addActionListener(listener);
    }
    
    /**
     * Adds action listener to cancel button
     * @param listener lister for the cancel button
     */
    void addButtonCancelBMListener(ActionListener listener)
    {
        m_buttonCancelBasicModel.addActionListener(listener);
    }
    
    /**
     * Adds action listener to advanced button
     * @param listener listener for the advanced button
     */
    void addButtonAdvancedBMListener(ActionListener listener)
    {
        m_buttonAdvancedModel.addActionListener(listener);
    }
    
    /**
     * Method that will handle the interface to create a model
     */
    public void displayCreateModelDialog()
    {
        String szMethod = "displayCreateModelDialog()";
        
        m_logger.log(szMethod, "Stared");
        m_dialogM = new JDialog(this,Dialog.ModalityType.APPLICATION_MODAL);
        
        m_dialogM.setTitle("Create Model");
        m_dialogM.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
        
        JPanel panelCenter = new JPanel();
        JPanel panelNetwork = new JPanel();
        JPanel panelModel = new JPanel();
        JPanel panelTable = new JPanel();
        
        JLabel labelNetwork = new JLabel("Network Name: ");
        JLabel labelModel = new JLabel("Model Name: ");
        JLabel labelCompress = new JLabel("Use Basic Compression?: ");
        
        // Rebuild the network combo from the basic dialog's items, keeping its selection
        String networkName = m_comboNetworkName.getSelectedItem().toString();
        // A Swing component can have only one parent. The basic dialog's combo cannot be added
        // here without being taken out of that dialog, so a copy is built instead. This needs
        // displayCreateBasicModelDialog to have run first, since both m_comboNetworkName and
        // m_textModelNameBM come from it.
        int count = m_comboNetworkName.getItemCount();
        Object[] items = new Object[count];
        for(int i = 0; i < count; i++)
        {
           items[i] = m_comboNetworkName.getItemAt(i);
        }
        // From here on m_comboNetworkName, and so getNetworkNameCombo, refer to this new combo,
        // not the one in the basic dialog.
        m_comboNetworkName = new JComboBox(items);
        m_comboNetworkName.setSelectedItem(networkName);
        
        String szModelName = m_textModelNameBM.getText();
        // An empty name falls back to "MyModel". Any other text is used as typed: "Books" gives
        // model "Books" and table "Books_tbs". Text of only spaces is not empty, so it is kept as
        // the name.
        if(szModelName.isEmpty())
        {
            m_textModel = new JTextField("MyModel");
            m_textTable = new JTextField("MyModel_tbs");
        }
        else
        {
            m_textModel = new JTextField(szModelName);
            m_textTable = new JTextField(szModelName + "_tbs");
        }
        // An AWT Checkbox starts unchecked, so compression is off unless the user ticks it.
        m_checkBox = new Checkbox();
        
        m_buttonMCreate = new JButton("Create Model");
        m_buttonMCancel = new JButton("Cancel");
        
        Box boxBottom = Box.createHorizontalBox();
        Box boxCompress = Box.createHorizontalBox();

        panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.PAGE_AXIS));
        
        panelNetwork.setLayout(new BoxLayout(panelNetwork, BoxLayout.LINE_AXIS));
        panelNetwork.add(Box.createHorizontalGlue());
        panelNetwork.add(Box.createRigidArea(new Dimension(5, 5)));
        panelNetwork.add(labelNetwork);
        panelNetwork.add(Box.createRigidArea(new Dimension(5, 5)));
        panelNetwork.add(m_comboNetworkName);
        
        panelCenter.add(panelNetwork);
        m_logger.log(szMethod, "Network Name Panel created");
        
        panelModel.setLayout(new BoxLayout(panelModel, BoxLayout.LINE_AXIS));
        panelModel.add(Box.createHorizontalGlue());
        panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
        panelModel.add(labelModel);
        panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
        panelModel.add(m_textModel);
        panelCenter.add(panelModel);
        
        m_logger.log(szMethod, "Model Name Panel created");
        
        panelTable.setLayout(new BoxLayout(panelTable, BoxLayout.LINE_AXIS));
        panelTable.add(Box.createHorizontalGlue());
        panelTable.add(Box.createRigidArea(new Dimension(5, 5)));
        panelTable.add(new JLabel("Table Name: "));
        panelTable.add(Box.createRigidArea(new Dimension(5, 5)));
        panelTable.add(m_textTable);
        panelCenter.add(panelTable);
        
        boxCompress.add(Box.createRigidArea(new Dimension(5, 5)));
        boxCompress.add(labelCompress);
        boxCompress.add(Box.createRigidArea(new Dimension(5, 5)));
        boxCompress.add(m_checkBox);
        boxCompress.add(Box.createHorizontalGlue());
        panelCenter.add(boxCompress);
        
        m_logger.log(szMethod, "Compress Panel created");
 
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonMCreate);
        boxBottom.add(m_buttonMCancel);
        
        m_logger.log(szMethod, "Created Buttons");

        m_dialogM.setSize(new Dimension(400, 100));
        m_dialogM.setMinimumSize(new Dimension(400, 100));
        m_dialogM.setLayout(new BorderLayout(1, 2));
        m_dialogM.setResizable(false);
        m_dialogM.getContentPane().add(panelCenter, BorderLayout.CENTER);
        m_dialogM.getContentPane().add(boxBottom, BorderLayout.SOUTH);
        m_dialogM.pack();
        m_logger.log(szMethod, "Size: 400, 100");
        m_logger.log(szMethod, "Finished");
        
    }
    
    /**
     * Gets the JTextField that holds the model's name
     * 
     * @return the textArea where the model name is stored
     */
    public JTextField getModelText()
    {
        return m_textModel;
    }
    
    /**
     * Gets the JTextField that holds the table's name
     * 
     * @return the textArea where the table name is stored
     */
    public JTextField getTableText()
    {
        return m_textTable;
    }
    
    /**
     * Gets the JDialog used to create a model
     * 
     * @return the dialog used to create a model
     */
    public JDialog getDialogModel()
    {
        return m_dialogM;
    }
    
    /**
     * Gets the CheckBox used to specify if compression should be applied
     * 
     * @return the CheckBox
     */
    public Checkbox getBoxCompress()
    {
        return m_checkBox;
    }
    
    /**
     * Assigns a listener to the create model button
     * 
     * @param listen the ActionListener to attach to Create Model
     */
    void addButtonModelOKListener(ActionListener listen)
    {
        m_buttonMCreate.addActionListener(listen);
    }
    
    /**
     * Assigns a listener to the cancel creation of model button
     *  
     * @param listen  the ActionListener to attach to the cancel button
     */
    void addButtonModelCancelListener(ActionListener listen)
    {
        m_buttonMCancel.addActionListener(listen);
    }

    /**
     * Method that will display and handle the interface to create a virtual models
     * 
     * @param objModels the list of models available to create the virtual model
     * @param objRules  the list of rules available in the models to create the virtual model
     */
    public void displayCreateVMDialog(Object[][] objModels, Object[][] objRules)
    {
        /*Name of columns for both tables*/
        String szMethod = "displayCreateVMDialog()";
        
        m_logger.log(szMethod, "Started");
        
        // These positions are relied on elsewhere. Column 3 must be the network and column 4 the
        // select flag, both for the editable check below and for addTableChangeListener. Rows of
        // objModels and objRules must follow the same order.
        Object[] columnModels = {"ID", "Model", "Owner", "Network", "Select"};
        Object[] columnVirtual = {"Rulebase", "Owner", "Status", "Network", "Select"};
        
        m_dialogVM = new JDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
        
        m_tableVM = new JTable(new DefaultTableModel(objModels, columnModels))
        {
            // Only column 4, the select flag, can be edited; columns 0 to 3 stay read-only.
            public boolean isCellEditable(int row, int col)
            {
                if(col < 4)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        m_tableRulesVM = new JTable(new DefaultTableModel(objRules, columnVirtual))
        {
            public boolean isCellEditable(int row, int col)
            {
                if(col < 4)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        m_scrollTableVM = new JScrollPane();
        m_scrollTableRules = new JScrollPane();
        
        JPanel panelCenter = new JPanel();
        
        m_textFilterModel = new JTextField();
        m_textFilterRulebase = new JTextField();
        
        m_buttonFilterModel = new JButton("Filter");
        m_buttonFilterRulebase = new JButton("Filter");        
        m_buttonVMOk = new JButton("Create VM");
        m_buttonVMCancel = new JButton("Cancel");
        
        Box boxBottom = Box.createHorizontalBox();
        Box boxTop = Box.createHorizontalBox();
        
        m_dialogVM.setTitle("Create Virtual Model");
        m_dialogVM.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
        
        /*Adding visual elements in top panel*/
        boxTop.add(m_textFilterModel);
        boxTop.add(m_buttonFilterModel);
        boxTop.add(m_textFilterRulebase);
        boxTop.add(m_buttonFilterRulebase);
        
        m_logger.log(szMethod, "Created top controls");
        
        /*Seting custom model for rulebases*/
        m_tableRulesVM.setShowGrid(true);
        m_tableRulesVM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableRulesVM.setDefaultRenderer(Object.class, new TableRender());
        m_tableRulesVM.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        
        m_scrollTableRules.setViewportView(m_tableRulesVM);
        
        // DefaultTableModel reports Object as the class of every column, so the Boolean renderer
        // and checkbox editor would never be picked by type; they are set on column 4 directly.
        // Five column names give the model five columns, so column 4 exists even when there is no
        // data.
        TableColumn tc = m_tableRulesVM.getColumnModel().getColumn(4);
        tc.setCellEditor(m_tableRulesVM.getDefaultEditor(Boolean.class));
        tc.setCellRenderer(m_tableRulesVM.getDefaultRenderer(Boolean.class));
        
        /*Setting custom model for models*/
        m_tableVM.setShowGrid(true);
        m_tableVM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableVM.setDefaultRenderer(Object.class, new TableRender());
        m_tableVM.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        
        m_scrollTableVM.setViewportView(m_tableVM);
        
        TableColumn tcVM = m_tableVM.getColumnModel().getColumn(4);
        tcVM.setCellEditor(m_tableVM.getDefaultEditor(Boolean.class));
        tcVM.setCellRenderer(m_tableVM.getDefaultRenderer(Boolean.class));
        
        /*Adding tables to center panel*/
        panelCenter.add(m_scrollTableVM);
        panelCenter.add(m_scrollTableRules);
        
        panelCenter.setLayout(new GridLayout(1, 2));
        
        m_logger.log(szMethod, "Created Table");
        
        // Five widths for five columns each. The models table asks for 75 + 150 + 100 + 100 + 75 =
        // 500 pixels.
        changeTableColumnSize(new int[]{75, 150, 100, 100, 75}, m_tableVM);
        changeTableColumnSize(new int[]{125, 125, 75, 100, 75}, m_tableRulesVM);
        
        /*Creating visual elements at bottom panel*/
        
        /*Creating two lists that will contain the selected models and rulebases*/
        JPanel panelBottom = new JPanel();
        JPanel panelSelected = new JPanel();
        
        /*Setting custom models for Selected tables.*/
        tableSelectedModels = new JTable(new DefaultTableModel(new Object[][]{}, new Object[]{"Selected Model", "Network"}))
        {
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        tableSelectedModels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableSelectedModels.setDefaultRenderer(Object.class, new TableRender());
        
        tableSelectedRules = new JTable(new DefaultTableModel(new Object[][]{}, new Object[]{"Selected Rulebase", "Network"}))
        {
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        tableSelectedRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableSelectedRules.setDefaultRenderer(Object.class, new TableRender());
        
        JScrollPane scrollModels = new JScrollPane();
        JScrollPane scrollRules = new JScrollPane();
        
        scrollModels.setViewportView(tableSelectedModels);
        scrollRules.setViewportView(tableSelectedRules);
        
        scrollModels.setPreferredSize(new Dimension(400, 100));
        scrollModels.setMaximumSize(new Dimension(400, 100));
        scrollRules.setPreferredSize(new Dimension(400, 100));
        scrollRules.setMaximumSize(new Dimension(400, 100));        
        
        /*Adding tables and button to bottom box*/
        panelSelected.setLayout(new GridLayout(1, 2));
        panelSelected.add(scrollModels);
        panelSelected.add(scrollRules);
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonVMOk);
        boxBottom.add(m_buttonVMCancel);
        
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.PAGE_AXIS));
        panelBottom.add(panelSelected);
        panelBottom.add(boxBottom);

        m_logger.log(szMethod, "Created Buttons");
        
        
        // Models are listed by column 1 (model name) and rulebases by column 0 (rulebase name).
        // Both listeners are added after the tables are fully set up.
        addTableChangeListener(m_tableVM, tableSelectedModels, "Selected Models", 1);
        addTableChangeListener(m_tableRulesVM, tableSelectedRules, "Selected Rulebases", 0);
        
        // pack() below resizes the dialog to its preferred 600x500, replacing this size. The
        // 480x320 minimum still applies when the user resizes.
        m_dialogVM.setSize(new Dimension(800, 500));
        m_dialogVM.setMinimumSize(new Dimension(480, 320));
        m_dialogVM.setPreferredSize(new Dimension(600, 500));
        m_dialogVM.setLayout(new BorderLayout(1, 3));
        m_dialogVM.setResizable(true);
        
        /*Setting each box to corresponding position in Layout*/
        m_dialogVM.getContentPane().add(boxTop, BorderLayout.NORTH);
        m_dialogVM.getContentPane().add(panelCenter, BorderLayout.CENTER);
        m_dialogVM.getContentPane().add(panelBottom, BorderLayout.SOUTH);
        
        /*Packing, not setting visible. The main interface will control visibility*/
        m_dialogVM.pack();
        m_logger.log(szMethod, "Size: 800, 500");
        m_logger.log(szMethod, "Finished");
    }
    
    /**
     * Gets the JDialog used to create a Virtual Model
     * 
     * @return the dialog used to create a VM
     */
    public JDialog getDialogCreateVM()
    {
        return m_dialogVM;
    }
    
    /**
     * Gets the JTable that shows the available rulebases in models
     * 
     * @return the jTable for rulebases
     */
    public JTable getTableRulesVM()
    {
        return m_tableRulesVM;
    }
    
    /**
     * Gets the JTable that shows the available models to create the VM
     * 
     * @return the jTable for models
     */
    public JTable getTableModelsVM()
    {
        return m_tableVM;
    }
    
    /**
     * Gets the JTextField used to type the text that should be used in filtering
     * available models
     * @return the JTextField
     */
    public JTextField getTextModel()
    {
        return m_textFilterModel;
    }
    
    /**
     * Gets the JTextField used to type the text that should be used in filtering
     * available rulebases
     * @return the JTextField
     */
    public JTextField getTextRules()
    {
        return m_textFilterRulebase;
    }
    
    /**
     * Adds listener to Create VM button in dialog
     * @param listen listener action
     */
    void addButtonOKListener(ActionListener listen)
    {
        m_buttonVMOk.addActionListener(listen);
    }
    
    /**
     * Adds listener to Cancel button in dialog
     * @param listen listener for the action
     */
    void addButtonCancelListener(ActionListener listen)
    {
        m_buttonVMCancel.addActionListener(listen);
    }
    
    /**
     * Adds listener to filter model button
     * @param listen listener for the action
     */
    void addButtonFilterModelListener(ActionListener listen)
    {
        m_buttonFilterModel.addActionListener(listen);
    }
    
    /**
     * Adds listener to filter rules button
     * @param listen listener for the action
     */
    void addButtonFilterRulesListener(ActionListener listen)
    {
        m_buttonFilterRulebase.addActionListener(listen);
    }
    
    /**
     * Adds a key listener to the model filter text field.
     * @param listen listener for action
     */
    void addTextAreaFilterModel(KeyListener listen)
    {
        m_textFilterModel.addKeyListener(listen);
    }
    
    /**
     * Adds a key listener to the rulebase filter text field.
     * @param listen listener for action
     */
    void addTextAreaFilterRulebase(KeyListener listen)
    {
        m_textFilterRulebase.addKeyListener(listen);
    }
    
    /**
     * Keeps a "selected" table in step with the checkbox column of a source table. The source
     * table must have the network in column 3 and the select flag in column 4. iColumn names the
     * column whose value is listed. The selected table holds that value in column 0 and the
     * network in column 1. A row matches only when both name and network are equal, so the same
     * name in two networks gives two entries.
     */
    private void addTableChangeListener(JTable tableChange, JTable tableSelected, String szName, int iColumn)
    {
        // The anonymous listener below captures these values; Java before version 8 only lets an
        // anonymous class capture locals that are declared final.
        final JTable tableModels = tableChange;
        final JTable tableList = tableSelected;
        final String szListName = szName;
        final int iColumnName = iColumn;
        
        // Any property change on the source table triggers a full rescan, not just checkbox edits.
        // A checkbox click starts and then stops a cell edit, and each step changes the table's
        // cell editor property, so the scan after the edit stops sees the stored value. Every row
        // is rescanned each time, so the result depends only on the current checkbox states, and a
        // repeated scan changes nothing. The cost grows with source rows times selected rows.
        tableModels.addPropertyChangeListener(new PropertyChangeListener()
        {
            
            @Override
            public void propertyChange(PropertyChangeEvent pce)
            {
                boolean bFound = false;
                /*Check for selected elements*/
                for(int iCount = 0; iCount < tableModels.getRowCount(); iCount++)
                {
                    /*IF the element is not selected*/
                    if(!tableModels.getValueAt(iCount, 4).toString().equals("true"))
                    {
                        /*Selected Elements*/
                        for(int iTableElement = 0; iTableElement < tableList.getRowCount(); iTableElement++)
                        {
                            /*If the element was found in list*/
                            if(tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0)) 
                            && tableModels.getValueAt(iCount, 3).equals(tableList.getValueAt(iTableElement, 1)))
                            {
                                /*Remove it from list*/
                                ((DefaultTableModel)tableList.getModel()).removeRow(iTableElement);
                                // Stop after the first match. removeRow shifts later indices down,
                                // and the add branch never lets two equal entries in, so there is
                                // no second match to find.
                                break;
                            }
                        }
                    }
                    else /*IF element is selected*/
                    {
                        // Reset for each checked row; otherwise a match found for an earlier row
                        // would stop later rows from being added.
                        bFound = false;
                        
                        /*Selected elements*/
                        for(int iTableElement = 0; iTableElement < tableList.getRowCount(); iTableElement++)
                        {
                            /*Compare if the selected element was already selected*/
                            if(tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0)) 
                            && tableModels.getValueAt(iCount, 3).equals(tableList.getValueAt(iTableElement, 1)))
                            {
                                bFound = true;
                            }
                        }
                        /*if not, it will be added*/
                        if(bFound == false)
                        {
                            ((DefaultTableModel)tableList.getModel()).addRow(new Object[]{tableModels.getValueAt(iCount, iColumnName), tableModels.getValueAt(iCount, 3)});
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Method that will display the properties dialog for a model
     * @param objValues  the owner, name, triples, quads and table size of the model
     * @param table      the table with elements to display
     * @param objResults the data used to draw the graph
     */
    public void displayPropertiesDialog(Object[] objValues, JTable table, Object[] objResults)
    {
        // objValues must hold at least five entries: [0] owner, [1] name, [2] triples, [3] quads,
        // [4] table size. The labels show them in a different order: name, owner, table size,
        // triples, quads.
        String szMethod = "displayPropertiesDialog()";
        m_logger.log(szMethod, "Started");
        
        // Each call replaces the properties dialog, table, menu items, buttons, combo and image
        // fields. This method and displayPropertiesVMDialog share those fields, so only the latest
        // properties dialog is reachable through the getters, and listeners must be added again
        // after each call.
        m_dialogProperties = new JDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
        
        m_dialogProperties.setTitle("Model Properties");
        m_dialogProperties.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
        
        // The caller's table object is used here directly. Its grid, selection mode and default
        // renderer are overwritten below.
        m_tableProperties = table;
        m_scrollTableProperties = new JScrollPane();
        
        m_menuPropertiesCopy = new JMenuItem();
        m_menuPropertiesCopyAll = new JMenuItem();
        m_menuPropertiesExport = new JMenuItem();
        
        JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panelInfo = new JPanel();

        JPanel panelBottom = new JPanel();
        Box boxBottom = Box.createHorizontalBox();
        
        // The generator is itself the panel that draws the graph. The listener from
        // addPropertiesImageListener is attached to it.
        m_imageGenerator = new ImageGenerator(objResults, 1.0,545);
        m_panelPropertiesImage = m_imageGenerator;
        
        JMenuBar menuBar = new JMenuBar();
        JMenu menuEdit = new JMenu();
        
        //Labels used to display model's information
        JLabel labelOwner = new JLabel("Owner: " + objValues[0] + " ");
        JLabel labelModel = new JLabel("Ontology: " + objValues[1] + " ");
        JLabel labelTriples = new JLabel("Triples: " + objValues[2] + " ");
        JLabel labelQuads = new JLabel("Quads: " + objValues[3] + " ");
        JLabel labelAppTable = new JLabel("Table Size: " + objValues[4] + " ");
        
        m_buttonPropertiesPrevious = new JButton("Previous");
        m_buttonPropertiesNext = new JButton("Next");
        
        m_comboPropertiesPageNumber = new JComboBox(new Object[] { 0 });
        // A placeholder: the combo holds the single item 0 until the caller fills it.
        m_comboPropertiesPageNumber.setMaximumSize(new Dimension(45, 25));

        m_logger.log(szMethod, "Started visual elements");
        
        /*Adding menu options*/
        menuEdit.setText("Edit"); //$NON-NLS-1$
        m_menuPropertiesCopy.setText("Copy"); //$NON-NLS-1$
        m_menuPropertiesCopyAll.setText("Copy All"); //$NON-NLS-1$
        m_menuPropertiesExport.setText("Export Graph"); //$NON-NLS-1$
        
        menuEdit.add(m_menuPropertiesCopy);
        menuEdit.add(m_menuPropertiesCopyAll);
        menuEdit.add(m_menuPropertiesExport);
        menuBar.add(menuEdit);
        
        m_dialogProperties.setJMenuBar(menuBar);

        m_logger.log(szMethod, "Created Menu");
        
        /*Setting information about model*/
        panelTop.setMaximumSize(new Dimension(600, 320));
        panelTop.setPreferredSize(new Dimension(600, 320));
        
        
        panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.PAGE_AXIS));
        panelInfo.setMaximumSize(new Dimension(600, 110));
        panelInfo.setPreferredSize(new Dimension(600, 110));
        
        // The larger font marks the model name as the heading of the information block.
        labelModel.setFont(new Font("SansSerif", Font.PLAIN, 18));
        panelInfo.add(labelModel);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        panelInfo.add(labelOwner);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        panelInfo.add(labelAppTable);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        panelInfo.add(labelTriples);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        panelInfo.add(labelQuads);
        
        panelTop.add(panelInfo);
        panelTop.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        
        JScrollPane scrollGraph = new JScrollPane(m_panelPropertiesImage);
        panelTop.add(scrollGraph);
        JScrollPane scrollInfo = new JScrollPane(panelTop);
        
        m_logger.log(szMethod, "Created Top Panel");
        
        /*Adding JTable to the dialog to show extended information*/
        m_tableProperties.setShowGrid(true);
        m_tableProperties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableProperties.setDefaultRenderer(Object.class, new TableRender());
        
        m_scrollTableProperties.setViewportView(m_tableProperties);
        // Neither the data table nor the number column has its own vertical scrollbar, so the two
        // cannot scroll apart and stay aligned row for row. Vertical scrolling happens in the
        // surrounding scroll panes.
        m_scrollTableProperties.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        
        
        Object[] objName = {"#"};
        // The row numbers are fixed at 1 to 15. They do not change with the page shown, and table
        // rows beyond the fifteenth have no number beside them.
        Object[][] arrObjData = { { "1" }, { "2" }, { "3" }, { "4" }, { "5" }, { "6" }, { "7" }, { "8" }, { "9" },
                { "10" }, { "11" }, { "12" }, { "13" }, { "14" }, { "15" } };
        m_tablePropertiesNumbers = new JTable(arrObjData, objName);
        // Disabled so the number column cannot be selected or edited.
        m_tablePropertiesNumbers.setEnabled(false);
        m_tablePropertiesNumbers.setDefaultRenderer(Object.class, new TableRender());
        JScrollPane pane = new JScrollPane(m_tablePropertiesNumbers);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // The column is 35 pixels wide. The 2000 maximum height lets the horizontal BoxLayout
        // stretch it to the data table's height while the width stays fixed.
        pane.setPreferredSize(new Dimension(35, 270));
        pane.setMaximumSize(new Dimension(35, 2000));
        panelBottom.add(pane);
        panelBottom.add(m_scrollTableProperties);
        
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.LINE_AXIS));
        panelBottom.setMaximumSize(new Dimension(600,260));
        panelBottom.setPreferredSize(new Dimension(600, 260));
        
        m_logger.log(szMethod, "Created Table");
        
        JScrollPane scrollArea = new JScrollPane(panelBottom);
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonPropertiesPrevious);
        
        m_comboPageNumber.setMaximumSize(new Dimension(45, 25));
        boxBottom.add(m_comboPropertiesPageNumber);
        
        boxBottom.add(m_buttonPropertiesNext);

        m_logger.log(szMethod, "Navigation box created");
        
        m_dialogProperties.setSize(new Dimension(500, 500));
        m_dialogProperties.setMinimumSize(new Dimension(320, 320));
        m_dialogProperties.setMaximumSize(new Dimension(610, 800));
        m_logger.log(szMethod, "Size: 500, 500");
        
        JPanel panelMain = new JPanel(new BorderLayout(1, 2));
        panelMain.add(scrollInfo, BorderLayout.NORTH);
        panelMain.add(scrollArea,BorderLayout.CENTER);
        JScrollPane scrollMain = new JScrollPane(panelMain);
        
        m_dialogProperties.setLayout(new BorderLayout(1, 2));
        m_dialogProperties.setResizable(true);
        m_dialogProperties.getContentPane().add(scrollMain, BorderLayout.CENTER);
        m_dialogProperties.getContentPane().add(boxBottom, BorderLayout.SOUTH);
        m_dialogProperties.pack();
        
        m_logger.log(szMethod, "Properties Dialog UI packed");
        m_logger.log(szMethod, "Finished");
    }
    
    /**
     * Displays the properties in the dialog for a virtual model
     * @param objValues  the values to display in the information labels
     * @param table      the table with elements to display
     * @param objResults the data used to draw the graph
     */
    public void displayPropertiesVMDialog(Object[] objValues, JTable table, Object[] objResults, Object[][] objElementsModels, Object[] objColumnNamesModels, Object[][] objElementsRules, Object[] objColumnNamesRules)
    {
        // objValues must hold at least six entries: [0] owner, [1] virtual model name, [2] view
        // without duplicates, [3] view that may have duplicates, [4] model count, [5] rulebase
        // count. The element arrays and column names fill two read-only tables, one for models and
        // one for rulebases. The same fields are replaced as in displayPropertiesDialog.
        String szMethod = "displayPropertiesVMDialog()";
        m_logger.log(szMethod, "Started");
        
        m_dialogProperties = new JDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
        
        m_dialogProperties.setTitle("Virtual Model Properties");
        m_dialogProperties.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");
        
        m_tableProperties = table;
        m_scrollTableProperties = new JScrollPane();
        
        m_menuPropertiesCopy = new JMenuItem();
        m_menuPropertiesCopyAll = new JMenuItem();
        m_menuPropertiesExport = new JMenuItem();
        
        JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel panelInfo = new JPanel();
        JPanel panelElements = new JPanel();

        JPanel panelBottom = new JPanel();
        Box boxBottom = Box.createHorizontalBox();
        
        m_imageGenerator = new ImageGenerator(objResults, 1.0, 545);
        m_panelPropertiesImage = m_imageGenerator;
        
        JMenuBar menuBar = new JMenuBar();
        JMenu menuEdit = new JMenu();
        
        //Labels used to display model's information
        JLabel labelOwner = new JLabel("View: " + objValues[2] + " " + "(has no duplicate)");
        // labelOwner above shows the view from index 2 and this label the view from index 3. The
        // owner appears in labelAppTable together with the counts.
        JLabel labelV = new JLabel("View: " + objValues[3] + " " + "(may have duplicates)");
        JLabel labelModel = new JLabel("Virtual Model: " + objValues[1] + " ");
        JLabel labelAppTable = new JLabel("Owner: " + objValues[0] + "   " + "Model Count: " + objValues[4] + "   " + "RuleBase Count: " + objValues[5] + " ");
        
        m_buttonPropertiesPrevious = new JButton("Previous");
        m_buttonPropertiesNext = new JButton("Next");
        
        m_comboPropertiesPageNumber = new JComboBox(new Object[] { 0 });
        m_comboPropertiesPageNumber.setMaximumSize(new Dimension(45, 25));

        m_logger.log(szMethod, "Started visual elements");
        
        /*Adding menu options*/
        menuEdit.setText("Edit"); //$NON-NLS-1$
        m_menuPropertiesCopy.setText("Copy"); //$NON-NLS-1$
        m_menuPropertiesCopyAll.setText("Copy All"); //$NON-NLS-1$
        m_menuPropertiesExport.setText("Export Graph"); //$NON-NLS-1$
        
        menuEdit.add(m_menuPropertiesCopy);
        menuEdit.add(m_menuPropertiesCopyAll);
        menuEdit.add(m_menuPropertiesExport);
        menuBar.add(menuEdit);
        
        m_dialogProperties.setJMenuBar(menuBar);

        m_logger.log(szMethod, "Created Menu");
        
        /*Creating panel for elements*/
        JTable tableInfoModels = new JTable(new DefaultTableModel(objElementsModels, objColumnNamesModels))
        {
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        JScrollPane tableScrollModels = new JScrollPane();
        tableInfoModels.setShowGrid(true);
        tableInfoModels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableInfoModels.setDefaultRenderer(Object.class, new TableRender());
        
        tableScrollModels.setViewportView(tableInfoModels);
        m_logger.log(szMethod, "Started Models List");
        
        JTable tableInfoRules = new JTable(new DefaultTableModel(objElementsRules, objColumnNamesRules))
        {
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        JScrollPane tableScrollRules = new JScrollPane();
        tableInfoRules.setShowGrid(true);
        tableInfoRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableInfoRules.setDefaultRenderer(Object.class, new TableRender());
        
        tableScrollRules.setViewportView(tableInfoRules);
        
        m_logger.log(szMethod, "Started Rulebases list");
        
        panelElements.setLayout(new GridLayout(1, 2));
        
        // Each list is fixed at 300x60, so the two side by side fill the 600-pixel width of the
        // container.
        tableScrollModels.setPreferredSize(new Dimension(300, 60));
        tableScrollModels.setMaximumSize(new Dimension(300, 60));
        tableScrollModels.setMinimumSize(new Dimension(300, 60));
        tableScrollRules.setPreferredSize(new Dimension(300, 60));
        tableScrollRules.setMaximumSize(new Dimension(300, 60));
        tableScrollRules.setMinimumSize(new Dimension(300, 60));
        
        panelElements.add(tableScrollModels);
        panelElements.add(tableScrollRules);
        
        m_logger.log(szMethod, "Created Elements list");
        
        /*Setting information about model*/
        panelTop.setMaximumSize(new Dimension(600, 360));
        panelTop.setPreferredSize(new Dimension(600, 360));
        
        
        panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.PAGE_AXIS));
        panelInfo.setMaximumSize(new Dimension(600, 90));
        panelInfo.setPreferredSize(new Dimension(600, 90));
        
        labelModel.setFont(new Font("SansSerif", Font.PLAIN, 18));
        panelInfo.add(labelModel);
    
        panelInfo.add(Box.createRigidArea(new Dimension(0, 2)));
        panelInfo.add(labelOwner);
        panelInfo.add(labelV);
        panelInfo.add(labelAppTable);
        
        JPanel panelContainer = new JPanel();
        // GridLayout(2, 1) splits the 140-pixel height into two 70-pixel rows, one for the labels
        // and one for the lists, whatever their own preferred sizes.
        panelContainer.setLayout(new GridLayout(2, 1));
        panelContainer.setPreferredSize(new Dimension(600, 140));
        panelContainer.setMaximumSize(new Dimension(600, 140));
        panelContainer.add(panelInfo);
        panelContainer.add(panelElements);
        
        panelTop.add(panelContainer);
        
        JScrollPane scrollGraph = new JScrollPane(m_panelPropertiesImage);
        scrollGraph.setMinimumSize(new Dimension(600, 220));
        scrollGraph.setMaximumSize(new Dimension(600, 220));
        scrollGraph.setPreferredSize(new Dimension(600, 220));
        scrollGraph.setSize(new Dimension(600, 220));
        panelTop.add(scrollGraph);
        panelTop.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        JScrollPane scrollTop = new JScrollPane(panelTop);
        scrollTop.setMinimumSize(new Dimension(480, 200));
        JScrollPane scrollInfo = scrollTop;
        m_logger.log(szMethod, "Created Top Panel");
        
        /*Adding JTable to the dialog to show extended information*/
        m_tableProperties.setShowGrid(true);
        m_tableProperties.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableProperties.setDefaultRenderer(Object.class, new TableRender());
        
        m_scrollTableProperties.setViewportView(m_tableProperties);
        m_scrollTableProperties.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        
        
        Object[] objName = {"#"};
        Object[][] arrObjData = { { "1" }, { "2" }, { "3" }, { "4" }, { "5" }, { "6" }, { "7" }, { "8" }, { "9" },
                { "10" }, { "11" }, { "12" }, { "13" }, { "14" }, { "15" } };
        m_tablePropertiesNumbers = new JTable(arrObjData, objName);
        m_tablePropertiesNumbers.setEnabled(false);
        m_tablePropertiesNumbers.setDefaultRenderer(Object.class, new TableRender());
        JScrollPane pane = new JScrollPane(m_tablePropertiesNumbers);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        pane.setPreferredSize(new Dimension(35, 270));
        pane.setMaximumSize(new Dimension(35, 2000));
        m_logger.log(szMethod, "Started Bottom Panel");
        panelBottom.add(pane);
        panelBottom.add(m_scrollTableProperties);
        
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.LINE_AXIS));
        panelBottom.setMaximumSize(new Dimension(600,260));
        panelBottom.setPreferredSize(new Dimension(600, 260));
        
        JScrollPane scrollArea = new JScrollPane(panelBottom);
        scrollArea.setMinimumSize(new Dimension(480, 200));
        m_logger.log(szMethod, "Created Bottom Panel");
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonPropertiesPrevious);
        
        m_comboPageNumber.setMaximumSize(new Dimension(45, 25));
        boxBottom.add(m_comboPropertiesPageNumber);
        
        boxBottom.add(m_buttonPropertiesNext);

        m_logger.log(szMethod, "Created Navigation Box");
        
        m_dialogProperties.setSize(new Dimension(500, 500));
        m_dialogProperties.setMinimumSize(new Dimension(320, 320));
        m_dialogProperties.setMaximumSize(new Dimension(610, 900));
        m_logger.log(szMethod, "Size: 500, 500");
        
        JPanel panelMain = new JPanel(new BorderLayout(1, 2));
        panelMain.add(scrollInfo, BorderLayout.NORTH);
        panelMain.add(scrollArea,BorderLayout.CENTER);
        JScrollPane scrollMain = new JScrollPane(panelMain);
        
        m_dialogProperties.setLayout(new BorderLayout(1, 2));
        m_dialogProperties.setResizable(true);
        m_dialogProperties.getContentPane().add(scrollMain,BorderLayout.CENTER);
        m_dialogProperties.getContentPane().add(boxBottom, BorderLayout.SOUTH);
        m_dialogProperties.pack();
        
        m_logger.log(szMethod, "Properties Dialog UI packed");
        m_logger.log(szMethod, "Finished");
    }
    
    /**
     * Returns the same dialog as getPropertiesDialog.
     */
    public JDialog getDialogProperties()
    {
        return m_dialogProperties;
    }
    
    public JButton getPropertiesButtonNext()
    {
        return m_buttonPropertiesNext;
    }
    
    public JButton getPropertiesButtonPrevious()
    {
        return m_buttonPropertiesPrevious;
    }
    
    public JComboBox getPropertiesCombo()
    {
        return m_comboPropertiesPageNumber;
    }
    
    public JTable getPropertiesTable()
    {
        return m_tableProperties;
    }
    
    public JTable getPropertiesTableNumbers()
    {
        return m_tablePropertiesNumbers;
    }
    
    /**
     * Returns the same dialog as getDialogProperties.
     */
    public JDialog getPropertiesDialog()
    {
        return m_dialogProperties;
    }
    
    public ImageGenerator getImage()
    {
        return m_imageGenerator;
    }
    
    /*****************************
     * METHODS FOR IMAGES IN MODELS VIEW *
     *****************************/
    
    /**
     * Adds a listener to check for mouse holding events
     * 
     * @param motionListener the motion listener
     */
    void addPropertiesImageListener(MouseMotionListener motionListener)
    {
        // Attaches to whichever image panel is current at the time of the call.
        m_panelPropertiesImage.addMouseMotionListener(motionListener);
    }
    
    /***************************** 
     * METHODS FOR JMenuITEMS  * 
     *****************************/    
    /**
     * Add listener to copying selected table element in properties dialog.
     * 
     * @param listen listener to apply
     */    
    void addPropertiesMenuCopyListener(ActionListener listen)
    {
        m_menuPropertiesCopy.addActionListener(listen);
    }
    
    /**
     * Add listener to copy all data from table.
     * 
     * @param listen listener to apply
     */
    void addPropertiesMenuCopyAllListener(ActionListener listen)
    {
        m_menuPropertiesCopyAll.addActionListener(listen);
    }
    
    /**
     * Add listener to export the graph.
     * 
     * @param listen listener to apply
     */
    void addPropertiesMenuExportImageListener(ActionListener listen)
    {
        m_menuPropertiesExport.addActionListener(listen);
    }
    
    /***************************** 
     * METHODS FOR JBUTTONS     *
     *****************************/      
    
    /**
     * Adds listener to combobox
     * 
     * @param listen listener to attach
     */
    void addPropertiesComboListener(ActionListener listen)
    {
        m_comboPropertiesPageNumber.addActionListener(listen);
    }
    
    /**
     * Adds listener to next button
     * 
     * @param listen listener to attach
     */
    void addPropertiesButtonNextListener(ActionListener listen)
    {
        m_buttonPropertiesNext.addActionListener(listen);
    }
    
    /**
     * Adds listener to previous button
     * 
     * @param listen listener to attach
     */
    void addPropertiesButtonPreviousListener(ActionListener listen)
    {
        m_buttonPropertiesPrevious.addActionListener(listen);
    }

    /**
     * A properties dialog must already have been displayed, since the current image panel is
     * cleared first. The field then points to the new generator. A mouse motion listener added
     * before this call stays on the old panel, so addPropertiesImageListener must be called again
     * for the new one.
     */
    public void setImage(ImageGenerator imgGen)
    {
        m_imageGenerator = imgGen;
        m_panelPropertiesImage.removeAll();
        JScrollPane scrollGraph = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, m_panelPropertiesImage);
        m_panelPropertiesImage = m_imageGenerator;
        scrollGraph.setViewportView(m_panelPropertiesImage);
        m_panelPropertiesImage.revalidate();
        m_panelPropertiesImage.repaint();
    }    

    /**
     * Changes the size of the elements in a table to the size specified
     * 
     * @param iSizes  the sizes of the columns
     * @param jTable  the table where the sizes should be applied
     */
    private void changeTableColumnSize(int[] iSizes, JTable jTable)
    {
        // Widths are applied from column 0 in order. If iSizes has more entries than the table has
        // columns, getColumn throws; the error is logged and the widths already set stay in
        // effect. With fewer entries the remaining columns keep their width.
        String szMethod = "changeTableColumnSize()";
        try
        {
            m_logger.log(szMethod, "Started");
            for(int iCount = 0; iCount < iSizes.length; iCount++)
            {
                // This is only the preferred width. Under JTable's default auto-resize mode the
                // columns are adjusted to the table's actual width, so the values act as starting
                // proportions.
                jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
            }
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
        }
    }
}
