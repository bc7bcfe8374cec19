// Stand-in for JIDE action's DockableBarManager (commercial, not served): places command bars on
// the sides of a plain Swing panel.
package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import com.jidesoft.docking.DockContext;

public class DockableBarManager {
    private final JPanel north = new JPanel();
    private final JPanel south = new JPanel();
    private final JPanel east = new JPanel();
    private final JPanel west = new JPanel();

    DockableBarManager(Container holder) {
        north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
        south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
        east.setLayout(new BoxLayout(east, BoxLayout.X_AXIS));
        west.setLayout(new BoxLayout(west, BoxLayout.X_AXIS));
        holder.add(north, BorderLayout.NORTH);
        holder.add(south, BorderLayout.SOUTH);
        holder.add(east, BorderLayout.EAST);
        holder.add(west, BorderLayout.WEST);
    }

    /** Adds the bar on its init side (north when unset) at its init index among the bars there. */
    public void addDockableBar(CommandMenuBar bar) {
        JPanel side;
        switch (bar.getInitSide()) {
        case DockContext.DOCK_SIDE_SOUTH:
            side = south;
            break;
        case DockContext.DOCK_SIDE_EAST:
            side = east;
            break;
        case DockContext.DOCK_SIDE_WEST:
            side = west;
            break;
        default:
            side = north;
        }
        side.add(bar, Math.min(Math.max(bar.getInitIndex(), 0), side.getComponentCount()));
        side.revalidate();
    }
}
