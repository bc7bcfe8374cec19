package telnerex.cte.component;

import java.awt.Component;

/**
 * Holds the contract between the library's keyboard handling and its dialogs.
 */
public class CXFocusManager {

	private CXFocusManager() {
	}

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
}
