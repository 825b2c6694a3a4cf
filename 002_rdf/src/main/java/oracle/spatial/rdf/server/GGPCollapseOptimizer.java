package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.List;

public class GGPCollapseOptimizer implements SparqlQueryOptimizer {

  public GGPCollapseOptimizer() {
  }

  /**
   * Replaces p's child at index with gGchild's children, in place and in order. For example, with
   * 3 children, index 1 and 2 grandchildren, p ends with c0, g0, g1, c2 and a capacity of 3+2-1=4.
   * A grandchild GGP with no children just removes that child.
   */
  public static void collapseGGP(Node p, Node gGchild, int index) {
    List<Node> vChildren = new ArrayList<Node>();
    Node child = null;

    for (int c = 0; c < p.jjtGetNumChildren(); c++) {
      vChildren.add(p.jjtGetChild(c));
    }
    // start from scratch with G's children
    ((SimpleNode)p).children = null;
    p.jjtSetInitCapacity(vChildren.size() + gGchild.jjtGetNumChildren() - 1);

    // populate list
    int currentIndex = 0;
    child = null;
    for (int j = 0; j < vChildren.size(); j++) {
      if (j == index) {
        // add gG's children to p
        for (int i = 0; i < gGchild.jjtGetNumChildren(); i++) {
          child = gGchild.jjtGetChild(i);

          p.jjtAddChild(child, currentIndex);
          child.jjtSetParent(p);
          currentIndex++;
        }
      } else {
        // add all but index-th child of p
        child = vChildren.get(j);
        // Kept children already have p as their parent; only the moved ones are relinked.
        p.jjtAddChild(child, currentIndex);
        currentIndex++;
      }
    }
  }

  //optimize query to to collapse GGP or GGGP recursevely
  public Node optimizeQuery(Node queryPatternTree) throws ParseException{
    Node patternClone  = queryPatternTree.cloneSubTree();
    int count = 0;
    boolean[] isModified = new boolean[1];//pass to the recursive fun by ref
    isModified[0] = true;
    // Each pass collapses at most one nested GGP, then restarts from the root. The cap of 10000
    // passes turns a loop that never settles into a ParseException.
    while ((isModified[0] == true) && (count < 10000)) {//count to prevent from infinite loop
      isModified[0] = false;
      collapseSingleGGP(patternClone, isModified);
      count++;
    }
    if (count >= 10000) throw new ParseException("GGPCollapseOptimizer: entered infinite loop when optimizing query tree");
    return patternClone;
  }

  //Collapses one level of GGP recursively
  public void collapseSingleGGP(Node p, boolean[] isModified) {
    Node child=null;
    Node grandchild=null;
    // Stops as soon as one collapse happens, so no walk continues over a child list that has just
    // been rebuilt.
    if (isModified[0] == true) {
      return;
    }
    if (p.toString().equalsIgnoreCase("GroupGraphPattern")) {
      for (int i = 0; i < p.jjtGetNumChildren(); i++) {
        child = p.jjtGetChild(i);
        if (child.toString().equalsIgnoreCase("GraphPatternNotTriples")) {
          // Only the first child of a GraphPatternNotTriples is checked.
          grandchild = child.jjtGetChild(0);
          if (grandchild.toString().equalsIgnoreCase("GroupGraphPattern")) {
            isModified[0] = true;
            collapseGGP(p, grandchild, i);

          }//if

        }//if
        if (isModified[0] == false) {
          collapseSingleGGP(child, isModified);
        }

      }//for
    }//if
    else {
      for (int i = 0; i < p.jjtGetNumChildren(); i++) {
        child = p.jjtGetChild(i);
        collapseSingleGGP(child, isModified);

      }//for
    }//else
  }
}
