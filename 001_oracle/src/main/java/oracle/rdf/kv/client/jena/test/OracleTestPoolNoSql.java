package oracle.rdf.kv.client.jena.test;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import junit.framework.TestCase;

import oracle.rdf.kv.client.jena.OracleNamedGraphNoSql;
import oracle.rdf.kv.client.jena.OracleNoSqlConnection;
import oracle.rdf.kv.client.jena.OracleNoSqlException;
import oracle.rdf.kv.client.jena.OracleNoSqlPool;

import org.junit.Before;
import org.junit.Test;

/**
 * Tests OracleNoSqlPool operations.  These tests are under the assumption
 * that two or more execution threads contend for the same resource, an
 * OracleNoSqlConnection object. For the purpose of testing, we assume that
 * a total of five threads are contending for the given resource in a given
 * pool.  During each execution instance for each thread, checks are made by
 * freeing the resource shortly after a unique triple has been added to and
 * deleted from a graph.  The threads are run for "timeout" seconds, defined
 * via the system-property "timeout", and then interrupted.
 */
public class OracleTestPoolNoSql extends TestCase
    {
    // The following variables represents the value specified in the JVM 
    // through the "-D" option (in seconds). Please refer to the following 
    // example;
    //             -Dtimeout=120 -> m_timeout = 120* 1000.
    private int m_timeout;
    
    // URI Namespace
    private static String m_szNamespace = "http://example.com/";
        
        
    /**
     * Reads the test timeout from the "timeout" system property
     */
    @Before
    public void setUp() throws Exception
        {
            
        // A missing property makes parseInt throw NumberFormatException, so every test in this
        // class needs -Dtimeout. Values above 2147483 seconds overflow the int product; for
        // example, 2147484 * 1000 exceeds Integer.MAX_VALUE.
        m_timeout = (Integer.parseInt(System.getProperty("timeout")) * 1000);
        }
    
    /**
     * Declares the thread execution
     */
    private static class PoolThread implements Runnable
        {
        // Reference to connection pool
        private OracleNoSqlPool m_pool;

        // The thread id for the current execution thread
        private int m_id;
                
        public PoolThread( OracleNoSqlPool pool, int id)
            {
            m_pool = pool;
            m_id = id;
            }

        /**
         * This loops until interrupted. Each pass takes one connection, adds and deletes this
         * thread's triple, frees the connection and sleeps.
         */
        public void run() 
            { 
            while (! Thread.currentThread().isInterrupted())
                {
                // An assertion failure is an Error, not an Exception, so the catch below does not
                // see it and the thread ends instead of looping.
                try 
                    {
                        // Max pool size should never change throughout the lifetime
                        Assert.assertEquals(m_pool.getMaxSize(), 5);
            
                        // Get an OracleNoSqlConnection object from the pool. Create an 
                        // OracleNamedGraphNoSql with it, and immediately free 
                        // the resource.  Exercise both add and delete 
                        // capabilities on the graph.
                        OracleNoSqlConnection onsConn =  m_pool.getResource();

                        // Create an OracleNamedGraphNoSql  
            OracleNamedGraphNoSql me = new OracleNamedGraphNoSql(Node.createURI(m_szNamespace), onsConn);
            
            // Nodes unique to this thread
                        Node sNode = Node.createURI(m_szNamespace + "subject" + m_id);
            // Appending m_id keeps each thread's triple distinct, so concurrent add and delete
            // calls never act on the same triple.
            Node vNode = Node.createURI(m_szNamespace + "predicate" + m_id);
            Node oNode = Node.createURI(m_szNamespace + "object" + m_id);
            
            // Create the triple, add it and delete it again
            Triple triple = new Triple(sNode, vNode, oNode);
            me.add(triple);
            me.delete(triple);

            // Need to free resource here
            m_pool.freeResource(onsConn);
                        // With a 60 second sleep, each thread makes about one pass per minute, and
                        // a timeout under 60 seconds gives one pass per thread. sleep clears the
                        // interrupt flag when it throws, which is why the catch sets it again.
                        Thread.sleep(60000);
                        
                    } catch (Exception e)
                        {
                        // Restore the interrupt flag so the loop ends
                        Thread.currentThread().interrupt();
                        }
                    }
                }

        }   // End PoolThread
       

    /**
     * Generates a pool of n non-null OracleNoSqlConnection objects in which
     * each thread retrieves a resource for use, and then frees it back 
     * immediately.
     */
    @Test
    public void testPool()
        {       
        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();

        // The maximum size of 5 matches the five threads and the size asserted in PoolThread.run.
        OracleNoSqlPool pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 5, true, false);
        
        // Start multiple threads in the pool where every thread is
        // requesting and freeing its resource(i.e., the 
        // OracleNoSqlConnection object)
        PoolThread pUnit = null;
        Thread[] arrThread = new Thread[5];
        for (int i = 0; i < 5; i++)
            {
            pUnit = new PoolThread(pool, i);
            arrThread[i] = new Thread(pUnit);
            arrThread[i].start();
            }
        
        // Busy-wait for the timeout, then interrupt all threads
        long now = System.currentTimeMillis();
        // This thread spins for m_timeout milliseconds while the workers run.
        while((System.currentTimeMillis() - now) < m_timeout)
            {}
        for (int i = 0; i < 5; i++)
            arrThread[i].interrupt();
                
        // The pool is closed before the connection whose store name, host and port it was
        // configured from.
        pool.close();
        onsConn.close();
        }   
        
    /**
     * Generates a pool of n non-null OracleNoSqlConnection objects in which
     * each thread retrieves a resource for use, and then frees it back 
     * immediately.  The pool is then closed twice.
     */
    @Test
    public void testPoolCloseTwice()
        {       
        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();

        OracleNoSqlPool pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 5, true);
        
        // Start multiple threads in the pool where every thread is
        // requesting and freeing its resource(i.e., the 
        // OracleNoSqlConnection object)
        PoolThread pUnit = null;
        Thread[] arrThread = new Thread[5];
        for (int i = 0; i < 5; i++)
            {
            pUnit = new PoolThread(pool, i);
            arrThread[i] = new Thread(pUnit);
            arrThread[i].start();
            }
        
        // Busy-wait for the timeout, then interrupt all threads
        long now = System.currentTimeMillis();
        while((System.currentTimeMillis() - now) < m_timeout)
            {}
        for (int i = 0; i < 5; i++)
            arrThread[i].interrupt();
                        
        // Should not throw an exception.
        pool.close();
        // The second close is the point of this test. It must be a no-op rather than an error.
        pool.close();
        
        onsConn.close();
        }   
        
    /**
     * Creates an OracleNoSqlPool object and tries to free a null
     * OracleNoSqlConnection object into it.  This should throw an exception.
     */
    @Test
    public void testPoolFreeNullRes()
        {
        boolean OracleNoSqlExcCaught = false;

        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();

        OracleNoSqlPool pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 5, true);
            
        try     
            {
            // Freeing null is expected to raise OracleNoSqlException.
            pool.freeResource(null);
            } catch (OracleNoSqlException nos) 
                {
                OracleNoSqlExcCaught = true;
                }
                        
        pool.close();
        onsConn.close();

        assertEquals(OracleNoSqlExcCaught, true);
        }
        
    /**
     * Creates an OracleNoSqlPool object and tries to free an
     * OracleNoSqlConnection object that was not taken from the pool.
     * This should throw an exception.
     */
    @Test
    public void testPoolFreeRes()
        {
        boolean OracleNoSqlExcCaught = false;

        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();

        OracleNoSqlPool pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 5, true);
        
        try     
            {
            // onsConn was opened directly, not taken from the pool, so the pool is expected to
            // reject it.
            pool.freeResource(onsConn);
            } catch (OracleNoSqlException nos) 
                {
                            OracleNoSqlExcCaught = true;
                }
                        
        pool.close();
        onsConn.close();

        assertEquals(OracleNoSqlExcCaught, true);
        }
    
    /**
     * Tries to create an OracleNoSqlPool object with connection 
     * object, but specifying a pool size of 0.  This should throw an
     * exception.
     */
    @Test
    public void testPoolSize0()
        {
        boolean OracleNoSqlExcCaught = false;

        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();
        // pool stays null when createInstance throws, which is why the finally block checks it
        // before closing.
        OracleNoSqlPool pool = null;
        
        try 
            {
            // A pool size of 0 is expected to be rejected at creation.
            pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 0, true);
            
            }catch (OracleNoSqlException nos)
                {
                            OracleNoSqlExcCaught = true;
                }
        finally {
                                if (null != pool)
                                        pool.close();
                        }
                        
        onsConn.close();

        assertEquals(OracleNoSqlExcCaught, true);
        }
    


    /**
     * Tries to retrieve an OracleNoSqlConnection resource when the pool
     * is exhausted and the noWait policy is set. This should throw an exception.
     */
    @Test
    public void testPoolNoWait()
        {
        boolean OracleNoSqlExcCaught = false;

        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();
        // The fifth argument false selects the no-wait policy for this pool of two.
        OracleNoSqlPool pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 2, false);
        
        try 
                {
            // Retrieve three resources from a pool of size 2
            OracleNoSqlConnection conQuad = pool.getResource();         
            OracleNoSqlConnection conSparql = pool.getResource();
            // The third request exceeds the two connections. With no-wait it is expected to throw,
            // so the close calls below are not reached.
            OracleNoSqlConnection conSparql1 = pool.getResource();
                        
            conQuad.close();
            conSparql.close();
            conSparql1.close();
                        
                }catch (OracleNoSqlException nos)
                    {
                            OracleNoSqlExcCaught = true;
                        }
                        
                pool.close();
                onsConn.close();
                       
                assertEquals(OracleNoSqlExcCaught, true);
        }

    
    /**
     * Tries to retrieve three unique OracleNoSqlConnections from a 
     * pool of size 2, with the waitForFreeConnection set to true. 
     * Assumes that maximum size of the pool will never change.
     */
    @Test
    public void testPoolWait()
        {       
        // Connect to the database
        OracleNoSqlConnection onsConn = TestUtilsNoSql.getOracleNoSqlConnection();

        // Size 2 with waiting enabled means a third request blocks until a connection is freed.
        OracleNoSqlPool pool =  OracleNoSqlPool.createInstance(onsConn.getStoreName(), onsConn.getHostName(), onsConn.getHostPort(), 2, true);

        ConnectionHandler conQuad = new ConnectionHandler(pool, 1);
        ConnectionHandler conSparql = new ConnectionHandler(pool, 2);
        ConnectionHandler conSparql1 = new ConnectionHandler(pool, 3);
        
        // Create a thread pool of 5 fixed threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 100, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5));
        // All four tasks start at once on the five core threads. At most two hold connections, and
        // the rest wait until a handler frees one after its 2 second hold.
        executor.execute(conQuad);
        executor.execute(conSparql);
        // A handler of its own: two runs of one handler would share its connection field.
        executor.execute(new ConnectionHandler(pool, 2));
        executor.execute(conSparql1);
        // shutdown accepts no new tasks but lets the ones already submitted finish.
        executor.shutdown();
        // This spins until every task has returned, so the pool is closed only after the handlers
        // are done.
        while (! executor.isTerminated())
            {}
            
        pool.close();
        onsConn.close();   
        }

    /**
     * Declares the thread execution
     */
    private static class ConnectionHandler implements Runnable 
        {
        private OracleNoSqlPool m_pool;
        private int m_id;
        private OracleNoSqlConnection m_conn;

            public ConnectionHandler(OracleNoSqlPool pool, int nTime)
                {
                m_pool = pool;
                m_id = nTime;
                }
            public void run() {
                // This blocks when the pool is exhausted, because testPoolWait creates the pool
                // with waiting enabled.
                m_conn = m_pool.getResource();

                // Access the connection
                OracleNamedGraphNoSql me = new OracleNamedGraphNoSql(Node.createURI(m_szNamespace), m_conn);
                
                // Nodes unique to this handler
                Node sNode = Node.createURI(m_szNamespace + "subject" + m_id);
                Node vNode = Node.createURI(m_szNamespace + "predicate" + m_id);
                Node oNode = Node.createURI(m_szNamespace + "object" + m_id);
                
                // Create the triple, add it and delete it again
                Triple triple = new Triple(sNode, vNode, oNode);
                me.add(triple);
                me.delete(triple);
                // The 2 second hold keeps both connections busy long enough that later handlers
                // have to wait.
                try{
                        // Hold the connection for a while before freeing it
                        Thread.sleep(2000);
                   }
                    catch (Exception es) 
                        {}
                    // The connection is freed after the hold, whether or not the sleep was
                    // interrupted.
                    m_pool.freeResource(m_conn);
                }
        }
    }
