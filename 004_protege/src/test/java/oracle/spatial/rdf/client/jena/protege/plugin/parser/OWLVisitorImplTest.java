/*
 * Builds a small OWL ontology with the OWL API and feeds it to OWLVisitorImpl, which writes RDF
 * triples into a Jena graph. The ontology itself is visited first, and then each axiom in turn.
 * The resulting graph must hold the header, declaration, subclass and typing triples, plus a
 * restriction on a blank node with its three triples, and nothing more.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/** The visitor turns an ontology into the triples of its RDF mapping, as ModelSaver uses it. */
public class OWLVisitorImplTest {

	private static final String NS = "http://example.org/zoo#";

	private static Node uri(String s) {
		return NodeFactory.createURI(s);
	}

	@Test
	public void ontologyBecomesTriples() throws Exception {
		OWLOntologyManager man = OWLManager.createOWLOntologyManager();
		OWLDataFactory df = man.getOWLDataFactory();
		OWLOntology ont = man.createOntology(IRI.create("http://example.org/zoo"));
		OWLClass cat = df.getOWLClass(IRI.create(NS + "Cat"));
		OWLClass animal = df.getOWLClass(IRI.create(NS + "Animal"));
		man.addAxiom(ont, df.getOWLDeclarationAxiom(cat));
		man.addAxiom(ont, df.getOWLSubClassOfAxiom(cat, animal));
		man.addAxiom(ont, df.getOWLClassAssertionAxiom(cat, df.getOWLNamedIndividual(IRI.create(NS + "tom"))));
		man.addAxiom(ont, df.getOWLSubClassOfAxiom(cat,
				df.getOWLObjectSomeValuesFrom(df.getOWLObjectProperty(IRI.create(NS + "eats")), animal)));

		// An empty in-memory graph receives the visitor's output.
		Graph g = ModelFactory.createDefaultModel().getGraph();
		OWLVisitorImpl ovi = new OWLVisitorImpl(g);
		// Visiting the ontology gives the header triple checked first; the axioms are then visited
		// one by one in the loop.
		ovi.visit(ont);
		for (OWLAxiom axiom : ont.getAxioms()) {
			axiom.accept(ovi);
		}

		assertTrue(g.contains(uri("http://example.org/zoo"), RDF.type.asNode(), OWL.Ontology.asNode()));
		assertTrue(g.contains(uri(NS + "Cat"), RDF.type.asNode(), OWL.Class.asNode()));
		assertTrue(g.contains(uri(NS + "Cat"), RDFS.subClassOf.asNode(), uri(NS + "Animal")));
		assertTrue(g.contains(uri(NS + "tom"), RDF.type.asNode(), uri(NS + "Cat")));

		// The existential restriction is a blank node of type owl:Restriction.
		Triple restriction = g.find(uri(NS + "Cat"), RDFS.subClassOf.asNode(), Node.ANY)
				.filterDrop(t -> t.getObject().isURI()).next();
		// Cat has two subClassOf objects. Dropping the URI one, Animal, leaves the restriction
		// node.
		Node r = restriction.getObject();
		assertTrue(r.isBlank());
		assertTrue(g.contains(r, RDF.type.asNode(), OWL.Restriction.asNode()));
		assertTrue(g.contains(r, OWL.onProperty.asNode(), uri(NS + "eats")));
		assertTrue(g.contains(r, OWL.someValuesFrom.asNode(), uri(NS + "Animal")));
		// Eight triples: the ontology type, the Cat declaration, Cat subClassOf Animal, tom typed
		// Cat, Cat subClassOf the restriction, and the restriction's type, onProperty and
		// someValuesFrom. So no further triple, such as one typing Animal or eats, may appear.
		assertEquals(8, g.size());
	}
}
