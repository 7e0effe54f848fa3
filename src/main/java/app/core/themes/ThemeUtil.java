package app.core.themes;

import javafx.scene.paint.Color;

/**
 * Colour palettes of the app's themes.
 */
public class ThemeUtil {

	public static final MultiColorTheme MULTI_COLOR_THEME = new MultiColorTheme();

	/**
	 * A palette of distinct colours, used e.g. for the icons of the settings sections.
	 */
	public static class MultiColorTheme {

		private static final Color[] PALETTE = {
				Color.web("#e74c3c"), Color.web("#e67e22"), Color.web("#f1c40f"), Color.web("#2ecc71"),
				Color.web("#1abc9c"), Color.web("#3498db"), Color.web("#2980b9"), Color.web("#9b59b6"),
				Color.web("#e84393"), Color.web("#5c6bc0"), Color.web("#8e44ad"), Color.web("#16a085"),
				Color.web("#f39c12"), Color.web("#7f8c8d")
		};

		/** The colour at index i, wrapping around the palette. */
		public Color getPrimaryColor(int i) {
			return PALETTE[Math.floorMod(i, PALETTE.length)];
		}
	}
}
