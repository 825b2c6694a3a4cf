/*
 * Builds and holds the Swing dialogs of an entailment browser that sits inside a Protege OWL
 * workspace. These are a main window with a read-only table, a filter field and paging-style
 * controls, a properties dialog, a dialog for picking models and rulebases, and basic and advanced
 * creation dialogs. The class owns only the widgets: callers attach behaviour through the
 * add...Listener methods and read or fill widgets through the getters. Each display... method
 * builds a fresh dialog and stores it in a field without showing it, so the caller fetches it
 * through the matching getter and makes it visible. The advanced dialog takes its component and
 * option rows from the two ConfigLoader instances read in the constructor, and turns the user's
 * ticks back into arrays of names and on/off flags.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.entailment;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CheckBoxRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.ConfigLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.config.MultiLineCellRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;

import org.protege.editor.owl.model.OWLWorkspace;

public class EntailmentView extends JDialog
{
    /**
     * Shared logger; every method writes its progress and any caught exception here under its own
     * method name string.
     */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    /**
     * Rule configuration loaded from "entRules". Each element index has a name (getName) and an
     * array of component names (getData). setInfComponents, isRuleCompEnable and
     * getAdvEntComp(Object[]) read it. The field stays null when loading fails.
     */
    private ConfigLoader m_confRules;
    /**
     * Configuration loaded from "entConf". Data set 0 lists inference components, with each
     * component's content list given by getContent(0, i). Data set 1 lists options. getEntInfComp,
     * getEntOptions and modifyRowSizes read it.
     */
    private ConfigLoader m_confEnt;
    /**
     * Component that the main window is centred over when it is laid out.
     */
    private OWLWorkspace m_workspace;
    
    // Main GUI
    private JComboBox m_comboMain;
    private JButton m_buttonNextMain;
    private JButton m_buttonPreviousMain;
    private JButton m_buttonPropertiesMain;
    private JButton m_buttonShowAllMain;
    private JButton m_buttonFilterMain;
    private JMenuItem m_menuUpdateMain;
    private JMenuItem m_menuPaginationMain;
    private JMenuItem m_menuCopyMain;
    private JMenuItem m_menuCopyAllMain;
    private JMenuItem m_menuNewEntMain;
    private JMenuItem m_menuDeleteEntMain;
    private JTextField m_textFilterMain;
    private JTable m_tableDataMain;
    private JScrollPane m_scrollTableDataMain;
    
    // Entailment GUI
    private JDialog m_dialogEntInfo;
    
    // Basic Entailment Creation
    private JDialog m_dialogBasicEnt;
    private JButton m_buttonCreateBasicEnt;
    private JButton m_buttonCancelBasicEnt;
    private JButton m_buttonAdvancedEnt;
    private JTextField m_textModelNameBE;
    
    // Advanced Entailment Creation
    private JDialog m_dialogAdvEnt;
    /**
     * Filled in by displayCreateAdvEnt each time it runs. getAdvEntEnable reads the DOP, hash and
     * destination fields, and the getters below expose all four.
     */
    private JTextField m_textAdvEnt, m_textDOP, m_textHash, m_textDst;
    private JButton m_buttonCreateAdvEnt;
    private JButton m_buttonCancelAdvEnt;
    /**
     * Component table: column 0 is the component name, column 1 its multi-line content and column
     * 2 a Boolean tick. Options table: column 0 is the option and column 1 a Boolean tick.
     */
    private JTable m_tableADvEntComp, m_tableADvEntOptions;
    
    // Create New Entailment
    private JDialog m_dialogNewEnt;
    private JTable m_tableNewEnt;
    private JTable m_tableRulesNewEnt;
    private JScrollPane m_scrollTableNewEnt;
    private JScrollPane m_scrollTableRulesNewEnt;
    private JButton m_buttonOkNewEnt;
    private JButton m_buttonCancelEnt;
    private JTextField m_textFilterModelNewEnt;
    private JTextField m_textFilterRulebaseNewEnt;
    private JButton m_buttonFilterModelNewEnt;
    private JButton m_buttonFilterRulebaseNewEnt;
    /**
     * Lists of the currently ticked models and rulebases. They are kept in step with the two pick
     * tables only by the listeners that addTableChangeListener installs.
     */
    private JTable tableSelectedModelsNewEnt;
    private JTable tableSelectedRulesNewEnt;
    
    /**
     * Builds the GUI first and then loads each configuration in its own try block. A failure in
     * one step is logged and the later steps still run, so the main window exists even if no
     * configuration loads, and a configuration field whose load failed stays null.
     */
    public EntailmentView(OWLWorkspace workspace)
    {
        String szMethod = "EntailmentView()";
        m_workspace = workspace;
        
        try
        {
           // MainGUI reads neither configuration, so building it before the loads is safe in
           // either order.
           MainGUI();
        } 
        catch (Exception ex) 
        {
            m_logger.error(szMethod, ex);
        }
        
        try 
        {
            m_confRules = new ConfigLoader("entRules");
        } 
        catch (Exception ex) 
        {
            m_logger.error(szMethod, ex);
        }
        
        try 
        {
            m_confEnt = new ConfigLoader("entConf");
        } 
        catch (Exception ex) 
        {
            m_logger.error(szMethod, ex);
        }
    }
    
    private void MainGUI()
    {
        // Main System
        String szMethod = "MainGUI()";
        m_logger.log(szMethod, "Started");
        String szTitle = "Entailment Browser";
        this.setTitle(szTitle);
        m_logger.log(szMethod, szTitle);
        this.getModalityType();
        // Application modal: while the browser is visible, input to the application's other
        // windows is blocked.
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Closing the window disposes it rather than hiding it, which releases its native
        // resources.
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");    
        
        // Create top, center and bottom content
        Box topContent = Box.createHorizontalBox();
        JPanel middleContent = new JPanel();
        Box bottomContent = Box.createHorizontalBox();
        
        // Create Components top
        m_comboMain = new JComboBox(new Object[]{0});
        m_buttonNextMain = new JButton(">");
        m_buttonPreviousMain = new JButton("<");
        m_buttonPropertiesMain = new JButton("Properties");
        m_buttonShowAllMain = new JButton("Show All");
        m_buttonFilterMain = new JButton("Filter");
        m_textFilterMain = new JTextField();
        
        //Create Menu
        JMenuBar menuBar = new  JMenuBar();
        JMenu menuOption = new JMenu("Options");
        JMenu menuEdit = new JMenu("Edit");
        JMenu menuActions = new JMenu("Actions");
        m_menuUpdateMain = new JMenuItem("Refresh");
        m_menuPaginationMain = new JMenuItem("Pagination");
        m_menuCopyMain = new JMenuItem("Copy");
        m_menuCopyAllMain = new JMenuItem("Copy All");
        m_menuNewEntMain = new JMenuItem("Create Entailment");
        m_menuDeleteEntMain = new JMenuItem("Remove Entailment");
        
        //Set Mnemonics
        menuOption.setMnemonic(KeyEvent.VK_O);
        
        // An item mnemonic only acts while its own menu is open. The letters C, A and R can
        // therefore be reused by items in different menus without clashing.
        m_menuUpdateMain.setMnemonic(KeyEvent.VK_R);
        m_menuPaginationMain.setMnemonic(KeyEvent.VK_P);
        
        menuEdit.setMnemonic(KeyEvent.VK_E);
        m_menuCopyMain.setMnemonic(KeyEvent.VK_C);
        m_menuCopyAllMain.setMnemonic(KeyEvent.VK_A);
        
        menuActions.setMnemonic(KeyEvent.VK_A);
        m_menuNewEntMain.setMnemonic(KeyEvent.VK_C);
        m_menuDeleteEntMain.setMnemonic(KeyEvent.VK_R);
        
        m_logger.log(szMethod, "Created Mnemonics");
        
        menuOption.add(m_menuUpdateMain);
        menuOption.add(m_menuPaginationMain);
        menuBar.add(menuOption);

        menuEdit.add(m_menuCopyMain);
        menuEdit.add(m_menuCopyAllMain);
        menuBar.add(menuEdit);
        
        menuActions.add(m_menuNewEntMain);
        menuActions.add(m_menuDeleteEntMain);
        menuBar.add(menuActions);
        
        this.setJMenuBar(menuBar);
        m_logger.log(szMethod, "Created Menu");
        
        //Add top assembler
        topContent.add(m_textFilterMain);
        topContent.add(m_buttonFilterMain);
        m_logger.log(szMethod, "Created top controls");
        
        //Create Table assembler
        m_scrollTableDataMain = new JScrollPane();
        // Read-only table with no model set here; JTable supplies an empty default model, and
        // callers fill the table through getTableMain.
        m_tableDataMain = new JTable()
        {

            @Override
            public boolean isCellEditable(int row, int col) 
            {
                return false;
            }
        };
        m_tableDataMain.setShowGrid(true);
        // Only one row can be selected at a time, so listeners always deal with a single selected
        // row.
        m_tableDataMain.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        // The default model reports Object as the class of every column, so TableRender draws
        // every cell of this table.
        m_tableDataMain.setDefaultRenderer(Object.class, new TableRender());
        m_scrollTableDataMain.setViewportView(m_tableDataMain);
        
        middleContent.add(m_scrollTableDataMain);
        // A 1x1 grid lets the scroll pane fill the whole centre area as the window is resized.
        middleContent.setLayout(new GridLayout(1, 1));
        m_logger.log(szMethod, "Created Table");
        
        //Add bottom assembler
        bottomContent.add(Box.createHorizontalGlue());
        bottomContent.add(m_buttonShowAllMain);
        bottomContent.add(m_buttonPropertiesMain);
        bottomContent.add(m_buttonPreviousMain);
        // Caps the combo at 45x25 so the horizontal box does not stretch it across the bottom row.
        m_comboMain.setMaximumSize(new Dimension(45, 25));
        bottomContent.add(m_comboMain);
        bottomContent.add(m_buttonNextMain);
        m_logger.log(szMethod, "Created bottom controls");
        
        //Set components to main GUI
        this.setSize(new Dimension(500, 320));
        this.setMinimumSize(new Dimension(500, 320));
        m_logger.log(szMethod, "Size: 500, 320");
        this.setLayout(new BorderLayout(1, 3));
        this.setResizable(true);
        this.getContentPane().add(topContent, BorderLayout.NORTH);
        this.getContentPane().add(middleContent, BorderLayout.CENTER);
        this.getContentPane().add(bottomContent, BorderLayout.SOUTH);

        this.pack();
        // Centres the window over the workspace component once its packed size is known.
        this.setLocationRelativeTo(m_workspace);
        m_logger.log(szMethod, "UI packed");
        m_logger.log(szMethod, "Finished");
    }
    
    //Main Entailment Process
    JTextField getFilterTextMain()
    {
        return m_textFilterMain;
    }
    
    JComboBox getComboBoxMain()
    {
        return m_comboMain;
    }
    
    JTable getTableMain()
    {
        return m_tableDataMain;
    }
    
    JButton getButtonNextMain()
    {
        return m_buttonNextMain;
    }
    JButton getButtonPreviousMain()
    {
        return m_buttonPreviousMain;
    }
    
    /**
     * Each add... method appends a listener to a widget built in MainGUI. Swing keeps duplicates,
     * so registering the same listener twice makes it run twice per event.
     */
    void addButtonNextMainListener(ActionListener listen)
    {
        m_buttonNextMain.addActionListener(listen);
    }
    
    void addButtonPreviousMainListener(ActionListener listen)
    {
        m_buttonPreviousMain.addActionListener(listen);
    }
    
    void addButtonShowAllMainListener(ActionListener listen)
    {
        m_buttonShowAllMain.addActionListener(listen);
    }
    
    void addButtonFilterMainListener(ActionListener listen)
    {
        m_buttonFilterMain.addActionListener(listen);
    }
    
    void addButtonPropertiesMainListener(ActionListener listen)
    {
        m_buttonPropertiesMain.addActionListener(listen);
    }
    
    void addComboMainListener(ActionListener listen)
    {
        m_comboMain.addActionListener(listen);
    }
    
    void addFilterTextMainListener(KeyListener listen)
    {
        // A key listener sees every press, release and typed key in the filter field, not only
        // clicks on the Filter button.
        m_textFilterMain.addKeyListener(listen);
    }
    
    void addMenuPaginationMainListener(ActionListener listen)
    {
        m_menuPaginationMain.addActionListener(listen);
    }
    
    void addMenuUpdateMainListener(ActionListener listen)
    {
        m_menuUpdateMain.addActionListener(listen);
    }
    
    void addMenuCopyMainListener(ActionListener listen)
    {
        m_menuCopyMain.addActionListener(listen);
    }
    
    void addMenuCopyAllMainListener(ActionListener listen)
    {
        m_menuCopyAllMain.addActionListener(listen);
    }
    
    void addMenuCreateEntMainListener(ActionListener listen)
    {
        m_menuNewEntMain.addActionListener(listen);
    }
    
    void addMenuDeleteEntMainListener(ActionListener listen)
    {
        m_menuDeleteEntMain.addActionListener(listen);
    }
    
    //Entailment Information Dialog
    public void displayEntailmentInfo(Object[][] objModels,
            Object[][] objRules, String szOwner, String szEntName,
            String szIndexViewName, String szStatus)
    {
        // Builds a new properties dialog on each call and replaces the previous reference. The
        // dialog is packed but not shown; the caller shows it through getDisplayEntInfo.
        String szMethod = "displayEntailmentInfo()";
        m_logger.log(szMethod, "Started");
        
        // The dialog is owned by the main browser window and is application modal, so the browser
        // stays blocked until it closes.
        m_dialogEntInfo = new JDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
        m_dialogEntInfo.setResizable(true);
        m_dialogEntInfo.setLayout(new GridLayout(1, 1));
        m_dialogEntInfo.setMinimumSize(new Dimension(320, 320));
        m_dialogEntInfo.setPreferredSize(new Dimension(640, 480));
        m_dialogEntInfo.setTitle("Entailment " +szEntName + " Properties");
        m_dialogEntInfo.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE"); 
        
        Object[] columnModels = new Object[] {"ID", "Name", "Owner", "Network"};
        Object[] columnRules = new Object[] {"Name", "Owner", "Status", "Network"};
        
        // Both tables are read-only views over the row arrays passed in, shown in the order given.
        // Each row is expected to hold the four fields named in its column array.
        final JTable tableModels = new JTable(new DefaultTableModel(objModels, columnModels))
        {

            @Override
            public boolean isCellEditable(int row, int col) 
            {
                return false;
            }
        };
        
        final JTable tableRules = new JTable(new DefaultTableModel(objRules, columnRules))
        {

            @Override
            public boolean isCellEditable(int row, int col) 
            {
                return false;
            }
        };
        
        JScrollPane paneModels = new JScrollPane(tableModels);
        JScrollPane paneRules = new JScrollPane(tableRules);
        
        // These preferred widths add up to 740, more than the 640 preferred dialog width. JTable's
        // default auto-resize mode then rescales the columns to fit the viewport, keeping roughly
        // these proportions.
        changeTableColumnSize(new int[]{100, 400, 140, 100}, tableModels);
        // Adds 5 pixels of spacing between adjacent cells.
        tableModels.getColumnModel().setColumnMargin(5);
        
        changeTableColumnSize(new int[]{100, 400, 140, 100}, tableRules);
        tableRules.getColumnModel().setColumnMargin(5);
        
        JPanel panelTop = new JPanel();
        JPanel panelInfo = new JPanel();
        panelInfo.setLayout(new BoxLayout(panelInfo, BoxLayout.PAGE_AXIS));
        
        // The leading space in each label text indents it slightly from the panel's left edge.
        JLabel labelModel = new JLabel(" " + szEntName);
        labelModel.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        
        panelInfo.add(labelModel);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        
        JLabel labelOwner = new JLabel(" Owner: "+ szOwner);
        labelOwner.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        
        panelInfo.add(labelOwner);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        
        JLabel labelIndex = new JLabel(" Index View: " + szIndexViewName);
        labelIndex.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        
        panelInfo.add(labelIndex);
        panelInfo.add(Box.createRigidArea(new Dimension(0, 5)));
        
        JLabel labelStatus = new JLabel(" Status: " + szStatus);
        labelStatus.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        
        panelInfo.add(labelStatus);
        panelTop.add(panelInfo);
        
        // The layout is set after the child is added. BoxLayout lays out whatever children the
        // panel holds at layout time, so the order of these calls does not matter.
        panelTop.setLayout(new BoxLayout(panelTop, BoxLayout.Y_AXIS));
        panelTop.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Fixing the height at 90 keeps the info block from taking space away from the two tables
        // below it.
        panelTop.setPreferredSize(new Dimension(640, 90));
        panelTop.setMinimumSize(new Dimension(640, 90));
        m_logger.log(szMethod, "Created Info Panel for Entailment");

        JPanel panelCenter = new JPanel();
        
        tableModels.setShowGrid(true);
        tableModels.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        tableModels.setDefaultRenderer(Object.class, new TableRender());
        tableRules.setShowGrid(true);
        tableRules.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        tableRules.setDefaultRenderer(Object.class, new TableRender());
        
        panelCenter.add(paneModels);
        panelCenter.add(paneRules);
        // A two-row grid splits the centre evenly: the models table on top and the rulebases table
        // below.
        panelCenter.setLayout(new GridLayout(2, 1));
        m_logger.log(szMethod, "Created Models and Rulebases Table");
        
        JPanel panelAll = new JPanel();
        panelAll.add(panelTop);
        panelAll.add(Box.createRigidArea(new Dimension(0, 5)));
        panelAll.add(panelCenter);
        // PAGE_AXIS stacks the info block, a 5-pixel gap and the tables from top to bottom.
        panelAll.setLayout(new BoxLayout(panelAll, BoxLayout.PAGE_AXIS));
        
        m_dialogEntInfo.getContentPane().add(panelAll);
        m_dialogEntInfo.pack();
        m_logger.log(szMethod, "Finished");
    }
    
    JDialog getDisplayEntInfo()
    {
        return m_dialogEntInfo;
    }
    
    //Create Basic Entailment
    public void displayCreateBasicEntailment()
    {
        // Builds the small name prompt on each call; it is packed but not shown. Its text field
        // must exist before displayCreateAdvEnt runs, because that method copies the field's text.
        String szMethod = "displayCreateBasicEntailment()";
        m_logger.log(szMethod, "Started");
        // The owner is the pick dialog from displayCreateNewEntDialog. If that dialog has not been
        // built, the field is null and this dialog has no owner.
        m_dialogBasicEnt = new JDialog(m_dialogNewEnt, Dialog.ModalityType.APPLICATION_MODAL);
        m_dialogBasicEnt.setResizable(false);
        // Three grid rows: the prompt label, the name field prefilled with "MyEntailment", and the
        // button row.
        m_dialogBasicEnt.setLayout(new GridLayout(3, 1));
        m_dialogBasicEnt.setPreferredSize(new Dimension(350, 110));
        m_dialogBasicEnt.setTitle("Create Entailment");
        
        m_buttonCreateBasicEnt = new JButton("Create");
        m_buttonCancelBasicEnt = new JButton("Cancel");
        m_buttonAdvancedEnt = new JButton("Advanced");
        m_textModelNameBE = new JTextField("MyEntailment");
        
        Box boxBottom = Box.createHorizontalBox();
        JLabel label = new JLabel("Enter new name to create Entailment");
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonCreateBasicEnt);
        boxBottom.add(m_buttonCancelBasicEnt);
        boxBottom.add(m_buttonAdvancedEnt);
        m_logger.log(szMethod, "Created Buttons");
        
        m_dialogBasicEnt.add(label);
        m_dialogBasicEnt.add(m_textModelNameBE);
        m_dialogBasicEnt.add(boxBottom);
        m_dialogBasicEnt.pack();
        m_logger.log(szMethod, "Finished");
    }
    
    JDialog getDialogBasicEntCreation()
    {
        return m_dialogBasicEnt;
    }
    
    JTextField getTextBasicEntCreation()
    {
        return m_textModelNameBE;
    }
    
    void addButtonCreateBasicEntListener(ActionListener listener)
    {
        m_buttonCreateBasicEnt.addActionListener(listener);
    }
    
    void addButtonCancelBasicEntListener(ActionListener listener)
    {
        m_buttonCancelBasicEnt.addActionListener(listener);
    }
    
    void addButtonAdvancedBasicEntListener(ActionListener listener)
    {
        m_buttonAdvancedEnt.addActionListener(listener);
    }
    
    //Advanced Entailment
    public void displayCreateAdvEnt()
    {
        // Builds the advanced creation dialog. The top rows hold the name, DOP, hash and
        // destination fields, the middle holds the component and option tick tables, and Create
        // and Cancel sit at the bottom. The dialog is packed but not shown.
        String szMethod = "displayCreateAdvEnt()";
        m_logger.log(szMethod, "Started");
        m_dialogAdvEnt = new JDialog(m_dialogNewEnt, Dialog.ModalityType.APPLICATION_MODAL);
        m_dialogAdvEnt.setTitle("Create Entailment");
        m_dialogAdvEnt.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");   
        
        JPanel panelCenter = new JPanel();
        JLabel labelModel = new JLabel("Entailment Name: ");
        JLabel labelDOP = new JLabel("DOP: ");
        JLabel labelHash = new JLabel("HASH PART: ");
        JLabel labelDest = new JLabel("DEST MODEL: ");
        // The defaults "1" and "0" fall at or below the thresholds that getAdvEntEnable applies,
        // so DOP and hash start disabled. The empty destination field starts disabled too.
        m_textDOP = new JTextField("1");
        m_textHash = new JTextField("0");
        m_textDst = new JTextField("");
        // Seeds the name from the basic dialog's field, so displayCreateBasicEntailment must have
        // run first; otherwise this line throws.
        m_textAdvEnt = new JTextField(m_textModelNameBE.getText());
        m_buttonCreateAdvEnt = new JButton("Create");
        m_buttonCancelAdvEnt = new JButton("Cancel");
        Box boxBottom = Box.createHorizontalBox();
        
        panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.PAGE_AXIS));
        
        // These tooltips state the same thresholds that getAdvEntEnable applies: DOP above 1, hash
        // above 0, and a destination longer than 2 characters.
        labelDOP.setToolTipText("If DOP is less than 2, parallel inference will be disabled.");
        labelHash.setToolTipText("If Hash Part is less than 1, it will be disabled.");
        labelDest.setToolTipText("If Model Dest is less than 3 characters long, it will be disabled.");
        
        JPanel panelModel = new JPanel();
        panelModel.setLayout(new BoxLayout(panelModel, BoxLayout.LINE_AXIS));
        panelModel.add(Box.createHorizontalGlue());
        panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
        panelModel.add(labelModel);
        panelModel.add(Box.createRigidArea(new Dimension(5, 5)));
        panelModel.add(m_textAdvEnt);
        panelModel.setMaximumSize(new Dimension(600, 25));
        panelModel.setPreferredSize(new Dimension(600, 25));
        panelCenter.add(panelModel);
        m_logger.log(szMethod, "Entailment Name Panel created");
        
        JPanel panelOthers = new JPanel();
        panelOthers.setLayout(new BoxLayout(panelOthers, BoxLayout.LINE_AXIS));
        panelOthers.add(Box.createHorizontalGlue());
        panelOthers.add(Box.createRigidArea(new Dimension(5, 5)));
        panelOthers.add(labelDOP);
        panelOthers.add(Box.createRigidArea(new Dimension(5, 5)));
        // setSize alone is overridden by the layout. The preferred and maximum sizes are what pin
        // the field at 50x25 inside the BoxLayout row.
        m_textDOP.setSize(new Dimension(50, 25));
        m_textDOP.setPreferredSize(new Dimension(50, 25));
        m_textDOP.setMaximumSize(new Dimension(50, 25));
        panelOthers.add(m_textDOP);
        panelOthers.add(Box.createRigidArea(new Dimension(5, 5)));
        
        panelOthers.add(labelHash);
        panelOthers.add(Box.createRigidArea(new Dimension(5, 5)));
        m_textHash.setSize(new Dimension(50, 25));
        m_textHash.setPreferredSize(new Dimension(50, 25));
        m_textHash.setMaximumSize(new Dimension(50, 25));
        panelOthers.add(m_textHash);
        panelOthers.add(Box.createRigidArea(new Dimension(5, 5)));
        
        panelOthers.add(labelDest);
        panelOthers.add(Box.createRigidArea(new Dimension(5, 5)));
        // The destination field has no size cap, so it takes the rest of the 600-pixel-wide row.
        panelOthers.add(m_textDst);
        panelOthers.setMaximumSize(new Dimension(600, 25));
        panelOthers.setPreferredSize(new Dimension(600, 25));
        panelCenter.add(panelOthers);
        m_logger.log(szMethod, "DOP, Hash, Dest Panel created");
        
        // Both row sets come from m_confEnt, which must have loaded. These calls have no try block
        // of their own, so a failure here leaves this method before the dialog is finished.
        Object[][] objComp = getEntInfComp();
        Object[][] objOptions = getEntOptions();
        
        // Access the components and settings
        
        m_tableADvEntComp = new JTable(objComp, new Object[]{"Component", "Rulebase", "Enabled?"})
        {

            // Only column 2, the tick, is editable; the component name and its content stay fixed.
            @Override
            public boolean isCellEditable(int row, int col) 
            {
                if (col < 2)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        
        m_tableADvEntOptions = new JTable(objOptions, new Object[]{"Options", "Enable?"})
        {

            // Only column 1, the tick, is editable.
            @Override
            public boolean isCellEditable(int row, int col) 
            {
                if (col < 1)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        
        JScrollPane paneComp = new JScrollPane(m_tableADvEntComp);
        JScrollPane paneOptions = new JScrollPane(m_tableADvEntOptions);
        
        m_tableADvEntComp.setShowGrid(true);
        m_tableADvEntComp.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        // Default renderers are chosen by column class. An array-backed table reports Object for
        // every column, so the Boolean renderer is attached to the tick column directly below.
        m_tableADvEntComp.setDefaultRenderer(String.class, new MultiLineCellRender());
        m_tableADvEntComp.setDefaultRenderer(Object.class, new MultiLineCellRender());
        m_tableADvEntComp.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        
        TableColumn tcComp = m_tableADvEntComp.getColumnModel().getColumn(2);
        // Installing the Boolean editor and renderer on column 2 shows it as a checkbox even
        // though the model reports Object for it.
        tcComp.setCellEditor(m_tableADvEntComp.getDefaultEditor(Boolean.class));
        tcComp.setCellRenderer(m_tableADvEntComp.getDefaultRenderer(Boolean.class));
       
        m_tableADvEntOptions.setShowGrid(true);
        m_tableADvEntOptions.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        m_tableADvEntOptions.setDefaultRenderer(String.class, new MultiLineCellRender());
        m_tableADvEntOptions.setDefaultRenderer(Object.class, new MultiLineCellRender());
        m_tableADvEntOptions.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        
        TableColumn tcOptions = m_tableADvEntOptions.getColumnModel().getColumn(1);
        tcOptions.setCellEditor(m_tableADvEntOptions.getDefaultEditor(Boolean.class));
        tcOptions.setCellRenderer(m_tableADvEntOptions.getDefaultRenderer(Boolean.class));
        
        m_logger.log(szMethod, "Created Tables for Options and Components");
        
        // Row heights come from the same configuration order as the rows, so this call must follow
        // the creation of the table. The column widths are set afterwards.
        modifyRowSizes();
        changeTableColumnSize(new int[]{125, 100, 75}, m_tableADvEntComp);
        changeTableColumnSize(new int[]{225, 75}, m_tableADvEntOptions);
        // Both panes are capped at 300x200 and placed side by side by the 1x2 grid.
        paneComp.setPreferredSize(new Dimension(300, 200));
        paneComp.setMaximumSize(new Dimension(300, 200));
        paneOptions.setPreferredSize(new Dimension(300, 200));
        paneOptions.setMaximumSize(new Dimension(300, 200));
        m_logger.log(szMethod, "Table sizes set to: 300, 200");
        JPanel panelTables = new JPanel();
        panelTables.add(paneComp);
        panelTables.add(paneOptions);
        panelTables.setLayout(new GridLayout(1, 2));
        panelCenter.add(panelTables);
        
        m_logger.log(szMethod, "Panel Tables Created");
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonCreateAdvEnt);
        boxBottom.add(m_buttonCancelAdvEnt);
        m_logger.log(szMethod, "Created Buttons");

        // pack replaces this size. The 600x250 minimum keeps the dialog at least that large, and
        // it cannot be resized.
        m_dialogAdvEnt.setSize(new Dimension(600, 250));
        m_dialogAdvEnt.setMinimumSize(new Dimension(600, 250));
        m_dialogAdvEnt.setLayout(new BorderLayout(1, 2));
        m_dialogAdvEnt.setResizable(false);
        m_dialogAdvEnt.getContentPane().add(panelCenter, BorderLayout.CENTER);
        m_dialogAdvEnt.getContentPane().add(boxBottom, BorderLayout.SOUTH);
        m_dialogAdvEnt.pack();
        m_logger.log(szMethod, "Size: 400, 100");
    }
    
    /**
     * Ticks the component rows that belong to the rule entry named szString. For each rule index
     * whose name equals szString, every table row whose column-0 name occurs in that entry's data
     * gets true in column 2. Example: entry "R" with data {"X","Z"} and rows X, Y and Z ticks X
     * and Z and leaves Y as it was.
     */
    void setInfComponents(String szString)
    {
        String szMethod = "setInfComponents()";
        m_logger.log(szMethod, "Started");
        
        // The component table must already exist, so displayCreateAdvEnt has to run first. Both
        // loop bounds are read before the try block.
        int iRow = m_tableADvEntComp.getRowCount();
        int iRules = m_confRules.getElements();
        
        try
        {
            for (int iCount = 0; iCount < iRules; iCount++)
            {
                if (szString.equals(m_confRules.getName(iCount)))
                {
                    m_logger.log(szMethod, m_confRules.getName(iCount) + " detected in components");
                    for (int iRulebase = 0; iRulebase < iRow; iRulebase++)
                    {
                        String szInfIn = (String) m_tableADvEntComp.getValueAt(iRulebase, 0);
                        
                        Object [] objRules = m_confRules.getData(iCount);
                        
                        for (int iElement = 0; iElement < objRules.length; iElement++)
                        {
                            if (szInfIn.equals(objRules[iElement].toString()))
                            {
                                m_logger.log(szMethod, "Enable rule: " + objRules[iElement].toString());
                                // Ticks are only ever set here, never cleared, so a later call for
                                // another entry adds its ticks on top of earlier ones.
                                m_tableADvEntComp.setValueAt(new Boolean(true), iRulebase, 2);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failure inside the loops is logged, and any ticks already set remain.
            m_logger.error(szMethod, ex);
        }
        
        m_logger.log(szMethod, "Finished");
    }
    
    //Modify the jtable heights according to a configuration file.
    private void modifyRowSizes()
    {
        // Grows each component row to fit its content. For row i, n is the number of entries in
        // getContent(0, i), and the height becomes base*n + 2n. With a base height of 16 and 3
        // entries: 16*3 + 3*2 = 54 pixels. Rows with no entries keep the base height.
        String szMethod = "modifyRowSizes()";
        
        try
        {
            // Row i matches configuration index i because getEntInfComp builds the rows in the
            // same order from getData(0).
            Object[] objInfComp = m_confEnt.getData(0);
            int iRowHeight = m_tableADvEntComp.getRowHeight();

            for (int iCount = 0; iCount < objInfComp.length; iCount++)
            {
                Object [] arrContent = m_confEnt.getContent(0, iCount);
                // The counting loop leaves iElements equal to arrContent.length.
                int iElements = 0;

                for (int iCont = 0; iCont < arrContent.length; iCont++)
                {
                    iElements++;
                }

                if (iElements > 0)
                {
                    m_tableADvEntComp.setRowHeight(iCount, (iRowHeight*iElements) + (iElements*2));
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as a configuration that did not load, is logged and leaves the
            // remaining rows at the base height.
            m_logger.error(szMethod, ex);
        }
    }
    
    /**
     * Access a configuration file, after it loads it into memory to return a Object[][] where the rulebase options
     * are referenced to a its data in the third column, which has the Boolean value (false).
     * @return objUserOptions.
     */
    private Object[][] getEntInfComp()
    {
        // Column 1 joins the content items, each followed by " \n\r". For contents {"A","B"} the
        // cell text is "A \n\rB \n\r". The table draws this column with MultiLineCellRender.
        String szMethod = "getEntInfComp()";
        Object [] objInfComp = m_confEnt.getData(0);
        Object [] objInfOrigin= new Object[objInfComp.length];
        
        for (int iCount = 0; iCount < objInfOrigin.length; iCount++)
        {
            Object [] arrContent = m_confEnt.getContent(0, iCount);
            String szValue = "";
            
            for (int iCont = 0; iCont < arrContent.length; iCont++)
            {
                szValue += arrContent[iCont].toString() +" \n\r";
            }
            
            objInfOrigin[iCount] = szValue;
        }
        
        // Three columns per row match the component table's headings. Column 2 starts false, so
        // nothing is ticked until the user or setInfComponents ticks it.
        Object[][] objUserOptions = new Object[objInfComp.length][3];
        
        for (int iCount = 0; iCount < objInfComp.length; iCount++)
        {
            objUserOptions[iCount][0] = objInfComp[iCount];
            objUserOptions[iCount][1] = objInfOrigin[iCount];
            objUserOptions[iCount][2] = new Boolean(false);
            m_logger.log(szMethod, "Count: " + iCount + " " + objInfComp[iCount] + " " + objInfOrigin[iCount]);
        }
        
        return objUserOptions;
    }
    
    /**
     * Access a configuration file, after it loads it into memory to return a Object[][] where the options
     * are referenced to a its data in the second column, which has the Boolean value (false).
     * @return objUserOptions.
     */
    private Object[][] getEntOptions()
    {
        // One row per entry of data set 1, each with its tick column starting false.
        Object [] objInfComp = m_confEnt.getData(1);
        Object[][] objUserOptions = new Object[objInfComp.length][2];
        
        for (int iCount = 0; iCount < objInfComp.length; iCount++)
        {
            objUserOptions[iCount][0] = objInfComp[iCount];
            objUserOptions[iCount][1] = new Boolean(false);
        }
        
        return objUserOptions;
    }
    
    /**
     * Check for each character in a string, if it is a number, it will return true.
     * @param szValue The string to parse.
     * @return <B>true</B> If all of char elements are a number, else, <B>false</B>
     */
    private boolean isNumber(String szValue)
    {
        // Character codes 48 to 57 are '0' to '9', so a sign, space or decimal point makes the
        // result false. A null string throws inside the try block, and the method then returns
        // false.
        String szMethod = "isNumber()";
        m_logger.log(szMethod, "Started");
        
        try
        {
            for (int iCount = 0; iCount < szValue.length(); iCount++)
            {
                char cData = szValue.charAt(iCount);

                int iASCII = (int) cData;

                if ((iASCII < 48) || (iASCII > 57))
                {
                    m_logger.log(szMethod, "ASCII: " + iASCII + "is not a number");
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
            m_logger.log(szMethod, "Finished");
            return false;
        }
        
        m_logger.log(szMethod, "Finished");
        return true;
    }
    
    /**
     * Check in a configuration file of rules if there are elements in which all of them are not available to create 
     * an Entailment, this is disabled.
     * @param objRules The rulebases that are going to be analyzed.
     * @param szElement The specific element that has to be query to determine if he can be taken out of user access.
     * @return <B>true</B> If this element was removed from User access, else, <B>false</B>.
     */
    private boolean isRuleCompEnable(Object[] objRules, String szElement)
    {
        // Returns true when szElement appears in the data of any rule entry whose name is among
        // objRules. Example: objRules {"R1"} where R1 lists {"X"} gives true for "X" and false for
        // "Y". A null array, no match or an exception gives false.
        String szMethod = "isRuleCompEnable()";
        
        try
        {
            if (objRules == null)
            {
                return false;
            }
            else
            {
                int iRules = m_confRules.getElements();
                
                for (int iRuleFile = 0; iRuleFile < iRules; iRuleFile++)
                {
                    for (int iCount = 0; iCount < objRules.length; iCount++)
                    {
                        if (objRules[iCount].equals(m_confRules.getName(iRuleFile)))
                        {
                            Object[] objRulebases = m_confRules.getData(iRuleFile);
                            
                            for (int iElement = 0; iElement < objRulebases.length; iElement++)
                            {
                                if (szElement.equals(objRulebases[iElement].toString()))
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            }
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
            return false;
        }
    }
    
    JDialog getDialogAdvEnt()
    {
        return m_dialogAdvEnt;
    }
    
    JTextField getTextAdvEnt()
    {
        return m_textAdvEnt;
    }
    
    JTextField getTextAdvEntDOP()
    {
        return m_textDOP;
    }
    
    JTextField getTextAdvEntHash()
    {
        return m_textHash;
    }
    
    JTextField getTextDestModel()
    {
        return m_textDst;
    }
    
    /**
     * Collects the column-0 names of ticked component rows in table order. It returns an empty
     * array when nothing is ticked, and null when a read or cast throws.
     */
    Object[] getAdvEntComp()
    {
        String szMethod = "getAdvEntComp()";
        
        try
        {
            int iRow = m_tableADvEntComp.getRowCount();
            ArrayList arrComp = new ArrayList();

            for (int iCountRow = 0; iCountRow < iRow; iCountRow++)
            {
                if ((Boolean) m_tableADvEntComp.getValueAt(iCountRow, 2))
                {
                    arrComp.add(m_tableADvEntComp.getValueAt(iCountRow, 0));
                }
            }

            return arrComp.toArray();
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
            return null;
        }
    }
    
    /**
     * The first pass keeps ticked components that no selected rule entry lists. The second appends
     * name + "-" for unticked components that a selected entry lists. Example: selected {"R1"}
     * with R1 listing {"X","Y"}, and rows X ticked, Y unticked, Z ticked. The first pass adds "Z",
     * the second adds "Y-", and the result is {"Z","Y-"}.
     */
    Object[] getAdvEntComp(Object[] objRules)
    {
        String szMethod = "getAdvEntComp()";
        
        try
        {
            int iRow = m_tableADvEntComp.getRowCount();
            ArrayList arrComp = new ArrayList();

            //Scan who is Enabled and disabled by default
            for (int iCountRow = 0; iCountRow < iRow; iCountRow++)
            {
                if ((Boolean) m_tableADvEntComp.getValueAt(iCountRow, 2))
                {
                    // Components covered by a selected rule entry are skipped here and handled
                    // only in the second pass. That is why a ticked, covered component appears in
                    // neither pass.
                    if (!isRuleCompEnable(objRules, m_tableADvEntComp.getValueAt(iCountRow, 0).toString()))
                    {
                        arrComp.add(m_tableADvEntComp.getValueAt(iCountRow, 0));
                    }
                }
            }
            
            int iRules = m_confRules.getElements();
            
            for (int iRuleFile = 0; iRuleFile < iRules; iRuleFile++)
            {
                for (int iCount = 0; iCount < objRules.length; iCount++)
                {
                    if (objRules[iCount].equals(m_confRules.getName(iRuleFile)))
                    {
                        m_logger.log(szMethod, "Detecting Disabled components for " + m_confRules.getName(iRuleFile));
                        
                        for (int iRulebase = 0; iRulebase < iRow; iRulebase++)
                        {
                            String szInfIn = (String) m_tableADvEntComp.getValueAt(iRulebase, 0);
                        
                            Object [] objRulebases = m_confRules.getData(iRuleFile);

                            for (int iElement = 0; iElement < objRulebases.length; iElement++)
                            {
                                if (szInfIn.equals(objRulebases[iElement].toString()))
                                {
                                    if (!(Boolean) m_tableADvEntComp.getValueAt(iRulebase, 2))
                                    {
                                        m_logger.log(szMethod, "Disable rule: " + objRulebases[iElement].toString());
                                        // The trailing "-" marks a component that a selected rule
                                        // entry covers but the user left unticked.
                                        arrComp.add(m_tableADvEntComp.getValueAt(iRulebase, 0).toString() + "-");
                                    }
                                    
                                }
                            }
                        }
                    }
                }
            }

            return arrComp.toArray();
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
            return null;
        }
    }
    
    /**
     * Returns the ticked option names in table order, an empty array when none are ticked, or null
     * on failure.
     */
    Object[] getAdvEntOptions()
    {
        String szMethod = "getAdvEntOptions()";
        
        try
        {
            int iRow = m_tableADvEntOptions.getRowCount();
            ArrayList arrComp = new ArrayList();
            
            for (int iCountRow = 0; iCountRow < iRow; iCountRow++)
            {
                if ((Boolean) m_tableADvEntOptions.getValueAt(iCountRow, 1))
                {
                    arrComp.add(m_tableADvEntOptions.getValueAt(iCountRow, 0));
                }
            }

            return arrComp.toArray();
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
            return null;
        }
    }
    
    /**
     * Any text that Integer.parseInt rejects becomes 0. Every threshold in getAdvEntEnable treats
     * 0 as disabled.
     */
    private int parseIntOrZero(String szValue)
    {
        try
        {
            return Integer.parseInt(szValue);
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }
    
    /**
     * Index 0 is true when DOP is above 1, index 1 when hash is above 0, and index 2 when the
     * destination text is longer than 2 characters. Example: "4", "0" and "AB" give {true, false,
     * false}.
     */
    boolean[] getAdvEntEnable()
    {
        String szMethod = "getAdvEntEnable()";
        
        try
        {
            boolean[] bEnable = new boolean[3];
            
            // isNumber accepts an empty string and digit runs beyond int range. parseIntOrZero
            // reads those as 0, so only that field is disabled and the others are kept.
            if (isNumber(m_textDOP.getText()))
            {
                if (parseIntOrZero(m_textDOP.getText()) > 1)
                {
                    bEnable[0] = true;
                }
                else
                {
                    bEnable[0] = false;
                }
            }
            else
            {
                bEnable[0] = false;
            }

            if (isNumber(m_textHash.getText()))
            {
                if (parseIntOrZero(m_textHash.getText()) > 0)
                {
                    bEnable[1] = true;
                }
                else
                {
                    bEnable[1] = false;
                }
            }
            else
            {
                bEnable[1] = false;
            }
            
            if (m_textDst.getText() != null)
            {
                // The length counts every character, spaces included, so "   " has length 3 and
                // enables the destination.
                if (m_textDst.getText().length() > 2)
                {
                    bEnable[2] = true;
                }
                else
                    bEnable[2] = false;
            }
            else
            {
                bEnable[2] = false;
            }
            
            return bEnable;
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
            // Any unexpected failure disables all three settings.
            return new boolean[]{false, false, false};
        }
    }
    
    void addButtonOKAdvEntListener(ActionListener listen)
    {
        m_buttonCreateAdvEnt.addActionListener(listen);
    }
    
    void addButtonCancelAdvEntListener(ActionListener listen)
    {
        m_buttonCancelAdvEnt.addActionListener(listen);
    }
    
    //Create New Entailment
    public void displayCreateNewEntDialog(Object[][] objModels, Object[][] objRules)
    {
        // Builds the pick dialog. Model and rulebase tables sit side by side with filter fields
        // above them, and two lists below mirror the ticked rows. The dialog is packed but not
        // shown; the basic and advanced creation dialogs built later use it as their owner.
        String szMethod = "displayCreateNewEntDialog()";
        m_logger.log(szMethod, "Started");
        
        // Both column sets put the network in column 3 and the tick in column 4, the positions
        // that addTableChangeListener reads.
        Object[] columnModels = new Object[] {"ID", "Model", "Owner", "Network", "Select"};
        Object[] columnVirtual = new Object[] {"Rulebase", "Owner", "Status", "Network", "Select"};
                

        // The dialog is owned by the main browser window and is application modal.
        m_dialogNewEnt = new JDialog(this, Dialog.ModalityType.APPLICATION_MODAL);

        //Create main components of newly GUI
        m_tableNewEnt = new JTable(new DefaultTableModel(objModels, columnModels)) 
        {
            
            @Override
            public boolean isCellEditable(int row, int col)
            {
                // Only column 4, Select, is editable; the listing columns stay fixed.
                if (col < 4)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        
        m_tableRulesNewEnt = new JTable(new DefaultTableModel(objRules, columnVirtual))
        {

            @Override
            public boolean isCellEditable(int row, int col)
            {
                if (col < 4)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        };
        
        m_scrollTableNewEnt = new JScrollPane();
        m_scrollTableRulesNewEnt = new JScrollPane();
        JPanel panelCenter = new JPanel();
        
        m_textFilterModelNewEnt = new JTextField();
        m_textFilterRulebaseNewEnt = new JTextField();
        
        m_buttonFilterModelNewEnt = new JButton("Filter");
        m_buttonFilterRulebaseNewEnt = new JButton("Filter");
        m_buttonOkNewEnt = new JButton("Create");
        m_buttonCancelEnt = new JButton("Cancel");
        
        Box boxBottom = Box.createHorizontalBox();
        Box boxTop = Box.createHorizontalBox();

        m_dialogNewEnt.setTitle("Create Entailment");
        m_dialogNewEnt.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");   
        
        boxTop.add(m_textFilterModelNewEnt);
        boxTop.add(m_buttonFilterModelNewEnt);
        boxTop.add(m_textFilterRulebaseNewEnt);
        boxTop.add(m_buttonFilterRulebaseNewEnt);
        m_logger.log(szMethod, "Created top controls");
        
        m_tableRulesNewEnt.setShowGrid(true);
        m_tableRulesNewEnt.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        m_tableRulesNewEnt.setDefaultRenderer(Object.class, new TableRender());
        m_tableRulesNewEnt.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        m_scrollTableRulesNewEnt.setViewportView(m_tableRulesNewEnt);
        m_scrollTableRulesNewEnt.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // DefaultTableModel reports Object for every column, so the class-keyed Boolean renderer
        // would never be chosen. The tick column gets the Boolean editor and renderer directly
        // instead.
        TableColumn tc = m_tableRulesNewEnt.getColumnModel().getColumn(4);
        tc.setCellEditor(m_tableRulesNewEnt.getDefaultEditor(Boolean.class));
        tc.setCellRenderer(m_tableRulesNewEnt.getDefaultRenderer(Boolean.class));
        
        m_tableNewEnt.setShowGrid(true);
        m_tableNewEnt.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        m_tableNewEnt.setDefaultRenderer(Object.class, new TableRender());
        m_tableNewEnt.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        m_scrollTableNewEnt.setViewportView(m_tableNewEnt);
        m_scrollTableNewEnt.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        TableColumn tcVM = m_tableNewEnt.getColumnModel().getColumn(4);
        tcVM.setCellEditor(m_tableNewEnt.getDefaultEditor(Boolean.class));
        tcVM.setCellRenderer(m_tableNewEnt.getDefaultRenderer(Boolean.class));
        
        
        panelCenter.add(m_scrollTableNewEnt);
        panelCenter.add(m_scrollTableRulesNewEnt);
        panelCenter.setLayout(new GridLayout(1, 2));
        m_logger.log(szMethod, "Created Table");
        
        // Five widths per table, one for each column, including the 75-pixel Select column.
        changeTableColumnSize(new int[] {75, 150, 100, 100, 75}, m_tableNewEnt);
        changeTableColumnSize(new int[] {125, 125, 75, 100, 75}, m_tableRulesNewEnt);

        JPanel panelBottom = new JPanel();
        JPanel panelSelected = new JPanel();
        
        // Both lists start empty. Rows are added and removed only by the listeners from
        // addTableChangeListener.
        tableSelectedModelsNewEnt = new JTable(new DefaultTableModel(new Object[][]{},
                new Object[]{"Selected Model", "Network"}))
        {
            @Override
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        tableSelectedModelsNewEnt.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        tableSelectedModelsNewEnt.setDefaultRenderer(Object.class, new TableRender());
        
        tableSelectedRulesNewEnt = new JTable(new DefaultTableModel(new Object[][]{},
                new Object[]{"Selected Rulebase", "Network"}))
        {
            @Override
            public boolean isCellEditable(int row, int col)
            {
                return false;
            }
        };
        tableSelectedRulesNewEnt.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        tableSelectedRulesNewEnt.setDefaultRenderer(Object.class, new TableRender());
        
        JScrollPane scrollModels = new JScrollPane();
        JScrollPane scrollRules = new JScrollPane();
        
        scrollModels.setViewportView(tableSelectedModelsNewEnt);
        scrollRules.setViewportView(tableSelectedRulesNewEnt);
        scrollModels.setPreferredSize(new Dimension(400, 100));
        scrollModels.setMaximumSize(new Dimension(400, 100));
        scrollRules.setPreferredSize(new Dimension(400, 100));
        scrollRules.setMaximumSize(new Dimension(400, 100));
        
        panelSelected.setLayout(new GridLayout(1, 2));
        panelSelected.add(scrollModels);
        panelSelected.add(scrollRules);
        
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonOkNewEnt);
        boxBottom.add(m_buttonCancelEnt);
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.PAGE_AXIS));
        panelBottom.add(panelSelected);
        panelBottom.add(boxBottom);
        m_logger.log(szMethod, "Created Buttons");
        
        // Models are matched by column 1 (the model name) and rulebases by column 0 (the rulebase
        // name), each paired with the network in column 3.
        addTableChangeListener(m_tableNewEnt, tableSelectedModelsNewEnt, "Selected Models", 1);
        addTableChangeListener(m_tableRulesNewEnt, tableSelectedRulesNewEnt, "Selected Rulebases", 0);

        // pack replaces this size with the 600x500 preferred size, and the window never shrinks
        // below 480x320.
        m_dialogNewEnt.setSize(new Dimension(800, 500));
        m_dialogNewEnt.setMinimumSize(new Dimension(480, 320));
        m_dialogNewEnt.setPreferredSize(new Dimension(600, 500));
        m_dialogNewEnt.setLayout(new BorderLayout(1, 3));
        m_dialogNewEnt.setResizable(true);
        m_dialogNewEnt.getContentPane().add(boxTop, BorderLayout.NORTH);
        m_dialogNewEnt.getContentPane().add(panelCenter, BorderLayout.CENTER);
        m_dialogNewEnt.getContentPane().add(panelBottom, BorderLayout.SOUTH);
        m_dialogNewEnt.pack();
        m_logger.log(szMethod, "Size: 800, 500");
    }
    
    public JDialog getDialogCreateNewEnt()
    {
        return m_dialogNewEnt;
    }
    
    public JTable getTableRulesNewEnt()
    {
        return m_tableRulesNewEnt;
    }
    
    public JTable getTableModelsNewEnt()
    {
        return m_tableNewEnt;
    }

    public JTextField getTextModel()
    {
        return m_textFilterModelNewEnt;
    }
    
    public JTextField getTextRules()
    {
        return m_textFilterRulebaseNewEnt;
    }
    
    void addButtonOKListener(ActionListener listen)
    {
        m_buttonOkNewEnt.addActionListener(listen);
    }
    
    void addButtonCancelListener(ActionListener listen)
    {
        m_buttonCancelEnt.addActionListener(listen);
    }
    
    void addButtonFilterModelListener(ActionListener listen)
    {
        m_buttonFilterModelNewEnt.addActionListener(listen);
    }
    
    void addButtonFilterRulesListener(ActionListener listen)
    {
        m_buttonFilterRulebaseNewEnt.addActionListener(listen);
    }
    
    void addTextAreaFilterModel(KeyListener listen)
    {
        m_textFilterModelNewEnt.addKeyListener(listen);
    }
    
    void addTextAreaFilterRulebase(KeyListener listen)
    {
        m_textFilterRulebaseNewEnt.addKeyListener(listen);
    }
    
    private void addTableChangeListener(final JTable tableChange, final JTable tableSelected, String szName, int iColumn)
    {
        // Copies into final locals so that the anonymous listener can read them.
        final JTable tableModels = tableChange;
        final JTable tableList = tableSelected;
        final int iColumnName = iColumn;
        
        tableModels.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) 
            {
                // On every property change of the source table, including those JTable fires as
                // cell editing starts and stops, every row is rescanned. The selection list is
                // brought in line with the current ticks.
                for (int iCount = 0; iCount < tableModels.getRowCount(); iCount++)
                {
                    // The comparison is on text, so both Boolean true and the string "true" count
                    // as ticked; anything else counts as unticked.
                    if (!tableModels.getValueAt(iCount,4).toString().equals("true"))
                    {
                        for (int iTableElement = 0; iTableElement < tableList.getRowCount(); iTableElement++)
                        {
                            if (tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0)) &&
                                tableModels.getValueAt(iCount, 3).equals(tableList.getValueAt(iTableElement, 1)))
                            {
                                ((DefaultTableModel)tableList.getModel()).removeRow(iTableElement);
                                // Stops after one removal, so at most one matching list row goes
                                // per source row on each event. This also keeps the inner loop
                                // from running over indexes that the removal just shifted.
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A row is added only when no list row already has the same name and
                        // network, so repeated events do not duplicate it. Ticking model "M" on
                        // network "N" adds ("M","N") once.
                        boolean bFound = false;

                        for (int iTableElement = 0; iTableElement < tableList.getRowCount(); iTableElement++)
                        {
                            if (tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0)) &&
                                tableModels.getValueAt(iCount, 3).equals(tableList.getValueAt(iTableElement, 1)))
                            {
                                bFound = true;
                            }
                        }

                        if (bFound == false)
                        {
                            ((DefaultTableModel)tableList.getModel()).addRow(new Object[]{tableModels.getValueAt(iCount, iColumnName),
                            tableModels.getValueAt(iCount, 3)});
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Modify the width of table columns using an array with values to set the width.
     * @param iSizes The sizes values to set the table.
     * @param jTable The JTable to set.
     */
    private void changeTableColumnSize(int[] iSizes, JTable jTable)
    {
        // Sets the preferred widths of columns 0 through iSizes.length-1; the table's auto-resize
        // mode may still adjust them. If the array is longer than the column count, getColumn
        // throws, the error is logged, and the widths already set remain.
        String szMethod = "changeTableColumnSize()";
        
        try
        {
            m_logger.log(szMethod, "Started");
            
            for (int iCount = 0; iCount < iSizes.length; iCount++)
            {
                jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
            }
            
            m_logger.log(szMethod, "Finished");
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
    }
}
