/*
 * Subclass of AnLibNetworker that adds nothing; it only forwards the context.
 */
package com.lanrenia.greenflag.app;

import android.content.Context;

import com.arellomobile.android.anlibsupport.network.AnLibNetworker;

public class GfNetworker extends AnLibNetworker {

	public GfNetworker(Context context) {
		super(context);
	}	
}
