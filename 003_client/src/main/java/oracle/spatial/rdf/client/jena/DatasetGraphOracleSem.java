package oracle.spatial.rdf.client.jena;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.jena.atlas.iterator.Iter;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.ReadWrite;
import org.apache.jena.query.TxnType;
import org.apache.jena.shared.JenaException;
import org.apache.jena.sparql.core.DatasetGraphTriplesQuads;
import org.apache.jena.sparql.core.GraphView;
import org.apache.jena.sparql.core.Quad;

/**
 * The model of a GraphOracleSem seen as a dataset: its triples are the default graph, its quads
 * (stored with the model value MODEL:&lt;graph&gt;) the named graphs. Changes go through the
 * graph's buffers; commit and abort commit and roll back the graph's transaction.
 */
public class DatasetGraphOracleSem extends DatasetGraphTriplesQuads {
	private final GraphOracleSem m_graph;

	private DatasetGraphOracleSem(GraphOracleSem graph) {
		m_graph = graph;
	}

	public static DatasetGraphOracleSem createFrom(GraphOracleSem graph) {
		return new DatasetGraphOracleSem(graph);
	}

	/**
	 * Stages the data read from in (usually N-QUADS) for completeBulk; see
	 * OracleBulkUpdateHandler. bTruncate empties the staging table first.
	 */
	public void prepareBulk(InputStream in, String baseURI, String lang, String tablespaceName, String flags,
			StatusListener listener, String stagingTable, boolean bTruncate) throws SQLException {
		m_graph.getBulkUpdateHandler().prepareBulk(in, baseURI, lang, tablespaceName, flags, listener, stagingTable,
				bTruncate);
	}

	/**
	 * Moves the staged quads and triples into the model and commits.
	 */
	public void completeBulk(String flags, String stagingTable, boolean bDropStagingTable) throws SQLException {
		m_graph.getBulkUpdateHandler().completeBulk(flags, stagingTable, bDropStagingTable);
	}

	public Graph getDefaultGraph() {
		return m_graph;
	}

	public Graph getGraph(Node graphNode) {
		if (Quad.isDefaultGraph(graphNode))
			return m_graph;
		return GraphView.createNamedGraph(this, graphNode);
	}

	public Iterator<Node> listGraphNodes() {
		List<Node> names = new ArrayList<Node>();
		Iterator<Quad> it = findInAnyNamedGraphs(null, null, null);
		while (it.hasNext()) {
			Node g = it.next().getGraph();
			if (!names.contains(g))
				names.add(g);
		}
		return names.iterator();
	}

	protected void addToDftGraph(Node s, Node p, Node o) {
		m_graph.addQuad(null, Triple.create(s, p, o));
	}

	protected void addToNamedGraph(Node g, Node s, Node p, Node o) {
		m_graph.addQuad(g, Triple.create(s, p, o));
	}

	protected void deleteFromDftGraph(Node s, Node p, Node o) {
		m_graph.deleteQuad(null, Triple.create(s, p, o));
	}

	protected void deleteFromNamedGraph(Node g, Node s, Node p, Node o) {
		m_graph.deleteQuad(g, Triple.create(s, p, o));
	}

	protected Iterator<Quad> findInDftGraph(Node s, Node p, Node o) {
		return Iter.map(m_graph.find(s, p, o), t -> new Quad(Quad.defaultGraphIRI, t));
	}

	protected Iterator<Quad> findInSpecificNamedGraph(Node g, Node s, Node p, Node o) {
		return findQuads(g, s, p, o);
	}

	protected Iterator<Quad> findInAnyNamedGraphs(Node s, Node p, Node o) {
		return findQuads(null, s, p, o);
	}

	private static boolean concrete(Node n) {
		return n != null && !n.equals(Node.ANY) && !n.isVariable();
	}

	/**
	 * The quads of named graph g (any named graph when g is null or ANY) that match s, p, o.
	 */
	private Iterator<Quad> findQuads(Node g, Node s, Node p, Node o) {
		Node[] nodes = { g, s, p, o };
		for (int i = 0; i < 4; i++)
			if (!concrete(nodes[i]))
				nodes[i] = null;
		if (GraphOracleSem.isIllegalQueryPattern(nodes[1], nodes[2], null))
			return Iter.nullIterator();
		ResultSet rs = null;
		try {
			rs = m_graph.queryRows("{ GRAPH ?g { ?s ?p ?o } }", new String[] { "G", "S", "P", "O" }, nodes);
		} catch (SQLException e) {
			GraphOracleSem.processSqlExceptionAfterQueryExecution(m_graph, e);
		}
		final OracleTripleIterator rows = new OracleTripleIterator(rs, m_graph, 4);
		return new Iterator<Quad>() {
			public boolean hasNext() {
				return rows.hasNext();
			}

			public Quad next() {
				List<Node> n = rows.nextNodes();
				return new Quad(n.get(0), n.get(1), n.get(2), n.get(3));
			}
		};
	}

	/** Pending changes of the dataset are written (not committed); the graph stays open. */
	public void close() {
		try {
			m_graph.flushAdd();
			m_graph.flushDelete();
		} catch (SQLException e) {
			throw new JenaException(e);
		}
		super.close();
	}

	public boolean supportsTransactions() {
		return true;
	}

	public void begin(TxnType type) {
	}

	public void begin(ReadWrite readWrite) {
	}

	public boolean promote(Promote mode) {
		return true;
	}

	public void commit() {
		try {
			m_graph.commitTransaction();
		} catch (SQLException e) {
			throw new JenaException(e);
		}
	}

	public void abort() {
		try {
			m_graph.rollbackTransaction();
		} catch (SQLException e) {
			throw new JenaException(e);
		}
	}

	public void end() {
	}

	public ReadWrite transactionMode() {
		return null;
	}

	public TxnType transactionType() {
		return null;
	}

	public boolean isInTransaction() {
		return false;
	}
}
