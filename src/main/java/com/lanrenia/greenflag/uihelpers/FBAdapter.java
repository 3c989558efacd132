package com.lanrenia.greenflag.uihelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;

/**
 * Shares the app's link on Facebook. The service's sign-in is not rebuilt: the share is handed to
 * Facebook's web share page in a viewer.
 */
public class FBAdapter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(getString(R.string.app_link)))));
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.SHARED_FACEBOOK);
		finish();
	}
}
