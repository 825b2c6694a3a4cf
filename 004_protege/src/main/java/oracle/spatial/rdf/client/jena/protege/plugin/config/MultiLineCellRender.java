/*
 * Renders table cells as word-wrapped text areas, taking the text and background from a JLabel
 * value when one is given. The one instance is returned for every cell, so each call sets border,
 * font, text and colours again.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class MultiLineCellRender extends JTextArea 
	implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public MultiLineCellRender() {
	    setLineWrap(true);
	    setWrapStyleWord(true);
	    setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object objValue,
			boolean bIsSelected, boolean bHasFocus, int iRow,
			int iColumn) {
				
		// A new 14-point font is made on every cell paint.
		setBorder(BorderFactory.createEmptyBorder());
		setFont(new Font("SansSerif", Font.PLAIN,14));
		
		   if (objValue instanceof JLabel){
			   JLabel label = (JLabel)objValue;
			   // Dark gray and blue label backgrounds get white text to stay readable; any other
			   // background gets black.
			   if (!label.getBackground().equals(Color.DARK_GRAY) && !label.getBackground().equals(Color.BLUE))
			   {
				   this.setForeground(Color.BLACK);
			   }
			   else
			   {
				   this.setForeground(Color.WHITE);
			   }
			   this.setText(label.getText());			   
		   }
		   else if (objValue != null){
			   this.setForeground(Color.BLACK);
			   this.setText(objValue.toString());
		   }
		   
			// Selection takes priority over the label's own background; plain values get
			// alternating white and gray rows.
			if (bIsSelected){
				setBackground(new Color(200, 250, 250));		
			}
			else if (objValue instanceof JLabel){
				JLabel label = (JLabel)objValue;
				setBackground(label.getBackground());
			}
			else{
				setBackground(iRow%2 == 0 ? new Color(255,255,255):new Color(200, 200, 200));		
			}
		// Without this a null cell would keep the text of the last cell painted.
		if (objValue == null) setText("");
			
			return this;		
	}//End getTableCellRendererComponent()

}//End MultiLineCellRender.java
