package app.core.update;

import app.core.alert.TpPopup;
import app.core.logging.Logger;
import app.frames.Messages;
import app.frames.TpStageTitleOnly;
import app.mainscreen.MainStage;

import javafx.application.Platform;

/**
 * Tells the user that a newer version of the app is available, in a popup on the FX thread.
 */
public class AppUpdater {

	private static AppUpdater instance;

	private AppUpdater() {
	}

	public static synchronized AppUpdater get() {
		if (instance == null) {
			instance = new AppUpdater();
		}
		return instance;
	}

	/**
	 * Logs and shows that the given version can be had at the given address.
	 */
	public void createNewVersionNotification(String version, String url) {
		Logger.get().log("Update", "Version " + version + " is available at " + url);
		String text = Messages.getString("Update.new_version_text").replace("{0}", version).replace("{1}", url);
		Platform.runLater(() -> new TpPopup(MainStage.ref, Messages.getString("Update.new_version_title"), text,
				TpStageTitleOnly.TpPopupSeverity.NORMAL).show());
	}
}
