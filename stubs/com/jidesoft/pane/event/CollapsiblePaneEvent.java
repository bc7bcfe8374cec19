// Stand-in for JIDE's CollapsiblePaneEvent (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.pane.event;

import java.util.EventObject;

import com.jidesoft.pane.CollapsiblePane;

/**
 * What a collapsible pane (the source) is about to do: collapse or expand.
 */
public class CollapsiblePaneEvent extends EventObject {

	public static final int COLLAPSIBLE_PANE_EXPANDING = 6100;
	public static final int COLLAPSIBLE_PANE_COLLAPSING = 6101;

	private final int id;

	public CollapsiblePaneEvent(CollapsiblePane source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
