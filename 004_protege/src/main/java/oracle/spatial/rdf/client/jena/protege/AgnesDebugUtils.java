package oracle.spatial.rdf.client.jena.protege;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plugin's log. One instance serves every class. Errors and warnings always go to the log,
 * so Protege's log window shows them; the trace lines written with log() go out only in debug
 * mode, which the system property "oracle.spatial.rdf.client.jena.protege.debug" = "true" (any
 * letter case) turns on when the class loads.
 */
public class AgnesDebugUtils {

	private static final AgnesDebugUtils ms_instance = new AgnesDebugUtils();

	private final Logger m_log = LoggerFactory.getLogger("oracle.spatial.rdf.client.jena.protege");

	private final boolean m_bDebug = "true".equalsIgnoreCase(System.getProperty("oracle.spatial.rdf.client.jena.protege.debug"));

	private AgnesDebugUtils() {
	}

	public static AgnesDebugUtils getInstance() {
		return ms_instance;
	}

	public boolean isDebugEnabled() {
		return m_bDebug;
	}

	/**
	 * Trace line "method: message", written only in debug mode.
	 */
	public void log(String szMethod, String szMessage) {
		if (m_bDebug) {
			m_log.info(szMethod + ": " + szMessage);
		}
	}

	public void warn(String szMethod, Throwable t) {
		m_log.warn(szMethod + ": " + t, m_bDebug ? t : null);
	}

	public void error(String szMethod, Throwable t) {
		m_log.error(szMethod + ": " + t, t);
	}
}
