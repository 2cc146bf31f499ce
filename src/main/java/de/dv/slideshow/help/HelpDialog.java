/*
 * Non-modal help window that shows the classpath resource help.html read-only in an HTML editor
 * pane, with a Close button, placed over the right half of the usable screen. The constructor
 * packs, positions and shows the dialog itself. The static instance lets show replace any open
 * dialog with a fresh one. The window's close request, the Close button and close all dispose the
 * dialog and clear that reference.
 */
package de.dv.slideshow.help;

import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Dialog für Hilfetext in der Datei help.html.
 */
@SuppressWarnings("serial")
public class HelpDialog extends JDialog {

	private static HelpDialog instance;

	public HelpDialog(JFrame parent) {
		super(parent, "Slide Show Help", false);
		// Closing is routed through the listener so the static reference is cleared along with
		// dispose.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public synchronized void windowClosing(WindowEvent e) {
				dispose();
				instance = null;
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		JEditorPane editorPane;
		// Any failure to build the pane is printed and rethrown unchecked, so no dialog appears.
		try {
			editorPane = new JEditorPane(ClassLoader.getSystemClassLoader()
					.getResource("de/dv/slideshow/help/help.html"));
			editorPane.setContentType("text/html");
			editorPane.setEditable(false);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		getContentPane().add(new JScrollPane(editorPane), new GridBagConstraints(0, 0, 1, 1,
			1, 1, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

		JButton button = new JButton("Close");
		getContentPane().add(button, new GridBagConstraints(0, 1, 1, 1,
			1, 0, GridBagConstraints.SOUTH,
			GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		pack();

		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment
		.getLocalGraphicsEnvironment();
		// Width is halved and x is set to that half. Bounds (0,0,1920,1040) become
		// (960,0,960,1040).
		Rectangle r = graphicsEnvironment.getMaximumWindowBounds();
		r.width = r.width / 2;
		r.x = r.width;
		setBounds(r);
		setVisible(true);
	}

	public void close() {
		dispose();
		instance = null;
	}

	public static void show(JFrame parent) {
		// An open dialog is disposed first, so at most one help window from show exists.
		if (instance != null) {
			instance.close();
		}

		instance = new HelpDialog(parent);
	}

}
