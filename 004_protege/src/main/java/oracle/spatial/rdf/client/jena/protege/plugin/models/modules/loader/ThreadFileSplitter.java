/*
 * Reads an RDF file and spreads its statements, one text line each, across several output streams.
 * run picks a path from the language name. On each path a parser on a single-thread executor feeds
 * a Jena piped iterator, and the calling thread drains it, serializes each triple or quad as an
 * N-Triples or N-Quads style line and writes it to a stream. The first three statements or fewer
 * form a format test written to stream 0. Later plain statements rotate over the other streams,
 * while blank-node statements stay on stream 0. Failures write a fixed marker line to the streams
 * and set a flag read through error().
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.MemoryManager;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CompressUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.EscapeUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.models.modules.OWLFunctionalLoader;

import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.lang.PipedQuadsStream;
import org.apache.jena.riot.lang.PipedRDFIterator;
import org.apache.jena.riot.lang.PipedRDFStream;
import org.apache.jena.riot.lang.PipedTriplesStream;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.util.FileManager;

/**
 * Used as a Runnable: construct it with the file, the stream count, the streams and a language
 * name, run it, then read tested() and error(). loadFile is a separate whole-file load into memory
 * that run does not call.
 */
public class ThreadFileSplitter implements Runnable {
    private File m_file;
    /**
     * Number of output streams used. It must be at least 1 and no more than the length of m_os,
     * since every send path writes to index 0 and loops up to m_iDOP.
     */
    private int m_iDOP;
    private OutputStream[] m_os;
    private Model m_graph;
    /**
     * Filled only by loadFile's N-Quads attempt; sendPipedQuads closes it in its finally block,
     * while the triple and OWL paths close m_graph.
     */
    private DatasetGraph m_quadGraph;
    private boolean m_bQuadFile;
    private String m_szLang;
    /**
     * Set true by a send path on any caught exception or OutOfMemoryError; nothing in this class
     * resets it.
     */
    private boolean m_bError;
    /**
     * Set true once the format test passes and its lines are written to stream 0.
     */
    private boolean m_bTetsed;
    private MemoryManager m_mMemoryManager;
    private final CompressUtils m_unZip;
    private final AgnesDebugUtils m_logger;
    /**
     * Marker line written to the streams when sending fails. It has six terms, so it is not a
     * valid N-Triples or N-Quads statement, and it has no trailing newline.
     */
    private final String szError = "<urn:me> <urn:knows> _:bnode1 <urn:error> <urn:something> <urn:more> .";

    public ThreadFileSplitter(File file, int iDOP, OutputStream[] os,
                              String szLang) {
        this.m_file = null;
        this.m_iDOP = 0;
        this.m_os = null;
        this.m_graph = null;
        this.m_quadGraph = null;
        this.m_bQuadFile = false;
        this.m_szLang = null;
        this.m_bError = false;
        this.m_bTetsed = false;
        this.m_mMemoryManager = null;
        // Fields are first reset to defaults and then assigned from the arguments. The streams
        // array is kept as given and is wrapped in writers only when a send path runs.
        this.m_unZip = new CompressUtils();
        this.m_logger = AgnesDebugUtils.getInstance();
        this.m_file = file;
        this.m_iDOP = iDOP;
        this.m_os = os;
        this.m_szLang = szLang;
        this.m_mMemoryManager = new MemoryManager();
    }

    /**
     * True only after loadFile succeeded through its N-Quads fallback; run never sets it.
     */
    public boolean isQuadLanguage() {
        return m_bQuadFile;
    }

    /**
     * Loads the whole file into memory, first as a triple model and then as an N-Quads dataset,
     * and returns whether either worked. An OutOfMemoryError in the triple attempt returns false
     * at once without trying quads. Any other failure there falls through to the quad attempt.
     * Neither attempt changes m_bError.
     */
    public boolean loadFile() {
        final String szMethod = "loadFile()";
        boolean bLoaded = false;
        this.m_logger.log(szMethod, "Started");
        try {
            //Try to load the file as triples
            try {
                this.m_logger.log(szMethod, "Loading file: " +
                              this.m_file.getAbsolutePath() + " as Triples");
                // FileManager chooses the parser from the file path, so content that does not
                // match what the path suggests fails here and is retried as N-Quads.
                this.m_graph =
FileManager.get().loadModel(this.m_file.getAbsolutePath());
                this.m_logger.log(szMethod, "File loaded: " +
                              this.m_file.getAbsolutePath());
                bLoaded = true;
            } catch (OutOfMemoryError e) {
                this.m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
                this.m_graph = null;
                return false;
            } catch (Exception ex) {
                this.m_logger.log(szMethod, "File is not in Triples");
                // When loadModel throws, m_graph is not reassigned, so this close only acts on a
                // model left by an earlier call.
                this.quietlyCloseModel(this.m_graph);
            }
            if (!bLoaded) {
                //Try to load the file as quads
                try {
                    this.m_logger.log(szMethod, "Loading file: " +
                                  this.m_file.getAbsolutePath() + " as Quads");
                    this.m_quadGraph =
                            RDFDataMgr.loadDatasetGraph(this.m_file.getAbsolutePath(),
                                                        Lang.NQUADS);
                    this.m_logger.log(szMethod, "File loaded: " +
                                  this.m_file.getAbsolutePath());
                    this.m_bQuadFile = true;
                    bLoaded = true;
                } catch (OutOfMemoryError e) {
                    this.m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
                    this.m_quadGraph = null;
                    return false;
                } catch (Exception ex) {
                    this.m_logger.log(szMethod, "File is not in Quads");
                }
            }
        } catch (Exception ex) {
            this.m_logger.error(szMethod, ex);
        } finally {
            this.m_logger.log(szMethod, "Finished");
        }
        return bLoaded;
    }

    /**
     * True after a send path caught a failure; meaningful once run has returned.
     */
    public boolean error() {
        return this.m_bError;
    }

    /**
     * True once a send path passed its format test, meaning stream 0 received the first
     * statements.
     */
    public boolean tested() {
        return this.m_bTetsed;
    }

    /**
     * Appends the subject, predicate and object of one triple to sb as N-Triples style terms,
     * without the closing dot, which callers add. Returns true when the subject or object is a
     * blank node, so callers can route the line to stream 0. On any exception nothing is appended,
     * which callers detect as an empty builder.
     */
    private boolean serializeTriple(StringBuilder sb, Triple stmt) {
        final String szMethod = "serializeTriple()";
        String szTriple = "";
        boolean bNode = false;
        try {
            if (stmt.getSubject().isBlank()) {
                // Every colon and hyphen in a blank node label is replaced by x, so a label a:b-c
                // is written as _:axbxc followed by a space.
                szTriple =
                        "_:" + stmt.getSubject().toString().replaceAll(":", "x").replaceAll("-",
                                                                                            "x") +
                        " ";
                bNode = true;
            } else {
                szTriple = "<" + stmt.getSubject().toString() + "> ";
            }
            szTriple = szTriple + "<" + stmt.getPredicate().toString() + "> ";
            if (stmt.getObject().isLiteral()) {
                String szLiteralLang = stmt.getObject().getLiteralLanguage();
                String szLiteralValue =
                    stmt.getObject().getLiteralLexicalForm();
                String szLiteralType =
                    stmt.getObject().getLiteralDatatypeURI();
                // Only the lexical form goes through EscapeUtils; the language tag and datatype
                // URI are added as they are.
                String szValue =
                    new EscapeUtils().escapeString(szLiteralValue);

                if (szLiteralLang == null) {
                    szLiteralLang = "";
                }
                if (szLiteralType == null) {
                    szLiteralType = "";
                }
                // A language tag wins over a datatype. "hi" tagged en gives "hi"@en, and 5 typed
                // xsd:integer gives "5"^^<...#integer>. Only when both are empty is the bare
                // quoted value written, with no trailing space.
                if (szLiteralLang.length() >= 1) {
                    szTriple = szTriple + "\"" + szValue + "\"@" + szLiteralLang + " ";
                } else if (szLiteralType.length() >= 1) {
                    szTriple = szTriple + "\"" + szValue + "\"^^<" + szLiteralType + "> ";
                } else {
                    szTriple = szTriple + "\"" + szValue + "\"";
                }
            } else if (stmt.getObject().isBlank()) {
                szTriple =
                        szTriple + "_:" + stmt.getObject().toString().replaceAll(":", "x").replaceAll("-", "x") +
                        " ";
                bNode = true;
            } else {
                szTriple =
                        szTriple + "<" + stmt.getObject().toString() + "> ";
            }
        } catch (Exception ex) {
            this.m_logger.error(szMethod, ex);
            // A null string skips the append below, so a failed triple adds nothing to sb.
            szTriple = null;
        }
        if (szTriple != null) {
            sb.append(szTriple);
        }
        return bNode;
    }

    /**
     * Uses the same term layout as serializeTriple, adding the graph node as a fourth term when it
     * is not null. The arguments come in reverse order to serializeTriple. Returns true when the
     * subject, object or graph is a blank node.
     */
    private boolean serializeQuad(Quad stmt, StringBuilder sb) {
        final String szMethod = "serializeQuad()";
        String szQuad = "";
        boolean bBNode = false;
        try {
            if (stmt.getSubject().isBlank()) {
                szQuad =
                        "_:" + stmt.getSubject().toString().replaceAll(":", "x").replaceAll("-",
                                                                                            "x") +
                        " ";
                bBNode = true;
            } else {
                szQuad = "<" + stmt.getSubject().toString() + "> ";
            }
            szQuad = szQuad + "<" + stmt.getPredicate().toString() + "> ";
            if (stmt.getObject().isLiteral()) {
                String szLiteralLang = stmt.getObject().getLiteralLanguage();
                String szLiteralValue =
                    stmt.getObject().getLiteralLexicalForm();
                String szLiteralType =
                    stmt.getObject().getLiteralDatatypeURI();
                String szValue =
                    new EscapeUtils().escapeString(szLiteralValue);

                if (szLiteralLang == null) {
                    szLiteralLang = "";
                }
                if (szLiteralType == null) {
                    szLiteralType = "";
                }
                if (szLiteralLang.length() >= 1) {
                    szQuad =
                            szQuad + "\"" + szValue + "\"@" + szLiteralLang + " ";
                } else if (szLiteralType.length() >= 1) {
                    szQuad =
                            szQuad + "\"" + szValue + "\"^^<" + szLiteralType + "> ";
                } else {
                    szQuad = szQuad + "\"" + szValue + "\"";
                }
            } else if (stmt.getObject().isBlank()) {
                szQuad =
                        szQuad + "_:" + stmt.getObject().toString().replaceAll(":", "x").replaceAll("-", "x") +
                        " ";
                bBNode = true;
            } else {
                szQuad =
                        szQuad + "<" + stmt.getObject().toString() + "> ";
            }
            if (stmt.getGraph() != null) {
                if (stmt.getGraph().isBlank()) {
                    szQuad =
                            szQuad + "_:" + stmt.getGraph().toString().replaceAll(":", "x").replaceAll("-", "x") +
                            " ";
                    bBNode = true;
                } else {
                    szQuad =
                            szQuad + "<" + stmt.getGraph().toString() + "> ";
                }
            }
            // The append is the last step in the try, so an exception anywhere above leaves sb
            // untouched.
            sb.append(szQuad);

        } catch (Exception ex) {
            this.m_logger.error(szMethod, ex);
            szQuad = null;
        }
        return bBNode;
    }

    /**
     * Exceptions from close are swallowed so the rest of a finally block still runs.
     */
    private void quietlyCloseModel(Model model) {
        try {
            if (model != null) {
                model.close();
            }
        } catch (Exception ex) {
            model = null;
        }
    }

    private void quietlyCloseQuads(DatasetGraph graph) {
        try {
            if (graph != null) {
                graph.close();
            }
        } catch (Exception e) {
            return;
        } finally {
            graph = null;
        }
    }

    /**
     * Flushes before closing so buffered characters reach the underlying stream. Closing an
     * OutputStreamWriter also closes the stream it wraps, which ends that stream for its reader.
     * Exceptions are swallowed so the other writers still get closed.
     */
    private void quietlyCloseWriter(OutputStreamWriter writer) {
        try {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        } catch (Exception ex) {
            writer = null;
        }
    }

    /**
     * Streams a triple-syntax file to the outputs. Jena's piped streams need the producer and
     * consumer on separate threads, because a full buffer blocks the producer, so parsing runs on
     * the executor while this thread consumes. Errors before the format test passes are logged as
     * a language error. Errors after it write the marker line to every stream. Both kinds set
     * m_bError.
     */
    private void sendPipedTriples() {
        final String szMethod = "sendPipedTriples()";
        OutputStreamWriter[] outputs = null;
        boolean bContinue = true;
        // Starts at 3 to count the statements taken by the format test and rises by one per line
        // written afterwards.
        long lStmnt = 3;
        boolean bTest = false;
        ExecutorService executor = null;
        PipedRDFIterator<Triple> iter = null;
        try {
            // Each stream is wrapped once in a writer using the platform default charset.
            outputs = new OutputStreamWriter[m_iDOP];

            for (int iCount = 0; iCount < m_iDOP; iCount++) {
                outputs[iCount] = new OutputStreamWriter(m_os[iCount]);
            }

            // Jena constructor arguments: a buffer of 10000 statements, no fair ordering, and
            // polls of 500 ms, at most 10, while waiting for the parser thread to start.
            iter =
                new PipedRDFIterator<Triple>(10000, false, 500, 10);
            final PipedRDFStream<Triple> sinkOWL =
                (PipedRDFStream<Triple>)new PipedTriplesStream(iter);

            m_logger.log(szMethod, "Checking if file is a Zip");
            final InputStream in = m_unZip.getInputStream(m_file);

            if (in == null) {
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    outputs[iPipes].write(szError);
                }
                throw new Exception("Files is not in Triples");
            }
            Lang language;
            // Any name not listed here is parsed as TriG, including the other names run routes to
            // this method.
            if (m_szLang.equals("N-TRIPLE")) {
                language = Lang.NTRIPLES;
            } else if (m_szLang.equals("RDF/XML")) {
                language = Lang.RDFXML;
            } else if (m_szLang.equals("Turtle")) {
                language = Lang.TURTLE;
            } else if (m_szLang.equals("OWL/XML")) {
                language = Lang.RDFNULL;
            } else {
                language = Lang.TRIG;
            }
            executor =
                Executors.newSingleThreadExecutor();
            final Runnable runner = new Runnable() {
                @Override
                public void run() {
                    m_logger.log(szMethod, "Started Reading File");
                    RDFDataMgr.parse(sinkOWL, in, language);
                }
            };
            final Future<?> parseTask = executor.submit(runner);
            m_logger.log(szMethod, "Preparing Statements Iterator");
            // hasNext blocks until the parser yields a statement or finishes. An empty file
            // therefore sends the marker line to every stream and throws before bTest is set.
            if (!iter.hasNext()) {
                m_logger.log(szMethod, "There is nothing to Send");
                for (int iErrors = 0; iErrors < m_iDOP; iErrors++) {
                    outputs[iErrors].write(szError);
                }
                throw new Exception("Nothing to send.");
            }
            m_logger.log(szMethod, "Executing Format Test");
            String szTestTriples = "";
            // Up to three statements are serialized as a format test, and an empty builder means
            // serializeTriple hit an exception. With fewer than three statements in the file, the
            // test passes on what was read.
            for (int iCount = 0; iCount < 3; iCount++) {
                if (iter.hasNext()) {
                    Triple stmt = iter.next();
                    StringBuilder sb = new StringBuilder();
                    serializeTriple(sb, stmt);
                    if (sb.length() == 0) {
                        m_logger.log(szMethod, "Test Failed!!!");
                        for (int iErrors = 0; iErrors < m_iDOP; iErrors++) {
                            outputs[iErrors].write(szError);
                        }
                        throw new Exception("File format error.");
                    }
                    szTestTriples = szTestTriples + sb.toString() + ". \n";
                }
            }
            // The test lines go to stream 0 in one write, ahead of every other statement.
            outputs[0].write(szTestTriples);
            bTest = true;
            m_bTetsed = true;
            m_logger.log(szMethod, "Test Success!!!");
            while (bContinue) {
                // Round-robin over pipes 1 to m_iDOP-1; pipe 0 only gets the format-test lines and
                // blank-node statements, or every statement when m_iDOP is 1. Decrementing iCount
                // after a blank-node write keeps the same pipe for the next statement. With
                // m_iDOP = 4, plain statements go to pipes 1, 2, 3, 1, 2, 3 and so on.
                for (int iCount = Math.min(1, m_iDOP - 1); iCount < m_iDOP; iCount++) {
                    if (iter.hasNext()) {
                        Triple stmt = iter.next();
                        StringBuilder sb = new StringBuilder();
                        boolean bHasBNode = this.serializeTriple(sb, stmt);
                        String szTriple = sb.toString();
                        // An empty line means the triple failed to serialize; it is skipped and
                        // not counted.
                        if (szTriple.length() > 0) {
                            // Statements with blank nodes always go to the first pipe
                            if (bHasBNode) {
                                outputs[0].write(szTriple + ". \n");
                                lStmnt = lStmnt + 1;
                                iCount--;
                            } else {
                                outputs[iCount].write(szTriple + ". \n");
                                lStmnt = lStmnt + 1;
                            }
                        }
                    } else {
                        // bContinue only ends the outer while loop. The inner for keeps calling
                        // hasNext, which stays false, until iCount reaches m_iDOP.
                        bContinue = false;
                    }
                }
            }
            m_logger.log(szMethod, "Stopping reader executor");
            // shutdown lets the parser task finish. get then waits for it and rethrows any parse
            // failure as an ExecutionException, which lands in the catch below after bTest is set.
            executor.shutdown();
            parseTask.get();
            m_logger.log(szMethod, "Graph has #" + lStmnt + " Statements");
        } catch (OutOfMemoryError e) {
            this.m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
            m_bError = true;
        } catch (Exception ex) {
            if (bTest) {
                m_logger.error(szMethod, ex);
                m_logger.log(szMethod, "Closing Pipes due to Exception in Parser");
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    try {
                        outputs[iPipes].write(szError);
                    } catch (IOException ex1) {
                        m_logger.warn(szMethod, ex1);
                    }
                }
            } else {
                m_logger.warn(szMethod,
                              new Exception("Test Language Error"));
            }
            m_bError = true;
        } finally {
            // This acts only if loadFile left a model, because the streaming path never fills
            // m_graph.
            quietlyCloseModel(m_graph);
            for (int iCount = 0; iCount < m_iDOP; iCount++) {
                quietlyCloseWriter(outputs[iCount]);
            }
            if (iter != null) {
                // Closing the iterator and calling shutdownNow stop the parser thread when this
                // thread left early, so it is not left blocked on a full buffer.
                iter.close();
            }
            if (executor != null) {
                executor.shutdownNow();
            }
        }
        this.m_logger.log(szMethod, "Finished");
    }

    /**
     * Streams an N-Quads file like sendPipedTriples, with N-Quads fixed as the parse language and
     * each quad written with its graph term. The input stream is checked before the iterator is
     * built, and the finally block closes m_quadGraph instead of m_graph.
     */
    private void sendPipedQuads() {
        final String szMethod = "sendPipedQuads()";

        m_logger.log(szMethod, "Started");

        OutputStreamWriter[] outputs = null;
        boolean bContinue = true;
        boolean bTest = false;
        long lStmt = 3;
        ExecutorService executor = null;
        PipedRDFIterator<Quad> iter = null;
        try {
            outputs = new OutputStreamWriter[m_iDOP];

            for (int iCount = 0; iCount < m_iDOP; iCount++) {
                outputs[iCount] = new OutputStreamWriter(m_os[iCount]);
            }

            final InputStream in = m_unZip.getInputStream(m_file);

            if (in == null) {
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    outputs[iPipes].write(szError);
                }
                throw new Exception("Files is not in Quads");
            }

            iter =
                new PipedRDFIterator<Quad>(10000, false, 500, 10);
            final PipedQuadsStream quadSink = new PipedQuadsStream(iter);
            executor =
                Executors.newSingleThreadExecutor();
            final Runnable runner = new Runnable() {
                @Override
                public void run() {
                    m_logger.log(szMethod, "Started Reading File");
                    RDFDataMgr.parse(quadSink, in, Lang.NQUADS);
                }
            };
            final Future<?> parseTask = executor.submit(runner);
            m_logger.log(szMethod, "Preparing Statements Iterator");
            if (!iter.hasNext()) {
                m_logger.log(szMethod, "There is nothing to Send");
                for (int iCount = 0; iCount < m_iDOP; iCount++) {
                    outputs[iCount].write(szError);
                }
                throw new Exception("Nothing to send.");
            }
            m_logger.log(szMethod, "Executing Format Test");
            String szTestQuads = "";
            for (int iCount = 0; iCount < 3; iCount++) {
                if (iter.hasNext()) {
                    Quad stmt = iter.next();
                    StringBuilder sb = new StringBuilder();
                    serializeQuad(stmt, sb);
                    if (sb.length() == 0) {
                        m_logger.log(szMethod, "Test Failed!!!");
                        for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                            outputs[iPipes].write(szError);
                        }
                        throw new Exception("File format error.");
                    }
                    szTestQuads = szTestQuads + sb.toString() + ". \n";
                }
            }
            outputs[0].write(szTestQuads);
            bTest = true;
            m_bTetsed = true;
            m_logger.log(szMethod, "Test Success!!!");
            while (bContinue) {
                // Same rotation as the triple path. With m_iDOP = 3, plain quads go to streams 1,
                // 2, 1, 2 and so on. With m_iDOP = 1, every quad goes to stream 0.
                for (int iCount = Math.min(1, m_iDOP - 1); iCount < m_iDOP; iCount++) {
                    if (iter.hasNext()) {
                        Quad stmt = iter.next();
                        StringBuilder sb = new StringBuilder();
                        // A blank-node graph term also routes the quad to stream 0, since
                        // serializeQuad reports it in its result.
                        boolean bHasBNode = this.serializeQuad(stmt, sb);
                        String szQuad = sb.toString();
                        if (szQuad != null) {
                            // Statements with blank nodes always go to the first pipe
                            if (bHasBNode) {
                                outputs[0].write(szQuad + ". \n");
                                lStmt = lStmt + 1;
                                iCount--;
                            } else {
                                outputs[iCount].write(szQuad + ". \n");
                                lStmt = lStmt + 1;
                            }
                        }
                    } else {
                        bContinue = false;
                    }
                }
            }
            m_logger.log(szMethod, "Stopping reader executor");
            executor.shutdown();
            parseTask.get();
            m_logger.log(szMethod, "Model has " + lStmt + " quads");
        } catch (OutOfMemoryError e) {
            this.m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
            m_bError = true;
        } catch (Exception ex) {
            if (bTest) {
                m_logger.error(szMethod, ex);
                m_logger.log(szMethod,
                                "Closing Pipes due to Exception in Parser");
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    try {
                        outputs[iPipes].write(szError);
                    } catch (IOException ex1) {
                        m_logger.warn(szMethod, ex1);
                    }
                }
            } else {
                m_logger.warn(szMethod,
                              new Exception("Test Language Error"));
            }
            m_bError = true;
        } finally {
            // This acts only if loadFile filled m_quadGraph; the streaming path never sets it.
            quietlyCloseQuads(m_quadGraph);
            for (int iCount = 0; iCount < m_iDOP; iCount++) {
                quietlyCloseWriter(outputs[iCount]);
            }
            if (iter != null) {
                iter.close();
            }
            if (executor != null) {
                executor.shutdownNow();
            }
            m_logger.log(szMethod, "Closed Writers");
            m_logger.log(szMethod, "Finished");
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Streams an OWL functional syntax file. OWLFunctionalLoader turns the file's input into a
     * stream that is parsed as N-Triples, and the resulting triples are split as in
     * sendPipedTriples. Only the converted stream is checked for null.
     */
    private void sendPipedOWL() {
        final String szMethod = "sendPipedOWL()";
        OutputStreamWriter[] outputs = null;
        boolean bContinue = true;
        boolean bTest = false;
        long lStmnt = 3;
        ExecutorService executor = null;
        PipedRDFIterator<Triple> iter = null;

        try {

            outputs = new OutputStreamWriter[m_iDOP];

            for (int iCount = 0; iCount < m_iDOP; iCount++) {
                outputs[iCount] = new OutputStreamWriter(m_os[iCount]);
            }

            OWLFunctionalLoader owlLoader = new OWLFunctionalLoader();

            final InputStream in = m_unZip.getInputStream(m_file);

            final InputStream is = owlLoader.loadOWLFunctionalInput(in);

            if (is == null) {
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    outputs[iPipes].write(szError);
                }
                throw new Exception("Files is not in OWL");
            }


            iter =
                new PipedRDFIterator<Triple>(10000, false, 500, 10);
            final PipedRDFStream<Triple> sinkOWL =
                (PipedRDFStream<Triple>)new PipedTriplesStream(iter);

            executor = Executors.newSingleThreadExecutor();
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    m_logger.log(szMethod, "Started Reading File");
                    // The parser is fixed to N-Triples here, so the converted stream must carry
                    // N-Triples text.
                    RDFDataMgr.parse(sinkOWL, is, Lang.NTRIPLES);
                }
            };
            final Future<?> parseTask = executor.submit(runner);
            m_logger.log(szMethod, "Preparing Statements Iterator");
            if (!iter.hasNext()) {
                m_logger.log(szMethod, "There is nothing to Send");
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    outputs[iPipes].write(szError);
                }
                throw new Exception("Nothing to send.");
            }
            m_logger.log(szMethod, "Executing Format Test");
            String szTestTriples = "";
            for (int iCount = 0; iCount < 3; iCount++) {
                if (iter.hasNext()) {
                    Triple stmt = iter.next();
                    StringBuilder sb = new StringBuilder();
                    this.serializeTriple(sb, stmt);
                    if (sb.length() == 0) {
                        m_logger.log(szMethod, "Test Failed!!!");
                        for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                            outputs[iPipes].write(szError);
                        }
                        throw new Exception("File format error.");
                    }
                    szTestTriples = szTestTriples + sb.toString() + ". \n";
                }
            }
            outputs[0].write(szTestTriples);
            m_bTetsed = true;
            bTest = true;
            m_logger.log(szMethod, "Test Success!!!");
            while (bContinue) {
                // With m_iDOP = 2, plain triples all go to stream 1 and blank-node triples to
                // stream 0.
                for (int iCount = Math.min(1, m_iDOP - 1); iCount < m_iDOP; iCount++) {
                    if (iter.hasNext()) {
                        Triple stmt = iter.next();
                        StringBuilder sb = new StringBuilder();
                        boolean bHasBNode = this.serializeTriple(sb, stmt);
                        String szTriple = sb.toString();
                        if (szTriple.length() > 0) {
                            // Statements with blank nodes always go to the first pipe
                            if (bHasBNode) {
                                outputs[0].write(szTriple + ". \n");
                                lStmnt = lStmnt + 1;
                                iCount--;
                            } else {
                                outputs[iCount].write(szTriple + ". \n");
                                lStmnt = lStmnt + 1;
                            }
                        }
                    } else {
                        bContinue = false;
                    }
                }
            }
            m_logger.log(szMethod, "Stopping reader executor");
            executor.shutdown();
            parseTask.get();
            m_logger.log(szMethod, "Graph has #" + lStmnt + " Statements");
        } catch (OutOfMemoryError e) {
            this.m_mMemoryManager.manageHeapOutOfMemory(szMethod, e);
            this.m_bError = true;
        } catch (Exception ex) {
            if (bTest) {
                m_logger.error(szMethod, ex);
                m_logger.log(szMethod,
                                "Closing Pipes due to Exception in Parser");
                for (int iPipes = 0; iPipes < m_iDOP; iPipes++) {
                    try {
                        outputs[iPipes].write(szError);
                    } catch (IOException ex1) {
                        m_logger.warn(szMethod, ex1);
                    }
                }
            } else {
                m_logger.warn(szMethod,
                              new Exception("Test Language Error"));
            }
            m_bError = true;
        } finally {
            quietlyCloseModel(m_graph);
            for (int iCount = 0; iCount < m_iDOP; iCount++) {
                quietlyCloseWriter(outputs[iCount]);
            }
            if (iter != null) {
                iter.close();
            }
            if (executor != null) {
                executor.shutdownNow();
            }
        }
        this.m_logger.log(szMethod, "Finished");
    }

    /**
     * Dispatches on the language name. "Auto Detect" only logs and sends nothing, so neither flag
     * changes. "OWL Functional Syntax" and "N-QUAD" have their own paths. Every other name, such
     * as "N-TRIPLE", "RDF/XML", "Turtle" or "OWL/XML", goes to sendPipedTriples. A null name
     * throws NullPointerException from equals.
     */
    @Override
    public void run() {
        final String szMethod = "ThreadFileSplitter()";
        this.m_logger.log(szMethod, "Started");
        if (m_szLang.equals("Auto Detect")) {
            this.m_logger.log(szMethod, "Executing Auto Detect Pipes");
            this.m_logger.log(szMethod, "Finished Auto Detect Pipes");
        } else if (m_szLang.equals("OWL Functional Syntax")) {
            this.m_logger.log(szMethod, "Executing OWL Pipes");
            sendPipedOWL();
            this.m_logger.log(szMethod, "Finished OWL Pipes");
        } else if (m_szLang.equals("N-QUAD")) {
            this.m_logger.log(szMethod, "Executing Quad Pipes");
            sendPipedQuads();
            this.m_logger.log(szMethod, "Finished Quad Pipes");
        } else {
            this.m_logger.log(szMethod, "Executing Triple Pipes");
            sendPipedTriples();
            this.m_logger.log(szMethod, "Finished Triple Pipes");
        }
        this.m_logger.log(szMethod, "Finished");

    }
}
