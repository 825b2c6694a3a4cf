/*
 * Collects reasoner results for an ontology into a Jena model. saveInference first hands the given
 * ontology to an OWLVisitorImpl that writes into the model's graph. It then walks the classes,
 * object properties, data properties and named individuals of the workspace's active ontology,
 * asks the current reasoner for related entities, builds axioms with the data factory and passes
 * each one to that same visitor. A timeout in seconds, checked by checkTime after every step, can
 * end the walk early and return the partial model; a timeout of zero means no limit. When debug
 * logging is on, the inferred names are also gathered into text sections and printed at the end.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.parser.OWLVisitorImpl;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.protege.editor.owl.model.OWLWorkspace;
import org.protege.editor.owl.model.inference.OWLReasonerManager;
import org.protege.editor.owl.model.inference.ReasonerStatus;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDifferentIndividualsAxiom;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLSameIndividualAxiom;

/**
 * Perform inferencing tasks on a ontology
 *
 */
public class InferenceSaver {
	
	/**
	 * Shared logger from AgnesDebugUtils.getInstance(). Its isDebugEnabled result decides whether
	 * the text listings in saveInference are built and printed. log and error record each step and
	 * each caught exception.
	 */
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/**
	 * Check elapsed time against timeout setting
	 * @param lStart
	 * @param iTimeOut
	 * @return elapsed time < timeout setting
	 */
	private boolean checkTime(long lStart, int iTimeOut) {
		
		// Wall-clock milliseconds, read on every call, so each check measures from the same lStart
		// that saveInference recorded once.
		long lCurrentTime = System.currentTimeMillis();
		// Elapsed milliseconds are divided by 1000 before the comparison, so 25,000 ms since lStart
		// gives 25, which passes an iTimeOut of 30. The int cast truncates, so 25,999 ms also gives
		// 25.
		int iSeconds = (int)((lCurrentTime - lStart) / 1000L);
		// The test is strictly below the limit. With iTimeOut 30, 29 elapsed seconds continue and
		// 30 stop. A negative iTimeOut makes this false on the first call.
		if (iSeconds < iTimeOut)
			return true;
		else
			return false;
	}
	
	/**
	 * Perform inferencing on the ontology
	 * @param ontology to perform inferencing on
	 * @param owlWorkspace that has inferencing turned on
	 * @param iTimeOut
	 * @return Jena model
	 */
	public Model saveInference(OWLOntology ontology, OWLWorkspace owlWorkspace, int iTimeOut){
		
		// Method name passed to every log and error call so the entries from this run can be
		// grouped.
		String szMethod = "saveInference";
		m_logger.log(szMethod, "Started");
		
		// Only a timeout of exactly 0 disables the time checks. A negative value is not treated as
		// unlimited. With -1, checkTime computes 0 < -1, which is false, so the run stops after
		// the first reasoner step.
		boolean bInfinite = false;
		// Set only from checkTime results. Every check is followed at once by an early return when
		// it turns false, so the loop tests never see it false.
		boolean bContinue = true;
		boolean bComplete = false; // Passed as the reasoner's "direct" flag: indirect results are included too
		// Taken before the model is built and the ontology is visited, so that work also counts
		// against the timeout.
		long lStartTime = System.currentTimeMillis();
		
		if (iTimeOut == 0)
			bInfinite = true;
		
	    // Any exception thrown outside the per-step try blocks, for example while building the
	    // model, visiting the ontology or reaching the reasoner manager, lands in the final catch,
	    // and the method then returns null instead of a model.
	    try {	        
	    	
	    	 // This model is returned on every path except an exception caught by the outer
	    	 // handler. This includes timeouts and the case where the reasoner is not ready.
	    	 Model jenaModel = ModelFactory.createDefaultModel();
	         // The visitor writes into this model's graph. Every inferred axiom below is delivered
	         // through accept(ovi), so all results end up in the same graph.
	         OWLVisitorImpl ovi = new OWLVisitorImpl(jenaModel.getGraph());
	    	    
	         // The given ontology is visited before any reasoning. Its content is therefore
	         // already in the model when the method returns early because of a timeout or a
	         // reasoner that is not ready.
	         ovi.visit(ontology);
	         
	         // One text section per kind of result: 0 subclasses, 1 sub object properties, 2 sub
	         // data properties, 3 same individuals, 4 types, 5 object property domains, 6 ranges,
	         // 7 different individuals, 8 inverses, 9 equivalent object properties, 10 equivalent
	         // data properties, 11 equivalent classes, 12 disjoint classes, 13 disjoint object
	         // properties, 14 disjoint data properties, 15 data property domains.
	         String[] szResults = new String[16];

	         // Entries are set to empty strings only when debug is on; otherwise they stay null.
	         // Every later append and the final printout are guarded by the same isDebugEnabled
	         // test.
	         if (m_logger.isDebugEnabled())	         
	         for (int iCount=0;iCount<szResults.length;iCount++)
	        	 szResults[iCount] = "";
	         
	         // Entities are read from the workspace's active ontology, not from the ontology
	         // parameter. Each iterator is created once and consumed by exactly one loop below.
	         final Iterator<OWLClass>				classes = owlWorkspace.getOWLModelManager().getActiveOntology().getClassesInSignature().iterator();
	         final Iterator<OWLObjectProperty>		objects = owlWorkspace.getOWLModelManager().getActiveOntology().getObjectPropertiesInSignature().iterator();
	         final Iterator<OWLDataProperty>			data    = owlWorkspace.getOWLModelManager().getActiveOntology().getDataPropertiesInSignature().iterator();
	         final Iterator<OWLNamedIndividual>		individuals = owlWorkspace.getOWLModelManager().getActiveOntology().getIndividualsInSignature().iterator(); 
	         // The factory builds axioms that are only handed to the visitor; nothing here adds
	         // them to an ontology.
	         final OWLDataFactory 					factory = owlWorkspace.getOWLModelManager().getOWLOntologyManager().getOWLDataFactory();
	         OWLReasonerManager 					reasonerManager = owlWorkspace.getOWLModelManager().getOWLReasonerManager();
	         
	         // Without an initialized reasoner no inference is attempted. The model holds only
	         // what the visit of the ontology produced.
	         if (reasonerManager.getReasonerStatus() != ReasonerStatus.INITIALIZED) {
	        	m_logger.log(szMethod, "saveInference: done");
	        	return jenaModel;
	         }
	         
	         // For each class in ontology apply a reasoner
	         for(;classes.hasNext() && bContinue ;) {
	        	 
	             final OWLClass	currentClass = classes.next();	             
	             // Used only by the disjoint-classes step, which builds and sends its axioms one
	             // at a time.
	             OWLAxiom axiom = null;	             

	             // Check subClasses
	             try {
	            	 // Logged once per class per step, so the log grows with the size of the
	            	 // active ontology's signature.
	            	 m_logger.log(szMethod, "subClasses Inferencing");
	            	 
	            	 // getFlattened merges the reasoner's nodes into one plain set of classes, so
	            	 // classes that are equivalent to each other appear as separate members.
	            	 final Set<OWLClass> subClasses = reasonerManager.getCurrentReasoner().getSubClasses(currentClass, bComplete).getFlattened();
                     
                     if (!subClasses.isEmpty()) {
                         
                         // The two lists run in parallel. Index i of elementName is the rendering
                         // of the class used to build index i of inferredAxioms, and the output
                         // loop below relies on that match.
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				
		       			 ArrayList<String> elementName = new ArrayList<String>();
                         
                         for (final OWLClass subClass : subClasses) {
                        	 // owl:Nothing is a subclass of every class, so it is dropped to avoid
                        	 // an axiom for it under every current class.
                        	 if (!subClass.isOWLNothing()) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;
                        		 // The found class is the subclass and the current class is the
                        		 // superclass. For current class A and result {B, Nothing}, only
                        		 // SubClassOf(B, A) is built.
                        		 inferredAxioms.add(factory.getOWLSubClassOfAxiom(subClass, currentClass));
                        	 }
                         }
                         
                         if (inferredAxioms.size() > 0) {
                        	 if (m_logger.isDebugEnabled()) szResults[0] += "--Inferred subClasses of "+ owlWorkspace.getOWLModelManager().getRendering(currentClass).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[0] += elementName.get(iCount)+ "\n" ;
                        		 // Handing the axiom to the visitor is what puts it into the Jena
                        		 // graph. Building it with the factory alone has no effect on the
                        		 // model.
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }                     
                         }
                     }
	             }  catch (Exception ex) {
	            	 // A failure inside one step is logged and only ends that step. Axioms already
	            	 // accepted stay in the model, and the time check and the next step still run.
	            	 m_logger.error(szMethod, ex);
	             }
                 
                 // Time is checked only between steps, never inside a reasoner call, so a single
                 // slow call can run well past the limit before the check sees it.
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             // An early return skips every remaining entity and step, the debug printout and
	             // the final "done" log entry. The caller receives the partial model as if the run
	             // had finished.
	             if (!bContinue) 
	            	 return jenaModel;

	             // Check equivalentClasses
	             try {
	            	 m_logger.log(szMethod, "equivalentClasses inferencing");

	            	 // getEntitiesMinus removes the current class from its own node, so a class is
	            	 // never paired with itself. For A in node {A, B}, the set is {B}.
	            	 final Set<OWLClass> equivalentClasses = reasonerManager.getCurrentReasoner().getEquivalentClasses(currentClass).getEntitiesMinus(currentClass);
                     
                     if (!equivalentClasses.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				                         
                         ArrayList<String> elementName = new ArrayList<String>();

                         for (final OWLClass subClass : equivalentClasses) {
                        	 if (!subClass.isOWLNothing()) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;
                        		 // Each equivalent class gets its own two-class axiom. With B and
                        		 // C equivalent to A, the visitor receives EquivalentClasses(B, A)
                        		 // and EquivalentClasses(C, A), not one three-class axiom.
                        		 inferredAxioms.add(factory.getOWLEquivalentClassesAxiom(subClass, currentClass));
                        	 }
                         }
                         
                         if (inferredAxioms.size() > 0) {
                        	 // Section 11 lists the equivalent classes, while section 0 holds
                        	 // subclasses; the printout further down uses these same indices.
                        	 if (m_logger.isDebugEnabled()) szResults[11] += "--Inferred equivalentClasses of "+ owlWorkspace.getOWLModelManager().getRendering(currentClass).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[11] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }
                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;

                 // check disjointClasses
	             try {
	            	 m_logger.log(szMethod, "disjointClasses inferencing");
                     // Flattened like the subclass result, so every class in every disjoint node
                     // becomes its own member.
                     final Set<OWLClass> disjointClasses = reasonerManager.getCurrentReasoner().getDisjointClasses(currentClass).getFlattened();
                     
                     if (!disjointClasses.isEmpty()) {
                     	ArrayList<String> elementName = new ArrayList<String>();
                     	
                        // The current class joins its disjoint set, and one disjointness axiom
                        // pairs it with each other class the reasoner returned. The set is
                        // changed in place.
                        disjointClasses.add(currentClass);
                         
                         // Since the current class was added just before this loop, elementName
                         // also contains its rendering when it is not Nothing. The count check
                         // below depends on that.
                         for (final OWLClass subClass : disjointClasses) {
                        	 if (!subClass.isOWLNothing()) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;                          		 
                                 disjointClasses.add(subClass);
                        	 }
                         }

                         // Only non-Nothing members are counted, and at least two must remain. Each
                         // axiom pairs the current class with one other non-Nothing member.
                         if (elementName.size() > 1)                               
                         {
                        	 // The listed names include the current class itself as well as the
                        	 // classes disjoint with it.
                        	 if (m_logger.isDebugEnabled()) {
	                        	 szResults[12] += "--Inferred disjointClasses of "+ owlWorkspace.getOWLModelManager().getRendering(currentClass).toString() + " are:\n";

	                        	 for (int iCount =0; iCount<elementName.size(); iCount++) {
	                        		 szResults[12] += elementName.get(iCount)+ "\n" ;
	                        	 }
                        	 }
                             // For current class A and reasoner result {B, C, Nothing}, the set
                             // becomes {A, B, C, Nothing}, so two names beyond A pass the filter.
                             // The visitor then receives DisjointClasses(A, B) and
                             // DisjointClasses(A, C).
                             for (final OWLClass subClass : disjointClasses) {
                            	 if (!subClass.isOWLNothing() && !subClass.equals(currentClass)) {
                            		 axiom = factory.getOWLDisjointClassesAxiom(currentClass, subClass);
                            		 axiom.accept(ovi);
                            	 }
                             }
                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	         }
	         
	         // For each property inspect 
	         for(;objects.hasNext() && bContinue ;) {
	        	 
	        	 final OWLObjectProperty	currentProperty = objects.next();
	        	 
	        	 OWLAxiom axiom = null;
	        	 
	             // Check domains
	             try {
	            	 m_logger.log(szMethod, "domains inferencing");
                     // Domains come from the reasoner as class nodes, flattened into one set, and
                     // use the same direct flag as the class steps.
                     final Set<OWLClass> domains = reasonerManager.getCurrentReasoner().getObjectPropertyDomains(currentProperty, bComplete).getFlattened();
                     
                     if (!domains.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				
                         ArrayList<String> elementName = new ArrayList<String>();
                         
                         for (final OWLClass subClass : domains) {
                        	 // owl:Thing is a domain of every property and owl:Nothing is not
                        	 // useful here, so both are skipped. Only named, specific classes
                        	 // produce ObjectPropertyDomain axioms.
                        	 if (!subClass.isOWLNothing()&&(!subClass.isOWLThing())){
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;
                        		 inferredAxioms.add(factory.getOWLObjectPropertyDomainAxiom(currentProperty, subClass));
                        	 }
                         }
                         
                         if (inferredAxioms.size() > 0) {
                        	 // Section 5 gets a header naming the property, followed by one line
                        	 // per accepted domain class.
                        	 if (m_logger.isDebugEnabled()) szResults[5] += "--Inferred Domains of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[5] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }                     
                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
                 
	             // check ranges
	             try {
	            	 m_logger.log(szMethod, "ranges inferencing");
                     // Ranges are filtered exactly like domains: owl:Thing and owl:Nothing are
                     // dropped, and each remaining class yields its own ObjectPropertyRange axiom.
                     final Set<OWLClass> ranges = reasonerManager.getCurrentReasoner().getObjectPropertyRanges(currentProperty, bComplete).getFlattened();
                     
                     if (!ranges.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				
                         ArrayList<String> elementName = new ArrayList<String>();
                         
                         for (final OWLClass subClass : ranges) {
                        	 if (!subClass.isOWLNothing()&&(!subClass.isOWLThing())) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;
                        		 inferredAxioms.add(factory.getOWLObjectPropertyRangeAxiom(currentProperty, subClass));
                        	 }
                         }
                         
                         if (inferredAxioms.size() > 0)  {
                        	 if (m_logger.isDebugEnabled()) szResults[6] += "--Inferred Ranges of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[6] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }

                         }	                         
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	             
	        	 // Check subobjects
		         try {		        	 
		        	 m_logger.log(szMethod, "subObjects inferencing");
		        	 
		        	 // Elements are property expressions, not only named properties. Each one
		        	 // passes to the factory and the renderer as it is.
		        	 final Set<OWLObjectPropertyExpression> subObjects = reasonerManager.getCurrentReasoner().getSubObjectProperties(currentProperty, bComplete).getFlattened();
	                 
                     if (!subObjects.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				
                         ArrayList<String> elementName = new ArrayList<String>();
		       			 
                         for (final OWLObjectPropertyExpression subObject : subObjects) {
                        	 // Top and bottom object properties are excluded because they relate
                        	 // to every property, the same way Thing and Nothing are excluded for
                        	 // classes.
                        	 if (!subObject.isOWLTopObjectProperty() && !subObject.isOWLBottomObjectProperty()) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subObject)) ;
                        		 // The found expression is the sub-property and the current
                        		 // property the super-property, mirroring the SubClassOf direction
                        		 // above.
                        		 inferredAxioms.add(factory.getOWLSubObjectPropertyOfAxiom(subObject, currentProperty));
                        	 }
                         }
                         
                         if (inferredAxioms.size() > 0) {
                        	 if (m_logger.isDebugEnabled()) szResults[1] += "--Inferred subObjectProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[1] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }                     
                         }
                     }
		         }  catch (Exception ex) {
		        	 m_logger.error(szMethod, ex);
		         }
		         
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
		         
		         if (!bContinue) 
		        	 return jenaModel;
	            	 
	             // Check inverses
	             try {
	            	 m_logger.log(szMethod, "inverses inferencing");
                     // The current property is removed from its inverse node, so it is never
                     // stated as the inverse of itself.
                     final Set<OWLObjectPropertyExpression> inverses = reasonerManager.getCurrentReasoner().getInverseObjectProperties(currentProperty).getEntitiesMinus(currentProperty);
                     
                     if (!inverses.isEmpty()){
	                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				
	                         ArrayList<String> elementName = new ArrayList<String>();
	                         
	                         for (final OWLObjectPropertyExpression subObject : inverses) {
	                        	 if (!subObject.isOWLTopObjectProperty() && !subObject.isOWLBottomObjectProperty()){
	                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subObject)) ;
	                        		 // One two-property axiom is built per inverse found. Two
	                        		 // inverses produce two separate InverseObjectProperties
	                        		 // axioms.
	                        		 inferredAxioms.add(factory.getOWLInverseObjectPropertiesAxiom(subObject, currentProperty));
	                        	 }
	                         }
	                         
	                         if (inferredAxioms.size() > 0) {
	                        	 if (m_logger.isDebugEnabled()) szResults[8] += "--Inferred inverseObjectProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

	                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
	                        		 if (m_logger.isDebugEnabled()) szResults[8] += elementName.get(iCount)+ "\n" ;
	                        		 inferredAxioms.get(iCount).accept(ovi);
	                        	 }

	                         }
	                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	
	             // Check equivalents
	             try {
	            	 m_logger.log(szMethod, "equivalents inferencing");
                     // Same pattern as equivalent classes: the property's own node minus itself,
                     // and one pairwise axiom per remaining member.
                     final Set<OWLObjectPropertyExpression> equivalents = reasonerManager.getCurrentReasoner().getEquivalentObjectProperties(currentProperty).getEntitiesMinus(currentProperty);
                     
                     if (!equivalents.isEmpty()){
	                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				                         
	                         ArrayList<String> elementName = new ArrayList<String>();

	                         for (final OWLObjectPropertyExpression subObject : equivalents) {
	                        	 if ((!subObject.isOWLTopObjectProperty()) && (!subObject.isOWLBottomObjectProperty())){
	                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subObject)) ;
	                        		 inferredAxioms.add(factory.getOWLEquivalentObjectPropertiesAxiom(subObject, currentProperty));
	                        	 }	                        	 
	                        }
	                         
	                        if (inferredAxioms.size() > 0){
	                        	 if (m_logger.isDebugEnabled()) szResults[9] += "--Inferred equivalentObjectProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

	                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
	                        		 if (m_logger.isDebugEnabled()) szResults[9] += elementName.get(iCount)+ "\n" ;
	                        		 inferredAxioms.get(iCount).accept(ovi);
	                        	 }

	                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	             
	             // Disjoints
	             try {
	            	 m_logger.log(szMethod, "disjoint inferencing");
                     // The property is added to this set just below; the existing note there
                     // explains the counting rule.
                     final Set<OWLObjectPropertyExpression> disjoint = reasonerManager.getCurrentReasoner().getDisjointObjectProperties(currentProperty).getFlattened();

                     if (!disjoint.isEmpty()) {                     
                     	ArrayList<String> elementName = new ArrayList<String>();
                     	
                        // The property joins its disjoint set, as with classes. At least two
                        // members that are neither top nor bottom must remain, and each other such
                        // member is paired with the property in its own axiom.
                        disjoint.add(currentProperty);
                         
                         for (final OWLObjectPropertyExpression subObject : disjoint) {
                        	 if (!subObject.isOWLTopObjectProperty() && !subObject.isOWLBottomObjectProperty()) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subObject)) ;                          		 
                        	 }
                         }
                         
                         if (elementName.size() > 1)
                         {
                        	 if (m_logger.isDebugEnabled()) {
                        		 szResults[13] += "--Inferred disjointtObjectProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

    	                         for (int iCount =0; iCount<elementName.size(); iCount++) {
    	                    		 szResults[13] += elementName.get(iCount)+ "\n" ;
    	                    	 }

                        	}
                            // For property p with reasoner result {q, bottom}, p is added to the
                            // set, the names are [p, q] and one axiom DisjointObjectProperties(p,
                            // q) is sent. If only bottom comes back, the single name p is not
                            // enough and nothing is sent.
                            for (final OWLObjectPropertyExpression subObject : disjoint) {
                            	if (!subObject.isOWLTopObjectProperty() && !subObject.isOWLBottomObjectProperty() && !subObject.equals(currentProperty)) {
                            		axiom = factory.getOWLDisjointObjectPropertiesAxiom(currentProperty, subObject);
                            		axiom.accept(ovi);
                            	}
                            }
                         }
                     }
	             }
	        	  catch (Exception ex) {
	        		 m_logger.error(szMethod, ex);
	        	 }
	              
                  if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	         }
	         
	         // For each property inspect 
	         for(;data.hasNext() && bContinue ;) {
	        	 
	        	 final OWLDataProperty	currentProperty = data.next();
	        	 
	        	 OWLAxiom axiom = null;
	        	 
	             // Check sub-properties
	             try {
	            	 m_logger.log(szMethod, "subData inferencing");
                     // A flattened set of named data properties. Unlike the object-property steps,
                     // no property expressions appear here.
                     final Set<OWLDataProperty> subData = reasonerManager.getCurrentReasoner().getSubDataProperties(currentProperty, bComplete).getFlattened();	                     
	                  
                     if (!subData.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				                         
                         ArrayList<String> elementName = new ArrayList<String>();
                         
                         for (final OWLDataProperty subDataProperty : subData) {
                        	 
                        	 // Top and bottom data properties are filtered out, and each remaining
                        	 // sub-property yields SubDataPropertyOf(sub, current).
                        	 if ((!subDataProperty.isOWLTopDataProperty()) && (!subDataProperty.isOWLBottomDataProperty())){
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subDataProperty)) ;
                        		 inferredAxioms.add(factory.getOWLSubDataPropertyOfAxiom(subDataProperty, currentProperty));
                        	 }	                        	 
                         }
                         
                         if (inferredAxioms.size() > 0){
                        	 if (m_logger.isDebugEnabled()) szResults[2] += "--Inferred subDataProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[2] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }
                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	
	             // Check equivalents
	             try {
	            	 m_logger.log(szMethod, "equivalents inferencing");
                     // The current property is removed from its equivalence node, and each
                     // remaining member gets its own EquivalentDataProperties axiom with it.
                     final Set<OWLDataProperty> equivalents = reasonerManager.getCurrentReasoner().getEquivalentDataProperties(currentProperty).getEntitiesMinus(currentProperty);
                     
                     if (!equivalents.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				                         
                         ArrayList<String> elementName = new ArrayList<String>();
                         
                         for (final OWLDataProperty subDataProperty : equivalents ) {
                        	 
                        	 if ((!subDataProperty.isOWLTopDataProperty()) && (!subDataProperty.isOWLBottomDataProperty())) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subDataProperty)) ;
                        		 inferredAxioms.add(factory.getOWLEquivalentDataPropertiesAxiom(subDataProperty, currentProperty));
                        	 }
                         }
                         
                         
                         if (inferredAxioms.size() > 0) {
                        	 if (m_logger.isDebugEnabled()) szResults[10] += "--Inferred equivalentDataProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[10] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }

                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	         
	             // Disjoints
	             try {
	            	 m_logger.log(szMethod, "disjoint inferencing");
                     // Disjoint data properties are handled like disjoint object properties: the
                     // property is added, top and bottom are ignored, and pairwise axioms are
                     // built.
                     final Set<OWLDataProperty> disjoint = reasonerManager.getCurrentReasoner().getDisjointDataProperties(currentProperty).getFlattened();

                     if (!disjoint.isEmpty()) {                     

                     	ArrayList<String> elementName = new ArrayList<String>();
                     	
                        // The data property joins its disjoint set. As with object properties, the
                        // count uses only the filtered names, and each filtered member is paired
                        // with the property.
                        disjoint.add(currentProperty);
                         
                         for (final OWLDataProperty subDataProperty : disjoint) {	                        	 
                        	 if ((!subDataProperty.isOWLTopDataProperty()) && (!subDataProperty.isOWLBottomDataProperty())) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subDataProperty));
                        	 }
                         }
                         
                         if (elementName.size() > 1)
                         {

                        	if (m_logger.isDebugEnabled()) {
                        		szResults[14] += "--Inferred disjointDataProperties of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

	                       	 	for (int iCount =0; iCount<elementName.size(); iCount++) {
	                       	 		szResults[14] += elementName.get(iCount)+ "\n" ;
	                       	 	}
	
	                       	}
                        	
                            // Each filtered member other than the property itself yields one
                            // DisjointDataProperties axiom pairing it with the current property.
                            for (final OWLDataProperty subDataProperty : disjoint) {
                            	if ((!subDataProperty.isOWLTopDataProperty()) && (!subDataProperty.isOWLBottomDataProperty()) && !subDataProperty.equals(currentProperty)) {
                            		axiom = factory.getOWLDisjointDataPropertiesAxiom(currentProperty, subDataProperty);
                            		axiom.accept(ovi);
                            	}
                            }
                         }
                     }
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	             
	             // Check domains
	             try {
	            	 m_logger.log(szMethod, "domain inferencing");
                     // Data property domains come back as flattened class nodes, using the same
                     // direct flag.
                     final Set<OWLClass> domain = reasonerManager.getCurrentReasoner().getDataPropertyDomains(currentProperty, bComplete).getFlattened();
                     
                     if (!domain.isEmpty()) {
                         ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				                         
                         ArrayList<String> elementName = new ArrayList<String>();
                         
                         for (final OWLClass subClass : domain) {

                        	 // Only owl:Thing is filtered here. owl:Nothing is not, unlike the
                        	 // object-property domain step, so a DataPropertyDomain axiom naming
                        	 // owl:Nothing is sent whenever the reasoner lists it.
                        	 if (!subClass.isOWLThing()) {
                        		 elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;
                        		 inferredAxioms.add(factory.getOWLDataPropertyDomainAxiom(currentProperty, subClass));
                        	 }
                         }
                         
                         if (inferredAxioms.size() > 0) {
                        	 // Section 15 is printed last under the DataProperties Domain heading.
                        	 if (m_logger.isDebugEnabled()) szResults[15] += "--Inferred DataPropertyDomain of "+ owlWorkspace.getOWLModelManager().getRendering(currentProperty).toString() + " are:\n";

                        	 for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
                        		 if (m_logger.isDebugEnabled()) szResults[15] += elementName.get(iCount)+ "\n" ;
                        		 inferredAxioms.get(iCount).accept(ovi);
                        	 }

                         }
                     }                 
	             }
                 catch (Exception ex) {
                	 m_logger.error(szMethod, ex);
                 }
                 
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
	             
	             if (!bContinue) 
	            	 return jenaModel;
	         }
	         
	         // For each individual inspect
	         for(;individuals.hasNext() && bContinue ;) {
	        	 
	        	 final OWLNamedIndividual currentIndividual = individuals.next();
                 
                 // Different individuals
                 try {
	            	 m_logger.log(szMethod, "differentIndividuals inferencing");   
                     // The current individual is not in this set. A different-individuals axiom
                     // pairs the current individual with each member of the reasoner's result.
                     final Set<OWLNamedIndividual> differentIndividuals = reasonerManager.getCurrentReasoner().getDifferentIndividuals(currentIndividual).getFlattened();
                     
                     if  (!differentIndividuals.isEmpty()) {
                     	OWLDifferentIndividualsAxiom axiom = null;
                     	
                     	ArrayList<String> elementName = new ArrayList<String>();
                     	
                     	if (differentIndividuals.size() > 0) {
                            // No filtering is applied here. Every individual the reasoner returns
                            // is rendered and later paired with the current individual.
                            for (final OWLNamedIndividual individual :differentIndividuals)
                            	elementName.add(owlWorkspace.getOWLModelManager().getRendering(individual));
                            
                            if  (elementName.size() > 0) {
                            	if (m_logger.isDebugEnabled()) {
                            		szResults[7] += "--Inferred differentIndividuals of "+ owlWorkspace.getOWLModelManager().getRendering(currentIndividual).toString() + " are:\n";

	                           	 	for (int iCount =0; iCount<elementName.size(); iCount++) {
	                           		 szResults[7] += elementName.get(iCount)+ "\n" ;
	                           	 	}

                            	}
                                // For individual a with result {b, c}, the visitor receives
                                // DifferentIndividuals(a, b) and DifferentIndividuals(a, c). The
                                // same pairs can be produced again when b and c are visited later.
                                for (final OWLNamedIndividual individual :differentIndividuals) {
                                	axiom = factory.getOWLDifferentIndividualsAxiom(currentIndividual, individual);
                                	axiom.accept(ovi);
                                }
                            }
                         }
                     }                     
	             }
	              catch (Exception ex) {
	            	 m_logger.error(szMethod, ex);
	             }
	              
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
                 
                 if (!bContinue) 
	            	 return jenaModel;
	             
                 // Same individuals
                 try {
	            	 m_logger.log(szMethod, "sameIndividuals inferencing");   
                     // The current individual is removed for the emptiness check and the listing,
                     // and is added back before the axiom is built.
                     final Set<OWLNamedIndividual> sameIndividuals = reasonerManager.getCurrentReasoner().getSameIndividuals(currentIndividual).getEntitiesMinus(currentIndividual);
                     
                     if  (!sameIndividuals.isEmpty()) {
                     	OWLSameIndividualAxiom axiom = null;
                     	
                     	ArrayList<String> elementName = new ArrayList<String>();
                     	
                     	if (sameIndividuals.size() > 0) {
                            for (final OWLNamedIndividual individual :sameIndividuals)
                            	elementName.add(owlWorkspace.getOWLModelManager().getRendering(individual));
                            
                            // The current individual is added back so that the single axiom covers
                            // the whole group.
                            sameIndividuals.add(currentIndividual);
                            // Unlike the other steps, one n-ary axiom is built for the entire set.
                            // For a with sameIndividuals {b, c}, this yields SameIndividual(a, b,
                            // c).
                            axiom = factory.getOWLSameIndividualAxiom(sameIndividuals);
                            if  (elementName.size() > 0) {
                            	if (m_logger.isDebugEnabled())  {
                            		szResults[3] += "--Inferred sameIndividuals of "+ owlWorkspace.getOWLModelManager().getRendering(currentIndividual).toString() + " are:\n";

	                           	 	for (int iCount =0; iCount<elementName.size(); iCount++) {
	                           		 szResults[3] += elementName.get(iCount)+ "\n" ;
	                           	 	}

                            	}
                                // Sent only after the optional listing, and only when at least one
                                // other individual was rendered.
                                axiom.accept(ovi);
                            }
                         }
                     }                     
	             }
	              catch (Exception ex) {
	            	 m_logger.error(szMethod, ex);
	             }
	              
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
                 
                 if (!bContinue) 
	            	 return jenaModel;
	             
	        	 // Check type  
	        	 try {
	              	m_logger.log(szMethod, "ClassAssertion inferencing");
	             	 
	                // Types are flattened class nodes. With the direct flag as set above,
	                // superclasses of the asserted types can be included too.
	                final Set<OWLClass> subClasses = reasonerManager.getCurrentReasoner().getTypes(currentIndividual, bComplete).getFlattened();
	                
	                if (!subClasses.isEmpty()) {
	                    
	                    ArrayList<OWLAxiom> inferredAxioms = new ArrayList<OWLAxiom>();	                         				
	       				ArrayList<String> elementName = new ArrayList<String>();
	                    
	                    for (final OWLClass subClass : subClasses) {
	                    	
	                   	 	// Only owl:Nothing is skipped. owl:Thing is not filtered, so a
	                   	 	// ClassAssertion to owl:Thing is also sent whenever the reasoner lists
	                   	 	// it.
	                   	 	if (!subClass.isOWLNothing()) {
	                   	 		
	                   	 		elementName.add(owlWorkspace.getOWLModelManager().getRendering(subClass)) ;
	                   	 		// The class comes first and the individual second, in the
	                   	 		// factory's parameter order for class assertions.
	                   	 		inferredAxioms.add(factory.getOWLClassAssertionAxiom(subClass, currentIndividual));
	                   	 	}
	                    }
	                    
	                    if (inferredAxioms.size() > 0) {
	                    	if (m_logger.isDebugEnabled())  szResults[4] += "--Inferred types of "+ owlWorkspace.getOWLModelManager().getRendering(currentIndividual).toString() + " are:\n";

	                    	for (int iCount =0; iCount<inferredAxioms.size(); iCount++) {
	                   		 
	                    		if (m_logger.isDebugEnabled()) szResults[4] += elementName.get(iCount)+ "\n" ;
	                   			 
	                    		inferredAxioms.get(iCount).accept(ovi);
	                    	}                     
	                    }
	                }
	             }  catch (Exception ex) {
	            	 m_logger.error(szMethod, ex);
	             }
	              
                 if (!bInfinite)
                	 bContinue = checkTime(lStartTime, iTimeOut);
                 
                 if (!bContinue) 
	            	 return jenaModel;
	             }
	        
	     // The listings go to standard output, not to the logger, and only after a run that was
	     // not cut short.
	     if (m_logger.isDebugEnabled()) {	         
	         
			         String szDecoration = "###################################################";
			
			         // The sections are printed in a fixed order that does not follow the index
			         // order: same individuals (3) comes before different individuals (7), which
			         // comes before types (4).
			         System.out.println(szDecoration+	"\n# SubClasses\n"			+ szDecoration);
			         System.out.println(szResults[0]);
			
			         System.out.println(szDecoration+	"\n# SubObjectProperties\n"	+ szDecoration);
			         System.out.println(szResults[1]);
			
			         System.out.println(szDecoration+	"\n# SubDataProperties\n"	+ szDecoration);
			         System.out.println(szResults[2]);
			
			         System.out.println(szDecoration+	"\n# Same Individuals\n"	+ szDecoration);
			         System.out.println(szResults[3]);
			
			         System.out.println(szDecoration+	"\n# Different Individuals\n"	+ szDecoration);
			         System.out.println(szResults[7]);
			
			         System.out.println(szDecoration+	"\n# Individuals Type\n"	+ szDecoration);
			         System.out.println(szResults[4]);
			
			         System.out.println(szDecoration+	"\n# ObjectProperty Domains\n"	+ szDecoration);
			         System.out.println(szResults[5]);
			
			         System.out.println(szDecoration+	"\n# ObjectProperty Ranges\n"	+ szDecoration);
			         System.out.println(szResults[6]);
			
			         System.out.println(szDecoration+	"\n# Inverse ObjectProperty\n"	+ szDecoration);
			         System.out.println(szResults[8]);
			
			         System.out.println(szDecoration+	"\n# Equivalent ObjectProperties\n" + szDecoration);
			         System.out.println(szResults[9]);
			
			         System.out.println(szDecoration+	"\n# Equivalent DataProperties\n" + szDecoration);
			         System.out.println(szResults[10]);
			
			         System.out.println(szDecoration+	"\n# Equivalent Classes\n" + szDecoration);
			         System.out.println(szResults[11]);
			
			         System.out.println(szDecoration+	"\n# Disjoint Classes\n" + szDecoration);
			         System.out.println(szResults[12]);
			
			         System.out.println(szDecoration+	"\n# Disjoint ObjectProperties\n" + szDecoration);
			         System.out.println(szResults[13]);
			
			         System.out.println(szDecoration+	"\n# Disjoint DataProperties\n" + szDecoration);
			         System.out.println(szResults[14]);
			         
			         System.out.println(szDecoration+	"\n# DataProperties Domain\n" + szDecoration);
			         System.out.println(szResults[15]);
			          
	     	}
	         
	         // Reached only when every iterator was used up without a timeout and without an
	         // exception escaping to the outer handler.
	         m_logger.log(szMethod, "saveInference: done");	
	
	         // The finished model holds the visited ontology plus every inferred axiom the visitor
	         // accepted.
	         return jenaModel;
	            
		} catch (Exception ex ) {			
			// Failures here are logged and not rethrown, so the caller sees them only as the null
			// result below.
			m_logger.error(szMethod, ex);
		}
	    
    	// Null means the run failed outside the per-step handlers. A timeout or a reasoner that is
    	// not ready still returns a model, so callers must check for null separately from checking
    	// whether inference was complete.
    	return null;
	}
}
