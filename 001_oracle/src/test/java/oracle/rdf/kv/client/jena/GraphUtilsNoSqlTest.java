/*
 * Tests the graph-level utilities copyGraph, dropNamedGraph, renameGraph and swapGraphs. The
 * helpers fill named graphs, count their triples and list graph names, each opening and closing
 * its own graph or dataset on the shared connection. One test chains the operations, so each
 * step's expectations depend on the state left by the steps before it.
 */
package oracle.rdf.kv.client.jena;

import static org.junit.Assert.*;

import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GraphUtilsNoSqlTest extends NoSqlTestBase {
    static final String A = "urn:a", B = "urn:b", C = "urn:c";

    private long size(String graph) {
        OracleNamedGraphNoSql g = new OracleNamedGraphNoSql(graph, conn);
        long size = g.size();
        g.close();
        return size;
    }

    /**
     * Triples get subjects s0 to s(n-1) and literals prefixed with the graph name, so graphs
     * filled with equal counts still hold different triples.
     */
    private void fill(String graph, int triples) {
        OracleNamedGraphNoSql g = new OracleNamedGraphNoSql(graph, conn);
        for (int i = 0; i < triples; i++) {
            g.add(Triple.create(NodeFactory.createURI(EX + "s" + i), NodeFactory.createURI(EX + "p"),
                NodeFactory.createLiteral(graph + i)));
        }
        g.close();
    }

    private Set<String> graphNames() {
        DatasetGraphNoSql ds = DatasetGraphNoSql.createFrom(new OracleGraphNoSql(conn));
        Set<String> names = new HashSet<String>();
        ds.listGraphNodes().forEachRemaining(node -> names.add(node.getURI()));
        ds.close();
        return names;
    }

    @Test
    public void copyRenameSwapAndDropGraphs() {
        fill(A, 2);
        fill(B, 3);

        // Copying leaves A as it was: both A and C now hold 2 triples.
        OracleUtilsNoSql.copyGraph(conn, A, C);
        assertEquals(2, size(A));
        assertEquals(2, size(C));

        OracleUtilsNoSql.dropNamedGraph(conn, C);
        assertEquals(0, size(C));

        // C was dropped just before, so the rename leaves C with A's 2 triples and A empty.
        OracleUtilsNoSql.renameGraph(conn, A, C);
        assertEquals(0, size(A));
        assertEquals(2, size(C));

        // A no longer shows up as a graph name after the rename.
        assertEquals(Set.of(B, C), graphNames());
        // The swap exchanges the contents: B goes from 3 triples to 2, and C from 2 to 3.
        OracleUtilsNoSql.swapGraphs(conn, B, C);
        assertEquals(2, size(B));
        assertEquals(3, size(C));
        // both swapped graphs are still listed
        assertEquals(Set.of(B, C), graphNames());
    }
}
