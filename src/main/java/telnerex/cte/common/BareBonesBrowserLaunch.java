package telnerex.cte.common;

import java.io.File;
import java.io.IOException;

/**
 * Opens a URL by running a browser program directly.
 */
public class BareBonesBrowserLaunch {

	private static final String[] BROWSERS = { "firefox", "google-chrome", "chromium",
			"chromium-browser", "epiphany", "konqueror", "opera", "mozilla" };

	/**
	 * Mac OS: open. Elsewhere the first program of BROWSERS found on the PATH is given the URL; none
	 * found: IOException.
	 */
	public static void openURL(String url) throws IOException {
		if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
			Runtime.getRuntime().exec(new String[] { "open", url });
			return;
		}
		String path = System.getenv("PATH");
		for (String browser : BROWSERS) {
			for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
				File program = new File(dir, browser);
				if (program.canExecute()) {
					Runtime.getRuntime().exec(new String[] { program.getPath(), url });
					return;
				}
			}
		}
		throw new IOException("No web browser found");
	}
}
