package telnerex.cte.component;

import java.awt.event.KeyEvent;

/**
 * Something that takes the key events its frame passes on.
 */
public interface KeyHandler {

	void handleKeyEvent(KeyEvent keyEvent);
}
