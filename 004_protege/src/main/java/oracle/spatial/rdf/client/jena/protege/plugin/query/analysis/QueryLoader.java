/*
 * Puts a Swing component into a busy state with a wait cursor and an animated loader from
 * AnimationManager, and later restores it. The setBusyCursor overloads differ only in what they
 * hand to the loader. One passes only the text and component. The others also pass a SwingWorker,
 * a query or SQL browser model, and the connection manager given at construction. setNormalCursor
 * undoes any of them. Every method logs exceptions as errors instead of throwing them.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingWorker;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.query.QueryBrowserModel;
import oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet.SQLBrowserModel;

public class QueryLoader {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	
	/*Display the loader in the current frame */
	private AnimationManager m_loader = new AnimationManager("black_loader.gif");
	/**
	 * This is set once in the constructor. Only the overloads that take a worker pass it on to the
	 * loader.
	 */
	private ConnectionManager m_conn;
	
	public QueryLoader(ConnectionManager conn){
		
		m_conn = conn;
	}
	
	public void setBusyCursor(Component component, String szTextLoader){
		String szMethod = "setBusyCursor()";
		try{
		
			m_logger.log("setBusyCursor()", "Cursor set to Busy");
			component.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 

			m_loader.displayLoaderLater(szTextLoader, component);
		
		}catch(Exception ex){	
			m_logger.error(szMethod, ex);
		}

	}	//setBusyCursor()
	
	
	public void setBusyCursor(Component component, String szTextLoader, SwingWorker worker, QueryBrowserModel model){
		
		String szMethod = "setBusyCursor()";
		try{
			m_logger.log("setBusyCursor()", "Cursor set to Busy");
			component.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 

			m_loader.displayLoaderLater(szTextLoader, component, worker, model, m_conn);

		}catch(Exception ex){	
			m_logger.error(szMethod, ex);
		}
		
	}	//setBusyCursor()
	
	
	public void setBusyCursor(Component component, String szTextLoader, SwingWorker worker, SQLBrowserModel model){
		
		String szMethod = "setBusyCursor()";
		try{
		
			m_logger.log("setBusyCursor()", "Cursor set to Busy");
			component.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 

			m_loader.displayLoaderLater(szTextLoader, component, worker, model, m_conn);

		}catch(Exception ex){	
			m_logger.error(szMethod, ex);
		}

	}	//setBusyCursor()
	
	public void setNormalCursor(Component component){
		
		String szMethod = "setNormalCursor()";
		try{
			
			m_logger.log("setNormalCursor()", "Cursor set to normal");
			component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
			
			// The loader display is hidden and then disposed, so a later setBusyCursor relies on
			// the loader showing a display again.
			m_loader.getDisplayLoader().setVisible(false);
			m_loader.getDisplayLoader().dispose();
			
		}catch(Exception ex){	
			m_logger.error(szMethod, ex);
		}
	
	}	//setNormalCursor()


}
