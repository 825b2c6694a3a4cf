package oracle.spatial.rdf.client.jena.protege.plugin.sqlworksheet;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.text.StyledDocument;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

/**
 * Keep one instance across calls for the same text, because a partial rescan in getTextFormat and
 * both section queries rely on the markers recorded by earlier scans.
 */
public class SQLAnalysisUtils
{
    /**
     * Shared logger that receives every caught exception; no method here rethrows.
     */
    private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
    /**
     * Offsets of the quote that opens a string and the quote that closes it. Once sorted, the
     * values alternate open, close, open, close, so an odd count means the last string is still
     * unclosed.
     */
    private ArrayList<Integer> arrPosText = new ArrayList<Integer>(); 
    private ArrayList<Integer> arrPosAnn = new ArrayList<Integer>(); 
    /**
     * Raised when insert, delete, update, create, set, into, drop, alter, truncate or add is
     * matched as a whole word outside strings and comments.
     */
    private boolean m_bisUpdate;
    /**
     * Raised only by the word insert, and always together with m_bisUpdate.
     */
    private boolean m_bisInsert;
    /**
     * Raised only by the word delete, and always together with m_bisUpdate.
     */
    private boolean m_bisDelete;
    /**
     * Raised by the word table. It does not affect the value that getTextFormat returns.
     */
    private boolean m_bisTable;

    // Properties
    public boolean isUpdateSQL() { return m_bisUpdate; }
    /**
     * getTextFormat clears all four flags when it starts, so they describe only the characters
     * scanned by its latest call. A partial rescan forgets keywords that lie outside iStart..iEnd.
     */
    public boolean isInsert() { return m_bisInsert; }
    public boolean isDelete() { return m_bisDelete; }
    public boolean isTable() { return m_bisTable; }

    // Methods
    public boolean isTextSection(int iPos) {
        // default
        boolean bActive = false;
        
        // walk-thru
        for (int iCount = 0; iCount < arrPosText.size(); iCount++) {
            // get next
            int iCurrentValue = arrPosText.get(iCount);
            // Walks the sorted markers as intervals between neighbours, with bActive flipping at
            // each one, so even indexes open a string and odd indexes close it. The last marker
            // gets iPos + 1 as its end, which makes its interval open-ended. Example: markers [3,
            // 9, 14]. Offset 5 falls between 3 and 9 at index 0 and gives true; offset 11 falls
            // between 9 and 14 at index 1 and gives false; offset 20 falls after 14 at index 2 and
            // gives true, inside an unclosed string.
            int iNext = iPos + 1; // default
            if (iCount + 1 < arrPosText.size())
                iNext = arrPosText.get(iCount + 1);
            
            // get out?
            if (bActive && (iPos > iCurrentValue) && (iPos < iNext)) return false;
            // Both comparisons are strict, so an offset equal to a marker never matches and gives
            // false. The quote characters themselves therefore count as outside the string. An
            // empty list also gives false.
            if (!bActive && (iPos > iCurrentValue) && (iPos < iNext)) return true;

            // next
            bActive = !bActive;
        }

        // return
        return false;
    }

    public boolean isAnnotationSection(int iPos) {
        // default
        boolean bActive = false;

        // walk-thru
        for (int iCount = 0; iCount < arrPosAnn.size(); iCount++) {
            // get next
            int iCurrentValue = arrPosAnn.get(iCount);
            int iNext = iPos + 1; // default
            if (iCount + 1 < arrPosAnn.size())
                iNext = arrPosAnn.get(iCount + 1);

            // get out?
            if (bActive && (iPos > iCurrentValue) && (iPos < iNext)) return false;
            if (!bActive && (iPos > iCurrentValue) && (iPos < iNext)) return true;

            // next
            bActive = !bActive;
        }

        // return
        return false;
    }
    
    /**
     * The int argument selects ArrayList.remove(int), so iPos is an index into the marker list,
     * not an offset value. An index out of range throws IndexOutOfBoundsException to the caller.
     */
    public void removeAnnotation(int iPos) { removeAnn(iPos); }
    /**
     * Like removeAnnotation, this removes the string marker at list index iPos.
     */
    public void removeString(int iPos) { removeText(iPos); }
            
    /**
     * Decides whether szWord, already known to start at iCount, stands alone. The character before
     * it must be one of blank, dot, brackets, braces, star, comma, newline or tab, or the word
     * must start at offset 0. The character after it must be a blank, a line break, tab,
     * backspace, bracket, brace, dot, comma, star, '=', '<', '>' or ';', or the word must end at
     * the end of the text. Examples: "select*" at 0 passes; "selected" fails on 'e'; "xselect" at
     * 1 fails on 'x'.
     */
    private boolean isExactWord(boolean bStatus, int iCount, String szText, String szWord) {
        // default
        String szMethod = "isExactWord()";
        // The start test can only raise the result and the end test can only lower it. Callers
        // pass false, so both tests must pass for the result to be true.
        boolean bExactWord = bStatus;

        try {
            // Start-Word
            if (iCount - 1 >= 0) {
                // blank, end-bracket, dot or star?
                if (szText.charAt(iCount - 1) == ' ' || szText.charAt(iCount - 1) == '.' || szText.charAt(iCount - 1) == '(' || szText.charAt(iCount - 1) == ')' 
                    || szText.charAt(iCount - 1) == '}' || szText.charAt(iCount - 1) == '{' || szText.charAt(iCount - 1) == '*'
                    || szText.charAt(iCount - 1) == ',' || szText.charAt(iCount - 1) == '\n' || szText.charAt(iCount - 1) == '\t') bExactWord = true;
            } else bExactWord = true;

            // End-Word
            if (iCount + szWord.length() < szText.length()) 
                if (szText.charAt(iCount + szWord.length()) != ' ' && szText.charAt(iCount + szWord.length()) != '\n' && szText.charAt(iCount + szWord.length()) != '\b'
                    && szText.charAt(iCount + szWord.length()) != '\r' && szText.charAt(iCount + szWord.length()) != '\t' && szText.charAt(iCount + szWord.length()) != '('
                    && szText.charAt(iCount + szWord.length()) != ')' && szText.charAt(iCount + szWord.length()) != '{' && szText.charAt(iCount + szWord.length()) != '}'
                    && szText.charAt(iCount + szWord.length()) != '.' && szText.charAt(iCount + szWord.length()) != ',' && szText.charAt(iCount + szWord.length()) != '*'
                    && szText.charAt(iCount + szWord.length()) != '=' && szText.charAt(iCount + szWord.length()) != '>' && szText.charAt(iCount + szWord.length()) != '<'
                    && szText.charAt(iCount + szWord.length()) != ';') bExactWord = false;

        // Exception?
        } catch (Exception ex) {
            // An exception is logged, and the result reached so far is returned. Because of that,
            // a failure in the end test can still let the word be colored.
            m_logger.warn("isExactWord()", ex);
        }
        
        // return
        return bExactWord;
    }
    
    /**
     * Layers the named style over the whole word with replace false, keeping any earlier
     * attributes the style does not set. It returns the offset of the word's last character.
     */
    private int colorText(int iCount, String szWord, String szColor, StyledDocument doc) {
        doc.setCharacterAttributes(iCount, szWord.length(), doc.getStyle(szColor), false);
        // The scan loop's own increment then lands just past the word. Example: "select" at 4
        // returns 9, and the loop resumes at 10, so no keyword is matched inside the word.
        return iCount + (szWord.length() - 1);
    }

    /**
     * The contains check keeps markers unique. A quote can be visited twice: once by a partial
     * scan and again by changeStart, or once by the full scan and again by a later partial scan
     * over the same range.
     */
    private void addText(int iPos) {
        if (!arrPosText.contains(iPos)) arrPosText.add(iPos);
    }

    private void addAnn(int iPos) {
        if (!arrPosAnn.contains(iPos)) arrPosAnn.add(iPos);
    }

    /**
     * Like removeAnnotation, this removes by list index, not by offset value.
     */
    private void removeText(int iPos) {
        arrPosText.remove(iPos);
    }

    private void removeAnn(int iPos) {
        arrPosAnn.remove(iPos);
    }

    /**
     * Sorting is required because a partial scan appends new offsets after markers already
     * recorded further on. The section queries read the lists as alternating pairs, and
     * changeStart cuts each list at the first value above iStart, and both of these only work on
     * ascending lists.
     */
    private void order() {
        // Order
        Collections.sort(arrPosText);
        Collections.sort(arrPosAnn);
    }

    /**
     * Rebuilds both marker lists from iStart to the end of the text without styling anything. It
     * keeps the markers at or below iStart and works out the state at iStart from how many are
     * kept. The rescan moves forward and skips duplicates, so the lists stay ascending and need no
     * further sort.
     */
    private void changeStart(int iStart, String szText) {
        // default
        String szMethod = "changeStart()";
        // These stay at the full sizes when no marker lies past iStart. In that case the parity of
        // the whole list decides the starting state.
        int iSizeAnn = arrPosAnn.size();
        int iSizeText = arrPosText.size();
        
        try {
            // walk through annotations
            for (int iCount = 0; iCount < arrPosAnn.size(); iCount++) {
                // get
                int iCurrentValue = arrPosAnn.get(iCount);
                // At the first marker past iStart, its index equals the number of kept markers.
                // The tail from there is dropped, and the loop then ends because the list has
                // exactly iCount elements. Example: [2, 8, 15, 20] with iStart 10 keeps [2, 8],
                // size 2, so the scan resumes outside a string. If no marker lies past iStart,
                // nothing is dropped and the size stays the full list size.
                if (iCurrentValue > iStart) {
                    // set size
                    iSizeAnn = iCount;
                    // remove
                    while (arrPosAnn.size() > iCount) { arrPosAnn.remove(iCount); }
                }
            }

            // walk through text
            for (int iCount = 0; iCount < arrPosText.size(); iCount++) {
                // get
                int iCurrentValue = arrPosText.get(iCount);
                // Cuts the string markers the same way as the annotation markers above. Example:
                // [1, 6, 12] with iStart 8 keeps [1, 6], size 2, which is even, so the rescan
                // starts outside a string.
                if (iCurrentValue > iStart) {
                    // set size
                    iSizeText = iCount;
                    // remove
                    while (arrPosText.size() > iCount) { arrPosText.remove(iCount); }
                }
            }

            // values
            boolean bText = false;
            // No marker records "--" comments, so this state always starts false. A line comment
            // is only seen when its "--" lies at or after iStart.
            boolean bComment = false;
            boolean bComment2 = false;
            // An odd count means an opening marker with no closing one, so iStart lies inside that
            // comment or string. Example: three kept quote markers means the third opened a string
            // that is still open.
            if (iSizeAnn % 2 != 0) bComment2 = true;
            if (iSizeText % 2 != 0) bText = true;

            // walk thru Text
            for (int iCount = iStart; iCount < szText.length(); iCount++) {
                // Text?
                if (bText) {
                    // Out of Text?
                    if (iCount > 0) {
                        // A quote closes the string unless a backslash comes right before it. At
                        // offset 0 there is no previous character, so any quote closes it.
                        // Example: in 'it\'s' the middle quote keeps the string open, and only the
                        // final quote adds a closing marker.
                        if (szText.charAt(iCount - 1) != '\\' && szText.charAt(iCount) == '\'') { addText(iCount); bText = false; }
                    } else if (szText.charAt(iCount) == '\'') { addText(iCount); bText = false; }
                // Anntoation?
                } else if (bComment2) {
                    // Out of comment
                    if (iCount > 0 && szText.charAt(iCount - 1) == '*' && szText.charAt(iCount) == '/') { addAnn(iCount); bComment2 = false; }
                // End by line-end?
                } else if (bComment) {
                    // The newline ends the line comment. Anything from the next character on is
                    // scanned as plain text again.
                    if (szText.charAt(iCount) == '\n') bComment = false;
                // In String?
                } else {
                    // These rules mirror those in getTextFormat, so the rebuilt markers line up
                    // with the coloring. A '--' pair starts a comment that runs to the end of the
                    // line, and a quote opens a string even when a backslash precedes it.
                    if (szText.charAt(iCount) == '\'') { addText(iCount); bText = true;
                    // In Comment?
                    } else if (szText.charAt(iCount) == '-' && iCount + 1 < szText.length() && szText.charAt(iCount + 1) == '-') { bComment = true;
                    // In Annotation?
                    } else if (szText.charAt(iCount) == '/' && iCount + 1 < szText.length()) { if (szText.charAt(iCount + 1) == '*') { bComment2 = true; addAnn(iCount);  } }
                }
            }            
        } catch (Exception ex) {
            // Errors are logged with no method name. Whatever markers were added before the
            // failure remain in the lists.
            m_logger.warn(null, ex);
        }        
    }
    
    /**
     * Styles szText from iStart up to iEnd and returns whether a data-changing keyword was found.
     * When iStart is 0 and iEnd equals the text length, the text is appended to doc and both
     * marker lists are started afresh. Otherwise the caller passes the string and block-comment
     * state at iStart, and the markers from earlier scans are reused. After the scan both lists
     * are sorted, and a partial call then runs changeStart so the markers past iStart match the
     * whole text. Styles are looked up by name on doc.
     */
    public boolean getTextFormat(StyledDocument doc, String szText, boolean bPreviousText, boolean bPreviousComment, int iStart, int iEnd) {
        // default
        String szMethod = "getTextFormat()";
        // Always 0 here, so the full path resets styling from the first character.
        int iIndex = 0;
        // String, line-comment and block-comment state of the scan. Exactly one of them, or none,
        // is true at any character.
        boolean bText = false;
        boolean bComment = false;
        boolean bComment2 = false;
        boolean bUpdate = false;
        // Cleared on every call, so a keyword from an earlier call never carries over into the
        // result.
        m_bisDelete = false;
        m_bisInsert = false;
        m_bisTable = false;
        m_bisUpdate = false;
        
        // Set up
        try {
            // A full load appends at doc.getLength() but styles from offset 0, so this path
            // expects doc to be empty beforehand. The partial path resets iEnd - iStart
            // characters, the same ones the loop visits: iStart 5 and iEnd 9 reset offsets 5-8,
            // and the loop scans 5-8.
            if (iStart == 0 && iEnd == szText.length()) {
                // Set up
                doc.insertString(doc.getLength(), szText, doc.getStyle("regular"));
                // default
                arrPosAnn = new ArrayList<Integer>();
                arrPosText = new ArrayList<Integer>();
                // Replace true strips every attribute from the whole text before the per-character
                // styles are layered on.
                doc.setCharacterAttributes(iIndex, szText.length(), doc.getStyle("regular"), true);

            // continue and correct
            } else {
                // format
                doc.setCharacterAttributes(iStart, iEnd - iStart, doc.getStyle("regular"), true);
                // The caller supplies whether iStart lies inside a string or a block comment. A
                // "--" line comment is not carried in, so a partial scan always begins outside
                // one.
                bText = bPreviousText;
                bComment2 = bPreviousComment;
            }
            
            
            // Walk thru the text (string)
            for (int iCount = iStart; iCount < iEnd; iCount++) {
                // change color
                doc.setCharacterAttributes(iCount, 1, doc.getStyle("regular"), false);
                
                // String?
                if (bText) {
                    // Every character of a string, both quotes included, gets the moss style
                    // before the closing test.
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("moss"), false);

                    // Out of Text?
                    if (iCount > 0) {
                        // Uses the same backslash rule as changeStart, so the closing marker
                        // recorded here matches the one changeStart records for the same text.
                        if (szText.charAt(iCount - 1) != '\\' && szText.charAt(iCount) == '\'') { addText(iCount); bText = false; }
                    } else if (szText.charAt(iCount) == '\'') { addText(iCount); bText = false; }

                // Annotation?
                } else if (bComment2) {
                    
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("comment"), false);
                    // Out of comment
                    if (iCount > 0 && szText.charAt(iCount - 1) == '*' && szText.charAt(iCount) == '/') { addAnn(iCount); bComment2 = false; }

                // Comment?
                } else if (bComment) {
                    
                    // A '--' pair begins such a comment, which runs up to the next newline; the
                    // newline itself stays regular.
                    if (szText.charAt(iCount) == '\n') { bComment = false; doc.setCharacterAttributes(iCount, 1, doc.getStyle("regular"), false);
                    } else { doc.setCharacterAttributes(iCount, 1, doc.getStyle("comment"), false); }

                // found String?
                } else if (szText.charAt(iCount) == '\'') { bText = true; addText(iCount); doc.setCharacterAttributes(iCount, 1, doc.getStyle("moss"), false);
                // Comment?
                } else if (szText.charAt(iCount) == '-' && iCount + 1 < szText.length() && szText.charAt(iCount + 1) == '-') { bComment = true; doc.setCharacterAttributes(iCount, 1, doc.getStyle("comment"), false);
                // Annotation start?
                } else if (szText.charAt(iCount) == '/') { 
                    // A '/' without a following '*' stays regular and skips the keyword chain. The
                    // same happens to a '/' that is the last character of the text.
                    if (iCount + 1 < szText.length()) { 
                        // Only the '/' is styled here; the '*' after it is styled on the next pass
                        // by the block-comment branch. The marker records the offset of the '/'.
                        if (szText.charAt(iCount + 1) == '*') { bComment2 = true; addAnn(iCount); doc.setCharacterAttributes(iCount, 1, doc.getStyle("comment"), false);  }
                    }
                } else if (szText.charAt(iCount) != '*' && szText.charAt(iCount) != '.' && szText.charAt(iCount) != ',' && szText.charAt(iCount) != '|' 
                    && szText.charAt(iCount) != '{' && szText.charAt(iCount) != '}' && szText.charAt(iCount) != '(' && szText.charAt(iCount) != ')') {
                    // select?
                    if (szText.toLowerCase().substring(iCount).startsWith("select")) {
                        // Keywords are tried in a fixed order, and the first prefix that matches
                        // ends the chain. If isExactWord then rejects it, no later keyword is
                        // tried at this offset. That is why longer words must come before their
                        // own prefixes. Characters in the excluded punctuation set never enter
                        // this chain and are styled iron instead. Matching runs on a lowercased
                        // copy, so keywords match in any letter case.
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "select");

                        // When the word is colored, the jump past it stops keyword matches from
                        // starting inside it. A rejected word leaves iCount unchanged, and
                        // matching continues at the next character.
                        if (bColorText) iCount = colorText(iCount, "select", "blue", doc);
                    // execute?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("execute")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "execute");

                        if (bColorText) iCount = colorText(iCount, "execute", "blue", doc);
                    // exec?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("exec")) {
                        // This test must come after execute. For "execute", testing exec first
                        // would match the prefix, then isExactWord would reject it because of the
                        // 'u', and execute would stay uncolored.
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "exec");

                        if (bColorText) iCount = colorText(iCount, "exec", "blue", doc);
                    // union?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("union")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "union");

                        if (bColorText) iCount = colorText(iCount, "union", "blue", doc);
                    // where?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("where")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "where");

                        if (bColorText) iCount = colorText(iCount, "where", "blue", doc);
                    // values?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("values")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "values");

                        if (bColorText) iCount = colorText(iCount, "values", "blue", doc);
                    // sem_match?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("sem_match")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "sem_match");
            
                        // These names get the red style instead of the blue used for ordinary
                        // keywords.
                        if (bColorText) iCount = colorText(iCount, "sem_match", "red", doc);
                    // serveroutput?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("serveroutput")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "serveroutput");
            
                        if (bColorText) iCount = colorText(iCount, "serveroutput", "red", doc);
                    // sem_models?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("sem_models")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "sem_models");

                        if (bColorText) iCount = colorText(iCount, "sem_models", "red", doc);
                    // dbms_output?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("dbms_output")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "dbms_output");

                        if (bColorText) iCount = colorText(iCount, "dbms_output", "red", doc);
                    // put_line?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("put_line")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "put_line");

                        if (bColorText) iCount = colorText(iCount, "put_line", "red", doc);
                    // unistr?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("unistr")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "unistr");

                        if (bColorText) iCount = colorText(iCount, "unistr", "red", doc);
                    // contains?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("contains")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "contains");

                        if (bColorText) iCount = colorText(iCount, "contains", "red", doc);
                    // optional?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("optional")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "optional");

                        if (bColorText) iCount = colorText(iCount, "optional", "red", doc);
                    // null?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("null")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "null");

                        // The word null gets the same moss style as string literals.
                        if (bColorText) iCount = colorText(iCount, "null", "moss", doc);
                    // begin?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("begin")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "begin");

                        // The procedural keywords from begin through exit share the blue style.
                        // They are matched only where no earlier keyword in the chain is a prefix
                        // of the text.
                        if (bColorText) iCount = colorText(iCount, "begin", "blue", doc);
                    // loop?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("loop")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "loop");

                        if (bColorText) iCount = colorText(iCount, "loop", "blue", doc);
                    // for?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("for")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "for");

                        if (bColorText) iCount = colorText(iCount, "for", "blue", doc);
                    // if?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("if")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "if");

                        if (bColorText) iCount = colorText(iCount, "if", "blue", doc);                        
                    // while?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("while")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "while");

                        if (bColorText) iCount = colorText(iCount, "while", "blue", doc);
                    // end?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("end")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "end");

                        if (bColorText) iCount = colorText(iCount, "end", "blue", doc);
                    // case?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("case")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "case");

                        if (bColorText) iCount = colorText(iCount, "case", "blue", doc);
                    // when?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("when")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "when");

                        if (bColorText) iCount = colorText(iCount, "when", "blue", doc);
                    // else?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("else")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "else");

                        if (bColorText) iCount = colorText(iCount, "else", "blue", doc);
                    // then?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("then")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "then");

                        if (bColorText) iCount = colorText(iCount, "then", "blue", doc);
                    // elsif?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("elsif")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "elsif");

                        if (bColorText) iCount = colorText(iCount, "elsif", "blue", doc);
                    // exit?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("exit")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "exit");

                        if (bColorText) iCount = colorText(iCount, "exit", "blue", doc);
                    // limit?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("limit")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "limit");

                        if (bColorText) iCount = colorText(iCount, "limit", "blue", doc);
                    // order?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("order")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "order");

                        if (bColorText) iCount = colorText(iCount, "order", "blue", doc);
                    // by?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("by")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "by");

                        if (bColorText) iCount = colorText(iCount, "by", "blue", doc);
                    // asc?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("asc")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "asc");

                        if (bColorText) iCount = colorText(iCount, "asc", "blue", doc);
                    // group?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("group")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "group");

                        if (bColorText) iCount = colorText(iCount, "group", "blue", doc);
                    // commit?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("commit")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "commit");

                        // commit and rollback get the eggplant style. They do not raise any flag.
                        if (bColorText) iCount = colorText(iCount, "commit", "eggplant", doc);
                    // rollback?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("rollback")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "rollback");

                        if (bColorText) iCount = colorText(iCount, "rollback", "eggplant", doc);
                    // distinct?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("distinct")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "distinct");

                        if (bColorText) iCount = colorText(iCount, "distinct", "blue", doc);
                    // describe?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("describe")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "describe");

                        if (bColorText) iCount = colorText(iCount, "describe", "blue", doc);
                    // desc?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("desc")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "desc");

                        // This test must come after describe, for the same reason that exec comes
                        // after execute.
                        if (bColorText) iCount = colorText(iCount, "desc", "blue", doc);
                    // insert?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("insert")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "insert");

                        // insert is the only word that raises both the update flag and the insert
                        // flag.
                        if (bColorText) {
                            iCount = colorText(iCount, "insert", "blue", doc);
                            m_bisUpdate = true;
                            m_bisInsert = true;
                        }
                    // delete?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("delete")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "delete");

                        // delete raises the update flag and the delete flag.
                        if (bColorText) {
                            iCount = colorText(iCount, "delete", "blue", doc);
                            m_bisUpdate = true;
                            m_bisDelete = true;
                        }
                    // as?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("as")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "as");

                        // This test must come after asc. Otherwise "asc" would match "as", fail
                        // the whole-word test on the 'c', and never be colored.
                        if (bColorText) iCount = colorText(iCount, "as", "blue", doc);
                    // from?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("from")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "from");

                        if (bColorText) iCount = colorText(iCount, "from", "blue", doc);
                    // update
                    } else if (szText.toLowerCase().substring(iCount).startsWith("update")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "update");

                        // update raises only the general update flag.
                        if (bColorText) {
                            iCount = colorText(iCount, "update", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // inner join?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("inner join")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "inner join");

                        // Two-word keywords match only with exactly one blank between the words,
                        // because startsWith compares a literal. isExactWord checks the character
                        // before the first word and the character after the second word.
                        if (bColorText) iCount = colorText(iCount, "inner join", "blue", doc);
                    // left join?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("left join")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "left join");

                        if (bColorText) iCount = colorText(iCount, "left join", "blue", doc);
                    // right join?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("right join")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "right join");

                        if (bColorText) iCount = colorText(iCount, "right join", "blue", doc);
                    // full join?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("full join")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "full join");

                        if (bColorText) iCount = colorText(iCount, "full join", "blue", doc);
                    // join?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("join")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "join");

                        // Joins with a qualifier are tried first, so "inner join" is colored as
                        // one unit. The loop then skips past both words, and join is not matched
                        // again.
                        if (bColorText) iCount = colorText(iCount, "join", "blue", doc);
                    // union?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("union")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "union");

                        if (bColorText) iCount = colorText(iCount, "union", "blue", doc);
                    // table?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("table")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "table");

                        // table sets the table flag but does not count as an update on its own.
                        // "create table" still counts as an update through create.
                        if (bColorText) {
                            iCount = colorText(iCount, "table", "blue", doc);
                            m_bisTable = true;
                        }
                    // create?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("create")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "create");

                        // create, set, into, drop, alter, truncate and add each raise only the
                        // update flag.
                        if (bColorText) {
                            iCount = colorText(iCount, "create", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // set?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("set")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "set");

                        if (bColorText) {
                            iCount = colorText(iCount, "set", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // into?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("into")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "into");

                        if (bColorText) {
                            iCount = colorText(iCount, "into", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // indextype?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("indextype")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "indextype");

                        if (bColorText) iCount = colorText(iCount, "indextype", "blue", doc);
                    // index?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("index")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "index");

                        // indextype is tested before index, and index before in. Otherwise the
                        // shorter word would match the prefix and then be rejected on the next
                        // letter.
                        if (bColorText) iCount = colorText(iCount, "index", "blue", doc);
                    // in?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("in")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "in");

                        // Every listed keyword that starts with "in" (insert, inner join, into,
                        // index, indextype) is tested before this one.
                        if (bColorText) iCount = colorText(iCount, "in", "blue", doc);
                    // compress?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("compress")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "compress");

                        if (bColorText) iCount = colorText(iCount, "compress", "blue", doc);
                    // drop?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("drop")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "drop");

                        if (bColorText) {
                            iCount = colorText(iCount, "drop", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // alter?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("alter")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "alter");

                        if (bColorText) {
                            iCount = colorText(iCount, "alter", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // truncate?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("truncate")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "truncate");

                        if (bColorText) {
                            iCount = colorText(iCount, "truncate", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // column?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("column")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "column");

                        if (bColorText) iCount = colorText(iCount, "column", "blue", doc);
                    // add?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("add")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "add");

                        if (bColorText) {
                            iCount = colorText(iCount, "add", "blue", doc);
                            m_bisUpdate = true;
                        }
                    // having?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("having")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "having");

                        if (bColorText) iCount = colorText(iCount, "having", "blue", doc);
                    // primary key?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("primary key")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "primary key");

                        // Matches "primary key" as one unit with a single blank, like the join
                        // forms.
                        if (bColorText) iCount = colorText(iCount, "primary key", "blue", doc);
                    // on?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("on")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "on");

                        // on is tested only after every earlier keyword fails to match as a prefix
                        // here. off does not start with "on", so the two never compete.
                        if (bColorText) iCount = colorText(iCount, "on", "blue", doc);
                    // off?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("off")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "off");

                        if (bColorText) iCount = colorText(iCount, "off", "blue", doc);
                    // declare?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("declare")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "declare");

                        if (bColorText) iCount = colorText(iCount, "declare", "blue", doc);
                    // exception?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("exception")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "exception");

                        if (bColorText) iCount = colorText(iCount, "exception", "blue", doc);
                    // to?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("to")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "to");

                        if (bColorText) iCount = colorText(iCount, "to", "blue", doc);
                    // grant?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("grant")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "grant");

                        if (bColorText) iCount = colorText(iCount, "grant", "blue", doc);
                    // is?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("is")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "is");

                        // is, not and dump come last in the chain. A word that is a prefix of any
                        // of them must be placed after it.
                        if (bColorText) iCount = colorText(iCount, "is", "blue", doc);
                    // not?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("not")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "not");

                        if (bColorText) iCount = colorText(iCount, "not", "blue", doc);
                    // dump?
                    } else if (szText.toLowerCase().substring(iCount).startsWith("dump")) {
                        boolean bColorText = false;
                        // Validate Word
                        bColorText = isExactWord(bColorText, iCount, szText, "dump");

                        if (bColorText) iCount = colorText(iCount, "dump", "blue", doc);
                    }
                } else
                    doc.setCharacterAttributes(iCount, 1, doc.getStyle("iron"), false);
            }
            
            // order
            order();
            
            // correct Start-Values
            if (iStart > 0 || iEnd < szText.length()) changeStart(iStart, szText);
        } catch (Exception ex) {
            // Any exception, such as a bad document offset or an index beyond the text, is logged
            // under this method's name. The method then still returns the update flag as far as
            // the scan got, and markers added before the failure stay recorded.
            m_logger.warn(szMethod, ex);
        }

        // return
        return m_bisUpdate;
    }
}
