/*
 * Loads RDF data from an OracleModelNoSql graph into an in-memory OWL API ontology, runs a
 * reasoner over it, and writes the inferred axioms back into a model. The load takes either the
 * whole graph or a TBox extracted from it by predicate and type patterns. Apart from loading a
 * document by IRI, data moves between the two sides as a serialized stream. That stream goes
 * either through a buffer file that is written fully and then read, or through a pipe with a
 * writer thread and a reader thread running at once. A load method must set m_ontology before
 * saveInferences builds the reasoner from it, and the add* collectors need the reasoner that
 * saveInferences stores in m_reasoner. The piped save coordinates its two threads through a
 * per-call latch in m_cdl, while setters fix the saving mode, inference profile, pipe size and the
 * batch and thread counts these paths read.
 */
package eu.jalvator.owl.rel2.oracle.NoSQL;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.OWL2;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import eu.jalvator.rel2.owlapi.REL2Reasoner;
import eu.jalvator.rel2.owlapi.REL2ReasonerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;

import org.openjena.riot.Lang;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.OWLXMLOntologyFormat;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.reasoner.OWLReasonerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OWLNoSQL {

    static Logger logger = LoggerFactory.getLogger(OWLNoSQL.class);
    /**
     * Source model; the load methods read it, and saveInferences writes into it when no
     * destination model is given.
     */
    public OracleModelNoSql m_oraModel;
    /**
     * Passed as the last argument of the graph's bulk load in loadData; it stays 0 until setDOP is
     * called, which maps 0 to 1.
     */
    protected int m_iDOP = 0;
    /**
     * Passed as the batch argument of the same bulk load; -1 stays as is until setBatchSize is
     * called.
     */
    protected int m_iBatchSize = -1;
    
    /**
     * Created lazily by the first saveInferences and reused by later calls, so settings read at
     * creation, such as m_rDOP, take effect only once.
     */
    protected OWLReasonerFactory m_reasonerFactory = null;
    /**
     * Replaced by each saveInferences call with a reasoner over the current m_ontology; the add*
     * methods and the REL2 save read it.
     */
    protected OWLReasoner m_reasoner = null;
    /**
     * Owns every ontology loaded or created here; close sets it to null and nothing recreates it,
     * so loading or saving after close fails.
     */
    protected OWLOntologyManager m_ontologyMgr;
    /**
     * Replaced by each load method; saveInferences builds its reasoner from whatever this holds at
     * that moment.
     */
    public OWLOntology m_ontology;

    /**
     * Spec of the in-memory OntModel that queryForTBox fills.
     */
    private final OntModelSpec DEFAULT_ONT_MODEL_SPEC = OntModelSpec.OWL_MEM;

    /**
     * Handed to REL2ReasonerFactory.setThreadNum when saveInferences creates the factory.
     */
    private int m_rDOP = 0;

    /**
     * Stored by setProfile and switched on when saveInferences creates the reasoner factory.
     */
    public static enum Profile {
        OWL_2_DL, OWL_2_EL, OWL_2_QL, OWL_2_RL;
    }

    /**
     * OWLPrime makes saveInferences set both direct-query flags to true before reasoning;
     * No_Reasoning leaves them as they were set.
     */
    public static enum InferenceSavingProfile {
        No_Reasoning, OWLPrime;
    }

    /**
     * Chooses the loadData path: Bulk parses according to the stream's format and, for Turtle,
     * uses the graph's batched load; Incremental reads straight into the destination model.
     */
    public static enum InferenceSavingMode {
        Incremental, Bulk;
    }

    protected Profile m_langProfile = Profile.OWL_2_DL;
    protected InferenceSavingProfile m_inferenceSaveProfile = InferenceSavingProfile.No_Reasoning;
    protected InferenceSavingMode m_inferenceSavingMode = InferenceSavingMode.Bulk;
    /**
     * Capacity in bytes of every PipedInputStream created here; it must be positive, or the pipe
     * constructor throws IllegalArgumentException.
     */
    private int m_iPipeBufferSize = 1024;
    /**
     * Passed as the direct argument of getSuperClasses and to the REL2 save: true asks only for
     * immediate superclasses.
     */
    protected boolean m_bSubsumptionType = false;
    /**
     * Passed as the direct argument of getTypes and to the REL2 save: true asks only for the most
     * specific types.
     */
    protected boolean m_bClassificationType = false;
    /**
     * Latch for the piped save in saveInferences; each such call makes a new one with count 1,
     * shared by its writer and reader threads.
     */
    private CountDownLatch m_cdl = null;
    protected OWLDataFactory m_ontoDataFactory = null;
    /**
     * Excluded, with m_nothingClass, from the class loop in addClassHierarchies.
     */
    protected OWLClass m_thingClass = null;
    protected OWLClass m_nothingClass = null;

    /**
     * Wraps the given model and sets up the ontology manager and its data
     * factory.
     * 
     * @param oraModel
     */
    public OWLNoSQL(OracleModelNoSql oraModel)
    {
        // Only the model and the OWL API helpers are set here; no ontology or reasoner exists
        // until a load method and saveInferences have run.
        m_oraModel = oraModel;
        m_ontologyMgr = OWLManager.createOWLOntologyManager();
    	m_ontoDataFactory = m_ontologyMgr.getOWLDataFactory();
        m_thingClass = m_ontoDataFactory.getOWLThing();
    	m_nothingClass = m_ontoDataFactory.getOWLNothing();
    }

    /**
     * releases the reasoner, the ontology manager and the loaded ontology
     */

    public void close()
    {
        // The store model stays referenced and open; only the OWL side is dropped.
        debug("close: started");
        m_reasonerFactory = null;
        m_reasoner = null;
        m_ontologyMgr = null;
        m_ontology = null;
    }

  
    /**
     * loads the model into an in-memory ontology through pipes.
     */
    public void loadOntology() throws IOException,
            OWLOntologyCreationException, InterruptedException
    {
        long time1 = System.currentTimeMillis();
        debug("loadOntology: start in memory loading");
        // The pipe couples a writer thread producing N-Triples with a reader thread parsing them;
        // on one thread the writer would block once m_iPipeBufferSize bytes were buffered with no
        // one reading.
        PipedOutputStream pos = new PipedOutputStream();
        PipedInputStream pis = new PipedInputStream(pos, m_iPipeBufferSize);

        debug("loadOntology: flush updates on model");
        // Flushing first makes pending updates on the store part of the serialized graph.
        m_oraModel.getGraph().flush();
        debug("loadOntology: flush updates on model done in (ms) ");

        debug("loadOntology: start model write thread");
        // writeData closes the pipe after writing, which gives the reader its end of stream so
        // parsing can finish.
        WriteThread wt = new WriteThread(m_oraModel, pos);
        Thread owThread = new Thread(wt, "outThread");
        owThread.start();

        debug("loadOntology: start create ontology thread");
        // The reader sets m_ontology through readData, replacing any earlier ontology.
        ReadThread rt = new ReadThread(pis);
        Thread irThread = new Thread(rt, "inThread");
        irThread.start();

        // Both threads are joined so that m_ontology is set when this method returns. A failure
        // of the writer is only printed; one of the reader is thrown here, and m_ontology is then
        // unchanged.
        owThread.join();
        irThread.join();
        if (rt.m_error != null)
            throw new OWLOntologyCreationException(rt.m_error);

        debug("loadOntology: done in (ms) ", System.currentTimeMillis() - time1);

    }

    /**
     * Serializes the whole model as N-Triples into the stream and then closes it, so a file is
     * complete and a pipe reader sees end of stream; the caller cannot write to the stream
     * afterwards.
     */
    void writeData(Model ontoMod, OutputStream po) throws IOException
    {
        long t1 = System.currentTimeMillis();
        debug("writeData: start writing model into output stream");
        ontoMod.write(po, "N-TRIPLE");
        po.flush();
        po.close();
        info("writeData: done writing model in (ms) ", System.currentTimeMillis() - t1);
    }

    /**
     * Parses the stream with the OWL manager, which detects the syntax from the content, and
     * stores the result in m_ontology; a parse failure throws before the assignment, leaving
     * m_ontology unchanged.
     */
    void readData(InputStream pi) throws OWLOntologyCreationException
    {
        long t1 = System.currentTimeMillis();
        debug("readData: load ontology from input stream");
        m_ontology = m_ontologyMgr.loadOntologyFromOntologyDocument(pi);
        info("readData: done loading ontology from document in (ms) ",
                System.currentTimeMillis() - t1);
    }

    /**
     * Load ontology from a location given as a string.
     * 
     * @param ontologyAsURL
     * @throws OWLOntologyCreationException
     */

    public void loadOntology(String ontologyAsURL)
            throws OWLOntologyCreationException
    {
        debug("loadOntology(file): start with ontology file "
                + ontologyAsURL);
        // The string becomes the document IRI that the manager loads from; the result replaces
        // m_ontology without touching the store model.
        IRI uri = IRI.create(ontologyAsURL);
        m_ontology = m_ontologyMgr.loadOntologyFromOntologyDocument(uri);
    }

    public void loadOntology(File filename) throws OWLOntologyCreationException,
            IOException, OWLOntologyStorageException, InterruptedException
    {
        // A null file means no buffer, so the piped load is used instead.
        if (filename == null)
        {
            debug("loadOntology(buffer): buffer is null, load using pipes");
            loadOntology();
            return;
        }

        info("loadOntology(buffer): start loading using buffer");
        // Flushed so that pending updates reach the file.
        m_oraModel.getGraph().flush();

        debug("loadOntology(buffer): open output streams");
        // Creating the stream truncates any existing file, and the file is left on disk after
        // loading.
        FileOutputStream fos = new FileOutputStream(filename);

        debug("loadOntology(buffer): write model into stream");
        // writeData closes fos, so the file is complete before it is reopened for reading.
        writeData(m_oraModel, fos);

        FileInputStream fis = new FileInputStream(filename);
        try {
            readData(fis);
        } finally {
            fis.close();
        }

    }
    
    /**
     * Writes the ontology in OWL/XML to the given path, copying namespace prefixes when the
     * ontology's current format carries them; save errors are printed and not thrown.
     */
    private void saveOntologyToFile(OWLOntology ontology, String filename)
    {
        File manchesterSyntaxFile = new File(filename);
        OWLOntologyFormat format = m_ontologyMgr.getOntologyFormat(ontology);
        OWLXMLOntologyFormat manSyntaxFormat = new OWLXMLOntologyFormat();
        if (format.isPrefixOWLOntologyFormat())
        {
                manSyntaxFormat.copyPrefixesFrom(format.asPrefixOWLOntologyFormat());
            }
        try{
        m_ontologyMgr.saveOntology(ontology, manSyntaxFormat,
                IRI.create(manchesterSyntaxFile.toURI()));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Load TBox from a location given as a string.
     * 
     * @param ontologyAsURL
     * @throws OWLOntologyCreationException
     */

    public void loadTBox(String ontologyAsURL)
            throws OWLOntologyCreationException
    {
        debug("loadTBox: started with file "
                + ontologyAsURL);
        IRI uri = IRI.create(ontologyAsURL);
        debug("loadTBox: load ontology from file");
        // The full document stays loaded in the manager; only its TBox axioms go into the new
        // ontology.
        OWLOntology fullOnto = m_ontologyMgr
                .loadOntologyFromOntologyDocument(uri);
        // A copy of the full ontology is written to tbox.owl in the working directory, replacing
        // any earlier one.
        saveOntologyToFile(fullOnto, "tbox.owl");
        debug("loadTBox: create ontology from file ontology TBox");
        // createOntology with only a set of axioms gives an ontology without an IRI, and that
        // ontology replaces m_ontology.
        m_ontology = m_ontologyMgr.createOntology(fullOnto.getTBoxAxioms(true));
    }

    public void loadTBox() throws OWLOntologyCreationException, IOException,
            InterruptedException
    {
        debug("loadTBox: start in memory loading of TBox");
        // Same two-thread pipe as loadOntology, but the writer serializes the TBox model from
        // queryForTBox rather than the whole store model.
        PipedOutputStream pos = new PipedOutputStream();
        PipedInputStream pis = new PipedInputStream(pos, m_iPipeBufferSize);

        debug("loadTBox: get model for TBox");
        // The extraction runs on this thread before either pipe thread starts, so its cost does
        // not overlap with parsing.
        OntModel tboxModel = queryForTBox(m_oraModel.getGraph());
        debug("loadTBox: start write thread");
        WriteThread wt = new WriteThread(tboxModel, pos);
        Thread owThread = new Thread(wt, "outThread");
        owThread.start();
        debug("loadTBox: start read thread");
        ReadThread rt = new ReadThread(pis);
        Thread irThread = new Thread(rt, "inThread");
        irThread.start();

        owThread.join();
        irThread.join();
        // As in loadOntology, a reader failure is rethrown here, while a writer failure is only
        // printed.
        if (rt.m_error != null)
            throw new OWLOntologyCreationException(rt.m_error);

        debug("loadTBox: done.");

    }

    public void loadTBox(File filename) throws OWLOntologyCreationException,
            IOException, OWLOntologyStorageException, InterruptedException
    {
        // A null file falls back to the piped TBox load.
        if (filename == null)
        {
            loadTBox();
            return;
        }
        debug("loadTBox: start with file buffer");
        OntModel tboxModel = queryForTBox(m_oraModel.getGraph());
        // The buffer file is overwritten and stays on disk after it has been read back.
        FileOutputStream fos = new FileOutputStream(filename);
        try {
            writeData(tboxModel, fos);
        } finally {
            fos.close();
        }
        FileInputStream fis = new FileInputStream(filename);
        try {
            readData(fis);
        } finally {
            fis.close();
        }
    }
    
    /**
     * Predicates whose triples are copied whole into the TBox model. rdf:first and rdf:rest bring
     * along the RDF lists that intersectionOf, unionOf, oneOf, propertyChainAxiom, members and
     * disjointUnionOf point to; any list in the graph matches these two, not only those lists.
     */
    private static final Node[] TBOX_PREDICATES = {
        RDF.first.asNode(),
        RDF.rest.asNode(),
        RDFS.subClassOf.asNode(),
        RDFS.subPropertyOf.asNode(),
        RDFS.domain.asNode(),
        RDFS.range.asNode(),
        OWL.onProperty.asNode(),
        OWL.someValuesFrom.asNode(),
        OWL.allValuesFrom.asNode(),
        OWL.hasValue.asNode(),
        OWL.minCardinality.asNode(),
        OWL.maxCardinality.asNode(),
        OWL.cardinality.asNode(),
        OWL2.onClass.asNode(),
        OWL2.onDataRange.asNode(),
        OWL.intersectionOf.asNode(),
        OWL.unionOf.asNode(),
        OWL.complementOf.asNode(),
        OWL.oneOf.asNode(),
        OWL.inverseOf.asNode(),
        OWL2.propertyChainAxiom.asNode(),
        OWL.equivalentProperty.asNode(),
        OWL.equivalentClass.asNode(),
        OWL.disjointWith.asNode(),
        OWL2.members.asNode(),
        OWL2.disjointUnionOf.asNode(),
        OWL2.propertyDisjointWith.asNode()
    };

    /**
     * Type objects for declarations: each triple of the form subject rdf:type X, with X in this
     * array, is copied, so named classes and property kinds keep their declarations in the TBox.
     */
    private static final Node[] TBOX_AXIOMS = { 
        OWL.Class.asNode(),
        OWL.FunctionalProperty.asNode(),
        OWL.ObjectProperty.asNode(),
        OWL.TransitiveProperty.asNode(),
        OWL.InverseFunctionalProperty.asNode(),
        OWL.SymmetricProperty.asNode(),
        OWL.DatatypeProperty.asNode(),
        OWL.DataRange.asNode(),
        OWL.AnnotationProperty.asNode()
    };
    
    /**
     * method to extract pattern based triples from the model (to determine
     * triples of interest for T-Box axioms).
     */
    private OntModel queryForTBox(OracleGraphNoSql og)
    {
        debug("queryForTBox: started with graph " + og.getGraphName());
        // Triples are gathered into a fresh in-memory model with one wildcard find per pattern: 27
        // predicate lookups, then 9 type lookups.
        OntModel tboxModel = ModelFactory.createOntologyModel(DEFAULT_ONT_MODEL_SPEC);
        Triple t1;
        ExtendedIterator it = null;
        
        for(Node p : TBOX_PREDICATES) {
            // Null subject and object act as wildcards, so every triple with predicate p matches.
            it = og.find(null, p, null);
            
            if (it != null && it.hasNext()) {
                while (it.hasNext()) {
                    t1 = (Triple) it.next();
                    debug("triple: " + t1);
                    // The model's graph holds a set of triples, so this check only skips triples
                    // already present; the type loop below adds without checking and relies on the
                    // same set behavior.
                    if (!tboxModel.getGraph().contains(t1))
                        tboxModel.getGraph().add(t1);
                }
            }
        }

        for(Node to : TBOX_AXIOMS) {
            it = og.find(null, RDF.type.asNode(), to);
            
            if (it != null && it.hasNext()) {
                while (it.hasNext()) {
                    t1 = (Triple) it.next();
                    tboxModel.getGraph().add(t1);
                }
            }
        }
        
        // A copy of the extracted TBox is written to temp.nt in the working directory; a write
        // error is printed, and the model is still returned.
        try {
            FileOutputStream tempOut = new FileOutputStream(new File("temp.nt"));
            try {
                tboxModel.write(tempOut, "N-TRIPLES");
            } finally {
                tempOut.close();
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        debug("queryForTBox: done, tboxModel size "
                + Long.toString(tboxModel.size()));
        return tboxModel;
    }
    
    
    /**
     * Adds the inferred super and equivalent classes of every class in the
     * ontology signature as subclass axioms.
     * 
     * @param axioms
     * @param onto
     */
    public void addClassHierarchies(List<AddAxiom> axioms, OWLOntology onto)
    {
        // Requires m_reasoner, which saveInferences creates. Classes are taken from m_ontology,
        // while the axioms name onto as their target. Example: with A subClassOf B, B subClassOf C
        // and the direct flag false, A yields A subClassOf B, A subClassOf C and A subClassOf
        // owl:Thing, since the reasoner lists owl:Thing among the superclasses.
        debug("getTBoxAxioms: get all classes in the signature of the OWL-NoSQL ontology");
        for (OWLClass owlc : m_ontology.getClassesInSignature())
        {
            // owl:Thing and owl:Nothing are skipped as subjects, but they can still appear as
            // superclasses.
            if (!owlc.equals(m_thingClass)
                    && !owlc.equals(m_nothingClass))
            {
                debug("getTBoxAxioms: get super classes of "
                        + owlc);
                for (OWLClass ic : m_reasoner.getSuperClasses(owlc,
                        m_bSubsumptionType).getFlattened())
                {
                    axioms.add(new AddAxiom(onto, m_ontoDataFactory
                            .getOWLSubClassOfAxiom(owlc, ic)));
                }
                debug("getTBoxAxioms: get equivalent classes of "
                        + owlc);
                // The equivalence node includes the class itself, so each class also gets C
                // subClassOf C. When A is equivalent to B, each direction is written once, as A
                // subClassOf B and B subClassOf A, because both classes are in the signature.
                for (OWLClass ic : m_reasoner.getEquivalentClasses(owlc))
                {
                    axioms.add(new AddAxiom(onto, m_ontoDataFactory
                            .getOWLSubClassOfAxiom(owlc, ic)));
                }
            }
        }
    }

    /**
     * Adds the inferred types of every individual in the ontology signature
     * as class assertion axioms.
     * 
     * @param axioms
     * @param onto
     */
    public void addIndividualTypes(List<AddAxiom> axioms, OWLOntology onto)
    {
        debug("addIndividualTypes: get all individuals from ontology");
        // Each inferred class of each named individual becomes a class assertion; with
        // m_bClassificationType false the flattened set holds all types, owl:Thing included, and
        // with true only the most specific ones.
        for (OWLNamedIndividual ni : m_ontology
                .getIndividualsInSignature())
        {
            debug("addIndividualTypes: get all types of individual "
                    + ni);
            for (OWLClass ic : m_reasoner.getTypes(ni, m_bClassificationType)
                    .getFlattened())
            {
                axioms.add(new AddAxiom(onto, m_ontoDataFactory
                        .getOWLClassAssertionAxiom(ic, ni)));
            }
        }
    }
    
    public void addIndividualRelations(List<AddAxiom> axioms, OWLOntology onto)
    {
        debug("addIndividualTypes: get all individuals from ontology");
        // Asks the reasoner once per pair of individual and object property in m_ontology's
        // signature, so 100 individuals and 5 properties make 500 calls; each returned target
        // becomes a property assertion from the individual.
        for (OWLNamedIndividual ni : m_ontology
                .getIndividualsInSignature())
        {
            debug("addIndividualTypes: get all relations of individual "
                    + ni);
            for(OWLObjectProperty dp : m_ontology.getObjectPropertiesInSignature()){
                for(OWLNamedIndividual ti : m_reasoner.getObjectPropertyValues(ni, dp).getFlattened()){
                    axioms.add(new AddAxiom(onto, m_ontoDataFactory
                            .getOWLObjectPropertyAssertionAxiom(dp, ni, ti)));
                }
            }
        }
    }
    
    public void addIndividualTypesRelations(List<AddAxiom> axioms, OWLOntology onto)
    {
        debug("addIndividualTypes: get all individuals from ontology");
        // Does in one pass over the individuals what addIndividualTypes and addIndividualRelations
        // do together, so the list holds each individual's type axioms followed by its relation
        // axioms.
        for (OWLNamedIndividual ni : m_ontology
                .getIndividualsInSignature())
        {
            debug("addIndividualTypes: get all types of individual "
                    + ni);
            for (OWLClass ic : m_reasoner.getTypes(ni, m_bClassificationType)
                    .getFlattened())
            {
                axioms.add(new AddAxiom(onto, m_ontoDataFactory
                        .getOWLClassAssertionAxiom(ic, ni)));
            }
            debug("addIndividualTypes: get all relations of individual "
                    + ni);
            for(OWLObjectProperty dp : m_ontology.getObjectPropertiesInSignature()){
                for(OWLNamedIndividual ti : m_reasoner.getObjectPropertyValues(ni, dp).getFlattened()){
                    axioms.add(new AddAxiom(onto, m_ontoDataFactory
                            .getOWLObjectPropertyAssertionAxiom(dp, ni, ti)));
                }
            }
        }
    }


    /**
     * collects the inferred axioms selected by the flags from the reasoner
     * and adds them to the given ontology. The output stream is not used.
     * 
     * @param po
     * @throws OWLOntologyCreationException
     */
    private void reasoner2Onto(boolean saveCls, boolean saveType, boolean saveProp,
            OutputStream po, OWLOntology onto)
            throws OWLOntologyCreationException
    {
        OWLDataFactory factory = m_ontologyMgr.getOWLDataFactory();
        List<AddAxiom> axioms = new ArrayList<AddAxiom>();
        OWLClass top = factory.getOWLThing();
        OWLClass bot = factory.getOWLNothing();

        // Class axioms, if selected, are collected first; then at most one of the three individual
        // collectors runs, the combined one when both individual flags are set.
        if (saveCls)
        {
            debug("reasoner2Onto: get class hierarchies ");
            addClassHierarchies(axioms, onto);
        }        
	    if (saveType && saveProp){
            debug("reasoner2Onto: get individual types and relations ");
            addIndividualTypesRelations(axioms, onto);
        } else if (saveType) {
            debug("reasoner2Onto: get individual types ");
            addIndividualTypes(axioms, onto);
        } else if (saveProp) {
            debug("reasoner2Onto: get individual relations ");
            addIndividualRelations(axioms, onto);
        }

        // All collected changes are applied in a single call at the end; adding an axiom that is
        // already present leaves the ontology unchanged.
        m_ontologyMgr.applyChanges(axioms);

    }

    public void loadData(boolean isJalvator, InputStream is,
            OracleModelNoSql srcModel, OracleModelNoSql destModel,
            OWLOntology onto, boolean isBulk) throws IOException
    {
        // Reads the serialized inferences from is into destModel and closes the stream, with
        // srcModel only selecting a log message. The branch follows the instance's saving mode;
        // the isBulk argument only decides whether the latch is counted down here, which lets the
        // writer's saveData return.
        if (this.getSavingMode() == InferenceSavingMode.Bulk)
        {
            debug("loadData: optimized read into model");
            Model inMemModel = ModelFactory.createDefaultModel();
            // anything other than RDF/XML is bulk loaded as Turtle straight into the destination graph
            if (isJalvator || !(m_ontologyMgr.getOntologyFormat(onto) instanceof RDFXMLOntologyFormat))
            {
                debug("loadData: read as TurtleOntologyFormat");
		        // The graph's batched load takes m_iBatchSize and m_iDOP; REL2 output always comes
		        // this way, so what REL2Reasoner.save writes is parsed as Turtle.
		        destModel
                        .getGraph()
                        .load(is, Lang.TURTLE, "http://base.com/", m_iBatchSize, m_iDOP);
                if (isBulk)
                    this.m_cdl.countDown();
		        is.close();
		        debug("loadData: done with complete bulk");
		        return;
            }
            debug("loadData: read as RDFXMLOntologyFormat");
            // A null language makes Jena read RDF/XML, matching the format test above; the data is
            // parsed into memory first and then added to destModel in one step.
            inMemModel.read(is, null);
            destModel.add(inMemModel);
            if (isBulk)
                this.m_cdl.countDown();
            debug("loadData: inMemModel size "
                    + Long.toString(inMemModel.size()));
            if (srcModel != null)
            {
                debug("loadData: saving to alternative model");
            }
            else
            {
                debug("loadData: saving to original model");
            }
        }
        else
        {
            debug("loadData: original read into model");
            if (srcModel != null)
            {
                debug("loadData: saving to alternative model");
            }
            else
            {
                debug("loadData: saving to original model");
            }
            // Incremental mode reads the stream as RDF/XML straight into destModel and does not
            // touch the latch; in the piped save the reader thread's finally counts it down.
            destModel.read(is, null);
        }
        is.close();
    }

    public void saveData(boolean isJalvator, boolean saveCls, boolean saveType, boolean saveProp,
            OutputStream po, OWLOntology onto, boolean isBulk)
            throws OWLOntologyStorageException, IOException, InterruptedException
    {
        // Writes the inferences to po and closes it. REL2 writes straight from the reasoner using
        // the flags, while any other reasoner's inferences must already be in onto, which the
        // manager writes in the format it records for onto, the same format loadData tests.
        long t1 = System.currentTimeMillis();

        // This casts the reasoner, so isJalvator must only be true when m_reasoner is a REL2Reasoner.
        if (isJalvator) // save from JALVATOR reasoner
        {
            debug("saveData: save ontology data into REL 2");
            ((REL2Reasoner) m_reasoner).save(saveCls, saveType, saveProp, m_bSubsumptionType, m_bClassificationType, po);
        }
        else
        {
            debug("savaData: save ontology using ontology m_ontologyMgr");
            m_ontologyMgr.saveOntology(onto, po);
        }

        // Closing po ends the stream for the reader; in piped use this must happen before waiting,
        // or the reader would never finish and the latch would never reach zero.
        po.flush();
        po.close();
        if ((isBulk)){
            debug("saveData: wait for count down");
            // wait until the reading side has finished loading
            while(m_cdl.getCount() != 0){  
              m_cdl.await();  
            }
        }
        debug("saveData: saving ontology to file done in (ms) ",
                System.currentTimeMillis() - t1);
    }

    /**
     * computes inferences with the reasoner and saves them into the
     * destination model, or into the original model if none is given
     * 
     * @throws InterruptedException
     * @throws IOException
     * @throws OWLOntologyStorageException
     */
    public OracleModelNoSql saveInferences(boolean saveCls, boolean saveType, boolean saveProp)
            throws OWLOntologyStorageException, IOException,
            InterruptedException, OWLOntologyCreationException  {
	return saveInferences(saveCls, saveType, saveProp, null, null);
    }

    public OracleModelNoSql saveInferences(boolean saveCls, boolean saveType, boolean saveProp, File filename)
            throws OWLOntologyStorageException, IOException,
            InterruptedException, OWLOntologyCreationException  {
        return saveInferences(saveCls, saveType, saveProp, filename, null);
    }

    public OracleModelNoSql saveInferences(boolean saveCls, boolean saveType, boolean saveProp, 
            File filename, OracleModelNoSql destModel)
            throws OWLOntologyStorageException, IOException,
            InterruptedException, OWLOntologyCreationException
    {
        long t1 = System.currentTimeMillis();

        // OWLPrime switches both direct flags on, and they stay on for later calls because nothing
        // here turns them off.
        if (this.getInferenceSavingProfile() == InferenceSavingProfile.OWLPrime)
        {
            debug("saveInferences: OWL Prime inference saving, get subsumptions and hierarchies");
            this.setSubType(true);
            this.setClsType(true);
        }

        debug("saveInferences: start");
        if (m_reasonerFactory == null)
        {
            // Every profile falls to the default branch, so the first call always chooses
            // REL2ReasonerFactory.
            switch (m_langProfile)
            {
            default:
                m_reasonerFactory = new REL2ReasonerFactory();
                break;
            }
            if (m_reasonerFactory instanceof REL2ReasonerFactory)
            {
                info("saveInferences: use REL2 reasoner with rDOP ", m_rDOP);
                ((REL2ReasonerFactory) m_reasonerFactory).setThreadNum(m_rDOP);
            }
            
        }

        boolean isJalvator = false;
        // The REL2 path is recognized by the factory's reported name; this decides both the cast
        // save in saveData and the Turtle load in loadData.
        if (m_reasonerFactory.getReasonerName().equals("REL 2"))
        {
            debug("saveInferences: using JALVATOR/REL 2 reasoner");
            isJalvator = true;
        }

        debug("saveInferences: create reasoner object from ontology");
        // m_ontology must already be loaded; the reasoner is rebuilt on every call, so it sees
        // changes made to m_ontology since the last call.
        m_reasoner = m_reasonerFactory.createReasoner(m_ontology);

	OracleModelNoSql modelToReturn;
	// destModel when given, else the store model this instance wraps; this is the model written to
	// and returned.
	if(destModel != null)
	    modelToReturn = destModel;
	else
	    modelToReturn = m_oraModel;

        OWLOntology onto = null;
        Thread outThr = null;

        // With a file, saving and loading run one after the other on this thread; the file holds
        // the full output in between and is left on disk.
        if (filename != null)
        {
            info("saveInferences: saving via intermediate file buffer " + filename);
            FileOutputStream fos = new FileOutputStream(filename);
            debug("saveInferences: saving ontology start");
            saveData(isJalvator, saveCls, saveType, saveProp, fos, onto, false);
            debug("saveInferences: saving ontology done");
            // destModel goes in as srcModel, where it only selects a log message.
            loadData(isJalvator, new FileInputStream(filename), destModel, modelToReturn,
                    onto, false);
        }
        else
        {
            // Copied into final locals so the anonymous Runnables below can use them.
            final boolean jalvator = isJalvator;
            final boolean saveC = saveCls;
            final boolean saveT = saveType;
            final boolean saveP = saveProp;

            // A fresh latch with count 1 is created for each piped save. loadData counts it down
            // once the destination load has consumed the stream, and saveData waits on it after
            // closing its end of the pipe.
            m_cdl = new CountDownLatch(1);

            debug("saveInferences: saving via memory buffer");
            final OracleModelNoSql m_model = modelToReturn;
            final PipedOutputStream pos = new PipedOutputStream();
            final PipedInputStream in = new PipedInputStream(
                    pos, m_iPipeBufferSize);
            
            if (isJalvator)
                debug("saveInferences: saving directly from REL 2");
            else 
            {
                // For other reasoners the inferred axioms are collected into a new ontology on
                // this thread before the pipe threads start.
                onto = m_ontologyMgr.createOntology();
                debug("saveInferences: saving from " + m_reasonerFactory.getReasonerName());
                reasoner2Onto(saveCls, saveType, saveProp, pos, onto);
            }
            final OWLOntology ont = onto;

            // The writer runs saveData with isBulk true, so after closing the pipe it blocks on
            // m_cdl until the reader side has loaded; its exceptions are only printed.
            Runnable oThread = new Runnable(){
		   public void run(){
                       try {
                       saveData(jalvator, saveC, saveT, saveP, (OutputStream)pos, ont, true);
                       } catch (OWLOntologyStorageException oe) {
                            oe.printStackTrace();
                       } catch (Exception e){
                           e.printStackTrace();
                       }
	           }};
            debug("saveInferences: saving ontology start");
            Thread owThread = new Thread(oThread, "outThread");
            outThr = owThread;
            owThread.start();
        
            // The reader loads the pipe into the returned model. Its finally counts the latch down
            // even when loading throws or runs in Incremental mode, so the writer is not left
            // waiting; a second count down at zero has no effect.
            Runnable iThread = new Runnable(){
		   public void run(){
                       try {
			    loadData(jalvator, (InputStream)in, destModel, m_model, ont, true);
                       } catch (IOException ie) {
			   ie.printStackTrace();
                       } finally {
                           m_cdl.countDown();
                       }
	           }};
            Thread irThread = new Thread(iThread, "inThread");
            irThread.start();

            // Both threads are joined before returning; because their failures are only printed,
            // the returned model may hold a partial load.
            outThr.join();
            irThread.join();
        }

        debug("saveInferences: done in (ms) ", System.currentTimeMillis() - t1);

	return modelToReturn;
    }

    public OWLReasoner getReasoner()
    {
        debug("getReasoner: start");
        // Null until saveInferences has run, and null again after close.
        if (m_reasoner == null)
        {
            debug("Reasoner not initialised. Return null.");
        }
        return m_reasoner;
    }

    public InferenceSavingMode getSavingMode()
    {
        return m_inferenceSavingMode;
    }

    public void setSavingMode(InferenceSavingMode m_ism)
    {
        m_inferenceSavingMode = m_ism;
    }

    /**
     * 0 is mapped to 1; other values, negatives included, are stored as given.
     */
    public void setDOP(int dop)
    {
        if (dop == 0)
            m_iDOP = 1;
        else
            m_iDOP = dop;
    }

    public int getDOP()
    {
        return m_iDOP;
    }
    
    public int getrDOP()
    {
        return m_rDOP;
    }

    /**
     * Takes effect only if set before the first saveInferences creates the reasoner factory.
     */
    public void setrDOP(int dop)
    {
        m_rDOP = dop;
    }
    
    /**
     * As with setDOP, 0 becomes 1 and any other value is kept, so setBatchSize(0) stores 1 and
     * setBatchSize(-1) stores -1.
     */
    public void setBatchSize(int batchSize)
    {
        if (batchSize == 0)
            m_iBatchSize = 1;
        else
            m_iBatchSize = batchSize;
    }

    public int getBatchSize()
    {
        return m_iBatchSize;
    }
    
    /**
     * Applies both mappings above in one call.
     */
    public void setBulkOptions(int dop, int batchSize)
    {
        setDOP(dop);
        setBatchSize(batchSize);
    }

    public boolean isSubType()
    {
        return m_bSubsumptionType;
    }

    public void setSubType(boolean subType)
    {
        m_bSubsumptionType = subType;
    }

    public boolean isClsType()
    {
        return m_bClassificationType;
    }

    public void setClsType(boolean classificationType)
    {
        m_bClassificationType = classificationType;
    }

    public int getPipeBufferSize()
    {
        return m_iPipeBufferSize;
    }

    /**
     * Used for pipes created after this call, and must be positive.
     */
    public void setPipeBufferSize(int pipeBufferSize)
    {
        m_iPipeBufferSize = pipeBufferSize;
    }

    public Profile getProfile()
    {
        return m_langProfile;
    }

    public void setProfile(Profile profile)
    {
        m_langProfile = profile;
    }

    public InferenceSavingProfile getInferenceSavingProfile()
    {
        return m_inferenceSaveProfile;
    }

    public void setInferenceSavingProfile(InferenceSavingProfile inferenceProfile)
    {
        m_inferenceSaveProfile = inferenceProfile;
    }

    public static void debug(String s)
    {
        logger.debug(s.toString());
    }

    /**
     * Joins both parts into one message, e.g. debug("done in (ms) ", 42) logs "done in (ms) 42".
     */
    public static void debug(Object first, Object second) {
        debug(new StringBuffer().append(first).append(second).toString());
    }

    /**
     * Prints to standard output rather than to the logger, so info messages appear whatever the
     * logging configuration.
     */
    public static void info(String s)
    {
        System.out.println(s.toString());
    }

    public static void info(Object first, Object second) {
        info(new StringBuffer().append(first).append(second).toString());
    }

    /**
     * Runs writeData for one model into one stream on its own thread; unlike ReadThread, an
     * IOException is printed and not reported to the joining thread.
     */
    private class WriteThread implements Runnable
    {
        private Model m_model;
        private OutputStream m_os;

        WriteThread(Model m, OutputStream os)
        {
            m_model = m;
            m_os = os;
        }

        public void run()
        {
            try
            {
                writeData(m_model, m_os);
                m_os.close();
            }
            catch (IOException ie)
            {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Runs readData on its own thread and keeps any exception so that the joining method can
     * rethrow it.
     */
    private class ReadThread implements Runnable
    {
        private InputStream m_is;
        // What stopped readData, for the loading method to throw after the join
        private Exception m_error;

        ReadThread(InputStream is)
        {
            m_is = is;
        }

        public void run()
        {
            try
            {
                readData(m_is);
            }
            catch (Exception ie)
            {
                ie.printStackTrace();
                // Thread.join makes this write visible to the joining thread, so the field needs
                // no volatile.
                m_error = ie;
            }
        }
    }
}
