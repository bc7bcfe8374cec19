package telnerex.cte.net;

/**
 * A copy of a date item used as a sort key (DateNameItemCommonComparartor): it orders by the
 * item's time, whatever subclass the item is of.
 */
public class SortedDateNameItem extends DateNameItem {

	private static final long serialVersionUID = 1L;

	public SortedDateNameItem(DateNameItem item) {
		super(item.getUtcTime(), item.dateString);
	}
}
