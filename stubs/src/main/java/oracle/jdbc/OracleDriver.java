// Stand-in for the maker's JDBC driver class oracle.jdbc.OracleDriver: accepts jdbc:oracle:thin: and
// jdbc:oracle:kprb: URLs and opens the local stand-in database (oracle.jdbc.stub.Database) instead of
// contacting a server.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.stub.Database;

public class OracleDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        return Database.connect(url, info == null ? null : info.getProperty("user"),
                info == null ? null : info.getProperty("password"));
    }

    public boolean acceptsURL(String url) {
        return url != null && (url.startsWith("jdbc:oracle:thin:") || url.startsWith("jdbc:oracle:kprb:"));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 19; }

    public int getMinorVersion() { return 3; }

    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
