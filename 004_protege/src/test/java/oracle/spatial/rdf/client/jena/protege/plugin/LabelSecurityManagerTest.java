/*
 * Connects through TestDatabase and first checks that label security reports off. It then turns
 * the Oracle Label Security option on and creates policy DEFENSE with levels PUB (10) and SEC (20)
 * through SQL. A new LabelSecurityManager is then checked for the policy name, the level choices,
 * switching the label and creating a secured model that becomes readable.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.OracleUtils;

import org.junit.Test;

/** Change Label: the label choices of the policy, setting the session label, a secured model. */
public class LabelSecurityManagerTest {

	@Test
	public void changesLabelAndCreatesSecuredModel() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		// Before the option row is set to TRUE the manager reports label security disabled.
		assertFalse(new LabelSecurityManager(cm).isLabelSecurityEnabled());

		// A database with Oracle Label Security on and a policy with two levels.
		Statement st = cm.getConnectionDBC().createStatement();
		st.executeUpdate("UPDATE V$OPTION SET VALUE = 'TRUE' WHERE PARAMETER = 'Oracle Label Security'");
		st.execute("begin SA_SYSDBA.CREATE_POLICY('DEFENSE', 'OLS_COL'); SA_COMPONENTS.CREATE_LEVEL('DEFENSE', 10, 'PUB', 'PUBLIC');"
				+ " SA_COMPONENTS.CREATE_LEVEL('DEFENSE', 20, 'SEC', 'SECRET'); end;");

		LabelSecurityManager labels = new LabelSecurityManager(cm);
		assertTrue(labels.isLabelSecurityEnabled());
		assertEquals("DEFENSE", labels.getUserLabel());
		// Each level comes as its short and long name, in level order 10 then 20.
		assertEquals("[[PUB, PUBLIC], [SEC, SECRET]]", Arrays.deepToString(labels.getAvailablePrivilege()));
		assertTrue(labels.changePolicy(labels.getUserLabel(), "SEC"));
		labels.restartValues();
		// After restartValues the user privilege is the long name of the level SEC that
		// changePolicy set.
		assertEquals("SECRET", labels.getUserPrivilege());

		StringBuilder errors = new StringBuilder();
		// Messages collected during creation become the assertion message if creation fails.
		assertTrue(errors.toString(), labels.createSecuredModel(cm.getOracleDBC(), "SECM", errors));
		assertTrue(OracleUtils.getAllReadableModels(cm.getOracleDBC()).contains("SECM"));
	}
}
