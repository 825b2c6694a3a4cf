package oracle.spatial.rdf.server;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents a group of SPARQL triples blocks and expands out and caches them.
 */
public interface SPARQLBGP {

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
     * Add the given set of triples
     *
     * @param block
     */
    public void addTriplesBlock(SPARQLTriplesBlock block);

    /**
     * Return the number of triples. Only works after all triples have been
     * added.
     *
     * @return
     */
    public int getNumTriples();

    /**
     * Add the given filter
     *
     * @param filter
     */
    public void addFilter(Filter filter);

    /**
     * Add the given set of project vars
     *
     * @param vars
     */
    public void addProjectVars(Set<String> vars);

    /**
     * Push the given BGP with the variable. Usually FILTER EXISTS
     *
     * @param bgp
     * @param connectingVar
     */
    public void pushBGP(SPARQLBGP bgp, String connectingVar);

    /**
     * Return true if the BGP is a filter exists in which case the parent BGP
     * needs to move in.
     *
     * @return
     */
    public boolean needsParentBGPPushDown();

    /**
     * Return the SPARQLBGP which serves as a shallow clone of this. A shallow
     * clone means the set of variables and cached structures are not copied
     * over in the new SPARQLBGP. This is useful when we need to copy everything
     * except a part of the BGP.
     *
     * @return
     */
    public SPARQLBGP shallowClone();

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
     * Return the filters for this BGP
     * 
     * @return
     */
    public List<Filter> getFilters();

    /**
     * Return the set of var names defined by the BGP
     * 
     * @return
     */
    public Set<String> getBGPVars();

    /**
     * Return the set of var names defined by the BGP + pushed vars
     * 
     * @return
     */
    public Set<String> getBGPAndPushedVars();

    /**
     * Return the set of project variables
     * 
     * @return
     */
    public Set<String> getProjectVars();

    /**
     * Return the set of hint variables
     * 
     * @return
     */
    public Set<String> getHintVars();

    /**
     * Get the SQL for this BGP.
     * 
     * @return
     * @throws RDFException
     */
    public String toSQL() throws RDFException;

    /**
     * Return the String representation of the BGP
     *
     * @param prefix
     * @return
     */
    public String toString(String prefix);
    
}
