/*
 * Drives the push path under Robolectric: a broadcast goes through C2DMBroadcastReceiver to the
 * app's C2DMReceiver service, which is run by hand. The tests check the notification it posts, the
 * screen and toast it leads to, and the id PushManager reports.
 */
package com.lanrenia.greenflag;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.PushManager;
import com.google.android.c2dm.C2DMBroadcastReceiver;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.ui.home.HomeSubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void messageNotifiesAndHomeShowsItOnce() {
		// A message with a title and an "h" extra opens the tab host, carrying the title in
		// pushBundle.
		Intent opens = notified(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Storm warning").putExtra("h", "x"));
		assertEquals(MainTabsetActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("Storm warning", opens.getBundleExtra("pushBundle").getString("title"));

		// Launching the tab host with that intent lands on the home screen, which shows the title
		// as a toast.
		MainTabsetActivity tabs = Robolectric.buildActivity(MainTabsetActivity.class, opens).setup().get();
		TestHost.idle(100);
		assertTrue(TestHost.screen(tabs) instanceof HomeSubActivity);
		assertEquals("Storm warning", ShadowToast.getTextOfLatestToast());

		// Feeding the same intent again through onNewIntent and a fresh launch must show no toast,
		// so a message is shown once.
		ShadowToast.reset();
		ReflectionHelpers.callInstanceMethod(TestHost.screen(tabs), "onNewIntent", ClassParameter.from(Intent.class, tabs.getIntent()));
		Robolectric.buildActivity(MainTabsetActivity.class, tabs.getIntent()).setup();
		TestHost.idle(100);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void messageWithLinkOpensAViewer() {
		// An "l" extra makes the notification open the link with ACTION_VIEW.
		Intent opens = notified(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News").putExtra("l", "http://example.org/news"));
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertEquals("http://example.org/news", opens.getDataString());
	}

	@Test
	public void registrationAndUnregistrationReachDeviceRegistrar() {
		// A registration broadcast stores the id that onStartup then returns; an unregistered
		// broadcast clears it back to null.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		assertEquals("reg-42", new PushManager(app).onStartup());
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "reg-42"));
		assertNull(new PushManager(app).onStartup());
	}

	/** The broadcast as the push service sends it, run on the app's push service; that service. */
	private C2DMReceiver deliver(Intent broadcast) {
		new C2DMBroadcastReceiver().onReceive(app, broadcast);
		Intent started;
		// Started services are taken in order until the push service's; if none remains,
		// getNextStartedService gives null and the loop throws.
		do // skips the worker service the app starts
			started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(C2DMReceiver.class.getName()));
		// Creating the service and calling onHandleIntent directly runs the work synchronously on
		// the test thread.
		C2DMReceiver service = Robolectric.buildService(C2DMReceiver.class, started).create().get();
		service.onHandleIntent(started);
		return service;
	}

	/** Delivers the message; what its notification (id 1001) opens. */
	private Intent notified(Intent message) {
		C2DMReceiver service = deliver(message);
		// Tapping the notification would fire its content PendingIntent; the shadow exposes the
		// intent saved in it.
		Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		return shadowOf(n.contentIntent).getSavedIntent();
	}
}
