package oracle.spatial.rdf.client.jena.protege.plugin;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.spatial.rdf.client.jena.Oracle;

/**
 * A connection manager logged in to a new stand-in database (jdbc:oracle:thin: URL, data folder in
 * a temp dir) the way the login dialog does it: an Oracle object and a plain JDBC connection.
 */
public class TestDatabase {

	private static int ms_iCount = 0;

	public static synchronized ConnectionManager connect() throws Exception {
		if (ms_iCount == 0) {
			System.setProperty("oracle.stub.dir", Files.createTempDirectory("plugin-db").toString());
		}
		String sid = "orcl" + (++ms_iCount);
		final String url = "jdbc:oracle:thin:@localhost:1521:" + sid;
		final Oracle oracle = new Oracle(url, "scott", "tiger");
		final Connection conn = DriverManager.getConnection("jdbc:oracle:thin:scott/tiger@localhost:1521:" + sid);
		return new ConnectionManager(null) {
			public boolean isConnected() { return true; }
			public Oracle getOracleDBC() { return oracle; }
			public Connection getConnectionDBC() { return conn; }
			public String getUserName() { return "scott"; }
			public String getOracleJDBCUrl() { return url; }
		};
	}
}
