package app.utils;

import javafx.scene.paint.Color;

/**
 * Colour conversions for the settings controls.
 */
public class ColorUtil {

	/**
	 * Returns a lighter shade of the colour (a quarter of the way to white) as "#rrggbb".
	 */
	public static String getHighLightColorFrom(String hex) {
		return getHexStringFromColor(Color.web(hex).interpolate(Color.WHITE, 0.25));
	}

	/** Returns the colour as "#rrggbb". */
	public static String getHexStringFromColor(Color color) {
		return String.format("#%02x%02x%02x",
				(int) Math.round(color.getRed() * 255),
				(int) Math.round(color.getGreen() * 255),
				(int) Math.round(color.getBlue() * 255));
	}
}
