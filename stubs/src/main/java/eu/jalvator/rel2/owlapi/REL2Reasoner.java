// Stand-in for the REL 2 OWL reasoner (eu.jalvator.rel2.owlapi): OWLAPI's structural reasoner,
// plus save(...), which writes the inferred triples as Turtle.
package eu.jalvator.rel2.owlapi;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.BufferingMode;
import org.semanticweb.owlapi.reasoner.OWLReasonerConfiguration;
import org.semanticweb.owlapi.reasoner.structural.StructuralReasoner;

public class REL2Reasoner extends StructuralReasoner {
    private static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
    private static final String RDFS_SUBCLASSOF = "http://www.w3.org/2000/01/rdf-schema#subClassOf";
    private static final String RDFS_SUBPROPERTYOF = "http://www.w3.org/2000/01/rdf-schema#subPropertyOf";
    private static final String OWL_EQUIVALENTCLASS = "http://www.w3.org/2002/07/owl#equivalentClass";

    public REL2Reasoner(OWLOntology ontology, OWLReasonerConfiguration config, BufferingMode mode) {
        super(ontology, config, mode);
    }

    @Override
    public String getReasonerName() { return "REL 2"; }

    /**
     * Writes the inferred triples as Turtle to the stream and closes it, which ends the stream
     * for a reader on the other side of a pipe.
     * @param saveCls class hierarchy: rdfs:subClassOf and owl:equivalentClass of every class
     * @param saveType rdf:type of every named individual
     * @param saveProp object property values of every named individual, and the sub-property hierarchy
     * @param directSubsumption only direct super classes and super properties
     * @param directClassification only the most specific types
     */
    public void save(boolean saveCls, boolean saveType, boolean saveProp,
                     boolean directSubsumption, boolean directClassification, OutputStream os) throws IOException {
        OWLOntology onto = getRootOntology();
        Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8);
        if (saveCls) {
            for (OWLClass c : onto.getClassesInSignature(true)) {
                if (c.isOWLThing() || c.isOWLNothing()) { continue; }
                for (OWLClass sup : getSuperClasses(c, directSubsumption).getFlattened()) {
                    triple(w, c.getIRI().toString(), RDFS_SUBCLASSOF, sup.getIRI().toString());
                }
                for (OWLClass eq : getEquivalentClasses(c).getEntitiesMinus(c)) {
                    triple(w, c.getIRI().toString(), OWL_EQUIVALENTCLASS, eq.getIRI().toString());
                }
            }
        }
        Set<OWLObjectProperty> props = onto.getObjectPropertiesInSignature(true);
        for (OWLNamedIndividual ni : onto.getIndividualsInSignature(true)) {
            if (saveType) {
                for (OWLClass t : getTypes(ni, directClassification).getFlattened()) {
                    triple(w, ni.getIRI().toString(), RDF_TYPE, t.getIRI().toString());
                }
            }
            if (saveProp) {
                for (OWLObjectProperty p : props) {
                    for (OWLNamedIndividual v : getObjectPropertyValues(ni, p).getFlattened()) {
                        triple(w, ni.getIRI().toString(), p.getIRI().toString(), v.getIRI().toString());
                    }
                }
            }
        }
        if (saveProp) {
            for (OWLObjectProperty p : props) {
                for (OWLObjectPropertyExpression sup : getSuperObjectProperties(p, directSubsumption).getFlattened()) {
                    if (!sup.isAnonymous() && !sup.isOWLTopObjectProperty()) {
                        triple(w, p.getIRI().toString(), RDFS_SUBPROPERTYOF, sup.asOWLObjectProperty().getIRI().toString());
                    }
                }
            }
        }
        w.close();
    }

    private static void triple(Writer w, String s, String p, String o) throws IOException {
        w.write('<' + s + "> <" + p + "> <" + o + "> .\n");
    }
}
