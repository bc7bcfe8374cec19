package telnerex.cte.component;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * The library's keyboard focus manager (CVFrame installs it): a key pressed in a window that is a
 * FocusManagerListener is handed to it as a command - Escape rejects the changes, Enter accepts
 * them, Ctrl+Tab and Ctrl+Shift+Tab move between tabs, Ctrl+Page Down and Ctrl+Page Up between
 * pages. A key the window handles is consumed; any other key takes the usual way.
 */
public class CXFocusManager extends DefaultKeyboardFocusManager {

	/**
	 * A window that reacts to the keyboard commands of its components: accept or reject its
	 * changes, move between tabs or pages. Each is given the component the key came from and
	 * returns whether it handled the command.
	 */
	public interface FocusManagerListener {

		boolean acceptChanges(Component sourceCompo);

		boolean rejectChanges(Component sourceCompo);

		boolean goToNextTab(Component sourceCompo);

		boolean goToPreviousTab(Component sourceCompo);

		boolean goToNextPage(Component sourceCompo);

		boolean goToPreviousPage(Component sourceCompo);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		Window window = getFocusedWindow();
		if (e.getID() == KeyEvent.KEY_PRESSED && window instanceof FocusManagerListener
				&& handle((FocusManagerListener) window, e)) {
			e.consume();
			return true;
		}
		return super.dispatchKeyEvent(e);
	}

	private static boolean handle(FocusManagerListener listener, KeyEvent e) {
		Component source = e.getComponent();
		boolean ctrl = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
		boolean shift = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			return listener.rejectChanges(source);
		case KeyEvent.VK_ENTER:
			return listener.acceptChanges(source);
		case KeyEvent.VK_TAB:
			return ctrl && (shift ? listener.goToPreviousTab(source) : listener.goToNextTab(source));
		case KeyEvent.VK_PAGE_DOWN:
			return ctrl && listener.goToNextPage(source);
		case KeyEvent.VK_PAGE_UP:
			return ctrl && listener.goToPreviousPage(source);
		default:
			return false;
		}
	}
}
