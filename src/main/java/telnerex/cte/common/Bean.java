package telnerex.cte.common;

import java.beans.PropertyChangeListener;

/**
 * The interface for any bean components.
 *
 */
public interface Bean 
{
    /**
     * Listeners are notified when a property of the implementing component changes.
     */
    void addPropertyChangeListener(final PropertyChangeListener listener);

    void removePropertyChangeListener(final PropertyChangeListener listener);
}
