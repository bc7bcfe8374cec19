// Stand-in for JIDE docking's DockContext (commercial, not served): where a frame of a DockingManager sits.
package com.jidesoft.docking;

public class DockContext {
    /** Dock sides as the callers pass them to setInitSide. */
    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;
    public static final int DOCK_SIDE_CENTER = 16;

    private int currentDockSide;
    private int initIndex;

    DockContext(int side, int index) {
        currentDockSide = side;
        initIndex = index;
    }

    public int getCurrentDockSide() {
        return currentDockSide;
    }

    public int getInitIndex() {
        return initIndex;
    }
}
