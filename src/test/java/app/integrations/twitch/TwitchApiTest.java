package app.integrations.twitch;

import static org.junit.jupiter.api.Assertions.*;

import app.FxTest;
import app.core.async.ResultListener;
import app.core.utilities.Pref;
import java.nio.file.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.junit.jupiter.api.*;
import stubs.TwitchStandIn;

/** TwitchApi against the stand-in: the calls the Twitch section makes and their failures. */
public class TwitchApiTest {
	static Path file;
	static int port;

	@BeforeAll
	static void setUp() throws Exception {
		file = FxTest.freshDataDir("twitch-api").toPath().resolve("advanced-settings.properties");
		at(port = TwitchStandIn.start(0).getPort());
		Pref.get().setTwitchAccessToken("tok");
	}

	static void at(int p) throws Exception {
		Files.writeString(file, "twitchApiUrl=http://127.0.0.1:" + p);
	}

	/** Waits for the listener: {result} or {code, message, body}. */
	static Object[] call(Consumer<ResultListener> c) throws Exception {
		CompletableFuture<Object[]> f = new CompletableFuture<>();
		c.accept(new ResultListener() {
			public void onSuccess(Object o) { f.complete(new Object[] { o }); }
			public void onFailed(int code, String m, Object o) { f.complete(new Object[] { code, m, o }); }
		});
		return f.get(15, TimeUnit.SECONDS);
	}

	static String sync() throws Exception {
		call(TwitchApi::updateCustomRewards);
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
		TwitchCustomRewardModel held = TwitchApi.getCustomRewards().get(0);
		held.setTitle("Jump");
		held.getMax_per_stream_setting().setIs_enabled(false);
		held.getGlobal_cooldown_setting().setIs_enabled(true);
		call(l -> TwitchApi.sendUpdateCustomRewardToTwitch(held, l));
		assertEquals("Jump 50 true false3 true", sync());
		call(l -> TwitchApi.removeCustomReward(held, l));
		assertEquals("", sync());
		at(TwitchStandIn.start(0).getPort());
		call(l -> TwitchApi.sendNewCustomRewardToTwitch(reward("New", 1), l));
		assertEquals("New 1 false false0 false", sync());
		at(port);
	}

	static String failure(Consumer<ResultListener> c) throws Exception {
		Object[] r = call(c);
		assertNotNull(r[2]);
		return r[0] + " " + r[1];
	}

	@Test
	public void failuresReachOnFailed() throws Exception {
		assertEquals("400 The parameter \"title\" must not be blank", failure(l -> TwitchApi.sendNewCustomRewardToTwitch(reward("", 5), l)));
		Pref.get().setTwitchAccessToken("");
		assertEquals("401 Invalid OAuth token", failure(TwitchApi::updateCustomRewards));
		Pref.get().setTwitchAccessToken("tok");
	}
}
