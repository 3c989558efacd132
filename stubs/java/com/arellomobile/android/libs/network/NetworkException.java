// Stand-in for a network library no registry serves: a request that failed on the wire.
package com.arellomobile.android.libs.network;

public class NetworkException extends Exception {

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
