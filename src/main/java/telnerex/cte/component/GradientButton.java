/*
 * Button that, only under a look and feel named "Windows", paints a grey top-to-bottom gradient
 * under the normal button painting. While it is flagged as hovered, it adds a dark blue outline
 * and a translucent blue fill on top. Callers set the hover and press states through setMouseOver
 * and setMousePressed, which are read on the next paint; neither setter repaints. Every
 * constructor makes the button non-opaque.
 */
package telnerex.cte.component;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

public class GradientButton extends JButton
{
    public GradientButton()
    {
        setOpaque(false);
    }
    public GradientButton(Icon icon)
    {
        super(icon);
        setOpaque(false);
    }
    public GradientButton(String text)
    {
        super(text);
        setOpaque(false);
    }
    public GradientButton(Action action)
    {
        super(action);
        setOpaque(false);
    }
    public GradientButton(String text, Icon icon)
    {
        super(text, icon);
        setOpaque(false);
    }
    
    public void paintComponent(Graphics g)
    {
        if (!(UIManager.getLookAndFeel().getName().equalsIgnoreCase("Windows")))
        {
            super.paintComponent(g);
        }
        else 
        {
            Graphics2D g2d   = (Graphics2D) g;
            
            Paint previousPaint = g2d.getPaint();
            g2d.setPaint(new GradientPaint(0, 0, new Color(245,244,242),
            									0, this.getHeight(), new Color(213,210,202)));
            
            // Filled before super.paintComponent so text and icon draw over the gradient.
            g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            super.paintComponent(g);
            
            
            // Overlay alpha out of 255: 40 when hovered, 80 when also pressed.
            int alpha = 40;
            g2d.setPaint(previousPaint);
            if (mousePressed)
                alpha = 80;
            
            if (mouseOver)
            {
                g2d.setColor(new Color(12, 12, 160));
                // Width and height minus one keep the one-pixel outline inside the bounds.
                g2d.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
                g2d.setColor(new Color(12, 12, 160, alpha));
                g2d.fillRect(0, 0, this.getWidth()-1, this.getHeight()-1);
            }
        }
    }
    
    public void setMouseOver(boolean val)
    {
        mouseOver   = val;
    }
    public void setMousePressed(boolean val)
    {
        mousePressed = val;
    }
    
    private boolean mouseOver      = false;
    private boolean mousePressed   = false;
}
