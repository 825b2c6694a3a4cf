/*
 * Tests OracleModelNoSql on the default graph and on named graphs: adding, finding and deleting
 * statements, bulk loading N-Triples, analyze and its sampling-rate check, and keeping a prefix
 * mapping that a second connection can read back.
 */
package oracle.rdf.kv.client.jena;

import static org.junit.Assert.*;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import org.apache.jena.riot.Lang;
import org.junit.Test;

public class ModelNoSqlTest extends NoSqlTestBase {

    @Test
    public void addFindDeleteInDefaultAndNamedGraph() {
        Model def = OracleModelNoSql.createOracleDefaultModelNoSql(conn);
        // The default model and the named model share one connection but hold separate triples.
        Model named = OracleModelNoSql.createOracleModelNoSql("urn:g1", conn);
        Resource john = def.createResource(EX + "John");
        Property parentOf = def.createProperty(EX + "parentOf");
        def.add(john, parentOf, def.createResource(EX + "Mary"));
        def.add(john, parentOf, def.createResource(EX + "Jack"));
        named.add(john, parentOf, named.createResource(EX + "Amy"));

        // A null object acts as a wildcard, matching both the Mary and the Jack triples.
        assertEquals(2, def.listStatements(john, parentOf, (Resource) null).toList().size());
        assertTrue(named.contains(john, parentOf, named.createResource(EX + "Amy")));
        // The triple added to urn:g1 is not visible from the default graph.
        assertFalse(def.contains(john, parentOf, def.createResource(EX + "Amy")));

        def.remove(john, parentOf, def.createResource(EX + "Mary"));
        named.removeAll();
        // Removing Mary leaves only the Jack triple, and removeAll emptied the named model.
        assertEquals(1, def.size());
        assertEquals(0, named.size());
        def.close();
        named.close();
    }

    @Test
    public void bulkLoadNTriplesAndAnalyze() throws Exception {
        OracleModelNoSql model = OracleModelNoSql.createOracleModelNoSql("urn:load", conn);
        model.load(resource("family.nt"), Lang.NTRIPLES, EX);
        assertEquals(3, model.size());
        assertTrue(model.contains(model.createResource(EX + "Mary"), model.createProperty(EX + "name"), "Mary"));
        // sampling every triple gives the full count
        assertEquals(3, model.getGraph().analyze(1.0));
        model.close();
    }

    @Test(expected = OracleNoSqlException.class)
    public void analyzeRejectsSamplingRateAboveOne() {
        // A sampling rate of 1.5 lies above 1, so analyze has to throw.
        OracleModelNoSql.createOracleDefaultModelNoSql(conn).getGraph().analyze(1.5);
    }

    @Test
    public void prefixMappingIsKeptAcrossConnections() {
        Model m = OracleModelNoSql.createOracleModelNoSql("urn:prefixes", conn);
        m.setNsPrefix("ex", EX);
        m.close();

        // The second connection is disposed here because the base class disposes only conn.
        OracleNoSqlConnection other = OracleNoSqlConnection.createInstance(STORE, HOST, PORT);
        Model again = OracleModelNoSql.createOracleModelNoSql("urn:prefixes", other);
        assertEquals(EX, again.getNsPrefixURI("ex"));
        again.close();
        other.dispose();
    }
}
