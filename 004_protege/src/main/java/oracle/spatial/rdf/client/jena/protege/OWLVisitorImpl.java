/*
 * Translates an OWL API object model into RDF triples in a Jena graph, following the usual
 * OWL-to-RDF layout of restrictions, blank-node lists, n-ary axioms and reified axiom annotations.
 * Each visit method for an entity, literal or class, property or data-range expression pushes
 * exactly one Node onto m_StackNodes, and the caller pops it at once to use as a subject,
 * predicate or object. Axiom visits add their triples straight to the shared graph; most leave the
 * stack as they found it, though some push the blank node they created. Visiting the OWLOntology
 * first records the ontology node that later ontology annotations use as their subject; otherwise
 * a fixed blank node stands in.
 */
package oracle.spatial.rdf.client.jena.protege;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.AnonId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import oracle.spatial.rdf.client.jena.SimpleLog;

import org.semanticweb.owlapi.model.EntityType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAnnotationPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLAnnotationPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLAnonymousIndividual;
import org.semanticweb.owlapi.model.OWLAsymmetricObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataAllValuesFrom;
import org.semanticweb.owlapi.model.OWLDataComplementOf;
import org.semanticweb.owlapi.model.OWLDataExactCardinality;
import org.semanticweb.owlapi.model.OWLDataHasValue;
import org.semanticweb.owlapi.model.OWLDataIntersectionOf;
import org.semanticweb.owlapi.model.OWLDataMaxCardinality;
import org.semanticweb.owlapi.model.OWLDataMinCardinality;
import org.semanticweb.owlapi.model.OWLDataOneOf;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyExpression;
import org.semanticweb.owlapi.model.OWLDataPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLDataRange;
import org.semanticweb.owlapi.model.OWLDataSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLDataUnionOf;
import org.semanticweb.owlapi.model.OWLDatatype;
import org.semanticweb.owlapi.model.OWLDatatypeDefinitionAxiom;
import org.semanticweb.owlapi.model.OWLDatatypeRestriction;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointDataPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLDisjointUnionAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentDataPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLFacetRestriction;
import org.semanticweb.owlapi.model.OWLFunctionalDataPropertyAxiom;
import org.semanticweb.owlapi.model.OWLFunctionalObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLHasKeyAxiom;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLInverseFunctionalObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLInverseObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLIrreflexiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLNegativeDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLNegativeObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectAllValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectExactCardinality;
import org.semanticweb.owlapi.model.OWLObjectHasSelf;
import org.semanticweb.owlapi.model.OWLObjectHasValue;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectInverseOf;
import org.semanticweb.owlapi.model.OWLObjectMaxCardinality;
import org.semanticweb.owlapi.model.OWLObjectMinCardinality;
import org.semanticweb.owlapi.model.OWLObjectOneOf;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLObjectUnionOf;
import org.semanticweb.owlapi.model.OWLObjectVisitor;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLPropertyExpression;
import org.semanticweb.owlapi.model.OWLReflexiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLSameIndividualAxiom;
import org.semanticweb.owlapi.model.OWLSubAnnotationPropertyOfAxiom;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.OWLSubDataPropertyOfAxiom;
import org.semanticweb.owlapi.model.OWLSubObjectPropertyOfAxiom;
import org.semanticweb.owlapi.model.OWLSubPropertyChainOfAxiom;
import org.semanticweb.owlapi.model.OWLSymmetricObjectPropertyAxiom;
import org.semanticweb.owlapi.model.OWLTransitiveObjectPropertyAxiom;
import org.semanticweb.owlapi.model.SWRLBuiltInAtom;
import org.semanticweb.owlapi.model.SWRLClassAtom;
import org.semanticweb.owlapi.model.SWRLDataPropertyAtom;
import org.semanticweb.owlapi.model.SWRLDataRangeAtom;
import org.semanticweb.owlapi.model.SWRLDifferentIndividualsAtom;
import org.semanticweb.owlapi.model.SWRLIndividualArgument;
import org.semanticweb.owlapi.model.SWRLLiteralArgument;
import org.semanticweb.owlapi.model.SWRLObjectPropertyAtom;
import org.semanticweb.owlapi.model.SWRLRule;
import org.semanticweb.owlapi.model.SWRLSameIndividualAtom;
import org.semanticweb.owlapi.model.SWRLVariable;

/**
 * Implementation of OWLVisitor
 *
 *
 */
public class OWLVisitorImpl implements OWLObjectVisitor {

            
    /**
     * Shared logger for all instances; every message goes through the private level-checking
     * helpers below.
     */
    private static SimpleLog ms_log = SimpleLog.getLog(OWLVisitorImpl.class);
    /**
     * Target graph, supplied by the constructor; every triple produced by any visit method is
     * added here directly, and getGraph hands the same object back.
     */
    private Graph m_Graph;
    /**
     * Subject for ontology-level annotations and owl:imports. It is null until visit(OWLOntology),
     * setOntologyID or getOrCreateOntologyNode assigns it. It is public, so outside code can also
     * read it after the ontology header has been visited.
     */
    public Node m_nOntologyId = null;
    /**
     * Fallback ontology node, used when the ontology has no IRI. It is built from a fixed AnonId
     * label, so every instance uses a blank node with the same label.
     */
    private final Node m_nAnonOntId = Node.createAnon(AnonId.create("_:BN_Anonymous_Owl_Ontology"));
    
    /**
     * Result stack that links nested visits. A visit for a sub-expression pushes one node, and the
     * enclosing visit pops it immediately, so after each balanced accept/pop pair the stack is
     * back at its previous depth. If a visited type pushes nothing, a pop right after it takes an
     * unrelated node or throws EmptyStackException.
     */
    Stack<Node> m_StackNodes;
    
    // some Node objects for widely used URIs
    static final Node ms_nodeOwlClass = NodeFactory.getNode("owl", "Class");
    static final Node ms_nodeOwlNamedIndividual = NodeFactory.getNode("owl", "NamedIndividual");
    static final Node ms_nodeOwlObjectProperty = NodeFactory.getNode("owl", "ObjectProperty");
    static final Node ms_nodeOwlDatatypeProperty = NodeFactory.getNode("owl", "DatatypeProperty");
    static final Node ms_nodeOwlAnnotationProperty = NodeFactory.getNode("owl", "AnnotationProperty");
    static final Node ms_nodeOwlIntersectionOf = NodeFactory.getNode("owl", "intersectionOf");
    static final Node ms_nodeOwlEquivalentProperty = NodeFactory.getNode("owl", "equivalentProperty");
    static final Node ms_nodeOwlEquivalentClass = NodeFactory.getNode("owl", "equivalentClass");
    static final Node ms_nodeOwlThing = NodeFactory.getNode("owl", "Thing");
    static final Node ms_nodeOwlUnionOf = NodeFactory.getNode("owl", "unionOf");
    static final Node ms_nodeOwlOneOf = NodeFactory.getNode("owl", "oneOf");
    static final Node ms_nodeOwlComplementOf = NodeFactory.getNode("owl", "complementOf");
    static final Node ms_nodeOwlSomeValuesFrom = NodeFactory.getNode("owl", "someValuesFrom");
    static final Node ms_nodeOwlOnProperty = NodeFactory.getNode("owl", "onProperty");
    static final Node ms_nodeOwlRestriction = NodeFactory.getNode("owl", "Restriction");
    static final Node ms_nodeOwlAllValuesFrom = NodeFactory.getNode("owl", "allValuesFrom");
    static final Node ms_nodeOwlHasValue = NodeFactory.getNode("owl", "hasValue");
    static final Node ms_nodeOwlHasSelf = NodeFactory.getNode("owl", "hasSelf");
    static final Node ms_nodeOwlMinCardinality = NodeFactory.getNode("owl", "minCardinality");
    static final Node ms_nodeOwlMinQualifiedCardinality = NodeFactory.getNode("owl", "minQualifiedCardinality");
    static final Node ms_nodeOwlMaxCardinality = NodeFactory.getNode("owl", "maxCardinality");
    static final Node ms_nodeOwlMaxQualifiedCardinality = NodeFactory.getNode("owl", "maxQualifiedCardinality");
    static final Node ms_nodeOwlCardinality = NodeFactory.getNode("owl", "cardinality");
    static final Node ms_nodeOwlQualifiedCardinality = NodeFactory.getNode("owl", "qualifiedCardinality");
    static final Node ms_nodeOwlOnClass = NodeFactory.getNode("owl", "onClass");
    static final Node ms_nodeOwlOntology = NodeFactory.getNode("owl", "Ontology");
    static final Node ms_nodeOwlVersionIri = NodeFactory.getNode("owl", "versionIRI");
    static final Node ms_nodeOwlAsymmetricProperty = NodeFactory.getNode("owl", "AsymmetricProperty");
    static final Node ms_nodeOwlFunctionalProperty = NodeFactory.getNode("owl", "FunctionalProperty");
    static final Node ms_nodeOwlAllDisjointProperties = NodeFactory.getNode("owl", "AllDisjointProperties");
    static final Node ms_nodeOwlMembers = NodeFactory.getNode("owl", "members");
    static final Node ms_nodeOwlPropertyDisjointWith = NodeFactory.getNode("owl", "propertyDisjointWith");
    static final Node ms_nodeOwlInverseOf = NodeFactory.getNode("owl", "inverseOf");
    static final Node ms_nodeOwlInverseFunctionalProperty = NodeFactory.getNode("owl", "InverseFunctionalProperty");
    static final Node ms_nodeOwlIrreflexiveProperty = NodeFactory.getNode("owl", "IrreflexiveProperty");
    static final Node ms_nodeOwlOnDataRange = NodeFactory.getNode("owl", "onDataRange");
    static final Node ms_nodeOwlNegativePropertyAssertion = NodeFactory.getNode("owl", "NegativePropertyAssertion");
    static final Node ms_nodeOwlSourceIndividualn = NodeFactory.getNode("owl", "sourceIndividual");
    static final Node ms_nodeOwlAssertionProperty = NodeFactory.getNode("owl", "assertionProperty");
    static final Node ms_nodeOwlTargetValue = NodeFactory.getNode("owl", "targetValue");
    static final Node ms_nodeOwlDatatypeComplementOf = NodeFactory.getNode("owl", "datatypeComplementOf");
    static final Node ms_nodeOwlSameAs = NodeFactory.getNode("owl", "sameAs");
    static final Node ms_nodeOwlWithRestrictions = NodeFactory.getNode("owl", "withRestrictions");
    static final Node ms_nodeOwlOnDatatype = NodeFactory.getNode("owl", "onDatatype");
    static final Node ms_nodeOwlDifferentFrom = NodeFactory.getNode("owl", "differentFrom");
    static final Node ms_nodeOwlAllDifferent = NodeFactory.getNode("owl", "AllDifferent");
    static final Node ms_nodeOwlDisjointWith = NodeFactory.getNode("owl", "disjointWith");
    static final Node ms_nodeOwlAllDisjointClasses = NodeFactory.getNode("owl", "AllDisjointClasses");
    static final Node ms_nodeOwlTransitiveProperty = NodeFactory.getNode("owl", "TransitiveProperty");
    static final Node ms_nodeOwlSymmetricProperty = NodeFactory.getNode("owl", "SymmetricProperty");
    static final Node ms_nodeOwlReflexiveProperty = NodeFactory.getNode("owl", "ReflexiveProperty");
    static final Node ms_nodeOwlDisjointUnionOf = NodeFactory.getNode("owl", "disjointUnionOf");
    static final Node ms_nodeOwlHasKey = NodeFactory.getNode("owl", "hasKey");
    static final Node ms_nodeOwlPropertyChainAxiom = NodeFactory.getNode("owl", "propertyChainAxiom");
    static final Node ms_nodeOwlAxiom = NodeFactory.getNode("owl", "Axiom");
    static final Node ms_nodeOwlAnnotatedSource = NodeFactory.getNode("owl", "annotatedSource");
    static final Node ms_nodeOwlAnnotatedProperty = NodeFactory.getNode("owl", "annotatedProperty");
    static final Node ms_nodeOwlAnnotatedTarget = NodeFactory.getNode("owl", "annotatedTarget");
    static final Node ms_nodeOwlImports = NodeFactory.getNode("owl", "imports");
    static final Node ms_nodeOwlTargetIndividual = NodeFactory.getNode("owl", "targetIndividual");


    /**
     * RDF vocabulary nodes, built like the OWL ones from a prefix and local name. first, rest and
     * nil are used by createSequence to write RDF collections.
     */
    static final Node ms_nodeRdfType = NodeFactory.getNode("rdf", "type");
    static final Node ms_nodeRdfFirst = NodeFactory.getNode("rdf", "first");
    static final Node ms_nodeRdfRest = NodeFactory.getNode("rdf", "rest");
    static final Node ms_nodeRdfNil = NodeFactory.getNode("rdf", "nil");

    /**
     * RDFS vocabulary nodes. rdfs:Literal also serves as the test value that makes the data
     * cardinality visits choose an unqualified restriction.
     */
    static final Node ms_nodeRdfsDatatype = NodeFactory.getNode("rdfs", "Datatype");
    static final Node ms_nodeRdfsSubClassOf = NodeFactory.getNode("rdfs", "subClassOf");
    static final Node ms_nodeRdfsSubPropertyOf = NodeFactory.getNode("rdfs", "subPropertyOf");
    static final Node ms_nodeRdfsRange = NodeFactory.getNode("rdfs", "range");
    static final Node ms_nodeRdfsLiteral = NodeFactory.getNode("rdfs", "Literal");
    static final Node ms_nodeRdfsDomain = NodeFactory.getNode("rdfs", "domain");
    static final Node ms_nodeRdfsComment = NodeFactory.getNode("rdfs", "comment");

    // ms_nodeRdfsComment is currently unused
    
    // NodeFactory used to create the Nodes
    private NodeFactory m_nodeFactory = null;

    
    /**
     *
     */
    public OWLVisitorImpl(Graph theGraph) {
        // All state is per instance: a fresh stack and the caller's graph. The factory instance is
        // obtained once and then supplies blank nodes for restrictions, lists and reifications.
        m_nodeFactory = NodeFactory.getInstance();
        m_StackNodes = new java.util.Stack<Node>();
        m_Graph = theGraph;
        
        
        
    }
    
    /**
     * Logs only when isDebugEnabled is true, which it never is, so every debug call in the visit
     * methods has no effect. The string concatenation in its arguments is still evaluated.
     */
    private void debug(String szMsg) {
        if (isDebugEnabled()) {
            ms_log.debug(szMsg);
        }
    }
        
    /**
     * The info, warn and error helpers check the logger's level before logging. Only warn is
     * called, for unknown entity types in declarations.
     */
    private void info(String szMsg) {
        if (ms_log.isInfoEnabled()) {
            ms_log.info(szMsg);
        }
    }
    
    private void warn(String szMsg) {
        if (ms_log.isWarnEnabled()) {
            ms_log.warn(szMsg);
        }
    }
    
    private void error(String szMsg) {
        if (ms_log.isErrorEnabled()) {
            ms_log.error(szMsg);
        }
    }

    /** debug output is switched off
     * @return false
     */
    private boolean isDebugEnabled() {
        
        // A constant false disables all debug output. Make it return the logger's state to turn
        // the trace messages on.
        return(false);
    }
    
    ///////////////////////////////////
    private Node getOrCreateOntologyNode() {
        // Uses the fallback blank node only if no ontology IRI or explicit id has been set. Once
        // chosen, the same node is kept for later annotations and imports.
        if (m_nOntologyId == null) {
            m_nOntologyId = m_nAnonOntId;
        }
        return(m_nOntologyId);
    }
    
    public void setOntologyID(Node nId) {
        // A null argument is ignored, so an id that is already set cannot be cleared through this
        // method.
        if (nId != null) {
            m_nOntologyId = nId;
        }
    }

    /**
     * Adds annotations as direct properties of an existing blank node, with no owl:Axiom
     * reification. The n-ary forms (AllDisjointProperties, AllDifferent, AllDisjointClasses) and
     * negative assertions use it because they already have their own blank node. For each
     * annotation the property IRI is visited and popped as the predicate, and then the value as
     * the object. The order matters because both go through the shared stack.
     */
    public void createAxiomAnnotation(Node nBNode, Iterator<OWLAnnotation>  iterAA) {
        Node nPred = null;
        Node nObj = null;
        
        OWLAnnotation aa = null;
        IRI iri = null;

        while(iterAA.hasNext()) {
            aa = iterAA.next();
           
            iri = aa.getProperty().getIRI();
            iri.accept(this);
            nPred = m_StackNodes.pop();

            aa.getValue().accept(this);

            nObj = m_StackNodes.pop();
            m_Graph.add(new Triple(nBNode, nPred, nObj));
        }        
        
    }

    /**
     * Reifies a single triple (subject, predicate, object) so that annotations can be attached to
     * it. The caller passes a fresh blank node as nBNode. For example, subClassOf(A,B) annotated
     * with rdfs:label "x" gives _:a rdf:type owl:Axiom; annotatedSource A; annotatedProperty
     * rdfs:subClassOf; annotatedTarget B; rdfs:label "x".
     */
    public void createAxiomAnnotation(Node nBNode, Node nSubject, Node nPred, Node nObj, Iterator<OWLAnnotation>  iterAA) {
        Node nAPred = null;
        Node nAObj = null;
        OWLAnnotation aa = null;
        IRI iri = null;

        // add the partial metadata as per parsing for Annotation 
        m_Graph.add(new Triple(nBNode, ms_nodeRdfType, ms_nodeOwlAxiom));
        m_Graph.add(new Triple(nBNode, ms_nodeOwlAnnotatedSource, nSubject));
        m_Graph.add(new Triple(nBNode, ms_nodeOwlAnnotatedProperty, nPred));
        m_Graph.add(new Triple(nBNode, ms_nodeOwlAnnotatedTarget, nObj));
        
        // add the remaining AnnotatedAxiom Annotations
         while(iterAA.hasNext()) {
            // Each annotation becomes one more triple on the reification node. The property IRI is
            // visited before the value, each popped immediately, so the predicate and object
            // cannot swap.
            aa = iterAA.next();
           
            iri = aa.getProperty().getIRI();
            iri.accept(this);
            nAPred = m_StackNodes.pop();

            aa.getValue().accept(this);

            nAObj = m_StackNodes.pop();
            m_Graph.add(new Triple(nBNode, nAPred, nAObj));
        }
    }

    private <T> void createSequence(ArrayList<T> nodeList) {
        // Writes an RDF collection over the given nodes. Each element becomes a cell with
        // rdf:first pointing at the element and rdf:rest pointing at the next cell, with rdf:nil
        // after the last element. For example, [A, B] gives two cells: c1 first A, rest c2, and c2
        // first B, rest nil. An empty list writes nothing.
        for (int i = 0; i < nodeList.size(); i++) {
            Node node = (Node)nodeList.get(i);
            // The subject of each cell comes from getNewAnon and each non-final rdf:rest from
            // getAnon. The callers also give the list head to the owning triple with getAnon
            // before calling this method. How the cells chain into one list therefore depends on
            // how NodeFactory pairs these two calls.
            Node blankNode1 = m_nodeFactory.getNewAnon();
            Node blankNode2 = null;
            if (i == (nodeList.size() -1)) {
                blankNode2 = ms_nodeRdfNil; 
            } else {
                blankNode2 = m_nodeFactory.getAnon();
            }
            m_Graph.add(new Triple(blankNode1, ms_nodeRdfFirst, node));
            m_Graph.add(new Triple(blankNode1, ms_nodeRdfRest, blankNode2));
        }
    }

    private ArrayList<Node> getObjects(Iterator it,
                        String sTypeCheck,
                        String sType) {    
        
        // Visits each item of the iterator and collects the node that each visit pushed, in
        // iteration order. sTypeCheck selects the cast and the visit path. A value matching none
        // of the branches returns an empty list without visiting anything. The raw Iterator means
        // a wrong sTypeCheck only shows up as a ClassCastException at run time.
        ArrayList<Node> objectList = new ArrayList<Node>();
        int nCount = 0;
        
        // sTypeCheck selects how the items are visited,
        // sType is only used in the debug output
        if(sTypeCheck.equals("OWLClassExpression")) { // checks  for the following classes in the input
            while (it.hasNext()) { // you hit the checked type
                OWLClassExpression owlce = (OWLClassExpression) it.next();
                owlce.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }
        } else if(sTypeCheck.equals("OWLIndividual")) { // checks  for the following classes in the input
            while (it.hasNext()) { // you hit the checked type
                OWLIndividual oi = (OWLIndividual) it.next();
                oi.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }
        } else if(sTypeCheck.equals("OWLObjectPropertyExpression")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLObjectPropertyExpression ope = (OWLObjectPropertyExpression) it.next();
                ope.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("OWLDataPropertyExpression")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLDataPropertyExpression dpe = (OWLDataPropertyExpression) it.next();
                dpe.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("OWLDataRange")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLDataRange dr = (OWLDataRange) it.next();
                dr.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("OWLFacetRestriction")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLFacetRestriction fr = (OWLFacetRestriction) it.next();
                fr.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("FacetValue")) { // checks  for the following classes in the input
           // The "FacetValue" branch visits the literal value of each facet rather than the facet
           // itself. visit(OWLFacetRestriction) pushes only the facet IRI, so the
           // datatype-restriction code needs this second pass to get the values.
           while (it.hasNext()) { // you hit the checked type
                OWLFacetRestriction fr = (OWLFacetRestriction) it.next();
                fr.getFacetValue().accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("OWLPropertyExpression")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLPropertyExpression ope = (OWLPropertyExpression) it.next();
                ope.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("OWLAnnotation")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLAnnotation anno = (OWLAnnotation) it.next();
                anno.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        } else if(sTypeCheck.equals("OWLLiteral")) { // checks  for the following classes in the input
           while (it.hasNext()) { // you hit the checked type
                OWLLiteral lit = (OWLLiteral) it.next();
                lit.accept(this);
                objectList.add(m_StackNodes.pop());
                
                nCount += 1;
                if (isDebugEnabled()) {
                    debug("Visit: "+sType +" #" + nCount + " item = " + objectList.get(nCount - 1).toString());
                }
            }   
        }
        // Stack depth is unchanged on return, because each item's visit is matched by one pop.
        return objectList;
    }

    // assume that size of nodeFirstProperty is the same as size of nodeSecondValue
    private ArrayList<Node> createValues(ArrayList<Node> nodeFirstProperty, ArrayList<Node> nodeSecondValue) {
        // Pairs two parallel lists into one blank node per index, _:b property value. For example,
        // facets [xsd:minInclusive] and values [18] give _:b xsd:minInclusive 18. The blank nodes
        // are returned in order, ready to be written as a list. If the second list is shorter,
        // get(i) throws IndexOutOfBoundsException.
        ArrayList<Node> nodeBlankNodes = new ArrayList<Node>();
        for (int i = 0; i < nodeFirstProperty.size(); i ++) {
             Node nBlank = m_nodeFactory.getNewAnon();
             nodeBlankNodes.add(nBlank);
             m_Graph.add(new Triple(nBlank, nodeFirstProperty.get(i), nodeSecondValue.get(i)));
        }
        return nodeBlankNodes;
    }
    private void createEquivalence(ArrayList<Node> nsIndividuals, Node nPredicate, String szCheck, Set<OWLAnnotation> owlAnno) {
        if (isDebugEnabled()) {
            ms_log.debug("Visit: setEquivalence "+szCheck +" start");
        }
        // Chains the nodes pairwise instead of linking every pair. [A, B, C] gives A p B and B p
        // C, which is n−1 triples. A list with zero or one element writes nothing.
        for (int i = 1; i < nsIndividuals.size() ; i ++ ) {
            m_Graph.add(new Triple(nsIndividuals.get(i - 1), nPredicate, nsIndividuals.get(i)));
            // Each chained triple gets its own owl:Axiom reification with a fresh blank node,
            // repeating the full annotation set for every pair.
            if(owlAnno.size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nsIndividuals.get(i - 1), nPredicate, nsIndividuals.get(i), owlAnno.iterator());
            }
        }
    }
    private void createRestriction(Node nSubject, Node nPredicate, Node nObject) {
        // Builds an unqualified restriction on a fresh blank node (type owl:Restriction,
        // onProperty, then one predicate/object pair such as someValuesFrom C). It pushes that
        // node as the result of the enclosing class or data expression visit. nSubject is the
        // property node, not a triple subject.
        Node blankNode = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(blankNode, ms_nodeRdfType, ms_nodeOwlRestriction));
        m_Graph.add(new Triple(blankNode, ms_nodeOwlOnProperty, nSubject));
        m_Graph.add(new Triple(blankNode, nPredicate, nObject));
        m_StackNodes.push(blankNode);
    }

    private void createRestriction(Node nSubject, Node nRestriction, Node nRestrictionMin, Node nPredicate, Node nObject) {
        // Qualified form: adds the cardinality triple and the qualifier triple (owl:onClass or
        // owl:onDataRange) to the same restriction node. The node is then pushed, like in the
        // three-argument form.
        Node blankNode = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(blankNode, ms_nodeRdfType, ms_nodeOwlRestriction));
        m_Graph.add(new Triple(blankNode, ms_nodeOwlOnProperty, nSubject));
        m_Graph.add(new Triple(blankNode, nRestriction, nRestrictionMin));
        m_Graph.add(new Triple(blankNode, nPredicate, nObject));
        m_StackNodes.push(blankNode);
    }

    
    /**
     * Returns the graph passed to the constructor, now holding every triple added so far.
     */
    public Graph getGraph() {
        return(m_Graph);
    }
    
    public void visit(OWLDeclarationAxiom owlda) {
        /*
        TYPE:
        1. is part of the two triple form of declaring property type
        2. is a declaration of the various and sundry OWL types
        
        In Protege, 1. When loading using the RDF/XML parser, an annotation
        will appear as a separate annotation, otherwise, it will not appear.
        2. is asserted and annotations are handled in the annFormat
        */
        
        
        debug("Visit: OWLDeclarationAxiom starts");
        
        // The entity type is read before the entity is visited. The branch is chosen by comparing
        // its name string, not by comparing enum constants.
        EntityType typeEntity = owlda.getEntity().getEntityType();
        
        // All entity kinds visit their IRI and push a URI node, so a single pop gives the declared
        // subject whatever the kind.
        owlda.getEntity().accept(this);
        
        Node nSubject = m_StackNodes.pop();
       
        // Each recognised kind adds one rdf:type triple. Datatype maps into the RDFS vocabulary;
        // the other five map into OWL. Annotations on the declaration reify that rdf:type triple.
        if (typeEntity.getName().equals("Class") ){
            debug("Visit: OWLDeclarationAxiom is of type: Class");
            
            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlClass));
            if (owlda.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlClass, owlda.getAnnotations().iterator());
            }
            
        } else if (typeEntity.getName().equals("NamedIndividual")) {
            debug("Visit: OWLDeclarationAxiom is of type: NamedIndividual");
            
            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlNamedIndividual));
            if (owlda.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlNamedIndividual, owlda.getAnnotations().iterator());
            }
        } else if (typeEntity.getName().equals("ObjectProperty")) {
            debug("Visit: OWLDeclarationAxiom is of type: ObjectProperty");
            
            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlObjectProperty));
            if (owlda.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlObjectProperty, owlda.getAnnotations().iterator());
            }
        } else if (typeEntity.getName().equals("DataProperty")) {
            debug("Visit: OWLDeclarationAxiom is of type: DatatypeProperty");
            
            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlDatatypeProperty));
            if (owlda.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlDatatypeProperty, owlda.getAnnotations().iterator());
            }
        } else if (typeEntity.getName().equals("Datatype")) {
            debug("Visit: OWLDeclarationAxiom is of type: Datatype");
            
            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeRdfsDatatype));
            if (owlda.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeRdfsDatatype, owlda.getAnnotations().iterator());
            }
        } else if (typeEntity.getName().equals("AnnotationProperty")) {
            debug("Visit: OWLDeclarationAxiom is of type: AnnotationProperty");
            
            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlAnnotationProperty));
            if (owlda.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlAnnotationProperty, owlda.getAnnotations().iterator());
            }            
        } else {
            // An unrecognised type name adds no triple and only logs a warning. The subject was
            // already popped, so the stack stays balanced.
            warn("Visit: unexpected typeEntity encountered "+typeEntity.getName());
        }
            
        debug("Visit: OWLDeclarationAxiom done");
        
    }
    
    public void visit(IRI iri) {
        debug("Visit: IRI starts");
                
        // The IRI is turned into a plain Jena URI node through java.net.URI. Every named entity
        // (class, individual, property, datatype, annotation property) reaches the stack through
        // this method.
        String szVal = iri.toURI().toString();
        
        debug("Visit: IRI szVal "+szVal);
        
        m_StackNodes.push(Node.createURI(szVal));
    }
    
    public void visit(OWLImportsDeclaration owlid) {
        debug("Visit: OWLImportsDeclaration starts");
        
        IRI iri =  owlid.getIRI();
        
        
        // Pushes the imported IRI node and returns. The caller must pop it. visit(OWLOntology)
        // reads imports through getIRI itself rather than through this method.
        iri.accept(this);
    }
    
    public void visit(OWLClass owlc) {
        debug("Visit: OWLClass starts");
        
        owlc.getIRI().accept(this);
    }
    
    public void visit(OWLNamedIndividual owli) {
        debug("Visit: OWLNamedIndividual starts");
       
        owli.getIRI().accept(this);
    }
    
    public void visit(OWLAnonymousIndividual owlai) {
        debug("Visit: OWLAnonymousIndividual starts");

        // The anonymous individual becomes a blank node built from its ID string by the node
        // factory. It is pushed like a named individual, so assertions can use either kind as
        // subject or object.
        Node nBn = m_nodeFactory.createAnon(owlai.getID().toString());

        m_StackNodes.push(nBn);
    }
    
    public void visit(OWLObjectProperty owlop) {
        debug("Visit: OWLObjectProperty starts");
    
        owlop.getIRI().accept(this);
    }
    
    public void visit(OWLDataProperty owldp) {
        debug("Visit: OWLDataProperty starts");

        owldp.getIRI().accept(this);
    }
    
    public void visit(OWLDatatype owld) {
        debug("Visit: OWLDatatype starts");

        owld.getIRI().accept(this);
    }
    
    public void visit(OWLAnnotationProperty owlap) {
        debug("Visit: OWLAnnotationProperty starts");
        owlap.getIRI().accept(this);
    }
    
    public void visit(OWLFacetRestriction OWLfrs) {
        debug("Visit: OWLFacetRestriction starts");

        // Pushes only the facet's IRI, for example xsd:minInclusive, not its value.
        // visit(OWLDatatypeRestriction) collects the values separately through the FacetValue
        // branch of getObjects.
        OWLfrs.getFacet().getIRI().accept(this);
    }
            
    public void visit(OWLLiteral owll) {
        debug("Visit: OWLLiteral starts");
       
        String szVal = owll.getLiteral();
        String szLang = owll.getLang();
        // The datatype IRI string is looked up through Jena's Node.getType, which gives the
        // RDFDatatype used for a typed literal.
        RDFDatatype rdfDType = Node.getType(owll.getDatatype().getIRI().toString());
        
        debug("Visit: OWLLiteral szVal "+szVal);
        
        // A non-empty language tag wins: the literal is written as plain text with that language
        // and no datatype, for example "chat"@fr. Otherwise it is typed, for example "5"^^xsd:int.
        // A null or empty tag both count as "no language".
        if (szLang != null && szLang.length() >= 1) {
            m_StackNodes.push(Node.createLiteral(szVal, szLang, null));
        } else {
            m_StackNodes.push(Node.createLiteral(szVal, null, rdfDType));
        }
    
    }
    
    public void visit(OWLObjectIntersectionOf ooio) {
        debug("Visit: OWLObjectIntersectionOf starts");
        // The operands are visited and collected before any triple of this expression is written,
        // so nested expressions add their own triples first.
        ArrayList<Node> objectList = getObjects(ooio.getOperands().iterator(),
                        "OWLClassExpression", "OWLObjectIntersectionOf");
        
        Node nBlank = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeOwlClass));
        // The intersection is a blank owl:Class whose owl:intersectionOf object comes from
        // getAnon, and createSequence then writes the operand list cells. The union and one-of
        // visits below repeat this pattern with a different predicate.
        m_Graph.add(new Triple(nBlank, ms_nodeOwlIntersectionOf, m_nodeFactory.getAnon()));
        createSequence(objectList);
        m_StackNodes.push(nBlank);
        debug("Visit: OWLObjectIntersectionOf done");
    }
    
    public void visit(OWLObjectUnionOf ooio) {
        debug("Visit: OWLObjectUnionOf start");
        ArrayList<Node> objectList = getObjects(ooio.getOperands().iterator(),
                        "OWLClassExpression", "OWLObjectUnionOf");
        Node nBlank = m_nodeFactory.getNewAnon();
            m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeOwlClass));
            m_Graph.add(new Triple(nBlank, ms_nodeOwlUnionOf, m_nodeFactory.getAnon()));
        createSequence(objectList);
        m_StackNodes.push(nBlank);
        debug("Visit: OWLObjectUnionOf done");
    }
    
    public void  visit(OWLObjectOneOf ooio) {
        debug("Visit: OWLObjectOneOf start");
       
        // Operands of an enumeration are individuals, so they go through the OWLIndividual branch.
        // The list holds individuals, not classes.
        ArrayList<Node> objectList = getObjects(ooio.getIndividuals().iterator(),
                        "OWLIndividual", "OWLObjectOneOf");
      
        Node nBlank = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeOwlClass));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlOneOf, m_nodeFactory.getAnon()));
        createSequence(objectList);
        m_StackNodes.push(nBlank);
        debug("Visit: OWLObjectOneOf done");
    }
    
    public void visit(OWLObjectComplementOf ooco) {
        debug("Visit: OWLObjectComplementOf starts");

        // The negated class is visited first and its node popped. The fresh blank class with
        // owl:complementOf pointing at it is then pushed as the result.
        ooco.getOperand().accept(this);

        Node nSubject = m_StackNodes.pop();

        Node nBlank = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeOwlClass));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlComplementOf, nSubject));
        m_StackNodes.push(nBlank);
        
        debug("Visit: OWLObjectComplementOf done");
    }
    
    public void visit(OWLObjectSomeValuesFrom owlsvf) {
        debug("Visit: OWLObjectSomeValuesFrom starts");
        
        

        // Visit order is property then filler, and each result is popped immediately. A nested
        // filler, for example another restriction, is therefore fully written before this
        // restriction's blank node is created.
        owlsvf.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();

        owlsvf.getFiller().accept(this);

        Node nObject = m_StackNodes.pop();

        createRestriction(nSubject, ms_nodeOwlSomeValuesFrom, nObject);

        debug("Visit: OWLObjectSomeValuesFrom done");
    }
    
    public void visit(OWLObjectAllValuesFrom owlavf) {
        debug("Visit: OWLObjectAllValuesFrom starts");
        
        
        
        // Same layout as someValuesFrom, with the owl:allValuesFrom predicate.
        owlavf.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();

        owlavf.getFiller().accept(this);
        Node nObject = m_StackNodes.pop();

        createRestriction(nSubject, ms_nodeOwlAllValuesFrom, nObject);
        
        debug("Visit: OWLObjectAllValuesFrom done");
    }
    
    public void visit(OWLObjectHasValue owlhv) {
        debug("Visit: OWLObjectHasValue starts");
        

        // The value is an individual, named or anonymous, and becomes the object of owl:hasValue.
        owlhv.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();

        owlhv.getValue().accept(this);
        Node nObject = m_StackNodes.pop();

        createRestriction(nSubject, ms_nodeOwlHasValue, nObject);
        
        debug("Visit: OWLObjectHasValue done");
    }
    
    public void visit(OWLObjectHasSelf owls) {
        debug("Visit: OWLObjectHasSelf starts");
        
        

        owls.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();

        // HasSelf has no filler. The object is always the typed literal "true" of xsd:boolean.
        Node nObject = Node.createLiteral("true", null,
                                    XSDDatatype.XSDboolean);

        createRestriction(nSubject, ms_nodeOwlHasSelf, nObject);
        
        debug("Visit: OWLObjectHasSelf done");
    }
    
    public void visit(OWLObjectMinCardinality owlmincard) {
        debug("Visit: OWLObjectMinCardinality starts");
        
        

        owlmincard.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();

        // The cardinality is written as an xsd:nonNegativeInteger literal; for example 2 becomes
        // "2"^^xsd:nonNegativeInteger.
        Node nObject = Node.createLiteral(String.valueOf(owlmincard.getCardinality()), null,
            XSDDatatype.XSDnonNegativeInteger);

        // An owl:Thing filler means the restriction carries no real qualification, so the plain
        // owl:minCardinality form is used. Any other filler is visited and yields
        // minQualifiedCardinality plus owl:onClass. The max and exact visits below choose the same
        // way.
        if (owlmincard.getFiller().isOWLThing()) {
            createRestriction(nSubject, ms_nodeOwlMinCardinality, nObject);
        } else {
            owlmincard.getFiller().accept(this);

            Node nObject2 = m_StackNodes.pop();
            createRestriction(nSubject, ms_nodeOwlMinQualifiedCardinality, nObject, ms_nodeOwlOnClass, nObject2);
        }

        debug("Visit: OWLObjectMinCardinality done");
    }
    
    public  void visit(OWLObjectMaxCardinality owlnotmaxcard) {
        debug("Visit: OWLObjectMaxCardinality starts");
        
        

        // Same as the min case with the max vocabulary. A filler of owl:Thing gives
        // owl:maxCardinality n; anything else gives maxQualifiedCardinality n with owl:onClass.
        owlnotmaxcard.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();

        Node nObject = Node.createLiteral(String.valueOf(owlnotmaxcard.getCardinality()), null,
            XSDDatatype.XSDnonNegativeInteger);

        if (owlnotmaxcard.getFiller().isOWLThing()) {
            createRestriction(nSubject, ms_nodeOwlMaxCardinality, nObject);
        } else {
            owlnotmaxcard.getFiller().accept(this);

            Node nObject2 = m_StackNodes.pop();
            createRestriction(nSubject, ms_nodeOwlMaxQualifiedCardinality, nObject, ms_nodeOwlOnClass, nObject2);
        }

        debug("Visit: OWLObjectMaxCardinality done");
    }
    
    public void visit(OWLObjectExactCardinality owlexactcard) {
        debug("Visit: OWLObjectExactCardinality starts");
        
        

        // Exact cardinality maps to owl:cardinality, or to owl:qualifiedCardinality with
        // owl:onClass when the filler is not owl:Thing.
        owlexactcard.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();

        Node nObject = Node.createLiteral(String.valueOf(owlexactcard.getCardinality()), null,
            XSDDatatype.XSDnonNegativeInteger);
        if (owlexactcard.getFiller().isOWLThing()) {
            createRestriction(nSubject, ms_nodeOwlCardinality, nObject);
        } else {
            owlexactcard.getFiller().accept(this);

            Node nObject2 = m_StackNodes.pop();
            createRestriction(nSubject, ms_nodeOwlQualifiedCardinality, nObject, ms_nodeOwlOnClass, nObject2);
        }

        debug("Visit: OWLObjectExactCardinality done");
    }

    
    // proprty individual individual
    public void visit(OWLObjectPropertyAssertionAxiom owlopaa) {
        debug("Visit: OWLObjectPropertyAssertionAxiom starts");
            
        // The property is visited before the subject and object, but each node is popped into its
        // own variable straight away, so visit order does not affect triple order.
        owlopaa.getProperty().accept(this);
        
        Node nPredicate = m_StackNodes.pop();
        
        owlopaa.getSubject().accept(this);
        
        Node nSubject = m_StackNodes.pop();
        
        // The object of an object property assertion is cast to OWLIndividual and may be named or
        // anonymous.
        OWLIndividual oIOP = (OWLIndividual)owlopaa.getObject();
        oIOP.accept(this);
        
        Node nObject = m_StackNodes.pop();
        
        // One direct triple, plus an owl:Axiom reification of it when the axiom carries
        // annotations.
        m_Graph.add(new Triple(nSubject, nPredicate, nObject));
        if(owlopaa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, nPredicate, nObject, owlopaa.getAnnotations().iterator());
        }
        
        debug("Visit: OWLObjectPropertyAssertionAxiom done");
    }
    
    // Owl:property rdf:type owl:axiomaticProperty
    public void visit(OWLAsymmetricObjectPropertyAxiom owlaopa) {
        debug("Visit: OWLAsymmetricObjectPropertyAxiom starts");
        
        

        // Property characteristic axioms (asymmetric, functional, inverse functional, irreflexive,
        // transitive, symmetric, reflexive) all follow this shape. They write one rdf:type triple
        // on the property and reify it if annotated.
        owlaopa.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlAsymmetricProperty));
        if (owlaopa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlAsymmetricProperty, owlaopa.getAnnotations().iterator());
        }
        debug("Visit: OWLAsymmetricObjectPropertyAxiom ends");
    }
    
    
    public void visit(OWLFunctionalObjectPropertyAxiom owlfopa) {
        debug("Visit: OWLFunctionalObjectPropertyAxiom starts");
        

        owlfopa.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlFunctionalProperty));
        if (owlfopa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlFunctionalProperty, owlfopa.getAnnotations().iterator());
        }
        debug("Visit: OWLFunctionalObjectPropertyAxiom ends");
    }
    
    //OWL: disjointObjectProperties
    public void visit(OWLDisjointObjectPropertiesAxiom dopa) {
        debug("Visit: OWLDisjointObjectPropertiesAxiom starts");
        ArrayList<Node> objectList = getObjects(dopa.getProperties().iterator(),
                        "OWLObjectPropertyExpression", "OWLDisjointObjectPropertiesAxiom"); 
        // More than two properties use the n-ary form: a blank owl:AllDisjointProperties node with
        // owl:members pointing at the list head. Its annotations go directly on that node. That
        // node is then pushed on the stack.
        if (objectList.size() > 2) {
            Node disjointPropertyNode = m_nodeFactory.getNewAnon();
            m_Graph.add(new Triple(disjointPropertyNode, ms_nodeRdfType, ms_nodeOwlAllDisjointProperties));
            m_Graph.add(new Triple(disjointPropertyNode, ms_nodeOwlMembers, m_nodeFactory.getAnon()));
            if(dopa.getAnnotations().size() > 0) {
                createAxiomAnnotation(disjointPropertyNode, dopa.getAnnotations().iterator());

            }
            createSequence(objectList);
            m_StackNodes.push(disjointPropertyNode);
        } else {
           // With two properties a single owl:propertyDisjointWith triple links the first to the
           // second, and any annotations reify it. Fewer than two operands makes get(1) throw.
           m_Graph.add(new Triple(objectList.get(0), ms_nodeOwlPropertyDisjointWith, objectList.get(1)));
           if(dopa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), objectList.get(0), ms_nodeOwlPropertyDisjointWith, objectList.get(1), dopa.getAnnotations().iterator());
           }
        }

        debug("Visit: OWLDisjointObjectPropertiesAxiom done");

    }

    //OWL: Inverse
    public void visit(OWLObjectInverseOf ooio) {
        debug("Visit: OWLObjectInverseOf starts");
        
        // The blank node for the inverse expression is created before the inner property is
        // visited. It is described by _:x owl:inverseOf p and pushed, so an inverse can be used
        // anywhere a property node is expected.
        Node nBFirstObject = m_nodeFactory.getNewAnon();
        ooio.getInverse().accept(this);
        Node nBSecondObject =  m_StackNodes.pop();
        
        m_Graph.add(new Triple(nBFirstObject, ms_nodeOwlInverseOf, nBSecondObject));
       
        m_StackNodes.push(nBFirstObject);
        
        debug("Visit: OWLObjectInverseOf done");
    }
    //OWL: Inverse functional
    public void visit(OWLInverseFunctionalObjectPropertyAxiom ifpa) {
        debug("Visit: OWLInverseFunctionalObjectPropertyAxiom starts");
        
        

        ifpa.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlInverseFunctionalProperty));
        if (ifpa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlInverseFunctionalProperty, ifpa.getAnnotations().iterator());
        }
        
        debug("Visit: OWLInverseFunctionalObjectPropertyAxiom done");
    }
    
    
    //OWL: inverse properties 
    public void visit(OWLInverseObjectPropertiesAxiom iopa) {
        debug("Visit: OWLInverseObjectPropertiesAxiom starts");
        
        

        // Unlike OWLObjectInverseOf, this axiom links two properties directly with one
        // owl:inverseOf triple, first property as subject.
        iopa.getFirstProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        iopa.getSecondProperty().accept(this);
        Node nObject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeOwlInverseOf, nObject));
        if (iopa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeOwlInverseOf, nObject, iopa.getAnnotations().iterator());
        }

        debug("Visit: OWLInverseObjectPropertiesAxiom done");
    }
    
    
    //OWL: irreflexive property
    public void visit(OWLIrreflexiveObjectPropertyAxiom iopa) {
        debug("Visit: OWLIrreflexiveObjectPropertyAxiom starts");
        
        

        iopa.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlIrreflexiveProperty));
        if (iopa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlIrreflexiveProperty, iopa.getAnnotations().iterator());
        }
        
        debug("Visit: OWLIrreflexiveObjectPropertyAxiom done");
    }
    
    
    public void visit(OWLTransitiveObjectPropertyAxiom owltop) {
        debug("Visit: OWLTransitiveObjectPropertyAxiom starts");
        
        

        owltop.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlTransitiveProperty));
        if (owltop.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlTransitiveProperty, owltop.getAnnotations().iterator());
        }
        
        debug("Visit: OWLTransitiveObjectPropertyAxiom done");
    }
    
    public void visit(OWLSymmetricObjectPropertyAxiom owlsop) {
        debug("Visit: OWLSymmetricObjectPropertyAxiom starts");
        

        owlsop.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlSymmetricProperty));
        if (owlsop.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlSymmetricProperty, owlsop.getAnnotations().iterator());
        }
        
        debug("Visit: OWLSymmetricObjectPropertyAxiom done");
    }

    //OWL [property] ObjectPropertyDomain 
    public void visit(OWLObjectPropertyDomainAxiom owlopda) {
        // Domain and range axioms write the property as subject and the class or data range node
        // as object of rdfs:domain or rdfs:range. Annotations reify that triple.
        debug("Visit: OWLObjectPropertyDomainAxiom starts");
        
        

        owlopda.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();

        owlopda.getDomain().accept(this);
        Node nObject = m_StackNodes.pop();

        m_Graph.add(new Triple(nSubject, ms_nodeRdfsDomain, nObject));
        
        if (owlopda.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsDomain, nObject, owlopda.getAnnotations().iterator());
        }
        
        debug("Visit: OWLObjectPropertyDomainAxiom done");
    }
    
    //OWL[property] ObjectPropertyRange 
    public void visit(OWLObjectPropertyRangeAxiom owloppa) {
        debug("Visit: OWLObjectPropertyRangeAxiom starts");
        
        

        owloppa.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();

        // The range is cast to OWLClassExpression so it can be visited, and may be a nested class
        // expression whose triples are written first.
        OWLClassExpression oceRange = (OWLClassExpression)owloppa.getRange();
        oceRange.accept(this);
        Node nObject = m_StackNodes.pop();

        m_Graph.add(new Triple(nSubject, ms_nodeRdfsRange, nObject));
        
        if (owloppa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsRange, nObject, owloppa.getAnnotations().iterator());
        }

        debug("Visit: OWLObjectPropertyRangeAxiom done");
    }
    
    
    //OWL: reflexive property
    public void visit(OWLReflexiveObjectPropertyAxiom owlrop) {
        debug("Visit: OWLReflexiveObjectPropertyAxiom starts");
        
        

        owlrop.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlReflexiveProperty));
        if (owlrop.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlReflexiveProperty, owlrop.getAnnotations().iterator());
        }
        
        debug("Visit: OWLReflexiveObjectPropertyAxiom done");
    }
    
    
    //OWL: not property 
    public void visit(OWLNegativeObjectPropertyAssertionAxiom noppa) {
        debug("Visit: OWLNegativeObjectPropertyAssertionAxiom starts");
        
        

        // Pops into variables by role rather than by name: nObject holds the property, nSubject
        // the source individual and nPredicate the target individual. The four triples below place
        // them under assertionProperty, sourceIndividual and targetIndividual.
        noppa.getProperty().accept(this);
        Node nObject = m_StackNodes.pop();

        noppa.getSubject().accept(this);
        Node nSubject = m_StackNodes.pop();

        OWLIndividual ocePO = (OWLIndividual)noppa.getObject();
        ocePO.accept(this);
        Node nPredicate = m_StackNodes.pop();

        // The negative assertion is a blank owl:NegativePropertyAssertion node. Annotations go
        // directly on it, and the node is left pushed on the stack after the method returns.
        Node  nBlank = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeOwlNegativePropertyAssertion));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlSourceIndividualn, nSubject));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlAssertionProperty, nObject));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlTargetIndividual, nPredicate));
        
        if (noppa.getAnnotations().size() > 0) {
            createAxiomAnnotation(nBlank, noppa.getAnnotations().iterator());
        }
        m_StackNodes.push(nBlank);

        debug("Visit: OWLNegativeObjectPropertyAssertionAxiom done");
    }
    
    //OWL [#datatypeproperty] Datatypeproperty [range]  RDFS: Class literal
    public void visit(OWLDataPropertyRangeAxiom owldpra) {
        debug("Visit: OWLDataPropertyRangeAxiom starts");
        
        

        owldpra.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        // The data range, for example a datatype IRI or a data restriction, is visited and its
        // node becomes the rdfs:range object.
        owldpra.getRange().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsRange, nObject));
        
        if (owldpra.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsRange, nObject, owldpra.getAnnotations().iterator());
        }
        
        debug("Visit: OWLDataPropertyRangeAxiom done");
    }
    
    //OWL: dataPropertySomeValuesFrom 
    public void visit(OWLDataSomeValuesFrom owldsvf) {
        debug("Visit: OWLDataSomeValuesFrom starts");
        
        

        // Data someValuesFrom, allValuesFrom and hasValue reuse the object restriction layout. The
        // filler is a data range or, for hasValue, a literal node.
        owldsvf.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owldsvf.getFiller().accept(this);
        Node nObject = m_StackNodes.pop();

        createRestriction(nSubject, ms_nodeOwlSomeValuesFrom, nObject); 

        debug("Visit: OWLDataSomeValuesFrom done");
    }
    
    //OWL: dataPropertyAllValuesFrom 
    public void visit(OWLDataAllValuesFrom owldavf) {
        debug("Visit: OWLDataAllValuesFrom starts");
        
        

        owldavf.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owldavf.getFiller().accept(this);
        Node nObject = m_StackNodes.pop();

        createRestriction(nSubject, ms_nodeOwlAllValuesFrom, nObject);

        debug("Visit: OWLDataAllValuesFrom done");
    }
    
    //OWL: DataPropertyHasValue
    public void visit(OWLDataHasValue owldhv) {
        debug("Visit: OWLDataHasValue starts");
        
        

        owldhv.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owldhv.getValue().accept(this);
        Node nObject = m_StackNodes.pop();
        
        createRestriction(nSubject, ms_nodeOwlHasValue, nObject);

        debug("Visit: OWLDataHasValue done");
    }
    
    //OWL: datatypeProperty exact cardinality
    public void visit( OWLDataExactCardinality owldexc) {
        debug("Visit: OWLDataExactCardinality starts");
        
        

        owldexc.getProperty().accept(this);
        
        Node nSubject = m_StackNodes.pop();

        // Unlike the object cardinalities, the filler is always visited first and then tested by
        // URI. Any nested data range triples are already in the graph even when the plain form is
        // chosen.
        owldexc.getFiller().accept(this);
        
        Node nObject2 = m_StackNodes.pop();
        Node nObject0 = Node.createLiteral(String.valueOf(owldexc.getCardinality()),
                                    null, XSDDatatype.XSDnonNegativeInteger);
        Node nRdfsLiteral = ms_nodeRdfsLiteral;
      
        // A filler whose URI is rdfs:Literal counts as unqualified, giving owl:cardinality n
        // alone. Any other range, such as xsd:string, gives owl:qualifiedCardinality n with
        // owl:onDataRange. The max and min data visits use the same test.
        if (nObject2.hasURI(nRdfsLiteral.getURI())) { 
            createRestriction(nSubject, ms_nodeOwlCardinality, nObject0);
        } else {
            createRestriction(nSubject, ms_nodeOwlQualifiedCardinality, nObject0,
                                            ms_nodeOwlOnDataRange, nObject2);
        }
        debug("Visit: OWLDataExactCardinality done");
    }
    
    //OWL [#key] datatypeProperty maxcardinality
    public void visit( OWLDataMaxCardinality owlnotexc) {
        debug("Visit: OWLDataMaxCardinality starts");
        
        owlnotexc.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owlnotexc.getFiller().accept(this);
        Node nObject2 = m_StackNodes.pop();
        Node nObject0 = Node.createLiteral(String.valueOf(owlnotexc.getCardinality()),
                                    null, XSDDatatype.XSDnonNegativeInteger);
        
        Node nRdfsLiteral = ms_nodeRdfsLiteral;
        
        if (nObject2.hasURI(nRdfsLiteral.getURI())) {
            createRestriction(nSubject, ms_nodeOwlMaxCardinality, nObject0);
        } else {
            // For example, max 1 on xsd:string gives a restriction with
            // owl:maxQualifiedCardinality "1" and owl:onDataRange xsd:string.
            createRestriction(nSubject, ms_nodeOwlMaxQualifiedCardinality, nObject0, ms_nodeOwlOnDataRange, nObject2);
        }
        debug("Visit: OWLDataMaxCardinality done");
    }

    
    //OWL           DataMinCardinality: <Object, Value>
    public void visit(OWLDataMinCardinality owldataMinCardinality) {
        debug("Visit: OWLDataMinCardinality starts");
        
        owldataMinCardinality.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owldataMinCardinality.getFiller().accept(this);
        Node nObject2 = m_StackNodes.pop();
        Node nObject0 = Node.createLiteral(String.valueOf(owldataMinCardinality.getCardinality()),
                                    null, XSDDatatype.XSDnonNegativeInteger);
        Node nRdfsLiteral = ms_nodeRdfsLiteral;
        if (nObject2.hasURI(nRdfsLiteral.getURI())) {
            createRestriction(nSubject,ms_nodeOwlMinCardinality, nObject0);
        } else {
            createRestriction(nSubject, ms_nodeOwlMinQualifiedCardinality, nObject0, ms_nodeOwlOnDataRange, nObject2);
        }
        debug("Visit: OWLDataMinCardinality done");
    }
    
    public void visit(OWLDataPropertyDomainAxiom owldataPropertyDomainAxiom) {
        debug("Visit: OWLDataPropertyDomainAxiom starts");       
        
        owldataPropertyDomainAxiom.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owldataPropertyDomainAxiom.getDomain().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsDomain, nObject));
        
        if (owldataPropertyDomainAxiom.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsDomain, nObject, owldataPropertyDomainAxiom.getAnnotations().iterator());
        }  
        
        debug("Visit: OWLDataPropertyDomainAxiom done");
    }
    
    
    public void visit(OWLDataPropertyAssertionAxiom owldpa) {
        debug("Visit: OWLDataPropertyAssertionAxiom starts");      
        
        
        
        // Same pattern as the object property assertion, except that the object is a literal node,
        // so the triple is subject, property, literal.
        owldpa.getProperty().accept(this);
        Node nPredicate = m_StackNodes.pop();
        
        owldpa.getSubject().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owldpa.getObject().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, nPredicate, nObject));
        if (owldpa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, nPredicate, nObject, owldpa.getAnnotations().iterator());
        }      
        
        debug("Visit: OWLDataPropertyAssertionAxiom done");

    }
    
    //OWL: FunctionalProperty
    public void visit(OWLFunctionalDataPropertyAxiom owlfdpa) {
        debug("Visit: OWLFunctionalDataPropertyAxiom starts");
        
        

        owlfdpa.getProperty().accept(this);

        Node nSubject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlFunctionalProperty));
        if (owlfdpa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, ms_nodeOwlFunctionalProperty, owlfdpa.getAnnotations().iterator());
        }
        
        debug("Visit: OWLFunctionalDataPropertyAxiom done");
    }

    // Negative Assertion
    public void visit(OWLNegativeDataPropertyAssertionAxiom owlndpa) {
            debug("Visit: OWLNegativeDataPropertyAssertionAxiom starts");
            
            
            
            // As in the object case, nObject holds the property and nPredicate the literal value.
            // Here the value goes under owl:targetValue instead of owl:targetIndividual.
            owlndpa.getProperty().accept(this);
            Node nObject = m_StackNodes.pop();

            owlndpa.getSubject().accept(this);
            Node nSubject = m_StackNodes.pop();

            owlndpa.getObject().accept(this);
            Node nPredicate = m_StackNodes.pop();
            
            Node  nBlank = m_nodeFactory.getNewAnon();
            m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeOwlNegativePropertyAssertion));
            m_Graph.add(new Triple(nBlank, ms_nodeOwlSourceIndividualn, nSubject));
            m_Graph.add(new Triple(nBlank, ms_nodeOwlAssertionProperty, nObject));
            m_Graph.add(new Triple(nBlank, ms_nodeOwlTargetValue, nPredicate));
            
            if (owlndpa.getAnnotations().size() > 0) {
                createAxiomAnnotation(nBlank, owlndpa.getAnnotations().iterator());
            }
            m_StackNodes.push(nBlank);

            debug("Visit: OWLNegativeDataPropertyAssertionAxiom done");
        
    }

    //OWL: disjointProperties
    public void visit(OWLDisjointDataPropertiesAxiom owlddpa) {
        debug("Visit: OWLDisjointDataPropertiesAxiom starts");
        ArrayList<Node> objectList = getObjects(owlddpa.getProperties().iterator(),
                        "OWLDataPropertyExpression", "OWLDisjointDataPropertiesAxiom");
        // Exactly two properties give one owl:propertyDisjointWith triple. Every other count, one
        // included, uses the AllDisjointProperties node with a member list. This threshold differs
        // from the object property version, which uses the n-ary form only above two.
        if (objectList.size() == 2) {
            m_Graph.add(new Triple(objectList.get(0), ms_nodeOwlPropertyDisjointWith, objectList.get(1)));
            if(owlddpa.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), objectList.get(0), ms_nodeOwlPropertyDisjointWith, objectList.get(1), owlddpa.getAnnotations().iterator());
            }
        } else {
            Node disjointPropertyNode = m_nodeFactory.getNewAnon();
            m_Graph.add(new Triple(disjointPropertyNode, ms_nodeRdfType, ms_nodeOwlAllDisjointProperties));
            m_Graph.add(new Triple(disjointPropertyNode, ms_nodeOwlMembers, m_nodeFactory.getAnon()));
            if(owlddpa.getAnnotations().size() > 0) {
                createAxiomAnnotation(disjointPropertyNode, owlddpa.getAnnotations().iterator());
            }
            createSequence(objectList);
            m_StackNodes.push(disjointPropertyNode);
        }

        debug("Visit: OWLDisjointDataPropertiesAxiom done");
    }
    
    public void visit(OWLDataComplementOf odc) {
        debug("Visit: OWLDataComplementOf starts");

        // The complemented range is written as a blank rdfs:Datatype with owl:datatypeComplementOf
        // pointing at it. The blank node is pushed as the expression's result.
        odc.getDataRange().accept(this);
        Node nObject = m_StackNodes.pop();
        Node nBlank = m_nodeFactory.getNewAnon();
        
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeRdfsDatatype));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlDatatypeComplementOf, nObject));
  
        m_StackNodes.push(nBlank);
        
        debug("Visit: OWLDataComplementOf ends");
    }
    
    public void visit(OWLDataOneOf odo) {
        debug("Visit: OWLDataOneOf starts");
        // An enumeration of literals: the values are visited in iteration order and become list
        // elements under owl:oneOf on a blank rdfs:Datatype.
        ArrayList<Node> objectList = getObjects(odo.getValues().iterator(), "OWLLiteral", "OWLDataOneOf");       

        Node nBlank = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeRdfsDatatype));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlOneOf, m_nodeFactory.getAnon()));
        createSequence(objectList);
        m_StackNodes.push(nBlank);
        
        debug("Visit: OWLDataOneOf done");
    }
    
    public void visit(OWLDataIntersectionOf odio) {
        debug("Visit: OWLDataIntersectionOf starts");
        // Data intersections and unions reuse the class-expression layout, with rdfs:Datatype
        // instead of owl:Class as the type of the blank node.
        ArrayList<Node> objectList = getObjects(odio.getOperands().iterator(), "OWLDataRange", "OWLDataIntersectionOf");
        Node nBlank = m_nodeFactory.getNewAnon();
            m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeRdfsDatatype));
            m_Graph.add(new Triple(nBlank, ms_nodeOwlIntersectionOf, m_nodeFactory.getAnon()));
        createSequence(objectList);
        m_StackNodes.push(nBlank);
        
        debug("Visit: OWLDataIntersectionOf done");
    }
    
    public void visit(OWLDataUnionOf duo) {
        debug("Visit: OWLDataUnionOf starts");
        ArrayList<Node> dataRangeList = getObjects(duo.getOperands().iterator(), "OWLDataRange", "OWLDataUnionOf");
        Node nBlank = m_nodeFactory.getNewAnon();
            m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeRdfsDatatype));
            m_Graph.add(new Triple(nBlank, ms_nodeOwlUnionOf, m_nodeFactory.getAnon()));
        createSequence(dataRangeList);
        m_StackNodes.push(nBlank);
        
        debug("Visit: OWLDataUnionOf done");
    }
   
    public void visit(OWLDatatypeRestriction owldr) {
        debug("Visit: OWLDatatypeRestriction starts");
        // The facet set is walked twice, once for facet IRIs and once for their values, and the
        // two lists are paired by index. That pairing relies on both iterations over
        // getFacetRestrictions returning the facets in the same order.
        ArrayList<Node> objectList = getObjects(owldr.getFacetRestrictions().iterator(), "OWLFacetRestriction", "OWLDatatypeRestriction");
        ArrayList<Node> facetValue = getObjects(owldr.getFacetRestrictions().iterator(), "FacetValue", "OWLDatatypeRestriction");
        // Gives one blank node per facet, for example _:f xsd:minInclusive 18. These become the
        // elements of the owl:withRestrictions list.
        ArrayList<Node> facetValueNode = createValues(objectList, facetValue);
        
        // The base datatype is visited after the facets. Its node becomes the owl:onDatatype
        // object of the blank restriction datatype that is pushed.
        owldr.getDatatype().accept(this);
        Node nSubject = m_StackNodes.pop();
        Node nBlank = m_nodeFactory.getNewAnon();
        m_Graph.add(new Triple(nBlank, ms_nodeRdfType, ms_nodeRdfsDatatype));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlOnDatatype, nSubject));
        m_Graph.add(new Triple(nBlank, ms_nodeOwlWithRestrictions, m_nodeFactory.getAnon()));
        createSequence(facetValueNode);
        m_StackNodes.push(nBlank);
        
        debug("Visit: OWLDatatypeRestriction done");
    }

    
    public void visit(OWLDatatypeDefinitionAxiom owldt) {
        debug("Visit: OWLDatatypeDefinitionAxiom starts");
        // Datatype definitions are written as datatype owl:equivalentClass data range. They carry
        // no reification, so any annotations on the axiom are not written.
        owldt.getDatatype().accept(this);
        Node nSubject = m_StackNodes.pop();
        owldt.getDataRange().accept(this);
        Node nObject = m_StackNodes.pop();
        
        //<Datatype> owl:equivalentClass datarange
        m_Graph.add(new Triple(nSubject, ms_nodeOwlEquivalentClass, nObject));
        debug("Visit: OWLDatatypeDefinitionAxiom done");
    }
    
    public void visit(OWLSameIndividualAxiom owlsia) {
        debug("Visit: OWLSameIndividualAxiom starts");
        // Same-individual axioms are chained with owl:sameAs: [a, b, c] gives a sameAs b and b
        // sameAs c, each reified separately when annotated.
        ArrayList<Node> nodeIndividuals = getObjects(owlsia.getIndividuals().iterator(), "OWLIndividual", "OWLSameIndividualAxiom");
        createEquivalence(nodeIndividuals, ms_nodeOwlSameAs, "OWLSameIndividualAxiom", owlsia.getAnnotations());
        debug("Visit: OWLSameIndividualAxiom done");
    }
    
    // OWL different individuals for set of individuals 
    public void visit(OWLDifferentIndividualsAxiom owldia) {
        debug("Visit: OWLDifferentIndividualsAxiom starts");
        ArrayList<Node> nodeIndividuals = getObjects(owldia.getIndividuals().iterator(), "OWLIndividual", "OWLDifferentIndividualsAxiom");
        
        // Two individuals give one owl:differentFrom triple. Any other count uses a blank
        // owl:AllDifferent node whose owl:members list is written by createSequence, with
        // annotations directly on that node.
        if(nodeIndividuals.size() == 2) {
            m_Graph.add(new Triple(nodeIndividuals.get(0), ms_nodeOwlDifferentFrom, nodeIndividuals.get(1)));

            if(owldia.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), nodeIndividuals.get(0), ms_nodeOwlDifferentFrom, nodeIndividuals.get(1), owldia.getAnnotations().iterator());
            }            
        } else {
            Node nBSubject = m_nodeFactory.getNewAnon();
            Node nBObject = (m_nodeFactory.getAnon());
        
            m_Graph.add(new Triple(nBSubject, ms_nodeRdfType, ms_nodeOwlAllDifferent));
            m_Graph.add(new Triple(nBSubject, ms_nodeOwlMembers, nBObject));

            // create the sequence of individuals
            createSequence(nodeIndividuals);
            if(owldia.getAnnotations().size() > 0) {
                createAxiomAnnotation(nBSubject, owldia.getAnnotations().iterator());
            }
            m_StackNodes.push(nBSubject);        
            
        }
        debug("Visit: OWLDifferentIndividualsAxiom done");
    }
    
    public void visit(OWLClassAssertionAxiom owlcaa) {
        debug("Visit: OWLClassAssertionAxiom starts");
        
        
        // The individual becomes the subject and the class expression, possibly an anonymous
        // restriction, the rdf:type object. The variable named nPredicate actually holds the
        // class.
        owlcaa.getIndividual().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owlcaa.getClassExpression().accept(this);
        Node nPredicate = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfType, nPredicate));
        if (owlcaa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfType, nPredicate, owlcaa.getAnnotations().iterator());
        }
        debug("Visit: OWLClassAssertionAxiom done");
    }
       
    
    public void visit(OWLDisjointClassesAxiom owldca) {
        debug("Visit: OWLDisjointClassesAxiom starts");
        // Disjoint classes follow the disjoint data property rule. Exactly two give
        // owl:disjointWith; any other count gives owl:AllDisjointClasses with a members list, and
        // that node is pushed.
        ArrayList<Node> objectList = getObjects(owldca.getClassExpressions().iterator(),
                        "OWLClassExpression", "OWLDisjointClassesAxiom");
        if(objectList.size() == 2) {
            m_Graph.add(new Triple(objectList.get(0), ms_nodeOwlDisjointWith, objectList.get(1)));
            if(owldca.getAnnotations().size() > 0) {
                createAxiomAnnotation(m_nodeFactory.getNewAnon(), objectList.get(0), ms_nodeOwlDisjointWith, objectList.get(1), owldca.getAnnotations().iterator());
            }
        } else {
            Node nSubject = m_nodeFactory.getNewAnon();

            m_Graph.add(new Triple(nSubject, ms_nodeRdfType, ms_nodeOwlAllDisjointClasses));
            m_Graph.add(new Triple(nSubject, ms_nodeOwlMembers, m_nodeFactory.getAnon()));
            if(owldca.getAnnotations().size() > 0) {
                createAxiomAnnotation(nSubject, owldca.getAnnotations().iterator());
            }
            createSequence(objectList);
            m_StackNodes.push(nSubject);
        }
        
        debug("Visit: OWLDisjointClassesAxiom done");
    }
    
    public void visit(OWLSubClassOfAxiom owlscoa) {
        debug("Visit: OWLSubClassOfAxiom starts");

        // Subclass and superclass can both be complex expressions. Each is fully written and
        // popped before the rdfs:subClassOf triple links them.
        owlscoa.getSubClass().accept(this);
        Node nSubject = m_StackNodes.pop();

        owlscoa.getSuperClass().accept(this);
        Node nObject =  m_StackNodes.pop();

        m_Graph.add(new Triple(nSubject, ms_nodeRdfsSubClassOf, nObject));
        if(owlscoa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsSubClassOf, nObject, owlscoa.getAnnotations().iterator());
        }

        debug("Visit: OWLSubClassOfAxiom done");
    }
    
    public void visit(OWLSubObjectPropertyOfAxiom owlspoa) {
        debug("Visit: OWLSubObjectPropertyOfAxiom starts");
        
        
        
        owlspoa.getSubProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owlspoa.getSuperProperty().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsSubPropertyOf, nObject));
        
        if (owlspoa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsSubPropertyOf, nObject, owlspoa.getAnnotations().iterator());
        }
       
        debug("Visit: OWLSubObjectPropertyOfAxiom done");
        
    }

    public void visit(OWLSubDataPropertyOfAxiom owlsdpoa) {
        debug("Visit: OWLSubDataPropertyOfAxiom starts");
        
        

        owlsdpoa.getSubProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        owlsdpoa.getSuperProperty().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsSubPropertyOf, nObject));
        
        if (owlsdpoa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeRdfsSubPropertyOf, nObject, owlsdpoa.getAnnotations().iterator());
        }
        
        debug("Visit: OWLSubDataPropertyOfAxiom done");
    }
    
    //OWL: SubannotationProperty  
    public void visit(OWLSubAnnotationPropertyOfAxiom owlsapoa) {
        debug("Visit: OWLSubAnnotationPropertyOfAxiom starts");
        
        
        // Annotation subproperty axioms write rdfs:subPropertyOf like the object and data
        // versions, but without reification, so their annotations are not written.
        owlsapoa.getSubProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owlsapoa.getSuperProperty().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsSubPropertyOf, nObject));
        
        debug("Visit: OWLSubAnnotationPropertyOfAxiom done");
    }
    
     //OWL chain    
    public void visit(OWLSubPropertyChainOfAxiom owlsopca) {
        debug("Visit: OWLSubPropertyChainOfAxiom starts");

        // The chain is visited into a list before the superproperty, keeping chain order. For
        // example, hasParent then hasBrother becomes the list under hasUncle
        // owl:propertyChainAxiom.
        ArrayList<Node> propertyChain = getObjects(owlsopca.getPropertyChain().iterator(), 
                        "OWLObjectPropertyExpression", "OWLSubPropertyChainOfAxiom");

        owlsopca.getSuperProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        Node nBlank = m_nodeFactory.getNewAnon();
        
        // The object of owl:propertyChainAxiom is the node returned by getAnon. The list cells are
        // written by createSequence, and the same node serves as annotatedTarget when the axiom is
        // reified.
        nBlank = m_nodeFactory.getAnon();
        m_Graph.add(new Triple(nSubject, ms_nodeOwlPropertyChainAxiom, nBlank));
        
        createSequence(propertyChain);
        if(owlsopca.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeOwlPropertyChainAxiom, nBlank, owlsopca.getAnnotations().iterator());
        }
        debug("Visit: OWLSubPropertyChainOfAxiom done");
    }

    public void visit(OWLEquivalentClassesAxiom owleca) {
        debug("Visit: OWLEquivalentClassesAxiom starts");
        // Equivalent classes, object properties and data properties are all chained pairwise by
        // createEquivalence, with owl:equivalentClass or owl:equivalentProperty as the predicate.
        ArrayList<Node> nEquivalent = getObjects(owleca.getClassExpressions().iterator(),
                        "OWLClassExpression", "OWLEquivalentClassesAxiom");
        createEquivalence(nEquivalent, ms_nodeOwlEquivalentClass, "OWLEquivalentClassesAxiom", owleca.getAnnotations());
        debug("Visit: OWLEquivalentClassesAxiom done");
    }
    
    public void visit(OWLEquivalentObjectPropertiesAxiom owleopa) {
        debug("Visit: OWLEquivalentObjectPropertiesAxiom starts");
        ArrayList<Node> nEquivalent = getObjects(owleopa.getProperties().iterator(),
                        "OWLObjectPropertyExpression", "OWLEquivalentObjectPropertiesAxiom");
        createEquivalence(nEquivalent, ms_nodeOwlEquivalentProperty, "OWLEquivalentObjectPropertiesAxiom", owleopa.getAnnotations());
        debug("Visit: OWLEquivalentObjectPropertiesAxiom done");
    }
    
    public void visit(OWLEquivalentDataPropertiesAxiom owledpa) {
        debug("Visit: OWLEquivalentDataPropertiesAxiom starts");
        ArrayList<Node> nEquivalent = getObjects(owledpa.getProperties().iterator(),
                        "OWLDataPropertyExpression", "OWLEquivalentDataPropertiesAxiom");
        createEquivalence(nEquivalent, ms_nodeOwlEquivalentProperty, "OWLEquivalentDataPropertiesAxiom", owledpa.getAnnotations());
        debug("Visit: OWLEquivalentDataPropertiesAxiom done");
    }

    
    
    public void  visit(OWLAnnotationAssertionAxiom owlaaa) {
        debug("visit: OWLAnnotationAssertionAxiom starts");
        // The subject may be an IRI or an anonymous individual, and the value an IRI, literal or
        // anonymous individual. Each visit pushes one node, popped in subject, property, value
        // order.
        owlaaa.getSubject().accept(this);
        
        Node nSubject = m_StackNodes.pop();
        
        owlaaa.getProperty().accept(this);
        
        Node nPredicate = m_StackNodes.pop();
        
        owlaaa.getValue().accept(this);
        
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, nPredicate, nObject));
        
        if (owlaaa.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, nPredicate, nObject, owlaaa.getAnnotations().iterator());
        }
    
        debug("Visit: OWLAnnotationAssertionAxiom done");
    }

    public void visit(OWLAnnotation  owlaa) {
        debug("Visit: OWLAnnotation starts");
        
        
        // the ontology node is the subject, the annotation property
        // the predicate and the annotation value the object
        
        owlaa.getProperty().getIRI().accept(this);
        Node nPred = m_StackNodes.pop();
        owlaa.getValue().accept(this);
        Node nObj = m_StackNodes.pop();

        // The subject is always the ontology node. An annotation visited outside an ontology
        // header therefore still lands on the ontology IRI, or on the fallback blank node if none
        // is set. Nothing is pushed.
        m_Graph.add(new Triple(getOrCreateOntologyNode(), nPred, nObj));

        debug("Visit: OWLAnnotation done");
    }


    //OWL: AnnotationPropertyDomain applied to pair of [property, IRI]
    public void visit(OWLAnnotationPropertyDomainAxiom owlhc) {    
        debug("Visit: OWLAnnotationPropertyDomainAxiom starts");
        
        
        // Annotation property domain and range write a single rdfs:domain or rdfs:range triple to
        // an IRI. Like the annotation subproperty axiom, they carry no reification.
        owlhc.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        owlhc.getDomain().accept(this);
        Node nObject = m_StackNodes.pop();
        
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsDomain, nObject));
        
        debug("Visit: OWLAnnotationPropertyDomainAxiom done");
    }


    //OWL: annotationrange  [Annotationproperty] X: RDFS range
    public void visit(OWLAnnotationPropertyRangeAxiom owlhc) {    
        debug("visit: OWLAnnotationPropertyRangeAxiom starts");
    
    
    
        owlhc.getProperty().accept(this);
        Node nSubject = m_StackNodes.pop();
    
        owlhc.getRange().accept(this);

        Node nObject = m_StackNodes.pop();
        m_Graph.add(new Triple(nSubject, ms_nodeRdfsRange, nObject));
    
        debug("visit: OWLAnnotationPropertyRangeAxiom done");
    }
    
    
    /**
     *
     * If we have an ontology IRI, it is used as the ontology node, together
     * with the version IRI if present; otherwise the ontology node is a
     * blank node.
     */
    //[ontology]
    public void visit(OWLOntology owlx) {
        debug("Visit: OWLOntology starts");

        // Only the ontology header is written here: its identity, version IRI and imports. The
        // ontology's axioms and annotations are not visited by this method and must be fed to the
        // visitor separately.
        if (owlx.getOntologyID().getOntologyIRI() != null) {

            owlx.getOntologyID().getOntologyIRI().accept(this);

            Node nIri = m_StackNodes.pop();
            // Records the ontology IRI so that later visit(OWLAnnotation) calls use it as subject.
            // It replaces any id set earlier through setOntologyID.
            m_nOntologyId = nIri;
            m_Graph.add(new Triple(nIri, ms_nodeRdfType, ms_nodeOwlOntology));
            if (owlx.getOntologyID().getVersionIRI() != null) {
                owlx.getOntologyID().getVersionIRI().accept(this);
                Node nvIri = m_StackNodes.pop();
                m_Graph.add(new Triple(nIri, ms_nodeOwlVersionIri, nvIri));
            }

       } else {
           // With no ontology IRI, an earlier setOntologyID value is kept if present; otherwise
           // the fixed anonymous node is chosen. That node is then typed owl:Ontology.
           getOrCreateOntologyNode();
            m_Graph.add(new Triple(m_nOntologyId, ms_nodeRdfType, ms_nodeOwlOntology));
        }

        // Each import adds ontology owl:imports IRI. The IRI is visited and popped directly, so no
        // node is left on the stack.
        Iterator<OWLImportsDeclaration> iterImport
                    = owlx.getImportsDeclarations().iterator();
        
        while (iterImport.hasNext()) {
            OWLImportsDeclaration imp = iterImport.next();
            
            
            imp.getIRI().accept(this);
            Node fromEntity = m_StackNodes.pop();
            m_Graph.add(new Triple(getOrCreateOntologyNode(), ms_nodeOwlImports, fromEntity));
        }

        debug("Visit: OWLOntology done");
    }

    //OWL: disjointUnion
    // x:c owl:disjointUnionOf (x:c1 x:c2)
    public void visit(OWLDisjointUnionAxiom owl) {
        debug("Visit: OWLDisjointUnionAxiom starts");

        // The named class is visited before its operands. Its node is the subject of
        // owl:disjointUnionOf, whose object is the list head written by createSequence.
        owl.getOWLClass().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        ArrayList<Node> objectList = getObjects(owl.getClassExpressions().iterator(), 
                        "OWLClassExpression", "OWLDisjointUnionAxiom");
        

        Node nBlank = m_nodeFactory.getNewAnon();
        
        // As in the property chain visit, the node used as the list head and as annotatedTarget
        // comes from getAnon.
        nBlank = m_nodeFactory.getAnon();
        m_Graph.add(new Triple(nSubject, ms_nodeOwlDisjointUnionOf, nBlank));
        
        createSequence(objectList);
        if (owl.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeOwlDisjointUnionOf, nBlank, owl.getAnnotations().iterator());
        }
        
        debug("Visit: OWLDisjointUnionAxiom done");
    }

    //OWL haskey
    public void visit(OWLHasKeyAxiom owl) {
        debug("Visit: OWLHasKeyAxiom starts");

        // The class expression may be anonymous. The key properties, object or data, are visited
        // through the generic OWLPropertyExpression branch and written as the owl:hasKey list.
        owl.getClassExpression().accept(this);
        Node nSubject = m_StackNodes.pop();
        
        ArrayList<Node> objectList = getObjects(owl.getPropertyExpressions().iterator(), 
                        "OWLPropertyExpression", "OWLEquivalentObjectPropertiesAxiom");
        

        Node nBlank = m_nodeFactory.getNewAnon();
        
        nBlank = m_nodeFactory.getAnon();
        m_Graph.add(new Triple(nSubject, ms_nodeOwlHasKey, nBlank));
        
        createSequence(objectList);
        
        if (owl.getAnnotations().size() > 0) {
            createAxiomAnnotation(m_nodeFactory.getNewAnon(), nSubject, ms_nodeOwlHasKey, nBlank, owl.getAnnotations().iterator());
        }
        debug("Visit: OWLHasKeyAxiom done");
    }

    /* ----- SWRL -----*/
    public void visit(SWRLRule rule) {
    }

    /**
     * SWRL rules, atoms and arguments are accepted but write no triples and push nothing. Code
     * that pops after visiting one of these objects would find no matching node.
     */
    public void visit(SWRLClassAtom atom) {
    }

    public void visit(SWRLDataRangeAtom rule) {
    }

    public void visit(SWRLObjectPropertyAtom rule) {
    }

    public void visit(SWRLDataPropertyAtom rule) {
    }

    public void visit(SWRLBuiltInAtom rule) {
    }

    public void visit(SWRLVariable rule) {
    }

    public void visit(SWRLIndividualArgument rule) {
    }

    public void visit(SWRLLiteralArgument rule) {
    }

    public void visit(SWRLSameIndividualAtom rule) {
    }

    public void visit(SWRLDifferentIndividualsAtom rule) {
    }
  
}
