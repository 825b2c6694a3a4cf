/*
 * Translates a Jena graph query into one SQL SELECT over the sdo_rdf_match table function and runs
 * it on the graph's database connection. executeBindings sorts the pattern's variables by
 * position: a variable that appears only as an object gets five columns, and one used as a subject
 * or predicate gets two. The choice for each variable is recorded in a guide list, which
 * OracleSemIterator uses to read the cursor. Triples are rendered by formatTriple, formatNode and
 * formatVar, and variable names are normalized by convert. Queries that carry constraints are run
 * by Jena's SimpleQueryEngine instead. Timeout, parallelism and hint settings come from the
 * execution context, with defaults when there is none.
 */
package oracle.spatial.rdf.client.jena;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Node_Fluid;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.graph.query.BindingQueryPlan;
import com.hp.hpl.jena.graph.query.Expression;
import com.hp.hpl.jena.graph.query.Query;
import com.hp.hpl.jena.graph.query.SimpleQueryEngine;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OracleSemQueryPlan implements BindingQueryPlan {
	static SimpleLog log = SimpleLog.getLog(OracleSemQueryPlan.class);	
	
	/**
	 * Guide markers, one per result variable. "5" stands for the type, literal type, language and
	 * CLOB columns plus the value column. "2" stands for the type column plus the value column.
	 */
	public static final String CONST_FIVE_COL= "5".intern();
	public static final String CONST_TWO_COL = "2".intern();
	public static final String CONST_ONE_COL = "1".intern();

	private GraphOracleSem graph;

	private Query query;

	private Node[] variables;

	private ExecutionContext context;

	/**
	 * Holds the options of the most recent executeBindings call. It is null when no context was
	 * given, and then every getter below returns its default.
	 */
	private OracleQueryContextParameters oqcp;

	/**
	 * Reflected handles on SimpleQueryEngine's nested Cons class, read only by getStatementsOld.
	 * They stay null if the static block fails.
	 */
	private static Class consClass;

	private static Field headField, tailField;

	static {
		// Takes the first nested class whose name ends in "Cons". If none is found, consClass
		// stays null and the NullPointerException from getDeclaredField is caught and logged as
		// fatal.
		try {
			/*
			 * Use reflection to reach the head and tail fields of the
			 * internal Cons class of SimpleQueryEngine.
			 */
			Class[] drop = SimpleQueryEngine.class.getDeclaredClasses();
			for (int i = 0; i < drop.length; i++) {
				if (drop[i].getName().endsWith("Cons")) {
					consClass = drop[i];
					break;
				}
			}

			headField = consClass.getDeclaredField("head");
			headField.setAccessible(true);
			tailField = consClass.getDeclaredField("tail");
			tailField.setAccessible(true);
		} catch (Exception e) {
			if (log!=null && log.isFatalEnabled())
				log.fatal("OracleSemQueryPlan: static block", e);
		}
	}
	private static OracleTranslator m_translator = new OracleTranslator();

	/**
	 * The variables array is cloned, so later changes to the caller's array do not reach the plan.
	 * g must be a GraphOracleSem, or the cast throws ClassCastException.
	 */
	public OracleSemQueryPlan(Graph g, Query q, Node[] variables) {
		this.graph = (GraphOracleSem) g;
		this.query = q;
		this.variables = (Node[]) variables.clone();
	}
	
	/** 
	 *  convert
	 */
	public static String convert(Node var) {
		// The cast requires a Var. Examples: the blank-node variable "??0" becomes "?orabv_qq0",
		// and "%x" becomes "?orabv_px". A non-blank "?/a" becomes "?orandv_a", because every "/"
		// is replaced.
		boolean b_bnode_var = ((Var)var).isBlankNodeVar();		
		String tmp = var.toString();
		tmp = tmp.trim();
		
		if (log.isDebugEnabled() && Parameters.getInstance().isSuperVerboseOn()) {
			if (b_bnode_var)
				log.debug("convert: (is b node var) ", tmp);
			else
				log.debug("convert: (is not b node var) ", tmp);
		}
		if (b_bnode_var && tmp.startsWith("%"))
			return "?orabv_"+tmp.replace('%','p').replace('?','q');
		if (b_bnode_var && tmp.startsWith("??"))
			return "?orabv_"+tmp.replace('%','p').replace('?','q');	
		if (tmp.startsWith("?/")) 
			return tmp.replace("/", "orandv_");
		return tmp;	
	}

	/**
	 * Produces one name per selected variable, using the same rules as formatVar, so the SELECT
	 * columns match the names used in the sdo_rdf_match pattern. executeBindings strips the first
	 * character of each name.
	 */
	private String[] getVariables() {
		String[] ret = new String[variables.length];
		for (int i = 0; i < variables.length; i++) {
			if (variables[i] instanceof Var) { // ARQ
				ret[i] = convert(variables[i]);
			} else if (variables[i] instanceof Node_Fluid) {
				Node_Fluid varfix = (Node_Fluid) variables[i];
				if (log.isDebugEnabled()) log.debug(
						"getVariables: Node_Fluid "+ varfix.getName());
				ret[i] = "?"+varfix.getName();
			} else {
				String tmp = variables[i].toString();
				if (!tmp.startsWith("?")) {
					ret[i] = "?"+tmp;
				} else {
					ret[i] = tmp;
				}
				if (log.isDebugEnabled()) log.debug(
						"getVariables: unexpected variable class ="+
						ret[i].getClass().getName());
			}	
			if (log.isDebugEnabled()) log.debug(
					"getVariables: "+ i + ": " + ret[i]);
		}
		return ret;
	}

	
	/**
	 * Detects variables by a leading "?" in toString. A variable seen in both subject/predicate
	 * and object positions lands in both sets until the caller removes the overlap.
	 */
	static void maintainBlockAndAllow(Triple t, Set sp_vars, Set n_vars) {
		if (t.getSubject().toString().startsWith("?"))
			sp_vars.add(t.getSubject().toString());
		if (t.getPredicate().toString().startsWith("?"))
			sp_vars.add(t.getPredicate().toString());			
		if (t.getObject().toString().startsWith("?"))
			n_vars.add(t.getObject().toString());
		
	}
	/**
	 * With no context, the defaults apply: no timeout, DOP 1, QID 0 and no extra hints.
	 */
	public ExtendedIterator executeBindings() {
		return executeBindings(null);
	}

    /**
     * Joins space-padded hint tokens. For example, allowdup plus disableRewrite gives "
     * ALLOW_DUP=T  REWRITE=F ". The result is empty when no flag is set.
     */
    String buildExtraHint() {
    	StringBuilder sb = new StringBuilder();
    	
    	if (getAllowdup()) {
    		sb.append(" ALLOW_DUP=T ");
    	}
    	if (getInfOnly()) {
    		sb.append(" INF_ONLY=T ");
    	}
    	if (getDisableRewrite()) {
    		sb.append(" REWRITE=F ");
    	}
    	if (log.isDebugEnabled())
    		log.debug("buildExtraHint: ", sb.toString());
    	return sb.toString();
    	
    }
	public ExtendedIterator executeBindings(ExecutionContext context) {
		// oqcp is replaced on every call, so the getters reflect only this call's context.
		if  (context != null) {
			oqcp = new OracleQueryContextParameters(context.getContext()) ;
		} else {
			oqcp = null;
		}
		log.debug("executeBindings: start");

		String[] resultVariables = getVariables();
		List statements = getStatements();
		Expression[] constraints = getConstraints();

		/*
		 * Build the sdo_rdf_match query string, run it and return an
		 * OracleSemIterator holding the cursor.
		 */
		StringBuffer select = new StringBuffer(128);
		Set sp_vars_set = new HashSet(), n_vars_set = new HashSet();
		for (int i = 0; i < statements.size(); i++) {
			Triple t = (Triple)statements.get(i);
			maintainBlockAndAllow(t,sp_vars_set,n_vars_set);
		}

		/**
		 * Exclude subject and predicate nodes set from object node set.
		 */
		n_vars_set.removeAll(sp_vars_set);
		// Receives one marker per result variable, in SELECT-list order.
		List guide = new ArrayList();
		String cval;

		select.append("SELECT ");
		// Selecting the constant 1 keeps the SQL valid when nothing is projected; the guide then
		// stays empty.
		if (resultVariables.length == 0)
			select.append(" 1 ");		
		for (int i = 0; i < resultVariables.length; i++) {
			// Strips the leading "?". For example, "?x" yields columns such as x$RDFVTYP.
			cval = resultVariables[i].substring(1);
			// Example: for patterns (?s ?p ?o) and (?o :q ?z), ?o is a subject in the second
			// pattern, so it was removed from the object set and gets two columns, while ?z gets
			// five.
			if (n_vars_set.contains(resultVariables[i])) {
				select.append(cval).append("$RDFVTYP, ");
				select.append(cval).append("$RDFLTYP, ");
				select.append(cval).append("$RDFLANG, ");
				// Either the per-query or the global skip-CLOB setting puts NULL in place of the
				// CLOB column, which keeps the five-column layout the guide announces.
				if (getSkipClob() || Parameters.getInstance().isSkipClob())
				    select.append("NULL AS ").append(cval).append("$RDFCLOB, ");
				else
				    select.append(cval).append("$RDFCLOB, "); 
				guide.add(CONST_FIVE_COL);
			} else {
				/*
				 * fetch 2 columns for a subject or predicate binding.
				 */
				select.append(cval).append("$RDFVTYP, ");
				guide.add(CONST_TWO_COL);

			}
			select.append(graph.handleBlankNode(cval));

			if (i < resultVariables.length - 1)
				select.append(", ");
		}
		select.append(" FROM table(sdo_rdf_match('");
		int model_id = graph.getModelID();
		try {
			// Every triple is wrapped in parentheses inside one quoted literal. An illegal pattern
			// returns an iterator with no cursor, without contacting the database.
			for (int i = 0; i < statements.size(); i++) {
				select.append("(").append(formatTriple((Triple) statements
					.get(i), model_id)).append(") ");
			}
		}catch (IllegalQueryPatternException iqpe) {
			return new OracleSemIterator(null);
		}

		OracleModelBase omb = graph.getOracleModelBase();
		select.append("', sdo_rdf_models(").append(omb.getModelNameListForQuery())
		        .append("), ").append(omb.getRulebaseNameListForQuery())
		        .append(", null, null");
        
		// An empty result yields a null options argument. Otherwise the text is appended as is, so
		// it has to carry its own leading comma.
		String optionsForQuery = omb.getOptionsForQuery(buildExtraHint());
		if (optionsForQuery == null || optionsForQuery.trim().length() == 0) {
			select.append(", null");
		}else{
			select.append(optionsForQuery);
		}

		select.append("))");

		
		if (log.isInfoEnabled())
			log.info("Final clause = "+select.toString());

		/* with constraints, fall back to Jena's SimpleQueryEngine */
		if (constraints != null)
			return  new SimpleQueryEngine(query.getPattern(), query.getSorter(), query.getConstraints())
				.executeBindings(new ArrayList(), query.args().put("<this>", graph), variables);		
		OracleSemIterator osi = null;
		ResultSet cursor = null;
		try {
			// Pending adds and deletes are written first, so the query sees them.
			graph.flushAdd();
		    graph.flushDelete();	    
			// The query start time comes from the context, or is the current time when none is
			// set. The remaining timeout and the deadline are both measured from it.
			long start = getStartTime();
			
			if (start <= 0) {
				start = System.currentTimeMillis();
			}	
			// When a timeout is set and adjustTimeout leaves nothing remaining, the query is
			// skipped and an iterator with no cursor is returned.
			int iTimeOut = OracleOpExecutor.adjustTimeout(getGracefulTimeOut(), 
					start, getTimeOut());
			if (getTimeOut() > 0 && iTimeOut <= 0)
				return new OracleSemIterator(null);

			try {
				cursor = graph.getOracle().executeQuery(select.toString(),
						iTimeOut, getDOP(), getQID());
			} catch (SQLException sqle) {
				if (log.isDebugEnabled())
					log.debug("executeBindings: sqle ",  sqle.getMessage()
							+ ", error code "+ sqle.getErrorCode());
				log.debug("executeBindings: before exception handling");
				// If this handler returns without throwing, cursor stays null and the iterator
				// below is built on it.
				GraphOracleSem.processSqlExceptionAfterQueryExecution(graph, sqle);
			}

			osi = new OracleSemIterator(cursor);
			osi.setQueryFetchSize(graph.getQueryFetchSize());
			osi.setGuide(guide);
			osi.setTranslator(graph.getTranslator());
            osi.setQID(getQID());
			if  (getTimeOut()>0) {
				osi.setQueryStartTime(start);
				// The timeout is in seconds and the deadline in milliseconds. For example, start
				// 10000 with timeout 30 gives a deadline of 40000.
				osi.setQueryDeadline(start + (getTimeOut()*1000));
			}
		} catch (SQLException e) {
			log.debug("executeBindings: catch all");
			throw new JenaException(e);
		}
		return osi;
	}
	/**
	 * Each getter below returns the context's value or a default: false for flags, 0 for timeout,
	 * start time and QID, and 1 for DOP.
	 */
	boolean getGracefulTimeOut() {
		if (oqcp != null)
			return oqcp.getGracefulTimeOut();
		return false;
	}
	int getTimeOut() {
		if (oqcp != null)
			return oqcp.getTimeOut();
		return 0;
	}
	long getStartTime() {
		if (oqcp != null)
			return oqcp.getStartTime();
		return 0;
	}
	int getDOP() {
		if (oqcp != null)
			return oqcp.getDOP();
		return 1;	
	}
	long getQID() {
		if (oqcp != null)
			return oqcp.getQID();
		return 0;
	}

    boolean getAllowdup() {
		if (oqcp != null)
			return oqcp.getAllowdup();
		return false;
    }

	boolean getSkipClob() {
		if (oqcp != null)
			return oqcp.getSkipClob();
		return false;
    }

    boolean getInfOnly() {
		if (oqcp != null)
			return oqcp.getInfOnly();
		return false;
    }

    boolean getDisableRewrite() {
		if (oqcp != null)
			return oqcp.getDisableRewrite();
		return false;
	}

	/**
	 * The pattern is used directly as a List of Triple, and executeBindings casts each element.
	 */
	private List getStatements() {
	    return query.getPattern();
	}	

	/* walks the Cons chain of the pattern via the reflected head/tail fields */
	private List getStatementsOld() {
		// Reads only the value of the first map entry and follows tail links until null. Any
		// reflection error is logged, and the triples gathered so far are returned.
		Iterator i = query.getPattern().iterator();
		Object pair = null;
		if (i.hasNext()) {
		    Map.Entry e = (Map.Entry) i.next();
		    pair = e.getValue();
		}
		ArrayList al = new ArrayList();
		try {
		    while (pair != null) {
			Triple next = (Triple)headField.get(pair);
			log.debug(next);
			al.add(next);
			pair = tailField.get(pair);
		    }
		} catch (Exception e) {
		    log.error("getStatements: ", e);
		}
		return al;
	}

	private Expression[] getConstraints() {
		ArrayList exps = new ArrayList();
		Iterator i = null;
		for (i = query.getConstraints().iterator(); i.hasNext();) {
			Expression e = (Expression) (i.next());
			exps.add(e);
		}
		// Returns null rather than an empty array. executeBindings takes the database path only on
		// null.
		if (exps.size() > 0) {
			return (Expression[]) exps.toArray(new Expression[1]);
		}
		return null;
	}

	/**
	 * Formats a triple pattern for sdo_rdf_match; throws
	 * IllegalQueryPatternException for patterns that cannot match.
	 */
	static String formatTriple(Triple t, int model_id) 
	throws IllegalQueryPatternException {
		StringBuffer buf = new StringBuffer();
		Node s = t.getMatchSubject(), p = t.getMatchPredicate(), o = t
				.getMatchObject();

		// The exception propagates to executeBindings, which then skips running the query.
		if (GraphOracleSem.isIllegalQueryPattern(s, p, o)) {
			if (log.isDebugEnabled()) {
				if (s!=null)
					log.debug("formatTriple: subject ", s + ", literal "+ s.isLiteral() + ", uri "+ s.isURI() 
								+ ", isBlank "+ s.isBlank());
				if (p!=null)
					log.debug("formatTriple: predicate ", p + ", literal "+ p.isLiteral() + ", uri "+ p.isURI() 
								+", isBlank "+ p.isBlank());
			}
			throw new IllegalQueryPatternException(
					"formatTriple: illegal query pattern");
		}
		buf.append(formatNode(s, model_id)).append(" ").append(
				formatNode(p, model_id)).append(" ").append(
				formatNode(o, model_id));
		return buf.toString();
	}

	/*
	 * A non-null node that is neither URI, literal nor blank is a variable.
	 */
	static boolean isVar(Node n) {
		if (n == null)
			return false;
		if (n.isURI() || n.isLiteral() || n.isBlank()) {
			return false;
		}
		return true;
	}

	/**
	 * URIs, literals and blank nodes are encoded by the shared translator for model_id, and every
	 * other node is treated as a variable. n must be non-null.
	 */
	public static String formatNode(Node n, int model_id) {
		if (n.isURI() ||n.isLiteral() || n.isBlank())
			return m_translator.encode(n, 1,
					false, model_id);
		return formatVar(n);
	}

	/**
	 * Applies the same naming rules as getVariables, so pattern variables and SELECT columns
	 * agree.
	 */
	static String formatVar(Node n) {
		if (n instanceof Var) { // ARQ
			return convert(n);
		} else if (n instanceof Node_Fluid) {
			Node_Fluid varfix = (Node_Fluid) n;
			if (log.isDebugEnabled())
				log.debug("getVariables: Node_Fluid " + varfix.getName());
			return "?" + varfix.getName();
		} else {
			String tmp = n.toString();
			if (!tmp.startsWith("?")) {
				return "?" + tmp;
			} else {
				return tmp;
			}
		}
	}

}
