/*
 * Previews the file picked in a file chooser: as that chooser's property listener, it reacts to
 * selection changes only and passes the file to the inherited setImage.
 */
package de.dv.slideshow;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Vorschau der im JFileChooser gewählten Bilddatei.
 */
@SuppressWarnings("serial")
public class ImagePreviewPanel extends ImagePanel implements PropertyChangeListener {

	public ImagePreviewPanel() {
		setPreferredSize(new Dimension(150, 150));
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
			return;
		}
		File file = (File)e.getNewValue();
		try {
			// Directories and cleared selections become null, as does any file whose loading
			// throws SlideShowException.
			setImage(file != null && file.isFile() ? file : null);
		}
		catch (SlideShowException ex) {
			setImage(null);
		}
	}
}
