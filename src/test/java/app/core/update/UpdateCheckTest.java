/*
 * Tests AppCheckNewVersionAvailable against a local server from UpdateServerStandIn, both directly
 * through its callback and through the Info section's check button. serve writes updateCheckUrl
 * into advanced-settings.properties in the fresh data folder before each check, pointing at a
 * server or at a port nobody listens on; the captured log shows how failures were reported.
 */
package app.core.update;

import static app.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

import app.frames.Messages;
import app.mainscreen.MainStage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.*;

import stubs.UpdateServerStandIn;

/** The update check against the update-server stand-in, directly and through Info → Check for updates. */
public class UpdateCheckTest {
	static File dir;
	static StringBuffer log;

	@BeforeAll
	static void setUp() {
		dir = freshDataDir("update");
		log = captureLog();
	}

	/** Points updateCheckUrl at a stand-in serving the version at /v.json, or at a closed port when null. */
	static void serve(String version, String path) throws Exception {
		int port;
		// Binding port 0 and closing the socket at once leaves a port with nothing listening, so
		// the check cannot connect.
		if (version == null) {
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		} else {
			// The server answers only at the given path, so "/other.json" makes the request to
			// /v.json fail with HTTP 404.
			port = UpdateServerStandIn.start(0, path, version, "https://example.com/dl").getPort();
		}
		Files.writeString(new File(dir, "advanced-settings.properties").toPath(), "updateCheckUrl=http://127.0.0.1:" + port + "/v.json");
	}

	static String check(String version, String path) throws Exception {
		serve(version, path);
		CompletableFuture<String> r = new CompletableFuture<>();
		// The callback's three values are joined with spaces, the first telling whether a newer
		// version exists, then the version and link; the wait is bounded at 20 seconds.
		new AppCheckNewVersionAvailable((a, v, u) -> r.complete(a + " " + v + " " + u)).start();
		return r.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void reportsOnlyNewerVersions() throws Exception {
		assertEquals("true 4.4 https://example.com/dl", check("4.4", "/v.json"));
		assertTrue(check("4.10", "/v.json").startsWith("true"));
		assertTrue(check("4.3.0", "/v.json").startsWith("false"));
		// A 404 reports false with null version and link, and the status is logged.
		assertEquals("false null null", check("9.9", "/other.json"));
		assertTrue(log.toString().contains("HTTP status 404"));
	}

	@Test
	public void infoButtonShowsNotificationOrNoUpdate() throws Exception {
		onFx(() -> new MainStage().show());
		openSection(Messages.getString("Settings.option.info"));
		String button = Messages.getString("SettingsStage.button_label_check_for_update");

		serve("4.4", "/v.json");
		press(button);
		// The notification text is Update.new_version_text with {0} replaced by the version and
		// {1} by the link.
		waitForText(Messages.getString("Update.new_version_text").replace("{0}", "4.4").replace("{1}", "https://example.com/dl"));
		waitForText(Messages.getString("SettingsStage.msg_update_available_check_criteria"));
		closeWindowsExcept(MainStage.ref);

		// Against the closed port the section shows the "not available" message, logs the failed
		// address and shows no new-version notification.
		serve(null, null);
		press(button);
		waitForText(Messages.getString("SettingsStage.msg_update_not_available"));
		assertTrue(log.toString().contains("Cannot check for a new version at http://127.0.0.1:"));
		assertFalse(showsText(Messages.getString("Update.new_version_title")));
		closeWindowsExcept(MainStage.ref);
	}
}
