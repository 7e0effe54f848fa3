/*
 * Builds a TwitchCustomRewardEditor on the FX thread with a handler that records in got which
 * callback ran and the resulting model. It types six fields and presses Save or Cancel, checking
 * how Save clamps and parses the text into the model and that Cancel leaves the model alone.
 */
package app.integrations.twitch.stages;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.integrations.twitch.TwitchCustomRewardModel;
import app.section.settings.interfaces.CustomRewardEditorHandler;
import java.util.List;
import javafx.scene.control.TextField;
import org.junit.jupiter.api.*;

/** The reward editor's Save mapping onto the model, and Cancel. */
public class TwitchCustomRewardEditorTest {
	/**
	 * Last handler call: "new ", "edited " or "cancel", followed by text() of the model for the
	 * first two.
	 */
	static String got;

	@BeforeAll
	static void setUp() {
		FxTest.freshDataDir("twitch-editor");
	}

	/** Fills title, prompt, cost, cooldown, per stream, per user; presses the button. */
	static void edit(TwitchCustomRewardModel m, String button, String... v) {
		List<TextField> f = FxTest.onFx(() -> {
			var e = new TwitchCustomRewardEditor(m, new CustomRewardEditorHandler() {
				public void onNewCustomReward(TwitchCustomRewardModel r) { got = "new " + text(r); }
				public void onCustomRewardEdited(TwitchCustomRewardModel r) { got = "edited " + text(r); }
				public void onCancel() { got = "cancel"; }
			});
			e.show();
			return FxTest.findAll(e.getScene().getRoot(), TextField.class, t -> true);
		});
		// Positions of the six fields among the editor's TextFields in scene order; indices 0 and
		// 4 are never typed into.
		int[] at = { 1, 2, 3, 5, 6, 7 };
		FxTest.onFx(() -> { for (int i = 0; i < 6; i++) f.get(at[i]).setText(v[i]); });
		FxTest.press(button);
	}

	/**
	 * Title and prompt lengths, the cost, then for cooldown, per-stream and per-user limits the
	 * enabled flag joined to its number, e.g. "45 200 1 false0 false0 true4".
	 */
	static String text(TwitchCustomRewardModel r) {
		var c = r.getGlobal_cooldown_setting();
		var s = r.getMax_per_stream_setting();
		var u = r.getMax_per_user_per_stream_setting();
		return r.getTitle().length() + " " + r.getPrompt().length() + " " + r.getCost() + " " + c.getIs_enabled()
				+ c.getGlobal_cooldown_seconds() + " " + s.getIs_enabled() + s.getMax_per_stream() + " " + u.getIs_enabled()
				+ u.getMax_per_user_per_stream();
	}

	@Test
	public void saveMapsFieldsAndCancelKeepsTheModel() {
		edit(null, "Save", "t".repeat(50), "p".repeat(250), "x", "", "0", "4");
		// The 50-character title is cut to 45 and the 250-character prompt to 200; "x" as cost
		// gives 1; an empty cooldown and a per-stream value of "0" stay disabled at 0; a per-user
		// value of "4" is enabled with 4.
		assertEquals("new 45 200 1 false0 false0 true4", got);
		TwitchCustomRewardModel m = new TwitchCustomRewardModel();
		m.setTitle("Hat");
		m.getMax_per_stream_setting().setIs_enabled(true);
		edit(m, "Save", "Cap", "", "12", "30", "ten", "0");
		// "ten" as per stream keeps that limit enabled, as preset on m, with value 1; "30" enables
		// the cooldown at 30.
		assertEquals("edited 3 0 12 true30 true1 false0", got);
		edit(m, "Cancel", "Coat", "q", "99", "0", "0", "5");
		// Cancel reports only "cancel", and m keeps the values from the previous Save.
		assertEquals("cancel 3 0 12 true30 true1 false0", got + " " + text(m));
	}
}
