package app.core.alert;

import app.frames.Messages;
import app.mainscreen.MainStage;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;
import javafx.stage.StageStyle;

/**
 * Undecorated Yes/No question, owned by the main window when there is one.
 */
public class TPAlertYesNo extends Alert {

	public TPAlertYesNo(String msg) {
		super(AlertType.CONFIRMATION, msg, ButtonType.YES, ButtonType.NO);
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setHeaderText(Messages.getString("General_msg_confirm_title"));
		getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		if (MainStage.ref != null) {
			initOwner(MainStage.ref);
		}
	}

	/**
	 * Shows the question, waits for the answer and returns true for Yes.
	 */
	public boolean showAndWaitForResult() {
		return showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
	}
}
