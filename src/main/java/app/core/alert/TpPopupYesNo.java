/*
 * Two-button question popup that reports the answer through callbacks: Yes runs the first
 * Runnable, No runs the second, and either button then closes the window. Either Runnable may be
 * null, in which case that button only closes.
 */
package app.core.alert;

import app.frames.Messages;
import app.frames.TpStageTitleOnly;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TpPopupYesNo extends TpStageTitleOnly {

	public TpPopupYesNo(Stage owner, String title, String message, Runnable yes, Runnable no) {
		super(owner, title);
        
        BorderPane container = new BorderPane();
        getContentContainer().getChildren().add(container);

		// Now add content
    	Label msg = new Label(message);
        msg.minWidth(300);
        msg.setMaxWidth(500);
        msg.setPrefHeight(-1);
        // Unbounded max height plus VBox growth lets a long wrapped message take the vertical
        // space it needs.
        msg.setMaxHeight(Double.MAX_VALUE);
        msg.setWrapText(true);
        VBox.setVgrow(msg, Priority.ALWAYS);
        container.setCenter(msg);
        BorderPane.setMargin(msg, new Insets(0,0,0,10));
        // Now add action buttons
        Button yesButton = new Button(Messages.getString("Global.yes"));
        yesButton.setOnAction(event -> {
        	// The callback runs before close, so it executes while the popup is still open.
        	if(yes != null)yes.run();
            close(); 
        });
        Button noButton = new Button(Messages.getString("Global.no"));
        noButton.setOnAction(event -> {
        	if(no != null)no.run();
            close();
        });
        getActionsContainer().getChildren().addAll(yesButton, noButton);
        
        // Sizes the window after the message and both buttons are in place.
        resize();
	}

}
