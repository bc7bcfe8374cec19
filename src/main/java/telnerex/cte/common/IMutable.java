package telnerex.cte.common;

/**
 * Something whose unsaved changes (dirty state) others can watch.
 */
public interface IMutable {

	boolean isDirty();

	void setDirty(boolean dirty);

	void addMutableListener(IMutableListener listener);

	void removeMutableListener(IMutableListener listener);

	/**
	 * Stores the changes.
	 */
	void save();
}
