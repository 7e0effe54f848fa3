package app.section.settings.sections;

import app.core.views.Switch;
import app.sdk.Plugin;
import app.section.settings.SettingsControlsTool;
import app.section.settings.SettingsOption;
import app.utils.ImagePool;
import app.utils.Tools;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Base of a settings section: a titled page of options shown in the settings view, with helpers
 * that add the common parts (titles, options, version buttons) to the page.
 */
public abstract class SettingsSection {

	/**
	 * Base address of the version notes pages; the version key is appended.
	 */
	private static final String VERSION_NOTES_URL = "https://example.com/version-history/";

	private final int category;
	private final String title;
	private final String iconName;
	private String colorString = "#555555";

	/**
	 * @param type     kind of section (not used)
	 * @param category menu group the section is listed in (0, 10 or 20)
	 * @param title    title shown in the menu and as the section title
	 * @param iconName icon file name under "/resources/"
	 */
	public SettingsSection(int type, int category, String title, String iconName) {
		this.category = category;
		this.title = title;
		this.iconName = iconName;
	}

	public int getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}

	public String getColorString() {
		return colorString;
	}

	public void setColorString(String colorString) {
		this.colorString = colorString;
	}

	public Image getImageWithSize(int size) {
		return ImagePool.get().getImage(iconName, size, size);
	}

	/**
	 * Adds the controls of this section to the parent.
	 */
	public abstract void attachSettingControls(VBox parent);

	protected abstract void createOptions();

	/**
	 * Saves the edited options.
	 *
	 * @return false when an option could not be saved
	 */
	public boolean save() {
		return true;
	}

	/**
	 * Drops the edits of the options.
	 */
	public void reset() {
	}

	public boolean hasSaveOptions() {
		return true;
	}

	public Switch.SwitchListener getTurnOnOffListener() {
		return null;
	}

	public boolean isActive() {
		return true;
	}

	public Plugin getPluginRef() {
		return null;
	}

	/**
	 * Adds a section title line.
	 *
	 * @param rightNode not used (every section passes null)
	 * @param withIcon  whether the section icon is shown before the title
	 * @param margin    not used (every section passes null)
	 */
	protected void addSectionTitle(VBox parent, String title, Node rightNode, boolean withIcon, Insets margin) {
		HBox line = new HBox(12);
		line.setAlignment(Pos.CENTER_LEFT);

		if (withIcon) {
			StackPane iconContainer = new StackPane(new ImageView(getImageWithSize(24)));
			iconContainer.setStyle("-fx-background-color: " + colorString + "; -fx-background-radius: 8px;");
			iconContainer.setMinSize(36, 36);
			iconContainer.setMaxSize(36, 36);
			line.getChildren().add(iconContainer);
		}

		line.getChildren().add(titleLabel(title, "#ffffff", 22));
		parent.getChildren().add(line);
		VBox.setMargin(line, new Insets(24, 0, 0, 30));
	}

	/**
	 * Adds a section title line showing this section's title.
	 */
	protected void addSectionTitle(VBox parent, Node rightNode, boolean withIcon, Insets margin) {
		addSectionTitle(parent, title, rightNode, withIcon, margin);
	}

	protected void addOption(VBox parent, SettingsOption option) {
		parent.getChildren().add(SettingsControlsTool.createControlsFrom(option));
	}

	/**
	 * Adds a title that starts a new group of options.
	 */
	protected void addCustomTitle(VBox parent, String text) {
		Label lbl = titleLabel(text, "#ffffff", 18);
		parent.getChildren().add(lbl);
		VBox.setMargin(lbl, new Insets(40, 0, 0, 30));
	}

	/**
	 * Adds a smaller title inside a group.
	 */
	protected void addPluginSubTitle(VBox parent, String text) {
		Label lbl = titleLabel(text, "#aaaaaa", 14);
		parent.getChildren().add(lbl);
		VBox.setMargin(lbl, new Insets(24, 0, 0, 30));
	}

	private static Label titleLabel(String text, String color, int fontSize) {
		Label lbl = new Label(text);
		lbl.setStyle("-fx-text-fill: " + color + ";" +
				"-fx-font-weight: bold;" +
				"-fx-font-family: 'Poppins';" +
				"-fx-font-size: " + fontSize + "px;");
		return lbl;
	}

	/**
	 * Adds a button that opens the notes page of one version.
	 *
	 * @param label text of the button
	 * @param key   version key appended to the notes address, e.g. "4-1-2"
	 */
	protected void addVersionButton(VBox parent, String label, String key) {
		Button btn = new Button(label);
		btn.getStyleClass().add("SettingsButton");
		btn.setOnAction(event -> Tools.openWebsite(VERSION_NOTES_URL + key));
		parent.getChildren().add(btn);
		VBox.setMargin(btn, new Insets(8, 0, 0, 30));
	}
}
