package telnerex.cte.component.table;

import java.util.Comparator;

/**
 * This class is used to compare any two objects of type
 * <code>DateOnlyItem</code>, allowing null values.
 * 
 * @see DateOnlyItem
 */
public class DateOnlyItemCommonComparator implements Comparator<DateOnlyItem> {

	/**
	 * Compare two <code>DateOnlyItem</code> objects. It compares only the
	 * date part.
	 * 
	 * @param ob1
	 *            the first <code>DateOnlyItem</code>
	 * @param ob2
	 *            the second <code>DateOnlyItem</code>
	 * @return 0 if ob1 is equal to ob2, > 0 if ob1 is greater than ob2, < 0 if
	 *         ob1 is less than ob2.
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(DateOnlyItem ob1, DateOnlyItem ob2) {
		// Nulls sort first, and two nulls are equal.
		if (ob1 == null && ob2 == null)
			return 0;
		if (ob1 == null)
			return -1;
		if (ob2 == null)
			return 1;
		// Only the date parts are compared, so two times on the same local day give 0.
		return ob1.compareTo(ob2);
	}

}
