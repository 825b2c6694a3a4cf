// Stand-in for the maker's database packages SEM_APIS, SEM_OLS, SA_UTL, DBMS_OUTPUT, DBMS_STATS and
// DBMS_ASSERT: the one place where PL/SQL calls of these packages arrive. It keeps the semantic-network
// catalog (models, virtual models, entailments, networks, statistics, label-security session) true in the
// tables of network.sql and catalog.sql. Entailments are computed by SemMatch (Jena's reasoners).
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emulates the PL/SQL procedures of these packages on an H2 connection, unlike the real database,
 * where they run in the server. call() dispatches on the upper-cased procedure name and reads
 * arguments from a map keyed by parameter name. Each procedure's effect is written as rows and
 * views in the network's catalog tables and in SYS tables such as STATS$, COL_STATS$ and
 * SA_POLICIES$. SIGNATURES holds each procedure's parameter names, which parameters() returns.
 * Many arguments that only tune storage, sampling or cascading are accepted here but never read.
 */
final class Packages {

    private static final Map<String, String[]> SIGNATURES = new HashMap<String, String[]>();

    private static void sig(String proc, String... params) {
        SIGNATURES.put(proc, params);
    }

    static {
        String[] net = { "NETWORK_OWNER", "NETWORK_NAME" };
        sig("SEM_APIS.CREATE_SEM_MODEL", with(net, "MODEL_NAME", "TABLE_NAME", "COLUMN_NAME", "MODEL_TABLESPACE", "OPTIONS"));
        sig("SEM_APIS.DROP_SEM_MODEL", with(net, "MODEL_NAME", "OPTIONS"));
        sig("SEM_APIS.RENAME_MODEL", with(net, "OLD_NAME", "NEW_NAME", "OPTIONS"));
        sig("SEM_APIS.SWAP_NAMES", with(net, "MODEL1", "MODEL2", "OPTIONS"));
        sig("SEM_APIS.CREATE_VIRTUAL_MODEL", with(net, "VM_NAME", "MODELS", "RULEBASES", "OPTIONS"));
        sig("SEM_APIS.DROP_VIRTUAL_MODEL", with(net, "VM_NAME", "OPTIONS"));
        sig("SEM_APIS.CREATE_ENTAILMENT", with(net, "INDEX_NAME_IN", "MODELS_IN", "RULEBASES_IN", "PASSES",
                "INF_COMPONENTS_IN", "OPTIONS", "DELTA_IN", "LABEL_GEN"));
        sig("SEM_APIS.DROP_ENTAILMENT", with(net, "INDEX_NAME_IN", "DEBUG_IN", "OPTIONS"));
        for (String kind : new String[] { "MODEL", "ENTAILMENT" }) {
            String name = kind.equals("MODEL") ? "MODEL_NAME" : "ENTAILMENT_NAME";
            sig("SEM_APIS.ANALYZE_" + kind, with(net, name, "ESTIMATE_PERCENT", "METHOD_OPT", "DEGREE", "CASCADE",
                    "NO_INVALIDATE", "FORCE"));
            sig("SEM_APIS.EXPORT_" + kind + "_STATS", with(net, name, "STATTAB", "STATID", "CASCADE", "STATOWN",
                    "STAT_CATEGORY"));
            sig("SEM_APIS.IMPORT_" + kind + "_STATS", with(net, name, "STATTAB", "STATID", "CASCADE", "STATOWN",
                    "NO_INVALIDATE", "FORCE", "STAT_CATEGORY"));
            sig("SEM_APIS.DELETE_" + kind + "_STATS", with(net, name, "CASCADE_COLUMNS", "CASCADE_INDEXES",
                    "NO_INVALIDATE", "FORCE"));
        }
        sig("SEM_APIS.CREATE_SEM_NETWORK", with(net, "TABLESPACE_NAME", "OPTIONS"));
        sig("SEM_APIS.DROP_SEM_NETWORK", with(net, "CASCADE", "OPTIONS"));
        sig("SEM_OLS.APPLY_POLICY_TO_APP_TAB", "POLICY_NAME", "SCHEMA_NAME", "TABLE_NAME", "PREDICATE");
        sig("SA_UTL.SET_LABEL", "POLICY_NAME", "LABEL");
        sig("SA_SYSDBA.CREATE_POLICY", "POLICY_NAME", "COLUMN_NAME", "DEFAULT_OPTIONS");
        sig("SA_COMPONENTS.CREATE_LEVEL", "POLICY_NAME", "LEVEL_NUM", "SHORT_NAME", "LONG_NAME");
        sig("DBMS_OUTPUT.ENABLE", "BUFFER_SIZE");
        sig("DBMS_OUTPUT.DISABLE");
        sig("DBMS_OUTPUT.PUT", "A");
        sig("DBMS_OUTPUT.PUT_LINE", "A");
        sig("DBMS_OUTPUT.NEW_LINE");
        sig("DBMS_OUTPUT.GET_LINE", "LINE", "STATUS");
        sig("DBMS_STATS.CREATE_STAT_TABLE", "OWNNAME", "STATTAB", "TBLSPACE", "GLOBAL_TEMPORARY");
        sig("DBMS_STATS.GATHER_TABLE_STATS", "OWNNAME", "TABNAME", "PARTNAME", "ESTIMATE_PERCENT");
    }

    private static String[] with(String[] tail, String... head) {
        String[] all = new String[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    /** The packages whose procedures arrive here. */
    static boolean isPackage(String name) {
        String p = name.toUpperCase(Locale.ROOT);
        return p.equals("SEM_APIS") || p.equals("SEM_OLS") || p.equals("SA_UTL") || p.equals("DBMS_OUTPUT")
                || p.equals("DBMS_STATS") || p.equals("DBMS_ASSERT") || p.equals("SA_SYSDBA") || p.equals("SA_COMPONENTS");
    }

    /** The parameter names of a procedure, null when the package has no such procedure. */
    static String[] parameters(String proc) {
        return SIGNATURES.get(proc.toUpperCase(Locale.ROOT));
    }

    /**
     * Calls a procedure with its arguments by parameter name (values: String, BigDecimal, Boolean, null, or a
     * List for SEM_MODELS/SEM_RULEBASES). Returns the values of OUT parameters by name.
     */
    static Map<String, Object> call(StubConnection c, String proc, Map<String, Object> a) throws SQLException {
        Map<String, Object> out = new HashMap<String, Object>();
        Connection h2 = c.h2;
        switch (proc.toUpperCase(Locale.ROOT)) {
        case "SEM_APIS.CREATE_SEM_MODEL":
            // MODEL_TABLESPACE and OPTIONS are never passed on, and createModel always records
            // tablespace USERS in the catalog row. Oracle places the model in the tablespace that
            // is named.
            createModel(h2, net(h2, a), name(a, "MODEL_NAME"), name(a, "TABLE_NAME"), name(a, "COLUMN_NAME"));
            break;
        case "SEM_APIS.DROP_SEM_MODEL":
            dropModel(h2, net(h2, a), name(a, "MODEL_NAME"));
            break;
        case "SEM_APIS.RENAME_MODEL":
            renameModel(h2, net(h2, a), name(a, "OLD_NAME"), name(a, "NEW_NAME"));
            break;
        case "SEM_APIS.SWAP_NAMES":
            swapNames(h2, net(h2, a), name(a, "MODEL1"), name(a, "MODEL2"));
            break;
        case "SEM_APIS.CREATE_VIRTUAL_MODEL":
            createVirtualModel(h2, net(h2, a), name(a, "VM_NAME"), names(a, "MODELS"), names(a, "RULEBASES"));
            break;
        case "SEM_APIS.DROP_VIRTUAL_MODEL":
            dropVirtualModel(h2, net(h2, a), name(a, "VM_NAME"));
            break;
        case "SEM_APIS.CREATE_ENTAILMENT":
            // PASSES, DELTA_IN and LABEL_GEN are accepted but never read, so no limit on
            // rule-application passes is applied here. In Oracle, PASSES bounds the number of
            // inference rounds.
            createEntailment(h2, net(h2, a), name(a, "INDEX_NAME_IN"), names(a, "MODELS_IN"),
                    names(a, "RULEBASES_IN"), (String) a.get("OPTIONS"), (String) a.get("INF_COMPONENTS_IN"));
            break;
        case "SEM_APIS.DROP_ENTAILMENT":
            dropEntailment(h2, net(h2, a), name(a, "INDEX_NAME_IN"));
            break;
        case "SEM_APIS.ANALYZE_MODEL":
        case "SEM_APIS.ANALYZE_ENTAILMENT": {
            Network net = net(h2, a);
            // ESTIMATE_PERCENT, METHOD_OPT, DEGREE, CASCADE, NO_INVALIDATE and FORCE are ignored
            // here. The row count is always exact, whereas Oracle can sample according to
            // ESTIMATE_PERCENT. Column statistics are gathered only for models, never for
            // entailments.
            boolean model = proc.toUpperCase(Locale.ROOT).endsWith("MODEL");
            String name = name(a, model ? "MODEL_NAME" : "ENTAILMENT_NAME");
            long rows;
            if (model) {
                long id = modelId(h2, net, name, false);
                rows = triples(h2, net, id).size();
                String[] table = modelTable(h2, net, id);
                gatherColumnStats(h2, table[0], table[1]);
            } else
                rows = countLinks(h2, net, entailmentId(h2, net, name));
            setStats(h2, net, statsName(net, name, model), rows, new Timestamp(System.currentTimeMillis()));
            break;
        }
        case "SEM_APIS.EXPORT_MODEL_STATS":
        case "SEM_APIS.EXPORT_ENTAILMENT_STATS":
            // exportStats writes only the object's row count and analysis time, as a single type
            // 'T' row. CASCADE and STAT_CATEGORY are ignored, while Oracle also exports column and
            // index statistics when cascading.
            exportStats(h2, net(h2, a), a, proc.toUpperCase(Locale.ROOT).contains("MODEL"));
            break;
        case "SEM_APIS.IMPORT_MODEL_STATS":
        case "SEM_APIS.IMPORT_ENTAILMENT_STATS":
            importStats(h2, net(h2, a), a, proc.toUpperCase(Locale.ROOT).contains("MODEL"));
            break;
        case "SEM_APIS.DELETE_MODEL_STATS":
        case "SEM_APIS.DELETE_ENTAILMENT_STATS": {
            Network net = net(h2, a);
            boolean model = proc.toUpperCase(Locale.ROOT).contains("MODEL");
            String name = statsTarget(h2, net, a, model);
            // CASCADE_COLUMNS, CASCADE_INDEXES, NO_INVALIDATE and FORCE are ignored. Only the
            // row-count entry is removed, and any column statistics in SYS.COL_STATS$ remain.
            update(h2, "DELETE FROM SYS.STATS$ WHERE OWNER = ? AND OBJECT_NAME = ?", net.schema,
                    statsName(net, name, model));
            break;
        }
        case "SEM_APIS.CREATE_SEM_NETWORK": {
            Network net = Network.of(h2, (String) a.get("NETWORK_OWNER"), (String) a.get("NETWORK_NAME"), false);
            if (net.exists(h2))
                throw error(55322, "semantic network already exists");
            if (!net.isDefault() && count(h2, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?",
                    net.schema) == 0)
                throw error(1918, "user '" + net.schema + "' does not exist");
            Database.runScript(h2, "network.sql", new String[] { "@S@", net.schema, "@N@", net.prefix });
            break;
        }
        case "SEM_APIS.DROP_SEM_NETWORK":
            dropNetwork(h2, net(h2, a), Boolean.TRUE.equals(a.get("CASCADE")));
            break;
        case "SEM_OLS.APPLY_POLICY_TO_APP_TAB": {
            String policy = name(a, "POLICY_NAME");
            policy(h2, policy);
            String schema = name(a, "SCHEMA_NAME"), table = name(a, "TABLE_NAME");
            if (count(h2, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
                    schema, table) == 0)
                throw error(942, "table or view does not exist");
            // Only records that the policy applies to the table. Unlike Oracle Label Security, no
            // label column is added and no rows are filtered by the session label.
            update(h2, "INSERT INTO SYS.SA_TABLE_POLICIES$ VALUES (?, ?, ?)", policy, schema, table);
            break;
        }
        case "SA_SYSDBA.CREATE_POLICY": {
            String policy = name(a, "POLICY_NAME");
            if (count(h2, "SELECT COUNT(*) FROM SYS.SA_POLICIES$ WHERE POLICY_NAME = ?", policy) > 0)
                throw error(12402, "policy " + policy + " already exists");
            // DEFAULT_OPTIONS is accepted but ignored, so no enforcement options are stored with
            // the policy. A missing COLUMN_NAME becomes the policy name followed by "_COL".
            update(h2, "INSERT INTO SYS.SA_POLICIES$ VALUES (?, ?)", policy,
                    a.get("COLUMN_NAME") == null ? policy + "_COL" : name(a, "COLUMN_NAME"));
            break;
        }
        case "SA_COMPONENTS.CREATE_LEVEL": {
            String policy = name(a, "POLICY_NAME");
            if (count(h2, "SELECT COUNT(*) FROM SYS.SA_POLICIES$ WHERE POLICY_NAME = ?", policy) == 0)
                throw error(12416, "policy " + policy + " not found");
            update(h2, "INSERT INTO SYS.SA_LEVELS$ VALUES (?, ?, ?, ?)", policy,
                    StubStatement.number(a.get("LEVEL_NUM")), name(a, "SHORT_NAME"), a.get("LONG_NAME"));
            break;
        }
        case "SA_UTL.SET_LABEL": {
            String policy = name(a, "POLICY_NAME");
            policy(h2, policy);
            Object label = a.get("LABEL");
            // The numeric LABEL is looked up directly as a level number from SA_LEVELS$. In Oracle
            // the number is a label tag created separately from the level, so a tag that is not
            // also a level number fails here with ORA-12401.
            String shortName = string(h2, "SELECT SHORT_NAME FROM SYS.SA_LEVELS$ WHERE POLICY_NAME = ? AND LEVEL_NUM = ?",
                    policy, label == null ? null : StubStatement.number(label));
            if (shortName == null)
                throw error(12401, "invalid label string");
            update(h2, "MERGE INTO SYS.SA_SESSION$ KEY (SA_USER_NAME, POLICY_NAME) VALUES (CURRENT_USER, ?, ?)",
                    policy, shortName);
            break;
        }
        case "DBMS_OUTPUT.ENABLE": {
            Object size = a.get("BUFFER_SIZE");
            c.outputEnabled = true;
            c.outputLimit = size == null && a.containsKey("BUFFER_SIZE") ? Long.MAX_VALUE
                    : size == null ? 20000 : StubStatement.number(size).longValue();
            break;
        }
        case "DBMS_OUTPUT.DISABLE":
            c.outputEnabled = false;
            c.outputLines.clear();
            c.outputLine.setLength(0);
            break;
        case "DBMS_OUTPUT.PUT":
        case "DBMS_OUTPUT.PUT_LINE":
        case "DBMS_OUTPUT.NEW_LINE":
            if (c.outputEnabled) {
                Object text = a.get("A");
                if (text != null)
                    c.outputLine.append(text instanceof Boolean ? text.toString().toUpperCase()
                            : text instanceof BigDecimal ? ((BigDecimal) text).toPlainString() : text.toString());
                if (!proc.toUpperCase(Locale.ROOT).equals("DBMS_OUTPUT.PUT")) {
                    // The limit is checked against the character count of all buffered text, and
                    // only when a line is completed. Oracle measures the buffer in bytes, so
                    // multibyte text fits more here than there.
                    long used = c.outputLine.length();
                    for (String l : c.outputLines)
                        used += l.length();
                    if (used > c.outputLimit)
                        throw error(20000, "ORU-10027: buffer overflow, limit of " + c.outputLimit + " bytes");
                    c.outputLines.add(c.outputLine.toString());
                    c.outputLine.setLength(0);
                }
            }
            break;
        case "DBMS_OUTPUT.GET_LINE":
            if (c.outputLines.isEmpty()) {
                out.put("LINE", null);
                out.put("STATUS", BigDecimal.ONE);
            } else {
                out.put("LINE", c.outputLines.remove(0));
                out.put("STATUS", BigDecimal.ZERO);
            }
            break;
        case "DBMS_STATS.CREATE_STAT_TABLE": {
            String owner = name(a, "OWNNAME"), table = name(a, "STATTAB");
            StringBuilder cols = new StringBuilder("STATID VARCHAR2(128), TYPE CHAR(1), VERSION NUMBER, FLAGS NUMBER");
            for (int i = 1; i <= 5; i++)
                cols.append(", C").append(i).append(" VARCHAR2(128)");
            for (int i = 1; i <= 13; i++)
                cols.append(", N").append(i).append(" NUMBER");
            cols.append(", D1 TIMESTAMP, T1 TIMESTAMP, R1 RAW(1000), R2 RAW(1000), R3 RAW(1000), CH1 VARCHAR2(1000), CL1 CLOB");
            // TBLSPACE and GLOBAL_TEMPORARY are ignored, so the statistics table is always an
            // ordinary table in the default storage. Oracle puts it in the named tablespace and
            // can create it as a global temporary table.
            ddl(h2, "CREATE TABLE " + quote(owner) + "." + quote(table) + " (" + cols + ")");
            break;
        }
        case "DBMS_STATS.GATHER_TABLE_STATS": {
            String owner = name(a, "OWNNAME"), table = name(a, "TABNAME");
            long rows;
            try {
                // PARTNAME and ESTIMATE_PERCENT are ignored. Every row of the whole table is
                // counted, whereas Oracle can gather one partition or sample a percentage of rows.
                rows = count(h2, "SELECT COUNT(*) FROM " + quote(owner) + "." + quote(table));
            } catch (SQLException e) {
                throw Errors.translate(e);
            }
            setStats(h2, new Network(owner, ""), table, rows, new Timestamp(System.currentTimeMillis()));
            gatherColumnStats(h2, owner, table);
            break;
        }
        default:
            throw new SQLException("PLS-00302: component '" + proc.substring(proc.indexOf('.') + 1).toUpperCase()
                    + "' must be declared", "65000", 6550);
        }
        return out;
    }

    // ---- argument helpers ----

    static SQLException error(int code, String text) {
        return new SQLException(String.format("ORA-%05d: %s", code, text), code == 942 ? "42000" : "72000", code);
    }

    private static Network net(Connection h2, Map<String, Object> a) throws SQLException {
        return Network.of(h2, (String) a.get("NETWORK_OWNER"), (String) a.get("NETWORK_NAME"), true);
    }

    private static String name(Map<String, Object> a, String param) throws SQLException {
        Object v = a.get(param);
        if (v == null || v.toString().trim().isEmpty())
            throw error(6502, "PL/SQL: numeric or value error: " + param + " must not be null");
        String s = v.toString().trim();
        return s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s.toUpperCase(Locale.ROOT);
    }

    private static List<String> names(Map<String, Object> a, String param) throws SQLException {
        List<String> out = new ArrayList<String>();
        Object v = a.get(param);
        if (v == null)
            return out;
        if (!(v instanceof List))
            throw error(6550, "PLS-00306: wrong number or types of arguments in call: " + param);
        for (Object o : (List<?>) v)
            if (o != null)
                out.add(o.toString().trim().toUpperCase(Locale.ROOT));
        return out;
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static void bind(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
    }

    static int update(Connection h2, String sql, Object... values) throws SQLException {
        PreparedStatement ps = h2.prepareStatement(sql);
        try {
            bind(ps, values);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    static long count(Connection h2, String sql, Object... values) throws SQLException {
        PreparedStatement ps = h2.prepareStatement(sql);
        try {
            bind(ps, values);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getLong(1);
        } finally {
            ps.close();
        }
    }

    static String string(Connection h2, String sql, Object... values) throws SQLException {
        PreparedStatement ps = h2.prepareStatement(sql);
        try {
            bind(ps, values);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            ps.close();
        }
    }

    private static void ddl(Connection h2, String sql) throws SQLException {
        Statement st = h2.createStatement();
        try {
            st.execute(sql);
        } catch (SQLException e) {
            throw Errors.translate(e);
        } finally {
            st.close();
        }
    }

    private static void policy(Connection h2, String policy) throws SQLException {
        String on = string(h2, "SELECT \"VALUE\" FROM SYS.\"V$OPTION\" WHERE PARAMETER = 'Oracle Label Security'");
        if (!"TRUE".equalsIgnoreCase(on))
            throw error(12459, "Oracle Label Security not enabled");
        if (count(h2, "SELECT COUNT(*) FROM SYS.SA_POLICIES$ WHERE POLICY_NAME = ?", policy) == 0)
            throw error(12416, "policy " + policy + " not found");
    }

    // ---- models ----

    /** The id of a model (virtual models have negative ids); fails when there is none. */
    static long modelId(Connection h2, Network net, String name, boolean virtualOk) throws SQLException {
        PreparedStatement ps = h2.prepareStatement("SELECT MODEL_ID FROM " + net.table("RDF_MODEL_INTERNAL$")
                + " WHERE MODEL_NAME = ?");
        try {
            ps.setString(1, net.shortName(name));
            ResultSet rs = ps.executeQuery();
            if (rs.next() && (virtualOk || rs.getLong(1) > 0))
                return rs.getLong(1);
        } finally {
            ps.close();
        }
        throw error(55303, "model " + name + " does not exist");
    }

    private static String validName(Network net, String name) throws SQLException {
        String n = net.shortName(name);
        if (!n.matches("[A-Z][A-Z0-9_$]{0,24}"))
            throw error(55317, "invalid name: " + name);
        return n;
    }

    private static boolean nameTaken(Connection h2, Network net, String name) throws SQLException {
        return count(h2, "SELECT COUNT(*) FROM " + net.table("RDF_MODEL_INTERNAL$") + " WHERE MODEL_NAME = ?", name) > 0
                || count(h2, "SELECT COUNT(*) FROM " + net.table("SEM_RULES_INDEX_INFO") + " WHERE INDEX_NAME = ?",
                        name) > 0;
    }

    private static long nextId(Connection h2) throws SQLException {
        return count(h2, "SELECT NEXT VALUE FOR MDSYS.\"RDF_ID_SEQ$\"");
    }

    private static void createModel(Connection h2, Network net, String model, String table, String column)
            throws SQLException {
        String name = validName(net, model);
        if (nameTaken(h2, net, name))
            throw error(55318, "model " + model + " already exists");
        String user = Network.currentUser(h2);
        String owner = user;
        int dot = table.indexOf('.');
        if (dot > 0) {
            owner = table.substring(0, dot);
            table = table.substring(dot + 1);
        }
        if (count(h2, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? "
                + "AND COLUMN_NAME = ? AND DOMAIN_SCHEMA = 'MDSYS' AND DOMAIN_NAME = 'SDO_RDF_TRIPLE_S'", owner, table,
                column) == 0)
            throw error(55302, "table " + owner + "." + table + " has no column " + column + " of type SDO_RDF_TRIPLE_S");
        long id = nextId(h2);
        update(h2, "INSERT INTO " + net.table("RDF_MODEL_INTERNAL$") + " VALUES (?, ?, ?, ?, ?, 'USERS')", owner, id,
                name, table, column);
        createModelView(h2, net, name, id, owner, table, column);
    }

    /** The view RDFM_<model> over the model's rows of its application table. */
    private static void createModelView(Connection h2, Network net, String name, long id, String owner, String table,
            String column) throws SQLException {
        String col = "t." + quote(column);
        ddl(h2, "CREATE OR REPLACE VIEW " + net.table("RDFM_" + name) + " AS SELECT " + id + " MODEL_ID, "
                + "MDSYS.SDO_RDF_GRAPH(" + col + ") G_ID, MDSYS.SDO_RDF_GET_SUBJECT(" + col + ") SUBJECT, "
                + "MDSYS.SDO_RDF_GET_PROPERTY(" + col + ") PROPERTY, MDSYS.SDO_RDF_GET_OBJECT(" + col + ") OBJECT FROM "
                + quote(owner) + "." + quote(table) + " t WHERE MDSYS.SDO_RDF_MODEL_ID(" + col + ") = " + id);
    }

    private static void dropView(Connection h2, String view) throws SQLException {
        ddl(h2, "DROP VIEW IF EXISTS " + view);
    }

    private static void dropModel(Connection h2, Network net, String model) throws SQLException {
        String name = net.shortName(model);
        long id = modelId(h2, net, name, false);
        checkUnused(h2, net, name);
        update(h2, "DELETE FROM " + net.table("RDF_MODEL_INTERNAL$") + " WHERE MODEL_ID = ?", id);
        dropView(h2, net.table("RDFM_" + name));
    }

    /** A model that a virtual model or an entailment uses cannot be dropped or renamed. */
    private static void checkUnused(Connection h2, Network net, String name) throws SQLException {
        if (count(h2, "SELECT COUNT(*) FROM " + net.table("RDF_VMODEL_DATASETS") + " WHERE DATA_TYPE = 'MODEL' AND DATA_NAME = ?",
                name) > 0
                || count(h2, "SELECT COUNT(*) FROM " + net.table("RDF_RULES_INDEX_DATASETS")
                        + " WHERE DATA_TYPE = 'MODEL' AND DATA_NAME = ?", name) > 0)
            throw error(55319, "model " + name + " is used by a virtual model or an entailment");
    }

    private static void renameModel(Connection h2, Network net, String oldName, String newName) throws SQLException {
        String from = net.shortName(oldName);
        String to = validName(net, newName);
        long id = modelId(h2, net, from, false);
        checkUnused(h2, net, from);
        if (nameTaken(h2, net, to))
            throw error(55318, "model " + newName + " already exists");
        update(h2, "UPDATE " + net.table("RDF_MODEL_INTERNAL$") + " SET MODEL_NAME = ? WHERE MODEL_ID = ?", to, id);
        refreshModelView(h2, net, id, from);
    }

    private static void swapNames(Connection h2, Network net, String m1, String m2) throws SQLException {
        String a = net.shortName(m1), b = net.shortName(m2);
        long ida = modelId(h2, net, a, false), idb = modelId(h2, net, b, false);
        checkUnused(h2, net, a);
        checkUnused(h2, net, b);
        update(h2, "UPDATE " + net.table("RDF_MODEL_INTERNAL$") + " SET MODEL_NAME = ? WHERE MODEL_ID = ?", "$SWAP$", ida);
        update(h2, "UPDATE " + net.table("RDF_MODEL_INTERNAL$") + " SET MODEL_NAME = ? WHERE MODEL_ID = ?", a, idb);
        update(h2, "UPDATE " + net.table("RDF_MODEL_INTERNAL$") + " SET MODEL_NAME = ? WHERE MODEL_ID = ?", b, ida);
        refreshModelView(h2, net, ida, null);
        refreshModelView(h2, net, idb, null);
    }

    private static void refreshModelView(Connection h2, Network net, long id, String oldName) throws SQLException {
        if (oldName != null)
            dropView(h2, net.table("RDFM_" + oldName));
        PreparedStatement ps = h2.prepareStatement("SELECT MODEL_NAME, OWNER, TABLE_NAME, COLUMN_NAME FROM "
                + net.table("RDF_MODEL_INTERNAL$") + " WHERE MODEL_ID = ?");
        try {
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            rs.next();
            createModelView(h2, net, rs.getString(1), id, rs.getString(2), rs.getString(3), rs.getString(4));
        } finally {
            ps.close();
        }
    }

    /** The triples of a model (id > 0) as {graph, s, p, o} in N-Triples form (graph null for the default graph). */
    static List<String[]> triples(Connection h2, Network net, long id) throws SQLException {
        List<String[]> out = new ArrayList<String[]>();
        String[] table = modelTable(h2, net, id);
        Statement st = h2.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT " + quote(table[2]) + " FROM " + quote(table[0]) + "." + quote(table[1]));
            while (rs.next()) {
                Triples.Triple t = Triples.decode(rs.getString(1));
                if (t != null && t.modelId == id && t.net.equals(net))
                    out.add(new String[] { t.graph, t.s, t.p, t.o });
            }
        } catch (SQLException e) {
            throw Errors.translate(e);
        } finally {
            st.close();
        }
        return out;
    }

    /** Owner, name and triple column of a model's application table. */
    private static String[] modelTable(Connection h2, Network net, long id) throws SQLException {
        PreparedStatement ps = h2.prepareStatement("SELECT OWNER, TABLE_NAME, COLUMN_NAME FROM "
                + net.table("RDF_MODEL_INTERNAL$") + " WHERE MODEL_ID = ?");
        try {
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw error(55303, "model " + id + " does not exist");
            return new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
        } finally {
            ps.close();
        }
    }

    /** Column statistics of a table (distinct values, nulls, lowest and highest value, average length). */
    private static void gatherColumnStats(Connection h2, String owner, String table) throws SQLException {
        update(h2, "DELETE FROM SYS.COL_STATS$ WHERE OWNER = ? AND TABLE_NAME = ?", owner, table);
        List<String> columns = new ArrayList<String>();
        PreparedStatement ps = h2.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION");
        try {
            ps.setString(1, owner);
            ps.setString(2, table);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                columns.add(rs.getString(1));
        } finally {
            ps.close();
        }
        for (String c : columns) {
            String col = "CAST(" + quote(c) + " AS VARCHAR)";
            update(h2, "INSERT INTO SYS.COL_STATS$ SELECT ?, ?, ?, COUNT(DISTINCT " + col + "), MIN(" + col + "), MAX("
                    + col + "), COUNT(*) - COUNT(" + col + "), COUNT(*), CAST(AVG(LENGTH(" + col
                    + ")) AS NUMBER(10)), CURRENT_TIMESTAMP FROM " + quote(owner) + "." + quote(table), owner, table, c);
        }
    }

    // ---- virtual models ----

    private static void createVirtualModel(Connection h2, Network net, String vm, List<String> models,
            List<String> rulebases) throws SQLException {
        String name = validName(net, vm);
        if (nameTaken(h2, net, name))
            throw error(55318, "model " + vm + " already exists");
        if (models.isEmpty())
            throw error(55371, "a virtual model needs at least one model");
        Set<String> members = new LinkedHashSet<String>();
        for (String m : models) {
            modelId(h2, net, m, false);
            members.add(net.shortName(m));
        }
        for (String r : rulebases)
            rulebase(h2, net, r);
        long id = -nextId(h2);
        String owner = Network.currentUser(h2);
        update(h2, "INSERT INTO " + net.table("RDF_MODEL_INTERNAL$") + " VALUES (?, ?, ?, NULL, NULL, NULL)",
                owner, id, name);
        Long entailment = rulebases.isEmpty() ? null : findEntailment(h2, net, members, rulebases);
        update(h2, "INSERT INTO " + net.table("SEM_VMODEL_INFO") + " VALUES (?, ?, ?, ?, 'VALID', ?, ?, ?)",
                owner, name, "SEMV_" + name, "SEMU_" + name, members.size(), rulebases.size(),
                entailment == null ? 0 : 1);
        StringBuilder union = new StringBuilder();
        for (String m : members) {
            update(h2, "INSERT INTO " + net.table("RDF_VMODEL_DATASETS") + " VALUES (?, 'MODEL', ?)", name, m);
            union.append(union.length() == 0 ? "" : " UNION ALL ").append("SELECT G_ID, SUBJECT, PROPERTY, OBJECT FROM ")
                    .append(net.table("RDFM_" + m));
        }
        for (String r : rulebases)
            update(h2, "INSERT INTO " + net.table("RDF_VMODEL_DATASETS") + " VALUES (?, 'RULEBASE', ?)", name, r);
        if (entailment != null)
            update(h2, "INSERT INTO " + net.table("RDF_VMODEL_DATASETS") + " SELECT ?, 'RULEIDX', INDEX_NAME FROM "
                    + net.table("SEM_RULES_INDEX_INFO") + " WHERE INDEX_ID = ?", name, entailment);
        ddl(h2, "CREATE VIEW " + net.table("SEMU_" + name) + " AS " + union);
        ddl(h2, "CREATE VIEW " + net.table("SEMV_" + name) + " AS SELECT DISTINCT * FROM (" + union + ")");
    }

    private static void dropVirtualModel(Connection h2, Network net, String vm) throws SQLException {
        String name = net.shortName(vm);
        long id = modelId(h2, net, name, true);
        if (id > 0)
            throw error(55303, "virtual model " + vm + " does not exist");
        update(h2, "DELETE FROM " + net.table("RDF_MODEL_INTERNAL$") + " WHERE MODEL_ID = ?", id);
        update(h2, "DELETE FROM " + net.table("SEM_VMODEL_INFO") + " WHERE VIRTUAL_MODEL_NAME = ?", name);
        update(h2, "DELETE FROM " + net.table("RDF_VMODEL_DATASETS") + " WHERE VIRTUAL_MODEL_NAME = ?", name);
        dropView(h2, net.table("SEMU_" + name));
        dropView(h2, net.table("SEMV_" + name));
    }

    /** The member models and rulebases of a virtual model, as {models, rulebases}. */
    static List<List<String>> virtualModel(Connection h2, Network net, String name) throws SQLException {
        List<String> models = new ArrayList<String>(), rules = new ArrayList<String>();
        PreparedStatement ps = h2.prepareStatement("SELECT DATA_TYPE, DATA_NAME FROM " + net.table("RDF_VMODEL_DATASETS")
                + " WHERE VIRTUAL_MODEL_NAME = ?");
        try {
            ps.setString(1, net.shortName(name));
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                if (rs.getString(1).equals("MODEL"))
                    models.add(rs.getString(2));
                else if (rs.getString(1).equals("RULEBASE"))
                    rules.add(rs.getString(2));
        } finally {
            ps.close();
        }
        List<List<String>> out = new ArrayList<List<String>>();
        out.add(models);
        out.add(rules);
        return out;
    }

    // ---- entailments ----

    private static void rulebase(Connection h2, Network net, String name) throws SQLException {
        if (count(h2, "SELECT COUNT(*) FROM " + net.table("RDF_RULEBASE_INFO") + " WHERE RULEBASE_NAME = ?", name) == 0)
            throw error(55304, "rulebase " + name + " does not exist");
    }

    static long entailmentId(Connection h2, Network net, String name) throws SQLException {
        String id = string(h2, "SELECT INDEX_ID FROM " + net.table("SEM_RULES_INDEX_INFO") + " WHERE INDEX_NAME = ?",
                net.shortName(name));
        if (id == null)
            throw error(55301, "entailment " + name + " does not exist");
        return Long.parseLong(id);
    }

    /** The id of a valid entailment of exactly these models and rulebases, or null. */
    static Long findEntailment(Connection h2, Network net, Set<String> models, List<String> rulebases)
            throws SQLException {
        Map<String, Set<String>[]> sets = new HashMap<String, Set<String>[]>();
        Statement st = h2.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT INDEX_NAME, DATA_TYPE, DATA_NAME FROM "
                    + net.table("RDF_RULES_INDEX_DATASETS"));
            while (rs.next()) {
                @SuppressWarnings("unchecked")
                Set<String>[] s = sets.computeIfAbsent(rs.getString(1),
                        k -> new Set[] { new LinkedHashSet<String>(), new LinkedHashSet<String>() });
                s[rs.getString(2).equals("MODEL") ? 0 : 1].add(rs.getString(3));
            }
        } finally {
            st.close();
        }
        Set<String> wantModels = new LinkedHashSet<String>();
        for (String m : models)
            wantModels.add(net.shortName(m));
        Set<String> wantRules = new LinkedHashSet<String>(rulebases);
        for (Map.Entry<String, Set<String>[]> e : sets.entrySet())
            if (e.getValue()[0].equals(wantModels) && e.getValue()[1].equals(wantRules)) {
                String status = string(h2, "SELECT STATUS FROM " + net.table("SEM_RULES_INDEX_INFO")
                        + " WHERE INDEX_NAME = ?", e.getKey());
                if ("VALID".equals(status))
                    return entailmentId(h2, net, e.getKey());
            }
        return null;
    }

    private static void createEntailment(Connection h2, Network net, String entailment, List<String> models,
            List<String> rulebases, String options, String components) throws SQLException {
        String name = validName(net, entailment);
        if (nameTaken(h2, net, name))
            throw error(55318, "entailment " + entailment + " already exists");
        if (models.isEmpty())
            throw error(55371, "an entailment needs at least one model");
        List<String[]> data = new ArrayList<String[]>();
        Set<String> members = new LinkedHashSet<String>();
        for (String m : models) {
            members.add(net.shortName(m));
            data.addAll(triples(h2, net, modelId(h2, net, m, false)));
        }
        for (String r : rulebases)
            rulebase(h2, net, r);
        List<String[]> inferred = SemMatch.entail(data, rulebases);
        long id = nextId(h2);
        PreparedStatement ps = h2.prepareStatement("INSERT INTO " + net.table("RDF_LINK$") + " VALUES (?, NULL, ?, ?, ?)");
        try {
            for (String[] t : inferred) {
                ps.setLong(1, id);
                ps.setString(2, t[0]);
                ps.setString(3, t[1]);
                ps.setString(4, t[2]);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            ps.close();
        }
        update(h2, "INSERT INTO " + net.table("SEM_RULES_INDEX_INFO") + " VALUES (?, ?, ?, 'VALID', ?, ?, ?, ?, ?)",
                Network.currentUser(h2), name, "RDFI_" + name, members.size(), rulebases.size(), id, options,
                components);
        for (String m : members)
            update(h2, "INSERT INTO " + net.table("RDF_RULES_INDEX_DATASETS") + " VALUES (?, 'MODEL', ?)", name, m);
        for (String r : rulebases)
            update(h2, "INSERT INTO " + net.table("RDF_RULES_INDEX_DATASETS") + " VALUES (?, 'RULEBASE', ?)", name, r);
        ddl(h2, "CREATE VIEW " + net.table("RDFI_" + name) + " AS SELECT S SUBJECT, P PROPERTY, O OBJECT FROM "
                + net.table("RDF_LINK$") + " WHERE MODEL_ID = " + id);
    }

    private static void dropEntailment(Connection h2, Network net, String entailment) throws SQLException {
        String name = net.shortName(entailment);
        long id = entailmentId(h2, net, name);
        update(h2, "DELETE FROM " + net.table("RDF_LINK$") + " WHERE MODEL_ID = ?", id);
        update(h2, "DELETE FROM " + net.table("SEM_RULES_INDEX_INFO") + " WHERE INDEX_NAME = ?", name);
        update(h2, "DELETE FROM " + net.table("RDF_RULES_INDEX_DATASETS") + " WHERE INDEX_NAME = ?", name);
        dropView(h2, net.table("RDFI_" + name));
    }

    /** The inferred triples of an entailment as {s, p, o}. */
    static List<String[]> links(Connection h2, Network net, long id) throws SQLException {
        List<String[]> out = new ArrayList<String[]>();
        PreparedStatement ps = h2.prepareStatement("SELECT S, P, O FROM " + net.table("RDF_LINK$") + " WHERE MODEL_ID = ?");
        try {
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                out.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
        } finally {
            ps.close();
        }
        return out;
    }

    private static long countLinks(Connection h2, Network net, long id) throws SQLException {
        return count(h2, "SELECT COUNT(*) FROM " + net.table("RDF_LINK$") + " WHERE MODEL_ID = ?", id);
    }

    // ---- statistics ----

    private static String statsName(Network net, String name, boolean model) {
        return (model ? "RDFM_" : "RDFI_") + net.prefix + net.shortName(name);
    }

    private static void setStats(Connection h2, Network net, String object, long rows, Timestamp when)
            throws SQLException {
        update(h2, "DELETE FROM SYS.STATS$ WHERE OWNER = ? AND OBJECT_NAME = ?", net.schema, object);
        update(h2, "INSERT INTO SYS.STATS$ VALUES (?, ?, ?, ?)", net.schema, object, rows, when);
    }

    /** The model or entailment named in a; it must exist. */
    private static String statsTarget(Connection h2, Network net, Map<String, Object> a, boolean model)
            throws SQLException {
        String name = name(a, model ? "MODEL_NAME" : "ENTAILMENT_NAME");
        if (model)
            modelId(h2, net, name, false);
        else
            entailmentId(h2, net, name);
        return name;
    }

    /** The statistics table STATOWN.STATTAB named in a (STATOWN defaults to the session user). */
    private static String statTable(Connection h2, Map<String, Object> a) throws SQLException {
        String owner = a.get("STATOWN") == null ? Network.currentUser(h2) : name(a, "STATOWN");
        return quote(owner) + "." + quote(name(a, "STATTAB"));
    }

    private static void exportStats(Connection h2, Network net, Map<String, Object> a, boolean model)
            throws SQLException {
        String name = statsTarget(h2, net, a, model);
        String object = statsName(net, name, model);
        PreparedStatement ps = h2.prepareStatement("SELECT NUM_ROWS, LAST_ANALYZED FROM SYS.STATS$ WHERE OWNER = ? AND OBJECT_NAME = ?");
        long rows;
        Timestamp when;
        try {
            ps.setString(1, net.schema);
            ps.setString(2, object);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw error(20000, "Unable to export statistics: " + name + " has not been analyzed");
            rows = rs.getLong(1);
            when = rs.getTimestamp(2);
        } finally {
            ps.close();
        }
        String table = statTable(h2, a);
        String statid = a.get("STATID") == null ? null : a.get("STATID").toString();
        try {
            update(h2, "DELETE FROM " + table + " WHERE (STATID = ? OR (STATID IS NULL AND ? IS NULL)) AND C1 = ?",
                    statid, statid, object);
            update(h2, "INSERT INTO " + table + " (STATID, TYPE, VERSION, FLAGS, C1, C5, N1, D1) VALUES (?, 'T', 8, 0, ?, ?, ?, ?)",
                    statid, object, net.schema, rows, when);
        } catch (SQLException e) {
            throw Errors.translate(e);
        }
    }

    private static void importStats(Connection h2, Network net, Map<String, Object> a, boolean model)
            throws SQLException {
        String name = statsTarget(h2, net, a, model);
        String object = statsName(net, name, model);
        String table = statTable(h2, a);
        String statid = a.get("STATID") == null ? null : a.get("STATID").toString();
        PreparedStatement ps;
        try {
            ps = h2.prepareStatement("SELECT N1, D1 FROM " + table
                    + " WHERE (STATID = ? OR (STATID IS NULL AND ? IS NULL)) AND C1 = ? AND TYPE = 'T'");
        } catch (SQLException e) {
            throw Errors.translate(e);
        }
        try {
            ps.setString(1, statid);
            ps.setString(2, statid);
            ps.setString(3, object);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                throw error(20000, "Unable to import statistics: no statistics of " + name + " under " + statid);
            setStats(h2, net, object, rs.getLong(1), rs.getTimestamp(2));
        } finally {
            ps.close();
        }
    }

    // ---- networks ----

    private static final Pattern OBJECT = Pattern.compile("CREATE (TABLE|VIEW|SEQUENCE) @S@\\.\"@N@([^\"]+)\"");

    private static void dropNetwork(Connection h2, Network net, boolean cascade) throws SQLException {
        long models = count(h2, "SELECT COUNT(*) FROM " + net.table("RDF_MODEL_INTERNAL$"));
        if (models > 0 && !cascade)
            throw error(55351, "semantic network has models; use cascade");
        Statement st = h2.createStatement();
        List<String[]> objects = new ArrayList<String[]>();
        try {
            // views of models, virtual models and entailments first
            ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = '"
                    + net.schema + "' AND TABLE_TYPE = 'VIEW'");
            List<String> views = new ArrayList<String>();
            while (rs.next()) {
                String t = rs.getString(1);
                String base = t.startsWith(net.prefix) ? t.substring(net.prefix.length()) : null;
                if (base != null && (base.startsWith("RDFM_") || base.startsWith("RDFI_") || base.startsWith("SEMV_")
                        || base.startsWith("SEMU_")))
                    views.add(t);
            }
            for (String v : views)
                st.execute("DROP VIEW \"" + net.schema + "\".\"" + v + "\"");
            Matcher m = OBJECT.matcher(Database.resourceText("network.sql"));
            while (m.find())
                objects.add(new String[] { m.group(1), m.group(2) });
            for (int i = objects.size() - 1; i >= 0; i--)
                st.execute("DROP " + objects.get(i)[0] + " IF EXISTS " + net.table(objects.get(i)[1]));
        } finally {
            st.close();
        }
    }
}
