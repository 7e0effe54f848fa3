package app.utils;

import app.core.logging.Logger;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Plain HTTP requests (used for the Philips Hue bridge). Each returns the response body, or the
 * literal "error" when the request fails.
 */
public class HttpUtils {

	private static final HttpClient CLIENT = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(3))
			.build();

	/**
	 * A Hue bridge answers a refused read (e.g. an unknown username) with a JSON array of errors
	 * instead of the object asked for; that counts as a failed request too.
	 */
	public static String doGetRequest(String url) {
		String body = send("GET", url, null);
		if (!body.trim().startsWith("["))
			return body;
		Logger.get().logError("HTTP", "GET " + url + " failed: " + body);
		return "error";
	}

	public static String doPutRequest(String url, String body) {
		return send("PUT", url, body);
	}

	public static String doPostRequest(String url, String body) {
		return send("POST", url, body);
	}

	private static String send(String method, String url, String body) {
		try {
			HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5));
			if (body == null) {
				builder.method(method, HttpRequest.BodyPublishers.noBody());
			} else {
				builder.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(body));
			}
			return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString()).body();
		} catch (Exception e) {
			if (e instanceof InterruptedException) Thread.currentThread().interrupt();
			Logger.get().logError("HTTP", method + " " + url + " failed: " + e);
			return "error";
		}
	}
}
