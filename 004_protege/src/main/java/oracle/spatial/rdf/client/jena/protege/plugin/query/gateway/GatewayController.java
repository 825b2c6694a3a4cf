/*
 * Shows a modal dialog where the user picks a SPARQL endpoint and proxy settings, then reports
 * what they chose. The constructor hands the initial enable flag and endpoint text to the view.
 * showEndpointSelection has the view build the dialog, attaches the button and combo listeners,
 * places the dialog and shows it. Because the dialog is application-modal, setVisible blocks until
 * OK or Cancel disposes it. The caller then reads isCanceled and the getters, which read the
 * view's live components and so work only after the dialog has been built.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.gateway;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class GatewayController
{

	private GatewayModel 		m_model;
	private GatewayView	 		m_view;
	/**
	 * Starts true so that closing the dialog with the window close box, which fires neither button
	 * listener, still reads as a cancel.
	 */
	private boolean             m_bCanceled = true;
	private boolean				m_bStatus;
	private String              m_szGateway;
	private AgnesDebugUtils 	m_logger = AgnesDebugUtils.getInstance();
	
	public GatewayController( boolean bStatus, String szGateway )
	{
		m_bStatus = bStatus;
		m_szGateway = szGateway;
		m_view = new GatewayView( m_bStatus, m_szGateway );
		m_model = new GatewayModel();
	}

	
	public boolean isCanceled()
	{
		return m_bCanceled;
	}

	/**
	 * Returns the checkbox state as the user left it, not the value passed to the constructor.
	 */
	public boolean getStatus()
	{
		return m_view.checkBoxStatus();
	}
	
	public String getSelection() 
	{
		return m_view.getEndpoint();
	}

	
	/***************************************
	 * Display the Endpoint input screen and 
	 * add needed listeners
	 * @param parent - Main frame
	 ****************************************/
	public void showEndpointSelection(Component  parent)
	{
		final String szMethod = "showEndpointSelection()";
		Object objEndpoints[] = 
			new Object[] {  "dbpedia.org",
							"data.gov",
							"factforge.net",
							"linkedmdb.org" }; 
		
		// If building or showing the dialog fails, the exception is logged as a warning and
		// m_bCanceled keeps its value, so a first call reads as canceled.
		try
		{
			m_logger.log( szMethod, "Started" );
			// create the Frame
			m_view.displayEndpoint( objEndpoints  , parent );
			addListeners();

			// center the main form with a pleasant offset
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int WWith = m_view.getDialogGateway().getSize().width;
			int WHeigth = m_view.getDialogGateway().getSize().height;
			int x = ( dim.width - WWith )/2;
			// The dialog is centered horizontally and lifted by a sixth of the free height; with a
			// 1920 by 1080 screen and a 460 by 180 dialog, x = (1920-460)/2 = 730 and y = 450 -
			// 900/6 = 300.
			int y = ( dim.height - WHeigth )/2 - ( ( dim.height - WHeigth ) / 6 );
			m_view.getDialogGateway().setLocation(  x,  y );

			// now enable the frame
			m_view.getDialogGateway().setVisible( true );
		}
		catch( Exception ex )
		{
			m_logger.warn( szMethod, ex );
			return;
		}
		finally
		{
			m_logger.log( szMethod, "Finished" );
		}
	}

	
	private void addListeners()
	{
		final String szMethod = "addListeners()";

		// cancel button
		m_view.addListenerCancel( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// Disposing the dialog ends the modal wait in showEndpointSelection; the flag is
				// set right after, before that method's caller reads it.
				m_view.getDialogGateway().dispose();
				m_bCanceled = true;
			}
		});
	
		// OK button
		m_view.addListenerOK( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				m_view.getDialogGateway().dispose();
				m_bCanceled = false;
			}
		});

		// combo box
		m_view.addListenerCombo( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				try
				{
					Object objEndpoints[] = 
						new Object[] { "http://dbpedia.org/sparql",
										   "http://semantic.data.gov/sparql",
										   "http://www.factforge.net/sparql",
										   "http://data.linkedmdb.org/sparql"
										 };
					
					// update the text field 
					int iValue = m_view.getCombo().getSelectedIndex();
					// The combo index picks the URL at the same position, so this array must keep
					// the same order and length as the label array in showEndpointSelection; an
					// index of -1 or one past the end throws, and that is logged here as an error.
					m_view.setEndpoint( objEndpoints[ iValue ].toString() );
				}
				catch( Exception ex )
				{
					m_logger.error( szMethod, ex );
					return;
				}
			}
		});
	}


	public boolean isUseProxy() 
	{
		return m_view.isUseProxy();
	}


	public String getProxyHost() 
	{
		return m_view.getProxyHost();
	}


	public String getProxyPort() 
	{
		return m_view.getProxyPort();
	}
}
