package telnerex.cte.component.events;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action of the library. Built from a name and a listener, it passes each event on to the
 * listener unchanged (so the listener sees the action's name as the command of a button built
 * from it); built from another action, it runs that action and shows that action's values (name,
 * icon, ...) unless set here. Subclasses override actionPerformed, or performAction to add steps
 * around the default run.
 */
public class CTEAction extends AbstractAction {

    private final ActionListener listener;

    /**
     * @param name the action's name (Action.NAME)
     * @param listener gets every event; null when a subclass handles the event itself
     */
    public CTEAction(String name, ActionListener listener) {
        super(name);
        this.listener = listener;
    }

    public CTEAction(Action action) {
        this.listener = action;
    }

    @Override
    public Object getValue(String key) {
        Object value = super.getValue(key);
        if (value == null && listener instanceof Action) {
            value = ((Action) listener).getValue(key);
        }
        return value;
    }

    public void actionPerformed(ActionEvent e) {
        performAction(e);
    }

    protected void performAction(ActionEvent e) {
        if (listener != null) {
            listener.actionPerformed(e);
        }
    }
}
