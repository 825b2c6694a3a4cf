// Stand-in for the maker's JDBC type oracle.sql.CLOB: a character large object held in memory. It is built
// over a string or a reader (the stand-in database hands out CLOB column values this way) and implements
// java.sql.Clob; isOpen/close track whether the caller has closed it.
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

public class CLOB implements Clob {

    private final StringBuilder text;
    private boolean open;
    private boolean freed;

    public CLOB(String text) {
        this.text = new StringBuilder(text == null ? "" : text);
    }

    public CLOB(Reader reader) throws SQLException {
        this(readAll(reader));
    }

    private static String readAll(Reader reader) throws SQLException {
        try (Reader r = reader) {
            CharArrayWriter w = new CharArrayWriter();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0;)
                w.write(buf, 0, n);
            return w.toString();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private void check() throws SQLException {
        if (freed)
            throw new SQLException("ORA-22922: nonexistent LOB value");
    }

    public void open(int mode) throws SQLException { check(); open = true; }

    public boolean isOpen() throws SQLException { check(); return open; }

    /**
     * Closing a CLOB that was never opened just leaves it closed here, whereas the real driver
     * reports an error for an unopened LOB.
     */
    public void close() throws SQLException { check(); open = false; }

    public long length() throws SQLException { check(); return text.length(); }

    public String getSubString(long pos, int length) throws SQLException {
        check();
        int from = (int) pos - 1;
        if (from < 0 || from > text.length())
            throw new SQLException("ORA-17068: Invalid argument(s) in call");
        return text.substring(from, Math.min(text.length(), from + length));
    }

    public Reader getCharacterStream() throws SQLException { check(); return new StringReader(text.toString()); }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    /** The characters as bytes; characters beyond US-ASCII come as UTF-8, as the stand-in database stores them. */
    public InputStream getAsciiStream() throws SQLException {
        check();
        return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public long position(String searchstr, long start) throws SQLException {
        check();
        int i = text.indexOf(searchstr, (int) start - 1);
        return i < 0 ? 0 : i + 1;
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        check();
        int from = (int) pos - 1;
        while (text.length() < from)
            text.append(' ');
        int end = Math.min(text.length(), from + str.length());
        text.replace(from, end, str);
        return str.length();
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return setString(pos, str.substring(offset, offset + len));
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        check();
        final long start = pos;
        return new java.io.ByteArrayOutputStream() {
            public void close() throws IOException {
                try {
                    setString(start, new String(toByteArray(), StandardCharsets.UTF_8));
                } catch (SQLException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        check();
        final long start = pos;
        // The written text reaches the CLOB only when the writer is closed, and the ASCII stream
        // above behaves the same way; flush passes nothing on, unlike the driver's LOB streams,
        // which also write on flush.
        return new CharArrayWriter() {
            public void close() {
                try {
                    setString(start, toString());
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public void truncate(long len) throws SQLException { check(); text.setLength((int) len); }

    public void free() { freed = true; }

    public String toString() { return text.toString(); }
}
