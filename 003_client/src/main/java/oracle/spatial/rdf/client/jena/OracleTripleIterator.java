package oracle.spatial.rdf.client.jena;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.jena.graph.Node;
import org.apache.jena.graph.Triple;

/**
 * Iterator over the triples a SEM_MATCH query found: each row holds the five columns (type,
 * literal type, language, long value, value) of each variable; the last three variables are
 * subject, predicate and object.
 */
public class OracleTripleIterator extends OracleSemIterator {

	/**
	 * @param iNodes
	 *            number of variables per row
	 */
	OracleTripleIterator(ResultSet rs, GraphOracleSem graph, int iNodes) {
		super(rs);
		List<String> guide = new ArrayList<String>();
		for (int i = 0; i < iNodes; i++)
			guide.add(CONST_FIVE_COL);
		setGuide(guide);
		setTranslator(graph.getTranslator());
		try {
			setQueryFetchSize(graph.getQueryFetchSize());
		} catch (SQLException e) {
			log.debug("OracleTripleIterator: fetch size ", e);
		}
	}

	/**
	 * SEM_MATCH gives the value types UR, BN, PL, PL@ and TL.
	 */
	Node createNodeFromQueryResult(String vtype, String ltype, String lang, Clob longValue, String vid)
			throws SQLException {
		return createNodeFromValueInfo(vtype, ltype, lang, longValue, vid);
	}

	/** The nodes of the next row */
	@SuppressWarnings("unchecked")
	List<Node> nextNodes() {
		return (List<Node>) super.next();
	}

	public Object next() {
		List<Node> nodes = nextNodes();
		if (nodes == null)
			return null;
		int k = nodes.size();
		return Triple.create(nodes.get(k - 3), nodes.get(k - 2), nodes.get(k - 1));
	}
}
