/*
 * Each public Twitch operation wraps its work in a Call and hands it to run, which queues it on
 * the single worker and turns the outcome into onSuccess or onFailed on the listener. Each of the
 * four reward operations first fetches the broadcaster id from /users, then sends its reward
 * request. request adds the access token and client id and updates connected after every attempt.
 * customRewards is replaced by updateCustomRewards and read through getCustomRewards, and
 * connected feeds the twitch_connected variable. Failures carry Twitch's status, or 0 when there
 * was no answer or it could not be read.
 */
package app.integrations.twitch;

import app.core.async.ResultListener;
import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.core.objects.LocalStates;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.utils.SettingsUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to Twitch's Helix API for the channel points custom rewards. Requests run one after the
 * other on a background thread; the listeners are called on that thread.
 */
public class TwitchApi {
	/**
	 * Ends with the broadcaster_id key, so callers append the id directly, then "&id=" plus the
	 * reward id when the request targets a single reward.
	 */
	private static final String REWARDS_PATH = "/channel_points/custom_rewards?broadcaster_id=";

	/**
	 * Connecting may take up to 5 seconds; each whole request is further limited to 10 seconds in
	 * request.
	 */
	private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
	/**
	 * A single daemon thread: requests never overlap, they run in the order they were queued, and
	 * the thread does not keep the JVM from exiting.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Twitch");
		t.setDaemon(true);
		return t;
	});
	private static final Gson gson = new Gson();

	/**
	 * volatile so other threads see the list the worker assigns; updateCustomRewards swaps in a
	 * whole new list.
	 */
	private static volatile ArrayList<TwitchCustomRewardModel> customRewards = new ArrayList<>();
	/**
	 * Outcome of the last request: true for any status below 400, false for an error status or no
	 * answer.
	 */
	private static volatile boolean connected = false;

	/** A request that got an error answer or no answer. */
	private static class RequestFailed extends Exception {
		/**
		 * HTTP status, or 0 when there was no answer.
		 */
		final int status;
		final String body;

		RequestFailed(int status, String message, String body) {
			super(message);
			this.status = status;
			this.body = body;
		}
	}

	private interface Call {
		Object run() throws RequestFailed;
	}

	/**
	 * Only the client id is URL-encoded; the localhost redirect and the channel:manage:redemptions
	 * scope are fixed, and response_type=token asks for the token in the redirect itself.
	 */
	public static String getAuthUrl() {
		return "https://id.twitch.tv/oauth2/authorize?response_type=token&client_id="
				+ URLEncoder.encode(getClientId(), StandardCharsets.UTF_8)
				+ "&redirect_uri=http://localhost&scope=channel:manage:redemptions";
	}

	public static ArrayList<TwitchCustomRewardModel> getCustomRewards() {
		return customRewards;
	}

	/**
	 * Changes only the local list; nothing is sent to Twitch.
	 */
	public static void addCustomReward(TwitchCustomRewardModel reward) {
		customRewards.add(reward);
	}

	/**
	 * Reads the rewards of the token's user from Twitch and replaces the held list with them.
	 */
	public static void updateCustomRewards(ResultListener l) {
		// Two requests in turn: /users for the id, then the rewards list.
		run(l, () -> {
			String body = request("GET", REWARDS_PATH + readBroadcasterId(), null);
			String data = new JSONObject(body).getJSONArray("data").toString();
			ArrayList<TwitchCustomRewardModel> list = gson.fromJson(data,
					new TypeToken<ArrayList<TwitchCustomRewardModel>>() {
					}.getType());
			// Assigned only after parsing succeeded, so a failed read leaves the previous list in
			// place.
			customRewards = list;
			return list;
		});
	}

	public static void sendNewCustomRewardToTwitch(TwitchCustomRewardModel reward, ResultListener l) {
		// Twitch answers with the created reward in data[0]; onSuccess gets it parsed, its id
		// included.
		run(l, () -> parseReward(request("POST", REWARDS_PATH + readBroadcasterId(), toRequestBody(reward))));
	}

	public static void sendUpdateCustomRewardToTwitch(TwitchCustomRewardModel reward, ResultListener l) {
		run(l, () -> parseReward(request("PATCH", REWARDS_PATH + readBroadcasterId() + "&id=" + reward.getId(),
				toRequestBody(reward))));
	}

	public static void removeCustomReward(TwitchCustomRewardModel reward, ResultListener l) {
		// onSuccess gets the raw answer body; the held list is left as it is.
		run(l, () -> request("DELETE", REWARDS_PATH + readBroadcasterId() + "&id=" + reward.getId(), null));
	}

	/**
	 * The local state named subKey holds a JSON array of objects with a "title" (poll choices,
	 * prediction outcomes); userVal "N" gives the title of entry N, counted from 1.
	 */
	public static String processLocalObject(LocalStates localStates, String subKey, String userVal) {
		try {
			// Example: userVal " 2 " trims to 2 and reads index 1. A missing state, bad JSON, a
			// non-number or an out-of-range index all end in the catch and give "".
			JSONArray entries = new JSONArray(localStates.get(subKey));
			return entries.getJSONObject(Integer.parseInt(userVal.trim()) - 1).optString("title", "");
		} catch (Exception e) {
			return "";
		}
	}

	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup("Twitch");
		// The supplier reads connected each time the variable is evaluated, so it shows the last
		// request's outcome.
		group.add(new DynamicVar("twitch_connected", Messages.getString("Twitch.var_connected"),
				"${twitch_connected}", DynamicVar.ValueType.BOOLEAN, () -> String.valueOf(connected)));
		DynamicVarManager.get().register(group);
	}

	private static void run(ResultListener l, Call call) {
		worker.execute(() -> {
			Object result;
			try {
				result = call.run();
			} catch (RequestFailed e) {
				// Twitch's status, its message and the raw body.
				l.onFailed(e.status, e.getMessage(), e.body);
				return;
			} catch (Exception e) {
				// An answer that could not be read.
				l.onFailed(0, e.toString(), e.toString());
				return;
			}
			// Outside the try, so an exception thrown by onSuccess is not reported as onFailed.
			l.onSuccess(result);
		});
	}

	/**
	 * The id of the token's user, read from /users.
	 */
	private static String readBroadcasterId() throws RequestFailed {
		// Costs one extra request per operation; data[0] is the user the token belongs to. A
		// missing field throws a JSONException, which run reports with status 0.
		String body = request("GET", "/users", null);
		return new JSONObject(body).getJSONArray("data").getJSONObject(0).getString("id");
	}

	private static String request(String method, String path, String body) throws RequestFailed {
		// The token is read on every request, so a newly stored token applies to the next one.
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getBaseUrl() + path))
				.timeout(Duration.ofSeconds(10))
				.header("Authorization", "Bearer " + Pref.get().getTwitchAccessToken())
				.header("Client-Id", getClientId());
		// Only requests with a body declare JSON content.
		if (body != null) {
			builder.header("Content-Type", "application/json")
					.method(method, HttpRequest.BodyPublishers.ofString(body));
		} else {
			builder.method(method, HttpRequest.BodyPublishers.noBody());
		}

		HttpResponse<String> response;
		try {
			response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | InterruptedException e) {
			// No answer, from a network error or an interrupted wait, gives status 0.
			connected = false;
			throw new RequestFailed(0, e.toString(), e.toString());
		}

		// Example: 200 sets connected true; 401 sets it false and throws below.
		connected = response.statusCode() < 400;
		if (!connected) {
			String message = response.body();
			try {
				// A JSON body's "message" replaces the whole body as the message; for example
				// {"message":"x"} gives "x".
				message = new JSONObject(response.body()).optString("message", message);
			} catch (Exception e) {
				// not JSON: the body itself is the message
			}
			throw new RequestFailed(response.statusCode(), message, response.body());
		}
		return response.body();
	}

	private static TwitchCustomRewardModel parseReward(String body) {
		// Create and update answers hold the reward as data[0].
		String reward = new JSONObject(body).getJSONArray("data").getJSONObject(0).toString();
		return gson.fromJson(reward, TwitchCustomRewardModel.class);
	}

	/**
	 * Twitch's create/update fields are flat; a limit's value is only sent while it is enabled.
	 */
	private static String toRequestBody(TwitchCustomRewardModel reward) {
		JSONObject json = new JSONObject();
		json.put("title", reward.getTitle());
		json.put("prompt", reward.getPrompt());
		json.put("cost", reward.getCost());
		// A null or blank colour is left out of the body.
		if (reward.getBackground_color() != null && !reward.getBackground_color().isBlank()) {
			json.put("background_color", reward.getBackground_color());
		}
		json.put("is_enabled", reward.getIs_enabled());
		json.put("is_user_input_required", reward.getIs_user_input_required());

		TwitchCustomRewardModel.MaxPerStreamSetting perStream = reward.getMax_per_stream_setting();
		json.put("is_max_per_stream_enabled", perStream.getIs_enabled());
		// Example: enabled false with max 5 sends only is_max_per_stream_enabled=false; enabled
		// true sends both keys.
		if (perStream.getIs_enabled()) {
			json.put("max_per_stream", perStream.getMax_per_stream());
		}
		TwitchCustomRewardModel.MaxPerUserPerStreamSetting perUser = reward.getMax_per_user_per_stream_setting();
		json.put("is_max_per_user_per_stream_enabled", perUser.getIs_enabled());
		if (perUser.getIs_enabled()) {
			json.put("max_per_user_per_stream", perUser.getMax_per_user_per_stream());
		}
		TwitchCustomRewardModel.GlobalCooldownSetting cooldown = reward.getGlobal_cooldown_setting();
		json.put("is_global_cooldown_enabled", cooldown.getIs_enabled());
		if (cooldown.getIs_enabled()) {
			json.put("global_cooldown_seconds", cooldown.getGlobal_cooldown_seconds());
		}

		json.put("is_paused", reward.getIs_paused());
		json.put("should_redemptions_skip_request_queue", reward.getShould_redemptions_skip_request_queue());
		return json.toString();
	}

	private static String getBaseUrl() {
		// The twitchApiUrl setting can point requests elsewhere; the Helix URL is the fallback.
		return SettingsUtil.getInstance().getSetting("twitchApiUrl", "https://api.twitch.tv/helix");
	}

	private static String getClientId() {
		// Empty when the twitchClientId setting is missing.
		return SettingsUtil.getInstance().getSetting("twitchClientId", "");
	}
}
