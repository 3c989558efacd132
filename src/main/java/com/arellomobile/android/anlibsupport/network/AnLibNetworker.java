/*
 * Runs each request on the calling thread by delegating to the request's own performRequest, so
 * the call blocks until the response is read.
 */
package com.arellomobile.android.anlibsupport.network;

import android.content.Context;

/**
 * Performs requests for the application.
 */
public class AnLibNetworker {
	
	private final Context mContext;
	
	public AnLibNetworker(Context context) {
		mContext = context;
	}
	
	public <T> T performRequest(AbsJsonRequest<T> request) throws NetworkException {
		return request.performRequest();
	}
}
