package oracle.spatial.rdf.client.jena;

/**
 * Settings of the adapter, read once from system properties named
 * "oracle.spatial.rdf.client.jena.&lt;name&gt;" ("true" in any letter case turns a switch on).
 */
public class Parameters {
	private static final String PREFIX = "oracle.spatial.rdf.client.jena.";
	private static Parameters ms_instance = null;

	private final boolean m_bSuperVerbose;
	private final boolean m_bVerboseDebug;
	private final boolean m_bSkipClob;
	private final boolean m_bUseQLVID;

	private Parameters() {
		m_bSuperVerbose = flag("superVerbose");
		m_bVerboseDebug = flag("verboseDebug");
		m_bSkipClob = flag("skipClob");
		m_bUseQLVID = flag("useQLVID");
	}

	private static boolean flag(String name) {
		return "true".equalsIgnoreCase(System.getProperty(PREFIX + name));
	}

	public static synchronized Parameters getInstance() {
		if (ms_instance == null)
			ms_instance = new Parameters();
		return ms_instance;
	}

	/** Extra debug output for every row and node handled */
	public boolean isSuperVerboseOn() {
		return m_bSuperVerbose;
	}

	/** Extra debug output per call */
	public boolean isVerboseDebugOn() {
		return m_bVerboseDebug;
	}

	/** Queries select NULL instead of the CLOB column of long literals */
	public boolean isSkipClob() {
		return m_bSkipClob;
	}

	/** OWL QL rewriting uses value ids instead of URIs for constants such as rdf:type */
	public boolean useQLVID() {
		return m_bUseQLVID;
	}
}
