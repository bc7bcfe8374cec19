package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The OK / Cancel / Help dialog base: content above the buttons, buttons reaching their listeners. */
public class PropertyDialogTest
{
	@Test
	void contentSitsAboveTheButtonsWhichReachTheirListeners() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			JFrame owner = new JFrame();
			PropertyDialog dlg = new PropertyDialog(owner, "Props", false);
			JLabel content = new JLabel("content");
			dlg.getContentPane().add(content);
			dlg.pack();
			Point contentAt = SwingUtilities.convertPoint(content, 0, content.getHeight(), dlg);
			for (JButton b : new JButton[] { dlg.getOKButton(), dlg.getCancelButton(), dlg.getHelpButton() }) {
				assertTrue(SwingUtilities.convertPoint(b, 0, 0, dlg).y >= contentAt.y);
			}
			assertEquals("OK", dlg.getOKButton().getText());

			// An OK listener that refuses keeps the dialog; one that accepts closes and disposes it.
			AtomicInteger oks = new AtomicInteger();
			dlg.setOkListener(() -> oks.incrementAndGet() > 1);
			dlg.setVisible(true);
			dlg.getOKButton().doClick();
			assertEquals(1, oks.get());
			assertTrue(dlg.isVisible());
			dlg.getOKButton().doClick();
			assertEquals(2, oks.get());
			assertFalse(dlg.isDisplayable());
			assertEquals(PropertyDialog.OK, dlg.getLastAction());

			PropertyDialog other = new PropertyDialog(owner, "Other", false);
			AtomicInteger cancels = new AtomicInteger();
			other.setCancleListener(() -> cancels.incrementAndGet() > 0);
			other.setVisible(true);
			other.getCancelButton().doClick();
			assertEquals(1, cancels.get());
			assertFalse(other.isDisplayable());
			assertEquals(PropertyDialog.CANCEL, other.getLastAction());
			owner.dispose();
		});
	}
}
