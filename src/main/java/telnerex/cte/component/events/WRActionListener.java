package telnerex.cte.component.events;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;

/**
 * Passes action events on to a listener it holds only weakly, so registering it on a component
 * does not keep the listener alive. Once the listener is collected, the next event removes this
 * wrapper from a button that sent it.
 */
public class WRActionListener implements ActionListener {

    private final WeakReference<ActionListener> target;

    public WRActionListener(ActionListener target) {
        this.target = new WeakReference<ActionListener>(target);
    }

    public void actionPerformed(ActionEvent e) {
        ActionListener listener = target.get();
        if (listener != null) {
            listener.actionPerformed(e);
        } else if (e.getSource() instanceof AbstractButton) {
            ((AbstractButton) e.getSource()).removeActionListener(this);
        }
    }
}
