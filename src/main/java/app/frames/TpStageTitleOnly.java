package app.frames;

import app.utils.Tools;

import java.awt.Point;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Undecorated popup window with a title bar (title and close button), a content area and a row of
 * action buttons aligned to the right.
 */
public class TpStageTitleOnly extends Stage {

	public enum TpPopupSeverity {
		NORMAL, WARNING, ERROR
	}

	private final Stage owner;
	private final VBox contentContainer = new VBox(10);
	private final HBox actionsContainer = new HBox(10);

	public TpStageTitleOnly(Stage owner, String title) {
		this(owner, title, false);
	}

	public TpStageTitleOnly(Stage owner, String title, boolean modal) {
		this.owner = owner;
		initStyle(StageStyle.UNDECORATED);
		if (owner != null) {
			initOwner(owner);
		}
		if (modal) {
			initModality(owner != null ? Modality.WINDOW_MODAL : Modality.APPLICATION_MODAL);
		}
		setTitle(title);

		Label titleLabel = new Label(title);
		titleLabel.setStyle("-fx-text-fill: #ffffff; -fx-font-weight: bold; -fx-font-size: 14px;");
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		Button closeButton = new Button("X");
		closeButton.setOnAction(event -> close());
		HBox titleBar = new HBox(10, titleLabel, spacer, closeButton);
		titleBar.setAlignment(Pos.CENTER_LEFT);
		titleBar.setPadding(new Insets(6, 6, 6, 16));
		titleBar.setStyle("-fx-background-color: #2a2a2a;");

		contentContainer.setPadding(new Insets(20));
		actionsContainer.setAlignment(Pos.CENTER_RIGHT);
		actionsContainer.setPadding(new Insets(0, 20, 20, 20));

		VBox root = new VBox(titleBar, contentContainer, actionsContainer);
		// -fx-base / -fx-background make the default control and label colours fit the dark background.
		root.setStyle("-fx-base: #3c3c3c; -fx-background: #323232; -fx-background-color: #323232;"
				+ "-fx-border-color: #555555; -fx-border-width: 1px;");

		Scene scene = new Scene(root);
		scene.getStylesheets().add("dialogs.css");
		setScene(scene);
	}

	public Pane getContentContainer() {
		return contentContainer;
	}

	public HBox getActionsContainer() {
		return actionsContainer;
	}

	/**
	 * Fits the window to its content and centres it over the owner (over the screen without one).
	 */
	public void resize() {
		sizeToScene();
		Parent root = getScene().getRoot();
		root.applyCss();
		double w = root.prefWidth(-1);
		double h = root.prefHeight(w);
		Point p = Tools.getStartLocation(owner, w, h);
		setX(p.x);
		setY(p.y);
	}
}
