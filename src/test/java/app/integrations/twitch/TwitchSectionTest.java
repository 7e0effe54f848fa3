/*
 * Runs the whole application against a local TwitchStandIn HTTP server and checks the Twitch
 * section: rewards listed by the start sync, and creating, pausing, disabling, editing and
 * removing rewards through each row's menu. It also covers the error popups for a missing token
 * and a blank title, and the Request buttons. setUp points twitchApiUrl at the server, seeds one
 * reward, launches the app and waits for the sync log line before opening the section. All tests
 * share that running app and server, so the MethodName order t1 to t5 matters: t2 removes the
 * "Wave" made in t1, and t3 removes "Hydrate" before t4 reads the first reward.
 */
package app.integrations.twitch;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.MainJavaFXApp;
import app.core.utilities.Pref;
import app.mainscreen.MainStage;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import javafx.application.Application;
import javafx.scene.Parent;
import javafx.scene.control.*;
import javafx.scene.layout.HBox;
import javafx.stage.Window;
import org.junit.jupiter.api.*;
import stubs.TwitchStandIn;

/** The started program's Twitch section against the stand-in. */
@TestMethodOrder(MethodOrderer.MethodName.class)
public class TwitchSectionTest {
	/**
	 * Captured log text; setUp polls it for the sync line and t5 reads the opened websites from
	 * it.
	 */
	static StringBuffer log;

	@BeforeAll
	static void setUp() throws Exception {
		// Written before launch so the app reads the server URL at startup; port 0 lets the server
		// pick a free port, whose number goes into the URL.
		Files.writeString(FxTest.freshDataDir("twitch-section").toPath().resolve("advanced-settings.properties"),
				"twitchApiUrl=http://127.0.0.1:" + TwitchStandIn.start(0).getPort());
		Pref.get().setTwitchAccessToken("tok");
		// Creates "Hydrate" with cost 5 on the server before the app starts, so the start sync
		// finds exactly one reward and logs "Loaded 1 custom rewards".
		TwitchApiTest.call(l -> TwitchApi.sendNewCustomRewardToTwitch(TwitchApiTest.reward("Hydrate", 5), l));
		log = FxTest.captureLog();
		// Application.launch blocks until the app exits, so it runs on its own thread while this
		// thread polls MainStage.ref every 50 ms.
		new Thread(() -> Application.launch(MainJavaFXApp.class)).start();
		while (MainStage.ref == null) Thread.sleep(50);
		FxTest.waitUntil("start sync", () -> log.toString().contains("Loaded 1 custom rewards"));
		FxTest.openSection("Twitch");
	}

	static Parent root() {
		return MainStage.ref.getScene().getRoot();
	}

	/**
	 * A reward row is an HBox with five children whose second child is a Label holding the title;
	 * returns every match, or an empty list.
	 */
	static List<HBox> rows(String title) {
		return FxTest.findAll(root(), HBox.class, h -> h.getChildren().size() == 5
				&& h.getChildren().get(1) instanceof Label l && title.equals(l.getText()));
	}

	static void see(String want) {
		// Uses only the first word of want as the title, then compares want with the row's Label
		// texts joined by spaces plus characters 15 to 21 of the fourth child's style; "Hydrate 5
		// CP Enabled#4CAF50" is the labels "Hydrate 5 CP Enabled" followed by the seven style
		// characters "#4CAF50".
		FxTest.waitUntil(want, () -> rows(want.split(" ")[0]).stream().anyMatch(h -> want.equals(h.getChildren().stream()
				.filter(n -> n instanceof Label).map(n -> ((Label) n).getText()).collect(Collectors.joining(" "))
				+ ((Label) h.getChildren().get(3)).getStyle().substring(15, 22))));
	}

	static List<TextField> editor(Runnable open) {
		open.run();
		FxTest.waitForLabeled(Label.class, "Cost");
		// The editor is taken to be the last window in Window.getWindows(); tests read index 1 as
		// the title field and index 3 as the cost field.
		return FxTest.onFx(() -> FxTest.findAll(Window.getWindows().stream().reduce((a, b) -> b).get().getScene().getRoot(), TextField.class, t -> true));
	}

	static Runnable menu(String title, String item) {
		// Fires the fifth child of the first row with that title, then hides the context menu it
		// opened and fires the item whose text equals item; any absent row, menu or item throws
		// from get().
		return () -> FxTest.onFx(() -> {
			((Button) rows(title).get(0).getChildren().get(4)).fire();
			ContextMenu m = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu).findFirst().get();
			m.hide();
			m.getItems().stream().filter(i -> item.equals(i.getText())).findFirst().get().fire();
		});
	}

	static void popup(String title, String msg) {
		FxTest.waitForLabeled(Label.class, title);
		assertTrue(FxTest.showsText(msg), msg);
		// Closes every window but the main stage so the next step starts with no popups.
		FxTest.closeWindowsExcept(MainStage.ref);
	}

	@Test
	public void t1_startSyncListsRewardsAndNewCreatesOne() {
		see("Hydrate 5 CP Enabled#4CAF50");
		List<TextField> f = editor(() -> FxTest.press("New"));
		// Index 1 is the title and index 3 the cost, as read back in t2.
		FxTest.onFx(() -> { f.get(1).setText("Wave"); f.get(3).setText("7"); });
		FxTest.press("Save");
		see("Wave 7 CP Enabled#4CAF50");
	}

	@Test
	public void t2_menuItemsReachTheStandIn() {
		menu("Hydrate", "Pause").run();
		see("Hydrate 5 CP Paused#FFA500");
		menu("Hydrate", "Resume").run();
		menu("Hydrate", "Disable").run();
		see("Hydrate 5 CP Disabled#9E9E9E");
		menu("Hydrate", "Enable").run();
		see("Hydrate 5 CP Enabled#4CAF50");
		List<TextField> f = editor(menu("Hydrate", "Edit"));
		// The Edit menu opens the editor prefilled with the reward's current title and cost.
		assertEquals("Hydrate 5", FxTest.onFx(() -> f.get(1).getText() + " " + f.get(3).getText()));
		FxTest.onFx(() -> f.get(3).setText("9"));
		FxTest.press("Save");
		see("Hydrate 9 CP Enabled#4CAF50");
		// Removes the reward created in t1, leaving only Hydrate for the later tests.
		menu("Wave", "Remove").run();
		FxTest.waitUntil("Wave removed", () -> rows("Wave").isEmpty());
	}

	@Test
	public void t3_withoutTokenEachCallFails401() {
		// Finds the access token field by the "tok" value set in setUp; get(0) fails if no field
		// holds it.
		TextField token = FxTest.onFx(() -> FxTest.findAll(root(), TextField.class, t -> "tok".equals(t.getText())).get(0));
		FxTest.onFx(() -> token.setText(""));
		// After an empty token is saved, the server answers the next calls with 401.
		FxTest.press("Save");
		menu("Hydrate", "Pause").run();
		popup("Could not update the Custom Reward.", "Invalid OAuth token (Code: 401)");
		// The failed pause leaves the local model unpaused.
		assertFalse(TwitchApi.getCustomRewards().get(0).getIs_paused());
		menu("Hydrate", "Remove").run();
		popup("Removing Custom Reward failed", "Error (401) Invalid OAuth token");
		// With a non-empty token again, the removal goes through and the list empties, so t4
		// starts with no rewards.
		FxTest.onFx(() -> token.setText("tok2"));
		FxTest.press("Save");
		menu("Hydrate", "Remove").run();
		FxTest.waitForLabeled(Label.class, "No custom rewards found.");
	}

	@Test
	public void t4_emptyTitleShowsStandInMessageAndKeepsRewardLocally() {
		// No title is typed, so Save sends a blank title and the server answers 400.
		editor(() -> FxTest.press("New"));
		FxTest.press("Save");
		popup("Could not create the Custom Reward.", "The parameter \"title\" must not be blank (Code: 400)");
		// The reward is kept locally with its empty title; it is first because t3 emptied the
		// list.
		assertEquals("", TwitchApi.getCustomRewards().get(0).getTitle());
	}

	@Test
	public void t5_requestButtonsOpenTheTokenPages() {
		// Each Request button is expected to log a "website: " line for its page, one of them
		// TwitchApi's auth URL.
		FxTest.onFx(() -> FxTest.findAll(root(), Button.class, b -> "Request".equals(b.getText())).forEach(Button::fire));
		assertTrue(log.toString().contains("website: " + TwitchApi.getAuthUrl()) && log.toString().contains("website: https://twitchapps.com/tmi/"));
	}
}
