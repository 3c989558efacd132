// Stand-in for a push library no registry serves: registration at start-up and showing the push that opened the app.
package com.arellomobile.android.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;

public class PushManager {

	private final Context mContext;

	public PushManager(Context context) {
		mContext = context;
	}

	/** The stored registration id; without one, asks C2DM to register and returns null. */
	public String onStartup() {
		String registrationId = DeviceRegistrar.getRegistrationId(mContext);
		if (registrationId == null) C2DMessaging.register(mContext);
		return registrationId;
	}

	/**
	 * Shows the "title" of the push whose notification opened the app: the "pushBundle" extra of
	 * this activity's intent or of a parent's (a tab's screen is nested). The extra is removed so
	 * it shows once.
	 */
	public void onHandlePush(Activity activity) {
		for (Activity a = activity; a != null; a = a.getParent()) {
			Bundle push = a.getIntent().getBundleExtra("pushBundle");
			if (push != null) {
				a.getIntent().removeExtra("pushBundle");
				Toast.makeText(activity, push.getString("title"), Toast.LENGTH_LONG).show();
				return;
			}
		}
	}
}
