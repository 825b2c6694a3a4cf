package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.List;

public class GGPReduceOptimizer implements SparqlQueryOptimizer {

  public GGPReduceOptimizer() {
  }

  public Node optimizeQuery(Node queryPatternTree) throws ParseException{
    Node patternClone  = queryPatternTree.cloneSubTree();
    optimizeTBPositions(patternClone);
    return patternClone;
  }
  
  // adjusts positions of TriplesBlocks relative to filters, e.g., to make GGPs more regular
  private void optimizeTBPositions(Node node) throws ParseException {
    // Grouping runs before the recursion, so the recursion walks the rebuilt child list, and
    // appended blocks are reached through their leader's slot 3.
    if (((SimpleNode)node).id == 2) { // GroupGraphPattern
      groupTBs((ASTGroupGraphPattern)node);
    }
    
    // recursively apply to any child(ren) of this node
    for (int i = 0; i < ((SimpleNode)node).jjtGetNumChildren(); i++) {
      optimizeTBPositions(((SimpleNode)node).jjtGetChild(i));
    }
  }
  
  // chains each triples block onto the preceding one unless a non-filter member lies between them
  private void groupTBs(ASTGroupGraphPattern ggp) throws ParseException {
    List<Node> childList = new ArrayList<Node>();
    ASTTriplesBlock TBLeader = null;
    ASTTriplesBlock TBChild = null;
    
    for (int i = 0; i < ggp.jjtGetNumChildren(); i++) {
      Node child = ggp.jjtGetChild(i);
      int childId = ((SimpleNode)child).id;
      
      switch(childId) {
        case 4: // GraphPatternNotTriples
            childList.add(child);
            if (isGPNTnonFilter((SimpleNode)child)) {
              // A filter does not reset the leader, so blocks separated only by filters merge. For
              // example, TB1 FILTER TB2 becomes TB1 (with TB2 chained) FILTER.
              TBLeader = null; // don't allow trailing TB to append to this one
            }
            break;
          
        case 3: // TriplesBlock
            if (TBLeader != null) {
              TBChild = (ASTTriplesBlock)child;
              appendTriplesBlock(TBLeader, TBChild);
            } else {
              TBLeader = (ASTTriplesBlock)child;
              childList.add(child);
            }
            break;
            
        default:
            // Only TriplesBlock (3) and GraphPatternNotTriples (4) may sit directly under a
            // GroupGraphPattern.
            throw new ParseException("GGPReduceOptimizer: unexpected node type under GroupGraphPattern: " + 
                                     sparqlParseTreeConstants.jjtNodeName[childId]);
      }
      
    }
    
    ggp.jjtSetInitCapacity(childList.size());
    for (int i = 0; i < childList.size(); i++) {
      ggp.jjtAddChild(childList.get(i), i);
    }
  }
  
  private boolean isGPNTnonFilter(SimpleNode gpnt) {
    boolean result = false;
    if (gpnt.jjtGetNumChildren() != 1) {
      result = true;
    } else {
      SimpleNode child = (SimpleNode)gpnt.jjtGetChild(0);
      if (child.id != 7) { // Filter
        result = true;
      }
    }
    
    return result;
  }
  
  private void appendTriplesBlock(ASTTriplesBlock cTB, ASTTriplesBlock appendTB) {
    ASTTriplesBlock lastTB = cTB;
    
    // find last TB in current chain
    while (lastTB.jjtGetNumChildren() > 3) {
      lastTB = (ASTTriplesBlock)lastTB.jjtGetChild(3);
    }

    // add appendTB as child
    lastTB.jjtAddChild(appendTB, 3);
    appendTB.jjtSetParent(lastTB);
  }

}
