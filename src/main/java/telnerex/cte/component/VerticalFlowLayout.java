/*
 * Both size queries share one summing pass over the visible children, using preferred or minimum
 * sizes, while layoutContainer always places them at preferred sizes. No per-component state is
 * kept, so the add and remove hooks do nothing and children are read from the parent on each call.
 * Each pass holds the AWT tree lock so the child list cannot change midway.
 */
package telnerex.cte.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom at their preferred sizes, left aligned, GAP
 * pixels apart and from the edges.
 */
public class VerticalFlowLayout implements LayoutManager {

	private static final int GAP = 5;

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = GAP;
			for (Component comp : parent.getComponents()) {
				if (comp.isVisible()) {
					Dimension size = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
					width = Math.max(width, size.width);
					// Each visible child adds its height plus one gap, so heights 20 and 30 give 5
					// + 25 + 35 = 65.
					height += size.height + GAP;
				}
			}
			Insets insets = parent.getInsets();
			// Width gets a gap on both sides; the vertical gaps are already in height.
			return new Dimension(insets.left + insets.right + width + 2 * GAP, insets.top + insets.bottom + height);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int y = insets.top + GAP;
			for (Component comp : parent.getComponents()) {
				if (comp.isVisible()) {
					Dimension size = comp.getPreferredSize();
					comp.setBounds(insets.left + GAP, y, size.width, size.height);
					y += size.height + GAP;
				}
			}
		}
	}
}
