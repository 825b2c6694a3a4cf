// Stand-in for the maker's JDBC type oracle.sql.ARRAY: an SQL collection value (a java.sql.Array) of a type
// named by an ArrayDescriptor, holding its elements in memory.
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

public class ARRAY implements Array {

    private final ArrayDescriptor descriptor;
    private Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection conn, Object elements) throws SQLException {
        if (elements != null && !(elements instanceof Object[]))
            throw new SQLException("ORA-17059: Fail to convert to internal representation");
        this.descriptor = descriptor;
        this.elements = elements == null ? null : ((Object[]) elements).clone();
    }

    public String getBaseTypeName() throws SQLException { return descriptor.getName(); }

    /**
     * This is always VARCHAR here, whatever the elements are; the real driver reports the SQL type
     * code of the collection's element type.
     */
    public int getBaseType() throws SQLException { return java.sql.Types.VARCHAR; }

    public Object getArray() throws SQLException { check(); return elements == null ? null : elements.clone(); }

    public Object getArray(Map<String, Class<?>> map) throws SQLException { return getArray(); }

    public Object getArray(long index, int count) throws SQLException {
        check();
        Object[] part = new Object[count];
        System.arraycopy(elements, (int) index - 1, part, 0, count);
        return part;
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        return getArray(index, count);
    }

    public int length() throws SQLException { check(); return elements == null ? 0 : elements.length; }

    /**
     * This stub offers no result set view of the elements, while the real driver builds one.
     */
    public ResultSet getResultSet() throws SQLException { throw new SQLFeatureNotSupportedException(); }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }

    public ResultSet getResultSet(long index, int count) throws SQLException { throw new SQLFeatureNotSupportedException(); }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    private void check() throws SQLException {
        if (descriptor == null)
            throw new SQLException("ORA-22922: freed ARRAY");
    }

    public void free() { elements = null; }
}
