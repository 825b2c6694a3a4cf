package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.OpWalker;
import com.hp.hpl.jena.sparql.algebra.Transform;
import com.hp.hpl.jena.sparql.algebra.Transformer;
import com.hp.hpl.jena.sparql.algebra.optimize.OpVisitorExprPrepare;
import com.hp.hpl.jena.sparql.algebra.optimize.Rewrite;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformExpandOneOf;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformFilterConjunction;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformFilterDisjunction;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformFilterEquality;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformFilterPlacement;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformPathFlattern;
import com.hp.hpl.jena.sparql.algebra.optimize.TransformPropertyFunction;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.util.Context;

/**
 * This class creates an optimizer given an execution context.
 */

class OptimizeNoSql implements Rewrite
{
  static SimpleLog ms_log = SimpleLog.getLog(OptimizeNoSql.class);
  static boolean ms_bDebug = ms_log.isDebugEnabled();


  /**
   * Consulted for every optional transform flag and used for expression preparation.
   */
  private final Context contextLocal;


  /**
   * Constructor.
   * @param execCxt is the ExecutionContext used.
   */
  OptimizeNoSql(ExecutionContext execCxt)
  {
    this(execCxt.getContext());
  }


  /**
   * Constructor.
   * @param context is the Context used.
   */
  private OptimizeNoSql(Context context)
  {
    this.contextLocal = context;
  }


  /**
   * Optimization function.
   * @param op is the operator to optimize.
   * @param context is the Context used.
   * @return Op resulting from the optimization.
   */
  public static Op optimize(Op op, Context context)
  {
    // Builds a fresh optimizer for each call, bound to the given context.
    return (new OptimizeNoSql(context)).rewrite(op);
  }


  /**
   * Executor of the Optimizer.
   * @param op is the operator to optimize.
   * @return Op resulting from the optimization.
   */
  public Op rewrite(Op op)
  {
    if (ms_bDebug)
    {
      ms_log.debug("rewrite: starts ", op);
    }

    // Prepare all filter expressions with the execution context.
    OpWalker.walk(op, new OpVisitorExprPrepare(contextLocal));

    // isTrueOrUndef treats an unset flag as enabled, so each step runs unless it is explicitly
    // switched off. Each transform works on the previous step's output, and filter expressions
    // were already prepared with the context above.
    if (contextLocal.isTrueOrUndef(ARQ.propertyFunctions))
    {
      op = applyTransform("Property Functions",
        new TransformPropertyFunction(contextLocal), op);
    }

    if (contextLocal.isTrueOrUndef(ARQ.optFilterConjunction))
    {
      op = applyTransform("filter conjunctions to ExprLists",
        new TransformFilterConjunction(), op);
    }

    if (contextLocal.isTrueOrUndef(ARQ.optFilterExpandOneOf))
    {
      op = applyTransform("Break up IN and NOT IN",
        new TransformExpandOneOf(), op);
    }

    if (contextLocal.isTrueOrUndef(ARQ.optFilterEquality))
    {
      op = applyTransform("Filter Equality",
        new TransformFilterEquality(), op);
    }
    else
    {
      if (ms_bDebug)
      {
        ms_log.debug("rewrite: skip TransformFilterEquality");
      }
    }

    if (contextLocal.isTrueOrUndef(ARQ.optFilterDisjunction))
    {
      op = applyTransform("Filter Disjunction",
        new TransformFilterDisjunction(), op);
    }
    else
    {
      if (ms_bDebug)
      {
        ms_log.debug("rewrite: skip TransformFilterDisjunction");
      }
    }

    if (contextLocal.isTrueOrUndef(ARQ.optFilterPlacement))
    {
      op = applyTransform("Filter Placement",
        new TransformFilterPlacement(), op);
    }
    else
    {
      if (ms_bDebug)
      {
        ms_log.debug("rewrite: skip filter placement");
      }
    }

    // Path flattening has no flag and always runs last.
    op = applyTransform("Path flattening",
      new TransformPathFlattern(), op);

    return op;
  }


  /**
   * Applies a transform to an operator.
   * @param label is the name of the transform, used for logging.
   * @param transform is the transform to apply.
   * @param op is the operator to transform.
   * @return the transformed operator.
   */
  private static Op applyTransform(String label, Transform transform, Op op)
  {
    if (ms_bDebug)
    {
      ms_log.debug("applyTransform: start with ", label);
    }

    // The transformed tree is returned; the caller replaces op with it.
    return Transformer.transform(transform, op);
  }
}
