/*
 * Builds a Jena Dataset over Oracle NoSQL from an assembler description. open first opens the
 * connection named by the connection property through ConnectionAssemblerNoSql and keeps it in
 * m_noSqlConn. If an allGraphs resource is present, the whole job goes to
 * DatasetGraphAssemblerNoSql. Otherwise a new dataset is filled with a default model and one named
 * model per namedGraph resource.
 */
package oracle.rdf.kv.client.jena.assembler;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.util.graph.GraphUtils;

import java.util.List;

import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

/* Oracle Dataset Assembler for Oracle NoSQL Database */
public class DatasetAssemblerNoSql extends AssemblerBase
{
	static SimpleLog ms_log = SimpleLog.getLog(DatasetAssemblerNoSql.class);
	
	/** Oracle NoSql Database connection */
	protected OracleNoSqlConnection m_noSqlConn;
	
	@Override
	public Dataset open( Assembler a, Resource root, Mode mode )
	{
		if ( ms_log.isDebugEnabled() )
			ms_log.debug("open: started - root ", root);
		
		Dataset ds = null;
		
		OracleNoSqlConnection noSqlConn = null;
		
		Resource conn = GraphUtils.getResourceValue( root, AssemblerVocabNoSql.pConnection );
	
		ms_log.debug("open: create OracleNoSqlConnection object");
		ConnectionAssemblerNoSql connAsm = new ConnectionAssemblerNoSql();
		
		ms_log.debug("open: set Oracle NoSQL database connection");
		noSqlConn = connAsm.open( a, conn, mode );
		m_noSqlConn = noSqlConn;
		
		/** check for all graphs types */
		ms_log.debug("open: parse tags to identify graphs to be handled");
		Resource resAllGraphs = GraphUtils.getResourceValue( root, AssemblerVocabNoSql.pAllGraphs );
		
		// This branch returns directly, so defaultGraph and namedGraph entries on the same root
		// are never read.
		if ( resAllGraphs != null )
		{
			ms_log.info("open: all graphs case");
			
			ms_log.debug("open: check all graphs and generate datasetgraph assembler");
			DatasetGraphAssemblerNoSql dsgNoSql = new DatasetGraphAssemblerNoSql();
			
			ms_log.debug("open: set connection to datasetgraph assembler");
			dsgNoSql.setOracleNoSqlConnection( noSqlConn );
			
			ms_log.debug("open: open datasetgraph assembler");
			return dsgNoSql.open( a, resAllGraphs, mode );
		}
		
		/* non all graphs case, need to create named contexts to generate dataset */
		/* ------------------------------------------------------------------------ */
		
		if ( ms_log.isDebugEnabled() )
		{
			ms_log.debug("open: non all graphs case");
			ms_log.debug("open: create dataset object");
		}
		
		ds = DatasetFactory.create();
		
		/** generate default model */
		ms_log.debug("open: generate default model");
		Resource resDefGraph = GraphUtils.getResourceValue( root, AssemblerVocabNoSql.pDefaultGraph );
		// One ModelAssemblerNoSql is given the connection before its first open. It is then reused
		// for the default model and every named model, so all of them share that connection.
		ModelAssemblerNoSql modAsm = new ModelAssemblerNoSql();
		
		ms_log.debug("open: set Oracle NoSQL connection to default model");
		modAsm.setOracleNoSqlConnection( noSqlConn );
		
	    OracleModelNoSql	omNoSql = modAsm.open( a, resDefGraph, mode );
		
		ms_log.debug("open: set default model to dataset");
		ds.setDefaultModel( omNoSql );
		
		/** generate named models */
		ms_log.debug("open: generate named models");
		
		List list = GraphUtils.multiValue( root, AssemblerVocabNoSql.pNamedGraph );
		
		for ( int i = 0; i < list.size(); i ++ )
		{	
			if ( ms_log.isDebugEnabled() )
				ms_log.debug("open: generate named model ", Integer.valueOf(i));
			
			Resource resNamedGraph = (Resource)list.get(i);
		
			omNoSql = modAsm.open( a, resNamedGraph, mode );
			
			// Each named model is added under the string value of its own graphName property.
			String uri = GraphUtils.getAsStringValue( resNamedGraph, AssemblerVocabNoSql.pGraphName );
			
			if ( ms_log.isDebugEnabled() )
				ms_log.debug( "open: named model URI = ", uri );
			
			ds.addNamedModel( uri, omNoSql );
		}
		
		ms_log.debug("open: ended");
		
		return ds;
		
	}
	
	/** return associate Oracle NoSQL Database connection */
	public OracleNoSqlConnection getOracleNoSqlConnection()
	{
		// Returns the connection from the latest open call, or null if open has not run.
		ms_log.debug("getOracleNoSqlConnection: executed");
		
		return m_noSqlConn ;
	}
	
}
