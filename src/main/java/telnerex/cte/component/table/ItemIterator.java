package telnerex.cte.component.table;

/**
 * This interface is used to iterator over a list of items of <code>T</code>
 * type.
 * 
 * @param <T>
 */
public interface ItemIterator<T> {

	/**
	 * Increments the iterator. This method will return false if it reaches to
	 * the end.
	 * 
	 * @return true, if successful
	 * @throws Exception
	 */
	public boolean next() throws Exception;

	/**
	 * Returns the size of the item. Size can be the memory.
	 * 
	 * @return the item size
	 */
	public int getItemSize();

	/**
	 * Returns the current item.
	 * 
	 * @return the item
	 * @throws Exception
	 */
	public T getItem() throws Exception;

	/**
	 * Returns the starting offset of the item, may be in a source/file. This
	 * can be -1, if it doesn't have any offset.
	 * 
	 * @return the item offset
	 */
	public int getItemOffset();

	/**
	 * Returns the total number of rows iterator is working on.
	 * 
	 * @return the item count
	 */
	public int getItemCount();

	/**
	 * Returns the type of the item.
	 * 
	 * @return the item type
	 */
	public int getItemType();

}
