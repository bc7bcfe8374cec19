/*
 * Lays out a centre, left and right label with DockLayoutUtil.doBorderLayout in a shown frame and
 * checks that the three appear left to right.
 */
package telnerex.cte.component.dock;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static telnerex.cte.component.table.SwingDriver.get;
import static telnerex.cte.component.table.SwingDriver.run;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DockLayoutUtilTest
{
	@Test
	void borderLayoutShowsLeftCentreAndRightSideBySide() throws Exception
	{
		JLabel center = new JLabel("centre"), left = new JLabel("left"), right = new JLabel("right");
		JFrame frame = get(() -> {
			JFrame f = new JFrame();
			DockLayoutUtil.doBorderLayout(f.getContentPane(), center, left, right, null);
			f.setSize(600, 300);
			f.setVisible(true);
			return f;
		});
		int[] x = get(() -> {
			int[] at = new int[3];
			Component[] shown = { left, center, right };
			for (int i = 0; i < 3; i++)
				at[i] = shown[i].isShowing() ? SwingUtilities.convertPoint(shown[i], 0, 0, frame).x : -1;
			return at;
		});
		assertTrue(0 <= x[0] && x[0] < x[1] && x[1] < x[2], x[0] + " " + x[1] + " " + x[2]);
		run(frame::dispose);
	}
}
