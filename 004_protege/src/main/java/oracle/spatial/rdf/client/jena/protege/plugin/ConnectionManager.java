package oracle.spatial.rdf.client.jena.protege.plugin;

import java.sql.Connection;

import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.connections.ConnectionNoSQL;
import oracle.spatial.rdf.client.jena.protege.plugin.connections.ConnectionOracle;
import oracle.spatial.rdf.client.jena.protege.plugin.utils.JdbcUtils;

import org.protege.editor.owl.model.OWLModelManager;

/**
 * Holds the database connection of one plugin: the Oracle object and the plain JDBC connection
 * that the login dialog opened (or the NoSQL connection), the values typed in the dialog, the
 * label security state and whether the loaded model has changes not yet saved. The kind of
 * connection (Oracle Database or NoSQL) is set once with setNoSqlConnection.
 */
public class ConnectionManager {

	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	private OWLModelManager m_owlModelManager;

	private boolean m_bIsNoSQL = false;
	private boolean m_bDirty = false;
	private long m_lQID = -1;

	private Oracle m_oracle = null;
	private Connection m_connDBC = null;
	private OracleNoSqlConnection m_noSQL = null;
	private LabelSecurityManager m_labelSecurity = null;

	/** The data source is the host of the last login; it fills the host field of the next one. */
	private String m_szDataSource = null;
	/** user, host, SID, port */
	private String[] m_arrValuesOracle = new String[4];
	/** store, host, port */
	private String[] m_arrValuesNoSQL = new String[3];
	private char[] m_password = new char[0];

	public ConnectionManager(OWLModelManager owlModelManager) {
		m_owlModelManager = owlModelManager;
	}

	public void setOWLModelManager(OWLModelManager owlModelManager) {
		m_owlModelManager = owlModelManager;
	}

	public void setNoSqlConnection(boolean bIsNoSQL) {
		m_bIsNoSQL = bIsNoSQL;
	}

	public boolean isNoSQL() {
		return m_bIsNoSQL;
	}

	/**
	 * True while the connection of the current kind is open.
	 */
	public boolean isConnected() {
		try {
			if (m_bIsNoSQL) {
				return m_noSQL != null && !m_noSQL.isClosed();
			}
			return m_oracle != null && m_connDBC != null && !m_connDBC.isClosed();
		} catch (Exception ex) {
			m_logger.warn("isConnected()", ex);
			return false;
		}
	}

	/**
	 * Connected already, or the user logs in now: true. The user closing the login: false.
	 */
	public boolean checkConnection(boolean bIsNoSQL) {
		if (isConnected()) {
			return true;
		}
		return changeConnection(bIsNoSQL);
	}

	/**
	 * Shows the login dialog of the given kind. After a successful login the earlier connection is
	 * closed and the new one replaces it; otherwise the earlier one stays and false is returned.
	 */
	public boolean changeConnection(boolean bIsNoSQL) {
		final String szMethod = "changeConnection()";
		m_logger.log(szMethod, "Started");

		String szDataSource = (m_szDataSource != null) ? m_szDataSource : "localhost";
		boolean bConnected = false;

		if (!bIsNoSQL) {
			ConnectionOracle login = new ConnectionOracle(szDataSource, null);
			if (login.startConnection()) {
				disconnect();
				m_oracle = login.getOracle();
				m_connDBC = login.getDBC();
				m_arrValuesOracle = login.getValues();
				m_password = login.getPassword();
				m_szDataSource = m_arrValuesOracle[1];
				bConnected = true;
			}
		} else {
			ConnectionNoSQL login = new ConnectionNoSQL(szDataSource, null);
			if (login.startConnection()) {
				disconnect();
				m_noSQL = login.getNoSQL();
				m_arrValuesNoSQL = login.getValues();
				m_szDataSource = m_arrValuesNoSQL[1];
				bConnected = true;
			}
		}

		if (bConnected) {
			m_bIsNoSQL = bIsNoSQL;
			m_bDirty = false;
			m_labelSecurity = null;
		}

		m_logger.log(szMethod, "Connected: " + bConnected);
		m_logger.log(szMethod, "Finished");
		return bConnected;
	}

	/**
	 * Closes every connection held. Errors are only logged.
	 */
	public void disconnect() {
		final String szMethod = "disconnect()";
		m_logger.log(szMethod, "Started");
		try {
			if (m_oracle != null) {
				m_oracle.dispose();
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
		try {
			if (m_connDBC != null) {
				m_connDBC.close();
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
		try {
			if (m_noSQL != null) {
				m_noSQL.dispose();
			}
		} catch (Exception ex) {
			m_logger.warn(szMethod, ex);
		}
		m_oracle = null;
		m_connDBC = null;
		m_noSQL = null;
		m_logger.log(szMethod, "Finished");
	}

	public Oracle getOracleDBC() {
		return m_oracle;
	}

	public Connection getConnectionDBC() {
		return m_connDBC;
	}

	/**
	 * The URL the login used, e.g. "jdbc:oracle:thin:@localhost:1521:orcl".
	 */
	public String getOracleJDBCUrl() {
		return "jdbc:oracle:thin:@" + m_arrValuesOracle[1] + ":" + m_arrValuesOracle[3] + ":" + m_arrValuesOracle[2];
	}

	public boolean is19cDBorAfter() {
		return JdbcUtils.isDB_19_OrAfter(getConnectionDBC());
	}

	public LabelSecurityManager getLabelSecurity() {
		if (m_labelSecurity == null) {
			m_labelSecurity = new LabelSecurityManager(this);
		}
		return m_labelSecurity;
	}

	public String getDataSource() {
		return m_szDataSource;
	}

	public String getUserName() {
		return m_arrValuesOracle[0];
	}

	public String[] getValuesOracle() {
		return m_arrValuesOracle;
	}

	public String[] getValuesNoSQL() {
		return m_arrValuesNoSQL;
	}

	public char[] getPassword() {
		return m_password;
	}

	/**
	 * The query ID of the last SPARQL query sent; the loader's Cancel button names it.
	 */
	public void setQID(long lQID) {
		m_lQID = lQID;
	}

	public long getQID() {
		return m_lQID;
	}

	public boolean isDirty() {
		return m_bDirty;
	}

	/**
	 * An edit of the loaded database model is pending.
	 */
	public void setDirty(OWLModelManager owlModelManager) {
		m_bDirty = true;
	}

	/**
	 * The database model now holds every edit: the flag is cleared and Protege stops counting the
	 * active ontology as unsaved.
	 */
	public void setClean(OWLModelManager owlModelManager) {
		m_bDirty = false;
		try {
			if (owlModelManager != null && owlModelManager.getActiveOntology() != null) {
				owlModelManager.setClean(owlModelManager.getActiveOntology());
			}
		} catch (Exception ex) {
			m_logger.warn("setClean()", ex);
		}
	}
}
