package app.integrations.hue;

import org.json.JSONObject;

/**
 * A scene stored on a Hue bridge, shown by its name.
 */
public class HueScene {
	private final String name;

	private HueScene(String name) {
		this.name = name;
	}

	/**
	 * Builds a scene from one entry of the bridge's scenes answer; id is the entry's key.
	 */
	public static HueScene fromJson(JSONObject json, String id) {
		return new HueScene(json.optString("name", "Unknown name"));
	}

	@Override
	public String toString() {
		return name;
	}
}
