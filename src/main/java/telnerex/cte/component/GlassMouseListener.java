/*
 * Passes mouse events caught by a GlassPane on to the component beneath it. Each event point is
 * converted into the layered pane's coordinates to find the child under it, then that child's own
 * child at the same spot. A copy of the event, with the point translated into that component's
 * coordinates, is dispatched there. The layered pane is either given to the constructor or looked
 * up from the glass pane's JFrame on the first event.
 */
package telnerex.cte.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class GlassMouseListener extends MouseMotionAdapter implements MouseListener {
    // link to the parent containers
    private GlassPane glassPane = null;
    private Container layeredPane = null;

    public GlassMouseListener(GlassPane glassPane)
    {
      super();
      this.glassPane = glassPane;
    }
    
    public GlassMouseListener(GlassPane glassPane, Container layeredPanel)
    {
      super();
      this.glassPane = glassPane;
      this.layeredPane = layeredPanel;
    }

    public void mouseClicked(MouseEvent e) 
    {
      redispatchEvent(e);
    }
    public void mouseMoved(MouseEvent e) 
    {
      redispatchEvent(e);
    }
    public void mouseDragged(MouseEvent e) 
    {
      redispatchEvent(e);
    }
    public void mouseEntered(MouseEvent e) 
    {
      redispatchEvent(e);
    }
    public void mouseExited(MouseEvent e) 
    {
      redispatchEvent(e);
    }
    public void mousePressed(MouseEvent e) 
    {
      redispatchEvent(e);
    }
    public void mouseReleased(MouseEvent e) 
    {
      redispatchEvent(e);
    }

    /**
     * redispatch mouse events for components placed under GlassPane
     */
    public void redispatchEvent(MouseEvent e) 
    {
      // The glass pane's window must be a JFrame for this cast.
      if (layeredPane == null) layeredPane = ((JFrame) SwingUtilities.windowForComponent(glassPane)).getLayeredPane();
      Component component = null;
      Container container = null;
      MouseEvent newEvent = null;
      
      Point glassPanePoint = e.getPoint();
      Point contentPanePoint = SwingUtilities.convertPoint(
        glassPane, 
        glassPanePoint, 
        layeredPane);
      component = layeredPane.getComponentAt(contentPanePoint.x, contentPanePoint.y);
      
      if (component == null)
      {
        return;
      }
      // The child found must be a Container, as the cast demands.
      container = (Container) component;

      Point containerPoint = SwingUtilities.convertPoint(
        glassPane, 
        glassPanePoint, 
        container);
      // getComponentAt returns the container itself when no child covers the point, so the event
      // may go to the container.
      component = container.getComponentAt(containerPoint.x, containerPoint.y);
      if (component == null)
      {
        return;
      }
      Point componentPoint = SwingUtilities.convertPoint(
        glassPane,
        glassPanePoint, 
        component);
      
      // Only the source and point change; id, time, modifiers, click count and popup flag are
      // kept.
      newEvent = new MouseEvent(
        component, 
        e.getID(), 
        e.getWhen(), 
        e.getModifiers(), 
        componentPoint.x, 
        componentPoint.y,
        e.getClickCount(), 
        e.isPopupTrigger());

      component.dispatchEvent(newEvent);

    }
    
  }
