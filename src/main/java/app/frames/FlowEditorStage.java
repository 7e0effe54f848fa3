package app.frames;

import app.core.api.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Editor window of a flow: the list of its actions.
 */
public class FlowEditorStage extends Stage {

	private final ArrayList<BaseAction> actions = new ArrayList<>();
	private final VBox actionsList = new VBox(5);

	public FlowEditorStage() {
		setTitle(Messages.getString("FlowEditorStage.title"));
		ScrollPane scrollPane = new ScrollPane(actionsList);
		scrollPane.setFitToWidth(true);
		setScene(new Scene(scrollPane, 500, 400));
	}

	/**
	 * Appends the action.
	 */
	public void addAction(BaseAction action) {
		actions.add(action);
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
