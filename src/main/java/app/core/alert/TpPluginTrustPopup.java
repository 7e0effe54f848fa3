/*
 * Popup that asks whether to trust something, offering three choices reported through a callback
 * instead of a return value. The constructor lays out an icon, a wrapped message and three
 * buttons; each button calls its matching OnResultListener method and then closes the window. The
 * listener is called without a null check, so it must be supplied.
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

public class TpPluginTrustPopup extends TpStageTitleOnly {
	public TpPluginTrustPopup(Stage owner, String title, String message, OnResultListener listener) {
		super(owner, title, true);

		
    	BorderPane container = new BorderPane();
        getContentContainer().getChildren().add(container);

        // Set image
        ImageView iv = new ImageView(ImagePool.get().getImage("ic_notif_normal.png", 32, 32));
        
    	container.setLeft(iv);
		// Now add content
    	Label msg = new Label(message);
        msg.minWidth(300);
        // Text wraps once it reaches 700 pixels wide.
        msg.setMaxWidth(700);
        msg.setWrapText(true);
        container.setCenter(msg);
        BorderPane.setMargin(msg, new Insets(0,0,0,20));

        // Now add action buttons
        Button trustAlwaysButton = new Button(Messages.getString("Plugin.trust_always_message"));
        trustAlwaysButton.setOnAction(event -> {
        	listener.onTrustAlways();
            close();
        });
        // The trust-once button shows the upper-cased OK text.
        Button trustOnceButton = new Button(Messages.getString("General_OK").toUpperCase());
        trustOnceButton.setOnAction(event -> {
        	listener.onTrustOnce();
            close();
        });
        Button trustNoButton = new Button(Messages.getString("Global.no").toUpperCase());
        trustNoButton.setOnAction(event -> {
        	listener.onNoTrust();
            close();
        });
        getActionsContainer().getChildren().addAll(trustAlwaysButton, trustOnceButton, trustNoButton);

        // Called after all children are added so the window is sized to its content.
        resize();
	}
	
	/**
	 * Callback contract for the three buttons; each method runs on the JavaFX thread before the
	 * popup closes.
	 */
	public interface OnResultListener{
		public void onTrustAlways();
		public void onTrustOnce();
		public void onNoTrust();
	}
}
