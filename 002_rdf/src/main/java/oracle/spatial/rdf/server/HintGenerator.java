/*
 * Contract for producing query hint text: callers supply a user hint, variable aliases and a
 * triple count, and read back the generated hint, per-join hints, the hint variables and the query
 * options.
 */
package oracle.spatial.rdf.server;

import java.util.Map;
import java.util.Set;

public interface HintGenerator {
  public void setUserHint(String hint);
  public void addVarAlias(String var, String alias);
  public void setNumTriples(int n);
  public String generateHint();
  public String generateJoinHint(String leftTable, String rightAlias);
  public boolean specifiesBGPPushDown();
  public Set<String> getHintVars();
  public int getQueryOptions();
  public Map<String,Integer> getTransOrderMap();
}
