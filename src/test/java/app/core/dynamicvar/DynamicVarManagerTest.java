/*
 * Tests DynamicVarManager's registration rules, code replacement, menus and look-ups against one
 * shared manager. setUp writes values.properties and a plug-in entry file into a fresh data folder
 * before the manager is first fetched, so it finds a value "greeting" and a plug-in p1 with state
 * s1, and fills a LocalStates map used by the replacement tests. Tests change this shared state:
 * one rewrites the entry file and reloads the plug-in, another clears plug-in groups and then
 * reloads the SDK vars.
 */
package app.core.dynamicvar;

import static app.FxTest.*;
import static app.core.dynamicvar.DynamicVar.ValueType.*;
import static org.junit.jupiter.api.Assertions.*;

import app.core.objects.LocalStates;
import app.integrations.photoshop.PhotoshopTool;
import app.sdk.Sdk;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Consumer;
import javafx.scene.control.*;
import org.junit.jupiter.api.*;

public class DynamicVarManagerTest {
	static DynamicVarManager m;
	static StringBuffer log;
	static File entry;
	static DynamicVar got;
	/**
	 * Records the last var chosen from a menu; menu tests read it back after firing an item.
	 */
	static DynamicVar.TagOptionListener l = v -> got = v;
	static LocalStates ls = new LocalStates();

	@BeforeAll
	static void setUp() throws Exception {
		File d = freshDataDir("dynvar");
		Files.writeString(new File(d, "values.properties").toPath(), "greeting=hello");
		entry = new File(d, "plugins/p/entry.tp");
		entry.getParentFile().mkdirs();
		Files.writeString(entry.toPath(), "{id:p1,name:Plug,states:[{id:s1,desc:Ds1,default:v}]}");
		log = captureLog();
		m = DynamicVarManager.get();
		// Each entry is split on ';' and then on '=', keeping the first two pieces, so no key or
		// value may contain either sign; "$local2{Foo{}}={a:{b:7}}" gives key "$local2{Foo{}}" and
		// value "{a:{b:7}}", and "$local2{Blank{}}= " stores one space.
		for (String kv : ("$local{a}=A;b=B;TwitchPollChoices=[{title:One},{title:Two}];TwitchPredictionOutcomes=[{title:Win}];$local2{Foo{}}={a:{b:7}};"
				+ "self=$LOCAL{self};$local2{Blank{}}= ;$local2{Bad{}}=no json;$local2{L{}}=[1,{k:[z]}]").split(";")) ls.put(kv.split("=")[0], kv.split("=")[1]);
	}

	/**
	 * Builds a ContextMenu on the FX thread, lets fill populate it and returns its items.
	 */
	static List<MenuItem> menu(Consumer<ContextMenu> fill) {
		return onFx(() -> {
			ContextMenu c = new ContextMenu();
			fill.accept(c);
			return c.getItems();
		});
	}

	/**
	 * Renders items as one list string with separators as "-", so a whole menu is checked in a
	 * single assertEquals.
	 */
	static String t(List<MenuItem> items) {
		return items.stream().map(i -> i instanceof SeparatorMenuItem ? "-" : i.getText()).toList().toString();
	}

	/**
	 * A group holding a single NUMBER var built from the given id.
	 */
	static DynamicGroup g(String name, String id) {
		DynamicGroup g = new DynamicGroup(name);
		g.add(new DynamicVar(id, id, id, NUMBER, null));
		return g;
	}

	static boolean has(String id) {
		return m.getDynamicVarById(id) != null;
	}

	@Test
	void loadOnceRegisterKeepsOrReplaces() {
		assertFalse(log.toString().contains("already"));
		m.register(g("G", "g1"));
		m.register(g("G", "g2"));
		m.registerLocalGroup(g("Twitch", "l"));
		m.registerPluginGroup(g("Plug", "x"));
		// register keeps the first group named G, so g2 is dropped; the local group Twitch and
		// plug-in group Plug are likewise refused while groups of those names exist, and each
		// refusal is logged in that order.
		assertTrue(has("g1") && !has("g2") && !has("l") && !has("x"));
		assertTrue(log.toString().matches("(?s).*'G'.*local group 'Twitch'.*in group 'Plug'.*"));
		// registerOrUpdate and overwritePluginGroup replace same-named groups, so g1 and the
		// entry-file state p1.s1 both disappear.
		m.registerOrUpdate(g("G", "g2"));
		m.overwritePluginGroup(g("Plug", "x"));
		assertTrue(!has("g1") && has("g2") && has("x") && !has("p1.s1"));
		m.clearPluginGroups();
		assertFalse(has("x"));
		// Brings the plug-in vars back for the other tests, which share this manager.
		Sdk.get().loadDynamicVars();
	}

	@Test
	void replacesEachKindOfCode() {
		// Traced: $local{a} gives A; TwitchPollChoices{2} gives the second choice's title, Two,
		// and TwitchPredictionOutcomes{1} the first outcome's, Win; Foo{a.b} follows the dot path
		// to 7; ${value_greeting} reads values.properties; $plugin{p1.s1} gives the state default
		// v; ${obs_connected} is false.
		assertEquals("A B Two Win 7 hello v false", m.replaceAllCodesWithVars("$local{a} $local{b} $local2{TwitchPollChoices{2}} "
				+ "$local2{TwitchPredictionOutcomes{1}} $local2{Foo{a.b}} ${value_greeting} $plugin{p1.s1} ${obs_connected}", ls));
	}

	@Test
	void menusOfferMatchingVars() throws Exception {
		DynamicGroup ev = new DynamicGroup("Event");
		ev.add(new DynamicVar("e", "E", "$local{e}", BOOLEAN, () -> ""));
		// Adds state s2; after reloadFromEntryFile the Plug menu lists both states by their desc,
		// Ds1 and Ds2.
		Files.writeString(entry.toPath(), "{id:p1,name:Plug,states:[{id:s1,desc:Ds1,default:v},{id:s2,desc:Ds2}]}");
		Sdk.get().getPlugins().get(0).reloadFromEntryFile();
		// With TEXT or BOOLEAN criteria and the extra group Event, the Local states submenu holds
		// Twitch, a separator and Event; item 12 is the Plug submenu under PLUG-IN STATES.
		var c = menu(p -> m.addMenus(new DynamicVarCriteria(TEXT, BOOLEAN), p, l, true, new ArrayList<>(List.of(ev))));
		assertEquals("[VALUES AND STATES, Local states, -, OBS, Streamlabs OBS, Photoshop, Lightroom, Twitch, XSplit, App, Values, PLUG-IN STATES, Plug]", t(c));
		assertEquals("[Twitch, -, Event]", t(((Menu) c.get(1)).getItems()));
		Menu plug = (Menu) c.get(12);
		assertEquals("[Ds1, Ds2]", t(plug.getItems()));
		onFx(plug.getItems().get(1)::fire);
		assertEquals("$plugin{p1.s2}", got.getCode());
		assertEquals(6, menu(p -> m.getMenuStates(new DynamicVarCriteria(BOOLEAN), p, l)).size());
		assertEquals("[Plug]", t(menu(p -> m.getMenuPluginStates(null, p, l))));
		assertEquals("[Local states]", t(menu(p -> m.getMenuLocalStatesAndValues(null, p, l))));
		// The custom menu's first item passes the given var itself to the listener.
		onFx(menu(p -> m.getMenuCustom(p, l, DynamicVar.ButtonStateVar)).get(0)::fire);
		assertSame(DynamicVar.ButtonStateVar, got);
	}

	@Test
	void lookUps() {
		assertSame(DynamicVar.ButtonStateVar, m.getDynamicVarById("BUTTON_State"));
		assertEquals("p1.s1", m.getDynamicVarByCode("$plugin{p1.s1}").getId());
		assertEquals("TwitchPollChoices", m.getDynamicVarByCode("$local{TwitchPollChoices}").getId());
		assertEquals("value_greeting", m.getDynamicVarByCode("${value_greeting}").getId());
		assertEquals("obs_connected", m.getDynamicVarByCodePrefixAndPostfix("${", "_connected}").getId());
		assertSame(PhotoshopTool.toolsList, m.getCollectionFrom(PhotoshopTool.class));
		// CROP maps to the PhotoshopTool printed as Crop, while an unmatched name comes back as
		// the string itself.
		assertEquals("Crop", m.getObjectFrom(PhotoshopTool.class, "CROP").toString());
		assertEquals("x", m.getObjectFrom(PhotoshopTool.class, "x"));
	}

	@Test
	void localEdgeRules() {
		// A local value of $LOCAL{self} is printed as "-" each time, and a key missing from the
		// map becomes empty, giving "xy".
		assertEquals("- - xy", m.replaceAllCodesWithVars("$local{self} $local{self} x$local{gone}y", ls));
		// Missing key, blank value, non-JSON value and index 5 in a two-element array each give
		// NOT FOUND. The generic path indexes from zero: L{1.k.0} takes element 1, {k:[z]}, then
		// k, then element 0, z. An out-of-range poll choice gives an empty string instead.
		assertEquals("NOT FOUND NOT FOUND NOT FOUND NOT FOUND z ", m.replaceAllCodesWithVars(
				"$local2{No{a}} $local2{Blank{a}} $local2{Bad{a}} $local2{L{5}} $local2{L{1.k.0}} $local2{TwitchPollChoices{9}}", ls));
	}
}
