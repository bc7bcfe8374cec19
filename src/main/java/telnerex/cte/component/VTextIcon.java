package telnerex.cte.component;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Text turned on its side, in the font of the component given, for vertical buttons and headers.
 */
public class VTextIcon implements Icon {

	/** Reads from bottom to top; any other rotation reads from top to bottom. */
	public static final int ROTATE_LEFT = 2;

	private final Component component;
	private final String text;
	private final int rotation;

	public VTextIcon(Component component, String text, int rotation) {
		this.component = component;
		this.text = text;
		this.rotation = rotation;
	}

	private FontMetrics metrics() {
		return component.getFontMetrics(component.getFont());
	}

	@Override
	public int getIconWidth() {
		FontMetrics fm = metrics();
		return fm.getAscent() + fm.getDescent();
	}

	@Override
	public int getIconHeight() {
		return metrics().stringWidth(text);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		FontMetrics fm = metrics();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(component.getFont());
			g2.setColor(c.getForeground());
			if (rotation == ROTATE_LEFT) {
				g2.translate(x + fm.getAscent(), y + getIconHeight());
				g2.rotate(-Math.PI / 2);
			} else {
				g2.translate(x + fm.getDescent(), y);
				g2.rotate(Math.PI / 2);
			}
			g2.drawString(text, 0, 0);
		} finally {
			g2.dispose();
		}
	}
}
