package app.integrations.hue;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import java.net.ServerSocket;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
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

	static void open(String key) {
		Label l = FxTest.onFx(() -> FxTest.findAll(MainStage.ref.getScene().getRoot(), Label.class,
				x -> x.getText().equals(Messages.getString(key)) && x.getParent().getParent() instanceof HBox).get(0));
		FxTest.click(l.getParent().getParent());
	}

	static void connect(String address, String expectKey) {
		FxTest.onFx(() -> {
			Window w = Window.getWindows().get(Window.getWindows().size() - 1);
			FxTest.findAll(w.getScene().getRoot(), TextField.class, t -> true).get(0).setText(address);
		});
		FxTest.press(Messages.getString("PhilipsHueConnectingStage.connect"));
		waitFor(Messages.getString(expectKey));
	}

	static void waitFor(String text) {
		for (int i = 0; i < 300 && !FxTest.showsText(text); i++) FxTest.sleep(50);
		assertTrue(FxTest.showsText(text), text);
	}

	@Test
	void pairListAndDisconnectABridge() throws Exception {
		String addr = "127.0.0.1:" + hue.getPort(), dead;
		try (ServerSocket s = new ServerSocket(0)) {
			dead = "127.0.0.1:" + s.getLocalPort();
		}
		open("Settings.option.philips_hue");
		FxTest.press(Messages.getString("SettingsFrame.Label_philips_hue_connect"));
		connect(addr, "PhilipsHueConnectingStage.press_link_button");
		hue.pressLinkButton();
		waitFor(Messages.getString("PhilipsHueConnectingStage.paired"));
		assertTrue(Pref.get().getHueConnectedBridges().matches("127\\.0\\.0\\.1:" + hue.getPort() + ";\\w+"));
		assertEquals(3, PhilipsHueApi.getBridgeForIp(addr).getLights().size());
		assertTrue(log.toString().contains("Loaded (2) scenes"));
		FxTest.waitUntil("stage closes", () -> Window.getWindows().size() == 1);

		open("Settings.option.info");
		open("Settings.option.philips_hue");
		assertTrue(FxTest.showsText(addr));
		FxTest.press(Messages.getString("SettingsFrame.Label_philips_hue_connect"));
		connect(addr, "PhilipsHueConnectingStage.already_connected");
		connect(dead, "PhilipsHueConnectingStage.unreachable");
		FxTest.closeWindowsExcept(MainStage.ref);

		FxTest.press(Messages.getString("SettingsFrame.disconnect_philips_hue"));
		assertFalse(FxTest.showsText(addr));
		assertEquals("", Pref.get().getHueConnectedBridges());
		assertTrue(PhilipsHueApi.bridges.isEmpty());
	}
}
