/*
 * Tests connection and pool life cycles on the NoSQL store. Two connections to the same store see
 * the same data, and dispose closes a connection. A pool of two hands out distinct connections and
 * takes one back on close. A closed pool, or a model whose connection is closed, raises
 * OracleNoSqlException.
 */
package oracle.rdf.kv.client.jena;

import static org.junit.Assert.*;

import com.hp.hpl.jena.rdf.model.Model;

import org.junit.Test;

public class ConnectionNoSqlTest extends NoSqlTestBase {

    @Test
    public void connectionsShareTheStoreAndDispose() {
        OracleNoSqlConnection other = OracleNoSqlConnection.createInstance(STORE, HOST, PORT);
        Model m = OracleModelNoSql.createOracleDefaultModelNoSql(conn);
        m.add(m.createResource(EX + "a"), m.createProperty(EX + "p"), "x");
        m.close();
        // The triple added through conn is read through other; the count is exactly 1 because the
        // base class dropped the dataset before the test.
        assertEquals(1, OracleModelNoSql.createOracleDefaultModelNoSql(other).size());
        assertFalse(other.isClosed());
        other.dispose();
        assertTrue(other.isClosed());
    }

    @Test
    public void poolHandsOutAndTakesBackConnections() {
        OracleNoSqlPool pool = OracleNoSqlPool.createInstance(STORE, HOST, PORT, 2, false);
        OracleNoSqlConnection c1 = pool.getResource();
        OracleNoSqlConnection c2 = pool.getResource();
        assertNotSame(c1, c2);
        try {
            // With both connections of the pool handed out, a further request must raise
            // PoolResourceUnavailableException.
            pool.getResource(false);
            fail("a pool of two is exhausted");
        } catch (PoolResourceUnavailableException expected) { }
        // Closing a pooled connection returns it rather than closing it, so the next getResource
        // hands out the very same object.
        c1.close(); // hands it back to the pool
        assertFalse(c1.isClosed());
        assertSame(c1, pool.getResource());
        pool.close();
    }

    @Test(expected = OracleNoSqlException.class)
    public void closedPoolHandsOutNoConnection() {
        OracleNoSqlPool pool = OracleNoSqlPool.createInstance(STORE, HOST, PORT, 2, false);
        pool.getResource().close();
        pool.close();
        // The pool was closed one line earlier, so this request must throw.
        pool.getResource();
    }

    @Test(expected = OracleNoSqlException.class)
    public void closedConnectionIsRejected() {
        OracleNoSqlConnection c = OracleNoSqlConnection.createInstance(STORE, HOST, PORT);
        Model m = OracleModelNoSql.createOracleDefaultModelNoSql(c);
        c.close();
        // Any use of a model after its connection is closed must throw; size() is the probe.
        m.size();
    }
}
