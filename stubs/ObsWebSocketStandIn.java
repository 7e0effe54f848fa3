// Stands in for the obs-websocket 5 server of OBS Studio (the streaming program the app connects to):
// a plain WebSocket server on 127.0.0.1 that does the Hello / Identify / Identified exchange, with
// the password authentication when started with a password. Nothing after identification is served.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ObsWebSocketStandIn {

	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final ServerSocket server;
	private final String password;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();

	private ObsWebSocketStandIn(ServerSocket server, String password) {
		this.server = server;
		this.password = password;
	}

	/**
	 * Starts listening on 127.0.0.1 (port 0: a free port). A null or empty password: no authentication.
	 */
	public static ObsWebSocketStandIn start(int port, String password) throws IOException {
		ObsWebSocketStandIn s = new ObsWebSocketStandIn(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()),
				password == null || password.isEmpty() ? null : password);
		Thread t = new Thread(s::acceptLoop, "obs-standin-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Stops listening and drops every client. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket c : clients) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				clients.add(c);
				Thread t = new Thread(() -> serve(c), "obs-standin-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket c) {
		String who = c.getRemoteSocketAddress().toString();
		try (c) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();

			// Opening handshake
			String key = null;
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
					key = line.substring(colon + 1).trim();
				}
			}
			String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
					.digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
			out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
					+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));

			// Hello
			JSONObject hello = new JSONObject().put("obsWebSocketVersion", "5.0.0").put("rpcVersion", 1);
			String salt = null;
			String challenge = null;
			if (password != null) {
				salt = randomString();
				challenge = randomString();
				hello.put("authentication", new JSONObject().put("challenge", challenge).put("salt", salt));
			}
			sendText(out, new JSONObject().put("op", 0).put("d", hello).toString());

			ByteArrayOutputStream message = new ByteArrayOutputStream();
			boolean closeSent = false;
			while (true) {
				int b0 = in.read();
				int b1 = in.read();
				if (b0 < 0 || b1 < 0) {
					return;
				}
				boolean fin = (b0 & 0x80) != 0;
				int opcode = b0 & 0x0F;
				long len = b1 & 0x7F;
				// A length code of 127 is taken here as a literal 127-byte payload, while
				// WebSocket servers read an 8-byte extended length after it.
				if (len == 126) {
					len = readNumber(in, 2);
				}
				byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
				byte[] payload = in.readNBytes((int) len);
				if (payload.length < len) {
					return;
				}
				if (mask != null) {
					for (int i = 0; i < payload.length; i++) {
						payload[i] ^= mask[i % 4];
					}
				}
				switch (opcode) {
					case 0x0: // continuation
					case 0x1: // text
						message.write(payload);
						if (fin) {
							String text = message.toString(StandardCharsets.UTF_8);
							message.reset();
							if (!closeSent && !onText(out, who, text, salt, challenge)) {
								closeSent = true;
								c.setSoTimeout(5000); // wait a little for the client's close answer
							}
						}
						break;
					case 0x8: // close
						if (!closeSent) {
							sendFrame(out, 0x8, payload);
						}
						return;
					// Ping frames land here and get no pong, unlike WebSocket servers, which
					// answer each ping.
					default:
						break;
				}
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			// client gone or stand-in stopped
		} finally {
			clients.remove(c);
		}
	}

	/**
	 * Handles one client message. Returns false when the client was refused and a close frame was sent.
	 */
	private boolean onText(OutputStream out, String who, String text, String salt, String challenge)
			throws IOException, NoSuchAlgorithmException {
		// Text that is not JSON throws here and ends the connection without a close frame, while
		// obs-websocket closes with code 4002.
		JSONObject json = new JSONObject(text);
		// Requests (op 6) and every other non-Identify message get no answer here, whereas
		// obs-websocket answers each request with a RequestResponse.
		if (json.optInt("op", -1) != 1) {
			return true;
		}
		if (password != null) {
			String expected = sha256Base64(sha256Base64(password + salt) + challenge);
			if (!expected.equals(json.optJSONObject("d", new JSONObject()).optString("authentication"))) {
				System.out.println("Refused client " + who + " (4009 authentication failed)");
				byte[] reason = "Authentication failed.".getBytes(StandardCharsets.UTF_8);
				byte[] payload = new byte[2 + reason.length];
				payload[0] = (byte) (4009 >> 8);
				payload[1] = (byte) (4009 & 0xFF);
				System.arraycopy(reason, 0, payload, 2, reason.length);
				sendFrame(out, 0x8, payload);
				return false;
			}
		}
		// The answer is negotiatedRpcVersion 1 whatever rpcVersion the client sent, and a repeated
		// Identify gets Identified again, where obs-websocket closes the connection with 4008.
		sendText(out, new JSONObject().put("op", 2).put("d", new JSONObject().put("negotiatedRpcVersion", 1)).toString());
		System.out.println("Identified client " + who);
		return true;
	}

	private String randomString() {
		byte[] bytes = new byte[32];
		random.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	private static String sha256Base64(String s) throws NoSuchAlgorithmException {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int ch;
		while ((ch = in.read()) >= 0 && ch != '\n') {
			if (ch != '\r') {
				sb.append((char) ch);
			}
		}
		return ch < 0 && sb.length() == 0 ? null : sb.toString();
	}

	private static long readNumber(InputStream in, int bytes) throws IOException {
		long n = 0;
		for (int i = 0; i < bytes; i++) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("connection closed");
			}
			n = (n << 8) | b;
		}
		return n;
	}

	private static void sendText(OutputStream out, String text) throws IOException {
		sendFrame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Writes one unmasked, final frame. */
	private static void sendFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0x80 | opcode);
		if (payload.length < 126) {
			frame.write(payload.length);
		} else {
			frame.write(126);
			frame.write(payload.length >> 8);
			frame.write(payload.length & 0xFF);
		}
		frame.write(payload);
		out.write(frame.toByteArray());
		out.flush();
	}

	/** Usage: {@code <port> [password]} */
	public static void main(String[] args) throws Exception {
		ObsWebSocketStandIn s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("OBS websocket stand-in listening on 127.0.0.1:" + s.getPort()
				+ (s.password != null ? " (password required)" : " (no password)"));
		Thread.currentThread().join();
	}
}
