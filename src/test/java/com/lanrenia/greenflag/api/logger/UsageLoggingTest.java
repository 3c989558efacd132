/*
 * Opens the tabs, switches to Contact and taps a button, then waits until the server has logged
 * the three matching actions.
 */
package com.lanrenia.greenflag.api.logger;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.ui.MainTabsetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UsageLoggingTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void screensAndButtonsLogTheirActions() {
		// TestHost.SERVER is static and shared by every test in the run, so only actions logged
		// after this count are checked.
		int before = TestHost.SERVER.loggedActions().size();
		MainTabsetActivity tabs = TestHost.startTabs();
		TestHost.tab(tabs, MainTabsetActivity.CONTACT_TAB);
		TestHost.click(tabs, R.id.assistance_with_cover_button);

		// the logger sends each action on its own thread
		List<String> expected = Arrays.asList("HomeAccessed", "ContactUsAccessed", "ContactUsCoverINeedAssitanceClicked");
		TestHost.await(() -> logged(before).containsAll(expected));
		// The message shows what was logged if the await timed out.
		assertTrue(logged(before).toString(), logged(before).containsAll(expected));
	}

	private static List<String> logged(int before) {
		List<String> all = TestHost.SERVER.loggedActions();
		return all.subList(before, all.size());
	}
}
