/*
 * Checked exception carrying only a message, with no constructor for a cause.
 */
package com.arellomobile.android.anlibsupport.json;

public class InvalidItemException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public InvalidItemException(String message) {
		super(message);
	}
}
