/*
 * Loads RDF from URLs into database models through BulkRemoteModel, using file: URLs of two
 * temporary files. bulkLoadUrlList reads an RDF/XML file and a Turtle file into the one model
 * REMOTE and returns a flag, with any message in getError. bulkLoadUrls takes a network, format,
 * tablespace, URL list and thread count and returns a log. A load into a network that does not
 * exist must throw rather than return its log.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote.bulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.junit.Test;

/** Bulk Import Models: ontologies read from URLs into one model; the advanced form with language and threads. */
public class BulkRemoteModelTest {

	@Test
	public void importsUrlsIntoModel() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		File dir = Files.createTempDirectory("remote").toFile();
		File rdf = new File(dir, "a.rdf");
		Files.write(rdf.toPath(), ("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:ex='http://ex.org/'>"
				+ "<rdf:Description rdf:about='http://ex.org/a'><ex:p rdf:resource='http://ex.org/b'/></rdf:Description></rdf:RDF>").getBytes());
		File ttl = new File(dir, "b.ttl");
		Files.write(ttl.toPath(), "@prefix ex: <http://ex.org/> . ex:c ex:p ex:d .\n".getBytes());
		// toURI turns the file paths into file: URLs.
		String[] urls = { rdf.toURI().toString(), ttl.toURI().toString() };

		BulkRemoteModel remote = new BulkRemoteModel();
		assertTrue(remote.getError(), remote.bulkLoadUrlList(urls, "REMOTE", cm));
		// One triple from each file makes 2.
		assertEquals(2, RdfUtils.createOracleSemModel(cm.getOracleDBC(), "REMOTE").size());

		// Only the RDF/XML URL is loaded, on one thread with a null network, so REMOTE2 ends with
		// its single triple.
		String szLog = remote.bulkLoadUrls(cm.getOracleDBC(), null, "REMOTE2", "RDF/XML", "USERS", "", new String[] { urls[0] }, 1);
		assertTrue(szLog, szLog.contains("Loaded " + urls[0]));
		assertEquals(1, RdfUtils.createOracleSemModel(cm.getOracleDBC(), "REMOTE2").size());

		// A network that does not exist: the graphs cannot be made, and the caller hears of it.
		try {
			// Any exception passes the test; reaching fail means the error was not passed on.
			remote.bulkLoadUrls(cm.getOracleDBC(), "NONET", "REMOTE3", "RDF/XML", "USERS", "", new String[] { urls[0] }, 1);
			fail("A failed load returned its output");
		} catch (Exception expected) {
		}
	}
}
