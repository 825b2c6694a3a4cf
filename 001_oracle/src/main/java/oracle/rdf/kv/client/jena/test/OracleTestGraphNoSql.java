/*
 * Runs Jena's generic graph test cases against graphs stored through an OracleNoSqlConnection.
 * getGraph opens one connection per test instance on its first call, using system properties, and
 * then returns a new named graph for each call. suite climbs from the test class through each
 * superclass that is still a JUnit Test, and passes the declared methods of each to
 * addTestMethods. addTestMethods keeps public test methods, narrowed by an optional system
 * property, and makeTest builds each test by reflection through the (Class, String) constructor.
 * The two test methods at the end check contains and node lookups against this storage.
 */
package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.GraphUtil;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.test.AbstractTestGraph;
import com.hp.hpl.jena.shared.JenaException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

public class OracleTestGraphNoSql extends AbstractTestGraph {

	/**
	 * Null until the first getGraph call on this instance, which creates it; later calls on the
	 * same instance reuse it.
	 */
	OracleNoSqlConnection m_oracleManager = null;
	/**
	 * Per-instance counter used only to build graph names: the first getGraph call on an instance
	 * yields modelName_1, the second modelName_2.
	 */
	int id = 0;
	/**
	 * Static, so every instance increments its own id under this one monitor.
	 */
	static Object lock = new Object();
	static SimpleLog ms_log = SimpleLog.getLog(OracleTestGraphNoSql.class);
	protected final Class graphClass;

	@Override
	public synchronized Graph getGraph() {
		try {
			ms_log.debug("getGraph: verify if OracleNoSqlManager instance has ",
					" been created");
			// The connection is opened lazily, so building a suite through makeTest does not touch
			// the store.
			if (m_oracleManager == null) {
				String storename = System.getProperty("storeName");
				String hostname = System.getProperty("hostName");
				String port = System.getProperty("hostPort");

				if (ms_log.isDebugEnabled())
					ms_log.debug("getGraph: create oracleNoSqlManager instance with hostname ",  
							hostname + ", storename " + storename + " and port " + port);

				m_oracleManager = OracleNoSqlConnection.createInstance(storename, hostname,
						port);
			} else {
				ms_log.debug("getGraph: use current oracleNoSqlManager instance");
			}

			// create a graph
			Graph graph = null;

			synchronized (lock) {
				id++;
			}

			if (ms_log.isDebugEnabled())
				ms_log.debug("getGraph: create graph with name ", 
						System.getProperty("modelName") + "_" + id);

			// The URI uses the fixed text "modelName" plus the counter, for example modelName_3 on
			// the third call.
			Node node = NodeFactory.createURI("modelName" + "_" + id);
			graph = new OracleNamedGraphNoSql(node, m_oracleManager, true);
			((OracleGraphNoSql) graph).setBatchSize(1);
			((OracleGraphNoSql) graph).setDOP(1);
			return graph;
		} catch (Exception ex) {
			ms_log.error("getGraph: error generating the OracleGraphNoSql instance", ex);
			throw new JenaException(ex);
		}
	}

	/**
	 * makeTest calls this constructor by reflection with types (Class, String), so its parameter
	 * list must stay as it is.
	 */
	public OracleTestGraphNoSql(Class graphClass, String name) {
		super(name);
		this.graphClass = graphClass;

		if (ms_log.isDebugEnabled())
			ms_log.debug("getGraph: constructor: executed with class " + graphClass,
					" and name " + name);
	}

	public OracleTestGraphNoSql(String name) {
		super(name);
		this.graphClass = null;

		if (ms_log.isDebugEnabled())
			ms_log.debug("getGraph: constructor: executed with name ", name);
	}

	/**
	 * Test instantiation suite.
	 */
	public static TestSuite suite() {
		if (ms_log.isDebugEnabled())
			ms_log.debug("suite: executed");
		return suite(OracleTestGraphNoSql.class, OracleGraphNoSql.class);
	}

	/**
	 * Collects methods level by level up the class chain and stops at the first class that does
	 * not implement junit.framework.Test. Every test is still built from testClass, so inherited
	 * methods run against this class's getGraph.
	 */
	public static TestSuite suite(Class testClass, Class graphClass) {
		if (ms_log.isDebugEnabled())
			ms_log.debug("suite: executed with test class " + testClass,
					" and graph class " + graphClass);

		TestSuite s = new TestSuite();
		Class current = testClass;
		while (Test.class.isAssignableFrom(current)) {
			addTestMethods(s, testClass, current.getDeclaredMethods(), graphClass);
			current = current.getSuperclass();
		}

		return s;
	}

	public static void addTestMethods(TestSuite s, Class testClass, Method[] methods,
			Class graphClass) {
		if (ms_log.isDebugEnabled())
			ms_log.debug("addTestMethods: started with " + methods.length,
					" methods to add with test class " + testClass
							+ " and graph class " + graphClass);

		for (int i = 0; i < methods.length; i++) {
			if (isPublicTestMethod(methods[i])) {
				// When the property is set, a method is added only if its full toString signature
				// contains the property's value as a substring.
				if (System.getProperty("oracle.spatial.rdf.client.jena.testOnly") != null) {
					String m = methods[i].toString();
					if (m.indexOf(System
							.getProperty("oracle.spatial.rdf.client.jena.testOnly")) < 0) {
						ms_log.debug("addTestMethods: skip method " + String.valueOf(m));
						continue;
					}
				}
				s.addTest(makeTest(testClass, graphClass, methods[i].getName()));
			}
		}

		ms_log.debug("addTestMethods: done");
	}

	public static TestCase makeTest(Class testClass, Class graphClass, String name) {
		if (ms_log.isDebugEnabled())
			ms_log.debug("makeTest: started with test class " + testClass,
					" and graph class " + graphClass);

		Class[] types = { Class.class, String.class };
		// A null result means testClass lacks a (Class, String) constructor; it is reported as a
		// JenaException rather than a null dereference.
		Constructor c = getConstructor(testClass, types);
		if (c == null)
			throw new JenaException(
					"makeTest: cannot find OracleTestGraphNoSql constructor");
		Object[] args = { graphClass, name };
		try {
			return (TestCase) c.newInstance(args);
		} catch (Exception e) {
			throw new JenaException(e);
		}
	}

	public void testContainsConcrete() {
		// Checks that contains matches exactly: a changed object, a changed case in any position,
		// or a different literal must all fail.
		Graph m = getGraphWith("s P o; _x R _y; x S 0");
		assertTrue(m.contains(triple("s P o")));
		assertTrue(m.contains(triple("_x R _y")));
		assertTrue(m.contains(triple("x S 0")));
		assertFalse(m.contains(triple("s P Oh")));
		assertFalse(m.contains(triple("S P O")));
		assertFalse(m.contains(triple("s p o")));
		assertFalse(m.contains(triple("_x r _y")));
		assertFalse(m.contains(triple("x S 1")));
	}

	private Set remove(Set s, Set values) {

		Set nodes = new HashSet(s);
		nodes.removeAll(values);
		return nodes;
	}

	private boolean containsNode(Graph g, Node n) {
		return GraphUtil.containsNode(g, n);
	}

	/**
	 * Covers subject, predicate and object positions, including the predicate p11 and the object
	 * 12, and checks absent names of each kind.
	 */
	public void testContainsNode() {
		Graph g = getGraph();
		graphAdd(g, "a P b; _c Q _d; a p11 12");
		assertTrue(containsNode(g, node("a")));
		assertTrue(containsNode(g, node("P")));
		assertTrue(containsNode(g, node("b")));
		assertTrue(containsNode(g, node("_c")));
		assertTrue(containsNode(g, node("Q")));
		assertTrue(containsNode(g, node("_d")));
		assertTrue(containsNode(g, node("p11")));
		assertTrue(containsNode(g, node("12")));
		assertFalse(containsNode(g, node("x")));
		assertFalse(containsNode(g, node("_y")));
		assertFalse(containsNode(g, node("99")));
	}

}
