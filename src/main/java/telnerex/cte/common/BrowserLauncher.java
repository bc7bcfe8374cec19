package telnerex.cte.common;

import java.io.IOException;

/**
 * Opens a URL with the handler the platform registers for URLs.
 */
public class BrowserLauncher {

	/**
	 * Windows: url.dll's FileProtocolHandler; Mac OS: open; else xdg-open. Throws IOException when
	 * that command cannot be started.
	 */
	public static void openURL(String url) throws IOException {
		String os = System.getProperty("os.name").toLowerCase();
		String[] cmd;
		if (os.startsWith("windows")) {
			cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else if (os.startsWith("mac")) {
			cmd = new String[] { "open", url };
		} else {
			cmd = new String[] { "xdg-open", url };
		}
		Runtime.getRuntime().exec(cmd);
	}
}
