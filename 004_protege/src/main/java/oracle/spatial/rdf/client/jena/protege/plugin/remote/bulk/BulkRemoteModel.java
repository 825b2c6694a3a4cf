/*
 * Loads RDF ontologies from remote URLs into an Oracle semantic model, and builds the rows of
 * repository entries that the selection dialog shows. bulkLoadUrlList clears the shared error text
 * and hands off to threadBulkLoadURL. That method reads every URL into one in-memory Jena model,
 * then clears the target model and bulk-adds the triples, and reports a failure through getError
 * instead of throwing. bulkLoadUrls instead gives a URL list to several worker threads, each with
 * its own cloned connection and graph, and returns the text the workers printed. Both load paths
 * drop the application table indexes first and rebuild them afterwards, and failures in those
 * index steps are only logged.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.remote.bulk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;

import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.ConnectionManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CSVLoader;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader.ThreadFileLoaderWorker;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.RdfUtils;

import org.apache.jena.graph.GraphUtil;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFLanguages;

public class BulkRemoteModel {

    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    /**
     * Text of the most recent failure. bulkLoadUrlList resets it to an empty string, and
     * threadBulkLoadURL fills it from the exception text, so it only describes the last call on
     * this instance.
     */
    private String m_szError;

    public String getError() {
        return m_szError;
    }

/**
 * Reads the given remote ontologies and bulk loads them into the named
 * Oracle model.
 *
 * @param szModels An array with the URLs of the ontologies to load
 * @param szName A string with the name of the model
 * @param conn The connection to load into
 * @return true if loaded, false otherwise (see getError())
 */
    public boolean bulkLoadUrlList(String[] szModels, String szName, ConnectionManager conn) {
        String szMethod = "bulkLoadUrlList()";
        boolean bLoaded = true;
        // Cleared before loading, so a true result leaves getError empty rather than still holding
        // an earlier failure.
        m_szError = "";
        try {
            m_logger.log(szMethod, "Started");
            // threadBulkLoadURL catches its own exceptions, sets m_szError and returns false. This
            // catch is a further guard that turns any exception escaping it into false, but it
            // leaves m_szError empty.
            bLoaded = threadBulkLoadURL(szModels, szName, conn);
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
            bLoaded = false;
        } finally {
            m_logger.log(szMethod, "Finished");
        }
        return bLoaded;
    }

    /**
     * Reorders each repository CSV row into the column order of the selection table. Result column
     * 0 takes CSV column 1, column 1 takes CSV column 0, column 2 takes CSV column 3 (the URL) and
     * column 3 takes CSV column 2.
     */
    public Object[][] getAvailableElements() {
        String szMethod = "getAvailableElements()";
        Object[][] arrResults = ((Object[][])null);
        try {
            m_logger.log(szMethod, "Started");
            CSVLoader loader = new CSVLoader("repository");
            Object[][] arrTemp = loader.getValues();
            // The result takes the width of the first CSV row. An empty CSV, or a row with fewer
            // than four columns, throws here or in the loop, and the catch then returns an empty
            // array.
            arrResults = new Object[arrTemp.length][arrTemp[0].length];
            for (int iCount = 0; iCount < arrTemp.length; iCount++) {
                arrResults[iCount][0] = arrTemp[iCount][1];
                arrResults[iCount][1] = arrTemp[iCount][0];
                // The prefix tested here is exactly 61 characters long, so substring(61) keeps
                // only the value after it. BulkRemoteView.getFullURI later finds the full URL
                // again by looking for the CSV entry that ends with this shortened text.
                if (arrTemp[iCount][3].toString().startsWith("http://rpc295.cs.man.ac.uk:8080/repository/download?ontology=")) {
                    arrResults[iCount][2] = arrTemp[iCount][3].toString().substring(61);
                } else {
                    arrResults[iCount][2] = arrTemp[iCount][3];
                }
                arrResults[iCount][3] = arrTemp[iCount][2];
            }
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
            // Any failure gives a 0x0 array instead of null.
            arrResults = new Object[0][0];
        } finally {
            m_logger.log(szMethod, "Finished");
        }
        return arrResults;
    }

    /**
     * Bulk load files in parallel. It supports URL loading.
     *
     * @param oracle The initiated Oracle connection
     * @param szNetworkName The semantic network name; null or MDSYS uses the
     *            default network.
     * @param szModelName The name of the model to load into
     * @param szLanguage One of the RDF languages supported by Jena.
     * @param szTBS The Oracle Tablespace to where the RDF data will be loaded
     * @param szFlags Options passed to Oracle Bulk load
     * @param urlsInput array of URLs to be loaded.
     * @param iMaxThreads The number of threads to load data in parallel.
     * @return The loading output
     * @throws SQLException
     * @throws InterruptedException
     * @throws IOException
     */
    public String bulkLoadUrls(Oracle oracle, String szNetworkName, String szModelName, String szLanguage, String szTBS,
            String szFlags, String[] urlsInput, int iMaxThreads) throws SQLException, InterruptedException, IOException {
        String szMethod = "bulkLoadUrls()";
        m_logger.log(szMethod, "Started");
        GraphOracleSem[] graphs = null;
        Oracle[] connections = null;
        // One buffer is shared by every worker thread; all of them print into psOut, and the
        // buffer's contents become the return value.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream psOut = new PrintStream(out);
        try {
            long lStartTime = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();

            boolean bValidated = true;

            if (!bValidated) {
                m_logger.log(szMethod, "Finished");
                return sb.toString();
            }

            String[] urls = urlsInput;
            // A null list returns an error message instead of throwing, so the caller has to
            // inspect the returned text.
            if (urls == null) {
                m_logger.log(szMethod, "No files/directory detected to load");
                bValidated = false;
                return "Error:\nNo url's selected.";
            } 

            // Each thread gets its own cloned connection and its own graph, so workers do not
            // share a session. With iMaxThreads of 0, no worker runs, and the index steps below
            // fail on graphs[0] and are only logged.
            graphs = new GraphOracleSem[iMaxThreads];
            connections = new Oracle[iMaxThreads];
            for (int iThread = 0; iThread < iMaxThreads; iThread++) {
                connections[iThread] = new Oracle(oracle.cloneConnection());
                // A network name other than MDSYS, compared ignoring case, selects the
                // four-argument constructor and passes the connected user name. Null or MDSYS uses
                // the two-argument form.
                if (szNetworkName != null && !szNetworkName.equalsIgnoreCase("MDSYS")) {
                    graphs[iThread] = new GraphOracleSem(connections[iThread], szModelName, oracle.getConnection()
                            .getMetaData().getUserName(), szNetworkName);
                } else {
                    graphs[iThread] = new GraphOracleSem(connections[iThread], szModelName);
                }
            }
            // The indexes are dropped once, through the first graph, before any worker starts. A
            // failure is only logged, and loading goes on.
            try {
                m_logger.log(szMethod, "Droping Aplication Table Indexes");
                graphs[0].dropApplicationTableIndex();
            } catch (Exception ex) {
                m_logger.error(szMethod, ex);
            }

            ThreadFileLoaderWorker[] threadExecution = new ThreadFileLoaderWorker[iMaxThreads];
            Thread[] thread = new Thread[iMaxThreads];
            for (int iThread = 0; iThread < iMaxThreads; iThread++) {
                // Every worker gets the whole URL list, its own index and the thread count, the
                // graph and connection made for that index, and the shared output stream.
                threadExecution[iThread] = new ThreadFileLoaderWorker(graphs[iThread], null, urlsInput,
                        iThread, iMaxThreads, szLanguage, szTBS,
                        psOut, connections[iThread], szFlags);

                thread[iThread] = new Thread(threadExecution[iThread]);
                thread[iThread].start();
                m_logger.log(szMethod, "LoadInParallel: ThreadWorker " + iThread + " running");
            }
            m_logger.log(szMethod, "LoadInParallel: All threads started");

            // join waits for all workers, so the index rebuild never overlaps a load still
            // running. An interrupt here goes to the catch below, which releases the loaders and
            // rethrows.
            for (int iThread = 0; iThread < iMaxThreads; iThread++) {
                thread[iThread].join();
            }

            try {
                m_logger.log(szMethod, "Rebuilding Application Table Indexes");
                // Rebuilt once through the first graph with argument 8; threadBulkLoadURL passes
                // its iDOP of 4 to the same call.
                graphs[0].rebuildApplicationTableIndex(8);
            } catch (Exception ex) {
                m_logger.error(szMethod, ex);
            }

            // On this path only the graphs are closed. dispose() on the cloned connections is
            // reached only through releaseLoaders in the catch.
            for (int iThread = 0; iThread < iMaxThreads; iThread++) {
                graphs[iThread].close();
            }

            long lTime = System.currentTimeMillis() - lStartTime;
            m_logger.log(szMethod, "Total Loading Time: " + lTime + " ms");
            psOut.println("Total Loading Time: " + lTime + " ms");
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
            // Releases whatever graphs and connections were created before the failure. Null slots
            // left in partly filled arrays are skipped.
            releaseLoaders(graphs, connections);
            // Passed on, so the caller reports the failure instead of partial output.
            throw ex;
        } finally {
            m_logger.log(szMethod, "Finished");
        }

        // Returns everything the workers printed to psOut plus the total time.
        return out.toString();
    }

    /**
     * Validate if a Model can be parallel loaded. If it fails, it prevents
     * throw exceptions during bulk loading
     *
     * @param oracle The oracle connection
     * @param szNetworkName Network Name
     * @param szModel Model Name
     * @param szTablespace Tablespace to load
     * @param szFlags Options passed to Oracle Bulk load
     * @param sb The Error msg buffer
     * @return true if valid. False otherwise.
     */
    private boolean validateBulkLoad(Oracle oracle, String szNetworkName, String szModel, String szTablespace,
            String szFlags, StringBuilder sb) {
        // Tests a tablespace and flag set by running a real bulk load of one throwaway triple
        // (uri:S uri:P uri:O) on a separate cloned connection. prepareBulk and completeBulk must
        // both succeed before the triple is deleted and committed in the finally block, and the
        // graph is closed either way. On failure the exception text is appended to sb after
        // "Error:" and the method returns false.
        String szMethod = "validateBulkLoad()";
        m_logger.log(szMethod, "Started");
        boolean bValidFlags = false;
        GraphOracleSem graph = null;
        Model blankModel = null;
        try {
            if (szNetworkName != null && !szNetworkName.equalsIgnoreCase("MDSYS")) {
                graph = new GraphOracleSem(new Oracle(oracle.cloneConnection()), szModel, oracle.getConnection()
                                .getMetaData().getUserName(), szNetworkName);
            } else {
                graph = new GraphOracleSem(new Oracle(oracle.cloneConnection()), szModel);
            }
            blankModel = ModelFactory.createDefaultModel();
            Statement s = ResourceFactory.createStatement(blankModel.createResource("uri:S"),
                    blankModel.createProperty("uri:P"), blankModel.createResource("uri:O"));
            blankModel.add(s);
            graph.getBulkUpdateHandler().prepareBulk(blankModel, szTablespace, szFlags, null, null, true);
            graph.getBulkUpdateHandler().completeBulk(szFlags, null, true);

            bValidFlags = true;
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
            sb.append("Error:\n" + ex.toString());
        } finally {
            try {
                // Deletion runs only when both bulk steps succeeded. The graph of blankModel
                // supplies exactly the triple to delete.
                if (bValidFlags) {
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
        }
        m_logger.log(szMethod, "Finished");
        return bValidFlags;
    }

    private void releaseLoaders(GraphOracleSem[] graphs, Oracle[] connections) {
        String szMethod = "releaseLoaders()";
        // Runs only when both arrays exist and walks connections.length slots; bulkLoadUrls
        // creates both arrays with the same length. Each close and dispose has its own try, so one
        // failure does not stop the rest from being released.
        for (int i = 0; graphs != null && connections != null && i < connections.length; i++) {
            try {
                if (graphs[i] != null) {
                    graphs[i].close();
                }
            } catch (Exception ex) {
                m_logger.warn(szMethod, ex);
            }
            try {
                if (connections[i] != null) {
                    connections[i].dispose();
                }
            } catch (Exception ex) {
                m_logger.warn(szMethod, ex);
            }
        }
    }

    private boolean threadBulkLoadURL(String[] szModels, String szValue, ConnectionManager conn) {
        String szMethod = "threadBulkLoadURL()";
        boolean bLoaded = false;
        // Degree passed to the index rebuild below.
        int iDOP = 4;
        try {
            // Every URL is parsed as RDF/XML into this one model before the database is touched. A
            // failure on any URL returns false with m_szError set, and the Oracle model is left as
            // it was. A null array throws into the outer catch. An empty array reads nothing, so
            // the target is cleared and loaded with no triples.
            Model remote = ModelFactory.createDefaultModel();
            int iCount = 0;
            while (iCount < (szModels.length)) {
                try {
                    RDFDataMgr.read(remote, szModels[iCount], RDFLanguages.RDFXML);
                    iCount++;
                } catch (Exception ex) {
                    m_logger.warn(szMethod, ex);
                    m_szError = ex.toString();
                    return false;
                }
            }
            
            // This branch always throws. The outer catch records the message in m_szError and
            // returns false.
            if (conn.isNoSQL()) {
                throw new Exception("NoSQL is being removed.");
            } else {
                m_logger.log(szMethod, "Saving Ontology to Oracle");
                ModelOracleSem oracleModel = RdfUtils.createOracleSemModel(conn.getOracleDBC(), szValue);
                // Reached only after every URL was read, so a read failure never clears the model.
                oracleModel.getGraph().clearRepository();
                try {
                    oracleModel.getGraph().dropApplicationTableIndex();
                } catch (Exception ex) {
                    m_logger.error(szMethod, ex);
                }
                try {
                    // The finally rebuilds the indexes even when addInBulk throws. That exception
                    // then goes to the outer catch, which records it and returns false.
                    oracleModel.getGraph().getBulkUpdateHandler().addInBulk(GraphUtil.findAll(remote.getGraph()), null);
                } finally {
                    try {
                        oracleModel.getGraph().rebuildApplicationTableIndex(iDOP);
                    } catch (Exception ex) {
                        m_logger.error(szMethod, ex);
                    }
                }
            }

            bLoaded = true;
            return bLoaded;
        } catch (Exception ex) {
            m_logger.warn(szMethod, ex);
            m_szError = ex.toString();
            bLoaded = false;

        }
        return bLoaded;
    }
}
