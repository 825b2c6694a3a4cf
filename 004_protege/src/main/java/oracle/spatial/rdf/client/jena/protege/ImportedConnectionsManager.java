package oracle.spatial.rdf.client.jena.protege;

import java.util.HashMap;
import java.util.Map;

import oracle.spatial.rdf.client.jena.protege.plugin.connections.ConnectionContainer;

/**
 * Keeps the values of every connection the plugins made, one ConnectionContainer per data source,
 * so a connection can be opened again without asking the user. PluginFactory makes one instance
 * and shares it with every plugin.
 */
public class ImportedConnectionsManager {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/** A new login to a data source replaces the values kept for it. */
	private Map<String, ConnectionContainer> m_mapConnections = new HashMap<String, ConnectionContainer>();

	public void addConnection(String szDataSource, boolean bIsNoSQL, String[] arrValuesOracle, char[] cPasswordField, String[] arrValuesNoSQL) {
		final String szMethod = "addConnection()";
		m_logger.log(szMethod, "Started");

		ConnectionContainer container = new ConnectionContainer();
		container.setValues(szDataSource, bIsNoSQL, arrValuesOracle, cPasswordField, arrValuesNoSQL);
		m_mapConnections.put(szDataSource, container);

		m_logger.log(szMethod, "Connection kept for data source: " + szDataSource);
		m_logger.log(szMethod, "Finished");
	}
}
