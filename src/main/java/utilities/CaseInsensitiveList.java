package utilities;

import java.util.ArrayList;

/**
 * A list of names whose lookups ignore case: contains, indexOf, lastIndexOf and remove match
 * with equalsIgnoreCase. Null elements are allowed and match only null.
 */
public class CaseInsensitiveList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	private static boolean matches(Object o, String element) {
		if (o == null || element == null) {
			return o == element;
		}
		return (o instanceof String) && ((String) o).equalsIgnoreCase(element);
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			if (matches(o, get(i))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (matches(o, get(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the first element matching o.
	 */
	@Override
	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0) {
			return false;
		}
		remove(i);
		return true;
	}
}
