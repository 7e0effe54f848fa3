package app.section.settings.interfaces;

import app.integrations.twitch.TwitchCustomRewardModel;

/**
 * Receives the outcome of the custom reward editor.
 */
public interface CustomRewardEditorHandler {

	void onNewCustomReward(TwitchCustomRewardModel reward);

	void onCustomRewardEdited(TwitchCustomRewardModel reward);

	void onCancel();
}
