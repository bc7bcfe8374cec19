package telnerex.cte.component.table;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import telnerex.cte.component.ShowPopupInterface;

/**
 * Popup of a table's rows built from actions: popupAction shows getActions() as a menu where the
 * mouse is (a null action is a separator), and defaultPopupAction (a double click) runs the first
 * enabled one.
 */
public abstract class AbstractPopupAdapter implements ShowPopupInterface {

	protected abstract Action[] getActions();

	public void popupAction(MouseEvent e) {
		Action[] actions = getActions();
		if (actions == null || actions.length == 0) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		for (Action action : actions) {
			if (action == null) {
				menu.addSeparator();
			} else {
				menu.add(action);
			}
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	public void defaultPopupAction() {
		Action[] actions = getActions();
		if (actions == null) {
			return;
		}
		for (Action action : actions) {
			if (action != null && action.isEnabled()) {
				Object name = action.getValue(Action.NAME);
				action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
						name == null ? null : name.toString()));
				return;
			}
		}
	}

	/** Holds nothing to release. */
	public void clearup() {
	}
}
