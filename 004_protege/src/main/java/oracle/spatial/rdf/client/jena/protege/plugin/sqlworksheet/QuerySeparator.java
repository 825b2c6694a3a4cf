package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import java.util.ArrayList;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * Splits worksheet text into separate statements and PL/SQL blocks
 *
 */
public class QuerySeparator {
	
	/**
	 * Constant for diagonal message 
	 */
	final String DIAGONAL =  "Encountered the symbol \"/\".\n" +
			"Diagonals must close anonymous PL/SQL blocks.";
	
	/**
	 * To show debugging and log messages
	 */
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

	/**
	 * Start and end positions of each statement found
	 */
	private ArrayList<int[]> m_arrLocations;
	
	/**
	 * Text last analyzed
	 */
	private String m_szQuery;
	
	/**
	 * Define whether query is an update
	 */
	private boolean m_bisUpdate = false;
	
	/**
	 * Information related to the final query, like error messges
	 */
	private String m_szInfo = null;
	
	/**
	 * Returns true if latest query is an update
	 * @return
	 */
	public boolean isUpdate(){
		return m_bisUpdate;
	}
	
	/**
	 * Returns any information related to query
	 * @return
	 */
	public String getInfo(){
		return m_szInfo;
	}
	
	/**
	 * Returns true if the keyword starts at the position as a whole word
	 */
	private boolean isKeyword(String szText, int iCount, String szWord){
		if(!szText.regionMatches(true, iCount, szWord, 0, szWord.length()))
			return false;
		if(iCount > 0 && isWordChar(szText.charAt(iCount - 1)))
			return false;
		int iNext = iCount + szWord.length();
		return iNext >= szText.length() || !isWordChar(szText.charAt(iNext));
	}
	
	/**
	 * Returns true if the character can be part of an identifier
	 */
	private boolean isWordChar(char c){
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
	
	/**
	 * From a caret position return the whole query
	 */
	public String getCommand(int iCaret){
		String szMethod = "getCommand()";
		int[] arrPosition;
		String szQuery = null; 
		
		try{
			m_logger.log(szMethod,"Started");
			
			//Find index intersected by caret
			for(int iCount = 0; iCount < m_arrLocations.size(); iCount++){
				arrPosition = m_arrLocations.get(iCount);
				// A range holds [start, end], where end is the position of the ';' or '/' and
				// substring drops that character. A caret one past the end still matches. Example:
				// "select 1;" gives [0,8] and returns "select 1".
				if( iCaret >= arrPosition[0] && iCaret <= arrPosition[1] + 1){
					szQuery = m_szQuery.substring(arrPosition[0], arrPosition[1]);
					
					m_logger.log(szMethod, "Low Index: " + arrPosition[0] + 
							" Top Index: " + arrPosition[1]);
					m_logger.log(szMethod, "Found: " + szQuery + " Caret at: " + iCaret);
					return 	szQuery;
				}
				else if(iCaret == m_szQuery.length()){
					arrPosition = m_arrLocations.get(m_arrLocations.size()-1);
					
					//Set to end of the query
					szQuery = m_szQuery.substring(arrPosition[0], arrPosition[1]);
					
					m_logger.log(szMethod, "Low Index: " + arrPosition[0] + 
							" Top Index: " + arrPosition[1]);
					m_logger.log(szMethod, "Found: " + szQuery + " Caret at: " + iCaret);
					return 	szQuery;
				}
			}
		}
		catch(Exception ex){
			m_logger.warn(szMethod, ex);
		}
		finally{
			m_logger.log(szMethod,"Finished");
		}
		// Returns null when no range holds the caret, or when analyzeQuery has not run and the
		// resulting exception was logged.
		return null;
	}
	
	/**
	 * Finds the statement boundaries in the given text and
	 * whether it contains an update
	 * @param szText
	 */
	public void analyzeQuery(String szText){
		
		String szMethod = "analyzeQuery()";

		m_szQuery = szText;
		boolean bText = false;
		boolean bComment = false;
		boolean bComment2 = false;
		boolean bBlock = false;
		m_bisUpdate = false;
		
		//Used to identify query without getting caret position
		int iStart = 0;
		int iEnd = 0;
		
		m_szInfo=null;
		
		try{
			m_logger.log(szMethod,"Started");
			// A new list on each call drops the ranges of any earlier text.
			m_arrLocations = new ArrayList<int[]>();
			
			for(int iCount = 0; iCount < szText.length(); iCount++){
				if(bText){
					if(iCount > 0){
						// A quote after a backslash does not close the literal.
						if(szText.charAt(iCount-1) != '\\' && szText.charAt(iCount) == '\'')
							bText = false;
					}
					else if(szText.charAt(iCount) == '\'')
							bText = false;
				}
				else if(bComment2){
					if(iCount > 0 && szText.charAt(iCount - 1) == '*' && szText.charAt(iCount) == '/') 
						bComment2 = false;
				}
				else if(bComment){
					if(szText.charAt(iCount) == '\n')
						bComment = false;
				}
				else if(szText.charAt(iCount) == '\''){
					bText = true;
				}
				else if(szText.charAt(iCount) == '-'
						&& iCount + 1 < szText.length() && szText.charAt(iCount+1) == '-'){
					// "--" starts a comment that runs to the next newline.
					bComment = true;
				}
				else if(szText.charAt(iCount) == '/'){
					if(iCount + 1 < szText.length() && szText.charAt(iCount+1)=='*'){
						bComment2 = true;
					}
					else if(bBlock){
						// A slash after DECLARE or BEGIN closes the block as one statement.
						bBlock = false;
						
						int[] iLocations = new int[2];
						iEnd = iCount;
						iLocations[0] = iStart;
						iLocations[1] = iEnd;
						iStart = iCount + 1;
						m_arrLocations.add(iLocations);
					}
					else{
						// A slash outside a block still splits the text and sets the DIAGONAL
						// message.
						m_logger.log(szMethod,"Lonely Diagonal Detected");
						int[] iLocations = new int[2];
						iEnd = iCount;
						iLocations[0] = iStart;
						iLocations[1] = iEnd;
						iStart = iCount + 1;
						m_arrLocations.add(iLocations);
						m_szInfo = DIAGONAL;
					}
				}
				else if(bBlock){
					// Inside a block, semicolons do not split, so the whole block stays one
					// statement.
					if(szText.charAt(iCount) == '/'){
						bBlock = false;
						
						int[] iLocations = new int[2];
						iEnd = iCount - 1;   //decreased 1 to remove diagonal
						iLocations[0] = iStart;
						iLocations[1] = iEnd;	
						iStart = iCount + 1;
						m_arrLocations.add(iLocations);
					}
				}
				else if(szText.charAt(iCount) == ';'){
					int[] iLocations = new int[2];
					iEnd = iCount;
					iLocations[0] = iStart;
					iLocations[1] = iEnd;
					iStart = iCount + 1;
					m_arrLocations.add(iLocations);
				}
				else if(isKeyword(szText, iCount, "declare") 
						|| isKeyword(szText, iCount, "begin")){
					//Starting point is kept so the block includes DECLARE
					bBlock = true;
				}
				else if(isKeyword(szText, iCount, "update")
						|| isKeyword(szText, iCount, "create")
						|| isKeyword(szText, iCount, "drop")
						|| isKeyword(szText, iCount, "alter")
						|| isKeyword(szText, iCount, "truncate")
						|| isKeyword(szText, iCount, "insert")
						|| isKeyword(szText, iCount, "delete")
						|| isKeyword(szText, iCount, "add")){
					
					// Keywords match only as whole words.
					// Together with the loop increment this skips three characters, the length of
					// the shortest keyword.
					iCount += 2;
					m_bisUpdate = true;
					
				}
			}
			// Text after the last terminator becomes a final range that ends at the text length.
			if(iStart<szText.length()){
				int[] iLocations = new int[2];
				iLocations[0] = iStart;
				iLocations[1] = szText.length();
				m_arrLocations.add(iLocations);
			}
		}		
		catch(Exception ex){
			m_logger.warn(szMethod, ex);
		}
		finally{
			m_logger.log(szMethod,"Finished");
		}
	}
}
