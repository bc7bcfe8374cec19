package telnerex.cte.component.table;

import telnerex.cte.net.DateNameItem;
import telnerex.cte.net.SortedDateNameItem;

import java.util.Comparator;

public class DateNameItemCommonComparartor implements Comparator<DateNameItem> {
    @Override
    public int compare(DateNameItem o1, DateNameItem o2) {
        // Two nulls compare as equal; a null first argument otherwise compares as smaller; otherwise SortedDateNameItem decides.
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        } else {
            return new SortedDateNameItem(o1).compareTo(o2);
        }
    }
}
