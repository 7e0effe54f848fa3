package app.core.api.actions;

import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * Base of actions: builds the line that shows the action in an editor's list once and keeps it
 * until resetActionLineViews() drops it.
 */
public abstract class BaseAction {

	private Node actionLine;

	/**
	 * The text the action's line shows.
	 */
	protected abstract String getActionText();

	public Node getActionLine() {
		if (actionLine == null) {
			Label line = new Label(getActionText());
			line.getStyleClass().add("StandardLabel");
			actionLine = line;
		}
		return actionLine;
	}

	/**
	 * Drops the cached line so the next getActionLine() shows the current values.
	 */
	public void resetActionLineViews() {
		actionLine = null;
	}
}
