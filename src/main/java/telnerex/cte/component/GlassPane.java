/*
 * Component for use as a glass pane: it shows a wait cursor while visible and takes mouse events,
 * so components under it receive none. One constructor also keeps the given internal frame's
 * layered pane.
 */
package telnerex.cte.component;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

 /**
 * <p>
 * This Class is Used to add Symbolic (Wait) Cursor and to prevent input to other Components
 * </p>
 * 
 * @see GlassMouseListener
 * 
 */
 
  public final class GlassPane extends JComponent 
 {
    
    Container layeredPane = null;
    
    public GlassPane() 
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      enableInputMethods(true);
      // An empty listener is enough to make this pane the target of mouse events, so clicks don't
      // fall through.
      addMouseListener(new MouseAdapter(){});

    }
    public GlassPane(JInternalFrame frame) 
    {
		layeredPane = frame.getLayeredPane();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		enableInputMethods(true);
		addMouseListener(new MouseAdapter() {
		});

    }
    public void setVisible(boolean value) 
    {
      // Showing sets the wait cursor; hiding switches back to the default cursor and repaints
      // before the visibility change.
      if (value == true)
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      else
      {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        repaint();
      }        
      super.setVisible(value);

    }
    
     
  }
