package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds one SQL query for a basic graph pattern. Each triple gets a link-table alias T0, T1 and
 * so on, in the order the triples were added. Each variable that must be joined gets one
 * values-table alias. An optional pushed BGP is joined in under the alias PBGP.
 */
public class SimpleBGP implements SPARQLBGP
{
  // If a Basic Triples constant is not found in the rdf_value$ table
  // then a query is to be run instead of a constant.
  // That query is to return a sequence that can never be the answer
  // to that triple pattern.
  private static final String BAD_CONST_QUERY = " IN (SELECT NULL FROM " +
    "mdsys.rdf_namespace$ where rownum < 1)";

  // used for no_btrips_hint
  private static final String WITH_ALIAS = "BASIC_TRIPLES";

  /**
   * Alias under which the pushed BGP's rows appear in FROM. The SELECT and WHERE parts refer to
   * its columns as PBGP.<var>$RDFVID.
   */
  private static final String PUSHED_BGP_ALIAS = "PBGP";

  // The triples block associated with the SimpleBGP
  private BasicGraphPattern bgp;

  // Variable names and the position in which they are used:
  // Position could be 'Subject', 'Predicate' or 'Object'
  private Map<String,String> varset;

  /**
   * Keeps the blocks as given so that shallowClone can re-add the same objects to a new instance.
   */
  private List<SPARQLTriplesBlock> myTrips;

  /**
   * Rebuilt on every toSQL call from the project variables and the filters' non-bound variables.
   * Only these variables get a values-table alias in FROM.
   */
  private Set<String> variablesToBeJoined;

  // Filters associated with the SimpleBGP object
  private List<Filter> filters;

  // Table and its associated position: used to specify the order in which
  // the Basic Triples of a SimpleBGP object are going to be joined.
  private Map<String,Integer> hint0leadPosMap;

  // The SQL generation context.
  private SQLGenContext ctx = null;

  // User specified hint
  private String userHint = "";

  // The set of variables for which the output is expected to be generated from
  // this SimpleBGP object.
  private Set<String> projectVars;

  // The table alias for each variable value i.e. 'RDF_VALUE$' table.
  // varAlias - V1, V2.. etc. for every variables encountered across this SimpleBGP.
  private Map<String,String> varAliases;

  // WITH clause
  private Map<String,String> withMap;

  // Unique id for this SimpleBGP
  private int id;

  // Flag to enable logging of debug information.
  private boolean m_bLog = false;

  // Hint Generator.
  private HintGenerator hintG;

  // SQL hint to be set. Enabled by setting a user hint
  private String sqlHint;

  /**
   * Bit flags from the hint generator. Bit 1 joins the object on the exact column. When bit 2 is
   * clear, the generator's order map is used. Bit 4 puts the basic triples into a WITH clause.
   */
  private int queryOptions = 0;

  /**
   * This is only a default. toSQL always reassigns it before FROM is built.
   */
  private String link_tab = WITH_ALIAS;
  private String subjectCol = "START_NODE_ID";
  private String predicateCol = "P_VALUE_ID";
  private String canonObjCol = "CANON_END_NODE_ID";
  private String exactObjCol = "END_NODE_ID";
  private String values_tab = "MDSYS.RDF_VALUE$";
  private String vname_col = "VALUE_NAME";
  private String vid_col = "VALUE_ID";
  private String vtype_col = "VALUE_TYPE";
  private String prefix_col = "VNAME_PREFIX";
  private String suffix_col = "VNAME_SUFFIX";
  private String litType_col = "LITERAL_TYPE";
  private String langType_col = "LANGUAGE_TYPE";
  private String longLit_col = "LONG_VALUE";;
  /**
   * These suffixes are appended to a variable name to form output column names; variable X yields
   * X$RDFVID. A parent reads a pushed BGP through PBGP.X$RDFVID, so the child's columns must use
   * the same suffixes.
   */
  private String vid_alias = "$RDFVID";
  private String vtype_alias = "$RDFVTYP";
  private String prefix_alias = "$_PREFIX";
  private String suffix_alias = "$_SUFFIX";
  private String litType_alias = "$RDFLTYP";
  private String langType_alias = "$RDFLANG";
  private String longLit_alias = "$RDFCLOB";

  // Pushed BGP
  private SPARQLBGP pushedBGP = null;
  private String pushedBGPAlias = "";
  private boolean hasPushedBGP = false;

  /******************************************************************************
   * Prints a debug message to standard output
   *****************************************************************************/
  private static void log(String str)
  {
    // The newline is printed first, so each message starts on its own line.
    System.out.print("\n");
    System.out.print(str);
  }



  public SimpleBGP(int id,
                   SQLGenContext ctx)
  {
    this.id = id;
    this.ctx = ctx;

    this.bgp = new BasicGraphPattern();

    this.varset = new HashMap<String,String>();

    this.myTrips = new ArrayList<SPARQLTriplesBlock>();

    this.variablesToBeJoined = new HashSet<String>();

    this.filters = new ArrayList<Filter>();

    this.hint0leadPosMap = new HashMap<String,Integer>();

    this.projectVars = new HashSet<String>();

    this.varAliases = new HashMap<String,String>();

    this.withMap = new HashMap<String,String>();

    this.queryOptions = 0;

    // Null means toSQL skips hint generation until addUserHint supplies a value, and sqlHint stays
    // empty.
    userHint = null;

    hintG = new HintZeroHintGenerator(ctx, false);

    sqlHint = "";
  }


  /******************************************************************************
   * Shallow clone of the SimpleBGP object 
   *****************************************************************************/
  public SPARQLBGP shallowClone()
  {
    // Only the triples and the pushed BGP (cloned recursively) are carried over. Filters, project
    // variables and the user hint start empty again.
    SPARQLBGP newBGP = new SimpleBGP(id, ctx);

    for (SPARQLTriplesBlock trip : myTrips)
      newBGP.addTriplesBlock(trip);

    if (hasPushedBGP)
      newBGP.pushBGP(pushedBGP.shallowClone(), pushedBGPAlias);

    return newBGP;
  }

  
  /**
   * A non-null hint turns on hint generation in toSQL; passing null turns it off again.
   */
  public void addUserHint( String userHint )
  {
    this.userHint = userHint;
    hintG.setUserHint( userHint );
  }


  public String getJoinHint( String rightTab, String leftTab )
  {
    return hintG.generateJoinHint(rightTab, leftTab);
  }


  public void addTriplesBlock(SPARQLTriplesBlock trip)
  {
    myTrips.add(trip);
    SimpleNode[] arr = new SimpleNode[3];
    arr[0] = trip.getSubject();
    arr[1] = trip.getPredicate();
    arr[2] = trip.getObject();
    TriplesBlock tb = new TriplesBlock(arr, ctx);
    bgp.addTriplesBlock(tb);
    // varset is rebuilt from all triples in order each time, so a variable's position is always
    // the first one in which it occurs.
    populateFromTBs();
  }


  public int getNumTriples()
  {
    return bgp.numTriples();
  }


  public void addFilter(Filter f)
  {
    this.filters.add(f);
  }


  public void addProjectVars(Set<String> projectVars)
  {
    this.projectVars.addAll(projectVars);
  }


  public void pushBGP(SPARQLBGP pBGP, String alias)
  {
    this.hasPushedBGP = true;
    this.pushedBGP = pBGP;
    this.pushedBGPAlias = alias;
  }


  public boolean needsParentBGPPushDown()
  {
    return hintG.specifiesBGPPushDown(); 
  }


  /******************************************************************************
   * This method populates the from and where clause parts as an array the
   * outer select clause.
   *****************************************************************************/
  public void genOuterSelectComponents(Set<String> wProjectVars, Set<String> allVars, 
                                  Map<String, List<String>> selectArgs,
                                  String[] fromPartArr, String[] whereConsArr)
  {
    // Populate the outer select and from clause for all the 
    // variables involved.
    StringBuffer fromPartsBuf = new StringBuffer("");
    StringBuffer whereConsBuf = new StringBuffer("");
    int vidx = 0;
    // Values aliases V0, V1 and so on follow the set's iteration order. Variables in allVars are
    // inner-joined. The others use an Oracle outer join (+), so rows where the variable is unbound
    // survive with NULLs. Each list has eight entries in a fixed order, keyed by the upper-cased
    // name. An empty set writes empty strings. Non-empty output starts with ", " and " AND ", so
    // the caller can append it as is.
    for (String varNm : wProjectVars)
    {
      // Process the variable here
      String prexpStr = buildVTYPCaseForVar("V" + vidx);

      // Select List
      List<String> vals = new ArrayList<String>(8);
      vals.add("V" + vidx + "." + vname_col);
      vals.add("V" + vidx + "." + vid_col);
      vals.add("V" + vidx + "." + prefix_col);
      vals.add("V" + vidx + "." + suffix_col);
      vals.add(prexpStr);
      vals.add("V" + vidx + "." + longLit_col);
      vals.add("V" + vidx + "." + litType_col);
      vals.add("V" + vidx + "." + langType_col);
      selectArgs.put(varNm.toUpperCase(), vals);

      // Form the From clause
      fromPartsBuf.append(", " + values_tab + " V" + vidx);

      // Form the Where constraint
      if (allVars.contains(varNm))
        whereConsBuf.append(" AND (R."+ varNm + vid_alias + " = V" + vidx + "." + vid_col + ")");
      else
        whereConsBuf.append(" AND (R."+ varNm + vid_alias + " = V" + vidx + "." + vid_col + "(+))");

      vidx++;
    }
    fromPartArr[0] = fromPartsBuf.toString();
    whereConsArr[0] = whereConsBuf.toString();
  }


  public String buildSubQForCLOB(String varName)
  {
    StringBuilder sb = new StringBuilder();
    // The long value is fetched by id only for rows whose prefix column begins with 'ORALL'. All
    // other rows get NULL.
    return  sb.append("(CASE WHEN R.").append(varName).append(prefix_alias)
        .append(" LIKE 'ORALL%' ").append("THEN (SELECT /*+ INDEX(V ")
        .append("C_PK_VID").append(") */ V.").append(longLit_col)
        .append(" FROM ").append(values_tab).append(" V").append(" WHERE V.")
        .append(vid_col).append("=R.").append(varName).append(vid_alias)
        .append(") ").append("ELSE NULL END)").toString();
  }


  public List<Filter> getFilters()
  {
    return this.filters;
  }


  public Set<String> getBGPVars()
  {
    // Returns a copy, so callers may change it. getProjectVars, by contrast, returns the live set.
    return new HashSet<String>(this.varset.keySet());
  }


  public Set<String> getBGPAndPushedVars()
  {
    Set<String> vars = new HashSet<String>(this.varset.keySet());
    if (hasPushedBGP)
      vars.addAll(this.pushedBGP.getBGPAndPushedVars());
    return vars;
  }


  public Set<String> getProjectVars()
  {
    return projectVars;
  }


  public Set<String> getHintVars()
  {
    return hintG.getHintVars();
  }


  /******************************************************************************
   * This method converts the SimpleBGP object into SQL string
   *****************************************************************************/
  public String toSQL() throws RDFException
  {
    // The order of these steps matters. Aliases must exist before the hint generator is given them
    // and before SELECT, FROM and WHERE use them. The join set must be ready before FROM and
    // WHERE. The order map and link_tab must be set before any build call.
    extractVarAliases();

    popVarsToJoin();

    // Generate the hint
    if (userHint != null )
    {
      hintG.setNumTriples( bgp.numTriples() );
      sqlHint = hintG.generateHint();
    }

    queryOptions = hintG.getQueryOptions();
    if ((queryOptions & 2) == 0)
      this.hint0leadPosMap = hintG.getTransOrderMap();

    // A view name takes precedence, and the WITH option is then ignored.
    if (ctx.vmViewName != null)
      link_tab = ctx.vmViewName;
    else
    {
      // Query option 4: basic triples go into a WITH clause
      if ((queryOptions & 4) > 0)
      {
        this.link_tab = WITH_ALIAS;
        this.withMap.put(this.link_tab, this.ctx.basicTriples);
      }
      else
        this.link_tab = this.ctx.basicTriples;
    }

    String withClause = buildWithClause();
    String selBody = buildSelect();
    String from = buildFrom();
    String where = buildWhere();

    return (withClause + selBody + "\n" + from + "\n" + where);
  }


  /******************************************************************************
   * Builds the with clause
   *****************************************************************************/
  public String buildWithClause()
  {
    StringBuffer sb = new StringBuffer("");
    if (withMap != null && !withMap.isEmpty())
    {
      sb.append("WITH ");
      // Loop through the map objects
      boolean isFirst = true;
      // Entries are separated by ",\n". Their order follows the HashMap.
      for (Map.Entry e : withMap.entrySet())
      {
        if (!isFirst)
          sb.append(",\n");
        isFirst = false;
        sb.append((String)e.getKey()).append(" AS ("
                  ).append((String)e.getValue()).append(")");
      }
    sb.append("\n");
    }
    return sb.toString();
  }


  /******************************************************************************
   * Builds the SELECT part of the SQL query
   *****************************************************************************/
  private String buildSelect()
  {
    StringBuffer sb = new StringBuffer("");
    Set<String> childVars = new HashSet<String>();
    if (hasPushedBGP)
      childVars.addAll(this.pushedBGP.getBGPAndPushedVars());

    // A project variable outputs seven columns from its values alias. A non-projected variable
    // that the child also binds takes its id from PBGP. Any other variable takes its id from its
    // first triple column, a join-only column.
    for (String varName : getBGPAndPushedVars())
    {
      String chunk = buildSelectListForVar(varName, childVars);
      GenerateQuery.appendToList(sb, chunk, ",\n", "");
    }

    // Build the context columns
    if ((ctx.contextFlags & 1) > 0)
    {
      // Flag 1: the WHERE clause forces all triples to the same context, so T0's context stands
      // for all of them. Flag 2: COALESCE outputs the first non-null context.
      if (bgp.TBList.size() > 0)
        GenerateQuery.appendToList(sb, " T0.CTXT2 as T0_CTXT2 ", ",\n", "");
      else
        GenerateQuery.appendToList(sb, " NULL as T0_CTXT2 ", ",\n", "");
    } 
    else if ((ctx.contextFlags & 2) > 0)
    {
      StringBuffer ctxExpBuf = new StringBuffer();
      if (bgp.TBList.size() > 1)
      {
        int i = 0;
        ctxExpBuf.append(" COALESCE(T0.CTXT2");

        for (i=1; i < bgp.TBList.size(); i++)
          ctxExpBuf.append(", T" + i + ".CTXT2");

        ctxExpBuf.append(") ");
      }
      else if (bgp.TBList.size() == 1)
        ctxExpBuf.append(" T0.CTXT2 ");
      else
        ctxExpBuf.append(" NULL ");
      
      GenerateQuery.appendToList(sb, ctxExpBuf.toString() + " as T0_CTXT2 ", ",\n", "");
    }

    // An empty select list is replaced by the constant 1 so the SQL stays valid.
    if (sb.length() == 0)
      sb.append(" 1\n");

    return "SELECT " + sqlHint + sb.toString();
  }

  private String buildVTYPCaseForVar(String vAlias)
  {
    StringBuilder sb = new StringBuilder();
    // NULL maps to NULL, 'UR' to 'URI' and 'BN' to 'BLN'; anything else maps to 'LIT'. The NULL
    // branch matters for outer-joined values.
    return  sb.append(" (CASE WHEN ").append(vAlias).append(".")
              .append(vtype_col).append(" IS NULL THEN NULL")
              .append(" WHEN ").append(vAlias).append(".")
              .append(vtype_col).append(" = 'UR' THEN '").append("URI")
              .append("'\n").append(" WHEN ").append(vAlias).append(".")
              .append(vtype_col).append(" = 'BN' THEN '").append("BLN")
              .append("'\n").append(" ELSE '").append("LIT").append("'\n")
              .append("END) ").toString();
  }


  private String buildSelectListForVar(String varName, 
                                       Set<String> childVars)
  {
    StringBuffer sb = new StringBuffer("");

    String vAlias = varAliases.get(varName);
    String prexpStr = buildVTYPCaseForVar(vAlias);
    // Print all the components of the variable
    String[][] arr = new String[7][2];
    arr[0][0] = vAlias + "." + vname_col;
    arr[0][1] = "";
    arr[1][0] = prexpStr; 
    arr[1][1] = vtype_alias; 
    arr[2][0] = vAlias + "." + vid_col;
    arr[2][1] = vid_alias;
    arr[3][0] = vAlias + "." + prefix_col;
    arr[3][1] = prefix_alias;
    arr[4][0] = vAlias + "." + suffix_col;
    arr[4][1] = suffix_alias;
    arr[5][0] = vAlias + "." + litType_col;
    arr[5][1] = litType_alias;
    arr[6][0] = vAlias + "." + langType_col;
    arr[6][1] = langType_alias;

    if (projectVars.contains(varName))
    {
      for (int i=0; i < arr.length; i++)
        GenerateQuery.appendToList(sb, arr[i][0] + " AS " + varName + arr[i][1], ", ", "");
    }
    else if (childVars.contains(varName))
    {
      GenerateQuery.appendToList(sb, PUSHED_BGP_ALIAS + "." + varName + vid_alias + " AS " + varName + vid_alias, ", ", "");
    }
    else //Join only
    {
      GenerateQuery.appendToList(sb, getLocalVIDCol(varName) + " AS " + varName + vid_alias, ", ", "");
    }
    return sb.toString();
  }


  private String getLocalVIDCol(String varName)
  {
    String idvar = "";
    // Uses the first recorded position. The variable must be in varset. Object position always
    // uses the canonical column here, whatever query option 1 says.
    if (varset.get(varName).equalsIgnoreCase("Subject"))
    {
      // We need to pick one start node id type column (one and only one)
      idvar = extractFirstOutgoingEdge(varName);
      idvar += "." + subjectCol;
    }
    else if (varset.get(varName).equalsIgnoreCase("Predicate"))
    {
      idvar = extractFirstTableAlias(varName);
      idvar += "." + predicateCol;
    }
    else
    {
      idvar = extractFirstIncomingEdge(varName);
      idvar += "." + canonObjCol;
    }
    return idvar;
  }


  private String buildFrom()
  {
    StringBuffer sb = new StringBuffer("");
    if (hasPushedBGP)
    {
      // pushedBGPAlias is the source name placed in FROM, and PBGP is its alias.
      GenerateQuery.appendToList(sb, this.pushedBGPAlias + " " + PUSHED_BGP_ALIAS , ", ", "");
    }

    int i = 0;
    for (TriplesBlock trip : bgp.TBList)
    {
      // T<i> must match the "T"+i indices produced by the extract methods.
      GenerateQuery.appendToList(sb, link_tab + " T" + i, ", ", "");
      i++;
    }
    for (String varName: variablesToBeJoined)
    {
      GenerateQuery.appendToList(sb, values_tab + " " + varAliases.get(varName), ", ", "");
    }

    // DUAL keeps a FROM clause valid when there is no triple, values alias or pushed BGP.
    if ( sb.length() == 0 )
      sb.append("DUAL");
    return "FROM " + sb.toString();
  }


  private String buildWhere() throws RDFException
  {
    StringBuffer sb = new StringBuffer("");

    // First handle the constraint to be added to the join variables
    // of the children and this container.
    if (hasPushedBGP)
    {
      // Each variable shared with the child is tied to the child's id column.
      Set<String> thisBGPVars = varset.keySet();
      Set<String> childBGPVars = this.pushedBGP.getBGPAndPushedVars();
      Set<String> commonVars = getCommonVars(thisBGPVars, childBGPVars);
      for (String varName : commonVars)
      {
        String idCol = getLocalVIDCol(varName);
        GenerateQuery.appendToList(sb, PUSHED_BGP_ALIAS + "." + varName + vid_alias + " = " + idCol, " AND\n", "");
      }
    }

    // Each values alias joins to one triple column only. Which one is chosen by the hint order.
    for (String varName: variablesToBeJoined)
    { 
      String table_alias = varAliases.get(varName);
      String position = varset.get(varName);
      if (position.equalsIgnoreCase("Subject"))
      {
        String t_alias = extractFirstOutgoingEdge(varName);
        GenerateQuery.appendToList(sb, table_alias + "." + vid_col + " = " + t_alias + "." + subjectCol, " AND\n", "");
      }//end of if
      if (position.equalsIgnoreCase("Object"))
      {
        String t_alias = extractFirstIncomingEdge(varName);
        String idColumn = canonObjCol;
        // Query option 1: join on the exact object column
        if ((queryOptions & 1) > 0)
          idColumn = exactObjCol;
        GenerateQuery.appendToList(sb, table_alias + "." + vid_col + " = " + t_alias + "." + idColumn, " AND\n", "");
      }//end of if
      if (position.equalsIgnoreCase("Predicate"))
      {
        String t_alias = extractFirstTableAlias(varName);
        GenerateQuery.appendToList(sb, table_alias + "." + vid_col + " = " + t_alias + "." + predicateCol, " AND\n", "");
      }//end of if
    }//end of for

    // Now for all constants:
    int i = 0;
    for (TriplesBlock trip : bgp.TBList)
    {
      int j = 0;
      for (String el :trip.elements)
      {
        // If not a variable
        if (!trip.type[j].equalsIgnoreCase("0"))
        {
          // Need to handle both NULL and non-null values:
          // If BasicTriples constant is passed and it is not in the 
          // values_tab - then make it return no results
          if (j == 1)
          {
            if (el != null)
              GenerateQuery.appendToList(sb, "T" + i + "." + predicateCol + " = " + el, " AND\n", "");
            else
              GenerateQuery.appendToList(sb, "T" + i + "." + predicateCol + BAD_CONST_QUERY, " AND\n", "");
          }
          if (j == 2)
          {
            if (el != null)
              GenerateQuery.appendToList(sb, "T" + i + "." + canonObjCol + " = " + el, " AND\n", "");
            else
              GenerateQuery.appendToList(sb, "T" + i + "." +  canonObjCol + BAD_CONST_QUERY, " AND\n", "");
          }
          if (j == 0)
          {
            if (el != null)
              GenerateQuery.appendToList(sb, "T" + i + "." + subjectCol + " = " + el, " AND\n", "");
            else
              GenerateQuery.appendToList(sb, "T" + i + "." + subjectCol + BAD_CONST_QUERY, " AND\n", "");
          }
        }
        j++;
      }
      i++;
    }// end of outermost for
    //handle joins here
    // join nodes
    for (String var : varset.keySet())
    {
      // BGPelements keys have the form "<name>,<position>". Every incoming triple is tied to one
      // anchor triple, so n triples give n-1 equalities.
      if ( bgp.BGPelements.containsKey(var + ",2") &&
           bgp.BGPelements.get(var + ",2").position.equalsIgnoreCase("Object") &&
           bgp.BGPelements.get(var + ",2").in_degree > 1)
      {
        // Add a join constraint for all the end node ids
        List<String> $list = extractIncomingEdges(var);
        String _tmp = extractFirstIncomingEdge(var);
        for (String _t : $list)
        {
          if (!_t.equals(_tmp))
          {
            GenerateQuery.appendToList(sb, _tmp + "." + canonObjCol + " = " + _t + "." + canonObjCol, " AND\n", "");
          }
        }
      }

      if ( bgp.BGPelements.containsKey(var + ",0") &&
           bgp.BGPelements.get(var + ",0").position.equalsIgnoreCase("Subject") &&
           bgp.BGPelements.get(var + ",0").out_degree > 1)
      {
        // Add a join constraint for all the start node ids
        List<String> $list = extractOutgoingEdges(var);
        String _tmp = extractFirstOutgoingEdge(var);
        for (String _t : $list)
        {
          if (!_t.equals(_tmp))
          {
            GenerateQuery.appendToList(sb, _tmp + "." + subjectCol + " = " + _t + "." + subjectCol, " AND\n", "");
          }
        }
      }

      // Conditionally add join constraint if it is present
      // both as subject and object
      if ( bgp.BGPelements.containsKey(var + ",2") &&
           bgp.BGPelements.containsKey(var + ",0") &&
           bgp.BGPelements.get(var + ",2").in_degree > 0 &&
           bgp.BGPelements.get(var + ",0").out_degree > 0)
      {
        String _tmp1 = extractFirstIncomingEdge(var);
        String _tmp2 = extractFirstOutgoingEdge(var);
        GenerateQuery.appendToList(sb, _tmp1 + "." + canonObjCol + " = " + _tmp2 + "." + subjectCol, " AND\n", "");
      }
    }
    // join predicate position 

    for (String var : varset.keySet())
    {
      // Handle all the predicates that are used in different triple patterns
      if (bgp.BGPelements.containsKey(var + ",1") &&
          bgp.BGPelements.get(var + ",1").occurences > 1)
      {
        List<String> $list = extractAllTableAliases(var);
        String _tmp = extractFirstTableAlias(var);
        for (String _t : $list)
        {
          if (!_t.equalsIgnoreCase(_tmp))
          {
            GenerateQuery.appendToList(sb, _tmp + "." + predicateCol + " = " + _t + "." + predicateCol, " AND\n", "");
          }
        }
      }

      // If the variable is used both as a predicate and a subject in the same query add a join constraint
      // across the predicate position column and the subject position column
      if (bgp.BGPelements.containsKey(var + ",1") && bgp.BGPelements.containsKey(var + ",0")) // out_degree is sure to be greater than 0
      {
        String _tmp1 = extractFirstOutgoingEdge(var);
        String _tmp2 = extractFirstTableAlias(var);
        GenerateQuery.appendToList(sb, _tmp2 + "." + predicateCol + " = " + _tmp1 + "." + subjectCol, " AND\n", "");
      }

      // Conditionally add join constraint if it is present
      // both as predicate and object
      if ( bgp.BGPelements.containsKey(var + ",1") &&
           bgp.BGPelements.containsKey(var + ",2"))
      {
        String _tmp1 = extractFirstIncomingEdge(var);
        String _tmp2 = extractFirstTableAlias(var);
        GenerateQuery.appendToList(sb, _tmp2 + "." + predicateCol + " = " + _tmp1 + "." + canonObjCol, " AND\n", "");
      }

    }

    // handle the context - if sameTerm
    if ((ctx.contextFlags & 1) > 0 && bgp.TBList.size() > 1)
    {
      for (i = 1; i < bgp.TBList.size(); i++)
        GenerateQuery.appendToList(sb, "T0.CTXT2 = T" + i + ".CTXT2 ", " AND\n" , "");
    }
    else if ((ctx.contextFlags & 2) > 0 && bgp.TBList.size() > 1)
    {
      StringBuffer coal = new StringBuffer(" COALESCE(");
      int _i = 0;
      for (_i = 0; _i < bgp.TBList.size(); _i++)
        coal.append("T" + _i + ".CTXT2,");
      coal.append("'RDFCTX$NULLCTX')");
      for (i = 1; i < bgp.TBList.size(); i++)
        GenerateQuery.appendToList(sb, coal.toString() + " = " + "NVL(" + "T" + i + ".CTXT2, " + coal.toString() + ") ", " AND\n", "");
    }

    // Fill in the Filter constraints
    for (Filter f : filters)
    {
      // Filters resolve variables through varAliases. Their non-bound variables are in
      // variablesToBeJoined, so those aliases are present in FROM.
      GenerateQuery.appendToList(sb, f.toSQL(varAliases, this.ctx.funcTypeMap), " AND\n", "");
    }

    // (1=1) keeps the WHERE clause valid when there is no constraint.
    if (sb.length() == 0)
      sb.append("(1=1)");

    return "WHERE " + sb.toString();
  }



  /**************************************************************************************
   * For a BGP : variables to be joined is a union of filter variables and project vars
   *************************************************************************************/
  private void popVarsToJoin()
  {
    variablesToBeJoined = new HashSet<String>();
    variablesToBeJoined.addAll(this.projectVars);
    for(Filter f : this.filters)
      variablesToBeJoined.addAll(f.getfNonBoundVars());
  }

  /******************************************************************************
   * Populates variable set and the position in which the variable is used again by scanning through the triples block.
   *****************************************************************************/
  private void populateFromTBs()
  {
    this.varset = new HashMap<String,String>();
    extractVariables();
  }




  /******************************************************************************
   * To extract variables from the triples block and mark position in which they are used.
   *****************************************************************************/
  private void extractVariables( )
  {
    int i = 0;
    for (TriplesBlock trip : bgp.TBList)
    {
      int j = 0;
      for ( String el : trip.elements )
      {
        if (bgp.BGPelements.get(el + "," + j).type.equalsIgnoreCase("0"))
        {
          // if varset contains the variable as key, do not reassign the term position of the variable.
          // eg (:s ?p ?o . ?p ?q ?r) the variable '?p' appears in the predicate position first and so qualifies as a "Predicate"
          // if varset is reassigned it would be as a "Subject", which is not what we want
          if (!varset.containsKey(el))
            varset.put(el, bgp.BGPelements.get(el + "," + j).position);
        }
        j++;
      }
    }
  }


  private void extractVarAliases()
  {
    this.varAliases = new HashMap<String,String>();
    for (Map.Entry<String,String> ent : this.varset.entrySet())
    {
      String var = ent.getKey();
      String value = ent.getValue();
      // The alias comes from the uniqueId of the element at the variable's recorded position. The
      // hint generator gets the alias only when the upper-cased name is a project variable.
      String pos = "2";
      if( value.equalsIgnoreCase("Subject") )
        pos = "0";
      else if( value.equalsIgnoreCase("Predicate") )
        pos = "1";
      String vId = "V" + bgp.BGPelements.get(var + "," + pos).uniqueId;
      this.varAliases.put(var, vId);
      if (this.hintG != null && projectVars.contains(var.toUpperCase()))
        hintG.addVarAlias(var, vId);
    }
  }



  private List<String> extractIncomingEdges(String name)
  {
    List<String> ll = new ArrayList<String>();
    int i = 0;
    for (TriplesBlock tb : bgp.TBList)
    {
      // Comparison ignores case. The "T"+i index counts every triple, so it lines up with
      // buildFrom.
      if (tb.elements[2] != null && tb.elements[2].equalsIgnoreCase(name))
        ll.add("T" + i);
      i++;
    }
    return ll;
  }


  /**
   * Defaults to the first matching triple in order. When the order map has entries, the alias with
   * the lowest mapped position wins, and aliases missing from the map are skipped. For example,
   * the list [T0, T2] with the map {T2:0, T0:1} gives T2. ll.get(0) throws if no triple holds the
   * name as object.
   */
  private String extractFirstIncomingEdge(String name)
  {
    List<String> ll = extractIncomingEdges(name);
    Integer minIdx = null;
    String tmpS = ll.get(0);

    if (!hint0leadPosMap.isEmpty())
    {
      for (String s : ll)
      {
        Integer testIdx = hint0leadPosMap.get(s.toUpperCase());
        if (testIdx != null)
        {
          if (minIdx == null)
          {
            minIdx = testIdx;
            tmpS = s;
          } 
          else if (testIdx < minIdx)
          {
            minIdx = testIdx;
            tmpS = s;
          }
        }
      }
    }
    return tmpS;
  }


  private List<String> extractOutgoingEdges(String name)
  {
    List<String> ll = new ArrayList<String>();
    int i = 0;
    for (TriplesBlock tb : bgp.TBList)
    {
      if (tb.elements[0] != null && tb.elements[0].equalsIgnoreCase(name))
        ll.add("T" + i);
      i++;
    }
    return ll;
  }


  /**
   * Same selection rule as extractFirstIncomingEdge, applied to subject positions.
   */
  private String extractFirstOutgoingEdge(String name)
  {
    List<String> ll = extractOutgoingEdges(name);
    Integer minIdx = null;
    String tmpS = ll.get(0);

    if (!hint0leadPosMap.isEmpty())
    {
      for (String s : ll)
      {
        Integer testIdx = hint0leadPosMap.get(s.toUpperCase());
        if (testIdx != null)
        {
          if (minIdx == null)
          {
            minIdx = testIdx;
            tmpS = s;
          } 
          else if (testIdx < minIdx)
          {
            minIdx = testIdx;
            tmpS = s;
          }
        }
      }
    }
    return tmpS;
  }


  /**
   * Same selection rule as extractFirstIncomingEdge, applied to predicate positions.
   */
  private String extractFirstTableAlias(String name)
  {
    List<String> ll = extractAllTableAliases(name);
    Integer minIdx = null;
    String tmpS = ll.get(0);

    if (!hint0leadPosMap.isEmpty())
    {
      for (String s : ll)
      {
        Integer testIdx = hint0leadPosMap.get(s.toUpperCase());
        if (testIdx != null)
        {
          if (minIdx == null)
          {
            minIdx = testIdx;
            tmpS = s;
          } 
          else if (testIdx < minIdx)
          {
            minIdx = testIdx;
            tmpS = s;
          }
        }
      }
    }
    return tmpS;
  }


  private List<String> extractAllTableAliases(String name)
  {
    List<String> ll = new ArrayList<String>();
    int i = 0;
    for (TriplesBlock tb : bgp.TBList)
    {
      if (tb.elements[1] != null && tb.elements[1].equalsIgnoreCase(name))
        ll.add("T" + i);
      i++;
    }
    return ll;
  }


  /***************************************************************************
   * Misc methods.
   **************************************************************************/
  public int getId()
  {
    return id;
  }


  public String toString(String prefix)
  {
    return bgp.toString(prefix);
  }


  /**
   * Returns a new set holding the intersection; neither input is changed.
   */
  private  Set<String> getCommonVars(Set<String> s1, Set<String> s2)
  {
    Set<String> s = new HashSet<String>();
    for (String e : s1)
      if (s2.contains(e))
        s.add(e);
    return s;
  }
}
