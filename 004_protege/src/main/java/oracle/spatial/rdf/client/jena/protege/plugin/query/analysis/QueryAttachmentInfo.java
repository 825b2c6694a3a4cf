package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

/**
 * This Object will store the information about the data source that will be passed to the Search.
 * Will store the name of the network, models and rulebases.
 *
 */
public class QueryAttachmentInfo {

	/* Name of the network to connect. */
	private String m_NetworkName = null;
	
	/* Names of the data models to attach */
	private String[] m_arrModelNames = new String[0];
	
	/* Names of the Rulebases to attach */
	private String[] m_arrRulesNames = new String[0];


	/**
	 * @param arrModels the arrModels to set
	 */
	public void setModels(String[] arrModels){

		// Copies the entries, so later changes to the caller's array do not reach this object. A
		// null array throws here.
		m_arrModelNames = new String[arrModels.length];
		
		for(int iCount=0; iCount < arrModels.length; iCount++){
			m_arrModelNames[iCount] = arrModels[iCount];
		}

	}

	/**
	 * @param arrRules the arrRules to set
	 */
	public void setRules(String[] arrRules) {
		// Follows the same copying rule as setModels.
		m_arrRulesNames = new String[arrRules.length];
		
		for(int iCount=0; iCount < arrRules.length; iCount++){
			m_arrRulesNames[iCount] = arrRules[iCount];
		}
	}

	/**
	 * @return a copy of the model names
	 */
	public String[] getModels() {
		// Both getters return clones, and the defaults are empty arrays, so callers never receive
		// null or the stored array.
		return m_arrModelNames.clone();
	}

	/**
	 * @return a copy of the rulebase names
	 */
	public String[] getRules() {
		return m_arrRulesNames.clone();
	}

	/**
	 * @return the m_NetworkName
	 */
	public String getNetworkName() {
		// Stays null until a name is set.
		return m_NetworkName;
	}

	/**
	 * @param network the network name to set
	 */
	public void setNetworkName(String network) {
		m_NetworkName = network;
	}

}
