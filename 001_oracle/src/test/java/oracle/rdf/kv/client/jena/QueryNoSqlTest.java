/*
 * Tests SPARQL over NoSQL models. Queries are routed to QueryEngineNoSql, and a prefix hint
 * restricts a query to inferred triples. An OPTIONAL with no shared variables joins every left
 * row. SPARQL Update inserts and deletes triples, and an Attachment adds the inferred triples of
 * rulebase 4 to the asserted ones. The shared fixture writes asserted triples to the default model
 * and one inferred triple under rulebase id 4.
 */
package oracle.rdf.kv.client.jena;

import static org.junit.Assert.*;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.QueryEngineRegistry;
import com.hp.hpl.jena.update.UpdateAction;

import java.util.Arrays;

import org.apache.jena.atlas.iterator.Iter;
import org.junit.Test;

public class QueryNoSqlTest extends NoSqlTestBase {

    static Node uri(String local) { return NodeFactory.createURI(EX + local); }

    /**
     * Returns the default model, still open, holding two asserted parentOf triples, after storing
     * one siblingOf triple in the inferred graph with id 4 and closing that graph.
     */
    private OracleModelNoSql familyWithInferredSibling() {
        OracleModelNoSql model = OracleModelNoSql.createOracleDefaultModelNoSql(conn);
        model.getGraph().add(Triple.create(uri("John"), uri("parentOf"), uri("Mary")));
        model.getGraph().add(Triple.create(uri("John"), uri("parentOf"), uri("Jack")));
        InferredGraphNoSql inferred = new InferredGraphNoSql(conn, 4);
        inferred.add(Triple.create(uri("Jack"), uri("siblingOf"), uri("Mary")));
        inferred.close();
        return model;
    }

    /**
     * consume reads the whole result and returns its row count; the finally block closes the
     * execution even when the query fails.
     */
    private static int count(String sparql, Model model) {
        Query query = QueryFactory.create(sparql);
        QueryExecution qexec = QueryExecutionFactory.create(query, model);
        try {
            return ResultSetFormatter.consume(qexec.execSelect());
        } finally {
            qexec.close();
        }
    }

    @Test
    public void selectRunsOnTheNoSqlEngineAndHonoursHints() {
        OracleModelNoSql model = familyWithInferredSibling();
        Query query = QueryFactory.create("SELECT ?kid WHERE { <" + EX + "John> <" + EX + "parentOf> ?kid }");
        // The registry lookup over the graph's DatasetGraphNoSql must return the NoSQL engine's
        // factory, so queries on this model do not run on Jena's default engine.
        assertSame(QueryEngineNoSql.getFactory(),
            QueryEngineRegistry.get().find(query, model.getGraph().getDatasetGraphNoSql()));
        assertEquals(2, count(query.toString(), model));

        String hint = "PREFIX ORACLE_SEM_FS_NS: <http://oracle.com/semtech#include_rulebase_id=4,inf_only> ";
        // The hint names rulebase 4 with inf_only, so the open pattern matches only the single
        // inferred triple and not the 3 triples in all.
        assertEquals(1, count(hint + "SELECT * WHERE { ?x ?y ?z }", model));
        model.close();
    }

    @Test
    public void optionalWithoutSharedVariablesJoinsEveryLeftBinding() {
        OracleModelNoSql model = OracleModelNoSql.createOracleDefaultModelNoSql(conn);
        model.getGraph().add(Triple.create(uri("a"), uri("p"), uri("b")));
        model.getGraph().add(Triple.create(uri("c"), uri("p"), uri("d")));
        model.getGraph().add(Triple.create(uri("x"), uri("q"), uri("y")));
        model.getGraph().add(Triple.create(uri("y"), uri("r"), uri("z")));
        // The left pattern matches 2 triples (a p b and c p d); the optional group shares no
        // variables with it and matches once (x q y with y r z).
        String optional = "PREFIX ex: <" + EX + "> SELECT * WHERE { ?s ex:p ?o OPTIONAL { ?a ex:q ?b . ?b ex:r ?c } }";
        QueryExecution qexec = QueryExecutionFactory.create(QueryFactory.create(optional), model);
        int withRight = 0;
        for (ResultSet rs = qexec.execSelect(); rs.hasNext(); ) {
            if (rs.next().contains("a")) withRight++;
        }
        qexec.close();
        // Each of the 2 left rows joins with the single optional binding, so 2 rows bind ?a.
        assertEquals(2, withRight);
        model.close();
    }

    @Test
    public void sparqlUpdateInsertsAndDeletes() {
        OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:upd", conn);
        // The object list adds two triples: John parentOf Mary and John parentOf Jack.
        UpdateAction.parseExecute("PREFIX ex: <" + EX + "> INSERT DATA { ex:John ex:parentOf ex:Mary, ex:Jack }", model);
        assertEquals(2, model.size());
        // DELETE WHERE removes only the Mary triple, leaving 1.
        UpdateAction.parseExecute("PREFIX ex: <" + EX + "> DELETE WHERE { ex:John ex:parentOf ex:Mary }", model);
        assertEquals(1, model.size());
        assertTrue(model.getGraph().contains(Triple.create(uri("John"), uri("parentOf"), uri("Jack"))));
        model.close();
    }

    @Test
    public void attachmentAddsInferredTriplesToAsserted() {
        // Closing the model leaves the triples in the store for the graphs opened next.
        familyWithInferredSibling().close();
        OracleGraphNoSql plain = new OracleGraphNoSql(conn);
        // A graph without an attachment sees only the 2 asserted triples.
        assertEquals(2, Iter.count(plain.find(Node.ANY, Node.ANY, Node.ANY)));
        // Attaching rulebase 4 adds its inferred sibling triple: 2 asserted plus 1 inferred gives
        // 3.
        OracleGraphNoSql withInferred = new OracleGraphNoSql(conn, new Attachment(Arrays.asList(4)));
        assertEquals(3, Iter.count(withInferred.find(Node.ANY, Node.ANY, Node.ANY)));
        assertTrue(withInferred.contains(Triple.create(uri("Jack"), uri("siblingOf"), uri("Mary"))));
        plain.close();
        withInferred.close();
    }
}
