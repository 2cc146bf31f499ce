/*
 * Paints a fixed 12×12 pixel square in one color with a gray outline, for use as a Swing icon
 * wherever a color needs showing.
 */
package de.dv.slideshow.settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Kleines Quadrat in einer Farbe, z.B. für die Hintergrundfarbe.
 */
public class ColorIcon implements Icon {

	private static final int SIZE = 12;

	private Color color;

	public ColorIcon(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, SIZE, SIZE);
		g.setColor(Color.GRAY);
		// drawRect covers width+1 pixels, so SIZE - 1 keeps the border inside the filled 12-pixel
		// square.
		g.drawRect(x, y, SIZE - 1, SIZE - 1);
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
