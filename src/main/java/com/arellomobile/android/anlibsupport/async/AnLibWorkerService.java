package com.arellomobile.android.anlibsupport.async;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The library's background service, started by the application; nothing binds to it.
 */
public class AnLibWorkerService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
