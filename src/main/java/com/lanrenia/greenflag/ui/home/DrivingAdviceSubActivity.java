/*
 * Shows driving safety tips from a bundled HTML asset plus a video link fetched from the server.
 * onCreate picks one of two layouts: on Froyo or later with the player plugin package installed,
 * the video plays inline in a web view and the text link is hidden; otherwise only the tappable
 * link stays. LoadYoutubeLink fills the shared videoUrl in the background and then shows or loads
 * it. onPause blanks the inline player and onResume reloads videoUrl, so playback stops while the
 * screen is hidden.
 */
package com.lanrenia.greenflag.ui.home;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.GreenFlagApiManager;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;

import java.io.IOException;

public class DrivingAdviceSubActivity extends NavigationSubActivity {

	private TextView mYoutube;

	/**
	 * Embeddable video URL written by LoadYoutubeLink; null until that task finishes, so the click
	 * handler and onResume skip it until then.
	 */
	private String videoUrl;

	/**
	 * Inline player; stays null when the SDK or plugin check fails, and every use checks for that.
	 */
	private WebView mYouTubeWebView;

	private View mProgress;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(View.inflate(getParent().getParent(), R.layout.sub_activity_driving_advice, null));
		WebView mContentWebView = (WebView) findViewById(R.id.web_view_content);
		mProgress = findViewById(R.id.progress);
		mYoutube = (TextView) findViewById(R.id.youtube_link_view);
		
		mYoutube.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the link has loaded do nothing; afterwards the URL opens through an
				// ACTION_VIEW intent in another app.
				if (videoUrl != null)
					startGlobalActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(videoUrl)));
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && isFlashSupport()) {
			mYouTubeWebView = (WebView) findViewById(R.id.web_view_youtube);
			setUpWebView(mYouTubeWebView);
			mYouTubeWebView.setWebViewClient(new MyWebViewClient());

			findViewById(R.id.link_container).setVisibility(View.GONE);
		} else {
			findViewById(R.id.web_view_container).setVisibility(View.GONE);
		}

		setUpWebView(mContentWebView);
		mContentWebView.loadUrl("file:///android_asset/safety_tips.html");
		
		new LoadYoutubeLink().execute((Void) null);
	}

	private void setUpWebView(WebView webView) {
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// setPluginState exists only from API level 8 (Froyo), so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
	}
	
	@Override
	protected void onPause() {
		if (mYouTubeWebView != null) {
			// Replacing the page with empty HTML unloads the playing video; onResume loads it
			// again.
			mYouTubeWebView.loadData("", "text/html", "UTF-8");
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.DRIVING_ADVICE_ACCESSED);
		if (mYouTubeWebView != null && videoUrl != null)
			mYouTubeWebView.loadUrl(videoUrl);
	}

	private class LoadYoutubeLink extends AsyncTask<Void, Void, Void> {

		/** {@inheritDoc} */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				videoUrl = GreenFlagApiManager.getInstance().getYoutubeLink();
				
				// turn a watch link into an embeddable player link
				int index;
				// The text after the last '=' is taken as the video id, so a watch link ending in
				// ?v=abc123 becomes the player path /v/abc123; a link with no '=' is kept as it
				// is.
				if (videoUrl != null && (index = videoUrl.lastIndexOf("=")) != -1) {
					String id = videoUrl.substring(index + 1);
					videoUrl = "http://www.youtube.com/v/" + id;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed fetch or a null answer falls back to a fixed default video, so videoUrl is
			// non-null once this method returns.
			if(videoUrl == null)
				videoUrl = "http://www.youtube.com/v/ENSb2JWOaWU";
			
			return null;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread, so the views can be touched here; the progress shown in
			// onPreExecute is hidden.
			mProgress.setVisibility(View.GONE);

			if(mYoutube != null) {
				mYoutube.setText(videoUrl);
			}
			
			if(mYouTubeWebView != null)
				mYouTubeWebView.loadUrl(videoUrl);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		/** {@inheritDoc} */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgress.setVisibility(View.VISIBLE);
		}

		/** {@inheritDoc} */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgress.setVisibility(View.GONE);
		}

		/** {@inheritDoc} */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the video URL itself loads inside the player; any other navigation, such as a
			// link clicked in the player, opens in an external app and the web view stays on the
			// video.
			if (url.equals(videoUrl))
				return false;

			startGlobalActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			return true;
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is not installed, which
	 * leaves installed false.
	 */
	private boolean isFlashSupport() {
		final String packageName = "com.adobe.flashplayer";
		boolean installed = false;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
			if (info != null)
				installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
}
