package app.core.api.actions;

import app.sdk.Plugin;
import app.sdk.Sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of actions the installed plug-ins offer, as read from their entry files.
 */
public class ActionManagerV2 {

	private static ActionManagerV2 instance;

	private final ArrayList<Plugin.Action> actions = new ArrayList<>();

	private ActionManagerV2() {
		load();
	}

	public static synchronized ActionManagerV2 get() {
		if (instance == null) {
			instance = new ActionManagerV2();
		}
		return instance;
	}

	/**
	 * Rebuilds the offered actions from each installed plug-in that is not removed.
	 */
	public void load() {
		actions.clear();
		for (Plugin plugin : Sdk.get().getPlugins()) {
			if (plugin.isRemoved()) continue;
			actions.addAll(plugin.getActions());
		}
	}

	public List<Plugin.Action> getActions() {
		return actions;
	}
}
