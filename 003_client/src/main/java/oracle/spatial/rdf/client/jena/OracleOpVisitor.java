/*
 * Counts the kinds of SPARQL algebra operators it is shown, so a caller can then ask whether the
 * projection optimization applies. Each visit method only records or logs its own node and never
 * descends into children. The caller must therefore drive a traversal over the whole tree, such as
 * with an OpWalker, before calling isProjOptApplicable. BGPs, assignments, orderings and groups
 * each have a counter, and most other operator kinds share a catch-all counter.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.sparql.algebra.OpVisitorBase;
import org.apache.jena.sparql.algebra.op.OpAssign;
import org.apache.jena.sparql.algebra.op.OpBGP;
import org.apache.jena.sparql.algebra.op.OpConditional;
import org.apache.jena.sparql.algebra.op.OpDatasetNames;
import org.apache.jena.sparql.algebra.op.OpDiff;
import org.apache.jena.sparql.algebra.op.OpDistinct;
import org.apache.jena.sparql.algebra.op.OpExt;
import org.apache.jena.sparql.algebra.op.OpFilter;
import org.apache.jena.sparql.algebra.op.OpGraph;
import org.apache.jena.sparql.algebra.op.OpGroup;
import org.apache.jena.sparql.algebra.op.OpJoin;
import org.apache.jena.sparql.algebra.op.OpLabel;
import org.apache.jena.sparql.algebra.op.OpLeftJoin;
import org.apache.jena.sparql.algebra.op.OpList;
import org.apache.jena.sparql.algebra.op.OpNull;
import org.apache.jena.sparql.algebra.op.OpOrder;
import org.apache.jena.sparql.algebra.op.OpPath;
import org.apache.jena.sparql.algebra.op.OpProcedure;
import org.apache.jena.sparql.algebra.op.OpProject;
import org.apache.jena.sparql.algebra.op.OpPropFunc;
import org.apache.jena.sparql.algebra.op.OpQuadPattern;
import org.apache.jena.sparql.algebra.op.OpReduced;
import org.apache.jena.sparql.algebra.op.OpSequence;
import org.apache.jena.sparql.algebra.op.OpService;
import org.apache.jena.sparql.algebra.op.OpSlice;
import org.apache.jena.sparql.algebra.op.OpTable;
import org.apache.jena.sparql.algebra.op.OpTriple;
import org.apache.jena.sparql.algebra.op.OpUnion;
import oracle.rdf.kv.client.jena.SimpleLog;

/** Visitor to find what optimization may be applied for the sparql query.
 */

public class OracleOpVisitor extends OpVisitorBase {
  static SimpleLog log = SimpleLog.getLog(OracleOpVisitor.class);

  /**
   * Counters start at zero and are never reset, so one instance serves a single query tree.
   */
  private int m_iVisitBGPCount = 0;
  private int m_iVisitAssign = 0;
  private int m_iVisitOrder = 0;
  private int m_iVisitGroup = 0;
  private int m_iVisitOther = 0;

  /**
   * True only when exactly one counted operator was seen. For SELECT ?s { ?s ?p ?o } the tree is a
   * projection over one BGP; the projection is not counted and the BGP gives 1, so the result is
   * true. Adding ORDER BY ?s adds an order visit, the sum becomes 2, and the result is false. A
   * tree with no counted node sums to 0, which is also false.
   */
  public boolean isProjOptApplicable()
  {
    int iCount = m_iVisitBGPCount+m_iVisitOther+m_iVisitOrder+m_iVisitAssign+m_iVisitGroup;
    if (iCount == 1)
      return true;
    return false;
  }

  /**
   * Each BGP adds one, so two BGPs joined by OPTIONAL sum to 2 and disable the optimization, even
   * though the left join itself is not counted.
   */
  public void visit(OpBGP opbpg)
  {
    m_iVisitBGPCount++;
    if (log.isDebugEnabled())
      log.debug("visit: count = " + m_iVisitBGPCount + ", bgp = " + opbpg.toString());
  }

  /**
   * Like the join, left join, union, filter and project visits below, this only logs and leaves
   * every counter unchanged.
   */
  public void visit(OpTriple op)
  {
    if (log.isDebugEnabled())
      log.debug("visit: opTriple " + op.toString());
  }

  public void visit(OpJoin op)
  {
    if (log.isDebugEnabled())
      log.debug("visit: opJoin " + op.toString());
  }

  public void visit(OpLeftJoin op)
  {
    if (log.isDebugEnabled())
      log.debug("visit: opLeftJoin " + op.toString());
  }

  public void visit(OpUnion op)
  {
    if (log.isDebugEnabled())
      log.debug("visit: opUnion " + op.toString());
  }

  public void visit(OpAssign op)
  {
    m_iVisitAssign++;
  }

  public void visit(OpGroup op)
  {
    m_iVisitGroup++;
  }

  public void visit(OpFilter op)
  {
    if (log.isDebugEnabled())
      log.debug("visit: opFilter " + op.toString());
  }

  public void visit(OpProject op)
  {
    if (log.isDebugEnabled())
      log.debug("visit: opProject " + op.toString());
  }
  public void visit(OpOrder op)
  {
    m_iVisitOrder++;
  }

  /**
   * From here down, each operator kind increments the catch-all counter, so any one of them, such
   * as DISTINCT or a slice, counts toward the sum.
   */
  public void visit(OpQuadPattern op)
  {
    m_iVisitOther++;
  }

  public void visit(OpPath op)
  {
    m_iVisitOther++;
  }

  public void visit(OpProcedure op)
  {
    m_iVisitOther++;
  }

  public void visit(OpPropFunc op)
  {
    m_iVisitOther++;
  }

  public void visit(OpSequence op)
  {
    m_iVisitOther++;
  }

  public void visit(OpConditional op)
  {
    m_iVisitOther++;
  }

  public void visit(OpDiff op)
  {
    m_iVisitOther++;
  }

  public void visit(OpGraph op)
  {
    m_iVisitOther++;
  }

  public void visit (OpService op)
  {
    m_iVisitOther++;
  }

  public void visit(OpDatasetNames op)
  {
    m_iVisitOther++;
  }

  public void visit(OpTable op)
  {
    m_iVisitOther++;
  }

  public void visit (OpExt op)
  {
    m_iVisitOther++;
  }

  public void visit(OpNull op)
  {
    m_iVisitOther++;
  }

  // Marker in (say) explain
  public void visit(OpLabel op)
  {
   m_iVisitOther++;
  }

  // Op to realise lists explicitly in the algebra
  public void visit(OpList op)
  {
    m_iVisitOther++;
  }

  // DISTINCT
  public void visit(OpDistinct op)
  {
    m_iVisitOther++;
  }

  // REDUCED
  public void visit(OpReduced op)
  {
    m_iVisitOther++;
  }

  // Slice
  public void visit(OpSlice op)
  {
    m_iVisitOther++;
  }

  /**
   * Private, so instances come only from createInstance.
   */
  private OracleOpVisitor() {
    this.m_iVisitBGPCount = 0;
    this.m_iVisitOrder = 0;
    this.m_iVisitAssign = 0;
    this.m_iVisitGroup = 0;
    this.m_iVisitOther = 0;
  }
  // factory method
  public static OracleOpVisitor createInstance() {
    return new OracleOpVisitor();
  }
}
