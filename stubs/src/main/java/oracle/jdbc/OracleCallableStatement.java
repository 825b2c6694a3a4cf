// Stand-in for the maker's JDBC driver type oracle.jdbc.OracleCallableStatement: what prepareCall returns
// (oracle.jdbc.stub.StubStatement); setArray takes an oracle.sql.ARRAY, which is a java.sql.Array.
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement {
}
