// Stand-in for a network library no registry serves: performs a ServerRequest over HttpURLConnection.
package com.arellomobile.android.libs.network.utils;

import com.arellomobile.android.libs.network.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BasicServerApiImpl {

	private final String baseUrl;

	/** baseUrl prefixes each request's URL; null takes the request's URL as it is. */
	public BasicServerApiImpl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** Sends the request with the given headers (null: none) and returns what the request reads from the body. */
	public <T> T processRequest(ServerRequest<T> request, Map<String, String> headers)
			throws NetworkException, ServerApiException {
		String url = baseUrl == null ? request.getUrl() : baseUrl + request.getUrl();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(request.getMethod() == ServerRequest.POST ? "POST" : "GET");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ServerApiException("HTTP " + status + " from " + url);
			}
			try (InputStream in = connection.getInputStream()) {
				return request.processRequest(in);
			}
		} catch (IOException e) {
			throw new NetworkException(e);
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
