/*
 * Performs one blocking HTTP call, buffers the whole body as UTF-8 text, parses it, and passes it
 * to the readJson overload matching its top-level type. The method defaults to GET; the url must
 * be set, normally in onPrepareRequest, before the connection opens.
 */
package com.arellomobile.android.anlibsupport.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HTTP request whose JSON body (object or array) is read into a T.
 */
public abstract class AbsJsonRequest<T> {
	
	private String mUrl;
	private RequestInfo.Method mMethod = RequestInfo.Method.GET;
	
	protected void setUrl(String url) {
		mUrl = url;
	}
	
	protected void setMethod(RequestInfo.Method method) {
		mMethod = method;
	}
	
	/**
	 * Called first by performRequest: set the url and method here.
	 */
	protected void onPrepareRequest() {
	}
	
	protected abstract T readJson(JSONObject response) throws ServerApiException, JSONException;
	
	protected abstract T readJson(JSONArray response) throws ServerApiException, JSONException;
	
	public T performRequest() throws NetworkException {
		onPrepareRequest();
		String body;
		try {
			// Any IOException, including one getInputStream throws for an HTTP error status,
			// becomes a NetworkException naming the url.
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			try {
				connection.setRequestMethod(mMethod.name());
				InputStream in = connection.getInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					body = out.toString("UTF-8");
				} finally {
					// Closing the stream and disconnecting sit in finally blocks, so they run even
					// when reading fails.
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new NetworkException("Request failed: " + mUrl, e);
		}
		try {
			// Only the first JSON value is parsed; an empty or malformed body, or a top-level
			// string or number, ends as a ServerApiException.
			Object json = new JSONTokener(body).nextValue();
			if (json instanceof JSONObject) {
				return readJson((JSONObject) json);
			}
			if (json instanceof JSONArray) {
				return readJson((JSONArray) json);
			}
			throw new ServerApiException("Response is not a JSON object or array");
		} catch (JSONException e) {
			throw new ServerApiException("Could not read response", e);
		}
	}
}
