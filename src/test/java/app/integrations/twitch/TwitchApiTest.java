/*
 * Exercises TwitchApi's custom-reward calls against a local TwitchStandIn server, whose URL is
 * written to advanced-settings.properties in the fresh data folder together with an access token
 * in Pref. Each call reports through a ResultListener; call turns that into a blocking wait, and
 * sync refreshes the reward list and renders every reward as one short string so a whole state is
 * compared at once.
 */
package app.integrations.twitch;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.async.ResultListener;
import app.core.utilities.Pref;
import java.nio.file.Files;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.junit.jupiter.api.*;
import stubs.TwitchStandIn;

/** TwitchApi against the stand-in: the calls the Twitch section makes. */
public class TwitchApiTest {

	@BeforeAll
	static void setUp() throws Exception {
		Files.writeString(FxTest.freshDataDir("twitch-api").toPath().resolve("advanced-settings.properties"),
				"twitchApiUrl=http://127.0.0.1:" + TwitchStandIn.start(0).getPort());
		Pref.get().setTwitchAccessToken("tok");
	}

	/** Waits for the listener: {result} or {code, message, body}. */
	static Object[] call(Consumer<ResultListener> c) throws Exception {
		// Either callback completes the future, so a failure returns its code, message and body
		// instead of hanging; only a call that never answers hits the 15-second limit.
		CompletableFuture<Object[]> f = new CompletableFuture<>();
		c.accept(new ResultListener() {
			public void onSuccess(Object o) { f.complete(new Object[] { o }); }
			public void onFailed(int code, String m, Object o) { f.complete(new Object[] { code, m, o }); }
		});
		return f.get(15, TimeUnit.SECONDS);
	}

	static String sync() throws Exception {
		call(TwitchApi::updateCustomRewards);
		// Each reward prints as title, cost, paused, then the max-per-stream flag and limit run
		// together, then the cooldown flag, e.g. "Dance 50 true true3 false"; rewards are joined
		// with ';' and no rewards give "".
		return TwitchApi.getCustomRewards().stream().map(r -> r.getTitle() + " " + r.getCost() + " " + r.getIs_paused() + " "
				+ r.getMax_per_stream_setting().getIs_enabled() + r.getMax_per_stream_setting().getMax_per_stream() + " "
				+ r.getGlobal_cooldown_setting().getIs_enabled()).collect(Collectors.joining(";"));
	}

	static TwitchCustomRewardModel reward(String title, int cost) {
		TwitchCustomRewardModel r = new TwitchCustomRewardModel();
		r.setTitle(title);
		r.setCost(cost);
		return r;
	}

	@Test
	public void syncCreateUpdateRemove() throws Exception {
		TwitchCustomRewardModel r = reward("Dance", 50);
		r.setIs_paused(true);
		r.getMax_per_stream_setting().setIs_enabled(true);
		r.getMax_per_stream_setting().setMax_per_stream(3);
		call(l -> TwitchApi.sendNewCustomRewardToTwitch(r, l));
		assertEquals("Dance 50 true true3 false", sync());
		// The synced reward is edited and sent as the update; turning off the limit keeps its
		// value, so it prints "false3", while the cooldown flag turns on.
		TwitchCustomRewardModel held = TwitchApi.getCustomRewards().get(0);
		held.setTitle("Jump");
		held.getMax_per_stream_setting().setIs_enabled(false);
		held.getGlobal_cooldown_setting().setIs_enabled(true);
		call(l -> TwitchApi.sendUpdateCustomRewardToTwitch(held, l));
		assertEquals("Jump 50 true false3 true", sync());
		// After removal the synced list is empty.
		call(l -> TwitchApi.removeCustomReward(held, l));
		assertEquals("", sync());
	}
}
