/*
 * Drives the MessageUtil dialogs and the TpPopup family through their real windows, checking the
 * value each returns for the button pressed, the severity icon each shows and the callbacks each
 * runs. Blocking dialog calls are posted with later, so the test thread stays free to wait for the
 * window, press a button through FxTest and then read the result; the others are shown through
 * onFx or straight from the test thread. All tests share one owner stage built once in setUp.
 */
package app.core.alert;

import static app.FxTest.*;
import static app.core.alert.MessageUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import app.frames.TpStageTitleOnly.TpPopupSeverity;
import app.utils.ImagePool;
import java.util.*;
import java.util.concurrent.*;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.stage.*;
import org.junit.jupiter.api.*;

public class DialogsTest {
	/**
	 * Owner stage for dialogs that accept one; setUp gives it a scene holding an empty Label, and
	 * it is never shown here.
	 */
	static Stage o;

	@BeforeAll
	static void setUp() {
		freshDataDir("dialogs");
		o = onFx(() -> new Stage());
		onFx(() -> o.setScene(new javafx.scene.Scene(new Label())));
	}

	/**
	 * Waits until some window holds a labeled node with exactly that text and returns that node's
	 * window, so a dialog is found by its message.
	 */
	static Window shown(String msg) {
		return waitForLabeled(Labeled.class, msg).getScene().getWindow();
	}

	/**
	 * The dialog call blocks until a button is pressed, so it is posted with later instead of
	 * onFx, which would wait for a result only the press can give. An exception from the call
	 * fails inside assertDoesNotThrow on the FX thread and leaves the future incomplete, so get
	 * then times out after 9 seconds.
	 */
	static Object answer(Callable<Object> dialog, String msg, String button) throws Exception {
		CompletableFuture<Object> f = new CompletableFuture<>();
		later(() -> f.complete(assertDoesNotThrow(dialog::call)));
		shown(msg);
		press(button);
		return f.get(9, TimeUnit.SECONDS);
	}

	/**
	 * assertSame needs the ImagePool to hand out the same Image object for the same name and 32×32
	 * size that the dialog used; afterwards OK must have closed the window.
	 */
	static void icon(String msg, String image) {
		Window w = shown(msg);
		assertSame(ImagePool.get().getImage(image, 32, 32), findAll(w.getScene().getRoot(), ImageView.class, v -> true).get(0).getImage());
		press("OK");
		assertFalse(w.isShowing());
	}

	@Test
	void alertsReturnAnswer() throws Exception {
		assertEquals(true, answer(() -> showYesNoMessage("q1"), "q1", "Yes"));
		assertEquals(false, answer(() -> showYesNoMessage("q2"), "q2", "No"));
		assertEquals(FIX_AUTO, answer(() -> showFixOrOKMessage("f1"), "f1", "Try Auto Fix"));
		assertEquals(FIX_OK, answer(() -> showFixOrOKMessage("f2"), "f2", "OK"));
		assertEquals(TRUST_ID_ALWAYS, answer(() -> showTrustYesNoMessage("t1", o), "t1", "Trust always"));
		// A null owner checks that the trust dialog also opens without one.
		assertEquals(TRUST_ID_OK, answer(() -> showTrustYesNoMessage("t2", null), "t2", "OK"));
		assertEquals(TRUST_ID_DO_NOT_TRUST, answer(() -> showTrustYesNoMessage("t3", o), "t3", "No"));
		// showErrorMessage returns nothing, so the lambda returns 0 only to show the call came
		// back after OK.
		assertEquals(0, answer(() -> { showErrorMessage("e1"); return 0; }, "e1", "OK"));
	}

	@Test
	void infoDialogsShow() {
		// These calls return without waiting for the user, or the following press would never run.
		showInfoMessage("i1");
		press("OK");
		showInfoMessage("T", "i2", 0, 0, 800, 600);
		press("OK");
		showInfoMessageWithImageAndLink("T", "i3", null, "u", "l", "see");
		shown("see");
		press("OK");
		onFx(() -> showDynamicInfoMessage(o, "i4"));
		Stage e = (Stage) shown("i4");
		// The dynamic message window must be owned by o and application-modal, and it closes
		// through its Close button.
		assertTrue(e.getOwner() == o && e.getModality() == Modality.APPLICATION_MODAL);
		press("Close");
		assertFalse(e.isShowing());
	}

	@Test
	void popupsShowSeverityIcon() {
		onFx(() -> TpPopup.createErrorMessageAndShow(null, "p1"));
		icon("p1", "ic_notif_alert.png");
		onFx(() -> TpPopup.createInfoMessageAndShow(o, "p2"));
		icon("p2", "ic_notif_normal.png");
		onFx(() -> TpPopup.createAndShow(null, "T", "p3", TpPopupSeverity.WARNING));
		icon("p3", "ic_notif_warning.png");
		showErrorMessage("T", "p4");
		icon("p4", "ic_notif_alert.png");
		showInfoMessage("T", "p5");
		icon("p5", "ic_notif_normal.png");
	}

	@Test
	void yesNoAndTrustPopupsCallChoice() {
		List<String> calls = new ArrayList<>();
		Stage[] p = new Stage[1];
		for (String b : List.of("Yes", "No")) {
			// The array lets each callback read the popup it belongs to: the recorded "ytrue" and
			// "ntrue" show the callback runs while the popup is still showing, and the following
			// assert shows it is hidden once fire returns.
			onFx(() -> (p[0] = new TpPopupYesNo(null, "T", "?", () -> calls.add("y" + p[0].isShowing()), () -> calls.add("n" + p[0].isShowing()))).show());
			press(b);
			assertFalse(p[0].isShowing());
		}
		TpPluginTrustPopup.OnResultListener l = new TpPluginTrustPopup.OnResultListener() {
			public void onTrustAlways() { calls.add("always"); }
			public void onTrustOnce() { calls.add("once"); }
			public void onNoTrust() { calls.add("no"); }
		};
		// "NO" differs from the yes/no popup's "No" because the text match in waitForLabeled is
		// exact and case-sensitive.
		for (String b : List.of("Trust always", "OK", "NO")) {
			onFx(() -> new TpPluginTrustPopup(null, "T", "?", l).show());
			press(b);
		}
		assertEquals(List.of("ytrue", "ntrue", "always", "once", "no"), calls);
	}
}
