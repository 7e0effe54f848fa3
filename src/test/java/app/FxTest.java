package app;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.mainscreen.MainStage;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * Test support: starts the JavaFX toolkit once (headless Monocle in the build), runs code on the FX
 * thread, finds nodes in the showing windows and presses them as a user would.
 */
public final class FxTest {

	private static boolean started = false;

	private FxTest() {
	}

	/**
	 * Points the data folder at an empty target/test-data/<name>. Call it first in a test class
	 * (each class runs in its own JVM), before any app class reads the data folder.
	 */
	public static java.io.File freshDataDir(String name) {
		java.io.File dir = new java.io.File("target/test-data/" + name).getAbsoluteFile();
		deleteTree(dir);
		dir.mkdirs();
		System.setProperty("app.data.dir", dir.getPath());
		return dir;
	}

	public static void deleteTree(java.io.File file) {
		java.io.File[] children = file.listFiles();
		if (children != null) for (java.io.File child : children) deleteTree(child);
		file.delete();
	}

	/** From now on also collects what is written to standard output and error (the app's log). */
	public static StringBuffer captureLog() {
		StringBuffer log = new StringBuffer();
		System.setOut(tee(System.out, log));
		System.setErr(tee(System.err, log));
		return log;
	}

	private static java.io.PrintStream tee(java.io.PrintStream original, StringBuffer log) {
		return new java.io.PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b) {
				original.write(b);
				log.append((char) b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				original.write(b, off, len);
				log.append(new String(b, off, len, java.nio.charset.StandardCharsets.UTF_8));
			}
		}, true);
	}

	public static synchronized void start() {
		if (started) return;
		CompletableFuture<Void> ready = new CompletableFuture<>();
		try {
			Platform.startup(() -> ready.complete(null));
		} catch (IllegalStateException alreadyRunning) {
			ready.complete(null);
		}
		ready.join();
		Platform.setImplicitExit(false);
		started = true;
	}

	/** Runs the call on the FX thread and waits for its result (nested dialogs keep the thread serving). */
	public static <T> T onFx(Callable<T> call) {
		start();
		if (Platform.isFxApplicationThread()) {
			try {
				return call.call();
			} catch (Exception e) {
				throw new AssertionError("FX call failed: " + e, e);
			}
		}
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("FX call failed: " + e, e.getCause() != null ? e.getCause() : e);
		}
	}

	public static void onFx(Runnable run) {
		onFx(() -> {
			run.run();
			return null;
		});
	}

	/** Posts the work to the FX thread without waiting (for calls that block in showAndWait). */
	public static void later(Runnable run) {
		start();
		Platform.runLater(run);
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (onFx(condition::getAsBoolean)) return;
			sleep(50);
		}
		throw new AssertionError("Timed out waiting for: " + what);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** All nodes of a type below the root (scroll pane content included) that match. */
	public static <T extends Node> List<T> findAll(Node root, Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<>();
		collect(root, type, match, found);
		return found;
	}

	private static <T extends Node> void collect(Node node, Class<T> type, Predicate<T> match, List<T> found) {
		if (node == null || found.contains(node)) return;
		if (type.isInstance(node) && match.test(type.cast(node))) found.add(type.cast(node));
		if (node instanceof ScrollPane) collect(((ScrollPane) node).getContent(), type, match, found);
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) collect(child, type, match, found);
		}
	}

	/** Waits until a showing window shows the text. */
	public static void waitForText(String text) {
		waitUntil("text '" + text + "'", () -> showsText(text));
	}

	/** The main window's menu item of the settings section with that title. */
	public static Node sectionItem(String title) {
		return onFx(() -> findAll(MainStage.ref.getScene().getRoot(), Label.class,
				l -> title.equals(l.getText()) && l.getParent().getParent() instanceof HBox).get(0).getParent().getParent());
	}

	/** Opens the settings section with that title as a click on its menu item does. */
	public static void openSection(String title) {
		click(sectionItem(title));
	}

	/** Showing windows, newest last. */
	public static List<Window> windows() {
		return onFx(() -> new ArrayList<>(Window.getWindows()));
	}

	/** Waits for a showing window holding a labeled node with that text, and returns the node. */
	public static <T extends Labeled> T waitForLabeled(Class<T> type, String text) {
		List<T> holder = new ArrayList<>();
		waitUntil(type.getSimpleName() + " '" + text + "'", () -> {
			holder.clear();
			List<Window> all = new ArrayList<>(Window.getWindows());
			for (int i = all.size() - 1; i >= 0 && holder.isEmpty(); i--) {
				if (all.get(i).getScene() == null) continue;
				holder.addAll(findAll(all.get(i).getScene().getRoot(), type, n -> text.equals(n.getText())));
			}
			return !holder.isEmpty();
		});
		return holder.get(0);
	}

	/** Presses the button with that text in the newest window that shows one. */
	public static void press(String buttonText) {
		ButtonBase button = waitForLabeled(ButtonBase.class, buttonText);
		onFx(button::fire);
	}

	/** A whole mouse click (press, release, click) on the node. */
	public static void click(Node node) {
		onFx(() -> {
			for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
				Event.fireEvent(node, new MouseEvent(type, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
						false, false, false, false, true, false, false, true, false, false, null));
			}
		});
	}

	/** Whether any showing window holds a labeled node whose text contains the part. */
	public static boolean showsText(String part) {
		return onFx(() -> {
			for (Window w : Window.getWindows()) {
				if (w.getScene() != null && !findAll(w.getScene().getRoot(), Labeled.class,
						n -> n.getText() != null && n.getText().contains(part)).isEmpty()) return true;
				if (w.getScene() != null && w.getScene().getRoot() instanceof javafx.scene.control.DialogPane
						&& String.valueOf(((javafx.scene.control.DialogPane) w.getScene().getRoot()).getContentText()).contains(part)) return true;
			}
			return false;
		});
	}

	/** Closes every showing window but the given one. */
	public static void closeWindowsExcept(Window keep) {
		onFx(() -> {
			for (Window w : new ArrayList<>(Window.getWindows())) {
				if (w != keep) w.hide();
			}
		});
	}
}
