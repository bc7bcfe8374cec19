/*
 * Docking frame that hosts one Feature. The constructor reads the feature's type for initial side,
 * index and pinning, wraps the close action so the feature can veto closing, and records the frame
 * size in the workspace when maximized or removed. setFeature rebuilds content and title from the
 * feature. The title bar reuses one button panel with minimize, maximize and pop-out buttons,
 * placed in the title bar or the title label area depending on the docking flag.
 */
package telnerex.cte.component.dock;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.swing.JideButton;

import telnerex.cte.component.CVFrame;
import telnerex.cte.component.KeyHandler;
import telnerex.cte.component.events.CTEAction;
import telnerex.cte.component.explorer.Refreshable;
import telnerex.cte.util.Application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FeatureFrame extends DockableFrame implements Refreshable, KeyHandler{
    private Feature feature;
    private boolean pinned;
    /**
     * Chooses where updateTitle puts the built title bar: the title bar component when true,
     * otherwise the title label, with the title bar component cleared.
     */
    private boolean docking;
    private Feature.FeatureType type;

    
    public FeatureFrame(Feature feature) {
        this(feature , false);
    }
    
    public FeatureFrame(Feature feature , boolean docking) {
        // The NAME value becomes the frame key, which the wrapped close action later passes to
        // removeFrame.
        super((String) feature.getValue(Feature.NAME), 
                (Icon)feature.getValue(Feature.ICON));
        
        type = feature.getFeatureContext().getType();
        this.docking = docking;
        // Runs after field initializers, so buttonPanel already exists when setFeature builds the
        // title bar.
        setFeature(feature);
        setInitMode(4);
        setAvailableButtons((getAvailableButtons() | 0x10) & ~8);
        addDockableFrameListener(Application.instance().getDockTasksListener());
        final Action closeAction = getCloseAction();
        setCloseAction(new CTEAction(closeAction) {

            @Override
            protected void performAction(ActionEvent e) {
                // The original close runs, and the frame is removed from the docking manager, only
                // when featureClosing returns true.
                if(getFeature().featureClosing()) {
                    super.performAction(e);
                    getDockingManager().removeFrame(
                            getKey());
                }
            }});
         setInitSide(type.getDockSide());
         setInitIndex(type.getIndex());
         setPinned(type.isPinned());
        addDockableFrameListener(new DockableFrameAdapter() {

            @Override
            public void dockableFrameAdded(DockableFrameEvent dockableFrameEvent) {
                // A newly added frame starts with its minimize, maximize and pop-out buttons
                // hidden.
                showButtonPanel(false);

            }
            @Override
            public void dockableFrameMaximized(DockableFrameEvent dockableFrameEvent) {
                // Both maximizing and removal store the current size in the workspace's
                // lastFloatingWindowDimension.
                CVFrame.getInstance().getWorkspace().lastFloatingWindowDimension = FeatureFrame.this.getSize();
            }


            @Override
            public void dockableFrameRemoved(DockableFrameEvent dockableFrameEvent) {
                CVFrame.getInstance().getWorkspace().lastFloatingWindowDimension = FeatureFrame.this.getSize();
            }
        });
    }
    
    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
        // Clears the old feature's UI first, so swapping features leaves at most one feature
        // component in the content pane.
        getContentPane().removeAll();
        setFrameIcon((Icon)feature.getValue(Feature.ICON));
        String title =(String) feature.getValue(Feature.TAB_TITLE); 
        if(title == null) {
            title =(String) feature.getValue(Feature.TITLE); 
        }
        if(title == null) {
            title =(String) feature.getValue(Feature.NAME); 
        }
        setTitle(title);
        setTabTitle(title);
        // Must follow setting the feature field, since it asks the new feature for its title bar
        // UI.
        updateTitle();
        getContentPane().setLayout(new BorderLayout());       
        CollapsiblePanes panes = new CollapsiblePanes();
        panes.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEtchedBorder(), 
                    BorderFactory.createEmptyBorder(1,1,1,1)));
        
            final Component featureUI = feature.createFeatureUI();
            // A null UI leaves the content pane empty rather than adding null.
            if (featureUI != null) {
                getContentPane().add(featureUI);
            }
                updateUI();
    }

    public void updateTitle()
    {        
        if(docking) {
            setTitleBarComponent(getTitleBar(feature.createTitleBarUI()));
        } else {
            setTitleLabelComponent(getTitleBar(feature.createTitleBarUI()));
            setTitleBarComponent(null);
        }        
    }

    /**
     * Single panel shared by every title bar this frame builds; showButtonPanel toggles its
     * visibility.
     */
    private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0,0));

    private JPanel getTitleBar(JComponent titleComponent) {

    	JPanel titleBar = new JPanel(new BorderLayout());
    	titleBar.setOpaque(false);
        

        buttonPanel.setOpaque(false);
        // Emptied each time so repeated updateTitle calls do not stack duplicate buttons; adding
        // it to a new parent also detaches it from the previous title bar.
        buttonPanel.removeAll();
        JideButton popAction = new JideButton(
                CVFrame.instance().getWorkspace().popOutAction);
        // Text is cleared so the buttons show no action name text.
        popAction.setText("");
        JideButton jideMaximize = new JideButton(
                CVFrame.instance().getWorkspace().maximizeAction);
        jideMaximize.setText("");
        jideMaximize.setOpaque(false);
        JideButton jideMinimize = new JideButton(
                CVFrame.instance().getWorkspace().minimizeAction);
        jideMinimize.setText("");
        jideMinimize.setOpaque(false);
        buttonPanel.add(jideMinimize);
        buttonPanel.add(jideMaximize);
        buttonPanel.add(popAction);

        if (titleComponent != null) {
        	titleComponent.setOpaque(false);
        	// Added with BorderLayout's default CENTER constraint, so it fills the space left of
        	// the buttons.
        	titleBar.add(titleComponent);
    	}

        // When the feature supplies a title bar link, link and buttons sit together in a
        // left-flowing panel on the EAST side; otherwise the buttons alone go EAST.
        if (feature instanceof AbstractFeature) {
            JComponent titleBarLink = ((AbstractFeature) feature).getTitleBarLink();
            if(titleBarLink != null)
            {
                JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                panel.setBorder(BorderFactory.createEmptyBorder());
                panel.setOpaque(false);
                panel.add(titleBarLink);
                panel.add(buttonPanel);
                titleBar.add(panel,BorderLayout.EAST);
                titleBar.setBorder(BorderFactory.createEmptyBorder());
                return titleBar;
            }
            
        }
        
        titleBar.add(buttonPanel,BorderLayout.EAST);
        return titleBar;
    }
    
    public Map<String, Action[]> getContextActionMap() {
        return feature.getActionGroups();
    }
    
    public void refresh() {
        feature.refresh();
    }

    public boolean isPinned() {
        return pinned;
    }
    
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * The argument is ignored; this just refreshes the feature.
     */
    public void refresh(Object obj) { 
        refresh();
    }

    public void handleKeyEvent(KeyEvent keyEvent) {
        // Key events reach the feature only if it implements KeyHandler; otherwise they are
        // dropped.
        if(feature instanceof KeyHandler) {
            ((KeyHandler)feature).handleKeyEvent(keyEvent);
        }
    }

    public void showButtonPanel (boolean showButtonPanel) {
        buttonPanel.setVisible(showButtonPanel);
    }

    public boolean isDocking() {
        return docking;
    }
    public void setFeatureToNull() {
        feature = null;
    }

    public void setNotified(boolean notified) {

        super.setNotified(false);
    }
}
