/*
 * Builds the modal dialog in which the user ticks remote ontologies to load, and reads the choices
 * back. displayBulkSelection must run first: it creates the dialog, the filter field and button,
 * the main four-column table with a tick box in column 3, and a one-column table of selected
 * names. All getters and listener-registration methods below work on the components it creates. A
 * property change listener on the main table keeps the selected-names table in step with the
 * ticks. getSelectedModelsURI turns each ticked row into a full URL by looking up the shortened
 * URL in the repository CSV again.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote.bulk;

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
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CheckBoxRender;
import oracle.spatial.rdf.client.jena.protege.plugin.config.TableRender;

public class BulkRemoteView {

    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    private final String FILTER = "Filter";
    private final String TITLE = "Remote Bulk Loader";
    private final String SELECT = "Select";
    private final String CANCEL = "Cancel";
    private final String MODELS = "Selected Models";
    private final String NAME = "Name";
    private final String AXIOMS = "Axioms";
    private final String URL = "URL";
    /**
     * Replaced by each call to displayBulkSelection and null before the first call; the getters
     * and listener methods need it to have run.
     */
    private JDialog m_DialogGUI;
    /**
     * The rows of tableSelectedModels are only added and removed by the listener that
     * addTableChangeListener installs on m_tableModels; the user cannot edit its cells.
     */
    private JTable m_tableModels, tableSelectedModels;
    private JScrollPane m_scrollModels;
    private JButton m_buttonOK, m_buttonCancel, m_buttonFilterModel;
    private JTextField m_textFilterModel;

    public void displayBulkSelection(Object[][] objModels, Component parent) {
        String szMethod = "displayBulkSelection()";
        m_logger.log(szMethod, "Started");
        m_logger.log(szMethod, "Starting Remote Model Selection User Interface");
        String szTitleName = TITLE;
        m_logger.log(szMethod, "Window Title: " + szTitleName);

        // parent must be a Window, or the cast throws ClassCastException. APPLICATION_MODAL blocks
        // input to the other windows of the application while the dialog is shown.
        m_DialogGUI = new JDialog((Window) parent, szTitleName, Dialog.ModalityType.APPLICATION_MODAL);
        m_DialogGUI.setLocationRelativeTo(parent);
        m_DialogGUI.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

        m_DialogGUI.setSize(new Dimension(400, 500));
        m_DialogGUI.setMinimumSize(new Dimension(400, 500));
        m_DialogGUI.setPreferredSize(new Dimension(400, 500));
        m_DialogGUI.setResizable(true);
        m_logger.log(szMethod, "Size: 400, 500");
        
        
        // Create the object's which create the intial frame
        Box boxTop = Box.createHorizontalBox();
        m_logger.log(szMethod, "Top Panel Created");
        
        m_textFilterModel = new JTextField();
        m_logger.log(szMethod, "Created Filter Inputs");
        
        m_buttonFilterModel = new JButton(FILTER);
        m_logger.log(szMethod, "Created Filter Buttons");
        
        boxTop.add(m_textFilterModel);
        boxTop.add(m_buttonFilterModel);
        m_logger.log(szMethod, "Filters Added to Top Panel");
        
        JPanel panelCenter = new JPanel();
        panelCenter.setLayout(new GridLayout(1,1));
        m_logger.log(szMethod, "Panel Center Created");
        
        m_scrollModels = new JScrollPane();
        m_logger.log(szMethod, "Created Scroll Panes");
        
        // Each row of objModels needs at least four values, one for each header. Column 3 is the
        // tick box, and other methods read it by index.
        Object[] columnModels = {AXIOMS,NAME,URL,SELECT};
        m_logger.log(szMethod, "Models Headers Added");
        
        m_tableModels = new JTable(new DefaultTableModel(objModels, columnModels)){
            // Only column 3, the tick box, can be edited; columns 0 to 2 are read-only.
            public boolean isCellEditable(int row, int col){
                if (col < 3) {
                    return false;
                } 
                
                return true;
            }
            
        };
        m_tableModels.setShowGrid(true);
        m_tableModels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_tableModels.setDefaultRenderer(Object.class,new TableRender());
        m_tableModels.setDefaultRenderer(Boolean.class, new CheckBoxRender());
        m_scrollModels.setViewportView(m_tableModels);
        // Column 3 is given the Boolean editor and renderer explicitly. DefaultTableModel reports
        // Object as the class of every column, so the Boolean defaults would not be chosen for it
        // otherwise.
        TableColumn columnTableModel = m_tableModels.getColumnModel().getColumn(3);
        columnTableModel.setCellEditor(m_tableModels.getDefaultEditor(Boolean.class));
        columnTableModel.setCellRenderer(m_tableModels.getDefaultRenderer(Boolean.class));
        m_logger.log(szMethod, "Table Models Created");
        
        // Preferred widths, in column order, are 75, 100, 250 and 75 pixels; the widest is for the
        // URL column.
        changeTableColumnSize(new int[] {75,100,250,75}, m_tableModels);
        
        panelCenter.add(m_scrollModels);
        m_logger.log(szMethod, "Tables Added to Center Panels");
        
        JPanel panelBottom = new JPanel();
        JPanel panelSelected = new JPanel();
        panelSelected.setLayout(new GridLayout(1,1));
        Box boxBottom = Box.createHorizontalBox();
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.PAGE_AXIS));
        m_logger.log(szMethod, "Bottom Panel Created");
        
        m_buttonOK = new JButton(SELECT);
        m_buttonCancel = new JButton(CANCEL);
        m_logger.log(szMethod, "Commit Buttons Created");
        
        // Starts empty with the single column MODELS; the listener registered below fills it.
        tableSelectedModels = new JTable(new DefaultTableModel(new Object[][]{},new Object[]{MODELS})){
            
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        tableSelectedModels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableSelectedModels.setDefaultRenderer(Object.class,new TableRender());
        JScrollPane scrollModels = new JScrollPane();
        scrollModels.setPreferredSize(new Dimension(400, 100));
        scrollModels.setMaximumSize(new Dimension(400, 100));
        scrollModels.setViewportView(tableSelectedModels);
        
        // Column 1 (NAME) is both the value copied into the selected list and the key used to find
        // it again when a tick is removed.
        addTableChangeListener(m_tableModels, tableSelectedModels, MODELS, 1);

        m_logger.log(szMethod, "List Selected Models Created");
        
        panelSelected.add(scrollModels);
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonOK);
        boxBottom.add(m_buttonCancel);
        
        panelBottom.add(panelSelected);
        panelBottom.add(boxBottom);
        m_logger.log(szMethod, "Lists Added to Panel Bottom");
        
        // Associate the Component described above to the JFrame metod
        m_DialogGUI.setLayout(new BorderLayout(1,3));
        m_DialogGUI.getContentPane().add(boxTop,BorderLayout.NORTH);
        m_DialogGUI.getContentPane().add(panelCenter,BorderLayout.CENTER);
        m_DialogGUI.getContentPane().add(panelBottom,BorderLayout.SOUTH);
        m_DialogGUI.pack();
        m_logger.log(szMethod, "JFrame packed");
        m_logger.log(szMethod, "Finished");
        
    }
    
    public JDialog getDialogSelectModels() {
        return m_DialogGUI;
    }
    
    public String[] getSelectedModels() {
        // Names are returned in the order of the selected-list table, which is the order the
        // listener added them in.
        String[] arrColumnData = new String[tableSelectedModels.getRowCount()];
        for (int iCount = 0; iCount < tableSelectedModels.getRowCount(); iCount++) {
            arrColumnData[iCount] = tableSelectedModels.getValueAt(iCount, 0).toString();
        
        }
        return arrColumnData.clone();
    }

    public String[] getSelectedModelsURI() {
        // The array is sized and filled from the ticked rows of the main table.
        int iTicked = 0;
        // The first pass counts ticked rows so the array has no empty slots. A tick is read
        // through toString, so the cell value has to print as "true".
        for (int iCount = 0; iCount < m_tableModels.getRowCount(); iCount++) {
            if (m_tableModels.getValueAt(iCount, 3).toString().equals("true")) {
                iTicked++;
            }
        }
        String[] arrColumnData = new String[iTicked];
        int iItem = 0;
        for (int iCount = 0; iCount < m_tableModels.getRowCount(); iCount++) {
            if (m_tableModels.getValueAt(iCount, 3).toString().equals("true")) {
                // Add The original URI associated to the model that is selected.
                String szURL = getFullURI(m_tableModels.getValueAt(iCount, 2).toString());
                // Default to http when no known protocol is given.
                if (!(szURL.toLowerCase().startsWith("http://"))
                        && !(szURL.toLowerCase().startsWith("https://"))
                        && !(szURL.toLowerCase().startsWith("ftp://"))
                        && !(szURL.toLowerCase().startsWith("ftps://"))) {
                    szURL = "http://" + szURL;
                }

                arrColumnData[iItem] = szURL;
                iItem++;
                
            }
        }
        return arrColumnData;
    }
    
    public JTable getTableModels() {
        return m_tableModels;
    }

    public JTable getTableSelectedModels() {
        return tableSelectedModels;
    }    
    
    public JTextField getTextModel(){
        return m_textFilterModel;
    }

    void addButtonOKListener(ActionListener listen) {
        m_buttonOK.addActionListener(listen);
    }

    void addButtonCancelListener(ActionListener listen) {
        m_buttonCancel.addActionListener(listen);
    }

    void addButtonFilterModelListener(ActionListener listen) {
        m_buttonFilterModel.addActionListener(listen);
    }
    
    void addTextAreaFilterModel(KeyListener listen) {
        m_textFilterModel.addKeyListener(listen);
    }
    
    /**
     * Sizes are applied to columns 0 to n-1 in order. More sizes than columns throws inside the
     * try and is only logged; the widths already set are kept.
     */
    private void changeTableColumnSize(int[] iSizes, JTable jTable) {
        String szMethod = "changeTableColumnSize()";
        try {
            m_logger.log(szMethod, "Started");
            for (int iCount = 0; iCount < iSizes.length; iCount++) {
                jTable.getColumnModel().getColumn(iCount).setPreferredWidth(iSizes[iCount]);
            }
            m_logger.log(szMethod, "Finished");
        } catch(Exception ex) {
            m_logger.error(szMethod, ex);
        }
    }    
    
    private void addTableChangeListener(JTable tableChange, JTable tableSelected, String szName, int iColumn) {
        final JTable tableModels = tableChange;
        final JTable tableList = tableSelected;
        final String szListName = szName;
        final int iColumnName = iColumn;
        // Fires on any property change of the table, not only cell edits, and rescans every row
        // each time. An unticked row removes its name from the selected list, and a ticked row
        // adds its name if it is missing. When two rows share a name, the later row in the scan
        // decides whether the entry stays.
        tableModels.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent pce) {
                // Check if all select/unselect of files or check box
                for (int iCount = 0; iCount < tableModels.getRowCount(); iCount++) {
                    // The tick column is fixed at 3, independent of iColumnName, which only
                    // chooses the value that is copied.
                    if (!(tableModels.getValueAt(iCount, 3).toString().equals("true"))) {
                        for (int iTableElement = 0; iTableElement < tableList.getRowCount(); iTableElement++) {
                            if (tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0))) {
                                ((DefaultTableModel)tableList.getModel()).removeRow(iTableElement);
                                // Stops after the first match, so one entry is removed per name.
                                // The add branch never creates a duplicate, so one removal is
                                // enough.
                                break;
                            }
                        }
                    } else {
                        boolean bFound = false;
                        for (int iTableElement = 0; iTableElement < tableList.getRowCount(); iTableElement++) {
                            if (tableModels.getValueAt(iCount, iColumnName).equals(tableList.getValueAt(iTableElement, 0))) {
                                bFound = true;
                            }
                        }
                        if (!(bFound)) {
                            ((DefaultTableModel)tableList.getModel()).addRow(new Object[]{tableModels.getValueAt(iCount, iColumnName)});
                        }
                    }
                }
            }
        });
        
    }
    
    /**
     * Returns the first CSV URL (column 3) that ends with the given text; setting iCount past the
     * end stops the loop after that match. With no match the result is null. If reading a row
     * throws, the input text is returned unchanged.
     */
    private String getFullURI(String szURL) {
        String szMethod = "getFullURI()";
        // The CSV is read again on every call, which means once for each ticked row in
        // getSelectedModelsURI. This line is outside the try, so a failure here goes straight to
        // the caller.
        CSVLoader loader = new CSVLoader("repository");
        Object[][] arrTemp = loader.getValues();
        String szFullURL = null;
        try {
            for (int iCount = 0; iCount < arrTemp.length; iCount++) {
                if (arrTemp[iCount][3].toString().endsWith(szURL)) {
                    szFullURL = arrTemp[iCount][3].toString();
                    iCount = arrTemp.length + 1;
                }
            }
        } catch (Exception ex) {
            m_logger.log("getFullURI()", "getFullURI()");
            szFullURL = szURL;
        }
        return szFullURL;
    }
    
}
