package app.core.objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON data (an object or an array) whose values are read by a dotted path such as "a.b.0".
 */
public class JsonDataStructure {

	private static final String NOT_FOUND = "NOT FOUND";

	private final Object root;

	private JsonDataStructure(Object root) {
		this.root = root;
	}

	/**
	 * Parses a JSON object or array; throws org.json.JSONException for anything else.
	 */
	public static JsonDataStructure fromJsonString(String text) {
		String trimmed = text.trim();
		if (trimmed.startsWith("[")) {
			return new JsonDataStructure(new JSONArray(trimmed));
		}
		return new JsonDataStructure(new JSONObject(trimmed));
	}

	/**
	 * Walks objects by key and arrays by index along the dot-separated path and returns the value
	 * found as text (objects and arrays as their JSON text). An empty path gives the whole data.
	 * Returns "NOT FOUND" when the path does not exist.
	 */
	public String getFromPath(String path) {
		Object current = root;
		if (!path.isEmpty()) {
			for (String step : path.split("\\.")) {
				if (current instanceof JSONObject) {
					current = ((JSONObject) current).opt(step);
				} else if (current instanceof JSONArray) {
					try {
						current = ((JSONArray) current).opt(Integer.parseInt(step));
					} catch (NumberFormatException e) {
						return NOT_FOUND;
					}
				} else {
					return NOT_FOUND;
				}
				if (current == null) {
					return NOT_FOUND;
				}
			}
		}
		return current.toString();
	}
}
