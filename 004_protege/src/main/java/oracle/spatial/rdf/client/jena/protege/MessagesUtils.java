/*
 * Lazily created single instance that looks up message text by key in the two-column table that
 * UddiClientMessages.getContents returns.
 */
package oracle.spatial.rdf.client.jena.protege;

public class MessagesUtils
{
    private DebugUtils m_debug= DebugUtils.getInstance();
    
	private static MessagesUtils instance = null;
      

    private MessagesUtils()    
    {    	
    	try
    	{
    		m_debug.log("MessagesUtils() started");  		
    	}
    	catch(Exception e)
    	{
    		m_debug.debug(e.toString());
    	}
    }

    public static MessagesUtils getInstance()
    {
        if (instance == null) {
            instance = new MessagesUtils();
        }
        return instance;
    }
    

    
    /**
     * Scans rows in order and returns the second column of the first row whose first column equals
     * s. A null or absent key gives an empty string.
     */
    public String getMessage(String s)
    {
	  UddiClientMessages messages = new UddiClientMessages();
	  Object contents[][] = messages.getContents();
	  int i = 0;
	  do
	  {
	    if(i >= contents.length)
	      break;
	    if(contents[i][0].equals(s))
	      return contents[i][1].toString();
	    i++;
	  } while(true);
	  return "";
    }  

}
