package com.lanrenia.greenflag.uihelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;

/**
 * Tweets the "data" extra. The service's sign-in is not rebuilt: the text is handed to Twitter's
 * web tweet page in a viewer.
 */
public class TwitterAdapter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(getIntent().getStringExtra("data")))));
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.SHARED_TWITTER);
		finish();
	}
}
