/*
 * Builds a Dataset over a whole Oracle NoSQL store, optionally attaching inference rule bases. The
 * connection must be supplied through setOracleNoSqlConnection before open, as
 * DatasetAssemblerNoSql does. open collects rule base IDs into an Attachment.
 * constructDatasetGraph then creates an OracleGraphNoSql and a DatasetGraphNoSql from it, which
 * open wraps as a Dataset.
 */
package oracle.rdf.kv.client.jena.assembler;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.util.graph.GraphUtils;

import java.util.ArrayList;
import java.util.List;

import oracle.rdf.kv.client.jena.Attachment;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * DatasetGraphAssemblerNoSql 
 * Assembler for Oracle Dataset Graph 
 * 
 */
class DatasetGraphAssemblerNoSql extends AssemblerBase
{
	static SimpleLog ms_log = SimpleLog.getLog(DatasetGraphAssemblerNoSql.class);
	
	/** Oracle NoSQL Database Connection */
	private OracleNoSqlConnection m_noSqlConn = null;
	
	/** construct datasetgraph object */
	DatasetGraphNoSql constructDatasetGraph(OracleNoSqlConnection noSqlConn, Attachment attachment)
	{
		ms_log.debug("constructDatasetGraph: started");
		
		try {
			
			ms_log.debug("constructDatasetGraph: create default graph");
			OracleGraphNoSql og =  new OracleGraphNoSql( noSqlConn, attachment);
			
			ms_log.debug("constructDatasetGraph: create dataset from default graph");
			return DatasetGraphNoSql.createFrom( og );
			
		} catch (Exception e) {
			ms_log.error("constructDatasetGraph: error, exception is ", e);
			throw new JenaException("Error constructing DatasetGraphNoSql: ", e);
		}
	}
	
	@Override
	public Dataset open( Assembler a, Resource root, Mode mode )
	{
		if ( ms_log.isDebugEnabled() )
			ms_log.debug("open: root ", root);
		
		/** generate attachment for inferencing capabilities */
		ms_log.debug("open: generate inference attachment");
		
		List rbis = GraphUtils.multiValueString(root, AssemblerVocabNoSql.pRuleBaseId);
		
		List<Integer> listRuleBases = new ArrayList<Integer>();
		
		for (int i = 0; i < rbis.size(); i++) 
		{	
			if ( ms_log.isDebugEnabled() )
				ms_log.debug("open: attach rule base [", i + "]");
			
			try 
			{
				ms_log.debug("open: add rule base ID to attachment");
		
				// Only positive integers are kept, and a value that fails to parse is dropped by
				// the catch. Example: "1", "abc", "0", "5" yield [1, 5].
				int nRuleBaseId = Integer.parseInt((String) rbis.get(i));
				if ( nRuleBaseId > 0) 
					listRuleBases.add( nRuleBaseId);
			} 
			catch (Exception e) 
			{				
				ms_log.debug("open: rule base id is not an integer, ignore it");
			
			}
		}	
		Attachment attachment = null;
		
		// With no usable IDs, the attachment stays null and the graph is built without one.
		if ( listRuleBases != null && listRuleBases.size() > 0 ){
			
			attachment =   new  Attachment( listRuleBases );
		}
		
		ms_log.debug("open: create DatasetGraphNoSql object");
		
		// Uses the connection field set by setOracleNoSqlConnection. The assembler and mode
		// arguments play no part in building the graph.
		DatasetGraphNoSql omDsg = constructDatasetGraph( getOracleNoSqlConnection(), attachment);
		
		ms_log.debug("open: create dataset from DatasetGraphNoSql object ");
		Dataset dsResult = DatasetImpl.wrap( omDsg );
		
		ms_log.debug("open: done");
		
		return dsResult;
		
		
	}

	/** return associate Oracle NoSQL Database connection */
	public OracleNoSqlConnection getOracleNoSqlConnection()
	{
		ms_log.debug("getOracleNoSqlConnection: executed");
		
		return m_noSqlConn ;
	}
	
	/** set Oracle NoSQL Database connection */
	public void setOracleNoSqlConnection( OracleNoSqlConnection noSqlConn )
	{
		ms_log.debug("setOracleNoSqlConnection: executed");
		
		m_noSqlConn = noSqlConn;
	}
	
}
