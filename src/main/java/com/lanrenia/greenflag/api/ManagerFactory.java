/*
 * Lazily created entry point that hands out the logger and the data manager. Each getter delegates
 * to that implementation's getInstance(context); the data manager returned is one shared instance.
 */
package com.lanrenia.greenflag.api;

import android.content.Context;

import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.api.logger.LoggerImpl;

public class ManagerFactory {
	private static ManagerFactory instance = null; 

	public static ManagerFactory getInstance() {
		if (instance == null) {
			instance = new ManagerFactory();
		}
		
		return instance;
	}

	private ManagerFactory() {

	}
	
	public LanreniaLogger getLanreniaLogger(Context context) {
		return LoggerImpl.getInstance(context);
	}

	public DataManager getDataManager(Context context) {
		return GreenFlagDataManager.getInstance(context);
	}
}
