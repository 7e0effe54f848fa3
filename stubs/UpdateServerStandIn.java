// Stands in for the update server the app asks for the newest version: a small HTTP server on
// 127.0.0.1 that answers {"version": ..., "url": ...} (the values it was started with) at one path.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UpdateServerStandIn {

	private final HttpServer server;

	private UpdateServerStandIn(HttpServer server) {
		this.server = server;
	}

	/** Starts serving on 127.0.0.1 (port 0: a free port); other paths answer 404. */
	public static UpdateServerStandIn start(int port, String path, String version, String url) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		byte[] body = new JSONObject().put("version", version).put("url", url).toString().getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals(path);
			byte[] answer = found ? body : "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return new UpdateServerStandIn(server);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Usage: {@code <port> <path> <version> <url>} */
	public static void main(String[] args) throws IOException {
		UpdateServerStandIn s = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("Update server stand-in: http://127.0.0.1:" + s.getPort() + args[1]
				+ " -> version " + args[2] + ", " + args[3]);
	}
}
