package app.utils;

import app.core.logging.Logger;

import java.awt.Desktop;
import java.awt.Point;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Small helpers: window placement, opening web pages, restarting the app and the Windows startup
 * entry.
 */
public class Tools {

	/** Added to the startup command so the app starts iconified. */
	public static final String START_MINIMIZED_FLAG = "--minimized";

	private static final String STARTUP_ENTRY_NAME = "DesktopApp";
	private static final String RUN_KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run";

	/**
	 * Returns the top-left corner that centres a w x h window over ref, or over the primary screen
	 * when ref is null.
	 */
	public static Point getStartLocation(Stage ref, double w, double h) {
		double x, y, width, height;
		if (ref != null) {
			x = ref.getX();
			y = ref.getY();
			width = ref.getWidth();
			height = ref.getHeight();
		} else {
			Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
			x = bounds.getMinX();
			y = bounds.getMinY();
			width = bounds.getWidth();
			height = bounds.getHeight();
		}
		return new Point((int) (x + (width - w) / 2), (int) (y + (height - h) / 2));
	}

	/**
	 * Hands the address to the system browser; logs when there is none.
	 */
	public static void openWebsite(String url) {
		Logger.get().log("Tools", "Opening website: " + url);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
			} catch (Exception e) {
				Logger.get().logError("Tools", "Cannot open website " + url + ": " + e.getMessage());
			}
		} else {
			Logger.get().logError("Tools", "No browser available to open: " + url);
		}
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Starts the same command line again, then ends this process.
	 */
	public static void restartTouchPortal() {
		try {
			new ProcessBuilder(currentCommand()).start();
		} catch (Exception e) {
			Logger.get().logError("Tools", "Cannot restart the app: " + e.getMessage());
		}
		Platform.exit();
		System.exit(0);
	}

	/**
	 * On Windows adds (start) or removes the current user's Run entry for the app, with
	 * START_MINIMIZED_FLAG when minimized. Elsewhere it throws.
	 */
	public static void setRunOnStartUpWindows(boolean start, boolean minimized) throws Exception {
		if (!OSUtils.isWindowsOs()) {
			throw new Exception("Startup entries are only supported on Windows.");
		}
		List<String> reg = new ArrayList<>();
		if (start) {
			StringBuilder value = new StringBuilder();
			for (String part : currentCommand()) {
				if (part.equals(START_MINIMIZED_FLAG)) continue;
				if (value.length() > 0) value.append(' ');
				// reg.exe reads \" as a literal quote inside its argument.
				value.append(part.contains(" ") ? "\\\"" + part + "\\\"" : part);
			}
			if (minimized) value.append(' ').append(START_MINIMIZED_FLAG);
			reg.addAll(Arrays.asList("reg", "add", RUN_KEY, "/v", STARTUP_ENTRY_NAME, "/t", "REG_SZ", "/d", value.toString(), "/f"));
		} else {
			reg.addAll(Arrays.asList("reg", "delete", RUN_KEY, "/v", STARTUP_ENTRY_NAME, "/f"));
		}
		int code = new ProcessBuilder(reg).redirectErrorStream(true).start().waitFor();
		if (code != 0) {
			if (start) throw new Exception("reg add failed with exit code " + code);
			// A missing entry is what removing asks for, so a failed delete is only logged.
			Logger.get().log("Tools", "reg delete ended with exit code " + code);
		}
	}

	/**
	 * The command line this process was started with.
	 */
	private static List<String> currentCommand() {
		List<String> cmd = new ArrayList<>();
		ProcessHandle.Info info = ProcessHandle.current().info();
		Optional<String> command = info.command();
		Optional<String[]> arguments = info.arguments();
		if (command.isPresent() && arguments.isPresent()) {
			cmd.add(command.get());
			cmd.addAll(Arrays.asList(arguments.get()));
		} else {
			cmd.add(SystemInfo.getInstance().getJava_firewall_entry());
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.addAll(Arrays.asList(System.getProperty("sun.java.command", "").split(" ")));
		}
		return cmd;
	}
}
