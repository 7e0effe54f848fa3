/*
 * A lazily built singleton holds five settings sections in a fixed order, General first, and
 * tracks which one is open; the open section starts as General and changes only through
 * updateCurrentSettingsSection.
 */
package app.section.settings;

import app.section.settings.sections.SettingsSection;
import app.section.settings.sections.SettingsSectionGeneral;
import app.section.settings.sections.SettingsSectionInfo;
import app.section.settings.sections.SettingsSectionObs;
import app.section.settings.sections.SettingsSectionPhilipsHue;
import app.section.settings.sections.SettingsSectionTwitch;

import java.util.ArrayList;

/**
 * Holds the built-in settings sections and remembers which section is open.
 */
public class SettingsManager {

	/**
	 * Created on the first get() call.
	 */
	private static SettingsManager instance;

	private final ArrayList<SettingsSection> settingsList = new ArrayList<>();
	private final SettingsSection defaultSection;
	private SettingsSection currentSettingsSection;

	private SettingsManager() {
		defaultSection = new SettingsSectionGeneral();
		settingsList.add(defaultSection);
		settingsList.add(new SettingsSectionInfo());
		settingsList.add(new SettingsSectionObs());
		settingsList.add(new SettingsSectionTwitch());
		settingsList.add(new SettingsSectionPhilipsHue());
		// Before any choice, the open section is the default one.
		currentSettingsSection = defaultSection;
	}

	public static SettingsManager get() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	public ArrayList<SettingsSection> getSettingsList() {
		return settingsList;
	}

	public SettingsSection getDefaultSection() {
		return defaultSection;
	}

	public SettingsSection getCurrentSettingsSection() {
		return currentSettingsSection;
	}

	/**
	 * Takes any section as given; it is not checked against settingsList.
	 */
	public void updateCurrentSettingsSection(SettingsSection section) {
		currentSettingsSection = section;
	}
}
