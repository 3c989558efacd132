/*
 * Tells whether the device's user setting asks for 24-hour time, using Android's DateFormat.
 */
package com.arellomobile.android.anlibsupport.common;

import android.content.Context;
import android.text.format.DateFormat;

public class DateUtils {
	
	public static boolean is24(Context context) {
		return DateFormat.is24HourFormat(context);
	}
}
