package app.utils;

/**
 * Text helpers.
 */
public class StringUtils {

	/**
	 * Indents the first line of text by firstIndent spaces and every further line by otherIndent
	 * spaces.
	 */
	public static String padMultiline(String text, int firstIndent, int otherIndent) {
		String[] lines = text.split("\n", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) sb.append('\n');
			sb.append(" ".repeat(i == 0 ? firstIndent : otherIndent)).append(lines[i]);
		}
		return sb.toString();
	}
}
