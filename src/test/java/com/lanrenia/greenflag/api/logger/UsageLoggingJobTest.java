package com.lanrenia.greenflag.api.logger;

import android.view.ViewGroup;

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
public class UsageLoggingJobTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void screensAndButtonsLogTheirActions() {
		int before = TestHost.SERVER.loggedActions().size();
		MainTabsetActivity tabs = TestHost.startTabs();
		((ViewGroup) TestHost.view(tabs, R.id.tabset_indicators)).getChildAt(MainTabsetActivity.CONTACT_TAB).performClick();
		TestHost.idle(100);
		TestHost.click(tabs, R.id.assistance_with_cover_button);

		// the logger sends each action on its own thread
		List<String> expected = Arrays.asList("HomeAccessed", "ContactUsAccessed", "ContactUsCoverINeedAssitanceClicked");
		List<String> logged = null;
		for (int i = 0; i < 50; i++) {
			List<String> all = TestHost.SERVER.loggedActions();
			logged = all.subList(before, all.size());
			if (logged.containsAll(expected))
				break;
			TestHost.idle(100);
		}
		assertTrue(logged.toString(), logged.containsAll(expected));
	}
}
