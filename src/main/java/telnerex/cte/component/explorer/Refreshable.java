package telnerex.cte.component.explorer;

/**
 * A view that can reload what it shows.
 */
public interface Refreshable {

	/**
	 * @param obj what changed; implementations may ignore it
	 */
	void refresh(Object obj);
}
