package app.sdk;

import app.core.alert.TpPluginTrustPopup;
import app.core.api.Api;
import app.core.dynamicvar.DynamicVarManager;
import app.core.logging.Logger;
import app.frames.Messages;
import app.mainscreen.MainStage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the installed plug-ins (the folders under the data folder's "plugins" folder), starts them
 * and registers their states as plug-in groups of dynamic variables.
 */
public class Sdk {

	private static final String TAG = "Plugin System";
	private static Sdk instance;

	private final ArrayList<Plugin> plugins = new ArrayList<>();

	/**
	 * Loads every plug-in folder, sorted by folder name. Folders whose entry.tp is missing or
	 * invalid are logged and skipped.
	 */
	private Sdk() {
		File[] folders = new File(Api.getBaseDir(), "plugins").listFiles(File::isDirectory);
		if (folders == null) return;
		Arrays.sort(folders, Comparator.comparing(File::getName));
		for (File folder : folders) {
			try {
				plugins.add(new Plugin(folder));
			} catch (Exception e) {
				Logger.get().logError(TAG, "Skipping plug-in folder '" + folder.getName() + "': its entry.tp is missing or invalid (" + e.getMessage() + ")");
			}
		}
		Logger.get().log(TAG, "Loaded " + plugins.size() + " plug-in(s).");
	}

	public static synchronized Sdk get() {
		if (instance == null) {
			instance = new Sdk();
		}
		return instance;
	}

	public List<Plugin> getPlugins() {
		return plugins;
	}

	/**
	 * Starts each plug-in that has a start command: a trusted one at once, any other after the user
	 * answered its trust popup. Runs on the JavaFX thread.
	 */
	public void startPlugins() {
		for (Plugin plugin : plugins) {
			if (plugin.isRemoved() || !plugin.hasStartCommand()) continue;
			if (plugin.isTrusted()) {
				plugin.start();
				continue;
			}
			new TpPluginTrustPopup(MainStage.ref, plugin.getName(), Messages.getString("Plugin.msg_trust_question"), new TpPluginTrustPopup.OnResultListener() {
				@Override
				public void onTrustAlways() {
					plugin.allow(true);
					plugin.start();
				}

				@Override
				public void onTrustOnce() {
					plugin.start();
				}

				@Override
				public void onNoTrust() {
					Logger.get().log(TAG, "Plug-in '" + plugin.getName() + "' was not started because it is not trusted.");
				}
			}).show();
		}
	}

	/**
	 * Registers the group of each plug-in's states. Called by DynamicVarManager while it loads.
	 */
	public void loadDynamicVars() {
		for (Plugin plugin : plugins) {
			if (plugin.isRemoved()) continue;
			DynamicVarManager.get().registerPluginGroup(plugin.buildGroup());
		}
	}

	public boolean hasDirtyPlugin() {
		for (Plugin plugin : plugins) {
			if (plugin.isDirty()) return true;
		}
		return false;
	}

	/**
	 * Replaces the groups of the plug-ins whose entry.tp was reloaded and clears their flags.
	 */
	public void updateDynamicVars() {
		for (Plugin plugin : plugins) {
			if (!plugin.isDirty()) continue;
			DynamicVarManager.get().overwritePluginGroup(plugin.buildGroup());
			plugin.clearDirty();
		}
	}
}
