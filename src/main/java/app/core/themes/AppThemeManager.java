package app.core.themes;

/**
 * Holds the app's colour scheme: an inline style that sets the looked-up colours the stylesheets
 * use (themeBackground, themeAccent, themeText).
 */
public class AppThemeManager {

	private static final AppThemeManager INSTANCE = new AppThemeManager();

	public static AppThemeManager get() {
		return INSTANCE;
	}

	public String getCurrentColorScheme() {
		return "-fx-base: #2a2a2a; themeBackground: #1e1e1e; themeAccent: #68c151; themeText: #ffffff;";
	}
}
