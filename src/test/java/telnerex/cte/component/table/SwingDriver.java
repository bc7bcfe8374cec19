package telnerex.cte.component.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Runs code on the event thread, shows components in a frame and finds components of shown windows. */
public final class SwingDriver
{
	private SwingDriver() {}

	public static <T> T get(Callable<T> call) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	public static void run(Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(action);
	}

	/** Shows the component in a new packed frame (on the event thread). */
	public static <T extends Component> T show(T component) throws Exception
	{
		run(() -> {
			JFrame frame = new JFrame();
			frame.add(component);
			frame.pack();
			frame.setVisible(true);
		});
		return component;
	}

	/** Waits up to 10 s for a shown window holding a component of the type (not among the skipped ones). */
	public static <T extends Component> T await(Class<T> type, Window... skipped) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			T found = get(() -> {
				for (Window w : Window.getWindows()) {
					T c = w.isShowing() && !java.util.Arrays.asList(skipped).contains(w) ? find(w, type) : null;
					if (c != null) return c;
				}
				return null;
			});
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no shown " + type.getSimpleName());
	}

	public static <T extends Component> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The button with the text among the component and its children, or null. */
	public static javax.swing.AbstractButton button(Component c, String text)
	{
		if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText()))
			return (javax.swing.AbstractButton) c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				javax.swing.AbstractButton found = button(child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static void disposeAll() throws Exception
	{
		run(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}
}
