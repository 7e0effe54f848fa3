// Stands in for a Philips Hue bridge (the device on the local network): a small HTTP server that
// speaks the bridge's v1 API for pairing, reading lights/groups/scenes and setting a light's state.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory Hue bridge on a loopback port. Lights, groups and scenes come from a JSON file
 * ({"lights":{...},"groups":{...},"scenes":{...}}); light state changes and the usernames it
 * issued live as long as it runs. Pairing answers error 101 until the link button is pressed.
 * Requests are handled one at a time on the server's dispatcher thread.
 */
public class HueBridgeStandIn {
	private final HttpServer server;
	private final JSONObject data;
	private final Set<String> usernames = new HashSet<>();
	private volatile boolean linkPressed;

	private HueBridgeStandIn(HttpServer server, JSONObject data, boolean linkPressed) {
		this.server = server;
		this.data = data;
		this.linkPressed = linkPressed;
	}

	/**
	 * Starts a bridge on 127.0.0.1:port (0 picks a free port) with the lights, groups and scenes
	 * of jsonFile.
	 */
	public static HueBridgeStandIn start(int port, String jsonFile, boolean linkPressed) throws IOException {
		JSONObject data = new JSONObject(Files.readString(Path.of(jsonFile)));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		HueBridgeStandIn bridge = new HueBridgeStandIn(server, data, linkPressed);
		server.createContext("/api", bridge::handle);
		server.start();
		return bridge;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void pressLinkButton() {
		linkPressed = true;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		List<String> path = Arrays.stream(exchange.getRequestURI().getPath().split("/"))
				.filter(part -> !part.isEmpty()).toList();
		String answer = answer(path, body);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** path starts with "api"; the bridge answers errors with status 200 and an error entry. */
	private String answer(List<String> path, String body) {
		if (path.size() == 1)
			return pair();

		List<String> rest = path.subList(2, path.size());
		String address = "/" + String.join("/", rest);
		if (!usernames.contains(path.get(1)))
			return error(1, address, "unauthorized user");

		JSONObject resource = data.optJSONObject(rest.get(0), new JSONObject());
		if (rest.size() == 1)
			return resource.toString();
		JSONObject item = resource.getJSONObject(rest.get(1));
		if (rest.size() == 2)
			return item.toString();
		return setState(item, address, body);
	}

	private String pair() {
		if (!linkPressed)
			return error(101, "", "link button not pressed");
		String username = UUID.randomUUID().toString().replace("-", "");
		usernames.add(username);
		System.out.println("Paired a new user: " + username);
		return new JSONArray().put(new JSONObject().put("success", new JSONObject().put("username", username))).toString();
	}

	private String setState(JSONObject light, String address, String body) {
		JSONObject changes = new JSONObject(body);
		JSONObject state = light.getJSONObject("state");
		JSONArray result = new JSONArray();
		for (String key : changes.keySet()) {
			// transitiontime only says how fast to change; it is not part of the state
			if (!key.equals("transitiontime"))
				state.put(key, changes.get(key));
			result.put(new JSONObject().put("success", new JSONObject().put(address + "/" + key, changes.get(key))));
		}
		return result.toString();
	}

	private static String error(int type, String address, String description) {
		JSONObject error = new JSONObject().put("type", type).put("address", address).put("description", description);
		return new JSONArray().put(new JSONObject().put("error", error)).toString();
	}

	/**
	 * Args: {@code <port> <json file> [--pressed]}. Binds 127.0.0.1 and prints its address; each
	 * line on standard input presses the link button.
	 */
	public static void main(String[] args) throws IOException {
		boolean pressed = args.length > 2 && args[2].equals("--pressed");
		HueBridgeStandIn bridge = start(Integer.parseInt(args[0]), args[1], pressed);
		System.out.println("Hue bridge stand-in listening on 127.0.0.1:" + bridge.getPort()
				+ (pressed ? " (link button pressed)" : " (press Enter to press the link button)"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		while (in.readLine() != null) {
			bridge.pressLinkButton();
			System.out.println("Link button pressed");
		}
	}
}
