package telnerex.cte.component;

import javax.swing.JLabel;

/**
 * The one busy indicator of the application: a label with the animated progress image, which the
 * host places e.g. in its tool bar. It shows while at least one showAnimated has not been matched
 * by a removeAnimated.
 */
public class AnimatedActionComponent extends JLabel {

	private static final String PROGRESS_IMG_KEY = "Progress-Blue";

	private static AnimatedActionComponent instance;

	private int busyCount;

	private AnimatedActionComponent() {
		setVisible(false);
	}

	public static synchronized AnimatedActionComponent getInstance() {
		if (instance == null) {
			instance = new AnimatedActionComponent();
		}
		return instance;
	}

	public void showAnimated() {
		if (busyCount++ == 0) {
			if (getIcon() == null) {
				setIcon(Utilities.getIcon(PROGRESS_IMG_KEY));
			}
			setVisible(true);
		}
	}

	public void removeAnimated() {
		if (busyCount > 0 && --busyCount == 0) {
			setVisible(false);
		}
	}
}
