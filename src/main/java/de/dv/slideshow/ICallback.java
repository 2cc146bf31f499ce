/*
 * Single-method callback that receives the object reporting an event, such as a closing frame.
 */
package de.dv.slideshow;

/**
 * Einfaches Callback.
 */
public interface ICallback {
	
	void callback(Object source);
}
