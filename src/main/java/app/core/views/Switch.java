/*
 * Draws a two-state toggle and keeps its look in line with a single boolean. The constructor fixes
 * the track at 44 by 24 and stacks the knob on it. Each state change goes through setState, which
 * calls updateLook to recolour the track and move the knob. A click flips the state and then tells
 * the listener, while a direct setState call only repaints.
 */
package app.core.views;

import javafx.scene.Cursor;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * On/off toggle: a rounded track with a round knob that sits left (off) or right (on). A mouse
 * click flips the state and then tells the listener.
 */
public class Switch extends StackPane {

	private static final double WIDTH = 44;
	private static final double HEIGHT = 24;
	private static final double KNOB_RADIUS = 9;

	private final SwitchListener listener;
	private final String borderColor;
	private final String backColor;
	private final String onColor;
	private final Region track = new Region();
	private final Circle knob = new Circle(KNOB_RADIUS, Color.WHITE);
	private boolean state = false;

	public Switch(SwitchListener listener) {
		this(listener, "#666666", "#2a2a2a", "#68c151");
	}

	public Switch(SwitchListener listener, String borderColor, String backColor, String onColor) {
		this.listener = listener;
		this.borderColor = borderColor;
		this.backColor = backColor;
		this.onColor = onColor;

		track.setMinSize(WIDTH, HEIGHT);
		track.setPrefSize(WIDTH, HEIGHT);
		track.setMaxSize(WIDTH, HEIGHT);
		getChildren().addAll(track, knob);
		// Caps the pane at its preferred size, so a larger parent cannot stretch the clickable
		// area beyond the track.
		setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
		setCursor(Cursor.HAND);

		setOnMouseClicked(event -> {
			setState(!state);
			// The listener may be null; a click then still flips and repaints the switch.
			if (this.listener != null) {
				this.listener.onSwitchChanged(state);
			}
		});
		updateLook();
	}

	/**
	 * Sets the state without calling the listener.
	 */
	public void setState(boolean state) {
		this.state = state;
		updateLook();
	}

	public boolean getState() {
		return state;
	}

	private void updateLook() {
		// HEIGHT / 2 is 12.0, half the track height, which gives the track fully round ends.
		track.setStyle("-fx-background-radius: " + HEIGHT / 2 + ";"
				+ "-fx-border-radius: " + HEIGHT / 2 + ";"
				+ "-fx-border-width: 1px;"
				+ "-fx-border-color: " + borderColor + ";"
				+ "-fx-background-color: " + (state ? onColor : backColor) + ";");
		// 44 / 2 - 9 - 3 = 10, so the knob centre sits 10 px left or right of the middle; its edge
		// is at 19 px, leaving a 3 px gap to the track edge at 22 px.
		double offset = WIDTH / 2 - KNOB_RADIUS - 3;
		knob.setTranslateX(state ? offset : -offset);
	}

	public interface SwitchListener {
		void onSwitchChanged(boolean isSet);
	}
}
