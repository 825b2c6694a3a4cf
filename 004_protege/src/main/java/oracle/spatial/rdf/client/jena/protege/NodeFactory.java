/*
 * Builds Jena graph nodes: blank nodes labelled from a per-factory random UUID plus a counter, and
 * URIs in the RDF, RDFS or OWL namespaces.
 */
package oracle.spatial.rdf.client.jena.protege;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.AnonId;

import java.util.UUID;

public class NodeFactory
{
	private static String ms_szOwl = "http://www.w3.org/2002/07/owl#";
	private static String ms_szRdf = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static String ms_szRdfs = "http://www.w3.org/2000/01/rdf-schema#";
	
	private UUID m_uuid = null;
	private String m_szLblPrefix;
	/**
	 * Counter appended to the label prefix; only getNewAnon advances it. From a fresh factory,
	 * getAnon and getNewAnon both give suffix 0; after that, getAnon gives 1 and getNextAnon gives
	 * 2.
	 */
	private int m_iNodeID = 0;
	
	private NodeFactory(UUID uuid)
	{
		m_uuid = uuid;
		m_szLblPrefix = "_:BN_" + m_uuid.toString() + "_";	
		m_iNodeID = 0;
	}
	
	public static NodeFactory  getInstance()
	{
		// Each call makes a new factory with its own UUID, so labels from two factories never
		// share a prefix.
		return new NodeFactory(UUID.randomUUID());
	}
	
	public Node createAnon(String szLabel)
	{
		return Node.createAnon(AnonId.create(szLabel));
	}
	
	public Node getAnon()
	{
		return Node.createAnon(AnonId.create(m_szLblPrefix + m_iNodeID));		
	}
	
	public Node getNewAnon()
	{
		Node i_nd = Node.createAnon(AnonId.create(m_szLblPrefix + m_iNodeID));
		
		m_iNodeID++;
		
		return i_nd;
	}
	
	public Node getNextAnon()
	{
		return Node.createAnon(AnonId.create(m_szLblPrefix + (m_iNodeID+1)));
	}	

	/**
	 * Matches szNS case-insensitively against RDF, RDFS and OWL and appends szValue to that
	 * namespace; any other prefix returns null.
	 */
	public static Node getNode(String szNS, String szValue)
	{
		String szUPNS = szNS.toUpperCase();
		
		if(szUPNS.equals("RDF"))
			return Node.createURI(ms_szRdf + szValue);
		else if(szUPNS.equals("RDFS"))
			return Node.createURI(ms_szRdfs + szValue);
		else if(szUPNS.equals("OWL"))
			return Node.createURI(ms_szOwl + szValue);
		
		
		return null;
	}

	
}
