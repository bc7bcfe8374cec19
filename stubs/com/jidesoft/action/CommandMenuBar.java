// Stand-in for JIDE action's CommandMenuBar (commercial, not served): a JMenuBar a
// DockableBarManager places by its init side and index.
package com.jidesoft.action;

import java.awt.Dimension;

import javax.swing.JMenuBar;

import com.jidesoft.docking.DockContext;

public class CommandMenuBar extends JMenuBar {
    private int initSide = DockContext.DOCK_SIDE_NORTH;
    private int initIndex;
    private boolean stretch;

    public CommandMenuBar(String key) {
        setName(key);
    }

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    /** False leaves the bar transparent. */
    public void setPaintBackground(boolean paintBackground) {
        setOpaque(paintBackground);
    }

    /** True lets the bar take the whole width of its side. */
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension size = getPreferredSize();
        return stretch ? new Dimension(Short.MAX_VALUE, size.height) : size;
    }

    /** Bars of this stand-in are never floated off: nothing to change. */
    public void setFloatable(boolean floatable) {
    }

    /** Bars of this stand-in are never hidden by the user: nothing to change. */
    public void setHidable(boolean hidable) {
    }
}
