// Stand-in for the retired C2DM push library and its push service: registration answered with a new id.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {

	/** The stand-in push service answers at once: a REGISTRATION intent with a new id reaches the app's C2DMReceiver. */
	public static void register(Context context) {
		Intent registration = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT)
				.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		C2DMBaseReceiver.runIntentInService(context, registration);
	}
}
