package telnerex.cte.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

/**
 * When event fires, it changes color, this button is for red/green events -> red for false, green for true
 */
 
public class StatusButton extends JToggleButton
{
  /**
   * When true, the red/green painting is used whatever the background is.
   */
  boolean isRG = false;
  static boolean isMacOS = false;
  static {
	// The OS name is read once, when the class loads.
	String osName = System.getProperty("os.name");
	if (osName != null && osName.startsWith("Mac")) {
		isMacOS = true;
	}
  }
  public StatusButton () { }
  
  /**
   * if true, button being used for red/green by default 
   * 
   * @param isRG if it goes green to red based on Event
   */
  public StatusButton (boolean isRG) { 
  	this.isRG = isRG;
  }

  /**
   * Removes the border of the button
   */
  public void removeBorder()
  {
   setBorder(BorderFactory.createEmptyBorder());
  }
  /**
   * adds a raised beveled border to the button
   */
  public void addRBBorder()
  {
    setBorder(BorderFactory.createRaisedBevelBorder());
  }
  
  /**
   * Paints it with red or green, 
   * but if it is not the one, paint the default color that was set
   * @param g graphics component
   */
  protected void paintComponent(Graphics g)
  {
    setContentAreaFilled(false);
    setOpaque(true);
    // Yellow starts the red/green painting, but the background is then set to dark green. After
    // the first paint this branch repeats only when isRG is true.
    if ((getBackground().equals(Color.YELLOW) || isRG) ) {
    	//call the default rendereing
    	setBackground(Color.GREEN.darker());
   	 	super.paintComponent(g);
   	 	g.setColor(getBackground());
    	Dimension size = getSize();
    	//also paint the rectangle for Macs
    	if (isMacOS) {
    		g.fillRect(1, 1, size.width-1, size.height-1);
    	}
		g.setColor(Color.RED);
    	// Corners (0,0), (w,0), (0,h) fill the upper-left half red and leave the lower-right
    	// green. A 20x10 button gives (0,0), (20,0), (0,10).
    	int[] xpoints = {0, size.width, 0}; //last arg does not have to be width to look good for Mac
    	int[] ypoints = {0, 0, size.height}; //last arg does not have to be height to look good for Mac 
    	if (isMacOS) {
    		// On Mac the triangle is inset one pixel to match the filled rectangle.
    		xpoints = new int[] {1, size.width-1, 1};
    		ypoints = new int[] {1, 1, size.height-1};
    	}
	    g.fillPolygon(xpoints, ypoints, 3);
   }
   else {
   	 super.paintComponent(g);
   	 //also paint the rectangle for Macs
   	 if (isMacOS) {
   	 	g.setColor(getBackground());
   	 	Dimension size = getSize();
   	 	g.fillRect(1, 1, size.width-1, size.height-1);
   	 }
   }
  }
}
