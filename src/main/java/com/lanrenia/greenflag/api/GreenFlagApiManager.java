/*
 * Singleton client that makes HTTP GET calls to the Green Flag web services. Each call builds its
 * URL from HOST_URL, a service path, the device id and query parameters. It runs the request on a
 * new DefaultHttpClient, throws HttpResponseException for any status other than 200, and reads the
 * body line by line. Traffic alerts go through processRequest, which polls a TrafficAlertsCallback
 * so the work can be abandoned midway. Settings and the video link are parsed from JSON, with JSON
 * errors rethrown as IOException. Registration and reminder calls only log the server response.
 */
package com.lanrenia.greenflag.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lanrenia.greenflag.data.AppSettings;
import com.lanrenia.greenflag.data.TrafficAlertItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GreenFlagApiManager {
	
	/**
	 * The base URL comes from the system property "greenflag.apiUrl" if it is set. Service paths
	 * are appended with no leading slash, so the value must end in "/".
	 */
	public static final String HOST_URL = System.getProperty("greenflag.apiUrl", "http://api.example/");
	
	/**
	 * Each service path ends in "/", so the device id follows it directly.
	 */
	private static final String REMINDER_SERVICE = "ReminderService.svc/";
	private static final String TRAFFIC_SERVICE = "TrafficService.svc/";
	private static final String REGISTRATION_SERVICE = "RegistrationService.svc/";
	private static final String SETTINGS_SERVICE = "SettingService.svc/";
	
	private GreenFlagApiManager() {
		
	}
	
	/**
	 * Synchronized on the singleton, so only one alert request runs at a time. Returns null if the
	 * callback reports cancellation before the request, between body lines, or before parsing. The
	 * top-level JSON value is cast to JSONArray, so an object body throws ClassCastException.
	 */
	public synchronized JSONArray processRequest(String url, TrafficAlertsCallback callback) throws IOException, JSONException {
		if (callback != null && callback.isCancelled())
			return null;

		Log.d(GreenFlagApiManager.class.toString(), "URL: " + url);

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = null;
			try {
				content = entity.getContent();
				// Without a charset, InputStreamReader decodes the body with the platform default.
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null) {
					if (callback != null && callback.isCancelled())
						return null;

					// Lines are joined without newlines, which does not affect JSON parsing.
					builder.append(line);
				}
			} finally {
				if (null != content) {
					content.close();
				}
			}
		} else {
			throw new HttpResponseException(statusCode, "Status Code = " + statusCode);
		}
		Log.d(GreenFlagApiManager.class.toString(), "Server Response: " + builder.toString());

		if (callback != null && callback.isCancelled())
			return null;

		JSONTokener tokener = new JSONTokener(builder.toString());
		return (JSONArray)tokener.nextValue();
	}

	/**
	 * Holder idiom: INSTANCE is created when getInstance first loads this class, and class
	 * initialisation runs only once, so every caller gets the same object.
	 */
	static private class GreenFlagApiManagerHolder {
		private static final GreenFlagApiManager INSTANCE = new GreenFlagApiManager();
	}
	
	public static GreenFlagApiManager getInstance() {
		return GreenFlagApiManagerHolder.INSTANCE;
	}

	/**
	 * Returns null when the request fails with IOException. Returns an empty list when the request
	 * was cancelled or gave no array, and a partial list if cancelled during parsing.
	 * JSONException from reading items is passed to the caller.
	 */
	public List<TrafficAlertItem> getTrafficAlerts(Context c, double latitude, double longitude, double radius, String deviceID,
			TrafficAlertsCallback callback) throws JSONException {
		
		String url = HOST_URL + TRAFFIC_SERVICE + deviceID + "/gettrafficincidentsplatform/json?";
		
	    List <NameValuePair> nvps = new LinkedList<NameValuePair>();
	    nvps.add(new BasicNameValuePair("location",	String.valueOf(latitude) + "," + String.valueOf(longitude)));
	    // The radius is rounded up to a whole number, so 2.1 is sent as 3.
	    nvps.add(new BasicNameValuePair("range", String.valueOf((int)Math.ceil(radius))));
	    nvps.add(new BasicNameValuePair("take", String.valueOf(200)));
	    nvps.add(new BasicNameValuePair("platform", "android"));
			    
	    URLEncodedUtils.format(nvps, "UTF-8");
	    // The query is joined by hand: latitude 51.5, longitude -0.12 and radius 2.1 give
	    // "location=51.5,-0.12&range=3&take=200&platform=android".
	    String paramString = "location="+String.valueOf(latitude) + "," + String.valueOf(longitude) +
	    			 "&range=" + String.valueOf((int)Math.ceil(radius));
	    paramString = paramString +	"&take=" + String.valueOf(200) + "&platform=android";
	    
	    url = url + paramString;

	    JSONArray json = null;
	    try {
			json = processRequest(url, callback);
		} catch (IOException e) {
			e.printStackTrace();
			// a failed request is no result, not an area without incidents
			return null;
		}
	    List<TrafficAlertItem> trafficAlerts = new ArrayList<TrafficAlertItem>();
	    // Cancellation after the request gives an empty list, not null; a null result from
	    // processRequest also ends here.
	    if (callback == null || !callback.isCancelled()) {
	    	if (json != null) {
	    		for (int i = 0; i < json.length(); i++) {
	    			if (callback != null && callback.isCancelled())
	    				break;
	    			JSONObject o = (JSONObject)json.get(i);
	    			TrafficAlertItem trafficAlertItem = TrafficAlertItem.createNewItem(o);
	    			trafficAlerts.add(trafficAlertItem);
	    		}
	    	}
	    }

	    return trafficAlerts;
	}

	/**
	 * The token is URL-encoded into the query. Only status 200 counts as success, and the body is
	 * read only to be logged.
	 */
	public void registerDevice(String deviceID, String pushNotifiationToken)
			throws ClientProtocolException, IOException
	{
		String url = HOST_URL + REGISTRATION_SERVICE + deviceID + "/registerdevice?";
		
	    List <NameValuePair> nvps = new LinkedList<NameValuePair>();
	    nvps.add(new BasicNameValuePair("deviceToken", pushNotifiationToken));
	    
	    String paramString = URLEncodedUtils.format(nvps, "UTF-8");
	    url = url + paramString;
	    
		Log.d(GreenFlagApiManager.class.toString(), "URL: " + url);

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} else {
			throw new HttpResponseException(statusCode, "Status Code = " + statusCode);
		}
		Log.d(GreenFlagApiManager.class.toString(), "Server Response: " + builder.toString());
	}

	public void addReminder(String deviceID, String pushNotifiationToken, String regNo, Date dueDate, Date reminderDate)
			throws ClientProtocolException, IOException
	{
		
		// The registration number is lowercased and percent-encoded as a path segment. The device
		// id and token are inserted as given.
		String url = HOST_URL + REMINDER_SERVICE + deviceID + "/addreminderplatform/" + pushNotifiationToken + "/" + Uri.encode(regNo.toLowerCase()) + "?";
		
		// Dates are sent to the day in the default time zone; the time of day is dropped.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");		
	    List <NameValuePair> nvps = new LinkedList<NameValuePair>();
	    nvps.add(new BasicNameValuePair("duedate", format.format(dueDate)));
	    nvps.add(new BasicNameValuePair("reminderDate", format.format(reminderDate)));
	    nvps.add(new BasicNameValuePair("platform", "android"));
	    
	    String paramString = URLEncodedUtils.format(nvps, "UTF-8");
	    url = url + paramString;
	    
		Log.d(GreenFlagApiManager.class.toString(), "URL: " + url);

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} else {
			throw new HttpResponseException(statusCode, "Status Code = " + statusCode);
		}
		Log.d(GreenFlagApiManager.class.toString(), "Server Response: " + builder.toString());		
	}

	public void deleteReminder(String deviceID, String pushNotifiationToken, String regNo)
			throws ClientProtocolException, IOException
	{
		// Builds the same lowercased, encoded path key as addReminder, so it addresses the
		// reminder that call created. This URL has no query string.
		String url = HOST_URL + REMINDER_SERVICE + deviceID + "/deletereminder/" + pushNotifiationToken + "/" + Uri.encode(regNo.toLowerCase());
		Log.d(GreenFlagApiManager.class.toString(), "URL: " + url);

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} else {
			throw new HttpResponseException(statusCode, "Status Code = " + statusCode);
		}
		Log.d(GreenFlagApiManager.class.toString(), "Server Response: " + builder.toString());		
	}

	/**
	 * The body must be a JSON array. Parse errors and AppSettings.createNew errors are rethrown as
	 * IOException, so callers handle a single exception type.
	 */
	public AppSettings getAppSettings(String deviceId)
			throws ClientProtocolException, IOException {

		String url = HOST_URL + SETTINGS_SERVICE + deviceId + "/getsettingsplatform/json?";
		
	    List <NameValuePair> nvps = new LinkedList<NameValuePair>();
	    nvps.add(new BasicNameValuePair("platform", "android"));
	    
	    String paramString = URLEncodedUtils.format(nvps, "UTF-8");	    
	    url = url + paramString;
		Log.d(GreenFlagApiManager.class.toString(), "URL: " + url);

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} else {
			throw new HttpResponseException(statusCode, "Status Code = " + statusCode);
		}
		Log.d(GreenFlagApiManager.class.toString(), "Server Response: " + builder.toString());

		JSONArray json = null;
		
		try {
			json = new JSONArray(builder.toString());
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
		
		try {
			return AppSettings.createNew(json);
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
	/**
	 * Fetches a fixed resource under HOST_URL with no device id. The body must be a JSON object,
	 * and the method returns null when it has no "youtubelink" key.
	 */
	public String getYoutubeLink() throws ClientProtocolException, IOException
	{

		String url = HOST_URL + "youtubelink.htm";

		Log.d(GreenFlagApiManager.class.toString(), "URL: " + url);

		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = client.execute(httpGet);
		StatusLine statusLine = response.getStatusLine();
		int statusCode = statusLine.getStatusCode();
		if (statusCode == 200) {
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		} else {
			throw new HttpResponseException(statusCode, "Status Code = " + statusCode);
		}
		Log.d(GreenFlagApiManager.class.toString(), "Server Response: " + builder.toString());

		JSONObject json = null;
		
		try {
			json = new JSONObject(builder.toString());
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
		
		try {
			return ((json.has("youtubelink"))? json.getString("youtubelink"): null);
		} catch (JSONException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Polled by processRequest and getTrafficAlerts; returning true makes them stop and return
	 * null or a partial result.
	 */
	public interface TrafficAlertsCallback {
		boolean isCancelled();
	}
}
