package app.core.update;

import app.core.MainJavaFXApp;
import app.core.logging.Logger;
import app.utils.SettingsUtil;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.json.JSONObject;

/**
 * Background check for a newer version: reads {"version", "url"} from the address in the advanced
 * setting "updateCheckUrl" and reports once to the listener whether that version is newer than the
 * running one. A failed check is logged and reported as not available.
 */
public class AppCheckNewVersionAvailable extends Thread {

	private static final String DEFAULT_URL = "https://example.com/app/version.json";

	public interface OnResultListener {
		void onResult(boolean isAvailable, String remoteVersion, String url);
	}

	private final OnResultListener listener;

	public AppCheckNewVersionAvailable(OnResultListener listener) {
		super("AppCheckNewVersionAvailable");
		setDaemon(true);
		this.listener = listener;
	}

	@Override
	public void run() {
		String address = SettingsUtil.getInstance().getSetting("updateCheckUrl", DEFAULT_URL);
		boolean available;
		String version;
		String url;
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(address)).timeout(Duration.ofSeconds(10)).GET().build();
			HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				throw new IOException("HTTP status " + response.statusCode());
			}
			JSONObject json = new JSONObject(response.body());
			String current = MainJavaFXApp.currentVersion.getUserFriendlyVersionString();
			version = json.getString("version");
			url = json.getString("url");
			available = isNewer(version, current);
			Logger.get().log("Update", "Remote version " + version + ", this version " + current + (available ? ": update available" : ": up to date"));
		} catch (Exception e) {
			Logger.get().logError("Update", "Cannot check for a new version at " + address + ": " + e);
			available = false;
			version = null;
			url = null;
		}
		listener.onResult(available, version, url);
	}

	/**
	 * Compares dot-separated numbers; missing parts count as 0.
	 */
	private static boolean isNewer(String remote, String current) {
		String[] r = remote.trim().split("\\.");
		String[] c = current.trim().split("\\.");
		for (int i = 0; i < Math.max(r.length, c.length); i++) {
			int a = i < r.length ? Integer.parseInt(r[i].trim()) : 0;
			int b = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}
}
