package telnerex.cte.component;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * List model over a Vector that subclasses may reach directly (listData); each change through the
 * methods here notifies the list's listeners.
 */
public class CVListModel<T> extends AbstractListModel<T> {

	protected Vector<T> listData = new Vector<T>();

	@Override
	public int getSize() {
		return listData.size();
	}

	@Override
	public T getElementAt(int index) {
		return listData.elementAt(index);
	}

	public void add(int index, T element) {
		listData.add(index, element);
		fireIntervalAdded(this, index, index);
	}

	public void addElement(T element) {
		listData.addElement(element);
		int index = listData.size() - 1;
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Removes the first element equal to obj; false if there is none.
	 */
	public boolean removeElement(Object obj) {
		int index = listData.indexOf(obj);
		if (index < 0) {
			return false;
		}
		listData.removeElementAt(index);
		fireIntervalRemoved(this, index, index);
		return true;
	}

	/**
	 * Appends the items in their order.
	 */
	public void addAll(Vector<? extends T> items) {
		if (items.isEmpty()) {
			return;
		}
		int first = listData.size();
		listData.addAll(items);
		fireIntervalAdded(this, first, listData.size() - 1);
	}
}
