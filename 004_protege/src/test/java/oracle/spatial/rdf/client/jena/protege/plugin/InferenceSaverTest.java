/*
 * Builds small ontologies in the OWL API manager of a TestProtege and passes its workspace to
 * InferenceSaver.saveInference. The Jena model that comes back is then checked for single triples.
 * The first test compares the output with no reasoner and with a structural reasoner assigned to
 * the fake reasoner manager. The second checks that disjointness and same-individual axioms come
 * out as pairwise triples.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.OWL2;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.junit.Test;
import org.protege.editor.owl.model.OWLWorkspace;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.structural.StructuralReasonerFactory;

/** Save Inferences: the axioms that Protege's started reasoner infers become triples. */
public class InferenceSaverTest {

	private static final String NS = "http://example.org/reason#";

	@Test
	public void savesInferredAxioms() throws Exception {
		TestProtege protege = new TestProtege();
		OWLDataFactory df = protege.manager.getOWLDataFactory();
		// The axioms give the chain C ⊑ B ⊑ A and x of type C, so a reasoner adds C ⊑ A and x of
		// type A, neither of which is asserted.
		OWLClass a = df.getOWLClass(IRI.create(NS + "A")), b = df.getOWLClass(IRI.create(NS + "B")), c = df.getOWLClass(IRI.create(NS + "C"));
		OWLOntology ont = protege.manager.createOntology(IRI.create("http://example.org/reason"));
		protege.manager.addAxiom(ont, df.getOWLSubClassOfAxiom(b, a));
		protege.manager.addAxiom(ont, df.getOWLSubClassOfAxiom(c, b));
		protege.manager.addAxiom(ont, df.getOWLClassAssertionAxiom(c, df.getOWLNamedIndividual(IRI.create(NS + "x"))));
		// The fake model manager returns this ontology as the active one to the workspace.
		protege.active = ont;
		OWLWorkspace workspace = protege.workspace();
		Resource x = ResourceFactory.createResource(NS + "x"), classA = ResourceFactory.createResource(NS + "A");
		Resource classC = ResourceFactory.createResource(NS + "C");

		// No reasoner started: the ontology header only.
		Model header = new InferenceSaver().saveInference(ont, workspace, 0);
		// With the reasoner field null the fake manager reports NO_REASONER_FACTORY_CHOSEN; the
		// result still types the ontology IRI as owl:Ontology but holds no subclass triple at all,
		// not even the asserted ones.
		assertTrue(header.contains(ResourceFactory.createResource("http://example.org/reason"), RDF.type, OWL.Ontology));
		assertFalse(header.contains(null, RDFS.subClassOf, (RDFNode) null));

		// The structural reasoner works from the told hierarchy, and its transitive closure is
		// enough to give C ⊑ A and x of type A.
		protege.reasoner = new StructuralReasonerFactory().createReasoner(ont);
		Model inferred = new InferenceSaver().saveInference(ont, workspace, 0);
		// A subclass axiom becomes rdfs:subClassOf and a class assertion becomes rdf:type.
		assertTrue(inferred.contains(classC, RDFS.subClassOf, classA));
		assertTrue(inferred.contains(x, RDF.type, classA));
	}

	@Test
	public void savesDisjointAndSameAsPairsWithTheInspectedEntity() throws Exception {
		TestProtege protege = new TestProtege();
		OWLDataFactory df = protege.manager.getOWLDataFactory();
		OWLClass a = df.getOWLClass(IRI.create(NS + "A")), b = df.getOWLClass(IRI.create(NS + "B")), c = df.getOWLClass(IRI.create(NS + "C"));
		OWLOntology ont = protege.manager.createOntology(IRI.create("http://example.org/reason"));
		// Two binary axioms rather than one with three classes, so only the pairs A-B and A-C are
		// disjoint.
		protege.manager.addAxiom(ont, df.getOWLDisjointClassesAxiom(a, b));
		protege.manager.addAxiom(ont, df.getOWLDisjointClassesAxiom(a, c));
		protege.manager.addAxiom(ont, df.getOWLSameIndividualAxiom(df.getOWLNamedIndividual(IRI.create(NS + "x")), df.getOWLNamedIndividual(IRI.create(NS + "y"))));
		protege.active = ont;
		protege.reasoner = new StructuralReasonerFactory().createReasoner(ont);
		Model inferred = new InferenceSaver().saveInference(ont, protege.workspace(), 0);
		Resource classA = ResourceFactory.createResource(NS + "A"), classB = ResourceFactory.createResource(NS + "B"), classC = ResourceFactory.createResource(NS + "C");
		Resource x = ResourceFactory.createResource(NS + "x"), y = ResourceFactory.createResource(NS + "y");

		// A is disjoint with B and with C; B and C are not disjoint with each other.
		assertTrue(inferred.contains(classA, OWL.disjointWith, classB) || inferred.contains(classB, OWL.disjointWith, classA));
		// B and C are never stated disjoint, so no triple may link them in either direction.
		assertFalse(inferred.contains(classB, OWL.disjointWith, classC) || inferred.contains(classC, OWL.disjointWith, classB));
		// Disjointness must appear only as pairwise owl:disjointWith triples, with no
		// owl:AllDisjointClasses node.
		assertFalse(inferred.contains(null, RDF.type, OWL2.AllDisjointClasses));
		// Either direction is accepted, since the test does not fix the order in which the pair is
		// written.
		assertTrue(inferred.contains(x, OWL.sameAs, y) || inferred.contains(y, OWL.sameAs, x));
	}
}
