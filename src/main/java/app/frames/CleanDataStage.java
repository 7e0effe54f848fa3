/*
 * Finds plug-in names that still have stored settings but no installed plug-in, and clears those
 * settings when the button is pressed. The constructor builds the list once. clean empties it,
 * disables the button and refits the window.
 */
package app.frames;

import app.core.utilities.Pref;
import app.sdk.Plugin;
import app.sdk.Sdk;

import java.util.TreeSet;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Lists the stored settings of plug-ins that are no longer installed and removes them on request.
 */
public class CleanDataStage extends TpStageTitleOnly {

	/**
	 * A sorted set, so the names show in order and each name appears once.
	 */
	private final TreeSet<String> leftovers = new TreeSet<>();
	private final Label message = new Label();
	private final Label names = new Label();
	private final Button cleanButton = new Button(Messages.getString("CleanData.btn_clean"));

	public CleanDataStage(Stage owner) {
		super(owner, Messages.getString("SettingsFrame.btn_clean_data"));

		leftovers.addAll(Pref.get().getPluginNamesWithSettings());
		for (Plugin plugin : Sdk.get().getPlugins()) {
			// For example, stored names {A, B, C} and installed plug-ins A and B leave {C}. A
			// plug-in marked removed is not subtracted, so its name stays listed.
			if (!plugin.isRemoved()) leftovers.remove(plugin.getName());
		}

		message.setWrapText(true);
		message.setMaxWidth(500);
		VBox box = new VBox(12, message, names);
		getContentContainer().getChildren().add(box);

		cleanButton.setOnAction(event -> clean());
		getActionsContainer().getChildren().add(cleanButton);

		if (leftovers.isEmpty()) {
			message.setText(Messages.getString("CleanData.msg_nothing_to_clean"));
			// The button is disabled when nothing is found.
			cleanButton.setDisable(true);
		} else {
			message.setText(Messages.getString("CleanData.msg_found"));
			names.setText(String.join("\n", leftovers));
		}
		resize();
	}

	/**
	 * Removes the stored settings of every listed plug-in and says how many were removed.
	 */
	private void clean() {
		for (String name : leftovers) {
			Pref.get().clearPluginSetting(name);
		}
		// Reads the count before the set is cleared on the next line; in the other order the
		// message would always show 0.
		message.setText(Messages.getString("CleanData.msg_removed") + " " + leftovers.size());
		leftovers.clear();
		names.setText("");
		cleanButton.setDisable(true);
		resize();
	}
}
