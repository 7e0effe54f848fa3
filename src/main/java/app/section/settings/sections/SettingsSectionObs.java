package app.section.settings.sections;

import app.core.alert.TpPopup;
import app.core.connection.multiv2.MultiConnectionManager;
import app.core.logging.Logger;
import app.core.themes.ThemeUtil;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.obs.v2.Obs;
import app.mainscreen.MainStage;
import app.section.settings.SettingsOption;
import app.section.settings.SettingsOptionTypeEnum;
import app.utils.ColorUtil;
import app.utils.SettingsUtil;

import java.util.regex.Pattern;

import javafx.scene.layout.VBox;

/**
 * Settings for the OBS websocket connection: ip, port and password. Saving a change to any of them
 * triggers a reconnect.
 */
public class SettingsSectionObs extends SettingsSection{


	/**
	 * Contains the regular expression to check if an entered ip is ipv6.
	 */
	private static final Pattern IPV6_PATTERN = Pattern.compile("^(([0-9a-fA-F]{0,4}:){2,7}[0-9a-fA-F]{0,4}|:)$");
	
	private SettingsOption optionIp = null;
	private SettingsOption optionPort = null;
	private SettingsOption optionPassword = null;
	
	private SettingsOption optionExplain = null;
	
	/**
	 * Initializes a new instance of "SettingsSectionObs"
	 */
	public SettingsSectionObs() {
		super(2,10,Messages.getString("Settings.option.obs"),"cat_obs.png");
		
		// SET COLOR VARIANT 9
		this.setColorString(ColorUtil.getHexStringFromColor(ThemeUtil.MULTI_COLOR_THEME.getPrimaryColor(9)));
		
		this.createOptions();		
	}
	
	/**
	 * Initializes a new instance of SettingsSectionObs with custom title and icon.
	 * @param type int
	 * @param title String The title/headline of this section
	 * @param iconName String the name of the icon with suffix. Will be found at "/resources/"
	 */
	public SettingsSectionObs(int type, String title, String iconName) {
		super(type,10,title,iconName);
		this.createOptions();		
	}
	
	/**
	 * Attaches all setting controls to the VBox
	 * @param parent VBox parent container to which the controls will be added.
	 */
	@Override
	public void attachSettingControls(VBox parent) {
		
		// SECTION TITLE
		this.addSectionTitle(parent, null, true, null);
		
		// EXPLAIN
		this.addOption(parent, optionExplain);
		
		// IP
		this.addOption(parent, optionIp);
		
		// PORT
		this.addOption(parent, optionPort);
		
		// PASSWORD
		this.addOption(parent, optionPassword);
				
	}

	/**
	 * Saves all made changes. Sections with no changes returns true.
	 * @return boolean if this section was edited, true. false for failed tries to save
	 */
	@Override
	public boolean save() {
		
		// CHECK IF CHANGES WILL RESULT IN A RESTART OF THE API
		boolean needsReconnect = false;
		
		// The change state is read before any saveValue call, so the reconnect decision is based
		// on the pending edits.
		if(this.optionIp.isChanged() || this.optionPort.isChanged() || this.optionPassword.isChanged()) {
			needsReconnect = true;
		}
		
		// TRY TO SAVE
		if(!this.optionIp.saveValue()) {
			// Saving stops at the first option that fails. Options saved before it stay saved, and
			// no reconnect happens in that case.
			return false;
		}
		if(!this.optionPort.saveValue()) {
			return false;
		}
		if(!this.optionPassword.saveValue()) {
			return false;
		}
		
		
		// RECONNECT IF NECESSARY
		if(needsReconnect) {
			Logger.get().log("OBS", "Settings have changed. Current connection (if any) will be terminated and a new connection will be made with the new information.");
			// Reconnects once, after all three values are stored, so the new connection uses the
			// new ip, port and password together.
			Obs.get().cleanAndReconnect();
		}
		
		return true;
	}
	
	/**
	 * Discards all changes made to the options inside this section.
	 */
	@Override
	public void reset() {
		this.optionIp.reset();
		this.optionPort.reset();
		this.optionPassword.reset();
	}

	/**
	 * Creates all SettingsOption objects in this section.
	 */
	@Override
	protected void createOptions() {
		this.createOptionExplain();
		this.createOptionIp();
		this.createOptionPort();
		this.createOptionPassword();
	}
	
	/**
	 * Creates the SettingsOption object for only showing an explanation text.
	 */
	private void createOptionExplain() {
		this.optionExplain = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXT)
				.title(Messages.getString("SettingsFrame.obs_explain"))
				.build();
	}
	
	/**
	 * Creates the SettingsOption for the OBS websocket password.
	 */
	private void createOptionPassword() {
		this.optionPassword = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_PASSWORD)
				.title(Messages.getString("SettingsFrame.Label_OBS_websocket_password")) 
				.storedValue(Pref.get().getObsPassword())
				.saveFunction(value -> {
					// The password is trimmed, so leading and trailing whitespace is never stored.
					String text = ((String)value).trim();
					Pref.get().setObsPassword(text);
				})
				.build();
		
		// CHECK IF PASTING, COPYING, CUTTING AND SELECT ALL CONTEXT MENU FOR THE FIELDS SHOULD BE ALLOWED (SettingPref.obsPasswordFieldAllowPaste)
		boolean isPastingAllowed = SettingsUtil.getInstance().getSetting("obsPasswordFieldAllowPaste", false);
		// The setting defaults to false, so the password field rejects paste unless it is enabled
		// explicitly.
		if(!isPastingAllowed) {
			this.optionPassword.disallowPaste(); 
		}
		
	}
	
	/**
	 * Creates the SettingsOption for the OBS websocket port.
	 */
	private void createOptionPort() {
		this.optionPort = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXTFIELD)
				.title(Messages.getString("SettingsFrame.Label_OBS_websocket_port")) 
				.storedValue(Pref.get().getObsPort())
				.saveCondition(value -> {
					String text = "";
					// The value can arrive as an Integer or a String. Both are turned into trimmed
					// text before parsing.
					if(value instanceof Integer) { text = value+""; } else { text = ((String)value).trim(); }
					
					try {
						int portnumber = Integer.parseInt(text);
						// Return codes: 0 means the port is accepted, 900 means it is out of the 1
						// to 65535 range, and 901 means it is not a number. For example, "0" and
						// "70000" give 900, and "abc" gives 901. onFailedSave maps these codes to
						// messages.
						if(portnumber<1||portnumber>65535) {
							// ERROR: PORT NUMBER INCORRECT (NOT BETWEEN 1 AND 65535)
							return 900;
						}
						
						
					} catch(NumberFormatException nfe) {
						// NOT A NUMBER
						return 901;
					}
					
					return 0;
				})
				.saveFunction(value -> {
					
					String text = "";
					if(value instanceof Integer) { text = value+""; } else { text = ((String)value).trim(); }
					
					// If the text does not parse, 4455 is stored. An out-of-range number returns
					// without storing anything.
					int portnumber = 4455;
					try {
						portnumber = Integer.parseInt(text);
						if(portnumber<1||portnumber>65535) {
							return;
						}
					} catch(NumberFormatException nfe) {
						// nop
					}
					
					Pref.get().setObsPort(portnumber);
				})
				.onFailedSave(value -> {
					
					
					switch(value) {
						case 900:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_incorrect"));
							break;
						case 901:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("SettingsFrame.ErrMessage_portnumber_is_not_number"));
							break;
					}
					
					
					
				})
				.build();
	}

	/**
	 * Creates the SettingsOption for the OBS websocket ip.
	 */
	private void createOptionIp() {
		this.optionIp = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXTFIELD)
				.title(Messages.getString("SettingsFrame.Label_OBS_websocket_ip")) 
				.storedValue(Pref.get().getObsIp())
				.saveCondition(value -> {
					
					// OBS_WEBSERVER_IP FREE TP USERS CAN ONLY BE SET TO 127.0.0.1 OR LOCALHOST.
					
					String text = ((String)value).trim();
					
					
					// Pro users may enter any address except ones matching IPV6_PATTERN and the
					// single address rejected below. All other users are limited to the checks in
					// the else branch.
					if(MultiConnectionManager.get().hasBeenUsingProInThePast()) {
					
						// ip cant be ipv6.
						if(IPV6_PATTERN.matcher(text).matches()) {
							// ERROR: Ipv6 isn't supported right now.
							return 901;
						}
						else if(text.trim().equalsIgnoreCase("192.168.56.1")) {
							// ERROR: This address isn't accepted.
							return 902;
						}
						
					}
					
					
					// CHECK IF USER IS A FREE USER. FREE USERS CAN ONLY USE LOCALHOST OR 127.0.0.1.
					else {
						if(!text.isBlank() && !text.equalsIgnoreCase("localhost") && !text.equalsIgnoreCase("127.0.0.1")) {
							// ERROR: Free user. Cant modify ip address.
							return 900;
						}
						
					}
					
					return 0;
				})
				.saveFunction(value -> {
					String text = ((String)value).trim();
					Pref.get().setObsIp(text);
				})
				.onFailedSave(value -> {
					
					
					switch(value) {
						case 900:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("Obs.settings.msg.free_tp_use_localhost"));
							break;
						case 901:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("Obs.settings.msg.ipv6_is_not_supported"));
							break;
						case 902:
							TpPopup.createErrorMessageAndShow(MainStage.ref, Messages.getString("Obs.settings.msg.ip_not_accepted"));
							break;
					}
					
					
					
				})
				.build();
	}

	
	
	
	
	
}
