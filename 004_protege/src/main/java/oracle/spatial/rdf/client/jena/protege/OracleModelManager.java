/*
 * Wraps another OWLModelManager and forwards almost every call to it unchanged, but answers the
 * dirty-state queries from a ConnectOWL object instead. Both isDirty forms and setDirty act on
 * that connection's single flag, so marking one ontology dirty makes every ontology report dirty,
 * and setClean() clears it for all. getDirtyOntologies, save and the other calls still go to the
 * wrapped manager, which is not told about these dirty or clean calls, so its dirty set can
 * disagree with isDirty.
 */
package oracle.spatial.rdf.client.jena.protege;

import java.io.File;
import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.protege.editor.core.Disposable;
import org.protege.editor.owl.model.MissingImportHandler;
import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.SaveErrorHandler;
import org.protege.editor.owl.model.entity.OWLEntityFactory;
import org.protege.editor.owl.model.event.EventType;
import org.protege.editor.owl.model.event.OWLModelManagerListener;
import org.protege.editor.owl.model.find.OWLEntityFinder;
import org.protege.editor.owl.model.hierarchy.OWLHierarchyManager;
import org.protege.editor.owl.model.history.HistoryManager;
import org.protege.editor.owl.model.inference.OWLReasonerManager;
import org.protege.editor.owl.model.inference.ReasonerPreferences;
import org.protege.editor.owl.model.io.IOListener;
import org.protege.editor.owl.model.library.OntologyCatalogManager;
import org.protege.editor.owl.model.selection.ontologies.OntologySelectionStrategy;
import org.protege.editor.owl.ui.clsdescriptioneditor.OWLExpressionCheckerFactory;
import org.protege.editor.owl.ui.error.OntologyLoadErrorHandler;
import org.protege.editor.owl.ui.explanation.ExplanationManager;
import org.protege.editor.owl.ui.renderer.OWLModelManagerEntityRenderer;
import org.protege.editor.owl.ui.renderer.OWLObjectRenderer;
import org.protege.xmlcatalog.XMLCatalog;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLEntity;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyChangeListener;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

/**
 * Model manager that delegates to the wrapped Protege model manager, while
 * keeping the dirty state in the database connection.
 */
public class OracleModelManager implements OWLModelManager
{
	/**
	 * The wrapped manager that receives every forwarded call; it is set once in the constructor,
	 * and a null argument makes each forwarded call throw NullPointerException.
	 */
	private OWLModelManager m_owm = null;
	
	/**
	 * Taken from ConnectOWL.getInstance() when this object is built, and the only place dirty
	 * state is read or written here.
	 */
	ConnectOWL m_DBC = ConnectOWL.getInstance();
	
	public OracleModelManager(OWLModelManager owm)
	{
		m_owm = owm;
	}
	
	/**
	 * Builds a new wrapper on each call; nothing is cached.
	 */
	public static OracleModelManager getInstance(OWLModelManager owm)
	{
		return new OracleModelManager(owm);
	}
	
	public void setClean()
	{
		m_DBC.setClean();
	}	
	
	public boolean isDirty()
	{
		return m_DBC.isDirty();
	}
	
	/**
	 * The ontology argument is ignored; the answer is the connection's one flag.
	 */
	public boolean isDirty(OWLOntology ont)
	{
		return m_DBC.isDirty();
	}

	/**
	 * Answers from the wrapped manager, so an ontology marked only through setDirty here does not
	 * appear in this set.
	 */
	public Set getDirtyOntologies()
	{
		return m_owm.getDirtyOntologies();
	}

	public void setDirty(OWLOntology ont)
	{
		m_DBC.setDirty();
	}

	/**
	 * Does nothing: neither the connection flag nor the wrapped manager changes, so isDirty keeps
	 * its value.
	 */
	public void setClean(OWLOntology ont)
	{
		
	}
	
	/**
	 * Listener registration goes to the wrapped manager, so listeners receive its events,
	 * including those sent through fireEvent here.
	 */
	public void addListener(OWLModelManagerListener listener)
	{
		m_owm.addListener(listener);
	}

	public void removeListener(OWLModelManagerListener listener)
	{
		m_owm.removeListener(listener);
	}

	public void fireEvent(EventType eType)
	{
		m_owm.fireEvent(eType);
	}

	public void addIOListener(IOListener ioListener)
	{
		m_owm.addIOListener(ioListener);
	}

	public void removeIOListener(IOListener ioListener)
	{
		m_owm.removeIOListener(ioListener);
	}

	/**
	 * Ontology creation, reload and removal are handled entirely by the wrapped manager.
	 */
	public OWLOntology createNewOntology(OWLOntologyID ontID, URI physicalURI) throws OWLOntologyCreationException
	{
		return m_owm.createNewOntology(ontID, physicalURI);
	}

	public OWLOntology reload(OWLOntology ont) throws OWLOntologyCreationException
	{
		return m_owm.reload(ont);
	}

	public boolean removeOntology(OWLOntology ontology)
	{
		return m_owm.removeOntology(ontology);
	}

	/**
	 * Saving is delegated; nothing in these save methods touches the connection's dirty flag.
	 */
	public void save() throws OWLOntologyStorageException
	{
		m_owm.save();
	}
	public void save(OWLOntology ont) throws OWLOntologyStorageException
	{
		m_owm.save(ont);
	}
	public void saveAs() throws OWLOntologyStorageException
	{
		m_owm.saveAs();
	}
	public Set getOntologies()
	{
		return m_owm.getOntologies();
	}
	/**
	 * Active-ontology queries and the selection strategies below read from and write to the
	 * wrapped manager.
	 */
	public OWLOntology getActiveOntology()
	{
		return m_owm.getActiveOntology();	
	}
	
	public Set getActiveOntologies()
	{
		return m_owm.getActiveOntologies();
	}
	
	public boolean isActiveOntologyMutable()
	{
		return m_owm.isActiveOntologyMutable();
	}
	public boolean isMutable(OWLOntology ont)
	{
		return m_owm.isMutable(ont);
	}
	public OntologyCatalogManager getOntologyCatalogManager()
	{
		return m_owm.getOntologyCatalogManager();
	}
	public ExplanationManager getExplanationManager()
	{
		return m_owm.getExplanationManager();
	}
	public void setExplanationManager(ExplanationManager em)
	{
		m_owm.setExplanationManager(em);
	}
	public OWLHierarchyManager getOWLHierarchyManager()
	{
		return m_owm.getOWLHierarchyManager();
	}
	public void setActiveOntology(OWLOntology ont)
	{
		m_owm.setActiveOntology(ont);
	}
	
	public void setActiveOntologiesStrategy(OntologySelectionStrategy activeOntologiesStrategy) {
		m_owm.setActiveOntologiesStrategy(activeOntologiesStrategy);
	}
	public void registerOntologySelectionStrategy(OntologySelectionStrategy strategy) {
		m_owm.registerOntologySelectionStrategy(strategy);
	}

	public OntologySelectionStrategy getActiveOntologiesStrategy() {
		return m_owm.getActiveOntologiesStrategy();
	}

	public Set getActiveOntologiesStrategies() {
		return m_owm.getActiveOntologiesStrategies();
	}

	/**
	 * Changes are applied by the wrapped manager; this method does not set the connection's dirty
	 * flag itself.
	 */
	public void applyChange(OWLOntologyChange change)
	{
		m_owm.applyChange(change);
	}

	public boolean isChangedEntity(OWLEntity entity) {
		return m_owm.isChangedEntity(entity);
	}

	public HistoryManager getHistoryManager()
	{
		return m_owm.getHistoryManager();
	}

	public void addOntologyChangeListener(OWLOntologyChangeListener listener) {
		m_owm.addOntologyChangeListener(listener);
	}

	public void removeOntologyChangeListener(OWLOntologyChangeListener listener) {
		m_owm.removeOntologyChangeListener(listener);
	}
	
	/**
	 * Renderers, finders, comparators and reasoner access all come straight from the wrapped
	 * manager.
	 */
	public OWLModelManagerEntityRenderer getOWLEntityRenderer()
	{
		return m_owm.getOWLEntityRenderer();
	}
	public void refreshRenderer()
	{
		m_owm.refreshRenderer();
	}
	public void setOWLEntityRenderer(OWLModelManagerEntityRenderer renderer)
	{
		m_owm.setOWLEntityRenderer(renderer);
	}
	public OWLObjectRenderer getOWLObjectRenderer()
	{
		return m_owm.getOWLObjectRenderer();
	}
	public OWLExpressionCheckerFactory getOWLExpressionCheckerFactory() {
		return m_owm.getOWLExpressionCheckerFactory();
	}
	
	public OWLEntityFinder getOWLEntityFinder()
	{
		return m_owm.getOWLEntityFinder();
	}
	public Comparator getOWLObjectComparator()
	{
		return m_owm.getOWLObjectComparator();
	}
	public OWLReasonerManager getOWLReasonerManager()
	{
		return m_owm.getOWLReasonerManager();
	}
	public OWLReasoner getReasoner()
	{
		return m_owm.getReasoner();
	}
	
	public ReasonerPreferences getReasonerPreferences()
	{
		return m_owm.getReasonerPreferences();
	}
	
	/**
	 * The mapping from ontology to physical URI is kept by the wrapped manager.
	 */
	public URI getOntologyPhysicalURI(OWLOntology ont) {
		return m_owm.getOntologyPhysicalURI(ont);
	}	

	public void setPhysicalURI(OWLOntology ontologyURI, URI physicalURI ) {
		m_owm.setPhysicalURI(ontologyURI, physicalURI);
	}

	public OWLEntityFactory getOWLEntityFactory()
	{
		return m_owm.getOWLEntityFactory();
	}
	public void setOWLEntityFactory(OWLEntityFactory factory)
	{
		m_owm.setOWLEntityFactory(factory);
	}
	public OWLOntologyManager getOWLOntologyManager()
	{
		return m_owm.getOWLOntologyManager();
	}
	public OWLDataFactory getOWLDataFactory()
	{
		return m_owm.getOWLDataFactory();
	}
	public String getRendering(OWLObject object)
	{
		return m_owm.getRendering(object);
	}
	
	/**
	 * Import, save and load error handlers are installed on the wrapped manager.
	 */
	public void setMissingImportHandler(MissingImportHandler handler)
	{
		m_owm.setMissingImportHandler(handler);
	}

	public void setSaveErrorHandler(SaveErrorHandler handler) {
		m_owm.setSaveErrorHandler(handler);
	}

	public void setLoadErrorHandler(OntologyLoadErrorHandler handler)
	{
		m_owm.setLoadErrorHandler(handler);
	}

	/**
	 * Catalog folder registration is delegated and returns the wrapped manager's catalog.
	 */
	public XMLCatalog addRootFolder(File folder) {
		return m_owm.addRootFolder(folder);
	}
    public <T extends Disposable> void put(Object key, T object)
    {
    	m_owm.put(key, object);    	
    }
    /**
     * Unchecked cast: the caller's expected type T is not verified here, so a mismatch surfaces as
     * ClassCastException where the result is used.
     */
    public <T extends Disposable> T get(Object key)
    {
    	return (T)m_owm.get(key);
    }
	/**
	 * Disposes the wrapped manager; the connection object is left as it is.
	 */
	public void dispose() throws Exception
	{
		m_owm.dispose();		
	}
	/**
	 * Batch form of applyChange, also passed straight to the wrapped manager.
	 */
	public void applyChanges(List<? extends OWLOntologyChange> changes)
	{
		m_owm.applyChanges(changes);
		
	}

}
