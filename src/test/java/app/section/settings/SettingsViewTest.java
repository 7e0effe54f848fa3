/*
 * Drives the settings screen as the root of the main stage: menu items open sections, edits turn
 * Save red until they are saved or discarded, and bad ports open error popups. It also covers the
 * general choices, the info page links, the OBS fields with paste blocking, controls built for
 * each SettingsOptionTypeEnum, and a section's on/off switch. Results are read from Messages
 * texts, the count of open windows, the captured log and preferences.properties in the fresh data
 * dir. tidy closes extra windows after each test, but stored preferences carry over from one test
 * to the next.
 */
package app.section.settings;

import static app.FxTest.*;
import static app.section.settings.SettingsOptionTypeEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import app.core.MainJavaFXApp;
import app.core.utilities.Pref;
import app.core.views.Switch;
import app.frames.CleanDataStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.section.settings.sections.SettingsSectionObs;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.scene.input.*;
import javafx.scene.layout.*;
import org.junit.jupiter.api.*;

/** The settings screen as a user runs it in the program's main window: menu, sections, Save, popups. */
public class SettingsViewTest {
	static File dir;
	static StringBuffer log;
	static SettingsView view;
	static String F = "SettingsFrame.", E = F + "ErrMessage_portnumber_", P = F + "Label_Port", O = "Settings.option.", G = O + "general", I = O + "info";

	@BeforeAll
	static void setUp() {
		dir = freshDataDir("settings-view");
		log = captureLog();
		onFx(() -> new MainStage().show());
		view = onFx(() -> (SettingsView) MainStage.ref.getScene().getRoot());
	}

	@AfterEach
	void tidy() {
		closeWindowsExcept(MainStage.ref);
	}

	static String m(String k) {
		return Messages.getString(k);
	}

	static void open(String key, boolean wait) {
		Node n = sectionItem(m(key));
		// With wait it clicks the menu item; otherwise it runs the item's click handler through
		// later, so the test can answer the unsaved-changes prompt that switching opens.
		if (wait) click(n); else later(() -> n.getOnMouseClicked().handle(null));
	}

	static List<Label> labels(String key) {
		return findAll(view, Label.class, l -> m(key).equals(l.getText()));
	}

	static <T extends Node> T ctl(String key, Class<T> t) {
		// The first control of type t under the parent of the label for key, i.e. the control
		// beside that label.
		return onFx(() -> findAll(labels(key).get(0).getParent(), t, n -> true).get(0));
	}

	static void type(String key, String text) {
		TextField f = ctl(key, TextField.class);
		onFx(() -> f.setText(text));
	}

	static Button save() {
		return onFx(() -> findAll(view, Button.class, b -> b.getText().equals("Save")).get(0));
	}

	static boolean red() {
		// A Save button styled with #ff5555 marks unsaved changes.
		return save().getStyle().contains("#ff5555");
	}

	static String prefs() throws Exception {
		File f = new File(dir, "preferences.properties");
		// Empty when the file has not been written yet.
		return f.exists() ? Files.readString(f.toPath()) : "";
	}

	static void saveShows(String key, String text, String msg) {
		type(key, text);
		press("Save");
		// A popup must appear exactly when msg is given and must show msg's text; the typed text
		// labels a failure.
		assertEquals(msg != null, windows().size() > 1, text);
		assertTrue(msg == null || showsText(m(msg)), text);
		closeWindowsExcept(MainStage.ref);
	}

	@Test
	public void eachMenuItemOpensItsSection() {
		for (String s : new String[] {I, "Info.label_java_version", O + "obs", F + "Label_OBS_websocket_port", O + "twitch",
				F + "Twitch_access_token", O + "philips_hue", F + "Label_philips_hue_connect", G, P}) {
			if (s.startsWith(O)) open(s, true);
			else assertTrue(showsText(m(s)), s);
		}
		assertFalse(showsText("!"), "no missing message keys");
	}

	@Test
	public void editSaveAndSwitchSections() throws Exception {
		open(G, true);
		ComboBox<?> bar = ctl("Settings.title_controlbar_location", ComboBox.class);
		assertFalse(red());
		onFx(() -> bar.getSelectionModel().select(1));
		assertTrue(red());
		press("Save");
		assertFalse(red());
		// The leading newline makes the whole key match, not the tail of a longer key.
		assertTrue(prefs().contains("\nsettingsControlBarLocation=1"));
		Button s = save();
		// The Save button sits in a box that fills the left of a BorderPane.
		assertSame(s.getParent(), onFx(() -> ((BorderPane) s.getParent().getParent()).getLeft()));
		// Each case types a port, switches to Info and answers the prompt: "13000" with Yes saves,
		// "13001" with No discards, and "abc" with Yes fails with the not-a-number error; General
		// then shows 13000 every time.
		for (String[] c : new String[][] {{"13000", "Yes"}, {"13001", "No"}, {"abc", "Yes"}}) {
			open(G, true);
			type(P, c[0]);
			open(I, false);
			waitForLabeled(Button.class, c[1]);
			assertTrue(showsText(m("Settings.body_unsaved_items")));
			press(c[1]);
			waitUntil("info", () -> !labels("Info.label_java_version").isEmpty());
			// Comparing with == works here because both sides are the same interned string
			// literal.
			assertEquals(c[0] == "abc", showsText(m(E + "is_not_number")));
			open(G, true);
			assertEquals("13000", ctl(P, TextField.class).getText(), c[0]);
			assertTrue(prefs().contains("\nportWifi=13000"));
		}
		assertFalse(red());
	}

	@Test
	public void generalPortsShowTheirErrorsOrStore() throws Exception {
		open(G, true);
		// The Wi-Fi and USB port fields; each one's "same port" case uses the other field's
		// current value.
		String[] f = {P, P + "_usb"};
		for (int i = 0; i < 2; i++) {
			String before = prefs();
			// Rejected inputs: not a number, 65536 out of range, 12134 refused as an old port, and
			// the other field's value; none of them changes the file.
			String[] b = {"abc", "65536", "12134", ctl(f[1 - i], TextField.class).getText()},
					e = {E + "is_not_number", E + "incorrect", "Settings.err.cannot_use_port_as_it_is_old", E + "same"};
			for (int j = 0; j < 4; j++) saveShows(f[i], b[j], e[j]);
			assertEquals(before, prefs());
			// Valid values 20000 and 20001 are stored and ask for a restart.
			saveShows(f[i], "2000" + i, F + "Message_restart_app_after_port_number_change");
		}
		String p = prefs();
		// The same values with a leading space save without a popup and leave the file unchanged.
		for (int i = 0; i < 2; i++) saveShows(f[i], " 2000" + i, null);
		assertTrue(p.contains("\nportWifi=20000") && p.contains("\nportUsb=20001"));
		assertEquals(p, prefs());
	}

	@Test
	public void generalChoicesAndButtons() throws Exception {
		open(G, true);
		ComboBox<Object> lang = ctl(F + "Label_language", ComboBox.class);
		onFx(() -> lang.getSelectionModel().select("Deutsch"));
		for (String k : new String[] {"auto_create_buttons", "show_button_content_counters", "show_codes_as_tags", "dont_do_firewall_check"})
			click(ctl(F + "Checkbox_" + k, Switch.class));
		for (String k : new String[] {"Settings.incoming_connection_handler_title", "Navigate.Auto.when_page_editting_title", F + "Title_Windows_boot_Settings"}) {
			ComboBox<?> c = ctl(k, ComboBox.class);
			onFx(() -> c.getSelectionModel().selectLast());
		}
		// The choices are a German language, four switches toggled and the last entry of three
		// combo boxes; Save shows both the restart message and the failed startup-setting message.
		press("Save");
		assertTrue(showsText(m(F + "please_restart_touch_portal")));
		assertTrue(showsText(m(F + "ErrMessage_failed_to_change_startup_Setting")));
		assertEquals("de", Messages.currentLocale.toLanguageTag());
		assertTrue(log.toString().contains("editing pages set to mode 1"));
		String p = prefs();
		for (String k : ("language=de autoCreateBackButtons=true showContentCounters=true showCodesAsTags=true skipFirewallCheck=true "
				+ "handleIncomingConnectionMode=1 autoNavigateWhenEditingMode=1 startAtBoot=true startAtBootMinimized=true").split(" "))
			assertTrue(p.contains("\n" + k), k);
		press(m(F + "btn_clean_data"));
		assertTrue(windows().stream().anyMatch(w -> w instanceof CleanDataStage));
		// Fired through later because reset opens a confirmation; answering No leaves the file as
		// it was.
		later(waitForLabeled(Button.class, m(F + "btn_reset_to_defaults"))::fire);
		waitForLabeled(Button.class, "No");
		assertTrue(showsText(m(F + "are_you_sure_to_reset_settings")));
		press("No");
		assertEquals(p, prefs());
	}

	@Test
	public void infoShowsDetailsAndOpensLinks() {
		// The custom build flag adds "(Custom Build)" to the version text; a failed assertion
		// before the end leaves the flag set.
		MainJavaFXApp.isCustomBuild = true;
		open(I, true);
		for (String s : new String[] {"4.3 (Custom Build)", System.getProperty("java.version"), System.getProperty("java.home"), dir.getPath(),
				m("Info.label_javaw_firewall_entry"), m("Info.label_last_device_background_width"), m("Info.label_last_device_background_height")})
			assertTrue(showsText(s), s);
		onFx(() -> findAll(view, ButtonBase.class, b -> b instanceof Hyperlink || b.getStyleClass().contains("SettingsButton")).stream().distinct().toList())
				.forEach(b -> onFx(b::fire));
		String l = log.toString();
		// Every hyperlink and SettingsButton logs one "Opening website: " line; split yields one
		// more part than matches, so 44 means 43 opened sites.
		assertEquals(44, l.split("Opening website: ").length);
		assertTrue(l.contains("website: https://example.com/version-history/4-1-2\n"));
		assertTrue(l.contains("website: https://contributor-j.example\n"));
		MainJavaFXApp.isCustomBuild = false;
	}

	@Test
	public void obsChecksIpPortAndPaste() throws Exception {
		open(O + "obs", true);
		String o = F + "Label_OBS_websocket_", ip = o + "ip", port = o + "port";
		// A non-local IP is refused with a message about using localhost.
		saveShows(ip, "192.168.1.5", "Obs.settings.msg.free_tp_use_localhost");
		type(ip, "localhost");
		for (String b : new String[] {"70000", "abc"}) saveShows(port, b, E + (b == "abc" ? "is_not_number" : "incorrect"));
		// The rejected values leave port 4455 and IP localhost stored.
		assertEquals(4455, Pref.get().getObsPort());
		assertEquals("localhost", Pref.get().getObsIp());
		type(port, "4455");
		saveShows(ip, "127.0.0.1", null);
		assertEquals("127.0.0.1", Pref.get().getObsIp());
		saveShows(port, "4456", null);
		// Each accepted IP or port change logs a connection to the new address, in that order.
		assertTrue(log.toString().matches("(?s).*to ws://127.0.0.1:4455.*to ws://127.0.0.1:4456.*"));
		// Only the password field built after this write allows paste: the field already shown is
		// cleared and shows a message, the new one keeps "x".
		Files.writeString(new File(dir, "advanced-settings.properties").toPath(), "obsPasswordFieldAllowPaste=true");
		VBox box = new VBox();
		onFx(() -> new SettingsSectionObs().attachSettingControls(box));
		PasswordField[] f = {ctl(o + "password", PasswordField.class), findAll(box, PasswordField.class, n -> true).get(0)};
		for (PasswordField p : f) onFx(() -> {
			p.setText("x");
			// Ctrl and Meta are both down with V, covering either paste shortcut.
			Event.fireEvent(p, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.V, false, true, false, true));
		});
		assertTrue(showsText(m("Generic.msg.cannot_paste_in_control")));
		assertEquals("", f[0].getText());
		assertEquals("x", f[1].getText());
		closeWindowsExcept(MainStage.ref);
		press("Save");
		assertFalse(red());
	}

	@Test
	public void eachOptionTypeBuildsAnEditableControl() {
		List<Object> fired = new ArrayList<>();
		for (SettingsOptionTypeEnum t : SettingsOptionTypeEnum.values()) {
			// Every type gets the same option; a switch needs a boolean stored value, the others
			// the string "a".
			SettingsOption o = new SettingsOption.Builder().type(t).title("1. T").storedValue(t == TYPE_SWITCH ? false : "a").buttonText("B").color("#ff8040")
					.optionsString(new ArrayList<>(List.of("a", "b"))).executeFunction(e -> fired.add(t)).build();
			Node n = onFx(() -> SettingsControlsTool.createControlsFrom(o));
			List<String> texts = onFx(() -> {
				findAll(n, TextInputControl.class, c -> true).forEach(c -> c.setText("A"));
				findAll(n, ComboBox.class, c -> true).forEach(c -> c.getSelectionModel().select("b"));
				findAll(n, Switch.class, c -> true).forEach(c -> c.getOnMouseClicked().handle(null));
				// Text inputs get "A", combos "b", switches a click and buttons other than "..."
				// fire.
				findAll(n, Button.class, b -> !b.getText().equals("...")).forEach(Button::fire);
				return findAll(n, Labeled.class, l -> true).stream().map(Labeled::getText).toList();
			});
			// Switches end up true, combos "b" and text inputs "A"; the button, text and text list
			// item types keep "a".
			assertEquals(t == TYPE_SWITCH ? true : List.of(TYPE_BUTTON, TYPE_TEXT, TYPE_TEXT_LIST_ITEM).contains(t) ? "a" : t == TYPE_DROPDOWNBOX ? "b" : "A", o.getUserValueCurrent(), t.name());
			assertTrue(texts.contains(t == TYPE_TEXT_LIST_ITEM ? "T" : t == TYPE_BUTTON_TEXTFIELD ? "B" : "1. T"), t.name());
		}
		// Only the two button types run executeFunction, in enum order.
		assertEquals(List.of(TYPE_BUTTON, TYPE_BUTTON_TEXTFIELD), fired);
		assertTrue(red());
		// The edits left Save red; switching to General asks, and No discards them.
		open(G, false);
		press("No");
		assertFalse(red());
	}

	@Test
	public void sectionWithOnOffListenerShowsItsSwitch() {
		List<Boolean> got = new ArrayList<>();
		// A section returning a listener gets a switch next to Save, shown on; clicking it reports
		// false once.
		onFx(() -> view.changeSettingsView(new SettingsSectionObs() {
			@Override
			public Switch.SwitchListener getTurnOnOffListener() {
				return got::add;
			}
		}));
		Switch s = onFx(() -> findAll(save().getParent(), Switch.class, n -> true).get(0));
		assertTrue(s.getState());
		click(s);
		assertEquals(List.of(false), got);
	}
}
