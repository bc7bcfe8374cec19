/*
 * Checks NameTextField filtering and validation. A field with text ab, forbidden characters / and
 * backslash, and width 10 is shown in a frame. Keys are typed through dispatched KEY_TYPED events.
 * validateName and validateTextWithoutPopup are then compared on blank, padded and valid text.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;


/** Name entry: disallowed characters are refused as typed; blank or padded names fail validation. */
public class NameTextFieldTest
{
	private static void typeKey(NameTextField field, char c)
	{
		// A synthetic KEY_TYPED event passes through the field's key handling, so a refused
		// character never reaches the text.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
	}

	@Test
	void disallowedCharacterIsRefusedAndBadNamesAreTold() throws Exception
	{
		NameTextField[] holder = new NameTextField[1];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			NameTextField field = new NameTextField("ab", "/\\", 10);
			holder[0] = field;
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
			field.setCaretPosition(2);
			typeKey(field, '/');
			typeKey(field, 'c');
			assertEquals("abc", field.getText());
			assertTrue(field.validateName("Client"));
		});
		NameTextField field = holder[0];

		field.setText("   ");
		// For blank text validateName shows a modal message; MessageCloser closes it and returns
		// its text.
		assertEquals("Please enter a valid Client name: a name can not be empty or blank.",
				MessageCloser.closeMessageOf(() -> assertFalse(field.validateName("Client"))));
		assertEquals("Please enter a valid Client: it can not be empty or blank.", field.validateTextWithoutPopup("Client"));
		field.setText(" abc");
		assertEquals("Client: no leading and trailing spaces allowed.", field.validateTextWithoutPopup("Client"));
		field.setText("abc");
		assertNull(field.validateTextWithoutPopup("Client"));

		// A fractional limit of 4.9 still caps the text at four characters.
		NameTextField limited = new NameTextField(4.9);
		limited.setText("abcdefg");
		assertEquals("abcd", limited.getText());
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
