// Stand-in for JIDE action's DockableBarDockableHolderPanel (commercial, not served): a panel with
// command bars around the docking area.
package com.jidesoft.action;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

import com.jidesoft.docking.DockingManager;

public class DockableBarDockableHolderPanel extends JPanel {
    private final DockingManager dockingManager;
    private final DockableBarManager dockableBarManager;

    /**
     * @param container the window the panel goes in; null when not known yet (the docking manager
     *            can be switched later)
     */
    public DockableBarDockableHolderPanel(RootPaneContainer container) {
        super(new BorderLayout());
        dockingManager = new DockingManager(container);
        dockableBarManager = new DockableBarManager(this);
        add(dockingManager.getMainContainer(), BorderLayout.CENTER);
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }

    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }
}
