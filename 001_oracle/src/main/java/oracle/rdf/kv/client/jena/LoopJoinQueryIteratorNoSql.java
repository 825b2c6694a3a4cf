package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Query iterator for a join that is implemented as a Nested Loop Join (NLJ).
 * Once the outer side exceeds a threshold (if enabled) it switches to a hash
 * join. This class extends the abstract QueryIteratorNoSql class by providing
 * implementations of the hasNextBinding() and moveToNextBinding() methods.
 */
class LoopJoinQueryIteratorNoSql extends QueryIteratorNoSql
{
  private QueryIteratorNoSql m_qiOuter = null;
  private QueryIteratorNoSql m_qiInner = null;
  private Triple m_triplePttn = null;
  static SimpleLog ms_log = SimpleLog.getLog(
      LoopJoinQueryIteratorNoSql.class);

  private long m_lsizeOuter = 0L;
  private long m_lsizeInner = 0L;
  Object[] m_innerVars = null;

  private long NLJ_THRESHOLD = 10000L;

  private boolean m_bAsHashJoin = false;
  // NLJ Threshold switch
  private boolean m_bThreshold = false;
  private Iterator<Binding> m_qiHashJoin = null;

  /**
   * LoopJoinQueryIterator constructor
   */
  LoopJoinQueryIteratorNoSql(
      QueryIterator qiObOuter,
      Triple queryPattern,
      Object[] vars,
      ExecutionContext execCxt)
  {
    super(execCxt);

    m_lsizeOuter = 0L;
    m_lsizeInner = 0L;
    // verify outer binding and query pattern are not null
    if(qiObOuter == null || queryPattern == null) {
      if (ms_bDebug) {
      ms_log.debug("constructor: queryIterator or queryPattern is null, ",
          "closeIterator Nested Loop query iterator");
      }
      // With a null input the iterator starts closed, and hasNextBinding always returns false.
      closeIterator();
    } else {
      if (ms_bDebug) {
        ms_log.debug("constructor: set outer binding");
      }
      // initialize the state of this iterator based on the two iterators
      m_qiOuter = (QueryIteratorNoSql)qiObOuter;

      if (ms_bDebug) {
        ms_log.debug("constructor: set inner binding triple pattern");
      }
      m_triplePttn = queryPattern;

      if (ms_bDebug) {
        ms_log.debug("constructor: set loop join query iterator variables");
      }
      if (vars != null) {
        // Caller-supplied vars are used as given. Only when they are null is the output list built
        // by merging the outer and pattern variables.
        m_qiVars = vars;
      } else {
        // join variables from the two iterators
        m_qiVars = this.mergeVariables(m_qiOuter.getVariables(),
            OracleUtilsNoSql.getVariablesFromTriple(m_triplePttn));
      }
      // use outer binding to set query iterator values for
      // inner binding
      if (ms_bDebug) {
        ms_log.debug("constructor: get inner iterator variables");
      }
      // Variables already bound by the outer iterator are left out of the inner vars, so the inner
      // side does not produce them a second time.
      setInnerVars(m_qiOuter.getVariables(), m_triplePttn);

    }

    if (ms_bDebug) {
      ms_log.debug("constructor: done");
    }
  }

  LoopJoinQueryIteratorNoSql(
      QueryIterator qiObOuter,
      Triple queryPattern,
      Object[] vars,
      ExecutionContext execCxt,
      boolean boolEnableThreshold)
  {
    this(qiObOuter, queryPattern, vars, execCxt);
    // The constructor never reads the threshold flag, so setting it after delegation is enough.
    // Without this constructor the join always stays nested loop.
    m_bThreshold = boolEnableThreshold;
  }

  /**
   * Close the underlying iterators, drop the hash join iterator and mark
   * this iterator as closed
   */
  @Override
  protected void closeIterator()
  {
    // if already closed, return
    if (m_bClosed) {
      if (ms_bDebug) {
        ms_log.debug(
            "closeIterator: loop join query iterator already closed");
      }
      return;
    }

    if (m_qiOuter != null) {
      if (ms_bDebug) {
        ms_log.debug("closeIterator: closing outer iterator");
      }
      // close out iterator
      m_qiOuter.closeIterator();
    }

    if (m_qiInner != null) {
      if (ms_bDebug) {
        ms_log.debug("closeIterator: closing inner iterator");
      }
      // close inner iterator
      m_qiInner.closeIterator();
    }

    if(m_qiHashJoin != null) {
      if(ms_bDebug) {
        ms_log.debug("closeIterator: closing hash join query iterator");
      }
      // set hash join iterator to null
      m_qiHashJoin = null;
    }

    if (ms_bDebug) {
      ms_log.debug(getStatistics());
    }

    // This is set after the child iterators are closed. The early return above keeps a second call
    // from closing them again.
    m_bClosed = true;

    if (ms_bDebug) {
      ms_log.debug("closeIterator: done");
    }
  }

  /**
   * computeNextInnerIterator() takes the next outer binding and builds the
   * inner iterator for it, switching to a hash join once the threshold is
   * exceeded; returns true if there are results
   */
  public boolean computeNextInnerIterator()
  {
    // check outer loop
    while (m_qiOuter != null && m_qiOuter.hasNext()) {
      Binding outerBinding = null;
      // The check runs before the next outer row is taken, and m_lsizeOuter counts rows already
      // consumed. With NLJ_THRESHOLD at 10000, rows 1 to 10001 are joined by nested loop, and the
      // switch happens on the next pass. The hash join is then fed the rest of m_qiOuter, so rows
      // already joined are not joined again.
      if(m_lsizeOuter > NLJ_THRESHOLD && m_bThreshold) {
        if (ms_bDebug) {
          ms_log.debug("computeNextIterator: outer query iterator exceeds ",
              "threshold, change to hash join");
        }

        // generate hash join iterator
        m_qiHashJoin = getIteratorAsHashJoin();

        // make sure generated hash join iterator has results
        if (m_qiHashJoin != null && m_qiHashJoin.hasNext()) {
          if (ms_bDebug) {
            ms_log.debug("computeNextIterator: hash join has elements");
          }

          // set as hash join flag to true
          m_bAsHashJoin = true;

          return true;
        }
        // hash join has no elements
        else {
          if (ms_bDebug) {
            ms_log.debug("computeNextIterator: hash join has no more elements");
          }

          // no hash join results, close this iterator
          closeIterator();

          return false;
        }
      }
      else
      {
        if ( ms_bDebug ) {
          ms_log.debug("computeNextInnerIterator: outer query iterator does not",
         	      " exceeds threshold, continue using nested loop join");
        }
        outerBinding = m_qiOuter.next();

        if (ms_bDebug) {
          ms_log.debug("computeNextInnerIterator: outer binding found ");
        }
      } // end of else

      if( outerBinding != null )
      {
         m_lsizeOuter++;

         if( ms_bDebug ) {
            ms_log.debug("computeNextInnerIterator: verify if sustituing outer ",
                "binding in pattern has results");
            ms_log.debug("computeNextInnerIterator: rewrite triple pattern",
                " using binding");
         }

         // rewrite triple pattern based on outer solutions
         Triple tp = rewrite(m_triplePttn, outerBinding);

         if (ms_bDebug) {
           ms_log.debug("computeNextInnerIterator: execute performFind ");
         }

         // The rewritten pattern has only the variables the outer row does not bind. Each outer
         // row needs its own find.
         TripleIteratorNoSql findRes =
             (TripleIteratorNoSql) m_graph.performFind(tp, true, m_execCtxt);
         if(findRes != null)
         {
           if (ms_bDebug) {
             ms_log.debug("computeNextInnerIterator: generate nested loop join",
                 " inner iterator");
           }

          // wrap the results with the additional iterator required by the
          // NodeIteratorTriple
          findRes.setInitialBinding(outerBinding);

          // generate Nested Loop query iterator
          m_qiInner = new TripleQueryIteratorNoSql(tp, findRes, m_innerVars,
              m_execCtxt);

          m_qiInner.setQueryIteratorName(tp.toString());

          // return true if iterator has results
          if(m_qiInner != null && m_qiInner.hasNext()) return true;

         } // if results of evaluating the new triple pattern is not null
         else {
           if (ms_bDebug) {
             ms_log.debug("computeNextInnerIterator: binding is null or produced ",
                 "no results, try with next inner binding");
           }
         }
      } // if the outer binding is not null
    } // while the outer binding has more elements

    if (ms_bDebug) {
      ms_log.debug("computeNextInnerIterator: no more outer bindings left");
    }

    closeIterator();

    return false;
  }

  /**
   * Builds a hash join of the outer iterator and the unbound triple
   * pattern results; returns null if the pattern has no results
   */
  private QueryIteratorNoSql getIteratorAsHashJoin() {
    // perform a find on the triple pattern
    TripleIteratorNoSql findRes = (TripleIteratorNoSql) m_graph.performFind(
        m_triplePttn, true, m_execCtxt);

    // if results of evaluating the new triple pattern is null, return null
    if(findRes == null) {
      if(ms_bDebug) {
        ms_log.debug("getIteratorAsHashJoin: triple pattern has no results",
            " return null");
      }
      return null;
    }

    if(ms_bDebug) {
      ms_log.debug("getIteratorAsHashJoin: generate bigger query iterator of",
          " hash join iterator");
    }

    // generate query iterator of the graph wrapper iterator(chain it)
    // set vars to null to force the queryIterator created from
    // triple pattern to generate their own variable list
    setInnerVars(null, m_triplePttn);

    // generate triple iterator of triple results
    QueryIteratorNoSql queryIter = new TripleQueryIteratorNoSql(
        m_triplePttn, findRes, m_innerVars, m_execCtxt);

    // return null if iterator has no elements
    if(queryIter == null || !queryIter.hasNext()) {
      if(ms_bDebug) {
        ms_log.debug("getIteratorAsHashJoin: triple pattern has no results",
            " return null");
      }
      return null;
    }

    if( ms_bDebug ) {
      ms_log.debug("getIteratorAsHashJoin: generate hash join query iterator");
    }

    // generate hash join iterator that creates from merging an outer
    // query iterator(m_qiOuter) and query iterator of the graph wrapper iterator
    // (queryIter)
    QueryIteratorNoSql hashjoinIter =
        new HashJoinQueryIteratorNoSql(m_qiOuter, queryIter, m_qiVars,
            m_execCtxt);

    return hashjoinIter;
  }

  @Override
  public String getStatistics()
  {
    StringBuilder sb = new StringBuilder("[statistics] ");
    sb.append(getQueryIteratorName());
    sb.append(",  size = ");
    sb.append(m_lCount);
    sb.append(" outer_iterator size = ");
    sb.append(m_lsizeOuter);
    sb.append(" inner_iterator size = ");
    sb.append(m_lsizeInner);

    return sb.toString();
  }

  ///////////// QueryIterPlainWrapper Methods needing to be overriden
  @Override
  protected boolean hasNextBinding()
  {
    // if the state is closed, return
    if (m_bClosed) {
      if (ms_bDebug) {
        ms_log.debug(
            "hasNextBinding: nested loop iterator already closed,",
            " return false");
      }

      return false;
    }

    // if query iterator changed to hash join, call hash join query iterator
    // hasNext
    if(m_bAsHashJoin) {
      if (ms_bDebug) {
        ms_log.debug("hasNextBinding: changed to hash join iterator, ",
            "look up hash join query iterator");
      }
      // After the switch every call is delegated, and the nested-loop state is no longer
      // consulted.
      return m_qiHashJoin.hasNext();
    }

    if (m_qiInner != null && m_qiInner.hasNext()) {
      if (ms_bDebug) {
        ms_log.debug(
            "hasNextBinding: inner iterator has more elements,",
            " return true");
      }
      return true;
    } // inner iterator no more elements
    else if (m_qiOuter != null && m_qiOuter.hasNext()) {
      if (ms_bDebug) {
        ms_log.debug(
            "hasNextBinding: inner iterator has no more elements,",
            " compute others using next outer iterator element");
      }

      // compute next iterator based on outer iterator row
      // and check to see if this new iterator has results
      return computeNextInnerIterator();
    }

    if (ms_bDebug) {
      ms_log.debug(
          "hasNextBinding: inner and outer iterator have no more",
          " elements, close nested loop query iterator");
    }

    closeIterator();

    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Binding moveToNextBinding()
  {
    // moving to the next binding can raise timeout errors, wrap this in a try catch
    try {
      // if state is closed, return null
      if (m_bClosed) {
        if (ms_bDebug) {
          ms_log.debug("moveToNextBinding: no more bindings left, return null");
        }

        // An empty binding is returned rather than null, so callers always receive a Binding.
        return BindingFactory.create();
      }

      // if query iterator changed to hash join, call hash join query iterator
      // moveToNextBinding
      if (m_bAsHashJoin) {
        if (ms_log.isDebugEnabled()) {
          ms_log.debug("moveToNextBinding: changed to hash join iterator, ",
              "get next binding of hash join query iterator");
        }

        // move to next binding
        m_lsizeInner++;
        m_lCount++;

        Binding b = null;

        // avoid the NPE if there's no more elements
        if (m_qiHashJoin != null && m_qiHashJoin.hasNext())
           b = m_qiHashJoin.next();
         else
           b = BindingFactory.create();

        return b;
      }

      // increase inner iterator counter
      m_lsizeInner++;
      m_lCount++;

      if ( ms_bDebug ) {
        ms_log.debug("moveToNextBinding: more bindings left, return next as id");
      }

      // declare empty binding
      Binding b = BindingFactory.create();

      // avoid the NPE if there's no more elements
      if (m_qiInner != null && m_qiInner.hasNext()) {
        b = m_qiInner.next();
      }

      // The timeout is checked only on the nested-loop path. The hash join path returns before
      // reaching this call.
      verifyTimeout();

      return b;
    } catch (JenaException e) {
      if (ms_bDebug) {
        ms_log.debug("hasNextBinding: timeout reached");
      }

      // The exception is rethrown unchanged after logging, so the caller still sees the timeout.
      throw e;
    }
  }

  ////////////// Methods related to query pattern and iterator manipulation
  ////

  /**
   * rewrite method rewrites a given query triple pattern with variables
   * to be evaluated with the values in the input binding; all variables
   * in the returned triple, if any, are variables that were not in the
   * scope of the input binding
   *
   * @param triple the graph query triple containing free and bound
   * variables
   *
   * @param binding the variables and their respective values to be used
   * in to rewrite free variables in the graph triple
   *
   * @return a triple with free variables if any. The returned triple has
   * the same nodes as the input triple if none of its variables
   * exist in the bound variable scope of the input binding
   */
  private Triple rewrite(Triple triple, Binding binding)
  {

    Node tripleS = triple.getSubject();
    Node tripleP = triple.getPredicate();
    Node tripleO = triple.getObject();

    // A variable is replaced only if the binding holds a value for it; otherwise it stays free. A
    // null binding leaves the triple unchanged. Example: pattern ?s <p> ?o with binding {?s=<a>}
    // gives <a> <p> ?o.
    if (tripleS.isVariable() && binding != null && binding
        .contains(Var.alloc(tripleS.getName()))) {
      if (ms_bDebug) {
        ms_log.debug("rewrite: binding has subject variable, rewrite");
      }

      tripleS = binding.get(Var.alloc(tripleS.getName()));
    } else {
      if (ms_bDebug) {
        ms_log.debug("rewrite: subject is not a variable");
      }
    }

    if (tripleP.isVariable() && binding != null && binding
        .contains(Var.alloc(tripleP.getName()))) {
      if (ms_bDebug) {
        ms_log.debug("rewrite: binding has predicate variable, rewrite");
      }

      tripleP = binding.get(Var.alloc(tripleP.getName()));
    } else {
      if (ms_bDebug) {
        ms_log.debug("rewrite: predicate is not a variable");
      }
    }

    if (tripleO.isVariable() && binding != null && binding
        .contains(Var.alloc(tripleO.getName()))) {
      if (ms_bDebug) {
        ms_log.debug("rewrite: binding has object variable, rewrite");
      }

      tripleO = binding.get(Var.alloc(tripleO.getName()));
    } else {
      if (ms_bDebug) {
        ms_log.debug("rewrite: object is not a variable");
      }
    }

    return Triple.create(tripleS, tripleP, tripleO);
  }

  /**
   * setInnerVars method is used to initialize the class member
   * m_innerVars. This value is used to indicate the variables of the
   * graph pattern that are not already present in the given outer
   * variables; if a variable is already present then drop it (null) from
   * the inner query iterator
   *
   * @param outerBinding the variables of the outer iterator. Triple
   * variables found here are set to null as they will be retrieved from
   * the outer binding
   *
   * @param triple the graph pattern triple used to set the variables. Each
   * graph pattern could have variables in the subject, predicate, and/or
   * object position
   */
  private void setInnerVars(Object[] outerBinding, Triple triple)
  {
    // Index 0 is the subject, 1 the predicate and 2 the object. A null entry means the position is
    // constant or already bound by the outer side. Example: outer vars [?s] with pattern ?s ?p <c>
    // gives [null, ?p, null].
    m_innerVars = new Object[3];
    List<Object> outerVars = new ArrayList<Object>();

    if(outerBinding != null) {
      // With a null argument the list stays empty, so every variable position of the triple is
      // kept.
      outerVars = Arrays.asList(outerBinding);
    }

    // set the subject variable if the subject
    // is a variable not present in the outerVars list
    // if list has it, set it to null

    // if the subject in the triple is a variable;
    // most cases it should be a variable, but in some other cases
    // it is not i.e. <object, ?p, object2>
    if (triple.getSubject().isVariable()) {
      Var tmp = Var.alloc(triple.getSubject().getName());

      // Matching uses equality between the allocated Var and the outer entries. An outer entry of
      // another type never matches, so its variable is kept.
      if (!outerVars.contains(tmp)) {
        if(ms_bDebug) {
          ms_log.debug("setInnerVars: subject is a variable not matching an",
              " outer binding, set variable name");
        }
        m_innerVars[0] = tmp;
      } else {
        if(ms_bDebug) {
          ms_log.debug("setInnerVars: subject is a variable matching an outer",
              " binding, set to null");
        }
        m_innerVars[0] = null;
      }
    } else {
      if(ms_bDebug) {
        ms_log.debug("setInnerVars: subject is not variable, set to null");
      }
      m_innerVars[0] = null;
    }

    // predicate
    if (triple.getPredicate().isVariable()) {
      Var tmp = Var.alloc(triple.getPredicate().getName());

      if (!outerVars.contains(tmp)) {
        if(ms_bDebug) {
          ms_log.debug("setInnerVars: predicate is a variable not matching an",
              " outer binding, set variable name");
        }
        m_innerVars[1] = tmp;
      } else {
        if(ms_bDebug) {
          ms_log.debug("setInnerVars: predicate is a variable matching an outer",
              " binding, set to null");
        }
        m_innerVars[1] = null;
      }
    } else {
      if(ms_bDebug) {
        ms_log.debug("setInnerVars: predicate is not variable, set to null");
      }
      m_innerVars[1] = null;
    }

    // object
    if (triple.getObject().isVariable()) {
      Var tmp = Var.alloc(triple.getObject().getName());

      if (!outerVars.contains(tmp)) {
        if(ms_bDebug) {
          ms_log.debug("setInnerVars: object is a variable not matching an",
              " outer binding, set variable name");
        }
        m_innerVars[2] = tmp;
      } else {
        if(ms_bDebug) {
          ms_log.debug("setInnerVars: object is a variable matching an outer",
              " binding, set to null");
        }
        m_innerVars[2] = null;
      }
    } else {
      if(ms_bDebug) {
        ms_log.debug("setInnerVars: object is not variable, set to null");
      }
      m_innerVars[2] = null;
    }
  }
}
