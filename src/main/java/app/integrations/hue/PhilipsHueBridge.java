package app.integrations.hue;

import java.util.ArrayList;

/**
 * A paired Hue bridge: its address (may carry a port, e.g. "127.0.0.1:8001"), the username it
 * issued, and the lights, rooms, zones and scenes loaded from it.
 */
public class PhilipsHueBridge {
	private static final String SEPARATOR = ";";
	private String ip = "";
	private String username = "";
	private final ArrayList<HueSource> lights = new ArrayList<>();
	private final ArrayList<HueSource> rooms = new ArrayList<>();
	private final ArrayList<HueSource> zones = new ArrayList<>();
	private final ArrayList<HueScene> scenes = new ArrayList<>();

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ArrayList<HueSource> getLights() {
		return lights;
	}

	public ArrayList<HueSource> getRooms() {
		return rooms;
	}

	public ArrayList<HueSource> getZones() {
		return zones;
	}

	public ArrayList<HueScene> getScenes() {
		return scenes;
	}

	public void addLight(HueSource light) {
		lights.add(light);
	}

	public void addRoom(HueSource room) {
		rooms.add(room);
	}

	public void addZone(HueSource zone) {
		zones.add(zone);
	}

	public void addScene(HueScene scene) {
		scenes.add(scene);
	}

	/**
	 * One line "ip;username", as saved in the preferences (never contains "|").
	 */
	@Override
	public String toString() {
		return ip + SEPARATOR + username;
	}

	/**
	 * Inverse of toString. Null for blank text or text that is not "ip;username" with both parts
	 * non-blank.
	 */
	public static PhilipsHueBridge fromString(String text) {
		if (text == null || text.isBlank())
			return null;
		String[] parts = text.trim().split(SEPARATOR, -1);
		if (parts.length != 2 || parts[0].isBlank() || parts[1].isBlank())
			return null;
		PhilipsHueBridge bridge = new PhilipsHueBridge();
		bridge.setIp(parts[0].trim());
		bridge.setUsername(parts[1].trim());
		return bridge;
	}
}
