// Stand-in for the maker's SQL statement execution: runs one SQL statement (not a PL/SQL block) of the Oracle
// dialect on H2. Session settings are accepted; stored procedures and functions are recorded (their bodies
// are not run); the rest is rewritten for H2, and H2's errors come back with Oracle numbers.
package oracle.jdbc.stub;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.stub.Lexer.Tok;

final class Sql {

    /** What a statement gave: rows (with the H2 statement to close with them) or an update count. */
    static final class Outcome {
        ResultSet rows;
        PreparedStatement statement;
        int count = -1;
    }

    /** Receives the H2 statement while it runs, so that it can be cancelled. */
    interface Running {
        void set(java.sql.Statement st);
    }

    private Sql() {
    }

    static Outcome run(StubConnection conn, List<Tok> toks, List<Object> binds, int timeout, int maxRows,
            Running running) throws SQLException {
        Outcome out = new Outcome();
        String verb = Rewriter.verb(toks);
        int second = Lexer.next(toks, Lexer.next(toks, -1));
        if (verb.equals("ALTER") && second < toks.size() && toks.get(second).is("SESSION")) {
            out.count = 0; // session settings (NLS, optimizer) make no difference here
            return out;
        }
        if (verb.equals("CREATE") && createStored(conn, toks, second)) {
            out.count = 0;
            return out;
        }
        Rewriter.Result r = Rewriter.rewrite(conn, toks, binds);
        PreparedStatement ps;
        try {
            ps = conn.h2.prepareStatement(r.sql);
        } catch (SQLException e) {
            throw Errors.translate(e);
        }
        if (running != null)
            running.set(ps);
        try {
            ps.setQueryTimeout(timeout);
            if (maxRows > 0)
                ps.setMaxRows(maxRows);
            StubStatement.bind(ps, r.values);
            if (r.isQuery()) {
                out.rows = ps.executeQuery();
                out.statement = ps;
                ps = null;
            } else
                out.count = ps.executeUpdate();
        } catch (SQLException e) {
            throw Errors.translate(e);
        } finally {
            if (running != null)
                running.set(null);
            if (ps != null)
                ps.close();
        }
        return out;
    }

    /** CREATE [OR REPLACE] PROCEDURE|FUNCTION|PACKAGE [BODY]|TRIGGER|TYPE name ...: recorded, not compiled. */
    private static boolean createStored(StubConnection conn, List<Tok> toks, int i) throws SQLException {
        boolean replace = false;
        if (i < toks.size() && toks.get(i).is("OR")) {
            i = Lexer.next(toks, Lexer.next(toks, i));
            replace = true;
        }
        if (i >= toks.size())
            return false;
        String kind = toks.get(i).text.toUpperCase();
        if (!(kind.equals("PROCEDURE") || kind.equals("FUNCTION") || kind.equals("PACKAGE") || kind.equals("TRIGGER")
                || kind.equals("TYPE")))
            return false;
        i = Lexer.next(toks, i);
        if (i < toks.size() && toks.get(i).is("BODY")) {
            kind = kind + " BODY";
            i = Lexer.next(toks, i);
        }
        if (i >= toks.size())
            throw new SQLException("ORA-00900: invalid SQL statement", "42000", 900);
        String owner = conn.schema();
        String name = toks.get(i).name();
        int dot = Lexer.next(toks, i);
        if (dot < toks.size() && toks.get(dot).is(".")) {
            owner = name;
            name = toks.get(Lexer.next(toks, dot)).name();
        }
        boolean deterministic = false;
        for (Tok t : toks)
            if (t.is("DETERMINISTIC"))
                deterministic = true;
        if (!replace && Packages.count(conn.h2, "SELECT COUNT(*) FROM SYS.PROCEDURES$ WHERE OWNER = ? AND OBJECT_NAME = ?",
                owner, name) > 0)
            throw Packages.error(955, "name is already used by an existing object");
        Packages.update(conn.h2, "MERGE INTO SYS.PROCEDURES$ KEY (OWNER, OBJECT_NAME) VALUES (?, ?, ?, ?, ?)", owner,
                name, kind, deterministic ? "YES" : "NO", Lexer.join(toks));
        return true;
    }
}
