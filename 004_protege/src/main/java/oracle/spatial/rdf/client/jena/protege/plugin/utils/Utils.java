/*
 * Turns model names of the form network#model into a network list or a network-to-models table,
 * with MDSYS as the default network. It also applies proxy settings either to the JVM system
 * properties or to a comma-joined entry written through NyxConfigManager.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import oracle.spatial.rdf.client.jena.protege.NyxConfigManager;

public class Utils {
	/**
	 * Example: N1#A, N1#B and C give N1 then MDSYS; names without '#' add nothing, and a null list
	 * gives an empty list without MDSYS.
	 */
	public static List<String> extractNetworksFromModelNames(List<String> models){
		ArrayList<String> networks = new ArrayList<String>();
		if(models != null){
			for(int i = 0; i < models.size(); i++){
				String model = models.get(i);
				int idx = model.indexOf("#");
				if(idx > -1){
					String netName = model.substring(0, idx);
					if(!networks.contains(netName)){
						networks.add(netName);
					}
				}
			}
			
			// Add default network as well.
			if(!networks.contains("MDSYS")){
				networks.add("MDSYS");
			}
		}
		
		return networks;
	}
	
	/**
	 * Example: N1#A and B give N1 mapped to [A] and MDSYS mapped to [B]; duplicate model names are
	 * kept, and Hashtable keeps no order.
	 */
	public static Hashtable<String, List<String>> convertModelNamesIntoNetworkHash(List<String> models){
		Hashtable<String, List<String>> networkModels = new Hashtable<String, List<String>>();
		if(models != null){
			for(int i = 0; i < models.size(); i++){
				String model = models.get(i);
				String modelName = null;
				String netName = null;
				int idx = model.indexOf("#");
				if(idx == -1){
					netName = "MDSYS";
					modelName = model;
				}
				else{
					netName = model.substring(0, idx);
					modelName = model.substring(idx+1);
				}
				// The cast holds because only ArrayList values are put into this table.
				ArrayList<String> netModels = (ArrayList<String>)networkModels.get(netName);
				if(netModels == null){
					netModels = new ArrayList<String>();
					networkModels.put(netName, netModels);
				}
				netModels.add(modelName);
			}
		}
	
		return networkModels;
	}
	
	// Update system properties.
	public static void updateSystemProxySettings(boolean proxySet, String proxyHost, String proxyPort){
		Properties p = new Properties();
		p.putAll( System.getProperties() );
	    // Properties are set only when the flag is on and both values are non-null; otherwise all
	    // three keys are removed, and the copied set then replaces the system properties as a
	    // whole.
	    if(proxySet && proxyHost != null && proxyPort != null){
	        p.put("proxySet", "true");
	        p.put("proxyHost" , proxyHost);
	        p.put("proxyPort" , proxyPort);
	    }
	    else{
	    	p.remove("proxySet");
	    	p.remove("proxyHost");
	    	p.remove("proxyPort");
	    }
	    
	    System.setProperties( p );
	}
	
	public static void updateProxySettingsConfigFile(boolean useProxy, String proxyHost, String proxyPort){
		String szResult = "";
		if(useProxy){
			szResult += "true";
		}
		else{
			szResult += "false";
		}
		// Builds for example true,host,80; a null host or port is written as the text null.
		szResult += "," + proxyHost;
		szResult += "," + proxyPort;
		
		NyxConfigManager nyx = new NyxConfigManager();
		nyx.createConfigFile("proxysettings", szResult);
	}

}
