// Stand-in for a network library no registry serves: the server answered, but not with success.
package com.arellomobile.android.libs.network.utils;

public class ServerApiException extends Exception {

	public ServerApiException(String message) {
		super(message);
	}
}
