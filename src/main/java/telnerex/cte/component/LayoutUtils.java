package telnerex.cte.component;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;

/**
 * GridBagConstraints for two-column forms: a label on the left, its field on the right ending the
 * row, and a last cell that takes the remaining space. Each call returns a new instance.
 */
public class LayoutUtils {

	private static final Insets INSETS = new Insets(5, 5, 5, 5);

	private LayoutUtils() {
	}

	/**
	 * A label cell: natural size, anchored west, the row continuing after it.
	 */
	public static GridBagConstraints getLeftConstraints() {
		return getLeftConstraints(false);
	}

	/**
	 * A label cell that also stretches horizontally when fill is true.
	 */
	public static GridBagConstraints getLeftConstraints(boolean fill) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.WEST;
		c.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		c.insets = (Insets) INSETS.clone();
		return c;
	}

	/**
	 * A field cell that ends the row and takes the extra width.
	 */
	public static GridBagConstraints getRightConstraints() {
		return getRightConstraints(GridBagConstraints.WEST, true, 0);
	}

	/**
	 * A cell that ends the row; with fill it stretches over the extra width, otherwise it keeps its
	 * natural size at anchor. indent is added to the left inset.
	 */
	public static GridBagConstraints getRightConstraints(int anchor, boolean fill, int indent) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = anchor;
		c.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.insets = (Insets) INSETS.clone();
		c.insets.left += indent;
		return c;
	}

	/**
	 * A last row that takes all remaining width and height.
	 */
	public static GridBagConstraints fillRemainingConstr() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		return c;
	}

	/**
	 * Adds an empty last row to a GridBagLayout panel, so the rows above keep their natural height
	 * at the top.
	 */
	public static void fillRemaining(Container panel) {
		panel.add(Box.createGlue(), fillRemainingConstr());
	}
}
