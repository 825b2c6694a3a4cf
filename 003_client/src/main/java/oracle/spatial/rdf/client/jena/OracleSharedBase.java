package oracle.spatial.rdf.client.jena;

import org.apache.jena.shared.PrefixMapping;

import java.sql.SQLException;

/**
 * Operations shared by the Oracle-backed graph and model classes: buffered writes, transactions,
 * inference and query settings.
 */
interface OracleSharedBase {
	/**
	 * For internal uses only
	 * 
	 * @return Batch size for insertion
	 */
	public int getBatchSize();

	/**
	 * For internal uses only
	 * 
	 * @return Oracle end point
	 */
	public Oracle getOracle();

	public OracleTranslator getTranslator();

	public PrefixMapping getPrefixMapping();

	/** For internal uses only */
	public void retrieveModelId() throws SQLException;

	/**
	 * Flush added data to database table.
	 * 
	 * @throws SQLException
	 */
	public void flushAdd() throws SQLException;

	/**
	 * Flush deleted data to database table.
	 * 
	 * @throws SQLException
	 */
	public void flushDelete() throws SQLException;

	/**
	 * Delete the model from Repository.
	 * 
	 * @throws SQLException
	 */
	public void clearRepository() throws SQLException;

	/**
	 * Commit the transaction to the repository.
	 * 
	 * @throws SQLException
	 */
	public void commitTransaction() throws SQLException;

	/**
	 * Abort the transaction, and discard all changes since the last commit.
	 * 
	 * @throws SQLException
	 */
	public void rollbackTransaction() throws SQLException;

	public String getModelName();

	public boolean getQueryInferenceGraphOnly();

	public boolean getKeepBlankNodeFidel();

	public boolean isClosed();

	public boolean isReadOnly();

	public void closeWithoutCommit();

	/**
	 * Sets degree of parallelism
	 * 
	 * @param dop
	 *            :
	 *            <ol>
	 *            <li> 0 : dop = No hint </li>
	 *            <li> 1 : dop = 1 </li>
	 *            <li> 2 : dop = partitions of the application table </li>
	 *            <li> &gt; 2 : dop = value </li>
	 *            </ol>
	 */
	public void setDOP(int dop);

	/**
	 * Returns the code set by setDOP, with 0 to 2 carrying the special meanings listed there.
	 */
	public int getDOP();

    /**
     * Sets query fetch size
     * 
     * @param fetchSize :
     *            number of rows retrieved on every fetch
     */
    public void setQueryFetchSize(int fetchSize);

    /**
     * Number of rows taken per fetch, as set by setQueryFetchSize.
     */
    public int getQueryFetchSize();

	public int getModelID();

	public long getInferredGraphSize();

	public void performInference() throws SQLException;

	public void performInference(String rulebase) throws SQLException;

	/**
	 * The overloads differ only in whether a rulebase and extra options are given.
	 */
	public void performInference(String rulebase, String extraOptions)
			throws SQLException;

	public void setInferenceOption(String option);

	public String getInferenceOption();

	public String getApplicationTableName();

	public void dropApplicationTableIndex() throws SQLException;

	public void setQueryInferenceGraphOnly(boolean val);

	public int getStatusForEntailedGraph() throws SQLException;

	public void deleteInference() throws SQLException;

	public String getVMName();

	public boolean hasVirtualModel();

	/**
	 * Appends to sb rather than returning a string.
	 */
	public void addModelsAndEntailment(StringBuilder sb,
			boolean useModelName, boolean queryInferredGraph);

	public String getImplicitBulkLoadFlags();

	public void setImplicitBulkLoadFlags(String flags);

	public StatusListener getImplicitBulkLoadListener();

	public void setImplicitBulkLoadListener(StatusListener listener);

	public Attachment getAttachment();

	public boolean getUseSessionParams();

	public void setUseSessionParams(boolean b);	
}
