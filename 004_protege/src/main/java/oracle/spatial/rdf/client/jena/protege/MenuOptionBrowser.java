package oracle.spatial.rdf.client.jena.protege;

import java.awt.event.ActionEvent;

import oracle.spatial.rdf.client.jena.SimpleLog;

import org.protege.editor.owl.ui.action.ProtegeOWLAction;

/**
 * Protege menu action that opens the SPARQL query browser.
 */
public class MenuOptionBrowser extends ProtegeOWLAction
{

	private static final long serialVersionUID = 10000L;
    private static SimpleLog ms_log = SimpleLog.getLog(MenuOptionBrowser.class);
    ConnectOWL m_DBC = ConnectOWL.getInstance();
    
	private static boolean isDebugEnabled()
	{
		// Always true, so every debug call logs at info level.
		return true;  
	}

	private static void debug(String s)
	{
		if(isDebugEnabled())
		{
			ms_log.info(s);
		}
	}		
    
	@Override
	public void initialise() throws Exception
	{
	}

	@Override
	public void dispose() throws Exception
	{
	}

	/**
	 * Opens the SPARQL query browser, switching to the Oracle model manager
	 * first if needed.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
        // The manager is replaced before the connection check, so it stays replaced even when the
        // check fails and no browser opens.
        if(!m_DBC.isOracleManagerOn())
        {
        	m_DBC.changeManager(getOWLEditorKit(), 
        						this.getOWLModelManager());
        	
        	debug("Model Manager replaced with Oracle Model Manager");
        }
        

        if(!m_DBC.checkConnection(m_DBC.isNoSQL()))
        {
	        return;
        }
        
        BrowserGUI b = new BrowserGUI();
        
        // Null centers the window on the screen.
        b.setLocationRelativeTo(null);
		b.setTitle("SPARQL Query Browser");        
		b.setVisible(true);	       
		
		
	}
		

}
