/*
 * Verbose calls reread the system properties on every call, so the mode can be switched while the
 * app runs.
 */
package com.arellomobile.android.anlibsupport.logger;

import android.util.Log;

/**
 * Logs to android.util.Log. Errors always; verbose only when the "sysLog.Mode" property
 * (else "sysLog.ModeGlobal") is "sysLog.Debug".
 */
public class SysLog {
	
	public static final String DEBUG = "sysLog.Debug";
	
	private static boolean isDebug() {
		// sysLog.Mode wins when set; sysLog.ModeGlobal is only its fallback, and with neither set
		// verbose output stays off.
		return DEBUG.equals(System.getProperty("sysLog.Mode", System.getProperty("sysLog.ModeGlobal")));
	}
	
	public static void vf(String tag, String message) {
		if (isDebug()) {
			Log.v(tag, message);
		}
	}
	
	public static void vf(String tag, String message, Throwable e) {
		if (isDebug()) {
			Log.v(tag, message, e);
		}
	}
	
	public static void ef(String tag, String message) {
		Log.e(tag, message);
	}
	
	public static void ef(String tag, String message, Throwable e) {
		Log.e(tag, message, e);
	}
}
