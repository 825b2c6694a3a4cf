package oracle.spatial.rdf.client.jena.protege.plugin.semnetworks;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;

/**
 * Model for the semantic networks view: paging of the networks table
 * and network operations.
 */
public class SemNetworksModel  {
    // Debugging class
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    // Manager class
    private SemNetworksDatabaseManager m_netManager;
    // Main table's Number of pages.
    private int m_iNetPages = 0;
    // Main table's current page.
    private int m_iNetCurrentPage = 0;
    // Main table's pagination.
    private int m_iNetPagination = 5;
    // Main table's range of result.
    private int m_iNetRange[] = { 0, 0 };
    // Used to connect to the database.
    private ConnectionManager m_connManager;

    public SemNetworksModel(ConnectionManager connManager) {
        m_netManager = new SemNetworksDatabaseManager();
        m_connManager = connManager;
    }

    /**
     * Get the error and return that as a string. 
     * @return
     */
    public String getSemApisError() {
        return m_netManager.getError();
    }

    /**
     * Copies the information on an array object to the clipboard.
     */
    public void copyToClipboard(Object[] objData) {
        String szMethod = "copyToClipboard()";
        m_logger.log(szMethod, "Started");

        try {		
            int iObjectSize = objData.length;
            String szResult = "";

            for(int iCount = 0; iCount < iObjectSize; iCount++) {
                // Each value is followed by a space, and nulls print as "null".
                szResult = szResult + objData[iCount] + " ";
            }

            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, szResult);
            Clipboard clipboard = Toolkit.getDefaultToolkit(). getSystemClipboard();
            clipboard.setContents(szSelection, null);
        }
        catch(Exception ex) {
            // Failures, including a null array or a headless environment without a clipboard, are
            // only logged.
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Copies the all information array object to the clipboard.
     */
    public void copyAllToClipboard(Object[][] objData) {
        String szMethod = "copyAllToClipboard()";
        m_logger.log(szMethod, "Started");

        try {		
            int iObjectRows = objData.length;
            // The column count comes from the first row. An empty array or a shorter later row
            // throws, is caught, and nothing is copied.
            int iObjectColumns = objData[0].length;
            String szResult = "";

            for(int iRow = 0; iRow < iObjectRows; iRow++) {
                for(int iColumn = 0; iColumn < iObjectColumns; iColumn++) {
                    szResult = szResult + objData[iRow][iColumn] + " ";
                }
                szResult = szResult + "\n";	
            }
            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, szResult);

            Clipboard clipboard = Toolkit.getDefaultToolkit(). getSystemClipboard();
            clipboard.setContents(szSelection, null);
        }
        catch(Exception ex) {
                m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Update the network table information.
     * @param  bDesc        Order of data is descending or ascending.
     */
    public void updateNetworks(boolean bDesc) {
	updateTableData(bDesc);
    }

    /**
     * Return the networks pages' count.
     * @return The number of pages for the networks found.
     */
    public int getNetworkPages() {
    	return m_iNetPages;
    }

    /**
     * Get the current page of the network table.
     * @return  Actual main table's page.
     */
    public int getCurrentNetworkPage() {
    	return m_iNetCurrentPage;
    }
	
    /**
     * Change the page and order of the result, taking as a reference the range of the new page.
     * @param iPage	Page to go.
     */
    public void changeNetworkPage(int iPage) {
    	changeNetworkTableMain(iPage);
    }

    /**
     * Set the networks' pagination for the Networks table.
     * @param iPagination	Pagination of the table.
     */
    public void setNetworkPagination(int iPagination) {
    	// Pages and range are not recomputed here. The next updateNetworks applies the value,
    	// while changeNetworkPage uses it at once with the old page count.
    	m_iNetPagination = iPagination;
    }

    /**
     * Return the main systems data, which is the data showed of the desktop entity.
     * @return      Ranged data based on the table and page selected.
     */
    public Object[][] getNetworks() {
    	// Before any updateNetworks the range is 0..0, which gives an empty array.
    	int iStart = m_iNetRange[0];
    	int iEnd = m_iNetRange[1];
    	return m_netManager.getNetworkData(iStart, iEnd);
    }

    /**
     * Return all of the networks found.
     * @return  Returns the component data without any ranged information.
     */
    public Object[][] getAllNetworks() {
    	// The range 0..size always passes the range check, so every row is returned as a shared
    	// reference.
    	return m_netManager.getNetworkData(0, m_netManager.getNetworkSize());
    }

    /**
     * Checks if the Network's name is available.
     * @return  Is the selected network name editable.
     */
    public boolean isNetworkAvailable(String szNetwork) {
    	return m_netManager.isNetworkNameAvailable(m_connManager.getConnectionDBC(), szNetwork);
    }

    /**
     * Create a network with the information provided.
     * @param szNetwork         Network's name.
     * @param adminUser         Admin's username to create connections as sysdba.
     * @param adminPwd          Admin's password to create connections as sysdba.
     * @param tablespaceName    Tablespace name to be used for the network table.
     */
    public boolean createNetwork(String szNetwork, String adminUser, String adminPwd, String tablespaceName) {
        return m_netManager.createNetwork(m_connManager, szNetwork, adminUser, adminPwd, tablespaceName);
    }

    /**
     * Delete the network with the information provided.
     * @param szNetwork     The network going to be deleted.
     * @param adminUser     Admin's username to create connections as sysdba.
     * @param adminPwd      Admin's password to create connections as sysdba.
     */
    public boolean deleteNetwork(String szNetwork, String adminUser, String adminPwd) {
                return m_netManager.deleteNetwork(m_connManager, szNetwork, adminUser, adminPwd);
    }

    /**
     * Return the list of tablespace names found.
     */
    public List getUserTablespaceNames() {
        return m_netManager.getUserTablespaceNames(m_connManager.getConnectionDBC());
    }


    /**
     * Updating the whole table query. It is necessary to update the table when data actually changes.
     * @param bDesc  Ordering of table's data.
     */
    private void updateTableData(boolean bDesc) {
       String szMethod = "updateTableData()";
       m_logger.log(szMethod, "Started");

       try {
           m_logger.log(szMethod, "Updating Information from database");
           // If loading fails, the manager only logs it and may keep the earlier rows, so paging
           // continues on the old data.
           m_netManager.loadNetworksFromDB(m_connManager.getConnectionDBC(), bDesc);

           int iMaxSize = m_netManager.getNetworkSize();

           // Defining the number of pages.
           m_iNetPages = getPagesPagination(m_iNetPagination, iMaxSize);

           // Initializing the range.
           m_iNetRange = new int[] { 0, m_iNetPagination};

           // Paginated results need the range.
           if(m_iNetRange[1] > iMaxSize) {
               // The range is clamped so that a short table, e.g. 3 rows at 5 per page, gives 0..3
               // and passes the range check in getNetworkData.
               m_iNetRange[1] = iMaxSize;
           }

           m_logger.log(szMethod, "Initial Range: " + m_iNetRange[0] + "-" + m_iNetRange[1]);

           // The network page is set to 1 because a new page is being 
           // loaded with data that must be shown immediately.
           m_iNetCurrentPage = 1;

           m_logger.log(szMethod, "Network page set to 1");

       } catch(Exception ex) {
           m_logger.error(szMethod, ex);
       }

       m_logger.log(szMethod, "Finished");
    }

    /**
     * Cursor-movement for the main table, calculating order based on the range of values.
     * @param iPage          Page to be changed.
     */
    private void changeNetworkTableMain(int iPage) {
       String szMethod = "changeNetworkTableMain()";
       m_logger.log(szMethod, "Started");

       // Only the upper bound is checked. Page 2 at 5 per page gives range 5..10, which is clamped
       // to the row count below, so 7 rows give 5..7.
       if(iPage > m_iNetPages) {
           return;
       }

       m_iNetCurrentPage = iPage;
       m_iNetRange[0] = (iPage - 1) * m_iNetPagination;
       m_iNetRange[1] = iPage * m_iNetPagination;

       if(m_iNetRange[1] > m_netManager.getNetworkSize()) {
          m_iNetRange[1] = m_netManager.getNetworkSize();
       }

       m_logger.log(szMethod, "Finished");
    }

    /**
     * Returns the pages needed for the selected pagination and table size.
     * @return  Number of pages.
     */
    private int getPagesPagination(int iPagination, int iPages) {
       String szMethod = "getPagesPagination()";
       m_logger.log(szMethod, "Started");

       // This is ceiling division. 12 rows at 5 per page give 12/5+1 = 3 pages, and 10 rows give 2
       // because 10%5 is 0. A pagination of 0 throws ArithmeticException, which updateTableData
       // catches, keeping the old page count and range.
       int iResult = iPages / iPagination;
       ++iResult;

       if(iPages % iPagination == 0) {
               iResult = iPages / iPagination;
       }

       // There is always at least one page, so 0 rows still give page 1.
       if(iPages <= iPagination) {
               iResult = 1;
       }

       m_logger.log(szMethod, "Pages: " + iResult);
       m_logger.log(szMethod, "Finished");

       return iResult;
    }

    /**
     * Returns the type of error in case we found one.
    */
    public String getError() {
        return m_netManager.getError();
    }	
}
