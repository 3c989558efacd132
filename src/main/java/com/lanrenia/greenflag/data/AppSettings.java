/*
 * Holds name/value string settings parsed from a JSON array of objects, such as tab URLs and phone
 * numbers. They are looked up with the key constants defined here.
 */
package com.lanrenia.greenflag.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
	
	public static final String COVER_URL = "CoverTabUrl";
	public static final String OFFERS_URL = "OffersTabUrl";
	public static final String ABOUT_URL = "AboutTabUrl";
	
	public static final String BUY_NOW_PHONE = "BuyNow";
	public static final String ASSIST_NOW_PHONE = "AssistNow";
	public static final String COVER_ASSISTANCE_PHONE = "CoverAssistance";
	public static final String COVER_UPGRADE_PHONE = "CoverUpgrade";
	public static final String RESCUE_ME_PHONE = "RescueMePhoneNumber";
	
	private Map<String, String> data = new HashMap<String, String>();
	
	public static AppSettings createNew(JSONArray json) throws JSONException {
		AppSettings as = new AppSettings();
		for (int i=0; i<json.length(); i++) {
			// getJSONObject throws JSONException if an element is not an object, which aborts the
			// whole parse.
			JSONObject o = json.getJSONObject(i);
			// Entries missing either Name or Value are skipped without error. If a Name repeats,
			// the later value overwrites the earlier one.
			if (o.has("Name") && o.has("Value")) {
				as.data.put(o.getString("Name"), o.getString("Value"));
			}
		}
		return as;
	}
	
	public String getAppSettings(String key) {
		// Returns null for any key that was not in the parsed array.
		return data.get(key);
	}
}
