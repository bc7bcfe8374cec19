package telnerex.cte.component.table;

import telnerex.cte.component.table.decorator.SortableValue;
import telnerex.cte.net.DateNameItem;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The Class <code>DateOnlyItem</code> holds a time in UTC format and a
 * <code>String</code> representation of the date/time item. Comparison and
 * equality only take the date part into account.
 */
public class DateOnlyItem extends DateNameItem implements Serializable,
		SortableValue<DateOnlyItem> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new date only item. Use for UI contruction.
	 */
	public DateOnlyItem() {
		super();
	}

	/**
	 * Instantiates a new date only item using the specified parameter
	 * values(time in UTC).
	 * 
	 * @param utcTime
	 *            the time in seconds
	 * @param date
	 *            the <code>String</code> representation of time.
	 */
	public DateOnlyItem(final int utcTime, final String date) {
		super(utcTime, date);
	}

	/**
	 * Instantiates a new date only item using the specified parameter values.
	 * 
	 * @param utcTime
	 *            the time in seconds
	 * @param date
	 *            the <code>String</code> representation of time.
	 */
	public DateOnlyItem(final long utcTime, final String date) {
		super(utcTime, date);
	}

	/**
	 * Gets the DateOnlyItem object from the <code>String</code> represenation
	 * of the object. This method is used while reading from a file. Return
	 * <code>DateOnlyItem</code> object.
	 * 
	 * @param str
	 *            the <code>String</code> representation of the object.
	 * 
	 * @return the <code>DateOnlyItem</code> object
	 * @see telnerex.cte.net.DateNameItem#getObjectFromString(java.lang.String)
	 */
	@Override
	public Object getObjectFromString(final String str) {
		// The stored form is the UTC seconds, the separator, then the date text, as written by
		// getStringToSaveInFile. The leading part must parse as an int. Without a separator,
		// indexOf gives -1 and substring throws.
		final int utcTime = Integer.parseInt(str.substring(0, str
				.indexOf(separator)));
		// Everything after the first separator, including any later separators, becomes the date
		// text.
		final String strDate = str.substring(str.indexOf(separator) + 1, str
				.length());
		return new DateOnlyItem(utcTime, strDate);
	}

	/**
	 * Gets String value of the object to be stored in a file. This method is
	 * used while writing to a file.
	 * 
	 * @return the utcTime + separator + dateString as <code>String</code>.
	 * @see telnerex.cte.net.DateNameItem#getStringToSaveInFile()
	 */
	@Override
	public String getStringToSaveInFile() {
		return utcTime + separator + dateString;
	}

	/**
	 * Equal.
	 * 
	 * @param obj
	 *            the obj
	 * 
	 * @return true, if successful
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// A String argument is matched against the display text, not against the time.
		if (obj instanceof String) {
			return String.valueOf(obj).equals(dateString);
		}
		if (!(obj instanceof DateOnlyItem))
			return false;
		// Any two negative times count as equal, whatever their values, which keeps equals in step
		// with compareTo.
		if (utcTime < 0 && ((DateOnlyItem) obj).getUtcTime() < 0)
			return true;
		final DateOnlyItem other = (DateOnlyItem) obj;
		// Seconds become milliseconds. The 1000L keeps the product in long range. The calendar
		// uses the default time zone, so the day boundary is local.
		final GregorianCalendar cal = new GregorianCalendar() {

			{
				setTimeInMillis(utcTime * 1000L);
			}
		};
		final GregorianCalendar otherCal = new GregorianCalendar() {

			{
				setTimeInMillis(other.getUtcTime() * 1000L);
			}
		};
		// Only year, month and day of month decide equality. The time of day is ignored.
		if (cal.get(Calendar.YEAR) != otherCal.get(Calendar.YEAR)) {
			return false;
		} else if (cal.get(Calendar.MONTH) != otherCal.get(Calendar.MONTH)) {
			return false;
		} else if (cal.get(Calendar.DAY_OF_MONTH) != otherCal
				.get(Calendar.DAY_OF_MONTH)) {
			return false;
		}

		return true;
	}

	/*
	 * Compares by year, month and day of month only.
	 */
	@Override
	public int compareTo(final DateNameItem value) {
		// A null argument sorts before any item, so this returns a positive value.
		if (value == null)
			return 1;
		// Two negative times compare as equal, by the same rule as equals.
		if (utcTime < 0 && value.getUtcTime() < 0)
			return 0;
		final DateNameItem other = value;
		final GregorianCalendar cal = new GregorianCalendar() {

			{
				setTimeInMillis(utcTime * 1000L);
			}
		};
		final GregorianCalendar otherCal = new GregorianCalendar() {

			{
				setTimeInMillis(other.getUtcTime() * 1000L);
			}
		};
		// Year, then month (0-based), then day decide the order. For example, March 5 against
		// January 9 of the same year gives 2.
		if (cal.get(Calendar.YEAR) != otherCal.get(Calendar.YEAR)) {
			return cal.get(Calendar.YEAR) - otherCal.get(Calendar.YEAR);
		} else if (cal.get(Calendar.MONTH) != otherCal.get(Calendar.MONTH)) {
			return cal.get(Calendar.MONTH) - otherCal.get(Calendar.MONTH);
		} else if (cal.get(Calendar.DAY_OF_MONTH) != otherCal
				.get(Calendar.DAY_OF_MONTH)) {
			return cal.get(Calendar.DAY_OF_MONTH)
					- otherCal.get(Calendar.DAY_OF_MONTH);
		}

		return 0;
	}

}
