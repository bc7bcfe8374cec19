/*
 * Lays out two icons in one row: widths add up, the row takes the taller height, and each icon is
 * painted vertically centred.
 */
package telnerex.cte.component;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons side by side, gap pixels apart, each centred vertically. A null icon takes no room.
 */
public class CompoundIcon implements Icon {

	private final Icon first;
	private final Icon second;
	private final int gap;

	public CompoundIcon(Icon first, Icon second, int gap) {
		this.first = first;
		this.second = second;
		this.gap = gap;
	}

	@Override
	public int getIconWidth() {
		int width = width(first) + width(second);
		// The gap counts only between two icons.
		return first != null && second != null ? width + gap : width;
	}

	@Override
	public int getIconHeight() {
		return Math.max(height(first), height(second));
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int height = getIconHeight();
		if (first != null) {
			// Integer division: a 10-pixel icon in a 16-pixel row starts 3 pixels down.
			first.paintIcon(c, g, x, y + (height - first.getIconHeight()) / 2);
			// Moves x past the first icon and the gap. With first null, the second starts at x.
			x += first.getIconWidth() + gap;
		}
		if (second != null) {
			second.paintIcon(c, g, x, y + (height - second.getIconHeight()) / 2);
		}
	}

	private static int width(Icon icon) {
		return icon == null ? 0 : icon.getIconWidth();
	}

	private static int height(Icon icon) {
		return icon == null ? 0 : icon.getIconHeight();
	}
}
