/*
 * Answers questions about an Oracle database over a JDBC connection: whether its release is 19 (or
 * 19.3) and later, judged from the metadata product version string; whether MDSYS objects for RDF
 * appear in all_objects; which schema-local networks exist; and which non-SYS tablespaces the user
 * has. Each query method closes its result set and statement in a finally block through the quiet
 * close helper. Failures are logged through AgnesDebugUtils and become false or a partial list,
 * except in getLocalNetworks, which rethrows.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class JdbcUtils {
	
	public static boolean isDB_19_OrAfter(Connection conn){
		
		try{
			DatabaseMetaData meta = conn.getMetaData();
			String dbVersion = meta.getDatabaseProductVersion();
			// Only the text from the first "Version " onward (found case-insensitively) is kept,
			// so the checks below look at that part; a string ending in "Version 19.3.0.0.0"
			// becomes "Oracle Database Version 19.3.0.0.0".
			int idx = dbVersion.toUpperCase().indexOf("VERSION ");
			if(idx > -1){
				dbVersion = "Oracle Database " + dbVersion.substring(idx);	
			}
			// Only 11, 12 and 18 releases are rejected, so any string with none of these numbers,
			// even an unfamiliar format, counts as 19 or later.
			if((dbVersion.indexOf(" 11.") > 0 || dbVersion.indexOf(" 12.") > 0 || dbVersion.indexOf(" 18.") > 0)){
				return false;
			}
			
			// Otherwise a database version 19c or after. 		

		} catch(Exception ex) {
			AgnesDebugUtils.getInstance().log("isDB_19_OrAfter", ex.getMessage());
			// A failure to read the metadata is treated as an older release.
			return false;
		}
		
		return true;

	}
	
	public static boolean isDB_19_3_OrAfter(Connection conn){
		
		try{
			DatabaseMetaData meta = conn.getMetaData();
			String dbVersion = meta.getDatabaseProductVersion();
			int idx = dbVersion.toUpperCase().indexOf("VERSION ");
			if(idx > -1){
				dbVersion = "Oracle Database " + dbVersion.substring(idx);	
			}
			// Adds 19.0, 19.1 and 19.2 to the rejected set; with "Version 19.3.0.0.0" none of the
			// patterns match and the method returns true.
			if((dbVersion.indexOf(" 11.") > 0 || dbVersion.indexOf(" 12.") > 0 || 
					dbVersion.indexOf(" 18.") > 0 || dbVersion.indexOf(" 19.0") > 0 || dbVersion.indexOf(" 19.1.") > 0 || dbVersion.indexOf(" 19.2.") > 0)){
				return false;
			}
			
			// Otherwise a database version 19.3 or after. 		

		} catch(Exception ex) {
			AgnesDebugUtils.getInstance().log("isDB_19_3_OrAfter", ex.getMessage());
			return false;
		}
		
		return true;

	}
	
	public static boolean isRDFpackageAvailable(Connection conn){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// True only when a TYPE named SDO_RDF_TRIPLE_S owned by MDSYS is visible to this user in
		// all_objects; no row or any error gives false.
		String query = "select object_name from all_objects where object_name=? and owner=? and object_type=?";
		try{
			stmt = conn.prepareStatement(query);
			stmt.setString(1, "SDO_RDF_TRIPLE_S");
			stmt.setString(2, "MDSYS");
			stmt.setString(3, "TYPE");
			rs = stmt.executeQuery();
			if(!rs.next()){
				return false;
			}
			
		} catch(Exception ex) {
			AgnesDebugUtils.getInstance().log("isRDFpackageAvailable", ex.getMessage());
			return false;
		} finally{
			quietCloseResultsetAndStatment(rs, stmt);
		}
		
		return true;
	}
	
	public static boolean isMDSYSnetworkAvailable(Connection conn){
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Same lookup as isRDFpackageAvailable, but for a VIEW named RDF_MODEL$ owned by MDSYS.
		String query = "select object_name from all_objects where object_name=? and owner=? and object_type=?";
		try{
			stmt = conn.prepareStatement(query);
			stmt.setString(1, "RDF_MODEL$");
			stmt.setString(2, "MDSYS");
			stmt.setString(3, "VIEW");
			rs = stmt.executeQuery();
			if(!rs.next()){
				return false;
			}
			
		} catch(Exception ex) {
			AgnesDebugUtils.getInstance().log("isMDSYSnetworkAvailable", ex.getMessage());
			return false;
		} finally{
			quietCloseResultsetAndStatment(rs, stmt);
		}
		
		return true;
	}
	
	public static List<String> getLocalNetworks(Connection conn) throws SQLException{
	       PreparedStatement stmt = null;
	       ResultSet rs = null;
		   // A network counts only when one owner has a view ending in #RDF_MODEL$ and tables
		   // ending in #RDF_LINK$ and #RDF_VALUE$ that share the same prefix before the first '#'.
		   String getLocalNetworks = "select rm.view_name, rm.owner \n"
	         + "   from sys.all_views rm, sys.all_tables rl, sys.all_tables rv\n"
	         + "   where rm.view_name like '%#RDF_MODEL$'\n" 
	         + "   and rl.table_name like '%#RDF_LINK$'\n" 
	         + "   and rv.table_name like '%#RDF_VALUE$'\n" 
	         + "   and rm.owner = rl.owner\n" 
	         + "   and rm.owner = rv.owner\n" 
	         + "   and substr(rm.view_name,1,instr(rm.view_name,'#')-1) = substr(rl.table_name,1,instr(rl.table_name,'#')-1)\n" 
	         + "   and substr(rm.view_name,1,instr(rm.view_name,'#')-1) = substr(rv.table_name,1,instr(rv.table_name,'#')-1)";

           List<String> list = new ArrayList<String>();
	       try{
	   		stmt = conn.prepareStatement(getLocalNetworks);
	   		rs = stmt.executeQuery();
	   		while(rs.next()){
	   			String viewName = rs.getString(1);
	   			int idx = viewName.indexOf ("#");
	   			// Keeps the prefix, so NET1#RDF_MODEL$ gives NET1; a name starting with '#' is
	   			// skipped. The owner column is not read and duplicates are not removed.
	   			if(idx > 0){
	   				list.add(viewName.substring(0, idx));
	   			}
	   		}
	   	} catch(Exception ex) {
			AgnesDebugUtils.getInstance().log("getLocalNetworks", ex.getMessage());
	   		// Unlike the other helpers, the error is logged and then passed on to the caller.
	   		throw ex;
	   	} finally{
	           quietCloseResultsetAndStatment(rs, stmt);
	       }
	       return list;

	}	
	
	public static List getUserTablespaceNames(Connection conn){
		List<String> names = new ArrayList<String>();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Names come back sorted, leaving out any tablespace whose name starts with SYS.
		String query = "select tablespace_name from user_tablespaces where tablespace_name not like 'SYS%' order by tablespace_name";
		
		try{
			stmt = conn.prepareStatement(query);
			
			rs = stmt.executeQuery();
			
			while(rs.next()){
				names.add(rs.getString(1));
			}
			
		} catch(Exception ex) {
			AgnesDebugUtils.getInstance().log("getUserTablespaceNames", ex.getMessage());
			// Returns whatever rows were read before the failure, possibly none.
			return names;// Ignored.
		} finally{
			quietCloseResultsetAndStatment(rs, stmt);
		}
		
		return names;
	}
	
	/**
	 * Closes the result set before the statement; each close is tried on its own with its error
	 * ignored, so one failing still lets the other close, and nulls left by a failed prepare are
	 * skipped.
	 */
	private static void quietCloseResultsetAndStatment(ResultSet rs, PreparedStatement stmt){
		if(rs != null){
			try{
				rs.close();
			}
			catch(Exception e){
				// Don't care.
			}
		}
		
		if(stmt != null){
			try{
				stmt.close();
			}
			catch(Exception e){
				// Don't care.
			}
		}
	}

}
