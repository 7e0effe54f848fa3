/*
 * Joins a fixed-height text field and a button into one rounded control. All styling is done in
 * applyStyle, which builds both style strings from backColor, borderColor and borderActive. Each
 * method that changes one of these fields calls applyStyle again, so the look stays current.
 */
package app.core.views;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A text field with a button joined on its right side.
 */
public class TextFieldWithButton extends HBox {

	private final TextField textField = new TextField();
	private final Button button;
	/**
	 * These colours apply until setColor replaces them.
	 */
	private String backColor = "#2a2a2a";
	private String borderColor = "#666666";
	/**
	 * Only setBorderActive changes this, and it only ever sets it to true.
	 */
	private boolean borderActive = false;

	public TextFieldWithButton(String buttonText, int height) {
		button = new Button(buttonText);
		textField.setMinHeight(height);
		textField.setPrefHeight(height);
		textField.setMaxHeight(height);
		button.setMinHeight(height);
		button.setPrefHeight(height);
		button.setMaxHeight(height);
		// Only the field takes extra width; the button stays at its preferred width.
		HBox.setHgrow(textField, Priority.ALWAYS);
		getChildren().addAll(textField, button);
		applyStyle();
	}

	public void setButtonHandler(EventHandler<ActionEvent> handler) {
		// Replaces any handler set before.
		button.setOnAction(handler);
	}

	/**
	 * Sets the text as it is.
	 */
	public void setTextWithoutAutoFitting(String text) {
		textField.setText(text);
	}

	/**
	 * Gives the text field its border.
	 */
	public void setBorderActive() {
		borderActive = true;
		applyStyle();
	}

	public void setColor(String back, String border) {
		backColor = back;
		borderColor = border;
		applyStyle();
	}

	public TextField getTextFieldPart() {
		return textField;
	}

	public Button getButtonPart() {
		return button;
	}

	private void applyStyle() {
		// An inactive border is drawn transparent rather than removed, so the 1 px width stays and
		// the control keeps the same size when the border turns on.
		String border = borderActive ? borderColor : "transparent";
		textField.setStyle("-fx-text-fill: #ffffff; -fx-font-family: 'Poppins'; -fx-font-size: 14px;"
				+ "-fx-background-color: " + backColor + ";"
				+ "-fx-border-color: " + border + "; -fx-border-width: 1px;"
				+ "-fx-background-radius: 10 0 0 10; -fx-border-radius: 10 0 0 10;");
		// The button mirrors the field's corners, with only the right side rounded.
		button.setStyle("-fx-text-fill: #ffffff; -fx-font-family: 'Poppins'; -fx-font-size: 14px;"
				+ "-fx-background-color: " + backColor + ";"
				+ "-fx-border-color: " + border + "; -fx-border-width: 1px;"
				+ "-fx-background-radius: 0 10 10 0; -fx-border-radius: 0 10 10 0;");
	}
}
