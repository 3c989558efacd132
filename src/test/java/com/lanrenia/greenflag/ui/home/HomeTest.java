/*
 * Checks the Home screen: its buttons switch tabs or push screens, and the remind-me button needs
 * a push registration id. An id arriving through the C2DM registration broadcast is stored and
 * registered with the server once. Sharing opens Facebook's or Twitter's page and logs it, and
 * About shows a fixed page until settings are loaded. TestHost.SERVER is static, so counts read
 * from it are taken relative to their values before each action.
 */
package com.lanrenia.greenflag.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.arellomobile.android.push.PushManager;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.lanrenia.greenflag.ApplicationController;
import com.lanrenia.greenflag.C2DMReceiver;
import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.api.GreenFlagDataManager;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.ui.rescue.RescueActivitySubActivity;
import com.lanrenia.greenflag.ui.traffic.TrafficAlertsSubActivity;
import com.lanrenia.greenflag.uihelpers.FBAdapter;
import com.lanrenia.greenflag.uihelpers.TwitterAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Application app;

	@Before
	public void setUp() {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void homeButtonsSwitchTabsOrOpenScreens() {
		MainTabsetActivity tabs = TestHost.startTabs();
		// Rescue me and traffic updates switch to their tabs, so the Home tab is reselected after
		// each before the next button is tried.
		TestHost.click(tabs, R.id.rescue_me_button);
		assertTrue(TestHost.screen(tabs) instanceof RescueActivitySubActivity);
		TestHost.tab(tabs, MainTabsetActivity.HOME_TAB);
		TestHost.click(tabs, R.id.traffic_updates_button);
		assertTrue(TestHost.screen(tabs) instanceof TrafficAlertsSubActivity);
		TestHost.tab(tabs, MainTabsetActivity.HOME_TAB);
		opens(tabs, R.id.driving_advice_button, DrivingAdviceSubActivity.class);
		opens(tabs, R.id.route_planner_button, RoutePlannerSubActivity.class);
		opens(tabs, R.id.about_button, AboutUsSubActivity.class);

		// With no registration id stored, the no_account alert shows and Home stays on top; once
		// an id is set, the same button opens the reminder screen.
		TestHost.click(tabs, R.id.remind_me_button);
		assertEquals(app.getString(R.string.no_account), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(TestHost.screen(tabs) instanceof HomeSubActivity);
		ApplicationController.getInstance().setC2DMRegistrationId(app, "reg-home");
		opens(tabs, R.id.remind_me_button, RemindMeSubActivity.class);
	}

	/** A REGISTRATION sent to the app leaves the id where PushManager finds it; Home then stores it and registers it once. */
	@Test
	public void arrivedPushIdIsStoredAndRegisteredOnce() throws Exception {
		TestHost.startTabs();
		Intent asked;
		// Started services are taken off in order until the registration request, which must be
		// addressed to C2DMReceiver.
		do {
			asked = shadowOf(app).getNextStartedService();
		} while (!C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT.equals(asked.getAction()));
		assertEquals(C2DMReceiver.class.getName(), asked.getComponent().getClassName());

		// A registration result for this package, carrying the new id.
		app.sendBroadcast(new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT).addCategory(app.getPackageName())
				.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, "reg-arrived"));
		TestHost.idle(50);
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric records started services without running them, so the service is built from
		// that intent and its onHandleIntent is called directly.
		Robolectric.buildService(C2DMReceiver.class, started).create().get().onHandleIntent(started);
		assertEquals("reg-arrived", new PushManager(app).onStartup());

		// A second start finds the id through PushManager; Home stores it and registers it, which
		// the await waits for.
		TestHost.startTabs();
		TestHost.await(() -> ApplicationController.getInstance().isRegisteredForService(app));
		assertTrue(ApplicationController.getInstance().isRegisteredForService(app));
		assertEquals("reg-arrived", ApplicationController.getInstance().getC2DMRegistraionId(app));
		TestHost.startTabs();
		TestHost.idle(300);
		// A third start must not register again: exactly one registration at the server ends with
		// this id.
		assertEquals(1, TestHost.SERVER.registrations().stream().filter(r -> r.endsWith("/reg-arrived")).count());
	}

	/** Facebook's and Twitter's share pages in a viewer, each share logged. */
	@Test
	public void shareOpensServicePageAndLogsIt() {
		// Counts are taken before the shares, as earlier tests may have logged the same actions.
		int fb = logged("SharedFacebook"), tw = logged("SharedTwitter");
		MainTabsetActivity tabs = TestHost.startTabs();
		Uri page = share(tabs, 0, FBAdapter.class);
		assertEquals("www.facebook.com", page.getHost());
		// The Facebook page carries the app link in its u parameter; Twitter's text is the default
		// post, a space and the link.
		assertEquals(app.getString(R.string.app_link), page.getQueryParameter("u"));
		page = share(tabs, 1, TwitterAdapter.class);
		assertEquals("twitter.com", page.getHost());
		assertEquals(app.getString(R.string.twitter_default_post_message) + " " + app.getString(R.string.app_link),
				page.getQueryParameter("text"));
		// Logging runs off the main thread, so the counts are awaited, then each must have risen
		// by exactly one.
		TestHost.await(() -> logged("SharedFacebook") > fb && logged("SharedTwitter") > tw);
		assertEquals(fb + 1, logged("SharedFacebook"));
		assertEquals(tw + 1, logged("SharedTwitter"));
	}

	/** The fixed page before settings are loaded, the settings' AboutTabUrl after. */
	@Test
	public void aboutShowsSettingsPageElseFixedOne() throws Exception {
		// A fresh data manager has no AboutTabUrl, so About falls back to its fixed address.
		ReflectionHelpers.setStaticField(GreenFlagDataManager.class, "instance", null);
		MainTabsetActivity tabs = TestHost.startTabs();
		TestHost.click(tabs, R.id.about_button);
		assertEquals("http://about.example//about_us.htm", loadedUrl(tabs));
		TestHost.click(tabs, R.id.navigation_back);
		GreenFlagDataManager.getInstance(app).loadSettings();
		TestHost.click(tabs, R.id.about_button);
		assertEquals("https://www.example.org/about", loadedUrl(tabs));
	}

	/** The button pushes that screen; its back button returns to Home. */
	private void opens(MainTabsetActivity tabs, int button, Class<? extends Activity> screen) {
		TestHost.click(tabs, button);
		assertEquals(screen, TestHost.screen(tabs).getClass());
		TestHost.click(tabs, R.id.navigation_back);
		assertTrue(TestHost.screen(tabs) instanceof HomeSubActivity);
	}

	/** Picks the share dialog's item; the adapter it starts opens the returned page in a viewer and finishes. */
	private Uri share(MainTabsetActivity tabs, int item, Class<? extends Activity> adapter) {
		TestHost.click(tabs, R.id.share_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(adapter.getName(), intent.getComponent().getClassName());
		Activity started = Robolectric.buildActivity(adapter, intent).setup().get();
		Intent viewer = shadowOf(started).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue(started.isFinishing());
		return viewer.getData();
	}

	private static int logged(String action) {
		return Collections.frequency(TestHost.SERVER.loggedActions(), action);
	}

	private static String loadedUrl(MainTabsetActivity tabs) {
		return shadowOf((WebView) TestHost.view(tabs, R.id.web_view)).getLastLoadedUrl();
	}
}
