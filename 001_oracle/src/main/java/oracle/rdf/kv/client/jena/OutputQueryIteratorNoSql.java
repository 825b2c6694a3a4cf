package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.iterator.UniqueExtendedIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 
 * 
 * This is a custom query iterator implementation. The iterator's purpose is to
 * return at the end the bindings from the query that Jena expects, if any.
 * 
 * 
 */
class OutputQueryIteratorNoSql extends QueryIteratorNoSql {

	/**
	 * Inner iterator that supplies the bindings. It is closed by closeIterator().
	 */
	private QueryIterator m_queryIterator = null;

	/**
	 * Bindings waiting to be returned. It is set to null on close, so every read checks for null
	 * first.
	 */
	private Vector<Binding> m_prefetch = new Vector<Binding>();

	/**
	 * True while the prefetch list holds the first binding taken in the constructor, not yet
	 * rewritten.
	 */
	private boolean m_bPrefetchRaw = false;

	/**
	 * Default batch size. getBulkSize() re-reads the context on every call, so this value only
	 * lasts until the next fetch.
	 */
	private int m_bulkSize = 10000;

	public static SimpleLog ms_log = SimpleLog
	        .getLog(OutputQueryIteratorNoSql.class);

	private static boolean ms_bDebug = ms_log.isDebugEnabled();

	protected boolean m_bAsId = false;

	/**
	 * Default DOP, kept only when the context gives no positive DOP.
	 */
	private int m_iDOP = 8;

	/**
	 * Construct an output query iterator from a query iterator.
	 * 
	 * @param queryIterator
	 *            the inner query iterator
	 * @param execCtxt
	 *            the execution context
	 * @param asId
	 *            if set to true, then the iterator returns IDs, OTHERWISE it
	 *            returns resolved bindings (i.e. RDF resources)
	 */
	public OutputQueryIteratorNoSql(QueryIterator queryIterator,
	        ExecutionContext execCtxt, boolean asId) {
		// The context must be read first, because the DOP check below depends on it.
		super(execCtxt);
		setContextParameters();
		// With a DOP of 1 there is no parallel work to batch, so bindings are taken one at a time.
		if (m_iDOP == 1) {
			m_bulkSize = 1;
		}
		m_queryIterator = queryIterator;
		m_bAsId = asId;

		// initialize this iterator variables
		if (m_queryIterator != null
		        && m_queryIterator instanceof QueryIteratorNoSql) {

			if (ms_bDebug) {
				ms_log.debug("constructor: set query iterator name "
				        + "and variables", "from inner query iterator");
			}

			// A QueryIteratorNoSql inner iterator already knows its variables, so nothing has to
			// be consumed from it.
			m_qiVars = ((QueryIteratorNoSql) m_queryIterator).getVariables();
			m_szQueryIterName = ((QueryIteratorNoSql) m_queryIterator)
			        .getQueryIteratorName();
		}

		if (m_qiVars == null && m_queryIterator != null && m_queryIterator.hasNext()) {

			if (ms_bDebug) {
				ms_log.debug("constructor: set variables by "
				        + "getting first element", " of inner query iterator");
			}

			// Otherwise the variables are learned by taking the first binding from the inner
			// iterator.
			Binding fb = m_queryIterator.next();
			Iterator<Var> iter = fb.vars();
			if (iter != null) {
				// Wrapping in UniqueExtendedIterator keeps each variable only once, even if vars()
				// repeats it.
				m_qiVars = (new UniqueExtendedIterator<Var>(iter)).toList()
				        .toArray();
			}
			if (ms_bDebug) {
				ms_log.debug("constructor: add first element to prefetch list");
			}
			// The consumed binding is kept in the prefetch list so it is not lost from the
			// results.
			m_prefetch.add(fb);
			m_bPrefetchRaw = true;
		}

		if (ms_bDebug) {
			ms_log.debug("constructor: done");
		}
	}

	@Override
	protected void closeIterator() {

		// Closing twice must do nothing, so the inner iterator is closed only once.
		if (m_bClosed) {

			if (ms_bDebug) {
				ms_log.debug("closeIterator: done, "
				        + "output query iterator already closed");
			}
			return;
		}

		if (m_queryIterator != null) {

			if (ms_bDebug) {
				ms_log.debug("closeIterator: closing contained iterator");
			}

			m_queryIterator.close();
		}

		if (m_prefetch != null) {

			if (ms_bDebug) {
				ms_log.debug("closeIterator: closing prefetch list");
			}

			m_prefetch = null;
		}

		// Statistics are logged before the closed flag is set; m_lCount then covers every binding
		// handed out.
		if (ms_bDebug && getStatistics() != null) {
			ms_log.debug(getStatistics());
		}
		m_bClosed = true;

		if (ms_bDebug) {
			ms_log.debug("closeIterator: done");
		}
	}

	@Override
	protected boolean hasNextBinding() {

		/*
		 * Check if this iterator was closed
		 */
		if (m_bClosed) {

			ms_log.debug("hasNextBinding: query iterator "
			        + "already closed");

			return false;
		}

		boolean bHasNextBinding = false;

		// ID mode reads the inner iterator after any binding kept by the constructor. RDF mode
		// goes through the prefetch list.
		if (m_bAsId) {

			if (ms_bDebug) {
				ms_log.debug("hasNextBinding: searching for IDs");
			}
			bHasNextBinding = hasNextBindingID();
		}
		else {

			if (ms_bDebug) {
				ms_log.debug("hasNextBinding: searching for RDF "
				        + "resources");
			}
			bHasNextBinding = hasNextBindingRDF();
		}

		return bHasNextBinding;
	}

	/**
	 * This function returns true if there are more bindings in the iterator and
	 * false otherwise. This function does not remove a binding from the list.
	 */
	private boolean hasNextBindingRDF() {

		if (m_bPrefetchRaw) {
			m_bPrefetchRaw = false;
			return fetchBindings();
		}

		/*
		 * Check if prefechted list has more bindings
		 */
		if (m_prefetch != null && m_prefetch.size() > 0) {

			if (ms_bDebug) {
				ms_log.debug("hasNextBindingRDF: there are "
				        + "prefetched elements, return true");
			}
			// Bindings already in the list are served before anything new is fetched.
			return true;
		}

		/*
		 * Check if the query iterator has more bindings
		 */
		if (m_queryIterator != null && m_queryIterator.hasNext()) {

			if (ms_bDebug) {
				ms_log.debug("hasNextBindingRDF: there are no "
				        + "prefetched elements, generate more");
			}

			/*
			 * If there are no prefetched elements, then ask the iterator for
			 * getting more results
			 */
			boolean bHasNextList = fetchBindings();
			// This may be false even though the inner iterator had more, if every binding in the
			// batch was dropped as null.
			return bHasNextList;
		}

		if (ms_bDebug) {
			ms_log.debug("hasNextBindingRDF: no more bindings, "
			        + "close iterator");
		}

		/*
		 * The query iterator has no more bindings at that time, close it and
		 * return false to indicate that there are no more bindings in the
		 * iterator
		 */
		closeIterator();

		// Exhaustion closes the iterator, so later calls return false at once.
		return false;
	}

	/**
	 * This function returns true if there are more bindings in the iterator and
	 * false otherwise. This function does not remove a binding from the list.
	 */
	private boolean hasNextBindingID() {

		if (m_prefetch != null && m_prefetch.size() > 0) {
			return true;
		}

		/*
		 * Check if the query iterator is not null and that it has more bindings
		 */
		if (m_queryIterator != null) {

			if (ms_bDebug) {
				ms_log.debug("hasNextBindingID: internal iterator "
				        + "is not null, look up");
			}
			// Only a null inner iterator leads to the close below. Otherwise the answer is
			// whatever the inner iterator reports.
			return m_queryIterator.hasNext();
		}

		if (ms_bDebug) {
			ms_log.debug("hasNextBindingID: no more bindings, "
			        + "close iterator");
		}
		/*
		 * The query iterator has no more bindings at that time, close it and
		 * return false to indicate that there are no more bindings in the
		 * iterator
		 */
		closeIterator();

		return false;
	}

	/**
	 * 
	 * This function is used to fetch bindings from the input query iterator.
	 * Up to getBulkSize() bindings are read into the prefetch list using
	 * nextHashBinding() calls, and then rewritten either as RDF resources or
	 * as IDs. The number of threads used for the rewriting is given by the
	 * DOP (degree-of-parallelism) set in the query context.
	 * 
	 * If the DOP is at most 1, or if the prefetch list size is smaller than
	 * the DOP, then no new threads are generated and the bindings are
	 * rewritten in the current thread using a single connection. Otherwise the
	 * retrieved bindings are organized into buckets, and each bucket is
	 * processed by a separate thread using a connection from the graph's pool.
	 * 
	 * At the end, the previous prefetch list of values is replaced with a new
	 * prefetch list which contains the rewritten bindings values.
	 * 
	 * @return true if there are more bindings in the prefetch list, false
	 *         otherwise
	 */
	private synchronized boolean fetchBindings() {

		/*
		 * Add bindings to the prefetch list from the query's inner iterator
		 */
		boolean bBindingsFound = false;
		// Counts bindings taken in this batch. The limit is getBulkSize(), re-read from the
		// context on every loop test.
		int iAdded = 0;

		/*
		 * Check if the iterator was closed
		 */
		if (m_bClosed) {

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: query iterator already "
				        + "closed, return null");
			}

			/*
			 * It is closed, fail
			 */
			return bBindingsFound;
		}

		if (ms_bDebug) {
			ms_log.debug("fetchBindings: bulk size is ", getBulkSize());
		}

		/*
		 * Retrieve getBulkSize() bindings from the inner query iterator and add
		 * them to the prefetch list
		 */
		while (iAdded < getBulkSize() && m_queryIterator.hasNext()) {

			/*
			 * Add the binding to the prefetch list
			 */
			m_prefetch.add(nextHashBinding());
			iAdded++;

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: add to prefetch binding ", iAdded);
			}
		}

		/*
		 * All required bindings have been retrieved from the inner iterator,
		 * now use multiple threads to prepare the output bindings to return for
		 * each one of these
		 */
		if (m_prefetch != null && m_prefetch.size() > 0) {

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: create thread pool to manage "
				        + "binding rewriting");
			}

			/*
			 * If it's a query running with no parallelism, then don't follow
			 * the approach of creating bulk binding retrieval threads
			 */
			if (getDOP() <= 1) {

				// Sequential path: each binding is rewritten in this thread with the graph's
				// single connection. Null entries are dropped.
				Vector<Binding> next = new Vector<Binding>();
				Binding b = null;
				for (int i = 0; i < m_prefetch.size(); i++) {

					// Checked for each binding so a long batch can still stop on a timeout.
					verifyTimeout();

					if (ms_bDebug) {
						ms_log.debug("run: processing binding ", i);
					}
					b = m_prefetch.get(i);
					if (b == null) {
						continue;
					}
					if (!m_bAsId) {
						next.add(OracleUtilsNoSql.getBindingAsRDFResources(b,
						        m_graph.getOracleNoSqlConnection(),
						        m_graph.getGraphNode()));
					}
					else {
						next.add(OracleUtilsNoSql.getBindingAsIds(b,
						        m_graph.getOracleNoSqlConnection(),
						        m_graph.getGraphNode()));
					}
				}
				// The list is replaced, not changed in place, so it holds only rewritten bindings.
				m_prefetch = next;

				if (m_prefetch != null && m_prefetch.size() > 0) {

					bBindingsFound = true;
				}
				return bBindingsFound;
			}

			/*
			 * If the prefetch list size is < dop, then process the bindings in
			 * the current thread.
			 */
			if (m_prefetch.size() < getDOP()) {

				if (ms_bDebug) {
					ms_log.debug("fetchBindings: size is smaller than DOP, "
					        + "use a single thread");
				}
				Vector<Binding> next = new Vector<Binding>();
				Binding b = null;
				for (int i = 0; i < m_prefetch.size(); i++) {
					verifyTimeout();

					if (ms_bDebug) {
						ms_log.debug("run: processing binding ", i);
					}
					if (m_prefetch == null) {
						break;
					}
					b = m_prefetch.get(i);
					if (b == null) {
						continue;
					}
					if (!m_bAsId) {
						next.add(OracleUtilsNoSql.getBindingAsRDFResources(b,
						        m_graph.getOracleNoSqlConnection(),
						        m_graph.getGraphNode()));
					}
					else {
						next.add(OracleUtilsNoSql.getBindingAsIds(b,
						        m_graph.getOracleNoSqlConnection(),
						        m_graph.getGraphNode()));
					}
				}
				m_prefetch = next;

				if (m_prefetch != null && m_prefetch.size() > 0) {

					bBindingsFound = true;
				}
				return bBindingsFound;
			}

			/*
			 * Create a bucket of bindings for each one of the threads which
			 * will be used
			 */
			int iBucketSize = m_prefetch.size() / getDOP();

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: bucket size is ", iBucketSize);
				ms_log.debug("fetchBindings: create array of bulk binding "
				        + "threads");
			}

			/*
			 * Create an array of threads through which bucket of data will
			 * retrieve here
			 */
			List<OracleThreadNoSql> threadArray = new ArrayList<OracleThreadNoSql>();

			/*
			 * Get the Oracle NoSql pool which is used by this Graph
			 */
			if (ms_bDebug) {
				ms_log.debug("fetchBindings: get Oracle NoSql pool " + "to use");
			}
			OracleNoSqlPool pool = m_graph.getOracleNoSqlPool();

			/*
			 * If the graph's pool is smaller than the DOP (and below the
			 * maximum pool size), then grow it to the DOP
			 */
			if (m_graph.getPoolSize() < getDOP()
			        && m_graph.getPoolSize() < DatasetGraphNoSql.MAX_POOLSIZE) {

				if (ms_bDebug) {
					ms_log.debug("fetchBindings: dop is greater "
					        + "than pool size, increase it");
				}

				if (pool != null) {
					m_graph.getOracleNoSqlPool().setMaxSize(getDOP());
				}
				else {
					m_graph.setPoolSize(getDOP());
				}
				pool = m_graph.getOracleNoSqlPool();
			}

			/*
			 * Generate a group of threads which will be used to rewrite the
			 * retrieved bindings
			 */
			BulkBindingRetrievalExecuterNoSql executer = null;
			OracleThreadNoSql thread = null;
			if (ms_bDebug) {
				ms_log.debug("fetchBindings: create bulk " + "binding retrieval threads");
			}
			for (int i = 0; i < getDOP(); i++) {

				/*
				 * Create a list of bindings to fetch on the fly
				 */
				int fromIndex = (iBucketSize * i);
				// toIndex is exclusive, so buckets touch but do not overlap.
				int toIndex = (iBucketSize) * ((i) + 1);
				if (i == getDOP() - 1) {

					if (ms_bDebug) {
						ms_log.debug("fetchBindings: last bucket from " + "the batch");
					}

					// The last bucket runs to the end so the remainder from the integer division
					// is not dropped.
					toIndex = m_prefetch.size();
				}

				if (ms_bDebug) {
					ms_log.debug("fetchBindings: creating thread ", i);
					ms_log.debug("fetchBindings: retrieving bindings from " + fromIndex,
					        " to " + toIndex);
				}

				/*
				 * Initialize a new bulk binding retrieval object for the
				 * corresponding thread
				 */
				executer = new BulkBindingRetrievalExecuterNoSql(pool,
				        m_prefetch.subList(fromIndex, toIndex), false, m_execCtxt);

				if (ms_bDebug) {
					ms_log.debug("fetchBindings: thread started");
				}

				/*
				 * Get this thread to work on the given executer as its target
				 * and start it
				 */
				thread = new OracleThreadNoSql(executer);
				thread.setName("fetch_output_iter_thread_" + i);
				thread.start();

				/*
				 * Add the thread to the list of thread which are going to be
				 * tracked
				 */
				threadArray.add(thread);
			}

			/*
			 * Reinitialize the prefetch list
			 */
			m_prefetch = new Vector<Binding>();

			/*
			 * Wait until all threads are completed to return
			 */

			long currentMillis = 0;
			// The start time is taken only when tracing, because it is used only by the progress
			// message below.
			if (OracleUtilsNoSql.inTrace()) {
				currentMillis = System.currentTimeMillis();
			}

			int iThreadsAlive = 0;

			// Polls isAlive() until every worker has ended. There is no sleep between checks.
			do {

				/*
				 * Verify if all threads are no longer running, until they are
				 * not all completed wait
				 */
				iThreadsAlive = 0;
				for (OracleThreadNoSql t : threadArray) {
					if (t.isAlive()) {
						iThreadsAlive++;
					}
				}

				// Logs only when the elapsed time is an exact multiple of 1000 ms at the moment of
				// a check.
				if (ms_bDebug && OracleUtilsNoSql.inTrace()
				        && (System.currentTimeMillis() - currentMillis)
				                % 1000L == 0) {
					ms_log.debug("fetchBindings: fetch threads still running");
				}

			}
			while (iThreadsAlive > 0);

			/*
			 * Collect the rewritten bindings of every thread into the prefetch
			 * list
			 */
			if (ms_bDebug) {
				ms_log.debug("fetchBindings: set prefetch list from " + "results");
			}
			// Buckets are collected in thread order, which is bucket order, so the output keeps
			// the input order of the batch.
			for (int i = 0; i < threadArray.size(); i++) {
				if (ms_bDebug) {
					ms_log.debug("fetchBindings: adding binding to "
					        + "prefetch list");
				}
				thread = threadArray.get(i);
				executer = (BulkBindingRetrievalExecuterNoSql) thread
				        .getTarget();
				m_prefetch.addAll(executer.getBucket());
			}

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: done");
			}

			if (m_prefetch != null && m_prefetch.size() > 0) {

				bBindingsFound = true;
			}
		}
		else {

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: no more bindings found, "
				        + "return false");
			}
		}

		return bBindingsFound;
	}

	@Override
	protected Binding moveToNextBinding() {

		try {
			/*
			 * First check if this iterator was closed
			 */
			Binding b = BindingFactory.create();
			// A closed iterator returns an empty binding, never null.
			if (m_bClosed) {

				if (ms_bDebug) {
					ms_log.debug("moveToNextBinding: no more bindings "
					        + "left, return null");
				}

				return BindingFactory.create();
			}

			if (m_bAsId) {

				if (ms_bDebug) {
					ms_log.debug("moveToNextBinding: done, more "
					        + "bindings left, return ", "next as id");
				}
				// Counted even when the inner iterator has nothing left. In that case the empty
				// binding created above is returned.
				m_lCount++;
				if (m_prefetch != null && m_prefetch.size() > 0) {
					b = m_prefetch.remove(0);
				}
				else if (m_queryIterator != null && m_queryIterator.hasNext()) {
					b = m_queryIterator.next();
				}
			}
			else {
				if (m_prefetch != null && m_prefetch.size() > 0) {

					if (ms_bDebug) {
						ms_log.debug("moveToNextBinding: done, more "
						        + "bindings left, return ", "next as RDF "
						        + "resource");
					}
					m_lCount++;
					// Removing the head keeps first-in, first-out order. Vector.remove(0) shifts
					// the remaining elements.
					b = m_prefetch.remove(0);
				}
				else {
					if (ms_bDebug) {
						ms_log.debug("moveToNextBinding: done, no "
						        + "more bindings left, ", "return null");
					}
					b = BindingFactory.create();
				}
			}
			// Checked after the binding is taken. A timeout shows up as a JenaException, which is
			// logged and thrown again below.
			verifyTimeout();
			return b;
		}
		catch (JenaException je) {
			if (ms_bDebug) {
				ms_log.debug("hasNextBinding: timeout reached");
			}
			throw je;
		}
	}

	/**
	 * Returns the next binding from the input query iterator.
	 * 
	 * @return the next binding from the input query iterator
	 */
	private Binding nextHashBinding() {

		/*
		 * If the query iterator is closed, then return a null binding
		 */
		Binding bFinalResult = null;
		// Only this path returns null. An open but exhausted iterator returns an empty binding
		// instead.
		if (m_bClosed) {

			if (ms_bDebug) {
				ms_log.debug("fetchBindings: query iterator already "
				        + "closed, return null");
			}

			/*
			 * It is closed, fail
			 */
			return bFinalResult;
		}

		// Null bindings from the inner iterator are skipped, so a null is never added to the
		// prefetch list.
		while (m_queryIterator.hasNext()) {

			if (ms_bDebug) {
				ms_log.debug("nextHashBinding: iterator has more elements,",
				        " get next binding");
			}

			/*
			 * Get the next binding from the inner query iterator
			 */
			bFinalResult = m_queryIterator.next();

			/*
			 * Check if this binding is not null, otherwise continue retrieving
			 * next binding
			 */
			if (bFinalResult != null) {

				if (ms_bDebug) {
					ms_log.debug("nextHashBinding: binding is not "
					        + "null, return it");
				}
				return bFinalResult;
			}

			if (ms_bDebug) {
				ms_log.debug("nextHashBinding: binding is null, " + "try next one");
			}
		}

		/*
		 * No more bindings from this iterator
		 */
		if (ms_bDebug) {
			ms_log.debug("moveToNextBinding: no more results, "
			        + "return an empty binding");
		}

		// Reached only if every remaining inner binding was null.
		bFinalResult = BindingFactory.create();

		return bFinalResult;
	}

	/**
	 * 
	 * This function returns the bulk size that was set for this query.
	 * 
	 * @return the bulk size, at least 1
	 */
	int getBulkSize() {

		/*
		 * Get the batch size that was set for this query
		 */
		m_bulkSize = QueryContextParamsNoSql
		        .getBatchSize(m_execCtxt.getContext());
		// Zero or negative sizes from the context are clamped to 1, so a fetch always makes
		// progress.
		if (m_bulkSize <= 0) {
			m_bulkSize = 1;
		}

		if (ms_bDebug) {
			ms_log.debug("getBulkSize: executed with bulkSize ", m_bulkSize);
		}
		return m_bulkSize;
	}

	@Override
	public String getStatistics() {

		if (ms_bDebug) {
			ms_log.debug("getStatistics: executed");
		}

		StringBuilder sb = new StringBuilder("[statistics] ");
		sb.append("Output query iterator: ");
		sb.append(getQueryIteratorName());
		sb.append(",  size = ");
		sb.append(m_lCount);

		return sb.toString();
	}

	/**
	 * 
	 * This function informs the query iterator that it must return IDs instead
	 * of RDF nodes.
	 * 
	 * @param asId
	 *            the asId to set
	 */
	void setAsId(boolean asId) {
		if (ms_bDebug) {
			ms_log.debug("setAsId: executed with asId ", asId);
		}

		m_bAsId = asId;
	}

	/**
	 * 
	 * This function sets the bulk size.
	 * 
	 * @param bulkSize
	 *            the value
	 */
	void setBulkSize(int bulkSize) {

		if (ms_bDebug) {
			ms_log.debug("setBulkSize: executed with bulkSize ", bulkSize);
		}

		m_bulkSize = bulkSize;
	}

	/**
	 * 
	 * This function sets the DOP (degree-of-parallelism) that the output query
	 * iterator uses.
	 * 
	 * @param iDOP
	 *            the degree-of-parallelism value
	 */
	void setDOP(int iDOP) {

		if (ms_bDebug) {
			ms_log.debug("setDOP: executed with dop ", iDOP);
		}

		m_iDOP = iDOP;
	}

	/**
	 * 
	 * This function returns the DOP (degree-of-parallelism) for this query
	 * iterator. The value is read from the query context on every call.
	 * 
	 * @return the degree-of-parallelism value
	 */
	int getDOP() {

		// Read from the context on every call, replacing any value from setDOP(). It is not
		// clamped, so callers compare with <= 1.
		m_iDOP = QueryContextParamsNoSql.getDOP(m_execCtxt.getContext());

		if (ms_bDebug) {
			ms_log.debug("setDOP: executed with dop ", m_iDOP);
		}
		return m_iDOP;
	}

	/**
	 * Set parameters from the context of this iterator
	 */
	@Override
	protected void setContextParameters() {

		// With no context the defaults of DOP 8 and batch size 10000 stay in place.
		if (m_execCtxt == null) {

			if (ms_bDebug) {
				ms_log.debug("setContextParameters: no "
				        + "ExecutionContext defined, ", "do nothing ");
			}
			return;
		}

		if (ms_bDebug) {
			ms_log.debug("setContextParameters: get context "
			        + "variables");
		}

		// Parent parameters are set before this iterator's own parameters.
		super.setContextParameters();
		Context context = m_execCtxt.getContext();

		/*
		 * Get DOP variable
		 */
		int iDOP = QueryContextParamsNoSql.getDOP(context);
		int batchSize = QueryContextParamsNoSql.getBatchSize(context);

		if (ms_bDebug) {
			ms_log.debug("setContextParameters: dop is ", iDOP);
		}
		// Only positive values replace the defaults. Zero or negative values from the context are
		// ignored here.
		if (iDOP > 0) {
			setDOP(iDOP);
		}

		if (ms_bDebug) {
			ms_log.debug("setContextParameters: batch is ", batchSize);
		}
		if (batchSize > 0) {
			m_bulkSize = batchSize;
		}
	}
}
