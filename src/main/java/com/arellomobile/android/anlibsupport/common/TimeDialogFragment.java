/*
 * Shows a time-picker dialog whose starting hour, minute, 12/24-hour mode, title and optional
 * lower and upper time bounds come from the fragment's argument Bundle. That Bundle is filled by
 * the newInstance factories or by setTitle. onCreate reads the Bundle into fields, and
 * onDialogCreate builds the clamping picker from those fields. When the user confirms, onTimeSet
 * packs the picked time into a TimeInfo and hands it to dispatchDialogEvent. The Bundle must be
 * filled before onCreate runs.
 */
package com.arellomobile.android.anlibsupport.common;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import com.arellomobile.android.anlibsupport.app.AnLibDialogFragment;

import java.util.Calendar;

public class TimeDialogFragment extends AnLibDialogFragment implements TimePickerDialog.OnTimeSetListener {
	
	private int mHour;
	private int mMinute;
	private boolean m1224;
	
	private CharSequence mTitle;
	
	private Calendar mMinDate;
	private Calendar mMaxDate;
	
	public static final String ARG_CURRENT_TIME = "argCurrentTime";//time as calendar
	public static final String ARG_INITIAL_HOUR = "argCurrentHour";//hour of day as Integer
	public static final String ARG_INITIAL_MINUTE = "argCurrentMinute";//minute of hour as Integer
	public static final String ARG_MIN_TIME = "argMinDate";//time as Calendar
	private static final String ARG_MAX_TIME = "argMaxTime";//time as Calendar
	public static final String ARG_24H = "arg1224";//as Boolean
	private static final String ARG_TITLE = "argTitle";//as String or as int
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fallback source for hour and minute when no argument supplies them.
		Calendar curr = Calendar.getInstance();
		Bundle bundle = getArguments();
		// Without arguments the picker opens at the current hour and minute, with the 12/24-hour
		// mode taken from DateUtils.is24.
		if (bundle == null) {
			mHour = curr.get(Calendar.HOUR_OF_DAY);
			mMinute = curr.get(Calendar.MINUTE);
			m1224 = DateUtils.is24(getActivity());
		} else {			
			// A Calendar argument takes priority over the integer hour and minute keys. On this
			// path ARG_24H is ignored, and only here are the min and max bounds read, so bounds
			// passed alongside integer arguments have no effect.
			if (bundle.containsKey(ARG_CURRENT_TIME)) {
				Calendar cal = (Calendar) bundle.getSerializable(ARG_CURRENT_TIME);
				mHour = cal.get(Calendar.HOUR_OF_DAY);
				mMinute = cal.get(Calendar.MINUTE);
				m1224 = DateUtils.is24(getActivity());
				if (bundle.containsKey(ARG_MIN_TIME)) {
					mMinDate = (Calendar) bundle.getSerializable(ARG_MIN_TIME);
				}
				if (bundle.containsKey(ARG_MAX_TIME)) {
					mMaxDate = (Calendar) bundle.getSerializable(ARG_MAX_TIME);
				}
			} else {
				// Each missing key falls back separately, so passing only ARG_INITIAL_HOUR = 7
				// opens the picker at 7 with the current minute.
				mHour = bundle.getInt(ARG_INITIAL_HOUR, curr.get(Calendar.HOUR_OF_DAY));
				mMinute = bundle.getInt(ARG_INITIAL_MINUTE, curr.get(Calendar.MINUTE));
				m1224 = bundle.getBoolean(ARG_24H, DateUtils.is24(getActivity()));
			}
			// The title can be present on either path, and readString turns it into text.
			if (bundle.containsKey(ARG_TITLE)) {
				mTitle = readString(getActivity(), bundle, ARG_TITLE);
			}
		}
	}
	
	@Override
	protected Dialog onDialogCreate(Bundle savedInstanceState) {
		// The dialog reports confirmation back to this fragment through onTimeSet; bounds and
		// title are applied only when onCreate found them.
		AnLibTimePickerDialog dialog = new AnLibTimePickerDialog(getActivity(), getTheme(), this, mHour, mMinute, m1224);
		if (mMinDate != null) {
			dialog.setMinDate(mMinDate);
		}
		if (mMaxDate != null) {
			dialog.setMaxDate(mMaxDate);
		}
		if (mTitle != null) {
			dialog.setTitle(mTitle);
		}
		return dialog;
	}
	
	/**
	 * onCreate assigns mHour, mMinute and m1224 on every path, so these setters take effect only
	 * when called after onCreate and before the dialog is built.
	 */
	public void setMinute(int minute) {
		mMinute = minute;
	}
	public void setHour(int hour) {
		mHour = hour;
	}
	public void set24H(boolean is24h) {
		m1224 = is24h;
	}
	/**
	 * The title goes into the argument Bundle rather than a field, so this must be called before
	 * onCreate to be picked up. A later call to either overload replaces the value under the same
	 * key.
	 */
	public void setTitle(int title) {
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
			setArguments(bundle);
		}
		bundle.putInt(ARG_TITLE, title);
	}
	public void setTitle(String title) {
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
			setArguments(bundle);
		}
		bundle.putString(ARG_TITLE, title);
	}
	
	/**
	 * Resolves a value stored either as a string resource id or as text; anything else, a missing
	 * key or a null value yields null.
	 */
	private static CharSequence readString(Context context, Bundle bundle, String id) {
		CharSequence title = null;
		if (bundle.containsKey(id)) {
			Object buffer = bundle.get(id);
			if (buffer != null) {
				// An id of 0 is not looked up and, not being text, leaves the title null.
				if (buffer instanceof Integer && ((Integer)buffer) != 0) {
					title = context.getString((Integer) buffer);
				} else {
					if (buffer instanceof CharSequence) {
						title = (CharSequence) buffer;
					}
				}
			}
		}
		return title;
	}
	
	@Override
	public void onTimeSet(TimePicker dp, int hour, int minute) {
		TimeInfo info = new TimeInfo();
		info.hour = hour;
		info.minute = minute;
		
		// The Calendar keeps today's date and the current seconds and milliseconds; only hour of
		// day and minute come from the picker.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		
		info.time = cal;
		
		// TimeInfo.TIME tags the event so it can be told apart from other dialog events.
		dispatchDialogEvent(TimeInfo.TIME, info);
	}
	
	public static TimeDialogFragment newInstance() {
		return new TimeDialogFragment();
	}
	public static TimeDialogFragment newInstance(int initialHour, int initialMinute) {
		TimeDialogFragment frag = new TimeDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_INITIAL_HOUR, initialHour);
		bundle.putInt(ARG_INITIAL_MINUTE, initialMinute);
		frag.setArguments(bundle);
		return frag;
	}
	public static TimeDialogFragment newInstance(Calendar initialTime, Calendar minTime, Calendar maxTime) {
		TimeDialogFragment frag = new TimeDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_CURRENT_TIME, initialTime);
		// Calendar.equals compares the full instant and settings. So bounds with the same hour and
		// minute on different days pass this check, even though the picker compares only hour and
		// minute.
		if (maxTime != null && minTime != null && minTime.equals(maxTime)) {
			throw new RuntimeException("MinTime = MaxTime");
		}
		if (minTime != null) {
			bundle.putSerializable(ARG_MIN_TIME, minTime);
		}
		if (maxTime != null) {
			bundle.putSerializable(ARG_MAX_TIME, maxTime);
		}
		frag.setArguments(bundle);
		return frag;
	}
	
	/**
	 * TimePickerDialog that pulls any picked time outside the min and max bounds back to the
	 * nearest bound, comparing hour of day and minute only and ignoring the dates.
	 */
	private static class AnLibTimePickerDialog extends TimePickerDialog {
		private Calendar mMinDate;
		private Calendar mMaxDate;
		public AnLibTimePickerDialog(Context context, int theme,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
		}
		public AnLibTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}
		public void setMinDate(Calendar minDate) {
			mMinDate = minDate;
		}
		public void setMaxDate(Calendar maxDate) {
			mMaxDate = maxDate;
		}
		@Override
		public void onTimeChanged(TimePicker picker, int hour, int min) {
			super.onTimeChanged(picker, hour, min);
			// Example: with a minimum of 09:30, picking 09:15 or 08:50 resets the picker to 09:30,
			// while 09:30 itself is kept.
			if (mMinDate != null) {
				int minHours = mMinDate.get(Calendar.HOUR_OF_DAY);
				int minMinutes = mMinDate.get(Calendar.MINUTE);
				if (hour < minHours) {
					updateTime(minHours, minMinutes);
				} else if (hour == minHours) {
					if (min < minMinutes) {
						updateTime(minHours, minMinutes);
					}
				}
			}
			// The maximum check still uses the hour and min the picker reported, not any value the
			// minimum check may have just set.
			if (mMaxDate != null) {
				int maxHours = mMaxDate.get(Calendar.HOUR_OF_DAY);
				int maxMinutes = mMaxDate.get(Calendar.MINUTE);
				if (hour > maxHours) {
					updateTime(maxHours, maxMinutes);
				} else if (hour == maxHours) {
					if (min > maxMinutes) {
						updateTime(maxHours, maxMinutes);
					}
				}
			}
		}
	}
	
	/**
	 * Event payload holding the hour and minute as picked, plus a Calendar built from them on
	 * today's date.
	 */
	public static class TimeInfo {
		public static final int TIME = -10;
		public int hour;
		public int minute;
		public Calendar time;
	}
}
