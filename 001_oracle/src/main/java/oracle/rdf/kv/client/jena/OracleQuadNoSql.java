package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.Quad;

import oracle.kv.Durability;

/**
 * This is an extended version of Jena's Quad that handles rule base and
 * durability settings for Oracle NoSQL Graphs/Triples.
 * A Quad is a graph plus a triple. The graph is always a Node.
 * The representation of the graph is a Node for the graph name.
 */
class OracleQuadNoSql extends Quad {

  private static SimpleLog ms_log   = SimpleLog.getLog(OracleQuadNoSql.class);
  private static boolean   ms_bDebug = ms_log.isDebugEnabled();
  /**
   * Defaults to ASSERTED_GRAPH (0) when the four-node constructor is used.
   */
  private int m_iRuleBaseId = 0;
  public static final int ASSERTED_GRAPH = 0;
  public static final int ALL_GRAPH = -1;
  /**
   * Replaced by whatever the six-argument constructor receives, null included.
   */
  private Durability m_durability = Durability.COMMIT_NO_SYNC;
  
  /** Create a quad. */
  public OracleQuadNoSql(Node g, Node s, Node p, Node o) {
    super(g, s, p, o);
  }

  /** 
   * Create a quad including rulebase and durability parameters. 
   * @param g - Graph name
   * @param s - Subject
   * @param p - Predicate
   * @param o - Object
   * @param iRuleBaseId - Rule base id value
   * @param durability - NoSQL durability policy
   */
  public OracleQuadNoSql(Node g, Node s, Node p, Node o,
      int iRuleBaseId, Durability durability) {
    this(g, s, p, o);
    this.setRuleBaseId(iRuleBaseId);
    this.setDurability(durability);
    if (ms_bDebug) {
      ms_log.debug("constructor(nodes): done with rule base ", iRuleBaseId);
    }
  }

  /**
   * Returns the Durability value of the quad.
   * @return Durability
   */
  public Durability getDurability() {
    return m_durability;
  }
 
  /**
   * Sets the Durability for the quad<br>
   * 
   * @param durability
   *          - NoSQL durability policy
   */
  public void setDurability(Durability durability) {
    m_durability = durability;
  }
  
  /**
   * Returns the RuleBase value of the quad.
   * @return RuleBase id
   */
  public int getRuleBaseId() {
    return m_iRuleBaseId;
  }
 
  /**
   * Sets the rule base id of the quad<br>
   * 
   * @param idx
   *          - Rule Base identifier
   */
  public void setRuleBaseId(int idx) {
    m_iRuleBaseId = idx;
  }

  /** Equality between quads: equal as Jena quads and same rule base id. */
  @Override
  public boolean equals(Object obj) {

    // added rule base id check
    if (!(obj instanceof OracleQuadNoSql)) { 
      return false; 
    }
    return super.equals(obj) && 
        ((OracleQuadNoSql)obj).getRuleBaseId() == this.m_iRuleBaseId;
  }

  /** Hashcode - suitable for using quads in hash based tables. */
  @Override
  public int hashCode() {
    // Rule base id and durability are left out of the hash. Quads that differ only in rule base id
    // are unequal but hash alike, which still keeps the equals/hashCode contract.
    return super.hashCode();
  }
}
