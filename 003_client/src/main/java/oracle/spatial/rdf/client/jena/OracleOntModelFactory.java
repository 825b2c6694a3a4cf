/*
 * Builds Jena ontology models whose base graph lives in the database. Each call checks that the
 * spec is one of four in-memory OWL or RDFS specs, opens a new GraphOracleSem under a fresh name,
 * wraps it for OntModel use, and builds the OntModel over that wrapper with the configured strict
 * mode. The name counter is the only state shared between calls.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.shared.JenaException;

import java.sql.SQLException;
import oracle.rdf.kv.client.jena.SimpleLog;

class OracleOntModelFactory
{
  static SimpleLog log = SimpleLog.getLog(OracleOntModelFactory.class);
  /**
   * Bumped before each graph is created, so with prefix "M" the first model is backed by "M1" and
   * the second by "M2".
   */
  int m_iCounter=0;
  private String m_szModelPrefixName=null;
  Oracle m_oracle=null;
  boolean m_bStrictMode = false;
  OracleOntModelFactory(Oracle oracle, String namePrefix, boolean bStrict)
  {
    this.m_szModelPrefixName=namePrefix;
    this.m_oracle=oracle;
    this.m_bStrictMode=bStrict;
  }
 
  public OntModel createOntologyModel()
  {
    return createOntologyModel(OntModelSpec.OWL_MEM);
  }
  public OntModel createOntologyModel(OntModelSpec modelSpec, Model modelBase)
  {
    // A caller-supplied base model is refused, because the base is always a new database-backed
    // graph.
    if (modelBase != null)
      {
        throw new JenaException("createOntologyModel: expecting null base");
      }
    return createOntologyModel(modelSpec);
  }
  public OntModel createOntologyModel(OntModelSpec modelSpec)
  {
    if ((!(OntModelSpec.OWL_MEM.equals(modelSpec)))
        &&(!(OntModelSpec.OWL_DL_MEM.equals(modelSpec)))
        &&(!(OntModelSpec.OWL_LITE_MEM.equals(modelSpec)))
        &&(!(OntModelSpec.RDFS_MEM.equals(modelSpec))))
      throw new JenaException("createOntologyModel: expecting OWL_MEM, OWL_DL_MEM, OWL_LITE_MEM, DAML_MEM, or RDFS_MEM, but getting "+ modelSpec.getClass().getName());
    m_iCounter++;
    String szGOSName = m_szModelPrefixName + m_iCounter;
    log.debug("createOntologyModel: creating gos with name = ",szGOSName);
    GraphOracleSem gos = null;
    try
      {
        gos = new GraphOracleSem(m_oracle,szGOSName);
      }
    catch(SQLException e)
      {
        log.debug("createOntologyModel: SQLException ", e);
        // The SQLException is rethrown wrapped in an unchecked JenaException, so callers see no
        // checked exception.
        throw new JenaException(e);
      }
    log.debug("createOntologyModel: creating OracleGraphWrapperForOntModel");
    OracleGraphWrapperForOntModel gwow =
      OracleGraphWrapperForOntModel.getInstance(gos);
    log.debug("createOntologyModel: createModelForGraph");
    Model newbase = ModelFactory.createModelForGraph(gwow);
    log.debug("createOntologyModel: createOntologyModel");
    OntModel om = ModelFactory.createOntologyModel(modelSpec,newbase);
    om.setStrictMode(m_bStrictMode);
    return om;
  }
  /**
   * Unlike the ontology methods, this returns a plain in-memory model with no database graph
   * behind it.
   */
  public Model createDefaultModel()
  {
    return ModelFactory.createDefaultModel();
  }
}
