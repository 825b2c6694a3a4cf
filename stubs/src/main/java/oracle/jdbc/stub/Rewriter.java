// Stand-in for the maker's SQL compiler front end: rewrites one SQL statement of the Oracle dialect that the
// project sends into H2's dialect (bind markers, names with '#', storage clauses, SDO_RDF_TRIPLE_S member
// calls, TABLE(SEM_MATCH(...))). Anything H2 does not understand fails there with an SQLException.
package oracle.jdbc.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.jdbc.stub.Lexer.Kind;
import oracle.jdbc.stub.Lexer.Tok;

final class Rewriter {

    private static final Set<String> MEMBERS = new HashSet<String>(
            Arrays.asList("GET_MODEL", "GET_SUBJECT", "GET_PROPERTY", "GET_OBJECT"));

    /** The statement for H2 and the values of its '?' markers, in order. */
    static final class Result {
        final String sql;
        final List<Object> values;
        final String verb;

        Result(String sql, List<Object> values, String verb) {
            this.sql = sql;
            this.values = values;
            this.verb = verb;
        }

        boolean isQuery() {
            return verb.equals("SELECT") || verb.equals("WITH") || verb.equals("(");
        }
    }

    private Rewriter() {
    }

    /** The first word of a statement, upper case. */
    static String verb(List<Tok> toks) {
        int i = Lexer.next(toks, -1);
        return i < toks.size() ? toks.get(i).text.toUpperCase() : "";
    }

    /**
     * Rewrites a statement whose bind markers (in order of appearance) take the given values.
     */
    static Result rewrite(StubConnection conn, List<Tok> in, List<Object> binds) throws SQLException {
        List<Tok> toks = new ArrayList<Tok>(in);
        // drop a final ';' or '/' a tool may leave
        int last = Lexer.prev(toks, toks.size());
        while (last >= 0 && (toks.get(last).is(";") || toks.get(last).is("/"))) {
            toks.subList(last, toks.size()).clear();
            last = Lexer.prev(toks, toks.size());
        }
        String verb = verb(toks);
        boolean ddl = verb.equals("CREATE") || verb.equals("ALTER");
        List<Object> values = new ArrayList<Object>();
        StringBuilder out = new StringBuilder();
        int bind = 0;
        for (int i = 0; i < toks.size(); i++) {
            Tok t = toks.get(i);
            if (t.kind == Kind.BIND) {
                if (bind >= binds.size())
                    throw new SQLException("ORA-01008: not all variables bound", "72000", 1008);
                if (binds.get(bind) == StubStatement.MISSING)
                    throw new SQLException("ORA-17041: Missing IN or OUT parameter at index:: " + (bind + 1), "99999",
                            17041);
                values.add(binds.get(bind++));
                out.append('?');
                continue;
            }
            if (t.kind != Kind.WORD) {
                out.append(t.text);
                continue;
            }
            String up = t.text.toUpperCase();
            int nx = Lexer.next(toks, i);
            // TABLE(SEM_MATCH(...)): evaluated now, read as a table function
            if (up.equals("TABLE") && nx < toks.size() && toks.get(nx).is("(")) {
                int inner = Lexer.next(toks, nx);
                if (inner < toks.size() && toks.get(inner).is("SEM_MATCH")) {
                    int open = Lexer.next(toks, inner);
                    int close = Lexer.close(toks, open);
                    int end = Lexer.close(toks, nx);
                    List<Tok> argToks = toks.subList(open + 1, close);
                    int used = 0;
                    for (Tok a : argToks)
                        if (a.kind == Kind.BIND)
                            used++;
                    if (bind + used > binds.size())
                        throw new SQLException("ORA-01008: not all variables bound", "72000", 1008);
                    List<Object> argValues = new ArrayList<Object>(binds.subList(bind, bind + used));
                    bind += used;
                    out.append(SemMatch.table(conn, Lexer.args(argToks, 0, argToks.size()), argValues));
                    i = end;
                    continue;
                }
            }
            // member calls of an SDO_RDF_TRIPLE_S column: x.triple.GET_SUBJECT()
            if (MEMBERS.contains(up) && nx < toks.size() && toks.get(nx).is("(")) {
                int pv = Lexer.prev(toks, i);
                int cl = Lexer.next(toks, nx);
                if (pv >= 0 && toks.get(pv).is(".") && cl < toks.size() && toks.get(cl).is(")")) {
                    // the column reference was already written: take it back
                    int start = pv;
                    while (start - 1 >= 0 && (toks.get(start - 1).kind == Kind.WORD
                            || toks.get(start - 1).kind == Kind.QIDENT || toks.get(start - 1).is(".")))
                        start--;
                    StringBuilder refH2 = new StringBuilder();
                    for (Tok r : toks.subList(start, pv))
                        refH2.append(name(r));
                    out.setLength(out.lastIndexOf(refH2.toString()));
                    out.append("MDSYS.SDO_RDF_").append(up).append('(').append(refH2).append(')');
                    i = cl;
                    continue;
                }
            }
            if (ddl && (up.equals("COMPRESS") || up.equals("NOCOMPRESS") || up.equals("NOLOGGING")
                    || up.equals("LOGGING"))) {
                if (up.equals("COMPRESS") && nx < toks.size() && toks.get(nx).is("FOR")) {
                    int what = Lexer.next(toks, nx);
                    i = what; // FOR OLTP, FOR QUERY, FOR ALL OPERATIONS ...
                    if (what < toks.size() && toks.get(what).is("ALL")) i = Lexer.next(toks, Lexer.next(toks, what));
                }
                continue;
            }
            if (ddl && (up.equals("PARALLEL") || up.equals("NOPARALLEL"))) {
                if (up.equals("PARALLEL") && nx < toks.size() && toks.get(nx).kind == Kind.NUM)
                    i = nx; // PARALLEL n: the degree of parallelism makes no difference here
                continue;
            }
            if (ddl && up.equals("TABLESPACE") && nx < toks.size()) {
                i = nx;
                continue;
            }
            // a select-list item USER is labelled USER, as the maker's database labels it
            if (up.equals("USER") && nx < toks.size() && (toks.get(nx).is(",") || toks.get(nx).is("FROM"))) {
                int pv = Lexer.prev(toks, i);
                if (pv >= 0 && (toks.get(pv).is("SELECT") || toks.get(pv).is(",") || toks.get(pv).is("DISTINCT"))) {
                    out.append("USER AS \"USER\"");
                    continue;
                }
            }
            if (up.equals("SDO_RDF_TRIPLE_S")) {
                int pv = Lexer.prev(toks, i);
                if (pv < 0 || !toks.get(pv).is(".")) {
                    out.append("MDSYS.SDO_RDF_TRIPLE_S"); // the type and its constructor live in MDSYS
                    continue;
                }
            }
            out.append(name(t));
        }
        return new Result(out.toString(), values, verb);
    }

    /** A word as H2 must see it: names with '#' are quoted in upper case. */
    static String name(Tok t) {
        if (t.kind == Kind.WORD && t.text.indexOf('#') >= 0)
            return '"' + t.text.toUpperCase() + '"';
        return t.text;
    }
}
