package telnerex.cte.component.table;

/**
 * The object uses this interface wants to set a popup menu on the tree node,
 * table row should implement this interface. Interface to display and perform
 * menu action for object on popup menu.
 */
public interface IPopup {

	/**
	 * Returns string array, of different popup strings. This method return
	 * popup menu strings for the object.
	 * 
	 * @return the popup strings
	 */
	public String[] getPopupStrings();

	/*
	 * If you want to set default string to the popup menu should return string.
	 * 
	 * @return the string to set default
	 */
	public String getDefaultString();

	/**
	 * Menu action.
	 * 
	 * @param action
	 *            the action
	 */
	public void menuAction(String action);
}
