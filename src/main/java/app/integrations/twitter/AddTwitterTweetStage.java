package app.integrations.twitter;

import app.core.api.actions.BaseAction;
import app.frames.FlowEditorStage;
import app.frames.Messages;
import app.frames.TouchButtonStage;
import app.utils.JavaFXUtils;

import java.io.File;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Window for adding a tweet action, or editing one after setData. It is undecorated, so dragging
 * is done through the title bar and ESC closes it.
 */
public class AddTwitterTweetStage extends Stage {
  /**
   * Filled once in the static block below. It lists the places this action may be used.
   */
  public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<Integer>();
  private AddTwitterTweetStage ref = this; // Reference to this instance. Is used by handlers in this class.
  private double xOffset = 0;
  private double yOffset = 0;// Variables used for dragging the window.
  private Stage parent;
  private TextArea textToTweetTextfield; // field used to retrieve the text to tweet.
  private TextField fileToTweetTextfield; // field used to retrieve file path for image of tweet
  private boolean isEditing = false; // Variables defining if this stage is in edit mode
  private BaseAction editAction = null; // Variable containing action to edit. (null if we are in add mode);
  private int resultIndex = -1;
  static {
    // set used to keep track of where this action is allowed
    IS_ALLOWED_IN.add(0);
    IS_ALLOWED_IN.add(1);
    IS_ALLOWED_IN.add(5);
    IS_ALLOWED_IN.add(4);
  }

  public AddTwitterTweetStage(Stage parent, Object[] args) {
    this.parent = parent;

    // Setup stage
    this.initStyle(StageStyle.UNDECORATED);

    // Create content pane, this will be used for the background (setting style).
    StackPane stageContainer = new StackPane();
    JavaFXUtils.applyBaseStyling(stageContainer, this);
    stageContainer.getStylesheets().add("frames.css");
    stageContainer.getStyleClass().add("baseStage");

    // Retrieve the result index from the last argument.
    if (args.length > 0) {
      // The last argument must be an Integer, otherwise the cast throws. With no arguments
      // resultIndex stays -1.
      this.resultIndex = (int) args[args.length - 1];
    }

    // Initialize content pane
    BorderPane root = new BorderPane();

    // Add bottom controls (ok button etc.)
    root.setBottom(JavaFXUtils.addActionBottomControls(this, new EventHandler<ActionEvent>() {
      public void handle(ActionEvent t) {
        String inputValue = textToTweetTextfield.getText();
        String inputImage = fileToTweetTextfield.getText();

        // We need to check if we are in edit mode or not
        if (isEditing) {
          // Edit existing action for current event
          ((TwitterTweetAction) editAction).setText(inputValue);
          ((TwitterTweetAction) editAction).setFileToTweet(inputImage);
          ((TwitterTweetAction) editAction).resetActionLineViews();
          // The action is edited in place. Only these two parent types get a reload, so with any
          // other parent the views stay stale.
          if (parent instanceof TouchButtonStage) {
            ((TouchButtonStage) parent).reloadActionsAndEvents();
          } else if (parent instanceof FlowEditorStage) {
            ((FlowEditorStage) parent).reloadActionsAndEvents();
          }
        } else {
          // Create twitter action
          TwitterTweetAction action = new TwitterTweetAction();

          // Save variables
          action.setText(inputValue);
          action.setFileToTweet(inputImage);

          // Only TouchButtonStage receives resultIndex. With a parent of any other type the new
          // action is not added anywhere.
          if (parent instanceof TouchButtonStage) {
            // Add action to edit frame to queue and reload data for main frame.
            ((TouchButtonStage) parent).addAction(action, resultIndex);
          } else if (parent instanceof FlowEditorStage) {
            // Add action to edit frame to queue and reload data for main frame.
            ((FlowEditorStage) parent).addAction(action);
          }
        }

        // Close stage
        ref.hide();
      }
    }));

    // Add top controls (title etc.) and set it to be draggable
    BorderPane titleBar = JavaFXUtils.addTitleBar(this, Messages.getString("AddTwitterTweetStage.Title"));
    // Uses the title bar as the drag handle, because the undecorated stage has no system title
    // bar.
    this.setDraggable(titleBar);
    root.setTop(titleBar);

    // Add left/middle/right controls in a content pane to manage them more easily
    root.setLeft(getLeftControls());
    root.setCenter(getMiddleControls());
    root.setRight(getRightControls());

    stageContainer.getChildren().add(root);

    // Create scene
    Scene scene = new Scene(stageContainer, 630, 480);
    scene.setFill(Color.valueOf("#1e1e1e"));
    this.setScene(scene);

    // Add shortcut to ESC button to close stage
    scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
      // Every key press reaching this handler is consumed, not only ESC, so no later handler sees
      // it.
      @Override
      public void handle(KeyEvent keyEvent) {
        // Close stage on esc key
        if (keyEvent.getCode() == KeyCode.ESCAPE) {
          ref.hide();
        }

        // Consume all key events
        keyEvent.consume();
      }
    });
  }

  /**
   * Stores where in the window the press happened and keeps that point under the cursor while
   * dragging. A press at scene (50,10) with the cursor moved to screen (400,300) puts the window
   * at (350,290).
   */
  public void setDraggable(BorderPane root) {
    root.setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
      }
    });
    root.setOnMouseDragged(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        ref.setX(event.getScreenX() - xOffset);
        ref.setY(event.getScreenY() - yOffset);
      }
    });
  }

  private VBox getLeftControls() {
    // Create container
    VBox container = new VBox(10);

    // Create container (HBOX), add label to container and create/add the textfield input
    // Storing textfield as 'this' because we need it later to retrieve data from.
    HBox tweetRow = new HBox();
    Label lblPage = new Label(Messages.getString("AddTwitterTweetStage.Label_text_to_tweet"));
    lblPage.getStyleClass().add("StandardLabel");
    JavaFXUtils.setNodeExactWidth(lblPage, 200);
    lblPage.setWrapText(true);
    tweetRow.getChildren().add(lblPage);
    // Kept as a field because the OK handler and setData read it later.
    this.textToTweetTextfield = new TextArea();
    this.textToTweetTextfield.getStyleClass().add("StandardTextfield");
    this.textToTweetTextfield.setMaxWidth(300);
    this.textToTweetTextfield.setPrefWidth(300);
    this.textToTweetTextfield.setPrefRowCount(15);
    tweetRow.getChildren().add(this.textToTweetTextfield);

    // Add '+' button (no action yet)
    Button btnAddTag = new Button("+");
    btnAddTag.getStyleClass().add("StandardButtonDarker");
    btnAddTag.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent e) {
      }
    });
    tweetRow.getChildren().add(btnAddTag);

    VBox.setMargin(tweetRow, new Insets(20, 20, 20, 20));
    container.getChildren().add(tweetRow);

    // Create container (HBOX), add label, add textfield field (disabled)
    HBox fileRow = new HBox();
    Label lblFile = new Label(Messages.getString("AddTwitterTweetStage.Label_file_to_tweet"));
    lblFile.getStyleClass().add("StandardLabel");
    JavaFXUtils.setNodeExactWidth(lblFile, 200);
    lblFile.setWrapText(true);
    HBox.setMargin(lblFile, new Insets(3, 0, 0, 0));
    fileRow.getChildren().add(lblFile);

    this.fileToTweetTextfield = new TextField();
    this.fileToTweetTextfield.getStyleClass().add("StandardTextfield");
    this.fileToTweetTextfield.setPrefWidth(200);
    this.fileToTweetTextfield.setMaxWidth(200);
    // Disabled so the path can only be set by the chooser or cleared by the remove button.
    this.fileToTweetTextfield.setDisable(true);
    fileRow.getChildren().add(this.fileToTweetTextfield);

    // Add Button 'Open filechooser'
    Button btn = new Button(Messages.getString("AddOpenFolderAction.Button_choose"));
    btn.getStyleClass().add("StandardInframeButton");
    btn.setOnAction(new EventHandler<ActionEvent>() {
      public void handle(ActionEvent e) {
        // Setup filechooser
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(Messages.getString("AddTwitterTweetStage.open_twitter_file_image"));

        // Set extension filter
        fileChooser.getExtensionFilters().addAll(
            new FileChooser.ExtensionFilter(Messages.getString("TouchObjectFrame.open_file_image_title"), "*.jpg", "*.png",
                "*.gif"));

        // Show open file dialog
        File chosenFile = fileChooser.showOpenDialog(ref);

        // Null when the dialog is cancelled, in which case the previous path stays.
        if (chosenFile != null) {
          fileToTweetTextfield.setText(chosenFile.getAbsolutePath());
        }
      }
    });
    fileRow.getChildren().add(btn);
    HBox.setMargin(btn, new Insets(0, 10, 0, 10));
    Button btnRemoveImage = new Button(Messages.getString("AddTwitterTweetStage.Button_remove_image"));
    btnRemoveImage.getStyleClass().add("StandardInframeButton");
    btnRemoveImage.setOnAction(new EventHandler<ActionEvent>() {
      public void handle(ActionEvent e) {
        // An empty path means the tweet has no image.
        fileToTweetTextfield.setText("");
      }
    });
    fileRow.getChildren().add(btnRemoveImage);

    // Adding HBOX to main container
    VBox.setMargin(fileRow, new Insets(20, 20, 20, 20));
    container.getChildren().add(fileRow);

    return container;
  }

  private VBox getMiddleControls() {
    return new VBox(10);
  }

  private VBox getRightControls() {
    return new VBox(10);
  }

  /**
   * Switches to edit mode. Call it only after the constructor, which creates the text fields.
   * editAction must be a TwitterTweetAction, otherwise the casts here and on OK throw.
   */
  public void setData(BaseAction editAction) {
    // Set action to edit
    this.editAction = editAction;

    // Set the mode to editing
    this.isEditing = true;

    // Set tweet text and file to edit
    this.textToTweetTextfield.setText(((TwitterTweetAction) editAction).getTweetText());
    this.fileToTweetTextfield.setText(((TwitterTweetAction) editAction).getFileToTweet());
  }
}
