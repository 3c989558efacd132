/*
 * Detail screen for one reminder service, whose key arrives in the SERVICE intent extra and
 * selects a ReminderItem from ApplicationController. A checkbox turns the reminder on or off, and
 * two date pickers change its due date and its reminder date. Each change runs a SetReminder or
 * DeleteReminder task that calls GreenFlagApiManager with the ANDROID_ID, the push registration ID
 * as token and the service key. The shared ReminderItem changes only after the server call
 * succeeds; it is then saved through ApplicationController and the date labels are redrawn from
 * it. Errors show a dialog whose message ends in a number naming the failing step.
 */
package com.lanrenia.greenflag.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lanrenia.greenflag.ApplicationController;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.GreenFlagApiManager;
import com.lanrenia.greenflag.data.ReminderItem;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class RemindMeDetailsSubActivity extends NavigationSubActivity {

	/**
	 * Intent extra key for the service type; the caller must set it, since onCreate throws when
	 * extras are missing and looks the reminder up by this value.
	 */
	public static final String SERVICE = "service";
	
	/**
	 * Ids passed to showDialog; onCreateDialog maps each one to a picker for one of the two dates.
	 */
	private static final int DIALOG_PICK_DATE_ID = 0;
	private static final int DIALOG_PICK_REMINDER_DATE_ID = 1;

	private ViewGroup mSettings;
	private ReminderItem mReminder;
	private ViewGroup mDateButton;
	private ViewGroup mDateReminderButton;
	private TextView mDateTextView;
	private TextView mDateReminderTextView;
	private CheckBox mEnableServiceCheckbox;
	private TextView mTitle;
	private TextView mDescription;
	/**
	 * Formats both labels as two-digit day, abbreviated month name and four-digit year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * ANDROID_ID sent with every request alongside the registration token.
	 */
	private String mDeviceId;
	private String mServiceType;
	private View mProgress;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_activity_remind_me_details);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) 
			throw new RuntimeException("Intent extras is empty.");
		
		mServiceType = bundle.getString(RemindMeDetailsSubActivity.SERVICE);
		mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		mReminder = ApplicationController.getInstance().getReminder(mServiceType);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(mReminder.getName());
		mDescription = (TextView)findViewById(R.id.description);
		mProgress = findViewById(R.id.progress);
		// Progress stays hidden until a task's onPreExecute shows it.
		hideProgress();
		
		String tmp;
		// A name equal to the mot string is upper-cased and any other name lower-cased before it
		// goes into the description template.
		if(mReminder.getName().equals(getString(R.string.mot)))
			tmp = getString(R.string.mot).toUpperCase();
		else
			tmp = mReminder.getName().toLowerCase();
		mDescription.setText(String.format(getString(R.string.remind_me_details_description),tmp));
		
		mEnableServiceCheckbox = (CheckBox) findViewById(R.id.enable_service_check_box);
		mEnableServiceCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A null token means getDeviceToken has already shown error 3, so the listener
				// does nothing more.
				final String deviceToken = getDeviceToken();
				if(deviceToken != null) {
					if (isChecked) {
						mSettings.setVisibility(View.VISIBLE);
						
						Date date = mReminder.getReminderDate();
						Date realDate =  mReminder.getDate();
						// Without both dates there is nothing to send, so the settings are shown
						// but no request is made.
						if(date == null || realDate == null) 
							return;
						
						final Calendar reminderCalendar = Calendar.getInstance();
						reminderCalendar.setTime(mReminder.getReminderDate());
						final Calendar calendar = Calendar.getInstance();
						calendar.setTime(mReminder.getDate());
						// AsyncTask must be started on the UI thread; runOnUiThread runs the
						// Runnable at once when already on it, as in this listener.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								new SetReminder(deviceToken, calendar, reminderCalendar).execute((Void)null);
							}
						});
						
					} else {
						mSettings.setVisibility(View.GONE);
						// Unchecking deletes the reminder on the server; mReminder is disabled
						// only if that call succeeds.
						new DeleteReminder(deviceToken).execute((Void)null);
					}
				}
			}
		});
		mSettings = (ViewGroup) findViewById(R.id.settings);

		// set state from the stored reminder
		if (mReminder.isEnabled()) {
			// mSettings must already be assigned here, because setChecked fires the listener above
			// when it changes the state, and the listener uses mSettings.
			mEnableServiceCheckbox.setChecked(true);
			mSettings.setVisibility(View.VISIBLE);
		} else {
			mEnableServiceCheckbox.setChecked(false);
			mSettings.setVisibility(View.GONE);
		}

		mDateButton = (ViewGroup) findViewById(R.id.button_date);
		mDateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PICK_DATE_ID);
			}
		});

		mDateReminderButton = (ViewGroup) findViewById(R.id.button_reminder_date);
		mDateReminderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PICK_REMINDER_DATE_ID);
			}
		});

		mDateTextView = (TextView) findViewById(R.id.date);
		mDateReminderTextView = (TextView) findViewById(R.id.date_reminder);
	}

	/**
	 * Due-date picker: sends the picked day as the new due date, keeping the stored reminder date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			final String deviceToken = getDeviceToken();
			if(deviceToken == null) {
				updateDateTextViews();
				return;
			}
			
			Calendar calendar = Calendar.getInstance();
			// Calendar.getInstance starts at the current moment, so only year, month and day
			// change and the time of day stays the current one; monthOfYear is zero-based like
			// Calendar.MONTH and passes straight through.
			calendar.set(year, monthOfYear, dayOfMonth);
			final Calendar reminderCalendar = Calendar.getInstance();
			reminderCalendar.setTime(mReminder.getReminderDate());
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					new SetReminder(deviceToken, calendar, reminderCalendar).execute((Void)null);
				}
			});
			
			// Redraws at once from mReminder, which still holds the old dates until SetReminder
			// succeeds and redraws again.
			updateDateTextViews();
		}
	};

	/**
	 * Reminder-date picker: mirror of the one above, keeping the stored due date and sending the
	 * picked day as the reminder date.
	 */
	private DatePickerDialog.OnDateSetListener mReminderDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			final String deviceToken = getDeviceToken();
			if(deviceToken == null) {
				updateDateTextViews();
				return;
			}
			
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			final Calendar dueCalendar = Calendar.getInstance();
			dueCalendar.setTime(mReminder.getDate());
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					new SetReminder(deviceToken, dueCalendar, calendar).execute((Void)null);
				}
			});

			updateDateTextViews();
		}
	};

	/**
	 * Returns the push registration ID used as the server's device token, or null after showing
	 * error 3 when none is stored; callers skip their request on null.
	 */
	private String getDeviceToken() {
		String deviceId = ApplicationController.getInstance().getC2DMRegistraionId(this);
		if(deviceId == null || deviceId.equals("")) {
			onInternetError(3);
			deviceId = null;
		} 
		
		return deviceId;	
	}
	
	/**
	 * The number is appended to the message text: 1 for a failed set, 2 for a failed delete, 3 for
	 * a missing token.
	 */
	private void onInternetError(int number) {
		Context context = getActualContext();
		new AlertDialog.Builder(context)
			.setMessage(getString(R.string.noInternetMassage) + number)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					dialog.dismiss();
				}
			}).create().show();
	}
	
	/**
	 * Dialogs are built on the outermost activity, found by walking getParent().
	 */
	private Context getActualContext() {
        Activity act = this;
        while(act.getParent() != null)
                act = act.getParent();
        return act;
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the labels each time the screen returns, from the dates held in mReminder.
		updateDateTextViews();
	}

	private void updateDateTextViews() {
		mDateTextView.setText(mDateFormat.format(mReminder.getDate()));
		mDateReminderTextView.setText(mDateFormat.format(mReminder.getReminderDate()));
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar cal;
		switch (id) {
		case DIALOG_PICK_DATE_ID:
			cal = Calendar.getInstance();
			cal.setTime(mReminder.getDate());
			// The picker opens on the stored date and is built on the parent activity.
			dialog = new DatePickerDialog(getParent(), mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		case DIALOG_PICK_REMINDER_DATE_ID:
			cal = Calendar.getInstance();
			cal.setTime(mReminder.getReminderDate());
			dialog = new DatePickerDialog(getParent(), mReminderDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		
		return dialog;
	}

	/**
	 * Sends both dates to the server and, only if the call succeeds, copies them into mReminder
	 * and marks it enabled; callers pass the due calendar first and the reminder calendar second.
	 */
	private class SetReminder extends AsyncTask<Void, Void, Void> {

		private IOException mError;
		private String mDeviceToken;
		/**
		 * Due date of the reminder.
		 */
		private Calendar mDuelCalendar;
		private Calendar mReminderCalendar;

		public SetReminder(String deviceToken, Calendar duelCalendar, Calendar reminderCalendar) {
			mDeviceToken = deviceToken;
			mDuelCalendar =duelCalendar;
			mReminderCalendar = reminderCalendar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Thrown on the worker thread. Callers pass only non-null tokens from getDeviceToken.
			if(mDeviceToken == null || mDeviceToken.equals(""))
				throw new InvalidParameterException("Device token is null or empty.");
			
			try {
				// The server call comes first, so an exception skips the three setters and
				// mReminder keeps matching what the server last accepted.
				GreenFlagApiManager.getInstance().addReminder(mDeviceId,mDeviceToken, mServiceType, mDuelCalendar.getTime(), mReminderCalendar.getTime());
				mReminder.setDate(mDuelCalendar.getTime());
				mReminder.setReminderDate(mReminderCalendar.getTime());
				mReminder.setEnabled(true);
			} catch (ClientProtocolException e) {
				mError = e;
				e.printStackTrace();
			} catch (IOException e) {
				mError = e;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			// A set mError means the server call failed: error 1 is shown and nothing is saved;
			// otherwise the updated reminders are persisted.
			if (mError != null) {
				onInternetError(1);
			} else {
				ApplicationController.getInstance().saveReminders(RemindMeDetailsSubActivity.this);
			}
			// Labels are redrawn in both cases, showing new dates only when mReminder was updated.
			updateDateTextViews();
		}
	}

	/**
	 * Removes the reminder on the server and clears the enabled flag only if that succeeds; a
	 * failure shows error 2.
	 */
	private class DeleteReminder extends AsyncTask<Void, Void, Void> {

		private IOException mError;
		private String mDeviceToken;

		public DeleteReminder(String deviceToken) {
			mDeviceToken = deviceToken;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			if(mDeviceToken == null || mDeviceToken.equals(""))
				throw new InvalidParameterException("Device token is null or empty.");
			
			try {
				GreenFlagApiManager.getInstance().deleteReminder(mDeviceId, mDeviceToken, mServiceType);
				mReminder.setEnabled(false);
			} catch (ClientProtocolException e) {
				mError = e;
				e.printStackTrace();
			} catch (IOException e) {
				mError = e;
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
			if (mError != null) {
				onInternetError(2);
			} else {
				ApplicationController.getInstance().saveReminders(RemindMeDetailsSubActivity.this);
			}
			updateDateTextViews();
		}
	}

	private void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}

	private void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}
}
