// Stand-in for the REL 2 OWL reasoner (eu.jalvator.rel2.owlapi): a factory for REL2Reasoner,
// which hands the reasoning on to OWLAPI's own structural reasoner.
package eu.jalvator.rel2.owlapi;

import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.BufferingMode;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.reasoner.OWLReasonerConfiguration;
import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;
import org.semanticweb.owlapi.reasoner.SimpleConfiguration;

public class REL2ReasonerFactory implements OWLReasonerFactory {
    public REL2ReasonerFactory() { }

    /** number of reasoning threads; the structural reasoner works in the calling thread */
    public void setThreadNum(int threadNum) {
    }

    @Override
    public String getReasonerName() { return "REL 2"; }

    @Override
    public OWLReasoner createNonBufferingReasoner(OWLOntology ontology) {
        return createNonBufferingReasoner(ontology, new SimpleConfiguration());
    }

    @Override
    public OWLReasoner createReasoner(OWLOntology ontology) {
        return createReasoner(ontology, new SimpleConfiguration());
    }

    @Override
    public OWLReasoner createNonBufferingReasoner(OWLOntology ontology, OWLReasonerConfiguration config) {
        return new REL2Reasoner(ontology, config, BufferingMode.NON_BUFFERING);
    }

    @Override
    public OWLReasoner createReasoner(OWLOntology ontology, OWLReasonerConfiguration config) {
        return new REL2Reasoner(ontology, config, BufferingMode.BUFFERING);
    }
}
