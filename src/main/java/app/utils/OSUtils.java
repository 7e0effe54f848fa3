package app.utils;

/**
 * Tells which operating system the app runs on.
 */
public class OSUtils {

	public static boolean isWindowsOs() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
