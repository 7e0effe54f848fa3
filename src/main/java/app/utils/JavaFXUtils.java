package app.utils;

import app.core.themes.AppThemeManager;
import app.frames.Messages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

/**
 * Layout helpers shared by the app's windows.
 */
public class JavaFXUtils {

	/** Fixes the width: min = pref = max. */
	public static void setNodeExactWidth(Region region, double width) {
		region.setMinWidth(width);
		region.setPrefWidth(width);
		region.setMaxWidth(width);
	}

	/** Fixes width and height. */
	public static void setControlSize(Region region, double width, double height) {
		setNodeExactWidth(region, width);
		region.setMinHeight(height);
		region.setPrefHeight(height);
		region.setMaxHeight(height);
	}

	/**
	 * A title bar for an undecorated stage: the title on the left, a close button that hides the
	 * stage on the right.
	 */
	public static BorderPane addTitleBar(Stage stage, String title) {
		BorderPane bar = new BorderPane();
		bar.setPadding(new Insets(8, 10, 8, 14));

		Label lbl = new Label(title);
		lbl.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 14px;");
		BorderPane.setAlignment(lbl, Pos.CENTER_LEFT);
		bar.setLeft(lbl);

		Button close = new Button("X");
		close.setOnAction(event -> stage.hide());
		bar.setRight(close);
		return bar;
	}

	/**
	 * A right-aligned bar with Cancel (hides the stage) and OK (calls onOk).
	 */
	public static HBox addActionBottomControls(Stage stage, EventHandler<ActionEvent> onOk) {
		HBox bar = new HBox(10);
		bar.setAlignment(Pos.CENTER_RIGHT);
		bar.setPadding(new Insets(10));

		Button cancel = new Button(Messages.getString("General_cancel"));
		cancel.setOnAction(event -> stage.hide());
		Button ok = new Button(Messages.getString("General_OK"));
		ok.setOnAction(onOk);

		bar.getChildren().addAll(cancel, ok);
		return bar;
	}

	/**
	 * Applies the current theme's colour scheme to the pane.
	 */
	public static void applyBaseStyling(Pane pane, Stage stage) {
		pane.setStyle(AppThemeManager.get().getCurrentColorScheme());
	}
}
