package app.frames;

import app.core.utilities.Pref;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The app's texts, from the bundle app/frames/messages.properties for currentLocale. Starts with
 * the stored language; an unknown key gives "!key!".
 */
public class Messages {

	private static final String BUNDLE_NAME = "app.frames.messages";

	public static Locale currentLocale = Locale.forLanguageTag(Pref.get().getLanguage());

	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, currentLocale).getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}
}
