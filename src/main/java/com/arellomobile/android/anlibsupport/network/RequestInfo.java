/*
 * HTTP verbs whose names AbsJsonRequest passes straight to setRequestMethod.
 */
package com.arellomobile.android.anlibsupport.network;

public class RequestInfo {
	
	public enum Method {
		GET, POST, PUT, DELETE
	}
}
