package oracle.spatial.rdf.client.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache from value ids to RDF terms (N-Triples form), so that repeated value ids
 * are not looked up in the database again. The least recently used entries go first once the
 * cache is full.
 */
public class MidtierCache {
	private static final int MAX_ENTRIES = 100000;
	private static final MidtierCache ms_instance = new MidtierCache();

	private final Map<String, String> m_map = new LinkedHashMap<String, String>(1024, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	private MidtierCache() {
	}

	public static MidtierCache getInstance() {
		return ms_instance;
	}

	/** The term cached for the value id, or null */
	public synchronized String get(String vid) {
		return m_map.get(vid);
	}

	public synchronized void put(String vid, String rdfTerm) {
		m_map.put(vid, rdfTerm);
	}
}
