package app.integrations.twitter;

import app.core.api.actions.BaseAction;
import app.frames.Messages;

/**
 * Action that tweets a text, optionally with an image file (an empty path means no image).
 */
public class TwitterTweetAction extends BaseAction {
  private String text = "";
  private String fileToTweet = "";

  public void setText(String text) {
    this.text = text;
  }

  public String getTweetText() {
    return text;
  }

  public void setFileToTweet(String fileToTweet) {
    this.fileToTweet = fileToTweet;
  }

  public String getFileToTweet() {
    return fileToTweet;
  }

  /**
   * For example "Tweet: hello [image: /tmp/a.png]"; the image part only when a file is set.
   */
  @Override
  protected String getActionText() {
    String line = Messages.getString("TwitterTweetAction.line_tweet") + ": " + text;
    if (!fileToTweet.isEmpty()) {
      line += " [" + Messages.getString("TwitterTweetAction.line_image") + ": " + fileToTweet + "]";
    }
    return line;
  }
}
