/*
 * Builds the modal dialog for browsing a table of external ontologies and exposes its controls to
 * other classes. The constructor runs showMainGUI at once, which creates the menus, the filter
 * field and button, a read-only single-selection table and the paging controls, then packs the
 * dialog without showing it. Nothing here reacts to a click or makes the dialog visible: behaviour
 * comes only from listeners added through the package-private addListener methods and from code
 * using the public getters. Because showMainGUI rebuilds every component, listeners and references
 * taken before a second call stay on the discarded components.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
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

public class RemoteView implements OracleProtegeClientMessageConstants {

	private final String FILTER     = "Filter";
	private final String OPTIONS    = "Options";
	private final String UPDATE     = "Update";
	private final String PAGINATE   = "Paginate";
	private final String PROXY      = "Proxy Settings";

	private final String EDIT       = "Edit";
	private final String COPY       = "Copy";
	private final String COPYALL    = "Copy All";

	private final String REPOS      = "Repository";
	private final String SHOWALL    = "Show All";
	private final String NEXT       = " > ";
	private final String BACK       = " < ";
	private final String IMPORT     = "Import Model";
	private final String CHOOSE     = "Import Remote Model";
	private final String COPYURL    = "Copy URL";
	private final String BULK       = "Bulk Import Models";

	private final String NAME       = "List of External Ontologies";
	private final String URL        = "Url's";
	private final String ADDURL     = "Add Url";
	private final String DELURL     = "Remove Url";
	private final String RESET      = "Reset Url's list";


	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	private OWLWorkspace m_workspace;
	private ConnectionManager m_connManager;

	/**
	 * The browser dialog, replaced by a new instance on every showMainGUI call, so getMainGUI
	 * returns the most recent one.
	 */
	private JDialog m_mainFrame;

	private JDialog m_exportFrame;
	private JButton m_buttonExport;
	private JButton m_buttonExportCancel;
	private JTextField m_textExportName;
	private Checkbox m_boxCascade;

	private JMenuItem m_menuItemUpdate;
	private JMenuItem m_menuItemPagination;
	private JMenuItem m_menuItemProxySettings;
	private JMenuItem m_menuItemCopy;
	private JMenuItem m_menuItemCopyAll;
	private JMenuItem m_menuItemImport;
	private JMenuItem m_menuItemChoose;
	private JMenuItem m_menuItemCopyURL;
	private JMenuItem m_menuItemBulk;
	private JMenuItem m_menuItemAddUrl;
	private JMenuItem m_menuItemRemoveUrl;
	private JMenuItem m_menuItemResetUrl;

	private JTextField m_textFilter;
	private JButton m_buttonFilter;

	private JTable m_tableData;
	private JScrollPane m_scrollTableData;

	private JButton m_buttonNext;
	private JButton m_buttonPrevious;
	private JButton m_buttonShowAll;

	private JComboBox m_comboPageNumber;

	/**
	 * Builds the whole dialog before returning, so the addListener methods, which dereference the
	 * menu item fields, can be called right after construction.
	 */
	public RemoteView(OWLWorkspace a_workspace, ConnectionManager connManager){
		m_workspace = a_workspace;
		m_connManager = connManager;
		showMainGUI();
	}

	public JDialog getMainGUI(){
		return m_mainFrame;
	}

	public JDialog getExportGUI(){
		return m_exportFrame;
	}

	public JButton getExportOK(){
		return m_buttonExport;
	}

	public JButton getExportCancel(){
		return m_buttonExportCancel;
	}

	public Checkbox getCheckboxCascade() {
		return m_boxCascade;
	}

	public JTextField getExportName(){
		return m_textExportName;
	}

	public JTable getTable(){
		return m_tableData;
	}

	public JButton getNext(){
		return m_buttonNext;
	}

	public JButton getPrevious(){
		return m_buttonPrevious;
	}

	public JComboBox getCombo(){
		return m_comboPageNumber;
	}

	public JButton getShowAll(){
		return m_buttonShowAll;
	}

	public JTextField getFilterText(){
		return m_textFilter;
	}

	public JButton getFilter(){
		return m_buttonFilter;
	}

	/**
	 * Each addListener method attaches to the menu item made by the latest showMainGUI call; an
	 * item can hold several listeners and each one fires on every click.
	 */
	void addListenerAddUrl(ActionListener al){
		m_menuItemAddUrl.addActionListener(al);
	}
	void addListenerRemoveUrl(ActionListener al){
		m_menuItemRemoveUrl.addActionListener(al);
	}
	void addListenerClearUrl(ActionListener al){
		m_menuItemResetUrl.addActionListener(al);
	}

	void addListenerURL(ActionListener al){
		m_menuItemCopyURL.addActionListener(al);
	}
	void addListenerUpdate(ActionListener al){
		m_menuItemUpdate.addActionListener(al);
	}
	void addListenerCopy(ActionListener al){
		m_menuItemCopy.addActionListener(al);
	}
	void addListenerCopyAll(ActionListener al){
		m_menuItemCopyAll.addActionListener(al);
	}
	void addListenerPagination(ActionListener al){
		m_menuItemPagination.addActionListener(al);
	}
	void addListenerProxySettings(ActionListener al){
		m_menuItemProxySettings.addActionListener(al);
	}
	void addListenerChoose(ActionListener al){
		m_menuItemChoose.addActionListener(al);
	}
	void addListenerImport(ActionListener al){
		m_menuItemImport.addActionListener(al);
	}
	void addListenerBulk(ActionListener al){
		m_menuItemBulk.addActionListener(al);
	}


	/**
	 * Creates all components anew and lays them out: filter row at the top, table in the centre,
	 * paging row at the bottom, and four menus of three items each.
	 */
	public void showMainGUI(){
		String szMethod = "showMainGUI()";
		m_logger.log(szMethod, "Started");
		m_logger.log(szMethod, "Starting Browser User Interface");
		m_mainFrame = new JDialog();
		m_mainFrame.setTitle(NAME);
		m_logger.log(szMethod, "Window Title: "+NAME);

		// APPLICATION_MODAL is a static constant reached through the instance; once shown, the
		// dialog blocks input to every other window of the application until it closes.
		m_mainFrame.setModalityType(m_mainFrame.getModalityType().APPLICATION_MODAL);
		m_mainFrame.setLocationRelativeTo(m_workspace);
		// Closing the dialog disposes it, releasing its native resources instead of only hiding
		// it.
		m_mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

		// Configurar el menu bar

		JMenuBar menuBar = new JMenuBar();

		JMenu menuOption   = new JMenu(OPTIONS);
		JMenu menuEdit     = new JMenu(EDIT);
		JMenu menuActions  = new JMenu(REPOS);
		JMenu menuURL      = new JMenu(URL);

		m_menuItemUpdate          = new JMenuItem(UPDATE);
		m_menuItemPagination      = new JMenuItem(PAGINATE);
		m_menuItemProxySettings   = new JMenuItem(PROXY);

		m_menuItemCopy            = new JMenuItem(COPY);
		m_menuItemCopyAll         = new JMenuItem(COPYALL);
		m_menuItemCopyURL         = new JMenuItem(COPYURL);

		m_menuItemChoose          = new JMenuItem(CHOOSE);
		m_menuItemImport          = new JMenuItem(IMPORT);
		m_menuItemBulk            = new JMenuItem(BULK);

		m_menuItemAddUrl          = new JMenuItem(ADDURL);
		m_menuItemRemoveUrl       = new JMenuItem(DELURL);
		m_menuItemResetUrl        = new JMenuItem(RESET);

		menuOption.add(m_menuItemUpdate);
		menuOption.add(m_menuItemPagination);
		menuOption.add(m_menuItemProxySettings);

		menuBar.add(menuOption);

		menuEdit.add(m_menuItemCopy);
		menuEdit.add(m_menuItemCopyAll);
		menuEdit.add(m_menuItemCopyURL);

		menuBar.add(menuEdit);

		menuActions.add(m_menuItemChoose);
		menuActions.add(m_menuItemImport);
		menuActions.add(m_menuItemBulk);

		menuBar.add(menuActions);

		menuURL.add(m_menuItemAddUrl);
		menuURL.add(m_menuItemRemoveUrl);
		menuURL.add(m_menuItemResetUrl);

		menuBar.add(menuURL);

		m_mainFrame.setJMenuBar(menuBar);

		m_logger.log(szMethod, "Added Menu Items");

		//Filter text, filter button
		Box boxTop = Box.createHorizontalBox();
		m_textFilter           =  new JTextField();
		m_buttonFilter         =  new JButton(FILTER);

		boxTop.add(m_textFilter);
		boxTop.add(m_buttonFilter);
		m_logger.log(szMethod, "Created filter area");
		//Table Model Data
		JPanel panelCenter            =  new JPanel();
		// Anonymous subclass so the table is read-only and shows each cell's text as a tooltip.
		m_tableData                   =  new JTable(){

			@Override
			public boolean isCellEditable(int row, int col) {

				// Returning false for every cell lets users select rows but never edit them; the
				// data changes only through the table model.
				return false;

			}//Table can not be edited

			@Override
			public String getToolTipText(MouseEvent e){
				String szTip = null ;
				java.awt.Point p = e.getPoint();
				// rowAtPoint returns -1 when the pointer is below the last row, as over the blank
				// area of a short table; getValueAt then throws, and a null cell makes toString
				// throw, so both cases reach the catch and leave szTip null, which shows no
				// tooltip.
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				try{
					szTip = getValueAt(rowIndex, colIndex).toString();
				}
				catch(RuntimeException e1){
					//catch null pointer exception if mouse is over an empty line
				}

				return szTip;
			}
		};
		m_scrollTableData             = new JScrollPane();

		m_tableData.setShowGrid(true);
		// At most one row can be selected, so a handler reading the selection gets a single row
		// index.
		m_tableData.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// TableRender draws any column whose class has no more specific renderer, which with the
		// default column class Object is every column.
		m_tableData.setDefaultRenderer(Object.class, new TableRender());

		m_scrollTableData.setViewportView(m_tableData);
		panelCenter.add(m_scrollTableData);

		// A 1 x 1 grid makes the scroll pane fill the whole centre panel instead of keeping the
		// preferred size the default FlowLayout would give it.
		panelCenter.setLayout(new GridLayout(1,1));
		m_logger.log(szMethod, "Created Table Area");
		//Navigation

		Box   boxBottom      = Box.createHorizontalBox();

		m_buttonNext         =  new JButton(NEXT);
		m_buttonPrevious     =  new JButton(BACK);
		m_buttonShowAll      =  new JButton(SHOWALL);

		// Starts with the single page entry 0 until its items are replaced through getCombo.
		m_comboPageNumber   =  new JComboBox(new Object[]{0});

		// Caps the combo at 45 x 25 so the horizontal box does not stretch it across the free
		// width.
		m_comboPageNumber.setMaximumSize(new Dimension(45,25));

		// Leading glue takes the spare width and pushes the paging controls to the right edge.
		boxBottom.add(Box.createHorizontalGlue());
		boxBottom.add(m_buttonShowAll);
		boxBottom.add(m_buttonPrevious);
		boxBottom.add(m_comboPageNumber);
		boxBottom.add(m_buttonNext);
		m_logger.log(szMethod, "Created navigation controls");
		m_mainFrame.setSize(new Dimension(500, 320));
		// pack below recomputes the size from preferred sizes; this minimum keeps the window from
		// coming out smaller than 500 x 320.
		m_mainFrame.setMinimumSize(new Dimension(500, 320));
		m_logger.log(szMethod, "Size: 500, 320");
		m_mainFrame.setLayout(new BorderLayout(1,3));
		m_mainFrame.setResizable(true);

		// North, Center and South are BorderLayout constraint strings: the filter and paging rows
		// keep their preferred height and the table takes the remaining space.
		m_mainFrame.getContentPane().add(boxTop,"North");
		m_mainFrame.getContentPane().add(panelCenter,"Center");
		m_mainFrame.getContentPane().add(boxBottom,"South");

		m_mainFrame.pack(); 
		m_logger.log(szMethod, "UI packed");

		m_logger.log(szMethod, szMethod);
	}

}
