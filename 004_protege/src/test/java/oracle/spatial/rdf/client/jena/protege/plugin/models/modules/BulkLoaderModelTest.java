package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsModel;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.junit.Test;

/** Load RDF Data: files in two syntaxes, found out by Auto Detect, loaded by two threads. */
public class BulkLoaderModelTest {

	@Test
	public void loadsFilesIntoModel() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		File dir = Files.createTempDirectory("load").toFile();
		File nt = new File(dir, "a.nt");
		Files.write(nt.toPath(), "<http://ex.org/a> <http://ex.org/p> <http://ex.org/b> .\n<http://ex.org/b> <http://ex.org/p> \"x\" .\n".getBytes());
		File ttl = new File(dir, "b.ttl");
		Files.write(ttl.toPath(), "@prefix ex: <http://ex.org/> . ex:c ex:p ex:d .\n".getBytes());

		String szLog = new BulkLoaderModel().bulkLoadFiles(cm.getOracleDBC(), "M1", "Auto Detect", "USERS", new File[] { nt, ttl }, 2);
		assertTrue(szLog, szLog.contains("Loaded a.nt using: N-TRIPLE") && szLog.contains("Loaded b.ttl using: Turtle"));
		assertEquals(3, RdfUtils.createOracleSemModel(cm.getOracleDBC(), "M1").size());
	}

	/** Writes n N-Triples lines into the file. */
	private static File triplesFile(File nt, int n) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append("<http://ex.org/s" + i + "> <http://ex.org/p> <http://ex.org/o" + i + "> .\n");
		Files.write(nt.toPath(), sb.toString().getBytes());
		return nt;
	}

	/** Split & Load into a model of the default network, named MDSYS#M1 as the Load RDF Data dialog names it. */
	@Test
	public void splitsAndLoadsFileIntoDefaultNetworkModel() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		File nt = triplesFile(File.createTempFile("split", ".nt"), 10);

		String szLog = new BulkLoaderModel().splitLoadFile(cm.getOracleDBC(), "MDSYS#M1", "USERS", 2, "Auto Detect", nt);
		assertTrue(szLog, szLog.contains("Loaded Thread1") && !szLog.contains("Error"));
		assertEquals(10, RdfUtils.createOracleSemModel(cm.getOracleDBC(), "M1").size());
	}

	/** Split Save & Load: the file is read as N-Triples, split in two and loaded, and the model holds exactly its triples. */
	@Test
	public void splitSavesAndLoadsTriplesFile() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		File dir = Files.createTempDirectory("split").toFile();
		File nt = triplesFile(new File(dir, "six.nt"), 6);

		String szLog = new BulkLoaderModel().splitBulkLoad(cm.getOracleDBC(), "M1", "USERS", 2, 2, new File[] { nt }, dir);
		assertTrue(szLog, !szLog.contains("Error"));
		assertEquals(6, RdfUtils.createOracleSemModel(cm.getOracleDBC(), "M1").size());
	}
}
