/*
 * Runs an action on the event thread while a helper thread polls every window about every 20 ms
 * for a showing JDialog that holds a JOptionPane. It records that pane's message and disposes the
 * dialog, so the modal action can return. Polling stops once a message is found or after ten
 * seconds; the caller joins the helper and returns the message, or null if none appeared.
 */
package telnerex.cte.component;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import telnerex.cte.component.table.SwingDriver;

/** Runs an action on the event thread and closes the modal message it shows, returning its text. */
final class MessageCloser
{
	private MessageCloser() {}

	static String closeMessageOf(Runnable action) throws Exception
	{
		AtomicReference<String> message = new AtomicReference<>();
		Thread closer = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			try {
				while (message.get() == null && System.currentTimeMillis() < end) {
					// Each window check runs on the event thread; the modal dialog's own event
					// loop keeps that thread serving these checks while the action is blocked.
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							JOptionPane pane = w instanceof JDialog && w.isShowing() ? SwingDriver.find(w, JOptionPane.class) : null;
							if (pane != null) {
								message.set(String.valueOf(pane.getMessage()));
								w.dispose();
							}
						}
					});
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		closer.start();
		SwingUtilities.invokeAndWait(action);
		closer.join();
		return message.get();
	}
}
