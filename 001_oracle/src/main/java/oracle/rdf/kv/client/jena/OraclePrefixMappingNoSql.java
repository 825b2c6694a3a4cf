package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.shared.impl.PrefixMappingImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.kv.Durability;
import oracle.kv.Key;
import oracle.kv.KeyValueVersion;

/**
 * Persistent Namespace prefix mapping used by the Oracle NoSQL Graph.
 * These methods support database connection and persistent mappings
 * saved within the NoSQL store
 */
class OraclePrefixMappingNoSql extends PrefixMappingImpl {

  static SimpleLog ms_log = SimpleLog.getLog(OraclePrefixMappingNoSql.class);
  static boolean ms_bDebug = ms_log.isDebugEnabled();
  private OracleNoSqlConnection m_conn;
  /**
   * Used for every prefix write made through this mapping.
   */
  private Durability m_durability = Durability.COMMIT_NO_SYNC;
  private Node m_graphNode;

  /**
   * Constructor - loads the prefixes stored for the given graph.
   * @param oracleNoSqlconn - Connection instance to be used
   * @param graphNode - graph whose prefixes are mapped
   */
  OraclePrefixMappingNoSql(OracleNoSqlConnection oracleNoSqlconn, 
      Node graphNode) {
    
    m_conn = oracleNoSqlconn;
    m_graphNode = graphNode;
    // Stored prefixes are loaded first and the standard set is applied afterwards, so in the cache
    // a standard prefix wins over a stored one of the same name.
    initialize();
    
    // Register the standard prefixes
    super.setNsPrefixes(PrefixMapping.Standard);
    if (ms_bDebug) {
      ms_log.debug("constructor: done with graph ", graphNode);
    }
  }
  
  /**
   * Initialize the object. This populates the cache map with all
   * prefixes currently stored within the NoSQL store for the 
   * given Jena graph. 
   */
  void initialize() {
    
    Iterator<KeyValueVersion> kvIterator;
    KeyValueVersion kvResult;
    Key dkey;
    String szKey;
    String szValue;
    
    try {
      if (ms_bDebug) {
        ms_log.debug("initialize: get stored prefixes for associated graph");
      }
      // The key holds only the graph id and no prefix, so find returns every stored prefix of this
      // graph.
      String hashedNodeId = 
          RdfResourceNoSql.getIdFromNode(m_graphNode, null);
      // A simple ArrayList to store prefix items
      List<String> prefixItems = new ArrayList<String>();
      if(hashedNodeId != null) {
        prefixItems.add(hashedNodeId);
      }
      dkey = OracleUtilsNoSql.getKeyFromList(prefixItems, 
          "NS", false);
      
      kvIterator = m_conn.find(
          dkey, null, OracleUtilsNoSql
            .getMajorKeyColumns("NS"), null);
      
      while(kvIterator.hasNext()) {
        try {
          kvResult = kvIterator.next();
          // retrieve prefix from the key path 
          szKey = kvResult.getKey().getFullPath().get(3);
          // A missing prefix component is loaded as the empty prefix.
          if(szKey == null) {
            szKey = ""; 
          }
          // retrieve value from key/value pair
          szValue = new String(kvResult.getValue().getValue(), "UTF-8");
          // Hold the prefix/namespace in cache
          super.set(szKey, szValue);
          if (ms_bDebug) {
            ms_log.debug("initialize: set prefix=" + szKey + " => " + szValue);
          }
        }
        catch(Exception e) {}
      }
    } catch (Exception e) {
      ms_log.error("initialize: Exception ", e);
      throw new OracleNoSqlException("getAndStoreIdFromNode: " + e.getMessage());
    }
    if (ms_bDebug) {
      ms_log.debug("initialize: done");
    }
  }

  /**
   * Gets the map from prefixes to namespaces held in this Graph.
   * 
   * @return Map from prefixes to namespaces
   */
  @Override
  public Map<String, String> getNsPrefixMap() {
    if (ms_bDebug) {
      ms_log.debug("getNsPrefixMap: executed");
    }
    // Before, make sure any prefix is retrieved
    this.initialize();
    return super.getNsPrefixMap();
  }


  /**
   * Gets the namespace corresponding to a given prefix.
   * 
   * @param prefix
   *          - Prefix to resolve
   * @return Namespace or null, if prefix doesn't map to Namespace
   */
  @Override
  public String getNsPrefixURI(String prefix) {
    if (ms_bDebug) {
      ms_log.debug("getNsPrefixURI: executed");
    }
    // Before, make sure any prefix is retrieved
    this.initialize();
    return super.getNsPrefixURI(prefix);
  }


  /**
   * Gets the prefix that represents a namespace or null, if no prefix
   * is in place.
   * 
   * @param uri
   *          - Namespace
   * @return existing prefix or null, if no prefix exists
   */
  @Override
  public String getNsURIPrefix(String uri) {
    if (ms_bDebug) {
      ms_log.debug("getNsURIPrefix: executed");
    }
    // Unlike the other getters, this does not reload; it answers from the cache as of the last
    // load.
    String prefix = super.getNsURIPrefix(uri);
    return prefix;
  }


  /**
   * Gets the PrefixMapping without the ns prefix uri item
   * 
   * @param prefix
   *          - Prefix to remove
   * @return Updated Namespace PrefixMapping
   */
  @Override
  public PrefixMapping removeNsPrefix(String prefix) {
    try {
      String hashedNodeId = 
          RdfResourceNoSql.getIdFromNode(this.m_graphNode, null);
      // A simple ArrayList to store prefix items
      List<String> prefixItems = new ArrayList<String>();
      if(hashedNodeId != null) {
        prefixItems.add(hashedNodeId);
      }
      if(prefix != null) {
        prefixItems.add(prefix);
      }
      Key dkey = OracleUtilsNoSql.getKeyFromList(prefixItems,       
          "NS", false);
      // remove from database
      this.m_conn.removeRecords(dkey);
      if (ms_bDebug) {
        ms_log.debug("removeNsPrefix: removed prefix ", prefix);
      }
    } catch (Exception ex) {
      // A store failure is only logged and the cache entry is still removed, so the store can keep
      // a prefix the cache no longer shows until the next reload.
      ms_log.warn("Could not remove namespace prefix " + prefix, ex);
    }
    // Remove it from the memory cache map
    super.removeNsPrefix(prefix);
    return this;
  }


  private synchronized void setNamespacePrefix(String prefix, String namespace) {

    try {
      String hashedNodeId = 
          RdfResourceNoSql.getIdFromNode(m_graphNode, null);
      // A simple ArrayList to store prefix items
      List<String> prefixItems = new ArrayList<String>();
      if(hashedNodeId != null) {
        prefixItems.add(hashedNodeId);
      }
      if(prefix != null) {
        prefixItems.add(prefix);
      }
      Key dkey = OracleUtilsNoSql.getKeyFromList(prefixItems,       
          "NS", true);
      // Set prefix in db connection
      this.m_conn.storeIfAbsentRecord(dkey, 
          namespace.getBytes("UTF-8"), this.m_durability);
      if (ms_bDebug) {
        ms_log.debug("setNamespacePrefix: done");
      }
    } catch (UnsupportedEncodingException e) {
      ms_log.error("setNamespacePrefix: UnsupportedEncodingException ", e);
      // prefixes stored as ASCII/UTF-8, so should be impossible
      throw new OracleNoSqlException("getAndStoreIdFromNode: " + e.getMessage());
    } catch (Exception e) {
      ms_log.error("setNamespacePrefix: Exception ", e);
      throw new OracleNoSqlException("setNamespacePrefix: " + e.getMessage());
    }
    
    // Set prefix in cache
    super.set(prefix, namespace);
  }

  
  /**
   * Adds a new namespace.
   * 
   * @param prefix
   *          Prefix to set
   * @param namespace
   *          Name for the new prefix
   * @return Updated Graph Namespace PrefixMapping
   */
  @Override
  public PrefixMapping setNsPrefix(String prefix, String namespace) {
    try {
      // A store failure is only logged; the line after the catch still updates the cache, so the
      // prefix holds in memory for this object.
      this.setNamespacePrefix(prefix, namespace);
      if (ms_bDebug) {
        ms_log.debug("setNsPrefix: done");
      }
    } catch (OracleNoSqlException ex) {
      ms_log.warn("setNsPrefix: Could not set namespace prefix " + prefix, ex);
    }
    super.setNsPrefix(prefix, namespace);
    return this;
  }


  /**
   * Removes all the prefixes registered for the given graph name.
   */
  public void removeAll() {
    try {
      if (ms_bDebug) {
        ms_log.debug("removeAll: get hash of graph name");
      }
      String hashedNodeId = 
          RdfResourceNoSql.getIdFromNode(m_graphNode, null);
      if (ms_bDebug) {
        ms_log.debug("removeAll: generate key from graph name");
      }
      // Removes every stored prefix of the graph and then the cached prefixes. Errors are logged,
      // not thrown.
      Key dkey = OracleUtilsNoSql.getKeyFromString(
          hashedNodeId, "NS", false);
      m_conn.removeAllKeyRecords(dkey, 
          OracleUtilsNoSql.getMajorKeyColumns("NS"));
      for (String cachedPrefix : new ArrayList<String>(super.getNsPrefixMap().keySet())) {
        super.removeNsPrefix(cachedPrefix);
      }
      if (ms_bDebug) {
        ms_log.debug("removeAll: done");
      }
    } catch (Exception e) {
      ms_log.error("removeAll: error, exception is " + e);
    }
  }
}
