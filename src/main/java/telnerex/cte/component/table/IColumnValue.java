package telnerex.cte.component.table;

/**
 * The <code>IColumnValue</code> interface used to get the value for a perticular column from an object. Generic interface which get Return type as the value for the column from an object.
 *
 * @param <T> the generic type
 */
public interface IColumnValue<T> {
	/**
	 * Returns the value that object ob supplies for the given column index.
	 */
	public Object getColumnValue(T ob, int column);
}
