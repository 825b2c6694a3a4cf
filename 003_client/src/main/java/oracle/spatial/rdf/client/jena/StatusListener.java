package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;

/**
 * Receives progress of a bulk load.
 */
public interface StatusListener {
	/**
	 * Called as statements are loaded, with the number loaded so far.
	 */
	public void statusChanged(long count);

	/**
	 * Called for a statement the database cannot store (a literal subject or a non-URI
	 * predicate); node is the offending node and count the number of statements read so far. The
	 * return value is kept for the loader's use; the statement is skipped either way.
	 */
	public int illegalStmtEncountered(Node node, Triple triple, long count);
}
