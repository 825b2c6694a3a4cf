/*
 * Builds and holds the Swing components of the endpoint and proxy dialog, and gives the controller
 * access to them. displayEndpoint must run first: it creates every component field, so the
 * getters, setters and listener methods fail before then. The dialog has three regions: endpoint
 * rows at the top, proxy rows in the center and the OK and Cancel buttons at the bottom. The
 * endpoint text starts from the constructor's gateway string or a default URL. The proxy fields
 * start from saved settings, which are also applied to the system proxy. Each checkbox enables or
 * disables its related input fields.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.gateway;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.protege.editor.owl.model.OWLWorkspace;

public class GatewayView
{

	// fields
	private final String OK = "OK";
	private final String CANCEL = "Cancel";
	private final String LABEL  = "SPARQL Endpoint:  ";
	private final String INFO   = "Enable SPARQL Endpoint?  ";
	private AgnesDebugUtils 	m_logger = AgnesDebugUtils.getInstance();
	private OWLWorkspace		m_workspace;
	/**
	 * Initial state of the enable checkbox; it also sets whether the endpoint text field and combo
	 * start enabled.
	 */
	private boolean				m_bStatus;
	/**
	 * Starting endpoint text; null means the default URL is used when the label list is not empty.
	 */
	private String              m_szGateway;
	
	// GUI
	private JDialog 	         m_DialogGUI;
	/**
	 * Holds the labels passed to displayEndpoint; the controller's combo listener maps the
	 * selected index to a URL.
	 */
	private JComboBox 		     m_comboEndpoints;
	private JCheckBox		     m_checkBox;
	private JButton              m_buttonOK;
	private JButton              m_buttonCancel;
	private JTextField           m_textEndpoint;
	
	private JCheckBox 			 m_checkboxUseProxy;
	private JLabel 		 		 m_labelProxyHost;
	private JTextField 			 m_textProxyHost;
	private JLabel 				 m_labelProxyPort;
	private JTextField 			 m_textProxyPort;
	
	
	//Constructor
	public GatewayView( boolean bStatus , String szGateways )
	{
		m_bStatus = bStatus;
		m_szGateway = szGateways;
	}

	
	public  boolean checkBoxStatus()
	{
		return m_checkBox.isSelected();
	}
	
	
	public String getEndpoint() 
	{
		return m_textEndpoint.getText();
	}


	public JDialog getDialogGateway()
	{
		return m_DialogGUI;
	}


	public JComboBox getCombo()
	{
		return m_comboEndpoints;
	}


	public void setEndpoint( String szText )
	{
		m_textEndpoint.setText( szText );
	}


	public void addListenerOK( ActionListener listener )
	{
		m_buttonOK.addActionListener(  listener );
	}


	public void addListenerCancel( ActionListener listener )
	{
		m_buttonCancel.addActionListener(  listener );
	}
	
	
	/**
	 * Package-private, unlike the other listener methods, so only code in this package can attach
	 * a combo listener.
	 */
	void addListenerCombo( ActionListener listen )
	{
		m_comboEndpoints.addActionListener(  listen );
	}

	
	public void displayEndpoint( Object[] objEndpoints, Component parent )
	{
		final String szMethod = "displayEndpoint()";
		m_logger.log(szMethod, "Started");
		
		m_logger.log(szMethod, "Starting Endpoints Selection User Interface");
		String szTitleName = "Endpoint Selection";
		m_logger.log(szMethod, "Window Title: " + szTitleName);

		// create the main form
		m_DialogGUI = new JDialog(  (Window) parent, szTitleName, Dialog.ModalityType.APPLICATION_MODAL ) ;
		// This runs before the size is set, and the controller sets an explicit location after
		// this method returns, which replaces this placement.
		m_DialogGUI.setLocationRelativeTo(parent);
		m_DialogGUI.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		m_logger.log(szMethod, "CloseOperation: JFrame.DISPOSE_ON_CLOSE");

		// sizes
		m_DialogGUI.setSize( new Dimension( 460, 180) );
		m_DialogGUI.setMinimumSize( new Dimension (460, 180 ) );
		m_DialogGUI.setPreferredSize( new Dimension( 460, 180 ) );
		m_DialogGUI.setMaximumSize( new Dimension( 600, 300 ) );
		m_DialogGUI.setResizable( false );
		m_logger.log(szMethod, "Size: 460, 180");

		JPanel endpointPanelData = new JPanel();
		endpointPanelData.setLayout( new BoxLayout( endpointPanelData, BoxLayout.PAGE_AXIS) );
		
		JLabel labelInfo     = new JLabel( LABEL );
		m_textEndpoint = new JTextField() ;
		m_comboEndpoints = new JComboBox( objEndpoints );
		// A non-null gateway wins even when it is an empty string; with a null gateway and a null
		// or empty label list the text field stays empty.
		if ( m_szGateway != null )
			m_textEndpoint.setText(  m_szGateway );
		else if ( objEndpoints != null && objEndpoints.length > 0 )
			m_textEndpoint.setText( "http://dbpedia.org/sparql" );
		
		
		JLabel labelEnable  = new JLabel( INFO );
		m_checkBox           = new JCheckBox( );
		m_checkBox.setSelected( m_bStatus );
		m_checkBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				enableEndpointItems(m_checkBox.isSelected());
			}
		});
		
		// setSelected fires no action event, so the fields are synced with the starting state by
		// hand here.
		enableEndpointItems( m_bStatus );
		
		m_logger.log(szMethod, "Created Endpoint Inputs");
		
		
		// First Panel with the Checkbox
		JPanel endpointCheckPanel 	= new JPanel();
		endpointCheckPanel.setLayout(  new BoxLayout(endpointCheckPanel, BoxLayout.LINE_AXIS) );
		endpointCheckPanel.add( Box.createHorizontalGlue() );
		endpointCheckPanel.add( labelEnable );
		endpointCheckPanel.add( Box.createRigidArea(new Dimension(  5,5 ) ) );
		endpointCheckPanel.add( m_checkBox );
		endpointCheckPanel.add( Box.createRigidArea(new Dimension( 5, 5) )  );
		// A blank label pads the right side of the row so the checkbox sits off the right edge.
		endpointCheckPanel.add( new JLabel( "                                  " ));
		endpointCheckPanel.add( Box.createRigidArea( new Dimension( 5, 5 ) ) );
		endpointPanelData.add( endpointCheckPanel);
		m_logger.log(szMethod, "Checkbox Added to  endpoint Panel");

		
		// Second Panel with the Edit box
		JPanel endpointUrlPanel 	= new JPanel();
		endpointUrlPanel.setLayout( new BoxLayout( endpointUrlPanel, BoxLayout.LINE_AXIS ) );

		endpointUrlPanel.add( Box.createHorizontalGlue() );
		endpointUrlPanel.add(  labelInfo );
		endpointUrlPanel.add(  Box.createRigidArea( new Dimension( 5, 5 ))  );
		endpointUrlPanel.add( m_textEndpoint );
		endpointUrlPanel.add( Box.createRigidArea( new Dimension( 5, 5 ) ) );
		endpointUrlPanel.add(  m_comboEndpoints );
		endpointUrlPanel.add( Box.createRigidArea( new Dimension( 5, 5 ) ) );
		endpointPanelData.add( endpointUrlPanel);
		m_logger.log(szMethod, "Elements Added to Top Panel");
		
		//Proxy Panel
		m_checkboxUseProxy = new JCheckBox();
		m_checkboxUseProxy.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				enableProxyItems( m_checkboxUseProxy.isSelected() );

			}
		});
		
		m_labelProxyHost  = new JLabel( "Proxy Host: " );
		m_textProxyHost = new JTextField();
		m_labelProxyPort = new JLabel( "Proxy Port: " );
		m_textProxyPort         = new JTextField( "" );
	
		//Check if the user already used a proxy, if so then use it
		CSVLoader loader = new CSVLoader( "proxysettings" ); 
		// Saved settings count only as exactly one row of three values: use flag, host, port. Any
		// other shape, or null, leaves "Use proxy" unchecked and the host and port fields
		// disabled.
		Object arrResults[][] = loader.getValues();
		if ( arrResults == null || arrResults.length != 1 || arrResults[ 0 ].length != 3 )
		{
			enableProxyItems( false );
		}
		else
		{
			// Boolean parsing gives true only for "true" in any letter case; any other text turns
			// the proxy off.
			boolean useProxy = new Boolean( arrResults[0][0].toString()).booleanValue();
			String host = arrResults[0][1].toString();
			String port = arrResults[0][2].toString();
			m_checkboxUseProxy.setSelected( useProxy );
			m_textProxyHost.setText(host );
			m_textProxyPort.setText( port );
			// The saved settings are applied to the system proxy as soon as the dialog is built,
			// before the user presses OK or Cancel.
			Utils.updateSystemProxySettings(useProxy, host, port);
			enableProxyItems( useProxy  );
		}
		
		JPanel proxyPanelData		= new JPanel();
		proxyPanelData.setLayout( new BoxLayout( proxyPanelData, BoxLayout.PAGE_AXIS) );
		
		JPanel panelProxyUse	   	= new JPanel();
		panelProxyUse.setLayout( new BoxLayout( panelProxyUse, BoxLayout.LINE_AXIS ) );
		m_checkboxUseProxy.setText( "Use proxy" );
		panelProxyUse.add( m_checkboxUseProxy);
		panelProxyUse.add(Box.createRigidArea( new Dimension( 5, 5 ) ) );
		proxyPanelData.add( panelProxyUse );
		m_logger.log(szMethod, "Checkbox Added to  proxy Panel");
			
		JPanel panelProxyHost 		= new JPanel();	
		panelProxyHost.setLayout( new BoxLayout(panelProxyHost, BoxLayout.LINE_AXIS) );
		panelProxyHost.add( Box.createHorizontalGlue()  );
		panelProxyHost.add( m_labelProxyHost );
		panelProxyHost.add( Box.createRigidArea(new Dimension( 5, 5 ) ) );
		panelProxyHost.add( m_textProxyHost );
		panelProxyHost.add(Box.createRigidArea(new Dimension( 5, 5 ) ) );
		proxyPanelData.add( panelProxyHost );
		m_logger.log(szMethod, "Proxy Host Panel Created");
		
		JPanel panelProxyPort 		= new JPanel();
		panelProxyPort.setLayout( new BoxLayout(panelProxyPort, BoxLayout.LINE_AXIS) );
		
		m_logger.log(szMethod, "Created Proxy Port Input");
		
		panelProxyPort.add( Box.createHorizontalGlue() );
		panelProxyPort.add( m_labelProxyPort );
		panelProxyPort.add( Box.createRigidArea( new Dimension( 5, 5 ) ) );
		panelProxyPort.add( m_textProxyPort );
		panelProxyPort.add( Box.createRigidArea( new Dimension( 5, 5 ) ) );
		proxyPanelData.add( panelProxyPort);
		m_logger.log(szMethod, "Elements Added to Middle Panel");

		
		//Bottom Panel
		Box boxBottom           = Box.createHorizontalBox();
		m_logger.log(szMethod, "Bottom Panel Created");
		m_buttonOK                 = new JButton( OK );
		m_buttonCancel             = new JButton( CANCEL ) ;
		m_logger.log(szMethod, "Created Buttons");
		
		// Bottom Panel with Buttons
		boxBottom.add( Box.createHorizontalGlue() );
		boxBottom.add( m_buttonOK );
		boxBottom.add( m_buttonCancel );
		m_logger.log(szMethod, "Elements Added to Bottom Panel");

		// add panels to form and display
		m_DialogGUI.setLayout(new BorderLayout(1,3) );
		m_DialogGUI.getContentPane().add( endpointPanelData, BorderLayout.NORTH );
		m_DialogGUI.getContentPane().add( proxyPanelData, BorderLayout.CENTER );
		m_DialogGUI.getContentPane().add( boxBottom, BorderLayout.SOUTH );
		// The dialog has to be packed before the controller reads its size to center it.
		m_DialogGUI.pack();
		m_logger.log(szMethod, "JFrame packed");
		m_logger.log(szMethod, "Finished");
	}

	
	
	/**
	 * Reads the live checkbox, so the result reflects the user's last change even after the dialog
	 * is disposed.
	 */
	public boolean isUseProxy() 
	{
		return m_checkboxUseProxy.isSelected();
	}

	public String getProxyHost() 
	{
		return m_textProxyHost.getText();
	}

	public String getProxyPort() 
	{
		return m_textProxyPort.getText();
	}
	
	private void enableEndpointItems( boolean enable )
	{
		m_textEndpoint.setEnabled( enable );		
		m_comboEndpoints.setEnabled( enable );
	}
	
	/**
	 * Only the text fields are toggled; the host and port labels stay enabled.
	 */
	private void enableProxyItems( boolean enable )
	{
		m_textProxyHost.setEnabled( enable);
		m_textProxyPort.setEnabled( enable );
	}
}
