package telnerex.cte.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Date formats of the logged-in user.
 */
public class DateUtilities {

	private static final DateUtilities instance = new DateUtilities();

	public static DateUtilities instance() {
		return instance;
	}

	/** The short date pattern of the logged-in locale, e.g. "M/d/yy". */
	public String getUserSpecificShortDateFormat() {
		return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
				RuntimeContext.instance().getLoggedInLocale())).toPattern();
	}
}
