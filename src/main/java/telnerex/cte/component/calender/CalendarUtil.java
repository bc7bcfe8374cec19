package telnerex.cte.component.calender;

import java.util.Calendar;
import java.util.Date;

/**
 * Day and month bounds in the default time zone.
 */
public class CalendarUtil {

	private CalendarUtil() {
	}

	/** The start (00:00) of the day of the date. */
	public static Calendar getDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/** The start of the first day of the date's month. */
	public static Calendar getStartDayOfMonth(Date date) {
		Calendar cal = getDay(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	/** The last moment (23:59:59.999) of the last day of the date's month. */
	public static Calendar getEndDayOfMonth(Date date) {
		Calendar cal = getEndTimeOfNextMonth(date);
		cal.add(Calendar.MILLISECOND, -1);
		return cal;
	}

	/** The end of the date's month as a time bound: the start of the first day of the next month. */
	public static Calendar getEndTimeOfNextMonth(Date date) {
		Calendar cal = getStartDayOfMonth(date);
		cal.add(Calendar.MONTH, 1);
		return cal;
	}
}
