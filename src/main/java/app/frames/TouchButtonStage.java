package app.frames;

import app.core.api.actions.BaseAction;

/**
 * Editor window of a button: the list of its actions.
 */
public class TouchButtonStage extends ActionListStage {

	public TouchButtonStage() {
		super(Messages.getString("TouchButtonStage.title"));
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
}
