package app.core.dynamicvar;

import app.frames.Messages;

import java.util.function.Supplier;

import javafx.scene.control.MenuItem;

/**
 * A dynamic variable: a code that texts may contain and that is replaced by the variable's
 * current value, read from its value source.
 */
public class DynamicVar {

	public enum ValueType {
		TEXT, NUMBER, BOOLEAN
	}

	/**
	 * Receives the variable the user picked from a menu.
	 */
	public interface TagOptionListener {
		void onTagOptionSelected(DynamicVar var);
	}

	/**
	 * The button-state variable. Nothing in this code sets a button state, so its value is
	 * always "".
	 */
	public static DynamicVar ButtonStateVar = new DynamicVar("button_state", Messages.getString("DynamicVar.button_state"),
			"${button_state}", ValueType.TEXT, () -> "");

	private final String id;
	private final String name;
	private final String code;
	private final ValueType type;
	private final Supplier<String> valueSource;

	public DynamicVar(String id, String name, String code, ValueType type, Supplier<String> valueSource) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.type = type;
		this.valueSource = valueSource;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The current value, read from the value source on each call.
	 */
	public String getValue() {
		return valueSource.get();
	}

	/**
	 * True when there is no criteria or the criteria accepts this variable's type.
	 */
	public boolean meetsCriteria(DynamicVarCriteria criteria) {
		return criteria == null || criteria.accepts(type);
	}

	/**
	 * A menu item named after this variable that hands it to the listener when chosen.
	 */
	public MenuItem getMenuItem(TagOptionListener listener) {
		MenuItem item = new MenuItem(name);
		item.setOnAction(event -> listener.onTagOptionSelected(this));
		return item;
	}
}
