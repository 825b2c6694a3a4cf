/*
 * Keeps a list of remote ontology sources in the "repository" CSV config, serves that list to the
 * UI one page at a time, copies rows to the clipboard, and imports an ontology from a URL into an
 * Oracle semantic model. updateValues must run before getURL, removeElement or getSubset, because
 * it fills m_arrValues, resets the current page and computes the page count that changePage checks
 * against. For an import, loadURL shows a model-definition dialog, and its OK button starts a
 * SwingWorker. The worker checks the target name, reads the URL with Jena or else the OWL
 * functional loader, empties the target model and bulk-loads the triples.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.NyxConfigManager;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.AnimationManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.OWLFunctionalLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.ui.ModelDefinitionDialog;
import oracle.spatial.rdf.client.jena.protege.plugin.ui.Utils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.apache.jena.graph.GraphUtil;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.update.UpdateAction;
import org.protege.editor.owl.model.OWLWorkspace;

public class RemoteModel {
	private final String IERROR ="An error"+"prevented the model from being imported:\n";
	private final String SIMPORT = "Model imported successfully";
	
	private final String ERROR = "Error: \n"; 
	
	private final String SAVE = "Choose name to save imported Ontology";
	
	
	private final String WARN = "Warning";
	private final String REPLACE ="Model alredy exist.\nDo you wish to replace it";
	
	private final String WPT1="This Ontology come from the following site:\n";
	private final String WP1="Type the URL of the Ontology you wish to import.\n";
	private final String WPT2= "Make sure you have the proper license before downloading.";

	
	
	/**
	 * Shared logger instance; every public method brackets its work with "Started"/"Finished"
	 * entries under its own method label.
	 */
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private OWLWorkspace m_workspace;
	
	//Connection Manager
	private ConnectionManager m_connManager;
	//Object that contains all the Data
	private Object[][] m_arrValues;
	private String m_szError =null;
	private String m_szStatsTable = null;
	/**
	 * Rows per page, total page count and the 1-based current page; updateValues and changePage
	 * keep the last two in step with m_arrValues.
	 */
	private int m_iPagination = 15;
	private int m_iMaxPage = 1;
	private int m_iCurrentPage = 1;
	
		
	private AnimationManager m_loader = new AnimationManager("black_loader.gif");
	
	
	
	/*Constructor */
	public RemoteModel(OWLWorkspace workspace, ConnectionManager connManager){
		m_workspace = workspace;
		m_connManager = connManager;
							
	}
	
	/**
	 * Only pages 1..m_iMaxPage are accepted; any other value is ignored without notice, and no
	 * rows are fetched here.
	 */
	public void setPage(int iPage){
		//Check that the pagination make sense
		if(m_iMaxPage >= iPage && iPage > 0)
			m_iCurrentPage = iPage;
	}
	
	public String getError(){
		return (ERROR+m_szError);
	}
	
	public int getCurrentPage(){
		return m_iCurrentPage;
	}
	
	public int getPages(){
		return m_iMaxPage;
	}

	/**
	 * Takes effect only on the next updateValues, where the page count is derived; a zero value
	 * makes the division in getPagesPagination throw, so updateValues then returns an empty array.
	 */
	public void setPagination(int iPagination){
		m_iPagination = iPagination;
	}
	
	//Add New Element to the CSV Table
	public boolean addElement(String szName, String szUrl){
		String szMethod = "addElement()";
		boolean bResult = false;
		String szResult = "";
		try{
			m_logger.log(szMethod,"Started");
			//Get all the data from the CSV File
			CSVLoader loader = new CSVLoader("repository");
			Object[][] arrResults = loader.getValues();			
			//Prepare the data just added
			szResult += szName+",N/A,N/A,"+szUrl+"\n";
			//Create a string in CSV format in order to save it as a file
			for(int iCount=0;iCount< arrResults.length;iCount++){
				// The column count is read from the first row, so every row is assumed to be as
				// wide as row 0.
				for(int iLoop =0; iLoop<arrResults[0].length;iLoop++){
					szResult += arrResults[iCount][iLoop];
					if(iLoop+1 < arrResults[0].length)
						szResult +=",";
				}
				// Newlines go only between existing rows, so the text has no trailing line break
				// after the last one.
				if(iCount+1 < arrResults.length)
					szResult +="\n";
			}
			//Adding the information to the CSV File
			NyxConfigManager nyx = new NyxConfigManager();
			nyx.createConfigFile("repository", szResult);
			bResult = true;
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			bResult = false;
		}finally{
			m_logger.log(szMethod,"Finished");
		}
		return bResult;
	}
	
	//Remove a row from the CSV Table
	public boolean removeElement(Object[]arrValues){ 
		String szMethod = "";
		boolean bResult = false;
		String szResult = "";
		try{
			m_logger.log(szMethod,"Started");
			//Getting all data from the CSV File
			CSVLoader loader = new CSVLoader("repository");
			Object[][] arrResults = loader.getValues();
			//Save the contents of the CSV File without the data that is going to be removed
			for(int iCount=0;iCount< arrResults.length;iCount++){
				// Recomputed on each iteration, but the result depends only on arrValues and
				// m_arrValues, so it is the same for every row.
				String szURL =getURL(new Object[]{arrValues[0],arrValues[1]});				
				if(arrResults[iCount][0].equals(arrValues[0]) || 
						arrResults[iCount][3].equals(szURL))
						continue;
				for(int iLoop =0; iLoop<arrResults[0].length;iLoop++){
					szResult += arrResults[iCount][iLoop];
					if(iLoop+1 < arrResults[0].length)
						szResult +=",";
				}
				if(iCount+1 < arrResults.length)
					szResult +="\n";
			}
			//Save file without the removed data
			NyxConfigManager nyx = new NyxConfigManager();
			nyx.createConfigFile("repository", szResult);
			bResult = true;
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			bResult = false;
		}finally{
			m_logger.log(szMethod,"Finished");
		}
		return bResult;
	}
	
	/**
	 * Deletes the repository config outright instead of writing an empty table; false if the
	 * removal throws.
	 */
	public boolean resetList(){
		String szMethod = "resetList()";
		boolean bResult = false;
		try{
			m_logger.log(szMethod,"Started");
			NyxConfigManager nyx = new NyxConfigManager();
			nyx.removeConfigFile("repository");
			bResult = true;
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			bResult = false;
		}finally{
			m_logger.log(szMethod,"Finished");
		}
		return bResult;						
	}
	
	/**
	 * Linear scan of m_arrValues for the first row whose columns 0 and 1 equal obj[0] and obj[1];
	 * it returns column 3 as text. If no row matches, the result is null. If updateValues has not
	 * run yet, m_arrValues is null and the thrown exception also yields null.
	 */
	public String getURL(Object[] obj){
		String szMethod = "getURL()";
		String szURL = null;
		try{			
			for(int iCount=0; iCount < m_arrValues.length; iCount++){
				if(m_arrValues[iCount][0].equals(obj[0]) && m_arrValues[iCount][1].equals(obj[1])){
					szURL =m_arrValues[iCount][3].toString();
					// Pushing the index past the end stops the loop, so the first match wins.
					iCount = m_arrValues.length+1;
				}
			}
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			szURL = null;
		}
		return szURL;
	}
	
	public void loadURL(final Component parent, final String szURL){
		final String szMethod = "loadURL()";
		m_logger.log(szMethod,"Started");
		
		// This notice is modal and comes before the dialog, so the user sees the source URL before
		// choosing a model name.
		showMessage(parent, WARN, WPT1+szURL+"\n"+WPT2);
		
		List<String> localNetworks = null;
		// If the networks cannot be listed, an empty list is used so the dialog still opens.
		try {
			localNetworks = OracleUtils.getLocalNetworks(m_connManager.getOracleDBC());
		} catch (Exception ex) {
			m_logger.log(szMethod,"Unable to get local network names. " + ex.getMessage());
			localNetworks = new ArrayList<String>();
		}
		
		//adding mdsys to this list if available
		try {
			// MDSYS is appended only when the check succeeds; any failure here is silently
			// ignored.
			if(JdbcUtils.isMDSYSnetworkAvailable(m_connManager.getOracleDBC().getConnection()))
				localNetworks.add("MDSYS");
		}catch (Exception e) {
		}
		
		final ModelDefinitionDialog modelDlg = new ModelDefinitionDialog( localNetworks, null);		
		modelDlg.SetModelLabel("Model name:");
		final JDialog dialog = modelDlg;

		modelDlg.addActionListenerToCancelButton(new ActionListener(){
			public void actionPerformed(ActionEvent ae){					
				modelDlg.dispose();
				m_logger.log(szMethod,"Canceled by User");
				
			}
		});
		// Each OK click starts a new SwingWorker, so the database and network work runs off the
		// event thread.
		modelDlg.addActionListenerToOKButton(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				SwingWorker<Boolean, Integer> worker = new SwingWorker<Boolean, Integer>(){
					protected Boolean doInBackground() throws Exception {
						// publish makes Swing call process on the event thread, which sets the
						// busy cursor; the value 10 itself is never read.
						publish(10);	//just to call process to change the cursor before starting

						try{
							String networkName = modelDlg.getNetworkName();
							String modelName = modelDlg.getModelName();
							
							// A blank model name is handled like a cancel.
							if (modelName == null|| modelName.trim().length() < 1) {
								m_logger.log(szMethod,"Canceled by User");
								modelDlg.dispose();
								return false;
							}					
							
							
							Object[] arrModels = null;
							// For NoSQL, arrModels stays null, and availableName then reports the
							// name as free.
							if(!m_connManager.isNoSQL()){
								arrModels =getSemModels(m_connManager.getOracleDBC());
							}
							
							// The confirmation prompt appears only when the name already exists
							// (case-insensitive) and the model has data. isSemModelEmpty returns
							// false when its query fails, so a failure there also triggers the
							// prompt.
							if (!availableName(networkName, modelName, arrModels)){
								
								if(m_connManager.isNoSQL())
									throw new Exception("NoSQL is being removed.");
								
								if (!isSemModelEmpty(networkName, modelName, m_connManager.getOracleDBC())) {	
									if (JOptionPane.showConfirmDialog(modelDlg,REPLACE,WARN, JOptionPane.YES_NO_OPTION) !=JOptionPane.YES_OPTION ){
										m_logger.log(szMethod,"Cancelled by user");
										modelDlg.dispose();
										return false;
									}
								}
							}
							
							//Create a Model
							m_logger.log(szMethod,"Reading remote Ontology");
							Model model = ModelFactory.createDefaultModel();
							
							boolean bLoaded = false;
							//Try to load as RDF using Jena
							m_logger.log(szMethod,"Trying to load as RDF using Jena");
							// A failed read is logged and the OWL functional loader is tried next.
							try {
								// Jena picks the parser from the URL and content. Any exception is
								// logged and only leaves bLoaded false.
								model.read(szURL );
								bLoaded = true;
								m_logger.log(szMethod,"Loaded using Jena");
							} catch (Exception ex) {
								m_logger.warn(szMethod,ex);
							}
							String fullUrl = szURL;
							if(!bLoaded){
								//Try to load as OWL Functional using OWLAPI
								m_logger.log(szMethod,"Trying to load as OWL using OWL-API");
								// A fresh model, so triples partly read by the failed Jena attempt
								// are discarded.
								model = ModelFactory.createDefaultModel();
								OWLFunctionalLoader loader = new OWLFunctionalLoader(); 
								//if the url launguage not defined, add http for default
								 if(!szURL.toLowerCase().startsWith("http://") && 
										 !szURL.toLowerCase().startsWith("https://")&& 
										 !szURL.toLowerCase().startsWith("ftp://")&& 
										 !szURL.toLowerCase().startsWith("ftps://")) {
									 fullUrl = "http://"+szURL;
								 }
								 // A null model leaves bLoaded false. An exception thrown by the
								 // loader goes to the outer catch, which closes the dialog.
								 model = loader.loadOWLFunctional(fullUrl);
								 if(model != null)
									 bLoaded = true;
								 
								 m_logger.log(szMethod,"Loaded using OWL-API");
								
								
							}
							
							//If not, It was not valid
							if(!bLoaded ){		
								Utils.setNormalCursor(m_loader,modelDlg);		
								showMessage(parent, "Error", "Unable to load URL (see log for any additional details): "+szURL);
							}
							else{
								
								if(m_connManager.isNoSQL())
									throw new Exception("NoSQL is being removed.");
								
								m_logger.log(szMethod,"Saving Ontology to Oracle");							
								ModelOracleSem oracleModel = null;
								//getting the full model/graph name
								if (networkName == null || networkName.equalsIgnoreCase("MDSYS")) {
									oracleModel = createOracleSemModel(m_connManager.getOracleDBC(), modelName);
								} else {
									oracleModel = createOracleSemModel(m_connManager.getOracleDBC(), networkName + "#" + modelName);
								}
								
								// This try only has a finally, so oracleModel is closed even when
								// clearing, index work or the bulk load throws. The exception then
								// reaches the outer catch.
								try {
								// With label security on, the model is emptied through a SPARQL
								// DELETE and commit instead of clearRepository. A failure here is
								// logged and ends the import with an error.
								if (m_connManager.getLabelSecurity().isLabelSecurityEnabled()) {		
									m_logger.log(szMethod,"Label Security Detected");
									m_logger.log(szMethod,"Using alternative clearRepository methods!!!");
									
									try {
										String szFull = "DELETE WHERE {?s ?p ?o}";
										UpdateAction.parseExecute(szFull, oracleModel);
										oracleModel.commit();
									} catch(Exception ex) {
										m_logger.warn(szMethod,ex);
										throw ex;
									}

								} else {
									m_logger.log(szMethod,"Clear Repository");
									oracleModel.getGraph().clearRepository();								
								}
												
								// The application table index is dropped before the bulk insert. A
								// failure to drop is only logged, so the load still goes ahead.
								try {
									oracleModel.getGraph().dropApplicationTableIndex();
								} catch (Exception ex) {
									m_logger.error(szMethod,ex);
								}							

								try {
									// Copies every triple of the in-memory graph into the Oracle
									// graph in one bulk call.
									oracleModel.getGraph().getBulkUpdateHandler().addInBulk(GraphUtil.findAll(model.getGraph()),null);
								} finally {

									try {
										// The rebuild is in a finally, so it runs even when
										// addInBulk throws; a failed rebuild is only logged.
										oracleModel.getGraph().rebuildApplicationTableIndex(4);
									} catch (Exception ex) {
										m_logger.error(szMethod,ex);
									}

								}
								} finally {
									oracleModel.close();
								}

								Utils.setNormalCursor(m_loader,modelDlg);		
								modelDlg.dispose();								
								JOptionPane.showMessageDialog(parent, SIMPORT);			
							}
						}catch(Exception ex){
							m_logger.warn(szMethod,ex);
							Utils.setNormalCursor(m_loader,modelDlg);
							modelDlg.dispose();
							showMessage(parent, "Error", IERROR+ex.toString());
						}finally{
							m_logger.log(szMethod,"Finished");
						}
						return true;
					}
					protected void process(List<Integer> chunks) {						
						
				        Utils.setBusyCursor(m_loader,dialog, "Importing ontology ...");
				      }
					// Runs after doInBackground on every path, so the busy cursor set by process
					// is always reset.
					protected void done() {                     
	                     Utils.setNormalCursor(m_loader,dialog);
	               }
				};
				worker.execute();
			}
		});
		modelDlg.setLocationRelativeTo(parent);
		modelDlg.setAlwaysOnTop(true);
		modelDlg.setVisible(true);
	}
	
	
	
	/**
	 * Prompts for a URL; cancelling (null) or an empty entry only logs. Any other text, even
	 * blanks, goes to loadURL without further checks.
	 */
	public void loadRemoteURL(Component parent){
		final String szMethod = "loadRemoteURL()";
		m_logger.log(szMethod,"Started");		
		String szURL = JOptionPane.showInputDialog(parent,WP1+WPT2);
		//Valid url
		if(szURL != null && szURL.length() >= 1){			
			loadURL(parent, szURL);										
			
		}else{
			m_logger.log(szMethod,"Canceled by User");
		}
	}
	/**
	 * Reloads the full CSV table into m_arrValues, resets to page 1, recomputes the page count and
	 * returns the first page. Any failure gives an empty 0x0 array.
	 */
	public Object[][] updateValues(){
		String szMethod = "updateValues()";
		Object[][] arrSubset = new Object[0][0];
		try{
			m_logger.log(szMethod,"Started");
			m_arrValues = getAvailableElements(m_connManager.getConnectionDBC());
			//Reloading the values resets the page
			m_iCurrentPage = 1;
			m_iMaxPage = getPagesPagination(m_iPagination, m_arrValues.length);
			arrSubset = getSubset(m_iCurrentPage);						
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			arrSubset = new Object[0][0];
		}finally{
			m_logger.log(szMethod,"Finished");
		}
		return arrSubset;
	}
	/**
	 * Returns a copy of the rows in the range changePage computes; e.g. with 32 rows, 15 per page
	 * and page 3, the range is [30,32] and two rows come back. changePage returns null for a page
	 * beyond m_iMaxPage, and an empty m_arrValues has no row 0; both throw here and give an empty
	 * array.
	 */
	public Object[][] getSubset(int iPage){
		String szMethod = "getSubset()";
		Object[][] arrSubset = new Object[0][0];
		try{
			m_logger.log(szMethod,"Started");
			int[] arrRange = changePage(iPage);
			//Correcting the size of the table according to the page
			int iSize = arrRange[1]-arrRange[0];
			//Start position
			int iStart = arrRange[0];
			arrSubset = new Object[iSize][m_arrValues[0].length]; //We create a subset Matrix
			//Creating the subset
			for(int iCount=0; iCount<iSize;iCount++){
				for(int iLoop =0;iLoop < m_arrValues[0].length; iLoop++ ){
					arrSubset[iCount][iLoop] = m_arrValues[iCount+iStart][iLoop]; 
				}
			}		
			
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			arrSubset = new Object[0][0];
		}finally{
			m_logger.log(szMethod,"Finished");
		}
		return arrSubset;
	}
	
	/**
	 * The connection argument is not used; the rows come only from the repository CSV, and a read
	 * failure gives a 0x0 array.
	 */
	public Object[][] getAvailableElements(Connection conn){
		String szMethod = "getAvailableElements()";
		Object[][] arrResults = (Object[][])null;
		try{
			m_logger.log(szMethod,"Started");
			//Getting the information
			CSVLoader loader = new CSVLoader("repository");
			arrResults = loader.getValues();										
		}catch(Exception ex){
			m_logger.warn(szMethod,ex);
			arrResults = new Object[0][0];
		}finally{
			m_logger.log(szMethod,"Finished");
		}
		return arrResults;
	}
	
	
	/*Method that copy to the clipboard the Object 
	 */
	public void copyToClipboard(Object[] objData){
		String szMethod = "copyToClipboard()";
		try{
			m_logger.log(szMethod,"Started");
			int iObjectSize = objData.length;
			String szResult= "";
			//Ensuring that the Object is in a String Format (In case of Dates)
			for(int iCount=0;iCount<iObjectSize;iCount++){
				szResult += objData[iCount] + " ";
			}
			StringSelection szSelection = new StringSelection(szResult);
			m_logger.log(szMethod,szResult);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(szSelection,null);
		}catch(Exception ex){
			m_logger.error(szMethod,ex);
		}finally{
			m_logger.log(szMethod,"Finished");
		}
	}
	
	/*Method that copy to the clipboard the Object 
	 */
	public void copyAllToClipboard(Object[][] objData){
		String szMethod = "copyAllToClipboard()";
		try{
			m_logger.log(szMethod,"Started");
			int iObjectRows = objData.length;
			int iObjectColumns = objData[0].length;
			String szResult= "";
			//Ensuring that the Object is in a String Format (In case of Dates)
			for(int iRow=0;iRow<iObjectRows;iRow++){
				for(int iColumn=0;iColumn<iObjectColumns;iColumn++){
					szResult += objData[iRow][iColumn] + " ";					
				}
				szResult += "\n";
			}
			StringSelection szSelection = new StringSelection(szResult);
			m_logger.log(szMethod,"\n"+szResult);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(szSelection,null);
		}catch(Exception ex){
			m_logger.error(szMethod,ex);
		}finally{
			m_logger.log(szMethod,"Finished");
		}
	}
	
	
	
	
	/**************************************************************************/
	/*******************     Private Methods     ******************************/
	/**************************************************************************/
	private void showMessage(Component parent, String szWindowDialog, String szMessage){
		String szMethod = "showMessage()";
		JTextArea textArea = new JTextArea(5,35);		
		textArea.setText(szMessage);		
		textArea.setEditable(false);
		textArea.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(textArea);
		JOptionPane.showMessageDialog(parent, scrollPane,szWindowDialog,JOptionPane.INFORMATION_MESSAGE);				
	}
	
	/**
	 * Builds the qualified name ("network#model", or the bare model for a null or MDSYS network)
	 * and compares it case-insensitively against every existing model name. A null list means the
	 * name is free. Any exception makes it count as taken.
	 */
	private boolean availableName(String szNetworkName, String szModelName, Object[] arrValues) {
		String szMethod = "availableName";
		String szValue = szNetworkName + "#" + szModelName;
		if (szNetworkName == null || szNetworkName.equalsIgnoreCase("MDSYS")) szValue = szModelName;
		try {
			m_logger.log(szMethod,"Started");
			if (arrValues == null) return true;
			for (int iCount=0;iCount<arrValues.length;iCount++){
				if (szValue.toLowerCase().equals(arrValues[iCount].toString().toLowerCase()))
					return false;
			}
			return true;
		} catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			return false;
		} finally {
			m_logger.log(szMethod,"Finished");
		}
	}

	
	/*Changes the current page based on the pagination property
	 * return al array with posible ranges
	 */
	private int[] changePage(int iPage){
		String szMethod = "changePage()";
		int[] arrRange = new int[2];
		m_logger.log(szMethod,"Started");
		if(iPage > m_iMaxPage)
			return (int[])null;
		m_iCurrentPage = iPage;
		arrRange[0]=  (iPage-1)*m_iPagination;
		arrRange[1]=  iPage*m_iPagination;
		//We cap the maximum number of register is less than all the posibilities
		if(arrRange[1] > m_arrValues.length)
			arrRange[1] = m_arrValues.length;
		m_logger.log(szMethod,"Range ["+arrRange[0]+"-"+arrRange[1]+"]");
		m_logger.log(szMethod,"Finished");
		return arrRange;
	}
	
	/**
	 * Ceiling division with a minimum of one page. 32 rows at 15 give 32/15=2 then 3. 30 rows give
	 * 3, reset to 30/15=2 because 30%15==0. 0 or 10 rows fall under iPages <= iPagination and give
	 * 1.
	 */
	private int getPagesPagination(int iPagination, int iPages){
		String szMethod = "getPagesPagination()";
		m_logger.log(szMethod,"Started");
		int iResult = iPages/iPagination;
		iResult++;
		if(iPages%iPagination == 0)
			iResult = iPages/iPagination;
		if(iPages <= iPagination)
			iResult = 1;
		m_logger.log(szMethod,"Pages: "+iResult);
		m_logger.log(szMethod,"Finished");
		return iResult;
	}
	
	private void quietlyClose(Statement stmnt){
		try{stmnt.close();}catch(Exception e){}
		stmnt = null;
	}
	
	private void quietlyClose(Statement stmnt, ResultSet rsSet){
		try{rsSet.close();}catch(Exception e){}
		try{stmnt.close();}catch(Exception e){}
		stmnt=null;
		rsSet = null;
	}
	
	
	
	//check for any availabe models. Returns null if none exist
	private Object[] getSemModels(Oracle oracle) {
		String szMethod = "getSemModels()";
		m_logger.log(szMethod,"Started");

		Object[] models = null;
		try {
			List<String> data = OracleUtils.getAllReadableModels(oracle);
			models = new Object[data.size()];
			for (int count=0; count<data.size(); count++) {
				models[count] = data.get(count);
			}
			if (data.size()<1) models = null;
		} catch (Exception ex) {
			m_logger.warn(szMethod,ex);
			models = null;
		} finally {
			m_logger.log(szMethod,"Finished");			
		}
		return models;
	}
	
	
	/**
	 * Builds the model name with the same rule as availableName and runs a LIMIT 1 SELECT on it.
	 * The result is true only when the query succeeds and returns no row. Any exception gives
	 * false, and the model is always closed in the finally.
	 */
	private boolean isSemModelEmpty(String szNetwork, String szModel, Oracle oracle) {
		String szMethod = "isSemModelEmpty()";
        m_logger.log(szMethod,"Started");

        ModelOracleSem modelOracle = null;
		String modelName = szNetwork+"#"+szModel;
		if (szNetwork == null || szNetwork.equalsIgnoreCase("MDSYS")) modelName = szModel;
		try {
			modelOracle = this.createOracleSemModel(oracle,modelName);		
		
			Query myQuery = QueryFactory.create("Select * { ?s ?p ?o } limit 1");
			QueryExecution myExecution = QueryExecutionFactory.create(myQuery, modelOracle);
			try {
			org.apache.jena.query.ResultSet myResults = myExecution.execSelect();	
			if (myResults.hasNext()) return false;
			} finally {
				myExecution.close();
			}
		
			return true;		
		} catch (Exception ex) {
			return false;
		} finally {
			if (modelOracle != null) modelOracle.close();
		}						
	}
	
	
	
	
	
	
	/**
	 * Delegates to RdfUtils and logs around the call. Exceptions pass through unchanged, so
	 * callers handle failures.
	 */
	private ModelOracleSem createOracleSemModel(Oracle oracleDBC, String szModelName) throws Exception{
		String szMethod = "createOracleSemModel()";
		m_logger.log(szMethod,"Started");
		m_logger.log(szMethod,"Creating Oracle Semantic Model for " +szModelName);
		try{			
			return RdfUtils.createOracleSemModel(oracleDBC, szModelName);
			
		}catch(Exception ex){
			
			throw ex;
		}finally{
			m_logger.log(szMethod,"Finished");
		}
	}

}
