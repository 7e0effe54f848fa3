package app.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Converts between the language names the language dropdown lists and their locales.
 */
public class LanguageUtil {

	private static final String DEFAULT_NAME = "English";
	private static final Map<String, String> NAME_TO_TAG = new LinkedHashMap<>();
	static {
		NAME_TO_TAG.put("Deutsch", "de");
		NAME_TO_TAG.put("English", "en");
		NAME_TO_TAG.put("Espanol", "es");
		NAME_TO_TAG.put("Francais", "fr");
		NAME_TO_TAG.put("Nederlands", "nl");
		NAME_TO_TAG.put("Portugu\u00eas", "pt");
		NAME_TO_TAG.put("T\u00fcrk\u00e7e", "tr");
		NAME_TO_TAG.put("Italiano", "it");
		NAME_TO_TAG.put("Suomalainen", "fi");
	}

	/**
	 * Returns the display name of the language of a tag such as "de" or "pt-BR"; English when the
	 * language is not listed.
	 */
	public static String getStringFromLocaleString(String localeString) {
		String language = Locale.forLanguageTag(localeString == null ? "" : localeString).getLanguage();
		for (Map.Entry<String, String> entry : NAME_TO_TAG.entrySet()) {
			if (entry.getValue().equals(language)) return entry.getKey();
		}
		return DEFAULT_NAME;
	}

	/**
	 * Returns the locale of a display name; English when the name is not listed.
	 */
	public static Locale getLocaleFromString(String displayName) {
		return Locale.forLanguageTag(NAME_TO_TAG.getOrDefault(displayName, NAME_TO_TAG.get(DEFAULT_NAME)));
	}
}
