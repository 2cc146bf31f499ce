/*
 * Holds the slideshow options as mutable fields with defaults, read and changed through plain
 * getters and setters.
 */
package de.dv.slideshow.settings;

import java.awt.Color;

/**
 * Einstellungen der Diashow.
 */
public class Settings {

	/** Anzeigedauer eines Bildes in Sekunden */
	private int imageDuration = 5;
	/** Dauer des Übergangs in Sekunden */
	private int transitionDuration = 2;
	/**
	 * Defaults are maximized scaling, blend-over transition, screen 0 and a black background,
	 * along with the 5 s per image and 2 s per transition above.
	 */
	private ScalingType scalingType = ScalingType.MAXIMIZE;
	private TransitionType transitionType = TransitionType.BLEND_OVER;
	private int screenIndex = 0;
	private Color backgroundColor = Color.BLACK;

	public int getImageDuration() {
		return imageDuration;
	}

	/**
	 * Stored as given with no range check, so zero or negative seconds pass through; every setter
	 * here likewise stores its value unchecked.
	 */
	public void setImageDuration(int imageDuration) {
		this.imageDuration = imageDuration;
	}

	public int getTransitionDuration() {
		return transitionDuration;
	}

	public void setTransitionDuration(int transitionDuration) {
		this.transitionDuration = transitionDuration;
	}

	public ScalingType getScalingType() {
		return scalingType;
	}

	public void setScalingType(ScalingType scalingType) {
		this.scalingType = scalingType;
	}

	public TransitionType getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(TransitionType transitionType) {
		this.transitionType = transitionType;
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public void setScreenIndex(int screenIndex) {
		this.screenIndex = screenIndex;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * A null color is accepted and replaces the black default.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
