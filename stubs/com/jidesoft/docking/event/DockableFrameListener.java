// Stand-in for JIDE docking's DockableFrameListener (commercial, not served): the events the callers handle.
package com.jidesoft.docking.event;

import java.util.EventListener;

public interface DockableFrameListener extends EventListener {

    void dockableFrameAdded(DockableFrameEvent event);

    void dockableFrameRemoved(DockableFrameEvent event);

    void dockableFrameMaximized(DockableFrameEvent event);
}
