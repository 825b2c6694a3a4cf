package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.SortCondition;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.algebra.OpVisitor;
import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.OpWalker;
import org.apache.jena.sparql.algebra.Table;
import org.apache.jena.sparql.algebra.op.OpAssign;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.algebra.op.OpDatasetNames;
import org.apache.jena.sparql.algebra.op.OpFilter;
import org.apache.jena.sparql.algebra.op.OpGraph;
import org.apache.jena.sparql.algebra.op.OpMinus;
import org.apache.jena.sparql.algebra.op.OpOrder;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpQuadPattern;
import org.apache.jena.sparql.algebra.op.OpTable;
import org.apache.jena.sparql.core.BasicPattern;
import org.apache.jena.sparql.core.Quad;
import org.apache.jena.sparql.core.Var;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Variable collectors over SPARQL algebra. Results go into LinkedHashSets, so variables keep
 * first-seen order and duplicates collapse.
 */
public class OracleOpVars extends OpWalker {
	/** Find the set of all variables, including those mentioned in filters and sort conditions */
	public static Set<Var> allVars(Op op) {
		Set<Var> acc = new LinkedHashSet<Var>();
		allVars(op, acc);
		return acc;
	}

	/** Find the set of all variables, including those mentioned in filters and sort conditions */
	public static void allVars(Op op, Set<Var> acc) {
		OpVisitor visitor = new OpVarsQuery(acc);
		OpWalker.walk(op, visitor);
	}

	/** Find the set of all variables which are possible results from a pattern */
	public static Set<Var> patternVars(Op op) {
		Set<Var> acc = new LinkedHashSet<Var>();
		patternVars(op, acc);
		return acc;
	}

	/** Adding variables that might appear in the results in order of appearance into the argument list */ 
	public static void patternVars(Op op, Set<Var> acc) {
		OpVarsPattern visitor = new OpVarsPattern(acc);
		// This walker skips the right side of MINUS, because variables bound only there never
		// reach the results.
		OpWalker.OpWalkerVisitor walker = new WalkerVisitorSkipMinus(visitor) ;
		OpWalker.walk(walker, op) ;
	}

	public static void vars(BasicPattern thePattern, Collection<Var> acc)
	{
		Iterator<Triple> iter = thePattern.iterator() ;
		for ( ; iter.hasNext() ; )
		{
			Triple t = iter.next() ;
			addVarsFromTriple(acc, t) ;
		}
	}

	static class WalkerVisitorSkipMinus extends OpWalker.OpWalkerVisitor
	{
		public WalkerVisitorSkipMinus(OpVisitor v) {
			super(v);
		}

		public void visit(OpMinus opMinus)
		{
			before(opMinus);
			// Only the left child is walked, then the MINUS node itself. As in the normal walk,
			// children are seen before their parent.
			if ( opMinus.getLeft() != null )
				opMinus.getLeft() .visit(this) ;
			// Skip the RHS which is not part of the MINUS output.
			if ( visitor != null )
				opMinus.visit(visitor) ;
			after(opMinus);
		}

		public void visit(OpProject opProject)
		{
			before(opProject);
			// The sub-pattern is not walked: only the projected variables reach the results.
			if ( visitor != null )
				opProject.visit(visitor) ;
			after(opProject);
		}
	}

	private static class OpVarsPattern extends OpVisitorBase
	{
		protected Set<Var> acc ;

		OpVarsPattern(Set<Var>acc)
		{
			this.acc = acc ;
		}

		@Override
		public void visit(OpBGP opBGP)
		{
			vars(opBGP.getPattern(), acc) ;
		}

		@Override
		public void visit(OpPath opPath)
		{
			// Only the subject and object of a path can add variables here. The path expression
			// itself is not scanned.
			addVar(acc, opPath.getTriplePath().getSubject()) ;
			addVar(acc, opPath.getTriplePath().getObject()) ;
		}

		@Override
		public void visit(OpQuadPattern quadPattern)
		{
			addVar(acc, quadPattern.getGraphNode()) ;
			vars(quadPattern.getBasicPattern(), acc) ;
		}

		@Override
		public void visit(OpGraph opGraph)
		{
			addVar(acc, opGraph.getNode()) ;
		}

		@Override
		public void visit(OpDatasetNames op)
		{
			addVar(acc, op.getGraphNode()) ;
		}

		@Override
		public void visit(OpTable opTable)
		{
			Table table = opTable.getTable() ;
			acc.addAll(table.getVars()) ;
		}

		@Override
		public void visit(OpProject opProject)
		{
			// The projected variables are added. For patternVars the walker does not descend below
			// a projection, so SELECT ?s { ?s ?p ?o } yields [?s], not [?s, ?p, ?o].
			acc.addAll(opProject.getVars()) ;
		}

		@Override
		public void visit(OpAssign opAssign)
		{
			acc.addAll(opAssign.getVarExprList().getVars()) ;
		}
	}

	/**
	 * Adds variables that appear only in FILTER and ORDER BY expressions to the pattern variables.
	 */
	private static class OpVarsQuery extends OpVarsPattern
	{
		OpVarsQuery(Set<Var>acc)
		{
			super(acc) ;
		}

		@Override
		public void visit(OpFilter opFilter)
		{
			opFilter.getExprs().varsMentioned(acc) ;
		}

		@Override
		public void visit(OpOrder opOrder)
		{
			List<SortCondition> conditions = opOrder.getConditions() ;
			for(SortCondition sc : conditions)
			{
				Set<Var> x = sc.getExpression().getVarsMentioned() ;
				acc.addAll(x) ;
			}
		}
	}

	private static void addVarsFromTriple(Collection<Var>acc, Triple t)
	{
		addVar(acc,t.getSubject()) ;
		addVar(acc,t.getPredicate()) ;
		addVar(acc,t.getObject()) ;
	}

	private static void addVarsFromQuad(Collection<Var>acc, Quad q)
	{
		addVar(acc,q.getSubject()) ;
		addVar(acc,q.getPredicate()) ;
		addVar(acc,q.getObject()) ;
		addVar(acc,q.getGraph()) ;
	}

	/**
	 * Null slots, such as an absent graph node, and concrete terms are ignored. Only variable
	 * nodes are added, as Var.
	 */
	private static void addVar(Collection<Var>acc, Node n)
	{
		if ( n == null )
			return ;
		if ( n.isVariable() )
			acc.add(Var.alloc(n)) ;
	}

}
