package app.core.utilities;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Small window that shows an explanation text and a close button. Owner and modality are set by
 * the caller.
 */
public class ExplainStage extends Stage {

	public ExplainStage(String msg) {
		setTitle(Messages.getString("General_msg_info_title"));

		Label message = new Label(msg);
		message.setWrapText(true);
		message.setMaxWidth(500);

		Button closeButton = new Button(Messages.getString("General_close"));
		closeButton.setOnAction(event -> close());

		VBox root = new VBox(20, message, closeButton);
		root.setPadding(new Insets(20));
		// -fx-base / -fx-background make the default control and label colours fit the dark background.
		root.setStyle("-fx-base: #3c3c3c; -fx-background: #323232; -fx-background-color: #323232;");

		Scene scene = new Scene(root);
		scene.getStylesheets().add("dialogs.css");
		setScene(scene);
	}
}
