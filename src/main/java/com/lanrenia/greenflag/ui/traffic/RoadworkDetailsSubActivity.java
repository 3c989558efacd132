/*
 * Shows one roadwork on a map with its description, both read from intent extras under the three
 * public keys. The map view is borrowed from a hosted DonorMapActivity and moved into this layout.
 * The latitude and longitude arrive in degrees and are converted to the integer microdegrees that
 * GeoPoint takes. addPin replaces all map overlays with one holding a single pin, and the inner
 * overlay class serves that pin from its list.
 */
package com.lanrenia.greenflag.ui.traffic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.ui.DirectionMapView;
import com.lanrenia.greenflag.ui.DonorMapActivity;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class RoadworkDetailsSubActivity extends NavigationSubActivity {
	/**
	 * The caller passes latitude and longitude as doubles in degrees and the description as a
	 * string under these keys.
	 */
	public static final String ROADWORK_LATITUDE = "latitude";
	public static final String ROADWORK_LONGITUDE = "longitude";
	public static final String ROADWORK_DESCRIPTION = "description";

	private ViewGroup mMapContainer;
	private MapView mMap;
	private TextView mRoadworkDescription;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sub_activity_roadwork_details);
		
		mMapContainer = (ViewGroup) findViewById(R.id.map_container);
		
		mMap = (DirectionMapView) getLocalActivityManager()
				.startActivity("donorMapActivity",
						new Intent(this, DonorMapActivity.class)).getDecorView()
				.findViewById(R.id.map_view);
		((ViewGroup) mMap.getParent()).removeView(mMap);
    	mMapContainer.addView(mMap);
    	mMap.setBuiltInZoomControls(false);
		
	    mRoadworkDescription = (TextView) findViewById(R.id.roadwork_description);
	    
	    //Populate the screen with the roadwork detail info
	    Bundle extras = getIntent().getExtras();
	    // With no extras at all, the map shows no pin and the description stays empty.
	    if (extras != null) {
	    	//Add a pin to the map at the correct point
			double roadworkLatitude = extras.getDouble(ROADWORK_LATITUDE);
			double roadworkLongitude = extras.getDouble(ROADWORK_LONGITUDE);
			// For example, a latitude of 51.5 becomes 51500000, and the cast drops any fraction; a
			// missing key reads as 0.0.
			GeoPoint roadWorkPoint = new GeoPoint((int)(roadworkLatitude * 1E6), (int)(roadworkLongitude * 1E6));
			addPin(roadWorkPoint);
			mMap.getController().animateTo(roadWorkPoint);
	    	
			//Add the description
	    	mRoadworkDescription.setText(extras.getString(ROADWORK_DESCRIPTION));
	    }
	}
	
	private void addPin(GeoPoint geoPoint)
	{
		Drawable image = getResources().getDrawable(R.drawable.pin_red);
		OverlayItem roadworkItem = new OverlayItem(geoPoint, "Stub", "Stub");
		RoadWorkOverlay roadWorkPinOverlay = new RoadWorkOverlay(image);
		roadWorkPinOverlay.addOverlayItem(roadworkItem);
		
		// Clearing first leaves this pin as the map's only overlay.
		mMap.getOverlays().clear();
		mMap.getOverlays().add(roadWorkPinOverlay);
		mMap.getController().setZoom(16);
	}

    private class RoadWorkOverlay extends ItemizedOverlay<OverlayItem>
    {
    	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

        public RoadWorkOverlay(Drawable defaultMarker)
        {
            // boundCenterBottom sets the marker's bounds so the bottom of the pin image sits on
            // the point.
            super(boundCenterBottom(defaultMarker));
        }
        
        public void addOverlayItem(OverlayItem item)
        {
        	mOverlays.add(item);
        	// ItemizedOverlay reads size() and createItem() only when populate() runs, so without
        	// this call the new pin would not be drawn.
        	populate();
        }
        
        @Override
		protected OverlayItem createItem(int i)
        {
            // populate() asks for each index from 0 to size() minus 1.
            return mOverlays.get(i);
        }
        
		public int size() {
			return mOverlays.size();
		}
    }
}
