// Stand-in for the maker's SEM_MATCH table function and its rule engine: evaluates the SPARQL query of
// TABLE(SEM_MATCH(query, SEM_MODELS(...), SEM_RULEBASES(...), aliases, filter, index_status, options, graphs,
// named_graphs, network_owner, network_name)) with Jena ARQ over the named models' triples (plus the triples of
// the entailment of those models and rulebases), and computes entailments with Jena's reasoners (RDFS
// rulebases: the RDFS reasoner; OWLPRIME and the other OWL rulebases: the OWL reasoner). Each projected
// variable V gives the columns V, V$RDFVTYP, V$RDFLTYP, V$RDFLANG, V$RDFCLOB and V$RDFTERM. Only this class
// needs Jena, and it is loaded only when SEM_MATCH or CREATE_ENTAILMENT runs.
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.graph.Triple;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.query.Query;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.query.QueryFactory;
import org.apache.jena.query.QueryParseException;
import org.apache.jena.query.QuerySolution;
import org.apache.jena.query.ResultSet;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.reasoner.InfGraph;
import org.apache.jena.reasoner.Reasoner;
import org.apache.jena.reasoner.ReasonerRegistry;
import org.apache.jena.riot.out.NodeFmtLib;
import org.apache.jena.sparql.core.DatasetGraph;
import org.apache.jena.sparql.core.DatasetGraphFactory;
import org.apache.jena.sparql.graph.GraphFactory;
import org.apache.jena.util.iterator.ExtendedIterator;
import org.apache.jena.vocabulary.RDF;

import oracle.jdbc.stub.Lexer.Kind;
import oracle.jdbc.stub.Lexer.Tok;

final class SemMatch {

    private SemMatch() {
    }

    /** A SEM_MATCH argument: a value, or a constructor call (SEM_MODELS, SEM_ALIASES, ...) with its arguments. */
    private static final class Arg {
        Object value;
        String call;
        List<Arg> args = new ArrayList<Arg>();

        List<String> strings() {
            List<String> out = new ArrayList<String>();
            if (call == null && value != null)
                out.add(value.toString());
            for (Arg a : args)
                if (a.value != null)
                    out.add(a.value.toString());
            return out;
        }
    }

    private static Arg parse(List<Tok> toks, List<Object> values, int[] next) throws SQLException {
        List<Tok> t = Lexer.trim(toks);
        Arg a = new Arg();
        if (t.isEmpty())
            return a;
        Tok first = t.get(0);
        if (t.size() == 1) {
            if (first.kind == Kind.STR)
                a.value = first.value();
            else if (first.kind == Kind.BIND) {
                Object v = values.get(next[0]++);
                if (v == StubStatement.MISSING)
                    throw new SQLException("ORA-17041: Missing IN or OUT parameter at index:: " + next[0], "99999", 17041);
                a.value = v == StubStatement.NULL ? null : v;
            } else if (first.kind == Kind.NUM)
                a.value = new BigDecimal(first.text);
            else if (!first.is("NULL"))
                throw new SQLException("ORA-00904: \"" + first.text.toUpperCase() + "\": invalid identifier", "42000", 904);
            return a;
        }
        int open = Lexer.next(t, 0);
        if (first.kind == Kind.WORD && open < t.size() && t.get(open).is("(")) {
            int close = Lexer.close(t, open);
            a.call = first.text.toUpperCase(Locale.ROOT);
            if (a.call.startsWith("MDSYS."))
                a.call = a.call.substring(6);
            for (List<Tok> sub : Lexer.args(t, open + 1, close))
                a.args.add(parse(sub, values, next));
            return a;
        }
        throw new SQLException("ORA-00907: missing right parenthesis", "42000", 907);
    }

    /** Evaluates a SEM_MATCH call and gives the table function (with its registered rows) that replaces it. */
    static String table(StubConnection conn, List<List<Tok>> argToks, List<Object> values) throws SQLException {
        int[] next = { 0 };
        List<Arg> args = new ArrayList<Arg>();
        for (List<Tok> t : argToks)
            args.add(parse(t, values, next));
        if (args.size() < 2)
            throw new SQLException("ORA-06553: PLS-306: wrong number or types of arguments in call to 'SEM_MATCH'",
                    "65000", 6553);
        String text = (String) args.get(0).value;
        if (text == null)
            throw new SQLException("ORA-55303: SEM_MATCH: query is null", "72000", 55303);
        List<String> models = upper(args.get(1).strings());
        List<String> rulebases = args.size() > 2 ? upper(args.get(2).strings()) : new ArrayList<String>();
        StringBuilder prefixes = new StringBuilder();
        if (args.size() > 3)
            for (Arg alias : args.get(3).args)
                if (alias.args.size() == 2)
                    prefixes.append("PREFIX ").append(alias.args.get(0).value).append(": <")
                            .append(alias.args.get(1).value).append(">\n");
        // Any non-null filter argument fails here, unlike the database, whose SEM_MATCH accepts an
        // SQL condition in this position. The message points callers to a WHERE clause on the
        // outer query instead.
        if (args.size() > 4 && args.get(4).value != null)
            throw new SQLException("ORA-55303: SEM_MATCH filter argument is not supported; use WHERE", "72000", 55303);
        List<String> graphs = args.size() > 7 ? args.get(7).strings() : new ArrayList<String>();
        List<String> named = args.size() > 8 ? args.get(8).strings() : new ArrayList<String>();
        String options = args.size() > 6 && args.get(6).value != null ? args.get(6).value.toString().toUpperCase(Locale.ROOT)
                : "";
        // Of the options string, only INF_ONLY=T is read. Other options the database honours, such
        // as ALLOW_DUP=T or hints, are accepted and ignored. The index_status argument is never
        // read either.
        boolean infOnly = (" " + options + " ").matches("(?s).*\\sINF_ONLY=T\\s.*");
        String owner = args.size() > 9 ? (String) args.get(9).value : null;
        String netName = args.size() > 10 ? (String) args.get(10).value : null;
        if (models.isEmpty())
            throw new SQLException("ORA-55303: SEM_MATCH: no models given", "72000", 55303);

        Connection h2 = conn.h2;
        Network net = netName != null ? Network.of(h2, owner, netName, true) : Network.ofModel(h2, models.get(0));
        // the dataset is kept by the session until a table of the network or of its models changes
        String key = net.schema + "." + net.prefix + models + rulebases + graphs + named + infOnly;
        String version = Packages.string(h2, "SELECT COUNT(*) || ':' || LISTAGG(TABLE_SCHEMA || '.' || TABLE_NAME || '=' "
                + "|| LAST_MODIFICATION, ',') WITHIN GROUP (ORDER BY TABLE_SCHEMA, TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES t "
                + "WHERE (TABLE_SCHEMA = ? AND TABLE_NAME LIKE ? ESCAPE '!') OR EXISTS (SELECT 1 FROM "
                + net.table("RDF_MODEL_INTERNAL$") + " m WHERE m.OWNER = t.TABLE_SCHEMA AND m.TABLE_NAME = t.TABLE_NAME)",
                net.schema, net.prefix.replace("!", "!!").replace("_", "!_").replace("%", "!%") + "%");
        Object[] cached = conn.datasets.get(key);
        DatasetGraph dsg;
        if (cached != null && cached[0].equals(version))
            dsg = (DatasetGraph) cached[1];
        else {
            dsg = dataset(h2, net, models, rulebases, graphs, named, infOnly);
            conn.datasets.put(key, new Object[] { version, dsg });
        }

        String q = text.trim();
        if (q.startsWith("{"))
            q = "SELECT * WHERE " + q;
        Query query;
        try {
            query = QueryFactory.create(prefixes + q);
        } catch (QueryParseException e) {
            throw new SQLException("ORA-29532: SEM_MATCH: parse error in the query: " + e.getMessage(), "72000", 29532);
        }
        if (!query.isSelectType())
            throw new SQLException("ORA-29532: SEM_MATCH: only SELECT queries and graph patterns are allowed", "72000",
                    29532);
        List<String> columns = new ArrayList<String>();
        List<Object[]> rows = new ArrayList<Object[]>();
        Dataset ds = DatasetFactory.wrap(dsg);
        try (QueryExecution qe = QueryExecutionFactory.create(query, ds)) {
            ResultSet rs = qe.execSelect();
            List<String> vars = rs.getResultVars();
            for (String v : vars) {
                String c = v.toUpperCase(Locale.ROOT);
                columns.add(c);
                columns.add(c + "$RDFVTYP");
                columns.add(c + "$RDFLTYP");
                columns.add(c + "$RDFLANG");
                columns.add(c + "$RDFCLOB");
                columns.add(c + "$RDFTERM");
            }
            while (rs.hasNext()) {
                QuerySolution sol = rs.next();
                Object[] row = new Object[columns.size()];
                int k = 0;
                for (String v : vars) {
                    RDFNode n = sol.get(v);
                    describe(n == null ? null : n.asNode(), row, k);
                    k += 6;
                }
                rows.add(row);
            }
        } catch (RuntimeException e) {
            throw new SQLException("ORA-29532: SEM_MATCH: " + e.getMessage(), "72000", 29532);
        }
        return "MDSYS.SEM$MATCH(" + Triples.register(columns, rows) + ")";
    }

    /**
     * The default graph and named graphs of the models (virtual models expanded), with the entailment's triples;
     * with infOnly (option INF_ONLY=T) the entailment's triples alone.
     */
    private static DatasetGraph dataset(Connection h2, Network net, List<String> models, List<String> rulebases,
            List<String> graphs, List<String> named, boolean infOnly) throws SQLException {
        // expand virtual models
        Set<String> plain = new LinkedHashSet<String>();
        Set<String> rules = new LinkedHashSet<String>(rulebases);
        for (String m : models) {
            long id = Packages.modelId(h2, net, m, true);
            if (id < 0) {
                List<List<String>> vm = Packages.virtualModel(h2, net, m);
                plain.addAll(vm.get(0));
                rules.addAll(vm.get(1));
            } else
                plain.add(net.shortName(m));
        }
        DatasetGraph dsg = DatasetGraphFactory.createGeneral();
        Graph dflt = dsg.getDefaultGraph();
        Set<String> graphSet = new HashSet<String>(graphs);
        Set<String> namedSet = new HashSet<String>(named);
        for (String m : infOnly ? new HashSet<String>() : plain)
            for (String[] t : Packages.triples(h2, net, Packages.modelId(h2, net, m, false))) {
                Triple triple = Triple.create(node(t[1]), node(t[2]), node(t[3]));
                if (t[0] == null) {
                    if (graphSet.isEmpty())
                        dflt.add(triple);
                } else {
                    if (graphSet.contains(t[0]) || graphSet.contains(strip(t[0])))
                        dflt.add(triple);
                    if (namedSet.isEmpty() || namedSet.contains(t[0]) || namedSet.contains(strip(t[0])))
                        dsg.add(node(t[0]), triple.getSubject(), triple.getPredicate(), triple.getObject());
                }
            }
        if (!rules.isEmpty()) {
            Long ent = Packages.findEntailment(h2, net, plain, new ArrayList<String>(rules));
            if (ent == null)
                throw new SQLException("ORA-55301: no valid entailment exists for models " + plain + " and rulebases "
                        + rules, "72000", 55301);
            for (String[] t : Packages.links(h2, net, ent))
                dflt.add(Triple.create(node(t[0]), node(t[1]), node(t[2])));
        }

        return dsg;
    }

    private static List<String> upper(List<String> names) {
        List<String> out = new ArrayList<String>();
        for (String n : names)
            out.add(n.trim().toUpperCase(Locale.ROOT));
        return out;
    }

    private static String strip(String g) {
        return g.startsWith("<") && g.endsWith(">") ? g.substring(1, g.length() - 1) : "<" + g + ">";
    }

    /** The six columns of one value. */
    private static void describe(Node n, Object[] row, int k) {
        if (n == null)
            return;
        if (n.isURI()) {
            row[k] = n.getURI();
            row[k + 1] = "UR";
            row[k + 5] = NodeFmtLib.str(n);
        } else if (n.isBlank()) {
            row[k] = "_:" + n.getBlankNodeLabel();
            row[k + 1] = "BN";
            row[k + 5] = row[k];
        } else if (n.isLiteral()) {
            String lex = n.getLiteralLexicalForm();
            String lang = n.getLiteralLanguage();
            String dt = n.getLiteralDatatypeURI();
            row[k] = lex;
            if (lang != null && !lang.isEmpty()) {
                row[k + 1] = "PL@";
                row[k + 3] = lang;
            } else if (dt == null || dt.equals(XSDDatatype.XSDstring.getURI())) {
                row[k + 1] = "PL";
            } else {
                row[k + 1] = "TL";
                row[k + 2] = dt;
            }
            if (lex.length() > 4000)
                row[k + 4] = lex;
            row[k + 5] = NodeFmtLib.str(n);
        }
    }

    // ---- terms in N-Triples form ----

    /** A term as stored: <iri>, _:label, "lex", "lex"@lang, "lex"^^<datatype>. */
    static Node node(String t) throws SQLException {
        t = t.trim();
        if (t.startsWith("<") && t.endsWith(">"))
            return NodeFactory.createURI(unescape(t.substring(1, t.length() - 1)));
        if (t.startsWith("_:"))
            return NodeFactory.createBlankNode(t.substring(2));
        if (t.startsWith("\"")) {
            int end = t.lastIndexOf('"');
            String lex = unescape(t.substring(1, end));
            String rest = t.substring(end + 1);
            if (rest.startsWith("@"))
                return NodeFactory.createLiteral(lex, rest.substring(1));
            if (rest.startsWith("^^<") && rest.endsWith(">"))
                return NodeFactory.createLiteral(lex,
                        TypeMapper.getInstance().getSafeTypeByName(unescape(rest.substring(3, rest.length() - 1))));
            if (rest.isEmpty())
                return NodeFactory.createLiteral(lex);
        }
        throw new SQLException("ORA-55303: invalid RDF term: " + t, "72000", 55303);
    }

    private static String unescape(String s) {
        if (s.indexOf('\\') < 0)
            return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                b.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
            case 't': b.append('\t'); break;
            case 'n': b.append('\n'); break;
            case 'r': b.append('\r'); break;
            case 'b': b.append('\b'); break;
            case 'f': b.append('\f'); break;
            case 'u':
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
                break;
            case 'U':
                b.appendCodePoint(Integer.parseInt(s.substring(i + 1, i + 9), 16));
                i += 8;
                break;
            default:
                b.append(e);
            }
        }
        return b.toString();
    }

    static String term(Node n) {
        return n.isBlank() ? "_:" + n.getBlankNodeLabel() : NodeFmtLib.str(n);
    }

    // ---- entailments ----

    /** The triples that the rulebases infer from the data ({graph, s, p, o}) and that the data lacks, as {s, p, o}. */
    static List<String[]> entail(List<String[]> data, List<String> rulebases) throws SQLException {
        Graph base = GraphFactory.createDefaultGraph();
        for (String[] t : data)
            base.add(Triple.create(node(t[1]), node(t[2]), node(t[3])));
        Graph all = GraphFactory.createDefaultGraph();
        for (String rb : rulebases) {
            Reasoner reasoner;
            switch (rb.toUpperCase(Locale.ROOT)) {
            case "RDF": {
                // RDF entailment: every property used is an rdf:Property
                ExtendedIterator<Triple> it = base.find(Node.ANY, Node.ANY, Node.ANY);
                try {
                    while (it.hasNext())
                        all.add(Triple.create(it.next().getPredicate(), RDF.type.asNode(), RDF.Property.asNode()));
                } finally {
                    it.close();
                }
                continue;
            }
            case "RDFS":
                reasoner = ReasonerRegistry.getRDFSReasoner();
                break;
            case "RDFS++":
            case "OWLSIF":
            case "OWLPRIME":
            case "OWL2RL":
            case "OWL2EL":
            case "SKOSCORE":
                // All six of these rulebases are computed by the same Jena OWL Mini reasoner,
                // whereas in the database each name is a distinct rule set. OWLPRIME, OWL2RL,
                // SKOSCORE and the others can therefore infer different triples here than they
                // would there.
                reasoner = ReasonerRegistry.getOWLMiniReasoner();
                break;
            default:
                throw new SQLException("ORA-55304: rulebase " + rb + " cannot be used for an entailment", "72000",
                        55304);
            }
            InfGraph inf = reasoner.bind(base);
            ExtendedIterator<Triple> it = inf.find(Node.ANY, Node.ANY, Node.ANY);
            try {
                while (it.hasNext())
                    all.add(it.next());
            } finally {
                it.close();
            }
        }
        List<String[]> out = new ArrayList<String[]>();
        ExtendedIterator<Triple> it = all.find(Node.ANY, Node.ANY, Node.ANY);
        try {
            while (it.hasNext()) {
                Triple t = it.next();
                if (!base.contains(t) && !t.getSubject().isLiteral() && t.getPredicate().isURI())
                    out.add(new String[] { term(t.getSubject()), term(t.getPredicate()), term(t.getObject()) });
            }
        } finally {
            it.close();
        }
        return out;
    }
}
