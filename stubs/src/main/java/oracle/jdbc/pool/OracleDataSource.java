// Stand-in for the maker's JDBC data source oracle.jdbc.pool.OracleDataSource: keeps URL, user and password
// and opens connections through the stand-in driver. Connection caching settings are taken but play no part.
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.jdbc.stub.Database;

public class OracleDataSource implements DataSource {

    private String url;
    private String user;
    private String password;
    private PrintWriter logWriter;
    private int loginTimeout;

    public OracleDataSource() throws SQLException {
    }

    public void setURL(String url) throws SQLException { this.url = url; }

    public void setUser(String user) throws SQLException { this.user = user; }

    public void setPassword(String password) throws SQLException { this.password = password; }

    public void setConnectionCachingEnabled(boolean enabled) throws SQLException { }

    public void setConnectionCacheProperties(Properties props) throws SQLException { }

    public void setConnectionCacheName(String name) throws SQLException { }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password) throws SQLException {
        if (url == null)
            throw new SQLException("Invalid Oracle URL specified: OracleDataSource.makeURL", "08001", 17067);
        return Database.connect(url, user, password);
    }

    /**
     * Does nothing in this stub, whereas the real data source closes its connection cache here.
     */
    public void close() throws SQLException {
    }

    public PrintWriter getLogWriter() { return logWriter; }

    public void setLogWriter(PrintWriter out) { logWriter = out; }

    /**
     * The timeout is stored and returned but never applied when connecting in this stub, unlike
     * the real data source.
     */
    public void setLoginTimeout(int seconds) { loginTimeout = seconds; }

    public int getLoginTimeout() { return loginTimeout; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("not a wrapper for " + iface);
    }

    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
