package app.utils;

import app.core.api.Api;
import app.core.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Advanced settings, read from the plain key=value file "advanced-settings.properties" in the data
 * folder. No screen writes it; the file is read again on every call, so edits apply at once.
 */
public class SettingsUtil {

	private static final SettingsUtil INSTANCE = new SettingsUtil();

	public static SettingsUtil getInstance() {
		return INSTANCE;
	}

	public boolean getSetting(String key, boolean def) {
		String value = read().getProperty(key);
		return value == null || value.isBlank() ? def : Boolean.parseBoolean(value.trim());
	}

	public String getSetting(String key, String def) {
		String value = read().getProperty(key);
		return value == null || value.isBlank() ? def : value.trim();
	}

	private Properties read() {
		Properties props = new Properties();
		File file = new File(Api.getBaseDir(), "advanced-settings.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				Logger.get().logError("Settings", "Cannot read " + file + ": " + e.getMessage());
			}
		}
		return props;
	}
}
