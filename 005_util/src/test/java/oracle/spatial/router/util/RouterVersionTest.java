/*
 * Checks how RouterVersion reads the SDO_ROUTER_DATA_VERSION table of a router database. Each case
 * builds a stub database under its own SID through database(), which runs the given SQL as user
 * router and returns the data source, and then constructs RouterVersion on it. A database without
 * the table leaves the static data version unchanged. A single 11.2 row becomes the version and is
 * not 10g. A 9.2 value, two rows or a value without a dot make the constructor throw
 * RoutingEngineException.
 */
package oracle.spatial.router.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import oracle.spatial.router.engine.RoutingEngineException;

import org.junit.BeforeClass;
import org.junit.Test;

public class RouterVersionTest {

    /**
     * Points the stub databases at a new temporary folder, so every SID starts empty and tables
     * left by an earlier run cannot make CREATE TABLE fail.
     */
    @BeforeClass
    public static void databaseFolder() throws Exception {
        System.setProperty("oracle.stub.dir", Files.createTempDirectory("router").toString());
    }

    /**
     * The SID becomes part of the URL and selects a separate database, so no two cases share a
     * version table. The connection is closed before returning, so RouterVersion opens its own.
     */
    private static RouterDataSource database(String sid, String... sql) throws Exception {
        RouterDataSource ds = new RouterDataSource("jdbc:oracle:thin:@localhost:1521:" + sid, "router", "router");
        try (Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
            for (String s : sql)
                stmt.execute(s);
        }
        return ds;
    }

    @Test
    public void readsTheDataVersionAndKeepsTheDefaultWithoutTheTable() throws Exception {
        // The data version is static, so the value read before serves as the baseline that a
        // database without the table must leave unchanged.
        String before = RouterVersion.getRouterDataVersion();
        new RouterVersion(database("NOVERSION"));
        assertEquals(before, RouterVersion.getRouterDataVersion());

        RouterVersion version = new RouterVersion(database("V11",
            "CREATE TABLE SDO_ROUTER_DATA_VERSION (data_version VARCHAR2(32))",
            "INSERT INTO SDO_ROUTER_DATA_VERSION VALUES ('11.2.0.1.0')"));
        assertEquals("11.2.0.1.0", RouterVersion.getRouterDataVersion());
        assertTrue(!version.is10g());
    }

    @Test
    public void unsupportedOrSeveralVersionsAreRefused() throws Exception {
        assertRefused(database("V9",
            "CREATE TABLE SDO_ROUTER_DATA_VERSION (data_version VARCHAR2(32))",
            "INSERT INTO SDO_ROUTER_DATA_VERSION VALUES ('9.2.0.1.0')"), "unsupported data version 9.2.0.1.0");
        assertRefused(database("TWO",
            "CREATE TABLE SDO_ROUTER_DATA_VERSION (data_version VARCHAR2(32))",
            "INSERT INTO SDO_ROUTER_DATA_VERSION VALUES ('10.2.0.4.0')",
            "INSERT INTO SDO_ROUTER_DATA_VERSION VALUES ('11.2.0.1.0')"), "muliple data versions found");
        assertRefused(database("NODOT",
            "CREATE TABLE SDO_ROUTER_DATA_VERSION (data_version VARCHAR2(32))",
            "INSERT INTO SDO_ROUTER_DATA_VERSION VALUES ('12')"), "unsupported data version 12");
    }

    private static void assertRefused(RouterDataSource ds, String error) {
        try {
            new RouterVersion(ds);
            fail("version accepted");
        } catch (RoutingEngineException e) {
            // Only the end of the message is compared, so any prefix the engine puts before the
            // reason still passes.
            assertTrue(e.getMessage(), e.getMessage().endsWith(error));
        }
    }
}
