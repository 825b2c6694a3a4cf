/*
 * Builds an OracleNoSqlConnection from the host name, store name and port strings found on a
 * connection description resource. The assembler and mode arguments are not used.
 */
package oracle.rdf.kv.client.jena.assembler;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.util.graph.GraphUtils;

import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * assembler for connection context (e.g. Oracle NoSql Database) 
 * using a class that implements Assembler
 * 
 */
class ConnectionAssemblerNoSql extends AssemblerBase
{
	static SimpleLog ms_log = SimpleLog.getLog(ConnectionAssemblerNoSql.class);

	@Override
	public OracleNoSqlConnection open(Assembler a, Resource root, Mode mode)
	{
		Resource graphRoot = root;
		String strHostName = GraphUtils.getAsStringValue(graphRoot, AssemblerVocabNoSql.pHostName);
		String strStoreName = GraphUtils.getAsStringValue(graphRoot, AssemblerVocabNoSql.pStoreName);
		String strHostPort = GraphUtils.getAsStringValue(graphRoot, AssemblerVocabNoSql.pHostPort);
	
		if ( ms_log.isDebugEnabled())
			ms_log.debug("open: ", strHostName + " " +strStoreName + " " + strHostPort);

		// The argument order is store name first, then host name and port, which differs from the
		// order the values are read.
		return OracleNoSqlConnection.createInstance(strStoreName, strHostName, strHostPort);
	}
}
