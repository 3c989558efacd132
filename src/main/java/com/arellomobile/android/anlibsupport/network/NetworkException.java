/*
 * Checked base for request failures; ServerApiException extends it, so one catch covers both
 * transport and response errors.
 */
package com.arellomobile.android.anlibsupport.network;

public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public NetworkException(String message) {
		super(message);
	}
	
	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
