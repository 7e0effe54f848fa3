/*
 * Walks the Philips Hue settings section end to end against a HueBridgeStandIn server: pairing a
 * bridge, seeing it listed, refusing a repeat and an unreachable address, then disconnecting. The
 * main stage is shown once in setUp; each connection attempt goes through the stage opened by the
 * section's connect button, and the test checks the saved preference, PhilipsHueApi.bridges and
 * the log along with the visible text.
 */
package app.integrations.hue;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import java.net.ServerSocket;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import org.junit.jupiter.api.*;
import stubs.HueBridgeStandIn;

public class PhilipsHueSectionTest {
	static HueBridgeStandIn hue;
	static StringBuffer log;

	@BeforeAll
	static void setUp() throws Exception {
		FxTest.freshDataDir("hue-section");
		log = FxTest.captureLog();
		hue = HueBridgeStandIn.start(0, "stubs/hue-bridge.json", false);
		FxTest.onFx(() -> new MainStage().show());
	}

	/**
	 * Types the address into the first TextField of the newest window, the connect stage, presses
	 * connect and waits for the message under the given key.
	 */
	static void connect(String address, String expectKey) {
		FxTest.onFx(() -> {
			Window w = Window.getWindows().get(Window.getWindows().size() - 1);
			FxTest.findAll(w.getScene().getRoot(), TextField.class, t -> true).get(0).setText(address);
		});
		FxTest.press(Messages.getString("PhilipsHueConnectingStage.connect"));
		FxTest.waitForText(Messages.getString(expectKey));
	}

	@Test
	void pairListAndDisconnectABridge() throws Exception {
		String addr = "127.0.0.1:" + hue.getPort(), dead;
		// The port is bound and then closed, so nothing answers at dead.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = "127.0.0.1:" + s.getLocalPort();
		}
		FxTest.openSection(Messages.getString("Settings.option.philips_hue"));
		FxTest.press(Messages.getString("SettingsFrame.Label_philips_hue_connect"));
		// Pairing first asks for the link button; pressLinkButton on the server lets it finish and
		// the stage reports paired.
		connect(addr, "PhilipsHueConnectingStage.press_link_button");
		hue.pressLinkButton();
		FxTest.waitForText(Messages.getString("PhilipsHueConnectingStage.paired"));
		assertTrue(Pref.get().getHueConnectedBridges().matches("127\\.0\\.0\\.1:" + hue.getPort() + ";\\w+"));
		assertEquals(3, PhilipsHueApi.getBridgeForIp(addr).getLights().size());
		assertTrue(log.toString().contains("Loaded (2) scenes"));
		// The connect stage closes by itself after pairing, leaving only the main stage, and only
		// then is the address listed in the section.
		FxTest.waitUntil("stage closes", () -> Window.getWindows().size() == 1);
		assertTrue(FxTest.showsText(addr), "listed once the stage closes");
		FxTest.press(Messages.getString("SettingsFrame.Label_philips_hue_connect"));
		connect(addr, "PhilipsHueConnectingStage.already_connected");
		connect(dead, "PhilipsHueConnectingStage.unreachable");
		FxTest.closeWindowsExcept(MainStage.ref);

		// Disconnecting clears the listed address, the saved preference and the static bridges
		// list together.
		FxTest.press(Messages.getString("SettingsFrame.disconnect_philips_hue"));
		assertFalse(FxTest.showsText(addr));
		assertEquals("", Pref.get().getHueConnectedBridges());
		assertTrue(PhilipsHueApi.bridges.isEmpty());
	}
}
