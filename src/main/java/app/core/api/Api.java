package app.core.api;

import java.io.File;

/**
 * Entry point for the app's data folder. Every file the program writes lives there.
 */
public class Api {

	/**
	 * Returns the data folder, without a trailing separator. The system property "app.data.dir"
	 * overrides the default folder ".desktop-app" in the user's home. The folder is created when
	 * missing.
	 */
	public static String getBaseDir() {
		String dir = System.getProperty("app.data.dir");
		if (dir == null || dir.isBlank()) {
			dir = System.getProperty("user.home") + File.separator + ".desktop-app";
		}
		File folder = new File(dir).getAbsoluteFile();
		folder.mkdirs();
		return folder.getPath();
	}
}
