/*
 * Reads the routing data version from the database table SDO_ROUTER_DATA_VERSION into a static
 * field shared by all callers. If the table is absent or a query throws, the built-in default
 * stays. The constructor must run before getRouterDataVersion or is10g reflect the database. A
 * major version other than 10 or 11, or more than one row, raises RoutingEngineException once
 * resources are closed.
 */
package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.spatial.router.engine.RoutingEngineException;

public class RouterVersion {
    
    private static String routerVersion   = "11.2.0.2.6";
    private static String dataVersion     = "10.2.0.4.0";

    public RouterVersion(RouterDataSource ds) { 
      Connection conn = null;
      Statement stmt = null;
      ResultSet rset = null;
      String error = null;
      try {
        conn = ds.getConnection();
        stmt = conn.createStatement();
        rset = stmt.executeQuery("SELECT COUNT(*) FROM TAB where TNAME='SDO_ROUTER_DATA_VERSION'");
        if (rset.next()) {
          if (rset.getInt(1) > 0) {
            rset = stmt.executeQuery("SELECT data_version FROM SDO_ROUTER_DATA_VERSION");
            if (rset.next())
              dataVersion = rset.getString(1);
            String version = dataVersion.indexOf(".") < 0 ? "" : dataVersion.substring(0, dataVersion.indexOf("."));
            if ((version.compareTo("11") != 0) && (version.compareTo("10") != 0))
              error = "unsupported data version " + dataVersion;
            // A second row means several versions; it is reported only when the first version
            // passed.
            if (rset.next() && (error == null))
              error = "muliple data versions found";
          }
        }
        rset.close();
        stmt.close();
        conn.close();
      } catch(Exception e) {
        // leave Data Version as default specified above
      } finally {
        try { if (rset != null) rset.close(); } catch (Exception e) {}
        try { if (stmt != null) stmt.close(); } catch (Exception e) {}
        try { if (conn != null) conn.close(); } catch (Exception e) {}
      }
      // Thrown outside the try so the catch-all above cannot swallow it.
      if (error != null)
        throw new RoutingEngineException("[REE-0140: Routerserver data version table corrupted: " + error);
    }
    
    public static String getRouterVersion() {
        return routerVersion;
    }

    public static String getRouterDataVersion() {
        return dataVersion;
    } 
 
    public boolean is10g() {
        // True only when the text before the first dot is exactly "10", as in the default
        // "10.2.0.4.0".
        String version = dataVersion.substring(0, dataVersion.indexOf(".")); 
        if (version.compareTo("10") == 0)
          return true;
        return false;
    }
 
}
