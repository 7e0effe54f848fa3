package app.core;

import app.core.async.ResultListener;
import app.core.dynamicvar.DynamicVarManager;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.obs.v2.Obs;
import app.integrations.twitch.TwitchApi;
import app.mainscreen.MainStage;
import app.sdk.Plugin;
import app.sdk.Sdk;
import app.utils.Tools;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Start of the app: opens the main window, starts the plugins and loads the integrations on a
 * background thread so network work never blocks the window.
 */
public class MainJavaFXApp extends Application {

	public static Version currentVersion = new Version("4.3");
	public static boolean isCustomBuild = false;

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) {
		MainStage stage = new MainStage();
		if (getParameters().getRaw().contains(Tools.START_MINIMIZED_FLAG)) {
			stage.setIconified(true);
		}
		stage.show();

		Sdk.get().startPlugins();

		Thread loader = new Thread(MainJavaFXApp::loadIntegrations, "integration-loader");
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Stops the started plug-in processes when the program exits.
	 */
	@Override
	public void stop() {
		Sdk.get().getPlugins().forEach(Plugin::stop);
	}

	/**
	 * Loads everything that may reach the network. Runs off the FX thread.
	 */
	private static void loadIntegrations() {
		PhilipsHueApi.load(MainStage.ref);
		DynamicVarManager.get();
		Obs.get().cleanAndReconnect();
		if (!Pref.get().getTwitchAccessToken().isBlank()) {
			TwitchApi.updateCustomRewards(new ResultListener() {
				@Override
				public void onSuccess(Object object) {
					Logger.get().log("Twitch", "Loaded " + TwitchApi.getCustomRewards().size() + " custom rewards");
				}

				@Override
				public void onFailed(int code, String message, Object object) {
					Logger.get().logError("Twitch", "Loading custom rewards failed (" + code + "): " + message);
				}
			});
		}
	}

	/**
	 * Version of the app as shown to the user.
	 */
	public static class Version {
		private final String version;

		public Version(String v) {
			this.version = v;
		}

		public String getUserFriendlyVersionString() {
			return version;
		}
	}
}
