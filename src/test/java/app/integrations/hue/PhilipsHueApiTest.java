/*
 * Tests PhilipsHueApi's loading, group state capture and bridge list against a HueBridgeStandIn
 * server built from stubs/hue-bridge.json. Saved bridges live in Pref as "address;username"
 * entries joined by '|', and load or loadHueEntities rebuild the static bridges list from that
 * string, so each test sets the preference first. user asks the server for a new username through
 * PhilipsHueConnectingStage.requestUsername, and dead is an address whose port was bound and
 * closed so nothing answers there.
 */
package app.integrations.hue;

import static app.integrations.hue.PhilipsHueApi.*;
import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.utilities.Pref;
import app.utils.HttpUtils;
import java.io.IOException;
import java.net.ServerSocket;
import org.json.JSONObject;
import org.junit.jupiter.api.*;
import stubs.HueBridgeStandIn;

public class PhilipsHueApiTest {
	static HueBridgeStandIn hue;
	static String addr, dead;
	static StringBuffer log;

	@BeforeAll
	static void setUp() throws IOException {
		FxTest.freshDataDir("hue-api");
		log = FxTest.captureLog();
		hue = HueBridgeStandIn.start(0, "stubs/hue-bridge.json", true);
		addr = "127.0.0.1:" + hue.getPort();
		try (ServerSocket s = new ServerSocket(0)) {
			dead = "localhost:" + s.getLocalPort();
		}
	}

	@AfterAll
	static void tearDown() {
		hue.stop();
	}

	static PhilipsHueBridge bridge(String ip, String user) {
		PhilipsHueBridge b = new PhilipsHueBridge();
		b.setIp(ip);
		b.setUsername(user);
		return b;
	}

	static String user() throws IOException {
		return PhilipsHueConnectingStage.requestUsername(bridge(addr, ""));
	}

	@Test
	void startLoadsSavedBridgesSorted() throws IOException {
		Pref.get().setHueConnectedBridges(addr + ";" + user() + "|localhost:" + hue.getPort() + ";" + user());
		PhilipsHueApi.load(null);
		assertEquals(2, bridges.size());
		for (PhilipsHueBridge b : bridges) {
			assertEquals("[bedside lamp, Ceiling, Desk lamp]", b.getLights().toString());
			assertEquals("[kitchen, Living room]", b.getRooms().toString());
			assertEquals("[accent, Desk area]", b.getZones().toString());
			assertEquals(2, b.getScenes().size());
		}
		assertEquals("localhost:" + hue.getPort(), bridges.get(1).getIp());
		// getSourceFromId finds the light, room or zone with that id across loaded bridges; an
		// unknown id gives null.
		assertEquals(HueSource.SOURCE_TYPE_LIGHT, getSourceFromId("1").sourceType);
		assertEquals(HueSource.SOURCE_TYPE_ROOM, getSourceFromId("4").sourceType);
		assertEquals(HueSource.SOURCE_TYPE_ZONE, getSourceFromId("5").sourceType);
		assertNull(getSourceFromId("3x"));
		assertTrue(log.toString().contains("Loaded (3) lights"));
		// A successful load marks Hue as used both in Pref and in isUsed.
		assertTrue(Pref.get().isHueUsed() && isUsed.get());
	}

	@Test
	void unknownUserOrDeadBridgeLoadsNothingAndLogs() {
		// An unknown username and an unreachable address still yield two bridges, both empty, with
		// each failure logged instead of thrown.
		Pref.get().setHueConnectedBridges(addr + ";nobody|" + dead + ";x");
		assertDoesNotThrow(PhilipsHueApi::loadHueEntities);
		assertEquals(2, bridges.size());
		for (PhilipsHueBridge b : bridges)
			assertEquals(0, b.getLights().size() + b.getRooms().size() + b.getZones().size() + b.getScenes().size());
		assertTrue(log.toString().contains("unauthorized user"));
		assertTrue(log.toString().contains("(" + dead + ") cannot be parsed"));
	}

	@Test
	void groupStateIsCapturedAndRestored() throws IOException {
		PhilipsHueBridge b = bridge(addr, user());
		// The captured state is a JSON object keyed by light id, here two lights, each with on,
		// bri, hue, sat and transitiontime 0.
		String saved = getStateStringOfGroup(b, "1");
		assertTrue(new JSONObject("{on:true,bri:200,hue:8000,sat:140,transitiontime:0}").similar(new JSONObject(saved).get("1")));
		assertEquals(2, new JSONObject(saved).length());
		for (String id : new String[] {"1", "2"})
			HttpUtils.doPutRequest(getSetLightStateUrl(b, id), "{\"on\":true,\"bri\":1,\"hue\":0,\"sat\":0}");
		// Each saved light state is sent back with transitiontime 7, as the log shows, and the
		// group then reads back equal to the saved state.
		setStateOfGroup(b, "1", saved, 7);
		assertTrue(new JSONObject(saved).similar(new JSONObject(getStateStringOfGroup(b, "1"))));
		assertTrue(log.toString().matches("(?s).*light: 2 with state: \\{[^}]*\"transitiontime\":7.*"));
	}

	@Test
	void bridgeListRules() {
		bridges.clear();
		addBridge(bridge("127.0.0.1:1", "u1"));
		assertTrue(addBridge(bridge("LOCALHOST:1", "u2")));
		saveBridges();
		assertEquals("127.0.0.1:1;u1|LOCALHOST:1;u2", Pref.get().getHueConnectedBridges());
		// Entries lacking an address or username part ("junk", the empty piece, ";u3") are skipped
		// on load while valid ones keep their order.
		Pref.get().setHueConnectedBridges("127.0.0.1:1;u1|junk||;u3|LOCALHOST:1;u2");
		loadHueEntities();
		assertEquals("[127.0.0.1:1;u1, LOCALHOST:1;u2]", bridges.toString());
		// The address comparison ignores case, so localhost:1 matches LOCALHOST:1: addBridge
		// refuses it, and removeBridgeWithIp removes it and saves the shortened list to Pref.
		assertFalse(addBridge(bridge("localhost:1", "u4")), "same address");
		removeBridgeWithIp("localhost:1");
		assertEquals("[127.0.0.1:1;u1]", bridges.toString());
		assertEquals("127.0.0.1:1;u1", Pref.get().getHueConnectedBridges());

		HueSource b = new HueSource("1", "b", "", 1), a = new HueSource("2", "A", "", 1);
		assertTrue(b.compareTo(a) > 0 && a.compareTo(b) < 0);
		assertEquals(0, new HueSource("3", "", "", 1).compareTo(a));
		// The type lookup ignores case: ZONE gives 3, room gives 2, and any other string gives 1.
		assertEquals(3, HueSource.getSourceTypeByString("ZONE"));
		assertEquals(2, HueSource.getSourceTypeByString("room"));
		assertEquals(1, HueSource.getSourceTypeByString("other"));
	}
}
