/*
 * Tests DatasetGraphNoSql over the default graph of a connection. Quads are added, matched with
 * wildcards and deleted. N-Quads and N-Triples files are bulk-loaded into the dataset. A Jena
 * assembler description builds a dataset whose named models are backed by OracleNamedGraphNoSql.
 */
package oracle.rdf.kv.client.jena;

import static org.junit.Assert.*;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.Iterator;

import org.apache.jena.atlas.iterator.Iter;
import org.apache.jena.riot.Lang;
import org.junit.Test;

public class DatasetNoSqlTest extends NoSqlTestBase {
    static final Node G1 = NodeFactory.createURI(EX + "g1");
    static final Node G2 = NodeFactory.createURI(EX + "g2");

    static Node uri(String local) { return NodeFactory.createURI(EX + local); }

    @Test
    public void addFindDeleteQuads() {
        DatasetGraphNoSql ds = DatasetGraphNoSql.createFrom(new OracleGraphNoSql(conn));
        ds.add(new Quad(G1, uri("John"), uri("parentOf"), uri("Mary")));
        ds.add(new Quad(G1, uri("John"), uri("parentOf"), uri("Jack")));
        ds.add(new Quad(G2, uri("Amy"), uri("parentOf"), uri("Jack")));
        // Quad.defaultGraphIRI puts this triple in the default graph, not in a named one.
        ds.add(new Quad(Quad.defaultGraphIRI, uri("Amy"), uri("name"), NodeFactory.createLiteral("Amy")));

        // Two quads in G1 have John as subject; the G2 quad about Amy is not matched.
        assertEquals(2, Iter.count(ds.find(G1, uri("John"), Node.ANY, Node.ANY)));
        // Jack is the object once in G1 and once in G2, so the wildcard graph gives 2.
        assertEquals(2, Iter.count(ds.find(Node.ANY, Node.ANY, Node.ANY, uri("Jack"))));
        assertTrue(ds.containsGraph(G2));
        // Only the name triple went to the default graph.
        assertEquals(1, ds.getDefaultGraph().size());

        // This is the only quad of G2, so deleting it makes G2 disappear and drops the Jack count
        // from 2 to 1.
        ds.delete(new Quad(G2, uri("Amy"), uri("parentOf"), uri("Jack")));
        assertFalse(ds.containsGraph(G2));
        assertEquals(1, Iter.count(ds.find(Node.ANY, Node.ANY, Node.ANY, uri("Jack"))));
        ds.close();
    }

    @Test
    public void bulkLoadNQuads() throws Exception {
        // The static load writes straight to the store; the dataset opened next reads what it
        // wrote.
        DatasetGraphNoSql.load(resource("family.nq"), Lang.NQUADS, conn, EX);
        DatasetGraphNoSql ds = DatasetGraphNoSql.createFrom(new OracleGraphNoSql(conn));
        assertEquals(2, Iter.count(ds.find(G1, Node.ANY, Node.ANY, Node.ANY)));
        assertEquals(1, Iter.count(ds.find(G2, Node.ANY, Node.ANY, Node.ANY)));
        assertEquals(1, ds.getDefaultGraph().size());
        // Only G1 and G2 are listed; the default graph, which holds one triple, is not counted
        // among the graph nodes.
        assertEquals(2, Iter.count(ds.listGraphNodes()));
        ds.close();

        // a triples file lands in the default graph
        DatasetGraphNoSql.load(resource("family.nt"), Lang.NTRIPLES, conn, EX);
        ds = DatasetGraphNoSql.createFrom(new OracleGraphNoSql(conn));
        // The dataset is not dropped between loads, so the default graph holds the 1 triple from
        // family.nq plus the 3 from family.nt, 4 in all.
        assertEquals(4, ds.getDefaultGraph().size());
        ds.close();
    }

    @Test
    public void assemblerBuildsDatasetFromDescription() {
        Model description = FileManager.get().loadModel(resource("dataset-assembler.ttl"));
        // The root is the subject typed with the NoSQL Dataset class in the description; the
        // general assembler builds the dataset from it.
        Resource root = description.listSubjectsWithProperty(RDF.type,
            description.createResource("http://www.oracle.com/2012/12/orardf/nosql/jena-joseki-ns#Dataset")).next();
        Dataset ds = (Dataset) Assembler.general.open(root);

        Model g1 = ds.getNamedModel(EX + "g1");
        g1.add(g1.createResource(EX + "John"), g1.createProperty(EX + "parentOf"), g1.createResource(EX + "Mary"));
        assertTrue(g1.getGraph() instanceof OracleNamedGraphNoSql);
        assertEquals(1, g1.size());
        // The triple went only into g1, so the default model stays empty.
        assertEquals(0, ds.getDefaultModel().size());
        ds.close();
    }
}
