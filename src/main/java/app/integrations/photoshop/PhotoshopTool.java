package app.integrations.photoshop;

import java.util.ArrayList;

/**
 * A Photoshop tool, known by its name.
 */
public class PhotoshopTool {

	/**
	 * Photoshop's common tools. The names are the host program's own tool names and also the
	 * keys getToolByName looks up, so they are not translated.
	 */
	public static final ArrayList<PhotoshopTool> toolsList = new ArrayList<>();
	static {
		toolsList.add(new PhotoshopTool("Move"));
		toolsList.add(new PhotoshopTool("Marquee"));
		toolsList.add(new PhotoshopTool("Lasso"));
		toolsList.add(new PhotoshopTool("Brush"));
		toolsList.add(new PhotoshopTool("Eraser"));
		toolsList.add(new PhotoshopTool("Crop"));
		toolsList.add(new PhotoshopTool("Eyedropper"));
		toolsList.add(new PhotoshopTool("Type"));
		toolsList.add(new PhotoshopTool("Hand"));
		toolsList.add(new PhotoshopTool("Zoom"));
	}

	private final String name;

	private PhotoshopTool(String name) {
		this.name = name;
	}

	/**
	 * The tool of toolsList with this name, ignoring case; null when none.
	 */
	public static PhotoshopTool getToolByName(String name) {
		for (PhotoshopTool tool : toolsList) {
			if (tool.name.equalsIgnoreCase(name)) {
				return tool;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
