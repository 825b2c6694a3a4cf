package oracle.rdf.kv.client.jena;

import org.junit.After;
import org.junit.Before;

/** Opens a connection on the in-memory store and starts every test from an empty dataset. */
public abstract class NoSqlTestBase {
    static final String STORE = "kvstore";
    static final String HOST = "localhost";
    static final String PORT = "5000";
    static final String EX = "http://example.com/";

    protected OracleNoSqlConnection conn;

    @Before
    public void connect() {
        conn = OracleNoSqlConnection.createInstance(STORE, HOST, PORT);
        OracleUtilsNoSql.dropDataset(conn);
    }

    @After
    public void disconnect() {
        conn.dispose();
    }

    static String resource(String name) {
        return NoSqlTestBase.class.getClassLoader().getResource(name).getPath();
    }
}
