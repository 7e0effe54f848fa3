package app.core.pages;

import app.core.logging.Logger;
import app.core.utilities.Pref;

/**
 * Manages the pages. Keeps the auto-navigation mode it applies while pages are edited
 * (0 off, 1 when editing only, 2 always), starting with the stored one.
 */
public class PageManager {

	private static PageManager instance = null;

	private int autoNavigateForEditingMode = Pref.get().getAutoNavigateWhenEditingMode();

	public static synchronized PageManager get() {
		if (instance == null) {
			instance = new PageManager();
		}
		return instance;
	}

	public void switchAutoNavigateForEditing(int mode) {
		autoNavigateForEditingMode = mode;
		Logger.get().log("PageManager", "Auto navigation while editing pages set to mode " + autoNavigateForEditingMode);
	}
}
