/*
 * Wraps a Jena QueryIterator with a one-binding lookahead, so callers can inspect the next result
 * without consuming it. hasNextBinding pulls at most one binding from the base iterator into a
 * buffer. peekNextBinding returns that buffer, and nextBinding hands it out and clears it.
 * Cancellation is a local flag that stops further reads.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.serializer.SerializationContext;

import org.apache.jena.atlas.io.IndentedWriter;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Query iterator wrapper that allows looking at the next binding
 * without consuming it.
 */
public class OraclePeekableQueryIterator implements QueryIterator {
    static SimpleLog log = SimpleLog.getLog(OraclePeekableQueryIterator.class);
    private QueryIterator m_qi = null;
    private Binding binding = null;
    private boolean closed = false;
    private OraclePeekableQueryIterator(QueryIterator qiBase) {
        this.m_qi = qiBase;
    }
    public void abort() {
        m_qi.cancel();
    }
    public void remove() {
        throw new JenaException("Not supported");
    }
    // factory style method
   public static OraclePeekableQueryIterator create(QueryIterator qi) {
        // An iterator that is already peekable is returned as is, so repeated wrapping never
        // stacks buffers.
        if (qi instanceof OraclePeekableQueryIterator)
            return (OraclePeekableQueryIterator) qi;
        return new OraclePeekableQueryIterator(qi);
    }
   /**
    * Returns null at the end instead of throwing. Repeated calls return the same binding, which
    * stays buffered for nextBinding.
    */
   Binding peekNextBinding() {
            if (closed)
                return null;
            if (!hasNextBinding())
                return null;
            else
                return binding;
   }
    protected boolean hasNextBinding() {
        // After cancel, reports no more results even if a binding is already buffered.
        if (m_cancelInvoked) {
            return false;
        }
        // A buffered binding is reported without touching the base, so the base never runs more
        // than one result ahead.
        if (binding != null)
            return true;
        if (!m_qi.hasNext())
            return false;
        binding = m_qi.nextBinding();
        return true;
    }
    private boolean m_cancelInvoked = false;
    public void cancel() {
        m_cancelInvoked = true;
    }
    public boolean hasNext() {
        return hasNextBinding();
    }
    public Binding next() {
        return nextBinding();
    }
    public Binding nextBinding() {
        if (!hasNextBinding()) {
            throw new JenaException("No more binding to serve. Iterator exhausted.");
        }
        Binding b = binding;
        // Clearing the buffer makes the next hasNextBinding fetch a fresh binding from the base.
        binding = null;
        return b;
    }
    public void close() {
        if (m_qi != null)
            m_qi.close();
    }
    // Pretty printing
    public void output(IndentedWriter out, SerializationContext sCxt) {
        throw new UnsupportedOperationException("output: not supported");
    }
    // Write the output.
    public void output(IndentedWriter out) {
        output(out, null);
    }
    // To string with prefixes
    public String toString(PrefixMapping pmap) {
        return "toString not implemented";
    }
    // To a simple string.
    public final String toString() {
        return "toString not implemented";
    }
}
