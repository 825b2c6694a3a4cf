/*
 * Keeps the owl:Ontology identifier of a graph stored in ModelOracleSem. findID asks whether any
 * node is typed owl:Ontology and, if none is, adds an anonymous one. changeAllIDs moves every
 * property of the current ontology nodes onto a new IRI or a new anonymous node. It uses a fixed
 * temporary subject to hold the properties across a sequence of SPARQL updates, and then commits.
 * Errors in each public method are logged, not thrown.
 */
package oracle.spatial.rdf.client.jena.protege.plugin;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.parser.NodeFactory;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.update.UpdateAction;

@SuppressWarnings({ "nls" })
public class ChangeID
{

  private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

  // Adds a triple typing a node from NodeFactory.createAnon as owl:Ontology, then commits the
  // graph's transaction itself.
  private void addAnonOntology(ModelOracleSem modelOracle)
    {
      String szMethod = "addAnonOntology()";
      m_logger.log(szMethod, "Started");
      try
        {
          Node nodeAnonOntId =
              NodeFactory.getInstance().createAnon("_:BN_Anonymous_Owl_Ontology");
          Node nodeRdfType =
              NodeFactory.getNode("rdf", "type");
          Node nodeOwlOntology =
              NodeFactory.getNode("owl", "Ontology");

          modelOracle.getGraph().add(
              new Triple(nodeAnonOntId, nodeRdfType, nodeOwlOntology));
          modelOracle.getGraph().commitTransaction();
        }
      catch (Exception ex)
        {
          m_logger.error(szMethod, ex);
        }
      m_logger.log(szMethod, "Finished");
    }

  /**
   * Does a query to see if an ontology ID is already present;
   * if none is found, an anonymous one is added.
   */
  public void findID(ModelOracleSem modelOracle)
    {
      String szMethod = "findID()";
      m_logger.log(szMethod, "Started");
      try
        {
          // The ASK is true when at least one subject has the type owl:Ontology.
          String szFind =
              "ASK { " +
                  "?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> }";
          m_logger.log(szMethod, szFind);
          Query query = QueryFactory.create(szFind);
          QueryExecution queryExec = QueryExecutionFactory.create(query, modelOracle);

          boolean bAskOntologyID = queryExec.execAsk();
          m_logger.log(szMethod, "Executed Query");

          // An ontology ID is added only when none exists, so repeated calls do not add another
          // one.
          if (!bAskOntologyID)
            {
              m_logger.log(szMethod, "Creating Ontology ID");
              addAnonOntology(modelOracle);
              m_logger.log(szMethod, "Commited changes");
            }
        }
      catch (Exception ex)
        {
          m_logger.error(szMethod, ex);
        }
      m_logger.log(szMethod, "Finished");
    }

  public void changeAllIDs(ModelOracleSem modelOracle, String szNewID, boolean bIsAnon)
    {
      String szMethod = "changeAllIDs()";
      m_logger.log(szMethod, "Started");
      try
        {
          // The new ID is placed inside <...> in an update, so reject characters not allowed in an IRI
          if (!bIsAnon && szNewID != null && !szNewID.matches("[^<>\"{}|^`\\\\\\s]*"))
            {
              throw new IllegalArgumentException("Invalid ontology IRI: " + szNewID);
            }

          // Step A copies every predicate and object of every ontology node onto the temporary
          // subject. For example, <x> type Ontology and <x> label "L" give temp type Ontology and
          // temp label "L".
          String szQueryA =
              "INSERT { <http://rdfstore.example/semtech#temp_ont_id> ?p ?o } " +
              "WHERE { " +
              "?ID <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> . " +
                  "?ID ?p ?o" +
                  " }";
          // Step B removes the temporary subject's own type, so that ?ID in steps C, D and F no
          // longer matches it.
          String szQueryB =
              "DELETE WHERE { <http://rdfstore.example/semtech#temp_ont_id> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> }";
          // Step C deletes from each ontology node the pairs saved on the temporary subject. The
          // type triple survives because step B removed it from the temporary subject, so <x>
          // keeps only its type.
          String szQueryC =
              "DELETE { ?ID ?p ?o } " +
              "WHERE { " +
              "?ID <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> . " +
                  "<http://rdfstore.example/semtech#temp_ont_id> ?p ?o" +
                  "}";
          // Step D deletes the remaining type triples, so the old subjects are no longer
          // ontologies.
          String szQueryD =
              "DELETE WHERE { ?ID <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> }";
          String szQueryE =
              "INSERT DATA { <" + szNewID + "> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> }";
          // Step F copies the saved pairs onto every node now typed owl:Ontology, which is only
          // the one added by step E or by addAnonOntology, so the new node gets label "L".
          String szQueryF =
              "INSERT { ?ID ?p ?o } " +
              "WHERE { " +
              "?ID <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://www.w3.org/2002/07/owl#Ontology> . " +
                  "<http://rdfstore.example/semtech#temp_ont_id> ?p ?o" +
                  " }";
          // Step G removes the temporary subject's saved pairs, which leaves no trace of it.
          String szQueryG =
              "DELETE WHERE { <http://rdfstore.example/semtech#temp_ont_id> ?p ?o }";

          m_logger.log(szMethod, szQueryA);
          UpdateAction.parseExecute(szQueryA, modelOracle);
          m_logger.log(szMethod, "Executed Query");

          m_logger.log(szMethod, szQueryB);
          UpdateAction.parseExecute(szQueryB, modelOracle);
          m_logger.log(szMethod, "Executed Query");

          m_logger.log(szMethod, szQueryC);
          UpdateAction.parseExecute(szQueryC, modelOracle);
          m_logger.log(szMethod, "Executed Query");

          m_logger.log(szMethod, szQueryD);
          UpdateAction.parseExecute(szQueryD, modelOracle);
          m_logger.log(szMethod, "Executed Query");

          if (!bIsAnon)
            {
              m_logger.log(szMethod, szQueryE);
              UpdateAction.parseExecute(szQueryE, modelOracle);
              m_logger.log(szMethod, "Executed Query");
            }
          else
            {
              addAnonOntology(modelOracle);
            }

          m_logger.log(szMethod, szQueryF);
          UpdateAction.parseExecute(szQueryF, modelOracle);
          m_logger.log(szMethod, "Executed Query");

          m_logger.log(szMethod, szQueryG);
          UpdateAction.parseExecute(szQueryG, modelOracle);
          m_logger.log(szMethod, "Executed Query");

          modelOracle.getGraph().commitTransaction();
          m_logger.log(szMethod, "Commited changes");
        }
      catch (Exception ex)
        {
          m_logger.error(szMethod, ex);
        }
      m_logger.log(szMethod, "Finished");
    }
}
