// Stand-in for JIDE's CollapsiblePane (commercial, not served): plain Swing, the members the library calls.
package com.jidesoft.pane;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.jidesoft.pane.event.CollapsiblePaneEvent;
import com.jidesoft.pane.event.CollapsiblePaneListener;

/**
 * A titled pane whose content the expand button of its title bar hides and shows again (while it
 * is collapsible). Listeners are told before each change. Collapsing is immediate here: the style
 * and the step delay of an animation are accepted and not used.
 */
public class CollapsiblePane extends JPanel {

	private final JPanel titleBar = new JPanel(new BorderLayout());
	private final JLabel titleLabel = new JLabel();
	private final JButton expandButton = new JButton("-");
	private JComponent contentPane = new JPanel();
	private boolean collapsible = true;
	private boolean collapsed;

	public CollapsiblePane() {
		this("");
	}

	public CollapsiblePane(String title) {
		super(new BorderLayout());
		titleLabel.setText(title);
		titleBar.add(titleLabel, BorderLayout.CENTER);
		titleBar.add(expandButton, BorderLayout.EAST);
		expandButton.addActionListener(e -> {
			if (collapsible) {
				setCollapsed(!collapsed);
			}
		});
		add(titleBar, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
	}

	private void setCollapsed(boolean collapse) {
		CollapsiblePaneEvent event = new CollapsiblePaneEvent(this, collapse
				? CollapsiblePaneEvent.COLLAPSIBLE_PANE_COLLAPSING : CollapsiblePaneEvent.COLLAPSIBLE_PANE_EXPANDING);
		for (CollapsiblePaneListener listener : listenerList.getListeners(CollapsiblePaneListener.class)) {
			if (collapse) {
				listener.paneCollapsing(event);
			} else {
				listener.paneExpanding(event);
			}
		}
		collapsed = collapse;
		contentPane.setVisible(!collapse);
		expandButton.setText(collapse ? "+" : "-");
		revalidate();
	}

	public void addCollapsiblePaneListener(CollapsiblePaneListener listener) {
		listenerList.add(CollapsiblePaneListener.class, listener);
	}

	public void setContentPane(JComponent content) {
		remove(contentPane);
		contentPane = content;
		contentPane.setVisible(!collapsed);
		add(contentPane, BorderLayout.CENTER);
		revalidate();
	}

	/**
	 * The content set with setContentPane.
	 */
	public JComponent getActualComponent() {
		return contentPane;
	}

	public String getTitle() {
		return titleLabel.getText();
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
	}

	public void setShowTitleBar(boolean show) {
		titleBar.setVisible(show);
	}

	public void setShowExpandButton(boolean show) {
		expandButton.setVisible(show);
	}

	public void setTitlePaneOpaque(boolean opaque) {
		titleBar.setOpaque(opaque);
	}

	public void setFocusPainted(boolean focusPainted) {
		expandButton.setFocusPainted(focusPainted);
	}

	public void setStyle(int style) {
	}

	public void setStepDelay(int delay) {
	}
}
