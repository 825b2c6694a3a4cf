// Stand-in for the maker's JDBC type oracle.sql.ArrayDescriptor: names the SQL collection type (for example
// MDSYS.RDF_MODELS) of an oracle.sql.ARRAY.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor {

    private final String typeName;

    private ArrayDescriptor(String typeName) {
        this.typeName = typeName;
    }

    public static ArrayDescriptor createDescriptor(String typeName, Connection conn) throws SQLException {
        if (typeName == null || typeName.trim().isEmpty())
            throw new SQLException("ORA-17060: Fail to construct descriptor: empty type name");
        return new ArrayDescriptor(typeName.trim().toUpperCase());
    }

    public String getName() {
        return typeName;
    }
}
