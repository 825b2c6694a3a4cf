package oracle.spatial.rdf.client.jena.protege.plugin.connections;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ErrorsManager;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;

/**
 * Shows a modal dialog asking for the store, host and port, and opens an OracleNoSqlConnection
 * when Connect is pressed. Each startConnection call builds a new dialog and new text fields.
 */
public class ConnectionNoSQL implements OracleProtegeClientMessageConstants{
	
	/** Debugger */
	private AgnesDebugUtils m_logger =  AgnesDebugUtils.getInstance();
	
	/** Variable to handle errors found on frames */
	ErrorsManager m_errDef = new ErrorsManager();
	
	/** Flag to indicate if the database connection was successful */
	boolean m_bConnected = false;
	
	/** Variable for the NoSQL connection */
	private OracleNoSqlConnection m_noSQLConnect;
	
	/** Enviroment values */
	String m_szDataSource;
	String m_szModel;

	/** Frame to contain all components */
	private JDialog ms_Frame;	
	
	/** Panel to introduce the data of Oracle NoSQL Database */
	private JPanel m_ContentNoSQL;
		
	/** Text for Oracle NoSQL Database Page */
	private JTextField m_JTextNoHost;
	private JTextField m_JTextNoStore;
	private JTextField m_JTextNoPort;
	private JButton m_JButtonNoLogin;	

	/** Array to store the values if the connection is successful */
	String[] m_arrValues;
	
	
	/**
	 * Construct ConnectionNoSQL object.
	 */
	public ConnectionNoSQL(String szDataSource, String szModel){
		m_szDataSource = szDataSource;
		m_szModel = szModel;
	}
	
	/**
	 * Null until Connect has been pressed at least once. The order is store, host, port, which is
	 * the order ConnectionContainer reads. Set even when the connection fails, so it holds the
	 * last values tried.
	 */
	public String[] getValues(){
		return m_arrValues;
	}
	
	/**
	 * Null unless a connection attempt succeeded.
	 */
	public OracleNoSqlConnection getNoSQL(){
		return m_noSQLConnect;
	}
	
	/**
	 * Blocks until the modal dialog is closed. Returns true only if a Connect attempt succeeded;
	 * closing the window returns false.
	 */
	public boolean startConnection(){
		String szMethod = "startConnection()";
		
		m_logger.log(szMethod, "Started");
		
		try{
			/** Create the frame to obtain the connection data */
			createConnection();
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
		
		m_logger.log(szMethod, "Finished");
		
		/** Return if the connection was possible */
		return m_bConnected;
		
	}
	

	/** ---------------------------------Oracle NoSQL Connection---------------------------------------------------------- */
	
	private boolean makeConnectionNoSQL(){
		 
		 String szMethod = "makeConnectionNoSQL()";
		
		 m_logger.log(szMethod, "Started");
		 
		// The text fields are non-null only while the dialog is built and not yet connected. They
		// are cleared after a success.
		String szStore = m_JTextNoStore.getText();
		String szHost = m_JTextNoHost.getText();
		String szPort = m_JTextNoPort.getText();

		m_arrValues = new String[3];
		m_arrValues[0] = szStore;
		m_arrValues[1] = szHost;
		m_arrValues[2] = szPort;

		m_logger.log(szMethod, "NoSQL Store: " + szStore + " Host: " + szHost + " Port: " + szPort);
		
		try{

			OracleNoSqlConnection noSQLDBC = OracleNoSqlConnection.createInstance(szStore, szHost, szPort);
			
		// An instance that comes back closed counts as a failure. The dialog stays open so the
		// user can try again.
		if ( noSQLDBC.isClosed() ){
			
			m_bConnected = false;

			JOptionPane.showMessageDialog(null, m_errDef.getErrorDatabaseConnection(""), "Error", JOptionPane.ERROR_MESSAGE);
	        //abort login
	        m_logger.log(szMethod, "Not able to create OracleNoSqlConnection instance");
	        return false;
		}else{

			m_noSQLConnect = noSQLDBC;
			
			m_bConnected = true;
			
			// Hiding the dialog ends the modal wait in createConnection, so startConnection
			// returns.
			ms_Frame.setVisible(false);
			ms_Frame.dispose();
		}
		
		}catch(Exception ex){
			
			/** Error message */
			JOptionPane.showMessageDialog(null, m_errDef.getErrorDatabaseConnection(ex.toString()), "Error", JOptionPane.ERROR_MESSAGE);
			
			m_logger.error(szMethod, ex);		
			
			m_bConnected = false;
			
			return false;
		}
		
		/** Cleaning of variables does not access to the values */
		m_JTextNoHost = null;
		m_JTextNoPort = null;
		m_JTextNoStore = null;

		m_logger.log(szMethod, "Finished");
		
		return true;

	}
	
	
	/**
	*  Generate the Frame GUI to obtain the database connection data.
	* <br><br>
	**/
	private void createConnection(){
		String szMethod = "createConnection()";
		m_logger.log(szMethod, "Started");
   	
   	    //Prepare the frame for the login form.
        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        int windowWidth = 360;
        int windowHeight = 280;
        // APPLICATION_MODAL makes setVisible(true) below block the caller until the dialog is
        // disposed.
        Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
        ms_Frame = new JDialog(null, new OracleProtegeClientMessage("MSG_ORA_DATASOURCE").getMessage() + m_szDataSource, modalityType);

        ms_Frame.setAlwaysOnTop(false);
        ms_Frame.setPreferredSize(new Dimension(windowWidth, windowHeight));
        ms_Frame.setResizable(false);
        ms_Frame.setBounds(center.x - windowWidth / 2, center.y - windowHeight / 2, windowWidth, windowHeight);

        //Create the panel
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.addTab(new OracleProtegeClientMessage("MSG_ORA_NOSQL").getMessage(), getContentNoSQL());
        
        //Add panel to the frame.
        ms_Frame.add(tabPane);

        // If the user closes the login frame the dialog is disposed
        ms_Frame.addWindowListener(closeMonitor);

        ms_Frame.setVisible(true);
        
        m_logger.log(szMethod, "Finished");
	}

	//If the user closes the login frame the dialog is disposed
    private WindowListener closeMonitor = new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          // Leaves m_bConnected false, since a successful connect would already have disposed the
          // dialog.
          String szMethod = "closeMonitor";
          m_logger.log(szMethod, "Login Dialog Closed by User");
          ms_Frame.setVisible(false);
          ms_Frame.dispose();
        }
    };
    
    //Connect when the user presses the login button
    private ActionListener startNoSQLDBC = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
       	// Runs on the Swing event thread, so the dialog does not repaint until createInstance
       	// returns.
       	makeConnectionNoSQL();
        }
    };
    

    /** ---------------------------------------------------------------------------------------------------------------- */
  /**
   * Creates de connection panel to NoSQL content
   * <br><br>
   * @return ConnectionPanel - Panel of NoSQL Content
  **/
    private JPanel getContentNoSQL(){
		String szMethod = "getContentNoSQL()";
		
		m_logger.log(szMethod, "Started");
    	
    	m_ContentNoSQL = new JPanel();
        JPanel panelData = new JPanel();
        // Zero rows means any number of rows in two columns, so each label sits left of its field
        // in add order.
        panelData.setLayout(new GridLayout(0, 2, 15, 20));

        JPanel panelButton = new JPanel();
   
        m_logger.log(szMethod, "Generating NoSQL Connection Panel GUI");

        //NoSQL Tab
        JLabel labelHost = new JLabel(new OracleProtegeClientMessage("MSG_ORA_NOSQL_LABEL_HOST").getMessage(), JLabel.RIGHT);
        labelHost.setPreferredSize(new Dimension(150, 30));
        
        JLabel labelStore = new JLabel(new OracleProtegeClientMessage("MSG_ORA_NOSQL_LABEL_STORE").getMessage(), JLabel.RIGHT);
        labelStore.setPreferredSize(new Dimension(150, 30));
        
        JLabel labelPort = new JLabel(new OracleProtegeClientMessage("MSG_ORA_NOSQL_LABEL_PORT").getMessage(), JLabel.RIGHT);
        labelPort.setPreferredSize(new Dimension(150, 30));

    	// The host is prefilled with the data source name when one is given, else "localhost". The
    	// port defaults to "5000" and the store to "kvstore".
    	if ( m_szDataSource != null ){
    		m_JTextNoHost = new JTextField(m_szDataSource, JTextField.RIGHT);
    	}else{
    		m_JTextNoHost = new JTextField("localhost", JTextField.RIGHT);
    	}
        m_JTextNoHost.setPreferredSize(new Dimension(150, 30));
        
    	m_JTextNoPort = new JTextField("5000", JTextField.RIGHT);
        m_JTextNoPort.setPreferredSize(new Dimension(150, 30));
        
    	m_JTextNoStore = new JTextField("kvstore", JTextField.RIGHT);
        m_JTextNoStore.setPreferredSize(new Dimension(150, 30));
        
    	m_JButtonNoLogin = new JButton(new OracleProtegeClientMessage("MSG_BUTTON_CONNECT").getMessage());
        m_JButtonNoLogin.setPreferredSize(new Dimension(150, 40));
        m_JButtonNoLogin.addActionListener(startNoSQLDBC);

        panelData.add(labelHost);
        panelData.add(m_JTextNoHost);
        panelData.add(labelPort);
        panelData.add(m_JTextNoPort);
        panelData.add(labelStore);
        panelData.add(m_JTextNoStore);
        
        panelButton.add(m_JButtonNoLogin);
        
        // A new JPanel uses FlowLayout, which ignores these constraints, so the two panels are
        // placed in add order.
        m_ContentNoSQL.add(panelData, BorderLayout.NORTH);
        m_ContentNoSQL.add(panelButton, BorderLayout.CENTER);
        
        m_logger.log(szMethod, "Finished");
        
        return m_ContentNoSQL;
    }    
	   
}
