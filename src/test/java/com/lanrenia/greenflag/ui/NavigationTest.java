/*
 * Walks the tab activity's navigation. Each tab keeps its own stack of screens, and the on-screen
 * back button and the Back key pop it. Back on another tab's root returns to Home, and Back on
 * Home's root finishes the tab activity.
 */
package com.lanrenia.greenflag.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.ui.contact.ContactUsSubActivity;
import com.lanrenia.greenflag.ui.home.AboutUsSubActivity;
import com.lanrenia.greenflag.ui.home.HomeSubActivity;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	/** Per-tab stacks, back button and Back key, Back to Home then out, tapping the current tab. */
	@Test
	public void tabsKeepStacksAndBackWalksThemHome() {
		MainTabsetActivity tabs = TestHost.startTabs();
		TestHost.click(tabs, R.id.about_button);
		shows(tabs, AboutUsSubActivity.class);
		TestHost.click(tabs, R.id.navigation_back);
		shows(tabs, HomeSubActivity.class);

		TestHost.click(tabs, R.id.about_button);
		back(tabs);
		shows(tabs, HomeSubActivity.class);

		TestHost.click(tabs, R.id.about_button);
		TestHost.tab(tabs, MainTabsetActivity.CONTACT_TAB);
		shows(tabs, ContactUsSubActivity.class);
		// Going back to the Home tab shows About again, its stack kept; tapping Home once more,
		// while it is current, returns it to its root.
		TestHost.tab(tabs, MainTabsetActivity.HOME_TAB);
		shows(tabs, AboutUsSubActivity.class);
		TestHost.tab(tabs, MainTabsetActivity.HOME_TAB);
		shows(tabs, HomeSubActivity.class);

		TestHost.tab(tabs, MainTabsetActivity.CONTACT_TAB);
		back(tabs);
		shows(tabs, HomeSubActivity.class);
		assertFalse(tabs.isFinishing());
		back(tabs);
		assertTrue(tabs.isFinishing());
	}

	/** The screen on top is of that class and its content is what the tabs show. */
	private static void shows(MainTabsetActivity tabs, Class<? extends Activity> screen) {
		Activity top = TestHost.screen(tabs);
		assertEquals(screen, top.getClass());
		ViewGroup content = (ViewGroup) TestHost.view(tabs, R.id.tabset_content);
		// assertSame checks identity: the view the top screen holds as content must be the very
		// one placed first in tabset_content.
		assertSame(((NavigationSubActivity) top).getContent(), content.getChildAt(0));
	}

	private static void back(MainTabsetActivity tabs) {
		// Only the key-down is sent, and it is enough for the tabs to act.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestHost.idle(100);
	}
}
