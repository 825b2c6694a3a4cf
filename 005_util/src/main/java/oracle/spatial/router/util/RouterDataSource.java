package oracle.spatial.router.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Where the router reads its data from: a database given by its JDBC URL, user and password.
 * Each call of getConnection opens a new connection; the caller closes it.
 */
public class RouterDataSource {

    private String url;
    private String user;
    private String password;

    public RouterDataSource(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
