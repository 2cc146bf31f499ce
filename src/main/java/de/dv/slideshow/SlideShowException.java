package de.dv.slideshow;

/**
 * Laufzeitfehler der Applikation
 */
public class SlideShowException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SlideShowException() {
		super();
	}

	public SlideShowException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception as the cause.
	 */
	public SlideShowException(String message, Throwable cause) {
		super(message, cause);
	}
}
