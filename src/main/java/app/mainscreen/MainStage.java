package app.mainscreen;

import app.frames.Messages;
import app.section.settings.SettingsView;
import app.utils.PubSub;

import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The main window. Its scene shows the settings view; {@link #ref} is the owner of popups and menus.
 */
public class MainStage extends Stage {

	public static MainStage ref;

	public MainStage() {
		ref = this;
		SettingsView view = new SettingsView();
		PubSub.get().register(view);

		Scene scene = new Scene(view, 1200, 800);
		scene.getStylesheets().addAll("main.css", "frames.css");
		setScene(scene);
		setTitle(Messages.getString("SettingsFrame.Screen_Title"));
	}
}
