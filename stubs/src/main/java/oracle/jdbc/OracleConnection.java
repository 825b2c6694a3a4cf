// Stand-in for the maker's JDBC driver type oracle.jdbc.OracleConnection: a java.sql.Connection that knows
// the user it was opened for. Connections come from oracle.jdbc.stub.StubConnection.
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {

    /** The user name the connection was opened with, as given at login. */
    String getUserName() throws java.sql.SQLException;
}
