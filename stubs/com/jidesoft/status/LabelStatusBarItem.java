// Stand-in for JIDE's LabelStatusBarItem (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.status;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A status bar item showing a text and/or an icon; the name identifies the item.
 */
public class LabelStatusBarItem extends JLabel {

	public LabelStatusBarItem() {
		setBorder(BorderFactory.createEtchedBorder());
	}

	public LabelStatusBarItem(String name) {
		this();
		setName(name);
	}
}
