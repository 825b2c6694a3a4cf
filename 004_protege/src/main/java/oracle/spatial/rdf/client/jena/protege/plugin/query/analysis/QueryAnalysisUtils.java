package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.StyledDocument;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class QueryAnalysisUtils {

    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();

    /**
     * Get the text format info for the text supplied in StyledDocument doc
     * @param doc - StyledDocument input of the text that needs to be formatted based on the query expression
     * @param szText - same text as StyledDocument in String format
     * @return - boolean[4] indicates which types of queries are defined {describe, construct, insert/delete, ask}
     */
    public boolean[] getTextFormat(StyledDocument doc, String szText) {
        String szMethod = "getTextFormat()";
        // iIndex stays 0. Every styling offset in this method counts from the start of doc, so the
        // offsets line up with szText only when doc was empty before the insert.
        int iIndex = 0; //start position for highlight
        boolean bText = false; //boolean indicating that text is being processed
        boolean bURI = false; //boolean indicating that URI is being processed
        boolean bVar = false; //boolean indicating that variable is being processed
        boolean bComment = false; //boolean indicating that comment is being processed

        // Flags are kept in the order {describe, construct, insert or delete, ask}. Each is set
        // only when its keyword is actually styled.
        boolean[] arrTypes = new boolean[4];

       // The styles regular, moss, iron, lagoon, variable, comment, prefix, blue, red and eggplant
       // must already be defined on doc for the coloring to apply.
       try {
            //Insert the text in doc and set the default style "regular"
            doc.insertString(doc.getLength(), szText, doc.getStyle("regular"));

            //Reset formatting of the text to the regular style
            doc.setCharacterAttributes(iIndex, szText.length(), doc.getStyle("regular"), true);

            arrTypes[0] = false;
            arrTypes[1] = false;
            arrTypes[2] = false;
            arrTypes[3] = false;

            // Each character is handled by exactly one branch. An open string, URI, variable or
            // comment is checked first, so keywords, prefixes, '<' and '#' inside them are not
            // recognized. Keyword branches move iCount past the matched word themselves.
            for (int iCount=0; iCount<szText.length(); iCount++) { //go through the text char by char
                if (bText) { //if we're in the middle of the text
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("moss"),false); //set moss style for a character in position i

                    if (iCount > 0) {
                        // A quote ends the string unless the character before it is a backslash.
                        // The closing quote keeps the moss style set just above.
                        if ((szText.charAt(iCount-1)!='\\') && (szText.charAt(iCount)=='"')){ //if not escaped "
                            bText = false; //change boolean bText to false
                        }
                    }
                    else {
                        if (szText.charAt(iCount)=='"') {
                            bText = false;//change boolean bText to false
                        }
                    }
                }
                else if (bURI) { //if in the middle of URI
                    // Only '>' closes a URI. Spaces and line breaks before it stay in the lagoon
                    // style.
                    if (szText.charAt(iCount)=='>') { //if end of the URI
                        bURI = false; //change boolean bURI to false
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"),false); //set iron style for a character in position i
                    } else {//within URI
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("lagoon"),false); //set lagoon style for a character in position i
                    }

                }
                else if (bVar) { //if in the middle of the variable
                    // The character that ends a variable is styled regular here and goes through
                    // no other branch. So a '<' or '"' directly after a variable does not open a
                    // URI or string.
                    if ( (szText.charAt(iCount)==' ') || (szText.charAt(iCount)=='\n') || (szText.charAt(iCount)=='\t') || (szText.charAt(iCount)=='{') || (szText.charAt(iCount)=='}') || (szText.charAt(iCount)=='(') || (szText.charAt(iCount)==')') || (szText.charAt(iCount)=='<') || (szText.charAt(iCount)=='.')|| (szText.charAt(iCount)==',') || (szText.charAt(iCount)=='"')) {
                        bVar = false; //delimiter means end of variable
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("regular"),false); //set regular style for a character in position i
                    }
                    else if (szText.charAt(iCount)=='?') { //if part of the variable name and it is a '?', highlight
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"),false); //set iron style for a character in position i
                    }
                    else { //just a letter, highlight as a variable
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("variable"),false); //set variable style for a character in position i
                    }
                }
                else if (bComment) { //if in a middle of the comment, highlight the comment
                    // A comment runs to the end of its line. The newline itself goes back to
                    // regular.
                    if (szText.charAt(iCount)=='\n') { //if end of the line
                        bComment = false; //change boolean bComment to false
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("regular"),false); //set regular style for a character in position i
                    }
                    else {
                        doc.setCharacterAttributes(iCount, 1, doc.getStyle("comment"),false); //set comment style for a character in position i
                    }
                }
                else if (szText.charAt(iCount)=='"') { //if starting a text
                    bText = true; //change boolean bText to true
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("moss"),false); //set moss style for a character in position i
                }
                else if (szText.charAt(iCount)=='<') { //if starting URI
                    // A '<' followed by a space, '=', tab or newline is a comparison operator and
                    // stays unstyled. Any other '<', including one at the very end of the text,
                    // opens a URI.
                    boolean bCompareSign = true; //validation of the < and > pair

                    if (iCount+1 < szText.length()) { //if not the last character of the string
                        if ((szText.charAt(iCount+1)==' ')||(szText.charAt(iCount+1)=='=')||(szText.charAt(iCount+1)=='\n')||(szText.charAt(iCount+1)=='\t')) { //if not valid URI
                            bCompareSign = false; //this is a comparison sign
                        }
                    }

                    if (bCompareSign) { //if valid URI signaled by <, set boolean bURI to true
                         bURI = true; //set boolean bURI to true
                         doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"),false); //set iron style for a character in position i
                     }
                }
                else if (szText.charAt(iCount)=='?') { //if starting variable
                    bVar = true; //change boolean bVar to true
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"),false); //set iron style for a character in position i
                }
                else if  (szText.charAt(iCount)=='#') { //if starting comment
                    bComment = true; //change boolean bComment to true
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("comment"),false); //set comment style for a character in position i
                }
                else if ((szText.charAt(iCount)=='*')||(szText.charAt(iCount)=='.')||(szText.charAt(iCount)==',')||(szText.charAt(iCount)=='{')||(szText.charAt(iCount)=='}')||(szText.charAt(iCount)=='(')||(szText.charAt(iCount)==')')) { //if special sql characters
                    //colored iron
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"),false); //set iron style for a character in position i
                }
                else if (szText.charAt(iCount)==':') { //if special prefix character
                    // color the prefix name in front of the colon
                    boolean bContinue = true; //continue going back until end character of the word
                    int iCurrent = iCount; //go back from current position i

                    // Walks left starting from the colon itself, which is not a stop character. It
                    // stops at a space, '*', a bracket or parenthesis, a line break, a tab, '>',
                    // '.', ',', '^' or a quote. That stop character marks the position just before
                    // the prefix name and is not restyled.
                    while (bContinue) { //search for the end of the word
                        if ((szText.charAt(iCurrent)==' ') || (szText.charAt(iCurrent)=='*')) { //if a regular char
                            bContinue = false; //end of the while
                        }
                        else if ((szText.charAt(iCurrent)=='{') || (szText.charAt(iCurrent)=='}') || (szText.charAt(iCurrent)=='\n') || (szText.charAt(iCurrent)=='\t')) { //special characters that would end the word
                            bContinue = false; //end of the while
                        }
                        else if ((szText.charAt(iCurrent)=='>') || (szText.charAt(iCurrent)=='.') || (szText.charAt(iCurrent)==',') || (szText.charAt(iCurrent)=='^')||(szText.charAt(iCurrent)=='"') || (szText.charAt(iCurrent)=='(') || (szText.charAt(iCurrent)==')')) { //special characters that would end the word
                            bContinue = false; //end of the while
                        }

                        if (!bContinue) {
                            //color prefix with prefix style
                            //iCurrent refers to the character before the first element in the prefix
                            int iSize = iCount-iCurrent-1; //size of the prefix
                            // Example: in "PREFIX rdf:x" the colon is at 10 and the walk stops on
                            // the space at 6. iSize is 10-6-1 = 3, so indices 7 to 9 ("rdf") get
                            // the prefix style and the space stays as it was.
                            doc.setCharacterAttributes(iCurrent+1, iSize, doc.getStyle("prefix"), false); //set prefix style
                        }

                        // When index 0 is passed without meeting a stop character, the walk ends
                        // and no prefix style is applied. The colon still gets iron below.
                        if (--iCurrent<0) {
                            bContinue = false; //just in case if the string started with a prefix
                        }
                    }

                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"),false); //set iron style for a character in position i
                }
                else if ( (szText.toLowerCase().substring(iCount).startsWith("select"))) { //highlight select
                    boolean bColorText = false;

                    // A keyword is styled only when the character before it is one of the listed
                    // separators. The accepted separators differ per keyword, and query-form words
                    // such as ASK, PREFIX and INSERT also accept '>'.
                    if  (iCount > 0) { //check if the word before the SELECT was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type SELECT
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color select
                        doc.setCharacterAttributes(iCount, 6, doc.getStyle("blue"),false); //set blue style for 6 characters starting at position i
                        // Six characters are styled from iCount. Adding 5 plus the loop's own
                        // increment resumes the scan at iCount+6, the first character after the
                        // word. When the separator test fails, nothing is skipped and the next
                        // character is examined normally.
                        iCount = iCount +5; //skip next 5 chars as they were already highlighted
                    }
                }
                else if ( (szText.toLowerCase().substring(iCount).startsWith("union"))) { //highlight union
                    boolean bColorText = false;

                    if  (iCount > 0) { //check if the word before the UNION was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type UNION
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color union
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("blue"),false); //set blue style for 5 characters starting at position i
                        iCount = iCount +4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ( (szText.toLowerCase().substring(iCount).startsWith("where"))) { //highlight where
                    boolean bColorText = false;

                    if  (iCount > 0) { //check if the word before the WHERE was end of the word
                        // WHERE also accepts '*' before it, so "SELECT *WHERE" is colored.
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='*')||(szText.charAt(iCount-1)=='\t')) { //if type WHERE
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color where
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount+4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("graph"))) { //highlight graph
                    boolean bColorText = false;

                    if (iCount > 0 ) {  //check if the word before the GRAPH was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type GRAPH
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color graph
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("iron"),false); //set iron style for a character in position i
                        iCount = iCount+4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("filter"))) { //highlight filter
                    boolean bColorText = false;

                    if (iCount > 0 ) { //check if the word before the FILTER was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type FILTER
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color filter
                        doc.setCharacterAttributes(iCount, 6, doc.getStyle("red"),false); //set red style for a character in position i
                        iCount = iCount +5; //skip next 5 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("optional"))) { //highlight optional
                    boolean bColorText = false; //char to be highlighted

                    if  (iCount > 0 ) { //check if the word before the OPTIONAL was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type OPTIONAL
                            bColorText = true;
                        }
                    }
                    else { //nothing before
                        bColorText = true;
                    }


                    if (bColorText) { //color OPTIONAL
                        doc.setCharacterAttributes(iCount, 8, doc.getStyle("red"),false); //set red style for a character in position i
                        iCount = iCount +7; //skip next 7 chars as they were already highlighted
                    }

                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("max"))) { //highlight max
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the MAX was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) {
                            bColorText = true; //if type MAX
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color MAX
                        doc.setCharacterAttributes(iCount, 3, doc.getStyle("red"),false); //set red style for a character in position i
                        iCount = iCount +2; //skip next 2 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("minus"))) { //highlight minus
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the MINUS was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type MINUS
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color MINUS
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("red"),false); //set red style for a character in position i
                        iCount = iCount +4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("min"))) { //highlight min
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the MIN was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type MIN
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color MIN
                        doc.setCharacterAttributes(iCount, 3, doc.getStyle("red"),false); //set red style for a character in position i
                        iCount = iCount +2; //skip next 2 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("isblank"))) { //highlight isBlank
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) {   //check if the word before the isBlank was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type isBlank
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color isBlank
                        doc.setCharacterAttributes(iCount, 7, doc.getStyle("eggplant"),false); //set eggplant style for a character in position i
                        iCount = iCount +6; //skip next 6 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("str"))) { //highlight str or strLang or strDt or strSuffix
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the str was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type str
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color str
                        doc.setCharacterAttributes(iCount, 3, doc.getStyle("eggplant"),false); //set eggplant style for a character in position i
                        iCount = iCount +2; //skip next 2 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("isliteral"))) { //highlight isLiteral
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the isLiteral was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type isLiteral
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }

                    if (bColorText) { //color isLiteral
                        doc.setCharacterAttributes(iCount, 9, doc.getStyle("eggplant"),false); //set eggplant style for a character in position i
                        iCount = iCount +8; //skip next 8 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("substr"))) { //highlight substr
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the substr was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type substr
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color substr
                        doc.setCharacterAttributes(iCount, 6, doc.getStyle("eggplant"),false); //set eggplant style for a character in position i
                        iCount = iCount +5; //skip next 5 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("ask"))) { //highlight ask
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0) { //check if the word before the ASK was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='>')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type ask
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color ASK
                        doc.setCharacterAttributes(iCount, 3, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +2; //skip next 2 chars as they were already highlighted
                        // Flags are set only inside the styled branch, so an "ask" rejected by the
                        // separator test is not counted.
                        arrTypes[3] = true;
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("limit"))) { //highlight limit
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the LIMIT was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type LIMIT
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color LIMIT
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("eggplant"),false); //set eggplant style for a character in position i
                        iCount = iCount +4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("prefix"))) { //highlight prefix
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the PREFIX was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='>')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type PREFIX
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color  PREFIX
                        doc.setCharacterAttributes(iCount, 6, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +5; //skip next 5 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("order"))) { //highlight order
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the ORDER was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type ORDER
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color ORDER
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("by"))) {  //highlight by
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0) { //check if the word before the BY was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type BY
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color BY
                        doc.setCharacterAttributes(iCount, 2, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount+1; //skip next 1 char as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("asc"))) { //highlight asc or ascii
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the ASC was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type ASC
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color ASC
                        doc.setCharacterAttributes(iCount, 3, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +2; //skip next 2 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("group"))) { //highlight group by
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the GROUP was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type GROUP
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color GROUP
                        doc.setCharacterAttributes(iCount, 5, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +4; //skip next 4 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("describe"))) { //highlight describe
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the DESCRIBE was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='>')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type DESCRIBE
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color DESCRIBE
                        doc.setCharacterAttributes(iCount, 8, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +7; //skip next 7 chars as they were already highlighted
                        arrTypes[0] = true;
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("construct"))) { //highlight construct
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the CONSTRUCT was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='>')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type CONSTRUCT
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color CONSTRUCT
                        doc.setCharacterAttributes(iCount, 9, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +8; //skip next 8 chars as they were already highlighted
                        arrTypes[1] = true;
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("desc"))) { //highlight desc
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the DESC was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type DESC
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color DESC
                        doc.setCharacterAttributes(iCount, 4, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +3; //skip next 3 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("insert"))) {  //highlight insert
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the INSERT was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='>')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type INSERT
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color INSERT
                        doc.setCharacterAttributes(iCount, 6, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +5; //skip next 5 chars as they were already highlighted
                        arrTypes[2] = true;
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("delete"))) {  //highlight delete
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0 ) { //check if the word before the DELETE was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)=='>')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type DELETE
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color DELETE
                        doc.setCharacterAttributes(iCount, 6, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +5; //skip next 5 chars as they were already highlighted
                        // INSERT and DELETE share index 2.
                        arrTypes[2] = true;
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("data"))) { //highlight data
                    boolean bColorText = false; //char to be highlighted

                    if  (iCount > 0) { //check if the word before the DATA was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type DATA
                            bColorText = true;
                        }
                    }
                    else  {
                        bColorText = true;
                    }
                    if (bColorText) { //color DATA
                        doc.setCharacterAttributes(iCount, 4, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +3; //skip next 3 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("as"))) { //highlight as
                    boolean bColorText = false; //char to be highlighted

                    if (iCount > 0) { //check if the word before the AS was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='(')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type AS
                            bColorText = true;
                        }
                    }
                    else {
                        bColorText = true;
                    }
                    if (bColorText) { //color AS
                        doc.setCharacterAttributes(iCount, 2, doc.getStyle("eggplant"),false); //set eggplant style for a character in position i
                        iCount = iCount+1; //skip next 1 chars as they were already highlighted
                    }
                }
                else if ((szText.toLowerCase().substring(iCount).startsWith("from"))) { //highlight from
                    boolean bColorText = false; //char to be highlighted

                    if  (iCount > 0 ) { //check if the word before the FROM was end of the word
                        if ((szText.charAt(iCount-1)==' ')||(szText.charAt(iCount-1)==')')||(szText.charAt(iCount-1)=='}')||(szText.charAt(iCount-1)=='*')||(szText.charAt(iCount-1)=='\n')||(szText.charAt(iCount-1)=='\t')) { //if type FROM
                            bColorText = true;
                        }
                    }
                    else  {
                        bColorText = true;
                    }
                    if (bColorText) { //color FROM
                        doc.setCharacterAttributes(iCount, 4, doc.getStyle("blue"),false); //set blue style for a character in position i
                        iCount = iCount +3; //skip next 3 chars as they were already highlighted
                    }
                }
            }

            return arrTypes;

        }
        catch (Exception ex) { //exception
            m_logger.warn(szMethod,ex);
            // The flags gathered before the failure are returned, and doc keeps any styling
            // already applied.
            return arrTypes;
        }
    }

    /**
     * Remove any highlight from the JTextPane text
     * @param textPane - the JTextPane with query
     */
    public void removeHighlight(JTextPane textPane) {
        String szMethod = "addErrorLocation()";

        m_logger.log(szMethod, "Started");

        try {
            //remove highlight of the text
            textPane.getHighlighter().removeAllHighlights();
            m_logger.log(szMethod, "Highlighter removed from query");
        }
        catch (Exception ex) {
            m_logger.warn(szMethod,ex);
        }
        m_logger.log(szMethod, "Finished");
    }

    /**
     * Inserts a highlight to show location of the error in JTextPane
     * @param szQuery - query text
     * @param szError - exception message with error details
     * @param iExtraLines - number of extra lines added to the query text by the application
     * @param textPane - JTextPane for highlighting
     */
    public void addErrorLocation(String szQuery, String szError, int iExtraLines, JTextPane textPane) {
        String szMethod = "addErrorLocation()";

        m_logger.log(szMethod, "Started");

        try {
            int[] arrPos = getErrorLocation(szError, szQuery, iExtraLines);

            // null means the message had no line and column or could not be parsed, and then
            // nothing is highlighted.
            if (arrPos != null) {
                int iStartPos = arrPos[0];
                int iEndPos = arrPos[1];

                //define Highlight painter
                DefaultHighlighter.DefaultHighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 110, 110));
                // Highlights are only added here, so earlier error marks stay until
                // removeHighlight clears them all. The offsets index szQuery and are applied to
                // the pane directly, so they hold only while the pane shows that same text.
                // Offsets out of range make addHighlight throw, and that is logged.
                textPane.getHighlighter().addHighlight(iStartPos, iEndPos, highlightPainter);
            }
        }
         catch (Exception ex) {
           m_logger.warn(szMethod,ex);
        }

        m_logger.log(szMethod, "Finished");
   }

    /**
     * Gets HTML tooltip information for Oracle query pragma prefixes
     * @param szQuery - query for adding info if present
     * @param szPrefix - prefix type
     * @param iPos - offset of the cursor in the query
     * @return - HTML tooltip info
     */
    public String getPrefixTooltipInfo(String szQuery, String szPrefix, int iPos) {
        String szMethod = "getPrefixTooltipInfo()";

        String szHTMLOutput = null;

        try {
            if ("ORACLE_SEM_FS_NS".equals(szPrefix)) {
                //calculate start position to search for the string
                int iOffset = iPos-"ORACLE_SEM_FS_NS".length();
                if (iOffset < 0) {
                    iOffset = 0;
                }

                // The query text is matched case-insensitively, but szPrefix must be passed in
                // upper case to select a branch.
                int iStart = szQuery.toUpperCase().indexOf("ORACLE_SEM_FS_NS", iOffset);
                int iEnd = iStart +"ORACLE_SEM_FS_NS".length();
                // If the name is not found, iStart is -1. isValidPrefix then has no characters to
                // examine and returns false, so no tooltip is produced.
                boolean bValidPrefix = isValidPrefix(szQuery, iStart);
                //ORACLE_SEM_FS_NS
                if ( (iPos <= iEnd) && (iPos >= iStart) && (bValidPrefix) ) {
                    // The cursor may be anywhere from the first character of the name up to the
                    // position just after its last character.
                    szHTMLOutput =  "<html>7.7.4 <a href='http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#CBBIAGAF'>Additional Query Options</a>"
                                +"<br><br>PREFIX ORACLE_SEM_FS_NS: &lt;http://oracle.com/semtech#option&gt"
                                +"<br><br>Where option reflects a query option (or multiple query options delimited by commas) to be appended to the query."
                                +"<br><br>For example:"
                                +"<br>PREFIX ORACLE_SEM_FS_NS: &lt;http://oracle.com/semtech#timeout=3,dop=4,INF_ONLY,ORDERED,ALLOW_DUP=T&gt"
                                +"<br>SELECT * WHERE {?subject ?property ?object }</html>";
                }
            }

            // Each prefix block is independent. szPrefix can equal at most one name, so at most
            // one block sets szHTMLOutput. null is returned when none applies or when the cursor
            // lies outside the name.
            if ("ORACLE_SEM_AP_NS".equals(szPrefix)) {
                //calculate start position to search for the string
                int iOffset = iPos-"ORACLE_SEM_AP_NS".length();
                if (iOffset <= 0) {
                    iOffset = 0;
                }

                int iStart = szQuery.toUpperCase().indexOf("ORACLE_SEM_AP_NS", iOffset);
                int iEnd = iStart + "ORACLE_SEM_AP_NS".length();
                boolean bValidPrefix = isValidPrefix(szQuery, iStart);

                if ( (iPos <= iEnd) && (iPos >= iStart) && (bValidPrefix) ) {
                     szHTMLOutput =  "<html>7.7.3 <a href='http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#CBBIAGAF'>Additional WHERE Clause Predicates</a>"
                                +"<br><br>PREFIX ORACLE_SEM_AP_NS: &lt;http://oracle.com/semtech#pred&gt"
                                +"<br><br>Where pred reflects the WHERE clause content to be appended to the query."
                                +"<br><br>For example:"
                                +"<br>PREFIX rdfs: &lt;http://www.w3.org/2000/01/rdf-schema#&gt;"
                                +"<br>PREFIX ORACLE_SEM_AP_NS:&lt;http://www.oracle.com/semtech#label$RDFLANG='fr'&gt; "
                                +"<br>SELECT DISTINCT ?inst ?label"
                                +"<br>  WHERE { ?inst a &lt;http://someCLass&gt;. ?inst rdfs:label ?label . }"
                                +"<br>  ORDER BY (?label) LIMIT 20</html>";
                }
            }

            if ("ORACLE_SEM_UEAP_NS".equals(szPrefix) || "ORACLE_SEM_UEPJ_NS".equals(szPrefix) || "ORACLE_SEM_UEBV_NS".equals(szPrefix)) {
                //calculate start position to search for the string
                int iOffset = iPos-"ORACLE_SEM_UEAP_NS".length();
                if (iOffset < 0) {
                    iOffset = 0;
                }

                // The first of the UEAP, UEPJ and UEBV names found from the offset is used. All
                // three produce the same tooltip.
                int iStart = szQuery.toUpperCase().indexOf("ORACLE_SEM_UEAP_NS", iOffset);
                int iFound = szQuery.toUpperCase().indexOf("ORACLE_SEM_UEPJ_NS", iOffset);
                if (iStart == -1 || (iFound != -1 && iFound < iStart)) {
                    iStart = iFound;
                }
                iFound = szQuery.toUpperCase().indexOf("ORACLE_SEM_UEBV_NS", iOffset);
                if (iStart == -1 || (iFound != -1 && iFound < iStart)) {
                    iStart = iFound;
                }

                // All three UE names are 18 characters long, so the UEAP length gives the right
                // end for whichever of them was found.
                int iEnd = iStart + "ORACLE_SEM_UEAP_NS".length();
                boolean bValidPrefix = isValidPrefix(szQuery, iStart);

                if ( (iPos <= iEnd) && (iPos >= iStart) && (bValidPrefix) ) {
                    szHTMLOutput =  "<html>7.7.2 <a href='http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#CBBIAGAF'>Using Bind Variables in SPARQL Queries</a>"
                               +"<br><br>In Oracle Database, using bind variables can reduce query parsing time and increase query efficiency and concurrency."
                               +"<br> Bind variable support in SPARQL queries is provided through namespace pragma specifications similar to ORACLE_SEM_FS_NS.."
                               +"<br><br>The following example shows the syntax for using bind variables with the support for Apache Jena:"
                               +"<br>PREFIX ORACLE_SEM_FS_NS: &lt;http://oracle.com/semtech#no_fall_back,s2s&gt;<br>"
                               +"PREFIX ORACLE_SEM_UEAP_NS: &lt;http://oracle.com/semtech#x$RDFVID%20in(?,?,?)&gt;<br>"
                               +"PREFIX ORACLE_SEM_UEPJ_NS: &lt;http://oracle.com/semtech#x$RDFVID&gt;<br>"
                               +"PREFIX ORACLE_SEM_UEBV_NS: &lt;http://oracle.com/semtech#1,2,3&gt;<br>"
                               +"SELECT ?subject ?x<br>WHERE {<br>  ?subject &lt;urn:related&gt;  ?x<br>};</html>";
                }
            }

            if ("ORACLE_SEM_HT_NS".equals(szPrefix)) {
                //calculate start position to search for the string
                int iOffset = iPos-"ORACLE_SEM_HT_NS".length();
                if (iOffset < 0) {
                    iOffset = 0;
                }

                int iStart = szQuery.toUpperCase().indexOf("ORACLE_SEM_HT_NS",iOffset);
                int iEnd = iStart + "ORACLE_SEM_HT_NS".length();
                boolean bValidPrefix = isValidPrefix(szQuery, iStart);

                if ( (iPos <= iEnd) && (iPos >= iStart) && (bValidPrefix) ) {
                    szHTMLOutput =  "<html>7.7.1 <a href='http://docs.oracle.com/database/121/RDFRM/sem_jena.htm#CBBIAGAF'>SQL Hints</a><br><br>PREFIX ORACLE_SEM_HT_NS: &lt;http://oracle.com/semtech#hint&gt;"
                               +"<br><br>Where hint can be any hint supported by SEM_MATCH.<br><br>"
                               +"For example:<br>PREFIX ORACLE_SEM_HT_NS: &lt;http://oracle.com/semtech#leading(t0,t1)&gt; <br>"
                               +"SELECT ?book ?title ?isbn     <br>WHERE { ?book &lt;http://title&gt; ?title. ?book &lt;http://ISBN&gt; ?isbn }</html>";
               }
            }
        }
        catch (Exception ex){
            m_logger.warn(szMethod,ex);
            // Any failure yields null, the same result as no tooltip.
            szHTMLOutput = null;
        }

        return szHTMLOutput;
    }

    /**
     * Checks if prefix is located in the apropriate place in the query
     * @param szQuery - query text
     * @param iPos - position in the query
     * @return - true if prefix is valid
     */
    private boolean isValidPrefix(String szQuery, int iPos) {
        String szMethod = "isValidPrefix()";

        boolean bValid = false;

        try {
            // Walks back from just before iPos over spaces, tabs and newlines to the first other
            // character. That character must be the last letter of "prefix", in any case. Example:
            // in "PREFIX ORACLE_SEM_HT_NS" with iPos 7, index 6 is a space and index 5 ends
            // "PREFIX", so the result is true. Index 0 is never examined, and an iPos of 1 or less
            // gives false.
            for (int iCount=iPos-1; iCount>0; iCount--) {//go through the text char by char
                char cValue = szQuery.charAt(iCount);
                if ((cValue!='\t') && (cValue!='\n') && (cValue!=' ')) {//if not white space
                    // If fewer than six characters run up to the non-blank one, they cannot hold
                    // "prefix", so the search ends with false.
                    if (iCount-"PREFIX".length()+1 >= 0) {  //if is enough text to check
                        String szPrefix = szQuery.substring(iCount-"PREFIX".length()+1,iCount+1);

                        if (szPrefix.toLowerCase().equals("prefix")) {//check for the word PREFIX
                            bValid = true;
                        }

                        iCount = -1; //whatever happened finish searching for the prefix word
                    }
                    else {
                        iCount = -1; //whatever happened finish searching for the prefix word
                    }
                }
            }
        }
         catch (Exception ex){
            m_logger.warn(szMethod,ex);
        }

        return bValid;
    }

    /* Finds the previous non-word character before the index in the text */
    private int findLastNonWord (String szText, int iIndex) {
        while (--iIndex >= 0 && !String.valueOf(szText.charAt(iIndex)).matches("\\W")) ;
            // Returns the index of the nearest character before iIndex outside [A-Za-z0-9_], or -1
            // if there is none. The empty-bodied while does all the scanning.
            return iIndex;
    }

    /**
     * Helper method. Finds the next non-word character after the index in the text
     * @param szText - text
     * @param iIndex -index to start from
     * @return - position of the non-word char
     */
    private int findFirstNonWord (String szText, int iIndex) {
        // The search begins after iIndex, so the character at iIndex itself is never tested.
        iIndex = iIndex + 1;
        while (iIndex < szText.length() && !String.valueOf(szText.charAt(iIndex)).matches("\\W"))
               iIndex++;
        // Returns szText.length() when no non-word character follows.
        return iIndex;
    }

    /**
     * Gets location of the error based on szError text search and position identification
     * @param szError
     * @param szQuery
     * @param iLines
     * @return - location of the error
     */
    private int[] getErrorLocation(String szError, String szQuery, int iLines) {
        String szMethod = "getErrorLocation()";

        m_logger.log(szMethod, "Started");

        try {
            if ( ( szError.toLowerCase().contains("line")) && ( szError.toLowerCase().contains("column")) ) {
                //find the numbers following the words line and column
                int iColStart = szError.toLowerCase().indexOf("line") + 5;  //next characters after line
                int iPosStart = szError.toLowerCase().indexOf("column") + 7; //next characters after column

                // The line number ends at the first comma after it. Without such a comma indexOf
                // gives -1 and iColEnd falls before iColStart. The substring below then throws,
                // and the method returns null through the catch.
                int iColEnd = szError.substring(iColStart).indexOf(",") + iColStart;
                int iPosEnd = iPosStart + 1;//check for the end of the position

                // The column number ends at the first '.' after it. Failing that it ends at the
                // first ':', and failing both at the first non-digit or the end of the message.
                if (szError.substring(iPosStart).contains(".")) { //check for the end of the position
                        iPosEnd = szError.substring(iPosStart).indexOf(".") + iPosStart;
                }
                else if (szError.substring(iPosStart).contains(":")) { //check for the end of the position
                    iPosEnd = szError.substring(iPosStart).indexOf(":") + iPosStart;
                }
                else { //check for the end of the position
                    iPosEnd = szError.length(); //digits may run to the end of the message
                    for (int iCount = iPosStart; iCount < szError.length(); iCount++) {
                        if (!Character.isDigit(szError.charAt(iCount))) {
                            iPosEnd = iCount;
                            iCount = szError.length() ;
                        }
                    }
                }

                /*get position string substring and line number substring */
                String szCol = szError.substring(iColStart,iColEnd);
                String szLine = szError.substring(iPosStart,iPosEnd);

                m_logger.log(szMethod, "Error starts at: "+szCol + " " + szLine + " extra lines: "+iLines);

                // szCol holds the number after "line" and szLine the number after "column". So
                // iPos is the 1-based line and iLine the column, until the adjustment below turns
                // iLine into an offset in szQuery. Any non-digit left in either substring, such as
                // a space before the comma, makes parseInt throw, and the result is then null.
                int iPos = Integer.parseInt(szCol); //get position
                int iLine = Integer.parseInt(szLine); //get line #

                /* change position in terms of the whole query (actual position is in regards to the line number which was exeption)*/
                if (iPos > 1) {
                   int iRow = 0;
                   // Moves iRow to the start of line iPos by skipping iPos-1 newlines, then adds
                   // the column. Example: for "a\nbc\nxyz" with line 3, column 2, iRow becomes 2
                   // and then 5, and iLine becomes 7. On line 1 the column is used as the offset
                   // unchanged.
                   for ( int iCount = 0; iCount < iPos-1; iCount++) { //go through number of lines to reach the requested one
                       iRow = szQuery.indexOf("\n", iRow) + 1;//find position of the end of the line then shift for 1
                   }
                   iLine = iRow + iLine;
                }

                int iPrevious = 0; // position of highlight start
                int iNext = 0; // position of highlight end

                /* check if previous position exists just before the exception location */
                if (iLine - 1 > 0) {
                    // The backward delimiter set contains '*' and '?' but not ')'. The forward
                    // scan below also treats ')' as a delimiter.
                    for (int iCount=iLine-1; iCount>0; iCount--) {//go through the text char by char
                        if ((szQuery.charAt(iCount)=='\t') || (szQuery.charAt(iCount)=='\n') || (szQuery.charAt(iCount)==' ')|| (szQuery.charAt(iCount)=='{') || (szQuery.charAt(iCount)=='}')|| (szQuery.charAt(iCount)=='(') || (szQuery.charAt(iCount)=='?') || (szQuery.charAt(iCount)=='*')) { //if delimiter
                            // A delimiter right before the error position is itself included in
                            // the highlight. Otherwise the highlight starts just after the nearest
                            // delimiter, at the first character of the offending word. If no
                            // delimiter is found down to index 1, iPrevious stays 0.
                            if (iCount == iLine-1) {//if the delimiter is right before the error position
                               iPrevious = iCount;
                            }
                            else {
                               iPrevious = iCount + 1;
                            }
                            iCount = -1; //whatever happened finish searching for the previous character
                        }
                    }
                }

                // With no delimiter after the error position, or when that position is at the last
                // character, the highlight runs to the end of szQuery.
                iNext = szQuery.length(); //default position of highlight end

                /* check if next position exists just after the exception location */
                if (iLine + 1 < szQuery.length()) {
                    // The end offset is exclusive. It stops at the first delimiter at or after
                    // iLine, '*' and ')' included. Setting iCount past the length ends the scan.
                    for (int iCount = iLine; iCount < szQuery.length(); iCount++) {//go through the text char by char
                        if ((szQuery.charAt(iCount)=='\t') || (szQuery.charAt(iCount)=='\n') || (szQuery.charAt(iCount)==' ')|| (szQuery.charAt(iCount)=='{') || (szQuery.charAt(iCount)=='}')|| (szQuery.charAt(iCount)=='(') || (szQuery.charAt(iCount)==')')|| (szQuery.charAt(iCount)=='?')) { //if delimiter
                            iNext = iCount;
                            iCount = szQuery.length() + 1; //whatever happened finish searching for the next character
                        }
                        else if (szQuery.charAt(iCount)=='*') { //if just * marked
                            iNext = iCount;
                            iCount = szQuery.length() + 1; //whatever happened finish searching for the next character
                        }
                    }
                }

                m_logger.log(szMethod, "Index: "+iPrevious+"-"+iNext);

                // arrPos holds the {start, end} offsets into szQuery that addHighlight takes.
                int[] arrPos = new int[2];
                arrPos[0] = iPrevious;
                arrPos[1] = iNext;

                return arrPos;
            }
            else {
                m_logger.log(szMethod, "No information on location");
                return null;
            }
         }
         catch (Exception ex) {
          m_logger.warn(szMethod, ex);
        }
        finally {
            m_logger.log(szMethod, "Finished");
        }

        return null;
    }
}
