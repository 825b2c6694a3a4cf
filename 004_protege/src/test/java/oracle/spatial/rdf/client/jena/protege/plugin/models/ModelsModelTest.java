package oracle.spatial.rdf.client.jena.protege.plugin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;

import org.junit.Test;

/** The Models manager's actions: create, list, rename, swap, virtual models, drop. */
public class ModelsModelTest {

	private static String rows(ModelsModel models) {
		models.startModelsTable(false);
		return Arrays.deepToString(models.getAllModels());
	}

	@Test
	public void managesModels() throws Exception {
		ModelsModel models = new ModelsModel(TestDatabase.connect());
		assertTrue(models.createModel("M1"));
		assertTrue(models.createModelCustom("M2", "M2_TAB", false));
		assertEquals("[[1, M1, SCOTT, M1_TPL, No, MDSYS], [2, M2, SCOTT, M2_TAB, No, MDSYS]]", rows(models));
		assertFalse(models.isModelAvailable("M1"));

		assertTrue(models.renameModel("M1", "M3"));
		assertTrue(models.swapModels("M3", "M2"));
		assertTrue(models.createVModel("VM", new Object[] { "M2", "M3" }, new Object[0]));
		assertEquals("[[-3, VM, SCOTT, , Yes, MDSYS], [1, M2, SCOTT, M1_TPL, No, MDSYS], [2, M3, SCOTT, M2_TAB, No, MDSYS]]", rows(models));

		assertTrue(models.removeVModel("VM"));
		assertTrue(models.deleteModel("M3"));
		assertEquals("[[1, M2, SCOTT, M1_TPL, No, MDSYS]]", rows(models));
		assertTrue(models.isModelAvailable("M3"));
	}

	@Test
	public void reportsDatabaseError() throws Exception {
		ModelsModel models = new ModelsModel(TestDatabase.connect());
		assertFalse(models.renameModel("NO_SUCH_MODEL", "M9"));
		assertTrue(models.getError() != null && !models.getError().isEmpty());
	}
}
