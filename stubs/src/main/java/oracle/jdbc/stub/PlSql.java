// Stand-in for the maker's PL/SQL engine: compiles an anonymous block (DECLARE ... BEGIN ... EXCEPTION ... END)
// into statements and runs them one by one. SQL statements go to H2 (through Sql), expressions and
// conditions are evaluated by H2 as SELECT ... FROM DUAL with the variables' values in place, and calls of
// the database's packages go to Packages. Supported: variables and constants, :=, IF/ELSIF/ELSE, LOOP,
// WHILE, numeric and cursor FOR loops, EXIT [WHEN], RETURN, NULL, COMMIT, ROLLBACK, EXECUTE IMMEDIATE
// [INTO] [USING], SELECT INTO, RAISE, RAISE_APPLICATION_ERROR, exception handlers, bind variables (IN/OUT).
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.stub.Lexer.Kind;
import oracle.jdbc.stub.Lexer.Tok;

final class PlSql {

    // ---- run time ----

    /** Variables of a block; the outermost scope also holds the bind variables (":1", ":2", ...). */
    static final class Scope {
        final Scope parent;
        final Map<String, Object> vars = new HashMap<String, Object>();
        final Map<String, List<Tok>> cursors = new HashMap<String, List<Tok>>();

        Scope(Scope parent) {
            this.parent = parent;
        }

        Scope find(String name) {
            for (Scope s = this; s != null; s = s.parent)
                if (s.vars.containsKey(name) || s.cursors.containsKey(name))
                    return s;
            return null;
        }

        boolean has(String name) {
            Scope s = find(name);
            return s != null && s.vars.containsKey(name);
        }

        Object get(String name) {
            return find(name).vars.get(name);
        }

        void set(String name, Object value) throws SQLException {
            Scope s = find(name);
            if (s == null || !s.vars.containsKey(name))
                throw new SQLException("PLS-00201: identifier '" + name + "' must be declared", "65000", 6550);
            s.vars.put(name, value);
        }
    }

    private static final class Exit extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Exit() {
            super(null, null, false, false);
        }
    }

    private static final class Return extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Return() {
            super(null, null, false, false);
        }
    }

    /** A user-declared exception raised by RAISE name. */
    private static final class UserException extends SQLException {
        private static final long serialVersionUID = 1L;
        final String name;

        UserException(String name) {
            super("ORA-06510: PL/SQL: unhandled user-defined exception " + name, "65000", 6510);
            this.name = name;
        }
    }

    private final StubConnection conn;

    private PlSql(StubConnection conn) {
        this.conn = conn;
    }

    // ---- statements ----

    private interface Stmt {
        void run(Scope s) throws SQLException;
    }

    private static final class Decl {
        String name;
        List<Tok> init;
        boolean exception;
        List<Tok> cursor;
    }

    private final class Block implements Stmt {
        final List<Decl> decls = new ArrayList<Decl>();
        List<Stmt> body;
        final List<List<String>> handlerNames = new ArrayList<List<String>>();
        final List<List<Stmt>> handlers = new ArrayList<List<Stmt>>();

        public void run(Scope outer) throws SQLException {
            Scope s = new Scope(outer);
            for (Decl d : decls) {
                if (d.exception)
                    s.vars.put(d.name, "EXCEPTION " + d.name);
                else if (d.cursor != null)
                    s.cursors.put(d.name, d.cursor);
                else
                    s.vars.put(d.name, d.init == null ? null : eval(d.init, s));
            }
            try {
                runAll(body, s);
            } catch (SQLException e) {
                for (int i = 0; i < handlers.size(); i++)
                    if (handles(handlerNames.get(i), e)) {
                        Scope hs = new Scope(s);
                        // SQLCODE is the negated error number, so NO_DATA_FOUND gives -1403 here,
                        // whereas real PL/SQL reports +100 for it; a user-defined exception gives
                        // 1 in both.
                        hs.vars.put("SQLCODE", BigDecimal.valueOf(e instanceof UserException ? 1 : -e.getErrorCode()));
                        hs.vars.put("SQLERRM", e.getMessage());
                        hs.vars.put("$ERROR$", e);
                        runAll(handlers.get(i), hs);
                        return;
                    }
                throw e;
            }
        }
    }

    private static boolean handles(List<String> names, SQLException e) {
        for (String n : names) {
            if (n.equals("OTHERS"))
                return true;
            if (e instanceof UserException && ((UserException) e).name.equals(n))
                return true;
            int code = e.getErrorCode();
            if ((n.equals("NO_DATA_FOUND") && code == 1403) || (n.equals("TOO_MANY_ROWS") && code == 1422)
                    || (n.equals("DUP_VAL_ON_INDEX") && code == 1) || (n.equals("ZERO_DIVIDE") && code == 1476)
                    || (n.equals("VALUE_ERROR") && code == 6502) || (n.equals("INVALID_NUMBER") && code == 1722))
                return true;
        }
        return false;
    }

    private static void runAll(List<Stmt> stmts, Scope s) throws SQLException {
        for (Stmt st : stmts)
            st.run(s);
    }

    // ---- entry ----

    /**
     * Runs a block. binds are the values set by position; OUT values (for the positions in outs) are put in
     * outValues. Bind markers are numbered by distinct name in order of first appearance.
     */
    static void run(StubConnection conn, List<Tok> toks, List<Object> binds, Set<Integer> outs,
            Map<Integer, Object> outValues) throws SQLException {
        toks = new ArrayList<Tok>(toks);
        Map<String, Integer> numbers = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < toks.size(); i++) {
            Tok t = toks.get(i);
            if (t.kind != Kind.BIND)
                continue;
            String key = t.text.equals("?") ? "?" + i : t.text.toUpperCase(Locale.ROOT);
            Integer n = numbers.get(key);
            if (n == null) {
                n = numbers.size() + 1;
                numbers.put(key, n);
            }
            toks.set(i, new Tok(Kind.BIND, ":" + n));
        }
        Scope global = new Scope(null);
        for (int n = 1; n <= numbers.size(); n++) {
            Object v = n <= binds.size() ? binds.get(n - 1) : null;
            if (v == StubStatement.NULL)
                v = null;
            if ((n > binds.size() || v == StubStatement.MISSING) && !outs.contains(n))
                throw new SQLException("ORA-01008: not all variables bound", "72000", 1008);
            if (v == StubStatement.MISSING)
                v = null;
            if (v instanceof java.sql.Array)
                v = new ArrayList<Object>(java.util.Arrays.asList((Object[]) ((java.sql.Array) v).getArray()));
            global.vars.put(":" + n, v);
        }
        PlSql p = new PlSql(conn);
        Parser parser = p.new Parser(toks);
        Stmt block = parser.block();
        parser.end();
        try {
            block.run(global);
        } catch (Return r) {
            // RETURN ends the block
        } catch (Exit e) {
            // EXIT outside a loop fails only when it is reached, after the earlier statements have
            // had their effects, whereas real PL/SQL rejects such a block at compile time and runs
            // nothing.
            throw new SQLException("PLS-00376: illegal EXIT statement; it must appear inside a loop", "65000", 6550);
        }
        for (int n : outs)
            if (global.vars.containsKey(":" + n))
                outValues.put(n, global.vars.get(":" + n));
    }

    // ---- expressions ----

    /** The SQL text of an expression with the values of variables in place. */
    private String substitute(List<Tok> expr, Scope s) throws SQLException {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < expr.size(); i++) {
            Tok t = expr.get(i);
            if (t.kind == Kind.BIND) {
                if (!s.has(t.text))
                    throw new SQLException("ORA-01008: not all variables bound", "72000", 1008);
                b.append(literal(s.get(t.text)));
                continue;
            }
            if (t.kind == Kind.WORD || t.kind == Kind.QIDENT) {
                int pv = Lexer.prev(expr, i);
                boolean afterDot = pv >= 0 && expr.get(pv).is(".");
                String name = t.name();
                // Any name that is a variable is replaced by its value, even where a column of the
                // same name is meant, so WHERE ID = ID compares the variable with itself. Real
                // PL/SQL resolves such a name inside SQL to the column first.
                if (!afterDot && s.has(name)) {
                    Object v = s.get(name);
                    int nx = Lexer.next(expr, i);
                    if (v instanceof Map && nx < expr.size() && expr.get(nx).is(".")) {
                        int field = Lexer.next(expr, nx);
                        b.append(literal(((Map<?, ?>) v).get(expr.get(field).name())));
                        i = field;
                        continue;
                    }
                    if (v instanceof List && nx < expr.size() && expr.get(nx).is(".")) {
                        int member = Lexer.next(expr, nx);
                        if (expr.get(member).is("COUNT")) {
                            b.append(((List<?>) v).size());
                            i = member;
                            continue;
                        }
                    }
                    if (v instanceof List && nx < expr.size() && expr.get(nx).is("(")) {
                        int close = Lexer.close(expr, nx);
                        Object idx = eval(new ArrayList<Tok>(expr.subList(nx + 1, close)), s);
                        List<?> list = (List<?>) v;
                        int k = StubStatement.number(idx).intValue();
                        if (k < 1 || k > list.size())
                            throw new SQLException("ORA-06533: Subscript beyond count", "65000", 6533);
                        b.append(literal(list.get(k - 1)));
                        i = close;
                        continue;
                    }
                    b.append(literal(v));
                    continue;
                }
            }
            b.append(t.text);
        }
        return b.toString();
    }

    static String literal(Object v) {
        if (v == null)
            return "NULL";
        if (v instanceof Boolean)
            return ((Boolean) v) ? "TRUE" : "FALSE";
        if (v instanceof Number)
            return "(" + StubStatement.number(v).toPlainString() + ")";
        if (v instanceof Timestamp)
            return "TIMESTAMP '" + v + "'";
        if (v instanceof java.util.Date)
            return "TIMESTAMP '" + new Timestamp(((java.util.Date) v).getTime()) + "'";
        return "'" + v.toString().replace("'", "''") + "'";
    }

    Object eval(List<Tok> expr, Scope s) throws SQLException {
        List<Tok> e = Lexer.trim(expr);
        if (e.size() == 1) {
            Tok t = e.get(0);
            if (t.kind == Kind.STR)
                return t.value();
            if (t.kind == Kind.NUM)
                return new BigDecimal(t.text);
            if (t.is("NULL"))
                return null;
            if (t.is("TRUE") || t.is("FALSE"))
                return Boolean.valueOf(t.text.toUpperCase(Locale.ROOT).equals("TRUE"));
            if (t.kind == Kind.BIND && s.has(t.text))
                return s.get(t.text);
            if ((t.kind == Kind.WORD || t.kind == Kind.QIDENT) && s.has(t.name()))
                return s.get(t.name());
        }
        if (e.isEmpty())
            throw new SQLException("PLS-00103: Encountered the symbol \";\" when expecting an expression", "65000", 6550);
        return query("SELECT " + substitute(e, s) + " FROM DUAL");
    }

    /** True, false or null (unknown). */
    Boolean condition(List<Tok> expr, Scope s) throws SQLException {
        List<Tok> e = Lexer.trim(expr);
        if (e.size() == 1) {
            Object v = eval(e, s);
            if (v == null || v instanceof Boolean)
                return (Boolean) v;
        }
        String c = substitute(e, s);
        Object v = query("SELECT CASE WHEN (" + c + ") THEN 1 WHEN NOT (" + c + ") THEN 0 END FROM DUAL");
        return v == null ? null : Boolean.valueOf(StubStatement.number(v).intValue() == 1);
    }

    private Object query(String sql) throws SQLException {
        Sql.Outcome o = Sql.run(conn, Lexer.lex(sql), new ArrayList<Object>(), 0, 0, null);
        try {
            o.rows.next();
            return value(o.rows, 1);
        } finally {
            o.statement.close();
        }
    }

    private static Object value(ResultSet rs, int col) throws SQLException {
        Object v = rs.getObject(col);
        if (v instanceof java.sql.Clob)
            v = ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length());
        else if (v instanceof Number && !(v instanceof BigDecimal))
            v = StubStatement.number(v);
        if (v instanceof BigDecimal && ((BigDecimal) v).scale() < 0)
            v = ((BigDecimal) v).setScale(0); // 10, not H2's 1E+1
        return v;
    }

    private void assign(Tok target, Object value, Scope s) throws SQLException {
        String name = target.kind == Kind.BIND ? target.text : target.name();
        s.set(name, value);
    }

    // ---- parser ----

    private final class Parser {
        final List<Tok> toks;
        int pos;

        Parser(List<Tok> toks) {
            this.toks = toks;
        }

        int skip(int i) {
            while (i < toks.size() && toks.get(i).kind == Kind.WS)
                i++;
            return i;
        }

        Tok peek() {
            int i = skip(pos);
            return i < toks.size() ? toks.get(i) : null;
        }

        Tok take() throws SQLException {
            int i = skip(pos);
            if (i >= toks.size())
                throw syntax("end of input");
            pos = i + 1;
            return toks.get(i);
        }

        boolean at(String word) {
            Tok t = peek();
            return t != null && t.is(word);
        }

        boolean accept(String word) {
            if (!at(word))
                return false;
            pos = skip(pos) + 1;
            return true;
        }

        void expect(String word) throws SQLException {
            if (!accept(word))
                throw syntax(peek() == null ? "end of input" : peek().text);
        }

        SQLException syntax(String found) {
            return new SQLException("ORA-06550: PLS-00103: Encountered the symbol \"" + found + "\"", "65000", 6550);
        }

        /** Tokens up to (not including) the top-level word stop, which is consumed. */
        List<Tok> until(String stop) throws SQLException {
            int k = Lexer.find(toks, stop, pos);
            if (k < 0)
                throw syntax("end of input");
            List<Tok> out = new ArrayList<Tok>(toks.subList(pos, k));
            pos = k + 1;
            return out;
        }

        void end() throws SQLException {
            while (accept(";") || accept("/"))
                ;
            if (peek() != null)
                throw syntax(peek().text);
        }

        Block block() throws SQLException {
            Block b = new Block();
            if (accept("DECLARE"))
                declarations(b);
            expect("BEGIN");
            b.body = statements();
            if (accept("EXCEPTION")) {
                while (accept("WHEN")) {
                    List<String> names = new ArrayList<String>();
                    do
                        names.add(take().name());
                    while (accept("OR"));
                    expect("THEN");
                    b.handlerNames.add(names);
                    b.handlers.add(statements());
                }
            }
            expect("END");
            if (peek() != null && !at(";") && peek().kind == Kind.WORD)
                take(); // label
            expect(";");
            return b;
        }

        void declarations(Block b) throws SQLException {
            while (!at("BEGIN")) {
                if (peek() == null)
                    throw syntax("end of input");
                if (accept("PRAGMA")) {
                    until(";"); // AUTONOMOUS_TRANSACTION and the like: no effect here
                    continue;
                }
                if (accept("CURSOR")) {
                    Decl d = new Decl();
                    d.name = take().name();
                    // Cursor parameters before IS are thrown away, and FOR r IN c(5) uses only the
                    // name c. A query that refers to a parameter therefore reaches H2 with the
                    // parameter's name unreplaced.
                    until("IS");
                    d.cursor = until(";");
                    b.decls.add(d);
                    continue;
                }
                if (accept("TYPE") || accept("SUBTYPE")) {
                    until(";");
                    continue;
                }
                Decl d = new Decl();
                d.name = take().name();
                // Only the name and the initial value are kept. The datatype, NOT NULL and
                // CONSTANT are ignored, so values are neither checked nor converted, and a
                // constant can be assigned later, which real PL/SQL rejects at compile time.
                List<Tok> rest = until(";");
                int k = Lexer.next(rest, -1);
                if (k < rest.size() && rest.get(k).is("EXCEPTION"))
                    d.exception = true;
                for (int i = 0; i < rest.size(); i++)
                    if (rest.get(i).is(":=") || rest.get(i).is("DEFAULT")) {
                        d.init = new ArrayList<Tok>(rest.subList(i + 1, rest.size()));
                        break;
                    }
                b.decls.add(d);
            }
        }

        List<Stmt> statements() throws SQLException {
            List<Stmt> out = new ArrayList<Stmt>();
            while (true) {
                Tok t = peek();
                if (t == null)
                    throw syntax("end of input");
                if (t.is("END") || t.is("EXCEPTION") || t.is("ELSIF") || t.is("ELSE") || t.is("WHEN"))
                    return out;
                out.add(statement());
            }
        }

        Stmt statement() throws SQLException {
            while (at("<")) { // <<label>>
                until(">");
                accept(">");
            }
            Tok t = peek();
            if (t.is("BEGIN") || t.is("DECLARE"))
                return block();
            if (accept("NULL")) {
                expect(";");
                return s -> { };
            }
            if (accept("COMMIT") || accept("ROLLBACK")) {
                final boolean commit = t.is("COMMIT");
                // The rest of the statement is dropped, so ROLLBACK TO SAVEPOINT x rolls back the
                // whole transaction here instead of stopping at the savepoint. Under auto-commit,
                // both COMMIT and ROLLBACK do nothing.
                until(";");
                return s -> {
                    if (conn.h2.getAutoCommit())
                        return;
                    if (commit)
                        conn.h2.commit();
                    else
                        conn.h2.rollback();
                };
            }
            if (accept("EXECUTE")) {
                expect("IMMEDIATE");
                return executeImmediate(until(";"));
            }
            if (accept("LOOP")) {
                final List<Stmt> body = loopBody();
                return s -> {
                    try {
                        while (true)
                            runAll(body, s);
                    } catch (Exit e) {
                        // leaves the loop
                    }
                };
            }
            if (accept("WHILE")) {
                final List<Tok> cond = until("LOOP");
                final List<Stmt> body = loopBody();
                return s -> {
                    try {
                        while (Boolean.TRUE.equals(condition(cond, s)))
                            runAll(body, s);
                    } catch (Exit e) {
                        // leaves the loop
                    }
                };
            }
            if (accept("FOR"))
                return forLoop();
            if (accept("IF"))
                return ifStatement();
            if (accept("EXIT")) {
                List<Tok> rest = until(";");
                int w = Lexer.next(rest, -1);
                final List<Tok> cond = w < rest.size() && rest.get(w).is("WHEN")
                        ? new ArrayList<Tok>(rest.subList(w + 1, rest.size())) : null;
                return s -> {
                    if (cond == null || Boolean.TRUE.equals(condition(cond, s)))
                        throw new Exit();
                };
            }
            if (accept("RETURN")) {
                until(";");
                return s -> {
                    throw new Return();
                };
            }
            if (accept("RAISE")) {
                List<Tok> rest = Lexer.trim(until(";"));
                final String name = rest.isEmpty() ? null : rest.get(0).name();
                return s -> {
                    if (name == null) {
                        Scope f = s.find("$ERROR$");
                        if (f == null)
                            throw new SQLException("PLS-00367: a RAISE statement with no exception name must be "
                                    + "inside an exception handler", "65000", 6550);
                        throw (SQLException) f.vars.get("$ERROR$");
                    }
                    if (!s.has(name))
                        throw predefined(name);
                    throw new UserException(name);
                };
            }
            String verb = t.text.toUpperCase(Locale.ROOT);
            if (verb.equals("SELECT") || verb.equals("WITH"))
                return selectInto(until(";"));
            if (verb.equals("INSERT") || verb.equals("UPDATE") || verb.equals("DELETE") || verb.equals("MERGE")
                    || verb.equals("LOCK") || verb.equals("SAVEPOINT") || verb.equals("SET")) {
                final List<Tok> sql = until(";");
                return s -> {
                    // The update count is not kept, so SQL%ROWCOUNT, SQL%FOUND and SQL%NOTFOUND
                    // carry no DML result into later statements, unlike real PL/SQL.
                    Sql.Outcome o = Sql.run(conn, Lexer.lex(substitute(sql, s)), new ArrayList<Object>(), 0, 0, null);
                    if (o.statement != null)
                        o.statement.close();
                };
            }
            if (verb.equals("CREATE") || verb.equals("DROP") || verb.equals("ALTER") || verb.equals("TRUNCATE")
                    || verb.equals("GRANT") || verb.equals("REVOKE"))
                throw syntax(t.text);
            // assignment or procedure call
            List<Tok> rest = until(";");
            for (int i = 0; i < rest.size(); i++)
                if (rest.get(i).is(":=")) {
                    final List<Tok> target = Lexer.trim(rest.subList(0, i));
                    final List<Tok> value = new ArrayList<Tok>(rest.subList(i + 1, rest.size()));
                    return assignment(target, value);
                }
            // OPEN c, FETCH c INTO x and CLOSE c end up here and fail with a syntax error at the
            // cursor name. Declared cursors therefore work only through cursor FOR loops.
            return call(Lexer.trim(rest));
        }

        List<Stmt> loopBody() throws SQLException {
            List<Stmt> body = statements();
            expect("END");
            expect("LOOP");
            if (!at(";"))
                take(); // label
            expect(";");
            return body;
        }

        Stmt forLoop() throws SQLException {
            final String var = take().name();
            expect("IN");
            final boolean reverse = accept("REVERSE");
            if (at("(")) {
                int open = skip(pos);
                int close = Lexer.close(toks, open);
                final List<Tok> select = new ArrayList<Tok>(toks.subList(open + 1, close));
                pos = close + 1;
                expect("LOOP");
                final List<Stmt> body = loopBody();
                return s -> cursorLoop(select, var, body, s);
            }
            final List<Tok> range = until("LOOP");
            final List<Stmt> body = loopBody();
            int dots = -1;
            for (int i = 0; i < range.size(); i++)
                if (range.get(i).is(".."))
                    dots = i;
            if (dots < 0) {
                final String cursor = Lexer.trim(range).get(0).name();
                return s -> {
                    Scope f = s.find(cursor);
                    if (f == null || !f.cursors.containsKey(cursor))
                        throw new SQLException("PLS-00201: identifier '" + cursor + "' must be declared", "65000", 6550);
                    cursorLoop(f.cursors.get(cursor), var, body, s);
                };
            }
            final List<Tok> lo = new ArrayList<Tok>(range.subList(0, dots));
            final List<Tok> hi = new ArrayList<Tok>(range.subList(dots + 1, range.size()));
            return s -> {
                Object a = eval(lo, s), b = eval(hi, s);
                if (a == null || b == null)
                    throw new SQLException("ORA-06502: PL/SQL: numeric or value error", "65000", 6502);
                // Bounds are truncated, so FOR i IN 1..2.6 runs twice here, while real PL/SQL
                // rounds the bounds to whole numbers and runs three times.
                long from = StubStatement.number(a).longValue(), to = StubStatement.number(b).longValue();
                Scope inner = new Scope(s);
                try {
                    for (long i = reverse ? to : from; reverse ? i >= from : i <= to; i += reverse ? -1 : 1) {
                        // The loop variable is an ordinary variable of the inner scope. Assigning
                        // to it inside the body is allowed and changes only the visible value
                        // until the next iteration, whereas real PL/SQL rejects that assignment.
                        inner.vars.put(var, BigDecimal.valueOf(i));
                        runAll(body, inner);
                    }
                } catch (Exit e) {
                    // leaves the loop
                }
            };
        }

        Stmt ifStatement() throws SQLException {
            final List<List<Tok>> conds = new ArrayList<List<Tok>>();
            final List<List<Stmt>> bodies = new ArrayList<List<Stmt>>();
            conds.add(until("THEN"));
            bodies.add(statements());
            List<Stmt> otherwise = null;
            while (true) {
                if (accept("ELSIF")) {
                    conds.add(until("THEN"));
                    bodies.add(statements());
                } else if (accept("ELSE")) {
                    otherwise = statements();
                } else
                    break;
            }
            expect("END");
            expect("IF");
            expect(";");
            final List<Stmt> elseBody = otherwise;
            return s -> {
                for (int i = 0; i < conds.size(); i++)
                    if (Boolean.TRUE.equals(condition(conds.get(i), s))) {
                        runAll(bodies.get(i), s);
                        return;
                    }
                if (elseBody != null)
                    runAll(elseBody, s);
            };
        }

        Stmt assignment(final List<Tok> target, final List<Tok> value) throws SQLException {
            if (target.size() == 1)
                return s -> assign(target.get(0), eval(value, s), s);
            // collection element: v(i) := x
            if (target.size() >= 4 && target.get(1).is("(")) {
                final List<Tok> index = new ArrayList<Tok>(target.subList(2, Lexer.close(target, 1)));
                return s -> {
                    Object list = s.get(target.get(0).name());
                    int k = StubStatement.number(eval(index, s)).intValue();
                    @SuppressWarnings("unchecked")
                    List<Object> l = (List<Object>) list;
                    if (l == null || k < 1 || k > l.size())
                        throw new SQLException("ORA-06533: Subscript beyond count", "65000", 6533);
                    l.set(k - 1, eval(value, s));
                };
            }
            throw syntax(Lexer.join(target));
        }

        Stmt call(final List<Tok> c) throws SQLException {
            if (c.isEmpty())
                throw syntax(";");
            // the procedure name: a.b or a.b.c, then (args)
            int i = 0;
            StringBuilder name = new StringBuilder(c.get(0).name());
            i = Lexer.next(c, i);
            while (i < c.size() && c.get(i).is(".")) {
                int part = Lexer.next(c, i);
                name.append('.').append(c.get(part).name());
                i = Lexer.next(c, part);
            }
            final List<List<Tok>> args = new ArrayList<List<Tok>>();
            if (i < c.size()) {
                if (!c.get(i).is("("))
                    throw syntax(c.get(i).text);
                int close = Lexer.close(c, i);
                if (Lexer.next(c, close) < c.size())
                    throw syntax(c.get(Lexer.next(c, close)).text);
                args.addAll(Lexer.args(c, i + 1, close));
                if (args.size() == 1 && Lexer.trim(args.get(0)).isEmpty())
                    args.clear();
            }
            String full = name.toString();
            // a procedure of a schema-qualified package: MDSYS.SEM_APIS.X
            if (full.startsWith("MDSYS.") && full.indexOf('.', 6) > 0)
                full = full.substring(6);
            final String proc = full;
            if (proc.equals("RAISE_APPLICATION_ERROR"))
                return s -> {
                    if (args.size() < 2)
                        throw new SQLException("PLS-00306: wrong number or types of arguments in call to "
                                + "'RAISE_APPLICATION_ERROR'", "65000", 6550);
                    int code = StubStatement.number(eval(args.get(0), s)).intValue();
                    Object msg = eval(args.get(1), s);
                    // Any code is accepted and its sign is dropped, and a third argument is
                    // ignored. RAISE_APPLICATION_ERROR(-1, 'x') raises ORA-00001 with error code
                    // 1, which a DUP_VAL_ON_INDEX handler catches. Real PL/SQL allows only -20000
                    // to -20999.
                    throw new SQLException(String.format("ORA-%05d: %s", Math.abs(code), msg), "72000", Math.abs(code));
                };
            int dot = proc.indexOf('.');
            if (dot > 0 && Packages.isPackage(proc.substring(0, dot))) {
                final String[] params = Packages.parameters(proc);
                if (params == null)
                    throw new SQLException("ORA-06550: PLS-00302: component '" + proc.substring(dot + 1)
                            + "' must be declared", "65000", 6550);
                return s -> packageCall(proc, params, args, s);
            }
            return s -> {
                String owner = dot > 0 ? proc.substring(0, dot) : conn.schema();
                String object = dot > 0 ? proc.substring(dot + 1) : proc;
                // Calls of anything but the known packages always fail. A procedure recorded in
                // SYS.PROCEDURES$ is reported as invalid instead of run, where real PL/SQL would
                // run a valid stored procedure.
                if (Packages.count(conn.h2, "SELECT COUNT(*) FROM SYS.PROCEDURES$ WHERE OWNER = ? AND OBJECT_NAME = ?",
                        owner, object) > 0)
                    throw new SQLException("ORA-06550: PLS-00905: object " + owner + "." + object + " is invalid",
                            "65000", 6550);
                throw new SQLException("ORA-06550: PLS-00201: identifier '" + proc + "' must be declared", "65000",
                        6550);
            };
        }
    }

    private static SQLException predefined(String name) {
        switch (name) {
        case "NO_DATA_FOUND":
            return new SQLException("ORA-01403: no data found", "02000", 1403);
        case "TOO_MANY_ROWS":
            return new SQLException("ORA-01422: exact fetch returns more than requested number of rows", "72000", 1422);
        case "DUP_VAL_ON_INDEX":
            return new SQLException("ORA-00001: unique constraint violated", "23000", 1);
        case "VALUE_ERROR":
            return new SQLException("ORA-06502: PL/SQL: numeric or value error", "65000", 6502);
        // RAISE knows only these four predefined names, so RAISE ZERO_DIVIDE gives PLS-00201 here
        // instead of ORA-01476, even though handles() would match that name.
        default:
            return new SQLException("PLS-00201: identifier '" + name + "' must be declared", "65000", 6550);
        }
    }

    private void packageCall(String proc, String[] params, List<List<Tok>> args, Scope s) throws SQLException {
        Map<String, Object> values = new HashMap<String, Object>();
        Map<String, Tok> targets = new HashMap<String, Tok>();
        int position = 0;
        for (List<Tok> arg : args) {
            List<Tok> a = Lexer.trim(arg);
            String param;
            int arrow = -1;
            for (int k = 0; k < a.size(); k++)
                if (a.get(k).is("=>")) {
                    arrow = k;
                    break;
                }
            if (arrow > 0) {
                param = a.get(0).name();
                a = Lexer.trim(a.subList(arrow + 1, a.size()));
            } else {
                if (position >= params.length)
                    throw wrongArguments(proc);
                param = params[position++];
            }
            boolean known = false;
            for (String p : params)
                known |= p.equals(param);
            if (!known || values.containsKey(param))
                throw wrongArguments(proc);
            values.put(param, argument(a, s));
            if (a.size() == 1 && (a.get(0).kind == Kind.BIND || a.get(0).kind == Kind.WORD))
                targets.put(param, a.get(0));
        }
        Map<String, Object> outs = Packages.call(conn, proc, values);
        for (Map.Entry<String, Object> e : outs.entrySet()) {
            Tok target = targets.get(e.getKey());
            if (target == null)
                throw new SQLException("ORA-06550: PLS-00363: expression cannot be used as an assignment target",
                        "65000", 6550);
            assign(target, e.getValue(), s);
        }
    }

    private static SQLException wrongArguments(String proc) {
        return new SQLException("ORA-06550: PLS-00306: wrong number or types of arguments in call to '"
                + proc.substring(proc.indexOf('.') + 1) + "'", "65000", 6550);
    }

    /** An argument's value; SEM_MODELS(...), SEM_RULEBASES(...) and similar constructors give lists. */
    private Object argument(List<Tok> a, Scope s) throws SQLException {
        if (a.size() >= 3 && a.get(0).kind == Kind.WORD && Lexer.next(a, 0) < a.size() && a.get(Lexer.next(a, 0)).is("(")) {
            String fn = a.get(0).text.toUpperCase(Locale.ROOT);
            if (fn.equals("SEM_MODELS") || fn.equals("SEM_RULEBASES") || fn.equals("SEM_GRAPHS")
                    || fn.equals("SEM_ALIASES") || fn.equals("MDSYS.RDF_MODELS") || fn.equals("RDF_MODELS")) {
                int open = Lexer.next(a, 0);
                int close = Lexer.close(a, open);
                List<Object> list = new ArrayList<Object>();
                for (List<Tok> element : Lexer.args(a, open + 1, close))
                    if (!Lexer.trim(element).isEmpty())
                        list.add(eval(element, s));
                return list;
            }
        }
        if (a.size() == 1 && (a.get(0).kind == Kind.WORD) && !s.has(a.get(0).name()) && !a.get(0).is("NULL")
                && !a.get(0).is("TRUE") && !a.get(0).is("FALSE"))
            throw new SQLException("ORA-06550: PLS-00201: identifier '" + a.get(0).name() + "' must be declared",
                    "65000", 6550);
        return eval(a, s);
    }

    private Stmt executeImmediate(final List<Tok> rest) throws SQLException {
        // EXECUTE IMMEDIATE expr [INTO a, b] [USING x, y]
        int into = Lexer.find(rest, "INTO", 0), using = Lexer.find(rest, "USING", 0);
        int exprEnd = into >= 0 ? into : using >= 0 ? using : rest.size();
        final List<Tok> expr = new ArrayList<Tok>(rest.subList(0, exprEnd));
        final List<Tok> targets = new ArrayList<Tok>();
        if (into >= 0)
            for (List<Tok> t : Lexer.args(rest, into + 1, using > into ? using : rest.size()))
                targets.add(Lexer.trim(t).get(0));
        final List<List<Tok>> usingArgs = new ArrayList<List<Tok>>();
        if (using >= 0)
            for (List<Tok> u : Lexer.args(rest, using + 1, into > using ? into : rest.size())) {
                List<Tok> a = Lexer.trim(u);
                // The IN/OUT mode is dropped and only values are passed, so OUT and IN OUT
                // arguments of USING are never written back, unlike real PL/SQL. A dynamic block
                // likewise runs with no OUT positions.
                while (!a.isEmpty() && (a.get(0).is("IN") || a.get(0).is("OUT")))
                    a = Lexer.trim(a.subList(1, a.size()));
                usingArgs.add(a);
            }
        return s -> {
            Object text = eval(expr, s);
            if (text == null)
                throw new SQLException("ORA-06535: statement string in EXECUTE IMMEDIATE is NULL or 0 length",
                        "65000", 6535);
            List<Object> values = new ArrayList<Object>();
            for (List<Tok> u : usingArgs)
                values.add(eval(u, s));
            List<Tok> toks = Lexer.lex(text.toString());
            String verb = Rewriter.verb(toks);
            if (verb.equals("BEGIN") || verb.equals("DECLARE")) {
                run(conn, toks, values, java.util.Collections.<Integer>emptySet(), new HashMap<Integer, Object>());
                return;
            }
            Sql.Outcome o = Sql.run(conn, toks, values, 0, 0, null);
            if (o.rows != null) {
                try {
                    if (!targets.isEmpty())
                        fetchInto(o.rows, targets, s);
                } finally {
                    o.statement.close();
                }
            }
        };
    }

    private Stmt selectInto(final List<Tok> sql) throws SQLException {
        int into = Lexer.find(sql, "INTO", 0);
        int from = into < 0 ? -1 : Lexer.find(sql, "FROM", into + 1);
        if (into < 0 || from < 0)
            throw new SQLException("ORA-06550: PLS-00428: an INTO clause is expected in this SELECT statement",
                    "65000", 6550);
        final List<Tok> targets = new ArrayList<Tok>();
        for (List<Tok> t : Lexer.args(sql, into + 1, from))
            targets.add(Lexer.trim(t).get(0));
        final List<Tok> query = new ArrayList<Tok>(sql.subList(0, into));
        query.addAll(sql.subList(from, sql.size()));
        return s -> {
            Sql.Outcome o = Sql.run(conn, Lexer.lex(substitute(query, s)), new ArrayList<Object>(), 0, 0, null);
            try {
                fetchInto(o.rows, targets, s);
            } finally {
                o.statement.close();
            }
        };
    }

    private void fetchInto(ResultSet rs, List<Tok> targets, Scope s) throws SQLException {
        if (!rs.next())
            throw new SQLException("ORA-01403: no data found", "02000", 1403);
        List<Object> row = new ArrayList<Object>();
        for (int i = 1; i <= targets.size(); i++)
            row.add(value(rs, i));
        if (rs.next())
            throw new SQLException("ORA-01422: exact fetch returns more than requested number of rows", "72000", 1422);
        for (int i = 0; i < targets.size(); i++)
            assign(targets.get(i), row.get(i), s);
    }

    private void cursorLoop(List<Tok> select, String var, List<Stmt> body, Scope s) throws SQLException {
        Sql.Outcome o = Sql.run(conn, Lexer.lex(substitute(select, s)), new ArrayList<Object>(), 0, 0, null);
        Scope inner = new Scope(s);
        try {
            ResultSetMetaData md = o.rows.getMetaData();
            while (o.rows.next()) {
                Map<String, Object> rec = new HashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    rec.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), value(o.rows, i));
                inner.vars.put(var, rec);
                runAll(body, inner);
            }
        } catch (Exit e) {
            // leaves the loop
        } finally {
            o.statement.close();
        }
    }
}
