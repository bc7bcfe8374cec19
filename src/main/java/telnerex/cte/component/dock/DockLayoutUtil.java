/*
 * Finds tables inside component trees and builds a docking layout for a container. doBorderLayout
 * wraps the given components in JIDE dockable frames that a factory creates by key. It then loads
 * the initial layout from a classpath resource, resets to the default layout and places the result
 * in the parent container.
 */
package telnerex.cte.component.dock;

import com.jidesoft.action.DockableBarDockableHolderPanel;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableFrameFactory;
import com.jidesoft.docking.DockingManager;

import telnerex.cte.component.table.NTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.RootPaneContainer;

public class DockLayoutUtil {
    /**
     * Frame keys that the factory recognises. The workspace key is compared ignoring case, and the
     * other two exactly.
     */
    public static final String LEFT = "left";
    public static final String WORKSPACE = "workSpace";
    public static final String RIGHT = "right";

    /**
     * Returns comp itself if it is an NTable, otherwise the first NTable found depth-first in
     * child order, or null if there is none.
     */
    public static NTable getTable(Container comp) {
        if (comp instanceof NTable) {
            return (NTable) comp;
        }
        // Each child is checked directly before its subtree is searched, so an NTable nested in
        // the first child wins over an NTable that is the second child.
        for (int i = 0; i < comp.getComponentCount(); i++) {
            Component child = comp.getComponent(i);
            if (child instanceof NTable) {
                return (NTable) child;
            }
            if (child instanceof Container) {
                NTable table = getTable((Container) child);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * This overload keeps the title bars shown.
     */
    public static DockingManager doBorderLayout(Container parent, final Component center, final Component left,
            final Component right, final Component bottom) {
        return doBorderLayout(parent, center, left, right, bottom, false);
    }

    public static DockingManager doBorderLayout(Container parent, final Component center, final Component left,
            final Component right, final Component bottom, boolean hideTitle) {
        DockableBarDockableHolderPanel rootPanel = new DockableBarDockableHolderPanel(null);

        // Any other key, or a known key whose component is null, gets no frame, because the
        // factory returns null for it.
        rootPanel.getDockingManager().setDockableFrameFactory(new DockableFrameFactory() {
            @Override
            public DockableFrame create(String key) {
                DockableFrame frame = new DockableFrame(key);
                if (key.equalsIgnoreCase("workSpace") && center != null)
                    frame.getContentPane().add(center);
                else if (key.equals("left") && left != null)
                    frame.getContentPane().add(left);
                else if (key.equals("right") && right != null)
                    frame.getContentPane().add(right);
                else {
                    return null;
                }

                return frame;
            }
        });
        rootPanel.getDockingManager().switchRootPaneContainer((RootPaneContainer) rootPanel.getTopLevelAncestor());
        // Any exception while loading the layout is printed and ignored, and resetToDefault still
        // runs afterwards.
        try {
            rootPanel.getDockingManager().loadInitialLayout(DockLayoutUtil.class.getClassLoader().getResourceAsStream("images/calender.ilayout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootPanel.getDockingManager().resetToDefault();
        // Title bars are hidden on every frame only when hideTitle is true, and otherwise the loop
        // changes nothing.
        for (Object frameName : rootPanel.getDockingManager().getAllFrames()) {
            DockableFrame frame = rootPanel.getDockingManager().getFrame(frameName.toString());
            if (hideTitle)
                frame.setShowTitleBar(false);
        }
        // The parent's layout is replaced by a BorderLayout, and the root panel is added without a
        // constraint, which BorderLayout places in the center.
        parent.setLayout(new BorderLayout());
        parent.add(rootPanel);
        return rootPanel.getDockingManager();
    }
}
