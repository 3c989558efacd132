// Stand-in for a network library no registry serves: one request, its URL and method, and how its answer is read.
package com.arellomobile.android.libs.network.utils;

import java.io.IOException;
import java.io.InputStream;

public abstract class ServerRequest<T> {

	public static final int GET = 0;
	public static final int POST = 1;

	private final String url;
	private final int method;

	public ServerRequest(String url, int method) {
		this.url = url;
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	/** Reads the body of a successful (200) answer. */
	public abstract T processRequest(InputStream inputStream) throws ServerApiException, IOException;
}
