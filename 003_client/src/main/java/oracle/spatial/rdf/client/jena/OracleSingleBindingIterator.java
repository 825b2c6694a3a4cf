/*
 * A QueryIterator that hands out the single Binding it was created with and then reports no more.
 * A null binding gives an iterator that is empty from the start. next and nextBinding clear the
 * field as they return it, and close clears it too. Printing and remove are not supported.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.shared.JenaException;
import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.serializer.SerializationContext;

import org.apache.jena.atlas.io.IndentedWriter;
import oracle.rdf.kv.client.jena.SimpleLog;

public class OracleSingleBindingIterator implements QueryIterator {
    static SimpleLog log = SimpleLog.getLog(OracleSingleBindingIterator.class);	
	private boolean closed;

	private Binding m_binding;

	/**
	 * with given binding.
	 */
	private OracleSingleBindingIterator(Binding aBinding) {
		super();
		closed = false;
		m_binding = null;
		m_binding = aBinding;
	}



	/**
	 * No resources are held, so aborting or cancelling has nothing to release.
	 */
	public void abort() {
		// there's nothing to do.
	}

	public void remove() {
		throw new JenaException("Not supported");
	}

	/**
	 * The only way to build one, because the constructor is private.
	 */
	public static OracleSingleBindingIterator create(Binding binding) {
		return new OracleSingleBindingIterator(binding);
	}

	protected boolean hasNextBinding() {
		return m_binding != null;
	}

	public boolean hasNext() {
		return hasNextBinding();
	}

	public Binding next() {
		return nextBinding();
	}

	public Binding nextBinding() {
		// A second call throws JenaException instead of returning null.
		if (m_binding == null) {
			throw new JenaException("No more binding to serve. Iterator exhausted.");
		}
		Binding ret = m_binding;
		m_binding = null;
		return ret;
	}

	public String toString(PrefixMapping arg0) {
		return "toString not implemented";
	}

	/** @see org.apache.jena.atlas.lib.Closeable#close() */
	public void close() {
		// After close, hasNext returns false.
		m_binding = null;
	}

	/** @see org.apache.jena.atlas.io.Printable#output(org.apache.jena.atlas.io.IndentedWriter) */
	public void output(IndentedWriter arg0) {
		this.output(arg0, null);
	}

	/** @see org.apache.jena.atlas.io.Printable#output(org.apache.jena.atlas.io.IndentedWriter,
	 * org.apache.jena.sparql.serializer.SerializationContext) */
	public void output(IndentedWriter arg0, SerializationContext arg1) {
		throw new UnsupportedOperationException("output: not supported");
	}



	public void cancel() {
	}
}
