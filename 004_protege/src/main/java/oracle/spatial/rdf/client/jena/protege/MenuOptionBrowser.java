/*
 * Protege menu action that opens the SPARQL query browser through PluginFactory. It identifies the
 * editor by the hash code of its model manager, which initialise records and actionPerformed
 * passes on.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.awt.event.ActionEvent;

import oracle.rdf.kv.client.jena.SimpleLog;

import org.protege.editor.owl.ui.action.ProtegeOWLAction;

public class MenuOptionBrowser extends ProtegeOWLAction
{

	private static final long serialVersionUID = 10000L;
    private static SimpleLog ms_log = SimpleLog.getLog(MenuOptionBrowser.class);
    /**
     * Stays 0 until initialise runs, so an action fired before that passes 0 as the editor key.
     */
    private int m_iEditorID;
    
	private static boolean isDebugEnabled()
	{
		// Always true, so every debug call is written at info level.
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
		m_iEditorID = this.getEditorKit().getModelManager().hashCode();
	}

	@Override
	public void dispose() throws Exception
	{
	}

	/**
	 * Opens the SPARQL query browser of this editor's plugin, which asks for a connection first
	 * if needed.
	 */
	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		debug("Opening the SPARQL query browser");
		PluginFactory.getInstance().queryBrowser(m_iEditorID);
	}
		

}
