package app.section.settings;

import app.core.objects.IntStringPair;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * One option of a settings section: its stored value, the value the user is editing, and how the
 * value is checked and saved. Built with {@link Builder}.
 */
public class SettingsOption {

	private SettingsOptionTypeEnum type;
	private String title = "";
	private String description = "";
	private Object storedValue;
	private Object userValueCurrent;
	private final ArrayList<Object> options = new ArrayList<>();
	private Consumer<Object> saveFunction;
	private Function<Object, Integer> saveCondition;
	private Consumer<Integer> onFailedSave;
	private EventHandler<ActionEvent> executeFunction;
	private String color;
	private String buttonText;
	private boolean enabled = true;
	private boolean canPaste = true;

	private SettingsOption() {
	}

	public SettingsOptionTypeEnum getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Object getUserValueCurrent() {
		return userValueCurrent;
	}

	public void setUserValueCurrent(Object value) {
		userValueCurrent = value;
	}

	public boolean isChanged() {
		return !Objects.equals(userValueCurrent, storedValue);
	}

	/**
	 * Saves the edited value. Unchanged values need no saving. When the save condition returns a
	 * code other than 0, onFailedSave gets the code and nothing is saved.
	 *
	 * @return false when the save condition refused the value
	 */
	public boolean saveValue() {
		if (!isChanged()) {
			return true;
		}
		if (saveCondition != null) {
			int code = saveCondition.apply(userValueCurrent);
			if (code != 0) {
				if (onFailedSave != null) {
					onFailedSave.accept(code);
				}
				return false;
			}
		}
		if (saveFunction != null) {
			saveFunction.accept(userValueCurrent);
		}
		storedValue = userValueCurrent;
		return true;
	}

	/**
	 * Drops the edit: the value goes back to the stored one.
	 */
	public void reset() {
		userValueCurrent = storedValue;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean canPaste() {
		return canPaste;
	}

	public void disallowPaste() {
		canPaste = false;
	}

	public String getBtnText() {
		return buttonText;
	}

	public EventHandler<ActionEvent> getClickListener() {
		return executeFunction;
	}

	public String getColor() {
		return color;
	}

	public ArrayList<Object> getOptions() {
		return options;
	}

	/**
	 * Builds a {@link SettingsOption}; the user value starts as the stored value.
	 */
	public static class Builder {

		private final SettingsOption option = new SettingsOption();

		public Builder type(SettingsOptionTypeEnum type) {
			option.type = type;
			return this;
		}

		public Builder title(String title) {
			option.title = title;
			return this;
		}

		public Builder description(String description) {
			option.description = description;
			return this;
		}

		public Builder storedValue(Object value) {
			option.storedValue = value;
			return this;
		}

		public Builder optionsIntStringPair(ArrayList<IntStringPair> options) {
			option.options.addAll(options);
			return this;
		}

		public Builder optionsString(ArrayList<String> options) {
			option.options.addAll(options);
			return this;
		}

		public Builder saveFunction(Consumer<Object> saveFunction) {
			option.saveFunction = saveFunction;
			return this;
		}

		public Builder saveCondition(Function<Object, Integer> saveCondition) {
			option.saveCondition = saveCondition;
			return this;
		}

		public Builder onFailedSave(Consumer<Integer> onFailedSave) {
			option.onFailedSave = onFailedSave;
			return this;
		}

		public Builder executeFunction(EventHandler<ActionEvent> executeFunction) {
			option.executeFunction = executeFunction;
			return this;
		}

		public Builder color(String color) {
			option.color = color;
			return this;
		}

		public Builder buttonText(String buttonText) {
			option.buttonText = buttonText;
			return this;
		}

		public Builder enabled(boolean enabled) {
			option.enabled = enabled;
			return this;
		}

		public SettingsOption build() {
			option.userValueCurrent = option.storedValue;
			return option;
		}
	}
}
