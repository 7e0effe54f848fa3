/*
 * Keeps one shared registry of dynamic variables in three group trees: root for built-in states,
 * pluginRoot for plug-in states and localRoot for local states. The first call to get() creates
 * the instance and runs load(), which has each integration, the value manager and the SDK register
 * their variables. replaceAllCodesWithVars expands $local{...} and $local2{...{...}} codes from a
 * LocalStates map, then has pluginRoot (when the plug-in prefix appears) and root format the text.
 * The menu methods build JavaFX context menus from the same trees, filtered by a
 * DynamicVarCriteria, and the lookup methods search those trees by code or id.
 */
package app.core.dynamicvar;

import app.core.api.ApiUtils;
import app.core.dynamicvar.DynamicVar.TagOptionListener;
import app.core.logging.Logger;
import app.core.objects.JsonDataStructure;
import app.core.objects.LocalStates;
import app.core.states.LocalStatesManager;
import app.frames.Messages;
import app.integrations.lightroom.Lightroom;
import app.integrations.obs.v2.Obs;
import app.integrations.photoshop.Photoshop;
import app.integrations.photoshop.PhotoshopTool;
import app.integrations.slobs.v2.StreamlabsOBS;
import app.integrations.twitch.TwitchApi;
import app.integrations.xsplit.XSplitApi;
import app.sdk.Plugin;
import app.sdk.Sdk;
import app.section.values.ValueManager;

import java.util.ArrayList;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class DynamicVarManager {

	/**
	 * Holds the built-in groups; it formats text last in replaceAllCodesWithVars and is searched
	 * first in getDynamicVarById.
	 */
	DynamicGroup root = new DynamicGroup("root");
	DynamicGroup pluginRoot = new DynamicGroup("pluginRoot");
	DynamicGroup localRoot = new DynamicGroup("localRoot");

	private static DynamicVarManager instance;

	private DynamicVarManager() {
	}

	/**
	 * Creation is locked, but load() runs outside the lock on the call that found no instance at
	 * entry, so the built-in registrations happen on first access.
	 */
	public static DynamicVarManager get() {
		if (instance == null) {
			synchronized (DynamicVarManager.class) {
				if (instance == null) {
					instance = new DynamicVarManager();
				}
			}

			if (instance != null) {
				instance.load();
			}
		}
		return instance;
	}

	/**
	 * Loads built-in dynamic variables/states.
	 */
	private void load() {
		// The returned instance is discarded; the call is made only so that it runs before the
		// integrations load.
		LocalStatesManager.get();

		Obs.loadDynamicVars();
		StreamlabsOBS.loadDynamicVars();
		Photoshop.loadDynamicVars();
		Lightroom.loadDynamicVars();
		TwitchApi.loadDynamicVars();
		XSplitApi.loadDynamicVars();
		ApiUtils.loadDynamicVars();

		ValueManager.get().loadDynamicVars();

		Sdk.get().loadDynamicVars();
	}

	public boolean register(DynamicVar dynamicVar) {
		return false;
	}

	/**
	 * Adds a dynamic group to the root unless one with the same name is already registered.
	 */
	public void register(DynamicGroup group) {
		if (!root.hasGroupWithName(group.getName())) {
			root.add(group);
		} else {
			Logger.get().logError("State System", "Cannot register the group '" + group.getName() + "' because it is already registered.");
		}
	}

	/**
	 * Unlike register, an existing group with the same name is removed first, so this never logs
	 * an error and the new group replaces the old one.
	 */
	public void registerOrUpdate(DynamicGroup group) {
		if (root.hasGroupWithName(group.getName())) {
			root.removeGroup(group.getName());
		}
		root.add(group);
	}

	public void registerPluginGroup(DynamicGroup pluginGroup) {
		if (!pluginRoot.hasGroupWithName(pluginGroup.getName())) {
			pluginRoot.add(pluginGroup);
		} else {
			Logger.get().logError("Plugin System", "Cannot register the plug-in group '" + pluginGroup.getName() + "' because it is already registered.");
		}
	}

	public void registerLocalGroup(DynamicGroup localGroup) {
		if (!localRoot.hasGroupWithName(localGroup.getName())) {
			localRoot.add(localGroup);
		} else {
			Logger.get().logError("State System", "Cannot register the local group '" + localGroup.getName() + "' because it is already registered.");
		}
	}

	/**
	 * Same replace-if-present rule as registerOrUpdate, applied to the plug-in tree.
	 */
	public void overwritePluginGroup(DynamicGroup pluginGroup) {
		if (pluginRoot.hasGroupWithName(pluginGroup.getName())) {
			pluginRoot.removeGroup(pluginGroup.getName());
		}
		pluginRoot.add(pluginGroup);
	}

	public void clearPluginGroups() {
		pluginRoot.clear();
	}

	/**
	 * retVal must not be null. Example: with count mapped to "5", "Score: $local{count}" becomes
	 * "Score: 5"; the full code "$local{count}" is looked up first, then the bare name "count". An
	 * unknown code is removed, and each replace call rewrites every copy of the code at once.
	 */
	public String replaceAllCodesWithVars(String retVal, LocalStates localStates) {
		if (retVal.contains("$local{") && (localStates != null)) {
			int locationLocalState = retVal.indexOf("$local{");
			while (locationLocalState > -1) {
				int locationEnd = retVal.indexOf("}", locationLocalState);
				if (locationEnd > -1) {
					String key = retVal.substring(locationLocalState, locationEnd + 1);

					String val = localStates.get(key);
					if (val == null) {
						val = localStates.get(key.replace("$local{", "").replace("}", ""));
					}
					if (val != null) {
						// If the value equals the code, writing it back would leave the same code
						// at the index the loop restarts from, and the loop would never end.
						if (key.equalsIgnoreCase(val)) {
							// avoid traps
							retVal = retVal.replace(key, "-");
						} else {
							retVal = retVal.replace(key, val);
						}
					} else {
						retVal = retVal.replace(key, "");
					}
				} else {
					// A "$local{" with no closing brace stops the scan and is left as it is.
					break;
				}
				// Searching again from the same index is right because the text there has just
				// been replaced.
				locationLocalState = retVal.indexOf("$local{", locationLocalState);
			}
		}

		// process the $local2
		if (retVal.contains("$local2{") && (localStates != null)) {
			int locationLocalState = retVal.indexOf("$local2{");
			while (locationLocalState > -1) {
				// The key ends at the first brace of "}}", so for "$local2{TwitchPollChoices{0}}"
				// it is "$local2{TwitchPollChoices{0}", the subkey is "TwitchPollChoices" and the
				// user value is "0".
				int locationEnd = retVal.indexOf("}}", locationLocalState);
				if (locationEnd > -1) {
					String key = retVal.substring(locationLocalState, locationEnd + 1);
					String subKey = getSubKeyFromLocal2Variable(key);

					switch (subKey) {
					case "TwitchPollChoices": {
						String userVal = getUserValueFromLocal2(key, subKey);
						String resultVal = TwitchApi.processLocalObject(localStates, subKey, userVal);
						// The full code is rebuilt here because the key lacks its final brace.
						String origin = "$local2{TwitchPollChoices{" + userVal + "}}";
						retVal = retVal.replace(origin, resultVal);

						break;
					}
					case "TwitchPredictionOutcomes": {
						String userVal = getUserValueFromLocal2(key, subKey);
						String resultVal = TwitchApi.processLocalObject(localStates, subKey, userVal);
						String origin = "$local2{TwitchPredictionOutcomes{" + userVal + "}}";
						retVal = retVal.replace(origin, resultVal);

						break;
					}

					default: {
						String userVal = getUserValueFromLocal2(key, subKey);
						String origin = key + "}";
						String resultVal = "NOT FOUND";

						// Example: "$local2{Poll{title}}" looks up the stored entry
						// "$local2{Poll{}}", parses it as JSON and replaces the code with the
						// value at path "title". The code becomes "NOT FOUND" when there is no
						// entry, the entry is blank or parsing fails.
						String dataString = localStates.get((key + "}").replace(userVal, ""));
						if ((dataString != null) && (!dataString.isBlank())) {
							try {
								JsonDataStructure data = JsonDataStructure.fromJsonString(dataString);
								if (data != null) {
									resultVal = data.getFromPath(userVal);
								}
							} catch (Exception e) {
								System.err.println("Error processing local plugin object: " + e.getMessage());
							}
						}
						retVal = retVal.replace(origin, resultVal);
					}
					}
				} else {
					break;
				}
				locationLocalState = retVal.indexOf("$local2{", locationLocalState + 1);
			}
		}

		// Plug-in codes are formatted only when the prefix is present; root formatting always runs
		// last on the result.
		if (retVal.contains(Plugin.CODE_PREFIX)) {
			retVal = pluginRoot.format(retVal);
		}
		return root.format(retVal);
	}

	/**
	 * Removes every brace, so a user value can never contain one; "$local2{Poll{title}" gives
	 * "title".
	 */
	private String getUserValueFromLocal2(String key, String subKey) {
		String result = key.replace("$local2{", "");
		result = result.replace(subKey, "");
		result = result.replace("{", "");
		result = result.replace("}", "");
		return result;
	}

	/**
	 * Returns the text between "$local2{" and the next brace, or "" when there is no inner brace,
	 * which sends the code to the default case.
	 */
	private String getSubKeyFromLocal2Variable(String key) {
		String subTypeRaw = key.replace("$local2{", "");
		int indx = subTypeRaw.indexOf("{");
		if (indx > -1) {
			return subTypeRaw.substring(0, indx);
		}

		return "";
	}

	/**
	 * Builds the menu in a fixed order: disabled internal title, local submenu (local groups, then
	 * a separator and the event groups), root entries, disabled external title, then plug-in
	 * entries. A category submenu is added only when addToMenu returns true.
	 */
	public void addMenus(DynamicVarCriteria criteria, ContextMenu popup, TagOptionListener listener, boolean shouldAddLocalStates,
			ArrayList<DynamicGroup> localEventsGroup) {
		popup.getItems().add(createTitleMenuItem(Messages.getString("TextFieldWithTag.title_internal_dynamic_text")));
		if (shouldAddLocalStates) {
			Menu local = new Menu(Messages.getString("LocalStates.menu_group_name"));

			for (DynamicGroup group : localRoot.getDynamicGroups()) {
				Menu catMenu = new Menu(group.getName());
				if (group.addToMenu(catMenu, listener, criteria)) {
					local.getItems().add(catMenu);
				}
			}
			if (localEventsGroup != null) {
				local.getItems().add(new SeparatorMenuItem());
				for (DynamicGroup group : localEventsGroup) {
					Menu catMenu = new Menu(group.getName());
					if (group.addToMenu(catMenu, listener, criteria)) {
						local.getItems().add(catMenu);
					}
				}
			}

			popup.getItems().add(local);
			popup.getItems().add(new SeparatorMenuItem()); // separator
		}
		addGroupToMenu(criteria, popup, root, listener);
		popup.getItems().add(createTitleMenuItem(Messages.getString("TextFieldWithTag.title_external_dynamic_text")));
		// Plug-in variables are refreshed before pluginRoot is walked, so any change the refresh
		// makes shows in this menu.
		if (Sdk.get().hasDirtyPlugin()) {
			Sdk.get().updateDynamicVars();
		}

		addGroupToMenu(criteria, popup, pluginRoot, listener);
	}

	public void getMenuStates(DynamicVarCriteria criteria, ContextMenu popup, TagOptionListener listener) {
		addGroupToMenu(criteria, popup, root, listener);
	}

	/**
	 * Unlike addMenus, this also lists localRoot's loose variables and takes no event groups.
	 */
	public void getMenuLocalStatesAndValues(DynamicVarCriteria criteria, ContextMenu popup, TagOptionListener listener) {
		Menu menuLocalStates = new Menu(Messages.getString("LocalStates.menu_group_name")); //$NON-NLS-1$
		for (DynamicGroup group : localRoot.getDynamicGroups()) {
			Menu catMenu = new Menu(group.getName());
			if (group.addToMenu(catMenu, listener, criteria)) {
				menuLocalStates.getItems().add(catMenu);
			}
		}
		for (DynamicVar var : localRoot.getDynamicVars()) {
			if (var.meetsCriteria(criteria)) {
				menuLocalStates.getItems().add(var.getMenuItem(listener));
			}
		}
		popup.getItems().add(menuLocalStates);
	}

	public void getMenuValues(DynamicVarCriteria criteria, ContextMenu popup, TagOptionListener listener) {
	}

	public void getMenuPluginStates(DynamicVarCriteria criteria, ContextMenu popup, TagOptionListener listener) {
		addGroupToMenu(criteria, popup, pluginRoot, listener);
	}

	public void getMenuTimeFunctions(DynamicVarCriteria criteria, ContextMenu popup, TagOptionListener listener) {
	}

	public void getMenuCustom(ContextMenu popup, TagOptionListener listener, DynamicVar var) {
		popup.getItems().add(var.getMenuItem(listener));
	}

	/**
	 * Disabled and upper-cased so it reads as a section header that cannot be chosen.
	 */
	private MenuItem createTitleMenuItem(String name) {
		MenuItem menuItem = new MenuItem();
		menuItem.setText(name.toUpperCase());
		menuItem.setDisable(true);
		return menuItem;
	}

	/**
	 * The root parameter hides the field of the same name; groups are listed before the tree's
	 * loose variables.
	 */
	private void addGroupToMenu(DynamicVarCriteria criteria, ContextMenu popup, DynamicGroup root, TagOptionListener listener) {
		for (DynamicGroup group : root.getDynamicGroups()) {
			Menu catMenu = new Menu(group.getName());
			if (group.addToMenu(catMenu, listener, criteria)) {
				popup.getItems().add(catMenu);
			}
		}

		for (DynamicVar var : root.getDynamicVars()) {
			if (var.meetsCriteria(criteria)) {
				popup.getItems().add(var.getMenuItem(listener));
			}
		}
	}

	/**
	 * The plug-in check comes first, so any code containing the plug-in prefix goes to pluginRoot
	 * even if it starts with "$local{".
	 */
	public DynamicVar getDynamicVarByCode(String dynamicVarCode) {
		if (dynamicVarCode.contains(Plugin.CODE_PREFIX)) {
			return pluginRoot.findDynamicVarByCode(dynamicVarCode);
		} else if (dynamicVarCode.startsWith("$local{")) {
			return localRoot.findDynamicVarByCode(dynamicVarCode);
		} else {
			return root.findDynamicVarByCode(dynamicVarCode);
		}
	}

	/**
	 * PhotoshopTool is the only class with a collection, and its static list itself is returned;
	 * any other class gets a new empty list.
	 */
	public ArrayList<?> getCollectionFrom(Class<?> cls) {
		if (cls == PhotoshopTool.class) {
			return PhotoshopTool.toolsList;
		}
		return new ArrayList<>();
	}

	/**
	 * Falls back to the given string when the class is not PhotoshopTool or no tool has that name.
	 */
	public Object getObjectFrom(Class<?> cls, String value) {
		if (cls == PhotoshopTool.class) {
			PhotoshopTool object = PhotoshopTool.getToolByName(value);
			if (object != null)
				return object;
		}
		return value;
	}

	/**
	 * The button state variable is matched first, ignoring case; then root, localRoot and
	 * pluginRoot are tried in turn, and null means no tree has the id.
	 */
	public DynamicVar getDynamicVarById(String varId) {
		if (varId.equalsIgnoreCase(DynamicVar.ButtonStateVar.getId())) {
			return DynamicVar.ButtonStateVar;
		}

		DynamicVar var = root.findDynamicVarById(varId);
		if (var == null) {
			var = localRoot.findDynamicVarById(varId);
		}
		if (var == null) {
			var = pluginRoot.findDynamicVarById(varId);
		}
		return var;
	}

	public DynamicGroup getLocalStatesRoot() {
		return localRoot;
	}

	/**
	 * Only the built-in root tree is searched.
	 */
	public DynamicVar getDynamicVarByCodePrefixAndPostfix(String prefix, String postfix) {
		return root.findDynamicVarByCodePrefixAndPostfix(prefix, postfix);
	}
}
