/*
 * Declares the QueryPrefixLogic class, which has no fields or methods.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

public class QueryPrefixLogic {

}
