package app.integrations.photoshop;

import java.util.ArrayList;

/**
 * A Photoshop tool: its name and the id Photoshop knows it by.
 */
public class PhotoshopTool {

	/**
	 * Photoshop's common tools. The names are the host program's own tool names and also the
	 * keys getToolByName looks up, so they are not translated.
	 */
	public static final ArrayList<PhotoshopTool> toolsList = new ArrayList<>();
	static {
		toolsList.add(new PhotoshopTool("Move", "moveTool"));
		toolsList.add(new PhotoshopTool("Marquee", "marqueeRectTool"));
		toolsList.add(new PhotoshopTool("Lasso", "lassoTool"));
		toolsList.add(new PhotoshopTool("Brush", "paintbrushTool"));
		toolsList.add(new PhotoshopTool("Eraser", "eraserTool"));
		toolsList.add(new PhotoshopTool("Crop", "cropTool"));
		toolsList.add(new PhotoshopTool("Eyedropper", "eyedropperTool"));
		toolsList.add(new PhotoshopTool("Type", "typeCreateOrEditTool"));
		toolsList.add(new PhotoshopTool("Hand", "handTool"));
		toolsList.add(new PhotoshopTool("Zoom", "zoomTool"));
	}

	private final String name;
	private final String toolId;

	private PhotoshopTool(String name, String toolId) {
		this.name = name;
		this.toolId = toolId;
	}

	public String getToolId() {
		return toolId;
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
