/*
 * Runs one SQL statement at a time for a worksheet over the JDBC connection that ConnectionManager
 * supplies, and holds the results for display. executeSQL hands the text to _execute, which runs
 * it as a query or, when it is recognised as commit, rollback, describe, exec or set serveroutput,
 * or as a PL/SQL block whose DBMS output is read, sends it to the matching helper. Rows land in
 * m_arrResults, with headers in m_arrNames, and formatResultSet and prepareResultsSize derive a
 * padded text table and per-column widths from them. Callers page through the rows 25 at a time
 * and may pull further batches with fetchNextBatch, which reuses the cursor or DbmsOutput that the
 * last executeSQL left open. Statements that run without error are kept in a history that
 * getPreviousQuery and getNextQuery walk.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;

import org.protege.editor.owl.model.OWLWorkspace;

/**
 * All state sits in instance fields that carry over from one call to the next, and no method is
 * synchronized, so one instance serves one worksheet used from one thread.
 */
public class SQLBrowserModel
{

    /**
     * Constants
     */
    private final int COLUMN_WIDTH = 50; // Default width of column
    /**
     * Multiplier in prepareResultsSize that turns a column's longest text length in characters
     * into its width; 10 characters give 90, and a column whose longest text is empty gets
     * COLUMN_WIDTH (50) instead.
     */
    private final int CHAR_SIZE = 9; // Adjust scale for columns
    /**
     * Buffer size passed to dbmsOutput.enable at the start of each execution while server output
     * is switched on.
     */
    private final int BUFFER = Integer.MAX_VALUE; // Buffer Size

    /**
     * Attributes
     */
    private int m_iTotalWidth;
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Stored only; the shown methods never read it.
     */
    private OWLWorkspace m_workspace;
    private ConnectionManager m_connManager;

    /**
     * Statements that ran without error, oldest first; a statement equal to the newest entry is
     * not stored again, so running the same text twice in a row leaves one entry.
     */
    private ArrayList<String> m_alPreviousQueries = new ArrayList<String>();
    /**
     * Cursor into m_alPreviousQueries. After a store it equals the list size, one past the newest
     * entry, so the first getPreviousQuery call steps back onto the newest statement.
     */
    private int m_iCurrentPosition = 0;
    private String m_szCurrentQuery;

    /**
     * Rows per page used by setNavigationValues and getPointerResultsArray.
     */
    private int m_iLimit = 25;
    /**
     * Current page, counted from 1 and kept between 1 and m_iMaxPointer by moveNext and
     * movePrevious.
     */
    private int m_iCurrentPointer = 1;
    /**
     * Number of pages for the rows now in m_arrResults; setNavigationValues never sets it below 1.
     */
    private int m_iMaxPointer = 1;

    private String m_szResult;
    private String m_szError;

    /**
     * Column headers of the current result; each stored row has one cell per header.
     */
    private Object[] m_arrNames;
    private Object[] m_arrTypes;
    private int[] m_arrSize;
    /**
     * Stored rows; _fetchNext and _fetchBlock append to it, while each new execution replaces it.
     */
    private ArrayList<Object[]> m_arrResults;

    /**
     * Statement and cursor of the last query, left open after _execute so that _fetchNext can keep
     * reading from the same position.
     */
    private Statement stmnt = null;
    private ResultSet rsSet = null;

    /**
     * Elapsed time of the last execute or fetch, in the form " 12 ms".
     */
    private String m_szTime = "0 sec";

    /**
     * Set by executeSQL after each successful run and cleared by commit, rollback and
     * clearCommits.
     */
    private boolean m_bPendingCommit = false;
    /**
     * True when the last execution or fetch left rows or DBMS output still to fetch;
     * fetchNextBatch is meant to be called only then.
     */
    private boolean m_bMoreResults = true;
    /**
     * True after a commit or rollback command; m_bisCommit then tells which of the two ran (true
     * for commit, false for rollback).
     */
    private boolean m_bCommitedBySql = false;
    private boolean m_bisCommit = false;
    /**
     * Set only after an exec or execute command has run; cleared at the start of each executeSQL
     * call.
     */
    private boolean m_bisExecute = false;

    /**
     * Argument taken from the statement by getSimpleCommand: the table name for describe, the rest
     * of the text for exec, the on/off word for server output, and null for commit and rollback.
     */
    private String m_szRegExValue;
    /**
     * HTML status line for the last operation, rebuilt by every execute and fetch.
     */
    private String m_szExecutionInfo;

    private DbmsOutput dbmsOutput = null; // physical object
    private boolean m_bBlockDetected = false; // last execution was a PL/SQL block
    private boolean m_bDbmsOutput = true; // is there dbms_output set of off

    /**
     * Only stores the collaborators; no connection or statement is opened until executeSQL runs.
     */
    public SQLBrowserModel(ConnectionManager connManager, OWLWorkspace workspace)
    {
        m_workspace = workspace;
        m_connManager = connManager;
    }

    public String getExecutionInfo()
    {
        return m_szExecutionInfo;
    }

    /**
     * Puts the text form of the object on the system clipboard; String.valueOf turns null into the
     * text "null". Any failure, such as a headless environment, is logged and swallowed.
     */
    public void copyToClipboard(Object objResult)
    {
        final String szMethod = "copyToClipboard()";
        m_logger.log(szMethod, "Started");
        try
        {
            String szResult = String.valueOf(objResult);
            StringSelection szSelection = new StringSelection(szResult);
            m_logger.log(szMethod, szResult);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(szSelection, null);
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Returns the clipboard text, or an empty string when the clipboard holds no plain-text
     * flavour or reading it fails.
     */
    public String copyFromClipboard()
    {
        final String szMethod = "copyFromClipboard()";
        m_logger.log(szMethod, "Started");
        String szResult = "";
        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable contents = clipboard.getContents(null);

            boolean bHasTransferableText = (contents != null)
                    && contents.isDataFlavorSupported(DataFlavor.stringFlavor);

            if (bHasTransferableText)
            {
                szResult = (String) contents.getTransferData(DataFlavor.stringFlavor);
            }
            m_logger.log(szMethod, szResult);
        }
        catch (Exception ex)
        {
            m_logger.error(szMethod, ex);
        }
        m_logger.log(szMethod, "Finished");
        return szResult;
    }

    public boolean isExecuteCommand()
    {
        return m_bisExecute;
    }

    public boolean pendingCommits()
    {
        return m_bPendingCommit;
    }

    public void clearCommits()
    {
        m_bPendingCommit = false;
    }

    /**
     * Returns the current page number (m_iCurrentPointer), not the history position that
     * getCurrentPointer returns.
     */
    public int getCurrentPosition()
    {
        return m_iCurrentPointer;
    }

    /**
     * Counts all stored rows, not only those on the current page; null and empty both give 0.
     */
    public int getResultSize()
    {
        if (m_arrResults == null || m_arrResults.isEmpty())
        {
            return 0;
        }
        return m_arrResults.size();
    }

    public int getPages()
    {
        return m_iMaxPointer;
    }

    public Object[] getColumnNames()
    {
        return m_arrNames;
    }

    /**
     * Copies every stored row into a new two-dimensional array. Each row is a shallow clone, so
     * the caller may replace cells without touching the stored rows, though the cell objects
     * themselves are shared.
     */
    public Object[][] getResultsArray()
    {
        if (m_arrResults == null || m_arrResults.isEmpty())
        {
            Object[][] arrObj = new Object[0][0];
            return arrObj;
        }

        Object[][] arrObj = new Object[m_arrResults.size()][m_arrNames.length];
        Object[] arrObject = null;
        for (int iCount = 0; iCount < m_arrResults.size(); iCount++)
        {
            arrObject = m_arrResults.get(iCount).clone();
            arrObj[iCount] = arrObject;
        }

        return arrObj;
    }

    /**
     * Returns only the rows of the current page. With 25 rows a page, page 2 starts at index 25
     * and holds 25 rows; on the last page the size is whatever remains, e.g. 60 rows on page 3
     * give start 50 and 10 rows. Relies on m_iCurrentPointer lying between 1 and m_iMaxPointer.
     */
    public Object[][] getPointerResultsArray()
    {
        if (m_arrResults == null || m_arrResults.isEmpty())
        {
            Object[][] arrObj = new Object[0][0];
            return arrObj;
        }

        int iStart = (m_iCurrentPointer - 1) * m_iLimit;
        int iEnd = m_iCurrentPointer * m_iLimit;
        int iSize = iEnd - iStart;

        // The last page may be partly filled, so its length comes from the row count rather than
        // from the page size.
        if (m_iCurrentPointer == m_iMaxPointer)
        {
            iEnd = m_arrResults.size() - iStart;
            iSize = iEnd;
        }
        // Build array
        Object[][] arrObj = new Object[iSize][m_arrNames.length];
        Object[] arrObject = null;
        for (int iCount = 0; iCount < iSize; iCount++)
        {
            arrObject = m_arrResults.get(iStart + iCount).clone();
            arrObj[iCount] = arrObject;
        }

        return arrObj;
    }

    /**
     * Advances one page and reports whether it moved; on the last page nothing changes and false
     * is returned.
     */
    public boolean moveNext()
    {
        if (m_iCurrentPointer < m_iMaxPointer)
        {
            m_iCurrentPointer++;
            return true;
        }
        return false;
    }

    /**
     * Steps back one page; on page 1 it stays put and returns false.
     */
    public boolean movePrevious()
    {
        if (m_iCurrentPointer > 1)
        {
            m_iCurrentPointer--;
            return true;
        }
        return false;
    }

    /**
     * Backup methods
     */

    public void resetPreviousLimit()
    {
        // Puts the history cursor on the newest entry, so the next getPreviousQuery returns the
        // second newest; on an empty history the cursor becomes -1 and both walkers return their
        // empty values.
        m_iCurrentPosition = m_alPreviousQueries.size() - 1;
    }

    /**
     * Steps back through the history and returns that statement, or null once the oldest entry has
     * been reached.
     */
    public String getPreviousQuery()
    {
        if (m_iCurrentPosition > 0)
        {
            m_iCurrentPosition--; // Go back
            return m_alPreviousQueries.get(m_iCurrentPosition);
        }
        return null;
    }

    /**
     * Steps forward through the history; at the newest entry it returns an empty string rather
     * than null, which differs from getPreviousQuery.
     */
    public String getNextQuery()
    {
        if ((m_alPreviousQueries.size() - 1) > m_iCurrentPosition)
        {
            m_iCurrentPosition++;
            return m_alPreviousQueries.get(m_iCurrentPosition);
        }
        return "";
    }

    /**
     * Returns the history cursor m_iCurrentPosition, not the page number.
     */
    public int getCurrentPointer()
    {
        return m_iCurrentPosition;
    }

    public int getBackupQuerySize()
    {
        return m_alPreviousQueries.size();
    }

    /**
     * Sets the current page directly without any range check, so getPointerResultsArray relies on
     * the caller passing a value from 1 to getPages().
     */
    public void setPointer(int iPage)
    {
        m_iCurrentPointer = iPage;
    }

    public boolean queryCommited()
    {
        return m_bCommitedBySql;
    }

    public boolean queryWasCommited()
    {
        return m_bisCommit;
    }

    public int[] getColumnSizes()
    {
        return m_arrSize;
    }

    public int getTotalTableWidth()
    {
        return m_iTotalWidth;
    }

    public String getExecutionTime()
    {
        return m_szTime;
    }

    public boolean pendingResults()
    {
        return m_bMoreResults;
    }

    public String getResults()
    {
        return m_szResult;
    }

    public String getError()
    {
        return m_szError;
    }

    /**
     * Entry point for running a statement. szQuery is what runs, while szFullQuery is what goes
     * into the history. Error and result text are cleared first, so after a false return getError
     * holds only this run's message, or "No Connection to Database" when there is no live
     * connection.
     */
    public boolean executeSQL(String szFullQuery, String szQuery, boolean bUpdate)
    {
        final String szMethod = "executeSQL()";
        boolean bExecuted = false;
        m_bisExecute = false;
        m_szError = "";
        m_szResult = "";

        try
        {
            m_logger.log("executeSQL()", "Started");
            if (m_connManager != null && m_connManager.isConnected())
            {
                bExecuted = _execute(szQuery, bUpdate);
                if (bExecuted)
                {
                    // Set after any successful run, queries included, so pendingCommits reports
                    // true until commit, rollback or clearCommits is called.
                    m_bPendingCommit = true;
                    if (!m_alPreviousQueries.isEmpty())
                    {
                        if (!m_alPreviousQueries.get(m_alPreviousQueries.size() - 1).equals(
                                        szFullQuery))
                        {
                            m_alPreviousQueries.add(szFullQuery);
                            // Parks the cursor one past the newest entry so the history walk
                            // starts from the newest statement.
                            m_iCurrentPosition = m_alPreviousQueries.size();
                            m_logger.log("executeSQL()", "Query has been stored");
                        }
                    }
                    else
                    // vector was empty
                    {
                        m_alPreviousQueries.add(szFullQuery);
                        m_iCurrentPosition = m_alPreviousQueries.size();
                        m_logger.log("executeSQL()", "Query has been stored");
                    }
                    // Widths are computed before the paging reset, and both read m_arrNames and
                    // m_arrResults exactly as _execute left them.
                    prepareResultsSize();
                    setNavigationValues();
                }
            }
            else
            {
                m_szError = "No Connection to Database";
            }
        }
        catch (Exception ex)
        {
            m_logger.warn("executeSQL()", ex);
            return bExecuted;
        }
        finally
        {
            m_logger.log("executeSQL()", "Finished");
        }
        return bExecuted;
    }

    /**
     * Loads the next batch from whichever source the last execution left open: DBMS output for a
     * PL/SQL block, otherwise the query cursor. A successful fetch resets paging to page 1, with
     * the page count covering old and new rows alike.
     */
    public boolean fetchNextBatch()
    {
        final String szMethod = "fetchNextBatch()";
        boolean bFetched = false;

        try
        {
            m_logger.log("fetchNextBatch()", "Started");
            if (m_bBlockDetected)
            {
                bFetched = _fetchBlock();
            }
            else
            {
                bFetched = _fetchNext();
            }
            if (bFetched)
            {
                setNavigationValues();
            }
        }
        catch (Exception ex)
        {
            m_logger.warn("fetchNextBatch()", ex);
            return bFetched;
        }
        finally
        {
            m_logger.log("fetchNextBatch()", "Finished");
        }
        return bFetched;
    }

    /**
     * Commits the connection's transaction. On failure, including a missing connection manager, it
     * returns false and m_bPendingCommit stays set.
     */
    public boolean commit()
    {
        final String szMethod = "commit()";
        boolean bCommit = false;
        try
        {
            m_logger.log("commit()", "Started");
            m_connManager.getConnectionDBC().commit();
            m_logger.log("commit()", "Statements Commited!");
            bCommit = true;
            m_bPendingCommit = false; // Already called
        }
        catch (Exception ex)
        {
            m_logger.warn("commit()", ex);
            return bCommit;
        }
        finally
        {
            m_logger.log("commit()", "Finished");
        }
        return bCommit;
    }

    /**
     * Rolls back the connection's transaction; success clears m_bPendingCommit, and failure
     * returns false with the flag unchanged.
     */
    public boolean rollback()
    {
        final String szMethod = "rollback()";
        boolean bCommit = false;
        try
        {
            m_logger.log("rollback()", "Started");
            m_connManager.getConnectionDBC().rollback();
            bCommit = true;
            m_bPendingCommit = false;
        }
        catch (Exception ex)
        {
            m_logger.warn("rollback()", ex);
            return bCommit;
        }
        finally
        {
            m_logger.log("rollback()", "Finished");
        }
        return bCommit;
    }

    /**
     * Recomputes the page count from the row count and goes back to page 1. Example: 60 rows give
     * 60/25 = 2, plus 1 = 3 pages; 50 rows give 3 at first, but 50 % 25 == 0 brings it back to 2;
     * 25 rows or fewer always give 1.
     */
    private void setNavigationValues()
    {
        final String szMethod = "setNavigationValues()";
        m_iCurrentPointer = 1; // Default value
        try
        {
            // If m_arrResults is null the exception is caught and logged, which leaves
            // m_iMaxPointer at its old value while the page is already reset to 1.
            int iSize = m_arrResults.size();
            if (iSize == 0)
            {
                m_iMaxPointer = 1;
            }
            else
            {
                // Computing the pointer of limits
                m_iMaxPointer = iSize / m_iLimit;
                m_iMaxPointer++;

                // Override
                if ((iSize % m_iLimit) == 0)
                {
                    m_iMaxPointer = (iSize / m_iLimit);
                }

                if (iSize <= m_iLimit)
                {
                    m_iMaxPointer = 1;
                }
            }
        }
        catch (Exception ex)
        {
            m_logger.warn("setNavigationValues()", ex);
        }
    }

    /**
     * Runs one statement and fills the result fields. The path is chosen in stages: a failed or
     * skipped executeQuery marks the text as a possible command; getSimpleCommand picks the
     * command; anything that is not a command is read either as rows through metadata or, when no
     * metadata exists, as a PL/SQL block whose DBMS output becomes the rows. It returns true on
     * success; on failure m_szError holds the cleaned message.
     */
    private boolean _execute(String szQuery, boolean bUpdate)
    {
        final String szMethod = "_execute()";
        dbmsOutput = null;
        String szBug = null; // Init
        boolean bExecuted = false;
        boolean bCommand = false;
        long lStartTime = 0;
        boolean bActiveBlock = false;
        // Cleared on every run so that fetchNextBatch goes back to the query cursor unless this
        // run is detected as a PL/SQL block.
        m_bBlockDetected = false; // Always clean flag
        m_szExecutionInfo = "";

        try
        {
            m_logger.log("_execute()", "Started");
            lStartTime = System.currentTimeMillis();
            m_arrResults = new ArrayList<Object[]>();

            try
            {
                rsSet = null;
            }
            catch (Exception e)
            {
            }

            // A new DbmsOutput is made for each run; the finally block closes it unless a PL/SQL
            // block still has output to fetch.
            dbmsOutput = new DbmsOutput(m_connManager.getConnectionDBC());

            // The on/off state is applied here, before the statement is parsed, so a "set
            // serveroutput" command only takes effect from the next execution onward.
            if (m_bDbmsOutput)
            {
                dbmsOutput.enable(BUFFER);
            }
            else
            {
                dbmsOutput.disable();
            }
            m_logger.log("_execute()", "Creating statement");
            stmnt = m_connManager.getConnectionDBC().createStatement();

            // Both flags start false; only a full 200-row batch, pending DBMS output or a
            // commit/rollback command sets them again.
            m_bMoreResults = false;
            m_bCommitedBySql = false;
            m_logger.log("_execute()", "Executing Query: " + szQuery);
            try
            {
                /**
                 * If a command found, execute path will be null. We dont want to execute this query,
                 * otherwise database will give an error unless commits. Also, avoids starting
                 * database connection if commits are detected
                 */
                if (!isCommand(szQuery))
                {
                    // rsSet stays null on the command path; the later getMetaData call then
                    // throws, which marks the metadata as unavailable.
                    rsSet = stmnt.executeQuery(szQuery);
                    m_szExecutionInfo = "<html> - Query: <font color='blue'>Executed</font></html>";
                }
                else
                    bCommand = true;
            }
            catch (Exception ex)
            {
                /**
                 * Could be a command.
                 */
                szBug = ex.toString();
                // A message such as "java.sql.SQLException: text" is cut after its first colon,
                // keeping " text" as the error shown to the user.
                if (szBug.startsWith("java."))
                {
                    szBug = szBug.substring(szBug.indexOf(':') + 1); // Cleaning Results
                }

                m_logger.log("_execute()", "Detected command sequence");
                // A failed executeQuery is not an error yet; the text may be exec, set
                // serveroutput or a PL/SQL block, which the steps below try in turn.
                bCommand = true;

            }

            // Updates skip metadata and command handling entirely; the run counts as a success
            // unless executeQuery left an error message longer than one character.
            if (bUpdate)
            {
                /**
                 * Incase of update
                 */
                bExecuted = true;
                m_szResult = "Update Executed!";
                m_arrNames = new Object[0];
                m_arrResults = new ArrayList<Object[]>();

                if (szBug != null && szBug.length() > 1)
                {
                    m_szError = szBug;
                    return false;
                }

                return true;
            }

            /**
             * Extracting Metadata
             */
            ResultSetMetaData rsMd = null;
            boolean bValidMetadata = false;

            try
            {

                m_logger.log("_execute()", "Analyzing MetaData");
                // Throws when rsSet is null (command path or failed query), which leaves
                // bValidMetadata false.
                rsMd = rsSet.getMetaData();
                m_logger.log("_execute()", "MetaData found!");
                bValidMetadata = true;
            }
            catch (Exception ex)
            {
                m_logger.log("_execute()", "No available meta data");
            }

            /**
             * Processing the commands - mostly this will be true
             */

            if (bCommand)
            {
                // A null answer means none of the command patterns matched, so the text falls
                // through to the row or PL/SQL handling below.
                String szCommand = getSimpleCommand(szQuery);

                if (szCommand == null)
                {
                    m_logger.log("_execute()", "Nothing Detected");
                    bCommand = false;
                }
                else if (szCommand.equals("on"))
                {
                    m_logger.log("_execute()", "User turned on dbms_ouput");
                    m_szExecutionInfo = "<html> - Server Output: <font color='blue'>Enable</font></html>";
                    m_bDbmsOutput = true;
                }
                else if (szCommand.equals("off"))
                {
                    m_logger.log("_execute()", "User turned off dbms_ouput");
                    m_szExecutionInfo = "<html> - Server Output: <font color='blue'>Disable</font></html>";
                    m_bDbmsOutput = false;

                }
                else if (szCommand.equals("commit"))
                {
                    m_logger.log("_execute()", "Committing Query");
                    m_bCommitedBySql = true;
                    m_bisCommit = true;
                    // commit() and rollback() report failure only through their return value,
                    // which is not checked here, so this run is still counted as executed.
                    commit();
                    m_szExecutionInfo = "<html> - Changes: <font color='blue'>Committed</font></html>";

                }
                else if (szCommand.equals("rollback"))
                {
                    m_bCommitedBySql = true;
                    m_bisCommit = false;
                    m_logger.log("_execute()", "Rolling Back Query");
                    rollback();
                    m_szExecutionInfo = "<html> - Changes: <font color='blue'>Rollback</font></html>";
                }
                else if (szCommand.equals("describe"))
                {
                    // _describe reads the table name that getSimpleCommand stored in
                    // m_szRegExValue, so it must run after that call.
                    _describe(); // formats the arrays
                    m_szExecutionInfo = "<html> - Describe Executed</html>";
                }
                else if (szCommand.equals("execute"))
                {
                    // _command returns null on success or the exception text, which is rethrown so
                    // that the outer catch reports it as this run's error.
                    String szResult = _command();
                    if (szResult != null)
                    {
                        throw new Exception(szResult);
                    }
                    m_szExecutionInfo = "<html> - Sql Command: <font color='blue'>Executed</font></html>";
                }
            }

            /**
             * If it wasn't any command
             */

            if (!bCommand)
            {
                if (bValidMetadata)
                {
                    m_logger.log("_execute()", "Preparing results to display");
                    int iColumns = rsMd.getColumnCount();

                    m_arrNames = new Object[iColumns];
                    m_arrTypes = new Object[iColumns];
                    // Reset Results
                    m_arrResults = new ArrayList<Object[]>();

                    // Iterate over rows
                    int iLoops;
                    Object[] arrTemp = new Object[iColumns]; // Global

                    // Reads at most 200 rows per execution; the rest stay on the cursor for
                    // fetchNextBatch.
                    for (iLoops = 0; rsSet.next() && iLoops < 200; iLoops++)
                    {
                        arrTemp = new Object[iColumns]; // break reference initial column names
                        // Names and types are filled while reading the first row, so a query
                        // returning no rows leaves m_arrNames with empty slots.
                        if (iLoops == 0)
                        {
                            for (int iCount = 1; iCount <= iColumns; iCount++)
                            {
                                String szType = rsMd.getColumnClassName(iCount);
                                String szName = rsMd.getColumnName(iCount);

                                m_arrNames[iCount - 1] = szName;
                                m_arrTypes[iCount - 1] = szType;

                                m_logger.log("_execute()", "Detected type: " + szType
                                        + " in Column: " + szName);

                            }
                        }

                        for (int iCount = 1; iCount <= iColumns; iCount++)
                        {
                            Object object = rsSet.getObject(iCount);
                            if (object == null)
                            {
                                // Simple Solution

                                object = "";

                            }
                            arrTemp[iCount - 1] = object;
                        }
                        m_arrResults.add(arrTemp);

                    }

                    /**
                     * Preparing Results to Show
                     */
                    if (iLoops > 0)
                    {
                        formatResultSet();
                    }

                    // After a full batch this extra next() both tests for more rows and leaves the
                    // cursor on an unread row, which _fetchNext reads first without calling
                    // next().
                    if (iLoops == 200 && rsSet.next())
                    {
                        m_bMoreResults = true;
                        m_szExecutionInfo = "<html> - Query: <font color='blue'>Executed, fetched 200 rows</font></html>";
                    }
                    else
                    {
                        m_szExecutionInfo = "<html> - Query: <font color='blue'>Executed, "
                                + iLoops + " results </font></html>";
                    }

                }
                else
                {
                    /**
                     * If it is PL/SQL, there will be no problem
                     */
                    if (!isPLSQL(szQuery))
                    {
                        // Text that failed as a query and is not a command or PL/SQL block is
                        // reported with the message saved from executeQuery.
                        m_logger.log("_execute()", "No valid PL/SQL block, will report bugs");
                        throw new Exception(szBug);
                    }
                    /**
                     * Verifying PL/SQL before continue execution
                     */
                    if (szBug != null)
                    {
                        m_logger.log("_execute()", "Bug detected in PLSQL");
                        throw new Exception(szBug);
                    }
                    m_logger.log("_execute()", "Detected PL/SQL Block");

                    // PL/SQL output is shown as a one-column table headed "PL/SQL output", one row
                    // per output line.
                    m_arrNames = new Object[1];
                    m_arrTypes = new Object[1];
                    m_arrResults = new ArrayList<Object[]>();

                    /**
                     * Extract information, discard empty results
                     */
                    boolean bLineBreak = true;
                    String szSubstring;
                    Object[] arrTemp;
                    ArrayList<Object[]> alResult = new ArrayList<Object[]>();
                    String szResult = dbmsOutput.getDbmsOutput();

                    m_logger.log("_execute()", "Fetching PL/SQL");
                    // Splits the output on '\n' and keeps only lines that validateSubstring finds
                    // non-blank. Once fewer than three characters remain, the remainder is kept
                    // whole: "x\n\ny" yields "x" and then "\ny" as one row.
                    while (bLineBreak)
                    {
                        int iIndex = szResult.indexOf('\n');
                        arrTemp = new Object[1];
                        if (iIndex < 0 || szResult.length() < 3)
                        {
                            arrTemp[0] = szResult;
                            if (validateSubstring(arrTemp[0].toString()))
                            {
                                m_arrResults.add(arrTemp);
                            }
                            bLineBreak = false;
                        }
                        else
                        {
                            szSubstring = szResult.substring(0, iIndex);
                            arrTemp[0] = szSubstring;
                            if (validateSubstring(arrTemp[0].toString()))
                            {
                                m_arrResults.add(arrTemp);
                            }
                            szResult = szResult.substring(iIndex + 1);
                        }
                    }
                    // Check for flag
                    m_bMoreResults = dbmsOutput.pendingDBMS();
                    bActiveBlock = true;
                    m_bBlockDetected = true;
                    m_arrNames[0] = "PL/SQL output";
                    m_arrTypes[0] = "java.lang.String";

                    m_szExecutionInfo = "<html> - PL/SQL Block: <font color='blue'>Executed</font></html>";
                }
            }
            bExecuted = true;
        }
        catch (Exception ex)
        {
            m_logger.warn("_execute()", ex);

            // The error text is cleaned the same way as the executeQuery message, by dropping
            // everything up to the first colon of "java.*" exception strings.
            szBug = ex.toString();
            if (szBug.startsWith("java."))
            {
                m_szError = szBug.substring(szBug.indexOf(':') + 1); // Cleaning Results
            }
            else
            {
                m_szError = ex.toString();
            }
            m_szExecutionInfo = "<html> - Error: <font color='red'>Execute Failed</font></html>";
            return bExecuted;
        }
        finally
        {
            try
            {
                // A PL/SQL block with more output keeps DbmsOutput open for _fetchBlock; in every
                // other case, query batches included, it is disabled and closed, and errors from
                // closing are ignored.
                if (bActiveBlock && m_bMoreResults)
                {
                    m_logger.log("_execute()", "PL/SQL has pending results.");
                }
                else
                {

                    m_logger.log("_execute()", "Closing DBMS procedures");
                    dbmsOutput.disable();
                    dbmsOutput.close();
                }
            }
            catch (Exception e)
            {
            }

            // Measured in the finally block, so failed runs also report their elapsed time.
            m_szTime = " " + (System.currentTimeMillis() - lStartTime) + " ms";

            m_logger.log("_execute()", "Finished");
        }

        return bExecuted;
    }

    /**
     * Appends the next chunk of DBMS output to the existing rows, using the same line splitting
     * and blank-line filtering as _execute. It needs the DbmsOutput that _execute left open.
     */
    private boolean _fetchBlock()
    {
        final String szMethod = "_fetchBlock()";
        boolean bFetched = false;
        try
        {
            m_logger.log("_fetchBlock()", "Started");

            /**
             * Preparing Results to Show
             */
            m_logger.log("_fetchBlock()", "Getting Next Batch");
            String szBuffer = "";
            szBuffer = dbmsOutput.getNextDbmsOutput();

            m_logger.log("_fetchBlock()", "Formatting Batch");
            String szSubstring;
            Object[] arrTemp;
            boolean bLineBreak = true;

            while (bLineBreak)
            {
                int iIndex = szBuffer.indexOf('\n');
                arrTemp = new Object[1];
                if (iIndex < 0 || szBuffer.length() < 3)
                {
                    arrTemp[0] = szBuffer;
                    if (validateSubstring(arrTemp[0].toString()))
                    {
                        m_arrResults.add(arrTemp);
                    }
                    bLineBreak = false;
                }
                else
                {
                    szSubstring = szBuffer.substring(0, iIndex);
                    arrTemp[0] = szSubstring;
                    if (validateSubstring(arrTemp[0].toString()))
                    {
                        m_arrResults.add(arrTemp);
                    }
                    szBuffer = szBuffer.substring(iIndex + 1);
                }

            }
            // Updated after each chunk so that pendingResults tells the caller whether another
            // fetch would return more output.
            m_bMoreResults = dbmsOutput.pendingDBMS();

            m_logger.log("_fetchBlock()", "Batch Ready");
            bFetched = true;
            m_szExecutionInfo = "<html> - Fetched Next Batch</html>";

        }
        catch (Exception ex)
        {
            m_logger.warn("_fetchBlock()", ex);
            m_szExecutionInfo = "<html> - <font color='red'>Fetch Failed</font></html>";
            return bFetched;
        }
        finally
        {
            m_logger.log("_fetchBlock()", "Finished");
        }
        return bFetched;
    }

    /**
     * Appends up to 200 more rows from the cursor left by _execute. The first row is read before
     * any next() call, because _execute already moved the cursor onto it. Unlike _execute, it
     * stores SQL NULL as null and does not reformat m_szResult or the column widths.
     */
    private boolean _fetchNext()
    {
        final String szMethod = "_fetchNext()";
        boolean bExecuted = false;
        long lStartTime = 0;

        try
        {
            m_logger.log("_fetchNext()", "Started");
            // Cleared at the start so that an exception during the fetch leaves pendingResults
            // false.
            m_bMoreResults = false; // If not, command will deactivate this option
            lStartTime = System.currentTimeMillis();

            // Fetch first line
            Object[] arrTemp = new Object[m_arrNames.length];
            arrTemp = new Object[m_arrNames.length];
            for (int iCount = 1; iCount <= m_arrNames.length; iCount++)
            {
                Object object = rsSet.getObject(iCount);
                arrTemp[iCount - 1] = object;
            }
            m_arrResults.add(arrTemp); // First record

            int iLoops;
            for (iLoops = 1; rsSet.next() && iLoops < 200; iLoops++)
            {
                arrTemp = new Object[m_arrNames.length];
                for (int iCount = 1; iCount <= m_arrNames.length; iCount++)
                {
                    Object object = rsSet.getObject(iCount);
                    arrTemp[iCount - 1] = object;
                }
                m_arrResults.add(arrTemp);
            }
            // More rows are assumed to exist when the cursor is still open and its first column is
            // non-null at the position where the loop stopped.
            if (rsSet.isClosed() || rsSet.getObject(1) == null)
            {
                m_szExecutionInfo = "<html> - Query: <font color='blue'>Executed, " + iLoops
                        + " results </font></html>";

            }
            else
            {
                m_bMoreResults = true;
                m_szExecutionInfo = "<html> - Query: <font color='blue'>Executed, fetched 200 rows</font></html>";
            }
            bExecuted = true;
            // This assignment overwrites the status set just above, so a successful fetch always
            // reports "Fetched Next Batch".
            m_szExecutionInfo = "<html> - Fetched Next Batch</html>";
        }
        catch (Exception ex)
        {
            m_logger.warn("_fetchNext()", ex);
            m_szError = ex.toString();
            m_szExecutionInfo = "<html> - <font color='red'>Fetch Failed</font></html>";
            return bExecuted;
        }
        finally
        {

            m_szTime = " " + (System.currentTimeMillis() - lStartTime) + " ms";
            m_logger.log("_fetchNext()", "Finished");
        }
        return bExecuted;
    }

    /**
     * Builds a plain-text table in m_szResult: a header line, a line of dashes and one line per
     * row. Each column is padded to its widest cell plus two spaces; a column "ID" whose widest
     * value is "12345" gives "ID" plus five spaces and then five dashes plus two spaces. Every
     * cell must be non-null, since toString is called on it.
     */
    private void formatResultSet()
    {
        final String szMethod = "formatResultSet()";
        m_szResult = "";
        try
        {
            m_logger.log("formatResultSet()", "Started");
            int[] arrLength = new int[m_arrNames.length];

            // Each width starts at the header length, so a header longer than all of its values
            // still sets the column width.
            for (int iCount = 0; iCount < m_arrNames.length; iCount++)
            {
                arrLength[iCount] = m_arrNames[iCount].toString().length();
            }

            for (int iCount = 0; iCount < m_arrNames.length; iCount++)
            {
                for (int iLoop = 0; iLoop < m_arrResults.size(); iLoop++)
                {
                    if (m_arrResults.get(iLoop)[iCount].toString().length() > arrLength[iCount])
                    {
                        arrLength[iCount] = m_arrResults.get(iLoop)[iCount].toString().length();
                    }
                }
            }

            for (int iCount = 0; iCount < m_arrNames.length; iCount++)
            {
                m_szResult += m_arrNames[iCount].toString();

                int iMissing = arrLength[iCount] - m_arrNames[iCount].toString().length();
                for (int iAdd = 0; iAdd < iMissing + 2; iAdd++)
                {
                    m_szResult += " ";
                }
            }
            m_szResult += "  \n";

            for (int iCount = 0; iCount < m_arrNames.length; iCount++)
            {
                for (int iAdd = 0; iAdd < arrLength[iCount]; iAdd++)
                {
                    m_szResult += "-";
                }
                m_szResult += "  ";
            }
            m_szResult += "  \n";

            for (int iCount = 0; iCount < m_arrResults.size(); iCount++)
            {
                for (int iLoop = 0; iLoop < m_arrNames.length; iLoop++)
                {
                    // A tab is replaced by one space, so the cell length is unchanged and the
                    // padding computed from the raw text still lines up.
                    m_szResult += m_arrResults.get(iCount)[iLoop].toString().replaceAll("\t", " "); // Skip
                                                                                                    // tabs
                    int iMissing = arrLength[iLoop]
                            - m_arrResults.get(iCount)[iLoop].toString().length();

                    for (int iAdd = 0; iAdd < iMissing + 2; iAdd++)
                    {
                        m_szResult += " ";
                    }
                }
                m_szResult += "  \n";
            }
        }
        catch (Exception ex)
        {
            m_logger.warn("formatResultSet()", ex);
        }
        finally
        {
            m_logger.log("formatResultSet()", "Finished");
        }
    }

    /**
     * Lists one row per column of the table named in m_szRegExValue: its name, its type with
     * display size (e.g. "VARCHAR2(30)") and whether it is nullable. The local stmnt and rsSet
     * shadow the fields, so the main query cursor is left untouched.
     */
    private void _describe()
    {
        final String szMethod = "_describe()";
        Statement stmnt = null;
        ResultSet rsSet = null;
        try
        {
            m_logger.log("_describe()", "Started");

            stmnt = m_connManager.getConnectionDBC().createStatement();
            // Fetches at most one row only to obtain the column metadata; the row values are never
            // read.
            rsSet = stmnt.executeQuery("select * from " + m_szRegExValue + " where rownum = 1");

            ResultSetMetaData rsMd = null;
            m_logger.log("_describe()", "Analyzing MetaData");
            rsMd = rsSet.getMetaData();
            m_logger.log("_describe()", "MetaData found!");

            int iColumns = rsMd.getColumnCount();

            // Define Columns
            m_arrNames = new Object[3];
            m_arrTypes = new Object[3];
            m_arrResults = new ArrayList<Object[]>();

            for (int iCount = 1; iCount <= iColumns; iCount++)
            {
                String szName = rsMd.getColumnName(iCount);
                String szType = rsMd.getColumnTypeName(iCount);
                int iNull = rsMd.isNullable(iCount);
                int iSize = rsMd.getColumnDisplaySize(iCount);

                String szNullable = "Yes";
                // Only columnNoNulls (0) shows "No"; columnNullable and columnNullableUnknown both
                // show "Yes".
                if (iNull == 0)
                {
                    szNullable = "No";
                }

                Object[] arrValues = new Object[3];

                arrValues[0] = szName;
                arrValues[1] = szType + "(" + iSize + ")";
                arrValues[2] = szNullable;

                m_arrResults.add(arrValues);

                m_logger.log("_describe()", "Detected type: " + szType + " in Column: " + szName
                        + " nullable: " + szNullable);

            }

            m_arrNames[0] = "Name";
            m_arrTypes[0] = "String";
            m_arrNames[1] = "Type";
            m_arrTypes[1] = "String";
            m_arrNames[2] = "Nullable";
            m_arrTypes[2] = "String";

            formatResultSet(); // formats the arrays
        }
        catch (Exception ex)
        {
            // The error is stored but not rethrown, so _execute carries on with its success path
            // after a failed describe.
            m_logger.warn("_describe()", ex);
            m_szError = ex.toString();
            return;
        }
        finally
        {
            m_logger.log("_describe()", "Finished");
        }
    }

    /**
     * Runs the text captured after exec/execute inside an anonymous block that first sets the
     * session's NLS language and territory through execute immediate. For "exec my_proc(1)" the
     * block reads "begin execute immediate '...'; my_proc(1); end;". Returns null on success or
     * the exception text.
     */
    private String _command()
    {
        final String szMethod = "_command()";
        CallableStatement stmt = null;
        String szBug = null; // Init

        String szQueryVM = "begin execute immediate " +
                "'ALTER SESSION SET NLS_LANGUAGE=''AMERICAN'' " + "NLS_TERRITORY= ''AMERICA'''; "
                + m_szRegExValue + "; end;";

        try
        {
            m_logger.log("_command()", "Started()");
            m_logger.log("_command()", szQueryVM);
            m_logger.log("_command()", "Creating statement");
            stmt = m_connManager.getConnectionDBC().prepareCall(szQueryVM);
            stmt.execute();
            m_bisExecute = true;
            m_logger.log("_command()", "Executed statement");
        }
        catch (Exception ex)
        {
            m_logger.warn("_command()", ex);
            szBug = ex.toString();
            return szBug;
        }
        finally
        {
            m_logger.log("_command()", "Finished()");
        }
        return szBug;
    }

    /**
     * Turns the current rows into per-column widths for the table view, kept in m_arrSize. Each
     * width is the longest header or cell text times CHAR_SIZE, or COLUMN_WIDTH when that length
     * is 0: "ID" with values up to "12345" gives 5 × 9 = 45. Null cells are skipped, unlike in
     * formatResultSet.
     */
    private void prepareResultsSize()
    {
        final String szMethod = "prepareResultsSize()";
        m_szResult = "";
        try
        {
            m_logger.log("prepareResultsSize()", "Started");
            int[] arrLength = new int[m_arrNames.length];

            for (int iCount = 0; iCount < m_arrNames.length; iCount++)
            {
                arrLength[iCount] = m_arrNames[iCount].toString().length();
            }

            for (int iCount = 0; iCount < m_arrNames.length; iCount++)
            {
                for (int iLoop = 0; iLoop < m_arrResults.size(); iLoop++)
                {
                    if (m_arrResults.get(iLoop)[iCount] == null)
                    {
                        m_logger.log("prepareResultsSize()", "null value");
                    }
                    else if (m_arrResults.get(iLoop)[iCount].toString().length() > arrLength[iCount])
                    {
                        arrLength[iCount] = m_arrResults.get(iLoop)[iCount].toString().length();
                    }
                }
            }

            for (int iCount = 0; iCount < arrLength.length; iCount++)
            {
                if (arrLength[iCount] == 0)
                {
                    arrLength[iCount] = COLUMN_WIDTH;
                    m_iTotalWidth = COLUMN_WIDTH;
                }
                else
                {
                    arrLength[iCount] = arrLength[iCount] * CHAR_SIZE;
                    m_iTotalWidth = arrLength[iCount];
                }
            }
            m_arrSize = arrLength;
        }
        catch (Exception ex)
        {
            m_logger.error("prepareResultsSize()", ex);
        }
        finally
        {
            m_logger.log("prepareResultsSize()", "Finished");
        }
    }

    private void quietlyClose(Statement stmnt)
    {
        try
        {
            stmnt.close();
        }
        catch (Exception e)
        {
        }
        stmnt = null;
    }

    /**
     * Closes the result set and then the statement, swallowing the exception from each so that one
     * failure does not stop the other.
     */
    private void quietlyClose(Statement stmnt, ResultSet rsSet)
    {
        try
        {
            rsSet.close();

        }
        catch (Exception e)
        {
        }

        try
        {
            stmnt.close();
        }
        catch (Exception e)
        {
        }
        stmnt = null;
        rsSet = null;
    }

    /**
     * True when the text holds at least one character other than space, newline, carriage return,
     * tab or backspace (0x08); used to drop blank DBMS output lines.
     */
    private boolean validateSubstring(String szSubstring)
    {
        final String szMethod = "validateSubstring()";
        boolean bFound = false;
        try
        {
            for (int iCount = 0; iCount < szSubstring.length(); iCount++)
            {
                if (szSubstring.charAt(iCount) != 0x20)
                {
                    if (szSubstring.charAt(iCount) != '\n' && szSubstring.charAt(iCount) != '\r'
                            && szSubstring.charAt(iCount) != '\t' && szSubstring.charAt(iCount) != 0x08)
                    {
                        bFound = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            m_logger.warn("validateSubstring()", ex);
        }
        return bFound;
    }

    /**
     * Picks the command type by searching the text with one regex after another, in a fixed order:
     * describe, set serveroutput, desc, execute, exec, commit, rollback. The first match wins and
     * stores its argument in m_szRegExValue. Only the serveroutput test lowercases the text, and
     * find() matches anywhere in the statement, not only at its start.
     */
    private String getSimpleCommand(String szQuery)
    {
        final String szMethod = "getSimpleCommand()";
        String szType = null;

        try
        {
            m_logger.log("getSimpleCommand()", "Started");
            Pattern r;
            String szDescribe1 = "describe\\s\\w+";
            String szDescribe2 = "desc\\s\\w+";
            String szExecute1 = "execute\\s\\w+";
            String szExecute2 = "exec\\s\\w+";
            String szServerOn = "set serveroutput (on|off)";
            String szCommit = "commit";
            String szRollback = "rollback";

            r = Pattern.compile(szDescribe1);
            Matcher m = r.matcher(szQuery);

            if (m.find())
            {
                // Skips "describe" plus the one whitespace character (9 characters) and stops at
                // the end of the identifier: "describe emp x" gives "emp". Two spaces after the
                // keyword do not match \s\w+.
                m_szRegExValue = szQuery.substring(m.start() + 9, m.end());
                m_logger.log("getSimpleCommand()", "Found describe for value: " + m_szRegExValue);
                return "describe";
            }

            r = Pattern.compile(szServerOn);
            m = r.matcher(szQuery.toLowerCase());

            if (m.find())
            {
                m_szRegExValue = m.group(1);
                m_logger.log("getSimpleCommand()", "Server output set to: " + m_szRegExValue);
                if (m_szRegExValue.equals("on"))
                {
                    return "on";
                }
                else
                {
                    return "off";
                }
            }

            r = Pattern.compile(szDescribe2);
            m = r.matcher(szQuery);

            if (m.find())
            {
                // Same as above for "desc", skipping 5 characters.
                m_szRegExValue = szQuery.substring(m.start() + 5, m.end());
                m_logger.log("getSimpleCommand()", "Found describe for value: " + m_szRegExValue);
                return "describe";
            }

            r = Pattern.compile(szExecute1);
            m = r.matcher(szQuery);

            if (m.find())
            {
                // Unlike describe, the value runs to the end of the statement, so the whole call
                // text, arguments included, reaches _command.
                m_szRegExValue = szQuery.substring(m.start() + 8);
                m_logger.log("getSimpleCommand()", "Found describe for value: " + m_szRegExValue);
                return "execute";
            }

            r = Pattern.compile(szExecute2);
            m = r.matcher(szQuery);

            if (m.find())
            {
                m_szRegExValue = szQuery.substring(m.start() + 5);
                m_logger.log("getSimpleCommand()", "Found describe for value: " + m_szRegExValue);
                return "execute";
            }

            r = Pattern.compile(szCommit);
            m = r.matcher(szQuery);

            if (m.find())
            {
                m_szRegExValue = null;
                m_logger.log("getSimpleCommand()", "Commit found");
                return "commit";
            }

            r = Pattern.compile(szRollback);
            m = r.matcher(szQuery);

            if (m.find())
            {
                m_szRegExValue = null;
                m_logger.log("getSimpleCommand()", "Rollback Found");
                return "rollback";
            }

        }
        catch (Exception ex)
        {
            m_logger.warn("getSimpleCommand()", ex);
            return null;
        }
        finally
        {

            m_logger.log("getSimpleCommand()", "Finished");

        }
        return null;
    }

    /**
     * Skips leading whitespace and comments, then tests the first remaining text,
     * case-insensitively, for commit, rollback, describe or desc. A '--' pair starts a
     * comment that runs to the end of the line. If the text is only whitespace and comments,
     * szSubQuery keeps its initial value, which matches no keyword, so false is returned.
     */
    private boolean isCommand(String szQuery)
    {
        String szSubQuery = "isCommand()";
        boolean bComment1 = false;
        boolean bComment2 = false;

        for (int iCount = 0; iCount < szQuery.length(); iCount++)
        {
            if (bComment2)
            {
                if (iCount > 0)
                {
                    if (szQuery.charAt(iCount - 1) == '*')
                    {
                        if (szQuery.charAt(iCount) == '/')
                        {
                            bComment2 = false;
                        }
                    }
                }
            }
            else
            {
                if (bComment1)
                {
                    if (szQuery.charAt(iCount) == '\n')
                    {
                        bComment1 = false;
                    }
                }
                else
                {
                    // A '-' followed by another '-' starts a line comment; the bounds check avoids
                    // reading past the last character.
                    if (szQuery.charAt(iCount) == '-' && iCount + 1 < szQuery.length() && szQuery.charAt(iCount + 1) == '-')
                    {
                        bComment1 = true;
                    }
                    else if (szQuery.charAt(iCount) == '/')
                    {
                        if (iCount + 1 < szQuery.length())
                        {
                            if (szQuery.charAt(iCount + 1) == '*')
                            {
                                bComment2 = true;
                            }
                        }
                    }
                    else if (!(szQuery.charAt(iCount) == '\n' || szQuery.charAt(iCount) == '\r'
                            || szQuery.charAt(iCount) == 0x08 || szQuery.charAt(iCount) == '\t' || szQuery
                            .charAt(iCount) == ' '))
                    {
                        // The first character outside whitespace and comments starts the text that
                        // is tested below.
                        szSubQuery = szQuery.substring(iCount);
                        break;
                    }
                }
            }
        }
        if (szSubQuery.toLowerCase().startsWith("commit")
                || szSubQuery.toLowerCase().startsWith("rollback")
                || szSubQuery.toLowerCase().startsWith("describe")
                || szSubQuery.toLowerCase().startsWith("desc"))
        {
            return true;
        }
        return false;
    }

    /**
     * Scans the text outside comments and counts BEGIN, DECLARE, END, EXCEPTION and '/'
     * characters. It returns true once at least one BEGIN and one END are found. Matching is by
     * case-insensitive prefix at any non-blank character, even inside longer words, so "sender"
     * adds one END.
     */
    private boolean isPLSQL(String szQuery)
    {
        final String szMethod = "isPLSQL()";
        boolean bComment1 = false;
        boolean bComment2 = false;

        int iBegin = 0, iDeclare = 0, iEnd = 0, iException = 0, iTermination = 0;

        try
        {
            m_logger.log("isPLSQL()", "Started");
            for (int iCount = 0; iCount < szQuery.length(); iCount++)
            {
                if (bComment2)
                {
                    if (iCount > 0)
                    {
                        if (szQuery.charAt(iCount - 1) == '*')
                        {
                            if (szQuery.charAt(iCount) == '/')
                            {
                                bComment2 = false;
                            }
                        }
                    }
                }
                else
                {
                    if (bComment1)
                    {
                        if (szQuery.charAt(iCount) == '\n')
                        {
                            bComment1 = false;
                        }
                    }
                    else
                    {
                        if (szQuery.charAt(iCount) == '-' && iCount + 1 < szQuery.length() && szQuery.charAt(iCount + 1) == '-')
                        {
                            bComment1 = true;
                        }
                        else if (szQuery.charAt(iCount) == '/')
                        {
                            if (iCount + 1 < szQuery.length())
                            {
                                if (szQuery.charAt(iCount + 1) == '*')
                                {
                                    bComment2 = true;
                                }
                                else
                                {
                                    // A '/' that does not open a comment counts as a statement
                                    // terminator; the last character of the text counts too when
                                    // it is '/'.
                                    iTermination++;
                                }
                            }
                            else
                            {
                                iTermination++;
                            }
                        }
                        else if (!(szQuery.charAt(iCount) == '\n' || szQuery.charAt(iCount) == '\r'
                                || szQuery.charAt(iCount) == 0x08 || szQuery.charAt(iCount) == '\t' || szQuery
                                .charAt(iCount) == ' '))
                        {
                            if (szQuery.charAt(iCount) == 'd' || szQuery.charAt(iCount) == 'D')
                            {
                                if (szQuery.toUpperCase().substring(iCount).startsWith("DECLARE"))
                                {
                                    iDeclare++;
                                    // Skips past the keyword; the for-loop increment then also
                                    // skips the character right after it, so "BEGIN x" resumes at
                                    // 'x'.
                                    iCount += "DECLARE".length();
                                }
                            }
                            else if (szQuery.charAt(iCount) == 'b' || szQuery.charAt(iCount) == 'B')
                            {
                                if (szQuery.toUpperCase().substring(iCount).startsWith("BEGIN"))
                                {
                                    iBegin++;
                                    iCount += "BEGIN".length();
                                }
                            }
                            else if (szQuery.charAt(iCount) == 'e' || szQuery.charAt(iCount) == 'E')
                            {
                                if (szQuery.toUpperCase().substring(iCount).startsWith("END"))
                                {
                                    iEnd++;
                                    iCount += "END".length();
                                }
                                else if (szQuery.toUpperCase().substring(iCount)
                                        .startsWith("EXCEPTION"))
                                {
                                    iException++;
                                    iCount += "EXCEPTION".length();
                                }
                            }
                        }
                    }
                }

            }
            // Only the BEGIN and END counts decide the result; iTermination is never negative, and
            // the DECLARE and EXCEPTION counts are only logged or kept.
            if (iBegin > 0 && iEnd > 0 && iTermination >= 0)
            {
                m_logger.log("isPLSQL()", "Begin: " + iBegin + " End: " + iEnd + " Declare: "
                        + iDeclare);
                m_logger.log("isPLSQL()", "Detected PL/SQL");
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            m_logger.warn("isPLSQL()", ex);
        }
        finally
        {
            m_logger.log("isPLSQL()", "Finished");
        }
        return false;
    }
}
