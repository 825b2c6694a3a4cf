package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * <PRE>
 * <CODE>TransferOntologyView</CODE> GUI used to choose the source and
 * destination models to transfer
 * </PRE>
 */
public class TransferOntologyView
{
    /**
     * Main View
     */
    private JDialog m_mainFrame;

    /**
     * Used to start the transfer
     */
    private JButton m_buttonOK;

    /**
     * Used to cancel and close the window
     */
    private JButton m_buttonCancel;

    /**
     * Used to choose Source Database
     */
    private JButton m_buttonRemoteDB;

    /**
     * Used to choose Destination DB
     */
    private JButton m_buttonLocalDB;

    /**
     * Used to choose Source Model
     */
    private JButton m_buttonRemoteModel;

    /**
     * Used to choose Destination Model
     */
    private JButton m_buttonLocalModel;

    /**
     * Remote Model
     */
    private JTextField m_textRemoteModel;

    /**
     * Local Model
     */
    private JTextField m_textLocalModel;

    /**
     * Workspace Object
     */
    OWLWorkspace m_workspace;

    /**
     * Debugger
    */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * TransferOntologyView
     */
    public TransferOntologyView(OWLWorkspace workspace)
    {
        m_workspace = workspace;
        // All components exist once this returns; an addListener method called earlier would fail
        // on a null button.
        startGUI(m_workspace);
    }

    /**
     * Main GUI Class
     * 
     * @return
     */
    public JDialog getMainGUI()
    {
        return m_mainFrame;
    }

    /**
     * Source Model Textfield
     * 
     * @return
     */
    public JTextField getRemoteText()
    {
        return m_textRemoteModel;
    }

    /**
     * Destination Model Textfield
     * 
     * @return
     */
    public JTextField getLocalText()
    {
        return m_textLocalModel;
    }

    /**
     * Adds a listener to the OK button
     * 
     * @param listen
    */
    void addListenerOK(ActionListener listen)
    {
        m_buttonOK.addActionListener(listen);
    }

    /**
     * Adds a listener to the Cancel button
     * 
     * @param listen
    */
    void addListenerCancel(ActionListener listen)
    {
        m_buttonCancel.addActionListener(listen);
    }

    /**
     * Adds a listener to the Remote Database button
     * 
     * @param listen
    */
    void addListenerRemoteDB(ActionListener listen)
    {
        m_buttonRemoteDB.addActionListener(listen);
    }

    /**
     * Adds a listener to the Local Database button
     * 
     * @param listen
    */
    void addListenerLocalDB(ActionListener listen)
    {
        m_buttonLocalDB.addActionListener(listen);
    }

    /**
     * Adds a listener to the Remote Model button
     * 
     * @param listen
    */
    void addListenerRemoteModel(ActionListener listen)
    {
        m_buttonRemoteModel.addActionListener(listen);
    }

    /**
     * Adds a listener to the Local Model button
     * 
     * @param listen
    */
    void addListenerLocalModel(ActionListener listen)
    {
        m_buttonLocalModel.addActionListener(listen);
    }

    /**
     * Builds the Transfer Model User Interface
     * 
     * @param parent
     *            Component for centering
    */
    private void startGUI(Component parent)
    {
        final String szMethod = "startGUI()";
        m_logger.log(szMethod, "Started");
        // **********************************************************************
        // INITIALIZING MAIN DIALOG
        // **********************************************************************
        m_logger.log(szMethod, "Starting Add Url User Interface");

        String szTitleName = "Transfer Model";
        m_logger.log(szMethod, "Window Title: " + szTitleName);

        // While open, the dialog blocks input to every other window of the application, and
        // setVisible(true) waits until the dialog is disposed.
        Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;

        m_mainFrame = new JDialog();
        m_mainFrame.setTitle(szTitleName);
        m_mainFrame.setModalityType(modalityType);
        // Any position set here is replaced by the controller's own setLocation after
        // construction.
        m_mainFrame.setLocationRelativeTo(parent);
        // Closing the window disposes it just as Cancel does, but without running the Cancel
        // listener.
        m_mainFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

        m_mainFrame.setSize(new Dimension(460, 100));
        m_mainFrame.setMinimumSize(new Dimension(460, 100));
        m_mainFrame.setPreferredSize(new Dimension(460, 100));
        m_mainFrame.setMaximumSize(new Dimension(600, 200));
        // Because the preferred size is fixed at 460 x 100, pack() below keeps that size, and the
        // controller centers the dialog using it.
        m_mainFrame.setResizable(false);
        m_logger.log(szMethod, "Size: 460, 100");

        // **********************************************************************
        // INITIALIZING TOP PANEL
        // **********************************************************************

        Box boxTop = Box.createHorizontalBox();
        m_logger.log(szMethod, "Top Panel Created");

        JLabel labelRemoteName = new JLabel("Source Model: ");
        m_textRemoteModel = new JTextField();
        // Read-only; the controller writes a model name here only after a selection succeeds.
        m_textRemoteModel.setEditable(false);
        m_logger.log(szMethod, "Created Remote Inputs");
        m_buttonRemoteModel = new JButton("Choose Model");
        // This top row holds the source choices, wired to the remote listeners.
        m_buttonRemoteDB = new JButton("Choose Database");
        boxTop.add(labelRemoteName);
        boxTop.add(m_textRemoteModel);
        boxTop.add(m_buttonRemoteModel);
        boxTop.add(m_buttonRemoteDB);
        m_logger.log(szMethod, "Elements Added to Top Panel");

        // **********************************************************************
        // INITIALIZING MIDDLE PANEL
        // **********************************************************************

        Box boxMiddle = Box.createHorizontalBox();
        m_logger.log(szMethod, "Middle Panel Created");

        JLabel labelLocalName = new JLabel("Destination Model: ");
        m_textLocalModel = new JTextField();
        // Read-only like the source field; the controller sets it after a destination is chosen or
        // named.
        m_textLocalModel.setEditable(false);
        m_logger.log(szMethod, "Created Local Inputs");
        m_buttonLocalModel = new JButton("Choose Model");
        m_buttonLocalDB = new JButton("Choose Database");
        boxMiddle.add(labelLocalName);
        boxMiddle.add(m_textLocalModel);
        boxMiddle.add(m_buttonLocalModel);
        boxMiddle.add(m_buttonLocalDB);
        m_logger.log(szMethod, "Elements Added to Middle Panel");

        // **********************************************************************
        // INITIALIZING BOTTOM PANEL
        // **********************************************************************

        Box boxBottom = Box.createHorizontalBox();
        m_logger.log(szMethod, "Bottom Panel Created");

        m_buttonOK = new JButton("OK");
        m_buttonCancel = new JButton("Cancel");

        m_logger.log(szMethod, "Created Buttons");

        // The glue takes the free width, pushing OK and Cancel to the right edge.
        boxBottom.add(Box.createHorizontalGlue());
        boxBottom.add(m_buttonOK);
        boxBottom.add(m_buttonCancel);

        m_logger.log(szMethod, "Elements Added to Bottom Panel");
        // **********************************************************************
        // INITIALIZING BODY
        // **********************************************************************

        m_mainFrame.setLayout(new BorderLayout(1, 3));

        // These adds go to the content pane, whose layout leaves a 1 px horizontal and 3 px
        // vertical gap between the rows.
        m_mainFrame.getContentPane().add(boxTop, BorderLayout.NORTH);
        m_mainFrame.getContentPane().add(boxMiddle, BorderLayout.CENTER);
        m_mainFrame.getContentPane().add(boxBottom, BorderLayout.SOUTH);

        // Lays out the dialog at its preferred size; it must come after all rows are added.
        m_mainFrame.pack();
        m_logger.log(szMethod, "JFrame packed");

        m_logger.log(szMethod, "Finished");
    }
}
