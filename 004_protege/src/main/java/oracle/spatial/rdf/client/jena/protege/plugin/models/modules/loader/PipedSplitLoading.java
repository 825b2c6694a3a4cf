/*
 * Loads one RDF file into a model in parallel: a splitter thread writes the file across m_iDOP
 * piped streams while a loader thread reads the matching pipe ends and loads each stream on its
 * own connection. loadFile checks the file and the split count, builds the pipe pairs, then either
 * runs one split and load for the chosen language or, for "Auto Detect", tries six formats in turn
 * on fresh pipes until the splitter reports no error. splitLoadFile starts the splitter first and
 * joins both threads, so loadFile returns only after they have ended. All messages and the timing
 * line go into the caller's StringBuilder.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.models.modules.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import oracle.spatial.rdf.client.jena.Oracle;
import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;
import oracle.spatial.rdf.client.jena.protege.plugin.config.CompressUtils;

public class PipedSplitLoading 
{

	/**
	 * Number of pipe pairs and of parallel loads; validateDOP rejects any value below 2.
	 */
	private int m_iDOP = 0;
	private String m_szFileLocation = null;
	/**
	 * Compared with "Auto Detect" here and passed to the splitter and loader, which choose their
	 * handling by this exact text.
	 */
	private String m_szLang = null;
	private String m_szFlags = null;	

	private final AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	private final CompressUtils m_unZip = new CompressUtils();
	

	
	/**
	 * Only stores the arguments; nothing is checked until loadFile runs.
	 */
	public PipedSplitLoading(String szFile, int iDOP, String szLang, String szFlags)
	{
		m_szFileLocation = szFile;
		m_iDOP = iDOP;
		m_szLang = szLang;
		m_szFlags = szFlags;
	}
	
	
	/**
	 * Returns false when validation fails, when an exception is caught, or when the splitter reports
	 * an error for an explicit language. Returns true in all other cases, including when Auto Detect
	 * loads nothing, so the text in result has to be read as well. The two validation
	 * returns come before the try, so they add no timing line.
	 */
	public boolean loadFile(StringBuilder result, Oracle oracle, String szTBS, String szModelName)
	{
		String szMethod = "loadFile()";
        m_logger.log(szMethod, "Started");
        long lTime = System.currentTimeMillis();		
	
		// The checks run before any pipe or thread exists, so a failure leaves nothing to close
		// and the reason is already in result.
		if(!validateFile(result)) { m_logger.log(szMethod, "Finished"); return false; }
		
		if(!validateDOP(result)) { m_logger.log(szMethod, "Finished"); return false; }
		
		
		
		// Slot i of outputs is wired to slot i of inputs, so whatever the splitter writes to
		// stream i is what loader worker i reads.
		OutputStream[] outputs = new OutputStream[m_iDOP];
		InputStream[] inputs = new InputStream[m_iDOP];		
		
		
		try
		{
			
			// Outputs must be created first, because each PipedInputStream is built already
			// connected to the PipedOutputStream at the same index.
			startPipedOutputStreams(outputs);
			startPipedInputStreams(inputs, outputs);
			
			// A null language throws here and ends in the outer catch, which returns false.
			if(m_szLang.equals("Auto Detect"))
			{
				boolean bLoaded = false;
		        // Holds only the current attempt's loader output, so result receives the text of
		        // the successful format and none from failed tries.
		        StringBuilder sbTest = new StringBuilder();						
				
				try
				{
					m_logger.log(szMethod, "Loading Pipes using: N-TRIPLE");		
	                // The first attempt uses the pipes built above; each later attempt builds new
	                // pairs, because the earlier streams are already connected to each other.
	                bLoaded = pipedLoad(outputs, inputs, oracle, szModelName, szTBS, "N-TRIPLE", sbTest);						
				}
				catch(Exception ex)
				{
	                m_logger.log(szMethod, " file is not in N-TRIPLE");
	                bLoaded = false;		
				}
				
				// Each later block is guarded by !bLoaded, so the order N-TRIPLE, RDF/XML,
				// OWL/XML, Turtle, OWL Functional Syntax, N-QUAD stops at the first format whose
				// splitter ends without error.
				if(!bLoaded)
				{
					try
					{
						m_logger.log(szMethod, "Loading Pipes using: RDF/XML");						
		                sbTest = new StringBuilder();	
		                outputs = new OutputStream[m_iDOP];
		                inputs = new InputStream[m_iDOP];		                
		                startPipedOutputStreams(outputs);
		            	startPipedInputStreams(inputs, outputs);						
		                bLoaded = pipedLoad(outputs, inputs, oracle, szModelName, szTBS, "RDF/XML", sbTest);						
					}
					catch(Exception ex)
					{
						m_logger.log(szMethod, " file is not in RDF/XML");
						bLoaded = false;						
					}
				}
				
				if(!bLoaded)
				{
					try
					{
						m_logger.log(szMethod, "Loading Pipes using: OWL/XML");						
		                sbTest = new StringBuilder();	
		                outputs = new OutputStream[m_iDOP];
		                inputs = new InputStream[m_iDOP];		                
		                startPipedOutputStreams(outputs);
		            	startPipedInputStreams(inputs, outputs);						
		                bLoaded = pipedLoad(outputs, inputs, oracle, szModelName, szTBS, "OWL/XML", sbTest);						
					}
					catch(Exception ex)
					{
						m_logger.log(szMethod, " file is not in OWL/XML");
						bLoaded = false;						
					}
				}
				
				if(!bLoaded)
				{
					try
					{
						m_logger.log(szMethod, "Loading Pipes using: Turtle");						
		                sbTest = new StringBuilder();	
		                outputs = new OutputStream[m_iDOP];
		                inputs = new InputStream[m_iDOP];		                
		                startPipedOutputStreams(outputs);
		            	startPipedInputStreams(inputs, outputs);						
		                bLoaded = pipedLoad(outputs, inputs, oracle, szModelName, szTBS, "Turtle", sbTest);						
					}
					catch(Exception ex)
					{
						m_logger.log(szMethod, " file is not in Turtle");
						bLoaded = false;						
					}
				}
				
				if(!bLoaded)
				{
					try
					{
						m_logger.log(szMethod, "Loading Pipes using: OWL Functional Syntax");						
		                sbTest = new StringBuilder();
		                outputs = new OutputStream[m_iDOP];
		                inputs = new InputStream[m_iDOP];		                
		                startPipedOutputStreams(outputs);
		            	startPipedInputStreams(inputs, outputs);						
		                bLoaded = pipedLoad(outputs, inputs, oracle, szModelName, szTBS, "OWL Functional Syntax", sbTest);						
					}
					catch(Exception ex)
					{
						m_logger.log(szMethod, " file is not in OWL Functional Syntax");
						bLoaded = false;						
					}
				}
				
				if(!bLoaded)
				{
					try
					{
						m_logger.log(szMethod, "Loading Pipes using: N-QUAD");						
		                sbTest = new StringBuilder();	
		                outputs = new OutputStream[m_iDOP];
		                inputs = new InputStream[m_iDOP];		                
		                startPipedOutputStreams(outputs);
		            	startPipedInputStreams(inputs, outputs);						
		                bLoaded = pipedLoad(outputs, inputs, oracle, szModelName, szTBS, "N-QUAD", sbTest);						
					}
					catch(Exception ex)
					{
						m_logger.log(szMethod, " file is not in N-QUAD");
						bLoaded = false;						
					}
				}				
				
				
	            if(bLoaded)
	            {
	            	m_logger.log(szMethod, "Appending Auto Detect Results");	            	
	            	result.append(sbTest.toString());
	    			return true;
	            }
	            else
	            {
	            	result.append("Auto Detect was not able to load the file.\n");
	    			return true;	            	
	            }
			}
			else
			{
				
				// An explicit language uses the same thread pair as pipedLoad but with bAutoDetect
				// false, so the loader starts at once and writes straight into result.
				ThreadFileSplitter split = new ThreadFileSplitter(new File(m_szFileLocation),
						m_iDOP, outputs, m_szLang);
				
	            ThreadFileLoader loader = new ThreadFileLoader(oracle, m_iDOP, inputs, result, szModelName, szTBS, m_szLang, m_szFlags);

	            Thread tSplitter = new Thread(split);
	            Thread tLoader = new Thread(loader);    
	            splitLoadFile(tSplitter, tLoader, split, false);
	            

	            // Read only after splitLoadFile has joined both threads, so the splitter's state
	            // is final unless the wait was interrupted.
	            if(!split.error())
	            	return true;
	            else
	            {
	            	result.append("\nFile is not in "+m_szLang+" format.");
	    			return false;
	            }
			}
		}
		catch(Exception ex)
		{
			// The exception is logged and its message goes into result before the timing line below.
			m_logger.error(szMethod, ex);
			result.append(ex.getMessage());
			return false;			
		}
		finally
		{
			// The finally runs after the return value is chosen in the try or catch, so this
			// timing line follows every message appended there.
			long lTotalTime = System.currentTimeMillis() - lTime;
			m_logger.log(szMethod, "Total Loading Time: "+lTotalTime+" ms");
			result.append("\nTotal Loading Time: "+lTotalTime+" ms\n");
			m_logger.log(szMethod, "Finished");			
		}
	}
	
	
    /**
     * Runs one Auto Detect attempt: the loader writes into the per-attempt builder, and the result
     * is true exactly when the splitter reports no error, for example false when an N-TRIPLE test
     * of an RDF/XML file sets the error flag.
     */
    private boolean pipedLoad(OutputStream[] outputs, InputStream[] inputs, Oracle oracle,
    		String szModelName, String szTBS, String szLang, StringBuilder result)
    {
        ThreadFileSplitter split = new ThreadFileSplitter(new File(m_szFileLocation),
				m_iDOP, outputs, szLang);
		
        ThreadFileLoader loader = new ThreadFileLoader(oracle, m_iDOP, inputs, result, szModelName, szTBS, szLang, m_szFlags);

        Thread tSplitter = new Thread(split);
        Thread tLoader = new Thread(loader);    
        splitLoadFile(tSplitter, tLoader, split, true);
        
        if (split.error())
            return false;
        else
            return true;
   	
    }	
	
	
	
	
	
	/**
	 * Fills the array in place with unconnected pipe ends, replacing whatever the slots held
	 * before.
	 */
	private void startPipedOutputStreams(OutputStream[] outputs)
	{
		String szMethod = "startPipedOutputStreams()";
		m_logger.log(szMethod, "Started");
		
		for (int iCount = 0; iCount < outputs.length; iCount++)
		{
		    outputs[iCount] = new PipedOutputStream();
		}		
		
		m_logger.log(szMethod, "Finished");		
	}	
	
	
	
	private void startPipedInputStreams(InputStream[] inputs, OutputStream[] outputs) throws IOException
	{
		String szMethod = "startPipedInputStreams()";
		m_logger.log(szMethod, "Started");
		
		// Each pipe buffers 2 * 1024 * 1024 = 2,097,152 bytes; with m_iDOP 4 up to 8 MiB can wait
		// unread, and a writer blocks once its pipe is full until the reader drains it.
		final int iPipeSize = 2 * 1024 * 1024;
		
		for (int iCount = 0; iCount < inputs.length; iCount++)
		{
		    ( inputs)[iCount] = new PipedInputStream((PipedOutputStream) outputs[iCount], iPipeSize);
		}
		
		m_logger.log(szMethod, "Finished");		
	}	
	
	
	private boolean validateDOP(StringBuilder result)
	{
		String szMethod = "splitLoadFile()";
        m_logger.log(szMethod, "Started");		
		
        // Zero, negative and 1 all fail; for example m_iDOP 1 appends the message and returns
        // false.
        if(m_iDOP <= 1)
        {
			m_logger.log(szMethod, "Finished");        	
        	result.append("Splits size must be a number between 2 and 100");
        	return false;
        }

		m_logger.log(szMethod, "Finished");
		return true;		
	}
	
	
	
	
	private boolean validateFile(StringBuilder result)
	{
		String szMethod = "validateFile()";
		m_logger.log(szMethod, "Started");

		File file = null;
		try
		{
			// Creating a File does not touch the disk; exists and canRead do, and any exception
			// they raise is reported through result.
			file = new File(m_szFileLocation);		
			if (!file.exists())
			{			
				result.append("File doesn't exist");
				m_logger.log(szMethod, "File doesn't exist.");			
				return false;
			}
			
			/* File can't be read */
			if(!file.canRead())
			{
				result.append("Can't read file");
				m_logger.log(szMethod, "Can't read file");		
				return false;
			}

			return true;
		}
		catch(Exception ex)
		{
			m_logger.error(szMethod, ex);
			result.append(ex.getMessage());		
			return false;
		}
		finally
		{
			m_logger.log(szMethod, "Finished");
			file = null;
		}
		
	}	


    /**
     * This function will execute the Split and Loader threads, wait for them to finish before 
     * allowing the process to continue.
     * @param tSplitter The file splitter thread
     * @param tLoader The file loader thread
     * @param split The file splitter run by tSplitter
     * @param bAutoDetect If true, the loader is only started once the splitter has tested the file without error
     */
    private void splitLoadFile(Thread tSplitter, Thread tLoader, 
    		ThreadFileSplitter split, boolean bAutoDetect)
    {
        String szMethod = "splitLoadFile()";
        m_logger.log(szMethod, "Started");
        // Stays true unless Auto Detect sees a splitter error before the loader would start.
        boolean bStarteLoader = true;
        
        try
        {
            m_logger.log(szMethod, "Splitter Thread Started");			
            tSplitter.start();            

            if(bAutoDetect)
            {
                /*
                 * Check if Thread Splitter already tested the file to start loading,
                 * otherwise it will check every half second and report waiting.
                 */
                boolean bWaitMessage=false;
                // Polls every 500 ms until the splitter marks the file tested or failed; if
                // testing takes 1.2 s this sleeps three times and logs the wait message once.
                while(!split.tested() && !split.error())
                {
                    Thread.sleep(500);
                    if(!bWaitMessage)
                    {
                        m_logger.log(szMethod, "Waiting for test.");
                        bWaitMessage=true;
                    }
                }
            	if(split.error())
            		bStarteLoader = false;
            }
            
            // When the loader is skipped only the splitter is joined, and the unstarted loader
            // thread is simply dropped.
            if(bStarteLoader)
            {
	            m_logger.log(szMethod, "Loader Thread Started");     
	            tLoader.start();
	        	m_logger.log(szMethod, "Waiting for Thread Loader");                   	
	            // The loader is joined before the splitter, so both must finish before the method
	            // returns.
	            tLoader.join();
            }

            m_logger.log(szMethod, "Waiting for Thread Splitter");                        
            tSplitter.join();
            
        }
        catch (InterruptedException ex)
        {
            // An interrupt is only logged; the method returns without further waiting and the
            // caller then reads the splitter's flags as they are.
            m_logger.error(szMethod, ex);
        }

        m_logger.log(szMethod, "Finished");
    }	
	

}
