/*
 * Tests that a TogglePanel's title check box enables or disables everything added to it, that a
 * nested CheckBoxPanel also obeys its own box, and that a TitledComponent with a check box title
 * keeps the title usable while its content follows the box.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Panels switched on and off by a check box in their title. */
public class TogglePanelTest
{
	@Test
	void toggleEnablesAndDisablesTheChildren() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JCheckBox toggle = new JCheckBox("Schedule");
			TogglePanel panel = new TogglePanel(toggle);
			JTextField name = new JTextField();
			JCheckBox inner = new JCheckBox("Repeat");
			JTextField every = new JTextField();
			CheckBoxPanel repeat = new CheckBoxPanel(inner);
			repeat.add(every);
			panel.add(name);
			panel.add(repeat);
			// The toggle starts unselected, so children added to the panel come in disabled.
			assertFalse(name.isEnabled());
			assertFalse(inner.isEnabled());

			toggle.setSelected(true);
			assertTrue(name.isEnabled());
			assertTrue(inner.isEnabled());
			// The nested panel's own box still keeps its content off.
			assertFalse(every.isEnabled());
			inner.setSelected(true);
			assertTrue(every.isEnabled());

			// Turning the outer box off disables the nested content too, even though the inner box
			// is still selected.
			toggle.setSelected(false);
			assertFalse(name.isEnabled());
			assertFalse(every.isEnabled());

			JCheckBox title = new JCheckBox("Limit");
			JPanel content = new JPanel();
			JTextField limit = new JTextField();
			content.add(limit);
			// The check box title stays enabled while the content is off, so the user can still
			// switch it on.
			TitledComponent titled = new TitledComponent(title, content);
			assertFalse(limit.isEnabled());
			assertTrue(title.isEnabled());
			title.setSelected(true);
			assertTrue(limit.isEnabled());
			assertTrue(titled.isEnabled());
		});
	}
}
