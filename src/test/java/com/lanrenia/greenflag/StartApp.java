package com.lanrenia.greenflag;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.greenflag.ui.MainTabsetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does here (README): the host's part only, then AppLoader; once the
 * splash is over, prints what the Home screen shows. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		TestHost.setUp();
		AppLoader loader = Robolectric.buildActivity(AppLoader.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			TestHost.idle(100);
			next = shadowOf(loader).getNextStartedActivity();
		}
		MainTabsetActivity tabs = Robolectric.buildActivity(MainTabsetActivity.class, next).setup().get();
		TestHost.idle(200);
		System.out.println("Home screen (stub server on port " + TestHost.SERVER.port() + "):");
		print(tabs.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
