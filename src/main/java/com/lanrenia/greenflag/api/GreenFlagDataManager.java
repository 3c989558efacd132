/*
 * Keeps the app settings for the process and fetches them through GreenFlagApiManager. The single
 * instance is created on the first getInstance call and keeps that Context; Context arguments to
 * later calls are ignored. Until loadSettings succeeds, the getters read a default-constructed
 * AppSettings. loadSettings uses the device's ANDROID_ID and replaces the settings only when the
 * fetch returns, since an IOException leaves the previous object in place.
 */
package com.lanrenia.greenflag.api;

import android.content.Context;
import android.provider.Settings;

import com.lanrenia.greenflag.data.AppSettings;

import java.io.IOException;

public class GreenFlagDataManager implements DataManager {
	
	private static GreenFlagDataManager instance = null;

	private Context context;
	private AppSettings appSettings;

	public static GreenFlagDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new GreenFlagDataManager(context);
		}

		return instance;
	}
	
	private GreenFlagDataManager(Context context) {
		this.context = context;
		appSettings = new AppSettings();
	}
	
	@Override
	public void loadSettings() throws IOException {
		String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		appSettings = GreenFlagApiManager.getInstance().getAppSettings(deviceID);
		
	}

	public String getAboutUrl() {
		return appSettings.getAppSettings(AppSettings.ABOUT_URL);
	}

	public String getRescuePhone() {
		return appSettings.getAppSettings(AppSettings.RESCUE_ME_PHONE);
	}

	public String getCoverAssistancePhone() {
		return appSettings.getAppSettings(AppSettings.COVER_ASSISTANCE_PHONE);
	}

	public String getBuyNowPhone() {
		return appSettings.getAppSettings(AppSettings.BUY_NOW_PHONE);
	}
	
	public String getAssistNowPhone() {
		return appSettings.getAppSettings(AppSettings.ASSIST_NOW_PHONE);
	}
}
