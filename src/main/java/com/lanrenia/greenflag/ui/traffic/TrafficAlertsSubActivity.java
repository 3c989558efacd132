/*
 * Shows traffic alerts around the visible map area, both as pins on a map taken from an embedded
 * DonorMapActivity and as a list, and lets the user flip between the two views. Loads start from
 * the first location fix in onResume, the refresh button and the end of a map drag. Each goes
 * through updateData, which works out the query range from the visible map and starts a
 * GetTrafficAlertsTask. The task stores its result in the shared mTrafficAlerts field. setAlerts
 * then filters that list by the two checkboxes and rebuilds the pins and the list adapter.
 */
package com.lanrenia.greenflag.ui.traffic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.greenflag.R;
import com.lanrenia.greenflag.adapters.TrafficAlertsAdapter;
import com.lanrenia.greenflag.animation.Flip3dAnimation;
import com.lanrenia.greenflag.api.GreenFlagApiManager;
import com.lanrenia.greenflag.api.ManagerFactory;
import com.lanrenia.greenflag.api.logger.LanreniaLogger;
import com.lanrenia.greenflag.data.TrafficAlertItem;
import com.lanrenia.greenflag.ui.DirectionMapView;
import com.lanrenia.greenflag.ui.DonorMapActivity;
import com.lanrenia.greenflag.uihelpers.navcontroller.NavigationSubActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TrafficAlertsSubActivity extends NavigationSubActivity
{
	private View mProgress;
	/**
	 * Starts true because the map is the view shown first; the switch button flips it after each
	 * animation starts.
	 */
	private boolean mIsMapView = true;
	private ViewGroup mDataContainer;
	private View mMapViewContainer;
	private View mListViewContainer;
	private ListView mAlertsListView;
	private TextView mButtonRefresh;
	private TextView mButtonSwitchView;
	private String mDeviceId;
	private MyLocationOverlay mMyLocationOverlay;
	private GetTrafficAlertsTask mGetTrafficAlertsTask;
	private ViewGroup mMapContainer;
	private MapView mMap;
    private TrafficAlertsAdapter mTrafficAlertsAdapter;
    private ViewGroup mPopUpView;
    private TextView mPopUpViewText;
    /**
     * Set by a drag and cleared on the following touch-up, so a plain tap on the map does not
     * start a reload.
     */
    private boolean mIsMapMoved;
    /**
     * lat, lon and range hold the last query sent, so updateData can skip a load whose centre and
     * span are unchanged; they start at 0.0.
     */
    private double lat;
    private double lon;
    private double range;
    /**
     * Shared between the activity and GetTrafficAlertsTask: the task writes it in the background
     * and setAlerts reads it, so it holds the last unfiltered result or null.
     */
    List<TrafficAlertItem> mTrafficAlerts = null;
    private TextView mButtonClose;
    private TextView mButtonOptions;
    private ViewGroup mOptionsMenu;
	private CheckBox mRoadworksCheckbox;
	private CheckBox mAccidentCheckbox;
	private View mRoadwork;
	private TextView mRoadworkText;
	private TextView mRoadworkTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.sub_activity_traffic_alerts);
	    
	    mProgress = findViewById(R.id.progress);
	    mDataContainer = (ViewGroup)findViewById(R.id.data_container);
	    mMapViewContainer = findViewById(R.id.map_view);
	    mListViewContainer = findViewById(R.id.list_view);
	    mDataContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	    
	    mRoadwork = findViewById(R.id.roadwork);
	    mRoadworkTitle = (TextView)findViewById(R.id.roadwork_title);
	    mRoadworkText = (TextView)findViewById(R.id.roadwork_text);

	    mMapContainer = (ViewGroup)findViewById(R.id.map_container);
	    
		// The map view is taken from the window of a locally started DonorMapActivity and
		// re-parented into this layout.
		Window mapWindow = getLocalActivityManager().startActivity("donorMapActivity", new Intent(this, DonorMapActivity.class)); 
		View view = mapWindow.getDecorView();
		mMap = (DirectionMapView)view.findViewById(R.id.map_view);
		((ViewGroup)mMap.getParent()).removeView(mMap);
		mMapContainer.addView(mMap);			
		mMap.setBuiltInZoomControls(false);
		
		// The ANDROID_ID is passed with every alert request made in doInBackground.
		mDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		mMyLocationOverlay = new MyLocationOverlay(this, mMap);

		// The balloon is a child of the map, hidden until onTap positions it at a pin.
		mPopUpView = (ViewGroup)getLayoutInflater().inflate(R.layout.baloon_simple, null);
		mMap.addView(mPopUpView);
		mPopUpView.setVisibility(View.GONE);
		mPopUpViewText = (TextView)mPopUpView.findViewById(R.id.text);

		mIsMapMoved = false;
		// Returning false from this listener lets the MapView still handle the touch, so panning
		// keeps working.
		mMap.setOnTouchListener(new View.OnTouchListener() 
		{
		    public boolean onTouch(View v, MotionEvent event) 
		    {
		        // Any drag hides the balloon and detail panel, because they no longer sit over a
		        // pin the user is looking at.
		        if (event.getAction() == MotionEvent.ACTION_MOVE) 
		        {
		        	mPopUpView.setVisibility(View.GONE);
		        	mRoadwork.setVisibility(View.GONE);
		            mIsMapMoved = true;
		        } 
		        else if (event.getAction() == MotionEvent.ACTION_UP)
		        {
		        	if(mIsMapMoved == true)
		        	{
			        	// The centre is in microdegrees, so 51500000 / 1e6 gives 51.5 degrees.
			        	GeoPoint p = mMap.getMapCenter();
			        	double latitude = p.getLatitudeE6()/1e6;
			        	double longitude = p.getLongitudeE6()/1e6;
			        	Log.d(TrafficAlertsSubActivity.class.toString(), "Map Center Coords :: Latitude = " + latitude + ", Longitude = " + longitude);
			        	// This overload is not forced, so a drag that leaves centre and span
			        	// unchanged starts no new request.
			        	updateData(latitude, longitude);
		            mIsMapMoved = false;
	        	}
		        }
		        return false;
		    }
		});
	    
		mAlertsListView = (ListView)findViewById(R.id.listview_alerts);
		mAlertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		  @Override
		  public void onItemClick(AdapterView<?> a, View v, int position, long id)
		  {
				// The row's item supplies coordinates and description, which are handed to the
				// detail screen as extras.
				double lat = ((TrafficAlertItem)mAlertsListView.getAdapter().getItem(position)).getLatitude();
				double lon = ((TrafficAlertItem)mAlertsListView.getAdapter().getItem(position)).getLongitude();
				String desc = ((TrafficAlertItem)mAlertsListView.getAdapter().getItem(position)).getDescription();
				final Intent intent = new Intent(TrafficAlertsSubActivity.this, RoadworkDetailsSubActivity.class);
		        intent.putExtra(RoadworkDetailsSubActivity.ROADWORK_LATITUDE, lat);
		        intent.putExtra(RoadworkDetailsSubActivity.ROADWORK_LONGITUDE, lon);
		        intent.putExtra(RoadworkDetailsSubActivity.ROADWORK_DESCRIPTION, desc);
				startActivity(intent);
		  }
		});
	    
		mButtonRefresh = (TextView)findViewById(R.id.button_refresh);
		mButtonRefresh.setOnClickListener(new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
	        	GeoPoint p = mMap.getMapCenter();
	        	double latitude = p.getLatitudeE6()/1e6;
	        	double longitude = p.getLongitudeE6()/1e6;
	        	// Forced, so a refresh reloads even when the centre and zoom are the same as the
	        	// last query.
	        	updateData(latitude, longitude, true);
			}
		});
		
		mOptionsMenu = (ViewGroup)findViewById(R.id.options_menu);
		mButtonOptions = (TextView)findViewById(R.id.button_options);
		mButtonOptions.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Any state other than GONE, including INVISIBLE, is treated as shown and hidden
				// on the next press.
				if(mOptionsMenu.getVisibility() == View.GONE)
				{
					mOptionsMenu.setVisibility(View.VISIBLE);
				}
				else
				{
					mOptionsMenu.setVisibility(View.GONE);
				}
			}
		});

		
		mRoadworksCheckbox = (CheckBox)findViewById(R.id.checkbox_roadworks);
		// The box is checked before its listener is attached, so this initial state does not call
		// setAlerts; the same holds for the accident box.
		mRoadworksCheckbox.setChecked(true);
		mRoadworksCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	  	{  
	     @Override  
	     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	     {  
	    	 // Each listener passes its own new value and reads the other box, so both filters are
	    	 // always applied together.
	    	 setAlerts(isChecked, mAccidentCheckbox.isChecked());
	     }
	  	});
		
		mAccidentCheckbox = (CheckBox)findViewById(R.id.checkbox_accident);
		mAccidentCheckbox.setChecked(true);
		mAccidentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	  	{  
	     @Override  
	     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	     {  
	    	 setAlerts(mRoadworksCheckbox.isChecked(), isChecked);
	     }
	  	});
		
	    mButtonSwitchView = (TextView)findViewById(R.id.button_switch_view);
	    mButtonSwitchView.setOnClickListener(new View.OnClickListener() 
	    {	
			public void onClick(View v) 
			{
				if(mIsMapView)
				{
					// The action is logged for the view being switched to, and the button text
					// then names the view the next press will show.
					ManagerFactory.getInstance().getLanreniaLogger(TrafficAlertsSubActivity.this).logAction(LanreniaLogger.TRAFFIC_ALERTS_LIST_ACCESSED);
					animateToListView();
					mButtonSwitchView.setText(getString(R.string.view_traffic_map));						
				}
				else
				{
					ManagerFactory.getInstance().getLanreniaLogger(TrafficAlertsSubActivity.this).logAction(LanreniaLogger.TRAFFIC_ALERTS_MAP_ACCESSED);
					animateFromListView();
					mButtonSwitchView.setText(getString(R.string.view_traffic_list));
				}
				mIsMapView = !mIsMapView;
				// The options menu is closed on every switch.
				mOptionsMenu.setVisibility(View.GONE);
			}
		});
		
	    mButtonClose = (TextView)findViewById(R.id.button_close);
	    mButtonClose.setOnClickListener(new View.OnClickListener() 
	    {	
			public void onClick(View v) 
			{
				mOptionsMenu.setVisibility(View.GONE);
			}
		});
		
		// Logged once here because the map is the first view; onResume logs a separate general
		// access event each time.
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.TRAFFIC_ALERTS_MAP_ACCESSED);
	}	

	@Override
	protected void onResume() 
	{
	    super.onResume();	 
		ManagerFactory.getInstance().getLanreniaLogger(this).logAction(LanreniaLogger.TRAFFIC_ALERTS_ACCESSED);
	    
		// The overlays are reset to only the location overlay. Pins return after the first fix
		// (at once when there is one) triggers a load.
		mMap.getOverlays().clear();
		mMap.getOverlays().add(mMyLocationOverlay);
		
		// Zoom level 17 is set before the fix, so the range computed in updateData comes from this
		// zoom unless the user has changed it.
		mMap.getController().setZoom(17);
		mMyLocationOverlay.enableMyLocation();
		mMyLocationOverlay.runOnFirstFix(new Runnable() 
		{
			public void run() 
			{
				// animateTo moves the map to the fix; the load below is posted to the UI thread,
				// where AsyncTask.execute and view reads belong.
				mMap.getController().animateTo(mMyLocationOverlay.getMyLocation());	
				
		        runOnUiThread(new Runnable()
		        {
		    		public void run() 
		    		{
		    			// The fix, not the map centre, which an animation may not have moved yet.
		    			GeoPoint center = mMyLocationOverlay.getMyLocation();
			        	double latitude = center.getLatitudeE6()/1e6;
			        	double longitude = center.getLongitudeE6()/1e6;
			        	// forced: the pins were cleared above, also when the centre is unchanged
			        	updateData(latitude, longitude, true);
		    		}
		        });
			}
		});
	}
	
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    
	    // Location updates stop while paused, and onResume enables them again and waits for a new
	    // first fix.
	    mMyLocationOverlay.disableMyLocation();

	    if(mGetTrafficAlertsTask != null)
	    {
	    	// Cancelling with interrupt makes onPostExecute skip drawing, so a late result is not
	    	// applied to a paused screen.
	    	mGetTrafficAlertsTask.cancel(true);
	    }
	}

	public void updateData(double lat, double lon)
	{
		updateData(lat, lon, false);
	}
	
	public void updateData(double lat, double lon, boolean force)
	{
		Location l1 = new Location("test");  
		// l1 is the south-west corner: centre minus half the span in each axis. The spans are
		// integer microdegrees, so the halving truncates before the division by 1E6.
		l1.setLatitude((mMap.getMapCenter().getLatitudeE6() - (mMap.getLatitudeSpan() / 2)) / 1E6);  
		l1.setLongitude((mMap.getMapCenter().getLongitudeE6() - (mMap.getLongitudeSpan() / 2)) / 1E6);
		Location l2 = new Location("test");
		l2.setLatitude((mMap.getMapCenter().getLatitudeE6() + (mMap.getLatitudeSpan() / 2)) / 1E6);		
		l2.setLongitude((mMap.getMapCenter().getLongitudeE6() + (mMap.getLongitudeSpan() / 2)) / 1E6);
		// Visible map diagonal in miles
		double r = (l1.distanceTo(l2)/1000.0)/1.609344;

		// Doubles are compared exactly, so any change to centre or zoom counts as a change; force
		// skips the check altogether.
		if(force == true || lat != this.lat || lon != this.lon || range != r)
		{
			this.lat = lat;
			this.lon = lon;
			this.range = r;
			
			// hasData reads the shared mTrafficAlerts field, so the running task is cancelled only
			// while that field is still null.
			if(mGetTrafficAlertsTask != null && mGetTrafficAlertsTask.hasData() == false)
			{
		    	mGetTrafficAlertsTask.cancel(true);
			}
			
			mGetTrafficAlertsTask = new GetTrafficAlertsTask();
			// Arguments go in as latitude, longitude and range in miles, in the order
			// doInBackground reads values[0] to values[2]. For example, a diagonal of 3218.688 m
			// gives 3.218688 km, which is 2 miles.
			mGetTrafficAlertsTask.execute(lat, lon, r);
		}
	}
	
	private void animateToListView()
	{	 
		//Get the center point of the current container view
		final int centerX = mDataContainer.getWidth() / 2;
		// For a container 480 wide and 800 high, the flip pivots on (240, 400).
		final int centerY = mDataContainer.getHeight() / 2;
		 
		//Create a 3D flip animation object.
		Animation a = new Flip3dAnimation(mMapViewContainer, mListViewContainer, centerX, centerY, true);
		// animateToListView and animateFromListView differ only in the final flag passed to
		// Flip3dAnimation.
		mDataContainer.startAnimation(a);
	}
	
	private void animateFromListView()
	{	 
		//Get the center point of the current container view
		final int centerX = mDataContainer.getWidth() / 2;
		final int centerY = mDataContainer.getHeight() / 2;
		 
		//Create a 3D flip animation object.
		Animation a = new Flip3dAnimation(mMapViewContainer, mListViewContainer, centerX, centerY, false);
		mDataContainer.startAnimation(a);
	}

    private void showProgress()
    {
    	mProgress.setVisibility(View.VISIBLE);
    }
    
    private void hideProgress()
    {
    	mProgress.setVisibility(View.GONE);
    }
   
    private void setAlertsOverlay(List<TrafficAlertItem> roadworks)
    {
		Drawable greenPinDrawable = getResources().getDrawable(R.drawable.pin_green);  
		// Bounds of (-w/2, -h, w/2, 0) anchor the pin's bottom centre on its point. A 40x60 pin
		// gets (-20, -60, 20, 0).
		greenPinDrawable.setBounds(-greenPinDrawable.getIntrinsicWidth() / 2, -greenPinDrawable.getIntrinsicHeight(), greenPinDrawable.getIntrinsicWidth() / 2, 0);
		
		Drawable redPinDrawable = getResources().getDrawable(R.drawable.pin_red);  
		redPinDrawable.setBounds(-redPinDrawable.getIntrinsicWidth() / 2, -redPinDrawable.getIntrinsicHeight(), redPinDrawable.getIntrinsicWidth() / 2, 0);

		Drawable orangePinDrawable = getResources().getDrawable(R.drawable.pin_orange);  
		orangePinDrawable.setBounds(-orangePinDrawable.getIntrinsicWidth() / 2, -orangePinDrawable.getIntrinsicHeight(), orangePinDrawable.getIntrinsicWidth() / 2, 0);
		
		RoadworkItemizedOverlay pins = new RoadworkItemizedOverlay(greenPinDrawable);
		 
		for (TrafficAlertItem alert : roadworks) 
		{
			// Degrees become microdegrees, and the int cast truncates: 51.5000009 becomes
			// 51500000.
			GeoPoint pin = new GeoPoint((int)(alert.getLatitude() * 1e6), (int)(alert.getLongitude() * 1e6));
			OverlayItem pinOverlay;
			
			pinOverlay = new OverlayItem(pin, alert.getIncidentType(), alert.getDescription());
			
			// Severity 4 and up is red and 2 or 3 is orange; anything lower, including 0 or
			// negative values, is green.
			if(alert.getSeverity() >= 4)
			{
				pinOverlay.setMarker(redPinDrawable);
			}
			else if(alert.getSeverity() >= 2)
			{
				pinOverlay.setMarker(orangePinDrawable);
			}
			else
			{
				pinOverlay.setMarker(greenPinDrawable);
			}
			
		   pins.addOverlayItem(pinOverlay);
		}
		
		Overlay locationOverlay = null;
		// Of the current overlays, only a MyLocationOverlay survives, so the previous pin overlay
		// is dropped before the new one is added.
		for (Overlay o : mMap.getOverlays()) 
		{
			if (o instanceof MyLocationOverlay)
				locationOverlay = o;
		}	
		mMap.getOverlays().clear();
		if (locationOverlay != null)
			mMap.getOverlays().add(locationOverlay);
		
		// An empty result leaves just the location overlay on the map.
		if (pins.size() != 0)
			mMap.getOverlays().add(pins);
		
		  Log.d("!!!!!!!!!", "!!!!!!!!! setAlertsOverlay" + String.valueOf(pins.size()));
		
		// invalidate redraws the map with the replaced overlay list.
		mMap.invalidate();
    }
    
    
    private void setAlerts(boolean visibleRoadworks, boolean visibleAccidents)
    {
		if(mTrafficAlerts != null)
		{
			List<TrafficAlertItem> filteredAlerts = new ArrayList<TrafficAlertItem>();
			for (TrafficAlertItem alert : mTrafficAlerts) 
			{
				// Only the types "Roadworks" and "Road - Live" can pass the filter; alerts of any
				// other type are never shown.
				if(alert.getIncidentType().equals("Roadworks") && visibleRoadworks)
				{
					filteredAlerts.add(alert);
				}
				else if(alert.getIncidentType().equals("Road - Live") && visibleAccidents)
				{
					filteredAlerts.add(alert);
				}
			}
			
    		Log.d("TAG", "Showing traffic alerts overlay. size: " + filteredAlerts.size());
			setAlertsOverlay(filteredAlerts);
	    	
			if(filteredAlerts.size() != 0)
			{
				// A non-empty result gets a new adapter each time rather than an update to the old
				// one.
				mTrafficAlertsAdapter = new TrafficAlertsAdapter(TrafficAlertsSubActivity.this, filteredAlerts);
				mAlertsListView.setAdapter(mTrafficAlertsAdapter);
			}
			else if(mTrafficAlertsAdapter != null)
			{
				mTrafficAlertsAdapter.clear();
				mTrafficAlertsAdapter.notifyDataSetChanged();
			}
		}	
    }

    private class RoadworkItemizedOverlay extends ItemizedOverlay<OverlayItem>
    {
  	   private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
  	 
  	   public RoadworkItemizedOverlay(Drawable defaultMarker)
  	   {
  	      // boundCenterBottom anchors the default marker the same way the per-item pins are
  	      // anchored in setAlertsOverlay.
  	      super(boundCenterBottom(defaultMarker));
  	   }
  	 
  	   public void addOverlayItem(OverlayItem overlayItem)
  	   {
  	      mOverlays.add(overlayItem);
  	      // populate is called after every add so ItemizedOverlay rebuilds its items through
  	      // createItem and size; n adds mean n rebuilds.
  	      populate();
  	   }
  	 
  	   protected OverlayItem createItem(int i)
  	   {
  	      return mOverlays.get(i);
  	   }
  	 
  	   public int size()
  	   {
  	      return mOverlays.size();
  	   }
  	   
  	   @Override
	   protected boolean onTap(int index)
  	   {
  		 // MODE_MAP ties the balloon to the pin's geographic point. The negative green-pin height
  		 // lifts it so it sits above the pin.
  		 MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, mOverlays.get(index).getPoint(), 0, -getResources().getDrawable(R.drawable.pin_green).getIntrinsicHeight(), MapView.LayoutParams.BOTTOM_CENTER);
  	     layoutParams.mode = MapView.LayoutParams.MODE_MAP;

		  TrafficAlertsSubActivity.this.mPopUpView.setLayoutParams(layoutParams);
    	  mPopUpViewText.setText(mOverlays.get(index).getTitle());
    	  mPopUpView.setVisibility(View.VISIBLE);
    	  
    	  // The title holds the alert's incident type and the snippet holds its description, as
    	  // set in setAlertsOverlay.
    	  mRoadworkTitle.setText(mOverlays.get(index).getTitle());
    	  mRoadworkText.setText(mOverlays.get(index).getSnippet());
    	  mRoadwork.setVisibility(View.VISIBLE);
    	  
  		  // Returning true consumes the tap, so it is not passed on to other overlays.
  		  return true;
  	   }  	   
  	}

    private class GetTrafficAlertsTask extends AsyncTask<Double, Void, Void> implements GreenFlagApiManager.TrafficAlertsCallback
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Progress is shown on the UI thread before the background request starts, and hidden
			// in onPostExecute.
			showProgress();
		}
		
		/**
		 * A JSONException leaves no alerts in mTrafficAlerts.
		 */
		protected Void doInBackground(Double... values) 
		{
			try 
			{
				// A task cancelled before it runs skips the request, which leaves mTrafficAlerts
				// as it was.
				if (!isCancelled() )
				{
					// The result goes into the activity's field rather than being returned; the
					// task itself is passed as the TrafficAlertsCallback.
					mTrafficAlerts = GreenFlagApiManager.getInstance().getTrafficAlerts(TrafficAlertsSubActivity.this, values[0], values[1], values[2], mDeviceId, this);
					Log.d("TAG", "Lat: " + values[0] + " Lon: " + values[1] + " TaskIsCanceled: " + isCancelled());
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
				mTrafficAlerts = null;
			}
			return null;
		}
		
		public boolean hasData()
		{
			return mTrafficAlerts != null;
		}
		
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
    		Log.d("TAG", "Showing traffic alerts. size: " + (mTrafficAlerts != null ? mTrafficAlerts.size() : 0));
    		hideProgress();
    		// Nothing is drawn for a null or cancelled result. In those cases the previous pins and
    		// list are kept; an empty result clears them.
    		if(mTrafficAlerts == null || isCancelled() == true)
    		{
    			return;
    		}
    		
		  Log.d("!!!!!!!!!", "!!!!!!!!!" + String.valueOf(mTrafficAlerts.size()));
			// Filtering uses the current checkbox state, so a box toggled during the load is
			// respected.
			setAlerts(mRoadworksCheckbox.isChecked(), mAccidentCheckbox.isChecked());
		}
	}


}
