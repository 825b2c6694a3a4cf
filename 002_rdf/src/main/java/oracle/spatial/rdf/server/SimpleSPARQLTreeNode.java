package oracle.spatial.rdf.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a single node in the SPARQL Tree. It represents a single
 * Basic Graph Pattern in the query, but the BGP may be a BGP that is in the 
 * query as it is specified, or it may be a BGP that is pushed down from an 
 * ancestor node.
 * 
 * The Filter set describes the filter conditions that have to be evaluated at 
 * this point in the query. Filters may apply to any variables that exist in this
 * node or in the node's children.
 */

public class SimpleSPARQLTreeNode implements SPARQLTreeNode 
{
  protected static final String LHS_ALIAS   = "r1";
  protected static final String RHS_ALIAS   = "r2";
  protected static final String MAIN_ALIAS  = "R";


  protected int               type;
  protected SPARQLBGP         myBGP;
  protected List<Filter>      myFilters;                      // Filters define 
                                                              //   any conditions that have
                                                              //   to be applied as
                                                              //   we process this BGP
                                                              //   in the tree.
  protected boolean           pushingMyBGP;                   // Flag set to true
                                                              //   if my BGP will be
                                                              //   pushed down to 
                                                              //   one or more of my
                                                              //   children
  protected String            myBgpWithAlias;                 // Name of the
                                                              //   temporary table 
                                                              //   that my BGP is 
                                                              //   rolled up into during
                                                              //   SQL gen.
  protected boolean           pushingParentBGP;               // Flag set to true
                                                              //   if my parent's BGP
                                                              //   will be pushed down
                                                              //   into one or more of 
                                                              //   my children
  protected String            parentBGPAlias;
  protected SPARQLBGP         parentBGP;
  
  protected SPARQLTreeNode    parent;
  protected List<SPARQLTreeNode> children;                    // children represent
                                                              //   other nodes in the
                                                              //   tree that have to be
                                                              //   joined to this
                                                              //   BGP node during
                                                              //   processing.

  protected Set<String>       projectVars;                    // What does my parent
                                                              //   need for its processing

  protected List<Filter>      localBGPFilters;
  protected List<Filter>      localNonBGPFilters;
  protected List<List<Filter>> childJoinFilters;

  protected Set<String>        			bgpProjectSuperSet;
  protected List<Set<String>>  			childProjectSuperSets; 

  protected String vid_alias = "$RDFVID";
  protected String vtype_alias = "$RDFVTYP";
  protected String prefix_alias = "$_PREFIX";
  protected String suffix_alias = "$_SUFFIX";
  protected String litType_alias = "$RDFLTYP";
  protected String langType_alias = "$RDFLANG";
  protected String longLit_alias = "$RDFCLOB";

  protected SQLGenContext       ctx;

  protected String[]            varProjColumns;

  public SimpleSPARQLTreeNode(int nodeType, SQLGenContext sqlCtx, int nodeId)
  {
    ctx = sqlCtx;
    type = nodeType;
    myBGP = new SimpleBGP(nodeId, sqlCtx);
    myFilters = new ArrayList<Filter>();
    projectVars = new HashSet<String>();
    pushingMyBGP = false;
    // One WITH alias per node id, for example node 5 gives RBGP5.
    myBgpWithAlias = "RBGP" + nodeId;
    pushingParentBGP = false;
    parentBGPAlias = "";
    parentBGP = null;
    parent = null;
    children = new ArrayList<SPARQLTreeNode>();
    localBGPFilters = new ArrayList<Filter>();
    localNonBGPFilters = new ArrayList<Filter>();
    childJoinFilters = new ArrayList<List<Filter>>();
    bgpProjectSuperSet = new HashSet<String>();
    childProjectSuperSets = new ArrayList<Set<String>>();
    // Column suffixes per variable. Index 0 must stay the value id, since joins use it and
    // non-required vars project only that column. Index 1 is the bare variable column.
    varProjColumns = new String[]{vid_alias, "", vtype_alias,
  										prefix_alias, suffix_alias,
										litType_alias, langType_alias};
                                                                                    
  }
  
  public void setType(int nodeType)
  {
	  type = nodeType;
  }
  
  public void setParent(SPARQLTreeNode node)
  {
    parent = node;
  }

  public void addChild(SPARQLTreeNode node)
  {
    children.add(node);
  }

  public void addTriplesBlock(SPARQLTriplesBlock tb)
  {
    myBGP.addTriplesBlock(tb);
  }

  public void addFilter(Filter filter)
  {
    myFilters.add(filter);
  }

  public void addUserHint(String hintStr)
  {
	myBGP.addUserHint(hintStr);
  }

  public String getJoinHint(String lhsAlias, String rhsAlias)
  {
    String results = "";

    // If I have any triples, then I define the hint.  Otherwise
    //   I just reflect the request to my first child.
    //
    if (myBGP.getNumTriples() > 0)
      results = myBGP.getJoinHint(lhsAlias, rhsAlias);
    else
    {
      if (getNumChildren() > 0)
        results = getChild(0).getJoinHint(lhsAlias, rhsAlias);
    }

    return results;
  }

  public void pushBGP(SPARQLBGP newBGP, String bgpWithAlias)
  {
    // PUSH RULE - If I have a BGP and that BGP is not empty,
    //   then assign the pushed BGP to my BGP.  Otherwise,
    //   remember at this level to use this BGP instead of my own 
    //   during query generation.
    //
    if (myBGP.getNumTriples() > 0)
      myBGP.pushBGP(newBGP, bgpWithAlias);
    else
    {
      pushingParentBGP = true;
      parentBGPAlias = bgpWithAlias;
      parentBGP = newBGP;
    }
  }

  public boolean needsParentBGPPushDown()
  {
	boolean results = false;

	// PUSH CHECK - See if this is an empty node or not.  If it
    //   is, then ask the same question of all of my children.
    //   Otherwise, look at my BGP and do what it does.
    //
    if (myBGP.getNumTriples() > 0)
      results = myBGP.needsParentBGPPushDown();
    else
    {
	  for (int i = 0; i < getNumChildren(); i++)
      {
	    if (getChild(i).needsParentBGPPushDown() == true)
	      return true;
	  }
    }

    return results;
  }

  public void addProjectVars(Set<String> vars)
  {
    projectVars.addAll(vars);
  }

  public void addProjectVar(String var)
  {
    projectVars.add(var);
  }

  public boolean isEmpty()
  {
    boolean isEmpty = false;

    // If the parent is a UNION node, this node can't be empty.
    //
    if (getParent() instanceof UnionSPARQLTreeNode)
      isEmpty = false;
    else
    {
      if (getNumChildren() == 0 && (myBGP == null ||
                                    myBGP.getNumTriples() == 0))
        isEmpty = true;
    }

    return isEmpty;
  }
  
  public boolean containsEmptyBGP()
  {
	boolean results = false;

	// Check if my BGP is empty - if so, he's done.
	//   If not, ask all of my children the same
	//   questions.
	//
    if (myBGP == null || myBGP.getNumTriples() == 0)
      results = true;
    else
    {
      for (int i = 0; i < getNumChildren(); i++)
      {
    	if (getChild(i).containsEmptyBGP() == true)
    	{
    	  results = true;
    	  break;
    	}
      }
    }
    
    return results;
  }

  public Set<String> getDefiniteBoundVars()
  {
    Set<String> results = new HashSet<String>();

    // Get the LHS definite bound vars
    //
    results.addAll(getBGPVars());

    for (int i = 0; i < getNumChildren(); i++)
    {
      SPARQLTreeNode child = getChild(i);

      // If my child is an AND node (type 0), then
      //   I need to ask for his definite bound vars.
      //   Otherwise, its like he wasn't there because
      //   any variables in an OPTIONAL node are not bound
      //   for sure.
      //
      if (child.getType() == 0)
	    results.addAll(child.getDefiniteBoundVars());
    }
    
    return results;
  }

  public Set<String> getDefiniteBoundAndPushedVars()
  {
    Set<String> results = new HashSet<String>();

    // Get the LHS definite bound vars
    //
    results.addAll(getBGPAndPushedVars());

    for (int i = 0; i < getNumChildren(); i++)
    {
      SPARQLTreeNode child = getChild(i);

      // If my child is an AND node (type 0), then
      //   I need to ask for his definite bound vars.
      //   Otherwise, its like he wasn't there because
      //   any variables in an OPTIONAL node are not bound
      //   for sure.
      //
      if (child.getType() == 0)
	    results.addAll(child.getDefiniteBoundAndPushedVars());
    }
    
    return results;
  }


  public int getType()
  {
    return type;
  }

  public SPARQLTreeNode getParent()
  {
    return parent;
  }

  public SPARQLTreeNode getChild(int i)
  {
    return children.get(i);
  }

  public SPARQLTreeNode removeChild(int i)
  {
    return children.remove(i);
  }

  public int getNumChildren()
  {
    return children.size();
  }
  
  public List<Filter> getLocalFilters()
  {
	// Walk all of my filters and ones that I can process out of
    //   my BGP and my children right now.
	//
    Set<String> allAvailVars = getCumulativeVars();
    List<Filter> results = new ArrayList<Filter>();
	
    for (Filter f : myFilters)
    {
      // A filter is local when the vars of this subtree cover all of its vars. A filter with no
      // vars is always local.
      if (allAvailVars.containsAll(f.getVars()) == true)
        results.add(f);
    }
    
    return results;
  }
  
  public List<Filter> getNonLocalFilters()
  {
	// Walk all of my filters and any that I can't process out of
    //   my BGP and my children right now.  These are ones that
    //   we push up the tree for our ancestors to handle.
	//
	Set<String> allAvailVars = getCumulativeVars();
	List<Filter> results = new ArrayList<Filter>();
	
	for (Filter f : myFilters)
    {
	  // These are the complement of getLocalFilters and are left for an ancestor's join.
	  if (allAvailVars.containsAll(f.getVars()) == false)
		results.add(f);
	}
	
	return results;
  }

  public List<Filter> getAllFilters()
  {
    return myFilters;
  }

  public Set<String> getBGPVars()
  {
    return myBGP.getBGPVars();
  }

  public Set<String> getBGPAndPushedVars()
  {
    return myBGP.getBGPAndPushedVars();
  }

  public Set<String> getCumulativeVars()
  {
	Set<String> results = new HashSet<String>();
	
	// Walk the tree to get all of the variables that
    //   can be provided by this node.
	//
	for (SPARQLTreeNode child : children)
      results.addAll(child.getCumulativeVars());
	
	// This node's own BGP vars exclude pushed vars. getCumulativeAndPushedVars includes them.
	results.addAll(myBGP.getBGPVars());

	return results;
  }

  public Set<String> getCumulativeAndPushedVars()
  {
	Set<String> results = new HashSet<String>();
	
	// Walk the tree to get all of the variables that
    //   can be provided by this node.
	//
	for (SPARQLTreeNode child : children)
      results.addAll(child.getCumulativeAndPushedVars());
	
	results.addAll(myBGP.getBGPAndPushedVars());

	return results;
  }

  public Set<String> getCumulativeFilterVars()
  {
	Set<String> results = new HashSet<String>();
	
	// Walk the entire tree to get all of the variables
    //   that are used in filters somewhere.
	//
	for (Filter filter : myFilters)
      results.addAll(filter.getfNonBoundVars());
	for (SPARQLTreeNode child : children)
      results.addAll(child.getCumulativeFilterVars());
	
	return results;
  }

  public Set<String> getCumulativeHintVars()
  {
    Set<String> results = new HashSet<String>();

    // First get my hint vars (if any)
    //
    if (myBGP != null)
      results.addAll(myBGP.getHintVars());

    // Now, get all of the hint vars in my children
    //
    for (SPARQLTreeNode child : children)
      results.addAll(child.getCumulativeHintVars());

    return results;
  }
  
  public Set<String> getProjectVars()
  {
	return projectVars;
  }

  public void genOuterSelectComponents(Set<String> outerVars,
		  											Set<String> innerVars,
		  											Map<String, List<String>> varMap,
		  											String[] comps,
		  											String[] vars)
  {
    myBGP.genOuterSelectComponents(outerVars, innerVars, varMap, comps, vars);
  }
  
  public String buildSubQForCLOB(String sourceCol)
  {
    return myBGP.buildSubQForCLOB(sourceCol);
  }

  public String toSQL() throws RDFException 
  {
	StringBuffer tmpBuf = new StringBuffer("");
	
	// STEP 0 - Build all of the variable sets that we will need
	//   for this and any child processing.
	allocateFilters();
	setProjections();
	setPushedBGP();

	// STEP 1 - For all of my children, spit out the query
    //   required to produce the valueids for the variables
    //   in their BGP and join it to what has been built so far.
	//
	String buffer = "";
	String coalesceVars = "";
	String distinctVars = "";
	String onCondition1 = "";
	String alias1 = "";
	String alias2 = "";
	String hint = "";
	String childSql = "";
	Set<String> leftVars = null;
    Set<String> leftDefVars = null;
    Set<String> leftJoinVars = null;
    Set<String> rightVars = null;
    Set<String> rightDefVars = null;
    Set<String> buildDefVars = null;
    boolean badBGP = false;

    int numChildren = getNumChildren();
	
    // Setup the starting state for all of the values
    // that we track during the loop processing.  This
    // will allow us to re-use the same loop update code
    // regardless of where we are.
    //
    if (pushingMyBGP == true)
      buffer = myBgpWithAlias;
    else
      buffer = myBGP.toSQL();
    // Running totals for the left side of the next join. leftDefVars gains only AND children's
    // vars, so ON clauses add IS NULL checks for vars that came from OPTIONAL children.
    leftVars = myBGP.getBGPAndPushedVars();
    leftDefVars = myBGP.getBGPAndPushedVars();
    leftJoinVars = myBGP.getBGPVars();

    // If my BGP was empty, then the joins start out tainted.
    //
    badBGP = (myBGP.getNumTriples() == 0);

  	for (int ii=0; ii < numChildren; ii++)
    {
      SPARQLTreeNode child = getChild(ii);
      alias1 = LHS_ALIAS;
      alias2 = RHS_ALIAS;
      hint = "";

      // Pull whatever as much as we could from the child query
      //   and throw it into the buffer.  Also, grab some of the
      //   other values that we will need to build then next part.
      //
      childSql = child.toSQL();
      buildDefVars = child.getCumulativeAndPushedVars();
      rightDefVars = child.getDefiniteBoundAndPushedVars();
      rightVars = child.getCumulativeVars();
      // The literals must match LHS_ALIAS and RHS_ALIAS, which buildFrom uses for the join.
      hint = child.getJoinHint("r1", "r2");
      // With no triples of its own, the first join has no BGP on its left, so no hint is emitted.
      if (ii == 0 && myBGP.getNumTriples() == 0)
        hint = "";

      // Setup the poison value only if it hasn't already
      //   been set to true via a previous pass becaused
      //   of a sibling being tainted.
      //
      if (badBGP == false)
        badBGP = child.containsEmptyBGP();

	  // Get the select clause, from clause, and on clauses
      coalesceVars = buildSelect(leftVars, buildDefVars, 
                                  childProjectSuperSets.get(ii),
    		                      leftJoinVars, rightVars, 
    		                      alias1, alias2, hint);
      distinctVars = buildFrom(buffer, childSql, child.getType());
      onCondition1 = buildOn(leftVars, buildDefVars, 
                             leftDefVars, rightDefVars,
                             leftJoinVars, rightVars,
                             childJoinFilters.get(ii),
                             badBGP);

      // Roll everything into one big clause.
      //
      buffer = coalesceVars + "\n" +
               distinctVars + "\n" +
               onCondition1;

      // Now, get ready for the next pass.  Only AND children (type 0)
      //   add definitely bound vars.
      //
      leftVars.addAll(buildDefVars);
      leftJoinVars.addAll(rightVars);
      if (child.getType() == 0)
        leftDefVars.addAll(rightDefVars);
    }

    // A wrapping select is needed to apply the remaining filters over the joined result, or to
    // attach the WITH clause. Without either, the join chain is returned as is.
    if (!localNonBGPFilters.isEmpty() || pushingMyBGP)
    {
      String selectClause;
      String firstWith = "";
      String fromClause;
      String buffer2;

      // If we had to push my BGP down into one or more children, then we need to do a
      //   copy of my BGP that contains all of the vars that they need to make things 
      //   to work.  If I have any filters I am handling locally, then I need to do 
      //   some processing over that result.  Otherwise, I am done.
      //
      if (pushingMyBGP)
      {
        // The WITH clause defines myBgpWithAlias, which children that received this BGP refer to
        // by name. It has to come before the select.
        firstWith = buildBGPWith();
        selectClause = buildSelect(leftVars, new HashSet<String>(),
                                   projectVars, leftJoinVars, new HashSet<String>(),
                                   MAIN_ALIAS, "", "");
        fromClause = "FROM (" + buffer + ") " + MAIN_ALIAS;
        buffer2 = buildFinalWhere();

        tmpBuf.append(firstWith);
        tmpBuf.append(selectClause);
        tmpBuf.append("\n");
        tmpBuf.append(fromClause);
        tmpBuf.append("\n");
        tmpBuf.append(buffer2);
      }
      else
      {
        selectClause = buildSelect(leftVars, new HashSet<String>(),
                                   projectVars, leftJoinVars, new HashSet<String>(),
                                   MAIN_ALIAS, "", "");
        fromClause = "FROM (" + buffer + ") " + MAIN_ALIAS;
        buffer2 = buildFinalWhere();

        tmpBuf.append(selectClause);
        tmpBuf.append("\n");
        tmpBuf.append(fromClause);
        tmpBuf.append("\n");
        tmpBuf.append(buffer2);
      }
    }
    else
      tmpBuf.append(buffer);
    	
	return tmpBuf.toString();
  }

  protected Set<String> getCommonVars(Set<String> set1, Set<String> set2)
  {
	Set<String> results = new HashSet<String>();
	
	for (String thisVar : set1)
	{
	  if (set2.contains(thisVar) == true)
		results.add(thisVar);
	}
	
	return results;
  }
  
  protected Set<String> getDistinctVars(Set<String> set1, Set<String> set2)
  {
	Set<String> results = new HashSet<String>();
	
	for (String thisVar : set1)
	{
	  if (set2.contains(thisVar) == false)
	    results.add(thisVar);
	}
	
	return results;
  }

  protected String buildBGPWith() throws RDFException
  {
    StringBuffer buffer = new StringBuffer("");
    
    buffer.append("WITH " + myBgpWithAlias + " AS (\n");
    buffer.append(myBGP.toSQL());
    buffer.append("\n)\n");
    
    return buffer.toString();
  }
  
  protected String buildFinalWhere() throws RDFException
  {
	StringBuffer buffer = new StringBuffer("");

    // Map every variable available in this node to its column
    //   under the main alias.
    //
    Set<String> allAvailVars = getCumulativeVars();
    // With no join vars, every available var maps to R.<var>.
    Map<String, String> columnMap = buildFilterAliasMap(allAvailVars, new HashSet<String>(),
    												   MAIN_ALIAS, "");

    for (Filter f : localNonBGPFilters)
    {
      String filterString = "(" + f.toSQL(columnMap, ctx.funcTypeMap) + ")";
      GenerateQuery.appendToList(buffer, filterString, " AND\n", ""); 
    }

    // The WHERE clause is always emitted, with (1=1) when there are no local non-BGP filters.
    if (buffer.length() == 0)
      buffer.append("(1=1)");
    return "WHERE " + buffer.toString();
  }
  
  protected void allocateFilters()
  {
	localBGPFilters = new ArrayList<Filter>();
	localNonBGPFilters = new ArrayList<Filter>();
	childJoinFilters = new ArrayList<List<Filter>>();

	// Walk all of my filters and determine the ones that
    //   apply only to the variables in my local BGP.
    //   Hang on to the rest.
	//
	Set<String> bgpVars = getBGPVars();
	
	// Local filters split by whether all of their vars come from this node's BGP. Those are handed
	// to the BGP, and the rest are applied after the joins in buildFinalWhere.
	for (Filter f : getLocalFilters())
    {
	  if (bgpVars.containsAll(f.getVars()) == true)
		localBGPFilters.add(f);
	  else
		localNonBGPFilters.add(f);
	}

	// Now, walk the BGP filters and let the BGP itself select
	//   the filters that can be applied directly to its triples.
	//
	for (Filter f : localBGPFilters)
	  myBGP.addFilter(f);		
      
	// Now, walk the list of children and see if you can know
    //   what the join filter requirements are for them.
	//
	int numChildren = getNumChildren();
      
	for (int i = 0; i < numChildren; i++)
	{
	  SPARQLTreeNode child = getChild(i);
	  List<Filter> elements = new ArrayList<Filter>();
        
      // A child's non-local filters need vars from outside its subtree, so they are applied in the
      // ON clause of the join to that child.
      elements.addAll(child.getNonLocalFilters());
      childJoinFilters.add(elements);
	}
  }

  protected void setProjections()
  {
	Set<String> localVars = new HashSet<String>();
	Set<String> ancestorNeeds = null;
	
	int numChildren, i;

	// Walk through my filters and ensure that we get all of the
    //   vars needed to process them locally.
	//
	localVars.addAll(getProjectVars());

    for (Filter f : localNonBGPFilters)
      localVars.addAll(f.getfNonBoundVars());
    
    // Now, walk all of my children and see what they might
    //   need from me in order to evaluate their filter requirements.
    //   If we think that any of them need something from me, then
    //   I need to know about it, and I need the union of what
    //   they all need to keep in their closure.
    //
    numChildren = getNumChildren();
    for (i = 0; i < numChildren; i++)
    {
      Set<String> elements = new HashSet<String>();

      elements.addAll(localVars);
      childProjectSuperSets.add(elements);
    }
    
    ancestorNeeds = new HashSet<String>();
    // Walking backwards, child i gets the non-local filter vars of children i through the last.
    // With three children, child 2's filter vars reach all three sets, but child 0's reach only
    // set 0.
    for (i = numChildren - 1; i >= 0; i--)
    {
      SPARQLTreeNode child = getChild(i);
      List<Filter> childFilters = child.getNonLocalFilters();
      
      // Find all of the filters that my child is going to need
      //   and collect the vars they use.
      //
      for (Filter f : childFilters)
      {
        ancestorNeeds.addAll(f.getfNonBoundVars());
      }
      
      // Set the project require from the children for what it needs and
      //   what it needs to pass down up to another ancestor
      //
      childProjectSuperSets.get(i).addAll(ancestorNeeds);        
    }
    
    // Now, set the vars that my BGP needs to provide to everything here.
    //   We also stash the global information for our BGP project super set
    //   for reference later.
    //
    bgpProjectSuperSet = new HashSet<String>();
    bgpProjectSuperSet.addAll(localVars);
    bgpProjectSuperSet.addAll(ancestorNeeds);
    // The BGP projects only those needed vars it actually binds.
    myBGP.addProjectVars(getCommonVars(bgpProjectSuperSet, myBGP.getBGPVars()));
    
    // Now, walk and set my children with the intersection of
    //   what they need to provide and what I know I need.
    //
    for (i = 0; i < numChildren; i++)
    {
      SPARQLTreeNode child = getChild(i);
      // A child is asked to project only needed vars that its subtree can provide.
      Set<String> commonVars = getCommonVars(childProjectSuperSets.get(i),
    		                                 child.getCumulativeVars());
      
      child.addProjectVars(commonVars);
    }
  }
  
  protected void setPushedBGP()
  {
    // Walk the entire set of my children and see which ones
    //   need to address the BGP that I couldn't really touch.
    //
    for (int i = 0; i < getNumChildren(); i++)
	{
      SPARQLTreeNode child = getChild(i);
      if (child.needsParentBGPPushDown() == true)
      {
        // A child needs to address my BGP, but by extension, my
        //   ancestor needs to address his BGP if my ancestor pushed
        //   it.
        //
        if (pushingParentBGP == true)
          child.pushBGP(parentBGP.shallowClone(), parentBGPAlias);
        else
        {
          // This marks that toSQL must emit this BGP as a WITH clause rather than inline.
          pushingMyBGP = true;
          child.pushBGP(myBGP.shallowClone(), myBgpWithAlias);
        }
      }
    }
  }
  
  protected Map<String, String> buildFilterAliasMap(Set<String> setVars,
		  										    Set<String> joinVars,
		  										    String setAlias,
		  										    String joinAlias)
  {
	Map<String, String> results = new HashMap<String, String>();
	
    // Setup the map so that columns of the join vars
    //   go to the join alias.
    //
    for (String thisVar : joinVars)
      results.put(thisVar, joinAlias + "." + thisVar);

    // Vars that only appear in the set vars go to the set alias.
    //
    Set<String> setOnly = getDistinctVars(setVars, joinVars);

    for (String thisVar : setOnly)
      results.put(thisVar, setAlias + "." + thisVar);

    return results;
  }

  protected String buildSelectForVar(String srcAlias, String var,
		  							 Set<String> requiredVars)
  {
	StringBuffer buffer = new StringBuffer("");
	int max = 0;
	String addStr;

	// Only the value id is provided unless the var is required;
    //   then all of the projection columns are brought down.
    //
    if (requiredVars.contains(var) == true)
      max = varProjColumns.length;
    else
      max = 1;

    for (int i = 0; i < max; i++)
    {
      addStr = srcAlias + "." + var + varProjColumns[i] + " AS " + var + varProjColumns[i];
      GenerateQuery.appendToList(buffer, addStr, ", ", ""); 
    }

    return buffer.toString();
  }

  protected String buildCoalesceForVar(String lhsAlias, String rhsAlias, String var,
		  									Set<String> lhsReqVars,
		  									Set<String> rhsReqVars)
  {
	StringBuffer buffer = new StringBuffer("");
	int max = 0;
	int flag = 0;
	String addStr;

	// Only the value id is provided unless the var is required on
    //   either side; then all of the projection columns are brought
    //   down, coalesced only when both sides require them.
    //
    if (lhsReqVars.contains(var))                           
      flag += 1;
    if (rhsReqVars.contains(var))
      flag += 2;
    
    if ((flag & 3) > 0)
      max = varProjColumns.length;
    else
      max = 1;

     // Bit 1 of flag means the left side requires the var and bit 2 the right side, so (flag & 3)
     // > 2 holds only when both do. The value id column (index 0) is always coalesced. For a var
     // required only on the right (flag 2), the other six columns come from the right alias alone.
     for (int i = 0; i < max; i++)
     {
       if (i == 0 || (flag & 3) > 2)
       {
         addStr = "COALESCE (" + lhsAlias + "." + var + varProjColumns[i] + ", " +
        		 				 rhsAlias + "." + var + varProjColumns[i] + ") " +
        		                 "AS " + var + varProjColumns[i];
         GenerateQuery.appendToList(buffer, addStr, ", ", "");
       }
       else if ((flag & 1) > 0)
       {
        addStr = lhsAlias + "." + var + varProjColumns[i] + " AS " + var + varProjColumns[i];
        GenerateQuery.appendToList(buffer, addStr, ", ", "");
       } 
       else
       {
        addStr = rhsAlias + "." + var + varProjColumns[i] + " AS " + var + varProjColumns[i];
        GenerateQuery.appendToList(buffer, addStr, ", ", "");
       }
     }

     return buffer.toString();
  }
  
  protected String buildSelect(Set<String> alias1Vars, Set<String> alias2Vars, 
  								Set<String> projectVars,
  								Set<String> alias1ReqVars, Set<String> alias2ReqVars,
  								String alias1, String alias2, String hint)
  {
    StringBuffer buffer = new StringBuffer("");

    // Build up my left-only of the intersection, projecting all columns
    //   for the vars that are required.
    //
    Set<String> leftOnly = getDistinctVars(alias1Vars, alias2Vars),
                commonVars = getCommonVars(alias1Vars, alias2Vars),
                rightOnly = getDistinctVars(alias2Vars, alias1Vars),
                projVarsRight = getCommonVars(projectVars, alias1ReqVars),
                projVarsLeft = getCommonVars(projectVars, alias2ReqVars);

    for (String thisVar : leftOnly)
    {
      String addStr = buildSelectForVar(alias1, thisVar, projVarsRight);
      GenerateQuery.appendToList(buffer, addStr, ",\n", ""); 
    }

	// Build up my common vars so that they can be rolled up into one.
    //
    for (String thisVar : commonVars)
    {
      String addStr = buildCoalesceForVar(alias1, alias2, thisVar, projVarsRight, projVarsLeft);
      GenerateQuery.appendToList(buffer, addStr, ",\n", "");
    }

	// Do the same thing for my right vars.
    //
    for (String thisVar : rightOnly)
    {
      String addStr = buildSelectForVar(alias2, thisVar, projVarsLeft);
      GenerateQuery.appendToList(buffer, addStr, ",\n", ""); 
    }
    
    if ((ctx.contextFlags & 3) > 0)
    {
      // An empty alias2 marks the single-source final select, where there is no second T0_CTXT2
      // column to nvl against.
      if (alias2.equals(""))
        GenerateQuery.appendToList(buffer, " " + alias1 + ".T0_CTXT2 as T0_CTXT2 ", ",\n ", "");
      else
        GenerateQuery.appendToList(buffer, " nvl(" + alias1 + ".T0_CTXT2, " + alias2 + ".T0_CTXT2) as T0_CTXT2 ", ",\n ", "");
    }
    
    // With no vars and no context column the select list would be empty, so a constant 1 keeps the
    // SQL valid.
    if (buffer.length() == 0)
      buffer.append("1\n");
    return "SELECT " + hint + " " + buffer.toString();
  }
  
  protected String buildFrom(String lhsTableSql, String rhsTableSql, int type)
  {
    String joinType = "INNER JOIN";

    // OPTIONAL children (type 1) are outer joined
    if (type == 1)
      joinType = "LEFT OUTER JOIN";
    
    return "FROM (" + lhsTableSql + ") " + LHS_ALIAS + "\n" + 
           joinType + "\n" + "(" + rhsTableSql + ") " + RHS_ALIAS;
  }

  protected String buildOn(Set<String> leftVars, Set<String> rightVars, 
		                   Set<String> leftDefiniteVars, Set<String> rightDefiniteVars,
		  			       Set<String> leftBGPPushedVars, Set<String> rightBGPPushedVars,
		                   List<Filter> joinFilters,
		  			       boolean badBGP) throws RDFException
  {
    StringBuffer buffer = new StringBuffer("");
    String onClause;

    Set<String> commonVars = getCommonVars(leftVars, rightVars);
    
    for (String thisVar : commonVars)
    {
      onClause = "(" + LHS_ALIAS + "." + thisVar + vid_alias + " = " +
                       RHS_ALIAS + "." + thisVar + vid_alias;

      // As long as the join isn't only on definitely bound variables,
      //   I have to check the null case.
      //
      if (leftDefiniteVars.contains(thisVar) == false)
        onClause += " OR " + LHS_ALIAS + "." + thisVar + vid_alias + " IS NULL";
      if (rightDefiniteVars.contains(thisVar) == false)
        onClause += " OR " + RHS_ALIAS + "." + thisVar + vid_alias + " IS NULL";
      onClause += ")";
      GenerateQuery.appendToList(buffer, onClause, " AND\n", ""); 
    }

    // Comparing coalesce(r1, r2, sentinel) with coalesce(r2, r1, sentinel) is true when either
    // side's context is null or both match, so rows without a context still join. The literal
    // r1/r2 must stay in step with LHS_ALIAS and RHS_ALIAS.
    if ((badBGP && (ctx.contextFlags & 3) > 0) || (ctx.contextFlags & 2) > 0)
      GenerateQuery.appendToList(buffer, "(coalesce(r1.T0_CTXT2,r2.T0_CTXT2,'RDFCTX$NULLCTX') = coalesce(r2.T0_CTXT2,r1.T0_CTXT2,'RDFCTX$NULLCTX'))", " AND\n", "");
    else if ((ctx.contextFlags & 1) > 0)
      GenerateQuery.appendToList(buffer, "(r1.T0_CTXT2 = r2.T0_CTXT2)", " AND\n", "");

    // Map the right side vars to the right alias and the remaining
    //   left side vars to the left alias for the join filters.
    //
    Map<String, String> columnMap = buildFilterAliasMap(leftBGPPushedVars, rightBGPPushedVars,
    												   	LHS_ALIAS, RHS_ALIAS);

    for (Filter f : joinFilters)
    {
      String filterString = "(" + f.toSQL(columnMap, ctx.funcTypeMap) + ")";
      GenerateQuery.appendToList(buffer, filterString, " AND\n", ""); 
    }

    // No common vars, context or filters would leave the ON clause empty, so (1=1) is used and the
    // join becomes a cross product.
    if (buffer.length() == 0)
      buffer.append("(1=1)");
    return "ON (" + buffer.toString() + ")";
  }

  
  public String toString(String indent)
  {
	String result = indent + this.getClass().getName() + ": Type [" + type + "]\n";

	result += indent + "BGP: \n";
	
	result += myBGP.toString(indent) + "\n";

	for (Filter filter : myFilters)
	  result += filter.toString(indent) + "\n";
    
    for (SPARQLTreeNode node : children)
      result += node.toString(indent + "  ") + "\n";    

    return result;
  }
}
