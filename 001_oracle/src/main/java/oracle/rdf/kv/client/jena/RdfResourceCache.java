package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.util.NodeFactoryExtra;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.kv.Durability;

import org.apache.jena.atlas.lib.cache.CacheSimple;
import org.apache.jena.atlas.lib.cache.CacheUnbounded;

/**
 * Cache for RDF resources. This class keeps the relationship between
 * cached RDF resources and their IDs.
 *
 */
class RdfResourceCache 
{
  // max capacity is one million
  private static final int MAX_CAPACITY  = 1000000;

  // simple cache
  // maps keys (Strings) to cached values (Nodes)
  private CacheSimple<String,Node> m_cacheKeyValue;

  // simple cache
  // maps cached values (Nodes) to keys (Strings)
  private CacheSimple<Node,String> m_cacheValueKey;

  // internal flag to show whether URI cache to persistence storage
  //   has been stored or not.
  private boolean  m_bUriCacheStored = false;

  // cache uses as a source for holding the URIs as Nodes, and using 
  //  ids as keys.
  private static CacheUnbounded<String,Node> m_forwardUriCache;

  // the list of URIs is used as a source for predefined IDs, so it is 
  //  used as an inverse cache of the forward one for loading IDs by URIs.
  //  The basic structure of this inverse cache based on URIs as 
  //  keys and IDs as values.
  private static CacheUnbounded<Node,String> m_backwardUriCache;

  // SimpleLog instance
  private static SimpleLog ms_log = SimpleLog.getLog(RdfResourceNoSql.class);

  // configuration file parameter
  private static String URI_CACHE_CONF_FILE = "oracle/rdf/kv/client/jena/uri_list.config";

  // static block to load URI list cache
  static
  {
    // load URIs
    loadUriCacheFromFile(URI_CACHE_CONF_FILE);
  }

  /**
   * Constructor.
   * 
   * @param iCapacity The capacity of the pool
   */
  RdfResourceCache(int iCapacity)
  {
    // Negative capacities and capacities above one million throw; 0 up to MAX_CAPACITY is
    // accepted.
    super();

    if( iCapacity < 0 )
    {
      throw new OracleNoSqlException("The capacity of the pool cannot "+
                                     "less or equal to 0");
    }

    if ( iCapacity > MAX_CAPACITY )
    {
      throw new OracleNoSqlException("The capacity of the pool cannot "+
                                     "exceed " + MAX_CAPACITY );
    }

    // Both directions get the same capacity and are filled together in put, one entry each per
    // id-node pair.
    m_cacheKeyValue = new CacheSimple<String,Node>(iCapacity);
    m_cacheValueKey = new CacheSimple<Node,String>(iCapacity);

    ms_log.debug("constructor: done");
  }

  /**
   * Checks whether an id is in the cache or not.
   * 
   * @param szId  The id in the cache
   * @return true if the identifier is in the cache.
   */
  boolean containsKey(String szId)
  {
    // search in URI list cache
    if( ( m_forwardUriCache != null ) && 
        ( m_forwardUriCache.containsKey(szId) ) )
    {
      // log if enable
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("containsKey: ID "+szId+" contained in URI list cache");
        }
      }
      // The static URI list cache is checked before the per-instance cache and is shared by all
      // instances. An id found there is reported even if this instance never stored it.
      return true;
    }
    else if( ( m_cacheKeyValue != null ) && 
        ( m_cacheKeyValue.containsKey(szId) ) )
    {
      // log if enable
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("containsKey: ID "+szId+" contained in cache");
        }
      }
      return true;
    }

    if( OracleUtilsNoSql.inTrace() )
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("containsKey: ID "+szId+" is not contained in cache");
      }
    }

    return false;
  }

  /**
   * Checks whether a node is in the cache as a value or not.
   * 
   * @param node  The node in the cache
   * @return true if the node is in the cache.
   */
  boolean containsValue(Node node)
  {
    // search in URI list cache
    if( ( m_backwardUriCache != null ) && 
        ( m_backwardUriCache.containsKey(node) ) )
    {
      // log if enable
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("containsValue: node" + node + 
            " is  contained in URI list cache");
        }
      }
      // The predefined URI nodes win over per-instance entries, in the same order as containsKey.
      return true;
    }
    else if( ( m_cacheValueKey != null ) && 
        ( m_cacheValueKey.containsKey(node) ) )
    {
      // log if enable
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("containsKey: node " + node + " is contained in cache");
        }
      }
      return true;
    }

    if( OracleUtilsNoSql.inTrace() )
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("containsKey: node " + node + " is not contained " + 
                     "in cache");
      }
    }

    return false;
  }

  /**
   * Returns the RDF resource by the identifier.
   * 
   * @param szId The identifier pointing to the RDF resource
   * @return RDF resource
   */
  Node getValue(String szId)
  {
    // search in cache
    if( ( m_forwardUriCache != null ) &&
        ( m_forwardUriCache.containsKey(szId) ) )
    {
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("getValue: get value from URI list Cache" );
        }
      }
      // If szId is both a predefined id and a key put into this instance, the predefined node is
      // returned here.
      return(m_forwardUriCache.get( szId));
    }
    else if( ( m_cacheKeyValue != null ) &&
             ( m_cacheKeyValue.containsKey(szId) ) )
    {
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("getValue: get value from cache" );
        }
      }
      return(m_cacheKeyValue.get( szId));
    }

    // return null if identifier not in cache
    if( OracleUtilsNoSql.inTrace() )
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("getValue: id not in cache, return null" );
      }
    }

    return null;
  }

  /**
   * Returns the identifier of a RDF resource.
   * 
   * @param node The RDF resource
   * @return The string version of the identifier of RDF resource
   */
  String getKey( Node node)
  {
    // search in cache
    if( ( m_backwardUriCache != null ) &&
        ( m_backwardUriCache.containsKey(node) ) )
    {
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("getKey: get value from URI list Cache" );
        }
      }
      // Predefined nodes always resolve to their configured id, whatever put stored.
      return(m_backwardUriCache.get(node));
    }
    else if( ( m_cacheValueKey != null ) &&
             ( m_cacheValueKey.containsKey(node) ) )
    {
      if( OracleUtilsNoSql.inTrace() )
      {
        if(ms_log.isDebugEnabled())
        {
          ms_log.debug("getKey: get value from cache" );
        }
      }
      return(m_cacheValueKey.get(node));
    }

    // return null if identifier not in cache
    if( OracleUtilsNoSql.inTrace() )
    {
      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("getKey: id not in cache, return null" );
      }
    }

    return null;
  }

  /**
   * Adds a new entry into the cache. 
   * 
   * @param szId The RDF resource identifier
   * @param node The RDF resource
   */
  void put(String szId, Node node)
  {
    // Null ids or nodes are ignored silently rather than cached.
    if( ( szId == null ) || ( node == null ) )
    {
      ms_log.debug("put: id or value are null, do nothing");
      return;
    }

    // only add into cache if non existing in URI cache
    if( (m_backwardUriCache == null) || !(m_backwardUriCache).containsKey(node))
    {
      m_cacheKeyValue.put(szId,node);
      m_cacheValueKey.put(node,szId);
    }
  }

  /**
   * Read the URI list from a configuration file. The URIs in the list are predefined URI-node pairs
   * 
   * @param szFileName  The full name of the file containing URI lists
   */
  private static void loadUriCacheFromFile(String szFileName)
  {
    URL urlConfigurationFile;
    // Runs once from the static initializer, so it must not throw. An exception there would make
    // the class fail to load; every error is logged instead.
    try
    {
      // look up the file in the class path first
      urlConfigurationFile = OracleGraphNoSql.class.getClassLoader().getResource(szFileName);
      // can be in file
      if(urlConfigurationFile == null)
      {
        // The fallback path is resolved against the working directory. When neither lookup finds
        // the file, the URL stays null, openStream fails, the error is caught below and the static
        // caches stay null. Lookups then use only the per-instance caches.
        File f = new File(szFileName);
        if(f.exists())
        {
          urlConfigurationFile = f.toURI().toURL();
        }
        else
        {
          ms_log.error("loadConfigurationSettings: unable to open"+ 
                        " configuration  file : '" + szFileName + "'");
        }
      }
      // log if enable
      ms_log.debug("loadConfigurationSettings: url is ", urlConfigurationFile);

      // parse URI list file, content is formatted as
      //  NODE<space>ID
      //   where 
      //     NODE is the RDF string for a predefined URI, RDF nodes
      //       can be prefixed or non prefixed, like

      //        <http://xmlns.com/fake#name>
      //        http://xmlns.com/fake#name
      //        foaf:name

      //     ID is the long value that stands in the key of VALUE records
      //    for the given URI
      parseConfigurationFile(urlConfigurationFile );
    } 
    catch (Exception e) 
    {
      // Any parse failure leaves whatever was put into the static caches before it. Caches are
      // filled only after the whole file has been read, so a failure while reading leaves them
      // null.
      ms_log.error("loadConfigurationSettings: unable to parse configuration "+
                    "file ", e);
    }
  }

  /**
   * Parse URI configuration files and collect the URIs and IDs 
   * into the URI caches
   * 
   * @param urlConfigurationFile  URL of configuration files
   * @throws IOException
   */
  private static void parseConfigurationFile(URL urlConfigurationFile ) 
    throws IOException
  {
    String szLine;
    BufferedReader reader = null;

    // temporary map to collect URIs and IDs
    Map<Node,Long> mapUriList = new HashMap<Node, Long>();

    // log if enable
    if(ms_log.isDebugEnabled())
    {
      ms_log.debug("parseConfigurationFile: started with URL ",
                   urlConfigurationFile);
    }

    try 
    {
      // The file is read as UTF-8 whatever the platform default charset is.
      reader = new BufferedReader(
      new InputStreamReader(urlConfigurationFile.openStream(), "UTF-8"));

      // get first line
      szLine = reader.readLine();

      // log if enable
      ms_log.debug("parseConfigurationFile: read configuration file");

      // there is a new line
      while( szLine != null )
      {
        // skip empty lines an lines starting with #
        if( szLine.startsWith("#")|| (szLine.length()< 1))
        {
          ms_log.debug("parseConfigurationFile: line is a comment, skip and "+ 
                       "continue");
          // get a new line in the list file
          szLine = reader.readLine();
          // continue with next line
          continue;
        }
        else
        {
          // split the two fields
          ms_log.debug("parseConfigurationFile: split line to get URI and ID");
          // Fields are separated by exactly one space, so two spaces produce an empty middle
          // field.
          String[] arrTmp = szLine.split(" ");
          // A wrong field count is only logged here. A line with one field fails at arrTmp[1]
          // below and is skipped; a line with more fields uses its first two.
          if( ((arrTmp == null) || (arrTmp.length != 2)) && 
              ms_log.isErrorEnabled() )
          {
            ms_log.error("parseConfigurationFile: URI missing lexical "+ 
                          "form or ID, string is "+szLine);
          }

          // parse URI into a node
          Node nodeUri = null;
          try
          {
            // plain http URIs are wrapped in angle brackets
            if(arrTmp[0].startsWith("http:") )
            {
              // Only the http: scheme is wrapped in angle brackets; anything else is handed to the
              // parser exactly as written.
              arrTmp[0] = "<"+arrTmp[0]+">";
            }
      
            nodeUri = NodeFactoryExtra.parseNode( arrTmp[0]);
            // The normalized node, not the parsed one, becomes the key of the backward cache. A
            // lookup only hits with a node equal to this form.
            nodeUri = RdfResourceNoSql.normalize(nodeUri, null);
          }
          catch( Exception e )
          {
            // A line whose node cannot be parsed is logged and skipped; reading continues with the
            // next line.
            if( ms_log.isErrorEnabled() )
            {
              ms_log.error("Unformed string, cannot be parsed to Node. "+
                            "Line is "+szLine+" Exception is: ",e);
            }
          }

          // define node except if it duplicates an existing node
          if( (nodeUri != null) && (!mapUriList.containsKey(nodeUri)) )
          {
            // get id, skip non longs
            Long lId = null;
            try
            {
              lId = Long.parseLong(arrTmp[1]);
            }
            catch( Exception e )
            {
              ms_log.error("Id cannot be parsed to long. Exception is: ",e);
            }

            // add pair to temporary list if valid Id 
            if( lId != null )
            {
              // log if enable
              if(ms_log.isDebugEnabled())
              {
                ms_log.debug("parseConfigurationFile: adding Node ", nodeUri + 
                             " to temporal list");
              }
              mapUriList.put(nodeUri, lId);
            }
          }
          else
          {
            if( nodeUri !=null )
            {
              // The first line defining a node wins; later lines for the same node are logged and
              // ignored.
              ms_log.error("URI "+nodeUri+" already defined using id "+ 
                           mapUriList.get(nodeUri));
            }
          }
        } 
        // get a new line in the list file
        ms_log.debug("parseConfigurationFile: read next line");
        szLine = reader.readLine();
      }

      // load from temporary array into cache
      if( ( mapUriList != null ) && ( mapUriList.size() > 0 ) )
      {
        // create caches
        if( m_forwardUriCache == null )
        {
          ms_log.debug("parseConfigurationFile: initialize forward URI Cache");
          // The caches are created only when at least one valid pair was read. An empty or
          // all-comment file leaves them null, and isUriCacheEmpty reports true.
          m_forwardUriCache = 
            new CacheUnbounded<String,Node>();
        }
        if( m_backwardUriCache == null )
        {
          ms_log.debug("parseConfigurationFile: initialize backward URI Cache");
          m_backwardUriCache = 
            new CacheUnbounded<Node,String>();
        }

        // copy all URIs into cache
        for( Map.Entry<Node,Long> entry : mapUriList.entrySet() )
        {
          // add into cache if doesn't exist
          Node nodeUri = entry.getKey();
          if( !(m_backwardUriCache.containsKey(nodeUri) ) )
          {
            if(ms_log.isDebugEnabled())
            {
              ms_log.debug("parseConfigurationFile: adding Node ", nodeUri + 
                           " to URI cache");
            }
            // get id from map
            String szId = RdfResourceNoSql.getHashCodeAsStr( entry.getValue() );
            // The long id is stored in its string form from getHashCodeAsStr. containsKey and
            // getValue must be given that same string form to find it.
            m_backwardUriCache.put( nodeUri, szId);
            m_forwardUriCache.put( szId, nodeUri);
          }
          else
          {
            if( ms_log.isErrorEnabled() )
            {
              ms_log.error("parseConfigurationFile: URI cache already "+ 
                            "containing node "+nodeUri);
            }
          }
        }
      }
    } 
    finally 
    {
      if ( reader != null )
      {
        try 
        {
          ms_log.debug("parseConfigurationFile: close reader");
          // A close failure is logged, not thrown, so it cannot replace an exception already
          // leaving the try block.
          reader.close();
        } 
        catch (Exception e) 
        {
          ms_log.error("parseConfigurationFile: unable to close reader", e);
        } 
      }
    }
  }

  /**
   * Check whether the cache has been stored in kvStore or not.
   * 
   * @return true if save into kvStore, false otherwise
   */
  boolean isUriCacheStored()
  {
    return( m_bUriCacheStored );
  }

  /**
   * Checks whether URI cache in memory is empty or not.
   * 
   * @return  true if empty, false otherwise
   */
  boolean isUriCacheEmpty()
  {
    // Reflects the static caches shared by all instances, not anything this instance put.
    return( (m_backwardUriCache == null) || (m_backwardUriCache.isEmpty()) );
  }

  /**
  * Method to save URI cache into kvStore
  * 
  * @return  number of inserted mappings
  */
  long storeUriCache(OracleNoSqlConnection oracleNoSqlConnection, 
                      Durability durability)
  {
    // check if the connection is null
    if(oracleNoSqlConnection == null)
    {
      // The connection is checked before the stored flag, so a null connection throws even when
      // nothing would be written.
      throw new NullConnectionException("Oracle NoSQL Connection cannot be " +
                                        "set to null");
    }

    // The flag is per instance while the URI caches are static. Each new instance writes the
    // mappings again unless setURICacheStored(true) is called first.
    long lCount = 0;

    // if already stored do nothing
    if( m_bUriCacheStored )
    {
      ms_log.debug("storeUriCache: already stored, do nothing");
      return(lCount);
    }

    ms_log.debug("storeUriCache: executed");

    // if there is no URI cache do nothing
    if( m_backwardUriCache == null )
    {
      ms_log.debug("storeUriCache: No URI cache defined, do nothing");
      return(lCount);
    }

    ms_log.debug("storeUriCache: started, get IDs from cache");

    // get IDs from URI cache
    Iterator<Node> it = m_backwardUriCache.keys();
    while( it.hasNext() )
    {
      Node node = it.next();

      // get ID of the node
      String szId = m_backwardUriCache.get( node);

      // store node as RDF Resource
      String szStoreStr = RdfResourceNoSql.getFullNodeStr(node);

      if(ms_log.isDebugEnabled())
      {
        ms_log.debug("storeUriCache: store mapping for resource ", szStoreStr);
      }

      // store RdfResource in kvStore
      lCount += RdfResourceNoSql.storeIdRdfResourceMapping(szId,szStoreStr,
                                                        oracleNoSqlConnection,
                                                        durability);
    }

    // set status as "stored"
    m_bUriCacheStored = true;

    // return number of inserted records
    return lCount;
  }

  /**
   * Sets whether the URI cache has been stored or not.
   *
   * @param m_bUriCacheStored the m_bUriCacheStored boolean to set
   */
  void setURICacheStored(boolean m_bUriCacheStored)
  {
    // The parameter shadows the field, hence the explicit this.
    this.m_bUriCacheStored = m_bUriCacheStored;
  }
} // end of RdfResourceCache
