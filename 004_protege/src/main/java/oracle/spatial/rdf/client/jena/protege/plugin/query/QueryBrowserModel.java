package oracle.spatial.rdf.client.jena.protege.plugin.query;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryAttachmentInfo;
import oracle.spatial.rdf.client.jena.protege.plugin.query.analysis.QueryExecutionLogic;
import oracle.spatial.rdf.client.jena.protege.plugin.ui.ModelSelectionDialog;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.Utils;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * Class which implements the independent logic of execution
 */
public class QueryBrowserModel {
	
	/**
	 * Utils for logs
	 */
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/**
	 * OWL Workspace
	 */
	private OWLWorkspace m_workspace;
	
	/**
	 * Live connection with the database
	 */
	private ConnectionManager m_connManager;
	
	/**
	 * Executes the queries and holds the last results
	 */
	private QueryExecutionLogic m_queryLogic;
	
	/**
	 * Select model name
	 */
	private String m_szSelectedModel;

	/**
	 * Current attached files
	 */
	private QueryAttachmentInfo m_attachment;
	
	/**
	 * Previous queries
	 */
	private ArrayList<String> m_alPreviousQueries;
	
	/**
	 * Position in the previous queries
	 */
	private int m_iCurrentPosition;

	/**
	 * Sent query that still has not been executed yet
	 */
	private String m_szCurrentQuery;
	
	/**
	 * Constructor that initializes variables values
	 * @param connManager Connection with Oracle Models
	 * @param workspace Current Workspace
	 */
	public QueryBrowserModel(ConnectionManager connManager, OWLWorkspace workspace) {
		// The history starts empty at position 0, which equals its size, so addCurrentQuery keeps
		// the first edit.
		m_alPreviousQueries = new ArrayList<String>();
		// Initialises values in the memory
		m_workspace = workspace;
		m_connManager = connManager;
		m_iCurrentPosition = 0;
		m_szSelectedModel = null;
		// The same connection manager is shared with the query logic.
		m_queryLogic = new QueryExecutionLogic(connManager);
	}

	/**
	 * Run a check on the query to return true if the query string
	 * contains an Oracle GeoSPARQL function, otherwise returns false.
	 * @param szQuery Any query string
	 * @return true if the query supplied contains an Oracle GeoSPARQL
	 * function, otherwise false.
	 */
	public boolean containsGeoSPARQL(String szQuery) {
		String szMethod = "containsGeoSPARQL()";
		boolean bContainsURI = false;
		
		try {
			// Matches ":name(" anywhere in the text, with any namespace prefix, including inside
			// comments or literals, and is case-sensitive. Null gives false.
			if(szQuery == null) {
				bContainsURI = false; 
			}
			else if (  
				   szQuery.contains(":distance(") 
				|| szQuery.contains(":boundary(") 
				|| szQuery.contains(":buffer(") 
				|| szQuery.contains(":convexHull(")
				|| szQuery.contains(":difference(")
				|| szQuery.contains(":envelope(")
				|| szQuery.contains(":getSRID(")
				|| szQuery.contains(":intersection(")
				|| szQuery.contains(":relate(")
				|| szQuery.contains(":sfContains(")
				|| szQuery.contains(":sfCrosses(")
				|| szQuery.contains(":sfDisjoint(")
				|| szQuery.contains(":sfEquals(")
				|| szQuery.contains(":sfIntersects(")
				|| szQuery.contains(":sfOverlaps(")
				|| szQuery.contains(":sfTouches(")
				|| szQuery.contains(":sfWithin(")
				|| szQuery.contains(":symDifference(")
				|| szQuery.contains(":union(")
				|| szQuery.contains(":area(")
				|| szQuery.contains(":centroid(")
				|| szQuery.contains(":length(")
			) {
			bContainsURI = true;
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod,ex);
		}
		return bContainsURI;
	}


	/**
	 * Run a check on the query to return true if the query string
	 * contains an Oracle Text Search function, otherwise returns false.
	 * @param szQuery Any query string
	 * @return true if the query supplied contains an Oracle Text Search
	 * function, otherwise false.
	 */
	public boolean containsOracleTextSearch(String szQuery) {
		String szMethod = "containsOracleTextSearch()";
		boolean bContainsURI = false;
		
		try {
			// Same substring rule as containsGeoSPARQL, for textContains only.
			if(szQuery == null) {
				bContainsURI = false; 
			}
			else
				if (szQuery.contains(":textContains(")) {
						bContainsURI = true;
				}
		} catch (Exception ex) {
			m_logger.warn(szMethod,ex);
		}
		return bContainsURI;
	}


	/**
	 * Returns the current position on the stack of queries
	 * @return Current position in the stack of queries 
	 */
	public int getCurrentPointer() {
		return m_iCurrentPosition;
	}
	
	/**
	 * Obtains the size of the previous queries
	 * @return previous queries list size
	 */
	public int getBackupQuerySize() {
		return m_alPreviousQueries.size();
	}
	
	/**
	 * Obtains the size of the previous queries
	 * @return previous queries list size 
	 */
	public int getPreviousQuerySize() {
		// Same value as getBackupQuerySize.
		return m_alPreviousQueries.size(); 
	}
	
	/**
	 * Reset the Previous Limit
	 */
	public void resetPreviousLimit() {
		// Points at the newest entry instead of past it, so the next getPreviousQuery skips the
		// newest one (3 entries: position 2, then index 1). On an empty history this gives -1.
		m_iCurrentPosition = m_alPreviousQueries.size()-1;
	}
	
	/**
	 * Remembers the current query when the position is at the end of the stack
	 * @param szCurrent Query currently being edited
	 */
	public void addCurrentQuery(String szCurrent) {
		// Only kept while not browsing the history, that is, while the position is past the newest
		// entry.
		if(m_iCurrentPosition == m_alPreviousQueries.size())
			m_szCurrentQuery = szCurrent;
	}

	/**
	 * Obtain the previous query according to the current position
	 * @return the previous query according to the current position
	 */
	public String getPreviousQuery() {
		// Decrements before reading, so from the past-the-end position this yields the newest
		// entry. Returns null at position 0 or on an empty history.
		if(m_iCurrentPosition > 0) {
			m_iCurrentPosition--;
			return m_alPreviousQueries.get(m_iCurrentPosition);
		}
		return null;
	}
	
	/**
	 * Obtain the next query according to the current position
	 * @return The next query according to the current position
	 */
	public String getNextQuery() {
		// Returns "" rather than null once the newest entry is reached or the position is already
		// past the end.
		if(m_alPreviousQueries.size()-1 > m_iCurrentPosition) {
			m_iCurrentPosition++;
			return m_alPreviousQueries.get(m_iCurrentPosition);
		}
		return "";
	}
	
	/**
	 * Obtain the model selected where the queries will be executed
	 * @return the name of the model where queries will be executed
	 */
	public String getSelectedModel() {
		return m_szSelectedModel;
	}
	
	/**
	 * Sets which model will be used to do the query
	 * @param szModel Model name
	 */
	public void setSelectedModel(String szModel) {
		m_szSelectedModel = szModel;
	}
	
	/**
	 * Obtains the results of the last query
	 * @return Last Query Results
	 */
	public QueryExecutionLogic getQueryResults() {
		return m_queryLogic;
	}
	
	/**
	 * Execute a query on the database, and stores the query in memory if it hasn't been
	 * stored yet.
	 * @param parent Owner of the dialog
	 * @param szQuery Query to be executed
	 * @return true if the query has been executed successfully
	 */
	public boolean executeUpdateQuery(Component parent, String szQuery) {

		String szMethod = "executeUpdateQuery()";
		m_logger.log(szMethod, "Started");

		boolean bExecuted = true;
		boolean bModel = true;

		try {
			if(m_szSelectedModel == null) {
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}

				bModel = selectSemModel(parent,"Select Model to Query",m_connManager.getOracleDBC());
				// The User Canceled the operation?
				if(bModel == false || m_szSelectedModel == null)
					return false;
			}
			// Checked again here because this runs even when a model was already selected earlier.
			if (m_connManager.isNoSQL() ) {
				throw new Exception("NoSQL is being removed.");
			} else {
				bExecuted = m_queryLogic.executeUpdateOracle(m_szSelectedModel,szQuery);
			}

			QueryExecutionLogic results = getQueryResults();
			results.getPages();

			// Error Checking
			if (bExecuted == false)
				return false;
			// This is the first element on the list or is different to the last query
			if(m_alPreviousQueries.isEmpty() == false) {
				// Only the newest stored entry is compared, so a query repeated after a different
				// one is stored again. Storing moves the position one past the end (3 entries
				// gives position 3), so the first getPreviousQuery returns the newest entry; a
				// skipped duplicate leaves the position where it was.
				if(m_alPreviousQueries.get(m_alPreviousQueries.size()-1).equals(szQuery) == false) {
					m_alPreviousQueries.add(szQuery);
					m_iCurrentPosition = m_alPreviousQueries.size();
					m_logger.log(szMethod, "Query has been stored");
				}
			}
			else {
				m_alPreviousQueries.add(szQuery);
				m_iCurrentPosition = m_alPreviousQueries.size();
				m_logger.log(szMethod, "Query has been stored");
			}
		}
		catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			
			return false;
		}
		finally {
			m_logger.log(szMethod, "Finished");
		}

		return true;
	}

	/**
	 * Execute a query on the database, and stores the query in memory if it hasn't been
	 * stored yet.
	 * @param parent Owner of the dialog
	 * @param szQuery Query to be executed
	 * @param attachment Metadata attached to the query
	 * @return true if the query has been executed successfully
	 */
	public boolean executeSelectQuery(Component parent, String szQuery, QueryAttachmentInfo attachment, boolean bLimitChange, boolean bLimitDecrease, boolean bEndpoint, String szEndpoint) {

		String szMethod = "executeSelectQuery()";
		m_logger.log(szMethod, "Started");

		boolean bExecuted = true;
		boolean bModel = true;
		boolean bChange = true; // Notifies if the limit change
		
		m_attachment = attachment;
	
		try {
			// Endpoint settings are cleared on every call so an endpoint chosen earlier does not
			// carry over to a model query.
			m_queryLogic.setEndpoint(null);
			m_queryLogic.enableEndPoint(false);
			
			// Selects Endpoint
			if(bEndpoint) {
				// Sets the endpoint which will be using
				m_queryLogic.setEndpoint(szEndpoint);
				// Enables EndPoint Functionality
				m_queryLogic.enableEndPoint(bEndpoint);
			}
			else if (m_szSelectedModel == null) {
				// A NoSQL connection always ends in this exception, which the catch below turns
				// into a false return.
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}

				// m_szSelectedModel is set only by the dialog's OK and Cancel listeners, and it is
				// read right after this returns.
				bModel = selectSemModel(parent,"Select Model to Query",m_connManager.getOracleDBC());
				// The User Canceled the operation?
				if(bModel == false || m_szSelectedModel == null)
					return false;
			}

			// A decrease wins over bLimitChange; either one re-runs updateResults instead of
			// sending szQuery as a new query.
			if(bLimitDecrease) {
				m_logger.log(szMethod, "Making query for previous elements");
				m_queryLogic.decreaseLimit();
				bChange = false;
			}
			else {
				if(bLimitChange) {
					bChange = false;
					m_logger.log(szMethod, "Making query for next elements");
				}
			}
			
			if(bChange)
				bExecuted = m_queryLogic.executeSelectSPARQL(m_connManager.isNoSQL(), m_szSelectedModel,szQuery, attachment);
			else {
				bExecuted = m_queryLogic.updateResults(m_connManager.isNoSQL());
			}
			
			QueryExecutionLogic results = getQueryResults();
			results.getPages();

			// Error Checking
			if (bExecuted == false)
				return false;
			
			// The limit moves forward only after a successful run, so a failed page request leaves
			// it unchanged.
			m_queryLogic.increaseLimit();
			m_logger.log(szMethod, "Limit Changed to: "+m_queryLogic.getLimit());
			
			// This is the first element on the list or is different to the last query
			if(m_alPreviousQueries.isEmpty() == false) {
				if(m_alPreviousQueries.get(m_alPreviousQueries.size()-1).equals(szQuery) == false) {
					m_alPreviousQueries.add(szQuery);
					m_iCurrentPosition = m_alPreviousQueries.size();
					m_logger.log(szMethod, "Query has been stored");
				}
			}
			else {
				m_alPreviousQueries.add(szQuery);
				m_iCurrentPosition = m_alPreviousQueries.size();
				m_logger.log(szMethod, "Query has been stored");
			}
		}
		catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			
			return false;
		}
		finally {
			m_logger.log(szMethod, "Finished");
		}

		return true;
	}

	/**
	 * Execute a query on the database, and stores the query in memory if it hasn't been
	 * stored yet.
	 * @param parent Owner of the dialog
	 * @param szQuery Query to be executed
	 * @return true if the query has been executed successfully
	 */
	public boolean executeDescribeQuery(Component parent, String szQuery, QueryAttachmentInfo attachment, boolean bLimitChange, boolean bLimitDecrease, boolean bEndpoint, String szEndpoint) {

		String szMethod = "executeDescribeQuery()";
		m_logger.log(szMethod, "Started");

		boolean bExecuted = true;
		boolean bModel = true;
		boolean bChange = true; // Notifies if the limit change
		
		m_attachment = attachment;
	
		try {
			m_queryLogic.setEndpoint(null);
			m_queryLogic.enableEndPoint(false);
			
			// Selects Endpoint
			if(bEndpoint) {
				// Sets the endpoint which will be using
				m_queryLogic.setEndpoint(szEndpoint);
				// Enables EndPoint Functionality
				m_queryLogic.enableEndPoint(bEndpoint);
			}
			else if (m_szSelectedModel == null) {
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}

				bModel = selectSemModel(parent, "Select Model to Query", m_connManager.getOracleDBC());
				// The User Canceled the operation?
				if (bModel == false || m_szSelectedModel == null)
					return false;
			}

			if(bLimitDecrease) {
				m_logger.log(szMethod, "Making query for previous elements");
				m_queryLogic.decreaseLimit();
				bChange = false;
			}
			else {
				if (bLimitChange) {
					bChange = false;
					m_logger.log(szMethod, "Making query for next elements");
				}
			}
			
			if(bChange)
				bExecuted = m_queryLogic.executeDescribeSPARQL(m_connManager.isNoSQL(), m_szSelectedModel,szQuery, attachment);
			else {
				bExecuted = m_queryLogic.updateResults(m_connManager.isNoSQL());
			}
			
			QueryExecutionLogic results = getQueryResults();
			results.getPages();

			// Error Checking
			if (bExecuted == false)
				return false;
			
			m_queryLogic.increaseLimit();
			m_logger.log(szMethod, "Limit Changed to: "+m_queryLogic.getLimit());
			
			// This is the first element on the list or is different to the last query
			if(m_alPreviousQueries.isEmpty() == false) {
				if(m_alPreviousQueries.get(m_alPreviousQueries.size()-1).equals(szQuery) == false) {
					m_alPreviousQueries.add(szQuery);
					m_iCurrentPosition = m_alPreviousQueries.size();
					m_logger.log(szMethod, "Query has been stored");
				}
			}
			else {
				m_alPreviousQueries.add(szQuery);
				m_iCurrentPosition = m_alPreviousQueries.size();
				m_logger.log(szMethod, "Query has been stored");
			}
		}
		catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			
			return false;
		}
		finally {
			m_logger.log(szMethod, "Finished");
		}

		return true;
	}

	/**
	 * Execute a query on the database, and stores the query in memory if it hasn't been
	 * stored yet.
	 * @param parent Owner of the dialog
	 * @param szQuery Query to be executed
	 * @return true if the query has been executed successfully
	 */
	public boolean executeConstructQuery(Component parent, String szQuery, QueryAttachmentInfo attachment, boolean bLimitChange, boolean bLimitDecrease, boolean bEndpoint, String szEndpoint) {

		String szMethod = "executeConstructQuery()";
		m_logger.log(szMethod, "Started");

		boolean bExecuted = true;
		boolean bModel = true;
		boolean bChange = true; // Notifies if the limit change
		
		m_attachment = attachment;
	
		try {
			m_queryLogic.setEndpoint(null);
			m_queryLogic.enableEndPoint(false);
			
			// Selects Endpoint
			if(bEndpoint) {
				// Sets the endpoint which will be using
				m_queryLogic.setEndpoint(szEndpoint);
				// Enables EndPoint Functionality
				m_queryLogic.enableEndPoint(bEndpoint);
			}
			else if (m_szSelectedModel == null) {
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}

				bModel = selectSemModel(parent,"Select Model to Query",m_connManager.getOracleDBC());
				// The User Canceled the operation?
				if(bModel == false || m_szSelectedModel == null)
					return false;
			}

			if(bLimitDecrease) {
				m_logger.log(szMethod, "Making query for previous elements");
				m_queryLogic.decreaseLimit();
				bChange = false;
			}
			else {
				if(bLimitChange) {
					bChange = false;
					m_logger.log(szMethod, "Making query for next elements");
				}
			}
			
			if(bChange)
				bExecuted = m_queryLogic.executeConstructSPARQL(m_connManager.isNoSQL(), m_szSelectedModel,szQuery, attachment);
			else {
				bExecuted = m_queryLogic.updateResults(m_connManager.isNoSQL());
			}
			
			QueryExecutionLogic results = getQueryResults();
			results.getPages();

			// Error Checking
			if (bExecuted == false)
				return false;
			
			m_queryLogic.increaseLimit();
			m_logger.log(szMethod, "Limit Changed to: "+m_queryLogic.getLimit());
			
			// This is the first element on the list or is different to the last query
			if(m_alPreviousQueries.isEmpty() == false) {
				if(m_alPreviousQueries.get(m_alPreviousQueries.size()-1).equals(szQuery) == false) {
					m_alPreviousQueries.add(szQuery);
					m_iCurrentPosition = m_alPreviousQueries.size();
					m_logger.log(szMethod, "Query has been stored");
				}
			}
			else {
				m_alPreviousQueries.add(szQuery);
				m_iCurrentPosition = m_alPreviousQueries.size();
				m_logger.log(szMethod, "Query has been stored");
			}
		}
		catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			
			return false;
		}
		finally {
			m_logger.log(szMethod, "Finished");
		}

		return true;
	}

	/**
	 * Execute a query on the database, and stores the query in memory if it hasn't been
	 * stored yet.
	 * @param parent Owner of the dialog
	 * @param szQuery Query to be executed
	 * @param attachment Metadata attached to the query
	 * @param bEndpoint True if it wants to use endpoints the same as a database
	 * @param szEndpoint Name of relationship to use for endpoints
	 * @return true if the query has been executed successfully
	 */
	public boolean executeAskQuery(Component parent, String szQuery, QueryAttachmentInfo attachment, boolean bEndpoint, String szEndpoint) {

		String szMethod = "executeAskQuery()";
		m_logger.log(szMethod, "Started");

		boolean bExecuted = true;
		boolean bModel = true;
		
		m_attachment = attachment;
		
		try {
			
			m_queryLogic.setEndpoint(null);
			m_queryLogic.enableEndPoint(false);
			
			if(bEndpoint) {
				// Sets the endpoint which will be using
				m_queryLogic.setEndpoint(szEndpoint);
				// Enables EndPoint Functionality
				m_queryLogic.enableEndPoint(bEndpoint);
			}
			else if (m_szSelectedModel == null) {
				if (m_connManager.isNoSQL()) {
					throw new Exception("NoSQL is being removed.");
				}

				bModel = selectSemModel(parent,"Select Model to Query",m_connManager.getOracleDBC());
				// The User Canceled the operation?
				if(bModel == false || m_szSelectedModel == null)
					return false;
			}
			
			// No limit handling here. With an endpoint, m_szSelectedModel is passed as it stands
			// and may be null.
			bExecuted = m_queryLogic.executeAskSPARQL(m_connManager.isNoSQL(), m_szSelectedModel,szQuery, attachment);
			
			// Error Checking
			if (bExecuted == false)
				return false;
			// This is the first element on the list or is different to the last query
			if(m_alPreviousQueries.isEmpty() == false) {
				if(m_alPreviousQueries.get(m_alPreviousQueries.size()-1).equals(szQuery) == false) {
					m_alPreviousQueries.add(szQuery);
					m_iCurrentPosition = m_alPreviousQueries.size();
					m_logger.log(szMethod, "Query has been stored");
				}
			}
			else {
				m_alPreviousQueries.add(szQuery);
				m_iCurrentPosition = m_alPreviousQueries.size();
				m_logger.log(szMethod, "Query has been stored");
			}
		}
		catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			return false;
		}
		finally {
			m_logger.log(szMethod, "Finished");
		}
		
		// Every false outcome has already returned, so this is always true.
		return bExecuted;
	}

	/**
	 * Display and return selected result.
	 * @param parent Panel which will call the model
	 * @param szSelectText Text displayed on the dialog
	 * @param oracle Current connection data
	 * @return true if the selection dialog was shown, or false if no models could be listed
	 */
	public boolean selectSemModel(Component parent, String szSelectText, Oracle oracle) {
		String szMethod = "selectSemModel()";
		m_logger.log(szMethod, "Started");
			
		List<String> data = null;
		
		try {
			try {
				// The returned list is extended in place with the virtual models before sorting.
				data = OracleUtils.getAllReadableModels(oracle);
				data.addAll(OracleUtils.getAllReadableVirtualModels(oracle));
				
				// No readable models means no dialog is shown and the caller gets false.
				if (data.size() < 1){
					return false; // No models to select from
				}

				Collections.sort(data);
			}
			catch (Exception ex) {
				m_logger.error(szMethod,ex);
				return false;
			}
		}
		catch (Throwable e)
        {
        		// Anything not caught by the inner handler, such as an Error, is passed on
        		// unchanged.
        		throw e;
        }
        
        List<String> networks = Utils.extractNetworksFromModelNames(data);
        
        boolean isMDSYSavailable = true;
        
        try
        {
            // MDSYS is dropped from the network list only when the check says it is unavailable;
            // if the check throws, MDSYS stays listed.
            isMDSYSavailable = JdbcUtils.isMDSYSnetworkAvailable(oracle.getConnection());
            if (!isMDSYSavailable){
            	networks.remove("MDSYS");
            } 
        }
        catch (Exception e)
        {
        }
        
		// Networks and the model hash both come from the same sorted list, so the dialog lists
		// models in sorted order.
		Hashtable<String, List<String>> networkModels = Utils.convertModelNamesIntoNetworkHash(data);
		ModelSelectionDialog modelDlg = new ModelSelectionDialog(networks, networkModels);
			
		// Cancel clears any earlier selection, so callers see null and stop.
		modelDlg.addActionListenerToCancelButton(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				m_szSelectedModel = null;
				modelDlg.dispose();
				m_logger.log(szMethod, "Canceled by User");
			}
		});
		
		modelDlg.addActionListenerToOKButton(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				String network = modelDlg.getNetworkName();
				String model = modelDlg.getModelName();
				
				// The selection is stored as network#model; no model chosen clears it.
				if (model == null)
					m_szSelectedModel = null;
				else
					m_szSelectedModel = network+"#"+model;

				modelDlg.dispose();
			}
		});
		modelDlg.setLocationRelativeTo(parent);
		modelDlg.setAlwaysOnTop(true);
		modelDlg.setVisible(true);

		// True only means the dialog was shown; callers check m_szSelectedModel to learn whether
		// the user chose a model.
		return true;
	}

	/**
	 * Copies any object's data to the clipboard
	 * @param objResult Object to be copied to the clipboard
	 */
	public void copyToClipboard(Object objResult) {
		String szMethod = "copyToClipboard()";
		m_logger.log(szMethod, "Started");

		try {
			// A null argument is copied as the text "null".
			String szResult = String.valueOf(objResult);
			StringSelection szSelection = new StringSelection(szResult);
			m_logger.log(szMethod, szResult);

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// No clipboard owner is registered, so nothing is told when the contents are replaced.
			clipboard.setContents(szSelection, null);
		}
		catch (Exception ex) {
			m_logger.error(szMethod,ex);
		}
		m_logger.log(szMethod, "Finished");
	}
	
	/**
	 * Returns in a String object any previous information copied to the
	 * clipboard
	 * @return Clipboard element in text format
	 */
	public String copyFromClipboard() {
		String szMethod = "copyFromClipboard()";
		m_logger.log(szMethod, "Started");
		String szResult = "";
		
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		    Transferable contents = clipboard.getContents(null);
		    // Non-text contents, an empty clipboard or any failure below all leave the result as
		    // "".
		    boolean bHasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
		    if (bHasTransferableText) {
		      szResult = (String)contents.getTransferData(DataFlavor.stringFlavor);
		    }
		    m_logger.log(szMethod, szResult);
		}
		catch (Exception ex) {
			m_logger.error(szMethod,ex);
		}
		m_logger.log(szMethod, "Finished");

		return szResult;
	}
}
