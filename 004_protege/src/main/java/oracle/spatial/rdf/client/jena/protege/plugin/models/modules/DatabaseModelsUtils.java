/*
 * Wraps JDBC calls that list, create, drop and inspect Oracle RDF semantic models, virtual models
 * and rulebases, plus their statistics, across the MDSYS network and any local semantic networks.
 * A model name may carry its network as "NETWORK#MODEL". Each operation splits it with
 * extractNetworkName and extractRealModelName, then picks MDSYS-qualified or "NETWORK#"-prefixed
 * objects and the matching sem_apis argument form. Load methods fill instance state (the model
 * list, the predicate list and counts, and a four-slot info array) that getters such as
 * getModelsData, getPredicatesData and getModelInfo later read, so a load must run before its
 * getters. Apart from getLocalNetworks, failing database operations log the error and return
 * false, null or partial results, and several of them keep a readable message for getError.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

public class DatabaseModelsUtils {
    /**
     * Shared logger from AgnesDebugUtils.getInstance(); each method logs Started and Finished
     * around its work, tagged with its own method name.
     */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Rows built by loadModels, each a six-element array of id, name, owner, table, a Yes/No flag
     * and network. The list is cleared and refilled on each loadModelsFromDB call and read by
     * getModelsData and getModelsSize.
     */
    private ArrayList m_alResultRDFModel;
    /**
     * Predicate values in the order returned by the last successful predicate query of
     * loadElementsCount or loadVMElements; getPredicatesSize reports its size.
     */
    private ArrayList m_alResultPredicates;
    /**
     * Pairs of predicate text and count, in the same order as m_alResultPredicates. It stays null
     * until a load that builds it has run, and getPredicatesData reads from it.
     */
    private Object[][] m_objResultElements;
    /**
     * Four summary slots returned by getModelInfo. loadElementsCount writes Integer counts into
     * slots 0 to 2, while loadVMElements writes String values into all four, so the element types
     * depend on which load ran last.
     */
    private Object objResultRDFMModel[];

    /**
     * Last readable error message produced by setError; null after an operation that clears it
     * first and then succeeds.
     */
    private String szError;

    /**
     * Allocates the shared collections; the info array gets four slots, matching the slots the
     * load methods fill.
     */
    public DatabaseModelsUtils() {
        try {
            m_alResultRDFModel = new ArrayList();
            m_alResultPredicates = new ArrayList();
            objResultRDFMModel = new Object[4];
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    /**
     * Returns the message from the most recent setError call; methods that never call setError
     * leave it unchanged.
     */
    public String getError() {
        return this.szError;
    }

    /**
     * Turns an exception message into display text by searching it for three Oracle error codes in
     * turn. The first match wins, any other message is kept verbatim, and a null exception clears
     * the stored error. For example, a message containing ORA-55340 becomes the rules index text
     * whatever else it says.
     */
    public void setError(Exception ex) {
        if (ex != null) {
            String szException = ex.getLocalizedMessage();

            if (szException.contains("PLS-00306:")) {
                this.szError = "Wrong number or types of arguments.";
            } else if (szException.contains("ORA-55340:")) {
                this.szError = "Rules index does not exist for the specified model-rulebase combination.";
            } else if (szException.contains("ORA-29532:")) {
                this.szError =
                        "Java call to Database terminated while executing procedure.";
            } else {
                this.szError = szException;
            }
        }
        else
            this.szError = null;
    }

    /**
     * Lists the distinct model names recorded as MODEL datasets of a virtual model, as a
     * one-column table for display. For "NET1#VM1" it queries NET1#rdf_vmodel_datasets with VM1
     * bound; for "VM1" it queries MDSYS.rdf_vmodel_datasets. No rows gives a zero-length array and
     * any failure gives null, so callers must tell the two apart.
     */
    public Object[][] getVMModels(String szVirtualModel, Connection conn) {
        final String szMethod = "getVMModels()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        String modelName = extractRealModelName(szVirtualModel);
        String networkName = extractNetworkName(szVirtualModel);

        String prefix = getObjectPrefixForQuery(networkName);

        try {
            m_logger.log(szMethod, "Started");
            // Only the object prefix is concatenated into the text; the model name goes through
            // bind :1.
            String szQuery =
                    "select distinct DATA_NAME from " + prefix + "rdf_vmodel_datasets where data_type = 'MODEL' and virtual_model_name = :1";
            m_logger.log(szMethod, szQuery);
            stmt = conn.prepareCall(szQuery);
            stmt.setString(1, modelName);

            rsSet = stmt.executeQuery();
            m_logger.log(szMethod, "Query executed");

            ArrayList arrResult = new ArrayList();

            while (rsSet.next()) {
                arrResult.add(rsSet.getString("DATA_NAME"));
            }

            // Each row wraps a single name so the result fits a one-column table: names A and B
            // become {{A},{B}}.
            Object[][] objResult = new Object[arrResult.size()][1];

            for (int iCount = 0; iCount < arrResult.size(); iCount++) {
                objResult[iCount][0] = arrResult.get(iCount);
            }

            return objResult;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return null;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            // Closes the result set before its statement, even when the query failed.
            quietlyClose(stmt, rsSet);
        }
    }

    /**
     * Same lookup as getVMModels but for RULEBASE datasets, giving the rulebases attached to the
     * virtual model: an empty array when there are none, null on failure.
     */
    public Object[][] getVMRulebases(String szVirtualModel, Connection conn) {
        final String szMethod = "getVMRulebases()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        String modelName = extractRealModelName(szVirtualModel);
        String networkName = extractNetworkName(szVirtualModel);

        String prefix = getObjectPrefixForQuery(networkName);

        try {
            m_logger.log(szMethod, "Started");
            String szQuery =
                    "select distinct DATA_NAME from " + prefix + "rdf_vmodel_datasets where data_type = 'RULEBASE' and " +
                            "virtual_model_name = :1";
            m_logger.log(szMethod, szQuery);
            stmt = conn.prepareCall(szQuery);
            stmt.setString(1, modelName);

            rsSet = stmt.executeQuery();
            m_logger.log(szMethod, "Query executed");

            ArrayList arrResult = new ArrayList();

            while (rsSet.next()) {
                arrResult.add(rsSet.getString("DATA_NAME"));
            }

            Object[][] objResult = new Object[arrResult.size()][1];

            for (int iCount = 0; iCount < arrResult.size(); iCount++) {
                objResult[iCount][0] = arrResult.get(iCount);
            }

            return objResult;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return null;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }


    /**
     * Drops a virtual model through sem_apis.drop_virtual_model, choosing one of three call forms
     * by network. No network uses the plain call; MDSYS names the MDSYS owner with a null network
     * name; a local network binds the connected user as owner and the network name. On failure it
     * returns false and keeps the message through setError.
     */
    public boolean dropVirtualModel(Connection conn, String szModel) {
        final String szMethod = "dropVirtualModel()";
        CallableStatement stmt = null;
        String modelName = extractRealModelName(szModel);
        String networkName = extractNetworkName(szModel);
        try {
            m_logger.log(szMethod, "Started");
            // Clears any earlier error so getError reflects only this call.
            setError(null);

            String szQueryVM = null;

            // Every form first sets the session language and territory inside the same anonymous
            // PL/SQL block, then makes the drop call.
            if(networkName == null)
                szQueryVM =
                    "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; "
                            +
                            "sem_apis.drop_virtual_model(?); end;";
            else {
                if(networkName.equalsIgnoreCase("MDSYS"))
                    szQueryVM =
                        "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; "
                                +
                                "sem_apis.drop_virtual_model(?, network_owner => 'MDSYS', network_name => null); end;";
                else {
                    szQueryVM =
                        "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; "
                                +
                                "sem_apis.drop_virtual_model(?, network_owner => ?, network_name => ?); end;";
                }
            }

            m_logger.log(szMethod, szQueryVM);

            m_logger.log(szMethod, "Creating statement");
            stmt = conn.prepareCall(szQueryVM);
            m_logger.log(szMethod, "Executing statement");
            stmt.setString(1, modelName);
            // Placeholders 2 and 3 exist only in the local-network text, so they are bound only in
            // that case.
            if (networkName != null && !networkName.equalsIgnoreCase("MDSYS")) {
                // The owner is the connection's user name upper-cased (user scott becomes SCOTT),
                // which matches how Oracle stores unquoted names.
                stmt.setString(2, conn.getMetaData().getUserName().toUpperCase());
                stmt.setString(3, networkName);
            }
            stmt.execute();
            m_logger.log(szMethod, "Executed statement");

            m_logger.log(szMethod, "Query for VM Delete executed");
            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            setError(ex);
            return false;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt);
        }
    }

    /**
     * Reports whether a virtual model name is free by looking for a row with a negative model id
     * and that name in the network's rdf_model$. Any existing row returns false, and so does any
     * failure, so an unreachable network reads as the name being taken.
     */
    public boolean isVModelNameAvailable(Connection conn, String szModel) {
        final String szMethod = "isVModelNameAvailable()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        String modelName = extractRealModelName(szModel);
        String networkName = extractNetworkName(szModel);

        String prefix = getObjectPrefixForQuery(networkName);

        try {
            m_logger.log(szMethod, "Started");
            m_logger.log(szMethod, "Network name: " + networkName + " Model name: " + modelName);
            String szQuery =
                    "select model_name from " + prefix + "rdf_model$ where model_id < 0 and model_name = :1";
            m_logger.log(szMethod, szQuery);
            stmt = conn.prepareCall(szQuery);
            stmt.setString(1, modelName);

            rsSet = stmt.executeQuery();
            m_logger.log(szMethod, "Query executed");

            boolean bResult = rsSet.next();

            if (bResult)
                return false;
            else
                return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return false;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

    /**
     * Public entry for virtual model creation; all the work, including cleanup after a failure,
     * happens in createNewVirtualModel.
     */
    public boolean createVirtualModel(Connection conn, String szModel, Object[] objModels, Object[] objRules) {
        return createNewVirtualModel(conn, szModel, objModels, objRules);

    }

    /**
     * Empties the named table with auto-commit switched off and an explicit commit, then restores
     * the caller's auto-commit setting in finally, even on failure. The table name is concatenated
     * into the statement, so it must already be a valid identifier.
     */
    public boolean truncateTable(Connection conn, String szTable) {
        final String szMethod = "truncateTable()";
        Statement stmt = null;
        boolean autoCommit = false;

        try {
          // Captured before any change so that finally can put it back.
          autoCommit = conn.getAutoCommit();

          conn.setAutoCommit(false);

            m_logger.log(szMethod, "Started");
            setError(null);
            String szQueryTruncate = "truncate table " + szTable;
            m_logger.log(szMethod, szQueryTruncate);

            stmt = conn.createStatement();
            stmt.executeQuery(szQueryTruncate);

            stmt.close();

          conn.commit(); 

            m_logger.log(szMethod, "Query for Triples executed");
            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            setError(ex);
            return false;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt);

            try {
                // Errors while restoring are ignored so they cannot replace the method's result.
                conn.setAutoCommit(autoCommit);
            } catch (Exception e) {
            }
        }
    }

  /**
   * Same truncation as truncateTable, but with no logging, no change to the error message and no
   * change to auto-commit; any failure returns false.
   */
  public boolean quietlyTruncateTable(Connection conn, String szTable) {
    final String szMethod = "quietlyTruncateTable()";
    Statement stmt = null;

    try {
      String szQueryTruncate = "truncate table " + szTable;
      stmt = conn.createStatement();
      stmt.executeQuery(szQueryTruncate);

      stmt.close();

      conn.commit();
      return true;
    }
    catch (Exception ex) {
      //swallow the exception
    }
    finally {
      quietlyClose(stmt);
    }
    return false;
  }


    /**
     * Drops the named table and commits. On failure it keeps the message through setError, but it
     * does not clear an earlier message when it succeeds.
     */
    public boolean dropTable(Connection conn, String szTable) {
        final String szMethod = "dropTable()";
        Statement stmt = null;
        try {
            m_logger.log(szMethod, "Started");
            String szQueryDrop = "drop table " + szTable;
            m_logger.log(szMethod, szQueryDrop);

            stmt = conn.createStatement();
            stmt.executeQuery(szQueryDrop);

            stmt.close();

            conn.commit();

            m_logger.log(szMethod, "Query executed");
            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            setError(ex);
            return false;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt);
        }
    }

    /**
     * Drop without logging or error recording; returns true only when both the drop and the commit
     * succeed.
     */
    public boolean quietlyDropTable(Connection conn, String szTable) {
        final String szMethod = "quietlyDropTable()";
        Statement stmt = null;
        try {
            String szQueryDrop = "drop table " + szTable;

            stmt = conn.createStatement();
            stmt.executeQuery(szQueryDrop);

            stmt.close();

            conn.commit();

            return true;
        } catch (Exception ex) {
            return false;
        }
        finally {
            quietlyClose(stmt);
        }
    }

    /**
     * Refreshes m_alResultRDFModel, in descending model id order when bDesc is true. Call it
     * before getModelsSize or getModelsData.
     */
    public void loadModelsFromDB(Connection conn, boolean bDesc) {
        loadModels(conn, bDesc);
    }

    /**
     * Loads the counts and predicate statistics of one model into objResultRDFMModel and the
     * predicate fields; read them afterwards with getModelInfo, getPredicatesSize and
     * getPredicatesData.
     */
    public void loadModelInfoFromDB(Connection conn, String szTableName, String szModelName, String szModelOwner) {
        loadElementsCount(conn, szTableName, szModelName, szModelOwner);
    }

    /**
     * Loads predicate statistics over the member models of a virtual model, plus its view names
     * and member counts, into the same fields that loadModelInfoFromDB fills.
     */
    public void loadVMInfoFromDB(Connection conn, String szModelName, String szModelOwner) {
        loadVMElements(conn, szModelName);
    }

    /**
     * Returns rows iStart up to but not including iEnd of the loaded model list, for paging a
     * table. With ten rows loaded, (2, 5) gives rows 2, 3 and 4. If iEnd exceeds the loaded count,
     * the result keeps its requested size but every row stays empty. Callers must keep iStart no
     * greater than iEnd, because the array is sized before the range is checked.
     */
    public Object[][] getModelsData(int iStart, int iEnd) {
        int iResultSize = m_alResultRDFModel.size();
        int iRangeSize = iEnd - iStart;

        Object[][] objResult = new Object[iRangeSize][4];

        if ((iStart <= iEnd) && (iEnd <= iResultSize)) {
            for (int iCount = 0; iCount < iRangeSize; iCount++) {
                Object[] objData = (Object[]) m_alResultRDFModel.get(iStart + iCount);
                // The stored six-element row array itself goes into the result in place of the
                // four-element placeholder, so changes to a returned row show up in the loaded
                // list.
                objResult[iCount] = objData;
            }
        }

        return objResult;
    }

    /**
     * Pages the predicate and count pairs the same way getModelsData pages models, copying the two
     * values into fresh rows. It needs an earlier load that built m_objResultElements. With three
     * pairs, (0, 2) gives the first two.
     */
    public Object[][] getPredicatesData(int iStart, int iEnd) {
        int iResultSize = m_objResultElements.length;
        int iRangeSize = iEnd - iStart;

        Object[][] objResult = new Object[iRangeSize][2];

        if ((iStart <= iEnd) && (iEnd <= iResultSize)) {
            for (int iCount = 0; iCount < iRangeSize; iCount++) {
                objResult[iCount][0] = m_objResultElements[iStart + iCount][0];
                objResult[iCount][1] = m_objResultElements[iStart + iCount][1];
            }
        }

        return objResult;
    }

    /**
     * Returns the four-slot array itself, so a later load changes what an earlier caller holds.
     */
    public Object[] getModelInfo() {
        return objResultRDFMModel;
    }

    /**
     * Returns a copy of the models with positive ids from all available networks, each row holding
     * id, name, owner, network and false. Returns null both when no models exist and when loading
     * failed.
     */
    public Object[][] getRealModels(Connection conn) {
        ArrayList arrResult = loadRealModels(conn);

        if (arrResult == null || arrResult.size() < 1) {
            return null;
        }

        Object[][] objResult = new Object[arrResult.size()][5];

        for (int iCount = 0; iCount < arrResult.size(); iCount++) {
            Object[] objData = (Object[]) arrResult.get(iCount);
            // A shallow copy of each row array.
            objResult[iCount] = objData.clone();
        }

        return objResult;
    }

    /**
     * Returns rulebases from all available networks as rows of name, owner, status, network and
     * false; the name comes before the owner, unlike the query's column order. Returns null when
     * none exist or loading failed.
     */
    public Object[][] getRulebases(Connection conn) {
        ArrayList arrResult = loadRules(conn);

        if (arrResult == null || arrResult.size() < 1) {
            return null;
        }

        Object[][] objResult = new Object[arrResult.size()][5];

        for (int iCount = 0; iCount < arrResult.size(); iCount++) {
            Object[] objData = (Object[]) arrResult.get(iCount);
            objResult[iCount] = objData.clone();
        }

        return objResult;
    }

    public int getModelsSize() {
        return m_alResultRDFModel.size();
    }

    public int getPredicatesSize() {
        return m_alResultPredicates.size();
    }

    /**
     * Creates the application table and then a semantic model on it, stopping at the first step
     * that fails. Returns true only when both succeed; otherwise getError holds the reason.
     */
    public boolean createModel(Connection conn, String szModelName, String szTableName, boolean bCompress) {
        setError(null);
        boolean bTableOK = createTable(conn, szTableName, bCompress);
        if (!bTableOK) return false;

        // Overload resolution picks the private three-argument createModel, which calls
        // sem_apis.create_sem_model.
        boolean bModelOK = createModel(conn, szModelName, szTableName);

        if (bModelOK)
            return true;
        else
            return false;
    }


    /**
     * Finds the model's application table, then reads its column statistics from
     * USER_TAB_COL_STATISTICS, one fifteen-element String array per column. That view covers only
     * tables of the connected user, so tables of other owners give an empty list; an unknown model
     * or a failure gives null.
     */
    public ArrayList getColStatistics(Connection conn, String szModel) {
        final String szMember = "getColStatistics()";
        ArrayList arrResults = null;

        try {
            m_logger.log(szMember, "Started");
            String szTableModel = getTableModel(conn, szModel);
            if (szTableModel != null) {
                arrResults = loadColStats(conn, szTableModel);
            }
        }
        catch (Exception ex) {
            m_logger.warn(szMember, ex);
            arrResults = null;
        }
        finally {
            m_logger.log(szMember, "Finished");
        }

        return arrResults;
    }

    /**
     * Same table lookup as getColStatistics, returning USER_TAB_HISTOGRAMS rows as seven-element
     * String arrays, one per histogram endpoint.
     */
    public ArrayList getHistograms(Connection conn, String szModel) {
        final String szMember = "getHistograms()";
        ArrayList arrResults = null;

        try {
            m_logger.log(szMember, "Started");
            String szTableModel = getTableModel(conn, szModel);
            if (szTableModel != null) {
                arrResults = loadHistogramStats(conn, szTableModel);
            }
        }
        catch (Exception ex) {
            m_logger.warn(szMember, ex);
            arrResults = null;
        }
        finally {
            m_logger.log(szMember, "Finished");
        }

        return arrResults;
    }

    /**
     * Runs SEM_APIS.ANALYZE_MODEL for the model, but only after its application table is found.
     * Returns false when the model is not found or analysis fails; failures are logged as warnings
     * and leave getError untouched.
     */
    public boolean gatherStatistics(Connection conn, String szModel) {
        final String szMember = "getStatistics()";
        boolean bResult = false;

        try {
            m_logger.log(szMember, "Started");
            String szTableModel = getTableModel(conn, szModel);
            if (szTableModel != null) {
                bResult = generateStats(conn, szTableModel, szModel);
            }
        }
        catch (Exception ex) {
            m_logger.warn(szMember, ex);
            bResult = false;
        }
        finally {
            m_logger.log(szMember, "Finished");
        }

        return bResult;
    }

  /**
   * Closes a statement and swallows every exception. A null statement also raises inside the try
   * and is swallowed, so callers can pass a statement that was never created.
   */
  private void quietlyClose(Statement stmnt) {
    try {
      stmnt.close();
    } catch (Exception e) {
      //swallow the exception
    }
    stmnt = null;

  }
  /**
   * Closes the result set before its statement, each in its own try, so a failure on one still
   * lets the other close; null arguments are skipped.
   */
  private void quietlyClose(Statement stmnt, ResultSet rsSet) {
    try {
      if (rsSet != null) {
        rsSet.close();
      }
    } catch (Exception e) {
      //swallow the exception
    }
    try {
      if (stmnt != null) {
        stmnt.close();
      }
    } catch (Exception e) {
      //swallow the exception
    }
    stmnt = null;
    rsSet = null;

  }

  /**
   * Uses the same three call forms as dropVirtualModel, with named binds :1 to :3, but no logging
   * or error recording. createNewVirtualModel calls it after a failure, so the creation error
   * stays the one in getError.
   */
  private boolean quietlyDropVirtualModel(Connection conn, String szModel) {
    final String szMethod = "quietlyDropVirtualModel()";
    CallableStatement stmt = null;
    String modelName = extractRealModelName(szModel);
    String networkName = extractNetworkName(szModel);
    try {
      String szQueryVM = null;

      if (networkName == null)
        szQueryVM =
            "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; " +
                "sem_apis.drop_virtual_model(:1); end;";
      else {
        if (networkName.equalsIgnoreCase("MDSYS"))
          szQueryVM =
              "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''" +
                  "; " +
                  "sem_apis.drop_virtual_model(:1, network_owner => 'MDSYS', network_name => null); end;";
        else {
          szQueryVM =
              "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; " +
                  "sem_apis.drop_virtual_model(:1, network_owner => :2, network_name => :3); end;";
        }
      }

      stmt = conn.prepareCall(szQueryVM);
      stmt.setString(1, modelName);
      if (networkName != null && !networkName.equalsIgnoreCase("MDSYS")) {
        stmt.setString(2, conn.getMetaData().getUserName().toUpperCase());
        stmt.setString(3, networkName);
      }
      stmt.execute();

      return true;
    }
    catch (Exception ex) {
      return false;
    }
    finally {
      quietlyClose(stmt);
    }
  }

  /**
   * Looks up a model's application table name in the network's rdf_model$, using only the first
   * matching row. With no match, getString fails on the empty result; the error is caught and null
   * is returned.
   */
  private String getTableModel(Connection conn, String szModel) {
    final String szMethod = "getTableModel()";
    CallableStatement stmt = null;
    ResultSet rsSet = null;
    String modelName = extractRealModelName(szModel);
    String networkName = extractNetworkName(szModel);

    String prefix = getObjectPrefixForQuery(networkName);

    try {
      m_logger.log(szMethod, "Started");
      String szQuery =
          "select TABLE_NAME from " + prefix + "rdf_model$ where MODEL_NAME = :1";
      m_logger.log(szMethod, szQuery);
      stmt = conn.prepareCall(szQuery);
      stmt.setString(1, modelName);

      rsSet = stmt.executeQuery();
      m_logger.log(szMethod, "Query executed");

      rsSet.next();
      String szEntailment = rsSet.getString("TABLE_NAME");

      rsSet.close();

      return szEntailment;
    }
    catch (Exception ex) {
      m_logger.error(szMethod, ex);
      return null;
    }
    finally {
      m_logger.log(szMethod, "Finished");
      quietlyClose(stmt, rsSet);
    }
  }

  /**
   * Builds one of two ANALYZE_MODEL calls: without network arguments when the name has no network,
   * otherwise with owner and network binds. For MDSYS the owner is MDSYS and the network name a
   * SQL null. For a local network such as "NET1#M1", the owner is the connected user upper-cased
   * and the network is NET1.
   */
  private boolean generateStats(Connection conn, String szTable, String szModel) {
    final String szMethod = "generateStats()";
    CallableStatement stmt = null;

    String modelName = extractRealModelName(szModel);
    String networkName = extractNetworkName(szModel);

    try {
      m_logger.log(szMethod, "Started");
      String szQuery =
          "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; SEM_APIS.ANALYZE_MODEL(:1); end;";

      if (networkName != null) {
        szQuery =
            "BEGIN EXECUTE IMMEDIATE 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; SEM_APIS.ANALYZE_MODEL(:1, network_owner => :2, network_name => :3); end;";
      }
      m_logger.log(szMethod, szQuery);

      m_logger.log(szMethod, "Creating statement");
      stmt = conn.prepareCall(szQuery);

      stmt.setString(1, modelName);
      m_logger.log(szMethod, "Added:" + szModel + " to variable: 1");

      if (networkName != null) {
        if (networkName.equalsIgnoreCase("MDSYS")) {
          stmt.setString(2, "MDSYS");
          // setString with null binds a SQL NULL for network_name.
          stmt.setString(3, null);
        }
        else {
          stmt.setString(2, conn.getMetaData().getUserName().toUpperCase());
          stmt.setString(3, networkName);
        }
      }

      stmt.execute();
      m_logger.log(szMethod, "Executed statement");
      m_logger.log(szMethod, "Query Analyze Model Executed");
      return true;
    }
    catch (Exception ex) {
      m_logger.warn(szMethod, ex);
      return false;
    }
    finally {
      m_logger.log(szMethod, "Finished");
      quietlyClose(stmt);
    }
  }

  /**
   * Reads every statistics column as a String whatever its database type, so dates and numbers
   * come back as text. Returns an empty list when the table has no statistics and null on any
   * failure.
   */
  private ArrayList loadColStats(Connection conn, String szTableName) {
    final String szMethod = "loadColStats()";
    CallableStatement stmt = null;
    ResultSet rsSet = null;
    try {
      m_logger.log(szMethod, "Started");
      String szQuery =
          "SELECT COLUMN_NAME, NUM_DISTINCT, LOW_VALUE, HIGH_VALUE, DENSITY, NUM_NULLS, NUM_BUCKETS, " +
              "LAST_ANALYZED, SAMPLE_SIZE, GLOBAL_STATS," +
              "USER_STATS, NOTES, AVG_COL_LEN, HISTOGRAM, SCOPE FROM USER_TAB_COL_STATISTICS WHERE TABLE_NAME = :1";
      m_logger.log(szMethod, szQuery);
      stmt = conn.prepareCall(szQuery);

      stmt.setString(1, szTableName);

      rsSet = stmt.executeQuery();
      m_logger.log(szMethod, "Query executed");

      ArrayList m_alResult = new ArrayList();

      while (rsSet.next()) {
        Object[] objResult = new Object[] {rsSet.getString("COLUMN_NAME"),
            rsSet.getString("NUM_DISTINCT"), rsSet.getString("LOW_VALUE"),
            rsSet.getString("HIGH_VALUE"), rsSet.getString("DENSITY"),
            rsSet.getString("NUM_NULLS"), rsSet.getString("NUM_BUCKETS"),
            rsSet.getString("LAST_ANALYZED"), rsSet.getString("SAMPLE_SIZE"),
            rsSet.getString("GLOBAL_STATS"), rsSet.getString("USER_STATS"),
            rsSet.getString("NOTES"), rsSet.getString("AVG_COL_LEN"),
            rsSet.getString("HISTOGRAM"), rsSet.getString("SCOPE")};

        // Each pass already builds a new array; the clone is a further shallow copy.
        m_alResult.add(objResult.clone());
      }
      return m_alResult;
    }
    catch (Exception ex) {
      m_logger.error(szMethod, ex);
      return null;
    }
    finally {
      m_logger.log(szMethod, "Finished");
      quietlyClose(stmt, rsSet);
    }
  }

  /**
   * Reads the histogram endpoints of the table as Strings; an empty list means no histograms, null
   * means the query failed.
   */
  private ArrayList loadHistogramStats(Connection conn, String szTableName) {
    final String szMethod = "loadHistogramStats()";
    CallableStatement stmt = null;
    ResultSet rsSet = null;
    try {
      m_logger.log(szMethod, "Started");
      String szQuery =
          "SELECT COLUMN_NAME, ENDPOINT_NUMBER, ENDPOINT_VALUE, ENDPOINT_ACTUAL_VALUE, " +
              "ENDPOINT_ACTUAL_VALUE_RAW, ENDPOINT_REPEAT_COUNT, SCOPE " +
              "FROM USER_TAB_HISTOGRAMS WHERE TABLE_NAME = :1";

      m_logger.log(szMethod, szQuery);
      stmt = conn.prepareCall(szQuery);

      stmt.setString(1, szTableName);

      rsSet = stmt.executeQuery();
      m_logger.log(szMethod, "Query executed");

      ArrayList m_alResult = new ArrayList();

      while (rsSet.next()) {
        Object[] objResult = new Object[] {rsSet.getString("COLUMN_NAME"),
            rsSet.getString("ENDPOINT_NUMBER"), rsSet.getString("ENDPOINT_VALUE"),
            rsSet.getString("ENDPOINT_ACTUAL_VALUE"),
            rsSet.getString("ENDPOINT_ACTUAL_VALUE_RAW"),
            rsSet.getString("ENDPOINT_REPEAT_COUNT"), rsSet.getString("SCOPE")};
        m_alResult.add(objResult.clone());
      }
      return m_alResult;
    }
    catch (Exception ex) {
      m_logger.error(szMethod, ex);
      return null;
    }
    finally {
      m_logger.log(szMethod, "Finished");
      quietlyClose(stmt, rsSet);
    }
  }

  /**
   * Registers szTable as the application table of a new semantic model through
   * sem_apis.create_sem_model, naming column 'triple', which is the column createTable makes. The
   * network cases follow dropVirtualModel, with owner and network in binds 3 and 4 for a local
   * network.
   */
  private boolean createModel(Connection conn, String szModel, String szTable) {
    final String szMethod = "createModel()";
    CallableStatement stmt = null;
    String modelName = extractRealModelName(szModel);
    String networkName = extractNetworkName(szModel);

    try {
      m_logger.log(szMethod, "Started");
      String szQueryVM;
      if(networkName == null)
        szQueryVM =
            "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; "
                +
                "sem_apis.create_sem_model(:1, :2, 'triple'); end;";
      else if (networkName.equalsIgnoreCase("MDSYS"))
        szQueryVM =
            "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; "
                +
                "sem_apis.create_sem_model(:1, :2, 'triple', network_owner => 'MDSYS', network_name => null); end;";
      else {
        szQueryVM =
            "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; "
                +
                "sem_apis.create_sem_model(:1, :2, 'triple', network_owner => :3, network_name => :4); end;";
      }

      m_logger.log(szMethod, szQueryVM);
      m_logger.log(szMethod, "Creating statement");
      stmt = conn.prepareCall(szQueryVM);
      stmt.setString(1, modelName);

      stmt.setString(2, szTable);
      // Binds 3 and 4 exist only in the local-network text.
      if (networkName != null && !networkName.equalsIgnoreCase("MDSYS")) {
        stmt.setString(3, conn.getMetaData().getUserName().toUpperCase());
        stmt.setString(4, networkName);
      }
      m_logger.log(szMethod, "Added:" + modelName + " to variable: 1");
      m_logger.log(szMethod, "Added:" + szTable + " to variable: 2");


      stmt.execute();
      m_logger.log(szMethod, "Executed statement");

      m_logger.log(szMethod, "Query create entailment executed");
    }
    catch (Exception ex) {
      m_logger.error(szMethod, ex);
      setError(ex);
      return false;
    }
    finally {
      m_logger.log(szMethod, "Finished");
      quietlyClose(stmt);
    }

    return true;
  }

  /**
   * Creates the application table with one column, triple, of type sdo_rdf_triple_s; bCompress
   * adds compress nologging. The name is concatenated, so it must be a valid identifier. No commit
   * is issued, since DDL in Oracle commits on its own.
   */
  private boolean createTable(Connection conn, String szTable, boolean bCompress) {
    final String szMethod = "createTable()";
    Statement stmt = null;

    try {
      m_logger.log(szMethod, "Started");
      String szQueryTruncate;
      if (!bCompress) {
        szQueryTruncate =
            "create table " + szTable + " (triple sdo_rdf_triple_s) ";
      }
      else {
        szQueryTruncate =
            "create table " + szTable + " (triple sdo_rdf_triple_s) compress nologging";
      }

      m_logger.log(szMethod, szQueryTruncate);

      stmt = conn.createStatement();
      stmt.executeQuery(szQueryTruncate);

      m_logger.log(szMethod, "Query for Table executed");
      return true;
    }
    catch (Exception ex) {
      m_logger.error(szMethod, ex);
      setError(ex);
      return false;
    }
    finally {
      m_logger.log(szMethod, "Finished");
      quietlyClose(stmt);
    }
  }


    /**
     * Returns the first RULEIDX dataset name recorded for a virtual model, or null when there is
     * none or the query fails.
     */
    private String getEntailments(Connection conn, String szVModel) {
        final String szMethod = "getEntailments()";
        CallableStatement stmt = null;
        ResultSet rsSet = null;
        String modelName = extractRealModelName(szVModel);
        String networkName = extractNetworkName(szVModel);

        String prefix = getObjectPrefixForQuery(networkName);

        try {
            m_logger.log(szMethod, "Started");
            String szQuery =
                    "select DATA_NAME from " + prefix + "rdf_vmodel_datasets where DATA_TYPE = 'RULEIDX' and VIRTUAL_MODEL_NAME = :1";
            m_logger.log(szMethod, szQuery);
            stmt = conn.prepareCall(szQuery);
            stmt.setString(1, modelName);

            rsSet = stmt.executeQuery();
            m_logger.log(szMethod, "Query executed");

            rsSet.next();
            String szEntailment = rsSet.getString("data_name");

            rsSet.close();

            return szEntailment;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return null;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

    /**
     * Rebuilds m_alResultRDFModel from rdf_model$ of the MDSYS network, when available, and of
     * every local network, joined with union all and with a literal net_name column naming each
     * source. The list is cleared first, so after a failure it holds only the rows read before the
     * error, and with no network it stays empty.
     */
    private void loadModels(Connection conn, boolean bDesc) {
        final String szMethod = "loadModels()";
        Statement stmt = null;
        ResultSet rsSet = null;

        try {
            m_logger.log(szMethod, "Started");
            m_alResultRDFModel.clear();
            boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
            List<String> localNetworks = getLocalNetworks(conn);

            // No network to read, so return with the list already cleared.
            if(!isMDSYSnetAvailable && (localNetworks == null || localNetworks.size() == 0))
                return;

          // Starts with the MDSYS branch and leaves its parenthesis open; the closing one is added
          // after all branches.
          String szQuery =
              "(\n select model_id, model_name, owner, table_name, 'MDSYS' as net_name from MDSYS.rdf_model$";

           if(localNetworks != null && localNetworks.size() > 0) {
             for(int i =0; i < localNetworks.size(); i++) {
               String netName = localNetworks.get(i);
               // When MDSYS is absent, the first local network replaces the MDSYS branch instead
               // of being appended, so the text never starts with union all. With MDSYS plus
               // networks N1 and N2, the branches read MDSYS.rdf_model$, then N1#rdf_model$, then
               // N2#rdf_model$.
               if(i == 0 && !isMDSYSnetAvailable) {
                  szQuery =
                "(select model_id, model_name, owner, table_name, '" +
                        escapeLiteral(netName) + "' as net_name from " + netName + "#rdf_model$";
               }
               else {
                 szQuery += "\n union all\n select model_id, model_name, owner, table_name, '" +
                         escapeLiteral(netName) + "' as net_name from " + netName + "#rdf_model$";
               }
             }
           }

           // The parentheses make the order by apply to the combined rows of all branches.
           szQuery += ")";

            if (bDesc)
              szQuery += " order by model_id desc";
            else
              szQuery += " order by model_id asc";

            m_logger.log(szMethod, szQuery);

            stmt = conn.createStatement();

            rsSet = stmt.executeQuery(szQuery);
            m_logger.log(szMethod, "Query executed");

            while (rsSet.next()) {
                Object[] objResult = new Object[6];

                objResult[0] = rsSet.getString("model_id");
                objResult[1] = rsSet.getString("model_name");
                objResult[2] = rsSet.getString("owner");
                objResult[3] = rsSet.getString("table_name");

                // A null table name becomes an empty string, so callers get a blank instead of
                // null.
                if (objResult[3] == null) {
                    objResult[3] = "";
                }

                // Negative model ids, the same test isVModelNameAvailable uses, are marked Yes: id
                // -3 gives Yes and id 12 gives No.
                if (Integer.parseInt(objResult[0].toString()) < 0)
                    objResult[4] = "Yes";
                else
                    objResult[4] = "No";

                // The network comes from the literal that each union branch added.
                objResult[5] = rsSet.getString("net_name");

                m_alResultRDFModel.add(objResult.clone());
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

    /**
     * Same multi-network union as loadModels, restricted to model_id > 0 and without ordering.
     * Returns a new list on each call: empty when no network is available, null on failure.
     */
    private ArrayList loadRealModels(Connection conn) {
        final String szMethod = "loadRealModels()";
        Statement stmt = null;
        ResultSet rsSet = null;

        try {
            m_logger.log(szMethod, "Started");
            ArrayList m_alResult = new ArrayList();
            boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
            List<String> localNetworks = getLocalNetworks(conn);

            if(!isMDSYSnetAvailable && (localNetworks == null || localNetworks.size() == 0))
                return m_alResult;

            String szQuery =
                "select model_id, model_name, owner, 'MDSYS' as net_name from MDSYS.rdf_model$ where model_id > 0";

            if(localNetworks != null && localNetworks.size() > 0) {
              for(int i =0; i < localNetworks.size(); i++) {
                String netName = localNetworks.get(i);
                if(i == 0 && !isMDSYSnetAvailable) {
                  szQuery =
                "select model_id, model_name, owner, '" + escapeLiteral(netName) + "' as net_name from " + netName + "#rdf_model$ where model_id > 0";
                }
                else {
                  // Appends each further network as another union all branch carrying its own
                  // literal network name.
                  szQuery += "\nunion all\nselect model_id, model_name, owner, '" +
                      escapeLiteral(netName) + "' as net_name from " + netName + "#rdf_model$ where model_id > 0";
                }
              }
            }

            m_logger.log(szMethod, szQuery);

            stmt = conn.createStatement();

            rsSet = stmt.executeQuery(szQuery);
            m_logger.log(szMethod, "Query executed");

            while (rsSet.next()) {
                Object[] objResult = new Object[5];

                objResult[0] = rsSet.getString("model_id");
                objResult[1] = rsSet.getString("model_name");
                objResult[2] = rsSet.getString("owner");
                objResult[3] = rsSet.getString("net_name");
                // The fifth column starts false for every row.
                objResult[4] = new Boolean(false);

                m_alResult.add(objResult.clone());
            }
            return m_alResult;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return null;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }

    /**
     * Unions rdf_rulebase_info across MDSYS and the local networks, with the same first-branch
     * rule as loadModels. Returns an empty list when no network exists and null on failure.
     */
    private ArrayList loadRules(Connection conn) {
        final String szMethod = "loadRules()";
        Statement stmt = null;
        ResultSet rsSet = null;

        try {
            m_logger.log(szMethod, "Started");
            ArrayList m_alResult = new ArrayList();
            boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
            List<String> localNetworks = getLocalNetworks(conn);

            if(!isMDSYSnetAvailable && (localNetworks == null || localNetworks.size() == 0))
                return m_alResult;

            String szQuery =
                "select owner, rulebase_name, status, 'MDSYS' as net_name from MDSYS.rdf_rulebase_info";
          if(localNetworks != null && localNetworks.size() > 0) {
            for(int i =0; i < localNetworks.size(); i++) {
              String netName = localNetworks.get(i);
              if(i == 0 && !isMDSYSnetAvailable) {
                szQuery =
              "select owner, rulebase_name, status, '" + escapeLiteral(netName) + "' as net_name from " + netName + "#rdf_rulebase_info";
              }
              else {
                szQuery += "\nunion all\nselect owner, rulebase_name, status, '" + escapeLiteral(netName) +
                    "' as net_name from " + netName + "#rdf_rulebase_info";
              }
            }
          }


            m_logger.log(szMethod, szQuery);

            stmt = conn.createStatement();

            rsSet = stmt.executeQuery(szQuery);
            m_logger.log(szMethod, "Query executed");

            while (rsSet.next()) {
                // Row order is name, owner, status, network, then false.
                Object[] objResult = {rsSet.getString("rulebase_name").toString(),
                        rsSet.getString("owner").toString(),
                        rsSet.getString("status").toString(),
                        rsSet.getString("net_name").toString(),
                        new Boolean(false)};

                m_alResult.add(objResult.clone());
            }

            return m_alResult;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return null;
        }
        finally {
            m_logger.log(szMethod, "Finished");
            quietlyClose(stmt, rsSet);
        }
    }



    /**
     * Runs four queries, each in its own try, so one failure leaves the others' results intact. It
     * stores the triple count (rows with null g_id) in slot 0, the quad count in slot 1, the
     * application table row count in slot 2, and per-predicate counts in the predicate fields.
     * Slot 3 is not written here and keeps whatever an earlier load stored.
     */
    private void loadElementsCount(Connection conn, String szTableName, String szModelName, String szModelOwner) {
        final String szMethod = "loadElementsCount()";
        Statement simpleSTMT = null;
        ResultSet rsSet = null;

        String modelName = extractRealModelName(szModelName);
        String networkName = extractNetworkName(szModelName);

        String prefix = getObjectPrefixForQuery(networkName);

        m_logger.log(szMethod, "Started");

        // For "NET1#M1" the triple and quad counts read NET1#rdfm_M1; for "M1" they read
        // MDSYS.rdfm_M1.
        String szQueryTriples =
                "select count(1) as result from " + prefix + "rdfm_" + modelName + " where g_id is null";
        String szQueryQuads =
                "select count(1) as result from " + prefix + "rdfm_" + modelName + " where g_id is not null";
        String szQueryAppTable =
                "select count(1) as result from " + szModelOwner + "." + szTableName;

        // With no application table name and a local network, the row count falls back to the
        // network's rdft_ table for the model, such as NET1#rdft_M1.
        if((szTableName == null || szTableName.isEmpty()) &&
                (networkName != null && !networkName.equalsIgnoreCase("MDSYS")))
          szQueryAppTable =
                  "select count(1) as result from " + prefix + "rdft_" + modelName;

        String szQueryPredicates;
            // sem_match takes five trailing arguments in the plain form and nine in the network
            // forms, the last two being network owner and network name. The local-network form
            // passes szModelOwner as the owner.
            if(networkName == null)
                szQueryPredicates =
                    "select t.p, t.result from " +
                            "table(sem_match('select (COUNT(*) AS ?result) ?p where {?s ?p ?o} group by ?p', sem_models('" +
                            escapeLiteral(modelName) + "'),null,null,null,null,null)) t order by t.p";
            else if (networkName.equalsIgnoreCase("MDSYS"))
                szQueryPredicates =
                    "select t.p, t.result from " +
                            "table(sem_match('select (COUNT(*) AS ?result) ?p where {?s ?p ?o} group by ?p', sem_models('" +
                            escapeLiteral(modelName) + "'),null,null,null,null,null,null,null,'MDSYS',null)) t order by t.p";
            else
                szQueryPredicates =
                    "select t.p, t.result from " +
                            "table(sem_match('select (COUNT(*) AS ?result) ?p where {?s ?p ?o} group by ?p', sem_models('" +
                            escapeLiteral(modelName) + "'),null,null,null,null,null,null,null,'" + escapeLiteral(szModelOwner) +
                            "','" + escapeLiteral(networkName) +
                            "')) t order by t.p";

        m_logger.log(szMethod, szQueryTriples);
        m_logger.log(szMethod, szQueryQuads);
        m_logger.log(szMethod, szQueryAppTable);
        m_logger.log(szMethod, szQueryPredicates);

        try {
            simpleSTMT = conn.createStatement();

            rsSet = simpleSTMT.executeQuery(szQueryTriples);
            m_logger.log(szMethod, "Query for Triples executed");

            rsSet.next();
            objResultRDFMModel[0] = rsSet.getInt("result");

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            quietlyClose(simpleSTMT, rsSet);
        }

        try {
            simpleSTMT = conn.createStatement();

            rsSet = simpleSTMT.executeQuery(szQueryQuads);
            m_logger.log(szMethod, "Query for Quads executed");

            rsSet.next();
            objResultRDFMModel[1] = rsSet.getInt("result");
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            quietlyClose(simpleSTMT, rsSet);
        }

        try {
            simpleSTMT = conn.createStatement();

            rsSet = simpleSTMT.executeQuery(szQueryAppTable);
            m_logger.log(szMethod, "Query for Application Table executed");

            rsSet.next();
            objResultRDFMModel[2] = rsSet.getInt("result");
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            quietlyClose(simpleSTMT, rsSet);
        }

        try {
            simpleSTMT = conn.createStatement();

            rsSet = simpleSTMT.executeQuery(szQueryPredicates);
            m_logger.log(szMethod, "Query for Application Table Predicates executed");

            // The list is cleared only after the query succeeds, so a failing query leaves the
            // previous predicates in place.
            m_alResultPredicates.clear();

            // Maps each predicate's text to its count so the second pass can pair them; group by
            // ?p makes each predicate appear once.
            HashMap<String, Integer> predCount = new HashMap<String, Integer>();

            while (rsSet.next()) {
                // getObject keeps the predicate in its database type; its toString is the key for
                // the counts.
                Object predicate = rsSet.getObject("p");
                m_alResultPredicates.add(predicate);
                predCount.put(predicate.toString(), new Integer(rsSet.getInt("result")));
            }

            int iPredicateSize = getPredicatesSize();
            m_objResultElements = new Object[iPredicateSize][2];

            // The second pass keeps the query's order by t.p: rows (p1, 5) and (p2, 3) become
            // [[p1, 5], [p2, 3]].
            for (int iCount = 0; iCount < iPredicateSize; iCount++) {
                String szPrefix = m_alResultPredicates.get(iCount).toString();

                m_objResultElements[iCount][0] = szPrefix;
                m_objResultElements[iCount][1] = predCount.get(szPrefix).intValue();
            }

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            quietlyClose(simpleSTMT, rsSet);
        }


        m_logger.log(szMethod, "Finished");
    }

    /**
     * Finds the member models of the virtual model, counts predicates over all of them in one
     * sem_match call, then reads view names and member counts from sem_vmodel_info into all four
     * info slots. Each of the three steps has its own try, so a failure in one still lets the
     * later ones run with what was gathered.
     */
    private void loadVMElements(Connection conn, String szModelName) {
        final String szMethod = "loadVMElements()";
        CallableStatement stmt = null;
        Statement simpleSTMT = null;
        ResultSet rsSet = null;

        ArrayList<String> arrModelsList = new ArrayList<String>();

        String modelName = extractRealModelName(szModelName);
        String networkName = extractNetworkName(szModelName);

        String prefix = getObjectPrefixForQuery(networkName);

        m_logger.log(szMethod, "Started");
        String szQueryModels =
          "select distinct DATA_NAME from " + prefix + "rdf_vmodel_datasets where data_type = 'MODEL' and virtual_model_name = :1";

        m_logger.log(szMethod, szQueryModels);

        try {
          stmt = conn.prepareCall(szQueryModels);
          stmt.setString(1, modelName);

          rsSet = stmt.executeQuery();
          m_logger.log(szMethod, "Query for models in virtual models executed");

          while (rsSet.next()) {
            // Member names are collected as text for the sem_models argument list.
            arrModelsList.add(rsSet.getObject("DATA_NAME").toString());
          }
        }
        catch (Exception ex) {
          m_logger.error(szMethod, ex);
        }
        finally {
          quietlyClose(stmt, rsSet);
        }

        // Builds a quoted, comma-separated list for sem_models: members A and O'B become
        // 'A','O''B'.
        String szValues = "";

        for(int iCount = 0; iCount < arrModelsList.size(); iCount++) {
          szValues += "'" + escapeLiteral(arrModelsList.get(iCount)) + "'";

          if((iCount + 1) < arrModelsList.size())
            szValues += ",";
        }

        String szQueryPredicates;
            if(networkName == null)
                szQueryPredicates =
                    "select t.p, t.result from " +
                            "table(sem_match('select (COUNT(*) AS ?result) ?p where {?s ?p ?o} group by ?p', sem_models(" +
                            szValues + "),null,null,null,null,null)) t order by t.p";
            else if (networkName.equalsIgnoreCase("MDSYS"))
                szQueryPredicates =
                    "select t.p, t.result from " +
                            "table(sem_match('select (COUNT(*) AS ?result) ?p where {?s ?p ?o} group by ?p', sem_models(" +
                            szValues + "),null,null,null,null,null,null,null,'MDSYS',null)) t order by t.p";
            else {
                // If the user name cannot be read, userName stays null and escapeLiteral turns it
                // into the text null.
                String userName = null;
                try {
                    userName = conn.getMetaData().getUserName().toUpperCase();
                } catch (final Exception ex) {
                    m_logger.log(szMethod, "Unable to get connection user name");
                }

                szQueryPredicates =
                    "select t.p, t.result from " +
                            "table(sem_match('select (COUNT(*) AS ?result) ?p where {?s ?p ?o} group by ?p', sem_models(" +
                            szValues + "),null,null,null,null,null,null,null,'" + escapeLiteral(userName) + "','" +
                            escapeLiteral(networkName) +
                            "')) t order by t.p";
            }

        m_logger.log(szMethod, szQueryPredicates);

        try {
            simpleSTMT = conn.createStatement();

            rsSet = simpleSTMT.executeQuery(szQueryPredicates);
            m_logger.log(szMethod, "Query for  Predicates executed");

            m_alResultPredicates.clear();

            HashMap<String, Integer> predCount = new HashMap<String, Integer>();

            while (rsSet.next()) {
                Object predicate = rsSet.getObject("p");
                m_alResultPredicates.add(predicate);
                predCount.put(predicate.toString(), new Integer(rsSet.getInt("result")));
            }

            int iPredicateSize = getPredicatesSize();
            m_objResultElements = new Object[iPredicateSize][2];

            for (int iCount = 0; iCount < iPredicateSize; iCount++) {
                String szPrefix = m_alResultPredicates.get(iCount).toString();

                m_objResultElements[iCount][0] = szPrefix;
                m_objResultElements[iCount][1] = predCount.get(szPrefix).intValue();
            }

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            quietlyClose(simpleSTMT, rsSet);
        }

       // The four columns land in slots 0 to 3 as Strings, replacing counts an earlier
       // loadElementsCount left there.
       String szQueryInfo =
                "select unique_view_name, duplicate_view_name, model_count, rulebase_count from " + prefix +
                        "sem_vmodel_info " +
                            "where virtual_model_name = :1";

        m_logger.log(szMethod, szQueryInfo);

        try {
            stmt = conn.prepareCall(szQueryInfo);
            stmt.setString(1, modelName);
            rsSet = stmt.executeQuery();
            m_logger.log(szMethod, "Query for Application Table executed");

            // Only the first row is read; with no row getString throws and the slots keep their
            // previous values.
            rsSet.next();
            objResultRDFMModel[0] = rsSet.getString("unique_view_name");
            objResultRDFMModel[1] = rsSet.getString("duplicate_view_name");
            objResultRDFMModel[2] = rsSet.getString("model_count");
            objResultRDFMModel[3] = rsSet.getString("rulebase_count");
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }
        finally {
            quietlyClose(stmt, rsSet);
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Counts triples for each predicate already held in m_alResultPredicates, one sem_match query
     * per predicate, after replacing m_objResultElements with a freshly sized array. The predicate
     * list must be loaded first. The first failing query ends the loop and leaves the later rows
     * null.
     */
    private void loadPredicates(Connection conn, String szModelName) {
        final String szMethod = "loadPredicates()";
        int iPredicateSize = getPredicatesSize();

        m_objResultElements = new Object[iPredicateSize][2];

        Statement simpleSTMT = null;
        ResultSet rsSet = null;

        String modelName = extractRealModelName(szModelName);
        String networkName = extractNetworkName(szModelName);

        m_logger.log(szMethod, "Started");

        try {
            for (int iCount = 0; iCount < iPredicateSize; iCount++) {
                String szPrefix = m_alResultPredicates.get(iCount).toString();

                String szQuery2 = null;

                if(networkName == null)
                  szQuery2 = "select count(*) as result from table(sem_match('{?s <" +
                    escapeLiteral(szPrefix) +
                    "> ?o}', sem_models('" + escapeLiteral(modelName) +
                    "'),null,null,null,null,null))";
                else if (networkName.equalsIgnoreCase("MDSYS"))
                  szQuery2 = "select count(*) as result from table(sem_match('{?s <" +
                    escapeLiteral(szPrefix) +
                    "> ?o}', sem_models('" + escapeLiteral(modelName) +
                    "'),null,null,null,null,null,null,null,'MDSYS',null))";
                else
                  szQuery2 = "select count(*) as result from table(sem_match('{?s <" +
                    escapeLiteral(szPrefix) +
                    "> ?o}', sem_models('" + escapeLiteral(modelName) +
                    "'),null,null,null,null,null,null,null,'" +  escapeLiteral(conn.getMetaData().getUserName().toUpperCase()) +
                    "','" + escapeLiteral(networkName) +
                    "'))";


                m_logger.log(szMethod, szQuery2);

                simpleSTMT = conn.createStatement();

                rsSet = simpleSTMT.executeQuery(szQuery2);
                m_logger.log(szMethod, "Query executed");

                rsSet.next();

                m_objResultElements[iCount][0] = szPrefix;
                m_objResultElements[iCount][1] = rsSet.getInt("result");
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
          quietlyClose(simpleSTMT, rsSet);
          m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Builds a sem_apis.create_virtual_model call with one bind placeholder per model and
     * rulebase, collects the bind values in params in placeholder order, then binds them all by
     * position. With models A and B, rulebase R and network NET1, the call reads models =>
     * sem_models(?,?), rulebases => sem_rulebases(?), network_owner => ?, network_name => ?, and
     * params holds VM, A, B, R, the user and NET1. On failure the error is kept and a quiet drop
     * removes any partial virtual model.
     */
    private boolean createNewVirtualModel(Connection conn, String szModel, Object[] objModels, Object[] objRules) {
        final String szMethod = "createNewVirtualModel()";
        CallableStatement stmt = null;
        String modelName = extractRealModelName(szModel);
        String networkName = extractNetworkName(szModel);

        try {
            m_logger.log(szMethod, "Started");
            setError(null);
            List<String> params = new ArrayList<String>();
            params.add(modelName);
            String szQueryVM =
                    "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; " +
                            "sem_apis.create_virtual_model(vm_name => ?, " +
                            "models => sem_models(";

            // Each element becomes text through String.valueOf, so a null element binds as the
            // string null.
            for (int iCount = 0; iCount < objModels.length; iCount++) {
                szQueryVM += "?";
                params.add(String.valueOf(objModels[iCount]));


                if ((iCount + 1) < objModels.length)
                    szQueryVM += ",";
            }

            szQueryVM += ")";

            // An empty rulebase array sends rulebases => null; a null objRules fails inside the
            // try, and the method returns false.
            if (objRules.length > 0) {
                szQueryVM +=
                        ", rulebases => sem_rulebases(";
                for (int iCount = 0; iCount < objRules.length; iCount++) {
                    szQueryVM += "?";
                    params.add(String.valueOf(objRules[iCount]));

                    if ((iCount + 1) < objRules.length)
                        szQueryVM += ",";
                }
                szQueryVM += ")";

            } else
                szQueryVM += ", rulebases => null";


            // The MDSYS form writes its owner literal into the text, so only the local-network
            // form adds two binds.
            if(networkName != null) {
              if(networkName.equalsIgnoreCase("MDSYS")) {
                szQueryVM += ", network_owner => 'MDSYS', network_name => null";
              }
              else {
                szQueryVM += ", network_owner => ?, network_name => ?";
                params.add(conn.getMetaData().getUserName().toUpperCase());
                params.add(networkName);
              }

            }

            szQueryVM += "); end;";

            m_logger.log(szMethod, szQueryVM);

            m_logger.log(szMethod, "Creating statement");
            stmt = conn.prepareCall(szQueryVM);
            // Positions line up with params because each ? was appended together with its value.
            for (int iCount = 0; iCount < params.size(); iCount++) {
                stmt.setString(iCount + 1, params.get(iCount));
            }

            stmt.execute();
            m_logger.log(szMethod, "Executed statement");

            m_logger.log(szMethod, "Query create entailment executed");
        }
        catch (Exception ex) {
            m_logger.error(szMethod, ex);
            setError(ex);
            // Runs after setError, so getError keeps the creation error rather than any drop
            // error.
            quietlyDropVirtualModel(conn, szModel);
            return false;
        }
        finally {
          m_logger.log(szMethod, "Finished");
          quietlyClose(stmt);
        }

        return true;
    }

    // Objects of the MDSYS network are schema-qualified; those of a local network use the "NETWORK#" prefix
    private String escapeLiteral(final Object value) {
      // Doubles single quotes so a value can sit inside a SQL string literal: O'Neil becomes
      // O''Neil. A null value becomes the text null.
      return String.valueOf(value).replace("'", "''");
    }

    /**
     * Maps a network name to the prefix placed before rdf_model$ and similar object names: null or
     * any case of mdsys gives MDSYS., while NET1 gives NET1#.
     */
    private String getObjectPrefixForQuery(final String networkName) {
      if(networkName == null || networkName.equalsIgnoreCase("MDSYS"))
        return "MDSYS.";
      return networkName + "#";
    }

    /**
     * Delegates to JdbcUtils.getLocalNetworks with logging and rethrows any exception unchanged.
     * loadModels, loadRealModels and loadRules catch it in their own handlers and check the result
     * for null or empty.
     */
    public List<String> getLocalNetworks(final Connection conn) throws SQLException {
        final String szMethod = "getLocalNetworks()";
        List<String> list = new ArrayList<String>();
        try {
            m_logger.log(szMethod, "Started");
            list = JdbcUtils.getLocalNetworks(conn);
        }
        catch(final Exception ex) {
            throw ex;
        }
        finally {
            m_logger.log(szMethod, "Finished");
        }
        return list;
    }

   /**
    * Returns the part after the first #, or the whole name when there is none: "NET1#M1" gives M1,
    * and "M1" gives M1.
    */
   private String extractRealModelName(final String modelName) {
      if(modelName == null)
        return null;
      int idx = modelName.indexOf("#");

      if(idx == -1)
        return modelName;

      return modelName.substring(idx + 1);
    }

    /**
     * Returns the part before the first #, or null when there is none, which every caller treats
     * as the plain, non-network form: "NET1#M1" gives NET1.
     */
    private String extractNetworkName(final String modelName) {
      if(modelName == null)
        return null;
      int idx = modelName.indexOf("#");

      if(idx == -1)
        return null;

      return modelName.substring(0,idx);
    }
}
