/*
 * Runs the statistics manager through a full cycle against the test database, with each step
 * asserted to succeed before the next. It first creates model M1 and checks that the first listed
 * row names M1 as a Model owned by MDSYS. It then analyzes M1 and an RDFS entailment E1 built on
 * it, and creates and selects the stats table STATS1. Finally it exports M1's statistics as EXP1,
 * imports them back and deletes M1's analysis.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.entailment.EntailmentModel;
import oracle.spatial.rdf.client.jena.protege.plugin.models.ModelsModel;

import org.junit.Test;

/** The statistics manager: analyze a model, create a stats table, export, import, delete. */
public class ModelStatsTest {

	@Test
	public void analyzesAndMovesStats() throws Exception {
		ConnectionManager cm = TestDatabase.connect();
		assertTrue(new ModelsModel(cm).createModel("M1"));
		ModelStats stats = new ModelStats(null, cm);
		Object[] row = stats.updateValues()[0];
		// Arrays.toString joins the row as [a, b, c], so this pins the first row's name, type and
		// owner together.
		assertEquals("[M1, Model, MDSYS]", Arrays.toString(row));

		assertTrue(stats.makeAnalysys("M1", "Model", 1));
		assertTrue(new EntailmentModel(cm).createEntailment("E1", new Object[] { "M1" }, new Object[] { "RDFS" }));
		assertTrue(stats.makeAnalysys("E1", "Entailment", 1));
		assertTrue(stats.createStatsTable("STATS1"));
		assertTrue(Arrays.asList(stats.getTables()).contains("STATS1"));
		stats.setStatsTable("STATS1");
		assertTrue(stats.exportStats("M1", "Model", "EXP1", false));
		assertTrue(stats.getExportedStats()[0].toString().startsWith("EXP1"));
		assertTrue(stats.importStats("M1", "Model", "EXP1"));
		assertTrue(stats.deleteAnalysys("M1", "Model"));
	}
}
