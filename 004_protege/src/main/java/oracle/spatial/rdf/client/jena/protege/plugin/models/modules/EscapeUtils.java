package oracle.spatial.rdf.client.jena.protege.plugin.models.modules;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * Escaping String class
 *
 */
public class EscapeUtils {
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    
    /**
     * Escape Method
     * @param szInput String to escape
     * @return String escaped
     */
    public String escapeString(String szInput){
        String szMethod = "escapeString()";
        
        try{
            char[]  allowed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_,.".toCharArray();
            char[]  charArray   = szInput.toString().toCharArray();
            boolean bFound      = false;
            StringBuilder result    = new StringBuilder();

            for(char  c : charArray) {
                bFound = false;
                for(char  a : allowed) {
                    if(c==a) {
                        result.append(a);
                        bFound=true;
                    }   
                }
                if(bFound==false) {
                    if(c=='"') {
                        result.append("\\\"");
                    } 
                    else if(c=='\'') {
                        result.append("\\'");
                    }
                    else {
                        result.append(getUnicode(c));
                    }
                }
            }
            return(result.toString());
        }catch(Exception ex ){
            // A null szInput throws on the toString() call and ends up here. The input itself is
            // passed to the logger in the method-name slot, and the caller gets "" instead of an
            // error.
            m_logger.error(szInput, ex);
            return("");
        }
    }
    
    private String getUnicode( char c) {
        String szUnicode =  "\\u" + Integer.toHexString(c | 0x10000).substring(1);
        return(szUnicode);
    }
}
