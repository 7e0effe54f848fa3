/*
 * Keeps the user's preferences in a Properties file inside the data folder. The file is loaded
 * once, when the lazily built singleton is first requested, and rewritten in full after each
 * change. Typed getters parse the stored text and fall back to a default when a key is missing or,
 * for numbers, cannot be parsed. Plugin settings live under escaped composite keys so that names
 * containing dots stay separable, and plugin trust and start flags live under their own key
 * prefixes.
 */
package app.core.utilities;

import app.core.api.Api;
import app.core.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The user's preferences, kept in "preferences.properties" in the data folder. The file is read on
 * the first get() and written again on every set. Getters return their default while a value is
 * not stored.
 */
public class Pref {

	private static final String PLUGIN_SETTING_PREFIX = "plugin.setting.";
	private static final String PLUGIN_TRUSTED_PREFIX = "plugin.trusted.";
	private static final String PLUGIN_STARTED_PREFIX = "plugin.started.";

	private static Pref instance = null;

	/**
	 * The data folder is resolved, and created if missing, when the instance is built.
	 */
	private final File file = new File(Api.getBaseDir(), "preferences.properties");
	private final Properties props = new Properties();

	/**
	 * Synchronized so that concurrent first calls build only one instance and read the file only
	 * once.
	 */
	public static synchronized Pref get() {
		if (instance == null) {
			instance = new Pref();
		}
		return instance;
	}

	private Pref() {
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				// The failure is only logged and construction goes on, so getters answer their
				// defaults for whatever was not loaded.
				Logger.get().logError("Pref", "Cannot read " + file + ": " + e.getMessage());
			}
		}
	}

	// ---- storage helpers ----

	private String getString(String key, String def) {
		return props.getProperty(key, def);
	}

	private int getInt(String key, int def) {
		try {
			// The default also goes through text, so a missing key and a stored value are parsed
			// the same way. Trimming lets " 42 " give 42, while "abc" throws and returns def.
			return Integer.parseInt(props.getProperty(key, "" + def).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private boolean getBoolean(String key) {
		// A missing key reads as false; after trimming, "TRUE " also gives true, and any other
		// text gives false.
		return Boolean.parseBoolean(props.getProperty(key, "false").trim());
	}

	/**
	 * Every setter stores String.valueOf of the value, e.g. true becomes "true" and 4455 becomes
	 * "4455", then rewrites the whole file.
	 */
	private synchronized void set(String key, Object value) {
		props.setProperty(key, String.valueOf(value));
		save();
	}

	private synchronized void save() {
		// Overwrites the whole file. A write failure is only logged, so the in-memory value still
		// applies for the rest of this run.
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, "Preferences");
		} catch (IOException e) {
			Logger.get().logError("Pref", "Cannot write " + file + ": " + e.getMessage());
		}
	}

	/**
	 * Clears every stored value, so every getter answers its default again, and saves.
	 */
	public synchronized void resetToDefault() {
		props.clear();
		save();
	}

	// ---- general ----

	public int getPortWifi() { return getInt("portWifi", 12136); }
	public void setPortWifi(int port) { set("portWifi", port); }

	public int getPortUsb() { return getInt("portUsb", 12135); }
	public void setPortUsb(int port) { set("portUsb", port); }

	public String getLanguage() { return getString("language", "en"); }
	public void setLanguage(String languageTag) { set("language", languageTag); }

	public boolean shouldAutoCreateBackButtons() { return getBoolean("autoCreateBackButtons"); }
	public void setAutoCreateBackButtons(boolean value) { set("autoCreateBackButtons", value); }

	public boolean shouldShowButtonContentCounters() { return getBoolean("showContentCounters"); }
	public void setShowContentCounters(boolean value) { set("showContentCounters", value); }

	public boolean shouldShowCodesAsTags() { return getBoolean("showCodesAsTags"); }
	public void setShowCodesAsTags(boolean value) { set("showCodesAsTags", value); }

	public int getAutoNavigateWhenEditingMode() { return getInt("autoNavigateWhenEditingMode", 0); }
	public void setAutoNavigateWhenEditingMode(int mode) { set("autoNavigateWhenEditingMode", mode); }

	public int getHandleIncomingConnectionMode() { return getInt("handleIncomingConnectionMode", 0); }
	public void setHandleIncomingConnectionMode(int mode) { set("handleIncomingConnectionMode", mode); }

	public boolean isStartAtBoot() { return getBoolean("startAtBoot"); }
	public void setStartAtBoot(boolean value) { set("startAtBoot", value); }

	public boolean isStartAtBootMinimized() { return getBoolean("startAtBootMinimized"); }
	public void setStartAtBootMinimized(boolean value) { set("startAtBootMinimized", value); }

	public boolean isSkipFirewallCheck() { return getBoolean("skipFirewallCheck"); }
	public void setSkipFirewallCheck(boolean value) { set("skipFirewallCheck", value); }

	/** 0 is right, 1 is left. */
	public int getSettingsControlBarLocation() { return getInt("settingsControlBarLocation", 0); }
	public void setSettingsControlBarLocation(int location) { set("settingsControlBarLocation", location); }

	/** Only set by hand in the file. */
	public boolean isPlugTools() { return getBoolean("plugTools"); }

	/** Only set by hand in the file. */
	public boolean isDevTools() { return getBoolean("devTools"); }

	// ---- OBS ----

	public String getObsIp() { return getString("obsIp", "localhost"); }
	public void setObsIp(String ip) { set("obsIp", ip); }

	public int getObsPort() { return getInt("obsPort", 4455); }
	public void setObsPort(int port) { set("obsPort", port); }

	public String getObsPassword() { return getString("obsPassword", ""); }
	public void setObsPassword(String password) { set("obsPassword", password); }

	// ---- Twitch ----

	public String getTwitchAccessToken() { return getString("twitchAccessToken", ""); }
	public void setTwitchAccessToken(String token) { set("twitchAccessToken", token); }

	public String getTwitchChatToken() { return getString("twitchChatToken", ""); }
	public void setTwitchChatToken(String token) { set("twitchChatToken", token); }

	// ---- Philips Hue ----

	public String getHueConnectedBridges() { return getString("hueConnectedBridges", ""); }
	public void setHueConnectedBridges(String bridges) { set("hueConnectedBridges", bridges); }

	/**
	 * Has no setter in this class; it only returns what is already in the file.
	 */
	public String getHueBridgeIp() { return getString("hueBridgeIp", ""); }

	public String getHueBridgeName() { return getString("hueBridgeName", ""); }

	public boolean isHueUsed() { return getBoolean("hueUsed"); }
	public void setHueUsed(boolean used) { set("hueUsed", used); }

	// ---- plugins ----

	/**
	 * Returns the stored value of a plugin's setting, or null when it is not stored.
	 */
	public String getPluginSetting(String pluginName, String settingName) {
		// Unlike the other getters it has no default: a missing setting gives null.
		return props.getProperty(pluginSettingKey(pluginName, settingName));
	}

	public void setPluginSetting(String pluginName, String settingName, String value) {
		set(pluginSettingKey(pluginName, settingName), value);
	}

	/**
	 * Returns the names of all plugins that have at least one stored setting.
	 */
	public Set<String> getPluginNamesWithSettings() {
		Set<String> names = new TreeSet<>();
		// Recovers plugin names from the keys. For "plugin.setting.My%2EPlugin.volume", rest is
		// "My%2EPlugin.volume" and its first dot is at index 11, giving "My.Plugin". Because names
		// are escaped, the first dot is always the separator.
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(PLUGIN_SETTING_PREFIX)) {
				String rest = key.substring(PLUGIN_SETTING_PREFIX.length());
				int dot = rest.indexOf('.');
				// dot > 0 skips keys with no separator or an empty plugin name. The TreeSet drops
				// duplicate names and sorts them.
				if (dot > 0) names.add(unescape(rest.substring(0, dot)));
			}
		}
		return names;
	}

	/**
	 * Removes every stored setting of the plugin and saves.
	 */
	public synchronized void clearPluginSetting(String pluginName) {
		String prefix = PLUGIN_SETTING_PREFIX + escape(pluginName) + ".";
		// The trailing dot in prefix keeps clearing plugin "Cam" from removing the settings of
		// "Camera".
		props.keySet().removeIf(key -> ((String) key).startsWith(prefix));
		save();
	}

	public boolean isPluginTrusted(String pluginId) {
		return getBoolean(PLUGIN_TRUSTED_PREFIX + pluginId);
	}

	public synchronized void setPluginTrusted(String pluginId, boolean trusted) {
		// Untrusting removes the key instead of storing false; getBoolean reads a missing key as
		// false, so both give the same answer while the file stays smaller.
		if (trusted) {
			props.setProperty(PLUGIN_TRUSTED_PREFIX + pluginId, "true");
		} else {
			props.remove(PLUGIN_TRUSTED_PREFIX + pluginId);
		}
		save();
	}

	/**
	 * Records that the plugin with this id has been started.
	 */
	public void setPluginStarted(String pluginId) {
		set(PLUGIN_STARTED_PREFIX + pluginId, true);
	}

	/**
	 * Plugin and setting names are escaped so a "." inside a name cannot be mistaken for the
	 * separator between them.
	 */
	private static String pluginSettingKey(String pluginName, String settingName) {
		return PLUGIN_SETTING_PREFIX + escape(pluginName) + "." + escape(settingName);
	}

	private static String escape(String name) {
		// "%" is escaped first so the "%2E" made for dots is not escaped again, e.g. "a.b%"
		// becomes "a.b%25" and then "a%2Eb%25".
		return name.replace("%", "%25").replace(".", "%2E");
	}

	private static String unescape(String name) {
		// Undoes escape in reverse order: "%2E" first, then "%25". The escaped literal "a%252E"
		// contains no "%2E", so only the second step applies and it returns to "a%2E".
		return name.replace("%2E", ".").replace("%25", "%");
	}
}
