/*
 * Draws slideshow frames into supplied images, handles key codes and reports the shown index.
 */
package de.dv.slideshow.renderer;

import java.awt.image.BufferedImage;

public interface IRenderer {

	void initialize(int width, int height);

	void render(BufferedImage image);

	void keyEvent(int keyCode);

	int getCurrentImageIndex();
}
