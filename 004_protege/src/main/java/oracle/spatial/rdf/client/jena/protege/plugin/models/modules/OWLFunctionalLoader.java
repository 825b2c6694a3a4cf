/*
 * Reads an OWL ontology with the OWL API and feeds it through OWLVisitorImpl, which is built over
 * a fresh Jena model's graph. Three overloads take a stream, a file or a URL, then serialise the
 * model as N-Triples and return it as an in-memory input stream. The String overload returns the
 * Jena model itself. Each method makes its own manager and model, so calls share no state. Each
 * one returns null on any failure.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import oracle.spatial.rdf.client.jena.protege.plugin.parser.OWLVisitorImpl;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

/**
 * Class for loading the data from an OWL functional page
 *
 */
public class OWLFunctionalLoader {

    public InputStream loadOWLFunctionalInput(InputStream input) {
        try{
            OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
            // The manager works out the document's syntax while loading. Parse errors land in the
            // catch block below, so the method returns null instead of throwing.
            OWLOntology ontology = manager.loadOntologyFromOntologyDocument(input);
            Model jenaModel = ModelFactory.createDefaultModel();

            Iterator<OWLAxiom> itAxioms = ontology.getAxioms().iterator();
            Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
            // The visitor gets the model's graph, so whatever it adds there shows up in jenaModel.
            // It is passed the ontology first, then each ontology-level annotation, then each
            // axiom.
            OWLVisitorImpl ovi = new OWLVisitorImpl(jenaModel.getGraph());
            ovi.visit(ontology);
            while(itAnnotations.hasNext()){
                OWLAnnotation annotation = itAnnotations.next();
                annotation.accept(ovi);
            }
            while(itAxioms.hasNext()){
                OWLAxiom axiom = itAxioms.next();
                axiom.accept(ovi);
            }
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole N-Triples output is held in a byte array before being wrapped as a stream.
            // Memory use therefore grows with the size of the ontology.
            jenaModel.write(out,"N-TRIPLES");
            InputStream in = new ByteArrayInputStream(out.toByteArray());
            return(in);
        } catch(Exception ex){
            // The exception is only printed to standard error. The caller learns of the failure
            // only through the null return below, so every result must be checked for null.
            System.err.println(ex);
        }
        return(null);
    }   
    
    /**
     * Same pipeline as the stream overload, except the ontology is read from a local file.
     */
    public InputStream loadOWLFunctional(File file) {
        try{
            OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
            OWLOntology ontology = manager.loadOntologyFromOntologyDocument(file);
            Model jenaModel = ModelFactory.createDefaultModel();

            Iterator<OWLAxiom> itAxioms = ontology.getAxioms().iterator();
            Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
            OWLVisitorImpl ovi = new OWLVisitorImpl(jenaModel.getGraph());
            ovi.visit(ontology);
            while(itAnnotations.hasNext()){
                OWLAnnotation annotation = itAnnotations.next();
                annotation.accept(ovi);
            }
            while(itAxioms.hasNext()){
                OWLAxiom axiom = itAxioms.next();
                axiom.accept(ovi);
            }
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            jenaModel.write(out,"N-TRIPLES");
            InputStream in = new ByteArrayInputStream(out.toByteArray());
            return(in);
        } catch(Exception ex){
            System.err.println(ex);
        }
        return(null);
    }

    /**
     * The URL is turned into an IRI, and the OWL API fetches the document from that location.
     * Network or format errors also end in a null return.
     */
    public InputStream loadOWLFunctional(URL url) {
        try{
            OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
            OWLOntology ontology = manager.loadOntologyFromOntologyDocument(IRI.create(url));
            Model jenaModel = ModelFactory.createDefaultModel();

            Iterator<OWLAxiom> itAxioms = ontology.getAxioms().iterator();
            Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
            OWLVisitorImpl ovi = new OWLVisitorImpl(jenaModel.getGraph());
            ovi.visit(ontology);
            while(itAnnotations.hasNext()){
                OWLAnnotation annotation = itAnnotations.next();
                annotation.accept(ovi);
            }
            while(itAxioms.hasNext()){
                OWLAxiom axiom = itAxioms.next();
                axiom.accept(ovi);
            }
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            jenaModel.write(out,"N-TRIPLES");
            InputStream in = new ByteArrayInputStream(out.toByteArray());
            return(in);
        } catch(Exception ex){
            System.err.println(ex);
        }
        return(null);
    }
    
    /**
     * Takes the location as text rather than a URL and skips serialisation. It returns the filled
     * Jena model so the caller can work with the triples directly.
     */
    public Model loadOWLFunctional(String url) {
        try{
            OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
            OWLOntology ontology = manager.loadOntologyFromOntologyDocument(IRI.create(url));
            Model jenaModel = ModelFactory.createDefaultModel();

            Iterator<OWLAxiom> itAxioms = ontology.getAxioms().iterator();
            Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
            OWLVisitorImpl ovi = new OWLVisitorImpl(jenaModel.getGraph());
            ovi.visit(ontology);
            while(itAnnotations.hasNext()){
                OWLAnnotation annotation = itAnnotations.next();
                annotation.accept(ovi);
            }
            while(itAxioms.hasNext()){
                OWLAxiom axiom = itAxioms.next();
                axiom.accept(ovi);
            }
            
            // The model is handed back as built, not copied into N-Triples. Any triples the
            // visitor added are immediately available to the caller.
            return(jenaModel);
        } catch(Exception ex){
            System.err.println(ex);
        }
        return(null);
    }
}
