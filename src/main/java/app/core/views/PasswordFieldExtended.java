/*
 * Keeps a masked field and a plain field in step by binding both to one text property, and lets a
 * button switch which one is shown. Values set through textProperty or setText reach both fields,
 * and typing in either one updates the other. Both fields get the same style with rounded left
 * corners and the button gets rounded right corners, so the row looks like one joined control. The
 * current mode is not stored in a separate flag: the button handler reads it from
 * textField.isVisible(), and showPlain sets it.
 */
package app.core.views;

import app.frames.Messages;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Password field with a show/hide button. A hidden PasswordField and a plain TextField share one
 * text; only one of them is shown at a time.
 */
public class PasswordFieldExtended extends HBox {

	private final StringProperty text = new SimpleStringProperty("");
	private final PasswordField passwordField = new PasswordField();
	private final TextField textField = new TextField();
	private final Button toggleButton = new Button(Messages.getString("PasswordField.show"));

	public PasswordFieldExtended(int height, String back, String border, String textColor) {
		// Both bindings target the same property, so it holds the value and each field only
		// mirrors it; switching modes keeps the typed text.
		passwordField.textProperty().bindBidirectional(text);
		textField.textProperty().bindBidirectional(text);

		String fieldStyle = "-fx-text-fill: " + textColor + "; -fx-font-family: 'Poppins'; -fx-font-size: 14px;"
				+ "-fx-background-color: " + back + ";"
				+ "-fx-border-color: " + border + "; -fx-border-width: 1px;"
				+ "-fx-background-radius: 10 0 0 10; -fx-border-radius: 10 0 0 10;";
		for (TextInputControl field : new TextInputControl[] { passwordField, textField }) {
			field.setStyle(fieldStyle);
			field.setMinHeight(height);
			field.setPrefHeight(height);
			field.setMaxHeight(height);
			// Only the fields grow with the row, so the button keeps its own width.
			HBox.setHgrow(field, Priority.ALWAYS);
		}
		toggleButton.setStyle("-fx-text-fill: " + textColor + "; -fx-font-family: 'Poppins'; -fx-font-size: 12px;"
				+ "-fx-background-color: " + back + ";"
				+ "-fx-border-color: " + border + "; -fx-border-width: 1px;"
				+ "-fx-background-radius: 0 10 10 0; -fx-border-radius: 0 10 10 0;");
		toggleButton.setMinHeight(height);
		toggleButton.setPrefHeight(height);
		toggleButton.setMaxHeight(height);
		// Stops the button shrinking below its label's width when the row is narrow; the fields
		// give up the space instead.
		toggleButton.setMinWidth(Button.USE_PREF_SIZE);

		// Starts masked, before the button text is read for the first time.
		showPlain(false);
		toggleButton.setOnAction(event -> showPlain(!textField.isVisible()));

		getChildren().addAll(passwordField, textField, toggleButton);
	}

	private void showPlain(boolean plain) {
		textField.setVisible(plain);
		// An unmanaged node takes no layout space, so the hidden field leaves no gap in the row.
		textField.setManaged(plain);
		passwordField.setVisible(!plain);
		passwordField.setManaged(!plain);
		toggleButton.setText(Messages.getString(plain ? "PasswordField.hide" : "PasswordField.show"));
	}

	public StringProperty textProperty() {
		return text;
	}

	public void setText(String value) {
		text.set(value);
	}

	public PasswordField getPasswordField() {
		return passwordField;
	}

	public TextField getTextField() {
		return textField;
	}
}
