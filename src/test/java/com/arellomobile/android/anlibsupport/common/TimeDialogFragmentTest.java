/*
 * Opens TimeDialogFragment in a host activity under Robolectric, pushes its TimePicker past both
 * limits, and checks that the picker snaps to them and that confirming sends the clamped time to
 * the host as a TIME event.
 */
package com.arellomobile.android.anlibsupport.common;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.arellomobile.android.anlibsupport.app.AnLibDialogFragment;
import com.arellomobile.android.anlibsupport.common.TimeDialogFragment.TimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeDialogFragmentTest {
	/**
	 * Records the last event the fragment delivered, for the asserts.
	 */
	public static class Host extends Activity implements AnLibDialogFragment.OnDialogEventListener {
		int eventId;
		Object data;

		@Override
		public void onDialogEvent(AnLibDialogFragment dialog, int eventId, Object data) {
			this.eventId = eventId;
			this.data = data;
		}
	}

	@Test
	public void pickedTimeIsClampedAndReachesHost() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Starts at 10:00 inside a 9:30 to 18:00 range, as the clamping below shows.
		TimeDialogFragment fragment = TimeDialogFragment.newInstance(at(10, 0), at(9, 30), at(18, 0));
		fragment.show(host.getFragmentManager(), "time");
		// Idling runs the pending fragment transaction so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog dialog = (TimePickerDialog) fragment.getDialog();
		TimePicker picker = find(dialog.getWindow().getDecorView());

		// 19 is past 18:00, so the hour and minute both snap to it.
		picker.setHour(19);
		assertEquals(18, picker.getHour());
		assertEquals(0, picker.getMinute());
		// With minute 45 set first, 8:45 falls below 9:30 and snaps up to it.
		picker.setMinute(45);
		picker.setHour(8);
		assertEquals(9, picker.getHour());
		assertEquals(30, picker.getMinute());

		// The event carries the clamped time both as fields and as a Calendar.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TimeInfo.TIME, host.eventId);
		TimeInfo info = (TimeInfo) host.data;
		assertEquals(9, info.hour);
		assertEquals(30, info.minute);
		assertEquals(9, info.time.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, info.time.get(Calendar.MINUTE));
	}

	private static Calendar at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/**
	 * Depth-first search of the view tree for the first TimePicker, or null if there is none.
	 */
	private static TimePicker find(View view) {
		if (view instanceof TimePicker)
			return (TimePicker) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TimePicker found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
