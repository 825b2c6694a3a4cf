/*
 * Static helpers that pair a wait cursor with an AnimationManager loader display: setBusyCursor
 * turns both on, and setNormalCursor, called afterwards, resets the cursor and disposes the loader
 * display.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.ui;

import java.awt.Component;
import java.awt.Cursor;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;

public class Utils {

	private static AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	public static void setBusyCursor(AnimationManager loader, Component component, String szTextLoader){
		final String szMethod = "setBusyCursor()";
		
		try{
			m_logger.log(szMethod, "Cursor set to Busy");
			// The cursor changes before the loader call, so it stays set even if that call throws;
			// any exception is only logged and never reaches the caller.
			component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			loader.displayLoader(szTextLoader, component);
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	public static void setNormalCursor(AnimationManager loader, Component component){
		final String szMethod = "setNormalCursor()";
		
		try{
			m_logger.log(szMethod, "Cursor set to normal");
			component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			loader.getDisplayLoader().dispose();
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}

}
