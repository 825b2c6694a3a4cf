/*
 * Table cell renderer that builds a new text field for each cell, with colours chosen from
 * selection, a JLabel value, an optional row-0 highlight or row stripes. Because nothing is
 * reused, no text or colour carries over from one cell to the next.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class TableRender implements TableCellRenderer {
	/**
	 * Set by setHighLight; when true, row 0 becomes yellow unless it is selected or holds a
	 * JLabel.
	 */
	boolean bHighLghted = false;
	int iRowHIghlighted = 0;
	public TableRender(){	
	}//End TableRender()
	
	public void setHighLight(boolean bEnable){
		bHighLghted = bEnable;
	}//End setHighLight()
	
	public Component getTableCellRendererComponent(JTable table, Object objValue,
			boolean bIsSelected, boolean bHasFocus, int iRow,
			int iColumn) {
		
		// A fresh field per call, so a null value is left with empty text without clearing it
		// explicitly.
		JTextField editor = new JTextField();
		editor.setBorder(BorderFactory.createEmptyBorder());
		editor.setFont(new Font("SansSerif", Font.PLAIN,14));
		   
		   if (objValue instanceof JLabel){
			   JLabel label = (JLabel)objValue;
			   // Dark gray and blue label backgrounds need white text; other backgrounds use
			   // black.
			   if (!label.getBackground().equals(Color.DARK_GRAY) && !label.getBackground().equals(Color.BLUE)){
				   editor.setForeground(Color.BLACK);
			   }
			   else{
				   editor.setForeground(Color.WHITE);
			   }
			   editor.setText(label.getText());
		   }
		   else if (objValue != null){
			   editor.setForeground(Color.BLACK);
			   editor.setText(objValue.toString());
		   }
		   
			// Order sets priority: selection, then the label's own colour, then the row-0
			// highlight, then alternating white and gray rows.
			if (bIsSelected){
				editor.setBackground(new Color(200, 250, 250));		
			}
			else if (objValue instanceof JLabel){
				JLabel label = (JLabel)objValue;
				editor.setBackground(label.getBackground());
			}
			else if (iRow == 0 && bHighLghted){
				editor.setBackground(Color.yellow);
			}
			else{
				editor.setBackground(iRow%2 == 0 ? new Color(255,255,255):new Color(200, 200, 200));		
			}
			
			return editor;
	}//End getTableCellRendererComponent()
}//End TableRender.java
