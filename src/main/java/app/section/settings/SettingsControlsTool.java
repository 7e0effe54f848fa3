/*
 * Builds the JavaFX controls for one settings option. createControlsFrom picks a builder by the
 * option's type, and each builder returns a VBox that holds an optional bold title, an optional
 * wrapped description and the input itself, all indented 30px from the left. Editable inputs start
 * from the option's current user value. Their listeners write each edit back with
 * setUserValueCurrent and then post a SettingsItemChangedEvent through PubSub, so other code hears
 * of changes without holding the nodes. The class keeps no state, and each call builds fresh
 * nodes.
 */
package app.section.settings;

import app.core.alert.TpPopup;
import app.core.objects.IntStringPair;
import app.core.views.PasswordFieldExtended;
import app.core.views.Switch;
import app.core.views.TextFieldWithButton;
import app.frames.Messages;
import app.mainscreen.MainStage;
import app.section.settings.msg.SettingsItemChangedEvent;
import app.utils.ColorUtil;
import app.utils.JavaFXUtils;
import app.utils.PubSub;

import java.io.File;
import java.util.ArrayList;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

public class SettingsControlsTool {

	// ==============================================================
	// constants
	// ==============================================================
	private static final int WIDTH_CONTROLS_TEXTFIELD = 300;


	// ==============================================================
	// main
	// ==============================================================
	/**
	 * Create controls for this option
	 */
	public static Node createControlsFrom(SettingsOption option) {

		// Each case hands the whole option to one builder. Every builder reads only what its type
		// needs from the option, such as the title, description, current value, options list,
		// color or click listener.
		switch (option.getType()) {

			case TYPE_TEXTFIELD:
				return createControlOptionTextField(option);

			case TYPE_DROPDOWNBOX:
				return createControlOptionDropdown(option);

			case TYPE_SWITCH:
				return createControlOptionSwitch(option);

			case TYPE_FOLDER:
				return createControlOptionFolder(option);

			case TYPE_PASSWORD:
				return createControlOptionTextFieldPassword(option);

			case TYPE_BUTTON:
				return createControlOptionButton(option);

			case TYPE_TEXT:
				return createControlOptionText(option);

			case TYPE_BUTTON_TEXTFIELD:
				return createControlOptionButtonTextfield(option);

			case TYPE_TEXT_LIST_ITEM:
				return createControlOptionTextListItem(option);

			case TYPE_MULTILINE_TEXT:
				return createControlOptionMultilineText(option);

			// A type with no case here yields null, so a caller must check the result before
			// adding it to a scene graph.
			default:
				return null;

		}

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionMultilineText(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		// The first label in a block gets a 24px top margin. The description drops to 8px only
		// when a title sits above it. So a title plus a description gives gaps of 24 and 8, and a
		// description alone still starts 24px below the previous block.
		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		// Only String and Integer values are shown. An Integer 8080 becomes "8080", while null or
		// any other type leaves the area empty. After any edit, the option holds a String even if
		// it started as an Integer.
		Object obj = option.getUserValueCurrent();
		String userval = "";

		if (obj instanceof String) {
			userval = (String) obj;
		} else if (obj instanceof Integer) {
			userval = ((Integer) obj).toString();
		}
		
		TextArea text = new TextArea(userval);
		// Five rows sets the preferred height. Longer text scrolls inside the area.
		text.setPrefRowCount(5);
		text.getStyleClass().add("RoundedTextAreaContentArea");
		text.setStyle("\t-fx-text-fill: #ffffff;" +
					"\t-fx-border-width: 1px;" +
					"\t-fx-border-color: #666666; -fx-background-radius: 10; -fx-border-radius: 10; -fx-font-family: 'Poppins'; -fx-font-size: 14px;" +
					"\t-fx-background-color: #2a2a2a;");
		// A disabled area still has its change listener. Edits can only come from the user,
		// though, so a disabled option is never written from here.
		text.setDisable(!option.isEnabled());
		
		// disable context menu
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
	       // Consuming the request in the filter phase stops it before the control's own handling,
	       // so the built-in Cut/Copy/Paste menu never opens.
	       event.consume();
	    });

		// on change
		text.textProperty().addListener((observable, oldValue, newValue) -> {
			// Storing and posting happen only when the text really differs, so each event marks an
			// actual edit.
			if (!oldValue.equals(newValue)) {
				option.setUserValueCurrent(newValue);
				PubSub.get().post(new SettingsItemChangedEvent());
			}
		});
		JavaFXUtils.setNodeExactWidth(text, WIDTH_CONTROLS_TEXTFIELD);
		
		container.getChildren().add(text);
		VBox.setMargin(text, new Insets(6.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionTextListItem(SettingsOption option) {

		VBox container = new VBox();
		// The title must hold a period followed by whitespace. For "3. Open the app", the split
		// gives "3", and the substring starts at 1+2=3, giving "Open the app". Without that
		// separator, number is the whole title and the substring runs past its end and throws.
		String number = option.getTitle().split("\\.\\s")[0];
		String text = option.getTitle().substring(number.length()+2);
		HBox hbox = new HBox(10.0);

		Label lblNumber = new Label(number+".");
		lblNumber.setStyle("-fx-text-fill: #aaaaaa;" +
					"-fx-padding: 0 0 0 0;" +
					"-fx-font-family: 'Poppins';" +
					"-fx-font-size: 14px;");
		// Right alignment with a 25px minimum width makes "9." and "10." end at the same x, so the
		// item texts line up.
		lblNumber.setAlignment(Pos.CENTER_RIGHT);
		lblNumber.setMinWidth(25.0);
		hbox.getChildren().add(lblNumber);
		Label lbl = new Label(text);
		lbl.setStyle("-fx-text-fill: #ffffff;" +
					"-fx-padding: 0 0 0 16;" +
					"-fx-font-family: 'Poppins';" +
					"-fx-font-size: 14px;");
		lbl.setWrapText(true);
		lbl.setMaxWidth(650);
		hbox.getChildren().add(lbl);

		container.getChildren().add(hbox);
		VBox.setMargin(hbox, new Insets(12.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionButtonTextfield(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		// container for button and text
		HBox subContainer = new HBox();

		// create button
		Button btn = new Button(option.getBtnText());
		// The button and the text field act on their own. The click listener comes from the
		// option, and nothing here links it to the field's text.
		btn.getStyleClass().add("SettingsButtonTextButton");
		btn.setOnAction(option.getClickListener());

		subContainer.getChildren().add(btn);

		// create text
		Object obj = option.getUserValueCurrent();
		String userval = "";

		if (obj instanceof String) {
			userval = (String) obj;
		} else if (obj instanceof Integer) {
			userval = ((Integer) obj).toString();
		}
		
		TextField text = new TextField(userval);
		// Corner radii run top-left, top-right, bottom-right, bottom-left. Square left corners let
		// the field meet the button on its left, while the right side stays rounded.
		text.setStyle("\t-fx-text-fill: #ffffff;" +
					"\t-fx-border-width: 1px;" +
					"\t-fx-border-color: #666666; -fx-background-radius: 10; -fx-border-radius: 0px 10px 10px 0px; -fx-font-family: 'Poppins'; -fx-font-size: 14px;" +
					"\t-fx-background-color: #2a2a2a;");
		
		// disable context menu
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
	       event.consume();
	    });

		// on change
		text.textProperty().addListener((observable, oldValue, newValue) -> {
			// The same guard as the multiline area applies: only a real change is stored and
			// announced.
			if (!oldValue.equals(newValue)) {
				option.setUserValueCurrent(newValue);
				PubSub.get().post(new SettingsItemChangedEvent());
			}
		});
		JavaFXUtils.setNodeExactWidth(text, WIDTH_CONTROLS_TEXTFIELD);
		
		subContainer.getChildren().add(text);

		// add container
		container.getChildren().add(subContainer);
		VBox.setMargin(subContainer, new Insets(6.0, 0, 0, 30.0));

		return container;

	}
	
	/**
	 * Create control
	 */
	private static Node createControlOptionText(SettingsOption option) {

		VBox container = new VBox();

		// The title is shown as a wrapped label of normal weight, with no input. The description
		// is not used for this type.
		Label lbl = new Label(option.getTitle());
		lbl.setStyle("-fx-text-fill: #ffffff;" +
					"-fx-padding: 0 0 0 0;" +
					"-fx-font-family: 'Poppins';" +
					"-fx-font-size: 14px;");
		lbl.setWrapText(true);
		lbl.setMaxWidth(650);
		container.getChildren().add(lbl);
		VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionButton(SettingsOption option) {

		VBox container = new VBox();

		// create button
		Button btn = new Button(option.getTitle());
		btn.getStyleClass().add("SettingsButtonColored");
		// These are custom looked-up color names that the "SettingsButtonColored" style class can
		// reference. The option's color fills the button, and ColorUtil derives a second color
		// from it for the highlight state.
		btn.setStyle("settingsButtonColor: "+option.getColor()+";" +
					"settingsButtonColorHighlight: "+ColorUtil.getHighLightColorFrom(option.getColor())+";");
		// Pressing the button only runs the option's listener. No user value is stored and no
		// change event is posted here.
		btn.setOnAction(option.getClickListener());

		container.getChildren().add(btn);
		VBox.setMargin(btn, new Insets(24.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionFolder(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		// content
		String userval = (String) option.getUserValueCurrent();

		// text field with folder chooser button
		TextFieldWithButton tf = new TextFieldWithButton("...", 32);
		// The chooser is rebuilt on each click and opened with no owner window.
		tf.setButtonHandler(event -> {

			DirectoryChooser directoryChooser = new DirectoryChooser();
	        directoryChooser.setTitle(Messages.getString("SettingsFrame.labels.select_folder"));

	        // Show the dialog and get the selected folder
	        File selectedDirectory = directoryChooser.showDialog(null);

	        // Cancelling the dialog returns null, which leaves the option and the event bus
	        // untouched.
	        if (selectedDirectory != null) {
	        	option.setUserValueCurrent(selectedDirectory.getAbsolutePath());
	        	PubSub.get().post(new SettingsItemChangedEvent());
	        }

		});
		// The value is cast straight to String, so this type expects a String or null as its
		// current value.
		tf.setTextWithoutAutoFitting(userval);

		tf.setBorderActive();
		tf.setColor("#2a2a2a", "#666666");
		tf.getTextFieldPart().setPrefWidth(570);

		// on change
		tf.getTextFieldPart().textProperty().addListener((observable, oldValue, newValue) -> {
			// Every change is stored and announced.
			option.setUserValueCurrent(newValue);
			PubSub.get().post(new SettingsItemChangedEvent());
		});

		// The whole composite gets the shared preferred width, and the button part is fixed at
		// 30px.
		tf.setPrefWidth(WIDTH_CONTROLS_TEXTFIELD);
		JavaFXUtils.setNodeExactWidth(tf.getButtonPart(), 30);

		container.getChildren().add(tf);
		VBox.setMargin(tf, new Insets(6.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionSwitch(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		// create default switch
		Switch sw = new Switch(isSet -> {
			
			// The switch passes its new state straight in, so the option stores a Boolean.
			// createControlOptionSwitch later reads it back with a Boolean cast.
			option.setUserValueCurrent(isSet);
			PubSub.get().post(new SettingsItemChangedEvent());
			
		}, "#666666", "#2a2a2a", "#68c151");
		// The stored value must be a Boolean for this cast, so a switch option needs a boolean
		// default.
		sw.setState((Boolean) option.getUserValueCurrent());
		container.getChildren().add(sw);
		VBox.setMargin(sw, new Insets(6.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create dropdown
	 */
	private static Node createControlOptionDropdown(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");
			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		// create combox
		ComboBox<Object> cb = new ComboBox<>();

		// Only the first entry decides the mode. An empty list, or a list that starts with
		// anything other than IntStringPair, takes the plain branch where the value is shown as
		// stored.
		if ((option.getOptions().size() > 0) && (option.getOptions().get(0) instanceof IntStringPair)) {

			// The double cast reuses the same list as IntStringPairs without copying it. It relies
			// on every entry having that type, not just the first.
			ArrayList<IntStringPair> list = (ArrayList<IntStringPair>) (ArrayList) option.getOptions();
			int index = (int) option.getUserValueCurrent();

			cb.setValue(IntStringPair.getFromIntValue(index, list));

		} else {

			// In plain mode, the stored object itself becomes the shown value. The listener then
			// compares Strings and writes the chosen item.
			cb.setValue(option.getUserValueCurrent());

		}

		cb.getStyleClass().add("SettingsComboBox");
		cb.setStyle("-fx-font-size: 14px;-fx-font-family: 'Poppins';");
		// This factory styles only the popup rows. Empty or null cells reset their text and style
		// because JavaFX reuses cells while scrolling, and a reused cell would otherwise keep an
		// earlier item's look.
		cb.setCellFactory(listView -> {
	         return new ListCell<Object>() {
	             @Override
	             protected void updateItem(Object item, boolean empty) {
	                 super.updateItem(item, empty);
	                 if (empty || item == null) {
	                     setText(null);
	                     setStyle(null);
	                 } else {
	                     setText(item.toString());
	                     setStyle("-fx-background-color: #333333; " +
	                    		  	"-fx-font-family: 'Poppins';");

	                 }
	             }
	         };
		});
		JavaFXUtils.setNodeExactWidth(cb, WIDTH_CONTROLS_TEXTFIELD);
		// The value is set before the items are added. The selected-item listener is added after,
		// so filling the list fires no change event.
		cb.getItems().addAll(option.getOptions());
		cb.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

			if (newValue != null) {

				if (newValue instanceof String) {

					// The comparison ignores case, so moving from "Dark" to "dark" neither stores
					// nor posts anything.
					if (!((String) oldValue).equalsIgnoreCase((String) newValue)) {
						option.setUserValueCurrent(newValue);
						PubSub.get().post(new SettingsItemChangedEvent());
					}

				} else if (newValue instanceof IntStringPair) {

					// A pair selection always stores and posts, even when the same key is picked
					// again through a new selection.
					IntStringPair pair = (IntStringPair) newValue;
					option.setUserValueCurrent(pair.getKey());
					PubSub.get().post(new SettingsItemChangedEvent());

				}

			}

		});

		container.getChildren().add(cb);
		VBox.setMargin(cb, new Insets(6.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionTextField(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		Object obj = option.getUserValueCurrent();
		String userval = "";
		if (obj instanceof String) {
			userval = (String) obj;
		} else if (obj instanceof Integer) {
			userval = ((Integer) obj).toString();
		}
		TextField text = new TextField(userval);
		text.setStyle("\t-fx-text-fill: #ffffff;" +
					"\t-fx-border-width: 1px;" +
					"\t-fx-border-color: #666666; -fx-background-radius: 10; -fx-border-radius: 10; -fx-font-family: 'Poppins'; -fx-font-size: 14px;" +
					"\t-fx-background-color: #2a2a2a;");
		
		// A disabled field keeps its value and listeners. It simply cannot take focus or input.
		text.setDisable(!option.isEnabled());
		
		// disable context menu
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
	       event.consume();
	    });

		// on change
		text.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!oldValue.equals(newValue)) {
				option.setUserValueCurrent(newValue);
				PubSub.get().post(new SettingsItemChangedEvent());
			}
		});
		
		// block paste from clipboard
		if (!option.canPaste()) {
			// The check runs on key release with the shortcut modifier held. By then the paste has
			// already inserted its text, so the whole field is cleared, not only the pasted part.
			// If the field held text, that clear also fires the change listener above, which
			// stores the empty string.
			text.setOnKeyReleased(event -> {
				if (event.isShortcutDown() && event.getCode().toString().equals("V")) {
					TpPopup.createInfoMessageAndShow(MainStage.ref, Messages.getString("Generic.msg.cannot_paste_in_control"));
					text.clear();
				}
			});
		}
		// All single-line inputs share WIDTH_CONTROLS_TEXTFIELD, so fields of different types line
		// up.
		JavaFXUtils.setNodeExactWidth(text, WIDTH_CONTROLS_TEXTFIELD);

		container.getChildren().add(text);
		VBox.setMargin(text, new Insets(6.0, 0, 0, 30.0));

		return container;

	}

	/**
	 * Create control
	 */
	private static Node createControlOptionTextFieldPassword(SettingsOption option) {

		VBox container = new VBox();
		boolean hasTitle = false;

		if (!option.getTitle().isBlank()) {
			Label lbl = new Label(option.getTitle());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-weight: bold;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			hasTitle = true;
		}

		if (!option.getDescription().isBlank()) {
			Label lbl = new Label(option.getDescription());
			lbl.setStyle("-fx-text-fill: #ffffff;" +
						"-fx-padding: 0 0 0 0;" +
						"-fx-font-family: 'Poppins';" +
						"-fx-font-size: 14px;");

			container.getChildren().add(lbl);
			lbl.setWrapText(true);
			lbl.setMaxWidth(650);

			if (hasTitle) {
				VBox.setMargin(lbl, new Insets(8.0, 0, 0, 30.0));
			} else {
				VBox.setMargin(lbl, new Insets(24.0, 0, 0, 30.0));
			}
		}

		// The value is cast straight to String, so a password option must hold a String or null.
		String userval = (String) option.getUserValueCurrent();
		PasswordFieldExtended text = new PasswordFieldExtended(
			32, "#2a2a2a", "#666666", "#ffffff"
		);
		text.setText(userval);
		// The listener sits on the wrapper's text property, so a change made in either inner field
		// reaches the option through this one path.
		text.textProperty().addListener((observable, oldValue, newValue) -> {
			if (!oldValue.equals(newValue)) {
				option.setUserValueCurrent(newValue);
				PubSub.get().post(new SettingsItemChangedEvent());
			}
		});
		
		// block paste from clipboard
		if (!option.canPaste()) {
			
			// The composite exposes two inner inputs, a password field and a plain text field.
			// Each gets the same paste block so that neither can take a pasted value.
			text.getPasswordField().setOnKeyReleased(event -> {
				if (event.isShortcutDown() && event.getCode().toString().equals("V")) {
					TpPopup.createInfoMessageAndShow(MainStage.ref, Messages.getString("Generic.msg.cannot_paste_in_control"));
					text.getPasswordField().clear();
				}
			});
			text.getTextField().setOnKeyReleased(event -> {
				if (event.isShortcutDown() && event.getCode().toString().equals("V")) {
					TpPopup.createInfoMessageAndShow(MainStage.ref, Messages.getString("Generic.msg.cannot_paste_in_control"));
					text.getTextField().clear();
				}
			});
			
		}
		
		// disable context menu
		text.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
	       // The filter is added on the wrapper. A context menu request from either inner field
	       // passes through the wrapper in the capture phase and is consumed there.
	       event.consume();
	    });
		
		// The shared width is applied to the wrapper, not to its inner fields.
		JavaFXUtils.setNodeExactWidth(text, WIDTH_CONTROLS_TEXTFIELD);

		container.getChildren().add(text);
		VBox.setMargin(text, new Insets(6.0, 0, 0, 30.0));

		return container;

	}

}
