/*
 * Drives the main window end to end: each test starts it through main, finds the showing SlideShow
 * frame and its files list, and then works the buttons, keys, clipboard and file choosers as a
 * user would. All UI work goes through onEdt, which waits for the event thread, so each assertion
 * sees the finished state. Modal file choosers are answered from a background thread started
 * before the click that opens them. The stop method disposes every window, so the next test finds
 * only its own frame.
 */
package de.dv.slideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dv.slideshow.help.HelpDialog;
import de.dv.slideshow.renderer.FullScreenFrame;
import de.dv.slideshow.settings.ScalingType;
import de.dv.slideshow.settings.TransitionType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Die Aufgaben des Hauptfensters, so wie main es startet.
 */
public class SlideShowTest {

	/**
	 * Gives each test a fresh folder for the generated images and list files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Stops a test after 60 seconds if a modal chooser or an open slideshow is never answered.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private SlideShow frame;
	private SlideShow.FilesList list;

	/**
	 * Opens the main window before each test and keeps references to it and to its files list.
	 */
	@Before
	public void start() throws Exception {
		onEdt(() -> SlideShow.main(new String[0]));
		// Frames disposed by earlier tests are not showing, so the isShowing check picks the one
		// just opened.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof SlideShow && f.isShowing()) {
				frame = (SlideShow)f;
			}
		}
		list = find(frame, SlideShow.FilesList.class);
	}

	/**
	 * Closes the main window, the full-screen show and any dialogs, so no window carries over into
	 * the next test.
	 */
	@After
	public void stop() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void mainWindowHasItsThreePanels() {
		Container content = frame.getContentPane();
		assertEquals(3, content.getComponentCount());
		assertEquals("Settings", ((TitledBorder)((JComponent)content.getComponent(1)).getBorder()).getTitle());
		assertEquals("Files", ((TitledBorder)((JComponent)content.getComponent(2)).getBorder()).getTitle());
		assertTrue(button(content.getComponent(0), "Start Slideshow").isShowing());
	}

	/**
	 * Without the recursive checkbox only the top folder is scanned, and notes.txt is skipped.
	 * With the checkbox, red.png is added again next to green from sub, so duplicates are kept.
	 */
	@Test
	public void addTakesTheImagesOfAFolderAndWithRecursiveScanOfItsSubFolders() throws Exception {
		File red = image("red.png", Color.RED);
		File green = image("sub/green.gif", Color.GREEN);
		Files.write(new File(tmp.getRoot(), "notes.txt").toPath(), "no image".getBytes());
		answerChooser(c -> c.setSelectedFiles(new File[] {tmp.getRoot()}));
		click("Add");
		assertEquals(Arrays.asList(red), files());

		answerChooser(c -> {
			// The recursive-scan checkbox is the first JCheckBox in the chooser's accessory panel.
			find((Container)c.getAccessory(), JCheckBox.class).setSelected(true);
			c.setSelectedFiles(new File[] {tmp.getRoot()});
		});
		click("Add");
		assertEquals(Arrays.asList(red, green, red), files());
	}

	/**
	 * With row 1 selected, the pasted blue.jpg goes in at index 1. The missing file and the text
	 * file in the same clipboard text are dropped.
	 */
	@Test
	public void ctrlVPastesImagePathsAtTheSelectionSkippingOthers() throws Exception {
		File red = image("red.png", Color.RED);
		File green = image("green.png", Color.GREEN);
		File blue = image("blue.jpg", Color.BLUE);
		File notes = new File(tmp.getRoot(), "notes.txt");
		Files.write(notes.toPath(), "no image".getBytes());
		add(red, green);
		String text = blue + "\n" + new File(tmp.getRoot(), "missing.png") + "\n" + notes;
		clipboard().setContents(new StringSelection(text), null);
		onEdt(() -> list.setSelectedIndex(1));
		key(list, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_V);
		assertEquals(Arrays.asList(red, blue, green), files());
	}

	/**
	 * Removing row 1 leaves the selection on index 1, now c. Deleting the last row leaves no
	 * selection. Ctrl+A and Ctrl+N select all and none, and Shuffle keeps the same files but
	 * clears the selection.
	 */
	@Test
	public void removeClearSelectAndShuffleEditTheList() throws Exception {
		File a = image("a.png", Color.RED);
		File b = image("b.png", Color.GREEN);
		File c = image("c.png", Color.BLUE);
		File d = image("d.png", Color.WHITE);
		add(a, b, c, d);
		onEdt(() -> list.setSelectedIndex(1));
		click("Remove");
		assertEquals(Arrays.asList(a, c, d), files());
		assertArrayEquals(new int[] {1}, list.getSelectedIndices());

		onEdt(() -> list.setSelectedIndex(2));
		key(list, 0, KeyEvent.VK_DELETE);
		assertEquals(Arrays.asList(a, c), files());
		assertArrayEquals(new int[0], list.getSelectedIndices());

		click("Select All");
		assertArrayEquals(new int[] {0, 1}, list.getSelectedIndices());
		key(list, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_N);
		assertArrayEquals(new int[0], list.getSelectedIndices());
		key(list, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_A);
		assertArrayEquals(new int[] {0, 1}, list.getSelectedIndices());
		click("Select None");
		assertArrayEquals(new int[0], list.getSelectedIndices());

		onEdt(() -> list.setSelectedIndex(0));
		click("Shuffle");
		assertEquals(new HashSet<File>(Arrays.asList(a, c)), new HashSet<File>(files()));
		assertArrayEquals(new int[0], list.getSelectedIndices());
		click("Clear");
		assertEquals(0, list.getModel().getSize());
	}

	/**
	 * The preview shows red when one row is selected. With two rows selected, its centre shows
	 * only the background colour.
	 */
	@Test
	public void previewShowsTheOneSelectedImageOnly() throws Exception {
		add(image("red.png", Color.RED), image("green.png", Color.GREEN));
		ImagePanel preview = find(frame, ImagePanel.class);
		onEdt(() -> list.setSelectedIndex(0));
		assertEquals(Color.RED.getRGB(), centre(preview));
		onEdt(() -> list.setSelectionInterval(0, 1));
		assertEquals(preview.getBackground().getRGB(), centre(preview));
	}

	/**
	 * Save As adds the list suffix to the chosen name. It writes absolute paths joined by
	 * newlines, with no trailing newline. Load skips the blank lines and keeps the duplicate green
	 * entries.
	 */
	@Test
	public void saveAsWritesOnePathALineAndLoadReplacesTheList() throws Exception {
		File red = image("red.png", Color.RED);
		File green = image("green.png", Color.GREEN);
		add(red, green);
		answerChooser(c -> c.setSelectedFile(new File(tmp.getRoot(), "list")));
		click("Save As");
		File saved = new File(tmp.getRoot(), "list." + SlideShow.SUFFIX_LIST);
		assertEquals(red.getAbsolutePath() + "\n" + green.getAbsolutePath(), new String(Files.readAllBytes(saved.toPath())));

		Files.write(saved.toPath(), ("\n" + green + "\n\n" + green + "\n").getBytes());
		answerChooser(c -> c.setSelectedFile(saved));
		click("Load");
		assertEquals(Arrays.asList(green, green), files());
	}

	/**
	 * Ctrl+C copies the selected rows 0 and 2 as their paths, joined by a newline.
	 */
	@Test
	public void ctrlCCopiesTheSelectedPaths() throws Exception {
		File red = image("red.png", Color.RED);
		File green = image("green.png", Color.GREEN);
		File blue = image("blue.png", Color.BLUE);
		add(red, green, blue);
		onEdt(() -> list.setSelectedIndices(new int[] {0, 2}));
		key(list, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_C);
		assertEquals(red + "\n" + blue, clipboard().getData(DataFlavor.stringFlavor));
	}

	/**
	 * Picks the settings controls by their index in the settings panel: text fields at 1 and 5,
	 * combo boxes at 3, 7 and 9. The values reach the settings as soon as the text or selection
	 * changes.
	 */
	@Test
	public void durationFieldsAndComboBoxesWriteIntoTheSettings() throws Exception {
		Container panel = (Container)frame.getContentPane().getComponent(1);
		JTextField imageDuration = (JTextField)panel.getComponent(1);
		JTextField transitionDuration = (JTextField)panel.getComponent(5);
		onEdt(() -> {
			imageDuration.setText("7");
			transitionDuration.setText("0");
		});
		assertEquals(7, frame.settings.getImageDuration());
		assertEquals(0, frame.settings.getTransitionDuration());
		// Inserting a letter is refused by the field's document, so both the text and the setting
		// stay 7.
		onEdt(() -> {
			try {
				imageDuration.getDocument().insertString(1, "x", null);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("7", imageDuration.getText());
		assertEquals(7, frame.settings.getImageDuration());

		// Screen index 3 is set directly first, so that selecting combo entry 0 shows the combo
		// really writes the value.
		frame.settings.setScreenIndex(3);
		onEdt(() -> {
			((JComboBox)panel.getComponent(3)).setSelectedIndex(2);
			((JComboBox)panel.getComponent(7)).setSelectedIndex(1);
			((JComboBox)panel.getComponent(9)).setSelectedIndex(0);
		});
		assertEquals(ScalingType.FILL_SCREEN, frame.settings.getScalingType());
		assertEquals(TransitionType.FADE_IN_OUT, frame.settings.getTransitionType());
		assertEquals(0, frame.settings.getScreenIndex());
	}

	/**
	 * An image duration of 100 keeps the show from moving on by itself. Right then Enter closes
	 * the show and selects the image shown, green at index 1. With rows 0 and 2 selected, only
	 * those are shown, so one step lands on list index 2.
	 */
	@Test
	public void startShowsAllOrTheSelectedFilesAndEnterPicksTheShownImage() throws Exception {
		add(image("red.png", Color.RED), image("green.png", Color.GREEN), image("blue.png", Color.BLUE));
		frame.settings.setImageDuration(100);
		click("Start Slideshow");
		FullScreenFrame show = showing(FullScreenFrame.class);
		// The full-screen frame covers the bounds of the first screen device.
		assertEquals(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]
			.getDefaultConfiguration().getBounds(), show.getBounds());
		key(show, 0, KeyEvent.VK_RIGHT);
		key(show, 0, KeyEvent.VK_ENTER);
		assertFalse(show.isDisplayable());
		assertArrayEquals(new int[] {1}, list.getSelectedIndices());

		onEdt(() -> list.setSelectedIndices(new int[] {0, 2}));
		click("Start Slideshow");
		key(showing(FullScreenFrame.class), 0, KeyEvent.VK_RIGHT);
		key(showing(FullScreenFrame.class), 0, KeyEvent.VK_ENTER);
		assertArrayEquals(new int[] {2}, list.getSelectedIndices());
	}

	/**
	 * The Add button stays disabled while the show is open. Escape or Stop Slideshow closes it and
	 * enables the controls again.
	 */
	@Test
	public void escapeAndStopSlideshowEndTheShowAndFreeTheControls() throws Exception {
		add(image("red.png", Color.RED));
		click("Start Slideshow");
		FullScreenFrame show = showing(FullScreenFrame.class);
		assertFalse(button(frame, "Add").isEnabled());
		key(show, 0, KeyEvent.VK_ESCAPE);
		assertFalse(show.isDisplayable());
		assertTrue(button(frame, "Add").isEnabled());

		click("Start Slideshow");
		show = showing(FullScreenFrame.class);
		click("Stop Slideshow");
		assertFalse(show.isDisplayable());
		assertTrue(button(frame, "Start Slideshow").isEnabled());
	}

	/**
	 * A .png that holds text cannot be read as an image, so no full-screen frame appears and Start
	 * Slideshow is enabled again.
	 */
	@Test
	public void startWithAFileThatIsNoImageFreesTheControlsAgain() throws Exception {
		File broken = new File(tmp.getRoot(), "broken.png");
		Files.write(broken.toPath(), "no image".getBytes());
		add(broken);
		click("Start Slideshow");
		assertNull(showing(FullScreenFrame.class));
		assertTrue(button(frame, "Start Slideshow").isEnabled());
	}

	/**
	 * Polls for up to 10 seconds, 100 times 100 ms, because the help page may load in the
	 * background.
	 */
	@Test
	public void helpShowsItsPageAndCloseClosesIt() throws Exception {
		click("Help");
		HelpDialog help = showing(HelpDialog.class);
		JEditorPane page = find(help, JEditorPane.class);
		String text = "";
		for (int i = 0; i < 100 && !text.contains("Recursive Scan"); i++) {
			Thread.sleep(100);
			text = page.getDocument().getText(0, page.getDocument().getLength());
		}
		assertTrue(page.getPage().toString().endsWith("de/dv/slideshow/help/help.html"));
		assertTrue(text, text.contains("Recursive Scan"));
		onEdt(() -> button(help, "Close").doClick());
		assertFalse(help.isDisplayable());
	}

	// ======================================================================================

	private File image(String name, Color color) throws IOException {
		// Names with a folder, such as sub/green.gif, need the parent created first.
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 40, 30);
		// Every file is written as PNG whatever its extension. The tests rely on the content being
		// read, not the extension.
		ImageIO.write(image, "png", file);
		return file;
	}

	/**
	 * Inserts the files at index 0 of the model directly, skipping the chooser. On an empty list
	 * they keep the given order.
	 */
	private void add(File... files) throws Exception {
		onEdt(() -> list.getFilesListModel().addFiles(files, 0));
	}

	private List<File> files() {
		return new ArrayList<File>(list.getFilesListModel().getFiles());
	}

	private static Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * Paints the component into an image of its own size and returns the middle pixel, so the
	 * component must already have a nonzero size.
	 */
	private static int centre(JComponent c) {
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(image.getGraphics());
		return image.getRGB(c.getWidth() / 2, c.getHeight() / 2);
	}

	private void click(String text) throws Exception {
		onEdt(() -> button(frame, text).doClick());
	}

	/**
	 * Sends only a KEY_PRESSED event, straight to the component, so the handlers under test must
	 * react to key presses.
	 */
	private static void key(Component c, int modifiers, int keyCode) throws Exception {
		onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/**
	 * Any exception thrown inside the runnable comes back wrapped by invokeAndWait and fails the
	 * test.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Beantwortet den nächsten modalen JFileChooser, sobald er sichtbar ist. */
	private static void answerChooser(Consumer<JFileChooser> answer) {
		// Polls up to 200 times, 50 ms apart, for about 10 seconds. It answers the chooser in the
		// first showing window that holds one. The answer runs later on the event thread, which
		// the modal dialog keeps pumping, then approves the selection.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				JFileChooser chooser = null;
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && chooser == null) {
						chooser = find(w, JFileChooser.class);
					}
				}
				if (chooser != null) {
					final JFileChooser c = chooser;
					SwingUtilities.invokeLater(() -> {
						answer.accept(c);
						c.approveSelection();
					});
					return;
				}
				try {
					Thread.sleep(50);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		});
		// As a daemon, a poller that never finds a chooser does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns the first showing window of the type, or null when there is none.
	 */
	private static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	/**
	 * Depth-first search by exact button text that also checks c itself. It returns null if no
	 * button matches.
	 */
	private static JButton button(Component c, String text) {
		if (c instanceof JButton && text.equals(((AbstractButton)c).getText())) {
			return (JButton)c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container)c).getComponents()) {
				JButton b = button(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search of the children only, never parent itself. It returns the first match in
	 * component order, or null.
	 */
	private static <T> T find(Container parent, Class<T> type) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container)c, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
