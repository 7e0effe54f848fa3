package app.integrations.obs.v2;

import static app.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

import app.core.dynamicvar.DynamicVarManager;
import app.core.utilities.Pref;
import app.core.views.PasswordFieldExtended;
import app.frames.Messages;
import app.mainscreen.MainStage;

import java.net.ServerSocket;

import org.junit.jupiter.api.*;

import stubs.ObsWebSocketStandIn;

/** The OBS connection against the obs-websocket stand-in: start, saves in the OBS section, failures. */
public class ObsTest {
	static StringBuffer log;
	static ObsWebSocketStandIn withPw, noPw;

	@BeforeAll
	static void setUp() throws Exception {
		freshDataDir("obs");
		log = captureLog();
		withPw = ObsWebSocketStandIn.start(0, "secret");
		noPw = ObsWebSocketStandIn.start(0, null);
	}

	@BeforeEach
	void ip() {
		Pref.get().setObsIp("127.0.0.1");
	}

	static void waitConnected(boolean b) {
		// obs_connected holds the text "true" or "false", so the boolean is compared as a string.
		waitUntil("connected " + b, () -> DynamicVarManager.get().getDynamicVarById("obs_connected").getValue().equals("" + b));
	}

	static int count(String part) {
		// Splitting with limit -1 keeps a trailing empty piece, so the count is right even when
		// the log ends with the text: "a X b X" splits into 3 pieces, giving 2.
		return log.toString().split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void connectsThenSavedPasswordsReconnect() {
		Pref.get().setObsPort(withPw.getPort());
		Pref.get().setObsPassword("secret");
		// Baseline count, since the shared log may already hold earlier connections.
		int ids = count("Identified client");
		Obs.get().cleanAndReconnect();
		waitConnected(true);
		assertEquals(ids + 1, count("Identified client"));

		onFx(() -> new MainStage().show());
		openSection(Messages.getString("Settings.option.obs"));
		PasswordFieldExtended pw = onFx(() -> findAll(MainStage.ref.getScene().getRoot(), PasswordFieldExtended.class, p -> true).get(0));
		// The OBS section's password field shows the saved password.
		assertEquals("secret", onFx(() -> pw.textProperty().get()));

		onFx(() -> pw.setText("wrong"));
		press("Save");
		// A wrong password saved from the section makes the server refuse with close code 4009;
		// the connection drops and the wrong password is still stored.
		waitUntil("refused", () -> log.toString().contains("code 4009"));
		assertEquals(1, count("Refused client"));
		waitConnected(false);
		assertEquals("wrong", Pref.get().getObsPassword());

		onFx(() -> pw.setText("secret"));
		press("Save");
		waitConnected(true);
		assertEquals(ids + 2, count("Identified client"));
		onFx(() -> MainStage.ref.hide());
	}

	@Test
	public void nothingListeningIsLoggedAndNoPasswordConnectsToLocalhost() throws Exception {
		// Bound and closed at once, so nothing listens on this port and the failure is logged.
		int free;
		try (ServerSocket s = new ServerSocket(0)) {
			free = s.getLocalPort();
		}
		Pref.get().setObsPort(free);
		Pref.get().setObsPassword("");
		assertDoesNotThrow(() -> Obs.get().cleanAndReconnect());
		waitUntil("logged", () -> log.toString().contains("Cannot connect to ws://127.0.0.1:" + free));
		waitConnected(false);

		Pref.get().setObsPort(noPw.getPort());
		// An empty IP still connects to the server on 127.0.0.1.
		Pref.get().setObsIp("");
		Obs.get().cleanAndReconnect();
		waitConnected(true);

		Pref.get().setObsIp("192.0.2.10");
		Obs.get().cleanAndReconnect();
		waitConnected(true);
		// The remote address is ignored and the connection still reaches the local server.
		assertFalse(log.toString().contains("192.0.2.10"), "a free user's remote address is not used");
	}
}
