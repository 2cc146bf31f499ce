package de.dv.slideshow.settings;

/**
 * Skalierung der Bilder in der Anzeige.
 */
public enum ScalingType {

	MAXIMIZE,
	ORIGINAL,
	FILL_SCREEN
}
