/*
 * Each test connects to a fresh database through TestDatabase and saves an ontology into the
 * semantic model ZOO with ModelSaver. It reads the model back by parsing the bytes from getModel
 * with a new OWL API manager, then compares ontology ID and axioms. The calls keep the order the
 * saver needs: setSemModel, then replaceSemModel, then edits and commitSemModel. Other tests load
 * the model into a TestProtege, fail the load after the connection is closed, and merge imports in
 * a full save.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import oracle.spatial.rdf.client.jena.Oracle;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.vocabulary.RDFS;
import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AddImport;
import org.semanticweb.owlapi.model.AddOntologyAnnotation;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/** Saving an ontology into a database model, the edits pushed between saves, reading it back as the load does. */
public class ModelSaverTest {

	private static final String NS = "http://example.org/zoo#";

	/**
	 * JUnit makes a new instance per test, so each test gets its own manager and can create
	 * zoo()'s fixed IRI once.
	 */
	private final OWLOntologyManager m_man = OWLManager.createOWLOntologyManager();
	private final OWLDataFactory m_df = m_man.getOWLDataFactory();
	private final OWLClass m_cat = m_df.getOWLClass(IRI.create(NS + "Cat"));
	private final OWLClass m_animal = m_df.getOWLClass(IRI.create(NS + "Animal"));

	/**
	 * Three axioms: a declaration, Cat ⊑ Animal, and an English rdfs:label on Cat.
	 */
	private OWLOntology zoo() throws Exception {
		OWLOntology ont = m_man.createOntology(IRI.create("http://example.org/zoo"));
		m_man.addAxiom(ont, m_df.getOWLDeclarationAxiom(m_cat));
		m_man.addAxiom(ont, m_df.getOWLSubClassOfAxiom(m_cat, m_animal));
		m_man.addAxiom(ont, m_df.getOWLAnnotationAssertionAxiom(m_cat.getIRI(), m_df.getOWLAnnotation(m_df.getRDFSLabel(), m_df.getOWLLiteral("cat", "en"))));
		return ont;
	}

	private static OWLOntology readBack(ModelSaver saver, Oracle oracle, String szModel) throws Exception {
		// The bytes are parsed by a separate manager, since loading an ontology with an IRI m_man
		// already holds would fail.
		byte[] nt = saver.getModel(szModel, false, oracle, null).toByteArray();
		return OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(new ByteArrayInputStream(nt));
	}

	@Test
	public void savesOntologyAndReadsItBack() throws Exception {
		Oracle oracle = TestDatabase.connect().getOracleDBC();
		OWLOntology ont = zoo();
		ModelSaver saver = new ModelSaver();
		// Before setSemModel names a model, replaceSemModel returns false.
		assertFalse(saver.replaceSemModel(ont, false)); // no model chosen yet
		// A new database has nothing in it until the first save.
		assertTrue(saver.isOracleEmpty(oracle));
		assertTrue(saver.setSemModel(oracle, "ZOO"));
		assertTrue(saver.replaceSemModel(ont, false));
		assertFalse(saver.isOracleEmpty(oracle));
		assertFalse(saver.isSemModelEmpty("ZOO", oracle));

		OWLOntology back = readBack(saver, oracle, "ZOO");
		assertEquals(ont.getOntologyID(), back.getOntologyID());
		// Set equality: the round trip may drop or add no axiom, the declaration and label
		// included.
		assertEquals(ont.getAxioms(), back.getAxioms());
	}

	@Test
	public void loadsModelIntoProtege() throws Exception {
		Oracle oracle = TestDatabase.connect().getOracleDBC();
		OWLOntology ont = zoo();
		// An ontology-level annotation is added so the load test also checks ontology annotations.
		m_man.applyChange(new AddOntologyAnnotation(ont, m_df.getOWLAnnotation(m_df.getRDFSComment(), m_df.getOWLLiteral("A small zoo"))));
		ModelSaver saver = new ModelSaver();
		assertTrue(saver.setSemModel(oracle, "ZOO"));
		assertTrue(saver.replaceSemModel(ont, false));

		// Protege holding another ontology, which the load replaces.
		TestProtege protege = new TestProtege();
		// An unrelated ontology is active before the load.
		protege.active = protege.manager.createOntology(IRI.create("http://example.org/other"));
		assertTrue(saver.loadSemModelFromDB(oracle, protege.modelManager, "ZOO"));
		assertEquals(ont.getOntologyID(), protege.active.getOntologyID());
		assertEquals(ont.getAxioms(), protege.active.getAxioms());
		assertEquals(ont.getAnnotations(), protege.active.getAnnotations());
		// Only one ontology remains, so the load replaced the other ontology instead of adding
		// beside it.
		assertEquals(1, protege.manager.getOntologies().size());
	}

	@Test
	public void loadFailsWhenTheModelCannotBeRead() throws Exception {
		Oracle oracle = TestDatabase.connect().getOracleDBC();
		ModelSaver saver = new ModelSaver();
		assertTrue(saver.setSemModel(oracle, "ZOO"));
		assertTrue(saver.replaceSemModel(zoo(), false));

		// The connection is lost before the load reads the model.
		oracle.dispose();
		TestProtege protege = new TestProtege();
		protege.active = protege.manager.createOntology(IRI.create("http://example.org/other"));
		// With the Oracle object disposed, loadSemModelFromDB reports failure by returning false
		// rather than throwing.
		assertFalse(saver.loadSemModelFromDB(oracle, protege.modelManager, "ZOO"));
	}

	@Test
	public void fullSaveMergesImports() throws Exception {
		Oracle oracle = TestDatabase.connect().getOracleDBC();
		OWLOntology base = m_man.createOntology(IRI.create("http://example.org/base"));
		m_man.addAxiom(base, m_df.getOWLSubClassOfAxiom(m_animal, m_df.getOWLClass(IRI.create(NS + "Being"))));
		OWLOntology ont = zoo();
		// base is imported by its ontology IRI; both live in m_man, so the import resolves in
		// memory.
		m_man.applyChange(new AddImport(ont, m_df.getOWLImportsDeclaration(base.getOntologyID().getOntologyIRI().get())));

		ModelSaver saver = new ModelSaver();
		assertTrue(saver.setSemModel(oracle, "ZOO"));
		// Passing true merges the imports closure into ZOO.
		assertTrue(saver.replaceSemModel(ont, true));

		OWLOntology back = readBack(saver, oracle, "ZOO");
		// The read-back has no import declaration yet holds the axioms of both ontologies.
		assertTrue(back.getImportsDeclarations().isEmpty());
		assertTrue(back.getAxioms().containsAll(ont.getAxioms()));
		assertTrue(back.getAxioms().containsAll(base.getAxioms()));
	}

	@Test
	public void commitsEditsAndNewOntologyID() throws Exception {
		Oracle oracle = TestDatabase.connect().getOracleDBC();
		ModelSaver saver = new ModelSaver();
		assertTrue(saver.setSemModel(oracle, "ZOO"));
		assertTrue(saver.replaceSemModel(zoo(), false));

		// As ListenersManager pushes an edit: an added triple, a removed one, a new ontology IRI.
		Model added = ModelFactory.createDefaultModel();
		// The added edit is a Jena triple Dog ⊑ Animal.
		added.add(added.createResource(NS + "Dog"), RDFS.subClassOf, ResourceFactory.createResource(NS + "Animal"));
		saver.addTriplesSemModel(added);
		// The removal is one N-Triples line: IRIs in angle brackets and a closing period.
		saver.removeTriplesSemModel("<" + NS + "Cat> <" + RDFS.subClassOf.getURI() + "> <" + NS + "Animal> .");
		saver.addOntologyID("http://example.org/zoo2", false);
		saver.ontologyIDChanged();
		// Nothing is checked before the commit; the read-back after it must see all three edits.
		saver.commitSemModel(false);

		OWLOntology back = readBack(saver, oracle, "ZOO");
		assertEquals("http://example.org/zoo2", back.getOntologyID().getOntologyIRI().get().toString());
		OWLClass dog = m_df.getOWLClass(IRI.create(NS + "Dog"));
		assertTrue(back.containsAxiom(m_df.getOWLSubClassOfAxiom(dog, m_animal)));
		assertFalse(back.containsAxiom(m_df.getOWLSubClassOfAxiom(m_cat, m_animal)));
		// Only the subclass triple was removed, so Cat's label survives as its one annotation
		// assertion.
		assertEquals(1, back.getAnnotationAssertionAxioms(m_cat.getIRI()).size());
	}
}
