// Stand-in for the maker's JDBC statements (Statement, PreparedStatement, oracle.jdbc.OracleCallableStatement):
// keeps the statement text and the values bound to it, and at execution hands SQL to H2 (through Rewriter)
// and PL/SQL blocks to PlSql, returning OUT values of blocks. As the maker's driver does, executeQuery also
// runs statements that give no rows, and preparing never looks at the text.
package oracle.jdbc.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.stub.Lexer.Tok;
import oracle.sql.CLOB;

final class StubStatement implements InvocationHandler {

    /** The value of a position that nothing was bound to. */
    static final Object MISSING = new Object() {
        public String toString() {
            return "MISSING";
        }
    };

    /** The value bound by setNull. */
    static final Object NULL = new Object() {
        public String toString() {
            return "NULL";
        }
    };

    private final StubConnection conn;
    private final String sql;
    private OracleCallableStatement proxy;
    private final TreeMap<Integer, Object> binds = new TreeMap<Integer, Object>();
    private final Map<Integer, Integer> outTypes = new HashMap<Integer, Integer>();
    private Map<Integer, Object> outValues = new HashMap<Integer, Object>();
    private final List<Object> batch = new ArrayList<Object>();
    private boolean wasNull;
    private boolean closed;
    private ResultSet current;
    private int updateCount = -1;
    private volatile Statement running;
    private PreparedStatement described;
    private int queryTimeout;
    private int fetchSize = 10;
    private int maxRows;

    private StubStatement(StubConnection conn, String sql) {
        this.conn = conn;
        this.sql = sql;
    }

    static OracleCallableStatement create(StubConnection conn, String sql) {
        StubStatement s = new StubStatement(conn, sql);
        s.proxy = (OracleCallableStatement) Proxy.newProxyInstance(StubStatement.class.getClassLoader(),
                new Class<?>[] { OracleCallableStatement.class }, s);
        return s.proxy;
    }

    public Object invoke(Object self, Method m, Object[] args) throws Throwable {
        String name = m.getName();
        int n = args == null ? 0 : args.length;
        if (name.equals("equals"))
            return self == args[0];
        if (name.equals("hashCode"))
            return System.identityHashCode(self);
        if (name.equals("toString"))
            return "StubStatement[" + sql + "]";
        if (name.equals("close")) {
            closeCurrent();
            if (described != null)
                described.close();
            closed = true;
            return null;
        }
        if (name.equals("isClosed"))
            return closed;
        if (closed)
            throw new SQLException("ORA-17009: Closed Statement", "99999", 17009);
        if (name.startsWith("set") && n >= 2 && args[0] instanceof Integer) {
            binds.put((Integer) args[0], bindValue(name, args));
            return null;
        }
        if (name.equals("clearParameters")) {
            binds.clear();
            return null;
        }
        if (name.equals("registerOutParameter") && args[0] instanceof Integer) {
            outTypes.put((Integer) args[0], (Integer) args[1]);
            return null;
        }
        if (name.startsWith("get") && n == 1 && args[0] instanceof Integer && !name.equals("getMoreResults"))
            return outValue(name, (Integer) args[0]);
        if (name.equals("wasNull"))
            return wasNull;
        if (name.equals("execute") || name.equals("executeQuery") || name.equals("executeUpdate")
                || name.equals("executeLargeUpdate")) {
            // A text argument is run even when the statement was prepared with SQL of its own.
            // JDBC has execute(String), executeQuery(String) and executeUpdate(String) throw
            // SQLException when they are called on a PreparedStatement.
            String text = n > 0 ? (String) args[0] : sql;
            if (text == null)
                throw new SQLException("ORA-17104: SQL statement to execute cannot be empty or null", "99999", 17104);
            run(text, n > 0 ? new TreeMap<Integer, Object>() : binds);
            if (name.equals("execute"))
                return current != null;
            if (name.equals("executeQuery")) {
                if (current == null)
                    current = Results.noRows(proxy);
                return current;
            }
            int count = Math.max(updateCount, 0);
            return name.equals("executeLargeUpdate") ? (Object) (long) count : (Object) count;
        }
        if (name.equals("addBatch")) {
            batch.add(n > 0 ? args[0] : new TreeMap<Integer, Object>(binds));
            return null;
        }
        if (name.equals("clearBatch")) {
            batch.clear();
            return null;
        }
        // A failing item stops the batch with the SQLException from run, not with the
        // BatchUpdateException that JDBC specifies, so the counts of items already done are lost.
        // The queue is cleared before the loop, so it is empty in either case.
        if (name.equals("executeBatch") || name.equals("executeLargeBatch")) {
            List<Object> todo = new ArrayList<Object>(batch);
            batch.clear();
            int[] counts = new int[todo.size()];
            long[] large = new long[todo.size()];
            for (int i = 0; i < todo.size(); i++) {
                Object item = todo.get(i);
                if (item instanceof String)
                    run((String) item, new TreeMap<Integer, Object>());
                else {
                    @SuppressWarnings("unchecked")
                    TreeMap<Integer, Object> values = (TreeMap<Integer, Object>) item;
                    run(sql, values);
                }
                counts[i] = Math.max(updateCount, 0);
                large[i] = counts[i];
            }
            return name.equals("executeBatch") ? counts : large;
        }
        if (name.equals("getResultSet"))
            return current;
        if (name.equals("getUpdateCount"))
            return current != null ? -1 : updateCount;
        if (name.equals("getMoreResults")) {
            closeCurrent();
            updateCount = -1;
            return false;
        }
        if (name.equals("getConnection"))
            return conn.proxy;
        if (name.equals("getMetaData"))
            return describe();
        if (name.equals("setQueryTimeout")) {
            queryTimeout = (Integer) args[0];
            return null;
        }
        if (name.equals("getQueryTimeout"))
            return queryTimeout;
        // The fetch size is only recorded and read back; no H2 statement is given it.
        if (name.equals("setFetchSize")) {
            fetchSize = (Integer) args[0];
            return null;
        }
        if (name.equals("getFetchSize"))
            return fetchSize;
        if (name.equals("setMaxRows")) {
            maxRows = (Integer) args[0];
            return null;
        }
        if (name.equals("getMaxRows"))
            return maxRows;
        if (name.equals("cancel")) {
            Statement r = running;
            if (r != null)
                r.cancel();
            return null;
        }
        // This is always null here, whereas the Oracle driver returns a SQLWarning chain when
        // execution completes with warnings.
        if (name.equals("getWarnings"))
            return null;
        // These calls are accepted and ignored. In JDBC, closeOnCompletion closes the statement
        // once its result sets are closed, and setMaxFieldSize truncates longer column values;
        // neither happens here.
        if (name.equals("clearWarnings") || name.equals("setEscapeProcessing") || name.equals("setPoolable")
                || name.equals("closeOnCompletion") || name.equals("setFetchDirection")
                || name.equals("setCursorName") || name.equals("setMaxFieldSize"))
            return null;
        if (name.equals("unwrap")) {
            if (((Class<?>) args[0]).isInstance(self))
                return self;
            throw new SQLException("not a wrapper for " + args[0]);
        }
        if (name.equals("isWrapperFor"))
            return ((Class<?>) args[0]).isInstance(self);
        // Any method not handled above throws ORA-17023, although the Oracle driver implements it.
        // This includes calls by parameter name, such as registerOutParameter(String, int) or
        // setString(String, String).
        throw new SQLFeatureNotSupportedException("ORA-17023: Unsupported feature: " + name);
    }

    /**
     * Only the value argument is used. A length given to a stream setter is ignored and the whole
     * stream is read. The SQL type passed to setObject or setNull is dropped, and NULL is later
     * bound as VARCHAR.
     */
    private static Object bindValue(String setter, Object[] args) throws SQLException {
        Object v = args[1];
        if (setter.equals("setNull") || v == null)
            return NULL;
        try {
            if (v instanceof Reader) {
                StringBuilder b = new StringBuilder();
                char[] buf = new char[8192];
                for (int k; (k = ((Reader) v).read(buf)) > 0;)
                    b.append(buf, 0, k);
                return b.toString();
            }
            if (v instanceof InputStream) {
                byte[] bytes = ((InputStream) v).readAllBytes();
                return setter.equals("setAsciiStream") ? new String(bytes, java.nio.charset.StandardCharsets.UTF_8)
                        : bytes;
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        if (v instanceof Clob)
            return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        if (v instanceof Blob)
            return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        return v;
    }

    private Object outValue(String getter, int index) throws SQLException {
        if (!outValues.containsKey(index))
            throw new SQLException("ORA-17041: Missing IN or OUT parameter at index: " + index, "99999", 17041);
        Object v = outValues.get(index);
        wasNull = v == null;
        return Results.convert(getter, v);
    }

    private void closeCurrent() throws SQLException {
        if (current != null) {
            ResultSet rs = current;
            current = null;
            rs.close();
        }
    }

    private void run(String text, TreeMap<Integer, Object> values) throws SQLException {
        try {
            runChecked(text, values);
        } catch (RuntimeException | LinkageError e) {
            // a failure inside the stand-in (or a missing library) reaches the caller as a database error
            throw new SQLException("ORA-00600: internal error code, arguments: [" + e + "]", "XX000", 600, e);
        }
    }

    private void runChecked(String text, TreeMap<Integer, Object> values) throws SQLException {
        closeCurrent();
        updateCount = -1;
        outValues = new HashMap<Integer, Object>();
        List<Tok> toks = Lexer.lex(text);
        String verb = Rewriter.verb(toks);
        List<Object> ordered = new ArrayList<Object>();
        int max = values.isEmpty() ? 0 : values.lastKey();
        for (int i = 1; i <= max; i++)
            ordered.add(values.containsKey(i) ? values.get(i) : MISSING);
        if (verb.equals("{"))
            toks = Lexer.lex(escapeCall(text));
        verb = Rewriter.verb(toks);
        if (verb.equals("BEGIN") || verb.equals("DECLARE")) {
            PlSql.run(conn, toks, ordered, outTypes.keySet(), outValues);
            return;
        }
        Sql.Outcome o = Sql.run(conn, toks, ordered, queryTimeout, maxRows, st -> running = st);
        if (o.rows != null)
            current = Results.wrap(o.rows, proxy, o.statement);
        else
            updateCount = o.count;
    }

    static void bind(PreparedStatement ps, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (v == null || v == NULL)
                ps.setNull(i + 1, java.sql.Types.VARCHAR);
            else if (v instanceof Array)
                ps.setObject(i + 1, ((Array) v).getArray());
            else
                ps.setObject(i + 1, v);
        }
    }

    /** {call p(...)} and {? = call f(...)} as PL/SQL blocks. */
    private static String escapeCall(String text) {
        String t = text.trim();
        t = t.substring(1, t.lastIndexOf('}')).trim();
        if (t.startsWith("?")) {
            t = t.substring(1).trim().substring(1).trim(); // "= call ..."
            return "begin ? := " + t.substring(4).trim() + "; end;";
        }
        return "begin " + t.substring(4).trim() + "; end;";
    }

    /** The columns a prepared query will give; a PL/SQL block gives none. */
    private ResultSetMetaData describe() throws SQLException {
        if (sql == null)
            throw new SQLException("ORA-17144: statement handle not executed", "99999", 17144);
        List<Tok> toks = Lexer.lex(sql);
        String verb = Rewriter.verb(toks);
        if (!(verb.equals("SELECT") || verb.equals("WITH")))
            return null;
        List<Object> values = new ArrayList<Object>();
        for (Tok t : toks)
            if (t.kind == Lexer.Kind.BIND)
                values.add(NULL);
        Rewriter.Result r = Rewriter.rewrite(conn, toks, values);
        if (described != null)
            described.close();
        try {
            described = conn.h2.prepareStatement(r.sql); // kept open while its metadata may be read
        } catch (SQLException e) {
            throw Errors.translate(e);
        }
        return described.getMetaData();
    }

    static BigDecimal number(Object v) {
        if (v instanceof BigDecimal)
            return (BigDecimal) v;
        if (v instanceof Number)
            return new BigDecimal(v.toString());
        if (v instanceof Boolean)
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        return new BigDecimal(v.toString().trim());
    }

    static CLOB clob(Object v) {
        return new CLOB(v.toString());
    }
}
