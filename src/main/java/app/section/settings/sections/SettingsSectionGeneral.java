/*
 * Builds the general settings page, in which every entry is a SettingsOption made with
 * SettingsOption.Builder. Each create method reads its current value from Pref, passes it in as
 * the stored value, and supplies a save function that writes the chosen value back to Pref.
 * createOptions must run before save, reset or attachSettingControls, because those methods
 * dereference every option field. save and reset cover only the eleven value-holding options, not
 * the two action buttons. The Wi-Fi and USB port checks each read the other field's current user
 * value, so the two ports cannot be saved as the same number.
 */
package app.section.settings.sections;

import app.core.alert.MessageUtil;
import app.core.alert.TpPopup;
import app.core.objects.IntStringPair;
import app.core.pages.PageManager;
import app.core.utilities.Pref;
import app.frames.CleanDataStage;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.section.settings.SettingsOption;
import app.section.settings.SettingsOptionTypeEnum;
import app.utils.LanguageUtil;
import app.utils.OSUtils;
import app.utils.Tools;

import java.util.ArrayList;

import javafx.scene.layout.VBox;

public class SettingsSectionGeneral extends SettingsSection {

	/**
	 * Each field holds one built option. It stays null until its create method runs, which the
	 * default constructor does through createOptions.
	 */
	private SettingsOption optionWifiPort = null;
	private SettingsOption optionUsbPort = null;
	private SettingsOption optionLanguage = null;
	private SettingsOption optionBackButton = null;
	private SettingsOption optionContentCounter = null;
	private SettingsOption optionValueCode = null;
	private SettingsOption optionEditPageMode = null;
	private SettingsOption optionSecondMainConnectionMode = null;
	private SettingsOption optionStartupOptions = null;
	private SettingsOption optionDisableFirewallCheck = null;
	private SettingsOption optionSettingsControlBarLocation = null;
	private SettingsOption optionCleanData = null;
	private SettingsOption optionResetAll = null;

	/**
	 * Passes 2 and 0 to the superclass along with the localized title and icon name, then builds
	 * every option so the other methods can use the fields.
	 */
	public SettingsSectionGeneral() {
		super(2, 0, Messages.getString("Settings.option.general"), "cat_general.png");

		createOptions();
	}

	/**
	 * Unlike the default constructor, this one does not call createOptions, so the option fields
	 * are still null when it returns.
	 */
	public SettingsSectionGeneral(int type, String title, String iconName) {
		super(type, 0, title, iconName);
	}

	/**
	 * Stops at the first option whose saveValue returns false. Options earlier in the list have
	 * already been persisted by then, and later ones are not attempted. For example, an invalid
	 * USB port leaves a valid new Wi-Fi port saved while the language and the rest stay unsaved.
	 */
	@Override
	public boolean save() {
		if (!optionWifiPort.saveValue()) return false;
		if (!optionUsbPort.saveValue()) return false;
		if (!optionLanguage.saveValue()) return false;
		if (!optionBackButton.saveValue()) return false;
		if (!optionContentCounter.saveValue()) return false;
		if (!optionValueCode.saveValue()) return false;
		if (!optionEditPageMode.saveValue()) return false;
		if (!optionSecondMainConnectionMode.saveValue()) return false;
		if (!optionStartupOptions.saveValue()) return false;
		if (!optionDisableFirewallCheck.saveValue()) return false;
		if (!optionSettingsControlBarLocation.saveValue()) return false;
		return true;
	}

	/**
	 * Resets the same eleven options that save persists. The clean-data and reset-all buttons hold
	 * no value, so they are left out.
	 */
	@Override
	public void reset() {
		optionWifiPort.reset();
		optionUsbPort.reset();
		optionLanguage.reset();
		optionBackButton.reset();
		optionContentCounter.reset();
		optionValueCode.reset();
		optionEditPageMode.reset();
		optionSecondMainConnectionMode.reset();
		optionStartupOptions.reset();
		optionDisableFirewallCheck.reset();
		optionSettingsControlBarLocation.reset();
	}

	/**
	 * The on-screen grouping differs from creation order: the incoming-connection mode sits with
	 * the communication settings, and the two buttons come last under the misc heading.
	 */
	@Override
	public void attachSettingControls(final VBox parent) {
		addSectionTitle(parent, Messages.getString("SettingsFrame.Title_communication_settings"), null, true, null);
		addOption(parent, optionWifiPort);
		addOption(parent, optionUsbPort);
		addOption(parent, optionLanguage);
		addOption(parent, optionSecondMainConnectionMode);


		addCustomTitle(parent, Messages.getString("SettingsFrame.Title_tp_application_Settings"));
		addOption(parent, optionBackButton);
		addOption(parent, optionContentCounter);
		addOption(parent, optionValueCode);
		addOption(parent, optionEditPageMode);
		addOption(parent, optionStartupOptions);
		addOption(parent, optionDisableFirewallCheck);
		addOption(parent, optionSettingsControlBarLocation);


		addCustomTitle(parent, Messages.getString("Settings.title.misc_settings"));
		addOption(parent, optionCleanData);
		addOption(parent, optionResetAll);
	}

	/**
	 * Creation order between the two port options does not matter here. Each one reads the other's
	 * field only inside its saveCondition lambda, which runs at validation time after both fields
	 * are set.
	 */
	@Override
	protected void createOptions() {
		createOptionWifiPort();
		createOptionUsbPort();
		createOptionLanguageSelector();
		createOptionGoToMainButton();
		createOptionButtonContentCounter();
		createOptionShowValueTags();
		createOptionEditPageMode();
		createOptionSecondMainConnectionMode();
		createOptionBootOptions();
		createOptionFirewallCheck();
		createOptionCleanData();
		createOptionResetAll();
		createOptionSettingsControlBarLocation();
	}

	/**
	 * Key 0 is right and 1 is left. The int from Pref is used directly as the selected key, and
	 * the save function casts the selection back to Integer.
	 */
	private void createOptionSettingsControlBarLocation() {
		final ArrayList<IntStringPair> options = new ArrayList<>();
		options.add(new IntStringPair(0, Messages.getString("TextAlignment.right")));
		options.add(new IntStringPair(1, Messages.getString("TextAlignment.left")));

		final int key = Pref.get().getSettingsControlBarLocation();

		optionSettingsControlBarLocation = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_DROPDOWNBOX)
				.title(Messages.getString("Settings.title_controlbar_location"))
				.storedValue(key)
				.optionsIntStringPair(options)
				.saveFunction(value -> Pref.get().setSettingsControlBarLocation((Integer) value))
				.build();
	}

	/**
	 * An action button with no stored value. Each click opens a new CleanDataStage owned by
	 * MainStage.ref.
	 */
	private void createOptionCleanData() {
		optionCleanData = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_BUTTON)
				.title(Messages.getString("SettingsFrame.btn_clean_data"))
				.color("#ff8040")
				.executeFunction(event -> new CleanDataStage(MainStage.ref).show())
				.build();
	}

	/**
	 * Nothing changes unless the user confirms the yes/no prompt. On yes, all preferences go back
	 * to their defaults and the application restarts, so unsaved changes on this page are not
	 * kept.
	 */
	private void createOptionResetAll() {
		optionResetAll = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_BUTTON)
				.title(Messages.getString("SettingsFrame.btn_reset_to_defaults"))
				.color("#bb2222")
				.executeFunction(event -> {
					if (MessageUtil.showYesNoMessage(Messages.getString("SettingsFrame.are_you_sure_to_reset_settings"))) {
						Pref.get().resetToDefault();
						Tools.restartTouchPortal();
					}
				})
				.build();
	}

	private void createOptionFirewallCheck() {
		optionDisableFirewallCheck = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_SWITCH)
				.title(Messages.getString("SettingsFrame.Checkbox_dont_do_firewall_check"))
				.storedValue(Pref.get().isSkipFirewallCheck())
				.saveFunction(value -> Pref.get().setSkipFirewallCheck((Boolean) value))
				.build();
	}

	/**
	 * The two boot flags in Pref are folded into one dropdown key, and saving splits the key back
	 * into both flags.
	 */
	private void createOptionBootOptions() {
		final ArrayList<IntStringPair> options = new ArrayList<>();
		options.add(new IntStringPair(0, Messages.getString("Settings.boot.option.no_boot")));
		options.add(new IntStringPair(1, Messages.getString("Settings.boot.option.boot")));
		options.add(new IntStringPair(2, Messages.getString("Settings.boot.option.boot_and_minimize")));

		final boolean isBootStart = Pref.get().isStartAtBoot();
		final boolean isBootMinimizedStart = Pref.get().isStartAtBootMinimized();
		// The minimized flag wins regardless of the other flag. For example, startAtBoot=false
		// with minimized=true gives key 2, and only when minimized is false does the startAtBoot
		// flag decide between 1 and 0.
		int key = isBootMinimizedStart ? 2 : 0;
		if (key == 0) key = isBootStart ? 1 : 0;


		optionStartupOptions = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_DROPDOWNBOX)
				.title(Messages.getString("SettingsFrame.Title_Windows_boot_Settings"))
				.storedValue(key)
				.optionsIntStringPair(options)
				.saveFunction(value -> {
					final int selectedOption = (Integer) value;
					// Key 0 clears both flags, 1 sets boot only, and 2 sets both. For example,
					// choosing 1 stores startAtBoot=true and minimized=false.
					Pref.get().setStartAtBoot(selectedOption != 0);
					Pref.get().setStartAtBootMinimized(selectedOption == 2);
					// The prefs are written before this call. If registering the startup entry
					// throws, the new prefs stay saved and only the error popup reports the
					// failure.
					try {
						Tools.setRunOnStartUpWindows(selectedOption != 0, selectedOption == 2);
					} catch (Exception e) {
						TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_failed_to_change_startup_Setting"));
					}
				})
				.onFailedSave(value -> {})
				.build();
	}

	/**
	 * Key 0 rejects and key 1 accepts. The int is stored through Pref unchanged.
	 */
	private void createOptionSecondMainConnectionMode() {
		final ArrayList<IntStringPair> options = new ArrayList<>();
		options.add(new IntStringPair(0, Messages.getString("Settings.incoming_connection_handler_option_reject")));
		options.add(new IntStringPair(1, Messages.getString("Settings.incoming_connection_handler_option_accept")));

		optionSecondMainConnectionMode = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_DROPDOWNBOX)
				.title(Messages.getString("Settings.incoming_connection_handler_title"))
				.description(Messages.getString("Settings.incoming_connection_handler_explanation"))
				.storedValue(Pref.get().getHandleIncomingConnectionMode())
				.optionsIntStringPair(options)
				.saveFunction(value -> Pref.get().setHandleIncomingConnectionMode((Integer) value))
				.onFailedSave(value -> {})
				.build();
	}

	/**
	 * This switch and the next two have only a description and no title. Each save function casts
	 * the switch value to Boolean and writes it straight to Pref.
	 */
	private void createOptionGoToMainButton() {
		optionBackButton = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_SWITCH)
				.description(Messages.getString("SettingsFrame.Checkbox_auto_create_buttons"))
				.storedValue(Pref.get().shouldAutoCreateBackButtons())
				.saveFunction(value -> Pref.get().setAutoCreateBackButtons((Boolean) value))
				.build();
	}

	private void createOptionButtonContentCounter() {
		optionContentCounter = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_SWITCH)
				.description(Messages.getString("SettingsFrame.Checkbox_show_button_content_counters"))
				.storedValue(Pref.get().shouldShowButtonContentCounters())
				.saveFunction(value -> Pref.get().setShowContentCounters((Boolean) value))
				.build();
	}

	private void createOptionShowValueTags() {
		optionValueCode = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_SWITCH)
				.description(Messages.getString("SettingsFrame.Checkbox_show_codes_as_tags"))
				.storedValue(Pref.get().shouldShowCodesAsTags())
				.saveFunction(value -> Pref.get().setShowCodesAsTags((Boolean) value))
				.build();
	}

	/**
	 * The keys are 0 for off, 1 for edit only, and 2 for always. Key 2 is added only when OSUtils
	 * reports Windows.
	 */
	private void createOptionEditPageMode() {
		final ArrayList<IntStringPair> options = new ArrayList<>();
		options.add(new IntStringPair(0, Messages.getString("General_off")));
		options.add(new IntStringPair(1, Messages.getString("Navigate.Auto.when_page_editting_edit_only")));
		if (OSUtils.isWindowsOs()) {
			options.add(new IntStringPair(2, Messages.getString("Navigate.Auto.when_page_editting_always")));
		}

		optionEditPageMode = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_DROPDOWNBOX)
				.title(Messages.getString("Navigate.Auto.when_page_editting_title"))
				.description(Messages.getString("Navigate.Auto.when_page_editting_description"))
				.storedValue(Pref.get().getAutoNavigateWhenEditingMode())
				.optionsIntStringPair(options)
				.saveFunction(value -> {
					// The new mode is stored and also pushed to PageManager right away, so it
					// takes effect without a restart.
					Pref.get().setAutoNavigateWhenEditingMode((Integer) value);
					PageManager.get().switchAutoNavigateForEditing((Integer) value);
				})
				.onFailedSave(value -> {})
				.build();
	}

	/**
	 * The list holds display names, not locale codes. LanguageUtil converts between the stored
	 * locale string and these names in both directions.
	 */
	private void createOptionLanguageSelector() {
		final ArrayList<String> options = new ArrayList<>();
		options.add("Deutsch");
		options.add("English");
		options.add("Espanol");
		options.add("Francais");
		options.add("Nederlands");
		options.add("Português");
		options.add("Türkçe");
		options.add("Italiano");
		options.add("Suomalainen");

		final String langObjectString = Pref.get().getLanguage();

		optionLanguage = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_DROPDOWNBOX)
				.title(Messages.getString("SettingsFrame.Label_language"))
				.storedValue(LanguageUtil.getStringFromLocaleString(langObjectString))
				.optionsString(options)
				.saveFunction(val -> {
					final String value = (String)val;
					// The picked name is turned into a language tag and compared
					// case-insensitively with the stored language. Re-selecting the current
					// language changes nothing and shows no restart popup.
					final String langTag = LanguageUtil.getLocaleFromString(value).toLanguageTag();
					if (!langTag.equalsIgnoreCase(Pref.get().getLanguage())) {
						// Messages.currentLocale is updated along with the pref, and the user is
						// told to restart.
						Messages.currentLocale = LanguageUtil.getLocaleFromString(value);
						Pref.get().setLanguage(langTag);
						TpPopup.createInfoMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.please_restart_touch_portal"));
					}
				})
				.onFailedSave(value -> {})
				.build();
	}

	private void createOptionUsbPort() {
		// The port is shown and edited as text, so the stored int is turned into a String and the
		// check and save both parse it back.
		optionUsbPort = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXTFIELD)
				.title(Messages.getString("SettingsFrame.Label_Port_usb"))
				.storedValue(""+Pref.get().getPortUsb())
				// 0: valid, 1: not a number, 2: out of range, 3: reserved port, 4: same as the other port
				.saveCondition(value -> {
					try {
						// Whitespace is trimmed before parsing. For example, " 8080 " passes the
						// range test, while "1000" returns 2 because the range is 1001 through
						// 65535, and "abc" returns 1.
						final int port = Integer.parseInt(((String) value).trim());
						if (port <= 1000 || port >= 65536) {
							return 2;
						}
						if (port == 12134) {
							return 3;
						}
						// The Wi-Fi field's current value may be an Integer or a String, so both
						// forms are compared. For example, Wi-Fi text "8080" against USB 8080
						// returns 4.
						final Object cmpr = optionWifiPort.getUserValueCurrent();
						if (cmpr instanceof Integer && port == (Integer)cmpr ||
							cmpr instanceof String && ((String) cmpr).equalsIgnoreCase("" + port))
						{
							return 4; // if the Wifi is the same.
						}
						return 0;
					} catch (NumberFormatException nfe) {
						return 1;
					}
				})
				.saveFunction(value -> {
						try {
							// The text is parsed again because the save function receives the raw
							// field value. Pref is written, and the restart popup shown, only when
							// the port actually changed.
							final int port = Integer.parseInt(((String) value).trim());
							if (Pref.get().getPortUsb() != port) {
								Pref.get().setPortUsb(port);
								TpPopup.createInfoMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.Message_restart_app_after_port_number_change"));
							}
						} catch (NumberFormatException e) {/* nothing to do here */}
					})
				.onFailedSave(value -> {
					// Each error code from saveCondition maps to its own popup. Any code not
					// listed here shows nothing.
					switch (value) {
						case 1:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_is_not_number"));
							break;
						case 2:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_incorrect"));
							break;
						case 3:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("Settings.err.cannot_use_port_as_it_is_old"));
							break;
						case 4:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_same"));
							break;
					}
				})
				.build();
	}

	/**
	 * Mirrors the USB option with the roles swapped. It applies the same range, reserved-port and
	 * parse checks, and compares against the USB field's current value to return 4.
	 */
	private void createOptionWifiPort() {
		optionWifiPort = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXTFIELD)
				.title(Messages.getString("SettingsFrame.Label_Port"))
				.storedValue(""+Pref.get().getPortWifi())
				// 0: valid, 1: not a number, 2: out of range, 3: reserved port, 4: same as the other port
				.saveCondition(value -> {
					try {
						final int port = Integer.parseInt(((String) value).trim());
						if (port <= 1000 || port >= 65536) {
							return 2;
						}
						if (port == 12134) {
							return 3;
						}
						final Object cmpr = optionUsbPort.getUserValueCurrent();
						if (cmpr instanceof Integer && port == (Integer)cmpr ||
							cmpr instanceof String && ((String) cmpr).equalsIgnoreCase("" + port))
						{
							return 4; // if the usb is the same.
						}
						return 0;
					} catch (NumberFormatException nfe) {
						return 1;
					}
				})
				.saveFunction(value -> {
					try {
						final int port = Integer.parseInt(((String) value).trim());
						// As with USB, an unchanged port writes nothing and shows no restart
						// message.
						if (port != Pref.get().getPortWifi()) {
							Pref.get().setPortWifi(port);
							TpPopup.createInfoMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.Message_restart_app_after_port_number_change"));
						}
					} catch (NumberFormatException e) {/* nothing to do here */}
				})
				.onFailedSave(value -> {
					switch (value) {
						case 1:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_is_not_number"));
							break;
						case 2:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_incorrect"));
							break;
						case 3:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("Settings.err.cannot_use_port_as_it_is_old"));
							break;
						case 4:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_same"));
							break;
					}
				})
				.build();
	}
}
