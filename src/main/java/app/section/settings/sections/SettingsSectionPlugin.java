package app.section.settings.sections;

import app.core.alert.TpPopup;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.sdk.Plugin;
import app.section.settings.SettingsOption;
import app.section.settings.SettingsOptionTypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.scene.layout.VBox;

/**
 * Settings section of one plug-in, titled with its name. It lists the plug-in's settings as text
 * fields (number settings only save numbers, read-only ones are disabled); saving stores the values
 * in Pref under the plug-in's name and in the plug-in.
 */
public class SettingsSectionPlugin extends SettingsSection {

	private final Plugin plugin;
	private final ArrayList<SettingsOption> options = new ArrayList<>();

	public SettingsSectionPlugin(Plugin plugin) {
		super(2, 30, plugin.getName(), "cat_plugin.png");
		this.plugin = plugin;
		createOptions();
	}

	/**
	 * Rebuilds the options from the plug-in's current settings each time, so a refresh shows
	 * settings that were cleared, reset or reloaded.
	 */
	@Override
	public void attachSettingControls(VBox parent) {
		createOptions();
		addSectionTitle(parent, null, true, null);
		for (SettingsOption option : options) {
			addOption(parent, option);
		}
	}

	/**
	 * Saves the options in order and stops at the first one that fails.
	 */
	@Override
	public boolean save() {
		for (SettingsOption option : options) {
			if (!option.saveValue()) return false;
		}
		return true;
	}

	@Override
	public void reset() {
		for (SettingsOption option : options) {
			option.reset();
		}
	}

	@Override
	public Plugin getPluginRef() {
		return plugin;
	}

	@Override
	protected void createOptions() {
		options.clear();
		for (Plugin.Setting setting : plugin.getSettings()) {
			SettingsOption.Builder builder = new SettingsOption.Builder()
					.type(SettingsOptionTypeEnum.TYPE_TEXTFIELD)
					.title(setting.getName())
					.storedValue(setting.getValue())
					.enabled(!setting.isReadOnly());
			if ("number".equalsIgnoreCase(setting.getType())) {
				builder.saveCondition(value -> isNumber((String) value) ? 0 : 1)
						.onFailedSave(code -> TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("Plugin.settings.msg_not_a_number")))
						.saveFunction(value -> saveSetting(setting, ((String) value).trim()));
			} else {
				builder.saveFunction(value -> saveSetting(setting, (String) value));
			}
			options.add(builder.build());
		}
	}

	private void saveSetting(Plugin.Setting setting, String value) {
		Pref.get().setPluginSetting(plugin.getName(), setting.getName(), value);
		setting.setValue(value);
	}

	private static boolean isNumber(String text) {
		try {
			new BigDecimal(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
