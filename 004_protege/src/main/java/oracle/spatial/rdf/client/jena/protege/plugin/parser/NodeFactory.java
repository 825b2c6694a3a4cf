/*
 * Makes Jena blank nodes labelled with a random per-instance UUID prefix plus a counter, and URI
 * nodes in the RDF, RDFS and OWL namespaces. getAnon reads the current label, getNewAnon returns
 * it and then advances the counter, and getNextAnon looks one label ahead without advancing.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.parser;

import java.util.UUID;

import org.apache.jena.graph.Node;

public class NodeFactory {

  private static String ms_szOwl  = "http://www.w3.org/2002/07/owl#";
  private static String ms_szRdf  = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
  private static String ms_szRdfs = "http://www.w3.org/2000/01/rdf-schema#";
    
  private UUID    m_uuid = null;
  private String  m_szLblPrefix;
  private int     m_iNodeID = 0;

  private NodeFactory(UUID uuid) {
        
    m_uuid = uuid; // random UUID keeps blank node labels of different instances apart
    // With counter 0 the first label is this prefix followed by "0".
    m_szLblPrefix = "_:BN_" + m_uuid.toString() + "_";
    m_iNodeID = 0; // just initialise
  }

  public static NodeFactory getInstance() {
    NodeFactory nf = new NodeFactory(UUID.randomUUID());
    return nf;
  }
    
  public Node createAnon(String szLabel) {
      
    // The label is used as given, without the instance prefix or counter.
    Node Anon = org.apache.jena.graph.NodeFactory.createBlankNode(szLabel);
    return Anon;
  }
    
  public Node getAnon() {

    Node Anon = org.apache.jena.graph.NodeFactory.createBlankNode(m_szLblPrefix + m_iNodeID);
    return Anon;
  }

  public Node getNewAnon() {
      
    Node Anon = org.apache.jena.graph.NodeFactory.createBlankNode(m_szLblPrefix + m_iNodeID);
    // Post-increment: on a fresh instance this returns label 0 and leaves the counter at 1.
    m_iNodeID++;
    return Anon;
  }

  public Node getNextAnon() {

    // On a fresh instance this gives label 1, the label the second getNewAnon call returns.
    int iNextNode = m_iNodeID + 1;
    Node Anon = org.apache.jena.graph.NodeFactory.createBlankNode(m_szLblPrefix + iNextNode);
    return Anon;
  }
    
  // Builds a URI node for the RDF, RDFS or OWL namespace; null for any other prefix
  public static Node getNode(String szPrefix, String szSuffix) {
      
    // Upper-casing makes the match case-insensitive, so "owl" and "OWL" both reach the OWL branch.
    String szUriPrefix = szPrefix.toUpperCase();
        
    if (szUriPrefix.equals("RDF")) {
      return org.apache.jena.graph.NodeFactory.createURI(ms_szRdf + szSuffix);
    }
    else if (szUriPrefix.equals("RDFS")) {
      return org.apache.jena.graph.NodeFactory.createURI(ms_szRdfs + szSuffix);
    }
    else if (szUriPrefix.equals("OWL")) {
      return org.apache.jena.graph.NodeFactory.createURI(ms_szOwl + szSuffix);
    }
    else
      return null;
  }
}
