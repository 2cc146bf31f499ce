/*
 * Builds the main slide show window: a row of show buttons, a settings panel bound to a Settings
 * object, and an editable list of image files with a preview. Edits to the duration fields and
 * mode combos are written into Settings at once, through a reflective document binding and a combo
 * listener, and the SlideshowRenderer is built on that same Settings object. Starting a show picks
 * the selected entries, or all entries, hands them to the renderer, disables the editing controls
 * and opens a FullScreenFrame on the chosen screen. The frame is given this window as its
 * ICallback, and callback re-enables the controls. The list supports reordering by dragging, which
 * carries an index array, as well as dropping image files, folders or a saved list file, and
 * copying and pasting paths through the clipboard.
 */
package de.dv.slideshow;

import de.dv.slideshow.help.HelpDialog;
import de.dv.slideshow.renderer.FullScreenFrame;
import de.dv.slideshow.renderer.SlideshowRenderer;
import de.dv.slideshow.settings.ColorIcon;
import de.dv.slideshow.settings.ScalingType;
import de.dv.slideshow.settings.Settings;
import de.dv.slideshow.settings.TransitionType;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SlideShow extends JFrame implements ICallback
{
	/**
	 * Flavor that carries the sorted selected indexes of a drag that starts in this list;
	 * canImport and importData test for it first, so a drag inside the list is handled as a move
	 * rather than as a file drop.
	 */
	private static final DataFlavor CUSTOM_DATAFLAVOR = new DataFlavor(int[].class, "filesListDataFlavor");

	/**
	 * Extension of saved list files, without the dot; the save handler appends "." plus this when
	 * the chosen name lacks it.
	 */
	public static final String SUFFIX_LIST = "slideshow";

	/**
	 * The same object is handed to the renderer in the constructor, so settings edits made here
	 * take effect for the next show.
	 */
	public Settings settings;

	/**
	 * Created once and reused for every show; only its file list is replaced when a show starts.
	 */
	SlideshowRenderer renderer;

	/**
	 * Non-null only while a show runs; releaseScreen resets it, and ListTransferHandler.canImport
	 * refuses every drop while it is set.
	 */
	private FullScreenFrame currentFullScreenFrame;

	/**
	 * Directory last shown by any of the Add, Load or Save choosers, reused as the start folder of
	 * the next one; null until a chooser has been opened.
	 */
	private File lastFolder;

	// slideshow panel
	private JPanel   slideShowPanel;
	private JButton  startSlidshowButton;
	private JButton  stopSlidshowButton;
	private JButton  aboutButton;
	private JButton  helpButton;
	private JButton  exitButton;

	// settings panel
	private JPanel    settingsPanel;

	private JTextField  imageDurationTextField;
	private JComboBox   scalingModeComboBox;

	private JTextField  transitionDurationTextField;
	private JComboBox   transitionModeComboBox;

	private JComboBox   screenComboBox;
	private JButton     backgroundButton;

	// files panel
	private JPanel			 filesListPanel;
	private JButton		   addFilesButton;
	private JButton		   removeFilesButton;
	private JButton		   clearFilesButton;
	private JButton		   selectAllButton;
	private JButton		   selectNoneButton;
	private JButton			 loadFilesButton;
	private JButton			 storeFilesButton;
	private JButton			 shuffleButton;
	private ImagePanel     imagePanel;
	private FilesList	     filesList;

	// handlers
	private ButtonListener   buttonListener;
	private ComboBoxListener comboBoxListener;

	// file filters
	private final static FileFilter listFilter   = new SuffixFileFilter("Files Lists", SUFFIX_LIST);
	/**
	 * Shared by the Add chooser, the folder scans, the paste handler and drops, so a change to the
	 * accepted suffixes applies to all of them.
	 */
	private final static FileFilter imagesFilter = new SuffixFileFilter("Image Files", "jpg", "jpeg", "gif", "png");

	// ======================================================================================

	public SlideShow()
	{
		super();

		setTitle("Slide Show");

		// Created before the panels, because each panel reads its initial values from it.
		settings = new Settings();

		getContentPane().setLayout(new GridBagLayout());

		buttonListener = new ButtonListener(this);
		comboBoxListener = new ComboBoxListener(this);

		// Each panel goes into its own row of the content pane's GridBagLayout: buttons in row 0,
		// settings in row 1 and the files list in row 2, which alone takes the extra height.
		createSlideshowPanel();
		createSettingsPanel();
		createFilesListPanel();

		// Created last, after createSettingsPanel has clamped the screen index stored in settings.
		renderer = new SlideshowRenderer(settings);
	}

	// ======================================================================================

	@Override
	public void callback(Object source)
	{
		// The source is ignored; every callback just returns the window to its idle state.
		releaseScreen();
	}


	/**
	 * Inverse of lockForSlideshow: clears currentFullScreenFrame and re-enables exactly the
	 * controls that method disables. The stop, about, help, exit and shuffle buttons are touched
	 * by neither method.
	 */
	private void releaseScreen()
	{
		currentFullScreenFrame = null;

		startSlidshowButton.setEnabled(true);

		settingsPanel.setEnabled(true);

		imageDurationTextField.setEnabled(true);
		scalingModeComboBox.setEnabled(true);

		transitionDurationTextField.setEnabled(true);
		transitionModeComboBox.setEnabled(true);

		screenComboBox.setEnabled(true);
		backgroundButton.setEnabled(true);

		filesListPanel.setEnabled(true);

		addFilesButton.setEnabled(true);
		removeFilesButton.setEnabled(true);
		clearFilesButton.setEnabled(true);
		selectAllButton.setEnabled(true);
		selectNoneButton.setEnabled(true);
		loadFilesButton.setEnabled(true);
		storeFilesButton.setEnabled(true);
		filesList.setEnabled(true);
	}


	/**
	 * Disables every control that edits files or settings while a show runs. Disabling a JPanel
	 * does not disable its children, which is why each control is listed. A control added here
	 * needs a matching line in releaseScreen.
	 */
	private void lockForSlideshow()
	{
		startSlidshowButton.setEnabled(false);

		settingsPanel.setEnabled(false);

		imageDurationTextField.setEnabled(false);
		scalingModeComboBox.setEnabled(false);

		transitionDurationTextField.setEnabled(false);
		transitionModeComboBox.setEnabled(false);

		screenComboBox.setEnabled(false);
		backgroundButton.setEnabled(false);

		filesListPanel.setEnabled(false);

		addFilesButton.setEnabled(false);
		removeFilesButton.setEnabled(false);
		clearFilesButton.setEnabled(false);
		selectAllButton.setEnabled(false);
		selectNoneButton.setEnabled(false);
		loadFilesButton.setEnabled(false);
		storeFilesButton.setEnabled(false);
		filesList.setEnabled(false);
	}

	// ======================================================================================

	private void createSlideshowPanel()
	{
		JButton button;

		// Row 0 of the content pane; weighty 0 keeps the button row at its preferred height.
		slideShowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		getContentPane().add(
			  slideShowPanel,
			  new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
					  GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0)
		);

		button = new JButton("Start Slideshow");
		button.setToolTipText("start the slide show (only selected or all), press ESCAPE to stop");
		startSlidshowButton = button;
		button.addActionListener(buttonListener);
		// Gives the start button a keyboard mnemonic on S.
		button.setMnemonic(KeyEvent.VK_S);
		slideShowPanel.add(button);

		button = new JButton("Stop Slideshow");
		button.setToolTipText("stop a running slide show, close related window");
		stopSlidshowButton = button;
		button.addActionListener(buttonListener);
		slideShowPanel.add(button);

		button = new JButton("About");
		button.setToolTipText("program information");
		aboutButton = button;
		button.addActionListener(buttonListener);
		slideShowPanel.add(button);

		button = new JButton("Help");
		button.setToolTipText("documentation");
		helpButton = button;
		button.addActionListener(buttonListener);
		slideShowPanel.add(button);

		button = new JButton("Exit");
		button.setToolTipText("Exit to OS");
		exitButton = button;
		button.addActionListener(buttonListener);
		slideShowPanel.add(button);
	}

	/**
	 * Lays out three rows: columns 0 and 1 hold the duration fields and the screen selector with
	 * their labels, columns 2 and 3 the mode combos and the background button. The combos are
	 * initialised from settings before their listener is attached, so the initial selection does
	 * not call back into settings.
	 */
	private void createSettingsPanel()
	{
		settingsPanel = new JPanel(new GridBagLayout());
		settingsPanel.setBorder(new TitledBorder("Settings"));

		getContentPane().add(
				settingsPanel,
				new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0)
		);

		settingsPanel.add(
				new JLabel("Image duration:"),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0)
		);

		imageDurationTextField = new JTextField();
		// The document is installed before setText, so setText below already runs through the
		// binding and writes the value it just read back into settings.
		imageDurationTextField.setDocument(new PositiveIntegerFieldBindingDocument(settings, "setImageDuration"));
		imageDurationTextField.setText("" + settings.getImageDuration());
		imageDurationTextField.setToolTipText("in seconds");
		settingsPanel.add(
				imageDurationTextField,
				new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0)
		);

		settingsPanel.add(
				new JLabel("Mode:"),
				new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0)
		);

		// The entries must stay in ScalingType ordinal order: the selection is set from ordinal()
		// here and mapped back with values()[index] in ComboBoxListener.
		scalingModeComboBox = new JComboBox(new String[] {"Maximize", "Original", "Screen"});
		scalingModeComboBox.setToolTipText("image scaling mode");
		scalingModeComboBox.setSelectedIndex(settings.getScalingType().ordinal());
		scalingModeComboBox.addActionListener(comboBoxListener);
		settingsPanel.add(
				scalingModeComboBox,
				new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0)
		);

		settingsPanel.add(
				new JLabel("Transition duration:"),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0)
		);


		transitionDurationTextField = new JTextField();
		// The same binding as the image duration field, targeting setTransitionDuration.
		transitionDurationTextField.setDocument(new PositiveIntegerFieldBindingDocument(settings, "setTransitionDuration"));
		transitionDurationTextField.setText("" + settings.getTransitionDuration());
		transitionDurationTextField.setToolTipText("in seconds");
		settingsPanel.add(
				transitionDurationTextField,
				new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0)
		);

		settingsPanel.add(
				new JLabel("Mode:"),
				new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0)
		);

		// The same ordinal contract as the scaling box, against TransitionType.
		transitionModeComboBox = new JComboBox(new String[] {"Blend over", "Fade in/out"});
		transitionModeComboBox.setToolTipText("transition effect");
		transitionModeComboBox.setSelectedIndex(settings.getTransitionType().ordinal());
		transitionModeComboBox.addActionListener(comboBoxListener);
		settingsPanel.add(
				transitionModeComboBox,
				new GridBagConstraints(3, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0)
		);


		settingsPanel.add(
				new JLabel("Screen:"),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0)
		);

		// Clamps the stored screen index: a negative value becomes 0, and so does an index at or
		// beyond the current device count. For example, index 2 with two screens becomes 0. It is
		// written back so the start handler, which indexes the devices array with it, stays in
		// range.
		int screen = Math.max(settings.getScreenIndex(), 0);
		int screenCount = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
		if (screen >= screenCount)
		{
			screen = 0;
		}
		String[] screens = new String[screenCount];
		for (int i = 0; i < screens.length; i++)
		{
			// The labels are one-based; the combo's selected index is the zero-based device index.
			screens[i] = "" + (i + 1);
		}
		settings.setScreenIndex(screen);

		screenComboBox = new JComboBox(screens);
		screenComboBox.setToolTipText("select screen for slide show");
		screenComboBox.setSelectedIndex(screen);
		screenComboBox.addActionListener(comboBoxListener);
		settingsPanel.add(
				screenComboBox,
				new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0)
		);

		backgroundButton = new JButton("Change Background");
		backgroundButton.setToolTipText("select background color");
		// The icon shows the current background colour and is replaced after each change.
		backgroundButton.setIcon(new ColorIcon(settings.getBackgroundColor()));
		backgroundButton.addActionListener(buttonListener);
		settingsPanel.add(
				backgroundButton,
				new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0)
		);
	}

	/**
	 * Builds a vertical split. The top pane holds two button rows with the preview panel beside
	 * them; the bottom pane holds the scrollable FilesList with its transfer handler, selection
	 * handler and key bindings.
	 */
	private void createFilesListPanel()
	{
		JButton button;
		JPanel  controlPanel;
		JPanel  buttonPanel;

		filesListPanel = new JPanel(new GridLayout(1, 1));
		filesListPanel.setBorder(new TitledBorder("Files"));
		getContentPane().add(
				filesListPanel,
				new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0)
		);

		JSplitPane splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		filesListPanel.add(splitPanel);

		controlPanel = new JPanel(new GridBagLayout());
		splitPanel.add(controlPanel);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		controlPanel.add(
				buttonPanel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0)
		);

		button = new JButton("Add");
		button.setToolTipText("select files to add to list");
		addFilesButton = button;
		button.addActionListener(buttonListener);
		buttonPanel.add(button);

		button = new JButton("Remove");
		button.setToolTipText("remove selected files from list");
		removeFilesButton = button;
		button.addActionListener(buttonListener);
		buttonPanel.add(button);

		button = new JButton("Clear");
		button.setToolTipText("remove all files from the list");
		clearFilesButton = button;
		button.addActionListener(buttonListener);
		buttonPanel.add(button);

		button = new JButton("Select All");
		button.setToolTipText("select all entries");
		selectAllButton = button;
		button.addActionListener(buttonListener);
		buttonPanel.add(button);

		button = new JButton("Select None");
		button.setToolTipText("clear selection");
		selectNoneButton = button;
		button.addActionListener(buttonListener);
		buttonPanel.add(button);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		controlPanel.add(
				buttonPanel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0)
		);

		button = new JButton("Load");
		button.setToolTipText("load list from a file");
		loadFilesButton = button;
		loadFilesButton.addActionListener(buttonListener);
		buttonPanel.add(button);

		button = new JButton("Save As");
		button.setToolTipText("save the list to a file");
		storeFilesButton = button;
		storeFilesButton.addActionListener(buttonListener);
		buttonPanel.add(button);

		button = new JButton("Shuffle");
		button.setToolTipText("shuffles the list");
		shuffleButton = button;
		shuffleButton.addActionListener(buttonListener);
		buttonPanel.add(button);

		imagePanel = new ImagePanel();
		// Spans both button rows (gridheight 2) and takes all the spare space of the control
		// panel.
		controlPanel.add(
				imagePanel,
				new GridBagConstraints(1, 0, 1, 2, 1, 1, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0)
		);

		filesList = new FilesList();
		filesList.setToolTipText("resort via drag&drop or drop image files, image folders or a list file here, " +
				"drag files to copy to some folder, or use copy/paste");
		JScrollPane scrollPanel = new JScrollPane(filesList);
		splitPanel.add(scrollPanel);

		// Every drag out of and drop into the list goes through ListTransferHandler; INSERT mode
		// makes the drop location an insertion index between entries rather than an entry to
		// replace.
		filesList.setDragEnabled(true);
		filesList.setDropMode(DropMode.INSERT);
		filesList.setTransferHandler(new ListTransferHandler());
		filesList.addListSelectionListener(new FilesListSelectionHandler());
		filesList.addKeyListener(new KeyAdapter()
		{
			// Delete removes the selection, Ctrl+A and Ctrl+N select all or none, Ctrl+V,
			// Ctrl+Insert or Ctrl+Paste paste newline-separated paths, and Ctrl+C or Ctrl+Copy
			// copies the selected entries.
			public void keyPressed(KeyEvent ke)
			{
				int keyCode = ke.getKeyCode();

				if (keyCode == KeyEvent.VK_DELETE)
				{
					// After removal, the entry that now occupies the first removed index is
					// selected. For example, with {2,5} selected in 8 entries, 6 remain and index
					// 2 is selected, which was entry 3. If that index falls past the end, the
					// selection is cleared.
					int index = filesList.getSelectedIndex();
					if (index >= 0)
					{
						filesList.getFilesListModel().removeFiles(filesList.getSelectedIndices());
						if (index < filesList.getFilesListModel().getSize())
						{
							filesList.setSelectedIndex(index);
							updatePreview();
						}
						else
						{
							filesList.setSelectedIndices(new int[0]);
						}
					}
				}
				else if (ke.isControlDown() && keyCode == KeyEvent.VK_A)
				{
					int size = filesList.getFilesListModel().getSize();
					if (size == 0)
					{
						return;
					}
					filesList.setSelectionInterval(0, size - 1);
				}
				else if (ke.isControlDown() && keyCode == KeyEvent.VK_N)
				{
					filesList.setSelectedIndices(new int[0]);
				}
				else if (ke.isControlDown() && (keyCode == KeyEvent.VK_V || keyCode == KeyEvent.VK_INSERT || keyCode == KeyEvent.VK_PASTE))
				{
					try
					{
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

						// Exceptions, for example when the clipboard holds no text, are caught
						// below and end the paste.
						String s = (String) clipboard.getData(DataFlavor.stringFlavor);

						if (s == null)
						{
							return;
						}

						List<File> files = new ArrayList<File>();
						BufferedReader reader = new BufferedReader(new StringReader(s));
						String line;
						while ((line = reader.readLine()) != null)
						{
							File file = new File(line);
							// Lines that do not name an existing file with an image suffix are
							// skipped without notice.
							if (file.isFile() && imagesFilter.accept(file))
							{
								files.add(file);
							}
						}
						reader.close();

						// Inserts before the first selected entry, or at the end when nothing is
						// selected. For example, with selection {3,7}, three pasted files go to
						// 3..5 and become the new selection.
						int dropIndex = filesList.getModel().getSize();
						if (filesList.getSelectedIndices().length > 0)
						{
							dropIndex = filesList.getSelectedIndices()[0];
						}
						filesList.getFilesListModel().addFiles(files, dropIndex);
						filesList.setSelectionInterval(dropIndex, dropIndex + files.size() - 1);

					}
					catch (Exception e)
					{
					}
				}
				else if (ke.isControlDown() && (keyCode == KeyEvent.VK_C || keyCode == KeyEvent.VK_COPY))
				{
					try
					{
						if (filesList.getSelectedIndices().length == 0)
						{
							return;
						}
						Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						// ListTransferable offers the selection as path text, as a file list and
						// as the index array, so the receiver takes whichever flavor it supports.
						clipboard.setContents(new ListTransferable(filesList), null);
					}
					catch (Exception e)
					{
					}
				}
			}
		});

		// Sets the divider from the preferred sizes once both panes are in place.
		splitPanel.resetToPreferredSizes();
	}


	/**
	 * Previews only when exactly one entry is selected; with none or several, the preview is
	 * cleared with null.
	 */
	private void updatePreview()
	{
		if (filesList.getSelectedIndices().length == 1)
		{
			imagePanel.setImage(filesList.getFilesListModel().getFile(filesList.getSelectedIndex()));
		} else
		{
			imagePanel.setImage(null);
		}
	}

	// ======================================================================================

	private class PositiveIntegerFieldBindingDocument extends PlainDocument
	{
		/**
		 * A document that accepts an edit only if the resulting text, trimmed, is empty or parses
		 * as an int. It then pushes that value into instance through setter. Each of remove,
		 * replace and insertString builds the would-be text first and lets proceedTranfer decide
		 * before the document changes.
		 */
		private Object instance;
		private Method setter;

		/**
		 * Looks up a public one-argument setter by name, first with an int parameter, then with
		 * Integer; if neither exists, construction fails with a RuntimeException.
		 */
		public PositiveIntegerFieldBindingDocument(Object instance, String setter)
		{
			this.instance = instance;
			try
			{
				this.setter = instance.getClass().getMethod(setter, int.class);
			}
			catch (Exception e)
			{
				try
				{
					this.setter = instance.getClass().getMethod(setter, Integer.class);
				}
				catch (Exception e2)
				{
					throw new RuntimeException(e2);
				}
			}
		}


		@Override
		public void remove(int offs, int len) throws BadLocationException
		{
			try
			{
				// Rebuilds the text as it would read after the deletion; for example, "15" with
				// offs 1 and len 1 yields "1", which is stored before the document shrinks.
				int length = super.getLength();
				StringBuilder sb = new StringBuilder(super.getText(0, length));
				sb.replace(offs, offs + len, "");

				if (proceedTranfer(sb.toString().trim()))
				{
					super.remove(offs, len);
				}
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}


		@Override
		public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException
		{
			try
			{
				StringBuilder sb = new StringBuilder(super.getText(0, super.getLength()));
				// Only the replaced range is applied here. AbstractDocument.replace performs the
				// change through remove and insertString, both overridden in this class, so the
				// inserted text is checked again there.
				sb.replace(offset, offset + length, "");

				if (proceedTranfer(sb.toString().trim()))
				{
					super.replace(offset, length, text, attrs);
				}
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}


		@Override
		public void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException
		{
			try
			{
				int length = super.getLength();
				StringBuilder sb = new StringBuilder(super.getText(0, length));
				// Candidate text with the insertion applied; for example, typing "a" after "12"
				// gives "12a", which fails to parse, so the field keeps "12".
				sb.insert(offs, text);

				if (proceedTranfer(sb.toString().trim()))
				{
					super.insertString(offs, text, attrs);
				}
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}

		}


		/**
		 * Empty text counts as 0, so the field can be cleared while typing. Text that is not an
		 * int, including a value too large for int such as "99999999999", returns false and the
		 * edit is dropped. A setter that throws also returns false.
		 */
		private boolean proceedTranfer(String text)
		{
			try
			{
				int value;
				if (text.length() == 0)
				{
					value = 0;
				}
				else
				{
					value = Integer.parseInt(text);
				}
				// The int is boxed for invoke, which suits a setter found with either the int or
				// the Integer parameter type.
				setter.invoke(instance, value);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			catch (Exception e)
			{
				return false;
			}
		}
	}

	// ==============================================================================================
	// Event handlers
	// ==============================================================================================

	private class FilesListSelectionHandler implements ListSelectionListener
	{
		/**
		 * Skips the intermediate events of a mouse-drag selection and updates the preview once the
		 * selection settles.
		 */
		public void valueChanged(ListSelectionEvent le)
		{
			if (le.getValueIsAdjusting())
			{
				return;
			}
			updatePreview();
		}
	}


	private class ButtonListener implements ActionListener
	{
		private SlideShow instance;

		public ButtonListener(SlideShow instance)
		{
			this.instance = instance;
		}

		/**
		 * One listener serves every button; the branches below compare the event source by
		 * identity.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			Object source = ae.getSource();

			if (source == startSlidshowButton)
			{
				try
				{
					List<File> files;
					// With no selection the whole list plays; otherwise only the selected entries
					// play, in list order, because the indexes are sorted first.
					if (filesList.getSelectedIndices().length == 0)
					{
						files = filesList.getFilesListModel().getFiles();
					}
					else
					{
						int[] indexes = filesList.getSelectedIndices();
						Arrays.sort(indexes);
						files = new ArrayList<File>(indexes.length);
						for (int index : indexes)
						{
							files.add(filesList.getFilesListModel().getFile(index));
						}
					}

					renderer.setFiles(files);

					// Locked before the frame is built; if any step in this try throws, the catch
					// unlocks again through releaseScreen.
					lockForSlideshow();

					GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
					GraphicsDevice[] devices = environment.getScreenDevices();

					// The index was clamped in createSettingsPanel and is afterwards only set from
					// the combo, whose entries match the devices found at startup.
					GraphicsDevice device = devices[settings.getScreenIndex()];

					GraphicsConfiguration configuration = device.getDefaultConfiguration();

					// Receives this window, which implements ICallback, together with the renderer
					// that already holds the chosen files.
					currentFullScreenFrame =
							new FullScreenFrame(configuration, renderer, instance, filesList);

					currentFullScreenFrame.setVisible(true);

				}
				catch (Exception e2)
				{
					e2.printStackTrace();
					releaseScreen();
				}
			}
			else if (source == stopSlidshowButton)
			{
				// Does nothing when no show is running; otherwise it closes the frame and restores
				// the controls directly.
				if (currentFullScreenFrame != null)
				{
					if (currentFullScreenFrame != null)
					{
						currentFullScreenFrame.close();
					}
					releaseScreen();
				}

			}
			else if (source == aboutButton)
			{
				JOptionPane.showMessageDialog(
						instance,
						"<html><center><b><i>Slide Show<i></b></center><br>" +
							"<center>version 1.1</center><br>" +
							"<center>by Alex Example</center><br></html>");
			}
			else if (source == helpButton)
			{
				HelpDialog.show(instance);
			}
			else if (source == exitButton)
			{
				System.exit(0);
			}
			else if (source == addFilesButton)
			{
				JFileChooser chooser = new JFileChooser();

				//Create a new image previews panel.
				ImagePreviewPanel preview = new ImagePreviewPanel();
				JCheckBox recursiveScanCheck = new JCheckBox("Recursive Scan", false);

				JPanel accessoryPanel = new JPanel(new GridBagLayout());
				accessoryPanel.add(
						preview,
						new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0)
				);

				accessoryPanel.add(
						recursiveScanCheck,
						new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST,
								GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0)
				);


				chooser.setAccessory(accessoryPanel);
				chooser.addPropertyChangeListener(preview);

				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.setMultiSelectionEnabled(true);
				chooser.setAcceptAllFileFilterUsed(false);

				// Add a file filters.
				FileFilter filter = imagesFilter;
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);

				// adjust current directory
				if (lastFolder != null)
				{
					chooser.setCurrentDirectory(lastFolder);
				}

				// handle result
				int result = chooser.showOpenDialog(instance);

				// store current directory
				lastFolder = chooser.getCurrentDirectory();

				if (result == JFileChooser.APPROVE_OPTION)
				{
					// The default insertion point is the end. With a selection, new files go right
					// after the highest selected entry; for example, selection {1,4} inserts at 5.
					int index = filesList.getFilesListModel().getSize();
					if (
							filesList.getSelectedIndices() != null &&
							filesList.getSelectedIndices().length > 0
					)
					{
						index = 0;
						for (int i : filesList.getSelectedIndices())
						{
							index = Math.max(index, i + 1);
						}
					}

					// Folders contribute their image files, and those of subfolders when Recursive
					// Scan is ticked; plain files must pass the image filter.
					File[] selection = chooser.getSelectedFiles();

					List<File> files = new ArrayList<File>();

					for (File file : selection)
					{
						if (file.isDirectory())
						{
							proceedDir(file, files, recursiveScanCheck.isSelected());
						}
						else if (imagesFilter.accept(file))
						{
							files.add(file);
						}
					}

					filesList.getFilesListModel().addFiles(files, index);
				}
			}
			else if (source == removeFilesButton)
			{
				int index = filesList.getSelectedIndex();
				if (index >= 0)
				{
					filesList.getFilesListModel().removeFiles(filesList.getSelectedIndices());
					if (index < filesList.getFilesListModel().getSize())
					{
						filesList.setSelectedIndex(index);
						updatePreview();
					}
					else
					{
						filesList.setSelectedIndices(new int[0]);
					}
				}
			}
			else if (source == clearFilesButton)
			{
				filesList.getFilesListModel().clear();
			}
			else if (source == selectAllButton)
			{
				if (filesList.getModel().getSize() > 0)
				{
					filesList.setSelectionInterval(0, filesList.getModel().getSize() - 1);
				}
			}
			else if (source == selectNoneButton)
			{
				filesList.clearSelection();
			}
			else if (source == storeFilesButton)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);

				FileFilter filter = listFilter;
				chooser.addChoosableFileFilter(filter);

				// adjust current directory
				if (lastFolder != null)
				{
					chooser.setCurrentDirectory(lastFolder);
				}

				// handle result
				int result = chooser.showSaveDialog(instance);
				// store current directory
				lastFolder = chooser.getCurrentDirectory();
				if (result == JFileChooser.APPROVE_OPTION)
				{
					File file = chooser.getSelectedFile();
					// The suffix test ignores case, so "list.SLIDESHOW" is kept as is, while
					// "list" becomes "list.slideshow" in the same folder.
					if (!file.getName().toLowerCase().endsWith("." + SUFFIX_LIST))
					{
						file = new File(file.getAbsolutePath() + "." + SUFFIX_LIST);
					}
					if (file.exists())
					{
						// Any result other than the first option, "Yes", cancels the save; closing
						// the dialog also cancels.
						if (
								JOptionPane.showOptionDialog(
										instance, "The file exists. Overwrite?",
										"File exists", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
										null, new String[] {"Yes", "No"}, "No"
								) != 0
						)
						{
							return;
						}
					}

					try
					{
						new FilesListDao().writeFilesList(filesList.getFilesListModel().getFiles(), file);
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
						JOptionPane.showMessageDialog(instance, "An error ocurred.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			else if (source == loadFilesButton)
			{
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);

				chooser.addChoosableFileFilter(listFilter);

				// adjust current directory
				if (lastFolder != null)
				{
					chooser.setCurrentDirectory(lastFolder);
				}

				// handle result
				int result = chooser.showOpenDialog(instance);
				// store current directory
				lastFolder = chooser.getCurrentDirectory();
				if (result == JFileChooser.APPROVE_OPTION)
				{
					try
					{
						// The file is read before the list is cleared, so a read error leaves the
						// current list untouched and only shows the message.
						List<File> files = new FilesListDao().readFilesList(chooser.getSelectedFile());
						filesList.getFilesListModel().clear();
						filesList.getFilesListModel().addFiles(files, 0);
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
						JOptionPane.showMessageDialog(instance, "An error ocurred.", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
			else if (source == backgroundButton)
			{
				// A cancelled dialog returns null, which leaves the colour and the icon unchanged.
				Color color = JColorChooser.showDialog(instance, "Background", settings.getBackgroundColor());
				if (color != null)
				{
					settings.setBackgroundColor(color);
					backgroundButton.setIcon(new ColorIcon(color));
				}
			}
			else if (source == shuffleButton)
			{
				// The selection is cleared first because the entries change position.
				filesList.clearSelection();
				Collections.shuffle(filesList.getFilesListModel().getFiles());
				filesList.updateUI();
			}
		}
	}


	/**
	 * Appends the image files of dir to files. With recursive set, subfolders are descended before
	 * the folder's own files are added, so nested images come first. listFiles gives null for a
	 * folder that cannot be read, which ends that branch.
	 */
	private void proceedDir(File dir, List<File> files, boolean recursive)
	{
		File[] subfiles = dir.listFiles();

		// unreadable directory
		if (subfiles == null)
		{
			return;
		}

		if (recursive)
		{
			for (File subfile : subfiles)
			{
				if (subfile.isDirectory())
				{
					proceedDir(subfile, files, recursive);
				}
			}
		}

		for (File subfile : subfiles)
		{
			if (subfile.isFile() && imagesFilter.accept(subfile))
			{
				files.add(subfile);
			}
		}
	}


	/**
	 * Maps combo selections back into settings; the scaling and transition mappings depend on the
	 * combo entries being in enum ordinal order.
	 */
	private class ComboBoxListener implements ActionListener
	{
		private SlideShow instance;

		public ComboBoxListener(SlideShow instance)
		{
			this.instance = instance;
		}

		public void actionPerformed(ActionEvent ae)
		{
			// Only combo-box events are handled, so the cast below cannot fail.
			if (ae.getSource() == null || !(ae.getSource() instanceof JComboBox))
			{
				return;
			}

			JComboBox source = (JComboBox) ae.getSource();

			if (source == scalingModeComboBox)
			{
				settings.setScalingType(ScalingType.values()[source.getSelectedIndex()]);
			}
			else if (source == transitionModeComboBox)
			{
				settings.setTransitionType(TransitionType.values()[source.getSelectedIndex()]);
			}
			else if (source == screenComboBox)
			{
				settings.setScreenIndex(source.getSelectedIndex());
			}
		}
	}

	// ======================================================================================

	public class FilesList extends JList
	{
		/**
		 * One model per list; every edit in this window goes through getFilesListModel rather than
		 * through JList's own model API.
		 */
		private FilesListModel filesListModel = new FilesListModel();

		public FilesList()
		{
			super();
			setModel(filesListModel);
		}

		public FilesListModel getFilesListModel()
		{
			return filesListModel;
		}
	}

	// ======================================================================================

	private final class ListTransferHandler extends TransferHandler
	{
		@Override
		public boolean canImport(TransferSupport support)
		{
			// While a show runs, nothing can be dropped onto the list.
			if (currentFullScreenFrame != null)
			{
				return false;
			}

			// An external file drop needs COPY or LINK among the source's actions. A drag from
			// this list carries the custom flavor and is accepted before this test.
			boolean copy = (COPY & support.getSourceDropActions()) == COPY;
			boolean link = (LINK & support.getSourceDropActions()) == LINK;

			if (support.isDataFlavorSupported(CUSTOM_DATAFLAVOR))
			{
				return true;
			}

			if (!(copy || link) || !support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				return false;
			}

			return true;
		}


		@Override
		public int getSourceActions(JComponent c)
		{
			// Drags out of the list offer only COPY; a move inside the list is carried out
			// entirely by importData.
			return COPY;
		}


		@Override
		protected Transferable createTransferable(JComponent c)
		{
			if (c instanceof FilesList)
			{
				// The transferable is built from the list's current selection.
				return new ListTransferable((FilesList) c);
			}
			return null;
		}


		@Override
		public boolean importData(TransferSupport support)
		{
			// Move inside the list: the moved entries are taken out and reinserted at the drop
			// position, corrected for the removals.
			if (support.isDataFlavorSupported(CUSTOM_DATAFLAVOR))
			{
				int[] indexes;
				try
				{
					indexes = (int[]) support.getTransferable().getTransferData(CUSTOM_DATAFLAVOR);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}

				Arrays.sort(indexes);

				List<File> files = new ArrayList<File>(indexes.length);

				// For example, moving {1,2} to drop index 4 in [A,B,C,D,E] counts both as lying
				// above the drop point, so the offset is 2. After removal [A,D,E] remains, and
				// inserting at 2 gives [A,D,B,C,E], the gap the user pointed at between D and E.
				int dropIndex = ((JList.DropLocation) support.getDropLocation()).getIndex();
				int offset = 0;
				for (int index : indexes)
				{
					files.add(filesList.getFilesListModel().getFile(index));
					// moved entries above the drop position shift it up once removed
					if (dropIndex > index)
					{
						offset++;
					}
				}

				dropIndex -= offset;

				filesList.setSelectedIndices(new int[0]);

				// Removal happens before insertion, which is why dropIndex was reduced by the
				// count of moved entries above it.
				filesList.getFilesListModel().removeFiles(indexes);

				filesList.getFilesListModel().addFiles(files, dropIndex);

				// Reselects the moved entries at their new, contiguous positions.
				int[] selection = new int[files.size()];

				for (int i = 0; i < selection.length; i++)
				{
					selection[i] = i + dropIndex;
				}

				filesList.setSelectedIndices(selection);

				return true;

			}
			else if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			{
				try
				{
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

					// A single dropped list file is read and its entries inserted. Anything else
					// is taken as images and folders, and folders are scanned one level deep only,
					// with no recursive option.
					if (files.size() != 1 || !files.get(0).isFile() || !listFilter.accept(files.get(0)))
					{
						List<File> files2 = new ArrayList<File>();
						for (File file : files)
						{
							if (file.isDirectory())
							{
								for (File file2 : file.listFiles())
								{
									if (file2.isFile() && imagesFilter.accept(file2))
									{
										files2.add(file2);
									}
								}
							}
							else if (file.isFile() && imagesFilter.accept(file))
							{
								files2.add(file);
							}
						}

						// If nothing usable was dropped, control falls through to return false and
						// the list is unchanged.
						if (files2.size() > 0)
						{
							int dropIndex = ((JList.DropLocation) support.getDropLocation()).getIndex();

							filesList.getFilesListModel().addFiles(files2, dropIndex);
							filesList.clearSelection();
							// The inserted files become the selection; for example, three files
							// dropped at 5 select 5 to 7.
							filesList.setSelectionInterval(dropIndex, dropIndex + files2.size() - 1);
							return true;
						}
					}
					else
					{
						try
						{
							// Entries from the list file are inserted at the drop position; the
							// current list is not replaced, unlike with the Load button.
							List<File> files2 = new FilesListDao().readFilesList(files.get(0));

							int dropIndex = ((JList.DropLocation) support.getDropLocation()).getIndex();

							filesList.getFilesListModel().addFiles(files2, dropIndex);
							filesList.clearSelection();
							filesList.setSelectionInterval(dropIndex, dropIndex + files2.size() - 1);
							return true;
						}
						catch (Exception e2)
						{
							e2.printStackTrace();
							JOptionPane.showMessageDialog(
									getContentPane(), "An error occurred during loading the list.",
									"Error", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}

			return false;
		}

	}


	// =====================================================================================

	private class ListTransferable implements Transferable
	{
		/**
		 * The flavors offered to a drop target; the custom index flavor lets this same list
		 * recognise its own drag.
		 */
		private DataFlavor[] supportedDataFlavors =
				new DataFlavor[] {DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor, CUSTOM_DATAFLAVOR};

		private String text;
		private List<File> files;
		private int[] indexes;

		/**
		 * Captures the selection when created, so later list edits do not change what is
		 * transferred. The indexes are sorted so that text lines, files and indexes follow list
		 * order; a selection of {4,1} yields entry 1 first.
		 */
		public ListTransferable(FilesList list)
		{
			indexes = list.getSelectedIndices();
			Arrays.sort(indexes);
			files = new ArrayList<File>(indexes.length);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < indexes.length; i++)
			{
				if (i > 0)
				{
					sb.append("\n");
				}
				int index = indexes[i];
				File file = list.getFilesListModel().getFile(index);
				sb.append(file.getAbsolutePath());
				files.add(file);
			}
			// Absolute paths, one per line with no trailing newline, in the same format the paste
			// handler splits line by line.
			text = sb.toString();
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			if (flavor.equals(DataFlavor.stringFlavor))
			{
				return text;
			}
			else if (flavor.equals(DataFlavor.javaFileListFlavor))
			{
				return files;
			}
			else if (flavor.equals(CUSTOM_DATAFLAVOR))
			{
				return indexes;
			}

			// Any flavor other than the three offered ones is rejected.
			throw new UnsupportedFlavorException(flavor);
		}


		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return supportedDataFlavors;
		}


		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			for (DataFlavor dataFlavor : supportedDataFlavors)
			{
				if (dataFlavor.equals(flavor))
				{
					return true;
				}
			}
			return false;
		}
	}

	// ======================================================================================

	public static void main(String[] args)
	{
		// Forces English for Swing dialog and chooser texts, matching the window's own labels.
		Locale.setDefault(Locale.ENGLISH);
		JComponent.setDefaultLocale(Locale.ENGLISH);

		SlideShow mainFrame = new SlideShow();

		int w = 640;
		int h = 550;

		Rectangle maxBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Centres a 640x550 window in the usable screen area; for example, a 1920x1040 area at
		// (0,0) gives x = 640 and y = 245.
		int x = maxBounds.x + (maxBounds.width - w) / 2;
		int y = maxBounds.y + (maxBounds.height - h) / 2;

		mainFrame.setBounds(x, y, w, h);

		// Closing the window ends the program, just like the Exit button.
		mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		mainFrame.setVisible(true);
	}

}
