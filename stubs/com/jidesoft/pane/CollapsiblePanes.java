// Stand-in for JIDE's CollapsiblePanes (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.pane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * A column of collapsible panes, each as tall as it needs and as wide as the column.
 */
public class CollapsiblePanes extends JPanel {

	public CollapsiblePanes() {
		super(new GridBagLayout());
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.NORTH;
		super.addImpl(comp, c, index);
	}

	/**
	 * Adds the last row, an empty one taking the height left, so the panes stay at the top.
	 */
	public void addExpansion() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		super.addImpl(Box.createVerticalGlue(), c, -1);
	}
}
