package app.core.alert;

import app.mainscreen.MainStage;
import app.utils.Tools;

import java.awt.Point;

import javafx.geometry.Dimension2D;
import javafx.scene.control.Alert;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.Region;
import javafx.stage.StageStyle;

/**
 * Undecorated information alert styled with dialogs.css.
 */
public class TPAlertInfo extends Alert {

	public TPAlertInfo(String title, String msg) {
		super(AlertType.INFORMATION);
		getDialogPane().getStylesheets().add("dialogs.css");
		initStyle(StageStyle.UNDECORATED);
		setTitle(title);
		setHeaderText(title);
		setContentText(msg);
		getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
	}

	/**
	 * Creates the alert centred on the given rectangle (e.g. the window it belongs to).
	 */
	public TPAlertInfo(String title, String msg, double parentX, double parentY, double parentWidth, double parentHeight) {
		this(title, msg);
		Dimension2D size = prefSize();
		setX(parentX + (parentWidth - size.getWidth()) / 2);
		setY(parentY + (parentHeight - size.getHeight()) / 2);
	}

	/**
	 * Centres the alert over the main window when there is one, then shows it and waits.
	 */
	public void showAwareAndWait() {
		if (MainStage.ref != null) {
			Dimension2D size = prefSize();
			Point p = Tools.getStartLocation(MainStage.ref, size.getWidth(), size.getHeight());
			setX(p.x);
			setY(p.y);
		}
		showAndWait();
	}

	private Dimension2D prefSize() {
		DialogPane pane = getDialogPane();
		pane.applyCss();
		double w = pane.prefWidth(-1);
		return new Dimension2D(w, pane.prefHeight(w));
	}
}
