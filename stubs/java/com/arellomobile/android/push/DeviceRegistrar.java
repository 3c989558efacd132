// Stand-in for a push library no registry serves (its push server is not rebuilt): keeps the registration id on the device.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceRegistrar {

	static final String PREFS_NAME = "push";
	static final String REGISTRATION_ID = "registration_id";

	public static void registerWithServer(Context context, String registrationId) {
		prefs(context).edit().putString(REGISTRATION_ID, registrationId).commit();
	}

	public static void unregisterWithServer(Context context, String registrationId) {
		prefs(context).edit().remove(REGISTRATION_ID).commit();
	}

	static String getRegistrationId(Context context) {
		return prefs(context).getString(REGISTRATION_ID, null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
