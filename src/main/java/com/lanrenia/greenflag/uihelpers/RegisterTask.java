package com.lanrenia.greenflag.uihelpers;

import android.content.Context;
import android.util.Log;

import com.lanrenia.greenflag.ApplicationController;
import com.lanrenia.greenflag.api.GreenFlagApiManager;

import java.io.IOException;

/**
 * Registers the device's push id with the app's server. Only a success is stored, so a failed
 * attempt is retried on the next start.
 */
public class RegisterTask extends Thread {

	private final Context mContext;
	private final String mDeviceId;
	private final String mRegistrationId;

	public RegisterTask(Context context, String deviceId, String registrationId) {
		mContext = context.getApplicationContext();
		mDeviceId = deviceId;
		mRegistrationId = registrationId;
	}

	@Override
	public void run() {
		try {
			GreenFlagApiManager.getInstance().registerDevice(mDeviceId, mRegistrationId);
			ApplicationController.getInstance().setRegisteredForService(mContext, true);
		} catch (IOException e) {
			Log.e(RegisterTask.class.toString(), "Device registration failed", e);
		}
	}
}
