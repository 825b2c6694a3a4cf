package oracle.spatial.rdf.client.jena.protege.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessage;
import oracle.spatial.rdf.client.jena.protege.plugin.messages.OracleProtegeClientMessageConstants;
import oracle.spatial.rdf.client.jena.protege.plugin.parser.OWLVisitorImpl;
import oracle.spatial.rdf.client.jena.protege.plugin.ui.ModelSelectionDialog;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.apache.jena.graph.GraphUtil;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.update.UpdateAction;
import org.apache.jena.vocabulary.OWL;
import org.protege.editor.owl.model.OWLModelManager;
import org.protege.editor.owl.model.event.EventType;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.AddOntologyAnnotation;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyID;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.RemoveOntologyAnnotation;

/**
 * Associated with a single Oracle RDF Database Model This Class helps to
 * connect to the Database and handles basic operations
 */
public class ModelSaver implements OracleProtegeClientMessageConstants {

	/** The m_logger. */
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/** The m_model oracle. */
	@SuppressWarnings("deprecation")
	private ModelOracleSem m_modelOracle;

	/** The m_sz model name. */
	private String m_szModelName;/* The name o Oracle RDF Model */
	
	/** The m_sz ontology id. */
	private String m_szOntologyID;  //The ontologyID in the database
	
	/** The m_b active model. */
	private boolean m_bActiveModel; // Initialization of the database model
	
	/** The m_b id changed. */
	private boolean m_bIDChanged; // The ontology ID was changed by the user
	
	/** The m_b anon id. */
	private boolean m_bAnonID; // The ontology ID is anonymous
	
	/** The m_b user canceled load. */
	private boolean m_bUserCanceledLoad = false;

	/** Whether the last getModel call failed. */
	private boolean m_bGetModelFailed = false;

	/** The m_arr annotation. */
	ArrayList<OWLAnnotation> m_arrAnnotation;
	
	/** The m_arr sparql. */
	ArrayList<String> m_arrSPARQL;
	
	/** The m_arr assertions. */
	ArrayList<String> m_arrAssertions;
	
	/** The m_ models. */
	ArrayList<Model> m_Models;
	
	/** The m_sz operation. */
	ArrayList<String> m_szOperation;

	/**
	 * Instantiates a new model saver.
	 */
	@SuppressWarnings("deprecation")
	public ModelSaver() {
		m_modelOracle = null;
		m_bIDChanged = false;
		m_bActiveModel = false;
		m_bAnonID = false;
		// The ID stays empty and both ID flags stay false until addOntologyID and
		// ontologyIDChanged are called.
		m_szOntologyID = "";
		m_szModelName = null;
		m_arrSPARQL = new ArrayList<String>();
		m_arrAssertions = new ArrayList<String>();
		m_Models = new ArrayList<Model>();
		m_szOperation = new ArrayList<String>();
		m_arrAnnotation = new ArrayList<OWLAnnotation>();
	}
	
	/**
	 * Gets the current time
	 *
	 * @return the time
	 */
	private long getTime(){
		return(System.currentTimeMillis());
	}

	/**
	 * Basic creation of SPARQL Delete
	 * 
	 * @param szData
	 *            : Triple or Portion to delete
	 * @return SPARQL Delete
	 */
	private String createQuery(String szData) {
		// Builds a DELETE WHERE from N-Triples text. A "_:" at the start of an element becomes
		// "?", so blank node labels turn into variables and match any blank node. An element
		// starts at the beginning of the text and after every space, dot or newline. Example:
		// "_:b1 <p> <o> ." gives "delete where { ?b1 <p> <o> . } ". Empty input gives "delete
		// where {  } ".
		String szDelete = "delete where { ";
		boolean bStartOfElement = true;
		for (int iCount = 0; iCount < szData.length(); iCount++) {
			if (bStartOfElement) {
				if (szData.charAt(iCount) == '_'
						&& szData.charAt(iCount + 1) == ':') {
					szDelete += "?";
					// Skips the ':' so that only "?" replaces the two-character "_:" prefix.
					iCount++;
				} else {
					szDelete += szData.charAt(iCount);
				}
				bStartOfElement = false;
			} else {
				szDelete += szData.charAt(iCount);
			}
			if (szData.charAt(iCount) == ' ' || szData.charAt(iCount) == '.'
					|| szData.charAt(iCount) == '\n') {
				bStartOfElement = true;
			}
		}
		szDelete += " } ";
		m_logger.log("CreateQuery()", szDelete);
		return szDelete;
	}
	
	/**
	 * Gets the model.
	 *
	 * @param szModelName the sz model name
	 * @param isNoSQL the is no sql
	 * @param oracleDBC the oracle dbc
	 * @param noSqlDBC The handle for the NoSQL Database
	 * @return The model as ByteArrayOutputStream
	 */
	@SuppressWarnings("deprecation")
	public ByteArrayOutputStream getModel(
			String szModelName, boolean isNoSQL,
			Oracle oracleDBC, OracleNoSqlConnection noSqlDBC) {
		String szMethod = "getModel()";
		m_logger.log(szMethod, "Started");
		ByteArrayOutputStream newOut = null;
		m_bGetModelFailed = false;
		
		@SuppressWarnings("deprecation")
		Model newModel = null;

		try {
			if (isNoSQL) {
				throw new Exception("NoSQL is being removed.");
			} else { // Is Oracle R2RDB
				m_logger.log(szMethod, "Obtaining Oracle Model: "
						+ szModelName);
				newModel = createOracleSemModel(oracleDBC,szModelName);
				
				//Retrieve DC Metadata
		    	try{
		    		// Reset on every call, so annotations never carry over between models.
		    		// loadSemModelFromDB reads this list right after calling getModel.
		    		m_arrAnnotation = new ArrayList<OWLAnnotation>();
		    		String szQuery = "PREFIX dc:    <http://purl.org/dc/elements/1.1/>\n" 
				    		+ "PREFIX rdf:   <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
				    		+ "PREFIX rdfs:  <http://www.w3.org/2000/01/rdf-schema#>\n"
				    		+ "PREFIX xsd:   <http://www.w3.org/2001/XMLSchema#>\n"
				    		+ "PREFIX owl:   <http://www.w3.org/2002/07/owl#>\n"
				    		+ "SELECT ?annType ?Annotation\n"
				    		+ "WHERE {\n"
				    		+ "  ?Ontology rdf:type owl:Ontology .\n"
				    		+ "  ?Ontology ?annType ?Annotation\n"
				    		+ "  FILTER (?Annotation != owl:Ontology)\n"
				    		+ "}";
					
					m_logger.log(szMethod, "Asking for Ontology ID");
					Query myQuery = QueryFactory.create(szQuery);	 
					QueryExecution myExecution = QueryExecutionFactory.create(myQuery, newModel) ;
					ResultSet myResults = myExecution.execSelect();
					m_logger.log(szMethod, "Executed Query");
					OWLOntologyManager man = OWLManager.createOWLOntologyManager();
					OWLDataFactory df = man.getOWLDataFactory();
					List<String> list = myResults.getResultVars();
					while(myResults.hasNext()){
						QuerySolution qs = myResults.next();
						// Column 0 is ?annType and column 1 is ?Annotation, matching the SELECT
						// order.
						RDFNode type = qs.get(list.get(0));
						RDFNode ont = qs.get(list.get(1));
						try{
							// Only literal values become annotations. asLiteral throws for a
							// resource, and that row is logged and skipped. A language tag is
							// kept; any other literal becomes a plain string literal.
							if(ont.asLiteral() != null && ont.asLiteral().getLanguage() != null && ont.asLiteral().getLanguage().length() > 0){
								m_arrAnnotation.add(df.getOWLAnnotation(df.getOWLAnnotationProperty(IRI.create(type.toString())), df.getOWLLiteral(ont.asLiteral().getLexicalForm(), ont.asLiteral().getLanguage())));
							}else{
								m_arrAnnotation.add(df.getOWLAnnotation(df.getOWLAnnotationProperty(IRI.create(type.toString())),df.getOWLLiteral(ont.asLiteral().getLexicalForm())));
							}
							m_logger.log(szMethod, "Values: " + type.toString() + " - " + ont.asLiteral().getLexicalForm());
						}catch (Exception ex) {
							m_logger.warn(szMethod, ex);
						}
					}
				}catch (Exception ex) {
		    		// A failure while reading metadata is only logged, so the model is still
		    		// written out.
		    		m_logger.warn(szMethod, ex);								
				}
			}
			m_logger.log(szMethod, "Model to Stream: " + szModelName);
			newOut = new ByteArrayOutputStream();
			// The stream is parsed by the OWL manager in loadSemModelFromDB, so it must use a
			// syntax that parser accepts.
			newModel.write(newOut, "N-TRIPLES");
			newModel.close();
			newModel = null;
		} catch (Exception ex) {
			// Any failure, including the NoSQL branch, yields an empty stream and never null.
			m_logger.error(szMethod, ex);
			m_bGetModelFailed = true;
			newOut = new ByteArrayOutputStream();
		}finally{
			m_logger.log(szMethod, "Finished");
		}
		return newOut;
	}

	/**
	 * Sets whether a database model is active
	 * 
	 * @param bStatus
	 *            new Status for the activeModel
	 */
	public void setActiveModel(boolean bStatus) {
		m_bActiveModel = bStatus;
	}

	/**
	 * Verify if the User Canceled the Load
	 * 
	 * @return if the user canceled the load or not
	 */
	public boolean didUserCanceledLoad() {
		return (m_bUserCanceledLoad);
	}

	/**
	 * Stores the Ontology ID in memory, to be applied to the database on
	 * commit.
	 * 
	 * @param szID
	 *            - Ontology ID to save
	 * @param bAnon
	 *            - If the use of ID is anonymous or not
	 */
	public void addOntologyID(String szID, boolean bAnon) {
		m_bAnonID = bAnon;
		m_szOntologyID = szID;
	}

	/**
	 * If the Ontology ID was changed by the User this method configure this
	 * information to verify if a change to Database is required.
	 */
	public void ontologyIDChanged() {
		m_bIDChanged = true;
	}

	/**
	 * Create the SEM_MODEL Object
	 * 
	 * @param oracleDatabaseConnect
	 *            The Oracle Database Connection
	 */
	@SuppressWarnings("deprecation")
	public void createSemModel(Oracle oracleDatabaseConnect) {
		String szMethod = "createSemModel()";
		m_logger.log(szMethod, "Started");
		// Without a model name nothing changes, including m_bActiveModel.
		if (m_szModelName == null) {
			m_logger.log(szMethod, "Model Name is null");
			m_logger.log(szMethod, "Finished");
			return;
		}

		try {
			m_logger.log(szMethod, "Removing previous ModelOracleSem");
			m_modelOracle = null;
			m_logger.log(szMethod, "Creating ModelOracleSem for:" + m_szModelName);

			m_modelOracle = createOracleSemModel(oracleDatabaseConnect,m_szModelName);
			
			m_bActiveModel = true;
			m_logger.log(szMethod, "Model changed to: " + m_szModelName);
		} catch (Exception Ex) {
			m_logger.error(szMethod, Ex);
			// On failure m_modelOracle is already null and the model is marked inactive.
			m_bActiveModel = false;
		}
		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Closes the current SEM_MODEL and marks that no model is active
	 * 
	 * @param bIsNoSql
	 *            If the connection is to NoSQL DB or not
	 */
	@SuppressWarnings("deprecation")
	public void closeSemModel(boolean bIsNoSql) {
		String szMethod = "closeSemModel()";
		m_logger.log(szMethod, "Started");
		try {
			// The flags are cleared before close, so the model counts as inactive even if close
			// throws. The m_modelOracle reference itself is kept.
			m_bActiveModel = false;
			m_szModelName = null;
			if (!bIsNoSql && m_modelOracle != null){
				m_modelOracle.close();
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Commit all pending changes in the graph to the Database,
	 * then find the ID of the Ontology and adjust it if it was changed.
	 * @param bIsNoSql the is no sql
	 */
	//Write Changes to Database
	@SuppressWarnings("deprecation")
	public void commitSemModel(boolean bIsNoSql) throws Exception {
		String szMethod =  "commitSemModel()";
		m_logger.log(szMethod, "Started");
		if (!m_bActiveModel){
			m_logger.log(szMethod, "Can't commit changes, there is no Active Model" );
			return;
		}		
		try{
			if (bIsNoSql){	
				throw new Exception("NoSQL is being removed.");					
			} else { //Oracle R2RDB
				m_logger.log(szMethod, "Commit to Oracle Database");
				m_modelOracle.getGraph().commitTransaction();
				// The commit comes first, then the ID lookup. The ID change runs only when the
				// user changed it.
				new ChangeID().findID(m_modelOracle);
				if(m_bIDChanged){
					new ChangeID().changeAllIDs(m_modelOracle, m_szOntologyID, m_bAnonID);
					// The flag is reset only after the change succeeds. After an exception it
					// stays set and the change is tried again on the next commit.
					m_bIDChanged = false;
				}
			}
			m_logger.log(szMethod, "Commited to database");
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
			throw ex;
		}
	}
	
	/**
	 * Discard all pending changes in the graph.
	 */
	@SuppressWarnings("deprecation")
	public void rollbackSemModel(){
		String szMethod =  "rollbackSemModel()";
		m_logger.log(szMethod, "Started");
		if (!m_bActiveModel){
			return;
		}		
		try{
			m_modelOracle.getGraph().rollbackTransaction();			
			// A pending ID change is discarded together with the graph changes.
			m_bIDChanged = false;
			m_logger.log(szMethod, "Rollback changes from Oracle Database");
		}catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Discard all pending NoSQL operations.
	 */
	public void rollbackNoSql(){
		String szMethod =  "rollbackNoSql()";
		m_logger.log(szMethod, "Started");
		if (!m_bActiveModel ) {
			return;
		}
		try {
			// Both parallel lists are cleared together so their indexes stay aligned.
			m_Models.clear();
			m_szOperation.clear();
			m_bIDChanged = false;
			m_logger.log(szMethod, "Changes discarted from Oracle NoSql");
		}
		catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
	}

	/**
	 * Replaces the Model completely in Oracle Create a new Jena Model (Create
	 * from owlOntology or from owlManager) then add to the
	 * SEM_MODEL$[modelname]
	 * @param ontology The ontology to save
	 * @param bFullSave True save imports
	 * @return Status of the action (Saved=True)
	 */
	@SuppressWarnings("deprecation")
	public boolean replaceSemModel(OWLOntology ontology, boolean bFullSave){
		String szMethod = "replaceSemModel()";
		m_logger.log(szMethod, "Started");
		if (!m_bActiveModel){
			m_logger.log(szMethod, "Model is not active one");
			m_logger.log(szMethod, "Finished");
			return(false);
		}
		try{
			Model jenaModel;				
      		if (bFullSave){
      			jenaModel = getFullOntology(ontology, ontology.getOWLOntologyManager());
      		}else{
      			jenaModel = getOntology(ontology);
      		}				
			long lSize = jenaModel.size();
			//Delete everything in the current model
			m_modelOracle.getGraph().clearRepository();
			//Add to Database
			// Up to 20000 triples are added and committed one model at a time. Larger models use
			// the bulk handler, with the application table index dropped first.
			if(lSize <= 20000){
				m_logger.log(szMethod, "saveModel: incremental style, jenaModel size is " + lSize);
				m_modelOracle.add(jenaModel);
				m_modelOracle.getGraph().commitTransaction();
				
			}else{
				m_logger.log(szMethod, "saveModel: bulk style " + lSize);
	        	// Bulk load: drop the application table index first and rebuild it afterwards
	        	try{
	        		m_modelOracle.getGraph().dropApplicationTableIndex();
	        	} catch (Exception ex) {
	               m_logger.error( szMethod,ex);	            
	        	}                	    	
				try {      		                		           	
	    			m_modelOracle.getGraph().getBulkUpdateHandler().addInBulk(GraphUtil.findAll(jenaModel.getGraph()), null);				
				} finally {			
	    			try{
	   					m_modelOracle.getGraph().rebuildApplicationTableIndex(4);
	               } catch (Exception ex) {
	            	   m_logger.error( szMethod,ex);	            
	               }
				}
			}
		}catch(Exception ex){
			// Any failure returns false. Failures before this point can leave the repository
			// already cleared.
			m_logger.error(szMethod, ex);
			return (false);
		}
		finally{
			m_logger.log(szMethod, "Finished");
		}
		return (true);
	}
	
	/**
	 * Any triples to add to the SEM_MODEL
	 * @param jenaModel to add/insert
	 */
	@SuppressWarnings("deprecation")
	public void addTriplesSemModel(Model jenaModel){
		String szMethod = "addTriplesSemModel()";
		m_logger.log(szMethod, "Started");
		if (!m_bActiveModel){
			m_logger.log(szMethod, "No model is active, triples will not be added to the database");
			return;
		}
		try{	 			   
			Iterator<Triple> triples = GraphUtil.findAll(jenaModel.getGraph());
			while (triples.hasNext()){	
				// Triples are added one at a time. No commit is issued here; commitSemModel issues
				// it.
				m_modelOracle.getGraph().add(triples.next());
			}
			m_logger.log(szMethod, "Added triples to database" );
		}		 
		catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
	}
	
	/**
	 * Save all operations to NoSQL
	 * @param jenaModel the jena model
	 * @param szType the type
	 */
	@SuppressWarnings("deprecation")
	public void updateTriplesSemModelNoSQL(Model jenaModel,String szType){
		String szMethod = "updateTriplesSemModelNoSQL()";
		m_logger.log(szMethod, "Started");
		if(!m_bActiveModel ) {
			m_logger.log(szMethod, "There is no active model, changes will not be saved to NoSQL");
			return;
		}
		try{
			// m_szOperation and m_Models are parallel lists. The entry at index i of one belongs
			// to the entry at index i of the other.
			m_szOperation.add(szType);
			m_Models.add(jenaModel);
		}		 
		catch(Exception ex){
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Updated triples to NoSQL database");
	}
	
	/**
	 * Remove triples with other triples to delete
	 * @param szData the sz data
	 */
	@SuppressWarnings("deprecation")
	public void removeTriplesSemModel(String szData){
		String szMethod = "removeTriplesSemModel()";
		m_logger.log(szMethod, "Started");
		if (!m_bActiveModel){
			m_logger.log(szMethod, "No model is active, triples will not be removed from the database");
			return;
		}
		try{			
			String szDelete = createQuery(szData);
			m_logger.log(szMethod, "Deleting from graph: " + m_modelOracle.getGraph().getGraphName());
			// The delete runs directly against the Oracle graph. On failure the "removed" message
			// below is still logged.
			UpdateAction.parseExecute(szDelete, m_modelOracle.getGraph());		
		}
		catch(Exception ex){
			ex.printStackTrace();
			m_logger.error(szMethod, ex);
		}
		m_logger.log(szMethod, "Triples removed from the database");
	}
	
    /**
     * Verify if there are triples in the SEM_MODEL
     * @param bIsNoSql the is no sql
     * @return If the model is empty
     */
	@SuppressWarnings("deprecation")
	public boolean isSemModelEmpty(boolean bIsNoSql){
		String szMethod = "isSemModelEmpty()";
		m_logger.log(szMethod, "Started");
		try{
			Query myQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");	
			if (bIsNoSql){
				throw new Exception("NoSQL is being removed.");
			}else{ //Oracle R2RDB				
				QueryExecution myExecution = QueryExecutionFactory.create(myQuery, m_modelOracle );
				ResultSet myResults = myExecution.execSelect();	
				// LIMIT 1 is enough, because only the existence of a triple matters.
				if (myResults.hasNext()){	
					return(false);
				}else
					return (true);					
			}		
		}
		catch(Exception ex){
			// Any exception, including the NoSQL branch or no opened model, reports "not empty".
			return (false);
		}
	}
	
	/** 
	 * Check if the given model contains no triples.
	 * @param szModel The SEM_MODEL$[modelname]
	 * @param oracleDBC The Oracle Database Connection
	 * @return If model is empty
	 */
	public boolean isSemModelEmpty(String szModel, Oracle oracleDBC){
		String szMethod = "isSemModelEmpty()";
		m_logger.log(szMethod, "Started");
		@SuppressWarnings("deprecation")
		ModelOracleSem modelOracle = null;
		QueryExecution myExecution = null;
		try{
			modelOracle = createOracleSemModel(oracleDBC,szModel);
			Query myQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");	
			myExecution = QueryExecutionFactory.create(myQuery, modelOracle );
			ResultSet myResults = myExecution.execSelect();	
			if (myResults.hasNext()){	
				return(false);
			}else
				return (true);
		}catch (Exception ex){
			m_logger.log(szMethod, "Exception: " + ex.getMessage());
			// On failure this reports "not empty".
			return(false);
		}finally{
			try{
				if (myExecution != null) myExecution.close();
				if (modelOracle != null) modelOracle.close();
			}catch (Exception ex){
				m_logger.warn(szMethod, ex);
			}
			m_logger.log(szMethod, "Finished");
		}
	}
	
	/**
	 * If there is a Opened model or not.
	 * @return The status of the Model
	 */
	public boolean isSemModelLoaded(){
        return (m_bActiveModel);      
	}

	/**
	 * Get the current SEM_MODEL
	 * @return the name of the model
	 */
	public String getSemModelName(){
        return(m_szModelName);      
	}
	
	/**
	 * Configure a SEM_MODEL associated with this datatbase
	 * @param szModel SEM_MODEL$[szModel]
	 * @return If model is configured successfully
	 */
	public boolean setSemModel(String szModel){
		// Only records the name. It does not open the model, so the return value is the previous
		// active state.
		m_szModelName = szModel;		
		return (m_bActiveModel);
	}
	
	/**
	 * Configure a SEM_MODEL associated with this datatbase
	 * @param databseConnection The Oracle Database Connection to be used
	 * @param szModel SEM_MODEL$[szModel]
	 * @return If model is configured successfully
	 */
	public boolean setSemModel(Oracle databseConnection, String szModel){
		m_szModelName = szModel;
		createSemModel(databseConnection);
		return (m_bActiveModel);
	}
	
	/**
	 * If Oracle contains a Model or not.
	 * @param oracleDBC The Oracle Database Connection to be used
	 * @return If Oracle is empty or not
	 */
	public boolean isOracleEmpty(Oracle oracleDBC){
		String szMethod = "isOracleEmpty()";
		m_logger.log(szMethod, "Started");
		boolean bEmpty = true;
		
		try{
			
			List<String> data= OracleUtils.getAllReadableModels(oracleDBC);
			if(data.size() > 0){
				bEmpty = false;
			}
		}
		catch (Exception e) {
			// A failure listing models reports Oracle as empty.
			return (bEmpty);
		}
		finally{
			m_logger.log(szMethod, "Finished");
		}
			
		return (bEmpty);
	}
	
	/**
     * Displays a SEM_MODEL selection dialog.
     * @param szSelectText The text to display in the explanatory text field in the Model Selection Dialog
     * @param oracleDBC The Oracle Database Connection to be used
	 * @return User confirmation
	 */
	public boolean selectSemModel(String szSelectText, Oracle oracleDBC) {
		String szMethod = "selectSemModel()";
		m_logger.log(szMethod, "Started");
		
		List<String> data=null;
		try {
			data=OracleUtils.getAllReadableModels(oracleDBC);
			// No readable models, or a lookup failure, returns false without showing the dialog.
			if (data == null || data.size() < 1) {
				m_logger.log(szMethod, "There aree no models available to load.");
				return false;
			} else {
				Collections.sort(data); // sort alphabetically
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
			return false;
		}
		List<String> networks = Utils.extractNetworksFromModelNames(data);
		
		//Remove MDSYS, as it is not available
		boolean isMDSYSavailable = true;
		try{
			isMDSYSavailable = JdbcUtils.isMDSYSnetworkAvailable(oracleDBC.getConnection());
			if(!isMDSYSavailable){
				// MDSYS is dropped only when the check succeeds and reports it unavailable. If the
				// check throws, the list is kept as is.
				networks.remove("MDSYS");
			}
		}catch (Exception ex) {
			//nothing to do at this point
		}
		Hashtable<String, List<String>> networkModels = Utils.convertModelNamesIntoNetworkHash(data);
		
		final ModelSelectionDialog modelDlg=new ModelSelectionDialog(networks, networkModels);
		modelDlg.addActionListenerToCancelButton(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				m_szModelName = null;
				modelDlg.dispose();
				m_logger.log(szMethod, "Canceled by User");
			}
		});
		
		modelDlg.addActionListenerToOKButton(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String network = modelDlg.getNetworkName();
				String model = modelDlg.getModelName();
				if (model == null) {
					// OK with no model selected counts as a cancel.
					m_szModelName = null;
				} else {
					// Stored as "network#model"; for example, network "N1" and model "M1" give
					// "N1#M1".
					m_szModelName = network + "#" + model;
				}
				modelDlg.dispose();
			}
		});
				
		modelDlg.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) { 
				m_szModelName = null;	
            }              
        });
        
		modelDlg.setLocationRelativeTo(null);
		modelDlg.setVisible(true);
		
		// The result is whatever the dialog listeners left in m_szModelName. Null means Cancel, a
		// window close, or OK with no model.
		m_logger.log(szMethod, "Selected model: " + m_szModelName);
		if ( m_szModelName == null) {
			return false;			
		} else {
			return true;
		}
	}
	
	/**
	 * Select and load a Semantic Model from Database into Protege
	 * @param oracleDBC The Oracle Database Connection to be used
	 * @param owlModelManager The OWLModelManager
	 * @return If the load was successful or canceled
	 */
	@SuppressWarnings("static-access")
	public boolean selectAndLoadSemModelFromDB(Oracle oracleDBC,OWLModelManager owlModelManager) {
		String szMethod = "selectAndLoadSemModelFromDB()";
		m_logger.log(szMethod, "Started");
		// Reset on every attempt, so a cancel from an earlier attempt is not reported again.
		m_bUserCanceledLoad = false;
		String currentModel= m_szModelName;
		
		Runtime garbage = Runtime.getRuntime();
		garbage.gc();												
												
		boolean selectedModel=selectSemModel(
				new OracleProtegeClientMessage("MSG_ORA_DB_CHOOSE_LOAD_ONT")
						.getMessage(),oracleDBC);
		// On cancel the previous model name is restored and true is returned. Callers tell a
		// cancel apart from a load through didUserCanceledLoad.
		if (selectedModel && m_szModelName != null) {
			boolean status= loadSemModelFromDB(
					oracleDBC, owlModelManager, m_szModelName);
			m_logger.log(szMethod, "Finished");		
			return status;
		}else {
			m_bUserCanceledLoad = true;
			m_szModelName = currentModel;			
			m_logger.log(szMethod, "Finished");		
			return true;
		}		
	}	
	
	/** 
	 * Select a SEM_MODEL from Database and load it into Protege
	 * @param oracleDBC The Oracle Database Connection to be used
	 * @param owlModelManager The OWLModelManager
	 * @param szModelName The model name
	 * @return If the load was successful
	 */
	public boolean loadSemModelFromDB(Oracle oracleDBC,OWLModelManager owlModelManager, String szModelName){
		String szMethod = "loadSemModelFromDB()";
		m_logger.log(szMethod, "Started");
		Runtime garbage = Runtime.getRuntime();
		garbage.gc();
		m_szModelName = szModelName;		
		long lTimeStamp01 = 0;
		long lTimeStamp02 = 0;
		long lTimeStamp03 = 0;
		long lTimeStamp04 = 0;
		long lTimeStamp05 = 0;
		try{			
			OWLOntology ontology = owlModelManager.getActiveOntology();
			
			Iterator<OWLOntology> itOnt = owlModelManager.getOntologies().iterator();
            OWLOntology blankOnt = owlModelManager.getOWLOntologyManager().createOntology();
            
            m_logger.log(szMethod, "Event executed: ONTOLOGY_LOADED");
            // A blank ontology is made active before the others are removed, so the manager always
            // has an active ontology during the swap.
            owlModelManager.setActiveOntology(blankOnt);
            owlModelManager.fireEvent(EventType.ONTOLOGY_LOADED);
            // The ID comes from the ontology that was active before the swap, not from the one
            // being loaded.
            OWLOntologyID id = ontology.getOntologyID();
            m_logger.log(szMethod, "Ontology ID: " + id.toString());
            
            //Remove all previous ontologies
            while(itOnt.hasNext()){
                   OWLOntology ont = itOnt.next();
                   owlModelManager.removeOntology(ont);                   
            }       
            owlModelManager.refreshRenderer();
			
			lTimeStamp01 = getTime();
			//Load to Stream Database Model
			ByteArrayOutputStream out = getModel(getSemModelName(), false,oracleDBC,null);		
			if (m_bGetModelFailed) {
				throw new Exception("Could not read model: " + getSemModelName());
			}

			lTimeStamp02 = 	getTime();
			
			ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
			out = null;
			lTimeStamp03 = getTime();			
			//Load to Protégé from Stream
            ontology = owlModelManager.getOWLOntologyManager().loadOntologyFromOntologyDocument(in);
            
            Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
            // Annotations produced by parsing are removed and replaced with those read by the
            // SPARQL query in getModel. Each change is tried on its own, so one failure does not
            // stop the rest.
            while(itAnnotations.hasNext()){
            	try{
	            	OWLAnnotation ann = itAnnotations.next();
	            	owlModelManager.applyChange(new RemoveOntologyAnnotation(ontology, ann));
            	}catch (Exception ex) {
            		m_logger.warn(szMethod, ex);
				}
            }
            if(!m_arrAnnotation.isEmpty()){
            	for(int iCount =0; iCount < m_arrAnnotation.size();iCount++){
            		try{
            			OWLAnnotation ann = m_arrAnnotation.get(iCount);
            			m_logger.log(szMethod, "Adding Annotation: " +ann.toString());
            			owlModelManager.applyChange(new AddOntologyAnnotation(ontology,ann));
            		}catch (Exception ex) {
						m_logger.warn(szMethod, ex);
					}
            	}
            }
            
            lTimeStamp04 = getTime();
			//Make the loaded ontology the active one

			owlModelManager.setActiveOntology(ontology);			
			// Marks the freshly loaded ontology as having no unsaved changes.
			owlModelManager.setClean(ontology);	
			
            owlModelManager.removeOntology(blankOnt);
            m_logger.log(szMethod, "Ontology Annotations "+ ontology.getAnnotations().size());
            		
            in = null;
			lTimeStamp05 = getTime();
			
			//Configure SEM_Model
			createSemModel(oracleDBC);
						
			if(m_logger.isDebugEnabled()){
				m_logger.log(szMethod, "Load Database model as OutputStream: " + (lTimeStamp02 - lTimeStamp01));
				m_logger.log(szMethod, "Conver Stream to Input: " + (lTimeStamp03 - lTimeStamp02));
				m_logger.log(szMethod, "Load Ontology to OWL Manager: " + (lTimeStamp04 - lTimeStamp03));
				m_logger.log(szMethod, "Remove Previous Data: " + (lTimeStamp05 - lTimeStamp04));
				m_logger.log(szMethod, "Total Time: " + (lTimeStamp05 - lTimeStamp01));
			}
			
		}catch(Exception ex){
			// Any failure returns false. m_szModelName keeps the new name even then.
			m_logger.error(szMethod, ex);
			return(false);
		}
		finally{
			m_logger.log(szMethod, "Finished");
		}
		return(true);
	}
	
	/**
	 * Create a RDF Jena Model from the OWLOntology.
	 *
	 * @param ontology the ontology
	 * @return Jena Model
	 */
	@SuppressWarnings("deprecation")
	private Model getOntology(OWLOntology ontology){
		String szMethod = "getOntology()";
		Model model = null;
		try {
			m_logger.log(szMethod, "Started");
			model = ModelFactory.createDefaultModel();
			m_logger.log(szMethod, "Default model created");
			Iterator<OWLAxiom> itAxioms = ontology.getAxioms().iterator();
			Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
			
			m_logger.log(szMethod, "Main ontology iterators");

			//Visitor that writes the OWL constructs as triples into the model's graph
			OWLVisitorImpl ovi = new OWLVisitorImpl(model.getGraph());
			m_logger.log(szMethod, "Created Visitor");
			
			// The ontology header is written first, then its annotations, then the axioms.
			ovi.visit(ontology);
												
			while (itAnnotations.hasNext()) {
				OWLAnnotation annotation = itAnnotations.next();
				annotation.accept(ovi);
			}

			while (itAxioms.hasNext()) {
				OWLAxiom axiom = itAxioms.next();
				axiom.accept(ovi);
			}
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
			// Any failure returns null instead of a partial model.
			model = null;
		}finally{
			m_logger.log(szMethod, "Finished");
		}
		return (model);
	}

	/**
	 * Create a RDF Jena Model from the OWLOntology, this process includes
	 * all the imports; the owl:imports statements are removed from the model.
	 * @param ontology the ontology
	 * @param ontologyManager The OWL Ontology Manager
	 * @return Jena Model
	 */
	@SuppressWarnings({ "deprecation" })
	private Model getFullOntology(OWLOntology ontology, OWLOntologyManager ontologyManager) {
		String szMethod = "getFullOntology()";
		Model model = null;
		try {
			m_logger.log(szMethod, "Started");
			Object[] objImported = getImports(ontology, ontologyManager);
			int iImports = objImported.length;
			m_logger.log(szMethod, "Imports: " + iImports);
			
			model = ModelFactory.createDefaultModel();
			m_logger.log(szMethod, "Default model created");
			Iterator<OWLAxiom> itAxioms = ontology.getAxioms().iterator();
			Iterator<OWLAnnotation> itAnnotations = ontology.getAnnotations().iterator();
			
			m_logger.log(szMethod, "Main ontology iterators");

			//Visitor that writes the OWL constructs as triples into the model's graph
			OWLVisitorImpl ovi = new OWLVisitorImpl(model.getGraph());
			m_logger.log(szMethod, "Created Visitor");
			
			ovi.visit(ontology);
			
			ArrayList<Object> arrImported = new ArrayList<Object>();
			// Runs iImports + 1 times. Pass 0 writes the main ontology's annotations and axioms.
			// Each later pass writes those of the import picked at the end of the previous pass.
			for (int iCount = 0; iCount <= iImports; iCount++) {				
				while (itAnnotations.hasNext()) {
					OWLAnnotation annotation = itAnnotations.next();
					annotation.accept(ovi);
				}

				while (itAxioms.hasNext()) {
					OWLAxiom axiom = itAxioms.next();
					axiom.accept(ovi);
				}
				boolean bContinue = true;
				if (iImports > iCount){
					OWLOntology imported = (OWLOntology)objImported[iCount];	
					m_logger.log(szMethod, "Checking import: " + imported.getOntologyID().toString());
					
					//Skip imports that are the ontology itself or were already added
					while(bContinue){
						// An import is skipped when its ID equals the main ontology's ID, or when
						// it is already in arrImported. This keeps the same triples from being
						// written twice.
						if (imported.getOntologyID().equals(ontology.getOntologyID()) || arrImported.contains(imported)){						
							m_logger.log(szMethod, "Import already loaded!!!");
							if(iImports > ++iCount){
								imported = (OWLOntology)objImported[iCount];
							}else{
								bContinue = false;
							}
						}else{
							bContinue = false;
							arrImported.add(imported);
						}
						
					}
					// The iterators are only reset when a usable import was found. Otherwise they
					// stay exhausted and later passes write nothing.
					if (iImports > iCount){
						itAxioms = imported.getAxioms().iterator();
						itAnnotations = imported.getAnnotations().iterator();
					}
					
				}											
			}
			
			//remove owl:imports
			model.removeAll(null,OWL.imports ,null);
			
		} catch (Exception ex) {
			// Any failure, including getImports returning null, makes this method return null.
			m_logger.error(szMethod, ex);
			model = null;
			
		}finally{
				m_logger.log(szMethod, "Finished");
		}
		return (model);
	}

	/**
	 * Get the imported OWLOntologies.
	 *
	 * @param ontology the ontology
	 * @param ontologyManager The OWL Ontology Manager
	 * @return the imports
	 */
	private Object[] getImports(OWLOntology ontology, OWLOntologyManager ontologyManager){
		String szMethod = "getImports()";
		Object[] objList = null;
		try {
			m_logger.log(szMethod, "Started");
			Set<OWLOntology> setImports = ontologyManager.getImports(ontology); 
			m_logger.log(szMethod, "Loaded set size: " + setImports.size());
			objList = setImports.toArray();
			
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
			// On failure null is returned. getFullOntology then fails on the length lookup and
			// returns null.
			objList = null;
			
		}finally{
				m_logger.log(szMethod, "Finished");
		}
		return(objList);
	}

	/**
	 * Create ModelOracleSem.
	 *
	 * @param oracleDBC the oracle dbc
	 * @param szModelName the sz model name
	 * @return the model oracle sem
	 * @throws Exception the exception
	 */
	private ModelOracleSem createOracleSemModel(Oracle oracleDBC,String szModelName)throws Exception 
	{
		String szMethod="createOracleSemModel()";
		m_logger.log(szMethod,"Started");
		try 
		{
			return RdfUtils.createOracleSemModel(oracleDBC, szModelName);
		} catch (Exception ex) 
		{
			throw ex;
		}
		finally 
		{
			m_logger.log(szMethod, "Finished");
		}
	}
}
