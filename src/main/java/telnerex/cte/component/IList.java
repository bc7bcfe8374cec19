/*
 * A JList subclass that only passes its model to JList.
 */
package telnerex.cte.component;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The library's list.
 */
public class IList extends JList {

	public IList(ListModel model) {
		super(model);
	}
}
