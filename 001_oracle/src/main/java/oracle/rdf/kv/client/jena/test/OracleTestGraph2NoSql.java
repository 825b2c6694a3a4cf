package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.shared.ReificationStyle;
import com.hp.hpl.jena.sparql.graph.AbstractTestGraph2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import oracle.rdf.kv.client.jena.OracleGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.SimpleLog;

/**
 * Runs Jena's AbstractTestGraph2 contract against a named graph in Oracle NoSQL. Each test gets
 * its graph from emptyGraph.
 */
public class OracleTestGraph2NoSql extends AbstractTestGraph2{

    // OracleNoSql manager connection
    OracleNoSqlConnection m_oracleNoSqlConn = null;

    // Counter used to build the different model names
    static int id = 0;

    // Lock used to control the access to the previous counter
    static Object lock = new Object();


    // Value used to define the log level 
    static SimpleLog ms_log = SimpleLog.getLog(OracleTestGraph2NoSql.class);


    /**
	 * Creates a new, emptied named graph backed by Oracle NoSQL.
	 */
    @Override
    public synchronized Graph emptyGraph() {
    	Node graphNode;
    	OracleGraphNoSql result;
    	String storeName = null;
    	String hostName = null;
    	String hostPort = null;
        try {
        	// Verify if OracleNoSqlManager has been created
        	ms_log.debug("getGraph: verify if OracleNoSqlManager instance",
        			" has been created");
        	// The connection is opened lazily, once per test instance, using the storeName,
        	// hostName and hostPort system properties.
        	if(this.m_oracleNoSqlConn == null ) {
        		// Get properties values 
        		storeName = System.getProperty("storeName");
        		hostName = System.getProperty("hostName");
        		hostPort = System.getProperty("hostPort");
        		
        		if(ms_log.isDebugEnabled()){
        			ms_log.debug("getGraph: create connection with hostname ",
        					hostName+", storename "+storeName+" and port "+hostPort);
        		}
        		
        		// Create the new manager using properties
        		this.m_oracleNoSqlConn = OracleNoSqlConnection.createInstance(
        				storeName,hostName, hostPort);
        	} else {
        		ms_log.debug("getGraph: use current oracleNoSqlManager instance");
        	}
        	
        	// emptyGraph is synchronized only on this instance, while id is static and shared by
        	// every instance, hence the separate class-wide lock.
        	synchronized(lock) {
        		id++;
        	}    
        	
        	if(ms_log.isDebugEnabled()){
        		ms_log.debug("getGraph: create graph with name ",
        				System.getProperty ( "modelName" )+"_"+id);
        	}
        	
            // Create graph uri
            graphNode = Node.createURI 
            (System.getProperty ( "modelName" )+"_"+id);
            			
            //Instance of OracleGraphNoSql
            result  = new OracleNamedGraphNoSql(graphNode,
            		this.m_oracleNoSqlConn);
            
    		ms_log.debug("getGraph: clean all data stored in the graph");
            // The counter restarts at 0 in every JVM, so names repeat across runs. Clearing here
            // makes the graph empty as emptyGraph promises.
            result.removeAll();
            
            return result;
            

        }
        catch (Exception e) {
    		ms_log.error("getGraph: error generating the "+
    				"OracleGraphNoSql instance",e);
            // emptyGraph cannot declare checked exceptions, so every failure is rethrown inside
            // the unchecked JenaException.
            throw new JenaException( e );
        }
    }

	/**
	 * Closes a graph obtained from {@link #emptyGraph()}.
	 */
	@Override
	protected void returnGraph( Graph g )
	{
		g.close();
		
		
	}
    
    /**
     * Return a JUnit test suite which includes all tests in this file.
     * 
     * @return A JUnit <code>TestSuite</code> object containing all the tests in this file.
     * @see #makeTest(Class, Class, String)
     */
    public static TestSuite suite() {
    	if (ms_log.isDebugEnabled()){
    		ms_log.debug("suite: executed");
    	}
        return suite( OracleTestGraph2NoSql.class, OracleGraphNoSql.class );
    }

    /**
     * Return a JUnit test suite including tests from the test case
     * <code>testClazz</code>, but with each test using instances of
     * <code>underlyingClazz</code>.
     * 
     * @param testClazz A JUnit test case (i.e., an extension of <code>junit.framework.TestCase</code>).
     * @param underlyingClazz A Jena RDF graph implementation to test (i.e., a class which 
     *                    implements <code>com.hp.hpl.jena.graph.Graph</code>).
     * @return A JUnit <code>TestSuite</code> which includes all tests from the test case
     *         <code>testClazz</code>, but with each test using instances of
     *         <code>underlyingClazz</code>.
     * @see #suite()
     */
    public static TestSuite suite(Class testClazz, Class underlyingClazz) {
    	if (ms_log.isDebugEnabled()){
    		ms_log.debug("suite: executed with test class "+testClazz,
    				" and graph class "+underlyingClazz);
    	}
    
        TestSuite result = new TestSuite();
        // Walks up the superclasses while they still implement junit Test, so inherited tests from
        // AbstractTestGraph2 are collected too.
        for (Class cl = testClazz; Test.class.isAssignableFrom(cl); 
             cl = cl.getSuperclass()) {
            addTestMethods(result, testClazz, cl.getDeclaredMethods(), underlyingClazz);
        }
        return result;
    }

    /**
     * Add methods to a JUnit test suite.
     * 
     * @param result A JUnit test suite (<code>TestSuite</code>).
     * @param testClazz A JUnit test case (i.e., an extension of <code>junit.framework.TestCase</code>).
     * @param methods An array of Java <code>Method</code> objects to be associated with a 
     *                test suite.
     * @param underlyingClazz A Jena RDF graph implementation to test (i.e., a class which 
     *                    implements <code>com.hp.hpl.jena.graph.Graph</code>).
     * @see #isTestMethod(Method)
     * @see #isPublicTestMethod(Method)
     * @see #makeTest(Class, Class, String)
     */
    public static void addTestMethods(TestSuite result, Class testClazz, Method[] methods, Class underlyingClazz) {
    	if (ms_log.isDebugEnabled()){
    		ms_log.debug("addTestMethods: started with "+methods.length,
    				" methods to add with test class "+testClazz+
    				" and graph class "+underlyingClazz);
    	}
    	
        for (int i = 0; i < methods.length; i++) {
            if (isPublicTestMethod(methods[i])) {
                //  if testonly defined last as well.
                if (System.getProperty( "oracle.spatial.rdf.client.jena.testOnly" )!=null) {
                	// Method.toString() includes the modifiers, return type, class and parameters,
                	// so any part of the full signature can select the method, not only its name.
                	String sMethod = methods[i].toString();
                	// Methods whose signature does not contain the testOnly value are skipped.
                	if (sMethod.indexOf(System.getProperty( "oracle.spatial.rdf.client.jena.testOnly" ))<0) {
                		ms_log.debug("addTestMethods: skip method "+sMethod);
                		continue;
                	}
                	result.addTest(makeTest( testClazz, underlyingClazz, methods[i].getName()));
                }
                result.addTest(makeTest( testClazz, underlyingClazz, methods[i].getName()));
            }
        }
    	ms_log.debug("addTestMethods: done");
    }

    /**
     * Returns a test case using an instance of an underlying test
     * class.  The test method specified is the only test to run.
     * 
     * @param testClazz A JUnit test case (i.e., an extension of <code>junit.framework.TestCase</code>).
     * @param underlyingClazz A Jena RDF graph implementation to test (i.e., a class which 
     *                    implements <code>com.hp.hpl.jena.graph.Graph</code>).
     * @param name A test method from the class <code>testClazz</code>.
     * @see #getConstructor(Class, Class[])
     */
    public static TestCase makeTest(Class testClazz, Class underlyingClazz, String name) {
        // getConstructor returns null rather than throwing when no match exists, and the null
        // check turns that into a JenaException.
        Constructor constructor = getConstructor(testClazz,new Class[]{Class.class,String.class,ReificationStyle.class});
        if (constructor == null)
            throw new JenaException("makeTest: cannot find OracleTestGraphNoSql constructor");
        try {
            return (TestCase)constructor.newInstance(new Object[] {underlyingClazz, name});
        } catch (Exception e) {
            throw new JenaException( e );
        }
    }

    /**
     * Get the indicated constructor for the given test class (if it exists).  If it
     * exists, returns the constructor as a reflective <code>Constructor</code> object; 
     * otherwise, returns <code>null</code>.
     * 
     * @param testClazz A JUnit test case (i.e., an extension of <code>junit.framework.TestCase</code>).
     * @param parameterTypes An array of the input parameters for a desired test constructor.
     * @return The indicated constructor for the given test class as a reflective 
     *         <code>Constructor</code> object (or <code>null</code>).
     * @see #makeTest(Class, Class, String)
     */
    public static Constructor<?> getConstructor(Class<?> testClazz, Class<?>[] parameterTypes) {
        try {
            return testClazz.getConstructor(parameterTypes);
        } catch (NoSuchMethodException ignore) {return null;}
    }
    
    /**
     * Check to see whether a given Java reflective <code>Method</code> is a public test
     * method.
     * 
     * @param m A reflective <code>Method</code> object.
     * @return <code>true</code> if the given <code>Method</code> is a public test method; 
     *         otherwise <code>false</code>.
     */
    public static boolean isPublicTestMethod(Method m) {
        return Modifier.isPublic(m.getModifiers()) && isTestMethod(m);
    }

    /**
     * Check to see whether a given Java reflective <code>Method</code> is a test
     * method.
     * 
     * @param m A reflective <code>Method</code> object.
     * @return <code>true</code> if the given <code>Method</code> is a test method; 
     *         otherwise <code>false</code>.
     */
    public static boolean isTestMethod(Method m) {
        String name = m.getName();
        Class[] parameters = m.getParameterTypes();
        Class returnType = m.getReturnType();
        // A test method takes no parameters, is named test*, and returns void; isPublicTestMethod
        // also requires it to be public.
        return parameters.length == 0 && name.startsWith("test") && returnType.equals(Void.TYPE);
    }

}
