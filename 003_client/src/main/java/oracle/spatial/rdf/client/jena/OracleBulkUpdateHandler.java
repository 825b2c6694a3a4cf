package oracle.spatial.rdf.client.jena;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import oracle.rdf.kv.client.jena.SimpleLog;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFLanguages;
import org.apache.jena.riot.RDFParser;
import org.apache.jena.riot.system.StreamRDFBase;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.util.iterator.ExtendedIterator;

/**
 * Bulk changes of a GraphOracleSem. A bulk load has two steps: prepareBulk parses the data into a
 * staging table (RDF$STC_sub, RDF$STC_pred, RDF$STC_obj, RDF$STC_graph: RDF terms; several
 * prepareBulk calls, also from parallel sessions, may fill one staging table), then completeBulk
 * moves the staged triples and quads into the model and commits.
 */
public class OracleBulkUpdateHandler {
	static SimpleLog log = SimpleLog.getLog(OracleBulkUpdateHandler.class);
	private static final int BATCH = 1000;

	private final GraphOracleSem m_graph;

	OracleBulkUpdateHandler(GraphOracleSem graph) {
		m_graph = graph;
	}

	/** The staging table named, or when none is: the application table's name with _STG */
	String stagingTable(String name) {
		return name == null || name.isEmpty() ? m_graph.getApplicationTableName() + "_STG" : name;
	}

	/**
	 * Adds the triples in batches (commit with the graph's commitTransaction). The tablespace
	 * applies to tables a bulk operation creates; adding creates none.
	 */
	public void addInBulk(Iterator<Triple> triples, String tablespaceName) throws SQLException {
		try {
			while (triples.hasNext())
				m_graph.add(triples.next());
			m_graph.flushAdd();
		} finally {
			if (triples instanceof ExtendedIterator)
				((ExtendedIterator<Triple>) triples).close();
		}
	}

	/**
	 * Deletes the triples of g from the graph (commit with the graph's commitTransaction).
	 */
	public void delete(Graph g) throws SQLException {
		ExtendedIterator<Triple> it = g.find(Node.ANY, Node.ANY, Node.ANY);
		try {
			while (it.hasNext())
				m_graph.delete(it.next());
		} finally {
			it.close();
		}
		m_graph.flushDelete();
	}

	/**
	 * Stages the data read from in (lang: a Jena language name such as N-TRIPLE, N-QUADS,
	 * RDF/XML, TURTLE; base resolves relative IRIs).
	 */
	public void prepareBulk(InputStream in, String baseURI, String lang, String tablespaceName, String flags,
			StatusListener listener, String stagingTable) throws SQLException {
		prepareBulk(in, baseURI, lang, tablespaceName, flags, listener, stagingTable, false);
	}

	/**
	 * Stages the data at url, in the language its name suggests (N-Triples otherwise).
	 */
	public void prepareBulk(URL url, String tablespaceName, String flags, StatusListener listener,
			String stagingTable) throws SQLException {
		Lang lang = RDFLanguages.filenameToLang(url.getPath(), Lang.NTRIPLES);
		try (InputStream in = url.openStream()) {
			prepareBulk(in, url.toString(), lang.getName(), tablespaceName, flags, listener, stagingTable, false);
		} catch (IOException e) {
			throw new JenaException(e);
		}
	}

	/**
	 * Stages the statements of model; bTruncate empties the staging table first.
	 */
	public void prepareBulk(Model model, String tablespaceName, String flags, StatusListener listener,
			String stagingTable, boolean bTruncate) throws SQLException {
		StagingWriter w = new StagingWriter(stagingTable, tablespaceName, listener, bTruncate);
		ExtendedIterator<Triple> it = model.getGraph().find(Node.ANY, Node.ANY, Node.ANY);
		try {
			while (it.hasNext())
				w.triple(it.next());
			w.finish();
		} finally {
			it.close();
			w.m_insert.close();
		}
	}

	/**
	 * Stages the data read from in; bTruncate empties the staging table first.
	 */
	void prepareBulk(InputStream in, String baseURI, String lang, String tablespaceName, String flags,
			StatusListener listener, String stagingTable, boolean bTruncate) throws SQLException {
		if (log.isDebugEnabled())
			log.debug("prepareBulk: lang " + lang + ", flags " + flags + ", staging " + stagingTable);
		Lang l = RDFLanguages.nameToLang(lang);
		if (l == null)
			throw new JenaException("prepareBulk: unknown language " + lang);
		StagingWriter w = new StagingWriter(stagingTable, tablespaceName, listener, bTruncate);
		try {
			RDFParser.source(in).lang(l).base(baseURI == null || baseURI.isEmpty() ? null : baseURI).parse(w);
		} catch (JenaException e) {
			if (e.getCause() instanceof SQLException)
				throw (SQLException) e.getCause();
			throw e;
		}
	}

	/**
	 * Moves the staged statements into the model and commits; the staging table is then dropped
	 * (bDropStagingTable) or emptied.
	 */
	public void completeBulk(String flags, String stagingTable, boolean bDropStagingTable) throws SQLException {
		String szStaging = stagingTable(stagingTable);
		if (log.isDebugEnabled())
			log.debug("completeBulk: flags " + flags + ", staging " + szStaging);
		m_graph.commitTransaction();
		Statement sel = m_graph.getOracle().getConnection().createStatement();
		PreparedStatement ins = m_graph.getOracle().getConnection().prepareStatement(m_graph.insertSQL());
		try {
			ResultSet rs = sel.executeQuery("SELECT RDF$STC_sub, RDF$STC_pred, RDF$STC_obj, RDF$STC_graph FROM "
					+ szStaging);
			int n = 0;
			while (rs.next()) {
				ins.setString(1, m_graph.modelTerm(rs.getString(4)));
				ins.setString(2, rs.getString(1));
				ins.setString(3, rs.getString(2));
				ins.setString(4, rs.getString(3));
				ins.addBatch();
				if (++n % BATCH == 0)
					ins.executeBatch();
			}
			rs.close();
			if (n % BATCH != 0)
				ins.executeBatch();
		} finally {
			ins.close();
			sel.close();
		}
		m_graph.getOracle().executeUpdate((bDropStagingTable ? "DROP TABLE " : "TRUNCATE TABLE ") + szStaging);
		m_graph.getOracle().getConnection().commit();
	}

	/**
	 * Writes parsed statements into the staging table in batches, skipping (and reporting) those
	 * the database cannot store.
	 */
	class StagingWriter extends StreamRDFBase {
		private final StatusListener m_listener;
		private final PreparedStatement m_insert;
		private long m_lCount = 0;
		private int m_iPending = 0;

		StagingWriter(String stagingTable, String tablespaceName, StatusListener listener, boolean bTruncate)
				throws SQLException {
			String szStaging = stagingTable(stagingTable);
			Oracle oracle = m_graph.getOracle();
			try {
				oracle.executeUpdate("CREATE TABLE " + szStaging + " (RDF$STC_sub VARCHAR2(4000), "
						+ "RDF$STC_pred VARCHAR2(4000), RDF$STC_obj CLOB, RDF$STC_graph VARCHAR2(4000))"
						+ (tablespaceName == null || tablespaceName.isEmpty() ? "" : " TABLESPACE " + tablespaceName));
			} catch (SQLException e) {
				// 955: the staging table exists (another loader or an earlier load made it)
				if (e.getErrorCode() != 955)
					throw e;
				if (bTruncate)
					oracle.executeUpdate("TRUNCATE TABLE " + szStaging);
			}
			m_listener = listener;
			m_insert = oracle.getConnection().prepareStatement("INSERT INTO " + szStaging + " VALUES (?, ?, ?, ?)");
		}

		public void triple(Triple t) {
			stage(null, t);
		}

		public void quad(Quad q) {
			stage(q.isDefaultGraph() ? null : q.getGraph(), q.asTriple());
		}

		private void stage(Node g, Triple t) {
			m_lCount++;
			Node bad = t.getSubject().isLiteral() ? t.getSubject() : !t.getPredicate().isURI() ? t.getPredicate() : null;
			if (bad != null) {
				if (m_listener != null)
					m_listener.illegalStmtEncountered(bad, t, m_lCount);
				return;
			}
			try {
				m_insert.setString(1, m_graph.encode(t.getSubject()));
				m_insert.setString(2, m_graph.encode(t.getPredicate()));
				m_insert.setString(3, m_graph.encode(t.getObject()));
				m_insert.setString(4, g == null ? null : m_graph.encode(g));
				m_insert.addBatch();
				if (++m_iPending >= BATCH)
					flush();
			} catch (SQLException e) {
				throw new JenaException(e);
			}
		}

		private void flush() throws SQLException {
			if (m_iPending > 0)
				m_insert.executeBatch();
			m_iPending = 0;
			if (m_listener != null)
				m_listener.statusChanged(m_lCount);
		}

		public void finish() {
			try {
				flush();
				m_insert.close();
				m_graph.getOracle().getConnection().commit();
			} catch (SQLException e) {
				throw new JenaException(e);
			}
		}
	}
}
