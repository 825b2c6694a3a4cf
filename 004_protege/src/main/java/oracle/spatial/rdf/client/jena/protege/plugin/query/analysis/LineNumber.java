/*
 * Listens to the text pane's document so that every insert, remove or attribute change revalidates
 * and repaints the header. Its width is sized to the digits of the highest line number and its
 * height to the pane's. Painting walks the document's root paragraphs, maps each paragraph's start
 * offset to pane coordinates with modelToView, and draws only the numbers that fall inside the
 * clip.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.query.analysis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;

//--------------------------------------------------------------------------
// Class: LineNumber
//
// Purpose:
// Row header of a query text pane: paints the number of every line of the
// pane's text beside it, and follows the text as lines are added or removed.
//--------------------------------------------------------------------------
public class LineNumber extends JComponent implements DocumentListener
{
    private static final long serialVersionUID = 1L;

    /**
     * The pane's document is read again on every size and paint call; its font is copied only
     * once, in the constructor, so a later font change on the pane is not followed.
     */
    private final JTextPane m_textPane;

    public LineNumber(JTextPane textPane)
    {
        m_textPane = textPane;
        setFont(textPane.getFont());
        setForeground(Color.GRAY);
        // Without this registration the header would keep its old width and numbers after lines
        // are added or removed.
        textPane.getDocument().addDocumentListener(this);
    }

    private int getLineCount()
    {
        // Each child of the default root element is one paragraph, meaning one line ended by a
        // newline; an empty text still has one such element, so the count is at least 1.
        return m_textPane.getDocument().getDefaultRootElement().getElementCount();
    }

    @Override
    public Dimension getPreferredSize()
    {
        FontMetrics fm = getFontMetrics(getFont());
        // The widest number plus 10 pixels: at 120 lines it measures "120", so going from 99 to
        // 100 lines widens the header, which is why update calls revalidate.
        int iWidth = fm.stringWidth(String.valueOf(getLineCount())) + 10;
        return new Dimension(iWidth, m_textPane.getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Rectangle clip = g.getClipBounds();
        // Only the clip area is filled, in a darker shade of the pane's background.
        g.setColor(m_textPane.getBackground().darker());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        g.setColor(getForeground());
        g.setFont(getFont());

        FontMetrics fm = g.getFontMetrics();
        Element root = m_textPane.getDocument().getDefaultRootElement();
        for (int iLine = 0; iLine < root.getElementCount(); iLine++)
        {
            try
            {
                // The y of the line's first character in pane coordinates is reused as is, so the
                // header and the pane must share the same vertical origin.
                Rectangle r = m_textPane.modelToView(root.getElement(iLine).getStartOffset());
                // Later lines lie lower still, so the first line below the clip ends the loop; a
                // null rectangle, as before the pane is laid out, also stops it.
                if (r == null || r.y > clip.y + clip.height)
                    break;
                // Lines wholly above the clip are skipped but the walk goes on.
                if (r.y + r.height < clip.y)
                    continue;
                String szNumber = String.valueOf(iLine + 1);
                // Right-aligned with a 5 pixel margin: a header 30 wide and a number 14 wide give
                // x = 11.
                int x = getWidth() - fm.stringWidth(szNumber) - 5;
                // The baseline sits the font's descent above the bottom of the line's rectangle.
                g.drawString(szNumber, x, r.y + r.height - fm.getDescent());
            }
            catch (Exception ex)
            {
                // A bad offset or any other failure stops the remaining numbers instead of
                // throwing out of paint.
                break;
            }
        }
    }

    private void update()
    {
        revalidate();
        repaint();
    }

    public void insertUpdate(DocumentEvent e)
    {
        update();
    }

    public void removeUpdate(DocumentEvent e)
    {
        update();
    }

    public void changedUpdate(DocumentEvent e)
    {
        // Attribute changes can alter line heights, so they also repaint.
        update();
    }
}
