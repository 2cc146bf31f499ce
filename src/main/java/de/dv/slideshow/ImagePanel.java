/*
 * Panel showing one image file, loaded through ImageLoader when set. A null file clears it. Images
 * larger than the panel are shrunk to fit with their aspect ratio kept; smaller ones are drawn at
 * natural size, centred.
 */
package de.dv.slideshow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.JPanel;

/**
 * Einfaches GUI-Element, um ein Bild anzuzeigen.
 */
@SuppressWarnings("serial")
public class ImagePanel extends JPanel {

	private Image image;
	private Color bg;

	public ImagePanel() {
		// The background colour is captured once, so later setBackground calls do not affect
		// painting.
		bg = getBackground();
	}

	public void setImage(File file) {
		if (file == null) {
			image = null;
		}
		else {
			String name = file.getAbsolutePath();
			image = ImageLoader.loadImage(name);
		}
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		g.setColor(bg);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			int iw = image.getWidth(this);
			int ih = image.getHeight(this);
			int cw = getWidth();
			int ch = getHeight();
			if (cw <= 0 || ch <= 0 || iw <= 0 || ih <= 0) {
				return;
			}
			int w = iw;
			int h = ih;
			// Example: a 1000x500 image in a 400x400 panel gives fw 0.4 and fh 0.8. f is 0.4, so
			// 400x200 is drawn at (0,100).
			if (iw > cw || ih > ch) {
				double fw = (double)cw / iw;
				double fh = (double)ch / ih;
				double f = Math.min(fw, fh);
				w = (int)(iw * f);
				h = (int)(ih * f);
			}
			g.drawImage(image, (cw - w) / 2, (ch - h) / 2, w, h, this);
		}
	}
}
