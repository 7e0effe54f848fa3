package app.section.settings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.FxTest;
import app.frames.Messages;
import app.mainscreen.MainStage;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

/**
 * The settings screen as the program builds it: every menu item opens its section's controls.
 */
public class SettingsViewTest {

	@Test
	public void eachMenuItemOpensItsSection() {
		FxTest.freshDataDir("settings-view");
		FxTest.onFx(() -> new MainStage().show());
		SettingsView view = FxTest.onFx(() -> (SettingsView) MainStage.ref.getScene().getRoot());
		String[][] items = {
				{"Settings.option.info", "Info.label_java_version"},
				{"Settings.option.obs", "SettingsFrame.Label_OBS_websocket_port"},
				{"Settings.option.twitch", "SettingsFrame.Twitch_access_token"},
				{"Settings.option.philips_hue", "SettingsFrame.Label_philips_hue_connect"},
				{"Settings.option.general", "SettingsFrame.Label_Port"}};
		for (String[] item : items) {
			Label menuLabel = FxTest.onFx(() -> FxTest.findAll(view, Label.class,
					l -> l.getText().equals(Messages.getString(item[0])) && l.getParent().getParent() instanceof HBox).get(0));
			FxTest.click(menuLabel.getParent().getParent());
			assertTrue(FxTest.showsText(Messages.getString(item[1])), item[0] + " shows its controls");
		}
		assertFalse(FxTest.showsText("!"), "no missing message keys");
		FxTest.onFx(() -> MainStage.ref.hide());
	}
}
