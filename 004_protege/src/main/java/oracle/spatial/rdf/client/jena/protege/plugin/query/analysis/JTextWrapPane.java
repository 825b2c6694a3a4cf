package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

//--------------------------------------------------------------------------
//
// Class:   JTextWrapPane
//
// Description:
// This subclass of JTextPane supports wrapping text in the pane, so that long messages
// show up all in the window at one time.
//
// Required libs: none
// 
//----------------------------------------------------------------------------------------------

public class JTextWrapPane extends JTextPane {
    /**
     * When true, the pane's width follows the viewport, so long lines wrap again on every resize.
     * False lets lines run past the viewport and scroll horizontally instead.
     */
    boolean m_bWrapState = true;
    JTextArea m_textArea = new JTextArea();

    //----------------------------------------------------------------------
    // Method:   JTextWrapPane(StyledDocument p_oSdLog) 
 
    // Description:
    // Constructor
    //----------------------------------------------------------------------
    JTextWrapPane() 
    {};  
    public JTextWrapPane(StyledDocument p_oSdLog) 
    {
        // call superclass
        super(p_oSdLog);
    }  // JTextWrapPane(StyledDocument  p_oSdLog)

    //----------------------------------------------------------------------
    // Method:   getScrollableTracksViewportWidth()
    //
    // Description:
    // Overridden to allow text wrapping.
    //----------------------------------------------------------------------
    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        //so text will still wrap after changing the window size
        return m_bWrapState;
    }  // getScrollableTracksViewportWidth()
    
    /**
     * Only the flag changes here. The layout picks it up the next time the enclosing viewport asks
     * for it.
     */
    public void setLineWrap(boolean wrap) {
        m_bWrapState = wrap;
    }

    /**
     * The argument is ignored; this only reports the current wrap flag.
     */
    public boolean getLineWrap(boolean wrap) {
        return m_bWrapState;
    }

}  // class JTextWrapPane
