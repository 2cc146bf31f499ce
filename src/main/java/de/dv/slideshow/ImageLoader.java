package de.dv.slideshow;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Lädt ein Bild (jpg, jpeg, gif, png) vollständig aus einer Datei.
 */
public class ImageLoader {

	public static Image loadImage(String path) {
		Image image;
		try {
			image = ImageIO.read(new File(path));
		}
		catch (IOException ex) {
			throw new SlideShowException("Cannot read image " + path, ex);
		}
		if (image == null) {
			throw new SlideShowException("Not an image: " + path);
		}
		return image;
	}
}
