package oracle.spatial.rdf.client.jena.protege.plugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Set;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.parser.OWLVisitorImpl;

import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.protege.editor.core.ProtegeApplication;
import org.protege.editor.core.log.LogStatusListener;
import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.OWLWorkspace;
import org.protege.editor.owl.model.event.OWLModelManagerChangeEvent;
import org.protege.editor.owl.model.event.OWLModelManagerListener;
import org.protege.editor.owl.model.io.IOListener;
import org.protege.editor.owl.model.io.IOListenerEvent;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLException;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyChange;
import org.semanticweb.owlapi.model.OWLOntologyChangeListener;
import org.semanticweb.owlapi.model.OWLOntologyManager;

public class ListenersManager implements OracleProtegeClientMessageConstants {
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	private OWLOntologyChangeListener m_oocl = null;
	private LogStatusListener m_ell;
	private IOListener m_ioListener;
	private OWLModelManagerListener m_modelManagerListener;

	private boolean m_bAllow = true;
	private String m_szActiveOntology = "oracle";
	private String m_szCurrentOntology = "none";
	
	private final OWLWorkspace m_workspace;
	private final ModelSaver m_modelSaver;
	private final ConnectionManager m_connManager;
	private final OWLModelManager m_owlModelManager;
	
	private File m_XMLCatalog;
	private Thread m_tCatalogListener;
	
	public ListenersManager(ModelSaver modelSaver, 
							ConnectionManager connManager, 
							OWLModelManager managerOWL,
							OWLWorkspace workspace) {
		String szMethod = "OracleListenersManager()" ;	
		m_logger.log(szMethod,"Started") ;
		m_modelSaver = modelSaver;
		m_connManager = connManager;
		m_owlModelManager = managerOWL;
		m_workspace = workspace;
		
		m_logger.log(szMethod, "set ModelSaver reference");
		m_logger.log(szMethod, "set ConnectionManager reference");
		m_logger.log(szMethod, "set OWLModelManager reference");
		//Create Protege Listeners
		m_ell = createErrorLog();
		m_logger.log(szMethod, "created ErrorLog");
		m_oocl = createOWLChangeListener();
		m_logger.log(szMethod, "created OWLChangeListener");
		m_ioListener = createIOListener();
		m_logger.log(szMethod, "created IOListener");
		m_modelManagerListener = createModelManagerListener();
		m_logger.log(szMethod, "created ModelManagerListener");
		///////////////////////////
		///// Attach Listeners ////
		///////////////////////////
		ProtegeApplication.getLogManager().addErrorLogListener(m_ell);
		m_logger.log(szMethod, "Added ErrorLog");
		m_owlModelManager.addOntologyChangeListener(m_oocl);
		m_logger.log(szMethod, "Added OWLChangeListener");
		m_owlModelManager.addIOListener(m_ioListener);
		m_logger.log(szMethod, "Added IOListener");
		m_owlModelManager.addListener(m_modelManagerListener);
		m_logger.log(szMethod, "Added ManagerListener");

		createCatalogListener();
		m_logger.log(szMethod, "Added CatalogListener");
		try
		{
			// Only for logging; any failure, such as no active ontology, is logged and
			// construction continues.
			int iCount = m_owlModelManager.getActiveOntology().getLogicalAxiomCount();
			m_logger.log(szMethod, "Active Ontology Logical Axioms: " + iCount);
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		
		m_logger.log(szMethod,"finished") ;
	}
	
	public File getCatalogFile()
	{
		// m_tCatalogListener is started as a CatalogListener in createCatalogListener. If that
		// creation failed, this call fails.
		return ((CatalogListener)m_tCatalogListener).getCatalog();
	}
	
	/**
	 * @return IOListener
	 */
	public IOListener getIOListener()
	{
		return m_ioListener;
	}
	
	/**
	 * @return OWLModelManagerListener
	 */
	public OWLModelManagerListener getOWLModelListener()
	{
		// Returned so callers can unregister it with the model manager.
		return m_modelManagerListener;
	}
	
	/**
	 * Disable errors and kill listeners
	 */	
	public void killListenerManager()
	{
		String szMethod = "killPreviousManager()";
		m_logger.log(szMethod, "Started");
		try{

			// The catalog thread is stopped first. All removals share one try, so an exception
			// stops the later removals.
			stopCatalogListener();
			//Remove listeners
			ProtegeApplication.getLogManager().removeErrorLogListener(m_ell);
			m_logger.log(szMethod, "REMOVED ErrorLog");
			m_owlModelManager.removeOntologyChangeListener(m_oocl);
			m_logger.log(szMethod, "REMOVED OWLChangeListener");
			m_owlModelManager.removeIOListener(m_ioListener);
			m_logger.log(szMethod, "REMOVED IOListener");
			m_owlModelManager.removeListener(m_modelManagerListener);
			m_logger.log(szMethod, "REMOVED ManagerListener");
		
		}catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
			
		m_logger.log(szMethod, "Finished");
	}
	
	/**
	 * @return OWLOntologyChangeListener
	 */	
	public OWLOntologyChangeListener getOWLChangeListener()
	{
		return m_oocl;
	}
	
	/**
	 * Set Current Ontology to szOntology
	 * @param szOntology
	 */	
	public void setActiveOntology(String szOntology)
	{
		String szMethod = "setActiveOntology()";
		m_logger.log(szMethod, "Started");
		try
		{
			m_szCurrentOntology = szOntology;
			m_logger.log(szMethod, "Oracle Ontology set to: " +
					 m_szCurrentOntology);	
		}
		catch (Exception ex)
		{
			m_logger.error(szMethod, ex);	
		}
		m_logger.log(szMethod, "Finished");
	}
	

	/**
	 * Set Active Ontology to szOnt
	 * @param szOnt
	 */
	public void setOracleOntology(String szOnt)
	{
		String szMethod = "setOracleOntology()";
		m_logger.log(szMethod, "Started");
		try
		{
			m_szActiveOntology = szOnt;
			m_logger.log(szMethod, "Oracle Ontology set to: " +
					 m_szActiveOntology);	
		}
		catch (Exception ex)
		{
			m_logger.error(szMethod, ex);	
		}	
		m_logger.log(szMethod, "Finished");
	}
		
	/**
	 * Is the current Ontology the Oracle one or not.
	 * @return true is Oracle ontology, false otherwise 
	 */
	public boolean isOracleOntology()
	{
		return checkOracleOntology();
	}
	
	/**
	 * @return OWLModel Manager for this Instance
	 */
	public OWLModelManager getActiveManager()
	{
		return m_owlModelManager;
	}
	
	/**
	 * Retrieves the changed import.
	 * @return Import in the String
	 */
	private String getImportDeclaration(String szChange)
	{
		String szMethod = "getImportDeclaration()";	
		m_logger.log(szMethod,"Started");
		String szType = "";
		
		try
		{
			
			int iEnd;
			int iStart;
	
			if(!szChange.startsWith("RemoveImport(Import"))
			{
				iEnd = szChange.indexOf(">) OntologyID");
				// 18 is the length of "AddImport(Import(<", so the IRI starts right after the
				// opening angle bracket. For example, "AddImport(Import(<A>) OntologyID(...))"
				// yields "A". Any text that does not start with "RemoveImport(Import" takes this
				// branch.
				iStart = szChange.indexOf("AddImport(Import(<") + 18;
			}
			else
			{
				iEnd = szChange.indexOf(">))");
				// 21 is the length of "RemoveImport(Import(<". The IRI ends at the first ">))".
				iStart = szChange.indexOf("RemoveImport(Import(<") + 21;
			}
			
	
			// If a marker is missing or the end comes before the start, substring throws. The
			// catch then returns the "Bad Import" sentinel, which callers compare against.
			szType = szChange.substring(iStart, iEnd);
			m_logger.log(szMethod,"Data Import: "+ szType);		
			return szType;
			
		}catch(Exception ex)
		{
			m_logger.error(szMethod,ex);
			return  "Bad Import";
		}
		finally
		{
			m_logger.log(szMethod,"Finished");
		}
		
	}
	
	/**
	 * Identifies if the change was to add or remove data from the model
	 * @return ADD or REMOVE based on the change done
	 */
	private String getChangeType(String szChange)
	{
		String szMethod = "getImportDeclaration()";
		m_logger.log(szMethod, "Started");
		
		String szType = null;
		try
		{
			
			// Only the first 9 characters are compared, upper-cased. This accepts both the spaced
			// "Add axiom" form and the functional "AddAxiom(" form of the change text.
			szType = szChange.substring(0, 9).toUpperCase();
			if(szType.equals("ADD AXIOM"))
				return "ADD";
			if(szType.equals("ADD ONTOL"))
				return "ADD";
			if(szType.equals("ADDAXIOM("))
				return "ADD";
			if(szType.equals("ADDONTOLO"))
				return "ADD";
			
			// Reached only when no ADD prefix matched. Text shorter than 12 characters throws here
			// and ends in the catch, so the method returns null.
			szType = szChange.substring(0, 12).toUpperCase();
			if(szType.equals("REMOVE AXIOM"))
				return "REMOVE";
			if(szType.equals("REMOVE ONTOL"))
				return "REMOVE";
			if(szType.equals("REMOVEAXIOM("))
				return "REMOVE";
			if(szType.equals("REMOVEONTOLO"))
				return "REMOVE";
			
		}catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		
		m_logger.log(szMethod, "Finished");
		// null means neither ADD nor REMOVE was recognised.
		return null;
	}
	
	/**
	 * @return OWLAnnotation if there's any or Null if there are none
	 */
	private OWLAnnotation getAnnotation(String szAnn)
	{
		String szMethod = "getImportDeclaration()";
		m_logger.log(szMethod, "Started");
		
		String szType = null;
		String szResult = null;
		String szData = null;
		boolean bHasAnnotation = false;
		
		try
		{
			
			//Check changes like add annotation
			szType = szAnn.substring(0, 24).toUpperCase();
			if(szType.equals("ADD ONTOLOGY ANNOTATION:"))
			{
				// Index 25 skips the colon and the space after it.
				szData = szAnn.substring(25);
				// The annotation is wrapped as a one-line functional-syntax ontology document.
				// This lets the OWL API parse it back into an OWLAnnotation object.
				szResult = "Ontology( " + szData  +  " )";
				bHasAnnotation = true;
							
			}
			else if (szType.contains("ADDONTOLOGYANN"))
			{
				int iPos = szAnn.indexOf(" OntologyID(OntologyID(");
				//allways after this annotation comes an ontology id
				szData = szAnn.substring(22, iPos);
				szResult = "Ontology( " + szData  +  " )";
				bHasAnnotation = true;
			}
				
			//Check changes like remove annotation
			szType = szAnn.substring(0, 27).toUpperCase();
			if(szType.equals("REMOVE ONTOLOGY ANNOTATION:"))
			{
				szData = szAnn.substring(28);
				szResult = "Ontology( " + szData + " )";
				bHasAnnotation = true;
				
			}
			else if (szType.contains("REMOVEONTOLOGYANN"))
			{
				int iPos = szAnn.indexOf(" OntologyID(OntologyID(");
				//allways after this annotation comes an ontology id
				szData = szAnn.substring(25, iPos);
				szResult = "Ontology( " + szData + " )";				
				bHasAnnotation = true;
			}

		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
			m_logger.log(szMethod,"Finished");
			return null;
		}
		
		if(!bHasAnnotation)
		{
			m_logger.log(szMethod,"Finished");
			return null;
		}
		
		try
		{
			
			// A blank node inside the annotation cannot be rebuilt from this text alone, so such
			// annotations yield null.
			if(szData.contains(" _:")) //skip some anonymous annotation child, they might be due to RDF structures
				return null;
			
			// A separate manager keeps the throwaway parse out of the ontologies Protege is
			// editing.
			OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
			ByteArrayInputStream in = new ByteArrayInputStream(szResult.getBytes());
			OWLOntology ontology = manager.loadOntologyFromOntologyDocument(in);
						
			Set<OWLAnnotation> owlAnn = ontology.getAnnotations();			
			// Only the first annotation of the parsed document is returned. An empty set throws,
			// and the catch turns that into null.
			return owlAnn.iterator().next();
			
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
			return null;			
		}
		finally
		{
			m_logger.log(szMethod, "Finished");	
		}
	}
	
	/**
	 * Checks whether the current Ontology is the active Oracle one
	 * @return true if both are the same, false otherwise
	 */
	private boolean checkOracleOntology()
	{
		
		String szMethod = "checkOracleOntology()";
		m_logger.log(szMethod,"Started") ;
		try
		{
			m_logger.log(szMethod,"Cheking Oracle Ontology") ;
			m_logger.log(szMethod,"Comparing: " + 
					m_szActiveOntology + " - " +
					m_szCurrentOntology);
			// m_szActiveOntology is written by setOracleOntology and m_szCurrentOntology by
			// setActiveOntology. With the initial values "oracle" and "none", this is false until
			// both are set to the same ID.
			if(m_szActiveOntology.equals(m_szCurrentOntology))
			{
				m_logger.log(szMethod, "Current Ontology is the Active Oracle One");
				return true;
			}
			else
			{
				m_logger.log(szMethod, "Ontology is not the same as Active One");	
				return false;
			}
			
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod,ex);
		}
		finally
		{
			m_logger.log(szMethod, "Finished");
		}
		
		return false;
	
	}
	
	/**
	 * When Ontologies import others and the saved one only states
	 * the change origin, we need to skip anything unrelated to
	 * the active Ontology.
	 */
	private boolean checkImportedAxiom(List<? extends OWLOntologyChange> ontologyChange, 
										   OWLOntology activeOntology)
	{
		String szMethod = "checkImportedAxiom()";
		m_logger.log(szMethod,"Started") ;
		OWLOntologyChange ooc;
		
		try
		{		

			// The result is discarded.
			ontologyChange.size();
			// One change from another ontology is enough to make the whole batch count as
			// imported. An empty list returns false.
			for(int iCount = 0; iCount < ontologyChange.size(); iCount++)
			{
				ooc = ontologyChange.get(iCount);
				if(!ooc.getOntology().getOntologyID().equals(
						activeOntology.getOntologyID()))//Change is from a different Ontology
				{
					m_logger.log(szMethod, "Axiom changes an imported element");
					m_logger.log(szMethod, "Finished method: checkImportedAxiom(...)");
					return true;
				}									
			}
			

		}catch(Exception ex)
		{
			m_logger.error(szMethod,ex);
		}
				
		m_logger.log(szMethod,"Finished") ;
		return false;
		
	}
	
	/**
	 * ErrorLogListener for Protege. To be able to use Oracle's nomenclature
	 * we create an Inner Class and write an Oracle method
	 * @return ErrorLogListener
	 */
	private LogStatusListener createErrorLog()
	{
		final LogStatusListener m_elListener = new LogStatusListener() {
			String szMethod = "ErrorLogListener()";		
			public void eventLogged(ch.qos.logback.classic.spi.ILoggingEvent event) {
				m_logger.log(szMethod,"Error logged by Protege");			
			}
			public void statusCleared() {
				m_logger.log(szMethod,"Error was cleared by Protege");				
			}	   		
		 };
		return m_elListener;
	}
	
	/**
	 *  OWLOntologyChangeListener for Protege. To be able to use Oracle's nomenclature
	 *  we create an Inner Class and write an Oracle method. Oracle Listener only works
	 *  when the active ontology is the one from Oracle.
	 * @return OWLOntologyChangeListener
	 */
	private OWLOntologyChangeListener createOWLChangeListener()
	{
		final OWLOntologyChangeListener m_oocListener = new OWLOntologyChangeListener() {
			String szMethod = "OWLOntologyChangeListener()";		 
			public void ontologiesChanged(List<? extends OWLOntologyChange> ontologyChange)
				throws OWLException {
												
				String szChanged = "";
				//If we're creating an ontology we must disable this
				if(!m_bAllow)
					return;
				
				//check against the active ontology loaded in the repository.
				if(!checkOracleOntology()) {
					m_logger.log(szMethod, "Oracle Change listener disable");	
					return;
				}	
				//Check if the axiom is directly imported or on an ontology that imports
				else if (checkImportedAxiom(ontologyChange,
										   	m_owlModelManager.getActiveOntology())) {
					//The ontology where we are at, is imported in the currently opened one
					//IDEAL: would be that both ontologies are the same.
					m_logger.log(szMethod,
						"Oracle Change listener disable, change is in an Imported Ontology");
					return;
				}
				
				//Mark the connection as dirty
				m_connManager.setDirty(m_owlModelManager);
				
				// Check model is loaded
				if(!m_modelSaver.isSemModelLoaded())
				{
					m_logger.log(szMethod, "There is no model loaded");
					return;
				}
				
				m_logger.log(szMethod, "ontologyChanged: start");
				OWLOntologyChange ooc;
				OWLAxiom owlAxiom;
				OWLAnnotation owlAnn;
				
				for(int iCount = 0; iCount < ontologyChange.size(); iCount++)
				{
					ooc = ontologyChange.get(iCount);
					m_logger.log(szMethod, ooc.toString());				
					
					//Get Axioms
					m_logger.log(szMethod, "Getting Axioms");
					try
					{
						owlAxiom = ooc.getAxiom();
					}
					catch(Exception ex)
					{
						owlAxiom = null;
					}
					//Get Ontology Annotations
					m_logger.log(szMethod, "Getting Annotations");
					szChanged = ooc.toString();
					owlAnn = getAnnotation(szChanged);
					
					// A fresh model and visitor per change keep each change's triples separate.
					// The REMOVE path sends exactly this change's N-Triples.
					Model modelInMem = ModelFactory.createDefaultModel();
					OWLVisitorImpl ovi = new OWLVisitorImpl(modelInMem.getGraph());
	
					//Set the ontology name in an IRI
					if (!ooc.getOntology().getOntologyID().isAnonymous()) 
					{
						IRI iriOnt = ooc.getOntology().getOntologyID().getOntologyIRI().get();			
						URI uri = iriOnt.toURI();
						m_logger.log(szMethod,"Ontology has ID: " + uri.toString());
		
						ovi.setOntologyID(NodeFactory.createURI(uri.toString()));
						// The ontology IRI is recorded for every change, not only for ID changes.
						m_modelSaver.addOntologyID(iriOnt.toString(), false);
					} 
					else 
					{
						m_logger.log(szMethod,"Ontology is Anonymous");
						//Ontology ID would become anonymous
						m_modelSaver.addOntologyID("", true);
					}
					
					//The ontology ID changed: update the tracked ontology
					if(ooc.toString().substring(0,15).contains("SetOntologyID")) 
					{
						m_logger.log(szMethod, "Ontology ID Changed");
						String szOntology = m_owlModelManager.getActiveOntology().getOntologyID().toString();
						m_modelSaver.ontologyIDChanged();
						setActiveOntology(szOntology);
						setOracleOntology(szOntology);
					}
				
									
					if(owlAxiom == null)
					{
						// Annotation changes are serialised as N-Triples into modelInMem, and are
						// then stored by the ADD/REMOVE block below.
						if(owlAnn != null && m_modelSaver.isSemModelLoaded())//THERE'S AN ANNOTATION
						{
							m_logger.log(szMethod,
									"################################\nChange in the Ontology" +
									"\nAnnotation Change?: " + ooc.isAxiomChange() +
									"\nImport Change?: " + ooc.isImportChange() +
									"\nChange: " + getChangeType(ooc.toString()) +
									"\nAnnotation: " + owlAnn.toString());
							owlAnn.accept(ovi);
							m_logger.log(szMethod,"Start outputing nodes for change #" + iCount);
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							modelInMem.write(out,"N-TRIPLES");
							szChanged = out.toString();
							m_logger.log(szMethod, szChanged);
						}
						else
						{
							//THERE ARE NO ANNOTATIONS REPLY TO CHANGE
							if(ooc.toString().substring(0,10).contains("AddImport")) //Import Added
							{
								m_logger.log(szMethod, "Add Import change");
								if(!m_connManager.isNoSQL())
								{
									//OWL Import Changed or added
									String szImport = getImportDeclaration(ooc.toString());
		
									if(szImport.equals("Bad Import"))
									{
										m_logger.log(szMethod, 
												"Import value is not valid, Import was ignored");
										continue;
									}
									
									//Create the triple
									Model jenaModel = ModelFactory.createDefaultModel();														
									
									// The import triple's subject is the visitor's ontology node,
									// which takes the IRI set above when the ontology is named.
									jenaModel.getGraph().add(new Triple(ovi.getOrCreateOntologyNode(),
																				oracle.spatial.rdf.client.jena.protege.plugin.parser.NodeFactory.getNode("owl", "imports"),
																				NodeFactory.createURI( szImport )));
									m_modelSaver.addTriplesSemModel(jenaModel);
								}
								else
								{
									//OWL Import Changed or added
									String szImport = getImportDeclaration(ooc.toString());
									
									if(szImport.equals("Bad Import"))
									{
										m_logger.log(szMethod, 
												"Import value is not valid, Import was ignored");
										continue;
									}
									
									//Create the triple
									Model jenaModel = ModelFactory.createDefaultModel();
									
									jenaModel.getGraph().add(new Triple(ovi.getOrCreateOntologyNode(), 
																				oracle.spatial.rdf.client.jena.protege.plugin.parser.NodeFactory.getNode("owl", "imports"),
																				NodeFactory.createURI(szImport)));
									m_modelSaver.updateTriplesSemModelNoSQL(jenaModel, "ADD");
								}
								continue;
							}//ADD IMPORT
							else if(ooc.toString().substring(0,13).contains("RemoveImport")) // Import Removed
							{
								m_logger.log(szMethod, "Remove Import change");
								//OWL Import Changed or removed
								String szImport = getImportDeclaration(ooc.toString());
		
								if(szImport.equals("Bad Import"))
								{
									m_logger.log(szMethod, 
											"Import value is not valid, Import was ignored");
									continue;
								}
								
								if(!m_connManager.isNoSQL())
								{
									// In the relational store, removal is by N-Triples text, with
									// the fixed blank-node subject "_:Ontology_ID" as the ontology
									// node.
									m_modelSaver.removeTriplesSemModel("_:Ontology_ID <http://www.w3.org/2002/07/owl#imports> <"
											+ szImport + ">");
								}
								else
								{
									Model jenaModel = ModelFactory.createDefaultModel();
									
									// In the NoSQL store, removal needs a model, so the same
									// triple is built with an anonymous node labelled
									// "_:Ontology_ID".
									jenaModel.getGraph().add(new Triple(oracle.spatial.rdf.client.jena.protege.plugin.parser.NodeFactory.getInstance().
																			createAnon("_:Ontology_ID"),
																			oracle.spatial.rdf.client.jena.protege.plugin.parser.NodeFactory.getNode("owl", "imports"),
																			NodeFactory.createURI( szImport )));
	
									m_modelSaver.updateTriplesSemModelNoSQL(jenaModel, "REMOVE");
								}
								continue;
							}//REMOVE OWL IMPORT
							else
							{
								m_logger.log(szMethod,
								"Dead Code... OracleListenerManager ignored the change");
								// Any other axiom-less change is skipped; the rest of the batch continues.
								continue;
							}
						}									
					}// axiom is null
					else //THERE'S AN AXIOM
					{
						//Get the Axiom and it's type
						m_logger.log(szMethod,
								"################################\nChange in the Ontology" +
								"\nAxiom Change?: " + ooc.isAxiomChange() +
								"\nImport Change?: " + ooc.isImportChange() +
								"\nChange: " + getChangeType(ooc.toString()) +
								"\nAxiom: " + owlAxiom.toString());	
					
						owlAxiom.accept(ovi);
						m_logger.log(szMethod,"Start outputing nodes for change #" + iCount);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						modelInMem.write(out,"N-TRIPLES");
							
						szChanged = out.toString();
						m_logger.log(szMethod, szChanged);	
					}//axiom is not null
					//Perform the requested operation					
						
					if(m_modelSaver.isSemModelLoaded())						
					if(getChangeType(ooc.toString()).equals("ADD")) //ADDED
					{
						if(!m_connManager.isNoSQL())
						{
							m_modelSaver.addTriplesSemModel(modelInMem);
						}
						else
						{
							m_modelSaver.updateTriplesSemModelNoSQL(modelInMem, "ADD");
						}
					}
					else if(getChangeType(ooc.toString()).equals("REMOVE")) //REMOVED
					{
						if(!m_connManager.isNoSQL())
						{
							// The relational store removes by the N-Triples text produced above,
							// while NoSQL takes the model itself.
							m_modelSaver.removeTriplesSemModel(szChanged);
						}
						else
						{
							m_modelSaver.updateTriplesSemModelNoSQL(modelInMem, "REMOVE");
						}
					}					
					m_logger.log(szMethod, "Done outputing nodes for change #" + iCount);
				} //	for loop			
			}				
		};
		
		return m_oocListener;
	}
	
	/**
	 *  IOListener for Protege. To be able to use Oracle's nomenclature
	 *  we create an Inner Class and write an Oracle method
	 * @return IOListener
	 */
	private IOListener createIOListener()
	{
		final IOListener m_ioListener = new IOListener() {
			String szMethod = "IOListener";	
			
			// Attaching here again on every save can only pair with the removal in beforeSave.
			public void beforeSave(IOListenerEvent event) {
				m_logger.log(szMethod, "beforeSave");
				//disable change listener
				m_owlModelManager.removeOntologyChangeListener(getOWLChangeListener());
			}

			public void beforeLoad(IOListenerEvent event) {
				m_logger.log(szMethod, "beforeLoad");				
			}

			public void afterSave(IOListenerEvent event) {
				m_logger.log(szMethod, "afterSave");
				//enable change listener
				m_owlModelManager.addOntologyChangeListener(getOWLChangeListener());
			}

			public void afterLoad(IOListenerEvent event) {
				m_logger.log(szMethod, "afterLoad");
				// Fails if no active ontology exists after the load.
				int iCount = m_owlModelManager.getActiveOntology().getLogicalAxiomCount();
				m_logger.log(szMethod, "Loaded Ontology has " + iCount + " logical axioms");
			}		   		
		 };
		return m_ioListener;		
	}
	
	/**
	 * OWLModelManagerListener for Protege. To be able to use Oracle's nomenclature
	 * we create an Inner Class and write an Oracle method
	 * @return OWLModelManagerListener
	 */
	private OWLModelManagerListener createModelManagerListener()
	{
		final OWLModelManagerListener m_modelManagerListener = new OWLModelManagerListener() {
			String szMethod = "OWLModelManagerListener";
			public void handleChange(OWLModelManagerChangeEvent event) {
				
				// The event type is matched by name. Saving, loading, creating or switching
				// ontologies all refresh which ontology is current.
				String szChange = event.getType().toString();
				m_logger.log(szMethod, szChange);
				if(szChange == null)
					return;
	
				m_logger.log(szMethod, "Detected change: " + szChange);
				if(szChange.contains("ONTOLOGY_SAVED") ||
						szChange.contains("ONTOLOGY_LOADED") ||
						szChange.contains("ONTOLOGY_CREATED") ||
						szChange.contains("ACTIVE_ONTOLOGY_CHANGED"))
				{
					m_logger.log(szMethod, "Active Ontology Changed");
					
					//set new Active Ontology
					setActiveOntology(event.getSource().getActiveOntology().getOntologyID().toString());
					
					//check OracleOntology
					if(isOracleOntology())
					{
						
						if(!m_connManager.isNoSQL())
						{
							m_workspace.setTitle(new OracleProtegeClientMessage("MSG_ORA_DB_MODEL_NAME").getMessage() +
									m_modelSaver.getSemModelName());
						}
						else
						{
							m_workspace.setTitle(new OracleProtegeClientMessage("MSG_ORA_NOSQL_MODEL_NAME").getMessage()  +
									m_modelSaver.getSemModelName());
						}
					}
					else
						m_workspace.setTitle(m_szCurrentOntology);
						
				}
			}
		};
		return m_modelManagerListener;
	}
	
	/**
	 * Creates and starts the Catalog Listener. Warns the class that
	 * Someone's making changes to the XML Catalog.
	 */
	private void createCatalogListener()
	{
		String szMethod = "createCatalogListener()";
		m_logger.log(szMethod, "Started");
		try
		{
			m_logger.log(szMethod, "Starting Catalog Listener");
			// Runs as its own thread watching the ontology catalog. stopCatalogListener ends it.
			m_tCatalogListener = 
				new CatalogListener(m_owlModelManager.getOntologyCatalogManager(), m_owlModelManager);
			m_tCatalogListener.start();
			m_logger.log(szMethod, "Catalog Listener Started");
						
		}catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Finished");
	}
	
	private void stopCatalogListener()
	{
		String szMethod = "stopCatalogListener()";
		m_logger.log(szMethod, "Started");		
		try
		{
			((CatalogListener)m_tCatalogListener).stopListener();
			try
			{
				// Gives the catalog thread a second to finish after being told to stop. An
				// interrupt during the wait is ignored.
				Thread.sleep(1000);
			}catch(Exception e){}
		}catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
			// If stopping fails, the reference is dropped. getCatalogFile then fails with a
			// NullPointerException.
			m_tCatalogListener = null;
		}
		m_logger.log(szMethod, "Finished");		
	}
}
