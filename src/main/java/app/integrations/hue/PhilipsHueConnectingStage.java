package app.integrations.hue;

import app.core.logging.Logger;
import app.frames.Messages;
import app.utils.HttpUtils;

import java.io.IOException;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a new Hue bridge: the user types its address and presses the bridge's link button while
 * this stage asks the bridge for a username once a second for up to 30 seconds. A paired bridge is
 * added, saved and loaded, then the stage closes. The caller sets owner, modality and position.
 */
public class PhilipsHueConnectingStage extends Stage {
	private static final String TAG = "Philips Hue";
	private static final String DEVICE_TYPE = "desktop_app#settings";
	private static final int MAX_ATTEMPTS = 30;

	private final TextField txtAddress = new TextField();
	private final Button btnConnect = new Button(Messages.getString("PhilipsHueConnectingStage.connect"));
	private final Label lblStatus = new Label(Messages.getString("PhilipsHueConnectingStage.explain"));
	/** Set when the stage is hidden, so a running pairing loop stops. */
	private volatile boolean closed = false;

	public PhilipsHueConnectingStage() {
		setTitle(Messages.getString("PhilipsHueConnectingStage.title"));

		txtAddress.setPromptText("192.168.x.x");
		HBox.setHgrow(txtAddress, Priority.ALWAYS);
		btnConnect.setOnAction(event -> connect());
		HBox addressRow = new HBox(10, txtAddress, btnConnect);

		lblStatus.setWrapText(true);

		Button btnClose = new Button(Messages.getString("PhilipsHueConnectingStage.close"));
		btnClose.setOnAction(event -> hide());
		HBox bottomRow = new HBox(btnClose);
		bottomRow.setAlignment(Pos.CENTER_RIGHT);

		VBox root = new VBox(10, addressRow, lblStatus, bottomRow);
		VBox.setVgrow(lblStatus, Priority.ALWAYS);
		root.setPadding(new Insets(15));
		setScene(new Scene(root, 428, 150));
		setOnHidden(event -> closed = true);
	}

	/**
	 * Refuses an address that is already connected, otherwise starts pairing on a background
	 * thread.
	 */
	private void connect() {
		String address = txtAddress.getText().trim();
		if (PhilipsHueApi.hasBridgeWithIp(address)) {
			lblStatus.setText(Messages.getString("PhilipsHueConnectingStage.already_connected"));
			return;
		}
		PhilipsHueBridge bridge = new PhilipsHueBridge();
		bridge.setIp(address);
		setInputDisabled(true);
		lblStatus.setText(Messages.getString("PhilipsHueConnectingStage.connecting"));
		Thread thread = new Thread(() -> pair(bridge), "Hue pairing");
		thread.setDaemon(true);
		thread.start();
	}

	private void pair(PhilipsHueBridge bridge) {
		for (int attempt = 0; attempt < MAX_ATTEMPTS && !closed; attempt++) {
			String username;
			try {
				username = requestUsername(bridge);
			} catch (IOException e) {
				Logger.get().logError(TAG, "The Philips Hue bridge (" + bridge.getIp() + ") cannot be reached: " + e.getMessage());
				showFailure(Messages.getString("PhilipsHueConnectingStage.unreachable"));
				return;
			}
			if (username != null) {
				bridge.setUsername(username);
				PhilipsHueApi.addBridge(bridge);
				PhilipsHueApi.saveBridges();
				Logger.get().log(TAG, "Paired with the Philips Hue bridge (" + bridge.getIp() + ")");
				// Rebuilds the bridges from the preferences, so it comes after saveBridges.
				PhilipsHueApi.loadHueEntities();
				Platform.runLater(() -> {
					lblStatus.setText(Messages.getString("PhilipsHueConnectingStage.paired"));
					PauseTransition delay = new PauseTransition(Duration.seconds(2));
					delay.setOnFinished(event -> hide());
					delay.play();
				});
				return;
			}
			Platform.runLater(() -> lblStatus.setText(Messages.getString("PhilipsHueConnectingStage.press_link_button")));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (!closed)
			showFailure(Messages.getString("PhilipsHueConnectingStage.timeout"));
	}

	private void showFailure(String message) {
		Platform.runLater(() -> {
			lblStatus.setText(message);
			setInputDisabled(false);
		});
	}

	private void setInputDisabled(boolean disabled) {
		txtAddress.setDisable(disabled);
		btnConnect.setDisable(disabled);
	}

	/**
	 * Sends one pairing request to the bridge. Returns the username the bridge issued, or null
	 * while it answers with an error (type 101: link button not pressed yet). Throws when nothing
	 * answers at the address or the answer is not a Hue answer.
	 */
	static String requestUsername(PhilipsHueBridge bridge) throws IOException {
		String body = new JSONObject().put("devicetype", DEVICE_TYPE).toString();
		String answer = HttpUtils.doPostRequest(PhilipsHueApi.getAuthUrl(bridge), body);
		if (answer.equals("error"))
			throw new IOException("no answer");
		try {
			JSONArray entries = new JSONArray(answer);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject success = entries.getJSONObject(i).optJSONObject("success");
				if (success != null && success.has("username"))
					return success.getString("username");
			}
			return null;
		} catch (JSONException e) {
			throw new IOException("unexpected answer: " + answer);
		}
	}
}
