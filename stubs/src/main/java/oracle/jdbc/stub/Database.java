// Stand-in for the maker's relational database server: each SID or service name of a jdbc:oracle: URL is a
// local H2 database (Oracle mode) in the folder named by the system property "oracle.stub.dir" (default
// ~/.oracle-stub), kept between runs. Host and port are never contacted. Each database user is an H2 user
// whose own schema is its default; the catalog (schema script catalog.sql) is created on first open.
package oracle.jdbc.stub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;

public class Database {

    /** System property naming the folder of the databases. */
    public static final String DIR_PROPERTY = "oracle.stub.dir";

    /** System property that turns the Label Security option on ("true") or off ("false") when a database opens. */
    public static final String LABEL_SECURITY_PROPERTY = "oracle.stub.labelSecurity";

    private static final int CATALOG_VERSION = 2;
    private static final String ADMIN = "SYS";
    private static final String ADMIN_PASSWORD = "change_on_install";

    private static final Pattern THIN = Pattern.compile(
            "jdbc:oracle:thin:(?:([^/@]*)(?:/([^@]*))?)?@(?://)?([^:/]*)(?::(\\d+))?[:/]([^:/?]+).*",
            Pattern.DOTALL);

    private static final Map<String, Database> OPEN = new HashMap<String, Database>();
    private static Database lastDb;
    private static String lastUser;
    private static String lastPassword;

    final String sid;
    final String h2Url;
    private final Connection admin;

    private Database(String sid, File dir) throws SQLException {
        this.sid = sid;
        dir.mkdirs();
        h2Url = "jdbc:h2:file:" + new File(dir, sid.toLowerCase()).getAbsolutePath()
                + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
        try {
            admin = h2(ADMIN, ADMIN_PASSWORD);
        } catch (SQLException e) {
            throw Errors.translate(e);
        }
        Statement st = admin.createStatement();
        try {
            ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES "
                    + "WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME = 'CATALOG$'");
            rs.next();
            boolean current = rs.getInt(1) > 0;
            if (current) {
                rs = st.executeQuery("SELECT VERSION FROM SYS.CATALOG$");
                current = rs.next() && rs.getInt(1) == CATALOG_VERSION;
            }
            if (!current) {
                // a new database, or one made by an older catalog script: (re)build the catalog
                for (String drop : new String[] { "DROP SCHEMA IF EXISTS MDSYS CASCADE",
                        "DROP SCHEMA IF EXISTS SYS CASCADE", "DROP SCHEMA IF EXISTS DBMS_ASSERT CASCADE",
                        "DROP VIEW IF EXISTS PUBLIC.TAB", "DROP ALIAS IF EXISTS PUBLIC.CHAR_TO_LABEL",
                        "DROP ROLE IF EXISTS MDSYS", "DROP ROLE IF EXISTS PUBLIC_ALL" })
                    st.execute(drop);
                runScript(admin, "catalog.sql", null);
                runScript(admin, "network.sql", new String[] { "@S@", "MDSYS", "@N@", "" });
            }
            String ols = System.getProperty(LABEL_SECURITY_PROPERTY);
            if (ols != null)
                st.executeUpdate("UPDATE SYS.\"V$OPTION\" SET \"VALUE\" = '" + (Boolean.parseBoolean(ols) ? "TRUE" : "FALSE")
                        + "' WHERE PARAMETER = 'Oracle Label Security'");
        } finally {
            st.close();
        }
    }

    private Connection h2(String user, String password) throws SQLException {
        return new org.h2.Driver().connect(h2Url, props(user, password));
    }

    private static Properties props(String user, String password) {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password == null ? "" : password);
        return p;
    }

    /** The text of a resource of this package. */
    static String resourceText(String resource) throws SQLException {
        try (InputStream in = Database.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SQLException("cannot read " + resource, e);
        }
    }

    /**
     * Runs a script resource of this package; statements end with a ';' at the end of a line. replace holds
     * pairs of placeholder and text.
     */
    static void runScript(Connection conn, String resource, String[] replace) throws SQLException {
        String text = resourceText(resource);
        Statement st = conn.createStatement();
        try {
            StringBuilder cur = new StringBuilder();
            for (String line : text.split("\n")) {
                if (line.trim().startsWith("--"))
                    continue;
                cur.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    String sql = cur.toString().trim();
                    for (int i = 0; replace != null && i < replace.length; i += 2)
                        sql = sql.replace(replace[i], replace[i + 1]);
                    st.execute(sql.substring(0, sql.length() - 1));
                    cur.setLength(0);
                }
            }
        } finally {
            st.close();
        }
    }

    private static synchronized Database get(String sid) throws SQLException {
        File dir = new File(System.getProperty(DIR_PROPERTY,
                System.getProperty("user.home") + File.separator + ".oracle-stub")).getAbsoluteFile();
        String key = new File(dir, sid.toUpperCase()).getPath();
        Database db = OPEN.get(key);
        if (db == null) {
            db = new Database(sid.toUpperCase(), dir);
            OPEN.put(key, db);
        }
        return db;
    }

    /** Opens a connection for a jdbc:oracle:thin: or jdbc:oracle:kprb: URL. */
    public static OracleConnection connect(String url, String user, String password) throws SQLException {
        Database db;
        if (url.startsWith("jdbc:oracle:kprb:")) {
            // the server-side connection: the session of the last connection opened in this JVM
            synchronized (Database.class) {
                db = lastDb;
                user = lastUser;
                password = lastPassword;
            }
            if (db == null) // no session yet: the server's own session in database ORCL
                return get("ORCL").session("MDSYS", "MDSYS", get("ORCL").h2(ADMIN, ADMIN_PASSWORD));
        } else {
            Matcher m = THIN.matcher(url);
            if (!m.matches())
                throw new SQLException("ORA-17067: Invalid Oracle URL specified", "08001", 17067);
            if (m.group(1) != null && !m.group(1).isEmpty()) {
                user = m.group(1);
                password = m.group(2);
            }
            if (user == null || user.isEmpty())
                throw new SQLException("ORA-01017: invalid username/password; logon denied", "28000", 1017);
            db = get(m.group(5));
        }
        OracleConnection conn = db.login(user, password);
        synchronized (Database.class) {
            lastDb = db;
            lastUser = user;
            lastPassword = password;
        }
        return conn;
    }

    private OracleConnection login(String user, String password) throws SQLException {
        String name = user.startsWith("\"") ? user.replace("\"", "") : user.toUpperCase();
        if (!name.matches("[A-Z][A-Z0-9_$#]*") || name.equals(ADMIN))
            throw new SQLException("ORA-01017: invalid username/password; logon denied", "28000", 1017);
        if (name.equals("MDSYS"))
            throw new SQLException("ORA-28000: the account is locked", "28000", 28000);
        synchronized (admin) {
            Statement st = admin.createStatement();
            try {
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = '"
                        + name + "'");
                rs.next();
                if (rs.getInt(1) == 0) {
                    // a new user: created on first login with the password given
                    st.execute("CREATE USER \"" + name + "\" PASSWORD '"
                            + (password == null ? "" : password.replace("'", "''")) + "' ADMIN");
                    st.execute("CREATE SCHEMA IF NOT EXISTS \"" + name + "\" AUTHORIZATION \"" + name + "\"");
                }
            } finally {
                st.close();
            }
        }
        Connection h2;
        try {
            h2 = h2(name, password);
        } catch (SQLException e) {
            if (e.getErrorCode() == 28000)
                throw new SQLException("ORA-01017: invalid username/password; logon denied", "28000", 1017);
            throw e;
        }
        return session(name, user, h2);
    }

    /** A session of the user whose schema is name; user is the name as given at login. */
    private OracleConnection session(String name, String user, Connection h2) throws SQLException {
        Statement st = h2.createStatement();
        st.execute("SET SCHEMA \"" + name + "\"");
        st.execute("SET SCHEMA_SEARCH_PATH \"" + name + "\", MDSYS, PUBLIC, SYS");
        st.close();
        return StubConnection.create(this, h2, user, name);
    }
}
