// Stand-in for the maker's object type MDSYS.SDO_RDF_TRIPLE_S: a column value that stores one triple (or quad)
// of a model. The value keeps the model's id and network, so that it follows the model through renames; its
// member functions GET_MODEL, GET_SUBJECT, GET_PROPERTY and GET_OBJECT are H2 functions (see catalog.sql).
// Terms are kept in N-Triples form as inserted.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Triples {

    private Triples() {
    }

    /** A decoded value: model id, network, graph term (null for the default graph), subject, property, object. */
    static final class Triple {
        final long modelId;
        final Network net;
        final String graph, s, p, o;

        Triple(long modelId, Network net, String graph, String s, String p, String o) {
            this.modelId = modelId;
            this.net = net;
            this.graph = graph;
            this.s = s;
            this.p = p;
            this.o = o;
        }
    }

    /**
     * The column value is this length-prefixed text, with "-;" for a null field; model id 3, for
     * example, starts it with "3:3" and a default-graph null adds "-;". The Oracle type is instead
     * an object holding numeric ids for the model and for each term.
     */
    static String encode(long modelId, Network net, String graph, String s, String p, String o) {
        StringBuilder b = new StringBuilder();
        for (String f : new String[] { Long.toString(modelId), net.schema, net.prefix, graph, s, p, o }) {
            if (f == null)
                b.append("-;");
            else
                b.append(f.length()).append(':').append(f);
        }
        return b.toString();
    }

    static Triple decode(String v) throws SQLException {
        if (v == null)
            return null;
        String[] f = new String[7];
        int i = 0;
        try {
            for (int k = 0; k < 7; k++) {
                if (v.charAt(i) == '-') {
                    i += 2;
                    continue;
                }
                int colon = v.indexOf(':', i);
                int len = Integer.parseInt(v.substring(i, colon));
                f[k] = v.substring(colon + 1, colon + 1 + len);
                i = colon + 1 + len;
            }
        } catch (RuntimeException e) {
            throw new SQLException("ORA-22806: not an object or REF: not an SDO_RDF_TRIPLE_S value", "72000", 22806);
        }
        return new Triple(Long.parseLong(f[0]), new Network(f[1], f[2]), f[3], f[4], f[5], f[6]);
    }

    // ---- H2 functions ----

    /** SDO_RDF_TRIPLE_S(model, subject, property, object); model is "M", "NET#M", "M:<graph>". */
    public static String construct(Connection conn, String model, String s, String p, String o) throws SQLException {
        return construct(conn, model, s, p, o, null, null);
    }

    public static String construct(Connection conn, String model, String s, String p, String o, String netOwner,
            String netName) throws SQLException {
        if (model == null || s == null || p == null || o == null)
            throw new SQLException("ORA-55303: SDO_RDF_TRIPLE_S constructor failed: null argument", "72000", 55303);
        String graph = null;
        int colon = model.indexOf(':');
        if (colon >= 0) {
            graph = model.substring(colon + 1).trim();
            model = model.substring(0, colon);
        }
        Network net = netName != null ? Network.of(conn, netOwner, netName, true) : Network.ofModel(conn, model);
        long id = modelId(conn, net, net.shortName(model));
        checkTerm(s, false);
        checkTerm(p, false);
        checkTerm(o, true);
        if (graph != null)
            checkTerm(graph, false);
        return encode(id, net, graph, s, p, o);
    }

    private static void checkTerm(String t, boolean literalOk) throws SQLException {
        boolean ok = (t.startsWith("<") && t.endsWith(">")) || t.startsWith("_:")
                || (literalOk && t.startsWith("\"") && t.lastIndexOf('"') > 0);
        if (!ok)
            throw new SQLException("ORA-55303: SDO_RDF_TRIPLE_S constructor failed: invalid term " + t, "72000", 55303);
    }

    static long modelId(Connection conn, Network net, String name) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT MODEL_ID FROM " + net.table("RDF_MODEL_INTERNAL$")
                + " WHERE MODEL_NAME = ? AND MODEL_ID > 0");
        try {
            ps.setString(1, name.toUpperCase());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw new SQLException("ORA-55303: SDO_RDF_TRIPLE_S constructor failed: model " + name
                        + " does not exist", "72000", 55303);
            return rs.getLong(1);
        } finally {
            ps.close();
        }
    }

    /** The model's current name, with ":<graph>" for a quad. */
    public static String getModel(Connection conn, String v) throws SQLException {
        Triple t = decode(v);
        if (t == null)
            return null;
        PreparedStatement ps = conn.prepareStatement("SELECT MODEL_NAME FROM " + t.net.table("RDF_MODEL_INTERNAL$")
                + " WHERE MODEL_ID = ?");
        try {
            ps.setLong(1, t.modelId);
            ResultSet rs = ps.executeQuery();
            String name = rs.next() ? rs.getString(1) : null;
            if (name != null && !t.net.isDefault())
                name = t.net.prefix + name;
            return name == null || t.graph == null ? name : name + ":" + t.graph;
        } finally {
            ps.close();
        }
    }

    public static String getSubject(String v) throws SQLException {
        return v == null ? null : decode(v).s;
    }

    public static String getProperty(String v) throws SQLException {
        return v == null ? null : decode(v).p;
    }

    public static String getObject(String v) throws SQLException {
        return v == null ? null : decode(v).o;
    }

    public static Long modelIdOf(String v) throws SQLException {
        return v == null ? null : decode(v).modelId;
    }

    public static String graphOf(String v) throws SQLException {
        return v == null ? null : decode(v).graph;
    }

    // ---- SEM_MATCH results: the table function MDSYS.SEM$MATCH(id) gives the rows SemMatch registered ----

    private static final java.util.Map<Long, Object[]> RESULTS = new java.util.LinkedHashMap<Long, Object[]>() {
        private static final long serialVersionUID = 1L;

        // Only the 32 most recently registered results are kept, and all connections share them,
        // so semMatch on an older id fails. Oracle's SEM_MATCH is evaluated when it is queried.
        protected boolean removeEldestEntry(java.util.Map.Entry<Long, Object[]> eldest) {
            return size() > 32;
        }
    };
    private static long lastResult;

    static synchronized long register(java.util.List<String> columns, java.util.List<Object[]> rows) {
        RESULTS.put(++lastResult, new Object[] { columns, rows });
        return lastResult;
    }

    @SuppressWarnings("unchecked")
    public static java.sql.ResultSet semMatch(long id) throws SQLException {
        Object[] r;
        synchronized (Triples.class) {
            r = RESULTS.get(id);
        }
        if (r == null)
            throw new SQLException("ORA-55303: SEM_MATCH result " + id + " is no longer available", "72000", 55303);
        org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();
        for (String c : (java.util.List<String>) r[0])
            rs.addColumn(c, c.endsWith("$RDFCLOB") ? java.sql.Types.CLOB : java.sql.Types.VARCHAR,
                    c.endsWith("$RDFCLOB") ? Integer.MAX_VALUE : 4000, 0);
        for (Object[] row : (java.util.List<Object[]>) r[1])
            rs.addRow(row);
        return rs;
    }

    /** CHAR_TO_LABEL(policy, label): the level number of a label of a label-security policy. */
    public static Long charToLabel(Connection conn, String policy, String label) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(
                "SELECT LEVEL_NUM FROM SYS.SA_LEVELS$ WHERE POLICY_NAME = ? AND SHORT_NAME = ?");
        try {
            ps.setString(1, policy == null ? null : policy.toUpperCase());
            ps.setString(2, label == null ? null : label.toUpperCase());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw new SQLException("ORA-12401: invalid label string: " + label, "72000", 12401);
            return rs.getLong(1);
        } finally {
            ps.close();
        }
    }

    /** DBMS_ASSERT.SIMPLE_SQL_NAME: the name when it is a simple SQL name, else ORA-44003. */
    public static String simpleSqlName(String name) throws SQLException {
        String n = name == null ? "" : name.trim();
        if (!(n.matches("[A-Za-z][A-Za-z0-9_$#]*") || n.matches("\"[^\"]+\"")))
            throw new SQLException("ORA-44003: invalid SQL name", "72000", 44003);
        return n;
    }
}
