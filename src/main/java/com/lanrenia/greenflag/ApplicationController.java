/*
 * A process-wide singleton that holds two kinds of state. One is the service registration flag and
 * push registration id, kept in the private "settings" SharedPreferences. The other is a map of
 * five fixed reminders, keyed by the REMINDER_ constants and saved as a tab-separated text file in
 * app-private storage. loadReminders must run before getReminder or saveReminders. saveReminders
 * writes the five records in the same fixed order that setRemindersFromFile reads them, so a
 * record's line position decides which key it belongs to.
 */
package com.lanrenia.greenflag;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanrenia.greenflag.data.ReminderItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ApplicationController {
	public static final boolean DEBUG = true;
	public static final String SETTINGS = "settings";
	public static final String SERVICE_REGISTRATION_STATUS = "serviceRegistration";
	public static final String C2DM_REGISTRATION_ID = "c2dmRegistraionId";
	
    public static final String REMINDER_ROAD_TAX = "roadTax";
    public static final String REMINDER_MOT = "mot";
    public static final String REMINDER_SERVICE = "service";
    public static final String REMINDER_CAR_INSURANCE = "carInsurance";
    public static final String REMINDER_BREAKDOWN_COVER = "breakdownCover";
	 
	public static final String FILE_REMINDERS = "reminders.dat";
	private Map<String, ReminderItem> mReminders;
	/**
	 * The same pattern writes and parses the file, so both sides must agree; only day, month and
	 * year are kept, so the time of day is lost on a round trip.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	private ApplicationController() {
		
	}
	
	/**
	 * The holder class delays creating the instance until the first call, and JVM class
	 * initialization makes sure it is created once.
	 */
	public static ApplicationController getInstance() {
        return ApplicationControllerHolder.INSTANCE;
    }
	
	public boolean isRegisteredForService(Context context) {
		SharedPreferences settings = context.getSharedPreferences(ApplicationController.SETTINGS, Context.MODE_PRIVATE);
		boolean isRegistered = false;
		// A missing key yields false.
		if (settings.contains(ApplicationController.SERVICE_REGISTRATION_STATUS))
			isRegistered = settings.getBoolean(ApplicationController.SERVICE_REGISTRATION_STATUS, false);	
		return isRegistered;
	}
	
	public void setRegisteredForService(Context context, boolean isRegistered) {
		SharedPreferences settings = context.getSharedPreferences(ApplicationController.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ApplicationController.SERVICE_REGISTRATION_STATUS, isRegistered);
        // commit writes to storage synchronously before returning.
        editor.commit();
	}
	
	public String getC2DMRegistraionId(Context context) {
		SharedPreferences settings = context.getSharedPreferences(ApplicationController.SETTINGS, Context.MODE_PRIVATE);
		String registrationId = null;
		// Returns null when no id has ever been stored.
		if (settings.contains(ApplicationController.C2DM_REGISTRATION_ID))
			registrationId = settings.getString(ApplicationController.C2DM_REGISTRATION_ID, null);	
		return registrationId;	
	}
	
	public void setC2DMRegistrationId(Context context, String registrationId) {
		SharedPreferences settings = context.getSharedPreferences(ApplicationController.SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(ApplicationController.C2DM_REGISTRATION_ID, registrationId);
        editor.commit();
	}
	
	public void loadReminders(Context context) throws ParseException {
		// The map is replaced before reading, so an earlier set is dropped; on an IOException
		// other than a missing file, it keeps whatever entries were added before the error,
		// possibly none, while a ParseException goes to the caller.
		mReminders = new HashMap<String, ReminderItem>();
		try {
			FileInputStream fis = context.openFileInput(FILE_REMINDERS);
			BufferedReader bReader = new BufferedReader( new InputStreamReader(fis) );
			
			try {
				setRemindersFromFile(bReader);
			} finally {
				// Closing the stream in finally releases the file even when parsing throws.
				fis.close();
			}
		} catch (FileNotFoundException e) {
			Log.d(ApplicationController.class.toString(), "File " + FILE_REMINDERS + " not found.");
			setRemindersDefaults(context);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Each line holds four tab-separated fields: name, enabled flag, date and reminder date, with
	 * line one mapping to road tax, line two to MOT, and so on. A missing line leaves its key
	 * absent, so getReminder returns null for it. A line with fewer than four tokens makes
	 * nextToken throw NoSuchElementException, and a tab inside a name shifts every later field.
	 */
	private void setRemindersFromFile(BufferedReader bReader) throws IOException, ParseException {
		String line = bReader.readLine();
		if (line == null) Log.d(ApplicationController.class.toString(), "Line is null!");
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, "\t");
			String name = st.nextToken();
			String isEnabled = st.nextToken();
			String date = st.nextToken();
			String reminderDate = st.nextToken();
			// parseBoolean gives true only for "true" in any case; any other text gives false.
			addReminder(ApplicationController.REMINDER_ROAD_TAX, name, Boolean.parseBoolean(isEnabled), mDateFormat.parse(date), mDateFormat.parse(reminderDate));
		}
	
		line = bReader.readLine();		
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, "\t");
			String name = st.nextToken();
			String isEnabled = st.nextToken();
			String date = st.nextToken();
			String reminderDate = st.nextToken();
			addReminder(ApplicationController.REMINDER_MOT, name, Boolean.parseBoolean(isEnabled), mDateFormat.parse(date), mDateFormat.parse(reminderDate));
		}
		
		line = bReader.readLine();		
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, "\t");
			String name = st.nextToken();
			String isEnabled = st.nextToken();
			String date = st.nextToken();
			String reminderDate = st.nextToken();
			addReminder(ApplicationController.REMINDER_SERVICE, name, Boolean.parseBoolean(isEnabled), mDateFormat.parse(date), mDateFormat.parse(reminderDate));
		}
		
		line = bReader.readLine();		
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, "\t");
			String name = st.nextToken();
			String isEnabled = st.nextToken();
			String date = st.nextToken();
			String reminderDate = st.nextToken();
			addReminder(ApplicationController.REMINDER_CAR_INSURANCE, name, Boolean.parseBoolean(isEnabled), mDateFormat.parse(date), mDateFormat.parse(reminderDate));
		}
		
		line = bReader.readLine();		
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, "\t");
			String name = st.nextToken();
			String isEnabled = st.nextToken();
			String date = st.nextToken();
			String reminderDate = st.nextToken();
			addReminder(ApplicationController.REMINDER_BREAKDOWN_COVER, name, Boolean.parseBoolean(isEnabled), mDateFormat.parse(date), mDateFormat.parse(reminderDate));
		}
	}
	
	/**
	 * Defaults are all disabled, with both dates set one year from now at the current time of day;
	 * a lenient Calendar turns 29 February into 1 March. Nothing is written to the file until
	 * saveReminders runs.
	 */
	private void setRemindersDefaults(Context context) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);

		// Each getTime call returns a new Date, so the items do not share one mutable instance.
		addReminder(ApplicationController.REMINDER_ROAD_TAX, context.getString(R.string.road_tax), false, calendar.getTime(), calendar.getTime());
		addReminder(ApplicationController.REMINDER_MOT, context.getString(R.string.mot), false, calendar.getTime(), calendar.getTime());
		addReminder(ApplicationController.REMINDER_SERVICE, context.getString(R.string.service), false, calendar.getTime(), calendar.getTime());
		addReminder(REMINDER_CAR_INSURANCE, context.getString(R.string.car_insurance), false, calendar.getTime(), calendar.getTime());
		addReminder(ApplicationController.REMINDER_BREAKDOWN_COVER, context.getString(R.string.breakdown_cover), false, calendar.getTime(), calendar.getTime());
	}
	
	private void addReminder(String key, String name, boolean isEnabled, Date date, Date reminderDate) {
		ReminderItem reminderItem = new ReminderItem();
		reminderItem.setName(name);
		reminderItem.setEnabled(isEnabled);
		reminderItem.setDate(date);
		reminderItem.setReminderDate(reminderDate);		
		
		// A repeated key replaces the earlier item.
		mReminders.put(key, reminderItem);
	}
	
	/**
	 * The argument is used as a map key, one of the REMINDER_ constants, not a display name;
	 * unknown keys give null.
	 */
	public ReminderItem getReminder(String name) {
		return mReminders.get(name);
	}
	
	public void saveReminders(Context context) {
		// Does nothing when loadReminders has never run.
		if ( mReminders != null ) {
			try {
				// MODE_PRIVATE overwrites any existing file rather than appending to it.
				FileOutputStream fos = context.openFileOutput(FILE_REMINDERS, Context.MODE_PRIVATE);
				PrintWriter pw = new PrintWriter( fos );
				
				pw.println( convertReminderToString(ApplicationController.REMINDER_ROAD_TAX) );
				pw.println( convertReminderToString(ApplicationController.REMINDER_MOT) );
				pw.println( convertReminderToString(ApplicationController.REMINDER_SERVICE) );
				pw.println( convertReminderToString(ApplicationController.REMINDER_CAR_INSURANCE) );
				pw.println( convertReminderToString(ApplicationController.REMINDER_BREAKDOWN_COVER) );
				// The writer is flushed before the stream itself is closed; without this, buffered
				// text would never reach the file.
				pw.flush();
				fos.close();
				
				Log.d(ApplicationController.class.toString(), context.getFileStreamPath(FILE_REMINDERS).toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins the fields in the order setRemindersFromFile splits them, with dates in the shared
	 * dd.MM.yyyy format.
	 */
	private String convertReminderToString(String key) {
		ReminderItem reminderItem = mReminders.get(key);		
		String result = reminderItem.getName() + "\t" + 
				String.valueOf(reminderItem.isEnabled()) + "\t" + 
				mDateFormat.format(reminderItem.getDate()) + "\t" +
				mDateFormat.format(reminderItem.getReminderDate());
		
		return result;
	}
	
	private static class ApplicationControllerHolder {
        private static final ApplicationController INSTANCE = new ApplicationController();
    }
}
