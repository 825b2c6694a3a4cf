/*
 * Each incoming binding goes through nextStage, which substitutes it into the pattern, writes the
 * SEM_MATCH pattern text and the SELECT around it, works out the time left, and runs the query on
 * the database graph. The rows come back through OracleTripleIterator and are turned into child
 * bindings of the incoming one by RowBindings. The start time is shared through the execution
 * context, so all stages of one query count against one deadline. An illegal triple, or a graceful
 * timeout that has run out, gives an empty stage instead of a query.
 */
package oracle.spatial.rdf.client.jena;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.jena.atlas.io.IndentedWriter;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.QueryCancelledException;
import org.apache.jena.sparql.core.BasicPattern;
import org.apache.jena.sparql.core.Substitute;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.binding.BindingFactory;
import org.apache.jena.sparql.engine.binding.BindingMap;
import org.apache.jena.sparql.engine.iterator.QueryIter;
import org.apache.jena.sparql.engine.iterator.QueryIterNullIterator;
import org.apache.jena.sparql.engine.iterator.QueryIterRepeatApply;
import org.apache.jena.sparql.serializer.SerializationContext;

/**
 * Evaluates a basic graph pattern in the database: for each incoming binding the pattern, with
 * the binding's values put in, becomes one SEM_MATCH query over the graph's models, and each of
 * its rows extends the incoming binding.
 */
public class OracleQueryIterBlockTriplesQH extends QueryIterRepeatApply {
	private final BasicPattern m_pattern;
	private final GraphOracleSem m_graph;
	private final OracleQueryContextParameters m_oqcp;

	public OracleQueryIterBlockTriplesQH(QueryIterator input, BasicPattern pattern, ExecutionContext execCxt) {
		super(input, execCxt);
		m_pattern = pattern;
		// The active graph may be a wrapper such as the OntModel's base graph; queries go to the
		// GraphOracleSem behind it.
		m_graph = GraphOracleSemWrapper.unwrap(execCxt.getActiveGraph());
		m_oqcp = new OracleQueryContextParameters(execCxt.getContext());
	}

	/**
	 * The extra SEM_MATCH options the query asked for.
	 */
	private String buildExtraHint() {
		// Options are padded with spaces and getOptionsForQuery trims the whole string, so
		// ALLOW_DUP and INF_ONLY give "ALLOW_DUP=T  INF_ONLY=T".
		StringBuilder sb = new StringBuilder();
		if (m_oqcp.getAllowdup())
			sb.append(" ALLOW_DUP=T ");
		if (m_oqcp.getInfOnly())
			sb.append(" INF_ONLY=T ");
		if (m_oqcp.getDisableRewrite())
			sb.append(" REWRITE=F ");
		return sb.toString();
	}

	protected QueryIterator nextStage(Binding binding) {
		// Variables the incoming binding already binds become constants here, so only the unbound
		// ones get columns below.
		BasicPattern bp = Substitute.substitute(m_pattern, binding);
		// Variables become ?V0, ?V1, ... in the pattern text; blank nodes (which a SPARQL pattern
		// cannot name) become variables ?B0, ... whose RDF term is bound in the WHERE clause.
		Set<Var> varSet = new LinkedHashSet<Var>();
		OracleOpVars.vars(bp, varSet);
		// First-seen order fixes each variable's index, which is shared by the ?Vi names, the
		// column groups and RowBindings.
		List<Var> vars = new ArrayList<Var>(varSet);
		List<Node> blanks = new ArrayList<Node>();
		StringBuilder sbPattern = new StringBuilder("{ ");
		for (Triple t : bp.getList()) {
			// One rejected triple empties the whole conjunctive pattern, so no query is sent for
			// this binding.
			if (GraphOracleSem.isIllegalQueryPattern(t.getSubject(), t.getPredicate(), t.getObject()))
				return QueryIterNullIterator.create(getExecContext());
			for (Node n : new Node[] { t.getSubject(), t.getPredicate(), t.getObject() }) {
				if (n.isVariable())
					sbPattern.append("?V").append(vars.indexOf(Var.alloc(n)));
				else if (n.isBlank()) {
					if (!blanks.contains(n))
						blanks.add(n);
					// A repeated blank node reuses its index: "_:x :p _:x" becomes "?B0 :p ?B0".
					sbPattern.append("?B").append(blanks.indexOf(n));
				} else
					sbPattern.append(m_graph.getTranslator().encode(n, 1, false, m_graph.getModelID()));
				sbPattern.append(' ');
			}
			sbPattern.append(". ");
		}
		sbPattern.append('}');

		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < vars.size(); i++) {
			if (i > 0)
				sql.append(", ");
			// Each variable adds the column group that OracleTripleIterator reads as five columns.
			GraphOracleSem.appendColumns(sql, "V" + i);
		}
		// With no variables, each returned row only says the pattern matched.
		if (vars.isEmpty())
			sql.append("1");
		sql.append(" FROM ").append(m_graph.getOracleModelBase().semMatch(sbPattern.toString(), buildExtraHint()));
		String[] params = new String[blanks.size()];
		for (int i = 0; i < blanks.size(); i++) {
			// Two blank nodes give "WHERE B0$RDFTERM = ? AND B1$RDFTERM = ?", bound to their
			// encoded terms.
			sql.append(i == 0 ? " WHERE " : " AND ").append("B").append(i).append("$RDFTERM = ?");
			params[i] = m_graph.encode(blanks.get(i));
		}

		long lStart = m_oqcp.getStartTime();
		if (lStart <= 0)
			lStart = System.currentTimeMillis();
		// With TIMEOUT=3 and a start 1.2 s ago, (1800 + 999) / 1000 gives 2 seconds; after 3.5 s a
		// graceful query gets 0 and the next line ends it, while a non-graceful one is cancelled
		// inside adjustTimeout.
		int iTimeOut = OracleOpExecutor.adjustTimeout(m_oqcp.getGracefulTimeOut(), lStart, m_oqcp.getTimeOut());
		if (m_oqcp.getTimeOut() > 0 && iTimeOut <= 0 && m_oqcp.getGracefulTimeOut())
			return QueryIterNullIterator.create(getExecContext());
		ResultSet rs = null;
		try {
			// Buffered adds and deletes are written first so that the query sees them.
			m_graph.flushAdd();
			m_graph.flushDelete();
			rs = m_graph.getOracle().executeQuery(sql.toString(), iTimeOut, m_oqcp.getDOP(),
					m_oqcp.getQID(), params);
		} catch (SQLException sqle) {
			// Under a graceful timeout, error 1013 (a cancelled call) ends this stage with no
			// rows.
			if (sqle.getErrorCode() == 1013 && m_oqcp.getGracefulTimeOut())
				return QueryIterNullIterator.create(getExecContext());
			GraphOracleSem.processSqlExceptionAfterQueryExecution(m_graph, sqle);
		}
		OracleTripleIterator osi = new OracleTripleIterator(rs, m_graph, vars.size());
		osi.setQID(m_oqcp.getQID());
		osi.setGracefulTimeout(m_oqcp.getGracefulTimeOut());
		// The deadline also bounds fetching rows after the query has started.
		if (m_oqcp.getTimeOut() > 0) {
			osi.setQueryStartTime(lStart);
			osi.setQueryDeadline(lStart + m_oqcp.getTimeOut() * 1000L);
		}
		return new RowBindings(binding, vars, osi, getExecContext());
	}

	/**
	 * The rows of one SEM_MATCH query as bindings that extend the parent binding.
	 */
	static class RowBindings extends QueryIter {
		private final Binding m_parent;
		private final List<Var> m_vars;
		private final OracleTripleIterator m_rows;

		RowBindings(Binding parent, List<Var> vars, OracleTripleIterator rows, ExecutionContext execCxt) {
			super(execCxt);
			m_parent = parent;
			m_vars = vars;
			m_rows = rows;
		}

		protected boolean hasNextBinding() {
			return m_rows.hasNext();
		}

		protected Binding moveToNextBinding() {
			List<Node> nodes = m_rows.nextNodes();
			if (nodes == null)
				throw new QueryCancelledException();
			BindingMap b = BindingFactory.create(m_parent);
			for (int i = 0; i < m_vars.size(); i++) {
				// A null node leaves that variable unbound in this row.
				if (nodes.get(i) != null)
					b.add(m_vars.get(i), nodes.get(i));
			}
			return b;
		}

		protected void closeIterator() {
			m_rows.close();
		}

		protected void requestCancel() {
			m_rows.close();
		}

		public void output(IndentedWriter out, SerializationContext sCxt) {
			out.print("OracleQueryIterBlockTriplesQH rows");
		}
	}

	protected void details(IndentedWriter out, SerializationContext sCxt) {
		out.print("OracleQueryIterBlockTriplesQH " + m_pattern);
	}
}
