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
 * Optimizer-aware left outer nested loop join query iterator extends
 * QueryIteratorNoSql. Optimized left outer nested loop query iterator since
 * it can change to left outer hash join if the number of entries processed
 * exceeds the provided threshold
 *
 * @see  oracle.rdf.kv.client.jena.QueryIteratorNoSql
 */
class OuterLoopJoinQueryIteratorNoSql extends QueryIteratorNoSql {

  /* left iterator */
  private QueryIteratorNoSql         m_qiLeft  = null;
  /* right iterator */
  private QueryIteratorNoSql         m_qiRight = null;
  /* current left triple pattern */
  private Triple                     m_triplePttn = null;
  /* logger */
  static SimpleLog ms_log = SimpleLog
      .getLog(OuterLoopJoinQueryIteratorNoSql.class);
  /* debug flag, if flag is set return debug messages */
  static private boolean           ms_bDebug = ms_log.isDebugEnabled();
  /* number of left bindings */
  private long                      m_lsizeLeft = 0;
  /* number of right bindings */
  private long                      m_lsizeRight = 0;
  /* variables for the inner iterator */
  Object[]                          m_innerVars = null;

  /* threshold for the left outer nested loop join query iterator */
  private long                      NLJ_THRESHOLD = 10000;

  /**
   * Set once the iterator has switched to the hash join, and never cleared afterwards.
   */
  private boolean                   m_bAsOuterHashJoin  = false;
  /**
   * Enables switching to the hash join after NLJ_THRESHOLD.
   */
  private boolean                   m_bThreshold  = false;

  private Iterator <Binding>          m_qiLeftOuterHashJoin = null;

  /**
   * One-binding lookahead: hasNextBinding fills m_lastBinding and clears m_bUsed, and
   * moveToNextBinding hands it out and sets m_bUsed again. m_bUsed starts true so that nothing is
   * treated as pending before the first computation.
   */
  private Binding                   m_lastBinding = null;
  private boolean                   m_bUsed = true;


  /**
   * OuterLoopJoinQueryIteratorNoSql class constructor
   * @param qiLeft  left query iterator
   * @param triplePttn right triple pattern
   * @param execCtxt query iterator execution context
   */
  OuterLoopJoinQueryIteratorNoSql( QueryIterator qiLeft, Triple triplePttn,
    ExecutionContext execCtxt ) {

    super(execCtxt);

    m_lsizeLeft = 0;
    m_lsizeRight = 0;

    // With a null left iterator or pattern, the iterator is closed at once and produces no
    // bindings.
    if (qiLeft == null || triplePttn == null) {
      if ( ms_bDebug ) {
        ms_log.debug( "constructor: queryIterator or queryPattern is null, ",
          "closeIterator left outer nested Loop query iterator");
      }
      closeIterator( );
    } else {
      if ( ms_bDebug ) {
        ms_log.debug( "constructor: set left binding" );
      }
      m_qiLeft = (QueryIteratorNoSql)qiLeft;

      if ( ms_bDebug ) {
        ms_log.debug( "constructor: set right triple pattern" );
      }
      m_triplePttn = triplePttn;

      ms_log.debug ( "constructor: set left outer loop join query iterator ",
        "variables" );

      // Output variables are the left variables merged with the variables of the right pattern.
      m_qiVars =  mergeVariables (
                    m_qiLeft.getVariables(),
                    OracleUtilsNoSql.getVariablesFromTriple( m_triplePttn ) );

      if ( ms_bDebug ) {
        ms_log.debug( "constructor: get inner iterator variables" );
      }

      // The inner variables must be computed against the left variables before any performFind,
      // because they are passed to each right iterator.
      setOuterVars( m_qiLeft.getVariables(), m_triplePttn );

      if ( ms_bDebug ) {
        ms_log.debug( "constructor: done" );
      }


    }
  }
  /**
   * OuterLoopJoinQueryIteratorNoSql class constructor
   * @param qiLeft  left query iterator
   * @param triplePttn right triple pattern
   * @param execCtxt query iterator execution context
   * @param threshold threshold for query iterator
   */
  OuterLoopJoinQueryIteratorNoSql( QueryIterator qiLeft, Triple triplePttn,
    ExecutionContext execCtxt,
    boolean threshold ) {

    this( qiLeft, triplePttn , execCtxt );

    // When false, which is the default from the other constructor, the nested loop join never
    // switches to a hash join.
    m_bThreshold = threshold;

  }

  /**
   * closeIterator closes this query iterator and releases acquired
   * resources.
   */
  @Override
  protected void closeIterator( ) {

    // m_bClosed makes closing idempotent, and computeNextOuterIterator and hasNextBinding may both
    // reach this point.
    if ( m_bClosed == true ) {
      if ( ms_bDebug ) {
        ms_log.debug( "closeIterator: left outer loop join query iterator already",
          "closed" );
      }
      return;
    }

    if ( m_qiLeft != null ) {
      if ( ms_bDebug ) {
        ms_log.debug( "closeIterator: closing left iterator" );
      }
      m_qiLeft.closeIterator( );
    }

    if ( m_qiRight != null ) {
      ms_log.debug( "closeIterator: closing right iterator" );
      m_qiRight.closeIterator( );
    }

    if ( m_qiLeftOuterHashJoin != null ) {
      if ( ms_bDebug ) {
        ms_log.debug( "closeIterator: closing left outer hash join query iterator" );
      }
      m_qiLeftOuterHashJoin = null;
    }

    if ( ms_bDebug ) {
      ms_log.debug( getStatistics( ) );
    }

    m_bClosed = true;

    if ( ms_bDebug ) {
      ms_log.debug( "closeIterator: done" );
    }
  }
  /**
   * computeNextOuterIterator determines what type of iterator is used in
   * every step. As a default outer loop join query iterator is implemented but
   * it can change to left outer hash join query iterator if the number of
   * bindings processed exceeds the threshold.
   *
   * @return - true if next element exist and can be computed, false otherwise
   */
  public boolean computeNextOuterIterator( ) {

    while( m_qiLeft != null && m_qiLeft.hasNext( ) ) {
      // The threshold is checked before the next left binding is taken, so at the switch m_qiLeft
      // still holds every unread left binding and the hash join consumes only those. With
      // NLJ_THRESHOLD 10000, the switch happens once m_lsizeLeft reaches 10001.
      if ( ( m_lsizeLeft > NLJ_THRESHOLD)  && m_bThreshold  ) {
          if ( ms_bDebug ) {
            ms_log.debug( "computeNextOuterIterator: outer query ",
              "iterator exceeds threshold, change to hash join" );
          }
          m_qiLeftOuterHashJoin = getIteratorAsOuterHashJoin( );
          if ( m_qiLeftOuterHashJoin != null && m_qiLeftOuterHashJoin.hasNext( )
                                        ) {
            ms_log.debug( "computeNextOuterIterator: left outer hash join has elements" );
            m_bAsOuterHashJoin = true;
            m_lastBinding = m_qiLeftOuterHashJoin.next( );
            m_bUsed = false;
            return true;
          } else {
            if ( ms_bDebug ) {
              ms_log.debug( "computeNextOuterIterator: left outer hash join has no more elements" );
            }
            // If the full pattern scan yields nothing, the nested loop join continues and returns
            // the remaining left bindings alone.
            m_bThreshold = false;
            setOuterVars( m_qiLeft.getVariables(), m_triplePttn );
          }
      } else {
        if ( ms_bDebug ) {
          ms_log.debug( "computeNextOuterIterator: outer query iterator does not",
            " exceeds threshold, continue using left outer nested loop join" );
        }

        // A null left binding is skipped, and the loop continues with the next one.
        Binding leftBinding = m_qiLeft.next( );
        if ( ms_bDebug ) {
          ms_log.debug( "computeNextOuterIterator: left binding found " );
        }
        if ( leftBinding != null ) {
          m_lsizeLeft++;
          if ( ms_bDebug ) {
            ms_log.debug( "computeNextOuterIterator: verify if sustituing ",
              "outer binding in pattern has results" );
            ms_log.debug( "computeNextOuterIterator: rewrite triple pattern",
              " using binding" );
          }
          // Only variables bound in leftBinding are replaced, and unbound ones stay variables.
          // With pattern (?s :p ?o) and ?s=:a, the result is (:a :p ?o).
          Triple rewriteTriple = rewrite( m_triplePttn, leftBinding );

          if ( ms_bDebug ) {
            ms_log.debug( "computeNextOuterIterator: execute performFind " );
          }
          TripleIteratorNoSql tripleIterator =
            (TripleIteratorNoSql) m_graph.performFind( rewriteTriple, true,
              m_execCtxt );

          if ( tripleIterator != null ) {
            if ( ms_bDebug ) {
              ms_log.debug( "computeNextOuterIterator: generate left outer nested",
                "loop join inner iterator" );
            }
            // The inner variables exclude those the left side binds. The left binding is given to
            // the triple iterator as its initial binding.
            tripleIterator.setInitialBinding( leftBinding );
            // m_qiRight is replaced for each left binding, and hasNextBinding drains it before
            // reading the next left binding.
            m_qiRight = new TripleQueryIteratorNoSql(
              rewriteTriple, tripleIterator, m_innerVars , m_execCtxt );

            if ( m_qiRight != null && m_qiRight.hasNext( ) ) {
              m_lsizeRight++;
              m_lastBinding = m_qiRight.next( );
              m_bUsed = false;
            } else {
              if ( ms_bDebug ) {
                ms_log.debug( "computeNextOuterIterator: right pattern not satisfied",
                  "return just left bindings" );
              }
              // Left outer semantics: when the right pattern has no match, the left binding is
              // returned alone.
              m_lastBinding = leftBinding;
              m_bUsed = false;
            }
          }
          else {
            if ( ms_bDebug ) {
              ms_log.debug( "computeNextOuterIterator: right pattern not satisfied",
                "return just left bindings" );
            }
            m_lastBinding = leftBinding;
            m_bUsed = false;
          }
          return true;
        }
      }
    }
    if ( ms_bDebug ) {
      ms_log.debug( "computeNextOuterIterator: no more left bindings left" );
    }
    closeIterator( );
    return false;
  }

  /**
   * getIteratorAsHashJoin changes left outer loop join query iterator to
   * left outer hash join query iterator. This is called when the number of
   * bindings processed has exceeds the threshold.
   * @return a OuterHashJoinQueryIteratorNoSql
   * @see OuterHashJoinQueryIteratorNoSql
   */
  private QueryIteratorNoSql getIteratorAsOuterHashJoin( ) {

    QueryIteratorNoSql qiHashJoin = null;

    ms_log.debug( "getIteratorAsHashJoin: started " );

    TripleIteratorNoSql tripleIterator =
      (TripleIteratorNoSql) m_graph.performFind( m_triplePttn, true,
        m_execCtxt );

    if ( tripleIterator == null && ms_bDebug ) {
      ms_log.debug( "getIteratorAsHashJoin: triple pattern has no results",
        " return null" );
    }
    if ( ms_bDebug ) {
      ms_log.debug( "getIteratorAsHashJoin: generate bigger query iterator of",
        " hash join iterator" );
    }

    // Passing null makes every variable of the pattern an inner variable, because no left binding
    // is substituted into the pattern for the hash join.
    setOuterVars( null, m_triplePttn );
    // The unrewritten pattern is scanned once in full, and its results are joined against the left
    // bindings not yet read.
    qiHashJoin = new TripleQueryIteratorNoSql( m_triplePttn, tripleIterator,
      m_innerVars, m_execCtxt );
    qiHashJoin.setQueryIteratorName( m_triplePttn.toString( ) );
    if ( qiHashJoin != null && qiHashJoin.hasNext( ) ) {
      if ( ms_bDebug ) {
        ms_log.debug( "getIteratorAsHashJoin: generate left outer hash join query iterator" );
      }
      return ( new OuterHashJoinQueryIteratorNoSql( qiHashJoin, m_qiLeft,
                                                          m_execCtxt ) );
    } else {
      if ( ms_bDebug ) {
        ms_log.debug( "getIteratorAsHashJoin: triple pattern has no results",
          " return null" );
      }
      // Null signals that the right pattern has no results at all.
      return null;
    }
  }

  /**
   * getStatistics returns query iterator statistics
   * @return a string with statitics
   */
  @Override
  public String getStatistics ( ) {
    StringBuilder sb = new StringBuilder( );
    sb.append( "[statistics] " );
    sb.append( getQueryIteratorName( ) );
    sb.append( ",  size = ");
    sb.append( m_lCount );
    sb.append( " left_iterator size = " );
    sb.append( m_lsizeLeft );
    sb.append( " right_iterator size = " );
    sb.append( m_lsizeRight );

    return( sb.toString( ) );
  }

  /**
   * hasNextBinding is used determine whether the query iterator has more
   * elements that has not been computed.
   * @return - true more elements to compute, false otherwise
   */
  @Override
  protected boolean hasNextBinding( ) {

    ms_log.debug( "hasNextBinding: started" );

    if ( m_bClosed ) {
      if ( ms_bDebug ) {
        ms_log.debug( "hasNextBinding: nested loop iterator already closed,",
          " return false" );
      }
      return false;
    } else if ( ( m_lastBinding != null ) && ( m_bUsed == false ) ) {
      return ( true );
    } else if ( m_bAsOuterHashJoin ) {
      if ( ms_bDebug ) {
        ms_log.debug( "hasNextBinding: changed to hash join iterator, ",
          "look up hash join query iterator" );
      }
      if ( m_qiLeftOuterHashJoin.hasNext( ) ) {
        m_lastBinding = m_qiLeftOuterHashJoin.next( );
        m_bUsed = false;
        return true;
      }
      else {
        return false;
      }
    } else if ( ( m_qiRight != null ) && ( m_qiRight.hasNext( ) ) ) {
      if ( ms_bDebug ) {
        ms_log.debug( "hasNextBinding: right iterator has more elements,",
          " return true" );
      }
      // m_lsizeRight counts right bindings produced, for getStatistics.
      m_lsizeRight++;
      m_lastBinding = m_qiRight.next( );
      m_bUsed = false;
      return ( true );
    }
    else if ( ( ( m_qiLeft != null ) && ( m_qiLeft.hasNext( ) ) ) )
    {
      if ( ms_bDebug ) {
        ms_log.debug( "hasNextBinding: right iterator has no more elements,",
          " compute others using next left iterator element" );
      }
      return computeNextOuterIterator( );
    } else {
      if ( ms_bDebug ) {
        ms_log.debug( "hasNextBinding: left and right iterator have no more",
          " elements, close left outer nested loop query iterator") ;
      }
      closeIterator( );
      return false;
    }
  }

  /**
   * moveToNextBinding retrieves next available binding.
   * @return - next available binding
   */
  @Override
  protected Binding moveToNextBinding( ) {

    Binding lastBinding = BindingFactory.create( );

    try
    {
      ms_log.debug( "moveToNextBinding: started" );

      if ( m_bClosed ) {
        if ( ms_bDebug ) {
          ms_log.debug( "moveToNextBinding: no more bindings left, return null" );
        }
        // When the iterator is closed, an empty binding is returned rather than null.
        return( lastBinding );
      } else  {
        // m_lCount counts the bindings returned.
        m_lCount++;

        if ( ms_bDebug ) {
          ms_log.debug( "moveToNextBinding: more bindings left, return next as id" );
        }

        verifyTimeout( );

        m_bUsed = true;

        // Returns whatever hasNextBinding buffered, without checking m_bUsed, so it relies on
        // hasNextBinding having been called first.
        return( m_lastBinding );
      }
    } catch( JenaException e ) {
      if ( ms_bDebug ) {
        ms_log.debug( "hasNextBinding: timeout reached" );
      }
      // Exceptions from verifyTimeout are only logged and rethrown.
      throw e;
    }

  }

  /**
   * rewrite a place holder value in the triple pattern with a actual binding
   * value in a binding
   * @param t - triple pattern with place holders
   * @param b - a binding
   * @return - a triple with all place holders replaced with binding values
   */
  private Triple rewrite( Triple t, Binding b ) {

    Node subj = t.getSubject( );
    Node pred = t.getPredicate( );
    Node obj  = t.getObject( );

    if ( subj.isVariable( ) && b != null &&
            b.contains( Var.alloc( subj.getName( ) ) ) ) {
      if ( ms_bDebug ) {
        ms_log.debug( "rewrite: binding has subject variable, rewrite" );
      }
      subj = b.get( Var.alloc( subj.getName( ) ) );
    } else {
      if ( ms_bDebug ) {
        ms_log.debug( "rewrite: subject is not a variable" );
      }
    }
    if ( pred.isVariable( ) && b != null &&
            b.contains( Var.alloc( pred.getName( ) ) ) ) {
      ms_log.debug( "rewrite: binding has predicate variable, rewrite" );
      pred = b.get( Var.alloc( pred.getName( ) ) );
    } else {
      if ( ms_bDebug ) {
        ms_log.debug( "rewrite: predicate is not a variable" );
      }
    }
    if ( obj.isVariable( ) && b != null &&
            b.contains( Var.alloc( obj.getName( ) ) ) ) {
      if ( ms_bDebug ) {
        ms_log.debug( "rewrite: binding has object variable, rewrite" );
      }
      obj = b.get( Var.alloc( obj.getName( ) ) );
    } else {
      if ( ms_bDebug ) {
        ms_log.debug( "rewrite: object is not a variable" );
      }
    }

    return( Triple.create( subj, pred, obj ) );
  }

  /**
   * setOuterVars calculates inner iterator variable names given the outer
   * iterator variables and the right triple pattern
   *
   * @param outerVars - outer iterator variables
   * @param innerPttns - inner triple pattern
   */
  private void setOuterVars( Object[] outerVars, Triple innerPttns )
  {
    if ( ms_bDebug ) {
      ms_log.debug( "setOuterVars: starts" );
    }

    // Slots 0, 1 and 2 stand for subject, predicate and object. A slot holds the Var only when
    // that position is a variable the outer side does not bind, and it is null otherwise. For
    // outer vars [?s] and pattern (?s ?p ?o), the result is [null, ?p, ?o].
    m_innerVars = new Object[3];

    List<Object> outerVariables = new ArrayList<Object>( );
    if ( outerVars != null ) {
      // Membership uses Var equality, so an outer variable matches a pattern variable with the
      // same name.
      outerVariables = Arrays.asList( outerVars );
    }

    if ( innerPttns.getSubject().isVariable( ) )
    {
      Var var = Var.alloc( innerPttns.getSubject( ).getName( ) );
      if ( !outerVariables.contains(var) )
      {
        if ( ms_bDebug ) {
          ms_log.debug( "setOuterVars: subject is a variable not matching ",
           "an outer binding, set variable name" );
        }
        m_innerVars[0] = var;
      }
      else
      {
        if ( ms_bDebug ) {
          ms_log.debug( "setOuterVars: subject is a variable matching an ",
           "outer binding, set to null" );
         }
        m_innerVars[0] = (Object) null;
      }
    }
    else
    {
      if ( ms_bDebug ) {
        ms_log.debug( "setOuterVars: subject is not variable, set to null" );
      }
      m_innerVars[0] = (Object) null;
    }

    if ( innerPttns.getPredicate().isVariable( ) )
    {
      Var var = Var.alloc( innerPttns.getPredicate( ).getName( ) );
      if ( !outerVariables.contains(var) )
      {
        if ( ms_bDebug ) {
          ms_log.debug( "setOuterVars: predicate is a variable not matching ",
           "an outer binding, set variable name" );
        }
        m_innerVars[1] = var ;
      }
      else
      {
        if ( ms_bDebug ) {
          ms_log.debug( "setOuterVars: predicate is a variable matching an ",
           "outer binding, set to null" );
        }
        m_innerVars[1] = (Object) null;
      }
    }
    else
    {
      if ( ms_bDebug ) {
        ms_log.debug( "setOuterVars: predicate is not variable, set to null" );
      }
      m_innerVars[1] = (Object) null;
    }

    if ( innerPttns.getObject().isVariable() )
    {
      Var var = Var.alloc( innerPttns.getObject( ).getName( ) );
      if ( !outerVariables.contains(var) )
      {
        if ( ms_bDebug ) {
          ms_log.debug( "setOuterVars: object is a variable not matching ",
           "an outer binding, set variable name" );
        }
        m_innerVars[2] = var;
      }
      else
      {
        if ( ms_bDebug ) {
          ms_log.debug( "setOuterVars: object is a variable matching an ",
           "outer binding, set to null" );
        }
        m_innerVars[2] = (Object) null;
      }
    }
    else
    {
      if ( ms_bDebug ) {
        ms_log.debug( "setOuterVars: object is not variable, set to null" );
      }
      m_innerVars[2] = (Object) null;
    }
  }
}
