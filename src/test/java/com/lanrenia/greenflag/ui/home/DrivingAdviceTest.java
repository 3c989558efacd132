/*
 * Checks the driving advice screen: the safety tips page loaded from the app's assets, and the
 * video link taken from TestHost.SERVER. The link is shown once fetched and opened in a viewer
 * when tapped. A second test makes the server send an empty link and expects the app's fixed video
 * instead.
 */
package com.lanrenia.greenflag.ui.home;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.TestHost;
import com.lanrenia.greenflag.ui.MainTabsetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrivingAdviceTest {
	@Before
	public void setUp() {
		TestHost.setUp();
	}

	@Test
	public void showsSafetyTipsAndTheApisVideoAsPlayerLink() throws Exception {
		MainTabsetActivity tabs = TestHost.startTabs();
		TestHost.click(tabs, R.id.driving_advice_button);
		assertTrue(TestHost.screen(tabs) instanceof DrivingAdviceSubActivity);

		WebView tips = (WebView) TestHost.view(tabs, R.id.web_view_content);
		assertEquals("file:///android_asset/safety_tips.html", shadowOf(tips).getLastLoadedUrl());
		// read returns -1 for an empty stream, so a positive first byte shows the asset exists and
		// has content.
		assertTrue(RuntimeEnvironment.getApplication().getAssets().open("safety_tips.html").read() > 0);

		// stub youtubelink.txt: a watch link for GfDrvTips01
		TextView link = (TextView) TestHost.view(tabs, R.id.youtube_link_view);
		// The link arrives after a background fetch, so the test waits for the text to be filled.
		TestHost.await(() -> link.getText().length() > 0);
		assertEquals("http://www.youtube.com/v/GfDrvTips01", link.getText().toString());
		assertEquals(View.VISIBLE, TestHost.view(tabs, R.id.link_container).getVisibility());
		assertEquals(View.GONE, TestHost.view(tabs, R.id.progress).getVisibility());

		link.performClick();
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://www.youtube.com/v/GfDrvTips01", viewer.getDataString());
	}

	/** With no link from the API, the fixed video is shown. */
	@Test
	public void noLinkFromTheApiGivesTheFixedVideo() {
		// TestHost.SERVER is shared by every test in the run, so its youtubeLink is saved here and
		// put back in finally, whether the test passes or fails.
		String served = ReflectionHelpers.getField(TestHost.SERVER, "youtubeLink");
		ReflectionHelpers.setField(TestHost.SERVER, "youtubeLink", "");
		try {
			MainTabsetActivity tabs = TestHost.startTabs();
			TestHost.click(tabs, R.id.driving_advice_button);
			TextView link = (TextView) TestHost.view(tabs, R.id.youtube_link_view);
			TestHost.await(() -> link.getText().length() > 0);
			assertEquals("http://www.youtube.com/v/ENSb2JWOaWU", link.getText().toString());
		} finally {
			ReflectionHelpers.setField(TestHost.SERVER, "youtubeLink", served);
		}
	}
}
