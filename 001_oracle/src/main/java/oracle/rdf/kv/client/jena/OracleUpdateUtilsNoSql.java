/*
 * Writes and deletes a quad's records in the Oracle NoSQL key-value store, along with the record
 * that holds a named graph's name. Each quad is kept as six records whose keys come from one
 * record object, each key built with a different one-letter kind. All six records store the same
 * default byte array, so the information sits in the keys. Sampling quads follow the same pattern
 * with their own record class and lowercase letters. The store methods add only keys that are
 * absent, and the delete methods sum what removeRecords reports, so both paths must use the same
 * six letters or records are left behind.
 */
package oracle.rdf.kv.client.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.AddDeniedException;
import com.hp.hpl.jena.shared.DeleteDeniedException;

import java.io.UnsupportedEncodingException;

import oracle.kv.Durability;
import oracle.kv.Key;

public class OracleUpdateUtilsNoSql 
{
	private static SimpleLog ms_log = 
		SimpleLog.getLog(OracleUpdateUtilsNoSql.class);

	/**
	 * Value stored under every quad and sampling key; it is fetched once when the class loads.
	 */
	private static byte[] ms_baEmpty = OracleUtilsNoSql.getDefaultValue();
	/**
	 * Read once at class initialization, so later changes to the log level do not switch tracing
	 * on or off; trace output also requires OracleUtilsNoSql.inTrace() to hold.
	 */
	private static boolean ms_bDebug = ms_log.isDebugEnabled();
	
	/**
	 * Deletes quad from Oracle RDF NoSQL DB.
	 * 
	 * @param quad
	 * @param conn
	 * @return number of records deleted
	 * 
	 * @throws DeleteDeniedException
	 */
	protected static long deleteFromNoSql(OracleQuadNoSql quad,
			OracleNoSqlConnection conn) throws DeleteDeniedException
	{
		if (ms_bDebug && OracleUtilsNoSql.inTrace())
		{
			ms_log.debug("deleteFromNoSql: start with quad ", quad);
		}
		// Built without a connection or durability, unlike in storeInNoSql, because only its keys
		// are used here.
		QuadRecordNoSql qr = 
			QuadRecordNoSql.createInstance(quad.asTriple(), quad.getGraph(), 
					quad.getRuleBaseId(), false);
		
		long nOpCount = 0;
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteFromNoSql: delete record N-PSO");
		}
		// Keys are built with false as the second argument, while storeInNoSql uses true for the
		// same letters; the counts from the six removeRecords calls are summed.
		nOpCount += conn.removeRecords(qr.getQuadRecordKey(
				"F", false));

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteFromNoSql: delete record P-OSG");
		}
		nOpCount += conn.removeRecords(qr.getQuadRecordKey(
				"A", false));
		
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteFromNoSql: delete record P-SOG");
		}
		nOpCount += conn.removeRecords(qr.getQuadRecordKey(
				"B", false));
		
		if (ms_bDebug && OracleUtilsNoSql.inTrace())
		{
			ms_log.debug("deleteFromNoSql: delete record S-ONP");
		}
		nOpCount += conn.removeRecords(qr.getQuadRecordKey(
				"D", false));
		
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteFromNoSql: delete record S-NOP");
		}
		nOpCount +=  conn.removeRecords(qr.getQuadRecordKey(
				"C", false));
		
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteFromNoSql: delete record O-GPS");
		}
		nOpCount += conn.removeRecords(qr.getQuadRecordKey(
				"E", false));

		return nOpCount;
	}
	
	/**
	 * Deletes sampling quad from Oracle RDF NoSQL DB
	 * 
	 * @param quad
	 * @param conn
	 * @return number of records deleted
	 * 
	 * @throws DeleteDeniedException
	 */
	protected static long deleteSamplingFromNoSql(OracleQuadNoSql quad,
			OracleNoSqlConnection conn) throws DeleteDeniedException
	{
		if (ms_bDebug && OracleUtilsNoSql.inTrace())
		{
			ms_log.debug("deleteSamplingFromNoSql: start with quad ", quad);
		}
		long nOpCount = 0;
		// Uses the sampling record class and the same six letters in lowercase, matching
		// storeSamplingInNoSql.
		SampQuadRecordNoSql sqr = SampQuadRecordNoSql.createInstance(
				quad.asTriple(), quad.getGraph(), quad.getRuleBaseId(), false);

		if (ms_bDebug && OracleUtilsNoSql.inTrace())
		{
			ms_log.debug("deleteSamplingFromNoSql: delete record N-PSO");
		}
		nOpCount += conn.removeRecords(sqr
				.getSampQuadRecordKey("f", false));

		if (ms_bDebug && OracleUtilsNoSql.inTrace())
		{
			ms_log.debug("deleteSamplingFromNoSql: delete record P-OSG");
		}
		nOpCount += conn.removeRecords(sqr
				.getSampQuadRecordKey("a", false));

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteSamplingFromNoSql: delete record P-SOG");
		}
		nOpCount += conn.removeRecords(sqr
				.getSampQuadRecordKey("b", false));

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteSamplingFromNoSql: delete record S-ONP");
		}
		nOpCount += conn.removeRecords(sqr
				.getSampQuadRecordKey("d", false));

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteSamplingFromNoSql: delete record S-NOP");
		}
		nOpCount += conn.removeRecords(sqr
				.getSampQuadRecordKey("c", false));

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("deleteSamplingFromNoSql: delete record O-GPS");
		}
		nOpCount += conn.removeRecords(sqr
				.getSampQuadRecordKey("e", false));

		return nOpCount;
	}
	
	/**
	 * Stores graph name into the Oracle NoSQL DB.
	 * 
	 * @param graph
	 * @param conn
	 * @param dur
	 */
	protected static void storeGraphName(Node graph, 
			OracleNoSqlConnection conn, Durability dur) 
	{
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeGraphName: started with graph name ", graph);
		}
		// The default graph gets no name record; only named graphs are stored.
		if (!DatasetGraphNoSql.isDefaultGraph(graph)) 
		{
			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("storeGraphName: get graph name id");
			}
			// The key comes from the graph's id, while the graph's text form, encoded as UTF-8,
			// becomes the value.
			String graphId = RdfResourceNoSql.getIdFromNode(graph, null);
			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("storeGraphName: generate graph name key");
			}
			Key gnKey = OracleUtilsNoSql.getKeyFromString(graphId, 
					"G", true);

			try 
			{
				byte[] gnValue = 
					OracleUtilsNoSql.getStringAsUTF8Bytes(graph.toString());
				if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
				{
					ms_log.debug("storeGraphName: store graph name");
				}
				// storeIfAbsentRecord leaves an existing name record untouched, so repeated calls
				// for the same graph write it only once.
				conn.storeIfAbsentRecord(gnKey, gnValue, dur);
			} 
			catch (UnsupportedEncodingException ue)
			{
				if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
				{
					ms_log.debug("storeGraphName: graph name cannot be encoded" +
							" to UTF-8", ue);
				}
				// Turned into Jena's AddDeniedException, which this method throws without
				// declaring it, so callers handle no checked encoding exception.
				throw new AddDeniedException("graph name cannot be encoded to " +
						"UTF-8");
			}
		}
	}
	
	/**
	 * Stores quad in Oracle RDF NoSQL DB.
	 * 
	 * @param quad
	 * @param conn
	 * @return the sum of the results of the six record inserts, or 0 if 
	 * all six records were already stored.
	 */
	protected static long storeInNoSql(OracleQuadNoSql quad,
			OracleNoSqlConnection conn)
	{
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: starts with quad ", quad);
		}
		// Kept as an int and widened to long on return.
		int nOpCount = 0;
		// Unlike the delete path, record creation here also receives an extra true flag, the
		// connection and the quad's durability; keys below are taken with true, while the delete
		// path uses false.
		QuadRecordNoSql qr = QuadRecordNoSql.createInstance(quad.asTriple(), 
				quad.getGraph(), quad.getRuleBaseId(), false, true, conn, 
				quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: insert record N-PSO");
		}
		// All six inserts use the quad's own durability and the shared default value.
		nOpCount += conn.storeIfAbsentRecord(qr.getQuadRecordKey(
				"F", true), 
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: insert record P-OSG");
		}
		nOpCount += conn.storeIfAbsentRecord(qr.getQuadRecordKey(
				"A", true),
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: insert record P-SOG");
		}
		nOpCount += conn.storeIfAbsentRecord(qr.getQuadRecordKey(
				"B", true),
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: insert record S-ONP");
		}
		nOpCount += conn.storeIfAbsentRecord(qr.getQuadRecordKey(
				"D", true), 
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: insert record S-NOP");
		}
		nOpCount += conn.storeIfAbsentRecord(qr.getQuadRecordKey(
				"C", true),
				ms_baEmpty, quad.getDurability());
		
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeInNoSql: insert record O-GPS");
		}
		nOpCount += conn.storeIfAbsentRecord(qr.getQuadRecordKey(
				"E", true),
				ms_baEmpty, quad.getDurability());

		// -6 means none of the six records was inserted
		if (nOpCount == -6) 
		{
			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("Quad " + quad + "already inserted");
			}
			// An already stored quad is reported as 0 instead of -6; any other mix of results is
			// returned as summed.
			nOpCount = 0;
		}
		return nOpCount;
	}
	
	/**
	 * Stores sampling quad in Oracle RDF NoSQL DB.
	 * 
	 * @param quad
	 * @param conn
	 * @return the sum of the results of the six record inserts.
	 */
	protected static long storeSamplingInNoSql(OracleQuadNoSql quad,
			OracleNoSqlConnection conn) 
	{
		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: starts with quad ", quad);
		}
		long nOpCount = 0;
		// Unlike storeInNoSql, the sampling record is built without a connection or durability;
		// durability is applied only on the inserts below.
		SampQuadRecordNoSql sqr = SampQuadRecordNoSql.createInstance(
				quad.asTriple(), quad.getGraph(), quad.getRuleBaseId(), false);

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: insert sampling record N-PSO");
		}
		nOpCount += conn.storeIfAbsentRecord(sqr
				.getSampQuadRecordKey("f", true),
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: insert sampling record P-OSN");
		}
		
		nOpCount += conn.storeIfAbsentRecord(sqr
				.getSampQuadRecordKey("a", true), ms_baEmpty, 
				    quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: insert sampling record P-SON");
		}
		nOpCount += conn.storeIfAbsentRecord(sqr
				.getSampQuadRecordKey("b", true), ms_baEmpty,
		  			quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: insert sampling record S-OGP");
		}
		nOpCount += conn.storeIfAbsentRecord(sqr
				.getSampQuadRecordKey("d", true),
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: insert sampling record S-NOP");
		}
		nOpCount += conn.storeIfAbsentRecord(sqr
				.getSampQuadRecordKey("c", true),
				ms_baEmpty, quad.getDurability());

		if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
		{
			ms_log.debug("storeSamplingInNoSql: insert sampling record O-GPS");
		}
		nOpCount += conn.storeIfAbsentRecord(sqr
				.getSampQuadRecordKey("e", true),
				ms_baEmpty, quad.getDurability());
		
		// There is no -6 check here, so a sampling quad that is already fully stored returns the
		// raw sum.
		return nOpCount;
	}
	
	/**
	 * Removes the graph name key from the Oracle NoSQL DB.
	 * 
	 * @param graph
	 * @param conn
	 */
	protected static void removeGraphName(Node graph, OracleNoSqlConnection conn)
	{
		if (ms_bDebug && OracleUtilsNoSql.inTrace())
		{
			ms_log.debug("removeGraphName: started with graph name ", graph);
		}
		// Unlike storeGraphName, this method rejects a null connection up front with
		// NullConnectionException.
		if (conn == null)
		{
			throw new NullConnectionException("Oracle NoSQL Connection cannot be" +
					"set  to null ");
		}
		if (!DatasetGraphNoSql.isDefaultGraph(graph)) 
		{
			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("removeGraphName: get graph name id");
			}
			String graphId = RdfResourceNoSql.getIdFromNode(graph, null);
			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("removeGraphName: generate graph name key");
			}
			
			// Built exactly as in storeGraphName, from the same id with kind G and true, so it
			// addresses the record that method wrote.
			Key gnKey = OracleUtilsNoSql.getKeyFromString(graphId, 
					"G", true);

			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("removeGraphName: store graph name");
			}
			// The count that removeRecords returns is not used.
			conn.removeRecords(gnKey);
		}
		else
		{
			if (ms_bDebug && OracleUtilsNoSql.inTrace()) 
			{
				ms_log.debug("storeGraphName: graph name is null or default " +
						"graph, "," do nothing");
			}
		}
	}
}
