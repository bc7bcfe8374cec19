package telnerex.cte.util;

import java.util.Locale;

/**
 * State of the running host program that the library reads: the locale of the logged-in user and
 * whether the program is shutting down.
 */
public class RuntimeContext {

	private static final RuntimeContext instance = new RuntimeContext();

	private static volatile boolean exiting;

	private volatile boolean exited;

	private boolean showHelpLinkPopup;

	private Locale loggedInLocale = Locale.getDefault();

	public static RuntimeContext instance() {
		return instance;
	}

	public static boolean isExiting() {
		return exiting;
	}

	public boolean hasExited() {
		return exited;
	}

	public Locale getLoggedInLocale() {
		return loggedInLocale;
	}

	public boolean isShowHelpLinkPopup() {
		return showHelpLinkPopup;
	}
}
