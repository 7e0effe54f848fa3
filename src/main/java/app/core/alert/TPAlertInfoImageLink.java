package app.core.alert;

import app.utils.Tools;

import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Information alert showing an image, a message and a text followed by a link that opens in the
 * browser.
 */
public class TPAlertInfoImageLink extends TPAlertInfo {

	public TPAlertInfoImageLink(String title, String msg, Image image, String prelinkText, String linkText, String link) {
		super(title, msg);

		Label message = new Label(msg);
		message.setWrapText(true);
		message.setMaxWidth(500);

		Hyperlink hyperlink = new Hyperlink(linkText);
		hyperlink.setOnAction(event -> Tools.openWebsite(link));
		HBox linkLine = new HBox(4, new Label(prelinkText), hyperlink);

		getDialogPane().setContent(new VBox(10, new ImageView(image), message, linkLine));
	}
}
