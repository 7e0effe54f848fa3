/*
 * Static helpers that build and show the application's message dialogs. The info, error-popup and
 * exit helpers hand their work to Platform.runLater, so they return at once and the dialog is
 * built later on the JavaFX application thread. The question dialogs instead call showAndWait
 * directly and turn the pressed button into an int code from the constants below, so they must run
 * on the JavaFX thread and block until answered. Popups built on TpPopup are owned by
 * MainStage.ref.
 */
package app.core.alert;

import app.core.utilities.ExplainStage;
import app.frames.Messages;
import app.frames.TpStageTitleOnly;
import app.mainscreen.MainStage;
import app.utils.ImagePool;
import app.utils.Tools;

import java.awt.Point;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MessageUtil {
	/**
	 * Codes returned by showTrustYesNoMessage; the do-not-trust code also covers any result other
	 * than the trust and OK buttons.
	 */
	public static final int TRUST_ID_DO_NOT_TRUST = 0;
	public static final int TRUST_ID_ALWAYS = 1;
	public static final int TRUST_ID_OK = 2;

	/**
	 * Codes returned by showFixOrOKMessage.
	 */
	public static final int FIX_AUTO = 10;
	public static final int FIX_OK = 11;

	public static void showInfoMessage(String title, String msg) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Non-blocking popup owned by the main stage, using the normal-severity icon.
				TpPopup popup = new TpPopup(MainStage.ref, title, msg, TpStageTitleOnly.TpPopupSeverity.NORMAL);
				popup.show();
			}
		});
	}

	public static void showInfoMessage(final String title, final String msg, double parentX, double parentY, double parentWidth, double parentHeight) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// The parent bounds are handed to the alert so it can place itself relative to
				// that window.
				TPAlertInfo alert = new TPAlertInfo(title, msg, parentX, parentY, parentWidth,parentHeight);
				alert.showAndWait();
			}
		});
	}

	/**
	 * Display info message
	 * @param msg
	 */
	public static void showInfoMessage(final String msg) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				TPAlertInfo alert = new TPAlertInfo(Messages.getString("General_msg_info_title"), msg);
				alert.showAwareAndWait();
			}
		});
	}

	/**
	 * Display info dialog with an image and a link
	 */
	public static void showInfoMessageWithImageAndLink(String title, String msg, Image image, String link, String linktext, String prelinkText) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Init and show stage
				TPAlertInfoImageLink alert = new TPAlertInfoImageLink(title, msg, image, prelinkText, linktext, link);
				alert.showAwareAndWait();
			}
		});
	}

	public static void showErrorMessage(String title, String msg) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				TpPopup popup = new TpPopup(MainStage.ref, title, msg, TpStageTitleOnly.TpPopupSeverity.ERROR);
				popup.show();
			}
		});
	}

	public static void showErrorMessage(String msg) {
		// Unlike the other info and error helpers this one runs on the calling thread and blocks,
		// so it needs the JavaFX thread.
		Alert alert = new Alert(Alert.AlertType.ERROR);
		alert.getDialogPane().getStylesheets().add("dialogs.css");
		alert.initStyle(StageStyle.UNDECORATED);
		alert.setHeaderText(Messages.getString("General_msg_error_title"));
		alert.setContentText(msg);
		// Lets the dialog grow to fit long wrapped text instead of clipping it.
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.showAndWait();
	}

	public static boolean showYesNoMessage(String msg) {
		return new TPAlertYesNo(msg).showAndWaitForResult();
	}
		
		


	public static int showFixOrOKMessage(String string) {
		// Both buttons share OK_DONE data, so the result is told apart by button text below.
		ButtonType autoFix = new ButtonType("Try Auto Fix", ButtonBar.ButtonData.OK_DONE);
		ButtonType ok = new ButtonType(Messages.getString("General_OK"), ButtonBar.ButtonData.OK_DONE);
		Alert alert = new Alert(Alert.AlertType.WARNING, string, autoFix, ok);
        alert.getDialogPane().getStylesheets().add("dialogs.css");
        alert.initStyle(StageStyle.UNDECORATED);
        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.showAndWait();

		// Compared case-insensitively; any result other than the auto-fix text, including OK,
		// yields FIX_OK.
		if (alert.getResult().getText().equalsIgnoreCase(autoFix.getText())) {
			return FIX_AUTO;
		} else {
			return FIX_OK;
		}
	}


	public static int showTrustYesNoMessage(String string, Stage ref) {
		ButtonType trust = new ButtonType(Messages.getString("Plugin.trust_always_message"), ButtonBar.ButtonData.OK_DONE);
		ButtonType ok = new ButtonType(Messages.getString("General_OK"), ButtonBar.ButtonData.OK_DONE);
		ButtonType no = new ButtonType(Messages.getString("Global.no"), ButtonBar.ButtonData.CANCEL_CLOSE);
		Alert alert = new Alert(Alert.AlertType.WARNING, string, trust, ok, no);
        alert.getDialogPane().getStylesheets().add("dialogs.css");
        alert.initStyle(StageStyle.UNDECORATED);
        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		// Set owner and position
		if(ref != null) {
			alert.initOwner(ref);
			alert.initModality(Modality.WINDOW_MODAL);

			Point pos = Tools.getStartLocation(ref, 400,500);
	        alert.setX(pos.x);
	        alert.setY(pos.y);
		}else {
			alert.initModality(Modality.APPLICATION_MODAL);
		}
		
		alert.showAndWait();

		// Checked in order trust, then OK; the No button or any other result falls through to
		// TRUST_ID_DO_NOT_TRUST.
		if (alert.getResult().getText().equalsIgnoreCase(trust.getText())) {
			return TRUST_ID_ALWAYS;
		} else if (alert.getResult().getText().equalsIgnoreCase(ok.getText())) {
			return TRUST_ID_OK;
		} else {
			return TRUST_ID_DO_NOT_TRUST;
		}
	}


	/**
	 * Display dynamic info dialog
	 */
	public static void showDynamicInfoMessage(Stage ref, String msg) {
			// Init and show stage
			ExplainStage wnd = new ExplainStage(msg);
			// Owner and modality must be set before show(); show does not wait, so the method
			// returns while the window is still open.
			wnd.initOwner(ref);
			wnd.initModality(Modality.APPLICATION_MODAL);
			wnd.show();
		}

	public static void showInfoMessageThenExit(String msg) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.getDialogPane().getStylesheets().add("dialogs.css");
				alert.initStyle(StageStyle.UNDECORATED);
				alert.setHeaderText(Messages.getString("General_msg_info_title"));
				alert.setContentText(msg);
				alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
				// The dialog's window is reached through its scene so the window icon can be set
				// before showing.
				Stage stage = (Stage)alert.getDialogPane().getScene().getWindow();
				stage.getIcons().add(ImagePool.get().getImage("androidicon.png"));

				alert.showAndWait();
				// Reached only after the user dismisses the alert; the application then ends with
				// exit status 1.
				Platform.exit();
				System.exit(1);
			}
		});
	}
}
