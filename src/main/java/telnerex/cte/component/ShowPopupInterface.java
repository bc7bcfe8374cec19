package telnerex.cte.component;

import java.awt.event.MouseEvent;

/**
 * This is an interface for showing the popup menu.
 */

public interface ShowPopupInterface {

    /**
     * Implemented by components that show a popup menu on mouse events.
     */
    public void clearup();
    public void popupAction(MouseEvent mouseEvent);
    public void defaultPopupAction();
}
