/*
 * Runs SPARQL queries from the plugin's query panel against an Oracle RDF model or an HTTP SPARQL
 * endpoint, and keeps their rows for a paged result table. The public execute methods connect a
 * model, record the query's own PREFIX lines, prepend standard prefixes and a query-id prefix, run
 * the query, then read a first batch of rows into a backup list. updateResults later reads further
 * batches from the same open ResultSet as the caller moves the batch window with the limit
 * methods. Each shown batch is stored twice, as raw values and as shortened display strings, and
 * parallel lookup lists map short forms of literals and nodes back to their full text. Error text
 * is trimmed and its line number shifted back by the count of prepended lines.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.util.ArrayList;
import java.util.List;

import oracle.spatial.rdf.client.jena.Attachment;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.InferenceMaintenanceMode;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.QueryOptions;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.DatabaseModelsUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.apache.jena.graph.GraphUtil;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.query.Syntax;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.sparql.engine.http.QueryEngineHTTP;
import org.apache.jena.update.UpdateAction;

/**
 * One instance carries the state of the last query (open result set, prefixes, batch window,
 * lookup lists), so each new execute call replaces what the previous query left behind.
 */
public class QueryExecutionLogic {
    /**
     * When true, connectModel opens no database model and every query type is sent through
     * QueryEngineHTTP to m_szEndpoint.
     */
    private boolean m_bEndpointEnable = false;

    private String m_szEndpoint;

    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    private ConnectionManager m_connManager;

    /**
     * Message of the last failed call; every execute method clears it to "" first, and setError
     * rewrites line numbers before storing it.
     */
    private String m_szError;

    /**
     * Column headers taken from the result variables when the first row is read; emptied when a
     * query returns no rows.
     */
    private Object[] arrColumnNames;

    /**
     * Display rows of the current batch window, built by formatResults, in the same row order as
     * arrFullResultData.
     */
    private Object[][] arrResultData;

    /**
     * Raw cells of the same window: literal lexical forms, RDFNode objects, or "" for unbound
     * variables.
     */
    private Object[][] arrFullResultData;

    /**
     * Rows per page, shared by getPageResults, getFullPageResults and getPages.
     */
    private int m_iPagination = 25;

    private int m_iCurrentPage = 0;

    /**
     * Pairs of short name and IRI from the query's own PREFIX lines, later extended with rdf, rdfs
     * and owl by getBasicPrefixList; formatResults uses them to shorten IRIs.
     */
    private String[][] arrUserPrefix = null;

    /**
     * Size of one shown batch; reads from the result set take ten times this many rows, 2500, at a
     * time.
     */
    private int m_iResultsLimit = 250;

    /**
     * Exclusive end of the shown window over m_alResultsBackup; the window starts one batch
     * earlier, so 250 shows rows 0..249 and 500 shows rows 250..499.
     */
    private int m_iCurrentLimit = m_iResultsLimit;

    /**
     * Set by getFirstResults and updateResults when the rows read so far reach m_iCurrentLimit.
     */
    private boolean m_bHasMoreValues = false;

    /**
     * Database model used by SELECT, ASK, DESCRIBE and CONSTRUCT; connectModel closes and replaces
     * it on each execute call.
     */
    private ModelOracleSem m_modelOracle = null;

    /**
     * Result model of the last DESCRIBE or CONSTRUCT; kept in a field because m_myResults iterates
     * over it after the helper has returned.
     */
    private Model m_TemporalModel = null;

    private ArrayList<Object> m_alColNamesBackup = new ArrayList<>();

    /**
     * Every row read so far across batches; getPages returns 0 while it is empty.
     */
    private ArrayList<Object[]> m_alResultsBackup = new ArrayList<>();

    /**
     * Execution behind m_myResults for database SELECTs and for re-queries of m_TemporalModel;
     * left open so updateResults can keep reading rows.
     */
    private QueryExecution m_myExecution = null;

    private ResultSet m_myResults = null;

    /**
     * Set only by executeAskQuery, as "ask result = TRUE" or "ask result = FALSE", and "" after a
     * failed ask.
     */
    private String m_szAskResult;

    /**
     * Result variable names in column order; every row's cells are filled in this order.
     */
    private List<String> m_lVars;

    /**
     * Parallel with m_lLiteralFull: index i there holds the quoted, tagged or typed form of the
     * lexical form at index i here; only the first literal with a given lexical form is stored.
     */
    private List<String> m_lLiteralShort;

    private List<String> m_lLiteralFull;

    /**
     * Parallel with m_lNodeFull: display strings from formatResults mapped to the toString of the
     * raw cell; the first occurrence of a display string wins.
     */
    private List<String> m_lNodeShort;

    private List<String> m_lNodeFull;

    /**
     * Count of lines placed before the user's query text; setError subtracts it from parser line
     * numbers.
     */
    private int m_iExtraLines;

    public QueryExecutionLogic(ConnectionManager connManager) {
        this.m_connManager = connManager;
        this.m_iExtraLines = 0;
        this.m_szError = "";
    }

    public void enableEndPoint(boolean bEnable) {
        this.m_bEndpointEnable = bEnable;
    }

    public void setEndpoint(String szEndpoint) {
        this.m_szEndpoint = szEndpoint;
    }

    public int getExtraLines() {
        return this.m_iExtraLines;
    }

    public String getAskResult() {
        return this.m_szAskResult;
    }

    public QueryExecution getExecution() {
        return this.m_myExecution;
    }

    /**
     * Needs a query that reached getFirstResults, which creates the list; before that the field is
     * null.
     */
    public boolean containsLiteral(String szValue) {
        return this.m_lLiteralShort.contains(szValue);
    }

    /**
     * Finds the lexical form's index and returns the full form at the same index; an unknown value
     * gives index -1, get throws, and the catch returns "".
     */
    public String getLiteral(String szValue) {
        String szMethod = "isLiteral()";
        String szResult = "";
        try {
            int iValue = this.m_lLiteralShort.indexOf(szValue);
            szResult = this.m_lLiteralFull.get(iValue);
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
        }
        return szResult;
    }

    /**
     * Returns the position of szName among the result variables, or iColumn unchanged when the
     * name is absent or no variables are set yet (the null list throws and the catch returns
     * iColumn).
     */
    public int verifyColumn(String szName, int iColumn) {
        String szMethod = "verifyColumn()";
        try {
            for (int iCount = 0; iCount < this.m_lVars.size(); iCount++) {
                if (this.m_lVars.get(iCount).equals(szName))
                    return iCount;
            }
            return iColumn;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            return iColumn;
        }
    }

    /**
     * Moves the window back two batches only when it lies past the second batch; with a batch of
     * 250, a limit of 750 becomes 250, while 500 or less is left as is.
     */
    public void decreaseLimit() {
        String szMethod = "decreaseLimit()";
        this.m_logger.log(szMethod, "Started");
        try {
            if (this.m_iCurrentLimit <= 2 * this.m_iResultsLimit) {
                this.m_logger.log(szMethod, "No limit to change.");
                return;
            }
            this.m_iCurrentLimit -= 2 * this.m_iResultsLimit;
            this.m_logger.log(szMethod, "Limit Changed to: " + this.m_iCurrentLimit);
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    public boolean queryHasMoreValues() {
        return this.m_bHasMoreValues;
    }

    /**
     * True for the first two window positions, limits of 500 or less with the batch size of 250.
     */
    public boolean isQueryOnStartBatch() {
        if (this.m_iCurrentLimit <= 2 * this.m_iResultsLimit)
            return true;
        return false;
    }

    /**
     * Every execute method calls this so the window starts on rows 0..249.
     */
    public void resetLimit() {
        this.m_iCurrentLimit = this.m_iResultsLimit;
    }

    /**
     * Sets the window end directly with no range check; updateResults then builds the batch for
     * it.
     */
    public void changeLimit(int iLimit) {
        this.m_iCurrentLimit = iLimit;
    }

    /**
     * Advances the window one batch, 250 to 500 for example; the rows come from the backup or a
     * fresh read on the next updateResults.
     */
    public void increaseLimit() {
        this.m_iCurrentLimit += this.m_iResultsLimit;
    }

    public int getLimit() {
        return this.m_iCurrentLimit;
    }

    /**
     * Counts rows of the current window, not all rows read; -1 before any query has built a batch.
     */
    public int getResultSize() {
        if (this.arrFullResultData != null)
            return this.arrFullResultData.length;
        return -1;
    }

    public Object[] getColumnNames() {
        return this.arrColumnNames;
    }

    public Object[][] getResults() {
        return this.arrResultData;
    }

    /**
     * Slices the current page out of arrResultData. With 30 rows on page 1, iStart is 25, iEnd 49
     * is clamped to 29, iRangeSize is 4, so 5 rows come back; the rows are the same arrays held in
     * arrResultData, and each replaces the two-column placeholder.
     */
    public Object[][] getPageResults() {
        String szMethod = "getPageResults()";
        Object[][] objResult;
        try {
            int iResultSize = this.arrResultData.length;
            int iStart = 0 + this.m_iPagination * this.m_iCurrentPage;
            int iEnd = this.m_iPagination - 1 + this.m_iPagination * this.m_iCurrentPage;
            if (iEnd >= iResultSize)
                iEnd = iResultSize - 1;
            int iRangeSize = iEnd - iStart;
            // Checked after the range maths, so an empty batch still returns a 0x0 array.
            if (iResultSize < 1) {
                Object[][] objResult1 = new Object[0][0];
                this.m_logger.log(szMethod, "No results!!!");
                return objResult1;
            }
            // A start beyond the data makes this size negative, and the catch then returns an
            // empty array.
            objResult = new Object[iRangeSize + 1][2];
            this.m_logger.log(szMethod, "Range: " + iRangeSize);
            if (iStart <= iEnd && iEnd <= iResultSize)
                for (int iCount = 0; iCount <= iRangeSize; iCount++) {
                    Object[] objData = this.arrResultData[iStart + iCount];
                    objResult[iCount] = objData;
                }
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            objResult = new Object[0][0];
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
        return objResult;
    }

    /**
     * Same slice over the raw values, but without a catch, so a null arrFullResultData throws to
     * the caller; getResultAt uses it for page-relative lookups.
     */
    public Object[][] getFullPageResults() {
        int iResultSize = this.arrFullResultData.length;
        int iStart = 0 + this.m_iPagination * this.m_iCurrentPage;
        int iEnd = this.m_iPagination - 1 + this.m_iPagination * this.m_iCurrentPage;
        if (iEnd >= iResultSize)
            iEnd = iResultSize - 1;
        int iRangeSize = iEnd - iStart;
        Object[][] objResult = new Object[iRangeSize + 1][2];
        if (iStart <= iEnd && iEnd <= iResultSize)
            for (int iCount = 0; iCount <= iRangeSize; iCount++) {
                Object[] objData = this.arrFullResultData[iStart + iCount];
                objResult[iCount] = objData;
            }
        return objResult;
    }

    /**
     * Maps a display string back to its full text through the node lists; when szShort is unknown,
     * szLong is returned as given.
     */
    public String validateResults(String szShort, String szLong) {
        String szMethod = "validateResults()";
        String szValue = "";
        try {
            int iPos = this.m_lNodeShort.indexOf(szShort);
            szValue =szLong;
            if (iPos >= 0)
                szValue =this.m_lNodeFull.get(iPos);
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
        }
        return szValue;
    }

    /**
     * With bUseAll, iRow indexes the whole current batch and out-of-range cells give null;
     * otherwise iRow is relative to the current page. Cells pass through String.valueOf, so an
     * RDFNode gives its toString; any exception also yields null.
     */
    public String getResultAt(int iRow, int iColumn, boolean bUseAll) {
        String szMethod = "getPageResults()";
        String szResult = null;
        try {
            if (bUseAll) {
                if (this.arrFullResultData.length > iRow && (this.arrFullResultData[iRow]).length > iColumn)
                    szResult = String.valueOf((this.arrFullResultData[iRow])[iColumn]);
            } else {
                szResult = String.valueOf((getFullPageResults()[iRow])[iColumn]);
            }
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
        }
        return szResult;
    }

    /**
     * Pages cover only the current batch in arrResultData, not every row in the backup; 0 until a
     * query has stored rows.
     */
    public int getPages() {
        if (this.m_alResultsBackup.isEmpty())
            return 0;
        return getPagesPagination(this.m_iPagination, (this.arrResultData).length);
    }

    /**
     * Page numbers at or above getPages() are ignored and the current page is kept; so with no
     * stored rows, setPage(0) changes nothing.
     */
    public void setPage(int iPage) {
        if (getPages() > iPage)
            this.m_iCurrentPage = iPage;
    }

    public int getPage() {
        return this.m_iCurrentPage;
    }

    public void setError(String szError) {
        String szMethod = "setError()";
        try {
            if (getExtraLines() != 0 && szError.toLowerCase().contains("line")) {
                // Adding 5 skips the word "line" and the space after it.
                int iColStart = szError.toLowerCase().indexOf("line") + 5;
                // The comma is searched only in the text after the number, so an earlier comma
                // cannot end the range.
                int iColEnd = szError.substring(iColStart).indexOf(",") + iColStart;
                String szCol = szError.substring(iColStart, iColEnd);
                int iPos = Integer.parseInt(szCol);
                iPos -= this.m_iExtraLines;
                this.m_szError = szError.substring(0, iColStart) + iPos + szError.substring(iColEnd);
            } else {
                this.m_szError = szError;
            }
        } catch (Exception ex) {
            this.m_szError = szError;
        }
    }

    public String getError() {
        return this.m_szError;
    }

    /**
     * Runs a SPARQL Update on a model opened just for this call, not m_modelOracle, and closes it
     * afterwards. On success it empties all result-table state so the panel shows no rows; on
     * failure it returns false with the trimmed error text. Without a database connection
     * createOracleSemModel returns null and the call ends in the catch.
     */
    public boolean executeUpdateOracle(String szModel, String szQuery) {
        String szMethod = "executeUpdateOracle()";
        this.m_logger.log(szMethod, "Started");
        this.m_szError = "";
        ModelOracleSem model = null;
        try {
            model = createOracleSemModel(this.m_connManager.getOracleDBC(), szModel);
            GraphOracleSem g = model.getGraph();
            setUserPrefix(szQuery);
            // setUserPrefix must run first because getBasicPrefixList reads arrUserPrefix to skip
            // prefixes already declared. Java evaluates this concatenation left to right, so
            // getBasicPrefixList resets m_iExtraLines before addQIDtoManager adds its own line to
            // the count.
            String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
            UpdateAction.parseExecute(szFull, model);
            this.m_logger.log(szMethod, "Query: \n" + szQuery);
            GraphUtil.findAll(g);
            try {
                model.close();
            } catch (Exception ex) {
                // A failed close only drops the reference; the update is still reported as
                // successful.
                model = null;
            }
            this.m_alColNamesBackup = new ArrayList<>();
            this.m_alResultsBackup = new ArrayList<>();
            this.arrColumnNames = new Object[0];
            this.arrResultData = new Object[0][0];
            this.arrFullResultData = new Object[0][0];
            return true;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            if (model != null) {
                try {
                    model.close();
                } catch (Exception closeEx) {
                    this.m_logger.warn(szMethod, closeEx);
                }
            }
            // The two Jena query exception texts lose their first 42 or 41 characters, the same
            // rule as getErrorSummary, before setError shifts line numbers.
            if (ex.toString().contains("apache.jena.query.QueryParseException:")) {
                String szError = ex.toString().substring(42);
                setError(szError);
                return false;
            }
            if (ex.toString().contains("apache.jena.query.QueryExecException:")) {
                String szError = ex.toString().substring(41);
                setError(szError);
                return false;
            }
            setError(ex.toString());
            return false;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Connects, resets the window and backups, records prefixes and runs the ASK; no rows are
     * read, and the answer is read through getAskResult.
     */
    public boolean executeAskSPARQL(boolean isNoSQL, String szModel, String szQuery, QueryAttachmentInfo attachment) {
        String szMethod = "executeAskSPARQL()";
        this.m_szError = "";
        try {
            if (!connectModel(isNoSQL, szModel, attachment)) {
                this.m_logger.log(szMethod, "Error Connecting to Model");
                return false;
            }
            resetLimit();
            this.m_alColNamesBackup = new ArrayList<>();
            this.m_alResultsBackup = new ArrayList<>();
            this.m_logger.log(szMethod, "Limit has been reset");
            setUserPrefix(szQuery);
            this.m_logger.log(szMethod, "Executing query:\n" + szQuery);
            if (!executeAskQuery(isNoSQL, szQuery)) {
                this.m_logger.log(szMethod, "Error Executing Query");
                return false;
            }
            setPage(0);
            return true;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            setError(getErrorSummary(ex));
            return false;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Order: connect, reset the window to the first batch, clear backups, record user prefixes,
     * check for a LIMIT, run the query, then read the first batch; getFirstResults also moves to
     * page 0 when rows exist.
     */
    public boolean executeSelectSPARQL(boolean isNoSQL, String szModelName, String szQuery, QueryAttachmentInfo attachment) {
        String szMethod = "executeSelectSPARQL()";
        this.m_logger.log(szMethod, "Started");
        this.m_szError = "";
        try {
            if (!connectModel(isNoSQL, szModelName, attachment)) {
                this.m_logger.log(szMethod, "Error Connecting to Model");
                return false;
            }
            resetLimit();
            this.m_alColNamesBackup = new ArrayList<>();
            this.m_alResultsBackup = new ArrayList<>();
            this.m_logger.log(szMethod, "Limit has been reset");
            setUserPrefix(szQuery);
            // Any occurrence of "limit" in the text, a variable such as ?limitDate included, makes
            // getFirstResults read every row instead of stopping at 2500.
            boolean bLimitResult = findLimit(szQuery);
            this.m_logger.log(szMethod, "Executing query:\n" + szQuery);
            if (!executeSelectQuery(isNoSQL, szQuery)) {
                this.m_logger.log(szMethod, "Error Executing Query");
                return false;
            }
            if (getFirstResults(isNoSQL, bLimitResult) == true)
                return true;
            this.m_logger.log(szMethod, "Error getting results");
            return false;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            setError(getErrorSummary(ex));
            return false;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Same sequence as the SELECT path, but the described triples come back as subject, predicate
     * and object rows, and reading is always capped per batch since no LIMIT check is made.
     */
    public boolean executeDescribeSPARQL(boolean isNoSQL, String szModel, String szQuery, QueryAttachmentInfo attachment) {
        String szMethod = "describeModel()";
        this.m_szError = "";
        try {
            if (!connectModel(isNoSQL, szModel, attachment)) {
                this.m_logger.log(szMethod, "Error Connecting to Model");
                return false;
            }
            resetLimit();
            this.m_alColNamesBackup = new ArrayList<>();
            this.m_alResultsBackup = new ArrayList<>();
            this.m_logger.log(szMethod, "Limit has been reset");
            setUserPrefix(szQuery);
            this.m_logger.log(szMethod, "Executing query:\n" + szQuery);
            if (!executeDescribeQuery(isNoSQL, szQuery)) {
                this.m_logger.log(szMethod, "Error Executing Query");
                return false;
            }
            if (getFirstResults(isNoSQL, false) != true) {
                this.m_logger.log(szMethod, "Error getting results");
                return false;
            }
            setPage(0);
            return true;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            setError(getErrorSummary(ex));
            return false;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Same sequence as the DESCRIBE path, for the triples built by a CONSTRUCT query.
     */
    public boolean executeConstructSPARQL(boolean isNoSQL, String szModel, String szQuery, QueryAttachmentInfo attachment) {
        String szMethod = "constructModel()";
        this.m_szError = "";
        try {
            if (!connectModel(isNoSQL, szModel, attachment)) {
                this.m_logger.log(szMethod, "Error Connecting to Model");
                return false;
            }
            resetLimit();
            this.m_alColNamesBackup = new ArrayList<>();
            this.m_alResultsBackup = new ArrayList<>();
            this.m_logger.log(szMethod, "Limit has been reset");
            setUserPrefix(szQuery);
            this.m_logger.log(szMethod, "Executing query:\n" + szQuery);
            if (!executeConstructQuery(isNoSQL, szQuery)) {
                this.m_logger.log(szMethod, "Error Executing Query");
                return false;
            }
            if (getFirstResults(isNoSQL, false) != true) {
                this.m_logger.log(szMethod, "Error getting results");
                return false;
            }
            setPage(0);
            return true;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            setError(getErrorSummary(ex));
            return false;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Builds the batch for a window moved by increaseLimit, changeLimit or decreaseLimit. New rows
     * are read only when the window end lies past the stored rows and the result set still has
     * rows, up to 2500 per call. Example: 2500 rows stored and the limit raised to 500 means no
     * read, and rows 250..499 are shown; a limit of 2750 with 2500 stored reads up to 2500 more.
     */
    public boolean updateResults(boolean isNoSQL) {
        String szMethod = "updateResults()";
        this.m_logger.log(szMethod, "Started");
        try {
            if (this.m_iCurrentLimit <= this.m_alResultsBackup.size() || !this.m_myResults.hasNext()) {
                this.m_logger.log(szMethod, "Using current results, No Query Executed!!!");
            } else {
                // The connection is checked only when rows must be read, so stored rows can still
                // be shown after the connection is lost.
                if (!this.m_connManager.isConnected()) {
                    this.m_logger.log(szMethod, "WARNING --- CONNECTION LOST!!!!!");
                    setError("Connection Lost");
                    return false;
                }
                int iLimit = 0;
                int iCurrentLimit = this.m_iResultsLimit * 10;
                this.m_logger.log(szMethod, "Next Batch: " + iCurrentLimit);
                this.m_logger.log(szMethod, "Getting next results!!!");
                while (this.m_myResults.hasNext() && iLimit < iCurrentLimit) {
                    QuerySolution qs = this.m_myResults.next();
                    iLimit++;
                    // Rows are sized by the column names stored by getFirstResults, which match
                    // m_lVars.
                    Object[] objects = new Object[this.m_alColNamesBackup.size()];
                    for (int iCount = 0; iCount < this.m_lVars.size(); iCount++) {
                        if (qs.get(this.m_lVars.get(iCount)) == null) {
                            objects[iCount] = "";
                        } else if (qs.get(this.m_lVars.get(iCount)).isLiteral()) {
                            RDFNode literal =qs.get(this.m_lVars.get(iCount));
                            objects[iCount] =literal.asLiteral().getLexicalForm();
                            if (!this.m_lLiteralShort.contains(literal.asLiteral().getLexicalForm())) {
                                this.m_lLiteralShort.add(literal.asLiteral().getLexicalForm());
                                this.m_lLiteralFull.add(getLiteralValue(literal));
                            }
                        } else {
                            objects[iCount] =qs.get(this.m_lVars.get(iCount));
                        }
                    }
                    // The clone gives the backup its own row array; the cell objects themselves
                    // are shared.
                    this.m_alResultsBackup.add(objects.clone());
                }
            }
            if (!this.m_alResultsBackup.isEmpty()) {
                this.m_logger.log(szMethod, "Vars: " + ((this.m_alResultsBackup.get(0)).length + " - Results: " + this.m_alResultsBackup.size()));
                // Reaching the window end counts as more values; e.g. 500 rows stored with a limit
                // of 500 sets the flag even if the result set has no more rows.
                if (this.m_alResultsBackup.size() >= this.m_iCurrentLimit) {
                    this.m_bHasMoreValues = true;
                    this.m_logger.log(szMethod, "More results available");
                } else {
                    this.m_bHasMoreValues = false;
                    this.m_logger.log(szMethod, "No more resuts available");
                }
                this.m_logger.log(szMethod, "Setting Batch Limit");
                int iStartPoint = this.m_iCurrentLimit - this.m_iResultsLimit;
                int iEndPoint = this.m_iCurrentLimit;
                if (this.m_alResultsBackup.size() < iEndPoint)
                    iEndPoint = this.m_alResultsBackup.size();
                this.m_logger.log(szMethod, "Start Point: " + iStartPoint);
                this.m_logger.log(szMethod, "End Point: " + iEndPoint);
                this.m_logger.log(szMethod, "Total Batch (New + Previous): " + this.m_alResultsBackup.size());
                // Window rows are copied from the backup into new raw and display arrays; the node
                // lists are not reset here, so they grow across batches.
                this.arrResultData = new Object[iEndPoint - iStartPoint][(this.m_alResultsBackup.get(0)).length];
                this.arrFullResultData = new Object[iEndPoint - iStartPoint][(this.m_alResultsBackup.get(0)).length];
                for (int iCount = 0; iCount < iEndPoint - iStartPoint; iCount++) {
                    this.arrFullResultData[iCount] = normalResults(this.m_alResultsBackup.get(iStartPoint + iCount));
                    this.arrResultData[iCount] = formatResults(this.m_alResultsBackup.get(iStartPoint + iCount));
                    Object[] objResults = formatResults(this.m_alResultsBackup.get(iStartPoint + iCount));
                    Object[] objFull = normalResults(this.m_alResultsBackup.get(iStartPoint + iCount));
                    for (int iResult = 0; iResult < objResults.length; iResult++) {
                        // Only the first full value for a given display string is recorded, so
                        // validateResults later returns that first one.
                        if (!this.m_lNodeShort.contains(objResults[iResult].toString())) {
                            this.m_lNodeShort.add(objResults[iResult].toString());
                            this.m_lNodeFull.add(objFull[iResult].toString());
                        }
                    }
                }
            }
            setPage(0);
            return true;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            setError(getErrorSummary(ex));
            return false;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Builds the message shown to the user: text of a Jena QueryParseException or
     * QueryExecException loses its first 42 or 41 characters, any other exception keeps its whole
     * toString. If cutting fails, the whole text is used.
     */
    private String getErrorSummary(Exception ex) {
        String szMethod = "getErrorSummary()";
        this.m_logger.log(szMethod, "Started");
        String szError = "";
        try {
            try {
                if (ex.toString().contains("apache.jena.query.QueryParseException:")) {
                    szError = ex.toString().substring(42);
                } else if (ex.toString().contains("apache.jena.query.QueryExecException:")) {
                    szError = ex.toString().substring(41);
                } else {
                    szError = ex.toString();
                }
                return szError;
            } catch (Exception except) {
                this.m_logger.warn(szMethod, except);
                szError = ex.toString();
                return szError;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Same rules for Error instances, which the query helpers catch in a separate clause.
     */
    private String getErrorSummary(Error ex) {
        String szMethod = "getErrorSummary()";
        this.m_logger.log(szMethod, "Started");
        String szError = "";
        try {
            try {
                if (ex.toString().contains("apache.jena.query.QueryParseException:")) {
                    szError = ex.toString().substring(42);
                } else if (ex.toString().contains("apache.jena.query.QueryExecException:")) {
                    szError = ex.toString().substring(41);
                } else {
                    szError = ex.toString();
                }
                return szError;
            } catch (Exception except) {
                this.m_logger.warn(szMethod, except);
                szError = ex.toString();
                return szError;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Accepts "NETWORK#MODEL" or a plain model name. On 19c or later with a network part the name
     * is passed on as "NETWORK#MODEL"; on older databases only the part after '#' is used, so
     * "NET#M" becomes "M". Endpoint mode returns true before any database work; NoSQL mode fails
     * with an error message.
     */
    private boolean connectModel(boolean isNoSQL, String szModelName, QueryAttachmentInfo attachment) {
        String szMethod = "connectModel()";
        this.m_logger.log(szMethod, "Started");
        String modelName = extractRealModelName(szModelName);
        String networkName = extractNetworkName(szModelName);
        try {
            try {
                if (this.m_connManager.is19cDBorAfter() && networkName != null)
                    modelName = networkName + "#" + modelName;
                if (this.m_bEndpointEnable) {
                    this.m_logger.log(szMethod, "Using Endpoint");
                    return true;
                }
                if (isNoSQL)
                    throw new Exception("NoSQL is being removed.");
                this.m_logger.log(szMethod, "Connecting to Oracle Database Model");
                // A null attachment is replaced by a default QueryAttachmentInfo so the
                // array-length checks below can run.
                if (attachment == null)
                    attachment = new QueryAttachmentInfo();
                // The previous model is closed before a new one is opened; a close failure is only
                // logged.
                if (this.m_modelOracle != null) {
                    try {
                        this.m_modelOracle.close();
                    } catch (Exception ex) {
                        this.m_logger.warn(szMethod, ex);
                    }
                }
                this.m_modelOracle = null;
                // With no attachment models and no rules, isVModelNameAvailable decides the path:
                // false builds a GraphOracleSem and wraps it in ModelOracleSem, true opens the
                // model through createOracleSemModel. Otherwise an Attachment with NO_UPDATE and
                // ALLOW_QUERY_VALID_AND_DUP is built into the graph.
                if (attachment.getModels().length <= 0 && attachment.getRules().length <= 0) {
                    this.m_logger.log(szMethod, "Query has no attachments");
                    DatabaseModelsUtils m_DataBaseQuery = new DatabaseModelsUtils();
                    if (!m_DataBaseQuery.isVModelNameAvailable(this.m_connManager.getConnectionDBC(), modelName)) {
                        this.m_logger.log(szMethod, szModelName + " is a virtual model");
                        GraphOracleSem graph = createGraphOracleSem(this.m_connManager.getOracleDBC(), modelName);
                        this.m_modelOracle = new ModelOracleSem(graph);
                    } else {
                        this.m_logger.log(szMethod, szModelName + " is not a virtual model");
                        this.m_modelOracle = createOracleSemModel(this.m_connManager.getOracleDBC(), modelName);
                    }
                } else {
                    Attachment attData = Attachment.createInstance(attachment.getModels(), attachment.getRules(), InferenceMaintenanceMode.NO_UPDATE, QueryOptions.ALLOW_QUERY_VALID_AND_DUP);
                    GraphOracleSem graph = createGraphOracleSem(this.m_connManager.getOracleDBC(), modelName, attData);
                    this.m_modelOracle = new ModelOracleSem(graph);
                    this.m_logger.log(szMethod, "Attachments found, query will include attachments");
                }
                return true;
            } catch (Exception ex) {
                this.m_logger.warn(szMethod, ex);
                setError(getErrorSummary(ex));
                return false;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Endpoint queries are parsed with ARQ syntax; the database branch closes its execution in the
     * finally since the boolean answer needs nothing left open.
     */
    private boolean executeAskQuery(boolean isNoSQL, String szQuery) {
        String szMethod = "executeAskQuery()";
        this.m_logger.log(szMethod, "Started");
        // Cleared first so a failed ask leaves "" rather than an earlier answer.
        this.m_szAskResult = "";
        try {
            try {
                if (this.m_bEndpointEnable) {
                    this.m_logger.log(szMethod, "Executing Ask in Endpoint");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    Query myQuery = QueryFactory.create(szFull, Syntax.syntaxARQ);
                    QueryEngineHTTP httpQuery = new QueryEngineHTTP(this.m_szEndpoint, myQuery);
                    boolean bResult = httpQuery.execAsk();
                    this.m_szAskResult = "ask result = " + (bResult ? "TRUE" : "FALSE");
                    this.m_logger.log(szMethod, "Query Executed!!!");
                } else {
                    if (isNoSQL)
                        throw new Exception("NoSQL is being removed.");
                    this.m_logger.log(szMethod, "Executing Ask in Oracle Database");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    Query query = QueryFactory.create(szFull);
                    QueryExecution qexec = QueryExecutionFactory.create(query, this.m_modelOracle);
                    boolean bResult;
                    try {
                        bResult = qexec.execAsk();
                    } finally {
                        qexec.close();
                    }
                    this.m_szAskResult = "ask result = " + (bResult ? "TRUE" : "FALSE");
                    this.m_logger.log(szMethod, "Query Executed!!!");
                }
                return true;
            } catch (Error err) {
                this.m_logger.error(szMethod, err);
                setError(getErrorSummary(err));
                return false;
            } catch (Exception ex) {
                this.m_logger.warn(szMethod, ex);
                setError(getErrorSummary(ex));
                return false;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * The result set is kept in a field and not closed here, because getFirstResults and
     * updateResults read it later. The endpoint branch parses with ARQ syntax, the database branch
     * with the default syntax.
     */
    private boolean executeSelectQuery(boolean isNoSQL, String szQuery) {
        String szMethod = "executeSelectQuery()";
        this.m_logger.log(szMethod, "Started");
        try {
            try {
                if (this.m_bEndpointEnable) {
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    this.m_logger.log(szMethod, "Executing Endpoint query: \n" + szFull);
                    Query myQuery = QueryFactory.create(szFull, Syntax.syntaxARQ);
                    QueryEngineHTTP httpQuery = new QueryEngineHTTP(this.m_szEndpoint, myQuery);
                    this.m_myResults = httpQuery.execSelect();
                    this.m_logger.log(szMethod, "Endpoint Query Executed!!!");
                } else {
                    if (isNoSQL)
                        throw new Exception("NoSQL is being removed.");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    this.m_logger.log(szMethod, "Executing query: \n" + szFull);
                    Query myQuery = QueryFactory.create(szFull);
                    this.m_myExecution = QueryExecutionFactory.create(myQuery, this.m_modelOracle);
                    this.m_myResults = this.m_myExecution.execSelect();
                    this.m_logger.log(szMethod, this.m_myExecution.getQuery().toString());
                    this.m_logger.log(szMethod, "Query Executed!!!");
                }
                // Variables are read for both branches and fix the column order for every later
                // read.
                this.m_lVars = this.m_myResults.getResultVars();
                this.m_logger.log(szMethod, "Vars Detected: " + this.m_lVars.size());
                if (this.m_logger.isDebugEnabled()) {
                    String szResults = "";
                    for (int iCount = 0; iCount < this.m_lVars.size(); iCount++)
                        szResults = szResults + this.m_lVars.get(iCount) + " ";
                    this.m_logger.log(szMethod, "Vars: " + szResults);
                }
                return true;
            } catch (Error err) {
                this.m_logger.error(szMethod, err);
                setError(getErrorSummary(err));
                return false;
            } catch (Exception ex) {
                System.err.println(ex);
                this.m_logger.error(szMethod, ex);
                setError(getErrorSummary(ex));
                return false;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * The DESCRIBE execution is closed once its model is returned, then that model is queried
     * again to yield rows for the shared batch reading.
     */
    private boolean executeDescribeQuery(boolean isNoSQL, String szQuery) {
        String szMethod = "executeDescribeQuery()";
        this.m_logger.log(szMethod, "Started");
        try {
            try {
                if (this.m_bEndpointEnable) {
                    this.m_logger.log(szMethod, "Executing describe in Endpoint");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    Query query = QueryFactory.create(szFull, Syntax.syntaxARQ);
                    QueryEngineHTTP httpQuery = new QueryEngineHTTP(this.m_szEndpoint, query);
                    this.m_TemporalModel = httpQuery.execDescribe();
                    // The fixed SELECT over the returned model turns its triples into three
                    // columns, subject, predicate and object, so getFirstResults reads them like
                    // SELECT rows.
                    Query myQuery = QueryFactory.create("select * where {?subject ?predicate ?object}");
                    this.m_myExecution = QueryExecutionFactory.create(myQuery, this.m_TemporalModel);
                    this.m_myResults = this.m_myExecution.execSelect();
                    this.m_logger.log(szMethod, "Query Executed!!!");
                } else {
                    if (isNoSQL)
                        throw new Exception("NoSQL is being removed.");
                    this.m_logger.log(szMethod, "Executing describe in Oracle Database");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    Query query = QueryFactory.create(szFull);
                    QueryExecution qexec = QueryExecutionFactory.create(query, this.m_modelOracle);
                    try {
                        this.m_TemporalModel = qexec.execDescribe();
                    } finally {
                        qexec.close();
                    }
                    Query myQuery = QueryFactory.create("select * where {?subject ?predicate ?object}");
                    this.m_myExecution = QueryExecutionFactory.create(myQuery, this.m_TemporalModel);
                    this.m_myResults = this.m_myExecution.execSelect();
                    this.m_logger.log(szMethod, "Query Executed!!!");
                }
                this.m_lVars = this.m_myResults.getResultVars();
                this.m_logger.log(szMethod, "Vars Detected: " + this.m_lVars.size());
                if (this.m_logger.isDebugEnabled()) {
                    String szResults = "";
                    for (int iCount = 0; iCount < this.m_lVars.size(); iCount++)
                        szResults = szResults + this.m_lVars.get(iCount) + " ";
                    this.m_logger.log(szMethod, "Vars: " + szResults);
                }
                return true;
            } catch (Error err) {
                this.m_logger.error(szMethod, err);
                setError(getErrorSummary(err));
                return false;
            } catch (Exception ex) {
                this.m_logger.warn(szMethod, ex);
                setError(getErrorSummary(ex));
                return false;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Follows the DESCRIBE helper step for step, with execConstruct in place of execDescribe.
     */
    private boolean executeConstructQuery(boolean isNoSQL, String szQuery) {
        String szMethod = "executeConstructQuery()";
        this.m_logger.log(szMethod, "Started");
        try {
            try {
                if (this.m_bEndpointEnable) {
                    this.m_logger.log(szMethod, "Executing construct in Endpoint");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    Query query = QueryFactory.create(szFull, Syntax.syntaxARQ);
                    QueryEngineHTTP httpQuery = new QueryEngineHTTP(this.m_szEndpoint, query);
                    this.m_TemporalModel = httpQuery.execConstruct();
                    Query myQuery = QueryFactory.create("select * where {?subject ?predicate ?object}");
                    this.m_myExecution = QueryExecutionFactory.create(myQuery, this.m_TemporalModel);
                    this.m_myResults = this.m_myExecution.execSelect();
                    this.m_logger.log(szMethod, "Query Executed!!!");
                } else {
                    if (isNoSQL)
                        throw new Exception("NoSQL is being removed.");
                    this.m_logger.log(szMethod, "Executing construct in Oracle Database");
                    String szFull = getBasicPrefixList() + addQIDtoManager(szQuery);
                    Query query = QueryFactory.create(szFull);
                    QueryExecution qexec = QueryExecutionFactory.create(query, this.m_modelOracle);
                    try {
                        this.m_TemporalModel = qexec.execConstruct();
                    } finally {
                        qexec.close();
                    }
                    Query myQuery = QueryFactory.create("select * where {?subject ?predicate ?object}");
                    this.m_myExecution = QueryExecutionFactory.create(myQuery, this.m_TemporalModel);
                    this.m_myResults = this.m_myExecution.execSelect();
                    this.m_logger.log(szMethod, "Query Executed!!!");
                }
                this.m_lVars = this.m_myResults.getResultVars();
                this.m_logger.log(szMethod, "Vars Detected: " + this.m_lVars.size());
                if (this.m_logger.isDebugEnabled()) {
                    String szResults = "";
                    for (int iCount = 0; iCount < this.m_lVars.size(); iCount++)
                        szResults = szResults + this.m_lVars.get(iCount) + " ";
                    this.m_logger.log(szMethod, "Vars: " + szResults);
                }
                return true;
            } catch (Error err) {
                this.m_logger.error(szMethod, err);
                setError(getErrorSummary(err));
                return false;
            } catch (Exception ex) {
                this.m_logger.warn(szMethod, ex);
                setError(getErrorSummary(ex));
                return false;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Resets the backups and all four lookup lists, then reads up to 2500 rows, or every row when
     * bLimitResult is true. Column names are taken when the first row is read, so zero rows leave
     * empty headers.
     */
    private boolean getFirstResults(boolean isNoSQL, boolean bLimitResult) {
        String szMethod = "getFirstResults()";
        this.m_logger.log(szMethod, "Started");
        try {
            try {
                this.m_alColNamesBackup = new ArrayList<>();
                this.m_alResultsBackup = new ArrayList<>();
                boolean bGetColumns = false;
                int iColSize = 0;
                ArrayList<Object> alColNames = new ArrayList<>();
                ArrayList<Object[]> alResults = new ArrayList<>();
                this.m_lLiteralShort = new ArrayList<>();
                this.m_lLiteralFull = new ArrayList<>();
                this.m_lNodeShort = new ArrayList<>();
                this.m_lNodeFull = new ArrayList<>();
                int iLimit = 0;
                int iCurrentLimit = this.m_iResultsLimit * 10;
                this.m_logger.log(szMethod, "Limit Batch: " + iCurrentLimit);
                if (!bLimitResult) {
                    while (this.m_myResults.hasNext() && iLimit < iCurrentLimit) {
                        QuerySolution qs = this.m_myResults.next();
                        iLimit++;
                        if (!bGetColumns) {
                            for (int iCount = 0; iCount < this.m_lVars.size(); iCount++)
                                alColNames.add(this.m_lVars.get(iCount));
                            this.arrColumnNames = alColNames.toArray();
                            iColSize = this.arrColumnNames.length;
                            for (int iCount = 0; iCount < this.arrColumnNames.length; iCount++)
                                this.m_alColNamesBackup.add(this.arrColumnNames[iCount]);
                            bGetColumns = true;
                        }
                        Object[] objects = new Object[iColSize];
                        for (int iCount = 0; iCount < this.m_lVars.size(); iCount++) {
                            // Cell rules: an unbound variable gives "", a literal gives its
                            // lexical form and registers its full form, any other node stays an
                            // RDFNode for formatResults to shorten.
                            if (qs.get(this.m_lVars.get(iCount)) == null) {
                                objects[iCount] = "";
                            } else if (qs.get(this.m_lVars.get(iCount)).isLiteral()) {
                                RDFNode literal =qs.get(this.m_lVars.get(iCount));
                                objects[iCount] =literal.asLiteral().getLexicalForm();
                                if (!this.m_lLiteralShort.contains(literal.asLiteral().getLexicalForm())) {
                                    this.m_lLiteralShort.add(literal.asLiteral().getLexicalForm());
                                    this.m_lLiteralFull.add(getLiteralValue(literal));
                                }
                            } else {
                                objects[iCount] =qs.get(this.m_lVars.get(iCount));
                            }
                        }
                        // alResults and the backup get separate arrays holding the same cells.
                        alResults.add(objects);
                        this.m_alResultsBackup.add(objects.clone());
                    }
                } else {
                    while (this.m_myResults.hasNext()) {
                        QuerySolution qs = this.m_myResults.next();
                        if (!bGetColumns) {
                            for (int iCount = 0; iCount < this.m_lVars.size(); iCount++)
                                alColNames.add(this.m_lVars.get(iCount));
                            this.arrColumnNames = alColNames.toArray();
                            iColSize = this.arrColumnNames.length;
                            for (int iCount = 0; iCount < this.arrColumnNames.length; iCount++)
                                this.m_alColNamesBackup.add(this.arrColumnNames[iCount]);
                            bGetColumns = true;
                        }
                        Object[] objects = new Object[iColSize];
                        for (int iCount = 0; iCount < this.m_lVars.size(); iCount++) {
                            if (qs.get(this.m_lVars.get(iCount)) == null) {
                                objects[iCount] = "";
                            } else if (qs.get(this.m_lVars.get(iCount)).isLiteral()) {
                                RDFNode literal =qs.get(this.m_lVars.get(iCount));
                                objects[iCount] =literal.asLiteral().getLexicalForm();
                                if (!this.m_lLiteralShort.contains(literal.asLiteral().getLexicalForm())) {
                                    this.m_lLiteralShort.add(literal.asLiteral().getLexicalForm());
                                    this.m_lLiteralFull.add(getLiteralValue(literal));
                                }
                            } else {
                                objects[iCount] =qs.get(this.m_lVars.get(iCount));
                            }
                        }
                        alResults.add(objects);
                        this.m_alResultsBackup.add(objects.clone());
                    }
                }
                // An empty result clears the table to no columns and no rows; the page is left as
                // it was.
                if (alResults.isEmpty()) {
                    this.m_bHasMoreValues = false;
                    this.arrColumnNames = new Object[0];
                    this.arrResultData = new Object[0][0];
                    this.arrFullResultData = new Object[0][0];
                }
                if (!alResults.isEmpty()) {
                    this.m_logger.log(szMethod, "Vars: " + (alResults.get(0).length + " - Results: " + alResults.size()));
                    // A user LIMIT means every row was already read, so no more values are
                    // reported even when the count reaches the window.
                    if (alResults.size() >= this.m_iCurrentLimit && !bLimitResult) {
                        this.m_bHasMoreValues = true;
                        this.m_logger.log(szMethod, "More results available");
                    } else {
                        this.m_bHasMoreValues = false;
                        this.m_logger.log(szMethod, "No more resuts available");
                    }
                    this.m_logger.log(szMethod, "Setting Batch Limit");
                    // After resetLimit the start is 0 and iEndPoint is a row count, not an index:
                    // 100 rows give 100, a 3000-row result read as 2500 gives 250, and with a user
                    // LIMIT all rows form one batch, 1000 rows giving 1000.
                    int iStartPoint = this.m_iCurrentLimit - this.m_iResultsLimit;
                    int iEndPoint = this.m_iCurrentLimit - iStartPoint;
                    if (alResults.size() - iStartPoint < iEndPoint)
                        iEndPoint = alResults.size() - iStartPoint;
                    if (bLimitResult)
                        iEndPoint = alResults.size() - iStartPoint;
                    this.m_logger.log(szMethod, "Start Point: " + iStartPoint);
                    this.m_logger.log(szMethod, "End Point: " + iEndPoint);
                    this.m_logger.log(szMethod, "Total Batch (New + Previous): " + alResults.size());
                    this.arrResultData = new Object[iEndPoint][alResults.get(0).length];
                    this.arrFullResultData = new Object[iEndPoint][alResults.get(0).length];
                    for (int iCount = 0; iCount < iEndPoint; iCount++) {
                        this.arrFullResultData[iCount] = normalResults(alResults.get(iStartPoint + iCount));
                        this.arrResultData[iCount] = formatResults(alResults.get(iStartPoint + iCount));
                        Object[] objResults = formatResults(alResults.get(iStartPoint + iCount));
                        Object[] objFull = normalResults(alResults.get(iStartPoint + iCount));
                        for (int iResult = 0; iResult < objResults.length; iResult++) {
                            if (!this.m_lNodeShort.contains(objResults[iResult].toString())) {
                                this.m_lNodeShort.add(objResults[iResult].toString());
                                this.m_lNodeFull.add(objFull[iResult].toString());
                            }
                        }
                    }
                    setPage(0);
                }
                return true;
            } catch (Exception ex) {
                this.m_logger.warn(szMethod, ex);
                setError(getErrorSummary(ex));
                return false;
            }
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    private String getLiteralValue(RDFNode nodeLiteral) {
        String szMethod = "getLiteralValue()";
        try {
            String szLiteralLang = nodeLiteral.asLiteral().getLanguage();
            String szLiteralValue = nodeLiteral.asLiteral().getLexicalForm();
            String szLiteralType = nodeLiteral.asLiteral().getDatatypeURI();
            String szValue = "";
            if (szLiteralLang == null)
                szLiteralLang = "";
            if (szLiteralType == null)
                szLiteralType = "";
            if (szLiteralLang.length() >= 1) {
                szValue = "\"" + szLiteralValue + "\"@" + szLiteralLang + " ";
            } else if (szLiteralType.length() >= 1) {
                szValue = "\"" + szLiteralValue + "\"^^<" + szLiteralType + "> ";
            } else {
                szValue = "\"" + szLiteralValue + "\"";
            }
            this.m_logger.log(szMethod, "Found Literal: " + szValue);
            return szValue;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            return nodeLiteral.toString();
        }
    }

    /**
     * A case-insensitive substring test, not a parse of the query.
     */
    private boolean findLimit(String szQuery) {
        String szMethod = "findLimit()";
        try {
            if (!szQuery.toLowerCase().contains("limit")) {
                return false;
            }
            this.m_logger.log(szMethod, "Query has user defined limit");
            return true;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            return true;
        }
    }

    private void setUserPrefix(String szQuery) {
        String szMethod = "setUserPrefix()";
        ArrayList<String> arrShort = new ArrayList<>();
        ArrayList<String> arrURI = new ArrayList<>();
        try {
            this.arrUserPrefix = new String[0][0];
            if (szQuery.toLowerCase().contains("prefix")) {
                int iOffset = 0;
                String szTempText = szQuery.substring(iOffset);
                while (szTempText.toLowerCase().contains("prefix")) {
                    int iPrefixStart = szTempText.toLowerCase().indexOf("prefix") + "prefix".length();
                    if (szTempText.contains(":")) {
                        while (szTempText.charAt(iPrefixStart) == ' ' || szTempText.charAt(iPrefixStart) == '\n' || szTempText.charAt(iPrefixStart) == '\t')
                            iPrefixStart++;
                        int iPrefixEnd = szTempText.indexOf(':');
                        String szShort = szTempText.substring(iPrefixStart, iPrefixEnd);
                        // Cutting at ':' makes the next search start after this declaration's
                        // name.
                        szTempText = szTempText.substring(iPrefixEnd);
                        if (szTempText.contains("<") && szTempText.contains(">")) {
                            String szLong = szTempText.substring(szTempText.indexOf('<') + 1, szTempText.indexOf('>'));
                            arrShort.add(szShort);
                            arrURI.add(szLong);
                            // Continuing from '>' keeps the same IRI from being scanned again.
                            iOffset = szTempText.indexOf('>');
                            szTempText = szTempText.substring(iOffset);
                        }
                    } else {
                        break;
                    }
                }
                if (arrShort.size() > 0) {
                    this.arrUserPrefix = new String[arrShort.size()][2];
                    for (int iCount = 0; iCount < arrShort.size(); iCount++) {
                        this.arrUserPrefix[iCount][0] = arrShort.get(iCount);
                        this.arrUserPrefix[iCount][1] = arrURI.get(iCount);
                    }
                }
            }
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
        }
    }

    /**
     * Returns PREFIX lines for whichever of rdf, rdfs and owl the user did not declare (short
     * names compared case-insensitively) and appends each to arrUserPrefix so formatResults can
     * shorten with them. If the user declared only rdf, two lines are returned and m_iExtraLines
     * becomes 2.
     */
    private String getBasicPrefixList() {
        String szMethod = "getBasicPrefixList()";
        String szPrefix = "";
        try {
            boolean bRDF = false;
            boolean bRDFS = false;
            boolean bOWL = false;
            // Reset first so each query counts from zero; addQIDtoManager increments it
            // afterwards.
            this.m_iExtraLines = 0;
            int iLines = 0;
            for (int iCount = 0; iCount < this.arrUserPrefix.length; iCount++) {
                if (this.arrUserPrefix[iCount][0].toLowerCase().equals("rdf"))
                    bRDF = true;
                if (this.arrUserPrefix[iCount][0].toLowerCase().equals("rdfs"))
                    bRDFS = true;
                if (this.arrUserPrefix[iCount][0].toLowerCase().equals("owl"))
                    bOWL = true;
            }
            if (!bRDF) {
                szPrefix = szPrefix + "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n";
                String[][] arrTemp = new String[this.arrUserPrefix.length + 1][2];
                for (int iCount = 0; iCount < this.arrUserPrefix.length; iCount++) {
                    arrTemp[iCount][0] = this.arrUserPrefix[iCount][0];
                    arrTemp[iCount][1] = this.arrUserPrefix[iCount][1];
                }
                arrTemp[arrTemp.length - 1][0] = "rdf";
                arrTemp[arrTemp.length - 1][1] = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
                this.arrUserPrefix = arrTemp.clone();
                iLines++;
            }
            if (!bRDFS) {
                szPrefix = szPrefix + "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> \n";
                String[][] arrTemp = new String[this.arrUserPrefix.length + 1][2];
                for (int iCount = 0; iCount < this.arrUserPrefix.length; iCount++) {
                    arrTemp[iCount][0] = this.arrUserPrefix[iCount][0];
                    arrTemp[iCount][1] = this.arrUserPrefix[iCount][1];
                }
                arrTemp[arrTemp.length - 1][0] = "rdfs";
                arrTemp[arrTemp.length - 1][1] = "http://www.w3.org/2000/01/rdf-schema#";
                this.arrUserPrefix = arrTemp.clone();
                iLines++;
            }
            if (!bOWL) {
                szPrefix = szPrefix + "PREFIX owl: <http://www.w3.org/2002/07/owl#> \n";
                String[][] arrTemp = new String[this.arrUserPrefix.length + 1][2];
                for (int iCount = 0; iCount < this.arrUserPrefix.length; iCount++) {
                    arrTemp[iCount][0] = this.arrUserPrefix[iCount][0];
                    arrTemp[iCount][1] = this.arrUserPrefix[iCount][1];
                }
                arrTemp[arrTemp.length - 1][0] = "owl";
                arrTemp[arrTemp.length - 1][1] = "http://www.w3.org/2002/07/owl#";
                this.arrUserPrefix = arrTemp.clone();
                iLines++;
            }
            this.m_iExtraLines = iLines;
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
        }
        return szPrefix;
    }

    /**
     * NoSQL connections get the query unchanged. If the ORACLE_SEM_FS_NS prefix name or the
     * semtech namespace IRI is missing, a fixed declaration line is prepended, the fixed QID
     * 123456 is passed to the connection manager and one extra line is counted. If both are
     * present, digits after "qid=" are parsed and passed to setQID; "...semtech#qid=77>" gives 77.
     */
    private String addQIDtoManager(String szQuery) {
        String szMethod = "addQIDtoManager()";
        String szPrefix = "ORACLE_SEM_FS_NS:";
        String szSemtech = "<http://oracle.com/semtech#";
        String szQID = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=200,qid=123456>\n";
        String szFinalQuery = szQuery;
        this.m_logger.log("addQIDtoManager()", "Started");
        try {
            if (this.m_connManager.isNoSQL())
                return szFinalQuery;
            // The name is tested upper-cased and the IRI lower-cased, so both tests ignore case.
            if (!szQuery.toUpperCase().contains("ORACLE_SEM_FS_NS:") || !szQuery.toLowerCase().contains("<http://oracle.com/semtech#")) {
                this.m_logger.log("addQIDtoManager()", "Query has no QID!!!");
                this.m_logger.log("addQIDtoManager()", "Creating QID!!!");
                szFinalQuery = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=200,qid=123456>\n" + szQuery;
                this.m_connManager.setQID(123456L);
                this.m_iExtraLines++;
                return szFinalQuery;
            }
            this.m_logger.log("addQIDtoManager()", "Detecting QID");
            int iCount = 0;
            boolean bEnd = false;
            long lQID = -1L;
            int iPosition = szQuery.toLowerCase().indexOf("<http://oracle.com/semtech#");
            int iQueryID = szQuery.toLowerCase().indexOf("qid=");
            // A '>' between the namespace IRI and "qid=" means the qid is not inside that IRI, and
            // the query is treated like one without a QID.
            for (iCount = iPosition; iCount < iQueryID; iCount++) {
                if (szQuery.charAt(iCount) == '>')
                    bEnd = true;
            }
            if (bEnd) {
                this.m_logger.log("addQIDtoManager()", "Query has no QID!!!");
                this.m_logger.log("addQIDtoManager()", "Creating QID!!!");
                szFinalQuery = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#timeout=200,qid=123456>\n" + szQuery;
                this.m_connManager.setQID(123456L);
                this.m_iExtraLines++;
            } else {
                this.m_logger.log("addQIDtoManager()", "Query contains QID!!!");
                // The loop ends at the first non-digit by pushing iCount past the end of the text.
                for (iCount = iQueryID + 4; iCount < szQuery.length(); iCount++) {
                    if (!Character.isDigit(szQuery.charAt(iCount))) {
                        lQID = Long.parseLong(szQuery.substring(iQueryID + 4, iCount));
                        this.m_logger.log("addQIDtoManager()", "Foung QID: " + lQID);
                        iCount = szQuery.length() + 1;
                    }
                }
                this.m_connManager.setQID(lQID);
            }
        } catch (Exception ex) {
            this.m_logger.warn("addQIDtoManager()", ex);
        } finally {
            this.m_logger.log("addQIDtoManager()", "Finished");
        }
        return szFinalQuery;
    }

    /**
     * Shallow copy of one row; a null row ends in the catch and gives null.
     */
    private Object[] normalResults(Object[] input) {
        String szMethod = "normalResults()";
        Object[] objResult;
        try {
            objResult = new Object[input.length];
            for (int iCount = 0; iCount < input.length; iCount++)
                objResult[iCount] = input[iCount];
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            objResult = null;
        }
        return objResult;
    }

    private Object[] formatResults(Object[] input) {
        String[][] arrOraclePrefix = { { "dc", "http://purl.org/dc/elements/1.1/" }, { "rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#" }, { "rdfs", "http://www.w3.org/2000/01/rdf-schema#" }, { "xsd", "http://www.w3.org/2001/XMLSchema#" }, { "owl", "http://www.w3.org/2002/07/owl#" }, { "fn", "http://www.w3.org/2005/xpath-functions#" }, { "ouext", "http://oracle.com/semtech/jena-adaptor/ext/user-def-function#" }, { "oext", "http://oracle.com/semtech/jena-adaptor/ext/function#" } };
        String szMethod = "formatResults()";
        boolean bFound = false;
        Object[] objResult;
        try {
            objResult = new Object[input.length];
            for (int iCount = 0; iCount < input.length; iCount++) {
                String szElement = String.valueOf(input[iCount]);
                int iElement;
                for (iElement = 0; iElement < arrOraclePrefix.length; iElement++) {
                    if (szElement.startsWith(arrOraclePrefix[iElement][1], 0)) {
                        int iSize = arrOraclePrefix[iElement][1].length();
                        String szValue = arrOraclePrefix[iElement][0] + ':' + szElement.substring(iSize);
                        objResult[iCount] = szValue;
                        // Setting the index past the end leaves the loop after the first match.
                        iElement = arrOraclePrefix.length + 1;
                        bFound = true;
                    }
                }
                if (!bFound && this.arrUserPrefix != null)
                    for (iElement = 0; iElement < this.arrUserPrefix.length; iElement++) {
                        if (szElement.startsWith(this.arrUserPrefix[iElement][1], 0)) {
                            int iSize = this.arrUserPrefix[iElement][1].length();
                            String szValue = this.arrUserPrefix[iElement][0] + ':' + szElement.substring(iSize);
                            objResult[iCount] = szValue;
                            iElement = this.arrUserPrefix.length + 1;
                            bFound = true;
                        }
                    }
                if (!bFound) {
                    int iSize;
                    int i;
                    String szResult, szValue =String.valueOf(input[iCount]);
                    if (this.m_lLiteralShort.contains(szValue)) {
                        szResult = szValue;
                    } else if (szValue.contains("#")) {
                        i = szValue.lastIndexOf('#');
                        szResult = "..." + szValue.substring(i);
                    } else if (szValue.contains("/")) {
                        i = szValue.lastIndexOf('/');
                        szResult = "..." + szValue.substring(i);
                    } else {
                        iSize = szValue.length();
                        if (iSize > 15) {
                            String szBegin = szValue.substring(0, 5);
                            String szEnd = szValue.substring(iSize - 10);
                            String szNS = "...";
                            szResult = szBegin + szNS + szEnd;
                        } else {
                            szResult = szValue;
                        }
                    }
                    objResult[iCount] = szResult;
                }
                // Reset per cell so one match does not skip shortening of later cells.
                bFound = false;
            }
        } catch (Exception ex) {
            this.m_logger.warn(szMethod, ex);
            objResult = null;
        }
        return objResult;
    }

    /**
     * Ceiling of iResults over iPagination, but at least 1: with 25 per page, 60 rows give 3, 50
     * give 2, 10 give 1, and 0 gives 1. A zero page size throws on division, is logged, and 0 is
     * returned.
     */
    private int getPagesPagination(int iPagination, int iResults) {
        String szMethod = "getPagesPagination()";
        int iResult = 0;
        try {
            this.m_logger.log(szMethod, "Total Elements: " + iResults);
            iResult = iResults / iPagination;
            iResult++;
            if (iResults % iPagination == 0)
                iResult = iResults / iPagination;
            if (iResults <= iPagination)
                iResult = 1;
            this.m_logger.log(szMethod, "Pages: " + iResult);
        } catch (Exception ex) {
            this.m_logger.error(szMethod, ex);
        }
        return iResult;
    }

    /**
     * Returns null without a connection or a name; otherwise delegates to RdfUtils and rethrows
     * its failures after logging completion.
     */
    private ModelOracleSem createOracleSemModel(Oracle oracleDBC, String szModelName) throws Exception {
        if (oracleDBC == null || szModelName == null)
            return null;
        String szMethod = "createOracleSemModel()";
        this.m_logger.log(szMethod, "Model: " + szModelName);
        try {
            return RdfUtils.createOracleSemModel(oracleDBC, szModelName);
        } catch (Exception ex) {
            throw ex;
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
    }

    /**
     * Names without '#' are opened directly. "NET#MODEL" is split at the first '#': the MDSYS
     * network, in any case, is passed with owner "MDSYS" and no network name, any other network
     * with the connected user's name upper-cased as owner.
     */
    private GraphOracleSem createGraphOracleSem(Oracle oracleDBC, String szModelName, Attachment attData) throws Exception {
        if (oracleDBC == null || szModelName == null)
            return null;
        String szMethod = "createGraphOracleSem()";
        this.m_logger.log(szMethod, "Model: " + szModelName);
        GraphOracleSem graph = null;
        int idx = szModelName.indexOf("#");
        if (idx == -1) {
            graph = new GraphOracleSem(oracleDBC, szModelName, attData, true);
        } else {
            String userName = oracleDBC.getConnection().getUserName().toUpperCase();
            String modelName = szModelName.substring(idx + 1);
            String networkName = szModelName.substring(0, idx);
            if (networkName.equalsIgnoreCase("MDSYS")) {
                graph = new GraphOracleSem(oracleDBC, modelName, attData, true, "MDSYS", null);
            } else {
                graph = new GraphOracleSem(oracleDBC, modelName, attData, true, userName, networkName);
            }
        }
        return graph;
    }

    /**
     * Same name handling as the overload above, for a graph with no attachment, through the longer
     * GraphOracleSem constructor.
     */
    private GraphOracleSem createGraphOracleSem(Oracle oracleDBC, String szModelName) throws Exception {
        if (oracleDBC == null || szModelName == null)
            return null;
        String szMethod = "createGraphOracleSem()";
        this.m_logger.log(szMethod, "Model: " + szModelName);
        GraphOracleSem graph = null;
        int idx = szModelName.indexOf("#");
        if (idx == -1) {
            graph = new GraphOracleSem(oracleDBC, null, null, null, null, false, false, false, false, null, true, szModelName);
        } else {
            String userName = oracleDBC.getConnection().getUserName().toUpperCase();
            String modelName = szModelName.substring(idx + 1);
            String networkName = szModelName.substring(0, idx);
            if (networkName.equalsIgnoreCase("MDSYS")) {
                graph = new GraphOracleSem(oracleDBC, null, null, null, null, false, false, false, false, null, true, modelName, "MDSYS", null);
            } else {
                graph = new GraphOracleSem(oracleDBC, null, null, null, null, false, false, false, false, null, true, modelName, userName, networkName);
            }
        }
        return graph;
    }

    /**
     * Splits at the first '#': "NET#M" gives "M", "A#B#C" gives "B#C", and a name without '#' is
     * returned unchanged.
     */
    private String extractRealModelName(String modelName) {
        if (modelName == null)
            return null;
        int idx = modelName.indexOf("#");
        if (idx == -1)
            return modelName;
        return modelName.substring(idx + 1);
    }

    /**
     * "NET#M" gives "NET"; a name without '#' gives null, which connectModel treats as having no
     * network.
     */
    private String extractNetworkName(String modelName) {
        if (modelName == null)
            return null;
        int idx = modelName.indexOf("#");
        if (idx == -1)
            return null;
        return modelName.substring(0, idx);
    }
}
