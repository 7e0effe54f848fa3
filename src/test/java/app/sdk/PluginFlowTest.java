/*
 * Covers plugin loading, trust prompts, process starts, settings sections, developer menu actions,
 * removal and data cleaning on a fresh data dir with five plugin folders: Alpha and Beta with full
 * entries, Gamma with only a start command, d with invalid JSON and e with no entry file. Each
 * plugin process writes its PID to a pid file in its folder, which the tests read to find and
 * check it. Tests share Sdk, Pref and the running processes and run by name: t1 starts Alpha and
 * Beta, t3 kills Beta and t4 removes Alpha.
 */
package app.sdk;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.api.actions.ActionManagerV2;
import app.core.dynamicvar.DynamicVarManager;
import app.core.utilities.Pref;
import app.frames.CleanDataStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.section.settings.SettingsView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.*;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.MethodName.class)
public class PluginFlowTest {
	/**
	 * The fresh data dir; plugin folders live under plugins/ inside it.
	 */
	static File dir;
	static StringBuffer log;
	static SettingsView view;

	/**
	 * Creates plugins/folder if needed and writes body as its entry.tp, replacing any earlier
	 * file, which t3 relies on before reloading.
	 */
	static void entry(String folder, String body) throws Exception {
		File f = new File(dir, "plugins/" + folder);
		f.mkdirs();
		Files.writeString(new File(f, "entry.tp").toPath(), body);
	}

	/**
	 * Entry JSON with the given id and name; the start command writes the shell's PID to pid and
	 * then loops forever. It declares settings Host (text, default h), Port (number, default 1)
	 * and read-only Key (default k), one state s with the given default, and one action id +
	 * ".act".
	 */
	static String full(String id, String name, String state) {
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"plugin_start_cmd\":\"echo $$ > pid; while true; do sleep 1; done\","
				+ "\"settings\":[{\"name\":\"Host\",\"type\":\"text\",\"default\":\"h\"},{\"name\":\"Port\",\"type\":\"number\",\"default\":\"1\"},"
				+ "{\"name\":\"Key\",\"type\":\"text\",\"default\":\"k\",\"readOnly\":true}],"
				+ "\"states\":[{\"id\":\"s\",\"desc\":\"S\",\"default\":\"" + state + "\"}],\"actions\":[{\"id\":\"" + id + ".act\",\"name\":\"Act\"}]}";
	}

	@BeforeAll
	static void setUp() throws Exception {
		dir = FxTest.freshDataDir("plugin-flow");
		// Written before Sdk and MainStage start, so they read it at startup.
		Files.writeString(new File(dir, "preferences.properties").toPath(), "plugTools=true\n");
		entry("a", full("p.a", "Alpha", "on"));
		entry("b", full("p.b", "Beta", "on"));
		// Gamma has a start command but no settings, states or actions; its process would write a
		// pid file and exit.
		entry("c", "{\"id\":\"p.c\",\"name\":\"Gamma\",\"plugin_start_cmd\":\"echo $$ > pid\"}");
		entry("d", "{not json");
		new File(dir, "plugins/e").mkdirs();
		log = FxTest.captureLog();
		// Loads the plugin folders before the main stage is built.
		Sdk.get();
		FxTest.onFx(() -> new MainStage().show());
		view = FxTest.onFx(() -> (SettingsView) MainStage.ref.getScene().getRoot());
	}

	@AfterAll
	static void tearDown() {
		// Force-kills every process descended from the test JVM, which includes the plugin loops
		// still running.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
	}

	static Plugin plugin(String name) {
		return Sdk.get().getPlugins().stream().filter(p -> p.getName().equals(name)).findFirst().get();
	}

	static File pidFile(String folder) {
		return new File(dir, "plugins/" + folder + "/pid");
	}

	static ProcessHandle proc(String folder) throws Exception {
		// Throws if the pid file is absent, and get() throws if no process with that PID exists.
		return ProcessHandle.of(Long.parseLong(Files.readString(pidFile(folder).toPath()).trim())).get();
	}

	static List<Stage> popups(String title) {
		// Every open Stage whose title equals title; the trust prompts are titled with the plugin
		// name.
		return FxTest.onFx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle()))
				.map(w -> (Stage) w).toList());
	}

	static void answer(String title, String button) {
		Stage s = popups(title).get(0);
		// Fires the matching button in the first such stage; fails if none is open.
		FxTest.onFx(() -> FxTest.findAll(s.getScene().getRoot(), Button.class, b -> button.equals(b.getText())).get(0).fire());
	}

	static List<TextField> fields() {
		// All TextFields of the settings view, with repeats removed, in scene order.
		return FxTest.onFx(() -> FxTest.findAll(view, TextField.class, t -> true).stream().distinct().toList());
	}

	static void fire(String styleClass) {
		FxTest.onFx(() -> FxTest.findAll(view, Button.class, b -> b.getStyleClass().contains(styleClass)).get(0).fire());
	}

	@Test
	void t0BadEntryFilesAreSkippedAndLogged() {
		// d and e are skipped, so only the three readable entries load, in this order.
		assertEquals(List.of("Alpha", "Beta", "Gamma"), Sdk.get().getPlugins().stream().map(Plugin::getName).toList());
		assertTrue(log.toString().contains("'d'") && log.toString().contains("'e'"), log.toString());
		// Each plugin's state default is readable through $plugin{id.state} codes before any
		// plugin runs.
		assertEquals("on|on", DynamicVarManager.get().replaceAllCodesWithVars("$plugin{p.a.s}|$plugin{p.b.s}", new app.core.objects.LocalStates()));
	}

	@Test
	void t1TrustAnswers() throws Exception {
		// Asks once for each untrusted plugin: Alpha is trusted always, Beta allowed this time
		// only, Gamma refused.
		FxTest.onFx(() -> Sdk.get().startPlugins());
		answer("Alpha", Messages.getString("Plugin.trust_always_message"));
		answer("Beta", "OK");
		answer("Gamma", "NO");
		FxTest.waitUntil("Alpha and Beta run", () -> pidFile("a").exists() && pidFile("b").exists());
		assertTrue(proc("a").isAlive() && proc("b").isAlive());
		// Gives Gamma time to write its pid file had it been started; no file shows it was not.
		FxTest.sleep(500);
		assertFalse(pidFile("c").exists());
		assertTrue(Pref.get().isPluginTrusted("p.a"));
		assertFalse(Pref.get().isPluginTrusted("p.b"));
		// A second start asks again only for plugins not trusted always, so Alpha gets no prompt.
		FxTest.onFx(() -> Sdk.get().startPlugins());
		assertTrue(popups("Alpha").isEmpty());
		answer("Beta", "NO");
		answer("Gamma", "NO");
	}

	@Test
	void t2SettingsSectionSaves() {
		FxTest.openSection("Alpha");
		List<TextField> f = fields();
		// Fields show the defaults in setting order; the read-only Key field is disabled.
		assertEquals(List.of("h", "1", "k"), f.stream().map(TextField::getText).toList());
		assertTrue(f.get(2).isDisabled());
		FxTest.onFx(() -> { f.get(0).setText("x"); f.get(1).setText("abc"); });
		fire("SettingsSaveButton");
		// A non-numeric Port blocks the save with a message, and nothing is stored for Port.
		assertTrue(FxTest.showsText(Messages.getString("Plugin.settings.msg_not_a_number")));
		assertNull(Pref.get().getPluginSetting("Alpha", "Port"));
		FxTest.onFx(() -> f.get(1).setText("42"));
		fire("SettingsSaveButton");
		assertEquals("x42", Pref.get().getPluginSetting("Alpha", "Host") + Pref.get().getPluginSetting("Alpha", "Port"));
		FxTest.closeWindowsExcept(MainStage.ref);
		FxTest.onFx(() -> view.showSectionForPlugin("Beta"));
		FxTest.waitForText("Port");
		assertEquals("h", fields().get(0).getText());
		FxTest.onFx(() -> view.showSectionForPlugin("nope"));
		// An unknown plugin name shows the general section, which carries the port label.
		FxTest.waitForText(Messages.getString("SettingsFrame.Label_Port"));
	}

	static void menu(String item) {
		// Opens the developer menu from its action bar button, fires the item with that text in
		// the last open ContextMenu, then waits 300 ms for it to take effect.
		fire("SettingsDefaultActionBarButton");
		FxTest.onFx(() -> Window.getWindows().stream().filter(w -> w instanceof ContextMenu).map(w -> (ContextMenu) w)
				.reduce((a, b) -> b).get().getItems().stream().filter(i -> item.equals(i.getText())).findFirst().get().fire());
		FxTest.sleep(300);
	}

	@Test
	void t3DeveloperOptions() throws Exception {
		FxTest.openSection("Beta");
		Pref.get().setPluginSetting("Beta", "Host", "z");
		// Clears the stored settings of the shown plugin, after which the section holds no text
		// fields.
		menu("Remove All Plugin Settings");
		assertNull(Pref.get().getPluginSetting("Beta", "Host"));
		FxTest.waitUntil("no settings", () -> fields().isEmpty());
		// Beta's entry now defaults state s to "off" and renames Host to Server; reloading marks
		// Beta dirty until updateDynamicVars applies the new state.
		entry("b", full("p.b", "Beta", "off").replace("Host", "Server"));
		menu("Reload Entry.tp");
		FxTest.waitForText("Server");
		assertTrue(Sdk.get().hasDirtyPlugin());
		Sdk.get().updateDynamicVars();
		assertFalse(Sdk.get().hasDirtyPlugin());
		assertEquals("off", DynamicVarManager.get().replaceAllCodesWithVars("$plugin{p.b.s}", new app.core.objects.LocalStates()));
		entry("b", "{bad");
		// Reloading an unreadable entry keeps the settings loaded before and marks nothing dirty.
		plugin("Beta").reloadFromEntryFile();
		assertFalse(Sdk.get().hasDirtyPlugin());
		assertEquals("Server", plugin("Beta").getSettings().get(0).getName());
		Pref.get().setPluginSetting("Beta", "Port", "9");
		menu("Reset All Plugin Settings to default");
		// Reset writes each setting's default back, so Port returns to "1".
		assertEquals("1", Pref.get().getPluginSetting("Beta", "Port"));
		ProcessHandle p = proc("b");
		menu("Detach & Kill Process");
		FxTest.waitUntil("Beta killed", () -> !p.isAlive());
	}

	@Test
	void t4RemoveAndCleanData() throws Exception {
		ProcessHandle p = proc("a");
		FxTest.openSection("Alpha");
		// Fired through later so this thread can press Yes in the confirmation the button opens.
		FxTest.later(() -> FxTest.findAll(view, Button.class, b -> b.getStyleClass().contains("SettingsRemovePluginButton")).get(0).fire());
		FxTest.press("Yes");
		FxTest.waitUntil("Alpha stopped", () -> !p.isAlive());
		// Removal stops the process, deletes the folder and revokes trust, yet
		// preferences.properties still mentions p.a until the data is cleaned.
		assertFalse(new File(dir, "plugins/a").exists());
		assertFalse(Pref.get().isPluginTrusted("p.a"));
		assertTrue(Files.readString(new File(dir, "preferences.properties").toPath()).contains("p.a"));
		FxTest.waitUntil("menu without Alpha", () -> FxTest.findAll(view, Label.class, l -> "Alpha".equals(l.getText())).isEmpty());
		// Alpha's state code stays unreplaced, while Beta's shows the "off" set in t3.
		assertEquals("$plugin{p.a.s}|off", DynamicVarManager.get().replaceAllCodesWithVars("$plugin{p.a.s}|$plugin{p.b.s}", new app.core.objects.LocalStates()));
		assertTrue(ActionManagerV2.get().getActions().stream().noneMatch(a -> a.pluginId().equals("p.a")));
		assertFalse(ActionManagerV2.get().getActions().isEmpty());
		FxTest.onFx(() -> new CleanDataStage(MainStage.ref).show());
		// Clean data lists Alpha's leftover settings; cleaning leaves only Beta's, and a second
		// open finds nothing to clean.
		assertTrue(FxTest.showsText("Alpha"));
		FxTest.press(Messages.getString("CleanData.btn_clean"));
		assertEquals(java.util.Set.of("Beta"), Pref.get().getPluginNamesWithSettings());
		FxTest.closeWindowsExcept(MainStage.ref);
		FxTest.onFx(() -> new CleanDataStage(MainStage.ref).show());
		assertTrue(FxTest.showsText(Messages.getString("CleanData.msg_nothing_to_clean")));
	}
}
