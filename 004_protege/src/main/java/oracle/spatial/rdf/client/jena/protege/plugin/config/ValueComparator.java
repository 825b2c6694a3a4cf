/*
 * Orders table cell values as integers for sorting, and removes the row-0 highlight of the given
 * renderer on first use. compare and equals each call changeHighlight first, since sorting moves
 * rows and row 0 would then highlight the wrong entry. Values that do not parse as integers are
 * ordered by text, after all integer values.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.util.Comparator;

import javax.swing.JTable;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class ValueComparator implements Comparator{
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	JTable m_table;
	MyTableCellRender m_tableCellRender;
	
	public ValueComparator(JTable mainTable ,MyTableCellRender render){
		m_table = mainTable;
		m_tableCellRender = render;
	}//ValueComparator()
	
	/**
	 * Only acts while the highlight is on, so the renderer is reinstalled once; errors are logged
	 * and ignored.
	 */
	private void changeHighlight(){
		String szMethod = "changeHighlight()";
		try {
			if (m_tableCellRender.getHighlight()){
				m_tableCellRender.noHighlight();
				// Setting the default renderer again makes the table repaint with the highlight
				// off.
				m_table.setDefaultRenderer(Object.class,m_tableCellRender);
			}
		}catch (Exception ex){
			m_logger.error(szMethod, ex);
		}
	}//end changeHightlight()
	
	public int compare(Object o1, Object o2) {
		String szMethod = "compare()";
		changeHighlight();
		try{
			// Null sorts first; when both are null, o1 is reported smaller.
			if (o1 == null) 		return -1;
			if (o2 == null) 		return 1;
			int i1 = Integer.parseInt(o1.toString());
			int i2 = Integer.parseInt(o2.toString());
			if (i1<i2)
				return -1;
			if (i1!=i2)
				return 1;
			return 0;
		}catch (Exception ex){
			m_logger.error(szMethod, ex);
			// Reached only for non-null values, as nulls returned above; an integer is placed
			// before a non-integer, e.g. "7" before "abc".
			boolean n1 = isInt(o1.toString());
			boolean n2 = isInt(o2.toString());
			if (n1 != n2)
				return n1 ? -1 : 1;
			// Two non-integers compare as strings, so "b10" sorts before "b9".
			return o1.toString().compareTo(o2.toString());
		}
	}//end compare()

	private static boolean isInt(String s){
		try {
			Integer.parseInt(s);
			return true;
		}catch (NumberFormatException e){
			return false;
		}
	}//end isInt()

	/**
	 * True only when obj is this same comparator.
	 */
	public boolean equals(Object obj) {
		String szMethod = "equals()";
		changeHighlight();
		try{
		if (obj == null)		return false;	
		if (obj != this)	return false;
		return true;
		}catch (Exception ex){
			m_logger.error(szMethod, ex);
			return false;
		}
	}//end equals()
}//ValueComparator.java
