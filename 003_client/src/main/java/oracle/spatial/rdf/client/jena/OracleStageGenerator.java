/*
 * Plugs into Jena ARQ's basic-pattern evaluation. Patterns whose active graph is a GraphOracleSem
 * or GraphOracleSemWrapper are handed to an OracleQueryIterBlockTriplesQH. Patterns on any other
 * graph go to the StageGenerator supplied at construction.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.query.Query;
import org.apache.jena.sparql.ARQConstants;
import org.apache.jena.sparql.algebra.Op;
import org.apache.jena.sparql.core.BasicPattern;
import org.apache.jena.sparql.core.VarExprList;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.main.StageGenerator;

import java.util.List;
import oracle.rdf.kv.client.jena.SimpleLog;

public class OracleStageGenerator implements StageGenerator
{
   static SimpleLog log = SimpleLog.getLog(OracleStageGenerator.class);
   /**
    * The fallback generator for non-Oracle graphs; it must be non-null if such graphs are ever
    * queried.
    */
   StageGenerator other = null;

   public OracleStageGenerator(StageGenerator other)
   {
      this.other = other;
   }

   @Override
   public QueryIterator execute(BasicPattern pattern,
         QueryIterator input,
         ExecutionContext execCxt)
   {
      // Only graphs backed by Oracle are handled here; others go to the wrapped generator
      if ( ! (execCxt.getActiveGraph() instanceof GraphOracleSem) &&
           ! (execCxt.getActiveGraph() instanceof GraphOracleSemWrapper) )
         return other.execute(pattern, input, execCxt) ;

      QueryIterator qIter1 = input;
      if ( log.isDebugEnabled() )
          log.debug("execute: # triple patterns "+pattern.size());
     
      // The current query and algebra are read from the execution context only for debug logging.
      // With debug on, both are dereferenced, so they must be present in the context.
      Query query = (Query)execCxt.getContext().get(ARQConstants.sysCurrentQuery);
      if ( log.isDebugEnabled() ) {
          log.debug("execute: query = "+query.toString());
          List lsIV = query.getResultVars();
          VarExprList ves = query.getProject();
          log.debug("execute: query result vars = "+lsIV);
          log.debug("execute: query proj vars = "+ves);
          Op op = (Op)execCxt.getContext().get(ARQConstants.sysCurrentAlgebra);
          log.debug("execute: algebra op = "+op.toString());
          
      }
       
      QueryIterator qIter2 = qIter1;
      log.debug("execute: create OracleQueryIterBlockTriplesQH");
      qIter2 = null;

      // The iterator receives the upstream bindings, the triple patterns and the context, and it
      // evaluates them against the Oracle-backed graph.
      OracleQueryIterBlockTriplesQH oib = new OracleQueryIterBlockTriplesQH(qIter1, pattern, execCxt);

      qIter2 = oib;
      return qIter2;
   }
}
