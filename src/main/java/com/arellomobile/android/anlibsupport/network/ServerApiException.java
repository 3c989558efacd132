package com.arellomobile.android.anlibsupport.network;

/**
 * The server answered, but not with what the request can read.
 */
public class ServerApiException extends NetworkException {
	private static final long serialVersionUID = 1L;
	
	public ServerApiException(String message) {
		super(message);
	}
	
	public ServerApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
