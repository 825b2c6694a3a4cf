// Stand-in for the maker's SQL and PL/SQL parser: splits statement text into tokens (words, quoted names,
// string literals, numbers, bind markers, operators, blanks) so that the stand-in database can rewrite the
// Oracle dialect for H2 and run PL/SQL blocks statement by statement.
package oracle.jdbc.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class Lexer {

    enum Kind { WS, WORD, QIDENT, STR, NUM, BIND, OP }

    static final class Tok {
        final Kind kind;
        String text;

        Tok(Kind kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean is(String word) {
            return (kind == Kind.WORD || kind == Kind.OP) && text.equalsIgnoreCase(word);
        }

        /** The name a word or quoted name stands for, as the database stores it. */
        String name() {
            if (kind == Kind.QIDENT)
                return text.substring(1, text.length() - 1).replace("\"\"", "\"");
            return text.toUpperCase();
        }

        /** The value of a string literal. */
        String value() {
            if (text.startsWith("q'") || text.startsWith("Q'"))
                return text.substring(3, text.length() - 2);
            int start = text.indexOf('\'');
            return text.substring(start + 1, text.length() - 1).replace("''", "'");
        }

        public String toString() {
            return text;
        }
    }

    private Lexer() {
    }

    static List<Tok> lex(String s) throws SQLException {
        List<Tok> out = new ArrayList<Tok>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int j = i + 1;
            Kind kind;
            if (Character.isWhitespace(c)) {
                while (j < n && Character.isWhitespace(s.charAt(j)))
                    j++;
                kind = Kind.WS;
            } else if (c == '-' && j < n && s.charAt(j) == '-') {
                while (j < n && s.charAt(j) != '\n')
                    j++;
                kind = Kind.WS;
            } else if (c == '/' && j < n && s.charAt(j) == '*') {
                int end = s.indexOf("*/", j + 1);
                if (end < 0)
                    throw new SQLException("ORA-01756: comment not properly terminated", "42000", 1756);
                j = end + 2;
                kind = Kind.WS;
            } else if ((c == 'q' || c == 'Q') && j + 1 < n && s.charAt(j) == '\'') {
                char open = s.charAt(j + 1);
                char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
                int end = s.indexOf(close + "'", j + 2);
                if (end < 0)
                    throw new SQLException("ORA-01756: quoted string not properly terminated", "42000", 1756);
                j = end + 2;
                kind = Kind.STR;
            } else if (c == '\'' || ((c == 'n' || c == 'N') && j < n && s.charAt(j) == '\'')) {
                if (c != '\'')
                    j++;
                while (true) {
                    if (j >= n)
                        throw new SQLException("ORA-01756: quoted string not properly terminated", "42000", 1756);
                    if (s.charAt(j) == '\'') {
                        if (j + 1 < n && s.charAt(j + 1) == '\'') {
                            j += 2;
                            continue;
                        }
                        j++;
                        break;
                    }
                    j++;
                }
                kind = Kind.STR;
            } else if (c == '"') {
                int end = s.indexOf('"', j);
                if (end < 0)
                    throw new SQLException("ORA-01740: missing double quote in identifier", "42000", 1740);
                j = end + 1;
                kind = Kind.QIDENT;
            } else if (Character.isLetter(c) || c == '_') {
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#".indexOf(s.charAt(j)) >= 0))
                    j++;
                kind = Kind.WORD;
            } else if (Character.isDigit(c) || (c == '.' && j < n && Character.isDigit(s.charAt(j)))) {
                while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.')) {
                    if (s.charAt(j) == '.' && j + 1 < n && s.charAt(j + 1) == '.')
                        break; // a range 1..n
                    j++;
                }
                if (j < n && (s.charAt(j) == 'e' || s.charAt(j) == 'E') && j + 1 < n
                        && (Character.isDigit(s.charAt(j + 1)) || s.charAt(j + 1) == '-' || s.charAt(j + 1) == '+')) {
                    j += 2;
                    while (j < n && Character.isDigit(s.charAt(j)))
                        j++;
                }
                // Oracle's f, F, d and D suffixes of binary float and double literals are not part
                // of the number here, so 1.5f lexes as the number 1.5 followed by the word f.
                kind = Kind.NUM;
            } else if (c == '?') {
                kind = Kind.BIND;
            } else if (c == ':' && j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) {
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
                    j++;
                kind = Kind.BIND;
            } else {
                String two = j < n ? s.substring(i, j + 1) : "";
                if (two.equals(":=") || two.equals("=>") || two.equals("||") || two.equals("<=") || two.equals(">=")
                        || two.equals("<>") || two.equals("!=") || two.equals("..") || two.equals("^="))
                    j++;
                kind = Kind.OP;
            }
            out.add(new Tok(kind, s.substring(i, j)));
            i = j;
        }
        return out;
    }

    static String join(List<Tok> toks) {
        StringBuilder b = new StringBuilder();
        for (Tok t : toks)
            b.append(t.text);
        return b.toString();
    }

    /** Index of the next token after i that is not blank, or toks.size(). */
    static int next(List<Tok> toks, int i) {
        i++;
        while (i < toks.size() && toks.get(i).kind == Kind.WS)
            i++;
        return i;
    }

    /** Index of the previous token before i that is not blank, or -1. */
    static int prev(List<Tok> toks, int i) {
        i--;
        while (i >= 0 && toks.get(i).kind == Kind.WS)
            i--;
        return i;
    }

    /** Index of the ')' that closes the '(' at i. */
    static int close(List<Tok> toks, int i) throws SQLException {
        int depth = 0;
        for (int k = i; k < toks.size(); k++) {
            if (toks.get(k).is("("))
                depth++;
            else if (toks.get(k).is(")") && --depth == 0)
                return k;
        }
        throw new SQLException("ORA-00907: missing right parenthesis", "42000", 907);
    }

    /** Index of the first top-level (outside parentheses) token word at or after from, or -1. */
    static int find(List<Tok> toks, String word, int from) {
        int depth = 0;
        for (int k = from; k < toks.size(); k++) {
            Tok t = toks.get(k);
            if (t.is("("))
                depth++;
            else if (t.is(")"))
                depth--;
            else if (depth == 0 && t.is(word))
                return k;
        }
        return -1;
    }

    /** Splits the tokens between from (inclusive) and to (exclusive) at top-level commas. */
    static List<List<Tok>> args(List<Tok> toks, int from, int to) {
        List<List<Tok>> out = new ArrayList<List<Tok>>();
        List<Tok> cur = new ArrayList<Tok>();
        int depth = 0;
        for (int k = from; k < to; k++) {
            Tok t = toks.get(k);
            if (t.is("("))
                depth++;
            else if (t.is(")"))
                depth--;
            if (depth == 0 && t.is(",")) {
                out.add(cur);
                cur = new ArrayList<Tok>();
            } else
                cur.add(t);
        }
        if (!cur.isEmpty() || !out.isEmpty())
            out.add(cur);
        return out;
    }

    /** The tokens without blanks at either end. */
    static List<Tok> trim(List<Tok> toks) {
        int a = 0, b = toks.size();
        while (a < b && toks.get(a).kind == Kind.WS)
            a++;
        while (b > a && toks.get(b - 1).kind == Kind.WS)
            b--;
        return new ArrayList<Tok>(toks.subList(a, b));
    }
}
