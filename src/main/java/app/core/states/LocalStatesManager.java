package app.core.states;

import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.frames.Messages;

/**
 * Registers the local states the app knows as local dynamic variables. Their values come from
 * the LocalStates of an event when codes are replaced, so the variables themselves read "".
 */
public class LocalStatesManager {

	private static LocalStatesManager instance;

	private LocalStatesManager() {
	}

	/**
	 * Creates the manager on first use and registers its local groups. The instance is assigned
	 * before registering, because DynamicVarManager.get() may load and call back into get().
	 */
	public static synchronized LocalStatesManager get() {
		if (instance == null) {
			instance = new LocalStatesManager();
			instance.registerLocalGroups();
		}
		return instance;
	}

	/**
	 * The Twitch event states whose JSON arrays TwitchApi.processLocalObject reads.
	 */
	private void registerLocalGroups() {
		DynamicGroup twitch = new DynamicGroup("Twitch");
		twitch.add(new DynamicVar("TwitchPollChoices", Messages.getString("LocalStatesManager.twitch_poll_choices"),
				"$local{TwitchPollChoices}", DynamicVar.ValueType.TEXT, () -> ""));
		twitch.add(new DynamicVar("TwitchPredictionOutcomes", Messages.getString("LocalStatesManager.twitch_prediction_outcomes"),
				"$local{TwitchPredictionOutcomes}", DynamicVar.ValueType.TEXT, () -> ""));
		DynamicVarManager.get().registerLocalGroup(twitch);
	}
}
