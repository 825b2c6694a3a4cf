package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class ChangeActions {

	//----------------------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------------------
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/**
	 * Saved states in order. m_iPosition indexes the entry currently shown, so once anything is
	 * saved it runs from 0 to size-1.
	 */
	private List<String> m_lBackups = new ArrayList<String>();

	/* Current position in the list of saved changes. */
	private int m_iPosition = 0;
	
	/**
	 * Undo Action performed.
	 * Will return null if there is not action to undo.
	 * @return last item saved in memory.
	 */
	public String undoAction(){
		String szMethod = "undoAction()";
				
		String szValue = null;
		try{
			// Undo stops at index 0. From there it returns null and beeps instead of moving
			// further back.
			if(!m_lBackups.isEmpty() && ((m_iPosition - 1) >= 0)){
				m_iPosition--;
				szValue = m_lBackups.get(m_iPosition);
			}
			
			if(szValue==null){
				Toolkit.getDefaultToolkit().beep();
			}
			
		}catch(Exception ex){
			m_logger.warn(szMethod, ex);
			Toolkit.getDefaultToolkit().beep();
		}
		
		return szValue;
	}	// undoAction()

	
	
	/**
	 * Redo Action Performed
	 * Will return null if there is not action to redo.
	 * @return next item saved in memory.
	 */
	public String redoAction(){
		String szMethod = "redoAction()";
		
		String szValue = null;
		try{
			
			// Redo only moves forward while a later entry exists. At the newest entry it returns
			// null and beeps.
			if(!m_lBackups.isEmpty() && (m_iPosition +1) < m_lBackups.size() ){
				m_iPosition++;
				szValue = m_lBackups.get(m_iPosition);
			}
			
			if(szValue==null){
				Toolkit.getDefaultToolkit().beep();
			}
			
		}catch(Exception ex){
			m_logger.warn(szMethod, ex);
			Toolkit.getDefaultToolkit().beep();
		}
		
		return szValue;
	}	// redoAction()
	
	
	/**
	 * Adding an Action to the current backup
	 */
	public void addChange(String szValue){
		String szMethod = "addChange()";
		try{
			//Remove the possibility to do a redo Action. 
			if((m_iPosition +1) < m_lBackups.size() ){
				
				List<String> temp = new ArrayList<String>();
				
				for(int iCount=0; iCount <= m_iPosition; iCount++){
					temp.add(m_lBackups.get(iCount));
				}
				m_lBackups = temp;
				m_logger.log(szMethod, "Deleted unused backups");
			}

			m_lBackups.add(szValue);
			// The position always ends on the value just added.
			m_iPosition = m_lBackups.size() -1;
		}catch(Exception ex){
			m_logger.warn(szMethod, ex);
		}
	} //addChange()

}  // class ChangeActions
