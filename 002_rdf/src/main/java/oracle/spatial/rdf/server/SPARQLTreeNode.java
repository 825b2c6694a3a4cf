package oracle.spatial.rdf.server;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tree node
 */
public interface SPARQLTreeNode {

    /**
     * Join node flag
     */
    static final int JOIN_NODE = 0;

    /**
     * Optional node flag
     */
    static final int OPT_NODE = 1;

    /**
     * Set the node type
     *
     * @param type
     */
    public void setType(int type);

    /**
     * Set the parent node
     * 
     * @param parent
     */
    public void setParent(SPARQLTreeNode parent);

    /**
     * Add a child node
     *
     * @param child
     */
    public void addChild(SPARQLTreeNode child);

    /**
     * Add the RDF triples block
     *
     * @param block
     */
    public void addTriplesBlock(SPARQLTriplesBlock block);

    /**
     * Add the given filter
     *
     * @param filter
     */
    public void addFilter(Filter filter);

    /**
     * Add the given hint
     *
     * @param hint
     */
    public void addUserHint(String hint);

    /**
     * Get the join hint for the given aliases
     *
     * @param leftAlias
     * @param rightAlias
     * @return
     */
    public String getJoinHint(String leftAlias, String rightAlias);

    /**
     * Push the BGP within the node
     *
     * @param bgp
     * @param connectingVar
     */
    public void pushBGP(SPARQLBGP bgp, String connectingVar);

    /**
     * Return true if the node has a pushed BGP which needs a parent push.
     *
     * @return
     */
    public boolean needsParentBGPPushDown();

    /**
     * Add the given set of project vars
     *
     * @param varNames
     */
    public void addProjectVars(Set<String> varNames);

    /**
     * Add the given project vars
     *
     * @param varName
     */
    public void addProjectVar(String varName);

    /**
     * Return true if the node + its children is empty
     *
     * @return
     */
    public boolean isEmpty();

    /**
     * Return true if the node + its BGP, if more than 1 child, contains an
     * empty BGP
     *
     * @return
     */
    public boolean containsEmptyBGP();

    /**
     * Return the set of critical variables which are definitely bound. This
     * list is cumulative for nodes like Join,Opt and Union in the tree.
     *
     * @return
     */
    public Set<String> getDefiniteBoundVars();

    /**
     * Return the set of critical variables which are definitely bound. This
     * list is cumulative for nodes like Join,Opt and Union in the tree. This
     * includes pushed BGPs on the same level.
     *
     * @return
     */
    public Set<String> getDefiniteBoundAndPushedVars();

    /**
     * Get the type of node - Join, Opt or Union
     * 
     * @return
     */
    public int getType();
    
    /**
     * Get the parent
     * 
     * @return
     */
    public SPARQLTreeNode getParent();

    /**
     * Get the child with given index
     *
     * @param index
     * @return
     */
    public SPARQLTreeNode getChild(int index);

    /**
     * Get and remove the child with given index
     *
     * @param index
     * @return
     */
    public SPARQLTreeNode removeChild(int index);

    /**
     * Get the # children
     *
     * @return
     */
    public int getNumChildren();

    /**
     * Return list of local filters
     *
     * @return
     */
    public List<Filter> getLocalFilters();

    /**
     * Return list of non local filters
     *
     * @return
     */
    public List<Filter> getNonLocalFilters();

    /**
     * Return list of all filters - local+nonlocal
     *
     * @return
     */
    public List<Filter> getAllFilters();

    /**
     * Return the set of var names defined by the BGP of the node
     * 
     * @return
     */
    public Set<String> getBGPVars();

    /**
     * Return the set of var names defined by the BGP + pushed vars of the node
     * 
     * @return
     */
    public Set<String> getBGPAndPushedVars();

    /**
     * Return the set of var names defined by the tree node and descendents
     * 
     * @return
     */
    public Set<String> getCumulativeVars();

    /**
     * Return the set of var names defined by the tree node and descendents +
     * the set of pushed vars
     * 
     * @return
     */
    public Set<String> getCumulativeAndPushedVars();

    /**
     * Get the cumulative set of vars used in filters
     * 
     * @return
     */
    public Set<String> getCumulativeFilterVars();

    /**
     * Get the cumulative set of vars used in hints
     * 
     * @return
     */
    public Set<String> getCumulativeHintVars();

    /**
     * Return the set of project variables
     * 
     * @return
     */
    public Set<String> getProjectVars();

    /**
     * Return the SQL components for the outer select. This involves getting the
     * set of actual variables used in the query.
     *
     * @param projectVars
     * @param hintVars
     * @param varAliasMap
     * @param selectCompBuf
     * @param fromCompBuf
     */
    public void genOuterSelectComponents(Set<String> projectVars,
                                         Set<String> hintVars,
                                         Map<String,List<String>> varAliasMap,
                                         String[] selectCompBuf,
                                         String[] fromCompBuf);

    /**
     * Build a subq for exposing CLOB in outer query
     *
     * @param var
     * @return
     */
    public String buildSubQForCLOB(String var);

    /**
     * Get the SQL for this node.
     * 
     * @return
     * @throws RDFException
     */
    public String toSQL() throws RDFException;

    /**
     * Return the String representation of the node
     *
     * @param prefix
     * @return
     */
    public String toString(String prefix);

}
