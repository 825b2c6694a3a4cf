/*
 * Mutable holder of per-query SQL generation state, shared by reference; HintZeroHintGenerator,
 * for example, adds variable names to varMap's sets. The constructor sets every reference to null
 * and every number to zero.
 */
package oracle.spatial.rdf.server;

import java.util.Map;

public class SQLGenContext {
  public int nTriples;
  public String srcTabName;
  public URIset URImap;
  public VariableSet varMap;
  public LiteralSet litMap;
  public int contextFlags;

  /**
   * Distinct bits ORed into contextFlags.
   */
  public static final int SGC_FLAG_CTX_SPEC_SPARQL = 0x00000001;
  public static final int SGC_FLAG_CTX_PLUS_SPARQL = 0x00000002;

  public int[] pIDs;

  public String vmViewName;

  public String basicTriples;

    public TranslateEngine m_te;

    public Map<String,String> funcTypeMap;

  SQLGenContext() {
    nTriples = 0;
    srcTabName = null;
    URImap = null;
    varMap = null;
    litMap = null;
    contextFlags = 0;
    pIDs = null;
    vmViewName = null;
    basicTriples = null;
    m_te = null;
    funcTypeMap = null;
  }
}
