/*
 * Defines the properties and the Dataset resource type that assembler descriptions use to
 * configure Oracle NoSQL datasets. It registers DatasetAssemblerNoSql as the builder for that
 * type. Registration runs from the static initializer, so using any member of the class is enough
 * to trigger it. The synchronized init and its initialized flag keep it to a single registration.
 */
package oracle.rdf.kv.client.jena.assembler;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.assemblers.AssemblerGroup;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import oracle.rdf.kv.client.jena.SimpleLog;

/** 
 * vocabulory for creating assembler to models 
 * used when running joseki/jena query
 * 
 * This class was based on SDBVocab
 * 
 *
 */
class AssemblerVocabNoSql 
{
	static SimpleLog ms_log = SimpleLog.getLog(AssemblerVocabNoSql.class); 
	private static final String NS = "http://www.oracle.com/2012/12/orardf/nosql/jena-joseki-ns#";

	public static String getURI() { return NS; }

	// ---- Properties
	static final Property pAllGraphs = OracleVocabNoSql.property( NS, "allGraphs" );
	/**
	 * pAllGraphs, pDefaultGraph, pNamedGraph and pConnection are read by DatasetAssemblerNoSql,
	 * which names each named model by pGraphName. pRuleBaseId is read by
	 * DatasetGraphAssemblerNoSql.
	 */
	static final Property pDefaultGraph = OracleVocabNoSql.property( NS, "defaultGraph" );
	static final Property pGraphName = OracleVocabNoSql.property( NS, "graphName" );
	static final Property pNamedGraph = OracleVocabNoSql.property( NS, "namedGraph" );
	static final Property pRuleBaseId = OracleVocabNoSql.property( NS, "ruleBaseID");

	// ---- Assembler types
	static final Resource OracleDatasetAssemblerType  = OracleVocabNoSql.type( NS , "Dataset" );

	// Connection assembly.
	
	public static final Property pHostName      = OracleVocabNoSql.property(NS, "hostName");
	/**
	 * ConnectionAssemblerNoSql reads the host name, store name and port as strings from the
	 * resource that pConnection points to.
	 */
	public static final Property pStoreName     = OracleVocabNoSql.property(NS, "storeName");
	public static final Property pHostPort      = OracleVocabNoSql.property(NS, "hostPort");
	public static final Property pPoolSize      = OracleVocabNoSql.property(NS, "poolSize");
		
	public static final Property pConnection = OracleVocabNoSql.property(NS, "connection");
	
	
	// Helpers
	private static boolean initialized = false ;
	
	static synchronized void init() 
	{
		if ( initialized )
			return ;

		register(Assembler.general) ;
		initialized = true ;
	}

	static 
	{
		init() ;
	}
	
	private static void register( AssemblerGroup group )
	{
		ms_log.debug("register: started");
		
		assemblerClass( group, OracleDatasetAssemblerType ,  new DatasetAssemblerNoSql() );
		
		ms_log.debug("register: done");
	}
	
	private static void assemblerClass( AssemblerGroup group, Resource r, Assembler a )
	{
		ms_log.debug("assemblerClass: started");
		
		// A null group falls back to Assembler.general, the same group that register passes.
		if ( group == null )
		{	
			ms_log.debug("assemblerClass: assembler group is null");
			group = Assembler.general;
		}	
		
		group.implementWith( r, a ) ;
		
		ms_log.debug("assemblerClass: done");
	}
}
