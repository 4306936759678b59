/*
 * Checked exception that the SDK throws in place of the IOException or JSONException it hit,
 * keeping that exception as its cause.
 */
package com.lansafen.sdk;

/**
 * Thrown when the server cannot be reached or gives an answer that cannot be read.
 */
public class PiluException extends Exception {

	public PiluException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
