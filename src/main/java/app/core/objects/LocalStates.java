package app.core.objects;

import java.util.HashMap;

/**
 * The local states of one event: named text values that $local codes are replaced by.
 */
public class LocalStates {

	private final HashMap<String, String> states = new HashMap<>();

	public void put(String key, String value) {
		states.put(key, value);
	}

	/**
	 * The value stored under key, null when there is none.
	 */
	public String get(String key) {
		return states.get(key);
	}
}
