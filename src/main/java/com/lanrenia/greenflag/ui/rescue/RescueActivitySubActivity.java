/*
 * Shows a map centred on the user's location with a button that opens the phone dialer on a rescue
 * number, plus a button that returns to the home tab. The map view is taken from a hosted
 * DonorMapActivity started through the local activity manager, then moved into this layout's
 * container. onResume resets the overlays, zooms in and centres on the first location fix. onPause
 * turns location updates off again, so updates run only while the screen is in the foreground.
 */
package com.lanrenia.greenflag.ui.rescue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.ui.DirectionMapView;
import com.lanrenia.greenflag.ui.DonorMapActivity;
import com.lanrenia.greenflag.ui.MainTabsetActivity;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class RescueActivitySubActivity extends NavigationSubActivity {
	private ViewGroup mMapContainer;
	private MapView mMap;
	private TextView mButtonRescue;
	private TextView mButtonHome;
	private MyLocationOverlay mMyLocationOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sub_activity_rescue);
		
		// Set up home button behaviour
		mButtonHome = (TextView) findViewById(R.id.button_home);
		mButtonHome.setOnClickListener(new View.OnClickListener() {
		    // The grandparent activity is cast to MainTabsetActivity, so this screen must sit two
		    // levels below that tab host or the cast fails at click time.
		    public void onClick(View view) {
		    	//Go back to the home screen
				((MainTabsetActivity) RescueActivitySubActivity.this.getParent().getParent()).setTabMode(MainTabsetActivity.HOME_TAB);
		    }
		});
		
		mMapContainer = (ViewGroup) findViewById(R.id.map_container);
		
		// The map is built inside the DonorMapActivity's view tree and must be removed from its
		// parent before being added here, because a view can have only one parent.
		mMap = (DirectionMapView) getLocalActivityManager()
				.startActivity("donorMapActivity",
						new Intent(this, DonorMapActivity.class)).getDecorView()
				.findViewById(R.id.map_view);
		((ViewGroup) mMap.getParent()).removeView(mMap);
    	mMapContainer.addView(mMap);
    	mMap.setBuiltInZoomControls(true);
	    
	    mButtonRescue = (TextView) findViewById(R.id.button_rescue_me);
	    
	    mButtonRescue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Get the rescue phone number
				String rescuePhoneNumber = ManagerFactory.getInstance().getDataManager(RescueActivitySubActivity.this).getRescuePhone();
				
				//Fall back to the default number
				if (rescuePhoneNumber == null) {
					// Used only when the data manager returns null; any other value, even an empty
					// one, is dialled as given.
					rescuePhoneNumber = "01632960123";
				}
				
				//Open the dialer with the number
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rescuePhoneNumber));
            	// ACTION_DIAL only opens the dialer with the number filled in; the user still has
            	// to place the call.
            	startActivity(callIntent);
            	
            	//Log it for the usage
				ManagerFactory.getInstance().getLanreniaLogger(RescueActivitySubActivity.this).logAction(LanreniaLogger.RESCUE_ME_RESCUE_ME_CLICKED);
			}	    	
	    });
	    
	    // Created once and reused on every resume, which re-adds it to the map.
	    mMyLocationOverlay = new MyLocationOverlay(this, mMap);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		//Log this as an access for the usage
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.RESCUE_ME_ACCESSED);
		
		//Clear the overlays and refresh the data
		mMap.getOverlays().clear();
		// The overlays are cleared first so that repeated resumes don't stack copies of the
		// location overlay.
		mMap.getOverlays().add(mMyLocationOverlay);
		mMap.getController().setZoom(17);
		
		//Centre the map if possible
        mMyLocationOverlay.enableMyLocation();
        // getMyLocation has no value until a fix arrives, so the map animates only once the first
        // fix is known.
        mMyLocationOverlay.runOnFirstFix(new Runnable() {
    		public void run() {
    			mMap.getController().animateTo(mMyLocationOverlay.getMyLocation());		 			
    		}
    	});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//Stop the location updates from going on
		mMyLocationOverlay.disableMyLocation();
	}
}
