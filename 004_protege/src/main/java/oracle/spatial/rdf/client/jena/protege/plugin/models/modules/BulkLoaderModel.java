package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader.PipedSplitLoading;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader.ThreadFileLoaderWorker;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.Statement;

/**
 * Class for loading different kind of ontology's files
 *
 */
public class BulkLoaderModel {

    /**
     * Variable to mark the local time of the loading
     */
    private long m_lTime = 0;
    /**
     * Variable to mark the global time of the loading
     */
    private boolean m_bGlobalTime = false;
    /**
     * Variable for validation purposes
     */
    private boolean m_bValidated = false;
    /**
     * Loading flags
     */
    private String m_szFlags = null;
    /**
     * Shared logger; every public method logs "Started" and "Finished" around its work, including
     * on each early return.
     */
    private final AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Sets the flags for the loading
     *
     * @param szFlags Loading flags
     */
    public void setFlags(String szFlags) {
        // Stored as given and handed unchanged to every piped loader and worker created
        // afterwards; null is forwarded as is.
        m_szFlags = szFlags;
    }

    /**
     * Checks if exist validation problem
     *
     * @return true if no problem exist and false if some problem exist
     */
    public boolean isValidationOK() {
        // Reflects only the most recent load call. Each load sets the flag to true on entry and
        // back to false on missing input or an unknown format, so it stays false until a load has
        // run.
        return (m_bValidated);
    }

    /**
     * Split the file before loading it
     *
     * @param oracle Oracle connection
     * @param szModel Model name
     * @param szTBS Tablespace for the model
     * @param iSplits Number of splits of the file
     * @param szLang Language of the file
     * @param file File to load
     * @return Log about the loading
     */
    public String splitLoadFile(Oracle oracle, String szModel, String szTBS,
            int iSplits, String szLang, File file) {
        String szMethod = "splitLoadFile";
        m_logger.log(szMethod, "Started");
        StringBuilder sbTest = new StringBuilder();
        m_bValidated = true;
        if (m_bValidated == false) {
            m_logger.log(szMethod, "Finished");
            return (sbTest.toString());
        }

        if (file == null) {
            m_logger.log(szMethod, "Finished");
            m_bValidated = false;
            return ("Error:\nNo file selected.");
        }

        StringBuilder sb = new StringBuilder();
        // Splitting and loading both happen inside PipedSplitLoading; whatever it appends to sb
        // becomes the returned log.
        PipedSplitLoading pipes = new PipedSplitLoading(file.getAbsolutePath(),
                iSplits, szLang, m_szFlags);
        pipes.loadFile(sb, oracle, szTBS, szModel);
        m_logger.log(szMethod, "Finished");
        return (sb.toString());
    }

    /**
     * Split the set of files before loading it
     *
     * @param oracle Oracle connection
     * @param szModelName Model name
     * @param szTBS Tablespace for the model
     * @param iSplits Number of splits of the files
     * @param iThreads Number of threads to be used
     * @param fileInput Files/Directories to load
     * @param fileDir Temporal directory to keep intermediate files
     * @return Log about the loading
     */
    public String splitBulkLoad(Oracle oracle, String szModelName, String szTBS,
            int iSplits, int iThreads, File[] fileInput, File fileDir) {
        String szMethod = "splitBulkLoad()";
        String szLog = "";

        m_logger.log(szMethod, "Started");
        // Setting the flag once splitting succeeds makes bulkLoadFiles measure from the time
        // stored below, so the reported total includes the splitting step. bulkLoadFiles clears
        // the flag after reading it, so later direct calls time from their own start.
        m_lTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        m_bValidated = true;
        if (m_bValidated == false) {
            m_logger.log(szMethod, "Finished");
            return (sb.toString());
        }

        if (fileInput == null) {
            m_logger.log(szMethod, "Finished");
            m_bValidated = false;
            return ("Error:\nNo file selected.");
        }

        if (fileDir == null) {
            m_logger.log(szMethod, "Finished");
            m_bValidated = false;
            return ("Error:\nNo Temporal Directory selected.");
        }

        /**
         * Splitting the File
         */
        OntologySplitter split = new OntologySplitter();
        // Only the first entry of fileInput is split. The pieces go under fileDir and are read
        // back from its OrclTemp subdirectory.
        boolean bLoaded = split.splitFile(fileInput[0], fileDir, iSplits);
        if (bLoaded == false) {
            m_logger.log(szMethod, "Finished");
            m_bValidated = false;
            return ("File is not in a known format.\nError:\n"
                    + split.getError());
        }

        m_bGlobalTime = true;
        /**
         * Loading the Splitted Files
         */
        if (split.isQuad() == true) {
            try {
                // listFiles returns null if OrclTemp is absent, and bulkLoadFiles turns that into
                // its "No files/directory selected" error.
                File[] files = (new File(fileDir.getAbsolutePath()
                        + "/OrclTemp")).listFiles();
                // The splitter's quad detection decides the language. The two branches differ only
                // in "N-QUAD" versus "N-TRIPLE".
                szLog = bulkLoadFiles(oracle, szModelName, "N-QUAD",
                        szTBS, files, iThreads);
            } catch (Exception ex) {
                // Exceptions become the returned log text, so callers must inspect the string
                // rather than catch anything.
                m_logger.error(szMethod, ex);
                szLog = "Error:\n" + ex;
            }
        } else {
            try {
                File[] files = (new File(fileDir.getAbsolutePath()
                        + "/OrclTemp")).listFiles();
                szLog = bulkLoadFiles(oracle, szModelName, "N-TRIPLE",
                        szTBS, files, iThreads);
            } catch (Exception ex) {
                m_logger.error(szMethod, ex);
                szLog = "Error:\n" + ex;
            }
        }

        m_logger.log(szMethod, "Finished");
        return (szLog);
    }

    /**
     * Loads the files to the model according to the number of threads
     *
     * @param oracle Oracle connection
     * @param szModelName Name of the model
     * @param szLanguage File's language
     * @param szTBS Tablespace of the model
     * @param filesInput Files/Directories to load
     * @param iMaxThreads Number of threads to be launched
     * @return Log about the loading
     * @throws SQLException
     * @throws InterruptedException
     * @throws IOException
     */
    public String bulkLoadFiles(Oracle oracle, String szModelName,
            String szLanguage, String szTBS, File[] filesInput, int iMaxThreads)
            throws SQLException, InterruptedException, IOException {
        String szMethod = "LoadInParallelFiles()";
        m_logger.log(szMethod, "Started");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream psOut = new PrintStream(out); // To understand OutPut
        long lStartTime = System.currentTimeMillis();
        // When reached through splitBulkLoad, timing starts at the stored split start, so the
        // total covers splitting and loading.
        if (m_bGlobalTime == true) {
            lStartTime = m_lTime;
            m_bGlobalTime = false;
        }
        StringBuilder sb = new StringBuilder();
        m_bValidated = true;
        if (m_bValidated == false) {
            m_logger.log(szMethod, "Finished");
            return (sb.toString());
        }

        // Checking that is at least one input file/directory
        File[] files = filesInput;
        if (files == null) {
            m_logger.log(szMethod,
                    "No files/directory detected to load");
            m_bValidated = false;
            return ("Error:\nNo files/directory selected.");
        }

        // Extracting Real model name and network name
        String modelName = extractRealModelName(szModelName);
        String networkName = extractNetworkName(szModelName);

        // Each thread gets its own cloned connection and graph, so no connection is shared between
        // workers. With iMaxThreads of 0 no worker runs, the index steps fail inside their try
        // blocks, and only the timing line is returned.
        GraphOracleSem[] graphs = new GraphOracleSem[iMaxThreads];
        Oracle[] connections = new Oracle[iMaxThreads];
        // The connections are clones of the original connection
        for (int iThread = 0; iThread < iMaxThreads; iThread++) {
            connections[iThread] = new Oracle(oracle.cloneConnection());
            // The Graph is creating with the connection and the real model name
            if (networkName == null) {
                graphs[iThread] = new GraphOracleSem(connections[iThread],
                        modelName);
            } else if (networkName.equalsIgnoreCase("MDSYS")) {
                // If the network name is MDSYS it is a simple model
                graphs[iThread] = new GraphOracleSem(connections[iThread],
                        modelName, "MDSYS", null);
            } else {
                // For any other network, the owner is the connected user's name in upper case.
                graphs[iThread] = new GraphOracleSem(connections[iThread],
                        modelName, connections[iThread].getConnection().getUserName().toUpperCase(), networkName);
            }
        }

        // Droping Application Table Indexes
        try {
            m_logger.log(szMethod, "Droping Aplication Table Indexes");
            // Indexes are dropped once, through the first graph, before any worker starts, and
            // rebuilt only after every worker has joined. A failure in either step is logged and
            // the load goes on.
            graphs[0].dropApplicationTableIndex();
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        // Creation of the threads
        ThreadFileLoaderWorker[] threadExecution = new ThreadFileLoaderWorker[iMaxThreads];
        Thread[] thread = new Thread[iMaxThreads];
        for (int iThread = 0; iThread < iMaxThreads; iThread++) {
            // Every worker receives the same file array with its own index and the total count.
            // All workers write to the shared psOut, whose contents become the returned log.
            threadExecution[iThread] = new ThreadFileLoaderWorker(graphs[iThread],
                    null, files, null,
                    iThread, iMaxThreads, szLanguage, szTBS,
                    false, psOut, connections[iThread], false, m_szFlags);
            thread[iThread] = new Thread(threadExecution[iThread]);
            thread[iThread].start();
            m_logger.log(szMethod,
                    "LoadInParallel: ThreadWorker " + iThread + " running");
        }
        m_logger.log(szMethod, "LoadInParallel: All threads started");
        // Waiting for loading task to finish
        for (int iThread = 0; iThread < iMaxThreads; iThread++) {
            // Blocks until every worker ends. An interrupt here propagates as
            // InterruptedException, skipping the index rebuild and the closing of graphs.
            thread[iThread].join();
        }

        // Rebuilding Application Table Indexes
        try {
            m_logger.log(szMethod, "Rebuilding Application Table Indexes");
            graphs[0].rebuildApplicationTableIndex(8);
        } catch (Exception ex) {
            m_logger.error(szMethod, ex);
        }

        // Closing Resources
        for (int iThread = 0; iThread < iMaxThreads; iThread++) {
            graphs[iThread].close();
        }

        long lTime = System.currentTimeMillis() - lStartTime;

        m_logger.log(szMethod, "Total Loading Time: " + lTime + " ms");
        psOut.println("Total Loading Time: " + lTime + " ms");
        m_logger.log(szMethod, "Finished");
        // Decoded with the platform default charset, matching the PrintStream created without an
        // explicit encoding.
        return (out.toString());
    }

    /**
     * Validation of the loading
     *
     * @param oracle Oracle connection
     * @param szModel Name of the model
     * @param szTablespace Tablespace of the model
     * @param sb Log about the Validation
     * @return true if the bulk loading flags are valid
     */
    private boolean validateBulkLoad(Oracle oracle, String szModel,
            String szTablespace, StringBuilder sb) {
        String szMethod = "validateBulkLoad()";
        m_logger.log(szMethod, "Started");
        boolean bValidFlags = false;
        GraphOracleSem graph = null;
        Model blankModel = null;
        OracleConnection conn = null;
        Oracle oracleClone = null;

        // Extracting Real model name and network name
        String modelName = extractRealModelName(szModel);
        String networkName = extractNetworkName(szModel);

        try {
            conn = oracle.cloneConnection();
            oracleClone = new Oracle(conn);

            if (networkName == null) {
                graph = new GraphOracleSem(oracleClone, szModel);
                m_logger.log(szMethod, "simple Graph");
            } else if (networkName.equalsIgnoreCase("MDSYS")) {
                // If the network name is MDSYS it is a simple model
                graph = new GraphOracleSem(new Oracle(conn), modelName,
                        "MDSYS", null);
            } else {
                graph = new GraphOracleSem(new Oracle(conn), modelName,
                        oracleClone.getConnection().getUserName().toUpperCase(), networkName);
            }
            blankModel = ModelFactory.createDefaultModel();
            Statement s = ResourceFactory.createStatement(
                    blankModel.createResource("uri:S"),
                    blankModel.createProperty("uri:P"),
                    blankModel.createResource("uri:O"));
            blankModel.add(s);
            graph.getBulkUpdateHandler().prepareBulk(blankModel, szTablespace,
                    m_szFlags, null, null, true);
            graph.getBulkUpdateHandler().completeBulk(m_szFlags, null, true);
            bValidFlags = true;
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
            sb.append("Error:\n" + ex.toString());
        } finally {
            try {
                if (bValidFlags == true) {
                    graph.getBulkUpdateHandler().delete(blankModel.getGraph());
                    graph.commitTransaction();
                }
            } catch (Exception ex) {
                m_logger.warn(szMethod, ex);
            }
            try {
                if (graph != null) {
                    graph.close();
                }
            } catch (Exception ex) {
                m_logger.warn(szMethod, ex);
            }
        }//finally

        m_logger.log(szMethod, "Finished");
        return (bValidFlags);
    }

    /**
     * Extract the real model name without the network
     *
     * @param modelName Name of the model
     * @return Real name
     */
    private String extractRealModelName(String modelName) {
        // Returns the text after the first '#', or the whole name when there is none; "A#B#C"
        // gives "B#C". A null name gives null.
        if (modelName == null) {
            return (null);
        }
        int idx = modelName.indexOf("#");
        if (idx == -1) {
            return (modelName);
        }
        return (modelName.substring(idx + 1));
    }

    /**
     * Extract the network name without the model
     *
     * @param modelName Name of the model
     * @return Network name
     */
    private String extractNetworkName(String modelName) {
        // Returns the text before the first '#', or null without one. "#M" yields an empty network
        // name, which takes the last branch in bulkLoadFiles.
        if (modelName == null) {
            return (null);
        }
        int idx = modelName.indexOf("#");
        if (idx == -1) {
            return (null);
        }
        return (modelName.substring(0, idx));
    }
}
