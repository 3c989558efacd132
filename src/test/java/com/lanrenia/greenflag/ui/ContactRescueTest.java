/*
 * Checks the numbers the Contact and Rescue tabs dial, with settings loaded from TestHost.SERVER
 * and without them. It also checks the alert shown when no activity can take the dial intent, the
 * rescue map following a simulated location, and the Home button. Each test starts from a fresh
 * data manager, so a test that wants the server's numbers calls loadSettings itself.
 */
package com.lanrenia.greenflag.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.MapView;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.api.GreenFlagDataManager;
import com.lanrenia.greenflag.ui.contact.ContactUsSubActivity;
import com.lanrenia.greenflag.ui.home.HomeSubActivity;
import com.lanrenia.greenflag.ui.rescue.RescueActivitySubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactRescueTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.setUp();
		// a fresh data manager holds no settings until loadSettings
		ReflectionHelpers.setStaticField(GreenFlagDataManager.class, "instance", null);
	}

	@Test
	public void contactUsDialsTheConfiguredNumbers() throws Exception {
		GreenFlagDataManager.getInstance(app).loadSettings();
		MainTabsetActivity tabs = openTab(MainTabsetActivity.CONTACT_TAB);
		assertTrue(TestHost.screen(tabs) instanceof ContactUsSubActivity);

		assertEquals("tel:08081570103", dial(tabs, R.id.assistance_with_cover_button));
		assertEquals("tel:08081570101", dial(tabs, R.id.buy_cover_button));
		assertEquals("tel:08081570102", dial(tabs, R.id.assistance_without_cover_button));
	}

	@Test
	public void withoutSettingsFixedNumbersAndWithoutDialerTheAlert() {
		// No loadSettings here, so every button falls back to a number the app holds itself.
		MainTabsetActivity tabs = openTab(MainTabsetActivity.CONTACT_TAB);
		assertEquals("tel:01632960001", dial(tabs, R.id.assistance_with_cover_button));
		assertEquals("tel:01632960002", dial(tabs, R.id.buy_cover_button));
		assertEquals("tel:01632960003", dial(tabs, R.id.assistance_without_cover_button));

		// With checkActivities on, Robolectric finds no activity for the dial intent and the start
		// fails, and the app then shows its Cannot call alert with the number to call.
		shadowOf(app).checkActivities(true);
		TestHost.click(tabs, R.id.buy_cover_button);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Cannot call", shadowOf(alert).getTitle().toString());
		assertEquals("This device cannot make calls. Please call 01632960002", shadowOf(alert).getMessage().toString());

		// Off again so the Rescue tab's dial is recorded as a started activity.
		shadowOf(app).checkActivities(false);
		TestHost.tab(tabs, MainTabsetActivity.RESCUE_TAB);
		assertEquals("tel:01632960123", dial(tabs, R.id.button_rescue_me));
	}

	@Test
	public void rescueMeCentresTheMapDialsAndGoesHome() throws Exception {
		GreenFlagDataManager.getInstance(app).loadSettings();
		MainTabsetActivity tabs = openTab(MainTabsetActivity.RESCUE_TAB);
		assertTrue(TestHost.screen(tabs) instanceof RescueActivitySubActivity);

		MapView map = (MapView) TestHost.view(tabs, R.id.map_view);
		assertSame(TestHost.view(tabs, R.id.map_container), map.getParent());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.12);
		// the screen's own LocationManager, which its MyLocationOverlay listens to
		shadowOf((LocationManager) TestHost.screen(tabs).getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TestHost.idle(100);
		// Map centres are in millionths of a degree: 51.5 gives 51500000 and -0.12 gives -120000.
		assertEquals(51500000, map.getMapCenter().getLatitudeE6());
		assertEquals(-120000, map.getMapCenter().getLongitudeE6());

		// With settings loaded, Rescue me dials the rescue number the server supplies, not the
		// fixed one seen in the other test.
		assertEquals("tel:08081570105", dial(tabs, R.id.button_rescue_me));

		TestHost.click(tabs, R.id.button_home);
		assertTrue(TestHost.screen(tabs) instanceof HomeSubActivity);
	}

	private MainTabsetActivity openTab(int index) {
		MainTabsetActivity tabs = TestHost.startTabs();
		TestHost.tab(tabs, index);
		return tabs;
	}

	/** Taps the button; the number the dialer opened with. */
	private String dial(MainTabsetActivity tabs, int button) {
		TestHost.click(tabs, button);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		return started.getDataString();
	}
}
