package oracle.spatial.rdf.client.jena.protege.plugin.semnetworks;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

/**
 * Manager class for all the database/connection related operations.
 */
public class SemNetworksDatabaseManager {

    //Debugging class
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    // Semantic error message.
    private String szError;
    // Result of the table data.
    private ArrayList<Object[]> m_alResult = new ArrayList<>();

    public SemNetworksDatabaseManager() {
    }

    /** Return the Semantic Utils error string. */
    public String getError() {
        return szError;
    }

    /**
     * Get the semantic networks and store them with some properties in an array.
     * @param conn
     * @param bDesc     Ascending/Descending.
     */
    public void loadNetworksFromDB(Connection conn, boolean bDesc) {
        loadNetworks(conn, bDesc);
    }

    /** Return the size of the main table (Networks). */
    public int getNetworkSize() {
        return m_alResult.size();
    }

    /**
     * Get the data related to semantic networks. Make sure data exists with range comparison.
     * @param iStart    iStart based on the database table.
     * @param iEnd      iEnd based on the database table.
     * @return          Model's associated data.
     */
    public Object[][] getNetworkData(int iStart, int iEnd) {
        int iResultSize = m_alResult.size();
        int iRangeSize = iEnd - iStart;
        Object[][] objResult = new Object[iRangeSize][3];

        // If iEnd is past the loaded row count, the rows stay null instead of throwing. For
        // example, 7 loaded rows with range 5..10 return five null rows.
        if(iStart <= iEnd && iEnd <= iResultSize) {
            for(int iCount = 0; iCount < iRangeSize; iCount++) {
                Object[] objData = m_alResult.get(iStart + iCount);
                // Rows are handed out by reference, not copied, so changes by the caller reach the
                // stored list. Each row holds two values, the network name and the owner, and it
                // replaces the three-column slot.
                objResult[iCount] = objData;
            }
        }
        return objResult;
    }

    /**
     * Return an object containing semantic networks information.
     * @param conn      Connection associated with the user.
     * @return          All semantic networks found.
     */
    public Object[][] getNetworks(Connection conn) {
        ArrayList<Object[]> arrResult = loadNetworks(conn);

        // Both a load error and an empty result return null.
        if(arrResult == null || arrResult.size() < 1) {
            return null;
        }

        Object[][] objResult = new Object[arrResult.size()][5];

        for(int iCount = 0; iCount < arrResult.size(); iCount++) {
            Object[] objData = arrResult.get(iCount);
            // Rows are cloned here, so unlike getNetworkData the caller gets independent
            // two-element rows.
            objResult[iCount] = objData.clone();
        }

        return objResult;
    }

    /**
     * Check if the network name is available.
     * @param conn              Connection associated with the user.
     * @param szNetwork         Network's name going to be tested.
     * @return                  Is the network name available.
     */
    public boolean isNetworkNameAvailable(Connection conn, String szNetwork) {
        return isNetworkAvailable(conn, szNetwork);
    }

    /**
     * Delete a selected network.
     * @param connMgr     Connection associated with the user.
     * @param szNetwork         Network's name.
     * @param adminUser         Admin User (sysdba user).
     * @param adminPwd          Admin Password (sysdba password).
     * @return                  Was the network deleted successfully.
     */
    public boolean deleteNetwork(ConnectionManager connMgr, String szNetwork, String adminUser, String adminPwd) {
        return dropNetwork(connMgr, szNetwork, adminUser, adminPwd);
    }

    /**
     * Return an array containing details of the given network.
     * @param conn      Connection associated with the user.
     * @param szNetwork Network's name.
     * @return
     */
    public Object[] networkInfo(Connection conn, String szNetwork) {
        return loadNetworkInfo(conn, szNetwork);
    }

    /**
     * Checks if an exception ocurred while executing a semantic method. Set the exception error message.
     * @param ex  Exception thrown while executing a SemUtils method.
     */
    private void setError(Exception ex) {
        String szException = ex.getLocalizedMessage();
        // Only the localized message is kept, and each failure replaces the previous one.
        szError = szException;
    }

    /**
     * Get the semantic network information. Currently always returns null.
     * @param conn              Connection associated with the user.
     * @param szNetwork     Network's name.
     * @return                  An object containing network details.
     */
    private Object[] loadNetworkInfo(Connection conn, String szNetwork) {
        return null;
    }

    /**
     * Fill all the static data once and store it into the result array,
     * taking account the pages' pagination.
     * @param conn              Database connection.
     * @param bDesc             Main table column order flag.
     */
    private void loadNetworks(Connection conn, boolean bDesc) {
        String szMethod = "loadNetworks()";
        Statement stmt = null;
        ResultSet rsSet = null;

        try {
            m_logger.log(szMethod, "Started");

            List<String> localNetworks = getLocalNetworks(conn);

            m_logger.log(szMethod, "Local neworks retrieved.");
            // The list is cleared only after the names were fetched. If fetching fails, the
            // previous rows remain.
            m_alResult.clear();

            String owner = conn.getMetaData().getUserName().toUpperCase();
            int i;


            if (localNetworks != null) {
                    for (i = 0; i < localNetworks.size(); i++) {
                            // Each row is {network name, upper-cased user name}.
                            Object[] objResult = new Object[2];
                    objResult[0] = localNetworks.get(i);
                    objResult[1] = owner;

                    m_alResult.add(objResult.clone());
                    }
            }

            m_logger.log(szMethod, "Finished");

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            setError(ex);
            return;
        } finally {
            // stmt and rsSet are always null here; quietlyClose swallows the exceptions that
            // follow.
            quietlyClose(stmt, rsSet);
        }		
    }

    /**
     * Get all semantic networks using the network managment API.
     * @param conn              Database connection.
     * @return                  The result data, or null if an error occurred.
     */
    private ArrayList<Object[]> loadNetworks(Connection conn) {

        String szMethod = "loadNetworks()";
        Statement stmt = null;
        ResultSet rsSet = null;

        try
        {
                m_logger.log(szMethod, "Started");

                List<String> localNetworks = getLocalNetworks(conn);

                m_logger.log(szMethod, "Local networks retrieved.");
                ArrayList<Object[]> alResults = new ArrayList<Object[]>();
                String owner = conn.getMetaData().getUserName().toUpperCase();
                int i;
                if (localNetworks != null) {
                        for (i = 0; i < localNetworks.size(); i++) {
                                Object[] objResult = new Object[2];
                                objResult[0] = localNetworks.get(i);
                                objResult[1] = owner;
                                alResults.add(objResult.clone());
                        }
                }

                m_logger.log(szMethod, "Finished");

                return alResults;

        }
        catch (Exception ex)
        {
                m_logger.error(szMethod, ex);
                // Null signals an error, while an empty list means there are no networks.
                return null;
        }
        finally {
                quietlyClose(stmt, rsSet);
        }		
    }

    /**
     * Check if the network name is not yet used by a local network.
     * @param conn          Database connection.
     * @param szNetwork     Network's name to test availability.
     * @return              False if the name is taken or an error occurred.
     */
    private boolean isNetworkAvailable(Connection conn, String szNetwork) {

        String szMethod = "isNetworkAvailable()";
        Statement stmt = null;
        ResultSet rsSet = null;
        boolean bResult = false;

        try {

            m_logger.log(szMethod, "Getting local networks");
            List<String> localNetworks = getLocalNetworks(conn);

            if (localNetworks != null) {
                // This is an exact, case-sensitive match against the local network names. A null
                // list counts as no names taken.
                bResult = localNetworks.contains(szNetwork);
            }
            m_logger.log(szMethod, "Finished");

            if (bResult) {
                return false;
            }
            return true;
        } catch (Exception ex) {

            m_logger.error(szMethod, ex);

            // An error reports the name as unavailable.
            return false;

        } finally {
            quietlyClose(stmt, rsSet);
        }

    }
    
    /**
     * Create sem network named szNetwork.
     * return true if created, false if error thrown*/
    public boolean createNetwork(ConnectionManager connMgr, String szNetwork, String adminUser, String adminPwd, String tablespaceName) {

        String szMethod = "createNetwork()";
        CallableStatement stmt = null;
        OracleDataSource ds = null;
        OracleConnection oc = null;
        Connection conn = null;
        m_logger.log(szMethod, "Started");

        try {
            // The owner always comes from the user's connection, upper-cased. The network is
            // therefore created for that user even when the admin connection executes the call.
            String owner = connMgr.getConnectionDBC().getMetaData().getUserName().toUpperCase();
            String call = "BEGIN sem_apis.create_sem_network(?, network_owner=>?, network_name=>?); END;";
            m_logger.log(szMethod, "Call: " + call);

            // Let's try createing an admin connection to execute the call.
            if ((adminUser != null) && (adminPwd != null) && !(adminUser.equalsIgnoreCase("dummy#user") && adminPwd.equalsIgnoreCase("dummy#pwd"))) {
                String jdbcUrl = connMgr.getOracleJDBCUrl();

                m_logger.log(szMethod, "Creating admin connection for jdbc URL: " + jdbcUrl);
                ds = new OracleDataSource();
                ds.setURL(jdbcUrl);
                oc = (OracleConnection)ds.getConnection(adminUser, adminPwd);
                m_logger.log(szMethod, "Admin connection created.");

                stmt = oc.prepareCall(call);
            } else {
                conn = connMgr.getConnectionDBC();
                stmt = conn.prepareCall(call);
            }
            // The first, positional placeholder takes the tablespace name. The other two bind by
            // name to network_owner and network_name.
            stmt.setString(1, tablespaceName);
            stmt.setString(2, owner);
            stmt.setString(3, szNetwork);
            stmt.execute();

            m_logger.log(szMethod, "Call to create semantic network executed.");

        } catch (Exception ex) {
            // On any failure the message is kept for getError and false is returned. A later
            // success does not clear the message.
            setError(ex);

            m_logger.log(szMethod, "Excepion: " + ex.getMessage());
            return false;

        } finally {
                // Only the admin connection and its data source are closed here. The user
                // connection belongs to the ConnectionManager and stays open.
                quietlyClose(stmt);
                if (oc != null)
                        try {oc.close();} catch (Exception e) {}
                if (ds != null)
                        try {ds.close();} catch (Exception e) {}
        }
        m_logger.log(szMethod, "Finished");
        return true;
    }

    /**
     * This tries to delete an existing sem network called szNetwork
     * return false if an exception occurred, true otherwise
     *  */
    public boolean dropNetwork(ConnectionManager connMgr, String szNetwork, String adminUser, String adminPwd) {

        String szMethod = "dropNetwork()";
        CallableStatement stmt = null;
        OracleDataSource ds = null;
        OracleConnection oc = null;
        Connection conn = null;
        m_logger.log(szMethod, "Started");

        try {
            conn = connMgr.getConnectionDBC();
        String owner = connMgr.getConnectionDBC().getMetaData().getUserName().toUpperCase();
        String jdbcUrl = connMgr.getOracleJDBCUrl();

            // Owner and name bind in order to network_owner and network_name. cascade is always
            // passed as true.
            String call = "BEGIN sem_apis.drop_sem_network(cascade=>true, network_owner=>?, network_name=>?); END;";

            m_logger.log(szMethod, "Call: " + call);

        // Let's try createing an admin connection to execute the call.
            if ((adminUser != null) && (adminPwd != null) && !(adminUser.equalsIgnoreCase("dummy#user") && adminPwd.equalsIgnoreCase("dummy#pwd"))) {
                m_logger.log(szMethod, "Creating admin connection for jdbc URL: " + jdbcUrl);
                ds = new OracleDataSource();
                ds.setURL(jdbcUrl);
                oc = (OracleConnection)ds.getConnection(adminUser, adminPwd);
                m_logger.log(szMethod, "Admin connection created.");

                stmt = oc.prepareCall(call);
            } else {
                conn = connMgr.getConnectionDBC();
                stmt = conn.prepareCall(call);
            }
            stmt.setString(1, owner);
            stmt.setString(2, szNetwork);
            stmt.execute();

            m_logger.log(szMethod, "Call to drop semantic network executed.");

        } catch(Exception ex) {
            setError(ex);

            m_logger.log(szMethod, "Exception: " + ex.getMessage());
            return false;
        } finally {
            // Only the admin resources close here; the ConnectionManager connection is left open.
            quietlyClose(stmt);
                if (oc != null)
                        try {oc.close();} catch (Exception e) {}
                if (ds != null)
                        try {ds.close();} catch (Exception e) {}
        }

        m_logger.log(szMethod, "Finished");

        return true;
    }


    /**
     * Utility method used to close a result set and statement quietly, without code
     * litter all over the place.
     * @param stmnt     Statement to be closed.
     */
    private void quietlyClose(Statement stmnt) {
        try {
            // A null statement throws here and is swallowed, so callers may pass null.
            stmnt.close();
        } catch (Exception e) {	}
        stmnt = null;
    }
	
    /**
     * Utility method used to close a result set and statement quietly, without code
     * litter all over the place.
     * @param stmnt     Statement to be closed.
     * @param rsSet     Result set to be closed.
     */
    private void quietlyClose(Statement stmnt, ResultSet rsSet) {
        try {
            // Each close has its own try, so a null or failing result set does not stop the
            // statement from closing.
            rsSet.close();
        } catch (Exception e) {	}
        try {
            stmnt.close();
        } catch (Exception e) {	}

        stmnt = null;
        rsSet = null;
    }

    /**
     * Retrieve the local network names using the given connection.
     *
     * @throws SQLException
     */
    private List<String> getLocalNetworks(Connection conn) throws SQLException {
        String szMethod = "getLocalNetworks()";
        List<String> list = new ArrayList<String> ();
        try {
            m_logger.log("getLocalNetworks()", "Started");

            list = JdbcUtils.getLocalNetworks(conn);
        } catch (Exception ex) {
            // Rethrown so callers decide how to handle it; the Finished line is logged either way.
            throw ex;
        } finally {
            m_logger.log("getLocalNetworks()", "Finished");
        }
        return list;
    }


    /**
     * Return a list of all the table spaces found.
     * @param conn      Database connection.
     * @return          Names read so far; errors are ignored.
     */
    public List getUserTablespaceNames(Connection conn) {
        String szMethod = "getUserTablespaceNames()";
        m_logger.log(szMethod, "Started");

        ArrayList<String> names = new ArrayList<String>();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String query = "select tablespace_name from user_tablespaces " +
                                    "where tablespace_name not like 'SYS%' " +
                                    "order by tablespace_name";
        try {
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            m_logger.log(szMethod, "Query executed.");

            while (rs.next()) {
                names.add(rs.getString(1));
            }
        } catch (Exception e) {
            // On error the names read before the failure are returned, possibly none. No error
            // message is set.
            return names;
        } finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rs);
        }
        return names;
    }
}
