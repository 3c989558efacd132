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
		return appSettings.getAppSettings("AboutTabUrl");
	}

	public String getRescuePhone() {
		return appSettings.getAppSettings("RescueMePhoneNumber");
	}

	public String getCoverAssistancePhone() {
		return appSettings.getAppSettings("CoverAssistance");
	}

	public String getBuyNowPhone() {
		return appSettings.getAppSettings("BuyNow");
	}
	
	public String getAssistNowPhone() {
		return appSettings.getAppSettings("AssistNow");
	}
}
