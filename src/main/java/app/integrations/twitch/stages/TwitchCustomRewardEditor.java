/*
 * Builds a form dialog that creates a new Twitch custom reward or edits an existing one, and
 * reports the result through a CustomRewardEditorHandler. The constructor fills the fields from
 * the given model, or leaves them empty when the model is null. It then lays out labelled inputs
 * in a grid and wires the Cancel and Save buttons. Only Save writes to the model: it copies every
 * field into currentModel and turns the text of the three limit fields into enabled flags and
 * values. It then calls the handler's create or edit callback and closes the stage.
 */
package app.integrations.twitch.stages;

import app.core.logging.Logger;
import app.core.views.Switch;
import app.frames.Messages;
import app.frames.TpStageTitleOnly;
import app.integrations.twitch.TwitchCustomRewardModel;
import app.mainscreen.MainStage;
import app.section.settings.interfaces.CustomRewardEditorHandler;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class TwitchCustomRewardEditor extends TpStageTitleOnly {

  /**
   * Fixed once in the constructor; Save reads it to choose between onNewCustomReward and
   * onCustomRewardEdited.
   */
  private boolean isNew = false;
  /**
   * When editing, this is the caller's own instance, so Save changes that object in place rather
   * than a copy. Cancel leaves it untouched because fields are only written on Save.
   */
  private TwitchCustomRewardModel currentModel = null;

  public TwitchCustomRewardEditor(TwitchCustomRewardModel twitchCustomRewardModel,
      CustomRewardEditorHandler handler) {
    super(MainStage.ref, Messages.getString("Twitch.custom_rewards_editor_title"));

    // A null argument is the only signal for create mode. The id field then stays empty.
    isNew = twitchCustomRewardModel == null;

    if (twitchCustomRewardModel != null) {
      currentModel = twitchCustomRewardModel;
    } else {
      currentModel = new TwitchCustomRewardModel();
    }

    TextField idTextfield = new TextField();
    // The id is shown for reference only and is never read back on Save.
    idTextfield.setDisable(true);

    TextField titleTextfield = new TextField();
    // Caps the title at 45 characters. Pasting 50 characters keeps the first 45. The setText call
    // fires this listener again with 45 characters, which passes the check, so it does not loop.
    titleTextfield.textProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue.length() > 45) {
        titleTextfield.setText(newValue.substring(0, 45));
      }
    });

    TextField costTextfield = new TextField();

    TextField promptTextfield = new TextField();
    // Same truncation as the title, with a 200 character cap.
    promptTextfield.textProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue.length() > 200) {
        promptTextfield.setText(newValue.substring(0, 200));
      }
    });

    TextField backgroundColorTextfield = new TextField();

    Switch isUserInputRequiredCheckBox = new Switch(null);

    Switch shouldRedemptionsSkipRequestQueueCheckBox = new Switch(null);

    TextField cooldownSecondsTextfield = new TextField();

    TextField maxPerStreamTextfield = new TextField();

    TextField maxPerUserTextfield = new TextField();

    // In create mode the fields keep their defaults: empty text and switches left as constructed.
    if (twitchCustomRewardModel != null) {
      idTextfield.setText(twitchCustomRewardModel.getId());
      titleTextfield.setText(twitchCustomRewardModel.getTitle());
      promptTextfield.setText(twitchCustomRewardModel.getPrompt());
      costTextfield.setText(String.valueOf(twitchCustomRewardModel.getCost()));
      backgroundColorTextfield.setText(twitchCustomRewardModel.getBackground_color());
      isUserInputRequiredCheckBox.setState(twitchCustomRewardModel.getIs_user_input_required());
      shouldRedemptionsSkipRequestQueueCheckBox
          .setState(twitchCustomRewardModel.getShould_redemptions_skip_request_queue());

      // A disabled limit is shown as "0". Save treats "0" or blank as disabled, so an unchanged
      // disabled setting stays disabled after saving.
      if (twitchCustomRewardModel.getGlobal_cooldown_setting().getIs_enabled()) {

        cooldownSecondsTextfield.setText(String.valueOf(
            twitchCustomRewardModel.getGlobal_cooldown_setting().getGlobal_cooldown_seconds()));
      } else {
        cooldownSecondsTextfield.setText("0");
      }

      if (twitchCustomRewardModel.getMax_per_stream_setting().getIs_enabled()) {

        maxPerStreamTextfield.setText(
            String.valueOf(twitchCustomRewardModel.getMax_per_stream_setting().getMax_per_stream()));

      } else {
        maxPerStreamTextfield.setText("0");
      }

      if (twitchCustomRewardModel.getMax_per_user_per_stream_setting().getIs_enabled()) {

        maxPerUserTextfield.setText(String.valueOf(
            twitchCustomRewardModel.getMax_per_user_per_stream_setting().getMax_per_user_per_stream()));
      } else {
        maxPerUserTextfield.setText("0");
      }
    }

    // Column 0 holds the labels and column 1 the inputs. Column 2 holds unit or hint labels, used
    // only on rows 7 to 9.
    GridPane grid = new GridPane();
    grid.setHgap(10);
    grid.setVgap(10);

    grid.add(new Label(Messages.getString("General.id")), 0, 0);
    grid.add(idTextfield, 1, 0);

    grid.add(new Label(Messages.getString("Generic.title")), 0, 1);
    grid.add(titleTextfield, 1, 1);

    grid.add(new Label(Messages.getString("Twitch.custom_rewards.editor.label_prompt")), 0, 2);
    grid.add(promptTextfield, 1, 2);

    grid.add(new Label(Messages.getString("Twitch.custom_rewards.editor.label_cost")), 0, 3);
    grid.add(costTextfield, 1, 3);

    grid.add(new Label(Messages.getString("Generic.background_color")), 0, 4);
    grid.add(backgroundColorTextfield, 1, 4);

    grid.add(
        new Label(Messages.getString("Twitch.custom_rewards.editor.label_user_input_required")), 0,
        5);
    grid.add(isUserInputRequiredCheckBox, 1, 5);

    grid.add(new Label(Messages.getString("Twitch.custom_rewards.editor.label_skip_request_queue")),
        0, 6);
    grid.add(shouldRedemptionsSkipRequestQueueCheckBox, 1, 6);

    grid.add(new Label(Messages.getString("Twitch.custom_rewards.editor.label_cooldown")), 0, 7);
    grid.add(cooldownSecondsTextfield, 1, 7);
    // Cooldown is entered in whole seconds, matching setGlobal_cooldown_seconds on Save.
    grid.add(new Label(Messages.getString("Generic.in_sec")), 2, 7);

    grid.add(new Label(
        Messages.getString("Twitch.custom_rewards.editor.label_redemptions_per_stream")), 0, 8);
    grid.add(maxPerStreamTextfield, 1, 8);
    grid.add(new Label(Messages.getString("Generic.zero_is_no_limit")), 2, 8);

    grid.add(new Label(
        Messages.getString("Twitch.custom_rewards.editor.label_redemptions_per_user_per_stream")), 0,
        9);
    grid.add(maxPerUserTextfield, 1, 9);
    grid.add(new Label(Messages.getString("Generic.zero_is_no_limit")), 2, 9);

    Button cancelButton = new Button("Cancel");
    Button saveButton = new Button("Save");

    // The handler is told before the stage closes. No model field has been changed at this point.
    cancelButton.setOnAction(event -> {
      handler.onCancel();
      this.close();
    });

    // Writes to the model in a fixed order: text fields, then switches, then the three limit
    // settings. Each limit setting is created first if the model has none.
    saveButton.setOnAction(event -> {
      currentModel.setTitle(titleTextfield.getText());
      currentModel.setPrompt(promptTextfield.getText());
      // Parse cost from textfield text
      int cost = 1;
      // If the text cannot be parsed, for example "abc" or an empty field, the error is logged and
      // the cost falls back to 1 instead of aborting the save.
      try {
        cost = Integer.parseInt(costTextfield.getText());
      } catch (Exception e) {
        Logger.get().logError("Twitch",
            "Failed to convert cost value to integer: " + costTextfield.getText());
      }
      currentModel.setCost(cost);
      currentModel.setBackground_color(backgroundColorTextfield.getText());
      currentModel.setIs_user_input_required(isUserInputRequiredCheckBox.getState());
      currentModel.setShould_redemptions_skip_request_queue(
          shouldRedemptionsSkipRequestQueueCheckBox.getState());
      // The raw cooldown text is also stored in cooldown_expires_at, as entered, before the
      // cooldown block below parses it.
      currentModel.setCooldown_expires_at(cooldownSecondsTextfield.getText());

      // A model created in create mode may have no nested setting, so one is created here before
      // the getters below use it.
      if (currentModel.getMax_per_stream_setting() == null) {
        currentModel.setMax_per_stream_setting(
            new TwitchCustomRewardModel.MaxPerStreamSetting());
      }

      // Blank or "0" disables the limit and leaves the stored count unchanged. Any other text
      // enables it.
      if (maxPerStreamTextfield.getText().isBlank()
          || maxPerStreamTextfield.getText().equalsIgnoreCase("0")) {
        currentModel.getMax_per_stream_setting().setIs_enabled(false);
      } else {
        currentModel.getMax_per_stream_setting().setIs_enabled(true);
        int maxPerStream = 1;
        // Enabled but unparseable text, such as "ten", is logged and stored as 1.
        try {
          maxPerStream = Integer.parseInt(maxPerStreamTextfield.getText());
        } catch (Exception e) {
          Logger.get().logError("Twitch",
              "Failed to convert max per stream value to integer: "
                  + maxPerStreamTextfield.getText());
        }
        currentModel.getMax_per_stream_setting().setMax_per_stream(maxPerStream);
      }

      if (currentModel.getMax_per_user_per_stream_setting() == null) {
        currentModel.setMax_per_user_per_stream_setting(
            new TwitchCustomRewardModel.MaxPerUserPerStreamSetting());
      }

      if (maxPerUserTextfield.getText().isBlank()
          || maxPerUserTextfield.getText().equalsIgnoreCase("0")) {
        currentModel.getMax_per_user_per_stream_setting().setIs_enabled(false);
      } else {
        currentModel.getMax_per_user_per_stream_setting().setIs_enabled(true);
        int maxPerUserPerStream = 1;
        try {
          maxPerUserPerStream = Integer.parseInt(maxPerUserTextfield.getText());
        } catch (Exception e) {
          Logger.get().logError("Twitch",
              "Failed to convert max per user per stream value to integer: "
                  + maxPerUserTextfield.getText());
        }
        currentModel.getMax_per_user_per_stream_setting()
            .setMax_per_user_per_stream(maxPerUserPerStream);
      }

      // Same create-if-missing step as the two limit settings, so the cooldown block can always
      // call the setting's setters.
      if (currentModel.getGlobal_cooldown_setting() == null) {
        currentModel.setGlobal_cooldown_setting(
            new TwitchCustomRewardModel.GlobalCooldownSetting());
      }

      // "0" or blank turns the global cooldown off. Otherwise the parsed seconds are stored, or 1
      // if the text is not a number.
      if (cooldownSecondsTextfield.getText().isBlank()
          || cooldownSecondsTextfield.getText().equalsIgnoreCase("0")) {
        currentModel.getGlobal_cooldown_setting().setIs_enabled(false);
      } else {
        currentModel.getGlobal_cooldown_setting().setIs_enabled(true);
        int cooldown = 1;
        try {
          cooldown = Integer.parseInt(cooldownSecondsTextfield.getText());
        } catch (Exception e) {
          Logger.get().logError("Twitch", "Failed to convert cooldown value to integer: "
              + cooldownSecondsTextfield.getText());
        }
        currentModel.getGlobal_cooldown_setting().setGlobal_cooldown_seconds(cooldown);
      }

      // Both callbacks receive the same currentModel reference after it has been fully updated.
      if (isNew) {
        handler.onNewCustomReward(currentModel);
      } else {
        handler.onCustomRewardEdited(currentModel);
      }
      // Closes only after the handler returns, so the handler runs while the editor is still open.
      this.close();
    });

    // The grid goes into the content area and the buttons into the action area, with Cancel placed
    // before Save.
    getContentContainer().getChildren().add(grid);
    getActionsContainer().getChildren().addAll(cancelButton, saveButton);

    // Called last, once all content and buttons have been added.
    this.resize();
  }

}
