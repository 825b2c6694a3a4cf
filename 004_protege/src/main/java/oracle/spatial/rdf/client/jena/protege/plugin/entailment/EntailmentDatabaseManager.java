package oracle.spatial.rdf.client.jena.protege.plugin.entailment;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

/**
 * This class is helper class 
 */
public class  EntailmentDatabaseManager  {

	/////////////
	//Loggers //
	////////////
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    //Error string 
    private String szError;
    //Loading Stuff
	private ArrayList<Object[]> m_alResult = new ArrayList<Object[]>();
    
	/**
	 * Get Error
	 * @return Latest Error string
	 */
	public String getError() {
		return szError;
	}
	
	/**
	 * Loads Entailment from database
	 * @param conn Database connection
	 * @param bDesc Result order
	 */
    public void loadEntailmentsFromDB(Connection conn, boolean bDesc) {
		//Load Raw Data
		loadEntailments(conn, bDesc);
	 }

    /**
     * Gets number of entailment pulled from database
     * @return Entailment size
     */
	public int getEntailmentSize() {
		return m_alResult.size();
	}
	
	/**
	 * Gets data model to be put into GUI table
	 * @param iStart Start index 
	 * @param iEnd End index
	 * @return Object double array - first dimension is rows and second dimension is columns 
	 */
	public Object[][] getEntailmentData(int iStart, int iEnd) {
		//Total Size
		int iResultSize = m_alResult.size();
		//Raw Data
		int iRangeSize = (iEnd - iStart);
		Object objResult[][] = new Object[iRangeSize][3];
		//Safety Check
		if (iStart <= iEnd && iEnd <= iResultSize)
		{
			for (int iCount = 0; iCount < iRangeSize; iCount++)
			{
				Object objData[] = m_alResult.get(iStart+iCount);
				objResult[iCount] = objData;
			}
		}
		//Done
		return objResult;
	}
	
	public Object[][] getRulebases(Connection conn) {
		//Raw Data
		ArrayList<Object[]> arrResult = loadRules(conn);
		//Error if Size is less than 1
		if (arrResult.size() < 1)
		{
			return new Object[0][];
		}
		//Convert first dimension to List to Array
		Object objResult[][] = new Object[arrResult.size()][5];
		for (int iCount = 0; iCount < arrResult.size(); iCount++)
		{
			Object objData[] = arrResult.get(iCount);
			objResult[iCount] = objData.clone();
		}
		//Done
		return objResult;
	}
	
	public Object[][] getRulebases(Connection conn, String szEnt) {
		//Raw Data
		ArrayList<Object[]> arrResult = loadRules(conn, szEnt);
		//Error if Size is less than 1
		if (arrResult.size() < 1)
		{
			return new Object[0][];
		}
		//Convert first dimension to List to Array
		Object objResult[][] = new Object[arrResult.size()][4];
		for (int iCount = 0; iCount < arrResult.size(); iCount++)
		{
			Object objData[] = arrResult.get(iCount);
			objResult[iCount] = objData.clone();
		}
		//Done
		return objResult;
	}	
	
	public Object[][] getModels(Connection conn) {
		//Raw Data
		ArrayList<Object[]> arrResult = loadModels(conn);
		//Safety Check
		if (arrResult == null || arrResult.size() < 1)
		{
			return null;
		}
		//Convert first dimension to List to Array
		Object objResult[][] = new Object[arrResult.size()][5];
		for (int iCount = 0; iCount < arrResult.size(); iCount++)
		{
			Object objData[] = arrResult.get(iCount);
			objResult[iCount] = objData.clone();
		}
		//Done
		return objResult;
	}
	
	public Object[][] getModels(Connection conn, String szEnt) {
		//Raw Data
		ArrayList<Object[]> arrResult = loadModels(conn, szEnt);
		//Safety Check
		if (arrResult == null || arrResult.size() < 1)
		{
			return null;
		}
		//Convert first dimension to List to Array
		Object objResult[][] = new Object[arrResult.size()][4];
		for (int iCount = 0; iCount < arrResult.size(); iCount++)
		{
			Object objData[] = arrResult.get(iCount);
			objResult[iCount] = objData.clone();
		}
		return objResult;
	}	
	
	public boolean isEntailmentNameAvailable(Connection conn, String szModel) {
		return isEntailmentAvailable(conn, szModel);
	}
	
	//Create Methods
	public boolean createNewEntailment(Connection conn, String szModel, Object objModels[], Object objRules[]) {
		//Create Entailment
		return createEntailment(conn, szModel, objModels, objRules);
	}
	
	public boolean createNewAdvEntailment(Connection conn, String szNewEntailment, String szDestModel, Object objModels[], Object objRules[], Object objComp[], Object objOptions[], boolean bEnable[], int iDOP, int iHash) { 
		return createAdvanceEntailment(conn, szNewEntailment, szDestModel, objModels, objRules, objComp, objOptions, bEnable, iDOP, iHash);
	}
	
	//Delete Methods
	public boolean deleteEntailment(Connection conn, String szModel) {
		//Delete Entailment
		return dropEntailment(conn, szModel);
	}
	
	public Object[] entailmentInfo(Connection conn, String szEnt) {
		//Raw Data
		return loadEntailmentInfo(conn, szEnt);
	}
	
	// Error Stack
	private void setError(Exception ex) {
		//Material
		String szException = ex.getLocalizedMessage();
		//Map known database error codes to readable messages
		if (szException.contains("PLS-00306:")) {
			szError = "Wrong number or types of arguments.";
		}
		else if (szException.contains("ORA-13199:")) {
			szError = "An RDF Rules Index already exists for this model-rulebase combination.";
		}
		else if (szException.contains("ORA-55371:")) {
			szError = "Entailment name already exists for different model-rulebase combination.";
		}
		else if (szException.contains("ORA-29532:")) {
			szError = "Java call to Database terminated while executing procedure.";
		}
		else {
			szError = szException;
		}
	}
	
    /////////////////////
    //Private Methods //
    ////////////////////
	
	
	/**
	 * Gets Information about entailment - usable for single row
	 * @param conn Database connection
	 * @return Information about index from SEM_RULES_INDEX_INFO view
	 */
    private Object[] loadEntailmentInfo(Connection conn, String szEnt) {
		//Method Name
		String szMethod = "loadEntailmentInfo()";
		//Query Material
		PreparedStatement stmt = null;
		ResultSet rsSet = null;
		//Split real entailment name and network name
		String entName = extractRealEntailmentName(szEnt);
		String networkName = extractNetworkName(szEnt);
		String prefix = getObjectPrefixForQuery(networkName);
		//Database Access
		try
		{
			m_logger.log(szMethod, "Started");
			String szQuery = "select * from " + prefix + "SEM_RULES_INDEX_INFO where INDEX_NAME = ?";
			m_logger.log(szMethod, szQuery);
			stmt = conn.prepareStatement(szQuery);
			stmt.setString(1, entName);
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query executed");
			ArrayList<Object[]> alResults = new ArrayList<Object[]>();
			while (rsSet.next()) 
			{
				Object objResult[] = new Object[6];
				objResult[0] = rsSet.getString("owner");
				objResult[1] = rsSet.getString("index_name");
				objResult[2] = rsSet.getString("index_view_name");
				objResult[3] = rsSet.getString("status");
				objResult[4] = rsSet.getString("model_count");
				objResult[5] = rsSet.getString("rulebase_count");
				alResults.add(objResult.clone());
			}
			m_logger.log(szMethod, "Finished");
			//Done
			return alResults.get(0);
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return null;
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}
	}
	
    /**
     * Load Entailment from database
     * @param conn Database Connection
     * @param bDesc Order of result
     */
    private void loadEntailments(Connection conn, boolean bDesc) {
		//Method Name
		String szMethod = "loadEntailments()";
		//Result
		Statement stmt = null;
		ResultSet rsSet = null;
		//Load from database, baby.
		try
		{
			m_logger.log(szMethod, "Started");
			//Remove Previous Results
	 		m_alResult.clear();
			//Get Query Script
			String szQuery = "(\n select INDEX_NAME, OWNER, 'MDSYS' as NET_NAME from MDSYS.SEM_RULES_INDEX_INFO";
			
			//Load info about networks available to this user
			boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
			List<String> localNetworks = getLocalNetworks(conn);
			if (!isMDSYSnetAvailable && (localNetworks == null || localNetworks.size() == 0)) {
				return;
			}
			
			//Add local networks to the query
			if (localNetworks != null && localNetworks.size() > 0) {
				for (int i = 0; i < localNetworks.size(); i++) {
					String netName = localNetworks.get(i);
					//if MDSYS (base) network is not available, we must start our query with local network
					if (i == 0 && !isMDSYSnetAvailable) {
						szQuery = "(select INDEX_NAME, OWNER, '" + netName + "' as NET_NAME from " + netName + "#SEM_RULES_INDEX_INFO";
					} else {
						szQuery += "\n union all\n select INDEX_NAME, OWNER, '" + netName + "' as NET_NAME from " + netName + "#SEM_RULES_INDEX_INFO";
					}
				}
			}
			//close the query block
			szQuery += ")";
			
			//Add Order
			if (bDesc)
			{
				szQuery = szQuery + " order by INDEX_NAME desc";
			}
			else
			{
				szQuery = szQuery + " order by INDEX_NAME asc";
			}
			m_logger.log(szMethod, szQuery);
			stmt = conn.createStatement();
			rsSet = stmt.executeQuery(szQuery);
			m_logger.log(szMethod, "Query executed");
			while (rsSet.next()) 
			{
				Object objResult[] = new Object[3];
				objResult[0] = rsSet.getString("INDEX_NAME");
				objResult[1] = rsSet.getString("OWNER");
				objResult[2] = rsSet.getString("NET_NAME");
				m_alResult.add(objResult.clone());
			}
			m_logger.log(szMethod, "Finished");
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}
	 }
	
    /**
     * Load Models from database
     * @param conn Database Connection
     * @return Array of Models
     */
    private ArrayList<Object[]> loadModels(Connection conn) {
		//Method Name
		String szMethod = "loadModels()";
		//Result
		Statement stmt = null;
		ResultSet rsSet = null;
		//Load from database, baby.
		try
		{
			m_logger.log(szMethod, "Started");
			ArrayList<Object[]> alResults = new ArrayList<Object[]>();
			boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
			List<String> localNetworks = getLocalNetworks(conn);
			if (!isMDSYSnetAvailable && (localNetworks == null || localNetworks.size() == 0)) {
				return alResults;
			}
			
			String szQuery = "select model_id, model_name, owner, 'MDSYS' as net_name from MDSYS.rdf_model$ where model_id > 0";
			//iterate through all local networks and generate query for them
			if (localNetworks != null && localNetworks.size() > 0) {
				for (int i = 0; i < localNetworks.size(); i++) {
					String netName = localNetworks.get(i);
					//if MDSYS (base) network is not available, we must start our query with local network
					if (i == 0 && !isMDSYSnetAvailable) {
						szQuery = "select model_id, model_name, owner, '" + netName + "' as net_name from " + netName + "#rdf_model$ where model_id > 0";
					} else {
						szQuery += "\nunion all\nselect model_id, model_name, owner, '" + netName + "' as net_name from " + netName + "#rdf_model$ where model_id > 0";
					}
				}
			}
			m_logger.log(szMethod, szQuery);
			stmt = conn.createStatement();
			rsSet = stmt.executeQuery(szQuery);
			m_logger.log(szMethod, "Query executed");
			while (rsSet.next()) 
			{
				Object objResult[] = new Object[5];
				objResult[0] = rsSet.getString("model_id");
				objResult[1] = rsSet.getString("model_name");
				objResult[2] = rsSet.getString("owner");
				objResult[3] = rsSet.getString("net_name");
				objResult[4] = new Boolean(false);
				alResults.add(objResult.clone());
			}
			m_logger.log(szMethod, "Finished");
			return alResults;
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return null;
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}		
	}
	
    /**
     * Load Models from database
     * @param conn Database Connection
     * @param szEnt Entailment Name (can be with network name prefix)
     * @return Array of Models
     */
    private ArrayList<Object[]> loadModels(Connection conn, String szEnt) {
		//Method Name
		String szMethod = "loadModels()";
		//Result
		PreparedStatement stmt = null;
		ResultSet rsSet = null;
		//List of Models
		ArrayList<String> alModels = new ArrayList<String>();
		//Remove possible network name prefix
		String entName = extractRealEntailmentName(szEnt);
		String networkName = extractNetworkName(szEnt);
		String prefix = getObjectPrefixForQuery(networkName);
		//Load from database, baby.
		try
		{
			m_logger.log(szMethod, "Started");
			String szQuery = "select DATA_NAME, DATA_TYPE from " + prefix + "rdf_rules_index_datasets where index_name = ?";
			m_logger.log(szMethod, szQuery);
			stmt = conn.prepareStatement(szQuery);
			stmt.setString(1, entName);
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query executed");
			while (rsSet.next()) 
			{
				String szResult = rsSet.getString("DATA_TYPE");
				if (szResult.toUpperCase().equals("MODEL"))
				{
					alModels.add(rsSet.getString("DATA_NAME"));
				}
			}
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return null;
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}
		//Get Actual Result
		try
		{
			//Query Script
			String szQuery = "select model_id, model_name, owner from " + prefix + "rdf_model$ where ";
			//Predicate
			for (int iCount = 0; iCount < alModels.size(); iCount++)
			{
				szQuery = szQuery + "model_name = ? ";
				if((iCount + 1) < alModels.size())
				{
					szQuery = szQuery + " or ";
				}
			}
			m_logger.log(szMethod, szQuery);
			stmt = conn.prepareStatement(szQuery);
			for (int iCount = 0; iCount < alModels.size(); iCount++)
			{
				stmt.setString(iCount + 1, alModels.get(iCount));
			}
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query executed");
			ArrayList<Object[]> alResults = new ArrayList<Object[]>();
			while (rsSet.next()) 
			{
				Object objResult[] = new Object[4];
				objResult[0] = rsSet.getString("model_id");
				objResult[1] = rsSet.getString("model_name");
				objResult[2] = rsSet.getString("owner");
				if (networkName == null ) {
					objResult[3] = "MDSYS";
				} else {
					objResult[3] = networkName;
				}
				alResults.add(objResult.clone());
			}
			m_logger.log(szMethod, "Finished");
			return alResults;
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return null;
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}
		
	}
	
    /**
     * Load Rulebases from database
     * @param conn Database Connection
     * @return Array of rules
     */
	private ArrayList<Object[]> loadRules(Connection conn) {
		//Method Name
		String szMethod = "loadRules()";
		//Result
		Statement stmt = null;
		ResultSet rsSet = null;
		//Load from database, baby.
		try
		{
			m_logger.log(szMethod, "Started");
			ArrayList<Object[]> alResults = new ArrayList<Object[]>();
			//Load Network Information
			boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
			List<String> localNetworks = getLocalNetworks(conn);
			if (!isMDSYSnetAvailable && (localNetworks == null || localNetworks.size() == 0)) {
				return alResults;
			}
			//Build query
			String szQuery = "select owner, rulebase_name, status, 'MDSYS' as net_name from MDSYS.rdf_rulebase_info";
			if (localNetworks != null && localNetworks.size() > 0) {
				for (int i = 0; i < localNetworks.size(); i++) {
					String netName = localNetworks.get(i);
					//if MDSYS (base) network is not available, we must start our query with local network
					if (i == 0 && !isMDSYSnetAvailable) {
						szQuery = "select owner, rulebase_name, status, '" + netName + "' as net_name from " + netName + "#rdf_rulebase_info";
					} else {
						szQuery += "\nunion all\nselect owner, rulebase_name, status, '" + netName + "' as net_name from " + netName + "#rdf_rulebase_info";
					}
				}
			}
			//Query exec
			m_logger.log(szMethod, szQuery);
			stmt = conn.createStatement();
			rsSet = stmt.executeQuery(szQuery);
			m_logger.log(szMethod, "Query executed");
			while (rsSet.next()) 
			{
				Object objResult[] = {rsSet.getString("rulebase_name").toString(),
				rsSet.getString("owner").toString(),
				rsSet.getString("status").toString(),
				rsSet.getString("net_name").toString(),
				new Boolean(false)};
				alResults.add(objResult.clone());
			}
			m_logger.log(szMethod, "Finished");
			return alResults;
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return new ArrayList<Object[]>();
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}
	}

	private ArrayList<Object[]> loadRules(Connection conn, String szEnt) {
		//Method Name
		String szMethod = "loadRules()";
		//Result
		PreparedStatement stmt = null;
		ResultSet rsSet = null;
		//List of Rulebases
		ArrayList<String> alRules = new ArrayList<String>();
		//Get data
		String entName = extractRealEntailmentName(szEnt);
		String networkName = extractNetworkName(szEnt);
		String prefix = getObjectPrefixForQuery(networkName);
		//Load from database, baby.
		try
		{
			m_logger.log(szMethod, "Started");
			String szQuery = "select DATA_NAME, DATA_TYPE from " + prefix + "rdf_rules_index_datasets where index_name = ?";
			m_logger.log(szMethod, szQuery);
			stmt = conn.prepareStatement(szQuery);
			stmt.setString(1, entName);
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query executed");
			while (rsSet.next()) 
			{
				String szResult = rsSet.getString("DATA_TYPE");
				if (szResult.toUpperCase().equals("RULEBASE"))
				{
					alRules.add(rsSet.getString("DATA_NAME"));
				}
			}
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return new ArrayList<Object[]>();
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}
		//get actual data
		try
		{
			m_logger.log(szMethod, "Started");
			//No size
			if (alRules.size() < 1)
			{
				return new ArrayList<Object[]>();
			}
			String szQuery = "select owner, rulebase_name, status from " +prefix+ "rdf_rulebase_info where ";
			for (int iCount = 0; iCount < alRules.size(); iCount++)
			{
				szQuery = szQuery + "rulebase_name = ? ";
				if((iCount + 1) < alRules.size())
				{
					szQuery = szQuery + " or ";
				}
			}
			m_logger.log(szMethod, szQuery);
			stmt = conn.prepareStatement(szQuery);
			for (int iCount = 0; iCount < alRules.size(); iCount++)
			{
				stmt.setString(iCount + 1, alRules.get(iCount));
			}
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query executed");
			ArrayList<Object[]> alResults = new ArrayList<Object[]>();
			if (networkName == null) networkName = "MDSYS"; 
			while (rsSet.next()) 
			{
				Object objResult[] = {rsSet.getString("rulebase_name").toString(),
					rsSet.getString("owner").toString(),
					rsSet.getString("status").toString(),
					networkName};
				alResults.add(objResult.clone());
			}
			m_logger.log(szMethod, "Finished");
			return alResults;
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return new ArrayList<Object[]>();
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}		
	}
	
    /**
     * Checks whether entailment name is still unused
     * @param szEnt Entailment name to be checked
     * @return isAvailable true or false
     */
    private boolean isEntailmentAvailable(Connection conn, String szEnt) {
		//Method Name
		String szMethod = "isEntailmentAvailable()";
		//Result
		PreparedStatement stmt = null;
		ResultSet rsSet = null;
		
		//Get info
		String entName = extractRealEntailmentName(szEnt);
		String networkName = extractNetworkName(szEnt);
		String prefix = getObjectPrefixForQuery(networkName);
		
		try
		{
			m_logger.log(szMethod, "Started");
			String szQuery = "select INDEX_NAME from " + prefix + "sem_rules_index_datasets where INDEX_NAME = ?";
			m_logger.log(szMethod, szQuery);
			stmt = conn.prepareStatement(szQuery);
			stmt.setString(1, entName);
			rsSet = stmt.executeQuery();
			m_logger.log(szMethod, "Query executed");
			boolean bResult = rsSet.next();
			m_logger.log(szMethod, "Finished");
			//Result
			if (bResult)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch(Exception ex) 
		{
			m_logger.error(szMethod, ex);
			return false;
		}
		finally
		{
			quietlyClose(stmt, rsSet);
		}		
	}
    
	 private boolean createEntailment(Connection conn, String szNewEntailment, Object[] objModels, Object[] objRules) {
		 //Method Name
		 String szMethod = "createEntailment()";
		//Query Material
		CallableStatement stmt = null;
		//Log Query
		m_logger.log(szMethod, "Started");
		
		//Extract real name
		String entName = extractRealEntailmentName(szNewEntailment);
		String networkName = extractNetworkName(szNewEntailment);
		boolean bWasAvailable = isEntailmentAvailable(conn, szNewEntailment);
		
		//Calling to database engine
		try
		{
			 String szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.create_entailment(index_name_in => ?, models_in => sem_models(";
			 //Generating Query
			 for (int iCount = 0; iCount < objModels.length; iCount++)
			 {
				  szQueryVM = szQueryVM + "?";
				  //Adding Comma
				  if ((iCount + 1) < objModels.length)
				  {
					  szQueryVM = szQueryVM + ",";
				  }
			}
			 szQueryVM = szQueryVM + ")";
			 if (objRules.length > 0)
			 {
				  //Adding Rulebases
				  szQueryVM = szQueryVM + ", rulebases_in => sem_rulebases(";
				  for (int iCount = 0; iCount < objRules.length; iCount++)
				  {
					  szQueryVM = szQueryVM + "?";
					  //Adding Comma
					  if ((iCount + 1) < objRules.length)
					  {
						  szQueryVM = szQueryVM + ",";
					  }
				  }
				  szQueryVM = szQueryVM + ")";
			 }
			 else 
			 {
				 szQueryVM = szQueryVM + ", rulebases_in => null";
			 }
			 String szNetOwner = null;
			 if (networkName != null) {
				 if (networkName.equalsIgnoreCase("MDSYS")) {
					 szQueryVM = szQueryVM + ", passes => 0, network_owner => 'MDSYS', network_name => null";
				 } else {
					 szQueryVM = szQueryVM + ", passes => 0, network_owner => ?, network_name => ?";
					 szNetOwner = conn.getMetaData().getUserName().toUpperCase();
				 }
			 }
			 szQueryVM = szQueryVM + "); end;";
			 m_logger.log(szMethod, szQueryVM);
			 m_logger.log(szMethod, "Creating statement");
			 stmt = conn.prepareCall(szQueryVM);
			 //Bind entailment name, models and rulebases in order
			 int iParam = 1;
			 stmt.setString(iParam++, entName);
			 for (int iCount = 0; iCount < objModels.length; iCount++)
			 {
				 stmt.setString(iParam++, String.valueOf(objModels[iCount]));
			 }
			 for (int iCount = 0; iCount < objRules.length; iCount++)
			 {
				 stmt.setString(iParam++, String.valueOf(objRules[iCount]));
			 }
			 if (szNetOwner != null)
			 {
				 stmt.setString(iParam++, szNetOwner);
				 stmt.setString(iParam++, networkName);
			 }
			 //Execute
			 stmt.execute();
			 m_logger.log(szMethod, "Executed statement");
			 m_logger.log(szMethod, "Query create entailment executed");
			 return true;
		}
		 catch(Exception ex) {
			 //Log Error
			 m_logger.error(szMethod, ex);
			 //Set Error
			 setError(ex);
			 //Remove entailment that may have been partially created
			 if (bWasAvailable)
			 {
				 dropEntailmentNoError(conn, szNewEntailment);
			 }
			 return false;
		 }
	     finally {
	    	 //Closing
	    	 quietlyClose(stmt);   	 
	    }	    
	 }
	
	 private boolean createAdvanceEntailment(Connection conn, String szNewEntailment, String szDestModel, Object objModels[], Object objRules[], Object objComp[], Object[] objOptions, boolean[] bEnable, int iDOP, int iHash) {
		 //Method Name
		 String szMethod = "createAdvanceEntailment()";
		 //Query Material
		 CallableStatement stmt = null;
		 String entName = extractRealEntailmentName(szNewEntailment);
		 String networkName = extractNetworkName(szNewEntailment);
		 boolean bWasAvailable = isEntailmentAvailable(conn, szNewEntailment);
		 //Calling to database engine
		 try
		 {
			  String szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.create_entailment(index_name_in => ?, models_in => sem_models(";
			  //Generating Query
			  for (int iCount = 0; iCount < objModels.length; iCount++)
			  {
				   szQueryVM = szQueryVM + "?";
				   //Adding Comma
				   if ((iCount + 1) < objModels.length)
				   {
					   szQueryVM = szQueryVM + ",";
				   }
			 	}
			  // Adding Rule Base
			  szQueryVM = szQueryVM + ")";
			  if (objRules.length > 0)
			  {
				   //Adding Rulebases
				   szQueryVM = szQueryVM + ", rulebases_in => sem_rulebases(";
				   for (int iCount = 0; iCount < objRules.length; iCount++)
				   {
					   szQueryVM = szQueryVM + "?";
					   //Adding Comma
					   if ((iCount + 1) < objRules.length)
					   {
						   szQueryVM = szQueryVM + ",";
					   }
				   }
				   szQueryVM = szQueryVM + ")";
			  }
			  else 
			  {
				  szQueryVM = szQueryVM + ", rulebases_in => null";
			  }
			  szQueryVM = szQueryVM + ", passes => 0";			  
			  
			  
			  //Adding Comp
			  String szComp = null;
			  if (objComp.length > 0)
			  {
				   szQueryVM = szQueryVM + ", inf_components_in => ?";
				   szComp = "";
				   for (int iCount = 0; iCount < objComp.length; iCount++)
				   {
					   szComp = szComp + objComp[iCount];
					   //Adding Comma
					   if ((iCount + 1) < objComp.length)
					   {
						   szComp = szComp + ",";
					   }
				   }
			  }
			  
			  
			  //Adding Options
			  String szOptions = null;
			  if (bEnable[0] || bEnable[1] || bEnable[2] || objOptions.length > 0)
			  {
				   szQueryVM = szQueryVM + ", options => ?";
				   szOptions = "";
			  }
			  //Adding Option param
			  if (bEnable[0] || bEnable[1] || bEnable[2])
			  {
				   if (bEnable[0])
				   {
					   szOptions = szOptions + "DOP=" + iDOP;
					   if (bEnable[1] || bEnable[2])
					   {
						   szOptions = szOptions + ",";
					   }
				   }
				   //Part Hash 
				   if (bEnable[1])
				   {
					   szOptions = szOptions + "HASH_PART=" + iHash;
					   if (bEnable[2])
					   {
						   szOptions = szOptions + ",";
					   }	   
				   }
				   //Enable Dest Model Name
				   if (bEnable[2])
				   {
					   szOptions = szOptions + "DEST_MODEL=" + szDestModel;
				   }
				   if (objOptions.length > 0)
				   {
					   szOptions = szOptions + ",";
				   }
			  }
			  //Additional Options
			  if (objOptions.length > 0)
			  {
				   for (int iCount = 0; iCount < objOptions.length; iCount++)
				   {
					   szOptions = szOptions + objOptions[iCount] + "=T";
					   //Adding Comma
					   if((iCount + 1) < objOptions.length)
					   {
						   szOptions = szOptions + ",";
					   }
				   }
			  }
			  String szNetOwner = null;
			  if (networkName != null) {
					 if (networkName.equalsIgnoreCase("MDSYS")) {
						 szQueryVM = szQueryVM + ", network_owner => 'MDSYS',network_name => null";
					 } else {
						 szQueryVM = szQueryVM + ", network_owner => ?,network_name => ?";
						 szNetOwner = conn.getMetaData().getUserName().toUpperCase();
					 }
				}
			  szQueryVM = szQueryVM + "); end;";
			  m_logger.log(szMethod, szQueryVM);
			  //Creating CallableStatement
			  m_logger.log(szMethod, "Creating statement");
			  stmt = conn.prepareCall(szQueryVM);
			  //Bind entailment name, models and rulebases in order
			  int iParam = 1;
			  stmt.setString(iParam++, entName);
			  for (int iCount = 0; iCount < objModels.length; iCount++)
			  {
				  stmt.setString(iParam++, String.valueOf(objModels[iCount]));
			  }
			  for (int iCount = 0; iCount < objRules.length; iCount++)
			  {
				  stmt.setString(iParam++, String.valueOf(objRules[iCount]));
			  }
			  if (szComp != null)
			  {
				  stmt.setString(iParam++, szComp);
			  }
			  if (szOptions != null)
			  {
				  stmt.setString(iParam++, szOptions);
			  }
			  if (szNetOwner != null)
			  {
				  stmt.setString(iParam++, szNetOwner);
				  stmt.setString(iParam++, networkName);
			  }
			  //Execute
			  stmt.execute();
			  m_logger.log(szMethod, "Executed statement");
			  m_logger.log(szMethod, "Query create entailment executed");
			  return true;
		 }
		  catch (Exception ex)  {
			  //Log Error
			  m_logger.error(szMethod, ex);
			  //Set Error
			  setError(ex);
			  //Remove entailment that may have been partially created
			  if (bWasAvailable)
			  {
				  dropEntailmentNoError(conn, szNewEntailment);
			  }
			  return false;
		 }
	     finally {
	    	 //Closing
	    	 quietlyClose(stmt);   	 
	    }	 
	 }
	 
	public boolean dropEntailment(Connection conn, String szEnt) {
		//Method Name
		String szMethod = "dropEntailment()";
		//Query Material
		CallableStatement stmt = null;
		//Extract name and network
		String entName = extractRealEntailmentName(szEnt);
		String networkName = extractNetworkName(szEnt);
		//Calling to database engine
		try
		{
			String szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.drop_entailment(?); end;";
			String szNetOwner = null;
			if (networkName != null) {
				
				 if (networkName.equalsIgnoreCase("MDSYS")) {
					 szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.drop_entailment(?, network_owner => 'MDSYS',network_name => null); end;";
				 } else {
					 szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.drop_entailment(?, network_owner => ?,network_name => ?); end;";
					 szNetOwner = conn.getMetaData().getUserName().toUpperCase();
				 }
			}
			m_logger.log(szMethod, szQueryVM);
			//Creating CallableStatement
			m_logger.log(szMethod, "Creating statement");
			stmt = conn.prepareCall(szQueryVM);
			//Execute
			m_logger.log(szMethod, "Executing statement");
			stmt.setString(1, entName);
			if (szNetOwner != null) {
				stmt.setString(2, szNetOwner);
				stmt.setString(3, networkName);
			}
			stmt.execute();
			m_logger.log(szMethod, "Executed statement");
			m_logger.log(szMethod, "Query for Entailment Delete executed");
			return true;
		}
		catch(Exception ex) 
		{
			//Log Error
	 		m_logger.error(szMethod, ex);
	 		//Set Error
	 		setError(ex);
	 		return false;
		}
	    finally {
	    	 //Closing
	    	 quietlyClose(stmt);   	 
	    }	 
	}
	
	public boolean dropEntailmentNoError(Connection conn, String szEnt) {
		//Method Name
		String szMethod = "dropEntailmentNoError()";
		//Query Material
		CallableStatement stmt = null;
		
		String entName = extractRealEntailmentName(szEnt);
		String networkName = extractNetworkName(szEnt);
		//Calling to database engine
		try
		{
			String szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.drop_entailment(?); end;";
			String szNetOwner = null;
			if (networkName != null) {
				
				 if (networkName.equalsIgnoreCase("MDSYS")) {
					 szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.drop_entailment(?, network_owner => 'MDSYS',network_name => null); end;";
				 } else {
					 szQueryVM = "begin execute immediate 'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' NLS_TERRITORY= ''AMERICA'''; sem_apis.drop_entailment(?, network_owner => ?,network_name => ?); end;";
					 szNetOwner = conn.getMetaData().getUserName().toUpperCase();
				 }
			}
			m_logger.log(szMethod, szQueryVM);
			//Creating CallableStatement
			m_logger.log(szMethod, "Creating statement");
			stmt = conn.prepareCall(szQueryVM);
			//Execute
			m_logger.log(szMethod, "Executing statement");
			stmt.setString(1, entName);
			if (szNetOwner != null) {
				stmt.setString(2, szNetOwner);
				stmt.setString(3, networkName);
			}
			stmt.execute();
			m_logger.log(szMethod, "Executed statement");
			m_logger.log(szMethod, "Query for Entailment Delete executed");
			return true;
		}
		catch(Exception ex) 
		{
    	 return false;
		}
	     finally {
	    	 //Closing
	    	 quietlyClose(stmt);   	 
	    }	 
	}	
	//Cleaning up
	private void quietlyClose(Statement stmnt) { 
        try {
        	stmnt.close();
        } catch(Exception e) {
        	
        }
        stmnt = null;
    }
	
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

	
    /**
     * Return strings with to be used inside select statements instead empty natwork# we will return MDSYS. 
     * @param networkName
     * @return
     */
    private String getObjectPrefixForQuery(String networkName) {
    	String prefix = "MDSYS.";
		if (networkName != null && !networkName.equalsIgnoreCase("MDSYS")) {
			prefix = networkName + "#";
		}
		return prefix;
    }
    
    /**
     * Get List of local networks available for this user
     * @return String list
     * @throws SQLException 
     */
    private List<String> getLocalNetworks(Connection conn) throws SQLException  {
		// Method Name
		String szMethod = "getLocalNetworks()";
		// List of Networks
		java.util.List<String> list = new java.util.ArrayList<String>();
		// Access Statement
		try {
			// Log
			m_logger.log("getLocalNetworks()", "Started");

			// Get networks
			list = JdbcUtils.getLocalNetworks(conn);
		} catch (Exception ex) {
			// Throw this down
			throw ex;
		} finally {
			m_logger.log("getLocalNetworks()", "Finished");
		}
		// Result
		return list;
	}
    
    /**
     * Extract real entailment name from networkName prefixed entailment string. If string = "ENT_NAME1" then "ENT_NAME1"
     * will be returned If string = "NETWORK#ENT_NAME1" then "ENT_NAME1" will ne returned
     * @param entName
     * @return
     */
    private String extractRealEntailmentName(final String entName) {
		if (entName == null) return null;
		int idx = entName.indexOf("#");
		if (idx == -1) return entName;
		return entName.substring(idx + 1);
    }
    
    /**
     * Extract network name from network name prefixed entailment string If string = "ENT_NAME1"
     * then null will ne returned If string = "NETWORK#ENT_NAME1" then "NETWORK" will ne returned
     * @param entName
     * @return
     */
    private String extractNetworkName(final String entName) {
		if (entName == null) return null;
		int idx = entName.indexOf("#");
		if (idx == -1) return null;
		return entName.substring(0, idx);
    }
}
