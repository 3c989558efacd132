/*
 * Checks the app's start from the splash screen to the Home tab. The data manager's singleton is
 * cleared, so the splash must load the settings itself. The main looper is then run until the
 * splash starts another activity. That intent is used to build the tab activity, whose top screen
 * must be Home.
 */
package com.lanrenia.greenflag;

import android.content.Intent;
import android.view.MotionEvent;

import com.lanrenia.greenflag.api.GreenFlagDataManager;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.ui.home.HomeSubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void splashLoadsSettingsThenOpensHomeTab() {
		// A null instance makes getInstance build a new manager with no settings, so the phone
		// number checked below can only come from the splash's own load.
		ReflectionHelpers.setStaticField(GreenFlagDataManager.class, "instance", null);
		ActivityController<AppLoader> loader = Robolectric.buildActivity(AppLoader.class).setup();
		loader.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestHost.await(() -> shadowOf(loader.get()).peekNextStartedActivity() != null);
		Intent next = shadowOf(loader.get()).getNextStartedActivity();
		assertEquals("08081570101", GreenFlagDataManager.getInstance(loader.get()).getBuyNowPhone());
		assertEquals(MainTabsetActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loader.get().isFinishing());

		MainTabsetActivity tabs = Robolectric.buildActivity(MainTabsetActivity.class, next).setup().get();
		TestHost.idle(200);
		assertTrue(TestHost.screen(tabs) instanceof HomeSubActivity);
		assertNotNull(TestHost.view(tabs, R.id.remind_me_button));
	}
}
