package app.integrations.obs.v2;

import app.core.connection.multiv2.MultiConnectionManager;
import app.core.dynamicvar.DynamicGroup;
import app.core.dynamicvar.DynamicVar;
import app.core.dynamicvar.DynamicVarManager;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.frames.Messages;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import org.json.JSONObject;

/**
 * Connection to the obs-websocket 5 server of OBS at the ip, port and password stored in the
 * preferences. Connected means the server has answered the Identify message with Identified.
 */
public class Obs {

	private static final String TAG = "OBS";

	private static Obs instance;

	private final HttpClient client = HttpClient.newHttpClient();
	private volatile Session current;
	private volatile boolean connected;

	private Obs() {
	}

	public static synchronized Obs get() {
		if (instance == null) {
			instance = new Obs();
		}
		return instance;
	}

	/**
	 * Registers the "OBS" group with the connected-state variable.
	 */
	public static void loadDynamicVars() {
		DynamicGroup group = new DynamicGroup("OBS");
		group.add(new DynamicVar("obs_connected", Messages.getString("Obs.var.connected"), "${obs_connected}",
				DynamicVar.ValueType.BOOLEAN, () -> String.valueOf(get().connected)));
		DynamicVarManager.get().register(group);
	}

	/**
	 * Drops the current connection (if any) and connects again with the stored values. Returns at
	 * once; the connection is made in the background.
	 */
	public synchronized void cleanAndReconnect() {
		if (current != null) {
			current.abort();
		}
		connected = false;

		String ip = Pref.get().getObsIp().trim();
		// As in the OBS section, free users may only use localhost or 127.0.0.1.
		if (ip.isEmpty() || (!MultiConnectionManager.get().hasBeenUsingProInThePast()
				&& !ip.equalsIgnoreCase("localhost") && !ip.equalsIgnoreCase("127.0.0.1"))) {
			ip = "localhost";
		}
		String address = "ws://" + ip + ":" + Pref.get().getObsPort();
		Session session = new Session(address, Pref.get().getObsPassword());
		current = session;
		Logger.get().log(TAG, "Connecting to " + address);
		// Off the calling thread, so neither a bad address nor a slow name lookup reaches the caller.
		session.future = CompletableFuture.supplyAsync(() -> URI.create(address))
				.thenCompose(uri -> client.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(5)).buildAsync(uri, session));
		session.future.whenComplete((ws, error) -> {
			if (error != null && current == session) {
				Logger.get().logError(TAG, "Cannot connect to " + address + ": " + describe(error));
			}
		});
	}

	private static String describe(Throwable error) {
		Throwable t = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
		return t.getClass().getSimpleName() + (t.getMessage() == null ? "" : " " + t.getMessage());
	}

	/**
	 * base64(sha256(base64(sha256(password + salt)) + challenge)), as obs-websocket 5 expects.
	 */
	private static String authentication(String password, String salt, String challenge) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		Base64.Encoder b64 = Base64.getEncoder();
		String secret = b64.encodeToString(sha.digest((password + salt).getBytes(StandardCharsets.UTF_8)));
		return b64.encodeToString(sha.digest((secret + challenge).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * One connection attempt. Events of a session that is no longer the current one are ignored.
	 */
	private class Session implements WebSocket.Listener {

		private final String address;
		private final String password;
		private final StringBuilder text = new StringBuilder();
		private CompletableFuture<WebSocket> future;

		Session(String address, String password) {
			this.address = address;
			this.password = password;
		}

		void abort() {
			future.thenAccept(WebSocket::abort);
		}

		@Override
		public void onOpen(WebSocket ws) {
			ws.request(1);
		}

		@Override
		public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
			text.append(data);
			if (last) {
				String message = text.toString();
				text.setLength(0);
				if (current == this) {
					handle(ws, message);
				}
			}
			ws.request(1);
			return null;
		}

		private void handle(WebSocket ws, String message) {
			try {
				JSONObject json = new JSONObject(message);
				JSONObject d = json.optJSONObject("d", new JSONObject());
				switch (json.getInt("op")) {
					case 0: // Hello
						JSONObject identify = new JSONObject().put("rpcVersion", 1);
						JSONObject auth = d.optJSONObject("authentication");
						if (auth != null) {
							identify.put("authentication", authentication(password, auth.getString("salt"), auth.getString("challenge")));
						}
						ws.sendText(new JSONObject().put("op", 1).put("d", identify).toString(), true);
						break;
					case 2: // Identified
						connected = true;
						Logger.get().log(TAG, "Connected to " + address);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				Logger.get().logError(TAG, "Cannot handle the message from " + address + ": " + describe(e));
			}
		}

		@Override
		public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
			if (current == this) {
				connected = false;
				Logger.get().logError(TAG, "Connection to " + address + " closed (code " + statusCode
						+ (reason.isEmpty() ? "" : ", " + reason) + ")");
			}
			return null;
		}

		@Override
		public void onError(WebSocket ws, Throwable error) {
			if (current == this) {
				connected = false;
				Logger.get().logError(TAG, "Connection to " + address + " failed: " + describe(error));
			}
		}
	}
}
