package app.frames;

import app.core.api.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Editor window of a button: the list of its actions.
 */
public class TouchButtonStage extends Stage {

	private final ArrayList<BaseAction> actions = new ArrayList<>();
	private final VBox actionsList = new VBox(5);

	public TouchButtonStage() {
		setTitle(Messages.getString("TouchButtonStage.title"));
		ScrollPane scrollPane = new ScrollPane(actionsList);
		scrollPane.setFitToWidth(true);
		setScene(new Scene(scrollPane, 500, 400));
	}

	/**
	 * Inserts the action at index; an index below 0 or past the end appends it.
	 */
	public void addAction(BaseAction action, int index) {
		if (index < 0 || index > actions.size()) {
			actions.add(action);
		} else {
			actions.add(index, action);
		}
		reloadActionsAndEvents();
	}

	/**
	 * Rebuilds the shown list from the actions' lines.
	 */
	public void reloadActionsAndEvents() {
		actionsList.getChildren().clear();
		for (BaseAction action : actions) {
			actionsList.getChildren().add(action.getActionLine());
		}
	}

	public List<BaseAction> getActions() {
		return actions;
	}

	public VBox getActionsList() {
		return actionsList;
	}
}
