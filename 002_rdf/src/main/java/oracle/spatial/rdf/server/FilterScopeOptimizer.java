package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterScopeOptimizer implements SparqlQueryOptimizer {
  // map from function signature to result type
  private Map<String,String> funcTypeMap;

  /**
   * Constructor for class FilterScopeOptimizer
   */
  public FilterScopeOptimizer(Map<String,String> funcTypeMap) {
    this.funcTypeMap = funcTypeMap;
  }

  /**
   * Works on a clone, which is the tree that gets changed and returned.
   */
  public Node optimizeQuery(Node queryPatternTree) throws ParseException {
    Node patternClone = queryPatternTree.cloneSubTree();
    
    List<Node> scopeFilterList = new ArrayList<Node>();
    Set<String> scopeVarSet = new HashSet<String>();
    transformFilters(patternClone, scopeVarSet, scopeFilterList, false);

    return patternClone;
  }

  private void transformFilters(Node node, Set<String> varSet, List<Node> filterList, boolean passUpFilters) throws ParseException {
    int nodeId = ((SimpleNode)node).id;
    List<Set<String>> childVarSets = new ArrayList<Set<String>>();
    List<List<Node>> childFilterLists = new ArrayList<List<Node>>();
    List<Node> optFilterList = new ArrayList<Node>();
    List<Node> reqFilterList = new ArrayList<Node>();
    Set<String> ggpVarSet = new HashSet<String>(); // variables from the non-filter children of this GGP

    // Recursively transform children of this node
    for (int c = 0; c < node.jjtGetNumChildren(); c++) {
      Node child = node.jjtGetChild(c);

      // Filter expressions are only collected and never recursed into, so variables that appear
      // only inside a filter never enter any variable set.
      if (isGPNT_FILTER(child)) {
        optFilterList.add(child.jjtGetChild(0));

      } else {
        Set<String> childVarSet = new HashSet<String>();
        childVarSets.add(childVarSet);

        List<Node> childFilterList = new ArrayList<Node>();
        childFilterLists.add(childFilterList);

        // children of a node with id 5 pass their filters up
        boolean childPassUpFilters = (nodeId == 5);

        transformFilters(child, childVarSet, childFilterList, childPassUpFilters);
      }
    }

    // A filter passed up from child k is revised against the variables of children 0..k only. For
    // example, a filter from the second child sees the first and second children's variables but
    // not the third's. This GGP's own filters see all of them.
    if (nodeId == 2) { // GroupGraphPattern
      // Filters of this GGP are either passed up to the caller or revised here.

      if (passUpFilters) {
        filterList.addAll(optFilterList);
      } else {
        reqFilterList.addAll(optFilterList);
      }

      for (int c = 0; c < childVarSets.size(); c++) {
        ggpVarSet.addAll(childVarSets.get(c));

        // revise child's filters against the variables collected so far
        List<Node> childFilterList = childFilterLists.get(c);
        for (Node f: childFilterList) {
          // Always optimize in order to revise UNDEFs appearing in filter expressions, even if
          // filter should not be pushed into OPTIONAL.
          reviseFilter(f, ggpVarSet, funcTypeMap);
        }
      }

      // now that we have set of GGP vars, make one more pass for the filters kept in this GGP
      for (Node f: reqFilterList) {
        // Always optimize, even if filter does not get moved down
        reviseFilter(f, ggpVarSet, funcTypeMap);
      }

    } else if (nodeId == 4 || nodeId == 5) {
      // filters get passed up

      for (List<Node> childFilterList: childFilterLists) {
        filterList.addAll(childFilterList);
      }

    } else if (nodeId == 23 &&
               ((ASTTripleAtom)node).type == 0) { // variable atom
      varSet.add(((ASTTripleAtom)node).name);
    }

    // Variables reach every ancestor, whatever its type, because each level merges all its
    // non-filter children.
    for (Set<String> childVarSet: childVarSets) {
      varSet.addAll(childVarSet);
    }
  }

  private boolean isGPNT_FILTER(Node node) {
    boolean result = false;
    int nodeId = ((SimpleNode)node).id;
    if (nodeId == 4) { // GraphPatternNotTriples
      int numChildren = node.jjtGetNumChildren();
      if (numChildren == 1) {
        Node child = node.jjtGetChild(0);
        int childId = ((SimpleNode)child).id;
        if (childId == 7) { // Filter
          result = true;
        }
      }
    }
    return result;
  }

  private void reviseFilter(Node filterNode, Set<String> varSet, Map<String,String> funcTypeMap) throws ParseException {
    // Revises filters involving UNDEF vars. Needs set of variables from sibling non-filter
    // nodes in the GGP in which the filter appears.

    Node parent = filterNode.jjtGetParent();

    UnDefVarFilterOptimizer unDefOpt = new UnDefVarFilterOptimizer(varSet, funcTypeMap);
    Node optFilter = null;
    try {
      optFilter = unDefOpt.optimizeFilter(filterNode);
    } catch (FilterException ee) {
      // Only the message of the FilterException is kept.
      throw new ParseException(ee.getMessage());
    }

    // replace filter
    optFilter.jjtSetParent(parent);
    // Overwrites slot 0, the slot the filter expression was read from when it was collected.
    parent.jjtAddChild(optFilter, 0);
  }
}
