/*
 * Keeps one shared link between the Protege editor and an RDF model held either in a
 * ModelOracleSem store or in an OracleModelNoSql store; a boolean argument or the method called
 * decides which store is used. A model name is picked in a Swing dialog or passed in, and a create
 * call then opens the model and sets an active flag that gates later writes. Whole ontologies, and
 * separately the reasoner's inferences, are turned into triples through OWLVisitorImpl and written
 * out. Saved models are read back as N-Triples into the OWL ontology manager. ModelOracleSem edits
 * go straight to its graph and are committed later, while NoSQL edits are queued as SPARQL update
 * strings and run only on commit.
 */
package oracle.spatial.rdf.client.jena.protege;

import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.update.UpdateAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.SimpleLog;

import org.protege.editor.owl.OWLEditorKit;
import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.OWLWorkspace;
import org.protege.editor.owl.model.inference.OWLReasonerManager;
import org.protege.editor.owl.model.inference.ReasonerStatus;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointDataPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLSameIndividualAxiom;

/**
 * One instance holds the open models, the model name and the active flag, so every caller of
 * getInstance acts on the same store. Most write methods return early or report failure while no
 * model is active. Errors are logged instead of being thrown to callers.
 */
public class ModelSaver implements OracleProtegeClientMessageConstants
{
    /**
     * Class-wide logger for the exceptions swallowed by the catch blocks below, so failures show
     * up here rather than as exceptions in the caller.
     */
    private static SimpleLog ms_log = SimpleLog.getLog(ModelSaver.class);
    /**
     * Debug helper whose isDebugEnabled flag decides whether timings and the inferred-axiom
     * listing are collected and printed.
     */
    private DebugUtils m_debug = DebugUtils.getInstance();

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ModelSaver ms_Instance = null;
    /**
     * Model for the ModelOracleSem store, opened by createSemModel and used by the non-NoSQL
     * branches of commit, replace, add, remove and the emptiness check; rollbackSemModel always
     * acts on it.
     */
    private ModelOracleSem m_modelOracle = null;
    /**
     * Model for the NoSQL store, opened by createSemModelNoSql; the updates queued in m_arrSPARQL
     * are run against it on commit.
     */
    private OracleModelNoSql m_modelOracleNoSql;
    /**
     * Name of the selected model. The select and set methods write it, both create methods and the
     * store call in replaceSemModelNoSql read it, and closeSemModel resets it to null, after which
     * create calls do nothing.
     */
    private String m_szModelName = null;
    /**
     * True only after a create call has opened a model without an exception. Every write, commit
     * and rollback method returns early while it is false, and closeSemModel clears it.
     */
    private boolean m_bActiveModel = false;
    
    /**
     * SPARQL update strings for the NoSQL store, kept in the order addTriplesNoSQL and
     * removeTriplesNoSQL queued them. They run against the store only in commitSemModel(true) and
     * are dropped by rollbackNoSql, so no queued edit reaches the store before commit.
     */
    ArrayList<String> m_arrSPARQL;

    /**
     * Private so that instances come only from getInstance; it starts with an empty update queue
     * and no open model.
     */
    private ModelSaver()
    {
        m_arrSPARQL = new ArrayList();
    }

    //
    // Connection Management
    //

    public static ModelSaver getInstance()
    {
        // The first call creates the instance and later calls return that same object, so the
        // selected model name and the pending NoSQL updates carry over from one caller to the
        // next.
        if (null == ms_Instance)
        {
            ms_Instance = new ModelSaver();
        }
        return ms_Instance;
    }

    /**
     * Wall-clock milliseconds for the timing logs; the difference between two readings is a
     * duration in milliseconds.
     */
    private long getTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * Closes a model if there is one. Null counts as nothing to do, and any exception is logged,
     * so cleanup never breaks into the caller's own error handling.
     */
    private void closeModel(Model _model)
    {
        if (null == _model)
        {
            return;
        }
        try
        {
            _model.close();
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }
    
    /**
     * Turns a block of triple text into a SPARQL DELETE WHERE update. A token begins at the start
     * of the text or right after a space, period or newline. When a token begins with a blank node
     * label, its two-character prefix is replaced by a question mark, so the label becomes a
     * variable. For example, _:b0 <p> <o> . becomes delete where { ?b0 <p> <o> . followed by a
     * newline and the closing brace. The pattern then matches whatever node the store holds in
     * that position.
     */
    private String createQuery(String szAxiom)
    {
        String szReturn = "delete where { ";
        boolean bNew = true;
        // Copies the text one character at a time; bNew marks that the current character starts a
        // new token.
        for(int nIndex = 0; nIndex < szAxiom.length(); nIndex++)
        {
            if(bNew)
            {
                // Only a token start is checked, so a blank node prefix in the middle of a token
                // is copied unchanged. The extra increment skips the colon, so neither prefix
                // character is copied.
                if((szAxiom.charAt(nIndex) == '_') && (szAxiom.charAt(nIndex + 1) == ':'))
                {
                    szReturn += "?";
                    nIndex ++;
                }
                else
                {
                    szReturn += szAxiom.charAt(nIndex);
                }
                bNew = false;
            }
            else
            {
                szReturn += szAxiom.charAt(nIndex);
            }
            // The delimiter is copied first and then marks the next character as a token start, so
            // the spacing and statement ends of the input are kept.
            if((szAxiom.charAt(nIndex) == ' ') || (szAxiom.charAt(nIndex) == '.') || (szAxiom.charAt(nIndex) == '\n'))
            {
                bNew = true;
            }
        }
        // Closes the group opened by the prefix; the finished update is also written to the debug
        // log.
        szReturn += "\n} ";
        m_debug.log(szReturn);
        return szReturn;
    }
    
    /**
     * Returns true while fewer than nTime tenths of a second have passed since lStart, because
     * elapsed milliseconds are divided by 100 with integer division. With nTime 50, 4999 ms gives
     * 49 and the run goes on, while 5000 ms gives 50 and it stops, so the limit is five seconds. A
     * negative nTime makes the first check false.
     */
    private boolean checkTime(long lStart, int nTime)
    {
        int nReturn = (int)((System.currentTimeMillis() - lStart)/100);
        if(nReturn < nTime)
            return true;
        return false;
    }
    
    //
    // Semantic Model - Transaction
    //

    public void createSemModel(Oracle _ora)
    {
        // The flag is cleared first, so a missing name or a failed open leaves the instance
        // reporting no active model.
        m_bActiveModel = false;
        if (null == m_szModelName)
        {
            return;
        }
        try
        {
            // The previous model is closed before its field is overwritten. closeModel ignores
            // null, so the first call needs no special case.
            closeModel(m_modelOracle);
            m_modelOracle = ModelOracleSem.createOracleSemModel(_ora, m_szModelName);
            // Reached only if the open finished without throwing.
            m_bActiveModel = true;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_bActiveModel = false;
        }
    }

    public void createSemModelNoSql(OracleNoSqlConnection _con)
    {
        // Same steps as createSemModel, but for the NoSQL store: clear the flag, require a name,
        // close the old model, open the new one, and set the flag only on success.
        m_bActiveModel = false;
        if (null == m_szModelName)
        {
            return;
        }
        try
        {
            closeModel(m_modelOracleNoSql);
            m_modelOracleNoSql = OracleModelNoSql.createOracleModelNoSql(m_szModelName, _con);
            m_bActiveModel = true;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_bActiveModel = false;
        }
    }
    
    /**
     * Ends the session. The flag and name are reset before close is tried, so even when close
     * throws, the instance is left with no active model and no name. bNoSql picks which of the two
     * model fields is closed; the other is left as it is.
     */
    public void closeSemModel(boolean bNoSql)
    {
        ms_log.info("Closing Connection");
        try
        {
            m_bActiveModel = false;
            m_szModelName = null;
            if(!bNoSql)
                m_modelOracle.close();
            else
                m_modelOracleNoSql.close();
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }
    
    /**
     * Makes pending edits permanent. For the ModelOracleSem store, the graph's transaction is
     * committed. For the NoSQL store, each queued update is parsed and run in queue order, the
     * graph is flushed, and only then is the queue emptied. Any exception is logged and skips the
     * steps after it.
     */
    public void commitSemModel(boolean bNoSql)
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            if(!bNoSql)
                m_modelOracle.getGraph().commitTransaction();
            else
            {
                // Running the updates in queue order applies the edits in the order they were
                // made, so a later insert or delete sees the effect of the earlier ones.
                for(int nI = 0; nI < m_arrSPARQL.size(); nI++)
                {
                    UpdateAction.parseExecute(m_arrSPARQL.get(nI), m_modelOracleNoSql);
                }
                // Flush is called once, after the whole batch and before the queue is cleared.
                m_modelOracleNoSql.getGraph().flush();
                m_arrSPARQL.clear();
            }
            m_debug.log("Commited to database");
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_debug.debug(ex.toString());
        }
    }

    /**
     * Calls rollbackTransaction on the ModelOracleSem graph, the counterpart of the commit in
     * commitSemModel(false). It acts on that store only and does nothing while no model is active.
     */
    public void rollbackSemModel()
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            m_modelOracle.getGraph().rollbackTransaction();
            m_debug.log("Rollback changes from Oracle Database");
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }

    /**
     * The NoSQL rollback only empties the queue. Queued updates reach the store only in
     * commitSemModel(true), so dropping them leaves the store as it was after the last commit.
     */
    public void rollbackNoSql()
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            m_arrSPARQL.clear();
            m_debug.log("Changes discarted from Oracle NoSql");
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }

    /**
     * Gathers the reasoner's inferences for every class, object property, data property and
     * individual of the workspace's active ontology and returns them as triples in a new in-memory
     * model; nothing is written to a store here. Each kind of inference runs in its own try block,
     * so if the reasoner fails on one kind, the failure is logged and the next kind still runs.
     * nLimit bounds the run in tenths of a second, with zero meaning no bound. Returns null when
     * no model is active or on any Throwable.
     */
    public Model saveInference(OWLOntology _active, OWLWorkspace _workspace, int nLimit)
    {
        // When b is true the time checks are turned off entirely; it is true only for an nLimit of
        // zero.
        boolean b = false;
        // checkTime clears this once the limit has passed. Every loop tests it, and each step
        // returns early when it turns false.
        boolean bCont = true;
        // Start time for checkTime, taken before any work so that the limit covers the whole
        // method.
        long lCurrent = System.currentTimeMillis();
        
        if(nLimit == 0)
            b = true;
        
        // Checked after b is set but before any work, so an inactive instance returns null rather
        // than an empty model.
        if(!m_bActiveModel)
        {
            return null;
        }
        try
        {
            // All inferred triples go into this detached model.
            Model _jenaModel = ModelFactory.createDefaultModel();
            
            OWLVisitorImpl _owlVisitor = new OWLVisitorImpl(_jenaModel.getGraph());
            // The ontology itself is visited before any axiom, so whatever the visitor writes for
            // it is present even when the method returns early.
            _owlVisitor.visit(_active);
            
            // One text buffer per kind of inference for the debug listing: 0 subclasses, 1 sub
            // object properties, 2 sub data properties, 3 same individuals, 4 types, 5 object
            // property domains, 6 object property ranges, 7 different individuals, 8 inverses, 9
            // equivalent object properties, 10 equivalent data properties, 11 equivalent classes,
            // 12 to 14 disjoint classes, object properties and data properties, and 15 data
            // property domains. Entries are set to empty strings only when debugging is on, and
            // text is appended only under the same check.
            String strInferred[] = new String[16];
            
            if(m_debug.isDebugEnabled())
            {
                for(int nIndex = 0; nIndex < strInferred.length; nIndex++)
                {
                    strInferred[nIndex] = "";
                }
            }
            
            // Entities are read from the workspace's active ontology, while the visitor above was
            // started from _active, a separate parameter. Each iterator is used up by one of the
            // four loops below, which run in order: classes, object properties, data properties,
            // individuals.
            Iterator owlClassIterator = _workspace.getOWLModelManager().getActiveOntology().getClassesInSignature().iterator();
            Iterator owlObjectPropertyIterator = _workspace.getOWLModelManager().getActiveOntology().getObjectPropertiesInSignature().iterator();
            Iterator owlDataPropertyIterator = _workspace.getOWLModelManager().getActiveOntology().getDataPropertiesInSignature().iterator();
            Iterator owlIndividualIterator = _workspace.getOWLModelManager().getActiveOntology().getIndividualsInSignature().iterator();
            
            // Data factory that builds each inferred axiom before the visitor turns it into
            // triples.
            OWLDataFactory owlDataFactory = _workspace.getOWLModelManager().getOWLOntologyManager().getOWLDataFactory();
            
            // Reasoner manager whose current reasoner answers every query below.
            OWLReasonerManager owlReasonerManager = _workspace.getOWLModelManager().getOWLReasonerManager();
            
            OWLClass owlClass;
            OWLObjectProperty owlObjectProperty;
            OWLDataProperty owlDataProperty;
            OWLNamedIndividual owlIndividual;
            Set set, resultSet, disjointSet;
            OWLSameIndividualAxiom owlSameIndividualAxiom;
            OWLDifferentIndividualsAxiom owlDifferentIndividualsAxiom;
            OWLDisjointClassesAxiom owlDisjointClassesAxiom;
            OWLDisjointDataPropertiesAxiom owlDisjointDataPropertiesAxiom;
            OWLDisjointObjectPropertiesAxiom owlDisjointObjectPropertiesAxiom;
            
            ArrayList<OWLAxiom> inferredAxioms;
            ArrayList<String> inferredRendered;
            
            // Without an initialized reasoner no queries are made, and the model holds only what
            // the ontology visit produced.
            if(owlReasonerManager.getReasonerStatus() != ReasonerStatus.INITIALIZED)
            {
                m_debug.log("saveInference: done");
                return _jenaModel;
            }
            // For each class: direct subclasses, then equivalent classes, then disjoint classes,
            // with a time check after each of the three.
            while(owlClassIterator.hasNext() && bCont)
            {
                int nTemp;
                owlClass = (OWLClass) owlClassIterator.next();
                try
                {
                    m_debug.log("subClasses Inferencing");
                    // Passing true asks for direct subclasses only, and getFlattened merges the
                    // returned nodes into one set of classes.
                    set = owlReasonerManager.getCurrentReasoner().getSubClasses(owlClass, true).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLClass owlClazz : (Set<OWLClass>)set)
                        {
                            // owl:Nothing is a subclass of every class, so it is skipped to avoid
                            // writing a trivial axiom for each class.
                            if(!owlClazz.isOWLNothing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                // The subclass comes first: for a class Animal with direct
                                // subclass Dog, this builds SubClassOf(Dog, Animal).
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLSubClassOfAxiom(owlClazz, owlClass));
                            }
                        }
                        // If every result was filtered out, the list is empty, and nothing is
                        // written or listed for this class.
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[0] += "--Inferred subClasses of " + _workspace.getOWLModelManager().getRendering(owlClass).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[0] += inferredRendered.get(nTemp) + "\n";
                                }
                                // Each axiom is handed to the visitor, which adds its triples to
                                // the in-memory model.
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                // Skipped when b is true. Otherwise bCont is refreshed from the elapsed time, so
                // the limit is enforced between every kind of inference, not just between
                // entities.
                if(!b) bCont = checkTime(lCurrent, nLimit);
                // Returning here skips the remaining kinds and entities as well as the debug
                // printout at the end.
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("equivalentClasses inferencing");
                    // getEntitiesMinus removes the class itself from its equivalence node, so a
                    // class is never written as equivalent to itself.
                    set = owlReasonerManager.getCurrentReasoner().getEquivalentClasses(owlClass).getEntitiesMinus(owlClass);
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLClass owlClazz : (Set<OWLClass>)set)
                        {
                            if(!owlClazz.isOWLNothing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                // One two-class axiom per equivalent class: if A is equivalent to
                                // B and C, this writes EquivalentClasses(B, A) and
                                // EquivalentClasses(C, A).
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLEquivalentClassesAxiom(owlClazz, owlClass));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[11] += "--Inferred equivalentClasses of " + _workspace.getOWLModelManager().getRendering(owlClass).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[11] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("disjointClasses inferencing");
                    // Disjoint classes come back as a flattened set; unlike the subclass query,
                    // this call takes no direct flag.
                    set = owlReasonerManager.getCurrentReasoner().getDisjointClasses(owlClass).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredRendered = new ArrayList();
                        // disjointSet and set are one and the same object. The inspected class is
                        // added to it, and one axiom pairs that class with each class it is
                        // disjoint with.
                        disjointSet = set;
                        set.add(owlClass);
                        for(OWLClass owlClazz : (Set<OWLClass>)set)
                        {
                            if(!owlClazz.isOWLNothing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                disjointSet.add(owlClazz);
                            }
                        }
                        // The rendered list includes the inspected class itself, so more than one
                        // entry means at least one other class besides owl:Nothing. If A is
                        // disjoint with B, the list holds A and B, its size is two, and one axiom
                        // is written. If the reasoner returned only owl:Nothing, the list holds
                        // just A and nothing is written.
                        if(inferredRendered.size() > 1)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[12] += "--Inferred disjointClasses of " + _workspace.getOWLModelManager().getRendering(owlClass).toString() + " are:\n";
                                for(nTemp = 0; nTemp < inferredRendered.size(); nTemp++)
                                {
                                    strInferred[12] += inferredRendered.get(nTemp) + "\n";
                                }
                            }
                            // Pairs the inspected class with each other class except owl:Nothing;
                            // the equality check keeps the inspected class out of its own pairs.
                            for(OWLClass owlClazz : (Set<OWLClass>)disjointSet)
                            {
                                if(!owlClazz.isOWLNothing() && !owlClazz.equals(owlClass))
                                {
                                    owlDisjointClassesAxiom = owlDataFactory.getOWLDisjointClassesAxiom(owlClass, owlClazz);
                                    owlDisjointClassesAxiom.accept(_owlVisitor);
                                }
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
            }
            // For each object property: direct domains, direct ranges, direct sub-properties,
            // inverses, equivalents and disjoints, each followed by a time check.
            while(owlObjectPropertyIterator.hasNext() && bCont)
            {
                int nTemp;
                owlObjectProperty = (OWLObjectProperty) owlObjectPropertyIterator.next();
                try
                {
                    m_debug.log("domains inferencing");
                    // With true, only the most specific domain classes are returned, flattened
                    // into one set.
                    set = owlReasonerManager.getCurrentReasoner().getObjectPropertyDomains(owlObjectProperty, true).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLClass owlClazz : (Set<OWLClass>)set)
                        {
                            // owl:Thing is skipped because a domain of owl:Thing holds for every
                            // property and adds no information; owl:Nothing is skipped as well.
                            if(!owlClazz.isOWLNothing() && !owlClazz.isOWLThing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLObjectPropertyDomainAxiom(owlObjectProperty, owlClazz));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[5] += "--Inferred Domains of " + _workspace.getOWLModelManager().getRendering(owlObjectProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[5] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("ranges inferencing");
                    // Ranges use the same filter and build one axiom per range class, as the
                    // domains above do, with results listed under index 6.
                    set = owlReasonerManager.getCurrentReasoner().getObjectPropertyRanges(owlObjectProperty, true).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLClass owlClazz : (Set<OWLClass>)set)
                        {
                            if(!owlClazz.isOWLNothing() && !owlClazz.isOWLThing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLObjectPropertyRangeAxiom(owlObjectProperty, owlClazz));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[6] += "--Inferred Ranges of " + _workspace.getOWLModelManager().getRendering(owlObjectProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[6] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("subObjects inferencing");
                    // Direct sub-properties only. The bottom object property is below every
                    // property and the top one above every property, so both are dropped.
                    set = owlReasonerManager.getCurrentReasoner().getSubObjectProperties(owlObjectProperty, true).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLObjectPropertyExpression owlTemp : (Set<OWLObjectPropertyExpression>)set)
                        {
                            if(!owlTemp.isOWLTopObjectProperty() && !owlTemp.isOWLBottomObjectProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                                // The sub-property comes first: for hasParent under hasAncestor,
                                // this builds SubObjectPropertyOf(hasParent, hasAncestor).
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLSubObjectPropertyOfAxiom(owlTemp, owlObjectProperty));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[1] += "--Inferred subObjectProperties of " + _workspace.getOWLModelManager().getRendering(owlObjectProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[1] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("inverses inferencing");
                    // The property itself is removed from the inverse node, and each remaining
                    // property gives one InverseObjectProperties axiom with the inspected
                    // property.
                    set = owlReasonerManager.getCurrentReasoner().getInverseObjectProperties(owlObjectProperty).getEntitiesMinus(owlObjectProperty);
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLObjectPropertyExpression owlTemp : (Set<OWLObjectPropertyExpression>)set)
                        {
                            if(!owlTemp.isOWLTopObjectProperty() && !owlTemp.isOWLBottomObjectProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLInverseObjectPropertiesAxiom(owlTemp, owlObjectProperty));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[8] += "--Inferred inverseObjectProperties of " + _workspace.getOWLModelManager().getRendering(owlObjectProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[8] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("equivalents inferencing");
                    // Equivalents leave out the property itself through getEntitiesMinus, and each
                    // is written as its own pairwise axiom.
                    set = owlReasonerManager.getCurrentReasoner().getEquivalentObjectProperties(owlObjectProperty).getEntitiesMinus(owlObjectProperty);
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLObjectPropertyExpression owlTemp : (Set<OWLObjectPropertyExpression>)set)
                        {
                            if(!owlTemp.isOWLTopObjectProperty() && !owlTemp.isOWLBottomObjectProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLEquivalentObjectPropertiesAxiom(owlTemp, owlObjectProperty));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[9] += "--Inferred equivalentObjectProperties of " + _workspace.getOWLModelManager().getRendering(owlObjectProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[9] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("disjoint inferencing");
                    // Disjoint object properties follow the shared-set pattern of the disjoint
                    // classes step: the inspected property is added to the result and then skipped
                    // when pairs are built.
                    set = owlReasonerManager.getCurrentReasoner().getDisjointObjectProperties(owlObjectProperty).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredRendered = new ArrayList();
                        disjointSet = set;
                        disjointSet.add(owlObjectProperty);
                        for(OWLObjectPropertyExpression owlTemp : (Set<OWLObjectPropertyExpression>)set)
                        {
                            if(!owlTemp.isOWLTopObjectProperty() && !owlTemp.isOWLBottomObjectProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                            }
                        }

                        // The count includes the inspected property, so more than one entry means
                        // at least one disjoint property other than top or bottom.
                        if(inferredRendered.size() > 1)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[13] += "--Inferred disjointtObjectProperties of " + _workspace.getOWLModelManager().getRendering(owlObjectProperty).toString() + " are:\n";
                                for(nTemp = 0; nTemp < inferredRendered.size(); nTemp++)
                                {
                                    strInferred[13] += inferredRendered.get(nTemp) + "\n";
                                }
                            }
                            // One pairwise DisjointObjectProperties axiom per other property,
                            // leaving out top, bottom and the property itself.
                            for(OWLObjectPropertyExpression owlTemp : (Set<OWLObjectPropertyExpression>)disjointSet)
                            {
                                if(!owlTemp.isOWLTopObjectProperty() && !owlTemp.isOWLBottomObjectProperty() && !owlTemp.equals(owlObjectProperty))
                                {
                                    owlDisjointObjectPropertiesAxiom = owlDataFactory.getOWLDisjointObjectPropertiesAxiom(owlObjectProperty, owlTemp);
                                    owlDisjointObjectPropertiesAxiom.accept(_owlVisitor);
                                }
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
            }
            // For each data property: direct sub-properties, equivalents, disjoints and direct
            // domains, each followed by a time check. Data properties have no range step here.
            while(owlDataPropertyIterator.hasNext() && bCont)
            {
                int nTemp;
                owlDataProperty = (OWLDataProperty) owlDataPropertyIterator.next();
                try
                {
                    m_debug.log("subData inferencing");
                    // Direct sub data properties, with the top and bottom data properties filtered
                    // out as in the object property case.
                    set = owlReasonerManager.getCurrentReasoner().getSubDataProperties(owlDataProperty, true).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLDataProperty owlTemp : (Set<OWLDataProperty>)set)
                        {
                            if(!owlTemp.isOWLTopDataProperty() && !owlTemp.isOWLBottomDataProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLSubDataPropertyOfAxiom(owlTemp, owlDataProperty));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[2] += "--Inferred subDataProperties of " + _workspace.getOWLModelManager().getRendering(owlDataProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[2] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("equivalents inferencing");
                    // Equivalent data properties leave out the property itself, and each pair is
                    // written as one axiom.
                    set = owlReasonerManager.getCurrentReasoner().getEquivalentDataProperties(owlDataProperty).getEntitiesMinus(owlDataProperty);
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLDataProperty owlTemp : (Set<OWLDataProperty>)set)
                        {
                            if(!owlTemp.isOWLTopDataProperty() && !owlTemp.isOWLBottomDataProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLEquivalentDataPropertiesAxiom(owlTemp, owlDataProperty));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[10] += "--Inferred equivalentDataProperties of " + _workspace.getOWLModelManager().getRendering(owlDataProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[10] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("disjoint inferencing");
                    // Same shared-set pattern as the disjoint object properties step, with the
                    // data property added to its own disjoint set.
                    set = owlReasonerManager.getCurrentReasoner().getDisjointDataProperties(owlDataProperty).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredRendered = new ArrayList();
                        disjointSet = set;
                        set.add(owlDataProperty);
                        for(OWLDataProperty owlTemp : (Set<OWLDataProperty>)set)
                        {
                            if(!owlTemp.isOWLTopDataProperty() && !owlTemp.isOWLBottomDataProperty())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlTemp));
                            }
                        }
                        // More than one rendered entry means at least one other disjoint data
                        // property; if only the inspected one is left, nothing is written.
                        if(inferredRendered.size() > 1)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[14] += "--Inferred disjointDataProperties of " + _workspace.getOWLModelManager().getRendering(owlDataProperty).toString() + " are:\n";
                                for(nTemp = 0; nTemp < inferredRendered.size(); nTemp++)
                                {
                                    strInferred[14] += inferredRendered.get(nTemp) + "\n";
                                }
                            }
                            for(OWLDataProperty owlTemp : (Set<OWLDataProperty>)disjointSet)
                            {
                                if(!owlTemp.isOWLTopDataProperty() && !owlTemp.isOWLBottomDataProperty() && !owlTemp.equals(owlDataProperty))
                                {
                                    owlDisjointDataPropertiesAxiom = owlDataFactory.getOWLDisjointDataPropertiesAxiom(owlDataProperty, owlTemp);
                                    owlDisjointDataPropertiesAxiom.accept(_owlVisitor);
                                }
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("domain inferencing");
                    // Direct domain classes of the data property, flattened into one set.
                    set = owlReasonerManager.getCurrentReasoner().getDataPropertyDomains(owlDataProperty, true).getFlattened();
                    if(!set.isEmpty())
                    {
                        resultSet = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLClass owlClazz : (Set<OWLClass>)set)
                        {
                            // Only owl:Thing is left out here, unlike the object property domains,
                            // which also drop owl:Nothing.
                            if(!owlClazz.isOWLThing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLDataPropertyDomainAxiom(owlDataProperty, owlClazz));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[15] += "--Inferred DataPropertyDomain of " + _workspace.getOWLModelManager().getRendering(owlDataProperty).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[15] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    set = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
            }
            // For each named individual: different individuals, same individuals and direct types,
            // each followed by a time check.
            while(owlIndividualIterator.hasNext() && bCont)
            {
                int nTemp;
                owlIndividual = (OWLNamedIndividual) owlIndividualIterator.next();
                try
                {
                    m_debug.log("differentIndividuals inferencing");
                    // One axiom is built for each individual reported as different, pairing it with
                    // the inspected individual.
                    resultSet = owlReasonerManager.getCurrentReasoner().getDifferentIndividuals(owlIndividual).getFlattened();
                    if(!resultSet.isEmpty())
                    {
                        owlDifferentIndividualsAxiom = null;
                        inferredRendered = new ArrayList();
                        inferredAxioms = new ArrayList();
                        if(resultSet.size() > 0)
                        {
                            // No filter is applied, so every individual in the flattened set gets
                            // its own two-individual DifferentIndividuals axiom with the inspected
                            // one.
                            for(OWLNamedIndividual owlInd : (Set<OWLNamedIndividual>)resultSet)
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlInd));
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLDifferentIndividualsAxiom(owlIndividual, owlInd));
                            }
                        }
                        if(inferredRendered.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[7] += "--Inferred differentIndividuals of " + _workspace.getOWLModelManager().getRendering(owlIndividual).toString() + " are:\n";
                                for(nTemp = 0; nTemp < inferredRendered.size(); nTemp++)
                                {
                                    strInferred[7] += inferredRendered.get(nTemp) + "\n";
                                }
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                        }
                        owlDifferentIndividualsAxiom = null;
                    }
                    resultSet = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("sameIndividuals inferencing");
                    // The inspected individual is removed for the rendered list and added back
                    // before the same-individual axiom is built.
                    resultSet = owlReasonerManager.getCurrentReasoner().getSameIndividuals(owlIndividual).getEntitiesMinus(owlIndividual);
                    if(!resultSet.isEmpty())
                    {
                        owlSameIndividualAxiom = null;
                        inferredRendered = new ArrayList();
                        if(resultSet.size() > 0)
                        {
                            for(OWLNamedIndividual owlInd : (Set<OWLNamedIndividual>)resultSet)
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlInd));
                            // Adding the inspected individual makes the set hold the whole group,
                            // so one SameIndividual axiom covers all of them: if x is the same as
                            // y and z, the axiom lists x, y and z.
                            resultSet.add(owlIndividual);
                            owlSameIndividualAxiom = owlDataFactory.getOWLSameIndividualAxiom(resultSet);
                        }
                        if(inferredRendered.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[3] += "--Inferred sameIndividuals of " + _workspace.getOWLModelManager().getRendering(owlIndividual).toString() + " are:\n";
                                for(nTemp = 0; nTemp < inferredRendered.size(); nTemp++)
                                {
                                    strInferred[3] += inferredRendered.get(nTemp) + "\n";
                                }
                            }
                            // Written once per inspected individual; if x, y and z are all in the
                            // signature, each of them leads to an axiom over the same group.
                            owlSameIndividualAxiom.accept(_owlVisitor);
                        }
                        owlSameIndividualAxiom = null;
                    }
                    resultSet = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
                try
                {
                    m_debug.log("subClasses inferencing");
                    // Direct types only, flattened into a set of classes.
                    resultSet = owlReasonerManager.getCurrentReasoner().getTypes(owlIndividual, true).getFlattened();
                    if(!resultSet.isEmpty())
                    {
                        set = null;
                        inferredAxioms = new ArrayList();
                        inferredRendered = new ArrayList();
                        for(OWLClass owlClazz : (Set<OWLClass>)resultSet)
                        {
                            if(!owlClazz.isOWLNothing())
                            {
                                inferredRendered.add(_workspace.getOWLModelManager().getRendering(owlClazz));
                                // ClassAssertion takes the class first and the individual second,
                                // one axiom for each direct type except owl:Nothing.
                                inferredAxioms.add((OWLAxiom) owlDataFactory.getOWLClassAssertionAxiom(owlClazz, owlIndividual));
                            }
                        }
                        if(inferredAxioms.size() > 0)
                        {
                            if(m_debug.isDebugEnabled())
                            {
                                strInferred[4] += "--Inferred types of " + _workspace.getOWLModelManager().getRendering(owlIndividual).toString() + " are:\n";
                            }
                            for(nTemp = 0; nTemp < inferredAxioms.size(); nTemp++)
                            {
                                if(m_debug.isDebugEnabled())
                                {
                                    strInferred[4] += inferredRendered.get(nTemp) + "\n";
                                }
                                inferredAxioms.get(nTemp).accept(_owlVisitor);
                            }
                        }
                    }
                    resultSet = null;
                }
                catch (Exception ex)
                {
                    m_debug.debug(ex.toString());
                }
                if(!b) bCont = checkTime(lCurrent, nLimit);
                if(!bCont) return _jenaModel;
            }
            
            // The listing is printed only after all four loops finish, so a run cut short by the
            // time limit prints nothing.
            if(m_debug.isDebugEnabled())
            {
                String strSeparator = "###################################################";
                // Sections are printed in a fixed reading order that differs from the index order;
                // for example, different individuals at index 7 come right after same individuals
                // at index 3.
                System.out.println(strSeparator + "\n# SubClasses\n" + strSeparator);
                System.out.println(strInferred[0]);
                System.out.println(strSeparator + "\n# SubObjectProperties\n" + strSeparator);
                System.out.println(strInferred[1]);
                System.out.println(strSeparator + "\n# SubDataProperties\n" + strSeparator);
                System.out.println(strInferred[2]);
                System.out.println(strSeparator + "\n# Same Individuals\n" + strSeparator);
                System.out.println(strInferred[3]);
                System.out.println(strSeparator + "\n# Different Individuals\n" + strSeparator);
                System.out.println(strInferred[7]);
                System.out.println(strSeparator + "\n# Individuals Type\n" + strSeparator);
                System.out.println(strInferred[4]);
                System.out.println(strSeparator + "\n# ObjectProperty Domains\n" + strSeparator);
                System.out.println(strInferred[5]);
                System.out.println(strSeparator + "\n# ObjectProperty Ranges\n" + strSeparator);
                System.out.println(strInferred[6]);
                System.out.println(strSeparator + "\n# Inverse ObjectProperty\n" + strSeparator);
                System.out.println(strInferred[8]);
                System.out.println(strSeparator + "\n# Equivalent ObjectProperties\n" + strSeparator);
                System.out.println(strInferred[9]);
                System.out.println(strSeparator + "\n# Equivalent DataProperties\n" + strSeparator);
                System.out.println(strInferred[10]);
                System.out.println(strSeparator + "\n# Equivalent Classes\n" + strSeparator);
                System.out.println(strInferred[11]);
                System.out.println(strSeparator + "\n# Disjoint Classes\n" + strSeparator);
                System.out.println(strInferred[12]);
                System.out.println(strSeparator + "\n# Disjoint ObjectProperties\n" + strSeparator);
                System.out.println(strInferred[13]);
                System.out.println(strSeparator + "\n# Disjoint DataProperties\n" + strSeparator);
                System.out.println(strInferred[14]);
                System.out.println(strSeparator + "\n# DataProperties Domain\n" + strSeparator);
                System.out.println(strInferred[15]);
            }
            
            m_debug.log("saveInference: done");
            return _jenaModel;
            
        }
        catch (Throwable ex)
        {
            // Catching Throwable also covers errors raised inside the reasoner or the visitor. The
            // full stack trace goes to standard error and the exception to the log, and the method
            // then returns null.
            StringWriter sbsTemp = new StringWriter();
            ex.printStackTrace(new PrintWriter(sbsTemp));
            System.err.println("saveInference: Throwable encountered "
            + sbsTemp.toString());
            ms_log.error(ex);
        }
        return null;
    }
    
    /**
     * Replaces the whole content of the ModelOracleSem store with the ontology _active. The
     * ontology is first turned into an in-memory model, so conversion errors are raised before the
     * store is cleared. Small results are added and committed in one step, while large ones go
     * through the bulk loader, with the table index dropped before and rebuilt after. Returns
     * false when no model is active or an exception escapes, and true otherwise.
     */
    public boolean replaceSemModel(OWLOntology _active, OWLWorkspace _workspace)
    {
        if(!m_bActiveModel)
        {
            return false;
        }
        try
        {
            Model _jenaModel = ModelFactory.createDefaultModel();
            
            Iterator<OWLAxiom> owlAxiomIterator = _active.getAxioms().iterator();
            Iterator<OWLAnnotation> owlAnnotationIterator = _active.getAnnotations().iterator();
            OWLVisitorImpl _owlVisitor = new OWLVisitorImpl(_jenaModel.getGraph());
            // Conversion order: the ontology header, then every ontology annotation, then every
            // axiom, all into the same graph.
            _owlVisitor.visit(_active);
            
            while(owlAnnotationIterator.hasNext())
            {
                owlAnnotationIterator.next().accept(_owlVisitor);
            }
            
            while(owlAxiomIterator.hasNext())
            {
                owlAxiomIterator.next().accept(_owlVisitor);
            }
            
            // The repository is emptied only after conversion has succeeded, so a failure in the
            // visitor leaves the stored model as it was.
            m_modelOracle.getGraph().clearRepository();
            
            long size = _jenaModel.size();
            // 20000 triples is the cut-over: a model of exactly 20000 is added in the incremental
            // way, and one of 20001 goes through the bulk path.
            if (size <= 20000)
            {
                m_debug.log("saveModel: incremental style, jenaModel size is " + size);
                m_modelOracle.add(_jenaModel);
                // Commits right after the add, so the incremental path finishes with the new
                // content committed.
                m_modelOracle.getGraph().commitTransaction();
            }
            else
            {
                m_debug.log("saveModel: bulk style " + size);
                try
                {
                    // A failure to drop the index is only logged at debug level, and the bulk load
                    // goes ahead.
                    m_modelOracle.getGraph().dropApplicationTableIndex();
                }
                catch (Throwable t)
                {
                    ms_log.debug("saveModel: encounter throwable during index dropping");
                }
                try
                {
                    // addInBulk gets an iterator over every triple of the in-memory graph, with
                    // null as the second argument.
                    m_modelOracle.getGraph().getBulkUpdateHandler().addInBulk(
                            GraphUtil.findAll(_jenaModel.getGraph()), null);
                }
                finally
                {
                    // The rebuild is tried even when the bulk load throws; the load's exception
                    // then still reaches the outer catch and makes the method return false.
                    try
                    {
                        m_modelOracle.getGraph().rebuildApplicationTableIndex();
                    }
                    catch (Throwable t)
                    {
                        ms_log.debug("saveModel: encounter throwable during index dropping");
                    }
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
        return false;
    }

    /**
     * NoSQL version of replaceSemModel. It first reopens the shared NoSQL model through
     * createSemModelNoSql, then turns the ontology into an in-memory model the same way. Next it
     * empties the stored graph and writes all triples with OracleModelNoSql.store under the
     * current model name. Conversion and store times are logged in milliseconds. Returns true
     * unless no model was active on entry or an exception was thrown.
     */
    public boolean replaceSemModelNoSql(OWLOntology _active, OWLWorkspace _workspace, OracleNoSqlConnection _con)
    {
        if(!m_bActiveModel)
        {
            return false;
        }
        // Reopening closes the previous NoSQL model and opens a fresh one for the current name
        // before the repository is cleared below.
        createSemModelNoSql(_con);
        try
        {
            long lSTime = getTime();
            
            Model _jenaModel = ModelFactory.createDefaultModel();
            
            Iterator<OWLAxiom> owlAxiomIterator = _active.getAxioms().iterator();
            Iterator<OWLAnnotation> owlAnnotationIterator = _active.getAnnotations().iterator();
            OWLVisitorImpl _owlVisitor = new OWLVisitorImpl(_jenaModel.getGraph());
            _owlVisitor.visit(_active);
            
            while(owlAnnotationIterator.hasNext())
            {
                owlAnnotationIterator.next().accept(_owlVisitor);
            }
            
            while(owlAxiomIterator.hasNext())
            {
                owlAxiomIterator.next().accept(_owlVisitor);
            }
            // Conversion ends here. The span from lSTime to lTime is logged as parse time, and the
            // span from lTime to lETime as save time.
            long lTime = getTime();
            
            long size = _jenaModel.size();
            // Cut-over at 10000 triples: up to 10000 the store call gets 4 and 500, and above it
            // gets 8 and 10000. Both branches clear the repository right before storing, once the
            // conversion has finished.
            if (size <= 10000)
            {
                m_debug.log("saveModel: incremental style, jenaModel size is " + size);
                m_modelOracleNoSql.getGraph().clearRepository();
                
                // The model name is passed to the store call as a URI node.
                OracleModelNoSql.store(Node.createURI(m_szModelName), _jenaModel, _con, 4, 500);
            }
            else
            {
                m_debug.log("saveModel: bulk style " + size);
                m_modelOracleNoSql.getGraph().clearRepository();

                OracleModelNoSql.store(Node.createURI(m_szModelName), _jenaModel, _con, 8, 10000);
            }
            
            long lETime = getTime();
            m_debug.log("NoSQL Model Size: " + size);
            m_debug.log("NoSQL Parse OWL to N-Triples took: " + (lTime - lSTime));
            m_debug.log("NoSQL Save to DB took: " + (lETime - lTime));
            
            return true;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
        return false;
    }
    
    /**
     * Copies every triple of the given model into the ModelOracleSem graph one by one. No commit
     * is made here; commitSemModel(false) is the call that commits the graph's transaction.
     */
    public void addTriplesSemModel(Model _jenaModel)
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            Iterator<Triple> _iterator = GraphUtil.findAll(_jenaModel.getGraph());
            while(_iterator.hasNext())
            {
                m_modelOracle.getGraph().add(_iterator.next());
            }
            m_debug.log("Added triples to database");
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }

    /**
     * Queues an insertion for the NoSQL store instead of writing it. The text must be triples in
     * SPARQL data form with no variables: for example, <a> <b> <c> . is queued as insert data {
     * <a> <b> <c> . }. The text is parsed only at commit, so a syntax error shows up then rather
     * than here.
     */
    public void addTriplesNoSQL(String szTriples)
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            String szQuery = "insert data { " + szTriples + " }";
            m_arrSPARQL.add(szQuery);
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }

    /**
     * Removes matching triples from the ModelOracleSem model by turning the text into a DELETE
     * WHERE update with createQuery and running it right away instead of queueing it.
     */
    public void removeTriplesSemModel(String szTriples)
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            String szQuery = createQuery(szTriples);
            UpdateAction.parseExecute(szQuery, m_modelOracle);
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }

    /**
     * Queues the DELETE WHERE update built by createQuery. It runs against the NoSQL store only in
     * commitSemModel(true), after any updates queued before it.
     */
    public void removeTriplesNoSQL(String szTriples)
    {
        if(!m_bActiveModel)
        {
            return;
        }
        try
        {
            String szQuery = createQuery(szTriples);
            m_arrSPARQL.add(szQuery);
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
        }
    }

    /** Is the model empty */
    public boolean isSemModelEmpty(boolean bNoSql)
    {
        // Asks for at most one row, which is enough to decide. Any result row means not empty. An
        // exception also gives false, so a failed check is reported as not empty rather than as
        // empty.
        try
        {
            Query jenaQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");
            QueryExecution jenaQueryExecution;
            if(!bNoSql)
                jenaQueryExecution = QueryExecutionFactory.create(jenaQuery, m_modelOracle);
            else
                jenaQueryExecution = QueryExecutionFactory.create(jenaQuery, m_modelOracleNoSql);
            ResultSet jenaResultSet = jenaQueryExecution.execSelect();
            if (jenaResultSet.hasNext())
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        return true;
    }

    /**
     * Checks a model by name without touching the shared state. A temporary ModelOracleSem model
     * is opened for this query only, and it and the query execution are closed in the finally
     * block, which also runs when either return inside the try is taken. As above, any exception
     * counts as not empty.
     */
    public boolean isSemModelEmpty(String szModelName, Oracle _ora)
    {
        ModelOracleSem _model = null;
        QueryExecution jenaQueryExecution = null;
        try
        {
            _model = ModelOracleSem.createOracleSemModel(_ora, szModelName);
            
            Query jenaQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");
            jenaQueryExecution = QueryExecutionFactory.create(jenaQuery, _model);
            ResultSet jenaResultSet = jenaQueryExecution.execSelect();
            if (jenaResultSet.hasNext())
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            try
            {
                if (null != jenaQueryExecution)
                    jenaQueryExecution.close();
            }
            catch (Exception ex)
            {
                ms_log.error(ex);
            }
            closeModel(_model);
        }
        return true;
    }
    
    /**
     * NoSQL version of the check by name. The temporary model is closed in finally on every path,
     * and any exception counts as not empty.
     */
    public boolean isSemModelEmpty(String szModelName, OracleNoSqlConnection _con)
    {
        OracleModelNoSql _model = null;
        try
        {
            _model = OracleModelNoSql.createOracleModelNoSql(szModelName, _con);

            Query jenaQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");
            QueryExecution jenaQueryExecution = QueryExecutionFactory.create(jenaQuery, _model);
            ResultSet jenaResultSet = jenaQueryExecution.execSelect();
            if (jenaResultSet.hasNext())
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        finally
        {
            closeModel(_model);
        }
        return true;
    }
    
    public boolean isSemModelLoaded()
    {
        return m_bActiveModel;
    }
    
    public String getSemModelName()
    {
        return m_szModelName;
    }
    
    public boolean setSemModel(String szModelName)
    {
        return m_bActiveModel;
    }
    
    /**
     * Picks and opens a model by name in one call. The return value is the active flag after
     * createSemModel, so false means the open failed or the name was null.
     */
    public boolean setSemModel(Oracle _ora, String szModelName)
    {
        m_szModelName = szModelName;
        createSemModel(_ora);
        return m_bActiveModel;
    }

    /**
     * NoSQL version: stores the name, opens the model through createSemModelNoSql, and returns
     * whether that succeeded.
     */
    public boolean setSemModelNoSql(OracleNoSqlConnection _con, String szModelName)
    {
        m_szModelName = szModelName;
        createSemModelNoSql(_con);
        return m_bActiveModel;
    }
    
    /**
     * Lets the user pick one of the models readable over _ora and stores only its name, leaving
     * the opening to a later create call. Returns false when no model exists, the dialog is
     * cancelled or the listing fails, and the stored name is then left as it was.
     */
    public boolean selectSemModel(String szMessage, Oracle _ora)
    {
        List<String> szModels;
        String szTmp;
        Object[] objects;
        try
        {
            // The names are copied into an Object array because the dialog takes its choices as an
            // array.
            szModels = OracleUtils.getAllReadableModels(_ora);
            objects = new Object[szModels.size()];
            for(int nIndex = 0; nIndex < szModels.size(); nIndex++)
            {
                objects[nIndex] = szModels.get(nIndex);
            }
            // An empty list returns before the dialog, which would otherwise read objects[0] as
            // its default choice.
            if(szModels.size() < 1)
            {
                return false;
            }
        
            // letting the user to select the model.
            szTmp = (String) JOptionPane.showInputDialog(null, szMessage, "Models", JOptionPane.PLAIN_MESSAGE, null, objects, objects[0]); 
            if (null == szTmp) // user canceled
            {
                return false;
            }
            // Only the name changes here; the active flag and any open model stay as they are
            // until a create call.
            m_szModelName = szTmp;
            return true;
        }
        catch (Exception ex)
        {
            ms_log.error("Cant load models\nError:\t" + ex);
            return false;
        }
    }
    
    /**
     * NoSQL version of selectSemModel. A dataset is built over a temporary graph on the connection
     * to list the stored graph names, and the string form of each name node becomes a dialog
     * choice. The graph is closed right after the dataset is built, and the dataset is closed in
     * finally on every path.
     */
    public boolean selectSemModelNoSql(String szMessage, OracleNoSqlConnection _con)
    {
        String szTmp;
        Object[] objects;
        int nSize = 0;
        List _lstNode = new ArrayList();
        DatasetGraphNoSql _dsg = null;
        try
        {
            OracleGraphNoSql _g = new OracleGraphNoSql(_con);
            _dsg = DatasetGraphNoSql.createFrom(_g);
            _g.close();
            Iterator<Node> _dsgItr = _dsg.listGraphNodes();
            while(_dsgItr.hasNext())
            {
                nSize += 1;
                _lstNode.add(_dsgItr.next());
            }
            
            // Returns before the dialog when no graphs are listed, since the first entry is used
            // as the default choice.
            if(nSize < 1)
            {
                return false;
            }
            
            objects = new Object[nSize];
            for(int nIndex = 0; nIndex < nSize; nIndex++)
            {
                // The stored model name is the node's string form, taken from this array.
                objects[nIndex] = _lstNode.get(nIndex).toString();
            }
        
            szTmp = (String) JOptionPane.showInputDialog(null, szMessage, "Models", JOptionPane.PLAIN_MESSAGE, null, objects, objects[0]); 
            if (null == szTmp) // user canceled
            {
                return false;
            }
            m_szModelName = szTmp;
            return true;
        }
        catch (Exception ex)
        {
            ms_log.error("Cant load models\nError:\t" + ex);
            return false;
        }
        finally
        {
            if (null != _dsg)
            {
                try
                {
                    _dsg.close();
                }
                catch (Exception ex)
                {
                    ms_log.error(ex);
                }
            }
        }
    }
    
    //
    // Loading model to protege
    //
    
    public boolean loadSemModelFromDB(Oracle _ora, OWLModelManager _protege)
    {
        // Replaces the ontology open in Protege with a model chosen from the ModelOracleSem store.
        // The model is read in full into an in-memory N-Triples buffer, which the OWL ontology
        // manager then parses. A cancelled or empty choice returns true with nothing changed, and
        // failures are logged and return false. A garbage collection is requested first, since the
        // whole model is held in memory as bytes and again as an ontology.
        System.gc();
        if(false == selectSemModel(new OracleProtegeClientMessage("MSG_ORA_DB_CHOOSE_LOAD_ONT").getMessage(), _ora))
            return true;
        Model _modelJena = null;

        long lTime1 = 0, lTime2 = 0, lTime3 = 0, lTime4 = 0, lTime5 = 0;
        
        try 
        {
            // create model
            if(m_debug.isDebugEnabled())
            {
                lTime1 = getTime();
            }
            // A separate model object is opened only for reading; the shared m_modelOracle is
            // reopened later through createSemModel.
            _modelJena = ModelOracleSem.createOracleSemModel(_ora, this.getSemModelName());
            if(m_debug.isDebugEnabled())
            {
                lTime2 = getTime();
            }

            // load from database
            ByteArrayOutputStream _baosTmp = new ByteArrayOutputStream();
            // The whole model is written out as N-Triples into memory, so memory use grows with
            // model size.
            _modelJena.write(_baosTmp, "N-TRIPLES");
            if(m_debug.isDebugEnabled())
            {
                lTime3 = getTime();
            }
            
            // load ont to temp
            ByteArrayInputStream _baisTmp = new ByteArrayInputStream(_baosTmp.toByteArray());
            OWLOntology _owlOntActive = null;
            
            if(m_debug.isDebugEnabled())
            {
                lTime3 = getTime();
            }
            // The currently active ontology is kept here so it can be removed once the placeholder
            // has taken its place.
            OWLOntology _owlOnt = _protege.getActiveOntology();
            // A placeholder ontology with fixed IRIs is made active before the current one is
            // removed, so the ontology being removed is never the active one.
            OWLOntology _owlOnt2 = _protege.createNewOntology(new OWLOntologyID(IRI.create("http://w3.test.ix")), URI.create("http://www.wtix.ix"));
            _protege.setActiveOntology(_owlOnt2);
            _protege.removeOntology(_owlOnt);
            // Loaded into the same manager that owns the placeholder. The loaded ontology becomes
            // active next and the placeholder is removed, leaving only the loaded one.
            _owlOnt = _protege.getOWLOntologyManager().loadOntologyFromOntologyDocument(_baisTmp);
            if(m_debug.isDebugEnabled())
            {
                lTime4 = getTime();
            }
            _protege.setActiveOntology(_owlOnt);
            _protege.removeOntology(_owlOnt2);
            if(m_debug.isDebugEnabled())
            {
                lTime5 = getTime();
            }
            _owlOnt = null;
            _owlOnt2 = null;
            
            // close model
            _owlOntActive = null;
            // Reopens the shared model under the name chosen by selectSemModel and sets the active
            // flag, so later saves and edits go to the model just loaded.
            this.createSemModel(_ora);
            // The read-only model is closed only after the shared one has been reopened.
            _modelJena.close();
            
            if(m_debug.isDebugEnabled())
            {
                // Each duration is the difference of two getTime readings in milliseconds. lTime3
                // is read twice, so the buffer step ends at the second reading.
                m_debug.log("Establish database connection: " + (lTime2 - lTime1)); //DB Model, Ora DB
                m_debug.log("Load, database model to buffer: " + (lTime3 - lTime2)); // DB Model, buffer
                m_debug.log("Load, buffer to OWL Ontology" + (lTime4 - lTime3)); // Buffer, Ont
                m_debug.log("Load OWL Ontology to Protege: " + (lTime5 - lTime4)); //Ont, Protege
                m_debug.log("Total Time: " + (lTime5 - lTime1));
            }
            
            return true;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_debug.debug(ex.toString());
            // On failure the read model is closed, and the Protege ontology state reached before
            // the exception is left as it is.
            closeModel(_modelJena);
        }

        return false;
    }

    public boolean loadSemModelFromNoSql(OracleNoSqlConnection _con, OWLModelManager _protege)
    {
        // Same flow as loadSemModelFromDB for the NoSQL store: choose a graph, read it in full as
        // N-Triples, swap it into Protege through a placeholder ontology, then reopen the shared
        // NoSQL model. A cancelled or empty choice returns true with nothing changed.
        System.gc();
        if(false == selectSemModelNoSql(new OracleProtegeClientMessage("MSG_ORA_NOSQL_CHOOSE_LOAD_ONT").getMessage(), _con))
            return true;

        long lTime1 = 0, lTime2 = 0, lTime3 = 0, lTime4 = 0, lTime5 = 0;
        
        try 
        {
            // create model
            if(m_debug.isDebugEnabled())
            {
                lTime1 = getTime();
            }
            OracleModelNoSql _modelJena = OracleModelNoSql.createOracleModelNoSql(this.getSemModelName(), _con);
            // The read graph gets DOP 8 and batch size 10000 before the whole model is written
            // out; these settings apply to this temporary model only.
            _modelJena.getGraph().setDOP(8);
            _modelJena.getGraph().setBatchSize(10000);
            if(m_debug.isDebugEnabled())
            {
                lTime2 = getTime();
            }

            // load from database
            ByteArrayOutputStream _baosTmp = new ByteArrayOutputStream();
            // The full graph is written out as N-Triples into memory before any ontology work
            // starts.
            _modelJena.write(_baosTmp, "N-TRIPLES");
            if(m_debug.isDebugEnabled())
            {
                lTime3 = getTime();
            }
            
            // load ont to temp
            ByteArrayInputStream _baisTmp = new ByteArrayInputStream(_baosTmp.toByteArray());
            OWLOntology _owlOntActive = null;
            
            if(m_debug.isDebugEnabled())
            {
                lTime3 = getTime();
            }
            OWLOntology _owlOnt = _protege.getActiveOntology();
            OWLOntology _owlOnt2 = _protege.createNewOntology(new OWLOntologyID(IRI.create("http://w3.test.ix")), URI.create("http://www.wtix.ix"));
            _protege.setActiveOntology(_owlOnt2);                                       //switch off the use of _owlOnt
            _protege.removeOntology(_owlOnt);                                           //then delete _owlOnt
            _owlOnt = _protege.getOWLOntologyManager().loadOntologyFromOntologyDocument(_baisTmp);
            if(m_debug.isDebugEnabled())
            {
                lTime4 = getTime();
            }
            _protege.setActiveOntology(_owlOnt);                                        //switch off the use of _owlOnt2
            _protege.removeOntology(_owlOnt2);                                          //then delete _owlOnt2
            if(m_debug.isDebugEnabled())
            {
                lTime5 = getTime();
            }
            _owlOnt = null;
            _owlOnt2 = null;
            
            // close model
            _owlOntActive = null;
            // Reopens the shared NoSQL model for the chosen name and sets the active flag; the
            // read model is closed just after.
            this.createSemModelNoSql(_con);
            _modelJena.close();
            
            if(m_debug.isDebugEnabled())
            {
                m_debug.log("Establish database connection: " + (lTime2 - lTime1)); //DB Model, Ora DB
                m_debug.log("Load, database model to buffer: " + (lTime3 - lTime2)); // DB Model, buffer
                m_debug.log("Load, buffer to OWL Ontology" + (lTime4 - lTime3)); // Buffer, Ont
                m_debug.log("Load OWL Ontology to Protege: " + (lTime5 - lTime4)); //Ont, Protege
                m_debug.log("Total Time: " + (lTime5 - lTime1));
            }
            
            return true;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_debug.debug(ex.toString());
        }

        return false;
    }
    
    //
    // Database list
    //
    
    public OWLOntology getOntologyFromDB(OWLEditorKit _kit, Oracle _ora)
    {
        // Reads a chosen model into a new ontology and returns it without changing which ontology
        // Protege has active. A cancelled or empty choice returns null, and so does any failure.
        System.gc();

        if(false == selectSemModel(new OracleProtegeClientMessage("MSG_ORA_DB_CHOOSE_LOAD_ONT").getMessage(), _ora))
            return null;
        Model _modelJena = null;

        long lTime1 = 0, lTime2 = 0, lTime3 = 0, lTime4 = 0, lTime5 = 0;
        
        try 
        {
            if(m_debug.isDebugEnabled())
            {
                lTime1 = getTime();
            }
            
            // create model
            _modelJena = ModelOracleSem.createOracleSemModel(_ora, this.getSemModelName());
            if(m_debug.isDebugEnabled())
            {
                lTime2 = getTime();
            }

            // load from database
            ByteArrayOutputStream _baosTmp = new ByteArrayOutputStream();
            // The model is written out in full as N-Triples into memory and then parsed from a
            // byte stream over that buffer.
            _modelJena.write(_baosTmp, "N-TRIPLES");

            ByteArrayInputStream _baisTmp = new ByteArrayInputStream(_baosTmp.toByteArray());

            OWLOntology _result = null;
            
            if(m_debug.isDebugEnabled())
            {
                lTime3 = getTime();
            }
            OWLModelManager _protege = _kit.getOWLModelManager();
            
            
            if(m_debug.isDebugEnabled())
            {
                m_debug.log("ProtegeDatabaseList: constructor owlModelManager = " + _protege);
            }
            
            if(m_debug.isDebugEnabled())
            {
                lTime4 = getTime();
            }
            
            // The ontology is loaded into the kit's ontology manager, so it is registered there as
            // well as returned.
            _result = _protege.getOWLOntologyManager().loadOntologyFromOntologyDocument(_baisTmp);

            if(m_debug.isDebugEnabled())
            {
                lTime5 = getTime();
            }
            
            // close model
            this.createSemModel(_ora);
            // The shared model has just been reopened for the chosen name, and the read model is
            // closed after it.
            _modelJena.close();
            
            if(m_debug.isDebugEnabled())
            {
                // Durations in milliseconds between the getTime readings taken when debugging is
                // on; with debugging off every reading stays zero and nothing is logged.
                m_debug.log("Database Connection: " + (lTime2 - lTime1));
                m_debug.log("Database to buffer: " + (lTime3 - lTime2));
                m_debug.log("Get Protege Manager: " + (lTime4 - lTime3));
                m_debug.log("Protege load to memory: " + (lTime5 - lTime4));
                m_debug.log("Total Time: " + (lTime5 - lTime1));
            }
            
            return _result;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_debug.debug(ex.toString());
            closeModel(_modelJena);
        }
        return null;
    }
    
    public OWLOntology getOntologyFromNoSql(OWLEditorKit _kit, OracleNoSqlConnection _con)
    {
        // NoSQL version of getOntologyFromDB: the chosen graph is read in full as N-Triples and
        // loaded into the kit's ontology manager, which returns the new ontology. The active
        // ontology is not changed. A cancelled or empty choice, or any failure, returns null.
        System.gc();

        if(false == selectSemModelNoSql(new OracleProtegeClientMessage("MSG_ORA_NOSQL_CHOOSE_LOAD_ONT").getMessage(), _con))
            return null;

        long lTime1 = 0, lTime2 = 0, lTime3 = 0, lTime4 = 0, lTime5 = 0;
        
        try 
        {
            if(m_debug.isDebugEnabled())
            {
                lTime1 = getTime();
            }
            
            // create model
            OracleModelNoSql _modelJena = OracleModelNoSql.createOracleModelNoSql(this.getSemModelName(), _con);
            // The read graph gets DOP 4 and batch size 10000 before being written out; the
            // settings apply to this temporary model only.
            _modelJena.getGraph().setDOP(4);
            _modelJena.getGraph().setBatchSize(10000);
            if(m_debug.isDebugEnabled())
            {
                lTime2 = getTime();
            }

            // load from database
            ByteArrayOutputStream _baosTmp = new ByteArrayOutputStream();
            _modelJena.write(_baosTmp, "N-TRIPLES");

            ByteArrayInputStream _baisTmp = new ByteArrayInputStream(_baosTmp.toByteArray());

            OWLOntology _result = null;
            
            if(m_debug.isDebugEnabled())
            {
                lTime3 = getTime();
            }
            OWLModelManager _protege = _kit.getOWLModelManager();
            
            
            if(m_debug.isDebugEnabled())
            {
                m_debug.log("ProtegeDatabaseList: constructor owlModelManager = " + _protege);
            }
            
            if(m_debug.isDebugEnabled())
            {
                lTime4 = getTime();
            }
            
            // Registered in the kit's ontology manager and returned to the caller, with Protege's
            // active ontology left as it was.
            _result = _protege.getOWLOntologyManager().loadOntologyFromOntologyDocument(_baisTmp);

            if(m_debug.isDebugEnabled())
            {
                lTime5 = getTime();
            }
            
            // close model
            this.createSemModelNoSql(_con);
            // The shared NoSQL model is reopened for the chosen name before the read model is
            // closed.
            _modelJena.close();
            
            if(m_debug.isDebugEnabled())
            {
                m_debug.log("Database Connection: " + (lTime2 - lTime1));
                m_debug.log("Database to buffer: " + (lTime3 - lTime2));
                m_debug.log("Get Protege Manager: " + (lTime4 - lTime3));
                m_debug.log("Protege load to memory: " + (lTime5 - lTime4));
                m_debug.log("Total Time: " + (lTime5 - lTime1));
            }
            
            return _result;
        }
        catch (Exception ex)
        {
            ms_log.error(ex);
            m_debug.debug(ex.toString());
        }
        return null;
    }
}
