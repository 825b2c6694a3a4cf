// Stand-in for the maker's JDBC result sets: H2's rows seen through the maker's driver (CLOB values come as
// oracle.sql.CLOB, the statement is the stand-in statement), and the empty result that executeQuery gives
// for a statement without rows, whose metadata cannot be read.
package oracle.jdbc.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.CLOB;

/**
 * Wraps H2 result sets in dynamic proxies that answer as the maker's driver would, builds an empty
 * result set for statements that give no rows, and converts OUT values for CallableStatement
 * getters.
 */
final class Results {

    private Results() {
    }

    static ResultSet wrap(final ResultSet rs, final Statement owner, final Statement h2stmt) {
        return (ResultSet) Proxy.newProxyInstance(Results.class.getClassLoader(), new Class<?>[] { ResultSet.class },
                new InvocationHandler() {
                    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
                        String name = m.getName();
                        if (name.equals("getStatement"))
                            return owner;
                        if (name.equals("close")) {
                            rs.close();
                            if (h2stmt != null)
                                h2stmt.close();
                            return null;
                        }
                        // This gives back the proxy for any requested class, whereas the JDBC
                        // contract has unwrap throw SQLException when the result set neither
                        // implements nor wraps that interface.
                        if (name.equals("unwrap"))
                            return self;
                        if (name.equals("isWrapperFor"))
                            return ((Class<?>) args[0]).isInstance(self);
                        if (name.equals("equals"))
                            return self == args[0];
                        if (name.equals("hashCode"))
                            return System.identityHashCode(self);
                        Object v = StubConnection.call(rs, m, args);
                        if (name.equals("getMetaData"))
                            return oracleTypeNames((ResultSetMetaData) v);
                        if (v instanceof Clob && !(v instanceof CLOB))
                            return new CLOB(((Clob) v).getCharacterStream());
                        // NUMBER values come as BigDecimal, as from the maker's driver
                        if (name.equals("getObject") && (v instanceof Long || v instanceof Integer
                                || v instanceof Short || v instanceof Byte))
                            return new BigDecimal(v.toString());
                        // NUMBER as text is plain, as from the maker's driver ("10", not H2's "1E+1")
                        if (name.equals("getString") && v != null) {
                            Object o = StubConnection.call(rs, ResultSet.class.getMethod("getObject", m.getParameterTypes()), args);
                            if (o instanceof BigDecimal)
                                return ((BigDecimal) o).toPlainString();
                        }
                        return v;
                    }
                });
    }

    /** H2's column type names as the maker's driver names them (the SQL worksheet's desc shows them). */
    private static ResultSetMetaData oracleTypeNames(final ResultSetMetaData md) {
        return (ResultSetMetaData) Proxy.newProxyInstance(Results.class.getClassLoader(),
                new Class<?>[] { ResultSetMetaData.class }, new InvocationHandler() {
                    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
                        Object v = StubConnection.call(md, m, args);
                        if (!m.getName().equals("getColumnTypeName") || v == null)
                            return v;
                        switch ((String) v) {
                        case "DECFLOAT": case "NUMERIC": case "DECIMAL": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT":
                            return "NUMBER";
                        case "CHARACTER VARYING": return "VARCHAR2";
                        case "CHARACTER": return "CHAR";
                        case "CHARACTER LARGE OBJECT": return "CLOB";
                        case "BINARY LARGE OBJECT": return "BLOB";
                        case "BINARY VARYING": return "RAW";
                        default: return v;
                        }
                    }
                });
    }

    /** The result of executeQuery for a statement that gives no rows. */
    static ResultSet noRows(final Statement owner) {
        return (ResultSet) Proxy.newProxyInstance(Results.class.getClassLoader(), new Class<?>[] { ResultSet.class },
                new InvocationHandler() {
                    boolean closed;

                    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
                        String name = m.getName();
                        if (name.equals("next"))
                            return false;
                        if (name.equals("close")) {
                            closed = true;
                            return null;
                        }
                        if (name.equals("isClosed"))
                            return closed;
                        if (name.equals("getStatement"))
                            return owner;
                        if (name.equals("getWarnings"))
                            return null;
                        if (name.equals("setFetchSize") || name.equals("clearWarnings"))
                            return null;
                        if (name.equals("equals"))
                            return self == args[0];
                        if (name.equals("hashCode"))
                            return System.identityHashCode(self);
                        if (name.equals("toString"))
                            return "no rows";
                        if (name.equals("getMetaData"))
                            throw new SQLException("ORA-17003: statement did not return a result set: no columns",
                                    "99999", 17003);
                        throw new SQLException("ORA-17011: Exhausted Resultset", "99999", 17011);
                    }
                });
    }

    /** An OUT value as a getter of CallableStatement gives it. */
    static Object convert(String getter, Object v) throws SQLException {
        boolean isNull = v == null;
        switch (getter) {
        case "getString":
        case "getNString":
            return isNull ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        case "getInt":
            return isNull ? 0 : StubStatement.number(v).intValue();
        case "getLong":
            return isNull ? 0L : StubStatement.number(v).longValue();
        case "getShort":
            return isNull ? (short) 0 : StubStatement.number(v).shortValue();
        case "getDouble":
            return isNull ? 0d : StubStatement.number(v).doubleValue();
        case "getFloat":
            return isNull ? 0f : StubStatement.number(v).floatValue();
        case "getBigDecimal":
            return isNull ? null : StubStatement.number(v);
        case "getBoolean":
            return !isNull && (v instanceof Boolean ? (Boolean) v : StubStatement.number(v).signum() != 0);
        case "getClob":
            return isNull ? null : v instanceof CLOB ? v : StubStatement.clob(v);
        case "getObject":
            if (v instanceof Number && !(v instanceof BigDecimal))
                return StubStatement.number(v);
            return v;
        default:
            throw new SQLException("ORA-17004: Invalid column type: " + getter, "99999", 17004);
        }
    }
}
