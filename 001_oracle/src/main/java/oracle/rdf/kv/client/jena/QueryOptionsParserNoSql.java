package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.shared.PrefixMapping;

import java.net.URLDecoder;

/**
 * A parser that process and reads query execution options from SPARQL query.
 */
class QueryOptionsParserNoSql {
  /**
   * The debug and trace flags are read once, when the class loads, so later changes to the log
   * level do not affect the guarded messages.
   */
  static SimpleLog       ms_log = SimpleLog.getLog(QueryOptionsParserNoSql.class);
  static boolean        ms_bDebug = ms_log.isDebugEnabled();
  static boolean        ms_bInTrace = OracleUtilsNoSql.inTrace();

  /** Use hash join. */
  public static final int METHOD_HASH = 1;

  /** Use nested loop join. */
  public static final int METHOD_NESTEDLOOP = 2;

  /** No join method enforcement. */
  public static final int METHOD_DEFAULT = 3;

  /**
   * This stays 0, which matches none of the METHOD constants, until parseQuery or a join method
   * setter has run.
   */
  private int m_iJoinMethod = 0;

  boolean bOriginalQueryParsed = false;
  private QueryContextParamsNoSql m_oqcp = null;

  /**
   * Constructor for query options parser.
   *
   * @param oqcp initialized context parameters
   */
  QueryOptionsParserNoSql(QueryContextParamsNoSql oqcp) {
    // Every getter and setter dereferences this context without a check, so it must not be null.
    m_oqcp = oqcp;

    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("constructor: done");
    }
  }

  /**
   * Returns asserted only execution parameter.
   *
   * @return true if query will be executed against asserted base only
   */
  boolean getAssertedOnly(boolean bAssertedOnly) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getAssertedOnly: executed");
    }

    return m_oqcp.getAssertedOnly();
  }

  /**
   * Reads batch size execution parameter; the value is not returned.
   */
  void getBatchSize() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getBatchSize: executed ");
    }

    m_oqcp.getBatchSize();
  }

  /**
   * Returns DOP execution parameter.
   *
   * @return DOP
   */
  int getDOP() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getDOP: executed");
    }
    return m_oqcp.getDOP();
  }

  /**
   * Returns graceful timeout execution parameter.
   *
   * @return true if best effort query execution is enabled
   */
  boolean getGracefulTimeOut() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getGracefultTimeOut: executed");
    }
    return m_oqcp.getGracefulTimeOut();
  }

  /**
   * Returns Jena execution parameter.
   *
   * @return true if Jena query execution is enabled
   */
  boolean getUseJenaExecutor() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getUseJenaExecutor: executed");
    }

    return m_oqcp.getUseJenaExecutor();
  }

  /**
   * Returns the rule base the query has been restricted to.
   *
   * @return included inference specification
   */
  Attachment getIncludeInference() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getIncludeInference: executed");
    }

    return m_oqcp.getIncludeInference();
  }

  /**
   * Returns join method.
   *
   * @return METHOD_HASH or METHOD_NESTEDLOOP or METHOD_DEFAULT
   */
  int getJoinMethod() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getJoinMethod: executed");
    }
    return m_iJoinMethod;
  }

  /**
   * Determines is query ordered or unordered
   *
   * @return true if SPARQL query contains ORDERED statement
   */
  boolean getOrderedQuery() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getOrderedQuery: executed");
    }
    return m_oqcp.getOrderedQuery();
  }

  /**
   * Returns query identifier
   *
   * @return return user defined query identifier
   */
  long getQueryId() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getQueryId: executed");
    }
    return m_oqcp.getQueryId();
  }

  /**
   * Returns query plan defined in query hint
   *
   * @return query plan specification
   */
  String getQueryPlan() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getQueryPlan: executed");
    }
    return m_oqcp.getQueryPlan();
  }

  /**
   * Returns execution timeout.
   *
   * @return timeout
   */
  long getTimeOut() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getTimeOut: executed");
    }
    return m_oqcp.getTimeOut();
  }

  /**
   * Parse physical plan if provided from prefix mapping.
   *
   * @param query query object to parse
   */
  void parseQuery(Query query) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("parseQuery: started");


      ms_log.debug("parseQuery: set default settings");
    }

    // set default values
    setDefaultJoinMethod();
    // Every option is reset before the null check, so a null query or a query without hint
    // prefixes still clears values left in the shared context by an earlier parse. The parsers
    // below only ever switch flags on, so skipping this reset would let an earlier query's options
    // carry over.
    setTimeOut(0);
    setGracefulTimeOut(false);
    setDOP(0);
    setQueryId(0);
    setAssertedOnly(false);
    setInfOnly(false);
    setOrderedQuery(false);
    setUseJenaExecutor(false);
    setBatchSize(0);
    setQueryPlan(null);

    if (query == null) {
      ms_log.debug("parseQuery: query is null, use default settings");
      return; // nothing to parse
    }

    if (ms_bInTrace && ms_bDebug) {
      // The hints are taken from the query's PREFIX declarations, never from the query body.
      ms_log.debug("parseQuery: original query ", query.toString());
    }

    // get prefix mapping
    PrefixMapping pm = query.getPrefixMapping();

    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("parseQuery: prefix mapping is ", pm.toString());
    }

    getQueryHints(pm);
    getQueryOptions(pm);
  }

  /**
   * Retrieve query plan hint from prefix mapping.
   *
   * @param pm prefix mapping
   */

  private void getQueryHints(PrefixMapping pm) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getQueryHints: get ORACLE hints for query execution");
    }
    // The hint namespace only provides the query plan. All other options come from the namespace
    // read in getQueryOptions.
    String namespaceURI = pm.getNsPrefixURI("ORACLE_SEM_HT_NS");
    String fhns;
    int i;

    if (namespaceURI != null) {
      // Hint names are matched case-insensitively, but the prefix name looked up above must match
      // exactly.
      fhns = namespaceURI.toLowerCase();
      if (ms_bDebug) {
        ms_log.debug("getQueryHints: hint namespace is ", fhns);
        ms_log.debug("getQueryHints: get query plan hints if defined");
      }
      if ((i = fhns.indexOf("plan=")) >= 0) {
        // The plan value runs from just after "plan=" up to the next comma, or to the end of the
        // string. The search starts at i + 5, so any comma found lies beyond i, and l < i happens
        // only when indexOf returns -1.
        int l = fhns.indexOf(",", i + 5);

        if (l < i) {
          l = fhns.length();
        }
        try {
          // The URI was lowercased first, so the decoded plan is lowercase too. A value like
          // "a%20b+c" decodes to "a b c". A malformed escape throws, and the plan then keeps its
          // previous value.
          String plan = URLDecoder.decode(fhns.substring(i + 5, l), "UTF-8");
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryHints: query plan set to ", plan);
          }
          setQueryPlan(plan);
        } catch (Exception e) {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryHints: cannot decode query plan, ignore tag");
          }
        }
      }
    }
  }

  /**
   * Retrieve query execution options from prefix mapping.
   *
   * @param pm prefix mapping
   */

  private void getQueryOptions(PrefixMapping pm) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("getQueryOptions: get ORACLE hints for query execution");
    }
    // Without this prefix, every option keeps the default set by parseQuery.
    String namespaceURI = pm.getNsPrefixURI("ORACLE_SEM_FS_NS");
    String fhns;
    int i;

    if (namespaceURI != null) {
      fhns = namespaceURI.toLowerCase();
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions hint namespace is ", fhns);
        ms_log.debug("getQueryOptions: get join method hints if defined");
      }

      // supported methods
      // a) hash (METHOD_HASH)
      // b) nl (METHOD_NESTEDLOOP)

      if (fhns.indexOf("join_method=hash") >= 0) {
        ms_log.debug("getQueryOptions: join method set to hash join");
        setJoinMethod(QueryOptionsParserNoSql.METHOD_HASH);
      }
      if (fhns.indexOf("join_method=nl") >= 0) {
        if (ms_bInTrace && ms_bDebug) {
          ms_log.debug("getQueryOptions: join method set to nested loop join");
        }
        setJoinMethod(QueryOptionsParserNoSql.METHOD_NESTEDLOOP);
      }

      //get best_effort_query hints
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions: get best effort hints if defined");
      }
      // Options are found by substring search anywhere in the lowercased URI, so
      // "best_effort_query=true" also matches.
      if (fhns.indexOf("best_effort_query=t") >= 0) {
        if (ms_bInTrace && ms_bDebug) {
          ms_log.debug("getQueryOptions: best effort query set to true");
        }
        setGracefulTimeOut(true);
      }

      //get use native jena executor hints
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions: get native jena executor if defined");
      }
      // Only the presence of the name is checked, and any text after it is not read.
      if (fhns.indexOf("jena_executor") >= 0) {
        ms_log.debug("getQueryOptions: native jena executor set to true");
        setUseJenaExecutor(true);
      }

      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions: get ordered hints if defined");
      }
      if (fhns.indexOf("ordered") >= 0) {
        if (ms_bInTrace && ms_bDebug) {
          ms_log.debug("getQueryOptions: bgp ordered set to true");
        }
        setOrderedQuery(true);
      }

      //get inference only hints
      ms_log.debug("getQueryOptions: get inference restriction hints if defined");
      if (fhns.indexOf("inf_only") >= 0) {
        if (ms_bInTrace && ms_bDebug) {
          ms_log.debug("getQueryOptions: inference only set to true");
        }
        setInfOnly(true);
      }

      //get asserted only hints
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("parseQuery: get asserted restriction hints if defined");
      }
      if (fhns.indexOf("asserted_only") >= 0) {
        if (ms_bInTrace && ms_bDebug) {
          ms_log.debug("parseQuery: asserted only set to true");
        }
        setAssertedOnly(true);
      }

      //get query timeout hints
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions: get timeout hints if defined");
      }
      if ((i = fhns.indexOf("timeout=")) >= 0) {
        // This takes digits directly after "timeout=" (8 characters) and stops at the first
        // non-digit. For "timeout=30,dop=4" it reads "30". Only the first occurrence is used.
        String tmp = fhns.substring(i + 8);
        char[] ca = tmp.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < ca.length; j++) {
          if (ca[j] >= '0' && ca[j] <= '9') {
            sb.append(ca[j]);
          } else break;
        }

        try {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: timeout set to ", sb.toString());
          }
          // Reading no digits gives an empty string, and a value past the int range also fails.
          // Either way parseInt throws, the exception is swallowed, and the timeout stays at the
          // reset value 0.
          setTimeOut(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
          ms_log.debug("getQueryOptions: cannot convert timeout to integer, ", "ignore tag");
        }
      }

      //get DOP hints
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions: get DOP hints if defined");
      }
      if ((i = fhns.indexOf("dop=")) >= 0) {
        // This works like timeout, with "dop=" being 4 characters. For "dop=4" it reads 4. A
        // missing or oversized number leaves DOP at 0.
        String tmp = fhns.substring(i + 4);
        char[] ca = tmp.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < ca.length; j++) {
          if (ca[j] >= '0' && ca[j] <= '9') sb.append(ca[j]);
          else break;
        }
        try {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: DOP set to ", sb.toString());
          }
          setDOP(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: cannot convert DOP to integer, ", "ignore tag");
          }
        }
      }

      //get include inference hints
      if (ms_bInTrace && ms_bDebug) {
        ms_log.debug("getQueryOptions: get INCLUDE INFERENCE hints if defined");
      }
      if ((i = fhns.indexOf("include_rulebase_id=")) >= 0) {
        // The name "include_rulebase_id=" is 20 characters long.
        String tmp = fhns.substring(i + 20);
        char[] ca = tmp.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < ca.length; j++) {
          if (ca[j] >= '0' && ca[j] <= '9') sb.append(ca[j]);
          else break;
        }
        try {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: include inference set to ", sb.toString());
          }
          int ruleBaseId = Integer.parseInt(sb.toString());
          // A parsed id of 0 is not applied, so only positive ids set the included inference.
          if (ruleBaseId > 0) {
            setIncludeInference(ruleBaseId);
          }
        } catch (Exception e) {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: cannot convert INFERENCE ID to integer, ", "ignore tag");
          }
        }
      }

      //get batch size hints
      ms_log.debug("getQueryOptions: get BATCH hints if defined");
      if ((i = fhns.indexOf("batch=")) >= 0) {
        // The name "batch=" is 6 characters long, and a missing or oversized number leaves the
        // batch size at 0.
        String tmp = fhns.substring(i + 6);
        char[] ca = tmp.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < ca.length; j++) {
          if (ca[j] >= '0' && ca[j] <= '9') sb.append(ca[j]);
          else break;
        }
        try {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: batch set to ", sb.toString());
          }
          setBatchSize(Integer.parseInt(sb.toString()));
        } catch (Exception e) {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: cannot convert batch to integer, ", "ignore tag");
          }
        }
      }

      // The query id is parsed as a long, so it accepts up to 19 digits where the int options
      // above overflow past 10. The name "qid=" is 4 characters long.
      if ((i = fhns.indexOf("qid=")) >= 0) {
        String tmp = fhns.substring(i + 4);
        char[] ca = tmp.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < ca.length; j++) {
          if (ca[j] >= '0' && ca[j] <= '9') sb.append(ca[j]);
          else break;
        }
        try {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("parseOrgQuery: QID ", sb.toString());
          }
          setQueryId(Long.parseLong(sb.toString()));
        } catch (Exception e) {
          if (ms_bInTrace && ms_bDebug) {
            ms_log.debug("getQueryOptions: cannot convert query id to integer, ", "ignore tag");
          }
        }
      }

    }
  }


  /**
   * Set asserted only parameter
   *
   * @param bAssertedOnly - execute against asserted base only
   */
  void setAssertedOnly(boolean bAssertedOnly) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setAssertedOnly: executed with boolean ", Boolean.valueOf(bAssertedOnly));
    }
    m_oqcp.setAssertedOnly(bAssertedOnly);
  }

  /**
   * Set default join method
   */
  void setDefaultJoinMethod() {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setJoinMethod: started with default");
    }
    setJoinMethod(QueryOptionsParserNoSql.METHOD_DEFAULT);
  }

  /**
   * Set batch size.
   *
   * @param iBatchSize - batch size parameter to set
   */
  void setBatchSize(int iBatchSize) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setBatchSize: executed with batch size ", Integer.valueOf(iBatchSize));
    }
    m_oqcp.setBatchSize(iBatchSize);
  }

  /**
   * Set DOP
   *
   * @param iDOP - DOP
   */
  void setDOP(int iDOP) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setDOP: executed with dop ", Integer.valueOf(iDOP));
    }
    m_oqcp.setDOP(iDOP);
  }

  /**
   * Set graceful timeout execution parameter.
   *
   * @param bGTE states is best effort query execution enabled
   */
  void setGracefulTimeOut(boolean bGTE) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setGracefulTimeout: executed with boolean ", Boolean.valueOf(bGTE));
    }
    m_oqcp.setGracefulTimeOut(bGTE);
  }

  /**
   * Set Jena execution parameter.
   *
   * @param bUJE states is native Jena query execution enabled
   */
  void setUseJenaExecutor(boolean bUJE) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setUseJenaExecutor: executed with boolean ", Boolean.valueOf(bUJE));
    }
    m_oqcp.setUseJenaExecutor(bUJE);
  }

  /**
   * Set infOnly flag.
   *
   * @param bInfOnly states is query against inferred graph only
   */
  void setInfOnly(boolean bInfOnly) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setInfOnly: executed with boolean ", Boolean.valueOf(bInfOnly));
    }
    m_oqcp.setInfOnly(bInfOnly);
  }

  /**
   * Sets rule base in which query should be executed against
   *
   * @param ruleBaseId rule base id
   */
  void setIncludeInference(int ruleBaseId) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setIncludeInference: executed with ruleBaseId ", Integer.valueOf(ruleBaseId));
    }
    m_oqcp.setIncludeInference(ruleBaseId);
  }

  /**
   * Set join method; a negative value falls back to nested loop join.
   *
   * @param iJoinMethod join method
   */
  void setJoinMethod(int iJoinMethod) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setJoinMethod: executed with join method ", Integer.valueOf(iJoinMethod));
    }
    // Any negative value falls back to nested loop. Other values, including ones outside the three
    // constants, pass through unchanged.
    if (iJoinMethod < 0)
      iJoinMethod = QueryOptionsParserNoSql.METHOD_NESTEDLOOP;
    // The join method is kept both here and in the context. getJoinMethod reads only this copy, so
    // setting the context's join method directly would not be seen by it.
    m_iJoinMethod = iJoinMethod;
    m_oqcp.setJoinMethod(iJoinMethod);
  }

  /**
   * Set ordered query
   *
   * @param bBGPOrdered execute query with fixed execution order
   */
  void setOrderedQuery(boolean bBGPOrdered) {
    if (ms_bInTrace && ms_bDebug){
      ms_log.debug("setOrderedQuery: executed with boolean ", Boolean.valueOf(bBGPOrdered));
    }
    m_oqcp.setOrderedQuery(bBGPOrdered);
  }

  /**
   * Set query identifier
   *
   * @param iQueryId query id from the hint
   */
  void setQueryId(long iQueryId) {
    if (ms_bInTrace && ms_bDebug){
      ms_log.debug("setQueryId: executed with query ID ", Long.valueOf(iQueryId));
    }
    m_oqcp.setQueryId(iQueryId);
  }

  /**
   * Set query plan.
   *
   * @param plan query plan specification
   */
  void setQueryPlan(String plan) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setQueryPlan: executed with plan ", plan);
    }
    m_oqcp.setQueryPlan(plan);
  }

  /**
   * Set timeout.
   *
   * @param timeout timeout value
   */
  void setTimeOut(int timeout) {
    if (ms_bInTrace && ms_bDebug) {
      ms_log.debug("setlTimeout: executed with timeout ", Integer.valueOf(timeout));
    }
    m_oqcp.setTimeOut(timeout);
  }
}
