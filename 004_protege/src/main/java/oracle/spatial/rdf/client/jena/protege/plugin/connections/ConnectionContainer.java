package oracle.spatial.rdf.client.jena.protege.plugin.connections;

import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
*  <p>class ConnectionContainer </p>
*  Container of the different database connection.
*  The class will store the connection information needed to reconnect
*  the database connection, i.e., username, password.
* <br><br>
**/
public class ConnectionContainer {
	
	/** Debugger */
	private AgnesDebugUtils m_logger =  AgnesDebugUtils.getInstance();

	/** Oracle object */
	private Oracle m_oracleDatabaseConnect = null;

	/** NoSQL object */
	private OracleNoSqlConnection m_noSQLConnect = null;	
	
	/** Name of the Data Source */
	private String m_szDatabaseName;
	
	/** Indicator that the connection is NoSQL */
	private boolean m_bIsNoSQL = false;
	
	/** -----------------------------Oracle Variables----------------------- */
	
	/** Variable to store the session username*/
	private String m_szSessionUser;
	
	/** Variable to store the session databse host*/
	private String m_szSessionHost;
	
	/** Variable to store the session SID */
	private String m_szSessionSID;
	
	/** Variable to store the session port*/
	private String m_szSessionPort;
	
	/** Variable to store the session password*/
	private char[] m_password;	
	
	/** -----------------------------NoSQL Variables----------------------- */
	
	/** Value for NoSQL Host */
	private String m_szNoSQLHost;
	
	/** Value for NoSQL Store */
	private String m_szNoSQLStore;
	
	/** Value for NoSQL Port */
	private String m_szNoSQLPort;	
	
		
	/**
	 * Fields stay null until setValues or a makeConnection method runs. Before that, getOracle and
	 * getNoSQL return null, because RestartConnection fails on the unset values and only logs the
	 * error.
	 */
	public ConnectionContainer(){
		
	}
	
	/**
	 * arrValuesOracle must hold at least 4 entries (user, host, SID, port) and arrValuesNoSQL at
	 * least 3 (store, host, port), or an index exception is thrown. The password array is kept by
	 * reference. No connection is opened here; the next getOracle or getNoSQL call builds one from
	 * these values.
	 */
	public void setValues(String szDataSource, boolean bIsNoSQL, String[] arrValuesOracle, char[] cPasswordField, String [] arrValuesNoSQL){

		m_szDatabaseName = szDataSource;
		m_bIsNoSQL = bIsNoSQL;
		
		/** -----------------------------Oracle Variables----------------------- */
		m_szSessionUser = arrValuesOracle[0];
		m_szSessionHost = arrValuesOracle[1];
		m_szSessionSID = arrValuesOracle[2];
		m_szSessionPort = arrValuesOracle[3];
		m_password = cPasswordField;
		
		/** -----------------------------NoSQL Variables----------------------- */
		m_szNoSQLStore = arrValuesNoSQL[0];
		m_szNoSQLHost = arrValuesNoSQL[1];
		m_szNoSQLPort = arrValuesNoSQL[2];
	}
	
	/**
	 * Returns a new array in the same order setValues reads: user, host, SID, port.
	 */
	public String[] getValuesOracle(){
		String szMethod = "getValuesOracle()";
		String[] arrValuesOracle = new String[4];
		m_logger.log(szMethod, "Started()");
		
		try{
			
			arrValuesOracle[0] = m_szSessionUser;
			arrValuesOracle[1] = m_szSessionHost;
			arrValuesOracle[2] = m_szSessionSID;
			arrValuesOracle[3] = m_szSessionPort;
			
			m_logger.log(szMethod, "Oracle Values: " + m_szSessionUser + ":" + m_szSessionHost + ":" + m_szSessionSID + ":" + m_szSessionPort);
			
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
		
		m_logger.log(szMethod, "Finished");
		
		return arrValuesOracle;
	}

	public String getDataSourceName(){
		return m_szDatabaseName;
	}
	
	public boolean isNoSQL(){
		return m_bIsNoSQL;
	}
	
	/**
	 * Every call disposes the held connection and builds a new one, so an Oracle object returned
	 * by an earlier call must not be used again. Returns null if the rebuild fails.
	 */
	public Oracle getOracle(){
		
		/** Restart the database connection */
		RestartConnection();
		
		return m_oracleDatabaseConnect;
	}

	/**
	 * Every call disposes the held connection and builds a new one, so an earlier returned
	 * connection must not be reused. Returns null if the rebuild fails.
	 */
	public OracleNoSqlConnection getNoSQL(){
		
		/** Restart the database connection */
		RestartConnection();
		
		return m_noSQLConnect;
	}
	
	/**
	 * startConnection blocks until the modal login dialog closes. If the user closes it without
	 * connecting, getValues returns null and the copy below throws; the error is only logged and
	 * false is returned.
	 */
	public boolean makeConnectionOracle(String szDataSource, String szModel){
		 
		 String szMethod = "makeConnectionOracle()";
		 boolean bConnected = false;
		
		 m_logger.log(szMethod, "Started");
		 
			try{
				
				/** Store the value of the name of the data source */
				m_szDatabaseName = szDataSource;
				
				/** Obtain the oracle database connection object */
				ConnectionOracle oracleFrame = new ConnectionOracle(szDataSource, szModel);
				
				/** Start the database connection */
				bConnected = oracleFrame.startConnection();
				
				/** Obtain the database connection object */
				m_oracleDatabaseConnect = oracleFrame.getOracle();
				
				/** Obtain the values to connect the database */
				m_szSessionUser = oracleFrame.getValues()[0];
				m_szSessionHost = oracleFrame.getValues()[1];
				m_szSessionSID = oracleFrame.getValues()[2];
				m_szSessionPort = oracleFrame.getValues()[3];
				m_password = oracleFrame.getPassword();
	
			}catch(Exception ex){
				m_logger.error(szMethod, ex);
			}
		
		m_logger.log(szMethod, "Finished");
				
		return bConnected;	
	}	
	
	public boolean makeConnectionNoSQL(String szDataSource, String szModel){
		 
		 String szMethod = "makeConnectionNoSQL()";
		 boolean bConnected = false;
		 
		 // Set before the dialog runs, so this container follows the NoSQL branch in
		 // RestartConnection even when the login fails.
		 m_bIsNoSQL = true;
		 
		 m_logger.log(szMethod, "Started");
		 
		 try{
			 
			 /** Store the value of the name of the data source */
			 m_szDatabaseName = szDataSource;
			 
			 /** Obtain the NoSQL database connection object */
			 ConnectionNoSQL oracleFrame = new ConnectionNoSQL(szDataSource, szModel);
			 
			 /** Start the database connection  */
			 bConnected = oracleFrame.startConnection();
			 
			 /** Obtain the database connection object */
			 m_noSQLConnect = oracleFrame.getNoSQL();
			 
			 /** Obtain the values to connect the database */
			 m_szNoSQLStore = oracleFrame.getValues()[0];
			 m_szNoSQLHost = oracleFrame.getValues()[1];
			 m_szNoSQLPort = oracleFrame.getValues()[2];
			 
		 }catch(Exception ex){
			 
			 m_logger.error(szMethod, ex);
		 }
		 
		 m_logger.log(szMethod, "Finished");
		 
		 return bConnected;
		
	}		
	
	
	/**
	 * The branch is chosen only by m_bIsNoSQL. The old connection is disposed first, and a failed
	 * dispose is only logged. The field is set to null before the rebuild, so a failed rebuild
	 * leaves null rather than a disposed object.
	 */
	private void RestartConnection(){
		String szMethod = "RestartConnection()";
		
		m_logger.log(szMethod, "Started");
		
		
		if ( !m_bIsNoSQL ){
			
			try{
				// With host "localhost", port "1521" and SID "orcl" this gives
				// "jdbc:oracle:thin:@localhost:1521:orcl", the same format ConnectionOracle uses.
				String connectType = "jdbc:oracle:thin:@" + m_szSessionHost + ":" + m_szSessionPort + ":" + m_szSessionSID;
				m_logger.log(szMethod, "Connection Type: " + connectType);
				
				String szPassword = "";
				// If no password was ever stored, this throws before the old connection is
				// disposed, so the previous Oracle object stays in the field unchanged.
				for (int iCount = 0; iCount < m_password.length; iCount++){
					szPassword += m_password[iCount];

				}
				
				/** Try to close the previous oracle connection */
				try{
					
					m_logger.log(szMethod, "Closing previous Oracle connection");
					
					if ( m_oracleDatabaseConnect != null )
						m_oracleDatabaseConnect.dispose();
					
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
				
				/** Reset the database connection object */
				m_oracleDatabaseConnect = null;				
				
				/** Create the database using the connection values */
				Oracle oracle = new Oracle(connectType, m_szSessionUser, szPassword);
				
				/** Store on the database connection object */
				m_oracleDatabaseConnect = oracle;					
				
			}catch(Exception ex){
				m_logger.error(szMethod, ex);
			}
		}else{
			
			try{
				
				m_logger.log(szMethod, "Connection Type: " + m_szNoSQLStore + ":" + m_szNoSQLHost + ":" + m_szNoSQLPort );				
				
				/** Try to close the previous NoSQL connection */
				try{
					
					m_logger.log(szMethod, "Closing previous NoSQL connection");
					
					if ( m_noSQLConnect != null )
						m_noSQLConnect.dispose();
					
				}catch(Exception ex){
					m_logger.error(szMethod, ex);
				}
				
				/** Reset the database connection object */
				m_noSQLConnect = null;
								
				/** Create the NoSQL connection using the values */
				OracleNoSqlConnection noSQLDBC = OracleNoSqlConnection.createInstance(m_szNoSQLStore, m_szNoSQLHost, m_szNoSQLPort);
				
				/** Store on the NoSQL connection object */
				m_noSQLConnect = noSQLDBC;					
				
			}catch(Exception ex){
				m_logger.error(szMethod, ex);
			}
			
		}
		
		m_logger.log(szMethod, "Finished");
		
	}
	
	
}
