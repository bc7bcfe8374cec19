/*
 * Runs each scenario on the event thread, clicking boxes with doClick. It checks that
 * CheckBoxSelectionAdapter re-checks a box that would leave none checked. It also checks that null
 * entries and non-box objects in the group do not cause a failure, and that the group stops
 * guarding after dispose.
 */
package telnerex.cte.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A group of check boxes of which one always stays checked. */
public class CheckBoxSelectionAdapterTest
{
	@Test
	void uncheckingTheLastCheckedBoxChecksItAgain() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JCheckBox a = new JCheckBox("a", true), b = new JCheckBox("b");
			new CheckBoxSelectionAdapter(new JCheckBox[] { a, null, b });
			// a is the only checked box, so unchecking it is undone.
			a.doClick();
			assertTrue(a.isSelected());
			b.doClick();
			// With b checked too, a can now be unchecked.
			a.doClick();
			assertFalse(a.isSelected());
			assertTrue(b.isSelected());
		});
	}

	@Test
	void addedBoxesCountAndDisposedGroupsNoLongerGuard() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JCheckBox a = new JCheckBox("a", true), b = new JCheckBox("b");
			CheckBoxSelectionAdapter adapter = new CheckBoxSelectionAdapter(a);
			Vector<Object> more = new Vector<Object>();
			more.add(b);
			more.add("not a box");
			adapter.addChangeListenerToCheckBox(more);
			b.doClick();
			a.doClick();
			// b is the last checked box here, so this click is undone.
			b.doClick();
			assertTrue(b.isSelected());
			adapter.dispose();
			// After dispose, unchecking the last checked box sticks.
			b.doClick();
			assertFalse(b.isSelected());
		});
	}
}
