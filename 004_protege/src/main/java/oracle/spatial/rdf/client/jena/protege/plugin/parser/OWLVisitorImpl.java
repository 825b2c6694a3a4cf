/*
 * Translates an OWL API object model into RDF triples written to a Jena Graph, working as a
 * visitor that OWL API objects call back through accept. Visiting an IRI, entity, literal, class
 * expression or data range leaves one Jena Node on the shared value stack m_StackNodes, and the
 * caller pops it right after accept to use as a subject or object. Axiom visits add triples to the
 * graph, and most push nothing. Composite expressions visit their operands first, then build a
 * blank node linked to an rdf:first/rdf:rest list made by createSequence, and push that node.
 * Axiom annotations are reified through createAxiomAnnotation. Ontology-level annotations attach
 * to the ontology node, so visit(OWLOntology) or setOntologyID has to run before them; otherwise
 * the fixed blank node m_nAnonOntId is used.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.parser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import oracle.rdf.kv.client.jena.SimpleLog;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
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
import org.semanticweb.owlapi.model.OWLObject;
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
 * This class implements the OWLObjectVisitor interface that defines
 * visit methods for each of the OWL axioms that are presented by the Owlapi
 * OWL object model. The intent of the visit methods in this class is to push
 * onto the  value stack an instance of jena API Node that maps to the OWL Api value.
 *
 * The jena API Node instances stored on the value stack are used by the consumers of the
 * methods to build higher level triples (ie OWL axioms) ... the Node instances are rarely used
 * by themselves.
 */
public class OWLVisitorImpl implements OWLObjectVisitor {
	/**
	 * Graph supplied at construction that receives every triple this visitor emits; all writes go
	 * through getGraph().
	 */
	private Graph m_Graph;
	/**
	 * Value stack shared by all visit methods. A visit of an IRI, entity, literal or expression
	 * pushes one Node, and the caller pops it straight after accept, so pushes and pops must stay
	 * balanced or a later pop picks up the wrong node. It is package-visible and is never cleared
	 * between axioms.
	 */
	Stack<Node> m_StackNodes;

	/**
	 * Logger behind the debug, info, warn and error helpers below.
	 */
	private static SimpleLog ms_log = SimpleLog.getLog(OWLVisitorImpl.class);
	/**
	 * This represents the owl Ontology IRI Node for a given extraction.
	 * This is used to kep track of the IRI as it is extracted.
	 * Used when generating the OWL triples.
	 */
	public Node m_nOntologyId = null;
	/**
	 * Blank node with a fixed label, used as the ontology subject when no ontology IRI or node has
	 * been set; getOrCreateOntologyNode falls back to it.
	 */
	private final Node m_nAnonOntId = org.apache.jena.graph.NodeFactory.createBlankNode("_:BN_Anonymous_Owl_Ontology");

	/**
	 * Vocabulary nodes for the owl prefix, built once per class through the package's own
	 * NodeFactory; Jena's factory is always written fully qualified in this class. They serve as
	 * predicates and as rdf:type objects in the generated triples and are shared by all instances.
	 */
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
	 * rdf vocabulary used for typing and for the rdf:first, rdf:rest and rdf:nil list cells that
	 * createSequence writes.
	 */
	static final Node ms_nodeRdfType = NodeFactory.getNode("rdf", "type");
	static final Node ms_nodeRdfFirst = NodeFactory.getNode("rdf", "first");
	static final Node ms_nodeRdfRest = NodeFactory.getNode("rdf", "rest");
	static final Node ms_nodeRdfNil = NodeFactory.getNode("rdf", "nil");

	/**
	 * rdfs vocabulary; ms_nodeRdfsLiteral is compared against data-range fillers to choose between
	 * plain and qualified data cardinality restrictions.
	 */
	static final Node ms_nodeRdfsDatatype = NodeFactory.getNode("rdfs", "Datatype");
	static final Node ms_nodeRdfsSubClassOf = NodeFactory.getNode("rdfs", "subClassOf");
	static final Node ms_nodeRdfsSubPropertyOf = NodeFactory.getNode("rdfs", "subPropertyOf");
	static final Node ms_nodeRdfsRange = NodeFactory.getNode("rdfs", "range");
	static final Node ms_nodeRdfsLiteral = NodeFactory.getNode("rdfs", "Literal");
	static final Node ms_nodeRdfsDomain = NodeFactory.getNode("rdfs", "domain");
	static final Node ms_nodeRdfsComment = NodeFactory.getNode("rdfs", "comment");

	/**
	 * Package node factory that hands out blank nodes through getNewAnon, getAnon and createAnon;
	 * list building depends on how getNewAnon and getAnon pair up.
	 */
	private NodeFactory m_nodeFactory = null;

	/**
	 * Binds the visitor to its target graph and starts with an empty value stack; the ontology
	 * node stays unset until setOntologyID, visit(OWLOntology) or getOrCreateOntologyNode assigns
	 * it.
	 */
	public OWLVisitorImpl(Graph g) {
		m_nodeFactory = NodeFactory.getInstance();
		m_StackNodes = new Stack<Node>();
		m_Graph = g;
	}

	/**
	 * Logs only when isDebugEnabled is true, which it never is here, so every debug call writes
	 * nothing; callers that guard with isDebugEnabled also skip building their message strings.
	 */
	private void debug(String szParam) {
		if (isDebugEnabled())
			ms_log.debug(szParam);
	}

	/**
	 * Level-checked wrappers over ms_log; unlike debug, these follow the logger's own
	 * configuration.
	 */
	private void info(String szParam) {
		if (ms_log.isInfoEnabled())
			ms_log.info(szParam);
	}

	private void warn(String szParam) {
		if ( ms_log.isWarnEnabled() )
			ms_log.warn(szParam);
	}

	private void error(String szParam) {
		if ( ms_log.isErrorEnabled() )
			ms_log.error(szParam);
	}

	/**
	 * Hard-wired to false, which turns off debug() and every isDebugEnabled-guarded message in
	 * getObjects and createEquivalence.
	 */
	private boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Lazily chooses the ontology subject: the node set by setOntologyID or visit(OWLOntology),
	 * otherwise m_nAnonOntId. Once the fallback is stored it is reused by later calls until a
	 * non-null setOntologyID or a named ontology visit replaces it.
	 */
	public Node getOrCreateOntologyNode() {
		if (m_nOntologyId == null) {
			m_nOntologyId = m_nAnonOntId;
		}
		return m_nOntologyId;
	}
	
	/**
	 * Null is ignored, so an existing ontology node is never cleared; any non-null node replaces
	 * the current one, including the anonymous fallback.
	 */
	public void setOntologyID ( Node nOntology ) {
		if ( nOntology != null ) {
			m_nOntologyId = nOntology;
		}
	}

	/**
	 * This will add one triple per annotation carried by itAnn, with the given node as subject.
	 *
	 * @param blankNode
	 * @param itAnn
	 */
	public void createAxiomAnnotation(Node  blankNode, Iterator<OWLAnnotation>  itAnn) {
		// Used when the axiom already owns a blank node (owl:AllDisjointProperties,
		// owl:AllDisjointClasses, owl:AllDifferent, owl:NegativePropertyAssertion), so annotations
		// hang directly off it instead of off a separate owl:Axiom node. For each annotation the
		// property's IRI is visited, rather than the property entity, and then the value; each pop
		// takes the node that the visit just pushed. Two annotations rdfs:label "x" and
		// rdfs:comment "y" add two triples on blankNode; an empty iterator adds nothing.
		while (itAnn.hasNext()) {
			OWLAnnotation annotation = itAnn.next();
			annotation.getProperty().getIRI().accept(this);
			Node nodeAnnotationProperty = m_StackNodes.pop();
			// An annotation value may be an IRI, a literal or an anonymous individual, and each of
			// those visits pushes exactly one node.
			annotation.getValue().accept(this);
			Node nodeAnnotationValue = m_StackNodes.pop();
			getGraph().add(new Triple(blankNode, nodeAnnotationProperty, nodeAnnotationValue));
		}

	}

	/**
	 * This will generate a set of triples which reify a subject/property/value triple.
	 *
	 * The given nodeRoot is typed as owl:Axiom and becomes the subject for reification triples
	 * pointing at the specified nodeSource (annotated source), nodeProperty (annotated property)
	 * and nodeTarget (annotated target).
	 *
	 * Additional reification triples will be created for each OwlAnnotation carried by the itAnn iterator.
	 *
	 * @param nodeRoot
	 * @param nodeSource
	 * @param nodeProperty
	 * @param nodeTarget
	 * @param itAnn
	 */
	public void createAxiomAnnotation ( Node nodeRoot, Node nodeSource, 
		Node nodeProperty, Node nodeTarget, Iterator<OWLAnnotation>  itAnn ) {
		
		// Writes the four fixed owl:Axiom triples before the annotation triples, so an axiom with
		// k annotations yields 4 + k triples on nodeRoot. For example, SubClassOf(A B) with one
		// rdfs:comment gives type owl:Axiom, annotatedSource A, annotatedProperty rdfs:subClassOf,
		// annotatedTarget B, and the comment. Callers add the plain triple themselves and pass a
		// fresh blank node as nodeRoot.
		getGraph().add(new Triple(nodeRoot, ms_nodeRdfType, ms_nodeOwlAxiom));
		getGraph().add(new Triple(nodeRoot, ms_nodeOwlAnnotatedSource, nodeSource));
		getGraph().add(new Triple(nodeRoot, ms_nodeOwlAnnotatedProperty, nodeProperty));
		getGraph().add(new Triple(nodeRoot, ms_nodeOwlAnnotatedTarget, nodeTarget));
		
		// Same per-annotation loop as the two-argument overload, but with the owl:Axiom node as
		// subject.
		while (itAnn.hasNext()) {
			OWLAnnotation annotation = itAnn.next();
			annotation.getProperty().getIRI().accept(this);
			Node nodeAnnotationProperty = m_StackNodes.pop();
			annotation.getValue().accept(this);
			Node nodeAnnotationValue = m_StackNodes.pop();
			getGraph().add(new Triple(nodeRoot, nodeAnnotationProperty, nodeAnnotationValue));
		}

	}
	
	/**
	 * This generates an RDF list (rdf:first / rdf:rest) to serialize the ordering of the items in the specified collection.
	 *
	 * @param alThings An ArrayList of Node instances to be placed into the list.
	 */
	private <T> void createSequence(ArrayList<T> alThings) {
		// Each element gets a cell from getNewAnon, with rdf:first pointing at the element and
		// rdf:rest pointing at the next cell. The list only connects if the getAnon node the
		// caller attached as list head is the subject of the first cell, and each getAnon here is
		// the subject of the following cell; that pairing is decided inside the factory. For [A,
		// B] it writes cell1 first A, cell1 rest X, cell2 first B, cell2 rest rdf:nil. An empty
		// list writes nothing.
		for (int idx = 0; idx < alThings.size(); idx++) {
			// Elements are cast to Node, so only Node lists can be passed; every caller in the
			// class passes an ArrayList<Node>.
			Node nodeCur = (Node) alThings.get(idx);
			Node nodeAnon = m_nodeFactory.getNewAnon();
			Node nodeNext = null;
			// The last element closes the list with rdf:nil; every earlier cell points rdf:rest at
			// the getAnon node, which has to be the next cell's subject for the chain to hold.
			if (idx == alThings.size() - 1)
				nodeNext = ms_nodeRdfNil;
			else
				nodeNext = m_nodeFactory.getAnon();
			getGraph().add(new Triple(nodeAnon, ms_nodeRdfFirst, nodeCur));
			getGraph().add(new Triple(nodeAnon, ms_nodeRdfRest, nodeNext));
		}
	}

	/**
	 * This will visit the OwlObject instances carried by the specified iterator and collect the jena API Node
	 * instances they push onto the value stack.
	 *
	 * @param iterator An iterator over OWL objects of the kind named by szOwlType; each is visited to push a jena API node onto the value stack.
	 * @return An Arraylist with the same number of objects as the Iterator it was provided.
	 */
	private ArrayList<Node> getObjects ( Iterator  iterator, String szOwlType, String szType ) {
		// Dispatches on the szOwlType string rather than on the element's class. Each branch
		// casts, visits, and pops the one node the visit pushed, so the result keeps the
		// iterator's order and length; szType only labels debug output. An unrecognised szOwlType
		// matches no branch and returns an empty list, and an element of the wrong class throws
		// ClassCastException at the cast.
		ArrayList<Node> alNodes = new ArrayList<Node>();
		OWLObject owlOb;
		int iCount = 0;

		if (szOwlType.equals("OWLClassExpression")) {

			while (iterator.hasNext()) {
				owlOb = (OWLClassExpression) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLIndividual")) {

			while (iterator.hasNext()) {
				owlOb = (OWLIndividual) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLObjectPropertyExpression")) {

			while (iterator.hasNext()) {
				owlOb = (OWLObjectPropertyExpression) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLDataPropertyExpression")) {

			while (iterator.hasNext()) {
				owlOb = (OWLDataPropertyExpression) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLDataRange")) {

			while (iterator.hasNext()) {
				owlOb = (OWLDataRange) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLFacetRestriction")) {

			while (iterator.hasNext()) {
				owlOb = (OWLFacetRestriction) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " +  szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("FacetValue")) {

			// Visits each restriction's facet value, a literal, instead of the restriction itself,
			// whose visit pushes only the facet IRI. visit(OWLDatatypeRestriction) runs this
			// branch and the OWLFacetRestriction branch over the same set to get facets and values
			// side by side.
			while (iterator.hasNext()) {
				owlOb = (OWLFacetRestriction) iterator.next();
				((OWLFacetRestriction) owlOb).getFacetValue().accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLPropertyExpression")) {

			while (iterator.hasNext()) {
				owlOb = (OWLPropertyExpression) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLAnnotation")) {

			while (iterator.hasNext()) {
				owlOb = (OWLAnnotation) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		} else if (szOwlType.equals("OWLLiteral")) {

			while (iterator.hasNext()) {
				owlOb = (OWLLiteral) iterator.next();
				owlOb.accept(this);
				alNodes.add(m_StackNodes.pop());
				iCount++;
				if (isDebugEnabled())
				     debug("Visit: " + szType + " #" + iCount + " item = " + alNodes.get(iCount - 1).toString());
			}
		}
		return alNodes;
	}

	/**
	 * Pairs each facet with the literal at the same position, as a triple on a new blank node.
	 *
	 * @param alFacets facet nodes used as predicates
	 * @param alLiterals literal nodes used as objects
	 * @return the new blank nodes, one per facet
	 */
	private ArrayList<Node> createValues(ArrayList<Node> alFacets, ArrayList<Node> alLiterals) {
		// Pairs by index, so alLiterals must be at least as long as alFacets (otherwise
		// IndexOutOfBoundsException) and in the same order. Facets [xsd:minInclusive,
		// xsd:maxExclusive] with literals [0, 10] give v1 minInclusive 0 and v2 maxExclusive 10,
		// and the method returns [v1, v2] for the owl:withRestrictions list.
		ArrayList<Node> alNodes = new ArrayList<Node>();

		for (int idx = 0; idx < alFacets.size(); idx++) {
			Node nodeAnon = m_nodeFactory.getNewAnon();
			alNodes.add(nodeAnon);
			getGraph().add(new Triple(nodeAnon, alFacets.get(idx), alLiterals.get(idx)));
		}
		return alNodes;
	}

	/**
	 * 
	 * @param alNodes ArrayList of Node instances to chain with the equivalence.
	 * @param nodeEquivalence An instance of the equivalence Node to apply.
	 * @param szType String representation of the type of equivalence for debug display.
	 * @param setAnn Set<OwlAnnotation> used to annotate each equivalence generated from the items in alNodes.
	 */
	private void createEquivalence(ArrayList<Node> alNodes, Node  nodeEquivalence, String szType, Set<OWLAnnotation>  setAnn ) {
		// Chains neighbours rather than every pair: nodes [A, B, C] give A eq B and B eq C, which
		// is n−1 triples, and transitivity of sameAs and equivalence in OWL covers the remaining
		// pairs. With zero or one node the loop adds nothing. Each triple is reified separately
		// with a fresh iterator over setAnn, so k annotations on an n-member axiom produce (n−1) ×
		// (4 + k) reification triples.
		Node nodeAnn;

		if (isDebugEnabled())
		     debug("Visit: setEquivalence " + szType + " start");
		for (int idx = 1; idx < alNodes.size(); idx++) {
			getGraph().add(new Triple(alNodes.get(idx - 1), nodeEquivalence, alNodes.get(idx)));
			if (setAnn.size() > 0) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, alNodes.get(idx - 1), nodeEquivalence, alNodes.get(idx), setAnn.iterator());
			}
		}
	}

	/**
	 * Builds an anonymous owl:Restriction with owl:onProperty plus one property/value pair, and
	 * pushes it so restriction visits return their result through the stack like any class
	 * expression. ObjectSomeValuesFrom(p C) gives r type owl:Restriction, r onProperty p, r
	 * someValuesFrom C.
	 */
	private void createRestriction(Node  nodeProperty, Node  nodeSecondType, Node  nodeSecond) {

		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlRestriction));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlOnProperty, nodeProperty));
		getGraph().add(new Triple(nodeTop, nodeSecondType, nodeSecond));
		m_StackNodes.push(nodeTop);
	}

	/**
	 * Two-pair variant for qualified cardinality: the count literal under the cardinality
	 * predicate, plus owl:onClass or owl:onDataRange with the filler.
	 */
	private void createRestriction(Node  nodeProperty, Node  nodeSecondType, Node  nodeSecond,
		Node  nodeThirdType, Node  nodeThird) {
		
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlRestriction));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlOnProperty, nodeProperty));
		getGraph().add(new Triple(nodeTop, nodeSecondType, nodeSecond));
		getGraph().add(new Triple(nodeTop, nodeThirdType, nodeThird));
		m_StackNodes.push(nodeTop);
	}

	public Graph getGraph() {
		return m_Graph;
	}

	/**
	 * Visits a Declaration Axiom. The types carried by this axiom are Class, NamedIndividual, ObjectProperty, DataProperty, Datatype, and AnnotationProperty.
	 */
	@Override
	public void visit(OWLDeclarationAxiom axiom) {
		Node nodeEntity, nodeAnn;

		debug("Visit: OWLDeclarationAxiom starts");
		// Visits the entity first so its IRI node is on the stack, then picks the rdf:type object
		// by comparing the EntityType name string; a class declaration gives iri rdf:type
		// owl:Class. DataProperty maps to owl:DatatypeProperty and Datatype maps to rdfs:Datatype.
		// Any other name only logs a warning and emits nothing, and no branch pushes a node.
		EntityType<?> typeEntity = axiom.getEntity().getEntityType();
		axiom.getEntity().accept(this);
		nodeEntity = m_StackNodes.pop();

		if (typeEntity.getName().equals("Class")) {
			debug("Visit: OWLDeclarationAxiom is of type: Class");
			getGraph().add(new Triple(nodeEntity, ms_nodeRdfType, ms_nodeOwlClass));
			// Annotated declarations also get an owl:Axiom reification of the rdf:type triple on a
			// new blank node; each branch below repeats this with its own type node.
			if (axiom.getAnnotations().size() > 0) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, nodeEntity, ms_nodeRdfType, ms_nodeOwlClass, axiom.getAnnotations().iterator());
			}
		} else if (typeEntity.getName().equals("NamedIndividual")) {
			debug("Visit: OWLDeclarationAxiom is of type: NamedIndividual");
			getGraph().add(new Triple(nodeEntity, ms_nodeRdfType, ms_nodeOwlNamedIndividual));
			if ( axiom.getAnnotations().size() > 0 ) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, nodeEntity, ms_nodeRdfType, ms_nodeOwlNamedIndividual, axiom.getAnnotations().iterator());
			}
		} else if (typeEntity.getName().equals("ObjectProperty")) {
			debug("Visit: OWLDeclarationAxiom is of type: ObjectProperty");
			getGraph().add(new Triple(nodeEntity, ms_nodeRdfType, ms_nodeOwlObjectProperty));
			if (axiom.getAnnotations().size() > 0) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, nodeEntity, ms_nodeRdfType, ms_nodeOwlObjectProperty, axiom.getAnnotations().iterator());
			}
		} else if (typeEntity.getName().equals("DataProperty")) {
			debug("Visit: OWLDeclarationAxiom is of type: DatatypeProperty");
			getGraph().add(
					new Triple(nodeEntity, ms_nodeRdfType, ms_nodeOwlDatatypeProperty));
			if (axiom.getAnnotations().size() > 0) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, nodeEntity, ms_nodeRdfType, ms_nodeOwlDatatypeProperty, axiom.getAnnotations().iterator());
			}
		} else if (typeEntity.getName().equals("Datatype")) {
			debug("Visit: OWLDeclarationAxiom is of type: Datatype");
			getGraph().add(
					new Triple(nodeEntity, ms_nodeRdfType, ms_nodeRdfsDatatype));
			if (axiom.getAnnotations().size() > 0) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, nodeEntity, ms_nodeRdfType, ms_nodeRdfsDatatype, axiom.getAnnotations().iterator());
			}
		} else if (typeEntity.getName().equals("AnnotationProperty")) {
			debug("Visit: OWLDeclarationAxiom is of type: AnnotationProperty");
			getGraph().add(new Triple(nodeEntity, ms_nodeRdfType, ms_nodeOwlAnnotationProperty));
			if (axiom.getAnnotations().size() > 0) {
				nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, nodeEntity, ms_nodeRdfType, ms_nodeOwlAnnotationProperty, axiom.getAnnotations().iterator());
			}
		} else
			warn("Visit: unexpected typeEntity encountered " + typeEntity.getName() );
		debug("Visit: OWLDeclarationAxiom done");
	}

	/**
	 * Visits an IRI describing an Ontology, a Class, a Property, or an Individual.
	 */
	@Override
	public void visit(IRI iri) {
		// Base case for all named things: converts the IRI through java.net.URI to a string and
		// pushes a Jena URI node without writing to the graph. Visits of classes, individuals,
		// properties and datatypes all delegate here.
		debug("Visit: IRI starts");
		URI uri = iri.toURI();
		String szVal = uri.toString();
		debug("Visit: IRI szVal " + szVal);
		m_StackNodes.push(org.apache.jena.graph.NodeFactory.createURI(szVal));
	}

	/**
	 * Pushes the imported IRI's node and adds no triple; visit(OWLOntology) reads the imports
	 * declarations itself and writes the owl:imports triples.
	 */
	public void visit(OWLImportsDeclaration axiom) {
		debug("Visit: OWLImportsDeclaration starts");
		axiom.getIRI().accept(this);
	}

	@Override
	public void visit(OWLClass node) {
		// Named entities reduce to their IRI, so a class and a property with the same IRI produce
		// equal nodes.
		debug("Visit: OWLClass starts");
		node.getIRI().accept(this);
	}

	@Override
	public void visit(OWLNamedIndividual entity) {
		debug("Visit: OWLNamedIndividual starts");
		entity.getIRI().accept(this);
	}

	@Override
	public void visit(OWLAnonymousIndividual individual) {
		debug("Visit: OWLAnonymousIndividual starts");
		// Built with createAnon from the string form of the individual's ID rather than with
		// getNewAnon; the node is pushed and no triple is added.
		Node nodeAnon = m_nodeFactory.createAnon(individual.getID().toString());
		m_StackNodes.push(nodeAnon);
	}

	@Override
	public void visit(OWLObjectProperty entity) {
		debug("Visit: OWLObjectProperty starts");
		entity.getIRI().accept(this);
	}

	@Override
	public void visit(OWLDataProperty entity) {
		debug("Visit: OWLDataProperty starts");
		entity.getIRI().accept(this);
	}

	@Override
	public void visit(OWLDatatype node) {
		debug("Visit: OWLDatatype starts");
		node.getIRI().accept(this);
	}

	@Override
	public void visit(OWLAnnotationProperty property) {
		debug("Visit: OWLAnnotationProperty starts");
		property.getIRI().accept(this);
	}

	@Override
	public void visit(OWLFacetRestriction node) {
		debug("Visit: OWLFacetRestriction starts");
		// Pushes only the facet's IRI, such as xsd:minInclusive; the facet value is visited
		// separately through the FacetValue branch of getObjects.
		node.getFacet().getIRI().accept(this);
	}

	/**
	 * This will convert the OWLLiteral into a Jena literal node, either language tagged or
	 * typed with the literal's datatype.
	 */
	@Override
	public void visit(OWLLiteral node) {
		debug("Visit: OWLLiteral starts");
		// A literal "chat" tagged fr becomes a language-tagged node with no datatype. A literal
		// "5" of type xsd:integer, or any literal with a null or empty tag, becomes a typed node
		// whose RDFDatatype is looked up from the datatype IRI string.
		String szVal = node.getLiteral();
		String szLang = node.getLang();
		String szType = node.getDatatype().getIRI().toString();
		RDFDatatype literalType = org.apache.jena.graph.NodeFactory.getType(szType);
		
		debug("Visit: OWLLiteral szVal " + szVal);
		// Jena does not allow type and lang on a single literal.
		if (szLang != null && szLang.length() >= 1)
			m_StackNodes.push(org.apache.jena.graph.NodeFactory.createLiteral(szVal, szLang, null));
		else
			m_StackNodes.push(org.apache.jena.graph.NodeFactory.createLiteral(szVal, null, literalType));
	}

	@Override
	public void visit(OWLObjectIntersectionOf node) {
		debug("Visit: OWLObjectIntersectionOf starts");
		// Operands are visited before the top node is created, so nested expressions write their
		// own triples and lists before this list starts. The result is t rdf:type owl:Class and t
		// owl:intersectionOf list-head, followed by one cell per operand; A and B give a two-cell
		// list ending in rdf:nil. Union, oneOf and the data-range variants use the same shape, the
		// latter typed rdfs:Datatype.
		ArrayList<Node> alNodes = getObjects(node.getOperands().iterator(), "OWLClassExpression", "OWLObjectIntersectionOf");
		// ...generate triples
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlClass));
		// The list head comes from getAnon after nodeTop is made, and the first getNewAnon inside
		// createSequence has to produce that same node for the operand list to attach.
		getGraph().add(new Triple(nodeTop, ms_nodeOwlIntersectionOf,
				m_nodeFactory.getAnon()));
		createSequence(alNodes); // add triples for the operands
		// ...push value and finish
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLObjectIntersectionOf done");
	}

	/**
	 * This visitor attaches the UnionOf owl property to a BlankNode, followed by an anonymous list
	 * of values generated with the createSequence method.
	 */
	@Override
	public void visit(OWLObjectUnionOf node) {
		debug("Visit: OWLObjectUnionOf start");
		// Same pattern as intersectionOf, with owl:unionOf as the list predicate.
		ArrayList<Node> alNodes = getObjects(node.getOperands().iterator(),
				"OWLClassExpression", "OWLObjectUnionOf");
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlClass));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlUnionOf,
				m_nodeFactory.getAnon()));
		createSequence(alNodes);
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLObjectUnionOf done");
	}

	@Override
	public void visit(OWLObjectOneOf node) {
		debug("Visit: OWLObjectOneOf start");

		// Enumerated class: the members are named or anonymous individuals, each pushing one node,
		// listed under owl:oneOf.
		ArrayList<Node> alNodes = getObjects(node.getIndividuals().iterator(),
				"OWLIndividual", "OWLObjectOneOf");
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlClass));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlOneOf,
				m_nodeFactory.getAnon()));
		createSequence(alNodes);
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLObjectOneOf done");
	}

	@Override
	public void visit(OWLObjectComplementOf node) {
		debug("Visit: OWLObjectComplementOf starts");
		// A single operand needs no list, only owl:complementOf pointing at the operand's node,
		// which may itself be a blank node from a nested expression.
		node.getOperand().accept(this);
		Node nodeClass = m_StackNodes.pop(); // deal with class

		// add triples
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlClass));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlComplementOf, nodeClass));
		// push value and finish
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLObjectComplementOf done");
	}

	@Override
	public void visit(OWLObjectSomeValuesFrom node) {
		debug("Visit: OWLObjectSomeValuesFrom starts");
		// The property may be an inverse expression, in which case its node is the blank node from
		// visit(OWLObjectInverseOf). The property node is popped before the filler is visited, so
		// each pop takes the node of the visit just before it.
		node.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		node.getFiller().accept(this);
		Node nodeClass = m_StackNodes.pop();
		createRestriction(nodeObjectProperty, ms_nodeOwlSomeValuesFrom,	nodeClass);
		debug("Visit: OWLObjectSomeValuesFrom done");
	}

	@Override
	public void visit(OWLObjectAllValuesFrom node) {
		debug("Visit: OWLObjectAllValuesFrom starts");
		// Same shape as someValuesFrom, with owl:allValuesFrom.
		node.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		node.getFiller().accept(this);
		Node nodeClass = m_StackNodes.pop();
		createRestriction(nodeObjectProperty, ms_nodeOwlAllValuesFrom, nodeClass);
		debug("Visit: OWLObjectAllValuesFrom done");
	}

	@Override
	public void visit(OWLObjectHasValue node) {
		debug("Visit: OWLObjectHasValue starts");
		// The value is an individual, giving owl:hasValue individual on the restriction.
		node.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		node.getValue().accept(this);
		Node nodeIndividual = m_StackNodes.pop();
		createRestriction(nodeObjectProperty, ms_nodeOwlHasValue, nodeIndividual);
		debug("Visit: OWLObjectHasValue done");
	}

	@Override
	public void visit(OWLObjectHasSelf desc) {
		debug("Visit: OWLObjectHasSelf starts");
		// hasSelf has no filler; the restriction's value is always the literal true typed
		// xsd:boolean.
		desc.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral("true", null, XSDDatatype.XSDboolean);
		createRestriction(nodeObjectProperty, ms_nodeOwlHasSelf, nodeLiteral);
		debug("Visit: OWLObjectHasSelf done");
	}

	@Override
	public void visit(OWLObjectMinCardinality desc) {
		debug("Visit: OWLObjectMinCardinality starts");
		desc.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		// The count becomes an xsd:nonNegativeInteger literal through String.valueOf. A filler of
		// owl:Thing means unqualified: ObjectMinCardinality(2 hasChild owl:Thing) gives
		// owl:minCardinality "2", while filler Person gives owl:minQualifiedCardinality "2" plus
		// owl:onClass Person. In the unqualified case owl:Thing is never visited, so no node is
		// built for it.
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral(
				String.valueOf(desc.getCardinality()), null,
				XSDDatatype.XSDnonNegativeInteger);
		if (desc.getFiller().isOWLThing())
			createRestriction(nodeObjectProperty, ms_nodeOwlMinCardinality,
					nodeLiteral);
		else {
			desc.getFiller().accept(this);
			Node nodeClass = m_StackNodes.pop();
			createRestriction(nodeObjectProperty, ms_nodeOwlMinQualifiedCardinality,
					nodeLiteral, ms_nodeOwlOnClass, nodeClass);
		}
		debug("Visit: OWLObjectMinCardinality done");
	}

	@Override
	public void visit(OWLObjectMaxCardinality desc) {
		debug("Visit: OWLObjectMaxCardinality starts");
		desc.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral(
				String.valueOf(desc.getCardinality()), null,
				XSDDatatype.XSDnonNegativeInteger);
		// Same choice as the min case, between owl:maxCardinality and owl:maxQualifiedCardinality
		// with owl:onClass.
		if (desc.getFiller().isOWLThing())
			createRestriction(nodeObjectProperty, ms_nodeOwlMaxCardinality,
					nodeLiteral);
		else {
			desc.getFiller().accept(this);
			Node nodeClass = m_StackNodes.pop();
			createRestriction(nodeObjectProperty,	ms_nodeOwlMaxQualifiedCardinality, nodeLiteral,
					ms_nodeOwlOnClass, nodeClass);
		}
		debug("Visit: OWLObjectMaxCardinality done");
	}

	@Override
	public void visit(OWLObjectExactCardinality desc) {
		debug("Visit: OWLObjectExactCardinality starts");
		desc.getProperty().accept(this);
		Node nodeObjectProperty = m_StackNodes.pop();
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral(
				String.valueOf(desc.getCardinality()), null,
				XSDDatatype.XSDnonNegativeInteger);
		// owl:cardinality when the filler is owl:Thing, otherwise owl:qualifiedCardinality with
		// owl:onClass.
		if (desc.getFiller().isOWLThing())
			createRestriction(nodeObjectProperty, ms_nodeOwlCardinality, nodeLiteral);
		else {
			desc.getFiller().accept(this);
			Node nodeClass = m_StackNodes.pop();
			createRestriction(nodeObjectProperty, ms_nodeOwlQualifiedCardinality, nodeLiteral, ms_nodeOwlOnClass, nodeClass);
		}
		debug("Visit: OWLObjectExactCardinality done");
	}

	@Override
	public void visit(OWLObjectPropertyAssertionAxiom axiom) {
		debug("Visit: OWLObjectPropertyAssertionAxiom starts");
		// Visits property, subject and object in that order, popping each at once, then writes the
		// plain subject-property-object triple. Annotations add a separate owl:Axiom reification
		// of that triple, and nothing is pushed.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getSubject().accept(this);
		Node nodeSubject = m_StackNodes.pop();
		axiom.getObject().accept(this);
		Node nodeObject = m_StackNodes.pop();

		getGraph().add(new Triple(nodeSubject, nodeProperty, nodeObject));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeSubject, nodeProperty,
					nodeObject, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLObjectPropertyAssertionAxiom done");
	}

	@Override
	public void visit(OWLAsymmetricObjectPropertyAxiom axiom) {
		debug("Visit: OWLAsymmetricObjectPropertyAxiom starts");
		// A property characteristic becomes a single rdf:type triple on the property node, and the
		// reification copies that triple when the axiom is annotated. The functional, inverse
		// functional, irreflexive, transitive, symmetric and reflexive visits below follow the
		// same shape.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType,
				ms_nodeOwlAsymmetricProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfType,
					ms_nodeOwlAsymmetricProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLAsymmetricObjectPropertyAxiom ends");
	}

	@Override
	public void visit(OWLFunctionalObjectPropertyAxiom axiom) {
		debug("Visit: OWLFunctionalObjectPropertyAxiom starts");
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType, ms_nodeOwlFunctionalProperty));
		if ( axiom.getAnnotations().size() > 0 ) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfType, ms_nodeOwlFunctionalProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLFunctionalObjectPropertyAxiom ends");
	}

	/**
	 * This method will generate either a set of rdf statement predicated on the
	 * types of owl:propertyDisjointWith, or a set of triples employing
	 * owl:AllDisjointProperties ... the decision between the two methods will
	 * be based on the length of operands
	 */
	@Override
	public void visit(OWLDisjointObjectPropertiesAxiom axiom) {
		debug("Visit: OWLDisjointObjectPropertiesAxiom starts");

		// All property nodes are collected before either branch. {p, q, r} takes the list form: an
		// owl:AllDisjointProperties blank node whose owl:members list holds them all, annotated
		// directly and pushed. {p, q} takes the pairwise triple, reified if annotated.
		ArrayList<Node> alNodes = getObjects(axiom.getProperties().iterator(),
				"OWLObjectPropertyExpression", "OWLDisjointObjectPropertiesAxiom" );

		if (alNodes.size() > 2) {
			Node nodeTop = m_nodeFactory.getNewAnon();
			getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlAllDisjointProperties));
			getGraph().add(new Triple(nodeTop, ms_nodeOwlMembers, m_nodeFactory.getAnon()));
			if (axiom.getAnnotations().size() > 0)
				createAxiomAnnotation(nodeTop, axiom.getAnnotations().iterator());
			createSequence(alNodes);
			m_StackNodes.push(nodeTop);
		} else {
			// Reached for two properties or fewer; with fewer than two, alNodes.get(1) throws
			// IndexOutOfBoundsException.
			getGraph().add(new Triple(alNodes.get(0), ms_nodeOwlPropertyDisjointWith, alNodes.get(1)));
			if (axiom.getAnnotations().size() > 0) {
				Node nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, alNodes.get(0), ms_nodeOwlPropertyDisjointWith, alNodes.get(1), axiom.getAnnotations().iterator());
			}
		}
		debug("Visit: OWLDisjointObjectPropertiesAxiom done");
	}

	@Override
	public void visit(OWLObjectInverseOf property) {
		debug("Visit: OWLObjectInverseOf starts");

		// Produces an anonymous property expression x owl:inverseOf p, with no rdf:type triple,
		// and pushes x so enclosing restrictions and assertions use the blank node in place of a
		// named property. nodeTop is taken before the inner visit.
		Node nodeTop = m_nodeFactory.getNewAnon();
		property.getInverse().accept(this); // this will be a named object
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(new Triple(nodeTop, ms_nodeOwlInverseOf, nodeProperty));
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLObjectInverseOf done");
	}

	@Override
	public void visit(OWLInverseFunctionalObjectPropertyAxiom axiom) {
		debug("Visit: OWLInverseFunctionalObjectPropertyAxiom starts");

		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(
				new Triple(nodeProperty, ms_nodeRdfType, ms_nodeOwlInverseFunctionalProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfType,
					ms_nodeOwlInverseFunctionalProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLInverseFunctionalObjectPropertyAxiom done");
	}

	@Override
	public void visit(OWLInverseObjectPropertiesAxiom axiom) {
		debug("Visit: OWLInverseObjectPropertiesAxiom starts");

		// Writes p1 owl:inverseOf p2; the axiom's first/second order decides which node is the
		// subject.
		axiom.getFirstProperty().accept(this);
		Node nodePropertyOne = m_StackNodes.pop();
		axiom.getSecondProperty().accept(this);
		Node nodePropertyTwo = m_StackNodes.pop();

		getGraph().add(
				new Triple(nodePropertyOne, ms_nodeOwlInverseOf, nodePropertyTwo));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodePropertyOne,
					ms_nodeOwlInverseOf, nodePropertyTwo, axiom.getAnnotations()
							.iterator());
		}
		debug("Visit: OWLInverseObjectPropertiesAxiom done");
	}

	@Override
	public void visit(OWLIrreflexiveObjectPropertyAxiom axiom) {
		debug("Visit: OWLIrreflexiveObjectPropertyAxiom starts");

		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType,	ms_nodeOwlIrreflexiveProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfType, ms_nodeOwlIrreflexiveProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLIrreflexiveObjectPropertyAxiom done");
	}

	@Override
	public void visit(OWLTransitiveObjectPropertyAxiom axiom) {
		debug("Visit: OWLTransitiveObjectPropertyAxiom starts");

		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType, ms_nodeOwlTransitiveProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty,	ms_nodeRdfType, ms_nodeOwlTransitiveProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLTransitiveObjectPropertyAxiom done");
	}

	@Override
	public void visit(OWLSymmetricObjectPropertyAxiom axiom) {
		debug("Visit: OWLSymmetricObjectPropertyAxiom starts");

		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();

		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType, ms_nodeOwlSymmetricProperty));
		if ( axiom.getAnnotations().size() > 0 ) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfType, ms_nodeOwlSymmetricProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLSymmetricObjectPropertyAxiom done");
	}

	@Override
	public void visit(OWLObjectPropertyDomainAxiom axiom) {
		debug("Visit: OWLObjectPropertyDomainAxiom starts");

		// The domain may be any class expression; a complex one writes its own blank-node triples
		// during the visit, and the rdfs:domain triple points at that blank node.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getDomain().accept(this);
		Node nodeClass = m_StackNodes.pop();

		getGraph().add(new Triple(nodeProperty, ms_nodeRdfsDomain, nodeClass));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty,	ms_nodeRdfsDomain, nodeClass, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLObjectPropertyDomainAxiom done");
	}

	@Override
	public void visit(OWLObjectPropertyRangeAxiom axiom) {
		debug("Visit: OWLObjectPropertyRangeAxiom starts");

		// Same as the domain case, with rdfs:range and a class-expression range.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getRange().accept(this);
		Node nodeClass = m_StackNodes.pop();

		getGraph().add(new Triple(nodeProperty, ms_nodeRdfsRange, nodeClass));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfsRange, nodeClass, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLObjectPropertyRangeAxiom done");
	}

	@Override
	public void visit(OWLReflexiveObjectPropertyAxiom axiom) {
		debug("Visit: OWLReflexiveObjectPropertyAxiom starts");
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();

		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType, ms_nodeOwlReflexiveProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty,	ms_nodeRdfType, ms_nodeOwlReflexiveProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLReflexiveObjectPropertyAxiom done");
	}

	@Override
	public void visit(OWLNegativeObjectPropertyAssertionAxiom axiom) {
		debug("Visit: OWLNegativeObjectPropertyAssertionAxiom starts");

		// RDF has no single-triple form for a negated fact, so an owl:NegativePropertyAssertion
		// blank node carries sourceIndividual, assertionProperty and targetIndividual. Annotations
		// go straight onto that node rather than through an owl:Axiom reification, and the node is
		// pushed.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getSubject().accept(this);
		Node nodeSubject = m_StackNodes.pop();
		axiom.getObject().accept(this);
		Node nodeObject = m_StackNodes.pop();

		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlNegativePropertyAssertion));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlSourceIndividualn, nodeSubject));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlAssertionProperty, nodeProperty));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlTargetIndividual, nodeObject));
		if (axiom.getAnnotations().size() > 0)
			createAxiomAnnotation(nodeTop, axiom.getAnnotations().iterator());
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLNegativeObjectPropertyAssertionAxiom done");
	}

	@Override
	public void visit(OWLDataPropertyRangeAxiom axiom) {
		debug("Visit: OWLDataPropertyRangeAxiom starts");

		// The range is a data-range node: a datatype IRI or the blank node of a composed data
		// range.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getRange().accept(this);
		Node nodeDataRange = m_StackNodes.pop();

		getGraph().add(
				new Triple(nodeProperty, ms_nodeRdfsRange, nodeDataRange));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty,
					ms_nodeRdfsRange, nodeDataRange, axiom.getAnnotations()
							.iterator());
		}
		debug("Visit: OWLDataPropertyRangeAxiom done");
	}

	@Override
	public void visit(OWLDataSomeValuesFrom node) {
		debug("Visit: OWLDataSomeValuesFrom starts");

		// The filler is a data range rather than a class; the restriction shape matches the object
		// case.
		node.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		node.getFiller().accept(this);
		Node nodeRange = m_StackNodes.pop();

		// add triples
		createRestriction(nodeProperty, ms_nodeOwlSomeValuesFrom, nodeRange);
		debug("Visit: OWLDataSomeValuesFrom done");
	}

	@Override
	public void visit(OWLDataAllValuesFrom node) {
		debug("Visit: OWLDataAllValuesFrom starts");

		node.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		node.getFiller().accept(this);
		Node nodeRange = m_StackNodes.pop();

		// add triples
		createRestriction(nodeProperty, ms_nodeOwlAllValuesFrom, nodeRange);
		debug("Visit: OWLDataAllValuesFrom done");
	}

	@Override
	public void visit(OWLDataHasValue node) {
		debug("Visit: OWLDataHasValue starts");

		node.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		// The value is a literal, so owl:hasValue points at a literal node.
		node.getValue().accept(this);
		Node nodeLiteral = m_StackNodes.pop();

		// add triples
		createRestriction(nodeProperty, ms_nodeOwlHasValue, nodeLiteral);
		debug("Visit: OWLDataHasValue done");
	}

	@Override
	public void visit(OWLDataExactCardinality desc) {
		debug("Visit: OWLDataExactCardinality starts");
		// Unlike the object case, the filler is always visited, and qualification is decided by
		// comparing the resulting node with rdfs:Literal's URI. DataExactCardinality(1 p
		// rdfs:Literal) gives owl:cardinality "1", while filler xsd:string gives
		// owl:qualifiedCardinality "1" with owl:onDataRange xsd:string.
		desc.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		desc.getFiller().accept(this);
		Node nodeRange = m_StackNodes.pop();
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral(
				String.valueOf(desc.getCardinality()), null,
				XSDDatatype.XSDnonNegativeInteger);

		// hasURI is false for blank nodes, so composed data ranges always take the qualified
		// branch.
		if (nodeRange.hasURI(ms_nodeRdfsLiteral.getURI()))
			createRestriction(nodeProperty, ms_nodeOwlCardinality, nodeLiteral);
		else
			createRestriction(nodeProperty, ms_nodeOwlQualifiedCardinality,	nodeLiteral,
					ms_nodeOwlOnDataRange, nodeRange);
		debug("Visit: OWLDataExactCardinality done");
	}

	@Override
	public void visit(OWLDataMaxCardinality desc) {
		debug("Visit: OWLDataMaxCardinality starts");
		// Same rdfs:Literal test as the exact case, choosing owl:maxCardinality or
		// owl:maxQualifiedCardinality with owl:onDataRange.
		desc.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		desc.getFiller().accept(this);
		Node nodeRange = m_StackNodes.pop();
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral(
				String.valueOf(desc.getCardinality()), null,
				XSDDatatype.XSDnonNegativeInteger);

		if (nodeRange.hasURI(ms_nodeRdfsLiteral.getURI()))
			createRestriction(nodeProperty, ms_nodeOwlMaxCardinality, nodeLiteral);
		else
			createRestriction(nodeProperty,
					ms_nodeOwlMaxQualifiedCardinality, nodeLiteral,
					ms_nodeOwlOnDataRange, nodeRange);
		debug("Visit: OWLDataMaxCardinality done");
	}

	@Override
	public void visit(OWLDataMinCardinality desc) {
		debug("Visit: OWLDataMinCardinality starts");
		// Same rdfs:Literal test, choosing owl:minCardinality or owl:minQualifiedCardinality with
		// owl:onDataRange.
		desc.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		desc.getFiller().accept(this);
		Node nodeRange = m_StackNodes.pop();
		Node nodeLiteral = org.apache.jena.graph.NodeFactory.createLiteral(
				String.valueOf(desc.getCardinality()), null,
				XSDDatatype.XSDnonNegativeInteger);

		if (nodeRange.hasURI(ms_nodeRdfsLiteral.getURI()))
			createRestriction(nodeProperty, ms_nodeOwlMinCardinality, nodeLiteral);
		else
			createRestriction(nodeProperty,
					ms_nodeOwlMinQualifiedCardinality, nodeLiteral,
					ms_nodeOwlOnDataRange, nodeRange);
		debug("Visit: OWLDataMinCardinality done");
	}

	@Override
	public void visit(OWLDataPropertyDomainAxiom axiom) {
		debug("Visit: OWLDataPropertyDomainAxiom starts");
		// Same as the object-property domain; the domain is a class expression even though the
		// property is a data property.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getDomain().accept(this);
		Node nodeClass = m_StackNodes.pop();

		// add triples
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfsDomain, nodeClass));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeProperty, ms_nodeRdfsDomain, nodeClass, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLDataPropertyDomainAxiom done");
	}

	@Override
	public void visit(OWLDataPropertyAssertionAxiom axiom) {
		debug("Visit: OWLDataPropertyAssertionAxiom starts");
		// The object is a literal node from visit(OWLLiteral); otherwise this matches the object
		// property assertion.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getSubject().accept(this);
		Node nodeSubject = m_StackNodes.pop();
		axiom.getObject().accept(this);
		Node nodeObject = m_StackNodes.pop();

		getGraph().add(new Triple(nodeSubject, nodeProperty, nodeObject));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeSubject, nodeProperty, nodeObject,	axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLDataPropertyAssertionAxiom done");
	}

	@Override
	public void visit(OWLFunctionalDataPropertyAxiom axiom) {
		debug("Visit: OWLFunctionalDataPropertyAxiom starts");
		// Uses the same owl:FunctionalProperty type as the object-property case.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfType, ms_nodeOwlFunctionalProperty));
		if ( axiom.getAnnotations().size()> 0 ) {
			Node nodeAnnotation = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnnotation, nodeProperty, ms_nodeRdfType,	ms_nodeOwlFunctionalProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLFunctionalDataPropertyAxiom done");
	}

	@Override
	public void visit(OWLNegativeDataPropertyAssertionAxiom axiom) {
		debug("Visit: OWLNegativeDataPropertyAssertionAxiom starts");
		// Same as the negative object assertion, except the literal goes under owl:targetValue
		// instead of owl:targetIndividual.
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getSubject().accept(this);
		Node nodeSubject = m_StackNodes.pop();
		axiom.getObject().accept(this);
		Node nodeObject = m_StackNodes.pop();

		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlNegativePropertyAssertion));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlSourceIndividualn, nodeSubject));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlAssertionProperty, nodeProperty));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlTargetValue, nodeObject));
		if (axiom.getAnnotations().size() > 0)
			createAxiomAnnotation(nodeTop, axiom.getAnnotations().iterator());
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLNegativeDataPropertyAssertionAxiom done");
	}

	@Override
	public void visit(OWLDisjointDataPropertiesAxiom axiom) {
		debug("Visit: OWLDisjointDataPropertiesAxiom starts");

		ArrayList<Node> alNodes = getObjects(axiom.getProperties().iterator(),
				"OWLDataPropertyExpression", 
				"OWLDisjointDataPropertiesAxiom");

		// Tests for exactly two rather than more than two. {p, q} gives p owl:propertyDisjointWith
		// q, and any other count, including zero or one, takes the owl:AllDisjointProperties list
		// form and pushes its node.
		if ( alNodes.size() == 2 ) {
			getGraph().add(new Triple(alNodes.get(0), ms_nodeOwlPropertyDisjointWith, alNodes.get(1)));
			if ( axiom.getAnnotations().size() > 0 ) {
				Node nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, alNodes.get(0), ms_nodeOwlPropertyDisjointWith, alNodes.get(1), axiom.getAnnotations().iterator());
			}
		} else {
			Node nodeTop = m_nodeFactory.getNewAnon();
			getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlAllDisjointProperties));
			getGraph().add(new Triple(nodeTop, ms_nodeOwlMembers, m_nodeFactory.getAnon()));
			if ( axiom.getAnnotations().size() > 0 )
				createAxiomAnnotation(nodeTop, axiom.getAnnotations().iterator());
			createSequence(alNodes);
			m_StackNodes.push(nodeTop);
		}
		debug("Visit: OWLDisjointDataPropertiesAxiom done");
	}

	@Override
	public void visit(OWLDataComplementOf node) {
		debug("Visit: OWLDataComplementOf starts");
		// A datatype complement is typed rdfs:Datatype and points through owl:datatypeComplementOf
		// at the complemented range.
		node.getDataRange().accept(this);
		Node nodeRange = m_StackNodes.pop();

		// add triples
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeRdfsDatatype));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlDatatypeComplementOf, nodeRange));
		// push value and finish
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLDataComplementOf ends");
	}

	@Override
	public void visit(OWLDataOneOf node) {
		debug("Visit: OWLDataOneOf starts");

		// Literal enumerations are listed under owl:oneOf on a blank node typed rdfs:Datatype.
		ArrayList<Node> alNodes = getObjects(node.getValues().iterator(), "OWLLiteral", "OWLDataOneOf");
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeRdfsDatatype));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlOneOf,	m_nodeFactory.getAnon()));
		createSequence(alNodes);
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLDataOneOf done");
	}

	@Override
	public void visit(OWLDataIntersectionOf node) {
		debug("Visit: OWLDataIntersectionOf starts");

		// Same list shape as the class intersection, typed rdfs:Datatype with data-range operands.
		ArrayList<Node> alNodes = getObjects(node.getOperands().iterator(), "OWLDataRange", "OWLDataIntersectionOf");
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeRdfsDatatype));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlIntersectionOf, m_nodeFactory.getAnon()));
		createSequence(alNodes);
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLDataIntersectionOf done");
	}

	@Override
	public void visit(OWLDataUnionOf node) {
		debug("Visit: OWLDataUnionOf starts");

		// Same as the data intersection, with owl:unionOf.
		ArrayList<Node> alNodes = getObjects(node.getOperands().iterator(), "OWLDataRange", "OWLDataUnionOf");
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeRdfsDatatype));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlUnionOf, m_nodeFactory.getAnon()));
		createSequence(alNodes);
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLDataUnionOf done");
	}

	@Override
	public void visit(OWLDatatypeRestriction node) {
		debug("Visit: OWLDatatypeRestriction starts");
		
		// getFacetRestrictions() is iterated twice, once for facet IRIs and once for their values,
		// and createValues pairs them by position, so both passes must give the same order.
		// xsd:integer with minInclusive 0 and maxExclusive 10 gives two facet blank nodes, then t
		// rdf:type rdfs:Datatype, t owl:onDatatype xsd:integer, and t owl:withRestrictions
		// pointing at a list of the two facet nodes.
		ArrayList<Node> alFacets = getObjects(node.getFacetRestrictions().iterator(), "OWLFacetRestriction", "OWLDatatypeRestriction");
		ArrayList<Node> alLiterals = getObjects(node.getFacetRestrictions().iterator(), "FacetValue", "OWLDatatypeRestriction");
		ArrayList<Node> alNodes = createValues(alFacets, alLiterals);
		
		// The facet blank nodes already exist at this point, so they are created before nodeTop
		// and before the list head.
		node.getDatatype().accept(this);
		Node nodeDatatype = m_StackNodes.pop();
		Node nodeTop = m_nodeFactory.getNewAnon();
		getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeRdfsDatatype));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlOnDatatype, nodeDatatype));
		getGraph().add(new Triple(nodeTop, ms_nodeOwlWithRestrictions, m_nodeFactory.getAnon()));
		createSequence(alNodes);
		m_StackNodes.push(nodeTop);
		debug("Visit: OWLDatatypeRestriction done");
	}

	@Override
	public void visit(OWLDatatypeDefinitionAxiom axiom) {
		debug("Visit: OWLDatatypeDefinitionAxiom starts");
		
		// Emits datatype owl:equivalentClass range; this visit does not reify the axiom's
		// annotations and pushes nothing.
		axiom.getDatatype().accept(this);
		Node nodeDatatype = m_StackNodes.pop();
		axiom.getDataRange().accept(this);
		Node nodeRange = m_StackNodes.pop();
		getGraph().add(new Triple(nodeDatatype, ms_nodeOwlEquivalentClass, nodeRange));
		debug("Visit: OWLDatatypeDefinitionAxiom done");
	}

	@Override
	public void visit(OWLSameIndividualAxiom axiom) {
		debug("Visit: OWLSameIndividualAxiom starts");

		// {a, b, c} gives a owl:sameAs b and b owl:sameAs c through createEquivalence.
		ArrayList<Node> alNodes = getObjects(axiom.getIndividuals().iterator(), "OWLIndividual", "OWLSameIndividualAxiom");
		createEquivalence(alNodes, ms_nodeOwlSameAs, "OWLSameIndividualAxiom", axiom.getAnnotations());

		debug("Visit: OWLSameIndividualAxiom done");
	}

	@Override
	public void visit(OWLDifferentIndividualsAxiom axiom) {
		debug("Visit: OWLDifferentIndividualsAxiom starts");
		ArrayList<Node> alNodes = getObjects(axiom.getIndividuals().iterator(), "OWLIndividual", "OWLDifferentIndividualsAxiom");
		
		// {a, b} gives a owl:differentFrom b. Any other count builds an owl:AllDifferent node
		// whose owl:members list is written before the annotations are attached to it, and that
		// node is pushed.
		if (alNodes.size() == 2) {
			getGraph().add(new Triple(alNodes.get(0), ms_nodeOwlDifferentFrom, alNodes.get(1)));
			if (axiom.getAnnotations().size() > 0) {
				Node nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, alNodes.get(0),
						ms_nodeOwlDifferentFrom, alNodes.get(1), axiom.getAnnotations().iterator());
			}
		} else {
			Node nodeTop = m_nodeFactory.getNewAnon();
			// The list head is captured before createSequence runs, as in the other list builders.
			Node nodeFirst = m_nodeFactory.getAnon();
			getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlAllDifferent));
			getGraph().add(new Triple(nodeTop, ms_nodeOwlMembers, nodeFirst));
			createSequence(alNodes);
			if (axiom.getAnnotations().size() > 0)
				createAxiomAnnotation(nodeTop, axiom.getAnnotations().iterator());
			m_StackNodes.push(nodeTop);
		}
		debug("Visit: OWLDifferentIndividualsAxiom done");
	}

	@Override
	public void visit(OWLClassAssertionAxiom axiom) {
		debug("Visit: OWLClassAssertionAxiom starts");

		// The class expression may be complex, so the individual can be typed with a restriction
		// or other blank node.
		axiom.getIndividual().accept(this);
		Node nodeIndndividual = m_StackNodes.pop();
		axiom.getClassExpression().accept(this);
		Node nodeClass = m_StackNodes.pop();
		
		getGraph().add(new Triple(nodeIndndividual, ms_nodeRdfType, nodeClass));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeIndndividual,	ms_nodeRdfType, nodeClass, axiom.getAnnotations().iterator());
		}

		debug("Visit: OWLClassAssertionAxiom done");
	}

	@Override
	public void visit(OWLDisjointClassesAxiom axiom) {
		debug("Visit: OWLDisjointClassesAxiom starts");
		
		// Same split as disjoint data properties: exactly two gives owl:disjointWith, and any
		// other count gives owl:AllDisjointClasses with an owl:members list.
		ArrayList<Node> alNodes = getObjects(axiom.getClassExpressions().iterator(),
				"OWLClassExpression", "OWLDisjointClassesAxiom");

		if ( alNodes.size() == 2 ) {
			getGraph().add(new Triple(alNodes.get(0), ms_nodeOwlDisjointWith, alNodes.get(1)));
			if ( axiom.getAnnotations().size() > 0 ) {
				Node nodeAnn = m_nodeFactory.getNewAnon();
				createAxiomAnnotation(nodeAnn, alNodes.get(0), ms_nodeOwlDisjointWith, alNodes.get(1), axiom.getAnnotations().iterator());
			}
		} else {
			Node nodeTop = m_nodeFactory.getNewAnon();
			getGraph().add(new Triple(nodeTop, ms_nodeRdfType, ms_nodeOwlAllDisjointClasses));
			getGraph().add(new Triple(nodeTop, ms_nodeOwlMembers, m_nodeFactory.getAnon()));
			if ( axiom.getAnnotations().size() > 0 )
				createAxiomAnnotation(nodeTop, axiom.getAnnotations().iterator());
			createSequence(alNodes);
			m_StackNodes.push(nodeTop);
		}
		debug("Visit: OWLDisjointClassesAxiom done");
	}

	@Override
	public void visit(OWLSubClassOfAxiom axiom) {
		debug("Visit: OWLSubClassOfAxiom starts");

		// Either side may be a complex expression whose blank-node triples are written during its
		// visit, before the rdfs:subClassOf link.
		axiom.getSubClass().accept(this);
		Node nodeSubClass = m_StackNodes.pop();
		axiom.getSuperClass().accept(this);
		Node nodeSupClass = m_StackNodes.pop();

		getGraph().add(new Triple(nodeSubClass, ms_nodeRdfsSubClassOf, nodeSupClass));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeSubClass, ms_nodeRdfsSubClassOf, nodeSupClass, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLSubClassOfAxiom done");
	}

	@Override
	public void visit(OWLSubObjectPropertyOfAxiom axiom) {
		debug("Visit: OWLSubObjectPropertyOfAxiom starts");
		// The sub property may be an inverse expression, which makes the subject the owl:inverseOf
		// blank node.
		axiom.getSubProperty().accept(this);
		Node nodeSubProperty = m_StackNodes.pop();
		axiom.getSuperProperty().accept(this);
		Node nodeSuperProperty = m_StackNodes.pop();

		getGraph().add(new Triple(nodeSubProperty, ms_nodeRdfsSubPropertyOf, nodeSuperProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeSubProperty, ms_nodeRdfsSubPropertyOf,
					nodeSuperProperty, axiom.getAnnotations()
							.iterator());
		}
		debug("Visit: OWLSubObjectPropertyOfAxiom done");
	}

	@Override
	public void visit(OWLSubDataPropertyOfAxiom axiom) {
		debug("Visit: OWLSubDataPropertyOfAxiom starts");
		axiom.getSubProperty().accept(this);
		Node nodeSubProperty = m_StackNodes.pop();
		axiom.getSuperProperty().accept(this);
		Node nodeSuperProperty = m_StackNodes.pop();

		getGraph().add(new Triple(nodeSubProperty, ms_nodeRdfsSubPropertyOf, nodeSuperProperty));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeSubProperty, ms_nodeRdfsSubPropertyOf,
					nodeSuperProperty, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLSubDataPropertyOfAxiom done");
	}
	
	public void visit ( OWLSubAnnotationPropertyOfAxiom axiom ) {
		debug("Visit: OWLSubAnnotationPropertyOfAxiom starts");
		// Unlike the object and data sub-property visits, this one does not reify annotations on
		// the axiom.
		axiom.getSubProperty().accept(this);
		Node nodeSubProperty = m_StackNodes.pop();
		axiom.getSuperProperty().accept(this);
		Node nodeSuperProperty = m_StackNodes.pop();
		
		getGraph().add(new Triple(nodeSubProperty, ms_nodeRdfsSubPropertyOf, nodeSuperProperty));
		debug("Visit: OWLSubAnnotationPropertyOfAxiom done");
	}

	@Override
	public void visit(OWLSubPropertyChainOfAxiom axiom) {
		debug("Visit: OWLSubPropertyChainOfAxiom starts");
		// Chain members are collected in axiom order, since order is significant for chains, and
		// the list hangs off the super property. hasParent then hasBrother sub-property of
		// hasUncle gives hasUncle owl:propertyChainAxiom (hasParent hasBrother).
		ArrayList<Node> alNodes = getObjects(axiom.getPropertyChain().iterator(), "OWLObjectPropertyExpression", "OWLSubPropertyChainOfAxiom");
		axiom.getSuperProperty().accept(this);
		Node nodeSuperProperty = m_StackNodes.pop();

		// The node returned by this getNewAnon is discarded; only getAnon's node is used, as list
		// head and as the annotated target.
		m_nodeFactory.getNewAnon();
		Node nodeTarget = m_nodeFactory.getAnon();
		getGraph().add( new Triple( nodeSuperProperty, ms_nodeOwlPropertyChainAxiom, nodeTarget ) );
		createSequence(alNodes);
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeSuperProperty, ms_nodeOwlPropertyChainAxiom, nodeTarget,	axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLSubPropertyChainOfAxiom done");
	}

	@Override
	public void visit(OWLEquivalentClassesAxiom axiom) {
		debug("Visit: OWLEquivalentClassesAxiom starts");

		// A, B and C equivalent gives A owl:equivalentClass B and B owl:equivalentClass C, each
		// reified separately when annotated.
		ArrayList<Node> alNodes = getObjects(axiom.getClassExpressions().iterator(), "OWLClassExpression", "OWLEquivalentClassesAxiom");
		createEquivalence(alNodes, ms_nodeOwlEquivalentClass, "OWLEquivalentClassesAxiom", axiom.getAnnotations());

		debug("Visit: OWLEquivalentClassesAxiom done");
	}

	@Override
	public void visit(OWLEquivalentObjectPropertiesAxiom axiom) {
		debug("Visit: OWLEquivalentObjectPropertiesAxiom starts");

		// Chains owl:equivalentProperty the same way; the data-property variant below uses the
		// same predicate.
		ArrayList<Node> alNodes = getObjects(axiom.getProperties().iterator(), "OWLObjectPropertyExpression", "OWLEquivalentObjectPropertiesAxiom");
		createEquivalence(alNodes, ms_nodeOwlEquivalentProperty, "OWLEquivalentObjectPropertiesAxiom", axiom.getAnnotations());

		debug("Visit: OWLEquivalentObjectPropertiesAxiom done");
	}

	@Override
	public void visit(OWLEquivalentDataPropertiesAxiom axiom) {
		debug("Visit: OWLEquivalentDataPropertiesAxiom starts");

		ArrayList<Node> alNodes = getObjects(axiom.getProperties().iterator(), "OWLDataPropertyExpression", "OWLEquivalentDataPropertiesAxiom");
		createEquivalence(alNodes, ms_nodeOwlEquivalentProperty, "OWLEquivalentDataPropertiesAxiom", axiom.getAnnotations());

		debug("Visit: OWLEquivalentDataPropertiesAxiom done");
	}

	@Override
	public void visit(OWLAnnotationAssertionAxiom axiom) {
		debug("visit: OWLAnnotationAssertionAxiom starts");

		// The subject is an IRI or anonymous individual, so the triple is written directly on it;
		// annotations on the assertion itself are reified with owl:Axiom.
		axiom.getSubject().accept(this);
		Node nodeAnnotationSource = m_StackNodes.pop();
		axiom.getProperty().accept(this);
		Node nodeAnnotationProperty = m_StackNodes.pop();
		axiom.getValue().accept(this);
		Node nodeAnnotationValue = m_StackNodes.pop();
		getGraph().add(new Triple(nodeAnnotationSource, nodeAnnotationProperty, nodeAnnotationValue));
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeAnnotationSource,
					nodeAnnotationProperty, nodeAnnotationValue, axiom
							.getAnnotations().iterator());
		}
		debug("Visit: OWLAnnotationAssertionAxiom done");
	}

	@Override
	public void visit(OWLAnnotation annotation) {
		// Handles ontology-level annotations: the subject comes from getOrCreateOntologyNode, so
		// without an earlier visit(OWLOntology) or setOntologyID the triple lands on m_nAnonOntId.
		// Nothing is pushed.
		Node nodeAnnotationProperty, nodeAnnotationValue;
		debug("Visit: OWLAnnotation starts");

		annotation.getProperty().getIRI().accept(this);
		nodeAnnotationProperty = m_StackNodes.pop();
		annotation.getValue().accept(this);
		nodeAnnotationValue = m_StackNodes.pop();
		getGraph().add(new Triple(getOrCreateOntologyNode(), nodeAnnotationProperty,nodeAnnotationValue));
		debug("Visit: OWLAnnotation done");
	}

	@Override
	public void visit(OWLAnnotationPropertyDomainAxiom axiom) {
		// Annotation-property domain and range become plain rdfs:domain and rdfs:range triples;
		// axiom annotations are not reified for either.
		debug("Visit: OWLAnnotationPropertyDomainAxiom starts");
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getDomain().accept(this);
		Node nodeDomain = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfsDomain, nodeDomain));
		debug("Visit: OWLAnnotationPropertyDomainAxiom done");
	}

	@Override
	public void visit(OWLAnnotationPropertyRangeAxiom axiom) {
		debug("visit: OWLAnnotationPropertyRangeAxiom starts");
		axiom.getProperty().accept(this);
		Node nodeProperty = m_StackNodes.pop();
		axiom.getRange().accept(this);
		Node nodeDomain = m_StackNodes.pop();
		getGraph().add(new Triple(nodeProperty, ms_nodeRdfsRange, nodeDomain));
		debug("visit: OWLAnnotationPropertyRangeAxiom done");
	}

	@Override
	public void visit(OWLOntology ontology) {
		// Writes only the ontology header: rdf:type owl:Ontology, an optional owl:versionIRI and
		// one owl:imports per import; axioms are not visited here. A named ontology overwrites
		// m_nOntologyId so later OWLAnnotation visits attach to it.
		Node nodeOntology;
		Node nodeVersion;
		Node nodeImport;
		debug("Visit: OWLOntology starts");
		
		if ( ontology.getOntologyID().getOntologyIRI().isPresent() ) {
			ontology.getOntologyID().getOntologyIRI().get().accept(this);
			nodeOntology = m_StackNodes.pop();
			m_nOntologyId = nodeOntology;
			getGraph().add( new Triple( nodeOntology, ms_nodeRdfType, ms_nodeOwlOntology ) );
			// The version IRI is read only when the ontology IRI is present.
			if ( ontology.getOntologyID().getVersionIRI().isPresent() ) {
				ontology.getOntologyID().getVersionIRI().get().accept(this);
				nodeVersion = m_StackNodes.pop();
				getGraph().add( new Triple( nodeOntology, ms_nodeOwlVersionIri, nodeVersion ) );
			}
		} else  {
			// Anonymous ontology: the owl:Ontology type goes on the stored node or on the
			// m_nAnonOntId fallback, and no version IRI is written.
			getOrCreateOntologyNode();
			getGraph().add( new Triple( m_nOntologyId, ms_nodeRdfType, ms_nodeOwlOntology) );
		}

		// handle owl import triples
		Iterator<OWLImportsDeclaration>  itImports = ontology.getImportsDeclarations().iterator();
		
		// Import subjects come from getOrCreateOntologyNode, which by now returns the node chosen
		// above.
		while ( itImports.hasNext() ) {
			itImports.next().getIRI().accept(this);
			nodeImport = m_StackNodes.pop();
			getGraph().add(new Triple(getOrCreateOntologyNode(), ms_nodeOwlImports, nodeImport));
		}
		debug("Visit: OWLOntology done");
	}

	@Override
	public void visit(OWLDisjointUnionAxiom axiom) {
		debug("Visit: OWLDisjointUnionAxiom starts");

		// Writes C owl:disjointUnionOf followed by the list of operands. As with the property
		// chain, the getNewAnon result is discarded and getAnon's node is both the list head and
		// the annotated target.
		axiom.getOWLClass().accept(this);
		Node nodeClass = m_StackNodes.pop();

		ArrayList<Node> alNodes = getObjects(axiom.getClassExpressions().iterator(),
				"OWLClassExpression", "OWLDisjointUnionAxiom");

		m_nodeFactory.getNewAnon();
		Node Target = m_nodeFactory.getAnon();
		getGraph().add(new Triple(nodeClass, ms_nodeOwlDisjointUnionOf, Target));
		createSequence(alNodes);
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeClass, ms_nodeOwlDisjointUnionOf, Target, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLDisjointUnionAxiom done");
	}

	@Override
	public void visit(OWLHasKeyAxiom axiom) {
		debug("Visit: OWLHasKeyAxiom starts");
		// Key properties may mix object and data properties, so the generic OWLPropertyExpression
		// branch of getObjects is used; the result is C owl:hasKey followed by the property list.
		axiom.getClassExpression().accept(this);
		Node nodeClass = m_StackNodes.pop();
		ArrayList<Node> alNodes = getObjects(axiom.getPropertyExpressions().iterator(),
			"OWLPropertyExpression", "OWLEquivalentObjectPropertiesAxiom");
		m_nodeFactory.getNewAnon();
		Node Target = m_nodeFactory.getAnon();
		getGraph().add(new Triple(nodeClass, ms_nodeOwlHasKey, Target));
		createSequence(alNodes);
		if (axiom.getAnnotations().size() > 0) {
			Node nodeAnn = m_nodeFactory.getNewAnon();
			createAxiomAnnotation(nodeAnn, nodeClass, ms_nodeOwlHasKey,	Target, axiom.getAnnotations().iterator());
		}
		debug("Visit: OWLHasKeyAxiom done");
	}

	/**
	 * SWRL rules and their parts produce no triples and push nothing.
	 */
	@Override
	public void visit(SWRLRule rule) {
		// Do nothing
	}

	@Override
	public void visit(SWRLClassAtom classAtom) {
		// Do nothing
	}

	@Override
	public void visit(SWRLDataRangeAtom dataRangeAtom) {
		// Do nothing
	}

	@Override
	public void visit(SWRLObjectPropertyAtom objectPropertyAtom) {
		// Do nothing
	}

	@Override
	public void visit(SWRLDataPropertyAtom dataPropertyAtom) {
		// Do nothing
	}

	@Override
	public void visit(SWRLBuiltInAtom builtInAtom) {
		// Do nothing
	}

	@Override
	public void visit(SWRLVariable variable) {
		// Do nothing
	}

	@Override
	public void visit(SWRLIndividualArgument individualArgument) {
		// Do nothing
	}

	@Override
	public void visit(SWRLLiteralArgument literalArgument) {
		// Do nothing
	}

	@Override
	public void visit(SWRLSameIndividualAtom sameIndividualAtom) {
		// Do nothing
	}
	@Override
	public void visit(SWRLDifferentIndividualsAtom differentIndividualsAtom) {
		// Do nothing
	}


}
