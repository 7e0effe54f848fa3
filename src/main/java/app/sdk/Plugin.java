package app.sdk;

import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.utils.OSUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One installed plug-in: a folder under the data folder's "plugins" folder whose entry.tp (JSON)
 * describes its id, name, optional start command, settings, states and actions. It runs the start
 * command as a process in its folder and keeps the values of its settings in the preferences under
 * its name.
 */
public class Plugin {

	/** Start of the codes of plug-in states: "$plugin{<pluginId>.<stateId>}". */
	public static final String CODE_PREFIX = "$plugin{";

	private static final String TAG = "Plugin";
	private static final String ENTRY_FILE = "entry.tp";

	private final File folder;
	private String id;
	private String name;
	private String startCmd;
	private final ArrayList<Setting> settings = new ArrayList<>();
	private final ArrayList<State> states = new ArrayList<>();
	private final ArrayList<Action> actions = new ArrayList<>();
	private Process process = null;
	private boolean removed = false;
	private boolean dirty = false;

	/**
	 * Reads the plug-in from the entry.tp in the given folder.
	 *
	 * @throws IOException when entry.tp cannot be read; an org.json JSONException when it is not
	 *                     valid
	 */
	public Plugin(File folder) throws IOException {
		this.folder = folder;
		readEntryFile();
	}

	/**
	 * Parses entry.tp and replaces the id, name, start command, settings, states and actions. Nothing
	 * changes when the file cannot be read or parsed.
	 */
	private void readEntryFile() throws IOException {
		JSONObject entry = new JSONObject(Files.readString(new File(folder, ENTRY_FILE).toPath()));
		String newId = entry.getString("id");
		String newName = entry.getString("name");
		ArrayList<Setting> newSettings = new ArrayList<>();
		JSONArray arr = entry.optJSONArray("settings", new JSONArray());
		for (int i = 0; i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			String settingName = s.getString("name");
			Setting setting = new Setting(settingName, s.optString("type", "text"), s.optString("default", ""), s.optBoolean("readOnly", false));
			String stored = Pref.get().getPluginSetting(newName, settingName);
			if (stored != null) setting.setValue(stored);
			newSettings.add(setting);
		}
		ArrayList<State> newStates = new ArrayList<>();
		arr = entry.optJSONArray("states", new JSONArray());
		for (int i = 0; i < arr.length(); i++) {
			JSONObject s = arr.getJSONObject(i);
			newStates.add(new State(s.getString("id"), s.optString("desc", ""), s.optString("default", "")));
		}
		ArrayList<Action> newActions = new ArrayList<>();
		arr = entry.optJSONArray("actions", new JSONArray());
		for (int i = 0; i < arr.length(); i++) {
			JSONObject a = arr.getJSONObject(i);
			newActions.add(new Action(newId, a.getString("id"), a.optString("name", "")));
		}

		id = newId;
		name = newName;
		startCmd = entry.optString("plugin_start_cmd", "");
		settings.clear();
		settings.addAll(newSettings);
		states.clear();
		states.addAll(newStates);
		actions.clear();
		actions.addAll(newActions);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isRemoved() {
		return removed;
	}

	/**
	 * The settings whose values the plug-in's settings section edits.
	 */
	public ArrayList<Setting> getSettings() {
		return settings;
	}

	public List<Action> getActions() {
		return actions;
	}

	boolean hasStartCommand() {
		return !startCmd.isBlank();
	}

	boolean isDirty() {
		return dirty;
	}

	void clearDirty() {
		dirty = false;
	}

	public boolean isTrusted() {
		return Pref.get().isPluginTrusted(id);
	}

	/**
	 * Stores whether the plug-in is trusted to start without asking.
	 */
	public void allow(boolean trusted) {
		Pref.get().setPluginTrusted(id, trusted);
	}

	/**
	 * Runs the start command through the system shell in the plug-in folder, unless it is running.
	 */
	public void start() {
		if (!hasStartCommand() || (process != null && process.isAlive())) return;
		ProcessBuilder pb = OSUtils.isWindowsOs()
				? new ProcessBuilder("cmd", "/c", startCmd)
				: new ProcessBuilder("sh", "-c", startCmd);
		pb.directory(folder);
		pb.inheritIO();
		try {
			process = pb.start();
			Logger.get().log(TAG, "Started plug-in '" + name + "' (pid " + process.pid() + "): " + startCmd);
		} catch (IOException e) {
			Logger.get().logError(TAG, "Cannot start plug-in '" + name + "': " + e.getMessage());
		}
	}

	/**
	 * Asks the plug-in's process and the processes it started to end.
	 */
	public void stop() {
		endProcess(false, "Stopped plug-in '" + name + "'.");
	}

	/**
	 * Kills the plug-in's process and the processes it started at once, and forgets it.
	 */
	public void detachProcess() {
		endProcess(true, "Killed and detached the process of plug-in '" + name + "'.");
	}

	/**
	 * Ends the process and the processes it started, at once when forcibly, logs and forgets it.
	 */
	private void endProcess(boolean forcibly, String logMessage) {
		if (process == null) return;
		List<ProcessHandle> children = process.descendants().toList();
		Consumer<ProcessHandle> end = forcibly ? ProcessHandle::destroyForcibly : ProcessHandle::destroy;
		end.accept(process.toHandle());
		children.forEach(end);
		Logger.get().log(TAG, logMessage);
		process = null;
	}

	/**
	 * Marks the plug-in as removed, takes its group out of the dynamic variables and deletes its
	 * folder.
	 */
	public void remove() {
		removed = true;
		DynamicVarManager.get().clearPluginGroups();
		Sdk.get().loadDynamicVars();
		try (Stream<Path> paths = Files.walk(folder.toPath())) {
			for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(p);
			}
			Logger.get().log(TAG, "Removed plug-in '" + name + "' and deleted " + folder);
		} catch (IOException e) {
			Logger.get().logError(TAG, "Cannot delete the folder of plug-in '" + name + "': " + e.getMessage());
		}
	}

	/**
	 * Reads entry.tp again and marks the plug-in dirty so its states are registered anew.
	 */
	public void reloadFromEntryFile() {
		try {
			readEntryFile();
			dirty = true;
			Logger.get().log(TAG, "Reloaded entry.tp of plug-in '" + name + "'.");
		} catch (Exception e) {
			Logger.get().logError(TAG, "Cannot reload entry.tp of plug-in '" + name + "': " + e.getMessage());
		}
	}

	/**
	 * Sets every setting back to its entry default and stores it.
	 */
	public void resetSettingsToDefault() {
		for (Setting setting : settings) {
			setting.setValue(setting.getDefaultValue());
			Pref.get().setPluginSetting(name, setting.getName(), setting.getDefaultValue());
		}
	}

	/**
	 * Builds the group of the plug-in's states, named after the plug-in. Each state is a text
	 * variable with id "<pluginId>.<stateId>" and code CODE_PREFIX + "<pluginId>.<stateId>}".
	 */
	DynamicGroup buildGroup() {
		DynamicGroup group = new DynamicGroup(name);
		for (State state : states) {
			String varId = id + "." + state.id();
			group.add(new DynamicVar(varId, state.desc(), CODE_PREFIX + varId + "}", DynamicVar.ValueType.TEXT, state::value));
		}
		return group;
	}

	/**
	 * One setting of the plug-in: its entry description and its current value.
	 */
	public static class Setting {
		private final String name;
		private final String type;
		private final String defaultValue;
		private final boolean readOnly;
		private String value;

		Setting(String name, String type, String defaultValue, boolean readOnly) {
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
			this.readOnly = readOnly;
			this.value = defaultValue;
		}

		public String getName() {
			return name;
		}

		/** "text" or "number". */
		public String getType() {
			return type;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/** A state of the plug-in; its value is its entry default. */
	private record State(String id, String desc, String value) {
	}

	/** An action the plug-in offers. */
	public record Action(String pluginId, String id, String name) {
	}
}
