package app.core.objects;

import java.util.ArrayList;

/**
 * A number with its label, e.g. one choice of a dropdown. Shown as its label.
 */
public class IntStringPair {

	private final int key;
	private final String value;

	public IntStringPair(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Returns the list's own pair with this key, or null when there is none.
	 */
	public static IntStringPair getFromIntValue(int key, ArrayList<IntStringPair> list) {
		for (IntStringPair pair : list) {
			if (pair.key == key) return pair;
		}
		return null;
	}
}
