package oracle.spatial.rdf.client.jena.protege.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.spatial.rdf.client.jena.Oracle;

import org.junit.Test;

/** Connect: a login that the database refuses shows the text after the error's last ':'. */
public class ConnectionManagerTest {

	@Test
	public void refusedLoginGivesDialogMessage() throws Exception {
		String url = TestDatabase.connect().getOracleJDBCUrl(); // user scott/tiger exists now
		String[][] logins = { { "scott", "wrong" }, { "", "" } };
		for (String[] login : logins) {
			try {
				// As the login dialog opens its first connection.
				new Oracle(url, login[0], login[1]);
				fail("login accepted: " + login[0] + "/" + login[1]);
			} catch (Exception ex) {
				assertEquals(" invalid username/password; logon denied", new ErrorsManager().getErrorDatabaseConnection(ex.toString()));
			}
		}
	}
}
