package app.mainscreen;

import javafx.scene.layout.VBox;

/**
 * Base of the views shown in the main window.
 */
public abstract class BaseMainScreenView extends VBox {
}
