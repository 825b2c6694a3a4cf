/*
 * Table cell renderer that paints text with alternating row colours and can mark the first row in
 * yellow. The highlight flag is set at construction and can only be turned off afterwards, which
 * ValueComparator does once the table is sorted.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyTableCellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * When set, row 0 is yellow even if selected, since this test comes before the selection test.
	 */
	private boolean bHighLighted = false;
	private int iCount = 0;
	public MyTableCellRender(boolean bHighlight){
		setOpaque(true);
		bHighLighted = bHighlight;
	}//End MyTableCellRender()
	
	public void noHighlight(){
		bHighLighted = false;
	}//End noHighlight()
	
	public boolean getHighlight(){
		return bHighLighted;
	}//End getHighlight()
	
	/**
	 * The same label is reused for every cell, so text and background are set on each call; null
	 * shows as empty text.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row,
			int column) {
				
		setBorder(BorderFactory.createEmptyBorder());
		setFont(new Font("SansSerif", Font.PLAIN,14));
		if (value != null){
			this.setForeground(Color.BLACK);
			this.setText(value.toString());
		}
		else{
			this.setText("");
		}
		if (bHighLighted && row == 0){
			setBackground(Color.yellow);
			iCount++;
			System.out.println(iCount);
		}
		else if (isSelected){
				setBackground(new Color(200, 250, 250));					
			}
		else{
				// Even rows are white and odd rows gray, by view row index.
				setBackground(row%2 == 0 ? new Color(255,255,255):new Color(180, 180, 180));		
		}

		return this;		
	}//End getTableCellRendererComponent
}//End MyTableCellRender.java
