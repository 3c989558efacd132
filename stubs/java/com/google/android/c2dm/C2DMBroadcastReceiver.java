// Stand-in for the retired C2DM push library: the manifest receiver for its RECEIVE and REGISTRATION broadcasts.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		C2DMBaseReceiver.runIntentInService(context, intent);
	}
}
