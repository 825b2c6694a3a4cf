/*
 * Drives ModelsModel, the model manager, against a test database. It covers creation with a
 * default or custom table, listing, rename, swap, virtual models, deletion, properties and
 * emptying. Listing goes through the rows helper, which refreshes the table before reading it, so
 * each check sees the current state. A failure shows as a false return, with the database message
 * kept in getError.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.junit.Test;

/** The Models manager's actions: create, list, rename, swap, virtual models, drop. */
public class ModelsModelTest {

	/**
	 * getAllModels is read right after startModelsTable so the rows reflect the last change.
	 */
	private static String rows(ModelsModel models) {
		models.startModelsTable(false);
		return Arrays.deepToString(models.getAllModels());
	}

	@Test
	public void managesModels() throws Exception {
		ModelsModel models = new ModelsModel(TestDatabase.connect());
		assertTrue(models.createModel("M1"));
		assertTrue(models.createModelCustom("M2", "M2_TAB", false));
		// Each row is id, name, owner, table, virtual flag and network. createModel derives the
		// table M1_TPL from the model name, while createModelCustom uses the given M2_TAB.
		assertEquals("[[1, M1, SCOTT, M1_TPL, No, MDSYS], [2, M2, SCOTT, M2_TAB, No, MDSYS]]", rows(models));
		assertFalse(models.isModelAvailable("M1"));

		assertTrue(models.renameModel("M1", "M3"));
		assertTrue(models.swapModels("M3", "M2"));
		assertTrue(models.createVModel("VM", new Object[] { "M2", "M3" }, new Object[0]));
		// Swapping exchanges names, not tables: after M1 became M3 and was swapped with M2, id 1
		// is now named M2 but still has M1_TPL. The virtual model gets a negative id, no table and
		// Yes, and it sorts first.
		assertEquals("[[-3, VM, SCOTT, , Yes, MDSYS], [1, M2, SCOTT, M1_TPL, No, MDSYS], [2, M3, SCOTT, M2_TAB, No, MDSYS]]", rows(models));

		assertTrue(models.removeVModel("VM"));
		assertTrue(models.deleteModel("M3"));
		assertEquals("[[1, M2, SCOTT, M1_TPL, No, MDSYS]]", rows(models));
		// The name of a dropped model becomes available again.
		assertTrue(models.isModelAvailable("M3"));
	}

	@Test
	public void reportsDatabaseError() throws Exception {
		ModelsModel models = new ModelsModel(TestDatabase.connect());
		// Renaming a model that does not exist returns false and leaves a non-empty database
		// message.
		assertFalse(models.renameModel("NO_SUCH_MODEL", "M9"));
		assertTrue(models.getError() != null && !models.getError().isEmpty());
	}

	@Test
	public void showsPropertiesAndEmptiesModel() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		ModelsModel models = new ModelsModel(cm);
		assertTrue(models.createModel("M1"));
		ModelOracleSem m1 = RdfUtils.createOracleSemModel(cm.getOracleDBC(), "M1");
		m1.read(new StringReader("<http://ex.org/a> <http://ex.org/p> <http://ex.org/b> .\n"
				+ "<http://ex.org/b> <http://ex.org/p> <http://ex.org/c> .\n<http://ex.org/a> <http://ex.org/q> \"x\" .\n"), null, "N-TRIPLE");
		m1.commit();

		// Properties of the row M1 | SCOTT | M1_TPL | MDSYS: triples, quads, table size and the per-predicate counts
		models.startPredicatesTable("M1_TPL", "MDSYS#M1", "SCOTT");
		// Only the first three info values are compared: 3 triples, 0 quads and a table size of 3.
		assertEquals("[3, 0, 3]", Arrays.toString(Arrays.copyOf(models.getModelInfo(), 3)));
		// Predicate counts: p appears in two of the three triples and q in one.
		assertEquals("[[http://ex.org/p, 2], [http://ex.org/q, 1]]", Arrays.deepToString(models.getPredicates()));

		assertTrue(models.emptyModel("M1_TPL"));
		// The properties must be reloaded after emptyModel. The counts then drop to zero, while
		// the model itself still exists.
		models.startPredicatesTable("M1_TPL", "MDSYS#M1", "SCOTT");
		assertEquals("[0, 0, 0]", Arrays.toString(Arrays.copyOf(models.getModelInfo(), 3)));
	}
}
