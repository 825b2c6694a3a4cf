/*
 * Exercises EntailmentModel against a test database, with model M1 created first through
 * ModelsModel so that each entailment has a model to be built over. The first test walks the whole
 * cycle: the rulebase list, name availability, plain and advanced creation, the listing, the
 * detail rows and deletion. The second checks that creating again under a taken name fails on both
 * the plain and the advanced path, while the first entailment stays in place.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.entailment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsModel;

import org.junit.Test;

/** The Entailment browser's actions: create over a model and a rulebase, properties, remove. */
public class EntailmentModelTest {

	@Test
	public void managesEntailments() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		EntailmentModel ent = new EntailmentModel(cm);
		// The rulebase rows include RDFS with owner MDSYS and status VALID.
		assertTrue(Arrays.deepToString(ent.getRulebases()).contains("[RDFS, MDSYS, VALID"));

		// A name is available only while no entailment holds it, so this turns false once E1 is
		// built.
		assertTrue(ent.isEntailmentAvailable("E1"));
		assertTrue(ent.createEntailment("E1", new Object[] { "M1" }, new Object[] { "RDFS" }));
		assertFalse(ent.isEntailmentAvailable("E1"));
		// getAllEntailments is read right after updateEntailments, here and after the deletes, so
		// the listing reflects the latest change.
		ent.updateEntailments(false);
		assertEquals("[[E1, SCOTT, MDSYS]]", Arrays.deepToString(ent.getAllEntailments()));
		// One row per source model: an index, the model name, the owner and the network.
		assertEquals("[[1, M1, SCOTT, MDSYS]]", Arrays.deepToString(ent.getEntModelsInfo("E1")));
		// The content row gives owner, entailment name, its RDFI_ table and status, followed by
		// two counts that are 1 here.
		assertEquals("[SCOTT, E1, RDFI_E1, VALID, 1, 1]", Arrays.toString(ent.getEntContentInfo("E1")));

		// Advanced: components (as entConf/entRules list them), an option sent as NAME=T, DOP
		assertTrue(ent.createAdvanceEntailment("E2", "", new Object[] { "M1" }, new Object[] { "OWLPRIME" },
				new Object[] { "SCOH", "DOM" }, new Object[] { "LOCAL_FP" }, new boolean[] { true, false, false }, 2, 2));
		// E2 is dropped at once, so only E1 remains for the listing checks that follow.
		assertTrue(ent.deleteEntailment("E2"));

		assertTrue(ent.deleteEntailment("E1"));
		ent.updateEntailments(false);
		assertEquals(0, ent.getAllEntailments().length);
	}

	@Test
	public void failedCreationWithTakenNameKeepsTheEntailment() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		EntailmentModel ent = new EntailmentModel(cm);
		assertTrue(ent.createEntailment("E1", new Object[] { "M1" }, new Object[] { "RDFS" }));

		// The duplicate create fails, yet E1 still exists afterwards, which the availability
		// staying false shows.
		assertFalse(ent.createEntailment("E1", new Object[] { "M1" }, new Object[] { "RDFS" }));
		assertFalse(ent.isEntailmentAvailable("E1"));
		assertFalse(ent.createAdvanceEntailment("E1", "", new Object[] { "M1" }, new Object[] { "RDFS" },
				new Object[0], new Object[0], new boolean[] { false, false, false }, 2, 2));
		assertFalse(ent.isEntailmentAvailable("E1"));
	}
}
