package oracle.spatial.rdf.client.jena;

import java.util.Locale;

import org.apache.jena.query.Query;
import org.apache.jena.sparql.ARQConstants;
import org.apache.jena.sparql.util.Context;
import org.apache.jena.sparql.util.Symbol;

/**
 * Query options of the running query, given in its text as
 * PREFIX ORACLE_SEM_FS_NS: &lt;http://oracle.com/semtech#timeout=3,dop=4,qid=7,INF_ONLY,ALLOW_DUP=T&gt;
 * Options (any letter case, comma separated): TIMEOUT=seconds, GT (graceful timeout: the query
 * ends with the results found so far), DOP=n, QID=n, ALLOW_DUP=T, SKIP_CLOB[=T], INF_ONLY[=T],
 * REWRITE=F. The start time of the query is kept in the context, so that all parts of one query
 * share one deadline.
 */
public class OracleQueryContextParameters {
	/** Prefix name that carries the options */
	static final String OPTIONS_PREFIX = "ORACLE_SEM_FS_NS";
	/** Context entry with the start time (ms) of the running query */
	static final Symbol QUERY_START_TIME = Symbol.create("oracle.spatial.rdf.client.jena.queryStartTime");

	private final Context m_context;
	private boolean m_bGracefulTimeOut = false;
	private int m_iTimeOut = 0;
	private int m_iDOP = 1;
	private long m_lQID = 0;
	private boolean m_bAllowdup = false;
	private boolean m_bSkipClob = false;
	private boolean m_bInfOnly = false;
	private boolean m_bDisableRewrite = false;

	public OracleQueryContextParameters(Context context) {
		m_context = context;
		Object q = context == null ? null : context.get(ARQConstants.sysCurrentQuery);
		if (!(q instanceof Query))
			return;
		String ns = ((Query) q).getPrefixMapping().getNsPrefixURI(OPTIONS_PREFIX);
		if (ns == null || ns.indexOf('#') < 0)
			return;
		for (String opt : ns.substring(ns.indexOf('#') + 1).split(",")) {
			String[] kv = opt.trim().split("=", 2);
			String key = kv[0].trim().toUpperCase(Locale.ROOT);
			String val = kv.length > 1 ? kv[1].trim() : "T";
			boolean bTrue = val.equalsIgnoreCase("T") || val.equalsIgnoreCase("TRUE");
			try {
				if (key.equals("TIMEOUT"))
					m_iTimeOut = Integer.parseInt(val);
				else if (key.equals("DOP"))
					m_iDOP = Integer.parseInt(val);
				else if (key.equals("QID"))
					m_lQID = Long.parseLong(val);
				else if (key.equals("GT") || key.equals("GRACEFUL_TIMEOUT"))
					m_bGracefulTimeOut = bTrue;
				else if (key.equals("ALLOW_DUP"))
					m_bAllowdup = bTrue;
				else if (key.equals("SKIP_CLOB"))
					m_bSkipClob = bTrue;
				else if (key.equals("INF_ONLY"))
					m_bInfOnly = bTrue;
				else if (key.equals("REWRITE"))
					m_bDisableRewrite = !bTrue;
			} catch (NumberFormatException e) {
				// a malformed number leaves the default
			}
		}
	}

	public boolean getGracefulTimeOut() {
		return m_bGracefulTimeOut;
	}

	/** Seconds; 0 means no limit */
	public int getTimeOut() {
		return m_iTimeOut;
	}

	/**
	 * Start time (ms) of the running query; the first call records the current time, so 0 is
	 * returned only without a context.
	 */
	public long getStartTime() {
		if (m_context == null)
			return 0;
		synchronized (m_context) {
			Object o = m_context.get(QUERY_START_TIME);
			if (o instanceof Long)
				return (Long) o;
			long lNow = System.currentTimeMillis();
			m_context.set(QUERY_START_TIME, lNow);
			return lNow;
		}
	}

	public int getDOP() {
		return m_iDOP;
	}

	public long getQID() {
		return m_lQID;
	}

	public boolean getAllowdup() {
		return m_bAllowdup;
	}

	public boolean getSkipClob() {
		return m_bSkipClob;
	}

	public boolean getInfOnly() {
		return m_bInfOnly;
	}

	public boolean getDisableRewrite() {
		return m_bDisableRewrite;
	}
}
