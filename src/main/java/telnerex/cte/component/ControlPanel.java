package telnerex.cte.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * A panel of input controls; a document showing it gives the focus to its first control.
 */
public class ControlPanel extends JPanel {
	private static final Policy POLICY = new Policy();

	public ControlPanel() {
	}

	public ControlPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * @return the first control in component order that can take the focus (shown, enabled,
	 *         focusable as the Swing focus policy sees it), or null
	 */
	public JComponent getFirstFocusableComponent() {
		return first(this);
	}

	private static JComponent first(Container container) {
		for (Component comp : container.getComponents()) {
			if (comp instanceof JComponent && POLICY.accept(comp)) {
				return (JComponent) comp;
			}
			if (comp instanceof Container && comp.isVisible()) {
				JComponent found = first((Container) comp);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static class Policy extends LayoutFocusTraversalPolicy {
		@Override
		protected boolean accept(Component comp) {
			return super.accept(comp);
		}
	}
}
