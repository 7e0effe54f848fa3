/*
 * Single-button notification popup: the constructor picks an icon from the severity, shows the
 * wrapped message beside it and adds an OK button that only closes the window. The static helpers
 * construct a popup and call show, which returns without waiting for the user; the info and error
 * helpers supply the localized title and matching severity.
 */
package app.core.alert;

import app.frames.Messages;
import app.frames.TpStageTitleOnly;
import app.utils.ImagePool;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class TpPopup extends TpStageTitleOnly{

	public TpPopup(Stage owner, String title, String message, TpPopupSeverity severity) {
		super(owner, title);
        BorderPane container = new BorderPane();
        getContentContainer().getChildren().add(container);

        
        // Set image
        String imageName ="ic_notif_normal.png";
        // NORMAL, and any severity other than WARNING or ERROR, keeps the normal icon.
        if(severity == TpPopupSeverity.WARNING)imageName = "ic_notif_warning.png";
        else if(severity == TpPopupSeverity.ERROR)imageName = "ic_notif_alert.png";
        ImageView iv = new ImageView(ImagePool.get().getImage(imageName,32,32));

    	container.setLeft(iv);
		// Now add content
    	Label msg = new Label(message);
        msg.minWidth(300);
        // Longer text wraps at 500 pixels, a narrower cap than the trust popup.
        msg.setMaxWidth(500);
        msg.setWrapText(true);
        container.setCenter(msg);
        BorderPane.setMargin(msg, new Insets(0,0,0,20));
        
        
        // Now add action buttons
        Button okButton = new Button(Messages.getString("General_OK"));
        okButton.setOnAction(event -> {
            close();
        });
        getActionsContainer().getChildren().addAll(okButton);
        
        // Sizes the window only after the content and the button exist.
        resize();
	}
	
	//
	// STATIC HELPERS
	//
	public static void createAndShow(Stage owner, String title, String message, TpPopupSeverity severity) {
		TpPopup p = new TpPopup(owner, title, message, severity);
		p.show();
	}
	
	public static void createInfoMessageAndShow(Stage owner, String message) {
		TpPopup p = new TpPopup(owner, Messages.getString("General_msg_info_title"), message, TpPopupSeverity.NORMAL);
		p.show();
	}

	public static void createErrorMessageAndShow(Stage owner, String message) {
		TpPopup p = new TpPopup(owner, Messages.getString("General_msg_error_title"), message, TpPopupSeverity.ERROR);
		p.show();
	}
}
