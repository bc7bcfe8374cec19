// Stand-in for JIDE's CollapsiblePaneAdapter (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.pane.event;

/**
 * A CollapsiblePaneListener that does nothing; override what is needed.
 */
public class CollapsiblePaneAdapter implements CollapsiblePaneListener {

	@Override
	public void paneCollapsing(CollapsiblePaneEvent event) {
	}

	@Override
	public void paneExpanding(CollapsiblePaneEvent event) {
	}
}
