/*
 * Lists the semantic models and entailments the connected user can see, pages through them for
 * display, and runs statistics operations on them: analyze, delete, export to and import from a
 * stats table, and creation of that stats table. updateValues fills m_arrValues through
 * getAvailableElements, resets to page 1 and computes the page count. getSubset then slices rows
 * out of m_arrValues through changePage. Elements travel as "network#name" strings, which
 * extractNetworkName and extractRealEntityName split to decide which network arguments the PL/SQL
 * call gets. Export, import and getExportedStats read m_szStatsTable, so setStatsTable or a
 * successful createStatsTable must come first.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.statistics;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.DatabaseModelsUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 *
 * Statistics operations
 */
public class ModelStats 
{
    //Error message
    private final String ERROR = "Error: \n";
    
    //Logger
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    
    // Protege Workspace and connection to Oracle
    private OWLWorkspace m_workspace;
    /**
     * Supplies the JDBC connection through getConnectionDBC() and the user name through
     * getUserName(). Every database method except getAvailableElements, which takes its connection
     * as an argument, reaches the database through it.
     */
    private ConnectionManager m_connManager;
    
    //Stores the available models and entailments
    private Object[][] m_arrValues;
    
    //Stores an error message
    private String m_szError = null;
    
    //Stores the name of the table used when exporting/importing stats
    private String m_szStatsTable = null;
    
    //Number of values shown per page
    private int m_iPagination = 15;
    
    //Stores the number of Pages for the pagination
    private int m_iMaxPage = 1;
    
    //Stores the current page
    private int m_iCurrentPage = 1;

    
    /**
     * Only stores the two references; nothing is queried until updateValues or one of the
     * operations is called.
     */
    public ModelStats(OWLWorkspace workspace, ConnectionManager connManager)
    {
        m_workspace = workspace;
        m_connManager = connManager;
    }
    
    public String getStatsTable() {
        return m_szStatsTable;
    }

    /**
     * The name stored here is read by getExportedStats, where it goes through assertSimpleSqlName
     * before being placed in SQL, and by exportStats and importStats, where it is bound as a
     * parameter.
     */
    public void setStatsTable(String szStats) {
        m_szStatsTable = szStats;
    }
  
    /**
     * Changes the current page to the one passed as a parameter
     * @param iPage The desired page number.
     */
    public void setPage(int iPage) {
        // Pages below 1 or above m_iMaxPage are ignored and the current page stays as it was; with
        // m_iMaxPage 3, setPage(0) and setPage(4) change nothing. This only moves the counter, and
        // the rows still come from getSubset.
        if (m_iMaxPage >= iPage && iPage > 0)
            m_iCurrentPage = iPage;
    }
    
    //Returns the error message
    public String getError() {
        // Each boolean operation resets m_szError to null on entry and sets it to the exception
        // text on failure, so this message is meaningful only right after a call returned false.
        return ERROR + m_szError;
    }
     
    public int getCurrentPage() {
        return m_iCurrentPage;
    }
    
    //Return the maximum number of pages
    public int getPages() {
        // Stays 1 until updateValues computes it from the loaded rows.
        return m_iMaxPage;
    }
    
    /**
     * By default, a pagination of 15 values is used.
     * So only 15 values can be displayed at once. If there
     * are more than 15 values, 2 or more pages can
     * navigate to see all values.
     * The parameter changes the pagination
     * @param iPagination New value for the pagination
     */
    public void setPagination(int iPagination)
    {
        // The page count is recomputed only in updateValues, so call that after changing this
        // value. A zero value makes the division in getPagesPagination throw, and updateValues
        // then catches it and returns an empty array.
        m_iPagination = iPagination;
    }
    
    /**
     * Updates the model information. Model, 
     * Entailment.
     */
    public Object[][] updateValues()
    {
        String szMethod = "updateValues()";
        Object[][] arrSubset = new Object[0][0];
        
        try {
            m_logger.log(szMethod, "Started");
            //Retrieve the information
            m_arrValues = getAvailableElements(m_connManager.getConnectionDBC());
            // The row set has just been replaced, so the old page number may lie past the new end
            // and is reset to the first page.
            m_iCurrentPage = 1;
            // With 32 rows and the default 15 per page this gives 3 pages.
            m_iMaxPage = getPagesPagination(m_iPagination, m_arrValues.length);
            
            //Updates the information
            arrSubset = getSubset(m_iCurrentPage);
        }
        catch(Exception ex) {
            m_logger.warn(szMethod, ex);
            // On failure the caller gets no rows, although m_arrValues may already hold the newly
            // loaded list if the failure came after it was assigned.
            arrSubset = new Object[0][0];
        }
        finally {
            m_logger.log(szMethod, "Finished");        
        }
        return arrSubset;
    }
    
    /**
     * Returns the stored information of the given page
     * @param iPage Page number
     * @return The values of the page
     */
    public Object[][] getSubset(int iPage)
    {
        String szMethod = "getSubset()";
        Object[][] arrSubset = new Object[0][0];
        
        try {
            m_logger.log(szMethod, "Started");
            
            //The method returns a range value to know the
            //ranges to be extracted
            int[] arrRange = changePage(iPage);
            // The range is half-open, [start, end): for page 3 of 32 rows at 15 per page it is
            // [30, 32), so iSize is 2. A page above m_iMaxPage makes changePage return null.
            // Calling this before updateValues leaves m_arrValues null. Either case throws here,
            // and the catch returns an empty array.
            int iSize = arrRange[1] - arrRange[0];
            int iStart = arrRange[0];
            
            //Extract the values
            arrSubset = new Object[iSize][3];
            // Copies the three columns in the order getAvailableElements builds them: element
            // name, "Model" or "Entailment", and network name.
            for (int iCount = 0;iCount<iSize;iCount++) {
                arrSubset[iCount][0] = m_arrValues[iCount + iStart][0];
                arrSubset[iCount][1] = m_arrValues[iCount + iStart][1];
                arrSubset[iCount][2] = m_arrValues[iCount + iStart][2];
            }
        }
        catch(Exception ex) {
            m_logger.warn(szMethod, ex);
            arrSubset = new Object[0][0];
        }
        finally {
            m_logger.log(szMethod, "Finished");        
        }
        return arrSubset;        
    }
    
    /**
     * Returns the models and entailments available for this user
     * @param connRDF Oracle Connection
     * @return Rows of name, type and network
     */
    public Object[][] getAvailableElements(Connection connRDF)
    {
        String szMethod = "getAvailableElements()";
        Statement stmt = null;
        ResultSet rsSet = null;
        Object[][] arrResults = null;

        try {
            m_logger.log(szMethod, "Started");
            
            // When the MDSYS network exists, the union starts with its model table. Otherwise the
            // first local network takes the leading position below.
            boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(connRDF);
            
            //The models are stored in this collection
            ArrayList<String> arrModels = new ArrayList<String>();
            
            //The entailment in this collection
            ArrayList<String> arrEntailments = new ArrayList<String>();
        
            //Models
            String szQuery = "(select MODEL_NAME, \'MDSYS\' as NET_NAME from mdsys.rdf_model$ where MODEL_ID > 0";
            
            //Local semantic networks of the user
            List<String> localNetworks = new DatabaseModelsUtils().getLocalNetworks(connRDF);            
            // If there is neither an MDSYS network nor any local network, the model query is
            // skipped and arrModels stays empty.
            if(isMDSYSnetAvailable || (localNetworks != null && localNetworks.size() > 0) ){                         
                if (localNetworks != null) {
                    for (int i=0;localNetworks != null && i<localNetworks.size();i++){
                        String netName = localNetworks.get(i);
                        // Trace with local networks A and B and no MDSYS network: at i = 0 the
                        // seeded MDSYS select is replaced by "(select ... 'A' as NET_NAME from
                        // A#rdf_model$ ...". At i = 1, "union all select ... 'B' ... from
                        // B#rdf_model$ ..." is appended. With MDSYS present, every local network
                        // is appended to the MDSYS select.
                        if(i==0 && !isMDSYSnetAvailable){
                            szQuery = "(select MODEL_NAME, \'" + netName + "\' as NET_NAME from " + netName + "#rdf_model$ where MODEL_ID > 0";
                        } else {                    
                            szQuery = szQuery + "\n union all\n select MODEL_NAME, \'" + netName + "\' as NET_NAME from " + netName + "#rdf_model$ where MODEL_ID > 0";
                        }
                    }
                }
                
                // Closes the parenthesis opened by whichever select leads the union.
                szQuery +=")";
            
                m_logger.log(szMethod, szQuery);
                m_logger.log(szMethod, "Creating statement");
                stmt = connRDF.prepareCall(szQuery);
                stmt.close();
                // A plain Statement is enough because the query has no bind parameters; network
                // names are already written into its text.
                stmt = connRDF.createStatement();
            
                //Execute the query and retrieve the results
                rsSet = stmt.executeQuery(szQuery);
                m_logger.log(szMethod, "Executed statement");
            
                while (rsSet.next())
                {
                    // Each row is packed as "NET#MODEL" so that one list keeps both values. The
                    // merge loop below splits it again at the first '#'.
                    arrModels.add(rsSet.getString("NET_NAME") + "#" + rsSet.getString("MODEL_NAME"));
                }
                rsSet.close();
                stmt.close();
            }
            
            //Execute the subquery to get the entailment
            szQuery = "(select INDEX_NAME,\'MDSYS\' as NET_NAME from MDSYS.SEM_RULES_INDEX_INFO";
            // Same construction as the model query, but over each network's SEM_RULES_INDEX_INFO,
            // whose INDEX_NAME values are listed as entailments.
            if(isMDSYSnetAvailable || (localNetworks != null && localNetworks.size() > 0) ){                         
                if (localNetworks != null) {
                    for (int i=0;localNetworks != null && i<localNetworks.size();i++){
                        String netName = localNetworks.get(i);
                        if(i==0 && !isMDSYSnetAvailable){
                            szQuery = "(select INDEX_NAME, \'" + netName + "\' as NET_NAME from " + netName + "#SEM_RULES_INDEX_INFO";
                        } else {                    
                            szQuery = szQuery + "\n union all\n select INDEX_NAME, \'" + netName + "\' as NET_NAME from " + netName + "#SEM_RULES_INDEX_INFO";
                        }
                    }
                }
                szQuery +=")";
                
                m_logger.log(szMethod, szQuery);
                stmt = connRDF.createStatement();
            
                //Execute the query and retrieve the results
                rsSet = stmt.executeQuery(szQuery);
                m_logger.log(szMethod, "Executed statement");
            
                if (!rsSet.isClosed())
                {
                    while (rsSet.next())
                    {
                        arrEntailments.add(rsSet.getString("NET_NAME") + "#" + rsSet.getString("INDEX_NAME"));
                    }
                }
            }
            
            //Merge
            arrResults = new Object[arrModels.size() + arrEntailments.size()][3];

            // Models fill rows 0 to size-1. "MDSYS#FAMILY" becomes {"FAMILY", "Model", "MDSYS"},
            // with the name taken after the first '#' and the network before it.
            for (int iCount = 0;iCount<arrModels.size();iCount++)
            {
                int idx = arrModels.get(iCount).indexOf("#");
                arrResults[iCount][0] = arrModels.get(iCount).substring(idx+1);
                arrResults[iCount][1] = "Model";
                arrResults[iCount][2] = arrModels.get(iCount).substring(0, idx);
            }

            // Entailment rows are placed after all model rows. With 4 models, the first entailment
            // lands in row 4.
            int iStart = arrModels.size();

            for (int iCount = 0;iCount<arrEntailments.size();iCount++)
            {
                int idx = arrEntailments.get(iCount).indexOf("#");
                arrResults[iCount + iStart][0] = arrEntailments.get(iCount).substring(idx+1);
                arrResults[iCount + iStart][1] = "Entailment";
                arrResults[iCount + iStart][2] = arrEntailments.get(iCount).substring(0, idx);
            }
        }
       catch(Exception ex) {
            m_logger.warn(szMethod, ex);
            // Any failure discards everything, including models already read, so the caller sees
            // either the full list or an empty one.
            arrResults = new Object[0][0];
        }
        finally {
            // quietlyClose swallows exceptions, so this is safe to reach when stmt or rsSet was
            // never opened.
            quietlyClose(stmt, rsSet);
            m_logger.log(szMethod, "Finished");        
        }
        return arrResults;
    }
    
    /**
     * Returns the tables of the connected user
     * @return Object[]
     */
    public Object[] getTables()
    {
        String szMethod = "getTables()";
        Statement stmt = null;
        ResultSet rsSet = null;
        Object[] arrResults = null;

        try {
            m_logger.log(szMethod, "Started");
             
            //The tables are stored in this collection
            ArrayList<String> arrTables = new ArrayList<String>();
        
            //Tables
            String szQuery = "select table_name from user_tables order by table_name asc";

            //Fetch the tables
            m_logger.log(szMethod, szQuery);
            m_logger.log(szMethod, "Creating statement");
            stmt = m_connManager.getConnectionDBC().prepareCall(szQuery);
            stmt.close();
            // Reads the connected user's own tables in ascending name order; the query needs no
            // parameters.
            stmt = m_connManager.getConnectionDBC().createStatement();
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery(szQuery);
            m_logger.log(szMethod, "Executed statement");
            
            // Dictionary names are read through the upper-case column label TABLE_NAME.
            while (rsSet.next())
                arrTables.add(rsSet.getString("TABLE_NAME"));

            // Copies the list into a plain Object[] for the caller, one table name per element.
            arrResults = new Object[arrTables.size()];
            for (int iCount = 0;iCount<arrTables.size();iCount++)
                arrResults[iCount] = arrTables.get(iCount);
        }
       catch(Exception ex) {
            m_logger.warn(szMethod, ex);
            // On failure the caller gets an empty array, not null.
            arrResults = new Object[0];
        }
        finally {
            quietlyClose(stmt);
            m_logger.log(szMethod, "Finished");        
        }
        return arrResults;
    }
    
    /**
     * Returns the exported stats inside the stats table
     * @return Object[]
     */
    public Object[] getExportedStats()
    {
        String szMethod = "getExportedStats()";
        Statement stmt = null;
        ResultSet rsSet = null;
        Object[] arrResults = null;

        try {
            m_logger.log(szMethod, "Started");
             
            //The stats are stored in this collection
            ArrayList<String> arrTables = new ArrayList<String>();
        
            //Stats
            String szStatsTable = assertSimpleSqlName(m_connManager.getConnectionDBC(), m_szStatsTable);
            String szQuery = "select distinct STATID from " + szStatsTable; 
            // The stats table name cannot be a bind variable, so it is placed in the text after
            // assertSimpleSqlName has passed it through DBMS_ASSERT.SIMPLE_SQL_NAME. Rows are
            // grouped by STATID, and each group reports its largest D1 value.
            szQuery = "select  statid, max(d1) from " + szStatsTable +" group by statid"; 

            //Fetch the stats
            m_logger.log(szMethod, szQuery);
            m_logger.log(szMethod, "Creating statement");
            stmt = m_connManager.getConnectionDBC().createStatement();
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery(szQuery);
            m_logger.log(szMethod, "Executed statement");
            
            // Each entry is "statid maxd1" joined by one space. The unaliased expression is read
            // by the label "max(d1)"; JDBC matches column labels without regard to case.
            while (rsSet.next())
                arrTables.add(rsSet.getString("statid") + " " + rsSet.getString("max(d1)"));

            arrResults = new Object[arrTables.size()];
            for (int iCount = 0;iCount<arrTables.size();iCount++)
                arrResults[iCount] = arrTables.get(iCount);
        }
       catch(Exception ex) {
            m_logger.warn(szMethod, ex);
            arrResults = new Object[0];
        }
        finally {
            quietlyClose(stmt);
            m_logger.log(szMethod, "Finished");        
        }
        return arrResults;
    }
        
    /**
     * Makes an Analysys
     * @param szElement Model or Entailment name
     * @param szType Model or Entailment
     * @param iDop Degree of parallelism
     * @return true on success
     */
    public boolean makeAnalysys(String szElement, String szType, int iDop)
    {
        String szMethod = "makeAnalysys()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        // Cleared first so that getError reports only a failure from this call.
        m_szError = null;
        
        // "NET#NAME" yields the network prefix and the bare name. A name without '#' gives a null
        // network, and then no network arguments are added to the call.
        String entityName = extractRealEntityName(szElement);
        String networkName = extractNetworkName(szElement);        
       
        try
        {
            m_logger.log(szMethod, "Started");
            
            String szQuery;
            
            // Only the exact string "Model" selects ANALYZE_MODEL; any other value takes the
            // entailment branch, and a null type throws inside the try and returns false. The
            // block sets the session language and territory first, then binds :1 to the element
            // name and :2 to the degree of parallelism.
            if (szType.equals("Model"))
                szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.ANALYZE_MODEL(:1, null, null, :2, true, null, false";
            else
                szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.ANALYZE_ENTAILMENT(:1, null, null, :2, true, null, false";
            
            // Set only for networks other than MDSYS, and it doubles as the flag for binding :3
            // and :4 further down.
            String userName = null;
            if(networkName != null){
                // The MDSYS network is passed as literals, with no extra binds. Any other network
                // is owned by the connected user, whose name is upper-cased before binding and
                // paired with the network prefix as the network name.
                if(networkName.equalsIgnoreCase("MDSYS")){
                    szQuery += ", network_owner=>'MDSYS', network_name=>null";
                } else {
                    userName = m_connManager.getConnectionDBC().getMetaData().getUserName().toUpperCase();
                    szQuery += ", network_owner=>:3, network_name=>:4";
                }                
            }
            // Closes the procedure's argument list and the anonymous block, whichever network
            // arguments were appended.
            szQuery += "); END;";
            m_logger.log(szMethod, szQuery);  
            
            stmt = m_connManager.getConnectionDBC().prepareCall(szQuery);
            // The element name is bound exactly as it came from the "#" split, without case
            // change.
            stmt.setString(1, entityName);
            
            stmt.setInt(2, iDop);
            if (userName != null) {
                stmt.setString(3, userName);
                stmt.setString(4, networkName);
            }
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery();

            m_logger.log(szMethod, "Query executed");
            // Success means only that the call returned without an exception.
            return true;
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            // Keeps the exception text for getError; the exception itself is only logged.
            m_szError = ex.toString();
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
            // The statement is closed after logging, on both the success and the failure path.
            quietlyClose(stmt, rsSet);
        }
    }

    /**
     * Exports the Analysys
     * @param szElement Model or Entailment name
     * @param szType Model or Entailment
     * @param szName Analysys to be export
     * @param bCascade Export cascade
     * @return true on success
     */
    public boolean exportStats(String szElement, String szType, String szName, boolean bCascade)
    {
        String szMethod = "exportStats()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        m_szError = null;
        
        String entityName = extractRealEntityName(szElement);
        String networkName = extractNetworkName(szElement);        
       
        try
        {
            m_logger.log(szMethod, "Started");
            
            String szQuery = "";
            
            // The four templates differ only in procedure name and cascade flag. :1 is the
            // element, :2 the stats table, :3 the statistics name, :4 the connection manager's
            // user name and :5 the literal "OBJECT_STATS".
            if (szType.equals("Model"))
            {
                if (bCascade)
                    szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.EXPORT_MODEL_STATS(:1, :2, :3, true, :4, :5";
                else
                    szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.EXPORT_MODEL_STATS(:1, :2, :3, false, :4, :5";
            }
            else
            {
                if (bCascade)
                    szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.EXPORT_ENTAILMENT_STATS(:1, :2, :3, true, :4, :5";
                else
                    szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.EXPORT_ENTAILMENT_STATS(:1, :2, :3, false, :4, :5";
            }
            
            String userName = null;
            if(networkName != null){
                if(networkName.equalsIgnoreCase("MDSYS")){
                    szQuery += ", network_owner=>'MDSYS', network_name=>null";
                } else {
                    userName = m_connManager.getConnectionDBC().getMetaData().getUserName().toUpperCase();
                    // Network placeholders are numbered 6 and 7 here because 1 to 5 are already
                    // taken by the statistics arguments.
                    szQuery += ", network_owner=>:6, network_name=>:7";
                }                
            }
            szQuery += "); END;";
           
            m_logger.log(szMethod, szQuery);  
            stmt = m_connManager.getConnectionDBC().prepareCall(szQuery);
            // The element name is upper-cased for export; makeAnalysys, deleteAnalysys and
            // importStats bind it unchanged.
            stmt.setString(1, entityName.toUpperCase());
            // The stats table name is bound as stored, while importStats upper-cases it before
            // binding.
            stmt.setString(2, m_szStatsTable);
            stmt.setString(3, szName);
            stmt.setString(4, m_connManager.getUserName().toUpperCase());
            stmt.setString(5, "OBJECT_STATS");
            if (userName != null) {
                stmt.setString(6, userName);
                stmt.setString(7, networkName);
            }
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery();

            m_logger.log(szMethod, "Query executed");
            return true;
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            m_szError = ex.toString();
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

    
    /**
     * Deletes the Analysys
     * @param szElement Model or Entailment name
     * @param szType Model or Entailment
     * @return true on success
     */
    public boolean deleteAnalysys(String szElement, String szType)
    {
        String szMethod = "deleteAnalysys()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        m_szError = null;
        
        String entityName = extractRealEntityName(szElement);
        String networkName = extractNetworkName(szElement);        

        try
        {
            m_logger.log(szMethod, "Started");
            
            String szQuery;
            
            // Only :1, the element name, is bound, so the network owner and network name take
            // placeholders 2 and 3.
            if (szType.equals("Model"))
                szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.DELETE_MODEL_STATS(:1";
            else
                szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.DELETE_ENTAILMENT_STATS(:1";
           
            String userName = null;
            if(networkName != null){
                if(networkName.equalsIgnoreCase("MDSYS")){
                    szQuery += ", network_owner=>'MDSYS', network_name=>null";
                } else {
                    userName = m_connManager.getConnectionDBC().getMetaData().getUserName().toUpperCase();
                    szQuery += ", network_owner=>:2, network_name=>:3";
                }                
            }            
            szQuery += "); END;";
            m_logger.log(szMethod, szQuery);  
            
            stmt = m_connManager.getConnectionDBC().prepareCall(szQuery); 
            // Placeholders 2 and 3 exist only when userName was set, meaning the element belongs
            // to a network other than MDSYS.
            stmt.setString(1, entityName);
            if (userName != null) {
                stmt.setString(2, userName);
                stmt.setString(3, networkName);
            }
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery();

            m_logger.log(szMethod, "Query executed");
            return true;
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            m_szError = ex.toString();
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

        
    /**
     * Creates a Stats Table
     * @param szTableName Name of the table
     * @return true on success
     */
    public boolean createStatsTable(String szTableName)
    {
        String szMethod = "createStatsTable()";
        CallableStatement stmt = null;
        Statement stmnt = null;
        ResultSet rsSet = null;
        m_szError = null;
        
        try
        {
            m_logger.log(szMethod, "Started");
            // Creates the table through dbms_stats.create_stat_table, with :1 bound to the
            // connection manager's user name as owner and :2 to the requested table name.
            String szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; dbms_stats.create_stat_table(:1, :2); END;";
            m_logger.log(szMethod, szQuery);  
            
            stmt = m_connManager.getConnectionDBC().prepareCall(szQuery); 
            stmt.setString(1, m_connManager.getUserName());
            stmt.setString(2, szTableName);
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery();

            m_logger.log(szMethod, "Query executed");
            
            //Grants
            szQuery = "grant select, insert, delete, update on " + assertSimpleSqlName(m_connManager.getConnectionDBC(), m_connManager.getUserName()) + "." + assertSimpleSqlName(m_connManager.getConnectionDBC(), szTableName) + " to MDSYS";
            // Identifiers cannot be bound, so both the user name and the table name pass
            // DBMS_ASSERT.SIMPLE_SQL_NAME before being joined into "owner.table". MDSYS then
            // receives select, insert, delete and update on the new table.
            m_logger.log(szMethod, szQuery);
            m_logger.log(szMethod, "Creating statement");
            stmnt = m_connManager.getConnectionDBC().createStatement();
            
            //Execute the query and retrieve the results
            rsSet = stmnt.executeQuery(szQuery);
            m_logger.log(szMethod, "Executed statement");

            // The table becomes the current stats table only after both the creation and the grant
            // succeed. A failed grant returns false and leaves the previous stats table selected.
            setStatsTable(szTableName);
            
            return true;
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            m_szError = ex.toString();
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet); 
            // The grant runs on a second Statement, which is closed separately from the callable
            // one.
            quietlyClose(stmnt); 
        }
    }

    /**
     * Copies a vector to the clipboard
     * @param objData Data to be copied
     */
    public void copyToClipboard(Object[] objData)
    {
        String szMethod = "copyToClipboard()";
        
        try
        {
            m_logger.log(szMethod, "Started");
            
            //Read the object size
            int iObjectSize = objData.length;
            // Each element is followed by one space, the last included: {"A", "B"} becomes "A B ".
            // Null elements appear as "null". A null array throws here, is logged, and nothing is
            // copied.
            String szResult = "";
            
            //Writes the data to a string
            for (int iCount = 0;iCount<iObjectSize;iCount++)
            {
                szResult+= objData[iCount] + " ";
            }
            
            //Copy to the clipboard
            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, szResult);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no callback when another application takes the clipboard. Where
            // no system clipboard is available, the exception lands in the catch below.
            clipboard.setContents(szSelection, null);
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        finally
        {
            m_logger.log(szMethod, "Finished");            
        }
    }
        
    /**
     * Imports the Analysys
     * @param szElement Model or Entailment name
     * @param szType Model or Entailment
     * @param szName Analysys to be import
     * @return true on success
     */
    public boolean importStats(String szElement, String szType, String szName)
    {
        String szMethod = "importStats()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        m_szError = null;
        
        String entityName = extractRealEntityName(szElement);
        String networkName = extractNetworkName(szElement);        
       
        try
        {
            m_logger.log(szMethod, "Started");
            
            String szQuery = "";
            
            // Uses the same bind layout as exportStats, :1 to :5, but with fixed true, false and
            // true flags, so there is no cascade choice for import.
            if (szType.equals("Model"))
                szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.IMPORT_MODEL_STATS(:1, :2, :3, true, :4, false, true, :5";
            else
                szQuery = "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN''NLS_TERRITORY= ''AMERICA'''; SEM_APIS.IMPORT_ENTAILMENT_STATS(:1, :2, :3, true, :4, false, true, :5";
            
            String userName = null;
            if(networkName != null){
                if(networkName.equalsIgnoreCase("MDSYS")){
                    szQuery += ", network_owner=>'MDSYS', network_name=>null";
                } else {
                    userName = m_connManager.getConnectionDBC().getMetaData().getUserName().toUpperCase();
                    // Network placeholders start at 6, after the five statistics arguments.
                    szQuery += ", network_owner=>:6, network_name=>:7";
                }                
            }
            szQuery += "); END;";
            
            m_logger.log(szMethod, szQuery);  
            stmt = m_connManager.getConnectionDBC().prepareCall(szQuery);
            stmt.setString(1, entityName);
            // The stats table is upper-cased here, and a null m_szStatsTable throws and makes the
            // call return false.
            stmt.setString(2, m_szStatsTable.toUpperCase());
            stmt.setString(3, szName);
            stmt.setString(4, m_connManager.getUserName().toUpperCase());
            stmt.setString(5, "OBJECT_STATS");
            if (userName != null) {
                stmt.setString(6, userName);
                stmt.setString(7, networkName);
            }
            
            //Execute the query and retrieve the results
            rsSet = stmt.executeQuery();

            m_logger.log(szMethod, "Query executed");
            return true;
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
            m_szError = ex.toString();
            return false;
        }
        finally
        {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

    
    /**
     * Copies the complete table to the clipboard
     * @param objData Data to copy to the clipboard
     */
    public void copyAllToClipboard(Object[][] objData)
    {
        String szMethod = "copyAllToClipboard()";
        
        try
        {
            m_logger.log(szMethod, "Started");
            
            //Read the object size
            int iObjectRows = objData.length;
            // The column count comes from the first row. An empty array therefore throws at
            // objData[0], and a row shorter than the first throws later; both are caught and
            // nothing is copied.
            int iObjectColumns = objData[0].length;
            String szResult = "";
            
            for (int iRow = 0;iRow<iObjectRows;iRow++)
            {
                for (int iColumn = 0;iColumn<iObjectColumns;iColumn++)
                {
                    szResult+= objData[iRow][iColumn] + " ";
                }
                // One text line per row: a 2x3 array gives two lines, each with three
                // space-terminated values.
                szResult += "\n";
            }
            
            //Copy to the clipboard
            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, "\n" +  szResult);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(szSelection, null);
        }
        catch(Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        finally
        {
            m_logger.log(szMethod, "Finished");            
        }
    }

    
    // Support methods
    
    /**
     * Changes the actual page in the navigator
     * @param iPage Page number
     * @return int[] with the current position in the table View
     */
    private int[] changePage(int iPage)
    {
        String szMethod = "changePage()";
        
        //This value has two values its start, and its end
        int[] arrRange = new int[2];
        // Only the upper bound is checked; a page above m_iMaxPage returns null, and zero or
        // negative pages are not rejected here.
        m_logger.log(szMethod, "Started");
        
        //If the page value is higher than the maximum number of
        //pages, there is an error
        if (iPage > m_iMaxPage)
            return null;
        
        // Records the requested page as current as a side effect, because getSubset relies on this
        // call to move the page.
        m_iCurrentPage = iPage;
        // Half-open bounds: page 2 at 15 per page gives [15, 30).
        arrRange[0] = (iPage -1) * m_iPagination;
        arrRange[1] = iPage * m_iPagination;
        
        // Clamps the end for a short last page. With 32 rows, page 3 gives [30, 45), which becomes
        // [30, 32).
        if (arrRange[1] > m_arrValues.length)
            arrRange[1] = m_arrValues.length;
        
        m_logger.log(szMethod, "Range [" + arrRange[0] + "-" + arrRange[1] + "]");

        m_logger.log(szMethod, "Finished");
        
        return arrRange;
    }
    
    /**
     * Returns the number of pages of the result to simplify the pagination of the results
     * @return Int with the number of pages of the result
     */
    private int getPagesPagination(int iPagination, int iPages)
    {
        String szMethod = "getPagesPagination()";
        m_logger.log(szMethod, "Started");
        
        // Ceiling division in three steps: the quotient plus one, then the exact quotient when the
        // count divides evenly, then 1 when the count fits in one page. Traces at 15 per page: 32
        // gives 3, 30 gives 2, 15 gives 1, and 0 gives 1, so an empty list still has one page.
        int iResult = iPages / iPagination;
        iResult++;
               
        if (iPages % iPagination == 0) {
        	iResult = iPages / iPagination;
        }
        
        // This also covers zero rows, which would otherwise give 0 pages from the even-division
        // branch above.
        if (iPages <= iPagination) {
            iResult = 1;
        }
        
        m_logger.log(szMethod, "Pages: " + iResult);
        m_logger.log(szMethod, "Finished");
        
        return iResult;
    }

    /**
     * Any exception, including one from a null statement, is swallowed so that finally blocks can
     * pass statements that were never opened.
     */
    private void quietlyClose(Statement stmnt) {
        try {
            stmnt.close();
        } catch (Exception e) {
        }
        stmnt = null;
    }

    /**
     * Closes the result set before its statement; each close is attempted on its own, so a failure
     * in the first does not skip the second.
     */
    private void quietlyClose(Statement stmnt, ResultSet rsSet) {
        try {
            rsSet.close();
        } catch (Exception e) {
        }
        try {
            stmnt.close();
        } catch (Exception e) {
        }
        stmnt = null;
        rsSet = null;
    }
    
    /**
     * Runs DBMS_ASSERT.SIMPLE_SQL_NAME on the name through a bind parameter and returns the value
     * the database echoes back. A name that fails the check makes the query raise an SQLException,
     * which reaches the caller's catch block.
     */
    private String assertSimpleSqlName(Connection conn, String szName) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("select DBMS_ASSERT.SIMPLE_SQL_NAME(?) from dual");
        ResultSet rs = null;
        try {
            ps.setString(1, szName);
            rs = ps.executeQuery();
            // A select from dual yields one row, so a single next() positions the cursor on the
            // result.
            rs.next();
            return rs.getString(1);
        } finally {
            quietlyClose(ps, rs);
        }
    }
    
    /**
     * Returns the part after the first '#': "NET#MODEL" gives "MODEL", a string without '#' comes
     * back whole, and null gives null.
     */
    private String extractRealEntityName(String entityName) {
        if(entityName == null)
            return null;
        
        int idx = entityName.indexOf("#");
        if(idx == -1)
            return entityName;
        else {
            return entityName.substring(idx+1);
        }
    }
    
    /**
     * Returns the part before the first '#': "NET#MODEL" gives "NET". A string without '#' gives
     * null, and callers then add no network arguments to their PL/SQL call.
     */
    private String extractNetworkName(String entityName) {
        if(entityName == null)
            return null;
        
        int idx = entityName.indexOf("#");
        if(idx == -1)
            return null;
        else {
            return entityName.substring(0, idx);
        }
    }
}
