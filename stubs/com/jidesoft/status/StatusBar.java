// Stand-in for JIDE's StatusBar (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.status;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A row of status items, left to right in the order they are in the bar. An item added with the
 * constraint "vary" takes the free width; others ("flexible", or none) keep their preferred width.
 */
public class StatusBar extends JPanel {

	public StatusBar() {
		super(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 1, 0, 1);
		c.weightx = "vary".equals(constraints) ? 1.0 : 0.0;
		super.addImpl(comp, c, index);
	}
}
