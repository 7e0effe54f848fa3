/*
 * Builds the settings screen as two panes: a scrollable menu on the left and, on the right, a
 * control bar above a scrollable container that holds the chosen section's controls. The menu
 * lists sections of categories 0, 10 and 20 under three headers and adds one entry for each plugin
 * that is not removed. Menu clicks and the notify methods all go through changeSettingsView. If
 * hasUnsavedSettings is set, it offers to save, then resets the current section before
 * setNewSection swaps in the new one and rebuilds the control bar. Sections report edits through
 * onSettingsItemChangedEvent, which sets the flag and turns the save button red.
 */
package app.section.settings;

import app.core.alert.MessageUtil;
import app.core.alert.TPAlertYesNo;
import app.core.api.actions.ActionManagerV2;
import app.core.themes.AppThemeManager;
import app.core.utilities.Pref;
import app.core.views.Switch;
import app.frames.Messages;
import app.mainscreen.BaseMainScreenView;
import app.mainscreen.MainStage;
import app.sdk.Plugin;
import app.sdk.Sdk;
import app.section.settings.sections.SettingsSection;
import app.section.settings.sections.SettingsSectionInfo;
import app.section.settings.sections.SettingsSectionPhilipsHue;
import app.section.settings.sections.SettingsSectionPlugin;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.MouseUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * Settings view with a menu of settings sections on the left and the selected section on the right
 */
public class SettingsView extends BaseMainScreenView {

    /**
     * Sets the exact width of the menu panel; other sizes derive from it, such as the 284px fader
     * (300 - 16) and the 210px labels (300 - 90).
     */
    private static int MENU_WIDTH = 300;
    private BorderPane mainBorderPane = new BorderPane();
    private VBox settingsContainer = new VBox();
    private VBox settingsMenu = new VBox();
    /**
     * Null until the first control-bar build; each build that shows a save option replaces it, and
     * it keeps pointing at the last one created.
     */
    private Button saveButton = null;
    /**
     * Set by onSettingsItemChangedEvent and cleared by setSettingsAsNotChanged; it decides whether
     * a section switch prompts and whether Save does anything.
     */
    private AtomicBoolean hasUnsavedSettings = new AtomicBoolean(false);
    /**
     * Null only until the constructor's first changeSettingsView call.
     */
    private SettingsSection currentSettings = null;
    private BorderPane settingSectionControlLayout = null;
    /**
     * Rebuilt by every reloadMenu call and keyed by exact plugin name; if two plugins share a
     * name, the map keeps the later one.
     */
    private HashMap<String /* Plugin Name */, SettingsSection> pluginSettings = new HashMap<>();

    /**
     * The order matters: addSectionSettingsContainer must create settingSectionControlLayout and
     * settingsContainer before changeSettingsView can fill them.
     */
    public SettingsView() {
        prefHeight(Double.MAX_VALUE);
        getStyleClass().add("generalTabBackground");

        setStyle(AppThemeManager.get().getCurrentColorScheme());
        mainBorderPane.setStyle("-fx-background-color: transparent;");
        mainBorderPane.prefHeight(Double.MAX_VALUE);
        getChildren().add(mainBorderPane);
        VBox.setVgrow(mainBorderPane, Priority.ALWAYS);
        addMenu();
        addSectionSettingsContainer();
        // Reopens the section SettingsManager last recorded; the unsaved flag is still false, so
        // this goes straight to setNewSection.
        changeSettingsView(SettingsManager.get().getCurrentSettingsSection());
    }

    /**
     * Adding the container for holding a specific settings section
     */
    private void addSectionSettingsContainer() {
        VBox box = new VBox(0.0);
        box.setStyle("-fx-background-color: transparent;");
        box.setPadding(new Insets(16, 40, 16, 0));
        box.prefHeight(Double.MAX_VALUE);
        box.prefWidth(Double.MAX_VALUE);

        VBox settingsVisualContainer = new VBox();
        settingsVisualContainer.setStyle("-fx-background-radius: 0 20 20 0;-fx-background-color: #323232;");
        settingsVisualContainer.setPadding(new Insets(0, 24, 0, 0));
        box.getChildren().add(settingsVisualContainer);
        VBox.setVgrow(settingsVisualContainer, Priority.ALWAYS);

        // The bar is assigned before updateSettingsSectionControls runs, because that method
        // clears and fills this BorderPane.
        settingSectionControlLayout = new BorderPane();
        settingSectionControlLayout.setMinHeight(60.0);
        VBox.setMargin(settingSectionControlLayout, new Insets(0, 0, 0, 0));
        settingsVisualContainer.getChildren().add(settingSectionControlLayout);
        // With save set, no switch and no plugin, the first bar shows only a grey Save button
        // until a section replaces it.
        updateSettingsSectionControls(true, null, true, null); // creating initial section controls

        // Added after the control bar, so the section content scrolls below it while the bar stays
        // fixed.
        ScrollPane container = new ScrollPane();
        container.getStyleClass().add("SettingsContentScrollPane");
        settingsVisualContainer.getChildren().add(container);
        // settingsContainer is a field that later calls reuse, so it is emptied here; the 100px
        // bottom padding leaves room below the last control.
        settingsContainer.getChildren().clear();
        settingsContainer.setStyle("-fx-background-color: #323232;");
        settingsContainer.setPadding(new Insets(0, 0, 100, 0));
        container.setContent(settingsContainer);
        mainBorderPane.setCenter(box);
    }

    /**
     * Changes the save button to gray and clears the unsaved flag
     */
    private void setSettingsAsNotChanged() {
        // Grey marks the saved state; onSettingsItemChangedEvent switches the button to red.
        if (saveButton != null)
            saveButton.setStyle("-fx-background-color: grey; \t-fx-text-fill: #cccccc;");
        hasUnsavedSettings.set(false);
    }

    /**
     * Simply reloads the menu of the SettingsView
     */
    private void reloadMenu() {
        // Both the map and the menu are rebuilt from scratch, so plugins removed since the last
        // load disappear from both.
        pluginSettings.clear();
        settingsMenu.getChildren().clear();
        addHeader(Messages.getString("SettingsFrame.Screen_Title"));
        for (SettingsSection setSec : SettingsManager.get().getSettingsList()) {
            // Sections in other categories get no menu entry; the last item of this block is
            // marked so it is drawn without a bottom border.
            if (setSec.getCategory() == 0)
                addMenuItem(setSec, (setSec instanceof SettingsSectionInfo));
        }
        addHeader(Messages.getString("Settings.titles.services_and_application_settings"));
        for (SettingsSection setSec : SettingsManager.get().getSettingsList()) {
            if (setSec.getCategory() == 10)
                addMenuItem(setSec, (setSec instanceof SettingsSectionPhilipsHue));
        }
        addHeader(Messages.getString("Settings.option.plugin"));
        for (SettingsSection setSec : SettingsManager.get().getSettingsList()) {
            if (setSec.getCategory() == 20)
                addMenuItem(setSec, false);
        }
        // Plugin entries go under the same header as category 20, after those sections, and each
        // reload creates new SettingsSectionPlugin instances.
        for (Plugin plugin : Sdk.get().getPlugins()) {
            if (plugin.isRemoved()) continue;
            pluginSettings.put(plugin.getName(), new SettingsSectionPlugin(plugin));
            addMenuItem(pluginSettings.get(plugin.getName()), false);
        }
    }

    /**
     * Generating the menu by using all settings sections
     */
    private void addMenu() {
        VBox box = new VBox(0.0);
        box.setStyle("-fx-background-color: transparent;");
        box.setPadding(new Insets(16, 0, 16, 20));
        box.prefHeight(Double.MAX_VALUE);

        StackPane faderContainer = new StackPane();
        faderContainer.setStyle("-fx-background-radius: 20px 0px 0px 20px; -fx-background-color: #2a2a2a;");
        VBox.setVgrow(faderContainer, Priority.ALWAYS);
        JavaFXUtils.setNodeExactWidth(faderContainer, MENU_WIDTH);

        ScrollPane container = new ScrollPane();
        container.getStyleClass().add("SettingsMenuScrollPane");
        container.setStyle("-fx-background-radius: 20px 0px 0px 20px; -fx-background: #2a2a2a;-fx-background-color: #2a2a2a;");
        StackPane.setMargin(container, new Insets(28, 0, 0, 0));
        faderContainer.getChildren().add(container);

        settingsMenu.setStyle("-fx-background-color: transparent; -fx-background-radius: 20 0 0 20;");
        settingsMenu.setPadding(new Insets(0, 0, 100, 0));
        container.setContent(settingsMenu);
        // Runs after settingsMenu is set as the scroll content, so the headers and items land in
        // the visible menu.
        reloadMenu();

        // The fader is a 70px gradient laid over the bottom of the menu; it is mouse-transparent
        // so clicks and scrolls still reach the items beneath it.
        final int HEIGHT = 70;
        HBox fader = new HBox();
        JavaFXUtils.setControlSize(fader, MENU_WIDTH - 16, HEIGHT);
        StackPane.setAlignment(fader, Pos.BOTTOM_LEFT);
        fader.setStyle("-fx-background-color: linear-gradient(from 0px " + HEIGHT + "px to 0px 5px" + ", #313131, transparent);"
                + "-fx-background-radius: 0 0 0 20;"
        );
        fader.setMouseTransparent(true);
        faderContainer.getChildren().add(fader);
        box.getChildren().add(faderContainer);

        // Scroll events for the container
        container.getContent().setOnScroll(event -> {
            // Converts the wheel delta into a pixel offset with a 1.5 speed factor. Example:
            // content 1000, viewport 600 gives maxScroll 400; vvalue 0.5 gives scrollTop 200;
            // deltaY -40 becomes -60, so newScrollTop is 260 and the new vvalue is 0.65.
            double deltaY = event.getDeltaY() * 1.5;
            double contentHeight = container.getContent().getBoundsInLocal().getHeight();
            double viewportHeight = container.getViewportBounds().getHeight();
            double maxScroll = contentHeight - viewportHeight;
            double scrollTop = container.getVvalue() * maxScroll;
            double newScrollTop = scrollTop - deltaY;
            // The result is clamped to 0..1; when the content fits the viewport (maxScroll <= 0)
            // the scroll is skipped, which avoids dividing by zero or a negative number.
            if (maxScroll > 0) container.setVvalue(Math.min(1, Math.max(0, newScrollTop / maxScroll)));
        });

        mainBorderPane.setLeft(box);
    }

    /**
     * Adds a menu item to the menu container
     *
     * @param setSec  Instance of the settings section containing all needed information
     * @param isLast  used for determining if the final item is being added - used for applying the styling
     */
    private void addMenuItem(SettingsSection setSec, boolean isLast) {
        HBox container = new HBox();
        container.setOnMouseClicked((event) -> {
            changeSettingsView(setSec);
        });
        // Items that are not last get a 1px #404040 bottom separator; the last item of a block
        // gets no extra style.
        String baseCss = (isLast) ? "" : "-fx-background-color: transparent;" +
                "-fx-border-style: none, none, solid, none;" +
                "-fx-border-width: 0px 0px 1px 0px;" +
                "-fx-border-color: transparent transparent #404040 transparent;";
        // setStyle replaces the whole inline style, so each handler re-sends baseCss with only the
        // background changed; the later background declaration wins over the one in baseCss.
        container.setStyle(baseCss + "-fx-background-color: transparent;");
        container.setOnMouseEntered((e) -> {
            container.setStyle(baseCss + "-fx-background-color: #404040;");
        });
        container.setOnMouseExited((e) -> {
            container.setStyle(baseCss + "-fx-background-color: transparent;");
        });

        StackPane labelContainer = new StackPane();
        Label lbl = new Label(setSec.getTitle());
        // A fixed label width of MENU_WIDTH - 90 (210px) together with wrapping makes long titles
        // break onto several lines.
        lbl.setStyle("-fx-font-family: 'Poppins';" +
                "-fx-font-size: 14px;" +
                "-fx-text-fill: #969696;" +
                "-fx-max-width: " + (MENU_WIDTH - 90) + "px;" +
                "-fx-min-width: " + (MENU_WIDTH -90) + "px;");
        StackPane.setMargin(lbl, new Insets(0, 0, 0, 20));
        lbl.setWrapText(true);
        labelContainer.getChildren().add(lbl);

        StackPane iconContainer = new StackPane();
        iconContainer.setStyle("-fx-background-color: " + setSec.getColorString() + ";" +
                "-fx-background-radius: 8px;"
        );
        JavaFXUtils.setControlSize(iconContainer, 24.0, 24.0);
        // A 16px icon is centred on a 24x24 rounded tile filled with the section's colour.
        ImageView iv = new ImageView(setSec.getImageWithSize(16));
        iconContainer.getChildren().add(iv);
        HBox.setMargin(iconContainer, new Insets(6, 0, 6, 20));

        container.getChildren().addAll(iconContainer, labelContainer);
        settingsMenu.getChildren().add(container);
    }

    /**
     * Adding a header to a section of the menu list
     *
     * @param title Title for the header
     */
    private void addHeader(String title) {
        Label lbl = new Label(title);
        lbl.setStyle("-fx-font-family: 'Poppins';" +
                "-fx-font-size: 14px;" +
                "-fx-text-fill: #969696;" +
                "-fx-background-color: transparent;"
        );
        lbl.setPadding(new Insets(24, 0, 8, 20));
        settingsMenu.getChildren().add(lbl);
    }

    /**
     * Chooses a settings section and displays it on the right side
     *
     * @param section Section to be set
     */
    protected void changeSettingsView(SettingsSection section) {
        // Any answer leads to reset() and then the switch; Yes first tries save(), and the flag is
        // cleared only if save() returns true.
        if (hasUnsavedSettings.get()) {
            TPAlertYesNo a = new TPAlertYesNo(Messages.getString("Settings.body_unsaved_items"));
            if (a.showAndWaitForResult()) {
                if (currentSettings.save()) {
                    setSettingsAsNotChanged();
                }
            }
            // Discards the section's pending edits, which also covers a failed save or a No
            // answer, before its controls are removed.
            currentSettings.reset();
            setNewSection(section);
        } else setNewSection(section);
    }

    /**
     * Sets the current open settings section to a new one
     *
     * @param section Section to be shown
     */
    private void setNewSection(SettingsSection section) {
        // Clearing first means only one section's controls are ever attached at a time.
        settingsContainer.getChildren().clear();
        section.attachSettingControls(settingsContainer);
        currentSettings = section;
        // Runs after attachSettingControls, so change events fired while the controls are being
        // built do not leave the flag set.
        setSettingsAsNotChanged();
        // Rebuilds the control bar from the new section's save option, switch listener, active
        // state and plugin.
        updateSettingsSectionControls(section.hasSaveOptions(), section.getTurnOnOffListener(), section.isActive(), section.getPluginRef());
        // Recording the choice lets a newly built SettingsView reopen the same section.
        SettingsManager.get().updateCurrentSettingsSection(currentSettings);
    }

    /**
     * Being called when settings have been changed
     */
    public void onSettingsItemChangedEvent() {
        // Marks the open section dirty, so the next switch prompts and the Save button acts.
        hasUnsavedSettings.set(true);
        if (saveButton != null)
            saveButton.setStyle("-fx-background-color: #ff5555; -fx-text-fill: #ffffff;");
    }

    /**
     * Notifies the settings that requires a refresh
     */
    public void notifySettingsRequiresRefresh() {
        // Reopens the same section to rebuild its controls; it still passes through the
        // unsaved-changes prompt.
        changeSettingsView(currentSettings);
    }

    /**
     * Reloads the menu and shows the default section
     */
    public void notifySettingsFullReload() {
        // Deferred with runLater so the menu rebuild and section switch run later on the JavaFX
        // application thread.
        Platform.runLater(() -> {
            reloadMenu();
            changeSettingsView(SettingsManager.get().getDefaultSection());
        });
    }

    /**
     * Searches the plugin section view and opens it
     *
     * @param pluginName Name of the related plugin
     */
    public void showSectionForPlugin(String pluginName) {
        Platform.runLater(() -> {
            // The menu is reloaded first so pluginSettings holds the current plugins; an unknown
            // name falls back to the default section.
            reloadMenu();
            final SettingsSection setSec = pluginSettings.get(pluginName);
            if (setSec != null)
                changeSettingsView(setSec);
            else changeSettingsView(SettingsManager.get().getDefaultSection());
        });
    }

    /**
     * Retrieves the settings section of a given plugin by name
     *
     * @param pluginName Name of the plugin to get the settings section
     */
    private SettingsSection getPluginSectionByPluginName(String pluginName) {
        // Matches names case-insensitively, skips removed plugins and returns a new section
        // instance, or null when nothing matches.
        for (Plugin plugin : Sdk.get().getPlugins()) {
            if (plugin.isRemoved()) continue;
            if (plugin.getName().equalsIgnoreCase(pluginName)) {
                return new SettingsSectionPlugin(plugin);
            }
        }
        return null;
    }

    /**
     * Updates the settings controls
     *
     * @param hasSaveOption Flag to determine if the save button should be displayed or not
     * @param listenerOnOff Listener of the ON/OFF switch
     * @param isOn State of the ON/OFF switch
     * @param pluginRef Optional reference to a plugin instance - can be 'null'
     */
    private void updateSettingsSectionControls(boolean hasSaveOption, Switch.SwitchListener listenerOnOff, boolean isOn, Plugin pluginRef) {
        // Every call discards the previous buttons and switch and builds them again.
        settingSectionControlLayout.getChildren().clear();

        int menuButtonCount = 0;
        HBox settingSectionControlsRight = new HBox(24);
        int barLocation = Pref.get().getSettingsControlBarLocation();
        // A stored location of 1 puts the controls on the left; any other value puts them on the
        // right.
        if (barLocation == 1) settingSectionControlLayout.setLeft(settingSectionControlsRight); // left
        else settingSectionControlLayout.setRight(settingSectionControlsRight); // right (default)

        // Needed for plugin entries only
        Button pluginDevButton = new Button(Messages.getString("Settings.plugin_devs.options"));
        Button removeButton = new Button("");
        if (pluginRef != null) {
            // The plugin options menu appears only when plugin tools or dev tools are enabled;
            // each click builds a new context menu at the mouse position.
            if (Pref.get().isPlugTools() || Pref.get().isDevTools()) {
                pluginDevButton.setGraphic(new ImageView(ImagePool.get().getImageV2("quick_menu.png", 24, 24, Color.WHITE)));
                pluginDevButton.getStyleClass().add("SettingsDefaultActionBarButton");
                pluginDevButton.setOnAction((event) -> {
                    // Creating options menu
                    final ContextMenu menu = new ContextMenu();
                    MenuItem removePluginSettings = new MenuItem();
                    removePluginSettings.setText("Remove All Plugin Settings");
                    removePluginSettings.setOnAction((e) -> {
                        // Clears both the in-memory plugin settings and the stored ones; the
                        // refresh is deferred with runLater so it runs after this menu action
                        // finishes.
                        pluginRef.getSettings().clear();
                        Pref.get().clearPluginSetting(pluginRef.getName());
                        Platform.runLater(() -> {
                            notifySettingsRequiresRefresh();
                        });
                    });
                    menu.getItems().addAll(removePluginSettings);

                    MenuItem defaultPluginSettings = new MenuItem();
                    defaultPluginSettings.setText("Reset All Plugin Settings to default");
                    defaultPluginSettings.setOnAction((e) -> {
                        pluginRef.resetSettingsToDefault();
                        Platform.runLater(() -> {
                            notifySettingsRequiresRefresh();
                        });
                    });
                    menu.getItems().addAll(defaultPluginSettings);

                    MenuItem killProcessPlugin = new MenuItem();
                    killProcessPlugin.setText("Detach & Kill Process");
                    killProcessPlugin.setOnAction((e) -> {
                        pluginRef.detachProcess();
                    });
                    menu.getItems().addAll(killProcessPlugin);

                    MenuItem reloadEntryFileSettings = new MenuItem();
                    reloadEntryFileSettings.setText("Reload Entry.tp");
                    reloadEntryFileSettings.setOnAction((e) -> {
                        pluginRef.reloadFromEntryFile();
                        Platform.runLater(() -> notifySettingsRequiresRefresh());
                    });
                    menu.getItems().addAll(reloadEntryFileSettings);

                    menu.setX(MouseUtils.getPosX());
                    menu.setY(MouseUtils.getPosY());
                    menu.show(MainStage.ref);
                });
                settingSectionControlsRight.getChildren().add(pluginDevButton);
                menuButtonCount++;
            }
            // The remove button is shown for every plugin section, whatever the tool preferences.
            removeButton.setGraphic(new ImageView(ImagePool.get().getImageV2("trash.png", 24, 24, Color.WHITE)));
            removeButton.getStyleClass().add("SettingsRemovePluginButton");
            removeButton.setOnAction((event) -> {
                if (MessageUtil.showYesNoMessage(Messages.getString("SettingsFrame.msg_sure_to_remove_plugin"))) {
                    // After confirmation the steps run in order: disallow, stop, update the stored
                    // start state, remove, schedule a full menu reload, then reload actions
                    // immediately.
                    pluginRef.allow(false);
                    pluginRef.stop();
                    Pref.get().setPluginStarted(pluginRef.getId());
                    pluginRef.remove();
                    Platform.runLater(() -> notifySettingsFullReload()); // reload plugin list
                    ActionManagerV2.get().load(); // reload actions
                }
            });
            settingSectionControlsRight.getChildren().add(removeButton);
            menuButtonCount++;
        }

        // ON/OFF switch
        if (listenerOnOff != null) {
            // The switch appears only when the section supplies a listener, and it starts in the
            // state given by isActive.
            Switch onOff = new Switch(listenerOnOff);
            onOff.setState(isOn);
            settingSectionControlsRight.getChildren().add(onOff);
            menuButtonCount++;
        }

        // Save button
        if (hasSaveOption) {
            // A new Save button is created on each rebuild and starts grey; the field now points
            // to it.
            saveButton = new Button("Save");
            saveButton.getStyleClass().add("SettingsSaveButton");
            saveButton.setStyle("-fx-background-color: grey; \t-fx-text-fill: #cccccc;");
            saveButton.setOnAction((event) -> {
                // Does nothing while the flag is clear. If save() returns false the flag stays set
                // and the button stays red; on success the bar is rebuilt so the switch reflects
                // the saved state.
                if (hasUnsavedSettings.get()) {
                    if (currentSettings != null) {
                        if (currentSettings.save()) {
                            setSettingsAsNotChanged();
                            updateSettingsSectionControls(currentSettings.hasSaveOptions(), currentSettings.getTurnOnOffListener(), currentSettings.isActive(), currentSettings.getPluginRef());
                        }
                    }
                }
            });
            settingSectionControlsRight.getChildren().add(saveButton);
            menuButtonCount++;
        }

        // Sets the spacing around the control box inside the bar.
        BorderPane.setMargin(settingSectionControlsRight, new Insets(12, 32, 8, 32));
    }

}
