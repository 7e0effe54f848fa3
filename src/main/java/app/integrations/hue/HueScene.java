package app.integrations.hue;

import org.json.JSONObject;

/**
 * A scene stored on a Hue bridge, known by its id and name.
 */
public class HueScene {
	private final String id;
	private final String name;

	private HueScene(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Builds a scene from one entry of the bridge's scenes answer; id is the entry's key.
	 */
	public static HueScene fromJson(JSONObject json, String id) {
		return new HueScene(id, json.optString("name", "Unknown name"));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
