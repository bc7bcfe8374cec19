// Stand-in for JIDE docking's DockableFrameAdapter (commercial, not served): empty DockableFrameListener.
package com.jidesoft.docking.event;

public abstract class DockableFrameAdapter implements DockableFrameListener {

    public void dockableFrameAdded(DockableFrameEvent event) {
    }

    public void dockableFrameRemoved(DockableFrameEvent event) {
    }

    public void dockableFrameMaximized(DockableFrameEvent event) {
    }
}
