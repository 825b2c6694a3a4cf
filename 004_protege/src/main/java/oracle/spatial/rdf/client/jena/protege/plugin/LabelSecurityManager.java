/*
 * Asks an Oracle database, through the ConnectionManager's connection, whether Oracle Label
 * Security is installed and, if so, caches three things: the session's policy name, the long name
 * of the level matching its row label, and the list of level names. startValues runs in the
 * constructor and again on restartValues, and the public getters only return those cached fields.
 * changePolicy sets the session label, and createSecuredModel builds a triple table, applies the
 * cached policy to it and registers it as a semantic model. Each query step logs its progress and
 * closes its statement and result set through quietlyClose.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class LabelSecurityManager {
	private AgnesDebugUtils m_logger;
	
	private ConnectionManager m_connManager;
	
	/**
	 * Set by startValues from V$OPTION; false when there is no SQL connection or the check throws.
	 */
	private boolean m_bLabelEnabled = false;
	
	/**
	 * m_szLabel holds the long level name from getUserPrivilege, while m_szPolicy holds the policy
	 * name from getUserPolicy; the getters named getUserLabel and getUserPrivilege return them as
	 * written.
	 */
	private String m_szLabel = null;
	private String m_szPolicy = null;
	
	/**
	 * One {short name, long name} pair per row of ALL_SA_LEVELS, with null names replaced by
	 * "n/a".
	 */
	private String[][] m_arrUserLabels = null;
	
	/**
	 * Reads label state at once, so the connection manager should already be connected or label
	 * security is reported as off.
	 */
	public LabelSecurityManager(ConnectionManager conn) {
		m_logger = AgnesDebugUtils.getInstance();
		
		m_connManager = conn;
		
		startValues();
	}
	
	/**
	 * Returns true only if the SA_UTL call ran without throwing; cached fields are not refreshed,
	 * so call restartValues afterwards to re-read them.
	 */
	public boolean changePolicy(String szLabel, String szPolicy) {
		return changeUserPolicy(m_connManager.getOracleDBC(), szLabel, szPolicy);
	}
	
	public void restartValues() {
		startValues();
	}
	
	public boolean isLabelSecurityEnabled() {
		return m_bLabelEnabled;
	}
	
	public String getUserPrivilege() {
		return m_szLabel;
	}
	
	public String getUserLabel() {
		// The policy name from USER_SA_SESSION, or null if that query failed.
		return m_szPolicy;
	}
	
	public String[][] getAvailablePrivilege() {
		// Null when label security is off, the query failed, or it was never read.
		return m_arrUserLabels;
	}
	
	/*
	 * Create secure model
	 */
	public boolean createSecuredModel(Oracle oracle, String szModelName, StringBuilder errorBuffer){
		// Runs four steps in order: read the current user, create the <model>_TPL table, apply the
		// cached policy to that table, then register the model. The first failing step appends its
		// exception to errorBuffer and returns false, leaving earlier steps' effects such as the
		// created table in place.
		final String szMethod = "createSecuredModel()";
		
		CallableStatement cstmt = null;
		Statement stmt = null;
		ResultSet rsSet = null;
	    boolean bResult = true;
	    String szQuery = "";
	    String szUser = "";
	    
	    // Retrieve User
	    try {
	    	m_logger.log(szMethod, "Started");

			String szQueryPolicy = "SELECT USER FROM dual";
			m_logger.log(szMethod, szQueryPolicy);
			stmt = oracle.getConnection().createStatement();
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery(szQueryPolicy);
			m_logger.log(szMethod, "Query Executed!");
			// If no row comes back, getString throws and the method returns false.
			rsSet.next();
			szUser = rsSet.getString("USER");
			m_logger.log(szMethod, "Current user: " + szUser);
	    } catch(Exception ex) {
	    	m_logger.warn(szMethod, ex);
	    	
	    	m_logger.log(szMethod, "Finished");
	    	
	    	errorBuffer.append(ex);
	    	
	    	return false;
	    } finally {
			quietlyClose(stmt, rsSet);
		}
	    
	    // Create User TPL table
	    try {
	    	// The model name is concatenated into DDL, so only plain identifiers are accepted
	    	if(szModelName == null || !szModelName.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
	    		throw new IllegalArgumentException("Invalid model name: " + szModelName);
	    	}
	    	
	    	// For model BOOKS this yields CREATE TABLE BOOKS_TPL with one sdo_rdf_triple_s column
	    	// named triple.
	    	szQuery = "CREATE TABLE " + szModelName + "_TPL (triple sdo_rdf_triple_s) compress for oltp";
			m_logger.log(szMethod, szQuery);
			
			stmt = oracle.getConnection().createStatement();
			m_logger.log(szMethod, "Executing Query");
			stmt.executeQuery(szQuery);
			m_logger.log(szMethod, "Query Executed!");
	    } catch(Exception ex) {
	    	m_logger.warn(szMethod, ex);
	    	
	    	m_logger.log(szMethod, "Finished");
	    	
	    	errorBuffer.append(ex);
	    	
	    	return false;
	    } finally {
			quietlyClose(stmt, rsSet);
		}
	    
	    // Execute Procedure
	    try {
	    	szQuery = "BEGIN sem_ols.apply_policy_to_app_tab(:1, :2, :3); END;";
			m_logger.log(szMethod, szQuery);
			
			cstmt = oracle.getConnection().prepareCall(szQuery);
			// m_szPolicy is filled only by startValues when label security is enabled, so
			// otherwise null is bound here.
			cstmt.setString(1, m_szPolicy);
			cstmt.setString(2, szUser);
			cstmt.setString(3, szModelName + "_TPL");
			m_logger.log(szMethod, "Executing Query");
			cstmt.executeQuery();
			m_logger.log(szMethod, "Query Executed!");
	    } catch(Exception ex) {
	    	m_logger.warn(szMethod, ex);
	    	
	    	m_logger.log(szMethod, "Finished");
	    	
	    	errorBuffer.append(ex);
	    	
	    	return false;
	    } finally {
			quietlyClose(cstmt, rsSet);
		}
	    
	    // Create Secured Model
	    try {
	    	szQuery = "BEGIN sem_apis.create_sem_model(:1, :2, :3); END;";
			m_logger.log(szMethod, szQuery);
			
			cstmt = oracle.getConnection().prepareCall(szQuery);
			cstmt.setString(1, szModelName);
			cstmt.setString(2, szModelName + "_TPL");
			// Must match the column name declared in the CREATE TABLE step.
			cstmt.setString(3, "triple");
			m_logger.log(szMethod, "Executing Query");
			cstmt.executeQuery();
			m_logger.log(szMethod, "Query Executed!");
	    } catch(Exception ex) {
	    	m_logger.warn(szMethod, ex);
	    	
	    	m_logger.log(szMethod, "Finished");
	    	
	    	errorBuffer.append(ex);
	    	
	    	return false;
	    } finally {
			quietlyClose(cstmt, rsSet);
			
			m_logger.log(szMethod, "Finished");
		}
		
		return bResult;
	}
	
	
	/*
	 * Label Method
	 */
	private boolean changeUserPolicy(Oracle oracle, String szLabel, String szPolicy) {
		final String szMethod = "changeUserPolicy()";
		
		CallableStatement stmt = null;
		ResultSet rsSet = null;
	    boolean bResult = false;
	    
	    try {
	    	m_logger.log(szMethod, "Started");
			
			// The label text is bound twice: once directly and once converted by CHAR_TO_LABEL
			// under the given policy.
			String szQuery = "BEGIN SA_UTL.set_label(:1, CHAR_TO_LABEL(:2, :3)); END;";
			m_logger.log(szMethod, szQuery);
			
			stmt = oracle.getConnection().prepareCall(szQuery);
			stmt.setString(1, szLabel);
			stmt.setString(2, szLabel);
			stmt.setString(3, szPolicy);
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query Executed!");
			
			bResult = true;
			
			m_logger.log(szMethod, "Result Returned: " + bResult);
			
		} catch(Exception ex) {
			m_logger.warn(szMethod, ex);
			
			bResult = false;
		} finally {
			quietlyClose(stmt, rsSet);
			
			m_logger.log(szMethod, "Finished");
		}
		
		return bResult;
	}
	
	/*
	 * Start Values
	 */
	private void startValues() {
		final String szMethod = "startValues()";
		
		try {
			m_logger.log(szMethod, "Started");
			
			// Each lookup fetches the connection from the manager again.
			m_bLabelEnabled = isLabelSecurityEnabled(m_connManager.getOracleDBC());
			m_logger.log(szMethod, "Label Security Status: " + m_bLabelEnabled);
			
			// When disabled, the label, policy and level fields keep earlier values, except that
			// the no-connection branch of isLabelSecurityEnabled clears the label and level array.
			if(m_bLabelEnabled) {
				m_szLabel = getUserPrivilege(m_connManager.getOracleDBC());
				m_logger.log(szMethod, "User Label: " + m_szLabel);
				m_szPolicy = getUserPolicy(m_connManager.getOracleDBC());
				m_logger.log(szMethod, "User Policy: " + m_szPolicy);
				
				m_arrUserLabels = getAvailablePrivilege(m_connManager.getOracleDBC());
				// A null array from a failed level query makes this line throw; the catch logs it
				// and fields already set here stay.
				m_logger.log(szMethod, "Number of Privilege available: " + m_arrUserLabels.length);
			}
		} catch(Exception ex) {
			m_logger.warn(szMethod, ex);
		} finally {
			m_logger.log(szMethod, "Finished");
		}
	}
	
	/*
	 * Check if Oracle Label Security is Enabled
	 */
	private boolean isLabelSecurityEnabled(Oracle oracle) {
		final String szMethod = "isLabelSecurityEnabled()";
		
		CallableStatement stmt = null;
		ResultSet rsSet = null;
	    boolean bResult = false;
	    
	    try {
	    	m_logger.log(szMethod, "Started");
	    	
	    	// Skips the query in no-SQL mode or when disconnected, clearing cached label data.
	    	if(m_connManager.isNoSQL() || !m_connManager.isConnected()) {
	    		m_logger.log(szMethod, "No connection available");
	    		
	    		m_bLabelEnabled = false;
	    		m_szLabel = null;
				m_arrUserLabels = null;
	    		
	    		return false;
	    	}
	    	
			String szQuery = "SELECT VALUE FROM V$OPTION WHERE PARAMETER = :1";
			m_logger.log(szMethod, szQuery);
			
			stmt = oracle.getConnection().prepareCall(szQuery);
			stmt.setString(1, "Oracle Label Security");
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query Executed!");
			
			rsSet.next();
			Object objResult = rsSet.getObject("VALUE");
			// Compared case-insensitively, so "TRUE" gives true; a missing row or null value
			// throws and yields false.
			bResult = objResult.toString().toLowerCase().equals("true");
			
			m_logger.log(szMethod, "Result Returned: " + bResult);
			
		} catch(Exception ex) {
			m_logger.warn(szMethod, ex);
			
			bResult = false;
		} finally {
			quietlyClose(stmt, rsSet);
			
			m_logger.log(szMethod, "Finished");
		}
		
		return bResult;
	}
	
	/*
	 * Get Available Privileges
	 */
	private String[][] getAvailablePrivilege(Oracle oracle) {
		// Reads levels of every visible policy; the policy name is only logged, not stored.
		final String szMethod = "getAvailablePrivilege()";
	
		Statement stmt = null;
		ResultSet rsSet = null;
		
	    String[][] arrPrivilege = null;

		try {
			m_logger.log(szMethod, "Started");
			
			String szQueryPolicy = "SELECT POLICY_NAME, SHORT_NAME, LONG_NAME FROM ALL_SA_LEVELS";
			m_logger.log(szMethod, szQueryPolicy);
			stmt = oracle.getConnection().createStatement();
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery(szQueryPolicy);
			m_logger.log(szMethod, "Query Executed!");
			
			String szPolicy = "";
			String szName = "";
			String szFullName = "";
			ArrayList<String[]> arrValues = new ArrayList<String[]>();
			
			while(rsSet.next()) {
				szPolicy = rsSet.getString("POLICY_NAME");
				szName = rsSet.getString("SHORT_NAME");
				szFullName = rsSet.getString("LONG_NAME");
				
				if(szName == null) {
					m_logger.log(szMethod, "Policy has no short name");
					szName = "n/a";
				}
				
				if(szFullName == null) {
					m_logger.log(szMethod, "Policy has no full name");
					szFullName = "n/a";
				}
				
				arrValues.add(new String[]{ szName, szFullName });
				
				m_logger.log(szMethod, "Result Returned: " + szPolicy + ":" + szName + ":" + szFullName);
			}
			
			// Copies the list into an exactly sized array; an empty view gives a zero-length array
			// rather than null.
			arrPrivilege = new String[arrValues.size()][2];
			
			for(int iCount = 0; iCount < arrValues.size(); iCount++) {
				arrPrivilege[iCount] = arrValues.get(iCount);
			}
			
		} catch(Exception ex) {
			m_logger.warn(szMethod, ex);
			
			arrPrivilege = null;
		} finally {
			quietlyClose(stmt, rsSet);
			
			m_logger.log(szMethod, "Finished");
		}
		
		return arrPrivilege;
	}
	
	/*
	 * Get User Privilege
	 */
	private String getUserPrivilege(Oracle oracle) {
		// Loads every level with its policy, then takes the first USER_SA_SESSION row and returns
		// the long name of the level whose policy and short name equal that row's policy and
		// label. Example: level (P1, CONF, Confidential) and session row (P1, USR, CONF) return
		// "Confidential".
		final String szMethod = "getUserPrivilege()";
		
		Statement stmt = null;
		ResultSet rsSet = null;
		
	    String szPrivilege = "";

		try {
			m_logger.log(szMethod, "Started");		
		
			String szQueryPolicy = "SELECT POLICY_NAME, SHORT_NAME, LONG_NAME FROM ALL_SA_LEVELS";
			m_logger.log(szMethod, szQueryPolicy);
			stmt = oracle.getConnection().createStatement();
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery(szQueryPolicy);
			m_logger.log(szMethod, "Query Executed!");
			
			String szPolicy = "";
			String szName = "";
			String szFullName = "";
			ArrayList<String[]> arrValues = new ArrayList<String[]>();
			
			while(rsSet.next()) {
				szPolicy = rsSet.getString("POLICY_NAME");
				szName = rsSet.getString("SHORT_NAME");
				szFullName = rsSet.getString("LONG_NAME");
				
				if(szName == null) {
					m_logger.log(szMethod, "Policy has no short name");
					szName = "n/a";
				}
				
				if(szFullName == null) {
					m_logger.log(szMethod, "Policy has no full name");
					szFullName = "n/a";
				}
				
				arrValues.add(new String[]{ szPolicy, szName, szFullName });
				
				m_logger.log(szMethod, "Result Returned: " + szPolicy + ":" + szName + ":" + szFullName);
			}
			
			// Closes the first query before the same variables are reused for the second.
			quietlyClose(stmt, rsSet);
			
			String szQueryPrivilege = "SELECT POLICY_NAME, SA_USER_NAME, ROW_LABEL FROM USER_SA_SESSION";
			m_logger.log(szMethod, szQueryPrivilege);
			stmt = oracle.getConnection().createStatement();
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery(szQueryPrivilege);
			m_logger.log(szMethod, "Query Executed!");
			
			String szUserName = "";
			String szLabel = "";
			
			// With no session row, or no matching level, the result stays "".
			if(rsSet.next()){
				szPolicy = rsSet.getString("POLICY_NAME");
				szUserName = rsSet.getString("SA_USER_NAME");
				szLabel = rsSet.getString("ROW_LABEL");
				
				if(szUserName == null) {
					m_logger.log(szMethod, "Policy has no user name");
					szUserName = "n/a";
				}
				
				// A null label becomes "n/a", which can then match only a level whose null short
				// name was also replaced by "n/a".
				if(szLabel == null) {
					m_logger.log(szMethod, "Policy has no label name");
					szLabel = "n/a";
				}
				
				m_logger.log(szMethod, "Result Returned: " + szPolicy + ":" + szUserName + ":" + szLabel);
				
				for(int iCount = 0; iCount < arrValues.size(); iCount++) {
					String[] arrResults = arrValues.get(iCount);
					
					if(arrResults[0].equals(szPolicy) && arrResults[1].equals(szLabel)){
						szPrivilege = arrResults[2];
						// Pushing the index past the size ends the loop at the first match.
						iCount = arrValues.size() + 1;
					}
				}
			}
		} catch(Exception ex) {
			m_logger.warn(szMethod, ex);
			
			szPrivilege = null;
		} finally {
			quietlyClose(stmt, rsSet);
			
			m_logger.log(szMethod, "Finished");
		}
		
		return szPrivilege;
	}
	
	/*
	 * Get User Policy
	 */
	private String getUserPolicy(Oracle oracle) {
		final String szMethod = "getUserPolicy()";
	
		Statement stmt = null;
		ResultSet rsSet = null;
		
	    String szCurrentLabel = "";

		try {
			m_logger.log(szMethod, "Started");
			
			// Only the first session row is read; no row makes getString throw and the method
			// return null.
			String szQueryPolicy = "SELECT POLICY_NAME FROM USER_SA_SESSION";
			m_logger.log(szMethod, szQueryPolicy);
			stmt = oracle.getConnection().createStatement();
			m_logger.log(szMethod, "Executing Query");
			rsSet = stmt.executeQuery(szQueryPolicy);
			m_logger.log(szMethod, "Query Executed!");
			rsSet.next();
			szCurrentLabel = rsSet.getString("POLICY_NAME");
			m_logger.log(szMethod, "Result Returned: " + szCurrentLabel);
		} catch(Exception ex) {
			m_logger.warn(szMethod, ex);
			
			szCurrentLabel = null;
		} finally {
			quietlyClose(stmt, rsSet);
			
			m_logger.log(szMethod, "Finished");
		}
		
		return szCurrentLabel;
	}
	
	/*
	 * Close Methods
	 */
	private void quietlyClose(Statement stmnt) {
		try {
			stmnt.close();
		} catch(Exception e) {
		}
		stmnt = null;
	}
	
	/**
	 * Closes the result set before its statement; each close is guarded separately so one failure
	 * does not skip the other.
	 */
	private void quietlyClose(Statement stmnt, ResultSet rsSet) {
		try {
			rsSet.close();
		} catch(Exception e) {
		}
		try {
			stmnt.close();
		} catch(Exception e) {
		}
		stmnt = null;
		rsSet = null;
	}
}
