/*
 * Sends action codes to the logging service through one process-wide instance, created lazily and
 * tied to the device's Android ID. Each logAction call starts a new thread that builds a
 * LanreniaLoggerRequest and passes it to processRequest. Callers therefore never wait for the
 * network, and network or server failures are only written to the log as warnings.
 */
package com.lanrenia.greenflag.api.logger;

import android.content.Context;
import android.provider.Settings;

import com.arellomobile.android.libs.network.NetworkException;
import com.arellomobile.android.libs.network.utils.BasicServerApiImpl;
import com.arellomobile.android.libs.network.utils.ServerApiException;
import com.arellomobile.android.libs.system.log.LogUtils;

import java.util.logging.Logger;

public class LoggerImpl extends BasicServerApiImpl implements LanreniaLogger {
	
	private static LoggerImpl instance = null;
	private final Logger log = Logger.getLogger(this.getClass().getName());
	private String udid;

	private LoggerImpl(String udid) {
		super(null);
		this.udid = udid;
	}
	
	public static LoggerImpl getInstance(Context ctx) {
		if (instance == null) {
			// The ID is read only on the first call, from the first context given. Later calls
			// ignore their context.
			String udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			instance = new LoggerImpl(udid);
		}
		return instance;
	}

	@Override
	public void logAction(final String logString) {
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					LoggerImpl.this.processRequest(
							new LanreniaLoggerRequest(udid, logString), null);
				} catch (NetworkException e) {
					log.warning(LogUtils.getErrorReport(e.getMessage(), e));
				} catch (ServerApiException e) {
					log.warning(LogUtils.getErrorReport(e.getMessage(), e));
				}
			}
		};
		t.start();
	}
}
