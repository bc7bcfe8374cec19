/*
 * A vertical stack of titled panes in a split pane, whose dividers slide when a pane collapses or
 * expands. Panes added with a listener report collapse and expand to eventFired. eventFired finds
 * the pane's divider, picks a target location, and moves each divider below it by the same amount.
 * Each move is animated by setDividerLocation on its own background thread, which posts 10-pixel
 * steps to the event thread. addDone makes whichever pane is last at that moment non-collapsible.
 */
package telnerex.cte.component;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.event.CollapsiblePaneAdapter;
import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.swing.JideSplitPane;

import telnerex.cte.component.dock.CVCollapsiblePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SummaryPanel extends JPanel {

    /**
     * Sleep in milliseconds between 10-pixel animation steps.
     */
    protected static final long DELAY = 5;
    private JideSplitPane splitPane = null;
    
    public SummaryPanel() {
        
        setLayout(new BorderLayout(0, 0));
        
        splitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        splitPane.setProportionalLayout(false);
        splitPane.setContinuousLayout(true);
        
        splitPane.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                
            }
        });
        
        add(splitPane);
        setOpaque(false);
    }
    
    public void addCollapsiblePanel(String title, JComponent comp) {
        // The pane id is the pane count at creation; eventFired looks up the pane's current
        // position as its divider index.
        CVCollapsiblePane pane = new CVCollapsiblePane(splitPane.getPaneCount(), title, comp, new CollapsiblePaneAdapter() {

            public void paneCollapsing(CollapsiblePaneEvent evt) {
                eventFired(evt);
            }

            public void paneExpanding(CollapsiblePaneEvent evt) {
                eventFired(evt);
            }
        });
        splitPane.addPane(pane);
    }
    
    /**
     * This pane gets no listener, so its collapse or expand never calls eventFired.
     */
    public void addPanel(String title, JComponent comp) {
        comp.setOpaque(false);
        CVCollapsiblePane pane = new CVCollapsiblePane(splitPane.getPaneCount(), title, comp);
        splitPane.addPane(pane);
    }
    
    public void insertCollapsiblePanel(String title, JComponent comp, int index) {
        comp.setOpaque(false);
        CVCollapsiblePane pane = new CVCollapsiblePane(splitPane.getPaneCount(), title, comp, new CollapsiblePaneAdapter() {

            public void paneCollapsing(CollapsiblePaneEvent evt) {
                eventFired(evt);
            }

            public void paneExpanding(CollapsiblePaneEvent evt) {
                eventFired(evt);
            }
        });
        splitPane.insertPane(pane, index);
    }
    
    public void eventFired(CollapsiblePaneEvent evt) {
        CVCollapsiblePane pane = (CVCollapsiblePane)evt.getSource();
        int event = evt.getID();
        int idx = splitPane.indexOfPane(pane);
        int size = splitPane.getPaneCount();
        
        // The last pane has no divider below it (a split of n panes has n-1 dividers), so there is
        // nothing to move.
        if(idx == size-1) {
            return;
        }
                       
        int dl = 0;
        if(event == CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSING) {
            // pane is collapsing 
            pane.setTmpHeight(pane.getHeight());
            dl = splitPane.getDividerLocation(idx);
            // A collapsed pane keeps 20 pixels, measured from the top or from the divider above.
            // For example, with idx 1 and dividers at 100 and 300, divh is 120 and diff is 180,
            // and a divider at 450 moves to 270.
            int divh = 20;
            if(idx > 0) {
                divh = splitPane.getDividerLocation(idx-1) + 20;
            }
            
            int diff = dl - divh;
            setDividerLocation(idx, divh);
                        
            // Lower dividers shift by the same diff so the panes below keep their heights.
            for(int i = idx + 1 ; i < size - 1; i++) {
                int loc = splitPane.getDividerLocation(i);
                setDividerLocation(i, loc - diff);
            }
        } else {
            // pane is expanding
            // calculate the space; and use it to divide the all components
            dl = splitPane.getDividerLocation(idx);       
            // Restores the stored height plus 5. For example, a stored 180 with the divider above
            // at 100 gives divh 285, and from a divider at 120 that is a diff of 165, which pushes
            // each lower divider down.
            int h = pane.getTmpHeight() + 5;
            int divh = h;
            if(idx != 0) {
                divh = splitPane.getDividerLocation(idx-1)+ h;
            }
            
            int diff = divh - dl;
            setDividerLocation(idx, divh);
                        
            for(int i = idx + 1 ; i < size - 1; i++) {
                int loc = splitPane.getDividerLocation(i);
                setDividerLocation(i, loc + diff);
            }
        }    
    }
    
    /**
     * Animates divider idx from its current location toward loc in 10-pixel steps; for example,
     * 300 to 120 posts 300, 290 and so on down to 120, 19 steps about 5 ms apart. Each call starts
     * its own thread, so several dividers move at once.
     */
    private void setDividerLocation(int idx, int loc) {
        int curr = splitPane.getDividerLocation(idx);
        Runnable runnable = null;
        if(curr > loc) {
            runnable = new Runnable() {
                public void run() {
                    for(int i = curr; i >= loc; i-=10) {
                        final int pos = i;
                        // Swing components must be changed on the event thread, so each step is
                        // queued there while this worker thread sleeps.
                        SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(idx, pos));
                        try {
                            Thread.sleep(DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        } else {
            runnable = new Runnable() {
                public void run() {
                    for(int i = curr; i <= loc; i+=10) {
                        final int pos = i;
                        SwingUtilities.invokeLater(() -> splitPane.setDividerLocation(idx, pos));
                        try {
                            Thread.sleep(DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        
        new Thread(runnable).start();        
    }
    
    /**
     * Does nothing when no panes have been added.
     */
    public void addDone() {
        if(splitPane.getComponentCount() > 0) {
            Component comp = splitPane.getComponent(splitPane.getComponentCount()-1);
            if(comp instanceof CollapsiblePane) {
                CollapsiblePane pane = (CollapsiblePane)comp;
                pane.setCollapsible(false);
            }
        }
    }
    
    /**
     * Returns the wrapped component of the first pane with an equal title, or null if none
     * matches.
     */
    public JComponent getComponentFor(String title) {
        for(Component comp : splitPane.getComponents()) {
            if(comp instanceof CollapsiblePane) {
                CollapsiblePane pane = (CollapsiblePane)comp;
                if(pane.getTitle().equals(title)) {
                    return pane.getActualComponent();
                }
            }
        }
        
        return null;
    }
}
