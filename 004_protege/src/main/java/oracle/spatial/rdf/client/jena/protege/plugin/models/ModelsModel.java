package oracle.spatial.rdf.client.jena.protege.plugin.models;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.OracleUtils;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.DatabaseModelsUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

/**
 * 
 * 
 * Models Tab Model class
 * 
 * 
 * 
 */
public class ModelsModel {

    /* Logger */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /* Connection Manager */
    private ConnectionManager m_connManager;

    /* Database Model class */
    private DatabaseModelsUtils m_DataBaseQuery;

    /* Pagination for the tables */
    private int m_iPaginationModels = 15;
    /**
     * This has no setter, so predicate pages are always 15 rows.
     */
    private int m_iPaginationPredicates = 15;

    /* Tables range */
    private int[] m_iModelRange;
    /**
     * Both range arrays stay null until the matching update method has run, so getModels and
     * getPredicates need a start call first.
     */
    private int[] m_iPredicatesRange;

    /* Pages */
    private int m_iModelPages = 0;
    private int m_iPredicatePages = 0;

    /* Current Table Pages without taking care of third validation */
    private int m_iPageModels = 1;
    private int m_iPagePredicates = 1;

    /**
     * Written only by startVMPredicatesTable.
     */
    private String szVirtualModel = "";

    /**
     * Class Constructor
     */
    public ModelsModel(ConnectionManager connManager) {
        m_DataBaseQuery = new DatabaseModelsUtils();
        m_connManager = connManager;

    }

    public boolean isModelAvailable(String szModelName) {
        if (szModelName == null) {
            return false;
        }
        String szMethod = "isModelAvailable()";
        m_logger.log(szMethod, "Started");
        String modelName = szModelName;
        // Only the text after "MDSYS#" is compared, e.g. "MDSYS#M1" becomes "M1". The name is
        // upper-cased before the lookup in the readable-model list.
        int idx = szModelName.indexOf("MDSYS#");
        if (idx > -1) {
            modelName = szModelName.substring(idx + 6);
        }
        try {
            List<String> data = OracleUtils.getAllReadableModels(m_connManager
                    .getOracleDBC());
            // A name found in the list is taken, so the method answers false. A name not found is
            // free, so it answers true.
            if (data.contains(modelName.toUpperCase())) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            return false;
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Gets the local networks from the Database. This is done with
     * OracleUtils.getLocalNetworks() method.
     */
    public List<String> getLocalNetworks() {
        String szMethod = "getLocalNetworks()";
        m_logger.log(szMethod, "Started");
        try {
            List<String> data = OracleUtils.getLocalNetworks(m_connManager
                    .getOracleDBC());
            return data;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            // Callers get null on any failure, not an empty list.
            return null;
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Displays a JOptionPane with items, from this the user can select a model
     * for the current action
     * 
     * @param szSelectText
     *            text for selecting a model
     */
    public String selectSemModel(Component parent, String szSelectText,
            Oracle oracle, String networkNameFilter, String excludeModel) {
        // Local variables
        String szMethod = "selectSemModel()";
        m_logger.log(szMethod, "Started");
        // Get all Models available for selected action
        try {
            List<String> data = OracleUtils.getAllReadableModels(oracle);
            // Check if there were models extracted
            if (data.size() < 1) {
                JOptionPane.showMessageDialog(parent, "There are no models "
                        + "available for selected action.");
                return null;
            }
            ArrayList<String> arrayTmp = new ArrayList<String>();
            if (networkNameFilter != null) {
                // filter
                for (int count = 0; count < data.size(); count++) {
                    String model = data.get(count);
                    // Entries without '#' are treated as belonging to the MDSYS network. Entries
                    // shaped "NETWORK#MODEL" are kept only when the network matches, ignoring
                    // case, and are kept without the prefix.
                    int idx = model.indexOf("#");
                    if (idx == -1) {
                        if (networkNameFilter.equalsIgnoreCase("MDSYS")) {
                            arrayTmp.add(model);
                        }
                    } else {
                        if (model.substring(0, idx).equalsIgnoreCase(
                                networkNameFilter)) {
                            arrayTmp.add(model.substring(idx + 1));
                        }
                    }
                }
            } else {
                // all
                for (int count = 0; count < data.size(); count++) {
                    // Without a filter, names keep any "NETWORK#" prefix exactly as returned.
                    arrayTmp.add(data.get(count));

                }
            }
            // The exclusion is an exact, case-sensitive match against the names as they stand
            // after filtering, so a prefixed name won't match a stripped one.
            if (excludeModel != null) {
                if (arrayTmp.contains(excludeModel)) {
                    arrayTmp.remove(excludeModel);
                }
            }
            // The filter or exclusion can empty a list that was not empty before, so the check is
            // repeated. It also guarantees that models[0] below exists.
            if (arrayTmp.size() < 1) {
                JOptionPane.showMessageDialog(parent, "There are no models "
                        + "available for selected action.");
                return null;
            }
            // Models array
            Object[] models = arrayTmp.toArray();
            // Display a JOptionPane with all available models
            String szModelName = (String) JOptionPane.showInputDialog(parent,
                    szSelectText, "Models", JOptionPane.PLAIN_MESSAGE, null,
                    models, models[0]);
            // A cancelled dialog gives null, the same result as "no models" or an error.
            if (szModelName == null) {
                return null;
            }
            m_logger.log(szMethod, "Model changed to: " + szModelName);
            return szModelName;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            // Any failure is logged and returns null, like a cancel.
            return null;
        } finally {
            m_logger.log(szMethod, "Finished");
        }

    }

    /**
     * Save the buffered Image into .jpg file Options file must be used with
     * .jpg or .png
     * 
     * @param image
     *            buffered image to export
     */
    public void exportImage(BufferedImage image, Component parent) {
        String szMethod = "exportImage()";
        try {
            m_logger.log(szMethod, "Started");
            // Show the application file chooser
            JFileChooser fileChooser = new JFileChooser();
            int iChooserResult = fileChooser.showDialog(parent, "Save Image As");
            m_logger.log(szMethod, "Displayed file chooser");
            // Anything but approval, or a null selection, ends the export.
            if (iChooserResult != JFileChooser.APPROVE_OPTION
                    || fileChooser.getSelectedFile() == null) {
                m_logger.log(szMethod, "No file selected, "
                        + "ending exportImage(BufferedImage image)");
                return;
            }
            // Extract name and directory of the selected files
            String szFileDir = fileChooser.getSelectedFile().getAbsolutePath();
            String szFileName = fileChooser.getSelectedFile().getName();
            m_logger.log(szMethod, "Saving file to: " + szFileDir);
            // The extension check ignores case, and the full path is used unchanged.
            if (szFileName.toLowerCase().endsWith(".jpg")) {
                // Export Image as .jpg since it's the selected format
                File fileOutput = new File(szFileDir);
                ImageIO.write(image, "jpg", fileOutput);
            }
            // Export Image as .png since it's the selected format
            else if (szFileName.toLowerCase().endsWith(".png")) {
                File fileOutput = new File(szFileDir);
                ImageIO.write(image, "png", fileOutput);
            }
            // Export Image as .png since the user didn't specify the file
            // format
            else {
                // Any other name gets ".png" appended, e.g. "graph" becomes "graph.png" and
                // "graph.gif" becomes "graph.gif.png".
                File fileOutput = new File(szFileDir + ".png");
                ImageIO.write(image, "png", fileOutput);
            }
        } catch (Exception ex) {
            // Write failures are only logged. The user gets no message.
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Allows the user to copy the selected row in the table to the system's
     * clipboard
     * 
     * @param objData
     *            Row that is copied to the clipboard
     * 
     */
    public void copyToClipboard(Object[] objData) {
        String szMethod = "copyToClipboard()";
        try {
            m_logger.log(szMethod, "Started");
            int iObjectSize = objData.length;
            String szResult = "";
            // Every value, the last included, is followed by a space: {"a", 1} gives "a 1 ". Null
            // elements print as "null", and a null array throws and is only logged.
            for (int iCount = 0; iCount < iObjectSize; iCount++) {
                szResult += objData[iCount] + " ";
            }
            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, szResult);
            Clipboard clipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
            clipboard.setContents(szSelection, null);
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Allows the user to copy all table data to the system clipboard
     * 
     * @param objData
     *            data shown in the Table
     */
    public void copyAllToClipboard(Object[][] objData) {
        String szMethod = "copyAllToClipboard()";
        try {
            m_logger.log(szMethod, "Started");
            int iObjectRows = objData.length;
            // The column count is taken from the first row. An empty array throws here and nothing
            // is copied. A later row shorter than the first throws, and nothing is copied either.
            // Longer rows are cut.
            int iObjectColumns = objData[0].length;
            String szResult = "";
            for (int iRow = 0; iRow < iObjectRows; iRow++) {
                for (int iColumn = 0; iColumn < iObjectColumns; iColumn++) {
                    // One line per row, values separated by spaces
                    szResult += objData[iRow][iColumn] + " ";
                }
                // Each row ends with a newline, the last included.
                szResult += "\n";
            }
            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, "\n" + szResult);
            Clipboard clipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
            clipboard.setContents(szSelection, null);
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Updates the Table information from database
     * 
     */
    public void startModelsTable(boolean bDesc) {
        updateTableData(bDesc);
    }

    /**
     * Updates the Predicates Table from database
     * 
     * @param szTableName
     *            name of the main table
     * @param szModelName
     *            name of the selected model
     */
    public void startPredicatesTable(String szTableName, String szModelName,
            String szModelOwner) {
        updateTablePredicates(szTableName, szModelName, szModelOwner);
    }

    public void startVMPredicatesTable(String szModelName, String szModelOwner) {
        // The name is remembered for getRules and getModelsInVM, which read whichever virtual
        // model was set last.
        szVirtualModel = szModelName;
        updateVMTablePredicates(szModelName, szModelOwner);
    }

    public Object[][] getRules() {
        return m_DataBaseQuery.getVMRulebases(szVirtualModel,
                m_connManager.getConnectionDBC());
    }

    public Object[][] getModelsInVM() {
        return m_DataBaseQuery.getVMModels(szVirtualModel,
                m_connManager.getConnectionDBC());
    }

    /**
     * Empty the selected model
     */
    public boolean emptyModel(String szTable) {
        return m_DataBaseQuery.truncateTable(m_connManager.getConnectionDBC(),
                szTable);
    }

    /**
     * Create a new model
     * 
     * @param szModelName
     * @return true if the model is correctly created, otherwise false
     */
    public boolean createModel(String szModelName) {
        String szMethod = "createModel()";
        try {
            // The error is cleared first so getError reflects only this call.
            m_DataBaseQuery.setError(null);
            RdfUtils.createOracleSemModel(m_connManager.getOracleDBC(),
                    szModelName);
            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            m_DataBaseQuery.setError(ex);
            return false;
        }
    }

    /**
     * Create a new model with the given options
     * 
     * @param szModelName
     * @param szTableName
     * @param bCompress
     * @return true if the model is correctly created, otherwise false
     */
    public boolean createModelCustom(String szModelName, String szTableName,
            boolean bCompress) {
        return m_DataBaseQuery.createModel(m_connManager.getConnectionDBC(),
                szModelName, szTableName, bCompress);
    }

    public boolean createVModel(String szModel, Object[] objModels,
            Object[] objRules) {
        return m_DataBaseQuery.createVirtualModel(
                m_connManager.getConnectionDBC(), szModel, objModels, objRules);
    }

    public boolean isVModelAvailable(String szModel) {
        return m_DataBaseQuery.isVModelNameAvailable(
                m_connManager.getConnectionDBC(), szModel);
    }

    /**
     * Remove selected virtual model
     * 
     * @param szModel
     * @return
     */
    public boolean removeVModel(String szModel) {
        return m_DataBaseQuery.dropVirtualModel(
                m_connManager.getConnectionDBC(), szModel);
    }

    /**
     * Delete selected model
     * 
     * @param szModelName
     * @return true if the model is deleted, otherwise false
     */
    public boolean deleteModel(String szModelName) {
        if (szModelName == null) {
            return false;
        }
        String szMethod = "deleteModel()";
        try {
            // The error is cleared first so getError reflects only this call.
            m_DataBaseQuery.setError(null);
            // Names are split at the first '#' into network and model. MDSYS passes "MDSYS" as
            // owner and no network. Any other network uses the connection's user name,
            // upper-cased, as owner.
            int idx = szModelName.indexOf("#");
            if (idx == -1) {
                OracleUtils.dropSemanticModel(m_connManager.getOracleDBC(),
                        szModelName);
            } else {
                String modelName = szModelName.substring(idx + 1);
                String networkName = szModelName.substring(0, idx);
                if (networkName.equalsIgnoreCase("MDSYS")) {
                    OracleUtils.dropSemanticModel(m_connManager.getOracleDBC(),
                            modelName, "MDSYS", null);
                } else {
                    OracleUtils.dropSemanticModel(m_connManager.getOracleDBC(),
                            modelName, m_connManager.getOracleDBC()
                                    .getConnection().getUserName()
                                    .toUpperCase(), networkName);
                }
            }
            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            m_DataBaseQuery.setError(ex);
            return false;
        }
    }

    /**
     * Rename the selected model
     * 
     * @param szOld
     * @param szNew
     * @return true if the model is renamed, otherwise false
     */
    public boolean renameModel(String szOld, String szNew) {
        String szMethod = "renameModel()";
        try {
            // The error is cleared first so getError reflects only this call.
            m_DataBaseQuery.setError(null);
            // Same name splitting as deleteModel. Only the old name is split; szNew is passed
            // unchanged.
            int idx = szOld.indexOf("#");
            if (idx == -1) {
                OracleUtils.renameModel(m_connManager.getOracleDBC(), szOld,
                        szNew);
            } else {
                String oldModelName = szOld.substring(idx + 1);
                String networkName = szOld.substring(0, idx);
                if (networkName.equalsIgnoreCase("MDSYS")) {
                    OracleUtils.renameModel(m_connManager.getOracleDBC(),
                            oldModelName, szNew, "MDSYS", null);
                } else {
                    OracleUtils.renameModel(m_connManager.getOracleDBC(),
                            oldModelName, szNew, m_connManager.getOracleDBC()
                                    .getConnection().getUserName()
                                    .toUpperCase(), networkName);
                }
            }

            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            m_DataBaseQuery.setError(ex);
            return false;
        }
    }

    /**
     * Swap Models provided
     * 
     * @param szModelA
     * @param szModelB
     */
    public boolean swapModels(String szModelA, String szModelB) {
        String szMethod = "swapModels()";
        m_logger.log(szMethod, "Started");
        try {
            // Swap models
            m_logger.log(szMethod, "Swapping models: " + szModelA + "--"
                    + szModelB);
            // Only model A's name is split into network and model. szModelB is passed through
            // unchanged.
            int idx = szModelA.indexOf("#");
            if (idx == -1) {
                OracleUtils.swapNames(m_connManager.getOracleDBC(), szModelA,
                        szModelB);
            } else {
                String modelNameA = szModelA.substring(idx + 1);
                String networkNameA = szModelA.substring(0, idx);
                if (networkNameA.equalsIgnoreCase("MDSYS")) {
                    OracleUtils.swapNames(m_connManager.getOracleDBC(),
                            modelNameA, szModelB, "MDSYS", null);
                } else {
                    OracleUtils.swapNames(m_connManager.getOracleDBC(),
                            modelNameA, szModelB,
                            m_connManager.getOracleDBC().getConnection()
                                    .getUserName().toUpperCase(), networkNameA);
                }
            }

            return true;
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
            m_DataBaseQuery.setError(ex);
            return false;
        } finally {
            m_logger.log(szMethod, "Finished");

        }

    }

    /**
     * Provides the Rows and Columns information of the Models Table
     * 
     * @return model information data
     */
    public Object[][] getModels() {
        // Requires startModelsTable to have run, or m_iModelRange is still null.
        int iStart = m_iModelRange[0];
        int iEnd = m_iModelRange[1];
        return m_DataBaseQuery.getModelsData(iStart, iEnd);
    }

    public Object[][] getAllModels() {
        // Fetches every row, from 0 to the row count, whatever the current page.
        return m_DataBaseQuery.getModelsData(0, m_DataBaseQuery.getModelsSize());
    }

    /**
     * Provides the Rows and Columns information of the Predicates Table
     * 
     * @return predicates information data
     */
    public Object[][] getPredicates() {
        // Requires a start call for predicates to have run, or m_iPredicatesRange is still null.
        int iStart = m_iPredicatesRange[0];
        int iEnd = m_iPredicatesRange[1];
        return m_DataBaseQuery.getPredicatesData(iStart, iEnd);
    }

    /**
     * Provides the selected model information
     * 
     * @return model information data
     */
    public Object[] getModelInfo() {
        return m_DataBaseQuery.getModelInfo();
    }

    /**
     * Provides the rulebases allocated in the DB
     * 
     * @return rulebases data
     */
    public Object[][] getRulebases() {
        return m_DataBaseQuery.getRulebases(m_connManager.getConnectionDBC());
    }

    /**
     * Provides the names of the Models allocated in the DB
     * 
     * @return models name data
     */
    public Object[][] getRealModels() {
        return m_DataBaseQuery.getRealModels(m_connManager.getConnectionDBC());
    }

    /**
     * Gets the Model Table total pages due to pagination
     * 
     * @return Model Table pages
     */
    public int getModelsPages() {
        return m_iModelPages;
    }

    /**
     * Gets the Predicate Table total pages due to pagination
     * 
     * @return Predicate Table Pages
     */
    public int getPredicatesPages() {
        return m_iPredicatePages;
    }

    /**
     * Gets the Model Current Table Page
     * 
     * @return Model Current Table Page
     */
    public int getCurrentPageModel() {
        return m_iPageModels;
    }

    /**
     * Gets the Predicate Current Table Page
     * 
     * @return Predicate Current Table Page
     */
    public int getCurrentPagePredicate() {
        return m_iPagePredicates;
    }

    /**
     * Validate and changes to the selected model page
     * 
     * @param iPage
     *            page wanted to show
     */
    public void changeModelPage(int iPage) {
        changeModelTableData(iPage);
    }

    /**
     * Validate and changes to the selected predicate page
     * 
     * @param iPage
     *            page wanted to show
     */
    public void changePredicatesPage(int iPage) {
        changePredicatesTableData(iPage);
    }

    /**
     * Sets the pagination limit
     * 
     * @param iPagination
     *            models pagination
     */
    public void setModelsPagination(int iPagination) {
        // This takes effect only on the next startModelsTable or page change. The current page
        // count and range are not recomputed here. A value of zero makes the next update fail
        // inside its catch, and the old pages stay in place.
        m_iPaginationModels = iPagination;
    }

    public String getError() {
        return m_DataBaseQuery.getError();
    }

    /**
     * Updates Models Table information from the Database, the pages are
     * calculated but is reset the actual page selected by the user
     */
    private void updateTableData(boolean bDesc) {
        String szMethod = "updateTableData()";
        try {
            m_logger.log(szMethod, "Started)");
            // Load the data from Database
            m_logger.log(szMethod, "Updating Information from database");
            m_DataBaseQuery.loadModelsFromDB(m_connManager.getConnectionDBC(),
                    bDesc);

            // Calculate Pages
            int iMaxSize = m_DataBaseQuery.getModelsSize();
            // If the load above throws, this is skipped and the old pages and range stay in
            // effect.
            m_iModelPages = getPagesPagination(m_iPaginationModels, iMaxSize);

            // Every reload shows the first page, cut to the row count: 15 per page with 8 rows
            // gives 0 to 8.
            m_iModelRange = new int[] { 0, m_iPaginationModels };

            // Clamp the range end to the table size

            if (m_iModelRange[1] > iMaxSize) {
                m_iModelRange[1] = iMaxSize;
            }
            m_logger.log(szMethod, "Initial Range: " + m_iModelRange[0] + "-"
                    + m_iModelRange[1]);
            // Reset the page shown to the user to the "Models" Page 1
            m_iPageModels = 1;
            m_logger.log(szMethod, "Models page set to " + 1);

        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Updates Predicates Table model information from the Database, the pages
     * are calculated but is reset the actual page selected by the user
     * 
     * @param szTableName
     *            name of the main Model table name of the Database
     * @param szModelName
     *            name of the Selected Model
     */
    private void updateTablePredicates(String szTableName, String szModelName,
            String szModelOwner) {

        String szMethod = "updateTablePredicates()";
        try {
            // Load the data from Database
            m_logger.log(szMethod, "Started");
            m_logger.log(szMethod, "Updating Information from database");
            m_logger.log(szMethod, "Table name: " + szTableName
                    + " Model name: " + szModelName);
            m_DataBaseQuery.loadModelInfoFromDB(
                    m_connManager.getConnectionDBC(), szTableName, szModelName,
                    szModelOwner);

            // Calculate pages

            int iMaxSize = m_DataBaseQuery.getPredicatesSize();
            m_iPredicatePages = getPagesPagination(m_iPaginationPredicates,
                    iMaxSize);

            // Every reload goes back to the first page of predicates, cut to the row count.
            m_iPredicatesRange = new int[] { 0, m_iPaginationPredicates };

            // Clamp the range end to the table size

            if (m_iPredicatesRange[1] > iMaxSize) {
                m_iPredicatesRange[1] = iMaxSize;
            }
            m_logger.log(szMethod, "Initial Range: " + m_iPredicatesRange[0]
                    + "-" + m_iPredicatesRange[1]);
            m_iPagePredicates = 1;
            m_logger.log(szMethod, "Predicate Page set to " + 1);
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }

    }

    /**
     * Updates Predicates Table virtual model information from the Database,
     * the pages are calculated but is reset the actual page selected by the
     * user
     * 
     * @param szModelName
     *            name of the Selected Model
     * @param szModelOwner
     *            owner of the Selected Model
     */
    private void updateVMTablePredicates(String szModelName, String szModelOwner) {

        String szMethod = "updateVMTablePredicates()";
        try {
            m_logger.log(szMethod, "Started");
            // Load the data from Database
            m_logger.log(szMethod, "Updating Information from database");
            m_DataBaseQuery.loadVMInfoFromDB(m_connManager.getConnectionDBC(),
                    szModelName, szModelOwner);

            // Calculate pages

            int iMaxSize = m_DataBaseQuery.getPredicatesSize();
            m_iPredicatePages = getPagesPagination(m_iPaginationPredicates,
                    iMaxSize);

            // Every reload goes back to the first page of predicates, cut to the row count.
            m_iPredicatesRange = new int[] { 0, m_iPaginationPredicates };

            // Clamp the range end to the table size

            if (m_iPredicatesRange[1] > iMaxSize) {
                m_iPredicatesRange[1] = iMaxSize;
            }
            m_logger.log(szMethod, "Initial Range: " + m_iPredicatesRange[0]
                    + "-" + m_iPredicatesRange[1]);
            m_iPagePredicates = 1;
            m_logger.log(szMethod, "Predicate Page set to " + 1);
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        } finally {
            m_logger.log(szMethod, "Finished");
        }

    }

    /**
     * Returns the total number of pages with the current pagination to give it
     * to the user and he can select the wanted view
     * 
     * @param iPagination
     *            current pagination value
     * @param iPages
     *            size of the table
     * @return
     */
    private int getPagesPagination(int iPagination, int iPages) {

        String szMethod = "getPagesPagination()";
        m_logger.log(szMethod, "Started");
        // Page count is the ceiling of rows over page size, with an empty table still reported as
        // one page. With 15 per page, 31 rows give 31/15 = 2, then 3; 30 rows give exactly 2; 10
        // rows give 1; 0 rows give 1. A page size of zero throws ArithmeticException here.
        int iResult = iPages / iPagination;

        iResult++;

        // Exact multiples must not count an extra empty page, so the incremented value is replaced
        // by the plain quotient.
        if (iPages % iPagination == 0) {
            iResult = iPages / iPagination;
        }

        // Covers zero rows too: without this, an empty table would report 0 pages.
        if (iPages <= iPagination) {
            iResult = 1;
        }

        m_logger.log(szMethod, "Pages: " + iResult);

        m_logger.log(szMethod, "Finished");

        return iResult;

    }

    /**
     * Validate and changes the page in the Model Table Shown to the user
     * 
     * @param iPage
     *            page wanted to show
     */
    private void changeModelTableData(int iPage) {
        String szMethod = "changeModelTableData()";

        m_logger.log(szMethod, "Started");

        // Pages above the total are ignored and the current page and range stay as they were.
        // Nothing is checked below 1, so callers must pass a page of 1 or more.
        if (iPage > m_iModelPages) {
            return;
        }

        m_iPageModels = iPage;
        // The range start is zero-based and page numbers are one-based. With 15 per page, page 3
        // gives 30 to 45, and with 31 rows the end is then cut to 31.
        m_iModelRange[0] = (iPage - 1) * m_iPaginationModels;
        m_iModelRange[1] = iPage * m_iPaginationModels;

        // To verify and complete the table size if needed
        if (m_iModelRange[1] > m_DataBaseQuery.getModelsSize()) {
            m_iModelRange[1] = m_DataBaseQuery.getModelsSize();
        }

        m_logger.log(szMethod, "Finished");
    }

    /**
     * Validate and changes the page in the Predicates Table Shown to the user
     * 
     * @param iPage
     *            page wanted to show
     */
    private void changePredicatesTableData(int iPage) {

        String szMethod = "changePredicatesTableData()";

        m_logger.log(szMethod, "Started");

        // Pages above the total are ignored and the current page and range stay as they were.
        if (iPage > m_iPredicatePages) {
            return;
        }

        m_iPagePredicates = iPage;
        // Same arithmetic as the model table, using the fixed predicate page size of 15.
        m_iPredicatesRange[0] = (iPage - 1) * m_iPaginationPredicates;
        m_iPredicatesRange[1] = iPage * m_iPaginationPredicates;

        // To verify and complete the table size if needed
        if (m_iPredicatesRange[1] > m_DataBaseQuery.getPredicatesSize()) {
            m_iPredicatesRange[1] = m_DataBaseQuery.getPredicatesSize();
        }

        m_logger.log(szMethod, "Finished");
    }

}
