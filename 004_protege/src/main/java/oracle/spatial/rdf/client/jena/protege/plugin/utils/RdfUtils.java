/*
 * Creates a ModelOracleSem from a name that may carry a network prefix (network#model), choosing
 * the createOracleSemModel overload from that prefix and from JdbcUtils.isDB_19_OrAfter.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.utils;

import oracle.spatial.rdf.client.jena.ModelOracleSem;
import oracle.spatial.rdf.client.jena.Oracle;

public class RdfUtils {
	
	public static ModelOracleSem createOracleSemModel(Oracle oracleDBC, String szModelName) throws Exception{
		if(oracleDBC == null){
			throw new Exception("Oracle object is null.");
		}
		
		if(szModelName == null){
			throw new Exception("Model name is null.");
		}
		
		// A failed version check reports false, which sends MDSYS-prefixed names to the
		// two-argument call.
		boolean is19cDBorAfter = JdbcUtils.isDB_19_OrAfter(oracleDBC.getConnection());
		ModelOracleSem newModel= null;
		
		//create model
		//check if the name has a network prefix or not
		int idx = szModelName.indexOf("#");
		if(idx == -1){
			newModel = ModelOracleSem.createOracleSemModel(oracleDBC, szModelName);
		}
		else{
			// Splits at the first '#': MDSYS#M1 on 19 or later passes owner MDSYS with no network,
			// and NET1#M1 passes the upper-cased user as owner and NET1 as network.
			String modelName = szModelName.substring(idx+1);
			String networkName = szModelName.substring(0, idx);
			if (networkName.equalsIgnoreCase("MDSYS")){
				if(is19cDBorAfter){
			        newModel =ModelOracleSem.createOracleSemModel(oracleDBC, modelName, "MDSYS", null);
			    }
			    else{
			        newModel =ModelOracleSem.createOracleSemModel(oracleDBC, modelName);
			    }
			}
			else{
			        newModel =ModelOracleSem.createOracleSemModel(oracleDBC, modelName, oracleDBC.getConnection().getUserName().toUpperCase(), networkName);
			}
		}
		
		return newModel;
	}
	
}
