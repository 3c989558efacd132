/*
 * Keeps one networker supplied by a subclass through initNetworker and returns it from
 * getNetworkerInternal; until initNetworker is called it returns null.
 */
package com.arellomobile.android.anlibsupport.app;

import android.app.Application;

import com.arellomobile.android.anlibsupport.network.AnLibNetworker;

/**
 * Application holding the networker given to initNetworker.
 */
public class AnLibApplication extends Application {
	
	private AnLibNetworker mNetworker;
	
	protected void initNetworker(AnLibNetworker networker) {
		mNetworker = networker;
	}
	
	protected AnLibNetworker getNetworkerInternal() {
		return mNetworker;
	}
}
