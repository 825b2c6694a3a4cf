/*
 * Draws a horizontal bar chart of integer counts into an image that a Swing panel paints, and
 * shows a text label for the bar under the mouse. adjustEquation turns each count into a bar
 * length on a base-10 log-like axis of seven decades, and createGraph draws bars, axes, ticks and
 * decade labels from those lengths. The chart is drawn in fixed unscaled units (bar area plus 50
 * wide, 210 high) and m_dGraphScale maps them to image pixels. A label-free copy is kept in
 * m_imageBackUp; displayText restores from it before drawing a new label from the list given to
 * addUriList.
 */
package oracle.spatial.rdf.client.jena.protege.plugin.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.math.BigDecimal;

import javax.swing.JPanel;

import oracle.spatial.rdf.client.jena.protege.AgnesDebugUtils;

public class ImageGenerator extends JPanel {
	private AgnesDebugUtils m_logger = AgnesDebugUtils.getInstance();
	/**
	 * Image that paintComponent draws; after displayText it may carry a URI label on top of the
	 * chart.
	 */
	private BufferedImage m_image;
	/**
	 * Chart without any label, used to wipe the previous label before drawing the next one.
	 */
	private BufferedImage m_imageBackUp;
	private int m_iSizeWidth;
	private int m_iSizeHeight;
	private int m_iStartPoint;
	private int m_iMaxValue;
	/**
	 * Length in unscaled units of the whole x axis, which holds seven decades of maxBarWidth/7
	 * each.
	 */
	private int m_iMaxBarWidth;
	private double m_dGraphScale;
	private Object[] m_objUriList;
	private Object[] m_objElements;
	private Object[] m_objScaledValues;
	/**
	 * Bar colours by row index modulo 10, so rows 0 and 10 share blue.
	 */
	private Color[] m_colorArray = {Color.BLUE,Color.CYAN,Color.YELLOW,Color.GRAY,Color.GREEN,Color.DARK_GRAY,Color.MAGENTA,Color.ORANGE,Color.PINK,Color.RED};
	
	/*
	 * Constructor
	 */
	public ImageGenerator(Object[] objElemenmts, double dScale, int iMaxWidth){
		m_objElements = objElemenmts;
		m_iMaxBarWidth = iMaxWidth;
		m_dGraphScale = dScale;
		// Left edge of every bar and x of the y axis; the space to its left holds the row numbers.
		m_iStartPoint = 25;
		// Must run before createGraph, which reads the bar lengths this fills in.
		adjustEquation();
		int iGraphWidth = m_iMaxBarWidth + 50;
		int iGraphHeight = 210;
		// Pixel size is the unscaled chart size times the scale, truncated; with width 700 and
		// scale 1.5 it gives 1125 by 315.
		m_iSizeWidth = (int)(iGraphWidth * m_dGraphScale);
		m_iSizeHeight = (int)(iGraphHeight * m_dGraphScale);
		setMinimumSize(new Dimension(m_iSizeWidth, m_iSizeHeight));
		setPreferredSize(new Dimension(m_iSizeWidth, m_iSizeHeight));
		BufferedImage bI = new BufferedImage(m_iSizeWidth, m_iSizeHeight, BufferedImage.TYPE_INT_RGB);
		m_image = createGraph(bI);
		// A separate raster copy, so labels drawn onto m_image do not reach the backup.
		m_imageBackUp = deepCopy(m_image);
	}
	
	/**
	 * Redraws the chart for new counts at the size fixed by the constructor; bar width and scale
	 * are not changed.
	 */
	public void updateData(Object[] objElemenmts){
		m_objElements = objElemenmts;
		adjustEquation();
		BufferedImage bI = new BufferedImage(m_iSizeWidth, m_iSizeHeight, BufferedImage.TYPE_INT_RGB);
		m_image = createGraph(bI);
		m_imageBackUp = m_image;
		this.repaint();
	}//end updateData()

	private double roundDecimals(double dUnrounded, int iPrecision){
		BigDecimal bd = new BigDecimal(dUnrounded);
		// Half-up rounding to zero places, so 2.5 becomes 3 before the int cast.
		BigDecimal rounded = bd.setScale(iPrecision, BigDecimal.ROUND_HALF_UP);
		return rounded.doubleValue();
	}//end roundDecimals()

	/*
	 * This method scales the element to fit in the image size
	 */
	private void adjustEquation(){
		String szMethod = "adjustEquation()";
		m_logger.log(szMethod, "Started");
		double dValue;
		int iValue;
		int iElement;
		m_objScaledValues = new Object[m_objElements.length];
		for (int iCount = 0 ; iCount < m_objElements.length ; iCount++){
			iElement = (Integer.parseInt(m_objElements[iCount].toString()));
			/*
			 * Check the order of magnitude, smallest first
			 */
			if (iElement < 10){//Ones
				double dSpace = ((m_iMaxBarWidth/7.0)/10.0);
				dValue = (dSpace*iElement);
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);			
			}
			else if (iElement < 100){//Tens
				double dSpace = ((m_iMaxBarWidth/7.0)/100.0);
				// The middle term is the length of the ones decade, since dSpace*100 equals one
				// decade width.
				dValue = ((dSpace*(iElement-10)) + ((dSpace*100)) + (iElement/10.0));
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);							
			}
			else if (iElement < 1000){//Hundreds
				double dSpace = ((m_iMaxBarWidth/7.0)/1000.0);
				// dSpace*2000 is two decade widths, skipping ones and tens; each later branch adds
				// one more decade the same way.
				dValue = ((dSpace*(iElement-100)) + ((dSpace*2000)) + (iElement/100.0));
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);											
			}
			else if (iElement < 10000){//Thousands
				double dSpace = ((m_iMaxBarWidth/7.0)/10000.0);
				dValue = ((dSpace*(iElement-1000)) + ((dSpace*30000)) + (iElement/1000.0));
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);															
			}
			else if (iElement < 100000){//Tens of Thousands
				double dSpace = ((m_iMaxBarWidth/7.0)/100000.0);
				dValue = ((dSpace*(iElement-10000)) + ((dSpace*400000)) + (iElement/10000.0));
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);																			
			}
			else if (iElement < 1000000){//Hundreds of Thousands
				double dSpace = ((m_iMaxBarWidth/7.0)/1000000.0);
				dValue = ((dSpace*(iElement-100000)) + ((dSpace*5000000)) + (iElement/100000.0));
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);																							
			}
			else{//Millions and above
				// The last branch spreads ten million over the seventh decade, so counts above ten
				// million give bars past the end of the x axis.
				double dSpace = ((m_iMaxBarWidth/7.0)/10000000.0);
				dValue = ((dSpace*(iElement-1000000)) + ((dSpace*60000000)) + (iElement/1000000.0));
				iValue = (int)roundDecimals(dValue,0);
				m_objScaledValues[iCount] = iValue;
				m_logger.log(szMethod,"Element: "+iElement+" Value Int: "+iValue+" Value Double: "+dValue);																											
			}				
		}
		m_logger.log(szMethod, "Finished");
	}//end adjustEquation
	
	/*
	 * Paint the graph image
	 */
	@Override
	public void paintComponent(Graphics g) {
		 super.paintComponent(g);
		 g.drawImage(m_image, 0, 0, this);
		 return;
	}//end paintComponent()
	
	/**
	 * Takes a point in image pixels, usually from the mouse. A white pixel clears the label, the
	 * top strip (unscaled y up to 19) is ignored, and any other point picks a row by its height.
	 * Any exception, such as a point outside the image or no URI list yet, is swallowed and
	 * nothing changes.
	 */
	public void displayText(int iPosI, int iPosJ){
		try{
		if (m_image.getRGB(iPosI, iPosJ) == Color.WHITE.getRGB()){
			m_image = deepCopy(m_imageBackUp);
			this.repaint();
			return;
		}
		else if ((int)(iPosJ / m_dGraphScale) <= 19){
			return;
		}	
		else{
			m_image = deepCopy(m_imageBackUp);
			this.repaint();
			// Rows start at unscaled y 20 and are 10 apart; with scale 1, y = 35 gives (35-20)/10
			// = 1, the second URI.
			int i = ((int)(iPosJ / m_dGraphScale)-20)/10;
			if (i < m_objUriList.length){
				m_image = addLabel(m_image, m_objUriList[i].toString());
				this.repaint();
			}
			return;				
		}
		} catch (Exception e){
			return;
		}
	}//end displayText()
	
	public void addUriList(Object[] objList){
		// Keeps its own array, so later changes to the caller's array do not change which label is
		// shown.
		m_objUriList = objList.clone();
	}//end addUriList()
	
	public BufferedImage getImage(){
		return m_image;
	}//end getImage()
	
	/*
	 * This method deep copies the original image
	 */
	private BufferedImage deepCopy(BufferedImage bi) {
		ColorModel cm = bi.getColorModel();
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		// copyData(null) allocates a new raster holding the pixel values, which is what makes the
		// result independent of the source.
		WritableRaster raster = bi.copyData(null);
		return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
	}//end deepCopy()
	
	/*
	 * This method attaches the label on the image
	 */
	private BufferedImage addLabel(BufferedImage image,String szLabel){
		Graphics2D g2D = image.createGraphics();
		g2D.scale(m_dGraphScale, m_dGraphScale);
        g2D.setPaint(Color.BLACK);
        FontMetrics fontMetric = g2D.getFontMetrics();
        String szUri = szLabel;
        Rectangle2D rect2D = fontMetric.getStringBounds(szUri, g2D);
        int iTextWidth = (int)rect2D.getWidth();
        // Centres the text in unscaled units across the whole chart width; the baseline at 10
        // keeps it in the strip above the first bar.
        int iPosI = (int)(m_iSizeWidth / m_dGraphScale / 2) - (iTextWidth /2);
        int iPosJ = 10;
        g2D.drawString(szUri, iPosI, iPosJ);	
		return image;
	}//end addLabeL()
	
	/*
	 * This method produces the bar graph
	 */
	private BufferedImage createGraph(BufferedImage image){
		/*
		 * Create a canvas to draw the chart
		 */
		Graphics2D g2D = image.createGraphics();
		// Everything below is in unscaled chart units; the scale makes it fill the pixel size set
		// in the constructor.
		g2D.scale(m_dGraphScale, m_dGraphScale);
        g2D.setBackground(Color.WHITE);
        g2D.setPaint(Color.WHITE);
		int iGraphWidth = m_iMaxBarWidth + 50;
		int iGraphHeight = 210;
        // TYPE_INT_RGB images start black, so this fill gives the white background that
        // displayText tests for.
        g2D.fillRect(0, 0, iGraphWidth, iGraphHeight);
        // With no counts only the white background is drawn, no axes.
        if (m_objElements.length < 1){//check if there is data
        	return image;
        }
		/*
		 * Loop through the data constructing the bars
		 */
		for (int iCount = 0 ; iCount < m_objElements.length ; iCount++){
			int iLocationI = m_iStartPoint;
			// Row i sits at y 20 + 10i; the bar is drawn from one unit above at height 7, leaving
			// a 3-unit gap between rows.
			int iLocationJ = 20 + (iCount*10);
			int iPrimitiveWidth = Integer.parseInt(m_objScaledValues[iCount].toString());
			int iPrimitiveHeight = 5;
	        g2D.setPaint(m_colorArray[iCount%10]);
	        // The fill gives the colour and the same rectangle is then outlined in black.
	        g2D.fill(new Rectangle2D.Double(iLocationI, iLocationJ-1, iPrimitiveWidth, iPrimitiveHeight+2));
	        g2D.setPaint(Color.BLACK);
	        g2D.draw(new Rectangle2D.Double(iLocationI, iLocationJ-1, iPrimitiveWidth, iPrimitiveHeight+2));
		}
		/*
		 * Make bar graph's y axis
		 */
		int iLowerJ = 20+(m_objElements.length*10);
		g2D.setPaint(Color.BLACK);
	   	Line2D line  = new Line2D.Double(m_iStartPoint, 20, m_iStartPoint, iLowerJ);
	   	g2D.draw(line);
		/*
		 * Number the bars along the y axis
		 */
	   	for (int iCount = m_objElements.length ; iCount > 0 ; iCount--){
	   		Font font = new Font("Arial",Font.PLAIN,9);
	   		g2D.setFont(font);
	   		// Row numbers are 1-based: number n is printed at baseline 26 + 10(n-1), beside the
	   		// bar of row n-1.
	   		g2D.drawString(""+iCount, 5, (26+((iCount-1)*10)));
	   	}
		/*
		 * Draw the x axis
		 */
	   	g2D.setPaint(Color.BLACK);
	   	line  = new Line2D.Double(m_iStartPoint, iLowerJ, (m_iMaxBarWidth + m_iStartPoint), iLowerJ);
	   	g2D.draw(line);
	   	/*
	   	 * Draw calibrations
	   	 */
	   	for (int iCount = 0 ; iCount <= 7 ; iCount++){
		   	// Eight ticks bound the seven decades; the extra +iCount and the integer division of
		   	// width/7 match the offsets adjustEquation builds into bar lengths.
		   	line  = new Line2D.Double((m_iStartPoint + iCount + (iCount*(m_iMaxBarWidth/7))), (iLowerJ-4), (m_iStartPoint + iCount + (iCount*(m_iMaxBarWidth/7))), (iLowerJ+4));
		   	g2D.draw(line);
	   	}
	   	/*
	   	 * Print out the words below the x axis display
	   	 */		
		Font font = new Font("Arial",Font.PLAIN,9);
		g2D.setFont(font);
		g2D.setPaint(Color.BLACK);
        FontMetrics fontMetric = g2D.getFontMetrics();
		String szNumber;
		for (int iCount = 0 ; iCount <= 7 ; iCount++){
        	// Tick 0 is labelled 0 and each later tick a power of ten, matching the decade bounds
        	// used in adjustEquation.
        	switch (iCount){
        		case 1:
        			szNumber = "10";
        			break;
        		case 2:
        			szNumber = "100";
        			break;
        		case 3:
        			szNumber = "1k";
        			break;
        		case 4:
        			szNumber = "10k";
        			break;
        		case 5:
        			szNumber = "100k";
        			break;
        		case 6:
        			szNumber = "1m";
        			break;
        		case 7:
        			szNumber = "10m";
        			break;
        		default:
        			szNumber = "0";
        	}//end switch
            Rectangle2D rect2D = fontMetric.getStringBounds(szNumber, g2D);
            int iTextWidth = (int)rect2D.getWidth();
            // Centres each label under its tick, 20 units below the x axis.
            int iPosI = (m_iStartPoint + iCount + (iCount*(m_iMaxBarWidth/7))) - iTextWidth/2;
            int iPosJ = iLowerJ + 20;
    		g2D.drawString(szNumber, iPosI, iPosJ);		        	
		}//end for	   
		return image;
	}//end createGraph()


}//end ImageGenerator.java
