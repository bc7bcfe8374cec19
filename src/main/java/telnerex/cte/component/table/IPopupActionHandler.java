package telnerex.cte.component.table;

import java.awt.Component;

/** Interface responsible to handle popup menu action from source object.
 *
 */
public interface IPopupActionHandler {
	/** Perform Action. */
	public void performAction(String action, IPopup source, Component c);
}
