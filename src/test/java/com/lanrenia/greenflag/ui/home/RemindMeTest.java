/*
 * Drives the Remind Me screen through the tab host and checks three records against each other:
 * what the screen shows, what the test server holds under the registration token, and the rows
 * written to the app's reminders.dat. Each test sets a registration id before the tabs start, and
 * held() later finds a server entry by a token-and-reminder path suffix. toggle() and pickDate()
 * wait for the progress view to hide before anything is asserted, so the server's answer is
 * already applied.
 */
package com.lanrenia.greenflag.ui.home;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrenia.greenflag.ApplicationController;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.ui.MainTabsetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindMeTest {
	/**
	 * Format of the screen's date labels, e.g. "14 Mar 2031"; it uses the default locale, so month
	 * names follow it.
	 */
	private final SimpleDateFormat shown = new SimpleDateFormat("dd MMM yyyy");
	/**
	 * Format of the dates the server holds: two of them joined by a comma, the due date first and
	 * then the reminder date, e.g. "2031-03-14,2031-03-01".
	 */
	private final SimpleDateFormat sent = new SimpleDateFormat("yyyy-MM-dd");
	private Application app;
	private MainTabsetActivity tabs;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void remindMeListsRemindersOffAYearAheadAndKeepsChangesInFile() throws Exception {
		// Every row reads "none" because nothing is held yet under this token.
		openRemindMe("tokList");
		for (int id : new int[] {R.id.date_road_tax, R.id.date_mot, R.id.date_service, R.id.date_car_insurance, R.id.date_breakdown_cover})
			assertEquals("none", text(id));
		String yearAhead = shown.format(inAYear().getTime());
		TestHost.click(tabs, R.id.mot);
		assertTrue(TestHost.screen(tabs) instanceof RemindMeDetailsSubActivity);
		assertEquals(yearAhead, text(R.id.date));
		assertEquals(yearAhead, text(R.id.date_reminder));

		// Switching the reminder on sends it to the server, which then holds an entry whose key
		// ends in /tokList/mot.
		toggle();
		assertNotNull(held("/tokList/mot"));
		TestHost.click(tabs, R.id.navigation_back);
		assertEquals(yearAhead, text(R.id.date_mot));
		assertEquals("none", text(R.id.date_road_tax));

		// Index 1 of reminders.dat is the MOT row here, while the next test finds road tax at
		// index 0; each row is tab separated, with the name and then the on/off flag.
		assertTrue(line(1).startsWith("MOT\ttrue\t"));

		openRemindMe("tokList"); // a restart reads reminders.dat
		assertEquals(yearAhead, text(R.id.date_mot));
		assertEquals("none", text(R.id.date_service));
	}

	@Test
	public void reminderDetailsSendSaveAndDelete() throws Exception {
		openRemindMe("tokDetails");
		TestHost.click(tabs, R.id.road_tax);
		toggle();
		// Both default dates are a year ahead, so the held value repeats the same date twice
		// around the comma.
		String yearAhead = sent.format(inAYear().getTime());
		assertEquals(yearAhead + "," + yearAhead, held("/tokDetails/roadtax"));
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.settings).getVisibility());

		// The month is zero-based as in DatePicker, so (2031, 2, 14) means 14 March 2031; only the
		// first held date changes.
		pickDate(R.id.button_date, 2031, 2, 14);
		assertEquals("2031-03-14," + yearAhead, held("/tokDetails/roadtax"));
		assertEquals("14 Mar 2031", text(R.id.date));
		pickDate(R.id.button_reminder_date, 2031, 2, 1);
		assertEquals("2031-03-14,2031-03-01", held("/tokDetails/roadtax"));
		assertEquals("01 Mar 2031", text(R.id.date_reminder));
		// The file stores dates as dd.MM.yyyy after the flag, unlike the server's yyyy-MM-dd.
		assertTrue(line(0).endsWith("\ttrue\t14.03.2031\t01.03.2031"));

		// Switching off removes the server entry but keeps the file row with its flag set to
		// false, and it hides the settings block.
		toggle();
		assertNull(held("/tokDetails/roadtax"));
		assertTrue(line(0).contains("\tfalse\t"));
		assertEquals(View.GONE, TestHost.view(tabs, R.id.settings).getVisibility());
	}

	@Test
	public void serverFailureAndMissingIdShowErrors() throws Exception {
		openRemindMe("bad/token"); // the stub answers 404 to this path
		TestHost.click(tabs, R.id.service);
		// A failed call shows the no-internet message with "1" appended and writes no
		// reminders.dat.
		toggle();
		assertTrue(errorShown("1"));
		assertFalse(app.getFileStreamPath("reminders.dat").exists());
		toggle();
		assertTrue(errorShown("2"));

		// An empty registration id gives error 3 and leaves the server's count of reminders
		// unchanged.
		ApplicationController.getInstance().setC2DMRegistrationId(app, "");
		int held = TestHost.SERVER.reminders().size();
		toggle();
		assertTrue(errorShown("3"));
		assertEquals(held, TestHost.SERVER.reminders().size());
	}

	/**
	 * Sets the token before the tabs start so the screen's first load uses it; each call builds a
	 * fresh tab host, which is how the first test checks a restart.
	 */
	private void openRemindMe(String token) {
		ApplicationController.getInstance().setC2DMRegistrationId(app, token);
		tabs = TestHost.startTabs();
		TestHost.click(tabs, R.id.remind_me_button);
		assertTrue(TestHost.screen(tabs) instanceof RemindMeSubActivity);
	}

	private void pickDate(int button, int year, int month, int day) {
		TestHost.click(tabs, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog posts its button click
		settle();
	}

	/** Taps the on/off box and waits for the server call to end. */
	private void toggle() {
		TestHost.click(tabs, R.id.enable_service_check_box);
		settle();
	}

	/**
	 * Matches only a showing alert whose message is the no-internet string with the number
	 * appended directly, e.g. that string + "2".
	 */
	private boolean errorShown(String number) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& shadowOf(dialog).getMessage().toString().equals(app.getString(R.string.noInternetMassage) + number);
	}

	/**
	 * Returns the value of the first key, in map iteration order, that ends with the suffix, or
	 * null when no key matches.
	 */
	private String held(String suffix) {
		for (Map.Entry<String, String> e : TestHost.SERVER.reminders().entrySet())
			if (e.getKey().endsWith(suffix))
				return e.getValue();
		return null;
	}

	private String line(int i) throws java.io.IOException {
		// Rereads the whole file on each call; if the file is missing, readAllLines throws
		// NoSuchFileException.
		return Files.readAllLines(app.getFileStreamPath("reminders.dat").toPath()).get(i);
	}

	private String text(int id) {
		return ((TextView) TestHost.view(tabs, id)).getText().toString();
	}

	/**
	 * Today plus one calendar year in the default time zone; on 29 February, Calendar settles on
	 * 28 February.
	 */
	private static Calendar inAYear() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		return c;
	}

	/** Runs the main looper until the screen's server call has ended (at most 5 s). */
	private void settle() {
		View progress = TestHost.view(tabs, R.id.progress);
		TestHost.await(() -> progress.getVisibility() == View.GONE);
		// Makes sure the wait ended with the progress view actually hidden.
		assertEquals(View.GONE, progress.getVisibility());
	}
}
