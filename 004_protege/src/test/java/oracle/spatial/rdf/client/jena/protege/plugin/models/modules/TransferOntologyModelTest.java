/*
 * Checks that migrateModel copies a model from one connection into a model on another. The source
 * model SRC gets two triples, and the destination DEST starts with one unrelated triple. After
 * migration DEST holds exactly the source triples, so its old content is replaced rather than
 * merged. The model names are written into private fields by reflection, where the wizard's
 * choosers would otherwise put them.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.TestDatabase;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.apache.jena.rdf.model.ResourceFactory;
import org.junit.Test;

/** The migration wizard: a model of one database copied into a model of another. */
public class TransferOntologyModelTest {

	@Test
	public void migratesModelBetweenDatabases() throws Exception {
		ConnectionManager source = TestDatabase.connect();
		// Two separate connections play the source and the destination database.
		ConnectionManager destination = TestDatabase.connect();
		ModelOracleSem src = RdfUtils.createOracleSemModel(source.getOracleDBC(), "SRC");
		src.add(ResourceFactory.createResource("http://ex.org/a"), ResourceFactory.createProperty("http://ex.org/p"), "x");
		src.add(ResourceFactory.createResource("http://ex.org/a"), ResourceFactory.createProperty("http://ex.org/q"), ResourceFactory.createResource("http://ex.org/b"));
		src.commit();
		ModelOracleSem old = RdfUtils.createOracleSemModel(destination.getOracleDBC(), "DEST");
		old.add(ResourceFactory.createResource("http://ex.org/old"), ResourceFactory.createProperty("http://ex.org/p"), "gone");
		old.commit();

		// The names the wizard's two model choosers set.
		TransferOntologyModel transfer = new TransferOntologyModel();
		set(transfer, "m_szLocalModel", "SRC");
		set(transfer, "m_szRemoteModel", "DEST");
		// The source connection comes first and the destination second.
		assertTrue(transfer.migrateModel(source, destination));

		ModelOracleSem dest = RdfUtils.createOracleSemModel(destination.getOracleDBC(), "DEST");
		// Two triples, not three: the old triple in DEST is gone.
		assertEquals(2, dest.size());
		// Isomorphism compares the whole graphs, so every triple must match, not just the count.
		assertTrue(dest.getGraph().isIsomorphicWith(RdfUtils.createOracleSemModel(source.getOracleDBC(), "SRC").getGraph()));
	}

	/**
	 * Writes a private field by name. A renamed field makes getDeclaredField throw
	 * NoSuchFieldException and fail the test.
	 */
	private static void set(Object target, String szField, String szValue) throws Exception {
		Field field = target.getClass().getDeclaredField(szField);
		field.setAccessible(true);
		field.set(target, szValue);
	}
}
