package oracle.spatial.rdf.client.jena;

import org.apache.jena.graph.Node;
import org.apache.jena.riot.out.NodeFmtLib;

/**
 * Turns Jena nodes into the RDF term text that the database stores and SEM_MATCH reads:
 * &lt;iri&gt;, "lex", "lex"@lang, "lex"^^&lt;datatype&gt; and _:label.
 */
public class OracleTranslator {
	/**
	 * The database end point for value lookups (OracleSemIterator reads value ids through it).
	 */
	Oracle oracle_2 = null;

	public OracleTranslator() {
	}

	/**
	 * @param n
	 *            a URI, literal or blank node
	 * @param iFormat
	 *            1: the term is written into SEM_MATCH pattern text; any other value: the term as
	 *            a bind value (stored form). Both use the same text.
	 * @param bSqlLiteral
	 *            true when the text goes inside an SQL string literal ('' for ')
	 * @param iModelID
	 *            the model the term belongs to (blank node labels are kept as they are, so the
	 *            same label names the same node within a model)
	 */
	public String encode(Node n, int iFormat, boolean bSqlLiteral, int iModelID) {
		String szTerm;
		if (n.isBlank())
			szTerm = "_:" + n.getBlankNodeLabel();
		else
			szTerm = NodeFmtLib.str(n);
		if (bSqlLiteral)
			szTerm = szTerm.replace("'", "''");
		return szTerm;
	}
}
