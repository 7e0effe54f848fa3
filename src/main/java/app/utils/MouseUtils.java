package app.utils;

import javafx.scene.robot.Robot;

/**
 * The mouse position on screen. Call on the JavaFX thread.
 */
public class MouseUtils {

	public static double getPosX() {
		return new Robot().getMouseX();
	}

	public static double getPosY() {
		return new Robot().getMouseY();
	}
}
