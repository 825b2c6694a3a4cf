/*
 * Builds an OracleModelNoSql from a Jena assembler configuration resource. open reads an optional
 * graph name and any rule-base IDs from the resource, and turns the positive integer IDs into an
 * inference Attachment. It then creates a named or default model over the connection last stored
 * by setOracleNoSqlConnection. Construction failures are logged and rethrown as JenaException.
 */
package oracle.rdf.kv.client.jena.assembler;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.util.graph.GraphUtils;

import java.util.ArrayList;
import java.util.List;

import oracle.rdf.kv.client.jena.Attachment;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

/*
 * For internal use only!
 */
class ModelAssemblerNoSql extends AssemblerBase {

  static SimpleLog ms_log = SimpleLog.getLog(ModelAssemblerNoSql.class);

  /**
   * Shared by every model this assembler opens: written only by setOracleNoSqlConnection and read
   * by open.
   */
  private OracleNoSqlConnection m_noSqlConn;

  /**
   * Creates and returns an instance of OracleModelNoSql specified with the
   * passed resource.
   */
  public OracleModelNoSql open(Assembler a, Resource root, Mode mode) {
    if (ms_log.isDebugEnabled()) {
      ms_log.debug("open: started with resource ", root);
    }

    String modelName = null;

    // A null root or a missing graph-name property leaves modelName null, which later selects the
    // default model instead of a named one.
    if (root != null && root.hasProperty(AssemblerVocabNoSql.pGraphName)) {
      modelName =
        GraphUtils.getAsStringValue(root, AssemblerVocabNoSql.pGraphName);
    }

    // Generate the inference attachment
    ms_log.debug("open: generate inference attachment");

    // Every value of the rule-base property, as strings. A null root gives an empty list, so no
    // attachment is built.
    List ruleBaseIds = (root == null) ? new ArrayList() :
        GraphUtils.multiValueString(root, AssemblerVocabNoSql.pRuleBaseId);

    List rulebaseIdList = new ArrayList();
    for (int i = 0; i < ruleBaseIds.size(); i++) {
      if (ms_log.isDebugEnabled()) {
        ms_log.debug("open: attach rule base [", i + "]");
      }
      try {
        ms_log.debug("open: add rule base ID to attachment");

        // For values "3", "0" and "x" only 3 is kept. Zero and negatives fail the check below, and
        // the parse error for "x" is caught and the value skipped.
        int rulebaseId = Integer.parseInt((String) ruleBaseIds.get(i));
        if (rulebaseId > 0) {
          rulebaseIdList.add(rulebaseId);
        }

      } catch (Exception e) {
        ms_log.debug("open: rule base id is not an integer, ignore it");
      }
      
    } 

    Attachment inf_attach = null;
    // An attachment is created only when at least one positive ID survived. Otherwise null is
    // passed on.
    if (rulebaseIdList != null && rulebaseIdList.size() > 0) {
      inf_attach = new Attachment(rulebaseIdList);
    }

    if (modelName != null) {
      return constructModel(modelName, m_noSqlConn, inf_attach);
    }

    return constructDefaultModel(m_noSqlConn, inf_attach);
  }

  /**
   * Construct the default Oracle Model
   */
  OracleModelNoSql constructDefaultModel( 
      OracleNoSqlConnection conn, Attachment inf_attach) {
    ms_log.debug("constructModel: executed with default model");

    try {
      return OracleModelNoSql.createOracleDefaultModelNoSql(conn, inf_attach);
    } catch (Exception e) {
      ms_log.error("constructModel: error, Exception is ", e);
      // Any failure, checked or not, reaches callers of open as the single unchecked JenaException
      // type.
      throw new JenaException("Error constructing OracleGraphNoSql: ", e);
    }
  }

  /**
   * Construct the named Oracle Model
   */
  OracleModelNoSql constructModel( String name, 
      OracleNoSqlConnection conn, Attachment inf_attach) {
    ms_log.debug("constructModel: executed with model name ", name);

    try {
      // The configured name becomes the graph's URI node.
      return OracleModelNoSql.createOracleModelNoSql(
        Node.createURI(name), conn, inf_attach);
    } catch (Exception e) {
      ms_log.error("constructModel: error, Exception is ", e);
      throw new JenaException("Error constructing OracleGraphNoSql: ", e);
    }
  }

  /**
   * Sets the Oracle NoSQL connection
   */
  void setOracleNoSqlConnection(OracleNoSqlConnection conn) {
    ms_log.debug("setOracleNoSqlConnection: executed");

    m_noSqlConn = conn;
  }
}
