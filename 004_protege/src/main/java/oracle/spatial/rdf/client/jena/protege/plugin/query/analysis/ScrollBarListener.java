package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollPane;

//--------------------------------------------------------------------------
// Class: ScrollBarListener
//
// Purpose: 
// This class listens for scroll events in the values JScrollPane and propagates
// the vertical position to the numbers JScrollPane.
//--------------------------------------------------------------------------
public class ScrollBarListener implements AdjustmentListener
{
    JScrollPane scrollNumbers;
    JScrollPane scrollValues;
    //----------------------------------------------------------------------------------
    // Method: ScrollBarListener(JScrollPane scroll, JScrollPane values)  
    //
    // Purpose:
    // Constructor
    //----------------------------------------------------------------------------------
    public  ScrollBarListener(JScrollPane p_oScrollNumbers, JScrollPane p_oScrollValues)
    {
        scrollNumbers = p_oScrollNumbers;
        scrollValues = p_oScrollValues;
    } // ScrollBarListener(JScrollPane scroll, JScrollPane values)

    //----------------------------------------------------------------------------------
    // Method: adjustmentValueChanged(AdjustmentEvent evt)
    //
    // Description:
    // Called when a scroll event occurs.
    //----------------------------------------------------------------------------------
    @Override
    public void adjustmentValueChanged(AdjustmentEvent evt)
    {
        // Copies the vertical position of the values pane onto the numbers pane, both while the
        // bar is dragged and after it settles, so the two stay aligned.
        Adjustable source = evt.getAdjustable();
        
        if (evt.getValueIsAdjusting())
        {
            //caused by moving scrollbar
            int orient = source.getOrientation();
            // Horizontal events are ignored; the numbers pane only follows vertically.
            if (orient != Adjustable.HORIZONTAL)
            {
                // The value is read from the values pane, not from the event, so this listener
                // fits only that pane's vertical bar. The absolute value is copied, so both panes
                // need matching scroll ranges; a value beyond the numbers bar's range is clamped
                // by its model.
                scrollNumbers.getVerticalScrollBar().
                    setValue(scrollValues.getVerticalScrollBar().getValue());
            }
            return;
        }

        int orient = source.getOrientation();
        if (orient != Adjustable.HORIZONTAL)
        {
                scrollNumbers.getVerticalScrollBar().
                    setValue(scrollValues.getVerticalScrollBar().getValue());
        }
        
        int type = evt.getAdjustmentType();
        switch (type) 
        {
            case AdjustmentEvent.UNIT_INCREMENT: //line down
                break;
            case AdjustmentEvent.UNIT_DECREMENT: //line up
                break;
            case AdjustmentEvent.BLOCK_DECREMENT: //page up
                break;
            case AdjustmentEvent.BLOCK_INCREMENT: //page down
                break;
            case AdjustmentEvent.TRACK: //absolute tracking
                break;
        }
        int value = evt.getValue();
    } // adjustmentValueChanged(AdjustmentEvent evt)
}  //class ScrollBarListener
