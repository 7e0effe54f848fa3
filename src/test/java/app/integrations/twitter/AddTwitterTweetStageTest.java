/*
 * Opens AddTwitterTweetStage over a TouchButtonStage or a FlowEditorStage, types the tweet text
 * and an image path, and checks the line that OK writes into the parent's action list. It also
 * covers editing an existing action, the Remove image button and Escape closing the stage.
 */
package app.integrations.twitter;

import static app.FxTest.*;
import static org.junit.jupiter.api.Assertions.*;

import app.frames.*;
import javafx.scene.control.*;
import javafx.scene.input.*;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import org.junit.jupiter.api.*;

public class AddTwitterTweetStageTest {
	@BeforeAll
	static void setUp() {
		freshDataDir("tweet");
	}

	static TextField open(Stage parent, TwitterTweetAction edit, String text) {
		return onFx(() -> {
			// Built with its parent and the argument array {0}; setData preloads an action to edit
			// before the stage is shown.
			AddTwitterTweetStage s = new AddTwitterTweetStage(parent, new Object[] {0});
			if (edit != null) s.setData(edit);
			s.show();
			findAll(s.getScene().getRoot(), TextArea.class, t -> true).get(0).setText(text);
			// The first TextField is the image path, which callers set or read.
			return findAll(s.getScene().getRoot(), TextField.class, t -> true).get(0);
		});
	}

	static String line(Pane list, int i) {
		return ((Label) list.getChildren().get(i)).getText();
	}

	@Test
	void okAddsAtIndexOrAppends() {
		TouchButtonStage b = onFx(TouchButtonStage::new);
		onFx(() -> b.addAction(new TwitterTweetAction(), -1));
		TextField img = open(b, null, "hi");
		onFx(() -> img.setText("/a.png"));
		press("OK");
		assertEquals("Tweet: hi [image: /a.png]", line(b.getActionsList(), 0));
		FlowEditorStage f = onFx(FlowEditorStage::new);
		onFx(() -> f.addAction(new TwitterTweetAction()));
		open(f, null, "flow");
		press("OK");
		assertEquals("Tweet: flow", line(f.getActionsList(), 1));
	}

	@Test
	void editRemoveImageAndEsc() {
		TwitterTweetAction a = new TwitterTweetAction();
		a.setFileToTweet("/a.png");
		TouchButtonStage b = onFx(TouchButtonStage::new);
		onFx(() -> b.addAction(a, -1));
		TextField img = open(b, a, "new");
		assertEquals("/a.png", img.getText());
		press("Remove image");
		assertEquals("", img.getText());
		press("OK");
		// Editing replaces the action instead of adding one, so the count stays 1.
		assertEquals(1, b.getActions().size());
		assertEquals("Tweet: new", line(b.getActionsList(), 0));
		TextField esc = open(b, null, "");
		// An Escape key press on the image field closes the stage.
		onFx(() -> esc.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
		assertFalse(esc.getScene().getWindow().isShowing());
	}
}
