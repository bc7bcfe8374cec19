/*
 * Tests the PropertyDialog base: content added to its content pane lies above the OK, Cancel and
 * Help buttons, and each button calls its listener, whose boolean result decides whether the
 * dialog is disposed. getLastAction records which button closed it. The second test drives the
 * keyboard with a Robot in a dialog owned by a CVFrame, so it needs a real display and focus.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import telnerex.cte.component.table.SwingDriver;
import telnerex.cte.util.Application;
import telnerex.cte.util.IconSource;

/** The OK / Cancel / Help dialog base: content above the buttons, buttons reaching their listeners. */
public class PropertyDialogTest
{
	@Test
	void contentSitsAboveTheButtonsWhichReachTheirListeners() throws Exception
	{
		// All dialog building and clicking runs on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			JFrame owner = new JFrame();
			PropertyDialog dlg = new PropertyDialog(owner, "Props", false);
			JLabel content = new JLabel("content");
			dlg.getContentPane().add(content);
			dlg.pack();
			// Bottom edge of the content in dialog coordinates; each button's top must be at or
			// below it.
			Point contentAt = SwingUtilities.convertPoint(content, 0, content.getHeight(), dlg);
			for (JButton b : new JButton[] { dlg.getOKButton(), dlg.getCancelButton(), dlg.getHelpButton() }) {
				assertTrue(SwingUtilities.convertPoint(b, 0, 0, dlg).y >= contentAt.y);
			}
			assertEquals("OK", dlg.getOKButton().getText());

			// An OK listener that refuses keeps the dialog; one that accepts closes and disposes it.
			AtomicInteger oks = new AtomicInteger();
			// The first call gives 1 > 1, false, so the dialog stays; the second gives 2 > 1,
			// true, so it closes.
			dlg.setOkListener(() -> oks.incrementAndGet() > 1);
			dlg.setVisible(true);
			dlg.getOKButton().doClick();
			assertEquals(1, oks.get());
			assertTrue(dlg.isVisible());
			dlg.getOKButton().doClick();
			assertEquals(2, oks.get());
			// Not displayable means the dialog was disposed, not only hidden.
			assertFalse(dlg.isDisplayable());
			assertEquals(PropertyDialog.OK, dlg.getLastAction());

			PropertyDialog other = new PropertyDialog(owner, "Other", false);
			AtomicInteger cancels = new AtomicInteger();
			// The cancel listener accepts on its first call, so one click closes the dialog.
			other.setCancleListener(() -> cancels.incrementAndGet() > 0);
			other.setVisible(true);
			other.getCancelButton().doClick();
			assertEquals(1, cancels.get());
			assertFalse(other.isDisplayable());
			assertEquals(PropertyDialog.CANCEL, other.getLastAction());
			owner.dispose();
		});
	}

	@Test
	void inADialogOfTheMainFrameEscapeCancelsAndEnterPressesOkOnce() throws Exception
	{
		// CVFrame needs an icon source; this one returns null for every name.
		Application.instance().setIconSource(new IconSource() {
			public ImageIcon getIcon(String name) { return null; }

			public Image getImage(String name) { return null; }
		});
		CVFrame frame = SwingDriver.get(() -> new CVFrame("Console"));
		AtomicInteger oks = new AtomicInteger();
		PropertyDialog[] dialogs = new PropertyDialog[2];
		int[] keys = { KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER };
		for (int k = 0; k < 2; k++) {
			JTextField field = new JTextField(10);
			PropertyDialog dlg = dialogs[k] = SwingDriver.get(() -> {
				PropertyDialog d = new PropertyDialog(frame, "Keys", false);
				d.getContentPane().add(field);
				// The count never goes below zero, so this listener refuses on every call and OK
				// never closes the dialog.
				d.setOkListener(() -> oks.incrementAndGet() < 0);
				d.pack();
				d.setVisible(true);
				return d;
			});
			// Waits up to 100 times 50 ms for the text field to own focus, so the Robot's key
			// reaches this dialog.
			for (int i = 0; i < 100 && !SwingDriver.get(field::isFocusOwner); i++) Thread.sleep(50);
			// The first pass presses Escape, the second Enter, each as a real key press and
			// release.
			Robot robot = new Robot();
			robot.keyPress(keys[k]);
			robot.keyRelease(keys[k]);
			robot.waitForIdle();
		}
		assertFalse(SwingDriver.get(dialogs[0]::isDisplayable));
		assertEquals(PropertyDialog.CANCEL, dialogs[0].getLastAction());
		// the OK listener refuses, so the dialog stays: the key went to OK once, not to the default button too
		assertEquals(1, oks.get());
		// The Enter dialog is still open because its OK listener refused.
		assertTrue(SwingDriver.get(dialogs[1]::isDisplayable));
		SwingDriver.disposeAll();
	}
}
