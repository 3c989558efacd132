/*
 * Hosts a map screen built from R.layout.map and tells the maps library, through isRouteDisplayed,
 * that no route is shown.
 */
package com.lanrenia.greenflag.ui;

import android.os.Bundle;

import com.lanrenia.greenflag.R;
import com.google.android.maps.MapActivity;

public class DonorMapActivity extends MapActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.map);
    }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
}
