package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.sparql.core.Quad;

import java.util.ArrayList;
import java.util.List;

import oracle.kv.Key;

/**
 * The helper class of NTuple instances
 */
class SampQuadRecordNoSql 
{
  // internal members
  static SimpleLog      ms_log     = SimpleLog.getLog(SampQuadRecordNoSql.class);
  /**
   * Both flags are read once when the class loads, so later changes to the log level or trace
   * setting are not seen here.
   */
  static boolean        ms_bDebug  = ms_log.isDebugEnabled();
  static boolean        ms_bInTrace = OracleUtilsNoSql.inTrace();

  // NTUPLES Indexing permutations
  public static final String POSG = "a";
  /**
   * Permutations are matched with equals against these one-letter codes; any other string gets no
   * key.
   */
  public static final String PSOG = "b";
  public static final String SGOP = "c";
  public static final String SOGP = "d";
  public static final String OGPS = "e";
  public static final String GPSO = "f";

  // quads as Strings
  private String m_szSubject;
  private String m_szPredicate;
  private String m_szObject;
  private String m_szGraph;

  // RDF rule base ID
  private int    m_iRuleBaseId = -1;

  //----------------------------------------------------------------------------
  /**
   * Constructor for creating the SampQuadRecordNoSql instance
   *
   * @param nodeSubject    The subject of the triple
   * @param nodePredicate  The predicate of the triple
   * @param nodeObject     The object of the triple
   * @param nodeGraph      The graph of the triple
   * @param bIsId          The flag to show whether the IDs are input
   */
  SampQuadRecordNoSql(Node nodeSubject, Node nodePredicate, Node nodeObject,
                      Node nodeGraph, int iRuleBaseId, boolean bIsId)
  {
    // set the rulebase ID
    m_iRuleBaseId = iRuleBaseId;

    // When bIsId is false, each node is turned into its id. The graph is resolved without a graph
    // context, while subject, predicate and object are resolved within nodeGraph.
    if( bIsId == false )
    {
      // get ids 
      if( ms_bDebug )
      {
        ms_log.debug("constructor: elements are not hashed, get hash ids");
        ms_log.debug("constructor: get graph hash id");
        // no graph for graph
      }
      m_szGraph = RdfResourceNoSql.getIdFromNode(nodeGraph,null);

      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get subject hash id");
      }
      m_szSubject = RdfResourceNoSql.getIdFromNode(nodeSubject,nodeGraph);

      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get predicate hash id");
      }
      m_szPredicate = RdfResourceNoSql.getIdFromNode(nodePredicate,nodeGraph);

      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get object hash id");
      }
      m_szObject = RdfResourceNoSql.getIdFromNode(nodeObject,nodeGraph);
    }
    else
    {
      // all IDs are given
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get graph name hash id");
      }
      // When bIsId is true, the nodes already carry ids and are only converted to their string
      // form.
      m_szGraph = RdfResourceNoSql.getNodeAsString(nodeGraph);

      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get subject node as a string");
      }
      m_szSubject = RdfResourceNoSql.getNodeAsString(nodeSubject);

      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get predicate node as a string");
      }
      m_szPredicate = RdfResourceNoSql.getNodeAsString(nodePredicate);

      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("constructor: get object node as a string");
      }
      m_szObject = RdfResourceNoSql.getNodeAsString(nodeObject);
    }

    ms_log.debug("constructor: done");
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor for creating the SampQuadRecordNoSql instance
   *
   * @param quad  The quad to store
   * @param bIsId          The flag to show whether the IDs are input
   */
  SampQuadRecordNoSql(Quad quad, int iRuleBaseId, boolean bIsId)
  {
    this(quad.getSubject(),quad.getPredicate(),quad.getObject(),
         quad.getGraph(),iRuleBaseId,bIsId);
  }

  //----------------------------------------------------------------------------
  /**
   * Constructor for creating the SampQuadRecordNoSql instance
   *
   * @param triple         The triple of subject, predicate and object
   * @param nodeGraph      The graph of the triple
   * @param bIsId          The flag to show whether the IDs are input
   */
  SampQuadRecordNoSql(Triple triple, Node nodeGraph, int iRuleBaseId,
                     boolean bIsId)
  {
    // The triple is wrapped into a quad in nodeGraph, so all constructors end in the node-based
    // one.
    this( new Quad(nodeGraph,triple), iRuleBaseId, bIsId );
  }

  //============================================================================
  /**
   * Create instance of SampQuadRecordNoSql
   * 
   * @param nodeSubject    The subject of the triple
   * @param nodePredicate  The predicate of the triple
   * @param nodeObject     The object of the triple
   * @param nodeGraph      The graph of the triple
   * @param bIsId          The flag to show whether the IDs are input
   * @return SampQuadRecordNoSql
   */
  public static SampQuadRecordNoSql createInstance(Node nodeSubject, 
                                       Node nodePredicate, Node nodeObject,
                                       Node nodeGraph, int iRuleBaseId, 
                                       boolean bIsId)
  {
    if( ms_bDebug )
    {
      ms_log.debug("createInstance: executed, hash coded is ",bIsId);
    }

    return(new SampQuadRecordNoSql(nodeSubject,nodePredicate,nodeObject,
                                 nodeGraph, iRuleBaseId, bIsId));
  }

  //----------------------------------------------------------------------------
  /**
   * Create instance of SampQuadRecordNoSql
   *
   * @param triple      The triple of subject, predicate and object
   * @param nodeGraph   The graph of the triple
   * @param bIsId       The flag to show whether the IDs are input
   * @return SampQuadRecordNoSql
   */
  public static SampQuadRecordNoSql createInstance(Triple triple, 
                                                   Node nodeGraph, 
                                                   int iRuleBaseId, 
                                                   boolean bIsId)
  {
    if( ms_bDebug )
    {
      ms_log.debug("createInstance: executed, hash coded is ",bIsId);
    }

    return(new SampQuadRecordNoSql(triple,nodeGraph,iRuleBaseId,bIsId));
  }

  //============================================================================
  /**
   * Creates the kvKey of the Oracle NoSQL record using graph, subject, 
   * predicate, object and rulebase IDs in the order given by the 
   * permutation. The first component is added if known; the following 
   * components are added in order until the first unknown one.
   *
   * @param szPermutation   The permutation of the index
   * @param bIsId           The flag to show whether the IDs are input
   * @return  the kvKey of the record, or null for an unknown permutation
   */
  public Key getSampQuadRecordKey(String szPermutation,boolean bIsId)
  {
    if(ms_bDebug && ms_bInTrace && ms_bDebug) 
    {
      ms_log.debug("getSampQuadRecordKey: started with permutation ", 
                   szPermutation);
    }

    // the index shouldn't be null
    if(szPermutation == null)
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: permutation is null, return null");
      }
      return(null);
    }

    // The start time is taken only under trace and is read only by the trace log at the end.
    long lStart = 0;
    if( ms_bInTrace )
    {
      lStart = System.currentTimeMillis();
    }

    // Each branch puts its first component in the key only if known. The remaining components are
    // added in order and stop at the first unknown one, so the key is always a prefix of the full
    // order. For example, with POSG, predicate p1, object o1, no subject, graph g1 and rule base
    // 3, the key is [p1, o1]: graph and rule base are dropped because the subject is missing. If
    // the first component is unknown, the list starts with the next known one instead.
    List<String> keys = null;

    // Graph(URI)|Predicate|Subject|Object|Rulebase
    if( szPermutation.equals(GPSO) )
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: case G-PSO");
      }

      keys = new ArrayList<String>();

      // set major key from graph
      if( m_szGraph != null )
      {
        keys.add(m_szGraph);
      }

      // minor keys: predicate, subject, object, rulebase
      if(m_szPredicate != null)
      {
        keys.add(m_szPredicate);
        if( m_szSubject != null )
        {
          keys.add(m_szSubject);
          if( m_szObject != null )
          {
            keys.add(m_szObject);
            if( m_iRuleBaseId != -1 )
            {
              keys.add(String.valueOf(m_iRuleBaseId));
            }
          }
        }
      }
    }

    // Predicate URI|OSG
    //   set key with the predicate URI as the key
    else if( szPermutation.equals(POSG) )
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: case P-OSG");
      }

      keys = new ArrayList<String>();

      // set major key from predicate
      if( m_szPredicate != null)
      {
        keys.add(m_szPredicate);
      }

      // minor keys: object, subject, graph, rulebase
      if(m_szObject != null)
      {
        keys.add(m_szObject);
        if(m_szSubject != null)
        {
          keys.add(m_szSubject);
          if(m_szGraph != null )
          {
            keys.add(m_szGraph);
            if( m_iRuleBaseId != -1 )
            {
              keys.add(String.valueOf(m_iRuleBaseId));
            }
          }
        }
      }
    }
    // PSOG
    //   set key with the predicate URI as the key
    else if( szPermutation.equals(PSOG) )
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: case P-SOG");
      }

      keys = new ArrayList<String>();

      // set major key from predicate
      if( m_szPredicate != null)
      {
        keys.add(m_szPredicate);
      }

      // minor keys: subject, object, graph, rulebase
      if(m_szSubject != null)
      {
        keys.add(m_szSubject);
        if(m_szObject != null)
        {
          keys.add(m_szObject);
          if(m_szGraph != null )
          {
            keys.add(m_szGraph);
            if( m_iRuleBaseId != -1 )
            {
              keys.add(String.valueOf(m_iRuleBaseId));
            }
          }
        }
      }
    }
    // SOGP
    //   set key with the subject URI as the key
    else if( szPermutation.equals(SOGP) )
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: case S-OGP");
      }

      keys = new ArrayList<String>();

      // set major key from subject
      if( m_szSubject != null)
      {
        keys.add(m_szSubject);
      }

      // minor keys: object, graph, predicate, rulebase
      if(m_szObject != null)
      {
        keys.add(m_szObject);
        if(m_szGraph != null )
        {
          keys.add(m_szGraph);
          if(m_szPredicate != null )
          {
            keys.add(m_szPredicate);
            if( m_iRuleBaseId != -1 )
            {
              keys.add(String.valueOf(m_iRuleBaseId));
            }
          }
        }
      }
    }
    // SGOP
    //   set key with the subject URI as the key
    else if( szPermutation.equals(SGOP) )
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: case S-GOP");
      }

      keys = new ArrayList<String>();

      // set major key from subject
      if( m_szSubject != null)
      {
        keys.add(m_szSubject);
      }

      // minor keys: graph, object, predicate, rulebase
      if(m_szGraph != null )
      {
        keys.add(m_szGraph);
        if(m_szObject != null)
        {
          keys.add(m_szObject);
          if(m_szPredicate != null )
          {
            keys.add(m_szPredicate);
            if( m_iRuleBaseId != -1 )
            {
              keys.add(String.valueOf(m_iRuleBaseId));
            }
          }
        }
      }
    }
    else if( szPermutation.equals(OGPS) )
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: case O-GPS");
      }

      keys = new ArrayList<String>();

      // set major key from object
      if( m_szObject != null)
      {
        keys.add(m_szObject);
      }

      // minor keys: graph, predicate, subject, rulebase
      if(m_szGraph != null )
      {
        keys.add(m_szGraph);
        if(m_szPredicate != null)
        {
          keys.add(m_szPredicate);
          if(m_szSubject != null )
          {
            keys.add(m_szSubject);
            if( m_iRuleBaseId != -1 )
            {
              keys.add(String.valueOf(m_iRuleBaseId));
            }
          }
        }
      }
    }
    else // not known permutation 
    {
      if( ms_bInTrace && ms_bDebug )
      {
        ms_log.debug("getSampQuadRecordKey: permutation not found, return null");
      }
      // do nothing, cannot create key
      return(null);
    }

    // create the key
    Key key = OracleUtilsNoSql.getKeyFromList(keys,szPermutation,bIsId);

    // log if enabled
    if( ms_bInTrace && ms_bDebug )
    {
      ms_log.debug("getSampQuadRecordKey: done, key is "+key.toString()+"("+
                   (System.currentTimeMillis()-lStart)+" ms)");
    }

    return(key);
  }

} // end of SampQuadRecordNoSql.java
