package app.frames;

import app.core.api.actions.BaseAction;

/**
 * Editor window of a flow: the list of its actions.
 */
public class FlowEditorStage extends ActionListStage {

	public FlowEditorStage() {
		super(Messages.getString("FlowEditorStage.title"));
	}

	/**
	 * Appends the action.
	 */
	public void addAction(BaseAction action) {
		actions.add(action);
		reloadActionsAndEvents();
	}
}
