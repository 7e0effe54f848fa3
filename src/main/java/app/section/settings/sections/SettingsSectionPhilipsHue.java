package app.section.settings.sections;

import app.core.themes.ThemeUtil;
import app.frames.Messages;
import app.integrations.hue.PhilipsHueApi;
import app.integrations.hue.PhilipsHueBridge;
import app.integrations.hue.PhilipsHueConnectingStage;
import app.mainscreen.MainStage;
import app.section.settings.SettingsOption;
import app.section.settings.SettingsOptionTypeEnum;
import app.utils.ColorUtil;
import app.utils.Tools;

import java.awt.Point;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.WindowEvent;

/**
 * Lists the connected Hue bridges with a remove button for each and offers a button to connect a
 * new one. Nothing goes through the save or reset buttons.
 */
public class SettingsSectionPhilipsHue extends SettingsSection{


	private SettingsOption optionExplain = null;
	private SettingsOption optionBtnAddHueBridge = null;
	
	
	/**
	 * One container per section instance. It is refilled in place by updateBridgeList, so the rows
	 * can be rebuilt without touching the rest of the panel.
	 */
	private VBox bridgesContainer = new VBox();

	
	
	/**
	 * Initializes a new instance of "SettingsSectionPhilipsHue"
	 */
	public SettingsSectionPhilipsHue() {
		super(2,10,Messages.getString("Settings.option.philips_hue"),"cat_hue.png");
		
		// SET COLOR VARIANT 12
		this.setColorString(ColorUtil.getHexStringFromColor(ThemeUtil.MULTI_COLOR_THEME.getPrimaryColor(12)));
		
		this.createOptions();		
	}
	
	/**
	 * Initializes a new instance of SettingsSectionPhilipsHue with custom title and icon.
	 * @param type int
	 * @param title String The title/headline of this section
	 * @param iconName String the name of the icon with suffix. Will be found at "/resources/"
	 */
	public SettingsSectionPhilipsHue(int type, String title, String iconName) {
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
				
		// ADD HUE BRIDGE BUTTON
		this.addOption(parent, optionBtnAddHueBridge);
		
		// LIST OF BRIDGES
		this.addBridgeList(parent);
		
		
				
	}
	
	

	/**
	 * Returns if this section has save options. False = No changes can be made here and no save / reset buttons will be created at the bottom.
	 * @return boolean
	 */
	@Override
	public boolean hasSaveOptions() {
		return false;
	}


	/**
	 * Creates the list container in the bottom of the options vbox.
	 * @param parent
	 */
	private void addBridgeList(VBox parent) {
		
		parent.getChildren().add(this.bridgesContainer);
		
		// STYLE CONTAINER
		this.bridgesContainer.setPadding(new Insets(40, 20, 30, 30)); // top right bottom left
		// Fills the container once when the section is attached. Later refreshes happen after a
		// bridge is removed or the connecting stage closes.
		this.updateBridgeList();
		
		
	}

	
	/**
	 * Creates all SettingsOption objects in this section.
	 */
	@Override
	protected void createOptions() {
		this.createOptionExplain();
		this.createOptionAddHueBridge();
	}
	
	/**
	 * Creates the SettingsOption object for only showing an explanation text.
	 */
	private void createOptionExplain() {
		this.optionExplain = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_TEXT)
				.title(Messages.getString("SettingsFrame.philips_hue_explain"))
				.build();
	}
	
	/**
	 * Creates the button for adding a Hue Bridge
	 */
	private void createOptionAddHueBridge() {
		this.optionBtnAddHueBridge = new SettingsOption.Builder()
				.type(SettingsOptionTypeEnum.TYPE_BUTTON)
				.title(Messages.getString("SettingsFrame.Label_philips_hue_connect")) 
				.color("#8080ff")
				.executeFunction(event -> {
					
					// SHOW CONNECTION STAGE
					PhilipsHueConnectingStage connecting = new PhilipsHueConnectingStage();
					// The connecting stage is owned by the main stage and is application-modal, so
					// the rest of the application is blocked until it closes.
					connecting.initOwner(MainStage.ref);
					connecting.initModality(Modality.APPLICATION_MODAL);
					
					// RELOCATE STAGE TO A NICE PLACE
					Point p = Tools.getStartLocation(MainStage.ref, 428.0, 150.0);
					connecting.setX(p.getX());
					connecting.setY(p.getY());
					
					// REFRESH THE LIST WHEN THE STAGE CLOSES
					connecting.addEventHandler(WindowEvent.WINDOW_HIDDEN, e -> updateBridgeList());
					
					// SHOW STAGE
					connecting.show();
					
				})
				.build();
		
	}
	
	/**
	 * Updates the list of bridges
	 */
	private void updateBridgeList() {
		
		// The container is cleared before it is rebuilt, so repeated calls do not duplicate rows.
		this.bridgesContainer.getChildren().clear();
		
		
		// GET ALL BRIDGES
		if(PhilipsHueApi.bridges.size()>0) {
			
			// BUILD LIST
			for(PhilipsHueBridge bridge : PhilipsHueApi.bridges) {
				
				// CONTAINER
				HBox bridgeItemContainer = new HBox(30);
				
				// ICON OF HUE
				ImageView iconHue = new ImageView(new Image(getClass().getResourceAsStream("/resources/cat_hue.png")));
				HBox.setMargin(iconHue, new Insets(2,0,0,0));
				bridgeItemContainer.getChildren().add(iconHue);
				
				
				// LBL BRIDGE
				Label prefix = new Label(Messages.getString("SettingsFrame.lbl_hue_bridge"));
				prefix.setStyle(""
						+ "	-fx-text-fill: #ffffff;"
						+ "	-fx-padding: 0 0 0 0;"
						+ "-fx-font-family: 'Poppins';"
						+ "-fx-font-size: 14px;"
						+ "");
				bridgeItemContainer.getChildren().add(prefix);
				HBox.setMargin(prefix, new Insets(4,0,0,0));
				
				// LABEL IP
				Label ip = new Label(bridge.getIp());
				ip.setStyle(""
						+ "	-fx-text-fill: #ffffff;"
						+ "	-fx-padding: 0 0 0 0;"
						+ "-fx-font-family: 'Poppins';"
						+ "-fx-font-size: 14px;"
						+ "");
				bridgeItemContainer.getChildren().add(ip);
				HBox.setMargin(ip, new Insets(4,0,0,0));
				
				// CREATE BUTTON FOR REMOVING THE HUE BRIDGE
				Button removeHueButton = new Button(Messages.getString("SettingsFrame.disconnect_philips_hue"));
				removeHueButton.getStyleClass().add("SettingsButton"); // ADD CSS STYLE
				removeHueButton.setStyle(""
						+ "	-fx-text-fill: #ffffff;"
						+ "	-fx-padding: 4 20 4 20;"
						+ "-fx-font-family: 'Poppins';"
						+ "-fx-font-size: 14px;"
						+ "");
				removeHueButton.setOnAction(new EventHandler<ActionEvent>() {
					public void handle(ActionEvent event) {
						
						// The handler captures this row's bridge and removes it by ip. Rebuilding
						// the list afterwards drops the row, including this button.
						PhilipsHueApi.removeBridgeWithIp(bridge.getIp());
						updateBridgeList(); // refresh display
						
					}
				});
				bridgeItemContainer.getChildren().add(removeHueButton);
				
				
				// ADD BRIDGE CONTAINER TO VBox
				this.bridgesContainer.getChildren().add(bridgeItemContainer);
				VBox.setMargin(bridgeItemContainer, new Insets(5, 20, 0, 20));
				
				
			}
			
		}
		else {
			// With no bridges, a single wrapped explanation label takes the place of the rows.
			Label lblNoBridges = new Label(Messages.getString("SettingsFrame.lbl_no_bridges_found"));
			lblNoBridges.getStyleClass().add("SettingsExplanation");
			lblNoBridges.setWrapText(true);
			this.bridgesContainer.getChildren().add(lblNoBridges);
			VBox.setMargin(lblNoBridges, new Insets(20, 20, 20, 20));
		}
		
		
	}
	
	
	
	
}
