/*
 * Empty class with no fields or methods.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.gateway;

public class GatewayModel {
}
