/*
 * Loads an RDF file into memory and spreads its statements over several N-Triples or N-Quads files
 * in an OrclTemp folder under a working directory. splitFile runs the steps in order: loadFile
 * fills m_graph or m_quadGraph and sets m_bQuadFile, checkDirectory deletes and recreates the
 * output folder into m_dirLocation, then saveSplits or saveQuadSplits writes TempOnt0, TempOnt1
 * and so on. loadFile tries four triple syntaxes first, then an OWL conversion, and finally
 * N-Quads. createTriple and createQuad turn one statement into a line and flag blank nodes, and
 * any statement with a blank node goes to file 0. Failures in these steps are reported as false,
 * with the message kept in m_szError for getError.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Iterator;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.MemoryManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CompressUtils;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.Quad;

/**
 * All working data lives in fields shared between the private steps, so one instance handles one
 * split run at a time, and each step relies on fields that the step before it filled.
 */
public class OntologySplitter {

	/**
	 * Holds the triples from step 1 or step 2 of loadFile; it is set to null when a triple attempt
	 * fails, and the save methods close it when they finish.
	 */
	private Model m_graph;
	private String m_szError;

	private File m_dirLocation; 
	/**
	 * Describes only the statement formatted last; createTriple and createQuad reset it at their
	 * start, and saveSplits reads it right after each createTriple call.
	 */
	private boolean m_bBNode;
	/**
	 * Set to true only when both triple attempts failed and the N-Quads load succeeded; it picks
	 * the save method and is what isQuad reports.
	 */
	private boolean m_bQuadFile;
	
	private DatasetGraph m_quadGraph;

	private MemoryManager m_mMemoryManager;
	
	private final OWLFunctionalLoader m_owlLoad;
	private final CompressUtils m_unZip;
	
	private final AgnesDebugUtils m_logger;
	
	public OntologySplitter() {
		m_graph = null;
		m_szError = null;

		m_dirLocation = null;
		
		m_bBNode = false;
		m_bQuadFile = false;
		
		m_quadGraph = null;
		
		m_mMemoryManager = null;
		
		m_owlLoad = new OWLFunctionalLoader();
		m_unZip = new CompressUtils();
		
		m_logger = AgnesDebugUtils.getInstance();
		
		m_mMemoryManager = new MemoryManager();
	}
	
	/**
	 * The order matters: the save methods write into m_dirLocation and read the graph that
	 * loadFile built, so they must not run before both checks pass. On false the reason is in
	 * getError.
	 */
	public boolean splitFile(File ontFile, File workDir, final int iSplits) {
		final String szMethod = "SplitFile()";
		
		m_logger.log(szMethod, "Started");
		
		// Load ontology into model
		if(!loadFile(ontFile)) {
			return false;
		}
		
		// Check directory in the system to create the temporary ontology	
		if(!checkDirectory(workDir)) {
			return false;
		}
			
		// Save the required ontologies
		if(m_bQuadFile) {
			if(!saveQuadSplits(iSplits)) {
				return false;
			}
		}
		else {
			if(!saveSplits(iSplits)) {
				return false;
			}
		}
		
		m_logger.log(szMethod, "Finished");
		
		return true;
	}	
	
	/**
	 * Message of the last failing step; it can be null when the caught exception carried no
	 * message.
	 */
	public String getError() {	
		return (m_szError);
	}
	
	public boolean isQuad() {
		return m_bQuadFile;
	}
	
	private boolean loadFile(File file) {
		final String szMethod = "LoadFile()";
		
		m_logger.log(szMethod, "Started");

		boolean bLoaded = false;
		
		try {

			if(file == null) {
				m_szError = "File doesn't exist";
				m_logger.log(szMethod, m_szError);
				return false;
			}

			if(!file.exists()) {
				m_szError = "File doesn't exist";
				m_logger.log(szMethod, m_szError);
				return false;
			}

			if(!file.canRead()) {
				m_szError = "Can't read file";
				m_logger.log(szMethod, m_szError);
				return false;
			}
			
			//Try to load file depending of the format
			
			//1.Load as Triples
			try {
				m_logger.log(szMethod, "Loading file: " + file.getAbsolutePath() + " as Triples");
				m_graph = ModelFactory.createDefaultModel();
				
				// Step 1 tries RDF/XML, N-Triples, Turtle and N3 in that order on one stream and
				// keeps the first syntax that parses.
				InputStream in = m_unZip.getInputStream(file);
				String[] arrLang = new String[] {"RDF/XML", "N-TRIPLE", "TURTLE", "N3"};
				boolean bMarked = false;
				// Marking lets each later attempt rewind instead of reopening the file, but a
				// rewind only works if the failed parser read no further than the mark's read
				// limit.
				if(in.markSupported()) {
					in.mark(8388608);
					bMarked = true;
				}
				
				for (int iCount = 0; iCount < arrLang.length; iCount++) {
					try {
						// An unmarked stream can't be rewound, so it is closed and opened fresh
						// before every attempt, including the first.
						if(bMarked) {
							in.reset();
						} else {
							in.close();
							in = m_unZip.getInputStream(file);
						}
						
						// the reader closes what it reads; the shield keeps a marked stream open for the next try
						m_graph.read(bMarked ? new FilterInputStream(in) { public void close() {} } : in, "", arrLang[iCount]);
						m_logger.log(szMethod, "File loaded: " + file.getAbsolutePath());
						bLoaded = true;
						// Pushing the counter past the array length ends the loop after the first
						// syntax that parses.
						iCount = arrLang.length + 1;
					}
					catch (Exception ex) {
						m_logger.warn(szMethod, ex);
					}
				}
				in.close();

				// Throwing here sends control to the generic catch below, which clears m_graph so
				// that step 2 starts from an empty model.
				if ( ! bLoaded) {
					throw new Exception("Error Loading Model...");
				}
			}
			catch(OutOfMemoryError e) {
				m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
					
				m_graph = null;
				m_szError = e.getMessage();
				
				return false;
			}
			catch(Exception ex) {
				m_graph = null;
				
				m_logger.log(szMethod, "File is not in N-Triple, RDF/XML, OWL/XML or TTL");
			}	
			
			//2.Load as OWL
			if(!bLoaded) {
				try {
					m_logger.log(szMethod, "Loading file: " + file.getAbsolutePath() + " as OWL");
					m_graph = ModelFactory.createDefaultModel();
					
					// The OWL loader turns the file into an N-Triples stream, which is read into a
					// fresh model the same way as in step 1.
					InputStream in = m_owlLoad.loadOWLFunctionalInput(m_unZip.getInputStream(file));
					m_graph.read(in, "", "N-TRIPLE");
					
					m_logger.log(szMethod, "File loaded: " + file.getAbsolutePath());
					bLoaded = true;
				}
				catch(OutOfMemoryError e) {
					m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
						
					m_graph = null;
					m_szError = e.getMessage();
					
					return false;
				}
				catch(Exception ex) {
					m_graph = null;
					
					m_logger.log(szMethod, "File is not in OWL, OWL Manchester, OBBO or KRRS2");
				}	
			}

			//3.Load as Quads
			if(!bLoaded) {
				m_logger.log(szMethod, "Loading file: " + file.getAbsolutePath() + " as Quads");
				
				// Opening the file through m_unZip first makes a file that it cannot open fail
				// here, while the N-Quads load itself reads the file path directly.
				m_unZip.getInputStream(file).close();
				m_quadGraph = RDFDataMgr.loadDatasetGraph(file.getAbsolutePath(), Lang.NQUADS);
				
				m_logger.log(szMethod, "File loaded: " + file.getAbsolutePath());
				
				m_bQuadFile = true;
			}
			
		} catch(OutOfMemoryError e) { // May happen to load the ontology in memory
			m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
			
			m_graph = null;
			m_szError = e.getMessage();
			
			return false;
		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
			m_szError = ex.getMessage();

			return false;
		} finally {
			m_logger.log(szMethod, "Finished");
		}
		
		return true;
	}
		
	private boolean checkDirectory(File dir) {
		final String szMethod = "CheckDirectory()";
		
		m_logger.log("CheckDirectory()", "Started");
		
		try {
			
			if(dir == null){
				m_szError = "Temporal directory doesn't exist";
				m_logger.log("CheckDirectory()", m_szError);
				
				return false;
			}
			
			if(!dir.exists()) {
				m_szError = "Temporal directory doesn't exist";
				m_logger.log("CheckDirectory()", m_szError);
				
				return false;
			}
			
			if(!dir.canRead()) {
				m_szError = "Can't read temporary directory";
				m_logger.log("CheckDirectory()", m_szError);
				
				return false;
			}
	
			// The splits always go to a fixed OrclTemp subfolder, so an earlier run's output there
			// is deleted before writing.
			String szPath = dir.getAbsolutePath() + "/" + "OrclTemp";
			
			m_logger.log("CheckDirectory()", "Temporal path: " + szPath);
			
			// Remove any previous directory for temporal RDF files
			m_dirLocation = new File(szPath);
			if(m_dirLocation.exists()) {
				m_logger.log("CheckDirectory()", "Temporal directory detected");
				deleteFolder(m_dirLocation);
				m_logger.log("CheckDirectory()", "Deleted previous temporal directory");
			}
					
			// If deleting the old folder left something behind, the folder still exists and is
			// reused with whatever it still holds.
			if(m_dirLocation.exists()) {
				return true;
			}
			else {
				m_logger.log("CheckDirectory()", "Creating temporal directory");
				
				// Create the temporal directory
				if(m_dirLocation.mkdir()) {
					m_logger.log("CheckDirectory()", "Created temporal directory");
					return true;
				}
				
			}
			
			m_szError = "Can't create temporal directory";
			m_logger.log("CheckDirectory()", m_szError);
			
			return false;
			
		} catch(Exception ex) {
			m_logger.error("CheckDirectory()", ex);
			
			m_szError = ex.getMessage();
			return false;
		} finally {
			m_logger.log("CheckDirectory()", "Finished");
		}
		
	}
	
	private boolean saveSplits(final int iSplits) {
		final String szMethod = "SaveSplits()";
		
		m_logger.log(szMethod, "Started");
		
		Writer[] outputs = null; 
		
		try {	
			// Set files with an indicator depending on the desired number of files
			m_logger.log(szMethod, "File will have #" + iSplits + " splits");
			// Any count other than 1 opens iSplits writers, TempOnt0 to TempOnt(iSplits-1); the
			// inner loop below is what uses up the iterator, so this path needs iSplits of at
			// least 2.
			if(iSplits != 1) {
				outputs = new Writer[iSplits];
				for(int iCount=0; iCount<iSplits; iCount++) {

					String szFile = m_dirLocation.getAbsolutePath() + "/TempOnt" + iCount + ".nt";
					
					outputs[iCount] = new BufferedWriter(new FileWriter(szFile));
					m_logger.log(szMethod, "Created file: " + szFile);
				}
			
				// Iterate the imported model to save segments 
				StmtIterator itStmt = m_graph.listStatements();
				Statement stmt = null;   
				m_logger.log(szMethod, "Preparing Statements Iterator");
				
				//Save the triples to each corresponding ontology segment
				long lStmt = 0L;
				
				// Statements without blank nodes go in turn to files 1 to iSplits-1. With iSplits
				// = 3 they alternate between TempOnt1 and TempOnt2, and TempOnt0 gets only
				// blank-node statements, so statements sharing a blank node stay in one file.
				boolean bContinue = true;
				while(bContinue) {
					for(int iCount=1; iCount<iSplits; iCount++) {
					
						if(itStmt.hasNext()) {
							stmt = itStmt.next();
							String szTriple = createTriple(stmt);
							// A null line means createTriple failed on this statement; it is
							// skipped and not counted.
							if(szTriple != null) {
								if(m_bBNode) {
									outputs[0].write(szTriple + ". \n");
									lStmt++;
									
									// Undoing the increment keeps the same target file for the
									// next statement, so blank-node lines don't shift the rotation
									// of the other files.
									iCount--;
								} else {
									outputs[iCount].write(szTriple + ". \n");
									lStmt++;
								}	
							}
						} else {
							bContinue = false;
						}
					}
				}
				
				m_logger.log(szMethod, "Model has " + lStmt + " triples");
				quietlyCloseModel(m_graph);
			} else {
				// With a single split, Jena's own N-Triples writer writes the whole model, with no
				// per-statement formatting and no blank-node routing.
				String szFile = m_dirLocation.getAbsolutePath() + "/TempOnt" + 0 + ".nt";

				m_logger.log(szMethod, "No splits, saving single file: " + szFile);
				
				outputs = new Writer[] { new FileWriter(szFile) };
				m_graph.write(outputs[0], "N-TRIPLE");
				outputs[0].close();
				
				m_logger.log(szMethod, "File saved");
			}
		} catch(OutOfMemoryError e) {
			m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
			m_szError = e.getMessage();
			
			return false;
		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
			m_szError = ex.getMessage();
			return false;
		} finally {
			// Runs on success and on failure; the quiet closers ignore errors, so closing a writer
			// or the model a second time cannot change the result.
			quietlyCloseModel(m_graph);
			if(outputs != null) {
				for(int iCount=0; iCount<iSplits; iCount++) {
					quietlyCloseWriter(outputs[iCount]);
				}
			}
			m_logger.log(szMethod, "Closed Writers");
			
			m_logger.log(szMethod, "Finished");
		}
		
		return true;
	}
	
	private boolean saveQuadSplits( final int iSplits) {
		final String szMethod = "saveQuadSplits()";

		m_logger.log(szMethod, "Started");
		
		Writer[] outputs = null; 
		
		try {	
			// Set files with an indicator depending on the desired number of files
			m_logger.log(szMethod, "File will have #" + iSplits + " splits");
			// One split writes every quad to TempOnt0.nq in iterator order, with no blank-node
			// routing.
			if(iSplits == 1) {
				try {
					String szFile = m_dirLocation.getAbsolutePath() + "/TempOnt" + 0 + ".nq";

					m_logger.log(szMethod, "No splits, saving single file: " + szFile);
					
					// Create the output File
					outputs = new Writer[1];
					outputs[0] = new BufferedWriter(new FileWriter(szFile));
					
					//Prepare the iterator
					Iterator<Quad> itQuads = m_quadGraph.find();
					m_logger.log(szMethod, "Preparing Statements Iterator");
					
					while(itQuads.hasNext()) {
						Quad currQuad = itQuads.next();
						
						StringBuilder sb = new StringBuilder();
						createQuad(currQuad, sb);
						String szQuad = sb.toString();
						if(sb != null) {
							outputs[0].write(szQuad + ". \n");
						}
					}
					
					m_logger.log(szMethod, "File saved");
					// Returning here still runs the outer finally, which closes the dataset and
					// the single writer again.
					return true;
				} catch(OutOfMemoryError e) {
					m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
					m_szError = e.getMessage();
					
					return false;
				}
				catch(Exception ex) {
					m_logger.error(szMethod, ex);
					m_szError = ex.getMessage();
					return false;
				} finally {
					quietlyCloseWriter(outputs[0]);
				}
			}
			else {
				outputs = new Writer[iSplits];
				for(int iCount=0; iCount<iSplits; iCount++) {

					String szFile = m_dirLocation.getAbsolutePath() + "/TempOnt" + iCount + ".nq";
					
					outputs[iCount] = new BufferedWriter(new FileWriter(szFile));
					m_logger.log(szMethod, "Created file: " + szFile);
				}
			}
			
			// Iterate the imported model to save segments 
			Iterator<Quad> itQuads = m_quadGraph.find();
			m_logger.log(szMethod, "Preparing Statements Iterator");
			
			//Save the quads to each corresponding ontology segment
			long lStmt = 0L;
			
			boolean bContinue = true;
			while(bContinue) {
				// Same distribution as saveSplits: non-blank quads rotate over files 1 to
				// iSplits-1, and quads with a blank node in any position go to file 0 without
				// moving the rotation.
				for(int iCount=1; iCount<iSplits; iCount++) {
				
					if(itQuads.hasNext()) {
						Quad stmt2 = itQuads.next();
						
						StringBuilder sb = new StringBuilder();
						boolean bHasBNode = createQuad(stmt2, sb);
						String szQuad = sb.toString();
						if(szQuad != null) {
							if(bHasBNode) {
								outputs[0].write(szQuad + ". \n");
								lStmt++;
								
								iCount--;
							} else {
								outputs[iCount].write(szQuad + ". \n");
								lStmt++;
							}	
						}
					} else {
						bContinue = false;
					}
				}
			}
			
			m_logger.log(szMethod, "Model has " + lStmt + " quads");
		} catch(OutOfMemoryError e) {
			m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
			m_szError = e.getMessage();
			
			return false;
		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
			m_szError = ex.getMessage();
			return false;
		} finally {
			quietlyCloseQuads(m_quadGraph);
			for(int iCount=0; iCount<iSplits; iCount++) {
				quietlyCloseWriter(outputs[iCount]);
			}
			m_logger.log(szMethod, "Closed Writers");
			
			m_logger.log(szMethod, "Finished");
		}
		
		return true;
	}
	
	/**
	 * Builds one N-Triples line without the closing dot, which the caller adds. It returns null if
	 * formatting throws, and sets m_bBNode when the subject or object is a blank node.
	 */
	private String createTriple(final org.apache.jena.rdf.model.Statement stmt) {
		final String szMethod = "createTriple()";
		
		String szTriple = "";
		m_bBNode = false;
		
		try {
			if(stmt.getSubject().isAnon()){
				// Blank node label: ':' and '-' are replaced with 'x'
				szTriple = "_:" + stmt.getSubject().toString().replaceAll("\\:", "x").replaceAll("\\-", "x") + " ";
				
				m_bBNode = true;
			}
			else {
				szTriple = "<" + stmt.getSubject().toString() + "> ";
			}
			
			szTriple = szTriple + "<" + stmt.getPredicate().toString() + "> ";
			
			// Literal values pass through EscapeUtils before they are quoted, because the lexical
			// form may hold quotes or line breaks.
			if (stmt.getObject().isLiteral()) {	
				String szLiteralLang = stmt.getObject().asNode().getLiteralLanguage();	
				String szLiteralValue = stmt.getObject().asNode().getLiteralLexicalForm();
				String szLiteralType = stmt.getObject().asNode().getLiteralDatatypeURI();
				
				String szValue = new EscapeUtils().escapeString(szLiteralValue);
				
				if (szLiteralLang == null){
					szLiteralLang = "";
				}
				
				if(szLiteralType == null){
					szLiteralType = "";			
				}
					
				// The language tag is checked first, so a tagged literal is written with its tag
				// only, for example "chat"@fr; an untagged typed literal gets ^^<datatype>, and
				// one with neither is written quoted with no trailing space.
				if(szLiteralLang.length() >= 1) {
					szTriple = szTriple + "\"" + szValue +  "\"@" + szLiteralLang + " ";
				}
				else if(szLiteralType.length() >= 1) {
					szTriple = szTriple + "\"" + szValue +  "\"^^<" + szLiteralType + "> ";
				}
				else
				{
					szTriple = szTriple + "\"" + szValue +  "\"";
				}
			}
			else {	
				if(stmt.getObject().isAnon()) {
					// Blank node label: ':' and '-' are replaced with 'x'
					szTriple = szTriple + "_:" + stmt.getObject().toString().replaceAll("\\:", "x").replaceAll("\\-", "x") + " ";
					m_bBNode = true;
				}else {
					szTriple = szTriple + "<" + stmt.getObject().toString() + "> ";
				}
			}
		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
			szTriple = null;
		}
		
		return szTriple;
	}
	
	/**
	 * Formats a quad the same way as createTriple, appending the text to sb, and returns whether
	 * any of subject, object or graph is a blank node. If formatting throws, nothing is appended.
	 */
	private boolean createQuad(final Quad stmt, StringBuilder sb) {
		final String szMethod = "createQuad()";
		
		String szQuad = "";
		m_bBNode = false;
		
		try {
			if(stmt.getSubject().isBlank()){
				// Blank node label: ':' and '-' are replaced with 'x'
				szQuad = "_:" + stmt.getSubject().toString().replaceAll("\\:", "x").replaceAll("\\-", "x") + " ";
				
				m_bBNode = true;
			}
			else {
				szQuad = "<" + stmt.getSubject().toString() + "> ";
			}
			
			szQuad = szQuad + "<" + stmt.getPredicate().toString() + "> ";
			
			if (stmt.getObject().isLiteral()) {	
				String szLiteralLang = stmt.getObject().getLiteralLanguage();	
				String szLiteralValue = stmt.getObject().getLiteralLexicalForm();
				String szLiteralType = stmt.getObject().getLiteralDatatypeURI();
				
				String szValue = new EscapeUtils().escapeString(szLiteralValue);
				
				if (szLiteralLang == null){
					szLiteralLang = "";
				}
				
				if(szLiteralType == null){
					szLiteralType = "";			
				}
					
				if(szLiteralLang.length() >= 1) {
					szQuad = szQuad + "\"" + szValue +  "\"@" + szLiteralLang + " ";
				}
				else if(szLiteralType.length() >= 1) {
					szQuad = szQuad + "\"" + szValue +  "\"^^<" + szLiteralType + "> ";
				}
				else
				{
					szQuad = szQuad + "\"" + szValue +  "\"";
				}
			}
			else {	
				if(stmt.getObject().isBlank()) {
					// Blank node label: ':' and '-' are replaced with 'x'
					szQuad = szQuad + "_:" + stmt.getObject().toString().replaceAll("\\:", "x").replaceAll("\\-", "x") + " ";
					m_bBNode = true;
				}else {
					szQuad = szQuad + "<" + stmt.getObject().toString() + "> ";
				}
			}
			
			// Check for a quad element
			if(stmt.getGraph() != null && !stmt.isDefaultGraph()) {
				if(stmt.getGraph().isBlank()) {
					// Blank node label: ':' and '-' are replaced with 'x'
					szQuad = szQuad + "_:" + stmt.getGraph().toString().replaceAll("\\:", "x").replaceAll("\\-", "x") + " ";
					m_bBNode = true;
				} else {
					szQuad = szQuad + "<" + stmt.getGraph().toString() + "> ";
				}
			}

			sb.append(szQuad);
		}
		catch(Exception ex) {
			m_logger.error(szMethod, ex);
			szQuad = null;
		}
		
		return m_bBNode;
	}
	
	
	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries. Failed
	 * deletes are ignored, and the caller finds out by checking exists afterwards.
	 */
	private void deleteFolder(final File folder) {
	    File[] files = folder.listFiles();
	    if(files!=null) { // null when not a directory or on I/O error
	        for(File f: files) {
	            if(f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	                f.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
	/**
	 * Swallows close failures so that cleanup cannot replace a result already decided.
	 */
	private void quietlyCloseOutputStream(FileOutputStream fos) {
		try {
			if(fos != null){
				fos.close();
			}
		} catch (IOException e) {
			
		} finally {
			fos = null;
		}
	}
	
	/**
	 * Ignores any exception from closing, so cleanup in a finally block cannot change the return
	 * value.
	 */
	private void quietlyCloseModel(Model model) {
		try {
			if(model != null) {
				model.close();
			}
		} catch (Exception e) {
			
		} finally {
			model = null;
		}
	}
	
	/**
	 * Tolerates a null writer, which happens when creating the writers stopped partway through.
	 */
	private void quietlyCloseWriter(Writer fw) {
		try {
			if(fw != null) {
				fw.close();
			}
		} catch (Exception e) {
			
		} finally {
			fw = null;
		}
	}
	
	/**
	 * Closing the dataset discards the loaded quads once the save method is done.
	 */
	private void quietlyCloseQuads(DatasetGraph graph) {
		try {
			if(graph != null) {
				graph.close();
			}
		} catch (Exception e) {
			
		} finally {
			graph = null;
		}
	}
}
