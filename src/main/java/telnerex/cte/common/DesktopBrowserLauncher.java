package telnerex.cte.common;

import java.io.IOException;
import java.net.URI;

public class DesktopBrowserLauncher {

	/**
	 * Order: on Mac OS, BareBonesBrowserLaunch is tried first. Then the Desktop lookup, then
	 * BrowserLauncher, then BareBonesBrowserLaunch again. Only exceptions from that last call
	 * reach the caller.
	 */
	public static void openURL(String url) throws IOException {
		// Tries to launch using BareBones browser launch for mac os platform
		if (isMacOS()) {
			System.out
					.println("For MAC OS, trying to launch using BareBonesBrowserLaunch");
			// Throwable is caught so that any failure, including a missing class, falls through to
			// the other launchers.
			try {
				BareBonesBrowserLaunch.openURL(url);
				return;
			} catch (Throwable e) {
				System.err
						.println("Failed to launch using BareBonesBrowserLaunch");
				e.printStackTrace();
			}
		}

		// Launch the desktop browser using Desktop API
		System.out
				.println("Trying to launch using launchUsingDesktopAPIWithReflection()");
		if (!launchUsingDesktopAPIWithReflection(url)) {
			// Launch using browser launcher
			try {
				System.out.println("Trying to launch using BrowserLauncher");
				BrowserLauncher.openURL(url);
			} catch (Throwable e) {
				e.printStackTrace();
				System.err
						.println("Failed to launch using BrowserLauncher.");

				// Launch using bare bones launch
				System.out
						.println("Trying to launch using BareBonesBrowserLaunch");
				BareBonesBrowserLaunch.openURL(url);
			}
		}
	}

	// Returns whether the OS is Mac OS
	private static boolean isMacOS() {
		String os = System.getProperty("os.name");
		System.out.println("OS=" + os);
		// Case-insensitive prefix match on the os.name property.
		return os.toLowerCase().startsWith("mac");
	}

	// Launches the desktop browser through a desktop class looked up by
	// reflection
	private static boolean launchUsingDesktopAPIWithReflection(String url) {
		Object rd = null;
		// Any failure here, in lookup, invocation or URI parsing, returns false so the caller
		// moves to the next launcher.
		try {
			// Check for the desktop class
			rd = Class.forName("java.awt.Desktop").getMethod("getDesktop")
					.invoke(null);

			// Invoke the browse function, by passing the url string
			rd.getClass().getMethod("browse", new Class[] { URI.class })
					.invoke(rd, new URI(url));

			return true;
		} catch (Throwable e) {
			System.err
					.println("Failed to launch using launchUsingDesktopAPIWithReflection");
			return false;
		}
	}
}
