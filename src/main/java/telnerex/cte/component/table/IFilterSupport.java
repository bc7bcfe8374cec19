package telnerex.cte.component.table;

import java.util.List;

/**
 * The Interface IFilterSupport is the filter for the model.
 *
 */
public interface IFilterSupport {

	/**
	 * Gets the filter names. Returns names of filters for t column.
	 * 
	 * @param column
	 *            the column
	 * 
	 * @return the filter names
	 */
	public List getFilterNames(int column);

	/**
	 * Checks if is filter supported. If true filter is supported for this
	 * column.
	 * 
	 * @param column
	 *            the column
	 * 
	 * @return true, if is filter supported
	 */
	public boolean isFilterSupported(int column);

	/**
	 * Apply filter. Applies the filter specified by name on the table model.
	 * 
	 * @param column
	 *            the column
	 * @param selectedFilter
	 *            the selected filter
	 */
	public void applyFilter(int column, Object selectedFilter);
}
