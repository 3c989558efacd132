/*
 * Runs the app's API manager against TestHost.SERVER and checks what comes back or what the server
 * stored. It covers traffic alerts by range and distance, settings loaded into a fresh data
 * manager, and reminders added and deleted. TestHost.setUp runs before each test.
 */
package com.lanrenia.greenflag.api;

import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.data.TrafficAlertItem;

import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

/** The API's rules, through the app's own calls against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GreenFlagApiManagerTest {
	private GreenFlagApiManager api;

	@Before
	public void setUp() {
		TestHost.setUp();
		api = GreenFlagApiManager.getInstance();
	}

	@Test
	public void trafficAlertsWithinRangeNearestFirst() throws Exception {
		// range is asked in whole miles: 0.8 asks 1
		List<TrafficAlertItem> alerts = api.getTrafficAlerts(RuntimeEnvironment.getApplication(), 52.2200, 0.0980, 0.8, "dev", null);
		// Each alert becomes "route distance;" so the order and every distance are checked in one
		// comparison; 0.9 being listed shows the range sent was 1, not 0.8.
		StringBuilder shown = new StringBuilder();
		for (TrafficAlertItem a : alerts)
			shown.append(a.getRoute()).append(' ').append(a.getDistance()).append(';');
		assertEquals("A1307 Huntingdon Road 0.0;B1049 Histon Road 0.61;A1303 Madingley Road 0.77;A14 0.9;", shown.toString());
	}

	@Test
	public void settingsLoadFromTheServer() throws Exception {
		ReflectionHelpers.setStaticField(GreenFlagDataManager.class, "instance", null);
		GreenFlagDataManager data = GreenFlagDataManager.getInstance(RuntimeEnvironment.getApplication());
		// A fresh manager holds no settings, so this null shows the values below come from
		// loadSettings, which has set them by the time it returns.
		assertNull(data.getBuyNowPhone());
		data.loadSettings();
		assertEquals("08081570101", data.getBuyNowPhone());
		assertEquals("08081570105", data.getRescuePhone());
		assertEquals("https://www.example.org/about", data.getAboutUrl());
	}

	@Test
	public void reminderWithAGoodDateIsKeptAndABadOneRaises() throws Exception {
		// GregorianCalendar months count from zero, so 4 and 3 are May and April; the server keys
		// the pair by device, token and the registration in lower case.
		api.addReminder("dev", "token", "AB12CDE", new GregorianCalendar(2030, 4, 1).getTime(), new GregorianCalendar(2030, 3, 1).getTime());
		assertEquals("2030-05-01,2030-04-01", TestHost.SERVER.reminders().get("dev/token/ab12cde"));
		try {
			// A year of 10000 gets a 400 from the server, raised as HttpResponseException, and
			// nothing is stored under that key.
			api.addReminder("dev", "token", "XY", new GregorianCalendar(10000, 0, 1).getTime(), new GregorianCalendar(2030, 3, 1).getTime());
			fail();
		} catch (HttpResponseException e) {
			assertEquals(400, e.getStatusCode());
		}
		assertNull(TestHost.SERVER.reminders().get("dev/token/xy"));

		// a registration number with a space, as plates have, is added and deleted
		api.addReminder("dev", "token", "AB12 CDE", new GregorianCalendar(2030, 4, 1).getTime(), new GregorianCalendar(2030, 3, 1).getTime());
		assertEquals("2030-05-01,2030-04-01", TestHost.SERVER.reminders().get("dev/token/ab12 cde"));
		api.deleteReminder("dev", "token", "AB12 CDE");
		assertNull(TestHost.SERVER.reminders().get("dev/token/ab12 cde"));
	}
}
