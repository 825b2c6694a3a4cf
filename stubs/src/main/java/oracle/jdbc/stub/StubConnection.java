// Stand-in for the maker's JDBC connection (oracle.jdbc.OracleConnection): a session of the stand-in
// database. It hands statements to StubStatement, reports an Oracle 19c product version, and keeps the
// session's DBMS_OUTPUT buffer; everything else is H2's own connection.
package oracle.jdbc.stub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;

public final class StubConnection implements InvocationHandler {

    static final String PRODUCT_VERSION =
            "Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production\nVersion 19.3.0.0.0";

    final Database db;
    final Connection h2;
    final String user;
    /** The schema of the session user. */
    private final String schema;
    OracleConnection proxy;

    /** DBMS_OUTPUT: lines put but not yet read, the line being built, and whether output is enabled. */
    final List<String> outputLines = new ArrayList<String>();
    final StringBuilder outputLine = new StringBuilder();
    boolean outputEnabled;
    long outputLimit = 20000;

    /** SEM_MATCH datasets of this session by models and rulebases: {version of their tables, dataset}. */
    final java.util.Map<String, Object[]> datasets = new java.util.LinkedHashMap<String, Object[]>() {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(java.util.Map.Entry<String, Object[]> eldest) {
            return size() > 8;
        }
    };

    private StubConnection(Database db, Connection h2, String user, String schema) {
        this.db = db;
        this.h2 = h2;
        this.user = user;
        this.schema = schema;
    }

    static OracleConnection create(Database db, Connection h2, String user, String schema) {
        StubConnection c = new StubConnection(db, h2, user, schema);
        c.proxy = (OracleConnection) Proxy.newProxyInstance(StubConnection.class.getClassLoader(),
                new Class<?>[] { OracleConnection.class }, c);
        return c.proxy;
    }

    String schema() {
        return schema;
    }

    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        int n = args == null ? 0 : args.length;
        if (name.equals("getUserName") && n == 0)
            return user;
        if (name.equals("createStatement"))
            return StubStatement.create(this, null);
        if (name.equals("prepareStatement") || name.equals("prepareCall"))
            return StubStatement.create(this, (String) args[0]);
        if (name.equals("getMetaData"))
            return metaData(h2.getMetaData());
        if (name.equals("unwrap"))
            return unwrap((Class<?>) args[0]);
        if (name.equals("isWrapperFor"))
            return ((Class<?>) args[0]).isInstance(self);
        if (name.equals("equals"))
            return self == args[0];
        if (name.equals("hashCode"))
            return System.identityHashCode(self);
        if (name.equals("toString"))
            return "oracle.jdbc.stub.StubConnection[" + db.sid + ", " + user + "]";
        // Every other call goes to H2's connection through reflection. A method that only
        // OracleConnection declares is not implemented by that object, so Method.invoke throws
        // IllegalArgumentException instead of doing what the Oracle driver does.
        return call(h2, m, args);
    }

    private Object unwrap(Class<?> iface) throws SQLException {
        if (iface.isInstance(proxy))
            return proxy;
        throw new SQLException("not a wrapper for " + iface.getName());
    }

    static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private DatabaseMetaData metaData(final DatabaseMetaData h2meta) {
        return (DatabaseMetaData) Proxy.newProxyInstance(StubConnection.class.getClassLoader(),
                new Class<?>[] { DatabaseMetaData.class }, new InvocationHandler() {
                    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
                        String name = m.getName();
                        if (name.equals("getDatabaseProductName"))
                            return "Oracle";
                        if (name.equals("getDatabaseProductVersion"))
                            return PRODUCT_VERSION;
                        if (name.equals("getDatabaseMajorVersion"))
                            return 19;
                        if (name.equals("getDatabaseMinorVersion"))
                            return 0;
                        if (name.equals("getDriverName"))
                            return "Oracle JDBC driver";
                        if (name.equals("getUserName"))
                            return schema();
                        if (name.equals("getConnection"))
                            return proxy;
                        // Metadata calls not answered above go to H2, so keyword lists, supported
                        // features and catalog queries describe H2 and not Oracle.
                        return call(h2meta, m, args);
                    }
                });
    }
}
