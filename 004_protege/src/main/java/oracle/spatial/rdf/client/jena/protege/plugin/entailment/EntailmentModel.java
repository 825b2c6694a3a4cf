package oracle.spatial.rdf.client.jena.protege.plugin.entailment;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;

/**
 * Entailment Tab
 * UI MODEL Class
 * 
 * This class manages all tasks related to Entailments, 
 * The manager is the communication agent between the View and the server. 
 */

public class EntailmentModel {
	
	/**
	 * Pagination state. m_iEntRange holds the start and end positions of the rows on the current
	 * page, and the end is capped at the entailment count. m_iEntCurrentPage is 1-based.
	 */
	private AgnesDebugUtils m_logger;
	
	//Entailment Table
	private int m_iEntPages = 0;
	private int m_iEntCurrentPage = 0;
	/**
	 * Rows per page. It must be positive, because getPagesPagination divides by it.
	 */
	private int m_iEntPagination = 5;
	private int [] m_iEntRange = {0,0};

	private ConnectionManager m_connManager;
	private EntailmentDatabaseManager m_entManager;

	
	/**
	 * Entailment Tab
	 * Constructor 
	 */
	public EntailmentModel(ConnectionManager connManager) {

		m_logger = AgnesDebugUtils.getInstance();
		m_entManager = new EntailmentDatabaseManager();
		m_connManager = connManager;
		
		
	}
	
	/**
	 * Passes on whatever error text the database manager last recorded.
	 */
	public String getSemApisError(){
		
		return m_entManager.getError();
	}

	/**
	 * Action to save the selected information to the clipboard
	 */
	public void copyToClipboard(Object [] objData) {

		String szMethod = "copyToClipboard()";
		m_logger.log(szMethod, "Started");		

		try {

			// A null array throws here; the catch logs it and nothing is copied. An empty array
			// puts an empty string on the clipboard.
			int iObjectSize = objData.length;
			String szResult = "";

			for(int iCount = 0; iCount < iObjectSize; iCount++ ) {
				// Every value is followed by a space, so {"a", "b"} becomes "a b ".
				szResult += objData[iCount] + " ";
			}

			StringSelection szSelection = new StringSelection(szResult);
			m_logger.log(szMethod, szResult);

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// No ClipboardOwner is passed, so nothing is notified when another program replaces
			// the contents.
			clipboard.setContents(szSelection, null);

		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Action to save All the information to the clipboard
	 */
	public void copyAllToClipboard(Object [][] objData) {

		String szMethod = "copyAllToClipboard()";
		m_logger.log(szMethod, "Started");		

		try {

			int iObjectRows = objData.length;
			// The column count comes from the first row only. An empty array throws here and is
			// logged. Rows shorter than the first throw, and longer rows are cut to its width.
			int iObjectColumns = objData[0].length;

			String szResult = "";

			for(int iRow = 0; iRow < iObjectRows; iRow++) {

				for(int iColumn = 0; iColumn < iObjectColumns; iColumn++) {

					szResult += objData[iRow][iColumn] + " ";

				}

				//Creating a new line 
				szResult += "\n";
			}

			StringSelection szSelection = new StringSelection(szResult);
			m_logger.log(szMethod, szResult);

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(szSelection, null);

		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Entailment Tab
	 * Update Entailment Table
	 * @param bDesc true to get entailments in descending order
	 */
	public void updateEntailments(boolean bDesc) {
		updateTableData(bDesc);
	}

	/**
	 * Entailment Tab
	 * @return Entailment Pages
	 */
	public int getEntailmentPages() {
		return m_iEntPages;
	}

	/**
	 * Entailment Tab
	 * @return Current Entailment Page of the Pagination
	 */
	public int getCurrentEntailmentPage() {
		return m_iEntCurrentPage;
	}

	/**
	 * Entailment Tab
	 * Change Page of Entailment Pagination
	 * @param iPage
	 */
	public void changeEntailmentPage(int iPage) {
		changeEntailmentTableMain(iPage);
	}

	/**
	 * Entailment Tab
	 * Set the pagination value
	 * @param iPagination
	 */
	public void setEntailmentPagination(int iPagination) {
		// The page count and range are not recomputed here. They change on the next
		// updateEntailments, and getEntailmentPages stays stale until then.
		m_iEntPagination = iPagination;
	}

	/***
	 * Get Current Page of Entailment data
	 * @return Object data
	 */
	public Object[][] getEntailments() {

		// Both bounds were set by updateTableData or changeEntailmentPage. This matches the (0,
		// size) call in getAllEntailments.
		int iStart = m_iEntRange[0];
		int iEnd = m_iEntRange[1];
		
		return m_entManager.getEntailmentData(iStart,  iEnd);

	}
	
	public Object[][] getAllEntailments(){

		return m_entManager.getEntailmentData(0, m_entManager.getEntailmentSize());
		
	}
	/**
	 * Get the rulebases names from the Database
	 * @return Display Rulebases
	 */
	public Object[][] getRulebases() {
		return m_entManager.getRulebases(m_connManager.getConnectionDBC());
	}

	/**
	 * Get the models names from the Database
	 * @return Display Models
	 */
	public Object[][] getRealModels() {
		return m_entManager.getModels(m_connManager.getConnectionDBC());
	}

	
	/**
	 * Get the models for a particular Entailment
	 * @param szEnt
	 */
	public Object[][] getEntModelsInfo(String szEnt) {

		return m_entManager.getModels(m_connManager.getConnectionDBC(), szEnt);
	}

	public Object[][] getEntRulesInfo(String szEnt) {
		
		return m_entManager.getRulebases(m_connManager.getConnectionDBC(), szEnt);
		
	}
	
	public Object[] getEntContentInfo(String szEnt) {
		
		return m_entManager.entailmentInfo(m_connManager.getConnectionDBC(), szEnt);
		
	}

	public boolean isEntailmentAvailable(String szModel) {

		return m_entManager.isEntailmentNameAvailable(m_connManager.getConnectionDBC(), szModel);

	}

	public boolean createEntailment(String szModel, Object [] objModels,Object [] objRules) {

		return m_entManager.createNewEntailment(m_connManager.getConnectionDBC(), szModel, objModels, objRules);

	}
	
	
	public boolean createAdvanceEntailment(String szNewEntailment, String szDestModel,Object [] objModels,Object [] objRules, Object[] objComp,
			Object[] objOptions, boolean[] bEnable, int iDOP, int iHash) {

		return m_entManager.createNewAdvEntailment(m_connManager.getConnectionDBC(), szNewEntailment, szDestModel, objModels, objRules,objComp, objOptions,bEnable, iDOP, iHash);

	}

	public boolean deleteEntailment(String szEntailment) {

		return m_entManager.deleteEntailment(m_connManager.getConnectionDBC(), szEntailment);

	}

	/**
	 * Entailment Tab
	 * Update Data method
	 * @param bDesc true to get entailments in descending order
	 */
	private void updateTableData(boolean bDesc) {

		String szMethod = "updateTableData()";
		m_logger.log(szMethod, "Started");

		try {

			m_logger.log(szMethod, "Updating Information from database");

			//Retrieve Entailment Information
			m_entManager.loadEntailmentsFromDB(m_connManager.getConnectionDBC(), bDesc);

			//Get the number of entailments
			int iMaxSize = m_entManager.getEntailmentSize();

			m_iEntPages = getPagesPagination(m_iEntPagination,iMaxSize);
			// Resets to the first page. Example: 12 entailments at 5 per page give 3 pages and the
			// range 0-5.
			m_iEntRange = new int[] {0, m_iEntPagination};

			//Validate the range
			if (m_iEntRange[1] > iMaxSize) {
				m_iEntRange[1] = iMaxSize;
			}

			m_logger.log(szMethod, "Initial Range: "+m_iEntRange[0]+"-"+m_iEntRange[1]);

			// This is 1 even with no entailments, because getPagesPagination never returns fewer
			// than 1 page.
			m_iEntCurrentPage = 1;
			m_logger.log(szMethod, "Entailment page set to 1");

		} catch(Exception ex) {
			m_logger.error(szMethod, ex);
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Entailment Tab
	 * This method will reassign the range of the pagination when you press on a different page
	 * @param iPage
	 */
	private void changeEntailmentTableMain(int iPage) {

		String szMethod = "changeEntailmentTableMain()";
		m_logger.log(szMethod, "Started");

		// Pages are 1-based. A page past the last one leaves the page and range unchanged. Only
		// the upper bound is checked, so callers pass iPage >= 1.
		if(iPage > m_iEntPages) {
			return;
		}

		m_iEntCurrentPage = iPage;
		// Example: page 3 at 5 per page gives 10-15. With 12 entailments the end is then capped to
		// 12.
		m_iEntRange[0] = (iPage-1)*m_iEntPagination;
		m_iEntRange[1] = (iPage)*m_iEntPagination;

		if(m_iEntRange[1] > m_entManager.getEntailmentSize()) {
			m_iEntRange[1] = m_entManager.getEntailmentSize();
		}

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Entailment Tab
	 * Compute the number of pages
	 * @param iPagination
	 * @return Number of Pages
	 */
	private int getPagesPagination(int iPagination, int iPages) {

		String szMethod = "getPagesPagination()";
		m_logger.log(szMethod, "Started");

		// iPages is the item count, not a page count. This is ceiling division: 12/5 = 2, plus 1
		// gives 3, while 10 leaves no remainder and stays at 2.
		int iResult = iPages/iPagination;
		iResult++;

		if( (iPages % iPagination) == 0) {
			iResult = iPages/iPagination;
		}

		//If the pagination is larger then the pages, set pages to 1
		if(iPages <= iPagination) {
			iResult = 1;
		}

		m_logger.log(szMethod, "Pages: "+iResult);
		m_logger.log(szMethod, "Finished");

		return iResult;
	}
}
