/*
 * Top-level screen with four tabs: home, traffic alerts, rescue and contact. Each tab launches its
 * own sub-activity through an Intent. The int constants serve as the tab ids given to addTab and
 * setTabMode. The screen opens on the home tab, and the back action returns there before it
 * finishes.
 */
package com.lanrenia.greenflag.ui;

import android.content.Intent;
import android.content.res.Configuration;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.ui.contact.ContactUsSubActivity;
import com.lanrenia.greenflag.ui.home.HomeSubActivity;
import com.lanrenia.greenflag.ui.rescue.RescueActivitySubActivity;
import com.lanrenia.greenflag.ui.traffic.TrafficAlertsSubActivity;
import com.lanrenia.greenflag.uihelpers.tabcontroller.TabsetActivity;

public class MainTabsetActivity extends TabsetActivity {

	public static final int HOME_TAB = 0;
	public static final int TRAFFIC_TAB = 1;
	public static final int RESCUE_TAB = 2;
	public static final int CONTACT_TAB = 3;

	
	@Override
	protected int getInitialMode() {
		return HOME_TAB;
	}

	@Override
	protected void setupTabs() {
		Intent homeIntent = new Intent(this, HomeSubActivity.class);
		addTab(HOME_TAB, R.drawable.tab_home_indicator, R.string.home, homeIntent);

		Intent trafficAlertsIntent = new Intent(this, TrafficAlertsSubActivity.class);
		addTab(TRAFFIC_TAB, R.drawable.tab_traffic_indicator, R.string.traffic_alerts, trafficAlertsIntent);

		Intent rescueMeIntent = new Intent(this, RescueActivitySubActivity.class);
		addTab(RESCUE_TAB, R.drawable.tab_rescue_indicator, R.string.rescue_me, rescueMeIntent );

		Intent contactUsIntent = new Intent(this, ContactUsSubActivity.class);
		addTab(CONTACT_TAB, R.drawable.tab_contact_indicator, R.string.contact_us, contactUsIntent);		
	}
	
	/**
	 * Back on any other tab switches to home; only back while already on home closes the activity.
	 * mode is inherited from TabsetActivity.
	 */
	public void onBackAction() {
		if ( mode == getInitialMode() ) {
			finish();
		} else {
			setTabMode(getInitialMode());
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the superclass.
        super.onConfigurationChanged(newConfig);
    }
}
