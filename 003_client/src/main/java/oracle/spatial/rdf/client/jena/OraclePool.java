/*
 * Supplies Oracle wrappers over JDBC connections drawn from a DataSource fixed at construction.
 * That source is a caller-given OracleDataSource, a Universal Connection Pool data source set up
 * by reflection, or an OracleDataSource with implicit connection caching. Each constructor, once
 * the data source is set, borrows a connection and runs OracleUtils.addHelperFunctions on it,
 * turning any failure into a JenaException. getOracle hands out a new Oracle on a fresh connection
 * per call until close clears the data source.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.shared.JenaException;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;
import oracle.rdf.kv.client.jena.SimpleLog;

// Oracle connection pool
public class OraclePool 
{
	private DataSource ds = null;
	static SimpleLog log = SimpleLog.getLog(OraclePool.class);

	// accept a data source directly
	public OraclePool(OracleDataSource ds)
	{
		// The data source must be set before getOracle is called below, which throws if it is
		// still null.
		this.ds = ds;
		try
		{
			// test the server for help functions
			OracleUtils.addHelperFunctions(getOracle());
		}
		catch(Throwable t)
		{
			log.debug("Oracle: constructor ",t);
			throw new JenaException(t);
		}
	}

  public OraclePool(String szJdbcStr, String szUser,
                    String szPassword, boolean useUCP, String szUCPPoolName)
  {
    if (useUCP)
      {
        try
          {
            // need to use jar from ucp
            final Class<?> pds_clz = Class.forName("oracle.ucp.jdbc.PoolDataSource");
            // get a pool data source instance
            Class<?> pdsfactory_clz = Class.forName("oracle.ucp.jdbc.PoolDataSourceFactory");
            Method factory_method = pdsfactory_clz.getDeclaredMethod("getPoolDataSource");
            // The static factory is invoked with a null receiver. The pool is then told to build
            // its physical connections through OracleDataSource.
            Object oUCPPoolDataSource = factory_method.invoke(null);
            Method met = pds_clz.getDeclaredMethod("setConnectionFactoryClassName", new Class[] {String.class});
            met = pds_clz.getDeclaredMethod("setConnectionFactoryClassName", new Class[] {String.class});
            met.invoke(oUCPPoolDataSource, new Object[] {"oracle.jdbc.pool.OracleDataSource"});
            // name the connection pool
            met = pds_clz.getDeclaredMethod("setConnectionPoolName", new Class[] {String.class});
            met.invoke(oUCPPoolDataSource, new Object[] {szUCPPoolName});
            met = pds_clz.getDeclaredMethod("setURL", new Class[]{String.class});
            met.invoke(oUCPPoolDataSource, new Object[] {szJdbcStr});
            met = pds_clz.getDeclaredMethod("setUser", new Class[] {String.class});
            met.invoke(oUCPPoolDataSource, new Object[]{szUser});
            met = pds_clz.getDeclaredMethod("setPassword", new Class[]{String.class});
            met.invoke(oUCPPoolDataSource, new Object[] {szPassword});
            
            // From here on, the UCP pool data source is used only through the plain DataSource
            // interface.
            this.ds = (DataSource)oUCPPoolDataSource;
          }
        catch (Exception e)
          {
            throw new RuntimeException("OraclePool Constructor using UCP:", e);
          }
      }
    else
      {
        try
          {
            // create the data source for this alternative
            OracleDataSource odb = new OracleDataSource();
            
            odb.setURL(szJdbcStr);
            odb.setUser(szUser);
            odb.setPassword(szPassword);
            // Turns on the driver's implicit connection cache, so repeated getConnection calls can
            // reuse physical connections.
            odb.setConnectionCachingEnabled(true);
            this.ds = odb;
          }
        catch (SQLException e) 
          {
            throw new RuntimeException("OraclePool Constructor:", e);
          }
      }
    try
      {
        // test the server for help functions
        OracleUtils.addHelperFunctions(getOracle());
      }
    catch(Throwable t)
      {
        log.debug("Oracle: constructor ",t);
        throw new JenaException(t);
      }
  }
	// JDBC database url, user name, password
	public OraclePool(String szJdbcStr, String szUser, String szPassword)
	{
    this(szJdbcStr, szUser, szPassword, false, null);
	}

	public OraclePool(String szJdbcStr, String szUser, String szPassword, 
			Properties cp, String cName)
	{
		log.debug("OraclePool: constructor");
		try {
			// create the data source for this alternative
			OracleDataSource odb = new OracleDataSource();

			odb.setURL(szJdbcStr);
			odb.setUser(szUser);
			odb.setPassword(szPassword);
			odb.setConnectionCachingEnabled(true);
			// Unlike the other constructors, this one also applies caller-supplied cache
			// properties and a cache name.
			odb.setConnectionCacheProperties(cp);
			odb.setConnectionCacheName(cName);
      
			this.ds = odb;

		} catch (SQLException e) {
			throw new RuntimeException("OraclePool Constructor:", e);
		}
		// test the server for help functions
		try
		{
			OracleUtils.addHelperFunctions(getOracle());
		}
		catch(Throwable t)
		{
			log.debug("Oracle: constructor ",t);
			throw new JenaException(t);
		}
	}
	
	/**
	 * Each call takes a new connection from the data source, so every returned Oracle owns its own
	 * connection. A SQLException or a null connection surfaces as ConnectionSetupException, while
	 * a cleared data source gives a RuntimeException.
	 */
	public Oracle getOracle() throws ConnectionSetupException
	{
		if (ds == null)
			throw new RuntimeException("OraclePool: DataSource not initialized! ");
		Connection conn = null;
		try
		{
			if (log.isDebugEnabled()) {
				log.debug("OraclePool: getting a connection from the datasource");
			}
			// retrieve a connection
			conn= ds.getConnection();
			if (conn == null)
				throw new ConnectionSetupException("Get a NULL connection from the datasource");
			// The cast needs a driver OracleConnection; a data source returning any other
			// Connection type fails here with ClassCastException.
			Oracle oracle = new Oracle((OracleConnection)conn);
			return oracle;
		}
		catch(SQLException e)
		{
			throw new ConnectionSetupException("OraclePool error getting exception: ", e);
		}
	}
	
	// drop the reference to the data source; connections are not closed here
	public void close() {
		this.ds = null;
	}

}
