package telnerex.cte.component;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Titled border whose title is a toggle button placed in the top edge of the bordered component:
 * the line runs through the middle of the button and leaves out the button itself.
 */
public class ComponentTitledBorder implements Border {

	private final Border border;
	private final JToggleButton title;

	public ComponentTitledBorder(JToggleButton title) {
		this(null, title);
	}

	/**
	 * @param border the line to draw; an etched border when null
	 */
	public ComponentTitledBorder(Border border, JToggleButton title) {
		this.border = border != null ? border : BorderFactory.createEtchedBorder();
		this.title = title;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets insets = (Insets) border.getBorderInsets(c).clone();
		insets.top = Math.max(insets.top, title.getPreferredSize().height);
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int lineTop = title.getPreferredSize().height / 2;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (title.getParent() != null && SwingUtilities.isDescendingFrom(title, c)) {
				Area clip = new Area(new Rectangle(x, y, width, height));
				clip.subtract(new Area(SwingUtilities.convertRectangle(title.getParent(), title.getBounds(), c)));
				g2.clip(clip);
			}
			border.paintBorder(c, g2, x, y + lineTop, width, height - lineTop);
		} finally {
			g2.dispose();
		}
	}
}
