/*
 * Checks the Remote Ontologies list and the proxy settings with user.home pointed at a fresh
 * temporary folder, so the config files are made there; the old value is restored in finally.
 * RemoteModel.updateValues returns rows of name, two N/A fields and URL. An added URL becomes the
 * first row, and removing it restores the seeded list. Proxy settings go to a proxysettings file
 * and to the system properties. The second test checks that NyxConfigManager keeps an existing
 * config file when the source file it should copy is missing.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.NyxConfigManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.junit.Test;

/** Remote Ontologies: the list from repository (copied to ~/.OracleProtegePlugin), Add/Remove Url, proxy settings saved and read back. */
public class RemoteModelTest {

	@Test
	public void keepsUrlListAndProxySettings() throws Exception {
		String szHome = System.getProperty("user.home");
		// Must happen before RemoteModel is built, so its config copies land in the temporary
		// home.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		try {
			RemoteModel remote = new RemoteModel(null, TestDatabase.connect());
			Object[][] rows = remote.updateValues();
			// The seeded list starts with SKOS Core.
			assertEquals("[SKOS Core, N/A, N/A, http://www.w3.org/2004/02/skos/core.rdf]", Arrays.toString(rows[0]));

			assertTrue(remote.addElement("Local", "http://127.0.0.1:8709/a.rdf"));
			rows = remote.updateValues();
			assertEquals("[Local, N/A, N/A, http://127.0.0.1:8709/a.rdf]", Arrays.toString(rows[0]));
			// Five seeded entries plus the added one.
			assertEquals(6, rows.length);
			// Removal takes the whole row, as returned by updateValues.
			assertTrue(remote.removeElement(rows[0]));
			assertEquals("SKOS Core", remote.updateValues()[0][0]);
			assertEquals(5, remote.updateValues().length);

			Utils.updateProxySettingsConfigFile(true, "proxy.local", "3128");
			// The saved file holds one row: enabled flag, host and port.
			assertEquals("[[true, proxy.local, 3128]]", Arrays.deepToString(new CSVLoader("proxysettings").getValues()));
			Utils.updateSystemProxySettings(true, "proxy.local", "3128");
			assertEquals("proxy.local", System.getProperty("proxyHost"));
			// Disabling clears proxyHost, with host and port passed as null.
			Utils.updateSystemProxySettings(false, null, null);
			assertNull(System.getProperty("proxyHost"));
		} finally {
			System.setProperty("user.home", szHome);
		}
	}

	@Test
	public void missingSourceKeepsConfigFile() throws Exception {
		String szHome = System.getProperty("user.home");
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		try {
			NyxConfigManager nyx = new NyxConfigManager();
			// The first call writes the given text as the repository file. The second names a
			// missing source file and must leave that text unchanged.
			nyx.createConfigFile("repository", "SKOS Core,N/A");
			nyx.createConfigFile("repository", new File("no-such-file.csv"));
			assertEquals("SKOS Core,N/A", new String(Files.readAllBytes(nyx.getConfigFile("repository").toPath())));
		} finally {
			System.setProperty("user.home", szHome);
		}
	}
}
