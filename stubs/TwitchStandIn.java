/*
 * Stands in for Twitch's Helix API (the server the app's Twitch integration talks to): the user of
 * the OAuth token and the channel points custom rewards, held in memory.
 * Run: main(port) — 0 picks a free port. Point the advanced setting twitchApiUrl at
 * http://127.0.0.1:<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small Helix server: GET /users gives the token's user; GET/POST/PATCH/DELETE
 * /channel_points/custom_rewards?broadcaster_id=…[&id=…] work on an in-memory list of rewards.
 * Every request needs an "Authorization: Bearer <token>" header.
 */
public class TwitchStandIn {
	private final HttpServer server;
	private final String userId = String.valueOf(100000000 + new Random().nextInt(900000000));
	private final List<JSONObject> rewards = new ArrayList<>();

	private TwitchStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static TwitchStandIn start(int port) throws IOException {
		return new TwitchStandIn(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		TwitchStandIn standIn = start(port);
		System.out.println("Twitch stand-in listening on http://127.0.0.1:" + standIn.getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// Only the bearer token is checked, and any non-blank one is accepted, whereas Helix
			// also requires a Client-Id header and rejects unknown or expired tokens.
			if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
				sendError(ex, 401, "Unauthorized", "Invalid OAuth token");
				return;
			}
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.equals("/users") && method.equals("GET")) {
				// The user carries only an id here, and id or login query parameters are ignored,
				// while Helix users also have login, display_name and other fields.
				sendData(ex, 200, new JSONArray().put(new JSONObject().put("id", userId)));
			} else if (path.equals("/channel_points/custom_rewards")) {
				handleRewards(ex, method, parseQuery(ex.getRequestURI().getRawQuery()));
			} else {
				sendError(ex, 404, "Not Found", "Unknown endpoint " + method + " " + path);
			}
		} catch (Exception e) {
			sendError(ex, 400, "Bad Request", String.valueOf(e.getMessage()));
		}
	}

	private void handleRewards(HttpExchange ex, String method, Map<String, String> query) throws IOException {
		if (!userId.equals(query.get("broadcaster_id"))) {
			sendError(ex, 400, "Bad Request",
					"The ID in broadcaster_id must match the user ID found in the request's OAuth token.");
			return;
		}
		// A repeated id parameter keeps only its last value here, while Helix GET accepts several
		// ids at once.
		String id = query.get("id");
		JSONObject reward = null;
		if (id != null) {
			reward = find(id);
			if (reward == null) {
				sendError(ex, 404, "Not Found", "The custom reward with id " + id + " was not found.");
				return;
			}
		}

		switch (method) {
		case "GET":
			sendData(ex, 200, reward != null ? new JSONArray().put(reward) : new JSONArray(rewards));
			break;
		case "POST": {
			JSONObject body = readBody(ex);
			if (!body.has("title") || !body.has("cost")) {
				sendError(ex, 400, "Bad Request", "Missing required parameter \"" + (body.has("title") ? "cost" : "title") + "\"");
				return;
			}
			String invalid = validate(body);
			if (invalid != null) {
				sendError(ex, 400, "Bad Request", invalid);
				return;
			}
			JSONObject created = newReward();
			apply(created, body);
			// No cap of 50 rewards per channel and no check for a duplicate title is made here,
			// both of which Helix enforces.
			rewards.add(created);
			sendData(ex, 200, new JSONArray().put(created));
			break;
		}
		case "PATCH": {
			JSONObject body = readBody(ex);
			String invalid = validate(body);
			if (invalid != null) {
				sendError(ex, 400, "Bad Request", invalid);
				return;
			}
			apply(reward, body);
			sendData(ex, 200, new JSONArray().put(reward));
			break;
		}
		case "DELETE":
			rewards.remove(reward);
			ex.sendResponseHeaders(204, -1);
			ex.close();
		}
	}

	/** The message for a blank title or a cost under 1 among the given fields, else null. */
	private static String validate(JSONObject body) {
		// Only blank titles and costs under 1 are refused, while Helix also limits the title to 45
		// characters and the prompt to 200.
		if (body.has("title") && body.optString("title").isBlank()) {
			return "The parameter \"title\" must not be blank";
		}
		if (body.has("cost") && body.optLong("cost", 0) < 1) {
			return "The parameter \"cost\" must be at least 1";
		}
		return null;
	}

	private JSONObject newReward() {
		JSONObject r = new JSONObject();
		r.put("id", UUID.randomUUID().toString());
		r.put("prompt", "");
		r.put("background_color", "#9147FF");
		r.put("is_enabled", true);
		r.put("is_user_input_required", false);
		r.put("max_per_stream_setting", new JSONObject().put("is_enabled", false).put("max_per_stream", 0));
		r.put("max_per_user_per_stream_setting",
				new JSONObject().put("is_enabled", false).put("max_per_user_per_stream", 0));
		r.put("global_cooldown_setting",
				new JSONObject().put("is_enabled", false).put("global_cooldown_seconds", 0));
		r.put("is_paused", false);
		r.put("should_redemptions_skip_request_queue", false);
		r.put("cooldown_expires_at", JSONObject.NULL);
		return r;
	}

	/** Copies the given flat request fields into the reward, the limits into their *_setting objects. */
	private static void apply(JSONObject reward, JSONObject body) {
		for (String key : new String[] { "title", "prompt", "background_color" }) {
			if (body.has(key)) {
				reward.put(key, body.getString(key));
			}
		}
		if (body.has("cost")) {
			reward.put("cost", body.getLong("cost"));
		}
		for (String key : new String[] { "is_enabled", "is_user_input_required", "is_paused",
				"should_redemptions_skip_request_queue" }) {
			if (body.has(key)) {
				reward.put(key, body.getBoolean(key));
			}
		}
		applySetting(reward.getJSONObject("max_per_stream_setting"), body, "is_max_per_stream_enabled", "max_per_stream");
		applySetting(reward.getJSONObject("max_per_user_per_stream_setting"), body,
				"is_max_per_user_per_stream_enabled", "max_per_user_per_stream");
		applySetting(reward.getJSONObject("global_cooldown_setting"), body, "is_global_cooldown_enabled",
				"global_cooldown_seconds");
	}

	private static void applySetting(JSONObject setting, JSONObject body, String enabledKey, String valueKey) {
		if (body.has(enabledKey)) {
			setting.put("is_enabled", body.getBoolean(enabledKey));
		}
		if (body.has(valueKey)) {
			setting.put(valueKey, body.getLong(valueKey));
		}
	}

	private JSONObject find(String id) {
		for (JSONObject r : rewards) {
			if (r.getString("id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	private static JSONObject readBody(HttpExchange ex) throws IOException {
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return text.isBlank() ? new JSONObject() : new JSONObject(text);
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void sendData(HttpExchange ex, int status, JSONArray data) throws IOException {
		send(ex, status, new JSONObject().put("data", data).toString());
	}

	private static void sendError(HttpExchange ex, int status, String error, String message) throws IOException {
		send(ex, status, new JSONObject().put("error", error).put("status", status).put("message", message).toString());
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
