/*
 * Creates, lists and deletes a semantic network through SemNetworksModel, on a database that must
 * be 19c or later, which is checked first. Between creation and deletion, the network is shown to
 * be usable: a model is created in it with the NET#MODEL name form and then found in the models
 * list under MYNET. isNetworkAvailable is false while the name is taken and true again after
 * deletion.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.semnetworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsModel;

import org.junit.Test;

/** The semantic networks manager (19c and later): create a network in a tablespace, list, delete. */
public class SemNetworksModelTest {

	@Test
	public void managesNetworks() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(cm.is19cDBorAfter());
		SemNetworksModel nets = new SemNetworksModel(cm);
		// The tablespace for the new network is picked from this list of user tablespaces.
		assertTrue(nets.getUserTablespaceNames().contains("USERS"));

		assertTrue(nets.createNetwork("MYNET", "dummy#user", "dummy#pwd", "USERS"));
		assertFalse(nets.isNetworkAvailable("MYNET"));
		// The list is refreshed before getAllNetworks is read.
		nets.updateNetworks(false);
		assertEquals("[[MYNET, SCOTT]]", Arrays.deepToString(nets.getAllNetworks()));
		// usable: a model NET#M is created and listed in it
		ModelsModel models = new ModelsModel(cm);
		assertTrue(models.createModel("MYNET#NM"));
		models.startModelsTable(false);
		// The row ends with table NM_TPL and network MYNET rather than MDSYS.
		assertTrue(Arrays.deepToString(models.getAllModels()).contains("NM, SCOTT, NM_TPL, No, MYNET]"));

		assertTrue(nets.deleteNetwork("MYNET", "dummy#user", "dummy#pwd"));
		assertTrue(nets.isNetworkAvailable("MYNET"));
	}
}
