package com.arellomobile.android.anlibsupport.app;

import android.content.Context;

import com.arellomobile.android.anlibsupport.network.AnLibNetworker;

/**
 * Reaches the running application's services; the application must be a NetworkerApplication.
 */
public class ApplicationClient {
	
	private final Context mContext;
	
	public ApplicationClient(Context context) {
		mContext = context;
	}
	
	public AnLibNetworker getNetworker() {
		return ((NetworkerApplication) mContext.getApplicationContext()).getNetworker();
	}
}
