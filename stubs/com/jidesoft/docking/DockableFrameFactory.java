// Stand-in for JIDE docking's DockableFrameFactory (commercial, not served): makes a frame for a layout key.
package com.jidesoft.docking;

public interface DockableFrameFactory {

    /**
     * @return the frame for the key, or null when the factory makes none for it
     */
    DockableFrame create(String key);
}
