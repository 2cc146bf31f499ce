/*
 * Slideshow state machine that renders into frames. It keeps the current and next image prescaled
 * to screen size. Each render call draws according to mode and the seconds since beginTime, and it
 * switches mode and advances images when the configured durations elapse. setFiles must come
 * before initialize, and initialize before render, because initialize loads the first two images
 * and picks the starting mode. Arrow keys step forward or back and restart the display time. At
 * most one key is handled per rendered frame.
 */
package de.dv.slideshow.renderer;

import de.dv.slideshow.ImageLoader;
import de.dv.slideshow.settings.Settings;
import de.dv.slideshow.settings.TransitionType;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlideshowRenderer implements IRenderer {

	private Settings settings;
	private List<File> files;
	private int width;
	private int height;
	/**
	 * Holds -1 when there are no files. Otherwise it is the index of currentImage, and nextImage
	 * holds the following file, wrapping to 0.
	 */
	private int currentImageIndex;
	private Image currentImage;
	private Image nextImage;
	private Mode mode;
	private long beginTime;
	/**
	 * This flag is set by a key event and cleared at the end of each render, so key presses
	 * arriving between frames are dropped.
	 */
	private boolean blockKeyEvent;

	public SlideshowRenderer(Settings settings) {
		this.settings = settings;
		files = new ArrayList<File>();
	}

	public void setFiles(List<File> files) {
		// The list is stored as given. initialize must run again for images to be reloaded from
		// it.
		this.files = files;
	}

	@Override
	public void initialize(int w, int h) {
		width = w;
		height = h;
		currentImageIndex = -1;
		if (files.size() > 0) {
			currentImageIndex = 0;
			currentImage = drawScaledImage(loadImage(currentImageIndex));
			// With a single file, the next index wraps to 0, so current and next show the same
			// image.
			nextImage =	drawScaledImage(loadImage((currentImageIndex + 1 < files.
				size()) ? currentImageIndex + 1 : 0));
			// A starting fade-in is used only for fade transitions with a positive duration.
			// Otherwise the first image appears directly.
			if (settings.getTransitionDuration() > 0 &&
				settings.getTransitionType() == TransitionType.FADE_IN_OUT) {
				// Effekt zum sanften Einblenden des ersten Bildes.
				mode = Mode.FADE_IN;
			}
			else {
				mode = Mode.IMAGE;
			}
			beginTime = new Date().getTime();
		}
	}

	@Override
	public void keyEvent(int keyCode) {
		//////////////
		// Blocke Nacheilen von Tastendrücken
		// durch die schnelle Weiterschaltung von Bildern.
		//////////////
		if (blockKeyEvent) {
			return;
		}
		// The flag is set even for keys that are not handled, so any key blocks further keys until
		// the next frame.
		blockKeyEvent = true;
		if ((keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT) && files.
			size() > 0) {
			nextImage();
			beginTime = new Date().getTime();
			// Mode is forced to IMAGE, which cancels a running transition and shows the stepped-to
			// image for the full image duration.
			mode = Mode.IMAGE;
		}
		else if ((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_LEFT) &&
			files.size() > 0) {
			previousImage();
			beginTime = new Date().getTime();
			mode = Mode.IMAGE;
		}
	}

	@Override
	public void render(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		int w = image.getWidth();
		int h = image.getHeight();
		// With no files, a light grey box 20 px wider and taller than the text is centred. The
		// text is drawn 10 px inside it from the left and from the bottom.
		if (files.size() == 0) {
			g.setColor(settings.getBackgroundColor());
			g.fillRect(0, 0, w, h);
			g.setFont(g.getFont().deriveFont(24f));
			String s = "No image available";
			Rectangle2D bounds = g.getFont()
				.getStringBounds(s, new FontRenderContext(null, true, true));
			int w2 = (int)(bounds.getWidth() + 20);
			int h2 = (int)(bounds.getHeight() + 20);
			int x = (w - w2) / 2;
			int y = (h - h2) / 2;
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(x, y, w2, h2);
			g.setColor(Color.DARK_GRAY);
			g.drawString(s, x + 10, y + h2 - 10);
			return;
		}
		g.setColor(settings.getBackgroundColor());
		g.fillRect(0, 0, w, h);

		double f;
		// Elapsed wall-clock seconds since the current mode began.
		double seconds = (new Date().getTime() - beginTime) / 1000.0;

		switch (mode) {
			case IMAGE:
				g.drawImage(currentImage, 0, 0, null);
				// Prüfe, ob Zeit abgelaufen ist,
				// um nächsten Effekt zu aktivieren.
				if (seconds >= settings.getImageDuration()) {
					if (settings.getTransitionDuration() <= 0) {
						// Without a transition, this frame still shows the old image. The new one
						// appears from the next frame on.
						nextImage();
					}
					else {
						switch (settings.getTransitionType()) {
							case BLEND_OVER:
								mode = Mode.BLEND;
								break;
							case FADE_IN_OUT:
								mode = Mode.FADE_OUT;
								break;
						}
					}
					beginTime = new Date().getTime();
				}
				break;

			case FADE_IN:
				// Fade-out and fade-in each take half the transition duration. With 2 s, fade-out
				// runs over 1 s as f falls from 1 to 0, then fade-in runs 1 s. At 0.5 s into
				// fade-in, f = 0.5/2*2 = 0.5.
				f = seconds / settings.getTransitionDuration() * 2.0;
				fade(g, currentImage, w, h, f);
				if (seconds * 2 >= settings.getTransitionDuration()) {
					mode = Mode.IMAGE;
					beginTime = new Date().getTime();
				}
				break;

			case FADE_OUT:
				f = 1 - seconds / settings.getTransitionDuration() * 2.0;
				fade(g, currentImage, w, h, f);
				if (seconds * 2 >= settings.getTransitionDuration()) {
					nextImage();
					mode = Mode.FADE_IN;
					beginTime = new Date().getTime();
				}
				break;

			case BLEND:
				// Blend takes the whole duration. At 1 s of 2 s, f is 0.5, so the next image is
				// drawn at half opacity over the current one.
				f = seconds / settings.getTransitionDuration();
				blend(g, currentImage, nextImage, w, h, f);
				if (seconds >= settings.getTransitionDuration()) {
					nextImage();
					mode = Mode.IMAGE;
					beginTime = new Date().getTime();
				}
				break;
		}
		// This is reached by every call with files, which lets the next key through.
		blockKeyEvent = false;
	}

	/**
	 * Nächstes Bild laden
	 */
	private void nextImage() {
		// The preloaded next image is reused, so only one new file is loaded per step. With 3
		// files at index 2, the index wraps to 0 and index 1 is loaded as next.
		currentImage = nextImage;
		currentImageIndex++;
		if (currentImageIndex == files.size()) {
			currentImageIndex = 0;
		}
		nextImage = drawScaledImage(loadImage((currentImageIndex + 1 < files.
			size()) ? currentImageIndex + 1 : 0));
	}

	/**
	 * Vorheriges Bild laden
	 */
	private void previousImage() {
		// Stepping back makes the old current image the next one. From index 0 with 3 files, the
		// index becomes 2.
		nextImage = currentImage;
		currentImageIndex--;
		if (currentImageIndex < 0) {
			currentImageIndex = files.size() - 1;
		}
		currentImage = drawScaledImage(loadImage((currentImageIndex >= 0) ?
			currentImageIndex : files.size() - 1));
	}

	/**
	 * Blendet komplett in das 2. Bild über.
	 *
	 * @param g      Graphics2D
	 * @param image1 das aktuelle Bild
	 * @param image2 das nächste Bild
	 * @param w      Breite
	 * @param h      Höhe
	 * @param factor - 0 = 1. Bild, 1 = 2. Bild
	 */
	private void blend(Graphics2D g, Image image1, Image image2, int w, int h,
					   double factor) {
		// Seconds can overshoot the duration between ticks, so the factor is clamped to 0..1, the
		// range AlphaComposite accepts.
		float f = Math.max(0f, (float)factor);
		f = Math.min(f, 1f);
		g.drawImage(image1, 0, 0, null);
		// Deckkraft f = 0 ... 1 => gegenseitiges Überblenden.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f));
		g.drawImage(image2, 0, 0, null);
	}

	/**
	 * Bereits gerendertes Bild vollständig mit einstellbarer Stärke einblenden.
	 *
	 * @param g     Graphics2D
	 * @param image das Bild
	 * @param w     Breite
	 * @param h     Höhe
	 * @param factor - 0 = kein Bild, 1 = volles Bild
	 */
	private void fade(Graphics2D g, Image image, int w, int h, double factor) {
		float f = Math.max(0f, (float)factor);
		f = Math.min(f, 1f);
		// Deckkraft f = 0 ... 1.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f));
		// render has already filled the background, so a low alpha shows mostly the background
		// colour.
		g.drawImage(image, 0, 0, null);
	}

	/**
	 * Bild skalieren
	 *
	 * @param image das zu skalierende Bild
	 */
	private BufferedImage drawScaledImage(Image image) {
		// Every image is prescaled to the renderer's width and height once, so each frame only
		// copies it at (0,0).
		BufferedImage scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaledImage.createGraphics();
		g.setColor(settings.getBackgroundColor());
		g.fillRect(0, 0, width, height);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.
			VALUE_INTERPOLATION_BICUBIC);
		int iw = image.getWidth(null);
		int ih = image.getHeight(null);
		// A zero-sized image leaves just the background-filled frame.
		if (iw == 0 || ih == 0) {
			return scaledImage;
		}
		switch (settings.getScalingType()) {
			case ORIGINAL: {
				// ORIGINAL centres the image without scaling, so large images are cropped on both
				// sides. A 2000 px wide image on 1920 gets x = -40.
				int x = (width - iw) / 2;
				int y = (height - ih) / 2;
				g.drawImage(image, x, y, null);
				break;
			}
			case FILL_SCREEN:
				// FILL_SCREEN stretches the image to the full frame, ignoring its aspect ratio.
				g.drawImage(image, 0, 0, width, height, null);
				break;

			case MAXIMIZE: {
				int w = iw;
				int h = ih;
				double fw = (double)width / iw;
				double fh = (double)height / ih;
				// MAXIMIZE scales up or down to fit. An 800x600 image on 1920x1080 gives fw 2.4,
				// fh 1.8 and f 1.8, so 1440x1080 is drawn at x 240.
				double f = Math.min(fw, fh);
				w = (int)(iw * f);
				h = (int)(ih * f);
				g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
				break;
			}
		}
		return scaledImage;
	}

	/**
	 * Image aus Dateiname laden.
	 */
	private Image loadImage(int index) {
		return ImageLoader.loadImage(files.get(index).getAbsolutePath());
	}

	private enum Mode {

		IMAGE,
		BLEND,
		FADE_IN,
		FADE_OUT
	}

	@Override
	public int getCurrentImageIndex() {
		// Returns -1 when initialize found no files.
		return currentImageIndex;
	}
}
