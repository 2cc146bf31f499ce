package de.dv.slideshow.settings;

/**
 * Übergangseffekt zwischen zwei Bildern.
 */
public enum TransitionType {

	BLEND_OVER,
	FADE_IN_OUT
}
