package app.utils;

import app.core.logging.Logger;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Loads images from "/resources/&lt;name&gt;" on the classpath and keeps them, so each name and
 * size is read only once. A missing image is logged and answered with null.
 */
public class ImagePool {

	private static final ImagePool INSTANCE = new ImagePool();

	private final Map<String, Image> cache = new ConcurrentHashMap<>();

	public static ImagePool get() {
		return INSTANCE;
	}

	/** The image in its own size. */
	public Image getImage(String name) {
		return cache.computeIfAbsent(name, key -> load(name, 0, 0));
	}

	/** The image scaled to fit w x h, keeping its ratio. */
	public Image getImage(String name, double w, double h) {
		return cache.computeIfAbsent(name + "@" + w + "x" + h, key -> load(name, w, h));
	}

	/**
	 * The image scaled to fit w x h with every visible pixel painted in color, keeping each
	 * pixel's alpha.
	 */
	public Image getImageV2(String name, double w, double h, Color color) {
		Image source = getImage(name, w, h);
		if (source == null) return null;
		return cache.computeIfAbsent(name + "@" + w + "x" + h + "#" + color, key -> {
			int width = (int) source.getWidth();
			int height = (int) source.getHeight();
			PixelReader reader = source.getPixelReader();
			WritableImage tinted = new WritableImage(width, height);
			PixelWriter writer = tinted.getPixelWriter();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					double alpha = reader.getColor(x, y).getOpacity();
					writer.setColor(x, y, alpha > 0
							? new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha)
							: Color.TRANSPARENT);
				}
			}
			return tinted;
		});
	}

	private Image load(String name, double w, double h) {
		try (InputStream in = ImagePool.class.getResourceAsStream("/resources/" + name)) {
			if (in == null) {
				Logger.get().logError("ImagePool", "Image not found: /resources/" + name);
				return null;
			}
			return new Image(in, w, h, true, true);
		} catch (Exception e) {
			Logger.get().logError("ImagePool", "Cannot load image " + name + ": " + e.getMessage());
			return null;
		}
	}
}
