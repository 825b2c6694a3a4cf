/*
 * Reads the RDF models and rulebases visible through a JDBC connection for the attachment dialog.
 * Each public getter calls a private loader, which asks JdbcUtils whether the MDSYS network exists
 * and which local networks exist. The loader builds one union all query across those networks and
 * turns each row into an object array ending in a false selection flag. Loaders return an empty
 * list when no network exists and null on any failure; the getters turn both into null.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.attachments;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

public class AttachmentModel 
{
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	public Object[][] getRealModels(Connection conn)
	{
		ArrayList arrResult = loadRealModels(conn);
		if (arrResult == null || arrResult.size() < 1) return null;
		
		// The loop replaces these inner arrays, so each row is a copy of the loader's five-element
		// array: id, name, owner, network, false.
		Object[][] objResult = new Object[arrResult.size()][4];
		
		for (int iCount = 0; iCount < arrResult.size(); iCount ++)
		{
			Object[] objData=(Object[])arrResult.get(iCount);
			objResult[iCount] = objData.clone();
		}
		
		return objResult;
	}
	
	public Object[][] getRulebases(Connection conn)
	{
		ArrayList arrResult = loadRules(conn);
		if (arrResult == null || arrResult.size() < 1) return null;
		
		// Rows are copies of the loader's arrays: rulebase name, owner, status, network, false.
		Object[][] objResult = new Object[arrResult.size()][4];
		
		for (int iCount = 0; iCount < arrResult.size(); iCount ++)
		{
			Object[] objData=(Object[])arrResult.get(iCount);
			objResult[iCount] = objData.clone();
		}
		
		return objResult;
	}
	
	
	private ArrayList loadRealModels(Connection conn)
	{
		String szMethod = "loadRealModels()";
		Statement stmt = null;
        ResultSet rsSet = null;
		
		try
		{
			m_logger.log(szMethod, "Started");
			ArrayList m_alResult = new ArrayList();

			boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
			List<String> localNetworks = getLocalNetworks(conn);
			
			// With neither MDSYS nor any local network there is nothing to query, and an empty
			// list is returned rather than null.
			if((!isMDSYSnetAvailable) && ((localNetworks == null) || (localNetworks.size() == 0)))
			{
				// we do not have any networks available.. hence no need to do anything
				return m_alResult;
			}
			String szQuery="select model_id, model_name, owner, 'MDSYS' as net_name from MDSYS.rdf_model$ where model_id > 0";
			// Each local network adds a branch reading NAME#rdf_model$, and when MDSYS is absent
			// the first network replaces the MDSYS base query. E.g. MDSYS with networks A and B
			// gives three branches joined by union all; without MDSYS, only A and B. Every branch
			// skips model_id 0 and below.
			if((localNetworks != null) && (localNetworks.size() > 0))
			{
				for(int i=0;  i < localNetworks.size(); i++)
				{
					String netName = localNetworks.get(i);
					if((i == 0) && (!isMDSYSnetAvailable))
						szQuery ="select model_id, model_name, owner, '"+netName+"' as net_name from "+netName+"#rdf_model$ where model_id > 0";
					
					else 
						szQuery += "\nunion all\nselect model_id, model_name, owner, '"+netName+"' as net_name from "+netName+"#rdf_model$ where model_id > 0";
				}
			}

			m_logger.log(szMethod, szQuery);
			stmt = conn.createStatement();
            rsSet = stmt.executeQuery(szQuery);

			m_logger.log(szMethod, "Query executed");
			while (rsSet.next())
			{
				// model_id is read as a string; the trailing false is the unticked flag shown in
				// the dialog's column 4.
				Object[] objResult= new Object[5];
				objResult[0] = rsSet.getString("model_id");
				objResult[1] = rsSet.getString("model_name");
				objResult[2] = rsSet.getString("owner");
				objResult[3] = rsSet.getString("net_name");
				objResult[4] = new Boolean(false);
				 
				
				m_alResult.add(objResult.clone());
			}

			return m_alResult;
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
			 
		}
		finally{
			// Runs on success and failure; each close is tried separately and its exception
			// swallowed, so a null statement or result set does no harm.
			quietlyClose(stmt, rsSet);
			m_logger.log(szMethod, "Finished");
		}
		
		return null;
	}

	private ArrayList loadRules(Connection conn)
	{
		String szMethod = "loadRules()";
		Statement stmt = null;
        ResultSet rsSet = null;
		
		try
		{
			m_logger.log(szMethod, "Started");

			ArrayList m_alResult = new ArrayList();
			boolean isMDSYSnetAvailable = JdbcUtils.isMDSYSnetworkAvailable(conn);
			List<String> localNetworks = getLocalNetworks(conn);
			
			if((!isMDSYSnetAvailable) && ((localNetworks == null) || (localNetworks.size() == 0)))
			{
				// we do not have any networks available.. hence no need to do anything
				return m_alResult;
			}
			String szQuery="select owner, rulebase_name, status, 'MDSYS' as net_name from MDSYS.rdf_rulebase_info";
			if((localNetworks != null) && (localNetworks.size() > 0))
			{
				for(int i=0;  i < localNetworks.size(); i++)
				{
					String netName = localNetworks.get(i);
					// Built the same way as the model query, using each network's
					// NAME#rdf_rulebase_info view.
					if((i == 0) && (!isMDSYSnetAvailable))
						szQuery ="select owner, rulebase_name, status, '"+netName+"' as net_name from "+netName+"#rdf_rulebase_info";
					
					else 
						szQuery += "\nunion all\nselect owner, rulebase_name, status, '"+netName+"' as net_name from "+netName+"#rdf_rulebase_info";
				}
			}

			m_logger.log(szMethod, szQuery);
			stmt = conn.createStatement();
            rsSet = stmt.executeQuery(szQuery);

			m_logger.log(szMethod, "Query executed");

			while (rsSet.next())
			{
				// Rulebase rows put the name first and have no id, which is why the dialog reads
				// rule names from column 0 and model names from column 1.
				Object[] objResult =
					{
						rsSet.getString("rulebase_name").toString(),
						rsSet.getString("owner").toString(),
						rsSet.getString("status").toString(), 
						rsSet.getString("net_name").toString(),	
						new Boolean(false)
					};

				m_alResult.add(objResult.clone());
			}

			return m_alResult;
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		finally{
			quietlyClose(stmt, rsSet);
			m_logger.log(szMethod, "Finished");
		}
		
		return null;
	}
	
	private void quietlyClose(Statement stmnt)
	{
		try{ stmnt.close(); } catch(Exception e){};
	    stmnt = null;
	}
	
	private void quietlyClose(Statement stmnt, ResultSet rsSet)
	{
		try{ rsSet.close(); } catch(Exception e){};
		try{ stmnt.close(); } catch(Exception e){};
	    stmnt = null;
	    rsSet = null;
	}

	
	private String getObjectPrefixForQuery(String networkName)
	{
		if((networkName == null)|| networkName.equalsIgnoreCase("MDSYS"))
			return "MDSYS.";
		
		else return networkName+"#";
	}
	
	/**
	 * Wraps JdbcUtils.getLocalNetworks with logging and passes any exception on; the loaders catch
	 * it and return null.
	 */
	private List<String> getLocalNetworks(Connection conn)throws SQLException
	{
		String szMethod = "getLocalNetworks()";
		
		List<String> list = new ArrayList<String>();

		try {
			m_logger.log(szMethod, "Started");
		
			list = JdbcUtils.getLocalNetworks(conn);
		}catch (Exception ex) {
			throw ex;
		}finally {
			m_logger.log(szMethod, "Finished");
		}
		
		return list;
	}
}
