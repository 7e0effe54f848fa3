package app.section.settings;

/**
 * Kinds of settings options; each has its own control in SettingsControlsTool.
 */
public enum SettingsOptionTypeEnum {
	TYPE_TEXTFIELD,
	TYPE_DROPDOWNBOX,
	TYPE_SWITCH,
	TYPE_FOLDER,
	TYPE_PASSWORD,
	TYPE_BUTTON,
	TYPE_TEXT,
	TYPE_BUTTON_TEXTFIELD,
	TYPE_TEXT_LIST_ITEM,
	TYPE_MULTILINE_TEXT
}
