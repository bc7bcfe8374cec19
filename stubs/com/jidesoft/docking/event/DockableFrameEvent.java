// Stand-in for JIDE docking's DockableFrameEvent (commercial, not served): plain event naming the frame.
package com.jidesoft.docking.event;

import java.util.EventObject;

import com.jidesoft.docking.DockableFrame;

public class DockableFrameEvent extends EventObject {

    public DockableFrameEvent(DockableFrame frame) {
        super(frame);
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}
