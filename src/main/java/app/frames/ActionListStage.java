package app.frames;

import app.core.api.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Editor window holding a list of actions, shown as the actions' lines. Base of the button and
 * flow editors.
 */
public abstract class ActionListStage extends Stage {

	protected final ArrayList<BaseAction> actions = new ArrayList<>();
	private final VBox actionsList = new VBox(5);

	protected ActionListStage(String title) {
		setTitle(title);
		ScrollPane scrollPane = new ScrollPane(actionsList);
		scrollPane.setFitToWidth(true);
		setScene(new Scene(scrollPane, 500, 400));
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
