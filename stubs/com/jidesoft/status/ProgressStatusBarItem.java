// Stand-in for JIDE's ProgressStatusBarItem (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A status bar item holding a progress bar (0 to 100).
 */
public class ProgressStatusBarItem extends JPanel {

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressStatusBarItem() {
		super(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
		add(progressBar);
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgress(int value) {
		progressBar.setValue(value);
	}

	public void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}

	public void setPreferredWidth(int width) {
		setPreferredSize(new Dimension(width, getPreferredSize().height));
	}
}
