/*
 * Answers OWLReasonerManager and OWLModelManager calls with dynamic proxies that handle only the
 * method names listed. Ontology work goes to a real OWL API manager. The public active and
 * reasoner fields are read at each call, so tests change state just by assigning them. workspace()
 * yields an OWLWorkspace whose constructor never ran, pointed at the proxy model manager.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashSet;

import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.OWLWorkspace;
import org.protege.editor.owl.model.inference.OWLReasonerManager;
import org.protege.editor.owl.model.inference.ReasonerStatus;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * Protege's model manager as the plug-in uses it, outside Protege (its own implementation needs the
 * OSGi platform): an OWL ontology manager with an active ontology and, once set, a started reasoner.
 */
public class TestProtege {

	public final OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
	public OWLOntology active;
	/**
	 * Null means no reasoner has been started.
	 */
	public OWLReasoner reasoner;

	public final OWLReasonerManager reasonerManager = (OWLReasonerManager) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { OWLReasonerManager.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				// The status follows the field on each call: INITIALIZED once it is set, otherwise
				// NO_REASONER_FACTORY_CHOSEN.
				case "getReasonerStatus": return reasoner != null ? ReasonerStatus.INITIALIZED : ReasonerStatus.NO_REASONER_FACTORY_CHOSEN;
				case "getCurrentReasoner": return reasoner;
				// Any other method returns null, which a proxy turns into a NullPointerException
				// when the method returns a primitive.
				default: return null;
				}
			});

	public final OWLModelManager modelManager = (OWLModelManager) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { OWLModelManager.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getOWLOntologyManager": return manager;
				case "getActiveOntology": return active;
				case "setActiveOntology": active = (OWLOntology) args[0]; return null;
				// A copy, so removing ontologies while iterating over it leaves the returned set
				// unchanged.
				case "getOntologies": return new HashSet<OWLOntology>(manager.getOntologies());
				// Removes from the real manager and reports true whatever happened.
				case "removeOntology": manager.removeOntology((OWLOntology) args[0]); return true;
				case "applyChange": manager.applyChange((OWLOntologyChange) args[0]); return null;
				// The rendering is just the OWL API object's toString.
				case "getRendering": return args[0].toString();
				case "getOWLReasonerManager": return reasonerManager;
				// Unknown boolean methods answer false so they don't fail on unboxing; other
				// primitive returns would still fail.
				default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}
			});

	/** Protege's workspace on this model manager. Its constructor needs the running application, so it is not run. */
	public OWLWorkspace workspace() throws Exception {
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// allocateInstance makes a Workspace with every field at its default and runs neither its
		// constructor nor OWLWorkspace's; the model manager field is then set directly.
		Object instance = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), Workspace.class);
		((Workspace) instance).m_modelManager = modelManager;
		return (Workspace) instance;
	}

	/**
	 * Only getOWLModelManager is overridden; any other OWLWorkspace method sees fields that were
	 * never initialized.
	 */
	private static class Workspace extends OWLWorkspace {
		private static final long serialVersionUID = 1L;
		private OWLModelManager m_modelManager;

		public OWLModelManager getOWLModelManager() {
			return m_modelManager;
		}
	}
}
