package app.core.connection.multiv2;

/**
 * Manages the connections of devices.
 */
public class MultiConnectionManager {

	private static final MultiConnectionManager INSTANCE = new MultiConnectionManager();

	public static MultiConnectionManager get() {
		return INSTANCE;
	}

	/**
	 * Whether a Pro (paid) device has ever connected. A purchase check that stays in force.
	 */
	public boolean hasBeenUsingProInThePast() {
		// Device connections aren't part of this code, so no Pro device has connected.
		return false;
	}
}
