package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.util.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Builds an OpTreeNode join tree for a basic graph pattern from per-pattern sizes fetched from the
 * store. costModels maps a plan's string form to its estimated cost and is shared by all methods
 * of an instance.
 */
class BgpPlanGeneratorNoSql {
  private static SimpleLog ms_log =
      SimpleLog.getLog(BgpPlanGeneratorNoSql.class);

  /**
   * Both flags are read once when the class loads, so a later change of log level does not switch
   * the traced debug output on or off.
   */
  private static boolean ms_bDebug = ms_log.isDebugEnabled();
  private static boolean ms_bInTrace = OracleUtilsNoSql.inTrace();

  // allowed join methods
  private String[] m_joinMethods;

  // best evaluation costs for QP generation
  private double m_lBestCost;

  // cost related data
  private Map<String,Double> costModels;

  // set of independent BGP elements
  private int[] m_connectedGraph;

  /**
   *  Constructor to generate Plan generator
   */
  BgpPlanGeneratorNoSql() // constructor
  {
    m_joinMethods = null;
    costModels = new HashMap<String,Double>();
    m_connectedGraph = null;
    // Starting at the maximum lets the first costed plan pass cost()'s bound.
    m_lBestCost = Double.MAX_VALUE;
  }

  /**
   * joinMethod selects the allowed join methods as described at setJoinMethods.
   */
  BgpPlanGeneratorNoSql(int joinMethod)
  {
    this();
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("constructor: started with join method ",
          joinMethod);
    }

    // set allowed join methods
    setJoinMethods(joinMethod);
  }

  /**
   * Returns the root node of the tree QP elements to which the given QP element belongs
   * @param qpElementId QP element with be tested
   * @return returns the root node of the given QP element
   */
  private int root(int qpElementId)
  {
    // Returns -1 until getConnectedTriplePttns has built the parent array. An element is a root
    // when it is its own parent. There is no path compression, so a lookup may walk the whole
    // chain.
    if (m_connectedGraph==null) {
      return -1;
    }

    while (qpElementId!=m_connectedGraph[qpElementId])
    {
      qpElementId=m_connectedGraph[qpElementId];
    }
    return qpElementId;
  }

  /**
   * Connects two QP elements
   * @param e1 element whose graph will be searched
   * @param e2 element whose root be added to <code>e1</code> root
   */
  private void connect(int e1, int e2)
  {
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("connect: started with left ",
          e1);
      ms_log.debug("connect: right is ",
          e2);
    }

    // get first node root
    int r1=root(e1);
    // get second node root
    int r2=root(e2);
    // if root are the same then do nothing
    if (r1==r2)
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("connect: already connected, do nothing");
      }
      return;
    }

    // if nodes are root nodes then add edge by adding second root to first root
    if (r1>=0 && r2>=0)
    {
      // Makes the first root a child of the second, merging the two components. Roots are negative
      // only when the parent array is missing.
      m_connectedGraph[r1]=r2;
      ms_log.debug("connect: done");
    }
    else if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("connect: root left or right are "
          + "less than 0, do nothing");
    }
  }

  /**
   * Returns the number of common variables between two set of respective variables
   * @param variables1
   * @param variables2
   * @return number of common variables
   */
  private static int contains(Object[] variables1,
      Object[] variables2)
  {
    // Counts matching pairs, not distinct variables. A pair matches when the first string ends
    // with the second, so one entry can match several on the other side. Null arrays give 0 and
    // null entries are skipped. For example, {?x, ?y} against {?y} gives 1.
    int common=0;
    if (variables1==null || variables2==null)
      return 0;

    for (int i=0;i<variables1.length;i++)
    {
      for (int j=0;j<variables2.length;j++)
      {
        if (variables1[i]!=null && variables2[j]!=null &&
            variables1[i].toString().endsWith(variables2[j].toString()))
        {
          // common variable
          common++;
        }
      }
    }

    // return number of common variables
    return common;
  }

  /**
   * Returns cost of specified plan based on cost model, or
   * raises exception if cost is bigger than best plan cost
   *
   * @param plan
   * @return
   */
  private double cost(OpTreeNode plan)
  {
    // Computes the recursive cost of a plan tree. A leaf costs its size as stored in costModels,
    // or 0 if there is no entry under its string form. Joins use left cost L and right cost R. For
    // example, with L=10 and R=5 a cartesian product costs 10+5+50=65, a nested loop join costs
    // 10+50=60, and a hash join costs 3*15+ln(5)-1, about 45.6.
    double cost=0;

    if (plan==null) // plan is null
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: plan is null, return max "
            + "value");
      }
      return Double.MAX_VALUE;
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("cost: started with plan ",
          plan);
    }

    // initialize if not initialized
    if (costModels==null)
    {
      costModels =
          new HashMap<String,Double>();
    }

    // check if cost has been previously calculated
    if (plan.toString()!=null &&
        costModels.containsKey(plan.toString()))
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: pregenerated cost, cost "
            + "of plan is ", cost);
      }
      cost= costModels.get(plan.toString());
    }

    // if plan is not a leaf element then
    if (!plan.isLeafNode())
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: node is not a leaf node, "
            + "get children costs ");
      }
      // get left node
      OpTreeNode tempLeft=plan.getLeftChild();
      // calculate cost
      double lCostLeft=cost(tempLeft);
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: left children cost is ",
            lCostLeft);
      }

      // get right node
      OpTreeNode tempRight=plan.getRightChild();
      // calculate cost
      double lCostRight=cost(tempRight);
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: right children cost is ",
            lCostRight);
      }

      // Children with no shared variable are priced as a cartesian product, whatever the node's
      // own join label.
      if (contains(tempLeft.getVariables(),
          tempRight.getVariables())<=0)
      {
        cost=lCostLeft+lCostRight+(lCostLeft*lCostRight);
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("cost: node is a cartesian "
              + "product, cost is ", cost);
        }
      }
      else if (plan.getValue()!=null &&
          plan.getValue()=="NLJ")
      {
        cost=lCostLeft+(lCostLeft*lCostRight);
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("cost: node is a NLJ, "
              + "nested loop join cost is ", cost);
        }
      }
      else
      {
        // Any node that is neither a cartesian product nor recognised as a nested loop join is
        // priced as a hash join. The logarithm is natural and is dropped when R is 0 or less.
        cost=(3*(lCostLeft+lCostRight))+
            (lCostRight>0?(Math.log(lCostRight)-1):0);
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("cost: node is a HJ, "
              + "hash join cost is ", cost);
        }
      }

      // Entries are keyed by the plan's string form, so two trees that print the same share one
      // entry.
      if (plan.toString()!=null)
      {
        costModels.put(plan.toString(),cost);
      }
    }

    // if cost is smaller than previous plan cost
    // return cost, otherwise raise exception
    if (cost<=m_lBestCost)
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: plan has a smaller cost than "
            + "current best plan, ", "set as best plan");
      }
      return cost;
    }
    else
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("cost: plan has a higher cost than "
            + "current best plan, ", "throw exception and ignore plan");
      }
      // Throwing here is how a candidate is pruned. getBestPermutationPlan catches the exception
      // and skips the plan, and because children are costed first, an expensive subtree drops the
      // whole candidate before its parent is priced.
      throw new JenaException("plan is bigger than "
                             + "current best plan");
    }
  }

  /**
   * Creates a plan from the specified <code>BasicPattern</code>
   * object according to the specified method.
   * @param triplePttns triple patterns of query
   * @param joinMethod join method to be used in plan creation
   * @return <code>OpTreeNode</code> object tree root
   */
  private OpTreeNode createPlan(List<TriplePatternNoSql> triplePttns,
      int joinMethod)
  {
    // Builds a left-deep tree in the given order, joining each next pattern onto the tree so far.
    // The list must hold at least one pattern, since get(0) on an empty list throws
    // IndexOutOfBoundsException. A null element anywhere yields null.
    if (triplePttns==null) // no triple patterns, return null
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("createPlan: no triple patterns, return null");
      }
      return null;
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("createPlan: started with triplePttns "
          + "list");
      for (int i=0;i<triplePttns.size();i++)
      {
        if (triplePttns.get(i)!=null)
          ms_log.debug(triplePttns.get(i).getMetrics());
      }
    }

    // get first pattern
    TriplePatternNoSql t1= triplePttns.get(0);
    if (t1==null) // pattern not found, return null
      return null;

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("createPlan: processing triple "
          + "pattern ", t1);
    }
    // create OpTreeNode object for first child
    OpTreeNode tempLeft = null;
    double lCostLeft = 0;

    // initialize if not initialized
    if (costModels==null)
    {
      costModels =
          new HashMap<String, Double>();
    }

    // for each triple pattern, generate plan
    for (int i=0;i<triplePttns.size();i++)
    {
      if (i==0) // first triple pattern, create an
      {
        // The first leaf's cost is its size, so the first join reads it back from costModels.
        tempLeft = new OpTreeNode(t1,
                                  t1.getVariables());
        // put size in cost models
        costModels.put(tempLeft.toString(),
            (double) t1.getSize());
        continue;
      }

      // get next pattern
      TriplePatternNoSql t2= triplePttns.get(i);

      if (t2==null)
        return null;
      // create OpTreeNode object for right child
      OpTreeNode tempRight = new OpTreeNode(t2);

      // The right leaf's size must already be in costModels under its string form. A missing entry
      // unboxes null and throws NullPointerException.
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("createPlan: left child is ", tempLeft);
        ms_log.debug("createPlan: processing triple "
            + "pattern ", t2);
      }

      // get size of left child
      lCostLeft=
          costModels.get(tempLeft.toString());
      // get size of right child
      double lCostRight=
          costModels.get(tempRight.toString());

      // get possible potential join/final join
      // costs
      double lHashCost = 0;
      double lLoopJoinCost = 0;
      double lHashNestedLoopsCost = 0;
      double lCost = 0;

      if (contains(tempLeft.getVariables(),
          tempRight.getVariables())<=0) // CP
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("createPlan: cartesian product");
        }
        lCost = lCostLeft + lCostRight +
            (lCostLeft*lCostRight);
        // generate cartesian product
        tempLeft = new OpTreeNode("CP", tempLeft,
                                  tempRight);
      }
      else
      {
        // A value of 1 forces a hash join and 2 a nested loop join. Any other value picks the
        // cheaper of the two, with ties going to the nested loop join.
        if (joinMethod==1) // hash join forced
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("createPlan: join specified is hash join, set "
                + "and get ", "cost");
          }

          lHashNestedLoopsCost = (lCostRight>0?(Math.log(lCostRight)-1):0);
          lCost=(3*(lCostLeft+lCostRight))+
              lHashNestedLoopsCost;
          // generate hj plan
          tempLeft = new OpTreeNode("HJ", tempLeft,
                                    tempRight);
        }
        else if (joinMethod==2) // loop force
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("createPlan: join specified "
                + "is loop join, set and get ",
                "cost");
          }
          lCost=lCostLeft+(lCostLeft*lCostRight);
          // generate nlj plan
          tempLeft = new OpTreeNode("NLJ", tempLeft,
                                    tempRight);
        }
        else // default
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("createPlan: join specified "
                + "is default, get costs and ", "choose best");
          }
          lHashNestedLoopsCost =
              (lCostRight>0?(Math.log(lCostRight)-1):0);
          lHashCost=(3*(lCostLeft+lCostRight))+
              lHashNestedLoopsCost;

          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("createPlan: hash join cost is ",
                lHashCost);
          }

          lLoopJoinCost=lCostLeft+
              (lCostLeft*lCostRight);

          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("createPlan: loop join cost is ",
                lLoopJoinCost);
          }

          // get minimum
          if (lLoopJoinCost<=lHashCost)
          {
            if (ms_bDebug && ms_bInTrace) {
              ms_log.debug("createPlan: nlj cost "
                  + "is smaller than hj");
            }
            // generate nlj plan
            tempLeft =
                new OpTreeNode("NLJ",
                               tempLeft, tempRight);
            lCost = lLoopJoinCost;
          }
          else
          {
            if (ms_bDebug && ms_bInTrace) {
              ms_log.debug("createPlan: hj cost is "
                  + "smaller than nlj");
            }
            // generate hj plan
            tempLeft =
                new OpTreeNode("HJ", tempLeft,
                               tempRight);
            lCost = lHashCost;
          }
        }
      }

      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("createPlan: plan is ", tempLeft);
        ms_log.debug("createPlan: cost is ", lCost);
      }
      // store cost for plan
      costModels.put(tempLeft.toString(), lCost);
      // After the loop m_lBestCost holds the root join's cost, which getBestPermutationPlan uses
      // as its starting bound. With a single pattern it is left unchanged.
      m_lBestCost=lCost;
    }

    // return plan
    return tempLeft;
  }

  /**
   * Generates all graphs so that no two triple patterns of
   * different graphs connect
   *
   * @param triplePttns BGP's triple patterns
   * @return map containing connected components
   */
  private Map<Integer,List<TriplePatternNoSql>>
  getConnectedTriplePttns(List<TriplePatternNoSql> triplePttns)
  {
    // Splits the patterns into connected components under the shared-variable relation, using
    // m_connectedGraph as a union-find parent array. Components are keyed by root index in a
    // HashMap, so their iteration order is unspecified; within a component the input order is
    // kept. A null list yields null.
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getConnectedTriplePttns: started");
    }

    // return if no triple patterns found
    if (triplePttns==null)
    {
      ms_log.debug("getConnectedTriplePttns: no "
          + "triple patterns, return null");
      return null;
    }

    // create graph where each node represents the corresponding QP element
    // all nodes are initially roots and each one represents its own graph
    m_connectedGraph=new int[triplePttns.size()];
    for (int i=0;i<m_connectedGraph.length;i++)
    {
      m_connectedGraph[i]=i;
    }

    // iterate over each pair of patterns and if they share variables
    // add them to connected graph
    for (int i=0;i<m_connectedGraph.length;i++)
    {
      // get first triple pattern
      TriplePatternNoSql t1=
          triplePttns.get(i);
      for (int j=i+1;j<m_connectedGraph.length;j++)
      {
        // get second triple pattern
        TriplePatternNoSql t2=
            triplePttns.get(j);

        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getConnectedTriplePttns: triple "
            + "pattern A is ", t1.getQueryPatternAsRDF());
          ms_log.debug("getConnectedTriplePttns: triple "
            + "pattern B is ", t2.getQueryPatternAsRDF());
        }

        // Sharing is transitive: if patterns 0 and 2 each share a variable with 1, all three land
        // in one component even though 0 and 2 share none.
        if (contains(t1.getVariables(),
          t2.getVariables())>0)
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getConnectedTriplePttns: "
              + "triple patterns share ", "variables, add "
              + "to independent graph");
          }
          // if triple patterns share variables then
          // they connect, so add them to graph
          connect(i,j);
        }
      }
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getConnectedTriplePttns: roots of "
          + "triple patterns");
      for (int i=0;i<m_connectedGraph.length;i++)
      {
        ms_log.debug("getConnectedTriplePttns: "
            + triplePttns.get(i) + " ",
            root(i));
      }
    }

    // initialize list of graphs, where each graph is
    // represented by its root element and contains
    // one or more related triple patterns
    Map<Integer, List<TriplePatternNoSql>> graphs =
      new HashMap<Integer, List<TriplePatternNoSql>>();

    // for each triple pattern
    for (int i=0;i<m_connectedGraph.length;i++)
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getConnectedTriplePttns: "
            + "find graph for ", triplePttns.get(i));
      }

      // get root
      int lRootNode=root(i);

      if (graphs.containsKey(lRootNode))
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getConnectedTriplePttns: add to "
             + "graph ",lRootNode);
        }

        // get graph and add it to index
        List<TriplePatternNoSql> l_alPatterns =
            graphs.get(lRootNode);

        // add node as graph member and
        // add graph to list
        l_alPatterns.add(triplePttns.get(i));
        graphs.put(lRootNode, l_alPatterns);
      }
      else
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getConnectedTriplePttns: new independent "
             + "graph found, ", "graph is " + lRootNode);
        }
        List<TriplePatternNoSql> l_alPatterns =
          new ArrayList<TriplePatternNoSql>();

        // add node as graph member and
        // add graph to list
        l_alPatterns.add(triplePttns.get(i));
        graphs.put(lRootNode, l_alPatterns);
      }
    }

    // return graphs
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getConnectedTriplePttns: done");
    }

    return graphs;
  }
  /**
  *
  * @param bgp
  * @param context
  * @return best existing QP
  */
  static OpTreeNode getBestPlan(BasicPattern bgp,
    ExecutionContext context, QueryIteratorNoSql iter)
  {
    // A plan hint from the query context wins if it parses. Otherwise a plan is built from fresh
    // metrics. Without the ordered-query setting, each connected component is sorted, planned and,
    // above two patterns, improved by join-method enumeration, and the components are then chained
    // left to right. Incoming bindings from iter form the leftmost input of the plan.
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getBestPlan: started with BGP ",
          bgp);
      ms_log.debug("getBestPlan: input query iterator is ", iter);
    }

    // exit if bgp is null
    if (bgp==null)
    {
      ms_log.debug("getBestPlan: bgp is null, return "
          + "null");
      return null; // return null OpTreeNode root
    }

    // get context object
    Context l_qryContext =
        context.getContext();
    // get query plan hint
    String l_sQueryPlan =
        QueryContextParamsNoSql.getQueryPlan(l_qryContext);

    if (l_sQueryPlan!=null) // plan given by user
    {
      // get BgpPlanGenerator object
      BgpPlanGeneratorNoSql l_planGenerator =
          new BgpPlanGeneratorNoSql();

      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getBestPlan: query plan "
            + "specified, get triple patterns");
      }

      // get TriplePatterns
      List<TriplePatternNoSql> l_alTriplePttns =
          l_planGenerator.getTriplePatterns(bgp,
              context,false);

      // parse query plan hint
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getBestPlan: parse query plan "
            + "and retrieve it");
      }
      // parse query plan hint
      OpTreeNode l_plan =
          l_planGenerator.parseQueryPlan(l_sQueryPlan,
              l_alTriplePttns);

      // if plan found then generate valid best plan
      if (l_plan != null)
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPlan: query plan created");
        }

        // check if we have bindings
        if (iter!=null)
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("input iterator is not null, set as initial element of ",
              " plan ");
          }
          OpTreeNode lParent = new OpTreeNode(iter);
          // The bindings form the left input, so they are joined with the whole hinted plan.
          l_plan = new OpTreeNode("HJ",lParent,l_plan);
        }

        // return plan
        return l_plan;
      }
      else
      {
        // user specified incorrect best plan hint,
        // generate plan automatically
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPlan: query plan hint is "
              + "incomplete, ignore it");
        }
      }
    }

    // get join method
    int l_iJoinMethod=
        QueryContextParamsNoSql.getJoinMethod(l_qryContext);

    // get BgpPlanGenerator object
    BgpPlanGeneratorNoSql l_planGenerator =
        new BgpPlanGeneratorNoSql(l_iJoinMethod);

    // get TriplePatterns
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getBestPlan: get metrics of "
          + "triple patterns");
    }
    List<TriplePatternNoSql> l_alTriplePttns =
        l_planGenerator.getTriplePatterns(bgp,
            context,true);

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getBestPlan: join method is ",
          l_iJoinMethod);
    }
    // check whether query requires order property
    if (!QueryContextParamsNoSql.getOrderedQuery
      (l_qryContext))
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getBestPlan: ordered policy not "
              + "specified, sort", " using heuristics");
        ms_log.debug("getBestPlan: get independent triple "
              + "pattern graphs");
      }

      // get independent graphs
      Map<Integer,List<TriplePatternNoSql>> l_alConnectedTriplePttns =
        l_planGenerator.getConnectedTriplePttns(l_alTriplePttns);

      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getBestPlan: iterate over independent "
          + "triple pattern ", "graphs, and get subplans");
      }

      // iterate through independent graphs and generate
      // plans according to heuristics
      Iterator<Integer> subGraphKeys = l_alConnectedTriplePttns.keySet().iterator();
      // Starting from the binding node joins every component onto the incoming bindings: by hash
      // join if they share a variable, by cartesian product otherwise.
      OpTreeNode bestPlan = null;

      // check if we have bindings
      if (iter!=null)
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("input iterator is not null, set as initial element of ",
            " plan ");
        }
        bestPlan = new OpTreeNode(iter);
      }
      while (subGraphKeys.hasNext())
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPlan: sort "
                + "triple patterns of independent graph");
        }

        // get sub graph
        List<TriplePatternNoSql> subGraph =
            l_alConnectedTriplePttns.get(subGraphKeys.next());
        // sort triple patterns using heuristics
        subGraph =
            l_planGenerator.sortTriplePatterns(subGraph);

        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPlan: create plan from "
                + "sorted triple patterns");
        }

        // create plan
        OpTreeNode plan =
            l_planGenerator.createPlan(subGraph,l_iJoinMethod);

        // With two patterns, createPlan has already chosen the method for the only join, so
        // enumeration starts at three.
        if (subGraph.size()>2)
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getBestPlan: generate "
                + "permutation plans and choose best");
          }
          // choose best plan after permutation
          // of each pair of hash joins
          plan =
              l_planGenerator.getBestPermutationPlan(subGraph,plan);
        }

        // join with previous elements
        if (bestPlan==null)
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getBestPlan: no "
                + "previous bestPlan, set as best plan");
          }
          bestPlan=plan;
        }
        else if (contains(bestPlan.getVariables(),
            plan.getVariables())>0)
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getBestPlan: hash "
                + "join with previous bestPlan");
          }
          // hash join, as there are bindings
          bestPlan = new OpTreeNode("HJ",bestPlan,plan);
        }
        else
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getBestPlan: CP "
                + "with previous bestPlan");
          }
          // cartesian product, as there are no common vars
          bestPlan = new OpTreeNode("CP",bestPlan,plan);
        }
      }
      return bestPlan;
    }
    else
    {
      // In the ordered case the patterns are planned in query order as one tree, without splitting
      // into components.
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getBestPlan: ordered policy "
            + "specified, sort"," using order specified in "
            + "SPARQL query");
      }

      // create plan without
      // re-ordering triple pattern elements
      OpTreeNode plan = l_planGenerator.createPlan(l_alTriplePttns,
          l_iJoinMethod);
      // check if we have bindings
      if (iter!=null)
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPlan: input "
              + "iterator is not null, set as initial",
              " element of plan ");
        }
        OpTreeNode lParent = new OpTreeNode(iter);
        plan = new OpTreeNode("HJ",lParent,plan);
      }
      return plan;
    }
  }
  /**
   * Generates the plan upon the specified set of triple patterns,
   * by generating all possible equivalent plans with minimal cost
   * @param triplePttns triple patterns of BGP and their respective metrics
   * @param plan plan that was generated using heuristic assumptions
   * @return generated <code>OpTreeNode</code> object that uses min number of join permutations
   */
  private OpTreeNode
  getBestPermutationPlan(List<TriplePatternNoSql> triplePttns, OpTreeNode plan)
  {
    // Enumerates left-deep plans that keep the heuristic pattern order and vary only the join
    // method at each step. With k allowed methods and n patterns that all join, there are k^(n-1)
    // candidates; for example, 2 methods and 4 patterns give 8. A step without shared variables
    // adds a single cartesian product instead. The starting bound m_lBestCost is the heuristic
    // plan's root cost set by createPlan, so the heuristic plan is kept unless a candidate costs
    // the same or less.
    OpTreeNode bestPlan = plan;

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getBestPermutationPlan: started");
    }

    List<OpTreeNode> subPlans = new ArrayList<OpTreeNode>();

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getBestPermutationPlan: get first query pattern of the ",
          " heuristic order");
    }
    TriplePatternNoSql p = triplePttns.get(0);
    OpTreeNode planNode = new OpTreeNode(p,p.getVariables());
    // The first leaf's size must be registered here because cost() reads leaf costs from
    // costModels.
    costModels.put(planNode.toString(),
        (double) p.getSize());
    subPlans.add(planNode);

    // for each triple pattern
    for (int i=1;i<triplePttns.size();i++)
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getBestPermutationPlan: get next "+i,
          " query pattern of the heuristic order");
      }
      p = triplePttns.get(i);

      List<OpTreeNode> newSubPlans = new ArrayList<OpTreeNode>();
      while (subPlans.size()>0)
      {
        // get first plan in list
        OpTreeNode tempPlan = subPlans.remove(0);
        planNode = new OpTreeNode(p);
        // add patterns to plan
        if (contains(tempPlan.getVariables(),
            planNode.getVariables())<=0) // CP
        {
          ms_log.debug("getBestPermutationPlan: cartesian product");
          // generate cartesian product
          newSubPlans.add(new OpTreeNode("CP", tempPlan,
                                         planNode));
        }
        else
        {
          // create a plan for each allowed join method
          for (int j=0;j<m_joinMethods.length;j++)
          {
            if (ms_bDebug && ms_bInTrace) {
              ms_log.debug("getBestPermutationPlan: generate plan "
                + "with nodes ", tempPlan + " and "+planNode);
            }
            // generate plan and store it
            newSubPlans.add(new OpTreeNode(m_joinMethods[j],
              tempPlan,planNode));

            if (ms_bDebug && ms_bInTrace) {
              ms_log.debug("getBestPermutationPlan: generate hj "
                + "plan with nodes ", planNode + " and "+tempPlan);
            }
          }
        }
      }
      subPlans = newSubPlans;
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getBestPermutationPlan: evaluate "
          + "permutations plans"," and get minimal cost plan "+subPlans.size());
    }
    for (int i=0;i<subPlans.size();i++)
    {
      try {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPermutationPlan: evaluate "
              + "plan ",subPlans.get(i));
        }
        double lCost = cost(subPlans.get(i));
        // check for smaller cost
        if (lCost<=m_lBestCost)
        {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug("getBestPermutationPlan: plan "
                + "is ",subPlans.get(i));
            ms_log.debug("getBestPermutationPlan: cost "
                + "is ",lCost);
          }
          m_lBestCost=lCost;
          // cost is smaller than previous, update best plan
          bestPlan = subPlans.get(i);
        }
      }
      catch(Exception e)
      {
        // Any exception from costing drops that candidate, not only an exceeded bound.
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("getBestPermutationPlan: plan "+subPlans,
            " is more expensive than current best plan");
        }
        continue;
      }
    }
    // return bestPlan
    return bestPlan;
  }
  /**
   * Retrieves triple pattern metric data from database for every triple pattern
   * of the Jena query plan
   * @param bgp all triple patterns in BGP
   * @param execContext query execution context containing database connection object
   * @return <code>List</code> of <code>TriplePattern</code> objects containing metrics
   */
  private List<TriplePatternNoSql>
  getTriplePatterns(BasicPattern bgp,
      ExecutionContext execContext, boolean bGetMetricData)
  {

    // Fetches one TriplePatternNoSql per BGP triple and records each size in costModels under the
    // pattern's RDF string. Triples for which none is returned are left out, so the result can be
    // shorter than the BGP. The order follows the BGP.
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getTriplePatterns: started with pattern "
          , bgp);
    }

    OracleGraphNoSql context =
        (OracleGraphNoSql) execContext.getActiveGraph();
    OracleNoSqlConnection conn = null;
    Node graphNode = context.getGraphNode();

    OracleNoSqlPool oraPool =
        context.getOracleNoSqlPool();

    int dop=context.getPoolSize();

    // dop=1
    TriplePatternNoSql oraPattern = null;
    // With a pool size of 1 or less, the patterns are fetched one by one on a single connection.
    if (dop<=1) {
      ms_log.debug("Pool size = 0 or DOP = 1, get times without parallelism");
      conn = context.getOracleNoSqlConnection();
      List<TriplePatternNoSql> triplePattList = new ArrayList<TriplePatternNoSql>();
      for (int i = 0; i < bgp.size(); i++) {
        // get oracle SPARQL pattern
        oraPattern = OracleUtilsNoSql.getOracleTriplePattern (bgp.get(i), context.getGraphNode(), conn);
        if (oraPattern != null) {
          triplePattList.add(oraPattern);
          costModels.put(oraPattern.getQueryPatternAsRDF().toString(),
              (double) oraPattern.getSize());
        }
      }
      return triplePattList;
    }
    List<OracleThreadNoSql> iterators =
        new ArrayList<OracleThreadNoSql>();
    BulkQueryExecuterNoSql t=null;
    List<TriplePatternNoSql> patternMetrics = new ArrayList<TriplePatternNoSql>();

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getTriplePatterns: iterate over "
      + "triple patterns to get ", "TriplePatternNoSql objects");
    }

    long sTime = 0;

    // One thread runs per pattern, so the pool is grown to the BGP size when that exceeds the pool
    // size but stays below MAX_POOLSIZE.
    if (bgp.size()>dop && bgp.size()<DatasetGraphNoSql.MAX_POOLSIZE) {
      ms_log.debug("fetchBindings: dop is greater than pool size, increase it");
      if (oraPool != null) {
        context.getOracleNoSqlPool().setMaxSize(bgp.size () );
      } else {
        context.setPoolSize(bgp.size());
      }
      oraPool = context.getOracleNoSqlPool ();
    }

    for (int i = 0; i < bgp.size(); i++) {
      // get oracle SPARQL pattern
      BulkQueryExecuterNoSql qphelper = new BulkQueryExecuterNoSql(bgp.get(i), graphNode,
          oraPool, bGetMetricData);
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("getTriplePatterns: get "
            + "metrics for triple pattern ", bgp.get(i));
      }
      OracleThreadNoSql thread = new OracleThreadNoSql(qphelper);
      thread.setName("qp_thread_" +i);
      thread.start();
      iterators.add(thread);
    }

    // iterate over each thread and get results
    if (ms_bInTrace) {
      sTime = System.currentTimeMillis();
    }

    int isRunning=0;

    // Polls until no thread is alive. Targets are read only after this, so every thread has
    // finished producing its pattern.
    do
    {
      isRunning=0;
      // check the status of each thread
      for (OracleThreadNoSql active_thread : iterators) {
        if (active_thread.isAlive()) {
          isRunning++;
        }
      }

      if (ms_bDebug && ms_bInTrace) {
        if (System.currentTimeMillis () - sTime % 1000 == 0) {
          if (ms_bDebug && ms_bInTrace) {
            ms_log.debug ("fetchQuads: fetch threads still running");
          }
        }
      }
    } while (isRunning>0);

    ms_log.debug("getTriplePatterns: bgp " +
        "threads done, retrieve metrics");
    // Results are collected in thread order, which is BGP order.
    for (int i=0;i<iterators.size();i++)
    {
      t = (BulkQueryExecuterNoSql) iterators.get(i).getTarget();
      oraPattern = t.getQueryPattern();
      if (oraPattern!=null) // if table metric was found add to list
      {
        patternMetrics.add(oraPattern);
        costModels.put(oraPattern.getQueryPatternAsRDF().toString(),
            (double) oraPattern.getSize());
      }
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("getTriplePatterns: done, pool "
          + "size is ",oraPool.size());
    }

    return patternMetrics;
  }
  /**
   * Parses the provided query plan and creates valid elements
   * @param queryPlan query plan hint to be parsed
   * @param triplePttns <code>TriplePattern</code> objects that exist in query plan hint
   * @return Root node of <code>OpTreeNode</code> that contains the tree of the query plan
   */
  private OpTreeNode
  parseQueryPlan(String queryPlan, List<TriplePatternNoSql> triplePttns)
  {
    // Reads a hint such as "((qp1 qp2 hj) qp3 nlj)". A "qpN " token pushes the N-th pattern
    // (1-based, ended by a space). An "hj" or "nlj" token pops the top two entries, joins them
    // with the lower one as left child, and then skips past the next ")". The example yields
    // NLJ(HJ(qp1,qp2),qp3). A join between entries without shared variables becomes a cartesian
    // product regardless of the hint. The result is null for an out-of-range id, an unknown token,
    // or anything other than exactly one tree.
    if (queryPlan==null) // input parameters are not correct
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("parseQueryPlan: plan "
            + "or triplePttns is null, ignore and ", "do nothing");
      }
      return null;
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("parseQueryPlan: started with plan "
          ,queryPlan);
    }

    long lEmbeddedQPElements=0;

    Stack<OpTreeNode> parameters =
        new Stack<OpTreeNode>();

    // parse query plan
    while (queryPlan.length()>0)
    {
      if (ms_bDebug && ms_bInTrace) {
        ms_log.debug("parseQueryPlan: parsing ",
          queryPlan);
      }
      if (queryPlan.startsWith("("))
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: plan "
          + "starts with (, continue ");
        }
        // search for QP pattern
        queryPlan = queryPlan.substring(queryPlan.indexOf("(")+1);
      }
      else if (queryPlan.startsWith("qp"))
      {
        // store pattern as sub tree element
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: plan starts with " +
              "qp, get query pattern"," element, and generate opTreeNode");
        }
        if (queryPlan.indexOf(" ")<0)
          return null;
        String tripleIdS = queryPlan.substring(queryPlan.indexOf("qp")+2,
          queryPlan.indexOf(" "));
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: triple "
              + "pattern id is ", tripleIdS);
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric id, and that exception
        // is turned into null here.
        int tripleId;
        try {
          tripleId=Integer.parseInt(tripleIdS)-1;
        } catch (NumberFormatException e) {
          return null;
        }
        if (tripleId>=0 && tripleId<triplePttns.size())
        {
          TriplePatternNoSql triple = triplePttns.get(tripleId);
          parameters.push(new OpTreeNode(triple));
          // get substring, discard used part
          queryPlan =
              queryPlan.substring(queryPlan.indexOf(" ")+1);
          lEmbeddedQPElements++;
        }
        else
          return null;
      }
      else if (queryPlan.startsWith("nlj"))
      {
        // parse nested loop join and generate a new join object
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: plan starts "
            + "with nl, pop last two"," elements of stack and generate a new OpTreeNode");
        }

        if (parameters.size()<2)
          return null;
        // prepare element
        OpTreeNode rightNode = parameters.pop();
        OpTreeNode leftNode = parameters.pop();
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: left child is ",
            leftNode);
          ms_log.debug("parseQueryPlan: right child is ",
            rightNode);
        }
        if (contains(leftNode.getVariables(),rightNode.getVariables())>0)
        {
          // generate nested loop join and add it to parameters
          parameters.add(new OpTreeNode("NLJ",
            leftNode,rightNode));
        }
        else
        {
          // generate cartesian product and add it to parameters
          parameters.add(new OpTreeNode("CP",
            leftNode,rightNode));
        }
        // get substring, discard used part
        queryPlan =
            queryPlan.substring(queryPlan.indexOf(")")+1);
      }
      else if (queryPlan.startsWith("hj"))
      {
        // parse hash join and generate a new join object
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: plan starts "
            + "with hj, pop last two"," elements of stack and generate a new OpTreeNode");
        }

        if (parameters.size()<2)
          return null;
        // prepare element
        OpTreeNode rightNode = parameters.pop();
        OpTreeNode leftNode = parameters.pop();
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: left child is ",
            leftNode);
          ms_log.debug("parseQueryPlan: right child is ",
            rightNode);
        }
        if (contains(leftNode.getVariables(),rightNode.getVariables())>0)
        {
          // generate hash join and add it to parameters
          parameters.add(new OpTreeNode("HJ",
            leftNode,rightNode));
        }
        else
        {
          // generate cartesian product and add it to parameters
          parameters.add(new OpTreeNode("CP",
            leftNode,rightNode));
        }
        // get substring, discard used part
        queryPlan =
            queryPlan.substring(queryPlan.indexOf(")")+1);
      }
      else if (queryPlan.startsWith(" "))
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: plan "
            + "starts with space, continue ");
        }
        // remove space and continue parsing
        queryPlan = queryPlan.substring(queryPlan.indexOf(" ")+1);
      }
      else if (queryPlan.startsWith(")"))
      {
        if (ms_bDebug && ms_bInTrace) {
          ms_log.debug("parseQueryPlan: plan "
              + "starts with ), continue ");
        }
        // remove parenthesis and continue parsing
        queryPlan = queryPlan.substring(queryPlan.indexOf(")")+1);
      }
      else // unexpected token, plan is incorrect
      {
        ms_log.debug("parseQueryPlan: parsing done, "
            + "incomplete hint return null");
        return null;
      }
    }

    // lEmbeddedQPElements counts every qp token, repeats included, so the hint must name as many
    // patterns as triplePttns holds. That list omits patterns with no metrics, so ids refer to its
    // positions rather than the BGP's.
    if (parameters.size()==1 && lEmbeddedQPElements==triplePttns.size())
    {
      ms_log.debug("parseQueryPlan: parsing done, return "
          + "OpTreeNode root ");
      // return root node
      return parameters.pop();
    }
    ms_log.debug("parseQueryPlan: parsing done, "
        + "incomplete hint return null");
    return null;
  }
  // set join methods
  private void setJoinMethods(int joinMethod)
  {
    // 1 allows only hash joins, 2 only nested loop joins, and anything else allows both.
    // getBestPermutationPlan builds one candidate per entry at each joining step.
    ms_log.debug("setJoinMethods: started");

    if (joinMethod==1)
    {
      ms_log.debug("setJoinMethods: join method is hash");
      m_joinMethods = new String[]{"HJ"};
    }
    else if (joinMethod==2) {
      ms_log.debug("setJoinMethods: join method is nested loop join");
      m_joinMethods = new String[]{"NLJ"};
    }
    else
    {
      ms_log.debug("setJoinMethods: join method is default");
      m_joinMethods=new String[]{"HJ","NLJ"};
    }
    ms_log.debug("setJoinMethods: done");
  }
  /**
   * Sorts the triple patterns by size and extracts all
   * variables from them and sorts them by their variable
   * count provided that they do not break the joins
   * between them
   *
   * @param triplePttns
   * @return <code>List</code> of triple patterns
   */
  private List<TriplePatternNoSql>
  sortTriplePatterns(List<TriplePatternNoSql> triplePttns)
  {

    // Sorts the caller's list in place and returns the same list. After the comparator order is
    // applied, each later pattern whose contains() count with pattern i is exactly 1 is moved to
    // directly after position i, keeping the moved patterns' relative order. This makes the join
    // chain follow shared variables. Patterns with two or more matches against pattern i stay
    // where they are.
    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("sortTriplePatterns: started with "
        + "triplePttns list");

      for (int i=0;i<triplePttns.size();i++)
      {
        ms_log.debug(triplePttns.get(i).getMetrics());
      }
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("sortTriplePatterns: order " +
        "triple patterns by size and"," # vars");
    }

    // sort triple patterns by size and # vars using Comparator
    Collections.sort(triplePttns,new TriplePatternComparator());

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("sortTriplePatterns: triple " +
        "patterns after size and"," # var sorting");

      for (int i=0;i<triplePttns.size();i++)
      {
        ms_log.debug(triplePttns.get(i).getMetrics());
      }
    }

    // get join variables to eliminate cartesian products
    // generated in heuristic based order
    TriplePatternNoSql t1=null;
    TriplePatternNoSql t2=null;

    ms_log.debug("sortTriplePatterns: identify possible joins");
    for (int i=0;i<triplePttns.size()-1;i++)
    {
      // get pattern
      t1 = triplePttns.get(i);

      int lSortingOffset=i+1;
      for (int j=i+1;j<triplePttns.size();j++)
      {
        // get second pattern to put it as third element
        t2 = triplePttns.get(j);
        // if patterns have joins then process them
        if (contains(t1.getVariables(),t2.getVariables())==1)
        {
          // The insertion point never lies past j, so moving a pattern shifts the skipped ones
          // right by one, and the loop still visits each remaining pattern once.
          t2=triplePttns.remove(j);

          if (lSortingOffset<triplePttns.size())
          {
            triplePttns.add(lSortingOffset,t2);
          }
          else
          {
            triplePttns.add(t2);
          }
          // increase next position
          lSortingOffset++;
        }
      }
    }

    if (ms_bDebug && ms_bInTrace) {
      ms_log.debug("sortTriplePatterns: triple patterns "
        + "after sorting");
      for (int i=0;i<triplePttns.size();i++)
      {
        if (triplePttns.get(i)!=null)
          ms_log.debug(triplePttns.get(i).getMetrics());
      }
    }
    // return triple patterns in optimum sequence
    return (triplePttns);
  }
}
