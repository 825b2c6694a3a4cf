/*
 * Wraps an SLF4J logger per class and, when a system property turns on console mode, sends every
 * message to one UTF-8 file writer shared by all instances instead. getLog builds each instance:
 * it reads the properties, opens the shared writer once under the class lock, and gives each
 * logger that writer and the level read at that time. Each logging method then either forwards to
 * SLF4J or, in console mode, filters by comparing the instance's level number with the message's.
 * Console lines carry the short class name and the milliseconds since the writer was opened.
 */
package oracle.rdf.kv.client.jena;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

//===========================================================================
/** Simple abstraction of logging for the package.  Also allows writing various 
 *  log detail to console 
 *  <pre><def>
 *  - Console writing is enabled by 
 *   1.System property "oracle.spatial.rdf.client.jena.inConsole" = "true" 
 *   2.System property "oracle.spatial.rdf.client.jena.consoleFile", log file name
 * </def></pre>
 */

public class SimpleLog {

	
	/**
	 * Lower numbers are more severe, and a console message prints when the configured level is at
	 * least its own. For example, level 3 shows fatal, error and warn but drops info (4) and debug
	 * (5).
	 */
	private static final int LEVEL_FATAL = 1;
	private static final int LEVEL_ERROR = 2;
	private static final int LEVEL_WARN = 3;
	private static final int LEVEL_INFO = 4;
	private static final int LEVEL_DEBUG = 5;
	   
	/**
	 * Shared by every console-mode instance; it stays null if opening the file failed, and console
	 * output is then silently dropped.
	 */
	private static Writer ms_writerGlobalConsole = null;
	/**
	 * Set when the shared writer is first created; each console line shows the time elapsed since
	 * this moment.
	 */
	private static long ms_lOpStartTime = 0;
	/**
	 * Read from its property only when the shared writer is created, so loggers made later reuse
	 * that first value.
	 */
	private static int ms_iLevel = LEVEL_INFO;
	public static SimpleLog getLog(Class cls) {
		 org.slf4j.Logger logA = org.slf4j.LoggerFactory.getLogger(cls);
		 SimpleLog log = new SimpleLog(logA);
		 
		 // Any value other than true, ignoring case, including an unset property, leaves the
		 // instance forwarding to SLF4J.
		 boolean bInConsole = "true".equalsIgnoreCase( System.getProperty("oracle.spatial.rdf.client.jena.inConsole"));
		 if(!bInConsole) {
					log.setInConsoleMode(false);
		 }
		 else {
					log.setInConsoleMode(true);
		 
				 String szConsoleFile = System.getProperty("oracle.spatial.rdf.client.jena.consoleFile");
				 // A missing or blank file name falls back to a fixed default path.
				 if(szConsoleFile==null|| szConsoleFile.trim().length()<=0) {
					 szConsoleFile = "/tmp/semconsole.output";
				 }
				 
				 log.setClassName(cls.getName());
				 
				// The class lock makes the check and the creation one step, so concurrent getLog
				// calls open the file once and all share the same writer.
				synchronized (SimpleLog.class) {
				if(ms_writerGlobalConsole == null) {
					ms_lOpStartTime = System.currentTimeMillis();
					try {
						
						 try {
							 String szLogLevel = System.getProperty("oracle.spatial.rdf.client.jena.consoleLogLevel");
							 // A missing or non-numeric property throws here and is swallowed,
							 // which keeps INFO as the level.
							 ms_iLevel = Integer.parseInt(szLogLevel);
						 }
						 catch (Throwable t) {
							 
						 }
						
						java.nio.charset.CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
						// Without the append flag an existing file is truncated on first use. A
						// symbolic link at that path is not followed, so the open fails instead.
						ms_writerGlobalConsole = new OutputStreamWriter(Files.newOutputStream(Paths.get(szConsoleFile),
								StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING,
								StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS), encoder);
					}
					catch (Throwable t) {
						
					}
				}
				// If the open failed, the writer is still null here, so the next getLog call tries
				// again and resets the start time.
				log.setConsoleWriter(ms_writerGlobalConsole);
				log.setConsoleLogLevel(ms_iLevel);
				}
		 }
		 
		 return log;
		 
	   }
	
	/** Instantiates a new logger */
    private SimpleLog(org.slf4j.Logger injected) { 
    	m_log = injected; }
    private org.slf4j.Logger m_log = null;

    /**
     * Joins both parts with StringBuffer.append, so a null part appears as the text null.
     */
    public void info(Object obj, Object detail)
    { info(new StringBuffer().append(obj).append(detail).toString()); }

    /** Log a message at INFO level */
    public void info(Object msg)
    {
        // In console mode a message below the threshold is dropped; it does not fall back to
        // SLF4J.
        if (m_bInConsoleMode) {
        	if(m_iConsoleLogLevel>=LEVEL_INFO)
        		consoleOutput(msg.toString());
        }
        else 
        	m_log.info(msg.toString()); 
       }
    /** Log a message at INFO level */
    public void info(Object msg, Throwable throwable)
    { 
    	// Only the throwable's toString is written to the console, not its stack trace.
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_INFO)
    	       consoleOutput(msg.toString(), throwable.toString());
    		
    		return;
    	}
    	else
    		m_log.info(msg.toString(), throwable); 
    	
    }

    /** Return true if INFO level is enabled */
    public boolean isInfoEnabled()
    { 
    	// In console mode the answer comes from the console level alone, not from the SLF4J
    	// configuration.
    	if(m_bInConsoleMode)
    		return (m_iConsoleLogLevel>=LEVEL_INFO);
    		
    	return (m_log.isInfoEnabled()) ; }

    // WARNING
    public void warn(Object obj, Object detail)
    { warn(new StringBuffer().append(obj).append(detail).toString()); }

    /** Log a message at WARN level */
    public void warn(Object msg)
    {
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_WARN)
    	       consoleOutput(msg.toString());
    		return;
    	}
    	
    	m_log.warn(msg.toString());  
    }

    /** Log a message at WARN level */
    public void warn(Object msg, Throwable throwable)
    { 	
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_WARN)
    	       consoleOutput(msg.toString(), throwable.toString());
    		return;
    	}
    	m_log.warn(msg.toString(), throwable); 
    }

    /** Return true if WARN level is enabled */
    public boolean isWarnEnabled()
    {  
    	if(m_bInConsoleMode)
    		return (m_iConsoleLogLevel>=LEVEL_WARN);
    	
    	return (m_log.isWarnEnabled()) ; }

    // DEBUG
    public void debug(Object obj, Object detail)
    { debug(new StringBuffer().append(obj).append(detail).toString()); }

    /** Log a message at DEBUG level */
    public void debug(Object msg)
    { 
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_DEBUG)
    	       consoleOutput(msg.toString());
    		return;
    	}
    	m_log.debug(msg.toString());
    }

    /** Log a message at DEBUG level */
    public void debug(Object msg, Throwable throwable)
    {
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_DEBUG)
    	       consoleOutput(msg.toString(), throwable.toString());
    		return;
    	}
    	m_log.debug(msg.toString(), throwable); 
    }

    /** Return true if DEBUG level is enabled */
    public boolean isDebugEnabled()
    {   
    	if(m_bInConsoleMode)
    		return (m_iConsoleLogLevel>=LEVEL_DEBUG);
    		
    	return (m_log.isDebugEnabled()) ; 
    }
    
    /**
     * SLF4J has no fatal level, so fatal messages go to error; in console mode level 1 passes for
     * any configured level of 1 or more.
     */
    public void fatal( Object msg)
    {    	
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_FATAL)
    	       consoleOutput(msg.toString());
    		return;
    	}
    	m_log.error(msg.toString()); 
    }
    public void fatal( Object msg, Throwable throwable)
    { 
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_FATAL)
    	       consoleOutput(msg.toString(), throwable.toString());
    		return;
    	}
    	m_log.error(msg.toString(), throwable); 
    }
    
    public boolean isFatalEnabled()
    { 
    	if(m_bInConsoleMode)
    		return (m_iConsoleLogLevel>=LEVEL_FATAL);
    		
    	return (m_log.isErrorEnabled()) ; 
    }
    
    public void error( Object msg)
    {    	
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_ERROR)
    	       consoleOutput(msg.toString());
    		return;
    	}
    	m_log.error(msg.toString()); 
    }
    public void error( Object msg, Throwable throwable)
    { 
    	if(m_bInConsoleMode) {
    		if(m_iConsoleLogLevel>=LEVEL_ERROR)
    	       consoleOutput(msg.toString(), throwable.toString());
    		return;
    	}
    	m_log.error(msg.toString(), throwable); 
    }
    
    public boolean isErrorEnabled()
    { 
    	return (m_log.isErrorEnabled()) ; 
    }


    //--------------------------------
    //Console Output
    private boolean m_bInConsoleMode = false;
    /**
     * Stays at this default until getLog copies the shared level in console mode.
     */
    private int m_iConsoleLogLevel = LEVEL_INFO;
    private Writer m_writerConsole = null;
    private String m_szClsName = null;
    
    
    void setConsoleLogLevel(int iLevel) {
    	m_iConsoleLogLevel = iLevel;
    }
    
    void setInConsoleMode(boolean bEnable) {
    	m_bInConsoleMode = bEnable;
    }
    void setConsoleWriter(Writer writerC) {
    	m_writerConsole = writerC;
    }
    /**
     * Writes the header and the text and then flushes at once, so each message reaches the file
     * right away; write errors are swallowed, so logging never throws to the caller.
     */
    private void consoleOutput(String szText) {
    	
    	try {
    		if(m_writerConsole != null) {
    			
    			
    			// Each message starts on a new line, giving lines like console> [SimpleLog 250ms ]
    			// text.
    			m_writerConsole.write("\nconsole> [");
    			m_writerConsole.write(m_szClsName);
    			m_writerConsole.write(" ");
    			// Example: a writer opened at time 1000 and a message at 1250 gives 250.
    			m_writerConsole.write(Long.toString(System.currentTimeMillis()-ms_lOpStartTime));
    			m_writerConsole.write("ms ] ");
    			m_writerConsole.write(szText);
    			m_writerConsole.flush();
    		}
    	}
    	catch (Throwable t) {
    		
    	}
    	
    }
    /**
     * Keeps the part after the last dot, so oracle.rdf.kv.client.jena.SimpleLog becomes SimpleLog;
     * with no dot, lastIndexOf gives -1, the start index is 0 and the whole name is kept.
     */
    private void setClassName(String szClsName) {
    	m_szClsName = szClsName.substring(szClsName.lastIndexOf(".")+1);
    }
    /**
     * Same layout as the single-text form, with the throwable text appended right after the
     * message with no separator.
     */
    private void consoleOutput(String szText, String szThrowable) {
    	
    	try {
    		if(m_writerConsole != null) {
    			
    			
    			m_writerConsole.write("\nconsole> [");
    			m_writerConsole.write(m_szClsName);
    			m_writerConsole.write(" ");
    			m_writerConsole.write(Long.toString(System.currentTimeMillis()-ms_lOpStartTime));
    			m_writerConsole.write("ms ] ");
    			
    			m_writerConsole.write(szText);
    			m_writerConsole.write(szThrowable);
    			m_writerConsole.flush();
    		}
    	}
    	catch (Throwable t) {
    		
    	}
    	
    }
    
    

}
