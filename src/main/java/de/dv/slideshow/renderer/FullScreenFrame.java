/*
 * Borderless full-screen window on one display that drives an IRenderer. A Swing timer fires every
 * 100 ms and asks the renderer to draw into a fresh frame-sized image, which the inner panel then
 * paints. Escape closes the window. Enter selects the image being shown in the slide show's file
 * list, then closes. All other keys go to the renderer. Closing stops the timer, disposes the
 * frame and reports to the close callback.
 */
package de.dv.slideshow.renderer;

import de.dv.slideshow.ICallback;
import de.dv.slideshow.SlideShow;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Vollbildschirm auf einem Display (Monitor).
 */
@SuppressWarnings("serial")
public class FullScreenFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private IRenderer renderer;
	private Timer repainter;
	private BufferedImage image;
	private RenderPanel renderPanel;
	private ICallback closeCallback;
	private SlideShow.FilesList filesList;

	public FullScreenFrame(GraphicsConfiguration gc, IRenderer renderer,
		ICallback closeCallback, SlideShow.FilesList filesList) {
		super(gc);
		this.filesList = filesList;
		this.closeCallback = closeCallback;
		// Erzeugen eines unsichtbaren Mauszeigers.
		int[] pixels = new int[16 * 16];
		Image cursorImage = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16, 16, pixels, 0, 16));
		Cursor transparentCursor = Toolkit.getDefaultToolkit().
			createCustomCursor(cursorImage, new Point(0, 0), "invisibleCursor");
		setCursor(transparentCursor);

		this.renderer = renderer;
		// The frame is made undecorated before it is shown, which Swing requires.
		setUndecorated(true);
		// The window's close request goes through windowClosing to close, so it also stops the
		// timer and fires the callback.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		UserEventListener eventListener = new UserEventListener();
		addKeyListener(eventListener);
		addWindowListener(eventListener);

		Rectangle bounds = gc.getBounds();
		setBounds(bounds);

		renderPanel = new RenderPanel();
		getContentPane().setLayout(new GridLayout(1, 1));
		getContentPane().add(renderPanel);

		// The renderer is initialized after setBounds, so its prescaled images match the display
		// size.
		renderer.initialize(getWidth(), getHeight());

		repainter = new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doUpdate();
			}
		});
		// With no initial delay, the first frame draws at once, then about ten frames per second
		// follow.
		repainter.setInitialDelay(0);
		repainter.start();
	}

	/**
	 * Beenden der Anzeige.
	 */
	public void close() {
		repainter.stop();
		dispose();
		// The callback runs after dispose and receives this frame as its source.
		closeCallback.callback(this);
	}

	/**
	 * Bild rendern und ausgeben.
	 */
	private synchronized void doUpdate() {
		// A new image is allocated each tick at the frame's current size. The panel is then
		// redrawn directly instead of waiting for repaint.
		image = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB);

		// Bild rendern
		renderer.render(image);

		// Bild ausgeben
		renderPanel.update(renderPanel.getGraphics());
	}

	/**
	 * Zentraler Listener für Tastendruck und Fensterstatus.
	 */
	private class UserEventListener implements KeyListener, WindowListener {

		/** KeyListener - ESC = Bildschirm beenden, ENTER = aktuelles Bild in der Liste wählen und beenden, Rest an Renderer weiterleiten */
		@Override
		public void keyPressed(KeyEvent ke) {
			if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
				close();
			}
			else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
				// The renderer's index counts the shown images. With a list selection it is mapped
				// through the selected rows: with rows {2,5,7} selected and index 1, row 5 is
				// selected and scrolled into view. An out-of-range index, such as -1 when there
				// are no files, changes nothing, but the window still closes.
				int index = renderer.getCurrentImageIndex();
				int idx;
				int[] indexes = filesList.getSelectedIndices();

				if (index >= 0 && index < ((indexes.length == 0) ?
					filesList.getFilesListModel().getSize() : indexes.length)) {
					// Index der Anzeige auf den Listenindex abbilden
					if (indexes.length == 0) {
						idx = index;
					}
					else {
						idx = indexes[index];
					}
					filesList.ensureIndexIsVisible(idx);
					filesList.setSelectedIndex(idx);
				}
				close();
			}
			else {
				// Arrow keys and all other remaining keys go to the renderer as raw key codes.
				renderer.keyEvent(ke.getKeyCode());
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void windowActivated(WindowEvent e) {
		}

		@Override
		public void windowClosed(WindowEvent e) {
		}

		@Override
		public void windowClosing(WindowEvent e) {
			close();
		}

		@Override
		public void windowDeactivated(WindowEvent e) {
		}

		@Override
		public void windowDeiconified(WindowEvent e) {
		}

		@Override
		public void windowIconified(WindowEvent e) {
		}

		@Override
		public void windowOpened(WindowEvent e) {
		}
	}

	private class RenderPanel extends JPanel {

		public RenderPanel() {
			// The panel paints only the latest rendered frame at the origin. It draws nothing
			// before the first timer tick.
			setDoubleBuffered(true);
		}

		/** zeichnet ein Bild auf dem aktuellen Monitor. */
		@Override
		public void paint(Graphics g) {
			if (image != null) {
				g.drawImage(image, 0, 0, null);
			}
		}
	}
}
