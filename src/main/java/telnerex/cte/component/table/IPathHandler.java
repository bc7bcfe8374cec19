package telnerex.cte.component.table;

/**
 * The Interface IPathHandler used to get file path and This is interface
 * responsible to get last saved file path from standard option file.
 * 
 */
public interface IPathHandler {

	/**
	 * Returns the path last stored through setLastSavedPath.
	 */
	public String getlastSavedPath();

	public void setLastSavedPath(String path);

	public boolean isEnabled();

	public boolean isShowMatchingRowsOnly();

	public void setShowMatchingRowsOnly(boolean enabled);
}
