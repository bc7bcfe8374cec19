package telnerex.cte.net;

import java.io.Serializable;

/**
 * A time in UTC seconds with the text it is shown as. Items order by time; in a file an item is
 * written as the seconds, the separator, then the text.
 */
public class DateNameItem implements Serializable, Comparable<DateNameItem> {

	private static final long serialVersionUID = 1L;

	protected long utcTime;
	protected String dateString;
	/** Between the seconds and the text in the saved form. */
	protected String separator = "|";

	/** An item with time 0 and empty text, to be filled from a saved string. */
	public DateNameItem() {
		this(0L, "");
	}

	public DateNameItem(int utcTime, String dateString) {
		this((long) utcTime, dateString);
	}

	public DateNameItem(long utcTime, String dateString) {
		this.utcTime = utcTime;
		this.dateString = dateString;
	}

	public long getUtcTime() {
		return utcTime;
	}

	/** The item saved by getStringToSaveInFile: the text is everything after the first separator. */
	public Object getObjectFromString(String str) {
		int at = str.indexOf(separator);
		return new DateNameItem(Long.parseLong(str.substring(0, at)), str.substring(at + separator.length()));
	}

	public String getStringToSaveInFile() {
		return utcTime + separator + dateString;
	}

	/** By time; any item comes after null. */
	public int compareTo(DateNameItem other) {
		if (other == null) {
			return 1;
		}
		return Long.compare(utcTime, other.getUtcTime());
	}

	@Override
	public String toString() {
		return dateString;
	}
}
