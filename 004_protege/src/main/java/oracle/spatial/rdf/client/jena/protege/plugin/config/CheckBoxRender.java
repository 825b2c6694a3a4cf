package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * CheckBoxRender is a TableCellRenderer for Boolean values.
 */
public class CheckBoxRender extends JCheckBox implements TableCellRenderer {
    Border noFocusBorder;
    Border focusBorder;

    /**
     * Constructor which sets up the properties of the renderer's JCheckBox component.
     */
    public CheckBoxRender() {
        // Opaque so that the background set for each cell is actually painted.
        super();

        setOpaque(true);
        setBorderPainted(true);
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }

    /**
     * Returns this JCheckBox as the renderer for the given table cell.
     *
     * @param table The JTable that is asking the renderer to draw. This parameter may be null
     * @param value The value of the cell to be rendered
     * @param isSelected True if the cell is to be rendered with the selection highlighted, otherwise false
     * @param hasFocus True if the cell has focus (not used)
     * @param row The row index of the cell being drawn
     * @param column The column index of the cell being drawn
     * @return This JCheckBox as the renderer for the given table cell
     */
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        // Selected cells get light blue. Other cells alternate by view row index, with even rows
        // white and odd rows gray.
        if (isSelected) {
            //LightBlue
            setBackground( new Color( 200, 250, 250 ) );
        } else {
            if((row) % 2 == 0)
                setBackground( new Color( 255, 255, 255) );
            else
                setBackground( new Color( 200, 200, 200));
        }

        // Only Boolean.TRUE shows as checked. null, FALSE and any other type show as unchecked.
        setSelected( Boolean.TRUE.equals( value ) );

        // The same component is returned for every cell, so each call must set all of the state it
        // depends on.
        return this;
    }
}
