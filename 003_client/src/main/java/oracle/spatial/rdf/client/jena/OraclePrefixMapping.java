/*
 * Keeps Jena namespace prefixes both in memory and in a database table. setNamespacePrefix
 * replaces a prefix's row by delete-then-insert, each step in its own committed autonomous
 * transaction. Database failures on set or remove are logged as warnings and do not undo the
 * in-memory change.
 */
package oracle.spatial.rdf.client.jena;

import org.apache.jena.shared.PrefixMapping;
import org.apache.jena.shared.impl.PrefixMappingImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Mirrors the prefix map in a two-column table. Entries are loaded at construction, each set is
 * accepted by the in-memory map before it is written to the table, and each remove is written to
 * the table before the in-memory map is changed.
 */
public class OraclePrefixMapping extends PrefixMappingImpl {
  static SimpleLog log = SimpleLog.getLog(OraclePrefixMapping.class);
  private Oracle oracle;
  private String tableName;
  private static final int ORA_NAME_IN_USE_BY_EXISTING_OBJECT = 955;
  private static final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

  OraclePrefixMapping(Oracle oracle, String tableName) {
    this.oracle = oracle;
    this.tableName = tableName;
    ensureInitialized();
  }

  void createTable() {
    try {
      oracle.executeUpdate("CREATE TABLE " + tableName +
              "( prefix VARCHAR2(50), namespace VARCHAR2(4000))");
    } catch (SQLException e) {
      if (e.getErrorCode() == ORA_NAME_IN_USE_BY_EXISTING_OBJECT) {
        log.debug("Namespace table already exists: " + tableName, e);
      }
    }
  }

  void dropTable() {
    try {
      oracle.executeUpdate("DROP TABLE " + tableName);
    } catch (SQLException e) {
      // A missing table makes dropping a no-op; any other failure is rethrown unchecked.
      if (e.getErrorCode() == TABLE_OR_VIEW_DOES_NOT_EXIST) {
        // table is already gone
      } else {
        throw new RuntimeException("Could not drop namespace table " + tableName, e);
      }
    }
  }

  void ensureInitialized() {
    log.debug("ensureInitialized: start");
    try {
      ResultSet rs = oracle.executeQuery("SELECT * from " + tableName);
      while (rs.next()) {
        String prefix = rs.getString(1);
        // Oracle stores an empty VARCHAR2 as NULL, so a row saved for the default prefix "" comes
        // back null and is mapped back to "".
        if (prefix == null)
          prefix = "";
        String namespace = rs.getString(2);
        set(prefix, namespace);
        if (log.isDebugEnabled())
          log.debug("ensureInitialized: set prefix=" + prefix + " => " + namespace);
      }
      rs.getStatement().close();
    } catch (SQLException e) {
      // Any SQL error, including a missing table, keeps the rows already read and is logged only
      // at debug level.
      log.debug("Could not initialize namespace prefixes from database table (probably does not exist)", tableName);
    }
    log.debug("ensureInitialized: done");
  }

  @SuppressWarnings("unchecked")
  public Map getNsPrefixMap() {
    return super.getNsPrefixMap();
  }

  public String getNsPrefixURI(String prefix) {
    return super.getNsPrefixURI(prefix);
  }

  public String getNsURIPrefix(String uri) {
    return super.getNsURIPrefix(uri);
  }

  public PrefixMapping removeNsPrefix(String prefix) {
    try {
      setNamespacePrefix(prefix, null);
    } catch (SQLException e) {
      log.warn("Could not remove namespace prefix " + prefix, e);
    }
    // Runs even when the database delete failed.
    super.removeNsPrefix(prefix);
    return this;
  }

  private synchronized void setNamespacePrefix(String prefix, String namespace) throws SQLException {
    // NVL maps a null prefix (and an empty one, which Oracle treats as null) to the same marker on
    // both sides, so the default-prefix row matches even though NULL never equals NULL. The
    // autonomous transaction commits independently of any open transaction on the connection.
    oracle.executeSQL("declare pragma autonomous_transaction; begin DELETE from " + tableName
            + " where nvl(prefix,' 1: ')=nvl(?, ' 1: '); commit; end;",
            prefix);
    // A null namespace makes the call a pure delete, which is how removeNsPrefix uses it.
    if (namespace != null) {
      oracle.executeSQL(
              "declare pragma autonomous_transaction; begin "
                      + "INSERT INTO " + tableName + " VALUES(?,?); commit; end; ",
              prefix,
              namespace);
    }
  }

  public PrefixMapping setNsPrefix(String prefix, String namespace) {
    // The base class validates first, so an illegal prefix throws before anything reaches the
    // table.
    super.setNsPrefix(prefix, namespace);
    try {
      setNamespacePrefix(prefix, namespace);
    } catch (SQLException e) {
      log.warn("Could not set namespace prefix " + prefix, e);
    }
    return this;
  }

}
