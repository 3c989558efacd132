package com.lanrenia.greenflag;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.lanrenia.greenflag.ui.MainTabsetActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every app-level test: the SDK-sandbox flag that Robolectric's
 * LocalActivityManager needs off, a SAX parser that gives local names as Android's does, and the stub
 * server that the app's server properties point at.
 */
public final class TestHost {
	public static final StubServer SERVER;

	static {
		try {
			SERVER = StubServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		String host = "http://127.0.0.1:" + SERVER.port() + "/";
		System.setProperty("greenflag.apiUrl", host);
		System.setProperty("greenflag.loggingUrl", host + "LoggingService.svc/json/LogActivity/false/%s/%s/1?platform=Android");
		System.setProperty("greenflag.directionsUrl", host + "maps/api/directions/json?origin=%s&destination=%s&sensor=false&mode=%s");
		System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxParserFactory.class.getName());
	}

	private TestHost() {
	}

	/** Call before the first activity starts. */
	public static void setUp() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until background work and what it posts are done, or the time is up. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View view(Activity activity, int id) {
		return activity.getWindow().getDecorView().findViewById(id);
	}

	/** Starts the tabs as AppLoader does and lets the first screen settle. */
	public static MainTabsetActivity startTabs() {
		MainTabsetActivity tabs = Robolectric.buildActivity(MainTabsetActivity.class).setup().get();
		idle(100);
		return tabs;
	}

	/** Runs the main looper until done holds, or 5 s have passed. */
	public static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			idle(50);
	}

	/** Taps a tab's indicator. */
	public static void tab(MainTabsetActivity tabs, int mode) {
		((ViewGroup) view(tabs, R.id.tabset_indicators)).getChildAt(mode).performClick();
		idle(100);
	}

	/** The screen on top of the current tab's stack. */
	public static Activity screen(MainTabsetActivity tabs) {
		return ((ActivityGroup) tabs.getCurrentActivity()).getCurrentActivity();
	}

	/** Clicks a view of the current screen, as a tap does, and lets the app react. */
	public static void click(MainTabsetActivity tabs, int id) {
		view(tabs, id).performClick();
		idle(100);
	}
}
