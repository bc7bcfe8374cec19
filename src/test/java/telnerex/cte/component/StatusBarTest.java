/*
 * Sets the comm server name and version, user, message and progress on a StatusBar, then reads its
 * labels and progress bar back on the event thread. Progress 0 hides the bar.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import telnerex.cte.util.Application;
import telnerex.cte.util.IconSource;

/** The console status bar shows server, user, message and progress. */
public class StatusBarTest
{
	@Test
	void showsServerUserMessageAndProgress() throws Exception
	{
		// The status bar loads icons while it is built; each icon here is a blank 16 by 16 image.
		Application.instance().setIconSource(new IconSource() {
			public ImageIcon getIcon(String name) { return new ImageIcon(getImage(name)); }
			public Image getImage(String name) { return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB); }
		});
		StatusBar bar = new StatusBar();
		bar.setCommServerName("cs01");
		bar.setCommServerVersion("11.2");
		bar.setUserName("admin");
		// A null user name does not clear the one already shown.
		bar.setUserName(null);
		bar.setStatusMessage("Loading jobs");
		bar.setProgress(40);
		// The fields are read inside invokeAndWait, so anything already queued on the event thread
		// has run first.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("cs01", bar.csName.getText());
			assertEquals("11.2", bar.csVersion.getText());
			assertEquals("admin", bar.uName.getText());
			assertEquals("Loading jobs", bar.messageLabel.getText());
			assertEquals(40, bar.progressBar.getProgressBar().getValue());
			assertTrue(bar.progressBar.getProgressBar().isVisible());
		});
		// Progress 0 hides the progress bar.
		bar.setProgress(0);
		SwingUtilities.invokeAndWait(() -> assertFalse(bar.progressBar.getProgressBar().isVisible()));
	}
}
