package telnerex.cte.component.events;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.ref.WeakReference;
import java.util.function.BiConsumer;

/**
 * Passes window events on to a listener it holds only weakly, so registering it on a window does
 * not keep the listener alive. Once the listener is collected, the next event removes this wrapper
 * from the window.
 */
public class WRWindowListener implements WindowListener {

    private final WeakReference<WindowListener> target;

    public WRWindowListener(WindowListener target) {
        this.target = new WeakReference<WindowListener>(target);
    }

    /** Passes the event on, or unregisters this wrapper when the listener has been collected. */
    private void forward(WindowEvent e, BiConsumer<WindowListener, WindowEvent> call) {
        WindowListener listener = target.get();
        if (listener != null) {
            call.accept(listener, e);
        } else {
            e.getWindow().removeWindowListener(this);
        }
    }

    public void windowOpened(WindowEvent e) {
        forward(e, WindowListener::windowOpened);
    }

    public void windowClosing(WindowEvent e) {
        forward(e, WindowListener::windowClosing);
    }

    public void windowClosed(WindowEvent e) {
        forward(e, WindowListener::windowClosed);
    }

    public void windowIconified(WindowEvent e) {
        forward(e, WindowListener::windowIconified);
    }

    public void windowDeiconified(WindowEvent e) {
        forward(e, WindowListener::windowDeiconified);
    }

    public void windowActivated(WindowEvent e) {
        forward(e, WindowListener::windowActivated);
    }

    public void windowDeactivated(WindowEvent e) {
        forward(e, WindowListener::windowDeactivated);
    }
}
