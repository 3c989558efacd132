/*
 * Application class that sets debug logging system properties in a static block, which runs when
 * the class loads, before onCreate. onCreate then installs a GfNetworker and starts
 * AnLibWorkerService.
 */
package com.lanrenia.greenflag.app;

import android.content.Intent;

import com.arellomobile.android.anlibsupport.app.AnLibApplication;
import com.arellomobile.android.anlibsupport.app.NetworkerApplication;
import com.arellomobile.android.anlibsupport.async.AnLibWorkerService;
import com.arellomobile.android.anlibsupport.network.AnLibNetworker;

public class GfApplication extends AnLibApplication implements NetworkerApplication{
    
	static {
		System.setProperty("sysLog.ModeGlobal", "sysLog.Debug");
		System.setProperty("sysLog.Mode", "sysLog.Debug");
		System.setProperty("sysLog.Level", "sysLog.Debug");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The networker is installed before the service is started.
		initNetworker(new GfNetworker(this));
		startService(new Intent(this, AnLibWorkerService.class));
	}

	@Override
	public AnLibNetworker getNetworker() {
		return getNetworkerInternal();
	}
}
