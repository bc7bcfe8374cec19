package telnerex.cte.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w) : null;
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

	private static JOptionPane find(Component c)
	{
		if (c instanceof JOptionPane) return (JOptionPane) c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JOptionPane pane = find(child);
				if (pane != null) return pane;
			}
		}
		return null;
	}
}
