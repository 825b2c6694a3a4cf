/*
 * Shows a modal Swing dialog that collects host, SID, port, user and password for an Oracle
 * database, then opens both an Oracle RDF object and a plain JDBC connection from those values. A
 * caller invokes startConnection, which builds the dialog and blocks until it closes; the Connect
 * button runs makeConnectionOracle, and on success that method closes the dialog so
 * startConnection can return the m_bConnected flag. After that, the getters expose the entered
 * values, the password characters and the two connection objects. ConnectionContainer reads the
 * values by index to rebuild the Oracle object later.
 */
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
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ErrorsManager;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;

public class ConnectionOracle implements OracleProtegeClientMessageConstants{
	
	/** Debugger */
	private AgnesDebugUtils m_logger =  AgnesDebugUtils.getInstance();
	
	/** Variable to handle errors found on frames */
	ErrorsManager m_errDef = new ErrorsManager();
	
	/** Flag to indicate if the database connection was successful */
	boolean m_bConnected = false;
	
	/** Variable for the Oracle RDF connection */
	private Oracle m_oracleDatabaseConnect;
	
	/** Variable for database connection on Oracle */
	private Connection m_oracleDBC;
	
	/** Enviroment values */
	String m_szDataSource;
	String m_szModel;

	/** Frame to contain all components */
	private JDialog ms_Frame;
	
	/** Panel to introduce the data of Oracle Database */
	private JPanel m_ContentOracle;
	
	/** Text for Oracle Database Page */
	private JTextField m_JTextHost;
	/**
	 * These fields are read only by makeConnectionOracle and are set to null after a successful
	 * connection.
	 */
	private JTextField m_JTextSID;
	private JTextField m_JTextPort;
	private JTextField m_JTextUser;
	private JPasswordField m_JTextPassword;	
	private JButton m_JButtonLogin;

	/** Array to store the values if the connection is successful */
	private String[] m_arrValues;
	
	/** Char array to store the password */
	private char[] m_cPassword;
	
	/**
	 * Construct ConnectionOracle object.
	 */
	public ConnectionOracle(String szDataSource, String szModel){
		m_szDataSource = szDataSource;
		m_szModel = szModel;
	}
	
	/**
	 * Null until Connect is pressed; the order is user, host, SID, port, and
	 * ConnectionContainer.makeConnectionOracle reads indexes 0 to 3 in that order.
	 */
	public String[] getValues(){
		return m_arrValues;
	}

	/**
	 * Returns the array held by this object, not a copy; null until Connect is pressed.
	 */
	public char[] getPassword(){
		return m_cPassword;
	}
	
	/**
	 * Null unless a connect attempt got as far as DriverManager.getConnection.
	 */
	public Connection getDBC(){
		return m_oracleDBC;
	}
	
	public Oracle getOracle(){
		return m_oracleDatabaseConnect;
	}

	/**
	 * Returns only after the modal dialog is hidden, so the result is whatever the button handler
	 * or a window close left in m_bConnected.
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
		
		return m_bConnected;
		
	}
	
	/**
	*  Generate the panel of the different database connection.
	* <br><br>
	**/
	private void createConnection(){

		String szMethod = "createConnection()";
		m_logger.log(szMethod, "Started");
   	
   	    //Prepare the frame for the login form.
        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        // With a screen center of (960, 540), the bounds below put the dialog's top-left corner at
        // (780, 400).
        int windowWidth = 360;
        int windowHeight = 280;
        Dialog.ModalityType modalityType = Dialog.ModalityType.APPLICATION_MODAL;
        ms_Frame = new JDialog(null, new OracleProtegeClientMessage("MSG_ORA_DATASOURCE").getMessage() + m_szDataSource, modalityType);

        ms_Frame.setAlwaysOnTop(false);
        ms_Frame.setPreferredSize(new Dimension(windowWidth, windowHeight));
        ms_Frame.setResizable(false);
        ms_Frame.setBounds(center.x - windowWidth / 2, center.y - windowHeight / 2, windowWidth, windowHeight);

        //Create the panel
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.addTab(new OracleProtegeClientMessage("MSG_ORA_DB").getMessage(), getContentOracle());
        
        //Add panel to the frame.
        ms_Frame.add(tabPane);

        //If the user closes the login frame the dialog is disposed
        ms_Frame.addWindowListener(closeMonitor);

        // For an application-modal JDialog this call blocks until makeConnectionOracle or
        // closeMonitor hides and disposes it.
        ms_Frame.setVisible(true);
        
        m_logger.log(szMethod, "Finished");
	
	}	
	
	
	
	
	/** ---------------------------------Oracle Database Connection---------------------------------------------------------- */
	
	private boolean makeConnectionOracle(){
		 
		 String szMethod = "makeConnectionOracle()";
		
		 m_logger.log(szMethod, "Started");
		 
			// The array is refilled on every attempt, so it holds the last entered values even
			// when that attempt fails.
			m_arrValues = new String[4];
			
			String szSessionUser;
			String szSessionHost;
			String szSessionSID;
			String szSessionPort;
			String szSessionPassword = "";
			
			szSessionUser = m_JTextUser.getText();
			szSessionHost = m_JTextHost.getText();
			szSessionSID = m_JTextSID.getText();
			szSessionPort = m_JTextPort.getText();
			
			m_arrValues[0] = szSessionUser;
			m_arrValues[1] = szSessionHost;
			m_arrValues[2] = szSessionSID;
			m_arrValues[3] = szSessionPort;
						
			// Copies the password into m_cPassword for later reconnection and also builds a String
			// form, because the Oracle constructor and the URL below take a String.
			m_cPassword = new char[m_JTextPassword.getPassword().length];
			for (int count = 0; count < m_JTextPassword.getPassword().length; count++){
				szSessionPassword += m_JTextPassword.getPassword()[count];
				m_cPassword[count] = m_JTextPassword.getPassword()[count];
			}
		
			// For host localhost, port 1521 and SID orcl this gives
			// jdbc:oracle:thin:@localhost:1521:orcl.
			String connectType = "jdbc:oracle:thin:@" + szSessionHost + ":" + szSessionPort + ":" + szSessionSID;
			m_logger.log(szMethod, "Connection Type: " + connectType);
			

			// Carries the user and password inside the URL so DriverManager.getConnection needs no
			// separate credential arguments.
			String connectTypeOrcl = "jdbc:oracle:thin:" + szSessionUser + "/" + szSessionPassword + "@" +
									szSessionHost + ":" + szSessionPort + ":" + szSessionSID;
			/** The password is masked in the log */
			m_logger.log(szMethod, "Connection Type: " + "jdbc:oracle:thin:" + szSessionUser + "/****@" +
									szSessionHost + ":" + szSessionPort + ":" + szSessionSID);			
			
			// The Oracle object is created first; if its constructor throws, no JDBC connection is
			// opened and the flag stays false.
			try{
				
				Oracle oracle = new Oracle(connectType, szSessionUser, szSessionPassword);
				
				/** Store the database connection */
				m_oracleDatabaseConnect = oracle;	
				
				/** Set the value that the connection was done */
				m_bConnected = true;			
				
				/** Create the database connection */
				m_oracleDBC = DriverManager.getConnection(connectTypeOrcl);	
				
				// Hiding and disposing the dialog releases the blocked setVisible call in
				// createConnection, letting startConnection return true.
				ms_Frame.setVisible(false);
				ms_Frame.dispose();
				
			}catch(Exception ex){
				
				/** Error message */
				JOptionPane.showMessageDialog(ms_Frame, m_errDef.getErrorDatabaseConnection(ex.toString()), "Error", JOptionPane.ERROR_MESSAGE);
				
				// On failure the dialog stays open with the entered values, so the user can
				// correct them and press Connect again.
				m_logger.error(szMethod, ex);
				
				// Resets the flag even if it was set true before DriverManager.getConnection
				// threw.
				m_bConnected = false;
				
				return false;
				
			}
			
			/** Cleaning of variables does not access to the values */
			m_JTextUser = null;
			// The fields are only cleared on success, when the dialog is already disposed and no
			// further button event can read them.
			m_JTextHost = null;
			m_JTextSID = null;
			m_JTextPort = null;
			m_JTextPassword = null;
			

			m_logger.log(szMethod, "Finished");
		
		// Already true from the try block; set again before returning.
		m_bConnected = true;
		
		return true;
	}
	
	
    /**
     * Runs the whole connect attempt on the Swing event thread when the button is pressed.
     */
    private ActionListener startODBC = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
        	makeConnectionOracle();
        }
    };    
	
    //If the user closes the login frame the dialog is disposed
    private WindowListener closeMonitor = new WindowAdapter() {
        // Closing the window leaves m_bConnected unchanged, so startConnection returns false when
        // the user cancels before a successful connect.
        @Override
        public void windowClosing(WindowEvent e) {
          String szMethod = "closeMonitor";
          m_logger.log(szMethod, "Login Dialog Closed by User");
          ms_Frame.setVisible(false);
          ms_Frame.dispose();
        }
    };
    /** ---------------------------------------------------------------------------------------------------------------- */
    /**
   * Creates de connection panel to Oracle Database content
   * <br><br>
   * @return ConnectionPanel - Panel of Oracle Database Content
  **/
    private JPanel getContentOracle(){
		String szMethod = "getContentOracle()";
		
		m_logger.log(szMethod, "Started");
    	
    	m_ContentOracle = new JPanel();
        JPanel panelData = new JPanel();
        // Zero rows with two columns lets the grid grow one row per label and field pair, giving
        // five rows here.
        panelData.setLayout(new GridLayout(0, 2, 20, 5));

        JPanel panelButton = new JPanel();
   
        m_logger.log(szMethod, "Generating Oracle Database Connection Panel GUI");
        
        //Oracle Tab
        JLabel labelHost = new JLabel(new OracleProtegeClientMessage("MSG_ORA_DB_LABEL_HOST").getMessage(), JLabel.RIGHT);
        labelHost.setPreferredSize(new Dimension(150, 30));
        
        JLabel labelSID = new JLabel(new OracleProtegeClientMessage("MSG_ORA_DB_LABEL_SID").getMessage(), JLabel.RIGHT);
        labelSID.setPreferredSize(new Dimension(150, 30));
        
        JLabel labelPort = new JLabel(new OracleProtegeClientMessage("MSG_ORA_DB_LABEL_PORT").getMessage(), JLabel.RIGHT);
        labelPort.setPreferredSize(new Dimension(150, 30));
        
        JLabel labelUser = new JLabel(new OracleProtegeClientMessage("MSG_ORA_DB_LABEL_USER").getMessage(), JLabel.RIGHT);
        labelUser.setPreferredSize(new Dimension(150, 30));
        
        JLabel labelPassword = new JLabel(new OracleProtegeClientMessage("MSG_ORA_DB_LABEL_PASWD").getMessage(), JLabel.RIGHT);
        labelPassword.setPreferredSize(new Dimension(150, 30));
    	
    	// The data source name, when given, is used as the default host; otherwise localhost is
    	// offered.
    	if ( m_szDataSource != null ){
    		m_JTextHost = new JTextField(m_szDataSource);
    	}else{
    		m_JTextHost = new JTextField("localhost");
    	}
        m_JTextHost.setPreferredSize(new Dimension(150, 30));
        
    	// SID orcl and port 1521 are only prefilled defaults that the user can overwrite.
    	m_JTextSID = new JTextField("orcl");
        m_JTextSID.setPreferredSize(new Dimension(150, 30));

    	m_JTextPort = new JTextField("1521");
        m_JTextPort.setPreferredSize(new Dimension(150, 30));

    	m_JTextUser = new JTextField("");
        m_JTextUser.setPreferredSize(new Dimension(150, 30));

    	m_JTextPassword = new JPasswordField("");
        m_JTextPassword.setPreferredSize(new Dimension(150, 30));
        
        m_JButtonLogin = new JButton(new OracleProtegeClientMessage("MSG_BUTTON_CONNECT").getMessage());
        m_JButtonLogin.setPreferredSize(new Dimension(150, 35));
        // Wires the Connect button to makeConnectionOracle, the only place that can set
        // m_bConnected to true.
        m_JButtonLogin.addActionListener(startODBC);
        
        /** Add the data on the panel */
        panelData.add(labelHost);
        panelData.add(m_JTextHost);
        panelData.add(labelSID);
        panelData.add(m_JTextSID);
        panelData.add(labelPort);
        panelData.add(m_JTextPort);
        panelData.add(labelUser);
        panelData.add(m_JTextUser);
        panelData.add(labelPassword);
        panelData.add(m_JTextPassword);
        
        /** Add the button to make connection */
        panelButton.add(m_JButtonLogin);
        
        m_ContentOracle.add(panelData, BorderLayout.NORTH);
        m_ContentOracle.add(panelButton, BorderLayout.CENTER);
         
        m_logger.log(szMethod, "Finished");
        
        return m_ContentOracle;
    }    
	   
	   
	   

}
