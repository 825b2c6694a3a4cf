package oracle.spatial.rdf.server;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *  Implements the Union node for SPARQL queries.
 */
public class UnionSPARQLTreeNode extends SimpleSPARQLTreeNode 
		implements SPARQLTreeNode
{
    /**
     * Filled by toSQL before any select list is built, because buildSelectForUnion iterates it.
     * Sorting gives every branch the same column order, which UNION ALL needs since it matches
     * columns by position.
     */
    private SortedSet<String> sortedVars;


    /** The leaf node BGP we need to push */
    private SPARQLBGP pushedBGP = null;
    /**
     * Guards setPushedBGP; pushedBGP stays null until pushBGP is called.
     */
    private boolean hasPushedBGP = false;
    private String pushedBGPAlias = "";


    public UnionSPARQLTreeNode(int parameterMask, SQLGenContext ctx, 
                                int whichQueryType)
    {
        /* Call  the superclass constructor */

        super(parameterMask, ctx, whichQueryType);

    }

    public String getJoinHint(String eqToFirstVar, String eqToSecondVar)
    {
        String joinHint = "";

        // The first branch's hint stands for the whole union. With no children the hint is empty.
        if (getNumChildren() > 0)
            joinHint = getChild(0).getJoinHint(eqToFirstVar, eqToSecondVar);

        return joinHint;
    }

    /**
     * Sets the BGP which is pushed down.
     */
    public void pushBGP(SPARQLBGP b, String alias)
    {
        pushedBGP = b;
        hasPushedBGP = true;
        pushedBGPAlias = alias;
    }

    /**
     * Indicates whether a push-down of the BGP qualifier is needed during
     * SQL generation.
     */
    public boolean needsParentBGPPushDown()
    {
        boolean bNeedsPushDown = false;

        for (int count = 0; count < getNumChildren(); count++) {
            SPARQLTreeNode child = (SPARQLTreeNode)getChild(count);
            if (child.needsParentBGPPushDown()) {
                bNeedsPushDown = true;
                break;
            }
        }

        return bNeedsPushDown;
    }

    public Set<String> getDefiniteBoundVars()
    {
        Set<String> definiteVars = new HashSet<String>();

        definiteVars.addAll(getCumulativeVars());

        for (int count = 0; count < getNumChildren(); count++) {
            SPARQLTreeNode child = (SPARQLTreeNode)getChild(count);
            // Starts from this node's variables and narrows them by each child's set through
            // getCommonVars. With no children, the result is this node's own variable set.
            definiteVars = getCommonVars(definiteVars, 
                                                child.getDefiniteBoundVars());
        }

        return definiteVars;
    }

    public Set<String> getDefiniteBoundAndPushedVars()
    {
        Set<String> definiteVars = new HashSet<String>();

        definiteVars.addAll(getCumulativeAndPushedVars());

        for (int count = 0; count < getNumChildren(); count++) {
            SPARQLTreeNode child = (SPARQLTreeNode)getChild(count);
            definiteVars = getCommonVars(definiteVars, 
                                           child.getDefiniteBoundAndPushedVars());
        }

        return definiteVars;
    }

    public boolean isEmpty()
    {
        // A union is never reported empty, even with no children.
        return false;
    }


    // True if any of the children contains an empty BGP.
    public boolean containsEmptyBGP()
    {
        for (int count = 0; count < getNumChildren(); count++) {
            SPARQLTreeNode child = (SPARQLTreeNode)getChild(count);

            if (child.containsEmptyBGP())
                return true;
        }

        return false;
    }
    /**
     * Returns the SQL associated with the subtree constructed
     * by this node.  The process involves generating SQL for children
     * and combining them with UNION ALL.
     *
     * @@pre: The necessary parts of the SPARQL subtree have already been
     *                 collected.
     *
     * @@post: The node returns with a fairly complete SQL structure.
     */
    public String toSQL() throws RDFException
    {
        StringBuffer retSQL = new StringBuffer("");
        
        // Filters, projections and the pushed qualifier are set before any child's toSQL runs
        // below, so each child generates its SQL with them already in place.
        allocateFilters();       // Allocate the available filters
                                 // from the parent. 

        // Set the projections
        setProjections();

        // If there is a parent qualifier pass it down the tree
        setPushedBGP();

        // Must be filled before the first buildSelectForUnion call below. The TreeSet order is the
        // shared column order for all branches and for the outer select list.
        sortedVars = new TreeSet<String>();
        sortedVars.addAll(getCumulativeAndPushedVars());

        // Create the union of the children SQL.  This will be made up of the
        // SELECT clauses + FROM clauses of the children

        String newSQL = "";
        String oldSQL = "";
        String projList = "";
        String stats = null;
        int    numIter = getNumChildren();

        if (numIter > 0) {
            SPARQLTreeNode child = (SPARQLTreeNode)getChild(0);
            projList = buildSelectForUnion(child.getCumulativeAndPushedVars());
            // Each branch is wrapped as a subquery aliased R so that the "R." column references in
            // its select list resolve.
            newSQL = "(" + projList + "\n" + "FROM (" 
                         + child.toSQL() + ") " + "R" + ")";
            oldSQL = newSQL;
        }
        
        // Later branches are appended with UNION ALL, so rows that appear in more than one branch
        // are kept.
        for (int count = 1; count < numIter; count++) {
            SPARQLTreeNode child = (SPARQLTreeNode)getChild(count);
            projList = buildSelectForUnion(child.getCumulativeAndPushedVars());
            newSQL = oldSQL + "\n" + "UNION ALL\n"
                            + "(" + projList + "\n" + "FROM ("
                                  + child.toSQL() + ") " 
                                  + "R" + ")";
            oldSQL = newSQL;
        }

        // With no children there is no union, so this placeholder keeps the outer FROM clause
        // valid.
        if (newSQL.equals(""))
            newSQL = "SELECT 1 FROM DUAL";

        // Now create the second-level select list 

        String projDef = "";
        String fromClause = "";
        String whereClause = "";
        
        projDef = buildSelectForUnion(getCumulativeAndPushedVars());

        // build the FROM clause over the union
        fromClause = "FROM (" + newSQL + ") " + "R";

        whereClause =  "WHERE (1=1)";

        retSQL.append(projDef);
        retSQL.append("\n");
        retSQL.append(fromClause);
        retSQL.append("\n");
        retSQL.append(whereClause);

        return retSQL.toString();
    }

    
    /**
     * Pushes the current qualifier from the parent, if any, to the
     * children that need it.
     */
    protected void setPushedBGP() 
    {
        if (hasPushedBGP) {
            for (int count = 0; count < getNumChildren(); count++) {
                SPARQLTreeNode child = (SPARQLTreeNode)getChild(count);

                // Only children that ask for the qualifier receive it, each through its own
                // shallowClone() call on the stored BGP.
                if (child.needsParentBGPPushDown())
                    child.pushBGP(pushedBGP.shallowClone(), 
                                  pushedBGPAlias);
            }
        }
    }

    /**
     *  Generates the initial select clause for the ultra-level SQL for the
     *  UNION   
     */
    private String buildSelectForUnion(Set<String> projectVars)
    {
        StringBuffer projs = new StringBuffer("");
        String in = "";

        for (String var : sortedVars) {

            // A variable this branch does not bind still gets a column, filled with NULL. This
            // keeps every branch the same width. For example, with sortedVars {x, y}, a branch
            // binding only x emits x's columns and then NULL columns for y.
            if (projectVars.contains(var)) {
                // Include the real variable
                GenerateQuery.appendToList(projs, 
                                buildSelectForVar("R", var, 
                                                  this.projectVars),  
                                                   ",\n", in);
            } else {
                // Add nulls
                GenerateQuery.appendToList(projs, 
                                buildNullSelectForVar("R", 
                                                      var, this.projectVars),
                                                      ",\n", in);
            }
        }

        // context flags 1 and 2 select graph data
        if (((ctx.contextFlags & 1) > 0) ||
            ((ctx.contextFlags & 2) > 0)) {
            // Either context flag bit 1 or bit 2 adds the T0_CTXT2 column. It is added in every
            // branch and in the outer list alike, so the widths still match.
            GenerateQuery.appendToList(projs, 
                          " R.T0_CTXT2 as T0_CTXT2 ",
                "," + "\n" + " ", "");
        }

        // With no variables and no context column, the select list becomes "SELECT 1".
        if (projs.length() == 0) {
            // There were no projectVars, so we need to produce some values
            projs.append("1" + "\n");
        }

        projs.insert(0, "SELECT ");

        return projs.toString();
    }

    /**
     * Generates NULL columns for the given variable
     */
    private String buildNullSelectForVar(String tableAlias, String varName, 
                                         Set<String> projectVars)
    {
        StringBuffer retSQL = new StringBuffer("");
        int begin = 0;
        int end   = 0;

        // A projected variable needs all seven varProjColumns entries as NULLs. A non-projected
        // one needs only the first, matching the columns buildSelectForVar would emit.
        if (projectVars.contains(varName)) // Use all columns
            end = 7;
        else
            end = 1;

        for (int type = begin; type < end; type++) {
            GenerateQuery.appendToList(retSQL, 
                                       "NULL AS " + varName + varProjColumns[type],
                                       ", ", "");
        }

        return retSQL.toString();
    }

}
