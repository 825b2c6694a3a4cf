/*
 * Runnable that loads the m_iDOP piped input streams into one semantic model in parallel. run
 * picks one of three paths by language: N-QUAD goes through dataset graphs, OWL Functional Syntax
 * has its own path, and every other value takes the triple path. Each path clones the connection
 * once per stream, builds a graph on each clone, drops the application table indexes through the
 * first graph, starts one ThreadFileLoaderWorker per stream and joins them all, then completes the
 * bulk load with retries, rebuilds the indexes and closes everything. The workers' shared printed
 * output is appended to the caller's StringBuilder, and failures are appended as text rather than
 * thrown.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

import org.apache.jena.sparql.core.DatasetGraph;

/**
 * Built by PipedSplitLoading with the reading ends of its pipes and run on a thread that it joins.
 */
public class ThreadFileLoader implements Runnable
{
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();


    private Oracle m_oracle = null;
    
    /**
     * Must match the length of m_is, since every loop indexes the streams, graphs and connections
     * from 0 to m_iDOP - 1.
     */
    private int m_iDOP = 0;

    /**
     * Stream i is read by worker i; each is the reading end of a pipe fed by the splitter.
     */
    private InputStream[] m_is = null;

    /**
     * Either the caller's result or the per-attempt Auto Detect builder; this class only appends
     * to it.
     */
    private StringBuilder m_sb = null;
    
    private String m_szModelName = null;
    
	private String m_szTBS = null;

	private boolean m_bQuadInputs = false;
	
	private String m_szLang = null;
	
	/**
	 * Passed to every worker and to the final completeBulk call.
	 */
	private String m_szFlags = null;
	
	

    public ThreadFileLoader(Oracle oracle, int iDOP,
        InputStream[] is, StringBuilder sb, String szModelName,
        String szTBS, String szLang, String szFlags)
    {
        m_oracle = oracle;
        m_iDOP = iDOP;
        m_is = is;
        m_sb = sb;
        m_szModelName=szModelName;
        m_szTBS = szTBS;
        m_szLang = szLang;
        m_szFlags = szFlags;
    }	

    public void enableQuads()
    {
    	m_bQuadInputs = true;
    }
    
	private void loadUrlInputs()
	{
		
	}

    /**
     * Triple path, used for every language other than N-QUAD and OWL Functional Syntax; every
     * worker gets the format label "N-TRIPLE" whatever m_szLang holds.
     */
    private void loadInputStreams()
    {
        String szMethod = "loadInputStreams()";
        m_logger.log("loadInputStreams()", "Started");

        try
        {
            /* Get the Oracle Connections and Create the GraphOracleSem objects */
            GraphOracleSem[] graphs = new GraphOracleSem[m_iDOP];
            Oracle[] connections = new Oracle[m_iDOP];
            // All workers print into this one buffer through psOut, so their messages end up
            // together in the single text appended at the end.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream psOut = new PrintStream(out);
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                // Each worker gets its own cloned connection and a graph built on it, so no two
                // workers share a connection.
                connections[iThread] = new Oracle(m_oracle.cloneConnection());
                graphs[iThread] = createGraphOracleSem(connections[iThread]);
            }
            
            /* Drop application table indexes before loading */    
            try
            {
                // Indexes are dropped once through the first graph; a failure is only logged and
                // loading still goes ahead.
                m_logger.log("loadInputStreams()", "Droping Aplication Table Indexes");                        
                graphs[0].dropApplicationTableIndex();        
            }
            catch (Exception ex)
            {
                m_logger.error("loadInputStreams()", ex);
            }
            
            /* Start each DB thread */
            ThreadFileLoaderWorker[] threadExecution = new ThreadFileLoaderWorker[m_iDOP];
            
            Thread[] thread = new Thread[m_iDOP];
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                // Worker i gets graph i, stream i, connection i, its index and the total count;
                // every worker is started before any is joined.
                threadExecution[iThread] = new ThreadFileLoaderWorker(graphs[iThread],
                		null, null,
                    m_is[iThread], iThread, m_iDOP, "N-TRIPLE",
                    m_szTBS, true, psOut, 
                    connections[iThread], false, m_szFlags);
                thread[iThread] = new Thread(threadExecution[iThread]);
                thread[iThread].start();

                m_logger.log("loadInputStreams()",
                    "Loading in parallel Thread " + iThread + " running");                                    
            }
            m_logger.log("loadInputStreams()", "All threads started");            
            
            // All workers must have finished before the bulk load is completed below.
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                thread[iThread].join();
            }
            
            boolean bCompleted = false;
            int iCompleteTryies = 0;
            // Sleeps 500 ms before every attempt, the first included; the counter reaches 21 on
            // the 21st failure, which is above 20, so at most 21 attempts and about 10.5 s of
            // sleep run before giving up.
            while (!bCompleted)
            {
                try
                {
                    Thread.sleep(500L);
                    graphs[0].getBulkUpdateHandler().completeBulk(m_szFlags,
                        null, true);
                    bCompleted = true;
                }
                catch (Exception ex)
                {
                	m_logger.warn("loadInputStreams()", ex);
					iCompleteTryies++;
					m_logger.log("LoadQuad", "completeBulk is unavailable, waiting before retry #" + iCompleteTryies);
					if (iCompleteTryies > 20)
					{
						// Everything is closed before throwing, since the outer catch only logs
						// and appends the error.
						quietlyCloseAll(graphs, null, connections);
						throw new Exception("Error:\n" + ex.toString());
					}
                }
            }            
            
            m_logger.log("loadInputStreams()", "All threads finished");            
            
            /* Rebuild application table indexes after loading */            
            try
            {
                m_logger.log("loadInputStreams()", "Rebuilding Application Table Indexes");                                
                // A rebuild failure is only logged, so the worker output is still appended
                // afterwards.
                graphs[0].rebuildApplicationTableIndex(8);
            }
            catch (Exception ex)
            {
                m_logger.error("loadInputStreams()", ex);
            }            

            // Workers were joined above, so their output is already complete in out when it is
            // read below.
            quietlyCloseAll(graphs, null, connections);
            
            // The buffered bytes are decoded as UTF-8 before being appended.
            String szResult = new String(out.toString("UTF8"));
            /* Build the results */
            m_sb.append(szResult);
        }
        catch (Exception ex)
        {
            m_logger.error("loadInputStreams()", ex);
            m_sb.append("Error:\n" + ex);
        }

        m_logger.log("loadInputStreams()", "Finished");            
    }
    
    /**
     * Same steps as the triple path, except that every worker gets the format label "OWL".
     */
    private void loadOWLInputStreams()
    {
        String szMethod = "loadOWLInputStreams()";
        m_logger.log("loadOWLInputStreams()", "Started");

        try
        {
            /* Get the Oracle Connections and Create the GraphOracleSem objects */
            GraphOracleSem[] graphs = new GraphOracleSem[m_iDOP];
            Oracle[] connections = new Oracle[m_iDOP];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream psOut = new PrintStream(out);
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                connections[iThread] = new Oracle(m_oracle.cloneConnection());
                graphs[iThread] = createGraphOracleSem(connections[iThread]);
            }
         
            
            /* Drop application table indexes before loading */    
            try
            {
                m_logger.log("loadOWLInputStreams()", "Droping Aplication Table Indexes");                        
                graphs[0].dropApplicationTableIndex();        
            }
            catch (Exception ex)
            {
                m_logger.error("loadOWLInputStreams()", ex);
            }
            
            /* Start each DB thread */
            ThreadFileLoaderWorker[] threadExecution = new ThreadFileLoaderWorker[m_iDOP];
            
            Thread[] thread = new Thread[m_iDOP];
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                threadExecution[iThread] = new ThreadFileLoaderWorker(graphs[iThread],
                		null, null,
                    m_is[iThread], iThread, m_iDOP, "OWL",
                    m_szTBS, true, psOut, 
                    connections[iThread], false, m_szFlags);
                thread[iThread] = new Thread(threadExecution[iThread]);
                thread[iThread].start();

                m_logger.log("loadOWLInputStreams()",
                    "Loading in parallel Thread " + iThread + " running");                                    
            }
            m_logger.log("loadOWLInputStreams()", "All threads started");                        
            
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                thread[iThread].join();
            }
   

            boolean bCompleted = false;
            int iCompleteTryies = 0;
            while (!bCompleted)
            {
                try
                {
                    Thread.sleep(500L);
                    graphs[0].getBulkUpdateHandler().completeBulk(m_szFlags,
                        null, true);
                    bCompleted = true;
                }
                catch (Exception ex)
                {
                	m_logger.warn("loadOWLInputStreams()", ex);
					iCompleteTryies++;
					m_logger.log("LoadQuad", "completeBulk is unavailable, waiting before retry #" + iCompleteTryies);
					if (iCompleteTryies > 20)
					{
						quietlyCloseAll(graphs, null, connections);
						throw new Exception("Error:\n" + ex.toString());
					}
                }
            }             
            
            
            m_logger.log("loadOWLInputStreams()", "All threads finished");                    
            
            /* Rebuild application table indexes after loading */            
            try
            {
                m_logger.log("loadOWLInputStreams()", "Rebuilding Application Table Indexes");                                
                graphs[0].rebuildApplicationTableIndex(8);
            }
            catch (Exception ex)
            {
                m_logger.error("loadOWLInputStreams()", ex);
            }            

            quietlyCloseAll(graphs, null, connections);
            
            String szResult = new String(out.toString("UTF8"));
            /* Build the results */
            m_sb.append(szResult);
        }
        catch (Exception ex)
        {
            m_logger.error("loadOWLInputStreams()", ex);
            m_sb.append("Error:\n" + ex);
        }

        m_logger.log("loadOWLInputStreams()", "Finished");            
    }    
    
 
    /**
     * Quad path: each graph is also wrapped in a DatasetGraphOracleSem, workers get that dataset
     * with the quad flag set and the "N-QUADS" label, and the bulk load is completed through the
     * first dataset instead of the graph's bulk handler.
     */
    private void loadQuadInputStreams()
    {
        String szMethod = "loadQuadInputStreams()";
        m_logger.log("loadQuadInputStreams()", "Started");

        try
        {
            /* Get the Oracle Connections and Create the GraphOracleSem objects */
            GraphOracleSem[] graphs = new GraphOracleSem[m_iDOP];
            DatasetGraphOracleSem[] datasetGraph = new DatasetGraphOracleSem[m_iDOP];            
            Oracle[] connections = new Oracle[m_iDOP];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream psOut = new PrintStream(out);
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                connections[iThread] = new Oracle(m_oracle.cloneConnection());
                graphs[iThread] = createGraphOracleSem(connections[iThread]);
                // Dataset i is built from graph i, so both refer to the same connection and are
                // closed together in quietlyCloseAll.
                datasetGraph[iThread] = DatasetGraphOracleSem.createFrom(graphs[iThread]);                
            }
            
            /* Drop application table indexes before loading */    
            try
            {
                m_logger.log("loadQuadInputStreams()", "Droping Aplication Table Indexes");                        
                graphs[0].dropApplicationTableIndex();        
            }
            catch (Exception ex)
            {
                m_logger.error("loadQuadInputStreams()", ex);
            }

            /* Start each DB thread */
            ThreadFileLoaderWorker[] threadExecution = new ThreadFileLoaderWorker[m_iDOP];
            
            Thread[] thread = new Thread[m_iDOP];
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                threadExecution[iThread] = new ThreadFileLoaderWorker(graphs[iThread], 
                		datasetGraph[iThread],null,
                        m_is[iThread], iThread, m_iDOP, "N-QUADS",
                        m_szTBS, true, psOut, 
                        connections[iThread], true, m_szFlags);
                thread[iThread] = new Thread(threadExecution[iThread]);
                thread[iThread].start();

                m_logger.log("loadQuadInputStreams()",
                    "Loading in parallel Thread " + iThread + " running");                                    
            }            
            m_logger.log("loadQuadInputStreams()", "All threads started");                                
            
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                thread[iThread].join();
            }

            m_logger.log("loadQuadInputStreams()", "All threads finished");               
            
            boolean bCompleted = false;
            int iCompleteTryies = 0;
            while (!bCompleted)
            {
                try
                {
                    Thread.sleep(500L);
                    datasetGraph[0].completeBulk(m_szFlags, null, true);
                    bCompleted = true;
                }
                catch (Exception ex)
                {
                	m_logger.warn("loadQuadInputStreams()", ex);
					iCompleteTryies++;
					m_logger.log("LoadQuad", "completeBulk is unavailable, waiting before retry #" + iCompleteTryies);
					if (iCompleteTryies > 20)
					{
						// Datasets are passed here, unlike the other two paths, so they are closed
						// along with the graphs.
						quietlyCloseAll(graphs, datasetGraph, connections);
						throw new Exception("Error:\n" + ex.toString());
					}
                }
            }             
            

            
            /* Rebuild application table indexes after loading */            
            try
            {
                m_logger.log("loadQuadInputStreams()", "Rebuilding Application Table Indexes");                                        
                graphs[0].rebuildApplicationTableIndex(8);
            }
            catch (Exception ex)
            {
                m_logger.error("loadQuadInputStreams()", ex);
            }            

            quietlyCloseAll(graphs, datasetGraph, connections);
            
            String szResult = new String(out.toString("UTF8"));
            /* Build the results */
            m_sb.append(szResult);
        }
        catch (Exception ex)
        {
            m_logger.error("loadQuadInputStreams()", ex);
            m_sb.append("Error:\n" + ex);
        }

        m_logger.log("loadQuadInputStreams()", "Finished");            
    }
    
    /**
     * Graphs are closed before the connections they were built on, and datasets (null when the
     * load has none) after their graphs and before the connections.
     */
    private void quietlyCloseAll(GraphOracleSem[] graphs, DatasetGraph[] datasets, Oracle[] connections)
    {
        for (int iThread = 0; iThread < m_iDOP; iThread++)
        {
            quietlyCloseGraph(graphs[iThread]);
        }
        if (datasets != null)
        {
            for (int iThread = 0; iThread < m_iDOP; iThread++)
            {
                quietlyCloseQuads(datasets[iThread]);
            }
        }
        for (int iThread = 0; iThread < m_iDOP; iThread++)
        {
            quietlyCloseConnection(connections[iThread]);
        }
    }

    /**
     * Any exception from close, including one from a null graph, is swallowed so the remaining
     * graphs and connections still get closed; setting the parameter to null affects only this
     * method.
     */
    private void quietlyCloseGraph(GraphOracleSem graph)
    {
        try
        {
            graph.close();
            graph = null;
        }
        catch (Exception ex)
        {
            graph = null;
        }
    }
    
    /**
     * Null entries are skipped explicitly and any close error is swallowed.
     */
    private void quietlyCloseQuads(DatasetGraph graph)
    {
        try
        {
           	if(graph != null)
           		graph.close();
        }
        catch (Exception ignore)
        {
        }
        finally
        {
        	graph = null;
        }
    }    
    
    /**
     * Disposing releases the cloned connection; errors are swallowed so one failure does not stop
     * the rest of the loop in quietlyCloseAll.
     */
    private void quietlyCloseConnection(Oracle oracle)
    {
        try
        {
            oracle.dispose();
            oracle = null;
        }
        catch (Exception ex)
        {
            oracle = null;
        }
    }

    /**
     * Chooses the load path by exact, case-sensitive comparison of m_szLang; a null value throws
     * before any loading, so nothing is appended to m_sb.
     */
    @Override
    public void run()
    {
        String szMethod = "ThreadFileLoader()";
        m_logger.log("ThreadFileLoader()", "Started");    
        
        // Matches the "N-QUAD" label used by PipedSplitLoading, not the "N-QUADS" label given to
        // the workers.
        if(m_szLang.equals("N-QUAD"))
        {
            m_logger.log("ThreadFileLoader()", "Loading Quad Stream");            
        	loadQuadInputStreams();
            m_logger.log("ThreadFileLoader()", "Loaded Quad Stream");	
        }
        else if (m_szLang.equals("OWL Functional Syntax"))
        {
            m_logger.log("ThreadFileLoader()", "Loading OWL Stream");            
        	loadOWLInputStreams();
            m_logger.log("ThreadFileLoader()", "Loaded OWL Stream");
        }
        else
        {
            m_logger.log("ThreadFileLoader()", "Loading Triple Stream");        
        	loadInputStreams();	
            m_logger.log("ThreadFileLoader()", "Loaded Triple Stream");
        }

        m_logger.log("ThreadFileLoader()", "Finished");
    }

	/**
	 * Returns null when the connection or model name is null; otherwise the text is split at its
	 * first '#', so "NET#M1" gives model "M1" with "NET" as the last argument and the upper-cased
	 * connection user as the third.
	 */
	private GraphOracleSem createGraphOracleSem(Oracle oracleDBC)
			throws Exception
	{
		if (null == oracleDBC || null == m_szModelName)
		{
			return null;
		}
		GraphOracleSem graph = null;

		int idx;
		// Only the first '#' splits, so "A#B#C" yields prefix "A" and model name "B#C".
		idx = m_szModelName.indexOf("#");
		if (idx == -1)
		{
			graph = new GraphOracleSem(oracleDBC, m_szModelName);
		}
		else if (m_szModelName.substring(0, idx).equalsIgnoreCase("MDSYS"))
		{
			// the default network, as BulkLoaderModel.bulkLoadFiles does
			graph = new GraphOracleSem(oracleDBC, m_szModelName.substring(idx+1), "MDSYS", null);
		}
		else
		{
			// The owner argument is the connection's user name upper-cased, so a lower-case login
			// still matches the upper-case form.
			graph = new GraphOracleSem(oracleDBC,m_szModelName.substring(idx+1),
				oracleDBC.getConnection().getUserName().toUpperCase(),
					m_szModelName.substring(0, idx));
		}
		
		return graph;
	}
}
