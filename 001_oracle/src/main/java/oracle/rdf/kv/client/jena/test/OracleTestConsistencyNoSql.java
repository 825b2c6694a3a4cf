/*
 * Checks that clearing the RDF repository does not touch other key/value pairs in the same store.
 * testConsistency first empties the store through a raw KVStore handle and writes three plain
 * phone-number records. It then adds one triple through an RDF model on the shared connection and
 * compares a SPARQL result with an expected RDF/XML file. Last, it clears the RDF repository again
 * and counts what is left, expecting exactly the three raw records. setUp opens the RDF connection
 * and wraps its dataset graph; tearDown closes both.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

import oracle.kv.Direction;
import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.Key;
import oracle.kv.KeyValueVersion;
import oracle.kv.Value;
import oracle.rdf.kv.client.jena.DatasetGraphNoSql;
import oracle.rdf.kv.client.jena.OracleModelNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;

import org.apache.jena.riot.Lang;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OracleTestConsistencyNoSql extends TestCase {
	OracleNoSqlConnection m_conn;
	DatasetGraphNoSql m_datasetGraph ;
	Dataset ds;

	@Before
	public void setUp() throws Exception {
		m_conn = TestUtilsNoSql.getOracleNoSqlConnection();		
		m_datasetGraph = TestUtilsNoSql.getDatasetGraph(m_conn);
		ds = DatasetImpl.wrap(m_datasetGraph);

	}
	
	@After
	public void tearDown() throws Exception {
		ds.close();
		m_conn.close();
	}

	/**
	 * Opens a second, direct handle on the store named by the storeName, hostName and hostPort
	 * system properties, with host and port joined as host:port and a 15-second request timeout;
	 * the caller must close it.
	 */
	static KVStore getKVConnection()
	{
	    final String storeName = System.getProperty("storeName");
	    final String hostName = System.getProperty("hostName");
	    final String hostPort = System.getProperty("hostPort");

	    KVStoreConfig conf = new KVStoreConfig(storeName,
	                                           hostName + ":" + hostPort);
	    conf.setRequestTimeout(15000, TimeUnit.MILLISECONDS);
		return KVStoreFactory.getStore(conf);
	}

	@Test
	public void testConsistency() throws UnsupportedEncodingException {
		// The RDF data is cleared through its own API first, then every key still present is
		// deleted directly, so the store is empty before the raw records are written.
		m_datasetGraph.clearRepository();
		KVStore kvStore = OracleTestConsistencyNoSql.getKVConnection();
		{
			// Get an iterator over the whole store and delete everything
			// (note: this is just to clear the store out first)
			Iterator<KeyValueVersion> allKVsIter =
				    kvStore.storeIterator(Direction.UNORDERED,0);
				while (allKVsIter.hasNext()) {
					KeyValueVersion kv = allKVsIter.next();
					kvStore.delete(kv.getKey());
				}
		}
		// The key component lists are cleared and refilled for each record, giving keys such as
		// major Smith/Bob with minor phoneNumber; these keys are written directly to the store,
		// not through the RDF layer.
		List<String> majorComps = new ArrayList<String>();
		List<String> minorComps = new ArrayList<String>();
		majorComps.add("Smith");
		majorComps.add("Bob");
		minorComps.add("phoneNumber");
		// Values are stored as UTF-8 bytes and decoded the same way when they are printed below.
		Value value = Value.createValue("111 222 3333".getBytes("UTF-8"));
		kvStore.put(Key.createKey(majorComps, minorComps), value);
		majorComps.clear();
		minorComps.clear();
		majorComps.add("Smith");
		majorComps.add("Alice");
		minorComps.add("phoneNumber");
		value = Value.createValue("444 555 6666".getBytes("UTF-8"));
		kvStore.put(Key.createKey(majorComps, minorComps), value);
		majorComps.clear();
		minorComps.clear();
		majorComps.add("Smith");
		majorComps.add("John");
		minorComps.add("phoneNumber");
		value = Value.createValue("123 222 3333".getBytes("UTF-8"));
		kvStore.put(Key.createKey(majorComps, minorComps), value);


		List<Binding> bindingList = new ArrayList<Binding>();
		bindingList.add(0, BindingFactory.create());
		((BindingMap)bindingList.get(0)).add(Var.alloc("person1"),Node.createURI( "http://example.com/John" ) );		
		((BindingMap)bindingList.get(0)).add(Var.alloc("person2"),Node.createURI( "http://example.com/Mary" )  );
		
		Model m1 = OracleModelNoSql.createOracleDefaultModelNoSql(m_conn);
		// Removing everything first leaves the model holding only the John-loves-Mary triple, so
		// the query returns one row with person1 bound to John and person2 bound to Mary.
		m1.removeAll();
		m1.getGraph().add(Triple.create(Node.createURI("http://example.com/John"),Node.createURI("http://example.com/loves"),Node.createURI( "http://example.com/Mary" ) ));
		
		
		QueryExecution qe2;
		ResultSet  resultSet;
		qe2 = QueryExecutionFactory.create(QueryFactory.create(
				" select ?person1 ?person2  where  { ?person1 <http://example.com/loves> ?person2 }"), m1);
		try {
			String szDatasetPath = "testing/dataset/example4/";
			resultSet = qe2.execSelect();
			// The result set is written as RDF/XML to result.rdf in the working directory and
			// compared by graph isomorphism, so the order of statements in the file does not
			// matter.
			FileOutputStream out = new FileOutputStream("result.rdf");
			try {
				ResultSetFormatter.outputAsRDF(out, "RDF/XML", resultSet);
			} finally {
				out.close();
			}
			assertTrue( TestUtilsNoSql.isIsomorphicWith("result.rdf", Lang.RDFXML, szDatasetPath + "output.rdf", Lang.RDFXML));
		} catch (RuntimeException e) {
			throw e;
		} 
        catch (Exception e3) {
			qe2.close();
			throw new RuntimeException(e3);
		} finally { 
			qe2.close();
		}
		m1.close();
		
		// After this second clear, the loop counts every key left in the store; a count of 3 shows
		// that the RDF clear removed the triple but kept the three raw records.
		m_datasetGraph.clearRepository();
		Iterator<KeyValueVersion> allKVsIter =
		    kvStore.storeIterator(Direction.UNORDERED,0);
		int count = 0;
		while (allKVsIter.hasNext()) {
			KeyValueVersion kv = allKVsIter.next();
			count++;
			System.out.println(kv.getKey() + " " + new String(kv.getValue().getValue(),"UTF-8"));
		}
		kvStore.close();
		assertEquals(3, count);
	}
}
