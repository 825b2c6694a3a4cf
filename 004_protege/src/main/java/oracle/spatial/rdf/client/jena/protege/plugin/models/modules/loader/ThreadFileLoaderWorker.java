/*
 * Loads RDF data into an Oracle graph through the bulk-load API, with one Runnable worker per
 * thread, from local files, from URLs, or from one shared input stream. The constructor chosen
 * sets the mode, and run() then either loads the stream once or strides through the file or URL
 * array, starting at the thread id and stepping by the thread count, so workers with distinct ids
 * cover disjoint items. Each array item goes through prepareBulk into a per-thread staging table,
 * then completeBulk with retries, and a text report is printed to the given stream. The staging
 * table name in m_TempTable is shared state: run() sets it per item, and every load method and the
 * truncate and drop helpers read it.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;

import oracle.spatial.rdf.client.jena.DatasetGraphOracleSem;
import oracle.spatial.rdf.client.jena.GraphOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.StatusListener;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.MemoryManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CompressUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.DatabaseModelsUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.OWLFunctionalLoader;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;

/**
 * Worker that loads files, URLs or piped input into Oracle using bulk load.
 * 
 */
public class ThreadFileLoaderWorker implements Runnable {

	private String[] m_arrURLS = null; // Array of URLs to load

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance(); // The
																		// debug
																		// logger
																		// to use

	private GraphOracleSem m_graph = null; // The graph object to modify

	private File[] m_files = null; // File array to operate on

	private InputStream m_is = null; // Input stream

	private int m_iThreadID = -1; // Current worker thread Id

	private int m_iMaxThreads = -1; // Maximum thread count for the current
									// environment

	private String m_szLang = null; // Language to use for loading data

	private String m_szTBS = null; // Tablespace to use when loading data

	private boolean m_bPipedLoad = false; // Should this loader use pipes to load

	/**
	 * Receives each item's report text from run() and is handed to every ListenerLog, which prints
	 * illegal statements to it.
	 */
	private PrintStream m_psOut = null;

	/**
	 * Staging table for the current item. run() sets it to "P4_<id>_BLH" before each file or URL
	 * and to null in piped mode, and the helpers also work on a second table with "_" appended to
	 * this name.
	 */
	private String m_TempTable = "";

	/**
	 * Supplies the connection on which the staging tables are truncated and dropped.
	 */
	private Oracle m_oracle = null;

	/**
	 * Together with m_bPipedLoad, chooses N-Quads loading over triple loading for the piped
	 * stream; the URL constructor forces it false.
	 */
	private boolean m_bPipedQuads = false;

	/**
	 * Read only on the piped N-Quads path; loadQuad builds and closes its own dataset graph from
	 * m_graph instead.
	 */
	private DatasetGraphOracleSem m_datasetGraph = null;

	/**
	 * Passed unchanged to every prepareBulk and completeBulk call.
	 */
	private String m_szFlags = null;

	private MemoryManager m_mMemoryManager = null;

	/**
	 * Set only by the URL constructor. run() checks it first, so in URL mode the piped flags,
	 * m_files and m_is are never read.
	 */
	private boolean m_urlsLoading = false;
	
	// Utils 
	private final CompressUtils m_unZip = new CompressUtils();
	private final DatabaseModelsUtils databaseUtils = new DatabaseModelsUtils();

	/**
	 * @param graph
	 *            The graph object to modify
	 * @param datasetGraph
	 * @param files
	 *            File array to operate on
	 * @param is
	 *            Input stream
	 * @param iThreadID
	 *            Current worker thread Id
	 * @param iMaxThreads
	 *            Maximum thread count for the current environment
	 * @param szLang
	 *            Language to use for loading data
	 * @param szTBS
	 *            Tablespace to use when loading data
	 * @param bPipedLoad
	 *            Should this loader use pipes to load
	 */
	public ThreadFileLoaderWorker(GraphOracleSem graph,
			DatasetGraphOracleSem datasetGraph, File[] files, InputStream is,
			int iThreadID, int iMaxThreads, String szLang, String szTBS,
			boolean bPipedLoad, PrintStream psOut, Oracle oracle,
			boolean bPipedQuads, String szFlags) {

		// Assign Member Variables
		this.m_graph = graph;
		this.m_datasetGraph = datasetGraph;
		this.m_files = files;
		this.m_is = is;
		this.m_iThreadID = iThreadID;
		this.m_iMaxThreads = iMaxThreads;
		this.m_szLang = szLang;
		this.m_szTBS = szTBS;
		this.m_bPipedLoad = bPipedLoad;
		this.m_psOut = psOut;
		this.m_oracle = oracle;
		this.m_bPipedQuads = bPipedQuads;
		this.m_szFlags = szFlags;
		// Each worker owns its MemoryManager, which run() calls when an OutOfMemoryError is
		// caught.
		this.m_mMemoryManager = new MemoryManager();
	}

	/**
	 * @param graph
	 *            The graph object to modify
	 * @param datasetGraph
	 * @param urls
	 *            URL array to operate on
	 * @param iThreadID
	 *            Current worker thread Id
	 * @param iMaxThreads
	 *            Maximum thread count for the current environment
	 * @param szLang
	 *            Language to use for loading data
	 */
	public ThreadFileLoaderWorker(GraphOracleSem graph,
			DatasetGraphOracleSem datasetGraph, String[] urls, int iThreadID,
			int iMaxThreads, String szLang, String szTBS, PrintStream psOut,
			Oracle oracle, String szFlags) {

		// Assign Member Variables
		this.m_arrURLS = urls;
		this.m_graph = graph;
		this.m_datasetGraph = datasetGraph;
		this.m_urlsLoading = true;
		this.m_iThreadID = iThreadID;
		this.m_iMaxThreads = iMaxThreads;
		this.m_szLang = szLang;
		this.m_szTBS = szTBS;
		// URL loading never pipes, so both piped flags are cleared here.
		this.m_bPipedLoad = false;
		this.m_psOut = psOut;
		this.m_oracle = oracle;
		this.m_bPipedQuads = false;
		this.m_szFlags = szFlags;
		this.m_mMemoryManager = new MemoryManager();
	}

	/**
	 * Returns the thread name
	 * 
	 * @return Returns the thread name
	 */
	public String getName() {
		// Built from the thread id and used only in log text; it neither reads nor sets the name
		// of the executing Thread.
		return "ThreadWorker" + m_iThreadID;
	}

	/**
	 * Empties both staging tables, m_TempTable and m_TempTable + "_", so rows from an earlier
	 * attempt, such as a failed format during auto detection, do not carry into the next
	 * prepareBulk. A failure is logged and not rethrown.
	 */
	private void truncateStagingTable() {
		try {
			databaseUtils.quietlyTruncateTable(m_oracle.getConnection(),m_TempTable);
			databaseUtils.quietlyTruncateTable(m_oracle.getConnection(),m_TempTable + "_");
		} catch (Exception ex) {
			m_logger.warn("truncateStagingTable()", ex);
		}
	}

	/**
	 * Empties and then drops both staging tables. The drop sits in its own try block, so an
	 * exception while truncating does not stop the drop from being attempted. run() calls this
	 * before each item and once after its loop.
	 */
	private void deleteStagingTable() {
		try {
			databaseUtils.quietlyTruncateTable(m_oracle.getConnection(),m_TempTable);
			databaseUtils.quietlyTruncateTable(m_oracle.getConnection(),m_TempTable + "_");
		} catch (Exception ex) {
			m_logger.warn("deleteStagingTable()", ex);
		}

		try {
			databaseUtils.quietlyDropTable(m_oracle.getConnection(),m_TempTable);
			databaseUtils.quietlyDropTable(m_oracle.getConnection(),m_TempTable + "_");
		} catch (Exception ex) {
			m_logger.warn("deleteStagingTable()", ex);
		}

	}

	/**
	 * Tries each known format in turn until one loads the file.
	 */
	private String autoDetectLoading(File file, long lTime) {

		final String szMethod = "autoDetectLoading()";

		String szInfo = "";

		m_logger.log(szMethod, "Started");

		m_logger.log("autoDetectLoading()",
				"ThreadWorker: Thread [" + getName() + "] Auto Detect Lang ");
		// Formats are tried in a fixed order: N-TRIPLE, RDF/XML, OWL/XML, Turtle, TriG, OWL
		// Functional, then N-Quads. Only a thrown exception moves on to the next format. A loader
		// that returns normally ends the search, even when it returns an "Error:" text after its
		// retries run out.
		boolean bLoaded = false;

		// Try N-Triple
		try {
			m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
					+ getName() + "] using: N-TRIPLE");
			// Each attempt gets the same lTime, so the reported loading time also counts the
			// earlier failed attempts.
			szInfo += loadFile(file, "N-TRIPLE", lTime);
			bLoaded = true;
		} catch (Exception ex) {
			m_logger.log(
					"autoDetectLoading()",
					"ThreadWorker: Thread [" + getName()
							+ "] file is not in N-TRIPLE");
			bLoaded = false;
		}

		// Try RDF/XML
		if (!bLoaded) {
			try {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] using: RDF/XML");
				szInfo += loadFile(file, "RDF/XML", lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log(
						"autoDetectLoading()",
						"ThreadWorker: Thread [" + getName()
								+ "] file is not in RDF/XML");
				bLoaded = false;
			}
		}

		// Try OWL/XML
		if (!bLoaded) {
			try {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] using: OWL/XML");
				szInfo += loadFile(file, "OWL/XML", lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log(
						"autoDetectLoading()",
						"ThreadWorker: Thread [" + getName()
								+ "] file is not in OWL/XML");
				bLoaded = false;
			}
		}

		// Try Turtle
		if (!bLoaded) {
			try {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] using: Turtle");
				szInfo += loadFile(file, "Turtle", lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log(
						"autoDetectLoading()",
						"ThreadWorker: Thread [" + getName()
								+ "] file is not in Turtle");
				bLoaded = false;
			}
		}

		// Try TriG
		if (!bLoaded) {
			try {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] using: TriG");
				szInfo += loadFile(file, "TriG", lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log(
						"autoDetectLoading()",
						"ThreadWorker: Thread [" + getName()
								+ "] file is not in TriG");
				bLoaded = false;
			}
		}

		// Try OWL Functional
		if (!bLoaded) {
			try {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] using: OWL Functional Syntax");
				// This attempt reads the file through the functional-syntax translator rather than
				// naming a bulk parser format.
				szInfo += loadOWL(file, lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] file is not in OWL Functional Syntax");
				bLoaded = false;
			}
		}

		// Try NQuad
		if (!bLoaded) {
			try {
				m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
						+ getName() + "] using: N-Quads");
				// loadQuad drops the staging tables before its own load, unlike the triple
				// loaders, which only truncate them.
				szInfo += loadQuad(file, lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log(
						"autoDetectLoading()",
						"ThreadWorker: Thread [" + getName()
								+ "] file is not in N-Quads");
				bLoaded = false;
			}
		}

		// Reached only when all seven attempts threw. szInfo is still empty here, because a
		// throwing loader appends nothing.
		if (!bLoaded) {
			m_logger.log("autoDetectLoading()", "ThreadWorker: Thread ["
					+ getName() + "] error: file is not in a known format");
			szInfo += "File " + file.getName()
					+ " is not in a known format and was not loaded";
		}

		m_logger.log(szMethod, "Finished");
		return szInfo;
	}

	/**
	 * Tries each known format in turn until one loads the URL.
	 */
	private String autoDetectLoading(String url, long lTime) {
		final String szMethod = "autoDetectLoading()";
		String szInfo = "";
		m_logger.log(szMethod, "Started");
		m_logger.log("autoDetectLoading()",
				"ThreadWorker: Thread [" + getName() + "] Auto Detect Lang ");
		// URLs get only two attempts: loadURL, which passes no format to prepareBulk, and then the
		// OWL functional translator.
		boolean bLoaded;

		// Try N-Triple
		try {
			m_logger.log(szMethod, "ThreadWorker: Thread [" + getName()
					+ "] using: Triples");
			szInfo += loadURL(url, lTime);
			bLoaded = true;
		} catch (Exception ex) {
			m_logger.log(
					szMethod,
					"ThreadWorker: Thread [" + getName()
							+ "] file is not in N-TRIPLE");
			bLoaded = false;
		}

		// Try OWL Functional
		if (!bLoaded) {
			try {
				m_logger.log(szMethod, "ThreadWorker: Thread [" + getName()
						+ "] using: OWL Functional Syntax");
				szInfo += loadOWLUrl(url, lTime);
				bLoaded = true;
			} catch (Exception ex) {
				m_logger.log(szMethod, "ThreadWorker: Thread [" + getName()
						+ "] file is not in OWL Functional Syntax");
				bLoaded = false;
			}
		}

		if (!bLoaded) {
			m_logger.log(szMethod, "ThreadWorker: Thread [" + getName()
					+ "] error: file is not in a known format");
			szInfo += "File " + url
					+ " is not in a known format and was not loaded";
		}

		m_logger.log(szMethod, "Finished");
		return szInfo;

	}

	/**
	 * Loads Functional format input file.
	 * 
	 * @param file
	 *            the file of the Functional syntax graph to be loaded
	 * @throws Exception
	 */
	private String loadOWL(File file, long lTime) throws Exception {
		final String szMethod = "loadOWL()";
		m_logger.log("loadOWL()", "Started");
		String szInfo = "";

		// The functional-syntax input is translated into a stream that prepareBulk below reads as
		// N-TRIPLE. Try-with-resources closes both streams, including on the early error return.
		try (InputStream is = m_unZip.getInputStream(file);
				// Wrap the reader for translation
				InputStream in = new OWLFunctionalLoader().loadOWLFunctionalInput(is)) {

		boolean bCompleted = false;
		int iCompleteTryies = 0;

		truncateStagingTable();
		m_graph.getBulkUpdateHandler().prepareBulk(in, "http://base.com/",
				"N-TRIPLE", m_szTBS, m_szFlags, new ListenerLog(m_psOut),
				m_TempTable);
		// completeBulk is retried with a 500 ms sleep before every attempt, the first included.
		// The counter reaches 21 on the twenty-first failure, so at most 21 attempts and about
		// 10.5 s of sleep pass before an "Error:" text is returned instead of an exception.
		while (!bCompleted) {
			try {
				Thread.sleep(500);
				m_graph.getBulkUpdateHandler().completeBulk(m_szFlags,
						m_TempTable, true);
				bCompleted = true;
			} catch (Exception ex) {
				m_logger.warn("loadOWL", ex);
				++iCompleteTryies;
				m_logger.log("LoadQuad",
						"completeBulk is unavailable, waiting before retry #"
								+ iCompleteTryies);
				if (iCompleteTryies > 20) {
					m_logger.log("loadOWL()", "Finished");
					return "Error:\n" + ex.toString();
				}

			}
		}
		}

		// Measured from lTime, the caller's start time, not from the start of this method.
		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded " + file.getName() + " using: OWL Functional Syntax\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";

		m_logger.log("loadOWL()", "Finished");

		return szInfo;
	}

	/**
	 * Loads Functional format input from a URL.
	 * 
	 * @param szURL
	 *            the URL of the Functional syntax graph to be loaded
	 * @throws Exception
	 */
	private String loadOWLUrl(String szURL, long lTime) throws Exception {
		final String szMethod = "loadOWLUrl()";
		m_logger.log("loadOWLUrl()", "Started");
		String szInfo = "";

		// A malformed string throws MalformedURLException here, before the staging tables are
		// truncated.
		URL url = new URL(szURL);

		// Wrap the reader for translation
		try (InputStream in = new OWLFunctionalLoader().loadOWLFunctional(url)) {

		boolean bCompleted = false;
		int iCompleteTryies = 0;

		truncateStagingTable();
		m_graph.getBulkUpdateHandler().prepareBulk(in, "http://base.com/",
				"N-TRIPLE", m_szTBS, m_szFlags, new ListenerLog(m_psOut),
				m_TempTable);
		// Same retry rule as loadOWL: at most 21 completeBulk attempts, each after a 500 ms sleep.
		while (!bCompleted) {
			try {
				Thread.sleep(500);
				m_graph.getBulkUpdateHandler().completeBulk(m_szFlags,
						m_TempTable, true);
				bCompleted = true;
			} catch (Exception ex) {
				m_logger.warn("loadOWL", ex);
				++iCompleteTryies;
				m_logger.log("LoadQuad",
						"completeBulk is unavailable, waiting before retry #"
								+ iCompleteTryies);
				if (iCompleteTryies > 20) {
					m_logger.log("loadOWLUrl()", "Finished");
					return "Error:\n" + ex.toString();
				}

			}
		}
		}

		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded " + szURL + " using: OWL Functional Syntax\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";

		m_logger.log("loadOWLUrl()", "Finished");
		return szInfo;
	}

	/**
	 * Loads an N-Quads file through a dataset graph built from m_graph. Unlike the triple loaders,
	 * it drops the staging tables first. It closes its dataset graph in the finally block whether
	 * loading succeeds, returns an error text or throws, and a close failure is only logged.
	 */
	private String loadQuad(File file, long lTime) throws Exception {
		final String szMethod = "loadQuad()";
		m_logger.log(szMethod, "Started");
		String szInfo = "";

		boolean bCompleted = false;
		int iCompleteTryies = 0;

		deleteStagingTable();

		DatasetGraphOracleSem datasetGraph = DatasetGraphOracleSem.createFrom(m_graph);
		try (InputStream in = m_unZip.getInputStream(file)) {
		
		datasetGraph.prepareBulk(in, "", "N-QUADS", m_szTBS, m_szFlags,
				new ListenerLog(m_psOut), m_TempTable, false);
		while (!bCompleted) {
			try {
				Thread.sleep(500);
				datasetGraph.completeBulk(m_szFlags,m_TempTable, true);
				bCompleted = true;
			} catch (Exception ex) {
				m_logger.warn("loadQUAD", ex);
				++iCompleteTryies;
				m_logger.log("LoadQuad",
						"completeBulk is unavailable, waiting before retry #"
								+ iCompleteTryies);
				if (iCompleteTryies > 20) {
					m_logger.log(szMethod, "Finished");
					return "Error:\n" + ex.toString();
				}

			}
		}
		} finally {
		try {
			datasetGraph.close();
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
		}
		}

		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded " + file.getName() + " using: N-Quads\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";

		m_logger.log(szMethod, "Finished");
		return szInfo;
	}

	/**
	 * Loads a URL by handing it directly to prepareBulk, which gets no format argument here. It
	 * then completes the bulk load with the same 21-attempt retry loop as the file loaders.
	 */
	private String loadURL(final String szURL, long lTime) throws Exception {
		final String szMethod = "loadURL()";
		m_logger.log(szMethod, "Started");

		URL url = new URL(szURL);
		String szInfo = "";

		boolean bCompleted = false;
		int iCompleteTryies = 0;

		truncateStagingTable();
		m_graph.getBulkUpdateHandler().prepareBulk(url, m_szTBS, m_szFlags,
				new ListenerLog(m_psOut), m_TempTable);
		while (!bCompleted) {
			try {
				Thread.sleep(500);
				m_graph.getBulkUpdateHandler().completeBulk(m_szFlags,
						m_TempTable, true);
				bCompleted = true;
			} catch (Exception ex) {
				m_logger.warn("loadFile", ex);
				++iCompleteTryies;
				m_logger.log(szMethod,
						"completeBulk is unavailable, waiting before retry #"
								+ iCompleteTryies);
				if (iCompleteTryies > 20) {
					m_logger.log(szMethod, "Finished");
					return "Error:\n" + ex.toString();
				}

			}
		}

		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded " + szURL + "\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";

		m_logger.log(szMethod, "Finished");
		return szInfo;
	}

	/**
	 * Loads one file in the named bulk-load format. The stream from CompressUtils is opened before
	 * the try, so the finally block closes it on every later path, including the early return when
	 * completeBulk keeps failing.
	 */
	private String loadFile(File file, String szLang, long lTime)
			throws Exception {
		final String szMethod = "loadFile()";
		m_logger.log(szMethod, "Started");
		// Create a file input stream for the file to be loaded
		InputStream in = m_unZip.getInputStream(file);

		String szInfo = "";

		boolean bCompleted = false;
		int iCompleteTryies = 0;

		try {
		truncateStagingTable();
		m_graph.getBulkUpdateHandler().prepareBulk(in, "http://base.com/",
				szLang, m_szTBS, m_szFlags, new ListenerLog(m_psOut),
				m_TempTable);
		while (!bCompleted) {
			try {
				Thread.sleep(500);
				m_graph.getBulkUpdateHandler().completeBulk(m_szFlags,
						m_TempTable, true);
				bCompleted = true;
			} catch (Exception ex) {
				m_logger.warn("loadFile", ex);
				++iCompleteTryies;
				m_logger.log("LoadQuad",
						"completeBulk is unavailable, waiting before retry #"
								+ iCompleteTryies);
				// Worked case: failures 1 to 20 raise the count to 20 and the loop goes on; the
				// 21st failure makes it 21 and returns.
				if (iCompleteTryies > 20)
                                {
                                      m_logger.log(szMethod, "Finished");
                                    return "Error:\n" + ex.toString();
                                }
			}
		}
		} finally {
			in.close();
		}

		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded " + file.getName() + " using: " + szLang + "\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";

		m_logger.log(szMethod, "Finished");

		return szInfo;
	}

	/**
	 * Piped triple load. Only prepareBulk is called, with no completeBulk step, and m_TempTable is
	 * null here because run() clears it for piped loading. An exception from prepareBulk becomes a
	 * returned message instead of propagating.
	 */
	private String loadInputStream(InputStream is, String szLang, long lTime)
			throws Exception {
		final String szMethod = "loadInputStream()";
		String szInfo = "";
		m_logger.log("loadInputStream()", "Started");

		// OWL input arrives already translated to N-Triples
		String szFormat = szLang;
		m_logger.log("loadInputStream()", "Using Pipes");

		if (szLang.equals("OWL")) {
			szFormat = "N-TRIPLE";
		}

		try {
			m_graph.getBulkUpdateHandler().prepareBulk(is, "http://base.com/",
					szFormat, m_szTBS, m_szFlags, new ListenerLog(m_psOut),
					m_TempTable);
		} catch (Exception ex) {
			m_logger.error("loadInputStream()", ex);
			m_logger.log("loadInputStream()", "Finished");
			// Thread numbers in messages are one-based, so thread id 0 reports as Thread1.
			return "Error prevented Thread" + (m_iThreadID + 1)
					+ " from loading data";
		}

		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded Thread" + (m_iThreadID + 1) + " using: " + szLang
				+ "\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";

		m_logger.log("loadInputStream()", "Finished");
		return szInfo;
	}

	/**
	 * Piped N-Quads load into the dataset graph given to the constructor, with a null staging
	 * table name and no completeBulk call; the dataset graph is not closed here. szLang only
	 * appears in the report text.
	 */
	private String loadQuadInputStream(InputStream is, String szLang,
			long lTime) throws Exception {
		final String szMethod = "loadQuadInputStream()";
		String szInfo = "";
		m_logger.log(szMethod, "Started");

		try {
			m_datasetGraph.prepareBulk(is, "", "N-QUADS", m_szTBS, m_szFlags,
					new ListenerLog(m_psOut), null, false);
		} catch (Exception ex) {
			m_logger.error(szMethod, ex);
			m_logger.log(szMethod, "Finished");
			return "Error prevented Thread" + (m_iThreadID + 1)
					+ " from loading data\n";
		}

		double dTotalTime = System.currentTimeMillis() - lTime;
		szInfo += "Loaded Thread" + (m_iThreadID + 1) + " using: " + szLang
				+ "\n";
		szInfo += "Loading Time: " + dTotalTime + " ms";
		m_logger.log(szMethod, "Finished");
		return szInfo;
	}

	/**
	 * Chooses one of three paths: URLs, a piped stream, or complete files. Array items are handed
	 * out round-robin: thread 1 of 3 over 7 files handles indices 1 and 4. Each item's report or
	 * error text is printed to m_psOut before the next item starts, so one failing item does not
	 * stop the others.
	 */
	@Override
	public void run() {
		final String szMethod = "ThreadFileLoaderWorker()";
		m_logger.log(szMethod, "Started");
		// Only the piped paths use this start time; each array item takes its own lStartTime.
		long lTime = System.currentTimeMillis();
		m_logger.log(szMethod, "Checking loading strategy");

		// URLs
		if (m_urlsLoading) {

			m_logger.log(szMethod, "Loading URLS");

			for (int iFileCount = m_iThreadID; iFileCount < m_arrURLS.length; iFileCount += m_iMaxThreads) {
				// The name depends only on the thread id, so this worker reuses one table across
				// its items, and workers with different ids get different tables.
				m_TempTable = "P4_" + m_iThreadID + "_BLH";

				final String url = m_arrURLS[iFileCount];
				String szInfo = "Loading File: " + url + "\n";
				final long lStartTime = System.currentTimeMillis();

				// Drops any tables left by the previous item or an earlier run before this item is
				// loaded.
				deleteStagingTable();
				try {
					if ("Auto Detect".equals(m_szLang)) {
						// Try and detect the language
						szInfo += autoDetectLoading(url, lStartTime);

					} else {

						if ("OWL Functional Syntax".equals(m_szLang)) {
							szInfo += loadOWLUrl(url, lStartTime);
						} else {
							szInfo += loadURL(url, lStartTime);

						}

					}

				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
					// The heap handler runs and the error message goes into the report.
					m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
					szInfo += e.getMessage();
				} catch (Exception ex) {
					m_logger.log(szMethod, "ThreadWorker: Thread ["
							+ getName() + "] error " + ex.getMessage());

					// Any exception, whatever its cause, is reported with this format message.
					szInfo += "URL " + url
							+ " is not in a known format and was not loaded";
				}
				m_psOut.println(szInfo);

				m_logger.log(
						szMethod,
						"ThreadWorker: Thread [" + getName() + "] done to "
								+ iFileCount + ", url = " + url + " in (ms) "
								+ (System.currentTimeMillis() - lStartTime));
			}

			// Removes the staging tables of the last URL; it also runs when this worker received
			// no URLs.
			deleteStagingTable();

		} else {

			// Files
			if (m_bPipedLoad) {

				m_logger.log(szMethod, "Using Pipes");

				// Are we using quads
				if (m_bPipedQuads) {
					try {
						m_logger.log(szMethod, "Loading Quads");
						// Piped loads pass a null staging table name to prepareBulk.
						m_TempTable = null;
						String szResult = loadQuadInputStream(m_is, m_szLang,
								lTime);

						m_psOut.println(szResult);
					} catch (OutOfMemoryError e) {
						m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
					} catch (Exception ex) {
						m_logger.error(szMethod, ex);
					}
				} else {

					try {
						m_logger.log(szMethod, "Loading Triples");
						m_TempTable = null;
						String szResult = loadInputStream(m_is, m_szLang, lTime);
						m_psOut.println(szResult);
					} catch (OutOfMemoryError e) {
						m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
					} catch (Exception ex) {
						m_logger.error(szMethod, ex);
					}
				}
			} else {

				m_logger.log(szMethod, "Loading Complete Files");

				for (int iFileCount = m_iThreadID; iFileCount < m_files.length; iFileCount += m_iMaxThreads) {
					m_TempTable = "P4_" + m_iThreadID + "_BLH";

					final File file = m_files[iFileCount];
					String szInfo = "Loading File: " + file.getName() + "\n";
					final long lStartTime = System.currentTimeMillis();

					deleteStagingTable();
					try {

						// The names tested here are "Auto Detect", "OWL Functional Syntax" and
						// "N-QUAD"; any other value is passed to loadFile as the bulk-load format.
						if ("Auto Detect".equals(m_szLang)) {
							// Try and detect the language
							szInfo += autoDetectLoading(file, lStartTime);

						} else if ("OWL Functional Syntax".equals(m_szLang)) {
							szInfo += loadOWL(file, lStartTime);
						} else if ("N-QUAD".equals(m_szLang)) {
							szInfo += loadQuad(file, lStartTime);
						} else {
							szInfo += loadFile(file, m_szLang, lStartTime);

						}

					} catch (OutOfMemoryError e) {
						m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
						szInfo += e.getMessage();
					} catch (Exception ex) {
						m_logger.log(szMethod, "ThreadWorker: Thread ["
								+ getName() + "] error " + ex.getMessage());

						szInfo += "File " + file.getName()
								+ " is not in a known format and was not loaded";
					}
					m_psOut.println(szInfo);

					m_logger.log(
							szMethod,
							"ThreadWorker: Thread [" + getName() + "] done to "
									+ iFileCount + ", file = "
									+ file.toString() + " in (ms) "
									+ (System.currentTimeMillis() - lStartTime));
				}

				// Final cleanup after the last file this worker handled.
				deleteStagingTable();
			}
		}// End of Loading files

		m_logger.log(szMethod, "Finished");
	}

	/**
	 * Status callback given to each prepareBulk call. It prints nothing for progress:
	 * statusChanged only moves lLastBatch forward once the count has grown by at least 10000 since
	 * the last recorded value. For example, a count of 9999 leaves it at 0, and 10000 sets it to
	 * 10000.
	 */
	class ListenerLog implements StatusListener {

		private PrintStream m_ps = null;
		private long lLastBatch = 0;

		public ListenerLog(PrintStream ps) {
			this.m_ps = ps;
		}

		public PrintStream getReport() {
			return m_ps;
		}

		@Override
		public void statusChanged(long count) {

			if (count - lLastBatch >= 10000L) {
				lLastBatch = count;
			}
		}

		/**
		 * Prints the object of each illegal statement to the report stream and returns 0 to the
		 * bulk loader.
		 */
		public int illegalStmtEncountered(Node node, Triple triple, long l) {
			m_ps.println("hit illegal statement with object "
					+ triple.getObject().toString());
			return 0;
		}

	}

}
