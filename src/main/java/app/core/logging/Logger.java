package app.core.logging;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes log lines as "yyyy-MM-dd HH:mm:ss [tag] msg", normal lines to standard output and errors
 * to standard error.
 */
public class Logger {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Logger INSTANCE = new Logger();

	public static Logger get() {
		return INSTANCE;
	}

	public void log(String tag, String msg) {
		System.out.println(line(tag, msg));
	}

	public void logError(String tag, String msg) {
		System.err.println(line(tag, msg));
	}

	private String line(String tag, String msg) {
		return LocalDateTime.now().format(FORMAT) + " [" + tag + "] " + msg;
	}
}
