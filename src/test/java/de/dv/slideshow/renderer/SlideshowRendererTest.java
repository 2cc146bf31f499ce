/*
 * Drives SlideshowRenderer directly, with no window. It sets the files, initializes with the size
 * of an off-screen 400x100 image, and calls render into that image, reading single pixels to see
 * what was drawn. The durations and key events are set through the shared Settings object before
 * each show.
 */
package de.dv.slideshow.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dv.slideshow.settings.ScalingType;
import de.dv.slideshow.settings.Settings;
import de.dv.slideshow.settings.TransitionType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zeichnen, Weiterschalten und Übergänge des SlideshowRenderers.
 */
public class SlideshowRendererTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit builds a new test instance per test, so each test gets fresh settings, a fresh
	 * renderer and a fresh screen image.
	 */
	private Settings settings = new Settings();
	private SlideshowRenderer renderer = new SlideshowRenderer(settings);
	private BufferedImage screen = new BufferedImage(400, 100, BufferedImage.TYPE_INT_ARGB);

	@Test
	public void drawsTheFirstImageScaledOnTheBackground() throws Exception {
		settings.setBackgroundColor(Color.BLUE);
		File red = image(Color.RED, 20, 10);
		// 20x10 auf 400x100: je Skalierung ein roter und ein blauer Punkt
		int[][] redPoints = {{105, 2}, {200, 50}, {395, 2}};
		int[][] bluePoints = {{95, 50}, {200, 40}, null};
		for (ScalingType type : ScalingType.values()) {
			settings.setScalingType(type);
			show(red);
			renderer.render(screen);
			// The point arrays are indexed by ordinal, so they follow the declaration order
			// MAXIMIZE, ORIGINAL, FILL_SCREEN.
			int[] p = redPoints[type.ordinal()];
			assertEquals(type.name(), Color.RED.getRGB(), screen.getRGB(p[0], p[1]));
			p = bluePoints[type.ordinal()];
			assertTrue(type.name(), p == null || screen.getRGB(p[0], p[1]) == Color.BLUE.getRGB());
		}
	}

	/**
	 * With both durations 0, each render moves on. The index is already 1 after red is drawn and
	 * wraps to 0 after green.
	 */
	@Test
	public void movesOnAfterTheImageDuration() throws Exception {
		settings.setImageDuration(0);
		settings.setTransitionDuration(0);
		show(image(Color.RED, 4, 4), image(Color.GREEN, 4, 4));
		assertEquals(Color.RED.getRGB(), centre());
		assertEquals(1, renderer.getCurrentImageIndex());
		assertEquals(Color.GREEN.getRGB(), centre());
		assertEquals(0, renderer.getCurrentImageIndex());
	}

	@Test
	public void blendsOrFadesIntoTheNextImage() throws Exception {
		settings.setImageDuration(0);
		settings.setTransitionDuration(1);
		File red = image(Color.RED, 4, 4);
		File green = image(Color.GREEN, 4, 4);
		// Blend over: dazwischen eine Mischung beider Bilder
		assertTransition(TransitionType.BLEND_OVER, red, green, c -> c.getRed() > 40 && c.getGreen() > 40);
		// Fade in/out: dazwischen (fast) nur der schwarze Hintergrund
		assertTransition(TransitionType.FADE_IN_OUT, red, green, c -> c.getRed() < 40 && c.getGreen() < 40);
	}

	@Test
	public void arrowKeysStepForwardAndBack() throws Exception {
		settings.setImageDuration(100);
		show(image(Color.RED, 4, 4), image(Color.GREEN, 4, 4), image(Color.BLUE, 4, 4));
		renderer.keyEvent(KeyEvent.VK_RIGHT);
		// bis zum nächsten Zeichnen gesperrt
		renderer.keyEvent(KeyEvent.VK_RIGHT);
		assertEquals(Color.GREEN.getRGB(), centre());
		renderer.keyEvent(KeyEvent.VK_LEFT);
		assertEquals(Color.RED.getRGB(), centre());
		renderer.keyEvent(KeyEvent.VK_UP);
		assertEquals(Color.BLUE.getRGB(), centre());
		assertEquals(2, renderer.getCurrentImageIndex());
	}

	/**
	 * An empty list gives index -1, the background colour, and a light grey box somewhere across
	 * the middle row.
	 */
	@Test
	public void showsNoImageAvailableForAnEmptyList() {
		settings.setBackgroundColor(Color.BLUE);
		show();
		renderer.render(screen);
		assertEquals(-1, renderer.getCurrentImageIndex());
		assertEquals(Color.BLUE.getRGB(), screen.getRGB(0, 0));
		boolean box = false;
		for (int x = 0; x < screen.getWidth(); x++) {
			box |= screen.getRGB(x, 50) == Color.LIGHT_GRAY.getRGB();
		}
		assertTrue(box);
	}

	// ======================================================================================

	private void assertTransition(TransitionType type, File from, File to, Predicate<Color> between) {
		settings.setTransitionType(type);
		show(from, to);
		int[] stages = {Color.RED.getRGB(), 0, Color.GREEN.getRGB()};
		int stage = 0;
		long end = System.currentTimeMillis() + 20000;
		while (stage < 3 && System.currentTimeMillis() < end) {
			int rgb = centre();
			if (stage == 1 ? between.test(new Color(rgb)) : rgb == stages[stage]) {
				stage++;
			}
		}
		assertEquals(type.name(), 3, stage);
	}

	/**
	 * Files must be set before initialize, which gets the screen size.
	 */
	private void show(File... files) {
		renderer.setFiles(Arrays.asList(files));
		renderer.initialize(screen.getWidth(), screen.getHeight());
	}

	/**
	 * Each call renders one more frame, so it also moves the show on in time.
	 */
	private int centre() {
		renderer.render(screen);
		return screen.getRGB(200, 50);
	}

	private File image(Color color, int w, int h) throws IOException {
		// Naming the file by its RGB value gives each colour its own file. newFile fails if the
		// same colour is created twice in one test.
		File file = tmp.newFile(color.getRGB() + ".png");
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		ImageIO.write(image, "png", file);
		return file;
	}
}
