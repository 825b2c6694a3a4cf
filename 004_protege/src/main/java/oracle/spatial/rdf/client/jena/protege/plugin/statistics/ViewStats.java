/*
 * Builds the Swing dialogs for a statistics view: an application-modal main dialog with three
 * menus, a filter bar, a read-only single-selection table and page navigation controls, plus an
 * export dialog that is built on demand. The class only creates and lays out widgets. Behaviour is
 * attached from outside through the package-private addListener methods, and the public getters
 * expose the table, filter, paging and export controls to that code. The constructor builds the
 * main dialog but never shows it. exportStats must run before the export getters return anything
 * but null.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.statistics;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;

import org.protege.editor.owl.model.OWLWorkspace;

public class ViewStats implements OracleProtegeClientMessageConstants {

    /************************************************************************************************/
    /**************************************** GUI PARAMETERS ****************************************/
    private final String EOK = "Export";
    /**
     * Labels used only by the export dialog built in exportStats.
     */
    private final String CANCEL = "Cancel";
    private final String CASCADE = "Use cascade?: ";
    private final String ENAME = "Stats name to export: ";

    /**
     * Menu, menu-item, button and title strings used by showMainGUI. STATS serves as both the
     * window title and the third menu's name, and NEXT and BACK carry surrounding spaces that
     * become part of the button text.
     */
    private final String FILTER = "Filter";
    private final String OPTIONS = "Options";
    private final String UPDATE = "Update";
    private final String PAGINATE = "Paginate";
    private final String EDIT = "Edit";
    private final String COPY = "Copy";
    private final String COPYALL = "Copy All";
    private final String STATS = "Statistics";
    private final String SHOWALL = "Show All";
    private final String NEXT = " > ";
    private final String BACK = " < ";
    private final String ANALYZE = "Analyze";
    private final String DELETE = "Delete Stats";
    private final String EXPORT = "Export Stats";
    private final String IMPORT = "Import Stats";
    private final String CHOOSE = "Choose Stats Table";
    private final String CREATE = "Create Stats Table";

    /************************************************************************************************/
    /*************************************** PRIVATE VARIABLES **************************************/
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Used only to position the main dialog relative to the workspace.
     */
    private OWLWorkspace m_workspace;
    /**
     * Read only in exportStats, where the user name forms the prefix of the default export name.
     */
    private ConnectionManager m_connManager;

    /**
     * Replaced by a fresh dialog on every call to showMainGUI.
     */
    private JDialog m_mainFrame;
    /**
     * This dialog and the export widgets below stay null until exportStats runs. Each call creates
     * new instances, so listeners added to earlier buttons do not carry over and callers must
     * fetch them again through the getters.
     */
    private JDialog m_exportFrame;
    private JButton m_buttonExport;
    private JButton m_buttonExportCancel;
    private JTextField m_textExportName;
    private Checkbox m_boxCascade;

    /**
     * Created in showMainGUI; the addListener methods dereference these items, which works because
     * the constructor calls showMainGUI.
     */
    private JMenuItem m_menuItemUpdate;
    private JMenuItem m_menuItemPagination;
    private JMenuItem m_menuItemCopy;
    private JMenuItem m_menuItemCopyAll;
    private JMenuItem m_menuItemCreateTable;
    private JMenuItem m_menuItemAnalyze;
    private JMenuItem m_menuItemExport;
    private JMenuItem m_menuItemImport;
    private JMenuItem m_menuItemChoose;
    private JMenuItem m_menuItemDelete;

    private JTextField m_textFilter;
    private JButton m_buttonFilter;

    private JTable m_tableData;
    private JScrollPane m_scrollTableData;

    private JButton m_buttonNext;
    private JButton m_buttonPrevious;
    private JButton m_buttonShowAll;
    /**
     * Raw-typed combo that starts with the single entry 0 until a caller repopulates it.
     */
    private JComboBox m_comboPageNumber;

    /************************************************************************************************/
    /******************************************* FUNCTIONS ******************************************/
    public ViewStats(OWLWorkspace workspace, ConnectionManager connManager) {
        this.m_workspace = workspace;
        this.m_connManager = connManager;
        showMainGUI();
    }

    /**
     * Nothing in this class calls setVisible, so the caller must show the returned dialog; being
     * application-modal, setVisible(true) blocks until it closes.
     */
    public JDialog getMainGUI() {
        return m_mainFrame;
    }

    /**
     * Returns null until exportStats has been called at least once.
     */
    public JDialog getExportGUI() {
        return m_exportFrame;
    }

    public JButton getExportOK() {
        return m_buttonExport;
    }

    public JButton getExportCancel() {
        return m_buttonExportCancel;
    }

    public Checkbox getCheckboxCascade() {
        return m_boxCascade;
    }

    public JTextField getExportName() {
        return m_textExportName;
    }

    public JTable getTable() {
        return m_tableData;
    }

    public JButton getNext() {
        return m_buttonNext;
    }

    public JButton getPrevious() {
        return m_buttonPrevious;
    }

    public JComboBox getCombo() {
        return m_comboPageNumber;
    }

    public JButton getShowAll() {
        return m_buttonShowAll;
    }

    public JTextField getFilterText() {
        return m_textFilter;
    }

    public JButton getFilter() {
        return m_buttonFilter;
    }

    //Editing (Menu) Listeners
    void addListenerUpdate(ActionListener listener) {
        // addActionListener adds rather than replaces, so wiring the same item twice makes it fire
        // both listeners on each click.
        m_menuItemUpdate.addActionListener(listener);
    }

    void addListenerCopy(ActionListener listener) {
        m_menuItemCopy.addActionListener(listener);
    }


    void addListenerCopyAll(ActionListener listener) {
        m_menuItemCopyAll.addActionListener(listener);
    }

    void addListenerPagination(ActionListener listener) {
        m_menuItemPagination.addActionListener(listener);
    }

    //Statistic Listeners
    void addListenerChoose(ActionListener listener) {
        // Like the other add methods, this is package-private, so only classes in this package can
        // wire the Statistics menu.
        m_menuItemChoose.addActionListener(listener);
    }

    void addListenerAnalyze(ActionListener listener) {
        m_menuItemAnalyze.addActionListener(listener);
    }

    void addListenerDelete(ActionListener listener) {
        m_menuItemDelete.addActionListener(listener);
    }

    void addListenerCreateTable(ActionListener listener) {
        m_menuItemCreateTable.addActionListener(listener);
    }

    void addListenerExport(ActionListener listener) {
        m_menuItemExport.addActionListener(listener);
    }

    void addListenerImport(ActionListener listener) {
        m_menuItemImport.addActionListener(listener);
    }

    /**
     * Builds, but does not show, the export dialog owned by the main dialog. szElement must not be
     * null, since it is upper-cased for the default name. Each call discards the previous export
     * widgets.
     */
    public void exportStats(String szElement) {

        final String szMethod = "exportStats()";
        this.m_logger.log(szMethod, "Stared");

        // Application-modal with the main dialog as owner, so while shown it blocks input to every
        // other window of the application, the statistics window included.
        m_exportFrame = new JDialog(this.m_mainFrame, Dialog.ModalityType.APPLICATION_MODAL);
        m_exportFrame.setTitle("Export Stats");
        // Closing disposes the dialog's native resources, but m_exportFrame and its widgets remain
        // referenced until the next call replaces them.
        m_exportFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

        final JPanel panelCenter = new JPanel();
        final JPanel panelExportName = new JPanel();
        final JLabel labelExportName = new JLabel(this.ENAME);
        final JLabel labelCascade = new JLabel(this.CASCADE);
        // The default name is the user name and element joined by an underscore, both upper-cased:
        // user "abc" and element "stats1" give "ABC_STATS1".
        m_textExportName = new JTextField(this.m_connManager.getUserName().toUpperCase() + "_" + szElement.toUpperCase());
        m_boxCascade = new Checkbox();
        // Cascade starts checked, so the unchanged dialog reports cascade as selected.
        m_boxCascade.setState(true);
        m_buttonExport = new JButton(this.EOK);
        m_buttonExportCancel = new JButton(this.CANCEL);
        final Box boxBottom = Box.createHorizontalBox();
        final Box boxCompress = Box.createHorizontalBox();

        panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.PAGE_AXIS));
        panelExportName.setLayout(new BoxLayout(panelExportName, BoxLayout.LINE_AXIS));
        panelExportName.add(Box.createHorizontalGlue());
        panelExportName.add(Box.createRigidArea(new Dimension(5, 5)));
        panelExportName.add(labelExportName);
        panelExportName.add(Box.createRigidArea(new Dimension(5, 5)));
        panelExportName.add(m_textExportName);

        panelCenter.add(panelExportName);
        this.m_logger.log(szMethod, "Model Name Panel created");

        // Cascade option
        boxCompress.add(Box.createRigidArea(new Dimension(5, 5)));
        boxCompress.add(labelCascade);
        boxCompress.add(Box.createRigidArea(new Dimension(5, 5)));
        boxCompress.add(m_boxCascade);
        // The trailing glue takes up spare width so the label and checkbox stay at the left edge.
        boxCompress.add(Box.createHorizontalGlue());

        panelCenter.add(boxCompress);
        this.m_logger.log(szMethod, "Compress Panel created");

        // The leading glue pushes both buttons to the right edge.
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonExport);
        boxBottom.add(m_buttonExportCancel);
        this.m_logger.log(szMethod, "Created Buttons");

        // pack later resizes the dialog to its preferred size; the 400x100 minimum keeps it from
        // shrinking below that.
        m_exportFrame.setSize(new Dimension(400, 100));
        m_exportFrame.setMinimumSize(new Dimension(400, 100));
        m_exportFrame.setLayout(new BorderLayout(1, 2));
        m_exportFrame.setResizable(false);
        m_exportFrame.getContentPane().add(panelCenter, BorderLayout.CENTER);
        m_exportFrame.getContentPane().add(boxBottom, BorderLayout.SOUTH);
        m_exportFrame.pack();
        this.m_logger.log(szMethod, "Size: " + "400" + ", 100");
        this.m_logger.log(szMethod, "Finished");
    }

    /**
     * Public and also called by the constructor. Calling it again builds a new dialog with new
     * widgets, leaving any listeners attached to the old menu items and buttons behind.
     */
    public void showMainGUI() {
        final String szMethod = "showMainGUI()";
        this.m_logger.log(szMethod, "Started");
        this.m_logger.log(szMethod, "Starting Browser User Interface");

        // With no owner argument, Swing gives the dialog a shared hidden frame as its parent.
        m_mainFrame = new JDialog();
        final String szTitleName = this.STATS;
        m_mainFrame.setTitle(szTitleName);
        this.m_logger.log(szMethod, "Window Title: " + szTitleName);
        m_mainFrame.getModalityType();
        // Application modality means showing this dialog blocks the calling thread and input to
        // other windows until it is closed.
        m_mainFrame.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        m_mainFrame.setLocationRelativeTo(this.m_workspace);
        m_mainFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

        // Builds three menus: Options (Update, Paginate), Edit (Copy, Copy All) and Statistics
        // (create, choose, analyze, delete, export, import).
        final JMenuBar menuBar = new JMenuBar();
        final JMenu menuOption = new JMenu(this.OPTIONS);
        final JMenu menuEdit = new JMenu(this.EDIT);
        final JMenu menuActions = new JMenu(this.STATS);
        m_menuItemUpdate = new JMenuItem(this.UPDATE);
        m_menuItemPagination = new JMenuItem(this.PAGINATE);
        m_menuItemCopy = new JMenuItem(this.COPY);
        m_menuItemCopyAll = new JMenuItem(this.COPYALL);
        m_menuItemAnalyze = new JMenuItem(this.ANALYZE);
        m_menuItemChoose = new JMenuItem(this.CHOOSE);
        m_menuItemExport = new JMenuItem(this.EXPORT);
        m_menuItemImport = new JMenuItem(this.IMPORT);
        m_menuItemCreateTable = new JMenuItem(this.CREATE);
        m_menuItemDelete = new JMenuItem(this.DELETE);

        menuOption.add(m_menuItemUpdate);
        menuOption.add(m_menuItemPagination);
        menuBar.add(menuOption);
        menuEdit.add(m_menuItemCopy);
        menuEdit.add(m_menuItemCopyAll);
        menuBar.add(menuEdit);
        menuActions.add(m_menuItemCreateTable);
        menuActions.add(m_menuItemChoose);
        menuActions.add(m_menuItemAnalyze);
        menuActions.add(m_menuItemDelete);
        menuActions.add(m_menuItemExport);
        menuActions.add(m_menuItemImport);
        menuBar.add(menuActions);
        m_mainFrame.setJMenuBar(menuBar);
        this.m_logger.log(szMethod, "Added Menu Items");

        final Box boxTop = Box.createHorizontalBox();
        m_textFilter = new JTextField();
        m_buttonFilter = new JButton(this.FILTER);
        boxTop.add(m_textFilter);
        boxTop.add(m_buttonFilter);
        this.m_logger.log(szMethod, "Created filter area");

        final JPanel panelCenter = new JPanel();
        // Overriding isCellEditable to return false stops every cell from entering edit mode,
        // whatever model is later installed.
        m_tableData = new JTable() {
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        m_scrollTableData = new JScrollPane();
        m_tableData.setShowGrid(true);
        // Only one row can be selected at a time.
        m_tableData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The renderer is registered for Object.class, so it covers every column whose model
        // reports Object as its class, which is the default for AbstractTableModel subclasses.
        m_tableData.setDefaultRenderer(Object.class, new TableRender());
        m_scrollTableData.setViewportView(m_tableData);
        panelCenter.add(m_scrollTableData);
        // A 1x1 grid makes the scroll pane fill the whole panel. Setting the layout after the add
        // is harmless because the scroll pane was added without constraints.
        panelCenter.setLayout(new GridLayout(1, 1));
        this.m_logger.log(szMethod, "Created Table Area");

        final Box boxBottom = Box.createHorizontalBox();
        m_buttonNext = new JButton(this.NEXT);
        m_buttonPrevious = new JButton(this.BACK);
        m_buttonShowAll = new JButton(this.SHOWALL);
        // The 45x25 maximum size stops the horizontal Box from stretching the combo across the
        // free width.
        m_comboPageNumber = new JComboBox(new Object[]{0});
        m_comboPageNumber.setMaximumSize(new Dimension(45, 25));

        // The glue right-aligns the controls, which appear in the order Show All, back, page
        // number, next.
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonShowAll);
        boxBottom.add(m_buttonPrevious);
        boxBottom.add(m_comboPageNumber);
        boxBottom.add(m_buttonNext);
        this.m_logger.log(szMethod, "Created navigation controls");

        // As with the export dialog, pack overrides this size with the preferred size, bounded
        // below by the 500x320 minimum; unlike that dialog, this one stays resizable.
        m_mainFrame.setSize(new Dimension(500, 320));
        m_mainFrame.setMinimumSize(new Dimension(500, 320));
        this.m_logger.log(szMethod, "Size: " + "500" + ", 320");
        m_mainFrame.setLayout(new BorderLayout( 1, 3));
        m_mainFrame.setResizable(true);
        m_mainFrame.getContentPane().add(boxTop, BorderLayout.NORTH);
        m_mainFrame.getContentPane().add(panelCenter, BorderLayout.CENTER);
        m_mainFrame.getContentPane().add(boxBottom, BorderLayout.SOUTH);
        m_mainFrame.pack();
        this.m_logger.log(szMethod, "UI packed");
        this.m_logger.log(szMethod, szMethod);
    }
}
