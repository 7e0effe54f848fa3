package app.section.settings.sections;

import app.core.MainJavaFXApp;
import app.core.alert.TPAlertInfo;
import app.core.api.Api;
import app.core.update.AppCheckNewVersionAvailable;
import app.core.update.AppUpdater;
import app.frames.Messages;
import app.section.settings.SettingsOption;
import app.section.settings.SettingsOptionTypeEnum;
import app.utils.SystemInfo;
import app.utils.Tools;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Read-only section that shows version and runtime details, links to the version history and
 * credits. It never saves anything, because hasSaveOptions returns false.
 */
public class SettingsSectionInfo extends SettingsSection{


	private SettingsOption optionExplain = null;
	private SettingsOption optionExplainCredits = null;
	private SettingsOption optionButtonCheckForUpdates = null;

	
	/**
	 * Initializes a new instance of "SettingsSectionInfo"
	 */
	public SettingsSectionInfo() {
		// Options are built here in the constructor, so the fields are already non-null when
		// attachSettingControls runs.
		super(2,0,Messages.getString("Settings.option.info"),"cat_info.png");
		createOptions();		
	}
	
	
	/**
	 * Initializes a new instance of SettingsSectionInfo with custom title and icon.
	 * @param type int
	 * @param title String The title/headline of this section
	 * @param iconName String the name of the icon with suffix. Will be found at "/resources/"
	 */
	public SettingsSectionInfo(int type, String title, String iconName) {
		// Builds the same option set as the default constructor; only the type, title and icon differ.
		super(type,0,title,iconName);
		createOptions();		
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
		
		
		// LIST OF INFO
		this.createOptionListOfInfo(parent);	
		
		/*************************
		  CHECK FOR UPDATES 
		*************************/
		this.addOption(parent, optionButtonCheckForUpdates);
		
		/*************************
		  VERSION HISTORY LINKS
		 *************************/
		
		// VERSION HISTORY TITLE
		this.addCustomTitle(parent, Messages.getString("SettingsFrame.version_history_button"));
		
		// 4.3
		this.addPluginSubTitle(parent, "Version 4.3");
		// The first argument is the label that is shown and the second is the hyphenated key. In
		// these calls the last number of the key is one below the build number, e.g. "4.1 build 3"
		// uses "4-1-2". The plain release uses the two-part key, e.g. "4.1" uses "4-1".
		this.addVersionButton(parent, "4.3", "4-3");
		
		// 4.2
		this.addPluginSubTitle(parent, "Version 4.2");
		this.addVersionButton(parent, "4.2", "4-2");
				
		// 4.1
		this.addPluginSubTitle(parent, "Version 4.1");
		// Within a version, builds are listed newest first, so the bare release comes last.
		this.addVersionButton(parent, "4.1 build 3", "4-1-2");
		this.addVersionButton(parent, "4.1 build 2", "4-1-1");
		this.addVersionButton(parent, "4.1", "4-1");
		
		// 4.0
		this.addPluginSubTitle(parent, "Version 4.0");
		this.addVersionButton(parent, "4.0 build 4", "4-0-3");
		this.addVersionButton(parent, "4.0 build 3", "4-0-2");
		this.addVersionButton(parent, "4.0 build 2", "4-0-1");
		this.addVersionButton(parent, "4.0", "4-0");
		
		// 3.1
		this.addPluginSubTitle(parent, "Version 3.1");
		this.addVersionButton(parent, "3.1 build 12", "3-1-11");
		this.addVersionButton(parent, "3.1 build 11", "3-1-10");
		this.addVersionButton(parent, "3.1 build 10", "3-1-9");
		this.addVersionButton(parent, "3.1 build 9", "3-1-8");
		this.addVersionButton(parent, "3.1 build 8", "3-1-7");
		this.addVersionButton(parent, "3.1 build 7", "3-1-6");
		this.addVersionButton(parent, "3.1 build 6", "3-1-5");
		this.addVersionButton(parent, "3.1 build 5", "3-1-4");
		this.addVersionButton(parent, "3.1 build 4", "3-1-3");
		this.addVersionButton(parent, "3.1 build 3", "3-1-2");
		this.addVersionButton(parent, "3.1 build 2", "3-1-1");
		this.addVersionButton(parent, "3.1", "3-1");
		
		// 3.0
		this.addPluginSubTitle(parent, "Version 3.0");
		this.addVersionButton(parent, "3.0 build 12", "3-0-11");
		this.addVersionButton(parent, "3.0 build 11", "3-0-10");
		this.addVersionButton(parent, "3.0 build 10", "3-0-9");
		this.addVersionButton(parent, "3.0 build 9", "3-0-8");
		this.addVersionButton(parent, "3.0 build 8", "3-0-7");
		this.addVersionButton(parent, "3.0 build 7", "3-0-6");
		this.addVersionButton(parent, "3.0 build 6", "3-0-5");
		this.addVersionButton(parent, "3.0 build 5", "3-0-4");
		this.addVersionButton(parent, "3.0 build 4", "3-0-3");
		this.addVersionButton(parent, "3.0 build 3", "3-0-2");
		this.addVersionButton(parent, "3.0 build 2", "3-0-1");
		this.addVersionButton(parent, "3.0", "3-0");
		
		
		/*************************
		   CREDITS
		 *************************/
		this.addCustomTitle(parent, Messages.getString("Settings.option.credits"));
		
		// EXPLAIN
		this.addOption(parent, optionExplainCredits);
		
		// LIST OF CREDITS
		this.createOptionListOfCredits(parent);	
		
	}
	
	/**
	 * Creates the list of names and data that were credited by translations
	 * @param parent
	 */
	private void createOptionListOfCredits(VBox parent) {
		// A 30px empty box separates the explanation text from the credit lines.
		HBox spacer = new HBox(); spacer.setMinHeight(30); parent.getChildren().add(spacer);
		
		// The four-argument overload makes each name a hyperlink that opens the given address. The
		// same role may appear on several consecutive lines.
		this.addKeyPairLine(parent, "Spanish Translator", "Contributor A", "https://contributor-a.example");
		this.addKeyPairLine(parent, "German Translator", "Contributor B", "https://contributor-b.example");
		this.addKeyPairLine(parent, "German Translator", "Contributor C", "https://contributor-c.example");
		this.addKeyPairLine(parent, "German Translator", "Contributor D", "https://contributor-d.example");
		this.addKeyPairLine(parent, "French Translator", "Contributor E", "https://contributor-e.example");
		this.addKeyPairLine(parent, "French Translator", "Contributor F", "https://contributor-f.example");
		this.addKeyPairLine(parent, "French Translator", "Contributor G", "https://contributor-g.example");
		this.addKeyPairLine(parent, "Portuguese Translator", "Contributor H", "https://contributor-h.example");
		this.addKeyPairLine(parent, "Dutch Translator", "Contributor I", "https://contributor-i.example");
		this.addKeyPairLine(parent, "Turkish Translator", "Contributor J", "https://contributor-j.example");
		
		
	}


	/**
	 * Creates all SettingsOption objects in this section.
	 */
	@Override
	protected void createOptions() {
		// All three options must exist before attachSettingControls adds them. The order here does
		// not affect the layout, which attachSettingControls decides.
		createOptionExplain();
		createOptionExplainCredits();
		createOptionCheckForUpdates();
	}
	
	/**
	 * Creates the option to check for updates
	 */
	private void createOptionCheckForUpdates() {
		this.optionButtonCheckForUpdates = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_BUTTON)
				.title(Messages.getString("SettingsStage.button_label_check_for_update"))
				.color("#ff8040")
				.executeFunction(event -> {
					
					// The result is delivered through a callback. Both alerts are created inside
					// Platform.runLater, so showing them does not depend on the thread the
					// callback runs on.
					new AppCheckNewVersionAvailable((isAvailable, remoteVersion, url) -> {
						
						if(isAvailable) {
							// The notification is registered first, then the explanatory alert is
							// queued on the JavaFX thread.
							AppUpdater.get().createNewVersionNotification(remoteVersion, url);
							Platform.runLater(() -> {
								new TPAlertInfo(
										"Update", 
										Messages.getString("SettingsStage.msg_update_available_check_criteria")
								).showAwareAndWait();
							});
						}
						else {
							Platform.runLater(() -> { 
								TPAlertInfo ai = new TPAlertInfo("Update", Messages.getString("SettingsStage.msg_update_not_available"));
								ai.showAwareAndWait();
								});
							
						}
						
					}).start();
					
				})
				.build();
	}
	
	private void createOptionExplainCredits() {
		this.optionExplainCredits = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXT)
				.title(Messages.getString("SettingsFrame.credits_explain"))
				.build();
		
	}


	/**
	 * Returns if this section has save options. False = No changes can be made here and no save / reset buttons will be created at the bottom.
	 * @return boolean
	 */
	@Override
	public boolean hasSaveOptions() {
		// With false, no save or reset buttons are created for this section.
		return false;
	}
	
	/**
	 * Adds a new key value pair to the parent settings VBox<br>
	 * Key will be semitransparent, value white.
	 * @param parent VBox
	 * @param key String
	 * @param value String
	 */
	private void addKeyPairLine(VBox parent, String key, String value) {
		// Three-argument overload that shows the value as a plain, non-clickable label.
		HBox line = new HBox();
		
		// KEY
		Label lblKey = new Label(key);
		lblKey.setStyle(""
				+ "-fx-text-fill: #aaaaaa;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-font-family: 'Poppins';"
				+ "-fx-font-size: 14px;"
				+ "");
		// A fixed minimum key width keeps the value column aligned across lines, whatever the
		// length of each key.
		lblKey.setMinWidth(200);
		line.getChildren().add(lblKey);
		
		// VALUE
		Label lbl = new Label(value);
		lbl.setStyle(""
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-padding: 0 0 0 16;"
				+ "-fx-font-family: 'Poppins';"
				+ "-fx-font-size: 14px;"
				+ "");
		lbl.setWrapText(true);
		// Values wrap at 650px, so long entries such as folder paths grow downward instead of
		// widening the panel.
		lbl.setMaxWidth(650);
		line.getChildren().add(lbl);
		
		parent.getChildren().add(line);
		// A 12px top margin spaces the lines apart, and a 30px left margin indents them under the
		// section.
		VBox.setMargin(line, new Insets(12, 0, 0, 30));
	}
	
	/**
	 * Creates the list of information options at the bottom.
	 * @param parent VBox
	 */
	private void createOptionListOfInfo(VBox parent) {
		// A 30px gap separates this list from the explanation text above it.
		HBox spacer = new HBox(); spacer.setMinHeight(30); parent.getChildren().add(spacer);
		
		// Custom builds get a visible suffix, so they can be told apart from a regular release
		// carrying the same version string.
		String versionName = MainJavaFXApp.currentVersion.getUserFriendlyVersionString();
		
		if(MainJavaFXApp.isCustomBuild) {
			versionName += " (Custom Build)";
		}
		
		this.addKeyPairLine(parent, Messages.getString("Info.label_desktop_version"), versionName);
		this.addKeyPairLine(parent, Messages.getString("Info.label_java_version"), SystemInfo.getInstance().getJava_version());
		this.addKeyPairLine(parent, Messages.getString("Info.label_java_location"), SystemInfo.getInstance().getJava_location());
		this.addKeyPairLine(parent, Messages.getString("Info.label_javaw_firewall_entry"), SystemInfo.getInstance().getJava_firewall_entry());
		this.addKeyPairLine(parent, Messages.getString("Info.label_data_folder"), Api.getBaseDir());
		// The device width and height are turned into Strings by concatenating an empty string,
		// because addKeyPairLine takes String values.
		this.addKeyPairLine(parent, Messages.getString("Info.label_last_device_background_width"), SystemInfo.getInstance().getConnectedDeviceWidth()+"");
		this.addKeyPairLine(parent, Messages.getString("Info.label_last_device_background_height"), SystemInfo.getInstance().getConnectedDeviceHeight()+"");
		
	}
	
	/**
	 * Creates the option to only (show) the explaination.
	 */
	private void createOptionExplain() {
		this.optionExplain = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXT)
				.title(Messages.getString("SettingsFrame.info_explain"))
				.build();
	}
	
	
	/**
	 * Adds a new key value pair to the parent settings VBox
	 * @param parent VBox
	 * @param key String
	 * @param value String
	 * @param endpoint String an url the link should open
	 */
	private void addKeyPairLine(VBox parent, String key, String value, String endpoint) {
		HBox line = new HBox();
		
		// KEY
		Label lblKey = new Label(key);
		lblKey.setStyle(""
				+ "-fx-text-fill: #aaaaaa;"
				+ "-fx-padding: 0 0 0 0;"
				+ "-fx-font-family: 'Poppins';"
				+ "-fx-font-size: 14px;"
				+ "");
		lblKey.setMinWidth(200);
		line.getChildren().add(lblKey);
		
		// VALUE
		Hyperlink lbl = new Hyperlink(value);
		lbl.setStyle(""
				+ "-fx-text-fill: #ffffff;"
				+ "-fx-padding: 0 0 0 16;"
				+ "-fx-font-family: 'Poppins';"
				+ "-fx-font-size: 14px;"
				+ "");
		
		
		// A click handler is attached only when an endpoint is given. With a null or blank
		// endpoint the hyperlink still shows but does nothing. The null check comes first, so
		// isBlank is never called on null.
		if(endpoint != null && !endpoint.isBlank()) {
			lbl.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
					// Open website.
					Tools.openWebsite(endpoint);
				}
			});
		}
		lbl.setWrapText(true);
		lbl.setMaxWidth(650);
		
		line.getChildren().add(lbl);
		
		parent.getChildren().add(line);
		VBox.setMargin(line, new Insets(12, 0, 0, 30));
	}
	
	
	
	
	
}
