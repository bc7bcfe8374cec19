// Stand-in for JIDE's CollapsiblePaneListener (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.pane.event;

import java.util.EventListener;

/**
 * Told before a collapsible pane collapses or expands.
 */
public interface CollapsiblePaneListener extends EventListener {

	void paneCollapsing(CollapsiblePaneEvent event);

	void paneExpanding(CollapsiblePaneEvent event);
}
