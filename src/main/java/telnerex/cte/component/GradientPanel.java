/*
 * Panel that, under the "Windows" look and feel, fills its bounds with a gradient from
 * gradientStart to gradientEnd before normal panel painting. The gradient runs top to bottom by
 * default, or left to right when orientation is SwingConstants.HORIZONTAL. The colours default to
 * two greys and can be given at construction or set later; the setters don't repaint. Every
 * constructor makes the panel non-opaque, so under other looks and feels the parent shows through.
 */
package telnerex.cte.component;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class GradientPanel extends JPanel
{
    public GradientPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        init();
    }
    public GradientPanel(LayoutManager layout)
    {
        super(layout);
        init();
    }
    public GradientPanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        init();
    }
    
    public GradientPanel(Color gradientStart)
    {
    	// The gradient ends in white.
    	this(gradientStart, Color.white);
    }
    
    /**
     * Like the other constructors, this one calls init, so the panel is not opaque.
     */
    public GradientPanel(Color gradientStart, Color gradientEnd)
    {
    	// These assignments run after the field initialisers, so they replace the default greys.
    	this.gradientStart = gradientStart;
    	this.gradientEnd = gradientEnd;
    	init();
    }
    
    public GradientPanel()
    {
        super();
        init();
    }
    
    private void init()
    {
        this.setOpaque(false);
    }
    
    public void setOrientation(int newOrientation)
    {
        orientation = newOrientation;
    }
    public int getOrientation()
    {
        return orientation;
    }
  
    protected void paintComponent(Graphics g)
    {
        if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("Windows"))
        {
            Graphics2D g2d   = (Graphics2D) g;
            GradientPaint paint = new GradientPaint(0, 0, gradientStart,0, this.getHeight(), gradientEnd);
            
            // Any orientation other than HORIZONTAL, including unknown values, gives the vertical
            // gradient.
            if (getOrientation() == SwingConstants.HORIZONTAL)
                paint   = new GradientPaint(0f, 0f, gradientStart,this.getWidth(), 0f, gradientEnd); 
            g2d.setPaint(paint);
            
            g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            
            
            
        
        }
        // Because the panel is not opaque, super does not clear the background, so the gradient
        // stays under the children.
        super.paintComponent(g);
        
    }
	public Color getGradientStart() {
		return gradientStart;
	}
	public void setGradientStart(Color gradientStart) {
		this.gradientStart = gradientStart;
	}
	public Color getGradientEnd() {
		return gradientEnd;
	}
	public void setGradientEnd(Color gradientEnd) {
		this.gradientEnd = gradientEnd;
	}
	private int orientation = SwingConstants.VERTICAL;
    Color gradientStart = new Color(245,244,242);
    Color gradientEnd = new Color(213,210,202);
}
