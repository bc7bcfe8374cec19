package telnerex.cte.component.table;

import javax.swing.event.TableModelEvent;

/**
 * The Interface ITableEventHandler used to generate the TableModelEvent such as
 * insert, delete and update on the NTable.
 * 
 * 
 * @see TableModelEvent
 */
public interface ITableEventHandler {

	/**
	 * Fire table changed.
	 * 
	 * @param ev
	 *            the ev
	 */
	public void fireTableChanged(TableModelEvent ev);

	/**
	 * Signals that rows start through end, both inclusive, were inserted, in the same form as
	 * fireTableRowsDeleted.
	 */
	public void fireTableRowsInserted(int start, int end);

	/**
	 * Rows deleted.
	 * 
	 * @param start
	 *            the first deleted row
	 * @param end
	 *            the last deleted row
	 */
	public void fireTableRowsDeleted(int start, int end);

}
