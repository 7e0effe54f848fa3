/*
 * Builds the Twitch settings page: an explanation text, two token fields saved through Pref, a
 * button that opens the reward editor, and a list of the channel's custom rewards read from
 * TwitchApi. Each reward row has a "..." button whose context menu pauses or resumes, enables or
 * disables, edits or removes that reward. Every change goes to TwitchApi through a ResultListener,
 * and on success the class calls syncAndUpdate, which fetches the rewards again and rebuilds the
 * list on the JavaFX thread. One container VBox is reused across rebuilds, and it appears on the
 * page once attachSettingControls has added it.
 */
package app.section.settings.sections;

import app.core.alert.MessageUtil;
import app.core.async.ResultListener;
import app.core.logging.Logger;
import app.core.themes.AppThemeManager;
import app.core.themes.ThemeUtil;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.integrations.twitch.TwitchApi;
import app.integrations.twitch.TwitchCustomRewardModel;
import app.integrations.twitch.stages.TwitchCustomRewardEditor;
import app.mainscreen.MainStage;
import app.section.settings.SettingsOption;
import app.section.settings.SettingsOptionTypeEnum;
import app.section.settings.interfaces.CustomRewardEditorHandler;
import app.utils.ColorUtil;
import app.utils.ImagePool;
import app.utils.JavaFXUtils;
import app.utils.MouseUtils;
import app.utils.Tools;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SettingsSectionTwitch extends SettingsSection
{
    /**
     * All four options are null until createOptions runs, which both constructors call as their
     * last step.
     */
    private SettingsOption optionExplain = null;
    private SettingsOption optionAccessToken = null;
    private SettingsOption optionChatToken = null;
    private SettingsOption optionButtonOptions = null;

    /**
     * Holds one HBox per reward, or the single no-rewards label; the node itself is never
     * replaced, so the page keeps showing whatever each rebuild puts into it.
     */
    private VBox container = new VBox(15);

    // =================================================================================================================
    // CONSTRUCTORS
    public SettingsSectionTwitch()
    {
        // Unlike the other constructor, this one starts no reward sync, so the list first shows
        // whatever TwitchApi already holds when the page is attached.
        super(2, 10, Messages.getString("Settings.option.twitch"), "cat_twitch.png");

        setColorString(ColorUtil.getHexStringFromColor(ThemeUtil.MULTI_COLOR_THEME.getPrimaryColor(10)));
        createOptions();
    }
    public SettingsSectionTwitch(int type, String title, String icon)
    {
        super(type, 10, title, icon);

        // The rebuild this eventually triggers touches only container, which field initialization
        // has already created, so running it before createOptions leaves nothing unset.
        syncAndUpdate();

        createOptions();
    }

    // =================================================================================================================
    // METHODS
    @Override
    public void attachSettingControls(VBox vbox)
    {
        // The call order here is the order on the page: title, explanation, the two token fields,
        // the custom rewards heading, the New button and finally the reward list.
        addSectionTitle(vbox, null, true, null);
        addOption(vbox, optionExplain);
        addOption(vbox, optionAccessToken);
        addOption(vbox, optionChatToken);


        addCustomTitle(vbox, Messages.getString("Twitch.settings.section_title_custom_rewards"));
        addOption(vbox, optionButtonOptions);

        addCustomRewardsList(vbox);

    }
    private void addCustomRewardsList(VBox vbox)
    {
        vbox.getChildren().add(container);
        // Insets are top, right, bottom, left, so the list sits 24 px below the New button and is
        // indented 30 px.
        VBox.setMargin(container, new Insets(24, 0,0, 30));


        // Renders from the list TwitchApi holds at this moment; no request is sent here.
        updateCustomRewardsList();
    }

    @Override
    public boolean save()
    {
        // Stops at the first option whose saveValue reports false, so a failed access token leaves
        // the chat token unsaved; true only when both succeed. Reward changes are not part of save
        // because each one is sent to Twitch immediately.
        if(!optionAccessToken.saveValue()) return false;
        if(!optionChatToken.saveValue()) return false;
        return true;
    }
    @Override
    public void reset()
    {
        // Only the token fields are reset; reward changes already sent to Twitch are not undone
        // here.
        optionAccessToken.reset();
        optionChatToken.reset();
    }
    @Override
    protected void createOptions()
    {
        createOptionExplain();
        createOptionAccessToken();
        createOptionChatToken();
        createOptionButtonOptions();
    }
    private void createOptionButtonOptions()
    {
        optionButtonOptions = new SettingsOption.Builder().type(SettingsOptionTypeEnum.TYPE_BUTTON)
                .title(Messages.getString("General.new"))
                .color("#006DB7")
                .executeFunction(event ->
                {
                    // Passing null opens the editor without an existing reward.
                    showEditor(null);
                })
                .build();
    }
    private void createOptionChatToken()
    {
        optionChatToken = new SettingsOption.Builder().type(SettingsOptionTypeEnum.TYPE_BUTTON_TEXTFIELD)
                .title(Messages.getString("SettingsFrame.Twitch_chat_token"))
                .buttonText(Messages.getString("Generic.request"))
                .storedValue(Pref.get().getTwitchChatToken())
                .executeFunction(event -> {
                    // The button only opens a browser page; the token reaches Pref when save runs
                    // saveFunction with the text field's value.
                    Tools.openWebsite("https://twitchapps.com/tmi/");
                })
                .saveFunction(value -> {
                    Pref.get().setTwitchChatToken((String) value);
                })
                .build();
    }
    private void createOptionAccessToken()
    {
        optionAccessToken = new SettingsOption.Builder().type(SettingsOptionTypeEnum.TYPE_BUTTON_TEXTFIELD)
                .title(Messages.getString("SettingsFrame.Twitch_access_token"))
                .buttonText(Messages.getString("Generic.request"))
                .storedValue(Pref.get().getTwitchAccessToken())
                .executeFunction(event -> {
                    // Same pattern as the chat token, except that the page address comes from
                    // TwitchApi.getAuthUrl.
                    Tools.openWebsite(TwitchApi.getAuthUrl());
                })
                .saveFunction(value -> {
                    Pref.get().setTwitchAccessToken((String) value);
                })
                .build();
    }
    private void createOptionExplain()
    {
        optionExplain = new SettingsOption.Builder().type(SettingsOptionTypeEnum.TYPE_TEXT)
                .title(Messages.getString("SettingsFrame.twitch_explain"))
                .build();
    }
    private void updateCustomRewardsList()
    {
        // Clearing first makes every call a full rebuild, so repeated syncs never pile up
        // duplicate rows.
        container.getChildren().clear();

        ArrayList<TwitchCustomRewardModel> rewards = TwitchApi.getCustomRewards();
        // A null list and an empty list both lead to the no-rewards label instead of rows.
        if(rewards != null && rewards.size() >= 1)
        {
            for(TwitchCustomRewardModel reward : rewards)
            {
                HBox rewardContainer = new HBox(10);

                ImageView iconBackup = new ImageView(ImagePool.get().getImage("cat_backup.png"));
                rewardContainer.getChildren().add(iconBackup);

                Label customRewardNameLabel = new Label(reward.getTitle());
                customRewardNameLabel.setStyle("-fx-text-fill: #ffffff;" +
                                               "-fx-padding: 0 0 0 0;" +
                                               "-fx-font-family: 'Poppins';" +
                                               "-fx-font-size: 14px;");
                // Fixed widths of 350, 100 and 100 px for name, cost and status keep the columns
                // lined up, since every row is its own HBox.
                JavaFXUtils.setNodeExactWidth(customRewardNameLabel, 350);
                HBox.setMargin(customRewardNameLabel, new Insets(4, 0, 0, 0));
                rewardContainer.getChildren().add(customRewardNameLabel);

                // For example, a cost of 500 is shown as "500 CP".
                Label customRewardCostLabel = new Label(reward.getCost() + " CP");
                customRewardCostLabel.setStyle("-fx-text-fill: #ffffff;" +
                                               "-fx-padding: 0 0 0 0;" +
                                               "-fx-font-family: 'Poppins';" +
                                               "-fx-font-size: 14px;");
                JavaFXUtils.setNodeExactWidth(customRewardCostLabel, 100);
                HBox.setMargin(customRewardCostLabel, new Insets(4, 0, 0, 0));
                rewardContainer.getChildren().add(customRewardCostLabel);

                Label statusLabel = new Label(reward.getStatusText());
                // The text color comes from the model, so each status can show in its own color.
                statusLabel.setStyle("-fx-text-fill: " + reward.getStatusColorCode() + ";" +
                                     "-fx-padding: 0 0 0 0;" +
                                     "-fx-font-family: 'Poppins';" +
                                     "-fx-font-size: 14px;");
                JavaFXUtils.setNodeExactWidth(statusLabel, 100);
                HBox.setMargin(statusLabel, new Insets(4, 0, 0, 0));
                rewardContainer.getChildren().add(statusLabel);


                Button btn = new Button("...");
                btn.getStyleClass().add("SettingsTwitchCustomRewardOptionsButton");
                // The menu is built anew on every click, so the pause and enable entries follow
                // the model's flags at that moment.
                btn.setOnAction(event ->
                {
                    ContextMenu menu = new ContextMenu();
                    menu.getStyleClass().add("GenericContextMenuNonFixedWidth");
                    menu.setStyle(AppThemeManager.get().getCurrentColorScheme());

                    // Only one of resume or pause is offered, chosen by the paused flag; the
                    // enable flag below picks between disable and enable the same way.
                    if(reward.getIs_paused())
                    {
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General.resume"));
                        menuItem.setOnAction(given ->
                        {
                            // The flag is changed on the model before the request is sent. The
                            // list is rebuilt only after a successful update, through
                            // syncAndUpdate; a failed update sets the flag back.
                            reward.setIs_paused(false);
                            updateReward(reward, () -> reward.setIs_paused(true));
                        });
                        menu.getItems().addAll(menuItem);
                    }
                    else
                    {
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General.pause"));
                        menuItem.setOnAction(given ->
                        {
                            // Same pattern as resume: set the flag, send the model, and restore
                            // the flag through undo if the request fails.
                            reward.setIs_paused(true);
                            updateReward(reward, () -> reward.setIs_paused(false));
                        });
                        menu.getItems().addAll(menuItem);
                    }

                    // For example, an enabled reward gets a disable entry that sets the flag to
                    // false and restores it to true on failure.
                    if(reward.getIs_enabled())
                    {
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General_disable"));
                        menuItem.setOnAction(given ->
                        {
                            reward.setIs_enabled(false);
                            updateReward(reward, () -> reward.setIs_enabled(true));
                        });
                        menu.getItems().addAll(menuItem);
                    }
                    else
                    {
                        MenuItem menuItem = new MenuItem();
                        menuItem.setText(Messages.getString("General_enable"));
                        menuItem.setOnAction(given ->
                        {
                            reward.setIs_enabled(true);
                            updateReward(reward, () -> reward.setIs_enabled(false));
                        });
                        menu.getItems().addAll(menuItem);
                    }

                    menu.getItems().add(new SeparatorMenuItem());


                    MenuItem menuItem2 = new MenuItem();
                    menuItem2.setText(Messages.getString("Generic.edit"));
                    menuItem2.setOnAction(given ->
                    {
                        // The editor gets the same object the row was built from; no copy is made
                        // in this class.
                        showEditor(reward);
                    });
                    menu.getItems().addAll(menuItem2);


                    menu.getItems().add(new SeparatorMenuItem());
                    MenuItem menuItem = new MenuItem();
                    menuItem.setText(Messages.getString("General.remove"));
                    menuItem.setOnAction(given ->
                    {
                        // Removal leaves the local model alone; only a successful response
                        // triggers syncAndUpdate, which fetches the rewards and rebuilds the list.
                        TwitchApi.removeCustomReward(reward, new ResultListener()
                        {
                            @Override
                            public void onSuccess(Object object)
                            {
                                // Remove successfully
                                syncAndUpdate();
                            }

                            @Override
                            public void onFailed(int code, String message, Object object)
                            {
                                // On failure the row stays, and the code and message are shown in
                                // an error dialog.
                                MessageUtil.showErrorMessage("Removing Custom Reward failed",
                                    "Error ("+code+") "+ message);
                            }
                        });
                    });
                    menu.getItems().addAll(menuItem);

                    // The menu opens at the current mouse position on the main stage rather than
                    // anchored to the button.
                    menu.show(MainStage.ref, MouseUtils.getPosX(), MouseUtils.getPosY());
                });
                rewardContainer.getChildren().add(btn);


                container.getChildren().add(rewardContainer);
            }
        }
        else
        {
            Label lbl = new Label(Messages.getString("Twitch.settings.customrewards.no_rewards_label"));
            lbl.setStyle("-fx-text-fill: #ffffff;" +
                         "-fx-padding: 0 0 0 0;" +
                         "-fx-font-family: 'Poppins';" +
                         "-fx-font-size: 14px;");
            lbl.setWrapText(true);
            lbl.setMaxWidth(650);
            VBox.setMargin(lbl, new Insets(12, 0, 0, 30));
            container.getChildren().add(lbl);
        }
    }
    private void syncAndUpdate()
    {
        TwitchApi.updateCustomRewards(new ResultListener()
        {
            @Override
            public void onSuccess(Object object)
            {
                // The rebuild is posted with Platform.runLater so the scene graph is changed on
                // the JavaFX application thread, whichever thread calls onSuccess.
                Platform.runLater(() -> {
                    updateCustomRewardsList();
                });
            }

            @Override
            public void onFailed(int code, String message, Object object)
            {
                // On failure nothing is rebuilt, so the rows on screen stay as they were.
                MessageUtil.showErrorMessage("Syncing Twitch Custom Rewards failed",
                    "Error ("+code+") "+ message);
            }
        });
    }
    /**
     * Sends the current state of the given model. Every successful change ends in a full resync
     * instead of patching the row; a failed one runs undo to set back the local change.
     */
    private void updateReward(TwitchCustomRewardModel reward, Runnable undo)
    {
        // The whole model is sent as it stands, already carrying the local change made by the
        // caller.
        TwitchApi.sendUpdateCustomRewardToTwitch(reward, new ResultListener()
        {
            @Override
            public void onSuccess(Object object)
            {
                // Reward updated

                syncAndUpdate();
            }

            @Override
            public void onFailed(int code, String message, Object object)
            {
                // The flag is restored before the dialog and log entries; the rows were never
                // rebuilt, so the page still matches the restored state.
                undo.run();
                MessageUtil.showErrorMessage("Could not update the Custom Reward.", message + " (Code: "+code+")");
                Logger.get().logError("Twitch", "Could not update the Custom Reward. Code: "+code+", message: "+message);
                Logger.get().logError("Twitch", "Object: "+object.toString());
            }
        });
    }
    private void showEditor(TwitchCustomRewardModel model)
    {
        // One handler covers both cases: creating a new reward and editing an existing one.
        TwitchCustomRewardEditor editorStage = new TwitchCustomRewardEditor(model, new CustomRewardEditorHandler()
        {
            @Override
            public void onNewCustomReward(TwitchCustomRewardModel reward)
            {
                // A new reward is sent to Twitch first, and the list is refreshed from a resync
                // only after a successful response.
                TwitchApi.sendNewCustomRewardToTwitch(reward, new ResultListener()
                {
                    @Override
                    public void onSuccess(Object object)
                    {
                        // Reward added

                        syncAndUpdate();
                    }

                    @Override
                    public void onFailed(int code, String message, Object object)
                    {
                        TwitchApi.addCustomReward(reward);

                        MessageUtil.showErrorMessage("Could not create the Custom Reward.", message + " (Code: "+code+")");
                        Logger.get().logError("Twitch", "Could not create the Custom Reward. Code: "+code+", message: "+message);
                        Logger.get().logError("Twitch", "Object: "+object.toString());
                    }
                });
            }

            @Override
            public void onCustomRewardEdited(TwitchCustomRewardModel reward)
            {
                // Edits pass an empty undo, so a failed edit leaves the edited values on the local
                // model and only shows the error.
                updateReward(reward, () -> {});
            }

            // Cancel changes nothing and sends no request.
            @Override
            public void onCancel()
            {

            }
        });
        editorStage.show();
    }

    // =================================================================================================================
}
