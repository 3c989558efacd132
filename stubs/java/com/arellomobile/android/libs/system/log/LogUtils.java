// Stand-in for a log library no registry serves: java.util.logging set up from a raw resource, written to android.util.Log.
package com.arellomobile.android.libs.system.log;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class LogUtils {

	private LogUtils() {
	}

	/**
	 * Reads the logging properties from the raw resource (this resets the handlers) and adds one
	 * handler that writes every record to android.util.Log under appName.
	 */
	public static void setupLogging(Context context, final String appName, int rawId) {
		try (InputStream in = context.getResources().openRawResource(rawId)) {
			LogManager.getLogManager().readConfiguration(in);
		} catch (IOException e) {
			Log.w(appName, getErrorReport("logging settings not read", e));
		}
		final SimpleFormatter formatter = new SimpleFormatter();
		Logger.getLogger("").addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (!isLoggable(record)) return;
				String message = formatter.formatMessage(record);
				if (record.getThrown() != null) message = getErrorReport(message, record.getThrown());
				Log.println(priority(record.getLevel()), appName, message);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	private static int priority(Level level) {
		int v = level.intValue();
		if (v >= Level.SEVERE.intValue()) return Log.ERROR;
		if (v >= Level.WARNING.intValue()) return Log.WARN;
		if (v >= Level.INFO.intValue()) return Log.INFO;
		if (v >= Level.FINE.intValue()) return Log.DEBUG;
		return Log.VERBOSE;
	}

	public static String getErrorReport(String message, Throwable e) {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		out.println(message);
		e.printStackTrace(out);
		out.flush();
		return text.toString();
	}
}
